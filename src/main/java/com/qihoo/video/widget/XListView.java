/*
 * Drives the header height from raw touch positions. A move at the top of the list grows or
 * shrinks the header by a damped delta and switches it between normal and ready. Any other action
 * ends the gesture and starts a refresh or a load when its conditions hold. A Scroller animates
 * the header back, and computeScroll reads it each frame. mPullRefreshing and mPullLoading stay
 * set until the owner calls stopRefresh or stopLoadMore, which blocks a second start in the
 * meantime.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;

/**
 * List with a pull-down refresh header (XListViewHeader) and a load-more footer. Pulling the
 * header past its inner height and letting go starts a refresh; letting go while the last row
 * shows starts a load, if enabled.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Milliseconds the header takes to spring back.
     */
    private static final int SCROLL_DURATION = 400;
    /** The header grows by the finger's move divided by this. */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no gesture is being tracked; it is reset when a gesture ends.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private IXListViewListener mListViewListener;
    private XListViewHeader mHeaderView;
    /**
     * Height of the refresh indicator alone. It is the pull threshold for READY and the height
     * held open while refreshing.
     */
    private int mHeaderViewHeight;
    /**
     * True from a release past the threshold until stopRefresh.
     */
    private boolean mPullRefreshing = false;
    /**
     * The footer spinner; visible only while a load runs.
     */
    private ProgressBar mFooterProgress;
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mHeaderView = new XListViewHeader(context);
        // The header image is still empty here, so this is the height of the refresh indicator.
        View content = mHeaderView.getChildAt(0);
        // A spec of 0 is UNSPECIFIED in both directions, which gives the content's natural height.
        content.measure(0, 0);
        mHeaderViewHeight = content.getMeasuredHeight();
        mHeaderView.setInnerLayoutHeight(mHeaderViewHeight);
        // Added in the constructor, so the header is in place before any adapter is set; older
        // platforms reject addHeaderView after setAdapter.
        addHeaderView(mHeaderView);

        FrameLayout footer = new FrameLayout(context);
        mFooterProgress = new ProgressBar(context);
        // Hidden until startLoadMore shows it.
        mFooterProgress.setVisibility(View.GONE);
        footer.addView(mFooterProgress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        addFooterView(footer);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
    }

    public void setNewHeaderImage(Bitmap bitmap, boolean shouldStretch) {
        mHeaderView.setHeaderImage(bitmap, shouldStretch);
    }

    public void clearHeaderImage() {
        mHeaderView.setHeaderImageViewToZero();
    }

    public int getHeaderVisibleHeight() {
        return mHeaderView.getVisiableHeight();
    }

    public void onResume() {
        mHeaderView.resetAnimation();
    }

    /** Closes a header left pulled open, unless a refresh is running. */
    public void onStop() {
        if (!mPullRefreshing) {
            // Stops a running spring-back, so computeScroll does not change the height again after
            // it is zeroed.
            mScroller.forceFinished(true);
            mHeaderView.setVisiableHeight(0);
            mHeaderView.setState(XListViewHeader.STATE_NORMAL);
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            // mPullRefreshing is cleared first so resetHeaderHeight scrolls the header fully shut,
            // not to the indicator height.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterProgress.setVisibility(View.GONE);
        }
    }

    private void updateHeaderHeight(float delta) {
        // A finger move of 90 px down arrives here as 50 after damping, so the header grows by 50;
        // a negative delta shrinks it.
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
        if (!mPullRefreshing) {
            // While a refresh runs the state stays REFRESHING, whatever the height.
            mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderViewHeight
                    ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
        }
        // Pins the list at its first row so the growing header stays in view.
        setSelection(0);
    }

    /** Scrolls the header back: fully closed, or to its inner height while refreshing. */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        // Returns when the header is already closed. While refreshing, it also returns when the
        // header is no taller than the indicator; a push up during a refresh can leave it shorter
        // than that.
        if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
            return;
        }
        // If the header is at 180 with an indicator of 100 while refreshing, it scrolls by -80 to
        // 100; with no refresh it scrolls by -180 to 0.
        int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
        // The Scroller's y serves as the header height; computeScroll applies the current value
        // each frame.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void startLoadMore() {
        mPullLoading = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no down event was seen, the first event of the gesture sets the start, so the first
        // move's delta is measured from a real position.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // The header moves only at the top of the list, and only when it is already open or
            // the finger moves down. Moving up with the header closed scrolls the list as usual.
            if (getFirstVisiblePosition() == 0
                    && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                updateHeaderHeight(deltaY / OFFSET_RADIO);
            }
            break;
        // Up, cancel and every other action end the gesture.
        default:
            mLastY = -1;
            if (getFirstVisiblePosition() == 0) {
                // A refresh starts only on a release past the indicator height when none is
                // running; the header then springs back to the indicator height.
                if (!mPullRefreshing && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                    mPullRefreshing = true;
                    mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                    if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                }
                resetHeaderHeight();
            } else if (mEnablePullLoad && !mPullLoading
                    && getLastVisiblePosition() == getCount() - 1) {
                startLoadMore();
            }
            break;
        }
        // The base class always handles the event too, so list scrolling and clicks keep working
        // alongside the header logic.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the animation runs; each frame sets the header
        // height and asks for another draw until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            mHeaderView.setVisiableHeight(mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }
}

/*
 * Pull-to-refresh header view: an inflated inner layout whose height the owning list sets through
 * setVisiableHeight, with an optional top image, a hint text, an arrow, a circular progress bar
 * and a spinner. Each height update is clamped to a screen-derived maximum and turned by
 * getPercent into the round bar's progress. setState swaps the hint text and which indicator is
 * visible, and animates the arrow between NORMAL and READY. setInnerLayoutHeight should be called
 * before dragging: while it is zero or less, progress stays at 0 and the cap is only MAX_VERTICAL.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.utils.QihuScreenUtils;

public class XListViewHeader extends LinearLayout {
    private LinearLayout mContainer;
    private RoundProgressBar mRoundProgressBar;//下拉加载的圆all
    private ProgressBar mProgressBar;//滑动时进度条转
    private TextView mHintTextView;//文字
    /**
     * Starts at STATE_NORMAL, so a first setState(STATE_NORMAL) returns without touching any view.
     */
    private int mState = 0;

    private ImageView mHeaderImageView;
    private View mArrowView;

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    /**
     * Screen width in pixels, filled in by initView; the widest the header image may be.
     */
    private int MAX_HORIZON = 0;
    /**
     * Height of the inner content, supplied by the caller; both the drag cap and the percentage
     * depend on it.
     */
    private int mInnerLayoutHeight = 0;

    private static final String KEY = "headerImage";
    /**
     * Three quarters of the screen height; the tallest the header image may be and the base of the
     * drag limit.
     */
    private int MAX_VERTICAL = 0;
    private final float VERTICAL_FACTOR = 0.75f;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Zero height keeps the header collapsed until setVisiableHeight grows it.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);

        View view = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        mContainer = (LinearLayout) view;
        // The container must be attached before the findViewById calls below, because they search
        // this view's children.
        addView(mContainer, lp);
        mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.room_roundProgressBar);
        mHeaderImageView = (ImageView) findViewById(R.id.header_imageview);
        mArrowView = findViewById(R.id.xlistview_header_arrow);
        MAX_HORIZON = QihuScreenUtils.getScreenWidth();
        MAX_VERTICAL = (int) (QihuScreenUtils.getScreenHeight() * VERTICAL_FACTOR);

        // Scales from full size to nothing around the center; fillAfter keeps the arrow shrunk
        // after the animation ends.
        mShrinkAnimation = new ScaleAnimation(1.0f, 0.0f,
                                              1.0f, 0.0f,
                                              ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                                              ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        mShrinkAnimation.setDuration(ANIMATION_DURATION);
        mShrinkAnimation.setFillAfter(true);
        mExpandAnimation = new ScaleAnimation(0.0f, 1.0f,
                                              0.0f, 1.0f,
                                              ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                                              ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        mExpandAnimation.setDuration(ANIMATION_DURATION);
        mExpandAnimation.setFillAfter(true);
        // The header image starts at 0x0, so nothing shows until setHeaderImage sizes it.
        setHeaderImageViewToZero();
    }

    /**
     * Fits the image view within MAX_HORIZON by MAX_VERTICAL and keeps the aspect ratio. With
     * limits of 1080 and 1440, a 540x300 bitmap without stretch stays 540x300, and with stretch
     * becomes 1080x600. A 500x1000 bitmap fitted to the width would be 2160 high, which is over
     * 1440, so it becomes 720x1440. A null bitmap leaves the view unchanged, and any exception
     * collapses it to zero.
     */
    protected void setHeaderImage(Bitmap bitmap, boolean shouldStretch) {
        try {
            if (bitmap != null) {

                int imgHeight = bitmap.getHeight();
                int imgWidth = bitmap.getWidth();
                LayoutParams imageLp = (LayoutParams) mHeaderImageView.getLayoutParams();

                int w_h;
                int h_w;

                if (!shouldStretch && imgWidth <= MAX_HORIZON && imgHeight <= MAX_VERTICAL) {
                    imageLp.width = imgWidth;
                    imageLp.height = imgHeight;
                    Log.i("xwcd", "case 1: picture is small " + "strench: " + shouldStretch);

                } else {
                    // Height the image would have at full width; the int cast truncates.
                    w_h = (int) (1.0 * MAX_HORIZON * imgHeight / imgWidth);
                    if (w_h <= MAX_VERTICAL) {
                        imageLp.width = MAX_HORIZON;
                        imageLp.height = w_h;
                        Log.i("xwcd", "case 2: picture width is Full " + "strench: "
                              + shouldStretch);
                    } else {
                        // Width at the full allowed height, used when fitting to the width would
                        // make the image too tall.
                        h_w = (int) (1.0 * MAX_VERTICAL * imgWidth / imgHeight);
                        imageLp.width = h_w;
                        imageLp.height = MAX_VERTICAL;
                        Log.i("xwcd", "case 3: picture height is Full " + "strench: "
                              + shouldStretch);
                    }
                }

                if (imageLp != null) {
                    Log.i("xwcd", "width: " + imageLp.width + " height: " + imageLp.height);
                    mHeaderImageView.setLayoutParams(imageLp);
                }
                mHeaderImageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            setHeaderImageViewToZero();
        }

    }

    /**
     * Public so callers can hide the image; the view stays in the layout but takes no space.
     */
    public void setHeaderImageViewToZero() {
        Log.i("xwc", "setHeaderImageViewToZero");
        LayoutParams imageLp = (LayoutParams) mHeaderImageView.getLayoutParams();
        imageLp.width = 0;
        imageLp.height = 0;
        mHeaderImageView.setLayoutParams(imageLp);
    }

    /**
     * 设置内部layout实际的高度，用于计算下拉的最大高度和进度。
     *
     * @param innerLayoutHeight
     */
    public void setInnerLayoutHeight(int innerLayoutHeight) {
        mInnerLayoutHeight = innerLayoutHeight;
    }

    /**
     * @param state
     * @see #STATE_NORMAL
     * @see #STATE_READY
     * @see #STATE_REFRESHING
     */
    public void setState(int state) {
        // Repeated states are ignored, so animations and text change only on real transitions.
        if (state == mState) {
            return;
        }

        if (state == STATE_REFRESHING) { // 显示进度
            mRoundProgressBar.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mArrowView.setVisibility(View.INVISIBLE);
        } else { // 显示箭头图片
            mRoundProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            mArrowView.setVisibility(View.VISIBLE);
        }

        // Only NORMAL to READY shrinks the arrow, and only READY to NORMAL expands it back; moves
        // to or from REFRESHING start no arrow animation.
        if (mState == STATE_NORMAL && state == STATE_READY) {
            mArrowView.startAnimation(mShrinkAnimation);
        } else if (mState == STATE_READY && state == STATE_NORMAL) {
            mExpandAnimation.setDuration(ANIMATION_DURATION);
            mArrowView.startAnimation(mExpandAnimation);
        }

        switch (state) {
        case STATE_NORMAL:
            mHintTextView.setText(R.string.msg_pull_down_refresh);
            break;
        case STATE_READY:
            if (mState != STATE_READY) {
                mHintTextView.setText(R.string.msg_release_refresh);
            }
            break;

        case STATE_REFRESHING:
            mHintTextView.setText(R.string.msg_loading);
            break;
        default:
        }

        // Stored last because the checks above compare against the previous state.
        mState = state;
    }

    /**
     * Clamps the height to the range 0 to MAX_VERTICAL + mInnerLayoutHeight, so a limit of 1440
     * with an inner height of 200 caps at 1640. The progress bar then gets the percentage for the
     * clamped height.
     */
    public void setVisiableHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        int tmp_height = MAX_VERTICAL + mInnerLayoutHeight; // 限制最大下拉高度
        height = (height >= tmp_height) ? tmp_height : height;
        lp.height = height;
        mContainer.setLayoutParams(lp);
        mRoundProgressBar.setProgress(getPercent(height));
    }

    private Animation mShrinkAnimation;
    private Animation mExpandAnimation;
    private final int ANIMATION_DURATION = 200;

    /**
     * Expands the arrow again, so it is back at full size after a shrink left it hidden.
     */
    public void resetAnimation() {
        mArrowView.startAnimation(mExpandAnimation);
    }

    private final float FACTOR = 0.25f;

    /**
     * Maps a height to 0..100. Nothing counts below a quarter of the inner height, and the rest of
     * the inner height covers the full range. For an inner height of 200 the dead zone ends at 50;
     * a height of 125 gives 75*100/0.75/200 = 50, a height of 200 gives 100, and anything taller
     * is capped at 100.
     */
    private int getPercent(int height) {
        if (mInnerLayoutHeight <= 0) {
            return 0;
        }
        int result = 0;
        if (height >= mInnerLayoutHeight * FACTOR) {
            result = (int) ((height - mInnerLayoutHeight * FACTOR) * 100 / (1 - FACTOR)
                            / mInnerLayoutHeight);
        }
        return Math.min(100, result);
    }

    /**
     * Current container height, as last set by setVisiableHeight (0 at start).
     */
    public int getVisiableHeight() {
        return mContainer.getLayoutParams().height;
    }
}

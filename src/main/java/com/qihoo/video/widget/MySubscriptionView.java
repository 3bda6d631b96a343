/*
 * Shows the user's subscribed channels as a horizontal row of item views followed by one add
 * button, under a header giving the subscription count. notifyDataChanged rebuilds the row from
 * CacheDataManager, reusing existing item views through mStack, and always appends the add button
 * last. After each layout or scroll, refreshResource maps the visible window to child indices with
 * findEdgePosition, loads visible items and releases items leaving the edges. requestNewData sends
 * the channel ids once, and OnRecivedData copies returned covers into the channel items and
 * rebuilds the row. Clicks open either channel selection or a channel page, chosen by each view's
 * Integer tag.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.video.ChannelTvActivity;
import com.qihoo.video.R;
import com.qihoo.video.SubscribeSelectActivity;
import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.ChannelUpdateRequest;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.manager.ChannelItemManager;
import com.qihoo.video.model.ChannelItem;
import com.qihoo.video.model.ChannelUpdate;
import com.qihoo.video.model.ChannelUpdateItem;
import com.qihoo.video.utils.AppSettings;
import com.qihoo.video.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;

public class MySubscriptionView extends LinearLayout implements CustomHorizontalScrollView.OnScrollChangedListener,
    View.OnClickListener, AsyncRequest.OnRecivedDataListener {

	/**
	 * Container child indices of the first and last loaded subscription items; the add button is
	 * never inside this range.
	 */
	private int mFirstVisiblePosition = 0;
	private int mLastVisiblePosition = 0;

	/**
	 * Tag of the add button; item views are tagged with their non-negative position, so onClick
	 * tells them apart by this value.
	 */
	private static final int ADD_BUTTON_POSITION = -1;

	private LinearLayout mContainerView;
	private Context mContext;
	private final int ITEM_MARGIN;
	private final int ITEM_EDGE_MARGIN;

	private ChannelItemManager mManager;
	/**
	 * Pool of item views detached during a rebuild, handed back in order to getView so existing
	 * views are rebound instead of recreated.
	 */
	private LinkedList<SubscribeItem> mStack;
	private CustomHorizontalScrollView mScrollView;
	private TextView mySubscriptionHeaderText;
	private AddSubscribeItem mAddButton;
	/**
	 * Set only after a non-null update reply is handled, and from then on it blocks
	 * requestNewData.
	 */
	private boolean mRefreshed = false;

	public MySubscriptionView(Context context) {
		super(context);
		ITEM_MARGIN = context.getResources().getDimensionPixelSize(
				R.dimen.subscription_item_margin);
		ITEM_EDGE_MARGIN= context.getResources().getDimensionPixelSize(
				R.dimen.mysubscription_margin);
		init(context);

	}

	public MySubscriptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ITEM_MARGIN = context.getResources().getDimensionPixelSize(
				R.dimen.subscription_item_margin);
		ITEM_EDGE_MARGIN= context.getResources().getDimensionPixelSize(
				R.dimen.mysubscription_margin);
		init(context);
	}

	/**
	 * Builds the add button before calling notifyDataChanged, which appends it, so the header and
	 * row are filled before the first layout.
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.my_subscription_layout, this);
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.bg_unip);
		mySubscriptionHeaderText = (TextView)findViewById(R.id.my_subscription_header);
		mySubscriptionHeaderText.setText(getMySubscriptionText());
		mStack = new LinkedList<SubscribeItem>();
		mAddButton = new AddSubscribeItem(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.rightMargin = ITEM_EDGE_MARGIN;
		lp.bottomMargin=context.getResources().getDimensionPixelSize(
				R.dimen.add_margin_bottom);
		mAddButton.setLayoutParams(lp);
		mAddButton.setTag(ADD_BUTTON_POSITION);
		mAddButton.setOnClickListener(this);
		/**
		 * 区分第一次按钮和使用过之后的按钮
		 */
		if (AppSettings.getInstance().getMySubscriptionFirstClickAdd()) {
			mAddButton.setUsedBackground();
		} else {
			mAddButton.setNewBackground();
		}
		mScrollView = (CustomHorizontalScrollView)findViewById(R.id.my_subscription_scroll_view);
		mScrollView.setOnScrollChangedListener(this);
		mContainerView = (LinearLayout)findViewById(R.id.my_subscription_items_container);

		notifyDataChanged();
	}

	/**
	 * Current item views go into mStack, one view per channel item is bound from the pool or newly
	 * created, leftover pooled views are dropped, and the add button is re-added at the end.
	 */
	public void notifyDataChanged() {
		mManager = CacheDataManager.getInstance().getMyChannelItems();
		mySubscriptionHeaderText.setText(getMySubscriptionText());
		int count = mContainerView.getChildCount();
		if (count > 0) {
			((ViewGroup.MarginLayoutParams)mContainerView.getChildAt(0).getLayoutParams()).leftMargin = ITEM_MARGIN;
			setLeftMargin(mContainerView.getChildAt(0));
			
			// The last child is always the add button, so removing it first leaves only
			// SubscribeItem views for the casts below.
			mContainerView.removeViewAt(count - 1);
			while (mContainerView.getChildCount() > 0) {
				mStack.add((SubscribeItem)mContainerView.getChildAt(0));
				mContainerView.removeViewAt(0);
			}
		}
		count = mManager.getCount();
		for (int i = 0; i < count; i++) {
			// Example: with 4 pooled views and 6 channels, positions 0 to 3 reuse pooled views and
			// 4 and 5 get new ones; with 6 views and 4 channels, two remain in mStack and are
			// cleared below.
			mContainerView.addView(getView(mStack.size() > 0 ? mStack.removeFirst() : null, i));
		}
		
		// With no channel items getChildAt(0) is null here, which setLeftMargin ignores.
		setLeftMargin(mContainerView.getChildAt(0));
		
		while (mStack.size() > 0) {
			mStack.removeFirst();
		}
		mContainerView.addView(mAddButton);
		
		// After this reset the next refreshResource either sees a changed range and loads every
		// visible item, or sees a single visible item and loads it, so rebound views always get
		// their resources.
		mLastVisiblePosition = mFirstVisiblePosition;
		requestLayout();
	}

	/**
	 * Only views whose layout params support margins get the edge margin; null views are skipped.
	 */
	private void setLeftMargin(View v) {
		if (v != null && v.getLayoutParams() != null
				&& v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams)v
					.getLayoutParams()).leftMargin = ITEM_EDGE_MARGIN;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Child bounds are only valid after layout, so visibility is recomputed here from the
		// current scroll offset.
		refreshResource(mScrollView.getScrollX());
	}

	/**
	 * Binds the channel item at position to a pooled view, or to a new clickable one wired to this
	 * listener, and tags it with the position that onClick reads back.
	 */
	private SubscribeItem getView(SubscribeItem content, int position) {
		if (content == null) {
			content = new SubscribeItem(mContext);
			content.setClickable(true);
			content.setOnClickListener(this);
		}
		
		ChannelItem subscribeItem = mManager.getChannelItemAt(position);
		content.setSubScribeItem(subscribeItem);
		
		content.setTag(position);
		return content;
	}

	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		refreshResource(l);
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Each edge search starts from the previous index, so small scrolls take few steps. The last
	 * index is capped at childCount - 2 to leave out the add button; with no channel items that
	 * gives -1 and the method returns. On a range change the old first and last children are
	 * released and every child in the new range is loaded, so an old edge still in view is
	 * released and loaded again. Example: 0..3 scrolled to 1..4 releases 0 and 3, then loads 1
	 * through 4.
	 */
	private void refreshResource(int scrollX) {
		final int oldFirstPos = mFirstVisiblePosition;
		final int oldLastPos = mLastVisiblePosition;
		mFirstVisiblePosition = findEdgePosition(mFirstVisiblePosition, scrollX);
		mLastVisiblePosition = findEdgePosition(mLastVisiblePosition, scrollX + mScrollView.getWidth());
		mLastVisiblePosition = Math.min(mLastVisiblePosition, mContainerView.getChildCount() - 2);
        if(mFirstVisiblePosition > mLastVisiblePosition){
            return;
        }
        if(mFirstVisiblePosition == mLastVisiblePosition){
        	//当减员到一个时，均需刷新
        	load(mContainerView.getChildAt(mFirstVisiblePosition));
        }
        
		if (oldFirstPos != mFirstVisiblePosition || oldLastPos != mLastVisiblePosition) {
			// getChildAt gives null for an index no longer present, and release ignores null.
			release(mContainerView.getChildAt(oldFirstPos));
			release(mContainerView.getChildAt(oldLastPos));
			
			for (int i = mFirstVisiblePosition; i <= mLastVisiblePosition; i++) {
				load(mContainerView.getChildAt(i));
			}

			return;
		}

	}

	private void release(View v) {
		if (v instanceof SubscribeItem) {
			((SubscribeItem)v).release();
		}
	}

	private void load(View v) {
		if (v instanceof SubscribeItem) {
			((SubscribeItem)v).load();
		}
	}

	/**
	 * Steps from position one child at a time until the child's span holds edge; a span runs from
	 * the child's left to the next child's left, so the gap belongs to the earlier child, and the
	 * last child ends at its own right. Example: lefts 0, 100, 200, edge 150, position 0: span
	 * 0..100 lies left of 150, so it moves to 1, whose span 100..200 holds 150. A walk off either
	 * end is clamped to 0 or count - 1.
	 */
	private int findEdgePosition(final int position, int edge) {
		int result = position;
		final int count = mContainerView.getChildCount();
		while (result >= 0 && result < count) {
			final View v = mContainerView.getChildAt(result);
			final int left = v.getLeft();
			final View n = mContainerView.getChildAt(result + 1);
			final int right;
			if (n != null) {
				right = n.getLeft();
			} else {
				right = v.getRight();
			}
			if (left <= edge && right >= edge) {
				break;
			}
			
			if (right < edge) {
				result++;
			} else if (left > edge) {
				result--;
			}
		}
		
		if (result < 0) {
			result = 0;
		} else if (result >= count) {
			result = count - 1;
		}
		
		return result;
	}

	@Override
	public void onClick(View v) {
		
		// Every view registered with this listener gets an Integer tag in init or getView, so this
		// unboxing cast holds.
		int position = (Integer)v.getTag();
		if (position == ADD_BUTTON_POSITION) {
			// The context is cast to Activity, so this view must be created with an Activity
			// context; request code 0 is used.
			Intent intent = new Intent(mContext, SubscribeSelectActivity.class);
			((Activity)mContext).startActivityForResult(intent, 0);
			
			if (!AppSettings.getInstance().getMySubscriptionFirstClickAdd()) {
				AppSettings.getInstance().setMySubscriptionFirstClickAdd(true);
				mAddButton.setUsedBackground();
			}
			mAddButton.setUsedBackground();
			
		} else{
			ChannelItem channelItem = mManager.getChannelItemAt(position);
			Intent intent = new Intent(mContext, ChannelTvActivity.class);
			Bundle bundle = new Bundle();
			// Catalog is sent as "tid", id as "cat" and the channel name as "title".
			bundle.putInt("tid", channelItem.getCatalog());
			bundle.putInt("cat", channelItem.getId());
			bundle.putString("title", channelItem.getChannelName());
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Sends one request listing every subscribed channel id, joined by
	 * StringUtils.StringArray2String. Calls made before a reply arrives are not blocked, since
	 * mRefreshed is set only in OnRecivedData.
	 */
	public void requestNewData() {
		if (mRefreshed) {
			return;
		}
		Log.i("jy", "requestNewData");
		
		final int size = mManager.getCount();
		String[] args = new String[size];
		for (int i = 0; i < size; i++) {
			ChannelItem item = mManager.getChannelItemAt(i);
			args[i] = String.valueOf(item.getId());
		}
		
		ChannelUpdateRequest request = new ChannelUpdateRequest((Activity)mContext, null, null);
		request.setOnRecivedDataListener(this);
		request.executeOnPoolExecutor(StringUtils.StringArray2String(args));
	}

	@Override
	public void OnRecivedData(AsyncRequest request, Object result) {
		// A null result leaves mRefreshed false, so a later requestNewData sends the request
		// again.
		if (result == null) {
			return;
		}
		
		ChannelUpdate response = (ChannelUpdate) result;
		// Keyed by cid so each channel finds its entry without scanning the reply; if a cid
		// repeats, the later item wins.
		HashMap<String, ChannelUpdateItem> map = new HashMap<String, ChannelUpdateItem>();
		final int size = response.items != null ? response.items.length : 0;
		for (int i = 0; i < size; i++) {
			ChannelUpdateItem item = response.items[i];
			map.put(item.cid, item);
		}
		
		for (int i = 0; i < mManager.getCount(); i++) {
			ChannelItem item = mManager.getChannelItemAt(i);
			
			// The item's numeric id is compared as a string with the reply's cid; channels without
			// an entry keep their current cover.
			ChannelUpdateItem updateItem = map.get(String.valueOf(item.getId()));
			if (updateItem != null) {
				item.setBigCover(updateItem.cover);
			}
		}
		notifyDataChanged();
		mRefreshed = true;
	}
	
	/**
	 * Called from init before notifyDataChanged sets mManager, hence the lazy lookup. Example:
	 * three subscriptions give the my_subscription text followed by "(3个)".
	 */
	private String getMySubscriptionText() {
		if(mManager == null) {
			mManager = CacheDataManager.getInstance().getMyChannelItems();
		}
		StringBuilder sb = new StringBuilder();
		sb.append(QihuVideoApplication.getInstance().getApplicationContext().getString(R.string.my_subscription))
		.append("(").append(mManager.getCount()).append("个)");
		return sb.toString();
	}
}

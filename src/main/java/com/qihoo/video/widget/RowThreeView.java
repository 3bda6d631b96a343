/*
 * A row of three video tiles. It inflates row_three_view and registers itemthree, itemfour and
 * itemfive, in that order, with the inherited view list. setContentData fills a registered view
 * only when it is a TallVideoItemView and leaves any other view untouched.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.video.model.HomeItemVideo;
import com.qihoo.video.user.R;

public class RowThreeView extends SubjectItemTableLayout {
	public RowThreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RowThreeView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.row_three_view, this);
		addViewList(findViewById(R.id.itemthree));
		addViewList(findViewById(R.id.itemfour));
		addViewList(findViewById(R.id.itemfive));
	}
	
	@Override
	protected void setContentData(View view, HomeItemVideo data) {
		if (view instanceof TallVideoItemView) {
			((TallVideoItemView)view).setContentData(data);
		}
	}
}

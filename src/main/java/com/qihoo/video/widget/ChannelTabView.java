/*
 * Base class for titled grid panels: it inflates a header, holding title text and a right-side
 * button, above a vertical container that holds the grid. initItemView clears the container, then
 * starts a new horizontal row every NUM_COLUMNS cells. It asks the subclass's createItemView for
 * each cell and passes the row as parent. Subclasses set the title and button through the setters
 * and call setLayoutParams on each inflated cell so that the cells share the row by weight.
 */
package com.qihoo.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.video.R;

@SuppressLint("NewApi")
abstract class ChannelTabView extends RelativeLayout {

    /**
     * The context given to the constructor. Subclasses use it for inflation, strings and
     * resources.
     */
    protected Context mContext;
    protected ViewGroup mTitleLayout;
    protected TextView mTitleText;
    protected ImageView mTitleImage;
    protected LinearLayout mTabLayout;

    public ChannelTabView(Context context) {
        super(context);
        init(context);
    }

    public ChannelTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.channel_tab_widget, this);

        mTitleLayout = (ViewGroup) findViewById(R.id.title_parent);
        mTitleText = (TextView) findViewById(R.id.title);
        mTitleImage = (ImageView) findViewById(R.id.title_button);
        mTabLayout = (LinearLayout) findViewById(R.id.tab_layout);
    }

    /**
     * Example: count 7 with 3 columns gives rows of 3, 3 and 1, so callers pad count to fill rows.
     * NUM_COLUMNS must be positive. Index 0 always starts a row, so layout is set before its first
     * use.
     */
    public void initItemView(int count, int NUM_COLUMNS) {
        mTabLayout.removeAllViews();

        LinearLayout layout = null;
        for (int i = 0; i < count; i++) {

            // "每一行"开始之前creat layout
            if (i % NUM_COLUMNS == 0) {
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setBackgroundColor(getResources().getColor(R.color.channel_widget_bg));
                mTabLayout.addView(layout);
            }

            // createItemView gets the row only as a parent for inflation; the row adds the
            // returned view here.
            layout.addView(createItemView(i, layout));
        }
    }

    // 用于改变标题文字
    public void setTitleText(String title) {
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    // 用于改变标题栏可见性
    public void setTitleLayoutVisibility(int visibility) {
        if (mTitleLayout != null) {
            mTitleLayout.setVisibility(visibility);
        }
    }

    // 用于改变右侧按钮可见性
    public void setButtonVisibility(int visibility) {
        // Needs the title_button view from the layout, since mTitleImage is used here without a
        // null check.
        mTitleImage.setVisibility(visibility);
    }

    // 用于改变右侧按钮资源
    public void setImageBackground(int resourceId) {
        // Non-positive resource ids are ignored. A valid id also makes the button visible before
        // setting its background.
        if (mTitleImage != null && resourceId > 0) {
            if (mTitleImage.getVisibility() != View.VISIBLE) {
                mTitleImage.setVisibility(View.VISIBLE);
            }
            mTitleImage.setBackgroundResource(resourceId);
        }
    }

    protected void setLayoutParams(View view) {
        // The view must already carry LinearLayout.LayoutParams, as it does when inflated with a
        // LinearLayout parent. Weight 1 gives each cell an equal share of the row's spare width.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = 1.0f;
        view.setLayoutParams(params);
    }

    /**
     * Called by initItemView once for each index from 0 to count - 1, with the current row as
     * parent.
     */
    protected abstract View createItemView(int index, ViewGroup parent);
}

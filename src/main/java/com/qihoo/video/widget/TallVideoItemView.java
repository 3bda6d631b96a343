/*
 * Inflates a tall-poster item layout into this RelativeLayout, sizes its poster so three fit
 * across the screen, and binds a HomeItemVideo to it. setContentData picks one of three binders by
 * the item's runtime type. Each binder that proceeds sets the title, shows or hides the subtitle
 * and badge line, and loads the cover through the shared FinalBitmap instance at the poster's
 * current size. Both constructors run init, which looks up the child views that every binder
 * relies on.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.HomeItemVideo;
import com.qihoo.video.model.HomeItemVideoNormal;
import com.qihoo.video.model.HomeItemVideoNormalSubject;

import net.tsz.afinal.FinalBitmap;

/**
 * 
 * 竖版海报视频条目自定义View
 * 
 */
public class TallVideoItemView extends RelativeLayout {
    /**
     * Child views found once in init and reused by every binding.
     */
    private ImageView mImageView;
    private TextView mTitleText;
    private TextView mSubTitleText;
    private TextView mUpdateText;
    /**
     * Kept for the resource and string lookups done in the binders.
     */
    private Context mContext;

    public TallVideoItemView(Context context) {
        super(context);
        init(context);
    }

    public TallVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Sizing example: a 1080-pixel-wide screen with a 60-pixel total margin gives width
     * (1080-60)/3 = 340 and height 340*294/210 = 476, since multiplying before dividing keeps the
     * integer result whole here.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(
                R.layout.child_home_item_video_tall_item, this);
        mImageView = (ImageView) findViewById(R.id.video_tall_item_imageview);
        mTitleText = (TextView) findViewById(R.id.video_tall_item_title);
        mSubTitleText = (TextView) findViewById(R.id.video_tall_item_subtitle);
        mUpdateText = (TextView) findViewById(R.id.video_tall_item_update_desc);
        if (mImageView != null) {
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            int totalMargin = mContext.getResources().getDimensionPixelSize(
                    R.dimen.tall_item_total_margin);
            // three posters per row, 210:294 aspect ratio
            int width = (screenWidth - totalMargin) / 3;
            int height = width * 294 / 210;
            // Writes straight into the layout params of the inflated layout, so only the two sizes
            // change.
            mImageView.getLayoutParams().height = height;
            mImageView.getLayoutParams().width = width;
        }
    }

    /**
     * Null input is ignored and the previous content stays in place. Otherwise the instanceof
     * checks run in order, and any HomeItemVideo that is neither subtype goes to the plain binder.
     */
    public void setContentData(HomeItemVideo itemVideo) {
        if (itemVideo == null) {
            return;
        }
        if (itemVideo instanceof HomeItemVideoNormal) {
            HomeItemVideoNormal normal = (HomeItemVideoNormal) itemVideo;
            showTallView(normal);

        } else if (itemVideo instanceof HomeItemVideoNormalSubject) {
            HomeItemVideoNormalSubject subject = (HomeItemVideoNormalSubject) itemVideo;
            showSubjectView(subject);

        } else {
            showVideoView(itemVideo);
        }
    }

    /**
     * Plain binder: the subtitle is removed with GONE, while the badge uses INVISIBLE so it still
     * keeps its space in the layout.
     */
    private void showVideoView(HomeItemVideo itemVideo) {
        mSubTitleText.setVisibility(View.GONE);
        FinalBitmap.getInstance().display(mImageView, itemVideo.cover, null,
                R.drawable.bg_default, mImageView.getWidth(),
                mImageView.getHeight());
        mUpdateText.setVisibility(View.INVISIBLE);
        mTitleText.setText(itemVideo.title);
    }

    /**
     * Subject binder: the subtitle shows only for a non-empty desc, and the badge always shows
     * coverDesc.
     */
    private void showSubjectView(HomeItemVideoNormalSubject subject) {
        mTitleText.setText(subject.title);
        if (!TextUtils.isEmpty(subject.desc)) {
            mSubTitleText.setText(subject.desc);
            mSubTitleText.setVisibility(View.VISIBLE);
        } else {
            mSubTitleText.setVisibility(View.GONE);
        }
        mUpdateText.setText(subject.coverDesc);
        mUpdateText.setVisibility(View.VISIBLE);
        FinalBitmap.getInstance().display(mImageView, subject.cover, null,
                R.drawable.bg_default, mImageView.getWidth(),
                mImageView.getHeight());
    }

    private void showTallView(HomeItemVideoNormal normal) {
        // A switch on a null enum throws NullPointerException, so with no catalog nothing at all
        // is bound.
        if (normal.videoCatalog == null) {
            return;
        }
        mTitleText.setText(normal.title);
        if (!TextUtils.isEmpty(normal.word)) {
            mSubTitleText.setText(normal.word);
            mSubTitleText.setVisibility(View.VISIBLE);
        } else {
            mSubTitleText.setVisibility(View.GONE);
        }
        mUpdateText.setVisibility(View.VISIBLE);
        // Movies show the score followed by the score label, TV and cartoons show episode
        // progress, and shows show the latest-period label followed by updateName; any other
        // catalog leaves the badge visible with whatever text it had before.
        switch (normal.videoCatalog) {
        case VIDEO_MOVIE:
            mUpdateText.setText(normal.score + mContext.getString(R.string.score));
            break;
        case VIDEO_TV:
        case VIDEO_CARTOON:
            mUpdateText.setText(getUpdateText(normal.isUpdateFinish, normal.updateCount));
            break;
        case VIDEO_SHOW:
            mUpdateText.setText(mContext.getString(R.string.latest_period) + normal.updateName);
            break;
        default:
            break;
        }
        FinalBitmap.getInstance().display(mImageView, normal.cover, null,
                R.drawable.bg_default, mImageView.getWidth(),
                mImageView.getHeight());
    }

    /**
     * A finished series gives the count followed by the all string, and an ongoing one puts the
     * count between the update_to and jiji strings, e.g. 24 becomes update_to + "24" + jiji.
     */
    private String getUpdateText(boolean mIsUpdateFinish, int mUpdateCount) {
        if (mIsUpdateFinish) {
            return mUpdateCount + mContext.getString(R.string.all);
        } else {
            return mContext.getString(R.string.update_to)
                    + mUpdateCount + mContext.getString(R.string.jiji);
        }
    }
}

/*
 * Wraps an already inflated big-image layout rather than being a view itself. It looks up the
 * cover, shadow, press overlay and text views once, sizes the cover to a 680 by 330 aspect from
 * the shorter screen side, and binds a VideoSubTab into them. setImageDescView is static so other
 * code can fill the same kind of caption, which hides itself when empty, shows a colored score for
 * movies and adds an icon for the BAODIAN type.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.video.model.VideoSubTab;
import com.qihoo.video.model.VideoTab;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.ShowScoreInList;

import net.tsz.afinal.FinalBitmap;

public class HomeBigImage {

    private ImageView bigImage;
    private TextView bigImageDesc;
    private ImageView shadowImage;
    private ImageView pressImage;
    private TextView titleText;
    private TextView descText;
    private Context mContext;

    /**
     * Every looked-up view must exist in the layout, and bigImage must already have layout params,
     * since its height is written into them.
     */
    public HomeBigImage(View bigImageLayout, Context context) {
        mContext = context;
        bigImage = (ImageView) bigImageLayout.findViewById(R.id.bigImage);
        pressImage = (ImageView) bigImageLayout.findViewById(R.id.bigImagePressed);
        shadowImage = (ImageView) bigImageLayout.findViewById(R.id.bigImageShadow);
        bigImageDesc = (TextView) bigImageLayout.findViewById(R.id.bigImageDesc);
        titleText = (TextView) bigImageLayout.findViewById(R.id.bigImageTitle);
        descText = (TextView) bigImageLayout.findViewById(R.id.bigImageContent);
        
        int  dm_width = context.getResources().getDisplayMetrics().widthPixels;
        int  dm_height = mContext.getResources().getDisplayMetrics().heightPixels;
	    int wid = Math.min(dm_width, dm_height);
	    int shortWidth = wid - context.getResources().getDimensionPixelSize(R.dimen.home_big_image_min_margin);
	    // This is the same sizing as HomeAdView; for example, a 720 px shortest side and a 20 px
	    // margin give 700*330/680 = 339.
	    int shortHeight = shortWidth*330 / 680;
	    
	    bigImage.getLayoutParams().height = shortHeight;
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        if(pressImage!= null){
            pressImage.setOnClickListener(onClickListener);
        }
    }

    /**
     * Returns the press overlay, the view that takes clicks, not the cover image.
     */
    public ImageView getBigImageView(){
        return pressImage;
    }

    /**
     * The press overlay is left untouched, so it still takes clicks while the rest is hidden.
     */
    public void setVisibility(int visibility){
        bigImage.setVisibility(visibility);
        bigImageDesc.setVisibility(visibility);
        titleText.setVisibility(visibility);
        descText.setVisibility(visibility);
        shadowImage.setVisibility(visibility);
    }

    public void setBigImageData(VideoSubTab videoSubTab, VideoTab.VideoType videoType) {
        FinalBitmap.getInstance().display(bigImage, videoSubTab.bigCover, null, R.drawable.default_img_2, bigImage.getWidth(), bigImage.getHeight());
        setImageDescView(mContext, shadowImage, bigImageDesc, videoType, videoSubTab.bigCoverDesc);

        // An empty title collapses the title view; otherwise the background color is set along
        // with the text. The description is set either way.
        if (TextUtils.isEmpty(videoSubTab.bigTitle)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setBackgroundColor(mContext.getResources().getColor(R.color.home_big_image_content_bg_color));
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(videoSubTab.bigTitle);
        }
        descText.setText(videoSubTab.bigDesc);

    }
    public static void setImageDescView(Context context,View shadowImage, TextView bigImageDesc, VideoTab.VideoType videoType, String videoSubTab) {
        if (TextUtils.isEmpty(videoSubTab)) {
            setImageDescVisibility(shadowImage, bigImageDesc, View.GONE);
        } else {
            setImageDescVisibility(shadowImage, bigImageDesc, View.VISIBLE);
            // For movies the text is a score: "8.5" becomes a colored span with the score suffix,
            // while "0", a negative value or text that is not a number shows empty, yet the
            // caption stays visible.
            if (videoType == VideoTab.VideoType.VIDEO_MOVIE) {
                try {
                    float bigScore = Float.parseFloat(videoSubTab);
                    if (bigScore > 0) {
                        SpannableStringBuilder scoreSb = ShowScoreInList.getColorFromScore(context,videoSubTab,
                                R.color.bottom_tab_bg,context.getString(R.string.score), R.color.white);
                        bigImageDesc.setText(scoreSb);
                    } else {
                        bigImageDesc.setText("");
                    }
                } catch (Exception ex) {
                    bigImageDesc.setText("");
                }
            } else {
                bigImageDesc.setText(videoSubTab);
            }
            if (videoType == VideoTab.VideoType.VIDEO_BAODIAN) {
                Drawable mIconRefinedDra = context.getResources().getDrawable(R.drawable.icon_refined);
                // setCompoundDrawables draws nothing without bounds, so they are set to the icon's
                // minimum size.
                mIconRefinedDra.setBounds(0, 0, mIconRefinedDra.getMinimumWidth(), mIconRefinedDra.getMinimumHeight());
                bigImageDesc.setCompoundDrawables(mIconRefinedDra, null, null, null);
            } else {
                // Clears an icon left on the same view by an earlier BAODIAN call.
                bigImageDesc.setCompoundDrawables(null, null, null, null);
            }
        }
    }
    private static void setImageDescVisibility(View shadowImage, TextView bigImageDesc, int visibility) {
        shadowImage.setVisibility(visibility);
        bigImageDesc.setVisibility(visibility);
    }
}

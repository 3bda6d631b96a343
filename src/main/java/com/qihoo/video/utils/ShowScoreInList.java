/*
 * Turns a numeric score string into score styling by banding the value: below 0.1, below 4, below
 * 7, and the rest. One method returns a bounded badge drawable and another returns colored,
 * enlarged score text. A third method sizes and colors a prefix of a price-like string. A null
 * score or the text "null" is treated as 0.0.
 */
package com.qihoo.video.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.qihoo.video.user.R;

public class ShowScoreInList {
	
	public static Drawable getDrawableFromScore(Context mContext,String score) {	
		if(score==null || score.equals("null"))
			score = "0.0";
        // Non-numeric text is not caught here, so the NumberFormatException from Float.valueOf
        // reaches the caller. Example: "5.2" selects the yellow badge and "0.05" selects the black
        // one.
        Float fscore = Float.valueOf(score);
		    int resourceId = 0;
		    if (fscore < 0.1) {
		    	resourceId = R.drawable.bg_score_black;
		    } else if (fscore < 4) {
		    	resourceId = R.drawable.bg_score_green;
		    } else if (fscore < 7) {
		    	resourceId = R.drawable.bg_score_yellow;
		    } else {
		    	resourceId = R.drawable.bg_score_red;
		    }
		    if (resourceId > 0) {
		        // Bounds are set to the drawable's minimum size so that it can be drawn directly,
		        // for example as a compound drawable.
		        Drawable drawable = mContext.getResources().getDrawable(resourceId);
		        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
		                        drawable.getMinimumHeight());
		        return drawable;
		    }
		    return null;
    }
    
    public static  SpannableStringBuilder getColorFromScore(Context mContext,String score) {
		return getColorFromScore(mContext,score,0, "", 0);
    }
    /**
     * BigSize and textcolor are color resource ids, not color values. A positive BigSize skips the
     * score banding.
     */
    public static SpannableStringBuilder getColorFromScore(Context mContext,String score,int BigSize,String Content,int textcolor) {
    	if(score==null || score.equals("null"))
    		score = "0.0";
    	try {
    		Float fscore = Float.valueOf(score);
    		// The score is banded only when no color was passed in. If parsing fails, the
    		// exception is caught, BigSize stays 0 and the method returns null.
    		if(BigSize<=0)
    			if (fscore < 0.1) {
    				BigSize = R.color.ad_score_bg4;
    			} else if (fscore < 4) {
    				BigSize = R.color.green;
    			} else if (fscore < 7) {
    				BigSize = R.color.ad_score_bg;
    			} else {
    				BigSize = R.color.ad_score_bg2;
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		if (BigSize>0) {
    			String tmp = score + Content;
    			SpannableStringBuilder style = new SpannableStringBuilder(tmp);
    			int color = mContext.getResources().getColor(BigSize);
    			style.setSpan(new ForegroundColorSpan(color), 0, score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			// Only the first character is enlarged. Example: for "8.5" only the "8" is shown
    			// at 1.5x.
    			style.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			if(!TextUtils.isEmpty(Content))
    				style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(textcolor)), score.length(), style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			return style;
    		}
    		return null;
    	}
    public static SpannableStringBuilder getMovieBuyTextColor(Context mContext,String score,int futureStart,int futureEnd,int normalColor) {
    		SpannableStringBuilder style = new SpannableStringBuilder(score);
    		// With futureStart 0 or below, the text is returned unstyled. Otherwise futureStart+1
    		// and futureEnd must be within the text, or setSpan throws. Example: for "12.5" with
    		// futureStart 2, "12" is enlarged and "." is shrunk.
    		if(futureStart>0 ){
	    			style.setSpan(new RelativeSizeSpan(1.5f), 0, futureStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				   	style.setSpan(new RelativeSizeSpan(0.8f), futureStart, futureStart+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				   	style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(normalColor)), 0, futureEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    		return style;
    	}

}

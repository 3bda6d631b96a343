/*
 * Fills one short-video search result row: a poster loaded through FinalBitmap with a default
 * image, a duration, a title in which the search word is colored, and a source line. setSearchWord
 * must be called before setEpisodeInfo, because the highlight is applied only when the title is
 * set.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.model.DetailInfo;

import net.tsz.afinal.FinalBitmap;

public class ShortVideoSearchResultItem extends LinearLayout {

	private Context mContext = null;
	private String searchWord = null;
	private TextView playtime = null;
	private TextView description = null;
	private TextView videosource = null;
	private ImageView videoposter = null;
	private DetailInfo detailInfo = null;

	public ShortVideoSearchResultItem(Context context) {
		this(context, null);
	}

	public ShortVideoSearchResultItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.short_video_search_result_item, this, true);
		playtime = (TextView) this.findViewById(R.id.playtime_textview);
		description = (TextView) this.findViewById(R.id.description_textview);
		videosource = (TextView) this.findViewById(R.id.source_textview);
		videoposter = (ImageView) this.findViewById(R.id.video_poster_imageview);
	}

	/**
	 * 关键词
	 * 
	 * @param text
	 */
	public void setSearchWord(String text) {
		searchWord = text;
	}

	/**
	 * A null duration is replaced by a resource string, and a value that does not parse as an
	 * integer makes setPlayTime show " 00 : 00 ".
	 */
	public void setEpisodeInfo(DetailInfo infos) {
		this.detailInfo = infos;
		String url = detailInfo.coverUrl;
		FinalBitmap fb = FinalBitmap.getInstance();
		fb.display(videoposter,url , null,R.drawable.shortvideo_default, videoposter.getWidth(), videoposter.getHeight());
		String durationStr = mContext.getResources().getString(R.string.unknow_other);
		String duration = detailInfo.duration == null? durationStr : detailInfo.duration;
		this.setPlayTime(duration);
		this.setDescription(detailInfo.title);
		this.setVideoSource(detailInfo.site);
	}

	/**
	 * Treats the text as seconds and formats the milliseconds with a minutes and seconds pattern;
	 * for example "125" gives " 02 : 05 ", and hours are not part of the pattern. A parse failure
	 * leaves the value at 0, and negative values leave the old text.
	 */
	public void setPlayTime(String text) {
		if (playtime != null) {
			int itime = 0;
			try {
				itime = Integer.valueOf(text);
			} catch (Exception e) {

			}
			if (itime >= 0) {
				playtime.setText(DateFormat.format(" mm : ss ", itime * 1000).toString());
			}
		}
	}

	/**
	 * Trims the title before highlighting, so match positions refer to the trimmed text.
	 */
	public void setDescription(String text) {
		if (description != null) {
			HighlightedSearchWord(description, text.trim() );
		}
	}

	/**
	 * Prepends the source label resource to the trimmed site name.
	 */
	public void setVideoSource(String text) {
		if (videosource != null) {
			String name = mContext.getResources().getString(R.string.video_source);
			 name += text.trim();
			videosource.setText(name );
		}
	}

	public void setVideoPoster(Bitmap bp) {
		if (videoposter != null) {
			videoposter.setImageBitmap(bp);
		}
	}

	/**
	 * 高亮关键字
	 * 
	 * @param tv
	 * @param msg
	 */
	private void HighlightedSearchWord(TextView tv, String msg) {

		// Colors only the first case-sensitive match; for example the word "cat" in "my cat"
		// colors characters 3 to 6. A null or empty word, or no match, sets plain text.
		if (searchWord != null && searchWord.length() > 0) {
			int lightcolor = this.getResources().getColor(R.color.new_blue);
			SpannableStringBuilder builder = new SpannableStringBuilder(msg);
			ForegroundColorSpan blackSpan = null;
			int length = searchWord.length();
			int start = msg.indexOf(searchWord);
			if (start >= 0) {
				blackSpan = new ForegroundColorSpan(lightcolor);
				builder.setSpan(blackSpan, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(builder);
			} else {
				tv.setText(msg);
			}
		} else {
			tv.setText(msg);
		}
	}

}

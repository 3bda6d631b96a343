/*
 * Builds rich text by collecting text segments in order. Each segment can carry a size, color,
 * underline, click listener or drawable. getSpannableBuilder concatenates the segment texts and
 * applies each segment's spans at its running offset. parse then enables link clicks, lets an
 * optional listener edit the result and sets it on a TextView. Segments persist across calls, so
 * appending after a parse adds to the same content.
 */
package com.qihoo.video.utils;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
* [简述]:文字富文本解析器
*/
public class TextParser {

	private List<TextBean> textList = new LinkedList<TextBean>();
		private OnParseListener mOnParseListener;
		/**
		 * Marks size or color as unset, so no span of that kind is applied.
		 */
		public static final int DEFAULT = -1;
		public String getText() {
			StringBuilder sb = new StringBuilder();
			for (TextBean b : textList) {
				sb.append(b.text);
			}
			return sb.toString();
		}
		
		
		public TextParser append(String text, int size, int color) {
			return append(text, size, color, false, null);
		}
		public TextParser append(String text) {
			return append(text, DEFAULT, DEFAULT, false, null);
		}
		
		/**
		* hasUnderLine 控制文字是否显示下划线
		*/
		public TextParser append(String text,boolean hasUnderLine, OnClickListener onClickListener) {
			return append(text, DEFAULT, DEFAULT, hasUnderLine, onClickListener);
		}
		
		/**
		 * Null text is ignored. Size goes into AbsoluteSizeSpan in pixels, and color is a color
		 * value, not a resource id. Every append method returns this so calls can be chained.
		 */
		public TextParser append(String text, int size, int color,boolean hasUnderLine, OnClickListener onClickListener) {
			if (text == null)
			return this;
			TextBean bean = new TextBean();
			bean.text = text;
			bean.size = size;
			bean.color = color;
			bean.hasUnderLine = hasUnderLine;
			bean.onClickListener = onClickListener;
			textList.add(bean);
			return this;
		}
		
		public TextParser append(String text, Drawable drawable) {
			return append(text, drawable, null);
		}
		/**
		 * For a non-null drawable the segment's text is replaced by the image at render time, and
		 * size, color and underline are skipped.
		 */
		public TextParser append(String text, Drawable drawable, OnClickListener onClickListener) {
			if (text == null)
			return this;
			TextBean bean = new TextBean();
			bean.text = text;
			bean.drawable = drawable;
			bean.onClickListener = onClickListener;
			textList.add(bean);
			return this;
		}
	
	public void setOnParseListener(OnParseListener onParseListener) { 
		mOnParseListener = onParseListener;
	}
	public SpannableStringBuilder getSpannableBuilder() {
		//生成包裹所有文本内容的SpannableStringBuilder
		StringBuilder sBuilder = new StringBuilder();
		for (TextBean b : textList) {
			sBuilder.append(b.text);
		}
		SpannableStringBuilder style = new SpannableStringBuilder(sBuilder);
		//分别为每个文本设定显示风格
		int position = 0;
		// position tracks where each segment starts. Example: "Hi " then "link" gives the link
		// spans 3 to 7.
		for (TextBean b : textList) {
			if (b.onClickListener != null) {
				// EXCLUSIVE_INCLUSIVE spans grow when text is inserted at their end, which matters
				// if an OnParseListener edits the builder.
				style.setSpan(new MyClickableSpan(b.onClickListener), position, position + b.text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			if (b.drawable != null) {
				style.setSpan(new ImageSpan(b.drawable, ImageSpan.ALIGN_BASELINE), position, position + b.text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} else {
				if (b.color != DEFAULT) {
					style.setSpan(new ForegroundColorSpan(b.color), position, position + b.text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				if (b.size != DEFAULT) { 
					style.setSpan(new AbsoluteSizeSpan(b.size), position, position + b.text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				if(b.hasUnderLine){
					style.setSpan(new UnderlineSpan(), position, position + b.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			position += b.text.length();
		}
		return style;
	}
	public void parse(TextView textView) {
		SpannableStringBuilder style = getSpannableBuilder();
		// Without LinkMovementMethod, ClickableSpan clicks are not delivered.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		if (mOnParseListener != null) {
			// The listener runs before setText, so its edits to the builder appear on screen.
			mOnParseListener.onParse(style);
		}
		textView.setText(style);
	}
	public interface OnParseListener {
		public void onParse(SpannableStringBuilder cs);
	}
	private static class MyClickableSpan extends ClickableSpan {
		private OnClickListener mOnClickListener;
		public MyClickableSpan(OnClickListener onClickListener) {
			mOnClickListener = onClickListener;
		}
		@Override
		public void onClick(View widget) {
			// With the empty updateDrawState below, clickable text keeps its own color, and it
			// gets an underline only when hasUnderLine is set.
			if (mOnClickListener != null) {
				mOnClickListener.onClick(widget);
			}
		}
		/**
		* 不使用链接默认的颜色和下划线
		*/
		@Override
		public void updateDrawState(TextPaint ds) {
		}
	}
	
	private class TextBean {
		public OnClickListener onClickListener = null;
		public String text = null;
		/**
		 * Segments created with a drawable keep size and color at 0, but the drawable branch never
		 * reads them.
		 */
		public int size = 0;
		public int color = 0;
		public Drawable drawable = null;
		public boolean hasUnderLine = false;
	}

}

/*
 * Renders one favorites entry as a list row: a poster, a title, two detail lines whose text
 * depends on the entry's catalog, an update dot, and a checkbox for edit mode. setFavoriteInfo
 * binds a FavoriteInfo and fills each line through HighlightedSearchWord, so the current search
 * word is colored, then syncs the checkbox. Checkbox changes, whether from a tap, setChecked or
 * leaving edit mode, flow through onCheckedChanged into the bound FavoriteInfo and then to the
 * registered listener. setSearchWord must come before setFavoriteInfo for highlighting to apply,
 * because text is only built during binding.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.video.manager.SharedPreferencesManager;
import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.model.FavoriteInfo;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.BitmapUtils;

import java.lang.ref.SoftReference;

import net.tsz.afinal.FinalBitmap;

public class HistoryItemView extends LinearLayout implements
CompoundButton.OnCheckedChangeListener , View.OnClickListener{
	private TextView videoname = null;
	private TextView videostar = null;
	private TextView videodirector = null;
	private ImageView poster = null;
	private FavoriteInfo info = null;
    private Context mContext = null;
	private ImageView rightarrowsImage = null;
	private CheckBox checkedbox = null;
	private boolean editing = false;
	private String searchWord = null;
	/**
	 * Receives every checked change once a FavoriteInfo is bound; it may stay null, in which case
	 * changes only update the bound info.
	 */
	private OnCheckedStateChangeListener Listener = null;
	private ImageView dotImage;
	
	public void setOnCheckedStateChangeListener(OnCheckedStateChangeListener Listener){
		this.Listener = Listener;
	}
			
	public HistoryItemView(Context context) {
		this(context, null);
	}

	public HistoryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	    mContext = context;
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		mLayoutInflater.inflate(R.layout.listitem_history, this, true);
		videoname = (TextView) findViewById(R.id.videoname);
		videostar = (TextView) findViewById(R.id.videostar);
		videodirector = (TextView) findViewById(R.id.videodirector);
		poster = (ImageView) findViewById(R.id.videoposter);
		// The default poster, decoded with the options from BitmapUtils.getRgb565Option, shows at
		// once until FinalBitmap replaces it.
		Bitmap mbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img_4_2,BitmapUtils.getRgb565Option());
		poster.setImageBitmap(mbitmap);
		rightarrowsImage = (ImageView) findViewById(R.id.rightimage);
		checkedbox = (CheckBox) findViewById(R.id.item_checkedbox);
		checkedbox.setOnCheckedChangeListener(this);
		dotImage = (ImageView) findViewById(R.id.dot);
		
        // The static reference is created only while the field is null, so later instances share
        // the same reference object.
        if(mDefaultDrawableReference==null){
            mDefaultDrawableReference=new SoftReference<Drawable>(mContext.getResources().getDrawable(R.drawable.default_img_4_2));
        }
	}
    
	/**
	 * Outside edit mode the row is never selected, whatever state the box holds.
	 */
	public boolean isSelected(){
		if(editing)return checkedbox.isChecked();
		return false;
	}
	
	public void setChecked(boolean checked){
		checkedbox.setChecked(checked);
	}
	
	/**
	 * Changes visibility and records the mode that isEdit() and isSelected() read.
	 */
	public void setEditing(boolean editing){
		this.editing = editing;
		rightarrowsImage.setVisibility(editing?View.INVISIBLE:View.VISIBLE);
		checkedbox.setVisibility(editing?View.VISIBLE:View.INVISIBLE);
		// If the box was checked, clearing it runs onCheckedChanged, which writes false into the
		// bound info and notifies the listener.
		if(!editing)checkedbox.setChecked(false);
	}
	
	public boolean isEdit(){
		return editing;
	}
	
	/**
	 * The word is only read when text is set, so it takes effect on the next setFavoriteInfo.
	 */
	public void setSearchWord(String Word){
		searchWord = Word;
	}
	/**
	 * Needs setFavoriteInfo first, because info is dereferenced here.
	 */
	public void notifyCheckedStatusChange(){
		setChecked(info.checked);
	}
	    
    //设置收藏夹中的项
	public void setFavoriteInfo(FavoriteInfo aInfo) {
		info = aInfo;
		String videoname = info.title;
		
	    if (null != videoname) {
	    	this.setVideoName(videoname.trim());
	    }
	    // The dot shows when the boolean stored under "key_favorites" plus the entry id is true;
	    // for example, id 42 reads key_favorites42.
	    boolean hasUpdateHistory = SharedPreferencesManager.getBooleanValue(mContext, "key_favorites" + aInfo.id);
	    dotImage.setVisibility(hasUpdateHistory ? View.VISIBLE : View.INVISIBLE);
	    
		String unknow = mContext.getResources().getString(R.string.unkonw);
		String tostring = mContext.getResources().getString(R.string.toupdata);
		String noupdata = mContext.getResources().getString(R.string.noupdata);
		// keeps the previous text when a branch has nothing to show
		String videostar = videoname;
		// Second line by catalog: 1 joins area and year with " / "; 3 shows the update prefix plus
		// varity_upinfo, or the no-update text; any other catalog shows the no-update text when
		// upinfo is 0, and otherwise prefix + upinfo + the episode suffix.
		if (info.catalog == 1) {
			StringBuffer directors = new StringBuffer();
			if (info.area != null && info.area.length > 0) {
				directors.append(DetailInfo.StringArray2String(info.area));
			}
			if (info.year != null && info.year.length() > 0) {
				if (directors.length() > 0) {
					directors.append(" / ");
				}
				directors.append(info.year);
			}
			// With neither area nor year present, the line keeps the title.
			if (directors.length() > 0) {
				videostar = directors.toString();
			}
		} else if (info.catalog == 3) {
			if (!TextUtils.isEmpty(info.varity_upinfo)) {
				videostar = tostring + info.varity_upinfo;
			} else {
				videostar = noupdata;
			}
		} else if (info.upinfo == 0) {
			videostar = noupdata;
		} else {
			// A positive finish swaps the prefix to the upupdate string; count and suffix are the
			// same in both branches, so upinfo 12 gives prefix + "12" + suffix.
			if (info.finish > 0) {
				tostring = mContext.getResources().getString(
				R.string.upupdate);
				videostar = tostring + info.upinfo + mContext.getResources().getString(R.string.episode);
			} else {
				videostar = tostring + info.upinfo + mContext.getResources().getString(R.string.episode);
			}
		}
		// videostar starts as the title, which can be null, so the unknown text covers entries
		// with no title and nothing else to show.
		if (null == videostar) {
		    videostar = unknow;
		}
		
		this.setVideoStar(videostar);
		
		// The third line starts from the second line's text, so catalog 4 without area or type
		// repeats it.
		String videodirector = videostar;
		if (info.catalog == 3) {
			// A last title of "0" leaves the line blank.
			if ("0".equals(info.varity_lasttitle)) {
				videodirector = "";
			} else {
				videodirector = info.varity_lasttitle;
			}
		} else if (info.catalog == 4) {
			StringBuffer director = new StringBuffer();
			if (info.area != null && info.area.length > 0) {
				director.append(DetailInfo.StringArray2String(info.area));
			}
			if (info.type != null && info.type.length > 0) {
				if (director.length() > 0) {
					director.append(" / ");
				}
				director.append(DetailInfo.StringArray2String(info.type));
			}
			if (director.length() > 0) {
				videodirector = director.toString();
			}
		} else {
			// All remaining catalogs, including 1, list the actors; a null result falls back to
			// the unknown text below.
			videodirector = DetailInfo.StringArray2String(info.actor);
		}
		
		if (null == videodirector) {
		    videodirector = unknow;
		}
		this.setVideoDirector(videodirector);
		String strCoverUrl = info.coverUrl;
        // Width and height are the poster's current size, which is 0 before its first layout; the
        // placeholder shows until the cover loads.
        FinalBitmap.getInstance().display(poster, strCoverUrl, null,R.drawable.default_img_4_2,poster.getWidth(),poster.getHeight());
        // For a reused row whose box differs from the new entry, this fires onCheckedChanged,
        // which writes the same value back into info and notifies the listener.
        setChecked(info.checked);
	}
	
	/**
	 * Only the first, case-sensitive match is colored. For example, data "Ice Age 2" with word
	 * "Age" gets a span from 4 to 7, while "age" finds nothing and the text is set plain.
	 */
	private void HighlightedSearchWord(TextView viewitem, String data) { 
		String word = searchWord;
		if (null == word || word.length() <= 0) {
            viewitem.setText(data);
            return;
        }else {
            int color = getResources().getColor(
            		R.color.search_highlighted_color);

            SpannableStringBuilder style = new SpannableStringBuilder(data);

            int len = word.length();
            int start = data.indexOf(word);
            int end = start + len;
            if (start >= 0) {
            	style.setSpan(new ForegroundColorSpan(color), start, end,
	  		                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
	               viewitem.setText(style);
            } else {
                viewitem.setText(data);
            }
        }
	}
	
	private void setVideoName(String data) {
		// This uses the field found in the constructor, not the local of the same name in
		// setFavoriteInfo, and skips silently if the layout had no such view.
		if (null != videoname) {
			HighlightedSearchWord(videoname, data);
		}
	}
	
	private void setVideoStar(String data) {
		if (null != videostar) {
			HighlightedSearchWord(videostar, data);
		}
	}

	private void setVideoDirector(String data) {
		if (null != videodirector) {
			HighlightedSearchWord(videodirector, data);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Changes before any entry is bound are ignored and the listener is not called.
		if(null!=info){
		    info.setChecked(isChecked);
		    if(null!=Listener){
		        Listener.checkedStateChange(isChecked);
		    }
		}
	}
	
	public interface OnCheckedStateChangeListener{
		public void checkedStateChange(boolean isChecked);
	}

	@Override
	public void onClick(View v) {
		// Toggling the box goes through onCheckedChanged, so a row click updates info and the
		// listener just as a tap on the box does.
		checkedbox.setChecked(!checkedbox.isChecked()); 
	}
	private static SoftReference<Drawable> mDefaultDrawableReference;
}

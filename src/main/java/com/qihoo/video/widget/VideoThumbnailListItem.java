/*
 * A list row that shows a video's poster and prefixed text details, with an edit mode that swaps
 * the right arrow for a checkbox. setDetailInfo binds a DetailInfo: it builds name, actor,
 * director, area and year lines (using an "unknown" string when a value is missing), colors the
 * search word in the first three, starts the cover load and applies the item's stored checked
 * flag. Checkbox changes are written back into the bound DetailInfo's checked field and passed to
 * the listener, so the model holds the selection rather than the view. Call setSearchWord before
 * setDetailInfo, because highlighting happens only while the text is being set.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.utils.BitmapUtils;

import net.tsz.afinal.FinalBitmap;

public class VideoThumbnailListItem extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private TextView videoname = null;
    private TextView videostar = null;
    private TextView videodirector = null;
    private TextView videoarea = null;
    private TextView videoera = null;
    private ImageView poster = null;
    private DetailInfo detailInfo = null;
    private Context mContext = null;
    private ImageView rightarrowsImage = null;
    private CheckBox checkedbox = null;
    private boolean edit = false; // 可编辑表示删除，可编辑状态显示选择框
    private String searchWord = null;

    public interface OnCheckedStateChangeListener {
        public void checkedStateChange(final boolean checkedstate);
    }

    /**
     * Gets every checkbox change made while a DetailInfo is bound, including changes made by code
     * such as setEdit(true) clearing the box.
     */
    private OnCheckedStateChangeListener Listener = null;

    public void setOnCheckedStateChangeListener(OnCheckedStateChangeListener Listener) {
        this.Listener = Listener;
    }

    public VideoThumbnailListItem(Context context) {
        this(context, null);
    }

    public VideoThumbnailListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.video_thumbnail_list_item_mv, this, true);
        videoname = (TextView) findViewById(R.id.video_name);
        videostar = (TextView) findViewById(R.id.video_star);
        videodirector = (TextView) findViewById(R.id.video_director_mv);
        poster = (ImageView) findViewById(R.id.poster);

        // The placeholder poster is shown from construction until setDetailInfo starts loading the
        // real cover.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.poster_empty,
                BitmapUtils.getRgb565Option());
        poster.setImageBitmap(bitmap);
        rightarrowsImage = (ImageView) findViewById(R.id.rightarrows);
        checkedbox = (CheckBox) findViewById(R.id.checkedbox);
        checkedbox.setOnCheckedChangeListener(this);
    }

    /**
     * This overrides View.isSelected, so framework code that asks for the selected state gets the
     * checkbox state in edit mode and false otherwise.
     */
    public boolean isSelected() {
        if (edit) {
            return checkedbox.isChecked();
        } else {
            return false;
        }
    }

    /**
     * Outside edit mode this is ignored, so the checked flag that setDetailInfo passes in only
     * reaches the checkbox while editing.
     */
    public void setChecked(boolean isChecked) {
        if (edit) {
            checkedbox.setChecked(isChecked);
        }
    }

    /**
     * Calling with the current value does nothing. Entering edit mode clears the box, and if the
     * box was checked this fires onCheckedChanged, which writes false into the bound DetailInfo.
     */
    public void setEdit(boolean edit) {
        if (this.edit != edit) {
            this.edit = edit;
            if (this.edit) {
                setChecked(false);
                rightarrowsImage.setVisibility(View.GONE);
                checkedbox.setVisibility(View.VISIBLE);
            } else {
                rightarrowsImage.setVisibility(View.VISIBLE);
                checkedbox.setVisibility(View.GONE);
            }
        }
    }

    public boolean isEdit() {
        return edit;
    }


    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    /**
     * detailInfo is dereferenced without a null check. The mContext resources are looked up again
     * on every bind.
     */
    public void setDetailInfo(DetailInfo detailInfo) {
        this.detailInfo = detailInfo;

        String videoname = null;
        if (detailInfo.title != null) {
            videoname = detailInfo.title;
        }

        if (videoname != null) {
            setVideoName(videoname.trim());
        }


        String unknow = mContext.getResources().getString(R.string.unknown);
        String prefix2 = mContext.getResources().getString(R.string.video_star_prefix);

        // Catalog 3 replaces the star prefix with a different actor prefix, and the same check
        // later chooses between the two director prefixes.
        if (detailInfo.catalog == 3) {// 电视剧
            prefix2 = mContext.getResources().getString(R.string.video_actor_tv_prefix);
        }

        // When the joined string comes back null, the prefix plus the unknown text is shown
        // instead. For example, with no actors the line reads prefix2 + unknow.
        String videostar = DetailInfo.StringArray2String(this.detailInfo.actor);

        if (videostar != null) {
            videostar = prefix2 + videostar;
        } else {
            videostar = prefix2 + unknow;
        }

        setVideoStar(videostar);

        if (detailInfo.catalog == 3)
            prefix2 = mContext.getResources().getString(R.string.video_director_prefix);
        else
            prefix2 = mContext.getResources().getString(R.string.video_director_prefix2);

        String videodirector = DetailInfo.StringArray2String(this.detailInfo.director);
        if (videodirector != null) {
            videodirector = prefix2 + videodirector;
        } else {
            videodirector = prefix2 + unknow;
        }
        setVideoDirector(videodirector);

        prefix2 = mContext.getResources().getString(R.string.video_area_prefix);

        String videoarea = DetailInfo.StringArray2String(this.detailInfo.area);
        if (videoarea != null) {
            videoarea = prefix2 + videoarea;
        } else {
            videoarea = prefix2 + unknow;
        }
        setVideoArea(videoarea);

        prefix2 = mContext.getResources().getString(R.string.video_era_prefix);

        String videoera = this.detailInfo.year;
        if (videoera != null) {
            videoera = prefix2 + videoera;
        } else {
            videoera = prefix2 + unknow;
        }
        setVideoEra(videoera);

        String photobit = detailInfo.coverUrl;

        // The poster's current width and height are passed, and these are 0 if the view has not
        // been laid out yet.
        FinalBitmap.getInstance().display(poster, photobit, null, -1, poster.getWidth(), poster.getHeight());

        // This goes through setChecked, so it has an effect only in edit mode.
        this.setChecked(detailInfo.checked);
    }


    /**
     * Only the first match is colored, and the match is case-sensitive because it uses
     * String.indexOf. For example, with the search word "ab" and the text "xabyab", indexOf
     * returns 1 and only characters 1 to 3 are colored. The search runs over the whole prefixed
     * line, so a word that appears in the prefix colors the prefix.
     */
    private void HighlightedSearchWord(TextView textView, String string) {
        if (searchWord != null && searchWord.length() > 0) {
            int searchColor = getResources().getColor(R.color.search_word_color);
            SpannableStringBuilder styled = new SpannableStringBuilder(string);
            int searchLength = searchWord.length();
            int currentIndex = string.indexOf(searchWord);
            if (currentIndex >= 0) {
                styled.setSpan(new ForegroundColorSpan(searchColor), currentIndex, currentIndex + searchLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(styled);
            } else {
                textView.setText(string);
            }
        } else {
            textView.setText(string);
        }
    }

    private void setVideoName(String videoname) {
        if (this.videoname != null) {
            HighlightedSearchWord(this.videoname, videoname);
        }
    }

    private void setVideoStar(String videostar) {
        if (this.videostar != null) {
            HighlightedSearchWord(this.videostar, videostar);
        }
    }

    private void setVideoDirector(String videodirector) {
        if (this.videodirector != null) {
            HighlightedSearchWord(this.videodirector, videodirector);
        }
    }

    private void setVideoArea(String videoarea) {
        if (this.videoarea != null) {
            this.videoarea.setText(videoarea);
        }
    }

    private void setVideoEra(String videoera) {
        if (this.videoera != null) {
            this.videoera.setText(videoera);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The change is ignored until a DetailInfo is bound, so the listener hears nothing before
        // the first setDetailInfo.
        if (detailInfo != null) {
            detailInfo.checked = isChecked;
            if (Listener != null) {
                Listener.checkedStateChange(isChecked);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Flipping the box fires onCheckedChanged, which updates the model and tells the listener.
        checkedbox.setChecked(!checkedbox.isChecked());
    }

}

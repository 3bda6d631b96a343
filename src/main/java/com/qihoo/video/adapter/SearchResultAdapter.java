/*
 * Renders search results in two row layouts chosen by each item's render field. One is a detailed
 * layout with title, poster, metadata and score; the other is a short-video layout with poster,
 * title, source and play time. getItemViewType picks the layout, and getView inflates or reuses a
 * row with the matching holder. For detailed rows, one of four helpers fills the metadata
 * according to the catalog code. The result list and the context are inherited from
 * ListViewAdapter.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.model.AdvertiseItem;
import com.qihoo.video.model.SearchResultItem;
import com.qihoo.video.utils.DateUtil;
import com.qihoo.video.utils.ShowScoreInList;
import com.qihoo.video.utils.StringUtils;

import net.tsz.afinal.FinalBitmap;
import com.qihoo.video.utils.SimpleImageLoadingListener;

public class SearchResultAdapter extends ListViewAdapter {
  private static final int TYPE_ITEM_1 = 0;
  private static final int TYPE_ITEM_2 = 1;

  public SearchResultAdapter(Context context) {
    super(context);
  }

  @Override
  public int getViewTypeCount() {
    // Two view types let the list recycle a row only into a row of the same layout, which keeps
    // the tag casts in getView valid.
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    SearchResultItem adti = (SearchResultItem) infos.get(position);
    // Only render 1 selects the detailed layout; every other value, not just 2, uses the
    // short-video layout.
    if (adti.render == 1) {
      return TYPE_ITEM_1;
    } else {
      return TYPE_ITEM_2;
    }
  }
  
 
  /**
   * Counts items whose render is exactly 2, so the result can be lower than the number of
   * short-video rows when other render values occur.
   */
  public int getShortVideoCount(){
      int count = 0;
      AdvertiseItem item = null;
      for (int i = 0; i < infos.size(); i++) {
		item = (AdvertiseItem) infos.get(i);
		// Elements that are not SearchResultItem fail the instanceof check and are not counted.
		if(item instanceof SearchResultItem)
			if(((SearchResultItem)item).render == 2)
			count++;
	   }	
	return count;
  }

  
  
  @Override
  protected void OnScrapHeap(View view) {

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewholder = null;
    ViewHolder1 viewholder1 = null;
    
    int type = getItemViewType(position);
    // A new row gets a holder stored as its tag, and a recycled row gets its holder back; this
    // relies on the recycled view having the same type as the position.
    if (convertView == null) {
      switch (type) {
        case TYPE_ITEM_1:
          convertView = LayoutInflater.from(mContext).inflate(R.layout.search_result_item, null);
          viewholder = new ViewHolder();
          viewholder.videoName = (TextView) convertView.findViewById(R.id.title);
          viewholder.videoStar = (TextView) convertView.findViewById(R.id.tv_search_tv_star);
          viewholder.videoDescription = (TextView) convertView.findViewById(R.id.tv_search_tv_description);
          viewholder.score = (TextView)convertView.findViewById(R.id.tv_video_score); 
          viewholder.videoPoster = (ImageView) convertView.findViewById(R.id.search_result_image);
          convertView.setTag(viewholder);
          break;
        case TYPE_ITEM_2:
          convertView = LayoutInflater.from(mContext).inflate(R.layout.search_short_video_item, null);
          viewholder1 = new ViewHolder1();
          viewholder1.play_time_layout = (LinearLayout)convertView.findViewById(R.id.play_time_layout);
          viewholder1.playTime = (TextView) convertView.findViewById(R.id.play_time);
          viewholder1.description = (TextView)convertView.findViewById(R.id.short_video_description); 
          viewholder1.videoSource = (TextView)convertView.findViewById(R.id.video_source);  
          viewholder1.videoPoster = (ImageView) convertView.findViewById(R.id.short_video_image);
          // playTimeLayout and play_time_layout are looked up with the same id, so both fields
          // hold the same view.
          viewholder1.playTimeLayout = (LinearLayout) convertView.findViewById(R.id.play_time_layout);
          convertView.setTag(viewholder1);
          break;
      }
    } else {
      switch (type) {
        case TYPE_ITEM_1:
          viewholder = (ViewHolder) convertView.getTag();
          break;
        case TYPE_ITEM_2:
          viewholder1 = (ViewHolder1) convertView.getTag();
          break;
      }
    }
    SearchResultItem item = (SearchResultItem) getItem(position);
    if (item != null) {
      switch (type) {
        case TYPE_ITEM_1:
           // Hidden first because a recycled row may still show the previous item's fields; each
           // helper shows only what it fills, and a catalog code outside 1 to 4 leaves all three
           // hidden.
           viewholder.videoStar.setVisibility(View.GONE);
           viewholder.videoDescription.setVisibility(View.GONE);
           viewholder.score.setVisibility(View.GONE);//切换重用时，必须隐藏
        	
          /**
           * int catlog 1(电影) 2(电视剧) 3(综艺) 4(动漫)
           */
          switch (item.catlog) {
            case 1:
              setFilmHolder(viewholder, item);
              break;
            case 2:
              setTVHolder(viewholder, item);
              break;
            case 3:
              setVarityHolder(viewholder, item);
              break;
            case 4: // 动漫型
              setDramaHolder(viewholder, item);
              break;
          }

          if (item.title != null) {
            viewholder.videoName.setText(item.title);
            viewholder.videoName.setVisibility(View.VISIBLE);
          } 

          // A null or empty imageUrl is replaced by a fixed non-empty string, and
          // search_default_poster is passed as the default drawable.
          String url = item.imageUrl;
          if (TextUtils.isEmpty(url)) {
            url = "error";
          }
          FinalBitmap.getInstance().display(viewholder.videoPoster, url, null, R.drawable.search_default_poster, 
              viewholder.videoPoster.getWidth(), viewholder.videoPoster.getHeight());
          break;
        case TYPE_ITEM_2:
          if (item.title != null) {
            viewholder1.description.setText(item.title);
          }

          // Parsing is skipped for a null duration, and parseDuration turns any non-integer text
          // into null.
          Integer duration = item.duration != null ? parseDuration(item.duration) : null;
          if (duration != null) {
            // Skipped when duration is not an integer string.
            String myduration = null;
            // Values above 3600 go to the first formatter unchanged; 3600 or less is multiplied by
            // 1000 first, so 125 becomes 125000.
            if(duration>3600) {
            	myduration= DateUtil.formaShortVideoDuration3(duration);
            } else{
            	myduration= DateUtil.formatShortVideoDuration(duration * 1000);
            }
            // The play-time layout is made visible only when formatting produced text.
            if(myduration!=null) {
              viewholder1.play_time_layout.setVisibility(View.VISIBLE);
              viewholder1.playTime.setText(myduration);
            }
          }
          
          // An empty or null site leaves the source text as it was.
          if (item.site != null && item.site.length() > 0) {
            String prefix = mContext
                .getResources()
                .getString(R.string.video_source);
            viewholder1.videoSource.setText((new StringBuilder(String.valueOf(prefix)).append(item.site)).toString());
          }
          // Copied to a final local so that the anonymous listener can reach the holder.
          final ViewHolder1 myHolder = viewholder1;
          // Because this is the same view as play_time_layout, it hides the play time set just
          // above; the listener shows it again once the poster has loaded.
          myHolder.playTimeLayout.setVisibility(View.INVISIBLE);
          FinalBitmap.getInstance().display(myHolder.videoPoster, item.imageUrl, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage,byte[] gifdata) {
              super.onLoadingComplete(imageUri, view, loadedImage, gifdata);
              myHolder.playTimeLayout.setVisibility(View.VISIBLE);
            }
          },R.drawable.default_poster_horizontal,
              myHolder.videoPoster.getWidth(),myHolder.videoPoster.getHeight());
          break;
      }
    }

    return convertView;
  }

  // 电视剧
  private void setTVHolder(ViewHolder holder, SearchResultItem info) {
    // Only a null check here, so an empty actor array still sets and shows the description, unlike
    // setFilmHolder.
    if (info.actor != null) {
      String actor = StringUtils.StringArray2String(info.actor);
      holder.videoDescription.setText(actor);
      holder.videoDescription.setVisibility(View.VISIBLE);
    }
    // The text is prefix, count, then suffix: with upinfo 20 it reads as the update_to string,
    // then 20, then episode_postfix, and a finished series uses finish_all instead of update_to. A
    // value of zero or less leaves videoStar hidden.
    if (info.upinfo>0) {
      String prefix = mContext.getResources().getString(R.string.update_to);
     
      if (info.finish) {
        prefix = mContext.getResources().getString(R.string.finish_all);
      }

      String postfix = mContext.getResources().getString(R.string.episode_postfix);
      holder.videoStar.setText((new StringBuilder(String.valueOf(prefix))
          .append(info.upinfo).append(postfix)).toString());
      holder.videoStar.setVisibility(View.VISIBLE);
    }

    // Any non-negative score is shown, 0 included; Float.toString turns 8.5f into 8.5, from which
    // ShowScoreInList builds the coloured text and an optional icon.
    if (info.score >= 0.000000f) {
      String score = Float.toString(info.score);
      SpannableStringBuilder style;
      style=ShowScoreInList.getColorFromScore(mContext, score);
      holder.score.setText(style);
      Drawable drawable;
      drawable=ShowScoreInList.getDrawableFromScore(mContext, score);
      if(drawable!=null){
      holder.score.setCompoundDrawablePadding(0);
      // The icon goes in the top slot, above the score text.
      holder.score.setCompoundDrawables(null, drawable, null, null);
      }
      holder.score.setVisibility(View.VISIBLE);
    }
  }

  // 电影
  private void setFilmHolder(ViewHolder holder, SearchResultItem info) {
    if (info.actor != null && info.actor.length > 0) {
      String actors = StringUtils.StringArray2String(info.actor);
      holder.videoDescription.setText(actors);
      holder.videoDescription.setVisibility(View.VISIBLE);
    }
    // Area and year are joined with " / " only when both are present: area A and year Y give "A /
    // Y", and either one alone shows without the separator.
    StringBuffer b = new StringBuffer();
    if (info.area != null && info.area.length > 0) {
      b.append(StringUtils.StringArray2String(info.area));
    }
    if (info.year != null && info.year.length() > 0) {
      if (b.length() > 0) {
        b.append(" / ");
      }
      b.append(info.year);
    }
    if (b.length() > 0) {
      holder.videoStar.setText(b.toString());
      holder.videoStar.setVisibility(View.VISIBLE);
    }
    if (info.score >= 0.000000f) {
      String score = Float.toString(info.score);
      SpannableStringBuilder style;
      style=ShowScoreInList.getColorFromScore(mContext, score);
      holder.score.setText(style);
      Drawable drawable;
      if((drawable=ShowScoreInList.getDrawableFromScore(mContext, score))!=null){
        holder.score.setCompoundDrawablePadding(0);
        holder.score.setCompoundDrawables(null, drawable, null, null);
        }
      holder.score.setVisibility(View.VISIBLE);
    }
  }

  // 综艺
  private void setVarityHolder(ViewHolder holder, SearchResultItem info) {
    // Variety rows show the update_to string followed by the episode name, and use the word text
    // as the description.
    if (info.epiname != null && info.epiname.length() > 0) {
      String s = mContext.getResources().getString(R.string.update_to);
      holder.videoStar.setText((new StringBuilder(String.valueOf(s))).append(info.epiname).toString());
      holder.videoStar.setVisibility(View.VISIBLE);
    }
    if (info.word != null && info.word.length() > 0) {
      holder.videoDescription.setText(info.word);
      holder.videoDescription.setVisibility(View.VISIBLE);
    }
  }

  // 动漫
  private void setDramaHolder(ViewHolder holder, SearchResultItem info) {
    // Same update text as in setTVHolder, but anime rows never show a score.
    if (info.upinfo>0) {
      String s = mContext.getResources().getString(R.string.update_to);
      if (info.finish) {
        s = mContext.getResources().getString(R.string.finish_all);
      }
      String s1 = mContext.getResources().getString(R.string.episode_postfix);
      holder.videoStar.setText((new StringBuilder(String.valueOf(s))).append(info.upinfo).append(s1).toString());
      holder.videoStar.setVisibility(View.VISIBLE);
    }

    // Area and categories are joined in the same way as setFilmHolder joins area and year, but the
    // result goes to the description line.
    StringBuffer b = new StringBuffer();
    if (info.area != null && info.area.length > 0) {
      b.append(StringUtils.StringArray2String(info.area));
    }
    if (info.moviecat != null && info.moviecat.length > 0) {
      if (b.length() > 0) {
        b.append(" / ");
      }
      b.append(StringUtils.StringArray2String(info.moviecat));
    }
    if (b.length() > 0) {
      holder.videoDescription.setText(b.toString());
      holder.videoDescription.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Integer.valueOf throws NumberFormatException for empty, decimal or out-of-range text, and that
   * case becomes null here.
   */
  private static Integer parseDuration(String s) {
    try {
      return Integer.valueOf(s);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Views of one detailed row, kept in the row's tag so they are looked up only once per
   * inflation.
   */
  static class ViewHolder {
    TextView videoName;
    TextView videoDescription;
    TextView videoStar;
    TextView score;
    ImageView videoPoster;
  }

  /**
   * Views of one short-video row, kept in the row's tag and cast back in getView for the
   * short-video view type.
   */
  static class ViewHolder1 {
    TextView playTime;
    TextView description;
    TextView videoSource;
    ImageView videoPoster;
    LinearLayout playTimeLayout;
    LinearLayout play_time_layout;
  }
}

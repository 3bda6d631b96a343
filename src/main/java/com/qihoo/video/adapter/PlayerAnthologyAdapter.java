/*
 * Turns a site's update count and list of lost episodes into an array of zero-based episode
 * values, and shows each value as a numbered row. genAnthologyList builds the array, setAnthology
 * hands it to the adapter, and getView labels each row with its value plus one. setPlayIndex marks
 * the row whose stored value equals the playing episode with a distinct text colour. getIndex maps
 * such a value back to its row position.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.user.R;

import java.util.HashSet;

/**
 * 站点视频选集列表的适配器
 */
public class PlayerAnthologyAdapter extends BaseAdapter {
  /** 正在播放的视频index */
  private int playIndex = -1;
  /** 已经显示的集数 */
  private int anthologyCount = 0;
  /** 集数格式 */
  private static final String TEXT = "第%d集";
  /** 显示的集数集合 */
  private int[] mList = new int[0];

  /** 设置当前播放的index */
  public void setPlayIndex(int playIndex) {
    this.playIndex = playIndex;
    notifyDataSetChanged();
  }

  /** 子选集list */
  public void setAnthology(int[] list) {
    // A null list becomes an empty array, so getCount and getItem never read through null; unlike
    // setPlayIndex, no redraw is requested here.
    if (list == null) {
      list = new int[0];
    }
    mList = list;
  }

  public int getCount() {
    return mList.length;
  }

  public Integer getItem(int position) {
    return mList[position];
  }

  /**
   * The row id is the stored episode value itself, so ids are distinct only when the values are.
   */
  public long getItemId(int position) {
    return getItem(position);
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    Context mContext = parent.getContext();
    TextView item;
    if (convertView != null) {
      item = (TextView) convertView;
    } else {
      item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.player_anthology_item, null);
    }
    // Clickability and background are reset on every call because a recycled convertView may have
    // been made clickable for a negative value.
    item.setClickable(false);
    item.setBackgroundResource(R.drawable.anthology_item_bg);

    // playIndex is compared with the stored zero-based value, not with the row position; the
    // default -1 matches a row only if the list holds -1.
    if (playIndex == getEpisode(position)) {
      Resources resource = mContext.getResources();
      ColorStateList csl = resource.getColorStateList(R.drawable.text_color_playing);
      if (csl != null) {
        item.setTextColor(csl);
      }
    } else {
      Resources resource = mContext.getResources();
      ColorStateList csl = resource.getColorStateList(R.color.text_color_pressed);
      if (csl != null) {
        item.setTextColor(csl);
      }
    }
    int episode = getItem(position);
    // A negative value overrides the colour picked above and makes the row clickable.
    if (episode < 0) {
      // 控件可点击
      item.setClickable(true);
      int color = mContext.getResources().getColor(R.color.anthology_clickable_text);
      item.setTextColor(color);
    }
    // Labels are one-based, so a stored 0 is shown as episode 1.
    item.setText(String.format(TEXT, episode + 1));
    return item;
  }

  /** 获取集数（playIndex） */
  public int getEpisode(int position) {
    return mList[position];
  }

  /** 获取选集的索引 */
  public int getIndex(int playIndex) {
    // Linear search that returns the first matching position, or -1 when the value is absent.
    for (int i = 0; i < mList.length; i++) {
      if (playIndex == mList[i]) {
        return i;
      }
    }
    return -1;
  }

  public static int[] genAnthologyList(WebsiteInfo websiteInfo) {
    // A null websiteInfo returns this empty array.
    int[] tmList = new int[0];
    if (websiteInfo != null) {
      // 后台更新
      int count = (int) websiteInfo.getUpdatedInfo();
      // 缺失
      HashSet<Integer> hashSet = new HashSet<Integer>();
      // Duplicates in the lost array collapse in the set, so each lost number lowers the array
      // size only once.
      if (websiteInfo.getLost() != null && websiteInfo.getLost().length > 0) {
        for (int i : websiteInfo.getLost()) {
          if (i >= 1 && i <= count) {
            hashSet.add(i);
          }
        }
      }
      // Lost numbers are one-based and only count when they fall within 1..count. A lost number
      // outside that range is ignored and does not lower the size. Example:
      // count 5 with lost {2, 4} gives [0, 2, 4].
      tmList = new int[count - hashSet.size()];
      int index = 0;
      for (int i = 1; i <= count; i++) {
        if (!hashSet.contains(i)) {
          tmList[index++] = i - 1;
        }
      }
      return tmList;
    } else {
      return tmList;
    }
  }
}

/*
 * Binds DetailInfo items to search-result rows. getView inflates a row only when there is no view
 * to reuse, caches the row's child views in a ViewHolder kept as the view's tag, and then fills in
 * the title, the actor line, the area/year line, a colored score and the poster. ShowScoreInList
 * builds the score text and its top drawable. FinalBitmap loads the poster asynchronously and
 * shows a default placeholder until it arrives.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.model.DetailInfo;
import com.qihoo.video.utils.ShowScoreInList;

import net.tsz.afinal.FinalBitmap;

public class AlbumDetailListViewAdapter extends ListViewAdapter {

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated; a reused
     * row gets its holder back through getTag.
     */
    static class ViewHolder {

        ImageView poster;
        TextView title;
        TextView star;
        TextView summary;
        TextView score;
    }

    public AlbumDetailListViewAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_result_item,
                    null);
            holder = new ViewHolder();
            holder.poster = (ImageView) convertView.findViewById(R.id.search_result_image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.star = (TextView) convertView.findViewById(R.id.tv_search_tv_star);
            holder.summary = (TextView) convertView.findViewById(R.id.tv_search_tv_description);
            holder.score = (TextView) convertView.findViewById(R.id.list_selected_item_tv_score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When getItem returns null, the row is returned untouched, so a reused view still shows
        // the previous item's content.
        DetailInfo info = (DetailInfo) getItem(position);
        if (info != null) {
            String title = info.title;
            String star = null;
            String summary = null;
            Drawable draw = null;
            // Title and its visibility are only set when present, so a recycled row can keep
            // the previous item's title when this item has none.
            if (title != null) {
                holder.title.setText(title.trim());
                holder.title.setVisibility(View.VISIBLE);
            }
            // DetailInfo.StringArray2String joins the actors into one string; the star and summary
            // views are shown for every non-null item.
            star = DetailInfo.StringArray2String(info.actor);
            holder.star.setText(star);
            holder.star.setVisibility(View.VISIBLE);
            // The area text and the year are joined by a slash: area text "A" with year 2010 gives
            // "A/2010".
            summary = DetailInfo.StringArray2String(info.area) + "/" + info.year;
            holder.summary.setText(summary);
            holder.summary.setVisibility(View.VISIBLE);

            // Both null and an empty score hide the score view.
            if (info.score != null && !"".equals(info.score)) {
                SpannableStringBuilder style = ShowScoreInList.getColorFromScore(mContext,
                        info.score);
                holder.score.setText(style);
                draw = ShowScoreInList.getDrawableFromScore(mContext, info.score);
                // When no drawable comes back, the reused view keeps the compound drawables it
                // already had, because they are only set here and never cleared.
                if (draw != null) {
                    holder.score.setCompoundDrawablePadding(0);
                    holder.score.setCompoundDrawables(null, draw, null, null);
                }
                holder.score.setVisibility(View.VISIBLE);
            } else {
                holder.score.setVisibility(View.GONE);
            }
            String url = info.coverUrl;

            // The poster's current width and height are passed as the target size; on a freshly
            // inflated row that has not been laid out yet, both read as 0.
            FinalBitmap.getInstance().display(holder.poster, url, null, R.drawable.search_default_poster,
                    holder.poster.getWidth(), holder.poster.getHeight());
        }
        return convertView;
    }

    /**
     * Scrap hook of the base adapter; this adapter does nothing when a row is scrapped.
     */
    @Override
    protected void OnScrapHeap(View view) {

    }
}

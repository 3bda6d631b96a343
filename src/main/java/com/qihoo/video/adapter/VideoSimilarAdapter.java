/*
 * Lists similar titles from FavouriteInfo items in the rank_list_item layout, without a rank
 * badge. getView hides the title and detail views, reveals the title if present, then a helper
 * chosen by setCategory fills the rest: 1 film, 2 TV, 4 drama. Any other value, including 3, shows
 * only poster and title. Scores here arrive as strings and are shown only when non-empty.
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
import com.qihoo.video.model.FavouriteInfo;
import com.qihoo.video.utils.ShowScoreInList;
import com.qihoo.video.utils.StringUtils;

import net.tsz.afinal.FinalBitmap;

public class VideoSimilarAdapter extends ListViewAdapter {

	static class ViewHolder {
		TextView title;
		TextView description;
		TextView score;
		TextView actors;
		ImageView imageView;
	}
	
	/**
	 * Read only by the switch in getView, and 0 until setCategory is called.
	 */
	private int cat;
	
	public VideoSimilarAdapter(Context context) {
		super(context);
	}
	
	public void setCategory(int cat) {
		this.cat = cat;
	}
	
	private void setTVHolder(ViewHolder holder, FavouriteInfo info) {
		// TV rows prefix the actor list with the detailparam_actor label and the categories with
		// the detailparam_moviecategory label. This differs from the film helper, which puts
		// unlabelled actors in the description line.
		if(info.actor != null && info.actor.length > 0) {
			String prefix = mContext.getResources().getString(R.string.detailparam_actor);
			holder.actors.setText(prefix + StringUtils.StringArray2String(info.actor));
			holder.actors.setVisibility(View.VISIBLE);
		}
		if(info.moviecategory != null && info.moviecategory.length > 0) {
			String prefix = mContext.getResources().getString(R.string.detailparam_moviecategory);
			holder.description.setText(prefix + StringUtils.StringArray2String(info.moviecategory));
			holder.description.setVisibility(View.VISIBLE);
		}
		if(info.score != null && info.score.length() > 0) {
			// The score string goes to ShowScoreInList unchanged, and a null or empty score keeps
			// the score view hidden.
			String score = info.score;
			SpannableStringBuilder style = ShowScoreInList
					.getColorFromScore(mContext, score);
			holder.score.setText(style);

			Drawable drawable = ShowScoreInList.getDrawableFromScore(mContext, score);
			if (drawable != null) {
				holder.score.setCompoundDrawablePadding(0);
				// Places the drawable above the score with no padding, using the drawable's
				// existing bounds.
				holder.score.setCompoundDrawables(null, drawable, null, null);
			}
			
			holder.score.setVisibility(View.VISIBLE);
		}
	}
	
	private void setFilmHolder(ViewHolder holder, FavouriteInfo info) {
		if(info.actor != null && info.actor.length > 0) {
			holder.description.setText(StringUtils.StringArray2String(info.actor));
			holder.description.setVisibility(View.VISIBLE);
		}
		
		// The separator is added only when an area precedes the year. Area and "2012" give "area /
		// 2012", and a year alone gives "2012".
		StringBuffer b = new StringBuffer();
		if(info.area != null && info.area.length > 0) {
			b.append(StringUtils.StringArray2String(info.area));
		}
		if(info.year != null && info.year.length() > 0) {
			if(b.length() > 0) b.append(" / ");
			b.append(info.year);
		}
		if(b.length() > 0) {
			holder.actors.setText(b.toString());
			holder.actors.setVisibility(View.VISIBLE);
		}
		
		if(info.score != null && info.score.length() > 0) {
			String score = info.score;
			SpannableStringBuilder style = ShowScoreInList
					.getColorFromScore(mContext, score);
			holder.score.setText(style);

			Drawable drawable = ShowScoreInList.getDrawableFromScore(mContext, score);
			if (drawable != null) {
				holder.score.setCompoundDrawablePadding(0);
				holder.score.setCompoundDrawables(null, drawable, null, null);
			}
			
			holder.score.setVisibility(View.VISIBLE);
		}
	}
	
	private void setDramaHolder(ViewHolder holder, FavouriteInfo info) {
		// The update info is shown verbatim as a string, with no prefix or suffix added.
		if(info.upinfo != null && info.upinfo.length() > 0) {
			holder.actors.setText(info.upinfo);
			holder.actors.setVisibility(View.VISIBLE);
		}
		
		StringBuffer b = new StringBuffer();
		// Same joining rule as the film helper: " / " appears only when both area and category are
		// present.
		if(info.area != null && info.area.length > 0) {
			b.append(StringUtils.StringArray2String(info.area));
		}
		if(info.moviecategory != null && info.moviecategory.length > 0) {
			if(b.length() > 0) b.append(" / ");
			b.append(StringUtils.StringArray2String(info.moviecategory));
		}
		if(b.length() > 0) {
			holder.description.setText(b.toString());
			holder.description.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void OnScrapHeap(View view) {
	}
	
	@Override
	public int getViewTypeCount() {
		// One layout serves every row.
		return 1;
	}
	
	@Override
	public int getItemViewType (int position) {
		return 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.rank_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.score = (TextView) convertView
					.findViewById(R.id.tv_poster_score);
			holder.actors = (TextView) convertView
					.findViewById(R.id.tv_poster_actors);
			holder.description = (TextView) convertView
					.findViewById(R.id.tv_poster_description);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_poster);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FinalBitmap fb = FinalBitmap.getInstance();
		ImageView view = null;
		view = holder.imageView;
		FavouriteInfo info = (FavouriteInfo) this.getItem(position);
		// Loads the cover URL into the poster, with bg_default_movie_poster as the placeholder and
		// the view's current size, which is 0 before layout.
		fb.display(view, info.cover,null,R.drawable.bg_default_movie_poster,view.getWidth(),view.getHeight());
		// All four text views are hidden on every bind, the title included, so a recycled row
		// shows only what the current item supplies.
		holder.title.setVisibility(View.GONE);
		holder.actors.setVisibility(View.GONE);
		holder.score.setVisibility(View.GONE);
		holder.description.setVisibility(View.GONE);
		if(info.title != null && info.title.length() > 0) {
			holder.title.setText(info.title);
			holder.title.setVisibility(View.VISIBLE);
		}
		
		switch(cat) {
		case 1:	
			setFilmHolder(holder, info);
			break;
		case 2:
			setTVHolder(holder, info);
			break;
		case 4:
			setDramaHolder(holder, info);
			break;
		}
		
		return convertView;
	}


}

/*
 * Builds ranking-list rows with a poster, title, rank badge and up to three detail lines whose
 * content depends on the category given to setCategory. getView hides the detail views, then one
 * of four per-category helpers fills and reveals only the fields present on the VideoInfo. Poster
 * loading goes through the FinalBitmap instance with a default placeholder. Rank badges come from
 * the row position, not from the data.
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
import com.qihoo.video.model.VideoInfo;
import com.qihoo.video.utils.ShowScoreInList;
import com.qihoo.video.utils.StringUtils;

import net.tsz.afinal.FinalBitmap;

public class VideoRankAdapter extends ListViewAdapter {
	static class ViewHolder {
		TextView title;
		TextView description;
		TextView score;
		TextView actors;
		ImageView posterImageView;
		TextView rankTextView;
	}

	/**
	 * Picks the helper in getView: 1 setFilmHolder, 2 setTVHolder, 3 setVarityHolder, 4
	 * setDramaHolder. Any other value, including the default 0, leaves all three detail views
	 * hidden.
	 */
	private int cat;

	public VideoRankAdapter(Context context) {
		super(context);
	}

	public void setCategory(int cat) {
		this.cat = cat;
	}

	/**
	 * Fields are only made visible here; getView hides them first, so a recycled row shows no
	 * text from a previous item when the current one lacks that field.
	 */
	private void setTVHolder(ViewHolder holder, VideoInfo info) {
		if (info.actor != null && info.actor.length > 0) {
			holder.description.setText(StringUtils
					.StringArray2String(info.actor));
			holder.description.setVisibility(View.VISIBLE);
		}

		// The count sits between a prefix and an episode suffix. With upinfo 12, the text is
		// prefix + "12" + postfix. The prefix switches to the detailparam_finish string when
		// info.finish is set.
		if (info.upinfo > 0) {
			String prefix = mContext.getResources().getString(
					R.string.detailparam_onTVN);
			if (info.finish) {
				prefix = mContext.getResources().getString(
						R.string.detailparam_finish);
			}
			String postfix = mContext.getResources().getString(
					R.string.detailparam_episode);
			holder.actors.setText(prefix + info.upinfo + postfix);
			holder.actors.setVisibility(View.VISIBLE);
		}

		// A negative score leaves the score view hidden.
		if (info.score >= 0) {
			// The float becomes text, for example 8.5f gives "8.5", and ShowScoreInList derives
			// both the coloured span and the optional drawable from that text.
			String score = Float.toString(info.score);
			SpannableStringBuilder style = ShowScoreInList.getColorFromScore(
					mContext, score);
			holder.score.setText(style);

			Drawable drawable = ShowScoreInList.getDrawableFromScore(mContext,
					score);
			if (drawable != null) {
				holder.score.setCompoundDrawablePadding(0);
				// The drawable goes above the text with no gap. setCompoundDrawables uses the
				// bounds the drawable already has rather than its intrinsic size.
				holder.score.setCompoundDrawables(null, drawable, null, null);
			}

			holder.score.setVisibility(View.VISIBLE);
		}
	}

	private void setFilmHolder(ViewHolder holder, VideoInfo info) {
		if (info.actor != null && info.actor.length > 0) {
			holder.description.setText(StringUtils
					.StringArray2String(info.actor));
			holder.description.setVisibility(View.VISIBLE);
		}

		// Area and year share one line. With both present, the text is the joined area text + " /
		// " + year. With only an area, it ends with the separator. With only a year, it is the
		// year alone.
		StringBuffer b = new StringBuffer();
		if (info.area != null && info.area.length > 0) {
			b.append(StringUtils.StringArray2String(info.area));
			b.append(" / ");
		}
		if (info.year != null && info.year.length() > 0) {
			b.append(info.year);
		}
		if (b.length() > 0) {
			holder.actors.setText(b.toString());
			holder.actors.setVisibility(View.VISIBLE);
		}

		if (info.score >= 0) {
			String score = Float.toString(info.score);
			SpannableStringBuilder style = ShowScoreInList.getColorFromScore(
					mContext, score);
			holder.score.setText(style);

			Drawable drawable = ShowScoreInList.getDrawableFromScore(mContext,
					score);
			if (drawable != null) {
				holder.score.setCompoundDrawablePadding(0);
				holder.score.setCompoundDrawables(null, drawable, null, null);
			}

			holder.score.setVisibility(View.VISIBLE);
		}
	}

	private void setVarityHolder(ViewHolder holder, VideoInfo info) {
		// Variety rows show the episode name after the detailparam_onTVN prefix, and the word
		// field in the description line. No score is shown for this category.
		if (info.epiname != null && info.epiname.length() > 0) {
			String prefix = mContext.getResources().getString(
					R.string.detailparam_onTVN);
			holder.actors.setText(prefix + info.epiname);
			holder.actors.setVisibility(View.VISIBLE);
		}
		if (info.word != null && info.word.length() > 0) {
			holder.description.setText(info.word);
			holder.description.setVisibility(View.VISIBLE);
		}
	}

	private void setDramaHolder(ViewHolder holder, VideoInfo info) {
		if (info.upinfo > 0) {
			String prefix = mContext.getResources().getString(
					R.string.detailparam_onTVN);
			if (info.finish) {
				prefix = mContext.getResources().getString(
						R.string.detailparam_finish);
			}
			String postfix = mContext.getResources().getString(
					R.string.detailparam_episode);
			holder.actors.setText(prefix + info.upinfo + postfix);
			holder.actors.setVisibility(View.VISIBLE);
		}
		// Drama rows put the separator only between area and category. Both present gives "area /
		// category", and either alone appears without a separator.
		StringBuffer b = new StringBuffer();
		if (info.area != null && info.area.length > 0) {
			b.append(StringUtils.StringArray2String(info.area));
		}
		if (info.moviecat != null && info.moviecat.length > 0) {
			if (b.length() > 0)
				b.append(" / ");
			b.append(StringUtils.StringArray2String(info.moviecat));
		}
		if (b.length() > 0) {
			holder.description.setText(b.toString());
			holder.description.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void OnScrapHeap(View view) {
	}

	@Override
	public int getViewTypeCount() {
		// Every row uses the one rank_list_item layout, so any recycled view fits any position.
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
			holder.posterImageView = (ImageView) convertView
					.findViewById(R.id.iv_poster);
			holder.rankTextView = (TextView) convertView.findViewById(R.id.tv_rank);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FinalBitmap fb = FinalBitmap.getInstance();
		ImageView view = holder.posterImageView;
		VideoInfo info = (VideoInfo) this.getItem(position);
		// The view's current width and height are passed as the target size, and both are 0 until
		// the view has been laid out.
		fb.display(view, info.imageUrl, null,
				R.drawable.bg_default_movie_poster, view.getWidth(),
				view.getHeight());
		if (info.title != null) {
			holder.title.setText(info.title);
			holder.title.setVisibility(View.VISIBLE);
		}

		// Only the top 20 entries show a rank badge
		int rankNumber = position + 1;
		if(rankNumber <= 20) {
			holder.rankTextView.setText(String.valueOf(rankNumber));
			holder.rankTextView.setVisibility(View.VISIBLE);
			
			// Positions 0 to 2 get their own badges, and positions 3 to 19 share ic_rank_hot4. For
			// example, position 4 shows "5" on ic_rank_hot4.
			switch(position) {
			case 0:
				holder.rankTextView.setBackgroundResource(R.drawable.ic_rank_hot1);
				break;
			case 1:
				holder.rankTextView.setBackgroundResource(R.drawable.ic_rank_hot2);
				break;
			case 2:
				holder.rankTextView.setBackgroundResource(R.drawable.ic_rank_hot3);
				break;
			default:
				holder.rankTextView.setBackgroundResource(R.drawable.ic_rank_hot4);
				break;
			}
		} else {
			// Hidden from the 21st row on, and reset here because a recycled row may still show a
			// badge.
			holder.rankTextView.setVisibility(View.GONE);
		}

		// Hiding first lets each helper only switch views on. A field missing from the current
		// item therefore never shows text left from an earlier one.
		holder.description.setVisibility(View.GONE);
		holder.actors.setVisibility(View.GONE);
		holder.score.setVisibility(View.GONE);
		switch (cat) {
		case 1:
			setFilmHolder(holder, info);
			break;
		case 2:
			setTVHolder(holder, info);
			break;
		case 3:
			setVarityHolder(holder, info);
			break;
		case 4:
			setDramaHolder(holder, info);
			break;
		}

		return convertView;
	}
}

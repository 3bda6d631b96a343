/*
 * Binds TvItemInfo rows to one of three layouts: cat 0 items become a 16:9 short-video card with a
 * play button, items whose render is 2 become a horizontal poster card with a clamped title, and
 * all others become a poster whose text fields are filled by one set*Holder method picked by cat.
 * getItemViewType and getView apply the same tests in the same order, so a recycled view always
 * matches its holder. Tapping a short-video card logs the click, then either attaches the shared
 * SmallVideoWidget over that card or opens the item's web url, while mCurrentPlayPos tracks which
 * position is playing.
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
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.sdk.qihu.video.R;
import com.qihoo.video.httpservices.FromStatisticsRequest;
import com.qihoo.video.manager.ActionMarkerManager;
import com.qihoo.video.model.ActionMarkerInfoMap;
import com.qihoo.video.model.PlayerInfo;
import com.qihoo.video.model.TvItemInfo;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.ShowScoreInList;
import com.qihoo.video.widget.SmallVideoWidget;

import net.tsz.afinal.FinalBitmap;
import com.qihoo.video.utils.SimpleImageLoadingListener;

/**
 * Implements the widget callback so the widget can report the end of playback through
 * onPlayFinish.
 */
public class TvListViewAdapter extends ListViewAdapter implements SmallVideoWidget.IVideoWidgetCallback {
	/**
	 * Cached views of the right-item layout used by getRender1View; the set*Holder methods often
	 * write into a field other than its name suggests, e.g. setFilmHolder puts actors in
	 * description and area/year in actors.
	 */
	static class ViewHolder {
		TextView title;//标题
		TextView score;//评分
		TextView actors;//导演或主演等
		TextView description;//剧情简介
		ImageView posterImageView;//灰色图片
	}

	/**
	 * Cached views for getRender2View; description receives the title and videoSource receives the
	 * formatted play count.
	 */
	static class ViewHolder1 {
		LinearLayout playTimeTextView;//播放时长
		TextView playTime;//播放时长
		TextView description;
		TextView videoSource;
		ImageView videoPoster;//灰色图片
	}

	/**
	 * contentLayout is the container the video widget is attached to when this card's play button
	 * is tapped.
	 */
	public static class ViewHolderShort {
		public FrameLayout contentLayout;
		public ImageView image;
		public ImageView pauseImage;
		public TextView durationText;
		public TextView titleText;
		public TextView playCountText;
	}


	/**
	 * Sent with each short-video click statistics request; stays 0 until setCid is called.
	 */
	private int cid;

	public void setCid(int cid) {
		this.cid = cid;
	}

	public TvListViewAdapter(Context context) {
		super(context);
	}

	@Override
	protected void OnScrapHeap(View view) {

	}

	/**
	 * One view type is reported for each of the three layouts that getView builds, so a recycled
	 * convertView always comes from the same layout as the one about to be filled.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Must return the index of the branch getView takes for the same item, within the 0..2 range
	 * of getViewTypeCount; the cat 0 test comes first, so a cat 0 item with render 2 is still a
	 * short-video card.
	 */
	@Override
	public int getItemViewType(int position) {
		TvItemInfo info = (TvItemInfo) getItem(position);
		if (info.cat == 0) {
			return 0;
		} else if (info.getRender() == 2) {
			return 1;
		}
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TvItemInfo info = (TvItemInfo) getItem(position);
		if (info.cat == 0) {
			return getRenderShortView(position, convertView, parent);
		} else if (info.getRender() == 2){
			return getRender2View(position, convertView, parent);
		} else {
			return getRender1View(position, convertView, parent);
		}
	}

	/**
	 * One widget shared by all rows and moved to whichever card is tapped; while it is null, taps
	 * on play buttons do nothing.
	 */
	private SmallVideoWidget mVideoWidget;

	public void setSmallVideoWidget(SmallVideoWidget widget) {
		mVideoWidget = widget;
	}

	/**
	 * Written whenever a short-video layout is inflated and read by the tap listener, so the
	 * widget container gets the same height as the poster.
	 */
	private int imageHight;

	private View getRenderShortView(final int position, View convertView, ViewGroup parent) {
		final ViewHolderShort holder;
		// A layout is inflated and measured only when there is no recycled view; its holder is
		// kept in the view's tag for later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_video_small, null);
			holder = new ViewHolderShort();
			holder.contentLayout = (FrameLayout) convertView.findViewById(R.id.container);
			holder.durationText = (TextView) convertView.findViewById(R.id.duration);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.pauseImage = (ImageView) convertView.findViewById(R.id.playID);
			holder.playCountText = (TextView) convertView.findViewById(R.id.playCount);
			holder.titleText = (TextView) convertView.findViewById(R.id.video_title);
			//image:16:9 屏宽:图片高
			int width = mContext.getResources().getDisplayMetrics().widthPixels;
			int height = mContext.getResources().getDisplayMetrics().heightPixels;
			// Using the smaller screen side keeps the height the same in either orientation;
			// 405/720 gives 16:9, e.g. a 1080-pixel side gives 405 * 1080 / 720 = 607 after
			// integer division.
			width = Math.min(width, height);
			imageHight = 405 * width / 720;
			holder.image.getLayoutParams().height = imageHight;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderShort) convertView.getTag();
		}

		final TvItemInfo info = (TvItemInfo) getItem(position);

		String title = info.getTitle();//取出标题
		if (!TextUtils.isEmpty(title)) {
			holder.titleText.setText(title);
		}

		String playtime = info.getDuration();
		if (playtime != null) {
			holder.durationText.setText(playtime);
		}
		int playCount = info.getPlayCount();
		// Counts above 10000 are shown in units of 10000 with integer truncation, e.g. 25999
		// becomes the prefix, "2" and the video_per suffix; exactly 10000 is still shown in full.
		if (playCount > 10000) {
			playCount = playCount / 10000;
			String per = mContext.getResources().getString(R.string.video_per);
			String playCountPre = mContext.getResources().getString(R.string.play_count_prefix);
			String playCountStr = playCountPre + String.valueOf(playCount) + per;
			holder.playCountText.setText(playCountStr);
		} else {
			String playCountPre = mContext.getResources().getString(R.string.play_count_prefix);
			String playCountStr = playCountPre + String.valueOf(playCount);
			holder.playCountText.setText(playCountStr);
		}

		// The placeholder switches to the other small poster when AppInfo.getAppCloneInfo is
		// non-empty; setting it before loading replaces any bitmap a recycled card still shows.
		int placeholderid = R.drawable.haibao_perfectmovie_small;
		if(!TextUtils.isEmpty(AppInfo.getAppCloneInfo())){
			placeholderid = R.drawable.haibao_perfectfilmfree_small;
		}
		holder.image.setImageResource(placeholderid);
		// The target size is the view's current width and height, which are 0 before the view's
		// first layout pass.
		FinalBitmap.getInstance().display(holder.image, info.bigImageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, byte[] gifdata) {
				super.onLoadingComplete(imageUri, view, loadedImage, gifdata);
			}
		}, placeholderid, holder.image.getWidth(), holder.image.getHeight());

		// A new listener is set on each bind and captures this position and item, so a recycled
		// card plays the item it now shows.
		holder.pauseImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVideoWidget == null) return;
				// Tapping the card that is already playing is ignored until mCurrentPlayPos is
				// cleared by onPause, onPlayFinish or stopSmallVideoWidget.
				if (mCurrentPlayPos == position) return;
				// The statistics request and the analytics event are sent before the play
				// decision, so they are recorded for both inline and web playback.
				FromStatisticsRequest request = new FromStatisticsRequest();
				request.executeOnPoolExecutor("channel","",cid);

				ActionMarkerInfoMap infoMap = new ActionMarkerInfoMap();
				infoMap.addPage("channel_page");
				infoMap.addChannelBType(catName);
				infoMap.addChannelSType(sType);
				infoMap.addTitle(info.getTitle());
				// The item's uri is reported when present, otherwise its ref url.
				String url = (info.getUri() == null) ? info.getRefUrl() : info.getUri();
				infoMap.addUrl(url);
				ActionMarkerManager.onEvent(mContext, "channel_page_shortvideo_click", infoMap);
				// The position is recorded on both paths, so a card that opened a web url also
				// ignores further taps until the position is cleared.
				mCurrentPlayPos = position;
				String xstm = info.getXstmUrl();
				// A non-empty xstm url plays inline: the widget is placed in this card's container
				// at full width and imageHight tall, so it covers the poster.
				if (xstm != null && xstm.length() > 0) {
					//有xstm地址，则播放
					PlayerInfo playInfo = new PlayerInfo();
					playInfo.setCatlog((byte) 0);
					playInfo.setXstmUrl(xstm);
					playInfo.setRefUrl(info.getRefUrl());
					playInfo.setVideoTitle(info.getTitle());
					playInfo.setEnableAd(info.isAdEnabled());
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHight);
					mVideoWidget.setContainer(holder.contentLayout, lp);
					mVideoWidget.setCurrentInfoIndex(position);
					mVideoWidget.startPlay(playInfo);
				} else {
					// Without an xstm url the page url is handed to PlayerStarter and the widget
					// is left untouched.
					PlayerStarter.getInstance(mContext).startPlayWebUrl(info.getRefUrl());
				}
			}
		});

		return convertView;
	}

	/**
	 * Detaches the widget from whichever card holds it and clears the playing position so the next
	 * tap starts playback; does nothing while no widget is set.
	 */
	public void onPause() {
		if (mVideoWidget != null) {
			mVideoWidget.removeContainer();
			mCurrentPlayPos = -1;
		}
	}

	@Override
	public void onPlayFinish() {
		mCurrentPlayPos = -1;
	}

	/**
	 * Expects setSmallVideoWidget to have been called with a non-null widget, since the widget is
	 * used without a check.
	 */
	public void stopSmallVideoWidget() {
		mCurrentPlayPos = -1;
		mVideoWidget.removeContainer();
	}

	/**
	 * -1 matches no row position, so the first tap on any card proceeds.
	 */
	private int mCurrentPlayPos = -1;//当前播放位置

	/**
	 * Copied into the click event's channel type fields together with sType; values not set are
	 * passed as null.
	 */
	private String catName;
	public void setCatName(String catName){
		this.catName = catName;
	}
	private String sType;
	public void setsType(String sType){
		this.sType = sType;
	}
	/**
	 * Assigned from the item in getRender1View just before the switch that reads it.
	 */
	private int cat;

	private View getRender1View(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_video_right_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.actors = (TextView) convertView.findViewById(R.id.actors);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.posterImageView = (ImageView) convertView.findViewById(R.id.videoPoster);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageView posterImageView = holder.posterImageView;//取出灰色图片
		TvItemInfo info = (TvItemInfo) getItem(position);

		// The poster request is started before the text fields are filled, with tv_default shown
		// until the image arrives.
		FinalBitmap.getInstance().display(posterImageView, info.getImageUrl(), null, R.drawable.tv_default, posterImageView.getWidth(), posterImageView.getHeight());

		String title = info.getTitle();//取出标题
		// Title and actors are made visible here but never hidden again. A recycled row keeps
		// those fields from an earlier item when the current one lacks them; score and
		// description are hidden before each bind.
		if (title != null) {
			holder.title.setText(title);
			holder.title.setVisibility(View.VISIBLE);
		}

		cat = info.cat;
		holder.score.setVisibility(View.GONE);
		holder.description.setVisibility(View.GONE);
		// Cat values 1 to 5 each pick one filler; cat 0 never reaches here because getView sends
		// it to the short-video card, and any other value leaves only the title and poster.
		switch (cat) {
			case 1: //电影
				setFilmHolder(holder, info);
				break;
			case 2: //电视剧
				setTVHolder(holder, info);
				break;
			case 3: //综艺
				setVarityHolder(holder, info);
				break;
			case 4: //动漫
				setDramaHolder(holder, info);
				break;
			case 5: //短视频
				setShortVideoHolder(holder, info);
				break;
		}
		return convertView;
	}


	/**
	 * Fills the horizontal poster card: the title goes into the description view, the duration
	 * into playTime and the play count into videoSource.
	 */
	private View getRender2View(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_video_right_item2, null);
			holder = new ViewHolder1();
			holder.playTimeTextView = (LinearLayout) convertView.findViewById(R.id.playTimeTextView);
			holder.playTime = (TextView) convertView.findViewById(R.id.playTime);
			holder.description = (TextView) convertView.findViewById(R.id.right_item2_description);
			holder.videoSource = (TextView) convertView.findViewById(R.id.videoSource);
			holder.videoPoster = (ImageView) convertView.findViewById(R.id.right_item2_poster);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}

		TvItemInfo info = (TvItemInfo) getItem(position);

		String title = info.getTitle();//取出标题
		if (title != null) {
			holder.description.setText(title);
			final TextView snippet = holder.description;
			ViewTreeObserver vto = snippet.getViewTreeObserver();
			// A listener is added on every bind and removes itself on its first run. After
			// layout, text longer than two lines is cut to end three characters
			// before the end of the third line and given "...".
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					snippet.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (snippet.getLineCount() > 2) {
						int lineEndIndex = snippet.getLayout().getLineEnd(2);
						String text = snippet.getText().subSequence(0, lineEndIndex - 3) + "...";
						snippet.setText(text);
					}
				}
			});
		}

		// The duration row is made visible only when the item has a duration.
		String playtime = info.getDuration();
		if (playtime != null) {
			holder.playTimeTextView.setVisibility(View.VISIBLE);
			holder.playTime.setText(playtime);
		}
		// Uses the same play-count formatting as the short-video card.
		int playCount = info.getPlayCount();
		if (playCount > 10000) {
			playCount = playCount / 10000;
			String per = mContext.getResources().getString(R.string.video_per);
			String playCountPre = mContext.getResources().getString(R.string.play_count_prefix);
			String playCountStr = playCountPre + String.valueOf(playCount) + per;
			holder.videoSource.setText(playCountStr);
		} else {
			String playCountPre = mContext.getResources().getString(R.string.play_count_prefix);
			String playCountStr = playCountPre + String.valueOf(playCount);
			holder.videoSource.setText(playCountStr);
		}
		// default_poster_horizontal is shown until the image loads.
		String stringImageUrl = info.getImageUrl();
		FinalBitmap.getInstance().display(holder.videoPoster, stringImageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage, byte[] gifdata) {
				super.onLoadingComplete(imageUri, view, loadedImage,gifdata);
			}
		}, R.drawable.default_poster_horizontal, holder.videoPoster.getWidth(), holder.videoPoster.getHeight());

		return convertView;
	}

	/**
	 * Puts the episode status in the actors view and the actor names in the description view.
	 */
	private void setTVHolder(ViewHolder holder, TvItemInfo info) {
		int upinfo = info.getUpinfo(); //集数
		holder.actors.setVisibility(View.VISIBLE);
		// Finish != 0 picks the serialized prefix, otherwise the finished prefix; e.g. upinfo 12
		// gives prefix + "12" + post_episode, and 0 or less shows director_loading instead.
		if (upinfo > 0) { //大于0才显示
			String prefixStr = mContext.getResources().getString(R.string.prefix_finish_episode);
			if (info.getFinish() != 0) {
				prefixStr = mContext.getResources().getString(R.string.prefix_serialized);
			}
			String postfixStr = mContext.getResources().getString(R.string.post_episode);
			holder.actors.setText(prefixStr + upinfo + postfixStr);
		} else {
			holder.actors.setText(R.string.director_loading);
		}
		String score = info.getScore();
		// ShowScoreInList builds both the colored score text and an optional drawable, which goes
		// in the top slot with no padding.
		if (score != null && score.length() > 0) {
			SpannableStringBuilder builder = ShowScoreInList.getColorFromScore(mContext,score);
			holder.score.setText(builder);
			Drawable rightDrawable = ShowScoreInList.getDrawableFromScore(mContext, score);
			if (rightDrawable != null) {
				holder.score.setCompoundDrawablePadding(0);
				holder.score.setCompoundDrawables(null, rightDrawable, null, null);
			}
			holder.score.setVisibility(View.VISIBLE);
		}
		String actor = info.getActors();
		if (actor != null && actor.length() > 0) {
			holder.description.setText(actor);
			holder.description.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows actor names in the description view, area and year in the actors view, and the score.
	 */
	private void setFilmHolder(ViewHolder holder, TvItemInfo info) {
		if (info.getActors() != null && info.getActors().length() > 0) {
			holder.description.setText(info.getActors());
			holder.description.setVisibility(View.VISIBLE);
		}
		//分类栏目 地区/时间
		StringBuffer tag = new StringBuffer();
		// Area and year are joined with " / " only when both are present, e.g. an area and "2010"
		// give area + " / 2010", and a lone year gives just "2010".
		if (info.getArea() != null && info.getArea().length() > 0) {
			tag.append(info.getArea());
		}
		if (info.getYear() != null && info.getYear().length() > 0) {
			if (tag.length() > 0) tag.append(" / ");
			tag.append(info.getYear());
		}
		if (tag.length() > 0) {
			holder.actors.setText(tag.toString());
			holder.actors.setVisibility(View.VISIBLE);
		}
        /* 评分 */
		if (info.getScore() != null && info.getScore().length() > 0) {
			SpannableStringBuilder builder = ShowScoreInList.getColorFromScore(mContext,info.getScore());
			holder.score.setText(builder);
			Drawable rightDrawable = ShowScoreInList.getDrawableFromScore(mContext, info.getScore());
			if (rightDrawable != null) {
				holder.score.setCompoundDrawablePadding(0);
				holder.score.setCompoundDrawables(null, rightDrawable, null, null);
			}
			holder.score.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the episode name after the finished prefix in the actors view, or director_loading
	 * when it is empty, and the description when present.
	 */
	private void setVarityHolder(ViewHolder holder, TvItemInfo info) {
		if (info.getEpiname() != null && info.getEpiname().length() > 0) {
			String prefixStr = mContext.getResources().getString(R.string.prefix_finish_episode);
			holder.actors.setText(prefixStr + info.getEpiname());
			holder.actors.setVisibility(View.VISIBLE);
		} else {
			holder.actors.setVisibility(View.VISIBLE);
			holder.actors.setText(R.string.director_loading);
		}
		String descStr = info.getDescription();
		if (descStr != null && descStr.length() > 0) {
			holder.description.setText(info.getDescription());
			holder.description.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows episode status in the actors view as setTVHolder does, then the area and movie
	 * category joined with " / " in the description view.
	 */
	private void setDramaHolder(ViewHolder holder, TvItemInfo info) {
		if (info.getUpinfo() > 0) {
			String prefixStr = mContext.getResources().getString(R.string.prefix_finish_episode);
			if (info.getFinish() != 0) {
				prefixStr = mContext.getResources().getString(R.string.prefix_serialized);
			}
			String postfixStr = mContext.getResources().getString(R.string.post_episode);
			holder.actors.setText(prefixStr + info.getUpinfo() + postfixStr);
			holder.actors.setVisibility(View.VISIBLE);
		} else {
			holder.actors.setVisibility(View.VISIBLE);
			holder.actors.setText(R.string.director_loading);
		}
		//分类栏目
		StringBuffer tag = new StringBuffer();
		if (info.getArea() != null && info.getArea().length() > 0) {
			tag.append(info.getArea());
		}
		if (info.getMoviecat() != null && info.getMoviecat().length() > 0) {
			if (tag.length() > 0) tag.append(" / ");
			tag.append(info.getMoviecat());
		}
		if (tag.length() > 0) {
			holder.description.setText(tag.toString());
			holder.description.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts the title in the actors view and the total count in the description view.
	 */
	private void setShortVideoHolder(ViewHolder holder, TvItemInfo info){
		if (info.getTitle() != null && info.getTitle().length() > 0) {
			holder.actors.setText(info.getTitle());
			holder.actors.setVisibility(View.VISIBLE);
		}
		// A total of 0 is still shown; only negative totals hide the line, and the label is joined
		// with a full-width colon, e.g. label + "：" + "0".
		if (info.getTotal() >= 0) {
			String descStr = mContext.getResources().getString(R.string.variety_show_count);
			holder.description.setText(descStr + "：" + info.getTotal());
			holder.description.setVisibility(View.VISIBLE);
		}
	}
}

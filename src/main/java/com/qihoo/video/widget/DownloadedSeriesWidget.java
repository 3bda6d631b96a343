/*
 * Lists the finished episodes of one download group and lets the user play them, check them for
 * deletion, or open a selector or detail page to get more. The constructor copies the group's
 * catalog, id and title and builds the adapter over the group. For non-movie catalogs it also adds
 * a footer that leads to the selector. Clicks go through onClick and onItemClick depending on the
 * editing flag. onResumeView and onPauseView register and unregister this widget with
 * CommonProvider, whose update calls add newly finished downloads of the same series and refresh
 * the list.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.qihoo.video.DownloadedSerieActivity;
import com.qihoo.video.MovieDetailActivity;
import com.qihoo.video.TVDetailActivity;
import com.qihoo.video.TVOffLineSelectorActivity;
import com.qihoo.video.VarietyDetailActivity;
import com.qihoo.video.VarityShowOffLineSelectorActivity;
import com.qihoo.video.adapter.DownloadedSerieAdapter;
import com.qihoo.video.download.CommonProvider;
import com.qihoo.video.download.DownloadInfo;
import com.qihoo.video.download.DownloadKey;
import com.qihoo.video.download.DownloadStatus;
import com.qihoo.video.download.DownloadType;
import com.qihoo.video.model.DownloadGroup;
import com.qihoo.video.model.WebsiteInfo;
import com.qihoo.video.player.PlayerStarter;
import com.qihoo.video.user.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class DownloadedSeriesWidget extends OffLineWidget implements
		AdapterView.OnItemClickListener, DownloadedSerieAdapter.onSelectedChangedListener, Observer {

	private DownloadedSerieAdapter adapter = null;

	public static final int DOWNLOADED_POS = 5;

	private int catalog;

	private String id;

	private String title;

	private ArrayList<DownloadInfo> downloadedSeries;

	private View footerView;

	DownloadGroup downloadgroup;

	/**
	 * False only for catalog 1; it decides whether the footer may be shown.
	 */
	private boolean isSeries = true;

	public DownloadedSeriesWidget(Context context, DownloadGroup group) {
		super(context);

		this.downloadgroup = group;

		if (downloadgroup != null) {
			this.catalog = group.catlog;
			this.id = group.videoId;
			this.title = group.title;

			// Catalog 1 gets no footer and leads to MovieDetailActivity in gotoDetailPage.
			this.isSeries = (catalog != 1);
		}

		downloadedSeries = getSeriesDonwloadinfos();

		adapter = new DownloadedSerieAdapter(context, group);
		adapter.setListView(mListView);

		if (catalog != 1) {
			footerView = LayoutInflater.from(context).inflate(
					R.layout.finished_download_serie_footer, null);
			footerView.setOnClickListener(this);

			mListView.addFooterView(footerView);
		}

		mListView.setDivider(null);
		adapter.setSelectedListener(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		showFooter(true);
	}

	/**
	 * Copies the group's items by index into a new list; an empty group gives an empty list.
	 */
	private ArrayList<DownloadInfo> getSeriesDonwloadinfos() {
		ArrayList<DownloadInfo> infoArray = new ArrayList<DownloadInfo>();

		int count = downloadgroup.getCount();

		for (int i = 0; i < count; i++) {
			infoArray.add(downloadgroup.getAt(i));
		}
		return infoArray;
	}

	public View getFooterView() {
		return footerView;
	}

	protected void updateEditTitleBarButtonEnabled() {
		if (null != editListener) {
			// Enabled whenever the global downloaded-group manager holds any group, not only this
			// one. The edit button is also reset to its non-editing state.
			boolean isEnabled = (CommonProvider.getInstance()
					.getDownloadedGroupManager().getCount() == 0) ? false : true;
			editListener.setEditTitleBarButtonEnabled(isEnabled,
					DOWNLOADED_POS);
			editListener.setEditTitleBarButton(false);
		}
	}

	/**
	 * True once the constructor has built downloadedSeries, even when that list is empty.
	 */
	public boolean getEditTitleBarButtonEnabled() {
		if (downloadedSeries != null) {
			return true;
		}
		return false;
	}

	@Override
	public void onDataChanged() {
		adapter.notifyDataSetChanged();
		Log.d(this.getClass().toString(),  "onDataChanged");
	}

	@Override
	public void onClick(View v) {
		// Select all toggles: if every item is already checked it unchecks all, otherwise it
		// checks all. The counter is refreshed from the counts taken before the change.
		if (v.getId() == R.id.selectall) {
			int count = downloadgroup.getDownloadedCheckedCount();
			int totalCount = downloadgroup.getCount();
			boolean isAll = count == totalCount;
			refreshDeleteTextView(totalCount, count, DOWNLOADED_POS);
			adapter.changeSelectedAllStatus(!isAll);

		} else if (v.getId() == R.id.delete_task) {
			deleteCheckedTasks();
		} else if (!isEditing()) {
			// Other clicks outside editing come from the footer. The group's last item decides the
			// target page and supplies the extras.
			if (downloadgroup != null && downloadgroup.getCount() > 0) {
				DownloadInfo info = downloadgroup.getAt(downloadgroup.getCount() - 1);
				// Items with download source 4 go straight to the detail page; the return skips
				// super.onClick.
				if (info.getDownloadFrom() == 4) {
					gotoDetailPage();
					return;
				}
				 Intent intent = new Intent(mContext,
				 TVOffLineSelectorActivity.class);
				// A variety show whose last item has no website takes the downloaded website entry
				// from the group instead. Without such an entry it falls back to the detail page.
				if (catalog == 3 &&
						TextUtils.isEmpty(info.getDownloadKey().website)) {
					info = downloadgroup.getDownloadedWebSite();
					if (info == null) {
						gotoDetailPage();
						return ;
					}
					intent = new Intent(mContext,
							VarityShowOffLineSelectorActivity.class);
				} else if (catalog == 3) {
					intent = new Intent(mContext,
							VarityShowOffLineSelectorActivity.class);
				}
				
				intent.putExtra("videoId", id);
				intent.putExtra("cat", (byte) catalog);

				intent.putExtra("posterImageUrl", info.getDownloadKey().coverImage);
				intent.putExtra("title", info.getTitle());

				WebsiteInfo wi = new WebsiteInfo();
				wi.setQualityKey(info.getDownloadKey().quality);
				wi.setWebsiteKey(info.getDownloadKey().website);
				Log.e(this.getClass().toString(), "website = " + info.getDownloadKey().website +
						" quality = " + info.getDownloadKey().quality);

				intent.putExtra("webKey", wi);
				intent.putExtra("downloaded", "downloaded");

				if (mContext instanceof DownloadedSerieActivity) {

					DownloadedSerieActivity activity = (DownloadedSerieActivity) mContext;

					int from = activity.getLaunchFrom();

					// Launch source 1 also passes the website and quality keys as separate extras.
					if (from == 1) {
						intent.putExtra("startfrom", 1);
						intent.putExtra("websiteKey",
								info.getDownloadKey().website);
						intent.putExtra("qualityKey",
								info.getDownloadKey().quality);
					}
				}

				mContext.startActivity(intent);
			} else {
				gotoDetailPage();
			}
		}

		// Reached after the selector page starts or after any edit-mode click, but not after the
		// early returns above.
		super.onClick(v);
	}
	
	/**
	 * Requires mContext to be a DownloadedSerieActivity, since the launch source is read from it.
	 * Catalog 1 opens the movie page, 2 and 4 the TV page, and 3 the variety page; any other value
	 * leaves the intent without a target class.
	 */
	private void gotoDetailPage() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("videoid", id);
		bundle.putString("title", title);
		bundle.putByte("cat", (byte) catalog);
		intent.putExtras(bundle);
		
		switch (catalog) {
		case 1:
			intent.setClass(getContext(), MovieDetailActivity.class);
			break;
		case 2:
		case 4:
			intent.setClass(getContext(), TVDetailActivity.class);
			break;
		case 3:
			intent.setClass(getContext(), VarietyDetailActivity.class);
			break;
		default:
			break;
		}

		DownloadedSerieActivity activity = (DownloadedSerieActivity) mContext;
		intent.putExtra("startfrom", activity.getLaunchFrom());
		mContext.startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter != null) {
			DownloadInfo info = (DownloadInfo) adapter.getItem(position);
			if (info == null || downloadgroup==null) {
				return;
			}
			// In editing mode, a tap flips the row's checkbox and copies its state to the item
			// before the counter refresh.
			if (editing) {
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.downloaded_delete_check);
				checkBox.setChecked(!checkBox.isChecked());
				info.setChecked(checkBox.isChecked());
				refreshSelectedCount();
			} else {
				// The first play marks the item played and saves it, then lets the group recompute
				// whether it still counts as new.
				if(!info.getPlayed()){
				    info.setPlayed(true);
				    downloadgroup.saveDownload(info);
				    downloadgroup.checkedGrouIsNew();
				}
				
				File file = new File(info.getLocalFile());
				// A missing local file shows a toast instead of starting the player.
				if (file != null && file.exists()) {
					PlayerStarter.getInstance(mContext).startPlayLocalVideo(
							info);
				} else {
					Toast.makeText(mContext, R.string.playFileisNull,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean isEditButtonEnabled() {
		super.isEditButtonEnabled();
		if (adapter.getCount() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setEditing(boolean editing) {
		this.editing = editing;
		adapter.setEditing(editing);
		showFooter(editing);
		super.setEditing(editing);
	}

	/**
	 * The parameter is not read; visibility uses the editing field, so setEditing assigns that
	 * field before calling here. The footer shows only for series outside editing.
	 */
	private void showFooter(boolean edting) {
		if (footerView != null) {
			footerView.setVisibility((isSeries && !editing) ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void refreshSelectedCount() {
		int count = downloadgroup.getDownloadedCheckedCount();
		int totalCount = downloadgroup.getCount();
		refreshDeleteTextView(totalCount, count, DOWNLOADED_POS);
	}

	public void deleteCheckedTasks() {
		// The group itself is handed to the manager's deleteDownloadSeries, and the counter and
		// list are refreshed afterwards.
		CommonProvider.getInstance().getDownloadedGroupManager().deleteDownloadSeries(downloadgroup);
		refreshSelectedCount();
		adapter.notifyDataSetChanged();
		downloadgroup.checkedGrouIsNew();
	}

	@Override
	public void checkedSdCard() {
	}

	@Override
	public void onChangeAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResumeView() {
		// Must be paired with onPauseView so CommonProvider stops notifying the widget while it is
		// paused.
		CommonProvider.getInstance()
				.addObserver(this);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPauseView() {
		CommonProvider.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof DownloadInfo) {

			DownloadInfo info = (DownloadInfo) data;

			// Only finished downloads of the normal type are considered.
			if ((info.getStatus() == DownloadStatus.STATUS_FINISHED)
					&& (info.getDownloadType() == DownloadType.TYPE_NORMAL)) {

				DownloadKey key = info.getDownloadKey();

				if (downloadgroup.getCount() > 0) {
					DownloadInfo info0 = downloadgroup.getAt(0);
					// A non-empty group accepts the item only if its key is in the same series as
					// the first item's key; an empty group accepts any item.
					if (key.isInSeries(info0.getDownloadKey())) {
						downloadgroup.addDownloadInfo(info);
					}
				} else {
					downloadgroup.addDownloadInfo(info);
				}
				
				updateEditTitleBarButtonEnabled();
				
				Log.e(this.getClass().toString(), "manager count = " + downloadgroup.getCount());
				
				adapter.notifyDataSetChanged();
			}
		}
	}
}

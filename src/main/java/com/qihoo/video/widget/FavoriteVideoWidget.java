/*
 * Shows the user's favorite videos in a list, with an edit mode for selecting and deleting them.
 * Data and per-item check state live in the FavoriteManager taken from CacheDataManager.
 * FavoritesAdapter reads the same manager and reports check changes back through
 * SelectedOneStatusChange. Selection changes and deletions end in refreshDeleteButton, which reads
 * the manager's checked count, and refreshContentView, which switches between the list and the
 * empty cover. Outside edit mode, a click opens a detail page chosen by the item's catalog.
 */
package com.qihoo.video.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.qihoo.video.MovieDetailActivity;
import com.qihoo.video.R;
import com.qihoo.video.TVDetailActivity;
import com.qihoo.video.VarietyDetailActivity;
import com.qihoo.video.adapter.FavoritesAdapter;
import com.qihoo.video.manager.CacheDataManager;
import com.qihoo.video.manager.FavoriteManager;
import com.qihoo.video.manager.SharedPreferencesManager;
import com.qihoo.video.model.FavoriteInfo;

public class FavoriteVideoWidget extends EditWidget implements FavoritesAdapter.SelectedOneStatusChangeListener, AdapterView.OnItemClickListener
{
	
	private Context mContext;
	
	/**
	 * ListView，装载收藏记录信息
	 */
	private ListView mListView = null;
	
	/**
	 * 无收藏记录封面
	 */
	private FrameLayout noFavoritesResultCover = null;
	
	/**
	 * 收藏记录数据适配器
	 */
	private FavoritesAdapter adapter = null;
	
	/**
	 * 收藏记录数据管理层
	 */
	private FavoriteManager manager = null;
	
	public FavoriteVideoWidget(Context context)
	{
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.widget_favorite_video, mContentLayout);
		
		// The manager is fetched before the adapter is built, since the adapter is handed it
		// directly.
		manager = CacheDataManager.getInstance().getFavorites();
		noFavoritesResultCover = (FrameLayout)findViewById(R.id.no_result_cover);
		mListView = (ListView)findViewById(R.id.current_page_list_view);
		adapter = new FavoritesAdapter(context, manager);
		adapter.SetSelectedOneStatusChangeListener(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		adapter.setListView(mListView);
	}
	
	@Override
	public void onResume()
	{
		// Resume and pause both redraw from the manager's current count, and they update the
		// delete button only while editing.
		refreshContentView();
		if (this.isEditing())
			refreshDeleteButton();
	}
	
	@Override
	public void onPause()
	{
		refreshContentView();
		if (this.isEditing())
			refreshDeleteButton();
	}
	
	@Override
	public void SelectedOneStatusChange(boolean checkedOne)
	{
		if (isEditing())
			refreshDeleteButton();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		
		// The row view must be a HistoryItemView, and position indexes the manager's items
		// directly.
		HistoryItemView favoriteItemView = (HistoryItemView)view;
		FavoriteInfo info = manager.getFavoriteInfoAt(position);
		if (isEditing())
		{
			// In edit mode a click toggles the item's check in the manager's data and on the row,
			// then recounts for the buttons.
			info.setChecked(!info.getChecked());
			favoriteItemView.setChecked(info.getChecked());
			refreshDeleteButton();
		}
		else
		{
			// When not editing, a missing item or context ends the click without doing anything.
			if (info == null || mContext == null)
				return;
			
			Intent detailpageIntent = new Intent();
			Bundle bundle = new Bundle();
			// The bundle carries id, title, catalog and list position to whichever detail activity
			// the switch below picks.
			bundle.putString("videoid", info.id);
			bundle.putString("title", info.title);
			bundle.putByte("cat", info.catalog);
			bundle.putInt("position", position);
			// catalog 1 opens the movie page, 3 the variety page, and 2 or 4 the TV page. Any
			// other value opens nothing.
			switch (info.catalog)
			{
				case 1:
				{
					detailpageIntent.setClass(getContext(), MovieDetailActivity.class);
				}
					break;
				case 3:
				{
					detailpageIntent.setClass(getContext(), VarietyDetailActivity.class);
				}
					break;
				case 2:
				case 4:
				{
					detailpageIntent.setClass(getContext(), TVDetailActivity.class);
				}
					break;
				default:
					return;
			}
			detailpageIntent.putExtras(bundle);
			mContext.startActivity(detailpageIntent);
			// After the page opens, the preference "key_favorites" plus the id is set to false and
			// the list is redrawn.
			SharedPreferencesManager.putBooleanValue(mContext, "key_favorites" + info.id, false);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void setEdit(boolean isEditing)
	{
		super.setEdit(isEditing);
		// Entering edit mode clears all selections first, so a new session starts with nothing
		// checked.
		if (isEditing)
		{
			if (adapter != null)
			{
				adapter.changeSelectedAllStatus(false);
			}
		}
		// mEditLayout from EditWidget is shown only during editing; refreshDeleteButton then
		// labels the buttons for the current state.
		mEditLayout.setVisibility(isEditing ? View.VISIBLE : View.GONE);
		
		if (adapter != null)
		{
			adapter.setEditing(isEditing);
		}
		refreshDeleteButton();
	}
	
	@Override
	public boolean isEditable()
	{
		// Editing is offered only when the manager holds at least one favorite.
		if (manager.getCount() > 0)
		{
			return true;
		}
		return false;
	}
	
	@Override
	public void delete()
	{
		// When every item is checked the manager clears everything with deleteAll; otherwise
		// deleteMake is called. In both cases cover, list and buttons are refreshed afterwards.
		if (isSelectAll())
		{
			manager.deleteAll();
		}
		else
		{
			manager.deleteMake();
		}
		refreshContentView();
		refreshDeleteButton();
	}
	
	@Override
	public void selectAll(boolean selected)
	{
		adapter.changeSelectedAllStatus(selected);
		refreshDeleteButton();
	}
	
	@Override
	public boolean isSelectAll()
	{
		// Not limited to edit mode. With no favorites both counts are 0, so this returns true;
		// with 5 favorites it is true when 5 are checked and false when 4 are.
		if (manager.getCheckedFavoriteInfoCount() == manager.getCount())
		{
			return true;
		}
		return false;
	}
	
	private void refreshDeleteButton()
	{
		// The manager's checked count drives both buttons: 2 checked items format tip_delete with
		// " (2)", while none gives a single space and disables the button.
		int checkedCount = manager.getCheckedFavoriteInfoCount();
		if (checkedCount > 0)
		{
			mDeleteButton.setEnabled(true);
		}
		else
		{
			mDeleteButton.setEnabled(false);
		}
		mSelectAllButton.setText(isSelectAll() ? R.string.tip_deselect_all : R.string.tip_select_all);
		mDeleteButton.setText(getContext().getString(R.string.tip_delete, (checkedCount < 1 ? " " : (" (" + checkedCount + ")"))));
	}
	
	private void refreshContentView()
	{
		// With no favorites the cover is shown and the list is made INVISIBLE, which keeps its
		// space in the layout instead of removing it as GONE would; the adapter is then told to
		// redraw.
		noFavoritesResultCover.setVisibility(manager.getCount() == 0 ? View.VISIBLE : View.GONE);
		mListView.setVisibility(manager.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
}

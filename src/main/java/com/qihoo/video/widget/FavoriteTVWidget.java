/*
 * Shows the user's favorite live TV channels in a list, with an edit mode for checking and
 * deleting them. The channel list comes from TVManager, and FavoriteTVAdapter is given the same
 * ArrayList instance, so removing items from mList changes what the adapter shows. Each
 * LiveStationInfo's isChecked flag holds the selection. Deletion runs through mHandler in two
 * messages: MESSAGE_DELETE cancels checked channels in TVManager and removes them from the list,
 * then MESSAGE_REFRESH redraws, switches to the empty cover if needed and tells the edit listener.
 * refreshDeleteButton recounts checked items after selection changes to relabel the delete and
 * select-all buttons.
 */
package com.qihoo.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.qihoo.video.LiveDetailPageActivity;
import com.qihoo.video.R;
import com.qihoo.video.adapter.FavoriteTVAdapter;
import com.qihoo.video.database.TVManager;
import com.qihoo.video.model.LiveStationInfo;

import java.util.ArrayList;
import java.util.LinkedList;

public class FavoriteTVWidget extends EditWidget implements AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener
{
	private Context mContext;
	private ListView mListView;
	/**
	 * Shared by reference with mAdapter; onResume replaces it with a fresh list from TVManager and
	 * hands that list to the adapter only when it is non-empty.
	 */
	private ArrayList<LiveStationInfo> mList;
	private ViewGroup mNoFavoritesView;
	private FavoriteTVAdapter mAdapter;
	private TVManager mTVManager;
	/**
	 * Recomputed on each isSelectAll call while editing and only read there.
	 */
	private int selectedCount = 0;
	public final int MESSAGE_DELETE = 0;
	public final int MESSAGE_REFRESH = 1;
	
	public FavoriteTVWidget(Context context)
	{
		super(context);
		mContext = context;
		mTVManager = TVManager.getInstance(context);
		// Loaded before inflating, so the adapter built below starts with the stored favorites.
		mList = mTVManager.getFavoriteChannels();
		
		// Inflates into mContentLayout from EditWidget; the no-result cover is looked up on the
		// whole widget and the list view inside the content layout.
		LayoutInflater.from(mContext).inflate(R.layout.widget_favorite_tv, mContentLayout);
		mNoFavoritesView = (FrameLayout) findViewById(R.id.no_result_cover);
		mListView = (ListView) mContentLayout.findViewById(R.id.current_page_list_view);
		mListView.setOnItemClickListener(this);
		mAdapter = new FavoriteTVAdapter(mContext, null, mList);
		mAdapter.setOnCheckedChangeListener(this);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void setEdit(boolean isEditing)
	{
		super.setEdit(isEditing);
		
		// Entering edit mode clears every check, so each edit session starts with nothing
		// selected; leaving it keeps the flags as they are.
		if (isEditing)
		{
			for (LiveStationInfo info : mList)
			{
				info.isChecked = false;
			}
		}
		
		if (mAdapter != null)
		{
			mAdapter.setEditing(isEditing);
		}
	}
	
	/**
	 * Runs deletion on the handler's thread. MESSAGE_DELETE may show a progress dialog and then
	 * posts the actual work as a Runnable, so the dialog can appear before the loop runs; the
	 * Runnable queues MESSAGE_REFRESH, which closes the dialog and redraws.
	 */
	private Handler mHandler = new Handler()
					{
						private CustomProgressDialog mProgressDialog;
						// Delay before MESSAGE_REFRESH. It is set to 2000 ms only when a new
						// dialog is created, so that dialog stays up at least that long, and it is
						// reset to 0 after each run.
						private int delayTime = 0;
						
						@Override
						public void handleMessage(Message msg)
						{
							switch (msg.what)
							{
							case MESSAGE_DELETE:
							{
								// The dialog is used only for lists of more than 30 channels, and
								// only when the context is an Activity.
								if (mList.size() > 30 && mContext instanceof Activity)
								{
									if (mProgressDialog == null)
									{
										delayTime = 2000;
										mProgressDialog = new CustomProgressDialog(mContext);
										mProgressDialog.setMessage(R.string.tip_deleting_favorite_tv);
									}
									if (!mProgressDialog.isShowing())
									{
										mProgressDialog.show();
									}
								}
								post(new Runnable()
								{
									@Override
									public void run()
									{
										// Checked channels are collected first and removed with
										// one removeAll afterwards, so removal does not shift
										// indices inside the loop. With 5 channels and indices 1
										// and 3 checked, both are cancelled in TVManager and 3
										// channels remain.
										LinkedList<LiveStationInfo> deleteList = new LinkedList<LiveStationInfo>();
										for (int i = 0; i < mList.size(); i++)
										{
											LiveStationInfo info = mList.get(i);
											if (info.isChecked)
											{
												deleteList.add(info);
												mTVManager.cancelTVChannel(info);
											}
										}
										mList.removeAll(deleteList);
										sendEmptyMessageDelayed(MESSAGE_REFRESH, delayTime);
										delayTime = 0;
									}
								});
								break;
							}
							case MESSAGE_REFRESH:
							{
								if (mProgressDialog != null)
								{
									mProgressDialog.dismiss();
									mProgressDialog = null;
								}
								// Runs after the list has shrunk, so the adapter's row count
								// matches mList; refreshContentView then shows the empty cover if
								// nothing is left.
								mAdapter.notifyDataSetChanged();
								refreshContentView();
								if (getOnEditListener() != null)
								{
									getOnEditListener().onEdited(FavoriteTVWidget.this);
								}
								break;
							}
							default:
								break;
							}
						}
					};
	
	@Override
	public void delete()
	{
		// A delete that is already queued but not yet handled is not queued a second time, so
		// repeated taps do not stack up.
		if (!mHandler.hasMessages(MESSAGE_DELETE))
		{
			mHandler.obtainMessage(MESSAGE_DELETE).sendToTarget();
		}
	}
	
	@Override
	public void selectAll(boolean selected)
	{
		for (LiveStationInfo info : mList)
		{
			info.isChecked = selected;
		}
		// Every channel's flag has been set, so the buttons are relabelled and all rows redrawn.
		refreshDeleteButton();
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean isSelectAll()
	{
		// Outside edit mode this is always false. While editing it counts checked channels: an
		// empty list gives 0 == 0 and reports true, and 3 checked out of 4 reports false.
		if(isEditing())
		{ 
			selectedCount = 0;
			
			for (LiveStationInfo info : mList)
			{
				if (info.isChecked)
				{
					selectedCount++;
				}
			}
	
			if (selectedCount == mList.size())
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onResume()
	{
		refreshContentView();
		// Reloads favorites each time the widget resumes, so the list reflects TVManager's current
		// state.
		mList = mTVManager.getFavoriteChannels();
		
		// Only a non-empty list is handed to the adapter; in both branches refreshContentView sets
		// cover and list visibility from the new mList.
		if (mList.size() > 0)
		{
			mAdapter.setList(mList);
			mAdapter.notifyDataSetChanged();
			refreshContentView();
		}
		else
		{
			refreshContentView();
		}
	}
	
	@Override
	public void onPause()
	{
		
	}
	
	@Override
	public boolean isEditable()
	{
		// Editing is offered only when there is at least one favorite channel.
		if(mList.size() > 0)
		{
			return true;
		}
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes mList directly, which relies on the list view having no header rows and
		// showing mList in order.
		LiveStationInfo info = mList.get(position);
		
		// 把点击的item置为选中或者非选中的状态
		if (isEditing())
		{
			info.isChecked = !info.isChecked;
			// In edit mode the row's check box is updated through the adapter's ViewHolder instead
			// of redrawing the whole list.
			FavoriteTVAdapter.ViewHolder holder = (FavoriteTVAdapter.ViewHolder) view.getTag();
			holder.check.setChecked(info.isChecked);
			refreshDeleteButton();
		}
		else
		{
			Intent detailpageIntent = new Intent(mContext, LiveDetailPageActivity.class);
			// LiveStationInfo goes into the intent as an extra, so it has to be Serializable or
			// Parcelable.
			detailpageIntent.putExtra("liveInfo", info);
			mContext.startActivity(detailpageIntent);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		// The button's tag must hold the row position as an Integer. Positions outside mList are
		// ignored, but the buttons are still refreshed.
		int position = (Integer) button.getTag();
		if (position >= 0 && position < mList.size())
		{
			LiveStationInfo info = mList.get(position);
			info.isChecked = isChecked;
		}
		refreshDeleteButton();
	}
	
	private void refreshDeleteButton()
	{
		// Counts checked channels to drive both buttons. Three checked channels format tip_delete
		// with " (3)", none formats it with a single space, and at zero the delete button is
		// disabled.
		int checkedCount = 0;
		for (LiveStationInfo info : mList)
		{
			if (info.isChecked)
			{
				checkedCount++;
			}
		}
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
		// A null or empty list shows the no-favorites cover and removes the list from layout with
		// GONE.
		if (mList == null || mList.size() == 0)
		{
			mNoFavoritesView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		else
		{
			mNoFavoritesView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
}

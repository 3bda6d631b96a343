/*
 * Lists reserved live programs as rows with a channel icon and, in edit mode, lets the user check
 * rows and delete them. The adapter holds its own copy of the program list taken from TVManager,
 * and onResume reloads it; check state lives on the LiveProgram objects themselves. Deletion goes
 * through a Handler: a delete message removes checked items and cancels their reminders, then a
 * refresh message redraws and notifies the registered listener. Each checkbox change comes back
 * through ReservationCheckedChange, which recomputes selectedAll.
 */
package com.qihoo.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.database.TVManager;
import com.qihoo.video.listener.OnListItemCheckedChangeListener;
import com.qihoo.video.model.LiveProgram;
import com.qihoo.video.model.LiveStationInfo;
import com.qihoo.video.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ReservationAdapter extends BaseAdapter implements ListAdapter, OnHistoryCheckedChangeListener {
  private ArrayList<LiveProgram> items;
  private LayoutInflater mInflater;
  private Context mContext;
  private boolean editing = false;
  private boolean selectedAll = false;
  private OnListItemCheckedChangeListener listener = null;
  
  public void setOnListItemCheckedChangeListener(OnListItemCheckedChangeListener l) {
    this.listener = l;
  }
  
  public ReservationAdapter(Context context) {
    mContext = context;
    mInflater = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // mManager must be set before the clone below, which reads from it.
    mManager = TVManager.getInstance(mContext);
    // ArrayList.clone is shallow: removing from items leaves the manager's list intact, but the
    // LiveProgram objects and their checked flags are shared with it.
    items = (ArrayList<LiveProgram>)mManager.getPrograms().clone();
  }
  
  public void onResume(){
    items = (ArrayList<LiveProgram>)mManager.getPrograms().clone();
    notifyDataSetChanged();
  }

  public void removeAllSection() {
    if(items != null) {
      // Removing the list from itself empties it; no redraw is requested.
      items.removeAll(items);
    }
  }
  
  public final int MESSAGE_DELETE = 0;
  public final int MESSAGE_REFRESH = 1;
  
  public void removeSelectedItem() {
    // At most one delete message is queued at a time, so repeated calls before it runs lead to a
    // single pass.
    if(!mHandler.hasMessages(MESSAGE_DELETE)) {
      mHandler.obtainMessage(MESSAGE_DELETE).sendToTarget();
    }
  }
  
  public boolean isEditable() {
    if(items != null && items.size()> 0) {
      return true;
    }
    
    return false;
  }

  public boolean isEditing() {
    return editing;
  }

  public void setEditing(boolean editing) {
    // Redraws only when the mode actually changes.
    if(this.editing != editing) {
      this.editing = editing;
      notifyDataSetChanged();
    }
  }

  public void setSelectedAll(boolean b) {
    selectedAll = b;
    // Writes the flag onto every LiveProgram, which getAllSelectedItems and the row views read
    // back.
    setCheckStates(b);
    notifyDataSetChanged();
  }
  
  public boolean isSelectedAll() {
    return selectedAll;
  }

  public List<LiveProgram> getAllSelectedItems() {
    List<LiveProgram> list = new ArrayList<LiveProgram>();
    for (LiveProgram check : items) {
      if(check.isChecked()) {
        list.add(check);
      }
    }
    
    return list;
  }
  
  public void setCheckStates(boolean b) {
    for (LiveProgram check : items) {
      check.setChecked(b);
    }
  }
  private TVManager mManager;

  @Override
  public int getCount() {
    if (items != null) {
      final int mycount = items.size();
      return mycount;
    } else {
      return 0;
    }
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final LiveProgram item = (LiveProgram)getItem(position);
    ViewHolderReservationCell cell = null;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.reservation_item, null);
      cell = new ViewHolderReservationCell(mContext);
      cell.icon = (ImageView) convertView.findViewById(R.id.reservation_icon);
      cell.title = (TextView) convertView.findViewById(R.id.reservation_title);
      cell.date = (TextView) convertView.findViewById(R.id.reservation_date);
      cell.play = (ImageView)convertView.findViewById(R.id.reservation_play);
      cell.check = (CheckBox) convertView.findViewById(R.id.reservation_check);
      cell.setOnHistoryCheckedChangeListener(this);
      convertView.setTag(cell);
    }
    // The tag is read back for both new and recycled views, so the holder always belongs to the
    // view being returned.
    cell = (ViewHolderReservationCell) convertView.getTag();
    // Position and item are rebound on every call because a recycled holder still carries the
    // previous row's data.
    cell.position = position;
    cell.setHistory(item);
    final LiveStationInfo channel = mManager.getChannelByPrograms(item);
    // Without a matching channel, the icon view is left unchanged.
    if(channel != null) {
      FinalBitmap.getInstance().display(cell.icon, channel.getCover(), null, R.drawable.reservation_default_icon,
          cell.icon.getWidth(), cell.icon.getHeight());
    }
    // In edit mode the checkbox takes the place of the play icon.
    if(editing){
      cell.check.setVisibility(View.VISIBLE);
      cell.play.setVisibility(View.GONE);
    }else{
      cell.check.setVisibility(View.GONE);
    }
    return convertView;
  }

  /**
   * The no-argument Handler binds to the looper of the thread that builds the adapter, so both
   * messages and the posted removal run on that thread.
   */
  private Handler mHandler = new Handler() {
    private int delayTime = 0;
    private CustomProgressDialog mProgressDialog;
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MESSAGE_DELETE:
          // With more than 30 selected items, and only when the context is an Activity, a progress
          // dialog is shown and the refresh is held back by 2000 ms.
          if (getAllSelectedItems().size() > 30) {
            if (mContext instanceof Activity) {
              delayTime = 2000;
              if (mProgressDialog == null) {
                mProgressDialog = new CustomProgressDialog(mContext);
                mProgressDialog.setMessage(R.string.deleting);
              }
              if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
              }
            }
          }
          // The removal runs in a separately posted Runnable, so this message returns before the
          // loop starts.
          post(new Runnable() {
            @Override
            public void run() {
              // Walking backwards means each removal shifts only indices already visited.
              for (int i = items.size() - 1; i >= 0; i--) {
                LiveProgram item = items.get(i);
                if (item.isChecked()) {
                  mManager.cancelReserveLivePrograms(item); //清除提醒
                  items.remove(item);
                }
              }
              // delayTime is cleared after use so that a later small deletion refreshes without
              // delay.
              mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, delayTime);
              delayTime = 0;
            }
          });

          break;
        case MESSAGE_REFRESH:
          // The dialog is dropped after dismissal and built again on the next large deletion.
          if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog=null;
          }
          if (listener != null) {
            listener.onRefresh();
          }
          notifyDataSetChanged();
          break;
        default:
          break;
      }
    }
  };
  
  public void ReservationCheckedChange(boolean checked) {
    // The total is read from the field before the local list of the same name shadows it.
    final int count = items == null ? 0 : items.size();
    List<LiveProgram> items = getAllSelectedItems();
    // selectedAll becomes true only when every item is checked: with 3 items and 2 checked it is
    // false, and an empty list gives true because 0 is not below 0.
    if (items.size() < count) {
      selectedAll = false;
    } else {
      selectedAll = true;
    }
    if (listener != null) {
      listener.ListItemCheckedChange(checked);
    }
  }
}

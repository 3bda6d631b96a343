/*
 * Shows the favorites held by a FavoriteManager as HistoryItemView rows, with an edit mode and a
 * checked flag kept on each FavoriteInfo. If favorites exist locally and the network is available,
 * the constructor starts a FavoriteRequest. OnRecivedData refreshes the list when a non-null
 * result arrives. A checkbox change in any row is passed on to the optional
 * SelectedOneStatusChangeListener.
 */
package com.qihoo.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.video.R;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.FavoriteRequest;
import com.qihoo.video.manager.FavoriteManager;
import com.qihoo.video.model.FavoriteInfo;
import com.qihoo.video.utils.NetWorkState;
import com.qihoo.video.widget.HistoryItemView;

public class FavoritesAdapter extends VideoSearchResultAdapter implements HistoryItemView.OnCheckedStateChangeListener, AsyncRequest.OnRecivedDataListener {
    private  boolean editing = false;
    private FavoriteManager manager = null;
    private Context mContext = null;
    private FavoriteRequest request = null;
    private SelectedOneStatusChangeListener selectedOneListener = null;
    public void SetSelectedOneStatusChangeListener(SelectedOneStatusChangeListener Listener)
    {
        selectedOneListener = Listener;
    }
    public interface SelectedOneStatusChangeListener{
        public void SelectedOneStatusChange(boolean IsSelected);
    }
    public  FavoritesAdapter(Context context,FavoriteManager aManager) {
        super(context, 0);
        mContext = context;
        manager = aManager;
        // The sync starts only when at least one favorite is stored and the network is up, so an
        // empty local list never starts a request.
        if(manager != null && manager.getCount()>0 && NetWorkState.isNetworkAvailable(context))
        {
            String tips = context.getResources().getString(R.string.sys_synchronizing_local_history);
            String title = context.getResources().getString(R.string.sys_synchronizing_collect);
            // The context is cast to Activity here, so it must be an Activity whenever this branch
            // runs.
            request = new FavoriteRequest((Activity) context,title,tips,false);
            request.setOnRecivedDataListener(this);
            request.executeOnPoolExecutor(null);
        }
    }

    @Override
    public int getCount()
    {
        // With a null manager the list shows zero rows.
        return manager==null ? 0:manager.getCount();
    }
    public void setEditing(boolean aEditing)
    {
        // Refreshes only when the mode actually changes, so repeated calls with the same value do
        // not redraw the list.
        if(editing != aEditing)
        {
            editing = aEditing;
            notifyDataSetChanged();
        }
    }
    public void changeSelectedAllStatus(boolean isSelectedAll)
    {
        // Needs a non-null manager; it sets the checked flag on every stored favorite, then
        // refreshes once after the loop.
        int total = manager.getCount();
        for (int i=0;i<total;i++)
        {
            FavoriteInfo info = manager.getFavoriteInfoAt(i);
            info.checked = isSelectedAll;
        }
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView,ViewGroup parent) {
        HistoryItemView itemView = null;
        if(convertView == null)
        {
            itemView = new HistoryItemView(mContext);
            // The listener is attached only when a row is created; recycled rows keep it because
            // every row reports to this same adapter.
            itemView.setOnCheckedStateChangeListener(this);
        }
        else
        {
            itemView = (HistoryItemView)convertView;
        }

        FavoriteInfo info = manager.getFavoriteInfoAt(position);
        itemView.setFavoriteInfo(info);
        // Editing is applied on every bind so that a recycled row matches the current mode.
        itemView.setEditing(editing);
        return itemView;
    }

    @Override
    public void checkedStateChange(boolean isChecked) {
        if(selectedOneListener!=null)
        {
            selectedOneListener.SelectedOneStatusChange(isChecked);
        }
    }

    @Override
    public void OnRecivedData(AsyncRequest request, Object value) {
        if(value !=null)
        {
            notifyDataSetChanged();
        }
        // The finished request is dropped whether or not any data came back.
        this.request = null;
    }
}

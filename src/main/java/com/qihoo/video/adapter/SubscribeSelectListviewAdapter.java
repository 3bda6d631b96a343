/*
 * Shows the channel items of one BigChannel node as SubscribeChannelItem rows, reading the count
 * and the items from the node's item manager on every call. setBigChannelNode swaps the node and
 * redraws. Each row's checked-state change comes back to this adapter and goes on to the listener
 * set through setSubscribeSelectActivityListener.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.video.model.BigChannel;
import com.qihoo.video.model.ChannelItem;
import com.qihoo.video.widget.SubscribeChannelItem;

public class SubscribeSelectListviewAdapter extends ListViewAdapter implements SubscribeChannelItem.OnCheckedStateChangeListener{

    private OnSubscribeSelectActivityListener listener = null;

    public void setSubscribeSelectActivityListener(
            OnSubscribeSelectActivityListener aListener) {
        listener = aListener;
    }

    private BigChannel.BigChannelNode node = null;
    public BigChannel.BigChannelNode getBitChannelNode(){
        return node;
    }
    public void setBigChannelNode(BigChannel.BigChannelNode aNode){
        node = aNode;
        this.notifyDataSetChanged();
    }

    public SubscribeSelectListviewAdapter(Context context) {
        super(context);
    }

    @Override
    protected void OnScrapHeap(View view) {

    }

    @Override
    public int getCount() {
        // No node means an empty list.
        return node==null?0:node.getChanneltemManager().getCount();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of an item.
        if (position < getCount()) {
            return node.getChanneltemManager().getChannelItemAt(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubscribeChannelItem itemView = null;
        if (convertView == null) {
            itemView = new SubscribeChannelItem(mContext);
            // The listener is attached only when the row is created; reused rows keep it and get
            // their current position through setChannelItem.
            itemView.setOnCheckedStateChangeListener(this,position);
        } else {
            itemView = (SubscribeChannelItem) convertView;
        }

        // Reads the manager directly instead of calling getItem, so a node has to be set whenever
        // rows exist, which holds because getCount is zero without one.
        ChannelItem item = node.getChanneltemManager().getChannelItemAt(position);
        itemView.setChannelItem(item,position);

        return itemView;
    }

    public interface OnSubscribeSelectActivityListener {
        public void checkedStateChange(ChannelItem item, boolean isSelected);
    }
    @Override
    public void checkedStateChange(ChannelItem item, boolean isSelected) {
		// Without an outer listener the change is dropped.
		if(listener!=null){
			listener.checkedStateChange(item,isSelected);
		}
	}
}

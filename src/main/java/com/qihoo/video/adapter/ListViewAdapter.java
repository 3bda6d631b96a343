/*
 * Base list adapter that keeps rows in one shared list, infos, which subclasses read through
 * getItem when binding views. The add methods append or prepend items and call
 * notifyDataSetChanged only when something may have changed, while reset clears the list without
 * notifying. After setListView, the adapter is the list's recycler listener, so views moving to
 * the scrap heap reach the subclass hook OnScrapHeap.
 */
package com.qihoo.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListViewAdapter extends BaseAdapter implements AbsListView.RecyclerListener{
	
	protected Context mContext = null;
	protected AbsListView mListView = null;
	protected List<Object> infos = null;
	
	public ListViewAdapter(Context context) {
		mContext = context;
		infos = new ArrayList<Object>();
	}
	
	public void reset(){
		if(infos != null)
			this.infos.clear();
		
	}
	
	public void addItems(Object[] obs){
		if(obs != null){
			for(Object ob : obs){
				this.infos.add(ob);
			}
			if(obs.length > 0 ){
				notifyDataSetChanged();
			}
		}
	}
	
	public void addListItems(List<?> obs){
		if(obs != null){
			for(Object ob : obs){
				this.infos.add(ob);
			}
			if(obs.size() > 0 ){
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Each element goes to index 0 in turn, so the batch lands reversed: adding [a, b] to [x]
	 * gives [b, a, x].
	 */
	public void addItemsAtFirst(List<?> obs){
		if(obs !=null){
			for(Object ob :obs){
				this.infos.add(0, ob);
			}
			if(obs.size()>0){
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Notifies whenever the list is non-empty, even if obj was null and nothing was added.
	 */
	public void addItem(Object obj){
		if(obj != null)
			this.infos.add(0,obj);
		
		if(this.infos.size() > 0 )
			notifyDataSetChanged();
	}
	
	public void setListView(AbsListView listView){
		if(listView != null){
			mListView= listView;
			listView.setRecyclerListener(this);
		}
	}
	
	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside 0 to getCount()-1 yield null rather than an exception.
		if(position<getCount() && position >= 0)
			return infos.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	@Override
	public void onMovedToScrapHeap(View view){
		OnScrapHeap(view);
	}
	
	protected abstract void OnScrapHeap(View view);
}

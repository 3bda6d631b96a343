/*
 * Keeps an ordered array of ChannelItem objects, for one category or for the user's own channels,
 * and writes changes to the database through SQLiteHelper. Factory methods build an instance from
 * the database (seeding defaults when it is empty), from a given array, or from a network JSON
 * response. The network path reuses items already known to SubcribeChannelsManager and marks new
 * items selected when the user's channels contain them. The edit methods rebuild or shift the
 * array; commit renumbers every item by position and writes each one back.
 */
package com.qihoo.video.manager;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.qihoo.video.database.SQLiteHelper;
import com.qihoo.video.model.ChannelItem;
import com.qihoo.video.model.DefaultChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelItemManager{
	
    private SQLiteHelper mSqliteHelper = null;
    
    /**
     * Set only by createNetFetchItems; stays 0 for instances built by the other factories.
     */
    private int mCatelog = 0;
    
    private ChannelItem[] mItems = null;
    private int mErrorCode = 0;

    /**
     * Returns an instance with mItems null (getCount 0) when no SQLiteHelper is available. When
     * the table is empty, the default channels are saved, so the next call reads them from the
     * database.
     */
    public static ChannelItemManager createMyChannel(Context context) {
    	ChannelItemManager channelItemModel = new ChannelItemManager();
        channelItemModel.mSqliteHelper = SQLiteHelper.getInstance();
        if (channelItemModel.mSqliteHelper == null) {
	     	return channelItemModel;
        }
        channelItemModel.mItems = channelItemModel.mSqliteHelper.findMyChannel();
        if (channelItemModel.mItems.length == 0) {
        	channelItemModel.mItems = DefaultChannel.getChannelDefault(null);//显示默认的。。。
            if (channelItemModel.mItems != null)
            	channelItemModel.mSqliteHelper.saveMyChannels(channelItemModel.mItems);
        }
        return channelItemModel;
    }
         
    public static ChannelItemManager createItems(Context context, ChannelItem[] aItems) {
        ChannelItemManager channelItemModel = new ChannelItemManager();
        channelItemModel.mSqliteHelper = SQLiteHelper.getInstance();
        //先取出数据内容
        channelItemModel.mItems = aItems;        
        return channelItemModel;
    }
    /**
     * mItems is filled, and mErrorCode recorded, only when "error" is 0 and data.data is an array.
     * The early returns leave mItems null and mErrorCode 0. When "error" is nonzero, mErrorCode is
     * set and mItems stays null. An element that throws leaves a null slot, because the array
     * keeps the list's length.
     */
    public static ChannelItemManager createNetFetchItems(JSONObject jsonData, int aCatelog) {
    	ChannelItemManager catelogManager = new ChannelItemManager();   
        SubcribeChannelsManager itemsManager = SubcribeChannelsManager.getInstance();//取出
        catelogManager.mCatelog = aCatelog; 
        //先取出数据内容
		int errorCode = jsonData.optInt("error");
        if (errorCode == 0 ) {
    	    JSONObject data = jsonData.optJSONObject("data");
    	    if (data == null)
    		    return catelogManager;
    		JSONArray list = data.optJSONArray("data");
    		if (list == null)
        		return catelogManager;
    		ChannelItem[] items = new ChannelItem[list.length()];    			           	
    		ChannelItemManager myChanneltemManager = CacheDataManager.getInstance().getMyChannelItems();
        		       	
       		for ( int i = 0 ; i< list.length(); i++){
       			try {
					JSONObject jsonItem = list.getJSONObject(i);
					int cid = jsonItem.optInt("cid");
					// Reuses the shared item object, so its selection and modification state carry
					// over between categories.
					ChannelItem item = itemsManager.isExistChannelItem(cid);
					if (item != null){
						Log.d("chan == ", "isExistChannelItem = " + item + "getChannelName = " + item.getChannelName()  + " id = " + item.getId()  + " selected = " + item.getSelected() + " mod = " + item.getIsModified());
						//不做任何处理。。。
						items[i] = item;
					}
					else{
						item = new ChannelItem(list.getJSONObject(i), aCatelog);
						//判断此情况 
						boolean isSelected = myChanneltemManager.getIsSelected(item);
						item.setDefaultSelect(isSelected);
						itemsManager.addChannel(item);
						items[i] = item;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
       		}
       		catelogManager.mItems = items;
       		// Pushes the server's channel names into the user's channel list, which is then
       		// written to the database.
       		CacheDataManager.getInstance().getMyChannelItems().refreshAll(items);
        }
   		catelogManager.mErrorCode = errorCode;  
        return catelogManager;
    	
    }
    
    //是否在此分类中订阅了该频道
    private boolean getIsSelected(ChannelItem aItem) {
    	if (aItem == null || mItems == null)
    		return false;
    	for (ChannelItem item : mItems){
    		if (item.getId() == aItem.getId())
    			return true;
     	}
    	return false;
	}

	public ChannelItem[] getAllData() {
        return mItems;
    }

    public int getCount() {
    	if (mItems == null)
    		return 0;
        return mItems.length;
    }

    public ChannelItem getChannelItemAt(int i) {
    	if (mItems == null)
    		return null;
    	ChannelItem item = null;
    	if (i < mItems.length)
    	    item = mItems[i];
    	if (item == null) {
    		Log.d("ChanneltemManager", "\u4e0d\u5b58\u5728\u7684getChannelItemAt = " + i);
    	}
    	
    	return item;
    }

    public int getCatelog() {
        return mCatelog;
    }

    public void saveAll() {
    	if (mItems == null)
    		return;
    	for(ChannelItem channelItem: mItems){
    		if (channelItem.getIsModified() == true)
    		    mSqliteHelper.refreshChannel(channelItem);
    	}
    }
    
    /**
     * Copies only names, matched by id. Items in newItems that are missing from mItems are
     * ignored, and null entries are skipped. Example: current ids {3, 7} and a new item 7 named
     * "X" rename item 7 and leave item 3 as it was. Then every current item is written with
     * updateMyChannels.
     */
    public void refreshAll(ChannelItem[] newItems) {
    	if (mItems == null)
    		return;
    	SparseArray<ChannelItem> dataMap = new SparseArray<ChannelItem>();
    	for (ChannelItem channelItem : mItems){
    		dataMap.put(channelItem.getId(), channelItem);
    	}
    	for (ChannelItem channelItem : newItems){
    		if (channelItem == null)
    			continue;
    		ChannelItem targetItem = dataMap.get(channelItem.getId());
    		if (targetItem != null)
    			targetItem.setChannelName(channelItem.getChannelName());
    	}  
    	
    	SQLiteHelper.getInstance().updateMyChannels(mItems);
    	
    }

    public void refreshChannel(ChannelItem item) {
    	if (mSqliteHelper == null || item == null)
    		return;
        mSqliteHelper.refreshChannel(item);
    }


    /**
     * Marks the item unselected and saves it before removing it from the array, so the database
     * keeps the row with its new selected state.
     */
    public void deleteChannelItem(int i) {
    	if (i < mItems.length) {
    		ChannelItem item = getChannelItemAt(i);
    		item.setSelected(false);
    		mSqliteHelper.refreshChannel(item);
    		internalDeleteItem(i);
    	}
    }
    
    /**
     * Builds an array one shorter that skips slot i. mItems is replaced only after the loop, so
     * getCount stays stable during it. Example: length 4 and i = 1 keep the old slots 0, 2 and 3.
     */
    private void internalDeleteItem(int i) {
    	ChannelItem[] aItems = new ChannelItem[getCount() - 1];
    	int m = 0;
    	for ( int j = 0; j< getCount(); j ++){
    		if (j == i)
    			continue;
    		aItems[m++] = mItems[j];
    	}
    	mItems = aItems;
    }
    
    /**
     * Side effect: a matching item is marked selected, so re-adding an existing channel reselects
     * it instead of duplicating it.
     */
    public boolean isExistChannelItem(ChannelItem aItem) {
        if (mItems == null)
            return false;
        for(ChannelItem channelItem: mItems){
            if (channelItem.getId() == aItem.getId()) {
                channelItem.setSelected(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Shifts every element one slot to the right, ending with i at 0, then puts the new item
     * first. Example: [A, B] becomes [N, A, B]. Unlike addItem, nothing is written to the database
     * here.
     */
    public void addItemToTop(ChannelItem aItem) {
        if (isExistChannelItem(aItem) == true)
    	    return;
    	int i = getCount();
    	ChannelItem[] aItems = new ChannelItem[getCount() + 1];
    	for ( ; i > 0; i--)
    		System.arraycopy(mItems, i - 1, aItems, i, 1);
    	aItem.setSelected(true);
    	aItems[i] = aItem;
    	mItems = aItems;
    	
    }    
    
    /**
     * Appends at the end. After the loop, i equals the old count, so with 3 existing items the new
     * one gets index 9. The item is saved at once and then marked not modified.
     */
    public void addItem(ChannelItem aItem) {
    	if (isExistChannelItem(aItem) == true)
    		return;
    	
    	int i = 0;
    	ChannelItem[] aItems = new ChannelItem[getCount() + 1];
    	for ( ; i < getCount(); i++)
    		System.arraycopy(mItems, i, aItems, i, 1);
    	aItem.setSelected(true);
    	aItem.setIndex(i+6);
    	aItems[i] = aItem;
    	mItems = aItems;
    	mSqliteHelper.refreshChannel(aItem);
    	aItem.signNotModified();
    	
    }
    
    /**
     * Compares with equals. The database write and the reset of the modified flag happen even if
     * the item was not found in the array.
     */
    public void deleteItem(ChannelItem aItem) {
        if (mItems == null || aItem == null)
    	    return;
    	for (int i = 0; i < mItems.length; i++) {
    		if (mItems[i].equals(aItem)){
    			internalDeleteItem(i);
    			break;
    		}
    	}
    	mSqliteHelper.refreshChannel(aItem);
        aItem.signNotModified();    	        
    }
    
    /**
     * Moves the item from index1 to index2 and shifts the items in between, rather than swapping
     * two items. Example: [A, B, C, D] with (0, 2) gives [B, C, A, D], and with (3, 1) gives [A,
     * D, B, C].
     */
    public void exchangeItem(int index1, int index2){
    	if (index1 == index2)
    		return;
    	if (index1 < 0 || index1 >= mItems.length)
    		return;
    	if (index2 < 0 || index2 >= mItems.length)
    		return;
    	if (index1 <index2){
    		ChannelItem temp = mItems[index1];
    		System.arraycopy(mItems, index1 + 1, mItems, index1, index2 - index1 );
    		mItems[index2] = temp;
    	}
    	else {
    		ChannelItem temp = mItems[index1];
    		System.arraycopy(mItems, index2, mItems, index2 + 1, index1 - index2 );
    		mItems[index2] = temp;
    		
    	}
    }
    
    /**
     * Renumbers the items 0..n-1 in their current order, so it should follow any moves or inserts
     * that are meant to be saved. Every item is written, whether modified or not.
     */
    public void commit() {
    	int i = 0;
        for(ChannelItem channelItem: mItems) {
        	channelItem.setIndex(i++);
        	mSqliteHelper.refreshChannel(channelItem);
        	channelItem.signNotModified();
        }
	}

	/**
	 * Only clears the selected flag on items with the same id. The array and the database are
	 * unchanged until a later save.
	 */
	public void setMarkDelete(ChannelItem aItem) {
        if (mItems == null)
    	    return;
        for(ChannelItem channelItem: mItems) {
            if (channelItem.getId() == aItem.getId()) {
                channelItem.setSelected(false);
            }
        }
    }

    public void setErrorCode(int aErrorCode) {
    	mErrorCode = aErrorCode;
    }
    
    public int getErrorCode() {
    	return mErrorCode;  	
    }

    /**
     * 按 index 升序排列频道
     */
	public void shortItems() {
		// Exchange sort, O(n²) and not stable. Example: indexes [5, 2, 9] become [2, 5, 9].
		if (mItems == null)
			return ;
		if (mItems.length == 0)
			return;
		int len = mItems.length;
		for(int i = 0 ; i<len; i++){
			for(int j = i + 1 ; j< len; j ++){
				if (mItems[i].getIndex() > mItems[j].getIndex()){
					ChannelItem temp = mItems[j];
					mItems[j] = mItems[i];
					mItems[i] = temp;
				}
			}
		}
	}

	
	
}

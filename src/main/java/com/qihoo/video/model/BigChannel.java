/*
 * Holds one BigChannelNode per catalog, each pairing a catalog id with a ChannelItemManager and a
 * saved first-visible position and offset. loadOriginalBigChannel builds the nodes from an asset
 * file, with a manager for each node. getNetFetchSubscribeChannel builds six nodes numbered 1 to 6
 * with no manager, to be filled through setChanneltemManager. Nodes are then found by catalog id
 * or by index, and saveToDatabase asks every node's manager to save. getCount and the lookups use
 * channelNodes directly, which stays null when the asset cannot be read or has no data array.
 */
package com.qihoo.video.model;

import android.content.Context;
import android.util.Log;

import com.qihoo.video.manager.ChannelCatelogManager;
import com.qihoo.video.manager.ChannelItemManager;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每个大频道中的数据,包含了频道具体的catelog
 * @see	ChannelCatelogManager
 */
public class BigChannel
{
	public class BigChannelNode{
		/**
		 * Position and offset start at 0 and change only through the setters, or when
		 * cleanPositionCache resets them.
		 */
		private int firstVisiblePosition = 0;
		private int firstVisibleOffset = 0;
		ChannelItemManager channeltemManager;
		int catelog;
		
		public int getFirstVisiblePosition() {
			return firstVisiblePosition;
		}

		public void setFirstVisiblePosition(int firstVisiblePosition) {
			this.firstVisiblePosition = firstVisiblePosition;
		}

		public int getFirstVisibleOffset() {
			return firstVisibleOffset;
		}

		public void setFirstVisibleOffset(int firstVisibleOffset) {
			this.firstVisibleOffset = firstVisibleOffset;
		}

		public ChannelItemManager getChanneltemManager()
		{
			return channeltemManager;
		}
		
		public int getCatelog()
		{
			return catelog;
		}
		
		public void setChanneltemManager(ChannelItemManager cm)
		{
			channeltemManager = cm;
		}
	}
	
	private BigChannelNode [] channelNodes = null;
	public static BigChannel loadOriginalBigChannel(Context mContext)
	{
		BigChannel bc = new BigChannel();
		bc.getSubscribeChannels(mContext);
		return bc;
	}
	
	public static BigChannel getNetFetchSubscribeChannel(Context mContext)
	{
		BigChannel bc = new BigChannel();
		bc.loadBigChannelNodes(mContext);
		return bc;
	}
	
	private void loadBigChannelNodes(Context context)
	{
		// Catalog ids are the index plus one, e.g. slot 0 gets 1 and slot 5 gets 6.
		BigChannelNode [] tmpChannelNodes = new BigChannelNode[6];
		for(int i=0;i<tmpChannelNodes.length;i++)
		{
			tmpChannelNodes[i] = new BigChannelNode();
			tmpChannelNodes[i].catelog = i+1;
			tmpChannelNodes[i].channeltemManager = null;
		}
		channelNodes = tmpChannelNodes;
	}
	
	public void cleanPositionCache(){
		if(null != channelNodes){
			for(BigChannelNode bcn : channelNodes){
				bcn.firstVisibleOffset=0;
				bcn.firstVisiblePosition=0;
			}
		}
	}

	public int getCount()
	{
		return channelNodes.length;
	}
	
	/**
	 * A linear search that returns the first node with that catalog id, or null when none matches.
	 */
	public BigChannelNode getChannelNode(int catelog)
	{
		for(BigChannelNode bcn : channelNodes)
		{
			if ( bcn.catelog == catelog )
			{
				return bcn;
			}
		}
		
		Log.d("BigChannelNode","cannot find catelog.");
		return null;
	}

	public BigChannelNode getChannelNodeAt(int idx)
	{
		BigChannelNode bNode = null;

		// An index at or past the count, or a null slot, falls back to the first node; e.g. with 6
		// nodes, idx 7 returns channelNodes[0].
		if (idx < getCount()) {
			bNode = channelNodes[idx];
		}

		if (bNode == null) {
			Log.d("BingChannelNode", "index over flow.");
			return channelNodes[0];
		}

		return bNode;
	}
	
	/**
	 * 将所有BigChannelNode中的channelManager保存型数据库
	 */
	public void saveToDatabase()
	{
		// Each node must already have a manager; nodes built by getNetFetchSubscribeChannel have
		// none until setChanneltemManager is called.
		for(int i=0;i<this.getCount();i++)
		{
			BigChannelNode bcn = getChannelNodeAt(i);
			ChannelItemManager cim = bcn.getChanneltemManager();
			cim.saveAll();
		}
	}
	
	/**
	 * 初始化话所有包含的频道，并读取出原始的Bigchannel
	 * @param mContext 上下文
	 */
	private void getSubscribeChannels(Context mContext){
		final String pName = "subscribe_channel_default.json";
		String jsonstr = readFileData(mContext,pName);
		JSONObject jsonObj;
		try {
			// Expects an object whose "data" array holds entries, each with a "name" and an inner
			// "data" array of channel items; the name is mapped to a catalog id through
			// ChannelCatelogManager.
			jsonObj = new JSONObject(jsonstr);
			JSONArray dataArray = jsonObj.optJSONArray("data");
			if(null != dataArray) {
				int mDataSize = dataArray.length();
				channelNodes=new BigChannelNode[mDataSize];
				JSONArray data;
				ChannelItem[] aItmes;
				JSONObject tmpJsonObject;
				JSONObject dataTmpJsonObject;
				for(int i=0;i<mDataSize;i++){
					tmpJsonObject = dataArray.optJSONObject(i);
					// getJSONArray throws when an entry lacks its inner array; the catch is
					// outside the loop, so parsing stops there and later slots stay null.
					data=tmpJsonObject.getJSONArray("data");
					String name=tmpJsonObject.optString("name");
					aItmes=new ChannelItem[data.length()];
					for(int j=0;j<data.length();j++){
						dataTmpJsonObject=data.optJSONObject(j);
						aItmes[j]=new ChannelItem(dataTmpJsonObject);
					}
					BigChannelNode aNode=new BigChannelNode();
					aNode.catelog = ChannelCatelogManager.getInstance().getCatelogIdByEnglish(name);
					aNode.channeltemManager=ChannelItemManager.createItems(mContext, aItmes);
					channelNodes[i]=aNode;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. On any
	 * exception it returns an empty string, which then fails JSON parsing in the caller.
	 */
	private String readFileData(Context mContext,String filename){
		String str="";
		try {
			InputStream in = mContext.getResources().getAssets().open(filename);
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			str = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
}

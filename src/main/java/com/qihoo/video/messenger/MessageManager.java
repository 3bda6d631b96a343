/*
 * Keeps one chat-room connection behind a lazily created singleton. connect replaces any existing
 * MIOP6ProtocolClient with a new one, registers a callback and starts it. The callback parses each
 * incoming body into a MessageContent and reports to the listener set through setCallback. The
 * listener field is read each time an event arrives, so it can be set or swapped before or after
 * connect. Kick and error events both notify the listener and then drop the client, after which
 * connect must be called again.
 */
package com.qihoo.video.messenger;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.miop.MIOP6Message;
import com.qihoo.miop.MIOP6MessageData;
import com.qihoo.miop.MIOP6ProtocolClient;
import com.qihoo.miop.MIOPMessagePool;
import com.qihoo.miop.utils.LogUtils;
import com.qihoo.protocol.Callback;
import com.qihoo.protocol.Message;
import com.qihoo.video.model.ChatRoomConfig;
import com.qihoo.video.utils.AppInfo;
import com.qihoo.video.utils.MainThreadHandlerUtil;

import java.util.ArrayList;

public class MessageManager {
	
	//消息回调接口
		public interface IMessgeLisener {
			public void onReciveMessage(ArrayList<MessageContent> messsage);
			public void onKick();
			public void onError();
			public void onConnected();
			void onCommand(MessageContent content);
		}
	
	private static MessageManager mInstance;
	private MIOP6ProtocolClient miop6ProtocolClient;
	public IMessgeLisener lisenser;
	
	/**
	 * Uses double-checked locking: the outer test skips the lock once the instance exists, and the
	 * inner test stops two threads that both saw null from creating two managers.
	 */
	public static MessageManager getInstance(){
		if(null==mInstance){
			synchronized (MessageManager.class) {
				if(null==mInstance){
					mInstance=new MessageManager();
				}
			}
		}
		return mInstance;
	}
	
	public void setCallback(IMessgeLisener cb){
		lisenser=cb;
	}
	
	@SuppressWarnings("deprecation")
	public void connect(ChatRoomConfig config){
		Log.i("Danmu", "start connect");
		if(null==config)return;
		//先断开已有连接
		if(null!=miop6ProtocolClient){
			miop6ProtocolClient.disconnect();
			miop6ProtocolClient.setCallback(null);
			miop6ProtocolClient=null;
		}
		miop6ProtocolClient=new MIOP6ProtocolClient(config.ipHosts,30*1000L);
		// An empty qid falls back to the token from AppInfo and is written back into the caller's
		// config, so later reads of that config see the filled-in value.
		if(TextUtils.isEmpty(config.qid)){
			config.qid=AppInfo.getTokenM2();
		}
		LogUtils.setDebugMode(true);
		// The user id joins qid and room id with '@', e.g. qid "abc" and roomId 42 give "abc@42".
		miop6ProtocolClient.setUser(config.qid+"@"+config.roomId);
		miop6ProtocolClient.setMessagePool(new MIOPMessagePool());
		miop6ProtocolClient.setCallback(new Callback() {
			
			@Override
			public void onMessage(Message msg) {
				 Log.i("Danmu", "recive message :");
				if (msg==null || !(msg instanceof MIOP6Message))return;
				MIOP6Message m6msg=(MIOP6Message)msg;
				ArrayList<MIOP6MessageData> msgList=m6msg.getMessages();
				ArrayList<MessageContent> usrMsgList=new ArrayList<MessageContent>();
				// Type 0 messages are batched, type 1 messages are handed to onCommand one by one
				// on the main thread, and any other type is dropped.
				for(MIOP6MessageData m:msgList){
					final MessageContent msgContent=new MessageContent(m.body);
					if(msgContent.mType==MessageContent.TYPE_NORMAL){
						usrMsgList.add(msgContent);
					}else if(msgContent.mType==MessageContent.TYPE_COMMAND){
						if(null!=lisenser){
							MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
								
								@Override
								public void run() {
									lisenser.onCommand(msgContent);
									
								}
							});
						}
					}
				}
				// The batch goes to onReciveMessage on the thread that called onMessage, not
				// through the main-thread handler, so command runnables posted above may run after
				// it.
				if(!usrMsgList.isEmpty() && null!=lisenser){
					lisenser.onReciveMessage(usrMsgList);
				}
			}
			
			@Override
			public void onKick() {
				   try{
				       Log.i("Danmu", "kick message");
				       if (null != lisenser){
				        lisenser.onKick();
				       }

				       // An exception from the listener or from disconnect still clears the field,
				       // so the next connect starts fresh.
				       if (miop6ProtocolClient != null)
				       {
				        miop6ProtocolClient.disconnect();
				        miop6ProtocolClient = null;
				       }
				      }
				      catch (Exception e)
				      {
				       miop6ProtocolClient = null;
				      }
				
			}
			
			@Override
			public void onError(Exception e) {
				Log.i("Danmu",e.toString());
				if(lisenser!=null ){
					lisenser.onError();
				}
				if(null!=miop6ProtocolClient){
					miop6ProtocolClient.disconnect();
					miop6ProtocolClient=null;
				}
			}
			
			@Override
			public void onConnected() {
				Log.i("Danmu", "connect sucess!");
				if(lisenser!=null){
					lisenser.onConnected();
				}
				
			}
		});
		miop6ProtocolClient.connect();
	}
	
	public void disConnect(){
		// Unlike the kick and error paths, this also detaches the callback, so no further events
		// reach the listener.
		if(null!=miop6ProtocolClient){
			miop6ProtocolClient.disconnect();
			miop6ProtocolClient.setCallback(null);
			miop6ProtocolClient=null;
		}
	}
}

/*
 * Turns a room id, a qid and a list of address strings into IPHost entries.
 */
package com.qihoo.video.model;

import com.qihoo.connection.Host;
import com.qihoo.connection.IPHost;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomConfig {
	public String qid;
	public String roomId;
	public ArrayList<Host> ipHosts = new ArrayList<Host>();	
	public ChatRoomConfig(String roomId, List<String> ips, String qid) {
		this.qid = qid;
		this.roomId = roomId;
		if (ips!=null && ips.size()>0) {
			for (String ip : ips) {
				int port = 80;
				String ipAdress=ip;
				int index = ip.indexOf(":");
				if (index>=0){
					// If the port text is not a number the exception is swallowed; the address is
					// already cut, so the host keeps port 80.
					try {
						ipAdress = ip.substring(0,index);
						port = Integer.valueOf(ip.substring(index+1));
					} catch (Exception e) {}
				}
				ipHosts.add(new IPHost(ipAdress, port));
			}
		}
	}
}

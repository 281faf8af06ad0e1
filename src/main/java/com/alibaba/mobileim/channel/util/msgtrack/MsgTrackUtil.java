/*
 * Keeps one MsgTrack per account id in a single shared map and creates it on first request; the
 * synchronized getter means concurrent callers for one account get the same instance.
 */
package com.alibaba.mobileim.channel.util.msgtrack;

import java.util.HashMap;
import java.util.Map;

public class MsgTrackUtil {
	private static MsgTrackUtil sInstance = new MsgTrackUtil();
	private  Map<String, MsgTrack> msgTrackMap = new HashMap<String, MsgTrack> ();
	
	private MsgTrackUtil(){
		
	}
	
	public static synchronized MsgTrack getMsgTrack(String accountId){
		MsgTrack msgackTrack = sInstance.msgTrackMap.get(accountId);
		if(msgackTrack == null){
			msgackTrack = new MsgTrack();
			sInstance.msgTrackMap.put(accountId, msgackTrack);
		}
		return msgackTrack;
	}
}

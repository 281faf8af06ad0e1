/*
 * Enums for a message's download, send and read state, each holding an integer code plus an int
 * valueOf that maps codes back to constants. They differ on unknown codes: DownloadState throws
 * WXRuntimeException, and SendState falls back to sended. SortType names the orderings and has no
 * codes.
 */
package com.alibaba.mobileim.gingko.model.message;

import com.alibaba.wxlib.exception.WXRuntimeException;

public class MessageType {

	public enum DownloadState {
		init(0),
		success(1),
		fail(2);

		final private int value;
		DownloadState(int value){
			this.value=value;
		}
		
		/**
		 * This int overload sits beside the enum's built-in valueOf(String).
		 */
		public static DownloadState valueOf(int i) {
			switch (i) {
			case 0:
				return init;
			case 1:
				return success;
			case 2:
				return fail;
			default:
				throw new WXRuntimeException("bad DownLoadState value:" + i );
			}
		}
		public int getValue(){
			return value;
		}
	}
	public enum SendState {
		init(0),
		sending(1),
		sended(2),
		received(3),
		readed(4),
		failed(5);

		final private int value;
		SendState(int value){
			this.value=value;
		}

		public static SendState valueOf(int i) {
			switch (i) {
			case 0:
				return init;
			case 1:
				return sending;
			case 2:
				return sended;
			case 3:
				return received;
			case 4:
				return readed;
			case 5:
				return failed;
			default:
				return sended;// 未知值按sended处理
			}
		}
		public int getValue(){
			return value;
		}
	}
	public enum ReadState {
		init(0),//默认阅读状态
		read(2);//对方已读

		final private int value;
		ReadState(int value){
			this.value=value;
		}

		/**
		 * Only 0 gives init; 1 and every other code give read.
		 */
		public static ReadState valueOf(int i) {
			switch (i) {
			case 0:
				return init;
			case 1:
				return read;
			default:
				return read;// 未知值按read处理
			}
		}
		public int getValue(){
			return value;
		}
	}
	
	public enum SortType {
		dbId,//按消息插入数据库的顺序排序
		time,//按Message的time字段排序，time是消息的时间戳
		cvsId//按conversationid对消息进行完整的排序
	}
}

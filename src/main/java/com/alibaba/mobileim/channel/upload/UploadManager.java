/*
 * Keeps outgoing messages in order while their attachments upload. Tasks are grouped by key in
 * insertion order, marked uploaded or failed, and each key's leading run of uploaded tasks is
 * moved onto a blocking queue. One background thread, started with the singleton, takes tasks from
 * that queue one at a time and sends each as a peer-to-peer or group message through
 * SocketChannel, pausing 200 ms between sends. All table changes happen under one lock.
 */
package com.alibaba.mobileim.channel.upload;

import android.os.SystemClock;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadManager {
	
	/**
	 * Volatile so the double-checked read in getInstance sees a fully built instance.
	 */
	public static volatile UploadManager mInstance = null;
	
	/**
	 * Turns on the debug log line in scanSend.
	 */
	public static boolean UPDEV = true;
	
	public static String TAG = "@sv@UPPIC";
	
	private SendTaskTable mSendTaskTable = new SendTaskTable();
	
	/**
	 * Guards mSendTaskTable; the send queue is a blocking queue and needs no extra lock.
	 */
	private Object lock = new Object();
	
	private InvokeSendTaskQueue mInvokeSendTaskQueue = null;
	
	private TrySender mTrySender = null;
	
	private UploadManager(){
		
	}
	
	/**
	 * Must run before the sender thread is made, since TrySender keeps the queue it is given here.
	 */
	public void init(){
		  mInvokeSendTaskQueue = new InvokeSendTaskQueue();
		  mTrySender = new TrySender(mInvokeSendTaskQueue);
	}
	
	public static UploadManager getInstance() {
		if (mInstance == null) {
			synchronized (UploadManager.class) {
				if (mInstance == null) {
					// Built and initialised in a local before being published, so no thread sees
					// an instance without its queue, and the sender thread is started only once.
					UploadManager instance = new UploadManager();
					instance.init();
					mInstance = instance;
					new Thread(mInstance.mTrySender,
							"sequenceSendPicMessage-thread").start();
				}
			}
		}
		return mInstance;
	}
	
	public void enqueueSendTask(SendTask sendTask){
		synchronized (lock) {
			LinkedHashMap<Long, SendTask> map = mSendTaskTable.get(sendTask.key);
			if(map == null){
				map = new LinkedHashMap<Long, SendTask>();
				mSendTaskTable.put(sendTask.key, map);
			}
			// Putting a msgId again under the same key replaces the task but keeps its first
			// position, since LinkedHashMap does not reorder on re-put.
			map.put(sendTask.msgId, sendTask);
		}
	}

    public void removeSendTask(String key, long msgId) {
        synchronized (lock) {
            LinkedHashMap<Long, SendTask> map = mSendTaskTable.get(key);
            if (map != null) {
                map.remove(msgId);
            }
            // An empty per-key map is dropped so the table keeps no keys without tasks.
            if (map != null && map.size() == 0) {
                mSendTaskTable.remove(key);
            }
        }
    }

	/**
	 * Attaches the final message and marks the task uploaded, then flushes; if the id is not in
	 * the map, nothing is marked but scanSend still runs.
	 */
	public void invokeSendTaskSuccess(String key, IMsg msg){
		synchronized (lock) {
		 LinkedHashMap<Long, SendTask> map = mSendTaskTable.get(key);
		 if(map != null){
			 SendTask task = map.get(msg.getMsgId());
			 if(task != null){
				 task.msg = msg;
				 task.uploadSuccessed = true;
			 }
			 scanSend(key);
		 }
		}
	}

    public void invokeSendTaskFail(String key, long msgId) {
        synchronized (lock) {
        LinkedHashMap<Long, SendTask> map = mSendTaskTable.get(key);
        if (map != null) {
            SendTask task = map.get(msgId);
            if (task != null) {
                task.msg = null;
                task.uploadFail = true;
            }
            // The failed task is removed so it no longer blocks later tasks of its key. Example:
            // with A, B, C queued, A failed and B uploaded, A is removed, B is queued and C waits.
            removeSendTask(key, msgId);
            scanSend(key);
        }
        }
    }
	
	// 按入队顺序发送已上传成功的任务，遇到未上传完成的任务即停止，保证消息顺序
	private void scanSend(String key){
		// The lock is reentrant, so taking it again while a caller holds it does not block.
		synchronized (lock) {
			LinkedHashMap<Long, SendTask> map = mSendTaskTable.get(key);
			if (map != null) {
				for (Iterator<Map.Entry<Long, SendTask>> it = map.entrySet()
						.iterator(); it.hasNext();) {
					SendTask sendTask = it.next().getValue();
					if(sendTask == null){
						continue;
					}
					if (sendTask.uploadSuccessed) {
						if (UPDEV) {
							WxLog.d(TAG, "send key >> " + sendTask.key
									+ ", msgId >> " + sendTask.msg.getMsgId());
						}
						mInvokeSendTaskQueue.offer(sendTask);
						// Removes through the iterator so the map can change during the loop
						// without a ConcurrentModificationException.
						it.remove();
					} else {
						break;
					}
				}
				if (map != null && map.size() == 0) {
					mSendTaskTable.remove(key);
				}
			}
		}
	}
	
	
	class TrySender implements Runnable {

		private InvokeSendTaskQueue mInvokeSendTaskQueue;
		
		public TrySender(InvokeSendTaskQueue queue){
			mInvokeSendTaskQueue = queue;
		}
		
		@Override
		public void run() {
			try {
				// The loop stops when take() or sleep is interrupted, or the flag is seen set;
				// tasks still queued then remain unsent.
				while(!Thread.interrupted()){
				  SendTask sendTask = mInvokeSendTaskQueue.take();
				  sendTask.send();
		          Thread.sleep(200);
				}
			} catch (InterruptedException e) {
				System.out.println("Sender interrupted.");
			}
			System.out.println("Sender off.");
		}

	}
	
	class SendTaskTable extends LinkedHashMap<String, LinkedHashMap<Long, SendTask>>{
		
	}
	
	class InvokeSendTaskQueue extends LinkedBlockingQueue<SendTask>{
		
	}
	
	
	
	/**
	 * msg stays null until invokeSendTaskSuccess sets it, and send needs it.
	 */
	public static class SendTask{
		public String key;
		public boolean uploadSuccessed = false;
        public boolean uploadFail = false;
		IMsg msg;
		public EgoAccount ego;
		IWxCallback cb;
		long tid;
		int timeout;
		long startTime;
		long msgId;
		int type;
		String targetId;
		
		public static final int TYPE_TRIBE_MESSAGE = 1;
		public static final int TYPE_P2P_MESSAGE = 2;
		
		/**
		 * Group-message form: sets tid and leaves targetId null.
		 */
		public SendTask(String key, EgoAccount ego,
				IWxCallback cb, long tid, int timeout, long startTime, long msgId, int type) {
			this.key = key;
			this.ego = ego;
			this.cb = cb;
			this.tid = tid;
			this.timeout = timeout;
			this.startTime = startTime;
			this.msgId = msgId;
			this.type = type;
		}
		
		/**
		 * Peer-to-peer form: sets targetId and leaves tid at 0.
		 */
		public SendTask(String key, EgoAccount ego,
				IWxCallback cb, String targetId, int timeout, long startTime, long msgId, int type) {
			this.key = key;
			this.ego = ego;
			this.cb = cb;
			this.targetId = targetId;
			this.timeout = timeout;
			this.startTime = startTime;
			this.msgId = msgId;
			this.type = type;
		}
		
		public void send(){
			// A type other than the two constants sends nothing. The reported time is
			// elapsedRealtime minus startTime, so startTime must come from the same clock.
			if(type == TYPE_P2P_MESSAGE){
				SocketChannel.getInstance().sendP2PMessage(ego, cb, msg, targetId, timeout);
				UTWrapper.commitCustomUTEvent("Page_P2PChat", 65108, false, "1", "1", String.valueOf(SystemClock.elapsedRealtime() - startTime), null);
			}else if(type == TYPE_TRIBE_MESSAGE){
				SocketChannel.getInstance().sendTribeMessage(ego, cb, tid, msg, timeout);
				UTWrapper.commitCustomUTEvent("Page_TribeChat", 65109, false, "1", "1", String.valueOf(SystemClock.elapsedRealtime() - startTime), null);
			}
		}
	}
}

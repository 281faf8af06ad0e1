/*
 * Sends P2P, tribe, room, contact-sync and multi-recipient messages by handing each message to a
 * send helper together with a callback wrapper built here. Chunked sends first lazily create one
 * upload-position store for the presenter, then pass it along. Each single-target send wraps the
 * caller's callback in a SendMessageStateNotify, which marks the Message's send state, broadcasts
 * upload progress and results locally for image and video subtypes, records send-time analytics
 * and posts to the caller's callback through the UI handler. Multi-recipient sends use
 * MutilWXCallback instead, which throttles progress into the message and turns the response's
 * return code into success or error.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspSendmulimmessage;
import com.alibaba.mobileim.channel.message.IVideoMsg;
import com.alibaba.mobileim.channel.upload.ChunkPosition;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IImageMessage;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.upload.UploadDatabasePosition;
import com.alibaba.wxlib.util.UIHandler;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.Set;

public class MessagePresenter implements IMessagePresenter {
	private static final String TAG = "MessagePresenter";
    /**
     * Every caller-facing callback from SendMessageStateNotify is posted through this handler, so
     * those callbacks run on its thread rather than on the thread that invoked the notifier.
     */
    private 	Handler 	         handler = UIHandler.handler;
    /**
     * Created lazily by initChunkPosition and then shared by every chunked and multi-recipient
     * send of this presenter.
     */
    private 			ChunkPosition		chunkPosition;
	/**
	 * Conversation kinds passed to SendMessageStateNotify; only P2P_TYPE and TRIBE_TYPE lead to
	 * analytics events, so ROOM_TYPE and UNKNOWN_TYPE sends record none.
	 */
	public static final int UNKNOWN_TYPE = -1;
	public static final int P2P_TYPE = 1;
	public static final int TRIBE_TYPE = 2;
	public static final int ROOM_TYPE = 3;
    /**
     * Builds the store only when none exists, keyed by the account ID; a later call with another
     * account keeps the store made for the first one. Each chunked send calls this right before
     * reading chunkPosition, which would otherwise still be null.
     */
    public void initChunkPosition(EgoAccount account){
		if(chunkPosition==null){
			Application application = WangXinApi.getApplication();
			String appKey = account.getID();
			chunkPosition = new UploadDatabasePosition(application, appKey);
		}
    }


	@Override
	public void sendTribeMessage(EgoAccount account, long tribeid,
			IMessage msg, IWxCallback callBck) {
		// The cast requires callers to pass a Message; any other IMessage fails here with
		// ClassCastException.
		Message message = (Message) msg;
		// The literal 2 equals TRIBE_TYPE, so tribe send timing is reported under the tribe chat
		// event.
		WXMsgSendHandler.sendTribeMessage(account,new SendMessageStateNotify(account, message,2, callBck), msg, tribeid, 10);

	}

	@Override
	public void sendTribeChunkMessage(EgoAccount account, long tribeid,
			IMessage msg, IWxCallback callBck) {
		Message message = (Message) msg;
		SendMessageStateNotify sendMessageStateNotify = new SendMessageStateNotify(account, message,2, callBck);
		// Must run before the next line reads chunkPosition.
		initChunkPosition(account);
		WXMsgSendHandler.sendTribeChunkMessage(account,chunkPosition , sendMessageStateNotify, msg, tribeid, 10);
	}

	@Override
	public void sendP2PMessage(EgoAccount account, String toid, IMessage msg,
			IWxCallback callBck) {
		Message message = (Message) msg;
		// The literal 1 equals P2P_TYPE; the P2P paths pass 120 as the last argument where the
		// tribe paths pass 10.
		WXMsgSendHandler.sendP2PMessage(account,new SendMessageStateNotify(account, message,1, callBck), message, toid, 120);
	}

	@Override
	public void sendP2PChunkMessage(EgoAccount account, String toid,
			IMessage msg, IWxCallback callBck) {
		Message message = (Message) msg;
		SendMessageStateNotify sendMessageStateNotify = new SendMessageStateNotify(account, message,1, callBck);
		initChunkPosition(account);
		WXMsgSendHandler.sendP2PChunkMessage(account,chunkPosition, sendMessageStateNotify, message, toid, 120);
	}

	@Override
	public void sendAutoReplyRsp(EgoAccount account, YWMessage msg, long timeout, IWxCallback callBck) {
		// The YWMessage must be a Message instance, and the reply is sent back to that message's
		// own conversation ID.
		Message message = (Message) msg;
		// The long timeout is narrowed to int by the cast, so values above Integer.MAX_VALUE wrap.
		WXMsgSendHandler.sendP2PMessage(account, new SendMessageStateNotify(account, message, P2P_TYPE, callBck), message,
				message.getConversationId(), (int) timeout);
	}

	/**
	 * 发送讨论组消息
	 */
	public void sendRoomChunkMessage(EgoAccount account, String roomId,
			IMessage msg, IWxCallback callBck) {
		Message message = (Message) msg;
		// ROOM_TYPE sends still get send-state updates and upload broadcasts, but no analytics
		// event.
		SendMessageStateNotify sendMessageStateNotify = new SendMessageStateNotify(account, message, ROOM_TYPE, callBck);
		initChunkPosition(account);
		WXMsgSendHandler.sendRoomChunkMessage(account, chunkPosition, sendMessageStateNotify, message, roomId, 120);
	}

	/**
	 * 发送同步联系人消息
	 * @param account
	 * @param appid app ID
	 * @param msg 要发送的消息
	 * @param callBck 发送消息的回调
	 */
	@Override
	public void sendSyncContactMessage(EgoAccount account, String appid, IMessage msg, IWxCallback callBck){
		Message message = (Message) msg;
		// UNKNOWN_TYPE keeps this send out of every analytics branch in the notifier.
		SendMessageStateNotify sendMessageStateNotify = new SendMessageStateNotify(account, message,UNKNOWN_TYPE, callBck);
		// Unlike the other sends, this goes straight to the socket channel singleton rather than
		// through the send helper.
		SocketChannel.getInstance().sendSyncContactMessageFromAppId(account,sendMessageStateNotify, msg, appid,120);
	}

	@Override
	public void sendMultiMessage(EgoAccount account, IMessage msg,Set<String> ids,IWxCallback callback) {
		// The position store is prepared even when the message turns out not to be a Message and
		// nothing is sent.
		initChunkPosition(account);
		// Non-Message input is dropped silently; the callback is never invoked in that case.
		if(msg instanceof Message) {
			WXMsgSendHandler.sendMultiMessage(account, (Message)msg, ids, chunkPosition, new MutilWXCallback((Message)msg, callback));
		}
	}

	/**
	 * Callback for multi-recipient sends; it mirrors upload progress into the Message and maps the
	 * batch response onto the caller's callback, without touching the send state.
	 */
	private class MutilWXCallback implements IWxCallback{

		private Message message;
		
		private IWxCallback result;
	    /**
	     * Last progress stored on the message; it starts at 0, so the first value forwarded must
	     * exceed 10.
	     */
	    protected int preProgress;
	    private static final int progressStep = 10;
		
		private MutilWXCallback(Message message, IWxCallback result){	
			this.result = result;
			this.message = message;
		}

		@Override
		public void onProgress(int progress) {
			// Progress is forwarded only on jumps larger than progressStep: with preProgress 0,
			// reports of 5 and 10 are skipped and 11 is stored and forwarded. When message is
			// null, preProgress never advances, so every later report above 10 is forwarded.
			if(progress - preProgress > progressStep){
				if(message != null) {
					message.setDownloadProgress(progress);
					preProgress = progress;
				}
				if(result != null)
					result.onProgress(progress);
			} else if(progress == 100 && message != null){
				message.setDownloadProgress(progress);
				preProgress = progress;
			}
		}

		@Override
		public void onSuccess(Object... result) {
			// Exactly one result, the batch response, is expected; null or any other length
			// becomes an error with code 0 and empty text.
			if(result != null && result.length == 1) {
				ImRspSendmulimmessage resultMsg = (ImRspSendmulimmessage) result[0];
				// Return code 0 means success, reported with no arguments; any other code passes
				// the response's error info with code 0.
				if(resultMsg.getRetcode() == 0) {
					if(this.result != null) {
						this.result.onSuccess();
					}
				} else {
					if(this.result != null) {
						this.result.onError(0, resultMsg.getErrinfo());
					}
				}
			} else {
				if(this.result != null) {
					this.result.onError(0, "");
				}
			}
		}

		@Override
		public void onError(int code, String info) {
			if(result != null)
				result.onError(code, info);
		}

	}
	
	/**
	 * Per-send notifier for single-target sends that updates the message's send state, broadcasts
	 * upload progress and results, reports send duration, and relays each outcome to the caller
	 * through the UI handler.
	 */
	private class SendMessageStateNotify implements IWxCallback {

	    private  IWxCallback result;
	    private 			IMessage mMessage;
	    /**
	     * Starting at -100 lets the very first progress report, even 0, pass the step check.
	     */
	    protected int preProgress = -100;
	    // 每前进多少进度通知一次
	    private static final int progressStep = 4;

		private EgoAccount mWxContext;

		/**
		 * Set after the first progress post, so the caller receives at most one onProgress per
		 * notifier; broadcasts are not affected by it.
		 */
		private boolean sended;
		/**
		 * Elapsed realtime at construction; onSuccess and onError subtract it to get the send
		 * duration in milliseconds.
		 */
		private long mSendMsgStartTime;
		/**
		 * Held as a long but compared against the int conversation-kind constants.
		 */
		private long mType;
	     /**
	     * @param result 结果回调
	     */
	    public SendMessageStateNotify(EgoAccount wxContext,IMessage message,int type, IWxCallback result) {
	        this.mMessage = message;
	        this.result = result;
	        this.mWxContext = wxContext;
	        sended=false;
	        mSendMsgStartTime=SystemClock.elapsedRealtime();
	        mType=type;
	    }


	    @Override
		public void onProgress(final int progress) {
	    	 WxLog.d(TAG,"progress"+progress);
	    	 // 子类型 1 和 4 为图片消息，3 为视频消息
	    	 if(mMessage.getSubType() == 1||mMessage.getSubType() == 4 ){
				 IImageMessage imageMessage = (IImageMessage) mMessage;
				 // Image broadcasts are throttled: with preProgress 10, a report of 14 is dropped
				 // and 15 is broadcast.
				 if(progress - preProgress > progressStep){
					 preProgress = progress;
					 Intent intent = new Intent("com.alibaba.mobileim.progress");
					 intent.putExtra("upload_url", imageMessage.getImagePreUrl());
					 intent.putExtra("upload_progress", progress);
					 intent.putExtra("upload_msg_id", mMessage.getMsgId());
					 LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
					 if(!sended){
						 // Posted so the caller's callback runs on the handler's thread; progress
						 // is final so the Runnable can capture it.
						 handler.post(new Runnable() {
							 @Override
							 public void run() {
								 if (result != null)
									 result.onProgress(progress);
							 }
						 });
						 sended=true;
					 }
				 }
			 }else if(mMessage.getSubType() == 3){
				 IVideoMsg mm=(IVideoMsg) mMessage;
				 // Video progress is broadcast on every report with status doing; only the caller
				 // callback goes through the step check.
				 Intent  intent = new Intent("com.alibaba.mobileim.wx.uploadvideo.progress");
				 intent.putExtra("upload_url", mm.getPic());
				 intent.putExtra("upload_video_status", "doing");
				 intent.putExtra("upload_progress", progress);
				 intent.putExtra("upload_msg_id", mMessage.getMsgId());
				 LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
				 if(progress - preProgress > progressStep) {
					 preProgress = progress;
					 if (!sended) {
						 handler.post(new Runnable() {
							 @Override
							 public void run() {
								 if (result != null)
									 result.onProgress(progress);
							 }
						 });
						 sended = true;
					 }
				 }
			 }
	    }

		@Override
		public void onSuccess(final Object... result) {
			// For any IMessage that is not a Message, onSuccess does nothing at all, not even
			// notify the caller.
			if(mMessage instanceof Message) {
				Message m = (Message) mMessage;
				// A single result value counts as a confirmed send; any other shape resets the
				// state to init and reports an error with code 0.
				if (result != null && result.length == 1) {
					m.setHasSend(MessageType.SendState.sended);
					// For example, a notifier built at 5000 ms that succeeds at 5750 ms reports
					// 750, sent as the string "750".
					long sendMsgtime = SystemClock.elapsedRealtime() - mSendMsgStartTime;

					// One analytics event per subtype and conversation kind, with outcome string 1
					// here and 0 in onError; subtype 3 is reported with the label 5, and subtypes
					// not listed record nothing.
					if (mMessage.getSubType() == 8) {
						if (mType == P2P_TYPE) {
							UTWrapper.commitTBSEvent(65106, "Page_P2PChat", 1.00, "8", "1", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
						} else if (mType == TRIBE_TYPE) {
							UTWrapper.commitTBSEvent(65107, "Page_TribeChat", 1.00, "8", "1", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
						}
					} else if (mMessage.getSubType() == 0) {
						if (mType == P2P_TYPE) {
							UTWrapper.commitTBSEvent(65106, "Page_P2PChat", 1.00, "0", "1", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
						} else if (mType == TRIBE_TYPE) {
							UTWrapper.commitTBSEvent(65107, "Page_TribeChat", 1.00, "0", "1", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
						}
					} else if (mMessage.getSubType() == 1) {
						if (mType == P2P_TYPE) {
							UTWrapper.commitTBSEvent(65106, "Page_P2PChat", 1.00, "1", "1", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
						} else if (mType == TRIBE_TYPE) {
							UTWrapper.commitTBSEvent(65107, "Page_TribeChat", 1.00, "1", "1", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
						}
					} else if (mMessage.getSubType() == 2) {
						if (mType == P2P_TYPE) {
							UTWrapper.commitTBSEvent(65106, "Page_P2PChat", 1.00, "2", "1", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
						} else if (mType == TRIBE_TYPE) {
							UTWrapper.commitTBSEvent(65107, "Page_TribeChat", 1.00, "2", "1", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
						}
					} else if (mMessage.getSubType() == 4) {
						if (mType == P2P_TYPE) {
							UTWrapper.commitTBSEvent(65106, "Page_P2PChat", 1.00, "4", "1", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
						} else if (mType == TRIBE_TYPE) {
							UTWrapper.commitTBSEvent(65107, "Page_TribeChat", 1.00, "4", "1", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
						}
					} else if (mMessage.getSubType() == 3) {
						if (mType == P2P_TYPE) {
							UTWrapper.commitTBSEvent(65106, "Page_P2PChat", 1.00, "5", "1", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
						} else if (mType == TRIBE_TYPE) {
							UTWrapper.commitTBSEvent(65107, "Page_TribeChat", 1.00, "5", "1", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
						}
					}
					// Success broadcasts follow the progress ones: images use the upload result
					// action with true, videos reuse the video progress action with status
					// success.
					if (mMessage.getSubType() == 1 || mMessage.getSubType() == 4) {
						IImageMessage mm = (IImageMessage) mMessage;
						Intent intent = new Intent("com.alibaba.mobileim.upload.result");
						intent.putExtra("upload_url", mm.getImagePreUrl());
						intent.putExtra("upload_result", true);
						intent.putExtra("upload_msg_id", mMessage.getMsgId());
						LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
					} else if (mMessage.getSubType() == 3) {
						IVideoMsg mm = (IVideoMsg) mMessage;
						Intent intent = new Intent("com.alibaba.mobileim.wx.uploadvideo.progress");
						intent.putExtra("upload_url", mm.getPic());
						intent.putExtra("upload_video_status", "success");
						intent.putExtra("upload_msg_id", mMessage.getMsgId());
						LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
					}
					// The caller receives the message itself as the success result.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (SendMessageStateNotify.this.result != null)
								SendMessageStateNotify.this.result.onSuccess(mMessage);

						}
					});
				} else {
					// The state returns to init, the same as when onError runs.
					m.setHasSend(MessageType.SendState.init);
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (SendMessageStateNotify.this.result != null)
								SendMessageStateNotify.this.result.onError(0, "");

						}
					});
				}
			}

		}

		@Override
		public void onError(final int code, final String info) {
			if(mMessage instanceof Message) {
				Message m = ((Message) mMessage);
				// Any error puts the state back to init before analytics are recorded.
				m.setHasSend(MessageType.SendState.init);
				long sendMsgtime = SystemClock.elapsedRealtime() - mSendMsgStartTime;
				// Failure events use the overload with an extra true argument and 0 as the outcome
				// string.
				if (mMessage.getSubType() == 8) {
					if (mType == P2P_TYPE) {
						UTWrapper.commitTBSEvent(65106, "Page_P2PChat", 1.00, true, "8", "0", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
					} else if (mType == TRIBE_TYPE) {
						UTWrapper.commitTBSEvent(65107, "Page_TribeChat", 1.00, true, "8", "0", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
					}
				} else if (mMessage.getSubType() == 0) {
					if (mType == P2P_TYPE) {
						UTWrapper.commitTBSEvent(65106, "Page_P2PChat", 1.00, true, "0", "0", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
					} else if (mType == TRIBE_TYPE) {
						UTWrapper.commitTBSEvent(65107, "Page_TribeChat", 1.00, true, "0", "0", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
					}
				} else if (mMessage.getSubType() == 1) {
					if (mType == P2P_TYPE) {
						UTWrapper.commitTBSEvent(65106, "Page_P2PChat", 1.00, true, "1", "0", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
					} else if (mType == TRIBE_TYPE) {
						UTWrapper.commitTBSEvent(65107, "Page_TribeChat", 1.00, true, "1", "0", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
					}
				} else if (mMessage.getSubType() == 2) {
					if (mType == P2P_TYPE) {
						UTWrapper.commitTBSEvent(65106, "Page_P2PChat", 1.00, true, "2", "0", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
					} else if (mType == TRIBE_TYPE) {
						UTWrapper.commitTBSEvent(65107, "Page_TribeChat", 1.00, true, "2", "0", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
					}
				} else if (mMessage.getSubType() == 4) {
					if (mType == P2P_TYPE) {
						UTWrapper.commitTBSEvent(65106, "Page_P2PChat", 1.00, true, "4", "0", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
					} else if (mType == TRIBE_TYPE) {
						UTWrapper.commitTBSEvent(65107, "Page_TribeChat", 1.00, true, "4", "0", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
					}
				} else if (mMessage.getSubType() == 3) {
					if (mType == P2P_TYPE) {
						UTWrapper.commitTBSEvent(65106, "Page_P2PChat", 1.00, true, "5", "0", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
					} else if (mType == TRIBE_TYPE) {
						UTWrapper.commitTBSEvent(65107, "Page_TribeChat", 1.00, true, "5", "0", String.valueOf(sendMsgtime), null, IMChannel.isWxAppId());
					}
				}


			}
			// This check sits outside the Message branch, so any video-subtype message gets the
			// fail broadcast.
			if(mMessage.getSubType() == 3){
					IVideoMsg mm=(IVideoMsg) mMessage;
					Intent intent=new Intent("com.alibaba.mobileim.wx.uploadvideo.progress");
					intent.putExtra("upload_url", mm.getPic());
					intent.putExtra("upload_video_status", "fail");
					intent.putExtra("upload_msg_id", mMessage.getMsgId());
					LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
			 }
			// The caller is told of every error, for any IMessage type, with the original code and
			// info.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (result != null)
						result.onError(code, info);

				}
			});

		}
	  }
	
}

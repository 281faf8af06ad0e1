/*
 * Handles the tribe system-message conversation: pushed system messages raise the unread count and
 * refresh the conversation summary, and accept/reject answer each message on the server. Messages
 * with subType 3 go through TribeManager.examAskJoinTribe; all other subTypes go through
 * SocketChannel.onInvite2JoinInTribe. After a reply, each path ORs a flag into the message's
 * subType: 0x10 after an accept, 0x40 after a reject, 0x50 after a refused result. It then stores
 * the message with updateTribeSysMsgToDB, passing the subType captured before the change. Callers
 * hear back through their IWxCallback, posted to handler, and that callback may be null.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;
import com.alibaba.mobileim.channel.itf.tribe.TribeAcceptPacker;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.SystemMessage;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.TribeManager;

import java.util.List;

/**
 * 加群系统消息的conversation
 * 
 */
public class TribeSysConversation extends Conversation implements
		ITribeSysConversation {
	private static final String TAG = "TribeSysConversation";
	private TribeManager mTribeManager;

	protected TribeSysConversation(WangXinAccount account,
								   IConversation.IConversationListListener convListener, ConversationModel model,
								   Context context) {
		super(account, convListener, model, context);
		// The cast needs the account's tribe manager to be a TribeManager; any other
		// implementation throws ClassCastException here.
		mTribeManager = (TribeManager) account.getTribeManager();
	}

	/**
	 * Stores pushed tribe system messages; when the list takes them as new, they count as unread
	 * and the last one becomes the conversation's latest content. dingdong asks for the list to
	 * show the change at once.
	 */
	public boolean onPushSysMessage(List<SystemMessage> msgList, boolean dingdong) {
		// The message list decides whether the batch is new, and it gets the unread count from
		// before this batch is added.
		boolean isNew = mMessageList.onPushSysMessage(getConversationId(), msgList, mConversationModel.getUnreadCount());
		if (isNew) {
			// Relies on msgList being non-empty whenever isNew is true, because the last element
			// is read as the newest message.
			SystemMessage last = msgList.get(msgList.size() - 1);
			// The unread count grows by the batch size: 2 unread plus 3 pushed gives 5.
			mConversationModel.setUnReadCount(mConversationModel.getUnreadCount() + msgList.size());
			mConversationModel.setContent(last.getContent());
			mConversationModel.setMessageTime(last.getTime());
			// The model is written to the database only when dingdong is false; with dingdong true
			// this method skips the write.
			if (!dingdong) {
				updateToDB();
			}
		}
		return isNew;
	}

	/**
	 * Left empty, so this conversation sends no input status.
	 */
	@Override
	public void sendInputStatus(WXType.WXInpuState inputState) {

	}

	@Override
	public void accept(IMessage msg, final IWxCallback result) {
		if (msg instanceof SystemMessage) {
			final SystemMessage message = (SystemMessage) msg;
			// Captured before any flag is ORed in, so the database update gets the subType the
			// message had on arrival.
			final int originalMsgType = message.getSubType();
			if (originalMsgType == 3) {
				onAcceptToJoinTribe(message, result);
			} else {
				// The author id is parsed as the tribe id; a non-numeric id throws
				// NumberFormatException.
				ITribe tribeInfo = mTribeManager
						.getSingleTribe(Long.valueOf(msg.getAuthorId()));
				// When the tribe is unknown or is not a WxTribe, the method returns without
				// calling result at all.
				if(!(tribeInfo instanceof WxTribe)){
					return;
				}
				final WxTribe tribe = (WxTribe) tribeInfo;
				String userId = message.getRecommender();
				// Answers the invitation, passing 0 where reject passes 1.
				SocketChannel.getInstance().onInvite2JoinInTribe(mWxContext,
						new IWxCallback() {

							@Override
							public void onProgress(final int progress) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										if (result != null)
											result.onProgress(progress);
									}

								});
							}

							@Override
							public void onError(final int errCode, final String info) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										if (result != null)
											result.onError(errCode, info);
									}

								});
							}

							@Override
							public void onSuccess(Object... arg0) {
								// A missing result or more than one result is reported as error 6
								// through this callback's own onError.
								if (arg0 == null || arg0.length != 1) {
									onError(6, "");
									return;
								}
								// A single result that is not an ImRspTribe produces no callback.
								if(arg0[0] instanceof ImRspTribe){
									ImRspTribe rsp=(ImRspTribe)arg0[0];
									if(rsp.getRetcode() == 0){
										TribeAcceptPacker packer = new TribeAcceptPacker();
										// The unpacked code, not the retcode, decides between
										// joined and refused.
										final int code = packer
												.unpackData(rsp.getRspData());
										switch (code) {
											// Codes 0 and 2 both count as joined; the tribe is
											// added to the manager only when its cacheType is 0.
											case 0:
											case 2:
												if (tribe.getCacheType() == 0) {
													mTribeManager.addTribe(tribe);
												}
												message.setSubType(message.getSubType()
														| 0x10);
												updateTribeSysMsgToDB(message,
														originalMsgType);
												handler.post(new Runnable() {

													@Override
													public void run() {
														if (result != null)
															result.onSuccess();
													}

												});
												break;
											// Any other code marks the message 0x50 and still
											// calls onSuccess, passing the new subType and the
											// code; for example, subType 1 becomes 0x51.
											default:
												message.setSubType(message.getSubType()
														| 0x50);
												updateTribeSysMsgToDB(message,
														originalMsgType);
												handler.post(new Runnable() {

													@Override
													public void run() {
														if (result != null)
															result.onSuccess(
																	message
																			.getSubType(),
																	code);
													}

												});
												break;
										}
									}else{
										// A non-zero retcode is logged and surfaced as error 255.
										WxLog.e(TAG,"onInvite2JoinInTribe err="+rsp.getRetcode());
										onError(255, "");
									}
								}
							}

						}, tribe.getTribeId(), tribe.getMasterId(), userId,
						message.getMimeType(),
						0,
						10);
			}
		}
	}

	@Override
	public void reject(IMessage msg, final IWxCallback result) {
		if (msg instanceof SystemMessage) {
			final SystemMessage message = (SystemMessage) msg;
			final int originalMsgType = message.getSubType();
			if (originalMsgType == 3) {
				onRejectToJoinTribe(message, result);
			} else {
				ITribe tribeInfo = mTribeManager
						.getSingleTribe(Long.valueOf(msg.getAuthorId()));
				// An unknown tribe ends the call silently, with no callback.
				if(tribeInfo == null){
					return;
				}
				String userId = message.getRecommender();
				// Sends the refusal with an empty mime type and 1 as the accept/refuse flag.
				SocketChannel.getInstance().onInvite2JoinInTribe(mWxContext,
						new IWxCallback() {

							@Override
							public void onProgress(final int progress) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										if (result != null)
											result.onProgress(progress);
									}

								});
							}

							@Override
							public void onError(final int errCode, final String info) {
								// The message already carries 0x40 from the synchronous step
								// below, so ORing 0x50 here leaves 0x50, because 0x40 is contained
								// in 0x50.
								message.setSubType(message.getSubType()
										| 0x50);
								updateTribeSysMsgToDB(message, originalMsgType);
								handler.post(new Runnable() {

									@Override
									public void run() {
										if (result != null)
											result.onError(errCode, info);
									}

								});
							}

							@Override
							public void onSuccess(Object... arg0) {
								// A malformed result gives the caller no callback.
								if (arg0 == null || arg0.length != 1) {
									return;
								}

								handler.post(new Runnable() {

									@Override
									public void run() {
										if (result != null)
											result.onSuccess();
									}

								});
							}
						}, tribeInfo.getTribeId(), tribeInfo.getMasterId(),
						userId, "",
						1,
						10);
				// The message is marked rejected and stored right after the request is sent,
				// without waiting for the server reply.
				message.setSubType(message.getSubType()
						| 0x40);
				updateTribeSysMsgToDB(message, originalMsgType);
			}
		}
	}

	private void onAcceptToJoinTribe(final SystemMessage message,
									 final IWxCallback callback) {
		long tribeId = Long.valueOf(message.getAuthorId());
		String approcher = message.getFrom();
		final int originalMsgType = message.getSubType();
		// Uses 1 as the decision value here; onRejectToJoinTribe passes 2.
		mTribeManager.examAskJoinTribe(tribeId, approcher,
				1,
				message.getTribeExtraInfo(), new IWxCallback() {

					@Override
					public void onSuccess(Object... arg0) {
						if (arg0 != null && arg0.length == 1) {
							if(arg0[0] instanceof ImRspTribe) {
								final ImRspTribe tribeRsp = (ImRspTribe)arg0[0];
								// Retcodes 0 and 6 both count as accepted.
								if(tribeRsp.getRetcode() == 0 || tribeRsp.getRetcode() == 6) {
									ITribe tribeInfo = mTribeManager
											.getSingleTribe(Long.valueOf(message
													.getAuthorId()));
									// The tribe is looked up again after the reply and added to
									// the manager only if it is a WxTribe with cacheType 0.
									if (tribeInfo instanceof WxTribe && ((WxTribe) tribeInfo).getCacheType() == 0) {
										mTribeManager.addTribe((WxTribe) tribeInfo);
									}
									message.setSubType(message.getSubType() | 0x10);
									updateTribeSysMsgToDB(message, originalMsgType);
									handler.post(new Runnable() {

										@Override
										public void run() {
											if (callback != null)
												callback.onSuccess();
										}

									});
								} else {
									// A refused reply is still reported through onSuccess, with 3
									// and the retcode, not through onError.
									message.setSubType(message.getSubType() | 0x50);
									updateTribeSysMsgToDB(message, originalMsgType);
									handler.post(new Runnable() {

										@Override
										public void run() {
											if (callback != null)
												callback.onSuccess(
														3,
														tribeRsp.getRetcode());
										}

									});
								}
							}else{
								// This calls the anonymous callback's own onError, which posts
								// error 255 to the caller; the 6 below is posted the same way.
								onError(255, "");
							}
						} else {
							onError(6, "");
						}
					}

					@Override
					public void onProgress(int arg0) {
					}

					@Override
					public void onError(final int arg0, final String arg1) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null)
									callback.onError(arg0, arg1);
							}

						});
					}

				});

	}

	private void onRejectToJoinTribe(final SystemMessage message,
									 final IWxCallback callback) {
		long tribeId = Long.valueOf(message.getAuthorId());
		String approcher = message.getFrom();
		final int originalMsgType = message.getSubType();
		mTribeManager.examAskJoinTribe(tribeId, approcher,
				2,
				message.getTribeExtraInfo(), new IWxCallback() {
					@Override
					public void onSuccess(Object... arg0) {
						if (arg0 != null && arg0.length > 0) {
							// Takes the first result and casts it without a type check. A null or
							// empty result produces no callback.
							final ImRspTribe tribe=(ImRspTribe)arg0[0];
							// 返回6也按成功处理
							if(tribe.getRetcode() == 0 || tribe.getRetcode() == 6) {
								message.setSubType(message.getSubType()
										| 0x40);
								updateTribeSysMsgToDB(message, originalMsgType);
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (callback != null)
											callback.onSuccess();
									}
								});
							}else{
								message.setSubType(message.getSubType()
										| 0x50);
								updateTribeSysMsgToDB(message, originalMsgType);
								handler.post(new Runnable() {

									@Override
									public void run() {
										if (callback != null)
											callback.onSuccess(
													3,
													tribe.getRetcode());
									}
								});
							}
						}
					}

					@Override
					public void onProgress(int arg0) {

					}

					@Override
					public void onError(final int arg0, final String arg1) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null)
									callback.onError(arg0, arg1);
							}
						});

					}
				});
	}
}

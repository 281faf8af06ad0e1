/*
 * Dispatches incoming call-signalling push messages for one-to-one video and voice calls.
 * handleVideoChatPushMessage parses the JSON content of a YWMessage and switches on its numeric
 * customType. Depending on the code, it opens a call screen, posts or removes a status-bar
 * notification, replies with a busy message, re-inserts the message into its conversation, or
 * sends local broadcasts to the call screens. A small synchronized slot, mCurrentCallingRoomId,
 * connects an incoming call to a 500 ms delayed screen launch, so a later cancel can stop that
 * launch. dump prints module info when DumpCenter asks for it.
 */
package com.alibaba.mobileim.ui.videochat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.message.template.TemplateMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsgPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.kit.common.IMPushNotificationHandler;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.ui.videochat.custom.VideoChatCustomManager;
import com.alibaba.mobileim.ui.videochat.custom.VideoChatCustomOperation;
import com.alibaba.mobileim.ui.voicechat.VoiceChatActivity;
import com.alibaba.mobileim.ui.voicechat.VoiceChatQuickAnswerViewManager;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频/语音聊天推送消息处理类。
 */
public class VideoChatManager implements IKeepClassForProguard, DumpCenter.IDumpListener {

  /**
   * Room id of the incoming call waiting to open its screen. Only the two synchronized helpers
   * below read or write it, so the delayed launcher thread and the push thread see one consistent
   * value. It holds at most one room, so a newer call replaces an older pending one.
   */
  private static String mCurrentCallingRoomId;
  public static final String APPKEY_QIANNIU = "YOUR_QIANNIU_APPKEY";
  private static final String TAG = "VideoChatManager";

  /**
   * Registering with DumpCenter is what lets dump below be called; each new instance registers
   * itself again.
   */
  public VideoChatManager() {
    DumpCenter.addListener(this);
  }

  /**
   * Arms the pending-launch slot; passing null disarms it. The cancel handlers pass null so that
   * any launch still sleeping finds no match.
   */
  private static synchronized void setCallingRoomId(String roomId) {
    mCurrentCallingRoomId = roomId;
  }

  /**
   * Check-and-clear done atomically: it returns true only once for a matching room and empties the
   * slot, so at most one delayed task opens a screen per armed room. Example: the slot holds "r1";
   * take("r1") returns true and leaves null; a second take("r1") returns false. A null argument
   * never matches.
   */
  private static synchronized boolean takeCallingRoomId(String roomId) {
    if (roomId == null || !roomId.equals(mCurrentCallingRoomId)) {
      return false;
    }
    mCurrentCallingRoomId = null;
    return true;
  }

  /**
   * 处理视频聊天相关的push业务逻辑，本方法在收到push之后会被调用
   */
  public static void handleVideoChatPushMessage(
      final YWMessage statusBarNotificationInfo, final String userId, final String appKey) {
    // Null message, null body or empty content make the method return silently. dump relies on
    // this when it passes nulls.
    if (statusBarNotificationInfo != null) {
      YWMessageBody body = statusBarNotificationInfo.getMessageBody();
      if (body != null) {
        String msg = body.getContent();
        WxLog.i("test", "video onPushMessage:" + msg);
        if (!TextUtils.isEmpty(msg)) {
          try {
            // Malformed JSON throws JSONException, which is caught at the end. No broadcast is
            // sent and no notification is posted for it.
            JSONObject jsonMsg = new JSONObject(msg);
            if (jsonMsg != null
                && jsonMsg.has("customType")) {
              String customType = jsonMsg.getString("customType");
              if (!TextUtils.isEmpty(customType)) {
                // Kit for the given account, used by most branches to reach the conversation
                // service, the IM core and the chatting intent.
                final YWIMKit mYwKit = YWAPI.getIMKitInstance(userId, appKey);
                // customType arrives as a string. A non-numeric value throws
                // NumberFormatException, which the generic catch at the end swallows. Numeric
                // codes that no case matches fall out of the switch and do nothing.
                int customTypeInt = Integer.parseInt(customType);
                switch (customTypeInt) {
                  case 10001: { //视频呼叫
                    // Author ids are compared in short form against userId, so the account's own
                    // outgoing call, echoed back by push, is ignored.
                    String senderIdTmp = AccountUtils.getShortUserID(statusBarNotificationInfo.getAuthorId());
                    if(userId != null && userId.equals(senderIdTmp)){ //自己发出的呼叫不处理
                      break;
                    }
                    // optString returns an empty string for a missing key, so every call field is
                    // non-null but may be empty. An empty roomId still arms and matches the
                    // pending slot.
                    final String roomId = jsonMsg.optString("roomId");
                    final String nick = jsonMsg.optString("nick");
                    final String avatarUrl = jsonMsg.optString("avatarUrl");
                    final String introduction = jsonMsg.optString("introduction");
                    final String title = jsonMsg.optString("title");
                    final String senderId = jsonMsg.optString("senderId");
                    if (IMChannel.getApplication() != null) {
                      //离线消息
                      long messageTime = statusBarNotificationInfo.getTime(); //秒
                      // getTime is in seconds and getServerTime in milliseconds, so the message
                      // time is scaled by 1000 before comparing. Example: server 1,000,070,000 ms
                      // and message 1,000,000 s give a 70,000 ms gap, which is over 60,000, so the
                      // stale call is dropped.
                      long serverTime = mYwKit.getIMCore().getServerTime();//毫秒
                      //超过1分钟不通知
                      if(serverTime - messageTime * 1000 > 60 * 1000){
                        break;
                      }
                      //正在视频中：发送忙线消息
                      if(!TextUtils.isEmpty(VideoEngineManager.getInstance().getTargetId())){
                        if (mYwKit != null) {
                          //自定义消息
                          YWCustomMessageBody customBody = new YWCustomMessageBody();
                          JSONObject jsonObject = new JSONObject();
                          try {
                            jsonObject.put("customType", "10003");
                            jsonObject.put("roomId", roomId);
                            jsonObject.put("message", "线路正忙");
                          } catch (JSONException e) {
                            e.printStackTrace();
                          }
                          customBody.setTransparentFlag(1);
                          customBody.setContent(jsonObject.toString());
                          customBody.setSummary("线路正忙");
                          //自定义消息创建方法
                          YWMessage message = YWMessageChannel.createInternalCustomMessage(customBody);
                          IYWConversationService conversationService = mYwKit.getConversationService();
                          if(conversationService != null){
                            // getConversationByConversationId is dereferenced without a check. A
                            // null conversation would throw here, and the outer catch would stop
                            // the rest of this case.
                            conversationService.getConversationByConversationId(statusBarNotificationInfo.getConversationId()).getMessageSender().sendMessage(message, 2 * 60, null);
                            // Posted to the main looper 3000 ms later. The broadcast asks the
                            // screen for this conversation id to scroll to its newest message
                            // after the send has had time to land.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                Intent intent = new Intent("ACTION_SCROLL_TO_BOTTOM");
                                intent.putExtra("cvsId", statusBarNotificationInfo.getConversationId());
                                LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                              }
                            }, 3000);
                          }
                        }
                        break;
                      }
                      //前台处理
                      if (SysUtil.isForeground() && mYwKit != null) {
                          VideoChatCustomOperation customOperation = VideoChatCustomManager.getInstance()
                                  .getVideoChatCustomOperation();
                        // App ids 3 and 8 never auto-open a screen here, and neither does any app
                        // whose custom operation claims custom receiving. App id 1 takes the else
                        // branch, which only adds an ACTION_NEW_CALL broadcast before the same
                        // delayed launch.
                        if(IMChannel.getAppId() != 3 && IMChannel.getAppId() != 8 && (customOperation == null || !customOperation.enableCustomRecevicing())){
                          if(IMChannel.getAppId() != 1){
                            // The slot must be armed before the task is queued. The task checks it
                            // after its sleep, and a cancel arriving in between clears it.
                            setCallingRoomId(roomId);
                            //延迟500ms后再打开聊天界面
                            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                              @Override
                              public void run() {
                                try {
                                  // This is the 500 ms window in which a cancel or a newer call
                                  // can stop this launch. An interrupt only cuts the wait short;
                                  // the check below still runs.
                                  Thread.sleep(500);
                                } catch (InterruptedException e) {
                                  e.printStackTrace();
                                }
                                // Opens the screen only if this room is still the pending one. A
                                // cancel (null) or a newer call's room id makes the check fail, so
                                // no stale screen appears.
                                if (takeCallingRoomId(roomId)) {
                                  // The chatting intent is keyed by the sender id from the JSON,
                                  // not by the message author. The video call details ride along
                                  // as extras for the chatting screen to read.
                                  Intent chatIntent = mYwKit.getChattingActivityIntent(senderId);
                                  chatIntent.putExtra("conversationId", senderId);
                                  chatIntent.putExtra("VideoChatRoomId",roomId);
                                  chatIntent.putExtra("VideoChatNick",nick);
                                  chatIntent.putExtra("VideoChatAvatarUrl",avatarUrl);
                                  chatIntent.putExtra("VideoChatintroduction",introduction);
                                  chatIntent.putExtra("VideoChatTitle",title);
                                  chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                  IMChannel.getApplication().startActivity(chatIntent);
                                }
                              }
                            });
                          }else{
                            // Sent before arming the slot, so listeners hear about the new call
                            // before any screen opens.
                            Intent BCIntent = new Intent("ACTION_NEW_CALL");
                            LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(BCIntent);
                            setCallingRoomId(roomId);
                            //延迟500ms后再打开聊天界面
                            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                              @Override
                              public void run() {
                                try {
                                  Thread.sleep(500);
                                } catch (InterruptedException e) {
                                  e.printStackTrace();
                                }
                                if (takeCallingRoomId(roomId)) {
                                  Intent chatIntent = mYwKit.getChattingActivityIntent(senderId);
                                  chatIntent.putExtra("conversationId", senderId);
                                  chatIntent.putExtra("VideoChatRoomId",roomId);
                                  chatIntent.putExtra("VideoChatNick",nick);
                                  chatIntent.putExtra("VideoChatAvatarUrl",avatarUrl);
                                  chatIntent.putExtra("VideoChatintroduction",introduction);
                                  chatIntent.putExtra("VideoChatTitle",title);
                                  chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                  IMChannel.getApplication().startActivity(chatIntent);
                                }
                              }
                            });
                          }
                        }
                      }else{
                          // The background path raises a silent notification whose content intent
                          // opens the same chatting screen. Nothing is shown when a custom
                          // operation handles receiving.
                          VideoChatCustomOperation customOperation = VideoChatCustomManager.getInstance()
                                  .getVideoChatCustomOperation();
                        //后台则发出通知；自定义通知栏则不显示通知界面
                        if(customOperation == null || !customOperation.enableCustomRecevicing()){
                          //通知ID，与取消通知时使用的ID一致
                          int id = 19056;
                          if(mYwKit != null && mYwKit.getIMCore() != null){
                            id += mYwKit.getIMCore().getAppKey().hashCode();
                            // Example: an app key hash of -50,000 gives 19,056 - 50,000 = -30,944,
                            // abs 30,944, mod 100,000 = 30,944. Without a kit or core the id stays
                            // 19,056.
                            id = Math.abs(id) % 100000;
                          }
                          Intent chatIntent = mYwKit.getChattingActivityIntent(senderId);
                          chatIntent.putExtra("conversationId", senderId);
                          chatIntent.putExtra("VideoChatRoomId",roomId);
                          chatIntent.putExtra("VideoChatNick",nick);
                          chatIntent.putExtra("VideoChatAvatarUrl",avatarUrl);
                          chatIntent.putExtra("VideoChatintroduction",introduction);
                          chatIntent.putExtra("VideoChatTitle",title);
                          chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          // The id doubles as the request code. FLAG_CANCEL_CURRENT replaces an
                          // earlier pending intent for the same id, so the notification carries
                          // this call's extras.
                          PendingIntent pIntent = PendingIntent.getActivity(IMChannel.getApplication(), id, chatIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                          Notification.Builder builder = new Notification.Builder(IMChannel.getApplication());
                          builder.setWhen(System.currentTimeMillis());
                          builder.setTicker("有人正在呼叫您…");
                          if(mYwKit != null && mYwKit.getIMCore() != null){
                            builder.setSmallIcon(IMPushNotificationHandler.getInstance(new UserContext(mYwKit.getIMCore().getLoginUserId(), mYwKit.getIMCore().getAppKey())).getIconResId());
                          }
                          builder.setContentIntent(pIntent);
                          builder.setAutoCancel(true);
                          // Sound and vibration are set to null, so the notification is posted
                          // without either.
                          builder.setSound(null);
                          builder.setVibrate(null);
                          builder.setContentTitle("有人正在呼叫您…");
                          Notification notification = null;
                          // Builder.build only exists from API 16. Older devices use the
                          // deprecated getNotification.
                          if (android.os.Build.VERSION.SDK_INT < 16) {
                            notification = builder.getNotification();
                          } else {
                            notification = builder.build();
                          }
                          NotificationManager notificationManager = (NotificationManager) IMChannel.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                          try {
                            if (notificationManager != null) {
                              // Posted under the tag "push"; the cancel calls use the same tag and
                              // id pair. A RuntimeException from the system service is logged, not
                              // rethrown.
                              notificationManager.notify("push", id, notification);
                            }
                          } catch (RuntimeException e) {
                            WxLog.w("test", "pushRunnale", e);
                          }
                        }
                      }
                    }
                    break;
                  }
                  case 10003: { //拒绝
                    // When the author is this account, the refusal came from another of the user's
                    // own clients. The local call screen is told to finish, and nothing else
                    // happens.
                    if(userId != null && userId.equals(AccountUtils.getShortUserID(statusBarNotificationInfo.getAuthorId()))){ //自己发出的消息：结束当前界面
                        Intent BCIntent = new Intent("ACTION_FINISH");
                        LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(BCIntent);
                      break;
                    }
                      // The optional text, for example the "line busy" reply, is forwarded to the
                      // call screen only when non-empty.
                      String refusedMsg = jsonMsg.optString("message");
                    Intent BCIntent = new Intent("ACTION_REFUSED");
                    if(!TextUtils.isEmpty(refusedMsg)){
                      BCIntent.putExtra("EXTRA_REFUSED_MSG", refusedMsg);
                    }
                    LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(BCIntent);
                    if (mYwKit != null) {
                      IYWConversationService conversationService = mYwKit.getConversationService();
                      // Marking the received message as local and passing it to sendMessage adds
                      // the signalling message to the conversation as a record. The same pattern
                      // recurs in the hang-up, cancel and voice cases below.
                      statusBarNotificationInfo.setIsLocal(true);
                      if(conversationService != null){
                        conversationService.getConversationByConversationId(statusBarNotificationInfo.getConversationId()).getMessageSender().sendMessage(statusBarNotificationInfo, 2 * 60, null);
                      }
                      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          Intent intent = new Intent("ACTION_SCROLL_TO_BOTTOM");
                          intent.putExtra("cvsId", statusBarNotificationInfo.getConversationId());
                          LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                        }
                      }, 3000);
                    }
                    break;
                  }
                  case 10005: { //接受
                    if(userId != null && userId.equals(AccountUtils.getShortUserID(statusBarNotificationInfo.getAuthorId()))){ //自己发出的消息：结束当前界面
                        Intent BCIntent = new Intent("ACTION_FINISH");
                        LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(BCIntent);
                      break;
                    }
                    // An accept from the peer tells the calling screen to proceed. The flag marks
                    // a one-to-one call, not a multi-party one.
                    Intent answerIntent = new Intent("ACTION_ON_CALL_ACCPET");
                    answerIntent.putExtra("EXTRA_IS_MULTI_CHAT", false);
                    LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(answerIntent);
                    break;
                  }
                  case 10004: { //挂断
                    // No self-author check here. Any hang-up tells the call screen the caller hung
                    // up, then records the message and removes the incoming-call notification.
                    Intent hangupIntent = new Intent("ACTION_CALLER_HANG_UP");
                    LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(hangupIntent);
                    if (mYwKit != null) {
                      IYWConversationService conversationService = mYwKit.getConversationService();
                      statusBarNotificationInfo.setIsLocal(true);
                      ((Message)statusBarNotificationInfo).setHasSend(YWMessageType.SendState.init);
                      if(conversationService != null){
                        conversationService.getConversationByConversationId(statusBarNotificationInfo.getConversationId()).getMessageSender().sendMessage(statusBarNotificationInfo, 2 * 60, null);
                      }
                      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          Intent intent = new Intent("ACTION_SCROLL_TO_BOTTOM");
                          intent.putExtra("cvsId", statusBarNotificationInfo.getConversationId());
                          LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                        }
                      }, 3000);
                      if(mYwKit.getIMCore() != null){
                        // Same id formula as the posting code, so this cancel removes the
                        // incoming-call notification for this app key.
                        int id = 19056 + mYwKit.getIMCore().getAppKey().hashCode();
                        int idx = Math.abs(id) % 100000;
                        //主动摘掉通知栏通知
                        NotificationManager notificationManager = (NotificationManager) IMChannel.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                        try {
                          if (notificationManager != null) {
                            notificationManager.cancel("push", idx);
                          }
                        } catch (RuntimeException e) {
                          WxLog.w("test", "cancelNotifyInternal", e);
                        }
                      }
                    }
                    break;
                  }
                  case 10002:
                  case 11002: { //取消
                    if(userId != null && userId.equals(AccountUtils.getShortUserID(statusBarNotificationInfo.getAuthorId()))){ //自己发出的消息：结束当前界面
                        Intent BCIntent1 = new Intent("ACTION_FINISH");
                        LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(BCIntent1);
                      break;
                    }
                    // Clearing the slot makes any launch still within its 500 ms wait skip opening
                    // the screen.
                    setCallingRoomId(null);
                    Intent cancelIntent = new Intent("ACTION_CALLER_CANCEL");
                    // The author id is sent along so that the receiver can check which caller
                    // cancelled.
                    cancelIntent.putExtra("ACTION_CALLER_CANCEL_ID", statusBarNotificationInfo.getAuthorId());
                    LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(cancelIntent);
                    if (mYwKit != null) {
                      IYWConversationService conversationService = mYwKit.getConversationService();
                      statusBarNotificationInfo.setIsLocal(true);
                      if(conversationService != null){
                        conversationService.getConversationByConversationId(statusBarNotificationInfo.getConversationId()).getMessageSender().sendMessage(statusBarNotificationInfo, 2 * 60, null);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                          @Override
                          public void run() {
                            Intent intent = new Intent("ACTION_SCROLL_TO_BOTTOM");
                            intent.putExtra("cvsId", statusBarNotificationInfo.getConversationId());
                            LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                          }
                        }, 3000);
                      }
                      if(mYwKit.getIMCore() != null){
                        int id = 19056 + mYwKit.getIMCore().getAppKey().hashCode();
                        int idx = Math.abs(id) % 100000;
                        //主动摘掉通知栏通知
                        NotificationManager notificationManager = (NotificationManager) IMChannel.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                        try {
                          if (notificationManager != null) {
                            notificationManager.cancel("push", idx);
                          }
                        } catch (RuntimeException e) {
                          WxLog.w("test", "cancelNotifyInternal", e);
                        }
                      }
                    }
                    break;
                  }
                  case 10006: { //提示
                    // A toast is broadcast only when the toast field is non-empty; otherwise the
                    // code does nothing.
                    String toastMsg = jsonMsg.optString("toast");
                    if(!TextUtils.isEmpty(toastMsg)){
                      Intent toastIntent = new Intent("ACTION_SHOW_TOAST");
                      toastIntent.putExtra("EXTRA_TOAST", toastMsg);
                      LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(toastIntent);
                    }
                    break;
                  }
                  case 10007: //视频邀请
                    // The invite is turned into a local template card from the author toward this
                    // account's long user id. mYwKit is used without a null check here.
                    sendInviteMsg(statusBarNotificationInfo,mYwKit,statusBarNotificationInfo.getAuthorId(),mYwKit.getUserContext().getLongUserId(),"10007");
                    break;
                  case 12001: { //语音呼叫
                    // Unlike the video call case, there is no self-author check. The voice call
                    // carries no introduction or title.
                    final String roomId = jsonMsg.optString("roomId");
                    final String nick = jsonMsg.optString("nick");
                    final String avatarUrl = jsonMsg.optString("avatarUrl");
                    final String senderId = jsonMsg.optString("senderId");
                    if (IMChannel.getApplication() != null) {
                      //离线消息
                      long messageTime = statusBarNotificationInfo.getTime(); //秒
                      long serverTime = mYwKit.getIMCore().getServerTime();//毫秒
                      //超过1分钟不通知
                      if(serverTime - messageTime * 1000 > 60 * 1000){
                        break;
                      }
                      //正在通话中：发送忙线消息
                      if(!TextUtils.isEmpty(VideoEngineManager.getInstance().getTargetId())){
                        if (mYwKit != null) {
                          //自定义消息
                          YWCustomMessageBody customBody = new YWCustomMessageBody();
                          JSONObject jsonObject = new JSONObject();
                          try {
                            jsonObject.put("customType", "12003");
                            jsonObject.put("roomId", roomId);
                            jsonObject.put("message", "线路正忙");
                          } catch (JSONException e) {
                            e.printStackTrace();
                          }
                          customBody.setTransparentFlag(1);
                          customBody.setContent(jsonObject.toString());
                          customBody.setSummary("线路正忙");
                          //自定义消息创建方法
                          YWMessage message = YWMessageChannel.createInternalCustomMessage(customBody);
                          IYWConversationService conversationService = mYwKit.getConversationService();
                          if(conversationService != null){
                            conversationService.getConversationByConversationId(statusBarNotificationInfo.getConversationId()).getMessageSender().sendMessage(message, 2 * 60, null);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                Intent intent = new Intent("ACTION_SCROLL_TO_BOTTOM");
                                intent.putExtra("cvsId", statusBarNotificationInfo.getConversationId());
                                LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                              }
                            }, 3000);
                          }
                        }
                        break;
                      }
                      if (SysUtil.isForeground() && mYwKit != null) {
                          VideoChatCustomOperation customOperation = VideoChatCustomManager.getInstance()
                                  .getVideoChatCustomOperation();
                        // Same exclusions as the video path: app ids 3 and 8, or a custom
                        // receiving operation, suppress the auto-open. There is no separate branch
                        // for app id 1.
                        if(IMChannel.getAppId() != 3 && IMChannel.getAppId() != 8 && (customOperation == null || !customOperation.enableCustomRecevicing())){
                          setCallingRoomId(roomId);
                          //延迟500ms后再打开通话界面
                          WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                            @Override
                            public void run() {
                              try {
                                Thread.sleep(500);
                              } catch (InterruptedException e) {
                                e.printStackTrace();
                              }
                              // The voice screen is opened directly, not through the chatting
                              // intent. Calling type 256 and open type 1 are passed through as
                              // given, together with the user context and the sender as target.
                              if (takeCallingRoomId(roomId)) {
                                Intent intent = new Intent(IMChannel.getApplication(), VoiceChatActivity.class);
                                intent.putExtra("EXTRA_CALLING_TYPE", 256);
                                intent.putExtra("EXTRA_CHANNEL_ID", roomId);
                                intent.putExtra("VideoChatNick", nick);
                                intent.putExtra("VideoChatAvatarUrl",  avatarUrl);
                                intent.putExtra("EXTRA_OPEN_TYPE", 1);
                                intent.putExtra("user_context", mYwKit.getUserContext());
                                intent.putExtra("EXTRA_TARGET_ID", senderId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                IMChannel.getApplication().startActivity(intent);
                              }
                            }
                          });
                        }
                      }else{
                          VideoChatCustomOperation customOperation = VideoChatCustomManager.getInstance()
                                  .getVideoChatCustomOperation();
                        //后台则发出通知；自定义通知栏则不显示通知界面
                        if(customOperation == null || !customOperation.enableCustomRecevicing()){
                          // Same id as the video notification and the cancel cases. Example: a
                          // hash of 100 gives abs(100 + 19,056) % 100,000 = 19,156. The IM core is
                          // dereferenced here without the null check used in the video path.
                          int id = Math.abs(mYwKit.getIMCore().getAppKey().hashCode() + 19056) % 100000;
                          Intent intent = new Intent(IMChannel.getApplication(), VoiceChatActivity.class);
                          intent.putExtra("EXTRA_CALLING_TYPE", 256);
                          intent.putExtra("EXTRA_CHANNEL_ID", roomId);
                          intent.putExtra("VideoChatNick", nick);
                          intent.putExtra("VideoChatAvatarUrl", avatarUrl);
                          intent.putExtra("EXTRA_OPEN_TYPE", 1);
                          intent.putExtra("user_context", mYwKit.getUserContext());
                          intent.putExtra("EXTRA_TARGET_ID", senderId);
                          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          PendingIntent pIntent = PendingIntent.getActivity(IMChannel.getApplication(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                          Notification.Builder builder = new Notification.Builder(IMChannel.getApplication());
                          builder.setWhen(System.currentTimeMillis());
                          builder.setTicker("有人正在呼叫您…");
                          if(mYwKit != null && mYwKit.getIMCore() != null){
                            // The icon comes from the kit's user context, whereas the video path
                            // builds a UserContext from the login id and app key.
                            builder.setSmallIcon(IMPushNotificationHandler.getInstance(mYwKit.getUserContext()).getIconResId());
                          }
                          builder.setContentIntent(pIntent);
                          builder.setAutoCancel(true);
                          builder.setSound(null);
                          builder.setVibrate(null);
                          builder.setContentTitle("有人正在呼叫您…");
                          Notification notification = null;
                          if (android.os.Build.VERSION.SDK_INT < 16) {
                            notification = builder.getNotification();
                          } else {
                            notification = builder.build();
                          }
                          NotificationManager notificationManager = (NotificationManager) IMChannel.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                          try {
                            if (notificationManager != null) {
                              notificationManager.notify("push", id, notification);
                            }
                          } catch (RuntimeException e) {
                            WxLog.w("test", "pushRunnale", e);
                          }
                        }
                      }
                    }
                    break;
                  }
                  case 12004: { //语音挂断
                    // Voice hang-up uses its own broadcast action; the recording and notification
                    // removal mirror the video hang-up.
                    Intent hangupIntent1 = new Intent("VOICE_ACTION_CALLER_HANG_UP");
                    LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(hangupIntent1);
                    if (mYwKit != null) {
                      IYWConversationService conversationService = mYwKit.getConversationService();
                      statusBarNotificationInfo.setIsLocal(true);
                      if(conversationService != null){
                        conversationService.getConversationByConversationId(statusBarNotificationInfo.getConversationId()).getMessageSender().sendMessage(statusBarNotificationInfo, 2 * 60, null);
                      }
                      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          Intent intent = new Intent("ACTION_SCROLL_TO_BOTTOM");
                          intent.putExtra("cvsId", statusBarNotificationInfo.getConversationId());
                          LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                        }
                      }, 3000);
                      if(mYwKit.getIMCore() != null){
                        int id = 19056 + mYwKit.getIMCore().getAppKey().hashCode();
                        int idx = Math.abs(id) % 100000;
                        //主动摘掉通知栏通知
                        NotificationManager notificationManager = (NotificationManager) IMChannel.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                        try {
                          if (notificationManager != null) {
                            notificationManager.cancel("push", idx);
                          }
                        } catch (RuntimeException e) {
                          WxLog.w("test", "cancelNotifyInternal", e);
                        }
                      }
                    }
                    break;
                  }
                  case 12002: { //语音取消
                    // Clears any pending voice screen launch before telling listeners the caller
                    // cancelled.
                    setCallingRoomId(null);
                    Intent busyIntent = new Intent("ACTION_CALLER_CANCEL");
                    busyIntent.putExtra("ACTION_CALLER_CANCEL_ID", statusBarNotificationInfo.getAuthorId());
                    LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(busyIntent);
                    if (mYwKit != null) {
                      IYWConversationService conversationService = mYwKit.getConversationService();
                      statusBarNotificationInfo.setIsLocal(true);
                      if(conversationService != null){
                        conversationService.getConversationByConversationId(statusBarNotificationInfo.getConversationId()).getMessageSender().sendMessage(statusBarNotificationInfo, 2 * 60, null);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                          @Override
                          public void run() {
                            Intent intent = new Intent("ACTION_SCROLL_TO_BOTTOM");
                            intent.putExtra("cvsId", statusBarNotificationInfo.getConversationId());
                            LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                          }
                        }, 3000);
                      }
                      if(mYwKit.getIMCore() != null){
                        int id = 19056 + mYwKit.getIMCore().getAppKey().hashCode();
                        int idx = Math.abs(id) % 100000;
                        //主动摘掉通知栏通知
                        NotificationManager notificationManager = (NotificationManager) IMChannel.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                        try {
                          if (notificationManager != null) {
                            notificationManager.cancel("push", idx);
                          }
                        } catch (RuntimeException e) {
                          WxLog.w("test", "cancelNotifyInternal", e);
                        }
                      }
                      //关闭quickAnswer界面
                      VoiceChatQuickAnswerViewManager.getInstance().hideQuickAnswerView();
                    }
                    break;
                  }
                  case 12003: { //语音拒绝
                    // Voice refusal shares ACTION_REFUSED with video. It has no self-author check,
                    // so a refusal from the user's own other client is handled like a peer's.
                    String refusedMsg1 = jsonMsg.optString("message");
                    Intent BCIntent1 = new Intent("ACTION_REFUSED");
                    if(!TextUtils.isEmpty(refusedMsg1)){
                      BCIntent1.putExtra("EXTRA_REFUSED_MSG", refusedMsg1);
                    }
                    LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(BCIntent1);
                    if (mYwKit != null) {
                      IYWConversationService conversationService = mYwKit.getConversationService();
                      statusBarNotificationInfo.setIsLocal(true);
                      if(conversationService != null){
                        conversationService.getConversationByConversationId(statusBarNotificationInfo.getConversationId()).getMessageSender().sendMessage(statusBarNotificationInfo, 2 * 60, null);
                      }
                      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          Intent intent = new Intent("ACTION_SCROLL_TO_BOTTOM");
                          intent.putExtra("cvsId", statusBarNotificationInfo.getConversationId());
                          LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                        }
                      }, 3000);
                    }
                    break;
                  }
                  case 12005: { //语音接听
                    // Voice answer sends the same accept broadcast as video, with the flag marking
                    // a one-to-one call.
                    Intent answerIntent1 = new Intent("ACTION_ON_CALL_ACCPET");
                    answerIntent1.putExtra("EXTRA_IS_MULTI_CHAT", false);
                    LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(answerIntent1);
                    break;
                  }
                  case 12006: //语音邀请
                    // Same as the video invite except for the type code, which selects the audio
                    // path in the action URL.
                    sendInviteMsg(statusBarNotificationInfo,mYwKit,statusBarNotificationInfo.getAuthorId(),mYwKit.getUserContext().getLongUserId(),"12006");
                    break;
                }
              }
            }
          } catch (JSONException e) {
            // Both catches only print the trace. A failure anywhere in a case ends handling of
            // this push without notifying the caller.
            e.printStackTrace();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * 生成邀请模板消息并在本地会话中插入
   */
  private static void sendInviteMsg(final YWMessage message, final YWIMKit mYwKit,String senderId, String targetId, String type){
    // Builds the card's action URL. For a type other than the two codes handled, only the scheme
    // and path prefix are used.
    StringBuilder actionUrl = new StringBuilder();
    actionUrl.append("wangx://InviteMsg/");
    if("12006".equals(type)){
      actionUrl.append("audio?");
      actionUrl.append("senderId=");
      actionUrl.append(senderId);
      actionUrl.append("&receiverId=");
      actionUrl.append(targetId);
      actionUrl.append("&isSelf=false");
    }else if("10007".equals(type)){
      actionUrl.append("video?");
      actionUrl.append("senderId=");
      actionUrl.append(senderId);
      actionUrl.append("&receiverId=");
      actionUrl.append(targetId);
      actionUrl.append("&isSelf=false");
    }
    // Fixed template JSON with a single ACTION_PLACE_HOLDER token in its action list. That token
    // is replaced below with the built URL, and the same text serves both invite types.
    String inviteMsgText = "{\"header\":{\"title\":\"语音聊天申请\",\"summary\":\"语音聊天申请\"},\"template\":{\"id\":20014,\"data\":{\"layout\":\"side\",\"body\":{\"f\":[0,0,12,4.13],\"sv\":[{\"cs\":\"box\",\"sv\":[{\"url\":\"https://img.alicdn.com/bao/uploaded/i4/TB1tiHAKXXXXXXFXpXXXXXXXXXX_!!0-item_pic.jpg_430x430q90.jpg\",\"cs\":\"img\",\"rds\":0.19,\"f\":[0.639,0.639,3,3]},{\"text\":\"语音聊天邀请\",\"cs\":\"lbl\",\"tc\":\"#333333\",\"tfs\":0.689,\"f\":[4.18,0.639,7.18,0.885]},{\"text\":\"快和我语音聊天吧，沟通更高效\",\"cs\":\"lbl\",\"tc\":\"#999999\",\"tfs\":0.59,\"f\":[4.18,1.918,7.18,1.377]}],\"ds\":\"fix\",\"ac\":[\"ACTION_PLACE_HOLDER\"],\"f\":[0,0,12,4.13]}],\"bc\":\"#ffffff\",\"ds\":\"fix\",\"cs\":\"box\"}}}}";
    //替换占位符
    inviteMsgText = inviteMsgText.replace("ACTION_PLACE_HOLDER", actionUrl.toString());
    // The template is unpacked with the incoming message id, so the card shares that id with the
    // push that caused it.
    final TemplateMsg tmsg = new TemplateMsg(message.getMsgId());
    TemplateMsgPacker pack = new TemplateMsgPacker(tmsg);
    pack.unpackData(inviteMsgText);
    final TemplateMessage templateMessage = new TemplateMessage();
    templateMessage.setAuthorId(message.getAuthorId());
    // The conversation id is the author id, so the card lands in the one-to-one chat with the
    // inviter.
    templateMessage.setConversationId(message.getAuthorId());
    templateMessage.setTime(message.getTime());
    templateMessage.setSubType(65);
    templateMessage.setContent(inviteMsgText);
    templateMessage.setMsgId(message.getMsgId());
    templateMessage.setTmpid(tmsg.getTmpid());
    templateMessage.setTmp(tmsg.getTmp());
    templateMessage.setTitle(tmsg.getTitle());
    templateMessage.setSummary(tmsg.getSummary());
    templateMessage.setIcon(tmsg.getIcon());
    templateMessage.setGroupid(tmsg.getGroupid());
    templateMessage.setGroupType(tmsg.getGroupType());
    templateMessage.setDegreeText(tmsg.getDegreeText());
    templateMessage.setDegreeType(tmsg.getDegreeType());
    templateMessage.setExpiretime(tmsg.getExpiretime());
    templateMessage.setAction(tmsg.getAction());
    templateMessage.setUsertrackArgs(tmsg.getUsertrackArgs());
    templateMessage.setData(tmsg.getData());
    templateMessage.setLayout(tmsg.getLayout());
    templateMessage.setBgRight(tmsg.getBgRight());
    templateMessage.setBgLeft(tmsg.getBgLeft());
    templateMessage.setBgCenter(tmsg.getBgCenter());
    templateMessage.setWd(tmsg.getWd());
    // Local and received marks the card as an incoming message stored only on this device.
    templateMessage.setIsLocal(true);
    templateMessage.setHasSend(YWMessageType.SendState.received);
    // Without an account the card is silently not inserted. The null checks inside the runnable
    // are repeated because the conversation manager may change before the main thread runs it.
    final Account account = mYwKit.getIMCore().getWxAccount();
    if(account != null){
      // Insertion is posted to the main looper, so it happens after this push handler returns.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          if(account != null && account.getConversationManager() != null) {
            YWConversation conversation = account.getConversationManager().getConversation(message.getAuthorId());
            if(conversation != null) {
              conversation.getMessageSender().sendMessage(templateMessage, 2 * 60, null);
            } else {
              WxLog.e(TAG,"sendInviteMsg YWConversation null");
            }
          } else {
            WxLog.e(TAG, "account null or getConversationManager null");
          }
        }
      });
    }
  }

  /**
   * Called by DumpCenter with the dump arguments. Module info is printed only when the first
   * argument equals TAG.
   */
  @Override
  public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
    //输出视频模块的版本信息
    if(args != null && args.length >= 1 && TAG.equals(args[0])){
      writer.println("VideoChat Info:");
      writer.println("  Version:20170901");
      writer.println("  branch:dev-wx-upgrade-cloudmessage-20170901");
      writer.println("  commit:8f0e73ee67e20baec8e1b5615286161d4712c4ca");
    }

    // In debug builds the handler is called with nulls, which return at its first check, so no
    // message is processed.
    if (IMChannel.DEBUG) {
      handleVideoChatPushMessage(null, null, null);
    }
  }
}

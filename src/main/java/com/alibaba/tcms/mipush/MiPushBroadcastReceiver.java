/*
 * Handles broadcasts carrying MiPush events and leaves the parsing of each intent to an
 * IMiPushManager from the plugin factory. The push type read from the intent picks one of three
 * paths. Type 1 counts a notification click and opens the app's launch activity. Type 2 turns a
 * message's extras into a JSON payload and passes it to ListenerService through startService. Type
 * 3 parses a registration result, saves the registration id in the "push_sp" preferences and
 * reports success or failure to AppMonitorWrapper; other actions and types are ignored.
 */
package com.alibaba.tcms.mipush;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.tcms.XPushManager;
import com.alibaba.tcms.mipush.interfacex.IMiPushManager;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MiPush 广播接收者
 */
public class MiPushBroadcastReceiver extends BroadcastReceiver {

	public static final String TAG = "MiPushBroadcastReceiver";
	public static final int SUCCESS = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only this custom action is handled, and a new manager is created for each broadcast.
		if (intent != null && "com.alibaba.mipush.MSG_BROADCAST".equals(intent.getAction())) {
			IMiPushManager miPushManager = MiPushPluginFactoryManager.getInstance().getPluginFactory()
					.createMiPushManager();
			int pushType = miPushManager.getPushType(intent);
			switch (pushType) {
			case 1:

				AppMonitorWrapper.counterCommit("MI_PUSH", "MI_PUSH_CLICK_NOTIFY", 1.0);

				MiPushMessage miPushMessage = miPushManager.getPushMessage(intent);
                if(SysUtil.isDebug()) {
                    PushLog.i(TAG, miPushMessage.getContent());
                }
				// 打开应用主页
				Intent packageIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				// The NEW_TASK flag is needed because the activity is started from a receiver's
				// context rather than from an activity.
				packageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(packageIntent);

				break;
			case 2: {
				MiPushMessage mipushMessage = miPushManager.getPushMessage(intent);
				if ((mipushMessage == null)
						|| (TextUtils.isEmpty(mipushMessage.getContent()))) {
					PushLog.w( TAG,"推送消息为null!");
					return;
				}
				Map<String, String> customData = mipushMessage.getExtra();
				if ((customData == null) || (customData.size() == 0)) {
					PushLog.w(TAG,"附加信息为null或者size为0!");
					return;
				}

				if (SysUtil.isDebug()) {
					PushLog.i(TAG, "pushData:" + mipushMessage.getContent() + "  " + mipushMessage.getExtra());
				}

				String eventId = null;
				if (customData.containsKey("event_id")) {
					eventId = customData.get("event_id");
				}

				JSONObject jsonObject = new JSONObject();
				String data = null;
				if (customData.containsKey("data")) {
					data = customData.get("data");
				}
				// An event_id of "1" forces data to "activeim" whatever the data extra holds. An
				// event_id of "activeim" does so only when the message content is also "activeim",
				// so content "hello" keeps the data extra. An empty result drops the message.
				if ("1".equals(eventId)) {
					data = "activeim";
				} else{
					if( "activeim".equals(eventId))
					{
						if( mipushMessage.getContent().equals("activeim"))
						data = "activeim";	
					}
				}
				if (TextUtils.isEmpty(data)) {
					PushLog.w( TAG,"data是null或者内容为空!");
					return;
				}

				// msg_id defaults to an empty string when the key is absent.
				String msgId = "";
				if (customData.containsKey("msg_id")) {
					msgId = customData.get("msg_id");
				}

				try {
					jsonObject.put("data", data);
					// type is always 0; when eventId is null, org.json's put removes the key, so
					// the payload then has no eventid entry.
					jsonObject.put("type", 0);
					jsonObject.put("eventid", eventId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Intent intent1 = new Intent("com.alibaba.tcms.TCMSRECEIVER");
				// Naming the component explicitly sends the intent straight to ListenerService in
				// the host app's package.
				intent1.setComponent(new ComponentName(SysUtil.sApp.getPackageName(), "com.alibaba.tcms.service.ListenerService"));
				intent1.putExtra("xpush_data", jsonObject.toString());
				intent1.putExtra("xpush_type", "NOTICE_TYPE");
				intent1.putExtra("xpush_msg_id", msgId);
				intent1.putExtra("xpush_msg_sign", "");
				context.startService(intent1);
            }
				break;
			case 3:
				String regInfo = miPushManager.getPushString(intent);
				try {
					if (!TextUtils.isEmpty(regInfo)) {
						JSONObject responseJson = new JSONObject(regInfo);
						int ret = responseJson.getInt("retCode");
						// A retCode of 0 stores the id only if miPushRegId is present, and a
						// success without it does nothing. Any other code is reported as a
						// registration failure that carries the code.
						if (ret == SUCCESS) {
							if (responseJson.has("miPushRegId")) {

								// The id is saved under a key that ends with XPushManager.appKey,
								// so each app key keeps its own registration id.
								String miPushRegId = responseJson.getString("miPushRegId");
								// 保存regid
								String key = "miPush_regId_key_" + XPushManager.appKey;
								XPushManager.getInstance().getClientId(XPushManager.appKey);

								SharedPreferences preferences = IMPrefsTools.getPreferences(context,
										"push_sp");
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString(key, miPushRegId);
								// commit writes the preference synchronously before the success is
								// reported.
								editor.commit();

								AppMonitorWrapper.alarmCommitSuccess("MI_PUSH", "MI_PUSH_REG");
							}
						} else {
							String errorMsg = "米push注册失败!";
							AppMonitorWrapper.alarmCommitFail("MI_PUSH", "MI_PUSH_REG", ret + "", errorMsg);
						}
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing retCode lands here and is reported as failure
					// code "-1".
					PushLog.w( TAG,"注册结果json解析错误:"+e.toString());
					AppMonitorWrapper.alarmCommitFail("MI_PUSH", "MI_PUSH_REG", "-1", "米push注册结果json解析错误!");
				}
				break;
			default:
				break;
			}
		}
	}

}

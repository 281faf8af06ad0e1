/*
 * Routes integer-coded task requests from chat screens to background tasks, dialogs, intents and
 * account state, and answers integer-coded data queries. The two onTaskBegin overloads dispatch on
 * type and unpack loosely typed data (menu items, sets, lists or string-keyed maps) before
 * starting AsyncTasks on the shared WXThreadPoolMgr pool or calling the account's managers
 * directly. Completion is reported through the Runnable or IWxCallback the caller supplies; the
 * online-status path posts it to the main thread. getCustomData builds notification and
 * hybrid-page intents or checks whether a contact is a seller, returning null for types it does
 * not handle.
 */
package com.alibaba.mobileim.gingko;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.callback.GoodsCardLoadCallback;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.robot.push.BotsPushResult;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.conversation.Conversation;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncCacheUICallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.presenter.robot.ChatRobotManager;
import com.alibaba.mobileim.lib.model.selfhelpmenu.BaseMenuItem;
import com.alibaba.mobileim.lib.model.selfhelpmenu.MenuItem;
import com.alibaba.mobileim.lib.model.selfhelpmenu.MenuItemNew;
import com.alibaba.mobileim.tribe.conversation.HJTribeConversation;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.ui.chat.task.AsyncAssociatingInputQueryTask;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadCustomBgTask;
import com.alibaba.mobileim.ui.chat.task.AsyncQuerySelfHelpMenuTask;
import com.alibaba.mobileim.ui.chat.task.AsyncSelfMenuClickTask;
import com.alibaba.mobileim.ui.common.AdapterRefreshUtils;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.ITaskReceiver;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Type numbers are local to each method: type 6 is a menu click in both onTaskBegin overloads,
 * while type 2 means forwarding in onTaskBegin but a notification intent in getCustomData.
 */
public class WxTaskReceiver implements ITaskReceiver {

	/**
	 * Menu actions that start with this prefix are treated as dial requests, and the number is
	 * read from their "num" query parameter.
	 */
	private final static String DIAL_ACTION = "wangwang://system/dial?num=";

	/**
	 * Bound to the main looper, so runnables posted through it run on the UI thread whatever
	 * thread the callback arrives on.
	 */
	private Handler mHandler;
	private static final String TAG = "WxTaskReceiver";

	public WxTaskReceiver() {
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onTaskBegin(Context context, int type, Object data,
			final Runnable runNext) {
		// The Context overload handles only type 6; any other type returns without running
		// runNext.
		switch (type) {
		case 6: // bottom menu click
			if (data instanceof MenuItemNew) {
				MenuItemNew item = (MenuItemNew) data;
				if (!TextUtils.isEmpty(item.getAction())) {
					// 处理拨打客服电话
					final String phoneNum = item.getAction().startsWith(DIAL_ACTION)
							? decodePhoneNumFromAction(item.getAction()) : null;
					if (!TextUtils.isEmpty(phoneNum)) {
						// The click task is deferred until the user confirms the dialog, so
						// runNext only runs through that task and never runs if the user cancels.
						showTelDialog(context, phoneNum, (BaseMenuItem) data, runNext);
					} else {
						AsyncSelfMenuClickTask task = new AsyncSelfMenuClickTask(runNext);
						task.executeOnExecutor(
								WXThreadPoolMgr.getInstance(),
								(BaseMenuItem) data);
					}
				}
			}
			// Checked separately from the MenuItemNew branch: a goods-card callback supplies its
			// own load params, cast to BaseMenuItem, and the callback itself is handed to the
			// task.
			if (data instanceof GoodsCardLoadCallback) {
				AsyncSelfMenuClickTask task = new AsyncSelfMenuClickTask(runNext, (GoodsCardLoadCallback)data);
				task.executeOnExecutor(WXThreadPoolMgr.getInstance(),
						(BaseMenuItem) ((GoodsCardLoadCallback)data).getGoodsCardLoadParams());
			}
			break;

		}
	}

	@Override
	public void onTaskBegin(int type, Object data, final Runnable finishCallBack) {
		switch (type) {
			case 6: // self help menu click
				if (data instanceof MenuItem) {
					MenuItem item = (MenuItem) data;
					// A MenuItem with an empty action is ignored, and finishCallBack is not run.
					if (!TextUtils.isEmpty(item.getAction())) {
							AsyncSelfMenuClickTask task = new AsyncSelfMenuClickTask(finishCallBack);
							task.executeOnExecutor(WXThreadPoolMgr.getInstance(), item);
					}
				}
				break;
			case 1: // refresh online status
				if (data instanceof Set<?>) {
					// The set is cast unchecked to Set<String>, and the value 10 is passed through
					// to refreshOnlineStatus as is.
					Set<String> wxContacts = (Set<String>) data;
					IWangXinAccount wxAccount = WangXinApi.getInstance().getAccount();
					if (wxAccount != null)
						AdapterRefreshUtils.refreshOnlineStatus(wxContacts, 10, wxAccount.getContactManager(), wxAccount.getInternalConfig(), new IWxCallback() {

							@Override
							public void onSuccess(Object... result) {
								if (finishCallBack != null) {
									// Only onSuccess triggers finishCallBack; errors and progress
									// are ignored, so the caller gets no completion signal on
									// failure.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											finishCallBack.run();
										}
									});
								}

							}

							@Override
							public void onProgress(int progress) {
							}

							@Override
							public void onError(int errCode, String description) {
							}

						});
				}
				break;
			case 2: { // select forward contact
				if (data instanceof ArrayList<?>) {
					ArrayList<Object> objectList = (ArrayList<Object>) data;
					// Expects exactly [Context, YWMessage] in that order; lists of any other size
					// are ignored.
					if (objectList.size() == 2) {
						forwardMsg((Context) objectList.get(0), (YWMessage) objectList.get(1));
					}
				}
			}
			break;
			case 3: { // tribe notice
				if (data instanceof HJTribeConversation) {
					((HJTribeConversation) data).getConversationId();
				}
				break;
			}
			case 4: // set conversation on top
				// Any failure here is swallowed and printed only in debug builds: a missing isTop
				// key (null unboxing), an id shorter than "custom", or no matching conversation.
				try {
					if (data instanceof HashMap<?, ?>) {
						HashMap<String, Object> map = (HashMap<String, Object>) data;
						String conversationId = (String) map
								.get("conversationId");
						boolean isTop = (Boolean) map.get("isTop");
						// Drops the first six characters whatever they are, so "customabc" becomes
						// the key "abc".
						String key = conversationId.substring("custom".length());

						Conversation conversation = (Conversation) WangXinApi
								.getInstance().getAccount()
								.getConversationManager()
								.getConversation(key);
						conversation.setTop(isTop);
						// The in-memory flag is set first and then persisted; without updateToDB
						// the change would not be saved.
						conversation.updateToDB();
					}
				}catch (Exception e){
					if(IMChannel.DEBUG){
						e.printStackTrace();
					}
				}
				break;
		case 5: // delete custom conversation
			HashMap<String, Object> map = (HashMap<String, Object>) data;
			String conversationId = (String)map.get("conversationId");
			String pageName = (String)map.get("pageName");
			// For robot conversations the click is recorded and the per-conversation
			// "isFirstSeeRobotNew" preference is set back to true.
			if(conversationId != null && conversationId.startsWith("cnbotbot")){
				UTWrapper.controlClick(pageName,"删除小旺机器人会话");
				//本地清空配置数据
				IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), "isFirstSeeRobotNew"+conversationId, true);
			}
			if(!TextUtils.isEmpty(conversationId) && WangXinApi.getInstance().getAccount().getConversationManager() != null) {
				WxLog.d(TAG, "onTaskBegin: conversationId = " + conversationId);
				// replace removes every occurrence of "custom" anywhere in the id, unlike case 4,
				// which strips the first six characters.
				String key = conversationId.replace("custom", "");
				WangXinApi.getInstance().getAccount().getConversationManager().removeConversation(key);

			}
			break;
		case 7: // query self help menu
			if (data instanceof String) {
				if (!TextUtils.isEmpty(((String) data))) {
					// The string is passed as the task's only argument; an empty string starts no
					// task and finishCallBack is not run.
					AsyncQuerySelfHelpMenuTask task = new AsyncQuerySelfHelpMenuTask(finishCallBack);
					task.executeOnExecutor(WXThreadPoolMgr.getInstance(),
							(String) data);
				}
			}
			break;
		case 8: // load custom background
			if (data instanceof String)
				if (!TextUtils.isEmpty(((String) data))) {
					// No task starts without a logged-in account.
					if (WangXinApi.getInstance().getAccount() != null) {
						AsyncLoadCustomBgTask task = new AsyncLoadCustomBgTask(finishCallBack);
						task.executeOnExecutor(WXThreadPoolMgr.getInstance(),
								(String) data);
					}
				}
			break;
			case 13:{ // query associating input
				if (data instanceof HashMap) {
					// Map keys: "callback" receives the result, "param" is the conversation id and
					// "param1" is the typed content.
					HashMap<String, Object> dataMap = (HashMap<String, Object>) data;
					com.alibaba.mobileim.channel.event.IWxCallback callback = (com.alibaba.mobileim.channel.event.IWxCallback) dataMap.get("callback");
					String convId = (String) dataMap.get("param");
					String content = (String) dataMap.get("param1");
					AsyncAssociatingInputQueryTask task = new AsyncAssociatingInputQueryTask(content,convId,callback);
					task.executeOnExecutor(WXThreadPoolMgr.getInstance());
				}
			}break;
			case 9:{ // mtop request
			if (data instanceof HashMap) {
				HashMap map_ = (HashMap) data;
				String api = (String) map_.get("api");
				String version = (String) map_.get("version");
				// Both flags are unboxed from the map, so each key must be present or a
				// NullPointerException is thrown.
				boolean needEcode = (boolean) map_.get("needEcode");
				boolean needSession = (boolean) map_.get("needSession");
				HashMap<String,String> param2 = (HashMap<String, String>) map_.get("param");
				IWxCallback mCallback = (IWxCallback)map_.get("callback");
				doMtopRequest(api,version,needEcode,needSession,param2,mCallback);
			}
		}break;
			case 14: { // request push bots relation
				if (data != null && data instanceof HashMap) {
					// Network and cache results go to the same callback, and each path calls
					// onSuccess only for a BotsPushResult whose getResult() is not null.
					HashMap<String, Object> map_values = (HashMap<String, Object>) data;
					final com.alibaba.mobileim.channel.event.IWxCallback callback = (com.alibaba.mobileim.channel.event.IWxCallback) map_values.get("callback");
					String convId = (String) map_values.get("param");
					ChatRobotManager.getInstance().requestPushBotsRelation(convId,
							new OnAsyncMtopUICallback<BotsPushResult>() {

						@Override
						public void onUpdateUI(BotsPushResult result) {
							if (result != null && result.getResult() != null) {
								callback.onSuccess(result);
							}
						}
					}, new OnAsyncCacheUICallback() {

						@Override
						public void onCacheUpdateUI(Object result) {
							if (result != null && result instanceof BotsPushResult && ((BotsPushResult) result).getResult() != null) {
								callback.onSuccess(result);
							}
						} });
				} else {
					// Null or non-map data is only logged; the caller's callback is never called.
					WxLog.e(TAG, "robot onTaskBegin: param error " + data);
				}
			}
			default:
				break;
		}
	}

	@Override
	public Object getCustomData(int type, Object... params) {
		Object result = null;
		switch (type) {
		case 2: // custom notification intent
			// Requires exactly four parameters in this order and of these types; otherwise result
			// stays null.
			if (params != null && params.length == 4 && params[0] instanceof HashMap<?, ?> && params[1] instanceof YWConversationType && params[2] instanceof YWMessage && params[3]  instanceof YWAccountType) {
				result = getIntent((HashMap<String, Integer>) params[0], (YWConversationType) params[1], (YWMessage) params[2], (YWAccountType) params[3]);
			}
			break;
		case 3: // whether the contact is a seller
			if (params != null && params.length == 1 && params[0] instanceof String) {
				String userId = (String) params[0];
				IWangXinAccount wxAccount = WangXinApi.getInstance()
						.getAccount();
				if (wxAccount != null && wxAccount.getContactManager() != null)
				{
					IWxContact contact = wxAccount.getContactManager().getContact(userId);
					if (contact != null && contact.isSeller()) {
						result = true;
					} else {
						result = false;
					}
				}
				else {
					result = false;
				}
			} else {
				result = false;
			}
			break;
		case 4: // custom plugin page intent
			if (params != null && params.length == 2 && params[0] instanceof Context  && params[1] instanceof String) {
				Context context = (Context) params[0];
				String pageUrl = (String) params[1];
				// Opens the hybrid page at pageUrl with needLogin set to true.
				result = new Intent(context, CustomHybridActivity.class);
				((Intent)result).putExtra("needLogin", true);
				((Intent)result).putExtra("URL", pageUrl);			
			}
			break;
		default:
			break;
		}
		return result;
	}

    /**
     * Returns null for a null or empty map; otherwise always returns a MainTabActivity intent with
     * FLAG_ACTIVITY_CLEAR_TOP set.
     */
    private Intent getIntent(HashMap<String, Integer> accountMap,YWConversationType type,YWMessage message, YWAccountType accountType) {
        Intent intent = null;
        if (accountMap != null && accountMap.size() != 0) {
            intent = new Intent(IMChannel.getApplication(), MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The "会话个数" entry is unboxed, so a non-empty map without that key throws; only a
            // value of 1 adds the chat target and launch_class_name, other counts carry just the
            // account type.
            if (accountMap.get("会话个数") == 1 && type == YWConversationType.P2P) {
                intent.putExtra("conversationId", message.getConversationId());
                intent.putExtra("conversationType", type.getValue());
                intent.putExtra(YWAccountType.class.getSimpleName(), accountType.getValue());
                intent.putExtra("launch_class_name", WxChattingActvity.class.getName());
            } else if (accountMap.get("会话个数") == 1 && type == YWConversationType.Tribe) {
                String conversationId = message.getConversationId();
                intent.putExtra("conversationId", conversationId);
                intent.putExtra("conversationType", type.getValue());
                intent.putExtra(YWAccountType.class.getSimpleName(), accountType.getValue());
                // For "tribe12345" the five-character prefix is removed and 12345 is put as
                // extraTribeId; a non-numeric rest is caught and the extra is omitted.
                if(conversationId!=null && conversationId.startsWith("tribe") && conversationId.length() > 5){
                    try {
                        intent.putExtra("extraTribeId", Long.parseLong(conversationId.substring(5)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra("launch_class_name", WxChattingActvity.class.getName());
            } else {
                intent.putExtra(YWAccountType.class.getSimpleName(), accountType.getValue());
            }
        }
        return intent;
    }

    private void forwardMsg(Context context, YWMessage ywMessage) {
		// A null message starts nothing.
		if (ywMessage == null)
			return;
		Intent intent = new Intent();

		intent.setClass(context, SelectFriendsActivity.class);

		BaseActivity.setMyAction(intent,
				"FORWARD_MSG");
		// Subtype 65 sets show_tribe to false in the friend picker.
		if (ywMessage.getSubType() == 65) {
			intent.putExtra("show_tribe", false);
		}
		intent.putExtra("message", ywMessage);
		context.startActivity(intent);
	}

	/**
	 * 弹出拨打客服电话对话框
	 *
	 */
	private void showTelDialog(Context context, final String telNum, final BaseMenuItem menuItem, final Runnable finishCallBack) {
		// The positive button records the click and starts the click task with finishCallBack; the
		// negative button does nothing.
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context);
		builder.setMessage(telNum).setTitle("拨打客服专线")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						TBS.Adv.ctrlClicked("Page_WangXin_Chat", CT.Button, "Chat_Bmenu_ClickPhone", "num="+telNum);

								AsyncSelfMenuClickTask task = new AsyncSelfMenuClickTask(finishCallBack);
								task.executeOnExecutor(WXThreadPoolMgr.getInstance(), menuItem);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		WxAlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 解析拨打电话的url
	 *
	 * @param action
	 * @return
	 */
	private String decodePhoneNumFromAction(String action) {
		if (TextUtils.isEmpty(action)) {
			return null;
		}
		// getQueryParameter returns the decoded "num" value, or null when the parameter is absent.
		Uri uri = Uri.parse(action);
		return uri.getQueryParameter("num");
	}

	/**
	 * Runs the mtop request on a worker thread and passes the response data to the callback.
	 */
	private void doMtopRequest(final String api, final String version, final boolean needEcode, final boolean needSession, final HashMap param, final IWxCallback callback) {
		try {
			final WXThreadPoolMgr wxThreadPool=WXThreadPoolMgr.getInstance();
			// Both the request and the callback run on a pool worker thread, not the main thread;
			// a null response is not reported to the callback.
			wxThreadPool.doAsyncRun(new Runnable() {
				@Override
				public void run() {
					MtopResponse response = MtopServiceManager.getInstance().doCommonMtopMapRequestWithResponse(api,version,needEcode,needSession,param);
					if(response!=null && callback!=null){
						callback.onSuccess(response.getDataJsonObject());
					}
				}
			});

		}catch (Exception e){
			WxLog.e(TAG, "doMtopRequest: ",e);
		}

	}

}

/*
 * Turns plugin clicks into intents and builds plugin-related URLs. handleClickEvent wraps a
 * message or plugin item in a PluginEvent and asks getHandleClickEvent for an intent chosen by
 * click type. The intent is started only if some activity can handle it; for plugin items, a null
 * intent falls back to ActionUtils.callSingleAction. addSidToUrl and startEmbedBrowser are helpers
 * used by several click types. The generateDetailUrl methods build detail-page query strings on
 * the plugin IM domain, and parseRewardNotifyPluginId pulls the numeric pid out of an open-plugin
 * link.
 */
package com.alibaba.mobileim.ui.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.plugin.IWXPluginItem;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.weex.WeexContainerActivity;
import com.alibaba.mobileim.xblink.HybridPlugin;

import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PluginEventHelper {

	/**
	 * The question mark is escaped so it matches literally; group 1 captures the digits after
	 * pid=.
	 */
	public static String OPEN_PLUGIN_PATH_PATTERN = "wangwang://plugin/open\\?pid=(\\d+)";
	public static Pattern PLUGIN_PATTERN = Pattern
			.compile(OPEN_PLUGIN_PATH_PATTERN);
	private final static String TAG = "PluginEventHelper";

	/**
	 * 处理点击消息的事件
	 *
	 * @param context
	 *            ,上下文
	 * @param msg
	 *            ，IPluginNotifyMessage
	 */
	public static void handleClickEvent(final Activity context, IPluginNotifyMessage msg) {
		// A null intent shows the open-error toast, while an intent that no activity can handle is
		// dropped without a message.
		Intent targetIntent = getHandleClickEvent(context,PluginEvent.parsePluginEvent(msg));
		if (targetIntent == null) {
			NotificationUtils.showToast(R.string.operation_msg_open_err,context);
		} else {
			if (Util.hasIntentHandler(context, targetIntent)) {
				context.startActivity(targetIntent);
			}
		}
	}

	/**
	 * 处理点击插件的事件
	 *
	 * @param context
	 *            ,上下文
	 * @param item
	 *            ，IWXPluginItem
	 */
	public static void handleClickEvent(final Activity context,IWXPluginItem item,UserContext mUserContext) {
		Intent targetIntent = getHandleClickEvent(context,PluginEvent.parsePluginEvent(item));
		if (targetIntent == null) {
			// No intent could be built, so the click parameter goes to the action framework; a
			// result intent gets the user context attached before it starts, and an error shows
			// the open-error toast.
			ActionUtils.callSingleAction(context,item.getPluginClickParam(),WangXinApi.getInstance().getAccount().getWXContext(),new IActionCallback() {
				@Override
				public void onSuccess(Map<String, Object> data) {

				}
				@Override
				public void onSuccessResultIntent(int requestCode,Intent data) {
					data.putExtra("user_context", mUserContext);
					context.startActivity(data);
				}
				@Override
				public void onError(int code, String message) {
					// 不可识别的跳转，提示不支持
					NotificationUtils.showToast(R.string.operation_msg_open_err,context);
				}
			});
		} else {
			// Unlike the message overload, an intent that nothing handles here still produces the
			// open-error toast.
			if (Util.hasIntentHandler(context, targetIntent)) {
				targetIntent.putExtra("user_context", mUserContext);
				context.startActivity(targetIntent);
			} else {
				// 不可识别的跳转，提示不支持
			    NotificationUtils.showToast(R.string.operation_msg_open_err,context);
			}
		}
	}

	/**
	 * 通过事件对象，构建意图
	 *
	 * @param context
	 *            ,上下文
	 * @param PluginEvent
	 *            ，PluginEvent
	 */
	public static Intent getHandleClickEvent(Context context,PluginEvent PluginEvent) {
		// An empty click parameter yields null for every click type, as does any type not handled
		// below.
		if (context == null || PluginEvent == null
				|| TextUtils.isEmpty(PluginEvent.getClickParam())) {
			return null;
		}
		Intent intent = null;
		int clickType = PluginEvent.getClickType();
		if (PluginEvent.getClickType() == 4) {
			intent = startEmbedBrowser(context, PluginEvent.getTitle(),PluginEvent.getClickParam(),
					1);
		} else if (clickType == 8) {
			try {
				intent = new Intent();
				// The click parameter names an activity declared in this app; the plugin id is
				// added under EXTR_PLUGIN_ID, so PluginDetailActivity can load that plugin.
				String activityName = getActivityClassName(context,PluginEvent.getClickParam());
				if (TextUtils.isEmpty(activityName)) {
					return null;
				}
				intent.setClassName(context.getPackageName(),
						activityName);
				intent.putExtra(PluginDetailActivity.EXTR_PLUGIN_ID,
						PluginEvent.getPluginId());
			} catch (ActivityNotFoundException e) {
				intent = null;
			}
		} else if (clickType == 2) {
			// Type 2 adds the session id, then opens the embedded browser with page type 0.
			String ssoUrl = addSidToUrl(PluginEvent.getClickParam());
			intent = startEmbedBrowser(context, PluginEvent.getTitle(), ssoUrl,0);
		} else if (clickType == 1) {
			String ssoUrl = addSidToUrl(PluginEvent.getClickParam());
			// Type 1 tries an external view intent for the URL with the sid; if nothing handles
			// it, the embedded browser gets the original parameter without the sid, with page type
			// 1.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ssoUrl));
			if (!MediaTools.hasIntentHandler(context, intent)) {
				intent = startEmbedBrowser(context, PluginEvent.getTitle(),PluginEvent.getClickParam(),1);
			}
		}
		else if (clickType == 16) {
			// The one-element array lets the callback hand out the intent. It is read right after
			// callAction returns, so it holds a value only if onSuccessResultIntent ran by then.
			final Intent[] intents = new Intent[1];
			if(PluginEvent.getTitle() != null){
				// This changes the event's own click parameter: a title "My Tab" appends
				// "&title=My%20Tab".
				PluginEvent.setClickParam(PluginEvent.getClickParam() + "&title=" + Uri.encode(PluginEvent.getTitle()));
			}
			ActionUtils.callAction(context, PluginEvent.getClickParam(), WangXinApi.getInstance().getAccount().getWXContext(), new IActionCallback() {
				@Override
				public void onSuccess(Map<String, Object> data) {
					
				}
				@Override
				public void onSuccessResultIntent(int requestCode,Intent data) {
					intents[0] = data;
				}
				@Override
				public void onError(int code, String message) {
					
				}
			});
			intent = intents[0];
		}else if (clickType == 32) {
			if(TextUtils.isEmpty(PluginEvent.getClickParam())){
				return null;
			}
			Uri uri = Uri.parse(PluginEvent.getClickParam());
			boolean shouldShowNav = false;
			// Only shownav=1 turns navigation on; any other value, or none, leaves it off.
			if("1".equals(uri.getQueryParameter("shownav"))){
				shouldShowNav = true;
			}
			intent = new Intent(context,CustomHybridActivity.class);
			intent.putExtra("need_show_nav", shouldShowNav);
			intent.putExtra("needLogin", true);//强制登录状态
			intent.putExtra("URL", PluginEvent.getClickParam());
		} else if (clickType == 64) {
			// Type 64 passes the click parameter unchanged as the Weex URL.
			intent = new Intent(context, WeexContainerActivity.class);
			intent.putExtra("WeexUrl", PluginEvent.getClickParam());
		}
		return intent;
	}

	/**
	 * 添加SID到URL
	 *
	 * @param url字符串
	 */
	public static String addSidToUrl(String url) {
		// The URL is returned unchanged when it is empty, when there is no session id, or when
		// HybridPlugin does not accept it as trusted.
		if (TextUtils.isEmpty(url)
				|| TextUtils.isEmpty(MtopServiceManager.getInstance().getSid())
				|| !HybridPlugin.isTrustedUrl(url)) {
			return url;
		}
		// A '?' counts only after index 0: "page?x=1" becomes "page?x=1&sid=S", and "page" becomes
		// "page?sid=S".
		if (url.lastIndexOf("?") > 0) {
			url += "&sid=" + MtopServiceManager.getInstance().getSid();
		} else {
			url += "?sid=" + MtopServiceManager.getInstance().getSid();
		}
		return url;
	}

	/**
	 * 构建使用内嵌模块打开浏览器的意图
	 */
	public static Intent startEmbedBrowser(final Context context,String title, String clickParam, int type) {
		// Only the context is checked; a null title or content is simply stored in the bundle.
		if (context == null) {
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putString("KEY_PLUGIN_TITLE", title);
		bundle.putInt("KEY_PLUGIN_TYPE", type);
		bundle.putString("KEY_PLUGIN_CONTENT", clickParam);
		Intent intent = new Intent(context, PluginThirdPageActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	public static String generateDetailUrl(IPluginNotifyMessage msg,Context context,IWangXinAccount account) {
		String url = "";
		try {
			if (account == null) {
				return url;
			}
			// The detail content, account lid and plugin message id are URL-encoded, while the
			// plugin id goes in raw. Any exception is logged and the empty string returned.
			String param = msg.getDetailContent();
			param = URLEncoder.encode(param, "UTF-8");
			StringBuilder builder = new StringBuilder();
			builder.append(HttpChannel.getPluginImDomain()).append(
					context.getResources().getString(
							R.string.http_for_plugin_detail)).append(
					"&uid=").append(
					URLEncoder.encode(account.getLid(), "UTF-8")).append(
					"&pluginid=").append(msg.getPluginId()).append("&itemid=").append(URLEncoder.encode(msg.getPluginMsgId(), "UTF-8")).append("&param=")
					.append(param);

			url = builder.toString();
		} catch (Exception e) {
			WxLog.w(TAG, e);
		}
		return url;
	}

	/**
	 * Plugin id is fixed at 1 and param is the JSON {"trade_id":id}, e.g. 123 gives
	 * %7B%22trade_id%22%3A123%7D. Exceptions are swallowed and "" is returned.
	 */
	public static String generateDetailUrlForOrderOper(long param,Context context, IWangXinAccount account) {
		String url = "";
		try {
			if (account == null) {
				return url;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trade_id", param);
			String content = jsonObject.toString();
			content = URLEncoder.encode(content, "UTF-8");
			StringBuilder builder = new StringBuilder();
			builder.append(HttpChannel.getPluginImDomain()).append(
					context.getResources().getString(
							R.string.http_for_plugin_detail)).append("&uid=")
					.append(URLEncoder.encode(account.getLid(), "UTF-8")).append("&pluginid=").append(1L)
					.append("&itemid=").append(URLEncoder.encode(param + "", "UTF-8")).append("&param=").append(content);
			url = builder.toString();
		} catch (Exception e) {
		}
		return url;
	}

	/**
	 * 生成订单详情界面URL
	 * @param order
	 * @param context
	 * @return
	 */
	public static String generateDetailUrlForOrderOper(Order order,Context context,IWangXinAccount account) {
		String url = "";
		try {
			if (account == null) {
				return url;
			}
			// The order variant adds seller_id beside trade_id and uses the business order id as
			// itemid.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("seller_id", order.getSellerId());
			jsonObject.put("trade_id", order.getBizOrderId());
			String content = jsonObject.toString();
			content = URLEncoder.encode(content, "UTF-8");
			StringBuilder builder = new StringBuilder();
			builder.append(HttpChannel.getPluginImDomain()).append(
					context.getResources().getString(
							R.string.http_for_plugin_detail)).append("&uid=")
					.append(URLEncoder.encode(account.getLid(), "UTF-8"))
					.append("&pluginid=").append(1L)
					.append("&itemid=").append(URLEncoder.encode(order.getBizOrderId(), "UTF-8")).append("&param=").append(content);
			url = builder.toString();
		} catch (Exception e) {
		}
		return url;
	}


	/**
	 * An exact name or a ".className" suffix wins and stops the scan; otherwise the first name
	 * that merely contains the text is kept. For "Foo" with "a.FooBar" listed before "a.Foo", the
	 * result is "a.Foo". If nothing matches or the package lookup fails, null is returned.
	 */
	private static String getActivityClassName(Context context,String className){
		String simpleClassName = null;
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			ActivityInfo[] infos = packInfo.activities;
			for (ActivityInfo info : infos){
				if (info.name.equals(className) || info.name.endsWith("." + className)){
					simpleClassName = info.name;
					break;
				}
				if (simpleClassName == null && info.name.contains(className)){
					simpleClassName = info.name;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			WxLog.w(TAG, e);
		}
		return simpleClassName;
	}

	/**
	 * The pattern may match anywhere in the string. A null string, no match, or digits too long
	 * for a long (such as 20 digits, which parseLong rejects) all give 0.
	 */
	public static long parseRewardNotifyPluginId(String clickUrl) {
		if (clickUrl != null) {
			String pluginIdStr = "";
			Matcher matcher = PLUGIN_PATTERN.matcher(clickUrl);
			if (matcher.find()) {
				pluginIdStr = matcher.group(1);
			}
			if (TextUtils.isDigitsOnly(pluginIdStr)) {
				try {
					return Long.parseLong(pluginIdStr);
				} catch (Exception e) {
				}
			}
		}
		return 0;
	}
}

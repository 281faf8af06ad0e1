/*
 * Shows or clears menu content in one of four places of a chat screen when the dismiss and
 * present_template actions are called with string argument maps. Three of those places are
 * RelativeLayout containers taken from the ChattingFragment given to the constructor, and the
 * fourth is a DrawerActivity dialog. The "container" argument picks the place; any other non-empty
 * value falls back to the JSON "optional" argument, whose "containers" array is scanned for the
 * first known name, with a toast of its "text" when none matches. All view work is posted to a
 * main-looper Handler. The "persistent" strategy writes or removes the body in the
 * "showTypeContent" preferences under a key built from the user id, the conversation id and a
 * per-place suffix. Clicks on template items and link taps inside web views are turned into
 * further actions.
 */
package com.alibaba.mobileim.extra.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.xblink.webview.HybridWebViewClient;
import com.alibaba.mobileim.xblink.webview.XBHybridWebView;
import com.alibaba.mobileim.gingko.model.message.templateMsg.Box;
import com.alibaba.mobileim.gingko.model.message.templateMsg.FlexGridTemplateMsg;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.ui.subscribemsg.FlexGridViewManager;
import com.alibaba.mobileim.ui.web.DrawerActivity;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.sdk.android.R;
import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one fragment; present_template reads the fragment's three containers
 * directly, so it needs a non-null fragment, while the remove helpers check for null when they
 * run.
 */
public class Menu implements IKeepClassForProguard {

	/**
	 * Supplies the upon-input, under-input and chat-top containers that the present and remove
	 * paths fill or clear.
	 */
	private ChattingFragment fragment;

	/**
	 * 接口回调在主线程，添加View保证主线程处理
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public Menu(ChattingFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Returns success once the container is non-empty and, on the fallback path, "optional" parses
	 * as JSON. A missing or empty container returns failure and changes nothing. A persistent
	 * dismiss also deletes the stored body, while a non-persistent dismiss only clears the view
	 * and leaves any stored entry in place.
	 */
	@WANGX
	@WANGWANG
	public ActionResult dismiss(final Context context, Map<String, String> args) {

		ActionResult result = new ActionResult();
		String container = args.get("container");
		String menuname = args.get("menuname");
		String strategy = args.get("strategy");
		String conversationId = args.get("conversationId");
		String optional = args.get("optional");
		String longUserId = args.get("longuserid");
		// Only the exact string "persistent" counts; a null strategy or any other value is treated
		// as non-persistent.
		boolean isPersistent = TextUtils.equals(strategy, "persistent");
		if (!TextUtils.isEmpty(container)) {
			// The isEmpty check above guarantees a non-null string here, which switch on a String
			// requires.
			switch (container) {
			case "uponinput":
				handleRemoveUponInputView(conversationId, longUserId, isPersistent);
				break;
			case "underinput":
				handleRemoveUnderInputView(conversationId, longUserId, isPersistent);
				break;
			case "chattop":
				handleRemoveChatTopView(conversationId, longUserId, isPersistent);
				break;
			case "dialog":
				// The drawer is closed by a local broadcast, so only receivers registered in this
				// process get it, and nothing here waits for the drawer to close. With a
				// persistent strategy the stored dialog body is removed as well.
				Intent i = new Intent();
				i.setAction("FINISH_DRAWER");
				LocalBroadcastManager.getInstance(context).sendBroadcast(i);
				if(isPersistent){
					IMPrefsTools.getPreferences(IMChannel.getApplication(), "showTypeContent").edit().remove(longUserId+conversationId+"showTypeDialog").apply();
				}
				break;
			default:
				try {
					// A null optional becomes the empty string, which JSONObject rejects with a
					// JSONException, so a missing optional makes the whole action fail.
					JSONObject o = new JSONObject(optional == null ? "" : optional);
					JSONArray containers =  o.optJSONArray("containers");
					boolean hasFound = false;
					if(containers != null && containers.length() > 0){
						// The loop keeps walking the array, but hasFound gates the switch so only
						// the first known name acts; for ["foo","chattop","dialog"] only the chat
						// top is cleared.
						for(int k = 0; k < containers.length(); ++k){
							String con = containers.optString(k);
							if(!hasFound){
								switch (con) {
								case "uponinput":
									hasFound = true;
									handleRemoveUponInputView(conversationId, longUserId, isPersistent);
									break;
								case "underinput":
									hasFound = true;
									handleRemoveUnderInputView(conversationId, longUserId, isPersistent);
									break;
								case "chattop":
									hasFound = true;
									handleRemoveChatTopView(conversationId, longUserId, isPersistent);
									break;
								case "dialog":
									hasFound = true;
									Intent intent = new Intent();
									intent.setAction("FINISH_DRAWER");
									LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
									if(isPersistent){
										IMPrefsTools.getPreferences(IMChannel.getApplication(), "showTypeContent").edit().remove(longUserId+conversationId+"showTypeDialog").apply();
									}
									break;
								default:
									break;
								}
							}	
						}
					}
					// The toast text comes from optString, so it is an empty string when "text" is
					// absent.
					if(!hasFound){
						String text = o.optString("text");
						IMNotificationUtils.getInstance().showToast(context, text);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuccess(false);
					return result;
				}
				break;
			}
			result.setSuccess(true);
		} else {
			result.setSuccess(false);
		}
		return result;
	}

	/**
	 * Uses the same dispatch and fallback rules as dismiss, but builds content instead of clearing
	 * it. Success only means the request was dispatched: view building runs later on the main
	 * thread, so a malformed template body inside generateView does not change the result.
	 */
	@WANGX
	@WANGWANG
	public ActionResult present_template(final Context context, Map<String, String> args) {
		ActionResult result = new ActionResult();
		String container = args.get("container");
		String menuname = args.get("menuname");
		final String body = args.get("body");
		String strategy = args.get("strategy");
		final String conversationId = args.get("conversationId");
		String optional = args.get("optional");
		String longUserId = args.get("longuserid");
		// Looked up by the longuserid argument and passed on unchecked; handleDialogMenu calls
		// getUserContext on it directly, and the click listeners call getIMCore on it later.
		final YWIMKit ywimKit = (YWIMKit) YWAPI.getIMKitInstance(longUserId);
		boolean isPersistent = TextUtils.equals(strategy, "persistent");
		if (!TextUtils.isEmpty(container)) {
			switch (container) {
			case "uponinput":
				// The fragment's container getters are read now, on the calling thread, while the
				// container is filled later when the posted runnable runs.
				handleUponInputMenu(context, longUserId, body, conversationId, ywimKit,fragment.getUponInputView(), isPersistent);
				break;
			case "underinput":
				handleUnderInputMenu(context, longUserId, body, conversationId, ywimKit,fragment.getUnderInputView(), isPersistent);
				break;
			case "chattop":
				handleChatTopMenu(context, longUserId, body, conversationId, ywimKit,fragment.getChatTopView(), isPersistent);
				break;
			case "dialog":
				handleDialogMenu(context, longUserId, body, conversationId, ywimKit,isPersistent);
				break;
			default:
				try {
					JSONObject o = new JSONObject(optional == null ? "" : optional);
					JSONArray containers =  o.optJSONArray("containers");
					boolean hasFound = false;
					if(containers != null && containers.length() > 0){
						for(int k = 0; k < containers.length(); ++k){
							String con = containers.optString(k);
							if(!hasFound){
								switch (con) {
								case "uponinput":
									hasFound = true;
									handleUponInputMenu(context, longUserId, body, conversationId, ywimKit,fragment.getUponInputView(), isPersistent);
									break;
								case "underinput":
									hasFound = true;
									handleUnderInputMenu(context, longUserId, body, conversationId, ywimKit,fragment.getUnderInputView(), isPersistent);
									break;
								case "chattop":
									hasFound = true;
									handleChatTopMenu(context, longUserId, body, conversationId, ywimKit,fragment.getChatTopView(), isPersistent);
									break;
								case "dialog":
									hasFound = true;
									handleDialogMenu(context, longUserId, body, conversationId, ywimKit,isPersistent);
									break;
								default:
									break;
								}
							}	
						}
					}
					if(!hasFound){
						String text = o.optString("text");
						IMNotificationUtils.getInstance().showToast(context, text);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuccess(false);
					return result;
				}
				break;
			}
			result.setSuccess(true);
		} else {
			result.setSuccess(false);
		}
		return result;
	}

	/**
	 * Posts the view build and, in the same call, writes or removes the stored body under
	 * longUserId + conversationId + "showTypeUnderInput". For example, user "u1" and conversation
	 * "c9" give the key "u1c9showTypeUnderInput"; a null id is concatenated as "null". A
	 * non-persistent present removes any earlier persistent entry. The preference edit is applied
	 * before the posted build runs.
	 */
	private void handleUnderInputMenu(Context context, String longUserId, String body, String conversationId, YWIMKit ywimKit,Object view,
			 boolean isPersistent) {
		generateView(context, body, ywimKit,view);
		if(isPersistent){
			IMPrefsTools.getPreferences(IMChannel.getApplication(), "showTypeContent").edit().putString(longUserId+conversationId+"showTypeUnderInput", body).apply();
		}else{
			IMPrefsTools.getPreferences(IMChannel.getApplication(), "showTypeContent").edit().remove(longUserId+conversationId+"showTypeUnderInput").apply();
		}
	}

	/**
	 * Same pattern as the under-input handler, with the key suffix "showTypeChatTop".
	 */
	private void handleChatTopMenu(Context context, String longUserId, String body, String conversationId, YWIMKit ywimKit,Object view,
			 boolean isPersistent) {
		generateView(context, body, ywimKit,view);
		if(isPersistent){
			IMPrefsTools.getPreferences(IMChannel.getApplication(), "showTypeContent").edit().putString(longUserId+conversationId+"showTypeChatTop", body).apply();
		}else{
			IMPrefsTools.getPreferences(IMChannel.getApplication(), "showTypeContent").edit().remove(longUserId+conversationId+"showTypeChatTop").apply();
		}
	}

	/**
	 * Does nothing unless the view is a RelativeLayout. The container is cleared first, so a body
	 * that fails to parse, or a template id that matches no branch, leaves it empty. The body must
	 * be a JSON object holding a "template" object with a "data" object; getJSONObject throws when
	 * either is missing, and that is caught below.
	 */
	private void generateView(final Context context, final String body, final YWIMKit ywimKit,final Object v) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(v != null && v instanceof RelativeLayout){
					clearContainer((RelativeLayout)v);
					try {
						JSONObject contentJson = new JSONObject(body == null ? "" : body);
						JSONObject templateJson = contentJson.getJSONObject("template");
						// optLong yields 0 when "id" is absent, which matches none of the handled
						// ids.
						long id = templateJson.optLong("id");
						JSONObject dataJson = templateJson.getJSONObject("data");
						// Only three template ids are handled: 20014 is laid out as a flex grid,
						// 20001 loads data.text as a URL, and 20002 renders data.text as HTML.
						if(id == 20014L){
							// 以容器宽度的十二分之一作为单位宽度
							float unit = DensityUtil.px2dip(context, ((RelativeLayout)v).getMeasuredWidth())/12f;
							FlexGridTemplateMsg m = new FlexGridTemplateMsg();
							// Each missing body, layout or style key is passed to getViewFromTmp
							// as null rather than causing a failure.
							JSONObject bodyJson  = dataJson.has("body")?dataJson.optJSONObject("body"):null;
							JSONObject layoutJson  = dataJson.has("layout")?dataJson.optJSONObject("layout"):null;
							JSONObject styleJson  = dataJson.has("style")?dataJson.optJSONObject("style"):null;
							Box box = m.getViewFromTmp(styleJson,layoutJson,bodyJson,true);
							// Item clicks go through TemplateOnClickListener, which is bound to
							// this context and kit.
							FlexGridViewManager.getContentLayoutFromMsg(context,unit,(RelativeLayout)v,box,0,false,new TemplateOnClickListener(context,ywimKit),null,null,null);
						}else if(id == 20001L){
							if(dataJson.has("text")){
								String url = dataJson.getString("text");
								// A new WebView is created on every present. clearContainer
								// destroys the previous one when the container is cleared.
								XBHybridWebView mWebView = new XBHybridWebView(context);
								mWebView.setWebViewClient(new CustomHybridWebViewClient(context,ywimKit));
								((RelativeLayout)v).addView(mWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
								// With CustomHybridWebViewClient attached, taps on links in the
								// loaded page become actions instead of in-view navigation.
								mWebView.loadUrl(url);
							}
						}else if(id == 20002L){
							if(dataJson.has("text")){
								String html = dataJson.getString("text");
								XBHybridWebView mWebView = new XBHybridWebView(context);
								mWebView.setWebViewClient(new CustomHybridWebViewClient(context,ywimKit));
								// With a null base URL the HTML is loaded as if from about:blank,
								// so any relative links in it do not resolve.
								mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8",null );
								((RelativeLayout)v).addView(mWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
							}
						}
					} catch (JSONException e) {
						// Parse errors are only logged; the container stays cleared.
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Collects the children before removeAllViews, so each WebView can be destroyed after it is
	 * detached; each present creates a new WebView, and this releases the old ones. An empty
	 * container makes this a no-op.
	 */
	private void clearContainer(ViewGroup container) {
		int count = container.getChildCount();
		View[] children = new View[count];
		for (int i = 0; i < count; i++) {
			children[i] = container.getChildAt(i);
		}
		container.removeAllViews();
		for (View child : children) {
			if (child instanceof WebView) {
				((WebView) child).destroy();
			}
		}
	}

	/**
	 * Same pattern as the under-input handler, with the key suffix "showTypeUponInput".
	 */
	private void handleUponInputMenu(Context context, String longUserId, String body, String conversationId, YWIMKit ywimKit,Object view,
			 boolean isPersistent) {
		generateView(context, body, ywimKit,view);
		if(isPersistent){
			IMPrefsTools.getPreferences(IMChannel.getApplication(), "showTypeContent").edit().putString(longUserId+conversationId+"showTypeUponInput", body).apply();
		}else{
			IMPrefsTools.getPreferences(IMChannel.getApplication(), "showTypeContent").edit().remove(longUserId+conversationId+"showTypeUponInput").apply();
		}
	}

	/**
	 * Starts DrawerActivity with the body, the kit's user context and the conversation id.
	 * FLAG_ACTIVITY_NEW_TASK lets it start from a non-Activity context. The transition animation
	 * is suppressed only when the context is an Activity. The "showTypeDialog" key matches the one
	 * the dismiss path removes.
	 */
	private void handleDialogMenu(Context context, String longUserId, String body, String conversationId, YWIMKit ywimKit,
			boolean isPersistent) {
		Intent intent = new Intent(context, DrawerActivity.class);
		intent.putExtra("EXTRA_CONTENT", body);
		intent.putExtra("user_context", ywimKit.getUserContext());
		intent.putExtra("EXTRA_CONVERSATION_ID", conversationId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (context instanceof Activity)
			((Activity) context).overridePendingTransition(0, 0);
		if(isPersistent){
			IMPrefsTools.getPreferences(IMChannel.getApplication(), "showTypeContent").edit().putString(longUserId+conversationId+"showTypeDialog", body).apply();
		}else{
			IMPrefsTools.getPreferences(IMChannel.getApplication(), "showTypeContent").edit().remove(longUserId+conversationId+"showTypeDialog").apply();
		}
	}

	/**
	 * The clear is posted to the main thread, but the preference entry is removed immediately.
	 * Fragment and container are null-checked when the runnable runs, so a missing container
	 * simply skips the clear.
	 */
	private void handleRemoveUnderInputView(String conversationId, String longUserId, boolean isPersistent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(fragment !=null && fragment.getUnderInputView() != null){
					clearContainer(fragment.getUnderInputView());
				}
			}
		});
		if(isPersistent){
			IMPrefsTools.getPreferences(IMChannel.getApplication(), "showTypeContent").edit().remove(longUserId+conversationId+"showTypeUnderInput").apply();
		}		
	}

	/**
	 * Same as the under-input remover, for the chat-top container and its "showTypeChatTop" key.
	 */
	private void handleRemoveChatTopView(String conversationId, String longUserId, boolean isPersistent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(fragment !=null && fragment.getChatTopView() != null){
					clearContainer(fragment.getChatTopView());
				}
			}
		});
		if(isPersistent){
			IMPrefsTools.getPreferences(IMChannel.getApplication(), "showTypeContent").edit().remove(longUserId+conversationId+"showTypeChatTop").apply();
		}
	}

	/**
	 * Same as the under-input remover, for the upon-input container and its "showTypeUponInput"
	 * key.
	 */
	private void handleRemoveUponInputView(String conversationId, String longUserId, boolean isPersistent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(fragment !=null && fragment.getUponInputView() != null){
					clearContainer(fragment.getUponInputView());
				}
			}
		});
		if(isPersistent){
			IMPrefsTools.getPreferences(IMChannel.getApplication(), "showTypeContent").edit().remove(longUserId+conversationId+"showTypeUponInput").apply();
		}
	}
	
	/**
	 * A non-static inner class, so each listener also keeps a reference to the enclosing Menu and
	 * its fragment.
	 */
	class TemplateOnClickListener implements View.OnClickListener{                        
		private Context context; 
		
		private YWIMKit ywimKit;                                                                                                                
		/**                                                                          
		 * 构造方法里面传入Context和YWIMKit，用于执行模板动作                               
		 */                                                                          
		public TemplateOnClickListener(Context context,YWIMKit ywimKit){                                             
			this.context = context;
			this.ywimKit = ywimKit;
		}                                                                          
		                                                                           
		/**                                                                        
		 * 点击模板项时执行其绑定的动作列表                                         
		 */ 
		@Override                                                                 
		public void onClick(View v) {                                             
			// The click gate uses one shared key, the template_item_action id, so it throttles
			// clicks across all template items together rather than per item.
			if(IMClickManager.getInstance().isClickable700ms(R.id.template_item_action)){
				// Only a non-empty List stored in the view's tag triggers callActions; any other
				// tag, or none, is ignored.
				Object object = v.getTag(R.id.template_item_action);
				if(object!=null && object instanceof List){
					List action = (List)object;
					if(action!=null && !action.isEmpty()){
						ActionUtils.callActions(context, action, ywimKit.getIMCore().getWxAccount().getWXContext());
					}
				}
			}
		}                                                                         
	}

	/**
	 * Redirects link taps in template web views into the action system while other loads keep the
	 * base client's handling.
	 */
	private class CustomHybridWebViewClient extends HybridWebViewClient {

		private YWIMKit ywimKit;
		public CustomHybridWebViewClient(Context context,YWIMKit ywimKit) {
			super(context);
			this.ywimKit = ywimKit;
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {			
			String url2 = url;
			boolean bRet = false;
			WebView.HitTestResult hitTestResult = view.getHitTestResult();
			int type = hitTestResult.getType();
			// Only hits on a link or an image link are intercepted; other loads, such as the
			// initial page or redirects, go to the base client.
			if(type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
				if(url2.startsWith("http://") || url2.startsWith("https://")){// http/https 链接改为自动登录打开
					url2 = "wangx://" + "h5/autologinopen?url=" + Uri.encode(url2);
				}
				// Returning true stops the WebView from loading the URL itself; the action call
				// below handles it instead.
				bRet = true;
				ActionUtils.callSingleAction(mContext, url2, ywimKit.getIMCore().getWxAccount().getWXContext());
			} else {
				bRet = super.shouldOverrideUrlLoading(view, url); 
			}
			return bRet;
		}
	}
}

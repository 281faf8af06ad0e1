/*
 * Builds chat-list rows whose message content is rendered in a WebView, using two separate paths.
 * In the holder path, getView(position, ...) reuses or inflates a ViewHolder row and handleView
 * fills it by message class. parseCommonView then picks URL or HTML loading by content type, and
 * PluginWebClient2 hides the row's spinner when the page finishes. In the cached path,
 * getView(msg, needTime) keeps one inflated WebView per plugin message id and returns it only
 * after PluginWebClient has marked it loaded. The first call starts loading and returns null; on
 * finish the adapter is notified so the list asks again. Only the second constructor creates the
 * cache, handler and adapter that this cached path depends on.
 */
package com.alibaba.mobileim.ui.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxWebView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.plugin.adapter.PluginBaseAdapter;
import com.alibaba.mobileim.ui.subscribemsg.SubMsgViewManager;
import com.alibaba.mobileim.utility.Util;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅号/公众号页面consversationFragment内容item的view管理类
 *
 */
public class WebviewManager extends SubMsgViewManager {
	/**
	 * When the cache holds more than 80 entries at the moment a new view is created, the whole map
	 * is cleared instead of evicting single entries.
	 */
	private final int MAX_VIEWCACHE = 80;
    /**
     * Keyed by plugin message id. It is null when built by the first constructor or after clear(),
     * and then getView(msg) creates views without caching them.
     */
    private LinkedHashMap<String, MyView> viewCache;
    /**
     * Set when the cache overflows. While true it suppresses the delayed adapter.refresh() in
     * PluginWebClient.onPageFinished.
     */
    boolean hasCleared;
	private PluginBaseAdapter adapter;
	private Context context;
	/**
	 * Values stored in MyView.state; getView(msg) returns a cached view only when the state is
	 * LOADOK.
	 */
	private final int LOADOK = 1; // load完毕
	private final int LOADING = 0; // 正在load，不用清除
	/**
	 * Bound to the constructing thread's looper and used to post the adapter refresh 500 ms after
	 * a page finishes.
	 */
	private Handler handler;// 为了在下一个loop添加
	private IWangXinAccount mAccount;
	private View.OnLongClickListener mContentLongClickListener;
	private View.OnClickListener mHeadClickListener;
	private View.OnClickListener mOnResendMsgClickListener;
	/**
	 * Constructor for holder-based rows. It stores the click listeners but leaves viewCache,
	 * adapter and handler null.
	 */
	public WebviewManager(Context context, List<IMessage> msgList,
			View.OnLongClickListener contentLongClickListener,
			View.OnClickListener headClickListener,
			View.OnClickListener onResendMsgClickListener) {
		super(context, msgList);
		this.context = context;
		mAccount = WangXinApi.getInstance().getAccount();
		this.mContentLongClickListener = contentLongClickListener;
		this.mHeadClickListener = headClickListener;
		this.mOnResendMsgClickListener = onResendMsgClickListener;
	}

	/**
	 * Constructor for the cached path. It sets no head or resend listeners, so
	 * createTemplateConvertView attaches none.
	 */
	public WebviewManager(Context context, List<IMessage> msgList,
			PluginBaseAdapter adapter,
			View.OnLongClickListener contentLongClickListener) {
		super(context, msgList);
		this.context = context;
		this.adapter = adapter;
		this.viewCache = new LinkedHashMap<String, MyView>();
		this.handler = new Handler();
		mAccount = WangXinApi.getInstance().getAccount();
		this.mContentLongClickListener = contentLongClickListener;
	}

	/**
	 * Inflates a template row and stores its views in a ViewHolder tag. getView relies on that tag
	 * to tell these rows from foreign convert views.
	 */
	public View createTemplateConvertView() {
		ViewHolder orvh = new ViewHolder();
		View rowView = View.inflate(mContext, R.layout.template_webview_item,
				null);
		orvh.contentLayout = rowView.findViewById(R.id.content_layout);
		orvh.content = (WxWebView) rowView.findViewById(R.id.webview);
		if (Build.VERSION.SDK_INT >= 11) {
			orvh.content.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		orvh.time = ((TextView) rowView.findViewById(R.id.show_time));
		//设置时间上的线
		orvh.timeLine = ((ImageView) rowView.findViewById(R.id.line));
		orvh.leftHead = ((ImageView) rowView.findViewById(R.id.left_head));
		orvh.rightHead = ((ImageView) rowView.findViewById(R.id.right_head));

		orvh.sendStatus = rowView.findViewById(R.id.send_state);
		orvh.sendStateProgress = rowView.findViewById(R.id.send_state_progress);
		orvh.leftFrom = ((TextView) rowView.findViewById(R.id.left_from));
		orvh.rightFrom = ((TextView) rowView.findViewById(R.id.right_from));
        orvh.leftName = ((TextView) rowView.findViewById(R.id.left_name));
		orvh.progress = rowView.findViewById(R.id.plugin_msg_loading);

		if (mHeadClickListener != null) {
			orvh.leftHead.setOnClickListener(mHeadClickListener);
			orvh.rightHead.setOnClickListener(mHeadClickListener);
		}
		if (mOnResendMsgClickListener != null) {
			orvh.sendStatus.setOnClickListener(mOnResendMsgClickListener);
		}

		rowView.setTag(orvh);
		return rowView;
	}

	public View getView(int position, View convertView, ViewGroup parent,
			ContactHeadLoadHelper mHeadLoadHelper) {

		// A recycled view whose tag is not a ViewHolder belongs to another row type, so a fresh
		// row is inflated instead.
		if (convertView == null
				|| !(convertView.getTag() instanceof ViewHolder)) {
			convertView = createTemplateConvertView();
		}

		Object obj = convertView.getTag();
		if (obj == null) {
			return null;
		}

		handleView(convertView, position, mHeadLoadHelper);
		return convertView;
	}

	/**
	 * Always returns true. The time views are hidden first so a recycled row never shows the
	 * previous message's time; each branch below decides whether to show it again. Messages that
	 * are neither class keep whatever content the row last had.
	 */
	public boolean handleView(View rowView, int position, ContactHeadLoadHelper mHeadLoadHelper) {
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.time.setVisibility(View.GONE);
		holder.timeLine.setVisibility(View.GONE);
		if (mMsgList == null || position >= mMsgList.size() || holder == null) {
			return true;
		}
		IMessage msg = mMsgList.get(position);
		if (msg != null && msg instanceof PluginNotifyMessage) {
			IPluginNotifyMessage pluginMsg = (IPluginNotifyMessage) mMsgList.get(position);
			showPluginMsgTime(pluginMsg,
					holder.time, holder.timeLine, mContext);
            holder.leftHead.setVisibility(View.GONE);
			holder.rightHead.setVisibility(View.GONE);
			holder.sendStateProgress.setVisibility(View.GONE);
			holder.sendStatus.setVisibility(View.GONE);
			holder.leftFrom.setVisibility(View.GONE);
			holder.rightFrom.setVisibility(View.GONE);
			holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
			// The position is stored as a tag so the shared long-click listener can find the
			// pressed message.
			holder.contentLayout.setTag(Integer.valueOf(position));
			parseCommonView(holder, pluginMsg.getDetailContent(), pluginMsg.getDetailContentType());
		}else if (msg != null && msg instanceof TemplateMessage) {
			holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
			holder.contentLayout.setTag(position);
			holder.content.setOnLongClickListener(mContentLongClickListener);
			holder.content.setTag(position);
			TemplateMessage templateMsg = (TemplateMessage)msg;
			// The template id serves as the content type. String.valueOf turns a null template
			// into the text "null".
			String from = parseCommonView(holder, String.valueOf(templateMsg.getTmp()), templateMsg.getTmpid());
			if (mHeadLoadHelper != null) {
				final String myLid = mAccount.getLid();
				// The time is shown only when a head helper is supplied. The layout change
				// receives the from value, which may be null, and the account's lid.
				changeLayoutLeftOrRight(mHeadLoadHelper, holder,(TemplateMessage)msg,myLid,from);
				this.showMsgTime(position, holder.time, holder.timeLine);
			}
			
		}
		return true;
	}
	
    /**
     * 处理网页类型，返回内容中的from字段（没有时为null）
     */
	private String parseCommonView(ViewHolder holder,String htmlContent,int detailContentType)
	{
		holder.progress.setVisibility(View.VISIBLE);
		WebSettings webSettings = holder.content.getSettings();
		// File access is switched off; DOM storage and the app cache are enabled, with the cache
		// placed under the context's cache directory when both are available.
		webSettings.setAllowFileAccess(false);
		if (android.os.Build.VERSION.SDK_INT >= 7) {
			webSettings.setDomStorageEnabled(true);
			webSettings.setAppCacheEnabled(true);
			if(context != null && context.getCacheDir() != null){
				webSettings.setAppCachePath(context.getCacheDir().getAbsolutePath());
			}
		}
		if (android.os.Build.VERSION.SDK_INT < 18) {
			webSettings.setSavePassword(false);
		}
		// 在当前页面打开连接负责客户端
		holder.content.setWebViewClient(new PluginWebClient2());
		
		// Ties this row's spinner to its WebView under an id key, so the shared PluginWebClient2
		// can hide the right one on finish.
		holder.content.setTag(R.id.pubplat_list_position, holder.progress);
		
		if (detailContentType == 20001) // url类型
		{
			if (htmlContent != null) {

				try {
					JSONObject json = new JSONObject(htmlContent);
					if (json != null) {
						if (json.has("text")) {
							String text = json.getString("text");
							holder.content.loadUrl(text);
							holder.content.setVisibility(View.VISIBLE);
						}

						if (json.has("from")) {
							String from = json.getString("from");
							if (!TextUtils.isEmpty(from)) {
								// An empty or absent "from" falls through to the final return
								// null.
								return from;
							}
						}
					}
				} catch (JSONException e) {
					WxLog.e("TextHtmlViewManager", e.getMessage(), e);
				}
			}
		} else if (detailContentType == 20002) // html类型
		{
			if (htmlContent != null) {
				try {
					JSONObject json = new JSONObject(htmlContent);
					if (json != null) {
						if (json.has("text")) {
							String text = json.getString("text");
							holder.content.loadDataWithBaseURL(null, text,
									"text/html", "utf-8", null);
						}

						if (json.has("from")) {
							String from = json.getString("from");
							if (!TextUtils.isEmpty(from)) {
								return from;
							}
						}
					}
				} catch (JSONException e) {
					WxLog.e("TextHtmlViewManager", e.getMessage(), e);
				}
			}
		} 
		else if(detailContentType==1)
		{
			holder.content.loadDataWithBaseURL(null, htmlContent,
					"text/html", "utf-8", null);
		}
		return null;
	}
	
	
	

	@SuppressLint("SetJavaScriptEnabled")
	public View getView(IPluginNotifyMessage msg, boolean needTime) {
		View ret = null;
		MyView myView = null;
		if (viewCache != null && viewCache.containsKey(msg.getPluginMsgId())) {// 以前已经被缓存过直接获取数据。
			myView = viewCache.get(msg.getPluginMsgId());
			if (myView.state == LOADOK) {
				if (needTime) {
					TextView timeView = (TextView) myView.view
							.findViewById(R.id.show_time);
					timeView.setVisibility(View.VISIBLE);
					if (mAccount != null) {
						// The receive time is in seconds and is multiplied to milliseconds, e.g.
						// 1000 becomes 1000000, then formatted relative to the server time.
						timeView.setText(Util.getFormatTime(
								msg.getReceiveTime() * 1000L,
								mAccount.getServerTime()));
					}
				} else {
					TextView timeView = (TextView) myView.view
							.findViewById(R.id.show_time);
					timeView.setVisibility(View.GONE);
				}
				ret = myView.view;
			}
		} else {// 第一次创建
			
			LayoutInflater inflater = (LayoutInflater) context
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.plugin_msglist_item_new2,
					null);
			WebView webview = (WebView) view.findViewById(R.id.plugin_webview);
			if (Build.VERSION.SDK_INT >= 11) {
				webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			// JavaScript is enabled only for these cached plugin views; the holder path's settings
			// leave it unchanged.
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSavePassword(false);
			webview.setWebViewClient(new PluginWebClient());
			webview.loadDataWithBaseURL(null, msg.getDetailContent(),
					"text/html", "utf-8", null);
			myView = new MyView();
			myView.view = view;
			myView.state = LOADING;
			// The MyView goes into the WebView's tag so PluginWebClient.onPageFinished can flip
			// its state without a cache lookup.
			webview.setTag(myView);
			if (viewCache != null
					&& viewCache.size() > MAX_VIEWCACHE) {
				// Clearing happens before the put, so the newly created view always stays cached.
				// The selected position in PluginSecondPageActivity is reset to -1 at the same
				// time.
				viewCache.clear();
				PluginSecondPageActivity.setPositionToSelect(-1);
				hasCleared = true;
			}
			if (viewCache != null) {
				viewCache.put(msg.getPluginMsgId(), myView);
			}
		}
		return ret;
	}

	/**
	 * Nulls the cache and the adapter, so later getView(msg) calls create views without caching
	 * and page-finish callbacks skip the adapter notification.
	 */
	public void clear() {
		if (viewCache != null) {
			viewCache.clear();
		}
		viewCache = null;
		adapter = null;
	}

	/**
	 * 在当前浏览器中完成网页加载
	 * 
	 */
	private class PluginWebClient extends WebViewClient {

		/**
		 * http/https链接交给系统浏览器打开，WebView本身不加载任何url（返回true）
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if (url.indexOf("http:") == 0 || url.indexOf("https:") == 0) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse(url));
					context.startActivity(it);
				}
				TBS.Adv.ctrlClicked("淘宝系统通知页", CT.Button, "点链接");
			} catch (Exception e) {
			}
			return true;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 当网页加载完毕时，标记为已加载并刷新列表。
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			MyView tagObj = (MyView) view.getTag();
			if (tagObj != null) {
				tagObj.state = LOADOK;
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				// Posted 500 ms later and skipped if the adapter was cleared or the cache
				// overflowed in the meantime.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (adapter != null && !hasCleared) {
							adapter.refresh();
						}
					}
				}, 500);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}
	
	private class PluginWebClient2 extends WebViewClient {

		/**
		 * 返回false，由WebView自行加载url
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 当网页加载完毕时，隐藏加载等待页面。
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Reads the spinner stored by parseCommonView under the same id key.
			View progress = (View) view.getTag(R.id.pubplat_list_position);
			progress.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}

	/**
	 * Pairs an inflated row with its load state, LOADING or LOADOK.
	 */
	class MyView {
		View view;
		Integer state;
	}
	
	/**
	 * Adds the row's WebView and loading spinner to the fields inherited from BaseViewHolder.
	 */
	static class ViewHolder extends BaseViewHolder {
        WxWebView content;
        View progress;
    }
}

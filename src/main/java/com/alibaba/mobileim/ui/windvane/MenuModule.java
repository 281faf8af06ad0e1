/*
 * Builds and shows a drop-down menu for a web page screen and handles taps on its entries. The
 * menu is two popups: a full-screen background and a menu window placed near the top-right of an
 * anchor view. The constructor stores the host activity, the anchor view, the starting URL, the
 * web view, the page action and an optional message. Either showPopUpWindow overload shows both
 * popups. onClick then routes each recognised entry to sharing, an external browser, a page-action
 * callback or a return to the main tab, and each of those paths ends in hidePopUpWindow.
 */
package com.alibaba.mobileim.ui.windvane;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.Util;

public class MenuModule implements View.OnClickListener{
	private final static String TAG = "MenuModule";
	private Activity mContext;
	/**
	 * Menu window; both show overloads write it and hidePopUpWindow dismisses it.
	 */
	private PopupWindow mSharePopup;
	/**
	 * Full-screen background shown behind the menu; tapping it dismisses both windows.
	 */
	private PopupWindow mShareBg;
	private TextView mShareBtn;
	private TextView mBrowserBtn;
	private WebView mWebview;
	/**
	 * URL the screen was opened with. Sharing compares the web view's current URL against it, and
	 * the browser entry always opens it.
	 */
	private String mUrl;
	private View fixView; 
	/**
	 * Root of the menu layout; only the MenuModuleParam overload sets it.
	 */
	private View popView;
	private WXPageAction mPageAction;
	private ImageLoader mImageLoader;
	/**
	 * May be null. When set, it is forwarded unchanged while the web view still shows the starting
	 * page.
	 */
	private IMessage mMessage;
	
	public MenuModule(Activity mContext, View fixView, String mUrl, WebView mWebview,WXPageAction action,IMessage mMessage){
		this.fixView = fixView;
		this.mContext = mContext;
		this.mUrl = mUrl;
		this.mWebview = mWebview;
		this.mPageAction = action;
		this.mMessage = mMessage;
		
        // Each MenuModule gets its own Volley queue on the application context, backed by the
        // image cache for the image root path.
        final RequestQueue requestQueue = Volley.newRequestQueue(IMChannel.getApplication());
        final IMImageCache cache = IMImageCache.findOrCreateCache(mContext, Constants.imageRootPath);
        mImageLoader = new ImageLoader(requestQueue, cache);
        // A zero delay delivers each loaded image as soon as it arrives instead of batching
        // responses.
        mImageLoader.setBatchedResponseDelay(0);
	}
	
	/**
	 * Creates the windows only on the first call and reuses them afterwards. A window built
	 * earlier by the MenuModuleParam overload is therefore shown again here with whatever entries
	 * it had.
	 */
	public void showPopUpWindow(){
		if (mSharePopup == null) {
			View popView = View.inflate(mContext, R.layout.forward_item, null);
			mSharePopup = new PopupWindow(popView, mContext.getResources().getDimensionPixelSize(R.dimen.pop_up_win_width_3),
					LayoutParams.WRAP_CONTENT);
			mShareBtn = (TextView) popView.findViewById(R.id.webview_share);
			mShareBtn.setOnClickListener(this);
			mShareBtn.setVisibility(View.VISIBLE);
			mBrowserBtn = (TextView) popView.findViewById(R.id.webview_browser);
			mBrowserBtn.setOnClickListener(this);
			mBrowserBtn.setVisibility(View.VISIBLE);
		}

		if (mShareBg == null) {
			View popView = View.inflate(mContext, R.layout.common_popup_bg, null);
			mShareBg = new PopupWindow(popView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			popView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hidePopUpWindow();
				}
				
			});
		}

		mShareBg.setAnimationStyle(R.style.common_popup_bg_animation);
		mSharePopup.setAnimationStyle(R.style.messageactivity_menu_animation);
		// The background is shown before the menu, so the menu window is added after it and lies
		// above it.
		mShareBg.showAtLocation(fixView, Gravity.BOTTOM, 0, 0);
		int[] location = new int[2];
		fixView.getLocationOnScreen(location);
		// The menu is pinned top-right, 8dp in from the right edge (converted with system display
		// metrics), with its top three quarters of the way down the anchor. For an anchor at
		// screen y=50 with height 48, the top is at 50 + 36 = 86 px.
		mSharePopup.showAtLocation(fixView, Gravity.RIGHT | Gravity.TOP, (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, Resources.getSystem().getDisplayMetrics())), location[1] + (int)(fixView.getHeight() * 0.75 ) );
	}	
	
	/**
	 * Dismisses whichever window exists and is showing; with neither created it does nothing.
	 */
	public void hidePopUpWindow(){
		if (mSharePopup != null && mSharePopup.isShowing()){
			mSharePopup.dismiss();
		} 
		if (mShareBg != null && mShareBg.isShowing()){
			mShareBg.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.webview_share) {

			// Sharing goes ahead only when the web view reports a non-empty current URL; otherwise
			// the menu just closes.
			String url = mWebview.getUrl();
			if (!TextUtils.isEmpty(url)) {

				Intent intent = new Intent(mContext,
						SelectFriendsActivity.class);
				intent.putExtra("action_param_flag", "webview_message");
				String calcUrl = FileTools.createCalcURL(mUrl);
				// If still on the starting page and a message was given, that message is
				// forwarded. Otherwise a new subtype-0 message is built. It carries the starting
				// URL when the page has not changed, or the current URL after navigation. Its
				// author id is set only when an account exists.
				if (url.equals(calcUrl) && mMessage != null) {
					intent.putExtra("message", mMessage);
				} else {
					Message message = new Message();
					message.setSubType(0);
					if (url.equals(calcUrl)) {
						message.setContent(mUrl);
					} else {
						message.setContent(url);
					}
					if (WangXinApi.getInstance().getAccount() != null) {
						message.setAuthorId(WangXinApi.getInstance().getAccount().getLid());
					}
					intent.putExtra("message", message);
				}
				mContext.startActivity(intent);
			}

			hidePopUpWindow();
		} else if (id == R.id.webview_browser) {
			// Opens the starting URL, not the current one. When no handler exists a toast is shown
			// instead; an ActivityNotFoundException at launch is still caught and logged.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
			if (Util.hasIntentHandler(mContext, intent)) {
								try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					WxLog.w(TAG, e);
				}
			} else {
				NotificationUtils.showToast(R.string.no_browser,
						mContext);
			}
			hidePopUpWindow();
		}else if(id == R.id.right_menu_layout) {
			// Custom rows carry their item's JSON string as the tag (set in the MenuModuleParam
			// overload). It is passed to the page action before the screen hands over to the main
			// tab.
			String tag = (String) v.getTag();
			mPageAction.menuCallback(tag);
			hidePopUpWindow();
			mContext.finish();
			Intent intent = new Intent(mContext, MainTabActivity.class);
			mContext.startActivity(intent);
			mContext.finish();
			hidePopUpWindow();
		} else if (id == R.id.webview_exit) {
			mContext.finish();
			Intent intent = new Intent(mContext, MainTabActivity.class);
			mContext.startActivity(intent);
			mContext.finish();
			hidePopUpWindow();
		} else if (id == R.id.webview_gomaintab) {
			// Starts the main tab activity, then finishes this screen.
			Intent intent = new Intent(mContext, MainTabActivity.class);
			mContext.startActivity(intent);
			mContext.finish();
			hidePopUpWindow();
		}
	}
	
	/**
	 * Rebuilds both windows on every call, replacing any earlier ones held in the fields; a null
	 * mph returns without showing anything. Each built-in entry is made visible and wired to this
	 * listener only when its flag is set.
	 */
	public void showPopUpWindow(MenuModuleParam mph){
	    if(mph == null){
	        return;
	    }
	    popView = View.inflate(mContext, R.layout.forward_item, null);
        mSharePopup = new PopupWindow(popView, mContext.getResources().getDimensionPixelSize(R.dimen.pop_up_win_width_3),
                LayoutParams.WRAP_CONTENT);
	    if(mph.isShowShare()){
	        if(popView != null) {
	        mShareBtn = (TextView) popView.findViewById(R.id.webview_share);
	        mShareBtn.setOnClickListener(this);
	        mShareBtn.setVisibility(View.VISIBLE);
	        }
	    }
        if(mph.isShowOpenWithBrowser()){
            if(popView != null) {
            mBrowserBtn = (TextView) popView.findViewById(R.id.webview_browser);
            mBrowserBtn.setOnClickListener(this);
            mBrowserBtn.setVisibility(View.VISIBLE);
            }
        }
        
        if(mph.isShowExit()){
            if(popView != null) {
                mBrowserBtn = (TextView) popView.findViewById(R.id.webview_exit);
                mBrowserBtn.setOnClickListener(this);
                mBrowserBtn.setVisibility(View.VISIBLE);
            }
        }
        if(mph.isShowGotoMainTab()){
            if(popView != null) {
                mBrowserBtn = (TextView) popView.findViewById(R.id.webview_gomaintab);
                mBrowserBtn.setOnClickListener(this);
                mBrowserBtn.setVisibility(View.VISIBLE);
            }
        }
        
        // Each custom item becomes a row in right_menu_list showing its title and an icon loaded
        // from its icon URL. The browser drawable serves as the default and error image, and an
        // empty icon URL keeps the default.
        if(mph.getMenuItems() != null && !mph.getMenuItems().isEmpty()){
            LinearLayout linearLayout = (LinearLayout)popView.findViewById(R.id.right_menu_list);
            List<MenuModuleItem> items = mph.getMenuItems();
            for(MenuModuleItem item : items){
                View container=View.inflate(mContext, R.layout.right_menu_item, null);
                TextView textView = (TextView)container.findViewById(R.id.right_menu_txt);
                WXNetworkImageView imageView = (WXNetworkImageView) container.findViewById(R.id.title_right_image);
                imageView.setEnable(true);
                imageView.setDefaultImageResId(R.drawable.webview_broswer);
                if(!TextUtils.isEmpty(item.getIcon())){
                    imageView.setIMImageUrl(item.getIcon());
                    imageView.setIMErrorImageResId(R.drawable.webview_broswer);
                }
                textView.setText(item.getTitle());
                // onClick routes this row through the right_menu_layout branch only if the
                // inflated row's id is right_menu_layout.
                container.setTag(item.toJsonString());
                container.setOnClickListener(this);
                linearLayout.addView(container);
            }
        }
        
		
		View bgPopView = View.inflate(mContext, R.layout.common_popup_bg, null);
		mShareBg = new PopupWindow(bgPopView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		bgPopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePopUpWindow();
			}
			
		});

		mShareBg.setAnimationStyle(R.style.common_popup_bg_animation);
		mSharePopup.setAnimationStyle(R.style.messageactivity_menu_animation);
		// Placement matches the parameterless overload: background first, then the menu 8dp from
		// the right and three quarters down the anchor.
		mShareBg.showAtLocation(fixView, Gravity.BOTTOM, 0, 0);
		int[] location = new int[2];
		fixView.getLocationOnScreen(location);
		mSharePopup.showAtLocation(fixView, Gravity.RIGHT | Gravity.TOP, (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, Resources.getSystem().getDisplayMetrics())), location[1] + (int)(fixView.getHeight() * 0.75 ) );
	}

}

/*
 * Presents a template message in a drawer panel that is moved up by 448 dp to appear and back down
 * by 448 dp before the activity finishes. generateView parses the JSON in EXTRA_CONTENT and, by
 * template id, either builds a native flex-grid view in mContainer or loads a URL or inline HTML
 * into the web view. It runs from onCreate and again from onNewIntent. onResume starts the appear
 * animation after 200 ms unless a new intent has arrived. Back, taps on parentContent and a local
 * FINISH_DRAWER broadcast all run the disappear animation, whose end or cancel finishes the
 * activity.
 */
package com.alibaba.mobileim.ui.web;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.xblink.webview.HybridWebViewClient;
import com.alibaba.mobileim.xblink.webview.XBHybridWebView;
import com.alibaba.mobileim.fundamental.widget.RoundedRelativeLayout;
import com.alibaba.mobileim.gingko.model.message.templateMsg.Box;
import com.alibaba.mobileim.gingko.model.message.templateMsg.FlexGridTemplateMsg;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.ui.subscribemsg.FlexGridViewManager;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.sdk.android.R;
import com.taobao.qui.component.titlebar.CoTitleBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawerActivity extends IMBaseActivity implements
        View.OnClickListener, OnWebviewTitleReceivedListener {

    private XBHybridWebView mWebView;
    private CoTitleBar mCoTitle;
    private String titleExtra;

    private RoundedRelativeLayout mContainer;
    
    private RoundedRelativeLayout layout_2;
    
    private static final String TAG = "DrawerActivity";

    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    public static final String EXTRA_CONVERSATION_ID = "EXTRA_CONVERSATION_ID";
    /**
     * Action of the local broadcast that closes the drawer; finishBroadcastReceiver listens for it
     * between onCreate and onDestroy.
     */
    public static final String FINISH_DRAWER = "FINISH_DRAWER";    

    private String conversationId;
    /**
     * Set true when the appear animation ends and false when it is cancelled; showAppearAnimate
     * checks it so the relative 448 dp upward move is not stacked after a completed show.
     */
    private boolean isAnimationShown = false;
    /**
     * Becomes true on the first onNewIntent and is never reset, so every later onResume skips the
     * appear animation.
     */
    private boolean isFromNewIntent = false;
    /**
     * Bound to the main looper so the delayed appear animation runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.aliwx_custom_hybird_drawer);
        // Remote web-content debugging is enabled only on API levels above 19 and only when
        // IMChannel.DEBUG is set.
        if (Build.VERSION.SDK_INT > 19){
            if (IMChannel.DEBUG){
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        IntentFilter intentFilter = new IntentFilter(FINISH_DRAWER);
        // Registered through LocalBroadcastManager, so only broadcasts sent through the same
        // manager in this process reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(DrawerActivity.this).registerReceiver(finishBroadcastReceiver, intentFilter);
        layout_2 = (RoundedRelativeLayout)findViewById(R.id.layout);
        mCoTitle = (CoTitleBar)findViewById(R.id.cotitle);
        mCoTitle.setBackActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mCoTitle.setTitleTextColor(R.drawable.aliwx_commont_title_btn_text);
        mCoTitle.setBackActionDrawable(getResources().getDrawable(R.drawable.aliwx_msg_delete_normal));
        mCoTitle.setDividerColor(Color.parseColor("#dcdee3"));
        mCoTitle.setBackActionVisible(true);
        mCoTitle.setActionTextColor(Color.parseColor("#FFFFFF"));
    mContainer = (RoundedRelativeLayout)findViewById(R.id.container);
        mWebView = (XBHybridWebView)findViewById(R.id.webview);
        mWebView.setWebviewTitleReceivedListener(this);
        // Replaces the default client so that taps on links are turned into actions rather than
        // loaded in place.
        mWebView.setWebViewClient(new CustomHybridWebViewClient(this));

        // Must run after the findViewById calls above, because generateView writes to mCoTitle,
        // mWebView and mContainer.
        generateView(getIntent());
        // A tap on the area around the drawer reaches onClick and closes it.
        findViewById(R.id.parentContent).setOnClickListener(this);
    }

    /**
     * Intercepts navigations that come from the user tapping a link or an image link and runs them
     * as actions. All other navigations go to the superclass.
     */
    private class CustomHybridWebViewClient extends HybridWebViewClient {

        public CustomHybridWebViewClient(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isLoading = false;

            // The hit-test type tells a tap on an anchor or an image anchor apart from redirects
            // and script-driven loads.
            int type = view.getHitTestResult().getType();
            if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    ActionUtils.callSingleAction(DrawerActivity.this, "wangx://h5/autologinopen?url=" + Uri.encode(url), getIMKit().getIMCore().getWxAccount().getWXContext());
                    isLoading = true;
                } else {
                    ActionUtils.callSingleAction(DrawerActivity.this, url, getIMKit().getIMCore().getWxAccount().getWXContext());
                    isLoading = true;
                }
            } else {
                isLoading = super.shouldOverrideUrlLoading(view, url);
            }
            return isLoading;
        }
    }



    /**
     * Builds the drawer from an intent. The EXTRA_TITLE title is set first and is replaced by
     * header.title when the JSON has a header. A JSONException, for example when "template" is
     * missing, is printed and leaves the views as far as they were built.
     */
    private void generateView(Intent intent) {
        String content;
        titleExtra = intent.getStringExtra(EXTRA_TITLE);
        mCoTitle.setTitle(titleExtra);
        content = intent.getStringExtra(EXTRA_CONTENT);
        conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID);

        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject header = jsonObject.optJSONObject("header");
            if (header != null) {
                // optString returns "" for a missing key, so a header without "title" blanks the
                // title taken from EXTRA_TITLE.
                String title = header.optString("title");
                mCoTitle.setTitle(title);
            }
            
            // getJSONObject throws when "template" is absent. optLong gives 0 for a missing id,
            // which matches none of the branches, so nothing is shown.
            JSONObject template = jsonObject.getJSONObject("template");
            long templateId = template.optLong("id");
            JSONObject data = template.optJSONObject("data");
            // Template 20014 is rendered natively and the web view is hidden. px2dip's value for
            // the screen width is split into 12 columns, e.g. a value of 360 gives 30 per cell.
            if (templateId == 20014L) {
                mWebView.setVisibility(View.GONE);
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                float cellWidthDp = DensityUtil.px2dip(this, screenWidth) / 12.0F;
                FlexGridTemplateMsg msg = new FlexGridTemplateMsg();
                // Each of body, layout and style is null when its key is absent from data.
                JSONObject body = data.has("body") ? data.optJSONObject("body") : null;
                JSONObject layout = data.has("layout") ? data.optJSONObject("layout")
                        : null;
                JSONObject style = data.has("style") ? data.optJSONObject("style") : null;
                Box boxView = msg.getViewFromTmp(style,
                        layout, body, true);
                // Lays the box tree out into mContainer with the computed cell width and hands
                // item taps to a new TemplateOnClickListener.
                FlexGridViewManager.getContentLayoutFromMsg(
                        this, cellWidthDp,
                        mContainer, boxView,
                        0, false,
                        new TemplateOnClickListener(), null, null, null);
                
            } else if (templateId == 20001L) {
                // Template 20001 treats data.text as a URL to load. Without "text" the web view
                // keeps its current visibility.
                if (data.has("text")) {
                    String flexBody = data.getString("text");
                    mWebView.loadUrl(flexBody);
                    mWebView.setVisibility(View.VISIBLE);
                }
            } else if (templateId == 20002L) {
                // Template 20002 treats data.text as HTML markup, loaded as UTF-8 with no base
                // URL.
                if (data.has("text")) {
                    String html = data.getString("text");
                    mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 200 ms delay happens before the slide-up. When the activity is reused through
        // onNewIntent, the drawer is not animated again.
        if (!isFromNewIntent) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAppearAnimate();
                }
            }, 200);
        }
    }


    /**
     * Runs the action list that the flex-grid builder stored in the tapped view's tag under
     * template_item_action. Taps are gated by IMClickManager.isClickable700ms for that id.
     */
    class TemplateOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (IMClickManager.getInstance().isClickable700ms(R.id.template_item_action)) {
                Object away = v.getTag(R.id.template_item_action);

                // instanceof is already false for null. The cast is unchecked, so the elements are
                // taken to be strings.
                if (away != null && away instanceof List) {//检查Action

                    List<String> actions = (List<String>) away;

                    if (actions != null && !actions.isEmpty()) {
                        // Actions run with the WX context of mUserContext, which this class
                        // inherits from IMBaseActivity.
                        ActionUtils.callActions(DrawerActivity.this, actions,
                                mUserContext
                                        .getIMCore().getWxAccount().getWXContext());
                    }
                }
            }
        }

    }


    @Override
    public void onClick(View v) {
        // A tap on the backdrop and a tap on title_back both end in the disappear animation.
        if(v.getId() == R.id.parentContent){
            showDisappearAnimate();
            
        }else if(v.getId() == R.id.title_back){
            onBackPressed();
        }
        
    }
    /**
     * super is not called, so back never finishes the activity directly; finish happens when the
     * disappear animation ends or is cancelled.
     */
    @Override
    public void onBackPressed() {
        showDisappearAnimate();
    }
    
    private void showAppearAnimate(){
        if (layout_2 != null && !isAnimationShown) {
               // translationYBy is relative: each run moves layout_2 a further 448 dp up over 300
               // ms. The isAnimationShown check limits this to one completed show.
               layout_2.animate().translationYBy(-DensityUtil.dip2px(this, 448)).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }
                
                @Override
                public void onAnimationRepeat(Animator animator) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animator animator) {
                    isAnimationShown = true;
                }
                
                @Override
                public void onAnimationCancel(Animator animator) {
                    isAnimationShown = false;
                }
            }).start();
            
        }
    }

    /**
     * Rebuilds the content from the new intent in the existing views. Setting isFromNewIntent
     * stops the following onResume from animating again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        isFromNewIntent = true;
        generateView(intent);

    }

    /**
     * Moves layout_2 down by 448 dp over 300 ms. The end handler and the cancel handler both call
     * finish, so the activity closes even if the animation is interrupted.
     */
    private void showDisappearAnimate(){
        if (layout_2 != null) {
               layout_2.animate().translationYBy(DensityUtil.dip2px(this, 448)).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }
                
                @Override
                public void onAnimationRepeat(Animator animator) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animator animator) {
                    isAnimationShown = false;
                    finish();
                }
                
                @Override
                public void onAnimationCancel(Animator animator) {
                    isAnimationShown = true;
                    finish();
                }
            }).start();
            
        }
    }
    
    /**
     * Page titles from the web view are ignored, so the title bar keeps the title from the intent
     * or the template header.
     */
    @Override
    public void onReceivedTitle(WebView webView, String title) {
       
    }

    BroadcastReceiver finishBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showDisappearAnimate();
        }
    };

    /**
     * Detaches the title listener and unregisters the finish receiver before the superclass tears
     * the activity down.
     */
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.setWebviewTitleReceivedListener(null);
        }
        LocalBroadcastManager.getInstance(DrawerActivity.this).unregisterReceiver(finishBroadcastReceiver);
        super.onDestroy();
    }


    
}

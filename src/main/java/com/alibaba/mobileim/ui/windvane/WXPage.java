/*
 * Native methods that the page's JavaScript calls through the "WXPage" bridge name. Each method
 * parses the JSON string argument and reports back through WVCallJs on the given callback object.
 * It answers HY_PARAM_ERR on malformed or missing input and success otherwise. The activity is
 * used for toasts and animations, and the page view is searched for the title-bar widgets that
 * setFullScreen shows or hides.
 */
package com.alibaba.mobileim.ui.windvane;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.xblink.jsbridge.WVCallJs;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;
import com.alibaba.mobileim.xblink.jsbridge.XBlinkInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPage {

    private Activity mContext;
    private View mPageView;

    /**
     * Not read by either method below.
     */
    public static final String WXCommunicationPush = "WXCOMMUNICATIONPUSH";

    public WXPage(Activity context, View pageView) {
        super();
        this.mContext = context;
        this.mPageView = pageView;
    }

    /**
     * showToast(info);
     * 
     * @param jsonObj
     *            {"info":"信息"}
     */
    @XBlinkInterface
    public void showToast(Object callback, String jsonObj) {
        WVResult result = new WVResult();
        String info = null;
        try {
            JSONObject jobj = new JSONObject(jsonObj);
            if (jobj.has("info")) {
                info = jobj.getString("info");
            }
        } catch (JSONException e) {
            result.setResult("HY_PARAM_ERR");
            WVCallJs.callFailure(callback, result.toJsonString());
            return;
        }
        // org.json returns the text "null" for a JSON null value, so {"info":null} fails here just
        // like a missing or empty info.
        if (TextUtils.isEmpty(info) || "null".equals(info)) {
            result.setResult("HY_PARAM_ERR");
            WVCallJs.callFailure(callback, result.toJsonString());
        } else {
            NotificationUtils.showToast(info, mContext);
            result.setSuccess();
            WVCallJs.callSuccess(callback, result.toJsonString());
        }
    }
    
    /**
     * setFullScreen(fullScreen, style);
     * 
     * @param jsonObj
     *            {"fullScreen":true|false,"style":2 hides the close and back buttons}
     */
    @XBlinkInterface
    public void setFullScreen(Object callback, String jsonObj) {
        WVResult result = new WVResult();
        // Defaults apply to missing keys, so {} counts as fullScreen false with style 0: the title
        // fades back in and the close and back buttons are hidden.
        boolean fullScreen = false;
        int style = 0;
        try {
            JSONObject jobj = new JSONObject(jsonObj);
            if (jobj.has("fullScreen")) {
                fullScreen = jobj.getBoolean("fullScreen");
            }
            if (jobj.has("style")) {
                style = jobj.getInt("style");
            }
        } catch (JSONException e) {
            result.setResult("HY_PARAM_ERR");
            WVCallJs.callFailure(callback, result.toJsonString());
            return;
        }
        final WXNetworkImageView fullScreenView = (WXNetworkImageView) mPageView
                        .findViewById(R.id.fullscreen_close);
        final View titleView = mPageView.findViewById(R.id.title);
        final View backView = mPageView.findViewById(R.id.webview_icon_back);
        final View titleShadow = mPageView.findViewById(R.id.title_shadow);

        // Entering full screen fades the title out over 500 ms and sets it GONE only when the fade
        // ends. The close and back buttons appear, and the shadow goes, right away.
        if (fullScreen) {
            Animation animation = AnimationUtils.loadAnimation(mContext,
                            R.anim.alpha_fade_out);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    titleView.setVisibility(View.GONE);
                }
            });
            titleView.startAnimation(animation);

            fullScreenView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.VISIBLE);
            titleShadow.setVisibility(View.GONE);
        } else {
            // Leaving full screen fades the title in and restores it and its shadow when the fade
            // ends; the close and back buttons are hidden right away.
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.alpha_fade_in);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    titleView.setVisibility(View.VISIBLE);
                    titleShadow.setVisibility(View.VISIBLE);
                }
            });
            titleView.startAnimation(animation);
            fullScreenView.setVisibility(View.GONE);
            backView.setVisibility(View.GONE);
        }

        // Style 2 overrides either branch. For example, {"fullScreen":true,"style":2} fades out
        // the title but leaves the close and back buttons hidden.
        if (style == 2) {
            fullScreenView.setVisibility(View.GONE);
            backView.setVisibility(View.GONE);
        }

        // Each call sets a new listener in place of the old one. Tapping the close button performs
        // a click on the title_button view, reusing that button's handler.
        fullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView)mPageView.findViewById(R.id.title_button)).callOnClick();
            }
        });

        result.setResult("SUCCESS");
        WVCallJs.callSuccess(callback, result.toJsonString());
    }
}

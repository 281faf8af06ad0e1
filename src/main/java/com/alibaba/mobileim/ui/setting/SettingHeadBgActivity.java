/*
 * Lets the signed-in account choose one of six bundled profile-card backgrounds and save that
 * choice to the account, and offers a static helper that paints any view with the account's
 * background. The account stores only a URL, so one shared map ties each bundled drawable to its
 * URL and is scanned in both directions. init marks the current choice; onClick passes the tapped
 * index to updateProfileCardBg, whose callbacks post back through the handler to clear the busy
 * flag and close or stay. setProfileBackground falls back from an explicit URL to the account's
 * URL and then to a per-device preference index, and for URLs not in the map uses a cached bitmap
 * or loads the image asynchronously.
 */
package com.alibaba.mobileim.ui.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SettingHeadBgActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingHeadBgActivity";
    /**
     * Position matters: index i matches the default_bg{i}_layout row and the selected{i} marks,
     * and the "user_head_bg" preference stores an index into this array.
     */
    private static final int[] BGRES = {R.drawable.head_bg_0, R.drawable.head_bg_1, R.drawable.head_bg_2, 
        R.drawable.head_bg_3, R.drawable.head_bg_4, R.drawable.head_bg_5};
    
    /**
     * Keyed by URL, so the drawable-to-URL direction has no index and getLocalResUrl scans every
     * entry; with six entries a scan makes at most six comparisons.
     */
    private static final Map<String, Integer> defaultBgs = new HashMap<String, Integer>();
    static {
        defaultBgs.put("http://download.taobaocdn.com/wxfiles/headbg/head_bg_0.jpg", R.drawable.head_bg_0);
        defaultBgs.put("http://download.taobaocdn.com/wxfiles/headbg/head_bg_1.jpg", R.drawable.head_bg_1);
        defaultBgs.put("http://download.taobaocdn.com/wxfiles/headbg/head_bg_2.jpg", R.drawable.head_bg_2);
        defaultBgs.put("http://download.taobaocdn.com/wxfiles/headbg/head_bg_3.jpg", R.drawable.head_bg_3);
        defaultBgs.put("http://download.taobaocdn.com/wxfiles/headbg/head_bg_4.jpg", R.drawable.head_bg_4);
        defaultBgs.put("http://download.taobaocdn.com/wxfiles/headbg/head_bg_5.jpg", R.drawable.head_bg_5);
    }
    
    private IWangXinAccount mAccount;
    /**
     * Created with the activity, so posted runnables run on the thread that built the activity and
     * may touch its views.
     */
    private Handler handler = new Handler();
    private ProgressDialog mProgressDialog;
    /**
     * Set when an update starts so a second tap is ignored until a callback clears it.
     */
    private boolean isUpdating = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page tracking runs only when the channel's debug flag is off.
        if(!IMChannel.DEBUG){
            setNeedTBS(true);
            createPage("WangXin_ExchangeBackground");
        }
        setContentView(R.layout.setting_head_bg_select);
        init();
    }
    
    private void init() {
        // Without an account there is nothing to mark or update, so the screen closes before any
        // view lookup or account call.
        mAccount = WangXinApi.getInstance().getAccount();
        if(mAccount == null) {
            finish();
            return;
        }
        setTitle(R.string.setting_head_bg);
        setBackListener(R.string.nulltext);
        ((RelativeLayout)findViewById(R.id.default_bg0_layout)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.default_bg1_layout)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.default_bg2_layout)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.default_bg3_layout)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.default_bg4_layout)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.default_bg5_layout)).setOnClickListener(this);
        
        selected0 = (ImageView)findViewById(R.id.selected0);
        selected0_ok = (ImageView)findViewById(R.id.selected0_ok);
        selected1 = (ImageView)findViewById(R.id.selected1);
        selected1_ok = (ImageView)findViewById(R.id.selected1_ok);
        selected2 = (ImageView)findViewById(R.id.selected2);
        selected2_ok = (ImageView)findViewById(R.id.selected2_ok);
        selected3 = (ImageView)findViewById(R.id.selected3);
        selected3_ok = (ImageView)findViewById(R.id.selected3_ok);
        selected4 = (ImageView)findViewById(R.id.selected4);
        selected4_ok = (ImageView)findViewById(R.id.selected4_ok);
        selected5 = (ImageView)findViewById(R.id.selected5);
        selected5_ok = (ImageView)findViewById(R.id.selected5_ok);
        
        // A stored URL found in the map gives its drawable, whose position in BGRES is the row to
        // mark; for the head_bg_3 URL the loop stops at i=3. The return keeps the fallbacks below
        // from running.
        int localBgResId = getLocalCurrentBgResId(mAccount.getProfileCardBackground());
        if(localBgResId != -1) {
            for(int i=0; i<BGRES.length; i++) {
                if(BGRES[i] == localBgResId) {
                    showSelectedIcon(i);
                    break;
                }
            }
            return;
        }
        // A non-empty URL not in the map is a custom image, so -1 clears every mark; an empty URL
        // falls back to the stored device index.
        if(!TextUtils.isEmpty(mAccount.getProfileCardBackground())){
            showSelectedIcon(-1);
        }else{
        //取不到用户背景则读本地
            showSelectedIcon(PrefsTools.getIntPrefs(this,"user_head_bg"));
        }
    }
    
    private ImageView selected0;
    private ImageView selected0_ok;
    private ImageView selected1;
    private ImageView selected1_ok;
    private ImageView selected2;
    private ImageView selected2_ok;
    private ImageView selected3;
    private ImageView selected3_ok;
    private ImageView selected4;
    private ImageView selected4_ok;
    private ImageView selected5;
    private ImageView selected5_ok;
    @Override
    public void onClick(View v) {
        // Logged for every click, before the view id is checked.
        TBS.Adv.ctrlClicked("WangXin_ExchangeBackground", CT.Button, "ExchangeBackground");
        switch(v.getId()) {
        case R.id.default_bg0_layout:
            updateProfileCardBg(0);
            break;
        case R.id.default_bg1_layout:
            updateProfileCardBg(1);
            break;
        case R.id.default_bg2_layout:
            updateProfileCardBg(2);
            break;
        case R.id.default_bg3_layout:
            updateProfileCardBg(3);
            break;
        case R.id.default_bg4_layout:
            updateProfileCardBg(4);
            break;
        case R.id.default_bg5_layout:
            updateProfileCardBg(5);
            break;
        }
        
    }
    /**
     * Back press may cancel the dialog, but a touch outside it does not.
     */
    private void showUpdatingDlg(){
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.updating_profile_card_bg));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mProgressDialog = dialog;
    }
    
    private void hideUpdatingDlg(){
        // Dismiss is skipped once the activity is finishing, and any exception it throws is
        // swallowed.
        if(mProgressDialog!=null && mProgressDialog.isShowing() && !isFinishing()){
            try{
                mProgressDialog.dismiss();
            }catch (Exception e) {
            }
        }
    }
    
    private void updateProfileCardBg(final int index) {
        if(isUpdating){
            return;
        }
        showUpdatingDlg();
        isUpdating = true;
        // onClick passes only 0 to 5, so the array access stays in range; the drawable is turned
        // back into its URL by scanning the map.
        String bgUrl = getLocalResUrl(BGRES[index]);
        // Picking the background the account already holds makes no account call; the screen just
        // closes.
        if(TextUtils.equals(bgUrl, mAccount.getProfileCardBackground())) {
            hideUpdatingDlg();
            finish();
            return;
        }
        // Both callbacks post through the handler so the flag, the dialog and the marks are
        // changed on the activity's thread.
        mAccount.setProfileCardBackground(bgUrl, new IWxCallback(){

            @Override
            public void onSuccess(Object... results) {

                handler.post(new Runnable(){

                    @Override
                    public void run() {
                        isUpdating = false;
                        hideUpdatingDlg();
                        // On success the screen closes; on error it stays open so another row can
                        // be picked.
                        showSelectedIcon(index);
                        finish();
                    }
                    
                });
                
            }

            @Override
            public void onProgress(int progress) {
                
            }

            @Override
            public void onError(int code, final String info) {

                handler.post(new Runnable(){

                    @Override
                    public void run() {
                        isUpdating = false;
                        hideUpdatingDlg();
                        // Neither the error code nor the info text is shown, only a fixed failure
                        // message.
                        Toast.makeText(SettingHeadBgActivity.this, getString(R.string.updating_profile_card_bg_fail), Toast.LENGTH_SHORT).show();
                        
                    }
                    
                });
                
            }});
    }
    
    /**
     * Hides all twelve marks first, so at most one row is ever marked; any index outside 0 to 5,
     * such as -1, leaves them all hidden.
     */
    private void showSelectedIcon(int index) {
        selected0.setVisibility(View.GONE);
        selected0_ok.setVisibility(View.GONE);
        selected1.setVisibility(View.GONE);
        selected1_ok.setVisibility(View.GONE);
        selected2.setVisibility(View.GONE);
        selected2_ok.setVisibility(View.GONE);
        selected3.setVisibility(View.GONE);
        selected3_ok.setVisibility(View.GONE);
        selected4.setVisibility(View.GONE);
        selected4_ok.setVisibility(View.GONE);
        selected5.setVisibility(View.GONE);
        selected5_ok.setVisibility(View.GONE);
        
        switch(index) {
        case 0: 
            selected0.setVisibility(View.VISIBLE);
            selected0_ok.setVisibility(View.VISIBLE);
            break;
        case 1:
            selected1.setVisibility(View.VISIBLE);
            selected1_ok.setVisibility(View.VISIBLE);
            break;
        case 2:
            selected2.setVisibility(View.VISIBLE);
            selected2_ok.setVisibility(View.VISIBLE);
            break;
        case 3:
            selected3.setVisibility(View.VISIBLE);
            selected3_ok.setVisibility(View.VISIBLE);
            break;
        case 4:
            selected4.setVisibility(View.VISIBLE);
            selected4_ok.setVisibility(View.VISIBLE);
            break;
        case 5:
            selected5.setVisibility(View.VISIBLE);
            selected5_ok.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
    
    /**
     * A negative stored index means none has been chosen yet, so a random index in 0 to 5 is
     * picked and saved, and later calls on this device get the same background. A stored value
     * outside the array, such as 9, is reset to 0 and saved, so the return never indexes out of
     * range.
     */
    private static int getCurrentBgResId(Context context) {
        int index = PrefsTools.getIntPrefs(context, "user_head_bg");
        if(index < 0) {
            index = new Random().nextInt(BGRES.length);
            PrefsTools.setIntPrefs(context, "user_head_bg", index);
        }
        if(index >= BGRES.length || index < 0) {
            index = 0;
            PrefsTools.setIntPrefs(context, "user_head_bg", 0);
        }

        return BGRES[index];
    }
    
    
    /**
     * Returns the first URL whose drawable equals resId; the map value is unboxed, so values are
     * compared, not objects. Returns an empty string when no entry matches.
     */
    private static String getLocalResUrl(int resId){
    	String url = "";
    	for(String key:defaultBgs.keySet()){
    		if(defaultBgs.get(key) == resId){
    			url = key;
    			break;
    		}
    	}
    	return url;
    }
    
    /**
     * Returns -1 for a null, empty or unmatched URL; TextUtils.equals compares null safely.
     */
    private static int getLocalCurrentBgResId(String url){
    	int resId = -1;
    	for(String key:defaultBgs.keySet()){
    		if(TextUtils.equals(key, url)){
    			resId = defaultBgs.get(key);
    			break;
    		}
    	}
    	return resId;
    }
    
    /**
     * A non-empty url argument wins. Otherwise the account's URL is used, and if that is empty
     * too, the device's stored drawable is chosen and its URL written to the account with no
     * callback, so later calls find it on the account.
     */
    public static void setProfileBackground(Context context, View bgView, String url, IWangXinAccount myself) {
       
        
        int currentBgResId = -1;
        if(TextUtils.isEmpty(url)){
            if(!TextUtils.isEmpty(myself.getProfileCardBackground())){
                 url = myself.getProfileCardBackground();
                 currentBgResId = getLocalCurrentBgResId(url);
            }else{
                 currentBgResId = getCurrentBgResId(context);
                 url = getLocalResUrl(currentBgResId);
                 myself.setProfileCardBackground(url,null);
                 
            }
            
        }else{
            currentBgResId = getLocalCurrentBgResId(url);
        }
        
        
        // A bundled drawable is set directly; an OutOfMemoryError while loading it is logged and
        // the view is left as it was.
        if(currentBgResId != -1) {
            try {
                if(bgView instanceof ImageView) {
                    ((ImageView)bgView).setImageResource(currentBgResId);
                } else {
                    bgView.setBackgroundResource(currentBgResId);
                }
            } catch(OutOfMemoryError e) {
                WxLog.w(TAG, e);
            }
        } else {
            // A URL not in the map is a custom image, so the shared bitmap cache is checked before
            // any download.
            BitmapCache cache = BitmapCache.getInstance(2);
            Bitmap bgBitmap = cache.get(url);
            if(bgBitmap != null) {
                if(bgView instanceof ImageView) {
                    ((ImageView)bgView).setImageBitmap(bgBitmap);
                } else {
                    // Views that are not ImageViews get the bitmap wrapped as a background
                    // drawable.
                    bgView.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
                }
            } else {
                // 先显示默认背景，再异步加载网络背景
                try {
                    if(bgView instanceof ImageView) {
                        ((ImageView)bgView).setImageResource(R.drawable.head_bg_0);
                    } else {
                        bgView.setBackgroundResource(R.drawable.head_bg_0);
                    }
                } catch(OutOfMemoryError e) {
                    WxLog.w(TAG, e);
                }
                // Loads the URL into bgView through the same cache, so the next call for this URL
                // takes the cached branch above; head_bg_0 stays visible until the load finishes.
                new AsyncLoadImageViewTask(cache, bgView, myself.getWXContext(), true, 0).execute(new String[] { url} );
            }
        }
    }
}

/*
 * Runs a shake-to-win screen. A device shake, or a button press when there is no accelerometer,
 * animates the result area out, posts a shake request for the picked category and animates the
 * server's answer back in. The inner TypeManager holds the category list (cached on disk, with
 * three built-in entries as fallback), the saved choice, the HTTP requests and the result views.
 * Three IWxCallback classes parse the category-list, shake and fetch replies; shake and fetch
 * replies become GoldTreeBaseInfo objects passed to showResult, which posts its view work to the
 * activity's handler. The isRequseting flag blocks overlapping shakes until a result finishes
 * showing, and shake detection is stopped while any popup or dialog is open.
 */
package com.alibaba.mobileim.ui.goldtree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpPostWebTokenCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.WxShakeListener;
import com.alibaba.mobileim.utility.WxShakeListener.OnShakeListener;
import com.alibaba.mobileim.xblink.webview.ParamsParcelable;
import com.alibaba.wxlib.util.WXFileTools;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇钱树界面
 */
public class GoldTreeActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = "GoldTreeActivity";
    private RelativeLayout rootLayout;
    private ImageView shakeImageView;
    private PopupWindow infoWindow;
    private Context mContext;
    /**
     * Holds the child views of the single reused fortune view; createForturnObjectView fills it
     * once, on the first call while itemImageView is still null.
     */
    private ViewHolder mHolder = new ViewHolder();
    private Button shakeButton;
    private RelativeLayout shakeButtonView;
    private RelativeLayout showAreaLayout;
    private TextView titleTextView;
    private RelativeLayout loadingView;
    private TextView shakeTipText;
    /**
     * Created when the activity is constructed, so runnables posted by showResult run on that
     * thread's looper, even when a network callback arrives on another thread.
     */
    private Handler handler = new Handler();
    /**
     * Full-screen cover shown while a popup is open and hidden again in each popup's dismiss
     * listener; tapping it closes the category popup.
     */
    private View mCoverView;
    private TypeManager typeManager;
    private PopupWindow typeChooseWindow;
    private IWangXinAccount mWangXinAccount;
    /**
     * True from the start of a shake until the result has finished animating in or an error result
     * was handled; while true, further shakes are ignored.
     */
    private boolean isRequseting;
    private WxShakeListener shakeListener;
    private MediaPlayer mediaPlayer;
    /**
     * Stamped when the exit animation ends and the shake request is sent; GoldTreeShakeJson
     * measures against it to keep the loading state up for at least MINTIME.
     */
    private long lastShakeTime;
    /**
     * Minimum loading time in milliseconds: a reply that arrives 300 ms after the request waits
     * another 700 ms before it is shown.
     */
    private static final long MINTIME = 1000;
    private TextView goldCoinGameView;
    /**
     * Keys read from the shake reply's data object and from the category-list entries.
     */
    private static final String INFO = "info";
    private static final String TITLE = "title";
    private static final String IMAGEURL = "imageUrl";
    private static final String RESULTTYPE = "resultType";
    private static final String CANFETCH = "canFetch";
    private static final String MSG = "msg";
    private static final String TYPEINFO = "typeInfo";
    //接口错误代码
    public static final int ERROR_SHAKE_FAIL = 210;//摇一摇接口调用出错
    public static final int ERROR_SHAKW_NOTHING = 211;//该类商品没有了
    public static final int ERROR_FETCH_CANNOT = 210;//不能领取
    public static final int ERROR_FETCH_FAIL = 212;//领取失败
    public static final int ERROR_BIND_ZFB = 4001;//需要绑定支付宝账户
    public static final int TYPE_ALL = 0;//全部
    public static final int TYPE_TAOJINBI = 1;//淘金币
    public static final int TYPE_TAOQUAN = 2;//优惠券

    /**
     * Page tracking is turned on only when IMChannel.DEBUG is false; init has to run after
     * setContentView because it looks up views from the goldtree layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("WangXin_MoneyTree");
        }
        setContentView(R.layout.goldtree);
        init();
    }

    /**
     * Shake detection resumes with the activity unless the info popup is still open, so a shake
     * cannot start a request behind it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (infoWindow == null || !infoWindow.isShowing()) {
            startShakeListener();//显示说明窗口时不摇一摇
        }
    }

    /**
     * Stopping here keeps the shake listener from firing while the activity is in the background;
     * onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopShakeListener();
    }

    /**
     * The lazily created sound player is released before the base teardown; setting it to null
     * keeps later calls from touching the released player.
     */
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Back closes the topmost popup first and restarts shake detection, which both popups stop
     * while open; only with neither popup showing does back fall through to the base behaviour.
     */
    @Override
    public void onBackPressed() {
        if (infoWindow != null && infoWindow.isShowing()) {//说明窗口显示时点击了返回
            startShakeListener();
            hideInfoWindow();
        } else if (typeChooseWindow != null && typeChooseWindow.isShowing()) {
            startShakeListener();
            hideTypeChoosePopup();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Wires views, input mode, the category refresh and the first-use info popup. With no account
     * it returns before any view lookup, so typeManager, shakeListener and the click handlers stay
     * unset.
     */
    private void init() {
        // Clears the request guard so the first shake on this screen is accepted.
        isRequseting = false;
        setBackListener();
        mContext = this;
        mWangXinAccount = WangXinApi.getInstance().getAccount();
        if (mWangXinAccount == null) {
            return;
        }
        shakeImageView = (ImageView) findViewById(R.id.shakeImage);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On displays shorter than 800 pixels the tree image's top margin is set to 46 raw pixels;
        // the other margins are kept.
        if (dm.heightPixels < 800) {
            LayoutParams lp = (LayoutParams) shakeImageView.getLayoutParams();
            lp.setMargins(lp.leftMargin, 46, lp.rightMargin, lp.bottomMargin);
        }

        ((ImageView) findViewById(R.id.detail_info_button)).setOnClickListener(this);

        rootLayout = (RelativeLayout) findViewById(R.id.goldtree_root);
        loadingView = (RelativeLayout) findViewById(R.id.loadingView);
        showAreaLayout = (RelativeLayout) findViewById(R.id.showArea);
        shakeTipText = (TextView) findViewById(R.id.goldtree_tip_text);
        titleTextView = (TextView) findViewById(R.id.title_text);
        titleTextView.setTextColor(Color.BLACK);
        // The login id is the per-account key suffix for the cached category file, the saved
        // category, the first-use flag and the refresh timestamp.
        String lid = mWangXinAccount.getLid();
        typeManager = new TypeManager(lid);
        titleTextView.setText(typeManager.getCurrentPickedTypeName());
        titleTextView.setOnClickListener(this);
        mCoverView = findViewById(R.id.cover);
        mCoverView.setOnClickListener(this);
        // Opens a hybrid web page at HttpChannel.getGameUrl with the JS bridge enabled and
        // needLogin set, and records the click for statistics first.
        goldCoinGameView = (TextView) findViewById(R.id.gold_coin_game);
        goldCoinGameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TBS.Adv.ctrlClicked("WangXin_MoneyTree", CT.Button, "GoldLottery");
                Intent intent = new Intent();
                intent.setClass(mContext, CustomHybridActivity.class);
                ParamsParcelable extra = new ParamsParcelable();
                extra.setJsbridgeEnabled(true);
                intent.putExtra("PARAMS", extra);
                intent.putExtra("URL", HttpChannel.getGameUrl());
                intent.putExtra("needLogin", true);
                mContext.startActivity(intent);
            }
        });

        // With an accelerometer, WxShakeListener drives requests and only state 1 triggers
        // shake(); other states are ignored. Without one, the shake tip is hidden and the
        // on-screen shake button becomes the trigger.
        if (hasAccelerometer()) {
            shakeListener = new WxShakeListener(getApplicationContext());
            shakeListener.setOnShakeListener(new OnShakeListener() {
                @Override
                public void onShake(int state) {
                    if (state == 1) {
                        shake();
                    }
                }
            });
        } else {
            shakeTipText.setVisibility(View.GONE);//隐藏摇一摇文案
            shakeButtonView = (RelativeLayout) findViewById(R.id.shakeButtonView);
            shakeButtonView.setVisibility(View.VISIBLE);
            shakeButton = (Button) findViewById(R.id.shake_button);
            shakeButton.setOnClickListener(this);
        }
        // Starts the category-list refresh; the method itself limits this to once per 24 hours per
        // account.
        updateGoldTreeTypeList(mContext, mWangXinAccount);
        // The first-use flag defaults to true. The popup is posted to rootLayout so it opens after
        // the root view is attached, and the flag is cleared right away, so each account sees the
        // popup automatically only once.
        boolean isFirstUseThisAccount = PrefsTools.getBooleanPrefs(mContext, "isFirstUseGoldTree" + lid, true);
        if (isFirstUseThisAccount) {
            rootLayout.post(new Runnable() {

                @Override
                public void run() {
                    stopShakeListener();
                    showInfoWindow();
                }
            });
            PrefsTools.setBooleanPrefs(mContext, "isFirstUseGoldTree" + lid, false);
        }
        // Only when the channel domain value is 1 does tapping the tree image switch the screen to
        // button mode (handled in onClick).
        if (IMChannel.getDomain(this).getValue() == 1) {
            shakeImageView.setOnClickListener(this);
        }
    }

    private boolean hasAccelerometer() {
        // Returns true when the sensor service lists at least one accelerometer; a null or empty
        // list means no shake detection.
        SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensors = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors != null && sensors.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 初始化分类项中的菜单
     */
    private void initTypeMenu(View rootView) {
        // Up to five categories go into the fixed layout; with six or more the ScrollView is
        // revealed and items go into its inner layout so the menu can scroll.
        ArrayList<GoldTreeType> mTypeList = typeManager.getTypeList();
        RelativeLayout layout;
        int count = mTypeList.size();
        if (count <= 5) {
            layout = (RelativeLayout) rootView.findViewById(R.id.noscroll_layout);
        } else {
            ScrollView scrollLayout = (ScrollView) rootView.findViewById(R.id.scrollView);
            scrollLayout.setVisibility(View.VISIBLE);
            layout = (RelativeLayout) rootView.findViewById(R.id.scroll_layout);
        }
        for (int i = 0; i < count; i++) {
            addTypeToView(layout, count, i, mTypeList.get(i));
        }
    }

    /**
     * 把分类项动态加到view上
     */
    private void addTypeToView(RelativeLayout layout, int count, int i, GoldTreeType type) {
        // The tag stores the item's list position, which typeChooseListener passes to
        // setCurrentType to look up the server type id.
        View v = View.inflate(this, R.layout.goldtree_type_item, null);
        v.setTag(i);
        v.setOnClickListener(typeChooseListener);

        TextView content = (TextView) v.findViewById(R.id.type_name);

        // First item gets the top background, last the bottom one, the rest the middle one; with a
        // single item i == 0 matches first, so it gets the top background.
        if (i == 0) {
            content.setBackgroundResource(R.drawable.menu_top_bg);
        } else if (i == count - 1) {
            content.setBackgroundResource(R.drawable.menu_bottom_bg);
        } else {
            content.setBackgroundResource(R.drawable.menu_mid_bg);
        }
        View splitView = v.findViewById(R.id.splitline);
        // The first item has nothing above it, so its divider is hidden.
        if (i == 0) {
            splitView.setVisibility(View.GONE);
        }

        content.setText(type.getName());
        // Each item is 44 dp tall and placed by top margin i × height inside the RelativeLayout;
        // at density 2.0 the height is 88 px and the third item (i = 2) starts at 176 px.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                44,
                metrics);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        params.setMargins(0, i * height, 0, 0);

        v.setLayoutParams(params);
        layout.addView(v);
    }

    /**
     * 分类项选择监听
     */
    OnClickListener typeChooseListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the list position, not the server type; setCurrentType maps and saves it
            // before the title is refreshed, then shake detection restarts and the menu closes.
            int type = (Integer) v.getTag();
            typeManager.setCurrentType(type);
            titleTextView.setText(typeManager.getCurrentPickedTypeName());
            startShakeListener();
            hideTypeChoosePopup();
        }
    };

    /**
     * 显示分类项
     */
    private void showTypeChoosePopup() {
        // Shake detection stays stopped while the menu is open; picking an item, tapping the cover
        // or pressing back restarts it.
        stopShakeListener();
        // The window and its items are built on first open from the list TypeManager loaded at
        // construction, and reused afterwards.
        if (typeChooseWindow == null) {
            View typeLayout = View.inflate(this, R.layout.goldtree_popup, null);
            initTypeMenu(typeLayout);
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            // The menu is 120 dp wide, converted to pixels with the system display metrics; its
            // height wraps the items.
            int weight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    120,
                    metrics);
            typeChooseWindow = new PopupWindow(typeLayout, weight, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        typeChooseWindow.setAnimationStyle(R.style.messageactivity_menu_animation);
        int[] location = new int[2];
        titleTextView.getLocationOnScreen(location);
        // The menu is centred horizontally and its top placed at the title's screen y plus 0.9 ×
        // title height, e.g. title at y = 50 and 100 px high gives y = 140, slightly overlapping
        // the title.
        typeChooseWindow.showAtLocation(
                titleTextView,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0,
                (int) (location[1] + titleTextView.getHeight() * 0.9));

        // Set on every show; dismissing by any route hides the cover again.
        typeChooseWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverView.setVisibility(View.GONE);
            }
        });

        mCoverView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏分类项
     */
    private void hideTypeChoosePopup() {
        if (typeChooseWindow != null) {
            typeChooseWindow.dismiss();
        }
    }

    /**
     * 显示说明窗口
     */
    private void showInfoWindow() {
        // The first-use popup is posted from init, so it can run after the activity has started
        // finishing; showing a popup then is skipped.
        if (isFinishing()) {
            return;
        }
        // Built once: the two info entries open their pages and the close button restarts shake
        // detection, all routed through onClick.
        if (infoWindow == null) {
            View v = View.inflate(mContext, R.layout.goldtree_info, null);
            ((RelativeLayout) v.findViewById(R.id.taojinbi_layout)).setOnClickListener(this);
            ((RelativeLayout) v.findViewById(R.id.taoquan_layout)).setOnClickListener(this);
            infoWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            TextView closeButton = (TextView) v.findViewById(R.id.close_button);
            closeButton.setOnClickListener(this);
        }
        infoWindow.setAnimationStyle(R.style.goldtree_InfoAnimation);
        // Shown full size from the bottom of the root layout with the info animation style; the
        // cover behind it is hidden again on dismiss.
        infoWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        infoWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverView.setVisibility(View.GONE);
            }
        });
        mCoverView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏说明窗口
     */
    private void hideInfoWindow() {
        if (infoWindow != null) {
            infoWindow.dismiss();
        }
    }

    /**
     * 播放摇动声音
     */
    private void playSound() {
        // Sound plays only in normal ringer mode. The player is created once, reused for each
        // result and released in onDestroy; a creation failure is swallowed and leaves mediaPlayer
        // null, so nothing plays.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer.create(mContext, R.raw.plugin);
                }
            } catch (Exception e) {
            }
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * 振动
     *
     * @param milliseconds 振动时长
     */

    private void vibrate(long milliseconds) {

        // Vibration happens in normal and vibrate ringer modes and is skipped in silent mode; a
        // SecurityException from the vibrator is logged and ignored.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                try {
                    vibrator.vibrate(milliseconds);
                } catch (SecurityException e) {
                    WxLog.w(TAG, e);
                }
            }
        }
    }

    /**
     * 摇一摇
     */
    private void shake() {
        // Records the shake for statistics before any check, so shakes without network or during a
        // request are counted too.
        TBS.Adv.ctrlClicked("摇钱树", CT.Button, "摇一摇");
        // With no network only a toast is shown and isRequseting stays false, so the next shake
        // can try again.
        if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
            Toast.makeText(mContext, "当前没有网络！", Toast.LENGTH_SHORT).show();
        } else {
            // One request at a time: the flag is set here and cleared by showResult, either when
            // the new view finishes animating in or when no view is produced.
            if (!isRequseting) {
                isRequseting = true;
                vibrate(500);
                if (shakeButtonView != null) {
                    shakeButtonView.setVisibility(View.GONE);//正在请求时，摇一摇按钮不显示
                }
                // The request is sent from onAnimationEnd, after the old result has slid out; that
                // is also where the area is emptied, the loading view shown and lastShakeTime
                // stamped.
                Animation exitAnim = AnimationUtils.loadAnimation(mContext,
                        R.anim.gold_down_out);
                exitAnim.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showAreaLayout.removeAllViews();
                        typeManager.shakeRequest();
                        loadingView.setVisibility(View.VISIBLE);
                        shakeTipText.setVisibility(View.GONE);
                        lastShakeTime = System.currentTimeMillis();
                    }
                });
                showAreaLayout.startAnimation(exitAnim);
            }
        }
    }

    /**
     * 开始摇一摇监听
     */
    private void startShakeListener() {
        if (shakeListener != null) {
            shakeListener.start();
        }
    }

    /**
     * 停止摇一摇监听
     */
    private void stopShakeListener() {
        if (shakeListener != null) {
            shakeListener.stop();
        }
    }

    /**
     * 展示结果
     */
    private void showResult(final GoldTreeBaseInfo info) {
        // All view updates run inside a runnable posted to handler, whichever thread the shake or
        // fetch callback arrived on.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // A result that arrives after the user left the screen is dropped.
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // The shake tip is restored only in sensor mode; in button mode the button is
                // shown again instead.
                if (shakeButtonView == null) {
                    shakeTipText.setVisibility(View.VISIBLE);
                }
                // getView returns a view only for type 1 results; the other types show a toast or
                // dialog inside getView and return null.
                final View view = typeManager.getView(info);
                if (view != null) {
                    playSound();
                    vibrate(500);
                    showAreaLayout.removeAllViews();
                    showAreaLayout.addView(view);
                    Animation enterAnim = AnimationUtils.loadAnimation(mContext,
                            R.anim.gold_down_in);
                    enterAnim.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        // Only now are the button shown again and new shakes accepted, so a shake
                        // during the enter animation is ignored.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (shakeButtonView != null) {
                                shakeButtonView.setVisibility(View.VISIBLE);
                            }
                            isRequseting = false;
                        }
                    });

                    view.startAnimation(enterAnim);
                    // If the flag is still set 600 ms after the enter animation started, the
                    // animation is cleared and the area redrawn, so a stalled animation does not
                    // leave the view mid-motion.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isRequseting) {
                                view.clearAnimation();
                                showAreaLayout.invalidate();
                            }
                        }
                    }, 600);
                } else {
                    // Only results carrying a positive error code (server and binding errors, and
                    // failures reported with a code) empty the area; parse errors without a code
                    // leave it as it is.
                    if (info.getErrorCode() > 0) {
                        showAreaLayout.removeAllViews();
                    }
                    if (shakeButtonView != null) {
                        shakeButtonView.setVisibility(View.VISIBLE);
                    }
                    // With no view to animate, the request guard is released at once so the user
                    // can shake again.
                    isRequseting = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One listener serves the title, shake button, info button, popup close button, both info
        // entries, the tree image and the cover, told apart by view id.
        int id = v.getId();
        if (id == R.id.title_text) {
            showTypeChoosePopup();
        } else if (id == R.id.shake_button) {
            shake();
        } else if (id == R.id.detail_info_button) {
            stopShakeListener();
            showInfoWindow();
        } else if (id == R.id.close_button) {
            startShakeListener();
            hideInfoWindow();
        } else if (id == R.id.taojinbi_layout) {
            openUrl(getResources().getString(R.string.taojinbi_url));
        } else if (id == R.id.taoquan_layout) {
            openUrl(getResources().getString(R.string.taoquan_url));
        } else if (id == R.id.shakeImage) {//点击摇一摇图标后改用摇一摇按钮
            // Same switch as init does without an accelerometer; shakeListener is kept, so later
            // startShakeListener calls (onResume, popup and dialog closes) enable shaking
            // alongside the button.
            stopShakeListener();
            shakeTipText.setVisibility(View.GONE);
            shakeButtonView = (RelativeLayout) findViewById(R.id.shakeButtonView);
            shakeButtonView.setVisibility(View.VISIBLE);
            shakeButton = (Button) findViewById(R.id.shake_button);
            shakeButton.setOnClickListener(this);
        } else if (id == R.id.cover) {
            startShakeListener();
            hideTypeChoosePopup();
        }
    }

    private void openUrl(String url) {
        // Hands the URL to any app that handles ACTION_VIEW; any exception, such as no app being
        // able to open it, is ignored.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void updateGoldTreeTypeList(Context context, IWangXinAccount account) {
        // Refreshes the category list at most once per 24 hours (86,400,000 ms) per account. The
        // timestamp is written only after a successful parse, so a failed refresh is retried on
        // the next visit.
        if (account == null || account.getWXContext() == null) {
            return;
        }
        long lastUpdateTime = PrefsTools.getLongPrefs(mContext, "GoldTreeLastUpdate" + account.getLid());
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime > 24 * 3600 * 1000) {
            StringBuilder url = new StringBuilder();
            url.append(HttpChannel.getWxopsDomain()).append(getResources().getString(R.string.goldtree_typelist_path));
            String requestUrl = url.toString();
            Map<String, String> params = new HashMap<String, String>();
            // The web token and user id both come from the account's WX context, which was checked
            // for null above.
            params.put("wx_web_token", HttpTokenManager.getInstance().getWxWebToken(account.getWXContext()));
            params.put("userId", account.getWXContext().getEgoId());
            // The reply reaches GoldTreeTypeListJson through HttpPostWebTokenCallback, which also
            // receives the request URL and parameters.
            HttpChannel.getInstance().asyncPostRequest(requestUrl, params, new HttpPostWebTokenCallback(account.getWXContext(), requestUrl, params, new GoldTreeTypeListJson(context, account.getLid())));
        }
    }

    /**
     * 类型管理
     */
    private class TypeManager {

        /**
         * Login id from init, used as the suffix of the cache file name and the preference keys.
         */
        private String mUid;
        /**
         * Server type id of the picked category, not a list position; sent as resultType with
         * every shake.
         */
        private int mCurrentType;
        /**
         * Single fortune view inflated once and reused for every result, so its click listener
         * reads the current result from a tag.
         */
        private View mFortuneObjectView;
        private ArrayList<GoldTreeType> mTypeList;//类型列表
        /**
         * Progress dialog created on the first fetch and reused; getView dismisses it when a fetch
         * result arrives.
         */
        private ProgressDialog mProgressDialog;
        private BitmapCache imageCache;

        public TypeManager(String uid) {
            mUid = uid;
            mTypeList = new ArrayList<GoldTreeType>();
            // Reads the list that GoldTreeTypeListJson saved under the app path at
            // others/<uid>goldtree. A missing file is routed to the fallback by the thrown
            // Exception, and a stored object that is not an ArrayList fails the cast; either way
            // the three built-in categories are used.
            Object obj = WXFileTools.readObject(WXFileTools.getAppPath(mContext)
                    + "/others/" + mUid + "goldtree");
            try {
                if (obj != null) {
                    mTypeList = (ArrayList<GoldTreeType>) obj;
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                mTypeList.add(new GoldTreeType(0, "全部"));
                mTypeList.add(new GoldTreeType(1, "淘金币"));
                mTypeList.add(new GoldTreeType(2, "优惠券"));
            }
            // The saved category is kept only if the loaded list still contains that type id;
            // otherwise TYPE_ALL is used.
            mCurrentType = PrefsTools.getIntPrefs(mContext, "GoldTreeType" + mUid);
            if (!isTypeAvailable(mCurrentType)) {
                mCurrentType = TYPE_ALL;
            }
            imageCache = BitmapCache.getInstance(2);
        }

        private boolean isTypeAvailable(int type) {
            // Linear search by server type id; an empty list never matches.
            if (mTypeList.size() > 0) {
                for (GoldTreeType goldTreeType : mTypeList) {
                    if (goldTreeType.getType() == type) {
                        return true;
                    }
                }
            }
            return false;
        }

        public ArrayList<GoldTreeType> getTypeList() {
            return mTypeList;
        }

        public void shakeRequest() {
            // Called from shake's exit-animation end. It posts the token, user id and resultType =
            // mCurrentType, and the reply goes to GoldTreeShakeJson.
            if (mWangXinAccount != null) {
                StringBuilder url = new StringBuilder();
                url.append(HttpChannel.getWxopsDomain())
                        .append(mContext.getResources().getString(R.string.goldtree_shake_path));
                String requestUrl = url.toString();
                Map<String, String> params = new HashMap<String, String>();
                params.put("wx_web_token", HttpTokenManager.getInstance().getWxWebToken(mWangXinAccount.getWXContext()));
                params.put("userId", mWangXinAccount.getWXContext().getEgoId());
                params.put("resultType", String.valueOf(mCurrentType));
                HttpChannel.getInstance().asyncPostRequest(requestUrl, params, new HttpPostWebTokenCallback(mWangXinAccount.getWXContext(), requestUrl, params, new GoldTreeShakeJson(GoldTreeActivity.this)));
            }
        }

        public void fetchRequest() {
            // Sent after the user confirms in showConfirmDlg; only the user id and token are
            // posted, and the reply goes to GoldTreeFetchJson.
            TBS.Adv.ctrlClicked("摇钱树", CT.Button, "确定领取");
            if (mWangXinAccount != null) {
                StringBuilder url = new StringBuilder();
                url.append(HttpChannel.getWxopsDomain())
                        .append(mContext.getResources().getString(R.string.goldtree_fetch_path));
                String requestUrl = url.toString();
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", mWangXinAccount.getWXContext().getEgoId());
                params.put("wx_web_token", HttpTokenManager.getInstance().getWxWebToken(mWangXinAccount.getWXContext()));
                HttpChannel.getInstance().asyncPostRequest(requestUrl, params, new HttpPostWebTokenCallback(mWangXinAccount.getWXContext(), requestUrl, params, new GoldTreeFetchJson(GoldTreeActivity.this)));
            }
        }

        public View getView(GoldTreeBaseInfo info) {
            // Turns a result type into UI: 1 builds the fortune view, 2 and 3 show the message as
            // a toast, 4 opens the draw-result dialog. Types 2 and 4 restart shake detection; type
            // 3 does not. Unknown types do nothing and return null.
            View contentView = null;
            String msg = null;
            switch (info.getType()) {
                case 1://摇到商品
                    contentView = createForturnObjectView((FortuneInfo) info);
                    break;

                case 2://网络错误
                    startShakeListener();
                    if (shakeButton != null) {
                        shakeButton.setVisibility(View.VISIBLE);
                    }
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(mContext, info.getMsg(), Toast.LENGTH_SHORT).show();
                    break;

                case 3://服务端错误
                    msg = info.getMsg();
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                    // Server errors are shown centred and 150 px above the middle, instead of the
                    // default toast position.
                    toast.setGravity(Gravity.CENTER, 0, -150);
                    toast.show();
                    break;

                case 4://领取成功
                    startShakeListener();
                    if (shakeButton != null) {
                        shakeButton.setVisibility(View.VISIBLE);
                    }
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    showDrawResult(getString(R.string.gold_coin_game_desc));
                    break;

            }
            return contentView;
        }

        /**
         * 显示确认领取窗口
         */
        private void showConfirmDlg(String msg) {
            // A new dialog is built on each call. Cancel and the negative button restart shake
            // detection; the positive button sends the fetch behind the progress dialog and leaves
            // shaking stopped until getView handles the fetch result.
            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(GoldTreeActivity.this);
            builder.setMessage(msg);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    startShakeListener();
                }
            });
            builder.setPositiveButton(R.string.goldtree_confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TBS.Adv.ctrlClicked("WangXin_MoneyTree", CT.Button, "Receive");
                    // Without network, a toast is shown and shaking restarts at once, since no
                    // result will come back to do it.
                    if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
                        Toast.makeText(mContext, "当前没有网络！", Toast.LENGTH_SHORT).show();
                        startShakeListener();
                    } else {
                        if (shakeButton != null) {
                            shakeButton.setVisibility(View.GONE);
                        }
                        // Created once and cancelable; later fetches reuse it and show it again if
                        // it was dismissed.
                        if (mProgressDialog == null) {
                            mProgressDialog = ProgressDialog.show(mContext, "", "领取...");
                            mProgressDialog.setCancelable(true);
                        }
                        if (!mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }
                        fetchRequest();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startShakeListener();
                }
            });
            CoAlertDialog confirmDlg = builder.create();
            if (!confirmDlg.isShowing()) {
                confirmDlg.show();
                // Stopped right after the dialog opens so a shake cannot start a request behind
                // it.
                stopShakeListener();
            }
            TBS.Adv.ctrlClicked("摇钱树", CT.Button, "点领取");
        }

        /**
         * 显示提醒窗口
         */
        private void showRemindDlg(String msg) {
            // Shown when the result cannot be fetched; cancelling or confirming both restart shake
            // detection.
            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(GoldTreeActivity.this);
            builder.setMessage(msg);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    startShakeListener();
                }
            });
            builder.setPositiveButton(mContext.getResources().getString(R.string.goldtree_confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startShakeListener();
                }
            });
            CoAlertDialog remindDlg = builder.create();
            if (!remindDlg.isShowing()) {
                remindDlg.show();
                stopShakeListener();
            }
        }

        /**
         * 显示抽奖结果
         */
        private void showDrawResult(String msg) {
            // Shown after a successful fetch; both buttons and cancel close it and restart shake
            // detection.
            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(GoldTreeActivity.this);
            builder.setMessage(msg);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    startShakeListener();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startShakeListener();
                }
            });
            builder.setNegativeButton(mContext.getResources().getString(R.string.goldtree_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startShakeListener();
                        }
                    }
            );
            CoAlertDialog drawResultDlg = builder.create();
            // The fetch reply arrives asynchronously, so the dialog is skipped if the activity is
            // already finishing.
            if (!drawResultDlg.isShowing() && !isFinishing()) {
                drawResultDlg.show();
                stopShakeListener();
            }
        }

        /**
         * 获取当前选择的类型名
         */
        public String getCurrentPickedTypeName() {
            // Falls back to the literal name when mCurrentType is not in the list, such as after
            // the list changed.
            String typeName = "全部";
            for (GoldTreeType goldTreeType : mTypeList) {
                if (goldTreeType.getType() == mCurrentType) {
                    typeName = goldTreeType.getName();
                    break;
                }
            }
            return typeName;
        }

        /**
         * 设置当前选择的类型
         */
        public void setCurrentType(int i) {
            // Maps a list position to its server type id; position 0, negative positions and
            // positions above the list size all give TYPE_ALL. The result is saved per account.
            if (i > 0 && i <= mTypeList.size()) {
                mCurrentType = mTypeList.get(i).getType();
            } else {
                mCurrentType = TYPE_ALL;
            }
            PrefsTools.setIntPrefs(mContext, "GoldTreeType" + mUid, mCurrentType);
        }

        /**
         * 创建摇一摇商品信息
         */
        private View createForturnObjectView(FortuneInfo info) {
            // The view is inflated once with match-parent size; later calls only refresh its
            // contents.
            if (mFortuneObjectView == null) {
                mFortuneObjectView = View.inflate(mContext,
                        R.layout.goldtree_fortune, null);
                LayoutParams lp = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mFortuneObjectView.setLayoutParams(lp);
            }
            if (mHolder.itemImageView == null) {
                mHolder.itemImageView = (ImageView) mFortuneObjectView.findViewById(R.id.item_image);
                mHolder.getImageView = (ImageView) mFortuneObjectView.findViewById(R.id.item_getfortune);
                mHolder.content1 = (TextView) mFortuneObjectView.findViewById(R.id.content_text1);
                mHolder.content2 = (TextView) mFortuneObjectView.findViewById(R.id.content_text2);
                mHolder.onlyInfo = (TextView) mFortuneObjectView.findViewById(R.id.content_onlyInfo);
            }
            // The bitmap is only read from the memory cache, which GoldTreeShakeJson fills before
            // the result is shown; on a miss the image is hidden and given the default background.
            Bitmap bm = imageCache.get(info.getImageUrl());
            if (bm != null) {
                mHolder.itemImageView.setVisibility(View.VISIBLE);
                mHolder.itemImageView.setImageBitmap(bm);
            } else {
                mHolder.itemImageView.setBackgroundResource(R.drawable.aliwx_default_photo);
                mHolder.itemImageView.setVisibility(View.INVISIBLE);
            }
            // With an empty title the info text is shown alone in the single-text view; otherwise
            // title and info go into two separate lines.
            if (TextUtils.isEmpty(info.getTitle())) {
                mHolder.onlyInfo.setVisibility(View.VISIBLE);
                mHolder.content1.setVisibility(View.GONE);
                mHolder.content2.setVisibility(View.GONE);
                mHolder.onlyInfo.setText(info.getInfo());
            } else {
                mHolder.onlyInfo.setVisibility(View.GONE);
                mHolder.content1.setVisibility(View.VISIBLE);
                mHolder.content2.setVisibility(View.VISIBLE);
                mHolder.content1.setText(info.getTitle());
                mHolder.content2.setText(info.getInfo());
            }
            // The fetch marker appears only for results the server marked as fetchable.
            if (info.isCanFetch()) {
                mHolder.getImageView.setVisibility(View.VISIBLE);
            } else {
                mHolder.getImageView.setVisibility(View.GONE);
            }
            RelativeLayout layout = (RelativeLayout) mFortuneObjectView.findViewById(R.id.fortuneObject);
            // Because the view is reused, the current FortuneInfo is stored on the clickable
            // layout and read back in the listener, which opens either the confirm or the remind
            // dialog.
            layout.setTag(R.id.goldtree_viewdatakey, info);
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FortuneInfo info = (FortuneInfo) v.getTag(R.id.goldtree_viewdatakey);
                    if (info.isCanFetch()) {
                        showConfirmDlg(mContext.getResources().getString(R.string.goldtree_tip));
                    } else {
                        showRemindDlg(mContext.getResources().getString(R.string.goldtree_cannot_fetch));
                    }
                }
            });
            return mFortuneObjectView;
        }
    }

    /**
     * 获取分类信息的返回值
     */
    private class GoldTreeTypeListJson implements IWxCallback {
        /**
         * Context and uid are captured when the request is sent; they name the cache file and the
         * timestamp key.
         */
        private Context context;
        private String uid;

        public GoldTreeTypeListJson(Context context, String uid) {
            this.context = context;
            this.uid = uid;
        }

        @Override
        public void onSuccess(Object... rets) {
            // Expects exactly one result, a JSON string whose data array holds entries with
            // resultType and typeInfo.
            if (rets == null || rets.length != 1) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject((String) rets[0]);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<GoldTreeType> goldTreeTypes = new ArrayList<GoldTreeType>();
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    GoldTreeType treeType = new GoldTreeType();
                    treeType.setType(obj.getInt(RESULTTYPE));
                    treeType.setName(obj.getString(TYPEINFO));
                    goldTreeTypes.add(treeType);
                }
                // The new list goes to disk only; the open screen keeps its current list, since
                // TypeManager reads the file only when it is constructed.
                WXFileTools.writeObject(WXFileTools.getAppPath(context) + "/others"
                        , uid + "goldtree", goldTreeTypes);
                PrefsTools.setLongPrefs(context, "GoldTreeLastUpdate" + uid, System.currentTimeMillis());

            } catch (JSONException e) {
                // A parse failure keeps the old cache and timestamp, so the next visit requests
                // the list again.
                WxLog.w(TAG, e);
            }

        }

        @Override
        public void onProgress(int progress) {
        }

        /**
         * Errors are ignored and the timestamp is not written, so the refresh is retried on the
         * next visit.
         */
        @Override
        public void onError(int errCode, String description) {
        }
    }

    /**
     * 解析领取商品的返回值
     */
    private class GoldTreeFetchJson implements IWxCallback {
        /**
         * Used only to drop replies that arrive after the screen started finishing.
         */
        private Activity mActivity;

        public GoldTreeFetchJson(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onSuccess(Object... rets) {
            // Replies after the activity started finishing are dropped before any parsing.
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            // Exactly one result: a readable msg becomes a type 4 success; a parse failure becomes
            // a type 3 toast with the generic error string; any other result count becomes a type
            // 2 network message.
            if (rets != null && rets.length == 1) {
                try {
                    JSONObject jsonObject = new JSONObject((String) rets[0]);
                    GoldTreeBaseInfo baseInfo = new GoldTreeBaseInfo();
                    baseInfo.setMsg(jsonObject.getString(MSG));
                    baseInfo.setType(4);
                    baseInfo.setErrorCode(200);
                    showResult(baseInfo);
                } catch (JSONException e) {
                    WxLog.w(TAG, e);
                    GoldTreeBaseInfo baseInfo = new GoldTreeBaseInfo();
                    baseInfo.setType(3);
                    baseInfo.setMsg(mContext.getResources().getString(R.string.goldtree_error));
                    showResult(baseInfo);
                }
            } else {
                GoldTreeBaseInfo baseInfo = new GoldTreeBaseInfo();
                baseInfo.setType(2);
                baseInfo.setMsg("网络异常");
                showResult(baseInfo);
            }
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(int errCode, String description) {
            // Codes 212 and ERROR_FETCH_CANNOT show the server's description as a type 3 toast,
            // ERROR_BIND_ZFB shows it as type 2, and any other code becomes a type 2 network
            // message with the code appended. Each keeps its code so showResult empties the area.
            if (errCode == ERROR_FETCH_FAIL || errCode == ERROR_FETCH_CANNOT) {
                GoldTreeBaseInfo baseInfo = new GoldTreeBaseInfo();
                baseInfo.setMsg(description);
                baseInfo.setType(3);
                baseInfo.setErrorCode(errCode);
                showResult(baseInfo);
            } else if (errCode == ERROR_BIND_ZFB) {
                GoldTreeBaseInfo baseInfo = new GoldTreeBaseInfo();
                baseInfo.setMsg(description);
                baseInfo.setType(2);
                baseInfo.setErrorCode(errCode);
                showResult(baseInfo);
            } else {
                GoldTreeBaseInfo baseInfo = new GoldTreeBaseInfo();
                baseInfo.setMsg("网络异常(代号:" + errCode + ")");
                baseInfo.setType(2);
                baseInfo.setErrorCode(errCode);
                showResult(baseInfo);
            }
        }
    }

    /**
     * 解析摇一摇返回值
     */
    private class GoldTreeShakeJson implements IWxCallback {
        /**
         * Used only to drop replies that arrive after the screen started finishing.
         */
        private Activity mActivity;

        public GoldTreeShakeJson(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onSuccess(Object... rets) {
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            if (rets != null && rets.length == 1) {
                // Parses msg from the top level and imageUrl, canFetch, info and an optional title
                // from the data object; a missing required key throws JSONException and ends in
                // handleException.
                try {
                    JSONObject jsonObject = new JSONObject((String) rets[0]);
                    JSONObject subJsonObject = jsonObject.getJSONObject("data");
                    FortuneInfo baseInfo = new FortuneInfo();
                    baseInfo.setType(1);
                    baseInfo.setMsg(jsonObject.getString(MSG));
                    baseInfo.setImageUrl(subJsonObject.getString(IMAGEURL));
                    // canFetch is read as an int and compared as text with "1", so only the value
                    // 1 counts as fetchable, e.g. 0 or 2 give false.
                    baseInfo.setCanFetch("1".equals(subJsonObject.getInt(CANFETCH) + ""));
                    baseInfo.setInfo(subJsonObject.getString(INFO).trim());
                    baseInfo.setErrorCode(200);
                    if (!subJsonObject.isNull(TITLE)){
                        baseInfo.setTitle(subJsonObject.getString(TITLE).trim());
                    }
                    // Loads the image before the result is shown: memory cache first, then a file
                    // named by the URL's MD5 name under imageRootPath, then a synchronous
                    // download. Downloaded bytes are written to disk only if they decode, and any
                    // bitmap found is put in the memory cache for createForturnObjectView.
                    if (BitmapCache.getInstance(2).get(baseInfo.getImageUrl()) == null) {
                        Bitmap map = FileTools.readBitmap(
                                Constants.imageRootPath + File.separator + WXUtil.getMD5FileName(baseInfo.getImageUrl()));
                        if (map == null) {
                            byte[] respData = HttpChannel.getInstance().syncRequestResource(baseInfo.getImageUrl());
                            if (respData == null || respData.length == 0) {
                                respData = null;
                            }
                            if (respData != null) {
                                map = BitmapFactory.decodeByteArray(respData, 0, respData.length);
                            }

                            if (map != null) {
                                FileTools.writeFile(Constants.imageRootPath, WXUtil.getMD5FileName(baseInfo.getImageUrl()), respData);
                            }
                        }
                        if (map != null) {
                            BitmapCache.getInstance(2).save(baseInfo.getImageUrl(), map);
                        }
                    }
                    // Keeps the loading state up for at least MINTIME: with lastShakeTime 10,000
                    // and a reply at 10,400 the callback sleeps 600 ms; at 11,200 it shows the
                    // result at once.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastShakeTime >= MINTIME) {
                        showResult(baseInfo);
                    } else {
                        Thread.sleep(MINTIME - (currentTime - lastShakeTime));
                        showResult(baseInfo);
                    }
                } catch (JSONException e) {
                    WxLog.w(TAG, e);
                    handleException(mContext.getResources().getString(R.string.goldtree_error));
                } catch (InterruptedException e) {
                    WxLog.w(TAG, e);
                    handleException(mContext.getResources().getString(R.string.goldtree_error));
                }
            } else {
                GoldTreeBaseInfo baseInfo = new GoldTreeBaseInfo();
                baseInfo.setType(2);
                baseInfo.setMsg("网络异常");
                showResult(baseInfo);
            }
        }

        /**
         * Builds a type 3 result with no error code, so showResult leaves the result area as it is
         * and only a toast appears.
         */
        private void handleException(String msg) {
            GoldTreeBaseInfo baseInfo = new GoldTreeBaseInfo();
            baseInfo.setType(3);
            baseInfo.setMsg(msg);
            showResult(baseInfo);
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(int errCode, String description) {
            // Code 1 shows the no-network string and codes 8 and 9 the API-error string, both
            // through handleException. ERROR_SHAKE_FAIL and ERROR_SHAKW_NOTHING show the server's
            // description as type 3 and ERROR_BIND_ZFB as type 2; any other code becomes a type 2
            // network message with the code appended.
            if (errCode == 1) {
                handleException(mContext.getResources().getString(R.string.net_null));
            } else if (errCode == 8 || errCode == 9) {
                handleException(mContext.getResources().getString(R.string.api_call_error));
            } else if (errCode == ERROR_SHAKE_FAIL || errCode == ERROR_SHAKW_NOTHING) {
                GoldTreeBaseInfo baseInfo = new GoldTreeBaseInfo();
                baseInfo.setType(3);
                baseInfo.setMsg(description);
                baseInfo.setErrorCode(errCode);
                showResult(baseInfo);
            } else if (errCode == ERROR_BIND_ZFB) {
                GoldTreeBaseInfo baseInfo = new GoldTreeBaseInfo();
                baseInfo.setMsg(description);
                baseInfo.setType(2);
                baseInfo.setErrorCode(errCode);
                showResult(baseInfo);
            } else {
                GoldTreeBaseInfo baseInfo = new GoldTreeBaseInfo();
                baseInfo.setMsg("网络异常(代号:" + errCode + ")");
                baseInfo.setType(2);
                baseInfo.setErrorCode(errCode);
                showResult(baseInfo);
            }
        }
    }

    /**
     * View references inside the single fortune view, looked up once so each result only updates
     * texts, visibility and the image.
     */
    class ViewHolder {
        ImageView itemImageView, getImageView;
        TextView content1, content2;
        TextView onlyInfo;
    }
}

/*
 * Runs a shake screen: a shake, or a tap on a fallback button, plays an animation whose listener
 * carries the flow on, and results come back through showResult onto the main thread. Detection
 * uses a ShakeDetector when the device has an accelerometer; otherwise init shows a shake button
 * instead. Two popups, a type menu and an info panel, share one full-screen background popup;
 * opening either one stops shake detection, and closing it through back or the close button starts
 * detection again. init also refreshes the type list from the server at most once a day, and the
 * isRequseting flag blocks a new shake while one is in progress.
 */
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.ui.goldtree.GoldTreeType;
import com.alibaba.mobileim.model.MySelf;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.GoldTreeTypeManager;
import unnamed.MessengerAppHelper;
import unnamed.NetworkUtil;
import unnamed.PopupDismissListener;
import unnamed.SessionManager;
import unnamed.SettingPrefs;
import unnamed.ShakeAnimationListener;
import unnamed.ShakeDetector;
import unnamed.ShakeEventCallback;
import unnamed.ShakeResult;
import unnamed.ShowResultRunnable;
import unnamed.ShowTipRunnable;
import unnamed.TypeChooseClickListener;
import unnamed.TypeListCallback;

public class GoldTreeActivity extends BaseActivity implements View.OnClickListener {
	
	public static final int ERROR_OK = 200;
	public static final int ERROR_FETCH_CANNOT = 210;
	public static final int ERROR_FETCH_FAIL = 212;
	
	public static final String CANFETCH = "canFetch";
	public static final String CODE = "code";
	public static final String DATA = "data";
	public static final String MSG = "msg";
	
	public static final String INFO = "info";
	public static final String TITLE = "title";
	public static final String IMAGEURL = "imageUrl";
	public static final String RESULTTYPE = "resultType";
	public static final String TYPEINFO = "typeInfo";
	
	//抖动未成功
	public static final int ERROR_SHAKE_FAIL = 210;// 对应错误码
	//抖动没抖中
	public static final int ERROR_SHAKW_NOTHING = 211;// 对应错误码
	
	//全部
    public static final int TYPE_ALL = 0;
    //淘金币
    public static final int TYPE_TAOJINBI = 1;
    //淘领券
    public static final int TYPE_TAOQUAN = 2;
	
	/**
	 * Base unit in milliseconds; updateGoldTreeTypeList multiplies it by 60*60*24 to get one day,
	 * which is 86,400,000 ms.
	 */
	private static final long MINTIME = 1000;
	public Context mContext;
	public MySelf self;
	private ShakeDetector shakeListener;
	private RelativeLayout rootLayout;
	public RelativeLayout showAreaLayout;
	public RelativeLayout loadingView;
	/**
	 * Set by shake and checked there, so a shake is ignored while this is true; init starts it at
	 * false.
	 */
	public boolean isRequseting;
	public TextView shakeTipText;
	public RelativeLayout shakeButtonView;
	public Button shakeButton;
	public TextView titleTextView;
	private Handler handler = new Handler();
	private MediaPlayer mediaPlayer;
	private PopupWindow typeChooseWindow;//商品分类选择框
	private PopupWindow infoWindow;//说明框
	/**
	 * One dim-background popup reused by both the type menu and the info window.
	 */
	private PopupWindow popupBg;//popup的背景
	public long lastShakeTime;
	View.OnClickListener typeChooseListener = new TypeChooseClickListener(
			this);
	
	public GoldTreeTypeManager typeManager;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goldtree);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shaking resumes only if the info panel is not open, so returning to the screen does not
		// trigger shakes behind the panel.
		if(infoWindow==null || !infoWindow.isShowing()){
			startShakeListener();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopShakeListener();
	}
	
	@Override
	protected void onDestroy() {
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	
	@Override
	public void onBackPressed() {
		// Back closes an open popup first and restarts shake detection; the activity only finishes
		// when neither popup is showing.
		if(infoWindow!=null && infoWindow.isShowing()){
			startShakeListener();
			hideInfoWindow();
		}else if(typeChooseWindow !=null && typeChooseWindow.isShowing()){
			startShakeListener();
			hideTypeChoosePopup();
		}else{
			super.onBackPressed();
		}
		
	}

	private void init() {
		isRequseting = false;
		setBackListener();
		mContext = this;
		MessengerApplication application = MessengerAppHelper.getApplication(mContext);
		if(application !=null){
			// self stays null when no application is found, and userId below then falls back to
			// the empty string.
			self = SessionManager.getInstance().getSelf();
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screens shorter than 800 pixels get a top margin of 46 raw pixels on the shake image,
		// which is not scaled by density.
		if(dm.heightPixels<800){//低分辨率手机
			ImageView shakeImage = (ImageView)findViewById(R.id.shakeImage);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)shakeImage.getLayoutParams();
			params1.setMargins(params1.leftMargin, 46, params1.rightMargin, params1.bottomMargin);
		}
		((ImageView)findViewById(R.id.detail_info_button)).setOnClickListener(this);
		
		rootLayout = (RelativeLayout)findViewById(R.id.goldtree_root);
		loadingView = (RelativeLayout)findViewById(R.id.loadingView);
		showAreaLayout = (RelativeLayout)findViewById(R.id.showArea);
		shakeTipText = (TextView)findViewById(R.id.goldtree_tip_text);
		titleTextView = (TextView)findViewById(R.id.title_text);
		String userId = "";
		if(self !=null){
			userId = self.getUserId(); 
		}
		typeManager = new GoldTreeTypeManager(this, userId);
		//设置title
		titleTextView.setText(typeManager.getTitle());
		titleTextView.setOnClickListener(this);
		ImageView arrowImg = (ImageView)findViewById(R.id.title_arrow);
		arrowImg.setOnClickListener(this);
		// With an accelerometer, physical shakes drive the flow; without one, the tip text is
		// hidden and the on-screen shake button takes its place.
		if(hasAccelerometer()){
			shakeListener = new ShakeDetector(getApplicationContext());
			ShakeEventCallback callback = new ShakeEventCallback(this);
			shakeListener.setCallback(callback);
		}else{
			shakeTipText.setVisibility(View.GONE);
			shakeButtonView = (RelativeLayout)findViewById(R.id.shakeButtonView);
			shakeButtonView.setVisibility(View.VISIBLE);
			shakeButton = (Button)findViewById(R.id.shake_button);
			shakeButton.setOnClickListener(this);
		}
		updateGoldTreeTypeList(mContext, self);
		if(SettingPrefs.shouldShowGuide(mContext, userId)){
			// Posting to the root view defers the tip to the UI thread's queue, so it runs after
			// init returns and the view hierarchy is attached.
			rootLayout.post(new ShowTipRunnable(this));
			SettingPrefs.setGuideShown(mContext, userId, false);
		}
		// When this setting is 1, tapping the shake image switches to button mode (see the
		// shakeImage case in onClick).
		if(SettingPrefs.getShakeEntry(application) ==1){//显示抖一抖入口
			((ImageView)findViewById(R.id.shakeImage)).setOnClickListener(this);
		}
	}
	
	private boolean hasAccelerometer(){
		SensorManager manager = (SensorManager) getSystemService(SENSOR_SERVICE);
    	List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ACCELEROMETER);
    	// True as soon as at least one accelerometer is listed.
    	if(sensors !=null && sensors.size()>0){
    		return true;
    	}else{
    		return false;
    	}
	}
	
	private void initTypeMenu(View parent){
		ArrayList<GoldTreeType> types = typeManager.getTypeList();
		RelativeLayout typeListView;
		// Up to five types fit in the fixed layout; six or more go into the scroll layout, whose
		// ScrollView is made visible first.
		if(types.size()<=5){
			typeListView = (RelativeLayout) parent.findViewById(R.id.noscroll_layout);
		}else{//可以滚动
			((ScrollView) parent.findViewById(R.id.scrollView)).setVisibility(View.VISIBLE);
			typeListView = (RelativeLayout) parent.findViewById(R.id.scroll_layout);
		}
		int numOfTypes = types.size();
		for(int i = 0;i<numOfTypes;i++){
			addTypeToView(typeListView, numOfTypes, i, types.get(i));
		}
	}
	
	private void addTypeToView(RelativeLayout parent, int allSize, int position, GoldTreeType typeInfo){
		View item = View.inflate(this, R.layout.goldtree_type_item, null);
		item.setTag(position);
		item.setOnClickListener(typeChooseListener);
		TextView typeText = (TextView) item.findViewById(R.id.type_name);
		// The first row gets the top background and the last row gets the bottom one. With a
		// single type, position 0 is also the last, and the top branch wins.
		if(position ==0){
			typeText.setBackgroundResource(R.drawable.menu_top_bg);
		}else if(position==allSize-1){
			typeText.setBackgroundResource(R.drawable.menu_bottom_bg);
		}else{
			typeText.setBackgroundResource(R.drawable.menu_mid_bg);
		}
		ImageView splitImge = (ImageView)item.findViewById(R.id.splitline);
		// The divider is hidden only above the first row.
		if(position ==0){
			splitImge.setVisibility(View.GONE);
		}
		typeText.setText(typeInfo.getName());
		int px = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 44,
				Resources.getSystem().getDisplayMetrics());
		RelativeLayout.LayoutParams params =
			    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, px);
		// Rows are stacked by top margin rather than by layout rules: each row is 44dp high, so at
		// density 2.0 (88 px) row 3 starts 264 px down.
		params.setMargins(0, px*position, 0, 0);
		item.setLayoutParams(params);
		parent.addView(item);
	}
	
	private void showTypeChoosePopup(){
		// Shaking is paused while the menu is open; onBackPressed restarts it.
		stopShakeListener();
		int width ;
		// The menu is built once with the type list as it stands now and reused on later openings,
		// so later changes to the list are not shown in it.
		if(typeChooseWindow==null){
			View parent = View.inflate(this, R.layout.goldtree_popup, null);
			initTypeMenu(parent);
			width = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 120,
					Resources.getSystem().getDisplayMetrics());
			typeChooseWindow = new PopupWindow(parent, width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		if(popupBg==null){
			View popupView = View.inflate(this, R.layout.common_popup_bg, null);
			popupBg = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		popupBg.getContentView().setOnClickListener(new PopupDismissListener(this));
		popupBg.setAnimationStyle(R.style.common_popup_bg_animation);
		// The background is shown before the menu so that the menu lies above it.
		popupBg.showAtLocation(titleTextView, Gravity.BOTTOM, 0, 0);
		typeChooseWindow.setAnimationStyle(R.style.messageactivity_menu_animation);
		int[] location = new int[2];
		titleTextView.getLocationOnScreen(location);
		// The menu's top edge is placed at 90% of the title's height below the title's top: a
		// title at y=50 with height 40 gives y=86.
		typeChooseWindow.showAtLocation(titleTextView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int)(location[1]+(0.9)*titleTextView.getHeight()));
	}
	
	/**
	 * Closes the menu and its background but does not restart shake detection; callers that need
	 * shaking again must call startShakeListener.
	 */
	public final void hideTypeChoosePopup(){
		if(typeChooseWindow!=null){
			typeChooseWindow.dismiss();
		}
		if(popupBg !=null){
			popupBg.dismiss();
		}
		
	}
	
	public final void showInfoWindow(){
		// Skipped while the activity is finishing, because showing a popup needs a live window.
		if(!isFinishing()){
			// The info panel is built once; its two offer rows and the close button all route to
			// onClick.
			if(infoWindow==null){
				View parent = View.inflate(mContext, R.layout.goldtree_info, null);
				RelativeLayout taojinbi = (RelativeLayout)parent.findViewById(R.id.taojinbi_layout);
				taojinbi.setOnClickListener(this);
				RelativeLayout taoquan = (RelativeLayout)parent.findViewById(R.id.taoquan_layout);
				taoquan.setOnClickListener(this);
				infoWindow = new PopupWindow(parent, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				Button closeButton = (Button) parent.findViewById(R.id.info_close);
				closeButton.setOnClickListener(this);
			}
			if(popupBg==null){
				View popupView = View.inflate(this, R.layout.common_popup_bg, null);
				popupBg = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			
			popupBg.setAnimationStyle(R.style.common_popup_bg_animation);
			popupBg.showAtLocation(titleTextView, Gravity.BOTTOM, 0, 0);
			infoWindow.setAnimationStyle(R.style.goldtree_InfoAnimation);
			infoWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
		}
	}
	
	private void hideInfoWindow(){
		if(infoWindow!=null){
			infoWindow.dismiss();
		}
		if(popupBg !=null){
			popupBg.dismiss();
		}
	}
	
	public final void playSound(){
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Sound plays only in normal ringer mode, so vibrate and silent modes stay quiet.
		if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
			try{
				// The player is created once and reused; if creation throws, mediaPlayer stays
				// null and no sound plays.
				if(mediaPlayer==null){
					mediaPlayer = MediaPlayer.create(mContext, R.raw.plugin);
				}
			}catch(Exception e){}
			if(mediaPlayer !=null){
				mediaPlayer.start();
			}
		}
	}
	
	public final void vibrate(long duration){
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Vibration is skipped only in silent mode, so both normal and vibrate modes vibrate.
		if(audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT){
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			if(vibrator !=null){
				try{
					vibrator.vibrate(duration);
				}catch(SecurityException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
     * 开始抖一抖动画
     */
    public final void shake(){
    	// A network type of 0 means there is no connection; the user gets a toast and no shake
    	// starts.
    	if( NetworkUtil.getNetworkType() == 0 ){//当前没有网络
    		Toast.makeText(mContext, "当前没有网络！", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	if(isRequseting){//请求未返回前不能抖
    		return;
    	}else{
    		// The flag is set before the animation starts, so repeated shake events arriving
    		// during it return early above.
    		isRequseting = true;
    		vibrate(500);
    		// shakeButtonView is null in accelerometer mode until the shake image switches the
    		// screen to button mode.
    		if(shakeButtonView !=null){
    			shakeButtonView.setVisibility(View.GONE);
    		}
    		Animation downAnim = AnimationUtils.loadAnimation(mContext, R.anim.gold_down_out);
    		downAnim.setAnimationListener(new ShakeAnimationListener(this));
    		showAreaLayout.startAnimation(downAnim);
    		
    	}	
    }
    
    public final void startShakeListener(){
    	if(shakeListener !=null){
    		shakeListener.start();
    	}
    }
    
    public final void stopShakeListener(){
    	if(shakeListener !=null){
    		shakeListener.stop();
    	}
    }
	
	public final void showResult(ShakeResult result){
		// Posting through the handler, which was created on the activity's thread, runs the result
		// on the UI thread whatever thread delivered it.
		handler.post(new ShowResultRunnable(this, result));
	}
	
    @Override
	public void onClick(View v) {
    	switch(v.getId()){
	    	case R.id.shake_button:
	    		shake();
	    		break;
	    	case R.id.title_text:
	    	case R.id.title_arrow:
	    		showTypeChoosePopup();
	    		break;
	    	case R.id.detail_info_button:
	    		stopShakeListener();
	    		showInfoWindow();
	    		break;
	    		//抖一抖入口
	    	case R.id.shakeImage:
	    		// Switches to manual mode: detection stops, the tip is hidden and the shake button
	    		// is shown and wired, the same setup init uses when there is no accelerometer.
	    		stopShakeListener();
	    		shakeTipText.setVisibility(View.GONE);
				shakeButtonView = (RelativeLayout)findViewById(R.id.shakeButtonView);
				shakeButtonView.setVisibility(View.VISIBLE);
				shakeButton = (Button)findViewById(R.id.shake_button);
				shakeButton.setOnClickListener(this);
	    		break;
	    	case R.id.taojinbi_layout:
	    		//去开通淘金币
	    		openUrl(getResources().getString(R.string.taojinbi_url));
	    		break;
	    	case R.id.taoquan_layout:
	    		//去开通淘领券
	    		openUrl(getResources().getString(R.string.taoquan_url));
	    		break;
	    	case R.id.info_close:
	    		// Closing the info panel with this button restarts shaking, as back does.
	    		startShakeListener();
	    		hideInfoWindow();
	    		break;
    	}
		
	}

    private void openUrl(String url){
		try{
			// Any exception, such as no app being able to handle the link, is ignored, and the tap
			// then does nothing.
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(url));
			startActivity(intent);
		}catch(Exception e){
			
		}
    }
    
    public void updateGoldTreeTypeList(final Context context, final MySelf self){
    	// No request is made without a user and a non-empty web token.
    	if(self ==null || TextUtils.isEmpty(self.getTokenForWeb())){
    		return;
    	}
    	// Fetches only when more than a day has passed since the stored update time for this user;
    	// for example, a stored time 23 hours old skips the request.
    	if(System.currentTimeMillis() - SettingPrefs.getTypeListUpdateTime(mContext, self.getUserId())>MINTIME*60*60*24){//一天更新一次
    		StringBuilder sb = new StringBuilder();
    		sb.append(ApiClient.getBaseUrl()).append(getResources().getString(R.string.goldtree_typelist_path));
    		// The request URL is the API base URL, then the path resource, then the token and
    		// userId query parameters.
    		sb.append("token=").append(self.getTokenForWeb()).append("&userId=").append(self.getUserId());
    		ApiClient.getInstance().get(sb.toString(), new TypeListCallback(this, context, self.getUserId()));
    	}
    }
}

/*
 * Map screen built on a 2D AMap MapView, run in one of two modes picked by the intent action. In
 * select mode a marker stays at the screen centre and the user pans the map under it. Each touch
 * release reverse-geocodes that point, and the title button returns the camera target plus an
 * address, either through an EventBus GetLocationEvent or through setResult. In view mode the
 * marker is placed at the latitude and longitude extras. The first fix comes from LBSManager:
 * findLocation shows a progress dialog and arms a 15-second timeout, then onLocationFind stores
 * the address and showAddress finishes any send that was waiting for it. With the navigation
 * extra, the marker becomes a bitmap of the address label, and tapping it launches external
 * navigation.
 */
package com.alibaba.mobileim.ui.map;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.aop.model.GeoMessage;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.GetLocationEvent;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.lbs.LBSLocationNotify;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.Util;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.TBS;

import de.greenrobot.event.EventBus;

public class GoogleMapActivity extends Activity implements View.OnClickListener,LBSLocationNotify,AMap.InfoWindowAdapter,LocationSource{
	protected static final String TAG = "GoogleMapActivity";
	/**
	 * demo的默认坐标
	 */
	protected final static LatLng defauLatLng = new LatLng(39.915085, 116.368324);
	/**
	 * map的默认缩放级别
	 */
	protected final static int defaultZoom = 18;
	/**
	 * lbs请求定位的超时时间
	 */
	protected static final int TIMEOUT = (int) (15 * 1000);

	/**
	 * Intent action that turns on pick mode in init: a centre-pinned marker, the send button and
	 * location lookup.
	 */
	public static final String SELECTACTION = "selectAction";
	/**
	 * set_title为发送按钮设置文本。
	 */
	public static final String SET_TITLE = "set_title";
	/**
	 * Intent action for showing a fixed point given by the LATITUDE and LONGITUDE extras.
	 */
	public static final String VIEWACTION = "viewAction";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	/**
	 * Boolean extra; when true the chosen point is posted on EventBus instead of being returned
	 * through setResult.
	 */
	public static final String CONVERSATION_TYPE = "conversationType";
	/**
	 * Extra key read for the navigation marker label and written into the returned result.
	 */
	public static final String ADDRESSNAME="addressName";
	/**
	 * Boolean extra read in setUpMap that switches the marker to a rendered address label that
	 * opens navigation.
	 */
	public final static String IsNavigation = "isNavigation";

	protected MapView mapView;
	protected AMap aMap;
	/**
	 * Created in setUpMap and used by init, touch handling and location callbacks, so setUpMap
	 * must run first.
	 */
	protected Marker marker;
	protected ProgressDialog searchPromptDialog = null;
	protected LBSManager lbsManager;
	/**
	 * Set only outside debug builds; it gates every TBS.Page call in the lifecycle methods.
	 */
	protected boolean needTBS = false;
	protected IWangXinAccount self;
	/**
	 * Request code for the system location settings screen, checked in onActivityResult.
	 */
	protected final static int setLocationCode = 321;
	protected final static int setLocationDialogID = 0;

	/**
	 * Created with the activity on the main thread; it holds only the doNotFindLocation timeout,
	 * which onStop removes.
	 */
	protected Handler uiCallback = new Handler();
	/**
	 * Static, so its value is shared by every instance; onCreate resets it, onLocationFind sets it
	 * and the timeout reads it.
	 */
	protected static boolean hasFindLocation; 
	protected CoAlertDialog setLocationDialog;
	/**
	 * Address that will be sent; send does nothing while it is empty.
	 */
	protected String currentAddress;
	/**
	 * Latest address from a location fix or reverse geocode, and the text getInfoWindow shows.
	 */
	protected String address;
	
	/**
	 * hasFindAddressName is set by showAddress; hasPressedSend records a send tap made before an
	 * address was ready, so that showAddress can complete it later.
	 */
	protected boolean hasFindAddressName=false;
	protected boolean hasPressedSend = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page statistics are recorded only when the channel is not in debug mode.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			TBS.Page.create(this.getClass().getName(), "GoogleMap");
		}
		setContentView(R.layout.google_mapview);

		lbsManager = LBSManager.getInstance();

		mapView = (MapView) findViewById(R.id.g_mapView);
		mapView.setOnClickListener(this);
		// The MapView must receive the activity's lifecycle calls, and onCreate has to reach it
		// before setUpMap reads its map.
		mapView.onCreate(savedInstanceState);
		hasFindLocation = false;
		// Order matters: init uses aMap and marker, which setUpMap creates.
		setUpMap();
		init();
		
	}
	
	/**
	 * Starts the camera at the default coordinate, then adds the marker: the arrow icon normally,
	 * or a bitmap of the address label in navigation mode.
	 */
	protected void setUpMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(defauLatLng));
		aMap.setInfoWindowAdapter(this);
		Intent intent = getIntent();
		// A missing intent or a false IsNavigation extra both give the plain arrow marker.
		if ((intent == null) || !intent.getBooleanExtra(IsNavigation, false)) {
			marker = aMap.addMarker(new MarkerOptions()
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_arrows))
            .title("我的位置：")
            .draggable(true));
		}else{
			LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View layoutClass = inflater.inflate(R.layout.ls_map_marker_layout, null, false);
			layoutClass.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			final String address = intent.getStringExtra(ADDRESSNAME);
			TextView tv = (TextView) layoutClass.findViewById(R.id.address_tv);
			tv.setText(address);
			// Measuring with UNSPECIFIED gives the label its natural size. Layout then fixes its
			// bounds so draw can render it into a bitmap of exactly that width and height.
			layoutClass.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int width = layoutClass.getMeasuredWidth();
			int height = layoutClass.getMeasuredHeight();
			layoutClass.layout(0, 0, width, height);
			Bitmap bm = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_4444); 
			layoutClass.draw(new Canvas(bm));//将View布局转化为bitmap;
			marker = aMap.addMarker(new MarkerOptions()
           .icon(BitmapDescriptorFactory.fromBitmap(bm))
           .title("我的位置：")
           .draggable(true));
			// A marker tap first tries the naviByGaode intent. If starting it throws, the
			// naviByBaidu intent is tried, and if that also fails a toast is shown. Returning true
			// marks the tap as handled.
			aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker marker) {
					if (marker != null) {
						LatLng position = marker.getPosition();
						try{
							Intent intent = Util.naviByGaode(position.latitude,
									position.longitude, address);
							startActivity(intent);
						}catch(Exception e){
							try {
								Intent intent = Util.naviByBaidu(position.latitude,position.longitude,address);
								startActivity(intent);
							}catch(Exception e1) {
								NotificationUtils.showToast("未找到支持的地图软件，请先安装高德地图或百度地图",GoogleMapActivity.this,Toast.LENGTH_LONG);
							}
						}
						
					}	
					return true;
				}		
			});
		}
	}
	
	/**
	 * Sets up the screen for the intent's action; a null or unknown action leaves the map as
	 * setUpMap left it.
	 */
	protected void init(){
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action!=null&&action.equals(SELECTACTION)) {
			self = WangXinApi.getInstance().getAccount();
			setTitle(R.string.location);
			setBackListener();
			TextView btn = (TextView) findViewById(R.id.title_button);
			btn.setBackgroundDrawable(null);
			if(getIntent().hasExtra(SET_TITLE)){
				btn.setText(getIntent().getStringExtra(SET_TITLE));
			}else{
				btn.setText(R.string.send);
			}
			btn.setOnClickListener(this);
			btn.setVisibility(View.VISIBLE);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The marker is pinned to the screen centre in pixels and cannot be dragged, so
			// panning moves the map under it and the camera target is always the point under it.
			marker.setDraggable(false);
			marker.setPositionByPixels(dm.widthPixels/2, dm.heightPixels/2);
			
			// Registering as location source enables the my-location button, whose activation
			// calls activate and thus findLocation.
			aMap.setLocationSource(this);
			aMap.getUiSettings().setMyLocationButtonEnabled(true);
			aMap.setMyLocationEnabled(true);
			// Location is requested only with a network and a successful login; otherwise a toast
			// explains which is missing.
			if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {				
				NotificationUtils.showToast(R.string.net_null, this);
				
			} else {
				if (self != null
						&& self.getWXContext().getLoginState().getValue() == WXType.WXLoginState.success
								.getValue()) {
					findLocation();
				} else {
					NotificationUtils.showToast(R.string.server_unconnected, this);
				}
			}
			
			// Pressing or moving hides the stale address bubble, and lifting the finger
			// reverse-geocodes the marker's new position.
			aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
				
				@Override
				public void onTouch(MotionEvent mev) {
					switch (mev.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						marker.hideInfoWindow();
						break;
					case MotionEvent.ACTION_UP:
						resolveCurrentMarker(marker);
						break;
					default:
						break;
					}
				}
			});
		}else if(action!=null&&action.equals(VIEWACTION)){
				// Both coordinates fall back to 1000 when their extra is absent.
				double lat = intent.getDoubleExtra(LATITUDE, 1000);
				double lng = intent.getDoubleExtra(LONGITUDE, 1000);
				setTitle(R.string.location);
				setBackListener();
				LatLng latLng = new LatLng(lat, lng);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom));
				marker.setPosition(latLng);	
		}
	}

	/**
	 * Runs an asynchronous reverse-geocode query with a radius of 100 on a new GeocodeSearch. The
	 * result is posted to the main looper because it updates the marker and its info window. A
	 * result sets the snippet, address and currentAddress together.
	 */
	private void resolveCurrentMarker(final Marker marker){
		GeocodeSearch gcoder = new GeocodeSearch(this); 
		gcoder.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(
					final RegeocodeResult regeocodeResult, int rCode) {
				new Handler(Looper.getMainLooper()).post(new Runnable(){

					@Override
					public void run() {
						if (regeocodeResult != null) {
							GoogleMapActivity.this.marker.setSnippet(regeocodeResult
									.getRegeocodeAddress().getFormatAddress());
							GoogleMapActivity.this.address = regeocodeResult
									.getRegeocodeAddress().getFormatAddress();
							currentAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
							GoogleMapActivity.this.marker.showInfoWindow();
						}
					}
				});
				

			}
			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
				
			}
       });
		LatLonPoint latlonPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
		RegeocodeQuery query = new RegeocodeQuery(latlonPoint, 100,GeocodeSearch.AMAP);
		gcoder.getFromLocationAsyn(query);
	}

	/**
	 * Writes to the layout's own title TextView instead of the window title, and does nothing if
	 * the layout has none.
	 */
	@Override
	public void setTitle(int resId) {
		TextView tv = (TextView) findViewById(R.id.title_text);
		if (tv != null) {
			tv.setText(resId);
		}
	}

	/**
	 * The back view hides the keyboard, stops LBSManager and finishes without setting a result.
	 */
	protected void setBackListener(){
		View back = findViewById(R.id.title_back);
		if(back!=null){
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideKeyBoard();
					if(lbsManager != null){
						lbsManager.onDestory();
					}
					finish();
				}
			});
		}
	}
	
	
	
	/**
	 * 如果软键盘显示则隐藏软键盘。
	 */
	protected void hideKeyBoard() {
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * For example, a send tap before the first fix sets hasPressedSend and returns; when
	 * onLocationFind later calls showAddress, that flag makes it send and finish.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.title_button) {	
			hasPressedSend = true;
			if (TextUtils.isEmpty(currentAddress)
					|| !hasFindAddressName) {
				return;
			}
			// In select mode the camera target is the point under the centre-pinned marker.
			LatLng latLng = aMap.getCameraPosition().target;
			if(getIntent().getBooleanExtra(CONVERSATION_TYPE, false)){
				GeoMessage geoMessage = new GeoMessage(latLng.latitude, latLng.longitude, currentAddress);
				EventBus.getDefault().post(new GetLocationEvent(geoMessage));
				WxLog.d(TAG, "EventBus: post");
			}else {				
				Intent i = new Intent();
				i.putExtra(LATITUDE, latLng.latitude);
				i.putExtra(LONGITUDE, latLng.longitude);
				i.putExtra(ADDRESSNAME, currentAddress);
				setResult(RESULT_OK, i);
			}
			if (lbsManager != null) {
				lbsManager.onDestory();
			}
			finish();
		}
	}
	
	/**
	 * With no location provider enabled, the dialog that offers location settings is shown
	 * instead. Otherwise the progress dialog is created once or re-shown, updates are requested
	 * and the timeout is armed. An IllegalArgumentException from the provider check takes the
	 * request path anyway.
	 */
	protected void findLocation() {
		try {
			if (!LBSManager.getInstance().isAnyProviderEnabled()) {
				showDialog(setLocationDialogID);
			} else {
				if (null == searchPromptDialog) {
					searchPromptDialog = ProgressDialog.show(this,
							getResources().getString(R.string.setting_hint),
							getResources().getString(R.string.lbs_get_location),
							true, true);
					searchPromptDialog.setCanceledOnTouchOutside(false);
				} else {
					searchPromptDialog.setMessage(getResources().getString(
							R.string.lbs_get_location));
					searchPromptDialog.show();
				}
				lbsManager.requestLocationUpdates(this);
				// After TIMEOUT, which is 15000 ms, doNotFindLocation checks whether a fix
				// arrived.
				uiCallback.postDelayed(doNotFindLocation, TIMEOUT);
			}
		} catch (IllegalArgumentException e) {
			if (null == searchPromptDialog) {
				searchPromptDialog = ProgressDialog.show(this,
						getResources().getString(R.string.setting_hint),
						getResources().getString(R.string.lbs_get_location),
						true, true);
				searchPromptDialog.setCanceledOnTouchOutside(false);
			} else {
				searchPromptDialog.setMessage(getResources().getString(
						R.string.lbs_get_location));
				searchPromptDialog.show();
			}
			lbsManager.requestLocationUpdates(this);
			uiCallback.postDelayed(doNotFindLocation, TIMEOUT);
		}
	}
	
	/**
	 * Always closes the progress dialog; only when no fix has arrived does it also show the
	 * not-found toast and make the map visible.
	 */
	protected Runnable doNotFindLocation = new Runnable() {
		@Override
		public void run() {
			if (searchPromptDialog != null && searchPromptDialog.isShowing()) {
				searchPromptDialog.dismiss();
			}
			if (!hasFindLocation) {
				NotificationUtils.showToast(R.string.location_not_found, GoogleMapActivity.this);
				mapView.setVisibility(View.VISIBLE);
				if (searchPromptDialog != null && searchPromptDialog.isShowing()) {
					searchPromptDialog.dismiss();
				}
			}
		}
	};
	
	/**
	 * 创建对话框。
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only setLocationDialogID is built here. Confirm opens the location settings for a
		// result, or finishes if no activity handles that intent. Cancel finishes the screen.
		Dialog dialog;
		if (id == setLocationDialogID) {
			 WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
			builder.setMessage(
					getResources().getString(R.string.location_set))
					.setCancelable(true)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int arg1) {
							try {
								if (searchPromptDialog != null
										&& searchPromptDialog.isShowing()) {
									searchPromptDialog.dismiss();
								}
								Intent myIntent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(myIntent,setLocationCode);
								di.dismiss();
							} catch (ActivityNotFoundException ae) {
								di.dismiss();
								if (searchPromptDialog != null
										&& searchPromptDialog.isShowing()) {
									searchPromptDialog.dismiss();
								}
								finish();
							}
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface di, int arg1) {
							di.dismiss();
							if (searchPromptDialog != null
									&& searchPromptDialog.isShowing()) {
								searchPromptDialog.dismiss();
							}
							finish();
						}
					});
			setLocationDialog = builder.create();
			dialog = setLocationDialog;
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		// Removes the pending timeout so it cannot fire after the activity has stopped.
		uiCallback.removeCallbacks(doNotFindLocation);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Dialogs still showing are dismissed here, since a dialog left showing on a destroyed
		// activity leaks its window.
		super.onDestroy();
        mapView.onDestroy();
		if (searchPromptDialog != null && searchPromptDialog.isShowing()) {
			searchPromptDialog.dismiss();
		}
		if (setLocationDialog != null && setLocationDialog.isShowing()) {
			setLocationDialog.dismiss();
		}
		if (needTBS) {
			TBS.Page.destroy(GoogleMapActivity.this.getClass().getName());
		}
		if (lbsManager != null) {
			lbsManager.onDestory();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from the location settings screen, matched by setLocationCode with
		// RESULT_CANCELED, retries findLocation; every other result is ignored.
		if (resultCode != RESULT_CANCELED || requestCode!=setLocationCode) {
			return;
		}
		findLocation();
	}

	public boolean isNeedTBS() {
		return needTBS;
	}

	public void setNeedTBS(boolean needTBS) {
		this.needTBS = needTBS;
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		if (needTBS) {
			TBS.Page.leave(GoogleMapActivity.this.getClass().getName());
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
        mapView.onResume();
		if (needTBS) {
			TBS.Page.enter(GoogleMapActivity.this.getClass().getName());
		}
	}

	/**
	 * Marks the current address as ready to send. If a send tap is pending, it delivers the camera
	 * target and address the same way onClick does, then finishes. The pending flag is cleared in
	 * every case.
	 */
	public void showAddress() {
		currentAddress = address;
		hasFindAddressName = true;
		if (hasPressedSend) {
			if (searchPromptDialog != null && searchPromptDialog.isShowing()) {
				searchPromptDialog.dismiss();
			}
	        LatLng latLng = aMap.getCameraPosition().target;
			if(getIntent().getBooleanExtra(CONVERSATION_TYPE, false)){
				GeoMessage geoMessage = new GeoMessage(latLng.latitude, latLng.longitude, currentAddress);
				EventBus.getDefault().post(new GetLocationEvent(geoMessage));
			}else {
		        Intent i = new Intent();
				i.putExtra(LATITUDE, latLng.latitude);
				i.putExtra(LONGITUDE, latLng.longitude);
				i.putExtra(ADDRESSNAME, currentAddress);
				setResult(RESULT_OK, i);
			}
			finish();
		}
		hasPressedSend = false;
	}

	/**
	 * Updates the manager's current location, moves the camera to the fix at zoom 18 and shows its
	 * address. In select mode the marker is left alone because it is screen-pinned; with a null
	 * action it is not moved either. A null location only closes the dialog, so the timeout later
	 * reports failure.
	 */
	@Override
	public void onLocationFind(AMapLocation location) {
		searchPromptDialog.dismiss();
		if (location != null) {
			lbsManager.setCurrentLocation(location);
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude()); 
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom));
			address = location.getAddress();
			String action = getIntent().getAction();
			if (action!=null&&!action.equals(SELECTACTION)) {
				marker.setPosition(latLng);
			}
			marker.setSnippet(address);
			showAddress();
			hasFindLocation = true;
			marker.showInfoWindow();
		}
	}
	
	/**
	 * Called by the map's location layer; it runs the same network and login checks as init, with
	 * an extra null check on the account context.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		self = WangXinApi.getInstance().getAccount();
		if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {				
			NotificationUtils.showToast(R.string.net_null, this);			
		} else {
			if (self != null && self.getWXContext() != null
					&& self.getWXContext().getLoginState().getValue() == WXType.WXLoginState.success
							.getValue()) {
				findLocation();
			} else {
				NotificationUtils.showToast(R.string.server_unconnected, this);
			}
		}	
	}
	
	@Override
	public void deactivate() {
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate( R.layout.map_info_window,null);
		final TextView addressView = (TextView) infoWindow.findViewById(R.id.location_tips);
		addressView.setText(address);
		return infoWindow;
	}
}

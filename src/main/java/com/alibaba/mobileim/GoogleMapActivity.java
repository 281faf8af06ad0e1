/*
 * Lets the user pick a location on a map and return it, or shows a given point only, depending on
 * the intent action. In select mode, init sets up the views and findLocation either geocodes the
 * last known fix through showMap, or starts locating with a 15-second timeout. The centered
 * coordinates later reach getTrueAddress, which shows the map and asks getLocationName for a place
 * name; that name comes back through showAddress or sendAddress. The send button returns latitude,
 * longitude and address name as the activity result, waiting for the address lookup when no name
 * is known yet. searchPromptDialog is one progress dialog reused across these steps.
 */
package com.alibaba.mobileim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.model.MySelf;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.taobao.statistic.TBS;

import java.util.List;
import java.util.Locale;

import unnamed.AddressSearchThread;
import unnamed.AppConfig;
import unnamed.CancelClickListener;
import unnamed.ConfirmClickListener;
import unnamed.LocationGeocodeThread;
import unnamed.LocationListener;
import unnamed.LocationManager;
import unnamed.LocationOverlay;
import unnamed.LocationTimeoutTask;
import unnamed.NetworkUtil;
import unnamed.ReverseGeocodeThread;
import unnamed.SessionManager;
import unnamed.ToastUtil;
import unnamed.UiHandler;

/**
 * 功能描述:使用谷歌地图
 */
public class GoogleMapActivity extends GoogleMapBaseActivity implements View.OnClickListener, LocationListener {
	/**
	 * Set only in select mode.
	 */
	public MessengerApplication app;
	/**
	 * Id passed to showDialog and built in onCreateDialog; that dialog asks the user to turn on
	 * location.
	 */
	private static final int setLocationDialogID = 0;
	/**
	 * Request code checked in onActivityResult; a canceled result with this code restarts
	 * findLocation.
	 */
	private static final int setLocationCode = 321;
	private static final int defaultZoom = 18;
	/**
	 * Static, so its value carries over between instances of this activity; onLocationFind acts
	 * only while it is false, so one search geocodes at most one fix that way.
	 */
	public static boolean hasFindLocation = false;
	/**
	 * 15000 ms after startLocating, doNotFindLocation runs on uiCallback unless onStop removes it
	 * first.
	 */
	private static final int TIMEOUT = 15 * 1000; // 'do not find location' timeout.

	/**
	 * Extra keys shared by the incoming view intent and the result intent; coordinates travel as
	 * decimal degrees.
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ADDRESSNAME = "addressName";
	/**
	 * Intent actions that choose the select branch or the view-only branch of init; any other
	 * action leaves the map unconfigured.
	 */
	public static final String SELECTACTION = "selectAction";
	public static final String VIEWACTION = "viewAction";
	/**
	 * Turned on only outside debug builds; it gates every TBS page call in the lifecycle methods.
	 */
	private boolean needTBS = false;

	public Handler uiCallback = new UiHandler(this);

	private Runnable doNotFindLocation = new LocationTimeoutTask(this);

	public Geocoder geoCoder;
	public MapView mapView;
	public MySelf self;
	/**
	 * Read as {latitude, longitude} in degrees; the my-location button recenters only when it
	 * holds exactly two entries.
	 */
	public double[] realLocations;

	public float lastX = 0;
	public float lastY = 0;
	public GeoPoint lastCenter = new GeoPoint(0, 0);
	/**
	 * Place name sent with the result; filled by showAddress or sendAddress.
	 */
	private String currentAddress;

	/**
	 * Geocoder results; showAddress reads only the first Address.
	 */
	public List addressList = null;

	public RelativeLayout locationLayout;
	public ProgressBar locationLoadProgress;
	public TextView locationTips;

	/**
	 * True once showAddress has produced a name; together with a non-empty currentAddress it lets
	 * send finish at once.
	 */
	public boolean hasFindAddressName = false;

	/**
	 * Created lazily by the first caller and then reused with a new message, so at most one
	 * progress dialog exists.
	 */
	public ProgressDialog searchPromptDialog = null;
	private AlertDialog setLocationDialog;

	/**
	 * Marks a pending send: while true, the next showAddress or sendAddress call returns the
	 * result and finishes, and both reset it afterwards.
	 */
	private boolean hasPressedSend = false;

	// 进入谷歌在线地图主界面
	public void onCreate(final Bundle savedInstanceState) {
		// The base onCreate may already have called finish when there is no session; the layout
		// setup below still runs.
		super.onCreate(savedInstanceState);
		if (!AppConfig.isDebug) {
			setNeedTBS(true);
			TBS.Page.create(this.getClass().getName(), "GoogleMap");
		}
		setContentView(R.layout.google_mapview);
		init();
	}

	/**
	 * 初始化内容
	 */
	private void init() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action != null && action.equals(SELECTACTION)) {
			app = ((MessengerApplication) this.getApplication());
			self = SessionManager.getInstance().getMySelf();
			LocationManager.getInstance().init(this);
			// 设置头部标题
			setTitle(R.string.location);
			// 重写标题栏左按钮事件
			setBackListener();
			// 发送按钮
			Button sendBtn = (Button) findViewById(R.id.title_button);
			sendBtn.setText(R.string.send);
			sendBtn.setOnClickListener(this);
			sendBtn.setVisibility(View.VISIBLE);
			// 获得用户当前位置
			final Button myLocation = (Button) findViewById(R.id.get_my_location);
			myLocation.setOnClickListener(this);
			mapView = (MapView) findViewById(R.id.g_mapView);
			mapView.setTraffic(false);
			mapView.setStreetView(false);
			mapView.setSatellite(false);
			mapView.setBuiltInZoomControls(true);
			mapView.setOnClickListener(this);
			// Kept hidden until getTrueAddress has centered it, so the default position is never
			// shown.
			mapView.setVisibility(View.INVISIBLE);
			MapController controller = mapView.getController();
			controller.setZoom(defaultZoom);

			locationTips = (TextView) findViewById(R.id.location_tips);
			locationLoadProgress = (ProgressBar) findViewById(R.id.location_load_progress);
			locationLayout = (RelativeLayout) findViewById(R.id.mylocation);
			locationLayout.setVisibility(View.INVISIBLE);
			LocationOverlay locationOverlay = new LocationOverlay(this);
			List overlays = mapView.getOverlays();
			// Cleared first so the location overlay is the only one drawn.
			overlays.clear();
			overlays.add(locationOverlay);

			geoCoder = new Geocoder(this, Locale.getDefault());

			// With network type 0 only the net_null toast appears and no locating starts.
			if (NetworkUtil.getNetworkType() == 0) {
				ToastUtil.showToast(R.string.net_null, GoogleMapActivity.this);
			} else {
				// Locating also requires a logged-in session.
				if (self != null && self.isLoginSuccess()) {
					findLocation();// 查找位置。
				} else {
					ToastUtil.showToast(R.string.server_unconnected, GoogleMapActivity.this);
				}
			}
			// Registered even when locating was skipped, so later fixes still reach
			// onLocationFind.
			LocationManager.getInstance().addLocationListener(this);
		} else if (action != null && action.equals(VIEWACTION)) {
			// Missing extras fall back to 1000.0 degrees.
			double latitude = intent.getDoubleExtra(LATITUDE, 1000.0);
			double longitude = intent.getDoubleExtra(LONGITUDE, 1000.0);
			setTitle(R.string.location);
			setBackListener();
			// GeoPoint takes microdegrees: 30.25 degrees becomes 30250000, and the int cast
			// truncates digits past the sixth decimal.
			GeoPoint tmpPoint = new GeoPoint((int) (latitude * 1000000), (int) (longitude * 1000000));
			mapView = (MapView) findViewById(R.id.g_mapView);
			mapView.setTraffic(false);
			mapView.setStreetView(false);
			mapView.setSatellite(false);
			mapView.setBuiltInZoomControls(true);
			mapView.setOnClickListener(this);
			mapView.setVisibility(View.VISIBLE);
			locationLayout = (RelativeLayout) findViewById(R.id.mylocation);
			locationLayout.setVisibility(View.GONE);
			View tipsView = getLayoutInflater().inflate(R.layout.location_map_from_item_info, null);
			// The marker view is pinned at the point by its bottom center, so its lower edge sits
			// on the location.
			MapView.LayoutParams layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, tmpPoint, MapView.LayoutParams.BOTTOM_CENTER);
			mapView.addView(tipsView, layoutParam);
			tipsView.setVisibility(View.VISIBLE);
			MapController controller = mapView.getController();
			controller.setZoom(defaultZoom);
			controller.setCenter(tmpPoint);
		}
	}

	/**
	 * 重写点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 处理发送事件
		case R.id.title_button:
			// 处理发送位置事件
			hasPressedSend = true;
			// An immediate return needs both a non-empty name and hasFindAddressName; otherwise a
			// lookup for the current map center starts, and because hasPressedSend is now true the
			// result is sent later from showAddress or sendAddress.
			if (!TextUtils.isEmpty(currentAddress) && hasFindAddressName) {
				GeoPoint point = mapView.getMapCenter();
				Intent intent = new Intent();
				// Converts microdegrees back: 30250000 / 1E6 gives 30.25.
				intent.putExtra(GoogleMapActivity.LATITUDE, (point.getLatitudeE6() / 1E6));
				intent.putExtra(GoogleMapActivity.LONGITUDE, (point.getLongitudeE6() / 1E6));
				intent.putExtra(GoogleMapActivity.ADDRESSNAME, currentAddress);
				setResult(RESULT_OK, intent);
				GoogleMapActivity.this.finish();
			} else {
				GeoPoint point = mapView.getMapCenter();
				double latitudeGetAddress = point.getLatitudeE6() / 1E6;
				double longitudeGetAddress = point.getLongitudeE6() / 1E6;
				Thread TsyncGetAddress = new AddressSearchThread(this, latitudeGetAddress, longitudeGetAddress);
				TsyncGetAddress.setName("SyncGetAddress");
				TsyncGetAddress.start();
				// 增加搜索位置提示
				if (searchPromptDialog == null) {
					searchPromptDialog = ProgressDialog.show(this, getResources().getString(R.string.setting_hint),
							getResources().getString(R.string.location_address_finding), true, true);
					searchPromptDialog.setCanceledOnTouchOutside(false);
				} else {
					searchPromptDialog.setMessage(getResources().getString(R.string.location_address_finding));
					searchPromptDialog.show();
				}
			}
			break;
		// 处理获得当前位置事件
		case R.id.get_my_location:
			// Does nothing until realLocations holds a two-element pair.
			if (realLocations != null && realLocations.length == 2) {
				GeoPoint tmpPoint = new GeoPoint((int) (realLocations[0] * 1000000), (int) (realLocations[1] * 1000000));
				mapView.getController().animateTo(tmpPoint);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 是否是绘制道路
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * 查找位置
	 */
	private void findLocation() {
		// A cached fix skips the provider check and the timeout and goes straight to geocoding.
		Location location = LocationManager.getInstance().getLastLocation();

		if (location != null) {
			// Set before showMap so a later onLocationFind does not geocode a second time.
			hasFindLocation = true;
			if (searchPromptDialog == null) {
				searchPromptDialog = ProgressDialog.show(this, getResources().getString(R.string.setting_hint),
						getResources().getString(R.string.location_loading), true, true);
				searchPromptDialog.setCanceledOnTouchOutside(false);
			} else {
				searchPromptDialog.setMessage(getResources().getString(R.string.location_loading));
				searchPromptDialog.show();
			}
			showMap(location);
		} else {
			hasFindLocation = false;

			try {
				// When isProviderEnabled() returns false, the set-location dialog is shown and no
				// locating starts here. When it returns true, locating starts along with the
				// timeout.
				if (!LocationManager.getInstance().isProviderEnabled()) {
					// Managed dialog, built once in onCreateDialog.
					showDialog(setLocationDialogID);
				} else {
					if (searchPromptDialog == null) {
						searchPromptDialog = ProgressDialog.show(this, getResources()
								.getString(R.string.setting_hint), getResources().getString(
								R.string.lbs_get_location), true, true);
						searchPromptDialog.setCanceledOnTouchOutside(false);
					} else {
						searchPromptDialog.setMessage(getResources().getString(R.string.lbs_get_location));
						searchPromptDialog.show();
					}
					LocationManager.getInstance().startLocating();
					uiCallback.postDelayed(doNotFindLocation, TIMEOUT);

				}
			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException from the provider check is handled like an enabled
				// provider: locating and the timeout start anyway.
				if (searchPromptDialog == null) {
					searchPromptDialog = ProgressDialog.show(this, getResources()
							.getString(R.string.setting_hint), getResources()
							.getString(R.string.lbs_get_location), true, true);
					searchPromptDialog.setCanceledOnTouchOutside(false);
				} else {
					searchPromptDialog.setMessage(getResources().getString(R.string.lbs_get_location));
					searchPromptDialog.show();
				}
				LocationManager.getInstance().startLocating();
				uiCallback.postDelayed(doNotFindLocation, TIMEOUT);
			}
		}
	}

	/**
	 * 显示地图
	 */
	public final void showMap(final Location location) {
		// Hands the fix to a named background thread; this method returns at once.
		Thread TgeoCoder = new LocationGeocodeThread(this, location);
		TgeoCoder.setName("geoCoder");
		TgeoCoder.start();
	}

	/**
	 * 获取位置名称
	 */
	public final void getLocationName(final double latitude, final double longitude) {
		// Reverse lookup for the given degrees runs off the UI thread, with a new thread started
		// on every call.
		Thread TgeoCoder = new ReverseGeocodeThread(this, latitude, longitude);
		TgeoCoder.setName("geoCoder");
		TgeoCoder.start();
	}

	/**
	 * 生成dialog
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		// Only setLocationDialogID is built here; other ids go to the base implementation. The
		// reference is kept so onDestroy can dismiss it.
		case setLocationDialogID:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.location_set)).setCancelable(true)
					.setPositiveButton(R.string.confirm, new ConfirmClickListener(this))
					.setNegativeButton(R.string.cancel, new CancelClickListener(this));
			setLocationDialog = builder.create();
			dialog = setLocationDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * 停止查询位置
	 */
	protected void onStop() {
		super.onStop();
		// Stops locating and cancels the pending timeout so it cannot run after the activity is
		// hidden.
		LocationManager.getInstance().stopLocating();
		uiCallback.removeCallbacks(doNotFindLocation);
	}

	/**
	 * 关闭进度条
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Showing dialogs are dismissed here so their windows do not outlive the activity.
		if (searchPromptDialog != null && searchPromptDialog.isShowing()) {
			searchPromptDialog.dismiss();
		}

		if (setLocationDialog != null && setLocationDialog.isShowing()) {
			setLocationDialog.dismiss();
		}

		LocationManager.getInstance().release();

		if (needTBS) {
			TBS.Page.destroy(this.getClass().getName());
		}
	}

	/**
	 * 初始化地图位置
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a canceled result for setLocationCode is handled: the listener is added again and
		// the search restarts from findLocation.
		if (resultCode == RESULT_CANCELED) {
			if (requestCode == setLocationCode) {
				LocationManager.getInstance().addLocationListener(this);
				findLocation();
			}
		}
	}

	/**
	 * 设置tbs功能
	 */
	public boolean isNeedTBS() {
		return needTBS;
	}

	/**
	 * 设置tbs功能
	 */
	public void setNeedTBS(boolean needTBS) {
		this.needTBS = needTBS;
	}

	/**
	 * View暂停时,TBS的处理
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (needTBS) {
			TBS.Page.leave(this.getClass().getName());
		}
	}

	/**
	 * View重新获得焦点时,TBS的处理
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (needTBS) {
			TBS.Page.enter(this.getClass().getName());
		}
	}

	/**
	 * 展示地址内容
	 */
	public void showAddress() {
		// Does nothing when addressList is null or empty.
		if (addressList != null && addressList.size() > 0) {
			StringBuilder sb = new StringBuilder();
			if (addressList.size() > 0) {
				// Address line indexes run from 0 to getMaxAddressLineIndex inclusive and are
				// joined without separators, so lines "A" and "B" give "AB".
				for (int i = 0; i <= ((Address) addressList.get(0)).getMaxAddressLineIndex(); i++) {
					sb.append(((Address) addressList.get(0)).getAddressLine(i));
				}
			}
			currentAddress = sb.toString();
			locationLoadProgress.setVisibility(View.GONE);
			locationTips.setText(sb.toString());
			hasFindAddressName = true;
			// A pending send completes here with the current map center, not necessarily the point
			// that was geocoded.
			if (hasPressedSend) {
				if (searchPromptDialog != null && searchPromptDialog.isShowing()) {
					searchPromptDialog.dismiss();
				}
				GeoPoint point = mapView.getMapCenter();
				Intent intent = new Intent();
				intent.putExtra(GoogleMapActivity.LATITUDE, (point.getLatitudeE6() / 1E6));
				intent.putExtra(GoogleMapActivity.LONGITUDE, (point.getLongitudeE6() / 1E6));
				intent.putExtra(GoogleMapActivity.ADDRESSNAME, currentAddress);
				setResult(RESULT_OK, intent);
				GoogleMapActivity.this.finish();
			}
			hasPressedSend = false;
		}
	}

	/**
	 * 处理获取到的地址
	 */
	public void sendAddress(Message msg) {
		// A String result becomes the address and is shown; a null result sets a fixed prompt as
		// the address without touching the tips text; any other type keeps the previous address.
		if (msg.obj != null && msg.obj instanceof String) {
			currentAddress = (String) msg.obj;
			locationLoadProgress.setVisibility(View.GONE);
			locationTips.setText(currentAddress.toString());
		} else if (msg.obj == null) {
			currentAddress = "点击查看我的位置";
		}

		GeoPoint point = mapView.getMapCenter();
		// The dialog is closed whether or not a send is pending.
		if (searchPromptDialog != null && searchPromptDialog.isShowing()) {
			searchPromptDialog.dismiss();
		}
		if (hasPressedSend) {
			if (searchPromptDialog != null && searchPromptDialog.isShowing()) {
				searchPromptDialog.dismiss();
			}
			Intent intent = new Intent();
			intent.putExtra(GoogleMapActivity.LATITUDE, (double) (point.getLatitudeE6() / 1E6));
			intent.putExtra(GoogleMapActivity.LONGITUDE, (double) (point.getLongitudeE6() / 1E6));
			intent.putExtra(GoogleMapActivity.ADDRESSNAME, currentAddress);
			setResult(RESULT_OK, intent);
			GoogleMapActivity.this.finish();
		}
		hasPressedSend = false;
	}

	/**
	 * 设置具体位置
	 */
	public void getTrueAddress(Message msg) {
		// Expects msg.obj as {latitude, longitude} in degrees; anything else is ignored.
		if (msg != null && msg.obj != null && msg.obj instanceof double[]) {
			double[] d = (double[]) msg.obj;
			GeoPoint tmpPoint = new GeoPoint((int) (d[0] * 1000000), (int) (d[1] * 1000000));
			// The map and location panel become visible only here, with the progress bar on until
			// a name arrives.
			mapView.getController().setCenter(tmpPoint);
			mapView.setVisibility(View.VISIBLE);
			locationLayout.setVisibility(View.VISIBLE);
			locationLoadProgress.setVisibility(View.VISIBLE);

			if (searchPromptDialog != null && searchPromptDialog.isShowing()) {
				searchPromptDialog.dismiss();
			}
			// Continues the chain with a name lookup for the same point.
			getLocationName(d[0], d[1]);

		}
	}

	/**
	 * Acts only while hasFindLocation is false; it geocodes getLastLocation rather than the passed
	 * location, and does nothing if that is null.
	 */
	public void onLocationFind(Location location) {
		if (!hasFindLocation) {
			if (LocationManager.getInstance().getLastLocation() != null) {
				showMap(LocationManager.getInstance().getLastLocation());
				hasFindLocation = true;
			}
		}
	}
}

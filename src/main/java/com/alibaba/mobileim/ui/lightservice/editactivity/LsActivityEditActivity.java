/*
 * Loads one existing activity by the id in the intent, fills an edit form with its times, region,
 * address, fee, class size, phone and audit choice, and sends the edited values through
 * LsActRest.modifyActivityDetail. The three times are picked on shared date wheels inside popups;
 * the isSetBeginTime and isSetEndTime flags decide which field's current and final strings those
 * wheels write, and confirm copies current into final. The province tree comes from a per-user
 * database cache, or from the server when the last fetch is over six hours old. initView fills the
 * form only after the detail query has stored mActivityDetail.
 */
package com.alibaba.mobileim.ui.lightservice.editactivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.wheel.OnWheelChangedListener;
import com.alibaba.mobileim.fundamental.widget.wheel.WheelView;
import com.alibaba.mobileim.fundamental.widget.wheel.adapter.AddressListWheelAdapter;
import com.alibaba.mobileim.fundamental.widget.wheel.adapter.ArrayWheelAdapter;
import com.alibaba.mobileim.fundamental.widget.wheel.adapter.ListWheelAdapter;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.lightservice.lsProvinceCityDistrictInfo;
import com.alibaba.mobileim.gingko.model.lightservice.lsProvinceCityDistrictInfoDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.Location;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActSku;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityDetail;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision.City;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision.District;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision.Province;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsCardPresenter;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.lightservice.LsPopupWindow;
import com.alibaba.mobileim.ui.map.LsMapActivity;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity-wide listener serves three roles: the TextWatcher reshapes the price text, the
 * click handler dispatches on view id for the form rows and for the buttons inside every popup,
 * and the wheel handler dispatches on which WheelView instance changed.
 */
public class LsActivityEditActivity extends BaseActivity implements TextWatcher, View.OnClickListener, OnWheelChangedListener{
	/**
	 * The year, month and day wheel items are built with these suffixes, and confirm, submitDetail
	 * and onChanged find the numbers again with indexOf on the same suffixes, so the building code
	 * and the parsing code depend on each other.
	 */
	private static final String YEAR = "年";
	private static final String MONTH = "月";
	private static final String DAY = "日";
	/**
	 * Intent extra key for the activity id; without it there is nothing to load and the screen is
	 * closed.
	 */
	public static final String ACTIVITY_ID = "activityId";
	/**
	 * Preference key holding the wall-clock millis of the last division fetch from the server,
	 * compared against a six-hour window in onCreate.
	 */
	public static final String LAST_FETCH_DIVISION = "last_fetch_division";
	/**
	 * Used to move the detail query's callback results onto the main thread before views are
	 * touched.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private TextView titleBack;
	private TextView titleText;
	private TextView titleButton;
	private RelativeLayout beginTimeLayout;
	private RelativeLayout endTimeLayout;
	private TextView beginTimeContent;
	private TextView endTimeContent;
	private TextView enrollDeadlineContent;
	private RelativeLayout enrollDeadlineLayout;
	private RelativeLayout activityLocationLayout;
	private TextView activityLocationContent;
	private TextView activityAddressContent;
	private RelativeLayout needApproveLayout;
	private TextView needApproveContent;
	private EditText activityPriceContent;
	private RelativeLayout activityMaxEnrollNumLayout;
	private EditText activityMaxEnrollNum;
	private EditText activityContactNum;

	//弹出框
	private LsPopupWindow mPopupWindow;

	//wheelView控件
	private ArrayList<String> yearAndMonthDataArray = new ArrayList<String>();
	/**
	 * Day items such as "1" plus DAY up to the last day of the selected month; rebuilt whenever
	 * the year-month wheel moves, so its length follows that month.
	 */
	private ArrayList<String> daysArray = new ArrayList<String>();
	/**
	 * Hour items are "0" to "23" without padding and minute items are "00" to "59" with padding;
	 * initView stores the final hour and minute strings in the same shapes, so indexOf can find
	 * them when a popup reopens.
	 */
	private ArrayList<String> hoursArray = new ArrayList<String>();
	private ArrayList<String> minutesArray = new ArrayList<String>();
	/**
	 * These wheel fields are reassigned from a newly inflated layout each time a time popup opens,
	 * so they always point at the wheels of the latest popup.
	 */
	private WheelView yearMonth;
	private WheelView day;
	private WheelView hour;
	private WheelView minute;
	/**
	 * A one-item wheel showing the colon between hour and minute; it is disabled and gets no
	 * change listener.
	 */
	private WheelView useless;
	/**
	 * Mode flags for the shared time wheels: begin mode sets only the first, end mode only the
	 * second, and both false means the enrollment deadline. Each row click sets them before the
	 * wheels are filled.
	 */
	private boolean isSetBeginTime = true;
	private boolean isSetEndTime = false;


	//开始时间选择框
	private String mCurrentYearMonthBegin;
	/**
	 * Values under the wheels while a begin-time popup is open; they only reach the form when
	 * confirm copies them into the final fields.
	 */
	private String mCurrentDayBegin;
	private String mCurrentHourBegin;
	private String mCurrentMinuteBegin;

	/**
	 * Confirmed begin time used by submitDetail and to position the wheels on reopen, in
	 * wheel-item form, for example "2016" YEAR "3" MONTH, "7" DAY, "9" and "05".
	 */
	private String mFinalYearMonthBegin;
	private String mFinalDayBegin;
	private String mFinalHourBegin;
	private String mFinalMinuteBegin;

	//结束时间选择
	private String mCurrentYearMonthEnd;
	/**
	 * End-time wheel values, committed to the final end fields on confirm.
	 */
	private String mCurrentDayEnd;
	private String mCurrentHourEnd;
	private String mCurrentMinuteEnd;

	/**
	 * Confirmed end time in the same string shapes as the begin-time fields.
	 */
	private String mFinalYearMonthEnd;
	private String mFinalDayEnd;
	private String mFinalHourEnd;
	private String mFinalMinuteEnd;

	//报名截止时间选择
	private String mCurrentYearMonthEnrollDeadline;
	/**
	 * Enrollment-deadline wheel values, used when both mode flags are false.
	 */
	private String mCurrentDayEnrollDeadline;
	private String mCurrentHourEnrollDeadline;
	private String mCurrentMinuteEnrollDeadline;

	/**
	 * Confirmed enrollment deadline; submitDetail parses these for every activity type, so
	 * initView must have set them even when the deadline row is hidden.
	 */
	private String mFinalYearMonthEnrollDeadline;
	private String mFinalDayEnrollDeadline;
	private String mFinalHourEnrollDeadline;
	private String mFinalMinuteEnrollDeadline;



	//所在区域选择需要用的变量
	private List<Province> mProvinceList;
	/**
	 * City and district lists currently bound to the city and district wheels, replaced whenever
	 * the parent wheel's selection changes.
	 */
	private List<City> mCityList;
	private List<District> mDistrictList;
	/**
	 * Region wheels, reassigned from each newly inflated location popup by setUpViews.
	 */
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	/**
	 * Region picked on the wheels while the location popup is open; these survive between popups
	 * and are copied to the final fields only by that popup's confirm button, and only when
	 * non-null.
	 */
	protected Province mCurrentProvince;
	protected City mCurrentCity;
	protected District mCurrentDistrict;

	/**
	 * Confirmed region whose division ids go to the server. initView builds them from the location
	 * JSON with only id and name set, so whether setUpData finds them in the loaded lists with
	 * indexOf depends on how these classes define equals.
	 */
	protected Province mFinalProvince;
	protected City mFinalCity;
	protected District mFinalDistrict;




	/**
	 * Stays null until the detail query succeeds; initView returns without filling anything while
	 * it is null.
	 */
	private ActivityDetail mActivityDetail = null;
	private String mActivityId = null;
	/**
	 * At most one loading dialog is kept; showLoadingDialog dismisses any showing one before
	 * creating the next.
	 */
	private ProgressDialog mProgressDialog;


	/**
	 * 是否可以修改费用
	 */
	private boolean canModifyPrice = true;

	/**
	 * Looks up every form view, wires listeners, chooses where the division tree comes from and
	 * then starts the detail query. initData runs last because its callback calls initView, which
	 * writes into the views found here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_activity_activity_edit);
		// Page tracking is switched on only outside debug builds.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage("Page_QFW_Activity_Edit_View");
		}
		// The id is later parsed with Long.valueOf when saving, so it must be a number string.
		mActivityId = getIntent().getStringExtra(ACTIVITY_ID);
		if (mActivityId == null) {
			finish();
		}

		titleBack = (TextView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		titleButton = (TextView) findViewById(R.id.title_button);
		beginTimeContent = (TextView)findViewById(R.id.begin_time_content);
		endTimeContent = (TextView)findViewById(R.id.end_time_content);
		enrollDeadlineContent = (TextView)findViewById(R.id.enroll_deadline_content);
		beginTimeLayout = (RelativeLayout)findViewById(R.id.begin_time_layout);;
		endTimeLayout = (RelativeLayout) findViewById(R.id.end_time_layout);
		enrollDeadlineLayout = (RelativeLayout) findViewById(R.id.enroll_deadline_layout);
		activityLocationLayout = (RelativeLayout) findViewById(R.id.activity_location_layout);
		activityLocationContent = (TextView)findViewById(R.id.activity_location_content);
		activityAddressContent = (TextView)findViewById(R.id.activity_address_content);
		needApproveLayout = (RelativeLayout)findViewById(R.id.need_approve_layout);
		needApproveContent = (TextView) findViewById(R.id.need_approve_content);
		activityPriceContent = (EditText) findViewById(R.id.activity_price_content);
		activityMaxEnrollNum = (EditText) findViewById(R.id.activity_num_content);
		activityMaxEnrollNumLayout = (RelativeLayout) findViewById(R.id.activity_num_layout);
		activityContactNum = (EditText) findViewById(R.id.contact_num_content);
		// The help text at the bottom opens a web page through the shared onClick.
		findViewById(R.id.ls_bottome_url_tv).setOnClickListener(this);

		//费用文本框输入验证
		activityPriceContent.addTextChangedListener(this);
		beginTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		enrollDeadlineLayout.setOnClickListener(this);
		needApproveLayout.setOnClickListener(this);
		activityLocationLayout.setOnClickListener(this);
		// Six hours is 6*3600*1000 = 21,600,000 ms. For example, a last fetch at 08:00 checked at
		// 15:00 is seven hours old and goes to the server; checked at 11:00 it uses the database
		// copy.
		long lastFetchTime = PrefsTools.getLongPrefs(IMChannel.getApplication(),LAST_FETCH_DIVISION);
		if(System.currentTimeMillis() - lastFetchTime > 6*3600*1000){
			//大于6小时,重新请求服务端
			fetchDivisionFromServer();
		}else{
			//从数据库拿
			fetchDivisionFromDatabase();
		}
		// Called after the view lookups above because it attaches watchers to the price,
		// class-size and phone fields.
		someLogCat();
		initTitle();
		initData();
	}


	/**
	 * Runs on a WXThreadPoolMgr worker: reads the cached division rows for the signed-in user,
	 * parses the first row's JSON into a Province, City, District tree and hands the tree to the
	 * main thread. Any failure along the way, including no rows, an empty dataList or a parse
	 * exception, falls back to fetchDivisionFromServer.
	 */
	private void fetchDivisionFromDatabase() {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				try {
					// The same manager supplies both the DAO session and the user id that keys the
					// cache rows.
					LightServiceManager servantManager = WangXinApi.getInstance()
							.getAccount().getLightServiceManager();
					// The user id is compared as a string, so rows are found only if they were
					// stored with the id in that form.
					List<lsProvinceCityDistrictInfo> list =
							servantManager
							.getDaoSession()
							.getLsProvinceCityDistrictInfoDao()
							.queryBuilder()
							.where(lsProvinceCityDistrictInfoDao.Properties.ServantId.eq(String.valueOf(servantManager
									.getUserId())))
									.list();
					if(list != null && list.size() > 0){
						final List<Province> tmpList = new ArrayList<Province>();
						// Only the first matching row is read; any further rows for the same user
						// are ignored.
						String jsonString = list.get(0).getDetail();
						JSONObject jsonObj = new JSONObject(jsonString);
						// The detail JSON is expected to look like
						// {"dataList":[{"name","divisionId","children":[cities with their own
						// "children" districts]}]}; a missing dataList throws and the server path
						// is taken.
						final JSONArray jsonArray = jsonObj.getJSONArray("dataList");
						for(int i =0;i< jsonArray.length();i++){
							JSONObject obj = jsonArray.getJSONObject(i);
							Province province = new Province();
							province.setName(obj.optString("name"));
							province.setDivisionId(obj.optString("divisionId"));
							// The children key is optional at province and city level; without it
							// the new Province or City keeps whatever list it was created with.
							if(obj.has("children")){
								JSONArray cityArr = obj.getJSONArray("children");
								for(int j=0;j<cityArr.length();j++){
									// optJSONObject gives null for a non-object entry; the
									// exception that follows is caught below and sends the whole
									// load to the server.
									JSONObject cityObj = cityArr.optJSONObject(j);
									City city = new City();
									city.setName(cityObj.optString("name"));
									city.setDivisionId(cityObj.optString("divisionId"));
									if(cityObj.has("children")){
										JSONArray distirctArr = cityObj.getJSONArray("children");
										for(int m=0;m<distirctArr.length();m++){
											JSONObject distirctObj = distirctArr.optJSONObject(m);
											District district = new District();
											district.setName(distirctObj.optString("name"));
											district.setDivisionId(distirctObj.optString("divisionId"));
											city.getDistrictArrayList().add(district);
										}
									}

									province.getCityArrayList().add(city);
								}
							}
							tmpList.add(province);
						}
						// A dataList with no entries counts as no cache.
						if(tmpList.size() == 0){
							//服务端拿
							fetchDivisionFromServer();
						}else{
							// The assignment is posted so the field only changes on the main
							// thread, where setUpData, onChanged and onActivityResult read it.
							Handler mHandler = new Handler(Looper.getMainLooper());
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mProvinceList = tmpList;
								}
							});
						}
					}else{
						//服务端拿
						fetchDivisionFromServer();
					}
				} catch (Exception e) {
					//数据库操作有异常, 从网络拿
					fetchDivisionFromServer();
				}
			}
		}, true);
	}




	//从服务端请求
	private void fetchDivisionFromServer() {
		// On a result, first stores the fetch time so onCreate prefers the database for the next
		// six hours, then replaces the province list; nothing in this method writes the tree to
		// the database.
		LsActRest.getIlifeDivision(new OnAsyncMtopUICallback<List>() {
			@Override
			public void onUpdateUI(List provinceList) {
				//拿到之后先存
				PrefsTools.setLongPrefs(IMChannel.getApplication(), LAST_FETCH_DIVISION,System.currentTimeMillis());
				// The raw List is assigned unchecked; the wheels, onChanged and onActivityResult
				// treat its elements as Province objects.
				mProvinceList = provinceList;
			}
		});
	}


	/**
	 * Adds one analytics event per text change on the price, class-size and phone fields. Text set
	 * from code, such as in initView or by the price watcher's rewrites, fires these events as
	 * well.
	 */
	private void someLogCat() {
		// The price field ends up with two watchers: this analytics one and the activity itself,
		// registered earlier in onCreate.
		activityPriceContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				TBS.Adv.ctrlClicked("Page_QFW_Activity_Edit",
						CT.Button,"QFW_FeeEdit"
				);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		activityMaxEnrollNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				TBS.Adv.ctrlClicked("Page_QFW_Activity_Edit",
						CT.Button,"QFW_QuantityEdit"
				);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		activityContactNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				TBS.Adv.ctrlClicked("Page_QFW_Activity_Edit",
						CT.Button,"QFW_PhoneEdit"
				);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

	}


	/**
	 * Queries the activity detail by id. Success with exactly one result stores it and builds the
	 * form on the main thread; an error still calls initView, which then finds mActivityDetail
	 * null and leaves the form as laid out.
	 */
	private void initData() {
		LsCardPresenter.getInstance().queryIlifeActivityDetail(mActivityId, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// Any other result count is ignored, so neither mActivityDetail nor the form is
				// set.
				if(result != null && result.length == 1){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mActivityDetail = (ActivityDetail) result[0];
							initView();
						}
					});
				}
			}

			@Override
			public void onProgress(int i) {

			}

			@Override
			public void onError(int i, final String s) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						initView();
					}
				});
			}
		});
	}
	/**
	 * Fills the form in the numbered steps below. It also seeds the final time strings and final
	 * region that submitDetail and the popups rely on, so it must run before any popup is opened
	 * for values to start from the stored activity.
	 */
	private void initView() {
		//(1)先设置好开始,结束,报名截止时间(年月是共用的)
		if(mActivityDetail != null){
			// The calendar uses the default time zone; the locale only affects calendar rules such
			// as the first day of the week.
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			// Activity times arrive as millisecond strings and are parsed with Long.parseLong.
			calendar.setTimeInMillis(Long.parseLong(mActivityDetail.getBaseInfo().getActiveBeginTime()));

			//开始时间
			beginTimeContent.setText(getFormattedTimeString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
			//格式化date
			mFinalYearMonthBegin = ""+calendar.get(Calendar.YEAR) + YEAR + (calendar.get(Calendar.MONTH)+1) + MONTH;
			// Same shapes as the wheel items so indexOf finds them later: millis for 2016-03-07
			// 09:05 give "2016" YEAR "3" MONTH (Calendar.MONTH is zero-based, hence +1), "7" DAY,
			// "9" and "05".
			mFinalDayBegin = ""+calendar.get(Calendar.DAY_OF_MONTH) + DAY;
			mFinalHourBegin = "" + calendar.get(Calendar.HOUR_OF_DAY);
			mFinalMinuteBegin = String.format("%02d", calendar.get(Calendar.MINUTE));


			//结束时间
			calendar.setTimeInMillis(Long.parseLong(mActivityDetail.getBaseInfo().getActiveEndTime()));
			// The one calendar is reused; each setTimeInMillis fully replaces the previous time.
			endTimeContent.setText(getFormattedTimeString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
			mFinalYearMonthEnd = ""+calendar.get(Calendar.YEAR) + YEAR + (calendar.get(Calendar.MONTH)+1) + MONTH;
			mFinalDayEnd = ""+calendar.get(Calendar.DAY_OF_MONTH) + DAY;
			mFinalHourEnd = "" + calendar.get(Calendar.HOUR_OF_DAY);
			mFinalMinuteEnd = String.format("%02d", calendar.get(Calendar.MINUTE));


			//报名截止时间
			calendar.setTimeInMillis(Long.parseLong(mActivityDetail.getBaseInfo().getEnrollEndTime()));
			// The deadline is seeded for every type, since submitDetail parses it unconditionally.
			enrollDeadlineContent.setText(getFormattedTimeString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
			mFinalYearMonthEnrollDeadline = ""+calendar.get(Calendar.YEAR) + YEAR + (calendar.get(Calendar.MONTH)+1) + MONTH;
			mFinalDayEnrollDeadline = ""+calendar.get(Calendar.DAY_OF_MONTH) + DAY;
			mFinalHourEnrollDeadline = "" + calendar.get(Calendar.HOUR_OF_DAY);
			mFinalMinuteEnrollDeadline = String.format("%02d", calendar.get(Calendar.MINUTE));

			//(2)设置区域,活动地点
			Location location = JSONWrapper.fromJson(mActivityDetail.getBaseInfo().getLocation(), Location.class);
			// If the location JSON does not parse, the region and address stay empty, the final
			// region stays null and the address text gets no click handler.
			if(location != null){
				activityLocationContent.setText(location.getProvince()+" "+location.getCity()+" "+location.getDistrict());
				activityAddressContent.setText(location.getAddress());
				// Only once a location exists can the address be tapped to open the map picker.
				activityAddressContent.setOnClickListener(this);

				// The final region gets only division id and name, which is all submitDetail sends
				// and the address click passes on.
				mFinalProvince = new Province();
				mFinalCity = new City();
				mFinalDistrict = new District();
				mFinalProvince.setDivisionId(location.getProvinceCode());
				mFinalProvince.setName(location.getProvince());
				mFinalCity.setDivisionId(location.getCityCode());
				mFinalCity.setName(location.getCity());
				mFinalDistrict.setDivisionId(location.getDistrictCode());
				mFinalDistrict.setName(location.getDistrict());
			}

			//(3)设置费用
			if(mActivityDetail.getBaseInfo() != null){
				// When hasSku is the string "true", the price comes from the SKUs and cannot be
				// edited; canModifyPrice false also makes submitDetail send -1 and the price
				// watcher skip its decimal trimming.
				String isHasSku = mActivityDetail.getBaseInfo().getHasSku();
				if(!TextUtils.isEmpty(isHasSku) && "true".equals(isHasSku)){
					canModifyPrice = false;
					activityPriceContent.setClickable(false);
					activityPriceContent.setFocusable(false);
					activityPriceContent.setTextColor(getResources().getColor(R.color.third_text_color));
					List<ActSku> skuList = mActivityDetail.getSkus();
					if(skuList != null && skuList.size() > 0){
						// Scans priceCent values for the smallest and largest. For example,
						// "1990", "5000" and "12000" give min 1990 and max 12000, divided by 100
						// into 19.9 and 120.0 before CommonUtil.subZeroAndDot formats them around
						// the dash.
						long min = Long.parseLong(skuList.get(0).getPriceCent());
						long max = min;
						for(ActSku item : skuList){
							long tmp = Long.parseLong(item.getPriceCent());
							if(tmp < min){
								min = tmp;
							}
							if(tmp > max){
								max = tmp;
							}
						}
						// TYPE_NULL keeps the keyboard from editing the range text.
						activityPriceContent.setInputType(InputType.TYPE_NULL);
						activityPriceContent.setText("\u00A5"+CommonUtil.subZeroAndDot(String.valueOf(min/100d))+"-"+CommonUtil.subZeroAndDot(String.valueOf(max/100d)));
					}else{
						// With hasSku "true" but no SKU list, the plain fee is shown while the
						// field still stays read-only.
						activityPriceContent.setText(mActivityDetail.getFee());
					}
				}else{
					activityPriceContent.setText(mActivityDetail.getFee());
				}
			}else{
				activityPriceContent.setText(mActivityDetail.getFee());
			}


			//(4)设置最大上课人数
			activityMaxEnrollNum.setText(mActivityDetail.getBaseInfo().getMaxNum());

			//(5)设置联系电话
			activityContactNum.setText(mActivityDetail.getOrganizerTel());

			//(6)设置是否报名审核
			if(Boolean.parseBoolean(mActivityDetail.getBaseInfo().getNeedAudit())){
				// Boolean.parseBoolean accepts only "true" in any case; null or any other value
				// shows the not-required label. submitDetail later reads this label back to decide
				// "1" or "0".
				needApproveContent.setText(getResources().getString(R.string.by_necessary));
			}else{
				needApproveContent.setText(getResources().getString(R.string.by_unnecessary));
			}

			//(7)是否显示报名截止时间,开课人数
			if(mActivityDetail.getBaseInfo().getActivityType().equals("0")){
				//公开课时
				enrollDeadlineLayout.setVisibility(View.VISIBLE);
				// Type "0" shows the deadline and class-size rows; type "1" hides them, and any
				// other type leaves the visibility from the layout.
				activityMaxEnrollNumLayout.setVisibility(View.VISIBLE);
			}else if(mActivityDetail.getBaseInfo().getActivityType().equals("1")){
				//证书课程时
				enrollDeadlineLayout.setVisibility(View.GONE);
				activityMaxEnrollNumLayout.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Sets up the title bar; the Save button routes through onClick to submitDetail.
	 */
	private void initTitle(){
		//设置返回按钮
		setBackListener();
		// The back control keeps its listener but shows no text.
		titleBack.setText("");
		//设置右边按钮
		titleButton.setVisibility(View.VISIBLE);
		titleButton.setText(getResources().getString(R.string.save));
		titleButton.setBackgroundDrawable(null);
		titleButton.setOnClickListener(this);
		//标题
		titleText.setText(getResources().getString(R.string.edit_activity));
	}

	/**
	 * Popup layouts share the ids confirm and cancel, so these cases serve whichever popup is
	 * current. The location popup's confirm is the exception: it has its own listener below.
	 */
	@SuppressLint("InflateParams") 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_button://保存按钮
			submitDetail();
			break;
		case R.id.cancel:
			// mPopupWindow is always the popup created most recently by a row click.
			if(mPopupWindow.isShowing()){
				mPopupWindow.hidePopUpWindow();
			}
			break;
		case R.id.confirm:
			if(isSetBeginTime){
				// All four current strings must be non-empty; setUpDateTimeData fills them
				// whenever a time popup opens.
				if(!TextUtils.isEmpty(mCurrentYearMonthBegin) && !TextUtils.isEmpty(mCurrentDayBegin) && !TextUtils.isEmpty(mCurrentHourBegin) && !TextUtils.isEmpty(mCurrentMinuteBegin)){
					TBS.Adv.ctrlClicked("Page_QFW_Activity_Edit",
							CT.Button,"QFW_StartDateEdit"
					);
					// Parses the wheel strings back into numbers: from "2016" YEAR "3" MONTH the
					// first four characters give 2016, the text between the suffixes gives 3, "7"
					// DAY gives 7, and "9" and "05" give 9 and 5.
					beginTimeContent.setText(getFormattedTimeString(Integer.valueOf(mCurrentYearMonthBegin.substring(0, 4)), Integer.valueOf(mCurrentYearMonthBegin.substring(mCurrentYearMonthBegin.indexOf(YEAR)+1, mCurrentYearMonthBegin.indexOf(MONTH))), Integer.valueOf(mCurrentDayBegin.substring(0, mCurrentDayBegin.indexOf(DAY))), Integer.valueOf(mCurrentHourBegin), Integer.valueOf(mCurrentMinuteBegin)));
					// Only confirm moves current into final; cancel leaves the final values, so
					// the next open starts from the last confirmed time.
					mFinalYearMonthBegin = mCurrentYearMonthBegin;
					mFinalDayBegin = mCurrentDayBegin;
					mFinalHourBegin = mCurrentHourBegin;
					mFinalMinuteBegin = mCurrentMinuteBegin;
				}
			}else if(isSetEndTime){
				// Same commit for the end-time wheels.
				if(!TextUtils.isEmpty(mCurrentYearMonthEnd) && !TextUtils.isEmpty(mCurrentDayEnd) && !TextUtils.isEmpty(mCurrentHourEnd) && !TextUtils.isEmpty(mCurrentMinuteEnd)){
					TBS.Adv.ctrlClicked("Page_QFW_Activity_Edit",
							CT.Button,"QFW_EndDateEdit"
					);
					endTimeContent.setText(getFormattedTimeString(Integer.valueOf(mCurrentYearMonthEnd.substring(0, 4)), Integer.valueOf(mCurrentYearMonthEnd.substring(mCurrentYearMonthEnd.indexOf(YEAR)+1, mCurrentYearMonthEnd.indexOf(MONTH))), Integer.valueOf(mCurrentDayEnd.substring(0, mCurrentDayEnd.indexOf(DAY))), Integer.valueOf(mCurrentHourEnd), Integer.valueOf(mCurrentMinuteEnd)));
					mFinalYearMonthEnd = mCurrentYearMonthEnd;
					mFinalDayEnd = mCurrentDayEnd;
					mFinalHourEnd = mCurrentHourEnd;
					mFinalMinuteEnd = mCurrentMinuteEnd;
				}
			}else{
				// Reached when both mode flags are false, which is the enrollment-deadline mode.
				if(!TextUtils.isEmpty(mCurrentYearMonthEnrollDeadline) && !TextUtils.isEmpty(mCurrentDayEnrollDeadline) && !TextUtils.isEmpty(mCurrentHourEnrollDeadline) && !TextUtils.isEmpty(mCurrentMinuteEnrollDeadline)){
					TBS.Adv.ctrlClicked("Page_QFW_Activity_Edit",
							CT.Button,"QFW_DeadlineEdit"
					);
					enrollDeadlineContent.setText(getFormattedTimeString(Integer.valueOf(mCurrentYearMonthEnrollDeadline.substring(0, 4)), Integer.valueOf(mCurrentYearMonthEnrollDeadline.substring(mCurrentYearMonthEnrollDeadline.indexOf(YEAR)+1, mCurrentYearMonthEnrollDeadline.indexOf(MONTH))), Integer.valueOf(mCurrentDayEnrollDeadline.substring(0, mCurrentDayEnrollDeadline.indexOf(DAY))), Integer.valueOf(mCurrentHourEnrollDeadline), Integer.valueOf(mCurrentMinuteEnrollDeadline)));
					mFinalYearMonthEnrollDeadline = mCurrentYearMonthEnrollDeadline;
					mFinalDayEnrollDeadline = mCurrentDayEnrollDeadline;
					mFinalHourEnrollDeadline = mCurrentHourEnrollDeadline;
					mFinalMinuteEnrollDeadline = mCurrentMinuteEnrollDeadline;
				}
			}	
			// Confirm closes the popup even if a current value was empty and nothing was
			// committed.
			if(mPopupWindow.isShowing()){
				mPopupWindow.hidePopUpWindow();
			}
			break;
		case R.id.by_necessary:
			TBS.Adv.ctrlClicked("Page_QFW_Activity_Edit",
					CT.Button,"QFW_CheckEdit"
			);
			// The label text itself is the stored audit choice that submitDetail reads.
			needApproveContent.setText(getResources().getString(R.string.by_necessary));
			if(mPopupWindow.isShowing()){
				mPopupWindow.hidePopUpWindow();
			}
			break;
		case R.id.by_unnecessary:
			TBS.Adv.ctrlClicked("Page_QFW_Activity_Edit",
					CT.Button,"QFW_CheckEdit"
			);
			needApproveContent.setText(getResources().getString(R.string.by_unnecessary));
			if(mPopupWindow.isShowing()){
				mPopupWindow.hidePopUpWindow();
			}
			break;
		case R.id.begin_time_layout://开始时间
			// The flags are set first because setUpDateTimeData and onChanged read them to pick
			// which fields to use.
			isSetBeginTime = true;
			isSetEndTime = false;
			//1.加载自定义布局
			View mDateTimeBeginView = LayoutInflater.from(this).inflate(R.layout.date_time, null);
			//2.加载文字
			TextView mTitleBegin = (TextView)mDateTimeBeginView.findViewById(R.id.title);
			// Each time popup is a new inflation of the same date_time layout; only the title text
			// differs.
			mTitleBegin.setText(getResources().getString(R.string.choose_begin_time));

			//3.加载函数
			TextView mConfirmBegin = (TextView)mDateTimeBeginView.findViewById(R.id.confirm);
			// Confirm and cancel in this popup return to this same onClick.
			mConfirmBegin.setOnClickListener(this);

			TextView mCancelBegin = (TextView)mDateTimeBeginView.findViewById(R.id.cancel);
			mCancelBegin.setOnClickListener(this);

			//4.加载数据
			//(1) 开始加载
			setUpDateTimeViews(mDateTimeBeginView);
			//(2) 设置初始数据
			setUpDateTimeData();
			//(3) 添加监听
			setUpDateTimeListener();
			//(4) 添加到弹出菜单
			mPopupWindow = new LsPopupWindow(this);
			// Views, data and listeners were set up in that order, and the wheels are newly
			// inflated, so positioning them in setUpDateTimeData happens before this activity
			// listens to them.
			mPopupWindow.initView(v, mDateTimeBeginView, R.dimen.ls_act_edit_pop_up_height,null);
			// A newly created popup is not showing yet, so this shows it.
			if(!mPopupWindow.isShowing()){
				mPopupWindow.showPopUpWindow();
			}
			break;
		case R.id.end_time_layout://结束时间
			// End mode; both flags are written so no earlier mode lingers.
			isSetBeginTime = false;
			isSetEndTime = true;
			//1.加载自定义布局
			View mDateTimeEndView = LayoutInflater.from(this).inflate(R.layout.date_time, null);
			//2.加载文字
			TextView mTitleEnd = (TextView)mDateTimeEndView.findViewById(R.id.title);
			mTitleEnd.setText(getResources().getString(R.string.choose_end_time)); 
			//3.加载函数
			TextView mConfrimEnd = (TextView)mDateTimeEndView.findViewById(R.id.confirm);
			mConfrimEnd.setOnClickListener(this);

			TextView mCancelEnd = (TextView)mDateTimeEndView.findViewById(R.id.cancel);
			mCancelEnd.setOnClickListener(this);

			//4.加载数据
			//(1) 开始加载
			setUpDateTimeViews(mDateTimeEndView);
			//(2) 设置初始数据
			setUpDateTimeData();
			//(3) 添加监听
			setUpDateTimeListener();
			//(4) 添加到弹出菜单
			mPopupWindow = new LsPopupWindow(this);
			mPopupWindow.initView(v, mDateTimeEndView, R.dimen.ls_act_edit_pop_up_height, null);
			if(!mPopupWindow.isShowing()){
				mPopupWindow.showPopUpWindow();
			}
			break;
		case R.id.enroll_deadline_layout://报名截止时间
			// Both flags false select the enrollment-deadline fields everywhere they are tested.
			isSetBeginTime = false;
			isSetEndTime = false;
			//1.加载自定义布局
			View mDateTimeDeadLineView = LayoutInflater.from(this).inflate(R.layout.date_time, null);
			//2.加载文字
			TextView mTitleEnroll = (TextView)mDateTimeDeadLineView.findViewById(R.id.title);
			mTitleEnroll.setText(getResources().getString(R.string.choose_enroll_deadline)); 

			//3.加载函数
			TextView mConfrimDeadLine = (TextView)mDateTimeDeadLineView.findViewById(R.id.confirm);
			mConfrimDeadLine.setOnClickListener(this);

			TextView mCancelDeadLine = (TextView)mDateTimeDeadLineView.findViewById(R.id.cancel);
			mCancelDeadLine.setOnClickListener(this);
			//4.加载数据
			//(1) 开始加载
			setUpDateTimeViews(mDateTimeDeadLineView);
			//(2) 设置初始数据
			setUpDateTimeData();
			//(3) 添加监听
			setUpDateTimeListener();
			//(4) 添加到弹出菜单
			mPopupWindow = new LsPopupWindow(this);
			mPopupWindow.initView(v, mDateTimeDeadLineView, R.dimen.ls_act_edit_pop_up_height, null);
			if(!mPopupWindow.isShowing()){
				mPopupWindow.showPopUpWindow();
			}
			break;
		// Unlike the time popups, listeners are attached before setUpData here, so any change
		// notifications sent while the wheels are positioned reach onChanged and update the
		// current region.
		case R.id.activity_location_layout://所在区域
			//1.加载自定义布局
			View chooseLocationView = LayoutInflater.from(this).inflate(R.layout.choose_location, null);

			//2.加载文字
			TextView mTitle = (TextView)chooseLocationView.findViewById(R.id.title);
			mTitle.setText(getResources().getString(R.string.choose_province_city_distinct));


			//3.加载函数
			TextView mConfrim = (TextView)chooseLocationView.findViewById(R.id.confirm);
			mConfrim.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A level still null, for example when the wheels never reported a change,
					// keeps its previous final value.
					if(mCurrentProvince != null){
						mFinalProvince = mCurrentProvince;
					}
					if(mCurrentCity != null){
						mFinalCity = mCurrentCity;
					}
					if(mCurrentDistrict != null){
						mFinalDistrict = mCurrentDistrict;
					}
					// Shows the confirmed names; setUpData has filled any missing final level with
					// the first entry whenever the division tree was loaded.
					activityLocationContent.setText(mFinalProvince.getName()+" "+mFinalCity.getName()+" "+mFinalDistrict.getName());
					if(mPopupWindow.isShowing()){
						mPopupWindow.hidePopUpWindow();
					}
				}
			});

			TextView mCancel = (TextView)chooseLocationView.findViewById(R.id.cancel);
			// Cancel returns to the shared onClick and only hides the popup.
			mCancel.setOnClickListener(this);

			//4.加载数据
			//(1) 开始加载
			setUpViews(chooseLocationView);
			//(2) 添加监听
			setUpListener();
			//(3) 设置初始数据
			setUpData();
			//(4) 添加到弹出菜单
			mPopupWindow = new LsPopupWindow(this);
			// The location popup uses its own height resource, different from the time popups.
			mPopupWindow.initView(v, chooseLocationView, R.dimen.ls_act_edit_pop_up_height_location, null);
			if(!mPopupWindow.isShowing()){
				mPopupWindow.showPopUpWindow();
			}
			break;
		case R.id.activity_address_content:
			// Opens the map picker seeded with the stored coordinates, the shown address and the
			// final region names; the answer comes back through onActivityResult with
			// MAP_REQUEST_CODE.
			TBS.Adv.ctrlClicked("Page_QFW_Activity_Edit",
					CT.Button,"QFW_AddressEdit"
			);
			Location location = JSONWrapper.fromJson(mActivityDetail.getBaseInfo().getLocation(), Location.class);
			Intent mapIntent = new Intent(LsActivityEditActivity.this,LsMapActivity.class);
			// Coordinates are kept as strings in the detail and parsed to Double for the intent.
			mapIntent.putExtra("latitude", Double.valueOf(mActivityDetail.getBaseInfo().getLbsLocation().getLat()));
			mapIntent.putExtra("longitude", Double.valueOf(mActivityDetail.getBaseInfo().getLbsLocation().getLng()));
			mapIntent.putExtra("addressName", activityAddressContent.getText().toString());
			mapIntent.putExtra("province", mFinalProvince.getName());
			mapIntent.putExtra("city", mFinalCity.getName());
			mapIntent.putExtra("district", mFinalDistrict.getName());
			startActivityForResult(mapIntent, MAP_REQUEST_CODE);
			break;
		// The audit popup offers required, not required and cancel, all routed back to this
		// onClick.
		case R.id.need_approve_layout:
			//1.加载自定义布局
			View chooseApproveView = LayoutInflater.from(this).inflate(R.layout.choose_need_or_needless, null);
			//2.加载函数
			TextView byNecessaryApprove = (TextView)chooseApproveView.findViewById(R.id.by_necessary);
			byNecessaryApprove.setOnClickListener(this);

			TextView byUnnecessaryApprove = (TextView) chooseApproveView.findViewById(R.id.by_unnecessary);
			byUnnecessaryApprove.setOnClickListener(this);

			View mCancelApprove = chooseApproveView.findViewById(R.id.cancel);
			mCancelApprove.setOnClickListener(this);
			//3.添加到窗口
			mPopupWindow = new LsPopupWindow(this);
			mPopupWindow.initView(v, chooseApproveView, R.dimen.ls_act_edit_pop_up_height_approve,null);
			if(!mPopupWindow.isShowing()){
				mPopupWindow.showPopUpWindow();
			}
			break;
		// Opens the help page in the hybrid web screen with login required and its navigation bar
		// hidden.
		case R.id.ls_bottome_url_tv:
			Intent intent = new Intent();
			intent.setClass(LsActivityEditActivity.this, CustomHybridActivity.class);
			intent.putExtra("URL", "http://help.example");
			intent.putExtra("needLogin", true);
			intent.putExtra("need_show_nav", false);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first empty one with a toast. It then
	 * turns the final strings into Calendar times and "yyyy-MM-dd HH:mm:ss" strings, checks time
	 * order and network, and sends the request. The deadline and class size are required only for
	 * type "0".
	 */
	private void submitDetail() {
		// The calendar starts at the current moment, so fields that calendar.set does not touch
		// keep current values: seconds for type "0", and milliseconds for every type.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		//文本框输入验证
		if(TextUtils.isEmpty(beginTimeContent.getText())){
			NotificationUtils.showToast("开始时间不能为空", LsActivityEditActivity.this);
		}else if(TextUtils.isEmpty(endTimeContent.getText())){
			NotificationUtils.showToast("结束时间不能为空", LsActivityEditActivity.this);
		}else if(mActivityDetail.getBaseInfo().getActivityType().equals("0") && TextUtils.isEmpty(enrollDeadlineContent.getText())){
			NotificationUtils.showToast("报名截止不能为空", LsActivityEditActivity.this);
		}else if(TextUtils.isEmpty(activityLocationContent.getText())){
			NotificationUtils.showToast("区域不能为空", LsActivityEditActivity.this);
		}else if(TextUtils.isEmpty(activityAddressContent.getText().toString())){
			NotificationUtils.showToast("上课地点不能为空", LsActivityEditActivity.this);
		}else if(TextUtils.isEmpty(activityPriceContent.getText().toString())){
			NotificationUtils.showToast("费用不能为空", LsActivityEditActivity.this);
		}else if(mActivityDetail.getBaseInfo().getActivityType().equals("0") && TextUtils.isEmpty(activityMaxEnrollNum.getText().toString())){
			NotificationUtils.showToast("开课人数不能为空", LsActivityEditActivity.this);
		}else if(TextUtils.isEmpty(activityContactNum.getText().toString())){
			NotificationUtils.showToast("联系电话不能为空", LsActivityEditActivity.this);
		}else{
			//获取活动开始时间Long型
			if(mActivityDetail.getBaseInfo().getActivityType().equals("0")){
				//公开课
				calendar.set(Integer.valueOf(mFinalYearMonthBegin.substring(0, 4)), Integer.valueOf(mFinalYearMonthBegin.substring(mFinalYearMonthBegin.indexOf(YEAR)+1, mFinalYearMonthBegin.indexOf(MONTH)))-1, Integer.valueOf(mFinalDayBegin.substring(0, mFinalDayBegin.indexOf(DAY))), Integer.valueOf(mFinalHourBegin), Integer.valueOf(mFinalMinuteBegin));
			}else{
				//证书课程
				calendar.set(Integer.valueOf(mFinalYearMonthBegin.substring(0, 4)), Integer.valueOf(mFinalYearMonthBegin.substring(mFinalYearMonthBegin.indexOf(YEAR)+1, mFinalYearMonthBegin.indexOf(MONTH)))-1, Integer.valueOf(mFinalDayBegin.substring(0, mFinalDayBegin.indexOf(DAY))), Integer.valueOf(mFinalHourBegin), Integer.valueOf(mFinalMinuteBegin),0);
			}
			// Example for type "1": "2016" YEAR "3" MONTH, "7" DAY, "9", "05" give
			// calendar.set(2016, 2, 7, 9, 5, 0) and "2016-03-07 09:05:00"; the month is reduced by
			// one because Calendar months are zero-based.
			Long startTime = calendar.getTimeInMillis();
			String startTimeString = sdf.format(calendar.getTime());

			//获取活动结束时间Long型
			if(mActivityDetail.getBaseInfo().getActivityType().equals("0")){
				//公开课
				calendar.set(Integer.valueOf(mFinalYearMonthEnd.substring(0, 4)), Integer.valueOf(mFinalYearMonthEnd.substring(mFinalYearMonthEnd.indexOf(YEAR)+1, mFinalYearMonthEnd.indexOf(MONTH)))-1, Integer.valueOf(mFinalDayEnd.substring(0, mFinalDayEnd.indexOf(DAY))), Integer.valueOf(mFinalHourEnd), Integer.valueOf(mFinalMinuteEnd));
			}else{
				//证书课程
				calendar.set(Integer.valueOf(mFinalYearMonthEnd.substring(0, 4)), Integer.valueOf(mFinalYearMonthEnd.substring(mFinalYearMonthEnd.indexOf(YEAR)+1, mFinalYearMonthEnd.indexOf(MONTH)))-1, Integer.valueOf(mFinalDayEnd.substring(0, mFinalDayEnd.indexOf(DAY))), Integer.valueOf(mFinalHourEnd), Integer.valueOf(mFinalMinuteEnd),59);
			}
			// Type "1" end times get second 59, so an end at 18:00 is sent as 18:00:59.
			Long endTime = calendar.getTimeInMillis();
			String endTimeString = sdf.format(calendar.getTime());

			//获取报名截止时间Long型
			calendar.set(Integer.valueOf(mFinalYearMonthEnrollDeadline.substring(0, 4)), Integer.valueOf(mFinalYearMonthEnrollDeadline.substring(mFinalYearMonthEnrollDeadline.indexOf(YEAR)+1, mFinalYearMonthEnrollDeadline.indexOf(MONTH)))-1, Integer.valueOf(mFinalDayEnrollDeadline.substring(0, mFinalDayEnrollDeadline.indexOf(DAY))), Integer.valueOf(mFinalHourEnrollDeadline), Integer.valueOf(mFinalMinuteEnrollDeadline));
			// Computed for every type, even when the deadline row is hidden, from the values
			// initView or the popup left.
			Long enrollDeadline = calendar.getTimeInMillis();
			String enrollDeadlineString = sdf.format(calendar.getTime());

			String activityAddress = activityAddressContent.getText().toString();
			// With a SKU price range the field holds range text, so -1 is sent instead of parsing
			// it.
			double fee = canModifyPrice?Double.valueOf(activityPriceContent.getText().toString()):-1;
			// A certificate course hides the class size, which may be empty. 0 is sent for it then.
			int maxNum = TextUtils.isEmpty(activityMaxEnrollNum.getText())?0:Integer.valueOf(activityMaxEnrollNum.getText().toString());
			String contactNum = activityContactNum.getText().toString();
			String needApprove;
			// The audit choice is read back from the label text: the required label sends "1",
			// anything else "0".
			if(needApproveContent.getText().equals(getResources().getString(R.string.by_necessary))){
				needApprove = "1";
			}else{
				needApprove = "0";
			}
			//验证时间
			if(mActivityDetail.getBaseInfo().getActivityType().equals("0") && enrollDeadline > startTime){
				NotificationUtils.showToast(R.string.enroll_deadline_before_begin, getApplicationContext());
			}else if(endTime <= startTime){
				NotificationUtils.showToast(R.string.begin_after_end, getApplicationContext());
			}else if(!NetworkUtil.isNetworkAvailable(LsActivityEditActivity.this)){
				NotificationUtils.showToast(R.string.net_null, getApplicationContext());
			}else{
				TBS.Adv.ctrlClicked("Page_QFW_Activity_Edit",
						CT.Button,"QFW_CompleteButton"
				);
				// The dialog stays up until the callback hides it.
				showLoadingDialog();
				// The type is sent as a number, the region as the three final division ids, and
				// the coordinates from the detail, which onActivityResult updates after a map
				// pick.
				LsActRest.modifyActivityDetail(startTimeString,endTimeString, enrollDeadlineString, Long.parseLong(mActivityDetail.getBaseInfo().getActivityType()), mFinalProvince.getDivisionId(), 
						mFinalCity.getDivisionId(), mFinalDistrict.getDivisionId(), activityAddress, fee, 
						maxNum, contactNum, needApprove, Long.valueOf(mActivityId),Double.valueOf(mActivityDetail.getBaseInfo().getLbsLocation().getLat()),Double.valueOf(mActivityDetail.getBaseInfo().getLbsLocation().getLng()) ,new OnAsyncMtopUICallback<String>() {
					@Override
					public void onUpdateUI(String result) {
						hideLoadingDialog();
						// "SUCCESS" and "FAILURE" map to string resources, and only success closes
						// the screen; any other result text is shown to the user as it is.
						if(result.equals("SUCCESS")){
							NotificationUtils.showToast(R.string.save_success, getApplicationContext());
							finish();
						}else if(result.equals("FAILURE")){
							NotificationUtils.showToast(R.string.save_failure, getApplicationContext());
						}else{
							NotificationUtils.showToast(result, getApplicationContext());
						}
					}
				});
			}
		}

	}

	/**
	 * Replaces any showing dialog with a new indeterminate one. The back key can cancel it, a
	 * touch outside cannot, and the key listener returns false so keys keep their normal handling.
	 */
	private void showLoadingDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.operate_loading));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int arg1, KeyEvent arg2) {
				return false;
			}
		});
		mProgressDialog.show();
	}

	/**
	 * Safe to call when no dialog was ever created.
	 */
	private void hideLoadingDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Identifies the wheel by instance. Region wheels update the current region and cascade to the
	 * child wheels; time wheels write the string under their position into the current field
	 * chosen by the mode flags.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			// Ignored until the division tree has loaded.
			if(mProvinceList != null){
				mCurrentProvince = mProvinceList.get(newValue);
				updateCities();    
			}
		}else if(wheel == mViewCity){
			if(mCityList != null){
				mCurrentCity = mCityList.get(newValue);
				updateDistinct();
			}
		}else if(wheel == mViewDistrict){
			if(mDistrictList != null){
				mCurrentDistrict = mDistrictList.get(newValue);
			}
		}else if(wheel == yearMonth){
			// The new year-month is recorded for the active mode, and the day list is rebuilt for
			// that month. For example "2016" YEAR "2" MONTH gives 29 days, "1" DAY through "29"
			// DAY.
			int currentItem = yearMonth.getCurrentItem();
			String mYearAndMonth = yearAndMonthDataArray.get(currentItem);
			if(isSetBeginTime){
				mCurrentYearMonthBegin = mYearAndMonth;
			}else if(isSetEndTime){
				mCurrentYearMonthEnd = mYearAndMonth;
			}else{
				mCurrentYearMonthEnrollDeadline = mYearAndMonth;
			}

			Calendar calendar = Calendar.getInstance();
			// The day is set to 1 before year and month so a current day such as 31 cannot roll a
			// 30-day or shorter month into the next month before getActualMaximum reads it.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR, Integer.valueOf(mYearAndMonth.substring(0, 4)));
			calendar.set(Calendar.MONTH, Integer.valueOf(mYearAndMonth.substring(mYearAndMonth.indexOf(YEAR)+1, mYearAndMonth.indexOf(MONTH)))-1);
			daysArray.clear();
			for(int i=0;i<calendar.getActualMaximum(Calendar.DAY_OF_MONTH);i++){
				daysArray.add((i+1) + DAY);
			}
			ListWheelAdapter<String> dayAdapter = new ListWheelAdapter<String>(getApplicationContext(), daysArray);
			dayAdapter.setTextSize(16);
			dayAdapter.setTextColor(Color.BLACK);
			dayAdapter.setPaddingTop(CommonUtil.dip2px(this, 5));
			dayAdapter.setPaddingBottom(CommonUtil.dip2px(this, 4));
			// Alignment follows the activity type in the same way setUpDateTimeData sets it, since
			// a new adapter replaces the old one.
			if(mActivityDetail != null && mActivityDetail.getBaseInfo() != null && mActivityDetail.getBaseInfo().getActivityType() != null && mActivityDetail.getBaseInfo().getActivityType().equalsIgnoreCase("0")){
				dayAdapter.setGravity(Gravity.CENTER);
				dayAdapter.setPaddingLeft(CommonUtil.dip2px(this, 0));
			}else if(mActivityDetail != null && mActivityDetail.getBaseInfo() != null && mActivityDetail.getBaseInfo().getActivityType() != null && mActivityDetail.getBaseInfo().getActivityType().equalsIgnoreCase("1")){
				dayAdapter.setGravity(Gravity.LEFT);
				dayAdapter.setPaddingLeft(CommonUtil.dip2px(this, 20));
			}
			day.setViewAdapter(dayAdapter);
			// The day wheel returns to its first item; the current day field changes only if that
			// move reaches the day branch below.
			day.setCurrentItem(0);
		}else if(wheel == day){
			// Looks up the item by index in daysArray, which always holds the list of the month
			// currently shown.
			int currentItem = day.getCurrentItem();
			if(isSetBeginTime){
				mCurrentDayBegin = daysArray.get(currentItem);
			}else if(isSetEndTime){
				mCurrentDayEnd = daysArray.get(currentItem);
			}else{
				mCurrentDayEnrollDeadline = daysArray.get(currentItem);
			}
		}else if(wheel == hour){
			// Hour items are unpadded, matching the hour strings stored by initView.
			int currentItem = hour.getCurrentItem();
			if(isSetBeginTime){
				mCurrentHourBegin = hoursArray.get(currentItem);
			}else if(isSetEndTime){
				mCurrentHourEnd = hoursArray.get(currentItem);
			}else{
				mCurrentHourEnrollDeadline = hoursArray.get(currentItem);
			}
		}else if(wheel == minute){
			// Minute items are two-digit strings, which Integer.valueOf turns back into numbers on
			// confirm.
			int currentItem = minute.getCurrentItem();
			if(isSetBeginTime){
				mCurrentMinuteBegin = minutesArray.get(currentItem);
			}else if(isSetEndTime){
				mCurrentMinuteEnd = minutesArray.get(currentItem);
			}else{
				mCurrentMinuteEnrollDeadline = minutesArray.get(currentItem);
			}
		}
	}
	/**
	 * 开始设置时间选择相关
	 */

	/**
	 * 设置年月日时分数据
	 */
	private void setUpDateTimeData(){
		//获取日历信息
		Calendar calendar  = Calendar.getInstance(Locale.CHINA);
		//年月数据：从2000年到2049年
		yearAndMonthDataArray.clear();
		// 50 years times 12 months gives 600 items, from 2000 month 1 to 2049 month 12; the index
		// of year Y, month M is (Y-2000)*12 + (M-1), so 2016 month 3 sits at 194.
		for(int i =2000;i<2050;i++){
			for(int j = 1;j<13;j++){
				// Months are not zero-padded, for example "2016" YEAR "3" MONTH, matching what
				// initView builds.
				yearAndMonthDataArray.add((i)+YEAR+(j)+MONTH);
			}
		}
		ListWheelAdapter<String> yearAdapter = new ListWheelAdapter<String>(getApplicationContext(), yearAndMonthDataArray);
		yearAdapter.setTextSize(16);
		yearAdapter.setTextColor(Color.BLACK);
		yearAdapter.setPaddingTop(CommonUtil.dip2px(this, 5));
		yearAdapter.setPaddingBottom(CommonUtil.dip2px(this, 4));
		yearMonth.setViewAdapter(yearAdapter);
		yearMonth.setVisibleItems(7);
		// For the active mode the wheel is moved to the saved final value if there is one. Final
		// and current are then both set from the wheel's item, so right after opening they agree
		// with what the wheel shows.
		if(isSetBeginTime){
			if(mFinalYearMonthBegin != null){
				yearMonth.setCurrentItem(yearAndMonthDataArray.indexOf(mFinalYearMonthBegin));
			}
			mFinalYearMonthBegin = yearAndMonthDataArray.get(yearMonth.getCurrentItem());
			mCurrentYearMonthBegin = yearAndMonthDataArray.get(yearMonth.getCurrentItem());
		}else if(isSetEndTime){
			if(mFinalYearMonthEnd != null){
				yearMonth.setCurrentItem(yearAndMonthDataArray.indexOf(mFinalYearMonthEnd));
			}
			mFinalYearMonthEnd = yearAndMonthDataArray.get(yearMonth.getCurrentItem());
			mCurrentYearMonthEnd = yearAndMonthDataArray.get(yearMonth.getCurrentItem());
		}else{
			if(mFinalYearMonthEnrollDeadline != null){
				yearMonth.setCurrentItem(yearAndMonthDataArray.indexOf(mFinalYearMonthEnrollDeadline));
			}
			mFinalYearMonthEnrollDeadline = yearAndMonthDataArray.get(yearMonth.getCurrentItem());
			mCurrentYearMonthEnrollDeadline = yearAndMonthDataArray.get(yearMonth.getCurrentItem());
		}

		//日数据
		String selectedYearMonth = yearAndMonthDataArray.get(yearMonth.getCurrentItem());
		// Day set to 1 first for the same rollover reason as in onChanged.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, Integer.valueOf(selectedYearMonth.substring(0, 4)));
		calendar.set(Calendar.MONTH, Integer.valueOf(selectedYearMonth.substring(selectedYearMonth.indexOf(YEAR)+1, selectedYearMonth.indexOf(MONTH)))-1);
		daysArray.clear();
		// The day list starts with the length of the selected month. It is rebuilt when the
		// year-month wheel changes.
		for(int i=0;i<calendar.getActualMaximum(Calendar.DAY_OF_MONTH);i++){
			daysArray.add((i+1) + DAY);
		}
		ListWheelAdapter<String> dayAdapter = new ListWheelAdapter<String>(getApplicationContext(), daysArray);
		dayAdapter.setTextSize(16);
		dayAdapter.setTextColor(Color.BLACK);
		dayAdapter.setPaddingTop(CommonUtil.dip2px(this, 5));
		dayAdapter.setPaddingBottom(CommonUtil.dip2px(this, 4));
		day.setViewAdapter(dayAdapter);
		day.setVisibleItems(7);
		// The saved day is looked up in the list just built for the selected month.
		if(isSetBeginTime){
			if(mFinalDayBegin != null){
				day.setCurrentItem(daysArray.indexOf(mFinalDayBegin));
			}
			mFinalDayBegin = daysArray.get(day.getCurrentItem());
			mCurrentDayBegin = daysArray.get(day.getCurrentItem());
		}else if(isSetEndTime){
			if(mFinalDayEnd != null){
				day.setCurrentItem(daysArray.indexOf(mFinalDayEnd));
			}
			mFinalDayEnd = daysArray.get(day.getCurrentItem());
			mCurrentDayEnd = daysArray.get(day.getCurrentItem());
		}else{
			if(mFinalDayEnrollDeadline != null){
				day.setCurrentItem(daysArray.indexOf(mFinalDayEnrollDeadline));
			}
			mFinalDayEnrollDeadline = daysArray.get(day.getCurrentItem());
			mCurrentDayEnrollDeadline = daysArray.get(day.getCurrentItem());
		}

		//小时数据
		hoursArray.clear();
		// 24 hours, "0" to "23", in 24-hour form; the 12-hour text is only produced by
		// getFormattedTimeString.
		for(int i=0;i<24;i++){
			hoursArray.add(String.valueOf(i));
		}
		ListWheelAdapter<String> hourAdapter = new ListWheelAdapter<String>(getApplicationContext(), hoursArray);
		hourAdapter.setTextSize(16);
		hourAdapter.setTextColor(Color.BLACK);
		hourAdapter.setPaddingTop(CommonUtil.dip2px(this, 5));
		hourAdapter.setPaddingBottom(CommonUtil.dip2px(this, 4));
		hour.setViewAdapter(hourAdapter);
		hour.setVisibleItems(7);
		if(isSetBeginTime){
			if(mFinalHourBegin != null){
				hour.setCurrentItem(hoursArray.indexOf(mFinalHourBegin));
			}
			mFinalHourBegin = hoursArray.get(hour.getCurrentItem());
			mCurrentHourBegin = hoursArray.get(hour.getCurrentItem());
		}else if(isSetEndTime){
			if(mFinalHourEnd != null){
				hour.setCurrentItem(hoursArray.indexOf(mFinalHourEnd));
			}
			mFinalHourEnd = hoursArray.get(hour.getCurrentItem());
			mCurrentHourEnd = hoursArray.get(hour.getCurrentItem());
		}else{
			if(mFinalHourEnrollDeadline != null){
				hour.setCurrentItem(hoursArray.indexOf(mFinalHourEnrollDeadline));
			}
			mFinalHourEnrollDeadline = hoursArray.get(hour.getCurrentItem());
			mCurrentHourEnrollDeadline = hoursArray.get(hour.getCurrentItem());
		}

		//中间冒号数据
		ArrayWheelAdapter<String> uselessAdapter = new ArrayWheelAdapter<String>(getApplicationContext(), new String[]{":"});
		uselessAdapter.setTextColor(Color.BLACK);
		uselessAdapter.setTextSize(16);
		uselessAdapter.setPaddingTop(CommonUtil.dip2px(this, 5));
		uselessAdapter.setPaddingBottom(CommonUtil.dip2px(this, 4));
		useless.setViewAdapter(uselessAdapter);
		useless.setVisibleItems(7); 
		useless.setEnabled(false);

		//分钟数据
		minutesArray.clear();
		// Zero-padded with %02d, so minute 5 is "05", matching initView's format.
		for(int i=0;i<60;i++){
			minutesArray.add(String.format("%02d", i));
		}
		ListWheelAdapter<String> minuteAdapter = new ListWheelAdapter<String>(getApplicationContext(), minutesArray);
		minuteAdapter.setTextColor(Color.BLACK);
		minuteAdapter.setTextSize(16);
		minuteAdapter.setPaddingTop(CommonUtil.dip2px(this, 5));
		minuteAdapter.setPaddingBottom(CommonUtil.dip2px(this, 4));
		minute.setViewAdapter(minuteAdapter);
		minute.setVisibleItems(7); 
		if(isSetBeginTime){
			if(mFinalMinuteBegin != null){
				minute.setCurrentItem(minutesArray.indexOf(mFinalMinuteBegin));
			}
			mFinalMinuteBegin = minutesArray.get(minute.getCurrentItem());
			mCurrentMinuteBegin = minutesArray.get(minute.getCurrentItem());
		}else if(isSetEndTime){
			if(mFinalMinuteEnd != null){
				minute.setCurrentItem(minutesArray.indexOf(mFinalMinuteEnd));
			}
			mFinalMinuteEnd = minutesArray.get(minute.getCurrentItem());
			mCurrentMinuteEnd = minutesArray.get(minute.getCurrentItem());
		}else{
			if(mFinalMinuteEnrollDeadline != null){
				minute.setCurrentItem(minutesArray.indexOf(mFinalMinuteEnrollDeadline));
			}
			mFinalMinuteEnrollDeadline = minutesArray.get(minute.getCurrentItem());
			mCurrentMinuteEnrollDeadline = minutesArray.get(minute.getCurrentItem());
		}

		//公开课时，设置屏幕对中
		if(mActivityDetail != null && mActivityDetail.getBaseInfo() != null && mActivityDetail.getBaseInfo().getActivityType() != null && mActivityDetail.getBaseInfo().getActivityType().equalsIgnoreCase("0")){
			yearAdapter.setGravity(Gravity.CENTER);
			dayAdapter.setGravity(Gravity.CENTER);

			yearAdapter.setPaddingRight(CommonUtil.dip2px(this, 0));
			dayAdapter.setPaddingLeft(CommonUtil.dip2px(this, 0));
		}else if(mActivityDetail != null && mActivityDetail.getBaseInfo() != null && mActivityDetail.getBaseInfo().getActivityType() != null && mActivityDetail.getBaseInfo().getActivityType().equalsIgnoreCase("1")){
			yearAdapter.setGravity(Gravity.RIGHT);
			dayAdapter.setGravity(Gravity.LEFT);

			yearAdapter.setPaddingRight(CommonUtil.dip2px(this, 20));
			dayAdapter.setPaddingLeft(CommonUtil.dip2px(this, 20));
		}
	}
	/**
	 * 设置年月日时分控件
	 * @param dateTimeView
	 */
	private void setUpDateTimeViews(View dateTimeView){
		//设置颜色渐变值
		int greyColor1 = Color.parseColor("#99FFFFFF");
		// Three white shades with falling alpha used as the fade shadow on each wheel.
		int greyColor2 = Color.parseColor("#66FFFFFF");
		int greyColor3 = Color.parseColor("#00FFFFFF");

		//年月
		yearMonth = (WheelView) dateTimeView.findViewById(R.id.year_month);
		// Each lookup replaces the wheel field with the wheel of the newly inflated popup.
		yearMonth.setShadowColor(greyColor1, greyColor2, greyColor3);

		//日
		day = (WheelView) dateTimeView.findViewById(R.id.day);
		day.setShadowColor(greyColor1, greyColor2, greyColor3);

		//小时
		hour = (WheelView) dateTimeView.findViewById(R.id.hour);
		hour.setShadowColor(greyColor1, greyColor2, greyColor3);

		//分钟
		minute = (WheelView) dateTimeView.findViewById(R.id.miunte);
		minute.setShadowColor(greyColor1, greyColor2, greyColor3);

		//冒号
		useless = (WheelView) dateTimeView.findViewById(R.id.useless);
		useless.setShadowColor(greyColor1, greyColor2, greyColor3);



		// Type "0" shows hour, colon and minute and gives the day wheel weight 0.6; type "1" hides
		// them and widens the day to 1.2. The weight is changed before the popup is shown, so the
		// first layout already uses it.
		if(mActivityDetail != null && mActivityDetail.getBaseInfo() != null && mActivityDetail.getBaseInfo().getActivityType() != null && mActivityDetail.getBaseInfo().getActivityType().equals("0")){
			//公开课显示时分钟
			hour.setVisibility(View.VISIBLE);
			minute.setVisibility(View.VISIBLE);
			useless.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) day.getLayoutParams();
			layoutParam.weight = 0.6f;
		}else if(mActivityDetail != null && mActivityDetail.getBaseInfo() != null && mActivityDetail.getBaseInfo().getActivityType() != null && mActivityDetail.getBaseInfo().getActivityType().equals("1")){
			hour.setVisibility(View.GONE);
			minute.setVisibility(View.GONE);
			useless.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) day.getLayoutParams();
			layoutParam.weight = 1.2f;
		}
	}
	/**
	 * 设置年月日时分监听
	 */
	private void setUpDateTimeListener(){
		// The colon wheel is left out because it never changes.
		yearMonth.addChangingListener(this);
		day.addChangingListener(this);
		hour.addChangingListener(this);
		minute.addChangingListener(this);
	}

	/**
	 * 返回日期文本
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @return
	 */
	private String getFormattedTimeString(int year,int month,int day,int hour,int minute) {
		// Builds a zero-padded "yyyy-MM-dd" date. For type "0" it adds an am or pm resource and a
		// 12-hour hour: 0 and 9 give am 0 and am 9, 12 gives pm 12, 15 gives pm 3, 23 gives pm 11.
		// Type "1", any other type, or no detail yet gives the date alone.
		StringBuilder timeString = new StringBuilder(30);
		timeString.append(year).append("-");
		timeString.append(String.format("%02d", month)).append("-");
		timeString.append(String.format("%02d", day));
		if(mActivityDetail != null && mActivityDetail.getBaseInfo() != null && mActivityDetail.getBaseInfo().getActivityType() != null && mActivityDetail.getBaseInfo().getActivityType().equalsIgnoreCase("0")){
			// Example for type "0": (2016, 3, 7, 15, 5) becomes "2016-03-07", a space, the pm
			// string, a space, then "3:05".
			if(hour > 12){
				timeString.append(" ").append(getResources().getString(R.string.pm)).append(" ").append(hour%12);
			}else if(hour == 12){
				timeString.append(" ").append(getResources().getString(R.string.pm)).append(" ").append(hour%12+12);
			}
			else{
				timeString.append(" ").append(getResources().getString(R.string.am)).append(" ").append(hour%12);
			}
			timeString.append(":").append(String.format("%02d", minute));
		}else if(mActivityDetail != null && mActivityDetail.getBaseInfo() != null && mActivityDetail.getBaseInfo().getActivityType() != null && mActivityDetail.getBaseInfo().getActivityType().equalsIgnoreCase("1")){

		}


		return timeString.toString();
	}



	/**
	 * 开始selectCity相关
	 */
	/**
	 * 设置控件
	 * @param view
	 */
	private  void setUpViews(View view) {
		// The same white fade as on the time wheels, applied to the three region wheels of the new
		// popup.
		int greyColor1 = Color.parseColor("#99FFFFFF");
		int greyColor2 = Color.parseColor("#66FFFFFF");
		int greyColor3 = Color.parseColor("#00FFFFFF");

		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		mViewProvince.setShadowColor(greyColor1, greyColor2, greyColor3);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mViewCity.setShadowColor(greyColor1, greyColor2, greyColor3);
		mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
		mViewDistrict.setShadowColor(greyColor1, greyColor2, greyColor3);
	}

	/**
	 * 设置监听
	 */
	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
	}

	/**
	 * 设置初始数据
	 */
	private  void setUpData() {


		//检查数据是否下载完毕
		if(mProvinceList != null && mProvinceList.size()>0){
			// 设置省份
			AddressListWheelAdapter<Province> provinceAdapter = new AddressListWheelAdapter<Province>(this,mProvinceList);
			provinceAdapter.setTextSize(16);
			provinceAdapter.setPaddingTop(CommonUtil.dip2px(this, 5));
			provinceAdapter.setPaddingBottom(CommonUtil.dip2px(this, 4));
			// All of this runs only when the division tree is loaded; otherwise the region wheels
			// stay empty and confirm falls back to the existing final region.
			mViewProvince.setViewAdapter(provinceAdapter);
			mViewProvince.setVisibleItems(7);
			// When the final province is not found in the list, the first province is selected and
			// also becomes the final one, so confirm always has a value to show.
			if(mFinalProvince != null && mProvinceList.indexOf(mFinalProvince) >= 0){
				mViewProvince.setCurrentItem(mProvinceList.indexOf(mFinalProvince));
			}else{
				mViewProvince.setCurrentItem(0);
				mFinalProvince = mProvinceList.get(0);
			}


			//市一级菜单
			mViewCity.setVisibleItems(7);

			//区县一级菜单
			mViewDistrict.setVisibleItems(7);
			//（1）市一级菜单详情
			int pCurrent = mViewProvince.getCurrentItem();
			// The city list follows whichever province the wheel ended on, whether restored or
			// defaulted.
			mCityList = mProvinceList.get(pCurrent).getCityArrayList();
			AddressListWheelAdapter<City> cityAdapter = new AddressListWheelAdapter<City>(this,mCityList);
			cityAdapter.setTextSize(16);
			cityAdapter.setPaddingTop(CommonUtil.dip2px(this, 5));
			cityAdapter.setPaddingBottom(CommonUtil.dip2px(this, 4));
			mViewCity.setViewAdapter(cityAdapter);
			// Same restore-or-first rule for the city, writing the first city into mFinalCity when
			// there is no match.
			if(mFinalCity != null && mCityList.indexOf(mFinalCity) >= 0){
				mViewCity.setCurrentItem(mCityList.indexOf(mFinalCity));
			}else{
				mViewCity.setCurrentItem(0);
				mFinalCity = mCityList.get(0);
			}



			//（2）区县一级详情
			int cCurrent = mViewCity.getCurrentItem();
			// The district list follows the selected city, with the same restore-or-first rule
			// below.
			mDistrictList = mCityList.get(cCurrent).getDistrictArrayList();
			AddressListWheelAdapter<District> districtAdapter = new AddressListWheelAdapter<District>(this,mDistrictList);
			districtAdapter.setTextSize(16);
			districtAdapter.setPaddingTop(CommonUtil.dip2px(this, 5));
			districtAdapter.setPaddingBottom(CommonUtil.dip2px(this, 4));
			mViewDistrict.setViewAdapter(districtAdapter);
			if(mFinalDistrict != null && mDistrictList.indexOf(mFinalDistrict) >= 0){
				mViewDistrict.setCurrentItem(mDistrictList.indexOf(mFinalDistrict));
			}else{
				mViewDistrict.setCurrentItem(0);
				mFinalDistrict = mDistrictList.get(0);
			}

		}
	}

	/**
	 * Updates the district wheel
	 */
	private void updateDistinct() {
		// Rebinds the district wheel to the selected city's districts. It keeps the current
		// district if it is in the new list, otherwise selects the first and makes it current.
		int cCurrent = mViewCity.getCurrentItem();
		mDistrictList = mCityList.get(cCurrent).getDistrictArrayList();
		AddressListWheelAdapter<District> distinctAdapter = new AddressListWheelAdapter<District>(this,mDistrictList);
		distinctAdapter.setTextSize(16);
		distinctAdapter.setPaddingTop(CommonUtil.dip2px(this, 5));
		distinctAdapter.setPaddingBottom(CommonUtil.dip2px(this, 4));
		mViewDistrict.setViewAdapter(distinctAdapter);
		// The current district survives a city change only if that city's list contains it.
		if(mCurrentDistrict != null && mDistrictList.indexOf(mCurrentDistrict)>=0){
			mViewDistrict.setCurrentItem(mDistrictList.indexOf(mCurrentDistrict));
		}else{
			mViewDistrict.setCurrentItem(0);
			mCurrentDistrict = mDistrictList.get(0);
		}


	}
	/**
	 * Updates the city wheel
	 */
	private void updateCities() {
		// Rebinds the city wheel for the selected province and keeps the current city if present,
		// otherwise takes the first. It then cascades to the districts.
		int pCurrent = mViewProvince.getCurrentItem();
		mCityList = mProvinceList.get(pCurrent).getCityArrayList();
		AddressListWheelAdapter<City> cityAdapter = new AddressListWheelAdapter<City>(this,mCityList);
		cityAdapter.setTextSize(16);
		cityAdapter.setPaddingTop(CommonUtil.dip2px(this, 5));
		cityAdapter.setPaddingBottom(CommonUtil.dip2px(this, 4));
		mViewCity.setViewAdapter(cityAdapter);
		if(mCurrentCity != null &&  mCityList.indexOf(mCurrentCity)>=0){
			mViewCity.setCurrentItem(mCityList.indexOf(mCurrentCity));
		}else{
			mViewCity.setCurrentItem(0);
			mCurrentCity = mCityList.get(0);
		}


		// Run after the city is fixed so the district list always belongs to the city shown.
		updateDistinct();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// While the price is editable, anything beyond two decimals is cut. For example "12.345"
		// has the dot at 2, and 6-1-2 = 3 is over 2, so it becomes "12.34" with the cursor at the
		// end. Each setText here fires this watcher again, but the rewritten text passes
		// unchanged.
		if(canModifyPrice && s.toString().contains(".") && s.length()-1-s.toString().indexOf(".") > 2){
			s = s.toString().subSequence(0, s.toString().indexOf(".")+3);
			activityPriceContent.setText(s);
			activityPriceContent.setSelection(s.length());
		}
		// A lone "." becomes "0." with the cursor after the dot.
		if(s.toString().trim().equals(".")){
			s = "0"+s;
			activityPriceContent.setText(s);
			activityPriceContent.setSelection(2);
		}

		// A leading zero followed by anything but a dot is reduced to "0", so "05" becomes "0",
		// while "0.5" is kept.
		if(s.toString().startsWith("0") && s.toString().trim().length()>1 && !s.toString().substring(1, 2).equals(".")){
			activityPriceContent.setText(s.subSequence(0, 1));
			activityPriceContent.setSelection(1);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
	}


	/**
	 * 获取地址信息
	 */

	private static final int MAP_REQUEST_CODE = 100;
	/**
	 * Handles the map picker's answer. It matches the returned province, city and district names
	 * exactly against the loaded tree, level by level. Only when all three are found does it
	 * update the final region, coordinates, labels and the detail's location JSON; otherwise it
	 * shows a not-available toast and changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MAP_REQUEST_CODE && resultCode == RESULT_OK) {
			String addressName = data.getStringExtra("addressName");
			String provinceName = data.getStringExtra("province");
			String cityName = data.getStringExtra("city");
			String districtName = data.getStringExtra("district");
			// 1000 is returned when an extra is missing, and it is stored as is if the names still
			// match.
			Double latitude = data.getDoubleExtra("latitude", 1000);
			Double longitude = data.getDoubleExtra("longitude",1000);

			Province currentProvince = null;
			// With no division tree loaded yet, no province can match and the not-available toast
			// is shown.
			if(mProvinceList != null){
				for(Province item : mProvinceList){
					if((TextUtils.equals(item.getName(), provinceName))){
						currentProvince = item;
						break;
					}
				}
			}
			if(currentProvince != null){
				List<City> cityList = currentProvince.getCityArrayList();
				City currentCity = null;
				for(City item : cityList){
					String name = item.getName();
					if(TextUtils.equals(name, cityName)){
						currentCity = item;
						break;
					}
				}
				if(currentCity != null){
					List<District> districtList = currentCity.getDistrictArrayList();
					District currentDistrict = null;
					for(District item : districtList){
						String name = item.getName();
						if(TextUtils.equals(name, districtName)){
							currentDistrict = item;
							break;
						}
					}
					if(currentDistrict != null){
						// Found tree nodes replace the final region, so their division ids are the
						// ones submitDetail sends.
						mFinalProvince = currentProvince;
						mFinalCity = currentCity;
						mFinalDistrict = currentDistrict;
						mActivityDetail.getBaseInfo().getLbsLocation().setLat(String.valueOf(latitude));
						mActivityDetail.getBaseInfo().getLbsLocation().setLng(String.valueOf(longitude));
						activityAddressContent.setText(addressName);
						activityLocationContent.setText(provinceName+" "+cityName+" "+districtName);
						// Rewrites the stored location JSON with the new names, codes and address
						// so it stays in step with the form.
						Location location = JSONWrapper.fromJson(mActivityDetail.getBaseInfo().getLocation(), Location.class);
						location.setProvince(provinceName);
						location.setProvinceCode(mFinalProvince.getDivisionId());
						location.setCity(cityName);
						location.setCityCode(mFinalCity.getDivisionId());
						location.setDistrict(districtName);
						location.setDistrictCode(mFinalDistrict.getDivisionId());
						location.setAddress(addressName);
						mActivityDetail.getBaseInfo().setLocation(JSONWrapper.toJson(location));
						mActivityDetail.getBaseInfo().getLbsLocation().setLat(String.valueOf(latitude));
						mActivityDetail.getBaseInfo().getLbsLocation().setLng(String.valueOf(longitude));
					}else{
						// The city matched but the district did not; the toast names all three
						// parts.
						NotificationUtils.showToast("您当前所选的"+provinceName+cityName+districtName+"尚未开通，请重新选择！", LsActivityEditActivity.this);
					}
				}else{
					// The province matched but the city did not.
					NotificationUtils.showToast("您当前所选的"+provinceName+cityName+districtName+"尚未开通，请重新选择！", LsActivityEditActivity.this);
				}
			}else{
				// No province matched, including when the tree has not loaded.
				NotificationUtils.showToast("您当前所选的"+provinceName+cityName+districtName+"尚未开通，请重新选择！", LsActivityEditActivity.this);
			}
		}



		// Passed on to the base class for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
}

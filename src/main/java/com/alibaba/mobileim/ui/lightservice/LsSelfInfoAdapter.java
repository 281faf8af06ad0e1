/*
 * Renders a buyer's profile as a single list row and, when the profile is the user's own, lets
 * each field be edited. getView inflates the row, fills nickname, birthday or age, relationship
 * status, profession and signature from the first profile in items, and attaches one shared click
 * listener to the editable areas. Nickname and signature open separate activities for a result.
 * Relationship status, profession and birthday open popups, and the birthday and profession popups
 * use wheel pickers whose changes come back through onChanged into shared temporary fields. A
 * choice is saved through LsBuyerRest.editBuyProfile, and only a "SUCCESS" reply updates the row
 * text and the cached profile.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingBaseAdapter;
import com.alibaba.mobileim.fundamental.widget.wheel.OnWheelChangedListener;
import com.alibaba.mobileim.fundamental.widget.wheel.WheelView;
import com.alibaba.mobileim.fundamental.widget.wheel.adapter.ArrayWheelAdapter;
import com.alibaba.mobileim.fundamental.widget.wheel.adapter.ListWheelAdapter;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail.BuyerProfile;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.LsTbsWrapper;
import com.alibaba.mobileim.utility.NotificationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 个人信息页的Adapter。
 */
public class LsSelfInfoAdapter extends PagingBaseAdapter<BuyerProfile>
				implements OnWheelChangedListener {
	/**
	 * Shadow colours passed to setShadowColor on every wheel in both pickers.
	 */
	public static final int COLOR_BEGIN = Color.parseColor("#99FFFFFF");
	public static final int COLOR_MIDDLE = Color.parseColor("#66FFFFFF");
	public static final int COLOR_END = Color.parseColor("#00FFFFFF");
	private LayoutInflater mLayoutInflater;
	private LsSelfInfoOnClickListener mLsSelfInfoOnClickListener;
	private Context context;
	private TextView nickContent;
	private TextView ageContent;
	private TextView maritalContent;
	private TextView professionContent;
	private TextView introductionContent;
	private Activity mActivity;
	/**
	 * Chooses between the editable own-profile layout and the read-only layout for another buyer's
	 * profile; set once in the constructor and read on every getView and bind.
	 */
	private boolean isFromMyself = false;

	/* 职业字段相关 */
	private WheelView mViewProfession;
	/**
	 * Profession currently selected in the wheel; onChanged and setupProfessionData write it, and
	 * the confirm button reads it to decide whether to save.
	 */
	private String mCurrentProfession = null;
	/**
	 * Order matters: a profile's career is stored as an index into this array, so getView reads it
	 * with parseInt and confirm saves list.indexOf of the choice.
	 */
	private String[] mProfessionData = new String[] { "学生", "白领", "公务员", "企事业单位",
			"自由职业", "其他" };

	/* 生日字段相关 */
	private WheelView mViewLeftSpace;
	private WheelView mViewYear;
	private WheelView mViewYearString;
	private WheelView mViewMonth;
	private WheelView mViewMonthString;
	private WheelView mViewDay;
	private WheelView mViewDayString;
	private WheelView mViewRightSpace;
	/**
	 * Backing lists for the year, month and day wheels; a wheel position is turned into a value by
	 * get(position) on the matching list.
	 */
	private ArrayList<Integer> yearArray = new ArrayList<Integer>();
	private ArrayList<Integer> monthArray = new ArrayList<Integer>();
	private ArrayList<Integer> dayArray = new ArrayList<Integer>();
	/**
	 * Date currently shown on the wheels, with the month counted 1 to 12; reset from the final
	 * values each time the birthday popup opens.
	 */
	private Integer mTempYear = -1;
	private Integer mTempMonth = -1;
	private Integer mTempDay = -1;
	/**
	 * Last saved or loaded birthday, with the month counted 1 to 12; copied from the temporary
	 * values only after the server replies "SUCCESS".
	 */
	private Integer mFinalYear = -1;
	private Integer mFinalMonth = -1;
	private Integer mFinalDay = -1;

	/**
	 * mActivity, not context, launches the editor activities for a result and shows the failure
	 * toasts, so it must be the activity that handles request codes 100 and 101.
	 */
	public LsSelfInfoAdapter(Context context, Activity mActivity, boolean isFromMyself) {
		super();
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.mActivity = mActivity;
		mLsSelfInfoOnClickListener = new LsSelfInfoOnClickListener();
		this.isFromMyself = isFromMyself;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The adapter always presents one row, built from the first profile in items.
		return 1;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored; the row TextView fields
		// are then rebound, so later popup callbacks update the row from the most recent getView.
		convertView = mLayoutInflater.inflate(R.layout.ls_self_info_item, parent, false);
		nickContent = (TextView) convertView.findViewById(R.id.nick_content);
		nickContent.setVisibility(View.VISIBLE);
		if (isFromMyself) {
			convertView.findViewById(R.id.nick_layout).setOnClickListener(mLsSelfInfoOnClickListener);
			convertView.findViewById(R.id.nick_layout).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.nick_layout).setVisibility(View.GONE);
		}
		// Read-only rows clear the trailing drawable on each value view and adjust the margins, so
		// no editable indicator is shown.
		ageContent = (TextView) convertView.findViewById(R.id.age_content);
		if (isFromMyself) {
			convertView.findViewById(R.id.age_layout).setOnClickListener(mLsSelfInfoOnClickListener);
		} else {
			// 移除小箭头图标
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) convertView
					.findViewById(R.id.age_layout).getLayoutParams();
			lp.setMargins(0, CommonUtil.dip2px(context, 10), 0, 0);
			ageContent.setCompoundDrawables(null, null, null, null);
		}
		maritalContent = (TextView) convertView.findViewById(R.id.marital_content);
		if (isFromMyself) {
			convertView.findViewById(R.id.marital_layout).setOnClickListener(mLsSelfInfoOnClickListener);
		} else {
			maritalContent.setCompoundDrawables(null, null, null, null);
		}
		professionContent = (TextView) convertView.findViewById(R.id.profession_content);
		if (isFromMyself) {
			convertView.findViewById(R.id.profession_layout).setOnClickListener(mLsSelfInfoOnClickListener);
		} else {
			professionContent.setCompoundDrawables(null, null, null, null);
		}
		introductionContent = (TextView) convertView.findViewById(R.id.introduction_content);
		if (isFromMyself) {
			convertView.findViewById(R.id.introduction_content).setOnClickListener(mLsSelfInfoOnClickListener);
		} else {
			// 移除底部间距
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) convertView
					.findViewById(R.id.introduction_layout).getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			introductionContent.setCompoundDrawables(null, null, null, null);
		}
		// getView reads only the first profile in items.
		BuyerProfile buyerProfile = items.get(0);
		if (buyerProfile.getName() != null) {
			nickContent.setText(buyerProfile.getName());
		} else {
			nickContent.setHint("未设置");
		}
		if (isFromMyself) {
			if (buyerProfile.getBirthday() != null) {
				Calendar mCalendar = Calendar.getInstance();
				// The birthday is a string of epoch milliseconds; it sets both the temporary and
				// final date, with the month shifted to 1 to 12. For example, a birthday of 7
				// March 1990 sets month 3 and shows "1990-03-07".
				mCalendar.setTimeInMillis(Long.parseLong(buyerProfile.getBirthday()));
				mTempYear = mFinalYear = mCalendar.get(Calendar.YEAR);
				mTempMonth = mFinalMonth = (mCalendar.get(Calendar.MONTH) + 1);
				mTempDay = mFinalDay = mCalendar.get(Calendar.DAY_OF_MONTH);
				String birthdayStr = mCalendar.get(Calendar.YEAR) + "-" +
								String.format("%02d", (mCalendar.get(Calendar.MONTH) + 1)) + "-" +
								String.format("%02d", mCalendar.get(Calendar.DAY_OF_MONTH));
				ageContent.setText(birthdayStr);
			} else {
				// With no stored birthday, the picker later opens at today's date, but the row
				// only shows a hint.
				Calendar mCalendar = Calendar.getInstance();
				mTempYear = mFinalYear = mCalendar.get(Calendar.YEAR);
				mTempMonth = mFinalMonth = (mCalendar.get(Calendar.MONTH) + 1);
				mTempDay = mFinalDay = mCalendar.get(Calendar.DAY_OF_MONTH);
				ageContent.setHint("请选择");
			}
		} else {
			// Other buyers' profiles show the server's age text rather than the birthday.
			if (!TextUtils.isEmpty(buyerProfile.getAge())) {
				ageContent.setText(buyerProfile.getAge());
			} else {
				ageContent.setHint("未设置");
			}
		}
		// The career string is parsed as an index into mProfessionData, so "1" shows 白领.
		if (buyerProfile.getCareer() != null) {
			professionContent.setText(mProfessionData[Integer.parseInt(buyerProfile
					.getCareer())]);
		} else {
			if (isFromMyself) {
				professionContent.setHint("请选择");
				// Seeds the current choice so the wheel has a value before the popup sets it
				// again.
				mCurrentProfession = mProfessionData[0];
			} else {
				professionContent.setHint("未设置");
			}
		}
		if (!TextUtils.isEmpty(buyerProfile.getBrief())) {
			introductionContent.setText(buyerProfile.getBrief());
		} else {
			if (isFromMyself) {
				introductionContent.setHint("留个签名，介绍下自己吧...");
			} else {
				introductionContent.setHint("这家伙好神秘，还没有留签名，期待ing...");
			}
		}
		// Relationship codes "0", "1" and "2" map to the three labels, and the popup buttons save
		// the same codes. Any other or empty code shows a hint instead.
		if (!TextUtils.isEmpty(buyerProfile.getRelationshipStatus())) {
			if (buyerProfile.getRelationshipStatus().equalsIgnoreCase("0")) {
				maritalContent.setText("暂时单身");
			} else if (buyerProfile.getRelationshipStatus().equalsIgnoreCase("1")) {
				maritalContent.setText("恋爱中/已婚");
			} else if (buyerProfile.getRelationshipStatus().equalsIgnoreCase("2")) {
				maritalContent.setText("为人父母");
			} else {
				if (isFromMyself) {
					maritalContent.setHint("请选择");
				} else {
					maritalContent.setHint("未设置");
				}
			}
		}
		else {
			if (isFromMyself) {
				maritalContent.setHint("请选择");
			} else {
				maritalContent.setHint("未设置");
			}
		}
		return convertView;
	}

	// 显示PopupWindow的ListenerImpl类
	class LsSelfInfoOnClickListener implements View.OnClickListener {
		// 显示的弹出窗口类
		protected LsPopupWindow mPopupWindow;

		/**
		 * Dispatches on the clicked view's id. The cancel buttons inside the popups reuse this
		 * listener, so the cancel case hides whichever popup was created last.
		 */
		@Override
		public void onClick(final View parent) {
			switch (parent.getId()) {
			case R.id.nick_layout:
				LsTbsWrapper.ctrlClickedButton("Page_QFW_C_Center", "QFW_Click_Nickname");
				Intent modifyNickIntent = new Intent(context,
						LsModifyNickActivity.class);
				// The current nickname goes to the editor, and the result comes back to mActivity
				// under request code 100.
				modifyNickIntent.putExtra("nick", items.get(0).getName());
				mActivity.startActivityForResult(modifyNickIntent, 100);
				break;
			case R.id.marital_layout:
				LsTbsWrapper.ctrlClickedButton("Page_QFW_C_Center", "QFW_Click_Status");
				// Each status button saves only if the row does not already show that label; the
				// popup is hidden at once, while the row and the cached profile change later, in
				// the callback, and only on "SUCCESS".
				View contentView = LayoutInflater.from(context).inflate(
						R.layout.choose_marital_status, null, false);
				((TextView) contentView.findViewById(R.id.status_triple))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!maritalContent.getText().toString().equals("为人父母")) {
									// Only the relationship argument is filled; the other
									// arguments are passed as null and -1.
									LsBuyerRest.editBuyProfile(null, null, null,
											null, null, "2", -1,
											new OnAsyncMtopUICallback<String>() {
												@Override
												public void onUpdateUI(
														String result) {
													if (result
															.equals("SUCCESS")) {
														maritalContent
																.setText("为人父母");
														items.get(0)
																.setRelationshipStatus(
																		"2");
													} else {
														NotificationUtils
																.showToast("保存失败，请重试",
																		mActivity);
													}
												}
											});
								}
								// Hiding runs whether or not a save was started, so picking the
								// label already shown just closes the popup.
								if (mPopupWindow.isShowing()) {
									mPopupWindow.hidePopUpWindow();
								}
							}
						});
				((TextView) contentView.findViewById(R.id.status_double))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!maritalContent.getText().toString()
										.equals("恋爱中/已婚")) {
									LsBuyerRest.editBuyProfile(null, null, null,
											null, null, "1", -1,
											new OnAsyncMtopUICallback<String>() {
												@Override
												public void onUpdateUI(
														String result) {
													if (result
															.equals("SUCCESS")) {
														items.get(0)
																.setRelationshipStatus(
																		"1");
														maritalContent
																.setText("恋爱中/已婚");
													} else {
														NotificationUtils
																.showToast("保存失败，请重试",
																		mActivity);
													}
												}
											});
								}
								if (mPopupWindow.isShowing()) {
									mPopupWindow.hidePopUpWindow();
								}
							}
						});
				((TextView) contentView.findViewById(R.id.status_single))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!maritalContent.getText().toString()
										.equals("暂时单身")) {
									LsBuyerRest.editBuyProfile(null, null, null,
											null, null, "0", -1,
											new OnAsyncMtopUICallback<String>() {
												@Override
												public void onUpdateUI(
														String result) {
													if (result
															.equals("SUCCESS")) {
														items.get(0)
																.setRelationshipStatus(
																		"0");
														maritalContent
																.setText("暂时单身");
													} else {
														NotificationUtils
																.showToast("保存失败，请重试",
																		mActivity);
													}
												}
											});
								}
								if (mPopupWindow.isShowing()) {
									mPopupWindow.hidePopUpWindow();
								}
							}
						});
				contentView.findViewById(R.id.cancel).setOnClickListener(this);
				// A new popup is built on every click and stored in mPopupWindow, which the button
				// handlers read when they run.
				mPopupWindow = new LsPopupWindow(mActivity);
				mPopupWindow.initView(parent, contentView,
						R.dimen.ls_self_info_pop_up_height_three_choice, null);
				if (!mPopupWindow.isShowing()) {
					mPopupWindow.showPopUpWindow();
				}
				break;
			case R.id.profession_layout:
				LsTbsWrapper.ctrlClickedButton("Page_QFW_C_Center", "QFW_Click_Field");
				View professionContentView = LayoutInflater.from(context).inflate(
						R.layout.choose_profession, null, false);
				((TextView) professionContentView.findViewById(R.id.confirm))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A save is sent only when a profession is chosen and differs from
								// the row text; the index sent is its position in mProfessionData.
								// For example, 白领 is sent as "1".
								if (!TextUtils.isEmpty(mCurrentProfession) && !professionContent
										.getText().toString().equals(mCurrentProfession)) {
									// Career is the third argument and is sent as the index
									// string; the other arguments are null and -1.
									final List<String> list = Arrays.asList(mProfessionData);
									LsBuyerRest.editBuyProfile(null, null,
											String.valueOf(list
													.indexOf(mCurrentProfession)), null,
											null, null, -1,
											new OnAsyncMtopUICallback<String>() {
												@Override
												public void onUpdateUI(String result) {
													if (result.equals("SUCCESS")) {
														professionContent.setText(mCurrentProfession);
														items.get(0).setCareer(
																String.valueOf(list
																.indexOf(mCurrentProfession)));
													} else {
														NotificationUtils.showToast("保存失败，请重试",
																mActivity);
													}
												}
											});
								}
								if (mPopupWindow.isShowing()) {
									mPopupWindow.hidePopUpWindow();
								}
							}
						});
				professionContentView.findViewById(R.id.cancel).setOnClickListener(this);
				// The wheel is bound and filled before the popup is built; setupProfessionData
				// sets mCurrentProfession from the row text.
				setUpProfessionViewAndListener(professionContentView);
				setupProfessionData();
				mPopupWindow = new LsPopupWindow(mActivity);
				mPopupWindow.initView(parent, professionContentView,
						R.dimen.ls_self_info_pop_up_height_profession_choice, null);
				if (!mPopupWindow.isShowing()) {
					mPopupWindow.showPopUpWindow();
				}
				break;
			case R.id.age_layout:
				LsTbsWrapper.ctrlClickedButton("Page_QFW_C_Center", "QFW_Click_Birthdate");
				View birthdayContentView = LayoutInflater.from(context).inflate(
						R.layout.choose_birthday, null, false);
				((TextView) birthdayContentView.findViewById(R.id.confirm))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Builds the picked date while keeping the current time of day.
								// Today's date therefore compares as not later than the second
								// getInstance, and only a future date is rejected.
								final Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
								mCalendar.set(mTempYear, mTempMonth - 1, mTempDay);
								if (mCalendar.compareTo(Calendar.getInstance(Locale.CHINA)) > 0)
									NotificationUtils.showToast("出生日期不能晚于当前日期", context);
								else {
									// Formatted like the row text ("1990-03-07"), so confirming
									// the shown date sends no request.
									String newBirthday = String.valueOf(mTempYear) + "-" +
											String.format("%02d",
											mTempMonth) + "-" +
											String.format("%02d", mTempDay);
									if (!ageContent.getText().toString().equals(newBirthday)){
										// Only the birthday argument is filled, as epoch
										// milliseconds from the calendar built above; the text
										// arguments are null.
										LsBuyerRest.editBuyProfile(null, null, null,
												null, null, null, mCalendar.getTimeInMillis(),
												new OnAsyncMtopUICallback<String>() {
											@Override
											public void onUpdateUI(
													String result) {
												if (result
														.equals("SUCCESS")) {
													// The temporary date becomes the final one only
													// here, so a failed save leaves the previous
													// birthday as the starting point for the next popup.
													mFinalYear = mTempYear;
													mFinalDay = mTempDay;
													mFinalMonth = mTempMonth;
													ageContent
															.setText(String.valueOf(mFinalYear) + "-" +
																	String.format("%02d",
																			mFinalMonth) + "-" +
									String.format("%02d", mFinalDay));
													// Stored in the same epoch-millisecond string form
													// that getView parses.
													items.get(0)
															.setBirthday(String.valueOf(mCalendar.getTimeInMillis()));
												} else {
													NotificationUtils
															.showToast("保存失败，请重试",
																	mActivity);
												}
											}
										});
									}
								}
								if (mPopupWindow.isShowing()) {
									mPopupWindow.hidePopUpWindow();
								}
							}
						});
				birthdayContentView.findViewById(R.id.cancel).setOnClickListener(this);
				// The wheels must be found before setUpBirthdayData gives them adapters and
				// positions.
				setUpBirthdayViewAndListener(birthdayContentView);
				setUpBirthdayData();
				mPopupWindow = new LsPopupWindow(mActivity);
				mPopupWindow.initView(parent, birthdayContentView,
						R.dimen.ls_self_info_pop_up_height_profession_choice, null);
				if (!mPopupWindow.isShowing()) {
					mPopupWindow.showPopUpWindow();
				}
				break;
			case R.id.introduction_content:
				LsTbsWrapper.ctrlClickedButton("Page_QFW_C_Center", "QFW_Click_Signature");
				Intent modifyIntroductionIntent = new Intent(context,
						LsModifyIntroductionActivity.class);
				modifyIntroductionIntent.putExtra("introduction", items.get(0)
						.getBrief());
				// Signature edits return to mActivity under request code 101.
				mActivity.startActivityForResult(modifyIntroductionIntent, 101);
				break;
			case R.id.cancel:
				if (mPopupWindow.isShowing()) {
					mPopupWindow.hidePopUpWindow();
				}
				break;
			}
		}
	}

	/**
	 * Finds the eight birthday wheels and gives each the shadow colours. Only the year, month and
	 * day wheels report changes to onChanged; the label and spacer wheels stay passive.
	 */
	private void setUpBirthdayViewAndListener(View contentView) {
		mViewLeftSpace = (WheelView) contentView.findViewById(R.id.left_space);
		mViewLeftSpace.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);
		mViewYear = (WheelView) contentView.findViewById(R.id.year);
		mViewYear.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);
		mViewYear.addChangingListener(this);
		mViewYearString = (WheelView) contentView.findViewById(R.id.year_string);
		mViewYearString.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);
		mViewMonth = (WheelView) contentView.findViewById(R.id.month);
		mViewMonth.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);
		mViewMonth.addChangingListener(this);
		mViewMonthString = (WheelView) contentView.findViewById(R.id.month_string);
		mViewMonthString.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);
		mViewDay = (WheelView) contentView.findViewById(R.id.day);
		mViewDay.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);
		mViewDay.addChangingListener(this);

		mViewDayString = (WheelView) contentView.findViewById(R.id.day_string);
		mViewDayString.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);
		mViewRightSpace = (WheelView) contentView.findViewById(R.id.right_space);
		mViewRightSpace.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);
	}

	/**
	 * Starting the temporary date from the final date throws away wheel moves from an earlier
	 * popup that was cancelled or rejected.
	 */
	private void setUpBirthdayData() {
		mTempYear = mFinalYear;
		mTempMonth = mFinalMonth;
		mTempDay = mFinalDay;
		Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
		yearArray.clear();
		monthArray.clear();
		dayArray.clear();
		// Years 1950 to 2049 give 100 entries, and months 1 to 12.
		for (int year = 1950; year < 2050; year++) {
			yearArray.add(year);
		}
		for (int month = 1; month < 13; month++) {
			monthArray.add(month);
		}
		// The first day list follows the length of the last shown or saved month, e.g. 28
		// entries for February of a non-leap year.
		mCalendar.set(mFinalYear, mFinalMonth - 1, 1);
		for (int day = 0; day < mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			dayArray.add(day + 1);
		}
		// Spacer and label wheels each hold one item and are disabled, so they only frame the
		// three scrolling wheels with 年, 月 and 日.
		ArrayWheelAdapter<String> mWheelLeftSpaceAdapter = new ArrayWheelAdapter<String>(context,
				new String[] { "" });
		mWheelLeftSpaceAdapter.setTextColor(Color.BLACK);
		mWheelLeftSpaceAdapter.setTextSize(16);
		mWheelLeftSpaceAdapter.setPaddingTop(CommonUtil.dip2px(context, 5));
		mWheelLeftSpaceAdapter.setPaddingBottom(CommonUtil.dip2px(context, 4));
		mViewLeftSpace.setViewAdapter(mWheelLeftSpaceAdapter);
		mViewLeftSpace.setVisibleItems(7);
		mViewLeftSpace.setEnabled(false);
		ListWheelAdapter<Integer> mWheelYearAdapter = new ListWheelAdapter<Integer>(
				context, yearArray);
		mWheelYearAdapter.setTextSize(16);
		mWheelYearAdapter.setTextColor(Color.BLACK);
		mWheelYearAdapter.setPaddingTop(CommonUtil.dip2px(context, 5));
		mWheelYearAdapter.setPaddingBottom(CommonUtil.dip2px(context, 4));
		mViewYear.setViewAdapter(mWheelYearAdapter);
		mViewYear.setVisibleItems(7);
		// indexOf returns -1 for a year outside the list, and max with 0 clamps it to the first
		// entry. For example, a final year of 1948 opens at 1950.
		mViewYear.setCurrentItem(Math.max(yearArray.indexOf(mFinalYear), 0));
		ArrayWheelAdapter<String> mWheelYearStringAdapter = new ArrayWheelAdapter<String>(context,
				new String[] { "年" });
		mWheelYearStringAdapter.setTextColor(Color.BLACK);
		mWheelYearStringAdapter.setTextSize(16);
		mWheelYearStringAdapter.setPaddingLeft(0);
		mWheelYearStringAdapter.setPaddingRight(0);
		mWheelYearStringAdapter.setPaddingTop(CommonUtil.dip2px(context, 5));
		mWheelYearStringAdapter.setPaddingBottom(CommonUtil.dip2px(context, 4));
		mViewYearString.setViewAdapter(mWheelYearStringAdapter);
		mViewYearString.setVisibleItems(7);
		mViewYearString.setEnabled(false);
		ListWheelAdapter<Integer> mWheelMonthAdapter = new ListWheelAdapter<Integer>(
				context, monthArray);
		mWheelMonthAdapter.setTextSize(16);
		mWheelMonthAdapter.setTextColor(Color.BLACK);
		mWheelMonthAdapter.setPaddingTop(CommonUtil.dip2px(context, 5));
		mWheelMonthAdapter.setPaddingBottom(CommonUtil.dip2px(context, 4));
		mViewMonth.setViewAdapter(mWheelMonthAdapter);
		mViewMonth.setVisibleItems(7);
		// Month and day positions are clamped the same way; a position is the value minus one,
		// because both lists start at 1.
		mViewMonth.setCurrentItem(Math.max(monthArray.indexOf(mFinalMonth), 0));
		ArrayWheelAdapter<String> mWheelMonthStringAdapter = new ArrayWheelAdapter<String>(context,
				new String[] { "月" });
		mWheelMonthStringAdapter.setTextColor(Color.BLACK);
		mWheelMonthStringAdapter.setTextSize(16);
		mWheelMonthStringAdapter.setPaddingLeft(0);
		mWheelMonthStringAdapter.setPaddingRight(0);
		mWheelMonthStringAdapter.setPaddingTop(CommonUtil.dip2px(context, 5));
		mWheelMonthStringAdapter.setPaddingBottom(CommonUtil.dip2px(context, 4));
		mViewMonthString.setViewAdapter(mWheelMonthStringAdapter);
		mViewMonthString.setVisibleItems(7);
		mViewMonthString.setEnabled(false);
		ListWheelAdapter<Integer> mWheelDayAdapter = new ListWheelAdapter<Integer>(
				context, dayArray);
		mWheelDayAdapter.setTextSize(16);
		mWheelDayAdapter.setTextColor(Color.BLACK);
		mWheelDayAdapter.setPaddingTop(CommonUtil.dip2px(context, 5));
		mWheelDayAdapter.setPaddingBottom(CommonUtil.dip2px(context, 4));
		mViewDay.setViewAdapter(mWheelDayAdapter);
		mViewDay.setVisibleItems(7);
		mViewDay.setCurrentItem(Math.max(dayArray.indexOf(mFinalDay), 0));
		ArrayWheelAdapter<String> mWheelDayStringAdapter = new ArrayWheelAdapter<String>(context,
				new String[] { "日" });
		mWheelDayStringAdapter.setTextColor(Color.BLACK);
		mWheelDayStringAdapter.setTextSize(16);
		mWheelDayStringAdapter.setPaddingLeft(0);
		mWheelDayStringAdapter.setPaddingRight(0);
		mWheelDayStringAdapter.setPaddingTop(CommonUtil.dip2px(context, 5));
		mWheelDayStringAdapter.setPaddingBottom(CommonUtil.dip2px(context, 4));
		mViewDayString.setViewAdapter(mWheelDayStringAdapter);
		mViewDayString.setVisibleItems(7);
		mViewDayString.setEnabled(false);
		ArrayWheelAdapter<String> mWheelRightSpaceAdapter = new ArrayWheelAdapter<String>(context,
				new String[] { "" });
		mWheelRightSpaceAdapter.setTextColor(Color.BLACK);
		mWheelRightSpaceAdapter.setTextSize(16);
		mWheelRightSpaceAdapter.setPaddingTop(CommonUtil.dip2px(context, 5));
		mWheelRightSpaceAdapter.setPaddingBottom(CommonUtil.dip2px(context, 4));
		mViewRightSpace.setViewAdapter(mWheelLeftSpaceAdapter);
		mViewRightSpace.setVisibleItems(7);
		mViewRightSpace.setEnabled(false);
	}

	// 职业领域
	private void setUpProfessionViewAndListener(View contentView) {
		// Only this wheel reports to onChanged for profession; the instance is replaced each time
		// the popup opens.
		mViewProfession = (WheelView) contentView.findViewById(R.id.id_profession);
		mViewProfession.setShadowColor(COLOR_BEGIN, COLOR_MIDDLE, COLOR_END);
		mViewProfession.addChangingListener(this);
	}

	/**
	 * Preselects the wheel entry that matches the row text and copies it into mCurrentProfession.
	 * When the text matches no entry, mCurrentProfession falls back to the first profession.
	 */
	private void setupProfessionData() {
		ArrayWheelAdapter<String> mWheelProfessionAdapter = new ArrayWheelAdapter<String>(context,
				mProfessionData);
		mWheelProfessionAdapter.setTextSize(16);
		mWheelProfessionAdapter.setPaddingTop(CommonUtil.dip2px(context, 5));
		mWheelProfessionAdapter.setPaddingBottom(CommonUtil.dip2px(context, 4));
		mViewProfession.setViewAdapter(mWheelProfessionAdapter);
		mViewProfession.setVisibleItems(7);
		if (professionContent != null && professionContent.getText() != null) {
			int professionIndex = Arrays.asList(mProfessionData).indexOf(
					professionContent.getText().toString());
			mViewProfession.setCurrentItem(professionIndex);
			mCurrentProfession = mProfessionData[Math.max(professionIndex, 0)];
		} else {
			mViewProfession.setCurrentItem(0);
			mCurrentProfession = mProfessionData[0];
		}
	}

	/**
	 * One listener serves the profession wheel and the year, month and day wheels, telling them
	 * apart by reference to the wheels stored when the current popup was built.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProfession) {
			mCurrentProfession = mProfessionData[newValue];
		} else if (wheel == mViewYear) {
			// A new year moves the month wheel back to its first entry.
			mTempYear = yearArray.get(newValue);
			mViewMonth.setCurrentItem(0);
		} else if (wheel == mViewMonth) {
			// The day list is rebuilt for the new month and year using the temporary year, and the
			// day wheel is sent back to its first entry.
			mTempMonth = monthArray.get(newValue);
			Calendar mCalendar = Calendar.getInstance();
			// Setting the day to 1 first keeps a current day such as the 31st from rolling a
			// February date into March before the month length is read. The list then gets 28 or
			// 29 entries for February, depending on the year.
			mCalendar.set(Calendar.DAY_OF_MONTH, 1);
			mCalendar.set(Calendar.YEAR, mTempYear);
			mCalendar.set(Calendar.MONTH, mTempMonth - 1);
			dayArray.clear();
			for (int day = 0; day < mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
				dayArray.add(day + 1);
			}
			ListWheelAdapter<Integer> mWheelDayAdapter = new ListWheelAdapter<Integer>(
					context, dayArray);
			mWheelDayAdapter.setTextSize(16);
			mWheelDayAdapter.setTextColor(Color.BLACK);
			mWheelDayAdapter.setPaddingTop(CommonUtil.dip2px(context, 5));
			mWheelDayAdapter.setPaddingBottom(CommonUtil.dip2px(context, 4));
			mViewDay.setViewAdapter(mWheelDayAdapter);
			mViewDay.setVisibleItems(7);
			mViewDay.setCurrentItem(0);
		} else if (wheel == mViewDay) {
			// The day is read through the current dayArray, which the month branch may have
			// rebuilt.
			mTempDay = dayArray.get(newValue);
		}
	}

}

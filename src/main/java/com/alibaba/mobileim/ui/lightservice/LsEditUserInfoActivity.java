/*
 * Edits the user's profile: name, email, phone, summary and avatar. Profile data comes from
 * LsArtistRest.getMyCenter, whose return value is kept as mMycenter and used straight away when
 * non-null, and whose callback may replace it. The form is built and filled from mMycenter, and
 * the avatar is changed through HeadSaveHelper. HeadSaveHelper calls setImagePath, which uploads
 * the image at once and keeps the returned URL in mAvatarPath. The finish button copies the form
 * into mInfo, validates it and submits it. On success the callback writes the edited data into
 * mMycenter, rewrites its stored "mycenter" record, posts an EditProfileEvent and closes.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.lightservice.EditProfileEvent;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.lightservice.LsKeyValue;
import com.alibaba.mobileim.gingko.model.lightservice.LsKeyValueDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsArtistRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.editArtistInfo.ArtistInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.mycenter.Data;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.mycenter.Mycenter;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;
import com.alibaba.mobileim.gingko.utils.LsTbsWrapper;
import com.alibaba.mobileim.ui.setting.avatar.HeadSaveHelper;
import com.alibaba.mobileim.ui.setting.avatar.IHeadImageView;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.NotificationUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LsEditUserInfoActivity extends LsCommonLoadingActivity implements
		IHeadImageView {

	private static final String TAG = "Page_QFW_B_DetailEdit";
	private WxNetworkCircleImageView mHead;
	private EditText mName;
	private EditText mEmali;
	private EditText mPhoneNum;
	private EditText mSummary;
	private ProgressDialog avatarDialog;
	private HeadSaveHelper mHeadSaveHelper;
	private CustomImageLoader mImageLoader;
	private EgoAccount mWxAccount;

	/**
	 * Shared by every save attempt; it reads mInfo, which the finish button replaces on each tap.
	 */
	private LsEditArtistInfoCallback mCallback;
	private Mycenter mMycenter;
	/**
	 * Bound to the main looper so the upload callbacks can update the UI from whatever thread they
	 * run on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAvatarPath;
	private ArtistInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_activity_edit_userinfo);
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage(TAG);
		}
		ViewGroup viewGroup = (ViewGroup) setLsHeadView(
				R.layout.ls_common_title,
				(int) getResources()
						.getDimension(R.dimen.title_bar_height));
		viewGroup.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// 1: 加载成功, 3: 加载失败
		mMycenter = LsArtistRest.getMyCenter(new OnAsyncMtopUICallback<Mycenter>() {
			
			@Override
			public void onUpdateUI(Mycenter mycenter) {
				// Fresh data replaces the value getMyCenter returned. If the response is unusable,
				// code 3 is reported only when nothing was returned earlier; otherwise the earlier
				// value is kept and code 1 is reported.
				if (mycenter != null && mycenter.getData() != null) {
					mMycenter = mycenter;
				}else if (mMycenter == null) {
					notifyLsLoadFinished(3);
					return;
				}
				notifyLsLoadFinished(1);
			}
		});
		
		// A non-null return value is used at once, so code 1 can be reported here and again when
		// the callback arrives.
		if (mMycenter != null) {
			notifyLsLoadFinished(1);
		}		
	}

	private void initViews() {
		setTitle();
		IWangXinAccount mWxIMAccount = WangXinApi.getInstance().getAccount();
		// Without an account the screen closes before any field is set up.
		if (null == mWxIMAccount) {
			finish();
			return;
		}

		mWxAccount = mWxIMAccount.getWXContext();
		RequestQueue mRequestQueue = Volley
				.newRequestQueue(IMChannel.getApplication());
		IMImageCache mImageCache = IMImageCache
				.findOrCreateCache(this, Constants.imageRootPath);
		mImageLoader = new CustomImageLoader(mRequestQueue, mImageCache);
		// A delay of 0 delivers each image response as soon as it arrives.
		mImageLoader.setBatchedResponseDelay(0);
		// The activity passes itself as the image view, so the helper reports the chosen picture
		// back through setImagePath.
		mHeadSaveHelper = new HeadSaveHelper(this, mWxIMAccount,
				WangXinApi.getInstance().getNetWorkState(), this,null);
		mHead = (WxNetworkCircleImageView) findViewById(R.id.avatar);
		mHead.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog();
			}
		});
		mCallback = new LsEditArtistInfoCallback();

		mName = (EditText) findViewById(R.id.name);
		mEmali = (EditText) findViewById(R.id.email);
		mPhoneNum = (EditText) findViewById(R.id.phone);
		mPhoneNum.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LsTbsWrapper.ctrlClickedButton(TAG, "QFW_PhoneEdit");
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		mSummary = (EditText) findViewById(R.id.summary);
		mEmali.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LsTbsWrapper.ctrlClickedButton(TAG, "QFW_MailEdit");
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// This runs after the watchers are attached, so filling the phone and email fields also
		// fires their tracking events once each.
		refreshData();
	}

	private void refreshData() {
		// This assumes mMycenter and its data are non-null, which holds once load code 1 has been
		// reported.
		mName.setText(mMycenter.getData().getName());
		mEmali.setText(mMycenter.getData().getEmail());
		mPhoneNum.setText(mMycenter.getData().getPhone());
		mSummary.setText(mMycenter.getData().getSummary());

		mAvatarPath = mMycenter.getData().getAvatar();
		refreshHead();
	}

	private void setTitle() {
		((TextView) findViewById(R.id.title_back))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						onBackPressed();
					}
				});

		((TextView) findViewById(R.id.title_text)).setText(getResources()
				.getString(R.string.ls_edit_user_info));

		TextView editButton = (TextView) findViewById(R.id.title_button);
		editButton.setVisibility(View.VISIBLE);

		editButton.setText(getResources().getString(R.string.finish));
		editButton.setBackgroundDrawable(null);
		editButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_Save");
				// A new ArtistInfo is built on every tap, so a failed validation leaves nothing
				// behind for the next attempt.
				mInfo = new ArtistInfo();
				mInfo.setAvatar(mAvatarPath);
				mInfo.setName(mName.getText().toString());
				mInfo.setEmail(mEmali.getText().toString());
				mInfo.setPhone(mPhoneNum.getText().toString());
				mInfo.setSummary(mSummary.getText().toString());
				// This event carries only the avatar path, and it is posted before validation, so
				// it goes out even when the form is rejected.
				EventBus.getDefault().post(new EditProfileEvent(null,mAvatarPath));
				// The network is checked only after validation passes. With no network a toast is
				// shown and nothing is sent.
				if (checkValidation()) {
					if (WangXinApi.getInstance().getNetWorkState()
							.isNetWorkNull()) {

						NotificationUtils.showToast(R.string.net_null,
								LsEditUserInfoActivity.this);

					} else {

						LsArtistRest.editArtistInfo(mInfo, mCallback);
					}
				}
			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing that field's toast. The
	 * email only has to contain "@".
	 */
	private boolean checkValidation() {
		if (TextUtils.isEmpty(mInfo.getName())) {
			Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
			return false;

		} else if (!CommonUtil.isStringValid(mInfo.getName())) {
			Toast.makeText(this, "姓名中不得包含特殊字符！", Toast.LENGTH_SHORT).show();
			return false;

		} else if (TextUtils.isEmpty(mInfo.getEmail())) {
			Toast.makeText(this, "请输入邮箱地址！", Toast.LENGTH_SHORT).show();
			return false;

		} else if (!mInfo.getEmail().contains("@")) {
			Toast.makeText(this, "邮箱地址格式错误，请输入正确的邮箱地址！",
					Toast.LENGTH_SHORT).show();
			return false;

		} else if (TextUtils.isEmpty(mInfo.getPhone())) {
			Toast.makeText(this, "请输入电话号码！", Toast.LENGTH_SHORT).show();
			return false;

		} else if (!CommonUtil.isPhoneNumValid(mInfo.getPhone())) {
			Toast.makeText(this, "电话号码错误，请仔细检查！", Toast.LENGTH_SHORT)
					.show();
			return false;

		} else if (mInfo.getSummary() == null
				|| mInfo.getSummary().length() < 6) {
			// The summary needs at least 6 characters: "hello" (5) fails and "hello!" (6) passes.
			// An empty field fails through the length check.
			Toast.makeText(this, "个人签名不得少于6个字！", Toast.LENGTH_SHORT).show();
			return false;

		} else {
			return true;
		}
	}

	protected void showDialog() {
		final String[] items = new String[2];
		items[0] = getResources().getString(R.string.set_photo_choice);
		items[1] = getResources().getString(R.string.set_album_choice);

		new WxAlertDialog.Builder(this)
				.setTitle(
						getResources().getString(R.string.set_head_title))
				.setItems(items,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Item 0 opens the camera; any other index opens the album.
								if (which == 0) {
									mHeadSaveHelper.chooseCameraHead();
								} else {
									mHeadSaveHelper.chooseAlbumHead();
								}

							}
						})
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * Called from setImagePath after HeadSaveHelper has a picture. The upload only updates
	 * mAvatarPath and the head view; the server profile picks up the new URL when the user saves.
	 */
	private void setUserAvatarPath(final String path) {
		WxLog.e("myg", "开始上传头像！");
		if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
			NotificationUtils.showToast(R.string.net_null,
					LsEditUserInfoActivity.this);

		} else {
			// The progress dialog is created once and reused on later uploads.
			if (null == avatarDialog) {
				avatarDialog = ProgressDialog.show(
						LsEditUserInfoActivity.this,
						getResources().getString(R.string.setting_hint),
						getResources().getString(R.string.setting_updateing_avator),
						true, true);
			} else {
				avatarDialog.show();
			}

			HttpChannel.getInstance().setProfileAvatar(mWxAccount, path,
					new IWxCallback() {

						@Override
						public void onSuccess(Object... result) {
							avatarDialog.cancel();

							// Success needs exactly one result, and it must be a non-null URL.
							// Anything else falls through to onError with code 11.
							if (result != null && result.length == 1) {
								String url = (String) result[0];
								if (url != null) {
									mAvatarPath = url;
									// refreshHead touches a view, so it is posted to the main
									// thread.
									mHandler.post(new Runnable(){

										@Override
										public void run() 
										{
											refreshHead();	
										}
										
									});
									WxLog.e("myg", "修改头像成功！");
									return;
								}

							}
							onError(11, "");
						}

						@Override
						public void onError(int code, String info) {
							WxLog.e("myg", "修改头像失败！");
							mHandler.post(new Runnable(){

								@Override
								public void run() 
								{
									NotificationUtils
											.showToast("修改头像失败",
													LsEditUserInfoActivity.this);			
								}
								
							});
							avatarDialog.cancel();
						}

						@Override
						public void onProgress(int progress) {
						}

					});
		}
	}

	/**
	 * Copies mInfo's fields into the existing Data object in place and returns that same object.
	 */
	private Data updateMyCenter() {
		Data mData = mMycenter.getData();
		mData.setAvatar(mInfo.getAvatar());
		mData.setName(mInfo.getName());
		mData.setEmail(mInfo.getEmail());
		mData.setPhone(mInfo.getPhone());
		mData.setSummary(mInfo.getSummary());
		return mData;
	}

	private void updateDB() {
		Data mData = updateMyCenter();
		mMycenter.setData(mData);
		LsKeyValueDao dao = WangXinApi.getInstance().getAccount()
				.getLightServiceManager().getDaoSession().getLsKeyValueDao();
		// All rows keyed "mycenter" are fetched and each is deleted.
		List<LsKeyValue> list = dao.queryBuilder()
				.where(LsKeyValueDao.Properties.Key.eq("mycenter")).build().forCurrentThread()
				.list();
		if (list != null && list.size() > 0) {
			for (LsKeyValue value : list) {
				if (value != null) {
					dao.deleteByKey(value.getId());
				}
			}
			// The first fetched entity is reused for the reinsert, keeping its id, with the key
			// reset and the value set to mMycenter as JSON. If no row existed, nothing is written
			// here.
			LsKeyValue value = list.get(0);
			value.setKey("mycenter");
			value.setValue(JSONWrapper.toJson(mMycenter));
			dao.insert(value);
		}
		// The edited mMycenter is passed to LsArtistRest whether or not a stored row was
		// rewritten.
		LsArtistRest.updateMyCenter(mMycenter);
	}
	
	/**
	 * The same drawable serves as both the default image and the error image. The network image is
	 * requested only when an avatar path exists.
	 */
	private void refreshHead(){
		mHead.setDefaultImageResId(R.drawable.ls_default_head);
		mHead.setErrorImageResId(R.drawable.ls_default_head);
		if (!TextUtils.isEmpty(mAvatarPath)) {
			// Requests a thumbnail of 120 (40*3) for this view.
			String path = CommonUtil.getCustomCdnThumbURL(mHead, mAvatarPath,
					40*3);
			if (path.startsWith("https")) {
				path = path.replaceFirst("https", "http");
			}
			mHead.setImageUrlEnabled(path, mImageLoader);

		}
	}
	
	@Override
	public void setImageBitmap(Bitmap photo) {
		
	}

	@Override
	public void setImagePath(String path) {
		// This is the only one of the three IHeadImageView callbacks that does anything: the local
		// path of the chosen picture starts the upload.
		setUserAvatarPath(path);
	}

	@Override
	public void setServerPath(String url) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mHeadSaveHelper.onActivityResult(requestCode, resultCode, data, 5);
	}
	
	@Override
	protected void initLsViews() {
		initViews();
	}

	@Override
	protected SpannableString getFailTextString() {
		return null;
	}

	@Override
	protected boolean isShowRefreshButtonWhenFail() {
		return true;
	}

	@Override
	protected String getEmptyTextString() {
		return null;
	}

	@Override
	protected String getEmptyTextActionString() {
		return null;
	}

	@Override
	protected View.OnClickListener getEmptyTextActionClickListener() {
		return null;
	}

	@Override
	protected void reFresh() {
		// Repeats onCreate's loading: a non-null return value is used immediately, and the
		// callback may replace it or report failure.
		mMycenter = LsArtistRest.getMyCenter(new OnAsyncMtopUICallback<Mycenter>() {
			
			@Override
			public void onUpdateUI(Mycenter mycenter) {
				if (mycenter != null && mycenter.getData() != null) {
					mMycenter = mycenter;
				}else if (mMycenter == null) {
					notifyLsLoadFinished(3);
					return;
				}
				notifyLsLoadFinished(1);
			}
		});
		
		if (mMycenter != null) {
			notifyLsLoadFinished(1);
		}
	}

	public class LsEditArtistInfoCallback implements
			OnAsyncMtopUICallback<Boolean> {

		/**
		 * On success the stored profile is updated before the screen finishes. The event posted
		 * afterwards carries the new name and no avatar path.
		 */
		public void onUpdateUI(Boolean succeed) {
			if (succeed) {
				Toast.makeText(getApplicationContext(), "修改个人资料成功！",
						Toast.LENGTH_SHORT).show();
				updateDB();
				finish();
				EventBus.getDefault().post(new EditProfileEvent(mInfo.getName(), null));
			} else {
				Toast.makeText(getApplicationContext(), "修改个人资料失败！", Toast.LENGTH_SHORT).show();

			}
		}

	}
}

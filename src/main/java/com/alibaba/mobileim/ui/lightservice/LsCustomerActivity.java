/*
 * Shows a user's profile page in the light-service section: a header with avatar, name, gender
 * icon and achievement value, above a content view built from the same BuyerProfile. onCreate
 * works out whose page it is and starts a network fetch of the profile. The fetch callback reports
 * the load state, then redraws the header and the content. The profile object is shared state:
 * avatar uploads, edit screens returning through onActivityResult, and EventBus messages change it
 * or the adapter rows. Edits are written back through the profile DAO when one was found. Avatar
 * changes go through HeadSaveHelper, which hands the chosen image back via setImagePath.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.lightservice.FeedbackFlushEvent;
import com.alibaba.mobileim.eventbus.lightservice.TradeDetailEvent;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.lightservice.DaoSession;
import com.alibaba.mobileim.gingko.model.lightservice.LsBuyerProfileDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsBuyerRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist.DataList;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail.BuyerProfile;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.gingko.utils.LsTbsWrapper;
import com.alibaba.mobileim.ui.lightservice.blur.LsCustomerContent;
import com.alibaba.mobileim.ui.lightservice.blur.PullBlurScrollView;
import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.ui.setting.avatar.HeadSaveHelper;
import com.alibaba.mobileim.ui.setting.avatar.IHeadImageView;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.NotificationUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**买家的个人主页
 *
 */
public class LsCustomerActivity extends LsCommonLoadingActivity implements
		OnClickListener,IHeadImageView{
	/* 页面名称 */
	public static final String TAG = "Page_QFW_C_Center";
	
	/**
	 * True when the page shows the signed-in account. This enables the change-avatar dialog;
	 * otherwise an avatar tap only previews the picture.
	 */
	private boolean isFromMySelf = false;
	/**
	 * User id passed to the profile request; in self mode it is the short form of the account's
	 * lid.
	 */
	private String nick = null;
    private LightServiceManager mLsMgr;
	private LsBuyerProfileDao mlsBuyerProfileDao;
	
	
	/**
	 * Intent extra keys read in onCreate; without USER_ID (and not in self mode) the activity
	 * finishes at once.
	 */
	public static final String USER_ID="user_id";
	
	public static final String IS_FROM_MYSELF="is_from_myself";
	
	/**
	 * Request codes checked in onActivityResult; any other code, or a non-OK result, is handed to
	 * HeadSaveHelper as an avatar pick.
	 */
	public static final int MODIFY_NICK_REQUEST_CODE = 100;
	public static final int MODIFY_INTRODUCTION_REQUEST_CODE = 101;
	public static final int VIEW_ORDER_DETAIL_REQUEST_CODE = 102;
	
	private ProgressDialog avatarDialog;
	protected String mAvatarPath;
	/**
	 * Null until the profile request returns a non-null result; updateHeaderView, the avatar
	 * dialog and onActivityResult dereference it.
	 */
	private BuyerProfile mBuyerProfile;
	/**
	 * Bound to the main looper so account callbacks can post view updates onto the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private RelativeLayout mHeaderView;
	PullBlurScrollView mPullBlurScrollView;
	private CustomImageLoader mImageLoader;
	
	private static String ACTIVITY_EMPTY_TIP = "<font color='#666666'>这里好冷清,快去</font><font color='#1fb4fc'><big>看看有哪些活动</big></font><font color='#666666'>上架了。</font>";
	private static String ARTIST_EMPTY_TIP = "<font color='#666666'>没有感兴趣的人?</font><font color='#1fb4fc'><big>快去找找喜欢的行家</big></font>,<font color='#666666'>小伙伴们已进入膜拜模式。</font>";
	private static String NETWORK_ERROR_TIP = "<font color='#666666'>网络如此无奈,小旺已无力负荷,</font><font color='#1fb4fc'><big>点击重试</big></font>。";
	
	
	private ImageView mAvatarTakePhotoIcon;
	private TextView mNick;
	private TextView mAchievement;
	private ImageView mSexIcon;
	private WxCustomNetworkImageView mHeaderBg;
	private WxNetworkCircleImageView mAvatar;
	/**
	 * Rows are matched by trade record id when order or feedback events arrive; every use checks
	 * it for null first.
	 */
	private LsActivityAdapter mActivityAdapter;
	private LsActivityAdapter mActivityInterestAdapter;
	/**
	 * Compared by reference in onClick; its text decides which main-page tab the tap opens.
	 */
	private TextView mEmpty;
	private PopupWindow menu;
	private PopupWindow menBg;
	private ImageView mMsgIconUnreadIv;
	private TextView noticeView;
	private IConversation conversation;
	public LsPopupWindow mPopupWindow;
    private HeadSaveHelper mHeadSaveHelper;
    LsCustomerContent customer_content;

	/**
	 * Saves a non-null result and redraws the header; a null result leaves the page unchanged.
	 */
	OnAsyncMtopUICallback<BuyerProfile> updateBuyerDetailCB1 = new OnAsyncMtopUICallback<BuyerProfile>() {

		@Override
		public void onUpdateUI(BuyerProfile result) {
			if (result != null) {
				mBuyerProfile = result;
				updateData();
			}
		}
	};
	
	private void updateData(){
		updateHeaderView();
	}
	/**
	 * Order matters: initHeaderView must find the header views before updateHeaderView uses them,
	 * and the scroll view receives the header before the content is initialised with the current
	 * profile.
	 */
	private void initView(){
		
		mImageLoader = new CustomImageLoader(Volley.newRequestQueue(IMChannel
				.getApplication()), IMImageCache.findOrCreateCache(this,
				Constants.imageRootPath));
		// A zero delay asks the loader to deliver each image response as soon as it arrives
		// instead of batching them.
		mImageLoader.setBatchedResponseDelay(0);
		initHeaderView();
		
		mHeaderView = (RelativeLayout)findViewById(R.id.header_view);
		
		mPullBlurScrollView = (PullBlurScrollView) findViewById(R.id.pull_blur_scrollview);
		mPullBlurScrollView.setHeader(mHeaderView);

		customer_content = (LsCustomerContent) findViewById(R.id.customer_content);
		customer_content.init(this, mBuyerProfile, isFromMySelf);
		
		updateHeaderView();

	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Page tracking is set up only when the channel is not in debug mode.
		if(!IMChannel.DEBUG){
			setNeedTBS(true);
			createPage(TAG);
		}
		setContentView(R.layout.ls_user_buyer_layout);
		
		
		
		Intent intent = getIntent();
		// In self mode the page needs a signed-in account; without one it finishes and returns
		// before any view or helper is created.
		isFromMySelf = intent.getBooleanExtra(IS_FROM_MYSELF, false);
		if(isFromMySelf){
			if(WangXinApi.getInstance().getAccount()==null){
				finish();
				return ;
			}
			nick = AccountUtils.getShortUserID(WangXinApi.getInstance().getAccount().getLid());
		}else{
			// For another user's page the id must come from the intent; if it is missing, the
			// activity closes the same way.
			nick = getIntent().getStringExtra(USER_ID);
			if(nick==null){
				finish();
				return ;
			}
		}
		
		// The shared title layout is inserted at the title-bar height; its back button routes to
		// onBackPressed so open popups close first.
		ViewGroup titleBarViewGroup = (ViewGroup)setLsHeadView(R.layout.ls_common_title,(int)getResources().getDimension(R.dimen.title_bar_height));
		View backBtn = titleBarViewGroup.findViewById(R.id.title_back);
		if(backBtn!=null){
			backBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
		
		// Passing this activity as the IHeadImageView lets the helper return chosen images through
		// setImagePath.
		mHeadSaveHelper = new HeadSaveHelper(LsCustomerActivity.this, WangXinApi.getInstance().getAccount(),
				WangXinApi.getInstance().getNetWorkState(), this, getWindow().getDecorView().getRootView());
		// Starts the first profile load; reFresh repeats it on retry.
		reFlashData();
	}
	
	/**
	 * 收到反馈已发送消息<br>刷新消息中的反馈状态
	 */
	public void onEventMainThread(FeedbackFlushEvent event) {
		// Marks the matching order as having feedback. Only the first row with an equal trade
		// record id is changed, with feed count "1" and a single notify; if no row matches,
		// nothing changes.
		if(mActivityAdapter!=null&&!isFinishing()&&event!=null&&event.tradeRecordId!=null){
			String orderId = event.tradeRecordId;
			List<DataList> data = mActivityAdapter.getData();
			if(data!=null&&data.size()>0){
				for(DataList tmp:data){
					if(orderId.equals(tmp.getTradeRecordId())){
						tmp.setFeedCount("1");
						mActivityAdapter.notifyDataSetChanged();
						return ;
					}
				}
			}
		}
	}
	
	/**
	 * 收到查看订单已发送消息<br>刷新消息中的订单状态
	 */
	public void onEventMainThread(TradeDetailEvent event){
		// Copies the five order fields from the event onto the first matching row and refreshes
		// the list once.
		if (mActivityAdapter != null && !isFinishing() && event != null
				&& event.tradeRecordId != null) {
			String orderId = event.tradeRecordId;
			List<DataList> data = mActivityAdapter.getData();
			if (data != null && data.size() > 0) {
				for (DataList tmp : data) {
					if (orderId.equals(tmp.getTradeRecordId())) {
						tmp.setFrontStatus(event.frontStatus);
						tmp.setPaymentStatus(event.paymentStatus);
						tmp.setUserStatus(event.userStatus);
						tmp.setWapPaymentUrl(event.wapPaymentUrl);
						tmp.setFeedCount(event.feedCount);
						mActivityAdapter.notifyDataSetChanged();
						WxLog.d("test", "TradeDetailEvent   notifyDataSetChanged  "+event.userStatus+" "+event.paymentStatus);
						return;
					}
				}
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Uses a local callback rather than the field one so the loading base is told the outcome:
	 * state 1 followed by header and content redraw on a result, state 3 when the result is null.
	 */
	private void reFlashData(){
		OnAsyncMtopUICallback<BuyerProfile> updateBuyerDetailCB1 = new OnAsyncMtopUICallback<BuyerProfile>() {

			@Override
			public void onUpdateUI(BuyerProfile result) {
				if (result != null) {
					mBuyerProfile = result;
					notifyLsLoadFinished(1);
					updateData();
					customer_content.updateView(mBuyerProfile);

				} else {
					notifyLsLoadFinished(3);
				}
			}
		};
		// The DAO is obtained only when both the manager and its session exist; otherwise later
		// saves are skipped.
		mLsMgr = mLightServiceManager;
		if(mLsMgr!=null){
			DaoSession daoSession = mLsMgr.getDaoSession();
			if(daoSession!=null){
				mlsBuyerProfileDao = daoSession.getLsBuyerProfileDao();
			}
		}
		LsBuyerRest.getBuyerProfile(nick, updateBuyerDetailCB1);
	}
	
	/**
	 * Fills the header from mBuyerProfile. The avatar URL is turned into a 120-size CDN thumbnail
	 * URL. Gender "m" or "f" shows the matching icon, and any other value, or null, hides it.
	 */
	private void updateHeaderView(){
		mAvatar.setDefaultImageResId(R.drawable.ls_default_head);
		mAvatar.setErrorImageResId(R.drawable.ls_default_head);
		if (!TextUtils.isEmpty(mBuyerProfile.getAvatar())) {
			String avatarPath2 = CommonUtil.getCustomCdnThumbURL(mAvatar,
					mBuyerProfile.getAvatar(),
					120);
			if (avatarPath2.startsWith("https"))
				avatarPath2 = avatarPath2.replaceFirst("https", "http");
			mAvatar.setImageUrlEnabled(avatarPath2, mImageLoader);
			mAvatar.setBorderWidth(CommonUtil.dip2px(this, 3));
			mAvatar.setBorderColor(Color.parseColor("#32FFFFFF"));
			
			//头部背景高斯模糊
			mHeaderBg.setNeedGaussianBlur(true);
			// The blurred, centre-cropped header background is set only when the profile has an
			// avatar.
			mHeaderBg.setScaleType(ScaleType.CENTER_CROP);
			mHeaderBg.setImageResource(R.drawable.ls_person_center_head_bg);
	}
		mNick.setText(mBuyerProfile.getName());

        if (mBuyerProfile.getGender() != null) {
            if (mBuyerProfile.getGender().equals("m")) {
                Drawable leftDrawable = getResources().getDrawable(R.drawable.personalcenter_img_man);
                mSexIcon.setImageDrawable(leftDrawable);
                mSexIcon.setVisibility(View.VISIBLE);
            } else if (mBuyerProfile.getGender().equals("f")) {
            	Drawable leftDrawable = getResources().getDrawable(R.drawable.personalcenter_img_female);
                mSexIcon.setImageDrawable(leftDrawable);
                mSexIcon.setVisibility(View.VISIBLE);
            } else {
                mSexIcon.setVisibility(View.GONE);
            }
        } else {
            mSexIcon.setVisibility(View.GONE);
        }

		mAchievement.setText("成就值: "+mBuyerProfile.getAchievement());
		mHeaderView.invalidate();
	}
	
	/**
	 * Binds the header views and sets up the title bar. For another user's page the avatar tap is
	 * replaced by a big-picture preview and the camera icon's listener is removed; the icon is
	 * hidden in both modes.
	 */
	private void initHeaderView() {
		mHeaderView = (RelativeLayout)findViewById(R.id.header_view);
		mHeaderBg = (WxCustomNetworkImageView) mHeaderView.findViewById(R.id.header_bg);
		
		
		mAvatar = (WxNetworkCircleImageView) mHeaderView.findViewById(R.id.avatar);
		mAvatarTakePhotoIcon = (ImageView) mHeaderView.findViewById(R.id.avatar_takephoto);
		mAvatar.setOnClickListener(this);
		mAvatarTakePhotoIcon.setOnClickListener(this);
		mNick = (TextView) mHeaderView.findViewById(R.id.nick);
		mSexIcon = (ImageView) mHeaderView.findViewById(R.id.sex_icon);
		mAchievement = (TextView) mHeaderView.findViewById(R.id.achievement);
		
		if(!isFromMySelf){
			mAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_IndividualFanAvatar");
					mHeadSaveHelper.showBigHeadWindowForLightService(
							mBuyerProfile.getAvatar());
				}
			});
			mAvatarTakePhotoIcon.setOnClickListener(null);
		}
		mAvatarTakePhotoIcon.setVisibility(View.GONE);
		// The title line is hidden and the title made transparent so the bar sits over the header
		// image.
		findViewById(R.id.title_line).setVisibility(View.GONE);
		findViewById(R.id.title).setBackgroundColor(Color.TRANSPARENT);
		((TextView)findViewById(R.id.title_back)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ls_personal_back_bg, 0, 0, 0);
		
        //返回事件设置
		setBackListener();
		
	}
	
	@Override
	public void onClick(View v) {
		// Handles clicks from several views; after the switch, a separate reference check handles
		// the empty-tip text.
		switch(v.getId()){
		
		case R.id.title_button://消息按钮
			LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_Messages");
			IConversation conversation = LsNoticeManager.getConversation();
			// Returning here skips the empty-tip check below as well.
			if (conversation == null) {
				Toast.makeText(this, "无活动消息!", Toast.LENGTH_SHORT).show();
				return;
			}
			// The conversation is marked read before the message page opens, so its unread count
			// clears first.
			WangXinApi.getInstance().getAccount().getConversationManager()
					.markAllRead(conversation);
			Intent intent = new Intent(this, PluginSecondPageActivity.class);
			intent.putExtra("KEY_PLUGIN_ID", Long.parseLong("407"));
			intent.putExtra("KEY_IS_OPERATIONMSG", true);
			startActivity(intent);
			break;
		case R.id.big_head_view:
			mHeadSaveHelper.hideBigHeadWindow();
			break;
		// Both views open the change-avatar dialog; this case is reached only in self mode, since
		// otherwise the listeners were replaced.
		case R.id.avatar:
		case R.id.avatar_takephoto:
			LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_ChangeAvatar");
			showDialog();
			break;
		
		
		case R.id.title_feedback:
			Intent intent2 = new Intent();
			intent2.setClass(LsCustomerActivity.this, CustomHybridActivity.class);
			intent2.putExtra("URL",
					"http://feedback.example/h5/m/feedbacks?productId=170&source=qing");
			// The hybrid page is asked to require login; open menus are dismissed after it is
			// launched.
			intent2.putExtra("needLogin", true);
			intent2.putExtra("plugin_title", getResources().getString(R.string.question_feedback));
			startActivity(intent2);
			hidePopUpWindow();
			break;
		default:
			break;
		}
		if(v==mEmpty){
			String text = mEmpty.getText().toString();
			// Text containing "行家" opens main tab 2; any other text, including empty, opens tab 1.
			if(!TextUtils.isEmpty(text)&&text.contains("行家")){
				LsTransGate
				.gotoLsMain(LsCustomerActivity.this, 2);
			}else{
				LsTransGate
				.gotoLsMain(LsCustomerActivity.this, 1);
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the EventBus registration made in initLsViews.
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Offers three actions by index: 0 previews the current avatar, 1 takes a photo, and any other
	 * index picks from the album.
	 */
	protected void showDialog() {
        String arr[] = {getResources().getString(R.string.preview_big_head_pic), getResources().getString(R.string.set_photo_choice), getResources().getString(R.string.set_album_choice)};
        WxAlertDialog.Builder ab = new WxAlertDialog.Builder(this);
        ab.setTitle(getResources().getString(R.string.set_head_title)).setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
					LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_ChangeAvatar_Preview");
                    mHeadSaveHelper.showBigHeadWindowForLightService(mBuyerProfile.getAvatar());
                } else if (which == 1) {
					LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_ChangeAvatar_Camera");
                    mHeadSaveHelper.chooseCameraHead();
                } else {
					LsTbsWrapper.ctrlClickedButton(TAG, "QFW_Click_ChangeAvatar_Photo");
                    mHeadSaveHelper.chooseAlbumHead();
                }
            }
        });
        ab.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        ab.create().show();
	}
	
	@Override
	protected void initLsViews() {
		//加载大部分布局控件
		initView();
		
		//注册消息事件
		EventBus.getDefault().register(this);
	}
	/**
	 * No custom fail or empty texts are supplied, and a refresh button is requested when loading
	 * fails.
	 */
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
	protected OnClickListener getEmptyTextActionClickListener() {
		return null;
	}
	/**
	 * 重新刷新数据回调
	 */
	@Override
	protected void reFresh() {
		reFlashData();
	}
	
	/**
	 * Each popup is dismissed only if it was created.
	 */
	private void hidePopUpWindow() {
		if (menu != null) {
			menu.dismiss();
		}
		if (menBg != null) {
			menBg.dismiss();
		}
	}
	/**
	 * The local path of the image chosen in HeadSaveHelper goes straight to the upload.
	 */
	@Override
	public void setImagePath(String path) {//获取HeadSaveHelper中选择的头像的本地路径
		setUserAvatarPath(path);
	}
	@Override
	public void setImageBitmap(Bitmap bitmap) {//获取HeadSaveHelper中选择的图片的Bitmap
		
	}
	@Override
	public void setServerPath(String serverPath) {//获取HeadSaveHelper中设置头像服务器返回的url
		
	}
	
	/**
	 * Each back press closes one layer, checked in this order: the big avatar window, then the
	 * content's popup, and only then the normal back action.
	 */
	@Override
	public void onBackPressed() {
		if (mHeadSaveHelper != null
				&& mHeadSaveHelper.getImagePopupWindow() != null
				&& mHeadSaveHelper.getImagePopupWindow().isShowing())
			mHeadSaveHelper.hideBigHeadWindow();
		else if (customer_content != null
				&& customer_content.getmPopupWindow() != null
				&& customer_content.getmPopupWindow().isShowing())
			customer_content.getmPopupWindow().hidePopUpWindow();
		else
			super.onBackPressed();
	}
	
	/**
	 * Uploads a new avatar. With no network it shows a toast and stops. The progress dialog is
	 * created once and reused afterwards. The upload runs only when the inherited account is
	 * present.
	 */
	private void setUserAvatarPath(String avatarPath) {
		if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
			NotificationUtils.showToast(R.string.net_null, this);
			return;
		} else {
			if (avatarDialog == null) {
	            avatarDialog = ProgressDialog.show(this, getResources().getString(R.string.setting_hint),
	            		getResources().getString(R.string.setting_updateing_avator), true, true);
	        } else {
	            avatarDialog.show();
	        }
			if (mAccount != null) {
				mAccount.setAvatarPath(avatarPath, new IWxCallback() {
					@Override
					public void onSuccess(Object... results) {
						avatarDialog.cancel();
						// Success must carry exactly one result, the local path; anything else is
						// treated as error 11.
						if (results == null || results.length != 1) {
							onError(11, "");
						} 
						else {
							final String localPath = (String)results[0];
							if (localPath != null) {
								mAvatarPath = localPath;
								// The profile takes the local path as its avatar and is persisted
								// before the header is redrawn.
								mBuyerProfile.setAvatar(mAvatarPath);
								if(mlsBuyerProfileDao!=null){
									mlsBuyerProfileDao.insertOrReplace(mBuyerProfile.convertToLsBuyerProfile());
								}
								// The head refresh is posted to the main looper so its view
								// changes happen on the UI thread.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										refreshHead();
									}
								});
							} else
								onError(11, "");
						}
					}
					
					@Override
					public void onError(int code, String info) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								NotificationUtils.showToast("修改头像失败", LsCustomerActivity.this);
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
	}
	
	/**
	 * Prefers a valid bitmap from the in-memory cache for the new avatar path and shows it
	 * directly, with the background reset to the unblurred image. Otherwise it shows the default
	 * head and loads the thumbnail URL through the image loader.
	 */
	private void refreshHead() {
		// 更新UI(新头像存于IM内存中)
		BitmapCache mCache = BitmapCache.getInstance(4);
		if (mAccount != null && mCache != null && mAvatar != null) {
			Bitmap bitmap = mCache.get(mAvatarPath);
			if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
				mAvatar.setImageBitmap(bitmap);
				if (!TextUtils.isEmpty(mAvatarPath)) {
					String avatarPath2 = CommonUtil.getCustomCdnThumbURL(mAvatar,mAvatarPath,
							120);
					if (avatarPath2.startsWith("https"))
						avatarPath2 = avatarPath2.replaceFirst("https", "http");
					mHeaderBg.setNeedGaussianBlur(false);
					mHeaderBg.setScaleType(ScaleType.CENTER_CROP);
					mHeaderBg.setImageResource(R.drawable.ls_person_center_head_bg);
				}
			} else {
				// 使用默认头像，再从ICON服务器上下载到内存
				mAvatar.setDefaultImageResId(R.drawable.ls_default_head);
				mAvatar.setErrorImageResId(R.drawable.ls_default_head);
				if (!TextUtils.isEmpty(mAvatarPath)) {
					String avatarPath2 = CommonUtil.getCustomCdnThumbURL(mAvatar,mAvatarPath,
							120);
					if(avatarPath2.startsWith("https")) {
						avatarPath2 = avatarPath2.replaceFirst("https", "http");
					}
					mAvatar.setImageUrlEnabled(avatarPath2, mImageLoader);
					mAvatar.setBorderWidth(CommonUtil.dip2px(this, 3));
					mAvatar.setBorderColor(Color.parseColor("#32FFFFFF"));
				}
			}
		}
	}
	
	
	/**
	 * Applies results from the edit and order screens to the profile or the matching row. Any
	 * other request code, or a non-OK result, goes to HeadSaveHelper, followed by a header redraw.
	 * The content view is then always updated from the profile.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branch reads the "nick" extra from data without checking data for null; the name
		// label and stored profile are updated together.
		if(resultCode == RESULT_OK&&requestCode==MODIFY_NICK_REQUEST_CODE){
			String changedNick = data.getStringExtra("nick");
			mBuyerProfile.setName(changedNick);
			mNick.setText(changedNick);
			if(mlsBuyerProfileDao!=null){
				mlsBuyerProfileDao.insertOrReplace(mBuyerProfile.convertToLsBuyerProfile());
			}
		}else if(resultCode == RESULT_OK&&requestCode==MODIFY_INTRODUCTION_REQUEST_CODE){
			// Despite the variable name, this value is the introduction and is saved as the brief.
			String changedNick = data.getStringExtra("introduction");
			mBuyerProfile.setBrief(changedNick);
			if(mlsBuyerProfileDao!=null){
				mlsBuyerProfileDao.insertOrReplace(mBuyerProfile.convertToLsBuyerProfile());
			}
		}else if(resultCode == RESULT_OK&&requestCode==VIEW_ORDER_DETAIL_REQUEST_CODE){
			if(data!=null){
				String tradeRecordId = data.getStringExtra("order_id");
				String userStatus = data.getStringExtra("user_status");
				String frontStatus = data.getStringExtra("front_status");
				String paymentStatus = data.getStringExtra("payment_status");
				// Only the three status fields are copied, onto the first row with an equal trade
				// record id.
				List<DataList> dataList = mActivityAdapter != null ? mActivityAdapter.getData() : null;
				if(!TextUtils.isEmpty(tradeRecordId)&&dataList!=null&&dataList.size()>0){
					for(DataList tmp:dataList){
						if(tradeRecordId.equals(tmp.getTradeRecordId())){
							tmp.setUserStatus(userStatus);
							tmp.setFrontStatus(frontStatus);
							tmp.setPaymentStatus(paymentStatus);
							mActivityAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}else{//拍照或者选择本地图片上传
			mHeadSaveHelper.onActivityResult(requestCode, resultCode, data,
	                5);
			updateHeaderView();
		}
		//此行代码，描述界面全部更新
		customer_content.updateView(mBuyerProfile);
	}
}

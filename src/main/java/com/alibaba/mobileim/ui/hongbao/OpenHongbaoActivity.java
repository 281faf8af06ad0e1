/*
 * Shows the details of one red packet (hongbao): a header with the sender's avatar, name, note and
 * an amount summary, a paged list of the people who took a share, and an inline text box for
 * leaving a message on a row. onCreate reads the packet id, sender nick, type and status from the
 * intent, builds the views, then asks the presenter for the first page of 20 details and the kit
 * for the packet config. The network callbacks post their results to the main-thread handler,
 * which fills the shared list and the header only once mViewInited is set. Pulling up fetches the
 * next page with the saved next key until the server returns none, and the sender's profile
 * updates are listened for from onCreate until onDestroy.
 */
package com.alibaba.mobileim.ui.hongbao;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.openim.hongbao.R;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.fundamental.widget.RoundedImageView;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase.Mode;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase.OnRefreshListener2;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.lib.custom.HongbaoCustomManager;
import com.alibaba.mobileim.lib.custom.HongbaoCustomUI;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.hongbao.LeaveHongbaoMessageResponse;
import com.alibaba.mobileim.lib.model.hongbao.OpenHongbaosModel;
import com.alibaba.mobileim.lib.model.hongbao.QueryHongbaoConfigResponse;
import com.alibaba.mobileim.lib.model.hongbao.QueryHongbaoDetailsResponse;
import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoKitProcesser;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.CoAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class OpenHongbaoActivity extends IMBaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OpenHongbaoContract.View {

	private static final String TAG = "OpenHongbao@HB";

	private OpenHongbaoAdapter mOpenHongbaoAdapter;
	private ListView mMessageListView;
	private YWIMKit mIMKit;
	private TextView title;
	/**
	 * Set in onCreate: 1 when the sender nick is the current user (a sent packet), 2 otherwise; it
	 * drives the title, the bind-account click handler and which summary text handleHongbaoDesc
	 * writes.
	 */
	private int mType = 2; // 默认是收到红包
	private OpenHongbaoActivity mContext;
	private PullToRefreshListView mPullToRefreshListView;
	private View mShowMyHongbaoRecordLayout;

	/**
	 * Replaced by the status of the first details response; 4 and 3 select the fully-taken and
	 * expired summary texts, and any other value the still-open text.
	 */
	private int mHongbaoStatus = 1; // 默认值，等待被领取
	/**
	 * Backing list shared with the adapter: the first page replaces its content and later pages
	 * are appended, always on the main thread and always followed by an adapter notification.
	 */
	private List<OpenHongbaosModel> mOpenHongbaoList = new ArrayList<OpenHongbaosModel>();
	/**
	 * True only when the last details response carried a non-empty next key; it stays false until
	 * the first response arrives, so early pull-ups end at once.
	 */
	private boolean mIsHasMore;
	/**
	 * Key returned by the server for the following page; it is passed back unchanged on the next
	 * pull-up and is null before the first response.
	 */
	private String mMoreNextKey;
	private CoAlertDialog mFirtstTimeUnPackageAlertDialog;
	private View mHeadView;
	private View mBottomView;
	private String m_aliwx_hongbao_open_sent_hongbao_desc_string;
	private String m_aliwx_hongbao_total_amount_string;
	//发送方显示头像
	private RoundedImageView m_aliwx_pic;
	//发送方显示名字
	private TextView m_aliwx_showname;
	private TextView m_aliwx_showtext;
	private TextView m_aliwx_note;
	//红包领取信息
	private TextView m_aliwx_desc;
	//查看我的红包记录
	private TextView m_aliwx_show_my_hongbao_record;
	private TextView m_aliwx_bind_alipay_account;
	private TextView m_aliwx_self_amount;
	private LinearLayout m_aliwx_bind_alipay_account_linear;
	private LinearLayout m_aliwx_self_amount_linear;

	private String mHongbaoUniqueId;
	private String mHongbaoUserNick;
	/**
	 * Overwritten in onCreate from the intent, where a missing extra gives 1, not this 0.
	 */
	private int mHongbaoType = 0; // 默认是口令红包,0口令红包，1拼手气红包，2普通红包

	/**
	 * Guards initPullToRefreshView so its setup runs only once.
	 */
	private boolean mIsPullListviewInited;
	private IContactProfileUpdateListener mContactProfileUpdateListener;
	/**
	 * Created with the activity on the main thread, so runnables posted from network callbacks run
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private IYWContactService contactService;
	public static final String EXTRA_USER_NICK = "extraUserNick";
	public static final String EXTRA_UNIQUE_ID = "extraUniqueId";
	public static final String EXTRA_HONGBAO_TYPE = "extraHongbaoType";
	public static final String EXTRA_HONGBAO_STATUS = "extraHongbaoStatus";

	private EditText m_aliwx_leave_message_inputtext;

	/**
	 * Screen height in pixels and density, read once in onCreate and used by handleBottomLayout to
	 * estimate the free space under the list.
	 */
	private int mHeightPixels;
	private float mDensity;
	/**
	 * Set at the end of initView; posted callbacks check it so that they never touch views before
	 * they exist.
	 */
	private boolean mViewInited = false;
	
	
    // 部分机型软键盘回车不触发编辑动作，改为监听文本变化
	
	private boolean mNeedReturnAdaptation =false;
	
	private String mBrand ;
	
	/**
	 * Text of the last message sent, handed to the row's callback once the request is made.
	 */
	private String mCurrentHongbaoLeaveMessage;
	
	/**
	 * List position of the row whose leave-message button was tapped, used to scroll that row into
	 * view.
	 */
	private int mCurrentHongbaoLeaveMessagePosition;
	/**
	 * Callback taken from the tapped row's tag; it updates that row with the sent message.
	 */
	private com.alibaba.mobileim.channel.event.IWxCallback mCurrentInputTextCallback;
	
	/**
	 * View.setTag(int, Object) only accepts keys that are application resource ids, so two
	 * existing animation resource ids serve as tag keys for a row's callback and position; the
	 * adapter must tag rows with these same keys.
	 */
	public static int CALLBAK_KEY = com.alibaba.mobileim.R.anim.abc_fade_in; 
	public static int POSITION_KEY = com.alibaba.mobileim.R.anim.abc_grow_fade_in_from_bottom; 


	/**
	 * Order matters: the mediator is created before initView, which uses it; mType is set before
	 * initView because initChangeStyle reads it; the adapter is set after initView so the header
	 * is already added, as older ListView versions reject headers added after setAdapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.aliwx_open_hongbao_layout);
		mContext = this;
		mIMKit = (YWIMKit) YWAPI.getIMKitInstance(
				mUserContext.getShortUserId(), mUserContext.getAppkey());
		contactService = mIMKit.getContactService();
		mHeightPixels = getResources().getDisplayMetrics().heightPixels;
		mDensity = getResources().getDisplayMetrics().density;
		mHongbaoUserNick = getIntent().getStringExtra(EXTRA_USER_NICK);
		mHongbaoUniqueId = getIntent().getStringExtra(EXTRA_UNIQUE_ID);
		mHongbaoType = getIntent().getIntExtra(EXTRA_HONGBAO_TYPE, 1);
		mHongbaoStatus = getIntent().getIntExtra(EXTRA_HONGBAO_STATUS, 1);
		mOpenHongbaoMediator = new OpenHongbaoMediator();
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Both ids go through tbIdToHupanId so they are compared in the same form; a null nick
		// always counts as a received packet.
		if (mHongbaoUserNick != null
				&& AccountUtils.tbIdToHupanId(mHongbaoUserNick).equals(
						AccountUtils.tbIdToHupanId(mUserContext.getLongUserId()))) { // 发送红包
			mType = 1;
		} else {
			mType = 2;
		}

		initView();
		initContactProfileUpdateListener();
		addListeners();

		m_aliwx_hongbao_open_sent_hongbao_desc_string = mContext.getResources().getString(
				R.string.aliwx_hongbao_open_sent_hongbao_desc);
		m_aliwx_hongbao_total_amount_string = mContext.getResources().getString(
				R.string.aliwx_hongbao_total_amount);
		mOpenHongbaoAdapter = new OpenHongbaoAdapter(mOpenHongbaoList,
				OpenHongbaoActivity.this, mUserContext, mLeaveMessageOnClickListener);
		mMessageListView.setAdapter(mOpenHongbaoAdapter);

		mPresenter = new OpenHongbaoPresenter();
		// First page: page size 20 and a null next key, with the results going to
		// mOpenHongbaoInitCallback.
		mPresenter.queryHongbaoDetails(mIMKit.getAccount().getWxAccount(), mHongbaoUniqueId, 20, null, mHongbaoUserNick, mOpenHongbaoInitCallback);
		HongbaoKitProcesser.queryHongbaoConfig(mIMKit.getAccount().getWxAccount(), mConfigCallback);
		// The avatar is loaded only for nicks longer than 8 characters, first from the locally
		// known contact, and through the asynchronous lookup when there is no contact or it has no
		// avatar path.
		if (mHongbaoUserNick != null && mHongbaoUserNick.length() > 8) {
			IYWContact wxImContact = null;
			if(mIMKit != null && mIMKit.getContactService() != null){
				wxImContact = mIMKit.getContactService().getWXIMContact(AccountInfoTools.getShortUserID(mHongbaoUserNick));
			}
			if(wxImContact != null){
				String avatarPath = wxImContact.getAvatarPath();
				if(!TextUtils.isEmpty(avatarPath)){
					m_aliwx_pic.setIMImageUrl(avatarPath);
				}else {
					handleAsyncSetheadView();
				}
			}else{
				handleAsyncSetheadView();
			}
		}
        // The name is set now and again each time the profile listener reports an update.
        setShowName();
		
        UTWrapper.controlClick("", "Hongbao_View");
	}

	/**
	 * Looks the sender up by short user id and the current user's app key; on a success carrying
	 * exactly one Contact it posts the avatar change to the UI thread, because the callback may
	 * arrive on another thread. Errors leave the header image unchanged.
	 */
	private void handleAsyncSetheadView() {
		IWxCallback wxCallback = new IWxCallback(){

			@Override
			public void onSuccess(final Object... objects) {
				if(objects != null && objects.length == 1){
					if(objects[0] instanceof Contact){
						Contact wxImContact = (Contact) objects[0];
						if (wxImContact != null) {
							WxLog.d(TAG, "getAvatarPath:" + wxImContact.getAvatarPath());
							final Contact contact = wxImContact;
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									m_aliwx_pic.setIMImageUrl(contact.getAvatarPath());
									
								}
							});
							
							
						}
					}
				}
			}

			@Override
			public void onError(int i, String s) {
			}

			@Override
			public void onProgress(int i) {
		
			}
		};
		if(mIMKit != null && mIMKit.getContactService() != null){
			mIMKit.getContactService().getWXIMContact(new YWAppContactImpl(new YWAppContactImpl.YWAppContactImplBuilder(AccountInfoTools.getShortUserID(mHongbaoUserNick), mUserContext.getAppkey())),wxCallback);
		}
	
	}

	/**
	 * Runs after initTopLayout because it wires the bind-account view inflated there; only
	 * received packets get the bind click handler.
	 */
	private void initChangeStyle() {
		if (mType == 1) {// 发送红包
			title.setText(R.string.aliwx_hongbao_send_title);
		} else {// 收到红包
			title.setText(R.string.aliwx_hongbao_receive_title);
			m_aliwx_bind_alipay_account.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap rejected by IMClickManager's throttle check is ignored, so quick
					// repeated taps do not open the screen more than once.
					if (!IMClickManager.getInstance().isClickable700ms(R.id.aliwx_hongbao_bind_button)) {
						return;
					}
					HongbaoKitProcesser.startMyHongbaoActivity(mContext, mUserContext);
					UTWrapper.controlClick("OpenHongbao", "ClickBoundAlipayAccount");

				}
			});
		}
	}
	
	private void mockHongbaoDetail() {
		mQueryHongbaoDetailsResponse = new QueryHongbaoDetailsResponse();
		mQueryHongbaoDetailsResponse.setAmount(125.88);
		mQueryHongbaoDetailsResponse.setSize(10);
		mQueryHongbaoDetailsResponse.setNote("恭喜发财，大吉大利！");
		mQueryHongbaoDetailsResponse.setTaken_num(8);
		ArrayList<OpenHongbaosModel> list = new ArrayList<OpenHongbaosModel>();
		
		for (int i=0; i<20; i++) {
			mockAddDetails(list, i);
		}
		mQueryHongbaoDetailsResponse.setDetails(list);
		
		onGetOpenHongbaoDetailSuccess(false);
	}

	private void mockAddDetails(ArrayList<OpenHongbaosModel> list, int i) {
		OpenHongbaosModel m = new OpenHongbaosModel();
		m.setAmount(i+10);
		m.setTimestamp(System.currentTimeMillis());
		
		if (i == 0) {
			m.setReceiver(mUserContext.getLongUserId());
		} else {
			m.setReceiver("userNick" +i);
			m.setMessage("Message" + i);
		}
		
		list.add(m);
	}

	/**
	 * initPullToRefreshView must run first, as it sets mMessageListView, which initListView and
	 * initTopLayout use; initTopLayout must precede initChangeStyle and the mediator setup needs
	 * the content view already set.
	 */
	private void initView() {
		initTitle();
		initPullToRefreshView();
		initListView();
		initTopLayout();
		initChangeStyle();
		initInputText();
		mOpenHongbaoMediator.initRedPackageProgressWindow(getWindow().getDecorView(), OpenHongbaoActivity.this, mUserContext);
		mViewInited = true;
	}

	private void initTitle() {
		View back = findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.title_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!IMClickManager.getInstance().isClickable700ms(R.id.title_button)) {
							return;
						}
						HongbaoKitProcesser.startHongbaoHelpActivity(mContext);
					}
				});
	}

	/**
	 * Inflates the header only once; custom UI overrides apply only when the background resource
	 * id or corner radius is positive, otherwise the layout defaults stay.
	 */
	private void initTopLayout() {
		if (mHeadView == null) {
			mHeadView = getLayoutInflater().inflate(
					R.layout.aliwx_open_hongbao_top_layout, null);
			m_aliwx_pic = (RoundedImageView) mHeadView.findViewById(R.id.aliwx_pic);
			HongbaoCustomUI hongbaoCustomUI = HongbaoCustomManager.getInstance().getHongbaoCustomUI();
			if(hongbaoCustomUI != null){
				int topBgRes = hongbaoCustomUI.getRedPocketTopBg();
				if(topBgRes > 0){
					((ImageView)mHeadView.findViewById(R.id.aliwx_hongbao_top_bg_iv)).setImageResource(topBgRes);
				}
				float headViewCornerRadius = hongbaoCustomUI.getHeadViewCornerRadius();
				if(headViewCornerRadius > 0.0f){
					m_aliwx_pic.setCornerRadius(headViewCornerRadius);
				}
			}	
			m_aliwx_pic.setEnable(true);
			m_aliwx_showname = (TextView) mHeadView.findViewById(R.id.aliwx_showname);
			m_aliwx_showtext = (TextView) mHeadView.findViewById(R.id.aliwx_showtext);
			m_aliwx_note = (TextView) mHeadView.findViewById(R.id.aliwx_note);
			m_aliwx_desc = (TextView) mHeadView.findViewById(R.id.aliwx_desc);
			m_aliwx_bind_alipay_account_linear = (LinearLayout) mHeadView
					.findViewById(R.id.aliwx_bind_alipay_account_linear);
			m_aliwx_self_amount_linear = (LinearLayout) mHeadView
					.findViewById(R.id.aliwx_self_amount_linear);
			m_aliwx_self_amount = (TextView) mHeadView
					.findViewById(R.id.aliwx_self_amount);
			m_aliwx_bind_alipay_account = (TextView) mHeadView
					.findViewById(R.id.aliwx_bind_alipay_account);
			// Passing false makes the header not selectable, so taps on it are not reported as
			// item clicks.
			mMessageListView.addHeaderView(mHeadView, null, false);

		}
	}
	
	/**
	 * Footer used instead of the fixed record layout; it is inflated and added at most once, and
	 * only when handleBottomLayout finds too little room under the list.
	 */
	private void initBottomLayout() {
		if (mBottomView == null) {
			mBottomView = getLayoutInflater().inflate(
					R.layout.aliwx_open_hongbao_bottom_layout, null);
			m_aliwx_show_my_hongbao_record = (TextView) mBottomView
					.findViewById(R.id.aliwx_show_my_hongbao_record);
			m_aliwx_show_my_hongbao_record
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (!IMClickManager.getInstance().isClickable700ms(R.id.aliwx_show_my_hongbao_record)) {
								return;
							}
							HongbaoKitProcesser.startMyHongbaoActivity(mContext, mUserContext);
							UTWrapper.controlClick("OpenHongbao", "MyHongbaoRecord");
						}
					});
			mMessageListView.addFooterView(mBottomView, null, false);
		}
	}
	
	/**
	 * Synchronized together with the flag so the pull-to-refresh setup runs once; only pull-up is
	 * enabled, which drives paging.
	 */
	private synchronized void initPullToRefreshView() {
		if (!mIsPullListviewInited) {
			mIsPullListviewInited = true;
			
			mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_hongbaolist);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mMessageListView = mPullToRefreshListView.getRefreshableView();
			mPullToRefreshListView.setMode(Mode.PULL_UP_TO_REFRESH);
			mPullToRefreshListView.setPullToRefreshEnabled(true);
			mPullToRefreshListView.setPullLabel("向上滑动加载更多…",Mode.PULL_UP_TO_REFRESH);
			mPullToRefreshListView.setReleaseLabel("释放立即刷新…",Mode.PULL_UP_TO_REFRESH);
			mPullToRefreshListView.setRefreshingLabel("正在加载…",Mode.PULL_UP_TO_REFRESH);
			mPullToRefreshListView.setShowIndicator(false);
			mPullToRefreshListView.setDisableScrollingWhileRefreshing(false);
			mPullToRefreshListView
					.setOnRefreshListener(new OnRefreshListener2() {
						@Override
						public void onPullDownToRefresh() {

						}

						@Override
						public void onPullUpToRefresh() {
							// With no further page the refresh ends at once and no request is
							// made.
							if (!mIsHasMore) {
								mPullToRefreshListView
										.onRefreshComplete(false, false);
							} else {
								// Requests the next 20 details with the saved key;
								// mOpenHongbaoMoreCallback appends them.
								mPresenter.queryHongbaoDetails(mIMKit.getAccount().getWxAccount(),
										mHongbaoUniqueId, 20, mMoreNextKey, mHongbaoUserNick, mOpenHongbaoMoreCallback);
							}
						}
					});

			// Fixed entry to the user's record list, shown or hidden by handleBottomLayout
			// depending on the space left.
			mShowMyHongbaoRecordLayout = findViewById(R.id.aliwx_show_my_hongbao_record_layout);
			mShowMyHongbaoRecordLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!IMClickManager.getInstance().isClickable700ms(R.id.aliwx_show_my_hongbao_record_layout)) {
						return;
					}
					HongbaoKitProcesser.startMyHongbaoActivity(mContext, mUserContext);
					UTWrapper.controlClick("OpenHongbao", "MyHongbaoRecord");
				}
			});
		} 
	}

	/**
	 * Does nothing when mMessageListView is still null, which is why initPullToRefreshView is
	 * called first.
	 */
	private void initListView() {
		if (mMessageListView != null) {
			mMessageListView.setOnItemClickListener(this);
			mMessageListView.setOnItemLongClickListener(this);
			mMessageListView.setOnScrollListener(this);	
		}
	}

	/**
	 * Latest details response; both detail callbacks overwrite it just before
	 * onGetOpenHongbaoDetailSuccess reads it on the UI thread.
	 */
	private QueryHongbaoDetailsResponse mQueryHongbaoDetailsResponse;

	// 查询红包详情初始化数据
	IWxCallback mOpenHongbaoInitCallback = new IWxCallback() {

		@Override
		public void onSuccess(Object... objects) {
			if(objects != null && objects.length > 0){
				if(objects[0] instanceof  QueryHongbaoDetailsResponse){
					mQueryHongbaoDetailsResponse = (QueryHongbaoDetailsResponse) objects[0];
					onGetOpenHongbaoDetailSuccess(false);
				}
			}
		}

		@Override
		public void onProgress(int i) {
		}

		@Override
		public void onError(final int code, final String info) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mPullToRefreshListView.onRefreshComplete(false, true);
					if(TextUtils.isEmpty(info)){
						Toast.makeText(
								mContext,
								mContext.getString(R.string.aliwx_hongbao_query_hongbao_detail_fail),
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(
								mContext,
								info,
								Toast.LENGTH_SHORT).show();
					}

					String errorMessage = "queryHongbaoDetailInit onError >> code = " + code + "; info = " + info;
					mOpenHongbaoMediator.hideRedPackageProgressAndCover();
				}
			});
		}
	};
	
	// 查询红包详情更多数据
	IWxCallback mOpenHongbaoMoreCallback = new IWxCallback() {

		@Override
		public void onSuccess(Object... objects) {
			if(objects != null && objects.length > 0){
				if(objects[0] instanceof QueryHongbaoDetailsResponse){
					mQueryHongbaoDetailsResponse = (QueryHongbaoDetailsResponse) objects[0];
					onGetOpenHongbaoDetailSuccess(true);
				}
				
			}
		}

		@Override
		public void onProgress(int i) {
		}

		@Override
		public void onError(final int code, final String info) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshListView.onRefreshComplete(false, true);
					if(TextUtils.isEmpty(info)){
						Toast.makeText(
								mContext,
								mContext.getString(R.string.aliwx_hongbao_query_hongbao_detail_more_fail),
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
					}
					String errorMessage = "queryHongbaoDetailMore onError >> code = " + code + "; info = " + info;
				}
			});
		}
	};

	/**
	 * Reads the row's callback and position from its tags; the position tag must be a non-null
	 * Integer or the unboxing throws. The row is scrolled into view before the input box and
	 * keyboard appear.
	 */
	private View.OnClickListener mLeaveMessageOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (!IMClickManager.getInstance().isClickable700ms(R.id.aliwx_leave_comment)) {
				return;
			} 
			
			mCurrentInputTextCallback =(com.alibaba.mobileim.channel.event.IWxCallback) v.getTag(CALLBAK_KEY);
			mCurrentHongbaoLeaveMessagePosition = (Integer) (v.getTag(POSITION_KEY));
			mMessageListView.setSelection(mCurrentHongbaoLeaveMessagePosition);
			showInputText();
		}
	};
	
	
	IWxCallback mleaveHongbaoMessageCallback = new IWxCallback() {
		
		@Override
		public void onSuccess(Object... objects) {
			if(objects != null && objects.length>0){
				if(objects[0] instanceof LeaveHongbaoMessageResponse){
					
				}
			}
		}
		
		@Override
		public void onProgress(int progress) {
		}
		
		@Override
		public void onError(int code, String info) {
		}
	};
	
	

	/**
	 * Does nothing when no response is stored; otherwise all view work is posted to the UI thread
	 * and skipped until the views exist. isLoadMore decides between replacing and appending the
	 * list and whether the header summary is rebuilt.
	 */
	private void onGetOpenHongbaoDetailSuccess(final boolean isLoadMore) {
		if (mQueryHongbaoDetailsResponse != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mViewInited) {
						String msg = mQueryHongbaoDetailsResponse.getMsg();
						List<OpenHongbaosModel> details = mQueryHongbaoDetailsResponse.getDetails();
						// A null details list leaves the current rows untouched, even on a first
						// load.
						if (details != null) {
							if (!isLoadMore) {
								mOpenHongbaoList.clear();
							}
							mOpenHongbaoList.addAll(details);
						}
						mOpenHongbaoAdapter.notifyDataSetChangedWithAsyncLoad();


						// Taken from every page; a null or empty key ends paging.
						mMoreNextKey = mQueryHongbaoDetailsResponse.getNext_key();

						if (!isLoadMore) { // 第一次请求
							// Server amounts are divided by 100 for display, e.g. 12588 becomes
							// 125.88; m_taken_amount is this user's share, total_amount the packet
							// total and taken_amount the sum already taken.
							m_taken_amount = mQueryHongbaoDetailsResponse.getAmount() / 100.0; // 我的领取金额
							double total_amount = mQueryHongbaoDetailsResponse.getTotal_amount() / 100.0; // 红包总金额
							int taken_num = mQueryHongbaoDetailsResponse.getTaken_num(); // 已领取个数
							int size = mQueryHongbaoDetailsResponse.getSize(); // 红包个数
							String note = mQueryHongbaoDetailsResponse.getNote();
							m_pick_total_time = mQueryHongbaoDetailsResponse.getPick_total_time();
							m_flow_id = mQueryHongbaoDetailsResponse.getFlow_id();
							m_aliwx_note.setText(note);
							mHongbaoStatus = mQueryHongbaoDetailsResponse.getStatus();
							double taken_amount = mQueryHongbaoDetailsResponse.getTaken_amount() / 100.0; // 总共领取
							String pick_total_time = mQueryHongbaoDetailsResponse.getPick_total_time();
							int pickTotalTime = 0;
							// An empty or unparsable pick time stays 0 and is shown as 0秒 by
							// formatPickTotalTime.
							if (!TextUtils.isEmpty(pick_total_time)) {
								try {
									pickTotalTime = Integer.parseInt(pick_total_time);
								} catch (Throwable t) {
								}
							}
							handleHongbaoDesc(m_taken_amount, total_amount, taken_num,
									size, pickTotalTime, taken_amount);

						}

						// Once paging ends, pull-to-refresh is switched off and nothing in this
						// activity enables it again.
						mIsHasMore = !TextUtils.isEmpty(mMoreNextKey);
						if (!mIsHasMore) {
							mPullToRefreshListView.setPullToRefreshEnabled(false);
						}

						if (!isLoadMore) {
							mOpenHongbaoMediator.hideRedPackageProgressAndCover();
						}

						// A first load, or a later page that still has a key, keeps the load-more
						// labels; a later page with a null key switches all three labels to the
						// no-more text.
						if (!isLoadMore) {
							mPullToRefreshListView.setPullLabel("向上滑动加载更多…",
									Mode.PULL_UP_TO_REFRESH);
							mPullToRefreshListView.setReleaseLabel("释放立即刷新…",
									Mode.PULL_UP_TO_REFRESH);
							mPullToRefreshListView.setRefreshingLabel("正在加载…",
									Mode.PULL_UP_TO_REFRESH);
						} else if (mMoreNextKey != null) {
							mPullToRefreshListView.setPullLabel("向上滑动加载更多…",
									Mode.PULL_UP_TO_REFRESH);
							mPullToRefreshListView.setReleaseLabel("释放立即刷新…",
									Mode.PULL_UP_TO_REFRESH);
							mPullToRefreshListView.setRefreshingLabel("正在加载…",
									Mode.PULL_UP_TO_REFRESH);
						} else {
							mPullToRefreshListView.setPullLabel("没有更多了",
									Mode.PULL_UP_TO_REFRESH);
							mPullToRefreshListView.setReleaseLabel("没有更多了",
									Mode.PULL_UP_TO_REFRESH);
							mPullToRefreshListView.setRefreshingLabel("没有更多了",
									Mode.PULL_UP_TO_REFRESH);
						}
						mPullToRefreshListView.onRefreshComplete(false, true);
						
						// handleBottomLayout reads the header's height, which is only known after
						// layout, so it runs 500 ms later on the same handler.
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								handleBottomLayout();
							}
							
						},500);
						
						WxLog.d(TAG, "mQueryHongbaoDetailsResponse.getMsg="
								+ msg);
					}
				}

				// Type 0 shows only the total; types 1 and 2 add counts, amounts or the time taken
				// to empty the packet; any other type leaves the description untouched. Example: a
				// sent, still-open packet with 3 of 10 taken, taken_amount 12.34 and total 50.00
				// shows 已领取3/10个，共12.34/50.00元.
				public void handleHongbaoDesc(double m_taken_amount, double total_amount,
						int taken_num, int size, int pickTotalTime, double taken_amount) {
					if (mHongbaoType == 0) { // 口令红包
						handleTakenAmount(m_taken_amount);
						if (mType == 1) { // 发送红包
							if (mHongbaoStatus == 4) {
								String total_amount_string = String
										.format("%1$1.2f", total_amount);
								m_aliwx_desc.setText("红包金额"+ total_amount_string + "元");
							} else if (mHongbaoStatus == 3) {
								String total_amount_string = String
										.format("%1$1.2f", total_amount);
								m_aliwx_desc.setText("红包金额"+ total_amount_string + "元，该红包已过期");
							} else {
								String total_amount_string = String
										.format("%1$1.2f", total_amount);
								m_aliwx_desc.setText("红包金额"+ total_amount_string + "元，等待对方领取");
							}
						} else { // 收到红包
							String total_amount_string = String.format(
									"%1$1.2f", total_amount);
							m_aliwx_desc.setText("红包金额"+ total_amount_string + "元");
						}
					} else if (mHongbaoType == 1
							|| mHongbaoType == 2) { // 拼手气红包或者普通红包
						handleTakenAmount(m_taken_amount);
						if (mType == 1) { // 发送红包
							if (mHongbaoStatus == 4) {
								String total_amount_string = String
										.format("%1$1.2f", total_amount);
								String pickTotalTimeString = formatPickTotalTime(pickTotalTime);
								m_aliwx_desc.setText(size + "个红包，"
										+ "共" + total_amount_string + "元，"
										+ pickTotalTimeString + "被抢完");
							} else if (mHongbaoStatus == 3) {
								String m_taken_amount_string = String
										.format("%1$1.2f", taken_amount);
								String total_amount_string = String
										.format("%1$1.2f", total_amount);
								m_aliwx_desc.setText("已领取" + taken_num + "/"
										+ size + "个，" + "共" + m_taken_amount_string
										+ "/" + total_amount_string + "元，该红包已过期");
							} else {
								String m_taken_amount_string = String
										.format("%1$1.2f", taken_amount);
								String total_amount_string = String
										.format("%1$1.2f", total_amount);
								m_aliwx_desc.setText("已领取" + taken_num + "/"
										+ size + "个，" + "共" + m_taken_amount_string
										+ "/" + total_amount_string
										+ "元");
							}
						} else { // 收到红包
							if (mHongbaoStatus == 4) {
								String pickTotalTimeString = formatPickTotalTime(pickTotalTime);
								m_aliwx_desc.setText(size + "个红包，"
										+ pickTotalTimeString + "被抢完");
							} else if (mHongbaoStatus == 3) {
								m_aliwx_desc.setText("已领取" + taken_num + "/"
										+ size + "个，" + "该红包已过期");
							} else {
								m_aliwx_desc.setText("已领取" + taken_num + "/"
										+ size + "个");
							}
						}
					}
				}

				// Shows this user's share and the bind-account row only for a received packet with
				// a positive amount; otherwise both rows keep their layout visibility.
				public void handleTakenAmount(double amount) {
					if (mType == 2 && amount > 0.0) {// 收到红包
						m_aliwx_self_amount_linear.setVisibility(View.VISIBLE);
						m_aliwx_self_amount.setText(String
								.format(m_aliwx_hongbao_total_amount_string,
										amount));
						m_aliwx_bind_alipay_account_linear
								.setVisibility(View.VISIBLE);
					}
				}

			});

		}
	}
	
	/**
	 * 格式化被领取的总时间（秒）为：
	 * 3分7秒
	 * 2小时8分
	 * 1天8小时8分
	 */
	private String formatPickTotalTime(int pickTotalTime) {
		// Under 60 seconds only seconds are shown; otherwise minutes always appear, hours when
		// non-zero or when days are present, and seconds only under one hour. Examples: 187 gives
		// 3分7秒, 7680 gives 2小时8分, 86460 gives 1天0小时1分.
		StringBuilder sb = new StringBuilder();
		if (pickTotalTime < 60) {
			sb.append(pickTotalTime);
			sb.append("秒");
		} else {
			int seconds = pickTotalTime % 60;
			int minute = (pickTotalTime/60) % 60;
			int hour = (pickTotalTime/3600) % 24;
			int day = (pickTotalTime/(3600*24));
			boolean needHour = false;
			if (day > 0) {
				sb.append(day);
				sb.append("天");
				needHour = true;
			}
			
			if (hour >0 || needHour) {
				sb.append(hour);
				sb.append("小时");
			}
			sb.append(minute);
			sb.append("分");
			
			if (day == 0 && hour == 0) {
				sb.append(seconds);
				sb.append("秒");
			}
			
		}
		
		return sb.toString();
	}

	/**
	 * The listener refreshes the sender's name only after the views exist; it is registered in
	 * addListeners and removed in onDestroy.
	 */
	private void initContactProfileUpdateListener() {
		mContactProfileUpdateListener = new IContactProfileUpdateListener() {
			@Override
			public void onProfileUpdate(String userId, String appKey) {
				if (mViewInited) {
					setShowName();
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the profile listener added in onCreate, so the contact service no longer holds
		// this activity.
		removeListeners();
	}

	/**
	 * The cast requires the contact service to be a YWContactManagerImpl; any other implementation
	 * throws ClassCastException here.
	 */
	public void addListeners() {
		if(contactService != null){
			((YWContactManagerImpl) contactService)
					.addProfileUpdateListener(mContactProfileUpdateListener);
		}
	}

	public void removeListeners() {
		if(contactService != null){
			((YWContactManagerImpl) contactService)
					.removeProfileUpdateListener(mContactProfileUpdateListener);
		}
	}

	/**
	 * Uses the contact's show name when one exists and falls back to the short user id taken from
	 * the sender nick.
	 */
	private void setShowName() {
		if (mIMKit != null && contactService != null) {
			IYWContact tbContact = contactService.getContactProfileInfo(AccountInfoTools.getShortUserID(mHongbaoUserNick), AccountInfoTools.getAppkeyFromUserId(mHongbaoUserNick));
			if (tbContact == null || TextUtils.isEmpty(tbContact.getShowName())) {
				m_aliwx_showname.setText(AccountInfoTools
						.getShortUserID(mHongbaoUserNick));
			} else {
				m_aliwx_showname.setText(tbContact.getShowName());
			}
		}
	}

	/**
	 * Assigned in onCreate before any input box is shown or hidden.
	 */
	private InputMethodManager imm;

	private void initInputText() {
		m_aliwx_leave_message_inputtext = (EditText) findViewById(R.id.aliwx_leave_message_inputtext);
		// setMaxEms bounds the box's width in ems; it does not limit how many characters can be
		// typed.
		m_aliwx_leave_message_inputtext.setMaxEms(20);
		makeInputTextLeaveMessageOnKeyboarEnterClicked();
	}

	/**
	 * Makes the box visible, gives it focus and forces the soft keyboard open.
	 */
	private void showInputText() {
		m_aliwx_leave_message_inputtext.setVisibility(View.VISIBLE);
		m_aliwx_leave_message_inputtext.requestFocus();
		m_aliwx_leave_message_inputtext.requestFocusFromTouch();
		imm.showSoftInput(m_aliwx_leave_message_inputtext,
				InputMethodManager.SHOW_FORCED); // 强制显示键盘
	}

	/**
	 * BlackBerry devices get a single-line box; others send on the Send or Done action or an Enter
	 * key-down, while old Samsung devices watch the text for a typed newline instead.
	 */
	private void makeInputTextLeaveMessageOnKeyboarEnterClicked() {
		mBrand = android.os.Build.BRAND;
		//1.黑莓手机 需要设置成单行模式
		if ("RIM".equals(android.os.Build.MANUFACTURER) || "BlackBerry".equals(android.os.Build.BRAND)){
			m_aliwx_leave_message_inputtext.setSingleLine(true);
		}
		
		//2. samsung sdk <= 4.3 
		if ("samsung".equalsIgnoreCase(mBrand) && Build.VERSION.SDK_INT <= 18) {
			mNeedReturnAdaptation = true;
		}
		if (!mNeedReturnAdaptation) {
			m_aliwx_leave_message_inputtext
			.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEND
							|| actionId == EditorInfo.IME_ACTION_DONE
							|| (event != null
							&& KeyEvent.KEYCODE_ENTER == event
							.getKeyCode() && KeyEvent.ACTION_DOWN == event
							.getAction())) {
						leaveMessage();
						UTWrapper.controlClick("OpenHongbao", "LeaveMessage");
						// Returning true consumes the action, so the Enter press does not also
						// reach the box.
						return true;
					} 
					return false;
				}
			});
		} else {
			m_aliwx_leave_message_inputtext.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if(mNeedReturnAdaptation && s.length() > 0) {
						// The watcher removes itself before editing the text so the delete below
						// does not call afterTextChanged again; it is added back in both branches.
						m_aliwx_leave_message_inputtext.removeTextChangedListener(this);
						char lastAddChar = s.charAt(s.length()-1);
						if (lastAddChar == '\n') {
							// The typed newline is stripped before sending, so it never becomes
							// part of the message.
							s.delete(s.length()-1, s.length());
							m_aliwx_leave_message_inputtext.clearFocus();
							leaveMessage();
							m_aliwx_leave_message_inputtext.addTextChangedListener(this);
							UTWrapper.controlClick("OpenHongbao", "LeaveMessage");
						} else {
							m_aliwx_leave_message_inputtext.addTextChangedListener(this);
						}
					}
					
				}
			});
		}
		
	}

	/**
	 * Hides the box and the keyboard and clears focus so the box no longer takes key input.
	 */
	private void hideInputText() {
		m_aliwx_leave_message_inputtext.setVisibility(View.GONE);
		View view = m_aliwx_leave_message_inputtext;
		if(view != null){
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		
		if (m_aliwx_leave_message_inputtext.hasFocus()) {
			if(m_aliwx_leave_message_inputtext !=null){
				m_aliwx_leave_message_inputtext.clearFocus();
			}	
		}
	}
	

	private String m_pick_total_time;
	private String m_flow_id;
	private double m_taken_amount;
	private String mAlipayAccount;
	// 红包留言
	private void leaveMessage() {
		// Blank or whitespace-only text only shows a toast. Otherwise the message is sent with the
		// flow id from the first details response, which is still null if that response has not
		// arrived, and the row is updated at once without waiting for the server result.
		mCurrentHongbaoLeaveMessage = m_aliwx_leave_message_inputtext.getText().toString();
		if (!TextUtils.isEmpty(mCurrentHongbaoLeaveMessage)	&& !TextUtils.isEmpty(mCurrentHongbaoLeaveMessage.trim())) {
			
			mPresenter.leaveHongbaoMessage(mIMKit.getAccount().getWxAccount(), mHongbaoUniqueId,
					mHongbaoUserNick, mCurrentHongbaoLeaveMessage, m_flow_id,
					mleaveHongbaoMessageCallback);
			onLeaveHongbaoMessageSuccess();
			UTWrapper.controlClick("", "Hongbao_LeaveMessage");
		} else {
			Toast.makeText(mContext, R.string.leave_msg_cannot_empty, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Requires a row's leave-message tap first, since that sets mCurrentInputTextCallback; the box
	 * is then cleared and hidden.
	 */
	private void onLeaveHongbaoMessageSuccess() {
		mCurrentInputTextCallback.onSuccess(mCurrentHongbaoLeaveMessage);
		m_aliwx_leave_message_inputtext.setText("");
		hideInputText();
	}

	private QueryHongbaoConfigResponse mQueryHongbaoConfigResponse;

	// 查询红包配置
	IWxCallback mConfigCallback = new IWxCallback() {

		@Override
		public void onSuccess(Object... objects) {
			if(objects != null && objects.length>0){
				if(objects[0] instanceof QueryHongbaoConfigResponse){
					mQueryHongbaoConfigResponse = (QueryHongbaoConfigResponse) objects[0];
					if (mQueryHongbaoConfigResponse != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (mViewInited) {
									mAlipayAccount = mQueryHongbaoConfigResponse.getAlipayAccount();

								}
							}
						});

					}
				}
			}
			
			
		}

		@Override
		public void onProgress(int i) {
		}

		@Override
		public void onError(final int code, final String info) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String errorMessage = "queryHongbaoConfig@RemoteAPI onError >> code = " + code + "; info = " + info;
				}
			});
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		return false;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Asynchronous row loading waits until scrolling stops, so it does not run during a fling.
		if (scrollState == SCROLL_STATE_IDLE) {
			if(mOpenHongbaoAdapter != null){
				mOpenHongbaoAdapter.loadAsyncTask();
			}
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i2, int i3) {
	}

	private OpenHongbaoContract.Presenter mPresenter;
	private OpenHongbaoMediator mOpenHongbaoMediator;
	
	@Override
	public void setPresenter(OpenHongbaoContract.Presenter presenter) {
	}

	private CoAlertDialog mUnPackageSucessNeedBindAlertDialog;
	/**
	 * Builds the dialog once and reuses it; when it is not already showing, the mediator's cover
	 * is shown first, then the dialog.
	 */
	private void showUnPackageSuccessNeedBindAlertDialog(){
		if (mUnPackageSucessNeedBindAlertDialog == null) {
			mUnPackageSucessNeedBindAlertDialog = HongbaoKitProcesser.buildHongbaoUnPackageSucessNeedBindAlertDialog(OpenHongbaoActivity.this, mUserContext,mOpenHongbaoMediator);
		}

		if (!mUnPackageSucessNeedBindAlertDialog.isShowing()) {
			mOpenHongbaoMediator.showRedPackageWindowCoverDirectly();
			mUnPackageSucessNeedBindAlertDialog.show();
		}
	}
	
	/**
	 * Same lazy build and cover-then-show order as the bind dialog; the note is used only when the
	 * dialog is first built.
	 */
	private void showFirtstTimeUnPackageAlertDialogDialog(String note) {
		if (mFirtstTimeUnPackageAlertDialog == null) {
			mFirtstTimeUnPackageAlertDialog = HongbaoKitProcesser.buildHongbaoFirtstTimeUnPackageAlertDialog(OpenHongbaoActivity.this, mUserContext, mOpenHongbaoMediator,note);
		}
		
		if (!mFirtstTimeUnPackageAlertDialog.isShowing()) {
			mOpenHongbaoMediator.showRedPackageWindowCoverDirectly();
			mFirtstTimeUnPackageAlertDialog.show();
		}
	}

	
	@Override
	public void onBackPressed() {
		// The back press is handled first, then the keyboard and input box are hidden.
		super.onBackPressed();
		hideInputText();
	}
	
	
	private void handleBottomLayout(){
		// Free space is estimated as screen height minus 45dp, the header height and 70dp per row.
		// Example: 1920 px, density 3, a 900 px header and 5 rows give 1920 - 135 - 900 - 1050 =
		// -165, below the 155 px threshold, so the fixed entry is hidden and the footer added.
		int marginBottom = (int) (mHeightPixels -(45.0*mDensity) - mHeadView.getHeight() - (70*mDensity *mOpenHongbaoList.size()));
		WxLog.d(TAG, "handleBottomLayout:"+marginBottom);
		float singLineLeaveMsgHeight = 50 * mDensity;
		if (marginBottom  > singLineLeaveMsgHeight+5) {
			mShowMyHongbaoRecordLayout.setVisibility(View.VISIBLE);
		} else {
			mShowMyHongbaoRecordLayout.setVisibility(View.GONE);
			initBottomLayout();
		}		
	}	
}

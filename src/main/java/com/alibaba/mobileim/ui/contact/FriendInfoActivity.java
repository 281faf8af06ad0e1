/*
 * Shows one contact's profile card and the actions it offers: send a message, start a voice call,
 * add or answer a friend request, blacklist, edit the remark name and view a large avatar.
 * onCreate checks for a signed-in account, then init wires the views, finds the contact in the
 * contact manager or in the launch intent, starts a server refresh and an online-status sync, and
 * calls setContactView to fill the page. Work that finishes later goes to callback and listener
 * objects that receive this activity, and the package-private methods are reachable from them.
 * returnIntent collects the contact's id, name, avatar path and blacklist and friend flags, and it
 * is handed to setResult whenever the page closes. A scroll listener resizes the header block
 * between a default height and a cap taken from the background bitmap's aspect ratio.
 */
package com.alibaba.mobileim.ui.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.EllipsizingTextView;
import com.alibaba.mobileim.fundamental.widget.FrameLayoutEx;
import com.alibaba.mobileim.fundamental.widget.ScrollEventListener;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.chat.ChattingWithoutChatheadActivity;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarOnlineHandler;
import com.alibaba.mobileim.ui.setting.SettingHeadBgActivity;
import com.alibaba.mobileim.ui.setting.SettingNameActivity;
import com.alibaba.mobileim.ui.voip.VoipCell;
import com.alibaba.mobileim.ui.voip.VoipHelper;
import com.alibaba.mobileim.ui.voip.util.VoipConfig;
import com.alibaba.mobileim.ui.voip.util.VoipUtil;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.LinkedList;
import java.util.List;

/**
 * 联系人详情页面
 */
public class FriendInfoActivity  extends BaseActivity implements View.OnClickListener, ScrollEventListener{
	static final String TAG = FriendInfoActivity.class.getSimpleName();
	/**
	 * Intent action for a profile opened from search; when present, init skips the getCasContact
	 * server refresh.
	 */
	public static final String ACTION_USER_FROM_SEARCH = "action_search";
	/**
	 * Request code whose RESULT_OK reply in onActivityResult posts FriendInfoAddAnswerDoneRunnable
	 * on the handler.
	 */
	public static final int ADD_ANSWER_CODE = 291;
	public static final String ACTION_USERINFO = "action_userinfo";
	/**
	 * Action that makes onCreate create the tracking page under the first of its two titles; any
	 * other action gets the second.
	 */
	public static final String ACTION_WWINFO = "action_wwinfo";
	/**
	 * Action for a profile opened from a friend request; for a non-friend, setContactView replaces
	 * the add button with the accept and ignore buttons.
	 */
	public static final String ACTION_FRIEND_ADD_REQ = "action_friend_add_req";
	/**昵称*/
	public static final String USERNAME = "name";
	/**头像地址*/
	public static final String ICONPATH = "iconpath";
	/**性别*/
	public static final String USERGENDER = "gender";
	/**个人说明*/
	public static final String USERSELFDESC = "selfdesc";
	/**用户Id*/
	public static final String USERID = "userId";
	/**是否是好友*/
	public static final String USERISFRIEND = "isFriend";
	/**
	 * Parcelable extra holding an IWxContact, read only when the contact manager has no entry for
	 * the id.
	 */
	public static final String CONTACT = "contact";
	/**
	 * Result extra set to true when the page closes while the contact is blocked.
	 */
	public static final String isInBlackList = "isInBlacklist";
	/**
	 * Launch extra; when it equals FROM_THIRD, closing the page also calls launchFirstActivity
	 * before finishing.
	 */
	public static final String FROM = "from";
	public static final String INBLACKLIST = "inblacklist";
	/**
	 * Launch extra with a contact name that is shown in the contact_name row in place of the
	 * contact's local name.
	 */
	public static final String CONTACTNAME = "contact_name";
	/**
	 * Launch extra; when true, tapping send message also sets the result and finishes this page at
	 * once.
	 */
	public static final String NEED_FINISH_ACTIVITY = "need_finish_activity";
	/**
	 * Launch extra with a tracking label that addNewFriend reports when the add button is tapped.
	 */
	public static final String TBSINFO = "tbsinfo";
	/**
	 * Result extra set to true only when the page is closed with the back key, not with the title
	 * back button.
	 */
	public static final String BACK_KEY_ACTION = "back_key_action";
	public static final int FROM_THIRD = 1;
	
	/**
	 * Main-thread handler used for the header settle runnable and the add-answer runnable;
	 * onDestroy removes all of its pending posts.
	 */
	Handler handler = new Handler();

	com.alibaba.mobileim.gingko.presenter.contact.IContactManager mContactManager;
	private com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager mConversationManager;

	/**
	 * The contact being shown; init finishes the activity when it can't be found, so the click
	 * handlers use it without null checks.
	 */
	IWxContact userInfo;
	/**
	 * One result intent reused by every setResult call, so extras put earlier stay in it when a
	 * later path adds more.
	 */
	Intent returnIntent = new Intent();
	
	private ImageView head;

	private IWangXinAccount mAccount;
	private Button mSendMessageBtn;

	private TextView nameview;

	private ImageView genderView;
	private EllipsizingTextView selfDescview;
	private LinearLayout bottomLayout, friendInfoExtRoot;
	private TextView addressview;

	/**
	 * Image view inside the large-avatar popup; it is created together with imagePopupWindow in
	 * showBigHeadWindow.
	 */
	ImageView bigHeadImageView;
	private PopupWindow imagePopupWindow;
	private View more;
	private TextView remarkName;
	
	private ImageView headBlockBg;
	RelativeLayout headBlockLayout;
	Button bottomButton;
	private RelativeLayout rootLayout;
	Activity context;
	private TextView mTitle;
	private TextView mOnline;
	private Button acceptAddFriendBtn;
	private Button ignoreAddFriendBtn;
	private com.alibaba.mobileim.gingko.utility.imageload.ImageLoader mImageLoader;
	private Button mSendVoicebtn;
	/**
	 * Cache obtained in onCreate and handed to NormalImageHandler for the images in type-2 extra
	 * info rows.
	 */
	private BitmapCache bitmapCache;
	
	/**
	 * Callback for createP2PConversation, built once and shared by every send-message tap.
	 */
	private com.alibaba.mobileim.channel.event.IWxCallback mCreateConversionResult = new FriendInfoCreateConversationCallback(this);
	/**
	 * Header height during a drag; 0 means no drag is running, so the next onScroll starts from
	 * the layout's current height.
	 */
	int headBlockHeight = 0;
	/**
	 * Lower limit for the header while it shrinks, read from the head_block_height dimension.
	 */
	int defaultHeadBlockHeight = 0;
	/**
	 * 30 dp in pixels, added to the height derived from the image when onScroll computes the
	 * maximum header height.
	 */
	private int headmargin = 0;
	/**
	 * Action given to SettingNameActivity so that it edits the remark name of the id passed with
	 * it.
	 */
	private static final String ACTION_SETTING_REMARK_NAME = "action_setting_remark_name";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tracking setup is skipped when IMChannel.DEBUG is set; otherwise the page title depends
		// on whether the action is ACTION_WWINFO.
		if(!IMChannel.DEBUG){
			String action = getIntent().getAction();
			setNeedTBS(true);
			if(action != null && action.equals(ACTION_WWINFO)){
				createPage("旺旺名片");
			} else {
				createPage("旺信名片");
			}
		}
		setContentView(R.layout.friend_info);
		com.alibaba.mobileim.channel.util.WxLog.d(TAG, "oncreate FriendInfoActivity");
		bitmapCache = BitmapCache.getInstance(2);
		mAccount = com.alibaba.mobileim.gingko.WangXinApi.getInstance().getAccount();
		// Without a signed-in account nothing can load, so the page closes before any view is
		// wired.
		if(mAccount==null){
			finish();
			return ;
		}
			// context is set only after the account check; init and the click handlers use it to
			// start activities and inflate rows.
			context = this;
			init();
	}
	
	private void	 init(){
		// The image loader is built from the account's context, so it can only be made once
		// mAccount is known.
		mImageLoader = new com.alibaba.mobileim.gingko.utility.imageload.ImageLoader(mAccount.getWXContext());
		mConversationManager = mAccount.getConversationManager();
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		headBlockBg = (ImageView) findViewById(R.id.block_bg);
	    ((FrameLayoutEx) findViewById(R.id.frameLayoutEx)).setOnScrollListenerEx(this);
		headBlockHeight = 0;
		defaultHeadBlockHeight = getResources().getDimensionPixelSize(R.dimen.head_block_height);
		// TypedValue turns 30 dp into pixels with the system display metrics; at density 2.0 this
		// gives 60.
		headmargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, Resources.getSystem().getDisplayMetrics());
		headBlockLayout = (RelativeLayout) findViewById(R.id.head_block);
		head = (ImageView) findViewById(R.id.people_head);
		head.setOnClickListener(this);
		nameview = (TextView) findViewById(R.id.people_name);
		mTitle = (TextView) findViewById(R.id.friend_info_title);
		mOnline = (TextView) findViewById(R.id.friend_info_online);
		selfDescview = (EllipsizingTextView) findViewById(R.id.people_desc);
		selfDescview.setMaxLines(2);
		genderView = (ImageView) findViewById(R.id.people_gender);
		remarkName = (TextView) findViewById(R.id.name_text);
		bottomButton = (Button) findViewById(R.id.bottom_btn);
		
		bottomButton.setOnClickListener(this);
		
		mSendVoicebtn = (Button) findViewById(R.id.btn_send_voice);
		mSendVoicebtn.setOnClickListener(this);
	    mSendMessageBtn = (Button) findViewById(R.id.btn_send_message);
	    mSendMessageBtn.setOnClickListener(this);
	    
	    acceptAddFriendBtn = (Button) findViewById(R.id.btn_accept);
	    acceptAddFriendBtn.setOnClickListener(this);
	    ignoreAddFriendBtn = (Button) findViewById(R.id.btn_ignore);
	    ignoreAddFriendBtn.setOnClickListener(this);
	    bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
	    addressview = (TextView) findViewById(R.id.address_text);
	    friendInfoExtRoot = (LinearLayout) findViewById(R.id.friend_info_ext_root);
		String userId = getIntent().getStringExtra(USERID);
		String action = getIntent().getAction();
		String userName = getIntent().getStringExtra(USERNAME);
		// A user id is required; without one the page closes at once.
		if(TextUtils.isEmpty(userId)){
			finish();
			return ;
		}
		// Only ids that pass one of the four AccountUtils checks are shown; any other id gets a
		// toast and the page closes.
		if(!com.alibaba.mobileim.channel.util.AccountUtils.isCnAliChnUserId(userId) && !com.alibaba.mobileim.channel.util.AccountUtils.isCnhHupanUserId(userId) && !com.alibaba.mobileim.channel.util.AccountUtils.isCnTaobaoUserId(userId) && !com.alibaba.mobileim.channel.util.AccountUtils.isCnPublicUserId(userId)){//并非阿里系列账号
			com.alibaba.mobileim.utility.NotificationUtils.showToast(R.string.unsupport_profile, getApplicationContext());
			finish();
			return;
		}
		if(TextUtils.isEmpty(userName)){
			userName = com.alibaba.mobileim.channel.util.AccountUtils.getShortUserID(userId);
		}
		
		// The contact manager's cached contact is used first and the CONTACT extra only when the
		// manager has none; with neither, the page closes.
		mContactManager = com.alibaba.mobileim.gingko.WangXinApi.getInstance().getAccount().getContactManager();
		userInfo = mContactManager.getContact(userId);
		if (userInfo == null) {
			userInfo = ((IWxContact)getIntent().getParcelableExtra(CONTACT));
			if (userInfo == null) {
				finish();
				return ;
			}
		}
		// When canChangeRemarkName is false, the remark-name row and its arrow are hidden;
		// otherwise a tap on the row opens the name editor in onClick.
		RelativeLayout contactName = (RelativeLayout)findViewById(R.id.remark_name);
		if(!canChangeRemarkName()){
			contactName.setVisibility(View.GONE);
			
			View arrow = findViewById(R.id.right_arrow_image);
			if(arrow != null){
				arrow.setVisibility(View.GONE);
			}
		}else{
			contactName.setOnClickListener(this);
		}
		// Every launch except one from search asks the server for fresh contact data, and the
		// reply goes to FriendInfoRefreshContactCallback.
		if(action == null || !action.equals(ACTION_USER_FROM_SEARCH)){
			FriendInfoRefreshContactCallback callBack = new FriendInfoRefreshContactCallback(this);
			mContactManager.getCasContact(userInfo.getLid(), callBack);
		}
		// The contact-name row uses the CONTACTNAME extra, then the local name, and is hidden when
		// both are empty.
		String contactname = getIntent().getStringExtra(CONTACTNAME);
		if(TextUtils.isEmpty(contactname)){
			contactname = userInfo.getLocalName();
		}
		if(TextUtils.isEmpty(contactname)){
			findViewById(R.id.contact_name).setVisibility(View.GONE);
		}else{
			findViewById(R.id.contact_name).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.contact_text)).setText(contactname);
		}
		// setContactView relies on every view above being found and on userInfo being non-null, so
		// it must stay after these steps.
		setContactView();
		mContactManager.syncContactOnlineStatus(userId, new FriendInfoOnlineStatusCallback(this, userId));
		
		findViewById(R.id.title_back).setOnClickListener(this);
		 more = findViewById(R.id.title_more);
		 // The more menu is offered only when the shown contact is not the signed-in account
		 // itself.
		 if(!userInfo.getLid().equals(mAccount.getLid())){
			 more.setVisibility(View.VISIBLE);
			 more.setOnClickListener(this);
		 }else{
			 more.setVisibility(View.GONE);
		 }
		
		// 判断是否为语音好友，控制按钮显示
		 if(!VoipHelper.getInstance().isVoipFriend(userInfo.getLid())){
			 	mSendVoicebtn.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)bottomButton.getLayoutParams();
				params.width = getResources().getDimensionPixelSize(R.dimen.friend_info_btn_width);
				params.weight = 0f;
				bottomButton.setLayoutParams(params);
		 }
	}

	/**
	 * 添加为好友后执行此方法
	 */
	final void afterAddFriend(){
		// Swaps the add button for send message. When voice is enabled and the contact is a voice
		// friend, the voice button shows beside it; otherwise send message gets the fixed width
		// with weight 0.
		bottomButton.setVisibility(View.GONE);
		mSendMessageBtn.setVisibility(View.VISIBLE);
		//判断是否为语音好友，添加好友后显示语音聊天按钮
		if(VoipConfig.getInstance().isVoipOpen() && VoipHelper.getInstance().isVoipFriend(userInfo.getLid())){
			mSendVoicebtn.setVisibility(View.VISIBLE);
		}else{
			mSendVoicebtn.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mSendMessageBtn.getLayoutParams();
			params.width = getResources().getDimensionPixelSize(R.dimen.friend_info_btn_width);
			params.weight = 0f;
			mSendMessageBtn.setLayoutParams(params);
		}
	}
	/**
	 * Returns the bottom bar to its non-friend state: send message is hidden, and the voice button
	 * is hidden when voice is off for a voice friend.
	 */
	final void afterMoveFriend(){
		// The add button comes back only for ids passing isCnhHupanUserId, the same check that hides it in
		// setContactView.
		if(userInfo!=null && com.alibaba.mobileim.channel.util.AccountUtils.isCnhHupanUserId(userInfo.getLid())){
			bottomButton.setVisibility(View.VISIBLE);
		}
		mSendMessageBtn.setVisibility(View.GONE);
		if(!VoipConfig.getInstance().isVoipOpen() && VoipHelper.getInstance().isVoipFriend(userInfo.getLid())){
			mSendVoicebtn.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Marks the result as a new friend, with USERISFRIEND as the int 1 (acceptAddFriendReq puts a
	 * boolean under the same key), and re-enables the more menu.
	 */
	final void setAddOkResutl(){
		if(userInfo!=null){
			returnIntent.putExtra(USERID, userInfo.getLid());
			returnIntent.putExtra(USERISFRIEND, 1);
			setResult(RESULT_OK, returnIntent);
		}
		if (more != null) {
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(this);
		}
	}
	/**
	 * 开启会话界面
	 */
	final void startConversion(String targetAppKey){
	    // Opens the chat screen for the given conversation id; with CLEAR_TOP, a chat activity
	    // already in the task is brought forward and the activities above it are closed instead of
	    // another being stacked.
	    Intent intent = new Intent(this, ChattingWithoutChatheadActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.putExtra("conversationId",targetAppKey);
	    context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Every clickable view of the page and of the avatar popup is routed here by its id.
		switch (v.getId()) {
		case R.id.title_back:
			// The title back button sets the same result as onBackPressed, except that
			// BACK_KEY_ACTION is not added.
			if(userInfo.isBlocked()){
				returnIntent.putExtra(isInBlackList, true);
			}
			setResult(RESULT_OK, returnIntent);
			if(getIntent().getIntExtra(FROM, 0)==FROM_THIRD){
				launchFirstActivity(this);
			}
			finish();
			break;
		case R.id.remark_name:
			// Checked again at tap time against the current userInfo, which a refresh may have
			// replaced.
			if(canChangeRemarkName()){
	    		TBS.Adv.ctrlClicked("名片", CT.Button, "点击备注名");
				Intent intent = new Intent(context,SettingNameActivity.class);
				intent.setAction(ACTION_SETTING_REMARK_NAME);
				intent.putExtra("extra_userid", userInfo.getLid());
				context.startActivity(intent);
			}
			break;
		case R.id.title_more:
			showMoreFuncDlg();
			break;
		case R.id.btn_send_voice:
			TBS.Adv.ctrlClicked("名片", CT.Button, "点语音聊天");
			// The call uses the current account and a VoipCell built from the contact.
			VoipUtil.startCall(com.alibaba.mobileim.gingko.WangXinApi.getInstance().getAccount(), FriendInfoActivity.this, v, VoipCell.getFromUserInfo(userInfo, true));
			break;
		case R.id.bottom_btn:
			// 添加好友时仍然在黑名单中，要提示用户先移除黑名单
			if(!userInfo.isBlocked()){
				addNewFriend();
			}else{
				// The dialog id is a string resource id, matched by the add_friend case in
				// onCreateDialog.
				showDialog(R.string.add_friend);
			}
			break;
		case R.id.btn_send_message:
			TBS.Adv.ctrlClicked("名片", CT.Button, "点发送消息");
			// Conversation creation is asynchronous; with NEED_FINISH_ACTIVITY set, this page
			// finishes right away without waiting for the callback.
			mConversationManager.createP2PConversation(userInfo.getLid(), mCreateConversionResult);
			if(getIntent().getBooleanExtra(NEED_FINISH_ACTIVITY, false)){
				setResult(RESULT_OK, returnIntent);
				finish();
			}
			break;
		case R.id.btn_accept:
			acceptAddFriendReq(true);
			break;
		case R.id.btn_ignore:
			acceptAddFriendReq(false);
			break;
		// This view belongs to the popup, not to the layout; showBigHeadWindow registers this
		// listener on it.
		case R.id.big_head_view:
			hideBigHeadWindow();
			break;
		case R.id.people_head:
			showBigHeadWindow();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		// Updates the remark name each time the page comes to the front; an empty name leaves the
		// previous text.
		if(remarkName!=null && userInfo!=null){
			String name = userInfo.getUserName();
			if(!TextUtils.isEmpty(name) ){
				remarkName.setText(name);
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy(){
		if(imagePopupWindow != null && imagePopupWindow.isShowing()){
			imagePopupWindow.dismiss();
		}
		// Dropping pending posts keeps the settle and add-answer runnables from touching views
		// after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Shows the header avatar. The default head for online or offline, chosen by getOnlineStatus()
	 * == 0, is the placeholder; with no avatar path the placeholder is all that is shown,
	 * otherwise the loader fetches the image through AvatarOnlineHandler.
	 */
	final void setAvatar(){
		final String iconPath = userInfo.getAvatarPath();
		final BitmapCache cache = BitmapCache.getInstance(4);
		// Both the corner flag and the placeholder depend on getOnlineStatus() == 0, the same value
		// setContactView treats as online.
		boolean enableCorner = userInfo.getOnlineStatus() == 0;
		Bitmap loadingBitmap = BitmapCache.getDefaultHead(true);
		if (userInfo.getOnlineStatus() != 0) {
			loadingBitmap = BitmapCache.getDefaultHead(false);
		}
		if(TextUtils.isEmpty(iconPath)){
			head.setImageBitmap(loadingBitmap);
		}else{
			com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption options = new com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption.Builder()
			.setImageHandler(new AvatarOnlineHandler(cache, 2, 0,enableCorner))
			.setDefaultBitmap(loadingBitmap)
			.build();
			mImageLoader.bind(head, iconPath,options);
		}
	}
	/**
	 * 配置联系人界面
	 */
	final void setContactView() {

		// Both branches fill the same views from the contact and end by storing its id, name and
		// avatar path in returnIntent; with no contact, only the bottom bar is hidden.
		if (userInfo != null && userInfo instanceof IWxContact) {

			// The header background comes from the contact's profile card background setting.
			SettingHeadBgActivity.setProfileBackground(this,headBlockBg, userInfo.getProfileCardBackground(),mAccount);
			//普通头像
				setAvatar();
			setOnlineStatus(userInfo.getOnlineStatus()== 0);
			String nickName = userInfo.getUserProfileName();
			// The nickname is preferred. getShowName() is shown only when the nickname is empty.
			if(!TextUtils.isEmpty(nickName)){
				nameview.setText(nickName);
			}else{
				String name = userInfo.getShowName();
				nameview.setText(name);
			}
			mTitle.setText(userInfo.getShowName());
			remarkName.setText(userInfo.getUserName());
			// Gender 1 shows the male icon, 0 the female icon, and any other value hides the icon.
			if(userInfo.getGender() == 1){
				genderView.setVisibility(View.VISIBLE);
				genderView.setImageResource(R.drawable.male);
			}else if(userInfo.getGender() == 0){
				genderView.setVisibility(View.VISIBLE);
				genderView.setImageResource(R.drawable.female);
			}else{
				genderView.setVisibility(View.GONE);
			}
			//说明
			String selfdesc = userInfo.getSignatures();
			if(TextUtils.isEmpty(selfdesc)){
				selfdesc = getResources().getString(R.string.default_people_desc);
			}
			selfDescview.setText(selfdesc);
			//地址
			String address = userInfo.getRegion();
			addressview.setText(address);
			TextView tbIdView = (TextView)findViewById(R.id.taobaoid_text);
			tbIdView.setText(com.alibaba.mobileim.channel.util.AccountUtils.getShortUserID(userInfo.getLid()));
			TextView tbIdTitleview = (TextView)findViewById(R.id.taobaoid_title);
			// For ids that pass isCnAliChnUserId or isEnAliIntUserId, the short id moves from
			// taobaoid_text to aliid_text and the title text changes; other ids keep
			// taobaoid_text.
			if(com.alibaba.mobileim.channel.util.AccountUtils.isCnAliChnUserId(userInfo.getLid())){	//ALI_CN
				tbIdView.setVisibility(View.GONE);
				tbIdView = (TextView)findViewById(R.id.aliid_text);
				tbIdView.setText(com.alibaba.mobileim.channel.util.AccountUtils.getShortUserID(userInfo.getLid()));
				tbIdView.setVisibility(View.VISIBLE);
				tbIdTitleview.setText(R.string.cnalichn_account);
			}else if(com.alibaba.mobileim.channel.util.AccountUtils.isEnAliIntUserId(userInfo.getLid())){
				tbIdView.setVisibility(View.GONE);
				tbIdView = (TextView)findViewById(R.id.aliid_text);
				tbIdView.setText(com.alibaba.mobileim.channel.util.AccountUtils.getShortUserID(userInfo.getLid()));
				tbIdView.setVisibility(View.VISIBLE);
				tbIdTitleview.setText(R.string.enaliint_account);
			}
			
			// The add button stays only for ids that pass isCnhHupanUserId.
			if(!com.alibaba.mobileim.channel.util.AccountUtils.isCnhHupanUserId(userInfo.getLid())){
				bottomButton.setVisibility(View.GONE);
			}
			//用户自己
			if (userInfo.getLid().equals(mAccount.getLid())){
				bottomLayout.setVisibility(View.GONE);
			}else if (!userInfo.isBlocked()) {
				bottomLayout.setVisibility(View.VISIBLE);
				bottomButton.setOnClickListener(this);				
				if (userInfo.getType() == 1) { 
					//已经是好友
					 afterAddFriend();
				}else{
					if(TextUtils.equals(getIntent().getAction(), ACTION_FRIEND_ADD_REQ)) {
						mSendVoicebtn.setVisibility(View.GONE);
						bottomButton.setVisibility(View.GONE);
						acceptAddFriendBtn.setVisibility(View.VISIBLE);
						ignoreAddFriendBtn.setVisibility(View.VISIBLE);
					}
				}
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
				bottomButton.setOnClickListener(this);
			}
			//其他信息
			List<com.alibaba.mobileim.channel.contact.IContactExt> extInfos = userInfo.getContactExt();
			// The rows are removed and rebuilt each time, so calling setContactView again after a
			// refresh does not duplicate them.
			if(extInfos!=null && extInfos.size()>0){
				friendInfoExtRoot.removeAllViews();
				int extInfoSize = extInfos.size();
				int currentIndex=0;
				for (com.alibaba.mobileim.channel.contact.IContactExt info : extInfos) {
					View view = View.inflate(context, R.layout.friend_info_item, null);
					TextView infoTitle = (TextView) view.findViewById(R.id.friend_info_item_name);
					ImageView imageView = (ImageView) view.findViewById(R.id.friend_info_item_img);
					TextView infoContent = (TextView) view.findViewById(R.id.friend_info_item_content);
					// 多于一个时，第一个保留默认背景
					if (currentIndex != 0 || extInfoSize <= 1) {
						if (currentIndex == 0 && extInfoSize==1) {//只有一个
							view.setBackgroundResource(R.drawable.setting_single_bg);
						}else if(currentIndex == extInfoSize - 1 && extInfoSize > 1){//最后一个(大于一个时)	
							view.setBackgroundResource(R.drawable.setting_list_bottom_bg);
						} else {//中间
							view.setBackgroundResource(R.drawable.setting_list_mid_bg);
						}
					}
					// Type 0 is treated as 1. Types 1 and 3 show a title and text, and type 3 also
					// runs FriendInfoExtActionClickListener on tap. Type 2 loads an image from the
					// content used as a URL. Other types hit continue, which skips currentIndex++,
					// so positions count only rows that were added.
					int type = info.getType();
					if(type==0){
						type=1;
					}
					switch (type){
					case 1:
						infoTitle.setVisibility(View.VISIBLE);
						infoTitle.setText(info.getDisplayName());
						imageView.setVisibility(View.GONE);
						infoContent.setVisibility(View.VISIBLE);
						infoContent.setText(info.getDisplayContent());
						friendInfoExtRoot.addView(view);	
						break;
					case 2:
						//显示图片(head)
						infoTitle.setVisibility(View.VISIBLE);
						infoTitle.setText(info.getDisplayName());
						imageView.setVisibility(View.VISIBLE);
						String headUrl = info.getDisplayContent();
						if (!TextUtils.isEmpty(headUrl)) {
							mImageLoader.bind(imageView, headUrl, new com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption.Builder().setImageHandler(new com.alibaba.mobileim.ui.common.imagehandler.NormalImageHandler(bitmapCache)).build());
						}
						infoContent.setVisibility(View.GONE);
						friendInfoExtRoot.addView(view);
						break;
					case 3:
						infoTitle.setVisibility(View.VISIBLE);
						infoTitle.setText(info.getDisplayName());
						imageView.setVisibility(View.GONE);
						infoContent.setVisibility(View.VISIBLE);
						infoContent.setText(info.getDisplayContent());
						view.setOnClickListener(new FriendInfoExtActionClickListener(this, info));
						friendInfoExtRoot.addView(view);
						break;
					default:
						continue;
					}
					currentIndex++;
				}
			}
			//当前用户信息
			returnIntent.putExtra(USERID, userInfo.getLid());
			returnIntent.putExtra(USERNAME, userInfo.getUserName());
			returnIntent.putExtra(ICONPATH, userInfo.getAvatarPath());
		}else  if (userInfo != null && userInfo instanceof IWangXinAccount) {
			
			// For an IWangXinAccount, a cached bitmap is used when present. Otherwise a circular
			// default head is shown, its decoded source is recycled after getCircleBitmap has used
			// it, and AsyncLoadImageViewTask loads the real avatar.
			final String iconPath = userInfo.getAvatarPath();
			final BitmapCache cache = BitmapCache.getInstance(4);
			Bitmap bitmap = cache.get(iconPath);
			if(bitmap!=null){
				head.setImageBitmap(bitmap);
			}else{
				Bitmap headIcon = BitmapFactory.decodeResource(getResources(), R.drawable.head_default);
				head.setImageBitmap(com.alibaba.mobileim.utility.ImageUtils.getCircleBitmap(headIcon, (int) (headIcon.getWidth()/2)));
				headIcon.recycle();
				com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask upload = new com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask(cache, head, mAccount.getWXContext(), true,2);
				upload.execute(iconPath);
			} 
			String name = userInfo.getShowName();
			nameview.setText(name);
			remarkName.setText(userInfo.getShowName());
			//性别
			if(userInfo.getGender() == 1){
				genderView.setVisibility(View.VISIBLE);
				genderView.setImageResource(R.drawable.male);
			}else if(userInfo.getGender() == 0){
				genderView.setVisibility(View.VISIBLE);
				genderView.setImageResource(R.drawable.female);
			}else{
				genderView.setVisibility(View.GONE);
			}
			//说明
			String selfdesc = userInfo.getSignatures();
			if(TextUtils.isEmpty(selfdesc)){
				selfdesc = getResources().getString(R.string.default_people_desc);
			}
			selfDescview.setText(selfdesc);
			//地址
			String area = ((IWangXinAccount) userInfo).getProvince();
			String address = userInfo.getRegion();
			String areaAddress = "";
			if(area!=null){
				areaAddress +=  area;
			}
			areaAddress += " ";
			if(address!=null){
				areaAddress += address;
			}
			addressview.setText(areaAddress);
			TextView tbIdView = (TextView)findViewById(R.id.taobaoid_text);
			tbIdView.setText(com.alibaba.mobileim.channel.util.AccountUtils.getShortUserID(userInfo.getLid()));
			
			//用户自己
			if (userInfo.getLid().equals(mAccount.getLid())) {
				bottomLayout.setVisibility(View.GONE);
			}else if(!userInfo.isBlocked()){
				bottomLayout.setVisibility(View.VISIBLE);
				bottomButton.setOnClickListener(this);				
				if (userInfo.getType() == 1) { 
					//已经是好友
					bottomButton.setText(R.string.send_msg);
				}else{
					if(TextUtils.equals(getIntent().getAction(), ACTION_FRIEND_ADD_REQ)) {
						bottomButton.setVisibility(View.GONE);
						acceptAddFriendBtn.setVisibility(View.VISIBLE);
						ignoreAddFriendBtn.setVisibility(View.VISIBLE);
					}else // 添加好友按钮
					 if (userInfo.getType() == 0) {
						bottomButton.setText(R.string.add_friend);
					}
				}
			}else{
				bottomLayout.setVisibility(View.VISIBLE);
				bottomButton.setText(R.string.add_friend);
				bottomButton.setOnClickListener(this);
			}
			
			//当前用户信息
			returnIntent.putExtra(USERID, userInfo.getLid());
			returnIntent.putExtra(USERNAME, userInfo.getShowName());
			returnIntent.putExtra(ICONPATH, userInfo.getAvatarPath());
			
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the status text to online or offline; callers pass getOnlineStatus() == 0 as the online
	 * flag.
	 */
	final void setOnlineStatus(boolean isOnline) {
		if (isOnline) {
			mOnline.setText(R.string.setting_status_online);
		} else {
			mOnline.setText(R.string.setting_status_not_online);
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// The ids are string resource ids, and each known one builds a confirm and cancel dialog
		// whose listeners receive this activity. The framework calls this only once per id and
		// then reuses the dialog, so the name in the message is the one from its first display.
		Dialog dialog = null;
		switch (id) {
        case R.string.add_blacklist:
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.add_to_blacklist_text)).setCancelable(true)
                    .setPositiveButton(R.string.confirm, new FriendInfoAddBlacklistConfirmListener(this))
                    .setNegativeButton(R.string.cancel, new FriendInfoAddBlacklistCancelListener(this));
            dialog = builder.create();
        }
            break;
        case R.string.remove_blacklist:
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("将\"" + userInfo.getShowName() + getResources().getString(R.string.remove_blacklist_text))
                    .setCancelable(true).setPositiveButton(R.string.confirm, new FriendInfoRemoveBlacklistConfirmListener(this))
                    .setNegativeButton(R.string.cancel, new FriendInfoRemoveBlacklistCancelListener(this));
            dialog = builder.create();
            
        }
            break;
        case R.string.add_friend:
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("\"" + userInfo.getShowName() + getResources().getString(R.string.remove_blacklist_and_add))
                    .setCancelable(true).setPositiveButton(R.string.confirm, new FriendInfoRemoveBlacklistAndAddConfirmListener(this))
                    .setNegativeButton(R.string.cancel, new FriendInfoRemoveBlacklistAndAddCancelListener(this));
            dialog = builder.create();
        }
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
		return dialog;
	}
    /**
     * 发送名片给好友
     */
    final void sendProfileCard(){
	    // Builds a profile card message from the contact's id, avatar path, signature and display
	    // name, and passes it to SelectFriendsActivity under the send_profile_card action; when
	    // the factory returns null, nothing opens.
	    Intent intent = new Intent(this, SelectFriendsActivity.class);
		intent.setAction("send_profile_card");
		com.alibaba.mobileim.gingko.model.message.IMessage card = com.alibaba.mobileim.gingko.model.message.MessageFactory.createProfileCardMessage(userInfo.getLid(),userInfo.getAvatarPath(), userInfo.getSignatures(), userInfo.getShowName());
		if(card != null){
			intent.putExtra("message", card);
			startActivity(intent);
		}
    }

	/**
	 * Builds the menu from the contact's state. Send card appears only for ids that pass
	 * isCnhHupanUserId. A blocked contact gets remove-blacklist. A friend other than the single
	 * literal id tested here gets add-blacklist (skipped for oneself) and delete. A type-0
	 * stranger gets add-blacklist. For example, a blocked contact whose id passes the check yields
	 * send card, remove blacklist, cancel.
	 */
	private void showMoreFuncDlg() {
        final LinkedList<String> dataList = new LinkedList<String>();
		// Menu items are built in display order and passed as an array to FriendInfoMoreMenuListener,
		// which maps the tapped position back to its label. Cancel is always last.
		if(com.alibaba.mobileim.channel.util.AccountUtils.isCnhHupanUserId(userInfo.getLid())){
			dataList.add(getString(R.string.send_profile_card));
		}
		if (userInfo.isBlocked()) {
		    dataList.add(getString(R.string.remove_blacklist));
        } else if(userInfo.getType() == 1 && !userInfo.getLid().equals("cnhhupan旺信团队")){
		    if (!userInfo.getLid().equals(mAccount.getLid())) {
		        dataList.add(getString(R.string.add_blacklist));
            }
		    dataList.add(getString(R.string.delete_friend));
		}else if(userInfo.getType() == 0){//陌生人
            dataList.add(getString(R.string.add_blacklist));
    	}
		dataList.add(getString(R.string.cancel));

		String[] dataArray = new String[dataList.size()];
		dataList.toArray(dataArray);

		AlertDialog.Builder builder = new AlertDialog.Builder(FriendInfoActivity.this);
		builder.setTitle(getString(R.string.more_func));
		builder.setItems(dataArray, new FriendInfoMoreMenuListener(this, dataArray));
		AlertDialog dialog = builder.create();
		if(!dialog.isShowing()){
			dialog.show();
		}
	}

	/**
	 * Answers a friend request only through the result: the launch USERID and the accept flag, as
	 * a boolean, go into returnIntent, then the page closes. No contact-manager call is made here.
	 */
	private void acceptAddFriendReq(boolean isAccept) {
		String userId = null;
		if(getIntent()!=null){
			userId = getIntent().getStringExtra(USERID);
		}
		if(userId!=null){
			returnIntent.putExtra(USERID, userId);
			returnIntent.putExtra(USERISFRIEND, isAccept);
			setResult(Activity.RESULT_OK, returnIntent);
		}else{
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	/**
	 * Dims the add button to alpha 119 of 255 and removes its click listener so that repeated taps
	 * can't send the request twice, reports the TBSINFO label when one is given, then adds the
	 * contact as the normal add type with FriendInfoAddFriendCallback.
	 */
	final void addNewFriend() {
		// 设置按钮透明度
		bottomButton.getBackground().setAlpha(119);
		bottomButton.setOnClickListener(null);
		String tbsInfo = getIntent().getStringExtra(TBSINFO);
		if(!TextUtils.isEmpty(tbsInfo)){
			TBS.Adv.ctrlClicked(CT.Button, tbsInfo);
		}
		FriendInfoAddFriendCallback callback = new FriendInfoAddFriendCallback(this);
		mContactManager.addContact(userInfo, null, com.alibaba.mobileim.channel.constant.WXType.WXAddContactType.normal, callback);
	}
	
	final void addToBlacklist() {
	    // Blocks by id; the outcome arrives in FriendInfoAddBlacklistCallback.
	    FriendInfoAddBlacklistCallback callback = new FriendInfoAddBlacklistCallback(this);
        mContactManager.blockContact(userInfo.getLid(), callback);
	}

    final void removeFromBlackList(boolean isAddFriendOrNot) {
        // The flag is passed unchanged to FriendInfoRemoveBlacklistCallback along with this
        // activity.
        FriendInfoRemoveBlacklistCallback callback = new FriendInfoRemoveBlacklistCallback(this,isAddFriendOrNot);
        mContactManager.unBlockContact(userInfo, callback);
    }
	
   @Override
    public void onBackPressed() {
    	// When VoipUtil.exitPopupWindow() returns true, nothing else happens. Otherwise back
    	// closes the large-avatar popup if it is open, and only when it isn't does it set the
    	// result with BACK_KEY_ACTION and finish.
    	if(!VoipUtil.exitPopupWindow()){
	        if (imagePopupWindow!=null&&imagePopupWindow.isShowing()) {
	            hideBigHeadWindow();
	        }else{
          if(userInfo.isBlocked()){
				returnIntent.putExtra(isInBlackList, true);
			}
                returnIntent.putExtra(BACK_KEY_ACTION, true);
			setResult(RESULT_OK, returnIntent);
			if(getIntent().getIntExtra(FROM, 0) == FROM_THIRD){
			launchFirstActivity(this);
			}
			finish();
		}
	}
   	}

    /**
     * Shows the avatar full screen; the popup and its image view are created on first use, and
     * nothing is shown when the contact has no avatar path.
     */
    private void showBigHeadWindow(){
        if(imagePopupWindow ==null ||bigHeadImageView == null){
        	View imagePopupView = View.inflate(this, R.layout.imageview_popup, null);
            bigHeadImageView = (ImageView) imagePopupView.findViewById(R.id.big_head_view);
            bigHeadImageView.setOnClickListener(this);
            imagePopupWindow = new PopupWindow(imagePopupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if(userInfo!=null && userInfo.getAvatarPath()!=null){
        	String iconPath = userInfo.getAvatarPath();
        	int index = iconPath.lastIndexOf("_");
        	int index2 = iconPath.lastIndexOf("/");
        	// The path is cut at its last underscore only when that comes after the last slash: in
        	// "x/y_z" the underscore is at 3 and the slash at 1, giving "x/y", while "x_y/z" is
        	// kept whole.
        	if(index>0 && index>index2){
        		iconPath = iconPath.substring(0, index);
        	}
        	//优先从hd图片缓存中取
        	Bitmap cacheBitmap= com.alibaba.mobileim.utility.ImageUtils.getImageFromSD(iconPath);
        	// The cut path is looked up on storage first, then the full path, then the default
        	// head is used.
        	if(cacheBitmap!=null){
        		bigHeadImageView.setImageBitmap(cacheBitmap);
        	}else{
        		Bitmap bm= com.alibaba.mobileim.utility.ImageUtils.getImageFromSD(userInfo.getAvatarPath());
        		if(bm!=null){
            		bigHeadImageView.setImageBitmap(bm);
            	}else{
            		bigHeadImageView.setImageResource(R.drawable.head_default);
            	}
        		// The large image is fetched only when the cut path is not found on storage, and
        		// the fetch uses the cut path.
        		new com.alibaba.mobileim.ui.setting.avatar.AsyncLoadBigHeadTask(new FriendInfoBigHeadLoadListener(this)).execute(iconPath);
        	}
        	bigHeadImageView.setBackgroundResource(R.color.common_alpha_black);
        	imagePopupWindow.setAnimationStyle(R.style.image_show_style);
        	imagePopupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Clears the dark backdrop before dismissing; showBigHeadWindow sets it again on the next
     * show.
     */
    private void hideBigHeadWindow() {
    	if(imagePopupWindow!=null){
    		bigHeadImageView.setBackgroundResource(R.color.transparent_color);
    		imagePopupWindow.dismiss();
    	}
    }

	@Override
	public boolean onScroll(float distanceY) {
		// distanceY is subtracted, so a negative value grows the header: on the first event, a
		// layout height of 200 and distanceY -10 give 210. Dropping below the default height while
		// distanceY is positive resets the drag to 0 and leaves the layout untouched.
		ViewGroup.LayoutParams params = headBlockLayout.getLayoutParams();
		if(headBlockHeight == 0){
			headBlockHeight = params.height - (int)distanceY;
		}else{
			headBlockHeight = headBlockHeight - (int)distanceY;
		}
		if(headBlockHeight< defaultHeadBlockHeight && distanceY>0){
			headBlockHeight = 0;
			return false;
		}
		Drawable head_bg = headBlockBg.getDrawable();
		if(head_bg == null) return false;
        // The background drawable must be a BitmapDrawable, since its bitmap size sets the cap.
        Bitmap bitmap  = ((BitmapDrawable)head_bg).getBitmap();
        int width = headBlockBg.getWidth();
        int imageW = bitmap.getWidth();
        int imageH = bitmap.getHeight();
        // The cap is the image height scaled to the view width, plus the margin: a width of 1080
        // with a 720x480 bitmap gives 720 plus headmargin. When the height is clamped, the method
        // returns true and the layout is not updated for that event.
        int maxHigh = width * imageH/imageW + headmargin;
		if(headBlockHeight>maxHigh){
			headBlockHeight = maxHigh;
			return true;
		}
		params.height = headBlockHeight;
		headBlockLayout.setLayoutParams(params);
		return false;
	}

	@Override
	public void onComplete() {
		// When a drag ends with a non-zero height, the settle runnable is posted; when
		// headBlockHeight is 0, nothing is posted.
		if(headBlockHeight!=0){
			handler.post(runnable);
		}
	}

	/**
	 * One runnable instance, so every post from onComplete refers to the same object.
	 */
	Runnable runnable = new FriendInfoHeadBlockSettleRunnable(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to ADD_ANSWER_CODE posts FriendInfoAddAnswerDoneRunnable; every
		// result is still passed on to the base class.
		if(resultCode == Activity.RESULT_OK && ( requestCode == ADD_ANSWER_CODE)){
			handler.post(new FriendInfoAddAnswerDoneRunnable(this));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 是否可以更改联系人（好友）备注名
	 */
	private boolean canChangeRemarkName(){
		boolean b = true;
		// No contact means no editing. IWangXinAccount entries are always allowed. Other contacts
		// need friend status getType() == 1 and must not be the fixed team account.
		if(userInfo == null){
			b = false;
		}else if((userInfo instanceof IWangXinAccount)){
			
		}else if(userInfo.getLid().equals("cnhhupan旺信团队") || userInfo.getType() != 1){
			b = false;
		}
		return b;
	}
}

/*
 * Shows and edits the settings of one tribe chosen by the "tribe_id" extra: its head, name,
 * notice, the caller's nick, message receive type, @ flag, check mode and a strip of member heads.
 * The tribe appears first from the local cache, is then replaced by server info, and is patched
 * with the caller's own per-user fields. Member heads load locally first and then from the server,
 * while a tribe change listener keeps the list and member count current until onDestroy removes
 * it. Rows open editor activities with request codes, and onActivityResult writes their results
 * back into mTribe and the views. Service callbacks post all view work through mUIHandler.
 */
package com.alibaba.mobileim.ui.tribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.fundamental.widget.CircleImageView;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMsgRecType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.chat.MsgContentOntouchListener;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.contact.TribeHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.TribeMemberActivity;
import com.alibaba.mobileim.ui.qrcodecard.TribeQRCodeActivity;
import com.alibaba.mobileim.ui.setting.avatar.IHeadImageView;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also acts as the IHeadImageView target for TribeHeadModifyHelper, which sends the new head
 * bitmap and server path back through setImageBitmap and setServerPath.
 */
public class TribeInfoActivity extends BaseActivity implements View.OnClickListener, IHeadImageView{
	private static final String TAG = "TribeInfoActivity";
	/**
	 * Request codes given to startActivityForResult in onClick and matched in onActivityResult.
	 * The head helper sees every result first, and any result it claims never reaches these
	 * branches.
	 */
	private static final int SET_TRIBE_MSG_REC_TYPE = 1;
	private static final int SET_TRIBE_CHECK_MODE = 2;
	private static final int SET_TRIBE_NAME = 3;
	private static final int SET_TRIBE_NOTICE = 4;
	private static final int SET_MY_NICK = 5;
	private static final int MANAGE_TRIBE_MEMBER = 6;
	/**
	 * Working copy of the tribe. It is null until the cache or the server supplies it. Server info
	 * and onTribeInfoUpdated replace it whole, while getTribeMyselfInfo and onActivityResult patch
	 * single fields.
	 */
	private WxTribe mTribe;
	/**
	 * The caller's role. updateView recomputes it from mTribe each time, and it decides whether
	 * the strip shows an add button.
	 */
	private YWTribeRole mRole;
	private YWConversation mConversation;
	private YWConversationManager mConversationManager;
	private ContactHeadLoadHelper mHeadHelper;
	/**
	 * Bound to the looper of the thread that builds the activity, which for an Activity is the
	 * main thread, so posts from service callbacks run view work there.
	 */
	private Handler mUIHandler = new Handler(Looper.myLooper());
	private String mConversationId;
	private ImageView mReceiveAtMessage;
	private ImageView mShowTribeMemberNick;
	private TextView mClearMessage;
	private TextView mDisbandTribe;
	/**
	 * Handles the server member request started in initMemberAvatarGallery. Only a result with
	 * exactly one element replaces mTribeMemberList and rebuilds the strip; any other result and
	 * any error leave the locally loaded list shown.
	 */
	IWxCallback callback = new IWxCallback() {

		@Override
		public void onSuccess(final Object... result) {
			if(result == null || result.length != 1)
				return;
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					mTribeMemberList = (List<IWxContact>) result[0];
					updateMemberAvatarGallery(mTribeMemberList);
				}
			});
		}

		@Override
		public void onProgress(int arg0) {
		}

		@Override
		public void onError(int code, String info) {
		}
	};
	
	private WXNetworkImageView mTribeHead;
	private TextView mTribeNickView;
	private TextView mTribeIdView;
	private TextView mTribeMemberCount;
	private TextView mTribeName;
	private TextView mTribeNotice;
	private TextView mMyNick;
	private TextView mTribeMsgRecType;
	private TextView mTribeCheckMode;
	private LinearLayout mTribeMemberHeadGallery;
	
	private TextView mBack;
	
	private RelativeLayout mTribeMemberLayout;
	private RelativeLayout mTribeNickLayout;
	private RelativeLayout mTribeQRCodeLayout;
	private RelativeLayout mTribeNoticeLayout;
	private RelativeLayout mMyNickLayout;
	private RelativeLayout mTribeMsgRecTypeLayout;
	private RelativeLayout mTribeVerifyLayout;
	
	/**
	 * Persisted under "showTribeMemberNick", default true. The switch only flips this local
	 * preference and makes no server call.
	 */
	private boolean mShowMemberNick;
	
	private ITribeManager mTribeService;
	private IYWTribeChangeListener mTribeChangeListener;
	private long mTribeId;
	private View mRootLayout;
	
	/**
	 * mGallerySize is how many member heads the strip draws. mMaxGallerySize is the capacity
	 * derived from screen width; it drops by one when the add button takes a slot and is reset
	 * from getHeadCount on every rebuild.
	 */
	private int mGallerySize;
	private int mMaxGallerySize;
	
	private TribeHeadModifyHelper headModifyHelper;
	/**
	 * True only for an employee account whose stored preference is also set. It shows the add
	 * button even to an ordinary member.
	 */
	private boolean isCanAlirenInviteMembers ;
	/**
	 * mTribeMemberList is the full member list. mTribeMemberAvatarList holds its first
	 * mGallerySize entries after sorting, and that is what the strip draws.
	 */
	private List<IWxContact> mTribeMemberList = new ArrayList<IWxContact>();
	private List<IWxContact> mTribeMemberAvatarList = new ArrayList<IWxContact>();
	private String mLoginLongId;
	/**
	 * Built lazily the first time a bulletin image is missing from the smiley cache, then shared
	 * by all such images.
	 */
	private Drawable defaultDrawable;
	private TribeHeadLoadHelper mTribeHeadHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before init, because init may call updateView on cached data, which
		// touches these views, and it hands mRootLayout to TribeHeadModifyHelper.
		setContentView(R.layout.activity_tribe_info);
		initView();
		init();	
		// Both conditions must hold: the account is flagged as an employee and the stored
		// preference is true.
		isCanAlirenInviteMembers = WangXinApi.getInstance().getAccount().isAliEmployee() && PrefsTools.getBooleanPrefs(this, "AlirenCanAlwaysInviteMembersToTribe");
	}

	private void init() {
		mLoginLongId = WangXinApi.getInstance().getAccount().getLid();
		mConversationManager = WXAPI.getInstance().getConversationManager();
		mTribeService = WangXinApi.getInstance().getAccount().getTribeManager();
		// Without the extra the id is 0.
		mTribeId = getIntent().getLongExtra("tribe_id", 0);
		// An existing tribe conversation is reused; otherwise one is created, so mConversationId
		// and the clear-messages action always have a conversation to work on.
		mConversation = mConversationManager.getTribeConversation(mTribeId);
		if (mConversation == null) {
			mConversation = mConversationManager.getConversationCreater().createTribeConversation(mTribeId);
		}
		mConversationId = mConversation.getConversationId();
		mShowMemberNick = IMPrefsTools.getBooleanPrefs(this, "showTribeMemberNick", true);

		mHeadHelper = new ContactHeadLoadHelper(this, 1);
		
		mTribeHeadHelper = new TribeHeadLoadHelper(this);
		// show the locally cached tribe info first
		mTribe = (WxTribe) mTribeService.getSingleTribe(mTribeId);
		// A tribe missing from the cache leaves the screen unfilled until the server answers.
		if(mTribe != null)
			updateView();
		
		
			// On success the server tribe replaces mTribe and the caller's own info is then
			// fetched. On error the own info is still fetched, so it can fill or create mTribe. A
			// null or empty success result triggers neither.
			mTribeService.getTribeInfo(mTribeId, new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
				if(result != null && result.length > 0){
					mTribe = (WxTribe)result[0];
					mUIHandler.post(new Runnable() {
						
						@Override
						public void run() {
							updateView();
						}
					});
					// Runs after the replacement, so the own-info fields patch the fresh server
					// tribe rather than the cached one.
					getTribeMyselfInfo();
				}
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int code, String info) {
				getTribeMyselfInfo();
			}
		});
	
		
		// mRootLayout comes from initView, which is one more reason initView runs first.
		headModifyHelper = new TribeHeadModifyHelper(this,
				mTribeId,
				WangXinApi.getInstance().getNetWorkState(), this,
				mRootLayout);
		headModifyHelper.setHeadShape(0);
		
		// Capacity is set before the gallery load starts, so the join listener's capacity check
		// has a value from the start.
		mMaxGallerySize = getHeadCount();
		initMemberAvatarGallery();
		// The listener is registered last. onDestroy removes it.
		initTribeChangeListener();
	}

	/**
	 * Fetches the caller's per-user data for the tribe. If mTribe is still null, the returned
	 * tribe becomes mTribe. Otherwise only role, own nick, check mode, receive type and @ flag are
	 * copied, so the name, bulletin and count already held are kept. The success result must
	 * contain at least one element.
	 */
	private void getTribeMyselfInfo(){
		mTribeService.getMySelfInfoInTribe(mTribeId, new IWxCallback() {
			
			@Override
			public void onSuccess(Object... arg0) {
				if(mTribe == null){
					mTribe = (WxTribe)arg0[0];
				}else{
					WxTribe tempTribe = (WxTribe)arg0[0];
					mTribe.setRole(tempTribe.getRole());
					mTribe.setMyTribeNick(tempTribe.getMyTribeNick());
					mTribe.setCheckMode(tempTribe.getCheckMode());
					mTribe.setMsgRecType(tempTribe.getMsgRecType());
					mTribe.setAtFlag(tempTribe.getAtFlag());
				}
				mUIHandler.post(new Runnable() {
					
					@Override
					public void run() {
						updateView();
					}
				});
			}
			
			@Override
			public void onProgress(int arg0) {
			}
			
			@Override
			public void onError(int code, String info) {
				// Only code 9 shows the kick dialog; every other error is ignored and the screen
				// keeps its data.
				if(code == 9){
					TribeErrorToast.showKickDialog(TribeInfoActivity.this, "您已不在该群");
				}
			}
		});
	}
	
	/**
	 * Every row, switch and button uses this activity as its click listener, so onClick dispatches
	 * on view id.
	 */
	private void initView() {
		mTribeMemberLayout = (RelativeLayout) findViewById(R.id.tribe_member_layout);
		mTribeMemberLayout.setOnClickListener(this);
		mTribeNickLayout = (RelativeLayout)findViewById(R.id.tribe_nick_layout);
		mTribeNickLayout.setOnClickListener(this);
		mTribeQRCodeLayout = (RelativeLayout) findViewById(R.id.tribe_qrcode_layout);
		mTribeQRCodeLayout.setOnClickListener(this);
		mTribeNoticeLayout = (RelativeLayout)findViewById(R.id.tribe_notice_layout);
		mTribeNoticeLayout.setOnClickListener(this);
		mMyNickLayout = (RelativeLayout) findViewById(R.id.tribe_my_nick_layout);
		mMyNickLayout.setOnClickListener(this);
		mTribeMsgRecTypeLayout = (RelativeLayout)findViewById(R.id.tribe_msg_rec_type_layout);
		mTribeMsgRecTypeLayout.setOnClickListener(this);
		mTribeVerifyLayout = (RelativeLayout)findViewById(R.id.tribe_verify_layout);
		mTribeVerifyLayout.setOnClickListener(this);
		
		TextView title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText(R.string.tribe_settings);
		
		mBack = (TextView)findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		
		mReceiveAtMessage = (ImageView) findViewById(R.id.receive_tribe_at_msg);
		mReceiveAtMessage.setOnClickListener(this);
		mShowTribeMemberNick = (ImageView) findViewById(R.id.show_member_nick);
		mShowTribeMemberNick.setOnClickListener(this);
		mClearMessage = (TextView) findViewById(R.id.clear_msg);
		mClearMessage.setOnClickListener(this);
		mDisbandTribe = (TextView) findViewById(R.id.quite_tribe);
		mDisbandTribe.setOnClickListener(this);
				
		mTribeHead = (WXNetworkImageView)findViewById(R.id.head);
		mTribeHead.setOnClickListener(this);
		mTribeNickView = (TextView)findViewById(R.id.tribe_name);
		mTribeIdView = (TextView)findViewById(R.id.tribe_id);
		mTribeMemberHeadGallery = (LinearLayout)findViewById(R.id.gallery);
		mTribeMemberCount = (TextView)findViewById(R.id.tribe_member_count);
		mTribeName = (TextView)findViewById(R.id.tribe_nick);
		mTribeNotice = (TextView)findViewById(R.id.tribe_notice);
		mMyNick = (TextView)findViewById(R.id.tribe_my_nick);
		mTribeMsgRecType = (TextView)findViewById(R.id.tribe_msg_rec_type);
		mTribeCheckMode = (TextView)findViewById(R.id.tribe_verify);
		
		mRootLayout = findViewById(R.id.tribe_info_root_layout);
	}

	private void initTribeChangeListener() {
		// register tribe change listener
		mTribeChangeListener = new IYWTribeChangeListener() {
			
			@Override
			public void onUserRemoved(YWTribe tribe, YWTribeMember user) {
				if(tribe.getTribeId() == mTribeId){
					String ownTribeStr = "您已被请出“" + tribe.getTribeName() + "”群";
					TribeErrorToast.showKickDialog(TribeInfoActivity.this, ownTribeStr);
				}
			}
			
			@Override
			public void onUserQuit(YWTribe tribe, final YWTribeMember user) {
				if(tribe.getTribeId() == mTribeId){
					// The caller is matched by app-key prefix plus user id against the login long
					// id. When the caller is the one who quit, only the dialog is shown and the
					// list is left alone.
					boolean quitTribe = mLoginLongId.equals(AccountInfoTools.getPrefix(user.getAppKey())+user.getUserId());
					if(quitTribe){
						String ownTribeStr = "您已退出“" + tribe.getTribeName() + "”群";
						TribeErrorToast.showKickDialog(TribeInfoActivity.this, ownTribeStr);
						return;
					}
					
					// The visible strip is checked before removal from the full list, so the strip
					// is rebuilt only when a shown head left. Removal stops at the first matching
					// lid.
					boolean inGallery = false;
					String uid = AccountInfoTools.getPrefix(user.getAppKey())+user.getUserId();
					for(IWxContact contact : mTribeMemberAvatarList){
						if(contact.getLid().equals(uid)){
							inGallery = true;
							break;
						}
					}
					for(IWxContact contact : mTribeMemberList){
						if(contact.getLid().equals(uid)){
							mTribeMemberList.remove(contact);
							break;
						}
					}
					if (inGallery) {
						updateMemberAvatarGallery(mTribeMemberList);
					}
					// The count is lowered on the UI thread, for example from 20 to 19, and the
					// views are refreshed.
					mUIHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mTribe.setMemberCount(mTribe.getMemberCount() - 1);
							updateView();
						}
					});
				}
			}
			
			@Override
			public void onUserJoin(YWTribe tribe, YWTribeMember user) {
				if (tribe.getTribeId() == mTribeId) {
					// A joiner goes into the list only while the strip has free slots. For
					// example, with capacity 6 and 4 heads shown, the joiner is added and drawn.
					// When the strip is full the list is left unchanged, but the count still
					// rises.
					if (mGallerySize < mMaxGallerySize) {
						boolean isRepeat = false;
						IWxContact contact = mTribeService.IYWContact2IWxContact(mTribeId, user);
						// The duplicate scan compares lids across the whole list, so a member
						// already present is not added twice.
						for (IWxContact addContact : mTribeMemberList) {
							if (addContact.getLid().equals(contact.getLid())) {
								isRepeat = true;
							}
						}
						if (!isRepeat) {
							mTribeMemberList.add(contact);
							updateMemberAvatarGallery(mTribeMemberList);
						}
					}
					mUIHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mTribe.setMemberCount(mTribe.getMemberCount() + 1);
							updateView();
						}
					});
				}
			}
			
			@Override
			public void onTribeRoleChanged(YWTribe tribe, final YWTribeMember user) {
				if(tribe.getTribeId() == mTribeId){
					mUIHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The event user is compared with the short form of the login id. Role
							// codes 1, 2 and 4 map to host, manager and member; any other code
							// leaves mRole as it was. updateView then recomputes mRole from
							// mTribe, so the lasting role comes from the own-info fetch that
							// follows.
							if(user.getUserId().equals(AccountUtils.getShortUserID(mLoginLongId))){
								if(user.getTribeRole() == 1)
									mRole = YWTribeRole.TRIBE_HOST;
								else if (user.getTribeRole() == 2) 
									mRole = YWTribeRole.TRIBE_MANAGER;
								else if (user.getTribeRole() == 4) 
									mRole = YWTribeRole.TRIBE_MEMBER;
								
								updateView();
								getTribeMyselfInfo();
							}
						}
					});
				}
			}
			
			@Override
			public void onTribeManagerChanged(YWTribe tribe, YWTribeMember manager) {
			}
			
			@Override
			public void onTribeInfoUpdated(final YWTribe tribe) {
				if(tribe.getTribeId() == mTribeId){
					mUIHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The id is checked again against mTribe when the runnable runs, and
							// the event tribe is converted into a new WxTribe that replaces
							// mTribe.
							if(tribe.getTribeId() == mTribe.getTribeId()){
								mTribe = mTribeService.YWTribe2WXTribe(tribe);
								updateView();
							}
						}
					});
				}
			}
			
			@Override
			public void onTribeDestroyed(YWTribe tribe) {
				if(tribe.getTribeId() == mTribeId){
					// The message is built from the event tribe's name before the kick dialog
					// shows.
					String ownTribeStr = tribe.getTribeName()+"”群已被解散";
					TribeErrorToast.showKickDialog(TribeInfoActivity.this, ownTribeStr);
				}
			}
			
			@Override
			public void onInvite(YWTribe tribe, YWTribeMember user) {
			}
		};
		
		mTribeService.addTribeListener(mTribeChangeListener);
	}
	
	/**
	 * The local members are drawn first, and the server request is started inside that UI
	 * runnable, so it only goes out after the local list has been applied. A local load error
	 * means the server fetch is never started.
	 */
	private void initMemberAvatarGallery() {
		mTribeService.getLocalMembers(mTribeId, new IWxCallback() {

			@Override
			public void onSuccess(final Object... result) {
				mUIHandler.post(new Runnable(){

					@Override
					public void run() {
						mTribeMemberList = (List<IWxContact>) result[0];
						updateMemberAvatarGallery(mTribeMemberList);
						// request tribe member from server after getting local data
						mTribeService.getMembers(mTribeId, callback);						
					}
				});
			}

			@Override
			public void onProgress(int arg0) {
			}

			@Override
			public void onError(int code, String info) {
			}
		});
	}
	
	/**
	 * Rebuilds the strip from the given list, which is sorted in place. For example, with capacity
	 * 6, 10 members and a role allowed to invite, the strip is full, so both sizes drop to 5 and
	 * the sixth slot holds the add button. An ordinary member with 3 members sees 3 heads and no
	 * button. A null or empty list changes nothing except the capacity.
	 */
	private void updateMemberAvatarGallery(List<IWxContact> result) {
		mMaxGallerySize = getHeadCount();
		if (result == null || result.size() <= 0) {
			return;
		}
		mGallerySize = result.size() > mMaxGallerySize ? mMaxGallerySize : result.size();
		WxLog.i(TAG, "mGallerySize = " + mGallerySize);
		// Ordinary members get no add button unless the employee flag is set.
		final boolean isNormalMember = (mRole == YWTribeRole.TRIBE_MEMBER ) && !isCanAlirenInviteMembers;
		WxLog.i(TAG, "mRole = " + mRole);
		if(!isNormalMember){
			if(mGallerySize == mMaxGallerySize){
				mMaxGallerySize = mMaxGallerySize - 1;
				mGallerySize = mGallerySize - 1;
				WxLog.i(TAG, "mGallerySize = " + mGallerySize);
			}
		}
		// Sorting happens before the copy, so the first mGallerySize members in comparator order
		// are the ones shown.
		Collections.sort(result, ComparatorUtils.tribeMemberComparator);
		
		mTribeMemberAvatarList.clear();
		for (int i = 0; i < mGallerySize; i++) {
			mTribeMemberAvatarList.add(result.get(i));
		}
		
		final List<IWxContact> list = result;
		mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					// The count label uses the size of the full list, not the strip.
					mTribeMemberCount.setText(list.size() + "人");
					
					mTribeMemberHeadGallery.removeAllViews();
					if (mTribeMemberAvatarList.size() > 0) {
						WxLog.i(TAG, "mTribeMemberList.size() = " + mTribeMemberAvatarList.size());
						for (int i = 0; i < mTribeMemberAvatarList.size(); i++) {
							addContactViewToGallery(mTribeMemberAvatarList.get(i));
						}
						
						// Starts the async head load, which redraws the strip when it finishes.
						updateHeadGallery();
					}
					
					// The add button is always appended after the heads.
					if(!isNormalMember){
						addContactViewToGallery(null);
					}
				}
		});
	}

	/**
	 * A null contact draws the add button; any other contact draws its head. Margins are 0 on the
	 * left and head_margin on the other three sides.
	 */
	private void addContactViewToGallery(final IWxContact contact) {
		int size = getResources().getDimensionPixelSize(R.dimen.tribe_info_head_size);
		int space = getResources().getDimensionPixelSize(R.dimen.tribe_info_head_margin);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(0, space, space, space);
		
		if (mTribeMemberHeadGallery != null) {
			CircleImageView imageView = (CircleImageView) View.inflate(this, R.layout.tribe_info_imageview, null);
			mTribeMemberHeadGallery.addView(imageView, params);
			if(contact == null){
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_big));
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The picker receives the lids of all current members under "userIds"
						// along with the tribe id. The list is read when the button is clicked,
						// not when it is drawn.
						Intent intent = new Intent(TribeInfoActivity.this, SelectFriendsActivity.class);
						BaseActivity.setMyAction(intent, "invite_to_jion_tribe");
						ArrayList<String> array = new ArrayList<String>();
						for(IContact iContact : mTribeMemberList){
							if(iContact != null){
								array.add(iContact.getLid());
							}
						}
						intent.putStringArrayListExtra("userIds", array);
						intent.putExtra("tribe_id", mTribeId);
						startActivity(intent);	
					}
				});
			}else {
				mHeadHelper.setHeadView(imageView, contact);
			}
		}
	}
	
	/**
	 * Once ContactHeadLoadHelper finishes loading heads, the strip is rebuilt from
	 * mTribeMemberAvatarList. Here the add button depends on host, manager or the employee flag.
	 */
	private void updateHeadGallery() {
		mHeadHelper.loadAsyncHead(new IWxCallback() {
			@Override
			public void onSuccess(Object... arg0) {
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						mTribeMemberHeadGallery.removeAllViews();
						for (int i = 0; i < mGallerySize; i++) {
							addContactViewToGallery(mTribeMemberAvatarList.get(i));
						}
						if(mRole == YWTribeRole.TRIBE_HOST || mRole == YWTribeRole.TRIBE_MANAGER || isCanAlirenInviteMembers)
							addContactViewToGallery(null);
					}
				});
			}
			
			@Override
			public void onProgress(int arg0) {
				
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				
			}
		});
	}

	/**
	 * Refreshes every field from mTribe, which must not be null; all callers shown check for that
	 * or have just set it.
	 */
	private void updateView() {
		mTribeHeadHelper.setHeadView(mTribeHead, mTribeId);
		mRole = YWTribeRole.getEnumDescription(mTribe.getRole());
		mTribeNickView.setText(mTribe.getTribeName());
		mTribeIdView.setText("群号：" + mTribe.getTribeId());
		// A count of 0 or less leaves the label as the gallery last set it.
		if (mTribe.getMemberCount() > 0) {
			mTribeMemberCount.setText(mTribe.getMemberCount()	+ "人");
		}
		// An unknown receive type shows the receive-and-remind text.
		YWTribeMsgRecType type = YWTribeMsgRecType.getEnumType(mTribe.getMsgRecType());
		if(type != null){
			mTribeMsgRecType.setText(type.description);
		}else
			mTribeMsgRecType.setText(YWTribeMsgRecType.RECEIVE_AND_REMIND.description);
		if(mTribe != null && !TextUtils.isEmpty(mTribe.getMyTribeNick())){
			mMyNick.setText(mTribe.getMyTribeNick());
		}else{
			mMyNick.setText(AccountUtils.getShortUserID(WangXinApi.getInstance().getAccount().getLid()));
		}
		if(mRole == YWTribeRole.TRIBE_HOST)
			mDisbandTribe.setText(R.string.disband_tribe);
		else
			mDisbandTribe.setText(R.string.quite_tribe);
		// An @ flag of 0 shows the off switch and restores clickability. Any other value shows on.
		if (mTribe.getAtFlag() == 0) {
			if(!mReceiveAtMessage.isClickable()){
				mReceiveAtMessage.setClickable(true);
			}
			mReceiveAtMessage.setImageResource(R.drawable.off_switch);
		}else{
			mReceiveAtMessage.setImageResource(R.drawable.on_switch);
		}
		
		// Host and manager get an edit arrow and clickable rows for the name and the check mode.
		// Everyone else has both removed, so the clicks never reach onClick.
		if(mRole == YWTribeRole.TRIBE_HOST || mRole == YWTribeRole.TRIBE_MANAGER){
			mTribeName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.editor_more_normal), null);
			mTribeName.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.common_safe_margin));
			mTribeNickLayout.setClickable(true);
			mTribeCheckMode.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.editor_more_normal), null);
			mTribeCheckMode.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.common_safe_margin));
			mTribeVerifyLayout.setClickable(true);
		}else{
			mTribeName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mTribeName.setCompoundDrawablePadding(0);
			mTribeNickLayout.setClickable(false);
			mTribeCheckMode.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mTribeCheckMode.setCompoundDrawablePadding(0);
			mTribeVerifyLayout.setClickable(false);
		}
		mTribeName.setText(mTribe.getTribeName());
		// An empty bulletin shows the placeholder. Otherwise links are enabled and the bulletin is
		// rendered by setTribeNotice.
		if(TextUtils.isEmpty(mTribe.getTribeBulletin())){
			mTribeNotice.setText(getResources().getString(R.string.tribe_bulletin_null));
		}else{
			mTribeNotice.setMovementMethod(LinkMovementMethod.getInstance());
			mTribeNotice.setOnTouchListener(new MsgContentOntouchListener());
			setTribeNotice(mTribe.getTribeBulletin());
		}
		
		YWTribeCheckMode checkMode = YWTribeCheckMode.getEnumType(mTribe.getCheckMode());
		mTribeCheckMode.setText(checkMode.description);
		if(mShowMemberNick){
			mShowTribeMemberNick.setImageDrawable(getResources().getDrawable(R.drawable.on_switch));
		}else{
			mShowTribeMemberNick.setImageDrawable(getResources().getDrawable(R.drawable.off_switch));
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		
		case R.id.title_back:
			onBackPressed();
			break;
		
		case R.id.clear_msg:
			String msg = getResources().getString(R.string.clear_msg_confirm);
			// A null op makes the confirm button clear the conversation's messages.
			showConfirmDialog(msg, null);
			break;
		// The role is read straight from mTribe rather than mRole. A host is asked to disband,
		// anyone else to quit, and the op string picks the action in showConfirmDialog.
		case R.id.quite_tribe:
			if(YWTribeRole.TRIBE_HOST == YWTribeRole.getEnumDescription(mTribe.getRole()))
				showConfirmDialog("确定解散群吗？", "tribe_disband");
			else 
				showConfirmDialog("确定退出群吗？", "tribe_quite");
			break;
		case R.id.tribe_member_layout:
			intent = new Intent(this, TribeMemberActivity.class);
			intent.putExtra("extra_id", mTribeId);
			// The member screen may return removed lids, which onActivityResult applies.
			startActivityForResult(intent, MANAGE_TRIBE_MEMBER);
			break;
		case R.id.tribe_nick_layout:
			intent = new Intent(this, EditTribeInfoActivity.class);
			intent.putExtra("tribe_id", mTribeId);
			intent.putExtra("tribe_op", "edit_tribe_name");
			startActivityForResult(intent, SET_TRIBE_NAME);
			break;
		case R.id.tribe_qrcode_layout:
			intent = new Intent(this, TribeQRCodeActivity.class);
			intent.putExtra("tribe_id", mTribeId);
			startActivity(intent);
			break;
		case R.id.tribe_notice_layout:
			intent = new Intent(this, EditTribeNoticeActivity.class);
			intent.putExtra("tribe_id", mTribeId);
			startActivityForResult(intent, SET_TRIBE_NOTICE);
			break;
		case R.id.tribe_my_nick_layout:
			intent = new Intent(this, EditTribeInfoActivity.class);
			intent.putExtra("tribe_id", mTribeId);
			intent.putExtra("tribe_op", "edit_my_nick");
			// The nick currently shown, including the short id fallback, is passed as the starting
			// value.
			intent.putExtra("tribe_my_nick", mMyNick.getText().toString());
			startActivityForResult(intent, SET_MY_NICK);
			break;
		case R.id.show_member_nick:
			if(mShowMemberNick){
				mShowMemberNick = false;
				IMPrefsTools.setBooleanPrefs(this, "showTribeMemberNick", false);
				mShowTribeMemberNick.setImageDrawable(getResources().getDrawable(R.drawable.off_switch));
			}else{
				mShowMemberNick = true;
				IMPrefsTools.setBooleanPrefs(this, "showTribeMemberNick", true);
				mShowTribeMemberNick.setImageDrawable(getResources().getDrawable(R.drawable.on_switch));
			}
			break;
		case R.id.tribe_msg_rec_type_layout:
			intent = new Intent(this, SetTribeMsgRecTypeActivity.class);
			// The current type is passed in; the editor returns the new type as its result code.
			intent.putExtra("tribe_msg_rec_type", mTribe.getMsgRecType());
			intent.putExtra("tribe_id", mTribe.getTribeId());
			startActivityForResult(intent, SET_TRIBE_MSG_REC_TYPE);
			break;
			
		case R.id.receive_tribe_at_msg:
			if(mTribe.getAtFlag() == 0){ // 如果群的@消息接收是关闭的，点击箭头后对@消息接收标志进行打开操作并刷新UI
				// The progress dialog is dismissed by AtMsgRecFlagSetCallback, on success and on
				// error.
				baseShowProgressDialog();
				setTribeAtMessageReceiveType(1);
			}else{
				if(mTribe.getMsgRecType() != YWTribeMsgRecType.NOT_RECEIVE.type){
					NotificationUtils.showToast("只有群消息状态为“屏蔽”时才能设置", this);
				}else{
					baseShowProgressDialog();
					// 如果群的@消息接收是开启的，并且设置了群消息为屏蔽的，点击箭头后对@消息接收标志进行关闭操作并刷新UI。
					setTribeAtMessageReceiveType(0);
				}
			}
			
			break;
		case R.id.tribe_verify_layout:
			intent = new Intent(this, SetTribeCheckModeActivity.class);
			intent.putExtra("tribe_check_mode", mTribe.getCheckMode());
			intent.putExtra("tribe_id", mTribe.getTribeId());
			startActivityForResult(intent, SET_TRIBE_CHECK_MODE);
			break;
		case R.id.head:
			showHeadSettingDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * On confirm, "tribe_quite" exits the tribe and "tribe_disband" disbands it. Any other op,
	 * including null, deletes all messages of this conversation. The dialog cannot be cancelled,
	 * so only its two buttons close it.
	 */
	private void showConfirmDialog(String title, final String op){
		AlertDialog.Builder builder = new WxAlertDialog.Builder(this);
		builder.setMessage(title)
		.setCancelable(false)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(op != null && op.equals("tribe_quite")){
					mTribeService.exitFromTribe(new IWxCallback() {

						@Override
						public void onSuccess(Object... arg0) {
							quiteTribeSuccess(mTribeId, getResources().getString(R.string.quite_tribe_success));
						}

						@Override
						public void onProgress(int arg0) {

						}

						@Override
						public void onError(int code, String info) {
							NotificationUtils.showToast(getResources().getString(R.string.quite_tribe_fail), TribeInfoActivity.this);
						}
					}, mTribeId);
				}else if(op != null && op.equals("tribe_disband")){
					mTribeService.disbandTribe(new IWxCallback() {

						@Override
						public void onSuccess(Object... arg0) {
							quiteTribeSuccess(mTribeId, getResources().getString(R.string.disband_tribe_success));
						}

						@Override
						public void onProgress(int arg0) {
							
						}

						@Override
						public void onError(int code, String info) {
							NotificationUtils.showToast(getResources().getString(R.string.disband_tribe_fail), TribeInfoActivity.this);
						}
					}, mTribeId);
				}else{
					mConversation.getMessageLoader().deleteAllMessage();
					NotificationUtils.showToast(getResources().getString(R.string.chatting_msg_cleared), TribeInfoActivity.this);
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Shows the toast, then on the UI thread opens the main tab, finishes this screen and deletes
	 * the tribe's conversation if one exists.
	 */
	private void quiteTribeSuccess(final long tid, String str){
		NotificationUtils.showToast(str, this);				
		// Self dismiss this activity when quite tribe succeed
		mUIHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(TribeInfoActivity.this, MainTabActivity.class);
				startActivity(intent);				
				finish();
				// 删除群对应的会话
				YWConversation tribe = mConversationManager.getTribeConversation(tid);
				if(tribe != null)
					mConversationManager.deleteConversation(tribe);
			}
		});
	}
	
	/**
	 * 设置群@消息接收标志。
	 * @param flag 0为不接收群@消息，1为接收群@消息。
	 */
	private void setTribeAtMessageReceiveType(int flag){
		// Values other than 0 and 1 start no request.
		if(flag == 0){
			mTribeService.rejectAt(mTribeId, new AtMsgRecFlagSetCallback(flag));
		}else if(flag == 1){
			mTribeService.receiveAt(mTribeId, new AtMsgRecFlagSetCallback(flag));
		}
	}
	
	/**
	 * Sets the plain text first, then parses the bulletin as HTML. Image sources are looked up in
	 * the smiley cache and sized to a square of smily_column_width; missing ones get the shared
	 * default drawable. The whole text then receives one appearance span. When the activity is
	 * finishing, the plain text stays.
	 */
	private void setTribeNotice(String bulletin){
		if(bulletin != null){
			mTribeNotice.setText(bulletin);
			Spanned msgText = Html.fromHtml(bulletin, new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					drawable = IMSmilyCache.getInstance().getSmilyDrawable(TribeInfoActivity.this, source);
					if (null != drawable) {
		                int width = getResources().getDimensionPixelSize(R.dimen.smily_column_width);
		                drawable.setBounds(0, 0, width, width);
		            } else {  // 找不到表情图片时使用默认图片
		            	if(defaultDrawable == null){
			            	defaultDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.tribe_bulletin_default));
			            	defaultDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.tribe_bulletin_default_width), getResources().getDimensionPixelSize(R.dimen.tribe_bulletin_default_height));
			            }
		            	drawable = defaultDrawable;
		            }
					return drawable;
				}
			}, null);
			
			if(!isFinishing()){
				SpannableStringBuilder builder = new SpannableStringBuilder(msgText);
				TextAppearanceSpan mTextAppearanceSpan;
				mTextAppearanceSpan = new TextAppearanceSpan(null
						, Typeface.NORMAL
						, getResources().getDimensionPixelSize(R.dimen.font_second_grade)
						, getResources().getColorStateList(R.color.right_sliding_small_text_color)
						, getResources().getColorStateList(R.color.text_color_link));
				// The span covers the full length, from 0 to msgText.length(), so all text and
				// links share one size and color set.
				builder.setSpan(mTextAppearanceSpan,0, msgText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTribeNotice.setText(builder, TextView.BufferType.SPANNABLE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from an editor refreshes the views from mTribe, which onActivityResult may
		// have changed.
		if(mTribe != null)
			updateView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this removal the listener would keep posting updates for a destroyed activity.
		mTribeService.removeTribeListener(mTribeChangeListener);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The head helper is asked first. When it handles the result, none of the branches below
		// run.
		if(headModifyHelper.onActivityResult(requestCode, resultCode, data)){
			return;
		}
		// The result code itself carries the new receive type. If that type is not NOT_RECEIVE and
		// the @ flag is 0, the switch image shows on while mTribe's flag stays 0.
		if(requestCode == SET_TRIBE_MSG_REC_TYPE){
			if(resultCode != mTribe.getMsgRecType()){
				if(mTribe != null)
					mTribe.setMsgRecType(resultCode);
				mTribeMsgRecType.setText(YWTribeMsgRecType.getEnumType(resultCode).description);
				if(resultCode != YWTribeMsgRecType.NOT_RECEIVE.type && mTribe.getAtFlag() == 0){
					mReceiveAtMessage.setImageResource(R.drawable.on_switch);
				}
			}
		}else if(requestCode == SET_TRIBE_CHECK_MODE){
			// As with the receive type, the result code is the new check mode.
			mTribeCheckMode.setText(YWTribeCheckMode.getEnumType(resultCode).description);
			mTribe.setCheckMode(resultCode);
		}else if(requestCode == SET_TRIBE_NAME){
			if(data != null){
				String tribe_name = data.getStringExtra("edit_tribe_name");
				mTribeName.setText(tribe_name);
				mTribe.setTribeName(tribe_name);
			}
		}else if(requestCode == SET_TRIBE_NOTICE){
			if(data != null){
				String notice = data.getStringExtra("edit_tribe_notice");
				// The edited notice is set as plain text without setTribeNotice's HTML rendering;
				// the next updateView renders it.
				mTribeNotice.setText(notice);
				mTribeNotice.setMovementMethod(LinkMovementMethod.getInstance());
				mTribeNotice.setOnTouchListener(new MsgContentOntouchListener());
				mTribe.setTribeBulletin(notice);
			}
		} else if(requestCode == SET_MY_NICK){
			if(data != null){
				String myTribeNick = data.getStringExtra("edit_my_nick");
				mMyNick.setText(myTribeNick);
				mTribe.setMyTribeNick(myTribeNick);
			}
		} else if(requestCode == MANAGE_TRIBE_MEMBER){
			// Removed members are matched on the UI thread, and the strip is rebuilt only if one
			// of them was visible. The count is lowered only if it stays above zero.
			if(data != null){
				final List<String> removedMembers = data.getStringArrayListExtra("removed_tribe_members");
				mUIHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// The outer break stops the scan at the first visible head that was
						// removed.
						boolean inGallery = false;
						for(IWxContact contact : mTribeMemberAvatarList){
							for(String uid : removedMembers){
								if(contact.getLid().equals(uid)){
									inGallery = true;
									break;
								}
							}
							if(inGallery)
								break;
						}
						
						final List<IWxContact> removedList = new ArrayList<IWxContact>();
						if (inGallery) {
							// Matching members are collected first and removed afterwards, so the
							// list is never changed while it is being iterated.
							for(IWxContact contact : mTribeMemberList){
								for(String uid : removedMembers){
									if(contact.getLid().equals(uid)){
										removedList.add(contact);
										break;
									}
								}
							}
							if(removedList.size() > 0)
								for(IWxContact contact : removedList){
									mTribeMemberList.remove(contact);
								}
						}
						mUIHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// For example, a count of 20 with 3 removed becomes 17 and the
								// strip is rebuilt if a removed member was visible. A count of 3
								// with 3 removed gives 0, which is not above zero, so neither the
								// count nor the strip changes.
								if((mTribe.getMemberCount() - removedMembers.size() > 0)){
									mTribe.setMemberCount(mTribe.getMemberCount() - removedMembers.size());
									mTribeMemberCount.setText(mTribe.getMemberCount()	+ "人");
									
									if(removedList.size() > 0)
										updateMemberAvatarGallery(mTribeMemberList);
								}
							}
						});
					}
				});
			}
		}
	}
	
	/**
	 * Screen width in dips, rounded, divided by 60. For example, 1080 pixels at density 3.0 gives
	 * 360 dips and 6 heads.
	 */
	private int getHeadCount() {
		int screenWidthDips = (int) (getResources().getDisplayMetrics().widthPixels/getResources().getDisplayMetrics().density+0.5f);
		return screenWidthDips/60;
	}

	/**
	 * After the default back handling, a "tribe_create" or "tribe_join" op also opens the tribe
	 * chat for mConversationId, and "tribe_chatting" only finishes. Any other op, or none, adds
	 * nothing.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = getIntent();
		if(intent != null){
			String op = intent.getStringExtra("tribe_op");
			if(!TextUtils.isEmpty(op) && (op.equals("tribe_create") || op.equals("tribe_join"))){
				finish();
				startActivity(ChattingUtil.getTribeIntent(this, mConversationId));
			}else if(!TextUtils.isEmpty(op) && op.equals("tribe_chatting")){
				finish();
			}
		}
	}

	/**
	 * Applies a confirmed @ flag change. On success the flag is written into mTribe, and on the UI
	 * thread the progress dialog closes and the switch is redrawn. On error a toast shows and the
	 * dialog closes, while mTribe and the switch stay unchanged.
	 */
	class AtMsgRecFlagSetCallback implements IWxCallback{
		private int type; //0为不接收群@消息，1为接收群@消息。
		public AtMsgRecFlagSetCallback(int t){
			type = t;
		}
		
		@Override
		public void onSuccess(Object... arg0) {
			mTribe.setAtFlag(type);
			mUIHandler.post(new Runnable() {
				
				@Override
				public void run() {
					baseDismissProgressDialog();
					if(type == 1){
						mReceiveAtMessage.setImageDrawable(getResources().getDrawable(R.drawable.on_switch));
					}else{
						mReceiveAtMessage.setImageDrawable(getResources().getDrawable(R.drawable.off_switch));
					}
				}
			});

		}

		@Override
		public void onProgress(int arg0) {

		}

		@Override
		public void onError(int code, String info) {
			NotificationUtils.showToast(R.string.server_error, TribeInfoActivity.this);
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					baseDismissProgressDialog();
				}
			});
		}
	}
	
	/**
	 * Host and manager get four options: preview, camera, album and delete. Everyone else goes
	 * straight to the preview.
	 */
	private void showHeadSettingDialog(){
			if(YWTribeRole.TRIBE_HOST == YWTribeRole.getEnumDescription(mTribe.getRole()) || YWTribeRole.TRIBE_MANAGER == YWTribeRole.getEnumDescription(mTribe.getRole())){
				String items[] = {
					getResources().getString(R.string.preview_big_head_pic),
					getResources().getString(R.string.set_photo_choice),
					getResources().getString(R.string.set_album_choice),
					getResources().getString(R.string.delete_tribe_head)};
				new WxAlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.set_tribe_head_title))
				.setItems(items, new DialogInterface.OnClickListener() {
		
							@Override
							public void onClick(DialogInterface dialog,
									int position) {
								if(position == 0){ // 预览大头像
									headModifyHelper.showBigHeadWindow();
								}else if(position == 1){
									headModifyHelper.chooseCameraHead();
								}else if(position == 2){
									headModifyHelper.chooseAlbumHead();
								}else{
									// Every position other than 0 to 2, in practice the fourth
									// item, deletes the head.
									headModifyHelper.deleteHead();
								}
								
							}
				})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
			}else{
				headModifyHelper.showBigHeadWindow();
			}
	}
	
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// The helper's new head bitmap is shown directly on the header image.
		mTribeHead.setImageBitmap(bitmap);
	}
	
	/**
	 * 设置要显示的图像的本地路径
	 */
	@Override
	public void setImagePath(String path) {
	}
	
	/**
	 * 设置图像的网络路径
	 */
	@Override
	public void setServerPath(String path) {
		// Stores the uploaded icon path in mTribe so later refreshes see the new head.
		mTribe.setTribeIcon(path);
	}

}

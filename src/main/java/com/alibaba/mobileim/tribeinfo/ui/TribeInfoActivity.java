/*
 * Shows and edits the settings of one tribe, whose id comes in as the "tribe_id" extra. It covers
 * the name, id, notice, own nick, message and @-message receive flags, check mode, pinning, and a
 * two-row gallery of member heads. init first shows the locally cached tribe, then the server
 * copy, then the caller's own role and flags. Each result is posted through mUIHandler to
 * updateView, which derives mRole and picks the layout for the tribe type. Members are loaded
 * locally and then from the server, and updateMemberAvatarGallery splits mTribeMemberList into the
 * two head rows plus add/delete buttons, saving the button placement in finalIcase for
 * restoreContactView. Tribe-change events, profile updates and results from the editing screens
 * keep mTribe, the member lists and the views in step, and the listeners registered in
 * onCreate/init are removed in onDestroy.
 */
package com.alibaba.mobileim.tribeinfo.ui;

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
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.TribeBaseActivity;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.account.IProfileAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.gingko.model.settings.YWTribeSettingsModel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMsgRecType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.tribeinfo.ui.contact.TribeMemberListCache;
import com.alibaba.mobileim.tribeinfo.ui.util.ComparatorUtils;
import com.alibaba.mobileim.ui.setting.avatar.IHeadImageView;
import com.alibaba.mobileim.ui.tribe.SetTribeCheckModeActivity;
import com.alibaba.mobileim.ui.tribe.SetTribeMsgRecTypeActivity;
import com.alibaba.mobileim.ui.tribe.TribeHeadModifyHelper;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.IMUITools;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.alibaba.mobileim.utility.YWTitleViewTool;
import com.alibaba.mobileim.widget.TribeHeadLoadHelper;
import com.alibaba.mobileim.xplugin.support.SupportPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportPluginKitFactory;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;
import com.alibaba.sdk.android.tribe.R;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.taobao.qui.cell.CeDivider;
import com.taobao.qui.cell.CeHeadImageView;
import com.taobao.qui.component.menuitem.CoMenuNavView;
import com.taobao.qui.component.menuitem.CoMenuNormalView;
import com.taobao.qui.component.menuitem.CoMenuSwitchView;
import com.taobao.qui.component.titlebar.CoTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 群信息界面负责展示和管理群信息。群信息的变化由IYWTribeChangeListener监听提供。
 */

public class TribeInfoActivity extends TribeBaseActivity implements View.OnClickListener,IContactProfileUpdateListener, IHeadImageView{
    private static final String TAG = "TribeInfoActivity";
    /**
     * Request code for the plugin's friend-selection screen that the gallery's add button opens
     * for tribes that are not enterprise tribes; onActivityResult handles it only when the result
     * is RESULT_OK.
     */
    private static final int INVITE_TO_JOIN_TRIBE_CODE = 1001;
    private TextView mTribeNameTextView;
    private TextView mTribeIdTextView;
    private TextView mBack;
    private WXNetworkImageView mTribeHead;
    private WXNetworkImageView mTribeHead2;
    private RelativeLayout tribe_member_layout;
    private RelativeLayout mTribeHeadLayout;
    private CoMenuNormalView clearMsgItem;
    private CoMenuNavView tribeNameItem;
    private CoMenuNavView tribeNoticeItem;
    private CoMenuNavView tribeQrCodeItem;
    private CoMenuNavView tribeMyNickItem;
    private CoMenuNavView tribeMsgRecTypeItem;
    private CoMenuNavView tribeCheckModeItem;
    private CoMenuSwitchView tribeShowNickItem;
    private CoMenuSwitchView chatSetTopItem;
    private CoMenuSwitchView chatNoDisturbItem;
    private CoMenuSwitchView tribeRecAtMsgItem;
    private CoMenuSwitchView tribeCloudRecentMsgsItem;
    private CoMenuNormalView disbandTribeItem;
    private CoMenuNavView tribeMemberNumberItem;
    private CoMenuNavView tribeMemberNumberItem2;
    private RelativeLayout mTribeInfo;
    private LinearLayout mTribeMemberHeadGallery1,mTribeMemberHeadGallery2;
    private IYWTribeService mTribeService;
    private IYWTribeChangeListener mTribeChangeListener;
    private TribeHeadLoadHelper mTribeHeadHelper;
    private String mLoginLongId;
    private TextView mDisbandTribe;
    private ContactHeadParser mContactHeadParser;
    /**
     * The tribe being shown. It starts as the locally cached copy, or null, and is replaced or
     * patched by the server callbacks and by tribe-change events. Most methods dereference it, so
     * they assume one of these loads has already set it.
     */
    private IXTribeItem mTribe;
    private long mTribeId;
    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread for
     * an activity started by the system. Every service callback posts its view changes through it.
     */
    private Handler mUIHandler = new Handler(Looper.myLooper());
    private YWConversation mConversation;
    private YWConversationManager mConversationManager;
    private View mRootLayout;
    private String mConversationId;
    private TextView mEnterpriseInnerHint; 
    private Drawable defaultDrawable;
    /**
     * Derived from mTribe's role each time updateView runs and overwritten by onTribeRoleChanged.
     * The member-gallery layout, needAddAndRemove and the cloud-messages switch all read it, so it
     * is only meaningful after the first updateView.
     */
    private boolean mShowMemberNick;
    /**
     * Opens the camera, album, preview and delete flows for the tribe head. onActivityResult gives
     * it the first chance to consume every result.
     */
    private YWTribeRole mRole;
    private TribeHeadModifyHelper headModifyHelper;
    /**
     * Full member list. updateMemberAvatarGallery sorts it in place with tribeMemberComparator, so
     * its order changes whenever the gallery is rebuilt. It is replaced wholesale by local and
     * server loads and edited one by one by join, quit and remove events.
     */
    private List<IWxContact> mTribeMemberList = new ArrayList<IWxContact>();
    /**
     * The heads currently shown in both rows together; mTribeMemberAvatarList1 and
     * mTribeMemberAvatarList2 hold the same contacts split by row. Event handlers check the
     * combined list to decide whether a departing member makes a rebuild necessary.
     */
    private List<IWxContact> mTribeMemberAvatarList = new ArrayList<IWxContact>();
    private List<IWxContact> mTribeMemberAvatarList1 = new ArrayList<IWxContact>();
    private List<IWxContact> mTribeMemberAvatarList2 = new ArrayList<IWxContact>();
    private CoTitleBar coTitleBar;
    /**
     * Heads that fit on one row, from getHeadCount. It is recomputed at the start of every gallery
     * rebuild so the rows follow the current display metrics.
     */
    private int mMaxGallerySizePerLine;
    private int mGallerySizeLine1, mGallerySizeLine2;//表示群成员头像个数
    private View mPart1Divider;
    private CeDivider tribe_info_top_line,tribe_info_bottom_line,quit_tribe_top_line;
    private ImageView tribe_head_nav;
    /**
     * True when the gallery shows no add/delete buttons. It is set by updateMemberAvatarGallery
     * and read again inside its posted runnable.
     */
    private boolean isNormalMember;
  //判断自己是否是阿里仁
  	private boolean isAliRen  = false;
  	/**
  	 * Request codes for the sub-screens started from onClick and from the gallery buttons. For
  	 * SET_TRIBE_MSG_REC_TYPE and SET_TRIBE_CHECK_MODE, onActivityResult reads the chosen value
  	 * from resultCode itself.
  	 */
  	private static final int SET_TRIBE_MSG_REC_TYPE = 1;
    private static final int SET_TRIBE_CHECK_MODE = 2;
    private static final int SET_TRIBE_NAME = 3;
    private static final int SET_TRIBE_NOTICE = 4;
    private static final int SET_MY_NICK = 5;
    private static final int MANAGE_TRIBE_MEMBER = 6;
    /**
     * Button-placement code saved by updateMemberAvatarGallery: 0 means no enterprise add/delete
     * pair, 1 puts add and delete on row one, 2 puts add on row one and delete on row two, 3 puts
     * both on row two. restoreContactView reuses it so a redraw places the buttons the same way.
     */
    private int finalIcase;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tribe_info);
        // initView must run before init: init calls updateView as soon as a cached tribe exists,
        // and it passes mRootLayout to TribeHeadModifyHelper, so every view field has to be bound
        // by then.
        setTitleTheme();
        initView();
        init();
        // The profile lookup that can set isAliRen is only made for app ids 1 and 2. For every
        // other app the flag stays false.
        if (YWAPI.getAppId() == 1 || YWAPI.getAppId() == 2) {
            isAliXiaoEr();
        }
          
        // Member heads are redrawn through onProfileUpdate whenever a contact profile changes.
        // onDestroy removes this listener.
        mUserContext.getIMCore().getContactService().addProfileUpdateListener(this);
    }
    @Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("user_context", mUserContext);
		int id = v.getId();
		if(id ==  R.id.set_top_menu_item){
    		YWConversation tribeConversation = mConversationManager.getTribeConversation(mTribeId);
        	// Asks for the opposite of the conversation's current pinned state. setConversationTop
        	// does the change on the UI thread and refreshes the switch from the conversation
        	// afterwards.
        	setConversationTop(mTribeId,tribeConversation.isTop()?false:true);//点击时置反
    	} else if (id == R.id.disband_tribe_menu_item) {
    		// Only enterprise tribes act on this menu item. For other types a click does nothing.
    		if (isEnterpriseTribe()) {				
    			showConfirmDialog("确定解散群吗？","tribe_disband");
    		}
		} else if(id ==  R.id.tribe_head_layout || id ==  R.id.head){
    		// head clicks are not handled here
    	} else if(id ==  R.id.tribe_member_menu_item || id ==  R.id.tribe_member_menu_item_2 || id ==  R.id.tribe_member_layout){
    		// mTribe must already be loaded here because its type is passed on. The flag value 1
    		// tells the member screen which add/remove mode to open in, and the gallery's
    		// enterprise delete button uses 2 instead. The result comes back as
    		// MANAGE_TRIBE_MEMBER with the ids of removed members.
    		intent.setClass(TribeInfoActivity.this, TribeMemberActivity.class);
    		intent.putExtra("user_context", mUserContext);
    		intent.putExtra("tribe_type", mTribe.getTribeType().type);
    		intent.putExtra("extra_id", mTribeId);
    		intent.putExtra("EXTRA_ADD_REMOVE_NORMAL", 1);
    		startActivityForResult(intent, MANAGE_TRIBE_MEMBER);
    	} else if(id ==  R.id.tribe_name_menu_item){
    		intent.setClass(TribeInfoActivity.this, EditTribeInfoActivity.class);
    		intent.putExtra("user_context", mUserContext);
    		intent.putExtra("tribe_id", mTribeId);
    		intent.putExtra("tribe_op", "edit_tribe_name");
    		startActivityForResult(intent, SET_TRIBE_NAME);
    	} else if(id ==  R.id.tribe_qrcode_menu_item){
    		intent.setClass(TribeInfoActivity.this, TribeQRCodeActivity.class);
    		intent.putExtra("user_context", mUserContext);
    		intent.putExtra("tribe_type", mTribe.getTribeType().type);
    		intent.putExtra("tribe_id", mTribeId);
    		startActivity(intent);
    	} else if(id ==  R.id.tribe_notice_menu_item){
    		intent.setClass(TribeInfoActivity.this, EditTribeNoticeActivity.class);
    		intent.putExtra("user_context", mUserContext);
    		intent.putExtra("tribe_id", mTribeId);
    		startActivityForResult(intent, SET_TRIBE_NOTICE);
    	} else if(id ==  R.id.tribe_nick_menu_item){
    		intent.setClass(TribeInfoActivity.this, EditTribeInfoActivity.class);
    		intent.putExtra("user_context", mUserContext);
    		intent.putExtra("tribe_id", mTribeId);
    		intent.putExtra("tribe_op", "edit_my_nick");
    		intent.putExtra("tribe_my_nick", mTribe.getMyTribeNick());
    		startActivityForResult(intent, SET_MY_NICK);
    	} else if(id ==  R.id.msg_rec_type_menu_item){
    		intent.setClass(TribeInfoActivity.this, SetTribeMsgRecTypeActivity.class);
    		intent.putExtra("user_context", mUserContext);
    		int msgRecType = mTribe.getMsgRecType();
    		intent.putExtra("tribe_msg_rec_type", msgRecType);
    		intent.putExtra("tribe_id", mTribe.getTribeId());
    		startActivityForResult(intent, SET_TRIBE_MSG_REC_TYPE);
    	} else if(id ==  R.id.tribe_verify_menu_item){
    		intent.setClass(TribeInfoActivity.this, SetTribeCheckModeActivity.class);
    		intent.putExtra("user_context", mUserContext);
    		intent.putExtra("tribe_check_mode", mTribe.getCheckMode());
    		intent.putExtra("tribe_id", mTribe.getTribeId());
    		startActivityForResult(intent, SET_TRIBE_CHECK_MODE);
    	} else if(id == R.id.tribe_cloud_recent_msgs_menu_item){
			// The switch's current checked state is taken as the requested value. Roles other than
			// host and manager get the switch set to the opposite of that value plus a toast, and
			// no request is sent.
			final boolean isChecked = tribeCloudRecentMsgsItem.isChecked();
			if (mRole != YWTribeRole.TRIBE_HOST && mRole != YWTribeRole.TRIBE_MANAGER) {
				tribeCloudRecentMsgsItem.setChecked(!isChecked);
				IMNotificationUtils.getInstance().showToast(getString(R.string.cloud_recent_msgs_notify),TribeInfoActivity.this);
			} else {
				// The new flag is sent to the server. The switch is set to the requested value on
				// success and to the opposite value on error, both on the UI thread because the
				// callback may arrive on another thread.
				mTribeService.modifyTribeCloudRecentMsgsFlag(new IWxCallback() {
					@Override
					public void onSuccess(Object... arg0) {
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								tribeCloudRecentMsgsItem.setChecked(isChecked);
							}
						});
					}

					@Override
					public void onProgress(int arg0) {
					}

					@Override
					public void onError(int arg0, String arg1) {
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								tribeCloudRecentMsgsItem.setChecked(!isChecked);
							}
						});
					}
				}, mTribeId, tribeCloudRecentMsgsItem.isChecked());
			}
		}  else if(id ==  R.id.title_back){
    		onBackPressed();
    	} else if(id ==  R.id.receive_tribe_at_msg_menu_item){
    		// An atFlag of 0 means @-messages are blocked, so a click turns them on (1). Turning
    		// them off is only allowed while the tribe's messages are set to NOT_RECEIVE.
    		// Otherwise the switch is forced back to checked and a toast explains why.
    		if(mTribe.getAtFlag() == 0){
    			setTribeAtMessageReceiveType(1);
    		}else{
    			if(mTribe.getMsgRecType() != YWTribeMsgRecType.NOT_RECEIVE.type){
        			IMNotificationUtils.getInstance().showToast(getString(R.string.tribe_at_msg_rec_setting_notify),TribeInfoActivity.this);
        			tribeRecAtMsgItem.setChecked(true);
    			}else{
    				setTribeAtMessageReceiveType(0);
    			}
    		}

    	} else if(id ==  R.id.show_nick_menu_item){
    		// Flips the local preference read in init (default true). This is purely a client
    		// setting, so no server call is made.
    		if (mShowMemberNick) {
    			mShowMemberNick = false;
    			IMPrefsTools.setBooleanPrefs(this, "showTribeMemberNick", false);
    			tribeShowNickItem.setChecked(false);
    		} else {
    			mShowMemberNick = true;
    			IMPrefsTools.setBooleanPrefs(this, "showTribeMemberNick", true);
    			tribeShowNickItem.setChecked(true);
    		}
    	} else if(id ==  R.id.clear_msg_menu_item){
    		// A null op makes the dialog's confirm button delete every message of this
    		// conversation instead of quitting or disbanding.
    		showConfirmDialog(getResources().getString(R.string.clear_msg_confirm),null);
    	} else if(id ==  R.id.quite_tribe){
    		if (mTribe != null) {
    			// The dialog text and op depend on the tribe type. Example: the host of a
    			// CHATTING_TRIBE or HJ_TRIBE is offered disbanding, while any other member of one
    			// is offered quitting. A CHATTING_GROUP gets the discussion-group quit text,
    			// enterprise tribes the quit text, and other types get no dialog.
    			if (mTribe.getTribeType() == YWTribeType.CHATTING_TRIBE
    					|| mTribe.getTribeType() == YWTribeType.HJ_TRIBE) {
    				if(YWTribeRole.TRIBE_HOST == YWTribeRole.getEnumDescription(mTribe.getRole())){
    					showConfirmDialog("确定解散群吗？","tribe_disband");
    				} else {
    					showConfirmDialog("确定退出群吗？","tribe_quite");
    				}
    			} else if (mTribe.getTribeType() == YWTribeType.CHATTING_GROUP) {
    				showConfirmDialog("确定退出讨论组吗？","tribe_quite");
    			} else if(isEnterpriseTribe()){
        			showConfirmDialog("确定退出群吗？","tribe_quite");
        		}
    		} else {
    			// With no tribe loaded yet, the click only refetches the tribe and the caller's
    			// own info. The user has to click again once mTribe is set to see a dialog.
    			mTribeService.getTribeFromServer(new IWxCallback() {

					@Override
					public void onSuccess(Object... result) {
						if (result == null || result.length <= 0) {
							return;
						}
						mTribe = (IXTribeItem)result[0];
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
							updateView();
							}
						});
						getTribeMyselfInfo();
					}

					@Override
					public void onProgress(int progress) {
						
					}

					@Override
					public void onError(int errCode, String desc) {
						getTribeMyselfInfo();
					}
				}, mTribeId);
    		}
    		
    	}  else if(id ==  R.id.tribe_no_disturb_menu_item){
    		// Toggles between RECEIVE_AND_REMIND and ONLY_RECEIVE, the two values the no-disturb
    		// switch represents. A missing or NOT_RECEIVE type falls to the last branch and
    		// becomes ONLY_RECEIVE.
    		YWTribeMsgRecType type = YWTribeMsgRecType.getEnumType(mTribe.getMsgRecType());
    		if(type != null && type.type == YWTribeMsgRecType.RECEIVE_AND_REMIND.type){
    			modifyTribeMsgRecType(YWTribeMsgRecType.ONLY_RECEIVE.type);
    		} else if(type != null && type.type == YWTribeMsgRecType.ONLY_RECEIVE.type){
    			modifyTribeMsgRecType(YWTribeMsgRecType.RECEIVE_AND_REMIND.type);
    		} else {
    			modifyTribeMsgRecType(YWTribeMsgRecType.ONLY_RECEIVE.type);
    		}
    	}
	}
	
	private void modifyTribeMsgRecType(final int flag) {
        // With no network the switch is left untouched and no request is made.
        if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
            IMNotificationUtils.getInstance().showToast(R.string.aliwx_net_null, TribeInfoActivity.this);
            return;
        }
        
        // The switch is updated before the request so it responds at once.
        // ModifyTribeMsgReceiveCallback restores it from mTribe if the call fails.
        updateGroupMsgReceiveType(flag);
    	// Each receive type uses its own service call: RECEIVE_AND_REMIND unblocks, ONLY_RECEIVE
    	// receives without alerts, and NOT_RECEIVE blocks. Any other flag value changes only the
    	// switch.
    	if (flag == YWTribeMsgRecType.RECEIVE_AND_REMIND.type) {
    		mTribeService.unblockTribe(mTribe, new ModifyTribeMsgReceiveCallback(flag));
    	} else if (flag == YWTribeMsgRecType.ONLY_RECEIVE.type) {
    		mTribeService.receiveNotAlertTribeMsg(mTribe, new ModifyTribeMsgReceiveCallback(flag));
    	} else if (flag == YWTribeMsgRecType.NOT_RECEIVE.type) {
    		mTribeService.blockTribe(mTribe, new ModifyTribeMsgReceiveCallback(flag));
    	}
	}
    
    /**
     * 设置Tribe消息接收类型回调
     */
    public class ModifyTribeMsgReceiveCallback implements IWxCallback{
    	private int mMsgReceiveType;
    	/**
    	 * Holds the receive type that was requested.
    	 */
    	ModifyTribeMsgReceiveCallback(int msgReceiveType) {
    		mMsgReceiveType = msgReceiveType;
		}
        @Override
        public void onSuccess(Object... arg0) {
					
        }

        @Override
        public void onProgress(int arg0) {

        }

        @Override
        public void onError(int code, String info) {
        	// Restores the no-disturb switch from mTribe.getMsgRecType() on the UI thread and
        	// shows an error toast with the failure code.
        	mUIHandler.post(new Runnable() {
        		@Override
        		public void run() {
        			updateGroupMsgReceiveType(mTribe.getMsgRecType());
        		}
        	});
            TribeErrorToast.show(TribeInfoActivity.this,"设置接收状态",code);
        }
    }
    
  //判断是否是阿里仁
  	private void isAliXiaoEr(){ 		
  		try {
  			// Asks the server for the logged-in account's profile. The result is used only when it
  			// holds exactly one element, and isAliRen becomes true only when getIsAliEmployee()
  			// equals "1".
  			HttpChannel.getInstance().asyncGetAccountProfile(this.getIMKit().getIMCore().getWxAccount().getWXContext(), new IWxCallback() {
  				
  				@Override
  				public void onSuccess(Object... result) {
  					if(result != null && result.length == 1){
  						IProfileAccount account = (IProfileAccount) result[0];
  						if(account.getIsAliEmployee().equals("1")){
  							isAliRen = true;
  							// isAliRen is part of the isNormalMember test, so the gallery is
  							// rebuilt to add the add button the flag may now allow.
  							updateMemberAvatarGallery(mTribeMemberList);
  						}else{
  							isAliRen = false;
  						}
  					}
  				}
  				
  				@Override
  				public void onProgress(int arg0) {
  					
  				}
  				
  				@Override
  				public void onError(int arg0, String arg1) {
  				}
  			});
  		} catch (Exception e) {
  			// Only exceptions thrown while starting the request land here. A failure reported
  			// through onError leaves the flag as it was.
  			isAliRen = false;
  		}
  	}
	@Override
    public void onProfileUpdate(String userid, final String appkey) {
		// Only redraws the current head lists so new avatars are fetched; the member lists and row
		// sizes stay as they are.
		restoreContactView();
    }
  
    private void init() {
    	mLoginLongId = mUserContext.getLongUserId();
    	mConversationManager = this.getIMKit().getIMCore().getConversationService();
        mTribeService = this.getIMKit().getTribeService();

        // A missing extra gives tribe id 0. A conversation is created when none exists, because
        // mConversation must be non-null for message clearing and its id is read next.
        mTribeId = getIntent().getLongExtra("tribe_id", 0);
        mConversation = mConversationManager.getTribeConversation(mTribeId);
        if(mConversation == null) mConversation = mConversationManager.getConversationCreater().createTribeConversation(mTribeId);
        mConversationId = mConversation.getConversationId();
        mShowMemberNick = IMPrefsTools.getBooleanPrefs(this, "showTribeMemberNick", true);
        
        mContactHeadParser = new ContactHeadParser(this,mUserContext,null,1,0);
        mTribeHeadHelper = new TribeHeadLoadHelper(this,mUserContext);
        // The cached tribe is shown at once if present. The server fetch below replaces it, and
        // getTribeMyselfInfo then adds the caller's role and flags, whether or not the fetch
        // succeeded.
        mTribe = (IXTribeItem)mTribeService.getTribe(mTribeId);
        if(mTribe != null){
            updateView();
        }
        mTribeService.getTribeFromServer(new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				if (result == null || result.length <= 0) {
					return;
				}
				mTribe = (IXTribeItem)result[0];
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
                    updateView();
					}
				});
				getTribeMyselfInfo();
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onError(int errCode, String desc) {
				getTribeMyselfInfo();
			}
		}, mTribeId);
        
        // Needs mRootLayout, which initView has already bound. setHeadShape(0) selects the head
        // shape used for the tribe head editor.
        headModifyHelper = new TribeHeadModifyHelper(this, mUserContext, mTribeId, this, mRootLayout);
        headModifyHelper.setHeadShape(0);
        mMaxGallerySizePerLine = getHeadCount();
        // The tribe listener is registered last, after the member load has been started, so member
        // events always find the list fields in place.
        initMemberAvatarGallery();
        initTribeChangeListener();
    }
    
    private void getTribeMyselfInfo(){
    	mTribeService.getMySelfInfoInTribe(mTribeId, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// With no tribe loaded, the self-info result becomes mTribe as a whole. Otherwise
				// only the caller-specific fields are copied into the existing tribe so server
				// tribe data is kept.
				if (mTribe == null) {
					mTribe = (IXTribeItem)result[0];
					
				} else {
					IXTribeItem mTribeMySelfInfo = (IXTribeItem)result[0];
					mTribe.setRole(mTribeMySelfInfo.getRole());
					mTribe.setMyTribeNick(mTribeMySelfInfo.getMyTribeNick());
					mTribe.setMsgRecType(mTribeMySelfInfo.getMsgRecType());
					mTribe.setAtFlag(mTribeMySelfInfo.getAtFlag());
					mTribe.setTribeProperties(mTribeMySelfInfo.getTribeProperties());
					// Keeps the per-user tribe settings cache in step: an existing entry gets the
					// new receive flag and atFlag, otherwise a new model is stored under the tribe
					// id.
					if(YWIMPersonalSettings.getInstance(getIMKit().getIMCore().getLongLoginUserId()).getTribeSettingCache().get(mTribeId) != null){
						YWIMPersonalSettings.getInstance(getIMKit().getIMCore().getLongLoginUserId()).getTribeSettingCache().get(mTribeId).setFlag(mTribeMySelfInfo.getMsgRecType());
						YWIMPersonalSettings.getInstance(getIMKit().getIMCore().getLongLoginUserId()).getTribeSettingCache().get(mTribeId).setAtFlag(mTribeMySelfInfo.getAtFlag());
					} else {
						YWTribeSettingsModel tribeSetting = new YWTribeSettingsModel(mTribeMySelfInfo.getTribeId(),
								mTribeMySelfInfo.getMsgRecType(),
								mTribeMySelfInfo.getAtFlag());
						YWIMPersonalSettings.getInstance(getIMKit().getIMCore().getLongLoginUserId()).getTribeSettingCache().put(mTribeMySelfInfo.getTribeId(), tribeSetting);				
					}
				}
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						updateView();
					}
				});
			}

			@Override
			public void onProgress(int progress) {
				
			}

			@Override
			public void onError(int code, String info) {
				// Error 9 shows the not-a-member dialog and error 1 the tribe-does-not-exist
				// dialog, both through showKickDialog. Any other error code is ignored and the
				// screen keeps its current data.
				if(code==9){
				    String quiteTribe = TribeInfoActivity.this.getResources().getString(R.string.tribe_me_not_exist);
				    TribeErrorToast.showKickDialog(TribeInfoActivity.this, quiteTribe);
				} else if (code == 1) {//Tribe not exist!
					String quiteTribe = TribeInfoActivity.this.getResources().getString(R.string.tribe_not_exist);
				    TribeErrorToast.showKickDialog(TribeInfoActivity.this, quiteTribe);
				}
			}
		});
    }

    private void initView() {
    	// Binds every view and wires this activity as the click listener. The title bar's back
    	// action goes through onBackPressed so the tribe_op handling there also applies to it.
    	YWTitleViewTool.initSystemBarForActivity(null, this, mUserContext);
    	mPart1Divider = findViewById(R.id.part1_divider);
    	mRootLayout = findViewById(R.id.tribe_info_root_layout);
    	coTitleBar = (CoTitleBar) findViewById(R.id.cotitle);
		coTitleBar.setTitle(getString(R.string.tribe_settings));
		coTitleBar.setBackActionListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        mTribeInfo = (RelativeLayout) findViewById(R.id.tribe_info);
        tribe_member_layout=(RelativeLayout) findViewById(R.id.tribe_member_layout);
        tribe_member_layout.setOnClickListener(this);
        tribe_info_top_line=(CeDivider) findViewById(R.id.tribe_info_top_line);
        tribe_info_bottom_line=(CeDivider) findViewById(R.id.tribe_info_bottom_line);
        
        mTribeNameTextView = (TextView) findViewById(R.id.tribe_name);
        mTribeIdTextView =  (TextView) findViewById(R.id.tribe_id);
        tribe_head_nav=(ImageView) findViewById(R.id.tribe_head_nav);
        // The head's navigation arrow is hidden, and clicks on the head go to onClick, where head
        // clicks are ignored.
        tribe_head_nav.setVisibility(View.GONE);
        mTribeHeadLayout=(RelativeLayout) findViewById(R.id.tribe_head_layout);
        mTribeHead = (WXNetworkImageView) findViewById(R.id.head);
        mTribeHead.setOnClickListener(this);
        mTribeHead2= (WXNetworkImageView) findViewById(R.id.tribe_head);
        initMemberNumberItem();
        mEnterpriseInnerHint = (TextView) findViewById(R.id.enterprise_inner_hint);
        mTribeMemberHeadGallery1 = (LinearLayout) findViewById(R.id.gallery);
        mTribeMemberHeadGallery2 = (LinearLayout) findViewById(R.id.gallery2);
        tribeNameItem = (CoMenuNavView) findViewById(R.id.tribe_name_menu_item);
        tribeNameItem.setOnClickListener(this);
        tribeQrCodeItem = (CoMenuNavView) findViewById(R.id.tribe_qrcode_menu_item);
        tribeQrCodeItem.setOnClickListener(this);
        tribeNoticeItem = (CoMenuNavView) findViewById(R.id.tribe_notice_menu_item);
        tribeNoticeItem.setOnClickListener(this);
        tribeMyNickItem = (CoMenuNavView) findViewById(R.id.tribe_nick_menu_item);
        tribeMyNickItem.setOnClickListener(this);
        tribeShowNickItem = (CoMenuSwitchView) findViewById(R.id.show_nick_menu_item);
        tribeShowNickItem.setOnClickListener(this);
        tribeMsgRecTypeItem = (CoMenuNavView) findViewById(R.id.msg_rec_type_menu_item);
        tribeMsgRecTypeItem.setOnClickListener(this);
        tribeRecAtMsgItem = (CoMenuSwitchView) findViewById(R.id.receive_tribe_at_msg_menu_item);
        tribeRecAtMsgItem.setOnClickListener(this);
        tribeCheckModeItem = (CoMenuNavView) findViewById(R.id.tribe_verify_menu_item);
        tribeCheckModeItem.setOnClickListener(this);
        tribeCloudRecentMsgsItem = (CoMenuSwitchView) findViewById(R.id.tribe_cloud_recent_msgs_menu_item);
        tribeCloudRecentMsgsItem.setOnClickListener(this);
        chatSetTopItem = (CoMenuSwitchView) findViewById(R.id.set_top_menu_item);
		chatSetTopItem.setOnClickListener(this);
		chatNoDisturbItem =  (CoMenuSwitchView) findViewById(R.id.tribe_no_disturb_menu_item);
		chatNoDisturbItem.setOnClickListener(this);
        disbandTribeItem =  (CoMenuNormalView) findViewById(R.id.disband_tribe_menu_item);
        disbandTribeItem.setOnClickListener(this);
        clearMsgItem=  (CoMenuNormalView) findViewById(R.id.clear_msg_menu_item);
        clearMsgItem.setOnClickListener(this);
        mDisbandTribe = (TextView) findViewById(R.id.quite_tribe);
        quit_tribe_top_line=(CeDivider) findViewById(R.id.quit_tribe_top_line);
        mDisbandTribe.setOnClickListener(this);
    }

    private void initMemberNumberItem() {
        tribeMemberNumberItem = (CoMenuNavView) findViewById(R.id.tribe_member_menu_item);
        tribeMemberNumberItem.setOnClickListener(this);
        
        tribeMemberNumberItem2 = (CoMenuNavView) findViewById(R.id.tribe_member_menu_item_2);
        tribeMemberNumberItem2.setOnClickListener(this);
    }

    private void initTribeChangeListener() {
        // All handlers first compare the event's tribe id with mTribeId, because the service
        // reports events for every tribe. Invite and manager-change events are ignored.
        mTribeChangeListener = new IYWTribeChangeListener(){

            @Override
            public void onInvite(YWTribe tribe,YWTribeMember member) {
            }

            @Override
            public void onUserJoin(YWTribe tribe, YWTribeMember member) {
            	if(tribe.getTribeId()==mTribeId){
                	// A member is added only when no contact with the same lid is already present,
                	// so a repeated join event does not create a duplicate head. The member count
                	// is reset to the list size rather than incremented.
                	IWxContact user = getIMKit().getIMCore().getWXTribeManager().IYWContact2IWxContact(mTribeId, member);
                		boolean flag = false;
                		Iterator<IWxContact> iterator = mTribeMemberList.iterator();
                		while(iterator.hasNext()){
                			if(iterator.next().getLid().equals(user.getLid())){
                				flag = true;
                				break;
                			}
                		}
                		if(!flag){
                			mTribeMemberList.add(user);
                			updateMemberAvatarGallery(mTribeMemberList);
                		}
                		mUIHandler.post(new Runnable() {
        					@Override
        					public void run() {
        						mTribe.setMemberCount(mTribeMemberList.size());
        						updateView();
        					}
        				});
            	}
            }

            @Override
            public void onUserQuit(YWTribe tribe, YWTribeMember member) {
            	if(tribe.getTribeId()==mTribeId){
            		// A member's lid is the appkey prefix joined with the user id, and it is
            		// compared with the login id to tell whether the caller is the one who left.
            		// In that case only the kick dialog is shown.
            		if(mLoginLongId.equals(AccountInfoTools.getPrefix(member.getAppKey()) + member.getUserId())){
            			String quiteTribeText = "您已退出“" + tribe.getTribeName() + "”群";
            	        TribeErrorToast.showKickDialog(TribeInfoActivity.this, quiteTribeText);
            		}else{
            			String lid = AccountInfoTools.getPrefix(member.getAppKey()) + member.getUserId();
                			boolean flag = false;
                    		Iterator<IWxContact> iterator = mTribeMemberAvatarList.iterator();
                    		while(iterator.hasNext()){
                    			if(iterator.next().getLid().equals(lid)){
                    				flag = true;
                    				break;
                    			}
                    		}
                    		// The full list is always pruned; the gallery is rebuilt only when the
                    		// departing member is among the shown heads. The count drops by one in
                    		// every case.
                    			Iterator<IWxContact> iterator2 = mTribeMemberList.iterator();
                        		while(iterator2.hasNext()){
                        			IWxContact contact = iterator2.next();
                        			if(contact.getLid().equals(lid)){
                        				mTribeMemberList.remove(contact);
                        				break;
                        			}
                        		}
                    		if(flag){
                            	updateMemberAvatarGallery(mTribeMemberList);
                    		}
                        	
                        	mUIHandler.post(new Runnable() {
        						@Override
        						public void run() {
        							// Decrements the stored count by one instead of recounting the
        							// list.
        							mTribe.setMemberCount(mTribe.getMemberCount()-1);
        							updateView();
        						}
        					});
            		}
            	}
            }

            @Override
            public void onUserRemoved(YWTribe tribe, YWTribeMember member) {
            	if(tribe.getTribeId()==mTribeId){
            		// Same lid test as onUserQuit: the caller being removed only gets the kick
            		// dialog.
            		if(mLoginLongId.equals(AccountInfoTools.getPrefix(member.getAppKey()) + member.getUserId())){
            			String quiteTribeText = "您已被请出“" + tribe.getTribeName() + "”群";
                    	TribeErrorToast.showKickDialog(TribeInfoActivity.this,quiteTribeText);
            		}else{
            			String lid = AccountInfoTools.getPrefix(member.getAppKey())+member.getUserId();
                			boolean flag = false;
                    		Iterator<IWxContact> iterator = mTribeMemberAvatarList.iterator();
                    		while(iterator.hasNext()){
                    			if(iterator.next().getLid().equals(lid)){
                    				flag = true;
                    				break;
                    			}
                    		}
                    		// The full list is pruned and the gallery rebuilt only when the
                    		// removed member is one of the shown heads. Otherwise mTribeMemberList
                    		// keeps the contact, and the count is not changed here before
                    		// updateView runs.
                    		if(flag){
                    			Iterator<IWxContact> iterator2 = mTribeMemberList.iterator();
                        		while(iterator2.hasNext()){
                        			IWxContact contact = iterator2.next();
                        			if(contact.getLid().equals(lid)){
                        				mTribeMemberList.remove(contact);
                        				break;
                        			}
                        		}
                            	updateMemberAvatarGallery(mTribeMemberList);
                    		}
                        	
                        	mUIHandler.post(new Runnable() {
        						@Override
        						public void run() {
        							updateView();
        						}
        					});
            		}
            	}
            }

            @Override
            public void onTribeDestroyed(YWTribe tribe) {
            	if(tribe.getTribeId()==mTribeId){
            		// The tribe name is followed by the disbanded text to form the dialog message.
            		String tribeName = tribe.getTribeName() + "”群已被解散";
                	TribeErrorToast.showKickDialog(TribeInfoActivity.this,tribeName);
            	}
            }
            @Override
            public void onTribeInfoUpdated(final YWTribe tribe) {
            	if (tribe.getTribeId() == mTribeId) {
            		mUIHandler.post(new Runnable() {
    					@Override
    					public void run() {
    						// Only mTribe is replaced, on the UI thread. The views show the new
    						// data on the next updateView, for example from onResume.
    						if (tribe.getTribeId() == mTribe.getTribeId()) {
    							mTribe = getIMKit().getIMCore().getWXTribeManager().YWTribe2WXTribe(tribe);
    						}
    						// 这里只需要更新群信息，不用更新UI
    					}
    				});
				}
            }

            @Override
            public void onTribeRoleChanged(YWTribe tribe, final YWTribeMember user) {
            	if(tribe.getTribeId()==mTribeId){
            		mUIHandler.post(new Runnable() {
    					@Override
    					public void run() {
    		                // Reacts only when the changed member is the caller. Role codes 1, 2
    		                // and 4 map to host, manager and member, and any other code leaves
    		                // mRole alone. updateView then recomputes mRole from mTribe's stored
    		                // role, and getTribeMyselfInfo refreshes that stored role from the
    		                // server.
    		                if (user.getUserId().equals(AccountUtils.getShortUserID(mLoginLongId))) {
    					        if (user.getTribeRole() == 1) {
    		                        mRole = YWTribeRole.TRIBE_HOST;
    		                    } else if (user.getTribeRole() == 2) {
    		                        mRole = YWTribeRole.TRIBE_MANAGER;
    		                    } else if (user.getTribeRole() == 4) {
    		                        mRole = YWTribeRole.TRIBE_MEMBER;
    		                    }
    		                    updateView();
    		                    getTribeMyselfInfo();
    		                }
    					}
    				});
            		
            	}
            }

			@Override
			public void onTribeManagerChanged(YWTribe tribe, YWTribeMember user) {
			}

			
        };

        mTribeService.addTribeListener(mTribeChangeListener);
    }
    private void initMemberAvatarGallery(){
    	// Local members are converted on the callback thread and swapped in on the UI thread. The
    	// same list goes to TribeMemberListCache for other screens. Only after that does the
    	// server request start, with the callback field, so the server list always replaces the
    	// local one.
    	mTribeService.getMembers(new IWxCallback(){
			@Override
			public void onSuccess(Object... result) {
				List<IWxContact> localContactList=new ArrayList<IWxContact>();
				//如果有有本地群成员数据,则先展示
				if (result != null && result[0] != null) {
					List<IYWContact> list = new ArrayList<IYWContact>((List<IYWContact>) result[0]);
					if(list == null)return;
					WxLog.d(TAG, "getMembers size:" + list.size());
					IXTribeManager wxTribeManager = getIMKit().getIMCore().getWXTribeManager();
					for (IYWContact contact : list) {
						localContactList.add(wxTribeManager.IYWContact2IWxContact(mTribeId, contact));
				}
				}
            	mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null && result[0] != null) {
							List<IYWContact> list = new ArrayList<IYWContact>((List<IYWContact>) result[0]);
							if(list == null)return;
							WxLog.d(TAG, "getMembers size:" + list.size());
							
							mTribeMemberList.clear();
							mTribeMemberList.addAll(localContactList);
							TribeMemberListCache.getInstance().setTribeMemberList(mTribeMemberList);
							updateMemberAvatarGallery(mTribeMemberList);
							mTribeService.getMembersFromServer(callback,mTribeId);
						}
					}
				});
				
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int code, String info) {
			}
    		
    	},mTribeId);
    }
    
    /**
     * Result of getMembersFromServer, used only when it holds exactly one list. Contacts are
     * converted off the UI thread, and mTribeMemberList is replaced and redrawn on the UI thread.
     */
    IWxCallback callback = new IWxCallback() {
		@Override
		public void onSuccess(Object... result) {
			if (result != null && result.length == 1) {
				List<IYWContact> list = (List<IYWContact>) result[0];
				
				final List<IWxContact> serverContactList = new ArrayList<IWxContact>();
				IXTribeManager wxTribeManager = getIMKit().getIMCore().getWXTribeManager();
				for (IYWContact contact : list) {
					serverContactList.add(wxTribeManager.IYWContact2IWxContact(mTribeId, contact));
				}
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						mTribeMemberList.clear();
						mTribeMemberList.addAll(serverContactList);
						updateMemberAvatarGallery(mTribeMemberList);
					}
				});
			}
		}
		@Override
		public void onProgress(int progress) {}
		@Override
		public void onError(int code, String info) {}
		
    };
    private void updateMemberAvatarGallery(List<IWxContact> contacts){
    	// Row sizes before buttons are considered. With 6 heads per row: 3 members give 3+0, 6
    	// give 6+0, 8 give 6+2, and 12 or more give 6+6, so at most two rows are shown.
    	mMaxGallerySizePerLine = getHeadCount();
    	
    	int icase = 1;
    	if(contacts != null && contacts.size() > 0){
    		int size = contacts.size();
    		if(size < mMaxGallerySizePerLine){//群员小于一行显示数
    			mGallerySizeLine1 = size;
    			mGallerySizeLine2 = 0;
    		}else if(size == mMaxGallerySizePerLine){//群员刚好占满一行
    			mGallerySizeLine1 = mMaxGallerySizePerLine;
    			mGallerySizeLine2 = 0;
    		}else if(size > mMaxGallerySizePerLine && size < 2 * mMaxGallerySizePerLine){
    			mGallerySizeLine1 = mMaxGallerySizePerLine;
    			mGallerySizeLine2 = size - mMaxGallerySizePerLine;
    		}else if(size == 2 * mMaxGallerySizePerLine){
    			mGallerySizeLine1 = mMaxGallerySizePerLine;
    			mGallerySizeLine2 = mMaxGallerySizePerLine;
    		}else{
    			mGallerySizeLine1 = mMaxGallerySizePerLine;
    			mGallerySizeLine2 = mMaxGallerySizePerLine;
    		}
    		WxLog.i(TAG, "mGallerySizeLine1 = " + mGallerySizeLine1);
    		WxLog.i(TAG, "mGallerySizeLine2 = " + mGallerySizeLine2);
    		
    		// Because && binds tighter than ||, a CHATTING_WORK tribe always counts as normal.
    		// Otherwise the caller counts as normal only as a plain member of a tribe that is
    		// neither a discussion group nor an enterprise tribe, with isAliRen false.
    		isNormalMember = (mTribe.getTribeType() != YWTribeType.CHATTING_GROUP) && (mTribe.getTribeType() != YWTribeType.CHATTING_ENTERPRISE) && (mRole == YWTribeRole.TRIBE_MEMBER)&&(!isAliRen) || (mTribe.getTribeType() == YWTribeType.CHATTING_WORK);
    		 
    		WxLog.i(TAG, "mRole = " + mRole);
    		if(!isNormalMember){
    			int index = size;
    			// An enterprise host needs room for both add and delete buttons. With 6 per row: 4
    			// members fill 4 on row one plus both buttons (icase 1); 5 members put add on row
    			// one and delete on row two (icase 2); 9 members give 6+min(4,3)=3 with both
    			// buttons on row two (icase 3); 20 members give 6+4, plus the two buttons on row
    			// two.
    			if (needAddAndRemove()) {// 企业群主
    				if (index <= mMaxGallerySizePerLine - 2) {
    					mGallerySizeLine1 = size;
    					mGallerySizeLine2 = 0;
    				} else if (index == mMaxGallerySizePerLine - 1) {
    					mGallerySizeLine1 = mMaxGallerySizePerLine - 1;
    					mGallerySizeLine2 = 0;
    					icase = 2;
    				} else if (index >= mMaxGallerySizePerLine) {
    					mGallerySizeLine1 = mMaxGallerySizePerLine;
    					mGallerySizeLine2 = mMaxGallerySizePerLine - 2 > size
    							- mMaxGallerySizePerLine ? size
    							- mMaxGallerySizePerLine : mMaxGallerySizePerLine
    							- 2;
    					icase = 3;
    				}
    			} else {
    				// Other privileged cases need one slot for the add button. Exactly one full
    				// row drops to 5 heads plus add. 12 or more members drop row two to 5 plus
    				// add. Example with 7 members: 6+1, and add joins row two.
    				if (index == mMaxGallerySizePerLine) {
    					--mGallerySizeLine1;
    					WxLog.i(TAG, "mGallerySizeLine1 = " + mGallerySizeLine1);
    				} else if (index >= 2 * mMaxGallerySizePerLine) {
    					--mGallerySizeLine2;
    				}
    				icase = 0;
    			}
    		} else {
    			icase = 0;
    		}
    		
    		// Sorting mutates the list passed in, usually mTribeMemberList itself, and the first
    		// line1+line2 entries become the shown heads.
    		Collections.sort(contacts, ComparatorUtils.tribeMemberComparator);
    		mTribeMemberAvatarList.clear();
    		mTribeMemberAvatarList1.clear();
    		mTribeMemberAvatarList2.clear();
    		int m = 0;
    		int total = mGallerySizeLine1 + mGallerySizeLine2;
    		for(; m < total; ++m){
    			mTribeMemberAvatarList.add(contacts.get(m));
    			if (m < mGallerySizeLine1) {
    				mTribeMemberAvatarList1.add(contacts.get(m));
				}else if (m >= mGallerySizeLine1) {
					mTribeMemberAvatarList2.add(contacts.get(m));
				}
    		}
    		finalIcase = icase;
    		// View work runs on the UI thread because this method is also called from service
    		// callbacks. The label shows the full list size, not the number of shown heads.
    		mUIHandler.post(new Runnable() {
        		@Override
				public void run() {
        			setMemberNumberItemRightText(contacts.size() + "人");
        			//更新群成员显示界面
        			mTribeMemberHeadGallery1.removeAllViews();
        			mTribeMemberHeadGallery2.removeAllViews();
        			if(mTribeMemberAvatarList.size() > 0){
        				WxLog.i(TAG, "mTribeMemberList.size() = " + mTribeMemberAvatarList.size());
        				for(int m = 0; m < mTribeMemberAvatarList1.size(); ++m){
        					addContactViewToGallery(mTribeMemberAvatarList1.get(m),mTribeMemberHeadGallery1);
        				}
        				for(int m = 0; m < mTribeMemberAvatarList2.size(); ++m){
        					addContactViewToGallery(mTribeMemberAvatarList2.get(m),mTribeMemberHeadGallery2);
        				}
            			// Starts the async head load, which calls restoreContactView when done, so
            			// the rows are drawn a second time with loaded heads.
            			updateHeadGallery();
            		}
        			if(!isNormalMember){
            			if(needAddAndRemove()){
            				if (finalIcase == 1) {
            					addDrawableToGallery(R.drawable.aliwx_icon_add_big,mTribeMemberHeadGallery1,true);
                				addDrawableToGallery(R.drawable.aliwx_icon_delete_big,mTribeMemberHeadGallery1,false);
							}else if (finalIcase == 2) {
								addDrawableToGallery(R.drawable.aliwx_icon_add_big,mTribeMemberHeadGallery1,true);
                				addDrawableToGallery(R.drawable.aliwx_icon_delete_big,mTribeMemberHeadGallery2,false);
							}else if (finalIcase == 3) {
								addDrawableToGallery(R.drawable.aliwx_icon_add_big,mTribeMemberHeadGallery2,true);
                				addDrawableToGallery(R.drawable.aliwx_icon_delete_big,mTribeMemberHeadGallery2,false);
							}
            			}else{
            				// For non-enterprise-host callers the add button goes to row two
            				// whenever row two has heads, otherwise to row one.
            				if(mGallerySizeLine2 > 0){
            					addDrawableToGallery(R.drawable.aliwx_icon_add_big,mTribeMemberHeadGallery2,true);
            				}else{
            					addDrawableToGallery(R.drawable.aliwx_icon_add_big,mTribeMemberHeadGallery1,true);
            				}
            			}
            		}
				}
			});
    	}
    }
    private void setMemberNumberItemRightText(String value) {
        tribeMemberNumberItem.setRightText(value);
        tribeMemberNumberItem2.setRightText(value);
    }
    /**
     * True only for the host of an enterprise tribe, the one case where the gallery gets both add
     * and delete buttons.
     */
    private boolean needAddAndRemove() {
        return isEnterpriseTribe() && (mRole == YWTribeRole.TRIBE_HOST);
    }
    
    private void addDrawableToGallery(int resourceId,LinearLayout view,final boolean isAdd){
    	// Button heads use the same size and margins as member heads so the row layout stays even.
    	// A null container adds nothing.
    	final int size = getResources().getDimensionPixelSize(R.dimen.tribe_info_gallery_head_size);
    	final int headMargin = getResources().getDimensionPixelSize(R.dimen.tribe_info_head_margin);
    	LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(size,size);
    	layout.setMargins(0, headMargin, headMargin, headMargin);
    	if(view != null){
    		final CeHeadImageView headView = new CeHeadImageView(this);
    		view.addView(headView,layout);
    		headView.setImageDrawable(getResources().getDrawable(resourceId));
    		headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// isAdd matters only for enterprise tribes. Add opens an external SELECT
					// action with request code 1002 and pre-selects current members by short user
					// id. Delete opens the member screen in mode 2, whose result comes back as
					// MANAGE_TRIBE_MEMBER.
					if (isEnterpriseTribe()) {
						if (isAdd) {
							Intent intent = new Intent("com.taobao.qianniu.activity.SELECT");
							intent.putExtra("type", "invite_tribe_member");

							intent.putExtra("tribeId", mTribeId);

							ArrayList<String> mustSelectedStaffList = new ArrayList<String>();
							for (IContact member : mTribeMemberList) {
								if (null != member) {
									mustSelectedStaffList.add(member.getUserId());// 过滤的必须是shortid
								}
							}
							intent.putStringArrayListExtra("must_selected_staff", mustSelectedStaffList);
							startActivityForResult(intent, 1002);
						} else {
							Intent intent = new Intent();
				    		intent.setClass(TribeInfoActivity.this, TribeMemberActivity.class);
				    		intent.putExtra("user_context", mUserContext);
				    		intent.putExtra("tribe_type", mTribe.getTribeType().type);
				    		intent.putExtra("extra_id", mTribeId);
				    		intent.putExtra("EXTRA_ADD_REMOVE_NORMAL", 2);
				    		startActivityForResult(intent, MANAGE_TRIBE_MEMBER);
						}					
					} else {	
						//usercontext传递
						IXSupportPluginKitFactory pluginFactory = SupportPluginKitFactoryMgr.getInstance().getPluginFactory() ;
				        // Other tribe types use the support plugin's friend selector, passing
				        // current members as full lids in "userIds". With no plugin factory
				        // registered the click throws IllegalStateException.
				        if (pluginFactory != null) {
				        	Intent intent = pluginFactory.createSupportKit().getSelectFriendsActivityIntent(TribeInfoActivity.this);
				        	intent.putExtra("user_context", mUserContext);
					        intent.putExtra("action_param_flag", "actionGetSelectedFriends");
					        intent.putExtra("show_tribe", false);
					        intent.putExtra("needMultiChoose", true);  //显示多选按钮
					        ArrayList<String> mustSelectedStaffList = new ArrayList<String>();
							for (IContact member : mTribeMemberList) {
								if (null != member) {
									mustSelectedStaffList.add(member.getLid());
								}
							}
					        intent.putStringArrayListExtra("userIds", mustSelectedStaffList);
					        intent.putExtra("tribe_id", mTribeId);
							startActivityForResult(intent, INVITE_TO_JOIN_TRIBE_CODE);
				        } else {
				        	throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint()) ;
				        }			        
				        
					}
				}
			});
    	}
    }
    private void addContactViewToGallery(final IWxContact contact,LinearLayout view){
    	final int size = getResources().getDimensionPixelSize(R.dimen.tribe_info_gallery_head_size);
    	final int headMargin = getResources().getDimensionPixelSize(R.dimen.tribe_info_head_margin);
    	LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(size,size);
    	layout.setMargins(0, headMargin, headMargin, headMargin);
    	if(view != null){
    		final CeHeadImageView headView = new CeHeadImageView(this);
    		view.addView(headView,layout);
    		// The lid is split into short id and appkey for the head lookup. On success the URL is
    		// loaded with the default head as placeholder and !isThumb as the second argument. On
    		// error the parser's bitmap is shown directly.
    		String loginId = contact.getLid() ;
			mContactHeadParser.parse(AccountInfoTools.getShortUserID(loginId), AccountInfoTools.getAppkeyFromUserId(loginId), true, new ContactHeadParser.ContactHeadParserCallback() {
				@Override
				public void onSuccess(String headurl, boolean isThumb) {
					YWImageLoadHelper mLoader = new YWImageLoadHelper(TribeInfoActivity.this, headView);

					mLoader.setDefaultImageResource(R.drawable.aliwx_head_default);
					mLoader.setImageUrl(headurl, !isThumb);
				}
				@Override
				public void onError(Bitmap bitmap) {
					headView.setImageBitmap(bitmap);
				}
			});
    	}
    }

    private boolean isEnterpriseTribe() {
        return mTribe.getTribeType() == YWTribeType.CHATTING_ENTERPRISE;
    }
    
    private boolean isWorkTribe() {
        return mTribe.getTribeType() == YWTribeType.CHATTING_WORK;
    }
    
    private void restoreContactView(){
		//更新群成员显示界面
		mTribeMemberHeadGallery1.removeAllViews();
		mTribeMemberHeadGallery2.removeAllViews();
		// Redraws from the saved avatar lists and finalIcase, without re-sorting or recomputing
		// row sizes, so it reflects the last updateMemberAvatarGallery.
		if(mTribeMemberAvatarList.size() > 0){
			WxLog.i(TAG, "mTribeMemberList.size() = " + mTribeMemberAvatarList.size());
			for(int m = 0; m < mTribeMemberAvatarList1.size(); ++m){
				addContactViewToGallery(mTribeMemberAvatarList1.get(m),mTribeMemberHeadGallery1);
			}
			for(int m = 0; m < mTribeMemberAvatarList2.size(); ++m){
				addContactViewToGallery(mTribeMemberAvatarList2.get(m),mTribeMemberHeadGallery2);
			}
    	}
		// The add-button condition is written out here instead of reading isNormalMember: buttons
		// appear for any non-work tribe where the caller is host or manager, isAliRen is set, or
		// the tribe is a discussion group or enterprise tribe.
		if(!isWorkTribe() && (mRole == YWTribeRole.TRIBE_HOST || mRole == YWTribeRole.TRIBE_MANAGER || isAliRen || (mTribe.getTribeType() == YWTribeType.CHATTING_GROUP) || isEnterpriseTribe())){
			if(needAddAndRemove()){
				if (finalIcase == 1) {
        			addDrawableToGallery(R.drawable.aliwx_icon_add_big,mTribeMemberHeadGallery1,true);
    				addDrawableToGallery(R.drawable.aliwx_icon_delete_big,mTribeMemberHeadGallery1,false);
				} else if (finalIcase == 2) {
    				addDrawableToGallery(R.drawable.aliwx_icon_add_big,mTribeMemberHeadGallery1,true);
    				addDrawableToGallery(R.drawable.aliwx_icon_delete_big,mTribeMemberHeadGallery2,false);
				} else if (finalIcase == 3) {
    				addDrawableToGallery(R.drawable.aliwx_icon_add_big,mTribeMemberHeadGallery2,true);
    				addDrawableToGallery(R.drawable.aliwx_icon_delete_big,mTribeMemberHeadGallery2,false);
				}
			}else{
				if(mGallerySizeLine2 > 0){
					addDrawableToGallery(R.drawable.aliwx_icon_add_big,mTribeMemberHeadGallery2,true);
    			}else{
    				addDrawableToGallery(R.drawable.aliwx_icon_add_big,mTribeMemberHeadGallery1,true);
    			}
        	}
    	}
    }
    
    private void updateHeadGallery(){
    	// Once the parser has fetched heads, the rows are rebuilt on the UI thread so the new
    	// images are bound.
    	mContactHeadParser.loadAsyncHead(new IWxCallback() {

			@Override
			public void onSuccess(Object... arg0) {
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						restoreContactView();
					}
				});
			}

			@Override
			public void onError(int arg0, String arg1) {
			}

			@Override
			public void onProgress(int arg0) {
			}
    	});

    }
    
    /**
     * Requires mTribe to be non-null; callers check this or run after a load. The member count is
     * only written when positive, so a zero count keeps the label from the gallery.
     */
    private void updateView() {
        mTribeHeadHelper.setHeadView(mTribeHead, mTribeId);
        mTribeNameTextView.setText(mTribe.getTribeName());
        if(mTribe.getMemberCount() > 0){
        	tribeMemberNumberItem.setRightText(mTribe.getMemberCount() + "人");
        	tribeMemberNumberItem2.setRightText(mTribe.getMemberCount() + "人");
        }
        tribeNameItem.setRightText(mTribe.getTribeName());
         
        tribeCloudRecentMsgsItem.setChecked(mTribe.getCloudRecentMsgsFlag());

         
        // mRole is refreshed here from the stored role code, so anything that changes mTribe's
        // role takes effect on the next call.
        mRole = YWTribeRole.getEnumDescription(mTribe.getRole());
        if (mTribe.getTribeType() == YWTribeType.CHATTING_TRIBE || mTribe.getTribeType() == YWTribeType.HJ_TRIBE) {
    		coTitleBar.setTitle(getResources().getString(R.string.tribe_settings));
        	mTribeIdTextView.setText("群号：" + mTribe.getTribeId());
        	// An unknown receive type code falls back to showing the RECEIVE_AND_REMIND
        	// description.
        	YWTribeMsgRecType type = YWTribeMsgRecType.getEnumType(mTribe.getMsgRecType());

             
            if(type != null){
            	tribeMsgRecTypeItem.setRightText(type.description);
            }else{
            	tribeMsgRecTypeItem.setRightText(YWTribeMsgRecType.RECEIVE_AND_REMIND.description);
            }
            if (mTribe != null && !TextUtils.isEmpty(mTribe.getMyTribeNick())) {
            	tribeMyNickItem.setRightText(mTribe.getMyTribeNick());
            } else {
            	tribeMyNickItem.setRightText(mUserContext.getShortUserId());
            }
            if (mRole == YWTribeRole.TRIBE_HOST){
   	         mDisbandTribe.setText(R.string.disband_tribe);
   	        } else {
   	         mDisbandTribe.setText(R.string.quite_tribe);
   	        }

            if(mTribe.getAtFlag() == 0){
            	tribeRecAtMsgItem.setChecked(false);
            }else{
            	tribeRecAtMsgItem.setChecked(true);
            }
            // Members without host or manager rights can't open the name or check-mode editors,
            // and the navigation arrows on name, check mode and notice are hidden. The notice item
            // stays clickable, so its editor still opens.
            if (mRole != YWTribeRole.TRIBE_HOST &&
            		mRole != YWTribeRole.TRIBE_MANAGER) {
            	tribeNameItem.setClickable(false);
            	tribeCheckModeItem.setClickable(false);
             
             
        		tribeNameItem.setNeedNav(false);
        		tribeCheckModeItem.setNeedNav(false);
        		tribeNoticeItem.setNeedNav(false);
            	
            } else {
            	tribeNameItem.setClickable(true);
            	tribeCheckModeItem.setClickable(true);
        		tribeNameItem.setNeedNav(true);
        		tribeCheckModeItem.setNeedNav(true);
        		tribeNoticeItem.setNeedNav(true);
            }
            // An empty bulletin shows the placeholder text. Otherwise setTribeNotice renders it as
            // HTML with smiley images.
            if (TextUtils.isEmpty(mTribe.getTribeBulletin())) {
            	tribeNoticeItem.setSubText(getResources().getString(R.string.tribe_bulletin_null));
            } else {
            	setTribeNotice(mTribe.getTribeBulletin());
            }
            YWTribeCheckMode checkMode = YWTribeCheckMode.getEnumType(mTribe.getCheckMode());
            tribeCheckModeItem.setRightText(checkMode.description);
            if (mShowMemberNick) {
                tribeShowNickItem.setChecked(true);
            } else {
            	tribeShowNickItem.setChecked(false);
            }
            mTribeInfo.setVisibility(View.VISIBLE);
             
            mTribeIdTextView.setVisibility(View.VISIBLE);
             
            setMemberNumberItemText(getResources().getString(R.string.tribe_member));
            tribeNameItem.setText(getResources().getString(R.string.tribe_name));
            tribeQrCodeItem.setText(getResources().getString(R.string.tribe_qrcode));
            tribeNoticeItem.setVisibility(View.VISIBLE);
			tribeShowNickItem.setVisibility(View.VISIBLE);
			tribeMyNickItem.setVisibility(View.VISIBLE);
			tribeMsgRecTypeItem.setVisibility(View.VISIBLE);
			tribeCheckModeItem.setVisibility(View.VISIBLE);
			tribeRecAtMsgItem.setVisibility(View.VISIBLE);
    		chatNoDisturbItem.setVisibility(View.GONE);
    		chatSetTopItem.setVisibility(View.GONE); 
    		mTribeHeadLayout.setVisibility(View.GONE);
    		disbandTribeItem.setVisibility(View.GONE);
    		mEnterpriseInnerHint.setVisibility(View.GONE);
    		

        } else if (mTribe.getTribeType() == YWTribeType.CHATTING_GROUP) {
        	// Discussion groups hide the tribe-only settings and use the no-disturb switch, driven
        	// by updateGroupMsgReceiveType, in place of the receive-type screen.
        	mTribeIdTextView.setVisibility(View.GONE);
        	
    		setMemberNumberItemText(getResources().getString(R.string.group_member));
    		tribeNameItem.setText(getResources().getString(R.string.group_name));
    		tribeQrCodeItem.setText(getResources().getString(R.string.group_qrcode));
    		tribeNoticeItem.setVisibility(View.GONE);
    		tribeMyNickItem.setVisibility(View.GONE);
    		tribeShowNickItem.setVisibility(View.GONE);
    		tribeMsgRecTypeItem.setVisibility(View.GONE);
    		tribeCheckModeItem.setVisibility(View.GONE);
    		tribeRecAtMsgItem.setVisibility(View.GONE);
    		mDisbandTribe.setText(R.string.quit_chat_group);
    		chatNoDisturbItem.setVisibility(View.VISIBLE);
    		coTitleBar.setTitle(getString(R.string.group_setting));
			updateGroupMsgReceiveType(mTribe.getMsgRecType());

    		disbandTribeItem.setVisibility(View.GONE);
    		mTribeInfo.setVisibility(View.VISIBLE);
    		chatSetTopItem.setVisibility(View.GONE); 
    		mTribeHeadLayout.setVisibility(View.GONE);
    		mEnterpriseInnerHint.setVisibility(View.GONE);
    		

        } else if (isEnterpriseTribe()) {
        	coTitleBar.setTitle(getString(R.string.enterprise_tribe_setting));
        	tribe_info_top_line.setVisibility(View.GONE);
        	tribe_info_bottom_line.setVisibility(View.GONE);
        	// Enterprise tribes hide the info block and its dividers and show the second member
        	// item. Pin and head rows become visible. The name stays editable for host and
        	// manager.
        	IMUITools.removeMarginTop(tribe_member_layout);
            mTribeInfo.setVisibility(View.GONE);
            
        	mTribeIdTextView.setVisibility(View.GONE);
        	tribeMemberNumberItem.setVisibility(View.GONE);
        	tribeMemberNumberItem2.setVisibility(View.VISIBLE);
        	setMemberNumberItemText(getResources().getString(R.string.enterprise_tribe_member));
    		tribeNameItem.setText(getResources().getString(R.string.enterprise_tribe_name));
    		tribeNameItem.setNeedTopLine(false);
    		tribeQrCodeItem.setText(getResources().getString(R.string.enterprise_tribe_qrcode));
    		tribeQrCodeItem.needBottomLineLeftMargin(true);
    		tribeNoticeItem.setVisibility(View.GONE);
    		tribeMyNickItem.setVisibility(View.GONE);
    		tribeShowNickItem.setVisibility(View.GONE);
    		tribeMsgRecTypeItem.setVisibility(View.GONE);
    		tribeCheckModeItem.setVisibility(View.GONE);
    		tribeRecAtMsgItem.setVisibility(View.GONE);
    		mDisbandTribe.setText(R.string.quite_tribe);
    		chatNoDisturbItem.setVisibility(View.VISIBLE);
    		mEnterpriseInnerHint.setVisibility(View.VISIBLE);
    		IMUITools.setMarginTop(mEnterpriseInnerHint, -IMUITools.dip2px(mEnterpriseInnerHint.getContext(), 5));
    		disbandTribeItem.setVisibility(View.GONE);
    		if (mRole == YWTribeRole.TRIBE_HOST ||
            		mRole == YWTribeRole.TRIBE_MANAGER) {
            	tribeNameItem.setClickable(true);
            	tribeNameItem.setNeedNav(true);
            } else {
            	tribeNameItem.setClickable(false);
            	tribeNameItem.setNeedNav(false);
            }
			updateGroupMsgReceiveType(mTribe.getMsgRecType());

			chatSetTopItem.setVisibility(View.VISIBLE); 
			chatSetTopItem.setNeedTopLine(false); 
    		updateConversationIsTopView(mTribeId);
    		mTribeHeadLayout.setVisibility(View.VISIBLE);
    		mTribeHeadHelper.setHeadView(mTribeHead2, mTribeId);
    		// Only the host sees the disband item, and the clear-messages item loses its top line
    		// and margin so the two sit together.
    		if(YWTribeRole.TRIBE_HOST == YWTribeRole.getEnumDescription(mTribe.getRole())){
    			disbandTribeItem.setVisibility(View.VISIBLE);
    			disbandTribeItem.setNeedBottomLine(true);
    			disbandTribeItem.needBottomLineLeftMargin(true);
    			clearMsgItem.setNeedTopLine(false);
    			IMUITools.removeMarginTop(clearMsgItem);
    		} else {
    			disbandTribeItem.setVisibility(View.GONE);
    	    }
    		mPart1Divider.setVisibility(View.VISIBLE);
			tribeNameItem.needTopLineLeftMargin(false);
			tribeNameItem.setNeedBottomLine(true);
			tribeNameItem.needBottomLineLeftMargin(true);
        } else if (isWorkTribe()){
			// Work tribes follow the enterprise layout, but the name is never editable and the QR
			// code, clear-messages and quit views are hidden.
			coTitleBar.setTitle(getString(R.string.enterprise_tribe_setting));
			mTribeInfo.setVisibility(View.GONE);

			tribe_info_top_line.setVisibility(View.GONE);
        	tribe_info_bottom_line.setVisibility(View.GONE);
        	IMUITools.removeMarginTop(tribe_member_layout);
        	mTribeIdTextView.setVisibility(View.GONE);
			tribeMemberNumberItem.setVisibility(View.GONE);
			tribeMemberNumberItem2.setVisibility(View.VISIBLE);
			setMemberNumberItemText(getResources().getString(R.string.enterprise_tribe_member));
			tribeNameItem.setText(getResources().getString(R.string.enterprise_tribe_name));
			tribeNameItem.setNeedTopLine(false);
			tribeQrCodeItem.setVisibility(View.GONE);
			tribeQrCodeItem.needBottomLineLeftMargin(true);
			tribeNoticeItem.setVisibility(View.GONE);
			tribeMyNickItem.setVisibility(View.GONE);
			tribeShowNickItem.setVisibility(View.GONE);
			tribeMsgRecTypeItem.setVisibility(View.GONE);
			tribeCheckModeItem.setVisibility(View.GONE);
			tribeRecAtMsgItem.setVisibility(View.GONE);
			mDisbandTribe.setText(R.string.quite_tribe);
			chatNoDisturbItem.setVisibility(View.VISIBLE);
			mEnterpriseInnerHint.setVisibility(View.VISIBLE);
			mEnterpriseInnerHint.setText(R.string.work_tribe_inner_hint);
			IMUITools.setMarginTop(mEnterpriseInnerHint, -IMUITools.dip2px(mEnterpriseInnerHint.getContext(), 5));
			disbandTribeItem.setVisibility(View.GONE);
			//工作群不能设置群名
			tribeNameItem.setClickable(false);
			tribeNameItem.setNeedNav(false);

			updateGroupMsgReceiveType(mTribe.getMsgRecType());

			chatSetTopItem.setVisibility(View.VISIBLE); 
			chatSetTopItem.setNeedTopLine(false); 
			IMUITools.removeMarginTop(chatSetTopItem);
			updateConversationIsTopView(mTribeId);
			mTribeHeadLayout.setVisibility(View.VISIBLE);
			mTribeHeadHelper.setHeadView(mTribeHead2, mTribeId);
			clearMsgItem.setVisibility(View.GONE);
			mPart1Divider.setVisibility(View.VISIBLE);
			mDisbandTribe.setVisibility(View.GONE);
			tribeNameItem.needTopLineLeftMargin(false);
			tribeNameItem.setNeedBottomLine(true);
			tribeNameItem.needBottomLineLeftMargin(true);
			quit_tribe_top_line.setVisibility(View.GONE);
		}
    }
    private void setMemberNumberItemText(String text) {
        tribeMemberNumberItem.setText(text);
        tribeMemberNumberItem2.setText(text);
    }

     
    private void updateGroupMsgReceiveType(int type) {
        // Only ONLY_RECEIVE counts as no-disturb. RECEIVE_AND_REMIND, NOT_RECEIVE and any unknown
        // type all show the switch unchecked.
        if(type == YWTribeMsgRecType.RECEIVE_AND_REMIND.type){
        	chatNoDisturbItem.setChecked(false);
    	} else if(type == YWTribeMsgRecType.ONLY_RECEIVE.type) {
    		chatNoDisturbItem.setChecked(true);
    	} else {
    		chatNoDisturbItem.setChecked(false);
    	}
    }


    
    private void showConfirmDialog(String msg, final String op) {
        WxAlertDialog.Builder dialogBuilder = new WxAlertDialog.Builder(this);
        // The dialog can't be dismissed by tapping outside; only confirm or cancel close it. The
        // op string picks the action run on confirm.
        dialogBuilder.setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if (op != null && op.equals("tribe_quite")) {
					mTribeService.exitFromTribe(new IWxCallback() {
						
						@Override
						public void onSuccess(Object... result) {
                            // After a successful quit the toast text depends on the tribe type.
                            // The screen finishes, and the local broadcast asks the chat screen to
                            // close too. A tribe type outside the listed ones gets no toast but
                            // still finishes.
                            if (mTribe.getTribeType() == YWTribeType.CHATTING_TRIBE
                            	|| mTribe.getTribeType() == YWTribeType.HJ_TRIBE) {
                            	quiteTribeSuccess(mTribeId,getResources().getString(R.string.quite_tribe_success));
                            } else if (mTribe.getTribeType() == YWTribeType.CHATTING_GROUP) {
                            	quiteTribeSuccess(mTribeId,getString(R.string.quit_chat_group_success));
                            } else if (isEnterpriseTribe()) {
                            	quiteTribeSuccess(mTribeId,getResources().getString(R.string.quite_tribe_success));
                            }
							finish();
							//关闭聊天界面
							LocalBroadcastManager.getInstance(TribeInfoActivity.this).sendBroadcast(new Intent("finish_wx_chatting"));
						}
						
						@Override
						public void onProgress(int progress) {
							
						}
						
						@Override
						public void onError(int code, String info) {
                            if (mTribe.getTribeType() == YWTribeType.CHATTING_TRIBE
                            	|| mTribe.getTribeType() == YWTribeType.HJ_TRIBE) {
                            	IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.quite_tribe_fail),TribeInfoActivity.this);
                            } else if (mTribe.getTribeType() == YWTribeType.CHATTING_GROUP) {
                            	IMNotificationUtils.getInstance().showToast(getString(R.string.quit_chat_group_fail),TribeInfoActivity.this);
                            } else if (isEnterpriseTribe()) {
                            	IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.quite_tribe_fail),TribeInfoActivity.this);
                            }
						}

						
					}, mTribeId);
				} else if (op != null && op.equals("tribe_disband")) {
					mTribeService.disbandTribe(new IWxCallback() {
						
						@Override
						public void onSuccess(Object... result) {
							quiteTribeSuccess(mTribeId,getResources().getString(R.string.disband_tribe_success));
							finish();
							//关闭聊天界面
							LocalBroadcastManager.getInstance(TribeInfoActivity.this).sendBroadcast(new Intent("finish_wx_chatting"));
						}
						
						@Override
						public void onProgress(int progress) {
							
						}
						
						@Override
						public void onError(int code, String info) {
							IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.disband_tribe_fail),TribeInfoActivity.this);
						}

						
					}, mTribeId);
				} else {
					// Clearing messages acts only on the local conversation's message loader, and
					// the dialog simply closes.
					mConversation.getMessageLoader().deleteAllMessage();
				}
            }
        }).setNegativeButton(R.string.aliwx_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }
    
    private void quiteTribeSuccess(final long tribeId,String msg){
		// The toast shows at once. The conversation delete and the removal of the tribe's settings
		// cache entry are posted to the UI thread so they happen after finish() has been called.
		IMNotificationUtils.getInstance().showToast(msg,TribeInfoActivity.this);
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				YWConversation conversation = mConversationManager.getTribeConversation(tribeId);
        		if(conversation != null){
        			mConversationManager.deleteConversation(conversation);
        		}
				//移除群管理设置缓存
				YWIMPersonalSettings.getInstance(getIMKit().getIMCore().getLongLoginUserId()).getTribeSettingCache().remove(mTribeId);
			}
		});
    }
    
    private void setConversationTop(final long tribeId,final boolean flag){
    	mUIHandler.post(new Runnable() {
			@Override
			public void run() {
        		YWConversation conversation = mConversationManager.getTribeConversation(tribeId);
        		// Acts only when the requested state differs from the current one. Both success
        		// and error refresh the switch from the conversation, so a failed call puts the
        		// switch back.
        		if (conversation != null && 
        				( flag && !conversation.isTop() || 
        						!flag && conversation.isTop())) {
        			mConversationManager.setTopConversation(conversation,flag,new IWxCallback() {
						
						@Override
						public void onSuccess(Object... result) {
							updateConversationIsTopView(tribeId);
						}
						
						@Override
						public void onProgress(int progress) {
							
						}
						
						@Override
						public void onError(int code, String info) {
							updateConversationIsTopView(tribeId);
						}
					});
        		}
			} 
		});
	}
    
    private void  updateConversationIsTopView(final long tribeId){
    	YWConversation conversation = mConversationManager.getTribeConversation(tribeId);
		// If the tribe has no conversation the switch keeps its current state.
		if (conversation != null) {
			if(conversation.isTop()){
				chatSetTopItem.setChecked(true);
	    	} else {
	    		chatSetTopItem.setChecked(false);
	    	}
		}
    }
    
    /**
     * 设置群@消息接收类型
     * @param flag 0: 该群@我的消息不接收 1：接收并提示该群@我的消息
     */
    private void setTribeAtMessageReceiveType(final int flag) {
    	// Updates the switch before the request; AtMsgRecFlagSetCallback restores it from
    	// mTribe.getAtFlag() on error. Flag 0 blocks, flag 1 unblocks, and any other value only
    	// changes the switch.
    	updateAtMessageReceiveType(flag);
    	if(flag == 0){
    		mTribeService.blockAtMessage(mTribe, new AtMsgRecFlagSetCallback(flag));
    	}else if(flag == 1){
    		mTribeService.unblockAtMessage(mTribe, new AtMsgRecFlagSetCallback(flag));
    	}
	}
    
    /**
     * 群@消息接收类型设置回调
     */
    class AtMsgRecFlagSetCallback implements IWxCallback {
    	private int type;
    	public AtMsgRecFlagSetCallback(int type) {
            this.type = type;
        }
         
        @Override
        public void onSuccess(Object... obj) {
        	
        }

        @Override
        public void onError(int code, String info) {
        	mUIHandler.post(new Runnable() {
				
				@Override
				public void run() {
					updateAtMessageReceiveType(mTribe.getAtFlag());
				}
			});
        	
        	IMNotificationUtils.getInstance().showToast(R.string.server_error,TribeInfoActivity.this);
        }

        @Override
        public void onProgress(int arg0) {

        }
    }

    /**
	 * 更新AtMessageReceive图标状态
	 * 
	 * @param type
	 */
	private void updateAtMessageReceiveType(int type) {
		// Checked only for flag 1, so 0 and any other value show unchecked.
		tribeRecAtMsgItem.setChecked(type == 1);
	}
	
	private void setTribeNotice(String tribeNotice) {
       if(!TextUtils.isEmpty(tribeNotice)){
    	   try {
    		   // The raw notice is set first, so the item shows text even if HTML parsing fails.
    		   // Exceptions from that first set are only logged.
    		   tribeNoticeItem.setSubText(tribeNotice);
		       } catch (Exception e) {
				WxLog.d(TAG, "setTribeNotice: " + e + "with notice = " + tribeNotice);
		       }
		       Spanned tribeNoticeSpan = Html.fromHtml(tribeNotice, new Html.ImageGetter() {
		           @Override
		           public Drawable getDrawable(String source) {
		               // Images in the notice HTML are looked up as smileys and sized square to
		               // the smiley column width. Unknown sources fall back to one default
		               // drawable, created on first use and reused for later images.
		               Drawable drawable = IMSmilyCache.getInstance().getSmilyDrawable(TribeInfoActivity.this, source);
		               if (drawable != null) {
		                   int drawableSize = getResources().getDimensionPixelSize(R.dimen.smily_column_width);
		                   drawable.setBounds(0, 0, drawableSize, drawableSize);
		               } else {
		                   if (defaultDrawable == null) {
		                       defaultDrawable = new BitmapDrawable(getResources(),
		                               BitmapFactory.decodeResource(getResources(), R.drawable.tribe_bulletin_default));
		                       defaultDrawable.setBounds(0,
		                               0,
		                               getResources().getDimensionPixelSize(R.dimen.tribe_bulletin_default_width),
		                               getResources().getDimensionPixelSize(R.dimen.tribe_bulletin_default_height));
		                   }
		                   drawable = defaultDrawable;
		               }
		               return drawable;
		           }

		       }, null);
		       // The styled text is skipped once the activity is finishing. The text appearance is
		       // spread over the whole span, so size and colours apply to the full notice.
		       if(!TribeInfoActivity.this.isFinishing()){
		    	   SpannableStringBuilder mSpannableString = new SpannableStringBuilder(tribeNoticeSpan);
		           TextAppearanceSpan style = new TextAppearanceSpan(null,
		        		   Typeface.NORMAL ,
		        		   getResources().getDimensionPixelSize(R.dimen.font_second_grade), 
		        		   getResources().getColorStateList(R.color.right_sliding_small_text_color), 
		        		   getResources().getColorStateList(R.color.text_color_link));
		           mSpannableString.setSpan(style, 0, tribeNoticeSpan.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	   tribeNoticeItem.setSubText(mSpannableString);
		       }
       }
	}
	@Override
    protected void onResume() {
        super.onResume();
        // Refreshes the views on every return from a sub-screen when a tribe is loaded, which
        // picks up changes stored into mTribe by onActivityResult or tribe events.
        if(mTribe != null){
            updateView();
        }
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate and init set up: the shared member cache, the tribe listener and
        // the profile listener.
        TribeMemberListCache.getInstance().clearmTribeMemberList();
        mTribeService.removeTribeListener(mTribeChangeListener);
        mUserContext.getIMCore().getContactService().removeProfileUpdateListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The head editor gets first pick of every result and stops further handling when it
        // consumes one.
        if(headModifyHelper.onActivityResult(requestCode, resultCode, data)) return;
                                      
        if (requestCode == SET_TRIBE_MSG_REC_TYPE) {
			// resultCode carries the chosen receive type. When the new type still receives
			// messages and @-messages are off (atFlag 0), the @ switch is shown checked, while
			// mTribe's atFlag is left unchanged.
			if (mTribe != null && resultCode != mTribe.getMsgRecType()) {
				if(mTribe != null){
					mTribe.setMsgRecType(resultCode);
				}
				
				tribeMsgRecTypeItem.setRightText(YWTribeMsgRecType.getEnumType(resultCode).description);
				if (resultCode != YWTribeMsgRecType.NOT_RECEIVE.type && mTribe.getAtFlag() == 0) {
					tribeRecAtMsgItem.setChecked(true);
				}
			}
        } else if (requestCode == SET_TRIBE_CHECK_MODE) {
            tribeCheckModeItem.setRightText(YWTribeCheckMode.getEnumType(resultCode).description);
            // resultCode is the chosen check mode. It is written into mTribe's properties under
            // "checkmode" so mTribe carries the new value.
            Map<String, String> properties = mTribe.getTribeProperties();
            properties.put("checkmode", String.valueOf(resultCode));
            mTribe.setTribeProperties(properties);
        } else if (requestCode == SET_TRIBE_NAME) {
            if (data != null) {
                String tribeName = data.getStringExtra("edit_tribe_name");
                tribeNameItem.setRightText(tribeName);
                mTribe.setTribeName(tribeName);
            }
        } else if(requestCode == SET_TRIBE_NOTICE) {
        	if(data != null){
        	String tribeNotice = data.getStringExtra("edit_tribe_notice");
		        tribeNoticeItem.setSubText(tribeNotice);
		        // The new notice is stored in mTribe's properties under "bulletin". The sub text
		        // is set as plain text here, and updateView renders it with HTML on the next
		        // refresh.
		        mTribe.getTribeProperties().put("bulletin",String.valueOf(tribeNotice));
        	}
       } else if (requestCode == SET_MY_NICK &&
                data != null) {
            String myNick = data.getStringExtra("edit_my_nick");
            tribeMyNickItem.setRightText(myNick);
            mTribe.setMyTribeNick(myNick);
        }else if(requestCode == MANAGE_TRIBE_MEMBER){
        	if(data != null){
        		// Removed members arrive as lids. The pruning runs on the UI thread, and the
        		// gallery is rebuilt only if one of them was shown.
        		final List<String> removedMemberList = data.getStringArrayListExtra("removed_tribe_members");
        		mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean flag = false;
						Iterator<IWxContact> iterator = mTribeMemberAvatarList.iterator();
						while(iterator.hasNext()){
							IWxContact temp = iterator.next();
							for(String id : removedMemberList){
								if(temp.getLid().equals(id)){
									flag = true;
									break;
								}
							}
							if(flag)break;
						}
						List<IWxContact> removedMemberListTemp = new ArrayList<IWxContact>();
						if(flag){
							for(IWxContact member : mTribeMemberList){
								for(String id : removedMemberList){
									if(member.getLid().equals(id)){
										removedMemberListTemp.add(member);
										break;
									}
								}
							}
							if(removedMemberListTemp.size() > 0){
								for(IWxContact temp : removedMemberListTemp){
									mTribeMemberList.remove(temp);
								}
							}
						}
						
						
			            mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								// The label and gallery update only while the stored count minus
								// the removed members stays above zero. Example: count 10 with 3
								// removed shows "10人" as stored and rebuilds the gallery if any
								// removed member was found in the list.
								if(mTribe.getMemberCount() - removedMemberList.size() > 0){
									
									setMemberNumberItemRightText(mTribe.getMemberCount() + "人");
									if(removedMemberListTemp.size() > 0)updateMemberAvatarGallery(mTribeMemberList);
								}
							}
						});
					}
				});
        	}
        }else if (requestCode == INVITE_TO_JOIN_TRIBE_CODE &&
                resultCode == RESULT_OK) {
        	// The invite call depends on the tribe type. Discussion groups pass their own type,
        	// enterprise tribes pass CHATTING_GROUP, and everything else uses the three-argument
        	// invite with its own success and failure texts. The "tribeList" extra is read but not
        	// used.
        	ArrayList<String> resultList = data.getStringArrayListExtra("contactList");
            
            data.getStringArrayListExtra("tribeList");
            if (mTribe != null && resultList != null && mTribe.getTribeType() == YWTribeType.CHATTING_GROUP) {
            	mTribeService.inviteMembers(new IWxCallback() {
    				
    				@Override
    				public void onSuccess(Object... result) {
    					IMNotificationUtils.getInstance().showToast(getString(R.string.tribe_member_add_success),TribeInfoActivity.this);
    				}
    				
    				@Override
    				public void onProgress(int progress) {
    					
    				}
    				
    				@Override
    				public void onError(int errCode, String desc) {
    					TribeErrorToast.show(TribeInfoActivity.this,getString(R.string.tribe_member_add),errCode);
    				}

    				
    			}, mTribeId, resultList, mTribe.getTribeType());
             } else if (mTribe != null && resultList != null && isEnterpriseTribe()) {
				mTribeService.inviteMembers(new IWxCallback() {

					@Override
					public void onSuccess(Object... result) {
						IMNotificationUtils.getInstance().showToast(
								getString(R.string.tribe_member_add_success),
								TribeInfoActivity.this);
					}

					@Override
					public void onProgress(int progress) {

					}

					@Override
					public void onError(int errCode, String desc) {
						TribeErrorToast.show(TribeInfoActivity.this,
								getString(R.string.tribe_member_add), errCode);
					}

				}, mTribeId, resultList, YWTribeType.CHATTING_GROUP);
            }  else {
            	mTribeService.inviteMembers(new IWxCallback() {
    				
    				@Override
    				public void onSuccess(Object... result) {
    					IMNotificationUtils.getInstance().showToast(getString(R.string.tribe_invite_send_success),TribeInfoActivity.this);
    				}
    				
    				@Override
    				public void onProgress(int progress) {
    					
    				}
    				
    				@Override
    				public void onError(int errCode, String desc) {
    					TribeErrorToast.show(TribeInfoActivity.this,getString(R.string.tribe_invite_send),errCode);
    				}

    				
    			}, mTribeId, resultList);
            }
        } else if (requestCode == 1002
				&& resultCode == RESULT_OK) {
			// Result of the enterprise SELECT screen: the selected ids come as "selected_openids"
			// and are invited with type CHATTING_GROUP. Nothing is sent without a loaded
			// enterprise tribe and a list.
			ArrayList<String> selectedList = data.getStringArrayListExtra("selected_openids");
			if (mTribe == null || selectedList == null || !isEnterpriseTribe()) {
            	return;
            }          
			
			 mTribeService.inviteMembers(new IWxCallback() {
				
				@Override
				public void onSuccess(Object... result) {
					IMNotificationUtils.getInstance().showToast("成员添加成功~",TribeInfoActivity.this);
				}
				
				@Override
				public void onProgress(int progress) {
					
				}
				
				@Override
				public void onError(int errCode, String desc) {
					TribeErrorToast.show(TribeInfoActivity.this, "成员添加", errCode);
				}


				
			}, mTribeId, selectedList, YWTribeType.CHATTING_GROUP);
		}
		
    }
    private int getHeadCount(){
    	// Converts screen width to dp, rounds it, and allows one head per 60 dp. Example: 1080 px
    	// at density 3.0 gives 360 dp, so 6 heads per row.
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	float dp = dm.widthPixels / (dm.density);
    	int dpMax = (int) (dp + 0.5F);
    	return dpMax / 60;
    }
    @Override
	public void onBackPressed() {
		// The default back handling runs first. When this screen was opened right after creating
		// or joining a tribe, the tribe chat opens next, with the custom chat intent preferred and
		// the default chatting intent as fallback.
		super.onBackPressed();
		Intent intent = getIntent();
		if (intent != null) {
			String op = intent.getStringExtra("tribe_op");
			if (!TextUtils.isEmpty(op) && (op.equals("tribe_create")||op.equals("tribe_join"))) {
				finish();
				Intent intentNext = getIMKit().getTribeCustomChatActivityIntent(mTribeId);
				if(intentNext == null){
					intentNext = getIMKit().getTribeChattingActivityIntent(mTribeId);
				}
				startActivity(intentNext);
			} else if (!TextUtils.isEmpty(op)
					&& op.equals("tribe_chatting")) {
				finish();
			}
		}
	}
    private void showHeadSettingDialog() {
        // Host and manager get a four-item menu, where which 0 previews, 1 uses the camera, 2 uses
        // the album, and any other index deletes the head. Other roles only get the preview.
        if (YWTribeRole.TRIBE_HOST == YWTribeRole.getEnumDescription(mTribe.getRole())
                || YWTribeRole.TRIBE_MANAGER == YWTribeRole.getEnumDescription(mTribe.getRole())) {
            String[] items = new String[] {getResources().getString(R.string.preview_big_head_pic),
                    getResources().getString(R.string.set_photo_choice),
                    getResources().getString(R.string.set_album_choice),
                    getResources().getString(R.string.delete_tribe_head)};
            new WxAlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.set_tribe_head_title))
                    .setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                headModifyHelper.showBigHeadWindow(); 
                            } else if (which == 1) {
                                headModifyHelper.chooseCameraHead();
                            } else if (which == 2) {
                                headModifyHelper.chooseAlbumHead();
                            } else {
                                headModifyHelper.deleteHead();
                            }

                        }
                    }).setNegativeButton(getResources().getString(R.string.aliwx_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create().show();
        } else {
            headModifyHelper.showBigHeadWindow(); 
        }
    }
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		 // Called by the head editor with the new tribe head image, which is shown in the header
		 // head view.
		 mTribeHead.setImageBitmap(bitmap);
	}
	@Override
	public void setImagePath(String path) {
	}
	@Override
	public void setServerPath(String path) {
		// The head editor reports the uploaded head's server path here, and it is stored on mTribe
		// as the tribe icon.
		mTribe.setTribeIcon(path);
	}
}

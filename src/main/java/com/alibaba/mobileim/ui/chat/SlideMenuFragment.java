/*
 * Builds the right-hand slide-out menu for a chat and picks one of three layouts from the
 * "conversationType" argument. A one-to-one chat gets a contact grid, a message-receive setting
 * and clear-history. A shop chat gets a view built by SellerMenuPresenter. A group chat gets a
 * tribe menu. onCreateView resolves the account, conversation manager and conversation, and
 * switches one-to-one chats with seller contacts over to the shop layout. The tribe menu is drawn
 * through an ITribeMenuView that showTribeMenuInfo fills first from the cached conversation body
 * and again after a server refresh posted to the handler. The block and @-message toggles go
 * through the tribe manager with the shared mResult callback, which stores the resulting state in
 * preferences, so mTribe must already be set by showTribeMenuInfo when those buttons are pressed.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import android.util.Base64;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.chatsetting.SetMsgRecTypeActivity;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.TribeAnnouceTextView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.settings.YWPeerSettingsModel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.tribeinfo.ui.TribeMemberActivity;
import com.alibaba.mobileim.ui.chat.rightSlider.IGetContactListener;
import com.alibaba.mobileim.ui.chat.rightSlider.present.SellerMenuPresenter;
import com.alibaba.mobileim.ui.chat.view.ITribeMenuView;
import com.alibaba.mobileim.ui.common.AsyncLoadColumnViewTask;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 右侧滑动菜单 
 */
public class SlideMenuFragment extends BaseFragment {
    /**
     * Log tag passed to every WxLog call in this fragment.
     */
    public static final String TAG = "SlideMenuFragment";
    /**
     * Boolean extra set to true on the intent that startSyncContactAnimation sends to
     * MyChattingActivity.
     */
    public static final String SYNC_CONTACT_Animation = "sync_contact_animation";
    private View mLayout;
    private Context mContext;
    private YWConversationManager mConversationManager;
    private String mConversationId;
    private ConversationType.WxConversationType mConversionType;
    private YWConversationType mConversationType;
    private Activity mActivity;
    private GroupAdapter mGroupAdapter;
    private List<IContact> multiTalkersList;
    private GridView multiTalkersListView;
    private TextView mMsgReceiveType;
    private View titleButton;
    private ITribeMenuView mTribeMenuView;
    private IContactManager mContactManager;
    private Contact contact;
    /**
     * One-to-one message-receive flag. It is seeded from the contact, then overridden by the peer
     * settings cache. updateMsgReceiveType keeps 1 and turns any other value into 2.
     */
    private int mMsgRecFlag;
    private SellerMenuPresenter mSellerMenuPresenter;
    private IWangXinAccount mAccount;
    private YWConversation mConversation;
    /**
     * Handler bound to the looper of the thread that creates the fragment. Async callbacks (seller
     * contact load, tribe info refresh) post their view updates through it.
     */
    private Handler handler = new Handler();
    private TribeAnnouceTextView tribeAnnounce;
    /**
     * Fallback image for announcement image tags that have no smiley drawable. It is built on
     * first need and then reused for every such tag.
     */
    private Drawable defaultDrawable;
    private Button receiveTribe, receiveTribeAt;
    private ChattingDetailTouchGesture mHandleGestrue;
    private YWTribe mTribe;// 当前群信息
    /**
     * Becomes true after the first successful getTribeInfo, so later showTribeMenuInfo calls do
     * not fetch the tribe again.
     */
    private boolean mHasTribeInfoLoad = false;
    /**
     * Follows the last value passed to setTribeReceiveState. While true, both back paths also
     * reopen the tribe chat after finishing.
     */
    private boolean mIsTribeBlocked = false;


	/**
	 * Shared callback for blockTribe, unblockTribe, rejectAt and receiveAt. On success it reads
	 * the tribe back from the manager and updates preferences and the receive button from that
	 * copy.
	 */
	private IWxCallback mResult = new IWxCallback() {


		@Override
		public void onSuccess(Object... arg0) {
			// Reads the tribe again after the server call, so the stored state follows the
			// manager's current copy rather than the action that was requested.
			ITribe tribe = mAccount.getTribeManager().getSingleTribe(
					mTribe.getTribeId());
			if (!tribe.isBlocked()) {
				// showRecTribeMsgDialog reads this key and skips its confirmation dialog when it
				// is true.
				PrefsTools.setBooleanPrefs(mContext, "tribe_msg_allowd", true);
				if(mTribeMenuView!=null){
					mTribeMenuView.setTribeReceiveState(true);
				}
			} else {
				PrefsTools.setBooleanPrefs(mContext, "tribe_msg_allowd", false);
				if(mTribeMenuView!=null){
					mTribeMenuView.setTribeReceiveState(false);
				}
			}
			// Stores the raw @ flag as returned by the tribe; elsewhere 1 means @ messages are
			// received and 0 means they are rejected.
			PrefsTools.setIntPrefs(mContext, "tribe_at_msg_allowd",tribe.getAtFlag());

		}

		@Override
		public void onProgress(int arg0) {

		}

		@Override
		public void onError(int arg0, String arg1) {
			// Only error code 1 shows the net_null toast; every other error is dropped silently.
			if(arg0 == 1){
				Toast.makeText(mContext, R.string.net_null, Toast.LENGTH_SHORT).show();
			}
		}
	};

 
	
    @Override
  	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
    	WxLog.d(TAG, "onCreateView");
		// The application context is used for preferences, toasts and resources, so those calls do
		// not depend on the activity staying alive.
		mContext = IMChannel.getApplication();
		mActivity = getActivity();
		mAccount = WangXinApi.getInstance().getAccount();
		// With no logged-in account the host activity is finished and no view is returned.
		if (mAccount == null) {
			mActivity.finish();
			return null;
        }
		mConversationManager = mAccount.getYWIMCore()
				.getConversationManager();
		Bundle arguments = getArguments();
		// If the argument is missing, the numeric value of P2P is used.
		int conversionType = arguments.getInt("conversationType", ConversationType.WxConversationType.P2P.getValue());
		mConversionType = ConversationType.WxConversationType.valueOf(conversionType);
		mConversationId = arguments.getString("conversationId");
		// getLong yields 0 when "extraTribeId" is absent; the value is only read on the Tribe
		// path.
		long tribeNum = arguments.getLong("extraTribeId");

		if(mAccount==null || mAccount.getContactManager() == null){
			
		}else{
			// A seller contact is shown with the shop menu even when the chat was opened as P2P. A
			// SHOP argument stays SHOP through the second condition. If the contact is not found,
			// the type is left as passed. Example: argument P2P with isSeller() true gives SHOP.
			if(mConversionType == ConversationType.WxConversationType.P2P || mConversionType == ConversationType.WxConversationType.SHOP){
				IWxContact wxcontact = mAccount.getContactManager().getContact(mConversationId);
				if(wxcontact!=null){
					if(wxcontact.isSeller()||conversionType == ConversationType.WxConversationType.SHOP.getValue()){
						//按照店铺profile，引导进入店铺
						mConversionType = ConversationType.WxConversationType.SHOP;
					}else{
						//按照用户profile，引导进入个人
						mConversionType = ConversationType.WxConversationType.P2P;
					}
				}
				
			}
		}

		
		if (mConversionType == ConversationType.WxConversationType.P2P) {
			mConversation = mConversationManager.getConversationByConversationId(mConversationId);
			mLayout = View.inflate(getActivity(), R.layout.p2p_chatting_menu,
					null);
			mContactManager = WangXinApi.getInstance().getAccount().getContactManager();
			// Cast to Contact so that getMsgRecFlag can be read.
			contact = (Contact)mAccount.getContactManager().getContact(mConversationId);
			if (contact != null) {
				mMsgRecFlag = contact.getMsgRecFlag();
			}
			// The order matters here. The contact flag is read first, the peer settings cache may
			// then override it, and initMenuViewInfo finally displays the result.
			checkMsgRecFlagAgain();
			initMenuViewInfo();
			
		} else if (mConversionType == ConversationType.WxConversationType.SHOP) {
			mConversation = mConversationManager.getConversationByConversationId(mConversationId);
			String orderId = getArguments().getString("orderid");
			String itemId= getArguments().getString("itemid");
			// The presenter receives the order id, item id and "caller" straight from the fragment
			// arguments.
			mSellerMenuPresenter = new SellerMenuPresenter( getActivity(), null, mConversationId, itemId, orderId, WangXinApi.getInstance().getAccount(),getArguments().getString("caller") );
			mLayout = mSellerMenuPresenter.initView(true);
			mSellerMenuPresenter.asyncGetContact();
			mSellerMenuPresenter.setConversationId(mConversationId);
			mSellerMenuPresenter.setIGetContactListener(new IGetContactListener() {
				
				@Override
				public void onGetContact(boolean success) {
					try {
						// The contact callback can arrive after the fragment has left its
						// activity. The guard skips that case, and the post moves updateShopView
						// onto the handler's thread.
						if(success && getActivity() != null && handler != null && mSellerMenuPresenter != null){
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									mSellerMenuPresenter.updateShopView();
								}
							});
						}
					} catch (Exception e) {
						if(IMChannel.DEBUG){
							e.printStackTrace();
						}
					}
				}
			});
			
		} else if (mConversionType == ConversationType.WxConversationType.Tribe) {
			// Tribe conversations are looked up by the numeric "extraTribeId", not by
			// "conversationId".
			mConversation = mConversationManager.getConversation(tribeNum);
			mLayout = View.inflate(getActivity(), R.layout.tribe_chatting_menu,
					null);
			initTribeMenuView();
		}
        // mLayout stays null when the resolved type is none of P2P, SHOP or Tribe.
        return mLayout;
    }

	 /**
	  * Fills the one-to-one menu. The grid gets a one-entry contact list, and the back,
	  * message-setting and clear-message rows get their handlers. The current receive flag is
	  * shown at the end.
	  */
	 private void initMenuViewInfo() {
	    	
	    	if(mAccount==null || mAccount.getContactManager() == null){
				getActivity().finish();
				return;
	    	}
	    	
		   AbstractContact contact = mAccount.getContactManager()
				.getContact(mConversationId);

		// The list starts with the peer contact only, or empty if the contact manager does not
		// know the id.
		multiTalkersList = new ArrayList<IContact>();
		if (contact != null) {
			multiTalkersList.add(contact);
		}
		if (multiTalkersList == null) {
			getActivity().finish();
			return;
		}

		View titleBar = (View) mLayout.findViewById(R.id.titleBar);
		View titleBar2 = (View) mLayout.findViewById(R.id.titleBar2);
		// The P2P layout holds two title bars; only the first is shown.
		titleBar.setVisibility(View.VISIBLE);
		titleBar2.setVisibility(View.GONE);

		// Must run before GroupAdapter is created, because it edits the list the adapter is given.
		initMultiList();
		multiTalkersListView = (GridView) mLayout
				.findViewById(R.id.multitalkers_grid_view);
		mGroupAdapter = new GroupAdapter(getActivity(), this, multiTalkersList,mConversionType.getValue());
		multiTalkersListView.setAdapter(mGroupAdapter);

		TextView back = (TextView) mLayout.findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Closes the menu with the slide-left-in / slide-right-out animation pair; the
				// tribe back button uses the same pair.
				getActivity().finish();
                getActivity().overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
			}
		});

		RelativeLayout msgSetting = (RelativeLayout) mLayout
				.findViewById(R.id.message_setting);
		msgSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens SetMsgRecTypeActivity for result, with request code 0 and the current flag
				// as "msgRecType".
				Intent intent = new Intent(getActivity(),
						SetMsgRecTypeActivity.class);
				intent.putExtra(
						"user_context",
						WangXinApi.getInstance().getIMKit().getUserContext());
				intent.putExtra("conversationType",
						YWConversationType.P2P.getValue());
				intent.putExtra("conversationId",
						mConversationId);
				intent.putExtra("msgRecType", mMsgRecFlag);
				startActivityForResult(intent, 0);
			}
		});
		TextView msgSettingName = (TextView) msgSetting
				.findViewById(R.id.name);
		msgSettingName.setText(R.string.msg_receive_setting);
		mMsgReceiveType = (TextView) msgSetting
				.findViewById(R.id.description);
		// Normalizes mMsgRecFlag and writes the matching label, now that mMsgReceiveType is bound.
		updateMsgReceiveType(mMsgRecFlag);

		TextView clearMsg = (TextView) mLayout.findViewById(R.id.clear_msg);
		clearMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initClearMsgDialog();
			}
		});

	}
    	    	
	/**
	 * Removes the logged-in user's own entry, then decides whether a trailing null slot is
	 * appended for GroupAdapter. If exactly one contact remains and it is not an isCnhHupanUserId
	 * id, the list is left unchanged. Otherwise null is appended. Example: [self] becomes [] and
	 * then [null]; [peer] with isCnhHupanUserId true becomes [peer, null].
	 */
	private void initMultiList(){
		
		if (multiTalkersList != null) {
			
			int size = multiTalkersList.size();
			for(int i = 0; i < size; i++){
				IContact contact = multiTalkersList.get(i);
				// Matches by lid against the account. Only the first match is removed, and the
				// break stops the loop before the shifted indexes are read.
				if(contact != null && mAccount != null && contact.getLid().equals(mAccount.getLid())){
					multiTalkersList.remove(i);
					break;
				}
			}
			
	    	
	    	if(multiTalkersList.size() == 1 && !AccountUtils.isCnhHupanUserId(multiTalkersList.get(0).getLid())){
				return;
			}else if (multiTalkersList.size() == 1 && AccountUtils.isCnhHupanUserId(multiTalkersList.get(0).getLid())) {
			}
	    	
			multiTalkersList.add(null);
			
			
		}
	}

	private void startSyncContactAnimation(){
		// Starts MyChattingActivity with SYNC_CONTACT_Animation set to true.
		Intent intent = new Intent();
		intent.setClass(getActivity(), MyChattingActivity.class);
		intent.putExtra(SYNC_CONTACT_Animation, true);
		startActivity(intent);
	}
	
   
    
    /**
     * Opens a shop page in a browser from its name. The name's GBK bytes are Base64-encoded,
     * stripped of newlines and URL-encoded as UTF-8. The result is appended to
     * HttpChannel.getShopUrl() and passed through FileTools.createCalcURL. An
     * UnsupportedEncodingException is only logged and the URL is still built; any other exception
     * returns without opening anything.
     */
    private void viewShop(String name) {// 打开店铺
		if (!TextUtils.isEmpty(name)) {
			String encoded ="";
			try {
				encoded = new String(Base64.encode(name.getBytes("GBK"), 0));
				// Base64 flag 0 is DEFAULT, which wraps lines with newline characters. Those would
				// break the URL, so they are removed before URL encoding.
				encoded = encoded.replace("\n", "");
				encoded = URLEncoder.encode(encoded, "UTF-8");
	        
			} catch (UnsupportedEncodingException e) {
				WxLog.w(TAG, e);
			} catch (Exception e) {
				WxLog.w(TAG, e);
				return;
			}

			String shopUrl2 = FileTools.createCalcURL(HttpChannel.getShopUrl() + encoded);
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shopUrl2));
			// Starts the view intent only if some activity can handle it; otherwise shows the
			// no_browser toast.
			if (MediaTools.hasIntentHandler(getActivity(), intent)) {
				startActivity(intent);
			} else {
				String noBrowser = getResources().getString(R.string.no_browser);
				Toast.makeText(getActivity(), noBrowser,Toast.LENGTH_LONG).show();
			}

		}
	}
    
	@Override
	public void clearGestureLayout() {
	}

	/**
	 * Handles back in order of priority. A blocked tribe finishes the menu and reopens the tribe
	 * chat. Otherwise the gesture helper may clear its introduce mask, and failing that its
	 * layout. Returning false leaves back handling to the caller.
	 */
	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		if(mIsTribeBlocked){
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
			Intent it = ChattingUtil.getTribeIntent(mContext, String.valueOf(mTribe.getTribeId()));
			getActivity().startActivity(it);
			handled = true;
		}else if (mHandleGestrue != null && mHandleGestrue.clearIntroduceMask()) {
			handled = true;
		} else if (mHandleGestrue != null && mHandleGestrue.clearLayout(false)) {
			handled = true;
		}
		return handled;
	}
    
	@Override
	public void onShow() {
	}
	
	
	/**
	 * Does nothing until mMsgReceiveType is bound, which only happens in the P2P menu. 1 shows
	 * only_receive. Any other value is stored as 2 and shows receive_and_remind. Example: 0 is
	 * saved as 2.
	 */
	public void updateMsgReceiveType(int msgRecType){
		if(mMsgReceiveType != null){
			mMsgRecFlag = msgRecType;
			if(mMsgRecFlag == 1){
				mMsgReceiveType.setText(R.string.only_receive);
			}else{
				mMsgRecFlag = 2;
				mMsgReceiveType.setText(R.string.receive_and_remind);
			}
			
			if(contact!=null){
			}
		}
	}
	/**
	 * Looks up the peer settings cache of the logged-in account, keyed by the peer's lid. The flag
	 * is replaced only when a cached model exists.
	 */
	private void checkMsgRecFlagAgain(){

		if(contact!=null){
			//查询设置缓存
			YWPeerSettingsModel model = (YWPeerSettingsModel) YWIMPersonalSettings.getInstance(mAccount.getLid())
					.getPeerSettingCache().get(contact.getLid());
			if (model != null) {
				mMsgRecFlag = model.getFlag();
			} 
		}
	}
	
	
    /**
     * Binds the tribe layout's views and their click handlers. It then creates the ITribeMenuView
     * that writes into those views and calls showTribeMenuInfo with it. mLayout must already hold
     * the tribe_chatting_menu layout.
     */
    public void initTribeMenuView() {


    	final TextView tribeName = (TextView) mLayout.findViewById(R.id.tribe_name);
    	final ImageView tribeIcon = (ImageView) mLayout.findViewById(R.id.tribe_logo);
    	final TextView tribeId = (TextView) mLayout.findViewById(R.id.tribe_id);
    	final TextView tribeDesc = (TextView) mLayout.findViewById(R.id.tribe_desc);
    	tribeAnnounce = (TribeAnnouceTextView) mLayout.findViewById(R.id.tribe_announce);
    	// LinkMovementMethod makes links in the announcement clickable, and
    	// MsgContentOntouchListener receives its touches.
    	tribeAnnounce.setMovementMethod(LinkMovementMethod.getInstance());
    	tribeAnnounce.setOnTouchListener(new MsgContentOntouchListener());
    	TextView back = (TextView) mLayout.findViewById(R.id.title_back);
		    	back.setOnClickListener(new View.OnClickListener() {
		
					public void onClick(View v) {
						getActivity().finish();
		                getActivity().overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
		                // Reads mTribe, so this depends on showTribeMenuInfo having set it.
		                if(mIsTribeBlocked){
							Intent it = ChattingUtil.getTribeIntent(mContext, String.valueOf(mTribe.getTribeId()));
							getActivity().startActivity(it);
						}
					}
				});
		    	
		  mLayout.findViewById(R.id.btn_title).setOnClickListener(new View.OnClickListener() {
					// 进入群成员
					public void onClick(View v) {
						
						// Opens the member list for the current tribe id together with the IM kit
						// user context.
						Intent intent = new Intent(getActivity(),
								TribeMemberActivity.class);
				   		   intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
				   		   intent.putExtra("extra_id", mTribe.getTribeId());
				   		   getActivity().startActivity(intent);
					}
				});
		    	
		    	
		    	View clearMsg = mLayout.findViewById(R.id.clear_msg);
				clearMsg.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						initClearMsgDialog();
					}
				});
				
				 receiveTribe = (Button) mLayout
						.findViewById(R.id.receive_tribe_msg);
				receiveTribe.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						setRecCheckClick();

					}
				});

				 receiveTribeAt = (Button) mLayout.findViewById(R.id.receive_tribe_at_msg);
				receiveTribeAt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
							setAtMsgRecCheckClick();
					}
				});
				final Button conversationTopState = (Button)mLayout.findViewById(R.id.conversation_top);
				conversationTopState.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						onSetConversationTop();
					}
				});
		    	
    	// The view implementation captures the final local views above, plus the receive buttons
    	// held in fields.
    	mTribeMenuView = new ITribeMenuView() {

			@Override
			public void setName(String name) {
				if (tribeName != null) {
					tribeName.setText(name);
				}
			}

			@Override
			public void setImage(Bitmap bitmap) {
				tribeIcon.setImageBitmap(bitmap);
			}

			@Override
			public void setContent(String content) {
				// An empty description hides the row and clears its old text.
				if (TextUtils.isEmpty(content)) {
					tribeDesc.setVisibility(View.GONE);
					tribeDesc.setText("");
				} else {
					tribeDesc.setVisibility(View.VISIBLE);
					tribeDesc.setText(String.format(getResources().getString(R.string.tribe_desc), content));
				}
			}

			@Override
			public void setConversationTopState(boolean isTop) {
				// In debug builds a missing conversation_top view throws at once; release builds
				// skip the update.
				if( IMChannel.DEBUG && conversationTopState == null){
					throw new RuntimeException("null pointer");
				}
				if(conversationTopState != null){
					if(isTop){
						conversationTopState.setText(R.string.conversation_untop);
					}else{
						conversationTopState.setText(R.string.conversation_top);
					}
				}
			}

			@Override
			public void setTribeReceiveState(boolean msgRec) {
				// Keeps mIsTribeBlocked in step with the label. A receiving tribe shows the block
				// action, and a blocked one shows the receive action.
				if (msgRec) {
					mIsTribeBlocked = false;
					receiveTribe.setText(R.string.block_tribe);
				} else {
					mIsTribeBlocked = true;
					receiveTribe.setText(R.string.receive_tribe);
				}
			}

			@Override
			public void setTribeAtMsgReceiveState(int msgRec) {
				
				// 1 means @ messages are received, so the button offers to block them; any other
				// value offers to receive them.
				if (msgRec == 1) {
					receiveTribeAt.setText(R.string.block_tribe_at_msg);
				} else {
					receiveTribeAt.setText(R.string.receive_tribe_at_msg);
				}
			}

			@Override
			public void setTribeNumber(String number) {
				tribeId.setText(number);
			}
			@Override
			public void setTribeAnnounce(String desc) {
				if (null != desc) {
					// Skipped while detached, because the image getter below calls getActivity and
					// getResources.
					if(!isDetached()){
						// The raw announcement string goes to setContent, then the rendered HTML
						// replaces the displayed text.
						tribeAnnounce.setContent(desc);
						Spanned span =
								Html.fromHtml(desc, new Html.ImageGetter() {

									@Override
									public Drawable getDrawable(String source) {
										// Each image source is looked up in the smiley cache. A
										// hit is sized as a square of smily_column_width. A miss
										// gets the shared default bulletin image, sized by the
										// bulletin width and height dimensions.
										Drawable drawable = IMSmilyCache.getInstance().getSmilyDrawable(getActivity(), source);
										if (drawable != null) {
											int columnWidth = getResources().getDimensionPixelSize(R.dimen.smily_column_width);
											drawable.setBounds(0, 0, columnWidth, columnWidth);
										} else {
											if (defaultDrawable == null) {
												Resources r = getResources();
												defaultDrawable = new BitmapDrawable(r, BitmapFactory.decodeResource(r, R.drawable.tribe_bulletin_default));
												defaultDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.tribe_bulletin_default_width), getResources().getDimensionPixelSize(R.dimen.tribe_bulletin_default_height));
											}
											drawable = defaultDrawable;
										}
										return drawable;
									}
								}, null);
						// The text is only replaced while the activity is alive. One
						// TextAppearanceSpan sets the size and color over the whole length, from 0
						// to span.length().
						if (mActivity != null && !mActivity.isFinishing()) {
							SpannableStringBuilder ssb = new SpannableStringBuilder(span);
							ssb.setSpan(new TextAppearanceSpan(null,
									android.graphics.Typeface.NORMAL,
									getResources().getDimensionPixelSize(R.dimen.font_second_grade),
									getResources().getColorStateList(R.color.right_sliding_small_text_color),
									getResources().getColorStateList(R.color.right_sliding_small_text_color)), 0,
									span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tribeAnnounce.setText(ssb, TextView.BufferType.SPANNABLE);
						}
					}
				}
			}
		};
		
		showTribeMenuInfo(mTribeMenuView);
	}

    

	/**
	 * Blocking takes effect at once and the label flips to the receive action. Unblocking goes
	 * through showRecTribeMsgDialog, and the @ label is set to 1 before any server reply. mResult
	 * later rewrites the receive label from the tribe state.
	 */
	public void setRecCheckClick() {

		ITribeManager tribeManager = mAccount.getTribeManager();
		// Without a tribe manager the click does nothing.
		if(tribeManager==null){
			return;
		}
		ITribe tribe = tribeManager.getSingleTribe(mTribe.getTribeId());
		if (!tribe.isBlocked()) {
			TBS.Adv.ctrlClicked(mPageName,CT.Button, "GroupMessageRefuse");
			saveMsgRecSetting();
			if(mTribeMenuView!=null){
				mTribeMenuView.setTribeReceiveState(false);
			}

		} else {
			TBS.Adv.ctrlClicked(mPageName,CT.Button, "GroupMessageReceive");
			showRecTribeMsgDialog();
			if(mTribeMenuView!=null){
				mTribeMenuView.setTribeAtMsgReceiveState(1);
			}
		}
	}

	/**
	 * Flag 1 asks for confirmation before rejecting @ messages. Flag 0 receives them right away
	 * and shows state 1. Any other flag value does nothing.
	 */
	public void setAtMsgRecCheckClick() {
		ITribeManager tribeManager = mAccount.getTribeManager();
		ITribe tribe = tribeManager.getSingleTribe(mTribe.getTribeId());
		if (tribe.getAtFlag() == 1) {
			TBS.Adv.ctrlClicked(mPageName,CT.Button, "GroupAtMessageRefuse");
			showRejTribeAtMsgDialog();
		} else if (tribe.getAtFlag() == 0) {
			TBS.Adv.ctrlClicked(mPageName,CT.Button, "GroupAtMessageReceive");
			saveAtMsgRecSetting();
			if(mTribeMenuView!=null){
				mTribeMenuView.setTribeAtMsgReceiveState(1);
			}
		}
	}
	/**
	 * Inverts the manager's current blocked state, so an unblocked tribe is blocked and a blocked
	 * one is unblocked. mResult handles the reply.
	 */
	private void saveMsgRecSetting() {

		ITribeManager tribeManager = mAccount.getTribeManager();
		ITribe tribe = tribeManager.getSingleTribe(mTribe.getTribeId());
		if (!tribe.isBlocked()) {
			tribeManager.blockTribe(tribe.getTribeId(), mResult);
		} else {
			tribeManager.unblockTribe(tribe.getTribeId(), mResult);
		}
	}

	/**
	 * Inverts the @ flag in the same way: 1 sends rejectAt and anything else sends receiveAt.
	 */
	private void saveAtMsgRecSetting() {
		ITribeManager tribeManager = mAccount.getTribeManager();
		ITribe tribe = tribeManager.getSingleTribe(mTribe.getTribeId());
		if (tribe.getAtFlag() == 1) {
			tribeManager.rejectAt(tribe.getTribeId(), mResult);
		} else {
			tribeManager.receiveAt(tribe.getTribeId(), mResult);
		}
	}
	
	private void showRejTribeAtMsgDialog() {
        WxAlertDialog dialog = new WxAlertDialog.Builder(mActivity)
                .setTitle(mTribe.getTribeName())
                .setMessage(R.string.dialog_reject_at_msg)
                .setPositiveButton(
                        mContext.getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            	saveAtMsgRecSetting();
                            	if(mTribeMenuView!=null){
            						// The receive label is read back from the manager, and the @
            						// label is set to 0 before the server answers.
            						mTribeMenuView.setTribeReceiveState(!mAccount.getTribeManager().getSingleTribe(mTribe.getTribeId()).isBlocked());
            						mTribeMenuView.setTribeAtMsgReceiveState(0);
            					}

                            }
                        })
                .setNegativeButton(
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
        dialog.show();
    }
	
	private void showRecTribeMsgDialog() {
		// When the stored "tribe_msg_allowd" preference is true, unblocking happens without
		// asking. Otherwise the user confirms first, and the receive label flips only on confirm.
		boolean isFirst = PrefsTools.getBooleanPrefs(mContext, "tribe_msg_allowd");
		if(isFirst){
			saveMsgRecSetting();
			if(mTribeMenuView!=null){
				mTribeMenuView.setTribeReceiveState(true);
			}
		}else{
			WxAlertDialog dialog = new WxAlertDialog.Builder(mActivity)
			.setTitle(mTribe.getTribeName())
			.setMessage(R.string.dialog_receive_tribe_msg)
			.setPositiveButton(
					mContext.getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							saveMsgRecSetting();
							if(mTribeMenuView!=null){
								mTribeMenuView.setTribeReceiveState(true);
							}
						}
					})
					.setNegativeButton(
							mContext.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			dialog.show();
		}
	}
	
	/***
	 * 显示群信息菜单
	 */
	public void showTribeMenuInfo(ITribeMenuView tribeMenuView) {

		// Needs a view and an account. It sets mTribe from the conversation body, which the click
		// handlers rely on, and returns early if the tribe is missing.
		if (tribeMenuView == null) {
			return;
		}
		if (mAccount == null) {
			return;
		}
		// The cast assumes mConversation has a tribe conversation body, which holds for the Tribe
		// path of onCreateView.
		mTribe = ((YWTribeConversationBody) mConversation.getConversationBody()).getTribe();
		if (mTribe == null) {
			return;
		}
		tribeMenuView.setName(mTribe.getTribeName());
		String desc = mTribe.getTribeNotice();
		// An empty notice shows the tribe_bulletin_null placeholder.
		tribeMenuView.setTribeAnnounce(TextUtils.isEmpty(desc) ? getResources().getString(R.string.tribe_bulletin_null) : desc);
		tribeMenuView.setTribeNumber(String.valueOf(mTribe.getTribeId()));

		ITribe tribe = mAccount.getTribeManager().getSingleTribe(mTribe.getTribeId());
		if(tribe!=null){
			if (tribe.isBlocked()) {

				// Writes through mTribeMenuView; initTribeMenuView passes that same object in as
				// the parameter.
				mTribeMenuView.setTribeReceiveState(false);
			} else {
				mTribeMenuView.setTribeReceiveState(true);
				// An unblocked tribe whose @ flag is 0 gets a receiveAt request. The label below
				// is still set from the flag read here.
				if( tribe.getAtFlag()==0){
					mAccount.getTribeManager().receiveAt(tribe.getTribeId(), mResult);
				}
			}
			if(tribe.getAtFlag()==1){
				mTribeMenuView.setTribeAtMsgReceiveState(1);
			}else{
				mTribeMenuView.setTribeAtMsgReceiveState(0);
			}
		}
		// With drawable null, the circle aliww_logo placeholder is shown until the refresh below
		// loads the real icon.
		Drawable drawable = null;
		BitmapCache bitmapcache = BitmapCache.getInstance(4);
		if (drawable != null) {
			tribeMenuView.setImage(null);
		} else {
			tribeMenuView.setImage(ImageUtils.getCircleBitmap(getActivity(),R.drawable.aliww_logo));
		}
		//重新拉取群资料
		if (!mHasTribeInfoLoad) {
			// Asks the server once for fresh tribe data. Errors and progress are ignored, so the
			// cached values stay on screen.
			ITribeManager tribeManager = mAccount.getTribeManager();
			final ITribe tribe2 = tribeManager.getSingleTribe(mTribe.getTribeId());
			if (tribe2 != null) {
				IWxCallback tribecallBack = new IWxCallback() {
					@Override
					public void onError(int code, String info) {}
					@Override
					public void onProgress(int progress) {}
					@Override
					public void onSuccess(Object... result) {
						// Set on the callback's thread before the post, so a later
						// showTribeMenuInfo skips the fetch even if the UI update has not run yet.
						mHasTribeInfoLoad = true;
						handler.post(new Runnable() {
							@Override
							public void run() {
								BitmapCache bitmapcache = BitmapCache.getInstance(4);
								// The icon is cached by its URL. On a miss the default head image
								// is shown and AsyncLoadColumnViewTask loads the URL into the same
								// cache and view.
								Bitmap targetBitmap= bitmapcache.get(tribe2.getTribeIcon());
								if (targetBitmap == null) {
									mTribeMenuView.setImage(ImageUtils.getDefaultHeadBitmap(mContext));
									AsyncLoadColumnViewTask asyncLoadColumn = new AsyncLoadColumnViewTask(bitmapcache, mTribeMenuView, null, 2);
									asyncLoadColumn.execute(tribe2.getTribeIcon());
								}else{
									mTribeMenuView.setImage(targetBitmap);
								}
								
								// The refreshed bulletin replaces the notice shown earlier; an
								// empty one shows the placeholder again.
								if (!TextUtils.isEmpty(tribe2.getTribeBulletin())) {
									mTribeMenuView.setTribeAnnounce(tribe2.getTribeBulletin());
								} else {
									mTribeMenuView.setTribeAnnounce(mContext.getResources().getString(R.string.tribe_bulletin_null));
								}
								// setContent hides the description row when the refreshed
								// description is empty.
								mTribeMenuView.setContent(tribe2.getTribeDesc());
							}
						});
					}
				};
				tribeManager.getTribeInfo(tribe2.getTribeId(), tribecallBack);
			}
		}
	
	}
	

	
	/**
	 * Toggles the conversation's top state and reports a TBS click event. P2P and SHOP report
	 * "WangXin_Chat". Room, Public and Tribe each have their own page name. Any other type reports
	 * nothing.
	 */
	public void onSetConversationTop() {
		if (mConversation != null) {
			// Goes through the numeric value back to the same enum constant held in
			// mConversionType.
			ConversationType.WxConversationType conversationType = ConversationType.WxConversationType.valueOf(mConversionType.getValue());
			if (mConversation.isTop()) {
				mConversationManager.removeTopConversation(mConversation);
				if (conversationType != ConversationType.WxConversationType.P2P && 
						conversationType != ConversationType.WxConversationType.SHOP) {
					if (conversationType == ConversationType.WxConversationType.Room) {
						TBS.Adv.ctrlClicked("WangXin_MultiChat",CT.Button, "UnTopChat");
					} else if (conversationType == ConversationType.WxConversationType.Public) {
						TBS.Adv.ctrlClicked("WangXin_AllspartChat",CT.Button, "UnTopChat");
					} else if (conversationType == ConversationType.WxConversationType.Tribe) {
						TBS.Adv.ctrlClicked("WangXin_GroupChat",CT.Button, "UnTopChat");
					}
				} else {
					TBS.Adv.ctrlClicked("WangXin_Chat",CT.Button, "UnTopChat");
				}
			} else {
				mConversationManager.setTopConversation(mConversation);
				if (conversationType != ConversationType.WxConversationType.P2P && 
						conversationType != ConversationType.WxConversationType.SHOP) {
					if (conversationType == ConversationType.WxConversationType.Room) {
						TBS.Adv.ctrlClicked("WangXin_MultiChat",CT.Button, "TopChat");
					} else if (conversationType == ConversationType.WxConversationType.Public) {
						TBS.Adv.ctrlClicked("WangXin_AllspartChat",CT.Button, "TopChat");
					} else if (conversationType == ConversationType.WxConversationType.Tribe) {
						TBS.Adv.ctrlClicked("WangXin_GroupChat",CT.Button, "TopChat");
					}
				} else {
					TBS.Adv.ctrlClicked("WangXin_Chat",CT.Button, "TopChat");
				}
			}
		}
	}
	
	/**
	 * Shows a non-cancelable confirmation. Confirming deletes every message through the
	 * conversation's message loader, or shows chatting_msg_failed when there is no conversation.
	 */
	protected void initClearMsgDialog(){
		String title = getResources().getString(R.string.clear_chatting_msg_confirm);
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity());
		builder.setMessage(title)
		       .setCancelable(false)
		       .setPositiveButton(R.string.confirm,
				 new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int id) {
						TBS.Adv.ctrlClicked("Page_WangXin_Chat",CT.Button,"Setting_ClearChat"); //清空聊天内容
						if(mConversation != null){
							mConversation.getMessageLoader().deleteAllMessage();
						}else{
							NotificationUtils.showToast(getResources().getString(R.string.chatting_msg_failed), getActivity());
						}
					}
				})
		 	   .setNegativeButton(R.string.cancel,
				 new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Callback that carries the flag being set. On success it stores the flag in mMsgRecFlag and
	 * on the contact. On error it shows the server_error toast.
	 */
	class MsgRecFlagSetCallback implements IWxCallback{
		int flag;
		public MsgRecFlagSetCallback(int flag) {
			this.flag = flag;
		}
		@Override
		public void onSuccess(Object... msg) {
			// The field is updated on the callback's thread, not through the handler.
			mMsgRecFlag = flag;
			if(contact != null) contact.setMsgRecFlag(flag);
			
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
				}
			});
		}
		
		@Override
		public void onProgress(int progress) {
		}
		
		@Override
		public void onError(int errorCode, String errorMessage) {
			IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.server_error), getActivity());
		}
	}

}

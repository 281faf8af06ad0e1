/*
 * Shows one user's profile card and returns what changed to the caller through a result intent.
 * init reads the user id, name and icon path from the launching intent, gets or creates the
 * Userinfo in the session contact list, and then setUserinfo fills every view from it. Whether the
 * bottom area offers chat, add friend, or accept and ignore depends on the relationship value, the
 * blacklist state and the intent action. Callbacks built with this activity, such as
 * FriendInfoCallback, AddFriendCallback, the blacklist listeners and RefreshUserInfoRunnable, call
 * back into its public members. Scroll events stretch or collapse the header block, and tapping
 * the avatar opens a full-screen popup.
 */
package com.alibaba.mobileim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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

import com.alibaba.mobileim.itfpack.MimscPacker.ContactInfo;
import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.model.Userinfo;
import com.alibaba.mobileim.view.FrameLayoutEx;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.LinkedList;
import java.util.List;

import unnamed.AccountFormatter;
import unnamed.AccountManager;
import unnamed.AddFriendCallback;
import unnamed.AppConfig;
import unnamed.BigHeadFetchCallback;
import unnamed.BitmapCache;
import unnamed.BitmapUtils;
import unnamed.BlacklistCancelListener;
import unnamed.BlacklistConfirmListener;
import unnamed.ChatLauncher;
import unnamed.ContactList2;
import unnamed.ConversationStore;
import unnamed.Conversation;
import unnamed.FriendInfoCallback;
import unnamed.FriendListManager;
import unnamed.HeadBlockRunnable;
import unnamed.ImageFetchTask;
import unnamed.ImageLoadTask;
import unnamed.MoreFuncListener;
import unnamed.ReconnectScheduler;
import unnamed.RefreshUserInfoRunnable;
import unnamed.ScrollEventListener;
import unnamed.SessionManager;

/**
 * Implements ScrollEventListener so that a FrameLayoutEx can report drag offsets through onScroll
 * and the end of a drag through onComplete. Together these resize headBlockLayout.
 */
public class FriendInfoActivity extends BaseActivity implements ScrollEventListener, View.OnClickListener{
	
	/**
	 * These keys serve both for reading the launching intent's extras and for writing
	 * returnIntent, so callers read results under the same names they send.
	 */
	public final static String USERNAME = "name";
	public final static  String USERGENDER = "gender";
	
	public final static String USERSELFDESC = "selfdesc";
	public final static String USERISFRIEND = "isFriend";
	public final static String USERID = "userId";
	
	private MySelf self;

	public Userinfo userInfo;
	
	public Activity context;
	
	/**
	 * Result extra key, set to true whenever the user is in the blacklist at exit, or to false
	 * after removal.
	 */
	public final static String isInBlackList = "isInBlacklist";
	
	public RelativeLayout headBlockLayout;
	public Button bottomButton;
	private ImageView head,  genderView;
	private TextView nameview, selfDescview, addressview, buyerCreditTextView, sellerCreditTextView, shopNameTextView;
	private ImageView buyerCreditImageView, sellerCreditImageView;
	private TextView remarkName;
	private LinearLayout bottomLayout;
	private ContactList2 usersMap;
	private View more;
	private Button acceptAddFriendBtn;
	private Button ignoreAddFriendBtn;
	private BitmapCache bitmapCache;
	private RelativeLayout shopLayout, sellerCreditLayout, rootLayout;
	private PopupWindow imagePopupWindow;
	public ImageView bigHeadImageView;
	public Handler handler = new Handler();
	/**
	 * Collects extras across the activity's life, including id, name and icon from setUserinfo and
	 * the friend or blacklist flags. Each setResult call hands over this same object.
	 */
	private Intent returnIntent = new Intent();
	private ImageView headBlockBg;
	/**
	 * Posted by onComplete to animate the header back. onDestroy removes it so it cannot run after
	 * the activity is gone.
	 */
	public Runnable runnable = new HeadBlockRunnable(this);
	/**
	 * Zero means no drag is being tracked; onScroll then seeds it from the header's current layout
	 * height.
	 */
	public int headBlockHeight = 0;
	public int defaultHeadBlockHeight = 0;
	/**
	 * 30dp converted to pixels with the system display metrics and added to the maximum header
	 * height that onScroll allows.
	 */
	private int headmargin = 0;
	public final static String CONTACTNAME = "contact_name";
	public final static String INBLACKLIST = "inblacklist";
	public static final String	ACTION_USERINFO			= "action_userinfo";
	/** 
	 *  来源：传过来的所有信息
	 */
	public static final String	ACTION_WWINFO			= "action_wwinfo";
	/** 
	 * 来源：搜索界面
	 */
	public static final String ACTION_USER_FROM_SEARCH = "action_search";
	public static final String	ACTION_FRIEND_ADD_REQ	= "action_friend_add_req";	/*
																	 * 接受别人好友邀请,联系人列表-〉新的朋友,profile界面显示按钮是是否接受好友请求
																	 */
	public final static String TBSINFO = "tbsinfo";
	public final static String ICONPATH = "iconpath";
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		// The statistics page name is chosen by the action: ACTION_WWINFO gets one page label and
		// every other action, including null, gets the other.
		if (!AppConfig.disableStatistics){
			String action = this.getIntent().getAction();
			setNeedTBS(true);
			if(action != null && action.equals(ACTION_WWINFO)) {
				createPage("旺旺名片");
			}else{
				createPage("旺信名片");
			}
		}
		setContentView(R.layout.friend_info);
		Log.d("kop", "oncreate FriendInfoActivity");
		
		// Credit-rank pictures use this cache instance, while the avatar in setUserinfo reads a
		// different instance.
		bitmapCache = BitmapCache.getInstance(2);
		self= SessionManager.getInstance().getSelf();
		context = this;
		// init runs only after self is set, because it finishes the activity when there is no
		// logged-in self.
		init();
	}

	private void init() {
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		headBlockBg = (ImageView)findViewById(R.id.block_bg);
		headBlockBg.setImageResource(SettingHeadBgActivity.getCurrentBg(this));
		FrameLayoutEx highFrameLayout = (FrameLayoutEx)findViewById(R.id.frameLayoutEx);
		highFrameLayout.setOnScrollListenerEx(this);
		
		headBlockHeight = 0;
		defaultHeadBlockHeight = getResources().getDimensionPixelSize(R.dimen.head_block_height);
        headmargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, Resources.getSystem().getDisplayMetrics());

		headBlockLayout = (RelativeLayout)findViewById(R.id.head_block);
		
		head = (ImageView)findViewById(R.id.people_head);
		head.setOnClickListener(this);
		nameview = (TextView)findViewById(R.id.people_name);
		selfDescview = (TextView)findViewById(R.id.people_desc);
		genderView = (ImageView) findViewById(R.id.people_gender);
		remarkName = (TextView)findViewById(R.id.name_text);
		
		bottomButton = (Button)findViewById(R.id.bottom_btn);
		bottomButton.setOnClickListener(this);
		acceptAddFriendBtn = (Button)findViewById(R.id.btn_accept);
		acceptAddFriendBtn.setOnClickListener(this);
		ignoreAddFriendBtn = (Button)findViewById(R.id.btn_ignore);
		ignoreAddFriendBtn.setOnClickListener(this);
		bottomLayout = (LinearLayout)findViewById(R.id.bottom_layout); 
		addressview = (TextView)findViewById(R.id.address_text);
		buyerCreditImageView = (ImageView)findViewById(R.id.buyer_credit_img);
		buyerCreditTextView = (TextView)findViewById(R.id.buyer_credit_text);
		sellerCreditLayout = (RelativeLayout)findViewById(R.id.seller_credit);
		sellerCreditImageView = (ImageView)findViewById(R.id.seller_credit_img);
		sellerCreditTextView = (TextView)findViewById(R.id.seller_credit_text);
		
		shopLayout = (RelativeLayout) findViewById(R.id.seller_shop);
		shopLayout.setOnClickListener(this);
		shopNameTextView = (TextView)findViewById(R.id.seller_shop_name);
		usersMap = SessionManager.getInstance().getContactList();
		String action = getIntent().getAction();
		String userId = getIntent().getStringExtra(USERID);
		String name = getIntent().getStringExtra(USERNAME);
		String iconPath = getIntent().getStringExtra(ICONPATH);
		// Without a user id or a session there is nothing to show, so the activity closes and
		// returns before any field is used.
		if(TextUtils.isEmpty(userId) || self == null) {
			finish();
			return;
		}
		// With no name supplied, the short form of the user id becomes the display name.
		if(TextUtils.isEmpty(name)) {
			name = AccountFormatter.getShortUserId(userId);
		}
		if(usersMap != null){
		    // For a user who is not a friend (relationship other than 1), an address-book name
		    // from the intent is stored and the user name is replaced by the short id.
		    userInfo = usersMap.getOrCreateUser(userId, name, false); 
		    if(userInfo.getRelationShip() != 1){
		    	String contactName = getIntent().getStringExtra(CONTACTNAME);
		    	if(!TextUtils.isEmpty(contactName)) { //有通讯录名时，用短账号作为用户名
		    		userInfo.setContactName(contactName);
		    		userInfo.setUserName(userInfo.getShortUserid());
		    	}
            }
		}
		// userInfo stays null when the session has no contact list, and the activity then closes.
		if(userInfo == null) {
			finish();
			return ;
		}

		RelativeLayout remarkNameLayout = (RelativeLayout) findViewById(R.id.remark_name);
		// Only friends can have a remark name edited; for others the row and its arrow are hidden.
		if(canChangeRemarkName())
		    remarkNameLayout.setOnClickListener(this);
		else{
			remarkNameLayout.setVisibility(View.GONE);
			View rightArrowImage = findViewById(R.id.right_arrow_image);
			if(rightArrowImage != null)
			    rightArrowImage.setVisibility(View.GONE);
		}
		
		// An icon path passed by the caller overrides the stored icon URL before the first render.
		if (!TextUtils.isEmpty(iconPath)) { //传入的头像路径优先
			userInfo.setIconUrl(iconPath);
		}
		
		// Users opened from search skip the full profile request; all other actions fetch it, and
		// FriendInfoCallback receives the reply.
		if(action == null || !action.equals(ACTION_USER_FROM_SEARCH)){
			self.getFriendInfo(FriendInfoActivity.this,userInfo.getUserId(), "&lite_flag=0", new FriendInfoCallback(FriendInfoActivity.this));
		}
		String contactName = userInfo.getContactName();
		if(TextUtils.isEmpty(contactName)) {
			findViewById(R.id.contact_name).setVisibility(View.GONE);
		}else{
			findViewById(R.id.contact_name).setVisibility(View.VISIBLE);
			TextView contactNameView = (TextView) findViewById(R.id.contact_text);
			contactNameView.setText(contactName);
		}
		// Renders with whatever data is local now, before the profile request above has answered.
		setUserinfo();
		ImageView titleView = (ImageView) findViewById(R.id.title_back);
		titleView.setOnClickListener(this);
		more = findViewById(R.id.title_more);
		// The more menu starts visible only for friends; setAddOkResutl reveals it once a friend
		// request succeeds.
		if(userInfo.getRelationShip() == 1) {
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(this);
		}
		
	}
	/**
	 * Marks the result as "now a friend" (USERISFRIEND = 1) and enables the more menu. It needs
	 * userInfo for the result, but the menu update does not depend on it.
	 */
	public final void setAddOkResutl(){
		if(userInfo != null) {
		    returnIntent.putExtra(USERID, userInfo.getUserId());
		    returnIntent.putExtra(USERISFRIEND, 1);
		    setResult(RESULT_OK, returnIntent);
		}
		if(more != null){
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(this);
		}
	}
	/**
	 * Once the contact list holds this user as a friend, that copy replaces the local userInfo and
	 * the bottom button switches to sending a message.
	 */
	private void changeUserinfoState(){
		if(userInfo != null){
			if(usersMap == null) return;
			Userinfo tmpUserinfo = usersMap.getUser(userInfo.getUserId());
			if(tmpUserinfo != null && tmpUserinfo.getRelationShip() == 1){
				userInfo = tmpUserinfo;
				bottomLayout.setVisibility(View.VISIBLE);
				bottomButton.setText(R.string.send_msg);
				setAddOkResutl();
			}
		}
	}
	
	@Override
	public void invalidate(Object... data)
    {
		// The friend state is refreshed before the base invalidate handles the data.
		changeUserinfoState();
        super.invalidate(data);
        
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		    case R.id.title_back:
		    	// The blacklist flag is added only when true; any extras written earlier stay in
		    	// the result.
		    	if(userInfo.isInBlacklist()){
		    		returnIntent.putExtra(isInBlackList, true);
		    	}
		    	setResult(RESULT_OK,returnIntent);
		    	finish();
		    	break;
		    case R.id.title_more:
		    	showMoreFuncDlg();
		    	break;
		    case R.id.bottom_btn:
		    	// One button serves two roles: friends (relationship 1) open a chat and everyone
		    	// else triggers a friend request.
		    	if(userInfo.getRelationShip() == 1)
		    	{
		    		TBS.Page.ctrlClicked("旺信名片", CT.Button, "打开聊天窗2");
		    		ChatLauncher.openChat(FriendInfoActivity.this, userInfo);
		    	}
		    	else{
		    		addNewFriend();
		    	}
		    	break;
		    case R.id.btn_accept:
		    	acceptAddFriendReq(true);
		    	break;
		    case R.id.btn_ignore:
		    	acceptAddFriendReq(false);
		    	break;
		    case R.id.seller_shop:
		    	if(!TextUtils.isEmpty(userInfo.getShopUrl())){
		    		TBS.Page.ctrlClicked("旺旺名片", CT.Button, "点击店铺");
		    		// Catches the case where no installed app can open the shop URL, so the tap is
		    		// ignored instead of crashing.
		    		try{
		    		Uri uri=Uri.parse(userInfo.getShopUrl());
					Intent it=new Intent(Intent.ACTION_VIEW,uri); 
                    context.startActivity(it);
		    		}catch(ActivityNotFoundException e){
		    			e.printStackTrace();
		    		}
		    	}
		    	break;
		    case R.id.remark_name:
		    	if(canChangeRemarkName()){
		    		TBS.Page.ctrlClicked("旺旺名片", CT.Button, "点击备注名");
			    	Intent intent = new Intent(context, SettingNameActivity.class);
			    	intent.setAction("action_setting_remark_name");
			    	intent.putExtra("extra_userid", userInfo.getUserId());
			    	context.startActivity(intent);
		    	}
		    	break;
		    case R.id.big_head_view:
		    	hideBigHeadWindow();
		    	break;
		    case R.id.people_head:
		    	showBigHeadWindow();
		    	break;
		}
	}
	@Override
	protected void onResume()
	{
		// Runs on every return to the screen, so a remark name saved in SettingNameActivity is
		// shown right away.
		if (remarkName != null && userInfo != null && !TextUtils.isEmpty(userInfo.getUserName())) {
			remarkName.setText(userInfo.getUserName());
		}
		super.onResume();
	}
	public final void setUserinfo(){
		if( userInfo != null){
			String url = userInfo.getIconUrl();
	
	        // Avatar path: a cache hit is shown directly; otherwise a rounded default picture is
	        // shown while ImageLoadTask loads the URL into the same view.
	        BitmapCache imageCache = BitmapCache.getInstance(4);
	        Bitmap bm = imageCache.get(url);
	        if(bm != null){
	        	head.setImageBitmap(bm);
	        }else{
	
	            Bitmap loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_default);
	            head.setImageBitmap(BitmapUtils.getRoundedBitmap(loadingBitmap, (float)(loadingBitmap.getWidth()/2)));
	            loadingBitmap.recycle();
	        	new ImageLoadTask(imageCache, head, self, true, 2).execute(url);
	        }

	      //设置名字
			String name = userInfo.getShowName();

	        nameview.setText(name);
	        
	        // A non-empty profile name overrides the show name set just above.
	        if(!TextUtils.isEmpty(userInfo.getUserProfileName())){
	        	name = userInfo.getUserProfileName();
		        nameview.setText(name);
	        }	
	        remarkName.setText(userInfo.getUserName());
		  //设置性别
	        if(userInfo.getGender() == 1) {
				genderView.setVisibility(View.VISIBLE);
				genderView.setImageResource(R.drawable.male);
			} else if(userInfo.getGender() == 0){
				genderView.setVisibility(View.VISIBLE);
				genderView.setImageResource(R.drawable.female);
			} else{
				genderView.setVisibility(View.GONE);
			}
	        String desc = userInfo.getSelfDesc();
	        if(TextUtils.isEmpty(desc)) {
	        	desc = getResources().getString(R.string.default_people_desc);
	        }
	        selfDescview.setText(desc);
	        // The space is always added, so a null province with region "X" gives " X", and both
	        // null give a single space.
	        String address = "";
	        String state = userInfo.getProvince();
	        String city = userInfo.getRegion();
	        if(state != null)
			  address += state;
	        address += " ";
		  if(city != null)
			  address += city;
		  addressview.setText(address);
		  TextView textV = (TextView)findViewById(R.id.taobaoid_text);
		  textV.setText(AccountFormatter.getShortUserId(userInfo.getUserId()));
		  // Ranks above 2 show a rank picture from the cache or loaded async; ranks 0 to 2 show
		  // the text "0" instead.
		  if( userInfo.getBuyerRank() > 2 ){
			  String buyerUrl = userInfo.getBuyerRankPic();
			  Bitmap buyer = bitmapCache.get(buyerUrl);
			  buyerCreditImageView.setVisibility(View.VISIBLE);
			  if( buyer != null){
				  buyerCreditImageView.setImageBitmap(buyer);
			  }else{
				  new ImageLoadTask(bitmapCache, buyerCreditImageView, null).execute(buyerUrl);
			  }	  
			  buyerCreditTextView.setVisibility(View.GONE);
		  }else{
			  buyerCreditImageView.setVisibility(View.GONE);
			  buyerCreditTextView.setVisibility(View.VISIBLE);
			  buyerCreditTextView.setText("0");
		  }
		  
		  if(userInfo.getSellerRank() > 2){
			  String sellerUrl = userInfo.getSellerRankPic();			  
			  Bitmap seller = bitmapCache.get(sellerUrl);
			  sellerCreditImageView.setVisibility(View.VISIBLE);
			  if( seller != null){
				  sellerCreditImageView.setImageBitmap(seller);
			  }else{
				  new ImageLoadTask(bitmapCache, sellerCreditImageView, null).execute(sellerUrl);
			  }
			  sellerCreditTextView.setVisibility(View.GONE);
		  }else{
			  sellerCreditImageView.setVisibility(View.GONE);
			  sellerCreditTextView.setVisibility(View.VISIBLE);
			  sellerCreditTextView.setText("0");		  
		  }
		  
		  // The seller-credit row gets the middle background when the shop row follows it, and the
		  // bottom background when it is the last row.
		  if(!TextUtils.isEmpty(userInfo.getShopName())){
			  shopNameTextView.setText(userInfo.getShopName());	
			  sellerCreditLayout.setBackgroundResource(R.drawable.setting_mid);
			  shopLayout.setVisibility(View.VISIBLE);
		  }else{
			  shopLayout.setVisibility(View.GONE);
			  sellerCreditLayout.setBackgroundResource(R.drawable.setting_bottom);
		  }
		  
		  // if we view our own profile, don't offer the possibility to "send a message"
		  if (userInfo.getUserId().equals(self.getUserId()))
		  {
		  	bottomLayout.setVisibility(View.GONE);
		  }
		  else if(!userInfo.isInBlacklist()) {
			bottomLayout.setVisibility(View.VISIBLE);
			bottomButton.setOnClickListener(this);
			int relationShip = userInfo.getRelationShip();
			if(relationShip == 1) {
				bottomButton.setText(R.string.send_msg);
			}
			else if(TextUtils.equals(getIntent().getAction(), ACTION_FRIEND_ADD_REQ)) {
				bottomButton.setVisibility(View.GONE);
				acceptAddFriendBtn.setVisibility(View.VISIBLE);
				ignoreAddFriendBtn.setVisibility(View.VISIBLE);
			}
			else if(relationShip == 0) {
				bottomButton.setText(R.string.add_friend);
			}
		 }
		  else {// 在黑名单里面就不能加好友或发信息
			  bottomLayout.setVisibility(View.GONE);
		  }
		  
		  // Refreshed on every render, so the caller gets the latest id, name and icon even
		  // without another change.
		  returnIntent.putExtra(USERID, userInfo.getUserId());
		  returnIntent.putExtra(USERNAME, userInfo.getUserName());
		  returnIntent.putExtra(ICONPATH, userInfo.getIconUrl());
		  
		  
		  
		  
		}
		else{
			bottomLayout.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Userinfo is saved on each pause, so edits made here persist if the activity is killed in
		// the background.
		if(userInfo != null)
			ConversationStore.save(userInfo);
	}
	@Override
	protected void onDestroy(){
		if(imagePopupWindow != null && imagePopupWindow.isShowing()){
			imagePopupWindow.dismiss();
		}
		// Passing null removes every pending runnable and message, including the header bounce and
		// profile refresh.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();

			
		Log.d("kop", "onDestroy FriendInfoActivity");
		
	}
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        // The dialog id is the string resource id for the add-blacklist entry. Confirm and cancel
        // go to dedicated listeners, and confirming presumably leads to addToBlacklist.
        case R.string.add_blacklist:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.add_to_blacklist_text))
                   .setCancelable(true)
                   .setPositiveButton(R.string.confirm, new BlacklistConfirmListener(this))
            	   .setNegativeButton(R.string.cancel, new BlacklistCancelListener(this));
                   
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    /**
     * Builds a two-item menu (delete friend, cancel). MoreFuncListener gets the same array so it
     * can map the tapped index to its label.
     */
    private void showMoreFuncDlg(){
    	List<String> containerArray = new LinkedList<String>();
    	containerArray.add(getString(R.string.delete_friend));
    	containerArray.add(getString(R.string.cancel));
        String[] array = new String[containerArray.size()];
        containerArray.toArray(array);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.more_func)).setItems(array, new MoreFuncListener(this, array));
        AlertDialog alert = dialog.create();
        if(!alert.isShowing())
        {
        	alert.show();
        }
    }
    

    /**
     * Accept returns USERISFRIEND = 1 and ignore returns 64, keyed by the id from the launching
     * intent. Without an id, a bare RESULT_OK is set, and the activity closes either way.
     */
    private void acceptAddFriendReq(boolean isAccept) {
    	String userId = null;
    	if(getIntent() != null ){
    		userId = getIntent().getStringExtra(USERID);
    	}
    	if(userId != null) {
    		returnIntent.putExtra(USERID, userId);
    		returnIntent.putExtra(USERISFRIEND, isAccept ? 1 : 64);
    		setResult(RESULT_OK, returnIntent);
    	}
    	else { 
    		setResult(RESULT_OK);
    	}
    	finish();
    }
    
    /**
     * The request carries an empty nickname and the stored phone hash. AddFriendCallback receives
     * the outcome.
     */
    private void addNewFriend(){
		ContactInfo ci = new ContactInfo();
		ci.setContactId(userInfo.getUserId());
		ci.setNickName("");
		ci.setMd5Phone(userInfo.getMd5Phone());
		// Dimming the button (alpha 0x77 of 255) and dropping its listener stops repeat requests
		// while one is pending.
		bottomButton.getBackground().setAlpha(0x77);
		bottomButton.setOnClickListener(null);
		String name = getIntent().getStringExtra(TBSINFO);
		if(!TextUtils.isEmpty(name)) {
			TBS.Page.ctrlClicked(CT.Button, name);
		}
		
        ReconnectScheduler.getInstance().addContact(new AddFriendCallback(this, this), ci, 0, null, 10);
	}

    /**
     * Blacklisting adds 2 to the relationship: a friend at 1 becomes 3 and a stranger at 0 becomes
     * 2. removeFromBlackList undoes this, and the user's conversation is hidden.
     */
    public final void addToBlacklist(){
		userInfo.setRelationShip(userInfo.getRelationShip() + 2);
    	FriendListManager.getInstance().notifyChanged();
    	bottomLayout.setVisibility(View.GONE);
    	AccountManager.hideConversation(context, userInfo.getUserId(), SessionManager.getInstance().getConversationList());
   		returnIntent.putExtra(isInBlackList, true);
		setResult(RESULT_OK,returnIntent);
    }
    private void removeFromBlackList(){
		// A value of 3 comes back as 1 (friend again). Any other value resets to 0 and offers add
		// friend again.
		int nextRelationShip = userInfo.getRelationShip() - 2;
		if(nextRelationShip == 1) {
			userInfo.setRelationShip(nextRelationShip);
			bottomLayout.setVisibility(View.VISIBLE);
			bottomButton.setText(R.string.send_msg);
			FriendListManager.getInstance().notifyChanged();
		} else { // 首先判断出知道自己在黑名单，所以只能是 不是好友 和 好友 两种(加入联系人，再从联系人中请出)
			userInfo.setRelationShip(0);
			bottomLayout.setVisibility(View.VISIBLE);
			bottomButton.setText(R.string.add_friend);
		}
		returnIntent.putExtra(isInBlackList, false);
		setResult(RESULT_OK,returnIntent);
		String yWId = userInfo.getUserId();
		// The stored conversation is reinserted to keep the list in descending last-pack-date
		// order. With dates [90, 50], inserting 70 lands at index 1; inserting 40 is appended on
		// the last pass. An empty list is left unchanged, because the loop never runs.
		Conversation intendToInsertConversation = AccountManager.findConversation(yWId);
		if(intendToInsertConversation != null){
			List<Conversation> convList = SessionManager.getInstance().getConversationList();
			if(convList != null){
				for(int i = 0; i < convList.size(); i ++){
					Conversation conv = convList.get(i);
					if(conv.getLastPackDate() < intendToInsertConversation.getLastPackDate()){
						convList.add(i, intendToInsertConversation);
						AccountManager.refresh();
						return;
					}
					//到达末尾则追加
					if(i == (convList.size() - 1) ){
						convList.add(intendToInsertConversation);
						AccountManager.refresh();
						return;
					}
				}
			}
		}
    }
	@Override
	public void onBackPressed() {
		// Back first closes the avatar popup; only a second back press leaves, carrying the
		// blacklist flag.
		if(imagePopupWindow != null && imagePopupWindow.isShowing()){
			hideBigHeadWindow();
		}else{
	    	if(userInfo.isInBlacklist()){
	    		returnIntent.putExtra(isInBlackList, true);
	    	}
	    	setResult(RESULT_OK,returnIntent);
	    	finish();
	    	super.onBackPressed();
		}
	}
	/**
	 * The popup is built lazily at full width and height (-1 is match_parent) and reused
	 * afterwards.
	 */
	private void showBigHeadWindow(){
		if(imagePopupWindow == null || bigHeadImageView == null ){
			View popupWindow = View.inflate(this, R.layout.imageview_popup, null);
			bigHeadImageView = (ImageView)popupWindow.findViewById(R.id.big_head_view);
			bigHeadImageView.setOnClickListener(this);
			imagePopupWindow = new PopupWindow(popupWindow, -1, -1);
		}
		if(userInfo != null && userInfo.getIconUrl() != null){
		    //去掉尺寸后缀，先查找本地原图
		    String url = userInfo.getIconUrl();
		    // Strips a trailing size suffix to find the original image: ".../a.jpg_80x80.jpg"
		    // becomes ".../a.jpg". The underscore must come after the last slash so that directory
		    // names are not cut.
		    int index = url.lastIndexOf("_");
		    int indexBackSlash = url.lastIndexOf("/");
		    if(index > 0 && index > indexBackSlash){
		        url = url.substring(0, index);
		    }
		    Bitmap bitmap = BitmapUtils.loadLocalBitmap(url);
		    if(bitmap != null){
		    	bigHeadImageView.setImageBitmap(bitmap);
		    }else{
		        //本地获取不到原图时使用当前头像
		    	Bitmap headBitmap = BitmapUtils.loadLocalBitmap(userInfo.getIconUrl());
		    	if(headBitmap != null){
		    	    bigHeadImageView.setImageBitmap(headBitmap);
		    	}else{
		    	    //设置默认图片
		    	    bigHeadImageView.setImageResource(R.drawable.head_default);
		    	}
	            // Fetched from the network only when the original is not on disk;
	            // BigHeadFetchCallback handles the result.
	            new ImageFetchTask(new BigHeadFetchCallback(this)).execute(url);
		    }
		    bigHeadImageView.setBackgroundResource(R.color.common_alpha_black);
		    imagePopupWindow.setAnimationStyle(R.style.image_show_style);
			imagePopupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
		}
	}
	private void hideBigHeadWindow(){
		if(imagePopupWindow != null){
			bigHeadImageView.setBackgroundResource(R.color.transparent_color);
			imagePopupWindow.dismiss();
		}
	}
	@Override
	public boolean onScroll(float offset) {
		ViewGroup.LayoutParams params = headBlockLayout.getLayoutParams();
		if(headBlockHeight == 0){
			headBlockHeight = params.height - (int)offset;
		}else{
			headBlockHeight -= (int)offset;
		}
		if(headBlockHeight < defaultHeadBlockHeight && offset > 0){
			headBlockHeight = 0;
		}else{
			Drawable drawable = headBlockBg.getDrawable();
			if(drawable == null){
				return false;
			}
		    // Assumes the header background is a BitmapDrawable, which holds for the resource set
		    // in init.
		    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
		    int width = headBlockBg.getWidth();
		    int originBgBitmapWidth = bitmap.getWidth();
		    int originBgBitmapHeight = bitmap.getHeight();
		    int headBlockMaxHeight = width * originBgBitmapHeight/originBgBitmapWidth + headmargin;
		    if(headBlockHeight > headBlockMaxHeight){
		    	headBlockHeight = headBlockMaxHeight;
		    	return true;
		    }
			params.height = headBlockHeight;
			headBlockLayout.setLayoutParams(params);
		}
		return false;
	}
	@Override
	public void onComplete() {
		//bounce.
		if(headBlockHeight != 0){
		    handler.post(runnable);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The profile is refreshed only for friends after a successful child activity, such as an
		// edited remark name.
		if(resultCode == RESULT_OK && userInfo != null 
				&& userInfo.getRelationShip() == 1) {
			handler.post(new RefreshUserInfoRunnable(FriendInfoActivity.this));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Remark names can be changed for friends only, and never for one hard-coded user id.
	 */
	private boolean canChangeRemarkName(){
		if(userInfo != null){
			if(userInfo.getUserId().equals("cnhhupan旺信团队") || userInfo.getRelationShip() != 1)
				return false;
			else
				return true;
		}else
			return false;
	}
}

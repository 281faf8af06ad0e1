/*
 * Hosts one chat screen inside a sliding-menu layout. onCreate inflates the layout, init places
 * the chat content inside the SlidingMenu, and createFragment chooses a tribe or peer-to-peer chat
 * fragment from the launching intent's extras. The fragment held in mCurrentFrontFragment then
 * receives activity results, gets the first chance at back presses, and gets one onShow call the
 * first time the window gains focus. The remaining overrides pass menu calls straight to
 * mSlidingMenu, and the two fling callbacks either close the activity or open the menu.
 */
package com.alibaba.mobileim.ui.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.slidingmenu.SlidingMenu;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天界面的<br>
 * <code> ChattingWithoutChatheadActivity</code> 类是该页面的activity
 */
public  class ChattingWithoutChatheadActivity extends BaseFragmentActivity implements IChattingActivityCallback{

	/**
	 * 记录聊天Fragment的Map,Fragment中的conversationId作为key
	 */
	private Map<String, BaseFragment> mChatFragments = new HashMap<String, BaseFragment>();

	/**
	 * 侧滑content所需至上层的容器view
	 */
	private FrameLayout mContentView;
	
	/**
	 * 侧滑菜单SlidingMenu
	 */
	private SlidingMenu mSlidingMenu;
	
	/**
	 * 当前显示在最前面的fragment
	 */
	private BaseFragment mCurrentFrontFragment;
	
	/**
	 * 在onWindowFocusChanged(boolean)方法中只在创建后第一次获取焦点时执行一次{@link BaseFragment#onShow()}。
	 */
	private boolean mIsOnCreateGuard = false;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Page tracking setup runs only when IMChannel.DEBUG is false.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("WangXin_ChattingWithoutChathead");
        }
		setContentView(R.layout.main_slidingmenu);
		// Set before init creates the fragment, so the first focus gain after creation triggers
		// onShow on that fragment.
		mIsOnCreateGuard = true;
		init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent does not swap the chat in place: it is relaunched as a fresh activity and
		// this one finishes, with the current caller extra copied so the new instance keeps the
		// same caller.
		if(intent != null) {
			intent.putExtra("caller", getIntent().getStringExtra("caller"));
			startActivity(intent);
			finish();
		}
	}
	
	private void init() {
		mSlidingMenu = (SlidingMenu)findViewById(R.id.slidingMenu);

		mSlidingMenu.setTouchModeAbove(1);
		mSlidingMenu.setBehindOffset(0);
		mContentView = (FrameLayout) View.inflate(this, R.layout.chatting,null);
		// The chat content gets a transparent background before it becomes the sliding menu's
		// content view.
		mContentView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		mSlidingMenu.setContent(mContentView);
		// Runs last, once the chat content is attached under the sliding menu.
		createFragment(getIntent());
	}
	
	/**
	 * 创建fragment<br>
	 * 
	 * @param intent 传进来的意图对象，其中需要传的参数有{"conversationType", "conversationId"}
	 * 
	 * */
	private void createFragment(Intent intent) {
		// Type and id are read from the activity's own intent. A missing type defaults to
		// peer-to-peer, and an empty or missing conversationId creates no fragment, leaving
		// mCurrentFrontFragment null.
		int conversationType = getIntent().getIntExtra("conversationType",ConversationType.WxConversationType.P2P.getValue());
		String conversationId = getIntent().getStringExtra("conversationId");
		if (!TextUtils.isEmpty(conversationId)) {
			BaseFragment f = mChatFragments.get(conversationId);
			// A fragment already registered for this id is shown again instead of being added a
			// second time.
			if (f != null) {
				mCurrentFrontFragment = f;
				getSupportFragmentManager().beginTransaction().show(f).commit();
			}else {
				findViewById(R.id.wx_chat_container).setVisibility(View.VISIBLE);
				// Only the Tribe value gets a TribeChattingFragment; every other type value falls
				// through to ChattingFragment.
				if (conversationType == ConversationType.WxConversationType.Tribe.getValue()) {
					mCurrentFrontFragment = new TribeChattingFragment();
					// 使用当前 Intent 的 extras 作为 fragment 参数
					Bundle bundle = getIntent().getExtras();
					// getExtras returns null when the intent carries no extras, so an empty Bundle
					// keeps the fragment arguments non-null.
					if (bundle == null) {
						bundle = new Bundle();
					}
					mCurrentFrontFragment.setArguments(bundle);
					// Registered under its id so that a later call with the same id takes the
					// reuse branch above.
					mChatFragments.put(conversationId, mCurrentFrontFragment);
					getSupportFragmentManager().beginTransaction().add(R.id.wx_chat_container, mCurrentFrontFragment).commit();
				} else {
					//以点对点方式创建fragment
				    mCurrentFrontFragment = new ChattingFragment();
					// 使用当前 Intent 的 extras 作为 fragment 参数
					Bundle bundle = getIntent().getExtras();
					if (bundle == null) {
						bundle = new Bundle();
					}
					mCurrentFrontFragment.setArguments(bundle);
					mChatFragments.put(conversationId, mCurrentFrontFragment);
					getSupportFragmentManager().beginTransaction().add(R.id.wx_chat_container, mCurrentFrontFragment).commit();
					}
				}
			}
		}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Forwarded so that results of activities started on behalf of the chat fragment reach it.
		if (mCurrentFrontFragment != null) {
			mCurrentFrontFragment.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Only this flag is written into outState.
			outState.putBoolean("onSaveInstanceState", false);
		}

	}
	
	@Override
	public void onBackPressed() {
		// A visible front fragment gets the first chance to consume back. When it returns false,
		// or no fragment is visible, back goes to the parent activity if this one is embedded,
		// otherwise to the default handling.
		if(mCurrentFrontFragment != null && mCurrentFrontFragment.isVisible()){
			if(!mCurrentFrontFragment.onBackPressed()){
				if(getParent() == null){
					super.onBackPressed();
				}else{
					getParent().onBackPressed();
				}
			}
		}else{
			if(getParent() == null){
				super.onBackPressed();
			}else{
				getParent().onBackPressed();
			}
		}
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
    
	/**
	 * Each menu method from here on forwards unchanged to mSlidingMenu, so it relies on init
	 * having assigned it during onCreate.
	 */
	@Override
	public void setMenu(View menu){
		mSlidingMenu.setMenu(menu);
	}

	@Override
	public void showMenu(){
		mSlidingMenu.showMenu();
	}
	
	@Override
	public void showContent(){
		mSlidingMenu.showContent();
	}
	
	@Override
	public void setMenuOnTouchAllowedListener(SlidingMenu.OnTouchAllowedListener onTouchAllowedListener){
		mSlidingMenu.setOnTouchAllowedListener(onTouchAllowedListener);
	}
	
	@Override
	public void setMenuOnOpenedListener(SlidingMenu.OnOpenedListener onOpenedListener){
		mSlidingMenu.setOnOpenedListener(onOpenedListener);
	}
	
	@Override
	public void setMenuOnClosedListener(SlidingMenu.OnClosedListener onClosedListener){
		mSlidingMenu.setOnClosedListener(onClosedListener);
	}
	
	@Override
	public void setMenuOnOpenListener(SlidingMenu.OnOpenListener onOpenListener){
		mSlidingMenu.setOnOpenListener(onOpenListener);
	}
	
	@Override
	public void setMenuTouchEventListener(SlidingMenu.OnTouchEventListener touchEventListener){
		mSlidingMenu.setTouchEventListener(touchEventListener);
	}
	
	@Override
	public boolean isMenuShowing(){
		return mSlidingMenu.isMenuShowing();
	}
	
	@Override
	public int getMenuChildCount(){
		return mSlidingMenu.getChildCount();
	}
	
	@Override
	public View getChildAtMenu(int index){
		return mSlidingMenu.getChildAt(index);
	}
	
	@Override
	public void addMenuView(View v, int index){
		mSlidingMenu.addView(v,index);
	}

	@Override
	public void setMenuIntercept(boolean bool){
		mSlidingMenu.setIntercept(bool);
	}
	
	@Override
	public void removeMenuView(View v){
		mSlidingMenu.removeView(v);
	}

	@Override
	public void onRightFling() {
		// A left-to-right fling closes the chat.
		finish();
	}

	@Override
	public void onLeftFling() {
		// A right-to-left fling opens the menu.
		mSlidingMenu.showMenu();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 只在创建后首次获取焦点时调用一次onShow
		if (hasFocus && mIsOnCreateGuard) {
			// Cleared before onShow runs, so later focus changes do not repeat the call.
			mIsOnCreateGuard = false;
			if(mCurrentFrontFragment!=null){
				mCurrentFrontFragment.onShow();
			}
		} 
	}
}

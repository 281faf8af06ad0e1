/*
 * Shows the signed-in account's tribe list and a room-chat list in two pull-to-refresh lists, and
 * two buttons switch which list is visible. onCreate finishes at once when there is no account.
 * Otherwise init wires up the managers and buttons, and initTribes binds the manager's tribe list
 * to the adapter. It syncs from the server when nothing is loaded yet, and a pull on the list
 * syncs again after a 300 ms delay. The activity registers itself as a tribe listener, so tribe
 * additions, exits and changes edit tribeslist, the list the adapter was built from, and re-sort
 * it. It unregisters in onDestroy.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeListListener;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.adapter.WxTribeAdapter;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WxTribeActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ITribeListListener {
    private TextView mTribeBtn;//群按钮
    private TextView mRoomBtn; // 多人聊天按钮    
    
    //群列表
    private List<ITribe> tribeslist;
    private PullToRefreshListView tribespullDownListView;
    private ListView tribeslistView;
    private WxTribeAdapter tribesadapter;
    private int tribesmaxVisibleCount;
    
    //多人聊天列表
    private PullToRefreshListView roomChatListView;
    private ListView mRoomChatListView;
    private int roomChatsmaxVisibleCount;

    private int max_visible_item_count = 0;
    /**
     * True while the tribe list is the visible tab; onClick uses it to ignore a tap on the tab
     * already shown.
     */
    private boolean mIsTribeTab = true;
    /**
     * Formats the last sync time as month/day hour:minute in the device locale for the refresh
     * header.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());    
    private ITribeManager mTribeManager;
    private IWangXinAccount mAccount;
    private IConversationManager mConversationManager;
    /**
     * Created on the activity's thread, so the delayed refresh work runs on that same thread.
     */
    private Handler nHandler = new Handler();
    /**
     * Delay in milliseconds between a pull gesture and the start of the sync.
     */
    private static final int POST_DELAYED_TIME = 300;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page tracking is turned on only in non-debug builds.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("WangXin_Group");
        }
        setContentView(R.layout.wx_tribe);
        
        mAccount = WangXinApi.getInstance().getAccount();
        // Without an account nothing can load, so the activity closes before init runs and the
        // managers and lists stay null; the null checks in onDestroy cover this path.
        if( mAccount == null ) {
        	finish();
        	return;
        }
        init();
        setBackListener();        
        initTribes();
    }
    
    private void updateTribeTime() {
    	String labelText= null;
		// The stamp comes from the account's prefs with a default of 0. Zero or a negative value
		// leaves labelText null, so the header label is left as it was.
		long tribeTime = mAccount.getInternalConfig().getLongPrefs(this,"get_tribe_stamp", 0L);
		if(tribeTime > 0) {
			labelText =mFormat.format(new Date(tribeTime));
		}
		if(!TextUtils.isEmpty(labelText))
			tribespullDownListView.setLastUpdatedLabel(getResources().getString(R.string.last_update_time)+" "+labelText);
		
	}

	private void init() {         
        mConversationManager = mAccount.getConversationManager();
        mTribeManager = mAccount.getTribeManager();        
        mTribeManager.registerTribeListener(this);
        mTribeBtn = (TextView) findViewById(R.id.wx_tribe_button);
        mTribeBtn.setOnClickListener(this);
        mRoomBtn = (TextView) findViewById(R.id.room_chat_button);
        mRoomBtn.setOnClickListener(this);
        roomChatListView = (PullToRefreshListView) findViewById(R.id.room_chat_list);
        mRoomChatListView = roomChatListView.getRefreshableView();
        // The tribe button starts disabled because the tribe tab is shown first, which matches
        // mIsTribeTab starting as true.
        mTribeBtn.setEnabled(false);                
    }


    /**
     * Shared result callback for syncTribes, used both by the first load in initTribes and by
     * pull-to-refresh.
     */
    private IWxCallback mGetTribesResult = new IWxCallback(){
    	@Override
		public void onSuccess(Object... result) {
			if (result != null) {
                // The list is cleared and refilled in place rather than replaced, so the adapter
                // still works on the same list object.
                tribeslist.clear();
                tribeslist.addAll((List<ITribe>) result[0]);
                
                if(tribeslist.size() >0 ) Collections.sort(tribeslist, ComparatorUtils.tribeComparator);     
                tribesadapter.notifyDataSetChangedWithAsyncLoad();
            }
			// The loaded flag is set even when result is null. A later initTribes still syncs if
			// the list is empty.
			mTribeManager.setTribeLoaded(true);
			updateTribeTime();
        	tribespullDownListView.onRefreshComplete( false, true);
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(int code, String info) {
		    // On error, the list keeps its old contents and only the refresh header is closed.
		    tribespullDownListView.onRefreshComplete(true,false);
		}    	
    };
  
    private void initTribes(){
    	
    	tribespullDownListView = (PullToRefreshListView) findViewById(R.id.tribes_list);
    	// The manager's list is sorted in place and handed to the adapter; the listener callbacks
    	// below edit this same reference before notifying the adapter.
    	tribeslist  = mTribeManager.getTribes();
    	if(tribeslist.size() >0 ) Collections.sort(tribeslist, ComparatorUtils.tribeComparator);
    	tribesadapter = new WxTribeAdapter(this, tribeslist);
    	tribeslistView = tribespullDownListView.getRefreshableView();        
    	tribeslistView.setAdapter(tribesadapter);
    	tribeslistView.setOnItemClickListener(this);
    	tribeslistView.setOnScrollListener(this);
    	tribespullDownListView.setShowIndicator(false);    	    	
    	tribespullDownListView.setDisableScrollingWhileRefreshing(false);
    	//在header中的文字
    	tribespullDownListView.setPullLabel(getResources().getString(R.string.pull_to_refresh_pull_label));
    	tribespullDownListView.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_refreshing_label));
    	// updateTribeTime writes to tribespullDownListView, so it must run after that view is
    	// looked up above.
    	updateTribeTime();
    	tribespullDownListView.setReleaseLabel(getResources().getString(R.string.pull_to_refresh_release_label));
    	tribespullDownListView.resetHeadLayout();
    	tribespullDownListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// The sync starts 300 ms after the pull through nHandler, and the manual refresh
				// is logged just before it.
				nHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						TBS.Adv.ctrlClicked("群列表", CT.Button, "手动刷新群列表");
						mTribeManager.syncTribes(mGetTribesResult);
					}
					
				}, POST_DELAYED_TIME);
				
			}
    		
        });
    	
    	
    	// A sync runs when the manager has not loaded yet or the list is empty. Otherwise the list
    	// already held is shown without a network call.
    	if(!mTribeManager.isTribeLoaded() || tribeslist==null || tribeslist.size() == 0) {
    	mTribeManager.syncTribes(mGetTribesResult);
    	}
    	if(tribeslist!=null && tribeslist.size() >0)
         tribesadapter.notifyDataSetChangedWithAsyncLoad();
    }
    

          
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (tribespullDownListView != null && tribespullDownListView.getVisibility() == View.VISIBLE) {
            if (tribesadapter != null) {
                // max_visible_item_count is 0 here, so this picks visibleItemCount whenever it is
                // positive. For example, 8 rows on screen gives 8, and no visible rows gives 0.
                tribesmaxVisibleCount = (visibleItemCount <= max_visible_item_count) ? max_visible_item_count
                        : visibleItemCount;
                tribesadapter.setMaxShow(tribesmaxVisibleCount);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (tribespullDownListView != null && tribespullDownListView.getVisibility() == View.VISIBLE) {
            // Async row loading waits until scrolling stops, so it does not run on every scroll
            // frame.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                if (tribesadapter != null) {
                    tribesadapter.loadAsyncTask();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These null checks cover the early finish in onCreate, where init and initTribes never
        // ran.
        if (tribesadapter != null) {
            tribesadapter.recycle();
        }
        if(mTribeManager!=null)mTribeManager.unregisterTribeListener(this);
    }

    @Override
    protected void onResume() {        
        super.onResume();
        // Each empty view is built once, on the first resume, and the getEmptyView check stops
        // later resumes from adding another. The work is posted to the list's queue, so it runs
        // after the current onResume pass.
        if(tribeslistView!=null && tribeslistView.getEmptyView() == null) {
        	tribeslistView.post(new Runnable() {
				
				@Override
				public void run() {
					 View emptyView = getLayoutInflater().inflate(R.layout.list_empty_view, null);
			         // The view starts hidden; setEmptyView then shows it only while the adapter
			         // is empty.
			         emptyView.setVisibility(View.GONE);
			         TextView hintTV = (TextView)emptyView.findViewById(R.id.empty_text);
			         hintTV.setText(R.string.tribe_list_empty);
			         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
			                 RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			         // RelativeLayout params with a rule to sit below the title view, matching a
			         // RelativeLayout parent.
			         lp.addRule(RelativeLayout.BELOW, R.id.title);
			         
			         ((ViewGroup)tribeslistView.getParent()).addView(emptyView, lp);
			         tribeslistView.setEmptyView(emptyView);					
				}
			});       	
        }
        
       // Same one-time empty view for the room-chat list, with its own empty text.
       if(mRoomChatListView!=null && mRoomChatListView.getEmptyView() == null) {
			mRoomChatListView.post(new Runnable() {
				
				@Override
				public void run() {
					View emptyView = getLayoutInflater().inflate(R.layout.list_empty_view, null);
					emptyView.setVisibility(View.GONE);
					TextView hintTV = (TextView) emptyView.findViewById(R.id.empty_text);
					hintTV.setText(R.string.roomchat_none);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					        RelativeLayout.LayoutParams.FILL_PARENT);
					lp.addRule(RelativeLayout.BELOW, R.id.title);

					
					((ViewGroup) mRoomChatListView.getParent()).addView(emptyView, lp);
					mRoomChatListView.setEmptyView(emptyView);
				}
			});
		}
       
        // If the room-chat list is visible on resume, its refresh header is closed.
        if(roomChatListView!=null && roomChatListView.getVisibility() == View.VISIBLE) {
        	roomChatListView.onRefreshComplete(false, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();       
    }


    @Override
    public void onClick(View view) {       
        // Each branch acts only when switching away from the other tab. The tribe branch also
        // notifies the adapter again; the room branch does not.
        switch (view.getId()) {
            case R.id.wx_tribe_button:
                if (!mIsTribeTab){
                	TBS.Adv.ctrlClicked("WangXin_Group", CT.Button, "GroupTab");
                    tribespullDownListView.setVisibility(View.VISIBLE);                    
                    roomChatListView.setVisibility(View.GONE);
                    mRoomBtn.setEnabled(true);
                    mTribeBtn.setEnabled(false);
                    mTribeBtn.setTextColor(Color.WHITE);
                    mRoomBtn.setTextColor(WxTribeActivity.this.getResources().getColor(R.color.wxtribe_title_color));
                    setBackToListTop(tribeslistView,R.id.wx_title);
                    tribesadapter.notifyDataSetChangedWithAsyncLoad();
                    mIsTribeTab = true;
                }
                break;
            case R.id.room_chat_button:
                if (mIsTribeTab){
                	TBS.Adv.ctrlClicked("WangXin_Group", CT.Button, "MutilTab");
                    roomChatListView.setVisibility(View.VISIBLE);
                    tribespullDownListView.setVisibility(View.GONE);
                    mRoomBtn.setEnabled(false);
                    mTribeBtn.setEnabled(true);
                    mTribeBtn.setTextColor(WxTribeActivity.this.getResources().getColor(R.color.wxtribe_title_color));
                    mRoomBtn.setTextColor(Color.WHITE);
                    setBackToListTop(mRoomChatListView,R.id.wx_title);
                    mIsTribeTab = false;
                }
                break;
        }
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Item clicks act only while the tribe list is visible.
        if (tribespullDownListView.getVisibility() == View.VISIBLE) {
        	TBS.Adv.ctrlClicked("WangXin_Group", CT.Button, "GroupChat");
        	// The position includes header rows, so the header count is subtracted; with one
        	// header, position 1 maps to index 0. On success the chat screen opens with the
        	// returned conversation id, and errors are ignored.
        	mConversationManager.createTribeConversation(tribeslist.get(position-tribeslistView.getHeaderViewsCount()).getTribeId(), new IWxCallback(){
        		@Override
				public void onSuccess(Object... result) {
					String conversationId = (String) result[0];
					Intent intent = ChattingUtil.getTribeIntent(WxTribeActivity.this,conversationId);
	                startActivity(intent);
				}

				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onError(int code, String info) {
				}
        	});        	
        }           
    }

    @Override
    public void onNewTribe(ITribe qtribe) {
      if(tribeslist != null){
    	  // The new tribe is appended and the list re-sorted into comparator order. Nothing checks
    	  // for duplicates, so a tribe reported twice appears twice.
    	  tribeslist.add(qtribe);
        if(tribeslist.size() >0 )Collections.sort(tribeslist, ComparatorUtils.tribeComparator);
      }
       if(tribesadapter != null)tribesadapter.notifyDataSetChangedWithAsyncLoad();
    }

    @Override
    public void onExitTribe(long tribeId) {
    	// Only the first tribe with a matching id is removed. The break is required, because going
    	// on with the for-each after remove would throw ConcurrentModificationException.
    	for(ITribe ituple : tribeslist){
    		if(ituple.getTribeId() == tribeId){
    			tribeslist.remove(ituple);
    			break;
    		}
    	}
       if(tribesadapter != null)tribesadapter.notifyDataSetChangedWithAsyncLoad();
    }
    
    @Override
    public void onChange(long[] tribeIds) {
       // The whole list is re-sorted and redrawn, whichever ids are passed in, since changed
       // tribes may move under the comparator.
       if(tribeslist !=null && tribeslist.size() >0)Collections.sort(tribeslist, ComparatorUtils.tribeComparator);
       if(tribesadapter != null)tribesadapter.notifyDataSetChangedWithAsyncLoad();
    }
}

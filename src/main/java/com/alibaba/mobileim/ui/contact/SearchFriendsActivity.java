/*
 * Filters the account's contacts locally as the user types and opens a one-to-one chat with the
 * tapped result. onCreate finishes at once when there is no account; otherwise init wires the
 * views and builds a ContactsFilter that writes its matches into mContactList, the same list the
 * adapter shows. Each text change recolours the backdrop and reruns the filter. The filter
 * callback toggles a no-result panel that offers to search for the keyword as a new friend. Scroll
 * callbacks tell the adapter the largest visible row count and when to start loading avatars.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IPubContactManager;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.adapter.ContactsFilter;
import com.alibaba.mobileim.ui.contact.adapter.SearchFriendsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索好友的界面
 */
public class SearchFriendsActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{

    
    private IWangXinAccount mAccount;
    private IContactManager mContactManager;
    private IPubContactManager mPubManager;
    private IConversationManager mConversationManager;
    
    private ViewGroup mMainLayout;
    private ListView mListView;
    private Button mCancelBtn;
    private EditText mSearchText;
    private View mNoResultLayout;
    private TextView mTipView;
    
    /**
     * Shared with both the adapter and the filter; the filter's results appear in the list only
     * because both hold this same instance.
     */
    private List<IContact> mContactList = new ArrayList<IContact>();
    private SearchFriendsAdapter mFriendsAdapter;
    private ContactsFilter mFilter;
    private List<AbstractContact> mAllContactsList;
    /**
     * Starts empty and is passed to the filter as its public-account list.
     */
    private List<IContact> mAllPubContactsList = new ArrayList<IContact>();
    /**
     * Largest visible row count seen so far; it only grows.
     */
    private int max_visible_item_count;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_friends);
        
        mAccount = WangXinApi.getInstance().getAccount();
        // init is not run here, so every view and manager field stays null.
        if (mAccount == null) {
           finish();
        } else {
            mContactManager = mAccount.getContactManager();
            mPubManager = mAccount.getPubAccountManager();
            mConversationManager = mAccount.getConversationManager();
            init();
        }
    }
    
    private void init(){
        mSearchText = (EditText) findViewById(R.id.search_key);
        mSearchText.addTextChangedListener(new MyTextWatcher());
        mNoResultLayout = findViewById(R.id.noresult_layout);
        mCancelBtn = (Button) findViewById(R.id.cancel_search);
        mCancelBtn.setVisibility(View.VISIBLE);
        mCancelBtn.setOnClickListener(this);
        mMainLayout = (ViewGroup) findViewById(R.id.search_friends_layout);
        mMainLayout.setOnClickListener(this);
        mTipView = (TextView) findViewById(R.id.noresult_tip);
        mListView = (ListView) findViewById(R.id.search_friends_listview);
        mFriendsAdapter = new SearchFriendsAdapter(this, mContactList);
        mListView.setAdapter(mFriendsAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        // 加载好友列表 为了后面的过滤
        mAllContactsList = mContactManager.getContacts(4096);
        // The filter reads from the full contact list and fills mContactList with the matches.
        mFilter = new ContactsFilter(mAllContactsList, mContactList);
        mFilter.setPubList(mAllPubContactsList);
    }
    
    private void searchFriends() {
        if (mSearchText != null) {
            // Captured as final so that the filter and click callbacks use the keyword typed at
            // this moment.
            final String searchWord = mSearchText.getText().toString();
            // android.widget.Filter matches on a worker thread and calls the listener back on the
            // UI thread.
            mFilter.filter(searchWord, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    // An empty keyword hides the no-result panel whatever the count.
                    if (!TextUtils.isEmpty(searchWord)) {
                        if (count == 0) {
                            mNoResultLayout.setVisibility(View.VISIBLE);
                            // The listener is replaced on each empty result, so a tap always
                            // searches the latest keyword.
                            mNoResultLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(SearchFriendsActivity.this, FriendAddActivity.class);
                                    intent.putExtra("searchWord", searchWord);
                                    startActivity(intent);
                                }
                            });
                            String tipString = searchWord; 
                            // Keywords longer than three characters are cut for the tip:
                            // "zhangsan" becomes "zha...", while "abc" stays as it is.
                            if (searchWord.length() > 3)
                                tipString = searchWord.substring(0,3) + "...";
                            tipString = String.format(getResources().getString(R.string.search_no_result_tip), tipString);
                            mTipView.setText(tipString);
                        } else {
                            mNoResultLayout.setVisibility(View.GONE);
                        }
                    } else {
                        mNoResultLayout.setVisibility(View.GONE);
                    }
                    // The list is refreshed after every filter pass, whether or not it found
                    // matches.
                    mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
                }
            });
        }
    }
    
    /**
     * 列表的滑动监听 从而加载头像
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Avatars load only once scrolling stops, so a fling does not start loads for rows that
        // flash past.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (mFriendsAdapter != null) {
                mFriendsAdapter.loadAsyncTask();
            }
        }
    }

    /**
     * onScroll方法，获取可视图列中的最大视图数量，方便后面setMaxVisibleCount设置在滑动中以防加载头像的时候卡顿
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, counts of 8 then 6 keep the value at 8.
        max_visible_item_count = visibleItemCount <= max_visible_item_count ? max_visible_item_count
                : visibleItemCount;
        if (mFriendsAdapter != null) {
            mFriendsAdapter.setMaxVisibleCount(max_visible_item_count);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so the header count is subtracted; the range check
        // ignores taps on headers or footers.
        int index = position - mListView.getHeaderViewsCount();
        if (index < mContactList.size() && index >= 0) {
            IContact contact = mContactList.get(index);
            // The conversation is created asynchronously, and mCreateConversionResult opens the
            // chat screen once it exists.
            mConversationManager.createP2PConversation(contact.getLid(), mCreateConversionResult);
        }
    }
    
    private IWxCallback mCreateConversionResult = new IWxCallback() {
        @Override
        public void onSuccess(Object... result) {
            // The first result is read as the conversation id used to build the chat intent.
            String cid = (String) result[0];
            Intent intent = ChattingUtil.getP2PIntent(SearchFriendsActivity.this, cid);
            startActivity(intent);
        }

        @Override
        public void onProgress(int progress) {
        }

        // On error nothing happens, and the user stays on the search page.
        @Override
        public void onError(int code, String info) {
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel_search:
            finish();
            break;
        // A tap on the backdrop closes the page when the search box is empty; otherwise it only
        // hides the keyboard.
        case R.id.search_friends_layout:
            if (TextUtils.isEmpty(mSearchText.getText().toString())) {
                finish();
            } else {
                hideKeyBoard();
            }
            break;
        default:
            break;
        }
    }
    
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
           if (TextUtils.isEmpty(s.toString())) {
               // An empty box shows a translucent dark backdrop, and typed text switches it to the
               // normal page colour.
               mMainLayout.setBackgroundColor(getResources().getColor(R.color.common_alpha_black));
           } else {
               mMainLayout.setBackgroundColor(getResources().getColor(R.color.common_bg_color));
           }
           // The filter reruns on every edit, clearing included, so the list empties when the box
           // does.
           searchFriends();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
    }

}

/*
 * Runs a full-text search for one account over contacts, chat messages, tribes and collected
 * shops, and shows either the grouped results or the saved search history. onActivityCreated reads
 * the search range, builds an FTSSearchFilter from message search tasks and in-memory lists, then
 * wires the result list and the history list. Each edit of the search box re-runs the filter, and
 * the results are grouped by type into FTSSearchResultDataMgr and flattened into mSearchResultData
 * for FTSSearchAdapter. Tapping a row opens a conversation, a shop profile, the order list or a
 * narrower search, and onPause adds the current query to the history and saves it. init should
 * come before onActivityCreated, and search only after it, since search needs the views it sets
 * up.
 */
package com.alibaba.mobileim.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IRoomChatInfo;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.search.FTSSearchFilter;
import com.alibaba.mobileim.gingko.presenter.search.FTSSearchRecordMgr;
import com.alibaba.mobileim.gingko.presenter.search.FTSSearchResultDataMgr;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.search.MsgSearchTask;
import com.alibaba.mobileim.search.SearchParam;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.contact.ShopProfileActivity;
import com.alibaba.mobileim.ui.order.OrderListActivity;
import com.alibaba.mobileim.utility.QuickSort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The fragment acts as its own listener for the cancel button, for scrolling of the result list,
 * and for item clicks on both the result list and the history list.
 */
public class FTSSearchFragment extends Fragment implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener {

	private View fragmentRootView;
	
	/**
	 * Flat rows behind mSearchAdapter: section headers, result rows and "more" rows.
	 * formatResultData clears and refills this same list, so the adapter, which was given this
	 * reference, sees the new rows once it is notified.
	 */
	private List<SearchResultData> mSearchResultData=new ArrayList<SearchResultData>();
	private EditText mSearchText;
	private ListView mSearchRecordListView;
	private ListView mSearchListView;
	private Button mCancelBtn;
	private FTSSearchAdapter mSearchAdapter;
	private FTSSearchRedordAdapter mSearchRedordAdapter;
	private FTSSearchFilter mFilter;
	private IConversationManager mConversationManager;
	private IWangXinAccount mAccount;
	/**
	 * Largest visibleItemCount reported by onScroll. It only grows and is passed to the adapter
	 * when scrolling stops.
	 */
	private int mMaxVisibleCount;
	/**
	 * Shared callback used for contact and public-account clicks. Its msgTime stays 0, because
	 * handleMsgItemClick builds a fresh instance when it needs a message time.
	 */
	private IWxCallback mCreateConversionResult=new CreateConversationResult();

	
	/**
	 * Set by init and may stay null. In that case hiding the search only hides the keyboard and
	 * clears the stored results.
	 */
	private ISearchFragmentNotify notify;
	// range bits: 1 contacts, 2 messages, 4 tribes, 8 shops; 255 = all
	private int searchRange=255;//默认全局搜索
	/**
	 * These keys are read from the fragment arguments and are also put on the intent when a "more"
	 * row opens WxFTSSearchActivity.
	 */
	public static final String EXTRA_KEY_SEARCH_RANGE="search_range";
	public static final String EXTRA_KEY_SEARCH_KEYWORD="search_keyword";
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate(R.layout.activity_fts_search, container,false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Without arguments the range stays 255, so every category is searched.
		super.onActivityCreated(savedInstanceState);
		if(getArguments()!=null)
			searchRange=getArguments().getInt(EXTRA_KEY_SEARCH_RANGE, 255);
		// initSearchData must come before initSearchUI: it fills mAccount from WangXinApi when
		// init was not called, and initSearchUI builds the result adapter only when mAccount is
		// non-null.
		initSearchData();
		initSearchUI();
		// The record manager is bound to the account before initSearchRecordUI reads its item
		// list.
		initSearchRecordData();
		initSearchRecordUI();
	}
	
	/**
	 * Call this before the fragment's activity is created so that this account is used. Otherwise
	 * the account from WangXinApi is used.
	 */
	public void init(ISearchFragmentNotify notify,IWangXinAccount account){
		this.notify=notify;
		this.mAccount=account;
	}
	
	/**
	 * Uses the keyword argument, or an empty string when there are no arguments or no keyword.
	 */
	public void search(){
		String keyword="";
		if(getArguments()!=null)
			keyword=getArguments().getString(EXTRA_KEY_SEARCH_KEYWORD,"");
		searchImpl(keyword);
	}
	
	/**
	 * setText fires MyTextWatcher.afterTextChanged, so a non-empty key starts filtering and an
	 * empty key shows the history.
	 */
	private void searchImpl(String key){
		mSearchText.setText(key);
		mSearchText.requestFocus();
		mSearchAdapter.notifyDataSetChanged();
		if(!TextUtils.isEmpty(key)){
			Editable etext = mSearchText.getText();
			// Puts the cursor after the last character so the user can keep typing.
			Selection.setSelection(etext, etext.length());
		}else{
			// Showing the keyboard is posted to run after the current layout pass. The activity is
			// checked first because it may be gone or finishing by then.
			fragmentRootView.post(new Runnable() {
				@Override
				public void run() {
					if(getActivity()!=null&&!getActivity().isFinishing())
						showKeyBoard();
				}
			});
		}
	}
	
	/**
	 * 开始搜索
	 */
	private void beginSearch() {
		// Results come through the FilterListener once filtering finishes. The rows are read from
		// mFilter.getResultList, and the count argument is ignored.
		mFilter.filter(getCurrentSearchText(), new Filter.FilterListener() {
			@Override
			public void onFilterComplete(int count) {
				formatResultData(mFilter.getResultList());
				mSearchListView.setVisibility(View.VISIBLE);
				mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
			}
		});
	}
	
	/**
	 * 显示搜索记录
	 */
	public void showRecordItemList(){
		// The result list is hidden. The history list shows only when its adapter has records; the
		// header and footer belong to the ListView, not to that adapter.
		mSearchListView.setVisibility(View.GONE);
		if(mSearchRedordAdapter.getCount()<=0){
			mSearchRecordListView.setVisibility(View.GONE);
		}else{
			mSearchRecordListView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 获取搜索框文字
	 */
	private String getCurrentSearchText(){
		// Trimmed, so a box holding only spaces counts as empty and shows the history.
		return mSearchText.getText().toString().trim();
	}
	/**
	 * 分类结果
	 */
	private void formatResultData(List<SearchResultData> searchResult){
		// A null result leaves the previous rows in place. Rows whose type is not 1, 2, 4 or 8 are
		// dropped.
		if(searchResult!=null){
			List<SearchResultData> msgData=new ArrayList<SearchResultData>();
			List<SearchResultData> contactData=new ArrayList<SearchResultData>();
			List<SearchResultData> tribeData=new ArrayList<SearchResultData>();
			List<SearchResultData> shopData=new ArrayList<SearchResultData>();
			// result types: 1 contact, 4 tribe, 8 shop, 2 message
			for (SearchResultData data : searchResult) {
				if(data.getType()==1){
					contactData.add(data);
				}else if(data.getType()==4){
					tribeData.add(data);
				}
				else if(data.getType()==8){
					shopData.add(data);
				}else if(data.getType()==2){
					msgData.add(data);
				}
			}
			// The full, untrimmed per-type lists go to the shared FTSSearchResultDataMgr. Only the
			// capped sections below go into mSearchResultData.
			FTSSearchResultDataMgr.getInstance().setMsgList(msgData);
			FTSSearchResultDataMgr.getInstance().setContactList(contactData);
			FTSSearchResultDataMgr.getInstance().setTribeList(tribeData);
			FTSSearchResultDataMgr.getInstance().setShopList(shopData);
			mSearchResultData.clear();
			
			// Sections always appear in this order: contacts, shops, messages, tribes, whatever
			// order the filter returned them in.
			pickDataToShow(contactData, "联系人");
			pickDataToShow(shopData, "店铺");
			pickDataToShow(msgData, "聊天记录");
			pickDataToShow(tribeData, "群");
			
			// The bought-items entry is added only when all range bits are set.
			if((searchRange&255)==255){
				addEntranceForBoughtItem();//加入查看买过的宝贝入口
			}
		}
	}
	/**
	 * 加入查看买过的宝贝入口
	 */
	private void addEntranceForBoughtItem(){
		// Reads the untrimmed text, so the keyword shown in the row keeps any surrounding spaces.
		// The type 64 click handler passes the trimmed text instead.
		String keyword=mSearchText.getText().toString();
		if(!TextUtils.isEmpty(keyword)){
			SearchResultData data = new SearchResultData();
			data.setTitle("已买到宝贝");
			// Type 16 makes this row a section header, the same as in pickDataToShow.
			data.setType(16);
			mSearchResultData.add(data);
			
			data = new SearchResultData();
			data.setTitle("搜索已买的宝贝 "+keyword);
			data.setType(64);
			data.setSearchKeyword(keyword);
			mSearchResultData.add(data);
		}
	}
	/**
	 * Example with the full range and 5 contacts: one header, 3 contacts and a "more" row holding
	 * all 5, so 5 rows in all. With a narrower range every item is shown and no "more" row is
	 * added. An empty list adds nothing, not even a header.
	 */
	private void pickDataToShow(List<SearchResultData> dataList,String title){
		String fristTitle=title;
		if(!dataList.isEmpty()){
			int showCount=Integer.MAX_VALUE;
			if((searchRange&255)==255){
				showCount=3;
			}
			// 16: title row
			SearchResultData data = new SearchResultData();
			data.setTitle(fristTitle);
			data.setType(16);
			mSearchResultData.add(data);
			for(int i=0;i<showCount&&i<dataList.size();i++){
				mSearchResultData.add(dataList.get(i));
			}
			if(dataList.size()>showCount){
				// 32: "show more" row
				data = new SearchResultData();
				// The "more" row carries the whole list. The click handler uses the type of its
				// first element as the range for the narrower search.
				data.setMoreData(dataList);
				data.setTitle("查看更多"+title);
				data.setType(32);
				mSearchResultData.add(data);
			}
		}
	}
 

	private void initSearchUI(){
		// Returns early when the view or activity is missing, which leaves the views and the
		// adapter null.
		if(getView()==null||getActivity()==null)
			return;
		View rootView=getView();
		mCancelBtn = (Button) rootView.findViewById(R.id.cancel_search);
		mCancelBtn.setVisibility(View.VISIBLE);
		mCancelBtn.setOnClickListener(this);
		this.fragmentRootView=rootView.findViewById(R.id.search_fragment_layout);
		mSearchText = (EditText) rootView.findViewById(R.id.search_key);
		mSearchText.addTextChangedListener(new MyTextWatcher());
 
		mCancelBtn = (Button) rootView.findViewById(R.id.cancel_search);
		mCancelBtn.setVisibility(View.VISIBLE);
		mCancelBtn.setOnClickListener(this);

		mSearchListView = (ListView) rootView.findViewById(R.id.search_contacts_listview);
		// The result adapter and list listeners exist only with an account. initSearchData sets
		// one beforehand if there was none.
		if(mAccount!=null){
			mSearchAdapter = new FTSSearchAdapter(getActivity(),mSearchResultData, mAccount);
			mSearchListView.setAdapter(mSearchAdapter);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				mSearchListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			mSearchListView.setOnScrollListener(this);
			mSearchListView.setOnItemClickListener(this);
			// Any touch on the results hides the keyboard. If the box is empty, the search view is
			// closed and the touch is consumed.
			mSearchListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyBoard();
					if(TextUtils.isEmpty(mSearchText.getText().toString())){
						handleHideSearchView();
						return true;
					}
					return false;
				}
			});
		}
	}
	private void initSearchRecordUI(){
		if(getView()==null||getActivity()==null)
			return;
		mSearchRecordListView=(ListView) getView().findViewById(R.id.search_contacts_record);
		mSearchRecordListView.setOnItemClickListener(this);
		View headView=getActivity().getLayoutInflater().inflate(R.layout.fts_search_record_header_item, mSearchRecordListView, false);
		((TextView)headView.findViewById(R.id.title)).setText("历史搜索记录");
		// Header and footer are added before setAdapter, which older Android versions require.
		// Passing false makes them unselectable, so item clicks do not fire for them.
		mSearchRecordListView.addHeaderView(headView, null, false);
		View footView=getActivity().getLayoutInflater().inflate(R.layout.fts_search_record_footer_item, mSearchRecordListView, false);
		((TextView)footView.findViewById(R.id.title)).setText("清空搜索记录");
		mSearchRecordListView.addFooterView(footView, null, false);
		// Clearing refreshes the adapter from the manager and then re-runs showRecordItemList,
		// which hides the list when nothing is left.
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FTSSearchRecordMgr.getInstance().clearAllItem();
				mSearchRedordAdapter.setDataList(FTSSearchRecordMgr.getInstance().getRecordItemList());
				showRecordItemList();
			}
		});
		mSearchRedordAdapter=new FTSSearchRedordAdapter(getActivity(), FTSSearchRecordMgr.getInstance().getRecordItemList(), this);
		mSearchRecordListView.setAdapter(mSearchRedordAdapter);
		mSearchRedordAdapter.notifyDataSetChanged();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mSearchRecordListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	/**
	 * 初始化搜索数据
	 */
	private void initSearchData() {
		// Falls back to the global account when init supplied none. The calls below assume the
		// account and its managers are non-null.
		if(mAccount==null)
			mAccount=WangXinApi.getInstance().getAccount();
		mConversationManager = mAccount.getConversationManager();
		mFilter = new FTSSearchFilter();
		// Messages are searched by a MsgSearchTask limited to content type 2 for this user, not
		// through an in-memory list.
		if((searchRange&2)==2){
			MsgSearchTask searchTask=new MsgSearchTask();
			SearchParam searchParam=new SearchParam();
			searchParam.setContentType(2);
			searchTask.init(searchParam , null, mAccount.getUserId());
			mFilter.addSearchTask(searchTask);
		}

		if((searchRange&1)==1){
			List<SearchResultData> searchableList=new ArrayList<SearchResultData>();	
			List<AbstractContact> contactList=new ArrayList<AbstractContact>();
			if(null != mAccount && null != mAccount.getContactManager()){
				// Copies the contacts returned for 4096 into a new list before sorting. Each
				// contact is later cast to ISearchable, so one that does not implement it throws
				// ClassCastException.
				contactList = new ArrayList<AbstractContact>(mAccount.getContactManager().getContacts(4096));
			}
			if(contactList != null && contactList.size() > 0){
				AbstractContact[] contactArray = contactList.toArray(new AbstractContact[contactList.size()]);
				// Sorted once here, so the filter receives contacts in QuickSort order.
				QuickSort.quicksort(contactArray);
				contactList=Arrays.asList(contactArray);
			}
			for(AbstractContact contact:contactList){
				SearchResultData data=new SearchResultData();
				data.setSearchable((ISearchable) contact);
				data.setType(1);
				searchableList.add(data);
			}
			mFilter.addSearchList(searchableList);

		}
		
		if((searchRange&4)==4){
			List<WxTribe> tribeList = (List) mAccount.getTribeManager().getTribes();
			if(tribeList.size() > 0){
				// Tribes are ordered with ComparatorUtils.tribeComparator before being wrapped as
				// type 4 rows.
				Collections.sort(tribeList,ComparatorUtils.tribeComparator);
			}
			List<SearchResultData> searchableList=new ArrayList<SearchResultData>();
			for (WxTribe tribe : tribeList) {
				SearchResultData data=new SearchResultData();
				data.setSearchable(tribe);
				data.setType(4);
				searchableList.add(data);
			}
			mFilter.addSearchList(searchableList);
		}
		if((searchRange&8)==8){
			// Collected shops become type 8 rows in the order the contact manager returns them.
			List<ColShop> colShopList=mAccount.getContactManager().getColStoreList();
			List<SearchResultData> searchableList=new ArrayList<SearchResultData>();
			for (ColShop shop : colShopList) {
				SearchResultData data=new SearchResultData();
				data.setSearchable(shop);
				data.setType(8);
				searchableList.add(data);
			}
			mFilter.addSearchList(searchableList);
		}
	}

	private void initSearchRecordData(){
		FTSSearchRecordMgr.getInstance().init(mAccount);
	}

	private void showKeyBoard(){
		// Both keyboard methods act on the currently focused view and do nothing when no view has
		// focus.
		View view= getActivity().getCurrentFocus();
		if(view!=null)
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
	}

	protected void hideKeyBoard() {
		View view= getActivity().getCurrentFocus();
		if(view!=null)
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_search:
			handleHideSearchView();
			break;
		}
	}
	/**
	 * Shared by the cancel button, touches on the list while the box is empty, and the back key.
	 * Clearing FTSSearchResultDataMgr drops the per-type lists kept for the "more" screens.
	 */
	private void handleHideSearchView(){
		hideKeyBoard();
		FTSSearchResultDataMgr.getInstance().clear();
		if (notify!=null) {
			notify.onHideSearchView(FTSSearchFragment.this);
		}
	}

	/**
	 * The host implements this to hide or remove the fragment when search is dismissed.
	 */
	public interface ISearchFragmentNotify{
		public void onHideSearchView(Fragment frag);
	}
	
	/**
	 * 处理搜索框内容改变
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Every edit re-runs the whole filter on the trimmed text.
			if(TextUtils.isEmpty(getCurrentSearchText())){
				showRecordItemList();
			}else{
				beginSearch();
			}
		}
	}
	
	@Override
	public void onPause() {
		// A non-empty trimmed query is added to the history first. saveToFile runs even when the
		// query is empty, so a cleared history is also persisted.
		String text=getCurrentSearchText();
		if(!TextUtils.isEmpty(text)){
			FTSSearchRecordMgr.getInstance().addRecordItem(text);
			mSearchRedordAdapter.setDataList(FTSSearchRecordMgr.getInstance().getRecordItemList());
		}
		FTSSearchRecordMgr.getInstance().saveToFile();
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists share this listener, so the list that raised the click decides which handler
		// runs.
		if(parent==mSearchListView){
			onSearchListViewItemClick(parent, view, position, id);
		}else if(parent==mSearchRecordListView){
			onSearchRecordListViewItemClick(parent, view, position, id);
		}
	}

	/**
	 * onSuccess expects the conversation id as a String in result[0] and opens a P2P chat that
	 * loads messages from msgTime. Errors and progress are ignored.
	 */
	private class CreateConversationResult implements IWxCallback{
		private long msgTime;
		public void setMsgTime(long time){
			msgTime = time;
		}
		@Override
		public void onError(int code, String info) {
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onSuccess(Object... result) {
			startP2PConversion((String) result[0],msgTime);
			
		}
	}
	
	private void onSearchRecordListViewItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		// getItem goes through the ListView's adapter, which wraps the header, so the header's
		// position offset is already handled.
		FTSSearchRecordMgr.RecordItem item=(FTSSearchRecordMgr.RecordItem) parent.getAdapter().getItem(position);
		if(item!=null)
			searchImpl(item.data);
	}

	private void onSearchListViewItemClick(AdapterView<?> parent, View view,int position, long id) {
		// The result list has no header views, so the click position indexes mSearchResultData
		// directly.
		if (position >= 0 && position < mSearchResultData.size()) {
			SearchResultData data = mSearchResultData.get(position);
			ISearchable target = data.getSearchable();
			// The class of the searchable is checked first, so a row holding one of these targets
			// never reaches the type checks below. Header rows (type 16) match nothing and do
			// nothing.
			if (target != null&& target instanceof Contact) {
				Contact contact = (Contact) target;
				mConversationManager.createP2PConversation(contact.getLid(),
						mCreateConversionResult);
			}else if(target != null&& target instanceof PubContact){
				PubContact contact = (PubContact) target;
				mConversationManager.createPubConversation(contact.getLid(), mCreateConversionResult);
			}else if (target != null&& target instanceof WxTribe) {
				// Opens the tribe at its earliest matched message, or with time 0 when the row has
				// no messages.
				long time = getMinMsgTime(data.getMsgList());
				openTribeConversation((WxTribe)target,time);
			}else if(target != null&& target instanceof IRoomChatInfo){
				IRoomChatInfo roomData=(IRoomChatInfo)target;
				String roomId=roomData.getRoomChatID();
				String[] members=roomData.getRoomChatMemberIds();
				if(!TextUtils.isEmpty(roomId)){
					// A room that already has a conversation, or whose member list is null, is
					// opened directly. Otherwise the room conversation is created first, and it is
					// opened only when exactly one id comes back.
					if(mConversationManager.getConversation(roomId)!=null||members==null){
						Intent intent = ChattingUtil.getIntent(getActivity());
						intent.putExtra("conversationType",
								ConversationType.WxConversationType.Room.getValue());
						intent.putExtra("conversationId",roomId);
						startActivity(intent);
					}else{
						mConversationManager.createRoomConversation(roomId, members, new IWxCallback() {
							
							@Override
							public void onSuccess(Object... result) {
								if(result!=null&&result.length==1){
									Intent intent = ChattingUtil.getIntent(getActivity());
									intent.putExtra("conversationType",
											ConversationType.WxConversationType.Room.getValue());
									intent.putExtra("conversationId",(String)result[0]);
									startActivity(intent);
								}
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
			}
			else if(target != null && target instanceof ColShop){
				ColShop shop = (ColShop) target;
				Intent intent = new Intent(getActivity(),ShopProfileActivity.class);
				intent.putExtra("extra_shop_id", shop.getId());
				startActivity(intent);
			}else if (data.getType()==32) {
				if(data.getMoreData()!=null&&!data.getMoreData().isEmpty()){
					Intent intent= new Intent(getActivity(),WxFTSSearchActivity.class);
					intent.putExtra(EXTRA_KEY_SEARCH_KEYWORD, getCurrentSearchText());
					// Example: a "more" row built from contact rows passes range 1, so the new
					// screen searches contacts only and shows all of them.
					intent.putExtra(EXTRA_KEY_SEARCH_RANGE, ((SearchResultData) data.getMoreData().get(0)).getType());
					getActivity().startActivity(intent);
				}
			}
			else if (data.getType() == 2) {
				handleMsgItemClick(data);
			}else if(data.getType() == 64){
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrderListActivity.class);
				// The order list receives the trimmed query as "itemkeyword".
				intent.putExtra("itemkeyword", getCurrentSearchText());
				getActivity().startActivity(intent);
			}
		}
	}

	/**
	 * 聊天记录处理点击事件
	 * @param data
	 */
	private void handleMsgItemClick(SearchResultData data) {
		// An id of the form "tribe" plus a number, for example "tribe123", is parsed to tribe 123.
		// A non-numeric suffix is only logged. Any other id is looked up as a contact id.
		String conversationId = data.getConversationId();
		if(conversationId.startsWith("tribe")){
			long tribeId =0;
			try {
				tribeId = Long.valueOf(conversationId.substring("tribe".length()));
				WxTribe tribe = (WxTribe) mAccount.getTribeManager().getSingleTribe(tribeId);
				if(tribe!=null){
					long time = getMinMsgTime(data.getMsgList());
					openTribeConversation(tribe, time);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		
		}else{
			AbstractContact contact = mAccount.getContactManager().getContact(data.getConversationId());
			if (contact != null) {
				// A fresh callback carries this row's message time, so the shared callback keeps
				// time 0.
				CreateConversationResult result = new CreateConversationResult();
				long time = getMinMsgTime(data.getMsgList());
				result.setMsgTime(time);
				mConversationManager.createP2PConversation(contact.getLid(),result);
			}
		}
	}

	/**
	 * Only the first and last messages are compared, so the list is taken as ordered in either
	 * direction. For example, times 500 and 300 give 300. A null or empty list gives 0.
	 */
	private long getMinMsgTime(List<Message> msgList) {
		long time = 0;
		if(msgList != null && !msgList.isEmpty()){
			long time1 = msgList.get(0).getTime();
			long time2 = msgList.get(msgList.size()-1).getTime();
			time = time1<=time2?time1:time2;
		}
		return time;
	}

	private void openTribeConversation(WxTribe target, final long time) {
		// time is final so the callback can put it in "extra_load_msg" once the tribe conversation
		// id arrives in result[0].
		mConversationManager.createTribeConversation(target.getTribeId(), new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
				String conversationId = (String) result[0];
				Intent intent = ChattingUtil.getTribeIntent(getActivity(), conversationId);
				intent.putExtra("extra_load_msg",time);
				startActivity(intent);
			}

			@Override
			public void onError(int code, String info) {
				
			}

			@Override
			public void onProgress(int progress) {
				
			}
		});
	}

	/**
	 * The chat intent gets the conversation id and the time as "extra_load_msg".
	 */
	private void startP2PConversion(String conversationid, long time) {
		Intent intent = ChattingUtil.getP2PIntent(getActivity(), conversationid);
		intent.putExtra("extra_load_msg",time);
		startActivity(intent);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		// Async loading in the adapter runs only once scrolling stops, using the largest visible
		// count seen so far.
		if (scrollState == SCROLL_STATE_IDLE) {
			mSearchAdapter.setMaxVisibleCount(mMaxVisibleCount);
			mSearchAdapter.loadAsyncTask();
		}
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps a running maximum. A smaller visibleItemCount, for example 6 after 9, leaves
		// mMaxVisibleCount at 9.
		mMaxVisibleCount = visibleItemCount <= mMaxVisibleCount ? mMaxVisibleCount
				: visibleItemCount;
	}

	/**
	 * The back key does the same as the cancel button.
	 */
	public void onBackPressed() {
		handleHideSearchView();
	}
}

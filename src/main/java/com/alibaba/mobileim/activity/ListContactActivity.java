/*
 * Contact-list page inside a ListTab, showing contact groups in an expandable list. onCreate binds
 * the search and overlay views, registers as data-refresh listener in slot 0 and posts two
 * messages to its own Handler. These run in order after onCreate returns: the first builds the
 * adapter from the contact list, the second builds the title bar. onDataRefresh redraws the list
 * and updates the unread badges on tabs 1 and 3 of the parent tab. Back first closes the search
 * overlay, then defers to the parent tab.
 */
package com.alibaba.mobileim.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.listener.DataRefreshListener;
import com.alibaba.mobileim.model.Account;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.util.AliActivity;
import com.alibaba.mobileim.util.ContactExpandableListAdapter;
import com.alibaba.mobileim.util.UIHelper;

public class ListContactActivity extends AliActivity implements Handler.Callback,
		DataRefreshListener {

	Handler handler;
	public LinearLayout groupItemLayout;
 
	
	private static final int MSG_LOAD_CONTACTS = 1;
	private static final int MSG_SHOW_TITLE = 2;
	private ContactExpandableListAdapter adapter = null;
	public ExpandableListView expandableListView = null;
    
	public ListView searchBackListView;
	public EditText searchEditText;
	public String searchKeyword = null;
    
	/**
	 * The tag goes in arg1, not what, because handleMessage switches on arg1; messages are dropped
	 * if the handler is not yet created.
	 */
	private void sendMessageWhat(int messageTag) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.arg1 = messageTag;
			handler.sendMessage(msg);
		}
	}
    
	/**
	 * Selects the last group, e.g. group 4 when there are 5 groups.
	 */
	private void onOffline(){
		if (expandableListView != null){
			expandableListView.setSelectedGroup(adapter.getGroupCount()-1);
		}	
	}
	private void scrollToFirstGroup(){
		if (expandableListView != null){
			expandableListView.setSelectedGroup(0);
		}
	}
    
	/**
	 * The loop starts at 2, so groups 0 and 1 are never collapsed; with 5 groups it collapses 2, 3
	 * and 4.
	 */
	private void collapseGroups(){
		if (adapter !=null && expandableListView !=null){
			int gs = adapter.getGroupCount();
			for(int i=2;i<gs;i++){
				expandableListView.collapseGroup(i);
			}
		}
	}
	/**
	 * Same range as collapseGroups: groups 0 and 1 are left as they are.
	 */
	private void expandGroups(){
		if (adapter !=null && expandableListView !=null){
			int gs = adapter.getGroupCount();
			for(int i=2;i<gs;i++){
				expandableListView.expandGroup(i);
			}
		}
	}
	private void refreshHeader() {
		initTitleBar();
		titleLayout.setBackgroundResource(R.drawable.list_contact_title_back);
		titleText.setText(R.string.List_Contact_Title_Text);
		leftButton.setVisibility(View.GONE);
		
		Account account = null;
		if (AppManager.aliwwInstance != null ){
		   account = AppManager.aliwwInstance.getmCurrentAccount();
		}
		
		// The button shows only for a "cntaobao" account that is either not an E-account or an
		// E-account whose contact has no colon; an E-account contact such as "a:b" hides it.
		if (account!=null && (!account.isEAccount || account.isEAccount && !account.contact.contains(":")) && account.getContactType().token.equals("cntaobao")){
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(R.drawable.btn_taobao);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The account is read again at click time, so the URL uses whichever account
					// is current then.
					String clickCreditUrl = UIHelper.buildCreditLoginUrl(
							getString(R.string.TalkingAboveUrl0), AppManager.aliwwInstance
									.getmCurrentAccount().contact, AppManager.aliwwInstance
									.getmCurrentAccount().webmd5);
					UIHelper.openUrl(clickCreditUrl, ListContactActivity.this);
				}
			});
			// Pointing focus-up at itself stops focus from leaving the button upward.
			rightButton.setNextFocusUpId(rightButton.getId());
		} else {
			rightButton.setVisibility(View.GONE);
		}
		titleImage.setVisibility(View.GONE);
	}
    
	@Override
	public boolean interceptBack() {
		boolean ret = false;
		// When the search result overlay is showing, back hides it and the group item bar and
		// consumes the event.
		if (searchBackListView != null && searchBackListView.getVisibility() == View.VISIBLE){
            searchBackListView.setAdapter(null);
            searchBackListView.setVisibility(View.GONE);
            groupItemLayout.setVisibility(View.GONE);
            ret = true;
		}else{	
		   // Otherwise the result comes from the ListTab parent; any other parent leaves ret
		   // false.
		   Activity activity = getParent();
		   if (activity instanceof ListTab) {
			  ret = ((ListTab) activity).handleBack();
		   }
		}
		return ret;
	}
	@Override
	public void onDataRefresh() {

		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (AppManager.aliwwInstance != null
					&& AppManager.aliwwInstance.mAliwwServiceUtil != null) {
				// This branch requires the parent to be a ListTab.
				ListTab tab = (ListTab) this.getParent();

				int unreadCount;
				unreadCount = AppManager.aliwwInstance.getUnreadContactMessageCount();
				// Tab 1 gets the unread contact-message count; a count of zero or less passes null
				// instead of a string.
				tab.setTabBadge(1,
						unreadCount > 0 ? ContactModel
								.getUnreadMsgCountStr(unreadCount) : null);

				unreadCount =AppManager.aliwwInstance.mAliwwServiceUtil
						.getUnreadSystemMsgCount();
				tab.setTabBadge(3,
						unreadCount > 0 ? ContactModel
								.getUnreadMsgCountStr(unreadCount) : null);
			}
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Dispatch is on arg1, matching sendMessageWhat.
		switch (msg.arg1) {
		case MSG_LOAD_CONTACTS: {			
				expandableListView = (ExpandableListView) this.findViewById(R.id.list_talkingrecent_list);	
				// The adapter reads the contact list's group and child data, so aliwwInstance must
				// be non-null when this message runs.
				adapter = new ContactExpandableListAdapter(this, AppManager.aliwwInstance.mContactList.getShowGroupData(), AppManager.aliwwInstance.mContactList.getShowChildData(), this);
				expandableListView.setAdapter(adapter);
			    expandableListView.requestFocus();
	
		    } 
			break;

		case MSG_SHOW_TITLE:
			refreshHeader();	
			break;
		}
		return true;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(this.restartPending){
        	return;
        }
		this.setContentView(R.layout.list_contacts);
		this.searchEditText = (EditText)this.findViewById(R.id.AutoCompleteTextView01);
        
		this.groupItemLayout = (LinearLayout)this.findViewById(R.id.list_group_item_ex_item1);
		this.groupItemLayout.setVisibility(View.GONE);
		this.searchBackListView = (ListView)this.findViewById(R.id.search_back_helper);
		
		// Slot 0 is this page's registration; onDestroy clears the same slot.
		AppManager.aliwwInstance.setDataRefreshListener(this, 0);
		this.handler = new Handler(this);
		sendMessageWhat(MSG_LOAD_CONTACTS);
		sendMessageWhat(MSG_SHOW_TITLE);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (AppManager.aliwwInstance != null)
			AppManager.aliwwInstance.setDataRefreshListener(null, 0);
		this.searchKeyword = null;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (adapter != null)
			adapter.notifyDataSetChanged();
          if(expandableListView != null){
        	  expandableListView.requestFocus();
          }
	}
	
	@Override
	protected void onStop() {
		// Focus held by the adapter's focused view is cleared before the page stops.
		if(adapter!= null && adapter.focusedView!= null){
  		  adapter.focusedView.clearFocus();
  	  }
		
		super.onStop();
	}
}

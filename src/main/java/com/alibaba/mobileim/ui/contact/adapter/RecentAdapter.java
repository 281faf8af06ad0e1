/*
 * Lists recent conversations as rows with a head image, a name and a checkbox. getView works out
 * the name from the conversation type, then hands the head image and check state to a helper for
 * each type. Those helpers read three caller-supplied maps, keyed by tribe id, user id and room
 * conversation id. The checkbox appears only in the multi-select mode fixed at construction.
 * loadAsyncTask passes the stored maximum visible count to the contact head helper before starting
 * its loads, and recycle releases the tribe head helper.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.CircleImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.TribeHeadLoadHelper;
import com.alibaba.mobileim.ui.conversation.ConversationListCustomAdviceSample;

import java.util.List;
import java.util.Map;

/**
 * 最近联系人adapter
 * 
 */
public class RecentAdapter extends WwAsyncBaseAdapter{
    
    private List<YWConversation> mRecentList;
    private Context mContext;
    private LayoutInflater inflater;
    private Map<Long, Boolean> mTribeCheckedMap;
    private Map<String, Boolean> mContactsCheckedMap;
    private TribeHeadLoadHelper mTribeHeadLoadHelper;
    private ContactHeadLoadHelper mContactHeadLoadHelper;
    private IWangXinAccount mAccount;
    private Map<String, Boolean> mRoomCheckedMap;
    //是否是多选模式
	private boolean isChecked;
    
    public RecentAdapter(Activity context, List<YWConversation> recentList, 
    		Map<Long, Boolean> tribeCheckedMap,Map<String, Boolean> contactsCheckedMap, Map<String, Boolean> roomCheckedMap, boolean isChecked) {
    	this.mContext = context;
    	this.mRecentList = recentList;
    	this.mTribeCheckedMap = tribeCheckedMap;
    	this.mContactsCheckedMap = contactsCheckedMap;
    	this.mRoomCheckedMap = roomCheckedMap;
    	inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	mTribeHeadLoadHelper = new TribeHeadLoadHelper(context);
    	mContactHeadLoadHelper = new ContactHeadLoadHelper(context, this, 1);
    	mAccount = WangXinApi.getInstance().getAccount();
    	this.isChecked = isChecked;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
    	// A recycled view is assumed to carry the ViewHolder tag set below.
    	if(convertView != null){
    		holder = (ViewHolder)convertView.getTag();
    	}else{
    		convertView = inflater.inflate(R.layout.recent_select_item, null);
    		holder = new ViewHolder();
    		holder.headView = (CircleImageView)convertView.findViewById(R.id.recent_head);
    		holder.nameView = (TextView)convertView.findViewById(R.id.recent_name);
    		holder.checkBox = (CheckBox)convertView.findViewById(R.id.recent_select_box);
    		// The row is inflated without a parent, so its height is set here from
    		// friend_item_height.
    		convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.friend_item_height)));
    		convertView.setTag(holder);
    	}
    	
    	// Visibility is set on every bind because the view may come from a row bound in the other
    	// state.
    	if(isChecked){
			holder.checkBox.setVisibility(View.VISIBLE);
		}else{
			holder.checkBox.setVisibility(View.GONE);
		}
		if (mRecentList != null && position < mRecentList.size()) {
			YWConversation conversation = (YWConversation) mRecentList.get(position);
	
			if(conversation == null){
				return convertView;
			}
			String itemId = conversation.getConversationId();
			// The name stays the conversation id for any type not handled below.
			String name = itemId;
			
			if(conversation.getConversationType() == YWConversationType.P2P || conversation.getConversationType() == YWConversationType.SHOP){
				String userId = conversation.getConversationId();
				name = mAccount.getContactManager().getContact(userId).getShowName();
			}else if (conversation.getConversationType() == YWConversationType.Tribe){
				final YWTribeConversationBody body = (YWTribeConversationBody) conversation.getConversationBody();
				YWTribe tribe = body.getTribe();
				name = tribe.getTribeName();
			}else if(conversation.getConversationType() == YWConversationType.Custom){
				// A new instance with null arguments is built on each bind just to produce the
				// name.
				ConversationListCustomAdviceSample conversationListCustomAdvice = new ConversationListCustomAdviceSample(
						null);
				name = conversationListCustomAdvice.getConversationName(
						null, conversation);
			}
			holder.nameView.setText(name);
			YWConversationType type = conversation.getConversationType();
			// Every type other than Tribe or Custom, SHOP included, takes the contact path, keyed
			// by the conversation id.
			if(type == YWConversationType.Tribe){
				setTribeView(holder.checkBox, holder.headView, conversation);
			}else if(type == YWConversationType.Custom){
				setRoomView(holder.checkBox, holder.headView, conversation);
			}else{//YWConversationType.P2P
				setContactView(holder.checkBox, holder.headView, conversation.getConversationId());
			}
		}
		return convertView;
	}
    
    private void setTribeView(CheckBox checkBox, ImageView headView, YWConversation conversation){
    	YWTribeConversationBody body = (YWTribeConversationBody) conversation.getConversationBody();
		YWTribe tribe = body.getTribe();
    	// A null map or a missing entry counts as unchecked; the tribe id is looked up as a Long
    	// key.
    	checkBox.setChecked(mTribeCheckedMap != null && mTribeCheckedMap.get(tribe.getTribeId()) != null && mTribeCheckedMap.get(tribe.getTribeId()));
    	mTribeHeadLoadHelper.setHeadView(headView, tribe.getTribeId());
	}
	
	private void setContactView(CheckBox checkBox, ImageView headView, String userId){
		if(userId != null){
			// Unlike the tribe map, the contacts map is not null-checked here, so the caller must
			// supply it; the same holds for the room map below.
			checkBox.setChecked(mContactsCheckedMap.get(userId) != null && mContactsCheckedMap.get(userId));
    		mContactHeadLoadHelper.setHeadView(headView, userId, false);
		}
	}
	
	private void setRoomView(CheckBox checkBox, CircleImageView headView, YWConversation conversation){
		YWCustomConversationBody body = (YWCustomConversationBody) conversation.getConversationBody();
    	String identity = body.getIdentity();
    	IConversation roomConversation = mAccount.getConversationManager().getConversation(identity);
    	String conversationId = roomConversation.getConversationId();
    	checkBox.setChecked(mRoomCheckedMap.get(conversationId) != null && mRoomCheckedMap.get(conversationId));
		String[] contactLids = roomConversation.getContactLids();
		if(contactLids == null || contactLids.length <= 0){
			return ;
		}
		
		// At most 8 member heads are used. With more than one lid, length-1 slots are filled and
		// the account's own lid is skipped: for 5 lids including your own, there are 4 slots and
		// the other 4 members fill them. If your own lid is not among the first 5, the first 4
		// fill the slots and the loop stops.
		int length = contactLids.length ;
		if(length > 8){
			length = 8;
		}
		if(length > 1){
			headView.setCount(length - 1);
		}else{
			headView.setCount(1);
		}
		int count = 0 ;
		String lid = mAccount.getLid();
		// When length is 1, the single lid fills the one slot even if it is the account's own.
		for(int i=0 ; i<length && (length == 1 || count < length - 1); i++){
			if(lid == null || !lid.equals(contactLids[i]) || length == 1){
				mContactHeadLoadHelper.setMultiHeadView(headView, contactLids[i], count);
				count ++ ;
			}
		}
	}
    
    public void recycle(){
    	mTribeHeadLoadHelper.recycle();
    }
    
    private class ViewHolder{
    	CircleImageView headView;
    	TextView nameView;
    	CheckBox checkBox;
    }
    
    /**
     * The value is stored here and only used when loadAsyncTask runs.
     */
    public void setMaxCount(int maxVisibleCount){
    	this.maxVisibleCount = maxVisibleCount;
    }
    private int maxVisibleCount ;
    @Override
    public void loadAsyncTask() {
    	mContactHeadLoadHelper.setMaxVisible(maxVisibleCount);
    	mContactHeadLoadHelper.loadAyncHead();
    	mContactHeadLoadHelper.loadLazyImage();
    }

	@Override
	public int getCount() {
		// No null check here, so the list passed to the constructor must not be null.
		return mRecentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

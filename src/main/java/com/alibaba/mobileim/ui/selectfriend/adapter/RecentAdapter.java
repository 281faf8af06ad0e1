/*
 * Shows recent conversations as rows with a title, an avatar and a checkbox whose shown state
 * comes from caller-owned maps keyed by tribe id or conversation id. getView takes the title from
 * the conversation type: the contact show name for P2P and SHOP, the tribe name for Tribe, and the
 * raw conversation id otherwise. It then hands the row to setTribeView or setContactView, which
 * set the check state and ask ContactHeadParser for the avatar. Custom conversations get a title
 * only. recycle forwards to the parser.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.taobao.qui.component.listitem.CoSingleLineItemView;

import java.util.List;
import java.util.Map;

public class RecentAdapter extends WwAsyncBaseAdapter {

	private List<YWConversation> mRecentList;
	private Context mContext;
	private LayoutInflater inflater;
	private ContactHeadParser mContactHeadParser;
	private boolean isChecked;
	private YWIMKit ywimKit;

	/**
	 * Check-state maps are read here and never written; a missing key counts as unchecked.
	 */
	private Map<String, Boolean> mContactsCheckedMap;
	private Map<String, Boolean> mRoomCheckedMap;
	private Map<Long, Boolean> mTribeCheckedMap;
	
	public RecentAdapter(Activity context, List<YWConversation> recentList,Map<Long, Boolean> tribeCheckedMap, Map<String, Boolean> contactsCheckedMap, 
			Map<String, Boolean> roomCheckedMap, boolean isChecked2, YWIMKit ywimKit) {
		mContext = context;
		mRecentList = recentList;
		this.mTribeCheckedMap = tribeCheckedMap;
		this.mContactsCheckedMap = contactsCheckedMap;
		this.mRoomCheckedMap = roomCheckedMap;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mContactHeadParser = new ContactHeadParser(context,this,ywimKit.getUserContext());
		isChecked = isChecked2;
		this.ywimKit = ywimKit;
	}

	@Override
	public int getCount() {
		// The list must be non-null here, because the null check in getView does not cover this
		// method.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoSingleLineItemView contactView;
		if (convertView != null) {
			contactView = (CoSingleLineItemView) convertView;
		} else {
			contactView = new CoSingleLineItemView(mContext);
			contactView.setType(CoSingleLineItemView.ItemType.BIG);
			contactView.showDividerMargin(true);
			convertView = contactView;
		}
		// Checkbox visibility is fixed at construction and reapplied to every row, including
		// reused ones.
		if(isChecked){
			contactView.showCheckBox(true);
		}else{
			contactView.showCheckBox(false);
		}
		if (mRecentList != null && position < mRecentList.size()) {
			YWConversation conversation = mRecentList.get(position);
			if (conversation != null) {
				String conversationId = conversation.getConversationId();
				if(conversation.getConversationType() == YWConversationType.P2P || conversation.getConversationType() == YWConversationType.SHOP){
					conversationId = conversation.getConversationId();
					// The short user id taken from the conversation id selects the contact, and
					// its show name becomes the title.
					conversationId = ywimKit.getIMCore().getContactService().getWXIMContact(AccountUtils.getShortUserID(conversationId)).getShowName();
				}else if(conversation.getConversationType() == YWConversationType.Tribe){
					conversationId = ((YWTribeConversationBody)conversation.getConversationBody()).getTribe().getTribeName();
				}
				contactView.setTitleText(conversationId);
				
				YWConversationType conversationType = conversation.getConversationType();
				if (conversationType == YWConversationType.Tribe) {
					setTribeView(contactView, conversation);
				} else if (conversationType == YWConversationType.Custom) {
				} else {
					setContactView(contactView, conversation);
				}
			}
		}
		return convertView;
	}

	private void setTribeView(final CoSingleLineItemView contactView, YWConversation conversation) {
		YWTribeConversationBody conversationBody = (YWTribeConversationBody) conversation.getConversationBody();
		YWTribe tribe = conversationBody.getTribe();
		// A null map or a missing tribe id counts as unchecked; the null check comes before the
		// Boolean is unboxed.
		contactView.mCheckBox.setChecked(mTribeCheckedMap != null && mTribeCheckedMap.get(tribe.getTribeId()) != null 
				&& mTribeCheckedMap.get(tribe.getTribeId()));
		
		mContactHeadParser.parse(tribe, new ContactHeadParser.ContactHeadParserCallback() {

			@Override
			public void onSuccess(String url,boolean isOld) {
				YWImageLoadHelper helper = new YWImageLoadHelper(
								mContext,
								contactView.getHeadImageView());
				helper.setImageUrl(url, !isOld);

			}

			@Override
			public void onError(Bitmap defaultBm) {
				// On failure the parser supplies a default bitmap, which is shown directly.
				contactView.getHeadImageView().setImageBitmap(defaultBm);
			}
		});
	}

	private void setContactView(final CoSingleLineItemView contactView, YWConversation conversation) {
		if (conversation != null) {
				
				// Unlike the tribe map, this map must be non-null; a missing conversation id
				// counts as unchecked.
				contactView.mCheckBox.setChecked(mContactsCheckedMap.get(conversation.getConversationId()) != null 
						&& mContactsCheckedMap.get(conversation.getConversationId()));
				mContactHeadParser.parse(conversation,
						new ContactHeadParser.ContactHeadParserCallback() {

							@Override
							public void onSuccess(String url, boolean isOld) {
								YWImageLoadHelper helper = new YWImageLoadHelper(
												mContext,
												contactView.getHeadImageView());
								helper.setImageUrl(url, !isOld);
							}

							@Override
							public void onError(Bitmap defaultBm) {
								contactView.getHeadImageView().setImageBitmap(defaultBm);
							}
						});
			}

		}

	/**
	 * Forwards recycle to the head parser; no other cleanup happens here.
	 */
	public void recycle(){
		mContactHeadParser.recycle();
	}
	@Override
	public void loadAsyncTask() {

	}

}

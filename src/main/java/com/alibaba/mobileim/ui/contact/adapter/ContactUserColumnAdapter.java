/*
 * Binds a mixed contact list into three row layouts chosen by each item's own type: phone-book
 * invitees, strangers with an add-friend button, and contacts already added. getItemViewType reads
 * the type from the contact, and getView inflates or reuses a holder for that layout. The
 * add-friend listener given at construction is shared by all stranger rows, which learn their
 * contact from the button tag.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.model.contact.WxPhoneContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.List;

/**
 * USER栏的adapter
 *
 */
public class ContactUserColumnAdapter extends FilterNormalContactsAdapter{
	/**
	 * Returned as the view type count, so every contact getType value reaching getItemViewType
	 * must lie in 0 to 2 for ListView recycling.
	 */
	public static final int MAX_SHOW_VIEW_TYPE=3;
	/** 添加好友 */
	private View.OnClickListener mAddFriendListner;
	/**
	 * The listener is only stored here and later attached to the add button of each newly inflated
	 * stranger row.
	 */
	public ContactUserColumnAdapter(Activity context,List<IContact> list,View.OnClickListener addFriendListener) {
		super(context, list);
		mAddFriendListner = addFriendListener;
	}
	/**
	 * 设置显示内容：优先显示用户名，为空时显示显示名
	 */
	protected void setShowContent(TextView nameView, IWxContact item) {
		String fetchedName=item.getUserName();
		String displayName=TextUtils.isEmpty(fetchedName) ? item.getShowName():fetchedName;
		nameView.setText(displayName);
	}
	/*
	 * 设置显示名称
	 */
	protected void setShowName(TextView nameView, IWxContact item) {
		// Local name first, falling back to show name when empty; getView uses this for rows of
		// any type other than 0 and 2.
		String fetchedName=item.getLocalName();
		String displayName=TextUtils.isEmpty(fetchedName) ? item.getShowName():fetchedName;
		nameView.setText(displayName);
	}
	/**
	 * Holder for invite rows of type 2.
	 */
	private class ViewHolder{
		TextView nameView;
		TextView inviteView;
	}
	/**
	 * Shared by stranger rows and added-contact rows; addBtn is only set for stranger rows, since
	 * the added layout is not searched for a button.
	 */
	private class StrangerViewHolder{
		TextView nameView;
		ImageView headView;
		View addBtn;//加好友
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Type 2 is an invite row, type 0 a stranger row, and anything else an added contact; the
		// type comes from the item itself.
		int viewType=getItemViewType(position);
		if(viewType==2){
				ViewHolder holder=null;
				// The instanceof check makes a recycled view whose tag is another holder class get
				// inflated afresh instead of being cast.
				if(convertView!=null && convertView.getTag() instanceof ViewHolder){
					holder=(ViewHolder)convertView.getTag();
				}
				else{
					convertView=inflater.inflate(R.layout.contacts_invite_item, null);
					holder=new ViewHolder();
					holder.nameView=(TextView)convertView.findViewById(R.id.name);
					holder.inviteView=(TextView)convertView.findViewById(R.id.invite);
					// Inflating with a null parent leaves no layout params, so the row height is
					// set here explicitly from the friend item dimension.
					convertView.setLayoutParams(new AbsListView.LayoutParams(
				            AbsListView.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.friend_item_height)));
					convertView.setTag(holder);
				}
				if(mContactList != null ) {
					if (position < mContactList.size()) {
						IContact phoneContact = mContactList.get(position);
						// Only a WxPhoneContact carries a phone number to bind.
						if( phoneContact instanceof WxPhoneContact) {
							String displayName = phoneContact.getShowName();
							String phoneNum = ((WxPhoneContact) phoneContact).getPhoneNum();
							holder.nameView.setText(displayName);
							if( !TextUtils.isEmpty(phoneNum) ){
								// The invite button carries the phone number as its tag for its
								// click handler, and is cleared when the number is empty.
								holder.inviteView.setTag(phoneNum);
							} else {
								holder.inviteView.setTag(null);
							}
							
						}
						
					}
				
				}
			}
		
			else if(viewType==0){
				StrangerViewHolder holder=null;
				if(convertView!=null && convertView.getTag() instanceof StrangerViewHolder){
					holder=(StrangerViewHolder)convertView.getTag();
				}
				else{
					convertView=inflater.inflate(R.layout.contacts_stranger_item, null);
					holder=new StrangerViewHolder();
					holder.nameView=(TextView)convertView.findViewById(R.id.name);
					holder.headView=(ImageView)convertView.findViewById(R.id.head);
					holder.addBtn=convertView.findViewById(R.id.btn_accept);
					// The listener is set once at inflation; which contact to add is read from the
					// button tag set on every bind below.
					holder.addBtn.setOnClickListener(mAddFriendListner);
					convertView.setLayoutParams(new AbsListView.LayoutParams(
				            AbsListView.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.friend_item_height)));
					convertView.setTag(holder);
				}
				if (mContactList != null) {
					if (position < mContactList.size() ) {
						String displayName = null;
						IContact wxContact = mContactList.get(position);
						if (wxContact != null) {
							// For a Contact a non-empty local alias wins, e.g. an empty alias with
							// show name "Li" shows "Li"; other contact kinds always show their
							// show name.
							if (wxContact instanceof Contact) {
								String aliasName = ((Contact) wxContact)
										.getLocalName();
								if (!TextUtils.isEmpty(aliasName)) {
									holder.nameView.setText(aliasName);
								} else {
									displayName = wxContact.getShowName();
									holder.nameView.setText(displayName);
								}
							} else {
								displayName = wxContact.getShowName();
								holder.nameView.setText(displayName);
							}
							setHeadView(holder.headView, wxContact);
							// Rebound on every call, so a reused row's button refers to the
							// contact now shown.
							holder.addBtn.setTag(wxContact);
						}
					}
				}
			}
		
		else {
				StrangerViewHolder holder=null;
				if(convertView!=null && convertView.getTag() instanceof StrangerViewHolder){
					holder=(StrangerViewHolder)convertView.getTag();
				}
				else{
					// Added-contact layout: no button is looked up, so holder.addBtn stays null
					// here.
					convertView=inflater.inflate(R.layout.contacts_added_item, null);
					holder=new StrangerViewHolder();
					holder.nameView=(TextView)convertView.findViewById(R.id.name);
					holder.headView=(ImageView)convertView.findViewById(R.id.head);
					convertView.setLayoutParams(new AbsListView.LayoutParams(
				            AbsListView.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.friend_item_height)));
					convertView.setTag(holder);
				}
				if (mContactList != null) {
					if (position < mContactList.size()) {
						IContact wxContact = mContactList.get(position);
						if( wxContact != null ) {
							setShowName(holder.nameView, wxContact);
							setHeadView(holder.headView, wxContact);
							
						}
						
					}
				}
			}
			return convertView;

	}
	@Override
	public int getItemViewType(int position) {
		// Items that are not IContact fall back to the parent class's view type.
		Object object=super.getItem(position);
		return (object instanceof IContact) ? ((IContact) object)
				.getType() : super
				.getItemViewType(position);
	}
	@Override
	public int getViewTypeCount() {
		return MAX_SHOW_VIEW_TYPE;
	}
	
	
}

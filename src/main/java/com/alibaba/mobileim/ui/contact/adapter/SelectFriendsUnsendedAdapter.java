/*
 * Adapter for a list that shows user ids first and tribe ids after them in one sequence, each row
 * with a round head image and a display name. getItem and getView split a list position at the
 * size of the user list to choose which list and which manager to read. Names come from the
 * account's contact and tribe managers at bind time, and head images go through two load helpers
 * whose asynchronous loads loadAsyncTask starts.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.CircleImageView;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.TribeHeadLoadHelper;

import java.util.List;

/**
 * Lists the given user ids first, followed by the given tribe ids.
 */
public class SelectFriendsUnsendedAdapter extends WwAsyncBaseAdapter {

	private LayoutInflater inflater;
	private List mUserList;
	private List mTribeList;
	private IContactManager mContactManager;
	private ITribeManager mTribeManager;

	private TribeHeadLoadHelper mTribeHeadLoadHelper;
	private ContactHeadLoadHelper mContactHeadLoadHelper;

	/**
	 * The two id lists are kept by reference; user ids must be Strings and tribe ids Longs,
	 * matching the casts in getView.
	 */
	public SelectFriendsUnsendedAdapter(Activity activity, IWangXinAccount wxAccount,
			List userIdList, List tribeIdList) {
		mUserList = userIdList;
		mTribeList = tribeIdList;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContactHeadLoadHelper = new ContactHeadLoadHelper(activity, this);
		mTribeHeadLoadHelper = new TribeHeadLoadHelper(activity);
		mContactManager = wxAccount.getContactManager();
		mTribeManager = wxAccount.getTribeManager();
	}

	@Override
	public int getCount() {
		// Both lists must be non-null, since size() is called on each.
		return mUserList.size() + mTribeList.size();
	}

	@Override
	public Object getItem(int position) {
		int userSize = mUserList.size();
		// Example: 3 users and 2 tribes; position 4 maps to tribe index 4 - 3 = 1.
		if(position < userSize)
			return mUserList.get(position);
		else
			return mTribeList.get(position - userSize);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item if the lists change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView != null)
			holder = (ViewHolder) convertView.getTag();
		else{
			holder = new ViewHolder();
			// Inflated without a parent; the holder stored as the tag lets recycled rows skip the
			// findViewById lookups.
			convertView = inflater.inflate(R.layout.select_friends_unsended_item, null);
			holder.head =  (CircleImageView) convertView.findViewById(R.id.select_friend_unsended_head);
			holder.name = (TextView) convertView.findViewById(R.id.select_friend_unsended_name);
			convertView.setTag(holder);
		}
		
		if(mUserList != null && position < mUserList.size()){
			String userId = (String) mUserList.get(position);
			if(!TextUtils.isEmpty(userId)){
				// The contact may be null. The name is then cleared, but the head helper is
				// still called with null.
				IWxContact contact = mContactManager.getContact(userId);
				if(contact != null){
					holder.name.setText(contact.getShowName());
				}else{
					holder.name.setText("");
				}
				mContactHeadLoadHelper.setHeadView(holder.head,contact);
			}
		}else{
			int newPosition = position - mUserList.size();
			if(mTribeList != null && newPosition < mTribeList.size()){
				// Unboxes the stored Long into the primitive id getSingleTribe takes.
				long tribeId = (Long) mTribeList.get(newPosition);
				ITribe tribe = mTribeManager.getSingleTribe(tribeId);
				if(tribe != null){
					holder.name.setText(tribe.getShowName());
				}else{
					holder.name.setText("");
				}
				mTribeHeadLoadHelper.setHeadView(holder.head, tribe);
			}
		}
		return convertView;
	}

	@Override
	public void loadAsyncTask() {
		// The contact helper was built with this adapter, the tribe helper with the activity only.
		mContactHeadLoadHelper.loadAyncHead();
		mTribeHeadLoadHelper.loadAyncHead();
	}

	private static class ViewHolder {
		CircleImageView head;
		TextView name;
	}

}

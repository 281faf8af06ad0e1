/*
 * Shows a flat list of contacts as search results and opens a profile screen when a contact's head
 * image is tapped. getView fills each row from the contact list and tags the head image with the
 * row position. The adapter is the click listener for every head, so onClick reads that position
 * back and looks up the contact in the same list. Head images go through a ContactHeadLoadHelper,
 * which loadAsyncTask drives with the visible-row limit.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IPubContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.ui.pub.PublicPlatformAccountInfoActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

/**
 * 搜索好友adapter
 */
public class SearchFriendsAdapter extends WwAsyncBaseAdapter implements View.OnClickListener {
	/**
	 * Kept as an Activity rather than a plain Context because onClick calls startActivityForResult
	 * on it.
	 */
	private Activity mContext;
	private LayoutInflater mlayoutInflater;
	private List<IContact> mContactlist;
	/**
	 * Passed to the head helper each time loadAsyncTask runs; it stays 0 until setMaxVisibleCount
	 * is called.
	 */
	private int maxVisibleCount;
	private ContactHeadLoadHelper mHelper;

	public SearchFriendsAdapter(Activity context, List<IContact> contactlist) {
		mContactlist = contactlist;
		mContext = context;
		mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHelper = new ContactHeadLoadHelper(context, this);
	}

	@Override
	public int getCount() {
		return mContactlist != null ? mContactlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mContactlist != null ? mContactlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once and cached in a ViewHolder stored as the row's tag.
		// Recycled rows reuse that holder, so every field below must be reset for each position.
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(R.layout.my_friends_item, null);
			holder = new ViewHolder();
			holder.headView = (ImageView) convertView.findViewById(R.id.head);
			holder.headView.setOnClickListener(this);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.selfDesc = (TextView) convertView.findViewById(R.id.selfDesc);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.nameInSelect = (TextView) convertView.findViewById(R.id.select_name);
			// The row was inflated without a parent, so the XML root's layout params are dropped;
			// the height is forced here to friend_item_height instead.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mContext.getResources()
					.getDimensionPixelSize(R.dimen.friend_item_height)));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mContactlist != null) {
			IContact contact = mContactlist.get(position);
			if(contact != null){
				String contactName = contact.getShowName();
				// This keyed tag holds the adapter position for onClick. It is rewritten on every
				// bind, so a recycled head never points at its old contact.
				holder.headView.setTag(R.id.head, position);
				// Public-platform contacts use setNormalHeadView; every other contact uses
				// setHeadView.
				if(contact instanceof IPubContact){
					mHelper.setNormalHeadView(holder.headView, contact);
				}else{
					mHelper.setHeadView(holder.headView, contact);
				}
				if(contact instanceof IWxContact){
					mHelper.addForceUpdate((IWxContact)contact);
				}
				// Visibility is restored to defaults before the signature check because a recycled
				// row keeps whatever the previous contact left. The title is always hidden because
				// this list has no section headers.
				holder.title.setVisibility(View.GONE);
				holder.name.setVisibility(View.VISIBLE);
				holder.nameInSelect.setVisibility(View.GONE);
				holder.selfDesc.setVisibility(View.VISIBLE);
				holder.name.setText(contactName);
				holder.nameInSelect.setText(contactName);

				// With a signature, the row shows the name and the signature. Without one, only
				// the nameInSelect label shows, and it holds the same name. For example, an empty
				// signature leaves selfDesc and name GONE and nameInSelect VISIBLE.
				if (!TextUtils.isEmpty(contact.getSignatures())) {
					holder.selfDesc.setText(contact.getSignatures());
					holder.selfDesc.setVisibility(View.VISIBLE);
					holder.nameInSelect.setVisibility(View.GONE);
					holder.name.setVisibility(View.VISIBLE);
				} else {
					holder.selfDesc.setVisibility(View.GONE);
					holder.nameInSelect.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.GONE);
				}
			}
		}

		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head) {
			TBS.Adv.ctrlClicked("好友tab", CT.Button, "点好友头像");
			// The Integer check skips heads that were never bound. The size check drops a position
			// that went stale because the list shrank after the row was drawn.
			if (v.getTag(R.id.head) instanceof Integer) {
				int position = (Integer) v.getTag(R.id.head);
				if (mContactlist != null && position < mContactlist.size()) {
					IContact contact = mContactlist.get(position);
					if (contact != null) {
						String userId = contact.getLid();
						// A public-account id opens PublicPlatformAccountInfoActivity with the
						// whole contact and request code 888. Any other id opens
						// FriendProfileActivity with name, id and avatar path and request code 0,
						// so the hosting activity can tell the two results apart.
						if(AccountUtils.isCnPublicUserId(userId)){
							Intent intent = new Intent(mContext, PublicPlatformAccountInfoActivity.class);
							intent.putExtra("public_platform_userinfo", contact);
							intent.putExtra("from_friends", true);
							mContext.startActivityForResult(intent, 888);
						}else{
							Intent intent = new Intent(mContext, FriendProfileActivity.class);
							intent.putExtra("name", contact.getShowName());
							intent.putExtra("userId", userId);
							intent.putExtra("iconpath", contact.getAvatarPath());
							mContext.startActivityForResult(intent, 0);
						}
					}
				}
			}
		}
	}
	
	
	
	public int getMaxVisibleCount() {
		return maxVisibleCount;
	}

	public void setMaxVisibleCount(int maxVisibleCount) {
		this.maxVisibleCount = maxVisibleCount;
	}

	private class ViewHolder {
		ImageView headView;
		TextView name;
		TextView selfDesc;
		TextView title;
		TextView nameInSelect;
	}
	
	@Override
	public void loadAsyncTask() {
		mHelper.setMaxVisible(maxVisibleCount);
		mHelper.loadAyncHead();
		mHelper.loadLazyImage();
	}
}

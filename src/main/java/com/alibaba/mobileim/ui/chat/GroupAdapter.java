/*
 * Shows a row of contact avatars for a conversation's members, and draws a null entry in the list
 * as an add icon. getView binds each position through a ViewHolder and passes the avatar to a
 * shared ContactHeadLoadHelper, which loads the images when loadAsyncTask is called. Clicking an
 * avatar opens that contact's profile. Clicking the null slot collects the ids of the non-null
 * contacts and opens tribe creation with them.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.tribeinfo.TribeInfoUtils;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends WwAsyncBaseAdapter{
	private Activity mActivity;
	private Fragment mFragment;
	private List<IContact> mList;
	private int mCvsType;//会话类型
	private ContactHeadLoadHelper mHelper;
	private int  maxVisibleItems;

	public GroupAdapter(Activity activity,Fragment fragment,List<IContact> contacts,int cvsType) {
		mActivity = activity;
		mFragment=fragment;
		// The list is stored by reference, not copied, so changes the caller makes show up after
		// notifyDataSetChanged.
		mList = contacts;
		mCvsType=cvsType;
		// Passed to the helper on every loadAsyncTask call, and this class never changes it from
		// 0.
		maxVisibleItems = 0;
		mHelper = new ContactHeadLoadHelper(mActivity,this,1);
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unlike getCount and getItem, this reads mList without a null check, so it expects a list
		// to have been supplied.
		final IContact contact = mList.get(position);
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.head_item, null);
			ViewHolder holder = new ViewHolder();
			holder.headView = (ImageView) convertView.findViewById(R.id.head_icon);
			if (contact != null) {
				mHelper.setHeadView(holder.headView, contact);
			} else {
				holder.headView.setImageDrawable(mActivity.getResources().getDrawable(
						R.drawable.aliwx_icon_add_big));
			}

			holder.headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onHeadClick(contact);
				}
			});
			convertView.setTag(holder);
		} else {
			Object obj = convertView.getTag();
			if (obj instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) obj;
				if (contact != null) {
					mHelper.setHeadView(holder.headView, contact);
				} else {
					holder.headView.setImageResource(R.drawable.aliwx_icon_add_big);
				}

				// The listener is rebuilt on every bind because it captures this position's
				// contact, so a recycled view does not open the previous row's contact.
				holder.headView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onHeadClick(contact);
					}
				});
			}
		}
		return convertView;
	}

	@Override
	public void loadAsyncTask() {
		mHelper.setMaxVisible(maxVisibleItems);
		mHelper.loadAyncHead();
		mHelper.loadLazyImage();
	}

	public class ViewHolder {
		ImageView headView;
	}

	public void onHeadClick(final IContact contact) {
		if (contact != null) {
			TBS.Adv.ctrlClicked("Page_WangXin_Chat", CT.Button, "Setting_ViewProfile");
			Intent intent = new Intent(mActivity, FriendProfileActivity.class);
			intent.putExtra("userId", contact.getLid());
			intent.putExtra("name", contact.getShowName());
			intent.putExtra("iconpath", contact.getAvatarPath());
			mActivity.startActivity(intent);
		} else {
			// Null entries are skipped, so the add slot adds no id and the list holds only real
			// members, in list order.
			ArrayList<String> userIds = new ArrayList<>();
			for (IContact member  : mList) {
				if(member != null){
					userIds.add(member.getLid());
				}
			}
			// The host comes from the fragment's activity, so mFragment must be attached when the
			// add slot is clicked.
			TribeInfoUtils.showCreateTribe(mFragment.getActivity(),true,
					userIds,WangXinApi.getInstance().getIMKit().getUserContext(), YWTribeType.CHATTING_TRIBE.type);
		}
	}
}

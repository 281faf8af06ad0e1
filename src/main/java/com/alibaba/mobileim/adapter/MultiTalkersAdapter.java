/*
 * Shows a multi-person conversation's members three to a grid row, each with a rounded head icon
 * and name, and turns null list entries into add buttons. As getView fills rows it records head
 * URLs to fetch, members whose online status to check and users whose profiles need reloading.
 * loadAsyncTask later hands those sets to AsyncImageLoader with this adapter as the callback
 * target. Tapping a member opens their profile, while tapping an add slot opens the friend picker
 * for inviting.
 */
package com.alibaba.mobileim.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.FriendInfoActivity;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.WxFriendsActivity;
import com.alibaba.mobileim.model.BaseUser;
import com.alibaba.mobileim.model.Userinfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import unnamed.AsyncImageLoader;
import unnamed.BitmapCache;
import unnamed.BitmapUtils;
import unnamed.MultiTalkersHolder;
import unnamed.SessionManager;

/**
 * 多人会话成员列表的适配器，每行显示三个成员的头像和名称，空位显示添加按钮。
 */
public class MultiTalkersAdapter extends WwAsyncBaseAdapter implements View.OnClickListener {

	private Activity mActivity;
	private ArrayList<Userinfo> mList;
	/**
	 * Rounded fallback head shown until a real head is in headCache; it is drawn in gray when the
	 * online value is nonzero.
	 */
	private Bitmap defaultIcon;
	/**
	 * Rows visible on screen; loadAsyncTask passes it times columnCount to each loader, and it
	 * stays 0 until setMaxVisibleItems is called.
	 */
	private int maxVisibleItems;
	private final int columnCount = 3;
	/**
	 * Head URLs missing from headCache, queued by SetHeadIcon for loadAsyncTask.
	 */
	private LinkedHashSet<String> headSet;
	private BitmapCache headCache;
	/**
	 * Every non-null member drawn so far, handed to the online status load.
	 */
	private LinkedHashSet<Userinfo> onlineSet;
	private Map mOnlineCache;
	/**
	 * Ids whose profiles should be reloaded: users with no head URL and no head, and users not
	 * refreshed in the last day.
	 */
	private Set<String> noHeadSet;

	public MultiTalkersAdapter(Activity activity, ArrayList<Userinfo> list) {
		mActivity = activity;
		mList = list;
		maxVisibleItems = 0;
		Bitmap temp = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.head_default);
		// The corner radius is half the width, rounding the square default head into a circle; the
		// decoded source is recycled right after, so only the rounded result is kept.
		defaultIcon = BitmapUtils.roundBitmap(temp, (float) (temp.getWidth() / 2));
		temp.recycle();
		headSet = new LinkedHashSet<String>();
		headCache = BitmapCache.newInstance(4);
		onlineSet = new LinkedHashSet<Userinfo>();
		mOnlineCache = SessionManager.getInstance().getContactMap();
		noHeadSet = new LinkedHashSet<String>();
	}

	@Override
	public int getCount() {

		// Counts rows, not members: 7 members give ceil(7 / 3) = 3 rows, the last holding one
		// member.
		return mList != null ? (int) Math.ceil(1.0 * mList.size()
				/ columnCount) : 0;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MultiTalkersHolder holder = null;
		if (view == null) {
			holder = new MultiTalkersHolder();
			view = View.inflate(mActivity, R.layout.current_talkers_info_item,
					null);
			holder.item1Icon = (ImageView) view.findViewById(R.id.item1_usericon);
			holder.item1Name = (TextView) view.findViewById(R.id.item1_name);
			holder.item1Mask = (ImageView) view.findViewById(R.id.item1_mask);

			holder.item2Icon = (ImageView) view.findViewById(R.id.item2_usericon);
			holder.item2Name = (TextView) view.findViewById(R.id.item2_name);
			holder.item2Mask = (ImageView) view.findViewById(R.id.item2_mask);

			holder.item3Icon = (ImageView) view.findViewById(R.id.item3_usericon);
			holder.item3Name = (TextView) view.findViewById(R.id.item3_name);
			holder.item3Mask = (ImageView) view.findViewById(R.id.item3_mask);

			holder.item1Layout = (RelativeLayout) view.findViewById(R.id.item1_layout);
			holder.item2Layout = (RelativeLayout) view.findViewById(R.id.item2_layout);
			holder.item3Layout = (RelativeLayout) view.findViewById(R.id.item3_layout);

			view.setTag(holder);
		} else {
			holder = (MultiTalkersHolder) view.getTag();
		}

		// A row past the end, or a missing holder or list, gets no view; the bound below matches
		// the row count from getCount.
		if (holder == null || mList == null || position < 0) {
			return null;
		}
		if (position >= (int) Math.ceil(1.0 * mList.size() / columnCount)) {
			return null;
		}
		// A recycled row may still show slots and icons from its last position, so everything is
		// hidden and the masks reset before filling.
		initHolderView(holder);

		// The first slot always exists, since row p only exists when index 3p is in the list; a
		// null entry there becomes an add button.
		Userinfo item1 = mList.get(position * columnCount);
		if (item1 == null) {
			setAddIcon(holder.item1Mask);
			holder.item1Name.setText("");
		} else {
			SetHeadIcon(item1, holder.item1Icon, item1.getOnline());
			holder.item1Name.setText(item1.getShowName());
			onlineSet.add(item1);
		}
		// The tag carries the member, or null for an add slot, and onClick uses it to pick its
		// action.
		holder.item1Mask.setTag(item1);
		holder.item1Mask.setOnClickListener(this);

		// Slots 2 and 3 are shown only when their index exists; row 2 of a 7-member list has index
		// 6 only, so both stay invisible.
		if (position * columnCount + 1 < mList.size()) {
			holder.item2Layout.setVisibility(View.VISIBLE);
			Userinfo item2 = mList.get(position * columnCount + 1);
			if (item2 == null) {
				setAddIcon(holder.item2Mask);
				holder.item2Name.setText("");
			} else {
				SetHeadIcon(item2, holder.item2Icon, item2.getOnline());
				holder.item2Name.setText(item2.getShowName());
				onlineSet.add(item2);
			}
			holder.item2Mask.setTag(item2);
			holder.item2Mask.setOnClickListener(this);
			if (position * columnCount + 2 < mList.size()) {
				holder.item3Layout.setVisibility(View.VISIBLE);
				Userinfo item3 = mList.get(position * columnCount + 2);
				if (item3 == null) {
					setAddIcon(holder.item3Mask);
					holder.item3Name.setText("");
				} else {
					SetHeadIcon(item3, holder.item3Icon, item3.getOnline());
					holder.item3Name.setText(item3.getShowName());
					onlineSet.add(item3);
				}
				holder.item3Mask.setTag(item3);
				holder.item3Mask.setOnClickListener(this);
			}
		}
		return view;
	}

	private void setAddIcon(ImageView view) {
		view.setImageResource(R.drawable.add_talkers_bg);// 设置添加按钮
	}

	private void initHolderView(MultiTalkersHolder holder) {
		holder.item2Layout.setVisibility(View.INVISIBLE);
		holder.item3Layout.setVisibility(View.INVISIBLE);
		holder.item1Icon.setVisibility(View.INVISIBLE);
		holder.item2Icon.setVisibility(View.INVISIBLE);
		holder.item3Icon.setVisibility(View.INVISIBLE);
		holder.item1Mask.setImageResource(R.drawable.current_talker_mask);
		holder.item2Mask.setImageResource(R.drawable.current_talker_mask);
		holder.item3Mask.setImageResource(R.drawable.current_talker_mask);

	}

	/**
	 * Uses the cached head when present; otherwise shows the default head and queues what
	 * loadAsyncTask must fetch. A nonzero isOnline draws the icon in gray.
	 */
	private void SetHeadIcon(Userinfo item, ImageView icon, int isOnline) {
		String url = item.getIconUrl();
		icon.setVisibility(View.VISIBLE);

		Bitmap bit = headCache.get(url);
		if (bit != null) {
			if(isOnline != 0){
				icon.setImageBitmap(BitmapUtils.grayBitmap(bit));
			}else{
				icon.setImageBitmap(bit);
			}
		} else {
			if (!TextUtils.isEmpty(url)) {
				headSet.add(url);
			} else {
				// With no URL and getHadHead of 0, the user's id is queued for a profile load.
				if (item.getHadHead() == 0) {
					Userinfo info = item;
					noHeadSet.add(info.getId());
				}
			}
			// A profile older than a day, or stamped in the future, is queued again and restamped
			// now, so redraws within the next day don't queue it again.
			long time = System.currentTimeMillis() - item.getLastUpdateProfile();
			if ((time > 24 * 3600 * 1000) || (time < 0)) {
				noHeadSet.add(item.getUserId());
				item.setLastUpdateProfile(System.currentTimeMillis());
			}
			if(isOnline != 0){
				icon.setImageBitmap(BitmapUtils.grayBitmap(defaultIcon));
			}else{
				icon.setImageBitmap(defaultIcon);
			}
		}
	}

	@Override
	public void loadAsyncTask() {
		AsyncImageLoader.loadHeads(headSet, MultiTalkersAdapter.this,
				mActivity, headCache, 2, maxVisibleItems * columnCount);
		AsyncImageLoader.loadOnlineStatus(onlineSet, MultiTalkersAdapter.this,
				mActivity, maxVisibleItems * columnCount, mOnlineCache);

		if (noHeadSet.size() > 0) {
			AsyncImageLoader.loadProfiles(noHeadSet, MultiTalkersAdapter.this,
					mActivity, maxVisibleItems * columnCount);
		}
	}

	@Override
	public void onClick(View v) {
		// Userinfo tags are read as BaseUser; a null tag means the add slot was tapped.
		BaseUser baseUser = (BaseUser) v.getTag();
		if (baseUser != null) {
			Intent intent = new Intent(mActivity, FriendInfoActivity.class);
			intent.setAction("action_userinfo");
			intent.putExtra("userId", baseUser.getUserId());
			intent.putExtra("name", baseUser.getUserName());
			intent.putExtra("iconpath", baseUser.getIconUrl());
			mActivity.startActivity(intent);
		} else {
			// The invite screen gets the ids of the current members, skipping add slots, and
			// reports back under request code 5.
			Intent i = new Intent(mActivity, WxFriendsActivity.class);
			i.setAction("com.tb.messenger.friend.invite");
			ArrayList<String> list = new ArrayList<String>();
			for (Userinfo info : mList) {
				if (info != null) {
					list.add(info.getUserId());
				}
			}
			i.putStringArrayListExtra("userIds", list);
			mActivity.startActivityForResult(i, 5);
		}

	}

	public int getMaxVisibleItems() {
		return maxVisibleItems;
	}

	public void setMaxVisibleItems(int maxVisibleItems) {
		this.maxVisibleItems = maxVisibleItems;
	}
}

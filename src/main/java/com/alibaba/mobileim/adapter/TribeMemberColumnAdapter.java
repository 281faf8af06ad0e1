/*
 * Shows tribe members in the shared contact row and adds role badges, tribe nicknames, and head
 * images drawn round or plain according to the member's online value. While rows are bound,
 * setHeadView fills three pending sets: image urls missing from this class's bitmap cache, user
 * ids flagged as having no head, and members whose entry in the shared friend-online map is
 * missing or older than the configured expire time. loadAsyncTask passes each set to AsyncLoader
 * with maxVisibleItem, and the online load reports to a TribeMemberOnlineListener. The public
 * handler and resort fields hold a Handler and a TribeMemberResortRunnable bound to this adapter.
 */
package com.alibaba.mobileim.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.Userinfo;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import unnamed.AsyncLoader;
import unnamed.BitmapCache;
import unnamed.BitmapUtil;
import unnamed.Contact;
import unnamed.ContactList;
import unnamed.ContactManager;
import unnamed.IAsyncLoadAdapter;
import unnamed.OnlineConfig;
import unnamed.TribeMemberOnlineListener;
import unnamed.TribeMemberResortRunnable;

public class TribeMemberColumnAdapter extends UserColumnAdapter {
	private Bitmap admin;
	private Bitmap host;
	private Set headSet;
	private Set noHeadSet;
	private Set onlineSet;
	/**
	 * Maps a user id to a timestamp that setHeadView subtracts from System.currentTimeMillis().
	 */
	private Map wwFriendOnlineCache = ContactManager.getInstance().getFriendOnlineMap();
	/**
	 * This cache is separate from the parent's private one, so heads loaded through headSet here
	 * are found only by this class's setHeadView.
	 */
	private BitmapCache bitmapCache = BitmapCache.create(4);

	public TribeMemberColumnAdapter(Context context, ContactList list) {
		super(context, list);
		admin = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.tribe_master);
		host = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.tribe_host);
		headSet = new LinkedHashSet();
		noHeadSet = new LinkedHashSet();
		onlineSet = new LinkedHashSet();
	}

	@Override
	public void loadAsyncTask() {
		// The parent first loads its own headSet, which holds paths queued by super.setHeadView
		// for contacts that are not Userinfo.
		super.loadAsyncTask();
		AsyncLoader.load(headSet, this, context, bitmapCache,
				2, maxVisibleItem);
		AsyncLoader.load(noHeadSet, (IAsyncLoadAdapter) this, context, maxVisibleItem);
		AsyncLoader.load(onlineSet, this, context,
				maxVisibleItem, wwFriendOnlineCache,
				new TribeMemberOnlineListener(this));

	}
	
	public Handler handler = new Handler();
	public Runnable resort = new TribeMemberResortRunnable(this);

	@Override
	protected void setTypeView(ImageView typeView, Contact cu) {
		// x == (x | 2) holds when bit 2 is set, so a type with both bits set, such as 6, shows the
		// admin badge rather than the host one.
		if (cu.getType() == (cu.getType() | 2)) {
			typeView.setImageBitmap(admin);
			typeView.setVisibility(View.VISIBLE);
		} else if (cu.getType() == (cu.getType() | 4)) {
			typeView.setImageBitmap(host);
			typeView.setVisibility(View.VISIBLE);
		} else {
			typeView.setVisibility(View.GONE);
		}
	}

	/**
	 * 重载父类方法，优先按群昵称显示
	 */
	@Override
	protected void setShowName(TextView nameView, Contact cu) {
		if (cu instanceof Userinfo) {
			Userinfo userinfo = (Userinfo) cu;
			// An empty tribe nickname falls back to the user name, not to the parent's show name
			// or formatted id.
			if(!TextUtils.isEmpty(userinfo.getTribeNick())){
				nameView.setText(userinfo.getTribeNick());
			}else{
				nameView.setText(userinfo.getUserName());
			}
		} else {
			super.setShowName(nameView, cu);
		}
	}

	@Override
	protected void setHeadView(ImageView headView, Contact cu) {
		if (cu instanceof Userinfo) {
			Userinfo userinfo = (Userinfo) cu;
			Bitmap headBap = bitmapCache.get(userinfo.getShowImagePath());
			String userId = userinfo.getId();
			int online = userinfo.getOnline();
			long expireTime=0l;
			// A null map queues nothing. Otherwise a missing id, or an entry older than
			// getOnlineExpireTime in milliseconds, queues the member; for example, an entry 600000
			// ms old with an expire time of 300000 is queued.
			if (wwFriendOnlineCache != null
					&& wwFriendOnlineCache.containsKey(userId)) {
				expireTime = (Long) wwFriendOnlineCache.get(userId);
				if ((System.currentTimeMillis() - expireTime) > OnlineConfig
						.getOnlineExpireTime()) {
					onlineSet.add(userinfo);
				}
			} else if (wwFriendOnlineCache != null
					&& !wwFriendOnlineCache.containsKey(userId)) {
				onlineSet.add(userinfo);
			}
			boolean isOffline=true;
			// Any nonzero online value counts as online, so a cached head is drawn round, while
			// offline members get the cached bitmap unchanged.
			if(online!=0){
				isOffline=false;
			}
			if (headBap != null) {
				if (isOffline) {
					headView.setImageBitmap(headBap);
				} else {
					headView.setImageBitmap(BitmapUtil.toRound(headBap));
				}
			} else {
				// A url takes priority; without one, a getHadHead of 0 queues the user id, and in
				// every other case nothing is queued.
				if (!TextUtils.isEmpty(userinfo.getIconUrl())) {
					headSet.add(userinfo.getIconUrl());
				} else if (userinfo.getHadHead() == 0) {
					noHeadSet.add(userinfo.getUserId());
				}
				// Here only an online value of exactly 1 rounds the default head, unlike the
				// nonzero test used for cached heads above.
				if (userinfo.getOnline() == 1) {
					headView.setImageBitmap(BitmapUtil
							.toRound(bitmapHead));
				} else {
					headView.setImageBitmap(bitmapHead);
				}
			}
		} else {
			super.setHeadView(headView, cu);
		}
	}

}

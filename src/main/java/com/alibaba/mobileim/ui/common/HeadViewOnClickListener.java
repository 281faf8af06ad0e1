/*
 * Handles taps on avatar views whose R.id.head tag holds a user id. A tap opens the current user's
 * own settings profile, a public platform account page, or a friend profile started for a result
 * with viewFriendInfoCode. The conversation type given at construction only picks the page name
 * sent with each click statistic.
 */
package com.alibaba.mobileim.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.ui.pub.PublicPlatformAccountInfoActivity;
import com.alibaba.mobileim.ui.setting.SettingProfileActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/**
 * 类说明：头像点击listener 
 */
public class HeadViewOnClickListener implements View.OnClickListener  {
	/**
	 * Request code for the friend profile screen; the hosting Activity receives it back in
	 * onActivityResult.
	 */
	public static final int viewFriendInfoCode=234;
	/** 对话框上下文 Activity **/
	private Activity context; // 上下文
	private IWangXinAccount mAccount;
	private String pageName;
	public HeadViewOnClickListener(Activity context, IWangXinAccount account,
			int conversationType) {
		this.context = context;
		this.mAccount=account;
		// Default page name, kept for any conversation type other than public, room or tribe.
		pageName="WangXin_Chat";
		if(conversationType == ConversationType.WxConversationType.Public.getValue()){
			pageName="WangXin_AllsparkList";
		}else if(conversationType == ConversationType.WxConversationType.Room.getValue()){
			pageName="WangXin_MultiChat";
		}else if(conversationType == ConversationType.WxConversationType.Tribe.getValue()){
			pageName="WangXin_GroupChat";
		}
	}

	@Override
	public void onClick(View view) {
		if(null == view || null == view.getTag(R.id.head) || null == context) {
			return;
		}
		
		String profileId = (String)view.getTag(R.id.head);
		// A match between the account's lid and the tagged id means the user tapped their own
		// avatar.
		if(mAccount != null && mAccount.getLid().equals(profileId)) { //显示自己的信息
			TBS.Adv.ctrlClicked(pageName, CT.Button, "MyselfAvatar");
			Intent intent = new Intent(context, SettingProfileActivity.class);
			context.startActivity(intent);
		}else if(!"10086".equals(profileId)){

			// Ids that AccountUtils does not classify as public-platform ids open the friend
			// profile; the literal id checked just above skips all navigation and statistics.
			if(!AccountUtils.isCnPublicUserId(profileId)){
				Intent intent = new Intent(context, FriendProfileActivity.class);
				intent.putExtra("userId", profileId);
				IContactManager contactManager = mAccount != null ? mAccount.getContactManager() : null;
				if (null != contactManager) {
					IContact user = contactManager.getContact(profileId);
					// The display name is added only for known contacts; otherwise the profile
					// receives just the id.
					if (user != null) {// 保证不会跳转到陌生人资料
						WxLog.d("dxh","user.getShowName():"+user.getShowName());
						intent.putExtra("name", user.getShowName());
					}
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				context.startActivityForResult(intent, viewFriendInfoCode);
			}else{
				Intent intent = new Intent(context, PublicPlatformAccountInfoActivity.class);
				intent.putExtra("public_platform_userid", profileId);
				context.startActivity(intent);
			}
			if(profileId != null) {
				// Ids without a colon are logged as Head=0, and ids with one as Head=1.
				boolean isOnlineType =  !profileId.contains(":");
				TBS.Adv.ctrlClicked(pageName, CT.Button, "EachAvatar", isOnlineType?"Head=0":"Head=1");
			}
		}
	}
}

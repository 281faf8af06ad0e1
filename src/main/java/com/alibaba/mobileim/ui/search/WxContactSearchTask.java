/*
 * Shows contact search results as list rows and handles taps on them. Rows are built by
 * inflateView, which reuses or inflates a view through initView and then fills it through
 * setupViewContent. The constructor caches the current account's conversation manager, and every
 * public-account row tap uses it. Tapping a row opens a chat. A Contact opens one directly. A
 * PubContact first asks for a public conversation, and its chat opens from
 * CreateConversationResult.onSuccess. Tapping an avatar opens a profile screen for the Contact
 * stored on that avatar.
 */
package com.alibaba.mobileim.ui.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.search.task.ContactSearchTask;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.ui.pub.PublicPlatformAccountInfoActivity;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class WxContactSearchTask extends ContactSearchTask implements View.OnClickListener{
	/**
	 * One callback instance is shared by all public-account conversation requests from this task.
	 * Its msgTime is sent as the extra_load_msg value when the chat opens.
	 */
	private IWxCallback mCreateConversionResult = new CreateConversationResult();
	private IWangXinAccount mAccount;
	/**
	 * Buffer for the "nick(shortId)" label. It is created on first use and cleared before each
	 * row, so text from an earlier row never carries over.
	 */
	private StringBuilder tempSB;

	private final IConversationManager mConversationManager;


	/**
	 * Stored as the row view's tag, so a recycled row gets its avatar and title views without
	 * another findViewById lookup.
	 */
	private static class ViewHolder {
		WXNetworkImageView headView;
		TextView middleContent;
	}


	public WxContactSearchTask() {
		super();
		// No field initializer sets mAccount, so it is always fetched here. The account must be
		// non-null: WxFTSSearchActivity only builds this task after it has checked that.
		if (mAccount == null) {
			mAccount = WangXinApi.getInstance().getAccount();
		}
		mConversationManager = mAccount.getConversationManager();
	}

	@Override
	public void prepareData(UserContext userContext, Context context) {
		super.prepareData(userContext, context);
	}

	@Override
	public View inflateView(View convertView, ViewGroup parent, int position,
			SearchResultData searchResultData) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = initView(convertView, parent, inflater);
		convertView = setupViewContent(convertView, position, searchResultData);
		return convertView;
	}

	@Override
	public View initView(View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		// Only a null convertView is inflated. A recycled view is expected to already carry the
		// ViewHolder tag set here.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.fts_search_result_contact_item, parent, false);
			ViewHolder mviewHolder = new ViewHolder();
			mviewHolder.headView = (WXNetworkImageView) convertView
					.findViewById(R.id.head);
			mviewHolder.middleContent = (TextView) convertView
					.findViewById(R.id.middle_content);
			convertView.setTag(mviewHolder);
		}
		return convertView;
	}

	@Override
	public View setupViewContent(View convertView, int position,
			SearchResultData searchResultData) {
		// inflateView always runs initView first, so the tag is a ViewHolder.
		ViewHolder mviewHolder = (ViewHolder) convertView.getTag();
		Contact contact = (Contact) searchResultData.getSearchable();
		// Defaults to true when the preference has never been saved.
		boolean showTribeMemberNick = IMPrefsTools.getBooleanPrefs(mContext, "showTribeMemberNick", true);
		// The avatar keeps its row's Contact under the R.id.head key, so onClick can tell which
		// row's avatar was tapped.
		mviewHolder.headView.setTag(R.id.head, contact);
		mviewHolder.headView.setLoadFeatureType(1);
		mviewHolder.headView.setIMImageUrl(contact.getAvatarPath());
		mviewHolder.headView.setOnClickListener(this);
		if(showTribeMemberNick){
			if (!TextUtils.isEmpty(contact.getTribeNick())) {
                if (tempSB == null)
                    tempSB = new StringBuilder();
                else
                    tempSB.delete(0, tempSB.length());
                // Example: nick "Tom" with short id "tom01" shows "Tom(tom01)". If the nick equals
                // the short id, say both are "tom01", only "tom01" is shown, to avoid repeating
                // it.
                if (!contact.getTribeNick().equals(contact.getShortUserid())) {
                    tempSB.append(contact.getTribeNick());
                    tempSB.append("(");
                    tempSB.append(contact.getShortUserid());
                    tempSB.append(")");
                } else {
                    tempSB.append(contact.getTribeNick());
                }
                mviewHolder.middleContent.setText(tempSB.toString());
			} else {
                // With no tribe nick, the row falls back to the show name, passed through
                // matcherSearchTitle just like the branch where the setting is off.
                mviewHolder.middleContent.setText(searchResultData
						.matcherSearchTitle(contact.getShowName()));
			}
		}else{
	        mviewHolder.middleContent.setText(searchResultData
	                .matcherSearchTitle(contact.getShowName()));
		}
		return convertView;
	}

	@Override
	public void onItemClick(SearchResultData searchResultData) {
		// fromTag is static and set by WxFTSSearchActivity from its launching intent. It picks the
		// analytics label for this click.
		if ("Page_WangXin_FTS_Search_From_Contact"
				.equals(WxFTSSearchActivity.fromTag)) {
			UTWrapper.controlClick(
					WxFTSSearchActivity.pageName,
					"ConContact");
		} else {
			UTWrapper
					.controlClick(
							WxFTSSearchActivity.pageName,
							"MsgContact");
		}
		ISearchable searchable = searchResultData.getSearchable();
		// A Contact opens chat straight away, with an app key derived from its lid. A PubContact
		// waits on the asynchronous conversation callback. Any other or null searchable does
		// nothing.
		if (searchable != null && searchable instanceof Contact) {
			Contact contact = (Contact) searchable;
			Intent intent = ((YWIMKit)mUserContext.getIMKit()).getChattingActivityIntent(contact.getUserId(),AccountInfoTools.getAppkeyFromUserId(contact.getLid()));
			mContext.startActivity(intent);
		}else if (searchable != null && searchable instanceof PubContact) {
			PubContact contact = (PubContact) searchable;
			mConversationManager.createPubConversation(contact.getLid(),
					mCreateConversionResult);
		}
	}

	@Override
	public void onClick(View v) {
		// This tag is set in setupViewContent. PubContact is tested first, so it gets the public
		// account screen.
		Object tag = v.getTag(R.id.head);
		 if (tag instanceof PubContact) {
			PubContact contact = (PubContact) tag;
			Intent intent = new Intent(mContext, PublicPlatformAccountInfoActivity.class);
			intent.putExtra("public_platform_userinfo", contact);
			intent.putExtra("from_friends", true);
			this.mContext.startActivity(intent);
		} else if(tag instanceof Contact){
			Contact contact = (Contact) tag;
			Intent intent = new Intent(mContext,FriendProfileActivity.class);
	        intent.putExtra("name", contact.getShowName());
		    intent.putExtra("userId", contact.getId());
		    intent.putExtra("iconpath", contact.getAvatarPath());
		    mContext.startActivity(intent);
		}
	}
	
	
	/**
	 * onSuccess expects result[0] to be the target user id as a String. Errors and progress
	 * reports are ignored, so a failed request opens nothing.
	 */
	private class CreateConversationResult implements IWxCallback {
		private long msgTime;

		public void setMsgTime(long msgTime) {
			this.msgTime = msgTime;
		}

		@Override
		public void onSuccess(Object... result) {
			String userId = (String) result[0];
			startP2PConversion(userId, msgTime);
		}

		@Override
		public void onError(int code, String info) {

		}

		@Override
		public void onProgress(int progress) {
			
		}

	}
	/**
	 * Opens the P2P chat for targetId and passes msgTime as extra_load_msg.
	 */
	private void startP2PConversion(String targetId, long msgTime) {
		Intent intent = ChattingUtil.getP2PIntent(mContext, targetId);
		intent.putExtra("extra_load_msg", msgTime);
		mContext.startActivity(intent);
	}
}

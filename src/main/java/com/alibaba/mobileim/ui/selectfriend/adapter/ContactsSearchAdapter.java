/*
 * Renders ISearchable search results as single-line rows with an avatar and a title, and picks the
 * layout from the item's runtime type: Contact, IXTribeItem, WxExtraInfo or YWTribeMember. init
 * stores the displayed list, the user context, a ContactHeadParser and a tribe-nick preference,
 * and getView and setShowName depend on those values. For Contact rows, a custom profile can
 * override the avatar and the title, and otherwise setShowName builds the title. Tribe and member
 * rows get their avatars later, through ContactHeadParser callbacks.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.kit.common.IMProfileUtil;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.selectfriend.WxExtraInfo;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportContactsSearchAdapter;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.sdk.android.support.R;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.taobao.qui.component.listitem.CoSingleLineItemView;

import java.util.List;

public class ContactsSearchAdapter extends WwAsyncBaseAdapter implements
		View.OnClickListener,IXSupportContactsSearchAdapter {
	/**
	 * Displayed list, held by reference from init; getCount and getItem treat null as empty.
	 */
	private List<ISearchable> mContactlist;

	private Activity mContext;
	private ContactHeadParser mHelper;
	private boolean  mShowShopNew = true;

	private boolean needShowTribeNick;

	private UserContext userContext;
	
	@Override
	public void init(Activity context, List<ISearchable> mContactlist,YWIMKit ywIMKit) {
		this.mContactlist = mContactlist;
		mContext = context;
		userContext = ywIMKit.getUserContext();
		mHelper = new ContactHeadParser(context, this, ywIMKit.getUserContext());
		// The preference is read once, with a default of true; later changes are not picked up by
		// this instance.
		needShowTribeNick = IMPrefsTools.getBooleanPrefs(mContext, "showTribeMemberNick", true);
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
		CoSingleLineItemView contactView;
		// Reused rows keep their earlier title and avatar, so a row whose item matches none of the
		// branches below shows stale content.
		if (convertView != null) {
			contactView = (CoSingleLineItemView) convertView;
		} else {
			contactView = new CoSingleLineItemView(mContext);
			contactView.setType(CoSingleLineItemView.ItemType.BIG);
			contactView.showDividerMargin(true);
			convertView = contactView;
		}
		if (mContactlist != null) {
			ISearchable select = mContactlist.get(position);
			if (select != null && select instanceof Contact) {
				final Contact search = ((Contact) select);
				final YWImageLoadHelper helper = new YWImageLoadHelper(
						mContext, contactView.getHeadImageView());
				helper.setDefaultImageResource(R.drawable.aliwx_head_default);
				helper.setImageUrl(search.getAvatarPath());
				
				 // The custom profile is looked up as a tribe-chat profile; its avatar and its
				 // show name each take priority only when non-empty, and the two are decided
				 // independently.
				 IYWContact businessInfo = IMProfileUtil.getCustomProfileInfo( userContext,search.getUserId() ,
						 search.getAppKey() , YWProfileCallbackParam.ProfileType.TribeChat);
				 if( businessInfo !=  null && !TextUtils.isEmpty(businessInfo.getAvatarPath())){ 
					 helper.setImageUrl(businessInfo.getAvatarPath());
				 }else{
					 helper.setImageUrl(search.getAvatarPath());
				 }
				 if(businessInfo != null && !TextUtils.isEmpty(businessInfo.getShowName()) ){
					 contactView.setTitleText(businessInfo.getShowName());
				 }else{
					 setShowName(contactView, search);
				 }
			} else if (select != null && select instanceof IXTribeItem) {
				IXTribeItem tribeItem = ((IXTribeItem) select);

				// The title comes straight from the item; the avatar changes only when the parser
				// reports success, and onError leaves the default tribe image.
				contactView.setTitleText(select.getShowName());
				final YWImageLoadHelper helper = new YWImageLoadHelper(
						mContext, contactView.getHeadImageView());
				helper.setDefaultImageResource(R.drawable.aliwx_tribe_head_default);

				mHelper.parse(tribeItem,
						new ContactHeadParser.ContactHeadParserCallback() {

							@Override
							public void onError(Bitmap bitmap) {
							}

							@Override
							public void onSuccess(String resId,boolean isNetPath) {
								helper.setImageUrl(resId,!isNetPath);
							}
						});
			}else if(select != null && select instanceof WxExtraInfo){
				final YWImageLoadHelper helper = new YWImageLoadHelper(
						mContext, contactView.getHeadImageView());
				helper.setDefaultImageResource(R.drawable.aliwx_icon_search_avatar);
				// An empty icon keeps the default search avatar.
				if(!TextUtils.isEmpty(select.getIcon())){
					helper.setImageUrl(select.getIcon());
				}
				
				// Without a show name, the title is a fixed label meaning "network search"
				// followed by the info text; e.g. info "abc" gives that label plus " abc".
				if(TextUtils.isEmpty(select.getShowName())){
					contactView.setTitleText("网络搜索 "+((WxExtraInfo)select).getInfo());
				}else{
					contactView.setTitleText(select.getShowName());
				}
			}else if (select != null && select instanceof YWTribeMember) {
				YWTribeMember tcSearchable = ((YWTribeMember) select);
				contactView.setTitleText(tcSearchable.getShowName());
				final YWImageLoadHelper helper = new YWImageLoadHelper(
						mContext, contactView.getHeadImageView());
				helper.setDefaultImageResource(R.drawable.aliwx_head_default);
				mHelper.parse(tcSearchable.getUserId(),tcSearchable.getAppKey(), true,
						new ContactHeadParser.ContactHeadParserCallback() {

							@Override
							public void onError(Bitmap bitmap) {
							}

							@Override
							public void onSuccess(String resId,boolean isNetPath) {
								helper.setImageUrl(resId,!isNetPath);
							}
						});
			}
		}
		return convertView;
	}

	/**
	 * Buffer shared across calls and emptied before each reuse to build the tribe-nick title.
	 */
	private StringBuilder tempSB;

	protected void setShowName(CoSingleLineItemView contactView,IContact contact) {
		// For the app id tested here, the title is the tribe show name for the long id, falling
		// back to the child-account part of that id; all other apps follow the tribe-nick rules
		// below.
		if( userContext.getAppid() == 164738 ){
			String longID = contact.getUserId();
			String appKey = AccountInfoTools.getAppkeyFromUserId(contact.getLid());
			String tribeShowName = IMUtility.getTribeShowName(userContext,  longID,  appKey, "");
			if( !TextUtils.isEmpty(tribeShowName)){
				contactView.setTitleText(tribeShowName);
			}else{
				contactView.setTitleText(AccountUtils.getChildAccountId(longID));
			}
		}else{
			if (needShowTribeNick) {
				// This path casts to Contact, which holds because getView calls it only for
				// Contact items. The title is the nick alone when it equals the short user id,
				// otherwise "nick(shortId)", e.g. "Ann" and "ann01" give "Ann(ann01)".
				if (!TextUtils.isEmpty(((Contact)contact).getTribeNick())) {
					if(tempSB == null){
						tempSB = new StringBuilder();
					}else {
						tempSB.delete(0,tempSB.length());
					}
					if(!((Contact)contact).getTribeNick().equals(((Contact)contact).getShortUserid())){
						tempSB.append(((Contact)contact).getTribeNick()).append("(")
								.append(((Contact)contact).getShortUserid()).append(")");
					}else {
						tempSB.append(((Contact)contact).getTribeNick());
					}
					contactView.setTitleText(tempSB.toString());
				} else {
					contactView.setTitleText(contact.getShowName());
				}
			} else {
				contactView.setTitleText(contact.getShowName());
		    }				
		}
	}

	private class ViewHolder {
		TextView name;
		TextView selectName;
		WXNetworkImageView headView;
	}

	@Override
	public void loadAsyncTask() {
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag(R.id.name);
		if (obj instanceof Contact) {
		} else if (obj instanceof IXTribeItem) {
		}
	}

}

/*
 * Renders tribe members as list rows, binding each contact's avatar, display name and, for tribe
 * types other than discussion groups and enterprise tribes, a role badge into a recycled
 * single-line item view. At most one member is selected at a time: its lid is kept in
 * mSelectedContact, onItemClick toggles it, setShowCheckBox(false) and clearCheckedStatus reset
 * it, and getView ticks the checkbox only on the row whose lid matches. Avatar loading for the
 * visible rows is handed to a head-load helper through loadAsyncTask, bounded by maxVisibleItem
 * from the parent adapter.
 */
package com.alibaba.mobileim.tribeinfo.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.tribe.R;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.taobao.qui.component.listitem.CoSingleLineItemView;

import java.util.ArrayList;
import java.util.List;

public class TribeMemberColumnAdapter extends FilterNormalContactsAdapter {
	/**
	 * The same list is also passed to the parent adapter; getView reads rows from this field while
	 * getItem reads the parent's mContactList.
	 */
	private List mTriMemberList = new ArrayList();
	private long mTribeId;
	private boolean mShowCheckBox;
	private int mTribeType = YWTribeType.CHATTING_TRIBE.type;
	private final UserContext userContext;
	/**
	 * Lid of the single checked member; an empty string means nothing is selected.
	 */
	private String mSelectedContact;
	private static final String TAG = "TribeMemberColumnAdapter";
	
	private YWContactHeadLoadHelper mHelper;
	public TribeMemberColumnAdapter(Activity activity, List<IWxContact> triMemberList, long tribeId, int tribeType, UserContext userContext) {
		super(activity, triMemberList, userContext);
		mTriMemberList = triMemberList;
		this.userContext = userContext;
		this.mTribeId=tribeId;
		this.mTribeType=tribeType;
		bitmapCache = IMBitmapCache.getInstance(4);
		mHelper = new YWContactHeadLoadHelper(activity, userContext, this, 1, 0);
	}

	@Override
	public void notifyDataSetChangedWithAsyncLoad(){
		super.notifyDataSetChangedWithAsyncLoad();
	}
	
	
	@Override
	public void loadAsyncTask(){
		// The helper is given the visible-row bound before loading so it fetches heads only for
		// those rows.
		mHelper.setMaxVisible(maxVisibleItem);
		mHelper.loadAyncHead();
	}

	@Override
	public int getCount() {
		return super.getCount();
	}
	
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoSingleLineItemView itemView = null;
		// Every view this method returns is built in this branch, so a recycled convertView is
		// always a CoSingleLineItemView and the cast below holds.
		if (convertView == null) {
			itemView = new CoSingleLineItemView(mContext);
			itemView.setType(CoSingleLineItemView.ItemType.BIG);
			itemView.showDividerMargin(true);
			convertView = itemView;
		} else {
			itemView = (CoSingleLineItemView) convertView;
		}
		
		// Positions past the member list, null contacts and contacts without a lid get the view
		// back without any rebinding.
		if(mTriMemberList !=null && position < mTriMemberList.size()){
			IContact contact = (IContact) mTriMemberList.get(position);
			if(contact == null || TextUtils.isEmpty(contact.getLid())){
				return convertView;
			}
			YWImageLoadHelper helper = new YWImageLoadHelper(mContext, itemView.getHeadImageView());
			helper.setDefaultImageResource(R.drawable.aliwx_head_default);

			helper.setImageUrl(contact.getAvatarPath());
			//显示联系人名称
			setShowName(itemView, contact);
			if(mTribeType != YWTribeType.CHATTING_GROUP.type && mTribeType != YWTribeType.CHATTING_ENTERPRISE.type)//讨论组和企业群不显示成员角色
				setTypeView(itemView,contact);
			if(mShowCheckBox){
				itemView.showCheckBox(true);
			} else {
				itemView.showCheckBox(false);
			}
			// The checked state is written on every bind because a recycled view keeps the state
			// of the row it last showed.
			if(contact.getLid().equals(mSelectedContact)){
				itemView.mCheckBox.setChecked(true);
			} else {
				itemView.mCheckBox.setChecked(false);
			}
		}

		return convertView;
	}
	
	protected void setTypeView(CoSingleLineItemView itemView, IContact contact){
		ImageView roleView = new ImageView(mContext);
		// The role is a bit set, and role==(role|4) holds exactly when bit 4 is set: role 6 shows
		// the host badge since 6|4 is 6, while role 2 fails that test (2|4 is 6) and matches the
		// manager test instead.
		int role=((IWxContact)contact).getIdTribeTag(mTribeId);
		// 4：群主，2：管理员
		if(role==(role|4)){
			roleView.setImageResource(R.drawable.aliwx_tribe_host);
		}else if(role==(role|2)){
			roleView.setImageResource(R.drawable.aliwx_tribe_manager);
		}else{
			itemView.mCustomLayout.setVisibility(View.GONE);
		}
		itemView.addCustomView(roleView);
	}
	
	protected void setShowName(CoSingleLineItemView itemView, IContact contact) {
		// For ordinary tribes the title is the tribe show name with the short account appended
		// when the two differ, e.g. show name "nick" and account "id1" give "nick(id1)";
		// enterprise and work tribes take the other branch.
		if(mTribeType != YWTribeType.CHATTING_ENTERPRISE.type && mTribeType != YWTribeType.CHATTING_WORK.type){
			String account = AccountUtils
					.getShortUserID(contact.getLid());
			String showName=IMUtility.getTribeShowName(userContext,AccountInfoTools.getShortUserID(contact.getLid()),
					AccountInfoTools.getAppkeyFromUserId(contact.getLid()),((IWxContact)contact).getTribeNick());
			if (!account.equals(showName)) {
				showName = showName + "(" + account + ")";// 显示形式：昵称
															// (account)
			}
			itemView.setTitleText(showName);
		}else{
			String showName="";
			String uid=contact.getUserId();
			String appkey=AccountInfoTools.getAppkeyFromUserId(contact.getLid());
			// There the name lookup runs only when the app id is 2 or the "showTribeMemberNick"
			// preference is true (default true); app id 1 always shows the raw user id, and an
			// empty lookup falls back to the child account id.
			if(YWChannel.getAppId()==2||IMPrefsTools.getBooleanPrefs(mContext, "showTribeMemberNick",true)){
				showName=IMUtility.getTribeShowName(userContext,uid, appkey,"");
				WxLog.v(TAG, "authorName: "+showName);
			}
			if(YWChannel.getAppId()==1){
				itemView.setTitleText(contact.getUserId());
			}else if(!TextUtils.isEmpty(showName)){
				itemView.setTitleText(showName);
			}else{
				showName=AccountUtils.getChildAccountId(uid);
				itemView.setTitleText(showName);
			}
		}
	}
	
	@Override
	protected void setShowContent(TextView contentText, IContact contact) {
		contentText.setText(contact.getSignatures());
	}
	
	public void setShowCheckBox(boolean showCheckBox) {
		mShowCheckBox = showCheckBox;
		// Hiding the checkboxes also drops the selection, so showing them again starts with every
		// row unchecked.
		if(!showCheckBox){
			mSelectedContact = "";
		}
	}
	
	/**
	 * Toggle rule: passing the currently selected id clears the selection and returns true, any
	 * other id becomes the new selection and returns false; item must not be null.
	 */
	public boolean onItemClick(View view, String item){
		boolean un = false;
		if(item.equals(mSelectedContact)){
			mSelectedContact = "";
			un = true;
		} else {
			mSelectedContact = item;
		}
		return un;
	}

	@Override
	public Object getItem(int position) {
		int size=mContactList.size();
		Object object = null;
		if (mContactList != null && position < size) {
			object = mContactList.get(position);
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position serves as the id.
		return position;
	}

	public void clearCheckedStatus() {
		mSelectedContact = "";
	}
}

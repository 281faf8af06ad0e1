/*
 * Shows the members of one tribe as rows with a head image, a display name, a host or manager
 * badge and an optional single-choice check box. The member list is the same list handed to the
 * superclass, and it is sorted in place with the tribe member comparator before each async
 * refresh. Head images load through a ContactHeadLoadHelper limited to the visible row count. The
 * name's maximum width shrinks to make room for the widest role badge measured so far. At most one
 * member, held by lid, is checked at a time.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TribeMemberColumnAdapter extends FilterNormalContactsAdapter {

	private List mTriMemberList = new ArrayList();
	private ContactHeadLoadHelper mHelper;
	private long mTribeId;
	private boolean mShowCheckBox;
	private String mSelectedContact;
	private boolean mShowMemberNick;
	private int screenWidth;
	private float density;

	private class ViewHolder {
		ImageView headView;//头像
		TextView nameView;
		CheckBox checkBox;
		TextView roleView;
	}

	public TribeMemberColumnAdapter(Activity context, List<IContact> contactList, long tribeId) {
		super(context, contactList);
		mTriMemberList = contactList;
		mTribeId = tribeId;
		bitmapCache = BitmapCache.getInstance(4);
		mHelper = new ContactHeadLoadHelper(context, this, 1);
		// Whether to prefer the tribe nick over the plain short ID, read once from preferences
		// with a default of true.
		mShowMemberNick = IMPrefsTools.getBooleanPrefs(mContext, "showTribeMemberNick", true);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		density = dm.density;
	}

	@Override
	public void notifyDataSetChangedWithAsyncLoad() {
		// Sorting happens before the superclass refresh so the redrawn rows and async loads follow
		// the sorted order.
		Collections.sort(mTriMemberList, ComparatorUtils.tribeMemberComparator);
		super.notifyDataSetChangedWithAsyncLoad();
	}

	@Override
	public void loadAsyncTask() {
		mHelper.setMaxVisible(maxVisibleItem);
		mHelper.loadAyncHead();
		mHelper.loadLazyImage();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled view whose tag is not this adapter's ViewHolder is inflated afresh instead of
		// being cast.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder )) {
			convertView = inflater.inflate(R.layout.tribe_member_column, null);
			viewHolder = new ViewHolder();
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			viewHolder.headView = (ImageView) convertView.findViewById(R.id.head);

			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tribe_member_nick);
			viewHolder.roleView = (TextView) convertView.findViewById(R.id.tribe_member_role);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (mTriMemberList != null && position < mTriMemberList.size()) {
			IContact contact = (IContact) mTriMemberList.get(position);
			// Rows whose contact is null or has an empty lid keep whatever the recycled view last
			// showed.
			if (contact != null && !TextUtils.isEmpty(contact.getLid())) {
				setHeadView(viewHolder.headView, contact);
				setShowName(viewHolder.nameView, contact);
				setTypeView(viewHolder.roleView, contact);
				setMaxWidth(viewHolder);
				if (mShowCheckBox) {
					viewHolder.checkBox.setVisibility(View.VISIBLE);
				} else {
					viewHolder.checkBox.setVisibility(View.GONE);
				}
				if (contact.getLid().equals(mSelectedContact)) {
					viewHolder.checkBox.setChecked(true);
				} else {
					viewHolder.checkBox.setChecked(false);
				}
			}
		}
		return convertView;
	}

	/**
	 * Widest role-badge text measured so far, in pixels; it only grows, so every later row
	 * reserves at least this much.
	 */
	private int mMaxLen;

	private void setMaxWidth(ViewHolder viewHolder) {
		float len = viewHolder.roleView.getPaint().measureText(viewHolder.roleView.getText().toString());
		if (len > mMaxLen) {
			mMaxLen = (int) len;
		}
		if(mShowCheckBox){
			// The fixed reserve is 126 dp with a check box and 91 dp without. For a 1080-pixel
			// screen at density 3 with mMaxLen 90, the name width is 1080 - 90 - 378 = 612 pixels,
			// or 717 pixels without the check box.
			int maxWidth = (int) (screenWidth -mMaxLen-density*(75+47+4));
			viewHolder.nameView.setMaxWidth(maxWidth);
		}else{
			int maxWidth = (int) (screenWidth - mMaxLen-density*(49 + 42));
			viewHolder.nameView.setMaxWidth(maxWidth);
		}
	}

	protected void setTypeView(TextView typeView, IContact contact) {
		// memberRole == (memberRole | n) holds exactly when bit n is set. For role 6, 6|4 is 6, so
		// the host badge wins over manager. For role 2, 2|4 is 6, so the check falls through to
		// the manager branch.
		int memberRole = ((IWxContact) contact).getIdTribeTag(mTribeId);
		// bit 4: host, bit 2: manager
		if (memberRole == (memberRole | 4)) {
			typeView.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.tribe_host_bg_orange));
			typeView.setText(mContext.getResources().getString(R.string.tribe_host));
			int padding = typeView.getPaddingRight();
			typeView.setPadding(padding,padding,padding,padding);
			typeView.setVisibility(View.VISIBLE);

		} else if (memberRole == (memberRole | 2)) {
			typeView.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.green_button_bg_nor));
			typeView.setText(mContext.getResources().getString(R.string.tribe_manager));
			typeView.setVisibility(View.VISIBLE);
		} else {
			typeView.setVisibility(View.GONE);
			// Text is cleared so a hidden badge measures as zero width in setMaxWidth.
			typeView.setText("");
		}

	}
    @Override
    protected  void setShowName(TextView showNameView,IContact contact){
    	 String showName = null;
        	String shortId = AccountUtils.getShortUserID(contact.getLid());
		if(mShowMemberNick){
    		showName = ((IWxContact)contact).getTribeNick();
    		if(TextUtils.isEmpty(showName)){
    			showName = contact.getShowName();
    		}
		}else{
    		showName = AccountUtils.getShortUserID(contact.getLid());
   	}
    	// The short ID is appended when it differs from the shown name, for example "Tom(tom123)".
    	// With nicks off, the name already equals the short ID, so nothing is added.
    	if(!shortId.equals(showName)){
    		showName += ("(" + shortId + ")");
    	}
	   showNameView.setText(showName);
    }

	@Override
	protected void setShowContent(TextView showContentView,IContact contact){
		showContentView.setText(contact.getSignatures());
	}

	@Override
	protected void setHeadView(ImageView headView, IContact contact) {
		mHelper.setOnlineHeadView(headView, contact);
	}

	public void setShowCheckBox(boolean showModel) {
		mShowCheckBox = showModel;
		if (!showModel) {
			mSelectedContact = "";
		}
	}

	/**
	 * Clicking the selected lid again clears the selection and returns true; any other lid
	 * replaces the selection and returns false.
	 */
	public boolean onItemClick(View view, String lid) {
		boolean clearAll = false;
		if (lid.equals(mSelectedContact)) {
			mSelectedContact = "";
			clearAll = true;
		} else {
			mSelectedContact = lid;
		}
		return clearAll;
	}
	
	public void clearCheckedStatus(){
		mSelectedContact = "";
	}
}

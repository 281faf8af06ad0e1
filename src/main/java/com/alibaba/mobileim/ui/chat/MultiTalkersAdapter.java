/*
 * Shows a contact list as a grid of rows with three slots each, and a null entry in the list
 * becomes an "add" slot. getCount and getView map each row to list indices with columnCount.
 * getView fills a recycled row and stores the contact, or null, as the tag of each slot's mask
 * view. onClick reads that tag and either opens the contact's profile or, for the add slot, opens
 * friend selection through the fragment. Head images load through ContactHeadLoadHelper, and
 * loadAsyncTask passes maxVisibleItems to it before loading.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.utility.Util;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

public class MultiTalkersAdapter extends WwAsyncBaseAdapter implements View.OnClickListener{
	private List<IContact> mList;
	/**
	 * Number of contacts per row; getCount and getView both divide or multiply by it, so changing
	 * it changes the row-to-index mapping in both places.
	 */
	private int columnCount = 3;
	private Activity mActivity;
	private Fragment mFragment;
	private ContactHeadLoadHelper mHelper;
	private int mCvsType;
	
	/**
	 * Stays 0 until setMaxVisibleItems is called, and is only read when loadAsyncTask hands it to
	 * the helper.
	 */
	private int maxVisibleItems=0;
	/**
	 * Caches the views of one row: three slots, each with a layout, head image, name and clickable
	 * mask, plus an employee tag that only slot 1 has.
	 */
	static class ViewHolder{
		RelativeLayout item1;
		ImageView item1ImageView;
		TextView item1TextView;
		ImageView item1Mask;
		ImageView employeeTag;
		RelativeLayout item2;
		ImageView item2ImageView;
		TextView item2TextView;
		ImageView item2Mask;
		
		RelativeLayout item3;
		ImageView item3ImageView;
		TextView item3TextView;
		ImageView item3Mask;
	}
	public MultiTalkersAdapter (Activity activity,Fragment fragment,EgoAccount account,List<IContact> list, int cvsType){
		mActivity = activity;
		mFragment = fragment;
		mHelper = new ContactHeadLoadHelper(mActivity,this,1);
		mList = list;	
		maxVisibleItems = 0;
		mCvsType = cvsType;
		
	}
	
	
	
	@Override
	public int getCount() {
		// Row count is the contacts divided by three, rounded up: 7 contacts give ceil(2.33) = 3
		// rows, and the last row holds one contact. A null list gives 0 rows.
		return mList != null ? (int)Math.ceil(mList.size()*1.0/columnCount) : 0;
	}

	@Override
	public Object getItem(int position) {
		// No per-row object is exposed; getView reads mList directly by computed index.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up only when a row is first inflated; recycled rows get their holder
		// back from the tag.
		if(convertView == null){
			holder = new ViewHolder();

			convertView = View.inflate(mActivity, R.layout.current_talkers_info_item, null);
			holder.item1ImageView = (ImageView)convertView.findViewById(R.id.item1_usericon);
			holder.item1TextView = (TextView)convertView.findViewById(R.id.item1_name);
			holder.item1Mask = (ImageView)convertView.findViewById(R.id.item1_mask);
			holder.employeeTag = (ImageView) convertView.findViewById(R.id.employee_tag);
			holder.item2ImageView = (ImageView)convertView.findViewById(R.id.item2_usericon);
			holder.item2TextView = (TextView)convertView.findViewById(R.id.item2_name);
			holder.item2Mask = (ImageView)convertView.findViewById(R.id.item2_mask);
			
			holder.item3ImageView = (ImageView)convertView.findViewById(R.id.item3_usericon);
			holder.item3TextView = (TextView)convertView.findViewById(R.id.item3_name);
			holder.item3Mask = (ImageView)convertView.findViewById(R.id.item3_mask);


			holder.item1 = (RelativeLayout)convertView.findViewById(R.id.item1_layout);
			holder.item2 = (RelativeLayout)convertView.findViewById(R.id.item2_layout);
			holder.item3 = (RelativeLayout)convertView.findViewById(R.id.item3_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Repeats the getCount bound, so an out-of-range position or missing list makes the method
		// return null instead of indexing past the list.
		if(holder != null && mList != null && position >= 0 && position < (int)Math.ceil(1.0*mList.size()/columnCount)){
			//设置显示数据
			initHolderView(holder);
			
			// First list index of the row: row 2 uses indices 6, 7 and 8.
			int index = position * columnCount;
			IContact bean = mList.get(index);
			// A null entry is the add button: the mask shows the add drawable and the name is
			// blanked, while the head image stays hidden from the reset.
			if(bean == null){
				setAddIcon(holder.item1Mask);
				holder.item1TextView.setText("");
			}else{
				setHeadIcon(bean, holder.item1ImageView);
				holder.item1TextView.setText(bean.getShowName());
				// The employee tag is only considered when the whole list holds exactly two
				// entries and the first is an IWxContact; it shows when getIsAliEmployee() is "1",
				// ignoring case, and otherwise stays GONE.
				if(mList.size() == 2 && bean instanceof IWxContact){
					IWxContact wxContact = (IWxContact) bean;
					if(wxContact.getIsAliEmployee() != null && wxContact.getIsAliEmployee().equalsIgnoreCase("1")){
						holder.employeeTag.setVisibility(View.VISIBLE);
					}else {
						holder.employeeTag.setVisibility(View.GONE);
					}
				}
			}
			
			// The tag carries the contact, or null for the add slot, and onClick relies on it to
			// choose the action.
			holder.item1Mask.setTag(bean);
			holder.item1Mask.setOnClickListener(this);
			
			// Slots 2 and 3 are filled only if the list has an entry there; otherwise they keep
			// the INVISIBLE state from the reset, which keeps the row's layout width. With 7
			// entries, row 2 starts at index 6 and 7 < 7 fails, so only slot 1 shows.
			if((index + 1) < mList.size()){
				holder.item2.setVisibility(View.VISIBLE);
				bean = mList.get(index + 1);
				
				if(bean == null){
					setAddIcon(holder.item2Mask);
					holder.item2.setVisibility(View.VISIBLE);
					holder.item2TextView.setText("");
				}else{
					setHeadIcon(bean, holder.item2ImageView);
					holder.item2TextView.setText(bean.getShowName());
				}
				
				holder.item2Mask.setTag(bean);
				holder.item2Mask.setOnClickListener(this);
			}
			
			if((index + 2) < mList.size()){
				holder.item3.setVisibility(View.VISIBLE);
				bean = mList.get(index + 2);
				
				if(bean == null){
					setAddIcon(holder.item3Mask);
					holder.item3TextView.setText("");
					holder.item3.setVisibility(View.VISIBLE);
				}else{
					setHeadIcon(bean, holder.item3ImageView);
					holder.item3TextView.setText(bean.getShowName());
				}
				
				holder.item3Mask.setTag(bean);
				holder.item3Mask.setOnClickListener(this);
			}
			
		}else{
			convertView = null;
		}
		
		return convertView;
	}
	
	private void setAddIcon(ImageView imageView) {
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.myself_addplugin_bg);
	}

	/**
	 * Hides slots 2 and 3 and all head images, hides the employee tag, and clears the mask
	 * drawables, so each slot must be shown again explicitly by getView.
	 */
	private void initHolderView(ViewHolder holder) {
		holder.item2.setVisibility(View.INVISIBLE);
		holder.item3.setVisibility(View.INVISIBLE);
		//指示需要重新设置
		holder.employeeTag.setVisibility(View.GONE);
		holder.item1ImageView.setVisibility(View.INVISIBLE);
		holder.item2ImageView.setVisibility(View.INVISIBLE);
		holder.item3ImageView.setVisibility(View.INVISIBLE);
		
		holder.item1Mask.setImageDrawable(null);
		holder.item2Mask.setImageDrawable(null);
		holder.item3Mask.setImageDrawable(null);
	}
	
	/**
	 * Ids that AccountUtils.isCnhPhoneUserId accepts get the helper's phone head view; all others
	 * get the online head view for the contact.
	 */
	private void setHeadIcon(final IContact bean,ImageView imageView) {
		imageView.setVisibility(View.VISIBLE);
		if(AccountUtils.isCnhPhoneUserId(bean.getLid())){
			mHelper.setPhoneHeadView(imageView);
		}else{
			mHelper.setOnlineHeadView(imageView, bean);
		}
	}
	
	/**
	 * The helper is given the visible limit first, then loads async heads, then lazy images.
	 */
	@Override
	public void loadAsyncTask() {
		mHelper.setMaxVisible(maxVisibleItems);
		mHelper.loadAyncHead();
		mHelper.loadLazyImage();
	}


	@Override
	public void onClick(View view) {
		// A null tag means the add slot was tapped.
		IContact contact = (IContact) view.getTag();
		if(contact != null){
			Intent intent = new Intent(mActivity, FriendProfileActivity.class);
			intent.putExtra("userId", contact.getLid());
			intent.putExtra("name", contact.getShowName());
			intent.putExtra("iconpath", contact.getAvatarPath());	
			mActivity.startActivity(intent);
		}else{
			TBS.Adv.ctrlClicked(Util.getPageName(mCvsType), CT.Button, "AddMulitMember");
			Intent intent = new Intent(mActivity, SelectFriendsActivity.class);
			BaseActivity.setMyAction(intent,
					"com.tb.messenger.friend.invite");
			// Passes the ids of current members to the selection screen, skipping null add-slot
			// entries.
			ArrayList<String> userList = new ArrayList<String>();
			for(IContact bean: mList){
				if(bean != null)
					userList.add(bean.getLid());
			}
			intent.putStringArrayListExtra("userIds", userList);
			// Started from the fragment, so the result with request code 5 is delivered to the
			// fragment's onActivityResult.
			mFragment.startActivityForResult(intent, 5);
		}

	}
	public int getMaxVisibleItems() {
		return maxVisibleItems;
	}
	public void setMaxVisibleItems(int maxVisibleItems) {
		this.maxVisibleItems = maxVisibleItems;
	}
}

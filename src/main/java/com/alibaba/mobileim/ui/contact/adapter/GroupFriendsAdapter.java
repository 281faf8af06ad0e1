/*
 * Shows contact groups in an expandable list. Each group row has a name, an expand indicator and
 * an online/total count, and each child row has a contact's avatar, name and signature. Rows and
 * counts read straight from mGroupList and each group's contact list, with range checks that
 * return empty or null for positions outside them. A SparseIntArray remembers the last indicator
 * state drawn for each group, so the indicator animates only when that state changes. Tapping an
 * avatar opens a public-platform info page or a friend info page, and loadAsyncTask loads avatars
 * in a batch through ContactHeadLoadHelper.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.refreshlist.WXExpandableListView;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileimexternal.ui.adapter.WwAsyncExpandableListAdapter;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.presenter.PresenterUtil;
import com.alibaba.mobileim.ui.pub.PublicPlatformAccountInfoActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.Iterator;
import java.util.List;

/**
 * 分组好友列表适配器
 *
 */
public class GroupFriendsAdapter extends WwAsyncExpandableListAdapter implements WXExpandableListView.WXExpandableListViewAdapter{

	private List<IGroup> mGroupList;
	private LayoutInflater mInflater;
	private Activity mContext;
	/**
	 * Decoded once in the constructor and shared by every group row; freed by recycle.
	 */
	private Bitmap mOpenBitmap = null;
	private Bitmap mCloseBitmap = null;
	/**
	 * Loaded lazily in getGroupView, each one the first time a group is drawn in the opposite
	 * state.
	 */
	private Animation openAnim= null;
	private Animation closeAnim= null;
	/**
	 * Maps a group position to the last indicator state drawn for it, opened or closed; a group
	 * never drawn reads as -1.
	 */
	private SparseIntArray array = new SparseIntArray();
	/**
	 * State markers stored in array; each comparison unboxes them against the stored int.
	 */
	private Integer opened = 0;
	private Integer closed = 1;
	/**
	 * Set by setMaxCount and handed to the head loader in loadAsyncTask.
	 */
	private int maxVisibleCount;
	private ContactHeadLoadHelper mHelper;
	
	public GroupFriendsAdapter(Activity context,
			List<IGroup> mGroups) {
		mContext = context;
		mGroupList = mGroups;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOpenBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.friend_group_indicator_pressed);
		mCloseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.friend_group_indicator_normal);
		mHelper = new ContactHeadLoadHelper(context,this);
	}

	/**
	 * Fills the floating group header that the list pins above its rows, for group groupId;
	 * childId and position are not used. A contact with online status 0 counts as online, so 3
	 * such contacts out of 5 show "3/5". The name is set only when it is non-empty; otherwise the
	 * view keeps its old text.
	 */
	@Override
	public void configureDumyGroupView(View view, int groupId, int childId,
			int position) {
     	TextView groupName = (TextView) view.findViewById(R.id.group_name);
     	TextView groupOnlineCount = (TextView) view.findViewById(R.id.group_online_count);
     	if(groupOnlineCount!=null){
    		int total=0;
            int online = 0;
    		// When groupId is out of range the count view keeps its previous text.
    		if(mGroupList!=null&&groupId<mGroupList.size()&&groupId>=0){
               	 List<IWxContact> expandChildList = mGroupList.get(groupId).getContacts();
                	Iterator<IWxContact> itor = expandChildList.iterator(); 
                	while(itor.hasNext()){  
                		IWxContact contact = itor.next();
                		if(contact.getOnlineStatus()==0){
                			online++;
                		}
                		total++;
                	}		
                	groupOnlineCount.setText(online+"/"+total);
    		}
    	}
     	if (groupName != null) {
     		if(mGroupList!=null&&groupId<mGroupList.size()) {
               IGroup group = mGroupList.get(groupId);
               if (group != null&&!TextUtils.isEmpty(group.getName())) {
            	  groupName.setText(group.getName());
               }
     		}
     	}
	}

	@Override
	public int getGroupCount() {
		return mGroupList!=null?mGroupList.size():0;
	}

	/**
	 * Zero for a position past the end, or for a group whose contact list is null.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int childNum =0;
		if(mGroupList!=null&&groupPosition<mGroupList.size()){
		  List<IWxContact> list = mGroupList.get(groupPosition).getContacts();
		  childNum = list!=null?list.size():0;
		}
		return childNum;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList!=null&&groupPosition<mGroupList.size()? mGroupList.get(groupPosition):null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(mGroupList!=null&&groupPosition<mGroupList.size()){
		   List<IWxContact> expandChildList = mGroupList.get(groupPosition).getContacts();
		   if(expandChildList!=null&&childPosition<expandChildList.size()){
			    return expandChildList.get(childPosition);	       
           }
		   return null;
		 }
		 return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		int childSize = 0;
		int onlineSize = 0;
		GroupViewHolder holder;
		// A recycled view without a holder tag is inflated again rather than cast.
		if (convertView == null || convertView.getTag() == null) {
		    convertView = mInflater.inflate(R.layout.wx_group_view, null);
			holder = new GroupViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.group_name);
			holder.image = (ImageView) convertView.findViewById(R.id.indicator);
			holder.groupOnlineCount = (TextView) convertView.findViewById(R.id.group_online_count);
			// Row height comes from the ww_group_bg_height dimension, because the view is inflated
			// without a parent and has no layout params of its own.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) mContext.getResources().getDimensionPixelSize(R.dimen.ww_group_bg_height)));
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		if (mGroupList != null&&groupPosition<mGroupList.size()) {
			IGroup group = mGroupList.get(groupPosition);
			if (group != null) {
				holder.name.setText(group.getName());
			}
		} else {
			// Positions past the end of the list get the ungroup label.
			holder.name.setText(mContext.getResources().getString(R.string.ungroup));
		}
		
		//展现伸缩图片
		if (holder.image != null) {
			// Example: a group first drawn collapsed stores closed. When it is next drawn
			// expanded, the stored value differs, so the open bitmap is shown and openAnim plays
			// once; opened is then stored so later redraws in the same state do not animate. No
			// animation plays until the matching Animation has been loaded.
			if (isExpanded) {
				if (closeAnim == null) {
					closeAnim = AnimationUtils.loadAnimation(mContext,
							R.anim.group_collapse);
				}
				holder.image.setImageBitmap(mOpenBitmap);
				if ((array.get(groupPosition, -1) != opened) && openAnim != null) {
					holder.image.startAnimation(openAnim);
				}
				array.put(groupPosition, opened);
			} else {
				if (openAnim == null) {
					openAnim = AnimationUtils.loadAnimation(mContext,
							R.anim.group_expand);
				}
							
				holder.image.setImageBitmap(mCloseBitmap);
				if ((array.get(groupPosition, -1) != closed) && closeAnim != null) {
					holder.image.startAnimation(closeAnim);
				}
				array.put(groupPosition, closed);
			} 
		}
		 
		//展现在线人数
	     if(mGroupList!=null&&groupPosition<mGroupList.size()&&groupPosition>=0){
           	 List<IWxContact> expandChildList = mGroupList.get(groupPosition).getContacts();
            	Iterator<IWxContact> itor = expandChildList.iterator(); 
            	while(itor.hasNext()){  
            		IWxContact contact = itor.next();
            		if(contact!=null&&contact.getOnlineStatus()==0){ //在线
            			onlineSize++;
            		}
            		childSize++;
            	}		
		  }
		  // An out-of-range group shows "0/0".
		  holder.groupOnlineCount.setText(onlineSize+"/"+childSize);
	    return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.group_friend_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headView = (ImageView) convertView
					.findViewById(R.id.head);
			// The listener is created once per inflated row and reads the group and child
			// positions from tags, so it still acts on the right contact after the row is reused.
			viewHolder.headView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					TBS.Adv.ctrlClicked(
                            "WangXin_ContactTab",
                            CT.Button,
                            "Avatar");
     				 if(view.getTag(R.id.child_image) instanceof Integer
     				    &&view.getTag(R.id.head) instanceof Integer){
				         Integer childid = (Integer) view.getTag(R.id.child_image);
				         Integer groupid = (Integer)view.getTag(R.id.head);
				         if(mGroupList!=null&&groupid>=0&&groupid<mGroupList.size()){
				        	 List<IWxContact> expandChildList = mGroupList.get(groupid).getContacts();
				        	 if(expandChildList!=null&&childid<expandChildList.size()){
				        		 IWxContact contact = expandChildList.get(childid);
				        		 // Public-platform contacts open their info page with request code
				        		 // 888; every other contact goes to PresenterUtil.startFriendInfo.
				        		 if (contact instanceof PubContact){
					    	    	Intent intent = new Intent(mContext, PublicPlatformAccountInfoActivity.class);
						    	    intent.putExtra("public_platform_userinfo", contact);
						    	    intent.putExtra("from_friends", true);
						    	    mContext.startActivityForResult(intent, 888);
				        		}else{
				        			PresenterUtil.startFriendInfo(mContext, contact);
				        		 }
				        	   }
				               
				          }
				    }
				}
			});
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.nameInSelect = (TextView) convertView.findViewById(R.id.select_name);
			viewHolder.selfDesc = (TextView) convertView.findViewById(R.id.selfDesc);
			
			convertView.setTag(viewHolder);
			// Fixed row height from friend_item_height, since the view is inflated without a
			// parent.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) mContext.getResources().getDimensionPixelSize(R.dimen.friend_item_height)));
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//点击事件需要
		convertView.setTag(R.id.group_name,groupPosition);
		convertView.setTag(R.id.name,childPosition);

		if(mGroupList!=null&&groupPosition<mGroupList.size()){		 
		     List<IWxContact> expandChildList = mGroupList.get(groupPosition).getContacts();
		     if(expandChildList!=null&&childPosition<expandChildList.size()){
		    	// These tags are what the avatar listener reads; they are refreshed only for a
		    	// valid child, so an out-of-range row keeps its earlier tags.
		    	viewHolder.headView.setTag(R.id.child_image,childPosition);
		 	    viewHolder.headView.setTag(R.id.head,groupPosition);
			    final IWxContact contact = expandChildList.get(childPosition);
			    if(contact!=null){
			    	// Draws the avatar with its online state and queues the contact for a forced
			    	// refresh on the next load.
			    	mHelper.setOnlineHeadView(viewHolder.headView,contact);
			    	mHelper.addForceUpdate(contact);
			    	String currentName = null;
			    	currentName = contact.getShowName();
			    	viewHolder.name.setText(currentName);
			    	viewHolder.nameInSelect.setText(currentName);
			    	// Signature text is set only when present; without one the name moves to
			    	// nameInSelect and the other two views are hidden.
			    	if(!TextUtils.isEmpty(contact.getSignatures())){
			    		viewHolder.selfDesc.setText(contact.getSignatures());
			    	}
					
					if (TextUtils.isEmpty(contact.getSignatures())){
						viewHolder.name.setVisibility(View.GONE);
						viewHolder.selfDesc.setVisibility(View.GONE);
						viewHolder.nameInSelect.setVisibility(View.VISIBLE);
					}else{
						viewHolder.name.setVisibility(View.VISIBLE);
						viewHolder.nameInSelect.setVisibility(View.GONE);
						viewHolder.selfDesc.setVisibility(View.VISIBLE);
					}

			   }
		   }
		 }
		 return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class ViewHolder {
		ImageView headView;
		TextView name;
		TextView nameInSelect;
		TextView selfDesc;

	}
	private class GroupViewHolder{
		TextView name;
		ImageView image;
		TextView groupOnlineCount;
	}

	@Override
	public void loadAsyncTask() {
		mHelper.setMaxVisible(maxVisibleCount);
        mHelper.loadAyncHead();
        mHelper.loadLazyImage();
	}
	
	/**
	 * Takes effect on the next loadAsyncTask call.
	 */
	public void setMaxCount(int max){
		maxVisibleCount = max;
	}
	
	/**
	 * Frees both indicator bitmaps and drops the references; the null checks allow repeated calls,
	 * and later group rows would then draw with null images.
	 */
	public void recycle(){
		if(mOpenBitmap != null){
			mOpenBitmap.recycle();
			mOpenBitmap = null;
		}
		if(mCloseBitmap != null){
			mCloseBitmap.recycle();
			mCloseBitmap = null;
		}
	}

}

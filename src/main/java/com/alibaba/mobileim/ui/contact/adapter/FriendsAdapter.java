/*
 * Shows a flat contact list split into letter sections, and opens a contact's profile when its
 * avatar is tapped. The contact list is shared with a FriendsModelIndexer, which groups contacts
 * by the first letter of their pinyin. getView asks the indexer whether a row starts or ends a
 * section, and uses the answer to show the letter header and pick the divider lines. Avatars are
 * drawn through a ContactHeadLoadHelper, and loadAsyncTask makes it fetch them in a batch limited
 * by maxVisibleCount. After the list changes, updateIndexer must run before the next redraw so
 * that section starts still match row positions.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.RoundCornersImageView;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.ui.pub.PublicPlatformAccountInfoActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

/**
 * 好友列表适配器
 *
 */
public class FriendsAdapter extends WwAsyncBaseAdapter implements View.OnClickListener,SectionIndexer{

	/**
	 * Same list object the indexer reads; rows, clicks and sections all index into it by position.
	 */
	private List<AbstractContact> mContactlist;
	private LayoutInflater mlayoutInflater;
	private Activity mContext;
	private FriendsModelIndexer shortNameIndexer;
	/**
	 * Handed to the head loader on each loadAsyncTask; it stays 0 until setMaxVisibleCount is
	 * called.
	 */
	private int maxVisibleCount;
	private ContactHeadLoadHelper mHelper;
	
	public FriendsAdapter(Activity context, List<AbstractContact> contactlist) {
		mContactlist = contactlist;
		mContext = context;
		// The indexer builds its sections now, from the list's current contents.
		shortNameIndexer = new FriendsModelIndexer(contactlist);
		mlayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Head loader bound to this adapter; getView registers each avatar with it and
		// loadAsyncTask starts the actual loading.
		mHelper = new ContactHeadLoadHelper(context,this,1);
	}

	/**
	 * Rebuilds sections from the shared list; it is needed after contacts are added, removed or
	 * reordered, or headers and dividers land on the wrong rows.
	 */
	public void updateIndexer() {
		shortNameIndexer.updateIndexer();
	}
	
	@Override
	public int getPositionForSection(int section) {
		return shortNameIndexer.getPositionForSection(section);
	}
	
	@Override
	public int getSectionForPosition(int position) {
		return shortNameIndexer.getSectionForPosition(position);
	}
	
	@Override
	public Object[] getSections() {
		return shortNameIndexer.getSections();
	}

    /**
     * Returns the first section whose label equals str, e.g. "B", or -1 when no contact starts
     * with it.
     */
    public int getSectionForAlpha(String str) {
        return shortNameIndexer.getSectionForItem(str);
    }
	
	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return mContactlist!=null?mContactlist.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mContactlist!=null?mContactlist.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(R.layout.friends_item, parent, false);
			viewHolder = new ViewHolder();

			// One click listener, this adapter, serves every avatar; the row is told apart by the
			// position tag set later in getView.
			viewHolder.headView = (RoundCornersImageView) convertView.findViewById(R.id.head);
			viewHolder.headView.setOnClickListener(this);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.selfDesc = (TextView) convertView.findViewById(R.id.selfDesc);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.nameInSelect = (TextView) convertView.findViewById(R.id.select_name);
			viewHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);
			viewHolder.otherLine = (LinearLayout) convertView.findViewById(R.id.other_line);
			viewHolder.lastLine = (LinearLayout) convertView.findViewById(R.id.last_line);
			viewHolder.titleLine = (LinearLayout) convertView.findViewById(R.id.title_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Rows for a null list or a null contact keep whatever content the reused view already
		// had.
		if(mContactlist==null){
			return convertView;
		}
		IContact contact = mContactlist.get(position);
		if (contact == null) {
			return convertView;
		}
		
		String currentName = contact.getShowName();
		// Tagging the reused avatar with the current position lets onClick find the contact shown
		// now, not the one this view showed before it was recycled.
		viewHolder.headView.setTag(R.id.head,position);
		mHelper.setHeadView(viewHolder.headView,contact);
		// Only IWxContact instances are queued for a forced avatar refresh; other contacts just
		// get their head drawn.
		if(contact instanceof IWxContact){
            mHelper.addForceUpdate((IWxContact)contact);
		}
		
		// A row gets the letter header only when it is the first position of its section; with
		// sections starting at 0 and 2, rows 0 and 2 show a header and row 1 hides it.
		int section = getSectionForPosition(position);
		if (getPositionForSection(section) == position) {
			String title = (String) shortNameIndexer.getSections()[section];
			viewHolder.title.setText(title);
			viewHolder.titleLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.titleLayout.setVisibility(View.GONE);
		}
		
		// Defaults are reset every time because recycled views keep the visibility of whatever row
		// they showed last.
		viewHolder.name.setVisibility(View.VISIBLE);
		viewHolder.nameInSelect.setVisibility(View.GONE);
		viewHolder.selfDesc.setVisibility(View.VISIBLE);
		
		viewHolder.name.setText(currentName);
		viewHolder.nameInSelect.setText(currentName);
		
		// With a signature the name sits above it; without one the name moves to the single-line
		// nameInSelect view and the other two are hidden.
		if(!TextUtils.isEmpty(contact.getSignatures())){
			viewHolder.selfDesc.setText(contact.getSignatures());
			viewHolder.selfDesc.setVisibility(View.VISIBLE);
			viewHolder.nameInSelect.setVisibility(View.GONE);
			viewHolder.name.setVisibility(View.VISIBLE);
		
		}else{
			viewHolder.selfDesc.setVisibility(View.GONE);
			viewHolder.nameInSelect.setVisibility(View.VISIBLE);
			viewHolder.name.setVisibility(View.GONE);
		}
		
		if(position == mContactlist.size() -1) { //最后一个item，有分割线
			viewHolder.lastLine.setVisibility(View.VISIBLE);
			viewHolder.otherLine.setVisibility(View.GONE);
		} else { //需要判断下一个item是否在同一个section中
			// True when position+1 starts a new section, so the row just above a letter header
			// draws no divider and the header's own titleLine separates them.
			if(shortNameIndexer.isLastPositionInSection(position)) { //同一个section中的最后一个位置
				viewHolder.lastLine.setVisibility(View.GONE);
				viewHolder.otherLine.setVisibility(View.GONE);
			} else { //不是section中的最后一个位置
				viewHolder.lastLine.setVisibility(View.GONE);
				viewHolder.otherLine.setVisibility(View.VISIBLE);
			}
		}
		
		if(position != 0) { //section标题处添加分割线
			viewHolder.titleLine.setVisibility(View.VISIBLE);
		} else {
			viewHolder.titleLine.setVisibility(View.GONE);
		}
		
		return convertView;
	
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder{
		RoundCornersImageView headView;
		TextView name;	
		TextView selfDesc;
		TextView title;	
        TextView nameInSelect;
		LinearLayout titleLayout;	
        LinearLayout otherLine;
        LinearLayout lastLine;
        LinearLayout titleLine;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.head){
		      
            // Logged for every avatar tap, before the position tag is checked.
            TBS.Adv.ctrlClicked("ContactTab", CT.Button, "Gocard");
		      if(view.getTag(R.id.head) instanceof Integer){
		    	  Integer position = (Integer) view.getTag(R.id.head);
		    	  // The tag was set when the row was drawn; the size check guards against the list
		    	  // having shrunk since then.
		    	  if(mContactlist!=null&&position<mContactlist.size()){
		    		  IContact chattingFriend = mContactlist.get(position);
		    		  if (chattingFriend == null) {
		    		      return;
		    		  }
		    		  
		    		  String id = chattingFriend.getLid();

		    			// Public-platform accounts open their info page with request code 888 and
		    			// a from_friends flag; every other contact opens FriendProfileActivity
		    			// with request code 0, so the hosting activity's results can tell the two
		    			// apart.
		    			if(AccountUtils.isCnPublicUserId(id)){//CN 公众账号
		    				Intent intent = new Intent(mContext, PublicPlatformAccountInfoActivity.class);
		    				intent.putExtra("public_platform_userinfo", chattingFriend);
				    		intent.putExtra("from_friends", true);
				    		mContext.startActivityForResult(intent, 888);

		    			}else{
    				    TBS.Adv.ctrlClicked(
                                "Page_WangXin_Chat",
                                CT.Button,
                                "Setting_ViewProfile");
    				    
    				    Intent intent = new Intent(mContext, FriendProfileActivity.class);
    		            intent.putExtra("name", chattingFriend.getShowName());
    		            intent.putExtra("userId", id);
    		            intent.putExtra("iconpath", chattingFriend.getAvatarPath());
    		            mContext.startActivityForResult(intent,0);
		    			}
		    	  }
		      }
		 }
	}

    public int getMaxVisibleCount() {
        return maxVisibleCount;
    }

    public void setMaxVisibleCount(int maxVisibleCount) {
        this.maxVisibleCount = maxVisibleCount;
    }

    @Override
    public void loadAsyncTask() {
        mHelper.setMaxVisible(maxVisibleCount);
        mHelper.loadAyncHead();
        mHelper.loadLazyImage();
    }
}

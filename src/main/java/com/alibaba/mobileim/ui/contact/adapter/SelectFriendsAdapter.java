/*
 * Shows contacts in expandable groups for selection. Each group row carries an expand indicator
 * and an online/total count. Each child row carries a head image, name, signature and an optional
 * checkbox. A SparseIntArray records the state each group was last drawn in, so the indicator
 * animates only when that state changes. configureDumyGroupView fills a group view handed in by
 * WXExpandableListView, using the same name and count text. When isFilter is set, group rows
 * become blank views. The two indicator bitmaps are decoded once in the constructor and released
 * by recycle.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.refreshlist.WXExpandableListView;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileimexternal.ui.adapter.WwAsyncExpandableListAdapter;

import java.util.List;
import java.util.Map;

public class SelectFriendsAdapter extends WwAsyncExpandableListAdapter implements WXExpandableListView.WXExpandableListViewAdapter {
    private Activity mContext;
    /**
     * Decoded once and shared by every group row; recycle frees them.
     */
    private Bitmap mOpenBitmap;
    private Bitmap mCloseBitmap;
    /**
     * Both start null and are loaded lazily in getGroupView. Each is loaded when the opposite
     * state is first drawn, so it is ready for the next change.
     */
    private Animation openAnim;
    private Animation closeAnim;
    /**
     * Maps a group position to the state it was last drawn in (opened or closed). get returns the
     * -1 default for a group never drawn.
     */
    private SparseIntArray array;
    /**
     * Boxed constants compared against array values by unboxing: 0 marks expanded and 1 marks
     * collapsed.
     */
    private Integer opened;
    private Integer closed;
    private LayoutInflater mInflater;
    private List<IGroup> mGroupList;
    /**
     * Maps a contact id (getLid) to its checked state. It is only read here, and an absent id
     * means unchecked.
     */
    private Map<String, Boolean> mCheckedMap;
    private ContactHeadLoadHelper mHelper;
    private boolean isFilter;//过滤群的标识， 为了避免出现系统bar，创建一个空的view
    private int maxVisibleCount;
    /**
     * When false, checkboxes are hidden and every child row shows only the nameInSelect label.
     */
    private boolean isChecked;

    public SelectFriendsAdapter(Activity context, List<IGroup> groupList, Map<String, Boolean> checkedMap,boolean isChecked) {
        this.mContext = context;
        mOpenBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.friend_group_indicator_pressed);
        mCloseBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.friend_group_indicator_normal);
        openAnim = null;
        closeAnim = null;
        array = new SparseIntArray();
        opened = Integer.valueOf(0);
        closed = Integer.valueOf(1);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mGroupList = groupList;
        this.mCheckedMap = checkedMap;
        this.isChecked=isChecked;
        mHelper=new ContactHeadLoadHelper(context,this);
    }

    @Override
    public void configureDumyGroupView(View groupView, int groupPosition, int childPostion, int containerWidth) {
        TextView groupNameView = (TextView) groupView.findViewById(R.id.group_name);
        TextView onlineCountView = (TextView) groupView.findViewById(R.id.group_online_count);
        if (onlineCountView != null && mGroupList != null && groupPosition < mGroupList.size() && groupPosition >= 0) {
            onlineCountView.setText(getOnlineCountText(groupPosition));
        }
        if (groupNameView != null && mGroupList != null && groupPosition < mGroupList.size()) {
            IGroup group = mGroupList.get(groupPosition);
            if (group != null && !TextUtils.isEmpty(group.getName())) {
                groupNameView.setText(group.getName());
            }
        }
    }

    @Override
    public int getGroupCount() {
        return mGroupList != null ? mGroupList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the list is null or the position is past its end. A group whose contacts
        // list is null also counts as empty.
        if (mGroupList == null || groupPosition >= mGroupList.size()) {
            return 0;
        }
        List<IWxContact> list = mGroupList.get(groupPosition).getContacts();
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList != null && groupPosition < mGroupList.size() ? mGroupList.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mGroupList != null && groupPosition < mGroupList.size()) {
            List<IWxContact> list = mGroupList.get(groupPosition).getContacts();
            if (list != null && childPosition < list.size()) {
                return list.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids are plain positions, so the same id repeats across groups, and hasStableIds
     * reports false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // Blank Views have no tag, while inflated group rows carry a GroupViewHolder tag. This tag
        // check tells them apart, so a recycled row of the wrong kind is replaced instead of
        // reused. In filter mode the row is a bare View and nothing is bound to it.
        if (isFilter) {//过滤item，处理系统bar
            if ((convertView == null) || convertView.getTag() != null) {
                convertView = new View(mContext);
            }
        } else {
            if ((convertView == null) || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.wx_group_view, null);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.name = (TextView) convertView.findViewById(R.id.group_name);
                groupViewHolder.image = (ImageView) convertView.findViewById(R.id.indicator);
                groupViewHolder.groupOnlineCount = (TextView) convertView.findViewById(R.id.group_online_count);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext
                        .getResources().getDimensionPixelSize(R.dimen.ww_group_bg_height)));
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }

            // A position past the end of the list shows the ungroup string instead of a group
            // name.
            if (mGroupList != null && groupPosition < mGroupList.size() ) {
                IGroup group = mGroupList.get(groupPosition);
                if (group != null) {
                    groupViewHolder.name.setText(group.getName());
                }
            } else {
                groupViewHolder.name.setText(mContext.getResources().getString(R.string.ungroup));
            }
            if (groupViewHolder.image != null) {
                // When expanded, the indicator gets the open bitmap, and openAnim plays if this
                // group was last recorded as anything other than opened. Example: group 2 drawn
                // collapsed first loads openAnim and records closed. When it is later drawn
                // expanded, closed ≠ opened and openAnim exists, so it plays and 2 is recorded as
                // opened. On the first expanded draw ever, openAnim may still be null, and then no
                // animation runs.
                if (isExpanded) {
                    if (closeAnim == null) {
                        closeAnim = AnimationUtils.loadAnimation(mContext, R.anim.group_collapse);
                    }
                    groupViewHolder.image.setImageBitmap(mOpenBitmap);
                    if (array.get(groupPosition, -1) != opened && openAnim != null) {
                        groupViewHolder.image.startAnimation(openAnim);
                    }
                    array.put(groupPosition, opened);
                } else {
                    // The collapse case mirrors the expanded one using closeAnim, which exists
                    // only after some group has been drawn expanded.
                    if (openAnim == null) {
                        openAnim = AnimationUtils.loadAnimation(mContext, R.anim.group_expand);
                    }
                    groupViewHolder.image.setImageBitmap(mCloseBitmap);
                    if (array.get(groupPosition, -1) != closed && closeAnim != null) {
                        groupViewHolder.image.startAnimation(closeAnim);
                    }
                    array.put(groupPosition, closed);
                }
            }

            groupViewHolder.groupOnlineCount.setText(getOnlineCountText(groupPosition));
        }
        return convertView;
    }

    /**
     * Counts contacts whose online status is 0 against all entries; null entries count toward the
     * total only. Example: [online, offline, null] gives "1/3". A negative or out-of-range
     * position gives "0/0".
     */
    private String getOnlineCountText(int groupPosition) {
        int onlineCount = 0;
        int totalCount = 0;
        if (mGroupList != null && groupPosition < mGroupList.size() && groupPosition >= 0) {
            List<IWxContact> list = mGroupList.get(groupPosition).getContacts();
            for (IWxContact contact : list) {
                if (contact != null) {
                    // 0 = online
                    if (contact.getOnlineStatus() == 0) {
                        onlineCount++;
                    }
                }
                totalCount++;
            }
        }
        return onlineCount+"/"+totalCount;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wx_friend_item, null);
            holder = new ViewHolder();
            holder.headView = (ImageView) convertView.findViewById(R.id.head);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.nameInSelect = (TextView) convertView.findViewById(R.id.select_name);
            holder.selfDesc = (TextView) convertView.findViewById(R.id.selfDesc);
            holder.check = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources()
                    .getDimensionPixelSize(R.dimen.friend_item_height)));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Group and child positions are stored as keyed tags on the row and on the head image.
        // Keyed tags sit beside the ViewHolder tag without replacing it.
        convertView.setTag(R.id.group_name, groupPosition);
        convertView.setTag(R.id.name, childPosition);
        if (mGroupList != null && groupPosition < mGroupList.size()) {
            List<IWxContact> list = mGroupList.get(groupPosition).getContacts();
            if (list != null && childPosition < list.size()) {
            	holder.headView.setTag(R.id.child_image, childPosition);
                holder.headView.setTag(R.id.head, groupPosition);
                IWxContact contact = list.get(childPosition);
                if (contact != null) {
                    mHelper.setNoOnlineHeadView(holder.headView,contact);
                    String contactName = contact.getShowName();
                    holder.name.setText(contactName);
                    holder.nameInSelect.setText(contactName);
                    // Signature text is written only when non-empty. When it is empty, the branch
                    // below hides selfDesc, so leftover text from a recycled row is not shown.
                    if (!TextUtils.isEmpty(contact.getSignatures())) {
                        holder.selfDesc.setText(contact.getSignatures());
                    }
                    if(isChecked){
                      holder.check.setVisibility(View.VISIBLE);
                      // The null check comes before the Boolean is used, so an id missing from the
                      // map is unchecked instead of throwing on unboxing.
                      holder.check.setChecked(mCheckedMap.get(contact.getLid())!=null&&mCheckedMap.get(contact.getLid()));
                    }else{
                      holder.check.setVisibility(View.GONE);
                    }
                    // Name and signature show together only outside check mode and when a
                    // signature exists. In every other case only the nameInSelect label is
                    // visible.
                    if(!isChecked&&!TextUtils.isEmpty(contact.getSignatures())){
                      holder.name.setVisibility(View.VISIBLE);
                      holder.nameInSelect.setVisibility(View.GONE);
                      holder.selfDesc.setVisibility(View.VISIBLE);
                    }else{
                      holder.name.setVisibility(View.GONE);
                      holder.selfDesc.setVisibility(View.GONE);
                      holder.nameInSelect.setVisibility(View.VISIBLE);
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

    private class GroupViewHolder {
        TextView name;
        ImageView image;
        TextView groupOnlineCount;
    }

    private class ViewHolder {
        ImageView headView;
        TextView name;
        TextView selfDesc;
        TextView nameInSelect;
        CheckBox check;
    }

	@Override
	public void loadAsyncTask() {
		 mHelper.setMaxVisible(maxVisibleCount);
		 mHelper.loadAyncHead();
		 mHelper.loadLazyImage();
	}

	/**
	 * Stored only; the value reaches the head helper the next time loadAsyncTask runs.
	 */
	public void setMaxCount(int maxVisibleCount) {
		this.maxVisibleCount = maxVisibleCount;
	}
	
	/**
	 * Frees both indicator bitmaps and nulls the fields so they are not recycled twice. Group rows
	 * drawn afterwards get a null indicator bitmap.
	 */
	public void recycle() {
		if(mOpenBitmap != null) {
			mOpenBitmap.recycle();
			mOpenBitmap = null;
		}
		if(mCloseBitmap != null){
			mCloseBitmap.recycle();
			mCloseBitmap = null;
		}
	}
  public boolean isFilter() {
    return isFilter;
  }
  /**
   * getGroupView reads this on each draw, so a change takes effect once the group rows are
   * redrawn.
   */
  public void setFilter(boolean isFilter) {
    this.isFilter = isFilter;
  }
}

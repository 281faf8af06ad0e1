/*
 * Shows contact groups in an expandable list. Each group is a header with its name, an arrow
 * indicator and an online/total count, and each child is a contact row with a head image, name and
 * signature. Rows hand head requests to the head-loading helper, and the debounced loadAsyncTask
 * from the base class then sets the visible limit and starts the head load. In filter mode headers
 * shrink to blank views, so only contact rows show. recycle frees the two indicator bitmaps that
 * every header draws.
 */
package com.alibaba.mobileimexternal.ui.adapter;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.fundamental.widget.refreshlist.WXExpandableListView;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.utility.ResourceLoader;

import java.util.List;

public class WxFriendAdapter extends WwAsyncExpandableListAdapter implements
        WXExpandableListView.WXExpandableListViewAdapter {

    private Activity mContext;
    private List<IGroup> mGroupList;
    private LayoutInflater mInflater;
    /**
     * Row limit passed to the head helper at each load; it stays 0 until setMaxCount is called.
     */
    private int maxVisibleCount;
    /**
     * Decoded once in the constructor and shared by all headers: the open bitmap marks expanded
     * groups and the close bitmap marks collapsed ones.
     */
    private Bitmap mOpenBitmap = null;
    private Bitmap mCloseBitmap = null;
    private ContactHeadLoadHelper mHelper;
    /**
     * Both animations are loaded lazily in getGroupView: closeAnim on the first expanded render,
     * openAnim on the first collapsed one.
     */
    private Animation openAnim = null;
    private Animation closeAnim = null;
    /**
     * Last indicator state drawn for each group position, opened (0) or closed (1); positions
     * never drawn read as -1, so a change of state can be detected.
     */
    private SparseIntArray array = new SparseIntArray();
    private Integer opened = 0;
    private Integer closed = 1;
    /**
     * When true, getGroupView returns blank views instead of group headers.
     */
    private boolean isFilter;
    
    public WxFriendAdapter(Activity context, List<IGroup> GroupList) {
        mContext = context;
        mGroupList = GroupList;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOpenBitmap = BitmapFactory.decodeResource(context.getResources(),
                ResourceLoader.getIdByName(context, "drawable", "aliwx_friend_group_indicator_pressed"));
        mCloseBitmap = BitmapFactory.decodeResource(context.getResources(),
                ResourceLoader.getIdByName(context, "drawable", "aliwx_friend_group_indicator_normal"));
        mHelper = new ContactHeadLoadHelper(mContext, this);
    }

    /**
     * 配置dumy分组的界面
     */
    @Override
    public void configureDumyGroupView(View groupView, int groupPosition, int countPerformPullUp, int totalCount) {
        // Fills the header view that the list view supplies for a group, using the same
        // online/total count as getGroupView. Unlike getGroupView, the name is left unchanged when
        // the group is null or its name is empty, and an out-of-range position leaves both fields
        // as they were.
        TextView groupName = (TextView) groupView
                .findViewById(ResourceLoader.getIdByName(mContext, "id", "aliwx_group_name"));
        TextView onlineCount = (TextView) groupView
                .findViewById(ResourceLoader.getIdByName(mContext, "id", "aliwx_group_online_count"));
        if (onlineCount != null && mGroupList != null && groupPosition < mGroupList.size() && groupPosition >= 0) {
            int count = 0;
            int online = 0;
            List<IWxContact> contactList = mGroupList.get(groupPosition).getContacts();
            for (IWxContact contact : contactList) {
                // Status 0 counts as online, and null entries still add to the total, so statuses
                // 0, 0, 3 plus one null entry give "2/4".
                if (contact != null && contact.getOnlineStatus() == 0) {
                    ++online;
                }
                ++count;
            }
            onlineCount.setText("" + online + "/" + count);
        }
        if (groupName != null && mGroupList != null && groupPosition < mGroupList.size()) {
            IGroup group = mGroupList.get(groupPosition);
            if (group != null && !TextUtils.isEmpty(group.getName())) {
                groupName.setText(group.getName());
            }
        }
    }

    @Override
    public int getGroupCount() {
        // A null group list is treated as an empty list.
        int count = mGroupList != null ? mGroupList.size() : 0;
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (mGroupList != null && groupPosition < mGroupList.size()) {
            List<IWxContact> list = mGroupList.get(groupPosition).getContacts();
            // A group whose contact list is null reports no children.
            count = list != null ? list.size() : 0;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (mGroupList != null && groupPosition < mGroupList.size()) {
            return mGroupList.get(groupPosition);
        }
        return null;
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
        // Ids are plain positions, which is why hasStableIds returns false: after filtering or
        // regrouping, the same id can name a different item.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupViewHolder holder;
        View view = convertView;
        // In filter mode the header becomes a plain View with no tag. A recycled inflated header,
        // tagged with its holder, is swapped for a new blank view, while a blank view is reused as
        // it is.
        if(isFilter){
            if(view == null || view.getTag() != null){
                view = new View(mContext);
            }
            return view;
        }
        // A view without a tag here is a blank view left over from filter mode, so it is replaced
        // by a freshly inflated header.
        if (view == null || view.getTag() == null) {
            view = mInflater
                    .inflate(
                            ResourceLoader.getIdByName(mContext, "layout", "aliwx_group_view"),
                            null);
            holder = new GroupViewHolder();
            holder.groupName = (TextView) view.findViewById(
                    ResourceLoader.getIdByName(mContext, "id", "aliwx_group_name"));
            holder.indicator = (ImageView) view.findViewById(
                    ResourceLoader.getIdByName(mContext, "id", "aliwx_indicator"));
            holder.onlineCount = (TextView) view
                    .findViewById(ResourceLoader.getIdByName(mContext, "id", "aliwx_group_online_count"));
            // The fixed height comes from a dimension resource and is set here because inflating
            // without a parent drops the layout's own layout params.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(
                            ResourceLoader.getIdByName(mContext, "dimen", "aliwx_ww_group_bg_height")));
            view.setLayoutParams(lp);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        
        
        if (mGroupList != null && groupPosition < mGroupList.size()) {
            IGroup group = mGroupList.get(groupPosition);
            if (group != null) {
                holder.groupName.setText(group.getName());
            }
        } else {
            // A position past the end of the list is labelled with the ungrouped string.
            String ungroupStr = this.mContext.getResources().getString(
                    ResourceLoader.getIdByName(mContext, "string", "aliwx_ungroup"));
            holder.groupName.setText(ungroupStr);
        }
        if (holder.indicator != null) {
            if (isExpanded) {
                // closeAnim is loaded now so that it is ready when this group later collapses.
                if (closeAnim == null) {
                    closeAnim = AnimationUtils.loadAnimation(mContext,
                            ResourceLoader.getIdByName(mContext, "anim", "aliwx_group_collapse"));
                }
                holder.indicator.setImageBitmap(mOpenBitmap);
                // An animation plays only on a change of state. A group drawn collapsed and then
                // expanded finds closed (1) stored, so openAnim plays once; drawing it again while
                // expanded finds opened (0) and does nothing. A group never drawn before reads -1
                // and animates only if an earlier render has already loaded the matching
                // animation.
                if (array.get(groupPosition, -1) != opened && openAnim != null) { //not open
                    holder.indicator.startAnimation(openAnim);
                }
                array.put(groupPosition, opened);
            } else {
                if (openAnim == null) {
                    openAnim = AnimationUtils.loadAnimation(mContext,
                            ResourceLoader.getIdByName(mContext, "anim", "aliwx_group_expand"));
                }
                holder.indicator.setImageBitmap(mCloseBitmap);
                if (array.get(groupPosition, -1) != closed && closeAnim != null) { //not close
                    holder.indicator.startAnimation(closeAnim);
                }
                array.put(groupPosition, closed);
            }
        }
        int count = 0;
        int online = 0;
        // Counted as in configureDumyGroupView: contacts with statuses 0, 0 and 1 show "2/3".
        if (mGroupList != null && groupPosition < mGroupList.size() && groupPosition >= 0) {
            List<IWxContact> contactList = mGroupList.get(groupPosition).getContacts();
            for (IWxContact contact : contactList) {
                if (contact != null) {
                    if (contact.getOnlineStatus() == 0) {
                        ++online;
                    }
                }
                ++count;
            }
        }
        holder.onlineCount.setText("" + online + "/" + count);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        ChildViewHolder holder;
        // Child rows are reused whenever convertView is non-null, because their layout does not
        // depend on filter mode.
        if (view == null) {
            view = mInflater
                    .inflate(
                            ResourceLoader.getIdByName(mContext, "layout", "aliwx_friend_item"),
                            null);
            holder = new ChildViewHolder();
            holder.head = (ImageView) view.findViewById(
                    ResourceLoader.getIdByName(mContext, "id", "aliwx_head"));
            holder.selectName = (TextView) view.findViewById(
                    ResourceLoader.getIdByName(mContext, "id", "aliwx_select_name"));
            holder.name = (TextView) view.findViewById(
                    ResourceLoader.getIdByName(mContext, "id", "aliwx_name"));
            holder.selfDesc = (TextView) view.findViewById(
                    ResourceLoader.getIdByName(mContext, "id", "aliwx_selfDesc"));
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }
        // The group and child positions are stored under resource-id keys, as View.setTag(int,
        // Object) requires, so code that holds only the row can read them back.
        view.setTag(ResourceLoader.getIdByName(mContext, "id", "aliwx_group_name"),
                Integer.valueOf(groupPosition));
        view.setTag(ResourceLoader.getIdByName(mContext, "id", "aliwx_name"),
                Integer.valueOf(childPosition));
        if (mGroupList != null && groupPosition <= mGroupList.size()) {
            List<IWxContact> list = mGroupList.get(groupPosition).getContacts();

            if (list != null && childPosition < list.size()) {
                IWxContact contact = list.get(childPosition);
                // A null contact leaves whatever a recycled row was already showing.
                if (contact != null) {
                    // The last argument is true only when the online status is 0.
                    mHelper.setHeadView(holder.head, contact.getUserId(),
                            contact.getAppKey(),
                            contact.getOnlineStatus() == 0);
                    mHelper.addForceUpdate(contact);
                    String showName = contact.getShowName();
                    holder.name.setText(showName);
                    holder.selectName.setText(showName);
                    // Signature text is set only when one is present; when it is absent, selfDesc
                    // is hidden below, so stale text from a recycled row never shows.
                    if (!TextUtils.isEmpty(contact.getSignatures())) {
                        holder.selfDesc.setText(contact.getSignatures());
                    }

                    // Without a signature only the one-line selectName shows; with a signature,
                    // name and selfDesc show and selectName is hidden.
                    if (TextUtils.isEmpty(contact.getSignatures())) {  
                        holder.name.setVisibility(View.GONE);
                        holder.selfDesc.setVisibility(View.GONE);
                        holder.selectName.setVisibility(View.VISIBLE);
                    } else {
                        holder.name.setVisibility(View.VISIBLE);
                        holder.selectName.setVisibility(View.GONE);
                        holder.selfDesc.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void loadAsyncTask() {
        // Runs from the base class's delayed post, so the limit from setMaxCount is read at load
        // time, not when rows are bound.
        mHelper.setMaxVisible(maxVisibleCount);
        mHelper.loadAyncHead();
    }

    public void setMaxCount(int count) {
        // Takes effect at the next loadAsyncTask.
        maxVisibleCount = count;
    }

    public void recycle() {
        // Each bitmap is set to null after recycling, so a second call does nothing; headers drawn
        // afterwards get a null indicator image.
        if (mOpenBitmap != null) {
            mOpenBitmap.recycle();
            mOpenBitmap = null;
        }
        if (mCloseBitmap != null) {
            mCloseBitmap.recycle();
            mCloseBitmap = null;
        }
    }

    /**
     * Holds the child views of an inflated header and is stored as that view's tag; a blank
     * filter-mode view has no tag.
     */
    private class GroupViewHolder {
        TextView groupName;
        ImageView indicator;
        TextView onlineCount;
    }

    /**
     * Holds the views of a contact row: selectName is the one-line variant, and name plus selfDesc
     * form the two-line one.
     */
    private class ChildViewHolder {
        ImageView head;
        TextView selectName;
        TextView name;
        TextView selfDesc;
    }

    public boolean isFilter() {
        return isFilter;
    }

    public void setFilter(boolean isFilter) {
        // Headers change only at the next getGroupView, so the list has to be refreshed after this
        // is set.
        this.isFilter = isFilter;
    }

}

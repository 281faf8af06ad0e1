/*
 * Binds the friend rows, filters them by name and provides the section index for fast scrolling.
 * filterUsers starts out as the activity's own list object, so changes to that list show up here
 * until setFilterUsers assigns another list. While rows are bound, getView queues avatar urls in
 * headSet, head-less user ids in noHeadSet and stale-status users in the activity's onlineSet.
 * loadAsyncTask later hands these to AsyncImageLoader and, if a row asked for it, rebuilds the
 * list. The entrance row at index 0 is kept out of the indexer, and getView shifts positions by
 * one to match.
 */
package com.alibaba.mobileim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.mobileim.adapter.FriendsIndexer;
import com.alibaba.mobileim.adapter.WwAsyncBaseAdapter;
import com.alibaba.mobileim.model.Userinfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.AsyncImageLoader;
import unnamed.BitmapUtils;
import unnamed.HeadClickListener;
import unnamed.MessengerAppHelper;
import unnamed.NameFilter;
import unnamed.ViewHolder;

public class FriendsAdapter
        extends WwAsyncBaseAdapter
        implements Filterable, SectionIndexer {

    public ArrayList filterUsers;
    private NameFilter filter;
    public final FriendsActivity friendsActivity;
    private LinkedHashSet headSet;
    private Set noHeadSet;
    public LinkedHashMap checkState;
    private Bitmap wwHead;

    FriendsAdapter(FriendsActivity friendsactivity) {
        friendsActivity = friendsactivity;
        // The same list object as friendsActivity.list, not a separate list.
        filterUsers = friendsActivity.list;
        checkState = new LinkedHashMap(filterUsers.size());
        headSet = new LinkedHashSet(filterUsers.size());
        noHeadSet = new LinkedHashSet();
        wwHead = BitmapFactory.decodeResource(friendsactivity.getResources(), R.drawable.aliww_logo);
        // Builds the initial index, which also moves any entrance row to index 0.
        updateIndexer();
    }

    private FriendsIndexer shortNameIndexer;

	public final void updateIndexer() {
		//筛选数据源的时候要把旺旺群聊排除
		Userinfo fix = null;
		// Removes the first wwUser 3 row before building FriendsIndexer and re-adds it at index 0.
		// For example, [entrance, A, B] is indexed as [A, B] and comes back as [entrance, A, B].
		// This changes filterUsers in place, and so also the activity's list while they are the
		// same object.
		for (Iterator iterator = filterUsers.iterator(); iterator.hasNext();) {
			fix = (Userinfo) iterator.next();
			if (fix.getWwUser() == 3) {
				filterUsers.remove(fix);
				break;
			}
			fix = null;
		}
		shortNameIndexer = new FriendsIndexer(filterUsers);
		if(fix != null){
			filterUsers.add(0, fix);
		}
	}

    public int getPositionForSection(int i) {
        return shortNameIndexer.getPositionForSection(i);
    }

    public int getSectionForPosition(int i) {
        return shortNameIndexer.getSectionForPosition(i);
    }

    public Object[] getSections() {
        return shortNameIndexer.getSections();
    }

    /**
     * Looks up a section by its letter through FriendsIndexer.getSectionForItem.
     */
    public int getSectionForAlpha(String s) {
        return shortNameIndexer.getSectionForItem(s);
    }

    public void recycle() {
        if (friendsActivity.bitmapHead != null)
            friendsActivity.bitmapHead.recycle();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return filterUsers == null ? 0 : filterUsers.size();
    }

    @Override
    public Object getItem(int i) {
        return (filterUsers == null || i-friendsActivity.listview.getHeaderViewsCount()>= filterUsers.size()) ? null
                : filterUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // Start time for the per-row timing logged before returning.
        long l = System.currentTimeMillis();
        ViewHolder holder = null;
        // A new row view is inflated once and its ViewHolder stored as the tag; reused views read
        // the holder back from the tag.
        if (view == null) {
            view = friendsActivity.inflater.inflate(R.layout.my_friends_item, null);
            holder = new ViewHolder(this, null);
            holder.headView = (ImageView)view.findViewById(R.id.head);
            holder.headView.setOnClickListener(new HeadClickListener(this));
            holder.nameView = (TextView)view.findViewById(R.id.name);
            holder.selfDescView = (TextView)view.findViewById(R.id.selfDesc);
            holder.titleView = (TextView)view.findViewById(R.id.title);
            holder.selectNameView = (TextView)view.findViewById(R.id.select_name);
            holder.wwArrowView = (ImageView) view.findViewById(R.id.ww_logo_arrow);
            holder.wwHeadView = (ImageView) view.findViewById(R.id.wwhead);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
            if (filterUsers != null 
            		&& i-friendsActivity.listview.getHeaderViewsCount()<filterUsers.size()) {
                Userinfo userinfo = (Userinfo)filterUsers.get(i);
                if (userinfo != null) {
                    String s = userinfo.getShowName();
                    String s1 = userinfo.getIconUrl();
                    String s2 = userinfo.getUserId();
                    // The head image is tagged with the row position.
                    holder.headView.setTag(i);

                    // Reported to the activity once, then cleared on the user so the same user
                    // does not trigger another reindex.
                    if (userinfo.getShouldUpdateIndex()) {
                        friendsActivity.needUpdateIndex = true;
                        userinfo.setShouldUpdateIndex(false);
                    }
                    if (!TextUtils.isEmpty(s2)){
                    	String filterKey = friendsActivity.searchKey.getText().toString();
                        if (!TextUtils.isEmpty(s2)) {
                            Bitmap bitmap = (Bitmap)friendsActivity.bitmapCache.get(userinfo.getIconUrl());
                            // Queues the user for a status check when the cache has no entry for
                            // the id, or the stored timestamp is older than getOnlineThreshold.
                            // For example, with a 5-second threshold, an entry from 10 seconds ago
                            // is queued. A null cache queues nothing.
                            if (friendsActivity.wwFriendOnlineCache != null && friendsActivity.wwFriendOnlineCache.containsKey(s2)) {
                                long l1 = ((Long)friendsActivity.wwFriendOnlineCache.get(s2)).longValue();
                                if (System.currentTimeMillis() - l1 > MessengerAppHelper.getOnlineThreshold()) {
                                    friendsActivity.onlineSet.add(userinfo);
                                }
                            } else if (friendsActivity.wwFriendOnlineCache != null && !friendsActivity.wwFriendOnlineCache.containsKey(s2)) {
                                friendsActivity.onlineSet.add(userinfo);
                            }
                            // With no search text, the cached head is shown, or else the default.
                            // A missing head is queued by url in headSet, or by id in noHeadSet
                            // when there is no url and hadHead is 0.
                            if (TextUtils.isEmpty(filterKey)) {
	                            if (bitmap != null) {
	                                holder.headView.setImageBitmap(bitmap);
	                            } else {
	                                holder.headView.setImageBitmap(friendsActivity.bitmapHead);
	                                if (userinfo != null) {
	                                    if (!TextUtils.isEmpty(s1)) {
	                                        headSet.add(s1);
	                                    } else if (userinfo.getHadHead() == 0) {
	                                        noHeadSet.add(s2);
	                                    }
	                                }
	                            }
                            }else{
                                // While searching, users with online value 1 get a grey version of
                                // their head or of the default, and missing heads are queued the
                                // same way.
                                if (bitmap != null) {
                                    if(((Userinfo)userinfo).getOnline() == 1){
                                        Bitmap tempbitmap =  ( Bitmap)BitmapUtils.greyBitmap(bitmap);
                                        holder.headView.setImageBitmap(tempbitmap);
                                    }else{
                                        holder.headView.setImageBitmap(bitmap);
                                    }
                                } else {
                                    if(((Userinfo)userinfo).getOnline() == 1){
                                        Bitmap tempbitmap =  ( Bitmap)BitmapUtils.greyBitmap(friendsActivity.bitmapHead);
                                        holder.headView.setImageBitmap(tempbitmap);
                                    }else{
                                        holder.headView.setImageBitmap(friendsActivity.bitmapHead);
                                    }
                                   
                                    if (userinfo != null) {
                                        if (!TextUtils.isEmpty(s1)) {
                                            headSet.add(s1);
                                        } else if (userinfo.getHadHead() == 0) {
                                            noHeadSet.add(s2);
                                        }
                                    }
                                }
                            	
                            }
                        }
                    }
                    // A gap beyond 0x5265c00L ms, or a negative one from a clock moved back,
                    // queues the id in noHeadSet and resets the timestamp, so each user is queued
                    // at most once per interval.
                    long l2 = System.currentTimeMillis() - userinfo.getLastUpdateProfile();
                    if (l2 > 0x5265c00L || l2 < 0L) {
                        noHeadSet.add(userinfo.getUserId());
                        userinfo.setLastUpdateProfile(System.currentTimeMillis());
                    }
					
					// The indexer does not contain the entrance row, so rows after it shift down
					// by one: in [entrance, A, B], i = 2 maps to index 1, which is B.
					int realposition = i;
					if(((Userinfo) filterUsers.get(0)).getWwUser() == 3 && i > 0){
						realposition = realposition -1;
					} 
					int j = getSectionForPosition(realposition);
                    // The section title shows only on the first row of each section.
                    if (getPositionForSection(j) == realposition) {
                        String s4 = (String)shortNameIndexer.getSections()[j];
                        holder.titleView.setText(s4);
                        holder.titleView.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleView.setVisibility(View.GONE);
                    }
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.selectNameView.setVisibility(View.GONE);
                    holder.selfDescView.setVisibility(View.VISIBLE);
                    holder.nameView.setText(s);
                    holder.selectNameView.setText(s);
                    // With a self description, the name and description are shown; without one,
                    // only selectNameView shows the name.
                    if (!TextUtils.isEmpty(userinfo.getSelfDesc())) {
                        holder.selfDescView.setText(userinfo.getSelfDesc());
                        holder.selfDescView.setVisibility(View.VISIBLE);
                        holder.selectNameView.setVisibility(View.GONE);
                        holder.nameView.setVisibility(View.VISIBLE);
                    } else {
                        holder.selfDescView.setVisibility(View.GONE);
                        holder.selectNameView.setVisibility(View.VISIBLE);
                        holder.nameView.setVisibility(View.GONE);
                    }
                    // The entrance row hides the section title and normal head and shows the logo
                    // and arrow. Other rows restore these views, because a recycled view may last
                    // have shown the entrance row.
                    if (userinfo.getWwUser() == 3) {
                    	holder.titleView.setVisibility(View.GONE);
                    	holder.headView.setVisibility(View.INVISIBLE);
                    	holder.wwHeadView.setVisibility(View.VISIBLE);
                    	holder.wwHeadView.setImageBitmap(wwHead);
                        holder.nameView.setVisibility(View.GONE);
                        holder.selectNameView.setVisibility(View.VISIBLE);
                        holder.selectNameView.setText(s);
                    	holder.wwArrowView.setVisibility(View.VISIBLE);
                    } else {
                    	holder.headView.setVisibility(View.VISIBLE);
                    	holder.wwHeadView.setVisibility(View.GONE);
                    	holder.wwArrowView.setVisibility(View.GONE);
                    }
                }
            }
        Log.d("debug1", "get view time" + (System.currentTimeMillis() - l) + "postion:" + i);
        return view;
    }

    @Override
    public Filter getFilter() {
        // Created lazily, and the same NameFilter is reused for every later search.
        if (filter == null)
            filter = new NameFilter(this, null);
        return filter;
    }

    public List getFilterUsers() {
        return filterUsers;
    }

    public void setFilterUsers(ArrayList arraylist) {
        filterUsers = arraylist;
        // The index is rebuilt so sections match the new rows.
        updateIndexer();
    }
    
    @Override
    public void loadAsyncTask() {
        // Passes the queued head urls and head-less ids to AsyncImageLoader with the visible-row
        // count; the sets are not cleared here.
        if (headSet.size() > 0) {
            Log.d("test", "loadAsyncTask headSet");
			AsyncImageLoader.loadHeadImages(headSet, this, friendsActivity.context, friendsActivity.bitmapCache, 2, friendsActivity.max_visible_item_count);
        }
        if (noHeadSet.size() > 0) {
            Log.d("test", "loadAsyncTask noHeadSet");
			AsyncImageLoader.loadNoHeadImages(noHeadSet, this, friendsActivity.context, friendsActivity.max_visible_item_count);
        }
        // A pending reindex reloads the list from the contact map, rebuilds the index and redraws,
        // then clears the flag.
        if (friendsActivity.needUpdateIndex) {
        	friendsActivity.initUsers();
            friendsActivity.adapter.updateIndexer();
            friendsActivity.adapter.notifyDataSetChanged();
            friendsActivity.needUpdateIndex = false;
        }
    }

}

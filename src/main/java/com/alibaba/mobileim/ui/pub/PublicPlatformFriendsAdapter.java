/*
 * Renders the presenter's public-account contacts as rows with an avatar, a name, an optional
 * signature and a letter header on the first row of each section. It is also a SectionIndexer,
 * passing every section lookup to a PubContactIndexer built over the same list. The list reference
 * is read once from presenter.getFriendList() in the constructor and never replaced, so changes to
 * that list show up here directly. updateIndexer must be called after such changes so that section
 * lookups match the rows. Avatar loads are bound through ImageLazyLoader and sent when
 * loadAsyncTask flushes them.
 */
package com.alibaba.mobileim.ui.pub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLazyLoader;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarImageHandler;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.adapter.PubContactIndexer;
import com.alibaba.mobileim.ui.pub.presenter.PublicPlatformFriendsPresenter;

import java.util.LinkedHashMap;
import java.util.List;

public class PublicPlatformFriendsAdapter extends WwAsyncBaseAdapter  implements SectionIndexer{
	
	private LinkedHashMap checkState;
	private LayoutInflater mInflater;
	/**
	 * Holds the reference returned by presenter.getFriendList(); the constructor calls size() on
	 * it, so it must not be null at construction.
	 */
	private List mUserList;
	/**
	 * Used only for its header count when bounds-checking positions in getItem and getView.
	 */
	private ListView mListView;
	private Handler mHandler;
	/**
	 * A snapshot of the list's sections, replaced as a whole by updateIndexer.
	 */
	private PubContactIndexer shortNameIndexer;
    /** 显示图像用到的Cache类 */
    private BitmapCache mBitmapCache;
    /** 显示图像用到的类*/
    private ImageLazyLoader mImageLoader;
    Activity mContext;
    private PublicPlatformFriendsPresenter presenter;
    
	/**
	 * mUserList is assigned before checkState and updateIndexer because both read it.
	 */
	public PublicPlatformFriendsAdapter(Activity context, ListView listView, Handler handler, PublicPlatformFriendsPresenter presenter) {
	    this.mContext = context; 
	    mUserList = presenter.getFriendList();
	    mListView = listView;
	    mHandler = handler;
	    this.presenter = presenter;
	    checkState = new LinkedHashMap(mUserList.size());
	    updateIndexer();
	    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    // A single cache instance handed to every AvatarImageHandler that this adapter creates.
	    mBitmapCache = BitmapCache.getInstance(4);
	    mImageLoader = new ImageLazyLoader(context, WangXinApi.getInstance().getAccount());
	}
	
	/**
	 * Rebuilds the indexer from the list's current contents; without this call after the list
	 * changes, letter headers and section jumps would still follow the old positions.
	 */
	public void updateIndexer() {
		shortNameIndexer = new PubContactIndexer(mUserList);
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
	 * Maps a key such as a letter to its section index through the indexer's getSectionForItem.
	 */
	public int getSectionForAlpha(String key) {
		return shortNameIndexer.getSectionForItem(key);
	}
	
	@Override
    public int getCount() {
        // A null list counts as zero rows.
        return (mUserList != null) ? mUserList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null once the position, minus the header count, reaches the list size; otherwise
        // returns the element at the unadjusted position.
        return (mUserList != null && position - mListView.getHeaderViewsCount() < mUserList.size()) ? mUserList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FriendViewHolder friendViewHolder = null;
        // Each view is inflated once and its child lookups are kept in a holder stored as the
        // view's tag, so a recycled view skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_friends_item, null);
            
            friendViewHolder = new FriendViewHolder();
            friendViewHolder.head = (ImageView) convertView.findViewById(R.id.head);
            // The click listener is attached only when a view is inflated, so recycled views keep
            // the same listener instance.
            friendViewHolder.head.setOnClickListener(new HeadClickListener());
            friendViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            friendViewHolder.selfDesc = (TextView) convertView.findViewById(R.id.selfDesc);
            friendViewHolder.title = (TextView) convertView.findViewById(R.id.title);
            friendViewHolder.selectName = (TextView) convertView.findViewById(R.id.select_name);
            friendViewHolder.logoArrow = (ImageView) convertView.findViewById(R.id.ww_logo_arrow);
            friendViewHolder.wwHead = (ImageView) convertView.findViewById(R.id.wwhead);
            convertView.setTag(friendViewHolder);
        } else {
            friendViewHolder = (FriendViewHolder) convertView.getTag();

        }
        
        // Uses the same header-adjusted bound check as getItem before reading the row's contact.
        if ((mUserList != null && position - mListView.getHeaderViewsCount() < mUserList.size())) {
            PubContact user = (PubContact) mUserList.get(position);
            
            if (user != null) {
                String showName = user.getShowName();
                String headIconUrl = user.getAvatarPath();
                
                // Stores the row position on the avatar view under the R.id.head tag key, and
                // refreshes it on every bind because views are recycled.
                friendViewHolder.head.setTag(R.id.head, position);
                
                // A non-empty URL is bound lazily with the default head as placeholder; an empty
                // URL sets the default head directly, so a recycled view never keeps the previous
                // row's avatar.
                if(!TextUtils.isEmpty(headIconUrl)){
                	mImageLoader.bind(friendViewHolder.head,
                    		headIconUrl,
        					new ImageLoaderOption.Builder().setDefaultBitmap(BitmapCache.getDefaultHead(true)).setImageHandler(new AvatarImageHandler(
        							mBitmapCache,2,0)).build());
                }else{
                	friendViewHolder.head.setImageBitmap(BitmapCache.getDefaultHead(true));
                }
                
                // 针对同一section中的第一个item显示字母导航提示   
                int section = getSectionForPosition(position);
				// The letter header shows only on the first row of a section. For example, with A
				// at positions 0 to 2 and B starting at 3, position 3 maps to section B, which
				// starts at 3, so "B" is shown; position 4 also maps to B, but 3 is not 4, so the
				// header is hidden.
				if(getPositionForSection(section) == position) {
				    String letter = (String)shortNameIndexer.getSections()[section];
					friendViewHolder.title.setText(letter);
					friendViewHolder.title.setVisibility(View.VISIBLE);
				} else {
					friendViewHolder.title.setVisibility(View.GONE);
				}
                
				// Visibilities are reset on every bind because a recycled view keeps the state of
				// the row it last showed.
				friendViewHolder.name.setVisibility(View.VISIBLE);
				friendViewHolder.selectName.setVisibility(View.GONE);
        		friendViewHolder.selfDesc.setVisibility(View.VISIBLE);
				
				friendViewHolder.name.setText(showName);
				friendViewHolder.selectName.setText(showName);
				
                // With a signature, the name and signature lines are shown; without one, only
                // selectName shows the name, and name and selfDesc are hidden.
                if(!TextUtils.isEmpty(user.getSignatures())) {
					friendViewHolder.selfDesc.setText(user.getSignatures());
					friendViewHolder.selfDesc.setVisibility(View.VISIBLE);
					friendViewHolder.selectName.setVisibility(View.GONE);
					friendViewHolder.name.setVisibility(View.VISIBLE);
                } else {
                	friendViewHolder.selfDesc.setVisibility(View.GONE);
            		friendViewHolder.selectName.setVisibility(View.VISIBLE);
            		friendViewHolder.name.setVisibility(View.GONE);
                }
				// The wwHead and logoArrow views are hidden on every row this adapter binds.
				friendViewHolder.head.setVisibility(View.VISIBLE);
                friendViewHolder.wwHead.setVisibility(View.GONE);
                friendViewHolder.logoArrow.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public List getFilterUsers() {
        return mUserList;
    }
    
    public void setMaxShow(int maxShow) {
    }
    
    private class FriendViewHolder {
        /**Avatar*/
        ImageView head;
        /**Name*/
        TextView name;
        /**Description*/
        TextView selfDesc;
        /**Alphabetical index*/
        TextView title;
        /**无签名状态下的昵称*/
        TextView selectName;
        ImageView logoArrow;
        ImageView wwHead;
    }
    
    private class HeadClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			
		}
    	
    }
    
    @Override
	public void loadAsyncTask() {
		// Sends the image requests queued by bind calls in getView.
		mImageLoader.flushRequests();
	}
}

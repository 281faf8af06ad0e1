/*
 * Shows each PubContact of a caller-owned list as an avatar, a name and one detail line: the
 * signature for search results, the follower count otherwise. The list reference is kept as given,
 * so the owner changes it and then notifies this adapter. Avatars are bound through
 * ImageLazyLoader, and loadAsyncTask sends the queued loads.
 */
package com.alibaba.mobileim.ui.pub;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLazyLoader;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarImageHandler;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;

import java.util.List;

public class PublicPlatformUserAdapter extends WwAsyncBaseAdapter{



	private Context mContext;
	/**
	 * Must not be null: getCount, getItem and getView read it without a check.
	 */
	private List mPublicPlatformUserList;
	private LayoutInflater mInflater;
	
    /** 显示图像用到的Cache类 */
    private BitmapCache mBitmapCache;
    /** 显示图像用到的类*/
    private ImageLazyLoader mImageLoader;

	public PublicPlatformUserAdapter(Context context,List list) {
		mContext = context;
		mPublicPlatformUserList = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One cache instance is shared by every AvatarImageHandler created in getView.
		mBitmapCache = BitmapCache.getInstance(4);
	    mImageLoader = new ImageLazyLoader(context, WangXinApi.getInstance().getAccount());

	}
	
	
	@Override
	public void loadAsyncTask() {
		// Sends the avatar loads queued by bind calls in getView.
		mImageLoader.flushRequests();
		
	}


	public void setMaxShow(int max_visible_item_count) {
		
		
	}


	@Override
	public int getCount() {
		return mPublicPlatformUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPublicPlatformUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PubContact contact = (PubContact) mPublicPlatformUserList.get(position);
		UserViewHolder userViewHolder = null;
		
		// Each view is inflated once and reused through the holder stored in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.public_platform_list_item,
					null);
			userViewHolder = new UserViewHolder();
			userViewHolder.head = (ImageView) convertView
					.findViewById(R.id.head);
			userViewHolder.name = (TextView) convertView
					.findViewById(R.id.name);
			userViewHolder.selfDesc = (TextView) convertView
					.findViewById(R.id.selfDesc);
			convertView.setTag(userViewHolder);
		}else {
			userViewHolder = (UserViewHolder) convertView.getTag();
		}
		
		String url = contact.getAvatarPath();
		// An empty URL sets the default head directly, so a recycled row does not keep a stale
		// avatar.
		if(!TextUtils.isEmpty(url)){
    		mImageLoader.bind(userViewHolder.head,
                    url,
					new ImageLoaderOption.Builder().setDefaultBitmap(BitmapCache.getDefaultHead(true)).setImageHandler(new AvatarImageHandler(
							mBitmapCache,2,0)).build());
        }else{
        	userViewHolder.head.setImageBitmap(BitmapCache.getDefaultHead(true));
        }
		userViewHolder.name.setText(contact.getShowName());
		
		// Each contact's own isSearchMode flag picks the detail line: its signature, or its fans
		// count formatted with the public_platform_fans_num string.
		if(contact.isSearchMode()) {
			userViewHolder.selfDesc.setText(contact.getSignatures());
		} else {
			userViewHolder.selfDesc.setText(mContext.getString(
					R.string.public_platform_fans_num, contact.getFansCount()));
		}
		
	
		return convertView;
	}
	
    public void recycle() {
    	
    }

    private class UserViewHolder {
        /** 头像 */
        ImageView head;
        /** 名称 */
        TextView name;
        /** 描述或粉丝数 */
        TextView selfDesc;
    }

}

package com.alibaba.mobileim.ui.pub;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.a.a;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;

import java.util.List;

/**
 * Shows the list passed in. It is the same instance the activity edits, so changes appear after a
 * notify.
 */
public class PublicPlatformUserAdapter extends WwAsyncBaseAdapter{



	private Context mContext;
	private List mPublicPlatformUserList;
	private LayoutInflater mInflater;
	
    /** 显示图像用到的Cache类 */
    private a mBitmapCache;
    /** 显示图像用到的类*/
    private com.alibaba.mobileim.gingko.a.a.e mImageLoader;

	/**
	 * The list must be non-null, since getCount() and getView() use it without a check.
	 */
	public PublicPlatformUserAdapter(Context context,List list) {
		mContext = context;
		mPublicPlatformUserList = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBitmapCache = a.a(4);
	    mImageLoader = new com.alibaba.mobileim.gingko.a.a.e(context);

	}
	
	
	@Override
	public void loadAsyncTask() {
		mImageLoader.a();
		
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
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// ListView's header wrapper passes positions already offset past header rows.
		PubContact contact = (PubContact) mPublicPlatformUserList.get(position);
		UserViewHolder userViewHolder = null;
		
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
		
		String url = contact.e();
		if(!TextUtils.isEmpty(url)){
    		mImageLoader.a(userViewHolder.head,
                    url,
					new com.alibaba.mobileim.gingko.a.a.r().a(a.a(true)).a(new com.alibaba.mobileim.ui.common.a.a(
							mBitmapCache,2,0)).b());
        }else{
        	// The default bitmap is set explicitly so a recycled row never keeps a previous
        	// avatar.
        	userViewHolder.head.setImageBitmap(a.a(true));
        }
		userViewHolder.name.setText(contact.c());
		
		// When s() is true the description shows. Otherwise the row shows the fan count formatted
		// from q() with a string resource.
		if(contact.s()) {
			userViewHolder.selfDesc.setText(contact.d());
		} else {
			userViewHolder.selfDesc.setText(mContext.getString(
					R.string.public_platform_fans_num, contact.q()));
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

package com.alibaba.mobileim.ui.lightservice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tribeList.DataList;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.ui.lightservice.LsTransGate;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.IMSmilyCache;

import java.util.List;

/**
 * Binds the current user's group chats. Each row shows the head image, title, last-message time,
 * an ellipsized last message and an unread badge.
 */
public class LsMyChattingGroupListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<DataList> list;  
	private Context mContext;
	private CustomImageLoader mImageLoader;
	private IMSmilyCache smilyManager;
	private int defaultSmilySize;
	private int screenWidth;
	
	public List<DataList> getList() {
		return list;
	}

	/**
	 * Only swaps the reference. Callers must call notifyDataSetChanged themselves.
	 */
	public void setList(List<DataList> list) {
		this.list = list;
	}

	/**
	 * Each adapter builds its own Volley queue. A delay of 0 hands each loaded image to its view
	 * at once rather than batching responses.
	 */
	public LsMyChattingGroupListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		RequestQueue queue = Volley.newRequestQueue(IMChannel.getApplication());
		IMImageCache cache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
		mImageLoader = new CustomImageLoader(queue,cache);
		mImageLoader.setBatchedResponseDelay(0);
		smilyManager = IMSmilyCache.getInstance();
		defaultSmilySize = (int) IMChannel.getApplication().getResources().getDimension(R.dimen.aliwx_smily_column_width);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		// With no list, the position itself is returned as the item.
		return list != null ? list.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return list != null ? position : 0;
	}

	class ViewHolder {
		WxNetworkCircleImageView imageView; 
		TextView tribeName;
		TextView lastMsgContent;
		TextView lastMsgTime;
		TextView unreadCount;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ls_my_chatting_group_list_item, parent, false);
			holder.imageView = (WxNetworkCircleImageView) convertView.findViewById(R.id.tribe_head);
			holder.tribeName = (TextView) convertView.findViewById(R.id.tribe_name);
			holder.lastMsgContent = (TextView) convertView.findViewById(R.id.last_chatting_msg);
			holder.lastMsgTime = (TextView) convertView.findViewById(R.id.last_chatting_time);
			holder.unreadCount = (TextView) convertView.findViewById(R.id.unread_count);
			convertView.setTag(holder); 
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows keep their old state, so every field below is set on every bind.
		final DataList dataList = list.get(position);
		holder.imageView.setErrorImageResId(R.drawable.ls_default_head);
		holder.imageView.setDefaultImageResId(R.drawable.ls_default_head);
		holder.imageView.setImageUrlEnabled(CommonUtil.getCustomCdnThumbURL(holder.imageView, dataList.getMainPicture(), 150), mImageLoader);
		// A new listener on each bind captures this row's dataList, so a recycled view opens the
		// right activity.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LsTransGate.viewLsActivityDetail(mContext, dataList.getActivityId(), String.valueOf(dataList.getServantId()));
					}
				});
		
		holder.tribeName.setText(dataList.getTitle());
		holder.lastMsgTime.setText(CommonUtil.convertTribeListTime(dataList.getLastChatTime()));
		String lastMsg = dataList.getLastChatMsg();
		// Ellipsizing needs the TextView's paint. Otherwise the raw message, possibly empty, goes
		// straight to the smily span.
		if(!TextUtils.isEmpty(lastMsg) && holder.lastMsgContent.getPaint() != null){
			String lastChatUserId = dataList.getLastChatUser();
			String disPlayText = "";
			String myShortAccount = AccountUtils.getShortUserID(WangXinApi.getInstance().getAccount().getLid());
			// A message from the current account gets the "我：" prefix. Others get "sender：" unless
			// the sender is empty, e.g. "u1：hello".
			if(TextUtils.equals(lastChatUserId, myShortAccount)) {
				disPlayText = "我："+ dataList.getLastChatMsg();
			} else {
				if(TextUtils.isEmpty(dataList.getLastChatUser())) {
					disPlayText = dataList.getLastChatMsg();
				} else {
					disPlayText = dataList.getLastChatUser() + "：" + dataList.getLastChatMsg();
				}
			}
			// Available width is the screen width minus a fixed dimension, e.g. 1080 - 300 = 780
			// px.
			int lastMsgConWidth = (int) (screenWidth - mContext.getResources().getDimension(R.dimen.ls_chat_group_width_minus));
			// Text is cut before smily conversion so the span is built over the text that fits.
			CharSequence message = TextUtils.ellipsize(disPlayText, holder.lastMsgContent.getPaint(), lastMsgConWidth, holder.lastMsgContent.getEllipsize());
			holder.lastMsgContent.setText(smilyManager.getSmilySpan(IMChannel.getApplication(), String.valueOf(message), defaultSmilySize, false));
		} else {
			holder.lastMsgContent.setText(smilyManager.getSmilySpan(IMChannel.getApplication(), lastMsg, defaultSmilySize, false));
		}
		// The badge caps at two digits: 5 shows "5", 120 shows "99+", and 0 or less hides it.
		if(dataList.getUnReadCount() > 0 ) {
			holder.unreadCount.setVisibility(View.VISIBLE);
			if(dataList.getUnReadCount() > 99) {
				holder.unreadCount.setText("99+");
			} else {
				holder.unreadCount.setText(String.valueOf(dataList.getUnReadCount()));
			}
		} else {
			holder.unreadCount.setVisibility(View.GONE);
		}
		return convertView;
	}

}

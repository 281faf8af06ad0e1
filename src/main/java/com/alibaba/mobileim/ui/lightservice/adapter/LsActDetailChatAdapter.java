/*
 * Fills a tab row view with one chat message: the text is cut to fit the given width, turned into
 * a smiley span, and shown beside a circular avatar thumbnail. The constructor sets up an image
 * loader, the smiley cache and its size, and stores the width and screen density used for the cut.
 * A click listener, if set, is attached to both the text and the avatar.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.ui.lightservice.widget.TabAdapter;
import com.alibaba.mobileim.ui.model.ChatMsgItem;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.IMSmilyCache;

import java.util.List;

public class LsActDetailChatAdapter extends TabAdapter{
	private View.OnClickListener mListener;
	private CustomImageLoader mImageLoader;
	private IMSmilyCache smilyManager;
	private int defaultSmilySize;
	/**
	 * Width in pixels passed by the caller; the text limit is this minus 38 dp.
	 */
	private int mWidth;
	private float mDensity;

	public LsActDetailChatAdapter(int resourece, List msgList,int width) {
		super(resourece, msgList);
		//图片下载请求和缓冲
		RequestQueue requestQueue = Volley.newRequestQueue(IMChannel.getApplication());
		IMImageCache imageCache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
		mImageLoader = new CustomImageLoader(requestQueue,imageCache);
		mImageLoader.setBatchedResponseDelay(0);
		smilyManager = IMSmilyCache.getInstance(); 
        defaultSmilySize = (int) (IMChannel.getApplication()
				.getResources().getDimension(R.dimen.aliwx_smily_column_width));
        mWidth = width;
        mDensity = IMChannel.getApplication().getResources().getDisplayMetrics().density;
	}

	@Override
	public void getView(View convertView, int position) {
		ChatMsgItem msg = (ChatMsgItem)getItem(position);
		
		//加载消息内容
		TextView chatLastMsg = (TextView)convertView.findViewById(R.id.chat_last_msg_tv);
		String lastMessage = msg.content;
		if (lastMessage!=null && chatLastMsg.getPaint()!=null) {
			// For example a width of 720 at density 2.0 gives 720 - 76 = 644 pixels; the text is
			// ellipsized with the view's own paint and ellipsize mode before smiley conversion.
			int max = (int) (mWidth - mDensity * 38.0F);
			WxLog.d("test","chatLastMsgTv width:"+max);
			CharSequence willShow = TextUtils.ellipsize
			(lastMessage,
					chatLastMsg.getPaint(),
					max, 
					chatLastMsg.getEllipsize());
			chatLastMsg.setText(smilyManager.getSmilySpan(
					IMChannel.getApplication(),String.valueOf(willShow),
							defaultSmilySize,false));
		} else {
			// With null content or no paint the text is passed through unshortened.
			chatLastMsg.setText(smilyManager.getSmilySpan(
					IMChannel.getApplication(),lastMessage,
							defaultSmilySize,false));
		}
		// The listener is only added here, so rows bound before setOnClickListener is called have
		// none.
		if(mListener != null)
			chatLastMsg.setOnClickListener(mListener);
		
		//加载消息图片
		String avatarUrl = msg.avator;
		WxNetworkCircleImageView chatAvatarIv = (WxNetworkCircleImageView)convertView.findViewById(R.id.chat_avatar_iv);
		if(mListener != null)
			chatAvatarIv.setOnClickListener(mListener);
		chatAvatarIv.setDefaultImageResId(R.drawable.memu_default_head_man);
		chatAvatarIv.setErrorImageResId(R.drawable.memu_default_head_man);
		if (!TextUtils.isEmpty(avatarUrl)) {
			//加入控件宽度
			String thumbUrl = CommonUtil.getCustomCdnThumbURL(chatAvatarIv, avatarUrl, 80);
			chatAvatarIv.setImageUrlEnabled(thumbUrl,mImageLoader);
		}else{
			// Without an avatar URL the default head is set directly instead of going through the
			// loader.
			chatAvatarIv.setImageResource(R.drawable.memu_default_head_man);
		}
	}
	
	public void setOnClickListener(View.OnClickListener listener){
		mListener = listener;
	}
}

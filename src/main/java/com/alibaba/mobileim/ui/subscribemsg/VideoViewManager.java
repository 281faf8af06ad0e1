/*
 * Builds and fills list rows for template messages whose content is a video link, and opens the
 * video in an external player when the row is tapped. getView reuses a recycled row only if its
 * tag is a VideoViewHolder; otherwise createConvertView inflates a row and stores the holder as
 * its tag. handleVideoView then binds the message at that position and writes the position into
 * the content view under pubplat_list_position. The click listener reads that position back to
 * find the message and its video URL. Sender side, head icons, send status and time are set only
 * when a head loader is passed to handleVideoView, which getView never does.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.message.templateMsg.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.VideoTemplateMsg;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import java.util.List;

/**
 * 模板消息中，内容为视频链接的页面
 *
 */
public class VideoViewManager extends SubMsgViewManager{

	private View.OnLongClickListener mContentLongClickListener; // 内容部分的长按事件
	private View.OnClickListener mHeadClickListener; // 头像点击事件
	private View.OnClickListener mOnResendMsgClickListener; //反馈消息的重新发送点击事件
	private ImageLoader mImageLoader;

	/**
	 * @param context 上下文
	 * @param msgList 消息列表
	 * @param longClickListener 内容部分长按事件
	 * @param headLongListener 头像点击事件
	 * @param onResendMsgClickListener 反馈消息的重新发送点击事件
	 */
	public VideoViewManager(Context context, List<IMessage> msgList,	View.OnLongClickListener longClickListener, View.OnClickListener headLongListener,View.OnClickListener onResendMsgClickListener) {
		super(context, msgList);
		this.mContentLongClickListener = longClickListener;
		this.mHeadClickListener = headLongListener;
		this.mOnResendMsgClickListener=onResendMsgClickListener;
		// A new Volley request queue is made for each manager, tied to the application rather than
		// to the passed context.
		RequestQueue mQueue = Volley.newRequestQueue(IMChannel.getApplication());
		IMImageCache mImageCache = IMImageCache.findOrCreateCache(context, Constants.imageRootPath);
		mImageLoader=new ImageLoader(mQueue, mImageCache);
		// A delay of zero delivers each image response as soon as it arrives instead of batching
		// it with others.
		mImageLoader.setBatchedResponseDelay(0);
	}

	/**
	 * @param context 上下文
	 * @param msgList 消息列表
	 * @param longClickListener 内容部分长按事件
	 */
	public VideoViewManager(Context context, List<IMessage> msgList, View.OnLongClickListener longClickListener) {
		// The short form passes null for the head and resend listeners, so createConvertView
		// attaches neither.
		this(context, msgList, longClickListener, null,null);
	}

	/**
	 * Head and resend listeners are attached once when a row is inflated, not on each bind. The
	 * holder set as the view tag is what getView and handleVideoView later read back.
	 */
	public View createConvertView() {
		View view = View.inflate(mContext, R.layout.template_video_item, null);
		VideoViewHolder holder = new VideoViewHolder();
		holder.time = (TextView) view.findViewById(R.id.show_time);
		holder.timeLine = (ImageView) view.findViewById(R.id.line);
		holder.leftName = (TextView) view.findViewById(R.id.left_name);
		holder.leftHead = (ImageView) view.findViewById(R.id.left_head);
		holder.rightHead = (ImageView) view.findViewById(R.id.right_head);
        //两边的头像
		if(mHeadClickListener != null){
			holder.leftHead.setOnClickListener(mHeadClickListener);
			holder.rightHead.setOnClickListener(mHeadClickListener);
		}
		holder.contentLayout = view.findViewById(R.id.content_layout);

		holder.sendStatus = view.findViewById(R.id.send_state);
		holder.sendStateProgress = view.findViewById(R.id.send_state_progress);
		if(mOnResendMsgClickListener!=null){
			holder.sendStatus.setOnClickListener(mOnResendMsgClickListener);
		}

		holder.horizontalLeftImg = (WXNetworkImageView) view.findViewById(R.id.share_left_img);
		holder.horizontalTitleText=(TextView)view.findViewById(R.id.title_text);
		holder.horizontalDescription=(TextView)view.findViewById(R.id.description_text);
		holder.fromTextView=(TextView)view.findViewById(R.id.left_from);

		view.setTag(holder);
		return view;
	}

	/**
	 * Time and timeline are hidden first and shown again only by showPluginMsgTime or showMsgTime.
	 * The type code comes from getDetailContentType for plugin notices and from getTmpid for
	 * template messages. Any other message leaves it at 0, so the video fields keep what a
	 * recycled row already showed. The method returns true in every case.
	 */
	public boolean handleVideoView(View convertview, int position, ContactHeadLoadHelper headLoader) {
		VideoViewHolder holder = (VideoViewHolder)convertview.getTag();
		holder.time.setVisibility(View.GONE);
		holder.timeLine.setVisibility(View.GONE);
		if(mMsgList != null && position < mMsgList.size() && holder != null) {
			IMessage lastMsg = mMsgList.get(position);
			int type = 0;
			BaseTemplateMsg templateMsg = null;
			if (lastMsg instanceof PluginNotifyMessage) {
				PluginNotifyMessage msg = (PluginNotifyMessage)lastMsg;
				type = msg.getDetailContentType();
				templateMsg = msg.getTemplateMsg();
				showPluginMsgTime((PluginNotifyMessage)lastMsg, holder.time, holder.timeLine, mContext);
			} else if (lastMsg instanceof TemplateMessage) {
				TemplateMessage msg = (TemplateMessage)lastMsg;
				templateMsg = msg.getTemplateMsg();
				type = msg.getTmpid();
			}

			holder.contentLayout.setVisibility(View.VISIBLE);
			// mOnClickListener reads this keyed tag to find which message was tapped.
			holder.contentLayout.setTag(R.id.pubplat_list_position, position);
			// 20008: 视频模板
			if (type == 20008 && templateMsg instanceof VideoTemplateMsg) {
				VideoTemplateMsg videoTemplateMsg =  (VideoTemplateMsg)templateMsg;
				holder.contentLayout.setBackgroundResource(R.drawable.weitao_msg_bg);
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.contentLayout.setOnClickListener(mOnClickListener);
				if(mContentLongClickListener != null){
					holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
					// The position is also stored as the plain tag, alongside the keyed tag set
					// above.
					holder.contentLayout.setTag(position);
				}
				String title = videoTemplateMsg.getTitle();
				holder.horizontalTitleText.setText(title);
				String description = videoTemplateMsg.getDescription();
				holder.horizontalDescription.setText(description);
				String image = videoTemplateMsg.getCoverUrl();
				holder.horizontalLeftImg.setVisibility(View.VISIBLE);
				// The cover view is made visible on every video bind and loads from the cover URL.
				// The same grey drawable serves as both the placeholder and the error image.
				setImageView(holder.horizontalLeftImg, image);
			}

			// When headLoader is null, as from getView, this block is skipped. The row then keeps
			// the hidden time and the layout and source text a recycled view already had.
			if(lastMsg instanceof TemplateMessage && headLoader != null){
				String mylid = mAccount.getLid();
				changeLayoutLeftOrRight(headLoader, holder, (TemplateMessage)lastMsg, mylid);
				showMsgTime(position, holder.time, holder.timeLine);

				// The source line is shown only when it is non-empty. Otherwise it is hidden, so a
				// recycled row drops an old source.
				String from=templateMsg.getFrom();
				if (!TextUtils.isEmpty(from)) {
					holder.fromTextView.setText(from);
					holder.fromTextView.setVisibility(View.VISIBLE);
				} else {
					holder.fromTextView.setVisibility(View.GONE);
				}
			}
		}
		return true;
	}

	/**
	 * A message whose author id equals mylid goes on the right; every other message goes on the
	 * left. A "side" layout, matched ignoring case, shows the sender's head icon and a nested
	 * bubble. Any other layout, or none, hides both heads and uses the plain background. Send
	 * status, progress and left name are reset to GONE first, so recycled rows do not keep them.
	 */
	protected void changeLayoutLeftOrRight(ContactHeadLoadHelper headLoader, VideoViewHolder holder,
			TemplateMessage msg, String mylid) {
		String layout = msg.getLayout();
		boolean isSide = false;
		if (!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")) {
			isSide = true;
		}
		
		holder.sendStatus.setVisibility(View.GONE);
		holder.sendStateProgress.setVisibility(View.GONE);
		holder.leftName.setVisibility(View.GONE);

		//自己发送的消息在右侧显示
		if (TextUtils.equals(mylid, msg.getAuthorId())) {
			if (isSide) {
				headLoader.setHeadView(holder.rightHead, msg.getAuthorId(), false);
				holder.rightHead.setVisibility(View.VISIBLE);
				holder.rightHead.setTag(R.id.head,msg.getAuthorId());
				// INVISIBLE, unlike GONE, keeps the left head's space in the layout.
				holder.leftHead.setVisibility(View.INVISIBLE);
				holder.contentLayout.setBackgroundResource(R.drawable.comment_r_nested);
				if (msg.getHasSend() == MessageType.SendState.init) {
					holder.sendStatus.setVisibility(View.VISIBLE);
					holder.sendStatus.setTag(msg);
				} else if (msg.getHasSend() == MessageType.SendState.sending) {
					holder.sendStateProgress.setVisibility(View.VISIBLE);
				}
			} else {
				holder.rightHead.setVisibility(View.GONE);//不显示头像
				holder.leftHead.setVisibility(View.GONE);
				holder.contentLayout.setBackgroundResource(R.drawable.weitao_msg_bg);
			}
			// Both rules are set in each branch, so the bubble always lies between the two head
			// slots.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
			lp.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);

			// 显示发送状态，失败的状态，及发送中
			if (msg.getHasSend() == MessageType.SendState.init) {
				holder.sendStatus.setVisibility(View.VISIBLE);
				holder.sendStatus.setTag(msg);
			} else if (msg.getHasSend() == MessageType.SendState.sending) {
				holder.sendStateProgress.setVisibility(View.VISIBLE);
			}
		} else {
			if (isSide) { // 左侧显示
				holder.leftHead.setTag(R.id.head,msg.getAuthorId());
				headLoader.setHeadView(holder.leftHead, msg.getAuthorId(), false);
				holder.leftHead.setVisibility(View.VISIBLE);
				holder.rightHead.setVisibility(View.INVISIBLE);
				holder.contentLayout.setBackgroundResource(R.drawable.comment_l_nested);
				// The sender name appears only in the side layout; in other layouts it stays
				// hidden from the reset above.
				setLeftName(holder.leftName, msg);
			} else {
				holder.leftHead.setVisibility(View.GONE);
				holder.contentLayout.setBackgroundResource(R.drawable.weitao_msg_bg);
				holder.rightHead.setVisibility(View.GONE);
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
			lp.addRule(RelativeLayout.LEFT_OF, R.id.right_head);

		}
	}

	/**
	 * 网络图片的显示
	 */
	private void setImageView(WXNetworkImageView view, String url){
		view.setEnable(true);
		view.setIMImageUrl(url);
		view.setDefaultImageResId(R.drawable.wq_common_grey_btn_bg);
		view.setIMErrorImageResId(R.drawable.wq_common_grey_btn_bg);
	}

	/**
	 * Returns null when the holder is missing or the position is outside the list. A valid
	 * position is bound without a head loader.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled view is reused only if its tag is a VideoViewHolder, so rows from other
		// layouts are never rebound here.
		if (convertView != null && convertView.getTag() instanceof VideoViewHolder) {
			view = convertView;
		} else {
			view = createConvertView();
		}
		VideoViewHolder holder = (VideoViewHolder) view.getTag();
		if (holder == null) {
			return null;
		}
		if (mMsgList != null && position >= 0 && position < mMsgList.size()) {
			handleVideoView(view, position, null);
			return view;
		} else {
			return null;
		}
	}

	//视频，模板消息所需要的控件
	private class VideoViewHolder {
		/**
		 * Caches a row's child views so binding skips repeated findViewById calls.
		 */
		protected View contentLayout; // 内容部分的内容布局
		protected ImageView leftHead;
		protected ImageView rightHead;
		protected TextView time;
		protected ImageView timeLine;
		public TextView leftName;
		public View sendStatus; // 查看发送状态的按钮，显示发送失败时需要重发
		public View sendStateProgress; // 正在发送状态的进度条

		private WXNetworkImageView horizontalLeftImg;
		private TextView horizontalTitleText;
		private TextView horizontalDescription;
		private TextView fromTextView;

	}

	/**
	 * 点击后用外部播放器播放视频链接，未安装播放器时给出提示
	 */
     protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Object tag = view.getTag(R.id.pubplat_list_position);
			if (tag != null && tag instanceof Integer) {
				int pos = (Integer) tag;
				IMessage message = mMsgList.get(pos);
				BaseTemplateMsg templateMessage = null;
				if(message instanceof PluginNotifyMessage){
					templateMessage = ((PluginNotifyMessage)message).getTemplateMsg();
				} else if (message instanceof TemplateMessage) {
					templateMessage = ((TemplateMessage) message).getTemplateMsg();
				}
				
				if (templateMessage instanceof VideoTemplateMsg) {
					VideoTemplateMsg videoTemplateMessage = (VideoTemplateMsg)templateMessage;
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					String videoUrl = videoTemplateMessage.getVideoUrl();
					if(!TextUtils.isEmpty(videoUrl)){
						intent.setDataAndType(Uri.parse(videoUrl), "video/*");
						try {
							mContext.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(mContext, "请安装流媒体播放器", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};
}

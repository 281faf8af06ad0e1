/*
 * Builds and binds chat rows for public-account music and video messages. createConvertView
 * inflates a row, stores a ViewHolder in its tag and attaches one shared click listener and one
 * shared long-click listener. handleConvertView then fills the row for a position and stores that
 * position in the content view's tag. The listeners read the tag back to find the message in
 * mMsgList, so a row must be bound before it is clicked. A click opens an external player through
 * ACTION_VIEW. A long press offers deletion through the presenter.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.message.pub.IPublicPlatItemMsg;
import com.alibaba.mobileim.channel.message.pub.IPublicPlatMusicMsg;
import com.alibaba.mobileim.channel.message.pub.IPublicPlatVideoMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType.WxConversationType;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPublicPlatMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.ui.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.LinkedList;
import java.util.List;

/**
 * 公众帐号，媒体消息(音频，视频)的控制类
 */
public class MediaViewManager {

	private Activity mContext;
	/**
	 * The same list object the caller passes in; bind positions and tags index into it.
	 */
	private List<IMessage> mMsgList;
	private View.OnClickListener mHeadOnClickLisnter;
	private ChattingDetailPresenter mPresenter;
	/**
	 * Optional long-press dialog title; when it is null or empty, the dialog has no title.
	 */
	private String mDialogTitle;
	private IConversation mCvs;

	public MediaViewManager(Activity context, List<IMessage> msgList,View.OnClickListener headClickListener,
	        ChattingDetailPresenter presenter, IConversation cvs){
		mContext = context;
		mCvs = cvs;
		mMsgList = msgList;
		mHeadOnClickLisnter = headClickListener;
		mPresenter = presenter;
	}
	
	/**
	 * 设置长按菜单对话框的标题
	 * @param title 
	 */
	public void setTitle(String title) {
		mDialogTitle = title;
	}

	/**
	 * 创建实现view
	 */
	public View createConvertView() {

		View convertView = null;
		// The row is inflated with a null parent; layout parameters are adjusted later in
		// showMsgTime.
		convertView = View.inflate(mContext, R.layout.chatting_detail_music_item, null);
		ViewHolder holder = new ViewHolder();
		holder.time = (TextView) convertView.findViewById(R.id.show_time);
		holder.timeLine = (ImageView) convertView.findViewById(R.id.line);
		holder.leftHead = (ImageView) convertView.findViewById(R.id.lefthead);
		holder.leftName = (TextView) convertView.findViewById(R.id.left_name);
		holder.content = (View) convertView.findViewById(R.id.content);
		holder.cover = (ImageView) convertView.findViewById(R.id.cover);
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.description = (TextView) convertView.findViewById(R.id.description);
		// Listeners are attached once at creation; because they read the position from the tag,
		// one instance serves every row.
		holder.leftHead.setOnClickListener(mHeadOnClickLisnter);
		holder.content.setOnClickListener(contentClickListener);
		holder.content.setOnLongClickListener(contentLongClickListener);

		// handleConvertView casts this tag back, so only views from createConvertView can be
		// passed to it.
		convertView.setTag(holder);
		return convertView;
	}
	
	/**
	 * 绑定数据
	 * @param content 
	 */
	public void handleConvertView(View content,ContactHeadLoadHelper contactHeadLoadHelper,int pos) {
		ViewHolder holder = (ViewHolder) content.getTag();
		// For an empty list or a position out of range, the view is left as it is.
		if (mMsgList != null && mMsgList.size() > 0 && pos >= 0 && pos < mMsgList.size()) {
			// The message at this position is cast to IPublicPlatMessage, and only the first of
			// its items is shown.
			IPublicPlatMessage pubMessage = ((IPublicPlatMessage) mMsgList.get(pos));
			IPublicPlatItemMsg item = pubMessage.getPubMessages().get(0);
			
			// Optional parts are hidden first because a reused view may carry a previous row's
			// state; title and description reappear only when a title exists, and showMsgTime
			// decides about the time.
			holder.time.setVisibility(View.GONE);
			holder.timeLine.setVisibility(View.GONE);
			holder.title.setVisibility(View.GONE);
			holder.description.setVisibility(View.GONE);

			// The last argument is true only for shop conversations.
			contactHeadLoadHelper.setHeadView(holder.leftHead, pubMessage.getAuthorId(),mCvs.getConversationType() == WxConversationType.SHOP);
			
			// If the item is neither music nor video, the cover and text are not set here.
			if (item instanceof IPublicPlatMusicMsg) {
				IPublicPlatMusicMsg musicMessage = ((IPublicPlatMusicMsg)item);
				holder.cover.setImageResource(R.drawable.chatting_music);
				// When the title is empty, the description stays hidden too, even if it has text.
				if (!TextUtils.isEmpty(musicMessage.getTitle())) {
					holder.title.setVisibility(View.VISIBLE);
					holder.description.setVisibility(View.VISIBLE);
					holder.title.setText(musicMessage.getTitle());
					holder.description.setText(musicMessage.getDescription());
				}
				
			} else if (item instanceof IPublicPlatVideoMsg) {
				IPublicPlatVideoMsg videoMessage = ((IPublicPlatVideoMsg)item);
				holder.cover.setImageResource(R.drawable.chatting_video);
				if (!TextUtils.isEmpty(videoMessage.getTitle())) {
					holder.title.setVisibility(View.VISIBLE);
					holder.description.setVisibility(View.VISIBLE);
					holder.title.setText(videoMessage.getTitle());
					holder.description.setText(videoMessage.getDescription());
				}
			}
			
		      // For shop conversations the row shows the child-account part of the author name.
		      if (mCvs.getConversationType() == WxConversationType.SHOP){ //店铺会话显示发送者的子账号名
		            holder.leftName.setVisibility(View.VISIBLE);
		            holder.leftName.setText(AccountUtils.getChildAccountId(pubMessage.getAuthorName()));
		            
		        }
			// Both listeners read this position to find the message again.
			holder.content.setTag(pos);
			showMsgTime(pos, holder.time, holder.timeLine);
		}

	}

	/**
	 * 显示消息的时间
	 */
	private void showMsgTime(int position, TextView tv_time, ImageView iv_timeline) {
	    // The message is cast to Message; an empty display time hides both the time text and its
	    // divider line.
	    String showTime = ((Message) mMsgList.get(position)).getMessageTimeVisable();
		if (TextUtils.isEmpty(showTime)) {
			tv_time.setVisibility(View.GONE);
			iv_timeline.setVisibility(View.GONE);
		} else {
			iv_timeline.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.VISIBLE);
			tv_time.setText(showTime);
			// The first row gets an extra top margin; every other row has a top margin of 0. All
			// rows get the same bottom margin, and fresh params are built on each bind from the
			// current ones.
			if (position == 0) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tv_time.getLayoutParams());
				params.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.detail_profile_padding_top);
				params.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.detail_profile_padding_bottom);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				tv_time.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tv_time.getLayoutParams());
				params.topMargin = 0;
				params.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.detail_profile_padding_bottom);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				tv_time.setLayoutParams(params);
			}
		}
	}
	private OnClickListener contentClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Relies on handleConvertView having stored the position in this view's tag.
			int pos = (Integer) v.getTag();
			if (mMsgList != null && mMsgList.size() > 0 && pos >= 0 && pos < mMsgList.size()) {
				IPublicPlatItemMsg item = ((IPublicPlatMessage) mMsgList.get(pos)).getPubMessages().get(0);
				if (item instanceof IPublicPlatMusicMsg) {
					// Records an analytics click event before opening the player.
					TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "点击音乐消息");
					Intent i = new Intent();
					i.setAction(android.content.Intent.ACTION_VIEW);
			        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        String url = "";
			        // On Wi-Fi the high-quality music URL is used; on any other network the
			        // low-quality one.
			        if (WangXinApi.getInstance().getNetWorkState().isWifiNetWork()) {
			        	url = ((IPublicPlatMusicMsg)item).getHQMusicUrl();
	                } else {
	                	url = ((IPublicPlatMusicMsg)item).getLQMusicUrl();
	                }
			        // With an empty URL the click does nothing.
			        if (!TextUtils.isEmpty(url)) {
			        	 // The audio wildcard type lets any installed audio app handle the URL; if
			        	 // none can, ActivityNotFoundException is caught and a toast is shown
			        	 // instead.
			        	 i.setDataAndType(Uri.parse(url), "audio/*");
			        	 try{
				        	 mContext.startActivity(i);
			        	 } catch(ActivityNotFoundException e) {
			        		 Toast.makeText(mContext, "请安装流媒体播放器", Toast.LENGTH_SHORT).show();
			        	 }
			        }
				} else if (item instanceof IPublicPlatVideoMsg) {
					TBS.Adv.ctrlClicked("聊天窗口", CT.Button, "点击视频消息");
					Intent i = new Intent();
					i.setAction(android.content.Intent.ACTION_VIEW);
			        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        // Video has a single URL, used whatever the network type.
			        String url = ((IPublicPlatVideoMsg)item).getVideoUrl();
			        if (!TextUtils.isEmpty(url)) {
			        	i.setDataAndType(Uri.parse(url), "video/*");
			        	try{
				        	 mContext.startActivity(i);
			        	 } catch(ActivityNotFoundException e) {
			        		 Toast.makeText(mContext, "请安装流媒体播放器", Toast.LENGTH_SHORT).show();
			        	 }
			        }
				}
				
			}
		}
	};
	
	/** 正文的长按 */
    private OnLongClickListener contentLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          
            final int position = (Integer) v.getTag();
            
            if(position>= 0 && position < mMsgList.size()) {
            	
            	
    			// The message is captured now as a final local, so the dialog acts on this message
    			// even if the list changes before the user chooses.
    			final IMessage m = mMsgList.get(position);
    			if(m == null) {
    				return false;
    			}
                
                // The menu holds two entries, delete and cancel, copied into the array that the
                // item handler reads.
                List<String> list = new LinkedList<String>();
                
                    list.add(mContext.getString(R.string.del_message));
                    
                list.add(mContext.getString(R.string.cancel));
                final String[] strs = new String[list.size()];
                list.toArray(strs);
                AlertDialog.Builder builder = new WxAlertDialog.Builder(mContext);
                if(!TextUtils.isEmpty(mDialogTitle)){
                	builder.setTitle(mDialogTitle);
                }
                builder.setItems(strs, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The choice is matched by comparing label strings rather than by index.
                        if (mContext.getString(R.string.del_message).equals(strs[which])) {
                        	// Deletes through the presenter the message captured when the
                        	// long press happened.
                        	mPresenter.delMessage(m);
                        } else if (mContext.getString(R.string.cancel).equals(
                                strs[which])) {
                            // Choosing the cancel item dismisses the dialog, while the negative
                            // button below cancels it.
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    
					@Override
					public void onClick(DialogInterface dialog, int which) {
					      dialog.cancel();
					}
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;

            }
            return false;
        }
    };
	
	/**
	 * Caches the row's child views so binding avoids repeated findViewById lookups.
	 */
	private class ViewHolder {
		public TextView description;
		public TextView title;
		public TextView leftName;
		public TextView time;
		public ImageView timeLine;
		public ImageView cover; 
		public ImageView leftHead;
		public View content;
	}
}

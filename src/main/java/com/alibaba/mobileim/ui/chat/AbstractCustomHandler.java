/*
 * Renders custom chat messages as list rows that have an avatar and content area on each side,
 * leaving subclasses to build and fill the inner content view. init supplies the context, message
 * list, user and listeners, and must run before either createConvertView or handleCustomView,
 * since both read those fields. createConvertView builds a row once and keeps its parts in a
 * CustomViewHolder. handleCustomView rebinds that holder to the message at a given position,
 * showing only one side. The row tags written during binding let click handlers find the bound
 * message.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.kit.contact.ContactHeadParser.ContactHeadParserCallback;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.util.List;

public abstract class AbstractCustomHandler implements ChattingCustomMsgHandler{
	static final int BASE_VIEW_TYPE_COUNT = 21;
	
	/**
	 * Gives the fixed count that BASE_VIEW_TYPE_COUNT holds, readable without an instance.
	 */
	public static int getBaseViewTypeCount(){
		return BASE_VIEW_TYPE_COUNT;
	}
	
	protected Context mContext;
	protected List<YWMessage> mMsgList;
	private View.OnLongClickListener mContentLongClickListener;
	private View.OnClickListener mHeadClickListener;
	private UserContext mUserContext;
	
	/**
	 * Only stores references. A later call replaces all five fields at once.
	 */
	public void init(UserContext userContext, Context context,
			List<YWMessage> msgList, OnLongClickListener contentLongClickListener, OnClickListener headClickListener) {
		mUserContext = userContext;
		mContentLongClickListener = contentLongClickListener;
		mHeadClickListener = headClickListener;
		this.mContext = context;
		this.mMsgList = msgList;
	}
	
	public abstract int getViewTypeCount();
	
	public abstract boolean isCustomViewType(int itemViewType);
	
	protected abstract ViewGroup createCustomView(int itemViewType);
	
	protected abstract void handleCustomView(ViewGroup itemViewType, YWMessage msg, int position, int viewType);
	
	/**
	 * createCustomView is called twice per row, once for each side, so a subclass must return a
	 * new view on every call; the view is then added to a parent, and Android's addView throws if
	 * that view already has one.
	 */
	public View createConvertView(int viewType) {
		View view = View.inflate(mContext, R.layout.aliwx_template_custom_item, null);
		CustomViewHolder holder = new CustomViewHolder();
		holder.leftHead = (WXNetworkImageView)view.findViewById(R.id.left_head);
		holder.rightHead = (WXNetworkImageView)view.findViewById(R.id.right_head);
		
		// With no head listener, the avatars get no click handler at all.
		if(mHeadClickListener != null){
			holder.leftHead.setOnClickListener(mHeadClickListener);
			holder.rightHead.setOnClickListener(mHeadClickListener);
		}

		holder.leftContentLayout = (ViewGroup)view.findViewById(R.id.left_content_layout);
		holder.leftContentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The R.id.content tag is set only in handleCustomView, so clicks on a row that
				// has not been bound yet do nothing.
				if(v != null && v.getTag(R.id.content) != null){
					YWMessage message  = (YWMessage) v.getTag(R.id.content);
					onContentClick(message);
				}
			}
		});
		holder.leftContentLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(v != null && v.getTag(R.id.content) != null){
					YWMessage message  = (YWMessage) v.getTag(R.id.content);
					// The subclass gets the long press first. Only when it returns false does the
					// shared listener from init decide whether the event is consumed.
					if(onContentLongClick(message)){
						return true;
					}else{
						return mContentLongClickListener.onLongClick(v);
					}
				}
				return false;
			}
		});
		holder.leftCustomView = createCustomView(viewType);
		holder.leftContentLayout.addView(holder.leftCustomView);
		
		holder.rightContentLayout = (ViewGroup)view.findViewById(R.id.right_content_layout);
		holder.rightContentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v != null && v.getTag(R.id.content) != null){
					YWMessage message  = (YWMessage) v.getTag(R.id.content);
					onContentClick(message);
				}
			}
		});
		holder.rightContentLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(v != null && v.getTag(R.id.content) != null){
					YWMessage message  = (YWMessage) v.getTag(R.id.content);
					if(onContentLongClick(message)){
						return true;
					}else{
						return mContentLongClickListener.onLongClick(v);
					}
				}
				return false;
			}
		});
		holder.rightCustomView = createCustomView(viewType);
		holder.rightContentLayout.addView(holder.rightCustomView);
		// The holder is stored as the plain view tag so handleCustomView can recognise rows built
		// here.
		view.setTag(holder);
		return view;
	}
	
	/**
	 * Returns false only when the view was not built by createConvertView. It returns true even
	 * when the list is null or the position is past its end, although nothing is bound then.
	 */
	public boolean handleCustomView(View convertView, int position, ContactHeadParser contactHeadParser, int viewType) {
		Object tag = convertView.getTag();
		if(!(tag instanceof CustomViewHolder)){
			return false;
		}
		final CustomViewHolder viewHolder = (CustomViewHolder) tag;
		if(mMsgList != null && position < mMsgList.size()
				&& viewHolder != null){
			final YWMessage msg = mMsgList.get(position);
			// True when the message author equals the current user's short id. That case uses the
			// right-hand side; every other author is drawn on the left.
			boolean isAccept = TextUtils.equals(mUserContext.getShortUserId(), msg.getAuthorUserId());
			// Both avatars carry the author id, whichever one ends up visible.
			viewHolder.leftHead.setTag(R.id.head, msg.getAuthorUserId());
			viewHolder.rightHead.setTag(R.id.head, msg.getAuthorUserId());
			
			if (isAccept) {
				// When the subclass hides the avatar, both heads are gone. The content side still
				// follows the author check.
				if(needShowHeadView(msg, viewType)){
					contactHeadParser.parse(msg.getAuthorUserId(), msg.getAuthorAppkey(), true,
							new ContactHeadParserCallback() {
								
								@Override
								public void onSuccess(String url, boolean isOnline) {
									 
									IMImageViewConfig config = new IMImageViewConfig(url);
									// Passes !isOnline to the feature call, so an offline
									// contact's avatar gets the gray feature.
									GrayRoundRectFeature.safeSetGayFeature(viewHolder.rightHead, !isOnline);
									viewHolder.rightHead.setImageUrl(config);
								}
								
								@Override
								public void onError(Bitmap bitmap) {
									viewHolder.rightHead.setImageBitmap(bitmap);
								}
							});

					viewHolder.rightHead.setVisibility(View.VISIBLE);
					viewHolder.leftHead.setVisibility(View.GONE);
				}else{
					viewHolder.rightHead.setVisibility(View.GONE);
					viewHolder.leftHead.setVisibility(View.GONE);
				}
				// The unused side is hidden rather than cleared, because recycled rows keep both
				// sides.
				viewHolder.leftContentLayout.setVisibility(View.GONE);
				viewHolder.rightContentLayout.setVisibility(View.VISIBLE);
				handleCustomView(viewHolder.rightCustomView, msg, position, viewType);
				// The plain tag holds the position and R.id.content holds the message. The second
				// tag is the one the click handlers read.
				viewHolder.rightContentLayout.setTag(position);
				viewHolder.rightContentLayout.setTag(R.id.content, msg);
			} else {
				if(needShowHeadView(msg, viewType)){
					contactHeadParser.parse(msg.getAuthorUserId(), msg.getAuthorAppkey(), true,
							new ContactHeadParserCallback() {
								
								@Override
								public void onSuccess(String url, boolean isOnline) {
									IMImageViewConfig config = new IMImageViewConfig(url);
									GrayRoundRectFeature.safeSetGayFeature(viewHolder.leftHead, !isOnline);
									viewHolder.leftHead.setImageUrl(config);
								}
								
								@Override
								public void onError(Bitmap bitmap) {
									viewHolder.leftHead.setImageBitmap(bitmap);
								}
							});

					viewHolder.leftHead.setVisibility(View.VISIBLE);
					viewHolder.rightHead.setVisibility(View.GONE);
				}else{
					viewHolder.leftHead.setVisibility(View.GONE);
					viewHolder.rightHead.setVisibility(View.GONE);
				}
				viewHolder.rightContentLayout.setVisibility(View.GONE);
				viewHolder.leftContentLayout.setVisibility(View.VISIBLE);
				handleCustomView(viewHolder.leftCustomView, msg, position, viewType);
				viewHolder.leftContentLayout.setTag(position);
				viewHolder.leftContentLayout.setTag(R.id.content, msg);
			}
		}
		return true;
	}
	
	public abstract boolean needShowHeadView(YWMessage msg, int viewType);

	public abstract boolean onContentLongClick(YWMessage msg);
	
	public abstract void onContentClick(YWMessage msg);

	public abstract int getItemViewType(YWMessage msg);

	/**
	 * Holds a row's two avatars, two content containers, and the subclass view placed in each
	 * container.
	 */
	class CustomViewHolder {
		protected WXNetworkImageView leftHead;
		protected WXNetworkImageView rightHead;
		protected ViewGroup leftContentLayout;
		protected ViewGroup rightContentLayout;
		protected ViewGroup leftCustomView;
		protected ViewGroup rightCustomView;
	}

}

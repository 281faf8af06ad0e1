/*
 * Binds feedback entries to list rows. Each row shows the author's avatar, name, relative post
 * time, an optional activity title, the text and up to eight thumbnail images. getView creates or
 * reuses a row through ViewHolder, then initFeedbackItem hides every image slot and refills the
 * row from the item's unpacked content. It also stores the row position as the tag on each
 * clickable view. A tap reads that tag back through getItem: the avatar goes to onClick, which
 * opens a customer page, and an image goes to mFeedbackImageListener, which opens
 * MultiImageActivity on the tapped picture. Every image loads through the single CustomImageLoader
 * built in the constructor.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingBaseAdapter;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContentItems;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.mobileim.ui.lightservice.LsTransGate;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class LsFeedbackAdaper extends PagingBaseAdapter<FeedbackContent>
		implements OnClickListener {

	/**
	 * Log tag used by onClick.
	 */
	private static final String TAG = "LsFeedbackAdaper";
	private Activity mContext;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	private IWangXinAccount mAccount;
	/**
	 * When false the activity-title line is hidden for every row, even if the item has a title.
	 */
	private boolean mShowActTitle;

	/**
	 * The context must be an Activity because image taps call startActivityForResult on it. The
	 * account is read once here and kept for the whole life of the adapter.
	 */
	public LsFeedbackAdaper(Activity context, boolean showActTitle) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RequestQueue requestQueue = Volley.newRequestQueue(IMChannel
				.getApplication());
		IMImageCache cache = IMImageCache.findOrCreateCache(
				IMChannel.getApplication(), Constants.imageRootPath);
		mImageLoader = new CustomImageLoader(requestQueue, cache);
		// A delay of zero stops the loader from holding finished images back so it can deliver
		// them in batches.
		mImageLoader.setBatchedResponseDelay(0);
		mAccount = WangXinApi.getInstance().getAccount();
		mShowActTitle = showActTitle;

	}

	@Override
	public int getCount() {
		// Count and items come from the list kept by PagingBaseAdapter; this class only reads it.
		return items.size();
	}

	@Override
	public FeedbackContent getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View view) {

		// Only the avatar is routed here; initFeedbackItem registers this adapter as its click
		// listener.
		switch (view.getId()) {
		case R.id.ls_head_iv:
			Object tag = view.getTag();
			FeedbackContent feedbackContent = null;
			try {
				// The tag holds the row position set in initFeedbackItem. A non-Integer tag, or
				// any exception thrown by getItem, is logged and the tap is ignored.
				if (!(tag instanceof Integer))
					return;
				feedbackContent = getItem((Integer) tag);
			} catch (Exception e) {
				WxLog.w(TAG, e.getMessage(), e);
				return;
			}
			if (feedbackContent != null && mAccount != null) {
				String nickName = feedbackContent.getNick();
				// The third argument to gotoLsCustomerActivity is true only when the current short
				// user id is non-empty and equals the item's nick.
				String currentLoginId = AccountUtils.getShortUserID(mAccount
						.getLid());
				if (!TextUtils.isEmpty(currentLoginId)
						&& currentLoginId.equals(nickName)) {
					LsTransGate
							.gotoLsCustomerActivity(mContext, nickName, true);
				} else {
					LsTransGate.gotoLsCustomerActivity(mContext, nickName,
							false);
				}
			}

			break;

		default:
			break;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row already carries its ViewHolder, set as its tag when the row was first
		// inflated.
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			// The row is inflated with no parent, so no layout params are taken from the list.
			convertView = mInflater.inflate(
					R.layout.light_service_feedback_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.lsHeadView = (WxNetworkCircleImageView) convertView
					.findViewById(R.id.ls_head_iv);
			viewHolder.lsFeedbackName = (TextView) convertView
					.findViewById(R.id.ls_feed_back_name_tv);
			viewHolder.lsFeedbackTime = (TextView) convertView
					.findViewById(R.id.ls_feed_back_time_tv);
			viewHolder.lsFeedbackContent = (TextView) convertView
					.findViewById(R.id.ls_feed_back_content_tv);

			viewHolder.lsFeedbackIv1 = (WXNetworkImageView) convertView
					.findViewById(R.id.ls_feed_back_iv1);
			viewHolder.lsFeedbackIv2 = (WXNetworkImageView) convertView
					.findViewById(R.id.ls_feed_back_iv2);
			viewHolder.lsFeedbackIv3 = (WXNetworkImageView) convertView
					.findViewById(R.id.ls_feed_back_iv3);
			viewHolder.lsFeedbackIv4 = (WXNetworkImageView) convertView
					.findViewById(R.id.ls_feed_back_iv4);
			viewHolder.lsFeedbackIv5 = (WXNetworkImageView) convertView
					.findViewById(R.id.ls_feed_back_iv5);
			viewHolder.lsFeedbackIv6 = (WXNetworkImageView) convertView
					.findViewById(R.id.ls_feed_back_iv6);
			viewHolder.lsFeedbackIv7 = (WXNetworkImageView) convertView
					.findViewById(R.id.ls_feed_back_iv7);
			viewHolder.lsFeedbackIv8 = (WXNetworkImageView) convertView
					.findViewById(R.id.ls_feed_back_iv8);
			
			// One shared listener is attached when the row is created. Per-item data reaches it
			// through view tags, so a recycled row needs no new listeners.
			viewHolder.lsFeedbackIv1.setOnClickListener(mFeedbackImageListener);
			viewHolder.lsFeedbackIv2.setOnClickListener(mFeedbackImageListener);
			viewHolder.lsFeedbackIv3.setOnClickListener(mFeedbackImageListener);
			viewHolder.lsFeedbackIv4.setOnClickListener(mFeedbackImageListener);
			viewHolder.lsFeedbackIv5.setOnClickListener(mFeedbackImageListener);
			viewHolder.lsFeedbackIv6.setOnClickListener(mFeedbackImageListener);
			viewHolder.lsFeedbackIv7.setOnClickListener(mFeedbackImageListener);
			viewHolder.lsFeedbackIv8.setOnClickListener(mFeedbackImageListener);
			
			viewHolder.lsFeedBackActivityName = (TextView) convertView.findViewById(R.id.ls_feed_back_activity_name);
			
			convertView.setTag(viewHolder);
		}
		FeedbackContent feedbackContent = getItem(position);
		if (feedbackContent != null) {
			initFeedbackItem(viewHolder, feedbackContent, position);
		}

		return convertView;
	}

	/**
	 * Rebinds every view of a row, so output from an earlier item never shows through a recycled
	 * row.
	 */
	private void initFeedbackItem(ViewHolder viewHolder,
			FeedbackContent feedbackContent, int position) {
		if (feedbackContent != null) {
			// All eight slots are hidden first. For example, if the row last showed 5 images and
			// now gets 2, slots 3 to 5 would otherwise keep their old pictures.
			viewHolder.lsFeedbackIv1.setVisibility(View.GONE);
			viewHolder.lsFeedbackIv2.setVisibility(View.GONE);
			viewHolder.lsFeedbackIv3.setVisibility(View.GONE);
			viewHolder.lsFeedbackIv4.setVisibility(View.GONE);
			viewHolder.lsFeedbackIv5.setVisibility(View.GONE);
			viewHolder.lsFeedbackIv6.setVisibility(View.GONE);
			viewHolder.lsFeedbackIv7.setVisibility(View.GONE);
			viewHolder.lsFeedbackIv8.setVisibility(View.GONE);
			// The shared image listener uses this position to find the item again.
			viewHolder.lsFeedbackIv1.setTag(position);
			viewHolder.lsFeedbackIv2.setTag(position);
			viewHolder.lsFeedbackIv3.setTag(position);
			viewHolder.lsFeedbackIv4.setTag(position);
			viewHolder.lsFeedbackIv5.setTag(position);
			viewHolder.lsFeedbackIv6.setTag(position);
			viewHolder.lsFeedbackIv7.setTag(position);
			viewHolder.lsFeedbackIv8.setTag(position);

			viewHolder.lsFeedbackName.setText(feedbackContent.getName());
			String gmtCreate = feedbackContent.getGmtCreate();
			// gmtCreate must be a numeric string. CommonUtil.convertTime turns it into display
			// text relative to the account's server time. A parse failure is logged and the time
			// text is not changed.
			try {
				long gmtTime = Long.parseLong(gmtCreate);
				String convertTimeTimeString = CommonUtil.convertTime(gmtTime,
						mAccount.getServerTime());
				viewHolder.lsFeedbackTime.setText(convertTimeTimeString);
			} catch (Exception e) {
				WxLog.e("test", e.getMessage(), e);
			}
			// The line is shown only when titles are enabled and the item's title is non-empty; it
			// is prefixed with a fixed label.
			if (mShowActTitle
					&& !TextUtils.isEmpty(feedbackContent.getActivityTitle())) {
				viewHolder.lsFeedBackActivityName.setText("参与活动："
						+ feedbackContent.getActivityTitle());
				viewHolder.lsFeedBackActivityName.setVisibility(View.VISIBLE);
			}else{
				viewHolder.lsFeedBackActivityName.setVisibility(View.GONE);
			}

			String headUrl = feedbackContent.getAvatar();
			// Default and error images are set before the URL, so the default head shows while
			// loading and after a failure. With an empty URL no load is started.
			viewHolder.lsHeadView.setEnable(true);
			viewHolder.lsHeadView
					.setDefaultImageResId(R.drawable.ls_default_head);
			viewHolder.lsHeadView
					.setErrorImageResId(R.drawable.ls_default_head);
			if (!TextUtils.isEmpty(headUrl)) {

				// CDN avatars get a size suffix, e.g. "…/a.jpg" becomes "…/a.jpg_80x80.jpg".
				if (Util.isCdnImage(headUrl)) {
					headUrl = headUrl + "_80x80.jpg";
				}
				viewHolder.lsHeadView.setImageUrl(headUrl, mImageLoader);
			}
			viewHolder.lsHeadView.setOnClickListener(this);
			viewHolder.lsHeadView.setTag(position);

			FeedbackContentItems feedbackContentItems = feedbackContent
					.unpackContent();
			if (feedbackContentItems != null) {
				String content = feedbackContentItems.getContent();
				viewHolder.lsFeedbackContent.setText(content);
				List<String> urls = feedbackContentItems.getUrls();
				// Slot i is filled only when the list has more than i URLs, and URLs after the
				// eighth are ignored. For example, 3 URLs make slots 1 to 3 visible and leave 4 to
				// 8 hidden.
				if (urls != null && urls.size() > 0) {

					if (urls.size() > 0) {
						String url1 = urls.get(0);
						setFeedbackImage(viewHolder.lsFeedbackIv1, url1);

					}

					if (urls.size() > 1) {
						String url1 = urls.get(1);
						setFeedbackImage(viewHolder.lsFeedbackIv2, url1);

					}

					if (urls.size() > 2) {
						String url1 = urls.get(2);
						setFeedbackImage(viewHolder.lsFeedbackIv3, url1);

					}

					if (urls.size() > 3) {
						String url1 = urls.get(3);
						setFeedbackImage(viewHolder.lsFeedbackIv4, url1);

					}

					if (urls.size() > 4) {
						String url1 = urls.get(4);
						setFeedbackImage(viewHolder.lsFeedbackIv5, url1);

					}

					if (urls.size() > 5) {
						String url1 = urls.get(5);
						setFeedbackImage(viewHolder.lsFeedbackIv6, url1);

					}
					if (urls.size() > 6) {
						String url1 = urls.get(6);
						setFeedbackImage(viewHolder.lsFeedbackIv7, url1);

					}
					if (urls.size() > 7) {
						String url1 = urls.get(7);
						setFeedbackImage(viewHolder.lsFeedbackIv8, url1);

					}
				}
			}
		}
	}

	/**
	 * Makes one slot visible and loads its URL. CDN URLs get the "_110x110.jpg" suffix, and the
	 * loading drawable is used both as the placeholder and on error.
	 */
	private void setFeedbackImage(WXNetworkImageView imageView, String url1) {
		imageView.setEnable(true);
		if (Util.isCdnImage(url1)) {
			url1 = url1 + "_110x110.jpg";
		}
		imageView.setImageUrl(url1, mImageLoader);
		imageView.setVisibility(View.VISIBLE);
		imageView.setDefaultWidth(160);
		imageView.setPlaceHoldImageResId(R.drawable.pic_loading);
		imageView.setErrorImageResId(R.drawable.pic_loading);
	}

	/**
	 * Builds a gallery from all of the item's URLs and opens it at the tapped slot.
	 */
	private OnClickListener mFeedbackImageListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			FeedbackContent feedbackContent = null;
			try {
				if (!(tag instanceof Integer))
					return;
				feedbackContent = getItem((Integer) tag);
			} catch (Exception e) {
				WxLog.e("test", e.getMessage(), e);
				return;
			}

			int indexClick = 0;
			List<PicViewObject> pics = new ArrayList<PicViewObject>();
			if (feedbackContent != null) {
				FeedbackContentItems feedbackContentItems = feedbackContent
						.unpackContent();

				// The view id maps to slot index 0 to 7, in the same order the URLs were bound. An
				// unknown id leaves the index at 0.
				switch (view.getId()) {
				case R.id.ls_feed_back_iv1:
					indexClick = 0;
					break;
				case R.id.ls_feed_back_iv2:
					indexClick = 1;
					break;
				case R.id.ls_feed_back_iv3:
					indexClick = 2;
					break;
				case R.id.ls_feed_back_iv4:
					indexClick = 3;
					break;
				case R.id.ls_feed_back_iv5:
					indexClick = 4;
					break;
				case R.id.ls_feed_back_iv6:
					indexClick = 5;
					break;
				case R.id.ls_feed_back_iv7:
					indexClick = 6;
					break;
				case R.id.ls_feed_back_iv8:
					indexClick = 7;
					break;

				default:
					break;
				}

				if (feedbackContentItems != null) {
					List<String> urls = feedbackContentItems.getUrls();
					// Picture ids start at 1 and go up for each non-null URL. The preview URL and
					// the full URL are the same string.
					long index = 0;
					for (String url : urls) {
						if (url != null) {
							PicViewObject pvo = new PicViewObject();
							pvo.setPicId(++index);
							pvo.setPicPreViewUrl(url);
							pvo.setPicUrl(url);
							pvo.setFrom(0);
							pvo.setPicType(1);
							pics.add(pvo);
						}
					}

					// The gallery data travels inside a Bundle under the "mulit_image_vo" key. The
					// other extras set the viewer's mode, title and touch behaviour, and add the
					// login user id and app key. The request code is 24.
					MulitImageVO multiVo = new MulitImageVO(indexClick, pics);
					Intent i = new Intent(mContext, MultiImageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mulit_image_vo",
							multiVo);
					i.putExtra("mulit_image_vo", bundle);
					i.putExtra("mulit_image_pick_mode", 0);
					i.putExtra("mulit_image_title_button_visable", false);
					i.putExtra("mulit_image_single_touch_back", true);
					i.putExtra("mulit_image_hide_title", true);
					i.putExtra("user_context", new UserContext(WangXinApi
							.getInstance().getAccount().getYWIMCore()
							.getLoginUserId(), WangXinApi.getInstance()
							.getAccount().getYWIMCore().getAppKey()));
					i.putExtra("caller_from", 1);
					mContext.startActivityForResult(i, 24);
				}

			}
		}
	};

	/**
	 * Caches the row's views so getView does not look them up again on reuse.
	 */
	private class ViewHolder {
		TextView lsFeedbackContent;
		WXNetworkImageView lsFeedbackIv1;
		WXNetworkImageView lsFeedbackIv2;
		WXNetworkImageView lsFeedbackIv3;
		WXNetworkImageView lsFeedbackIv4;
		WXNetworkImageView lsFeedbackIv5;
		WXNetworkImageView lsFeedbackIv6;
		WXNetworkImageView lsFeedbackIv7;
		WXNetworkImageView lsFeedbackIv8;
		TextView lsFeedbackName;
		TextView lsFeedBackActivityName;
		TextView lsFeedbackTime;
		WxNetworkCircleImageView lsHeadView;
	}

}

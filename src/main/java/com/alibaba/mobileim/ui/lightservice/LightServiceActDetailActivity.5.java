package com.alibaba.mobileim.ui.lightservice;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.YScrollView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActTag;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityDetail;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.ui.lightservice.widget.OverflowHiddenLayout;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import java.util.List;

public class LightServiceActDetailActivity extends LsCommonLoadingActivity implements View.OnClickListener,
		View.OnLongClickListener, YScrollView.OnScrollListener, OnPageViewerClickListener{
	private boolean isTagInited;
	private int mTagSize = 30;
	private OverflowHiddenLayout mLsActDetailUrlTagLayout;

	private int mScreenWidth;
	private ImageLoader mImageLoader;
	private View mLsDivider1;
	private View mBuylistLayout;

	// 购买列表用户头像显示
	private WxNetworkCircleImageView mBuylistAvatarIv, mBuylistAvatarIv2,
	mBuylistAvatarIv3, mBuylistAvatarIv4, mBuylistAvatarIv5;
	private ActivityDetail mActivityDetail;

	// 动态初始化标签
	private synchronized void initDetailTag() {
		if(mLsActDetailUrlTagLayout != null){
			// isTagInited is set only once a non-empty tag list is seen, so calls with no tags
			// retry later, but once set, later calls never rebuild the tags.
			if(isTagInited){
				return;
			}

			// Hidden before building, so a null or empty tag list leaves the layout gone.
			mLsActDetailUrlTagLayout.setVisibility(View.GONE);
			final List<ActTag> tags = mActivityDetail.getTags();
			// The 30 is used both as the image view's default width and as the thumbnail size
			// requested for the icon.
			final int mDptagSize = mTagSize;

			if (null != tags && tags.size() > 0) {
				if(mLsActDetailUrlTagLayout != null){
					// The container is cleared before adding, so tag views are never appended
					// twice.
					mLsActDetailUrlTagLayout.removeAllViews();
				}
				isTagInited = true;
				for (int i = 0; i < tags.size(); i++) {
					final ActTag actTag = tags.get(i);
					if(actTag == null || actTag.getVisiable() == 0){
						continue;
					}
					String icon = actTag.getIcon();
					LinearLayout linearLayout = new LinearLayout(this);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					// 图标
					if(icon != null){
						int size = (int) getResources().getDimension(R.dimen.ls_detail_tag_size);
						LinearLayout.LayoutParams iLayoutParams = new LinearLayout.LayoutParams(size, size);
						iLayoutParams.gravity = Gravity.CENTER_VERTICAL;
						WXNetworkImageView networkImageView = new WXNetworkImageView(this);
						networkImageView.setEnable(true);
						networkImageView.setDefaultWidth(mDptagSize);
						networkImageView.setPlaceHoldImageResId(R.drawable.icon_label_support);
						networkImageView.setErrorImageResId(R.drawable.icon_label_support);
						networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						networkImageView.setLayoutParams(iLayoutParams);
						if(! TextUtils.isEmpty(icon)){
							if(icon.startsWith("https:")){
								icon = icon.replaceFirst("https:", "http:");
							}
							int index = icon.indexOf("?");
							if(index >= 0){
								icon = icon.substring(0, index);
							}
						}
						CommonUtil.getCdnThumbUrl(networkImageView, icon, mDptagSize);
						LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(size, size);
						iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
						linearLayout.addView(networkImageView, iconLayoutParams);
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.ls_detail_tag_image_margin);
					layoutParams.gravity = Gravity.CENTER_VERTICAL;
					mLsActDetailUrlTagLayout.addView(linearLayout,layoutParams);
					// 标签名
					TextView textView = new TextView(this);
					textView.setText(actTag.getCname());
					// The dimension is already in pixels, so it is applied as PX to avoid a second
					// density scaling.
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ls_sixth_grade_text_size) );
					LinearLayout.LayoutParams tlayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tlayoutParams.gravity = Gravity.CENTER_VERTICAL;
					textView.setLayoutParams(tlayoutParams);
					textView.setSingleLine(true);
					textView.setTextColor(getResources().getColor(R.color.third_text_color));
					//支持点击
					if(! TextUtils.isEmpty(actTag.getTagDescUrl())){
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The URL is read again at click time from the captured tag. Any
								// value starting with "http", including https, opens the hybrid
								// page with login required; any other non-empty value is handed to
								// ActionUtils.callAction.
								if(! TextUtils.isEmpty(actTag.getTagDescUrl())){
									String url = actTag.getTagDescUrl();
									if(! TextUtils.isEmpty(url) && url.startsWith("http")){
										Intent intent = new Intent();
										intent.setClass(LightServiceActDetailActivity.this, CustomHybridActivity.class);
										intent.putExtra("URL", actTag.getTagDescUrl());
										intent.putExtra("needLogin", true);
										startActivity(intent);
									} else if (!TextUtils.isEmpty(url)){
										ActionUtils.callAction(IMChannel.getApplication(), url, WangXinApi.getInstance().getAccount().getWXContext());
									}
								}
							}
						});
					}
					// 有图标时标签名与图标之间留间隔
					if(icon != null){
						LinearLayout.LayoutParams tagNameLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
						tagNameLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.ls_detail_tag_margin);
						tagNameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
						linearLayout.addView(textView, tagNameLayoutParams);
					} else {
						linearLayout.addView(textView);
					}
				}
				// Tags that are null or have visiable 0 add no child, so if every tag is skipped
				// the layout stays hidden.
				if(mLsActDetailUrlTagLayout.getChildCount() > 0){
					mLsActDetailUrlTagLayout.setVisibility(View.VISIBLE);
				} else {
					mLsActDetailUrlTagLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 设置购买头像列表
	 */
	private void initAvatorsList() {
		// With no detail the buy list keeps its current visibility.
		if(mActivityDetail == null){
			return;
		}
		List<String> consumerAvatars = mActivityDetail.getConsumerAvatars();
		if(consumerAvatars!=null&&consumerAvatars.size()>0){
			mBuylistLayout.setVisibility(View.VISIBLE);
			mLsDivider1.setVisibility(View.VISIBLE);
			// Hide all five first so that a shorter list after a longer one leaves no earlier
			// avatars visible.
			mBuylistAvatarIv.setVisibility(View.GONE);
			mBuylistAvatarIv2.setVisibility(View.GONE);
			mBuylistAvatarIv3.setVisibility(View.GONE);
			mBuylistAvatarIv4.setVisibility(View.GONE);
			mBuylistAvatarIv5.setVisibility(View.GONE);

			if(consumerAvatars.size() > 0){
				String url0 = consumerAvatars.get(0);
				mBuylistAvatarIv5.setVisibility(View.VISIBLE);
				mBuylistAvatarIv5.setDefaultImageResId(R.drawable.ls_default_head);
				mBuylistAvatarIv5.setErrorImageResId(R.drawable.ls_default_head);
				if(!TextUtils.isEmpty(url0)){
					// Each avatar thumbnail is requested at size 90; empty URLs keep the default
					// head image.
					url0 = CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv5, url0, 90);
					mBuylistAvatarIv5.setImageUrlEnabled(url0, mImageLoader);
				}
			}
			if(consumerAvatars.size() > 1){
				String url1 = consumerAvatars.get(1);
				mBuylistAvatarIv4.setVisibility(View.VISIBLE);
				mBuylistAvatarIv4.setDefaultImageResId(R.drawable.ls_default_head);
				mBuylistAvatarIv4.setErrorImageResId(R.drawable.ls_default_head);
				if(!TextUtils.isEmpty(url1)){
					url1 = CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv4, url1, 90);
					mBuylistAvatarIv4.setImageUrlEnabled(url1, mImageLoader);
				}
			}
			if(consumerAvatars.size() > 2){
				String url2 = consumerAvatars.get(2);
				mBuylistAvatarIv3.setVisibility(View.VISIBLE);
				mBuylistAvatarIv3.setDefaultImageResId(R.drawable.ls_default_head);
				mBuylistAvatarIv3.setErrorImageResId(R.drawable.ls_default_head);
				if(!TextUtils.isEmpty(url2)){
					url2 = CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv3, url2, 90);
					mBuylistAvatarIv3.setImageUrlEnabled(url2, mImageLoader);
				}
			}
			if(consumerAvatars.size() > 3){
				String url3 = consumerAvatars.get(3);
				mBuylistAvatarIv2.setVisibility(View.VISIBLE);
				mBuylistAvatarIv2.setDefaultImageResId(R.drawable.ls_default_head);
				mBuylistAvatarIv2.setErrorImageResId(R.drawable.ls_default_head);
				if(!TextUtils.isEmpty(url3)){
					url3 = CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv2, url3, 90);
					mBuylistAvatarIv2.setImageUrlEnabled(url3, mImageLoader);
				}
			}
			// The fifth avatar appears only with at least five entries and a screen width above
			// 480; otherwise at most four are shown. Entries fill the fields in reverse order, so
			// index 0 goes to mBuylistAvatarIv5 and index 4 to mBuylistAvatarIv.
			if(consumerAvatars.size() > 4 && mScreenWidth>480){
				String url4 = consumerAvatars.get(4);
				mBuylistAvatarIv.setVisibility(View.VISIBLE);
				mBuylistAvatarIv.setDefaultImageResId(R.drawable.ls_default_head);
				mBuylistAvatarIv.setErrorImageResId(R.drawable.ls_default_head);
				if(!TextUtils.isEmpty(url4)){
					url4 = CommonUtil.getCustomCdnThumbURL(mBuylistAvatarIv, url4, 90);
					mBuylistAvatarIv.setImageUrlEnabled(url4, mImageLoader);
				}
			}
		}else{
			mBuylistLayout.setVisibility(View.GONE);
			mLsDivider1.setVisibility(View.GONE);
		}
	}
}

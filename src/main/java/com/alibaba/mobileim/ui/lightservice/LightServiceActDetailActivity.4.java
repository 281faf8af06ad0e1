package com.alibaba.mobileim.ui.lightservice;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.YScrollView;
import com.alibaba.mobileim.fundamental.widget.pageindicator.CirclePageIndicator;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.CoverVideo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LsPojoCommonUtil;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActSku;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityDetail;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.BaseInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.LsDetailCover;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.OwnerInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.VisitorInfo;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.ui.lightservice.adapter.LsActDetailImagesAdapter;
import com.alibaba.mobileim.ui.model.ViewHelper;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 活动详情页
 */
public class LightServiceActDetailActivity extends LsCommonLoadingActivity implements View.OnClickListener, View.OnLongClickListener, YScrollView.OnScrollListener, OnPageViewerClickListener{

	private ImageLoader mImageLoader;
	private CirclePageIndicator mCirclePageIndicator;
	private LayoutInflater mlayoutInflater;

	private TextView mLsActOriginalPriceTv;
	private TextView mLsActAddrTv;
	private TextView mLsActPriceTv, mLsActPriceTipTv, mLsActTitleTv;
	private TextView mLsActTimeTv;
	private TextView mInterestButton;
	private ImageView mInterestIv;
	private TextView mBuylistNumTv;
	private TextView mSeekCommonButton;

	private TextView mLsEditorRecommendTv;

	private TextView mOwnerName;
	private TextView mOwnerSkill;
	private TextView mOwnerSummary;
	private WxNetworkCircleImageView mOwnerAvatarIv;
	private TextView mOwnerFavorButton;
 
	private RelativeLayout mActivityIntroductionLayout;
	private View mLsDivider2;

	private View mActivityRemindTv;
	private TextView mActivityRemindContentTv;

	private TextView mActivitySkuTv;
	private LinearLayout mActivitySkuListLayout;

	private LsActDetailImagesAdapter mAdapter;

	private View mEditorRecommendTv;

	private ActivityDetail mActivityDetail;
	private String mActivityId;
	private String mIntentMainPicString;
	private ArrayList<LsDetailCover> mLsDetailCovers = new ArrayList<LsDetailCover>();
	private Handler mHandler = new Handler();

	private TextView mLsDetailTitleTv;
	private TextView mLsDetailFeedbackTab;
 
	private TextView mLsSecondDetailFeedbackTab;

	private int mImageSize;
	 
	private String mFeedbackTotalCount;
  
	/**
	 * Fills every detail view from mActivityDetail and can run more than once. It does nothing
	 * until the detail is loaded.
	 */
	private void initData(boolean init) {
		if (mActivityDetail == null) {
			return;
		}
		BaseInfo baseInfo = mActivityDetail.getBaseInfo();
		if (baseInfo != null) {
			// Type "1" formats both ends with the first flag false. Every other type passes true
			// and shortens a same-day end.
			if ("1".equals(baseInfo.getActivityType())) {
				String begin = baseInfo.getActiveBeginTime();
				String end = baseInfo.getActiveEndTime();
				String onLineBeginString = "", onLineEndString = "";
				if (!TextUtils.isEmpty(begin)) {
					long time = Long.parseLong(begin);
					onLineBeginString = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(), time, false, true);
				}
				if (!TextUtils.isEmpty(end)) {
					long time = Long.parseLong(end);
					onLineEndString = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(), time, false, true);
				}
				mLsActTimeTv.setText(onLineBeginString + " 至 " + onLineEndString);
			} else {
				String begin = baseInfo.getActiveBeginTime();
				String end = baseInfo.getActiveEndTime();
				String beginTime = "";
				String endTime = "";
				long beginMillis = 0, endMillis = 0;
				if (!TextUtils.isEmpty(begin)) {
					beginMillis = Long.parseLong(begin);
					beginTime = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(),
							Long.parseLong(begin), true, true);
				}
				if (!TextUtils.isEmpty(end)) {
					endMillis = Long.parseLong(end);
					// 同一天只显示结束的时分
					if (Util.isSameDay(beginMillis, endMillis)) {
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(endMillis);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int minute = c.get(Calendar.MINUTE);
						// An end on the same day is shown as zero-padded 24-hour time. For
						// example, 9:05 becomes "09:05".
						endTime = String.format("%02d", hour) + ":" + String.format("%02d", minute);
					} else {
						endTime = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(),
								Long.parseLong(end), true, true);
					}

				}

				mLsActTimeTv.setText(beginTime + " 至 " + endTime);
			}

			String title = baseInfo.getTitle();
			mLsActTitleTv.setText(title);
			mLsDetailTitleTv.setText(title);

			mLsActAddrTv.setText(CommonUtil.getCommonLocationAddr(baseInfo.getLbsLocation(), LsPojoCommonUtil.unpackLocationAddr(baseInfo.getLocation())));

			String recomm = baseInfo.getRecommend();
			if (!TextUtils.isEmpty(recomm)) {
				mEditorRecommendTv.setVisibility(View.VISIBLE);
				mLsEditorRecommendTv.setVisibility(View.VISIBLE);
				mLsEditorRecommendTv.setText(recomm);
			} else {
				mEditorRecommendTv.setVisibility(View.GONE);
				mLsEditorRecommendTv.setVisibility(View.GONE);
			}
		}
		 
		List<ActSku> skus = null;
		// SKUs are used only when hasSku is the exact string "true". Otherwise the single-price
		// branch below is taken.
		if (baseInfo != null && baseInfo.getHasSku()!= null && baseInfo.getHasSku().equals("true")) {
			skus = mActivityDetail.getSkus();
		}
		 
		if (skus != null && skus.size() > 0) {
			String originPrice = mActivityDetail.getBaseInfo().getPrice();
			String discountPrice = mActivityDetail.getBaseInfo().getDiscountPrice();
			if (!TextUtils.isEmpty(originPrice) && !TextUtils.isEmpty(discountPrice)){
				double maxPrice = 0, maxDiscount = 0;
				double minPrice = Double.MAX_VALUE, minDiscount = Double.MAX_VALUE;
				for (ActSku sku : skus) {
					double priceDouble = -1;
					if (!TextUtils.isEmpty(sku.getPriceCent())){
						priceDouble = Double.parseDouble(sku.getPriceCent());
					}
					// A missing SKU discount falls back to that SKU's own price, so the discount
					// range covers every SKU.
					double dicDouble = -1;
					if (!TextUtils.isEmpty(sku.getDiscountPrice())){
						dicDouble = Double.parseDouble(sku.getDiscountPrice());
					}else{
						dicDouble = Double.parseDouble(sku.getPriceCent());
					}
					maxPrice = priceDouble != -1 && maxPrice < priceDouble ? priceDouble : maxPrice;
					minPrice = priceDouble != -1 && minPrice > priceDouble ? priceDouble : minPrice;
					
					maxDiscount = dicDouble != -1 && maxDiscount < dicDouble ? dicDouble : maxDiscount;
					minDiscount = dicDouble != -1 && minDiscount > dicDouble ? dicDouble : minDiscount;
				}
				String showString = "";
				// If maxPrice is not above 0, every SKU is free or unpriced and "免费" is shown. An
				// unpriced-only list leaves minPrice at Double.MAX_VALUE, but that branch never
				// reads it.
				if (maxPrice > 0) {
					if (maxPrice == minPrice) {
						// Prices arrive in cents. For example, 12950 becomes "129.50" before
						// subZeroAndDot and the rmb_character format.
						showString = CommonUtil.subZeroAndDot(String.format("%.2f", maxPrice / 100)) ;
					} else {
						String maxString = CommonUtil.subZeroAndDot(String.format("%.2f", maxPrice / 100));
						String minString = CommonUtil.subZeroAndDot(String.format("%.2f", minPrice / 100));
						// Different SKU prices show as a range. For example, 5000 and 12000 cents
						// give "50-120" inside the rmb_character format.
						showString = minString + "-" + maxString;
					}
					showString = String.format(getResources().getString(R.string.rmb_character), showString);
				} else {
					showString = "免费";
				}
				mLsActOriginalPriceTv.setVisibility(View.VISIBLE);
				setThroughLineForText(mLsActOriginalPriceTv, showString);
				
				if (maxDiscount > 0) {
					if (maxDiscount == minDiscount) {
						showString = CommonUtil.subZeroAndDot(String.format("%.2f", maxDiscount / 100)) ;
					} else {
						String maxString = CommonUtil.subZeroAndDot(String.format("%.2f", maxDiscount / 100));
						String minString = CommonUtil.subZeroAndDot(String.format("%.2f", minDiscount / 100));
						showString = minString + "-" + maxString;
					}
					showString = String.format(getResources().getString(R.string.rmb_character), showString);
				} else {
					showString = "免费";
				}
				mLsActPriceTv.setText(showString);
				
				// The tip is only shown here and never hidden, so it keeps whatever visibility it
				// already had when the info is empty.
				if (!TextUtils.isEmpty(mActivityDetail.getBaseInfo().getDiscountInfo())){
					mLsActPriceTipTv.setVisibility(View.VISIBLE);
					mLsActPriceTipTv.setText(mActivityDetail.getBaseInfo().getDiscountInfo());
				}
			}else{
				// Without both base prices, only the SKU price range is shown. The struck-through
				// original price and the tip are hidden.
				double maxPrice = 0;
				double minPrice = Double.MAX_VALUE;
				for (ActSku sku : skus) {
					// Here every SKU price is parsed with no empty check.
					double priceDouble = Double.parseDouble(sku.getPriceCent());
					maxPrice = maxPrice < priceDouble ? priceDouble : maxPrice;
					minPrice = minPrice > priceDouble ? priceDouble : minPrice;
				}
				String showString = "";
				if (maxPrice > 0) {
					if (maxPrice == minPrice) {
						showString = CommonUtil.subZeroAndDot(String.format("%.2f", maxPrice / 100)) ;
					} else {
						String maxString = CommonUtil.subZeroAndDot(String.format("%.2f", maxPrice / 100));
						String minString = CommonUtil.subZeroAndDot(String.format("%.2f", minPrice / 100));
						showString = minString + "-" + maxString;
					}
					showString = String.format(getResources().getString(R.string.rmb_character), showString);
				} else {
					showString = "免费";
				}
				mLsActPriceTv.setText(showString);
				mLsActOriginalPriceTv.setVisibility(View.GONE);
				mLsActPriceTipTv.setVisibility(View.GONE);
			}
		} else{
			String originPrice = mActivityDetail.getBaseInfo().getPrice();
			String discountPrice = mActivityDetail.getBaseInfo().getDiscountPrice();
			// With both prices present, the discount is the main price and the original price is
			// shown struck through.
			if (!TextUtils.isEmpty(originPrice) && !TextUtils.isEmpty(discountPrice)){
				double dicDouble = Double.parseDouble(discountPrice);
				
				if (dicDouble > 0) {
					discountPrice = CommonUtil.subZeroAndDot(String.format("%.2f",dicDouble / 100)) ;
					discountPrice = String.format(getResources().getString(R.string.rmb_character), discountPrice);
					mLsActPriceTv.setText(discountPrice);
				} else {
					mLsActPriceTv.setText("免费");
				}
				
				double priceDouble = Double.parseDouble(originPrice);
				if (priceDouble > 0) {
					originPrice = CommonUtil.subZeroAndDot(String.format("%.2f", priceDouble / 100));
					originPrice = String.format(getResources().getString(R.string.rmb_character), originPrice);
					mLsActOriginalPriceTv.setText(originPrice);
				}  else {
					mLsActOriginalPriceTv.setText("免费");
				}
				mLsActOriginalPriceTv.setVisibility(View.VISIBLE);
				// The struck-through text is taken back from the view, so it is either the
				// formatted price or "免费" set just above.
				setThroughLineForText(mLsActOriginalPriceTv, mLsActOriginalPriceTv.getText().toString());
				
				if (!TextUtils.isEmpty(mActivityDetail.getBaseInfo().getDiscountInfo())){
					mLsActPriceTipTv.setVisibility(View.VISIBLE);
					mLsActPriceTipTv.setText(mActivityDetail.getBaseInfo().getDiscountInfo());
				}
			} else if (!TextUtils.isEmpty(originPrice)) {
				double priceDouble = Double.parseDouble(originPrice);
				if (priceDouble > 0) {
					originPrice = CommonUtil.subZeroAndDot(String.format("%.2f", priceDouble / 100));
					originPrice = String.format(getResources().getString(R.string.rmb_character), originPrice);
					mLsActPriceTv.setText(originPrice);
				}  else {
					mLsActPriceTv.setText("免费");
				}
				mLsActOriginalPriceTv.setVisibility(View.GONE);
				mLsActPriceTipTv.setVisibility(View.GONE);
			}
		}

        OwnerInfo owner = mActivityDetail.getOwnerInfo();
		if (owner != null) {
		    String avator = owner.getAvatar();
		    
			mOwnerName.setText(owner.getName());
			List<String> skills = owner.getSkills();
			if (skills != null && skills.size() > 0) {
				mOwnerSkill.setText(skills.get(0));
			}
			mOwnerSummary.setText(owner.getSummary());

			mOwnerAvatarIv.setEnable(true);
			mOwnerAvatarIv.setDefaultImageResId(R.drawable.ls_default_head);
			mOwnerAvatarIv.setErrorImageResId(R.drawable.ls_default_head);
			final String avatorStr = CommonUtil.getCustomCdnThumbURL(mOwnerAvatarIv, avator, 100);
			/**
			 * 延时加载头像
			 */
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mOwnerAvatarIv.setImageUrl(avatorStr, mImageLoader);
				}
			}, 500);
		}

		if (skus != null && skus.size() > 0) {
			mActivitySkuTv.setVisibility(View.VISIBLE);
			mActivitySkuListLayout.setVisibility(View.VISIBLE);
			// Old rows are removed first so that calling this again does not duplicate SKU rows.
			mActivitySkuListLayout.removeAllViews();

			for (ActSku sku : skus) {
				View view = mlayoutInflater.inflate(R.layout.ls_act_detail_sku_layout, null, false);
				
				String properties = null;
				// Property values are joined with two spaces, and ":" is appended after the loop.
				for (ActSku.ActSkuProperty pro : sku.getProperties()) {
					if (!TextUtils.isEmpty(properties)) {
						properties += "  "+pro.getValueText();
					}else {
						properties = pro.getValueText();
					}
				}
				properties += ":";
				 
				TextView textView = (TextView) view .findViewById(R.id.sku_properties);
				textView.setText(properties);
				
				// Without a discount, the SKU shows one price and hides the struck-through view.
				// With one, the SKU price is struck through and the discount becomes the main
				// price.
				if (TextUtils.isEmpty(sku.getDiscountPrice())){
					double price = Double.parseDouble(sku.getPriceCent()) / 100;
					String priceDouble = null;
		
					if (price > 0) {
						priceDouble = CommonUtil.subZeroAndDot(String.format("%.2f", price));
						priceDouble = String.format(getResources().getString(R.string.rmb_character), priceDouble);
					} else {
						priceDouble = "免费";
					}
					
					TextView originPrice = (TextView) view.findViewById(R.id.sku_price);
					originPrice.setText(priceDouble);
					
					TextView discountPrice = (TextView) view.findViewById(R.id.sku_original_price);
					discountPrice.setVisibility(View.GONE);
					 
					
				}else{
					double price = Double.parseDouble(sku.getPriceCent()) / 100;
					String priceDouble = null;
					if (price > 0) {
						priceDouble = CommonUtil.subZeroAndDot(String.format("%.2f", price));
						priceDouble = String.format(getResources().getString(R.string.rmb_character), priceDouble);
					} else {
						priceDouble = "免费";
					}
					
					TextView discountPrice = (TextView) view.findViewById(R.id.sku_original_price);
					setThroughLineForText(discountPrice, priceDouble);
					discountPrice.setVisibility(View.VISIBLE);
					 
					price = Double.parseDouble(sku.getDiscountPrice()) / 100;
					if (price > 0) {
						priceDouble = CommonUtil.subZeroAndDot(String.format("%.2f", price));
						priceDouble = String.format(getResources().getString(R.string.rmb_character), priceDouble);
					} else {
						priceDouble = "免费";
					}
					
					TextView originPrice = (TextView) view.findViewById(R.id.sku_price);
					originPrice.setText(priceDouble);
					 
					
				}
				
				String description = sku.getDescription();
				TextView descriptionTip = (TextView) view.findViewById(R.id.sku_description);
				if (!TextUtils.isEmpty(description)) {
					descriptionTip.setVisibility(View.VISIBLE);
					descriptionTip.setText("(" +description + ")");
				} else {
					descriptionTip.setVisibility(View.GONE);
				}
				mActivitySkuListLayout.addView(view);
			}
		} else {
			mActivitySkuTv.setVisibility(View.GONE);
			mActivitySkuListLayout.setVisibility(View.GONE);
		}
		 
		ViewHelper.initDetailView(
		        mActivityDetail.getIntroduction(),
		        mActivityIntroductionLayout, 
		        mImageLoader, 
		        this,
		        null,
		        mLsDivider2,
		        mHandler,
		        mImageSize,
		        null);
        
		String actTip = mActivityDetail.getActivityTip();
		if (!TextUtils.isEmpty(actTip)) {
			mActivityRemindContentTv.setText(actTip);
			mActivityRemindTv.setVisibility(View.VISIBLE);
			mActivityRemindContentTv.setVisibility(View.VISIBLE);
		} else {
			mActivityRemindTv.setVisibility(View.GONE);
			mActivityRemindContentTv.setVisibility(View.GONE);
		}

		int index = 0;
		CoverVideo video = mActivityDetail.getCoverVideo();
		List<String> covers = mActivityDetail.getCoverPictures();
		// The cover list is rebuilt from scratch on every call before the adapter is notified.
		mLsDetailCovers.clear();
		//视频
		if (video != null && !TextUtils.isEmpty(video.getUrl())) {
			String main = baseInfo.getMainPicture();
			LsDetailCover cover = new LsDetailCover();
			cover.setUrl(main);
			cover.setTime(video.getTime());
			// 2 marks the video page and 1 marks a plain picture. The video page uses the main
			// picture as its image and carries the video's time.
			cover.setIsVideo(2);
			mLsDetailCovers.add(cover);
			index ++;
		}
		
		//封面
		if (covers != null && covers.size() > 0) {
			// When a video entry was added, index is 1 and the first cover picture is skipped, so
			// the page count still equals covers.size(). For example, a video plus 3 covers gives
			// the video page, then covers 1 and 2.
			for (int i = index; i < covers.size(); i++ ) {
				LsDetailCover cover = new LsDetailCover();
				cover.setIsVideo(1);
				cover.setUrl(covers.get(i));
				mLsDetailCovers.add(cover);
			}
		} else {
			String main = mActivityDetail.getBaseInfo().getMainPicture();
			if (!TextUtils.isEmpty(main)) {
				LsDetailCover cover = new LsDetailCover();
				cover.setIsVideo(1);
				cover.setUrl(main);
				mLsDetailCovers.add(cover);
			}
		}
		// Only when init is false and nothing else produced a page is mIntentMainPicString used as
		// the single cover.
		if  (!init && mLsDetailCovers.size() == 0) {
			LsDetailCover cover = new LsDetailCover();
			cover.setIsVideo(1);
			cover.setUrl(mIntentMainPicString);
			mLsDetailCovers.add(cover);
		}
		mAdapter.notifyDataSetChanged();
		// The page indicator is shown only when there are at least two pages.
		if (mLsDetailCovers.size() <= 1) {
			mCirclePageIndicator.setVisibility(View.GONE);
		} else {
			mCirclePageIndicator.setVisibility(View.VISIBLE);
		}
		
		initRecommendView();
		initAvatorsList();
		
		VisitorInfo info = mActivityDetail.getVisitorInfo();
		if (info != null) {
			if ("true".equals(info.getFan())) {
				mInterestIv.setSelected(true);
				mInterestButton.setSelected(true);
			} else {
				mInterestIv.setSelected(false);
				mInterestButton.setSelected(false);
			}
			
			boolean isArtistFan = Boolean.parseBoolean(mActivityDetail.getVisitorInfo().getArtistFan());
			if (isArtistFan) {
				mOwnerFavorButton.setText(getString(R.string.followed));
				mOwnerFavorButton.setSelected(false);
				mOwnerFavorButton.setTextColor(Color.parseColor("#CCCCCC"));
				// A followed owner gets a grey, non-clickable button with no listener. Setting a
				// listener again, as in the other branch, makes the view clickable again.
				mOwnerFavorButton.setOnClickListener(null);
				mOwnerFavorButton.setClickable(false);
			} else {
				mOwnerFavorButton.setText(getString(R.string.follow));
				mOwnerFavorButton.setSelected(true);
				mOwnerFavorButton.setTextColor(getResources().getColor(R.color.ls_common_blue));
				mOwnerFavorButton.setOnClickListener(this);
			}
		}
		// An empty fan count shows "0" and more than 999 shows "999+". A parse failure is logged
		// and leaves the button text unchanged.
		try {
			String str = mActivityDetail.getFanCount();
			if (TextUtils.isEmpty(str) ){
				str = "0";
			};
			int fanCount = Integer.parseInt(str);
			if (fanCount > 999 ) {
				str = "999+";
			}
			mInterestButton.setText(str);
		} catch (Throwable e) {
			WxLog.e("Throwable", e.getMessage(), e);
		}	
		initStatus();
		String  enroll = mActivityDetail.getEnrollCount();
    	// The enroll count is shown as given and is hidden when empty.
    	if (!TextUtils.isEmpty(enroll)){
    		mBuylistNumTv.setText(enroll);
    		mBuylistNumTv.setVisibility(View.VISIBLE);
    	}else{
    		mBuylistNumTv.setVisibility(View.GONE);
    	}
    	
    	
    	// The flag is stored per activity id in "ActDetailPref". Only a true value changes the
    	// button text; false leaves the existing text.
    	SharedPreferences pref = PrefsTools.getPreferences(IMChannel.getApplication(), "ActDetailPref");
    	boolean inList = pref.getBoolean(mActivityId, false);
    	if (inList) {
    		mSeekCommonButton.setText("去聊天");
    	}
    	initDetailTag();
    	initQaView();
    	initChatting();
    	
    	initFeedbackCount();
	}
	
	/**
	 * A null count leaves both tabs untouched, and so does a count of 0 or less. A count above 99
	 * shows as "99+". Either tab may be absent.
	 */
	private void initFeedbackCount() {
		if (mFeedbackTotalCount != null) {
			// A non-numeric count throws NumberFormatException, which is not caught here.
			int count = Integer.parseInt(mFeedbackTotalCount);
			if (count > 0) {
				String result = "";
				if (count > 99) {
					result = "99+";
				} else 	{
					result = String.valueOf(count);
				}
				if (mLsDetailFeedbackTab != null) {
				    mLsDetailFeedbackTab.setText(getResources().getString(R.string.ls_student_feedback) + "(" +result+")");
				}
		
				if (mLsSecondDetailFeedbackTab != null) {
				    mLsSecondDetailFeedbackTab.setText(getResources().getString(R.string.ls_student_feedback) + "(" +result+")");
				}
			}
		}
	}
 
}

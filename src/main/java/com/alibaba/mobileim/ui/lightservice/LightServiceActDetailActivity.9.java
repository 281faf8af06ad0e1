package com.alibaba.mobileim.ui.lightservice;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.lightservice.TribeLeaveEvent;
import com.alibaba.mobileim.fundamental.widget.CustomViewPager;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.YScrollView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsCommonRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.CoverVideo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LsPojoCommonUtil;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityDetail;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.BaseInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.LsDetailCover;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.VisitorInfo;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareSyncData;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.mobileim.ui.lightservice.adapter.LsActDetailImagesAdapter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.LsSignUpMenuPresenter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.PopupMenuPresenter;
import com.alibaba.mobileim.ui.video.VideoPlayerActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one activity: cover pager, inline tabs plus a copy pinned on scroll, follow
 * and like toggles, a sign-up popup and a share card.
 */
public class LightServiceActDetailActivity extends
LsCommonLoadingActivity implements View.OnClickListener, View.OnLongClickListener, YScrollView.OnScrollListener, OnPageViewerClickListener {
  private CustomViewPager mImageViewpager;
  private ArrayList<LsDetailCover> mLsDetailCovers = new ArrayList();
  private LsActDetailImagesAdapter mAdapter;
  private TextView mOwnerFavorButton;
  private TextView mInterestButton;
  private ImageView mInterestIv;
  private TextView mLsDetailContentTab;
  private View mLsDetailContentTabLine;
  private TextView mLsDetailFeedbackTab;
  private View mLsDetailFeedbackTabLine;
  private TextView mViewMoreFeedBackTv;
  private TextView mLsSecondDetailContentTab;
  private View mLsSecondDetailContentTabLine;
  private TextView mLsSecondDetailFeedbackTab;
  private View mLsSecondDetailFeedbackTabLine;
  private int mVideoPosision = 0;
  private ActivityDetail mActivityDetail;
  private LsSignUpMenuPresenter mSignupPresenter;
  private YScrollView mScrollView;
  private View mLsDetailSecondTab;
  private int mLsDetailTabLayoutTop;
  private float lsDetailTitleHeight;
  private View mLsDetailTitle;
  private View mLsDetailTabLayout;
  private TextView mLsDetailTitleTv;
  private Animation mSlideInFromTop;
  private Animation mSlideOutToTop;
  private LinearLayout mActivityFeedbackLayout;
  private View mActivityDetailLayout;
  private SpannableString mFailText;
  private LsPopupWindow mLsPopupWindow;
  private View mLsCancelActDialog;
  private PopupWindow mCancelActPopupWindow;
  private EditText mLsCancelActDialogEditText;
  private LinearLayout mLsActDetailTagLayout;
  private ArrayList<FeedbackContent> feedbackContentList;
  private int mImageSize;
  private ImageLoader mImageLoader;
  private String mActivityId;

  public void onInterestArtist()
  {
    // Boolean.parseBoolean gives false for null or anything but "true", so a missing flag is sent
    // as "not a fan yet".
    final boolean fan = Boolean.parseBoolean(this.mActivityDetail.getVisitorInfo().getArtistFan());
    LsCommonRest.favorArtistOrActivity(
      Long.parseLong(this.mActivityDetail.getOwnerInfo().getUserId()), 
      "artist", 
      fan, 
      new OnAsyncMtopUICallback<Boolean>()
      {
        public void onUpdateUI(Boolean isSuc)
        {
          // A null or false result leaves both the button and the stored fan flag as they were.
          if ((isSuc == null) || (!isSuc.booleanValue())) {
            return;
          }
          // Was not a fan, so this call followed. The button is disabled and loses its listener,
          // so it cannot unfollow from this screen.
          if (!fan) {
            NotificationUtils.showToast(LightServiceActDetailActivity.this.getString(R.string.follow_success), LightServiceActDetailActivity.this);
            LightServiceActDetailActivity.this.mOwnerFavorButton.setText(LightServiceActDetailActivity.this.getString(R.string.followed));
            LightServiceActDetailActivity.this.mOwnerFavorButton.setOnClickListener(null);
            LightServiceActDetailActivity.this.mOwnerFavorButton.setClickable(false);
            LightServiceActDetailActivity.this.mOwnerFavorButton.setSelected(false);
            LightServiceActDetailActivity.this.mOwnerFavorButton.setTextColor(Color.parseColor("#CCCCCC"));
          } else {
            NotificationUtils.showToast(LightServiceActDetailActivity.this.getString(R.string.cancel_success), LightServiceActDetailActivity.this);
            LightServiceActDetailActivity.this.mOwnerFavorButton.setText(LightServiceActDetailActivity.this.getString(R.string.follow));
            LightServiceActDetailActivity.this.mOwnerFavorButton.setSelected(true);
            LightServiceActDetailActivity.this.mOwnerFavorButton.setTextColor(LightServiceActDetailActivity.this.getResources().getColor(R.color.ls_common_blue));
            LightServiceActDetailActivity.this.mOwnerFavorButton.setOnClickListener(LightServiceActDetailActivity.this);
          }
          // The stored flag is flipped only after a successful call, and kept as "true"/"false" so
          // the next parseBoolean reads it back correctly.
          LightServiceActDetailActivity.this.mActivityDetail.getVisitorInfo().setArtistFan(String.valueOf(!fan));
        }
      });
  }

  private void showDetailContentTab()
  {
    // Both tab bars, inline and pinned, are kept in the same state so switching at either looks
    // alike. 8 is GONE, 0 is VISIBLE.
    this.mActivityFeedbackLayout.setVisibility(8);
    this.mViewMoreFeedBackTv.setVisibility(8);
    this.mActivityDetailLayout.setVisibility(0);

    this.mLsDetailContentTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
    this.mLsDetailFeedbackTab.setTextColor(getResources().getColor(R.color.tab_normal_color));
    this.mLsDetailContentTabLine.setVisibility(0);
    this.mLsDetailFeedbackTabLine.setVisibility(8);

    this.mLsSecondDetailContentTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
    this.mLsSecondDetailFeedbackTab.setTextColor(getResources().getColor(R.color.tab_normal_color));
    this.mLsSecondDetailContentTabLine.setVisibility(0);
    this.mLsSecondDetailFeedbackTabLine.setVisibility(8);
  }

  private void showFeedbackTab()
  {
    this.mActivityFeedbackLayout.setVisibility(0);
    // "View more" is shown only when at least one feedback exists.
    if ((this.feedbackContentList == null) || (this.feedbackContentList.size() <= 0))
      this.mViewMoreFeedBackTv.setVisibility(8);
    else this.mViewMoreFeedBackTv.setVisibility(0);
    this.mActivityDetailLayout.setVisibility(8);
    this.mLsDetailContentTab.setTextColor(getResources().getColor(R.color.tab_normal_color));
    this.mLsDetailFeedbackTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
    this.mLsDetailContentTabLine.setVisibility(8);
    this.mLsDetailFeedbackTabLine.setVisibility(0);

    this.mLsSecondDetailContentTab.setTextColor(getResources().getColor(R.color.tab_normal_color));
    this.mLsSecondDetailFeedbackTab.setTextColor(getResources().getColor(R.color.ls_common_blue));
    this.mLsSecondDetailContentTabLine.setVisibility(8);
    this.mLsSecondDetailFeedbackTabLine.setVisibility(0);
  }

  private void updateDataFromFavorActivity(boolean favor)
  {
    // Only a successful favor on a loaded detail changes anything here.
    if ((!favor) || (this.mActivityDetail == null)) {
      return;
    }
    VisitorInfo visitorInfo = this.mActivityDetail.getVisitorInfo();
    String fansCount = this.mActivityDetail.getFanCount();
    int count = 0;
    try {
      // A null or non-numeric fan count is logged and treated as 0 before the toggle below is
      // applied.
      count = Integer.parseInt(fansCount); } catch (Exception e) {
      WxLog.e("test", e.getMessage(), e);
    }
    String fan = null;
    if (visitorInfo != null) {
      fan = visitorInfo.getFan();
      // Only the exact strings "true" and "false" flip the state. Any other value leaves the count
      // unchanged, but the count is still written back below in parsed form.
      if ((!TextUtils.isEmpty(fan)) && (fan.equals("true"))) {
        visitorInfo.setFan("false");
        this.mInterestIv.setSelected(false);
        count--;
        LightServiceMainBaseFragment.doLsLikeAnimation(this.mInterestIv, false);
      } else if ((!TextUtils.isEmpty(fan)) && (fan.equals("false")))
      {
        visitorInfo.setFan("true");
        this.mInterestIv.setSelected(true);
        count++;
        LightServiceMainBaseFragment.doLsLikeAnimation(this.mInterestIv, true);
      }
    }
    this.mActivityDetail.setFanCount(String.valueOf(count));
    try {
      String count_str = String.valueOf(count);
      // Only the label is capped: a count of 1000 shows "999+", 999 shows "999". The stored fan
      // count keeps the exact value.
      if (count > 999)
        count_str = "999+";
      this.mInterestButton.setText(count_str); } catch (Throwable t) {
      WxLog.e("Throwable", t.getMessage(), t);
    }
  }

  public void onPageClick(int position, int tag)
  {
    // Positions outside the cover list are ignored.
    if ((position < 0) || (position >= this.mLsDetailCovers.size()))
      return;
    LsDetailCover cover = (LsDetailCover)this.mLsDetailCovers.get(position);

    // Tag 2 opens the cover video, and tag 1 opens all covers in the image viewer.
    if ((cover != null) && (tag == 2))
    {
      CoverVideo mCoverVideo = this.mActivityDetail.getCoverVideo();
      if (mCoverVideo != null) {
        String videoUrl = mCoverVideo.getUrl();
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("video_url", videoUrl);
        startActivity(intent);
      }
      // The click is logged even when there is no cover video to play.
      TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_PlayIntroVideo", new String[0]);
    }
    else if ((cover != null) && (tag == 1))
    {
      List picViewObject = new ArrayList();
      long id_for_image = 0L;
      // Picture ids start at 1 and count only non-null covers, so covers [a, null, b] get ids 1
      // and 2, while position is still passed unchanged as the starting index.
      for (LsDetailCover mCover : this.mLsDetailCovers) {
        if (mCover != null) {
          PicViewObject obj = new PicViewObject();
          obj.setPicId(++id_for_image);
          obj.setPicPreViewUrl(mCover.getUrl());
          obj.setPicUrl(mCover.getUrl());
          obj.setFrom(0);
          obj.setPicType(1);
          obj.setFrom(1);
          picViewObject.add(obj);
        }
      }
      MulitImageVO vo = new MulitImageVO(position, picViewObject);
      Intent intent = new Intent(this, MultiImageActivity.class);
      Bundle bundle = new Bundle();
      // The image list travels inside a Bundle stored under the same key as the extra.
      bundle.putSerializable("mulit_image_vo", vo);
      intent.putExtra("mulit_image_vo", bundle);
      intent.putExtra("mulit_image_pick_mode", 0);

      intent.putExtra("mulit_image_title_button_visable", true);
      intent.putExtra("mulit_image_single_touch_back", true);
      intent.putExtra("mulit_image_hide_title", true);

      intent.putExtra("caller_from", 1);
      intent.putExtra("user_context", new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(), WangXinApi.getInstance().getAccount().getYWIMCore().getAppKey()));
      startActivityForResult(intent, 24);
      TBS.Adv.ctrlClicked("Page_QFW_Activity_Detail", CT.Button, "QFW_Click_ViewIntroBigImage", new String[0]);
    }
  }

  public void onBackPressed()
  {
    // Back closes one layer at a time, in this order: network popup, sign-up menu, SKU popup. Only
    // when none is showing does the screen finish.
    if ((this.mLsPopupWindow != null) && (this.mLsPopupWindow.isShowing()))
      this.mLsPopupWindow.hidePopUpWindow();
    else if ((PopupMenuPresenter.isShowing()) && (this.mSignupPresenter != null))
      this.mSignupPresenter.hidePopMenu();
    else if ((this.mSignupPresenter != null) && (this.mSignupPresenter.isSkuPopupWindowShowing()))
      this.mSignupPresenter.hideSkuPopupWindow();
    else {
      Intent intent = new Intent();
      if ((this.mActivityDetail != null) && (this.mActivityDetail.getVisitorInfo() != null))
      {
        intent.putExtra("isFan", this.mActivityDetail.getVisitorInfo().getFan());
      }
      if (this.mActivityDetail != null) {
        intent.putExtra("fanCount", this.mActivityDetail.getFanCount());
        intent.putExtra("enrollCount", this.mActivityDetail.getEnrollCount());
      }
      // RESULT_OK is always returned, carrying the current fan flag and counts so the caller can
      // refresh. The extras are absent if the detail never loaded.
      setResult(-1, intent);
      super.onBackPressed();
    }
  }

  private void showNetNullDialog()
  {
    // The popup is built once and reused. Its two buttons route to this activity's onClick.
    if (this.mLsPopupWindow == null) {
      this.mLsPopupWindow = new LsPopupWindow(this);
      this.mLsPopupWindow.initView(this.mScrollView, R.layout.ls_net_null_dialog_layout, R.dimen.ls_act_detail_net_null_height, new LsPopupWindow.ViewInit()
      {
        public void initView(View contentView)
        {
          contentView.findViewById(R.id.cancel_view_video).setOnClickListener(LightServiceActDetailActivity.this);
          contentView.findViewById(R.id.continue_view_video).setOnClickListener(LightServiceActDetailActivity.this);
        }
      });
    }
    this.mLsPopupWindow.showPopUpWindow();
  }

  public void onScroll(int scrollerY)
  {
    // The tab top is re-read on every scroll rather than cached, so the threshold follows layout
    // changes.
    this.mLsDetailTabLayoutTop = this.mLsDetailTabLayout.getTop();

    // Pin the second tab bar once the inline one scrolls under the title bar
    if ((scrollerY >= this.mLsDetailTabLayoutTop - this.lsDetailTitleHeight) && (this.mLsDetailSecondTab.getVisibility() != 0))
    {
      this.mLsDetailSecondTab.setVisibility(0);
      WxLog.d("test", "onScroll true");
    }
    else if ((scrollerY < this.mLsDetailTabLayoutTop - this.lsDetailTitleHeight) && (this.mLsDetailSecondTab.getVisibility() != 8))
    {
      this.mLsDetailSecondTab.setVisibility(8);
      WxLog.d("test", "onScroll false");
    }

    int mDetailTitleHeight = this.mLsActDetailTagLayout.getTop();
    // With a tag layout top of 900 and a title height of 120, the title bar turns solid at scrollY
    // 780. The visibility check keeps the slide from restarting on every scroll event.
    if ((scrollerY >= mDetailTitleHeight - this.lsDetailTitleHeight) && (this.mLsDetailTitleTv.getVisibility() != 0)) {
      this.mLsDetailTitle.setBackgroundColor(getResources().getColor(R.color.ls_common_blue));
      this.mLsDetailTitleTv.setVisibility(0);
      // Cancels any slide still running before the opposite one starts.
      this.mLsDetailTitle.clearAnimation();
      this.mSlideInFromTop.setDuration(500L);
      this.mSlideInFromTop.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
          LightServiceActDetailActivity.this.mLsDetailTitle.setBackgroundColor(LightServiceActDetailActivity.this.getResources().getColor(R.color.ls_common_blue));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      this.mLsDetailTitle.startAnimation(this.mSlideInFromTop);
      WxLog.d("test", "title visible");
    } else if ((scrollerY < mDetailTitleHeight - this.lsDetailTitleHeight) && (this.mLsDetailTitleTv.getVisibility() != 8))
    {
      WxLog.d("test", "title GONE");
      this.mLsDetailTitle.clearAnimation();
      this.mSlideOutToTop.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
          // Turns transparent only after the slide-out ends, so the bar keeps its colour while
          // moving.
          LightServiceActDetailActivity.this.mLsDetailTitle.setBackgroundColor(LightServiceActDetailActivity.this.getResources().getColor(R.color.transparent));
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
      });
      this.mSlideOutToTop.setDuration(500L);
      this.mLsDetailTitle.startAnimation(this.mSlideOutToTop);
      // The title text is hidden at once, while the bar is still sliding out.
      this.mLsDetailTitleTv.setVisibility(8);
    }
  }

  public void onShowDialog(int position)
  {
    // The position is stored before the dialog is shown.
    this.mVideoPosision = position;
    showNetNullDialog();
  }

  private void initShareData(View mWxShareData, ShareSyncData data)
  {
    // Nothing on the share card is filled until the detail has loaded.
    if (this.mActivityDetail == null)
      return;
    BaseInfo baseInfo = this.mActivityDetail.getBaseInfo();

    ShareWXNetworkImageViewLoadListener listener = new ShareWXNetworkImageViewLoadListener(1, data);

    if (baseInfo != null)
    {
      String startTime = baseInfo.getActiveBeginTime();
      String endTime = baseInfo.getActiveEndTime();

      String dateStart = "";
      // An empty time becomes an empty string, so the line can read "时间： ~ ". A non-numeric time
      // makes Long.parseLong throw.
      if (!TextUtils.isEmpty(startTime)) {
        dateStart = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(), Long.parseLong(startTime), true, true);
      }
      String dateEnd = "";
      if (!TextUtils.isEmpty(endTime)) {
        dateEnd = CommonUtil.getTimeStringFromUnixTime(IMChannel.getApplication(), Long.parseLong(endTime), true, true);
      }
      TextView view = (TextView)mWxShareData.findViewById(R.id.time);
      view.setText("时间：" + dateStart + " ~ " + dateEnd);

      String title = baseInfo.getTitle();
      view = (TextView)mWxShareData.findViewById(R.id.title);
      view.setText(title);
      view = (TextView)mWxShareData.findViewById(R.id.location);
      view.setText("地点：" + CommonUtil.getCommonLocationAddr(baseInfo.getLbsLocation(), LsPojoCommonUtil.unpackLocationAddr(baseInfo.getLocation())));

      String imageUrl = baseInfo.getMainPicture();

      WXNetworkImageView share_image = (WXNetworkImageView)mWxShareData.findViewById(R.id.main_image);
      share_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
      share_image.setEnable(true);
      share_image.setPlaceHoldImageResId(R.drawable.pic_loading);
      share_image.setWXNetworkImageViewLoadListener(listener);
      // The image URL is swapped for a CDN thumbnail sized to mImageSize before loading.
      imageUrl = CommonUtil.getCdnThumbURL(share_image, imageUrl, this.mImageSize);
      share_image.setImageUrl(imageUrl, this.mImageLoader);

      String recomend = this.mActivityDetail.getBaseInfo().getRecommend();
      TextView xiaobian_content = (TextView)mWxShareData.findViewById(R.id.xiaobian_content);
      // The recommendation icon and text are hidden together when there is no recommendation.
      if (TextUtils.isEmpty(recomend)) {
        mWxShareData.findViewById(R.id.xiaobian_icon).setVisibility(8);
        xiaobian_content.setVisibility(8);
      } else {
        mWxShareData.findViewById(R.id.xiaobian_icon).setVisibility(0);
        xiaobian_content.setText(recomend);
        xiaobian_content.setVisibility(0);
      }
    }
    // Prices are in cents; the lower of the original and discount price is shown
    String priceContent;
    if (TextUtils.isEmpty(this.mActivityDetail.getBaseInfo().getDiscountPrice())) {
      priceContent = this.mActivityDetail.getBaseInfo().getPrice();
      TextView mPrice = (TextView)mWxShareData.findViewById(R.id.price);
      // A zero price shows "免费" instead of a number. Otherwise 1250 cents is formatted as "12.50"
      // and passed to subZeroAndDot.
      if (Double.parseDouble(priceContent) == 0.0D)
      {
        mPrice.setText("免费");
      }
      else
        mPrice.setText(CommonUtil.subZeroAndDot(String.format("%.2f", new Object[] { Double.valueOf(Double.parseDouble(priceContent) / 100.0D) })));
    }
    else
    {
      Double originalPrice = Double.valueOf(Double.parseDouble(this.mActivityDetail.getBaseInfo().getPrice()));

      Double discountPrice = Double.valueOf(Double.parseDouble(this.mActivityDetail.getBaseInfo().getDiscountPrice()));

      // Prices are compared in cents: price 5000 with discount 3000 shows 3000 / 100, formatted as
      // "30.00" before subZeroAndDot.
      Double price = Double.valueOf(Math.min(originalPrice.doubleValue(), discountPrice.doubleValue()));

      TextView mPrice = (TextView)mWxShareData.findViewById(R.id.price);
      if (price.doubleValue() == 0.0D)
      {
        mPrice.setText("免费");
      }
      else
        mPrice.setText(CommonUtil.subZeroAndDot(String.format("%.2f", new Object[] { Double.valueOf(price.doubleValue() / 100.0D) })));
    }
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A kick result from request 124 is handled as leaving the tribe and skips super. Request 125
    // and every other code, including 24, reach super.
    if ((requestCode == 124) && (resultCode == -1) && (data != null)) {
      boolean kick = data.getBooleanExtra("kick", false);
      if (kick)
        onEventMainThread(new TribeLeaveEvent(this.mActivityId));
    }
    else {
      if ((requestCode == 125) && (resultCode == -1) && (data != null)) {
        String deliverAddress = data.getStringExtra("DeliverAddress");
        this.mSignupPresenter.updateDeliverAddress(deliverAddress);
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  protected void initLsViews()
  {
    // Views must be set up before the first data load fills them.
    init();
    initData(true);
  }

  protected SpannableString getFailTextString()
  {
    return this.mFailText;
  }

  protected boolean isShowRefreshButtonWhenFail()
  {
    return true;
  }

  protected String getEmptyTextString()
  {
    return null;
  }

  protected String getEmptyTextActionString()
  {
    return null;
  }

  protected View.OnClickListener getEmptyTextActionClickListener()
  {
    return null;
  }

  public Fragment findFragmentByPosition(int position) {
    // Any page that is not a Fragment yields null.
    Object fragment = this.mAdapter.instantiateItem(this.mImageViewpager, position);
    if ((fragment instanceof Fragment)) {
      return (Fragment)fragment;
    }
    return null;
  }

  private void showCancelActDialog()
  {
    // The dialog view is inflated and wired once, but a new PopupWindow wraps it on every call.
    if (this.mLsCancelActDialog == null) {
      this.mLsCancelActDialog = View.inflate(this, R.layout.ls_cancel_act_dialog, null);
      this.mLsCancelActDialog.findViewById(R.id.ls_cancel).setOnClickListener(this);
      this.mLsCancelActDialog.findViewById(R.id.ls_confirm).setOnClickListener(this);
      this.mLsCancelActDialogEditText = ((EditText)this.mLsCancelActDialog.findViewById(R.id.ls_cancel_act_message));
      this.mLsCancelActDialog.findViewById(R.id.ls_cancel_act_bg_layout).setOnClickListener(this);
    }
    // Full-screen and focusable, so the message EditText can take input.
    this.mCancelActPopupWindow = new PopupWindow(this.mLsCancelActDialog, -1, -1, true);
    // A background drawable lets the popup be dismissed by back or an outside touch.
    this.mCancelActPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    // SOFT_INPUT_ADJUST_RESIZE keeps the input above the keyboard. Gravity 17 centres the popup
    // over the scroll view.
    this.mCancelActPopupWindow.setSoftInputMode(16);
    this.mCancelActPopupWindow.showAtLocation(this.mScrollView, 17, 0, 0);
  }
}

/*
 * Backs a ListView of light-service cards, turning each CardData into one of five row layouts
 * chosen by the card's type string. getView picks the layout through getItemViewType. It builds a
 * row with a create method only when there is no recycled view, and each create method keeps its
 * view holder in the row's tag. It then fills the holder with the matching init method. Images
 * load through one CustomImageLoader built in the constructor. Activity ids shown on screen are
 * recorded into the two id sets the caller passes in. The follow toggle on activity rows goes
 * through mFansOnClickListener to favorArtistOrActivity, whose callback updates the heart icon.
 * addMoreItems appends to the caller's own list, skipping cards with a repeated type and target
 * id. setmBrowseTipsRuleList must be called before a browse-tips row is bound, or that row keeps
 * its inflated content.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsCommonRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LbsLocation;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.Location;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LsPojoCommonUtil;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ADCard;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ActivityCard;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.CardData;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ICard;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ServantCard;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.rule.DataList;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.ui.lightservice.LightServiceEnableManager;
import com.alibaba.mobileim.ui.lightservice.LightServiceMainBaseFragment;
import com.alibaba.mobileim.ui.lightservice.LsTransGate;
import com.alibaba.mobileim.ui.lightservice.anim.LsLoadingView;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List adapter with five row types; the caller's card list and id sets are held by reference, so
 * changes made here are visible to the caller and the other way round.
 */
public class LiteServiceMainNewAdapter extends BaseAdapter {

    /**
     * Same list object the caller passed in; addMoreItems and removeAllItems change it in place.
     */
    private List<CardData> items;
    private CustomImageLoader mImageLoader;
    private LayoutInflater mInflater;
    /**
     * Rules drawn as tappable cells in the browse-tips row; null means that row is left as
     * inflated.
     */
    private List<DataList> mBrowseTipsRuleList;

    /**
     * Height of an activity row's text area when there is no recommendation line, read from a
     * dimension resource.
     */
    private int mLsMainHeightWithoutRecommend;
    /**
     * Height of an activity row's text area when it shows the recommendation line; also added to
     * the image height for the row height.
     */
    private int mLsMainHeight;
    /**
     * Pixel height for the servant avatar, computed in the constructor from screen width.
     */
    private int mLsMainServantHeight;

    private int screenWidth;
    /**
     * Target width passed to the CDN thumbnail helpers: 720 on screens at least 720 px wide,
     * otherwise 480.
     */
    private int mImageSize;
    /**
     * Activity ids already counted; the constructor replaces this empty set with the caller's set.
     */
    private Set<Long> mViewedActIdSet = new HashSet<Long>();
    /**
     * Activity ids bound in a row but not yet in mViewedActIdSet; filled by initActData and shared
     * with the caller.
     */
    private Set<Long> mViewedNotUploadActIdSet = new HashSet<Long>();
    /**
     * Keys of type plus target id for cards appended through addMoreItems, used to drop repeats;
     * cleared by removeAllItems.
     */
    private Set<String> mCurrentCardSet = new HashSet<String>();
    private Context mContext;

    /**
     * The five view-type values must stay 0 to 4, because getViewTypeCount returns 5 and ListView
     * recycles rows by these values.
     */
    public static final int View_TYPE_ACT = 0;
    public static final int View_TYPE_AD = 1;
    public static final int View_TYPE_SERVANT = 2;
    public static final int View_TYPE_BROWSE_TIPS = 3;
    public static final int View_TYPE_MOCK_EMPTY_VIEW = 4;

    /**
     * Builds one Volley queue and image cache for the whole adapter and computes all size values
     * once from the application display metrics. Example: a 1080 px wide screen with density 3
     * gives mImageSize 720 and a servant height of 1080 - 330 = 750 px.
     */
    public LiteServiceMainNewAdapter(Context context, List<CardData> items, Set<Long> viewedActIdSet, Set<Long> viewedNotUploadActIdSet) {
        this.mContext = context;
        this.items = items;
        this.mViewedActIdSet = viewedActIdSet;
        this.mViewedNotUploadActIdSet = viewedNotUploadActIdSet;
        RequestQueue requestQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache imCache = IMImageCache.findOrCreateCache((IMChannel.getApplication()), Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(requestQueue, imCache);
        // A zero batching delay hands each finished image response on without waiting to group it
        // with others.
        mImageLoader.setBatchedResponseDelay(0);
        DisplayMetrics displayMetrics = IMChannel.getApplication().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        final float scale = displayMetrics.density;
        if (screenWidth >= 720) {
            mImageSize = 720;
        } else {
            mImageSize = 480;
        }
        // Screen width minus 110 dp, changed to pixels through the density factor.
        mLsMainServantHeight = (int) (screenWidth - 110 * scale);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLsMainHeight = (int) context.getResources().getDimension(R.dimen.ls_main_act_subitem_height_new);
        mLsMainHeightWithoutRecommend = (int) context.getResources().getDimension(R.dimen.ls_main_act_subitem_height_without_recommend);
    }

    @Override
    public int getCount() {
        // No null check, so the list passed to the constructor must not be null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not follow its card when the list changes.
        return position;
    }

    /**
     * Creates a row only when ListView has no recycled one. It then always binds the card at this
     * position. A recycled convertView has the same view type, so its tag holds the holder class
     * the cast below expects.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case View_TYPE_ACT:
                    convertView = createActConvertView(parent);
                    break;
                case View_TYPE_AD:
                    convertView = createOpConvertView(parent);
                    break;
                case View_TYPE_SERVANT:
                    convertView = createServentConvertView(parent);
                    break;
                case View_TYPE_BROWSE_TIPS:
                    convertView = createBrowseTipsConvertView(parent);
                    break;
                // The mock empty row is only inflated and has no holder or data to bind.
                case View_TYPE_MOCK_EMPTY_VIEW:
                    convertView = createMockEmptyConvertView(parent);
                    break;
                default:
                    convertView = createOpConvertView(parent);
                    break;
            }
        }
        CardData cardData = items.get(position);
        switch (type) {
            case View_TYPE_ACT:
                initActData(convertView, cardData, (ActViewHolder) convertView.getTag(), position);
                break;
            case View_TYPE_AD:
                initOpData(cardData, (OpViewHolder) convertView.getTag(), position);
                break;
            case View_TYPE_SERVANT:
                initServantData(cardData, (ServantViewHolder) convertView.getTag(), position);
                break;
            case View_TYPE_BROWSE_TIPS:
                initBrowseTipData((BrowseTipsViewHolder)convertView.getTag());
                break;
            case View_TYPE_MOCK_EMPTY_VIEW:
                break;
            default:
                initOpData(cardData, (OpViewHolder) convertView.getTag(), position);
                break;
        }
        return convertView;
    }

    private View createMockEmptyConvertView(ViewGroup parent) {
        View convertView = mInflater.inflate(R.layout.ls_main_card_mock_empty_view_item, parent, false);
        return convertView;
    }

    /**
     * Builds the browse-tips grid three cells to a row. The row count is the list size divided by
     * 3, rounded up. Example: 7 rules give (7 + 2) / 3 = 3 rows, and the last row has one cell.
     * Cells have zero width and weight 1, so a short last row's cells widen to fill it.
     */
    private void initBrowseTipData(BrowseTipsViewHolder holder) {
        if(mBrowseTipsRuleList != null){
            // Fixed Chinese header texts, written over the layout text each time the row is bound.
            holder.topText.setText("热门类型");
            holder.centerText.setText("这些也许有你想要的！");
            // Needed because the row may be recycled; without it, each bind would add another full
            // set of cells below the old ones.
            holder.browseTipsContainer.removeAllViews();
            int rowCount = (mBrowseTipsRuleList.size()+2) / 3;

            for(int i=0; i<rowCount; i++){
                LinearLayout hLinearLayout = new LinearLayout(mContext);
                hLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                hLinearLayout.setPadding(CommonUtil.dip2px(mContext,5),0,CommonUtil.dip2px(mContext,5),0);
                // Stops at 3 cells or at the end of the list, whichever comes first; the index i *
                // 3 + j walks the rules in order.
                for(int j=0; j<3 && (i*3+j)<mBrowseTipsRuleList.size(); j++){
                    final DataList rule = mBrowseTipsRuleList.get(i * 3 + j);
                    TextView textView = new TextView(mContext);
                    textView.setText(rule.getRuleName());
                    textView.setTextSize(14);
                    textView.setTextColor(Color.parseColor("#333333"));
                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundResource(R.drawable.ls_main_card_browse_tip_item_bg);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A rule with a URL runs it as an action in the current account
                            // context; otherwise the rule's name and parameters open the
                            // quick-entry screen.
                            if(!TextUtils.isEmpty(rule.getRuleUrl())){
                                ActionUtils.callSingleAction(mContext, rule.getRuleUrl(), WangXinApi.getInstance().getAccount().getWXContext());
                            }else{
                                LsTransGate.gotoQuickEntryActivity(mContext, rule.getRuleName(), rule.getParameters());
                            }
                        }
                    });
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, CommonUtil.dip2px(mContext, 50));
                    layoutParams.weight = 1;
                    layoutParams.leftMargin = CommonUtil.dip2px(mContext, 5);
                    layoutParams.rightMargin = CommonUtil.dip2px(mContext, 5);
                    hLinearLayout.addView(textView,layoutParams);
                }
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.topMargin = CommonUtil.dip2px(mContext, 10);
                holder.browseTipsContainer.addView(hLinearLayout, linearLayoutParams);
            }
        }
    }

    private View createBrowseTipsConvertView(ViewGroup parent) {
        BrowseTipsViewHolder holder = new BrowseTipsViewHolder();
        View convertView = mInflater.inflate(R.layout.ls_main_card_browse_tips_item, parent, false);
        holder.topText = (TextView) convertView.findViewById(R.id.top_text);
        holder.centerText = (TextView) convertView.findViewById(R.id.center_text);
        holder.browseTipsContainer = (LinearLayout) convertView.findViewById(R.id.browse_tips_container);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        if(items!=null && position>=0 && position < items.size()){
            String type = items.get(position).getType();
            if("4".equals(type)){
                return View_TYPE_ACT;
            }else if("2".equals(type)){
                return View_TYPE_AD;
            }else if("3".equals(type)){
                return View_TYPE_SERVANT;
            }else if("5".equals(type)){
                return View_TYPE_BROWSE_TIPS;
            }else if("6".equals(type)){
                return View_TYPE_MOCK_EMPTY_VIEW;
            }
        }
        return View_TYPE_AD;
    }

    /**
     * Inflates an activity row and fixes its picture at 4:3 of the screen width. Example: 1080 px
     * wide gives an 810 px image and a row of 810 + mLsMainHeight. initActData may later shrink
     * the row when there is no recommendation.
     */
    private View createActConvertView(ViewGroup parent) {
        ActViewHolder holder = new ActViewHolder();
        View convertView = mInflater.inflate(R.layout.light_service_main_act_layout, parent, false);
        holder.mLsTitleTv = (TextView) convertView.findViewById(R.id.ls_title_tv);
        holder.mLsTimeTv = (TextView) convertView.findViewById(R.id.ls_time_tv);
        holder.mLsDistanceTv = (TextView) convertView.findViewById(R.id.ls_location_distance_tv);
        holder.mLsInterestNumTv = (TextView) convertView.findViewById(R.id.ls_interest_num_tv);
        holder.mLsSkillTv = (TextView) convertView.findViewById(R.id.ls_skill_tv);
        holder.mLsSkillTv2 = (TextView) convertView.findViewById(R.id.ls_skill_tv2);
        holder.mLsSkillTv3 = (TextView) convertView.findViewById(R.id.ls_skill_tv3);
        holder.mLsPriceTv = (TextView) convertView.findViewById(R.id.ls_price_tv);
        holder.mLsImage = (WXNetworkImageView) convertView.findViewById(R.id.ls_image);
        android.view.ViewGroup.LayoutParams layoutParams = holder.mLsImage.getLayoutParams();
        layoutParams.height = (int) (screenWidth * 0.75);
        holder.mLsImage.setLayoutParams(layoutParams);
        holder.mLsLoadingView = (LsLoadingView) convertView.findViewById(R.id.ls_act_loading_image);
        holder.mLsLoadingIv = (ImageView) convertView.findViewById(R.id.ls_loading_iv);
        holder.divider = convertView.findViewById(R.id.divider);
        holder.mLsInterestRly = (RelativeLayout) convertView.findViewById(R.id.ls_interest_layout);
        holder.mLsInterestIv = (ImageView) convertView.findViewById(R.id.ls_interest_iv);
        holder.mLsXiaoBianIv = (ImageView) convertView.findViewById(R.id.xiaobian_icon);
        holder.mLsXiaoBianTv = (TextView) convertView.findViewById(R.id.xiaobian_content);
        // The follow listener is attached once here; the position it needs is put into the view's
        // tag on every bind, so a recycled row acts on its current card.
        holder.mLsInterestRly.setOnClickListener(mFansOnClickListener);
        holder.mLsActContentLayout = (RelativeLayout) convertView.findViewById(R.id.ls_main_act_content_layout);
        android.view.ViewGroup.LayoutParams layoutParams2 = convertView.getLayoutParams();
        layoutParams2.height = (int) (screenWidth * 0.75) + mLsMainHeight;
        convertView.setLayoutParams(layoutParams2);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * The ad picture and its border overlay both get the same 4:3 height, so the border stays
     * aligned with the image.
     */
    private View createOpConvertView(ViewGroup parent) {
        OpViewHolder holder = new OpViewHolder();
        View convertView = mInflater.inflate(R.layout.light_service_main_op_layout, parent, false);
        holder.mLsImage = (WXNetworkImageView) convertView.findViewById(R.id.ls_content_iv);
        holder.mLsImageBorder = (View) convertView.findViewById(R.id.ls_image_border);
        holder.divider = convertView.findViewById(R.id.divider);
        android.view.ViewGroup.LayoutParams layoutParams1 = holder.mLsImage.getLayoutParams();
        layoutParams1.height = (int) (screenWidth * 0.75);
        holder.mLsImage.setLayoutParams(layoutParams1);
        android.view.ViewGroup.LayoutParams layoutParams2 = holder.mLsImageBorder.getLayoutParams();
        layoutParams2.height = (int) (screenWidth * 0.75);
        holder.mLsImageBorder.setLayoutParams(layoutParams2);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Only the avatar height is set here, to mLsMainServantHeight; its width comes from the
     * layout.
     */
    private View createServentConvertView(ViewGroup parent) {
        ServantViewHolder viewHolder = new ServantViewHolder();
        View convertView = mInflater.inflate(R.layout.ls_main_servent_item_layout, parent, false);
        viewHolder.lsServantNameTv = (TextView) convertView.findViewById(R.id.ls_servant_name_tv);
        viewHolder.lsFanCountTv = (TextView) convertView.findViewById(R.id.ls_fan_count_tv);
        viewHolder.lsSkill1Tv = (TextView) convertView.findViewById(R.id.ls_skill1_tv);
        viewHolder.lsServantDescTv = (TextView) convertView.findViewById(R.id.ls_servant_desc_tv);
        viewHolder.lsHeadIv = (WxNetworkCircleImageView) convertView.findViewById(R.id.ls_head_iv);
        viewHolder.divider = convertView.findViewById(R.id.divider);
        android.view.ViewGroup.LayoutParams layoutParams = viewHolder.lsHeadIv.getLayoutParams();
        layoutParams.height = mLsMainServantHeight;
        viewHolder.lsHeadIv.setLayoutParams(layoutParams);
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Fills an activity row. It also records the activity as viewed and resizes the row, depending
     * on whether a recommendation text is present. Cards that are not ActivityCard leave the
     * recycled row unchanged.
     */
    private void initActData(View convertView, CardData cardData, ActViewHolder holder, int position) {
        if (cardData != null) {
            ICard card = cardData.getCard();
            if (card instanceof ActivityCard) {
                ActivityCard activiyCard = (ActivityCard) card;
                // The activity id must be a decimal long; Long.parseLong throws
                // NumberFormatException otherwise, and that would stop getView.
                long currentActId = Long.parseLong(activiyCard.getActivityId());
                // remember activities shown here that have not been reported yet
                if (!mViewedActIdSet.contains(currentActId)) {
                    mViewedNotUploadActIdSet.add(currentActId);
                }
                holder.mLsImage.setDefaultWidth(720);
                holder.mLsImage.setEnable(true);
                holder.mLsImage.setPlaceHoldImageResId(R.drawable.pic_loading);
                holder.mLsImage.setErrorImageResId(R.drawable.pic_loading);
                holder.mLsImage.setVisibility(View.VISIBLE);
                // With a picture URL, the image view loads a CDN thumbnail sized by mImageSize.
                // Without one, the loading animation is stopped and hidden, and the static loading
                // picture is shown.
                if (!TextUtils.isEmpty(activiyCard.getMainPicture())) {
                    String url = activiyCard.getMainPicture();
                    holder.mLsImage.setScaleType(ScaleType.FIT_XY);
                    holder.mLsImage.setNeedCropCenter(true);
                    holder.mLsImage.setImageUrl(CommonUtil.getCdnThumbURL(holder.mLsImage, url, mImageSize), mImageLoader);
                } else {
                    holder.mLsLoadingView.stopAnimation();
                    holder.mLsLoadingView.setVisibility(View.GONE);
                    holder.mLsImage.setScaleType(ScaleType.FIT_XY);
                    holder.mLsImage.setImageResource(R.drawable.pic_loading);
                }

                if (!TextUtils.isEmpty(activiyCard.getTitle())) {
                    holder.mLsTitleTv.setText(activiyCard.getTitle());
                } else {
                    holder.mLsTitleTv.setText("");
                }
                // The position tags are read back by mFansOnClickListener. The second tag on the
                // layout, keyed by the icon's id, hands the listener the icon it must update.
                holder.mLsInterestIv.setTag(Integer.valueOf(position));
                holder.mLsInterestNumTv.setTag(Integer.valueOf(position));
                holder.mLsInterestRly.setTag(Integer.valueOf(position));
                holder.mLsInterestRly.setTag(R.id.ls_interest_iv, holder.mLsInterestIv);
                // A non-empty discount price replaces the regular price. Prices are in hundredths
                // of a yuan. Example: "1990" gives 19.90, formatted as "19.90" and passed through
                // subZeroAndDot. When there is no discount, the regular price must parse as a
                // double.
                if (TextUtils.isEmpty(activiyCard.getDiscountPrice())) {
                    double activityPrice = Double.parseDouble(activiyCard.getPrice());
                    if (activityPrice > 0) {
                        String priceInYuan;
                        // A max price that is present and differs from the price marks a range, so
                        // a trailing suffix character is added to the shown amount.
                        if (!TextUtils.isEmpty(activiyCard.getMaxPrice())
                                && !TextUtils.isEmpty(activiyCard.getPrice()) && !activiyCard.getMaxPrice().equals(activiyCard.getPrice())) {
                            priceInYuan = CommonUtil.subZeroAndDot(String.format("%.2f", activityPrice / 100)) + "起";
                        } else {
                            priceInYuan = CommonUtil.subZeroAndDot(String.format("%.2f", activityPrice / 100));
                        }
                        String price = String.format(mContext.getResources().getString(R.string.rmb_character), priceInYuan);
                        holder.mLsPriceTv.setText(price);
                    } else {
                        // A zero or negative price shows a fixed Chinese label instead of an
                        // amount.
                        holder.mLsPriceTv.setText("免费");
                    }
                    holder.mLsPriceTv.setVisibility(View.VISIBLE);
                } else {
                    double discountActivityPrice = Double.parseDouble(activiyCard.getDiscountPrice());
                    if (discountActivityPrice > 0) {
                        String priceInYuan;
                        if (!TextUtils.isEmpty(activiyCard.getMaxDiscountPrice())
                                && !TextUtils.isEmpty(activiyCard.getDiscountPrice())
                                && !activiyCard.getMaxDiscountPrice().equals(activiyCard.getDiscountPrice())) {
                            priceInYuan = CommonUtil.subZeroAndDot(String.format("%.2f", discountActivityPrice / 100)) + "起";
                        } else {
                            priceInYuan = CommonUtil.subZeroAndDot(String.format("%.2f", discountActivityPrice / 100));
                        }

                        String price = String.format(mContext.getResources().getString(R.string.rmb_character), priceInYuan);
                        holder.mLsPriceTv.setText(price);
                    } else {
                        holder.mLsPriceTv.setText("免费");
                    }
                    holder.mLsPriceTv.setVisibility(View.VISIBLE);
                }
                // Only the text "true", in any letter case, marks the activity as followed;
                // anything else, null included, shows the icon unselected.
                String fan = activiyCard.getFan();
                if (!TextUtils.isEmpty(fan) && fan.equalsIgnoreCase("true")) {
                    holder.mLsInterestIv.setSelected(true);
                } else {
                    holder.mLsInterestIv.setSelected(false);
                }
                // Parse failures on the timestamps are caught and logged here. Type "1" shows the
                // end date as a valid-until date; any other type shows the start date with an
                // optional weekday name. Calendar.MONTH counts from 0, so 1 is added; a stored
                // month of 2 displays as 3.
                try {
                    if ("1".equals(activiyCard.getActivityType())) {
                        String endTime = activiyCard.getActiveEndTime();
                        if (!TextUtils.isEmpty(endTime)) {
                            long longTime = Long.parseLong(endTime);
                            Calendar date = Calendar.getInstance();
                            date.setTimeInMillis(longTime);
                            String time = date.get(Calendar.MONTH) + 1 + "月" + date.get(Calendar.DAY_OF_MONTH) + "日前有效";
                            holder.mLsTimeTv.setText(time);
                        }
                    } else {
                        String time;
                        String startTime = activiyCard.getActiveBeginTime();
                        if (!TextUtils.isEmpty(startTime)) {
                            long startLongTime = Long.parseLong(startTime);
                            Calendar date = Calendar.getInstance();
                            date.setTimeInMillis(startLongTime);
                            int month = date.get(Calendar.MONTH);
                            int day = date.get(Calendar.DAY_OF_MONTH);
                            String weekName = CommonUtil.getWeekNameInChinese(mContext, date);
                            if (TextUtils.isEmpty(weekName)) {
                                time = (month + 1) + "月" + day + "日";
                            } else {
                                time = (month + 1) + "月" + day + "日(" + weekName + ")";
                            }
                            holder.mLsTimeTv.setText(time);
                        } else {
                            // Sets the text to null, which empties the time field when there is no
                            // start time.
                            holder.mLsTimeTv.setText(time = null);
                        }
                    }

                } catch (Exception e) {
                    WxLog.e("Exception", e.getMessage(), e);
                }
                // With light service enabled, the field shows a distance string worked out from
                // the card's coordinates. Otherwise it shows the city unpacked from the card's
                // location, and is left as is if that cannot be unpacked.
                if(LightServiceEnableManager.getInstance().isLightServiceEnabled()){
                    LbsLocation lbsLocation = activiyCard.getLbsLocation();
                    String lat = "";
                    String lng = "";
                    if(lbsLocation!=null){
                        lat = lbsLocation.getLat();
                        lng = lbsLocation.getLng();
                    }
                    String distanceStr = "";
                    if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                        // These parses sit outside the try below, so only a failure inside
                        // getDistanceStringFrom is caught and logged.
                        double latitude = Double.parseDouble(lat);
                        double longitude = Double.parseDouble(lng);
                        try {
                            distanceStr = CommonUtil.getDistanceStringFrom(IMChannel.getApplication(), longitude, latitude);
                        } catch (Exception e) {
                            WxLog.e("test", e.getMessage(), e);
                        }
                    }
                    holder.mLsDistanceTv.setText(distanceStr);
                }else{
                    Location loc = LsPojoCommonUtil.unpackLocationAddr(activiyCard.getLocation());
                    if(loc!=null){
                        String addr = loc.getCity();
                        holder.mLsDistanceTv.setText(addr);
                    }
                }
                String interestNum = activiyCard.getFanCount();
                // A missing fan count shows as "0" rather than empty.
                if (interestNum == null) {
                    interestNum = "0";
                }
                holder.mLsInterestNumTv.setText(interestNum);
                String xiaoBianContent = activiyCard.getRecommend();
                // Both the text area and the whole row are resized in each branch. A recycled row
                // may have had the other height, and the row height must equal the 4:3 image
                // height plus the chosen text-area height.
                if(xiaoBianContent != null && !TextUtils.isEmpty(xiaoBianContent)) {
                    holder.mLsXiaoBianTv.setText(activiyCard.getRecommend());
                    holder.mLsXiaoBianTv.setVisibility(View.VISIBLE);
                    holder.mLsXiaoBianIv.setVisibility(View.VISIBLE);

                    android.view.ViewGroup.LayoutParams layoutParams1 = holder.mLsActContentLayout.getLayoutParams();
                    layoutParams1.height = mLsMainHeight;
                    holder.mLsActContentLayout.setLayoutParams(layoutParams1);

                    android.view.ViewGroup.LayoutParams layoutParams2 = convertView.getLayoutParams();
                    layoutParams2.height = (int) (screenWidth * 0.75) + mLsMainHeight;
                    convertView.setLayoutParams(layoutParams2);

                }else{
                    holder.mLsXiaoBianIv.setVisibility(View.GONE);
                    holder.mLsXiaoBianTv.setVisibility(View.GONE);

                    android.view.ViewGroup.LayoutParams layoutParams1 = holder.mLsActContentLayout.getLayoutParams();
                    layoutParams1.height = mLsMainHeightWithoutRecommend;
                    holder.mLsActContentLayout.setLayoutParams(layoutParams1);

                    android.view.ViewGroup.LayoutParams layoutParams2 = convertView.getLayoutParams();
                    layoutParams2.height = (int) (screenWidth * 0.75) + mLsMainHeightWithoutRecommend;
                    convertView.setLayoutParams(layoutParams2);
                }

                // The three skill labels are always hidden in activity rows.
                holder.mLsSkillTv.setVisibility(View.GONE);
                holder.mLsSkillTv2.setVisibility(View.GONE);
                holder.mLsSkillTv3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared listener for the follow area of every activity row. It reads the position from the
     * view's tag, looks up the card there now, and sends a cancel request if the card is followed
     * and a follow request if not. It also logs a matching click event.
     */
    private OnClickListener mFansOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v != null && v.getTag() instanceof Integer) {
                int position = ((Integer) v.getTag()).intValue();
                Object cardGen = getItem(position);
                if (cardGen instanceof CardData) {
                    CardData cardData = (CardData) cardGen;
                    ICard card = cardData.getCard();
                    if (card instanceof ActivityCard) {
                        ActivityCard actCard = (ActivityCard) card;
                        long activityId = Long.parseLong(actCard.getActivityId());
                        String fan = actCard.getFan();
                        if (!TextUtils.isEmpty(fan) && fan.equalsIgnoreCase("true")) {
                            // The icon passed on is the one stored in the second tag, so only that
                            // icon is updated when the request succeeds.
                            favorArtistOrActivity(activityId, "activity", true, (ImageView) v.getTag(R.id.ls_interest_iv));
                            TBS.Adv.ctrlClicked("Page_QFW_Home", CT.Button, "QFW_Click_UnFollowActivity");
                        } else {
                            favorArtistOrActivity(activityId, "activity", false, (ImageView) v.getTag(R.id.ls_interest_iv));
                            TBS.Adv.ctrlClicked("Page_QFW_Home", CT.Button, "QFW_Click_FollowActivity");
                        }
                    }
                }
            }
        }
    };

    /**
     * Fills an ad row. The divider is hidden only for the first row. An empty picture URL leaves
     * whatever image the recycled view had.
     */
    private void initOpData(CardData cardData, OpViewHolder holder, int position) {
        if (cardData != null) {
            ICard card = cardData.getCard();
            if (card instanceof ADCard) {
                if (position == 0) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                ADCard activityCard = (ADCard) card;
                String url = activityCard.getMainPic();
                if (!TextUtils.isEmpty(url)) {
                    holder.mLsImage.setEnable(true);
                    holder.mLsImage.setScaleType(ScaleType.FIT_XY);
                    holder.mLsImage.setPlaceHoldImageResId(R.drawable.pic_loading);
                    holder.mLsImage.setErrorImageResId(R.drawable.pic_loading);
                    holder.mLsImage.setNeedCropCenter(true);
                    holder.mLsImage.setImageUrl(CommonUtil.getCdnThumbURL(holder.mLsImage, url, mImageSize), mImageLoader);
                }
            }
        }
    }

    /**
     * Fills a servant row: avatar through a custom CDN thumbnail, fan count set into a string
     * resource, name and summary. Only the first skill is shown, and only when it is non-empty;
     * the skill label is hidden first so a recycled row does not keep an old skill.
     */
    private void initServantData(CardData cardData, ServantViewHolder viewHolder, int position) {
        if (cardData != null) {
            ICard card = cardData.getCard();
            if (card instanceof ServantCard) {
                ServantCard servantCard = (ServantCard) card;
                if (position == 0) {
                    viewHolder.divider.setVisibility(View.GONE);
                } else {
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }
                String url = servantCard.getMainPicture();
                viewHolder.lsHeadIv.setEnable(true);
                viewHolder.lsHeadIv.setDefaultImageResId(R.drawable.ls_servant_loading);
                viewHolder.lsHeadIv.setErrorImageResId(R.drawable.ls_servant_loading);
                viewHolder.lsHeadIv.setImageUrl(CommonUtil.getCustomCdnThumbURL(viewHolder.lsHeadIv, url, mImageSize), mImageLoader);
                String fans = String.format(
                        mContext.getResources().getString(R.string.ls_main_fans_count), servantCard.getFanCount());
                viewHolder.lsFanCountTv.setText(fans);
                List<String> skillList = servantCard.getSkillsList();
                viewHolder.lsSkill1Tv.setVisibility(View.GONE);
                // getSkillsList must not return null here, because size() is called on it
                // directly.
                if (skillList.size() > 0) {
                    if (skillList.size() > 0) {
                        boolean flag1 = !TextUtils.isEmpty(skillList.get(0));
                        if (flag1) {
                            viewHolder.lsSkill1Tv.setText(skillList.get(0));
                            viewHolder.lsSkill1Tv.setVisibility(View.VISIBLE);
                        }
                    }
                }

                viewHolder.lsServantNameTv.setText(servantCard.getName());
                viewHolder.lsServantDescTv.setText(servantCard.getSummary());
            }
        }
    }

    /**
     * Views of an activity row, found once in createActConvertView and kept in the row's tag.
     */
    private class ActViewHolder {
        TextView mLsTitleTv;
        TextView mLsTimeTv;
        TextView mLsDistanceTv;
        TextView mLsInterestNumTv;
        TextView mLsPriceTv;
        TextView mLsSkillTv;
        TextView mLsSkillTv2;
        TextView mLsSkillTv3;
        ImageView mLsLoadingIv;
        ImageView mLsInterestIv;
        WXNetworkImageView mLsImage;
        LsLoadingView mLsLoadingView;
        ImageView mLsXiaoBianIv;
        TextView mLsXiaoBianTv;
        RelativeLayout mLsInterestRly;
        RelativeLayout mLsActContentLayout;
        View divider;
    }

    /**
     * Views of an ad row; mLsImageBorder is sized to match the image.
     */
    private class OpViewHolder {
        WXNetworkImageView mLsImage;
        View mLsImageBorder;
        View divider;
    }

    private class ServantViewHolder {
        TextView lsServantNameTv;
        TextView lsFanCountTv;
        TextView lsSkill1Tv;
        TextView lsServantDescTv;
        WxNetworkCircleImageView lsHeadIv;
        View divider;
    }

    private class BrowseTipsViewHolder {
        TextView topText;
        TextView centerText;
        LinearLayout browseTipsContainer;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Sends the follow or unfollow request. The callback marks the target icon selected on follow
     * and unselected on cancel, and plays the like animation. Only a non-null true result with an
     * ImageView target changes anything; false, null or failure leaves the icon as it was.
     */
    public void favorArtistOrActivity(long msgId, String type, boolean isCancel, final View target) {
        LsCommonRest.favorArtistOrActivity(msgId, type, isCancel,
                new OnAsyncMtopUICallback<Boolean>() {
                    @Override
                    public void onUpdateUI(Boolean result) {
                        if (result != null && result != false && (target instanceof ImageView)) {
                            ImageView favorIv = (ImageView) target;
                            if (isCancel) {
                                favorIv.setSelected(false);
                                LightServiceMainBaseFragment.doLsLikeAnimation(favorIv, false);
                            } else {
                                favorIv.setSelected(true);
                                LightServiceMainBaseFragment.doLsLikeAnimation(favorIv, true);
                            }
                        }
                    }
                });
    }

    /**
     * Appends only cards whose type plus target id key has not been added through this method
     * since the last removeAllItems. Repeats within the same batch are also dropped. Example: type
     * "4" and target id 12 give the key "412". The list is redrawn once after the whole batch.
     */
    public void addMoreItems(List<CardData> moreItems) {
        for (CardData moreCard : moreItems) {
            String cardKey = moreCard.getType() + moreCard.getTargetId();
            if (!mCurrentCardSet.contains(cardKey)) {
                items.add(moreCard);
                mCurrentCardSet.add(cardKey);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the caller's list and the key set together, so cards added afterwards are not taken
     * for repeats.
     */
    public void removeAllItems() {
        items.clear();
        mCurrentCardSet.clear();
        notifyDataSetChanged();
    }

    public List<DataList> getmBrowseTipsRuleList() {
        return mBrowseTipsRuleList;
    }

    /**
     * Does not redraw the list; a browse-tips row already on screen shows the new rules only after
     * it is bound again.
     */
    public void setmBrowseTipsRuleList(List<DataList> browseTipsRuleList) {
        this.mBrowseTipsRuleList = browseTipsRuleList;
    }
}

/*
 * Shows the tracking detail for one parcel. It reads a carrier code, waybill number, order code
 * and an optional serialized package summary from the launching intent, fills the header from that
 * summary at once, then requests the full trace through LogisticsManager and refreshes the list in
 * the callback. onCreate fixes the call order: intent data, then view lookup, then view setup,
 * then the request, because each step reads fields filled by the earlier ones. The trade id is
 * shared state: it starts from the summary, is replaced by the server result, and drives both the
 * order-detail link and a background order lookup that can enable the contact-seller button.
 */
package com.alibaba.mobileim.ui.plugin.logistics_cainiao;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.detail.FullTraceDetail;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.detail.PackageDetail;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.detail.Receiver;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.list.PackageItem;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.presenter.logistics.LogisticsManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;
import com.alibaba.mobileim.ui.order.OrderDetailActivity;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.ut.mini.UTAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Implements OnClickListener so that the title back button and the package info block both route
 * through the single onClick below.
 */
public class LogisticsDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "LogisticsDetailActivity";
    /**
     * Static, so one value covers every instance; while true, initData inserts a pickup-code row
     * at the top of the trace list whenever the server sends a delivery code.
     */
    private static boolean enableShowCode = true;
    /**
     * Intent extra keys read in getDataFromIntent; the PACKAGE extra must hold a Serializable
     * Package, since it is cast without a check.
     */
    public static final String CP_CODE = "cpCode";/**<物流公司编码 */
    public static final String MAIL_NO = "mailNo";
    public static final String ORDER_CODE = "orderCode";
    public static final String PACKAGE = "package";
    private String cpCode;
    private String mailNo;
    private String orderCode;
    /**
     * Trade id behind the order-detail link and the order lookup; null until the summary or the
     * server supplies one.
     */
    private String mTradeId;

    private RelativeLayout mLogisticsInfoLayout;
    private TextView mStatus;
    private TextView mTime;
    private WXNetworkImageView mImage;
    private TextView mTitle;
    private TextView mLogisticsCompany;
    private TextView mLogisticsNumber;
    private TextView mChatWithSeller;
    private TextView mCaiNiaoGuoGuo;
    private RecyclerView mLogisticsListview;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private com.alibaba.mobileim.gingko.model.logistics_cainiao.list.Package aPackage;
    /**
     * The adapter is built over this exact list, so it is always changed in place (clear, addAll,
     * reverse, add) followed by notifyDataSetChanged, never reassigned.
     */
    private List<FullTraceDetail> mTraceList = new ArrayList<>();
    private LogisticsDetailAdapter mAdapter;
    /**
     * Holds the ViewStub until the first showEmptyView call, then the inflated view; showEmptyView
     * uses instanceof to tell which it holds.
     */
    private View mEmptyViewStub;
    private TextView mLogisticsAddress;
    private final String mCaiNiaoUrl = "https://newconnection.cainiao.com/act/guoguo-uni-download.html?source=702877";
    private TextView mCallLogisticsCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the window is created with it.
        if (Build.VERSION.SDK_INT >= 21) {
            setTheme(R.style.no_action_bar_material_design);
        } else {
            setTheme(R.style.ContentOverlay);
        }
        super.onCreate(savedInstanceState);
        // Starts the query timer that the initData callback ends, so the measured span covers
        // layout setup plus the network round trip.
        AppMonitorWrapper.timeCostBeginCommit("wxLogistics", "logisticsDetail", "QueryCost");
        // requestWindowFeature only works before content is added, hence it precedes
        // setContentView.
        if (Build.VERSION.SDK_INT >= 21) {
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.activity_logistics_detail);

        // Order matters: setViews reads aPackage and the bound views, and initData reads the codes
        // and the adapter.
        getDataFromIntent();
        bindViews();
        setViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UTWrapper.enterPage(this);
        //UT Analytics
        UTAnalytics.getInstance().getDefaultTracker().updatePageName(this, "Page_Logistic_Detail");
        UTWrapper.controlClick("Page_Logistic_Detail", "物流详情页展现量");
    }

    @Override
    protected void onPause() {
        super.onPause();
        UTWrapper.leavePage(this);
    }

    /**
     * Any extra may be missing and come back null; only the order code is checked, by paramVerify.
     */
    private void getDataFromIntent() {
        cpCode = getIntent().getStringExtra(CP_CODE);
        mailNo = getIntent().getStringExtra(MAIL_NO);
        orderCode = getIntent().getStringExtra(ORDER_CODE);
        aPackage = (com.alibaba.mobileim.gingko.model.logistics_cainiao.list.Package) getIntent().getSerializableExtra(PACKAGE);
        paramVerify(cpCode, mailNo, orderCode);
    }

    private void setViews() {
        setTitle("物流详情");
        setBackListener();
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.title_line).setBackgroundColor(Color.parseColor("#B2B2B2"));

        // A transparent highlight hides the tap flash, and LinkMovementMethod is required for the
        // ClickableSpan below to receive taps at all.
        mCaiNiaoGuoGuo.setHighlightColor(getResources().getColor(R.color.transparent_color));
        mCaiNiaoGuoGuo.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spanStr = new SpannableString(getResources().getString(R.string.cai_niao));
        // Colors the characters at offsets 4 through 7 of the cai_niao string, and the clickable
        // span below covers the same range; the resource must be at least 8 characters long or
        // setSpan throws IndexOutOfBoundsException.
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_blue)), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
            public void onClick(View widget) {//onclick事件
                Intent toCustom = new Intent(LogisticsDetailActivity.this, CustomHybridActivity.class);
                toCustom.putExtra("URL", mCaiNiaoUrl);
                toCustom.putExtra("need_show_nav", false);
                toCustom.putExtra("title", "菜鸟裹裹");
                startActivity(toCustom);
            }

            // Drops the default link underline while keeping the color set by the
            // ForegroundColorSpan.
            public void updateDrawState(TextPaint ds) {//更新绘制状态
                ds.setUnderlineText(false);
            }

        }, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCaiNiaoGuoGuo.setText(spanStr);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mLogisticsListview.setLayoutManager(llm);
        mAdapter = new LogisticsDetailAdapter(this, mTraceList);
        mLogisticsListview.setAdapter(mAdapter);

        // INVISIBLE rather than GONE keeps the row's space reserved until setViewsWithNewData
        // receives a receiver.
        mLogisticsAddress.setVisibility(View.INVISIBLE);
        // Without a summary the header keeps its layout defaults and mTradeId stays null until the
        // server answers.
        if (aPackage != null) {
            mTradeId = aPackage.getTradeId();
            // getLocalStatusAndColor gives the local label at index 0 and a color string at index
            // 1; an empty label falls back to the server's status description, an empty color to
            // gray.
            if (TextUtils.isEmpty(LogisticsUtil.getLocalStatusAndColor(aPackage.getLogisticsStatus())[0])) {
                mStatus.setText(aPackage.getLogisticsStatusDesc());
            } else {
                mStatus.setText(LogisticsUtil.getLocalStatusAndColor(aPackage.getLogisticsStatus())[0]);
            }
            if (TextUtils.isEmpty(LogisticsUtil.getLocalStatusAndColor(aPackage.getLogisticsStatus())[1])) {
                mStatus.setTextColor(Color.parseColor("#666666"));
            } else {
                mStatus.setTextColor(Color.parseColor(LogisticsUtil.getLocalStatusAndColor(aPackage.getLogisticsStatus())[1]));
            }
            if (aPackage.getPackageItem() != null && !aPackage.getPackageItem().isEmpty() && aPackage.getPackageItem().get(0) != null) {
                String imageUrl = aPackage.getPackageItem().get(0).getItemPic();
                // A bare path gets the image host prepended; anything that starts with http or
                // contains .com is used as given, and an empty value is passed through untouched.
                if (!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http") && !imageUrl.contains(".com")) {
                    imageUrl = "http://gw2.alicdn.com/" + imageUrl;
                }
                imageUrl = Util.mobilePicCut(imageUrl, 200, 200);
                mImage.setIMImageUrl(imageUrl);
                long num;
                // A null or non-numeric count makes Long.valueOf throw NumberFormatException,
                // which counts as 0. With "3" the title becomes the first item title plus 等3件商品;
                // with "1" or "abc" it is the title alone.
                try {
                    num = Long.valueOf(aPackage.getGoodsNum());
                } catch (NumberFormatException e) {
                    num = 0;
                }
                if (num > 1) {
                    mTitle.setText(aPackage.getPackageItem().get(0).getItemTitle() + "等" + aPackage.getGoodsNum() + "件商品");
                } else {
                    mTitle.setText(aPackage.getPackageItem().get(0).getItemTitle());
                }
            }
            // Fallback texts replace an empty carrier name or waybill number for display only.
            String logisticsCompanyName = TextUtils.isEmpty(aPackage.getPartnerName()) ? "其他快递公司" : aPackage.getPartnerName();
            mLogisticsCompany.setText(logisticsCompanyName);
            String mailNo = TextUtils.isEmpty(aPackage.getMailNo()) ? "暂无运单编号" : aPackage.getMailNo();
            mLogisticsNumber.setText(mailNo);
            mLogisticsNumber.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    ClipData clipData = ClipData.newPlainText(MAIL_NO, aPackage.getMailNo());
                    cm.setPrimaryClip(clipData);
                    NotificationUtils.showToast("运单号码已复制");
                    return true;
                }
            });

            // A null time is parsed as "", which throws ParseException, so the catch shows the raw
            // value; a parsable time is shown relative to now via Util.getFormatTime.
            String origTime = aPackage.getLogisticsGmtModified();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = format.parse(origTime == null ? "" : origTime);
                origTime = Util.getFormatTime(date.getTime(), System.currentTimeMillis());
                mTime.setText(origTime);
            } catch (ParseException e) {
                e.printStackTrace();
                mTime.setText(aPackage.getLogisticsGmtModified());
            }
        }

        // The swipe layout serves only as a loading spinner: pulling is disabled and initData
        // drives it with setRefreshing.
        mSwipeRefreshLayout.setProgressViewOffset(true, 50, 200);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.aliwx_conversation_pressed_bg_color);

        // Both contact buttons stay disabled until setViewsWithNewData or the order lookup finds a
        // seller id or carrier phone.
        mChatWithSeller.setEnabled(false);
        mCallLogisticsCompany.setEnabled(false);
    }

    /**
     * Plain finish skips any reverse activity transition.
     */
    @Override
    public void supportFinishAfterTransition() {
        finish();
    }

    private void initData() {
        // The spinner stays on until the callback, which clears it on every branch.
        mSwipeRefreshLayout.setRefreshing(true);
        LogisticsManager.getPackageDetail(orderCode, mailNo, cpCode, new OnAsyncMtopUICallback<PackageDetail>() {

            @Override
            public void onUpdateUI(PackageDetail packageDetail) {
                mSwipeRefreshLayout.setRefreshing(false);
                AppMonitorWrapper.timeCostEndCommit("wxLogistics", "logisticsDetail", "QueryCost");
                // Three outcomes: a non-empty result list uses its first entry; an empty list
                // tries the order lookup and shows the empty view; a null detail or null list
                // shows only the empty view.
                if (packageDetail != null && packageDetail.getResult() != null && !packageDetail.getResult().isEmpty()) {
                    com.alibaba.mobileim.gingko.model.logistics_cainiao.detail.Result result = packageDetail.getResult().get(0);
                    if (result != null) {//数据是有效的
                        WxLog.d(TAG, "onUpdateUI: data is valid");
                        mTradeId = result.getTradeId();
                        mTraceList.clear();
                        mTraceList.addAll(result.getFullTraceDetail());
                        // Reversing puts the entry the server sent last at the top of the list.
                        Collections.reverse(mTraceList);

                        // The pickup-code row borrows the time of the top entry after reversal,
                        // and no time when the trace is empty.
                        if (result.getLastOneService() != null && result.getLastOneService().getDeliveryCode() != null && enableShowCode) {//若需要展示取件码
                            FullTraceDetail fullTraceDetail = new FullTraceDetail();
                            if (!mTraceList.isEmpty()) {
                                fullTraceDetail.setTime(mTraceList.get(0).getTime());
                            }
                            // Any exception while building the full sentence, such as a null
                            // cabinet from getSelfCabinet, falls back to the short text carrying
                            // only the code.
                            try {
                                fullTraceDetail.setStanderdDesc("您的包裹已放入" + result.getLastOneService().getSelfCabinet().getGuiName()
                                        + "，位于" + result.getLastOneService().getAddress() + "，取件码" + result.getLastOneService().getDeliveryCode() + "。");
                            } catch (Exception e) {
                                fullTraceDetail.setStanderdDesc("取件码：" + result.getLastOneService().getDeliveryCode());
                            }
                            mTraceList.add(0, fullTraceDetail);
                        }
                        mAdapter.notifyDataSetChanged();
                        AppMonitorWrapper.alarmCommitSuccessWithNetStatus("wxLogistics", "logisticsDetailMtop");
                        // Runs after the list refresh; it fills the address and wires the contact
                        // buttons from the same result.
                        setViewsWithNewData(result);
                    } else {
                        // Here mTradeId can only have come from the summary, since no server
                        // result replaced it.
                        if (mTradeId != null) {
                            new AsyncGetOrderDetailTask(mTradeId).execute();
                        }
                        showEmptyView();
                    }
                } else if ((packageDetail != null && packageDetail.getResult() != null && packageDetail.getResult().isEmpty())) {
                    if (mTradeId != null) {
                        new AsyncGetOrderDetailTask(mTradeId).execute();
                    }
                    showEmptyView();
                }else{
                    showEmptyView();
                }
            }
        });
    }


    /**
     * Fills the receiver address and enables each contact button only when the result carries the
     * data it needs; with no seller id it falls back to the order lookup.
     */
    private void setViewsWithNewData(final com.alibaba.mobileim.gingko.model.logistics_cainiao.detail.Result result) {
        if (result.getReceiver() != null) {
            Receiver receiver = result.getReceiver();
            // Concatenation turns a null part into the text null, which replaceAll removes: parts
            // "A", null, "B", "C" give "AnullBC", then "ABC".
            String address = (receiver.getProvinceName() + receiver.getCityName() + receiver.getDistrictName() + receiver.getAdr()).replaceAll("null", "");
            mLogisticsAddress.setText(address);
            mLogisticsAddress.setVisibility(View.VISIBLE);
        }
        if (result.getFetcher() != null && !TextUtils.isEmpty(result.getFetcher().getWangwangId())) {
            AppMonitorWrapper.alarmCommitSuccessWithNetStatus("wxLogistics", "logisticsDetailWangWangId");
            mChatWithSeller.setEnabled(true);
            UTWrapper.controlClick("Page_Logistic_Detail", "联系卖家展现量");
            mChatWithSeller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UTWrapper.controlClick("Page_Logistic_Detail", "联系卖家点击量");
                    // The seller id is converted at click time by one of two AccountUtils methods,
                    // chosen by isSupportP2PImAccount.
                    String sellerId = result.getFetcher().getWangwangId();
                    if (AccountUtils.isSupportP2PImAccount(sellerId)) {
                        sellerId = AccountUtils.tbIdToHupanId(sellerId);
                    } else {
                        sellerId = AccountUtils.addCnhHupanPrefix(sellerId);
                    }
                    Intent p2pIntent = ChattingUtil.getP2PIntent(LogisticsDetailActivity.this, sellerId);
                    p2pIntent.putExtra("orderid", result.getTradeId());
                    // CLEAR_TOP closes activities above an existing chat screen in the task
                    // instead of stacking a second one.
                    p2pIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(p2pIntent);
                }
            });
        } else {
            AppMonitorWrapper.alarmCommitFailWithNetStatus("wxLogistics", "logisticsDetailWangWangId", "", "no wangwangId");
            if (mTradeId != null) {
                new AsyncGetOrderDetailTask(mTradeId).execute();
            }
        }
        if (result.getCp() != null && !TextUtils.isEmpty(result.getCp().getTpContact())) {
            AppMonitorWrapper.alarmCommitSuccessWithNetStatus("wxLogistics", "logisticsDetailLogisticsNumber");
            UTWrapper.controlClick("Page_Logistic_Detail", "联系快递展现量");
            mCallLogisticsCompany.setEnabled(true);
            mCallLogisticsCompany.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UTWrapper.controlClick("Page_Logistic_Detail", "联系快递点击量");
                    // Re-reads the number at click time; the dial intent only opens the dialer,
                    // and ActivityNotFoundException is logged when no app can handle it.
                    String telStr = result.getCp().getTpContact();
                    if (telStr != null && !TextUtils.isEmpty(telStr)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telStr));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            WxLog.w(TAG, e);
                        }
                    } else {
                        NotificationUtils.showToast(R.string.call_logistics_company_fail);
                    }
                }
            });
        } else {
            AppMonitorWrapper.alarmCommitFailWithNetStatus("wxLogistics", "logisticsDetailLogisticsNumber", "", "no number");
        }
    }

    /**
     * Only the order code is required. In debug builds a missing one throws and aborts the launch;
     * otherwise it is only logged and the page goes on with a null order code.
     */
    private void paramVerify(String cpCode, String mailNo, String orderCode) {
        if (TextUtils.isEmpty(orderCode)) {
            if (IMChannel.DEBUG) {
                throw new RuntimeException("参数不正确：" + cpCode + mailNo + orderCode);
            } else {
                WxLog.d(TAG, "paramVerify() called with: cpCode = [" + cpCode + "], mailNo = [" + mailNo + "], orderCode = [" + orderCode + "]");
            }
        }
    }

    /**
     * Must run after setContentView; each lookup returns null if the layout lacks that id.
     */
    private void bindViews() {
        mLogisticsInfoLayout = (RelativeLayout) findViewById(R.id.logistics_info_layout);
        mLogisticsInfoLayout.setOnClickListener(this);
        mStatus = (TextView) findViewById(R.id.status);
        mTime = (TextView) findViewById(R.id.time);
        // The time view starts hidden; setViews fills its text regardless.
        mTime.setVisibility(View.GONE);
        mImage = (WXNetworkImageView) findViewById(R.id.image);
        mTitle = (TextView) findViewById(R.id.title);
        mLogisticsCompany = (TextView) findViewById(R.id.logistics_company);
        mLogisticsNumber = (TextView) findViewById(R.id.logistics_number);
        mChatWithSeller = (TextView) findViewById(R.id.chat_with_seller);
        mCallLogisticsCompany = (TextView) findViewById(R.id.call_logistics_company);
        mCaiNiaoGuoGuo = (TextView) findViewById(R.id.cai_niao_guo_guo);
        mLogisticsListview = (RecyclerView) findViewById(R.id.logistics_listview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mEmptyViewStub = findViewById(R.id.list_empty_viewstub);
        mLogisticsAddress = (TextView) findViewById(R.id.logistics_address);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back) {
            onBackPressed();
        } else if (id == R.id.logistics_info_layout) {//点击了物流
            // Order details open only once a trade id is known, from the summary or the server.
            if (mTradeId != null) {
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("action_param_flag", "order_id_action");
                intent.putExtra("order_id", mTradeId);
                startActivity(intent);
            } else {
                WxLog.d(TAG, "onClick: without mTradeId");
            }
        }
    }

    /**
     * 显示空view，加载不到物流信息时显示
     */
    private void showEmptyView() {
        // Reached from every failure branch of initData, so it can run more than once per screen.
        WxLog.d(TAG, "showEmptyView() called");
        AppMonitorWrapper.alarmCommitFailWithNetStatus("wxLogistics", "logisticsDetailMtop", "", "Empty is Show");
        // The first call inflates the stub and swaps the field to the inflated view. The message
        // is picked by network state only then, so later calls show the same text without
        // rechecking.
        if (mEmptyViewStub instanceof ViewStub) {
            mEmptyViewStub = ((ViewStub) mEmptyViewStub).inflate();
            TextView mEmptyTextView = (TextView) mEmptyViewStub.findViewById(R.id.empty_text);
            if (NetworkUtil.isNetworkAvailable(this)) {
                mEmptyTextView.setText("暂时没有物流信息");
            }else{
                mEmptyTextView.setText(R.string.net_null);
            }
            mEmptyViewStub.setVisibility(View.VISIBLE);
        } else {
            mEmptyViewStub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the order to get the seller nick when the trace gives no seller id; it is an inner
     * class, so it refers to the activity's views and mTradeId.
     */
    public class AsyncGetOrderDetailTask extends AsyncTask<Object, Void, Order> {
        private String orderId;

        public AsyncGetOrderDetailTask(String orderId) {
            this.orderId = orderId;
        }

        @Override
        protected Order doInBackground(Object... params) {
            WxLog.d(TAG, "doInBackground() called with: params = [" + params + "]");
            // The id must be a decimal number for parseLong. The first query passes false; a null
            // order or an empty biz order id triggers one retry with true.
            Order result = MtopServiceManager.getInstance().queryOrderDetail(false, Long.parseLong(this.orderId), null);
            if (result == null || (result != null && TextUtils.isEmpty(result.getBizOrderId()))) {
                result = MtopServiceManager.getInstance().queryOrderDetail(true, Long.parseLong(this.orderId), null);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Order order) {
            // Skips updating when the activity is finishing, the order is null or the seller nick
            // is empty; otherwise this listener replaces any set earlier.
            if (order != null && mChatWithSeller != null && !LogisticsDetailActivity.this.isFinishing() && !TextUtils.isEmpty(order.getSellerNick())) {
                mChatWithSeller.setEnabled(true);
                UTWrapper.controlClick("Page_Logistic_Detail", "联系卖家展现量");
                mChatWithSeller.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UTWrapper.controlClick("Page_Logistic_Detail", "联系卖家点击量");
                        String sellerId = order.getSellerNick();
                        if (AccountUtils.isSupportP2PImAccount(sellerId)) {
                            sellerId = AccountUtils.tbIdToHupanId(sellerId);
                        } else {
                            sellerId = AccountUtils.addCnhHupanPrefix(sellerId);
                        }
                        Intent p2pIntent = ChattingUtil.getP2PIntent(LogisticsDetailActivity.this, sellerId);
                        // Passes the current mTradeId field at click time, not this task's
                        // orderId.
                        p2pIntent.putExtra("orderid", mTradeId);
                        p2pIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(p2pIntent);
                    }
                });
            }
        }

    }
}

/*
 * Shows a paged list of the activities that belong to the servant whose id arrives in the intent,
 * inside the loading frame of LsCommonLoadingActivity. initData fetches the first page through
 * LsActPresenter and reports the outcome with notifyLsLoadFinished. The paging listener set up in
 * initLsViews fetches later pages. Both paths share currentPage, mActivityList and the title
 * count. Edit and enrollment events from EventBus, and reFresh, all restart from page one, while
 * the FROM extra decides whether the title shows the activity count or the servant's name.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.eventbus.lightservice.ActivityEditEvent;
import com.alibaba.mobileim.eventbus.lightservice.EnrollActivityEvent;
import com.alibaba.mobileim.fundamental.widget.LsCustomListView;
import com.alibaba.mobileim.fundamental.widget.jazzylistview.SlideInEffect;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.servantActList.ServantActListResponse;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsActPresenter;
import com.alibaba.mobileim.ui.lightservice.adapter.LsActivityManagementAdapter;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.NotificationUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 我的活动
 *
 */
public class LsActivityManagementActivity extends LsCommonLoadingActivity {

    /**
     * Intent extra keys read in onCreate; FROM carries one of the FROM_TYPE values, and any value
     * other than FROM_TYPE_SERVANT takes the buyer branch of setTitleNum.
     */
    public final static String SERVANT_ID = "servantId";
    public final static String SERVANT_NAME = "servantName";
    public final static String FROM = "from";
    public final static int FROM_TYPE_BUYER = 2;
    public final static int FROM_TYPE_SERVANT = 1;
    /**
     * Rows asked for per request; together with currentPage it tells onLoadMoreItems whether the
     * last page came back short.
     */
    private final static int PAGE_SIZE = 10;

    /**
     * Pages loaded so far: 0 before the first answer, set to 1 by initData's success and raised by
     * one after each later non-null page.
     */
    private int currentPage = 0;

    private LsCustomListView mListview;
    private LsActivityManagementAdapter mAdapter;
    private String mServantId = "";
    private int mFromType = FROM_TYPE_BUYER;
    private String mServantName = "";
    private TextView titleBack;
    private TextView titleText;
    /**
     * Latest response, overwritten by both the first-page callback and the load-more callback.
     */
    private ServantActListResponse mActivityList;

    private String TAG = "Page_QFW_MyPublishActivitiesList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_activity_activity_management);

        setLoadingActivityTitle(setLsHeadView(R.layout.ls_common_title,
                (int) getResources().getDimension(R.dimen.title_bar_height)));
        // Page tracking is switched on only in non-debug builds.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("Page_QFW_MyPublishActivitiesList_View");
        }

        mServantId = getIntent().getStringExtra(SERVANT_ID);
        // A missing FROM extra falls back to the buyer view.
        mFromType = getIntent().getIntExtra(FROM, FROM_TYPE_BUYER);
        mServantName = getIntent().getStringExtra(SERVANT_NAME);
        mAdapter = new LsActivityManagementAdapter(this, TAG);
        // The adapter gets the same from-type that setTitleNum branches on.
        mAdapter.setmType(mFromType);

        initData();

        // Pairs with the unregister in onDestroy; the two onEventMainThread handlers receive
        // events only while registered.
        EventBus.getDefault().register(this);
    }

    /**
     * Reloads from page one only when the edit succeeded; a failed edit leaves the list as it is.
     */
    public void onEventMainThread(ActivityEditEvent event) {
        if (event.isSuccess) {
            initData();
        }
    }

    /**
     * Any enrollment event, successful or not, reloads from page one.
     */
    public void onEventMainThread(EnrollActivityEvent event) {
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fills the header from setLsHeadView: a blank back label that closes the screen, and a title
     * formatted with a count of 0 until data arrives.
     */
    private void setLoadingActivityTitle(View m_HeadView) {
        ((TextView) m_HeadView.findViewById(R.id.title_back)).setText("");
        m_HeadView.findViewById(R.id.title_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        ((TextView) m_HeadView.findViewById(R.id.title_text)).setText(String
                .format(getResources()
                        .getString(R.string.activity_management), 0));

        ((TextView) m_HeadView.findViewById(R.id.title_button)).setText("");
    }

    // initial data;
    private void initData() {
        currentPage = 0;
        // Asks for page currentPage + 1, which is page 1 after the reset above; Long.valueOf
        // throws NumberFormatException when the servant id extra is absent or not a decimal
        // number.
        LsActPresenter.getInstance().queryActivityOfServant(this, Long.valueOf(mServantId), currentPage + 1,
                PAGE_SIZE, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // An answer that is null or not exactly one element is ignored, so no load
                        // state is reported for it.
                        if (result != null && result.length == 1) {
                            mActivityList = (ServantActListResponse) result[0];
                            if (mActivityList != null && mActivityList.getDataList() != null) {
                                currentPage = 1;
                                // Rows are shown, with state 1, only when the page has rows and
                                // the total is positive; an empty page, a zero total or a null
                                // list all report state 2.
                                if (mActivityList.getDataList().size() > 0 && mActivityList.getTotalCount() > 0) {
                                    notifyLsLoadFinished(1);
                                    setTitleNum((long) mActivityList.getTotalCount());
                                    // Paging stays on only if the server reports more and this
                                    // page holds fewer rows than the total; e.g. hasMore true, 10
                                    // rows, total 25 gives true, while 25 rows of 25 gives false.
                                    boolean isNeed2Paging = (mActivityList.isHasMore() && mActivityList.getDataList().size() < mActivityList
                                            .getTotalCount());
                                    mListview.onFinishAllLoading(isNeed2Paging,
                                            mActivityList.getDataList());
                                } else {
                                    notifyLsLoadFinished(2);
                                }
                            } else {
                                notifyLsLoadFinished(2);
                            }
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onError(int code, String info) {
                        // Any error reports state 3, whatever the code.
                        notifyLsLoadFinished(3);
                    }
                });
    }

    /**
     * Relies on initLsViews having bound titleBack and titleText; the count starts at 0.
     */
    private void initTitle() {
        titleBack.setText("");
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleNum(0L);
    }

    /**
     * Servant mode formats num into the title; any other mode ignores num and formats the servant
     * name, using an empty string when the name is null or empty.
     */
    private void setTitleNum(Long num) {
        if (mFromType == FROM_TYPE_SERVANT) {
            titleText.setText(String.format(getResources()
                    .getString(R.string.activity_management), num));
        } else {
            if (TextUtils.isEmpty(mServantName)) {
                titleText.setText(String.format(getResources()
                        .getString(R.string.activity_management_from_buyer), ""));
            } else {
                titleText.setText(String.format(getResources()
                        .getString(R.string.activity_management_from_buyer), mServantName));
            }
        }
    }

    @Override
    protected void initLsViews() {
        // Unlike setLoadingActivityTitle, these lookups search the activity's own view tree.
        titleBack = (TextView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);

        initTitle();

        mListview = (LsCustomListView) findViewById(R.id.listview);
        mListview.setDividerHeight(0);
        mListview.setCacheColorHint(0);
        mListview.setVerticalFadingEdgeEnabled(false);
        mListview.setAdapter(mAdapter);
        mListview.setTransitionEffect(new SlideInEffect());
        mListview.setPagingableListener(new LsCustomListView.Pagingable() {

            @Override
            public void onLoadMoreItems() {
                // Offline: a toast is shown and loading is finished with no rows and false for
                // further paging.
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    NotificationUtils.showToast(R.string.net_null, getApplicationContext());
                    mListview.onFinishLoading(false, new ArrayList<>());
                    return;
                }
                // Asks again for the current page when the adapter holds fewer rows than
                // currentPage full pages, otherwise for the next one; e.g. currentPage 1 with 7
                // rows asks for page 1, with 10 rows for page 2. A null adapter always takes the
                // next page.
                int pageToloadMore = mAdapter != null && mAdapter.getCount() < currentPage * PAGE_SIZE ? currentPage
                        : currentPage + 1;
                LsActPresenter.getInstance().queryActivityOfServant(LsActivityManagementActivity.this,
                        Long.valueOf(mServantId), pageToloadMore, PAGE_SIZE, new IWxCallback() {

                            @Override
                            public void onSuccess(Object... result) {
                                if (result != null && result.length == 1) {
                                    mActivityList = (ServantActListResponse) result[0];

                                    if (mActivityList != null && mActivityList.getDataList() != null) {
                                        // Raised after every non-null list, whichever page number
                                        // was asked for.
                                        currentPage += 1;
                                        boolean isNeed2Paging = (mActivityList.isHasMore() && mActivityList
                                                .getDataList().size() < mActivityList.getTotalCount());

                                        // The title count follows the latest total, so it changes
                                        // if the total moved since the first page.
                                        setTitleNum((long) mActivityList.getTotalCount());
                                        mListview.onFinishLoading(isNeed2Paging,
                                                mActivityList.getDataList());

                                    }
                                }
                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onError(int code, String info) {
                                // Passes true so paging stays allowed, unlike the offline case,
                                // which passes false.
                                mListview.onFinishLoading(true, new ArrayList<>());
                            }
                        });
            }
        });

    }

    @Override
    protected SpannableString getFailTextString() {
        // No fail text is supplied; null goes to the base class.
        return null;
    }

    @Override
    protected boolean isShowRefreshButtonWhenFail() {
        return true;
    }

    @Override
    protected String getEmptyTextString() {
        return "您还没有发布任何活动哦~";
    }

    @Override
    protected String getEmptyTextActionString() {
        return null;
    }

    @Override
    protected View.OnClickListener getEmptyTextActionClickListener() {
        return null;
    }

    /**
     * Restarts from page one, the same path the EventBus handlers take.
     */
    @Override
    protected void reFresh() {
        initData();
    }

}

/*
 * Shows the user's interested activities as a paged list of cards and keeps that list in step with
 * favorite and enrollment changes. initData reloads from page one and hands the first page to the
 * list. The list's paging listener fetches later pages and passes them to the list. Both paths
 * share currentPage and list, and both update the count in the title. The base loading state gets
 * 1 when rows arrive, 2 for an empty first page and 3 on error. Each EventBus event runs initData
 * again, so changes made on other screens show up here.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.eventbus.lightservice.EnrollActivityEvent;
import com.alibaba.mobileim.eventbus.lightservice.FavorArtistOrActivityEvent;
import com.alibaba.mobileim.fundamental.widget.LsCustomListView;
import com.alibaba.mobileim.fundamental.widget.jazzylistview.SlideInEffect;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist.Activityenrolllist;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsActPresenter;
import com.alibaba.mobileim.ui.model.LsMiniActivityCard;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.NotificationUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 龙藤-上衣-轻服务界面-我想参加的活动
 */
public class LsInterestedActivity extends LsCommonLoadingActivity {
    private static final int PAGE_SIZE = 10;                            //分页查询条数
    /********** page track ***********/
    private static final String TAG = "Page_QFW_MyFavActivitiesList";   //返回Track


    private LsCustomListView mListview;                                   //活动列表
    private LsActivityAdapter mAdapter;                                   //活动列表适配器
    /**
     * Pages loaded so far: 0 before the first reply, 1 after it, and one more after each paging
     * reply that reports further data.
     */
    private int currentPage = 0;                                            //当前页码
    /**
     * Holds the latest reply from either the first-page request or a paging request.
     */
    private Activityenrolllist list = null;                                 //请求结果

    private TextView titleBack;
    private TextView titleText;
    private TextView titleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_interested_activity);
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage(TAG + "_View");
        }

        View titleViewGroup = setLsHeadView(R.layout.ls_common_title, (int) getResources().getDimension(R.dimen.title_bar_height));
        setLoadingActivityTitle(titleViewGroup);
        mAdapter = new LsActivityAdapter(this, LsMiniActivityCard.CARD_INTERESTLIST, TAG);
        initData();
        // Released in onDestroy. EventBus finds the two onEventMainThread methods by their name
        // and runs them on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收藏或取消收藏艺术家/活动监听
     * @param event 收藏或取消收藏艺术家/活动事件
     */
    public void onEventMainThread(FavorArtistOrActivityEvent event) {
        // Only a successful favorite change reloads; a failed one leaves the list as it is.
        if (event != null && event.mSuccess) {
            initData();
        }
    }

    /**
     * 活动报名状态更新切面
     * @param event 活动修改事件
     */
    public void onEventMainThread(EnrollActivityEvent event) {
        // Any enrollment change reloads from the first page.
        initData();
    }

    /**
     * 加载数据
     */
    private void initData() {
        // The count restarts here, and the reply sets it to 1 once page one has arrived.
        currentPage = 0;
        LsActPresenter.getInstance().queryMyInterestedActivtiy(this, currentPage+1, PAGE_SIZE, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // A reply that does not have exactly one element is dropped, and the loading state
                // is left unchanged.
                if(result == null || result.length != 1) {                  return; }
                currentPage = 1;
                list = (Activityenrolllist) result[0];
                if (list.getDataList().size() > 0) {
                    notifyLsLoadFinished(1);
                    setTitleNum(Long.valueOf(list.getTotalCount()));
                    // More pages are offered only when hasMore is "true" and this page holds fewer
                    // rows than the total. A total of "25" with 10 rows gives true, and a total of
                    // "8" with 8 rows gives false. totalCount is a string that Long.valueOf
                    // parses.
                    boolean hasNext = ("true".equals(list.getHasMore()) && list.getDataList().size() < Long.valueOf(list.getTotalCount())) ? true : false;      //根据返回值设置改变是否有更多
                    mListview.onFinishAllLoading(hasNext, list.getDataList());
                } else {
                    notifyLsLoadFinished(2);
                }
            }
            @Override
            public void onError(int code, String info) {
                notifyLsLoadFinished(3);
            }
            @Override public void onProgress(int progress) {}
        });
    }

    /**
     * 初始化Title
     */
    private void initTitle() {
        //返回
        titleBack.setText("");
        setBackListener();
        titleButton.setVisibility(View.GONE);
        // Shows a count of 0 until the first reply calls setTitleNum.
        setTitleNum(0L);
    }

    /**
     * 设置活动栏Title
     * @param view View
     */
    private void setLoadingActivityTitle(View view) {
        //titleBack
        TextView titleBack = (TextView) view.findViewById(R.id.title_back);
        // The locals here shadow the fields of the same names, so only the view returned by
        // setLsHeadView is set up. The fields are filled in initLsViews.
        titleBack.setText("");
        view.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //titleText
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setText(String.format(getResources().getString(R.string.interested_activity), 0));
        //titleButton
        TextView titleButton = (TextView) view.findViewById(R.id.title_button);
        titleButton.setText("");
    }

    /**
     * 设置标题活动数量
     * @param totalCount 总数量
     */
    private void setTitleNum(Long totalCount) {
        // Uses the titleText field from initLsViews; both request paths call it with the server's
        // total.
        titleText.setText(String.format(getResources().getString(R.string.interested_activity), totalCount));
    }

    @Override
    protected void initLsViews() {
        titleBack = (TextView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        titleButton= (TextView) findViewById(R.id.title_button);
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
                //判断当前网络情况
                boolean isConnect = NetworkUtil.isNetworkAvailable(getApplicationContext());
                // When offline, a toast is shown and loading ends with false and no rows, without
                // any request being sent.
                if (!isConnect) {
                    NotificationUtils.showToast(R.string.net_null, getApplicationContext());
                    mListview.onFinishLoading(false, new ArrayList<>());
                    return;
                }
                int pageNum;
                // The next page is requested only when the adapter already holds currentPage full
                // pages; otherwise the current page is asked for again. With currentPage 1 and 10
                // items, 10 >= 10 gives page 2; with 7 items, page 1 is fetched again.
                if (mAdapter == null || mAdapter.getCount() >= currentPage * PAGE_SIZE) {
                    pageNum = currentPage + 1;
                } else {
                    pageNum = currentPage;
                }
                LsActPresenter.getInstance().queryMyInterestedActivtiy(LsInterestedActivity.this, pageNum, PAGE_SIZE, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // A malformed reply ends loading the same way as an error, with true and
                        // no new rows.
                        if(result == null || result.length != 1) {
                            mListview.onFinishLoading(true, new ArrayList<>());
                            return;
                        }
                        list = (Activityenrolllist) result[0];
                        setTitleNum(Long.valueOf(list.getTotalCount()));
                        boolean hasNext = false;
                        if ("true".equals(list.getHasMore()) && list.getDataList().size() < Long.valueOf(list.getTotalCount())) {
                            // currentPage advances only while more rows remain, so after the last
                            // page the next pageNum test repeats that page's number.
                            currentPage++;
                            hasNext = true;
                        }
                        mListview.onFinishAllLoading(hasNext, list.getDataList());
                    }
                    // On a paging error the list keeps what it has, and loading ends so paging can be tried again.
                    @Override
                    public void onError(int code, String info) {
                        mListview.onFinishLoading(true, new ArrayList<>());
                    }
                    @Override public void onProgress(int progress) {}
                });
            }
        });
    }

    @Override
    protected SpannableString getFailTextString() {
        return null;
    }

    @Override
    protected boolean isShowRefreshButtonWhenFail() {
        return true;
    }

    @Override
    protected String getEmptyTextString() {
        return "您还没有收藏任何活动哦~";
    }

    @Override
    protected String getEmptyTextActionString() {
        return "发现好玩的活动";
    }

    @Override
    protected View.OnClickListener getEmptyTextActionClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the caller with RESULT_OK and the intent this screen was started
                // with.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        };
    }

    @Override
    protected void reFresh() {
        // Retry reloads from page one.
        initData();
    }
}

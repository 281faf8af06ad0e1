/*
 * Shows the same paged list of interested activities as a tab inside LsMyActActivity, with the
 * layout's own title hidden. onCreateView builds the list, wires paging and starts initData. Both
 * paths share currentPage and list, and after a reply they push getTitle() to the host through
 * updateTabTitle. Favorite and enrollment events run initData again. Unlike the activity version,
 * this fragment leaves the screen as it is when the first page fails or is empty.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.R;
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
 * 龙藤-上衣-个人中心-我的活动-我想参加的活动
 */
public class LsInterestedActivityFragment extends Fragment{
    private static final int PAGE_SIZE = 10;                            //分页查询条数
    /********** page track ***********/
    private static final String TAG = "Page_QFW_MyFavActivitiesList";   //返回Track

    private LsCustomListView mListview;                                   //活动列表
    private LsActivityAdapter mAdapter;                                   //活动列表适配器
    private int currentPage = 0;                                            //当前页码
    private Activityenrolllist list = null;                                 //请求结果

    /**
     * Set in onAttach. The cast requires LsMyActActivity as the host, and every request, toast and
     * title update goes through it.
     */
    private LsMyActActivity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and released in onDestroy; the handlers below are found by their
        // onEventMainThread name.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (LsMyActActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ls_interested_activity, container, false);
        // The layout is shared with LsInterestedActivity, and its title block is hidden because
        // the host's tab carries the title.
        view.findViewById(R.id.title).setVisibility(View.GONE);
        // mActivity is already set, since onAttach runs before onCreateView.
        mAdapter = new LsActivityAdapter(mActivity, LsMiniActivityCard.CARD_INTERESTLIST, TAG);
        mListview = (LsCustomListView) view.findViewById(R.id.listview);
        mListview.setDividerHeight(0);
        mListview.setCacheColorHint(0);
        mListview.setVerticalFadingEdgeEnabled(false);
        mListview.setAdapter(mAdapter);
        mListview.setTransitionEffect(new SlideInEffect());
        mListview.setPagingableListener(new LsCustomListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                //判断当前网络情况
                boolean isConnect = NetworkUtil.isNetworkAvailable(mActivity);
                if (!isConnect) {
                    NotificationUtils.showToast(R.string.net_null, mActivity);
                    mListview.onFinishLoading(false, new ArrayList<>());
                    return;
                }
                int pageNum;
                // The same rule as the activity applies: with currentPage 1, 10 loaded items ask
                // for page 2, while 7 items ask for page 1 again.
                if (mAdapter == null || mAdapter.getCount() >= currentPage * PAGE_SIZE) {
                    pageNum = currentPage + 1;
                } else {
                    pageNum = currentPage;
                }
                LsActPresenter.getInstance().queryMyInterestedActivtiy(mActivity, pageNum, PAGE_SIZE, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        if(result == null || result.length != 1) {
                            mListview.onFinishLoading(true, new ArrayList<>());
                            return;
                        }
                        list = (Activityenrolllist) result[0];
                        boolean hasNext = false;
                        if ("true".equals(list.getHasMore()) && list.getDataList().size() < Long.valueOf(list.getTotalCount())) {
                            // currentPage advances only when more rows remain, matching the
                            // first-page hasNext test.
                            currentPage++;
                            hasNext = true;
                        }
                        mListview.onFinishAllLoading(hasNext, list.getDataList());
                        // After each paging reply, the host tab title is refreshed with the latest
                        // total.
                        mActivity.updateTabTitle(LsInterestedActivityFragment.this, getTitle());
                    }
                    @Override public void onProgress(int progress) {}
                    @Override public void onError(int code, String info) {
                        mListview.onFinishLoading(true, new ArrayList<>());
                    }
                });
            }
        });
        // Loading starts each time the view is created, after the paging listener is in place.
        initData();
        return view;
    }

    /**
     * 加载数据
     */
    private void initData() {
        currentPage = 0;
        LsActPresenter.getInstance().queryMyInterestedActivtiy(mActivity, currentPage+1, PAGE_SIZE, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // A reply without exactly one element is ignored.
                if(result == null || result.length != 1) {                  return; }
                currentPage = 1;
                list = (Activityenrolllist) result[0];
                // An empty first page changes neither an empty list nor the tab title; a list that
                // still shows items, as after its last one is removed, is emptied and the title
                // takes the new count. No empty state is shown here.
                if (list.getDataList().size() > 0 || mAdapter.getCount() > 0) {
                    // Offers more pages only when hasMore is "true" and this page holds fewer rows
                    // than the parsed total.
                    boolean hasNext = ("true".equals(list.getHasMore()) && list.getDataList().size() < Long.valueOf(list.getTotalCount())) ? true : false;      //根据返回值设置改变是否有更多
                    mListview.onFinishAllLoading(hasNext, list.getDataList());
                    mActivity.updateTabTitle(LsInterestedActivityFragment.this, getTitle());
                }
            }
            // First-page errors are ignored, and the list keeps whatever rows it had.
            @Override public void onError(int code, String info) {}
            @Override public void onProgress(int progress) {}
        });
    }

    /**
     * 收藏或取消收藏艺术家/活动监听
     * @param event 收藏或取消收藏艺术家/活动事件
     */
    public void onEventMainThread(FavorArtistOrActivityEvent event) {
        if (event != null && event.mSuccess) {
            initData();
        }
    }

    /**
     * 活动报名状态更新切面
     * @param event 活动修改事件
     */
    public void onEventMainThread(EnrollActivityEvent event) {
        // Any enrollment change reloads from page one.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取Title
     * @return title String类型
     */
    public String getTitle() {
        // A reply with a non-empty totalCount, such as "12", gives the formatted string with 12.
        // Before any reply, or with an empty total, the text without a number is returned.
        return (list != null && !TextUtils.isEmpty(list.getTotalCount()))
                ? String.format(mActivity.getResources().getString(R.string.interested_activity), Long.valueOf(list.getTotalCount())) :
                mActivity.getResources().getString(R.string.interested_activity_with_no_num);
    }
}

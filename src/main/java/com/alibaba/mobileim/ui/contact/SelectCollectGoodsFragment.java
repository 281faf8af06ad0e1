/*
 * Shows the user's collected items in a paging list, PAGE_SIZE at a time, using a time cursor.
 * initData seeds the cursor with the current time and fetches the first page. Each request for
 * more items sends mNextStartTime, which the callback moves forward from the server's reply. The
 * callback passes the results to the list and picks the error, empty or normal state. The fragment
 * registers with EventBus in onCreateView and unregisters in onDestroy.
 */
package com.alibaba.mobileim.ui.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.LsCustomListView;
import com.alibaba.mobileim.fundamental.widget.jazzylistview.SlideInEffect;
import com.alibaba.mobileim.gingko.model.goods.QueryCollectGoodsResponse;
import com.alibaba.mobileim.gingko.model.goods.TaobaoItem;
import com.alibaba.mobileim.gingko.presenter.contact.TaobaoItemManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.contact.adapter.SelectTaobaoItemAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SelectCollectGoodsFragment extends SelectTaobaoItemBaseFragment {
    private final static int PAGE_SIZE = 20;
    private LsCustomListView mListView;
    /**
     * Paging cursor: the current time in milliseconds for the first page, then the value the
     * server returns.
     */
    private long mNextStartTime;
    private boolean mHasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.select_taobao_item_fragment_layout, container, false);
        mAdapter = new SelectTaobaoItemAdapter(getActivity());
        mListView = (LsCustomListView) view.findViewById(R.id.content_listview);
        this.mListView.setDividerHeight(0);
        this.mListView.setCacheColorHint(0);
        this.mListView.setVerticalFadingEdgeEnabled(false);
        this.mListView.setTransitionEffect(new SlideInEffect());
        this.mListView.setOnItemClickListener(this);
        mListView.setPagingableListener(new LsCustomListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // Uses the cursor left by the previous reply.
                TaobaoItemManager.queryCollectGoods(mNextStartTime, PAGE_SIZE, mCallback);
            }
        });
        this.mListView.setAdapter(mAdapter);
        return view;
    }

    OnAsyncMtopUICallback<QueryCollectGoodsResponse> mCallback = new OnAsyncMtopUICallback<QueryCollectGoodsResponse>() {
        @Override
        public void onUpdateUI(QueryCollectGoodsResponse response) {
            if (response != null) {
                String nextTime = response.getNextStartTime();
                // A missing or unparsable nextTime leaves the cursor as it was, so the next page
                // request sends the same cursor again.
                if (!TextUtils.isEmpty(nextTime)) {
                    try {
                        mNextStartTime = Long.parseLong(nextTime);
                    } catch (Exception e) {
                        WxLog.e("SelectCollectGoodsFragment", "error", e);
                    }
                }

                // Tells the list whether reaching the end should ask for another page.
                mHasMore = response.isHasMore();
                List<TaobaoItem> result = response.getResultList();
                hideErrorView();
                mListView.onFinishLoading(mHasMore, result);
            } else if (mListView != null) {
                // A null reply only clears the list's loading state.
                mListView.setIsLoading(false);
            }
            // The error view appears only when nothing has been shown yet; pages already loaded
            // stay visible.
            if (response == null && mAdapter.getCount() == 0) {
                showErrorView();
            }
            // The empty text needs both a reply with zero items and an empty adapter.
            if (response != null && response.getResultList() != null && response.getResultList().size() == 0 && mAdapter.getCount() == 0) {
                showEmptyView();
            }
        }
    };

    @Override
    protected String getEmptyText() {
        return "还没有收藏宝贝哦";
    }
    @Override
    protected void initData() {
        mNextStartTime = System.currentTimeMillis();
        TaobaoItemManager.queryCollectGoods(mNextStartTime, PAGE_SIZE, mCallback);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

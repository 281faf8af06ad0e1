/*
 * Lists items from the user's browsing history page by page, with a page number that starts at 1.
 * initData requests the current page, and reaching the end of the list calls initData again. The
 * callback advances the page only when a non-empty page comes back, so a failed or empty request
 * is retried with the same number. The fragment registers with EventBus in onCreateView and
 * unregisters in onDestroy.
 */
package com.alibaba.mobileim.ui.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.LsCustomListView;
import com.alibaba.mobileim.fundamental.widget.jazzylistview.SlideInEffect;
import com.alibaba.mobileim.gingko.model.goods.TaobaoItem;
import com.alibaba.mobileim.gingko.presenter.contact.TaobaoItemManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.contact.adapter.SelectTaobaoItemAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SelectMyPathFragment extends SelectTaobaoItemBaseFragment {
    private final static long PageSize = 20;
    private LsCustomListView mListView;
    /**
     * One-based number of the next page to request.
     */
    private long page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.select_taobao_item_fragment_layout, container, false);
        mAdapter = new SelectTaobaoItemAdapter(getActivity());
        mListView = (LsCustomListView) view.findViewById(R.id.content_listview);
        this.mListView.setDividerHeight(0);
        this.mListView.setCacheColorHint(0);
        this.mListView.setVerticalFadingEdgeEnabled(false);
        this.mListView.setAdapter(mAdapter);
        this.mListView.setTransitionEffect(new SlideInEffect());
        this.mListView.setOnItemClickListener(this);
        mListView.setPagingableListener(new LsCustomListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                initData();
            }
        });
        return view;
    }

    OnAsyncMtopUICallback<List<TaobaoItem>> mCallback = new OnAsyncMtopUICallback<List<TaobaoItem>>() {
        @Override
        public void onUpdateUI(List<TaobaoItem> result) {
            if (result != null && result.size() > 0) {
                // For example, after page 1 returns items the next scroll asks for page 2.
                page += 1;
                hideErrorView();
                // More is always reported as true; an empty or null reply only clears the loading
                // state.
                mListView.onFinishLoading(true, result);
            } else if (mListView != null) {
                mListView.setIsLoading(false);
            }
            // The error view shows only when the request failed and nothing is on screen.
            if (result == null && mAdapter.getCount() == 0) {
                showErrorView();
            }
            // A non-null reply with nothing in the adapter shows the empty text.
            if (result != null && mAdapter.getCount() == 0) {
                showEmptyView();
            }
        }
    };

    @Override
    protected String getEmptyText() {
        return "还没有足迹宝贝哦";
    }
    @Override
    protected void initData() {
        TaobaoItemManager.queryMyPath(page, PageSize, mCallback);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Shows a paged list of trade bag items for the user to pick from. initData requests the first
 * page with a null parameter. When the list asks for more items, the next request sends back the
 * structure and pageMeta objects saved from the previous response. Both requests use one callback,
 * which passes items to the list, stores the paging state and switches between the error, empty
 * and content views.
 */
package com.alibaba.mobileim.ui.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.LsCustomListView;
import com.alibaba.mobileim.fundamental.widget.jazzylistview.SlideInEffect;
import com.alibaba.mobileim.gingko.model.goods.QueryTradeBagResponse;
import com.alibaba.mobileim.gingko.model.goods.TaobaoItem;
import com.alibaba.mobileim.gingko.presenter.contact.TaobaoItemManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.contact.adapter.SelectTaobaoItemAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易购物袋选择列表
 *
 */
public class SelectTradeBagFragment extends SelectTaobaoItemBaseFragment {
    private LsCustomListView mListView;
    /**
     * Paging state copied from the latest non-null response. Load-more needs both of these set
     * before it builds a request body.
     */
    private JSONObject mPageMeta;
    private JSONObject mStructure;

    OnAsyncMtopUICallback<QueryTradeBagResponse> mCallback = new OnAsyncMtopUICallback<QueryTradeBagResponse>() {

        @Override
        public void onUpdateUI(QueryTradeBagResponse responseObject) {
            if (responseObject != null) {
                List<TaobaoItem> items = responseObject.getDataList();
                // A null or empty item list is never handed to the list view, so the rows already
                // shown stay as they are.
                if (items != null && items.size() > 0) {
                    mListView.onFinishLoading(true, items);
                }
                // The paging state is replaced even when this page brought no items.
                mPageMeta = responseObject.getPageMeta();
                mStructure = responseObject.getStructure();
                hideErrorView();
            } else if (mListView != null) {
                mListView.setIsLoading(false);
            }

            // The error view appears only when the request failed and nothing is listed yet, so a
            // failed later page keeps the existing rows on screen.
            if (responseObject == null && mAdapter.getCount() == 0) {
                showErrorView();
            }
            if (responseObject != null && mAdapter.getCount() == 0) {
                showEmptyView();
            }
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		View v = inflater.inflate(R.layout.select_taobao_item_fragment_layout, container, false);
        mAdapter = new SelectTaobaoItemAdapter(getActivity());
        mListView = (LsCustomListView) v.findViewById(R.id.content_listview);
        mListView.setDividerHeight(0);
        mListView.setCacheColorHint(0);
        mListView.setVerticalFadingEdgeEnabled(false);
        mListView.setAdapter(mAdapter);

        mListView.setTransitionEffect(new SlideInEffect());
        mListView.setOnItemClickListener(this);
        mListView.setPagingableListener(new LsCustomListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
            	String param = null;
            	// Builds a body shaped like {"structure":…,"pageMeta":…,"operate":{"query":[]}}.
            	// If either piece is missing, or building the JSON throws, param stays null and
            	// the request matches the first-page request.
            	if(mPageMeta != null && mStructure != null) {
            		JSONObject object = new JSONObject();
            		try {
						object.put("structure", mStructure);
						object.put("pageMeta", mPageMeta);
						JSONObject operateObj = new JSONObject();
						JSONArray arr = new JSONArray();
						operateObj.put("query", arr);
						object.put("operate", operateObj);
						param = object.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}
            	TaobaoItemManager.queryTradeBag(param, mCallback);
            }
        });
		return v;
	}

	@Override
	protected void initData() {
		// A null parameter asks for the first page.
		TaobaoItemManager.queryTradeBag(null, mCallback);
	}
    @Override
    protected String getEmptyText() {
        return "还没有购物车宝贝哦";
    }

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}

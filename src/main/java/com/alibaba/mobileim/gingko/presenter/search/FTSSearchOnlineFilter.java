/*
 * Runs an online search as an Android Filter. The query is lowercased and trimmed on the filter's
 * worker thread, and searchType picks the handler. Type 64 turns each order detail of the
 * keyword's order list into one result. Type 128 and any other value give an empty list. The
 * results are then copied into a list that getResultList exposes.
 */
package com.alibaba.mobileim.gingko.presenter.search;

import android.text.TextUtils;
import android.widget.Filter;

import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderDetail;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 异步在线搜索类
 *
 */
public class FTSSearchOnlineFilter extends Filter {

    private List<SearchResultData> mResultList = new ArrayList<SearchResultData>();
    /**
     * With the default of -1, no case matches, so every search yields an empty list until a type
     * is set.
     */
    private int searchType = -1;

    public FTSSearchOnlineFilter() {

    }

    /**
     * 获取异步搜索的结果
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

        FilterResults daredevilResult = new FilterResults();
        // An empty constraint leaves values null, so publishResults only clears the list.
        if(!TextUtils.isEmpty(constraint)) {
            // For example, "  Shoes " becomes "shoes" before the search runs.
            String suggest = constraint.toString().toLowerCase(Locale.getDefault()).trim();
            List<SearchResultData> dataList =  handleType(suggest);
            daredevilResult.values = dataList;
        }

        return daredevilResult;
    }

    /**
     * 根据搜索串获取结果，目前只支持淘宝订单的查询
     */
    private List<SearchResultData> handleType(String suggest) {

        List<SearchResultData> dataList = new ArrayList<SearchResultData>();
        switch (searchType) {
            case 64:
                handleSearchBoughtItem(suggest, dataList);
                break;
            case 128:
                handleSearchPeopleItem(suggest,dataList);
                break;
            default:
                break;
        }

        return dataList;
    }

    /**
     * 查询用户，暂未实现
     */
    private void handleSearchPeopleItem(String suggest, List<SearchResultData> dataList) {
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The list is replaced in place, not merged; because it is the same instance, holders of
        // getResultList see the new results.
        mResultList.clear();
        if ( results.values != null) {
            mResultList.addAll((List<SearchResultData>)results.values);
        }
    }

    /**
     * 查询淘宝订单列表
     */
    private void handleSearchBoughtItem(String suggest, List<SearchResultData> dataList) {

        // Each order can add several results, one per detail, and each result carries the detail
        // itself as its extra.
        for (Order order : MtopServiceManager.getInstance().queryOrderListByKeyword(suggest, 0).getOrderList()) {

            List<OrderDetail> orderDetails = order.getOrderDetail();
            for(OrderDetail detail : orderDetails) {

                SearchResultData data = new SearchResultData();
                data.setType(64);
                data.setSearchKeyword(suggest);
                data.setTitle(detail.getTitle());
                data.setExtra(detail);

                dataList.add(data);
            }

        }
    }

    public List<SearchResultData> getResultList() {
        return mResultList;
    }

    public void setSearchType(int type) {
        searchType = type;
    }
}

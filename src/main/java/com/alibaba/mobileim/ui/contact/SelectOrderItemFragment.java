/*
 * Loads the user's purchased orders one page at a time for the "purchased" tab and shows each
 * order as a selectable TaobaoItem. initData runs the first time the tab becomes visible and again
 * on each load-more from the list. It calls queryOrderList on a worker thread, which drops orders
 * whose biz order id is already in the shared orders list. It then posts the mapped items to the
 * list on the handler's thread. After each load a second post chooses between the error view and
 * the empty view.
 */
package com.alibaba.mobileim.ui.contact;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.LsCustomListView;
import com.alibaba.mobileim.fundamental.widget.jazzylistview.SlideInEffect;
import com.alibaba.mobileim.gingko.model.goods.TaobaoItem;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderList;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.contact.adapter.SelectTaobaoItemAdapter;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectOrderItemFragment extends SelectTaobaoItemBaseFragment {

    private List<Order> orders;
    private Handler mHanler;
    private static final int statusId = 4;
    private LsCustomListView mListView;
    /**
     * Holds the last non-empty start-row marker from a response; it is replaced only when a
     * response carries a different non-empty value.
     */
    private String lastStartRow;
    private static final int PAGE_SIZE = 20;
    private boolean archiveLocal = false;
    /**
     * 1-based page number passed to the order query; it moves forward only after a load that
     * yields at least one new order.
     */
    private int localPage = 1;
    private long sellerId = 0;
    /**
     * While archive is false, every successful response overwrites currentTotal with the server's
     * total.
     */
    private boolean archive = false;
    private int currentTotal;
    /**
     * Null orders and orders without a create time sort before all others and tie among
     * themselves. Otherwise the collator compares rhs to lhs, which reverses the natural order so
     * the larger time string comes first.
     */
    private static final Comparator<Order> orderComp = new Comparator<Order>() {
        private final Collator collator = ComparatorUtils.getCollator();


        @Override
        public int compare(Order lhs, Order rhs) {
            int compare = 0;

            if (lhs == null || lhs.getCreateTime() == null) {

                if (rhs == null || rhs.getCreateTime() == null) {
                    compare = 0;
                } else {
                    compare = -1;
                }
            } else {

                if (rhs == null || rhs.getCreateTime() == null) {
                    compare = 1;
                } else {


                    if (lhs != null && rhs != null && lhs.getCreateTime() != null && rhs.getCreateTime() != null) {
                        String rhsTime = rhs.getCreateTime();
                        String lhsTime = lhs.getCreateTime();
                        compare = collator.compare(rhsTime, lhsTime);
                    }
                }
            }
            return compare;
        }
    };

    /**
     * Set true at the start of every queryOrderList call; initData reads it to decide whether to
     * advance localPage.
     */
    private boolean shouldChangePage;

    /**
     * new Handler() binds to the looper of the constructing thread, so every mHanler.post runs
     * there; the fragment must be built on the main thread for the posted view updates to be
     * legal.
     */
    public SelectOrderItemFragment() {
        orders = new ArrayList<Order>();
        mHanler = new Handler();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WxLog.d("test", "SelectOrderItemFragment onCreateView");
        // Paired with the unregister in onDestroy; the base class's onEventMainThread then
        // refreshes the adapter when the activity deselects an item from its gallery.
        EventBus.getDefault().register(this);
        View v = inflater.inflate(R.layout.select_taobao_item_fragment_layout, container, false);
        mAdapter = new SelectTaobaoItemAdapter(getActivity());
        mListView = (LsCustomListView) v.findViewById(R.id.content_listview);
        mListView.setDividerHeight(0);
        mListView.setCacheColorHint(0);
        mListView.setVerticalFadingEdgeEnabled(false);
        mListView.setAdapter(mAdapter);
        mListView.setTransitionEffect(new SlideInEffect());
        mListView.setOnItemClickListener(SelectOrderItemFragment.this);
        mListView.setPagingableListener(new LsCustomListView.Pagingable() { // 设置翻页监听

            @Override
            public void onLoadMoreItems() {
                // Each load-more request fetches the current localPage, which initData advances
                // only after a page that brings new orders.
                initData();
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // The network query and the changes to orders and localPage happen on the pool thread;
        // views are touched only inside the mHanler posts, except the setIsLoading call.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                final List<Order> currentOrders = queryOrderList();
                if (currentOrders != null && currentOrders.size() > 0) {
                    // Example: page 1 returns 20 new orders, so localPage becomes 2; if every
                    // order on a page was already loaded, the result is empty and the next
                    // load-more asks for the same page again.
                    if (shouldChangePage) {
                        localPage++;
                    }
                    orders.addAll(currentOrders);
                    mHanler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<TaobaoItem> taobaoItemList = new ArrayList<TaobaoItem>();

                            // The last entry of the order detail list supplies picture, title and
                            // item id; for an order with three details that is index 2. An order
                            // with no details gets only a price.
                            for (Order order : currentOrders) {
                                TaobaoItem taobaoItem = new TaobaoItem();
                                if (order.getOrderDetail() != null
                                        && order.getOrderDetail().size() > 0) {
                                    taobaoItem.setPic(order.getOrderDetail()
                                            .get(order.getOrderDetail().size() - 1).getPic());
                                    taobaoItem.setTitle(order.getOrderDetail()
                                            .get(order.getOrderDetail().size() - 1).getTitle());
                                    taobaoItem.setItemId(order.getOrderDetail()
                                            .get(order.getOrderDetail().size() - 1).getItemId());
                                }
                                // The pay price is shown after a yuan sign, so a pay price of
                                // 25.00 becomes "￥25.00".
                                taobaoItem.setPrice("￥" + order.getPayPrice());
                                taobaoItemList.add(taobaoItem);
                            }

                            // A successful page removes any earlier error state before the new
                            // rows are appended.
                            hideErrorView();
                            mListView.onFinishLoading(true, taobaoItemList);
                        }
                    });
                } else {
                    // Null or empty result: the list's loading state is cleared and no rows are
                    // added.
                    if (mListView != null)
                        mListView.setIsLoading(false);
                }
                // Posted after the page post, so on the same looper it runs after the rows are
                // handed to the list. A null result with an empty adapter shows the retry error
                // view. A non-null but empty result with an empty adapter shows the empty-state
                // text.
                mHanler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentOrders == null && mAdapter.getCount() == 0) {
                            showErrorView();
                        }
                        if (currentOrders != null && mAdapter.getCount() == 0) {
                            showEmptyView();
                        }
                    }
                });
            }
        });

    }

    @Override
    protected String getEmptyText() {
        return "还没有已购买宝贝哦";
    }

    /**
     * Returns null when the service gives no OrderList, an empty list when the response has no
     * orders, and otherwise this page's orders minus those already held in orders.
     */
    private List<Order> queryOrderList() {
        shouldChangePage = true;
        List<Order> currentOrders = null;
        OrderList orderList = MtopServiceManager.getInstance().queryOrderList(localPage);
        if (orderList != null) {
            int total = orderList.getTotal();
            if (!archive) {
                currentTotal = total;
            }
            currentOrders = orderList.getOrderList();
            String startRow = orderList.getLastStartRow();
            if (!TextUtils.isEmpty(startRow)) {
                if (!startRow.equals(lastStartRow)) {
                    lastStartRow = startRow;
                }
            }
            // Indexes this page by biz order id. Each already-loaded order whose id is present
            // then has every order with that id removed from the page; e.g. loaded A,B and page
            // B,C leaves only C.
            Map<String, Order> map = new HashMap<String, Order>();

            if (currentOrders != null) {
                int size = currentOrders.size();
                for (int i = 0; i < currentOrders.size(); i++) {
                    map.put(currentOrders.get(i).getBizOrderId(), currentOrders.get(i));
                }
                // drop orders that were already loaded
                if (orders != null && currentOrders != null) {
                    for (int i = 0; i < orders.size(); i++) {
                        if (orders.get(i) != null) {
                            if (map.containsKey(orders.get(i).getBizOrderId())) {
                                Iterator<Order> ite = currentOrders.iterator();
                                while (ite.hasNext()) {
                                    Order order = ite.next();
                                    if (order != null) {
                                        if (order.getBizOrderId().equals(orders.get(i).getBizOrderId()))
                                            ite.remove();
                                    }
                                }
                            }
                        }
                    }
                }
                map.clear();

            } else if (orderList != null) {
                //default data
                currentOrders = new ArrayList<Order>();
            }
        } else {
            if (!archiveLocal && localPage == 1) {
                List<Order> oldOrder = null;

                if (oldOrder != null&&oldOrder.size() == 0) {
                    WxLog.d("SelectOrderItemFragment", "queryOrderList old");
                    archiveLocal = true;
                    currentOrders = queryOrderList();
                }

            }

        }
        // The returned list is the same instance that was filtered in place, which initData
        // appends to orders.
        return currentOrders;

    }
}

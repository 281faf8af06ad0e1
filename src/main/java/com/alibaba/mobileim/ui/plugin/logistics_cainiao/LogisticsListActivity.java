/*
 * Loads the account's packages page by page from LogisticsManager into mPackages and drops any
 * package whose id is in mDeleteIds. showList then regroups mPackages into mList, the adapter's
 * backing list, as header objects followed by packages. A pull-to-refresh reloads page 1 and
 * replaces what was loaded. Scrolling down to the last row asks for mPage + 1, but only while
 * mHasMore is set and no load is running. After each fresh page 1, the first package shown is
 * pushed into the logistics conversation.
 */
package com.alibaba.mobileim.ui.plugin.logistics_cainiao;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.list.Package;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.list.PackageList;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.list.PackageListIndex;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.logistics.LogisticsManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncCacheUICallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the packages of the account: those on the way first, then the signed ones, each group
 * under its header. Pulling down loads page 1 again, scrolling to the end loads the next page.
 */
public class LogisticsListActivity extends BaseFragmentActivity {

    private static final String TAG = "LogisticsListActivity";
    /**
     * Plugin id stamped on the message written into the logistics conversation.
     */
    private static final long PLUGIN_ID = 1L;
    /**
     * Page length asked of the server; a shorter page means no more pages follow.
     */
    private static final long PAGE_SIZE = 20;
    private static final String APP_NAME = "WANGXIN";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mListView;
    private TextView mEmptyView;
    private LogisticsListAdapter mAdapter;
    /**
     * Raw list mixing PackageListIndex headers and Package rows, shared with the adapter and
     * rebuilt in place by showList.
     */
    private final List mList = new ArrayList();
    /**
     * Every package loaded so far, in server order, minus deleted ids.
     */
    private final List<Package> mPackages = new ArrayList<Package>();
    /**
     * Handed to the adapter at creation; this class never changes it.
     */
    private final HashSet<String> mNewMessage = new HashSet<String>();
    /**
     * Seeded in onCreate from the per-account preferences; addPackages skips any package whose id
     * it holds.
     */
    private final Set<String> mDeleteIds = new HashSet<String>();
    /**
     * Last page successfully loaded; it is only advanced when a response with data arrives.
     */
    private long mPage = 1;
    /**
     * Set from the size of the last page received, for example 20 results keep it true and 13
     * clear it.
     */
    private boolean mHasMore = true;
    /**
     * Guards against overlapping next-page requests; it is cleared only in the network callback.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_list);
        setTitle("我的物流");
        setBackListener();

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mListView = (RecyclerView) findViewById(R.id.logistics_listview);
        mEmptyView = (TextView) findViewById(R.id.empty_text);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(llm);
        mAdapter = new LogisticsListAdapter(this, mList, mNewMessage);
        mListView.setAdapter(mAdapter);
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // All four conditions are needed: dy > 0 means a downward scroll, and the last
                // visible position must reach the adapter's last row, header rows included, before
                // another page is requested.
                if (dy > 0 && mHasMore && !mLoading && llm.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    loadPage(mPage + 1);
                }
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }
        });

        // Null when no account is logged in; then no deleted ids are restored.
        SharedPreferences sp = getLogisticsPreferences();
        if (sp != null) {
            mDeleteIds.addAll(sp.getStringSet("local_deleted_id", new HashSet<String>()));
        }
        // Shows the spinner for the first load, which the network callback turns off.
        mSwipeRefreshLayout.setRefreshing(true);
        loadPage(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UTWrapper.controlClick("Page_Logistic", "物流列表页展现量");
    }

    /**
     * Preferences are named per account ("logistics" plus its lid), so each account keeps its own
     * deleted ids.
     */
    private SharedPreferences getLogisticsPreferences() {
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account == null) {
            return null;
        }
        return IMPrefsTools.getPreferences(IMChannel.getApplication(), "logistics" + account.getLid());
    }

    private void loadPage(final long page) {
        // Set before the request so the scroll listener cannot fire a second one meanwhile.
        mLoading = true;
        LogisticsManager.getPackageList(APP_NAME, false, page, PAGE_SIZE, new OnAsyncMtopUICallback<PackageList>() {
            @Override
            public void onUpdateUI(PackageList packageList) {
                mLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                // An empty or failed response still clears the loading state and redraws, but
                // keeps mPage and mHasMore as they were.
                if (packageList == null || packageList.getResult() == null) {
                    WxLog.d(TAG, "onUpdateUI: no data of page " + page);
                    showList();
                    return;
                }
                // A fresh page 1 replaces everything, so a refresh never duplicates rows; later
                // pages append.
                if (page == 1) {
                    mPackages.clear();
                }
                mPage = page;
                // For example, 20 results give true and 7 give false; an exact final page of 20
                // costs one more empty request.
                mHasMore = packageList.getResult().size() >= PAGE_SIZE;
                addPackages(packageList.getResult());
                showList();
                // Done after showList, because getTopPackage reads the rebuilt mList.
                if (page == 1) {
                    updateCustomConversation(getTopPackage());
                }
            }
        }, new OnAsyncCacheUICallback<PackageList>() {
            @Override
            public void onCacheUpdateUI(PackageList packageList) {
                // Cached data is used only while nothing is loaded yet, so a cache reply arriving
                // after the network reply cannot add duplicate rows.
                if (packageList != null && packageList.getResult() != null && mPackages.isEmpty()) {
                    addPackages(packageList.getResult());
                    showList();
                }
            }
        });
    }

    private void addPackages(List<Package> packages) {
        for (Package item : packages) {
            // Null entries and locally deleted ids are dropped here, before grouping.
            if (item != null && !mDeleteIds.contains(item.getPackageId())) {
                mPackages.add(item);
            }
        }
    }

    /**
     * Rebuilds the shown list from the loaded packages: the ones on the way, then the signed ones.
     */
    private void showList() {
        List<Package> onTheWay = new ArrayList<Package>();
        List<Package> signed = new ArrayList<Package>();
        for (Package item : mPackages) {
            // Any status other than "SIGN", null included, counts as still on the way.
            if (TextUtils.equals("SIGN", item.getLogisticsStatus())) {
                signed.add(item);
            } else {
                onTheWay.add(item);
            }
        }
        // Each header is added only when its group has rows, so no empty section appears.
        mList.clear();
        if (!onTheWay.isEmpty()) {
            mList.add(new PackageListIndex("在途包裹"));
            mList.addAll(onTheWay);
        }
        if (!signed.isEmpty()) {
            mList.add(new PackageListIndex("已签收包裹"));
            mList.addAll(signed);
        }
        mAdapter.notifyDataSetChanged();
        // The empty text shows only when both groups are empty.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Takes the first Package after any header: the first on-the-way package if there is one,
     * otherwise the first signed one, otherwise null.
     */
    private Package getTopPackage() {
        for (Object item : mList) {
            if (item instanceof Package) {
                return (Package) item;
            }
        }
        return null;
    }

    /**
     * Shows the given package as the latest message of the logistics conversation. With no package
     * the conversation is left as it is.
     */
    public void updateCustomConversation(Package topPackage) {
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (topPackage == null || account == null || account.getConversationManager() == null) {
            return;
        }
        // Element 0 is the locally known status text; when it is empty the server's description is
        // used instead.
        String status = LogisticsUtil.getLocalStatusAndColor(topPackage.getLogisticsStatus())[0];
        if (TextUtils.isEmpty(status)) {
            status = topPackage.getLogisticsStatusDesc();
        }
        String partnerName = TextUtils.isEmpty(topPackage.getPartnerName()) ? "其他快递公司" : topPackage.getPartnerName();
        String detail = TextUtils.isEmpty(topPackage.getLastLogisticDetail()) ? "暂无物流信息" : topPackage.getLastLogisticDetail();
        PluginNotifyMessage msg = new PluginNotifyMessage();
        msg.setPluginId(PLUGIN_ID);
        msg.setPluginMsgId(topPackage.getPackageId());
        msg.setGroupId("logistics_top");
        msg.setGroupType(0);
        msg.setTitle(status);
        msg.setContent(partnerName + "：" + detail);
        // Receive time is in whole seconds, and the message is marked as read.
        msg.setReceiveTime(System.currentTimeMillis() / 1000);
        msg.setIsReaded(1);
        account.getConversationManager().updateLogisticsConversation(Collections.singletonList(msg), 0);
    }

    /**
     * The ids of the packages deleted on this screen; they stay out of the pages loaded later.
     */
    public Set<String> getDeleteIds() {
        // The live set is returned, not a copy, so changes to it affect later page loads.
        return mDeleteIds;
    }
}

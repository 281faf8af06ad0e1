/*
 * Shows blocked contacts from the account's contact manager in a list and keeps it in step with
 * the server. init loads the local list, registers the activity as a contact listener and,
 * depending on how many entries are cached, asks syncBlackContacts for up to 100 or 1000; the
 * total the server reports decides whether the title button for loading everything appears. The
 * list is refilled in place when the manager signals change 1, and entries are removed locally
 * after an unblock from the long-press menu or an OK activity result saying the user is no longer
 * blacklisted. Scroll callbacks tell the adapter when to load item data.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactListListener;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.adapter.BlackListAdapter;
import com.alibaba.mobileim.ui.contact.presenter.PresenterUtil;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

public class BlacklistActivity extends BaseActivity implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IContactListListener {
    private ListView mListview;
    private IWangXinAccount mAccount;
    private IContactManager mContactManager;
    private List<AbstractContact> mContactList;
    private BlackListAdapter mAdapter;
    private TextView mAllbtn;
    /**
     * Largest visibleItemCount seen so far; it only grows and is handed to the adapter on every
     * scroll.
     */
    private int max_visible_item_count = 0;
    /**
     * Created with the activity on the main thread, so runnables posted here update views on that
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Total count from the last successful sync, read from result[0].
     */
    private int mTotalSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page tracking runs only when IMChannel.DEBUG is off.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("WangXin_BlackList");
        }
        setContentView(R.layout.blacklist);
        mAccount = WangXinApi.getInstance().getAccount();
        // With no account there is no contact manager, so the activity closes before init;
        // mContactManager then stays null, which onDestroy checks.
        if (mAccount == null) {
            finish();
            return;
        }
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The empty view is added once, since later resumes find it already set; it is built in a
        // runnable posted to the list, after the current pass.
        if (mListview != null && mListview.getEmptyView()==null) {
            mListview.post(new Runnable() {

                @Override
                public void run() {
                    View emptyView = getLayoutInflater().inflate(
                            R.layout.list_empty_view, null);
                    // Starts hidden; once set as the list's empty view, the list shows it whenever
                    // the adapter is empty.
                    emptyView.setVisibility(View.GONE);
                    TextView emptyTextView = (TextView) emptyView
                            .findViewById(R.id.empty_text);
                    emptyTextView.setText(R.string.black_list_empty);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.FILL_PARENT);
                    // Positioned below the title view inside the list's parent and sized to fill
                    // it.
                    params.addRule(RelativeLayout.BELOW, R.id.title);
                    ((ViewGroup) mListview.getParent()).addView(emptyView,
                            params);
                    mListview.setEmptyView(emptyView);
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mContactManager != null) {
            // Undoes the registration made in init so the manager stops calling back into a
            // destroyed activity.
            mContactManager.unRegisterContactsListener(this);
        }
    }

    private void init() {
        com.taobao.statistic.TBS.Adv.ctrlClicked("WangXin_BlackList",
                CT.Button, "Blacklist");
        setBackListener();
        setTitle(R.string.blacklist);

        mContactManager = mAccount.getContactManager();
        // The click handlers index this list and the adapter is built from it, so later refreshes
        // refill it rather than replace it.
        mContactList = mContactManager.getContacts(1);
        mContactManager.registerContactsListener(this);
        mListview = (ListView) findViewById(R.id.listview);
        mListview.setOnItemClickListener(this);
        mListview.setOnScrollListener(this);
        mListview.setOnItemLongClickListener(this);

        mAllbtn = (TextView) findViewById(R.id.title_button);
        mAllbtn.setText(getString(R.string.black_all));
        mAllbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the full fetch runs; getBlack enables it again on error or when
                // entries are still missing.
                mAllbtn.setEnabled(false);
                getBlack(1000, false, true);
            }
        });

        mAdapter = new BlackListAdapter(this, mContactList);
        mListview.setAdapter(mAdapter);
        // The sync size follows what is cached: 40 entries fetch 100 and show the button only if
        // the server total exceeds 100; 250 entries fetch 1000 and show it while fewer than 1000
        // and fewer than the total are listed; 1000 or more trigger no sync.
        int size = mContactList.size();
        if (size < 100) {
            getBlack(100, true, false);
        } else if (size < 1000) {
            getBlack(1000, false, false);
        }
    }

    /**
     * num caps how many entries are synced, isDisplay picks which rule decides the button, and
     * sync is passed through unchanged.
     */
    private void getBlack(final int num, final boolean isDisplay, boolean sync) {
        mContactManager.syncBlackContacts(num, new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                if (result != null) {
                    mTotalSize = (Integer) result[0];
                    // Full-load rule: the button stays while the list holds fewer than 1000
                    // entries and fewer than the total, otherwise it is hidden; the first-load
                    // rule below can only show it.
                    if (!isDisplay) {
                        int size = mContactList.size();
                        if (size < 1000 && size < mTotalSize) {
                            mAllbtn.setVisibility(View.VISIBLE);
                            mAllbtn.setEnabled(true);
                        } else {
                            mAllbtn.setVisibility(View.GONE);
                        }
                    } else {
                        if (mTotalSize > 100) {
                            mAllbtn.setVisibility(View.VISIBLE);
                            mAllbtn.setEnabled(true);
                        }
                    }

                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int errCode, String description) {
                // Failures enable the button again so the fetch can be retried, and show
                // get_black_error.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mAllbtn.setEnabled(true);
                        NotificationUtils.showToast(R.string.get_black_error,
                                BlacklistActivity.this);
                    }
                });

            }
        }, sync);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Keeps the maximum, e.g. counts 8, 10, 9 leave 10.
        max_visible_item_count = visibleItemCount <= max_visible_item_count ? max_visible_item_count
                : visibleItemCount;
        if (mAdapter != null) {
            mAdapter.setMaxVisibleItem(max_visible_item_count);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Item data loading waits until scrolling stops.
        switch (scrollState) {
            // 滚动停止的状态
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (mAdapter != null) {
                    mAdapter.loadAsyncTask();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions outside the current list are ignored.
        if(mContactList == null || position < 0
                || position >= mContactList.size()){
            return;
        }
        PresenterUtil.startFriendInfo(this, mContactList.get(position));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result whose isInBlacklist is false, which is also the default when the extra
        // is absent, removes the first entry whose lid equals the userId extra; the adapter
        // refreshes even if nothing matched.
        if (resultCode == RESULT_OK) {
            String aliSiteIdAndUserId = data.getStringExtra("userId");
            boolean isCurrentInBlacklist = data.getBooleanExtra("isInBlacklist", false);
            if (!isCurrentInBlacklist) {
                for (IWxContact contact : mContactList) {
                    if (contact.getLid().equals(aliSiteIdAndUserId)) {
                        mContactList.remove(contact);
                        break;
                    }
                }
                mAdapter.notifyDataSetChangedWithAsyncLoad();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Out-of-range positions return false so the long press is not consumed.
        if(position < 0 || position >= mContactList.size()){
            return false;
        }
        final IWxContact user= mContactList.get(position);
        String[] array = {getResources().getString(R.string.remove_blacklist)};
        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
        builder.setTitle(user.getShowName());
        builder.setItems(array, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                TBS.Adv.ctrlClicked("设置tab", CT.Button, "移出黑名单");
                // On success result[0] is the unblocked user's id, and the matching entry is
                // removed through mHandler; an error leaves the list unchanged with no message.
                mContactManager.unBlockContact(user, new IWxCallback() {

                    @Override
                    public void onSuccess(Object... result) {
                        if (result != null) {
                            final String userId = (String) result[0];
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (IWxContact contact : mContactList) {
                                        if (userId.equals(contact.getLid())) {
                                            mContactList.remove(contact);
                                            break;
                                        }
                                    }
                                    mAdapter.notifyDataSetChangedWithAsyncLoad();
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(int code, String info) {
                    }
                });
            }
        }).setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
        return true;
    }

    /**
     * Refills mContactList in place from getContacts(1) instead of assigning a new list, so the
     * instance the adapter was built from and the click handlers read is the one updated.
     */
    private void initBlack() {
        List<AbstractContact> list = (List<AbstractContact>) mContactManager
                .getContacts(1);
        mContactList.clear();
        mContactList.addAll(list);
        mAdapter.notifyDataSetChangedWithAsyncLoad();
    }

    /**
     * Only onChange with cmd 1 refreshes the list; new and deleted contact events are ignored
     * here.
     */
    @Override
    public void onNewContact(IWxContact[] contacts) {
    }

    @Override
    public void onDeleteContact(String[] deleteContacts) {

    }

    @Override
    public void onChange(int cmd) {
        if (cmd == 1) {
            initBlack();
        }
    }

}

/*
 * Finds people near the user's current location and shows them in a contact list. loadInfo either
 * shows a location hint or starts findLocation right away. findLocation registers this object with
 * LBSManager and posts a timeout runnable on the handler. When a fix arrives, onLocationFind runs
 * getLbsFriends, which asks the contact manager for nearby contacts. The callback then replaces
 * the caller's list in place and refreshes the adapter. loadInfo must run first because it is the
 * only place that sets mLbsManager.
 */
package com.alibaba.mobileim.ui.contact.presenter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.lbs.LBSLocationNotify;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;
import com.alibaba.mobileim.ui.contact.adapter.NormalContactsAdapter;
import com.alibaba.mobileim.ui.contact.view.IFriendLbsView;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.amap.api.location.AMapLocation;

import java.util.Iterator;
import java.util.List;

/**
 * 查找身边的人的Present
 */
public class FriendLbsPresenter implements LBSLocationNotify {
    /**
     * Set only in loadInfo; findLocation and recycle dereference it, so calling either before
     * loadInfo throws.
     */
    private LBSManager mLbsManager;

    private Activity context;
    private IWangXinAccount mAccount;
    private IFriendLbsView view;
    private IContactManager mContactManager;
    /**
     * Owned by the caller and shared with the adapter; results replace its contents with
     * clear/addAll rather than a new list, so the adapter sees the new data.
     */
    private List<AbstractContact> mContactList;
    private NormalContactsAdapter adapter;
    /**
     * Static, so it is shared by every instance of this presenter. findLocation resets it,
     * onLocationFind sets it, and the timeout runnable reads it.
     */
    private static boolean hasFindLocation;
    /**
     * Milliseconds: the timeout check runs 15 s after findLocation.
     */
    private static final int TIMEOUT = 15000;

    public FriendLbsPresenter(Activity context, IFriendLbsView view,
                              List<AbstractContact> mContactList, NormalContactsAdapter adapter,
                              IWangXinAccount account) {
        this.context = context;
        this.view = view;
        mAccount = account;
        mContactManager = mAccount.getContactManager();
        this.mContactList = mContactList;
        this.adapter = adapter;
    }

    public void loadInfo() {
        mLbsManager = LBSManager.getInstance();
        // When the "LBSNotShowPrompt" preference is not true, the hint is shown instead of
        // searching; otherwise the location lookup starts at once.
        if (!PrefsTools.getBooleanPrefs(context, "LBSNotShowPrompt"))
            view.showLbsHint();
        else {
            findLocation();
        }
    }

    /**
     * 获取位置
     */
    public void findLocation() {
        // Reset before the new request so a fix from an earlier search cannot silence this
        // search's timeout toast.
        hasFindLocation = false;
        view.onProcess(R.string.lbs_get_location);
        mLbsManager.requestLocationUpdates(this);
        // If no fix arrives within TIMEOUT, doNotFindLocation ends the progress and shows a toast;
        // a fix that comes later still runs the search.
        handler.postDelayed(doNotFindLocation, TIMEOUT);
    }

    /**
     * 清除位置
     */

    public void clearLocation() {
        WangXinApi.getInstance().getAccount().clearGPSData();
    }

    private void getLbsFriends(AMapLocation location) {
        if (location != null) {
            view.onProcess(R.string.lbs_search);
            showAddress(location);
            IWxCallback callback = new IWxCallback() {

                @Override
                public void onSuccess(Object... result) {
                    // Only a one-element result holding a List is used; any other result just ends
                    // the progress and leaves the list unchanged.
                    if (result != null && result.length == 1
                            && result[0] instanceof List) {
                        final List<AbstractContact> users = (List<AbstractContact>) result[0];
                        // Posted so the list change and adapter notify run on the thread whose
                        // Looper the handler was created with.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mContactList.clear();
                                mContactList.addAll(users);
                                if (adapter != null) {
                                    // The section indexer is rebuilt before notifying so its index
                                    // matches the new list.
                                    if (adapter.getIndexer() != null)
                                        adapter.getIndexer().updateIndexer();
                                    adapter.notifyDataSetChangedWithAsyncLoad();
                                }
                                view.finishProcess();
                            }
                        });
                    } else {
                        view.finishProcess();
                    }
                }

                @Override
                public void onError(int errCode, String info) {
                    // Message order: the server's text first, then no network, then not logged in;
                    // in every case the progress is finished.
                    if (!TextUtils.isEmpty(info))
                        NotificationUtils.showToast(info, context);
                    else if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull())
                        NotificationUtils.showToast(R.string.net_null, context);
                    else if (mAccount.getLoginState() != WXType.WXLoginState.success)
                        NotificationUtils.showToast(R.string.server_unconnected, context);

                    view.finishProcess();
                }

                @Override
                public void onProgress(int progress) {
                }
            };
            mContactManager.syncLBSContacts(location.getLatitude(), location.getLongitude(), callback);
        }
    }

    private void showAddress(AMapLocation location) {
        String address = location.getAddress();
        if (!TextUtils.isEmpty(address))
            view.showLocation(address);
    }

    public void recycle() {
        // Also cancels a pending timeout so its toast cannot appear after the screen is released.
        mLbsManager.onDestory();
        handler.removeCallbacks(doNotFindLocation);
    }

    @Override
    public void onLocationFind(AMapLocation location) {
        if (location != null) {
            // Set before searching so the timeout, if it runs later, stays silent.
            hasFindLocation = true;
            getLbsFriends(location);
            LBSManager.getInstance().setCurrentLocation(location);
        }
    }

    private Handler handler = new Handler();
    private Runnable doNotFindLocation = new Runnable() {

        @Override
        public void run() {
            if (!hasFindLocation) {
                view.finishProcess();
                NotificationUtils.showToast(R.string.location_not_found, context);
            }
        }
    };

    /**
     * Result code 1 removes every contact whose lid equals the given one, using iterator.remove so
     * removal during the loop does not throw ConcurrentModificationException. Each element must
     * implement IWxContact because of the cast.
     */
    public void onActivityResult(String lid, int resultCode) {
        if (resultCode == 1) {
            for (Iterator<AbstractContact> iterator = mContactList.iterator(); iterator.hasNext(); ) {
                IWxContact contact = (IWxContact) iterator.next();
                if (contact != null && contact.getLid().equals(lid)) {
                    iterator.remove();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}

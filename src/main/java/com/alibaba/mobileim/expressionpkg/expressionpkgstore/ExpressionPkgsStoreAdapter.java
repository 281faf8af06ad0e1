/*
 * Binds a list of expression packages to RecyclerView rows and keeps each visible row's action
 * button in step with status and progress sent as local broadcasts. Binding stamps the current
 * account onto each package, records the holder under its shop id in a weak-reference map, and
 * hands the package to the row's button handler. The receiver, registered in the constructor,
 * looks the holder up by the broadcast's pkgId and forwards status and progress to that handler.
 * Row taps report the bound shop id through AdapterCallBack.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgstore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.utils.Utils;
import com.alibaba.mobileim.fundamental.widget.RoundedImageView;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.sdk.android.expression.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ExpressionPkgsStoreAdapter extends RecyclerView.Adapter {

    private List<ExpressionPkg> expressionPackageList;
    private Account account;
    private AdapterCallBack adapterCallBack;
    /**
     * Cached copy of the list size, refreshed only by setExpressionPkgList and
     * addExpressionPkgList; changing the stored list any other way leaves the count stale.
     */
    private int itemCount;
    /**
     * Position of the most recently bound row, -1 before any bind; scrolling back up binds lower
     * positions, so it is not always the highest position seen.
     */
    private int lastItemPos = -1;
    /**
     * Maps a shop id to the holder last bound to it; weak references let recycled or discarded
     * holders be collected, and entries are overwritten on rebind but never removed.
     */
    private Map<Long, WeakReference<ExpressionPkgItemHolder>> expressionPkgItemHolderCache = new HashMap<>();
    private BroadcastReceiver UIReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("USER_EXPRESSION_PKGS".equals(intent.getAction())){
                // The long extra is boxed to Long so the lookup matches the Long keys autoboxed in
                // onBindViewHolder; a missing extra gives -1.
                Long pkgId = intent.getLongExtra("pkgId", -1);
                int progress = intent.getIntExtra("progress", -1);
                int expressionPkgStatus = intent.getIntExtra("expressionPkgStatus", -1);
                WeakReference<ExpressionPkgItemHolder> weakReference = expressionPkgItemHolderCache.get(pkgId);

                if (weakReference == null) {
                    return;
                }
                ExpressionPkgItemHolder holder = weakReference.get();

                if(holder != null) {
                    ExpressionPkgBtnHandler expressionPkgBtnHandler = holder.expressionPkgBtnHandler;
                    ExpressionPkg expressionPkg = expressionPkgBtnHandler.getExpressionPkg();

                    // local expression shop is never updated from broadcasts
                    if(expressionPkg.getShopId() == 2147483647L) return;

                    // A holder stays cached under its old shop id after being rebound, so this
                    // check drops stale hits: a holder cached under 5 and rebound to 8 ignores a
                    // broadcast for 5. The user id check relies on onBindViewHolder stamping the
                    // account lid.
                    if(expressionPkg.getShopId() == pkgId && account.getLid().equals(expressionPkg.getUserId())) {
                        expressionPkgBtnHandler.updateActionBtn(expressionPkgStatus, progress);
                    }
                }
            }
        }
    };

    private Map<Long, ExpressionPkg> updateCache;
    private ExpressionPkgsContract.Presenter presenter;
    private ExpressionPkgsContract.View view;

    /**
     * Registers the receiver at once, so the view's fragment must already have an activity; the
     * owner must later call unRegisterBroadcastReceiver with an activity to stop delivery.
     */
    public ExpressionPkgsStoreAdapter(ExpressionPkgsContract.Presenter presenter, ExpressionPkgsContract.View view, AdapterCallBack adapterCallBack) {
        this.adapterCallBack = adapterCallBack;
        account = presenter.getAccount();
        this.presenter = presenter;
        this.view = view;
        registerBroadcastReceiver(view.getFragment().getActivity());
    }

    /**
     * Stores the given list itself, not a copy; null is allowed and gives a count of 0.
     */
    public void setExpressionPkgList(List<ExpressionPkg> expressionPackageList) {
        this.expressionPackageList = expressionPackageList;
        updateItemCount();
        notifyDataSetChanged();
    }

    /**
     * Null or empty input is ignored with no refresh. Otherwise items are appended to the stored
     * list, which may be the list passed to setExpressionPkgList, so that list must accept addAll.
     */
    public void addExpressionPkgList(List<ExpressionPkg> expressionPackageList) {
        if (expressionPackageList != null && expressionPackageList.size() != 0) {
            if (this.expressionPackageList == null) {
                this.expressionPackageList = new ArrayList<>(expressionPackageList.size());
            }
            this.expressionPackageList.addAll(expressionPackageList);
            updateItemCount();
            notifyDataSetChanged();
        }
    }

    public int getLastItemPos() {
        return lastItemPos;
    }

    public ExpressionPkg getItem(int position) {
        // Returns null when no list is set; otherwise the position must be in range or the list
        // throws.
        return expressionPackageList != null ? updateByCache(expressionPackageList.get(position)) : null;
    }

    private void updateItemCount() {
        this.itemCount = expressionPackageList == null ? 0 : expressionPackageList.size();
    }

    /**
     * If updateCache holds an entry for this shop id, its shop status is copied onto the package
     * and the entry is removed, so each cached status is applied at most once.
     */
    private ExpressionPkg updateByCache(ExpressionPkg expressionPkg) {
        if (expressionPkg == null) return null;
        ExpressionPkg cacheEp = null;
        if (null != updateCache) {
            cacheEp = updateCache.remove(expressionPkg.getShopId());
        }
        if (null != cacheEp) {
            expressionPkg.setShopStatus(cacheEp.getShopStatus());
        }
        return expressionPkg;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts must contain every view id that ExpressionPkgItemHolder looks up.
        int layoutId = R.layout.item_expression_store_layout;
        if (Utils.isTB()) {
            layoutId = R.layout.item_expression_store_layout_st;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ExpressionPkgItemHolder(v, adapterCallBack);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        lastItemPos = position;

        ExpressionPkg expressionPkg = getItem(position);

        if (expressionPkg != null) {
            // The receiver later compares this user id with the account lid, so it must be set
            // before the button handler sees the package.
            expressionPkg.setUserId(account.getLid());

            ExpressionPkgItemHolder expressionPkgItemHolder = (ExpressionPkgItemHolder) holder;

            expressionPkgItemHolder.id_2 = expressionPkg.getShopId();
            expressionPkgItemHolderCache.put(expressionPkgItemHolder.id_2, new WeakReference<>(expressionPkgItemHolder));

            ((ExpressionPkgItemHolder)holder).imgIcon.setImageViewUrl(expressionPkg.getLogoUrl(), false, false, 0);
            expressionPkgItemHolder.txtName.setText(expressionPkg.getTitle());
            expressionPkgItemHolder.txtSize.setText(Utils.formatFileSizeM(expressionPkg.getSize(), false));

            // Only the final row shows the bottom divider; with 3 items, position 2 shows
            // itemLineBottom and positions 0 and 1 show itemLine. Appends call
            // notifyDataSetChanged, so the former last row is rebound and switches back.
            if (position == itemCount - 1) {
                expressionPkgItemHolder.itemLineBottom.setVisibility(View.VISIBLE);
                expressionPkgItemHolder.itemLine.setVisibility(View.GONE);
            } else {
                expressionPkgItemHolder.itemLineBottom.setVisibility(View.GONE);
                expressionPkgItemHolder.itemLine.setVisibility(View.VISIBLE);
            }

            ExpressionPkgBtnHandler expressionPkgBtnHandler = expressionPkgItemHolder.expressionPkgBtnHandler;
            // The handler is created once per holder and reused on every rebind, with only its
            // package swapped.
            if (null == expressionPkgBtnHandler) {
                expressionPkgBtnHandler = new ExpressionPkgBtnHandler(expressionPkgItemHolder.btnAction, account, ExpressionPkgBtnHandler.STORE_STYLE);
                expressionPkgItemHolder.expressionPkgBtnHandler = expressionPkgBtnHandler;
            }
            expressionPkgBtnHandler.setExpressionPkg(expressionPkg);
        }
    }

    private static class ExpressionPkgItemHolder extends RecyclerView.ViewHolder {
        private ExpressionPkgBtnHandler expressionPkgBtnHandler;
        /**
         * Shop id of the package currently bound; the click listener reads it at tap time, so a
         * recycled holder reports its current package.
         */
        private long id_2;
        RoundedImageView imgIcon;
        TextView txtName;
        TextView txtSize;
        View itemLine;
        View itemLineBottom;
        Button btnAction;

        public ExpressionPkgItemHolder(View view, final AdapterCallBack adapterCallBack) {
            super(view);
            imgIcon = (RoundedImageView) view.findViewById(R.id.img_icon);
            txtName = (TextView) view.findViewById(R.id.txt_name);
            txtSize = (TextView) view.findViewById(R.id.txt_size);
            itemLine = view.findViewById(R.id.item_line);
            itemLineBottom = view.findViewById(R.id.item_line_bottom);
            btnAction = (Button) view.findViewById(R.id.btn_action);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterCallBack.onItemClick(id_2);
                }
            });
        }
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent within this app; the filter admits just
     * the USER_EXPRESSION_PKGS action handled by UIReceiver.
     */
    private void registerBroadcastReceiver(Activity activity){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("USER_EXPRESSION_PKGS");
        LocalBroadcastManager.getInstance(activity).registerReceiver(UIReceiver, intentFilter);
    }

    public void unRegisterBroadcastReceiver(Activity activity) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(UIReceiver);
    }

    public interface AdapterCallBack {
        void onItemClick(long pkgId);
    }
}

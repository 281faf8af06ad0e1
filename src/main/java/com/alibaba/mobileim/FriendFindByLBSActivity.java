/*
 * Shows a list of nearby users found by location and acts as the LbsView for an LbsPresenter. init
 * creates the presenter, wraps its ContactList in a UserColumnAdapter with a distance indexer, and
 * registers the adapter as a list listener before calling presenter.start(). The LbsView callbacks
 * (onProcess, finishProcess, showLocation, showLbsHint, showLbsSetDialog) update progress, empty
 * state, location text and dialogs. Title buttons, row clicks and returned activity results are
 * handed to the presenter. onDestroy detaches the adapter, dismisses whichever dialogs exist and
 * stops the presenter.
 */
package com.alibaba.mobileim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.adapter.UserColumnAdapter;
import com.alibaba.mobileim.adapter.UserDistanceIndexer;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.ContactList;
import unnamed.LbsPresenter;
import unnamed.LbsView;
import unnamed.AppConfig;
import unnamed.SetLocationCancelListener;
import unnamed.SetLocationConfirmListener;
import unnamed.ClearLocationCancelListener;
import unnamed.ClearLocationConfirmListener;
import unnamed.NotShowCheckListener;
import unnamed.NotShowOkListener;
import unnamed.NotShowCancelListener;

public class FriendFindByLBSActivity extends BaseActivity implements LbsView,
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Request code compared in onActivityResult: a cancelled result carrying this code makes the
     * presenter refresh the location.
     */
    private final static int setLocationCode = 321;

    public static final String LBS_TAG = "LBS";
    private TextView location;
    private ListView friendListView;
    /**
     * Created on the first onProcess and reused afterwards; finishProcess and onDestroy dismiss
     * it.
     */
    public ProgressDialog searchPromptDialog = null;
    public Handler handler = new Handler();
    private UserColumnAdapter adapter;
    /**
     * Largest visibleItemCount seen by onScroll so far; it only grows and is handed to the
     * adapter.
     */
    private int max_visible_item_count = 0;
    private ContactList list;

    public boolean isNotShow;

    /**
     * Ids passed to showDialog and matched in onCreateDialog to choose which dialog to build.
     */
    private static final int setLocationDialogID = 0;
    private static final int clearLocationDialogID = 1;
    public AlertDialog notShowDialog;
    private AlertDialog clearLocationDialog;
    private AlertDialog setLocationDialog;

    public LbsPresenter presenter;

    @Override
    public void finishProcess() {
        // The isFinishing guard keeps dialogs and views from being touched while the activity is
        // closing.
        if (!this.isFinishing()) {
            if (searchPromptDialog != null) {
                searchPromptDialog.dismiss();
            }
            // The getEmptyView check means later empty searches reuse the view already added
            // instead of stacking another one.
            if ((list == null || list.size() == 0) && friendListView.getEmptyView() == null) {
                // The empty view is added once, the first time a search ends with no users. It starts GONE
                // because setEmptyView lets the ListView show it once the adapter is empty.
                View emptyView = View.inflate(this, R.layout.list_emtpy_view, null);
                TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
                emptyText.setText(R.string.find_friend_LBS_noresult);
                emptyView.setVisibility(View.GONE);
                // The view fills the list's parent below R.id.title; the BELOW rule only takes
                // effect if that parent is a RelativeLayout holding the title.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, R.id.title);
                ((ViewGroup) friendListView.getParent()).addView(emptyView, params);
                friendListView.setEmptyView(emptyView);
            }
        }
    }

    @Override
    public void onProcess(int max) {
        if (!this.isFinishing()) {
            // The first call builds an indeterminate, cancelable progress dialog; later calls
            // reset the message and show the same instance again.
            if (searchPromptDialog == null) {
                searchPromptDialog = ProgressDialog.show(this,
                        getResources().getString(R.string.setting_hint),
                        getResources().getString(R.string.lbs_search), true, true);
                // Back can cancel the search prompt, but a touch outside it cannot.
                searchPromptDialog.setCanceledOnTouchOutside(false);
            } else {
                searchPromptDialog.setMessage(getResources().getString(R.string.lbs_search));
                searchPromptDialog.show();
            }
        }
    }

    private final void init() {
        // Order matters: the adapter is registered on the list before presenter.start(), so list
        // changes after start already reach it.
        presenter = new LbsPresenter(this, this);
        list = presenter.getList();
        adapter = new UserColumnAdapter(this, list);
        // The indexer is built over the same list the adapter shows, so its sections follow the
        // adapter's rows.
        UserDistanceIndexer indexer = new UserDistanceIndexer(list, getResources());
        adapter.setIndexer(indexer);
        list.addListener(adapter);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.title_finish).setOnClickListener(this);
        location = (TextView) this.findViewById(R.id.location_hint);
        friendListView = (ListView) this.findViewById(R.id.friendlist);
        friendListView.setOnItemClickListener(this);
        friendListView.setOnScrollListener(this);
        friendListView.setAdapter(adapter);
        presenter.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page statistics are only set up when AppConfig.statDisabled is false.
        if (!AppConfig.statDisabled) {
            setNeedTBS(true);
            createPage("附近的人");
        }
        // The layout must be set before init, because init looks up its views by id.
        this.setContentView(R.layout.friend_find_lbs);
        init();
    }

    @Override
    public void showLbsHint() {
        // The hint dialog is built once on first use and reused on later calls.
        if (notShowDialog == null) {
            initNotShowDialog();
        }
        // Each show rewrites the window attributes: horizontal offset 0, vertical offset -50 and
        // alpha 0.8, which makes the whole dialog window partly transparent.
        Window dialogWindow = notShowDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 设置x坐标
        lp.y = -50; // 设置y坐标
        lp.alpha = 0.8f;

        dialogWindow.setAttributes(lp);
        // Tells the dialog about the changed attributes before it is shown.
        notShowDialog.onWindowAttributesChanged(lp);
        notShowDialog.show();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.
     * widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
        // Only the row position goes to the presenter; the clicked view and row id are not passed
        // on.
        presenter.onItemClick(position);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.title_back:
                finish();
                break;

            case R.id.title_finish:
                // A click statistic is recorded before the confirmation dialog opens.
                TBS.Page.ctrlClicked(CT.Button, "点清除位置信息");
                showClearLbsDialog();
                break;

            default:
                break;
        }

    }

    @Override
    public void showLocation(String locationStr) {

        location.setVisibility(View.VISIBLE);
        location.setText(locationStr);
    }

    /**
     * The screen closes right after the presenter is asked to clear the location, without waiting
     * for any result.
     */
    public final void clearUserLocation() {

        presenter.clearLocation();
        finish();
    }

    public void showClearLbsDialog() {
        showDialog(clearLocationDialogID);
    }

    @Override
    public void showLbsSetDialog() {
        showDialog(setLocationDialogID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result only matters for setLocationCode; other cancelled requests are
        // ignored. An OK result for any request passes userId and isFriend (0 when the extra is
        // absent) to the presenter.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == setLocationCode) {
                presenter.refreshLocation();
            }
        } else if (resultCode == RESULT_OK) {
            String userId = data.getStringExtra("userId");
            int isFriend = data.getIntExtra("isFriend", 0);
            presenter.onActivityResult(userId, isFriend);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        Dialog dialog;
        switch (id) {
            case setLocationDialogID:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.location_set))
                        .setCancelable(true)
                        .setPositiveButton(R.string.confirm, new SetLocationConfirmListener(this))
                        .setNegativeButton(R.string.cancel,
                                new SetLocationCancelListener(this));
                setLocationDialog = builder.create();
                dialog = setLocationDialog;
                break;

            case clearLocationDialogID:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.clear_location_hint)
                        .setCancelable(false)
                        .setPositiveButton(R.string.clear_location,
                                new ClearLocationConfirmListener(this))
                        .setNegativeButton(R.string.cancel,
                                new ClearLocationCancelListener(this))
                        .setTitle(R.string.setting_hint);
                clearLocationDialog = builder.create();
                dialog = clearLocationDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Running maximum: visible counts of 8, 12 then 10 give 8, 12, 12.
        max_visible_item_count = max_visible_item_count >= visibleItemCount ? max_visible_item_count
                : visibleItemCount;
        if (adapter != null) {
            adapter.setMaxVisibleItem(max_visible_item_count);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Async loading runs only once scrolling comes to rest, not during a drag or fling.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null) {
            adapter.loadAsyncTask();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before the adapter is recycled and nulled, so the list stops
        // notifying an adapter that is being torn down.
        if (list != null) {
            list.removeListener(adapter);
        }
        if (adapter != null) {
            adapter.recycle();
            adapter = null;
        }
        // Every dialog that was created is dismissed so no dialog window stays attached to the
        // destroyed activity.
        if (clearLocationDialog != null) {
            clearLocationDialog.dismiss();
        }
        if (notShowDialog != null) {
            notShowDialog.dismiss();
        }
        if (searchPromptDialog != null) {
            searchPromptDialog.dismiss();
        }
        if (setLocationDialog != null) {
            setLocationDialog.dismiss();
        }
        presenter.stop();
    }

    /**
     * Builds the custom hint dialog from an inflated layout with a checkbox and two buttons; each
     * listener gets this activity, and the checkbox listener also gets the checkbox. The result is
     * stored in notShowDialog, which showLbsHint reads.
     */
    private Dialog initNotShowDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.friend_find_lbs_dialog, null);
        CheckBox next = (CheckBox) view.findViewById(R.id.prompt_next);
        final Button ok = (Button) view.findViewById(R.id.not_show_ok);
        final Button cancel = (Button) view.findViewById(R.id.not_show_cancel);

        next.setOnClickListener(new NotShowCheckListener(this, next));
        ok.setOnClickListener(new NotShowOkListener(this));
        cancel.setOnClickListener(new NotShowCancelListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        notShowDialog = builder.create();
        // A touch outside the hint dialog does not close it; only its buttons or Back do.
        notShowDialog.setCanceledOnTouchOutside(false);
        return notShowDialog;
    }
}

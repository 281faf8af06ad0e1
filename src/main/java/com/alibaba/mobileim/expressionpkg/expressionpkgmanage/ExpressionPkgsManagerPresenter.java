/*
 * Runs the screen where a user manages downloaded expression packages: it loads the list through a
 * use case, deletes single packages, lets the user reorder packages by drag, and saves the new
 * order. Every UI change goes out through the View and AdapterView interfaces. Methods shaped like
 * ItemTouchHelper.Callback hooks (getgetMovementFlags, onMove, onSelectedChanged, clearView) drive
 * the drag. Shared state is mExpressionPkgs, which the adapter reads through getmExpressionPkgs,
 * and mStatus, which decides whether rows show delete buttons or drag handles. initView must run
 * before onCreate or any other call, because they use the views and colors it stores.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgmanage;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.alibaba.mobileim.expressionpkg.Injection;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetAllExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg.DeleteExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg.GetAllExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg.UpdateExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.expressionpkg.utils.ExpressionPkgManager;
import com.alibaba.mobileim.expressionpkg.utils.Utils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.roam.RoamCenter;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.expressionpkg.XExpressionPkgKitImpl;
import com.alibaba.sdk.android.expression.R;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpressionPkgsManagerPresenter {
    private Account account;
    private final UserContext mUserContext;
    /**
     * The same list instance the adapter reads. Loads, deletes and drags change it in place, so
     * each change is followed by an adapter notification.
     */
    private ArrayList<ExpressionPkg> mExpressionPkgs = new ArrayList<>();
    private final UseCaseHandler mUseCaseHandler;
    //0初始状态、1编辑状态、2排序状态
    private int mStatus = INIT_STATUS;
    /**
     * Status flow as driven below: INIT_STATUS until the sort button is pressed (SORT_STATUS). A
     * long press while sorting gives SORT_ING_STATUS. A successful save gives DELETE_STATUS, and a
     * successful delete gives DELETE_ING_STATUS. Only the two sort values make rows show drag
     * handles.
     */
    public static final int INIT_STATUS = 0;
    public static final int DELETE_STATUS = 1;
    public static final int SORT_STATUS = 2;
    public static final int SORT_ING_STATUS = 3;
    public static final int DELETE_ING_STATUS = 4;
    /**
     * Scratch copy used by handleDeleteClick to take out the item to delete without touching the
     * displayed list before the server confirms.
     */
    ArrayList<ExpressionPkg> tempRes = new ArrayList<>();
    private View mView;
    private AdapterView mAdapterView;
    /**
     * Resolved once in initView from resources and reused for button text and drag highlighting.
     */
    private int colorWhite;
    private int halfColorWhite;
    private int colorBlue;
    private int colorOrange;
    private int colorGray;

    public interface View {
        Context getContext();

        void sortBtnSetText(String text);

        void firstTipSetText(String text);

        void hideLoadingLayout();

        void vibrate(int time);

        void sortBtnSetTextColor(int color);

        void finish();

        void showNoExpressionLayout();

        void startDrag(ExpressionPkgsManagerAdapter.ViewHolder vh);

        void showLoadingLayout();
    }

    public interface AdapterView {
        void showLongLine(RecyclerView.ViewHolder viewHolder);

        void hideLongLine(RecyclerView.ViewHolder viewHolder);

        void notifyItemMoved(int fromPosition, int toPosition);

        void notifyDatasetChange();

        void showDeleteBtn(ExpressionPkgsManagerAdapter.ViewHolder vh);


        void animateShowSlideBtn(ExpressionPkgsManagerAdapter.ViewHolder vh);

        void showSlideBtn(ExpressionPkgsManagerAdapter.ViewHolder vh);

        void hideSlideBtn(ExpressionPkgsManagerAdapter.ViewHolder vh);

        void hideDeleteBtn(ExpressionPkgsManagerAdapter.ViewHolder vh);

        void animateHideSlideBtn(ExpressionPkgsManagerAdapter.ViewHolder vh);
    }

    /**
     * The handler is required and fails fast if null. The account is read once from the user
     * context and used for every request and the roam sync.
     */
    ExpressionPkgsManagerPresenter(UseCaseHandler useCaseHandler, UserContext mUserContext) {
        this.mUseCaseHandler = ActivityUtils.checkNotNull(useCaseHandler, "usecaseHandler cannot be null");
        this.mUserContext = mUserContext;
        this.account = this.mUserContext.getIMCore().getWxAccount();
    }

    /**
     * Stores the two view targets and resolves the colors; needs a View whose getContext is
     * already usable.
     */
    public void initView(View view, AdapterView adapterView) {
        this.mView = view;
        this.mAdapterView = adapterView;
        colorWhite = ContextCompat.getColor(mView.getContext(), R.color.aliwx_color_white);
        halfColorWhite = ContextCompat.getColor(mView.getContext(), R.color.ex_ddffffff);
        // colorGray comes from a different resource when Utils.isTB() is true.
        if (Utils.isTB()) {
            colorGray = ContextCompat.getColor(mView.getContext(), R.color.L);
        } else {
            colorGray = ContextCompat.getColor(mView.getContext(), R.color.ex_5f646e);
        }
        colorBlue = ContextCompat.getColor(mView.getContext(), R.color.ex_3089dc);
        colorOrange = ContextCompat.getColor(mView.getContext(), R.color.O_orange_light);
    }

    /**
     * Rows show a delete button in every status except the two sort statuses, where the drag
     * handle replaces it.
     */
    public void onBindViewHolder(ExpressionPkgsManagerAdapter.ViewHolder vh) {
        if (mStatus != SORT_STATUS && mStatus != SORT_ING_STATUS) {
            mAdapterView.hideSlideBtn(vh);
            mAdapterView.showDeleteBtn(vh);
        } else {
            mAdapterView.showSlideBtn(vh);
            mAdapterView.hideDeleteBtn(vh);
        }

        // The slide-in animation plays only in SORT_STATUS, not SORT_ING_STATUS, so rows rebound
        // during a drag keep their handles without replaying the animation.
        if (mStatus == SORT_STATUS) {
            mAdapterView.animateShowSlideBtn(vh);
        }

        // DELETE_STATUS is set after a successful save, so the next rebind animates the handles
        // away as the screen leaves sort mode.
        if (mStatus == DELETE_STATUS) {
            mAdapterView.animateHideSlideBtn(vh);
        }
    }

    public void onCreate() {
        loadUserExpressionPkgs();
    }

    public void onStop() {
        // Asks RoamCenter to sync the roaming directory for this account each time the screen
        // stops.
        RoamCenter.getInstance().syncRoamDir(account, 0L, true, true, null);
    }

    /**
     * Shows the loading layout, then fetches every package for the account. The list is replaced
     * only on success; on error the loading layout is hidden and the old list stays.
     */
    public void loadUserExpressionPkgs() {
        mView.showLoadingLayout();
        GetAllExpressionPkgs.RequestValues requestValues = new GetAllExpressionPkgs.RequestValues(account);
        mUseCaseHandler.execute(Injection.providedGetAllExpressionPkgs(mView.getContext().getApplicationContext()), requestValues,
                1, new UseCase.UseCaseCallback<GetAllExpressionPkgs.ResponseValue>() {

                    @Override
                    public void onSuccess(GetAllExpressionPkgs.ResponseValue response) {
                        mView.hideLoadingLayout();
                        ResponseGetAllExpressionPkgs responseGetAllExpressionPkgs = response.getResponseGetAllExpressionPkgs();
                        // A response whose userId differs from the current account's lid is
                        // ignored entirely, so the list and loading-free view are left as they
                        // were.
                        if (account.getLid().equals(responseGetAllExpressionPkgs.userId)) {
                            mExpressionPkgs.clear();
                            mExpressionPkgs.addAll(responseGetAllExpressionPkgs.getExpressionPkgs());
                            List<ExpressionPkg> needDeleteExpressionPkgs = new ArrayList<>();
                            for (int i = 0; i < mExpressionPkgs.size(); i++) {
                                ExpressionPkg expressionPkg = mExpressionPkgs.get(i);
                                // Packages with pid 1 or 2 are never shown here. They are gathered
                                // first and removed after the loop, because removing inside an
                                // index loop would skip the element that shifts into place.
                                if (expressionPkg.getPid() == 1L || expressionPkg.getPid() == 2L) {
                                    needDeleteExpressionPkgs.add(expressionPkg);
                                }
                            }
                            mExpressionPkgs.removeAll(needDeleteExpressionPkgs);
                            // The adapter is still notified after showing the empty layout, so any
                            // old rows are cleared.
                            if (mExpressionPkgs.isEmpty()) {
                                mView.showNoExpressionLayout();
                            }
                            mAdapterView.notifyDatasetChange();
                        }

                    }

                    @Override
                    public void onError(GetAllExpressionPkgs.ResponseValue error) {
                        mView.hideLoadingLayout();

                    }

                    @Override
                    public void onWaiting(GetAllExpressionPkgs.ResponseValue response) {
                    }

                    @Override
                    public void onProgress(GetAllExpressionPkgs.ResponseValue response) {
                    }

                    @Override
                    public void onCancel(GetAllExpressionPkgs.ResponseValue response) {
                    }

                    @Override
                    public void onPaused(GetAllExpressionPkgs.ResponseValue response) {
                    }
                });

    }

    /**
     * Runs on a worker thread: it rewrites modify times to match the current on-screen order, then
     * sends the whole list to the update use case.
     */
    public void saveUserExpressionPkgs() {
        mView.showLoadingLayout();
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                // Reassign the existing modify times in ascending order to match the current list order
                List<Long> times = new ArrayList<>();
                for (int j = 0; j < mExpressionPkgs.size(); j++) {
                    times.add(mExpressionPkgs.get(j).getModifyTime());
                }
                // Example: items in order A, B, C with times 30, 10, 20 sort to 10, 20, 30. A gets
                // 10, B gets 20 and C gets 30, so ascending time now matches list position. No new
                // timestamps are made.
                Collections.sort(times);
                for (int i = 0; i < times.size(); i++) {
                    mExpressionPkgs.get(i).setModifyTime(times.get(i));
                }

                UpdateExpressionPkgs.RequestValues requestValues =
                        new UpdateExpressionPkgs.RequestValues(account, mExpressionPkgs);
                mUseCaseHandler.execute(Injection
                        .providedUpdateExpressionPkgs(mView.getContext().getApplicationContext()), requestValues,
                        1, new UseCase.UseCaseCallback<UpdateExpressionPkgs.ResponseValue>() {

                            @Override
                            public void onSuccess(UpdateExpressionPkgs.ResponseValue response) {
                                // On success the screen returns to normal mode: mStatus becomes
                                // DELETE_STATUS and the button and tip return to their non-sort
                                // labels. The rebind then hides the drag handles.
                                mStatus = DELETE_STATUS;
                                mView.sortBtnSetText("排序");
                                if (Utils.isQianNiu()) {
                                    mView.sortBtnSetTextColor(colorWhite);
                                } else {
                                    mView.sortBtnSetTextColor(colorWhite);
                                }
                                mView.firstTipSetText("已下载的表情");
                                mView.hideLoadingLayout();
                                mAdapterView.notifyDatasetChange();
                            }

                            @Override
                            public void onError(UpdateExpressionPkgs.ResponseValue error) {
                                // On failure mStatus stays in a sort status, so the user can press
                                // the button again to retry the save.
                                Utils.showShort(mView.getContext(), "表情排序失败");
                                mView.hideLoadingLayout();
                            }

                            @Override
                            public void onWaiting(UpdateExpressionPkgs.ResponseValue response) {

                            }

                            @Override
                            public void onProgress(UpdateExpressionPkgs.ResponseValue response) {

                            }

                            @Override
                            public void onCancel(UpdateExpressionPkgs.ResponseValue response) {

                            }

                            @Override
                            public void onPaused(UpdateExpressionPkgs.ResponseValue response) {

                            }
                        });
            }
        });
    }

    /**
     * Deletes the package at the given adapter position, one at a time. The visible list changes
     * only after the delete use case succeeds.
     */
    public void handleDeleteClick(final int position) {
        UTWrapper.controlClick(ActivityUtils.currentPage, "Expression_ExpressionShop_Delete");
        mView.showLoadingLayout();
        tempRes.clear();
        tempRes.addAll(mExpressionPkgs);
        // Only the removed element is used; tempRes just lets the item be taken out without
        // altering mExpressionPkgs.
        final ExpressionPkg expressionPkg = tempRes.remove(position);
        ArrayList<ExpressionPkg> onDeleteExpressionPkgs;
        onDeleteExpressionPkgs = new ArrayList<>();
        onDeleteExpressionPkgs.add(expressionPkg);

        DeleteExpressionPkgs.RequestValues requestValues =
                new DeleteExpressionPkgs.RequestValues(account, onDeleteExpressionPkgs);
        mUseCaseHandler.execute(Injection
                .providedDeleteExpressionPkgs(mView.getContext().getApplicationContext()), requestValues,
                1, new UseCase.UseCaseCallback<DeleteExpressionPkgs.ResponseValue>() {

                    @Override
                    public void onSuccess(DeleteExpressionPkgs.ResponseValue response) {
                        mStatus = DELETE_ING_STATUS;
                        // Removes by the same position captured at click time, which assumes the
                        // list was not reordered or reloaded while the request ran.
                        mExpressionPkgs.remove(position);
                        mAdapterView.notifyDatasetChange();
                        mView.hideLoadingLayout();
                    }

                    @Override
                    public void onError(DeleteExpressionPkgs.ResponseValue error) {
                        Utils.showShort(mView.getContext(), "删除表情失败");
                        mView.hideLoadingLayout();
                    }

                    @Override
                    public void onWaiting(DeleteExpressionPkgs.ResponseValue response) {

                    }

                    @Override
                    public void onProgress(DeleteExpressionPkgs.ResponseValue response) {

                    }

                    @Override
                    public void onCancel(DeleteExpressionPkgs.ResponseValue response) {

                    }

                    @Override
                    public void onPaused(DeleteExpressionPkgs.ResponseValue response) {

                    }
                });
    }


    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ExpressionPkg> getmExpressionPkgs() {
        return mExpressionPkgs;
    }

    /**
     * Allows drag up and down only when the RecyclerView uses a LinearLayoutManager; otherwise
     * dragging is off. Swiping is always off.
     */
    public int getgetMovementFlags(ItemTouchHelper.Callback callback, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        } else {
            dragFlags = 0;
        }
        int swipeFlags = 0;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * Moves the item by swapping it step by step with each neighbour. Example: from 1 to 3 swaps
     * (1,2) then (2,3), so the item lands at 3 and the old items 2 and 3 shift up to 1 and 2.
     * Returns true so the move is always accepted.
     */
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        if (fromPosition < toPosition) {
            //分别把中间所有的item的位置重新交换
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mExpressionPkgs, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mExpressionPkgs, i, i - 1);
            }
        }


        // Only a move notification is sent, not a full refresh, so the row animates to its new
        // slot.
        mAdapterView.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * A row being dragged gets the half-transparent white background and returns to solid white
     * when the drag ends; a null holder is ignored.
     */
    public void onSelectedChanged(RecyclerView.ViewHolder vh, int actionState) {
        if (vh != null) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                vh.itemView.setBackgroundColor(halfColorWhite);
            } else {
                vh.itemView.setBackgroundColor(colorWhite);
            }
        }
    }

    /**
     * After a drag ends, the dragged row is reset to white. Among the currently attached children,
     * only the last one shows the long divider, since the order may have changed.
     */
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder vh) {
        vh.itemView.setBackgroundColor(colorWhite);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (i == (recyclerView.getChildCount() - 1)) {
                mAdapterView.showLongLine(recyclerView.getChildViewHolder(recyclerView.getChildAt(i)));
            } else {
                mAdapterView.hideLongLine(recyclerView.getChildViewHolder(recyclerView.getChildAt(i)));
            }
        }
    }

    /**
     * A long press starts a drag only in a sort status. It moves the status to SORT_ING_STATUS,
     * vibrates for 200 and returns true to consume the press. Otherwise it returns false so the
     * press is not handled here.
     */
    public boolean handleDragableContentLongClick(final ExpressionPkgsManagerAdapter.ViewHolder vh) {
        if (mStatus == SORT_STATUS || mStatus == SORT_ING_STATUS) {
            mStatus = SORT_ING_STATUS;
            mView.vibrate(200);
            mView.startDrag(vh);
            return true;
        }
        return false;
    }

    public void handleBackBtnClick() {
        mView.finish();
    }

    /**
     * Acts as a toggle. In either sort status it saves the order, and the save's success callback
     * leaves sort mode. Otherwise it enters SORT_STATUS, relabels the button and tip, and
     * refreshes so every row switches to drag handles.
     */
    public void handleSortBtnClick() {
        if (mStatus == SORT_ING_STATUS || mStatus == SORT_STATUS) {
            saveUserExpressionPkgs();
        } else {
            UTWrapper.controlClick(ActivityUtils.currentPage, "Expression_ExpressionShop_Sort");
            mStatus = SORT_STATUS;
            mView.sortBtnSetText("完成");
            if (Utils.isTB()) {
                // Orange is used only when Utils.isTB() is true; every other case uses white.
                mView.sortBtnSetTextColor(colorOrange);
            } else if (Utils.isQianNiu()) {
                mView.sortBtnSetTextColor(colorWhite);
            } else {
                mView.sortBtnSetTextColor(colorWhite);
            }

            mView.firstTipSetText("已下载的表情 (长按可移动)");
            mAdapterView.notifyDatasetChange();
        }
    }

    /**
     * Finishes this screen, then opens the package store with the same context, passing the user
     * context under the "user_context" extra.
     */
    public void handleGotoDownloadBtnClick() {
        mView.finish();
        Intent intent = new XExpressionPkgKitImpl().getExpressionPkgStoreActivityIntent(mView.getContext());
        intent.putExtra("user_context", mUserContext);
        mView.getContext().startActivity(intent);
    }

    /**
     * Both resource getters defer to the customizer held by ExpressionPkgManager.
     */
    public int getEmptyImageResId() {
        return ExpressionPkgManager.getInstance().getExpressionPkgCustomizer().getManageActivityEmptyImageResId();
    }

    public int getDownloadButtonBackgroundColorId() {
        return ExpressionPkgManager.getInstance().getExpressionPkgCustomizer().getDownloadButtonBackgroundColorResId();
    }
}

/*
 * Drives one download button for an expression package. It reads the package's status from
 * ExpressionPkgController, then styles and labels the button for that status. On a click it either
 * starts a download-and-unzip or acts on the current state. Styling takes one of two paths chosen
 * by Utils.isTB(), and inside the second path by the style value given at construction. Downloads
 * run through UseCaseHandler with the static StaticCallback, which reports progress, failure and
 * completion only as local broadcasts on the USER_EXPRESSION_PKGS action, carrying pkgId, progress
 * and expressionPkgStatus. Button updates are skipped until setExpressionPkg supplies a package.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgstore;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.alibaba.mobileim.expressionpkg.Injection;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseDownloadUnzipExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressiondownload.DownloadUnzipExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.status.ExpressionPkgDownloadUnzipError;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.remote.jdy.ExpressionPkgController;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.expressionpkg.utils.Utils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.roam.RoamCenter;
import com.alibaba.sdk.android.expression.R;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.HashSet;

public class ExpressionPkgBtnHandler {

    private static final String TAG = "ExpressionActionBtn";
    /**
     * These style values are compared against the style field only in the Utils.isTB() branch of
     * updateActionBtn, and any value other than STORE_STYLE gets the larger rounded look there.
     */
    public static int STORE_STYLE = 1;
    public static int DETAIL_STYLE = 2;

    private Button btnAction;
    private ExpressionPkg expressionPkg;
    private Account account;
    private int style;
    /**
     * Holds the shop ids whose download was started from this handler and has not yet ended. A
     * click on status 2 is ignored while the id is present, and updateActionBtn removes the id on
     * status 3 or 6, so repeated taps cannot queue the same package twice.
     */
    private HashSet<Long> downloadUzipingSet = new HashSet<>();

    /**
     * Wires the click listener at once, so the button responds before setExpressionPkg has run.
     * The account supplies the user id stamped on packages and is passed into each download
     * request.
     */
    public ExpressionPkgBtnHandler(Button btnAction, Account account, int style) {
        this.btnAction = btnAction;
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionBtnClick();
            }
        });
        this.style = style;
        this.account = account;
    }

    /**
     * Rereads the status from the controller on every click instead of trusting what the button
     * shows, then lets clickable() veto it before dispatching.
     */
    private void onActionBtnClick() {
        int expressionPkgStatus = getExpressionPkgStatus();
        if (!clickable(expressionPkgStatus)) {
            return;
        }
        // Status 2 starts a download, 3 redraws the button, and 4 and 5 go to pause() and
        // resume(); any other value falls through and does nothing.
        switch (expressionPkgStatus) {
            case 2:
                // The shop id is checked and added before logging and starting the download, so a
                // second tap during the same download only reaches break.
                if (!downloadUzipingSet.contains(expressionPkg.getShopId())) {
                    downloadUzipingSet.add(expressionPkg.getShopId());
                    UTWrapper.controlClick(ActivityUtils.currentPage,
                            "Expression_ExpressionShop_Download");
                    downloadUnzip(expressionPkg);
                }
                break;
            case 3:
                setDownloaded(false);
                // Redraws with status 3 and progress -1, which updateActionBtn does not read for
                // that status.
                updateActionBtn(expressionPkgStatus, -1);
                break;
            case 4:
                pause();
                break;
            case 5:
                resume();
                break;
        }
    }

    private void setDownloaded(boolean b) {
    }

    private void pause() {
    }

    private void resume() {
    }

    /**
     * This is a hook for subclasses to block clicks per status; the base class accepts every
     * status.
     */
    protected boolean clickable(int status) {
        return true;
    }


    /**
     * Compares by reference, so passing the same object again only redraws the button. A new
     * object is first stamped with the account's lid as its user id.
     */
    public void setExpressionPkg(ExpressionPkg expressionPkg) {
        if (expressionPkg != this.expressionPkg) {
            this.expressionPkg = expressionPkg;
            this.expressionPkg.setUserId(account.getLid());
        }
        updateActionBtn(getExpressionPkgStatus(), -1);
    }

    public ExpressionPkg getExpressionPkg() {
        return expressionPkg;
    }

    /**
     * Applies colour, background and label for a status. Progress is only used for statuses 4 and
     * 5, where it goes to the progress drawable. Statuses 3 and 6 are the values StaticCallback
     * broadcasts on success and error, and they also drop the shop id from downloadUzipingSet so
     * the package can be started again.
     */
    public void updateActionBtn(int status, int progress) {
        if (expressionPkg == null) {
            return;
        }
        // In this branch statuses 4 and 5 put a ProgressDrawable behind the button and show a bar
        // instead of a plain coloured button.
        if (!Utils.isTB()) {
            switch (status) {
                case 4:
                    btnAction.setTextColor(Color.WHITE);
                    updateDownloadPercent(progress);
                    break;
                case 3:
                    btnAction.setTextColor(Color.WHITE);
                    btnAction.setBackgroundResource(R.drawable.button_expression_downloaded_selector);
                    downloadUzipingSet.remove(expressionPkg.getShopId());
                    break;
                case 2:
                    btnAction.setTextColor(Color.WHITE);
                    btnAction.setBackgroundResource(R.drawable
                            .button_expression_download_selector);
                    break;
                case 5:
                    btnAction.setTextColor(Color.WHITE);
                    updateDownloadPercent(progress);
                    break;
                case 6:
                    btnAction.setTextColor(Color.WHITE);
                    btnAction.setBackgroundResource(R.drawable
                            .button_expression_download_selector);
                    downloadUzipingSet.remove(expressionPkg.getShopId());
                    break;
                default:
                    break;
            }
            String textContent = getTextContent(status);
            btnAction.setText(textContent);
        } else {
            // This branch has no progress drawable. Status 4 changes only colours and background,
            // and status 5 falls to default, so it keeps its previous background but still gets
            // its label replaced below.
            switch (status) {
                case 4:
                    // STORE_STYLE shows text only, with no background, while any other style gets
                    // the large rounded button.
                    if (style == STORE_STYLE) {
                        btnAction.setBackgroundDrawable(null);
                        btnAction.setTextColor(SysUtil.getApplication().getResources().getColor(R.color.A_orange));
                    } else {
                        btnAction.setBackgroundResource(R.drawable.button_round_orange_big);
                        btnAction.setTextColor(Color.WHITE);
                    }
                    break;
                case 3:

                    if (style == STORE_STYLE) {
                        btnAction.setBackgroundDrawable(null);
                        btnAction.setTextColor(SysUtil.getApplication().getResources().getColor(R.color.aliwx_color_gray_02));
                    } else {
                        btnAction.setBackgroundResource(R.drawable.button_round_orange_big_white);
                        btnAction.setTextColor(Color.WHITE);
                    }
                    downloadUzipingSet.remove(expressionPkg.getShopId());
                    break;
                case 2:
                    if (style == STORE_STYLE) {
                        btnAction.setBackgroundResource(R.drawable.button_round_orange);
                    } else {
                        btnAction.setBackgroundResource(R.drawable.button_round_orange_big);
                    }
                    btnAction.setTextColor(Color.WHITE);
                    break;
                case 6:
                    if (style == STORE_STYLE) {
                        btnAction.setBackgroundResource(R.drawable.button_round_orange);
                    } else {
                        btnAction.setBackgroundResource(R.drawable.button_round_orange_big);
                    }
                    btnAction.setTextColor(Color.WHITE);
                    downloadUzipingSet.remove(expressionPkg.getShopId());
                    break;
                default:
                    break;
            }
            String textContent = getTextContent(status);
            btnAction.setText(textContent);
        }
    }

    /**
     * Returns null for any status outside 2 to 6, and TextView.setText(null) then shows an empty
     * label. Statuses 2 and 6 share the download string. Status 4 has a fixed label only when
     * Utils.isTB() is true and is blank otherwise, where the progress drawable shows the state.
     */
    protected String getTextContent(int status) {
        String textContent = null;
        switch (status) {
            case 4:
                textContent = (Utils.isTB()) ? "下载中" : "";
                break;
            case 3:
                textContent = SysUtil.getApplication().getString(R.string.device_file_downloaded);
                break;
            case 2:
                textContent = SysUtil.getApplication().getString(R.string.download);
                break;
            case 5:
                textContent = SysUtil.getApplication().getString(R.string.device_file_paused);
                break;
            case 6:
                textContent = SysUtil.getApplication().getString(R.string.download);
                break;
        }
        return textContent;
    }

    /**
     * Reuses the button's background if it is already a ProgressDrawable, so successive progress
     * values move one bar instead of replacing it. The first call builds the drawable from two
     * colour resources and a corner-radius dimension.
     */
    private void updateDownloadPercent(int progress) {
        ProgressDrawable progressDrawable;
        if (btnAction.getBackground() instanceof ProgressDrawable) {
            progressDrawable = (ProgressDrawable) btnAction.getBackground();
        } else {
            progressDrawable = new ProgressDrawable(
                    ContextCompat.getColor(btnAction.getContext(), R.color.ex_d4d4d4),
                    ContextCompat.getColor(btnAction.getContext(), R.color.ex_3089dc),
                    SysUtil.getApplication().getResources().getDimensionPixelSize(R.dimen
                            .expression_download_btn_radius));
            progressDrawable.setScaleY(0.107f);
            // View.setBackground exists only from API 16 (Jelly Bean), so older devices need
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btnAction.setBackground(progressDrawable);
            } else {
                btnAction.setBackgroundDrawable(progressDrawable);
            }
        }
        progressDrawable.setPercent(progress);
    }

    /**
     * Builds a fresh controller for every query, so nothing is cached here and each click or
     * redraw sees the controller's current answer.
     */
    public int getExpressionPkgStatus() {
        ExpressionPkgController controller = new ExpressionPkgController();
        return controller.getExpressionPkgStatus(expressionPkg);
    }

    /**
     * Starts the download-and-unzip use case for the package with this handler's account, and the
     * 1 is passed to execute unchanged. Results reach listeners only through the broadcasts
     * StaticCallback sends, not by touching this handler's button.
     */
    private void downloadUnzip(final ExpressionPkg expressionPkg) {
        DownloadUnzipExpressionPkg.RequestValues requestValues = new DownloadUnzipExpressionPkg
                .RequestValues(account, expressionPkg);
        DownloadUnzipExpressionPkg useCase = Injection
                .provideDownloadUnzipExpressionPkg(SysUtil.getApplication());
        UseCaseHandler.getInstance().execute(useCase, requestValues,
                1, new StaticCallback() {
                    @Override
                    public void onSuccess(DownloadUnzipExpressionPkg.ResponseValue responseValue) {
                        super.onSuccess(responseValue);
                        RoamCenter.getInstance().addShopToRoam(account, responseValue
                                .getDownloadUnzipExpressionPkgResponse().getExpressionPkg());
                    }
                });
    }

    /**
     * Being static, the callback keeps no reference to a handler or its button. Each callback
     * turns a use-case result into a USER_EXPRESSION_PKGS broadcast keyed by shop id, and the
     * receiver decides what to redraw. onWaiting, onCancel and onPaused send nothing.
     */
    public static class StaticCallback implements UseCase.UseCaseCallback<DownloadUnzipExpressionPkg.ResponseValue> {
        @Override
        public void onWaiting(DownloadUnzipExpressionPkg.ResponseValue responseValue) {

        }

        @Override
        public void onProgress(DownloadUnzipExpressionPkg.ResponseValue responseValue) {
            ResponseDownloadUnzipExpressionPkg downloadUnzipExpressionPkgResponse = responseValue
                    .getDownloadUnzipExpressionPkgResponse();
            ExpressionPkg expressionPkg = downloadUnzipExpressionPkgResponse.getExpressionPkg();
            int progress = downloadUnzipExpressionPkgResponse.getProgress();

            Intent intent = new Intent("USER_EXPRESSION_PKGS");
            intent.putExtra("pkgId", expressionPkg.getShopId());
            intent.putExtra("progress", progress);
            intent.putExtra("expressionPkgStatus", 4);
            LocalBroadcastManager.getInstance(SysUtil.getApplication()).sendBroadcast(intent);
        }

        @Override
        public void onError(DownloadUnzipExpressionPkg.ResponseValue responseValue) {
            Utils.showShort(SysUtil.getApplication(), new ExpressionPkgDownloadUnzipError
                    (1).getMsg());
            ExpressionPkg expressionPkg = responseValue.getDownloadUnzipExpressionPkgResponse().getExpressionPkg();

            Intent intent = new Intent("USER_EXPRESSION_PKGS");
            intent.putExtra("pkgId", expressionPkg.getShopId());
            intent.putExtra("progress", -1);
            intent.putExtra("expressionPkgStatus", 6);
            LocalBroadcastManager.getInstance(SysUtil.getApplication()).sendBroadcast(intent);
        }

        @Override
        public void onCancel(DownloadUnzipExpressionPkg.ResponseValue responseValue) {

        }

        @Override
        public void onPaused(DownloadUnzipExpressionPkg.ResponseValue responseValue) {

        }

        @Override
        public void onSuccess(DownloadUnzipExpressionPkg.ResponseValue responseValue) {
            responseValue.getDownloadUnzipExpressionPkgResponse().getList();
            ExpressionPkg expressionPkg = responseValue.getDownloadUnzipExpressionPkgResponse().getExpressionPkg();

            //通知刷新我的表情包界面
            Intent intent = new Intent("USER_EXPRESSION_PKGS");
            intent.putExtra("pkgId", expressionPkg.getShopId());
            intent.putExtra("progress", 100);
            intent.putExtra("expressionPkgStatus", 3);
            LocalBroadcastManager.getInstance(SysUtil.getApplication()).sendBroadcast(intent);
        }
    }
}

/*
 * Adds the product-lookup flow on top of the barcode dialogs. A loading dialog is tied to an ApiID
 * request while it runs. It is then replaced by a result dialog: product details, a server error,
 * a no-price notice, express tracking, a URL notice or an update notice. Every dialog here uses
 * the REQUEST_PRODUCT tag, so showing one removes the previous one first. Cancelling the loading
 * or URL dialog also cancels the request through ApiRequestMgr. The URL dialog is kept in a field
 * so that a later lookup result can be pushed into it with updateStatusUrlResult.
 */
package com.cyrarex.kakalib.util.dialoghelper;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.imagebinder.ImagePoolBinder;
import android.view.View;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.api.beans.DBarcodeInfoResult;
import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.express.ExpressResult;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;
import com.cyrarex.kakalib.views.ExpressDialogFragment;
import com.cyrarex.kakalib.views.IKaDialogCallback;
import com.cyrarex.kakalib.views.KakaLibLoadingDialogFragment;
import com.cyrarex.kakalib.views.KakaLibProductDialogFragment;
import com.cyrarex.kakalib.views.KakaLibProductNotInServerErrorDialogFragment;
import com.cyrarex.kakalib.views.KakaLibQRUrlDialogFragment;
import com.cyrarex.kakalib.views.KakaLibServerErrorDialogFragment;
import com.cyrarex.kakalib.views.KakaLibTextDialogFragment;
import com.cyrarex.kakalib.views.UgcWillUpdateDialog;

import java.util.ArrayList;

public class KakaLibBarCodeProductDialogHelper extends KakaLibBarCodeDialogHelper {
    /**
     * One tag for the whole request flow, so a result dialog shown with it replaces the loading
     * dialog automatically.
     */
    private static final String REQUEST_PRODUCT = "REQUEST_PRODUCT";
    /**
     * Set only by showQRUrlDialog and never cleared in this class, so it still points at the last
     * URL dialog after that dialog closes.
     */
    private KakaLibQRUrlDialogFragment qrUrlMsgDialogFragment;

    public KakaLibBarCodeProductDialogHelper(FragmentActivity mContext, KakaLibScanController controller) {
        super(mContext, controller);
    }

    public void showNetWorkErrorDialog() {
        String msg = getmContext().getString(
                KakaLibResourceUtil.getStringIdByName(getmContext(), "kakalib_network_error",
                        R.dimen.aliwx_common_unit_margin));
        KakaLibTextDialogFragment fragment = KakaLibTextDialogFragment
                .newInstance(msg);
        fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartPreviewModeAndRequestOneFrame();
            }
        });
        showDialogFragment(fragment, REQUEST_PRODUCT);
    }



    /**
     * The list and index are passed to the fragment unchanged, and no bounds check is made here.
     */
    public void showExpressDialog(String mailNo, ArrayList<ExpressResult> expressResultList, final int index) {
        final ExpressDialogFragment shipTrackingNumberFragmentDialog = ExpressDialogFragment
                .newInstance(mailNo, expressResultList, index);
        shipTrackingNumberFragmentDialog
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        restartPreviewModeAndRequestOneFrame();
                    }

                });
        showDialogFragment(shipTrackingNumberFragmentDialog,REQUEST_PRODUCT);
    }

    /**
     * A click on the loading dialog and a cancel both abort the request and resume scanning with a
     * fresh frame. onDismiss is left empty, so removing this dialog through dismissRequestDialog,
     * or by showing a result dialog under the same tag, does not restart the preview.
     */
    public void showRequestDialog(final ApiID apiID) {

        final KakaLibLoadingDialogFragment progressDialogFragment = KakaLibLoadingDialogFragment.newInstance();

        progressDialogFragment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ApiRequestMgr.getInstance().cancelConnect(apiID);
                restartPreviewModeAndRequestOneFrame();
            }

        });

        showDialogFragment(progressDialogFragment, REQUEST_PRODUCT,new IKaDialogCallback() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onCancel() {
                ApiRequestMgr.getInstance().cancelConnect(apiID);
                restartPreviewModeAndRequestOneFrame();
            }


        });
    }

    /**
     * Removes whatever dialog is registered under REQUEST_PRODUCT, not only the loading one.
     * Unlike the show methods, the removal runs on the caller's thread.
     */
    public void dismissRequestDialog() {
        dismissDialog(REQUEST_PRODUCT);
    }




    /**
     * apiID may be null, in which case a cancel only resumes scanning. A dismiss restarts the
     * preview without requesting a frame, while a cancel also requests one.
     */
    public void showQRUrlDialog(final ApiID apiID, String msg) {

        qrUrlMsgDialogFragment = KakaLibQRUrlDialogFragment.newInstance(msg);
        showDialogFragment(qrUrlMsgDialogFragment,REQUEST_PRODUCT,new IKaDialogCallback() {
            @Override
            public void onDismiss() {
                restartPreviewMode();

            }

            @Override
            public void onCancel() {
                if (apiID != null) {
                    ApiRequestMgr.getInstance().cancelConnect(apiID);

                }
                restartPreviewModeAndRequestOneFrame();
            }

        });
    }

    public void updateStatusUrlResult(final DBarcodeInfoResult result) {
        // Does nothing before the first showQRUrlDialog call. Otherwise the update is posted to
        // the UI thread, so the caller can be on any thread.
        if (qrUrlMsgDialogFragment != null) {
            getmContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    qrUrlMsgDialogFragment.updateStatusUrlResult(result);
                }
            });
        }

    }


    public void showProductMsgDialog(ProductInfo searchItemList, final String barcodeNumber) {

        // A new image binder is built for each product dialog, named after this class, and handed
        // to the fragment.
        ImagePoolBinder imageBinder = new ImagePoolBinder(getClass().getName(),
                (Application) getmContext().getApplicationContext(), 1, 0);
        imageBinder.showProgress(true);
        KakaLibProductDialogFragment kakaLibProductDialogFragment = KakaLibProductDialogFragment.newInstance(
                searchItemList, barcodeNumber);
        kakaLibProductDialogFragment.setImageBinder(imageBinder);
        kakaLibProductDialogFragment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click only records a tracking event. Scanning resumes only through the
                // default dismiss or cancel callbacks.
                UserTrackHelper.onButtonClick("huoyansdk_barcode_nobarcode_search");

            }

        });
        showDialogFragment(kakaLibProductDialogFragment, REQUEST_PRODUCT);
    }

    public void showRequestProductMsgError(String barcodeNumber, String msg) {
        // No click listener is set, so only the default callbacks from the base helper apply.
        KakaLibServerErrorDialogFragment fragment = KakaLibServerErrorDialogFragment.newInstance(barcodeNumber, msg);

        showDialogFragment(fragment,REQUEST_PRODUCT);
    }

    public void showHasNoPriceDialog(final String keyWord, String message) {
        final KakaLibProductNotInServerErrorDialogFragment productNotInServerErrorDialogFragment = KakaLibProductNotInServerErrorDialogFragment
                .newInstance(keyWord, message);
        productNotInServerErrorDialogFragment
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        UserTrackHelper.onButtonClick("huoyansdk_barcode_nobarcode_search");
                        // Scanning resumes only when the search launch returns false. When it
                        // returns true, the camera frames stay stopped.
                        if (!KakaLibCallTaoBaoClientUtil
                                .goTaobaoClientSearchListActivity(
                                        getmContext(), keyWord)) {
                            restartPreviewModeAndRequestOneFrame();
                        }

                    }
                });
        showDialogFragment(productNotInServerErrorDialogFragment,REQUEST_PRODUCT);
    }

    public void showWillUpdateDialog(String willUpdateStr) {
        final UgcWillUpdateDialog ugcWillUpdateDialog = UgcWillUpdateDialog.newInstance(willUpdateStr);
        ugcWillUpdateDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartPreviewModeAndRequestOneFrame();
            }
        });
        showDialogFragment(ugcWillUpdateDialog,REQUEST_PRODUCT);
    }

}

/*
 * Builds the processers that the capture screen gives its decode flows. The Taobao one extends
 * KakaLibDecodeResultAccessMtopProcesser and overrides only its bar-code step. That step checks
 * the network, starts a lookup whose callback keeps the scanned code, and shows a request dialog
 * holding its ApiID. When the answer comes, it closes the dialog, restarts the preview and opens
 * the product screen. The album processer shows the decoded text, or a dialog when no code was
 * found, through a KakaLibBarCodeDialogHelper made just for it.
 */
package com.cyrarex.kakalib.business.resultprocesser;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibProductResultActivity;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.api.KakaLibCodeHttpRequestCallBack;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.util.common.NetWork;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibBarCodeDialogHelper;

import android.taobao.apirequest.ApiID;

/**
 * The result processers of the capture screen.
 */
public class KakaLibDecodeResultProcesserBuilder {

    /**
     * Bar codes are looked up as Taobao products, and a found one opens KakaLibProductResultActivity;
     * QR codes and waybills are handled as KakaLibDecodeResultAccessMtopProcesser does.
     */
    public static KakaLibAbsDecodeResultProcesser builderTaobaoProductProcesser(KakaLibScanController controller,
            FragmentActivity activity) {
        return new KakaLibDecodeResultAccessMtopProcesser(controller, activity) {
            @Override
            protected void handleBarCodeDecodeResult(DecodeResult result) {
                // Without a network nothing is sent and no request dialog appears; only the error
                // dialog is shown.
                if (!NetWork.isNetworkAvailable(getFragmentActivity())) {
                    barCodeProductDialogHelper.showNetWorkErrorDialog();
                    return;
                }
                KakaLibCodeHttpRequestCallBack<TBBarcodeResult> callBack = new KakaLibCodeHttpRequestCallBack<TBBarcodeResult>() {
                    @Override
                    public void onHttpLoadingEnded(TBBarcodeResult product, String rawResultJson) {
                        // Runs on the request's worker thread, as every KaKaLibApiProcesser
                        // callback does.
                        barCodeProductDialogHelper.dismissRequestDialog();
                        getScanController().restartPreviewMode();
                        if (getFragmentActivity() != null) {
                            Intent intent = new Intent(getFragmentActivity(), KakaLibProductResultActivity.class);
                            // The product is Serializable, so it goes into the Intent whole under
                            // KEY_OF_PRODUCT.
                            intent.putExtra(KakaLibProductResultActivity.KEY_OF_PRODUCT, product);
                            getFragmentActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public void onHttpLoadingFailed(Throwable e) {
                        // getBarCode returns the code saved by setBarCode below, so the failure
                        // handler knows which scan failed.
                        onProductMessageRequestFailed(e, getBarCode());
                    }
                };
                // Set before the request starts, because the callback may run on the worker thread
                // at any time after that.
                callBack.setBarCode(result.strCode);
                ApiID apiID = KaKaLibApiProcesser.asyncSearchBarCode4Taobao(getFragmentActivity(), result.strCode, callBack);
                // The dialog is given the ApiID of the request just started.
                barCodeProductDialogHelper.showRequestDialog(apiID);
            }
        };
    }

    /**
     * A code found in an album picture is shown as it is; a picture without one gets the
     * "no QR code" dialog.
     */
    public static KakaLibAbsDecodeResultProcesser builderQrFromAlbumRawProcesser(KakaLibScanController controller,
            FragmentActivity activity) {
        final KakaLibBarCodeDialogHelper dialogHelper = new KakaLibBarCodeDialogHelper(activity, controller);
        return new KakaLibAbsDecodeResultProcesser(controller, activity) {
            @Override
            public <T> boolean handleDecodeResult(T decodeResult, KakaLibImageWrapper wrapper) {
                // The cast relies on the album flow's decode returning a DecodeResult.
                dialogHelper.showQRText((DecodeResult) decodeResult);
                // False leaves the preview as it is instead of restarting it.
                return false;
            }

            @Override
            public boolean decodeFailed(Throwable e) {
                dialogHelper.showNoQRCodeFoundDialog();
                // True here, unlike the default false, so the controller does not ask for another
                // frame; an album picture has no next frame.
                return true;
            }
        };
    }
}

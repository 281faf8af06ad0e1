/*
 * Routes a decoded code by its type to a network lookup and shows the outcome through a
 * KakaLibBarCodeProductDialogHelper. Barcodes go to a product search, QR codes are opened,
 * translated or checked depending on the URL, and express codes go to a mail trace search. Each
 * request's ApiID is handed to the helper's request dialog. Answers come back through callback
 * objects that dismiss or update the dialogs; product and trace results are posted to the UI
 * thread before being shown. The barcode or express code is stored on its callback before the
 * request so the handlers can show it with the answer.
 */
package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;
import android.taobao.apirequest.ApiID;
import com.cyrarex.kakalib.util.common.NetWork;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.api.HttpRequstCallback;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.api.KakaLibCodeHttpRequestCallBack;
import com.cyrarex.kakalib.api.KakaLibMTopRequestException;
import com.cyrarex.kakalib.api.beans.DBarcodeInfoResult;
import com.cyrarex.kakalib.api.beans.DBarcodeResult;
import com.cyrarex.kakalib.api.beans.MailTraceWrapper;
import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.api.beans.TBDBarcodeResult;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.express.ExpressResult;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibBarCodeProductDialogHelper;

import java.util.ArrayList;

public class KakaLibDecodeResultAccessMtopProcesser extends KakaLibDecodeResultDefaultProcesser {

    protected static final String TAG = "AccessMtopProcesser";

    protected KakaLibBarCodeProductDialogHelper barCodeProductDialogHelper;

    /**
     * One shared instance serves every express lookup; handleExpressResult sets the code on it
     * before each request and getBarCode hands it back here.
     */
    private KakaLibCodeHttpRequestCallBack<MailTraceWrapper> expressHttpRequestCallBack = new KakaLibCodeHttpRequestCallBack<MailTraceWrapper>() {
        @Override
        public void onHttpLoadingEnded(MailTraceWrapper result, String rawResultJson) {
            KakaLibLog.Logd(TAG, "result"+result.toString());
            onMailTraceRequestSuccess(result,  getBarCode());
        }

        @Override
        public void onHttpLoadingFailed(Throwable e) {
            onMailTraceRequestFailed(e, getBarCode());
        }
    };

    protected KakaLibCodeHttpRequestCallBack<DBarcodeInfoResult> qrHttpRequestCallBack = new KakaLibCodeHttpRequestCallBack<DBarcodeInfoResult>() {

        @Override
        public void onHttpLoadingEnded(DBarcodeInfoResult result, String rawResultJson) {
            // Success updates the QR URL dialog only while an activity is attached; a failure
            // still updates it, passing null as the result.
            if (getFragmentActivity() != null) {
                barCodeProductDialogHelper.updateStatusUrlResult(result);
            }
        }

        @Override
        public void onHttpLoadingFailed(Throwable e) {
            barCodeProductDialogHelper.updateStatusUrlResult(null);
        }
    };

    public KakaLibDecodeResultAccessMtopProcesser(KakaLibScanController controller, FragmentActivity activity) {
        super(controller, activity);
        // The helper shares this processor's activity and controller;
        // setBarCodeProductDialogHelper can replace it later.
        barCodeProductDialogHelper = new KakaLibBarCodeProductDialogHelper(activity, controller);
    }

    public KakaLibBarCodeProductDialogHelper getBarCodeProductDialogHelper() {
        return barCodeProductDialogHelper;
    }

    public void setBarCodeProductDialogHelper(KakaLibBarCodeProductDialogHelper barCodeProductDialogHelper) {
        this.barCodeProductDialogHelper = barCodeProductDialogHelper;
    }

    @Override
    public <T> boolean handleDecodeResult(T decodeResult, KakaLibImageWrapper wrapper) {
        // A null result does nothing; anything that is not a DecodeResult, or has a type other
        // than 0, 1 or 2, restarts preview and asks for one more frame. The method returns false
        // in every case.
        if (decodeResult != null) {
            if (!(decodeResult instanceof DecodeResult)) {
                getScanController().restartPreviewModeAndRequestOneFrame();
            } else {
                DecodeResult result = (DecodeResult) decodeResult;
                int type = result.type;
                switch (type) {
                case 0:
                    handleBarCodeDecodeResult(result);
                    break;
                case 1:
                    handleQRCodeDecodeResult(result);
                    break;
                case 2:
                    handleExpressResult(result);
                    break;
                default:
                    getScanController().restartPreviewModeAndRequestOneFrame();
                    break;
                }
            }
        }
        return false;
    }

    protected void handleExpressResult(DecodeResult result) {
       // Without a network only the error dialog is shown and no request is made.
       if(!NetWork.isNetworkAvailable(getFragmentActivity())) {
           barCodeProductDialogHelper.showNetWorkErrorDialog();
       } else {
           final String strCode = result.strCode;
           expressHttpRequestCallBack.setBarCode(strCode);
           ApiID apiID = KaKaLibApiProcesser.asyncSearchExpress(getFragmentActivity(), strCode, expressHttpRequestCallBack);
           barCodeProductDialogHelper.showRequestDialog(apiID);
       }
    }

    protected void handleQRCodeDecodeResult(DecodeResult result) {
        KakaLibLog.Logi(TAG, "result.type == CodeType.QR");
        final String strCode = result.strCode;
        // Non-URL content is shown as text. URLs take the first matching route: two short-link
        // prefixes go to the Taobao QR lookup, URLs needing translation go to the QR search, safe
        // URLs open in the browser at once, and the rest go to a safety check whose answer fills
        // the QR URL dialog.
        if (KaKaLibUtils.isHttpUrl(strCode)) {
            if(strCode.startsWith("http://ma.taobao.com/r/") || strCode.startsWith("http://tb.cn/r/")) {
                ApiID apiID = KaKaLibApiProcesser.asyncSearchQRCode4Taobao(getFragmentActivity(), strCode, new UrlNeedTranslateHttpRequestCallback(strCode));
                barCodeProductDialogHelper.showRequestDialog(apiID);
            } else if (KaKaLibUtils.urlNeedTranslate(getFragmentActivity(), strCode)) {
                ApiID apiID = KaKaLibApiProcesser.asyncSearchQRCode(getFragmentActivity(), strCode, new UrlNeedTranslateHttpRequestCallback1(strCode));
                barCodeProductDialogHelper.showRequestDialog(apiID);
            } else {
                if (KaKaLibUtils.isSafeUrl(strCode, getFragmentActivity())) {
                    KaKaLibUtils.openAnUrlByBrowser(getFragmentActivity(), strCode);
                    // Preview restarts right after the browser is asked to open the URL, as no
                    // request is pending on this route.
                    getScanController().restartPreviewMode();
                } else {
                    ApiID apiID = KaKaLibApiProcesser.asyncCheckUrlIsSafe(getFragmentActivity(), strCode,
                            qrHttpRequestCallBack);
                    barCodeProductDialogHelper.showQRUrlDialog(apiID, strCode);
                }
            }
        } else {
            barCodeProductDialogHelper.showQRText(result);
        }
    }

    protected void handleBarCodeDecodeResult(DecodeResult result) {
        if(!NetWork.isNetworkAvailable(getFragmentActivity())) {
            barCodeProductDialogHelper.showNetWorkErrorDialog();
        } else {
            // 长度为13或8且以0开头的条码，去掉开头的0
            if ((result.strCode.length() == 13 || result.strCode.length() == 8) && result.strCode.indexOf("0") == 0) {
                // Example: 0123456789012 becomes 123456789012 and 01234567 becomes 1234567; a
                // 12-digit code is sent unchanged.
                result.strCode = result.strCode.substring(1);
            }
            // Stored on the shared productCallBack before the request, so its success and failure
            // handlers receive the trimmed code.
            productCallBack.setBarCode(result.strCode);
            KakaLibLog.Logi(TAG, "prepare createKakaLibTextDialogFragment:");
            ApiID apiID = KaKaLibApiProcesser.asyncSearchBarCode(getFragmentActivity(), result.type, result.strCode, productCallBack);
            barCodeProductDialogHelper.showRequestDialog(apiID);
        }
    }

    /**
     * Handles the Taobao short-link lookup: it restarts preview, holds the request dialog for an
     * extra pause when the answer was fast, then tries the target URL in the Taobao client and
     * falls back to the scanned URL in the browser.
     */
    private class UrlNeedTranslateHttpRequestCallback extends HttpRequstCallback<TBDBarcodeResult> {
        long startTime;

        String rawUrl;

        public UrlNeedTranslateHttpRequestCallback(String rawUrl) {
            this.rawUrl = rawUrl;
            // The start time is taken when the callback is created, just before the request is
            // issued, so the elapsed time covers the whole request.
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public void onHttpLoadingEnded(TBDBarcodeResult result, String rawResultJson) {
            KakaLibLog.Logd(TAG, "aaaa");
            getScanController().restartPreviewMode();

            if (getFragmentActivity() != null) {
                long timeBalance = System.currentTimeMillis() - startTime;
                // The sleep is a full 300 ms, not the remainder: an answer after 120 ms is acted
                // on after about 420 ms. It blocks whichever thread delivers the callback.
                if (timeBalance < 300) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                barCodeProductDialogHelper.dismissRequestDialog();

                String targetURL = result.getTargetURL();
                // When the Taobao client does not take the target URL, the browser gets the
                // scanned URL rather than the target.
                if (!KakaLibCallTaoBaoClientUtil.goTaobaoClientByUrl(getFragmentActivity(), targetURL)) {
                    KaKaLibUtils.openAnUrlByBrowser(getFragmentActivity(), rawUrl);
                }

            }
        }

        /**
         * Preview is not restarted on failure; the request dialog is replaced by the network error
         * dialog.
         */
        @Override
        public void onHttpLoadingFailed(Throwable e) {
            KakaLibLog.Logd(TAG, "aaaa");
            barCodeProductDialogHelper.dismissRequestDialog();
            barCodeProductDialogHelper.showNetWorkErrorDialog();

        }

    }

    /**
     * Handles the translation lookup for URLs that need it; timing and dialog handling match the
     * Taobao short-link callback, but the answer is read through DBarcodeInfoResult and always
     * opened in the browser.
     */
    class UrlNeedTranslateHttpRequestCallback1 extends HttpRequstCallback<DBarcodeResult> {
        long startTime;

        String rawUrl;

        public UrlNeedTranslateHttpRequestCallback1(String rawUrl) {
            this.rawUrl = rawUrl;
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public void onHttpLoadingEnded(DBarcodeResult result, String rawResultJson) {
            KakaLibLog.Logd(TAG, "aaaa");
            // The raw result is wrapped so its content can be read as the translated URL.
            DBarcodeInfoResult resultApi = new DBarcodeInfoResult(result);
            getScanController().restartPreviewMode();

            if (getFragmentActivity() != null) {
                long timeBalance = System.currentTimeMillis() - startTime;
                // Same full 300 ms pause as the short-link callback when the answer arrives within
                // 300 ms.
                if (timeBalance < 300) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                barCodeProductDialogHelper.dismissRequestDialog();
                String targetURL = rawUrl;
                if(!TextUtils.isEmpty(resultApi.getContent())) {
                    targetURL = resultApi.getContent();
                }
                // The browser receives the translated URL, or the scanned URL when none came back.
                KaKaLibUtils.openAnUrlByBrowser(getFragmentActivity(), targetURL);
            }
        }

        @Override
        public void onHttpLoadingFailed(Throwable e) {
            barCodeProductDialogHelper.dismissRequestDialog();
            barCodeProductDialogHelper.showNetWorkErrorDialog();

        }

    }

    /**
     * The dialog is built inside runOnUiThread, and nothing is shown once the activity is gone.
     */
    protected void onMailTraceRequestSuccess(final MailTraceWrapper result, final String barcode) {
        if (getFragmentActivity() != null) {
            KakaLibLog.Logi(TAG, "KakaLibAsyncExpressListener onDataArrive");
            getFragmentActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ArrayList<ExpressResult> traces = result.getTraces();
                    barCodeProductDialogHelper.showExpressDialog(barcode, traces, 1);
                }
            });
        }
    }

    /**
     * A KakaLibMTopRequestException supplies its own error text; any other failure shows the
     * generic server-error string resolved by name through KakaLibResourceUtil. The scanned code
     * is shown alongside either message.
     */
    protected void onMailTraceRequestFailed(Throwable e, String s) {
        if (e instanceof KakaLibMTopRequestException) {
            KakaLibMTopRequestException errorException = (KakaLibMTopRequestException) e;
            barCodeProductDialogHelper.showRequestProductMsgError(errorException.getErrorInfo(), s);
        } else {
            barCodeProductDialogHelper.showRequestProductMsgError(getFragmentActivity().getResources()
                    .getString(KakaLibResourceUtil.getStringIdByName(getFragmentActivity(), "kakalib_server_error", R.dimen.alimember_title_bar_icon_separate)), s);
        }
    }

    /**
     * Single callback for every product lookup; it passes on the barcode that
     * handleBarCodeDecodeResult last set on it.
     */
    private KakaLibCodeHttpRequestCallBack<ProductInfo> productCallBack = new KakaLibCodeHttpRequestCallBack<ProductInfo>() {
        @Override
        public void onHttpLoadingEnded(ProductInfo result, String rawResultJson) {
            onProductMessageRequestSuccess(result, rawResultJson, getBarCode());
        }

        @Override
        public void onHttpLoadingFailed(Throwable e) {
            onProductMessageRequestFailed(e, getBarCode());
        }

    };

    protected void onProductMessageRequestSuccess(final ProductInfo result, final String rawJson, final String barCode) {
        if (getFragmentActivity() != null) {
            getFragmentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KakaLibLog.Logi(TAG, "asyncDataListener onDataArrive success");
                    // resultCode stays -1 when the code is missing or not a number, or when result
                    // is null, since the NullPointerException from getResultCode is caught too; -1
                    // falls into default and shows nothing.
                    int resultCode = -1;
                    try {
                        resultCode = Integer.parseInt(result.getResultCode());
                    } catch (Exception e) {
                        // just defend forget fill
                    }

                    switch (resultCode) {
                    // Code 2 offers an update prompt for this barcode; only 0 leads to the product
                    // dialogs.
                    case 2:
                        barCodeProductDialogHelper.showWillUpdateDialog(barCode);
                        break;

                    case 0:
                        if (result == null) {
                            KakaLibLog.Loge(TAG, "decodeResult 竟然空了？");
                            barCodeProductDialogHelper.showNetWorkErrorDialog();
                            break;
                        }
                        // Without a keyword the code is reported as unknown, with the message
                        // string again resolved by name.
                        if (!result.hasKeyWord()) {
                            barCodeProductDialogHelper.showRequestProductMsgError(getFragmentActivity().getString(
                                    KakaLibResourceUtil.getStringIdByName(getFragmentActivity(), "kakalib_unknow_code", R.dimen.aliwx_detail_profile_padding_top)), barCode);
                            break;
                        }
                        // A product with a keyword but no price gets a reduced dialog built from
                        // its keyword and barcode.
                        if (result.hasAnyPrice()) {

                            if (getFragmentActivity() != null) {
                                barCodeProductDialogHelper.showProductMsgDialog(result, rawJson);
                            }

                        } else {
                            barCodeProductDialogHelper.showHasNoPriceDialog(result.getKeyword(), result
                                    .getBarcode());
                        }
                        break;

                    default:
                        break;
                    }
                }
            });

        }

    }

    /**
     * Same error mapping as onMailTraceRequestFailed, applied to product lookups.
     */
    protected void onProductMessageRequestFailed(Throwable e, String s) {
        if (e instanceof KakaLibMTopRequestException) {
            KakaLibMTopRequestException errorException = (KakaLibMTopRequestException) e;
            barCodeProductDialogHelper.showRequestProductMsgError(errorException.getErrorInfo(), s);
        } else {
            barCodeProductDialogHelper.showRequestProductMsgError(getFragmentActivity().getResources()
                    .getString(KakaLibResourceUtil.getStringIdByName(getFragmentActivity(), "kakalib_server_error", R.dimen.alimember_title_bar_icon_separate)), s);
        }
    }


}

/*
 * Builds mtop request objects for waybill traces, short-link and bar-code lookups and URL checks,
 * and sends each through one private helper, request. That helper returns an ApiID at once and
 * does the blocking call on a new thread. A failed or missing response reaches the callback as
 * KakaLibMTopRequestException. A successful one is parsed by the Parser that the public method
 * supplied and handed over together with the raw body. Callbacks therefore run off the main
 * thread.
 */
package com.cyrarex.kakalib.api;

import android.content.Context;
import android.taobao.apirequest.ApiID;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopEtaoDbarcodeSearchRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopEtaoKakaBarcode4tbSearchRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopEtaoKakaMailtraceRequest;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.cyrarex.kakalib.api.beans.DBarcodeInfoResult;
import com.cyrarex.kakalib.api.beans.DBarcodeResult;
import com.cyrarex.kakalib.api.beans.MailTraceWrapper;
import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.api.beans.TBDBarcodeResult;

import org.json.JSONException;
import org.json.JSONObject;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * The scan SDK's requests to the mtop gateway: each runs on a thread of its own and tells its
 * callback there, unless it was cancelled (ApiRequestMgr.cancelConnect with the ApiID it gave).
 */
public class KaKaLibApiProcesser {

    /**
     * The hosts whose pages open without a safety check: the list (a JSON array) that the app
     * keeps from its configuration.
     */
    public static String readWhiteHosts() {
        // Null when IMChannel has no application yet, so callers must handle a missing application
        // as well as a missing list.
        return IMChannel.getApplication() == null ? null
                : IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "huoyan_white_list_key");
    }

    public static String getMTopTTID(Context context) {
        // The TTID is read from a file on each call, and request passes it to Mtop.build for every
        // request.
        return FileTools.readTTID(context);
    }

    public static ApiID asyncSearchExpress(Context context, String mailNo, HttpRequstCallback<MailTraceWrapper> callback) {
        MtopEtaoKakaMailtraceRequest request = new MtopEtaoKakaMailtraceRequest();
        // The waybill number goes into the request unchanged. A JSONException from
        // MailTraceWrapper is caught in request and reported as a failure.
        request.mailNo = mailNo;
        return request(context, request, request.API_NAME, new Parser<MailTraceWrapper>() {
            @Override
            public MailTraceWrapper parse(JSONObject data) throws JSONException {
                return new MailTraceWrapper(data);
            }
        }, callback);
    }

    /**
     * A Taobao short link: the page it stands for.
     */
    public static ApiID asyncSearchQRCode4Taobao(Context context, String url, HttpRequstCallback<TBDBarcodeResult> callback) {
        // The short link goes to the same barcode4tb API as bar codes, told apart by the type
        // "qr".
        MtopEtaoKakaBarcode4tbSearchRequest request = barcode4tb(url, "qr");
        return request(context, request, request.API_NAME, new Parser<TBDBarcodeResult>() {
            @Override
            public TBDBarcodeResult parse(JSONObject data) {
                return new TBDBarcodeResult(data);
            }
        }, callback);
    }

    public static ApiID asyncSearchQRCode(Context context, String url, HttpRequstCallback<DBarcodeResult> callback) {
        // asyncSearchQRCode and asyncCheckUrlIsSafe send the same dbarcode request and differ only
        // in their parser. The latter wraps the same DBarcodeResult in a DBarcodeInfoResult.
        return dbarcode(context, url, new Parser<DBarcodeResult>() {
            @Override
            public DBarcodeResult parse(JSONObject data) {
                return new DBarcodeResult(data);
            }
        }, callback);
    }

    public static ApiID asyncCheckUrlIsSafe(Context context, String url, HttpRequstCallback<DBarcodeInfoResult> callback) {
        return dbarcode(context, url, new Parser<DBarcodeInfoResult>() {
            @Override
            public DBarcodeInfoResult parse(JSONObject data) {
                return new DBarcodeInfoResult(new DBarcodeResult(data));
            }
        }, callback);
    }

    public static ApiID asyncSearchBarCode(Context context, int type, String code, HttpRequstCallback<ProductInfo> callback) {
        // The code kind is sent as decimal text; type 1, for example, becomes "1".
        MtopEtaoKakaBarcode4tbSearchRequest request = barcode4tb(code, String.valueOf(type));
        return request(context, request, request.API_NAME, new Parser<ProductInfo>() {
            @Override
            public ProductInfo parse(JSONObject data) {
                return new ProductInfo(data);
            }
        }, callback);
    }

    public static ApiID asyncSearchBarCode4Taobao(Context context, String code, HttpRequstCallback<TBBarcodeResult> callback) {
        // Sends what asyncSearchBarCode would send for type 0, but parses the answer as
        // TBBarcodeResult instead of ProductInfo.
        MtopEtaoKakaBarcode4tbSearchRequest request = barcode4tb(code, "0");
        return request(context, request, request.API_NAME, new Parser<TBBarcodeResult>() {
            @Override
            public TBBarcodeResult parse(JSONObject data) {
                return new TBBarcodeResult(data);
            }
        }, callback);
    }

    private static MtopEtaoKakaBarcode4tbSearchRequest barcode4tb(String content, String type) {
        MtopEtaoKakaBarcode4tbSearchRequest request = new MtopEtaoKakaBarcode4tbSearchRequest();
        request.content = content;
        request.type = type;
        // No location is sent: gps is always the fixed "0,0".
        request.gps = "0,0";
        return request;
    }

    private static <T> ApiID dbarcode(Context context, String content, Parser<T> parser, HttpRequstCallback<T> callback) {
        MtopEtaoDbarcodeSearchRequest request = new MtopEtaoDbarcodeSearchRequest();
        request.content = content;
        return request(context, request, request.API_NAME, parser, callback);
    }

    private interface Parser<T> {
        T parse(JSONObject data) throws JSONException;
    }

    private static <T> ApiID request(final Context context, final IMTOPDataObject request, String apiName,
            final Parser<T> parser, final HttpRequstCallback<T> callback) {
        // The ApiID is made before the thread starts and returned at once, so the caller can
        // cancel while the request is still running.
        final ApiID apiID = new ApiID(apiName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // syncRequest blocks this worker thread until the gateway answers. Mtop.instance
                // is given the application context.
                MtopResponse response = Mtop.instance(context.getApplicationContext())
                        .build(request, getMTopTTID(context)).syncRequest();
                // Checked only after the answer arrives, so a cancel cannot stop the network call;
                // it only drops the callback. A null callback also lets the request run without
                // reporting.
                if (apiID.isCancelled() || callback == null) {
                    return;
                }
                // A null response yields an exception with a null code and an empty message, whose
                // text reads "null: ". An empty retMsg is likewise turned into "".
                if (response == null || !response.isApiSuccess()) {
                    callback.onHttpLoadingFailed(new KakaLibMTopRequestException(
                            response == null ? null : response.getRetCode(),
                            response == null || TextUtils.isEmpty(response.getRetMsg()) ? "" : response.getRetMsg()));
                    return;
                }
                try {
                    JSONObject data = response.getDataJsonObject();
                    // A missing data object is parsed as an empty JSONObject, so the beans get
                    // their default values. The raw body is decoded as UTF-8.
                    callback.onHttpLoadingEnded(parser.parse(data == null ? new JSONObject() : data),
                            new String(response.getBytedata(), "utf-8"));
                } catch (Exception e) {
                    // Catches parser errors, encoding errors and anything thrown by
                    // onHttpLoadingEnded itself. In that last case the same callback then also
                    // gets onHttpLoadingFailed.
                    callback.onHttpLoadingFailed(e);
                }
            }
        }, "KakaLibApi").start();
        return apiID;
    }
}

/*
 * Fetches the details of an already recognized password over an mtop call and turns the returned
 * string map into a typed TPResult. request() stores the listener and RequestContent, reports
 * onRequestStart, then either finishes at once with a network error or starts a RemoteBusiness
 * call that calls back into this object. onSuccess and the two error callbacks go through
 * parseData or dealError, which choose a result class from the map's "templateId" entry and move
 * known keys out of extendsParams into typed fields. parseTPResult reads requestContent, so
 * request() must run before any callback arrives.
 */
package com.taobao.taopassword.get;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.RemoteBusiness;
import com.taobao.taopassword.data.TPCommonResult;
import com.taobao.taopassword.data.TPCouponResult;
import com.taobao.taopassword.data.TPItemResult;
import com.taobao.taopassword.data.TPResult;
import com.taobao.taopassword.data.TPShopResult;
import com.taobao.taopassword.global.GlobalConfig2;
import com.taobao.taopassword.listener.TPListener;
import com.taobao.taopassword.listener.TaoPasswordLifeCircleListener;
import com.taobao.taopassword.request.MtopTaobaoWirelessSharePasswordGetRequest;
import com.taobao.taopassword.request.TaoPasswordRequest;
import com.taobao.taopassword.response.MtopTaobaoWirelessSharePasswordGetResponse;
import com.taobao.taopassword.type.TemplateId;
import com.taobao.taopassword.helper.TaoPasswordUtils;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

public class TaoPasswordGetRequest implements IRemoteBaseListener, TaoPasswordRequest {
    private static final String TAG = "TaoPasswordGetRequest";
    /**
     * Request code passed to startRequest; the callbacks receive it as their int argument but do
     * not use it.
     */
    private static final int GET_TAOPASSWORD = 110;
    /**
     * Set only on the online path of request() and cleared by cancel().
     */
    private RemoteBusiness mRemoteBusiness;
    private TaoPasswordLifeCircleListener tplistener;

    /**
     * Text, type and self flag of the password being looked up; parseTPResult copies them into
     * every parsed result.
     */
    public static class RequestContent {
        // 口令原文
        public String text;
        // 口令类型
        public String type;
        // 是否为自身口令
        public boolean isSelf;

        public RequestContent(String text, String type, boolean isSelf) {
            this.text = text;
            this.type = type;
            this.isSelf = isSelf;
        }

        public RequestContent() {
        }
    }

    private RequestContent requestContent;

    @Override
    public void request(Context context, Object requestContent, TPListener listener) {

        // With a null listener or null content nothing happens, not even onRequestStart.
        if (listener == null || requestContent == null) {
            return;
        }

        // The listener must be a TaoPasswordLifeCircleListener and the content a RequestContent,
        // otherwise these casts throw.
        tplistener = (TaoPasswordLifeCircleListener) listener;
        this.requestContent = (RequestContent) requestContent;
        tplistener.onRequestStart();
        // Offline: no call is made, and the listener still gets the request's text, type and self
        // flag along with the error code.
        if (!TaoPasswordUtils.isNetworkAvailable(context)) {
            TPResult resultItem = new TPResult();
            resultItem.password = this.requestContent.text;
            resultItem.isSelf = this.requestContent.isSelf;
            resultItem.tpType = this.requestContent.type;
            resultItem.errorCode = "TPError_NetworkLimit";
            tplistener.onRequestFinish(resultItem);
        } else {
            Log.i(TAG, "request text = " + this.requestContent.text + " type=" + this.requestContent.type);
            MtopTaobaoWirelessSharePasswordGetRequest getResultRequest = new MtopTaobaoWirelessSharePasswordGetRequest();
            MtopTaobaoWirelessSharePasswordGetRequest mtop = getResultRequest;
            mtop.setPasswordText(this.requestContent.text);
            mtop.setPasswordType(this.requestContent.type);
            mRemoteBusiness = RemoteBusiness.build(context, getResultRequest, GlobalConfig2.getTTid()).registeListener(this);
            mRemoteBusiness.setBizId(67);
            // The outcome arrives later on onSuccess, onError or onSystemError with this object as
            // listener.
            mRemoteBusiness.startRequest(GET_TAOPASSWORD, MtopTaobaoWirelessSharePasswordGetResponse.class);
        }
    }

    @Override
    public void cancel() {
        if (mRemoteBusiness != null) {
            mRemoteBusiness.cancelRequest();
            mRemoteBusiness = null;
        }
        // Fires whenever a listener was set, even if no network call is running. So the
        // controller's cancel before each new lookup also notifies the earlier listener.
        if (tplistener != null) {
            tplistener.onRequestCancel();
        }
    }

    @Override
    public void onError(int i, MtopResponse mtopResponse, Object o) {
        dealError(mtopResponse);
    }

    @Override
    public void onSuccess(int i, MtopResponse mtopResponse, BaseOutDo baseOutDo, Object o) {
        if (null != tplistener) {
            TPResult result = parseData((Map<String, String>) baseOutDo.getData());
            Log.i(TAG, "onSuccess resultContent.password = " + result.password + "  extendsParam.size=" + result.extendsParams.size());
            // A null errorCode marks success, while errorMsg still carries the server's retMsg.
            result.errorCode = null;
            result.errorMsg = mtopResponse.getRetMsg();
            tplistener.onRequestFinish(result);
        }
    }

    @Override
    public void onSystemError(int i, MtopResponse mtopResponse, Object o) {
        dealError(mtopResponse);
    }

    /**
     * Converts the map to a JSON string and binds it to clazz with fastjson. Returns null on
     * failure so the caller falls back to a plain TPResult. The bound object is built only from
     * the map, so password, isSelf and tpType are not copied from requestContent.
     */
    private <T> T parseData(Class<T> clazz, Map<String, String> dateMap) {
        T result = null;
        try {
            JSONObject json = JSONObject.parseObject(JSON.toJSONString(dateMap));
            result = com.alibaba.fastjson.JSON.parseObject(json.toJSONString(), clazz);
        } catch (Exception e) {
            Log.e(TAG, "解析失败，返回默认数据结构 " + e.toString());
            parseTPResult(new TPResult(), dateMap);
        }
        return result;
    }

    private TPResult parseData(Map<String, String> dateMap) {
        TPResult resultItem = null;
        // A null or empty map gives a bare TPResult with no request fields filled.
        if (dateMap == null || dateMap.isEmpty()) {
            return new TPResult();
        }
        Log.i(TAG, "parseData data.toString=" + dateMap.toString());
        String templateId = dateMap.get("templateId");
        // Each template branch fills the common fields first, then moves its own keys into typed
        // fields, so extendsParams keeps only unrecognized keys. Example: the item template with
        // keys templateId, url, price and foo gives url in result.url, price in itemPrice, and
        // extendsParams {foo}.
        if (TemplateId.ITEM.equals(templateId)) {
            TPItemResult result = new TPItemResult();
            resultItem = result;
            parseCommonResult(result, dateMap);
            result.itemPrice = result.extendsParams.remove("price");
            Log.i(TAG, "parseData TPItemResult itemPrice=" + result.itemPrice + " result.extendsParams.size=" + result.extendsParams.size());
        } else if (TemplateId.SHOP.equals(templateId)) {
            TPShopResult result = new TPShopResult();
            resultItem = result;
            parseCommonResult(result, dateMap);
            result.rankPic = (String) result.extendsParams.remove("rankPic");
            result.rankNum = (String) result.extendsParams.remove("rankNum");
            Log.i(TAG, "parseData TPShopResult rankPic=" + result.rankPic + " result.extendsParams.size=" + result.extendsParams.size());
        } else if (TemplateId.COUPON.equals(templateId)) {
            // The coupon template skips parseCommonResult and fills its own fields, using
            // leftButtonText and rightButtonText where the common result uses leftBtnText and
            // rightBtnText.
            TPCouponResult result = new TPCouponResult();
            resultItem = result;
            parseTPResult(result, dateMap);
            result.text = (String) result.extendsParams.remove("content");
            result.title = (String) result.extendsParams.remove("title");
            result.subTitle = (String) result.extendsParams.remove("subTitle");
            result.prefixPrice = (String) result.extendsParams.remove("prefixPrice");
            result.price = (String) result.extendsParams.remove("price");
            result.suffixPrice = (String) result.extendsParams.remove("suffixPrice");
            result.description = (String) result.extendsParams.remove("description");
            result.leftButtonText = (String) result.extendsParams.remove("leftButtonText");
            result.rightButtonText = (String) result.extendsParams.remove("rightButtonText");
            result.picUrl = (String) result.extendsParams.remove("picUrl");
            Log.i(TAG, "parseData TPCouponResult text=" + result.text + "  title=" + result.title + "  leftBtnText=" + result.leftButtonText + "  rightBtnText" + result.rightButtonText);
            Log.i(TAG, "parseData TPCouponResult price=" + result.price + " result.extendsParams.size=" + result.extendsParams.size());
        } else if (TemplateId.COMMON.equals(templateId)) {
            TPCommonResult result = new TPCommonResult();
            resultItem = result;
            parseCommonResult(result, dateMap);
        } else {
            // 扩展的模板，应与自定义模板类做强关联，参与Java体系
            if(!TextUtils.isEmpty(templateId)
                    && GlobalConfig2.getTemplateClass() != null
                    && GlobalConfig2.getTemplateClass().containsKey(templateId)) {
                try {
                    Class clazz = (Class) GlobalConfig2.getTemplateClass().get(templateId);
                    if(TPResult.class.isAssignableFrom(clazz)) {
                        TPResult custom = (TPResult) parseData(clazz, dateMap);
                        if (custom != null) {
                            return custom;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "解析失败，返回默认数据结构 " + e.toString());
                }

            }
            // Fallback: only bizId, templateId and url are extracted, and every other key stays in
            // extendsParams.
            resultItem = new TPResult();
            parseTPResult(resultItem, dateMap);
        }
        return resultItem;
    }

    /**
     * Shared by the item, shop and common templates; each key it reads is removed from
     * extendsParams.
     */
    private void parseCommonResult(TPCommonResult result, Map<String, String> data) {
        parseTPResult(result, data);
        result.text = result.extendsParams.remove("content");
        result.title = result.extendsParams.remove("title");
        result.picUrl = result.extendsParams.remove("picUrl");
        result.leftBtnText = result.extendsParams.remove("leftButtonText");
        result.rightBtnText = result.extendsParams.remove("rightButtonText");
        Log.i(TAG, "parseCommonResult text=" + result.text + "  title=" + result.title + "  leftBtnText=" + result.leftBtnText + "  rightBtnText" + result.rightBtnText);
    }

    private void parseTPResult(TPResult result, Map<String, String> data) {
        result.password = requestContent.text;
        result.isSelf = requestContent.isSelf;
        result.tpType = requestContent.type;
        // A fresh copy, so the removals below never change the response map itself.
        result.extendsParams = new HashMap<>();
        result.extendsParams.putAll(data);
        result.bizId = result.extendsParams.remove("bizId");
        result.templateId = result.extendsParams.remove("templateId");
        result.url = result.extendsParams.remove("url");
        Log.i(TAG, "parseTPResult url=" + result.url + "  templateId=" + result.templateId);
    }

    /**
     * Checks run in order and the first match wins; for example, a response that is both
     * session-invalid and a network error maps to TPShareError_SessionExpired. If no category
     * matches, the server's retCode is passed through unchanged.
     */
    private String getErrorCode(MtopResponse mtopResult) {
        String errorCode = null;

        if (mtopResult == null) {
            errorCode = "TPShareError_Others";
        } else if (mtopResult.isIllegelSign()) {
            errorCode = "TPShareError_IllegelSign";
        } else if (mtopResult.isSessionInvalid()) {
            errorCode = "TPShareError_SessionExpired";
        } else if (mtopResult.isNetworkError()) {
            errorCode = "TPShareError_NetworkTimeout";
        } else if (mtopResult.isMtopSdkError() || mtopResult.isExpiredRequest() || mtopResult.isSystemError()) {
            errorCode = "TPError_NetworkSysError";
        } else if (mtopResult.is41XResult() || mtopResult.isApiLockedResult()) {
            errorCode = "TPShareError_NetworkLimit";
        } else {
            errorCode = mtopResult.getRetCode();
        }
        return errorCode;
    }

    /**
     * A null response gives TPShareError_Others without the request fields.
     */
    private void dealError(MtopResponse mtopResponse) {
        if (tplistener != null) {
            if(mtopResponse == null) {
                TPResult resultItem = new TPResult();
                resultItem.errorCode = "TPShareError_Others";
                tplistener.onRequestFinish(resultItem);
                return;
            }
            // When the error still carries data, it is parsed like a success, but the raw retCode
            // becomes errorCode without the getErrorCode mapping.
            if (mtopResponse.getDataJsonObject() != null) {
                String jsonStr = mtopResponse.getDataJsonObject().toString();
                Log.i(TAG, "onError jsonStr=" + jsonStr);
                TPResult result = parseData(JSON.parseObject(jsonStr, HashMap.class));
                result.errorCode = mtopResponse.getRetCode();
                result.errorMsg = mtopResponse.getRetMsg();
                Log.i(TAG, "onError errorCode=" + result.errorCode + "  errorMsg=" + result.errorMsg);
                tplistener.onRequestFinish(result);
            } else {
                TPResult resultItem = new TPResult();
                resultItem.errorMsg = mtopResponse.getRetMsg();
                resultItem.errorCode = getErrorCode(mtopResponse);
                tplistener.onRequestFinish(resultItem);
            }
        }
    }
}

/*
 * Runs synchronous Mtop calls for the SDK. Each overload builds an anonymous MtopMapBiz whose
 * getTopRequest assembles an MtopRequest and whose onApiResponse turns the reply into the data
 * JSON string. The overload then hands that object to the MtopServiceManager singleton's
 * doMtopMapApi and returns its result. The first overload takes the api name, version and flags as
 * arguments, while the second pulls them out of the params map. Both give null unless the response
 * is non-null and reports API success.
 */
package com.alibaba.mobileim.ui.chat;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.YWSDKMtopAdvice;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import java.util.HashMap;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.ReflectUtil;

public class YWSDKMtopSample extends YWSDKMtopAdvice {

    public YWSDKMtopSample(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * 同步Mtop请求
     * @param api api名称
     * @param version api版本
     * @param needEcode api是否需要ecode
     * @param needSession api是否需要session
     * @param params 业务参数
     * @return 成功为返回数据的json字串；否则为null
     */
    @Override
    public String syncMtopRequest(final String api, final String version, final boolean needEcode, final boolean needSession, final HashMap<String, String> params) {
        MtopServiceManager.MtopMapBiz<String> biz = new MtopServiceManager.MtopMapBiz<String>() {
            @Override
            public MtopRequest getTopRequest() {
                MtopRequest request = new MtopRequest();
                request.setApiName(api);
                request.setVersion(version);
                request.setNeedEcode(needEcode);
                request.setNeedSession(needSession);
                // Every entry of params becomes business data, because here the control values
                // arrive as separate arguments.
                request.setData(ReflectUtil.converMapToDataStr(params));
                return request;
            }

            @Override
            public String onApiResponse(int code, ApiResponse response, MtopResponse mtopResponse) {
                // Yields null for a missing or failed response; otherwise it yields the string
                // form of the response's data JSON object.
                return mtopResponse!=null&&mtopResponse.isApiSuccess()?mtopResponse.getDataJsonObject().toString():null;
            }
        };
        return MtopServiceManager.getInstance().doMtopMapApi(biz);
    }
    /**
     * 同步Mtop请求，api、version、needEcode、needSession从params中取出
     * @param params 业务参数
     * @return 成功为返回数据的json字串；否则为null
     */
    @Override
    public String syncMtopRequest(final HashMap<String, String> params) {
        MtopServiceManager.MtopMapBiz<String> biz = new MtopServiceManager.MtopMapBiz<String>() {
            @Override
            public MtopRequest getTopRequest() {
                MtopRequest request = new MtopRequest();
                // remove() takes the four control keys out of the caller's own map, so they do not
                // leak into the data string built below, and the caller's map is changed by the
                // call. A missing "api" or "version" key sets null.
                request.setApiName(params.remove("api"));
                request.setVersion(params.remove("version"));
                // Boolean.parseBoolean is true only for "true" in any case, so a missing key, or a
                // value such as "1" or "yes", gives false.
                request.setNeedEcode(Boolean.parseBoolean(params.remove("needEcode")));
                request.setNeedSession(Boolean.parseBoolean(params.remove("needSession")));
                // Only the entries left after the four removals are sent as data.
                request.setData(ReflectUtil.converMapToDataStr(params));
                return request;
            }

            @Override
            public String onApiResponse(int code, ApiResponse response, MtopResponse mtopResponse) {
                return mtopResponse!=null&&mtopResponse.isApiSuccess()?mtopResponse.getDataJsonObject().toString():null;
            }
        };
        return MtopServiceManager.getInstance().doMtopMapApi(biz);
    }

}

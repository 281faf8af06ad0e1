package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

import java.util.HashMap;
import java.util.Map;

/**
 * 由应用提供的mtop请求通道
 */
public abstract class YWSDKMtopAdvice extends BaseAdvice {

    public YWSDKMtopAdvice(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * 同步发起mtop请求
     *
     * @return 成功时返回结果json，失败返回null
     */
    public abstract String syncMtopRequest(String api, String version, boolean needEcode, boolean needSession, HashMap<String, String> params);

    public String syncMtopRequest(String api, String version, boolean needEcode, boolean needSession, Map<String, String> params) {
        return syncMtopRequest(api, version, needEcode, needSession, new HashMap<String, String>(params));
    }

    /**
     * 同步发起mtop请求，api、version、needEcode、needSession放在params中
     */
    public abstract String syncMtopRequest(HashMap<String, String> params);
}

/*
 * Builds a one-line, bracketed description of a RemoteBusiness request (API name, version, request
 * type, optionally clazz, then an optional tag) and writes it to the info log. The two-argument
 * overloads pass false and null, so they leave out clazz and tag.
 */
package com.taobao.tao.remotebusiness.log;

import com.taobao.tao.remotebusiness.RemoteBusiness;

import mtopsdk.common.util.TBSdkLog;

public class RequestLogUtil {
    public static void logRequestInfo(String prefix, RemoteBusiness remoteBusiness){
        logRequestInfo( prefix,  remoteBusiness,  false, null);
    }
    
    public static void logRequestInfo(String prefix, RemoteBusiness remoteBusiness, boolean clazzFlag, String tag){
        // The string is built only when info logging is enabled, so a disabled log skips the
        // formatting work.
        if(TBSdkLog.isLogEnable(TBSdkLog.LogEnable.InfoEnable)){
            TBSdkLog.i("mtopsdk.rb-LogUtil", getRequestLogInfo(prefix, remoteBusiness, clazzFlag, tag));
        }
    }
    
    public static String getRequestLogInfo(String prefix, RemoteBusiness remoteBusiness){
        return getRequestLogInfo(prefix, remoteBusiness, false, null);
    }
   
    
    public static String getRequestLogInfo(String prefix, RemoteBusiness remoteBusiness, boolean clazzFlag, String tag){
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(" [");
        
        // A null remoteBusiness still gives brackets: prefix "send" with tag "t" yields "send
        // [;t]".
        if(remoteBusiness!=null){
            sb.append("apiName=").append(remoteBusiness.request.getApiName()).append(";version=").append(remoteBusiness.request.getVersion())
            .append(";requestType=").append(remoteBusiness.getRequestType());
            
          if(clazzFlag){
              sb.append(";clazz=").append(remoteBusiness.clazz);
          }  
        }
        
        if(tag!=null){
            sb.append(";").append(tag);
        }
        sb.append("]");
        return sb.toString();
    }
}

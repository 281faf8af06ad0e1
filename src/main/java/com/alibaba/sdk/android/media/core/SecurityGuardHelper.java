/*
 * Wraps the security-guard library for two jobs: reading the app key stored at index 0 of its
 * static data store, and signing a string with an app key through its secure-signature component.
 * getAppkey lets SecException propagate so InitMediaTask can report that exception's code, while
 * signBaseHMAC_SHA1 catches any throwable and returns null, as it also does when the signature
 * component is missing.
 */
package com.alibaba.sdk.android.media.core;

import android.content.Context;

import com.alibaba.sdk.android.media.utils.MediaLog;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

import java.util.HashMap;

final class SecurityGuardHelper {

    static String getAppkey(Context context) throws SecException {
      String appkey = null;
      SecurityGuardManager manager = SecurityGuardManager.getInstance(context);
      if (manager != null) {
        IStaticDataStoreComponent dataStoreComp = manager.getStaticDataStoreComp();
        if (dataStoreComp != null) {
          // When either the manager or the data-store component is null the method returns null
          // instead of throwing, and InitMediaTask then reports a blank key.
          appkey = dataStoreComp.getAppKeyByIndex(0, "");
        }
      }
      return appkey;
    }

    static String signBaseHMAC_SHA1(String src, String appKey, Context context) {
      String signStr = null;
      try {
        ISecureSignatureComponent signatureComp = SecurityGuardManager.getInstance(context).getSecureSignatureComp();
        if (signatureComp != null) {
          HashMap<String, String> paramsNameValueMap = new HashMap<String, String>();
          paramsNameValueMap.put("INPUT", src);

          SecurityGuardParamContext paramContext = new SecurityGuardParamContext();
          paramContext.appKey = appKey;
          paramContext.paramMap = paramsNameValueMap;
          paramContext.requestType = 3;

          signStr = signatureComp.signRequest(paramContext, null);
        }
      } catch (Throwable e) {
        // 任何未捕获的异常处理
          MediaLog.printStack(e);
      }
      return signStr;
    }
}

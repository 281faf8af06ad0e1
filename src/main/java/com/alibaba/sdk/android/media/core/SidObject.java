/*
 * Represents one session id for an app key and an expiration time; the id is built on the first
 * getSid call and cached after that. The sid is the Base64 of the JSON holding appkey and
 * expiration, a colon, and the security-guard signature of that JSON's Base64 form; isValid turns
 * false once the expiration comes within a minute of server-corrected time.
 */
package com.alibaba.sdk.android.media.core;

import com.alibaba.sdk.android.media.utils.EncodeUtil;

import org.json.JSONObject;

class SidObject {

    private String appKey;
    private String sid;
    private long expiration;

    SidObject(String appKey, long expiration) {
      this.appKey = appKey;
      this.expiration = expiration;
    }

    String getSid() {
      if (sid == null) {
        // Locks on the class rather than the instance, so sid generation is serialized across all
        // SidObject instances.
        synchronized (SidObject.class) {
          if (sid == null) {
            sid = getSidFromSGuard();
          }
        }
      }
      return sid;
    }

    boolean isValid() {
      return !ServerTimeFactory.checkExpire(expiration);
    }

    private String getSidFromSGuard() {
      String content = sidJsonContent();
      String content64Encode = EncodeUtil.encodeBase64(content);
      StringBuilder sb = new StringBuilder();
      sb.append(content).append(":")
          .append(SecurityGuardHelper.signBaseHMAC_SHA1(content64Encode, appKey, MediaContext.context));
      return EncodeUtil.encodeBase64(sb.toString());
    }

    private String sidJsonContent() {
      String sidContent = null;
      try {
        JSONObject sidJsonObj = new JSONObject();
        sidJsonObj.put("appkey", appKey);
        sidJsonObj.put("expiration", expiration);
        sidContent = sidJsonObj.toString();
      } catch (Exception e) {
      }
      return sidContent;
    }

}

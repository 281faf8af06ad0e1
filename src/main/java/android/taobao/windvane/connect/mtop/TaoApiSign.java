/*
 * Computes the request signature as an MD5 digest over a fixed, ampersand-joined sequence of
 * request values. Those values are read from the parameter map that TaoApiRequest fills before
 * signing. Failures are logged and yield null.
 */
package android.taobao.windvane.connect.mtop;

import android.taobao.windvane.util.DigestUtils;
import com.alibaba.mobileim.xblink.util.TaoLog;

import java.util.Map;

public class TaoApiSign {
	/**
	 * 获取Api请求sign
	 *
	 * @return 签名, 生成失败时为 null
	 */
	public static final String getSign(Map<String, String> params) {
		String sign = null;
		try {
			String appkey = params.get(ApiConstants.APPKEY);
			String appSecret = params.get(ApiConstants.APPSECRET);
			String api = params.get(ApiConstants.API);
			String v = params.get(ApiConstants.V);
			String imei = params.get(ApiConstants.IMEI);
			String imsi = params.get(ApiConstants.IMSI);
			String data = params.get(ApiConstants.DATA);
			String t = params.get(ApiConstants.T);
            String ecode = params.get(ApiConstants.ECODE);
			if (v == null || "".equals(v)) {
				v = "*";
			}
			if (data == null) {
				data = "";
			}
			// The hashed string is [ecode&]appSecret&md5(appKey)&api&v&imei&imsi&md5(data)&t. With
			// data absent, the md5 of the empty string is used. A null value other than data or v
			// is appended as the text "null" by StringBuilder.
			String temp = DigestUtils.md5(appkey);
            StringBuilder builder = new StringBuilder();
            if (ecode != null || "".equals(ecode)) {
            	builder.append(ecode);
            	builder.append(ApiConstants.SPLIT_STR);
            }
            builder.append(appSecret);
            builder.append(ApiConstants.SPLIT_STR);
            builder.append(temp);
            builder.append(ApiConstants.SPLIT_STR);
            builder.append(api);
            builder.append(ApiConstants.SPLIT_STR);
            builder.append(v);
            builder.append(ApiConstants.SPLIT_STR);
            builder.append(imei);
            builder.append(ApiConstants.SPLIT_STR);
            builder.append(imsi);
            builder.append(ApiConstants.SPLIT_STR);
            builder.append(DigestUtils.md5(data));
            builder.append(ApiConstants.SPLIT_STR);
            builder.append(t);
			sign = DigestUtils.md5(builder.toString());
		} catch (Exception e) {
			TaoLog.e("SecretUtil", "generate sign fail." + e);
		}
		return sign;
	}
}

/*
 * Recognises web links to a logistics order page and opens the native logistics detail screen for
 * them instead. isUrlFilter requires both a host chosen by the current channel environment and an
 * exact path. resolveUrl then takes the orderId query value and starts LogisticsDetailActivity
 * with it.
 */
package com.alibaba.mobileim.ui.windvane;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.ui.plugin.logistics_cainiao.LogisticsDetailActivity;

public class LogisticsDetailFilterItem implements UrlOverrideHelper.UrlOverrideItem{
    private static final String PATH="/awp/mtb/oper.htm";
    private static final String HOST="h5.m.taobao.com";
    private static final String HOST1="h5.waptest.taobao.com";
    private static final String HOST2="h5.wapa.taobao.com";
    
    private static final String TAG = "LogisticsDetailFilterIt";
	@Override
	public boolean isUrlFilter(String url) {
		try {
			Uri uri = Uri.parse(url);
			String path = uri.getPath();
			String host = uri.getHost();
			boolean isHostValid = false;
			final WXType.WXEnvType domain = IMChannel.getDomain(IMChannel.getApplication()) ;
			// Daily and test environments accept either of the two test hosts; every other
			// environment accepts only the production host.
			if (domain != WXType.WXEnvType.daily && domain != WXType.WXEnvType.test) {
				isHostValid = TextUtils.equals(host, HOST);
			} else {
				isHostValid = TextUtils.equals(host, HOST1) || TextUtils.equals(host, HOST2);
			}
			// The comparison is exact, so a trailing slash or different case makes the link fail
			// to match.
			boolean isPathValid = TextUtils.equals(path, PATH);
			return isHostValid && isPathValid;
		} catch (Exception e) {
		}
		// Parse or lookup failures are swallowed and reported as no match, so the link is left
		// alone.
		return false;
	}

	@Override
	public void resolveUrl(Context context, String url) {
		try {
			Uri uri = Uri.parse(url);
			// getQueryParameter returns null when orderId is absent, and the activity is still
			// started with that value.
			String orderCode = uri.getQueryParameter("orderId");
			Intent intent = new Intent(context, LogisticsDetailActivity.class);
			// The order id travels under the extra key orderCode, not orderId.
			intent.putExtra("orderCode", orderCode);
			context.startActivity(intent);
		}catch (Exception e){
		    // A failure to parse or to start the activity is only logged.
		    WxLog.e(TAG, "resolveUrl: ", e);
        }
	}

}

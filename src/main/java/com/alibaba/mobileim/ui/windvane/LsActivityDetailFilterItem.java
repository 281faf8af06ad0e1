/*
 * Decides whether a link points to an activity detail page, using production or daily hosts
 * depending on the channel environment. Links wrapped in the wangwang auto-login scheme are
 * unwrapped first, and the target from their url parameter is tested instead. A link matches only
 * when both the host and one of the two accepted paths agree.
 */
package com.alibaba.mobileim.ui.windvane;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;

/**
 * 过滤活动详情链接
 */
public class LsActivityDetailFilterItem implements UrlOverrideHelper.UrlOverrideItem{
    private static final String PATH_PC = "/page/activity";
    private static final String PATH_APP = "/app/activity";
    private static final String HOST = "wxhj.taobao.com";
    private static final String HOST_DAILY = "hangjia.daily.taobao.net";
	private static final String HOST_DAILY_2 = "wxhj.daily.taobao.net";
	
	@Override
	public boolean isUrlFilter(String url) {
		try {
			Uri uri = null;
			String path = null;
			String host = null;
			boolean isHostValid = false;
			boolean isPathValid = false;
			//自动登录打开的链接，取其url参数判断
			if (url.startsWith("wangwang://h5/autologinopen?")){
				Uri srcUri = Uri.parse(url);
				// The parameter value is decoded once more after getQueryParameter has decoded it.
				String fUrl = Uri.decode(srcUri.getQueryParameter("url"));
				uri = Uri.parse(fUrl);
				path = uri.getPath();
				host = uri.getHost();
				final WXType.WXEnvType domain = IMChannel.getDomain(IMChannel.getApplication()) ;
				// Daily and test environments accept the two daily hosts; all others accept only
				// the production host.
				if (domain != WXType.WXEnvType.daily && domain != WXType.WXEnvType.test) {
					isHostValid = TextUtils.equals(host, HOST);
				} else {
					isHostValid = TextUtils.equals(host, HOST_DAILY) ||  TextUtils.equals(host, HOST_DAILY_2);
				}
				// Both the app path and the PC path are accepted.
				isPathValid = TextUtils.equals(path, PATH_APP) || TextUtils.equals(path, PATH_PC);
				return isHostValid && isPathValid;
			}
			// Unwrapped links are tested directly with the same host and path rules.
			uri = Uri.parse(url);
			path = uri.getPath();
			host = uri.getHost();
			final WXType.WXEnvType domain = IMChannel.getDomain(IMChannel.getApplication()) ;
			if (domain != WXType.WXEnvType.daily && domain != WXType.WXEnvType.test) {
				isHostValid = TextUtils.equals(host, HOST);
			} else {
				isHostValid = TextUtils.equals(host, HOST_DAILY) ||  TextUtils.equals(host, HOST_DAILY_2);
			}
			isPathValid = TextUtils.equals(path, PATH_APP) || TextUtils.equals(path, PATH_PC);
			return isHostValid && isPathValid;
		} catch (Exception e) {
		}
		// Any exception during parsing, including a missing url parameter in a wrapped link, ends
		// here as no match.
		return false;
	}

	@Override
	public void resolveUrl(Context context, String url) {
		
	}

}

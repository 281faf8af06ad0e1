/*
 * Carries the content of one share from the code that builds it to the QQ helper, the Sina helper
 * and the Weibo activity, which read it through getters. It holds text, links, image locations and
 * optional per-platform payloads. Fields are filled either by one of the two full constructors or
 * one at a time through setters. The no-argument constructor leaves every reference null except
 * the two title extras, which start empty, and type, which starts at 1. The class has no logic and
 * no synchronization, so callers sharing one instance across threads must order their writes
 * themselves.
 */
package com.alibaba.mobileim.gingko.sharesdk.data;

import android.net.Uri;
import android.view.View;

import com.alibaba.mobileim.gingko.sharesdk.ShareToQQData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeiboData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeixinSessionData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeixinTimelineData;

/**
 * 创建一个分享的文字和图片地址
 *
 */
public class ShareData {

	public ShareData() {
	}

	/**
	 * The localImageUrl argument is stored as the WeChat local image path, not as imageUrl.
	 * imageUrl, the picture Uri and the per-platform payloads are not set here.
	 */
	public ShareData(String text, String description, String redirectUrl,
					 String localImageUrl, View view, String shortUrl, String imagePath) {
		super();
		this.mText = text;
		this.mView = view;
		this.mShortURL = shortUrl;
		this.mImgPath = imagePath;
		this.description = description;
		this.redirectUrl = redirectUrl;
		this.mLocalWeixinImagePath = localImageUrl;
	}

	/**
	 * Same as the seven-argument constructor, and it also stores the H5 link kept for WeChat.
	 */
	public ShareData(String text, String description, String redirectUrl,
					 String localImageUrl, View view, String shortUrl,
					 String imagePath, String h5UrlForWeiXin) {
		super();
		this.mText = text;
		this.mView = view;
		this.mShortURL = shortUrl;
		this.mImgPath = imagePath;
		this.description = description;
		this.redirectUrl = redirectUrl;
		this.mLocalWeixinImagePath = localImageUrl;
		this.mH5UrlForWeiXin = h5UrlForWeiXin;

	}

	/**
	 * The QQ helper uses this as the title when no QQ payload is set. Both Weibo paths put it
	 * first in the shared text.
	 */
	private String mText;
	private View mView;
	private Uri mViewUri;
	/**
	 * The Weibo paths append this link after the text on a new line. In the QQ fallback it becomes
	 * the target URL.
	 */
	private String mShortURL;
	/**
	 * Local file path of the image. The Sina helper switches to an image share when it is
	 * non-null. The QQ fallback sends it as imageUrl, and the Weibo activity decodes it into a
	 * bitmap.
	 */
	private String mImgPath;
	private String mLocalWeixinImagePath;
	private String mH5UrlForWeiXin;
	private String description;
	private String imageUrl;
	private String redirectUrl;
	/**
	 * Both start as empty strings, so their getters return non-null until a setter stores
	 * something else.
	 */
	private String extraShareStringForWeixinTitle = "";
	private String extraShareStringForWeiboTitle = "";

	/**
	 * When this is set, the QQ helper takes title, link, summary and image from it instead of from
	 * the generic fields.
	 */
	private ShareToQQData mShareToQQData = null;
	private ShareToWeiboData mShareToWeiboData = null;
	private ShareToWeixinSessionData mShareToWeixinSessionData = null;
	private ShareToWeixinTimelineData mShareToWeixinTimelineData = null;

	private String activityId;
	private String urlToCopy = null;
	
	private int type = 1;

	public String getText() {
		return mText;
	}

	public View getView() {
		return mView;
	}

	/**
	 * The picture Uri can only be set here; neither full constructor sets it.
	 */
	public void setPicUri(Uri viewUri) {
		this.mViewUri = viewUri;
	}

	public Uri getPicUri() {
		return mViewUri;
	}

	public String getImgPath() {
		return mImgPath;
	}

	public String getShortURL() {
		return mShortURL;
	}

	public String getmLocalWeixinImagePath() {
		return mLocalWeixinImagePath;
	}

	public void setmLocalWeixinImagePath(String mLocalWeixinImagePath) {
		this.mLocalWeixinImagePath = mLocalWeixinImagePath;
	}

	public String getmH5UrlForWeiXin() {
		return mH5UrlForWeiXin;
	}

	public void setmH5UrlForWeiXin(String mH5UrlForWeiXin) {
		this.mH5UrlForWeiXin = mH5UrlForWeiXin;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getExtraShareStringForWeixinTitle() {
		return extraShareStringForWeixinTitle;
	}

	public void setExtraShareStringForWeixinTitle(
			String extraShareStringForWeixinTitle) {
		this.extraShareStringForWeixinTitle = extraShareStringForWeixinTitle;
	}

	public String getExtraShareStringForWeiboTitle() {
		return extraShareStringForWeiboTitle;
	}

	public void setExtraShareStringForWeiboTitle(
			String extraShareStringForWeiboTitle) {
		this.extraShareStringForWeiboTitle = extraShareStringForWeiboTitle;
	}
	public ShareToWeixinSessionData getmShareToWeixinSessionData() {
		return mShareToWeixinSessionData;
	}

	public void setmShareToWeixinSessionData(
			ShareToWeixinSessionData mShareToWeixinSessionData) {
		this.mShareToWeixinSessionData = mShareToWeixinSessionData;
	}

	public ShareToWeixinTimelineData getmShareToWeixinTimelineData() {
		return mShareToWeixinTimelineData;
	}

	public void setmShareToWeixinTimelineData(
			ShareToWeixinTimelineData mShareToWeixinTimelineData) {
		this.mShareToWeixinTimelineData = mShareToWeixinTimelineData;
	}

	public ShareToWeiboData getmShareToWeiboData() {
		return mShareToWeiboData;
	}

	public void setmShareToWeiboData(ShareToWeiboData mShareToWeiboData) {
		this.mShareToWeiboData = mShareToWeiboData;
	}

	public ShareToQQData getmShareToQQData() {
		return mShareToQQData;
	}

	public void setmShareToQQData(ShareToQQData mShareToQQData) {
		this.mShareToQQData = mShareToQQData;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getUrlToCopy() {
		return urlToCopy;
	}

	public void setUrlToCopy(String urlToCopy) {
		this.urlToCopy = urlToCopy;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

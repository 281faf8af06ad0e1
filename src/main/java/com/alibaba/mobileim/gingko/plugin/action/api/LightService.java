/*
 * Turns action requests into light-service screens, broadcasts and events; each annotated handler
 * takes a Context plus a string parameter map and returns an ActionResult. Most handlers put an
 * Intent for a screen into the result and leave it to the caller to start it. openDetail,
 * openDynamicPublish and localShare start screens or the share window themselves. openTopic,
 * openMsgsBox and redPoint send local broadcasts or EventBus events. localShare parses
 * per-platform share JSON on a worker thread into the four JSONObject fields, caches images under
 * names derived from the URL's MD5, then builds and shows the share popup on the main thread.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.lightservice.LoadUrlEvent;
import com.alibaba.mobileim.eventbus.lightservice.ShowHJMsgEvent;
import com.alibaba.mobileim.eventbus.lightservice.SwitchLsFragmentEvent;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.gingko.sharesdk.ShareToQQData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeiboData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeixinSessionData;
import com.alibaba.mobileim.gingko.sharesdk.ShareToWeixinTimelineData;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.ui.lightservice.LightServiceActDetailActivity;
import com.alibaba.mobileim.ui.lightservice.LightServiceMainNewActivity;
import com.alibaba.mobileim.ui.lightservice.LightServicePublishDynamicActivity;
import com.alibaba.mobileim.ui.lightservice.LsArtistDetailActivity;
import com.alibaba.mobileim.ui.lightservice.LsCustomerActivity;
import com.alibaba.mobileim.ui.lightservice.LsEnrolledActivity;
import com.alibaba.mobileim.ui.lightservice.LsOrderDetailActivity;
import com.alibaba.mobileim.ui.lightservice.LsStudentManagementActivity;
import com.alibaba.mobileim.ui.lightservice.LsTransGate;
import com.alibaba.mobileim.ui.lightservice.popupwindow.PopupMenuPresenter;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class LightService {
    private static final String TAG = "LightService";
    /**
     * These three keys name both the entries read from params and the extras on the broadcast in
     * redPoint, so each value keeps its key end to end.
     */
    public static final String TRADERECORD_ID = "tradeRecordId";
    public static final String ACTIVITY_ID = "activityId";
	public static final String LOCATION = "location";
	/**
	 * Set back to false by the popup close listener that localShare installs.
	 */
	private boolean isShareWindowShowing = false;
    /**
     * Reads activityId, servantId and locateTab. Missing or empty ids become "0". When locateTab
     * is given, it first starts MainTabActivity with action "selectdeseTab" and a QueryType (topic
     * 3, activity 1, dynamic 4; any other value adds no extra), and still returns the detail
     * Intent. For example, locateTab=activity with no activityId starts the tab screen with
     * QueryType 1 and returns a detail intent whose activityId is "0".
     */
    @WANGWANG
    @WANGX
    public ActionResult openDetail(Context context, Map<String, String> params) {
        ActionResult aResult = new ActionResult();
        String activityId = "";
        String servantId = "";
        String mLocate = "";
        // A null or empty map leaves all three as "", and the defaults below then apply.
        if (params != null && !params.isEmpty()) {
            activityId = params.get("activityId");
            servantId = params.get("servantId");
            mLocate = params.get("locateTab");
        }
        // TextUtils.isEmpty is true for both null and "", so a missing key and an empty value both
        // end up as "0".
        if (TextUtils.isEmpty(activityId)) {
            activityId = "0";
        }
        if (TextUtils.isEmpty(servantId)) {
            servantId = "0";
        }

        aResult.setSuccess(true);
        if (!TextUtils.isEmpty(mLocate)) {
            Intent i = new Intent();
            i.setClass(context, MainTabActivity.class);
            i.setAction("selectdeseTab");
            if (TextUtils.equals(mLocate, "topic")) {
                i.putExtra("QueryType", 3);
            } else if (TextUtils.equals(mLocate, "activity")) {
                i.putExtra("QueryType", 1);
            } else if (TextUtils.equals(mLocate, "dynamic")) {
                i.putExtra("QueryType", 4);
            }
            // This launch happens at once on the caller's context. The detail screen opens only
            // when the caller starts the intent placed in the result.
            context.startActivity(i);

            Intent intent = new Intent(context, LightServiceActDetailActivity.class);
            intent.putExtra("activityId", activityId);
            intent.putExtra("ownerId", servantId);
            aResult.setIntent(intent);
        } else {
            Intent intent = new Intent(context, LightServiceActDetailActivity.class);
            intent.putExtra("activityId", activityId);
            intent.putExtra("ownerId", servantId);
            aResult.setIntent(intent);
        }
        return aResult;
    }

    /**
     * Uses the same tabName to QueryType mapping as openDetail. TextUtils.equals accepts null, so
     * a missing tabName adds no QueryType extra and the result still succeeds.
     */
    @WANGWANG
    @WANGX
    public ActionResult openMain(Context context, Map<String, String> params) {
        String tabName = "";
        if (params != null && !params.isEmpty()) {
            tabName = params.get("tabName");
        }
        ActionResult aResult = new ActionResult();
        Intent i = new Intent();
        i.setClass(context, LightServiceMainNewActivity.class);
        if (TextUtils.equals(tabName, "topic")) {
            i.putExtra("QueryType", 3);
        } else if (TextUtils.equals(tabName, "activity")) {
            i.putExtra("QueryType", 1);
        } else if (TextUtils.equals(tabName, "dynamic")) {
            i.putExtra("QueryType", 4);
        }

        aResult.setSuccess(true);
        aResult.setIntent(i);

        return aResult;
    }

    /**
     * Calls params.get directly, so params must not be null. activityId is forwarded under the
     * different key "activity_id", and is null when absent.
     */
    @WANGWANG
    @WANGX
    public ActionResult openConsumers(Context context, Map<String, String> params) {
        ActionResult aResult = new ActionResult();
        String activityId = params.get("activityId");
        aResult.setSuccess(true);
        Intent i = new Intent(context, LsStudentManagementActivity.class);
        i.putExtra("activity_id", activityId);
        aResult.setIntent(i);
        return aResult;
    }

    /**
     * Unlike openDetail there is no "0" default here. A missing servantId gives a null ownerId,
     * and a null or empty map gives "".
     */
    @WANGWANG
    @WANGX
    public ActionResult openArtist(Context context, Map<String, String> params) {
        ActionResult aResult = new ActionResult();
        String servantId = "";
        if (params != null && !params.isEmpty()) {
            servantId = params.get("servantId");
        }
        Intent i = new Intent(context, LsArtistDetailActivity.class);
        i.putExtra("ownerId", servantId);
        aResult.setSuccess(true);
        aResult.setIntent(i);
        return aResult;
    }

    /**
     * Fails without an intent when recordId is missing or empty. Otherwise the id is parsed as a
     * long, so "123" becomes order_id 123L. Non-numeric text makes Long.parseLong throw
     * NumberFormatException, which this method does not catch.
     */
    @WANGWANG
    @WANGX
    public ActionResult openOrderDetail(Context context, Map<String, String> params) {
        ActionResult aResult = new ActionResult();
        String servantId = params.get("recordId");
        if (!TextUtils.isEmpty(servantId)) {
            aResult.setSuccess(true);
        } else {
            aResult.setSuccess(false);
            return aResult;
        }
        Intent i = new Intent(context, LsOrderDetailActivity.class);
        i.putExtra("order_id", Long.parseLong(servantId));
        i.putExtra("from_where", "FROM_ORDER_LIST");
        aResult.setIntent(i);
        return aResult;
    }

    /**
     * Ignores params and always returns a successful result with the enrolled-list intent.
     */
    @WANGWANG
    @WANGX
    public ActionResult openSignedList(Context context, Map<String, String> params) {
        ActionResult aResult = new ActionResult();
        Intent intent = new Intent(context, LsEnrolledActivity.class);
        aResult.setSuccess(true);
        aResult.setIntent(intent);
        return aResult;
    }

    /**
     * Marks the profile as someone else's with is_from_myself false. userId is forwarded as is and
     * is null when absent, and params must not be null.
     */
    @WANGWANG
    @WANGX
    public ActionResult openConsumerProfile(Context context, Map<String, String> params) {
        ActionResult aResult = new ActionResult();
        String userId = params.get("userId");
        Intent intent = new Intent(context, LsCustomerActivity.class);
        intent.putExtra("is_from_myself", false);
        intent.putExtra("user_id", userId);
        aResult.setSuccess(true);
        aResult.setIntent(intent);
        return aResult;
    }

    /**
     * Reports success as soon as the background task is queued. Parsing, image downloads and
     * showing the popup all happen later, so the result says nothing about whether the share
     * window appeared. Exceptions in the worker are printed and swallowed.
     */
    @WANGWANG
    @WANGX
    public ActionResult localShare(final Context context, final Map<String, String> params) {
        ActionResult aResult = new ActionResult();
        try {
            WXThreadPoolMgr.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The payloads live in instance fields because the main-thread runnable
                        // reads them. They are cleared first so that a platform missing from this
                        // call does not reuse JSON left by an earlier call.
                        weiXinTimeLine = null;
                        WeiXinSession = null;
                        QQ = null;
                        WeiBo = null;
                        // Each platform key holds JSON object text. Malformed text throws
                        // JSONException, which the catch below swallows, so no window is shown.
                        if (params.get("WeiXinTimeline") != null) {
                            WxLog.d("test", params.get("WeiXinTimeline"));
                            weiXinTimeLine = new JSONObject(params.get("WeiXinTimeline"));
                        }
                        if (params.get("WeiXinSession") != null) {
                            WeiXinSession = new JSONObject(params.get("WeiXinSession"));
                        }
                        if (params.get("QQ") != null) {
                            QQ = new JSONObject(params.get("QQ"));
                        }
                        if (params.get("Weibo") != null) {
                            WeiBo = new JSONObject(params.get("Weibo"));
                        }
                        // Images are fetched here on the worker thread, before the UI step is
                        // posted, so the cached files exist when the share data looks up local
                        // image paths.
                        if (WeiXinSession != null) {
                            downLoadPicIfNecessary(WeiXinSession.optString("imageUrl"));
                        }
                        if (weiXinTimeLine != null) {
                            downLoadPicIfNecessary(weiXinTimeLine.optString("imageUrl"));
                        }
                        if (QQ != null) {
                            downLoadPicIfNecessary(QQ.optString("imageUrl"));
                        }
                        if (WeiBo != null) {
                            downLoadPicIfNecessary(WeiBo.optString("imageUrl"));
                        }
                        // The popup is a UI operation, so it is posted to the main looper rather
                        // than run on the pool thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The base ShareData comes from the first present payload in the
                                // order timeline, QQ, Weibo. WeiXinSession is never picked here,
                                // so a call carrying only WeiXinSession builds no window.
                                JSONObject obj = null;
                                if (weiXinTimeLine != null) {
                                    obj = weiXinTimeLine;
                                } else if (QQ != null) {
                                    obj = QQ;
                                } else if (WeiBo != null) {
                                    obj = WeiBo;
                                }
                                if (obj != null) {
                                    String title = obj.optString("title");
                                    String content = obj.optString("content");
                                    String url = obj.optString("linkUrl");
                                    String imageUrl = obj.optString("imageUrl");
                                    // The link URL and the local image path each fill two
                                    // constructor slots; the remaining slot is null.
                                    ShareData data = new ShareData(title, content, url,
                                            CommonUtil.getLocalImagePath(imageUrl), null, url,
                                            CommonUtil.getLocalImagePath(imageUrl));

                                    // Per-platform data is built only for platforms whose JSON was
                                    // present. The others stay null and are set as null on data
                                    // below.
                                    ShareToQQData shareDataQQ = null;
                                    if (QQ != null) {
                                        shareDataQQ = new ShareToQQData();
                                        shareDataQQ.setTitle(QQ.optString("title"));
                                        shareDataQQ.setContent(QQ.optString("content"));
                                        shareDataQQ.setImageUrl(QQ.optString("imageUrl"));
                                        shareDataQQ.setLinkUrl(QQ.optString("linkUrl"));
                                        shareDataQQ.setLocalImagePath(CommonUtil
                                                .getLocalImagePath(QQ.optString("imageUrl")));
                                    }

                                    ShareToWeixinSessionData shareDataSession = null;
                                    if (WeiXinSession != null) {
                                        shareDataSession = new ShareToWeixinSessionData();
                                        shareDataSession.setTitle(WeiXinSession.optString("title"));
                                        shareDataSession.setContent(WeiXinSession.optString("content"));
                                        shareDataSession.setImageUrl(WeiXinSession.optString("imageUrl"));
                                        shareDataSession.setLinkUrl(WeiXinSession.optString("linkUrl"));
                                        shareDataSession.setLocalImagePath(CommonUtil
                                                .getLocalImagePath(WeiXinSession.optString("imageUrl")));
                                    }

                                    ShareToWeixinTimelineData shareDataTimeLine = null;
                                    if (weiXinTimeLine != null) {
                                        shareDataTimeLine = new ShareToWeixinTimelineData();
                                        shareDataTimeLine.setTitle(weiXinTimeLine.optString("title"));
                                        shareDataTimeLine.setContent(weiXinTimeLine.optString("content"));
                                        shareDataTimeLine.setImageUrl(weiXinTimeLine.optString("imageUrl"));
                                        shareDataTimeLine.setLinkUrl(weiXinTimeLine.optString("linkUrl"));
                                        shareDataTimeLine.setLocalImagePath(CommonUtil
                                                .getLocalImagePath(weiXinTimeLine.optString("imageUrl")));
                                    }

                                    ShareToWeiboData shareDataWeiBo = null;
                                    if (WeiBo != null) {
                                        shareDataWeiBo = new ShareToWeiboData();
                                        shareDataWeiBo.setTitle(WeiBo.optString("title"));
                                        shareDataWeiBo.setContent(WeiBo.optString("content"));
                                        shareDataWeiBo.setImageUrl(WeiBo.optString("imageUrl"));
                                        shareDataWeiBo.setLinkUrl(WeiBo.optString("linkUrl"));
                                        shareDataWeiBo.setLocalImagePath(CommonUtil
                                                .getLocalImagePath(WeiBo.optString("imageUrl")));
                                    }

                                    data.setmShareToQQData(shareDataQQ);
                                    data.setmShareToWeiboData(shareDataWeiBo);
                                    data.setmShareToWeixinSessionData(shareDataSession);
                                    data.setmShareToWeixinTimelineData(shareDataTimeLine);

                                    // The cast requires an Activity context. This runnable runs on
                                    // the main thread, outside the worker's try block, so a
                                    // ClassCastException here is not caught by it.
                                    Activity activity = (Activity) context;
									// Clears isShareWindowShowing when the popup closes.
									PopupMenuPresenter.PopupWindowCloseListener listener = new PopupMenuPresenter.PopupWindowCloseListener() {
										@Override
										public void onClose() {
											isShareWindowShowing = false;
										}
									};
                                    // The popup is anchored on the activity's decor view.
                                    LsTransGate.popupShareWindowForActivity(activity,
                                    		activity.getWindow().getDecorView(), data, listener,
                                            3,
                                            "", null, true, true);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        aResult.setSuccess(true);
        return aResult;
    }

    /**
     * Caches the image under Constants.imageRootPath, named by the MD5 of the URL, so the same URL
     * maps to the same file on every call. Nothing happens for an empty URL or an existing file. A
     * null download leaves no file. The download blocks, and localShare calls this only from its
     * worker thread.
     */
    public void downLoadPicIfNecessary(String url) {
        if (!TextUtils.isEmpty(url)) {
            File file = new File(Constants.imageRootPath, WXUtil.getMD5Value(url));
            if (!file.exists()) {
                byte[] bytes = HttpChannel.getInstance().downloadFile(url, null);
                if (bytes != null) {
                    Bitmap bitmap = FileTools.decodeBitmap(bytes);
                    FileTools.writeBitmap(Constants.imageRootPath, WXUtil.getMD5Value(url), bitmap);
                }
            }
        }
    }

    /**
     * Parsed payloads from the latest localShare call. They are written on a pool thread and read
     * on the main thread, and every call on the same instance shares them.
     */
    JSONObject weiXinTimeLine = null;
    JSONObject WeiXinSession = null;
    JSONObject QQ = null;
    JSONObject WeiBo = null;

    /**
     * Needs a non-empty topicUrl, which is URL-decoded; for example "a%20b" becomes "a b". It
     * broadcasts a switch to the "hangjia" tab, then posts a fragment switch to "fragmentWebview"
     * and a load of the URL, in that order. It succeeds without setting an intent.
     */
    @WANGWANG
    @WANGX
    public ActionResult openTopic(Context context, Map<String, String> params) {
        ActionResult actionResult = new ActionResult();
        if (params == null || params.size() == 0) {
            actionResult.setSuccess(false);
            return actionResult;
        }
        String urlStr = params.get("topicUrl");
        if (TextUtils.isEmpty(urlStr)) {
            actionResult.setSuccess(false);
            return actionResult;
        }
        urlStr = Uri.decode(urlStr);
        Intent rebacktotopic = new Intent("switch_tab");
        rebacktotopic.putExtra("set_tab", "hangjia");
        LocalBroadcastManager.getInstance(context).sendBroadcast(rebacktotopic);
        EventBus.getDefault().post(new SwitchLsFragmentEvent("fragmentWebview"));
        EventBus.getDefault().post(new LoadUrlEvent(urlStr, true));
        actionResult.setSuccess(true);
        return actionResult;
    }

    /**
     * Uses the same "hangjia" tab broadcast as openTopic, then posts ShowHJMsgEvent. params are
     * not read, and the result carries no intent.
     */
    @WANGWANG
    @WANGX
    public ActionResult openMsgsBox(Context context, Map<String, String> params) {
        ActionResult actionResult = new ActionResult();
        Intent rebacktotopic = new Intent("switch_tab");
        rebacktotopic.putExtra("set_tab", "hangjia");
        LocalBroadcastManager.getInstance(context).sendBroadcast(rebacktotopic);
        EventBus.getDefault().post(new ShowHJMsgEvent());
        actionResult.setSuccess(true);
        return actionResult;
    }

    /**
     * Forwards location, activityId and tradeRecordId unchanged as extras on the
     * "action_update_ls_red_point" local broadcast; any of them may be null. On an exception, for
     * example a NullPointerException from a null params map, it returns null rather than a failed
     * result.
     */
    @WANGWANG
    @WANGX
    public ActionResult redPoint(Context context, Map<String, String> params) {
        ActionResult aResult = new ActionResult();
        try {
            String location = params.get(LOCATION);
            String activityId = params.get(ACTIVITY_ID);
            String tradeRecordId = params.get(TRADERECORD_ID);
            Intent intent = new Intent("action_update_ls_red_point");
            intent.putExtra(LOCATION, location);
            intent.putExtra(ACTIVITY_ID, activityId);
            intent.putExtra(TRADERECORD_ID, tradeRecordId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            WxLog.w("Action.Api.LightService", e.getMessage(), e);
            return null;
        }
        aResult.setSuccess(true);
        return aResult;
    }

    /**
     * Starts the publish screen directly instead of returning its intent, passing tagId and
     * tagType through unchanged. On any exception it logs and returns null.
     */
    @WANGWANG
    @WANGX
    public ActionResult openDynamicPublish(Context context, Map<String, String> params) {
        ActionResult aResult = new ActionResult();
        try {
            String tagId = params.get("tagId");
            String tagType = params.get("tagType");
            Intent intent = new Intent(context, LightServicePublishDynamicActivity.class);
            intent.putExtra("tagId", tagId);
            intent.putExtra("tagType", tagType);
            context.startActivity(intent);
        } catch (Exception e) {
            WxLog.w(TAG, "openDynamicPublish: ");
            return null;
        }

        aResult.setSuccess(true);
        return aResult;
    }
}

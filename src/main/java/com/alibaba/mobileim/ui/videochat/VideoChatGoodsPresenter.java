/*
 * Watches incoming one-to-one push messages from a single target account, pulls an item request
 * URL out of each plain message, fetches that URL on a private background thread and passes the
 * parsed title, price and picture URL to a listener. The shared instance must be initialised with
 * init before pushes arrive. init registers the push listener with the IM kit and creates the
 * worker thread and handler that the listener posts to. recycle clears the target, context and
 * listener and stops the thread. The goods listener is called on the worker thread, not the main
 * thread.
 */
package com.alibaba.mobileim.ui.videochat;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.task.AsyncLoadMessageTaobaoItemTask;
import com.alibaba.mobileim.utility.UserContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatGoodsPresenter {
    private static final String TAG = "VideoChatGoodsPresenter";
    /**
     * Created eagerly when the class loads, so every caller shares this one object and its init
     * and recycle state.
     */
    private static VideoChatGoodsPresenter instance = new VideoChatGoodsPresenter();
    private String mTargetUid;
    private UserContext mUserContext;
    private VideoChatGoodsListener mVideoChatGoodsListener;
    private HandlerThread mThread;
    private Handler mHandler;
    private YWIMKit mIMKit;

    public static VideoChatGoodsPresenter getInstance() {
        return instance;
    }

    private VideoChatGoodsPresenter(){

    }

    /**
     * Each call starts a new worker thread and registers the push listener when the kit lookup
     * returns non-null. userContext must be non-null because it supplies the user id and app key
     * for that lookup.
     */
    public void init(String targetUid, UserContext userContext, VideoChatGoodsListener videoChatGoodsListener) {
        mTargetUid = targetUid;
        mUserContext = userContext;
        mIMKit = YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey());
        if (mIMKit!=null) {
            mIMKit.getIMCore().getConversationService().addP2PPushListener(mPushListener);
        }
        mVideoChatGoodsListener = videoChatGoodsListener;
        mThread = new HandlerThread("VideoChatGoodsThread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    /**
     * Clearing mTargetUid makes later pushes fail the listener's filter even before unregistering.
     * The push listener is removed only when a worker thread exists.
     */
    public void recycle() {
        mTargetUid = null;
        mUserContext = null;
        mVideoChatGoodsListener = null;

        if(mThread != null){
            if (mIMKit!=null) {
                mIMKit.getIMCore().getConversationService().removeP2PPushListener(mPushListener);
            }
            mThread.quit();
        }
    }

    private IYWP2PPushListener mPushListener = new IYWP2PPushListener() {

        @Override
        public void onPushMessage(IYWContact iywContact, List<YWMessage> list) {
            // Messages are accepted only from the target, comparing both ids after reducing them
            // to a main account id, so a sub-account of the target also matches. A null contact, a
            // null or empty list, or no target (before init or after recycle) skips the batch.
            if (iywContact != null && list != null && list.size() > 0 && mTargetUid != null
                    && (AccountUtils.getMainAccouintId(mTargetUid).equals(AccountUtils.getMainAccouintId(iywContact.getUserId())))) {
                for (YWMessage ywMessage : list) {
                    WxLog.d(TAG, "onPushMessage:" + mTargetUid + "  " + iywContact.getUserId() + " " + ywMessage.getContent());
                    // Only subtype 0 messages are considered. Content for which the matcher yields
                    // no URL is dropped without posting any work.
                    if (ywMessage.getSubType() == 0) {
                        final String content = ywMessage.getContent();
                        final String requestUrl = AsyncLoadMessageTaobaoItemTask.mMatcher.matchItemUrl(mUserContext, content);
                        if (!TextUtils.isEmpty(requestUrl)) {
                            // The request runs on the worker thread so the push callback returns
                            // at once. Posted tasks run one at a time in the order they were
                            // posted.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String result = httpRequest(requestUrl);
                                    if (!TextUtils.isEmpty(result)) {
                                        WxLog.d(TAG, "httpRequest result:" + result);
                                        JSONObject jAll = null;
                                        try {
                                            jAll = new JSONObject(result);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (jAll == null) {
                                            return;
                                        }
                                        String title = jAll.optString("name");
                                        String priceInfo = jAll.optString("pricingAsString");
                                        // The price falls back to priceAsString when
                                        // pricingAsString is missing, empty or exactly 0.00. The
                                        // fallback value may itself be empty.
                                        if (TextUtils.isEmpty(priceInfo)) {
                                            priceInfo = "0.00";
                                        }
                                        if ("0.00".equals(priceInfo)) {
                                            priceInfo = jAll.optString("priceAsString");
                                        }
                                        String picFullUrl = jAll.optString("picUrl");
                                        // CDN pictures are turned into a jpg thumbnail
                                        if (picFullUrl.contains("taobaocdn.com")
                                                || picFullUrl.contains("taobaocdn.net")) {
                                            int index = picFullUrl.lastIndexOf("_");

                                            // With no underscore, index is -1 and tail is the
                                            // whole URL, but both checks below require index !=
                                            // -1, so such URLs stay unchanged.
                                            String tail = picFullUrl.substring(index + 1);
                                            // For a URL ending in _60x60.png, the text after the
                                            // last dot becomes jpg, giving _60x60.jpg. tail is not
                                            // recomputed, so the next check still sees 60x60.png
                                            // and appends nothing.
                                            if (index != -1 && Pattern.compile("^\\d+x\\d+.(png|gif)$")
                                                    .matcher(tail).find()) {
                                                picFullUrl = picFullUrl.substring(0, picFullUrl.lastIndexOf(".")) + ".jpg";
                                            }
                                            // A tail such as abc.jpg is not a size suffix. Unless
                                            // the URL ends in sum.jpg, it gets _130x130q90.jpg
                                            // appended, so a URL ending in _abc.jpg ends in
                                            // _abc.jpg_130x130q90.jpg.
                                            if (index != -1
                                                    && !Pattern.compile("^\\d+x\\d+.(png|gif|jpg)$")
                                                    .matcher(tail).find()
                                                    && !picFullUrl.endsWith("sum.jpg")
                                                    ) {
                                                picFullUrl += "_130x130q90.jpg";
                                            }
                                        }
                                        // The field is read once into a local so the null check
                                        // and the call use the same reference even if recycle
                                        // clears the field in between.
                                        VideoChatGoodsListener listener = mVideoChatGoodsListener;
                                        if(listener != null){
                                            listener.onGoodsUpdate(title,priceInfo,picFullUrl,content);
                                        }
                                    }
                                }
                            });
                        }

                    }
                }
            }
        }
    };

    /**
     * Returns null when any exception is thrown and an empty string for a non-200 response.
     * Otherwise it returns the body decoded as GBK with line breaks removed, because readLine
     * drops them and lines are joined directly.
     */
    private static String httpRequest(String requestUrl0) {
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        BufferedReader reader = null;
        String s = "";
        try {
            URL requestUrl = new URL(requestUrl0);
            urlConnection = create(requestUrl);
            // Connecting and each read are limited to five seconds.
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);
            if (200 == urlConnection.getResponseCode()) {
                is = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is, "GBK"));
                String strRead = null;
                while ((strRead = reader.readLine()) != null) {
                    s = s + strRead;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Each resource is cleaned up in its own try, so a failed disconnect or close does not
            // stop the remaining ones from being attempted.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    /**
     * Both branches only open the connection object without connecting. Timeouts and the actual
     * request are set up by the caller.
     */
    public static HttpURLConnection create(URL url) throws NoSuchAlgorithmException, KeyManagementException,
            IOException {
        if (url.getProtocol().startsWith("https")) {
            // relies on the platform's default certificate and hostname checks
            HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
            return connection;
        }
        return (HttpURLConnection)url.openConnection();
    }
}

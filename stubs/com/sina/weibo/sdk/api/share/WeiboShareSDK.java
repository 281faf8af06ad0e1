// Stand-in for the Sina Weibo SDK (sharing: plain stand-in; no Weibo client is reached from this
// build): the share interface of a stand-in client that posts nothing anywhere. It takes a share
// whose text holds a web link and refuses one without, answering the sending activity (when it
// receives answers) on the main thread: 0 done, 2 failed.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

public class WeiboShareSDK {
    /** the share API level that the stand-in client supports */
    private static final int SUPPORT_API = 10351;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return SUPPORT_API;
            }

            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }

            @Override
            public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request) {
                final BaseResponse response = new BaseResponse();
                String text = request.multiMessage == null || request.multiMessage.textObject == null
                        ? null : request.multiMessage.textObject.text;
                if (text != null && Patterns.WEB_URL.matcher(text).find()) {
                    response.errCode = 0;
                } else {
                    response.errCode = 2;
                    response.errMsg = "the share holds no link";
                }
                if (activity instanceof IWeiboHandler.Response) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ((IWeiboHandler.Response) activity).onResponse(response);
                        }
                    });
                }
                return true;
            }
        };
    }
}

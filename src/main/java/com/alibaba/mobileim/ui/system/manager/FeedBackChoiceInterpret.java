/*
 * Turns the result of a request callback into a failure notice for an OnFeedBackListener. A
 * single-string success is parsed as JSON, and a nonzero retcode passes errmsg to onFail. Any
 * argument count other than one, or any onError, reports an empty message. A retcode of 0 produces
 * no call.
 */
package com.alibaba.mobileim.ui.system.manager;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackChoiceInterpret implements IWxCallback{

    public FeedBackChoiceInterpret(){

    }

    /**
     * The no-argument constructor leaves listener null, and each use below checks for that.
     */
    public FeedBackChoiceInterpret(OnFeedBackListener listener){
        this.listener = listener;
    }

    private static final String TAG = "FeedBackChoiceInterpret";
    public interface OnFeedBackListener{
        void onFail(String msg);
    }
    @Override
    public void onSuccess(Object... arg0) {
        if(arg0 != null && arg0.length == 1){
            try {
                // A parse error or a missing errmsg is only logged, and the listener hears
                // nothing.
                JSONObject jo = new JSONObject((String) arg0[0]);
                if(jo != null && jo.has("retcode")){
                    int retCode = jo.getInt("retcode");
                    if(retCode != 0){
                        String msg = jo.getString("errmsg");
                        if(listener != null){
                            listener.onFail(msg);
                        }
                    }
                }
            } catch (JSONException e) {
                WxLog.w(TAG,e);
            }
        }else if(listener != null){
            listener.onFail("");
        }
    }

    @Override
    public void onProgress(int arg0) {

    }

    @Override
    public void onError(int errCode, String errMsg) {
        if(listener != null){
            listener.onFail("");
        }
    }

    private OnFeedBackListener listener;
}

/*
 * Shows toasts from any thread by posting them to a handler on the main looper. Each call first
 * checks the context: a toast is dropped silently if the context is a finishing Activity, or is
 * neither an Activity nor the Application. Overloads without a context use the Application from
 * IMChannel, and the test toasts appear only when IMChannel.DEBUG is set. The net_null message is
 * throttled to at most one toast every three seconds.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;

public class NotificationUtils {
  
    /**
     * Bound to the main looper, so toasts are created on the UI thread whichever thread calls.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    
    public static void showToast(String msg, Context context){
        showToast(msg, context, Toast.LENGTH_SHORT);
    }
    
    public static void showLongToast(String msg, Context context){
        showToast(msg, context, Toast.LENGTH_LONG);
    }
        
    public static void showToast(String msg, Context context, int tempDuration){
        
        // The context check runs on the caller's thread when the call is made, not when the posted
        // runnable runs.
        if((context instanceof Activity && !((Activity)context).isFinishing()) || context instanceof Application){
            final String message = msg;
            final int duration = tempDuration;
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
    
    /**
     * Time of the last net_null toast shown. It is read and written only inside posted runnables,
     * so only on the main thread.
     */
    private static long lastShowTime =0;
    
    public static void showToast(int msg, Context context, int tempDuration){    
        if((context instanceof Activity && !((Activity)context).isFinishing()) || context instanceof Application){
            final int message = msg;
            final int duration = tempDuration;
            handler.post(new Runnable() {
                public void run() {
                    // Example: net_null is shown at 10,000 ms. A repeat at 12,000 is skipped,
                    // since 2,000 is not over 3,000. One at 13,500 is shown and becomes the new
                    // time. Other messages always show and leave the time unchanged.
                    if (R.string.net_null!=msg || lastShowTime==0 || 
                        (System.currentTimeMillis() - lastShowTime) > 3000L) {
                        if (R.string.net_null==msg) {
                            lastShowTime = System.currentTimeMillis();
                        }
                        Toast.makeText(context, message, duration).show();
                    }
                }
            });
        }
    }
    
    public static void showToast(int msg, Context context){
        showToast(msg, context, Toast.LENGTH_SHORT);        
    }
    
    public static void showToast(int resId){
        showToast(resId, IMChannel.getApplication(), Toast.LENGTH_SHORT);
    }
    
    public static void showTestToast(){
        if(IMChannel.DEBUG){
            showToast("这是一个测试Toast", IMChannel.getApplication(), Toast.LENGTH_SHORT);
        }
    }
    
    public static void showTestToast(String msg){
        if(IMChannel.DEBUG){
            showToast(msg, IMChannel.getApplication(), Toast.LENGTH_SHORT);
        }
    }
    
    public static void showNetworkNullToast(){
    	showToast(R.string.net_null, IMChannel.getApplication(), Toast.LENGTH_SHORT);
    }
    
    /**
     * 可以在后台进程中调用
     */
    public static void showToast(String msg){
    	showToast(msg, IMChannel.getApplication(), Toast.LENGTH_SHORT);
    }
}

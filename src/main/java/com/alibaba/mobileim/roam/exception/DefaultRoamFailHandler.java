/*
 * Singleton holding the settings for a failure notification about expression roaming: an optional
 * icon, an optional activity to open on tap, a default failure reason text, and a table that turns
 * numeric error codes into Chinese messages. showNotification builds the notification from
 * whatever icon and activity were set before it runs.
 */
package com.alibaba.mobileim.roam.exception;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.wxlib.util.SysUtil;

/**
 * 漫游表情同步默认的异常处理策略
 *
 */
public class DefaultRoamFailHandler {
    private static final String TAG = "DefaultRoamFailHandler";
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static DefaultRoamFailHandler instance = new DefaultRoamFailHandler();
    private Handler handler = new Handler(Looper.getMainLooper());
    private Class activityClass = null;
    /**
     * -1 means no icon has been set; showNotification then leaves both icons off the notification.
     */
    private int iconId = -1;
    private String failReason = "部分表情可能因过大等原因漫游失败";

    public static DefaultRoamFailHandler getInstance() {
        return instance;
    }

    /**
     * 若需要在消息栏显示点击消息时跳转的Activity，则需要设置这个值
     * @param cls
     */
    public void setPendingIntentActivity(Class cls) {
        activityClass = cls;
    }

    /**
     * 若需要在消息栏显示，则需要设置这个值
     * @param id
     */
    public void setIconId(int id) {
        iconId = id;
    }

    /**
     * 处理失败
     * @param type
     * @param reason
     */
    public void handleFail(int type, String reason) {
    }

    private void showNotification(String msg) {
        NotificationManager manager = (NotificationManager) SysUtil.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(SysUtil.getApplication()).setTicker("表情漫游失败!").setContentTitle("表情漫游失败!")
                .setContentText(msg).setDefaults(Notification.DEFAULT_ALL);

        if(iconId != -1) {
            builder.setLargeIcon(BitmapFactory.decodeResource(SysUtil.getApplication().getResources(), iconId));
            builder.setSmallIcon(iconId);
        }
        // Without an activity class no content intent is attached, so tapping the notification
        // opens nothing.
        if(activityClass != null) {
            builder.setContentIntent(PendingIntent.getActivity(SysUtil.getApplication(), 0, new Intent(SysUtil.getApplication(), activityClass), 0));
        }
        Notification nf = builder.getNotification();
        //点击过后自动消失
        nf.flags |= Notification.FLAG_AUTO_CANCEL;
        // A fixed notification id, so each new failure notification replaces the previous one
        // instead of stacking.
        manager.notify(90909, nf);
    }

    private String getErrorMessage(int errorCode) {
        String msg = "";
        // Known codes map to a message; any other code, including 0 or a negative value, falls
        // through to default and the method returns an empty string.
        switch (errorCode) {
            case 100:
                msg = "参数错误";
                break;
            case 101:
                msg = "方法错误";
                break;
            case 102:
                msg = "属性不存在";
                break;
            case 103:
                msg = "设置tair数据失败";
                break;
            case 104:
                msg = "删除tair数据失败";
                break;
            case 105:
                msg = "服务端无时间戳";
                break;
            case 106:
                msg = "数据是以前的数据，不用再次获取";
                break;
            case 107:
                msg = "数据已经更新过，不能设置";
                break;
            case 108:
                msg = "服务端读降级";
                break;
            case 109:
                msg = "大小超过上限";
                break;
            case 1000:
                msg = "网络无连接";
                break;
            case 1001:
                msg = "数据解析错误";
                break;
            case 1002:
                msg = "上传的文件不存在";
                break;
            default:
                break;
        }

        return msg;
    }

    /**
     * Returns the text set at construction; no method in this class changes it.
     */
    public String getFailReason() {
        return failReason;
    }
}

/*
 * Customises video chat. An item link opens in the in-app hybrid page, runtime permission requests
 * go through PermissionUtil to an IWxCallback, and window mode is chosen by device model and SDK
 * level. The other hooks return false or do nothing.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.ui.videochat.custom.VideoChatCustomOperation;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.taobao.runtimepermission.PermissionUtil;

public class VideoChatCustomOperationImpl implements VideoChatCustomOperation{

    //视频聊天时点击链接
    @Override
    public boolean clickTaobaoItemUrl(String urlBack) {
        // The activity is started from the application context, which is not an activity, so
        // FLAG_ACTIVITY_NEW_TASK must be added below.
        Intent intent = new Intent(IMChannel.getApplication(), CustomHybridActivity.class);
        intent.putExtra("needLogin", true);
        intent.putExtra("URL",urlBack);
        intent.putExtra("need_show_nav", false);
        intent.putExtra("title", "商品详情");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IMChannel.getApplication().startActivity(intent);
        return true;
    }

    //视频聊天时显示昵称
    @Override
    public void setChatNick(String nick){
        //开发者可以设置昵称
    }

    //显示一般的震屏和铃声提醒
    @Override
    public boolean enableCustomRecevicing() {
        return false;
    }

    //Android M 运行时权限申请
    @Override
    public void requestCustomPermission(Context context, String[] permissions, String rationalStr,
                                        final IWxCallback callback) {
        // A granted request calls onSuccess; a denied one calls onError with code 0 and no
        // message. With a null callback, neither outcome is reported.
        PermissionUtil.buildPermissionTask(context,permissions).setRationalStr(rationalStr).setTaskOnPermissionGranted(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onSuccess();
                }
            }
        }).setTaskOnPermissionDenied(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onError(0,null);
                }
            }
        }).execute();
    }

    //是否启用视频窗口模式进行视频聊天
    @Override
    public boolean enableVideoWindowModel() {
        // One device model is excluded by its exact name. Otherwise window mode needs SDK 17 or
        // higher, so SDK 16 returns false and SDK 23 returns true.
        if(android.os.Build.MODEL.equals("OPPO R9s")){
            //关闭窗口模式
            return false;
        }else if(Build.VERSION.SDK_INT>16){
            //只有系统版本号大于16的才启用
            return true;
        }
        return false;
    }



    //添加自定义Notification
    @Override
    public boolean enableCustomNotification() {
        return false;
    }

    /**
     * 自定义状态栏提示
     * @param pendingId
     * @param intent
     * @param avatarString
     * @param infoString
     */
    @Override
    public void showCustomNotification(int pendingId, Intent intent,
                                       String avatarString, String infoString) {
    }

    @Override
    public boolean disableDefaultVideo() {
        return false;
    }

    public boolean enableVideoChatAutoDowngrade() {
        return false;
    }
}

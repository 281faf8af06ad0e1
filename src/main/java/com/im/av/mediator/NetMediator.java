/*
 * Pauses and resumes an upload as connectivity changes and tells the user why. The listener maps
 * each IMNetworkManager event to one handler: no network pauses the upload and shows a toast, a
 * non-Wi-Fi network pauses it and asks in a dialog whether to continue, and Wi-Fi closes that
 * dialog and resumes. The manager is initialised in onCreate, started in onResume and stopped in
 * onPause. The listener only gets events once a caller passes it from getNetworkChangedListener to
 * addNetworkChangedListener.
 */
package com.im.av.mediator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.im.av.logic.manage.IMCommuType;
import com.im.av.logic.manage.IMNetworkChangedListener;
import com.im.av.logic.manage.IMNetworkManager;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.taobao.taorecorder.R;

/**
 * 主要监听wifi/mobile/null情况，
 *
 */
public class NetMediator {
    private String TAG = "NetMediator";
    // 网络监听对象
    private IMNetworkChangedListener mNetworkChangedListener = new IMNetworkChangedListener() {
        @Override
        public void changeNetwork(IMCommuType commuType, NetworkInfo networkInfo) {
            if (commuType == IMCommuType.COMMU_NULL) {
                NetMediator.this.onNetNull();
            } else if (commuType != IMCommuType.COMMU_WIFI) {
                NetMediator.this.onNetMobile();
            } else if (commuType == IMCommuType.COMMU_WIFI) {
                NetMediator.this.onNetWifi();
            }
        }
    };
    private AlertDialog mOnNetMobileDialog;
    private Toast mOnNetNullToast;
    private Activity context;
    /**
     * Dereferenced by all three handlers and by the default positive button; the one-argument
     * constructor leaves it null.
     */
    private IIMPlayPublish iIMPlayPublish;

    /**
     * Default positive button action: close the dialog and resume the upload. It is read when the
     * dialog is built, so a listener set later through setPositiveClickListner does not reach a
     * dialog that already exists.
     */
    private DialogInterface.OnClickListener positiveClickListner =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    iIMPlayPublish.resumeUpload();
                }
            };

    public NetMediator(Activity context) {
        this.context = context;
    }

    public NetMediator(Activity context,IIMPlayPublish iIMPlayPublish) {
        this.context = context;
        this.iIMPlayPublish = iIMPlayPublish;
    }




    public void onCreate() {
        IMNetworkManager.getInstance().init(context);

    }

    public void addNetworkChangedListener(IMNetworkChangedListener iMNetworkChangedListener) {
        IMNetworkManager.getInstance().addNetworkChangedListener(iMNetworkChangedListener);
    }

    public void onPause() {
        IMNetworkManager.getInstance().stop();
    }

    public void onResume() {
        IMNetworkManager.getInstance().start();
    }

    public IMNetworkChangedListener getNetworkChangedListener() {
        return mNetworkChangedListener;
    }

    /**
     * 切net状态时当前没有网络
     *
     */
    private void onNetNull() {
        Log.d(TAG+"@pub", "onNetNull");
        this.iIMPlayPublish.pauseUpload();
        showOnNetNullToast();
    }

    /**
     * 切net状态到3G/GPRS网络
     *
     */
    private void onNetMobile() {
        Log.d(TAG+"@pub", "onNetMobile");
        this.iIMPlayPublish.pauseUpload();
        showOnNetMobileDialog();
    }

    /**
     * 切net状态到wifi
     *
     */
    private void onNetWifi() {
        Log.d(TAG+"@pub", "onNetWifi");
        dismissOnNetMobileDialog();
        this.iIMPlayPublish.resumeUpload();
    }

    /**
     * The dialog is built on first use and reused afterwards.
     */
    public void showOnNetMobileDialog() {
        if (mOnNetMobileDialog ==null){
            initOnNetMobileDialog();
        }
        mOnNetMobileDialog.show();
    }

    /**
     * Does nothing if the dialog has not been built yet.
     */
    public void dismissOnNetMobileDialog() {
        if (mOnNetMobileDialog == null) {
            return;
        }
        if (mOnNetMobileDialog.isShowing()) {
            mOnNetMobileDialog.dismiss();
        }
    }

    /**
     * Not cancelable, so the user must choose a button; the negative button only closes the dialog
     * and leaves the upload paused.
     */
    public void initOnNetMobileDialog() {
        String message = context.getResources().getString(R.string.imrecorder_video_net_mobile);
        AlertDialog.Builder builder = new WxAlertDialog.Builder(context);
        builder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.taorecorder_dlg_record_quit_confirm, positiveClickListner)
                .setNegativeButton(R.string.taorecorder_dlg_record_quit_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mOnNetMobileDialog = builder.create();
        mOnNetMobileDialog.show();
    }

    public void setPositiveClickListner(DialogInterface.OnClickListener listner) {
        positiveClickListner = listner;
    }

    /**
     * One toast instance is created and shown again on each no-network event.
     */
    public void showOnNetNullToast() {
        if (mOnNetNullToast == null) {
            mOnNetNullToast =
                    Toast.makeText(context, R.string.imrecorder_video_net_null, Toast.LENGTH_LONG);
        }
        mOnNetNullToast.show();
    }
}

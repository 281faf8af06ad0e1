/*
 * Drives an update check from the UI. startUpdate registers this object with
 * UpdateStatusListenerMgr, shows a cancellable progress dialog and starts a fresh UpdateHelper
 * thread. The main-looper handler hands each posted UpdateStatus back on the main thread, and that
 * path ends in onUpdateStatus. Cancelling the dialog only unregisters the listener, so a running
 * check still finishes but its result goes nowhere.
 */
package com.alibaba.mobileim.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.listener.UpdateStatusListener;
import com.alibaba.mobileim.listener.UpdateStatusListener.UpdateInfo;
import com.alibaba.mobileim.listener.UpdateStatusListener.UpdateStatus;
import com.alibaba.mobileim.listener.UpdateStatusListener.UpdateStatusListenerMgr;
import com.alibaba.mobileim.widget.AlertDialog;
import com.alibaba.mobileim.widget.ProgressDialog;

/** 
 * Update工具类.
 */
public class UpdateUtil implements UpdateStatusListener {
	UpdateHelper updateHelper = null;
    Context context;
    ProgressDialog progressDialog;
    public UpdateUtil(Context context){
        this.context = context;
    }

    /**
     * 启动更新操作。
     */
    public void startUpdate(){
        final  String msg = context.getString(R.string.LUpdateingStr);
        // Registered before the helper thread starts, so the listener is in place when the result
        // is posted.
        UpdateStatusListenerMgr.setListener(this);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage( context
                .getString(R.string.LUpdateingStr));
        progressDialog.setButton(context.getString(R.string.CCancle),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        UpdateStatusListenerMgr.removeListener();
                    }
                });
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                //如果用户取消更新升级框，升级请求没有结束，应该取消升级任务。
                //目前升级任务无法取消。所以该监听器放弃听更新结果。
                UpdateStatusListenerMgr.removeListener();
            }
        });
        progressDialog.show();
        // A new UpdateHelper is made on each call because a Java Thread can be started only once;
        // this lets the retry buttons call startUpdate again. The handler field is already set,
        // since field initializers run at construction.
        updateHelper = new UpdateHelper("login_update", handler);
        updateHelper.start();
    }

    //使用Handler来中转多线程传递数据。
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            try {
                // Only messages carrying an UpdateStatus are acted on, yet others still return
                // true. false comes back only when notifyListener throws.
                if(msg.obj instanceof UpdateStatus){
                    UpdateStatus status = (UpdateStatus)msg.obj;
                    status.notifyListener();
                }
                return true;
            }catch (Exception e){

            }
            return false;
        }
    });

	@Override
	public void onUpdateStatus(int status, UpdateInfo updateInfo) {
        // Every status first unregisters this listener and closes the progress dialog, then shows
        // the UI for that status.
        UpdateStatusListenerMgr.removeListener();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Statuses 4 and 1 each offer a retry button that restarts the whole check. Status 2 only
        // informs. Status 3 opens updateUrl; run supplies a non-null UpdateInfo only for that
        // status.
        if(status == 4){
            new AlertDialog.Builder(this.context).setMessage(R.string.LUpdateNetError)
                    .setPositiveButton(R.string.CYes, null)
                    .setNegativeButton(R.string.LUpdateRetry,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    startUpdate();
                                }
                            }).create().show();
        }else if(status == 1){
            new AlertDialog.Builder(this.context).setMessage(R.string.LUpdateError)
                    .setPositiveButton(R.string.CYes, null)
                    .setNegativeButton(R.string.LUpdateRetry,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    startUpdate();
                                }
                            }).create().show();
        }
       else if (status == 2) {
            new AlertDialog.Builder(this.context).setMessage(R.string.LUpdateNoNeed)
                    .setPositiveButton(R.string.CYes, null).create().show();
        } else if(status == 3){
            UIHelper.openUrl(updateInfo.updateUrl, this.context);
        }
	}
 		
}

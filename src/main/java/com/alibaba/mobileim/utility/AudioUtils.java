/*
 * Checks whether the microphone can actually record and, when it cannot, shows an explanatory
 * dialog. getRecordState opens a 44100 Hz mono 16-bit AudioRecord, starts it and reads one buffer,
 * turning each kind of failure into a state code. noMicroPhonePermission wraps that probe and
 * caches a success in isMicroPhoneUsable, so later checks skip it.
 * checkAlertNoMicroPhonePermission throttles repeated taps and asks QNMobileConfigService for a
 * device-specific help URL. It passes the URL, or null on any failure, to
 * doAlertNoMicroPhonePermission, which posts the dialog through the caller's Handler.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.ui.web.CustomHybridActivity;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.SysUtil;
import com.taobao.qui.component.CoAlertDialog;

public class AudioUtils {
	// 需要进行检测的值
	public static final int STATE_RECORDING = -1;// 正在录制
	public static final int STATE_NO_PERMISSION = -2;// 未开启录音权限
	public static final int STATE_SUCCESS = 1;// 麦克风可用

    /**
     * Once set to true by a successful probe, nothing in this class sets it back to false.
     */
    public static boolean isMicroPhoneUsable = false;
	/**
	 * 获取麦克风的状态
	 * 
	 * @return
	 */
	public static int getRecordState() {
		int minBuffer = 0;
		int state = STATE_SUCCESS;
		try {
			// The recorder's buffer is 100 times the minimum size, while each read fills just
			// minBuffer samples.
			minBuffer = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, (minBuffer * 100));

			short[] point = new short[minBuffer];
			int readSize = 0;
			try {
				// A start that throws, for example because the recorder failed to initialise
				// without permission, is reported as no permission.
				audioRecord.startRecording();// 监测是否在录音中
			} catch (Exception e) {
				if (audioRecord != null) {
					audioRecord.release();
					audioRecord = null;
					WxLog.d("CheckAudioPermission", "无法进入录音初始状态");
				}
				return STATE_NO_PERMISSION;
			}
			//android 5.0 audioRecord.getRecordingState()不确定，因此直接录制
			if (Build.VERSION.SDK_INT < 21) {
				// Below API 21, a recorder that does not enter the recording state is taken to
				// mean the microphone is in use elsewhere. The read is then skipped.
				if (audioRecord.getRecordingState()!= AudioRecord.RECORDSTATE_RECORDING) {
					if (audioRecord != null) {
						audioRecord.stop();
						audioRecord.release();
						audioRecord = null;
						WxLog.d("CheckAudioPermission", "录音机被占用");
					}
					state = STATE_RECORDING;
				}
			}

			if (state == STATE_SUCCESS) {
				readSize = audioRecord.read(point, 0, point.length);
				// Reads of 100 samples or fewer, including negative error codes, count as no
				// permission. For example, 0 or -3 gives STATE_NO_PERMISSION.
				if (readSize <= 100) {// 录音结果是否有效
					if (audioRecord != null) {
						audioRecord.stop();
						audioRecord.release();
					}
					state = STATE_NO_PERMISSION;
					WxLog.d("CheckAudioPermission", "录音的结果为空");
				} else {
					// Both branches stop and release the recorder, so the microphone is freed.
					if (audioRecord != null) {
						audioRecord.stop();
						audioRecord.release();
					}
					state = STATE_SUCCESS;
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			state = STATE_SUCCESS;
		}

		return state;
	}

	public static boolean noMicroPhonePermission() {
		boolean noPermission = false;

        if (isMicroPhoneUsable) {
            return false;
        }
		int state = getRecordState();

		// Only STATE_NO_PERMISSION reports true. A busy microphone (STATE_RECORDING) returns false
		// and is not cached as usable.
		if (state == STATE_NO_PERMISSION) {
			noPermission = true;
		} else {
			noPermission = false;
		}

        if (state == STATE_SUCCESS) {
            isMicroPhoneUsable = true;
        }
		return noPermission;
	}

	

	public static void checkAlertNoMicroPhonePermission(final Handler handler, final Activity activity) {
		//700ms内重复点击则不弹出，防止连续弹出多个对话框
		if (!IMClickManager.getInstance().isClickable700ms(com.alibaba.mobileim.R.style.Base_Theme_AppCompat_DialogWhenLarge)) {
			return;
		}
		if(!SysUtil.checkNetAvailable()){ //判断网络是否可用，没网络都不用请求服务器了直接走老的流程
			WxLog.d("@rightP","net unavliable ");
			doAlertNoMicroPhonePermission(handler,activity,null);
			return ;
		}
        // The brand, model and release are lowercased before the lookup. Every callback path below
        // ends in the dialog, which gets a URL only when one is found.
        QNMobileConfigService.getInstance().getMobileConfigResult(Build.BRAND.toLowerCase(),Build.MODEL.toLowerCase(),Build.VERSION.RELEASE.toLowerCase(),"3"/*麦克风的类型为3*/,new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // Anything other than a Result object in the first slot falls back to the plain
                // dialog.
                if(result==null || !(result[0] instanceof QNMobileConfigService.Result)){
                    WxLog.d("@rightP","ressult not correct");
                    doAlertNoMicroPhonePermission(handler,activity,null);
                    return ;
                }
                QNMobileConfigService.Data data = ((QNMobileConfigService.Result)result[0]).getData();
                if(data == null){
                    WxLog.d("@rightP","data not correct");
                    doAlertNoMicroPhonePermission(handler,activity,null);
                    return ;
                }
                String url = data.getUrl();
                if(TextUtils.isEmpty(url)){
                    WxLog.d("@rightP","url not correct");
                    doAlertNoMicroPhonePermission(handler,activity,null);
                    return ;
                }
                doAlertNoMicroPhonePermission(handler,activity,url);
            }

            @Override
            public void onError(int code, String info) {
                WxLog.d("@rightP","onError "+code+info);
                // On a failed request the plain dialog is shown without a link.
                doAlertNoMicroPhonePermission(handler,activity,null);
            }

            @Override
            public void onProgress(int progress) {

            }
        });
	}

    /**
     * Posting to the handler lets the network callback thread trigger UI work.
     */
    private static void doAlertNoMicroPhonePermission(final Handler handler, final Activity activity, final String url){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is not cancelable, so it must be closed with a button.
                WxAlertDialog.Builder builder = new WxAlertDialog.Builder(activity, 1007,null,null)
                        .setTitle(R.string.aliwx_no_microphone_permission_alert_title)
                        .setCancelable(false);
                if(!TextUtils.isEmpty(url)){
                    builder.setNegativeButton(R.string.aliwx_iknow, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(dialog != null){
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.setPositiveButton(R.string.aliwx_view_open_setting_way, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(activity, CustomHybridActivity.class);
                            intent.putExtra("EXTRA_TITLE", "设置方法");
                            intent.putExtra("EXTRA_URL", url);
                            activity.startActivity(intent);
                        }
                    });
                    builder.setMessage(R.string.aliwx_no_microphone_permission_alert_message);
                }else{
                    builder.setPositiveButton(R.string.aliwx_iknow, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(dialog != null){
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.setMessage(R.string.aliwx_no_microphone_permission_alert_message_common);

                }
                CoAlertDialog d = builder.create();
                // Shown only while the activity is alive. API 17 and later check isDestroyed;
                // older versions catch the BadTokenException that showing on a dead window throws.
                if(d != null && activity != null && !activity.isFinishing()){
                    // isDestroyed() 从 API 17 起可用
                    if (Build.VERSION.SDK_INT >= 17){
                        if(!activity.isDestroyed()){
                            d.show();
                        }
                    }else{
                        try{
                            d.show();
                        }catch(WindowManager.BadTokenException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }




}

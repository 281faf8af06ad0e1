/*
 * Finds people by shaking the phone. loadInfo starts a WxShakeListener when the device has an
 * accelerometer, or shows a shake button when it does not, and also requests location updates,
 * whose latest fix onLocationFind caches. Shake events drive a two-step flow. Type 0 prepares by
 * vibrating, clearing the list and showing progress; type 1 sends the server request if a
 * preparation is pending; type 2 does both at once. The shared callback iPresenterResult replaces
 * the list, stops the progress and plays a sound when anyone was found. start, stop and recycle
 * control the listener's lifetime.
 */
package com.alibaba.mobileim.ui.contact.presenter;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.lbs.LBSLocationNotify;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;
import com.alibaba.mobileim.ui.contact.adapter.NormalContactsAdapter;
import com.alibaba.mobileim.ui.contact.view.IFriendShakeView;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.WxShakeListener;
import com.amap.api.location.AMapLocation;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.Iterator;
import java.util.List;

/**
 * 摇一摇Presenter
 */
public class FriendShakePresenter implements LBSLocationNotify, WxShakeListener.OnShakeListener {
    private WxShakeListener listener;
    /**
     * Latest fix from onLocationFind; null until the first fix arrives.
     */
    private AMapLocation mLocation;
    /**
     * Created on the first playSound, then reused until recycle releases it.
     */
    private MediaPlayer mediaPlayer;
    private final IFriendShakeView view;
    private Activity context;
    private IWangXinAccount mAccount;
    private LBSManager mLbsManager;
    private IContactManager mContactManager;
    private List<AbstractContact> mContactList;
    /**
     * True from sending a request until its success or error callback; while true, type-0 shakes
     * are ignored.
     */
    private boolean isRequesting;
    /**
     * Set by a type-0 shake and consumed by a type-1 shake, so each preparation triggers at most
     * one request.
     */
    private boolean isShakePrepared;
    /**
     * Keeps the listener from being started twice by loadInfo and start.
     */
    private boolean isStarted;
    private NormalContactsAdapter adapter;

    public FriendShakePresenter(Activity context, IFriendShakeView view, List<AbstractContact> mContactList, IWangXinAccount account, NormalContactsAdapter adapter) {
        this.context = context;
        this.view = view;
        isRequesting = false;
        this.mAccount = account;
        mContactManager = mAccount.getContactManager();
        this.mContactList = mContactList;
        this.adapter = adapter;
        isStarted = false;
    }

    /**
     * 基础信息加载
     */
    public void loadInfo() {
        // Shake detection needs at least one accelerometer sensor; otherwise the view offers a
        // button for triggering a shake manually.
        boolean hasShake = false;
        SensorManager sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> mSensors = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (mSensors != null && mSensors.size() > 0) {
            hasShake = true;
        }
        if (hasShake) {
            listener = new WxShakeListener(context);
            listener.setOnShakeListener(this);
            if (!isStarted) {
                listener.start();
                isStarted = true;
            }
        } else {
            view.showShakeButton();
        }
        // Location is requested in both cases; requests made before the first fix take the branch
        // where mLocation is null.
        mLbsManager = LBSManager.getInstance();
        mLbsManager.requestLocationUpdates(this);
    }

    public void shake(int type) {
        // All shake events are ignored while the screen is locked.
        if (!Util.isSreenLocked(context)) {
            WxLog.d("debug", "shake:" + type);
            // Trace: type 0 then type 1 gives one view reset and one request. A second type 1 with
            // no new type 0 does nothing, because isShakePrepared is already false. Type 2
            // bypasses both isRequesting and isShakePrepared.
            if (type == 0) {
                if (!isRequesting) {
                    shakeNotifyView();
                    isShakePrepared = true;
                }
            } else if (type == 1) {
                if (isShakePrepared) {
                    isShakePrepared = false;
                    shakeRequestServer();
                }
            } else if (type == 2) {
                //如果是使用按钮,或者是摇动较快则不需要准备直接更新
                shakeNotifyView();
                shakeRequestServer();
            }
        }
    }

    /**
     * 视图刷新(摇动一部分）
     */
    private void shakeNotifyView() {
        // Posted so the view and adapter are touched on the handler's thread rather than the
        // thread delivering the shake.
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.onProcess();
                // 500 ms, and only when the ringer is not silent (see vibrate).
                vibrate(500);
                mContactList.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 服务器请求
     */
    private void shakeRequestServer() {
        // Records a statistics event for every request sent.
        TBS.Adv.ctrlClicked("摇一摇", CT.Button, "摇一次");
        if (mLocation != null) {
            isRequesting = true;
            mContactManager.syncShakeContacts(mLocation.getLatitude(), mLocation.getLongitude(),
                    iPresenterResult);
        } else {
            // With no fix yet, the request is still sent, using the fixed lat and lon values
            // below.
            isRequesting = true;
            double lat = 1;
            double lon = 2;
            if (mLocation != null) {
                lat = mLocation.getLatitude();
                lon = mLocation.getLongitude();
            }
            mContactManager.syncShakeContacts(lat, lon, iPresenterResult);
        }
    }

    private IWxCallback iPresenterResult = new IWxCallback() {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onSuccess(Object... result) {
            // Only a one-element result holding a List is used; otherwise only the progress stops.
            if (result != null && result.length == 1
                    && result[0] instanceof List) {
                final List<AbstractContact> users = (List<AbstractContact>) result[0];
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mContactList.clear();
                        mContactList.addAll(users);
                        if (adapter != null) {
                            if (adapter.getIndexer() != null)
                                adapter.getIndexer().updateIndexer();
                            adapter.notifyDataSetChangedWithAsyncLoad();
                        }
                        view.stopProcess();
                        // The sound plays only when at least one person was found.
                        if(mContactList.size()>0){
                            playSound();
                        }
                        // Cleared only after the list has been replaced, so the next type-0 shake
                        // can prepare again.
                        isRequesting = false;
                    }
                });
            } else {
                view.stopProcess();
                isRequesting = false;
            }
        }

        @Override
        public void onError(int code, String info) {
            // Cleared first; message order is the server's text, then no network, then not logged
            // in, and the progress stops in every case.
            isRequesting = false;
            if (!TextUtils.isEmpty(info))
                NotificationUtils.showToast(info, context);
            else if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull())
                NotificationUtils.showToast(R.string.net_null, context);
            else if (mAccount.getLoginState() != WXType.WXLoginState.success)
                NotificationUtils.showToast(R.string.server_unconnected, context);
            view.stopProcess();
        }
    };

    /**
     * 音频播放
     */
    private void playSound() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Sound plays only in normal ringer mode, while vibrate also runs in vibrate mode.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {//铃声模式:普通模式
            // A creation failure is swallowed; mediaPlayer stays null, this sound is skipped, and
            // creation is tried again next time.
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer.create(context,
                            R.raw.vibration);
                }
            } catch (Exception e) {
            }

            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    private void vibrate(long milliseconds) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vib != null)
                vib.vibrate(milliseconds);
        }
    }

    /**
     * The player is set to null after release so that a later playSound creates a new one instead
     * of using the released one.
     */
    public void recycle() {
        if (listener != null)
            listener.stop();
        mLbsManager.onDestory();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onShake(int type) {
        shake(type);
    }

    /**
     * Resumes shake detection after stop; does nothing when there is no accelerometer (listener is
     * null) or when it is already running.
     */
    public void start() {
        if (listener != null && !isStarted) {
            listener.start();
            isStarted = true;
        }
    }

    public void stop() {
        if (listener != null) {
            listener.stop();
            isStarted = false;
        }
    }

    /**
     * Same removal by lid as the LBS presenter, but the adapter refreshes with its async-load
     * notify.
     */
    public void onActivityResult(String lid, int resultCode) {
        if (resultCode == 1) {
            for (Iterator<AbstractContact> iterator = mContactList.iterator(); iterator.hasNext(); ) {
                IWxContact contact = (IWxContact) iterator.next();
                if (contact != null && contact.getLid().equals(lid)) {
                    iterator.remove();
                    adapter.notifyDataSetChangedWithAsyncLoad();
                }
            }
        }
    }

    @Override
    public void onLocationFind(AMapLocation mLocation) {
        LBSManager.getInstance().setCurrentLocation(mLocation);
        this.mLocation = mLocation;
    }

    /**
     * Bound to the Looper of the thread that constructs the presenter; every posted runnable runs
     * there.
     */
    private Handler handler = new Handler();

}

/*
 * Requests Android runtime permissions for fixed groups (storage, audio, camera, location, phone
 * state) and reports success through a single static callback slot. Each request method first
 * stores its callback. On API 23 and above it then checks each permission and asks the system only
 * for the ones not yet granted. If none are missing, or the system is below API 23, it takes the
 * callback and calls onSuccess at once. When a system dialog is shown instead, the callback stays
 * stored and is fetched later with getAndClearCallback. Because the slot is shared, a second
 * request started before the first finishes replaces the first callback.
 */
package com.alibaba.wxlib.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.event.IWxCallback;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionUtil {
    private static final String TAG = "RequestPermissionUtil";
    /**
     * Single waiting callback shared by every request method; setCallback fills it and
     * getAndClearCallback empties it, so only one caller can be waiting at a time.
     */
    private static IWxCallback mCallback;
    /**
     * Every permission request passes this same code, so a result handler cannot tell from the
     * code alone which method asked.
     */
    public static final int REQUEST_PERMISSIONS = 1;
    public static final int MANAGER_OVERLAY_CODE = 2;
    public static final int STATE_GRANTED = 1;  // 已允许
    public static final int STATE_BELOW_23 = 2; // 系统版本小于6.0
    /**
     * Only the two requestSDCardAndRecordPermission overloads pass this to onSuccess. state is
     * STATE_GRANTED when everything was already held and STATE_BELOW_23 when runtime permissions
     * do not apply; the other methods call the no-argument onSuccess.
     */
    public static class PermissonResult {
        int state;
        public PermissonResult(int state) {
            this.state = state;
        }
    }

    public static void requestSDCardAndRecordPermission(Context context, IWxCallback callback){
        setCallback(callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeSdCard = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int record = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            List<String> requests = new ArrayList<>();
            if (writeSdCard != PackageManager.PERMISSION_GRANTED) {
                requests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (record != PackageManager.PERMISSION_GRANTED) {
                requests.add(Manifest.permission.RECORD_AUDIO);
            }
            // Example: on API 30 with storage write granted and audio not, the list holds only
            // RECORD_AUDIO, so the dialog asks for that one permission with code 1 and the
            // callback is not called here.
            if (requests.size() > 0) {
                String[] request = requests.toArray(new String[requests.size()]);
                // On API 23 and above, with a permission missing, the context must be an Activity,
                // because this cast throws ClassCastException for any other Context.
                ActivityCompat.requestPermissions((Activity)context, request, REQUEST_PERMISSIONS);
            } else {
                handleSuccess(new PermissonResult(STATE_GRANTED));
            }
        } else {
            handleSuccess(new PermissonResult(STATE_BELOW_23));
        }
    }

    public static void requestSDCardAndRecordPermission(Fragment fragment, IWxCallback callback) {
        setCallback(callback);
        Activity activity = fragment.getActivity();
        // When the fragment has no activity or the activity is finishing, the method returns
        // without asking or calling back, and the callback set above stays in the slot.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeSdCard = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int record = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            List<String> requests = new ArrayList<>();
            if (writeSdCard != PackageManager.PERMISSION_GRANTED) {
                requests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (record != PackageManager.PERMISSION_GRANTED) {
                requests.add(Manifest.permission.RECORD_AUDIO);
            }
            if (requests.size() > 0) {
                String[] request = requests.toArray(new String[requests.size()]);
                // Asking through the fragment delivers the system's answer to the fragment rather
                // than to its activity.
                fragment.requestPermissions(request, REQUEST_PERMISSIONS);
            } else {
                handleSuccess(new PermissonResult(STATE_GRANTED));
            }
        } else {
            handleSuccess(new PermissonResult(STATE_BELOW_23));
        }

    }

    /**
     * 请求 SD 卡写入、录音以及摄像头的权限
     */
    public static void requestSDCardCameraAndRecordPermission(Fragment fragment, IWxCallback callback) {
        setCallback(callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Unlike the overload above, getActivity() is used without a null check, so the
            // fragment must be attached when this is called.
            int writeSdCard = fragment.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int record = fragment.getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int camera = fragment.getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            List<String> requests = new ArrayList<>();
            if (writeSdCard != PackageManager.PERMISSION_GRANTED) {
                requests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (record != PackageManager.PERMISSION_GRANTED) {
                requests.add(Manifest.permission.RECORD_AUDIO);
            }
            if (camera != PackageManager.PERMISSION_GRANTED) {
                requests.add(Manifest.permission.CAMERA);
            }
            // Up to three permissions are asked in one dialog; any that are already granted are
            // left out.
            if (requests.size() > 0) {
                String[] request = requests.toArray(new String[requests.size()]);
                fragment.requestPermissions(request, REQUEST_PERMISSIONS);
            } else {
                // has permission
                handleSuccess();
            }
        } else {
            // below 23
            handleSuccess();
        }
    }

    public static void requestPositionPermission(Fragment fragment, IWxCallback callback) {
        setCallback(callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only fine location is checked and requested here.
            int fineLocation = fragment.getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            List<String> requests = new ArrayList<>();
            if (fineLocation != PackageManager.PERMISSION_GRANTED) {
                requests.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (requests.size() > 0) {
                String[] request = requests.toArray(new String[requests.size()]);
                fragment.requestPermissions(request, REQUEST_PERMISSIONS);
            } else {
                handleSuccess();
            }
        } else {
            // below 23
            handleSuccess();
        }
    }

    public static void requestCameraPermission(Fragment fragment, IWxCallback callback) {
        setCallback(callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fragment.getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String[] requests = new String[] {Manifest.permission.CAMERA};
                fragment.requestPermissions(requests, REQUEST_PERMISSIONS);
            } else {
                handleSuccess();
            }
        } else {
            // below 23
            handleSuccess();
        }
    }

    public static void requestCameraPermission(Activity activity, IWxCallback callback) {
        setCallback(callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This uses the framework Activity.requestPermissions, so the answer goes to this
            // activity.
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String[] requests = new String[] {Manifest.permission.CAMERA};
                activity.requestPermissions(requests, REQUEST_PERMISSIONS);
            } else {
                handleSuccess();
            }
        } else {
            // below 23
            handleSuccess();
        }
    }

    public static void requestReadSdCardPermission(Fragment fragment, IWxCallback callback) {
        setCallback(callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fragment.getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] requests = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
                fragment.requestPermissions(requests, REQUEST_PERMISSIONS);
            } else {
                handleSuccess();
            }
        } else {
            // below 23
            handleSuccess();
        }
    }
    /**
     * 请求外部存储写入以及读取手机状态的权限
     */
    public static void requestPermissions(Fragment fragment, IWxCallback callback) {
        setCallback(callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeSdCard = fragment.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPhoneState = fragment.getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            List<String> requests = new ArrayList<>();
            if (writeSdCard != PackageManager.PERMISSION_GRANTED) {
                requests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
                requests.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (requests.size() > 0) {
                String[] request = requests.toArray(new String[requests.size()]);
                fragment.requestPermissions(request, REQUEST_PERMISSIONS);
            } else {
                // has permission
                handleSuccess();
            }
        } else {
            // below 23
            handleSuccess();
        }
    }

    /**
     * When MIUICheckUtil.isMIUI() is true, the plain permission check is combined with the app-op
     * state; otherwise ContextCompat's result is returned as is. The result is a PackageManager
     * permission constant.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (MIUICheckUtil.isMIUI()) {
            return checkSelfPermissionForXiaomi(context, permission);
        } else {
            return ContextCompat.checkSelfPermission(context, permission);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static int checkSelfPermissionForXiaomi(Context context, String permission) {
        // PERMISSION_DENIED is the result whenever a grant is not proven.
        int oriCheckMode = PackageManager.PERMISSION_DENIED;
        // Below API 23 there is no app-op check. The plain result is returned, or PERMISSION_DENIED if
        // the check throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                oriCheckMode = ContextCompat.checkSelfPermission(context, permission);
            } catch (RuntimeException e) {
                return oriCheckMode;
            }
        } else {
            int mode = ContextCompat.checkSelfPermission(context, permission);
            // permissionToOp maps the permission to its app-op name, and checkOp reads that op for
            // this process's uid and package. The op can be off even when the package manager
            // reports the permission as granted.
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int
                    checkMode = appOpsMgr.checkOp(AppOpsManager.permissionToOp(permission), Process.myUid(), context.getPackageName());
            // Only a grant plus MODE_ALLOWED yields PERMISSION_GRANTED. MODE_IGNORED, MODE_ERRORED or
            // a runtime denial all give PERMISSION_DENIED.
            if (mode == PackageManager.PERMISSION_GRANTED && checkMode == AppOpsManager.MODE_ALLOWED) {
                oriCheckMode = PackageManager.PERMISSION_GRANTED;
            } else if (mode == PackageManager.PERMISSION_GRANTED && checkMode == AppOpsManager.MODE_IGNORED) {
                oriCheckMode = PackageManager.PERMISSION_DENIED;
            } else {
                oriCheckMode = PackageManager.PERMISSION_DENIED;
            }

        }
        return oriCheckMode;
    }

    private static void setCallback(IWxCallback callback) {

        mCallback = callback;
    }

    /**
     * The callback is taken out of the slot before it runs, so a callback that starts a new
     * request from onSuccess keeps its new slot instead of having it cleared afterward.
     */
    private static void handleSuccess() {
        IWxCallback callback = getAndClearCallback();
        if (callback != null ) {
            callback.onSuccess();
        }
    }

    private static void handleSuccess(PermissonResult result) {
        IWxCallback callback = getAndClearCallback();
        if (callback != null ) {
            callback.onSuccess(result);
        }
    }

    /**
     * Returns the waiting callback, or null, and empties the slot, so each stored callback is
     * handed out at most once.
     */
    public static IWxCallback getAndClearCallback() {
        IWxCallback callback = mCallback;
        mCallback = null;
        return callback;
    }
}

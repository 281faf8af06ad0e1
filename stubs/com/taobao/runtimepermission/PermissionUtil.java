// Stand-in for the runtime-permission helper: checks the permissions and, where some are missing
// on Android 6+, asks for them from the activity through a headless fragment, then runs the
// granted or the denied task (showing the rationale on denial).
package com.taobao.runtimepermission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

public class PermissionUtil {
    private static final String FRAGMENT_TAG = "runtime_permission_request";

    public static PermissionRequestTask buildPermissionTask(Context context, String[] permissions) {
        return new PermissionRequestTask(context, permissions);
    }

    public static class PermissionRequestTask {
        private final Context context;
        private final String[] permissions;
        private String rationalStr;
        private Runnable onGranted;
        private Runnable onDenied;

        PermissionRequestTask(Context context, String[] permissions) {
            this.context = context;
            this.permissions = permissions != null ? permissions : new String[0];
        }

        public PermissionRequestTask setRationalStr(String rationalStr) {
            this.rationalStr = rationalStr;
            return this;
        }

        public PermissionRequestTask setTaskOnPermissionGranted(Runnable task) {
            this.onGranted = task;
            return this;
        }

        public PermissionRequestTask setTaskOnPermissionDenied(Runnable task) {
            this.onDenied = task;
            return this;
        }

        public void execute() {
            boolean granted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                finish(true);
            } else if (Build.VERSION.SDK_INT >= 23 && context instanceof Activity
                    && !((Activity) context).isFinishing()) {
                RequestFragment fragment = new RequestFragment();
                fragment.task = this;
                ((Activity) context).getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG)
                        .commitAllowingStateLoss();
            } else {
                finish(false);
            }
        }

        void finish(boolean granted) {
            if (!granted && !TextUtils.isEmpty(rationalStr)) {
                Toast.makeText(context, rationalStr, Toast.LENGTH_LONG).show();
            }
            Runnable task = granted ? onGranted : onDenied;
            if (task != null) {
                task.run();
            }
        }
    }

    public static class RequestFragment extends Fragment {
        PermissionRequestTask task;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (task == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else if (savedInstanceState == null) {
                requestPermissions(task.permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (task != null) {
                task.finish(granted);
            }
        }
    }
}

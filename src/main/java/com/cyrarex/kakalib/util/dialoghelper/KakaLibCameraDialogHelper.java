/*
 * Manages the camera-related dialogs. A camera-open error dialog finishes the activity when
 * dismissed, and a help dialog uses the default scan-resume callbacks. An opening-animation dialog
 * is kept in a static field so static methods can show or remove it with only a FragmentManager.
 * The animation dialog is shown directly rather than through showDialogFragment, so it neither
 * stops camera frames nor removes other tagged dialogs. It is closed either at once with
 * removeDialog, or by playing its animation and clearing the field when it reports dismissal.
 */
package com.cyrarex.kakalib.util.dialoghelper;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.views.IKaDialogCallback;
import com.cyrarex.kakalib.views.KakaLibInitAnimDialogFragment;
import com.cyrarex.kakalib.views.KakaLibScanHelpDialogFragment;
import com.cyrarex.kakalib.views.KakaLibTextDialogFragment;

public class KakaLibCameraDialogHelper extends KakaLibBaseDialogHelper {
    static final String TAG = "MainViewHelper";
    private static final String CAMERA_OPENING = "CAMERA_OPENING";
    private static final String CAMERA_OPENING_ERROR = "CAMERA_OPENING_ERROR";

    /**
     * Static, so one animation dialog is shared by every instance. Only showOpenCameraDialog is
     * synchronized.
     */
    private static KakaLibInitAnimDialogFragment inintCameraDialogFragment;

    public KakaLibCameraDialogHelper(FragmentActivity mContext, KakaLibScanController controller) {
        super(mContext, controller);
    }

    public  void showOpenCameraErrorDialog() {
        String msg = getmContext()
                .getString(
                        KakaLibResourceUtil.getStringIdByName(getmContext(), "kakalib_msg_camera_framework_bug",
                                R.dimen.activity_vertical_margin));
        KakaLibTextDialogFragment fragment = KakaLibTextDialogFragment
                .newInstance(msg);
        // A dismiss finishes the activity. A cancel does nothing, so camera frames stopped by the
        // show path are not restarted.
        showDialogFragment(fragment, CAMERA_OPENING_ERROR, new IKaDialogCallback() {
            @Override
            public void onDismiss() {
                if (getmContext() != null) {
                    getmContext().finish();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void showScanHelpDialog() {
        KakaLibScanHelpDialogFragment scanHelpDialogFragment = KakaLibScanHelpDialogFragment
                .newInstance();
        // A literal tag separate from the error tag, so a help dialog and an error dialog do not
        // remove each other.
        showDialogFragment(scanHelpDialogFragment, "CAMERA_HELP");
    }



    //--------引导动画显示方法-------

    public static  synchronized void showOpenCameraDialog(FragmentManager fm) {
        // A new fragment is created when none exists, or when the existing one reports neither
        // isShow nor isVisible. A repeat call while the dialog is up changes nothing.
        if (inintCameraDialogFragment == null || (!inintCameraDialogFragment.isShow() && !inintCameraDialogFragment.isVisible())) {
            inintCameraDialogFragment = KakaLibInitAnimDialogFragment.newInstance();
            // Not cancelable and with no callback, so the fragment is removed only through the two
            // dismiss methods here.
            inintCameraDialogFragment.setCancelable(false);
            inintCameraDialogFragment.setKaCallback(null);
            inintCameraDialogFragment.show(fm, CAMERA_OPENING);
        }
    }

    @SuppressLint("CommitTransaction")
    public static void dismissOpenCameraDialogWithOutAnim(FragmentManager fm) {
        KakaLibLog.Logd(TAG, "dismissOpenCameraDialogWithOutAnim ,inintCameraDialogFragment =" + inintCameraDialogFragment);
        // When fm is null nothing is removed and the field stays set, so showOpenCameraDialog
        // keeps checking the old fragment.
        if (inintCameraDialogFragment != null && fm != null) {
            removeDialog(fm.beginTransaction(), inintCameraDialogFragment);
            inintCameraDialogFragment = null;
        }
    }

    public void dismissOpenCameraDialog() {
        KakaLibLog.Logd(TAG, "dismissOpenCameraDialog");
        // Posted to the UI thread. The field is cleared only when the fragment reports dismissal
        // after its animation, so until then showOpenCameraDialog treats the dialog as still
        // present.
        getmContext().runOnUiThread(new Runnable() {
            public void run() {
                KakaLibLog.Logd(TAG, "dismissOpenCameraDialog ,inintCameraDialogFragment =" + inintCameraDialogFragment);
                if (inintCameraDialogFragment != null) {
                    inintCameraDialogFragment.setKaCallback(new IKaDialogCallback() {
                        @Override
                        public void onDismiss() {
                            inintCameraDialogFragment = null;
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    inintCameraDialogFragment.startAnimAndDismisDialog();
                }

            }
        });


    }




}

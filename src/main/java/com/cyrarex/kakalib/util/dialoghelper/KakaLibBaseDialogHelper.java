/*
 * Base for the scan dialog helpers. It holds the activity and the scan controller, and shows
 * KaDialogFragments on the UI thread. Each show first removes any fragment with the same tag and
 * stops camera frames while the dialog is up. The default callbacks restart the preview on
 * dismiss, and on cancel they also request one frame. Every controller-forwarding method checks
 * for null, so dialogs still show when no controller is given.
 */
package com.cyrarex.kakalib.util.dialoghelper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.views.IKaDialogCallback;
import com.cyrarex.kakalib.views.KaDialogFragment;

public class KakaLibBaseDialogHelper {
    private static final String TAG = "KakaLibBaseDialogHelper";
    private KakaLibScanController scanController;
    private FragmentActivity mContext;

    public KakaLibScanController getScanController() {
        return scanController;
    }

    public KakaLibBaseDialogHelper(FragmentActivity mContext, KakaLibScanController controller) {
        this.scanController = controller;
        this.mContext = mContext;
    }

    public FragmentActivity getmContext() {
        return mContext;
    }

    /**
     * Passing null makes later show and dismiss calls return early. Because the show runnable
     * checks again, clearing this before the posted runnable runs drops that dialog.
     */
    public void setmContext(FragmentActivity mContext) {
        this.mContext = mContext;
    }

    public void showDialogFragment(KaDialogFragment dialogFragment, final String dialogTag) {
        // Default pairing: a dismiss restarts the preview only, while a cancel also asks the
        // controller for one new frame.
        showDialogFragment(dialogFragment, dialogTag, new IKaDialogCallback() {
            @Override
            public void onDismiss() {
                restartPreviewMode();
            }

            @Override
            public void onCancel() {
                restartPreviewModeAndRequestOneFrame();
            }
        });
    }

    public void showDialogFragment(final KaDialogFragment dialogFragment, final String dialogTag,
            final IKaDialogCallback dialogCallback) {
        if (getmContext() == null || dialogFragment == null) {
            return;
        }
        getmContext().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Checked again because the activity can be cleared between posting this runnable
                // and running it.
                if (getmContext() == null) {
                    return;

                }
                // Removing the old fragment first keeps one dialog per tag. Frames are stopped
                // before showing, and only the callbacks restart them.
                dismissDialog(dialogTag);
                if (getmContext() != null) {

                    stopCameraFrame();
                    // The callback is attached before show, so it is already in place whenever the
                    // dialog closes.
                    dialogFragment.setKaCallback(dialogCallback);
                    dialogFragment.show(getmContext().getSupportFragmentManager(),
                            dialogTag);
                }

            }
        });

    }

    /**
     * Removes the given fragment in the caller's transaction and commits it. Nothing is committed
     * when the fragment is null.
     */
    protected static void removeDialog(
            FragmentTransaction fragmentTransaction, Fragment dialog) {
        if (dialog != null) {
            KakaLibLog.Logd(TAG, "#####find fragment" + dialog);
            fragmentTransaction.remove(dialog);
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Runs on the calling thread. A transaction is opened every time, but it is committed only
     * when a fragment with this tag is found.
     */
    protected void dismissDialog(String dialogId) {
        if (mContext == null || dialogId == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = mContext.getSupportFragmentManager().beginTransaction();
        Fragment dialog = mContext.getSupportFragmentManager().findFragmentByTag(dialogId);
        if (dialog != null) {
            KakaLibLog.Logd(TAG, "#####find dialog" + dialogId);
            fragmentTransaction.remove(dialog);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    protected void restartPreviewMode() {
        if (scanController != null) {
            scanController.restartPreviewMode();
        }
    }

    protected void restartPreviewModeAndRequestOneFrame() {
        if (scanController != null) {
            scanController.restartPreviewModeAndRequestOneFrame();
        }
    }

    protected void requestCameraFrame() {
        if (scanController != null) {
            scanController.requestCameraFrame();
        }
    }

    protected void stopCameraFrame() {
        if (scanController != null) {
            scanController.stopCameraFrame();
        }
    }

    protected void playLockAnim(DecodeResult finalResult) {
        if (scanController != null) {
            scanController.playLockAnim(finalResult);
        }
    }

    protected void playScanSuccessSound() {
        if (scanController != null) {
            scanController.playScanSuccessSound();
        }
    }


}

/*
 * Hosts the barcode scanner screen. onCreate shows the open-camera dialog and posts a delayed
 * message. The handler then builds a CaptureCodeFragment with a KakaLibScanController, wires in a
 * live-preview decode flow and an album decode flow, and adds the fragment under the tag
 * "scanFragment". onRestart repeats that setup only when no fragment with that tag exists. onStop
 * drops any pending setup message, so the fragment is never added after the activity has stopped.
 */
package com.cyrarex.kakalib;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.business.decodeflow.KakaLibAbsDecodeFlow;
import com.cyrarex.kakalib.business.decodeflow.KakaLibDecodeFlowBuilder;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultProcesserBuilder;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibCameraDialogHelper;

public class CaptureBarcodeActivity extends BaseFragmentActivity {
    private static final String TAG = "CaptureBarcodeActivity";

    private static final int WHAT_SHOW_OPEN_CAMERA = 1;
    private static final int WHAT_SHOW_START_SCAN_PAGE = 2;

    /**
     * The handler is created while the activity is constructed, so its messages run on the main
     * thread, and the fragment transaction below runs there too.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case WHAT_SHOW_START_SCAN_PAGE:
                CaptureCodeFragment fragment = new CaptureCodeFragment();

                // The fragment is passed in as the preview controller, so camera calls on the
                // controller, such as requestCameraFrame or stopCameraFrame, are forwarded to it.
                KakaLibScanController controller = new KakaLibScanController(fragment,
                        CaptureBarcodeActivity.this);

                KakaLibAbsDecodeFlow decodeBarcodeFlow = KakaLibDecodeFlowBuilder
                        .buildDecodeQRAndBarCodeFlow(controller, KakaLibDecodeResultProcesserBuilder
                                .builderTaobaoProductProcesser(controller, CaptureBarcodeActivity.this));

                // Registration must come before setCurrentPreviewDecodeFlow. That call returns
                // false and sets nothing unless the flow's name is already in the controller's
                // map, and with no current flow every preview frame is dropped.
                controller.registerDecodeResultProcesser(decodeBarcodeFlow);
                controller.setCurrentPreviewDecodeFlow(decodeBarcodeFlow);

                // The album flow is stored apart from the registered flows and is used only by
                // performDecodeDecode(String) for image files.
                controller.setmAlbumDecodeFlow(KakaLibDecodeFlowBuilder
                        .buildQRCodeFromAlbumDecodeFlow(
                                controller,
                                KakaLibDecodeResultProcesserBuilder.builderQrFromAlbumRawProcesser(
                                        controller, CaptureBarcodeActivity.this)));

                fragment.setScanController(controller);

                // The "scanFragment" tag is what onRestart looks up to decide whether setup must
                // run again.
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(KakaLibResourceUtil.getIdByName(CaptureBarcodeActivity.this, "container", R.id.PullToRefreshExpandableListViewID),
                                fragment, "scanFragment").commit();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        KakaLibLog.Logd("time", "@_@火眼MainActivity create " + System.currentTimeMillis());

        super.onCreate(savedInstanceState);

        // API level 7 and below get a long toast, and the activity closes before any view or
        // camera setup.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            Toast.makeText(getApplicationContext(), "对不起！您的手机系统版本过低，扫描功能不可用！", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(KakaLibResourceUtil.getLayoutIdByName(this, "kakalib_activity_capture", R.layout.__leak_canary_display_leak));

        KakaLibLog.Logd("time", "@_@火眼MainActivity start showDialog " + System.currentTimeMillis());
        KakaLibCameraDialogHelper.showOpenCameraDialog(getSupportFragmentManager());
        // The scan page is built 100 ms later by the handler rather than inline, and onStop
        // removes this message if the activity stops first.
        mHandler.sendEmptyMessageDelayed(WHAT_SHOW_START_SCAN_PAGE, 100L);
        KakaLibLog.Logd("time", "@_@火眼MainActivity create end " + System.currentTimeMillis());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KakaLibLog.Logi(TAG, "@_@ Activity onReStart");
        // After a restart the fragment may already exist. Only when it is missing are the dialog
        // and the delayed setup repeated, so a second scan fragment is not added.
        if (getSupportFragmentManager().findFragmentByTag("scanFragment") == null) {
            KakaLibCameraDialogHelper.showOpenCameraDialog(getSupportFragmentManager());
            mHandler.sendEmptyMessageDelayed(WHAT_SHOW_START_SCAN_PAGE, 100L);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        KakaLibLog.Logi(TAG, "@_@ Activity onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        KakaLibLog.Logi(TAG, "@_@ Activity Resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        KakaLibLog.Logi(TAG, "@_@Activity onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes both message kinds, so a setup posted in onCreate or onRestart cannot commit a
        // fragment transaction after the activity has stopped.
        mHandler.removeMessages(WHAT_SHOW_OPEN_CAMERA);
        mHandler.removeMessages(WHAT_SHOW_START_SCAN_PAGE);
        KakaLibLog.Logi(TAG, "@_@onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KakaLibLog.Logi(TAG, "@_@onDestroy");
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}

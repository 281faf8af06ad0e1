/*
 * Shows the outcome dialogs for a barcode scan: a "no code found" message, or the decoded text.
 * Both dialogs go through the base helper's show path under one shared tag, so each new dialog
 * replaces the one left by the previous scan. The message dialog's button restarts the preview and
 * asks for a fresh frame. The text dialog relies on the default callbacks to resume scanning when
 * it closes.
 */
package com.cyrarex.kakalib.util.dialoghelper;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.mobileim.R;
import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.views.KakaLibQrTextDialogFragment;
import com.cyrarex.kakalib.views.KakaLibTextDialogFragment;

public class KakaLibBarCodeDialogHelper extends KakaLibBaseDialogHelper {

    /**
     * Shared tag for both dialogs, because showDialogFragment first removes whatever fragment is
     * still registered under this tag.
     */
    private static final String DIALOG_ID_BARCODE = "DIALOG_ID_BARCODE";



    public KakaLibBarCodeDialogHelper(FragmentActivity mContext, KakaLibScanController controller) {
        super(mContext, controller);
    }

    public void showNoQRCodeFoundDialog() {
        String msg = getmContext()
                .getString(
                        KakaLibResourceUtil.getStringIdByName(getmContext(), "kakalib_no_qr_obtain",
                                R.dimen.aliwx_detail_profile_padding_bottom));
        KakaLibTextDialogFragment fragment = KakaLibTextDialogFragment
                .newInstance(msg);
        fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller may be null, in which case the click only closes the dialog and
                // scanning is not resumed from here.
                if (getScanController() != null) {
                    getScanController().restartPreviewModeAndRequestOneFrame();
                }
            }
        });
        showDialogFragment(fragment, DIALOG_ID_BARCODE);
    }

    public void showQRText(DecodeResult tmpDecodeResult) {

        // tmpDecodeResult must be non-null, because its strCode is read directly and shown
        // unchanged.
        final KakaLibQrTextDialogFragment qrTextDialogFragment = KakaLibQrTextDialogFragment
                .newInstance(tmpDecodeResult.strCode);
        showDialogFragment(qrTextDialogFragment, DIALOG_ID_BARCODE);


    }
}

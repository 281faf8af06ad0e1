package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;

import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;

/**
 * Handles what a decode flow found. The scan controller calls decodePrepare before each decode,
 * then handleDecodeResult with a found code (true restarts the preview) or decodeFailed (false
 * asks for another frame).
 */
public abstract class KakaLibAbsDecodeResultProcesser {

    private final KakaLibScanController scanController;
    private final FragmentActivity fragmentActivity;

    public KakaLibAbsDecodeResultProcesser(KakaLibScanController controller, FragmentActivity activity) {
        this.scanController = controller;
        this.fragmentActivity = activity;
    }

    public KakaLibScanController getScanController() {
        return scanController;
    }

    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

    public boolean decodePrepare() {
        return true;
    }

    public boolean decodeFailed(Throwable e) {
        return false;
    }

    public abstract <T> boolean handleDecodeResult(T decodeResult, KakaLibImageWrapper wrapper);

    public boolean needPlayDecodeSuccessSound() {
        return true;
    }

    public boolean needShowDecodeSuccessAnimation() {
        return true;
    }
}

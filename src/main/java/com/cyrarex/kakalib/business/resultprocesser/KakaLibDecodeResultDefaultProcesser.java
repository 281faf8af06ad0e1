package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;

import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;

/**
 * A result processer that takes a found code as handled and goes on scanning.
 */
public class KakaLibDecodeResultDefaultProcesser extends KakaLibAbsDecodeResultProcesser {

    public KakaLibDecodeResultDefaultProcesser(KakaLibScanController controller, FragmentActivity activity) {
        super(controller, activity);
    }

    @Override
    public <T> boolean handleDecodeResult(T decodeResult, KakaLibImageWrapper wrapper) {
        return true;
    }
}

/*
 * Makes the decode flows for the scan screens, each under its own name and bound to the processer
 * passed in. Two are anonymous preview flows that differ only in the engine code kinds they
 * accept; the third is the album flow.
 */
package com.cyrarex.kakalib.business.decodeflow;

import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;
import com.taobao.ma.common.result.MaType;

/**
 * The decode flows of the scan screens.
 */
public class KakaLibDecodeFlowBuilder {

    /**
     * QR codes, product bar codes and waybills in preview frames.
     */
    public static KakaLibAbsDecodeFlow buildDecodeQRAndBarCodeFlow(KakaLibScanController controller,
            KakaLibAbsDecodeResultProcesser processer) {
        return new KakaLibAbsDecodeFlow("decode_qr_and_bar_code", processer) {
            @Override
            public Object decode(KakaLibImageWrapper image) {
                // Accepts QR, product, waybill and medicine codes. A QR code gives DecodeResult
                // type 1, a waybill type 2, and products and medicines type 0.
                return decode(image, MaType.QR, MaType.PRODUCT, MaType.EXPRESS, MaType.MEDICINE);
            }
        };
    }

    /**
     * Bar codes only (products, waybills and medicines) in preview frames.
     */
    public static KakaLibAbsDecodeFlow buildBarCodeDecodeFlow(KakaLibScanController controller,
            KakaLibAbsDecodeResultProcesser processer) {
        return new KakaLibAbsDecodeFlow("decode_bar_code", processer) {
            @Override
            public Object decode(KakaLibImageWrapper image) {
                // The same as the flow above without MaType.QR, so a QR code in the frame is not
                // accepted.
                return decode(image, MaType.PRODUCT, MaType.EXPRESS, MaType.MEDICINE);
            }
        };
    }

    public static KakaLibQRCodeFromAlbumDecodeFlow buildQRCodeFromAlbumDecodeFlow(KakaLibScanController controller,
            KakaLibAbsDecodeResultProcesser processer) {
        // A named class rather than an anonymous one, so callers get the concrete
        // KakaLibQRCodeFromAlbumDecodeFlow type.
        return new KakaLibQRCodeFromAlbumDecodeFlow(processer);
    }
}

/*
 * Decodes album pictures under the name decode_qr_from_album and accepts only MaType.QR. For a
 * file, a result of any other kind is dropped, so a picture holding only a bar code decodes to
 * null.
 */
package com.cyrarex.kakalib.business.decodeflow;

import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;
import com.taobao.ma.common.result.MaType;

/**
 * Reads the QR code of a picture from the album.
 */
public class KakaLibQRCodeFromAlbumDecodeFlow extends KakaLibAbsDecodeFlow {

    public KakaLibQRCodeFromAlbumDecodeFlow(KakaLibAbsDecodeResultProcesser processer) {
        super("decode_qr_from_album", processer);
    }

    @Override
    public Object decode(KakaLibImageWrapper image) {
        return decode(image, MaType.QR);
    }
}

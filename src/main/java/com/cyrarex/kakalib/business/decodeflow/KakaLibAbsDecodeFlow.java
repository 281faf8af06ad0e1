package com.cyrarex.kakalib.business.decodeflow;

import android.graphics.YuvImage;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;
import com.taobao.ma.analyze.MaAnalyzer;
import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.common.result.MaType;

import java.util.Arrays;

/**
 * A way of decoding images, known to the scan controller by its name, with the processer of what
 * it finds. The codes are read by the scanning engine (MaAnalyzer): a QR code gives type 1, a
 * waybill type 2, any other bar code type 0; subType is the engine's code kind.
 */
public abstract class KakaLibAbsDecodeFlow {

    private String flowName;
    private final KakaLibAbsDecodeResultProcesser decodeResultProcesser;

    public KakaLibAbsDecodeFlow(String flowName, KakaLibAbsDecodeResultProcesser processer) {
        this.flowName = flowName;
        this.decodeResultProcesser = processer;
    }

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public KakaLibAbsDecodeResultProcesser getDecodeResultProcesser() {
        return decodeResultProcesser;
    }

    /**
     * The code found in image, or null.
     */
    public abstract Object decode(KakaLibImageWrapper image);

    protected static DecodeResult decode(KakaLibImageWrapper image, MaType... types) {
        MaResult result;
        if (image.getFileName() != null) {
            result = MaAnalyzer.decode(image.getFileName());
            if (result != null && !Arrays.asList(types).contains(result.getType())) {
                result = null;
            }
        } else {
            result = MaAnalyzer.decode(new YuvImage(image.getData(), image.getFormat(), image.getWidth(),
                    image.getHeight(), null), null, types);
        }
        if (result == null) {
            return null;
        }
        int type = result.getType() == MaType.QR ? 1 : result.getType() == MaType.EXPRESS ? 2 : 0;
        return new DecodeResult(type, result.getType().getDiscernType(), result.getText());
    }
}

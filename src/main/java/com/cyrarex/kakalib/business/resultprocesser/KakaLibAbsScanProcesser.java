/*
 * Counts logo scan attempts and turns each decode outcome into either a request for another camera
 * frame or a report to the client LogoScanCallback. decodePrepare advances a counter that wraps
 * modulo the scan limit and announces a start only when it wraps to zero. handleDecodeResult asks
 * the subclass's onGetReqestApi for an answer and routes it through the inner
 * DefaultLogoDecodeCallback. A failure reaches the client only on the last attempt of a round; a
 * success with content resets the counter and is passed on.
 */
package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.cyrarex.kaka.decode.LogoDecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;

public abstract class KakaLibAbsScanProcesser extends KakaLibAbsDecodeResultProcesser {
    public static final int DEFAULT_LOGO_SCAN_TIMES = 30;

    public KakaLibAbsScanProcesser(KakaLibScanController controller, FragmentActivity activity) {
        super(controller, activity);
        setLogoScanTimes(DEFAULT_LOGO_SCAN_TIMES);
    }

    /**
     * Position within the current round of attempts; -1 means no attempt has started, so the next
     * onDecodeStart lands on 0.
     */
    private int mCount = -1;

    public interface LogoScanCallback {
        public abstract void onDecodeStart();

        public abstract <T> void onDecodeFailed(T errorType);

        public abstract void onDecodeSuccess(Object result);
    }

    /**
     * While this is null, failures neither reach a client nor request another frame, and successes
     * are dropped.
     */
    LogoScanCallback logoDecodeCallback;
    DefaultLogoDecodeCallback defaultLogoDecodeCallback = new DefaultLogoDecodeCallback();

    /**
     * 重置Logo扫描计数
     */
    public void restLogoCount() {
        // Going back to -1 makes the next decodePrepare count 0 and announce a fresh start to the
        // client.
        mCount = -1;
    }

    public void setLogoScanCallback(LogoScanCallback logoDecodeCallback) {
        this.logoDecodeCallback = logoDecodeCallback;
    }

    /**
     * 设置Logo保活次数，即连续尝试请求多少次。
     * 
     * @param number
     *            Logo保活次数
     */
    public void setLogoScanTimes(int number) {
        // The value is used as a modulus in onDecodeStart, so 0 there would throw
        // ArithmeticException.
        mScanTimes = number;
    }

    /** Logo扫描次数 */
    private int mScanTimes;

    @Override
    public final boolean decodeFailed(Throwable e) {
        // Either way the default callback decides from the counter whether the client hears of it,
        // and the failure is always reported as handled.
        if (e instanceof ScanDecodeFailedException) {
            ScanDecodeFailedException scan = (ScanDecodeFailedException) e;
            defaultLogoDecodeCallback.onDecodeFailed(scan.getFailedFeature());
        } else {
            defaultLogoDecodeCallback.onDecodeFailed(e.getMessage());
        }
        return true;
    }

    public abstract <T> Object onGetReqestApi(T result);

    @Override
    public final <T> boolean handleDecodeResult(final T result, KakaLibImageWrapper wrapper) {
        runNotUiThread(new Runnable() {

            @Override
            public void run() {
                // Runs on the calling thread, since runNotUiThread invokes the runnable directly;
                // a null answer counts as a failed attempt.
                Object decodeResult = onGetReqestApi(result);
                if (decodeResult == null) {
                    defaultLogoDecodeCallback.onDecodeFailed(result);
                } else {
                    defaultLogoDecodeCallback.onDecodeSuccess(decodeResult);
                }
            }
        });
        return true;
    }

    private void runNotUiThread(final Runnable newRunnable) {
        if (newRunnable != null) {
            newRunnable.run();
        }
    }

    private static class ScanDecodeFailedException extends Exception {
        private static final long serialVersionUID = 7554732553159707476L;
        private LogoDecodeResult failedFeature;

        public LogoDecodeResult getFailedFeature() {
            return failedFeature;
        }

        public ScanDecodeFailedException(LogoDecodeResult decodeResult) {
            this.failedFeature = decodeResult;
        }
    }

    class DefaultLogoDecodeCallback implements LogoScanCallback {
        @Override
        public <T> void onDecodeFailed(T errorType) {
            if (logoDecodeCallback != null) {
                // With the default limit of 30, failures at counts 0 through 28 request another
                // frame and only the one at count 29 is reported.
                if (mCount == mScanTimes - 1) {
                    logoDecodeCallback.onDecodeFailed(errorType);
                } else {
                    getScanController().requestCameraFrame();
                }
            }
        }

        @Override
        public void onDecodeStart() {
            // Example: with a limit of 30 the count goes -1, 0, 1, ..., 29 and wraps back to 0, so
            // the client sees onDecodeStart once per 30 attempts.
            mCount = (++mCount) % mScanTimes;
            if (mCount == 0 && logoDecodeCallback != null) {
                logoDecodeCallback.onDecodeStart();
            }
        }

        @Override
        public void onDecodeSuccess(Object result) {
            // The cast requires onGetReqestApi to return a LogoDecodeResult.
            LogoDecodeResult decodeResult = (LogoDecodeResult) result;
            if (logoDecodeCallback != null) {
                // Empty content counts as a failed attempt; wrapping it in
                // ScanDecodeFailedException makes decodeFailed forward the result itself as the
                // failure.
                if (TextUtils.isEmpty(decodeResult.getContent())) {
                    decodeFailed(new ScanDecodeFailedException(decodeResult));
                } else {
                    restLogoCount();
                    logoDecodeCallback.onDecodeSuccess(decodeResult);
                }
            }
        }
    }

    @Override
    public final boolean decodePrepare() {
        defaultLogoDecodeCallback.onDecodeStart();
        return true;
    }

}

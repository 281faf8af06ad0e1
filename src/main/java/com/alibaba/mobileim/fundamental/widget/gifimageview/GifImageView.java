/*
 * Plays a GIF in an ImageView after decoding its bytes into frames. It posts itself as a Runnable
 * that shows one frame and then posts itself again, after that frame's delay or after a fixed
 * duration. startAnimation restarts from the first frame. Playback stops on detach, or after the
 * last frame for a single play, which also calls the stop listener.
 */
package com.alibaba.mobileim.fundamental.widget.gifimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.graphic.GifDecoder;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * Plays a GIF given as bytes frame by frame, once or in a loop, and tells when a single play ends.
 */
public class GifImageView extends ImageView implements Runnable {

    public interface OnAnimationStop {
        void onAnimationStop();
    }

    private List<GifFrame> mFrames;
    private long mFramesDisplayDuration = -1;
    private boolean mPlayOnlyOnce;
    private boolean mAnimating;
    private int mIndex;
    private OnAnimationStop mOnAnimationStop;

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        GifDecoder decoder = new GifDecoder();
        // Bytes the decoder can't read leave no frames, so the next run stops the animation and
        // calls the stop listener.
        mFrames = decoder.read(new ByteArrayInputStream(bytes)) == GifDecoder.STATUS_OK ? decoder.getFrames() : null;
    }

    /**
     * @param duration ms each frame shows, in place of the delays that the GIF gives
     */
    public void setFramesDisplayDuration(long duration) {
        mFramesDisplayDuration = duration;
    }

    public void setPlayOnlyOnce(boolean playOnlyOnce) {
        mPlayOnlyOnce = playOnlyOnce;
    }

    public void setOnAnimationStop(OnAnimationStop onAnimationStop) {
        mOnAnimationStop = onAnimationStop;
    }

    public void startAnimation() {
        mAnimating = true;
        mIndex = 0;
        // Removing any run already posted keeps a single chain of frames going when startAnimation
        // is called again.
        removeCallbacks(this);
        post(this);
    }

    private void stopAnimation() {
        mAnimating = false;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!mAnimating) {
            return;
        }
        if (mFrames == null || mFrames.isEmpty() || mIndex >= mFrames.size() && mPlayOnlyOnce) {
            stopAnimation();
            if (mOnAnimationStop != null) {
                mOnAnimationStop.onAnimationStop();
            }
            return;
        }
        // Looping wraps the index: with 3 frames, index 3 becomes 0. A once-only play never
        // reaches here with index 3, because it has already stopped above.
        mIndex %= mFrames.size();
        GifFrame frame = mFrames.get(mIndex++);
        setImageBitmap(frame.getImage());
        postDelayed(this, mFramesDisplayDuration > 0 ? mFramesDisplayDuration : frame.getDelay());
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}

/*
 * Full-screen activity that plays the intent's data URI in a SurfaceView with a media controller.
 * The player is created in onResume and released in onPause; the position is carried across that
 * gap in mPosition and across recreation in the saved state. Surface callbacks attach or detach
 * the surface whenever a player exists, and the controller's full-screen button closes the
 * activity.
 */
package com.alibaba.mobileim.questions.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.mobileim.utility.Constants;

/**
 * Plays the video of the intent's data full screen, from the "VideoPosition" extra on.
 */
public class WxFullScreenPlayerActivity extends Activity implements SurfaceHolder.Callback {

    private FrameLayout mRoot;
    private SurfaceView mSurfaceView;
    private KeyCompatibleMediaController mMediaController;
    private WxPlayer mPlayer;
    private long mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mRoot = new FrameLayout(this);
        mSurfaceView = new SurfaceView(this);
        mRoot.addView(mSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mRoot);
        mSurfaceView.getHolder().addCallback(this);
        mMediaController = new KeyCompatibleMediaController(this);
        mMediaController.setAnchorView(mRoot);
        mMediaController.setToggleFullScreenOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
        // On recreation the saved position wins over the extra; with neither, playback starts at
        // 0.
        mPosition = savedInstanceState != null ? savedInstanceState.getLong("VideoPosition")
                : getIntent().getLongExtra("VideoPosition", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Uri uri = getIntent().getData();
        // The null check stops a second onResume that has no pause in between from building a
        // second player.
        if (mPlayer == null && uri != null) {
            String url = uri.toString();
            // A URL ending in m3u8, such as .../index.m3u8, goes to the HLS builder with the video
            // cache folder; any other URL goes to the plain-file builder.
            WxPlayer.RendererBuilder builder = url.endsWith("m3u8")
                    ? new HlsRendererBuilder(this, "WxAndroidPlayer", url, Constants.videoRootPath)
                    : new ExtractorRendererBuilder(this, "WxAndroidPlayer", uri);
            mPlayer = new WxPlayer(builder);
            // The seek is stored before prepare, and the player applies it once the stream is
            // prepared.
            mPlayer.seekTo(mPosition);
            mPlayer.prepare();
            // If the surface already exists, surfaceCreated will not fire again, so the surface is
            // attached here; otherwise surfaceCreated attaches it later.
            if (mSurfaceView.getHolder().getSurface().isValid()) {
                mPlayer.setSurface(mSurfaceView.getHolder().getSurface());
            }
            mMediaController.setMediaPlayer(mPlayer.getPlayerControl());
            mMediaController.setEnabled(true);
            mPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayer != null) {
            // The position is read before release so that the next onResume resumes from here.
            mPosition = mPlayer.getCurrentPosition();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // While a player exists its live position is saved; after onPause the value captured there
        // is used.
        outState.putLong("VideoPosition", mPlayer != null ? mPlayer.getCurrentPosition() : mPosition);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press toggles the controller, so one tap counts once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) {
            // The surface is detached before it is destroyed, so the player does not keep drawing
            // to it.
            mPlayer.setSurface(null);
        }
    }
}

/*
 * Shows a small overlay window that holds the video SurfaceView over other apps, lets the user
 * drag it, slides it to the nearer side edge after release, and reopens VideoChatActivity on a
 * tap. The static isCreated flag ties these parts together: createFloatView sets it and does
 * nothing while it is set, the tap handler and removeFloatView clear it, and the slide stops once
 * it is false. Drag state lives in static fields shared across touch events, and every posted
 * slide step runs on the main looper.
 */
package com.alibaba.mobileim.ui.videochat;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.videochat.R;

public class VideoChatFloatViewManager {

    private static VideoChatFloatViewManager instance = new VideoChatFloatViewManager();
    /**
     * Public and static so other code can test whether the overlay is up; it is true from
     * createFloatView until a tap or removeFloatView.
     */
    public static boolean isCreated = false;
    private WindowManager mWindowManager;
    private FrameLayout mFloatLayout;
    /**
     * The slide to an edge moves widthPixels / 2 / STEP_NUM pixels per 10 ms tick; on a 1080 px
     * wide screen that is 1080 / 2 / 20 = 27 px, so crossing half the screen takes about 20 ticks.
     */
    private final static int STEP_NUM = 20;
    /**
     * Bound to the main looper so each slide step updates the window from the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private VideoChatFloatViewManager() {
    }

    public static VideoChatFloatViewManager getInstance() {

        return instance;
    }

    public void createFloatView(final Context context, final SurfaceView surfaceView, final UserContext mUserContext, final String mNick) {
        // A second call while the overlay exists returns early, and the new surfaceView is not
        // shown.
        if (isCreated) {
            return;
        }
        isCreated = true;
        final float density = context.getResources().getDisplayMetrics().density;
        final int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Both types are system overlay windows, which Android lets an app add only with the
        // draw-over-other-apps permission; TYPE_PHONE is not accepted from Android O on, so the
        // type is chosen by SDK level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        wmParams.format = PixelFormat.RGBA_8888;   //图片格式，背景透明
        // 设置Window flag

        wmParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner,
        // which the drag and slide code relies on.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        // Sizes are in dp times density; at density 3 the window starts at x 30 and y 15 and is
        // 252 by 450 pixels.
        wmParams.x = (int) (10 * density);
        wmParams.y = (int) (5 * density);

        wmParams.width = (int) (84 * density);
        wmParams.height = (int) (150 * density);


        mFloatLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.aliwx_video_chat_float_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.width = (int) (84 * density);
        params.height = (int) (150 * density);
        mFloatLayout.setLayoutParams(params);
        mFloatLayout.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mWindowManager.addView(mFloatLayout, wmParams);
        // Measuring after addView supplies the getMeasuredWidth and getMeasuredHeight values that
        // drag centering and the edge slide use.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View
                .MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));


        // 设置悬浮窗的Touch监听
        mFloatLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false while no drag has started lets the view's own click handling see
                // the gesture, so a tap reaches the click listener.
                boolean consumeEvent = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new touch records its start point and clears the drag flag, so an
                        // earlier drag does not carry over.
                        beginX = event.getRawX();
                        beginY = event.getRawY();
                        isReadyToMove = false;
                        break;
                    case MotionEvent.ACTION_UP: {
                        int[] location = new int[2];
                        mFloatLayout.getLocationOnScreen(location);
                        WxLog.d("test", "ACTION_UP:" + location[1]);
                        // The slide keeps the window at this y, the view's screen top minus 25 dp,
                        // for every step.
                        final int tempY = (int) (location[1] - 25 * density);

                        // Reposts itself every 10 ms until the window reaches the edge margin;
                        // once isCreated is false, a pending step does nothing and the loop ends.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isCreated) {
                                    boolean isFinish = false;
                                    int[] location2 = new int[2];
                                    mFloatLayout.getLocationOnScreen(location2);
                                    int tempX = location2[0];
                                    int tempStep = (int) (widthPixels / 2 / STEP_NUM);

                                    // snap to the nearer screen edge step by step
                                    if (tempX + mFloatLayout.getMeasuredWidth() / 2 > widthPixels / 2)
                                    {
                                        if (tempX + tempStep < widthPixels - mFloatLayout.getMeasuredWidth() - (int) (10 * density)) {
                                            wmParams.x = tempX + tempStep;
                                        } else {
                                            wmParams.x = widthPixels - mFloatLayout.getMeasuredWidth() - (int) (10 * density);
                                            isFinish = true;
                                        }
                                        wmParams.y = tempY;
                                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                                    } else {
                                        if (tempX - tempStep > (int) (10 * density)) {
                                            wmParams.x = tempX - tempStep;
                                        } else {
                                            wmParams.x = (int) (10 * density);
                                            isFinish = true;
                                        }
                                        wmParams.y = tempY;
                                        if (isCreated) {
                                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                                        }
                                    }

                                    if (!isFinish) {
                                        mHandler.postDelayed(this, 10);
                                    }
                                }
                            }
                        }, 10);
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        float y = event.getRawY() - beginY;
                        float x = event.getRawX() - beginX;

                        // Movement beyond 5 dp on either axis, 15 px at density 3, turns the
                        // gesture into a drag; smaller jitter stays a tap.
                        if (Math.abs(y) > 5 * density || Math.abs(x) > 5 * density) {
                            isReadyToMove = true;
                        }
                    }
                    break;
                    default:

                }


                // Once dragging starts, every event including ACTION_UP centers the window under
                // the finger, with y raised a further 25 pixels, and the event is consumed, so a
                // drag never counts as a click.
                if (isReadyToMove) {
                    wmParams.x = (int) event.getRawX() - mFloatLayout.getMeasuredWidth() / 2;
                    wmParams.y = (int) event.getRawY() - mFloatLayout.getMeasuredHeight() / 2 - 25;
                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                } else {

                    consumeEvent = false;
                }
                return consumeEvent;
            }

        });

        // Clears isCreated before removing the window directly, which also stops any slide still
        // in progress.
        mFloatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isCreated = false;
                Intent openVideoChat = new Intent(IMChannel.getApplication(), VideoChatActivity.class);
                openVideoChat.putExtra("EXTRA_CALLING_TYPE", 256);
                // Channel id, target id and multi-chat state are read from VideoEngineManager at
                // tap time, not when the overlay was made.
                openVideoChat.putExtra("EXTRA_CHANNEL_ID", VideoEngineManager.getInstance().getChannelId());
                openVideoChat.putExtra("EXTRA_OPEN_TYPE", 3);
                openVideoChat.putExtra("EXTRA_TARGET_ID", VideoEngineManager.getInstance().getTargetId());
                openVideoChat.putExtra("user_context", mUserContext);
                openVideoChat.putExtra("VideoChatNick", mNick);
                openVideoChat.putExtra("EXTRA_IS_MULTI_CHAT", VideoEngineManager.getInstance().isMultiChat());

                // Needed because the activity is started from the application context rather than
                // from an activity.
                openVideoChat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IMChannel.getApplication().startActivity(openVideoChat);
                mWindowManager.removeView(mFloatLayout);
            }
        });
    }

    static boolean isReadyToMove = false;
    static float beginX = 0;
    static float beginY = 0;


    /**
     * Does nothing unless isCreated is set; any Throwable from removal, such as from a view
     * already detached, is logged rather than thrown.
     */
    public void removeFloatView() {
        WxLog.d("test", "removeFloatView");
        try {
            if (isCreated) {
                isCreated = false;
                if (mWindowManager != null && mFloatLayout != null) {
                    mWindowManager.removeView(mFloatLayout);
                }
            }

        } catch (Throwable e) {
            WxLog.e("removeFloatView", e.getMessage(), e);
        }
    }

}

/*
 * A single shared instance shows a small overlay window with the running call time while a voice
 * call is minimized. createFloatView adds the overlay through WindowManager and registers the
 * instance with VideoEngineManager for time updates. It also installs a touch handler: dragging
 * moves the window, and on release the window slides to the nearer side edge in steps posted every
 * 10 ms. A click reopens VoiceChatActivity and removes the overlay. The static isCreated flag
 * stops a second overlay from being added and halts the slide loop once it is cleared by a click
 * or by removeFloatView.
 */
package com.alibaba.mobileim.ui.voicechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.ui.videochat.VideoEngineManager;
import com.alibaba.mobileim.ui.videochat.VideoTimeUpdateListener;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.videochat.R;

public class VoiceChatFloatViewManager implements VideoTimeUpdateListener{

    /** 记录处于什么位置 */
    static float beginX = 0.0f, beginY = 0.0f;
    /** 记录是否准备好移动 */
    static boolean isReadyToMove = false;
    /**
     * True from a successful createFloatView until a click or removeFloatView; the slide runnable
     * checks it before every step.
     */
    public static boolean isCreated = false;

    /**
     * Steps needed to cross half the screen; for example a 1080 px wide screen gives a jump of
     * 1080 / 2 / 20 = 27 px per 10 ms step.
     */
    private static final int STEP_NUM = 20;

    private static VoiceChatFloatViewManager instance = new VoiceChatFloatViewManager();
    /**
     * Bound to the main looper so that delayed slide steps run on the UI thread that owns the
     * overlay view.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mVoiceTimeTv;

    private LinearLayout mFloatLayout;
    private WindowManager mWindowManager;

    public static VoiceChatFloatViewManager getInstance(){
        return instance;
    }

    private VoiceChatFloatViewManager(){}


    /**
     * Does nothing while an overlay already exists, so repeated calls keep the first overlay and
     * its captured user context, nick and avatar.
     */
    public void createFloatView(Context context, final UserContext mUserContext, final String mNick, final String avatarUrl){
        if(isCreated){
            return;
        }

        isCreated = true;

        final float scale = context.getResources().getDisplayMetrics().density;
        final int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        // Gap kept between the window and the screen's side edges, 10 dp in pixels.
        final int marginX = (int)(10 * scale);

        final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // From Android O, apps cannot use TYPE_PHONE for overlays and must use
        // TYPE_APPLICATION_OVERLAY instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        wmParams.format = PixelFormat.RGBA_8888;
        // A non-focusable window lets key input reach the windows behind the overlay.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With top-left gravity, x and y are absolute pixel offsets from the screen's top-left
        // corner.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Starts at the top right; for example width 1080 at density 3 gives size 204, margin 30,
        // x = 1080 - 204 - 30 = 846 and y = 171.
        wmParams.x = widthPixels - (int)(68 * scale) - marginX;
        wmParams.y = (int)(57 * scale);
        wmParams.width =  (int)(68 * scale);
        wmParams.height = (int)(68 * scale);

        mFloatLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.aliwx_voice_chat_float_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.width = (int)(68 * scale);
        params.height = (int)(68 * scale);

        mVoiceTimeTv = (TextView) mFloatLayout.findViewById(R.id.voice_time_tv);
        // Shows the current elapsed time at once, then registers so that later engine ticks reach
        // onTimeUpdate.
        setVoiceTime(VideoEngineManager.getInstance().getTime());
        VideoEngineManager.getInstance().setVideoTimeUpdateListener(this);
        mFloatLayout.setLayoutParams(params);

        mWindowManager.addView(mFloatLayout, wmParams);
        // Unspecified measure specs fill getMeasuredWidth/Height, which the drag centring and the
        // edge snapping both rely on.
        mFloatLayout.measure( View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //浮动小窗口按钮
        mFloatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        beginX = event.getRawX();
                        beginY = event.getRawY();
                        isReadyToMove = false;
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        // A 5 dp threshold separates a tap, which must still reach onClick, from a
                        // drag.
                        if (Math.abs(event.getRawY() - beginY) > 5 * scale
                                || Math.abs(event.getRawX() - beginX) > 5 * scale) {
                            isReadyToMove = true;
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        int[] location = new int[2];
                        mFloatLayout.getLocationOnScreen(location);
                        WxLog.d("test", "ACTION_UP:" + location[1]);
                        // The vertical target is fixed once at release and reused by every slide
                        // step; only x changes during the animation.
                        final int aimY =(int) (location[1] - 25 * scale);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each run reads the current x and moves jump pixels toward
                                // whichever side holds the window's centre. For example, with
                                // width 1080, measured width 204 and x 500, the centre 602 is past
                                // 540, so x grows by 27 until x + 27 reaches 846, then clamps to
                                // 846 and stops.
                                boolean shouldStop = false;
                                if(isCreated) {
                                    int[] location = new  int[2];
                                    mFloatLayout.getLocationOnScreen(location);
                                    int aimX = location[0];
                                    int jump = widthPixels / 2 / STEP_NUM;
                                    if (mFloatLayout.getMeasuredWidth() / 2 + aimX > widthPixels / 2) {
                                        if (aimX + jump < widthPixels - mFloatLayout.getMeasuredWidth() - marginX) {
                                            aimX += jump;
                                        } else {
                                            aimX = widthPixels - mFloatLayout.getMeasuredWidth() - marginX;
                                            shouldStop = true;
                                        }
                                        wmParams.x = aimX;
                                        wmParams.y = aimY;
                                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                                    } else {
                                        if (aimX - jump > marginX) {
                                            aimX -= jump;
                                        } else {
                                            aimX = marginX;
                                            shouldStop = true;
                                        }
                                        wmParams.x = aimX;
                                        wmParams.y = aimY;
                                        if(isCreated) {
                                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                                        }
                                    }
                                    // Reposts itself every 10 ms until the edge is reached;
                                    // clearing isCreated also ends the loop.
                                    if (!shouldStop) {
                                        mHandler.postDelayed(this, 10);
                                    }
                                }
                            }
                        }, 10);
                    }
                    break;
                }
                if (isReadyToMove) {
                    // Centres the window under the finger. The 25 px status bar allowance is not
                    // scaled by density, unlike the 25 dp used after release.
                    wmParams.x = (int) event.getRawX() - mFloatLayout.getMeasuredWidth() / 2;
                    wmParams.y = (int) event.getRawY() - mFloatLayout.getMeasuredHeight() / 2 - 25;//25是系统状态栏的高度
                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    // Consuming the event keeps it from the view's own handling, so no click fires
                    // at the end of a drag.
                    return true;
                }
                return false;
            }
        });


        mFloatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before removal so that pending slide steps stop and a later
                // createFloatView can show the overlay again.
                isCreated = false;
                final Intent mIntent = new Intent(IMChannel.getApplication(), VoiceChatActivity.class);
                mIntent.putExtra("EXTRA_CALLING_TYPE", 256);
                mIntent.putExtra("EXTRA_CHANNEL_ID", VideoEngineManager.getInstance().getChannelId());
                mIntent.putExtra("EXTRA_OPEN_TYPE", 3);
                mIntent.putExtra("EXTRA_TARGET_ID", VideoEngineManager.getInstance().getTargetId());
                mIntent.putExtra("user_context", mUserContext);
                mIntent.putExtra("VideoChatNick", mNick);
                mIntent.putExtra("EXTRA_IS_MULTI_CHAT", VideoEngineManager.getInstance().isMultiChat());
                mIntent.putExtra("VideoChatAvatarUrl", avatarUrl);
                // NEW_TASK is required because the activity is started from the application
                // context, not from an activity.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IMChannel.getApplication().startActivity(mIntent);
                WxLog.d("test", "float window startActivity");
                mWindowManager.removeView(mFloatLayout);
            }
        });

    }

    /**
     * Acts only while isCreated is true, so a second call is a no-op. Any Throwable raised during
     * removal is logged, not rethrown. Clearing mVoiceTimeTv makes later onTimeUpdate calls do
     * nothing.
     */
    public void removeFloatView(){
        WxLog.d("test", "removeFloatView");
        try {
            if (isCreated) {
                isCreated = false;
                if (mWindowManager != null && mFloatLayout != null) {
                    mWindowManager.removeView(mFloatLayout);
                    mFloatLayout = null;
                    mVoiceTimeTv = null;
                }
            }
        }catch (Throwable e){
            WxLog.e("removeFloatView", e.getMessage(), e);
        }
    }

    @Override
    public void onTimeUpdate(int time) {
        if (mVoiceTimeTv != null) {
            setVoiceTime(time);
        }
    }

    /**
     * Formats seconds as h:mm:ss from one hour upward, otherwise as mm:ss; for example 3725 gives
     * "1:02:05" and 125 gives "02:05".
     */
    private void setVoiceTime(int time) {
        if (mVoiceTimeTv != null) {
            if (time >= 3600) {
                mVoiceTimeTv.setText(String.format("%d:%02d:%02d", time / 3600,
                        time % 3600 / 60, time % 60));
            } else {
                mVoiceTimeTv.setText(String.format("%02d:%02d", time % 3600 / 60, time % 60));
            }
        }
    }

}

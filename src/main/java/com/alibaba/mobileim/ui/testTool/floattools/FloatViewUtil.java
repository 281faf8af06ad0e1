/*
 * Puts a floating overlay view over the app's screens through the WindowManager, as a test tool.
 * createFloatView inflates its layout only once per process, guarded by isCreated. That view can
 * be dragged, forwards taps to a weakly held listener, and is shown or hidden by lifecycle
 * callbacks, together with TBSLog's on-screen text view, as the app enters or leaves the
 * foreground. createFloatLogView adds a touch-transparent overlay on every call and returns it.
 * Drag state lives in static fields that the touch handler shares.
 */
package com.alibaba.mobileim.ui.testTool.floattools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.TBSLog;

import java.lang.ref.WeakReference;

public class FloatViewUtil {

    /**
     * Weak, so this class does not keep the caller's listener alive; once nothing else references
     * it, taps do nothing. It is replaced on every createFloatView call, even when the view
     * already exists, so a later call redirects taps on the existing overlay to the new listener.
     */
    private static WeakReference<View.OnClickListener> sClickListener;

    /**
     * Drag state for the one overlay's touch handler: the raw position at finger-down and whether
     * the finger has moved far enough to count as a drag.
     */
    static boolean isReadyToMove = false;
    static float beginX = 0;
    static float beginY = 0;

    /**
     * Set only after the view is added and every listener is registered; if addView throws, it
     * stays false and a later call tries again.
     */
    public static boolean isCreated = false;

    public static void createFloatView(final Application application, int layoutID,
                                       final View.OnClickListener listener) {
        sClickListener = new WeakReference<>(listener);
        final WindowManager.LayoutParams wmParams;
        final WindowManager mWindowManager ;
        final View mFloatLayout;
        if (!isCreated) {
            wmParams = new WindowManager.LayoutParams();
            mWindowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                wmParams.type = 2002;
            } else {
                wmParams.type = 2038;
            }
            wmParams.format = 1;
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
            // With left/top gravity, x at the display width and y at half its height start the
            // overlay at the right edge, halfway down.
            wmParams.x = wm.getDefaultDisplay().getWidth();
            wmParams.y = wm.getDefaultDisplay().getHeight()/2;
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mFloatLayout = LayoutInflater.from(application).inflate(layoutID, null);
            mWindowManager.addView(mFloatLayout, wmParams);
            // Measured here because the touch handler needs getMeasuredWidth/Height to center the
            // view under the finger from the first drag on.
            mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            mFloatLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_UP leaves isReadyToMove unchanged, so after a drag the up event is
                    // consumed and no click fires; after a still tap this returns false and the
                    // click listener runs.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:// 手指按下，便准备切换到移动模式
                            beginX = event.getRawX();
                            beginY = event.getRawY();
                            isReadyToMove = false;
                            break;

                        case MotionEvent.ACTION_MOVE:// 手指移动，先判断手指当前位置和按下手指位置的偏差值，如果偏差大于20就切换到移动模式
                            // Example: down at (100, 100) then move to (115, 125) gives dy = 25 >
                            // 20, so dragging starts; jitter of at most 20 px on both axes stays a
                            // tap.
                            if (Math.abs(event.getRawY() - beginY) > 20
                                    || Math.abs(event.getRawX() - beginX) > 20) {
                                isReadyToMove = true;
                            }
                            break;
                    }
                    if (isReadyToMove) {
                        // Centers the view on the finger, 25 px higher. Example: finger at (115,
                        // 125) with an 80×40 measured view gives x = 115 − 40 = 75 and y = 125 −
                        // 20 − 25 = 80.
                        wmParams.x = (int) event.getRawX()
                                - (mFloatLayout.getMeasuredWidth() / 2);
                        wmParams.y = (int) event.getRawY()
                                - (mFloatLayout.getMeasuredHeight() / 2) - 25;
                        // 更新浮动窗口位置参数
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            mFloatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sClickListener != null) {
                        View.OnClickListener listener = sClickListener.get();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }

                }
            });

            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // The visibility change is posted to the main looper; the log text view
                    // reappears only when TBSLog's on-screen flag is set.
                    if (SysUtil.isForeground()){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mFloatLayout.setVisibility(View.VISIBLE);
                                if(TBSLog.mTextView!=null && TBSLog.isShowLogOnScreen){
                                    TBSLog.mTextView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Hides only when SysUtil reports the app as background, so moving between
                    // activities keeps the overlay; the log view is hidden whatever the on-screen
                    // flag says.
                    if (!SysUtil.isForeground()){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mFloatLayout.setVisibility(View.GONE);
                                if (TBSLog.mTextView != null) {
                                    TBSLog.mTextView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });

            isCreated = true;
        }
    }

    /**
     * No isCreated guard: each call adds another overlay, and removing the returned view is up to
     * the caller.
     */
    public static View createFloatLogView(Application application, int layoutID){
        final WindowManager.LayoutParams wmParams;
        final WindowManager mWindowManager ;
        final View mFloatLayout;
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            wmParams.type = 2002;
        } else {
            wmParams.type = 2038;
        }
        wmParams.format = 1;
        // FLAG_NOT_TOUCHABLE lets touches pass through to what lies beneath, so this overlay shows
        // content without blocking the app.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        wmParams.x = wm.getDefaultDisplay().getWidth();
        wmParams.y = wm.getDefaultDisplay().getHeight()/2;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatLayout = LayoutInflater.from(application).inflate(layoutID, null);
        mWindowManager.addView(mFloatLayout, wmParams);
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return mFloatLayout;
    }
}

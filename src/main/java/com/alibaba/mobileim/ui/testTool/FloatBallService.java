/*
 * Keeps a draggable floating ball above other apps for as long as the service lives, and tapping
 * it opens FloatBallActivity in a new task. The static fields hold the running performance totals
 * that FloatBallActivity's sampler writes and its summary reads and resets. Two flags record
 * whether sampling is on and whether the next sample sets the traffic baseline. Binding returns
 * null.
 */
package com.alibaba.mobileim.ui.testTool;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.mobileim.R;

public class FloatBallService extends Service {
    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    LinearLayout mFloatLayout;
    View mFloatView;
    /**
     * Sample count and the CPU and memory peaks and sums, in the percent and MB units the activity
     * reports.
     */
    static int count = 0;
    static double maxCPU = 0;
    static double sumCPU = 0;
    static double maxMenory = 0;
    static double sumMenory = 0;
    /**
     * Cumulative traffic in KB, current and at start; the traffic shown is current minus start.
     */
    static double proSend = 0;
    static double proReceive = 0;
    static double proSendStart = 0;
    static double proReceiveStart = 0;
    static double sumFPS = 0;
    static boolean perfmanceStatus = false;
    static boolean isbegin = true;
    /**
     * Count of positive FPS readings, kept apart from count so that failed readings do not lower
     * the average.
     */
    static double fpsCount = 0;
    @Override
    public void onCreate() {
        super.onCreate();
        createFloatView();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplication().getSystemService(
                Context.WINDOW_SERVICE);

        // The overlay uses TYPE_SYSTEM_ALERT before Android O and TYPE_APPLICATION_OVERLAY from O
        // onward, where the older type is not accepted for overlays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        wmParams.format = PixelFormat.RGBA_8888;

        // Not focusable, so key input keeps going to the app underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The first offset is the full display size from the top-left, which pushes the ball
        // toward the bottom-right corner.
        wmParams.x = wm.getDefaultDisplay().getWidth();
        wmParams.y = wm.getDefaultDisplay().getHeight();
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(getApplication());
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.floatball,
                null);

        mWindowManager.addView(mFloatLayout, wmParams);

        mFloatView = (View) mFloatLayout.findViewById(R.id.floatball);

        // Measuring with unspecified specs gives mFloatView a measured size before the first
        // touch, and the drag math uses that size to center the ball.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


        // Each touch event puts the ball's center under the finger. A raw touch at (500, 800) with
        // a 100×100 ball gives x 450, and y 725 after the 25 px offset. Returning false lets the
        // click listener still fire.
        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
                wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
                // 减25是因为状态栏的高度
                wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2 - 25;

                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                return false;
            }
        });

        mFloatView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(FloatBallService.this, "testTool", Toast.LENGTH_SHORT)
                        .show();
                Intent i= new Intent(FloatBallService.this,FloatBallActivity.class);
                // NEW_TASK is required to start an activity from a service context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the overlay only if it was created, so the window does not outlive the service.
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
        }
    }
}

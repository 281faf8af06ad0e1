/*
 * Watches for user touches in every activity and feeds idle state and interval changes to the
 * main-looper watchdog. The constructor registers a lifecycle listener on the application context,
 * which needs API 14. On each activity start the listener wraps the window callback so that each
 * ACTION_DOWN stamps touchTime before the event is forwarded. isIdleStatus compares that stamp
 * with the clock. Resume, stop and destroy events change the monitor's intervalTime, sampling and
 * configure state, and the monitor thread reads these on its next pass.
 */
package com.alibaba.motu.crashreporter.handler.stuck;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.logger.MotuLogger;

/**
 * 监听页面被触摸
 */
public class ApplicationIdleMonitor {

    /**
     * Only updated when touchTime is non-zero, so before the first touch isIdleStatus keeps
     * returning false and the monitor never takes its longer idle sleep.
     */
    private boolean			isIdle				  = false;
    /**
     * Written on the main thread by dispatchTouchEvent and read on the monitor thread through
     * isIdleStatus, hence volatile; 0 means no touch has been seen yet.
     */
    private volatile long	touchTime			  = 0;
    private Context         context               = null;
    private MainLooperMonitor mainLooperMonitor   = null;

    /**
     * If the application context is not an Application, or the SDK is below 14, nothing is
     * registered, touchTime stays 0 and the interval is never adjusted by lifecycle events; any
     * exception is logged, not thrown.
     */
    public ApplicationIdleMonitor(Context context,MainLooperMonitor mainLooperMonitor){
        try {
            this.context          = context;
            this.mainLooperMonitor = mainLooperMonitor;
            if(Build.VERSION.SDK_INT >= 14) {
                if(this.context.getApplicationContext() instanceof Application) {
                    ((Application) this.context.getApplicationContext())
                            .registerActivityLifecycleCallbacks(new ActivityLifeCycleListener());
                }
            }else{
                MotuLogger.w(String.format("build version %s not suppert MainLooperMonitor, registerActivityLifecycleCallbacks failed",Build.VERSION.SDK_INT));
            }
        } catch (Exception e) {
            MotuLogger.e("application monitor err",e);
        }
    }

    /**
     * 是否空闲状态
     */
    public boolean isIdleStatus() {
        // Example: last down at 1000 ms and now 7000 gives 6000 ≥ 5000, so idle; now 4000 gives
        // 3000, not idle.
        long nowTime = System.currentTimeMillis();
        if (touchTime != 0) {
            if (nowTime - touchTime >= 1000 * 5) {
                isIdle = true;
            } else {
                isIdle = false;
            }
        }
        return isIdle;
    }

    /**
     * Lifecycle callbacks arrive on the main thread, so the two counters are plain ints touched by
     * one thread.
     */
    @TargetApi(14)
    class ActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {

        /**
         * Starts minus stops; reaching 0 means no activity of this process is in the started
         * state.
         */
        private int startedCount = 0;
        /**
         * Counts creates minus destroys, and it may go to 0 or below.
         */
        private int createdCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            createdCount++;
        }

        @Override
        public void onActivityStarted(final Activity activity) {
            startedCount++;
            // This runs on every start of every activity. It wraps the callback the window holds
            // at that moment, unless it is already a wrapper, and forwards each call to it, so the
            // activity still receives its events.
            final Window window = activity.getWindow();
            // Captured separately for each start, so every wrapper forwards to the callback that
            // the window held when it was made.
            final Window.Callback originalCallback = window.getCallback();
            Window.Callback wrapper = new Window.Callback() {

                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    return originalCallback.dispatchKeyEvent(event);
                }

                @Override
                public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                    return originalCallback.dispatchKeyShortcutEvent(event);
                }

                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    // Only ACTION_DOWN is recorded, so a long drag or hold counts from the moment
                    // the finger went down, not from its last move.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchTime = System.currentTimeMillis();
                            break;
                    }
                    // The touch is always forwarded and its result returned unchanged, so
                    // recording the time never consumes input.
                    return originalCallback.dispatchTouchEvent(event);
                }

                @Override
                public boolean dispatchTrackballEvent(MotionEvent event) {
                    return originalCallback.dispatchTrackballEvent(event);
                }

                @Override
                public boolean dispatchGenericMotionEvent(MotionEvent event) {
                    return originalCallback.dispatchGenericMotionEvent(event);
                }

                @Override
                public boolean dispatchPopulateAccessibilityEvent(
                        AccessibilityEvent event) {
                    return originalCallback.dispatchPopulateAccessibilityEvent(event);
                }

                @Override
                public View onCreatePanelView(int featureId) {
                    return originalCallback.onCreatePanelView(featureId);
                }

                @Override
                public boolean onCreatePanelMenu(int featureId, Menu menu) {
                    return originalCallback.onCreatePanelMenu(featureId, menu);
                }

                @Override
                public boolean onPreparePanel(int featureId, View view, Menu menu) {
                    return originalCallback.onPreparePanel(featureId, view, menu);
                }

                @Override
                public boolean onMenuOpened(int featureId, Menu menu) {
                    return originalCallback.onMenuOpened(featureId, menu);
                }

                @Override
                public boolean onMenuItemSelected(int featureId, MenuItem item) {
                    return originalCallback.onMenuItemSelected(featureId, item);
                }

                @Override
                public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                    originalCallback.onWindowAttributesChanged(attrs);
                }

                @Override
                public void onContentChanged() {
                    originalCallback.onContentChanged();
                }

                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    originalCallback.onWindowFocusChanged(hasFocus);
                }

                @Override
                public void onAttachedToWindow() {
                    originalCallback.onAttachedToWindow();
                }

                @Override
                public void onDetachedFromWindow() {
                    originalCallback.onDetachedFromWindow();
                }

                @Override
                public void onPanelClosed(int featureId, Menu menu) {
                    originalCallback.onPanelClosed(featureId, menu);
                }

                @Override
                public boolean onSearchRequested() {
                    return originalCallback.onSearchRequested();
                }

                @Override
                public boolean onSearchRequested(SearchEvent searchEvent) {
                    return originalCallback.onSearchRequested(searchEvent);
                }

                @Override
                public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                    return originalCallback.onWindowStartingActionMode(callback);
                }

                @Nullable
                @Override
                public ActionMode onWindowStartingActionMode(
                        ActionMode.Callback callback, int type) {
                    return originalCallback.onWindowStartingActionMode(callback, type);
                }

                @Override
                public void onActionModeStarted(ActionMode mode) {
                    originalCallback.onActionModeStarted(mode);
                }

                @Override
                public void onActionModeFinished(ActionMode mode) {
                    originalCallback.onActionModeFinished(mode);
                }
            };
            //防止递归调用
            if (originalCallback.getClass() != wrapper.getClass()) {
                // The check compares against this listener's own anonymous class, so a window
                // restarted after an earlier wrap keeps its single wrapper and the new one is
                // dropped. A callback installed by other code after ours does get wrapped again.
                window.setCallback(wrapper);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (mainLooperMonitor != null) {
                // Each resume restores the base threshold, for example back from 10000 to 5000,
                // and re-rolls whether this session is monitored at all.
                mainLooperMonitor.intervalTime = mainLooperMonitor._baseInterval;
                //重新抽样
                mainLooperMonitor.samplingCal();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            //停止时间隔改为基础值的2倍，最大10000ms
            if (startedCount > 0) {
                // The guard stops the count from going negative when a stop arrives without a
                // start seen here, such as for an activity started before registration.
                startedCount--;
            }
            if (mainLooperMonitor != null && startedCount == 0) {
                // Runs only when the last started activity stops. Example: base 5000 gives 10000;
                // base 8000 gives 16000, capped to 10000; base 3000 gives 6000. The value stays
                // until the next resume resets it.
                mainLooperMonitor.intervalTime = mainLooperMonitor._baseInterval * 2;
                if (mainLooperMonitor.intervalTime > 10000) {
                    mainLooperMonitor.intervalTime = 10000;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Destroying the last created activity, other than for a configuration change, sets
            // this flag. MainLooperMonitor.run checks it on every pass and leaves its loop, and
            // nothing here clears it again.
            createdCount--;
            // A rotation destroys and recreates the activity, briefly dropping createdCount to 0,
            // and the isChangingConfigurations check keeps that case from closing the monitor.
            if (createdCount <= 0 && !activity.isChangingConfigurations()) {
                MotuCrashReporter.getInstance().getConfigure().closeMainLooperMonitor = true;
            }
        }
    }
}

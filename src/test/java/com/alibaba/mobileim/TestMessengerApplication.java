package com.alibaba.mobileim;

import android.os.Environment;

import com.alibaba.mobileim.voipengine.ShadowLocalServiceBinding;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The application as the host runs it (robolectric.properties): MessengerApplication on a device
 * whose external storage is mounted, as a phone's is (Robolectric's host reports it removed); when
 * the host ends it after a test, the services that it started end with its process, and the work
 * that it left going on other threads ends before it does.
 */
public class TestMessengerApplication extends MessengerApplication {

    /** where a thread waits for more work: a looper, a pool, a timer, a server's accept */
    private static final Pattern WAITS_FOR_WORK = Pattern.compile("android\\.os\\.MessageQueue\\.next|ThreadPoolExecutor\\.getTask"
            + "|java\\.util\\.TimerThread\\.mainLoop|ServerSocket\\.implAccept|ReferenceQueue\\.remove");
    /** a thread of its own that takes its work from a queue (not a pool's work that waits on one) */
    private static final Pattern TAKES_WORK = Pattern.compile("java\\.util\\.concurrent\\.\\w+Queue\\.(take|poll)\\([^,]*, [\\w.$]+\\.run\\(");

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        ShadowLocalServiceBinding.endStartedServices();
        super.onTerminate();
        awaitWorkDone();
    }

    /**
     * runs the main looper until every thread of the application waits for more work and nothing is
     * due on the main looper (three looks in a row): what a pool, handler thread, the channel or a
     * server's answer still does would otherwise reach the main looper while the host sets up the
     * next test, and work that waits for the main thread (a sent message's callback) would wait forever
     */
    private static void awaitWorkDone() {
        long end = System.currentTimeMillis() + 60000;
        for (int quiet = 0; quiet < 3; ) {
            ShadowLooper.idleMainLooper();
            String busy = busyThread();
            if (busy != null && System.currentTimeMillis() > end) {
                throw new IllegalStateException("still at work after the application ended: " + busy);
            }
            quiet = busy == null && ShadowLooper.getShadowMainLooper().isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String busyThread() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            String stack = Arrays.toString(entry.getValue());
            if (thread != Thread.currentThread() && thread.getThreadGroup() != null
                    && !"system".equals(thread.getThreadGroup().getName()) && !"InnocuousThreadGroup".equals(thread.getThreadGroup().getName())
                    && entry.getValue().length > 0 && !stack.contains("surefire") && !WAITS_FOR_WORK.matcher(stack).find()
                    && !(TAKES_WORK.matcher(stack).find() && !stack.contains("runWorker"))) {
                return thread.getName() + " " + stack;
            }
        }
        return null;
    }
}

package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 应用级的界面状态
 */
public class MessengerAppHelper {

    private static WeakReference<Activity> sResumedActivity;

    /**
     * 记下当前在前台的界面
     */
    public static void onActivityResumed(Activity activity) {
        sResumedActivity = new WeakReference<Activity>(activity);
    }
}

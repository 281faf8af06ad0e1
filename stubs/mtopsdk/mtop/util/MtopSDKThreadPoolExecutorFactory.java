// Stand-in for the mtop SDK's executor holder; the application replaces these pools with its own
// (also by reflection on the two private fields).
package mtopsdk.mtop.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class MtopSDKThreadPoolExecutorFactory {
    private static volatile ThreadPoolExecutor threadPoolExecutor;
    private static volatile ThreadPoolExecutor requestExecutor;
    private static volatile ExecutorService[] callbackExecutors;

    public static void setDefaultThreadPoolExecutor(ThreadPoolExecutor executor) {
        threadPoolExecutor = executor;
    }

    public static void setRequestThreadPoolExecutor(ThreadPoolExecutor executor) {
        requestExecutor = executor;
    }

    public static void setCallbackExecutorServices(ExecutorService[] executors) {
        callbackExecutors = executors;
    }
}

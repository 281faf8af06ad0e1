// Stand-in for the old Taobao client SDK's thread pool page: runs the jobs handed to it, at most
// the set number at once, on threads of the page's priority.
package android.taobao.threadpool2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPage {
    private final int priority;
    private ExecutorService executor;

    public ThreadPage(int priority) {
        this.priority = priority;
    }

    public synchronized void setSimulTask(int count) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Math.max(count, 1), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ThreadPage");
                    thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    public synchronized void execute(Runnable job, int priority) {
        setSimulTask(1);
        executor.execute(job);
    }

    public synchronized void destroy() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}

/*
 * Builds and lazily holds three process-wide thread pools whose threads all come from
 * NamedThreadFactory, which numbers them from one shared counter and sets their priority.
 * createExecutor backs a pool with a FIFO LinkedBlockingQueue, while createPriorityExecutor backs
 * one with a PriorityBlockingQueue and wraps submitted work in a Comparable future so the queue
 * can order it. The synchronized getters build each pool on their first call, with core size equal
 * to maximum size and an unbounded queue, and return that same instance afterwards.
 */
package anetwork.channel.http;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolExecutorFactory {
    /**
     * Each stays null until its getter first runs; the getters' synchronization keeps two threads
     * from building two pools.
     */
    private static ThreadPoolExecutor priorityThreadPoolExecutor;
    private static ThreadPoolExecutor accsThreadPoolExecutor;
    private static ThreadPoolExecutor extraThreadPoolExecutor;

    private static int prop = Thread.NORM_PRIORITY;
    private static int PRIORITY_CORE_POOL_SIZE = 5;
    private static int ACCS_CORE_POOL_SIZE = 2;
    private static int NON_CORE_POOL_SIZE = 4;
    private static int KEEP_ALIVE_TIME = 60;
    /**
     * Shared by every NamedThreadFactory, so thread numbers keep rising across all pools instead
     * of restarting per pool.
     */
    private static final AtomicInteger integer = new AtomicInteger();

    public static ThreadPoolExecutor createExecutor(int prop, int corePoolSize, int maxSize, int keepLiveTime, int queueCapacity) {

        // A capacity of zero or less gives an unbounded queue, and then ThreadPoolExecutor never
        // starts threads beyond corePoolSize, so maxSize and the keep-alive time matter only with
        // a bounded queue.
        BlockingQueue queue = queueCapacity > 0 ? new LinkedBlockingQueue(queueCapacity) : new LinkedBlockingQueue();
        NamedThreadFactory threadFactory = new NamedThreadFactory(prop);

        ThreadPoolExecutor exe = null;
        exe = new ThreadPoolExecutor(corePoolSize, maxSize, keepLiveTime, TimeUnit.SECONDS, queue, threadFactory);
        return exe;
    }

    public static ThreadPoolExecutor createPriorityExecutor(int prop, int corePoolSize, int maxSize, int keepLiveTime, int queueCapacity) {
        // PriorityBlockingQueue grows as needed, so queueCapacity only sets its initial size and
        // the queue is unbounded either way.
        BlockingQueue queue = queueCapacity > 0 ? new PriorityBlockingQueue(queueCapacity) : new PriorityBlockingQueue();
        NamedThreadFactory threadFactory = new NamedThreadFactory(prop);

        return new ThreadPoolExecutor(corePoolSize, maxSize, keepLiveTime, TimeUnit.SECONDS, queue, threadFactory) {

            // submit() builds its future through newTaskFor, so each submitted task reaches the
            // queue as a Comparable PriorityFutureTask; execute() skips this and queues the
            // Runnable itself.
            @Override
            protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
                RunnableFuture<T> task = new PriorityFutureTask<T>(runnable, value);
                return task;
            }

            @Override
            protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
                RunnableFuture<T> task = new PriorityFutureTask<T>(callable);
                return task;
            }

            class PriorityFutureTask<V> extends FutureTask<V> implements Comparable {
                public PriorityFutureTask(Callable<V> callable) {
                    super(callable);
                    task = callable;
                }

                public PriorityFutureTask(Runnable runnable, V result) {
                    super(runnable, result);
                    task = runnable;
                }

                @Override
                public int compareTo(Object o) {
                    return compareTask((PriorityFutureTask) o);
                }

                /**
                 * Orders by the wrapped tasks only when both are non-null, of the same class and
                 * Comparable; every other pair compares as 0, so a Runnable and a Callable of
                 * different classes have no defined order in the queue.
                 */
                public int compareTask(PriorityFutureTask<V> o) {
                    int result = 0;
                    if (this == o) {
                        result = 0;
                    } else if (o == null) {
                        // A null argument ranks this task first.
                        result = -1;
                    } else {
                        if (task != null && o.task != null) {
                            if (task.getClass().equals(o.task.getClass())) {
                                if (task instanceof Comparable) {
                                    result = ((Comparable) task).compareTo(o.task);
                                }
                            }
                        }
                    }
                    return result;
                }

                private Object task;
            }
        };

    }

    /**
     * The first call builds a pool of 5 threads; later calls return that pool unchanged.
     */
    public static synchronized ThreadPoolExecutor getPriorityThreadPoolExecutor() {
        if (priorityThreadPoolExecutor == null) {
            priorityThreadPoolExecutor = createPriorityExecutor(prop, PRIORITY_CORE_POOL_SIZE, PRIORITY_CORE_POOL_SIZE, KEEP_ALIVE_TIME, 0);
        }
        return priorityThreadPoolExecutor;
    }

    public static synchronized ThreadPoolExecutor getAccsThreadPoolExecutor() {
        if (accsThreadPoolExecutor == null) {
            // The capacity argument 0 selects an unbounded LinkedBlockingQueue, so this pool runs
            // at most 2 tasks at once and queues the rest.
            accsThreadPoolExecutor = createExecutor(prop, ACCS_CORE_POOL_SIZE, ACCS_CORE_POOL_SIZE, KEEP_ALIVE_TIME, 0);
        }
        return accsThreadPoolExecutor;
    }

    public static synchronized ThreadPoolExecutor getExtraThreadPoolExecutor() {
        if (extraThreadPoolExecutor == null) {
            extraThreadPoolExecutor = createExecutor(prop, NON_CORE_POOL_SIZE, NON_CORE_POOL_SIZE, KEEP_ALIVE_TIME, 0);
        }
        return extraThreadPoolExecutor;
    }

    static class NamedThreadFactory implements ThreadFactory {
        private int priority;

        public NamedThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // getAndIncrement gives each new thread a distinct number, so the first three threads
            // across all pools are ANet:0, ANet:1 and ANet:2.
            int id = integer.getAndIncrement();
            String name = "ANet:" + id;
            Thread t = new Thread(runnable, name);
            t.setPriority(priority);
            return t;
        }
    }
}

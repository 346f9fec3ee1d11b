/*
 * Lazily creates four fixed-size thread pools and routes tasks to them by type. Each pool is built
 * on first use with double-checked locking on the class. Every pool has a 30-slot queue and
 * DiscardPolicy, so a task submitted while all threads are busy and the queue is full is silently
 * dropped. A main-thread Handler serves posts to the UI thread. Delayed execution waits on that
 * handler first and submits to the pool once the delay expires.
 */
package com.quasalio.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {
    /**
     * Volatile so that the double-checked init methods publish a fully built executor.
     */
    private static volatile ThreadPoolExecutor requestExecutor;
    private static volatile ThreadPoolExecutor heavyExecutor;
    private static volatile ThreadPoolExecutor reportExecutor;
    private static volatile ThreadPoolExecutor lightExecutor;

    /**
     * Bound to the main looper when the class loads; every main-thread post goes through it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Type 1 maps to the request pool, 3 to report and 4 to light; any other value, including 2,
     * maps to heavy.
     */
    public static ThreadPoolExecutor getExecutor(int executorType) {
        ThreadPoolExecutor executor;
        switch (executorType) {
            case 1:
                initRequestExecutor();
                executor = requestExecutor;
                break;
            case 3:
                initReportExecutor();
                executor = reportExecutor;
                break;
            case 4:
                initLightExecutor();
                executor = lightExecutor;
                break;
            default:
                initHeavyExecutor();
                executor = heavyExecutor;
                break;
        }
        return executor;
    }

    private static void initLightExecutor() {
        if (lightExecutor != null) {
            return;
        }
        synchronized (ThreadUtil.class) {
            if (lightExecutor == null) {
                // Fixed at four threads: with core and maximum sizes equal, the 3-second
                // keep-alive never retires a thread. At most 4 running and 30 queued tasks fit,
                // and further ones are discarded.
                lightExecutor = new NamedExecutor(4, 4,
                        3, TimeUnit.SECONDS,
                        new ArrayBlockingQueue<Runnable>(30), new ThreadPoolExecutor.DiscardPolicy()).named("String");
            }
        }
    }

    /**
     * The task is handed straight to execute, where null throws NullPointerException.
     */
    public static void executeHeavy(final NamedTask task) {
        initHeavyExecutor();
        heavyExecutor.execute(task);
    }

    /**
     * A null task is ignored, and a non-positive delay submits at once. Otherwise the wait happens
     * on the main looper and the main thread submits the task when it fires. A delay of 2000 with
     * type 3 reaches the report pool about two seconds later.
     */
    public static void executeDelayed(final NamedTask task, long delayMillis, final int executorType) {
        if (task == null) {
            return;
        }
        if (delayMillis <= 0) {
            getExecutor(executorType).execute(task);
        } else {
            postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (task != null) {
                        getExecutor(executorType).execute(task);
                    }
                }
            }, delayMillis);
        }
    }

    public static void postToMain(Runnable runnable) {
        if (runnable != null) {
            mainHandler.post(runnable);
        }
    }

    /**
     * A non-positive delay still posts, so the runnable runs later on the main thread and never
     * inline.
     */
    public static void postToMainDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            if (delayMillis > 0) {
                mainHandler.postDelayed(runnable, delayMillis);
            } else {
                ThreadUtil.postToMain(runnable);
            }
        }
    }

    private static void initHeavyExecutor() {
        if (heavyExecutor != null) {
            return;
        }
        synchronized (ThreadUtil.class) {
            if (heavyExecutor == null) {
                // The thread count is fixed at the processor count seen at creation. With 8 cores,
                // 8 running and 30 queued tasks fit before further ones are discarded.
                int cpuCount = Runtime.getRuntime().availableProcessors();
                heavyExecutor = new NamedExecutor(cpuCount, cpuCount,
                        3, TimeUnit.SECONDS,
                        new ArrayBlockingQueue<Runnable>(30), new ThreadPoolExecutor.DiscardPolicy()).named("Heavy");
            }
        }
    }

    public static void executeReport(final NamedTask task) {
        initReportExecutor();
        reportExecutor.execute(task);
    }

    private static void initReportExecutor() {
        if (reportExecutor != null) {
            return;
        }
        synchronized (ThreadUtil.class) {
            if (reportExecutor == null) {
                int cpuCount = Runtime.getRuntime().availableProcessors();
                reportExecutor = new NamedExecutor(cpuCount, cpuCount,
                        3, TimeUnit.SECONDS,
                        new ArrayBlockingQueue<Runnable>(30), new ThreadPoolExecutor.DiscardPolicy()).named("Report");
            }
        }
    }

    public static void executeRequest(final NamedTask task) {
        initRequestExecutor();
        requestExecutor.execute(task);
    }


    private static void initRequestExecutor() {
        if (requestExecutor != null) {
            return;
        }
        synchronized (ThreadUtil.class) {
            if (requestExecutor == null) {
                int cpuCount = Runtime.getRuntime().availableProcessors();
                requestExecutor = new NamedExecutor(cpuCount, cpuCount,
                        3, TimeUnit.SECONDS,
                        new ArrayBlockingQueue<Runnable>(30), new ThreadPoolExecutor.DiscardPolicy()).named("Request");
            }
        }
    }

    /**
     * toString reports the name and the thread calling toString, which need not be the thread
     * running the task.
     */
    public static abstract class NamedTask implements Runnable {
        private String taskName;

        public NamedTask(String taskName) {
            this.taskName = taskName;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(taskName);
            builder.append("[");
            builder.append(Thread.currentThread().toString());
            builder.append("]");
            return builder.toString();
        }
    }

    private static class NamedExecutor extends ThreadPoolExecutor {
        private String executorName;

        public NamedExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                             TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        }

        /**
         * Stores the prefixed name and returns the same executor so the call chains onto the
         * constructor.
         */
        private NamedExecutor named(String name) {
            executorName = "Executor_" + name;
            return this;
        }

        /**
         * Delegates unchanged, so the pool's DiscardPolicy still applies.
         */
        @Override
        public void execute(Runnable command) {
            super.execute(command);
        }
    }
}

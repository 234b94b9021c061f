/*
 * Runs tasks on named worker groups and posts runnables to the main thread. Each group has one
 * daemon thread, which ends after ten idle seconds, and holds at most one waiting task, so a burst
 * of submissions ends with only the newest task running.
 */
package ly.img.android.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Groups are created on first use and kept; the priority passed on that first call sets the
     * thread's priority.
     */
    private static final Map<String, WorkerGroup> groups = new HashMap<>();

    public enum PRIORITY {
        NORM_PRIORITY(Thread.NORM_PRIORITY);

        private final int value;

        PRIORITY(int value) {
            this.value = value;
        }
    }

    public abstract static class WorkerThreadRunnable implements Runnable {
    }

    public abstract static class MainThreadRunnable implements Runnable {
    }

    /**
     * One worker thread, ended when idle, and one waiting task per group.
     */
    private static class WorkerGroup extends AtomicReference<Runnable> implements Runnable {
        private final ThreadPoolExecutor executor;

        WorkerGroup(final String name, final PRIORITY priority) {
            // A core size of 0 with an unbounded queue still starts a thread when none is running,
            // and never more than one.
            executor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable runnable) {
                            Thread thread = new Thread(runnable, name);
                            thread.setPriority(priority.value);
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
        }

        @Override
        public void run() {
            // Takes and clears the waiting task, so a task set after this point schedules a new
            // run.
            getAndSet(null).run();
        }
    }

    /**
     * Runs the task on the group's worker; a task of the group that waits and has not started yet
     * is replaced by this one.
     */
    public static void replaceTaskOnWorkerGroup(String group, PRIORITY priority, WorkerThreadRunnable task) {
        WorkerGroup workerGroup;
        synchronized (groups) {
            workerGroup = groups.get(group);
            if (workerGroup == null) {
                workerGroup = new WorkerGroup(group, priority);
                groups.put(group, workerGroup);
            }
        }
        // Only the change from empty to filled schedules a run. If A, B and C are set while the
        // worker is busy, one run follows and it executes C.
        if (workerGroup.getAndSet(task) == null) {
            workerGroup.executor.execute(workerGroup);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        // Always posts, even on the main thread, so the runnable runs later rather than inline.
        mainHandler.post(runnable);
    }
}

/*
 * Runs runnables through a TaskScheduler chosen by thread type and tracks tagged tasks until they
 * finish. post and postDelayed wrap each runnable in a ThreadTask that logs its exceptions.
 * schedule looks up the scheduler for the task's type and hands the task over. Each task's done
 * hook removes it from the active list once it completes or is cancelled. A holder class builds
 * the single instance on the first getInstance call.
 */
package com.sankuai.meituan.keepalive.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Routes tasks to a scheduler per thread type: UI to the main looper, IO and BACKGROUND to a shared
 * cached thread pool.
 */
public class ThreadManager {
    /**
     * A cached pool creates threads on demand and reuses idle ones, so IO and BACKGROUND tasks
     * share it with no fixed thread count.
     */
    public static final Executor cachedExecutor = Executors.newCachedThreadPool();
    private static volatile ThreadManager instance = null;
    private ExecutorTaskScheduler backgroundScheduler;
    private ConcurrentHashMap<ThreadType, TaskScheduler> schedulers;
    /**
     * Holds tagged tasks that are scheduled but not finished, guarded by synchronizing on the list
     * itself.
     */
    private List<ThreadTask> activeTasks;
    /**
     * Holds tasks whose thread type had no scheduler, newest first, guarded by synchronizing on
     * the list itself.
     */
    private List<ThreadTask> queuedTasks;

    public enum ThreadType {
        UI,
        IO,
        BACKGROUND
    }

    /**
     * A FutureTask that carries its scheduling data (tag, type, delay) and an optional id used for
     * equality.
     */
    static class ThreadTask<R> extends FutureTask {
        private String tag;
        private ThreadType threadType;
        private long delay;
        @Nullable
        private String taskId;

        /**
         * Exceptions from the runnable are logged and swallowed, so the task completes normally
         * with a null result. taskId is null on this path.
         */
        public ThreadTask(Runnable runnable, String tag, ThreadType threadType, long delay) {
            this(new Callable<R>() {
                public R call() throws Exception {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        ThreadManager.logException(e);
                    }
                    return null;
                }
            }, tag, threadType, delay, null);
        }

        public ThreadTask(Callable callable, String tag, ThreadType threadType, long delay, @Nullable String taskId) {
            super(callable);
            this.tag = tag;
            this.threadType = threadType;
            this.delay = delay;
            this.taskId = taskId;
        }

        /**
         * FutureTask calls done() after the task completes, fails or is cancelled, so tagged tasks
         * leave activeTasks here. For untagged tasks the remove finds nothing.
         */
        public void done() {
            ThreadManager.getInstance().removeActiveTask(this);
        }

        public String getTag() {
            return this.tag;
        }

        public ThreadType getThreadType() {
            return this.threadType;
        }

        public long getDelay() {
            return this.delay;
        }

        /**
         * Two tasks are equal only when both carry a non-null taskId and tag and both pairs match.
         * Otherwise the identity comparison inherited through FutureTask applies. This equality is
         * what activeTasks.remove uses.
         */
        public boolean equals(Object o) {
            if (!(o instanceof ThreadTask)) {
                return super.equals(o);
            }
            ThreadTask task = (ThreadTask) o;
            if (task.taskId == null || this.taskId == null || this.tag == null || task.tag == null) {
                return super.equals(o);
            }
            return task.taskId.equals(this.taskId) && task.tag.equals(this.tag);
        }

        public String toString() {
            return String.format("CustomFutureTask id is %s tag is %s threadType is %s", new Object[]{this.taskId, this.tag, this.threadType});
        }
    }

    private static class SingletonHolder {
        private static ThreadManager instance = new ThreadManager();

        private SingletonHolder() {
        }
    }

    private ThreadManager() {
        this.schedulers = new ConcurrentHashMap();
        this.activeTasks = new ArrayList();
        this.queuedTasks = new ArrayList();
        this.backgroundScheduler = null;
        init();
    }

    /**
     * The holder class defers building the instance until first use, and JVM class initialization
     * runs only once, so only one instance is created.
     */
    public static ThreadManager getInstance() {
        return SingletonHolder.instance;
    }

    private void init() {
        Log.i("ThreadManager", "ThreadManager init");
        this.backgroundScheduler = new ExecutorTaskScheduler(cachedExecutor);
        this.schedulers.put(ThreadType.BACKGROUND, this.backgroundScheduler);
        this.schedulers.put(ThreadType.IO, this.backgroundScheduler);
        // UI tasks go to a main-looper Handler through a method reference to post, so they run on
        // the main thread in posting order.
        this.schedulers.put(ThreadType.UI, new ExecutorTaskScheduler(new Handler(Looper.getMainLooper())::post));
    }

    public void post(ThreadType threadType, Runnable runnable) {
        postDelayed(threadType, runnable, 0, null);
    }

    public void postDelayed(ThreadType threadType, Runnable runnable, long delay, String tag) {
        schedule(new ThreadTask(runnable, tag, threadType, delay));
    }

    /**
     * Only tagged tasks are recorded, and each is added before the hand-off, so a task that
     * finishes quickly is already in the list when done() removes it.
     */
    private void schedule(ThreadTask task) {
        TaskScheduler scheduler = this.schedulers.get(task.getThreadType());
        if (scheduler != null) {
            if (task.getTag() != null) {
                synchronized (this.activeTasks) {
                    this.activeTasks.add(task);
                }
            }
            if (task.getDelay() == 0) {
                // A zero delay with an idle scheduler would run the task on the calling thread.
                // The ExecutorTaskScheduler instances set in init report false from isIdle, so
                // those tasks go through execute.
                if (scheduler.isIdle()) {
                    task.run();
                } else {
                    scheduler.execute(task);
                }
            } else {
                scheduler.executeDelayed(task, task.getDelay(), TimeUnit.MILLISECONDS);
            }
        } else {
            // No scheduler for this thread type yet; keep the task queued
            synchronized (this.queuedTasks) {
                // Newest first.
                this.queuedTasks.add(0, task);
            }
        }
    }

    protected void removeActiveTask(ThreadTask task) {
        synchronized (this.activeTasks) {
            this.activeTasks.remove(task);
        }
    }

    public static void logException(Exception e) {
        Log.i("ThreadManager", e.toString());
    }
}

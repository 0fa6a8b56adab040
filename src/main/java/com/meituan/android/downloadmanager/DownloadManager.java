/*
 * Runs download runnables on one shared pool and lets callers cancel queued ones or ask whether
 * one is still queued or running. getInstance hands out a single executor sized 8 core and 100 max
 * threads. Its submit builds the pool on first use. The pool records each runnable between its
 * before and after hooks, so the executor can check the queue and the running set together.
 */
package com.meituan.android.downloadmanager;

import com.sankuai.android.jarvis.a_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载管理，底层基于jarvis线程池： <li>提供方法判断传入runnable的状态； <li>核心线程数：8； <li>最大线程数：100。
 */
public class DownloadManager {

    private static class DownloadThreadPool extends a_2 {

        /**
         * Synchronized because the hooks run on many worker threads; remove drops only one
         * occurrence, so a runnable running twice stays listed until both runs finish.
         */
        private List<Runnable> runningTasks = Collections.synchronizedList(new ArrayList<Runnable>());

        DownloadThreadPool(int corePoolSize, int maximumPoolSize) {
            super("DownloadManager-download", corePoolSize, maximumPoolSize, 1000L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.AbortPolicy());
        }

        @Override
        protected void beforeExecute(Thread paramThread, Runnable paramRunnable) {
            runningTasks.add(paramRunnable);
        }

        @Override
        protected void afterExecute(Runnable paramRunnable, Throwable paramThrowable) {
            runningTasks.remove(paramRunnable);
        }

        /**
         * 是否正在执行，不保证线程安全
         */
        boolean isRunning(Runnable runnable) {
            return runningTasks.contains(runnable);
        }
    }

    public static class DownloadExecutor {

        private DownloadThreadPool pool;
        private int corePoolSize;
        private int maxPoolSize;

        private DownloadExecutor(int corePoolSize, int maxPoolSize) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
        }

        /**
         * 提交runnable, 不会阻塞
         */
        public synchronized void submit(Runnable runnable) {
            if (runnable == null)
                return;
            // A shut-down pool is replaced with a fresh one, so submit keeps working after
            // shutdown.
            if (pool == null || pool.isShutdown()) {
                pool = new DownloadThreadPool(corePoolSize, maxPoolSize);
            }
            pool.execute(runnable);
        }

        /**
         * 取消或移除正在队列里的传入runnable, 不会打断已经执行的runnable
         */
        public synchronized void cancel(Runnable runnable) {
            // Since && binds before ||, this returns only when there is no pool, or the pool is
            // shut down and no longer terminating; a pool that is still terminating has the
            // runnable removed from its queue.
            if (pool == null || pool.isShutdown() && !pool.isTerminating())
                return;
            pool.getQueue().remove(runnable);
        }

        /**
         * 是否在队列里，或正在运行的传入runnable, 不保证线程安全
         */
        public synchronized boolean isPending(Runnable runnable) {
            if (pool == null || pool.isShutdown() && !pool.isTerminating())
                return false;
            return pool.getQueue().contains(runnable) || pool.isRunning(runnable);
        }
    }

    private static DownloadExecutor instance = null;
    private static Object LOCK = new Object();

    public static DownloadExecutor getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                // Created once under LOCK; later calls return this same executor.
                instance = new DownloadExecutor(8, 100);
            }
            return instance;
        }
    }
}

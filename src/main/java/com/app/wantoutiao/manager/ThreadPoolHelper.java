/*
 * Lazily creates one shared cached thread pool, hands it out statically, and forwards runnables to
 * it through the instance methods.
 */
package com.app.wantoutiao.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 *  执行异步tasks
 */

public class ThreadPoolHelper {
    /**
     * Volatile, so the double-checked creation publishes a fully built executor.
     */
    private static volatile ExecutorService executor;

    /**
     * 异步执行任务
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ThreadPoolHelper.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        return executor;
    }

    public void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    /**
     * The returned Future yields null once the runnable completes.
     */
    public Future submit(Runnable runnable) {
        return getExecutor().submit(runnable);
    }
}

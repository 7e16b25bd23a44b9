/*
 * Process-wide pool of two threads for background work. It is created lazily on the first
 * getInstance through the holder class, whose static initialization runs once.
 */
package com.huawei.ahdp.virtualkeyboard.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Task executor
 */
public class TaskExecutor {
    private Executor executor;

    TaskExecutor() {
        // When two tasks are already running, further tasks wait in the pool's unbounded queue.
        executor = Executors.newFixedThreadPool(2);
    }

    /**
     * getInstance
     *
     * @return TaskExecutor
     */
    public static TaskExecutor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * execute cmd
     *
     * @param runnable runnable
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    private static class InstanceHolder {
        private static final TaskExecutor instance = new TaskExecutor();
    }
}

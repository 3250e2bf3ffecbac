/*
 * A process-wide thread pool, built on the first getInstance call through the holder-class idiom,
 * that runs Runnables in the background. It keeps 3 core threads and queues up to 10 waiting
 * tasks, then grows to 10 threads. Threads beyond the core end after 5 idle seconds. With 10 tasks
 * running and 10 queued, the 21st task is rejected; execute catches and prints that rejection, so
 * the task is dropped.
 */
package com.sydeto.slam.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static class Holder {
        private static final TaskExecutor instance = new TaskExecutor();
    }

    public static TaskExecutor getInstance() {
        return Holder.instance;
    }

    private final ThreadPoolExecutor executor;

    private TaskExecutor() {
        executor = new ThreadPoolExecutor(
                3, //核心线程数量
                10, //最大线程数量
                5000, //存活时间，这里为5秒
                TimeUnit.MILLISECONDS, //时间单位，这里设置的为毫秒
                new LinkedBlockingQueue<Runnable>(10)); //阻塞式队列，空间大小为10
    }

    public void execute(Runnable command) {
        if (command == null || executor == null) {
            return;
        }
        try {
            executor.execute(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discards only the tasks still waiting in the queue; tasks already running carry on.
     */
    public void clearQueue() {
        try {
            if (executor != null && !executor.isShutdown() && !executor.isTerminated()) {
                executor.getQueue().clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

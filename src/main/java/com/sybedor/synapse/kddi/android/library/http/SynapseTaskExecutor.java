/*
 * Runs AsyncTasks on one shared, bounded thread pool instead of the platform default, and falls
 * back to plain execute before Honeycomb.
 */
package com.sybedor.synapse.kddi.android.library.http;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("deprecation")
class SynapseTaskExecutor {
    private final static int CORE_POOL_SIZE = 3;
    private final static int MAXIMUM_POOL_SIZE = 5;
    private final static int KEEP_ALIVE = 1;
    private final static TimeUnit TIME_UNIT = TimeUnit.SECONDS;
    private final static int QUEUE_SIZE = 128;
    private final static BlockingQueue<Runnable> QUEUE = new LinkedBlockingQueue<Runnable>(QUEUE_SIZE);
    private final static ThreadFactory THREAD_FACTORY = new SynapseTaskThreadFactory();

    /**
     * Three core threads take work first, and further tasks queue up to 128. Only a full queue
     * starts extra threads, up to five, and these exit after one idle second. With five threads
     * busy and 128 tasks waiting, the default policy throws RejectedExecutionException.
     */
    private final static ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE, TIME_UNIT, QUEUE, THREAD_FACTORY);

    private SynapseTaskExecutor() {
    }

    public static <Params, Progress, Result> void execute(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(EXECUTOR, params);
        }
        else {
            task.execute(params);
        }
    }

    private static class SynapseTaskThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 in creation order: SynapseTask #1, #2, and so on.
            return new Thread(r, "SynapseTask #" + count.getAndIncrement());
        }
    }
}

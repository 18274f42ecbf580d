// Stands in for the in-app messaging SDK's io.repro.android.message.image.TaskQueue, absent from the tree: a
// one-thread queue that runs HIGHEST tasks before LOWEST ones and joins a task to an equal one already waiting,
// as ImageFetcher submits its image downloads.
package io.repro.android.message.image;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

class TaskQueue<T> {

    enum Priority { HIGHEST, LOWEST }

    interface Task extends Callable {
        boolean isSameAs(Task other);

        void cancel();
    }

    private static final AtomicLong SEQ = new AtomicLong();

    private class Entry extends FutureTask<T> implements Comparable<Entry> {
        final Task task;
        final Priority priority;
        final long seq = SEQ.incrementAndGet();

        @SuppressWarnings("unchecked")
        Entry(Task task, Priority priority) {
            super((Callable<T>) task);
            this.task = task;
            this.priority = priority;
        }

        @Override
        public int compareTo(Entry o) {
            int c = priority.compareTo(o.priority);
            return c != 0 ? c : Long.compare(seq, o.seq);
        }

        @Override
        public boolean cancel(boolean mayInterrupt) {
            task.cancel();
            return super.cancel(mayInterrupt);
        }

        @Override
        protected void done() {
            synchronized (pending) {
                pending.remove(this);
            }
        }
    }

    private final List<Entry> pending = new ArrayList<>();
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());

    Future submit(Task task, Priority priority) {
        synchronized (pending) {
            for (Entry e : pending) {
                if (e.task.isSameAs(task)) {
                    return e;
                }
            }
            Entry e = new Entry(task, priority);
            pending.add(e);
            executor.execute(e);
            return e;
        }
    }
}

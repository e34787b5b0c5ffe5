/* Stand-in for the platform's thread pool factory: named pools of daemon threads. */
package kd.bos.threads;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    private ThreadPools() {
    }

    /** Runs up to size tasks at once; later ones wait in the queue. */
    public static ThreadPool newFixedThreadPool(String poolName, int size) {
        AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread thread = new Thread(r, poolName + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });
        return new ThreadPool(executor);
    }
}

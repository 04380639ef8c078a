// Stand-in of the kd.bos host platform: runs each task once on a thread of its own.
package kd.bos.threads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadPools {
    private static final List<Thread> RUNNING = new CopyOnWriteArrayList<>();

    public static void executeOnceIncludeRequestContext(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        RUNNING.add(thread);
        thread.start();
    }

    public static void awaitAll() throws InterruptedException {
        for (Thread thread : RUNNING) {
            thread.join();
            RUNNING.remove(thread);
        }
    }
}

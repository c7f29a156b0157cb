/*
 * Runs each non-null task on its own newly created thread; a null task is ignored.
 */
package app.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class BackgroundRunner {
    public static BlockingQueue taskQueue = new LinkedBlockingDeque<>(64);

    public static void runInThread(Runnable task) {
        if (task != null) {
            new Thread(task).start();
        }
    }
}

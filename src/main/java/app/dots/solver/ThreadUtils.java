/*
 * Gives access to the main thread from any thread: runOnMain runs the action at once when already
 * on the main thread and otherwise posts it to a handler on the main looper. A background
 * HandlerThread with its own handler is started when the class is first loaded.
 */
package app.dots.solver;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadUtils {
    private static final HandlerThread workerThread;
    private static final Handler workerHandler;

    private static ThreadUtils instance = null;
    private static Handler mainHandler = null;

    static {
        workerThread = new HandlerThread("ThreadUtils.Loader");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    private ThreadUtils() {
    }

    public static ThreadUtils getInstance() {
        // Holding the class lock means only one instance is created even with concurrent callers.
        synchronized (ThreadUtils.class) {
            if (instance == null) {
                instance = new ThreadUtils();
            }
            return instance;
        }
    }

    private static Handler getMainHandler() {
        synchronized (ThreadUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public void runOnMain(Runnable action) {
        if (isMainThread()) {
            action.run();
        } else {
            // Posting is asynchronous: the call returns before the action runs.
            getMainHandler().post(action);
        }
    }
}

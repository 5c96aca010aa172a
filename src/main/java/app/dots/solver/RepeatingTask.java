package app.dots.solver;

import android.os.Handler;

/**
 * A simple helper class that executes a task with a specified delay between executions.
 */
public class RepeatingTask {
    private final Handler handler;
    private Runnable task;
    private Runnable repeater;
    private boolean scheduled;
    private int interval;

    public RepeatingTask(int interval, Runnable task) {
        this.interval = interval;
        setTask(task);
        // Binds to the calling thread's Looper, so construct this on a thread that has one. Tasks
        // run on that thread.
        handler = new Handler();
    }

    public void setInterval(int milliseconds) {
        interval = milliseconds;
    }

    public void setTask(Runnable task) {
        if (task == null) {
            return;
        }

        this.task = task;
        // Reads task and repeater from the fields, so a setTask during a run takes effect at the
        // next tick.
        this.repeater = new Runnable() {
            @Override
            public void run() {
                if (RepeatingTask.this.task == null) {
                    return;
                }
                RepeatingTask.this.task.run();
                // Reposted after the task finishes, so each period is interval plus the run time.
                // A new interval applies from the next posting. A task that called stop is not
                // reposted.
                if (scheduled) {
                    handler.postDelayed(repeater, interval);
                }
            }
        };
    }

    public void start() {
        // scheduled prevents a double post. stop clears it so start works again.
        if (!scheduled) {
            handler.postDelayed(repeater, interval);
            scheduled = true;
        }
    }

    public void stop() {
        // Removes every posting of this handler, including a repeater replaced by setTask.
        handler.removeCallbacksAndMessages(null);
        scheduled = false;
    }

}

package com.bradezo.framework_library.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The basic TextView that uses for display game time.
 */
public class TimeTextView extends AppCompatTextView {
    /**
     * Simple pseudo randomness intervals for timer ticks
     */
    private static final long[] INTERVALS = new long[]{29, 31, 33, 37, 39, 41, 43, 47, 49};

    /**
     * Running flag
     */
    private boolean running = false;

    /**
     * Timer value that used in this view
     */
    private long timeMillis = 0;

    /**
     * The interval when the timer updates
     */
    protected long interval = 37;

    /**
     * Handler for handle messages from TimeTextView timer
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler belongs to the thread that constructed the view, so setText runs there
            // rather than on the Timer thread.
            switch (msg.what) {
                case 1:
                    setText(formatTime(timeMillis));
                    break;
            }
            return true;
        }
    });

    /**
     * Timer that using for count time
     */
    private Timer timer = new Timer();

    /**
     * TimerTask that using for timer
     */
    private TimerTask timerTask = null;

    /**
     * Constructor
     *
     * @param context     The application context.
     * @param attrs       The attributes that puts in xml file.
     */
    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Picks a random tick interval
     *
     * @return new interval value
     */
    private long getRandomInterval() {
        // Math.random() is below 1, so the index falls in 0..8. The interval is picked once per
        // view.
        return INTERVALS[(int) (Math.random() * INTERVALS.length) % INTERVALS.length];
    }

    /**
     * Initialize base game data
     */
    private void init() {
        setText(formatTime(timeMillis));
        setGravity(Gravity.CENTER);
        interval = getRandomInterval();
        createTimerTask();
    }

    /**
     * Defines timer logic.
     *
     * Creates new {@link TimerTask} that ticks and posts a text update.
     *
     */
    private void createTimerTask() {
        // if already created TimerTask you can't do
        if (timerTask != null) return;

        // This runs on the Timer thread, and the text update is sent through the handler.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                tick();
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
    }


    /**
     * Return current timer value
     *
     * @return timer value
     */
    public long getTimeMillis() {
        return timeMillis;
    }

    /**
     * Return current timer value as string in formatted format
     *
     * @return timer value in formatted string
     */
    public String getTimeMillisFormat() {
        return formatTime(timeMillis);
    }

    /**
     * Cancels TimerTask
     */
    protected void cancelTask() {
        // A cancelled TimerTask cannot be scheduled again, so it is dropped and start creates a
        // new one.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Entirely destroy timer
     */
    public void stop() {
        // The timer is not recreated, so stop ends this view's timing for good.
        timer.cancel();
        timer = null;
        cancelTask();
    }

    /**
     * Pause timer view work. Timer saves current timer value.
     */
    public void pause() {
        running = false;
        cancelTask();
    }

    /**
     * Start timer work with saved time value
     */
    public void start() {
        if (!running) {
            if (timerTask == null) {
                createTimerTask();
            }

            // The first tick comes one interval after start. The running check keeps the same task
            // from being scheduled twice.
            timer.scheduleAtFixedRate(timerTask, interval, interval);
        }
        running = true;
    }

    /**
     * For convert time data in milliseconds to string format we want
     *
     * @param timeMillis time in milliseconds
     * @return formatted time string
     */
    public String formatTime(long timeMillis) {
        // Example: 1234 ms gives 1.234 s, which shows as "1.2".
        double seconds = timeMillis / 1000.0;

        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(seconds);
    }

    /**
     * Advances the time by one interval while running
     */
    protected void tick() {
        // This counts up by the interval on each tick, e.g. 37 ms, so the shown time can drift
        // from the real elapsed time.
        if (running) timeMillis += interval;
    }

    /**
     * Sets time value
     *
     * @param timeMillis The time value to set
     */
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

}

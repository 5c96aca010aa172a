package com.bradezo.framework_library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * The TextView tha showing remains time while it goes to null. It is using TimeTextView logic that not so accurate.
 */
public class CountDownTextView extends TimeTextView {
    /**
     * Constants using for extracts attributes
     */
    private static final int[] ATTRS = new int[]{android.R.attr.angle};

    /**
     * The listener that notifies when timer goes to null.
     */
    private OnTimeUpListener listener;

    /**
     * Flag that indicate that timer is stopped. Using for prevent sending multiple notifications about time is 0.
     */
    private boolean finished = false;

    /**
     * Constructor.
     *
     * @param context      The application context.
     * @param attrs        The attributes that puts in xml file.
     */
    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reading the start time from the xml attributes
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // The start time in milliseconds is read from the float attribute android:angle. If the
        // attribute is absent, the start time is 0, and any fraction is truncated.
        long startTime = (long) a.getFloat(0, 0);

        setTimeMillis(startTime);
        a.recycle();
        setText(formatTime(startTime));
    }

    /**
     * Overrides formatTime from super class For convert time data in milliseconds to string format we want See
     * TimeTextView.
     *
     * @param timeMillis time in milliseconds
     * @return formatted time string
     */
    @Override
    public String formatTime(long timeMillis) {
        // Zero itself is shown without notifying. The listener fires only once the time drops
        // below zero, and the shown value is then clamped to 0.
        if (timeMillis < 0) {
            // finished makes the callback fire at most once per run; restart clears it.
            if (!finished && listener != null) {
                finished = true;
                listener.onTimeUp();
            }
            // Cancelling the task stops any further ticks after time is up.
            cancelTask();
            timeMillis = 0;
        }

        return "Remains: " + super.formatTime(timeMillis);
    }

    /**
     * Overrides tick method from super class For implement countdown logic.
     */
    @Override
    protected void tick() {
        // This counts down by one interval on every tick without checking running, unlike the
        // superclass tick.
        setTimeMillis(getTimeMillis()-interval);
    }

    /**
     * Start timer again with new time.
     *
     * @param timeMillis new time value in milliseconds
     */
    public void restart(long timeMillis) {
        // Pausing first stops the old task before the time is replaced. start must be called again
        // afterwards.
        pause();
        super.setTimeMillis(timeMillis);
        finished = false;
        setText(formatTime(timeMillis));
    }

    /**
     * Interface definition for a callback to be invoked when time goes to null
     */
    public interface OnTimeUpListener {
        /**
         * Implement this method you want to get notification about time is out.
         */
        void onTimeUp();
    }

    /**
     * Set OnTimeUpListener for notify
     *
     * @param listener listener for set
     */
    public void setOnTimeUpListener(OnTimeUpListener listener) {
        this.listener = listener;
    }
}

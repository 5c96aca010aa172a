package com.bradezo.framework_library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * Provides dependable frames per second base surface view.
 */
public abstract class BaseSurfaceViewFPS extends BaseSurfaceView implements Runnable {
    /**
     * Running flag
     */
	protected volatile boolean running = false;
    /**
     * Target frames per second
     */
	protected int fps = 60;
    /**
     * Current frames count.
     */
	protected long frameCount = 0;

    /**
     * Constructor
     *
     * @param context - application context
     */
	public BaseSurfaceViewFPS(Context context) {
		super(context);
	}

    /**
     * Override run method.
     * <p>
     * Runs the frame loop at the target rate while running.
     */
	@Override
	public void run() {
		// running is checked once per frame, so a frame already started still completes after
		// running is cleared.
		while (running) {
			synchronized (BaseSurfaceViewFPS.class.getSimpleName()) {
				// This is integer division: at 60 fps it gives 16 ms, a real rate of about 62
				// frames per second. fps must not be 0.
				int timeBetweenFrames = 1000 / fps;

				long startTime = System.currentTimeMillis();

				frameCount++;

				render();
				this.update();

				long processingTime = System.currentTimeMillis() - startTime;

				// A frame that takes the whole budget or longer is followed at once by the next
				// one. Lost time is never made up.
				if (processingTime < timeBetweenFrames) {
					try {
						Thread.sleep(timeBetweenFrames - processingTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

    /**
     * Called once per frame, after rendering.
     */
	protected abstract void update();

    /**
     * Override surfaceCreated method. Initialize and start the thread.
     *
     * @param holder - surface holder
     */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		running = true;
		// running is set before the thread starts, so the loop does not exit at once. Each surface
		// creation starts a new thread.
		new Thread(this).start();
	}

    /**
     * Override surfaceDestroyed. Stops thread.
     *
     * @param holder - surface holder
     */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		running = false;
	}

    /**
     * Constructor
     *
     * @param context - application context
     * @param attrs   - view attributes
     */
    public BaseSurfaceViewFPS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context      - application context
     * @param attrs        - view attributes
     * @param defStyleAttr - default style attributes
     */
    public BaseSurfaceViewFPS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}

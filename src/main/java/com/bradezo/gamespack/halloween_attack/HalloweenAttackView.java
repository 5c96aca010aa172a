package com.bradezo.gamespack.halloween_attack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface that owns the single static game thread and forwards touches to it.
 */
public class HalloweenAttackView extends SurfaceView implements SurfaceHolder.Callback {
	// used for our game thread
	private static AttackThread gameThread;

	public HalloweenAttackView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// register this class with the holder () so we can get messages
		getHolder().addCallback(this);
		// call focusable so we can handle events
		setFocusable(true);
	}

	/**
	 * Later calls to onTouch and stopThread check for null, so they do nothing after this.
	 */
	public static void destroyThread() {
		if (gameThread != null) {
			gameThread.release();
			gameThread = null;
		}
	}

	// called by the game thread when a new level starts
	public static void restartGame() {
		// Requires surfaceCreated to have run first.
		gameThread.startGame();
	}

	// called to stop game thread
	public static void stopThread() {
		try {
			Thread.sleep(1000);
			if (gameThread != null) {
				gameThread.setRunning(false); // tells thread to stop
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (gameThread != null) {
			// Interrupts the game thread so it can leave a blocking wait.
			gameThread.interrupt();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// get the x, y position of the touch event
		int x = (int) e.getX();
		int y = (int) e.getY();

		// and delegate onTouch logic.
		// this is the single place where we handle onTouch logic
		if (gameThread != null) {
			gameThread.onTouch(e.getAction(), x, y);
		}

		// tell the system we have handled the event
		return true;
	}

	// in particular we get height and width
	// of screen here
	@Override
	public void surfaceChanged(SurfaceHolder surface, int format,
							   int width, int height) {
		try {
			// Size is applied only before the first start; later surface changes do not resize the
			// game. For example, 1920 − 100 = 1820 px is left for play.
			if (gameThread.getState() == Thread.State.NEW) {
				gameThread.setSurfaceSize(width, height - HalloweenAttackMain.adHeight);
				gameThread.startGame();
				gameThread.start();
			}
		} catch (IllegalThreadStateException ignored) {
		} catch (NullPointerException ignored) {
		}
	}

	// Initializes the game thread
	@Override
	public void surfaceCreated(SurfaceHolder surface) {
		// A new thread is made for each new surface.
		gameThread = new AttackThread(surface);
	}

	// called when done with the game thread.
	@Override
	public void surfaceDestroyed(SurfaceHolder surface) {
		try {
			// just tell the thread to shut down and make sure that is done.
			boolean retry = true;
			if (gameThread != null) {
				gameThread.setRunning(false);
			}
			// Retries until the thread has ended, so the surface is not used after it is
			// destroyed.
			while (retry) {
				try {
					gameThread.join();
					retry = false;
				} catch (InterruptedException ignored) {
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Ties the SurfaceView lifecycle to one static BallColorLoopThread. surfaceCreated makes the
 * thread, the first surfaceChanged sizes and starts it, and surfaceDestroyed stops it and waits
 * for it to end. Static methods let the activity restart levels on it, stop it and drop it, and
 * each one skips a null thread.
 */
package com.bradezo.gamespack.ball_color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BallColorView extends SurfaceView implements SurfaceHolder.Callback {
 
	private static BallColorLoopThread drawThread;

    public BallColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
        
    }
    public static void releaseThread()
    {
    	if (drawThread != null) {
    		drawThread.releaseResources();
        	drawThread = null;
        }
    }
    public static void restartGame()
    {
    	if (drawThread != null) {
        	drawThread.startGame();
        }
    }
    /**
     * Sleeps one second on the caller's thread before clearing running, so about a second more of
     * frames is drawn.
     */
    public static void stopThreadWithDelay()
    {
    	try {
			Thread.sleep(1000);
			if (drawThread != null) {
				drawThread.setRunning(false);
            }
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
 
   
    
    /* Callback invoked when the Surface has been created and is ready to be used */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawThread = new BallColorLoopThread(holder);
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
     // try and start the thread!
        try {
	        if (drawThread != null) {
	        	// Only a never-started thread is sized, given its balls by startGame, and started;
	        	// later size changes leave it as it is.
	        	if(drawThread.getState() == Thread.State.NEW)
				{
	        		drawThread.setSize(width, height);
	        		drawThread.startGame();
	        		drawThread.start();
	            }
	        }
        } catch(IllegalThreadStateException e)
		{
		    //thread already running
		}catch(NullPointerException e)
		{
		}
    }
    /* Callback invoked when the Surface has been destroyed */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        try{
	        if (drawThread != null) {
	            drawThread.setRunning(false);
	        }
	        // join is retried until it returns without interruption; a null thread lands in the
	        // NullPointerException handler.
	        while (retry) {
	            try {
	                drawThread.join();
	                retry = false;
	            } catch (InterruptedException e) {
	                // Retry again and again if waiting for the thread to die.
	            }
	        }
        }catch(NullPointerException e)
		{
		    e.printStackTrace();
		}
    }
 
   
   
    
}

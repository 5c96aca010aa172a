package com.bradezo.gamespack.ball_color;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import app.dots.solver.MetricsHolder;

import sprites.BallObject;

import l5.AppGlobals;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

/**
 * Game loop thread that moves and draws the balls on the surface.
 */
public class BallColorLoopThread extends Thread {
 
    private final SurfaceHolder holder;
    private volatile boolean running = false;

    private long startTime; 
    private List<BallObject> balls;
    private int areaWidth;
    private int areaHeight; 
    private Paint backgroundPaint = new Paint ();

	public BallColorLoopThread(SurfaceHolder surfaceHolder)
    {
		backgroundPaint.setColor(0xffeeeeec);
        holder  = surfaceHolder;
    }
	
	/**
	 * Marks every colour tied for the highest count as correct. For example, counts {3,5,5,0} mark
	 * indices 1 and 2. With no balls, every colour is marked correct.
	 */
	private void markMaxColors()
	{
		int mostfrequent = 0;
		for(int i=0;i<AppGlobals.ballDrawables.size();i++)  
		{
			if(BallColorMain.ballColorCounts[i] > mostfrequent)
			{
				mostfrequent = BallColorMain.ballColorCounts[i];
			}
		}
		for(int i=0;i<AppGlobals.ballDrawables.size();i++)  
		{
			if(BallColorMain.ballColorCounts[i] == mostfrequent)
			{
				BallColorMain.correctBalls[i] = true;
			}
			else
			{
				BallColorMain.correctBalls[i] = false;
			}
		}
	}
	
    /* Set up level */
    public void spawnBalls() {
    	balls = new ArrayList<BallObject>();
    	BallColorMain.clearingBalls = false;
    	// The tallies start again with the new balls.
    	Arrays.fill(BallColorMain.ballColorCounts, 0);
    	for (int count = 0; count < BallColorMain.levelTable[BallColorMain.level][BallColorMain.countIndex]; count++) {
    		balls.add(new BallObject(areaWidth, areaHeight, (BallColorMain.ballSize/6)));
    		BallColorMain.ballColorCounts[balls.get(balls.size()-1).colorIndex]++;
    	}
    }
    
    public void startGame() {
        // Locks on the same holder as the run loop, so the ball list is not replaced in the middle
        // of a frame.
        synchronized (holder) {
            spawnBalls(); // create all the balls
            markMaxColors();
            startTime = System.currentTimeMillis();
            running = true;
        }
    }
    
    public void releaseResources() {
    	backgroundPaint = null;
    	
	    while(balls.size() > 0) {
	    	balls.remove(0);
	    }
	    balls = null;
    }
 
    public void setRunning(boolean run) {
        running = run;
    }
 
    public void setSize(int width, int height) {
    	areaWidth = width;
    	// The play area excludes the height of the button bar.
    	areaHeight = height - BallColorMain.buttonSize;
    }

    /* move every ball one step, passing it the whole list of balls */
    public void updateBalls() {
    	for (int i = 0; i < balls.size(); i++) {
    		(balls.get(i)).move(balls);
    	}
	}

    public void drawFrame(Canvas canvas) {
    	// Clears the frame first, because the surface keeps its previous contents.
    	canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint); 
    	// draw all balls, or drop them while the level is being cleared
    	for (int i = 0; i < balls.size(); i++) {
    		if(BallColorMain.clearingBalls)
    		{
    			balls.remove(balls.get(i));
    		}
    		else
    		{
		    	BallObject ball = (balls.get(i)); // shortcut
		    	canvas.drawBitmap(BallColorMain.ballBitmaps[ball.colorIndex], (int)ball.posX - 16, (int)ball.posY - 16, BallColorMain.ballPaint);
    		}
    	}
		
		if(BallColorMain.correctTap)
		{
			// Centred on the whole display, not on the surface.
			int centerX = (MetricsHolder.getMetrics().widthPixels-AppGlobals.firstBitmap.getWidth())/2;
			int centerY = (MetricsHolder.getMetrics().heightPixels-AppGlobals.firstBitmap.getHeight())/2;
			canvas.drawBitmap(AppGlobals.firstBitmap, centerX, centerY, null);
		}
		if(BallColorMain.wrongTap)
		{
			int centerX = (MetricsHolder.getMetrics().widthPixels-AppGlobals.secondBitmap.getWidth())/2;
			int centerY = (MetricsHolder.getMetrics().heightPixels-AppGlobals.secondBitmap.getHeight())/2;
			canvas.drawBitmap(AppGlobals.secondBitmap, centerX, centerY, null);
		}
    }
 
    @Override
    public void run(){
    	// Once running is false the loop ends. A finished thread cannot be started again, so
    	// surfaceCreated builds a new one.
    	while (running) {
			long now = System.currentTimeMillis();
 
            Canvas canvas = null;
            try 
            {
                /* The incoming Canvas is associated with a Surface, 
                 * You have unique access to the surface until the method unlockCanvasAndPost(Canvas) is called. */
                canvas = holder.lockCanvas(); 
                synchronized (holder) 
                {
                	//Calculates the next animation frame
                    updateBalls();
                    //Paints the animation frame on the canvas
                    drawFrame(canvas);
                }
            } 
            catch (Exception e) 
            {
            } 
            finally
            {
                // in case of an exception the surface is not left in an inconsistent state
            	try
            	{
            		// The canvas is posted even when the frame threw, so the surface does not stay
            		// locked. Errors inside the frame are swallowed.
            		if (canvas != null  && holder != null) 
            		{
                        // Unlocks the canvas; the surface now holds a frame of pixels and displays them.
                        holder.unlockCanvasAndPost(canvas);
                    }
            	}catch(IllegalStateException e)
            	{
            		e.printStackTrace();
            	} 
            	catch (Exception e) 
                {
                	e.printStackTrace();
                } 
            }
            // restart the timer every 5 seconds
            if(((int) (now - startTime)) > 5000)
            {
            	startTime = System.currentTimeMillis(); 
            }
        }
    }
}

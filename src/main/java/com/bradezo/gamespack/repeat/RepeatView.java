/*
 * Draws a grid of face bitmaps from the static state in RepeatMain and checks each tap against the
 * expected sequence. A tap in the START state is turned into a row and column, stored in
 * selectedRow/selectedCol, and then checked by StepHandler.checkTap against sequence[step]. A
 * match bumps step, marks the cell CORRECT and has a Timer post a message to stepHandler 100 ms
 * later. That handler turns the cell back to a face and declares a win once the whole level is
 * tapped. A miss sets GAME_OVER. The timer thread and the handler share lock around their work.
 */
package com.bradezo.gamespack.repeat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.dots.solver.MetricsHolder;

import l5.AppGlobals;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tap-the-sequence grid. Game state lives in RepeatMain statics, and selectedRow/selectedCol hold
 * the last tapped cell for StepHandler.checkTap.
 */
public class RepeatView extends View {
	/**
	 * checkTap skips all checking while this is false, and it is set false on a miss; nothing in
	 * this file sets it back to true.
	 */
	public static boolean active = true;
	public static Context context;
	static int selectedRow, selectedCol;
	/**
	 * Static, so each new RepeatView replaces it. Handler() binds to the looper of the thread that
	 * builds the view, so handleMessage runs there and not on the timer thread.
	 */
	private static StepHandler stepHandler;
	private static final Object lock = new Object();
	
	public RepeatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		RepeatView.context = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		stepHandler = new StepHandler();
	}

	/**
	 * The WIN and GAME_OVER screens are drawn centred here on every cell call, so the same bitmap
	 * is painted rows*cols times at one spot.
	 */
	private void drawCell(Canvas canvas, int col, int row) {
		
		int xOffset = col * RepeatMain.cellWidth;
		int yOffset = row * RepeatMain.cellHeight;
	
		try {
			if (RepeatMain.gameState == RepeatMain.GameState.WIN) {
				int top, left;
				// Centres the bitmap on the screen, e.g. a width of 1080 and a bitmap 600 wide
				// give left = 240.
				left = (MetricsHolder.getMetrics().widthPixels -
						AppGlobals.firstBitmap.getWidth()) / 2;
				top = (MetricsHolder.getMetrics().heightPixels -
						AppGlobals.firstBitmap.getHeight()) / 2;
				canvas.drawBitmap(AppGlobals.firstBitmap, left, top, null);
				
			} else if (RepeatMain.gameState == RepeatMain.GameState.GAME_OVER) {
				int top, left;
				final int screenWidth = MetricsHolder.getMetrics().widthPixels;
				left = (screenWidth - AppGlobals.secondBitmap.getWidth()) / 2;
				top = (MetricsHolder.getMetrics().heightPixels -
						AppGlobals.secondBitmap.getHeight()) / 2;
				canvas.drawBitmap(AppGlobals.secondBitmap, left, top, null);
			
			} else {
				
				// With cells taller than wide the bitmaps sit at the cell's left edge. Otherwise
				// they shift right by half the spare width to centre a square of cellHeight, e.g.
				// width 200 and height 160 give 20 px.
				if ( RepeatMain.cellWidth < RepeatMain.cellHeight ) {
				
					if (RepeatMain.cellStates[row][col] == RepeatMain.CellState.CORRECT) {
						canvas.drawBitmap(RepeatMain.correctBitmap, xOffset,
								RepeatMain.topOffset + yOffset, null);
						
					} else if (RepeatMain.cellStates[row][col] == RepeatMain.CellState.INCORRECT) {
						canvas.drawBitmap(RepeatMain.incorrectBitmap, xOffset,
								RepeatMain.topOffset + yOffset, null);
					}
					// The face is drawn after the mark, so it lies on top, and it sits one eighth
					// of a cell lower, e.g. 20 px for cellHeight 160.
					canvas.drawBitmap(RepeatMain.faceBitmaps[row][col], xOffset,
							RepeatMain.topOffset + yOffset + (RepeatMain.cellHeight/8), null);
				}  
				else {

					if (RepeatMain.cellStates[row][col] == RepeatMain.CellState.CORRECT) {
						canvas.drawBitmap(RepeatMain.correctBitmap, xOffset + ((RepeatMain.cellWidth-RepeatMain.cellHeight)/2),
								RepeatMain.topOffset + yOffset, null);
					} else if (RepeatMain.cellStates[row][col] == RepeatMain.CellState.INCORRECT) { 
						canvas.drawBitmap(RepeatMain.incorrectBitmap, xOffset + ((RepeatMain.cellWidth-RepeatMain.cellHeight)/2),
								RepeatMain.topOffset + yOffset, null);
					}
					canvas.drawBitmap(RepeatMain.faceBitmaps[row][col], xOffset + ((RepeatMain.cellWidth-RepeatMain.cellHeight)/2),
							RepeatMain.topOffset + yOffset + (RepeatMain.cellHeight/8), null);
				}
			}
		} 
		catch (NullPointerException e1) {
			Log.d("Error", "Ups");
		}
	}

	/*
	 * Draw the current game grid.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (canvas == null) {
			return;
		}
		
		try {
			canvas.drawColor(Color.BLACK);
			
			/* Draw the level label. */
			canvas.drawText("Level: "+(RepeatMain.levelIndex+1), 0, RepeatMain.topOffset - 3, RepeatMain.labelPaint);

			for (int r = 0; r < RepeatMain.rows; r++) {
				for (int c = 0; c < RepeatMain.cols; c++) {
					drawCell(canvas, c, r);
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Only a running game takes taps, but returning true still consumes the event in the other
		// states.
		if (RepeatMain.gameState != RepeatMain.GameState.START){
			return true;
		}
		
		final int action = event.getAction();
		final int evX = (int) event.getX();
		final int evY = (int) event.getY() - RepeatMain.topOffset;
		
		// A tap on the label band is no tap on a cell.
		if (action == MotionEvent.ACTION_UP && evY >= 0){
			try {
				// Plain division maps pixels to cells, e.g. topOffset 100, a tap at y 430 and
				// cellHeight 160 give evY 330 and row 2.
				selectedRow = evY / RepeatMain.cellHeight;
				selectedCol = evX / RepeatMain.cellWidth;
				StepHandler.checkTap();
			} catch (ArrayIndexOutOfBoundsException e) {}

			invalidate();
		}
		return true;
	}

	static class StepHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Runs about 100 ms after a correct tap. It turns that tap's cell (row in arg1, column
			// in arg2) back to a face and, once step reaches the level's length, declares a win and
			// rewinds step.
			synchronized(lock) {

				RepeatMain.cellStates[msg.arg1][msg.arg2] = RepeatMain.CellState.FACE;
				RepeatMain.gameView.invalidate();
			
				// checkTap raised step before it scheduled this message, so equality means the
				// last cell of the level has been tapped. With a level size of 4, the fourth hit
				// sets step to 4 and its message sets WIN, 100 ms after that cell showed CORRECT.
				if (RepeatMain.step == RepeatMain.levelSizes[RepeatMain.levelIndex]) {
					RepeatMain.gameState = RepeatMain.GameState.WIN;
					RepeatMain.step = 0;
				}
			}
		}	
		
		public static void checkTap() {
			try {
				if (active) {
					
					// Each sequence entry holds the row in x and the column in y.
					int row = RepeatMain.sequence[RepeatMain.step].x;
					int col = RepeatMain.sequence[RepeatMain.step].y;
					
					if (row == selectedRow && col == selectedCol) {

						RepeatMain.step++;
						RepeatMain.cellStates[selectedRow][selectedCol] = RepeatMain.CellState.CORRECT;
						
						// row and col are captured here, so the delayed message clears the very
						// cell that was hit, even if a later tap changes selectedRow/selectedCol.
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								try {
									synchronized (lock) {
										stepHandler.sendMessage(stepHandler.obtainMessage(0, row, col));
									}
								} catch (Exception e) {}
							}
						};
						
						Timer timer;
						// A non-daemon Timer thread is created per correct tap and fires once
						// after 100 ms.
						timer = new Timer(false);
						timer.schedule(task, 100);							
						
					}
					else {
			        	RepeatMain.gameState = RepeatMain.GameState.GAME_OVER;
			        	active = false;
			        	RepeatMain.step = 0;
					}
				} 
				// Runs on every path, including an ignored tap, so a GAME_OVER or CORRECT change
				// shows at once.
				RepeatMain.gameView.invalidate();
			} 
			catch (Exception e) {}
		}
		
	}

}

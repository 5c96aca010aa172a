/*
 * Draws the board held in MatchMain's static fields and turns taps into picks of up to three
 * face-down cells. A tap on a SHIRT cell turns it up. The third starts a one-second
 * java.util.Timer whose task sends a message to PickHandler, which then, on the thread that built
 * the view, removes the three cells if all show one face or turns them back down. A tap before
 * that second passes handles the waiting set at once. Each removal lowers
 * MatchMain.remainingCells, which MatchMain's timer watches to end the level.
 */
package com.bradezo.gamespack.match;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bradezo.gamespack.match.MatchMain.CellType;

import java.util.Timer;
import java.util.TimerTask;

public class MatchView extends View {
	public static Context appContext;
	private static final Object timerLock = new Object();
	// Picks are stored as (row << 8) + column, -1 when empty
	private static int firstPick = -1;
	private static int secondPick = -1;
	private static int thirdPick = -1;
	static boolean matchFound;
	TimerTask hideTask;
	Timer hideTimer;
	private PickHandler handler;

	public MatchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		handler = new PickHandler();
		resetSelection();
	}
	
	/**
	 * Cells are placed on a grid of cellWidth x cellHeight, pushed down by topOffset to clear the
	 * header text.
	 */
	private void drawCell(Canvas c, int col, int row)
	{
		int x = col * MatchMain.cellWidth;
		int y = row * MatchMain.cellHeight;
		try
		{
			switch(MatchMain.cells[row][col])
			{
				case SHIRT:
					c.drawBitmap(
							MatchMain.shirtBitmap, 
							x, 
							MatchMain.topOffset + y, 
							null);
					break;
				case FACE:
					// Faces are 3/4 of the cell high, so cellHeight / 8 leaves equal space above
					// and below. In wide cells the face is only cellHeight wide, and (cellWidth -
					// cellHeight) / 2 centers it across.
					if(MatchMain.cellWidth < MatchMain.cellHeight) {
						c.drawBitmap(
								MatchMain.faceBitmaps[MatchMain.faceIds[row][col]],
								x,
								MatchMain.topOffset + y + MatchMain.cellHeight / 8,
								null);
					} else {
						c.drawBitmap(
								MatchMain.faceBitmaps[MatchMain.faceIds[row][col]],
								x + (MatchMain.cellWidth - MatchMain.cellHeight)/2,
								MatchMain.topOffset + y + MatchMain.cellHeight / 8,
								null);
					}
					break;
				case NON_VISIBLE:
					break;
			}
		} catch(NullPointerException e) {
			Log.d("Error", "Ups");
		}
	}
	
	/**
	 * Clears all three picks and puts the game back into PLAY; it is called at construction and
	 * after each new board.
	 */
	public void resetSelection() {
		firstPick = -1;
		secondPick = -1;
		thirdPick = -1;
		MatchMain.state = MatchMain.MatchState.PLAY;
	}
	
	/**
	 * Cancels any waiting hide task so nothing posts to the handler after exit.
	 */
	public void releaseResources() {
		handler = null;
		appContext = null;
		if(hideTask	!= null) {
			hideTask.cancel();
			hideTask = null;
		}
		if(hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
		}
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		try{
			if(canvas != null) {
				canvas.drawColor(Color.BLACK);
				// Level is shown 1-based, and Best appears only once a nonzero score is stored.
				String strTries = "Tries: " + MatchMain.tries + "  Level: " + (MatchMain.levelIndex + 1);
				if(MatchMain.bestScores[MatchMain.levelIndex] != 0) {
					strTries += "  Best: " + MatchMain.bestScores[MatchMain.levelIndex];
				}
				canvas.drawText(
						strTries, 
						0, 
						MatchMain.topOffset - 3, 
						MatchMain.paint);
				for(int row = 0; row < MatchMain.rows; ++row) {
					for(int col = 0; col < MatchMain.columns; ++col) {
						drawCell(canvas, col, row);
					}
				}
			}
		} catch (Exception e) {}
	}
	
	static class PickHandler extends Handler {
		/**
		 * Runs either from handleMessage after the delay or straight from a tap that comes while
		 * three picks wait. On no match it acts only when all three picks are set.
		 */
		public static void resolvePicks() {
			try {
				if(matchFound) {
					matchFound = false;
					MatchMain.cells[firstPick >> 8][firstPick & 0xFF] = CellType.NON_VISIBLE;
					MatchMain.cells[secondPick >> 8][secondPick & 0xFF] = CellType.NON_VISIBLE;
					MatchMain.cells[thirdPick >> 8][thirdPick & 0xFF] = CellType.NON_VISIBLE;
					firstPick = secondPick = thirdPick = -1;
					// Each found set lowers the count by three; MatchMain's timer ends the level
					// when it reaches zero.
					MatchMain.remainingCells = MatchMain.remainingCells - 3;
				} else {
					if(firstPick != -1 && secondPick != -1 && thirdPick != -1) {
						MatchMain.cells[firstPick >> 8][firstPick & 0xFF] = CellType.SHIRT;
						MatchMain.cells[secondPick >> 8][secondPick & 0xFF] = CellType.SHIRT;
						MatchMain.cells[thirdPick >> 8][thirdPick & 0xFF] = CellType.SHIRT;
						firstPick = secondPick = thirdPick = -1;
					}
				}
				MatchMain.matchView.invalidate();
			} catch (Exception e) {}
			return;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The same lock guards the timer task's send, so resolving and posting don't overlap.
			synchronized (timerLock) {
				resolvePicks();
			}
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
        int x = (int)event.getX();
        int y = (int)event.getY() - MatchMain.topOffset;

        // A tap on the text strip above the board is no tap on a cell.
        if (action == MotionEvent.ACTION_UP && y >= 0) {
        		try {
            	// Only face-down cells take a tap; turned-up and removed cells are ignored.
            	if(MatchMain.cells[(y / MatchMain.cellHeight)][(x / MatchMain.cellWidth)] == CellType.SHIRT) {
	        		// A full set still waiting for its timer is resolved first, so this tap starts
	        		// a new set.
	        		if((firstPick != -1) && (secondPick != -1) && (thirdPick != -1)) {
	        			PickHandler.resolvePicks();
	        		}
            		if(firstPick == -1) {
            				// E.g. row 2, column 5 gives (2 << 8) + 5 = 517; 517 >> 8 gives 2 and
            				// 517 & 0xFF gives 5.
            				firstPick = ((y / MatchMain.cellHeight) << 8) + (x / MatchMain.cellWidth);
    	     				MatchMain.cells[(y / MatchMain.cellHeight)][(x / MatchMain.cellWidth)] = CellType.FACE;
	            	} else if (secondPick == -1) {
            				secondPick = ((y / MatchMain.cellHeight) << 8) + (x / MatchMain.cellWidth);
    	     				MatchMain.cells[(y / MatchMain.cellHeight)][(x / MatchMain.cellWidth)] = CellType.FACE;
	            	} else if (thirdPick == -1) {
	            		thirdPick = ((y / MatchMain.cellHeight) << 8) + (x / MatchMain.cellWidth);
	            		if(firstPick == secondPick || firstPick == thirdPick) {
	            			thirdPick = -1;
	            		} else {
		            		// Tries counts each complete set of three, not single taps.
		            		MatchMain.tries++;
		    	     		MatchMain.cells[(y / MatchMain.cellHeight)][(x / MatchMain.cellWidth)] = CellType.FACE;

	            			if(MatchMain.faceIds[firstPick >> 8][firstPick & 0xFF] == 
	        					MatchMain.faceIds[secondPick >> 8][secondPick & 0xFF]) {
	            				if(MatchMain.faceIds[firstPick >> 8][firstPick & 0xFF] == 
	            					MatchMain.faceIds[thirdPick >> 8][thirdPick  & 0xFF]) {
	            					matchFound = true;
	            				}
	            			} 
	            			// The task runs on the Timer's thread, so it only sends a message, and
	            			// the cells change on the handler's thread.
	            			hideTask = new TimerTask() {
	            			@Override
	                    public void run() {
	            				try
	            				{
		            				synchronized (timerLock) {
		                            handler.sendEmptyMessage(0);
				        			}
	            				} catch (Exception e) {}
	                    }
	            			};
	            			// The timer of the set before, spent or passed over by a fourth tap, ends here.
	            			if(hideTimer != null) hideTimer.cancel();
	            			hideTimer = new Timer(false);
		                    hideTimer.schedule(hideTask, 1000);
	            		}
	            	}
	            }
            } catch (ArrayIndexOutOfBoundsException e) {
            		
            }
        	this.invalidate();
        }
        return true;
    }
}

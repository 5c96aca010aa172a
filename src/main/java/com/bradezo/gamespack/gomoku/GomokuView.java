/*
 * Draws the Gomoku board and turns touches into human moves. Each frame paints the background
 * drawable, a doubled grid, a marker box around the cell at GomokuBoard.aiRow/aiCol, the stones
 * from GomokuBoard.cells and, once a row is completed, a red line through its five cells. Sizes
 * and paints come from GomokuMain's static fields. Board size is held in the static boardColumns
 * and boardRows, which GomokuMain overwrites from preferences. The constructor stores the context
 * statically for GomokuMain's sound playback until release() clears it.
 */
package com.bradezo.gamespack.gomoku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import l5.AppGlobals;

public class GomokuView extends View
{
	public static int boardColumns = 7;
	public static int boardRows = 10;
	int downX, downY;
	public static Context context;
	Paint paint;
	Drawable boardBackground;
	boolean handlingTouch = false;

	public GomokuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Stored statically so that getAppContext can hand it to code with no view reference.
		GomokuView.context = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		paint = new Paint();
		boardBackground = context.getResources().getDrawable(AppGlobals.boardDrawable);
	}
	
	// called by activity for getting context in static functions
	public static Context getAppContext() {
        return GomokuView.context;
    }
	
	/*
	 * Release resources
	 */
	public void release()
	{
		// After this, onDraw fails on the null paint only when a completed row is drawn, and that
		// error is caught there.
		context = null;
		paint = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		try
		{
			// Draw board
			boardBackground.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	        boardBackground.draw(canvas);
	
			// Draw grids
			for (int i=0; i<boardColumns+1; ++i)
			{
	            canvas.drawLine(i * GomokuMain.cellWidth, 0, i * GomokuMain.cellWidth, GomokuMain.cellHeight *
						boardRows, GomokuMain.gridPaint);
	            canvas.drawLine((i * GomokuMain.cellWidth)+1, 0, (i * GomokuMain.cellWidth)+1, GomokuMain.cellHeight *
						boardRows, GomokuMain.gridHighlightPaint);
			}
			for (int i=0; i<boardRows + 1; ++i)
			{
	            canvas.drawLine(0, i * GomokuMain.cellHeight, getWidth(), i * GomokuMain.cellHeight, GomokuMain.gridPaint);
	            canvas.drawLine(0, (i * GomokuMain.cellHeight)+1, getWidth(), (i * GomokuMain.cellHeight)+1, GomokuMain.gridHighlightPaint);
			}
			
			//Draw current move marker
			canvas.drawLine((GomokuBoard.aiRow-1) * GomokuMain.cellWidth, GomokuBoard.aiCol * GomokuMain.cellHeight+1,
							GomokuBoard.aiRow * GomokuMain.cellWidth, GomokuBoard.aiCol * GomokuMain.cellHeight+1, GomokuMain.markerPaint);
			canvas.drawLine((GomokuBoard.aiRow * GomokuMain.cellWidth)+1, (GomokuBoard.aiCol-1) * GomokuMain.cellHeight,
							(GomokuBoard.aiRow * GomokuMain.cellWidth)+1, GomokuBoard.aiCol * GomokuMain.cellHeight, GomokuMain.markerPaint);
			canvas.drawLine((GomokuBoard.aiRow-1) * GomokuMain.cellWidth, (GomokuBoard.aiCol-1) * GomokuMain.cellHeight+1,
					GomokuBoard.aiRow * GomokuMain.cellWidth, (GomokuBoard.aiCol-1) * GomokuMain.cellHeight+1, GomokuMain.markerPaint);
			canvas.drawLine(((GomokuBoard.aiRow-1) * GomokuMain.cellWidth)+1, (GomokuBoard.aiCol-1) * GomokuMain.cellHeight,
					((GomokuBoard.aiRow-1) * GomokuMain.cellWidth)+1, GomokuBoard.aiCol * GomokuMain.cellHeight, GomokuMain.markerPaint);

			// Draw stones
			for (int x=1; x<boardColumns+1; ++x)
			{
				for (int y=1; y<boardRows + 1; ++y)
				{
					if (GomokuBoard.cells[x][y][0] == 1)
					{
						canvas.drawBitmap(GomokuMain.player1Stone, ((x-1)*GomokuMain.cellWidth),
								((y-1)*GomokuMain.cellHeight), null);
					}
					if (GomokuBoard.cells[x][y][0]  == 2)
					{
						canvas.drawBitmap(GomokuMain.player2Stone, ((x-1)*GomokuMain.cellWidth),
								((y-1)*GomokuMain.cellHeight), null);
					}
				}
			}
			
			// Draw completed row
			if (GomokuBoard.rowCompleted == 1)
			{
				paint.setColor(Color.RED);
				paint.setStrokeWidth(10);
				// Four segments join the centres of the five cells in lineCells, each centre being
				// (c-1)·cell + cell/2. For example (2, 3) with 100 px cells gives (150, 250).
				canvas.drawLine((GomokuBoard.lineCells[0][0]-1)*GomokuMain.cellWidth+(GomokuMain.cellWidth/2),
								(GomokuBoard.lineCells[0][1]-1)*GomokuMain.cellHeight+(GomokuMain.cellHeight/2),
								(GomokuBoard.lineCells[1][0]-1)*GomokuMain.cellWidth+(GomokuMain.cellWidth/2),
								(GomokuBoard.lineCells[1][1]-1)*GomokuMain.cellHeight+(GomokuMain.cellHeight/2), paint);
				canvas.drawLine((GomokuBoard.lineCells[1][0]-1)*GomokuMain.cellWidth+(GomokuMain.cellWidth/2),
								(GomokuBoard.lineCells[1][1]-1)*GomokuMain.cellHeight+(GomokuMain.cellHeight/2),
								(GomokuBoard.lineCells[2][0]-1)*GomokuMain.cellWidth+(GomokuMain.cellWidth/2),
								(GomokuBoard.lineCells[2][1]-1)*GomokuMain.cellHeight+(GomokuMain.cellHeight/2), paint);
				canvas.drawLine((GomokuBoard.lineCells[2][0]-1)*GomokuMain.cellWidth+(GomokuMain.cellWidth/2),
								(GomokuBoard.lineCells[2][1]-1)*GomokuMain.cellHeight+(GomokuMain.cellHeight/2),
								(GomokuBoard.lineCells[3][0]-1)*GomokuMain.cellWidth+(GomokuMain.cellWidth/2),
								(GomokuBoard.lineCells[3][1]-1)*GomokuMain.cellHeight+(GomokuMain.cellHeight/2), paint);
				canvas.drawLine((GomokuBoard.lineCells[3][0]-1)*GomokuMain.cellWidth+(GomokuMain.cellWidth/2),
								(GomokuBoard.lineCells[3][1]-1)*GomokuMain.cellHeight+(GomokuMain.cellHeight/2),
								(GomokuBoard.lineCells[4][0]-1)*GomokuMain.cellWidth+(GomokuMain.cellWidth/2),
								(GomokuBoard.lineCells[4][1]-1)*GomokuMain.cellHeight+(GomokuMain.cellHeight/2), paint);
			}
		}
		catch (NullPointerException exc)
		{
			exc.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
        int action = me.getAction();
        int x = (int) me.getX();
        int y = (int) me.getY();
        
        switch (action)
        {
                // downX and downY are recorded on press; the move itself is made on release.
                case MotionEvent.ACTION_DOWN:
                        downX = x;
                        downY = y;
                        break;
                case MotionEvent.ACTION_UP:
                    // Raw pixel coordinates are passed to placeHumanMove. Releases are ignored
                    // while a completed row is shown or while an earlier move is still being
                    // handled.
                    if (!handlingTouch)
       				{
                        if (GomokuBoard.rowCompleted != 1)
                        {
                            handlingTouch = true;
                            GomokuBoard.placeHumanMove(x, y);
                            handlingTouch = false;
                        }
                    }
                    break;
        }
        // Every event redraws. Returning true keeps the gesture, which is needed to receive
        // ACTION_UP after ACTION_DOWN.
        invalidate();
        return true;
	}
}

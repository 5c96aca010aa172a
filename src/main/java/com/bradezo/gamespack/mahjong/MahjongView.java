/*
 * Draws nothing until setBoardBitmap supplies a bitmap, and nothing on the next draw after
 * release. The view's context must be a MahjongMain, because every touch-down is handed to it by
 * casting.
 */
package com.bradezo.gamespack.mahjong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the board bitmap that MahjongMain paints, at (0,0), so touch and bitmap coordinates agree, and
 * passes taps on to MahjongMain.
 */
public class MahjongView extends View
{
	private Bitmap boardBitmap;

	///////////////////////////////////////////////////////////////////////////
	public MahjongView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	///////////////////////////////////////////////////////////////////////////
	void setBoardBitmap(Bitmap bitmap)
	{
		boardBitmap = bitmap;
		// Schedules a redraw so the new bitmap appears.
		invalidate();
	}

	///////////////////////////////////////////////////////////////////////////
	void release()
	{
		// Only drops the reference; without an invalidate the old picture stays on screen until
		// something else triggers a draw.
		boardBitmap = null;
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (boardBitmap != null)
		{
			canvas.drawBitmap(boardBitmap, 0, 0, null);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A context other than MahjongMain throws ClassCastException on the first touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			((MahjongMain) getContext()).onBoardTap((int) event.getX(), (int) event.getY());
		}
		// Returning true claims the whole gesture, so its move and up events also come here and
		// are ignored.
		return true;
	}
}

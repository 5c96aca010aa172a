/*
 * Static helpers for the mahjong screen: the end-of-deal dialog, display metrics, a blank tile
 * picture with a stepped 3-D edge, and a shuffled full deal of tile ids. shuffleIds draws from
 * MahjongMain.random, so every deal follows that shared generator.
 */
package com.bradezo.gamespack.mahjong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import bradezo.car.pack.R;

public class GameUtils
{
	// Kinds of tile pictures in a deal, four tiles of each; AppGlobals.imDrawables holds at least this many.
	public static final int tileTypes = 36;

	///////////////////////////////////////////////////////////////////////////
	/**
	 * @param won
	 *            true for the "level done" dialog, false for the "no moves left" one
	 * @param listener
	 *            runs when the only button is pressed; the dialog cannot be cancelled around it
	 */
	public static void showDialog(Activity activity, boolean won, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(won ? R.string.mahjongLevelDoneTitle : R.string.mahjongNoMovesTitle);
		builder.setMessage(won ? R.string.mahjongLevelDoneMessage : R.string.mahjongNoMovesMessage);
		builder.setPositiveButton(won ? R.string.mahjongNextButton : R.string.mahjongDealButton, listener);
		builder.setCancelable(false);
		// show both builds and displays the dialog.
		builder.show();
	}

	///////////////////////////////////////////////////////////////////////////
	public static DisplayMetrics getDisplayMetrics(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * A blank tile of (tileW + spacing) x (tileH + spacing) pixels: the face at the top right, from
	 * (spacing, 0) to (spacing + tileW, tileH), and below and left of it a 3-D edge spacing pixels deep.
	 */
	public static Bitmap createTileBack(int tileW, int tileH, int spacing)
	{
		Bitmap back = Bitmap.createBitmap(tileW + spacing, tileH + spacing, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(back);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// A quarter of the shorter side's half: a 64 x 80 tile gets corners of radius 8.
		float radius = Math.min(tileW, tileH) / 8f;
		RectF rect = new RectF();

		// The edge, from its deepest slice (darkest) up to the one under the face
		for (int i = spacing; i > 0; i--)
		{
			// Integer shade from 110 at the deepest slice up towards 210; with spacing 4 the
			// slices get 110, 135, 160 and 185. With spacing 0 the loop never runs, so there is no
			// division by zero.
			int shade = 110 + 100 * (spacing - i) / spacing;
			// Green at 90 percent and blue at 70 percent of the shade give a brown tone, for
			// example (110, 99, 77).
			paint.setColor(Color.rgb(shade, shade * 9 / 10, shade * 7 / 10));
			// Slice i sits i pixels left of and i pixels below the face; the deepest starts at (0,
			// spacing), and each nearer slice is drawn over it.
			rect.set(spacing - i, i, spacing - i + tileW, i + tileH);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}

		// The face and its outline
		rect.set(spacing, 0, spacing + tileW, tileH);
		paint.setColor(0xfffff8e7);
		canvas.drawRoundRect(rect, radius, radius, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(0xff8c7853);
		// Insetting by half a pixel keeps the 1-pixel stroke inside the face instead of straddling
		// its edge.
		rect.inset(0.5f, 0.5f);
		canvas.drawRoundRect(rect, radius, radius, paint);

		return back;
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Fills the first 4 x tileTypes ids with every type four times, in random order.
	 */
	public static void shuffleIds(int[] ids)
	{
		// 144 ids; the array needs at least that many entries, and anything after them is left as
		// it is.
		int count = tileTypes * 4;

		for (int i = 0; i < count; i++)
		{
			// i / 4 fills 0, 0, 0, 0, 1, 1, 1, 1 and so on up to 35.
			ids[i] = i / 4;
		}

		// Fisher-Yates shuffle: j is drawn from 0 to i inclusive, so every order of the deal is
		// equally likely.
		for (int i = count - 1; i > 0; i--)
		{
			int j = MahjongMain.random.nextInt(i + 1);
			int id = ids[i];
			ids[i] = ids[j];
			ids[j] = id;
		}
	}
}

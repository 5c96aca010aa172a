/*
 * Splits one picture into a grid of tiles, turns each tile a random number of quarter turns, and
 * lets the player tap a tile to turn it a further 90 degrees until every tile reports rotation 0.
 * setupBoard reads the grid size, image and screen metrics from RotateMain, sizes the buffers and
 * calls loadPieces, which cuts the tiles and then calls scramble. Touch events set selected and
 * rotatePending, and onDraw applies the pending turn and raises RotateMain.levelComplete when
 * isSolved holds. release frees the bitmaps and nulls the arrays, so setupBoard must run again
 * before the view can draw a board.
 */
package com.bradezo.gamespack.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.dots.solver.RotatedBitmapTile;

import java.util.Random;

import l5.AppGlobals;

public class RotateView extends View {
	/**
	 * Static, so it is shared by every instance and outlives the view until release clears it.
	 */
	public static Context appContext;
	int rows;
	int columns;
	private RotatedBitmapTile[] pieces;
	private Point[] basePoints;
	private Point[] targetPoints;
	int pieceCount;
	int pieceWidth, pieceHeight;
	Bitmap[] pieceBitmaps;
	int[] pixels;
	int[] tilePixels;
	/**
	 * setupBoard sets this equal to viewWidth, so the board is a square as wide as the screen.
	 */
	static int boardHeight;
	static int offsetY;
	int viewWidth;
	int dragOffsetX, dragOffsetY;
	private int selected;
	private int targetIndex;
	int startX;
	int startY;
	/**
	 * 0 while no tile is held, 1 between a press on a tile and its release.
	 */
	int touchState = 0;
	/**
	 * Set on a release over the pressed tile and consumed by the next onDraw.
	 */
	public boolean rotatePending = false;
	Random random;

	public static Context getAppContext() {
		return appContext;
	}

	public RotateView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		appContext = context;
		setFocusable(true);
		setFocusableInTouchMode(true);

		random = new Random();

	}

	/**
	 * True only when every one of the pieceCount tiles reports rotation 0.
	 */
	private boolean isSolved() {
		for (int k = 0; k < pieceCount; k++) {
			if (pieces[k].getRotation() != 0)
				return false;
		}
		return true;
	}

	/**
	 * Same as rotatePiece with a fixed 90 degrees; the result is a new bitmap, and for a
	 * non-square tile its width and height swap.
	 */
	public static Bitmap rotate90(RotatedBitmapTile piece) {
		Bitmap src = piece.getBitmap();
		int x, y;

		x = 0;
		y = 0;

		int targetWidth = src.getWidth();
		int targetHeight = src.getHeight();

		Matrix matrix = new Matrix();
		matrix.postRotate(90f);
		return Bitmap.createBitmap(src, x, y, targetWidth, targetHeight, matrix, true);
	}

	public static Bitmap rotatePiece(RotatedBitmapTile piece, float degrees) {
		Bitmap src = piece.getBitmap();
		int x, y;

		x = 0;
		y = 0;

		int targetWidth = src.getWidth();
		int targetHeight = src.getHeight();

		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(src, x, y, targetWidth, targetHeight, matrix, true);
	}

	private void loadPieces() {
		selected = 0;
		targetIndex = 0;

		RotatedBitmapTile.resetInstanceCount();

		try {
			Bitmap image = BitmapFactory.decodeResource(this.getResources(), RotateMain.iconRes);
			if (image != null) {
				// Scales the picture to the full board, viewWidth by boardHeight, so that pixels
				// can hold it row by row.
				Bitmap bitmap = Bitmap.createScaledBitmap(image, viewWidth, boardHeight, true);
				if (bitmap != image) {
					image.recycle();
				}

				bitmap.getPixels(pixels, 0, viewWidth, 0, 0, viewWidth, boardHeight);

				bitmap.recycle();
				for (int r = 0; r < rows; ++r) {
					for (int c = 0; c < columns; ++c) {
						int index = c + columns * r;

						// Offset of the tile's top-left pixel in the row-major board. Example:
						// viewWidth 1080 and 3 columns give pieceWidth 360; with pieceHeight 360,
						// row 1 column 2 starts at 2*360 + 1*360*1080 = 389520.
						int srcPos = c * pieceWidth + r * pieceHeight * viewWidth;
						int destPos = 0;
						// Copies one tile row at a time, moving down one board row (viewWidth) in
						// the source and one tile row (pieceWidth) in the tile buffer.
						for (int k = 0; k < pieceHeight; ++k) {
							System.arraycopy(pixels, srcPos, tilePixels, destPos, pieceWidth);
							destPos += pieceWidth;
							srcPos += viewWidth;
						}
						pieceBitmaps[index] = Bitmap.createBitmap(tilePixels, pieceWidth, pieceHeight,
								Bitmap.Config.RGB_565);

						// Store position
						Point p = new Point();
						p.x = c * pieceWidth;
						// offsetY moves every tile below the top gap so the board sits in the
						// middle of the free space.
						p.y = r * pieceHeight + offsetY;
						basePoints[index] = p;
						// Base and target share the same Point object.
						targetPoints[index] = p;
					}
				}
				for (int k = 0; k < pieceCount; k++) {
					pieces[k] = new RotatedBitmapTile(pieceBitmaps[k], basePoints[k], targetPoints[k]);
				}
				scramble();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		pixels = null;
		tilePixels = null;
		basePoints = null;
		targetPoints = null;

		// rows and columns still hold the current board's sizes, so every index that loadPieces
		// filled is visited.
		for (int r = 0; r < rows; ++r) {
			for (int c = 0; c < columns; ++c) {
				int index = c + columns * r;
				if (pieceBitmaps[index] != null) {
					pieceBitmaps[index].recycle();
					pieceBitmaps[index] = null;
				}
				if (pieces[index] != null) {
					pieces[index].recycle();
					pieces[index] = null;
				}
			}
		}
		pieceBitmaps = null;
		pieces = null;

		random = null;
		appContext = null;
	}

	/**
	 * The loops swap the roles of rows and columns, but index c + r*rows still covers 0 to
	 * pieceCount-1 once each. nextInt(3)+1 gives 1 to 3 quarter turns, so each tile is turned by
	 * 90, 180 or 270 degrees.
	 */
	public void scramble() {
		for (int r = 0; r < columns; ++r) {
			for (int c = 0; c < rows; ++c) {
				int index = c + r * rows;
				int numRotations = random.nextInt(3) + 1;
				pieces[index].setRotation(pieces[index].getRotation() + numRotations * 90f);
				pieces[index].setBitmap(rotatePiece(pieces[index], numRotations * 90f));
			}
		}
	}

	public void setupBoard() {
		try {
			if (RotateMain.backButton != null) {
				// Board rows come from RotateMain.cols and board columns from RotateMain.rows.
				rows = RotateMain.cols;
				columns = RotateMain.rows;
				pieceCount = rows * columns;
				pieces = new RotatedBitmapTile[pieceCount];
				basePoints = new Point[pieceCount];
				targetPoints = new Point[pieceCount];
				pieceBitmaps = new Bitmap[pieceCount];
				// The modulo keeps imageIndex within the icon list whatever its value.
				RotateMain.iconRes = AppGlobals.iconDrawables.get(RotateMain.imageIndex % AppGlobals.iconDrawables.size());

				ViewGroup.LayoutParams layoutParams = RotateMain.backButton.getLayoutParams();
				DisplayMetrics metrics = RotateMain.metrics;
				viewWidth = metrics.widthPixels;
				boardHeight = viewWidth;
				// Centres the square board in the height left after the back button and the ad.
				// Example: height 2340, button 150, width 1080 and ad 150 give
				// (2340-150-1080-150)/2 = 480.
				offsetY = (metrics.heightPixels - layoutParams.height - viewWidth - RotateMain.adHeight) / 2;

				pixels = new int[viewWidth * boardHeight];
				// Integer division; leftover pixels at the right and bottom edges belong to no
				// tile.
				pieceWidth = viewWidth / columns;
				pieceHeight = boardHeight / rows;
				tilePixels = new int[pieceWidth * pieceHeight];

				loadPieces();
			}
		} catch (NullPointerException e) {
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.drawColor(0xFF68C5DC);
			for (int k = 0; k < pieceCount; k++) {
				// The selected tile is skipped here and drawn last, so it lies above the others.
				if (k != selected) {
					RotatedBitmapTile piece = pieces[k];
					canvas.drawBitmap(piece.getBitmap(), piece.getStartX(), piece.getStartY(), null);
				}
			}
			if (rotatePending) {
				// The rotation value is updated before the bitmap is replaced, so isSolved already
				// sees the new turn.
				pieces[selected].setRotation(pieces[selected].getRotation() + 90f);
				rotatePending = false;
				if (isSolved())
					RotateMain.levelComplete = true;
				// Save rotated bitmap permanently
				pieces[selected].setBitmap(rotate90(pieces[selected]));
			}
			canvas.drawBitmap(pieces[selected].getBitmap(), pieces[selected].getStartX(), pieces[selected].getStartY(),
					null);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();
		int X = (int) event.getX();
		int Y = (int) event.getY();

		switch (eventaction) {

		case MotionEvent.ACTION_DOWN:
			try {
				if (touchState == 0) {
					for (int k = 0; k < pieceCount; k++) {
						RotatedBitmapTile piece = pieces[k];
						// The comparisons are strict, so a touch exactly on a tile edge selects
						// nothing.
						if ((X > piece.getStartX() && X < piece.getStartX() + piece.getWidth())
								&& (Y > piece.getStartY() && Y < piece.getStartY() + piece.getHeight())) {
							// From here on, the tile's id is used as its index into pieces.
							selected = piece.getId();
							startX = piece.getStartX();
							startY = piece.getStartY();
							dragOffsetX = X - startX;
							dragOffsetY = Y - startY;
							touchState = 1;
							break;
						}
					}
				}
			} catch (NullPointerException e) {
			}
			break;

		case MotionEvent.ACTION_UP:
			if (touchState == 1) {
				// targetIndex stays equal to selected unless the finger is lifted over a different
				// tile.
				targetIndex = selected;
				for (int k = 0; k < pieceCount; k++) {
					RotatedBitmapTile piece = pieces[k];
					if (piece.getId() != selected) {
						if ((X > piece.getStartX() && X < piece.getStartX() + piece.getWidth())
								&& (Y > piece.getStartY() && Y < piece.getStartY() + piece.getHeight())) {
							targetIndex = piece.getId();
							break;
						}
					}
				}
				// Lifting over the pressed tile or over no tile puts the tile back at its start
				// and queues one quarter turn; lifting over another tile only ends the press.
				if (selected == targetIndex) {
					pieces[selected].setStartX(startX);
					pieces[selected].setStartY(startY);
					rotatePending = true;
				}
				touchState = 0;
			}
			break;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture.
		invalidate();
		return true;
	}
}

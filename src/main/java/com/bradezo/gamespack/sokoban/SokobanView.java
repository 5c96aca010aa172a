/*
 * Draws the shared SokobanMain.game board and turns touches into moves. Every bitmap is stretched
 * into a tileSize square placed by boardLeft and boardTop, which centre the board across the view
 * and leave one tile of space under the banner. onTouchEvent records where a touch went down and
 * picks one of four directions when it is released. step then applies that move to the shared
 * GameState and calls SokobanMain.nextLevel once the board is solved.
 */
package com.bradezo.gamespack.sokoban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import l5.AppGlobals;

/**
 * Draws SokobanMain.game in tileSize squares below the banner and turns a tap or a swipe into one
 * step of the player.
 */
public class SokobanView extends View {
	private final Bitmap background, player, target, wall, box;
	/**
	 * Reused for every draw, so onDraw allocates nothing.
	 */
	private final Rect dst = new Rect();
	private float downX, downY;

	public SokobanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		background = BitmapFactory.decodeResource(getResources(), AppGlobals.sokobanBackgroundRes);
		player = BitmapFactory.decodeResource(getResources(), AppGlobals.playerRes);
		target = BitmapFactory.decodeResource(getResources(), AppGlobals.targetRes);
		wall = BitmapFactory.decodeResource(getResources(), AppGlobals.blockRes);
		box = BitmapFactory.decodeResource(getResources(), AppGlobals.itemRes);
	}

	// tileSize and bannerHeight are set after this view is inflated, so they are read here.
	private int boardLeft() {
		// Example: a 1080px view, a board 9 wide and 100px tiles give (1080 - 900) / 2 = 90px.
		return (getWidth() - SokobanMain.game.width * SokobanMain.tileSize) / 2;
	}

	private int boardTop() {
		return SokobanMain.bannerHeight + SokobanMain.tileSize;
	}

	private void drawTile(Canvas canvas, Bitmap bitmap, int x, int y) {
		int tileSize = SokobanMain.tileSize;
		dst.set(boardLeft() + x * tileSize, boardTop() + y * tileSize, boardLeft() + (x + 1) * tileSize, boardTop() + (y + 1) * tileSize);
		canvas.drawBitmap(bitmap, null, dst, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		GameState game = SokobanMain.game;
		// quitGame clears the game before the view goes away.
		if (game == null) return;
		dst.set(0, 0, getWidth(), getHeight());
		// The background fills the whole view, behind the banner area too.
		canvas.drawBitmap(background, null, dst, null);
		for (int y = 0; y < game.height; y++) {
			for (int x = 0; x < game.width; x++) {
				// Boxes are drawn after goals, so a box on a goal covers the target.
				if (game.cells[y][x] == GameState.WALL) drawTile(canvas, wall, x, y);
				if (game.cells[y][x] == GameState.GOAL) drawTile(canvas, target, x, y);
				if (game.boxes[y][x]) drawTile(canvas, box, x, y);
			}
		}
		// The player is drawn last, on top of any goal.
		drawTile(canvas, player, game.playerX, game.playerY);
	}

	/**
	 * A swipe of at least half a tile steps in its direction; a shorter touch is a tap and steps
	 * from the player towards the tapped point. The larger of the two axes wins.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int tileSize = SokobanMain.tileSize;
			float dx = event.getX() - downX, dy = event.getY() - downY;
			// With 100px tiles, a movement under 50px counts as a tap; integer division rounds an
			// odd tileSize down.
			if (Math.max(Math.abs(dx), Math.abs(dy)) < tileSize / 2) {
				// The tap is measured from the centre of the player's tile.
				dx = event.getX() - (boardLeft() + SokobanMain.game.playerX * tileSize + tileSize / 2);
				dy = event.getY() - (boardTop() + SokobanMain.game.playerY * tileSize + tileSize / 2);
				// A tap on the player itself does nothing.
				if (Math.max(Math.abs(dx), Math.abs(dy)) < tileSize / 2) return true;
			}
			// When the two distances are equal, the step is vertical.
			if (Math.abs(dx) > Math.abs(dy)) {
				step(dx > 0 ? 1 : -1, 0);
			} else {
				step(0, dy > 0 ? 1 : -1);
			}
		}
		return true;
	}

	private void step(int dx, int dy) {
		if (SokobanMain.game.move(dx, dy)) {
			// nextLevel runs before the redraw, so the view paints whatever board is current
			// afterwards.
			if (SokobanMain.game.isSolved()) SokobanMain.nextLevel();
			invalidate();
		}
	}

	public void restartLevel() {
		// Reloading also clears the undo history.
		SokobanMain.game.loadLevel(SokobanMain.currentLevel);
		invalidate();
	}
}

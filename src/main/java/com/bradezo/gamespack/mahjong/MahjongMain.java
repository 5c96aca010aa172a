/*
 * Runs a Mahjong solitaire board on Android. A level layout deals tile ids into a layered grid,
 * the grid is painted into an off-screen bitmap, and the player removes pairs of free tiles that
 * share an id. Each tap goes through onBoardTap to selectTile, which finds nearby free tiles and
 * either removes a matching pair or moves the selection. checkGameState then redraws, rebuilds the
 * free-tile list, counts free pairs, and either advances the level or offers a reshuffle.
 * tileGrid, freeTiles and selectedTiles are shared state that every step reads and rewrites, and
 * setupBanner must set the content view before initGame looks up its views.
 */
package com.bradezo.gamespack.mahjong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.bradezo.gamespack.levels;

import app.dots.solver.AdManager;
import app.dots.solver.DpUtils;
import app.dots.solver.MetricsHolder;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import l5.AppGlobals;
import bradezo.car.pack.R;

/**
 * The activity owns the layout, grid, tile images and board view, and initGame rebuilds all of
 * them for each level.
 */
public class MahjongMain extends Activity
{
	public static String logTag = "ADMOB::";
	
	/**
	 * Pixel height kept for the banner; setupBanner sets it, initGame subtracts it from the board
	 * area, and it is 0 when ads are off.
	 */
	private static int bannerHeight;
	/**
	 * These static button references are set in initGame and cleared in onDestroy.
	 */
	private static Button shuffleButton;
	private static Button hintButton;
	private static Button undoButton;
	
	// Current level and highest unlocked level
	public static int levelIndex;
	/**
	 * Raised by checkGameState when a cleared layout opens a new level, and saved under
	 * "MahjongLastOpenLevel"; both level fields are static, so they outlive this activity.
	 */
	public static int lastOpenLevel;

	/**
	 * drawBoard paints only once this bitmap exists, and computeLayout recreates it only when the
	 * board size changes.
	 */
	protected Bitmap boardBitmap;
	/**
	 * The tile back image built by computeLayout; drawBoard also uses its front part as the
	 * background of each visible face.
	 */
	protected Bitmap tileBackBitmap;
	/**
	 * Holds one bitmap per tile id, indexed by the ids stored in tileGrid.
	 */
	Bitmap[] tileImages;

	// Board size, to be computed at run-time
	protected int tileSpacing;
	/**
	 * tileSpacing is how far each layer is shifted right and up, and also the gap before each
	 * face; a tile spans two grid cells each way, so a cell is half of tileWidth or tileHeight.
	 */
	protected int tileWidth;
	protected int tileHeight;

	// Actual board painting offsets.
	protected int offsetX;
	/**
	 * The pixel origin of layer 0 inside boardBitmap, set by computeLayout; collectNearbyTiles
	 * subtracts the same offsets to map a touch to cells.
	 */
	protected int offsetY;

	// Game state
	int[][][] tileGrid;

	/**
	 * tileGrid, indexed [layer][row][col], holds a tile id (0 or more) or -4 for an empty slot,
	 * and every test treats any negative value as empty. tileIds is the deal order: newGame fills
	 * the grid from it and resetBoard replays it.
	 */
	protected int[]				tileIds;
	/**
	 * Holds at most one tile, because selectTile clears the selection before adding and adds only
	 * one.
	 */
	private Vector<TilePos>		selectedTiles;
	/**
	 * Every free tile, sorted by id in countFreePairs; shuffleTiles and collectFreeTiles rebuild
	 * it.
	 */
	private Vector<TilePos>		freeTiles;

	private MahjongView			boardView;
	private BoardLayout			layout;

	/**
	 * Zero exactly when no two free tiles share an id, and checkGameState only compares it with
	 * zero.
	 */
	private int					freeMatchCount;
	/**
	 * The pixel slack around a touch when looking for tiles; initGame replaces this 20 with 15, 20
	 * or 30 depending on screen size.
	 */
	private int					touchRadius;

	/**
	 * Records moves for undo and hints; while it is locked, checkGameState only redraws.
	 */
	private TileMoves			logic;
	
	/**
	 * newGame uses this to run its first state check on a later pass of the main thread.
	 */
	protected Handler			handler;
	
	// Line width used for drawing the selection frame.
	protected int				borderWidth;

	static Random				random;

	private Configuration	lastConfig;
	
	/**
	 * Set in onCreate to the most recently created game activity.
	 */
	static Activity instance;
	/**
	 * setupBanner creates this only when ads are enabled, so the lifecycle methods check it for
	 * null.
	 */
	private AdView adView;

	///////////////////////////////////////////////////////////////////////////
	public MahjongMain()
	{
		touchRadius = 20;

		borderWidth = 2;

		// Room for up to 200 dealt ids; newGame and resetBoard stop dealing once it runs out.
		tileIds = new int[200];

		// A Handler made with no looper binds to the creating thread's looper, which is the main
		// thread for an activity.
		handler = new Handler();

		selectedTiles = new Vector<TilePos>();
		freeTiles = new Vector<TilePos>();
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * @param layer
	 *            the current layer number (zero based from bottom)
	 * @param r
	 *            the current row number (zero based)
	 * @param c
	 *            the column of the tile to test (zero based)
	 * 
	 * @return true if no tile on a higher layer covers this one and at least one of its sides is clear
	 */
	boolean isTileFree(int layer, int r, int c)
	{
		int i;
		int row;
		int col;
		int rows;
		int cols;
		int layers;
		int firstCol;
		int firstRow;
		int lastCol;
		int lastRow;

		cols = layout.getCols();
		rows = layout.getRows();
		layers = layout.getLayers();

		// The neighbouring cells, clipped to the grid. A tile spans two cells each way, so a tile
		// on a higher layer whose corner cell lies within one cell of (r, c) overlaps this one;
		// for c = 0 the column range is 0..1.
		firstCol = (c > 0) ? (c - 1) : c;
		firstRow = (r > 0) ? (r - 1) : r;
		lastCol = (c < (cols - 1)) ? (c + 1) : c;
		lastRow = (r < (rows - 1)) ? (r + 1) : r;

		// Test if a tile on the layer above is covering this one
		for (i = layer + 1; i < layers; i++)
		{
			for (row = firstRow; row <= lastRow; row++)
			{
				for (col = firstCol; col <= lastCol; col++)
				{
					if (tileGrid[i][row][col] >= 0)
						return (false);
				}
			}
		}

		// Test the left side for clearance
		boolean isTileFree = 
				(c < 2) 
				|| ((tileGrid[layer][r][c - 2] < 0) 
				&& (r <= 0 || (tileGrid[layer][r - 1][c - 2] < 0)) 
				&& (r >= (rows - 2) || (tileGrid[layer][r + 1][c - 2] < 0)));
		
		// The left side is clear when c < 2 or no tile starts two columns left in rows r - 1, r or
		// r + 1, the tiles that would touch this tile's left edge. The r - 1 check is skipped on
		// row 0 and the r + 1 check from row rows - 2 on.
		if (isTileFree) 
		{
			return true;
		}

		// Test the right side for clearance
		isTileFree = 
				(c > (cols - 4)) 
				|| ((tileGrid[layer][r][c + 2] < 0) 
				&& (r <= 0 || (tileGrid[layer][r - 1][c + 2] < 0)) 
				&& (r >= (rows - 2) || (tileGrid[layer][r + 1][c + 2] < 0)));
		
		// The right side mirrors this with column c + 2. A tile is free with either side open, so
		// any tile in the first two or last three columns is free unless it is covered.
		return isTileFree;
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * @param layer
	 *            the layer number (zero based from bottom)
	 * @param row
	 *            the row number (zero based)
	 * @param col
	 *            the column of the tile to test (zero based)
	 * 
	 * @return true if the tile's face is visible, i.e. it is neither covered by the tile above nor enclosed by its
	 *         neighbours
	 */
	private boolean isFaceVisible(int layer, int row, int col)
	{
		// A tile on the top layer is always visible
		if (layer == getLayers() - 1) 
		{
			return true;
		}

		// A tile directly above covers this one
		if (tileGrid[layer + 1][row][col] >= 0) 
		{
			return false;
		}

		// When tiles start one row above and one row below in the same column, together they cover
		// this face, so it is not drawn; row 0 and rows from rows - 2 on skip this test.
		boolean verticallyExposed = (row > 0 && row < getRows() - 2);
		if (verticallyExposed)
		{
			if ((tileGrid[layer][row - 1][col] >= 0) && (tileGrid[layer][row + 1][col] >= 0))
			{
				return false;
			}
		}

		// The same test for tiles one column left and one column right.
		if (col > 0 && col < getCols() - 2) 
		{
			if (tileGrid[layer][row][col - 1] >= 0 && tileGrid[layer][row][col + 1] >= 0) 
			{
				return false;
			}
			
			// The four diagonal neighbours, all present, also cover the face.
			if (verticallyExposed) 
			{
				if ( (tileGrid[layer][row - 1][col - 1] >= 0) 
				  && (tileGrid[layer][row - 1][col + 1] >= 0) 
				  && (tileGrid[layer][row + 1][col - 1] >= 0) 
				  && (tileGrid[layer][row + 1][col + 1] >= 0))
				{
					return false;
				}
			}
		}

		// Reached only when no covering pattern matched, and then drawBoard paints the face.
		return true;
	}

	///////////////////////////////////////////////////////////////////////////
	private void askReshuffle()
	{
		// checkGameState shows this when free pairs have run out but tiles remain.
		GameUtils.showDialog(this, false, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Where fewer than two places are free, no deal of the tiles left in them gives a pair: the
				// layout is dealt anew.
				newGame(freeTiles.size() > 1);
			}
		});
	}
	
	///////////////////////////////////////////////////////////////////////////
	private void shuffleTiles(boolean didTapShuffle)
	{
		int n;
		int layer;
		int row;
		int col;
		Random r;
		int rows;
		int cols;
		int layers;
		int[] tiles;

		r = new Random();

		layers = layout.getLayers();
		cols = layout.getCols();
		rows = layout.getRows();
		// A buffer for every id still on the board, so the board must hold no more than tileTypes
		// * 4 tiles.
		tiles = new int[GameUtils.tileTypes * 4];
		
		Vector<TilePos> lockedTiles = new Vector<TilePos>();

		// Get a list of all the remaining tile IDs
		for (n = 0, layer = 0; layer < layers; layer++)
		{
			for (row = 0; row < rows; row++)
			{
				for (col = 0; col < cols; col++)
				{
					if (tileGrid[layer][row][col] >= 0)
					{
						tiles[n++] = tileGrid[layer][row][col];
					}
				}
			}
		}

		int[] shuffledIds = new int[n];

		// Draw the remaining tile IDs in random order
		for (int i = 0, t = n; t > 1; i++)
		{
			// Draws a random index among the t ids not yet drawn, copies it out and shifts the
			// rest down to close the gap. For example, [a, b, c] with draws 1 then 0 yields b,
			// then a, and leaves c for the last slot.
			n = r.nextInt(t);
			if (n >= t)
			{
				n = t - 1;
			}
			shuffledIds[i] = tiles[n];
			for (int j = n + 1; j < t; j++)
			{
				tiles[j - 1] = tiles[j];
			}
			t--;
		}
		
		// The loop stops when one id is left, and that id is always tiles[0]; this needs at least
		// one tile on the board.
		shuffledIds[shuffledIds.length - 1] = tiles[0];

		// Put these tiles back
		freeTiles.clear();
		// Refills the occupied slots in the same scan order they were read, so only the ids move.
		// Freeness is tested as each slot is filled, which works because isTileFree looks only at
		// whether slots are occupied, not at ids.
		for (n = 0, layer = 0; layer < layers; layer++)
		{
			for (row = 0; row < rows; row++)
			{
				for (col = 0; col < cols; col++)
				{
					int[] rowArray = tileGrid[layer][row];
					if (rowArray[col] >= 0)
					{
						rowArray[col] = shuffledIds[n++];
						if (isTileFree(layer, row, col))
						{
							freeTiles.add(new TilePos(tileGrid[layer][row][col], layer, row, col));
						}
						else
						{
							lockedTiles.add(new TilePos(tileGrid[layer][row][col], layer, row, col));							
						}
					}
				}
			}
		}

		countFreePairs();
		
		// When the shuffle button was tapped, drop the undo record and the selection, then let
		// checkGameState redraw and look for a dead end; newGame runs its own check afterwards
		// instead.
		if (didTapShuffle)
		{
			logic.reset();
			clearSelection();
			checkGameState();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	private void collectFreeTiles()
	{
		int layer;
		int row;
		int col;
		int layers;
		int cols;
		int rows;

		// Rebuilds the free list from scratch after a move; shuffleTiles builds the same list
		// itself while dealing.
		freeTiles.clear();

		layers = layout.getLayers();
		cols = layout.getCols();
		rows = layout.getRows();

		for (layer = 0; layer < layers; layer++)
		{
			for (row = 0; row < rows; row++)
			{
				for (col = 0; col < cols; col++)
				{
					if (tileGrid[layer][row][col] >= 0 && isTileFree(layer, row, col))
					{
						freeTiles.add(new TilePos(tileGrid[layer][row][col], layer, row, col));
					}
				}
			}
		}

		countFreePairs();
	}

	///////////////////////////////////////////////////////////////////////////
	private void countFreePairs()
	{
		int i;

		// Sorting by id through TilePos.compareTo puts equal ids next to each other.
		Collections.sort(freeTiles);

		freeMatchCount = 0;
		// Counts adjacent equal ids, plus one more when three in a row match. For example, ids [1,
		// 2, 2, 5] give 1 and [3, 3, 3] give 3. The total is not a pair count, but it is zero only
		// when no two free tiles share an id.
		for (i = 0; i < freeTiles.size() - 1; i++)
		{
			if (freeTiles.elementAt(i).tileId == freeTiles.elementAt(i + 1).tileId)
			{
				freeMatchCount++;
				if (i < freeTiles.size() - 2 && freeTiles.elementAt(i).tileId == freeTiles.elementAt(i + 2).tileId)
				{
					freeMatchCount++;
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	private void setupBanner()
	{
		if (AdManager.enabled)
		{
			try
			{
				// The banner height starts at 50 dp and becomes 90 dp on screens wider than 728 dp
				// or 60 dp on screens wider than 480 dp, converted to pixels.
				bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						getResources().getDisplayMetrics());
				
				if (DpUtils.isWiderThanDp(728, getResources())) 
				{
					bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
							getResources().getDisplayMetrics());
				}
				else 
				{
					if (DpUtils.isWiderThanDp(480, getResources())) 
					{
						bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
							getResources().getDisplayMetrics());
					}
				}
				
				// initGame later finds the board view and buttons in whichever layout is set here.
				setContentView(R.layout.mahjong_ads);
				
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(AdManager.bannerAdUnitId);
				LinearLayout container = findViewById(R.id.adContainer);
				container.addView(adView);
				// The container takes the computed height, so the space initGame subtracts for the
				// banner matches the space the banner uses.
				container.getLayoutParams().height = bannerHeight;
					
			    AdRequest adRequest = new AdRequest.Builder().build();
			    adView.loadAd(adRequest);
			} 
			catch (Exception e)
			{
				// Any failure while setting up ads closes the activity.
				finish();
			}
		}
		else
		{
			setContentView(R.layout.mahjong_no_ads);
			bannerHeight = 0;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	Date currentDate;
	private void showInterstitialAd()
	{
		// Ads stay disabled until the configured interval since the first load has passed.
		currentDate = Calendar.getInstance().getTime();
		if (Math.abs(currentDate.getTime() - AdManager.lastRewardTime) < AdManager.dayIntervalMs)
		{
			// setupBanner reads the same static flag, so this result also decides which layout any
			// later game screen sets.
			AdManager.enabled = false;
		}
		else
		{
			AdManager.enabled = true;
		}
		
		if (!AdManager.enabled)
		{
			return;
		}
		
		// Shows only when the counter reaches 0 or showIntervalMs has passed since the last show,
		// and the counter drops on every call that gets this far. For example, starting at 3, two
		// quick calls leave 2 and 1 and return, and the third reaches 0 and shows.
		if (--AdManager.requestCount != 0 
				&& SystemClock.elapsedRealtime() - AdManager.lastShowTime < AdManager.showIntervalMs)
		{
			return;
		}

		// Both limits restart before the null check, so a call with no loaded ad still counts as a
		// show.
		AdManager.lastShowTime = SystemClock.elapsedRealtime(); 
		AdManager.requestCount = 3;
		
		// loadInterstitialAd fills this asynchronously; it stays null until a load succeeds and
		// after the previous ad was dismissed or failed to show.
		if (AdManager.interstitialAd != null) 
		{
			AdManager.interstitialAd.show(this);
		} 
		else 
		{
		    Log.i(logTag, "Interstitial Ad did not load");
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	private void showWinDialog() 
	{
		// Runs when the player closes the win dialog; checkGameState has already advanced
		// levelIndex, so initGame builds the next layout.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					// Frees the old tile bitmaps before initGame decodes new ones; an out-of-range
					// index is only logged.
					for (int n = 0; n < GameUtils.tileTypes; n++)
					{
						tileImages[n].recycle();
						tileImages[n] = null;
					}
				}
				catch (ArrayIndexOutOfBoundsException ex)
				{
					ex.printStackTrace();
				}	
				
				// Drops the old board state, which initGame recreates for the new layout.
				tileGrid = null;
				logic = null;
				boardView = null;
				
				showInterstitialAd();
				initGame();
			}
		};
				
		GameUtils.showDialog(this, true, listener);
	}	
	
	///////////////////////////////////////////////////////////////////////////
	private void selectTile(int px, int py)
	{
		Vector<TilePos> tiles = null;
		TilePos lastSelected = null;

		// Get the list of nearby tiles
		tiles = findNearbyTiles(px, py);
		if (tiles.size() > 0)
		{
			if (selectedTiles.size() > 0)
			{
				// With a tile already selected, the first nearby free tile that has the same id
				// but is a different tile completes a pair. Both slots become empty, the move is
				// recorded for undo, and checkGameState redraws and looks for a win or a dead end.
				for (TilePos sel : selectedTiles)
				{
					for (TilePos it : tiles)
					{
						if (!it.equals(sel) && it.tileId == sel.tileId)
						{
							tileGrid[sel.layer][sel.row][sel.col] = -4;
							tileGrid[it.layer][it.row][it.col] = -4;

							logic.recordMove(it.tileId, it.layer, it.col, it.row, sel.tileId, sel.layer, sel.col, sel.row);
							
							selectedTiles.clear();
							
							checkGameState();
							
							return;
						}
					}
				}

				// No pair was found, so remember the old selection, letting the loop below prefer
				// another tile, then clear it.
				lastSelected = selectedTiles.get(0);

				clearSelection();
			}

			// Selects the nearest candidate that has a partner with the same id among the free
			// tiles, skipping the slot just deselected, so a tap lands on a tile that can be
			// played.
			select_it: for (TilePos it : tiles)
			{
				for (TilePos freeTile : freeTiles)
				{
					if ((lastSelected != null && lastSelected.col == it.col && lastSelected.row == it.row && lastSelected.layer == it.layer)
							|| it.equals(freeTile) || it.tileId != freeTile.tileId)
							continue;

						selectedTiles.add(it);
						break select_it;
				}
			}

			// Falls back to the nearest candidate, even if it has no partner or was just
			// deselected.
			if (selectedTiles.size() == 0)
			{
				selectedTiles.add(tiles.firstElement());
			}

			// clearSelection may already have redrawn; this draw adds the frame of the new
			// selection.
			drawBoard();
			boardView.invalidate();
		}
		else
		{
			// A tap away from every free tile only drops the selection.
			clearSelection();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	private void collectNearbyTiles(int x, int y, Vector<TilePos> near, int layer, int touchRadius)
	{
		int col;
		int cols;
		int row;
		int rows;
		int offset;
		int halfWidth;
		int halfHeight;
		int[][] tileLayer;

		cols = layout.getCols();
		rows = layout.getRows();

		tileLayer = tileGrid[layer];
		// Each layer above is drawn tileSpacing further right and up, so its touch origin shifts
		// by the same amount.
		offset = tileSpacing * layer;

		halfWidth = tileWidth / 2;
		halfHeight = tileHeight / 2;
		// Convert to coordinates relative to this layer's origin; drawBoard paints each face tileSpacing right of it
		x -= offsetX + offset + tileSpacing;
		y -= offsetY - offset;

		int firstCol;
		int firstRow;
		int lastCol;
		int lastRow;

		// Columns are halfWidth apart, so the index is x / halfWidth. It is widened by the touch
		// radius plus half a tile on each side, then clipped to the grid.
		firstCol = Math.max(0, (x - touchRadius - halfWidth) / halfWidth);
		// For example, x = 100, touchRadius = 20 and halfWidth = 20 scan columns 3 through 6.
		lastCol = Math.min(cols - 1, (x + touchRadius + halfWidth - 1) / halfWidth);
		firstRow = Math.max(0, (y - touchRadius - halfHeight) / halfHeight);
		lastRow = Math.min(rows - 1, (y + touchRadius + halfHeight - 1) / halfHeight);

		for (row = firstRow; row <= lastRow; row++)
		{
			for (col = firstCol; col <= lastCol; col++)
			{
				// Only occupied, free slots become candidates, so a covered or blocked tile is
				// never picked.
				if (tileLayer[row][col] >= 0 && isTileFree(layer, row, col))
				{
					TilePos pos;
					int px;
					int py;

					near.add((pos = new TilePos(tileLayer[row][col], layer, row, col)));

					// The gap between the touch and the tile's box on each axis, 0 when the touch
					// is inside. For example, halfWidth 20, tileWidth 40 and col 3 cover 60..99,
					// so x = 110 gives 11.
					px = col * halfWidth;
					if (x < px)
						px = px - x;
					else if (x > px + tileWidth - 1)
						px = x - px - tileWidth + 1;
					else
						px = 0;

					py = row * halfHeight;
					if (y < py)
						py = py - y;
					else if (y > py + tileHeight - 1)
						py = y - py - tileHeight + 1;
					else
						py = 0;

					// Priority is the larger of the two axis gaps; a lower value means nearer.
					pos.priority = Math.max(px, py);
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * @param x
	 *            the x coordinate of the touch
	 * @param y
	 *            the y coordinate of the touch
	 * 
	 * @return the free tiles near the specified position, nearest first
	 */
	private Vector<TilePos> findNearbyTiles(int x, int y)
	{
		int layer;
		int layers;

		Vector<TilePos> near = new Vector<TilePos>();

		layers = layout.getLayers();
		// Every layer adds to the same list, so one touch can yield tiles from several layers.
		for (layer = 0; layer < layers; layer++)
			collectNearbyTiles(x, y, near, layer, touchRadius);

		// If no tiles are in range, try again with a larger radius.
		if (near.size() == 0)
		{
			for (layer = 0; layer < layers; layer++)
				collectNearbyTiles(x, y, near, layer, touchRadius * 2);
		}

		// Sort the candidate tiles by distance; on a tie the upper tile first, as it is drawn over the lower
		Collections.sort(near, new Comparator<TilePos>()
				{
			public int compare(TilePos a, TilePos b)
			{
				return (a.priority != b.priority) ? (a.priority - b.priority) : (b.layer - a.layer);
			}
				});

		return near;
	}

	///////////////////////////////////////////////////////////////////////////
	protected boolean isSelected(int layer, int row, int col)
	{
		// Matches by slot only; the id is not compared.
		for (TilePos it : selectedTiles)
		{
			if (it.layer == layer && it.row == row && it.col == col)
			{
				return true;
			}
		}
		return false;
	}

	///////////////////////////////////////////////////////////////////////////
	public void loadInterstitialAd() 
	{
		Bundle extras = new Bundle();
	    
	    AdRequest request = new AdRequest.Builder().build();
	    // The application's context, as a reload after a dismissal may come when the game is gone.
	    InterstitialAd.load(
	    		getApplicationContext(), 
	    		AdManager.interstitialAdUnitId, 
	    		request,
	    		new InterstitialAdLoadCallback() {
		            @Override
		            public void onAdLoaded(InterstitialAd interstitialAd) {
		            	// Kept in a static field, so the loaded ad outlives this activity and any
		            	// later showInterstitialAd call can use it.
		            	AdManager.interstitialAd = interstitialAd;
						 		
		                Log.i(logTag, "Interstitial Ad Loaded");
		                // A dismissal clears the ad and starts the next load, while a failure to
		                // show only clears it, so no new ad arrives until loadInterstitialAd runs
		                // again, as onCreate does.
		                interstitialAd.setFullScreenContentCallback(
		                	new FullScreenContentCallback() {
		                        @Override
		                        public void onAdDismissedFullScreenContent() {
		                            // Drop the shown ad and load the next one.
		                        	AdManager.interstitialAd = null;
		                            Log.d("TAG", "The interstitial ad was dismissed.");
		                            
		                            loadInterstitialAd();
		                        }

		                        @Override
		                        public void onAdFailedToShowFullScreenContent(AdError adError) {
		                        	AdManager.interstitialAd = null;
		                            Log.d("TAG", "The interstitial ad failed to show.");
		                        }

		                        @Override
		                        public void onAdShowedFullScreenContent() {
		                            Log.d("TAG", "The interstitial ad was shown.");
		                        }
		                    }
		            
		                );
		            }

		            @Override
		            public void onAdFailedToLoad(LoadAdError loadAdError) {
		                Log.i(logTag, loadAdError.getMessage());
		                AdManager.interstitialAd = null;
		            	
		                String error =
		                        String.format(
		                                "domain: %s, code: %d, message: %s",
		                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
		                Log.d("TAG", "The interstitial ad failed to load with error:" + error);
		            }
	        });
	}
	
	///////////////////////////////////////////////////////////////////////////
	boolean layoutBoard(int width, int height)
	{
		// With the full size passed as the minimum, computeLayout skips its trimming branch and
		// keeps the centred offsets. The view gets the bitmap only when a new one was made.
		if (computeLayout(width, height, width, height))
		{
			boardView.setBoardBitmap(boardBitmap);
			return true;
		}

		return false;
	}

	///////////////////////////////////////////////////////////////////////////
	protected boolean computeLayout(int width, int height, int minBoardWidth, int minBoardHeight)
	{
		// If the parameters are valid
		if (width > 0 && height > 0)
		{
			DisplayMetrics dm = GameUtils.getDisplayMetrics(this);

			int smallest = Math.min(dm.heightPixels, dm.widthPixels);
			// Screens whose shorter side is at least 480 px use 12 px spacing and a 9 px frame;
			// smaller screens use 9 px spacing and keep the frame width already set, 2 from the
			// constructor.
			boolean useBorder = (smallest >= 480) ? true : false;

			if (useBorder)
			{
				tileSpacing = 12;
				borderWidth = 9;
			}
			else
			{
				tileSpacing = 9;
			}

			int cols = getCols();
			int rows = getRows();
			int marginX = getMarginX();
			int marginY = getMarginY();

			// A cell is half a tile. For example, width 1080, marginX 2, spacing 12 and 30 columns
			// give a cell width of (1080 - 24) / 30 = 35 and a tile width of 70.
			int smallWidth = (width - (marginX * tileSpacing)) / cols;
			int smallHeight = (height - (marginY * tileSpacing)) / rows;
				
			tileWidth = smallWidth * 2;

			// In portrait, the height follows the tile image's aspect ratio and is then capped by
			// the cells that fit vertically.
			if (dm.heightPixels > dm.widthPixels)
			{
				tileHeight = tileWidth * tileImages[0].getHeight() / tileImages[0].getWidth();

				// Adds 2 and clears the low bit, giving an even height that splits into two equal
				// cells; 57 becomes 58 and 58 becomes 60.
				tileHeight = (tileHeight + 2) & 0xfffe;

				if (smallHeight < tileHeight / 2)
				{
					tileHeight = smallHeight * 2;
				}
				else
				{
					smallHeight = tileHeight / 2;
				}
			}
			else
			{
				// In landscape, the height fills the cells and the tile is made no wider than it
				// is tall.
				tileHeight = smallHeight * 2;
				if (tileWidth > tileHeight)
				{
					tileWidth = tileHeight;
					smallWidth = smallHeight;
				}
			}

			// The back is rebuilt even when the board bitmap is reused below.
			tileBackBitmap = GameUtils.createTileBack(tileWidth, tileHeight, tileSpacing);

			int totalWidth = cols * smallWidth;
			// Centres the grid after setting aside the margin spacings; offsetY gets the margin
			// shift afterwards.
			offsetX = (width - (marginX * tileSpacing) - totalWidth) / 2;

			int totalHeight = rows * smallHeight;
			offsetY = (height - (marginY * tileSpacing) - totalHeight) / 2;
															
			// Only when a smaller board is allowed: the wider free margin is trimmed to match the
			// other, but the board never shrinks below the minimum size.
			if (minBoardWidth < width)
			{
				if (offsetX > offsetY)
				{
					width -= (offsetX - offsetY) * 2;
					if (width < minBoardWidth)
					{
						offsetX = (minBoardWidth - (marginX * tileSpacing) - totalWidth) / 2;
						width = minBoardWidth;
					}
					else
					{
						offsetX = offsetY;
					}
				}
				else if (offsetX < offsetY)
				{
					height -= (offsetY - offsetX) * 2;
					if (height < minBoardHeight)
					{
						offsetY = (minBoardHeight - (marginY * tileSpacing) - totalHeight) / 2;
						height = minBoardHeight;
					}
					else
					{
						offsetY = offsetX;
					}
				}
			}

			// Moves layer 0 down by marginY - 1 spacings, the room the upper layers need since
			// each is drawn one spacing higher.
			offsetY += (marginY - 1) * tileSpacing;

			// If the bitmap exists and the dimensions match, then there is nothing
			// more to do. Otherwise create a new one.
			if (boardBitmap != null && boardBitmap.getWidth() == width && boardBitmap.getHeight() == height)
			{
				return false;
			}

			// Recreate the bitmap and redraw the board
			boardBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// A new bitmap starts blank, so it is painted here before the caller hands it to the
			// view.
			drawBoard();

			return true;
		}
		else
		{
			return false;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	void initGame()
	{
		int row;
		int col;
		int cols;
		int rows;
		int layer;
		int layers;
		Resources res;

		res = getResources();
		// The layout for the current levelIndex fixes the grid size that everything below uses.
		layout = new BoardLayout(this, levelIndex);
		layers = layout.getLayers();
		cols = layout.getCols();
		rows = layout.getRows();

		tileImages = new Bitmap[GameUtils.tileTypes];
		for (int i = 0; i < GameUtils.tileTypes; i++)
		{
			// Tile images are scaled to a square of screen width / (cols / 2 + 1), one tile per
			// two columns plus one spare; computeLayout then works out the on-screen size from
			// their aspect ratio.
			int w = MetricsHolder.loadMetrics(getWindowManager()).widthPixels / (cols/2+1);
			int h = MetricsHolder.loadMetrics(getWindowManager()).widthPixels / (cols/2+1);
			
			try
			{
				tileImages[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, AppGlobals.imDrawables.get(i)), w, h, true);
			}
			catch (Exception | OutOfMemoryError e)
			{
				System.gc();
				// Retry once after freeing memory.
				try
				{
					tileImages[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, AppGlobals.imDrawables.get(i)), w, h, true);
				}
				catch (Exception | OutOfMemoryError e2)
				{
					// A second failure closes the activity and returns before the grid, views and
					// buttons are set up.
					finish();
					return;
				}
			}
		}
		
		DisplayMetrics dm = GameUtils.getDisplayMetrics(this);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		// The touch radius follows the shorter screen side: 15 px below 320, 20 at exactly 320, 30
		// above.
		int shortSide = Math.min(screenWidth, screenHeight);
		
		if (shortSide < 320)
		{
			touchRadius = 15;
		}
		else if (shortSide > 320)
		{
			touchRadius = 30;
		}
		else
		{
			touchRadius = 20;
		}

		layers = layout.getLayers();
		rows = layout.getRows();
		cols = layout.getCols();

		// Later indexes into tileGrid rely on these layout bounds.
		tileGrid = new int[layers][rows][cols];

		logic = new TileMoves(this);

		// These views come from the layout setupBanner set, so setupBanner must run first.
		boardView = findViewById(R.id.boardView);
		shuffleButton = findViewById(R.id.shuffleButton);
		hintButton = findViewById(R.id.hintButton);
		undoButton = findViewById(R.id.undoButton);
		
		ViewGroup.LayoutParams lp = shuffleButton.getLayoutParams();

		// The board gets the screen height less the banner and the button row, using the shuffle
		// button's layout height as the row height.
		layoutBoard(screenWidth, screenHeight-bannerHeight-lp.height);

		shuffleButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// resetBoard brings back every tile of the deal, removed pairs included, and
				// shuffleTiles then mixes them and clears undo and the selection.
				resetBoard();
				shuffleTiles(true);

				boardView.invalidate();
			}
		});

		hintButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				logic.showHint();
				boardView.invalidate();
			}
		});

		undoButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				logic.undoMove();
				boardView.invalidate();
			}
		});

		// Marks every slot empty before newGame deals into the grid.
		for (layer = 0; layer < layers; layer++)
		{
			for (row = 0; row < rows; row++)
			{
				for (col = 0; col < cols; col++)
				{
					tileGrid[layer][row][col] = -4;
				}
			}
		}

		newGame(false);
	}

	///////////////////////////////////////////////////////////////////////////
	void onBoardTap(int x, int y)
	{
		// Selection, matching and redrawing all happen in selectTile.
		selectTile(x, y);
	}
	///////////////////////////////////////////////////////////////////////////
	void drawBoard()
	{
		// There is nothing to paint until computeLayout has made the bitmap.
		if (boardBitmap == null)
		{
			return;
		}
		
		try
		{
			Canvas board = new Canvas(boardBitmap);
			board.drawColor(0xff000000);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			p.setDither(true);

			int layer, layers = getLayers();
			int row, rows = getRows();
			int col, cols = getCols();

			int halfWidth = tileWidth / 2;
			int halfHeight = tileHeight / 2;

			// The part of the back image after the spacing, used as the background of each visible
			// face.
			Rect backFace = new Rect(tileSpacing, 0, tileSpacing + tileWidth, tileHeight);
			Rect source = new Rect(0, 0, tileImages[0].getWidth(), tileImages[0].getHeight());

			Rect destination = new Rect();

			// Width of the tile face keeping the image's aspect ratio, and its offset inside the tile
			int faceWidth = (tileHeight - 1) * tileImages[0].getWidth() / tileImages[0].getHeight();
			// For example, tileHeight 70 with a square image gives a faceWidth of 69 and a face
			// offset of tileSpacing + 0.
			int faceOffset = tileSpacing + (tileWidth - faceWidth) / 2;
			int x;
			Paint borderPaint = new Paint();
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(0xffff0000);
			borderPaint.setStrokeWidth(borderWidth);

			for (layer = 0; layer < layers; layer++)
			{
				if (!isLayerVisible(layer)) continue;

				int[][] layerTiles = tileGrid[layer];

				// Draw the tile backs of this layer, right to left
				int y = offsetY - tileSpacing * layer, selectedX = -1, selectedY = -1;
				for (row = 0; row < rows; row++, y += halfHeight)
				{
					// Backs are painted right to left, so each tile's back lies over its right
					// neighbour's.
					for (col = cols - 1, x = offsetX + tileSpacing * layer + halfWidth * (cols - 1); col >= 0; col--, x -= halfWidth)
					{
						if (layerTiles[row][col] >= 0)
						{
							board.drawBitmap(tileBackBitmap, x, y, p);
						}
					}
				}

				// A second pass paints faces left to right over all the backs of this layer, so no
				// back on the same layer covers a face.
				y = offsetY - tileSpacing * layer;
				for (row = 0; row < rows; row++, y += halfHeight)
				{
					x = offsetX + tileSpacing * layer;
					for (col = 0; col < cols; col++, x += halfWidth)
					{
						if (layerTiles[row][col] >= 0)
						{
							if (isFaceVisible(layer, row, col))
							{
								destination.set(x + tileSpacing, y, x + tileSpacing + tileWidth, y + tileHeight);
								board.drawBitmap(tileBackBitmap, backFace, destination, p);
								// The image is inset to run from 5% to 90% of the face box on each
								// axis.
								int dx = (x + faceOffset) + (int) (faceWidth * 0.05);
								int dy = y + 1 + (int) (tileHeight * 0.05);
								int dr = (x + faceOffset) + (int) (faceWidth * 0.90);
								int db = y + (int) (tileHeight * 0.90);
								destination.set(dx, dy, dr, db);
								board.drawBitmap(tileImages[layerTiles[row][col]], source, destination, p);
								// Only the last selected slot of a layer is remembered; its frame
								// is drawn after all the faces so no face covers it.
								if (isSelected(layer, row, col))
								{
									selectedX = x;
									selectedY = y;
								}
							}
						}
					}
				}

				if (selectedX != -1)
				{
					destination.set(selectedX + tileSpacing + 1 /* left */, selectedY + 1 /* top */, selectedX
							+ tileSpacing + tileWidth - 1 /* right */, selectedY + tileHeight - 1 /* bottom */);
					board.drawRect(destination, borderPaint);
				}
			}
		}
		// Any runtime error while drawing closes the activity.
		catch (RuntimeException ex)
		{
			finish();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	/*
	 * Restores the initial tile arrangement of the current game.
	 */
	void resetBoard()
	{
		int row;
		int col;
		int cols;
		int rows;
		int layer;
		int layers;
		int tileIndex;

		// Locking makes the checkGameState call at the end only redraw, with no pair count or
		// dialog.
		logic.setLocked(true);

		tileIndex = 0;

		layers = layout.getLayers();
		cols = layout.getCols();
		rows = layout.getRows();

		for (layer = 0; layer < layers; layer++)
		{
			for (row = 0; row < rows; row++)
			{
				for (col = 0; col < cols; col++)
				{
					// Uses the same scan order and tileIds as newGame's deal, so each slot gets
					// back the id newGame gave it before shuffleTiles mixed them.
					if (layout.isTilePresent(layer, row, col) && tileIndex < tileIds.length)
					{
						tileGrid[layer][row][col] = tileIds[tileIndex++];
					}
					else
					{
						tileGrid[layer][row][col] = -4;
					}
				}
			}
		}
		
		checkGameState();
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Redraws the board and checks whether the game has been won or no free pairs remain.
	 */
	void checkGameState()
	{
		drawBoard();
		boardView.invalidate();

		// While logic is locked, only the redraw happens.
		if (logic.isLocked()) return;

		// Collect a list of all exposed, free tiles.
		collectFreeTiles();

		// No two free tiles share an id, so either every pair has been removed or play is stuck.
		if (freeMatchCount == 0)
		{
			// Is there a win?
			if (logic.getRemovedPairCount() == (GameUtils.tileTypes * 2))
			{				
				// A win means tileTypes * 2 removed pairs, or tileTypes * 4 tiles. levelIndex
				// moves on here, so the initGame run by the win dialog loads the next layout.
				levelIndex++;
				// After the last layout, play goes on from the first.
				if (levelIndex >= BoardLayout.layouts.length)
				{
					levelIndex = 0;
				}
				
				// A newly opened level is saved at once, and the levels screen is flagged to
				// refresh.
				if (levelIndex > lastOpenLevel)
				{
					lastOpenLevel = levelIndex;
					levels.needsRefresh = true;
					AppGlobals.prefsEditor.putInt("MahjongLastOpenLevel", lastOpenLevel);
					AppGlobals.prefsEditor.commit();
				}
				
				showWinDialog();
			}
			else
			{
				// Tiles remain but none can pair, so the player is asked to reshuffle.
				askReshuffle();
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	private final class TilePos implements Comparable<TilePos>
	{
		/**
		 * Holds a tile's id and slot, plus a priority that collectNearbyTiles sets and
		 * findNearbyTiles sorts by.
		 */
		final int tileId;
		final int layer;
		final int row;
		final int col;
		int priority;

		TilePos(int tileId, int layer, int row, int col)
		{
			this.tileId = tileId;
			this.layer = layer;
			this.row = row;
			this.col = col;
		}

		/**
		 * Orders by id only, for countFreePairs; equals compares all four fields, so a 0 here does
		 * not mean the two are equal.
		 */
		public int compareTo(TilePos other)
		{
			return (tileId - other.tileId);
		}

		@Override
		public boolean equals(Object other)
		{
			if (other instanceof TilePos)
			{
				TilePos that = (TilePos) other;
				return (that.tileId == tileId && that.layer == layer && that.row == row && that.col == col);
			}
			return false;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	void newGame(boolean shuffleExisting)
	{
		logic.setLocked(false);

		// A new game deals the grid from freshly shuffled ids in scan order; shuffleExisting keeps the
		// tiles left on the board. shuffleTiles then mixes the ids on the grid and builds the free list.
		// A new layout starts with no moves to undo.
		if (!shuffleExisting)
		{
			GameUtils.shuffleIds(tileIds);
			logic.reset();
		}

		int row;
		int col;
		int cols;
		int rows;
		int layer;
		int layers;
		int tileIndex;

		tileIndex = 0;

		layers = layout.getLayers();
		cols = layout.getCols();
		rows = layout.getRows();

		// The !shuffleExisting test in the outer loop skips the deal when only reshuffling.
		for (layer = 0; !shuffleExisting && layer < layers; layer++)
		{
			for (row = 0; row < rows; row++)
			{
				for (col = 0; col < cols; col++)
				{
					if (layout.isTilePresent(layer, row, col) && tileIndex < tileIds.length)
					{
						tileGrid[layer][row][col] = tileIds[tileIndex++];
					}
					else
					{
						tileGrid[layer][row][col] = -4;
					}
				}
			}
		}

		// On both paths this mixes the ids on the grid and rebuilds freeTiles and freeMatchCount.
		shuffleTiles(false);

		// A reshuffle checks at once, so a board that is still stuck asks again. A new game posts
		// the check to run after its caller returns, for example after onCreate finishes.
		if (shuffleExisting == true)
		{
			checkGameState();
		}
		else
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					checkGameState();
				}
			});
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Clears any selected tiles and redraws the game board.
	 */
	void clearSelection()
	{
		// Redraws only when something was selected.
		if (selectedTiles.size() > 0)
		{
			selectedTiles.clear();

			drawBoard();
			boardView.invalidate();
		}
	}
	
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Only passes the change to the platform; the board is not laid out again here.
        super.onConfigurationChanged(newConfig);
    }

 	///////////////////////////////////////////////////////////////////////////
	@SuppressLint("SourceLockedOrientationActivity") 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The screen is locked to portrait, either way up as the sensor reports.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  // Full screen
		random = new Random();

		instance = this;
		
		// The interstitial load is started here and completes asynchronously.
		loadInterstitialAd();
        // Must run before initGame, which looks up views in the layout this sets.
        setupBanner();

		lastConfig = getResources().getConfiguration();
		
		initGame();
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onDestroy()
	{
		try
		{
			// The null check covers bitmaps never loaded when initGame stopped early.
			for (int n = 0; n < GameUtils.tileTypes; n++)
			{
				if (tileImages[n] != null)
				{
					tileImages[n].recycle();
					tileImages[n] = null;
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			ex.printStackTrace();
		}	
		
        if (adView != null) 
        {
        	adView.destroy();
  	    }

		// Clearing the static buttons stops them from keeping this activity's views reachable
		// after it is destroyed.
		shuffleButton = null;
		hintButton = null;
		undoButton = null;

		if (boardView != null)
		{
			// Lets the board view let go of what it holds, such as the board bitmap it was given.
			boardView.release();
		}

		super.onDestroy();
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// Callbacks
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back leaves the game: a chance for an interstitial, shown while the game can still host it.
		if (keyCode == KeyEvent.KEYCODE_BACK) showInterstitialAd();
		return super.onKeyDown(keyCode, event);
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onPause()
	{
        // Pauses the banner while the activity is not in front; onResume resumes it.
        if (adView != null) 
        {
        	adView.pause();
        }
		super.onPause();
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onResume()
	{
		super.onResume();
        if (adView != null) 
        {
		    adView.resume();
        }
	}

	///////////////////////////////////////////////////////////////////////////
	int getLayers()
	{
		return (layout.getLayers());
	}

	///////////////////////////////////////////////////////////////////////////
	int getRows()
	{
		return (layout.getRows());
	}

	///////////////////////////////////////////////////////////////////////////
	int getCols()
	{
		return (layout.getCols());
	}

	///////////////////////////////////////////////////////////////////////////
	int getMarginX()
	{
		return (layout.getMarginX());
	}

	///////////////////////////////////////////////////////////////////////////
	int getMarginY()
	{
		return (layout.getMarginY());
	}

	///////////////////////////////////////////////////////////////////////////
	protected boolean isLayerVisible(int layer)
	{
		// Always true here; drawBoard skips any layer for which this returns false.
		return true;
	}

	///////////////////////////////////////////////////////////////////////////
	boolean handleKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false, leaving the key unhandled.
		return false;
	}

	///////////////////////////////////////////////////////////////////////////
	boolean handleKeyUp(int keyCode, KeyEvent event)
	{
		// Returns false, leaving the key unhandled.
		return false;
	}
	
	//////////////////////////////////////////////////////////////////////////
}

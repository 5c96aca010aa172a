/*
 * Keeps removed pairs as a stack of 8-int records and writes them back into MahjongMain.tileGrid
 * on undo; it reads and writes the game's fields directly rather than through copies. showHint
 * scans every cell layer by layer, row by row, and frames the first two free tiles it finds with
 * the same id. reset clears the history together with the locked flag.
 */
package com.bradezo.gamespack.mahjong;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

/**
 * The removed pairs of the current deal, for Undo, and the Hint search.
 */
public class TileMoves
{
	private final MahjongMain game;
	/**
	 * Each record is { id1, layer1, col1, row1, id2, layer2, col2, row2 }, with column before row.
	 */
	private final Vector<int[]> moves;
	private boolean locked;

	///////////////////////////////////////////////////////////////////////////
	public TileMoves(MahjongMain game)
	{
		this.game = game;
		moves = new Vector<int[]>();
	}

	///////////////////////////////////////////////////////////////////////////
	void recordMove(int id1, int layer1, int col1, int row1, int id2, int layer2, int col2, int row2)
	{
		// Parameters take column before row, and undoMove reads them back in that order.
		moves.add(new int[] { id1, layer1, col1, row1, id2, layer2, col2, row2 });
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Puts the last removed pair back into the grid and redraws the board.
	 */
	void undoMove()
	{
		// With no history, undo does nothing, not even a redraw.
		if (moves.isEmpty())
		{
			return;
		}

		int[] move = moves.remove(moves.size() - 1);
		int[][][] grid = game.tileGrid;

		// The grid is indexed [layer][row][col], so move[3] (row) comes before move[2] (column).
		grid[move[1]][move[3]][move[2]] = move[0];
		grid[move[5]][move[7]][move[6]] = move[4];

		// The selection is cleared before the state check, so the check runs with no tile picked.
		game.clearSelection();
		game.checkGameState();
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Finds two free tiles with the same picture and frames them on the board bitmap. The frames last
	 * until the board is drawn again.
	 */
	void showHint()
	{
		int layers = game.getLayers();
		int rows = game.getRows();
		int cols = game.getCols();
		int[][][] grid = game.tileGrid;
		// Position of the first free tile seen of each type, as { layer, row, col }
		int[][] firstFree = new int[GameUtils.tileTypes][];

		for (int layer = 0; layer < layers; layer++)
		{
			for (int row = 0; row < rows; row++)
			{
				for (int col = 0; col < cols; col++)
				{
					int id = grid[layer][row][col];
					// A negative id marks an empty cell; isTileFree is asked only about occupied
					// cells.
					if (id < 0 || !game.isTileFree(layer, row, col))
					{
						continue;
					}

					if (firstFree[id] == null)
					{
						firstFree[id] = new int[] { layer, row, col };
					}
					else
					{
						markTile(firstFree[id][0], firstFree[id][1], firstFree[id][2]);
						markTile(layer, row, col);
						// Stops at the first match, so only one pair is framed; when no pair is
						// free nothing is drawn.
						return;
					}
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Forgets all moves, after the board was dealt again in full, and ends a lock.
	 */
	void reset()
	{
		moves.clear();
		locked = false;
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * While locked (the board is being rebuilt), checkGameState only redraws.
	 */
	void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	///////////////////////////////////////////////////////////////////////////
	boolean isLocked()
	{
		return locked;
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * @return the number of pairs taken off the board, which is 2 x GameUtils.tileTypes once it is clear
	 */
	int getRemovedPairCount()
	{
		return moves.size();
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Frames a tile's face where drawBoard paints it.
	 */
	private void markTile(int layer, int row, int col)
	{
		// Each layer shifts right by tileSpacing, each column adds half a tile, and the final
		// tileSpacing skips the edge to reach the face. With offsetX 10, spacing 4, layer 1,
		// column 2 and width 40 this gives 58.
		int x = game.offsetX + game.tileSpacing * layer + col * (game.tileWidth / 2) + game.tileSpacing;
		// Upper layers move up by tileSpacing each, matching the edge drawn below and left of
		// every face.
		int y = game.offsetY - game.tileSpacing * layer + row * (game.tileHeight / 2);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff00c000);
		paint.setStrokeWidth(game.borderWidth);

		// Draws straight onto the board bitmap, 1 pixel inside the face on each side.
		new Canvas(game.boardBitmap).drawRect(new Rect(x + 1, y + 1, x + game.tileWidth - 1, y + game.tileHeight - 1), paint);
	}
}

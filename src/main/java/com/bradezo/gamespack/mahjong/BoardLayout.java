/*
 * Turns one level's text layers into a boolean grid per layer and reports its size. The
 * constructor scans every layer of the level for the most strings and the longest string, adds one
 * cell to each, and sizes all layers the same, so callers can index any layer with the same
 * bounds. Cells outside a layer's strings stay false. Both margins equal the layer count.
 */
package com.bradezo.gamespack.mahjong;

/**
 * The board shapes, one per level. Each layer is drawn as text on the half-tile grid: one string per
 * half row, one character per half column, '#' where a tile has its top-left cell. A tile covers 2 x 2
 * cells, so neighbours are two characters or two strings apart, and a tile one character and one string
 * off the tiles below rests on four of them. Every layout holds 4 x GameUtils.tileTypes tiles, and the
 * last string of a layer and the longest string hold a tile, so the grid ends one cell after them.
 */
public class BoardLayout
{
	/**
	 * Indexed by level, so valid levels are 0 to 3. Pyramid, for example, holds 80 + 49 + 15 = 144
	 * tiles, which is 4 x 36.
	 */
	public static final String[][][] layouts =
	{
		// Pyramid
		{
			{
				"# # # # # # # #",
				"",
				"# # # # # # # #",
				"",
				"# # # # # # # #",
				"",
				"# # # # # # # #",
				"",
				"# # # # # # # #",
				"",
				"# # # # # # # #",
				"",
				"# # # # # # # #",
				"",
				"# # # # # # # #",
				"",
				"# # # # # # # #",
				"",
				"# # # # # # # #",
			},
			{
				"",
				"",
				"",
				" # # # # # # #",
				"",
				" # # # # # # #",
				"",
				" # # # # # # #",
				"",
				" # # # # # # #",
				"",
				" # # # # # # #",
				"",
				" # # # # # # #",
				"",
				" # # # # # # #",
			},
			{
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"   # # # # #",
				"",
				"   # # # # #",
				"",
				"   # # # # #",
			},
		},
		// Cross
		{
			{
				"      # # # #",
				"",
				"      # # # #",
				"",
				"      # # # #",
				"",
				"      # # # #",
				"",
				"      # # # #",
				"",
				"# # # # # # # # # #",
				"",
				"# # # # # # # # # #",
				"",
				"# # # # # # # # # #",
				"",
				"# # # # # # # # # #",
				"",
				"      # # # #",
				"",
				"      # # # #",
				"",
				"      # # # #",
				"",
				"      # # # #",
				"",
				"      # # # #",
			},
			{
				"",
				"",
				"        # #",
				"",
				"        # #",
				"",
				"        # #",
				"",
				"        # #",
				"",
				"        # #",
				"",
				"  # # # # # # # #",
				"",
				"  # # # # # # # #",
				"",
				"        # #",
				"",
				"        # #",
				"",
				"        # #",
				"",
				"        # #",
				"",
				"        # #",
			},
			{
				"",
				"",
				"",
				"",
				"        # #",
				"",
				"        # #",
				"",
				"        # #",
				"",
				"        # #",
				"",
				"    # # # # # #",
				"",
				"    # # # # # #",
				"",
				"        # #",
				"",
				"        # #",
				"",
				"        # #",
				"",
				"        # #",
			},
		},
		// Towers
		{
			{
				"# # # # # # # # # #",
				"",
				"# # # #     # # # #",
				"",
				"# # # #     # # # #",
				"",
				"# # # #     # # # #",
				"",
				"# # # # # # # # # #",
				"",
				"# # # #     # # # #",
				"",
				"# # # #     # # # #",
				"",
				"# # # #     # # # #",
				"",
				"# # # # # # # # # #",
			},
			{
				"",
				" # # #       # # #",
				"",
				" # # #       # # #",
				"",
				" # # #       # # #",
				"",
				" # # #       # # #",
				"",
				" # # #       # # #",
				"",
				" # # #       # # #",
				"",
				" # # #       # # #",
				"",
				" # # #       # # #",
			},
			{
				"",
				"",
				"",
				"",
				"",
				"",
				" # # #       # # #",
				"",
				" # # #       # # #",
				"",
				" # # #       # # #",
			},
		},
		// Fortress
		{
			{
				"# # # # # # # # # #",
				"",
				"#                 #",
				"",
				"#   # # # # # #   #",
				"",
				"#   # # # # # #   #",
				"",
				"#   # # # # # #   #",
				"",
				"#   # # # # # #   #",
				"",
				"#   # # # # # #   #",
				"",
				"#   # # # # # #   #",
				"",
				"#   # # # # # #   #",
				"",
				"#   # # # # # #   #",
				"",
				"#                 #",
				"",
				"# # # # # # # # # #",
			},
			{
				"#                 #",
				"",
				"",
				"",
				"",
				"     # # # # #",
				"",
				"     # # # # #",
				"",
				"     # # # # #",
				"",
				"     # # # # #",
				"",
				"     # # # # #",
				"",
				"     # # # # #",
				"",
				"     # # # # #",
				"",
				"",
				"",
				"",
				"#                 #",
			},
			{
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"      # # # #",
				"",
				"      # # # #",
				"",
				"      # # # #",
				"",
				"      # # # #",
			},
			{
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"         #",
			},
		},
	};

	/**
	 * Indexed [layer][row][col]; true only at a tile's top-left cell.
	 */
	private final boolean[][][] tiles;
	private final int rows;
	private final int cols;

	///////////////////////////////////////////////////////////////////////////
	public BoardLayout(MahjongMain game, int level)
	{
		// A level outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
		String[][] layers = layouts[level];
		int maxRows = 0;
		int maxCols = 0;

		for (String[] layer : layers)
		{
			// Empty strings still count as rows, which is why the blank half rows are written out.
			maxRows = Math.max(maxRows, layer.length);
			for (String line : layer)
			{
				// Pyramid's bottom line "# # # # # # # #" is 15 characters, the longest in that
				// level.
				maxCols = Math.max(maxCols, line.length());
			}
		}

		// The last tile starts at the final index and needs one more cell for its second half:
		// Pyramid has 19 strings and 15 columns at most, giving a 20 x 16 grid.
		rows = maxRows + 1;
		cols = maxCols + 1;
		// Java fills new arrays with false, so cells past a shorter string or a shorter layer read
		// as empty.
		tiles = new boolean[layers.length][rows][cols];

		for (int layer = 0; layer < layers.length; layer++)
		{
			for (int row = 0; row < layers[layer].length; row++)
			{
				String line = layers[layer][row];
				for (int col = 0; col < line.length(); col++)
				{
					// Every character other than '#', including spaces, leaves the cell false.
					tiles[layer][row][col] = (line.charAt(col) == '#');
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	public int getLayers()
	{
		return tiles.length;
	}

	///////////////////////////////////////////////////////////////////////////
	public int getRows()
	{
		return rows;
	}

	///////////////////////////////////////////////////////////////////////////
	public int getCols()
	{
		return cols;
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Room around the board in tileSpacing units: the 3-D edge of the bottom layer plus the shift of each
	 * upper layer, right and up.
	 */
	public int getMarginX()
	{
		// Equals the layer count, for example 3 for Pyramid and 4 for Fortress.
		return tiles.length;
	}

	///////////////////////////////////////////////////////////////////////////
	public int getMarginY()
	{
		return tiles.length;
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * @return true if a tile of this layer has its top-left cell at (row, col)
	 */
	public boolean isTilePresent(int layer, int row, int col)
	{
		// No bounds check: layer, row and col must be below getLayers, getRows and getCols, or an
		// ArrayIndexOutOfBoundsException is thrown.
		return tiles[layer][row][col];
	}
}

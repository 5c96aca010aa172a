/*
 * Builds a level's board as a rectangle of cells, then keeps playable only the cells that pass a
 * checkerboard test and fall inside a hexagon-shaped column range. The view reads width, height
 * and cells directly to draw and fill the board.
 */
package app.blocks;

import android.content.Context;

import l5.AppGlobals.CellState;

/**
 * 网格数据：按等级生成六边形盘面。
 */
class BoardGrid {

    public Cell[][] cells;
    public int width;
    public int height;

    public BoardGrid(Context context, int level) {
        this.width = level * 4 - 3;
        this.height = level * 2 - 1;
        cells = new Cell[height][width];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                cells[row][col] = new Cell(context);
            }
        }
// 棋盘格：(level+row+col) 为偶数的格子 GONE；其余在六边形列范围内为空格，范围外 INVISIBLE
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                Cell cell = cells[row][col];
                int parity = (level + row + col) % 2;
if (parity == 0) { cell.setState(CellState.GONE); continue; }
                // upper grows by one per row up to the middle row (level−1), then shrinks again.
                // For level 5 (17 columns, 9 rows), row 0 spans columns 4 to 12, and row 4 spans 0
                // to 16.
                int upper = (row < level) ? row : (level - 1) * 2 - row;
                int colStart = (level - 1) - upper;
                int colEnd = level * 3 - 3 + upper;
                if (col >= colStart && col <= colEnd) {
                    cell.setState(CellState.STATE_EMPTY);
                } else {
                    cell.setState(CellState.INVISIBLE);
                }
            }
        }

    }

}

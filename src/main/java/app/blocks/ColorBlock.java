/*
 * Creates one draggable piece. It takes the level's shape matrix, gives every nonzero entry the
 * same random opaque color, and marks zero entries INVISIBLE or GONE by a checkerboard rule.
 * filledCount holds how many cells carry color, and rows and cols give the matrix size.
 */
package app.blocks;

import android.content.Context;

import java.util.Random;

import l5.AppGlobals.CellState;

/**
 * 一个色块：按等级取形状矩阵，随机颜色；记录行列数与有色格数。
 */
public class ColorBlock {

    public Cell[][] cells;
    public int filledCount;
    public int pureColor;
    public int rows;
    public int cols;

    public ColorBlock(Context context, int level) {
        int [][] matrix = LevelLayouts.forLevel(level);
        Random random = new Random();
        int alpha = 0xFF << 24;
        // nextInt(255) yields 0 to 254, so no channel reaches full intensity.
        int red = random.nextInt(255) << 16;
        int green = random.nextInt(255) << 8;
        int blue = random.nextInt(255);
        pureColor = alpha | red | green | blue;
        rows = matrix.length;
        // The matrix needs at least one row, since its first row sets the column count.
        cols = matrix[0].length;
        filledCount = 0;
        cells = new Cell[rows][cols];
// parity: row parity of the first row whose first column is filled
        int parity = 0;
        for (int row0 = 0; row0 < rows; row0++) {
            if (matrix[row0][0] != 0) {
                parity = row0 % 2;
                break;
            }
        }
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                Cell cell = new Cell(context);
                if (matrix[row][col] != 0) {
                    filledCount++;
                    cell.setState(CellState.STATE_HAS_COLOR);
                    cell.setColor(pureColor);
                } else {
                    // Example: with parity 1, the empty cell at row 0, column 1 becomes INVISIBLE
                    // and the one at row 0, column 0 becomes GONE.
                    if (((col + row) % 2) == parity) {
                        cell.setState(CellState.INVISIBLE);
                    } else {
                        cell.setState(CellState.GONE);
                    }
                }
                cells[row][col] = cell;
            }
        }
    }
}

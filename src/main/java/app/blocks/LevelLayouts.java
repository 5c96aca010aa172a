/*
 * Picks a random piece shape for the hexagon board, limited by level. forLevel filters the fixed
 * table by number of filled cells and draws uniformly from the shapes that pass, using one shared
 * Random.
 */
package app.blocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 色块形状表：按等级随机取一个形状。
 * Shapes use the board's doubled columns: row neighbours are 2 columns apart, diagonal neighbours
 * one row and one column away. Every shape has a filled cell in column 0.
 */
public class LevelLayouts {

    /**
     * Filled cells per shape run from 1 (the single cell) to 6 (the last ring shape), so the level
     * decides which sizes can appear.
     */
    private static final int[][][] SHAPES = {
            {{1}},
            {{1, 0, 1}},
            {{1, 0}, {0, 1}},
            {{0, 1}, {1, 0}},
            {{0, 1, 0}, {1, 0, 1}},
            {{1, 0, 1}, {0, 1, 0}},
            {{1, 0, 1, 0, 1}},
            {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}},
            {{0, 0, 1}, {0, 1, 0}, {1, 0, 0}},
            {{0, 1}, {1, 0}, {0, 1}},
            {{1, 0}, {0, 1}, {1, 0}},
            {{1, 0, 1, 0, 1, 0, 1}},
            {{1, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}},
            {{0, 0, 0, 1}, {0, 0, 1, 0}, {0, 1, 0, 0}, {1, 0, 0, 0}},
            {{0, 1, 0, 1}, {1, 0, 1, 0}},
            {{1, 0, 1, 0}, {0, 1, 0, 1}},
            {{0, 1, 0}, {1, 0, 1}, {0, 1, 0}},
            {{1, 0, 1, 0, 1, 0, 1, 0, 1}},
            {{1, 0, 0, 0, 0}, {0, 1, 0, 0, 0}, {0, 0, 1, 0, 0}, {0, 0, 0, 1, 0}, {0, 0, 0, 0, 1}},
            {{0, 0, 0, 0, 1}, {0, 0, 0, 1, 0}, {0, 0, 1, 0, 0}, {0, 1, 0, 0, 0}, {1, 0, 0, 0, 0}},
            {{0, 1, 0, 1, 0}, {1, 0, 1, 0, 1}},
            {{1, 0, 1, 0, 1}, {0, 1, 0, 1, 0}},
            {{0, 1, 0, 1, 0}, {1, 0, 0, 0, 1}, {0, 1, 0, 1, 0}},
    };

    private static final Random random = new Random();

    /**
     * Larger boards get larger pieces: up to level - 1 cells (4 at level 5, 6 at level 7).
     */
    public static int[][] forLevel(int level) {
        List<int[][]> fitting = new ArrayList<>();
        for (int[][] shape : SHAPES) {
            // Level 5 keeps the shapes of 1 to 4 cells; level 7 or higher keeps every shape, since
            // the largest has 6.
            if (countFilled(shape) <= level - 1) {
                fitting.add(shape);
            }
        }
        // At level 1 or lower nothing fits, and nextInt(0) throws IllegalArgumentException.
        return fitting.get(random.nextInt(fitting.size()));
    }

    /**
     * Any non-zero entry counts as filled, not only 1.
     */
    private static int countFilled(int[][] shape) {
        int count = 0;
        for (int[] row : shape) {
            for (int cell : row) {
                if (cell != 0) {
                    count++;
                }
            }
        }
        return count;
    }
}

/*
 * Holds the fixed sum game grid: five columns by six rows.
 */
package sumgame;

public final class SumGameConfig {
    /**
     * Grid size of the sum game: {columns, rows}.
     */
    public static final int[] gridSize = {5, 6};
}

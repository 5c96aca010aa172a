/*
 * Follows the boundary of the filled region in a row-major int grid, where any nonzero value
 * counts as filled, by a marching-squares walk over the grid's corner points. Corners run from 0
 * to width and 0 to height; cellCorner encodes the four cells around a corner as a 4-bit value,
 * and trace turns each value into a move until the walk returns to its start. findStart picks the
 * first filled cell and traces from its upper-left corner, and the moves come back as an Outline.
 */
package app.dots.solver;

import java.util.ArrayList;

public class PerimeterTracer {
    /**
     * Static, so it holds the move count of the most recent trace on any instance.
     */
    public static int stepCount;
    private final int width;
    private final int height;
    private final int[] grid;

    public PerimeterTracer(int width, int height, int[] grid) {
        this.width = width;
        this.height = height;
        this.grid = grid;
    }

    /**
     * Cells are addressed 1-based here; anything outside 1..width and 1..height counts as empty,
     * so the area beyond the grid acts as an empty border.
     */
    private boolean isFilled(int pX, int pY) {
        boolean filled = false;

        if ((pX > 0) && (pX <= width) && pY > 0 && pY <= height) {
            int cellIndex = (pY - 1) * width + (pX - 1);
            if (grid[cellIndex] != 0) {

                filled = true;
            }
        }

        return filled;
    }

    /**
     * Bit 1 is cell (pX, pY), 2 is (pX+1, pY), 4 is (pX, pY+1) and 8 is (pX+1, pY+1) in isFilled's
     * 1-based terms; 0 means no filled neighbour and 15 means all four, neither of which lies on a
     * boundary.
     */
    private int cellCorner(int pX, int pY) {
        int corner = 0;


        if (isFilled(pX, pY)) {

            corner += 1;
        }


        if (isFilled(pX + 1, pY)) {

            corner += 2;
        }


        if (isFilled(pX, pY + 1)) {

            corner += 4;
        }


        if (isFilled(pX + 1, pY + 1)) {

            corner += 8;
        }
        return corner;
    }

    /**
     * Cell i maps to corner (i % width, i / width), whose bit-8 neighbour is cell i itself; the
     * other three neighbours come earlier in row-major order and are empty, so the start corner's
     * value is exactly 8 and the first move is S. Returns null when no cell is filled.
     */
    public Outline findStart() {
        int size = width * height;
        for (int i = 0; i < size; i++) {
            if (grid[i] != 0) {
                int pX = i % width;
                int pY = i / width;
                return trace(pX, pY);
            }
        }
        return null;
    }

    /**
     * Coordinates outside the grid are clamped to its edge before the check, so (-3, 2) is traced
     * from (0, 2).
     */
    public Outline trace(int pX, int pY) {

        if (pX < 0) {
            pX = 0;
        }
        if (pX > width) {
            pX = width;
        }
        if (pY < 0) {
            pY = 0;
        }
        if (pY > height) {
            pY = height;
        }
        int corner = cellCorner(pX, pY);
        if (corner == 0 || corner == 15) {
            throw new IllegalArgumentException(String
                    .format("Supplied initial coordinates (%d, %d) do not lie on a perimeter.",
                            pX, pY));
        }

        ArrayList<Direction> steps = new ArrayList<Direction>();

        Direction lastMove = null;
        stepCount = 0;
        int cX = pX;
        int cY = pY;
        // Each pass reads the corner, chooses a move and steps by its dx and dy; the walk stops on
        // returning to the start corner. On the first pass lastMove is null, so a saddle at the
        // start takes the else branch.
        do {

            switch (cellCorner(cX, cY)) {
                case 1:
                    lastMove = Direction.N;
                    break;
                case 2:
                    lastMove = Direction.E;
                    break;
                case 3:
                    lastMove = Direction.E;
                    break;
                case 4:
                    lastMove = Direction.W;
                    break;
                case 5:
                    lastMove = Direction.N;
                    break;
                // Saddle with only cells 2 and 4 filled: the previous move decides the way out, so
                // the walk does not cross between the two cells.
                case 6:
                    if (lastMove == Direction.N) {
                        lastMove = Direction.W;
                    } else {
                        lastMove = Direction.E;
                    }
                    break;
                case 7:
                    lastMove = Direction.E;
                    break;
                case 8:
                    lastMove = Direction.S;
                    break;
                // The other saddle, cells 1 and 8 only, decided by the previous move in the same
                // way.
                case 9:
                    if (lastMove == Direction.E) {
                        lastMove = Direction.N;
                    } else {
                        lastMove = Direction.S;
                    }
                    break;
                case 10:
                    lastMove = Direction.S;
                    break;
                case 11:
                    lastMove = Direction.S;
                    break;
                case 12:
                    lastMove = Direction.W;
                    break;
                case 13:
                    lastMove = Direction.N;
                    break;
                case 14:
                    lastMove = Direction.W;
                    break;
                case 0:
                case 15:
                    // Corners 0 and 15 do not lie on a perimeter.
                default:
                    throw new IllegalStateException();
            }
            steps.add(lastMove);
            cX += lastMove.dx;
            cY += lastMove.dy;
            stepCount++;
        }
        while (cX != pX || cY != pY);
        // The outline stores the start with Y negated.
        return new Outline(pX, -pY, steps);
    }
}

/*
 * Each constant stores its x and y step; diagonals change both by one, so NE is (1, -1).
 */
package app.dots.solver;

/**
 * The eight one-step moves on the pixel lattice, in screen coordinates (y grows downward).
 */
public enum Direction {
    N(0, -1),
    NE(1, -1),
    E(1, 0),
    SE(1, 1),
    S(0, 1),
    SW(-1, 1),
    W(-1, 0),
    NW(-1, -1);

    public final int dx;
    public final int dy;

    Direction(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
}

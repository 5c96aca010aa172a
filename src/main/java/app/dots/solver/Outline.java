/*
 * Records a path as a start point plus a sequence of Direction steps, deriving the end point and a
 * length in which a step that moves on both axes counts less than a straight one. Equality and
 * hashing depend on start and steps only, since the end follows from them.
 */
package app.dots.solver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stores information about a traced perimeter.
 */
public class Outline {

    /**
     * About -0.293; added to 1 it makes each step with both dx and dy nonzero count as sqrt(2)/2.
     */
    private static final double CORNER_ADJUST = (Math.sqrt(2) / 2.0) - 1;
    private final int startX;
    private final int startY;
    private final int endX;
    private final int endY;
    private final double length;
    private final Direction[] steps;
    private final List<Direction> stepList;

    public Outline(int pX, int pY, Direction[] moves) {
        startX = pX;
        startY = pY;
        // This private copy backs equals, hashCode and toString.
        steps = moves.clone();
        stepList = Collections.unmodifiableList(Arrays.asList(moves));

        int cX = pX;
        int cY = pY;
        int diagonalCount = 0;
        for (Direction step : moves) {
            cX += step.dx;
            cY += step.dy;
            if (step.dx != 0 && step.dy != 0) {
                diagonalCount += 1;
            }
        }
        endX = cX;
        endY = cY;

        // Example: 4 steps of which 2 are diagonal give 4 + 2 × -0.293 ≈ 3.41.
        length = moves.length + (diagonalCount * CORNER_ADJUST);
    }

    public Outline(int pX, int pY, List<Direction> moves) {
        this(pX, pY, moves.toArray(new Direction[moves.size()]));
    }

    public List<Direction> getStepList() {
        return stepList;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof Outline)) {
            return false;
        }

        Outline other = (Outline) o;

        if (startX != other.startX) {
            return false;
        }
        if (startY != other.startY) {
            return false;
        }
        if (endX != other.endX) {
            return false;
        }
        if (endY != other.endY) {
            return false;
        }

        return Arrays.equals(steps, other.steps);
    }

    @Override
    public int hashCode() {
        // End coordinates are left out because equal starts and steps already imply equal ends.
        int hash = startX;
        hash ^= startY * 7;
        hash ^= Arrays.hashCode(steps);

        return hash;
    }

    @Override
    public String toString() {
        return "X: " + startX + ", Y: " + startY + " " + Arrays.toString(steps);
    }
}

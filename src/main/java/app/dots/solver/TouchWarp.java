/*
 * Bends a 21 by 21 grid of points laid over a bitmap toward the latest touch position. setupGrid
 * runs first, filling the undistorted grid and the working copy and resetting the matrices; each
 * onTouch then maps the touch into grid space and recomputes warpedPoints from the undistorted
 * grid, so warps do not accumulate.
 */
package app.dots.solver;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

public class TouchWarp {
    /**
     * Interleaved x, y pairs, with point (col, row) at index 2 * (row * 21 + col); 21 points per
     * side give 20 cells.
     */
    public static final float[] warpedPoints = new float[21 * 21 * 2];
    private static final float[] originalPoints = new float[21 * 21 * 2];
    private static final Matrix forwardMatrix = new Matrix();
    private static final Matrix inverseMatrix = new Matrix();
    /**
     * A starting value that a real touch normally does not map to, so the first touch recomputes
     * the warp.
     */
    private static int lastCellX = -9999;
    private static int lastCellY;

    public static void setupGrid(Bitmap bitmap) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        int i = 0;
        for (int y = 0; y <= 20; y++) {
            float fy = y * height / 20;
            for (int x = 0; x <= 20; x++, i++) {
                float fx = x * width / 20;
                setGridPoint(warpedPoints, i, fx, fy);
                setGridPoint(originalPoints, i, fx, fy);
            }
        }
        // An identity transform, so its inverse is identity too and touches map to grid space
        // unchanged.
        forwardMatrix.setTranslate(0, 0);
        forwardMatrix.invert(inverseMatrix);
    }

    public static Matrix getMatrix() {
        return forwardMatrix;
    }

    public static void onTouch(MotionEvent e) {
        float[] pt = new float[2];
        pt[0] = e.getX();
        pt[1] = e.getY();
        inverseMatrix.mapPoints(pt);
        // Truncation means moves that stay on the same whole-pixel position skip the recompute.
        int cellX = (int) pt[0];
        int cellY = (int) pt[1];

        if (lastCellX != cellX || lastCellY != cellY) {
            lastCellX = cellX;
            lastCellY = cellY;
            warpPoints(pt[0], pt[1]);
        }
    }

    private static void setGridPoint(float[] array, int i, float x, float y) {
        array[i * 2 + 0] = x;
        array[i * 2 + 1] = y;
    }

    private static void warpPoints(float px, float py) {
        float[] orig = originalPoints;
        float[] warped = warpedPoints;
        for (int i = 0; i < warped.length; i += 2) {
            float ox = orig[i + 0];
            float oy = orig[i + 1];
            float ax = px - ox;
            float ay = py - oy;
            float lSq = ax * ax + ay * ay;
            // m equals 10000 / d³ for distance d, and the tiny terms keep d = 0 from dividing by
            // zero. Points within about 21.5 px get m ≥ 1 and snap to the touch; at d = 50, m =
            // 0.08 and the point moves 4 px toward it.
            float m = 10000 / (lSq + 0.000001f) / ((float) Math.sqrt(lSq) + 0.000001f);
            if (m >= 1) {
                warped[i + 0] = px;
                warped[i + 1] = py;
            } else {
                warped[i + 0] = ox + ax * m;
                warped[i + 1] = oy + ay * m;
            }
        }
    }
}

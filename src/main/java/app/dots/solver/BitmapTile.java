/*
 * Wraps a bitmap with a numeric id and a start and end point. Ids come from a static counter that
 * each constructor call takes and increments, and resetInstanceCount restarts it at 0, so ids are
 * unique only between resets. Width and height are read once at construction and still answer
 * after recycle.
 */
package app.dots.solver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class BitmapTile {
    private static int instanceCount;
    private final int id;
    private Bitmap bitmap;

    private int width;

    private int height;
    private int startX = 0;
    private int startY = 0;
    private int endX = 0;
    private int endY = 0;

    public BitmapTile(Bitmap bitmap, Point start, Point end) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        this.bitmap = bitmap;
        this.id = instanceCount;
        instanceCount++;
        this.startX = start.x;
        this.startY = start.y;
        this.endX = end.x;
        this.endY = end.y;

        this.height = this.bitmap.getHeight();
        this.width = this.bitmap.getWidth();


    }

    public static void resetInstanceCount() {
        instanceCount = 0;
    }

    /**
     * Frees the pixel memory and drops the reference; getBitmap then returns null.
     */
    public void recycle() {
        bitmap.recycle();
        bitmap = null;
    }

    public int getEndX() {
        return endX;
    }

    public int getEndY() {
        return endY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getStartX() {
        return startX;
    }

    /**
     * Only the start point can be moved; the end stays as given to the constructor.
     */
    public void setStartX(int xLoc) {
        this.startX = xLoc;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int yLoc) {
        this.startY = yLoc;
    }
}

/*
 * Wraps a bitmap with an id from a resettable static counter and start and end points, and adds a
 * rotation angle and a way to swap the bitmap. Width and height are final and taken from the first
 * bitmap, so they do not follow a bitmap set later.
 */
package app.dots.solver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class RotatedBitmapTile {
    private static int instanceCount;
    private final int id;
    private final int height;
    private final int width;
    private Bitmap bitmap;
    private int startX = 0;
    private int startY = 0;
    private int endX = 0;
    private int endY = 0;
    private float rotation;

    public RotatedBitmapTile(Bitmap bitmap, Point start, Point end) {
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
     * Afterwards getBitmap returns null.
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


    public float getRotation() {
        return rotation;
    }

    /**
     * Only exactly 360 wraps to 0; values such as 450 or -90 are kept as given.
     */
    public void setRotation(float rot) {
        rotation = rot;
        if (rotation == 360) {
            rotation = 0;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The current bitmap is recycled before the new one is stored, so callers must not draw the
     * old one afterwards.
     */
    public void setBitmap(Bitmap mutableBitmap) {
        bitmap.recycle();
        this.bitmap = mutableBitmap;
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

    public void setStartX(int newStartX) {
        this.startX = newStartX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int newStartY) {
        this.startY = newStartY;

    }
}

/*
 * Holds a bitmap together with a copy of all its pixels as packed ARGB ints, one row of width ints
 * after another, so pixel (x, y) sits at y * width + x. Ids follow a static counter: each
 * construction takes the next number until resetInstanceCount sets it back to 0.
 */
package app.dots.solver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class PixelBuffer {
    private static int instanceCount;
    private final int id;
    private Bitmap bitmap;
    int[] pixels;
    int pixelCount;

    private int width;

    private int height;
    private int startX = 0;
    private int startY = 0;
    private int endX = 0;
    private int endY = 0;
    private boolean isActive = true;
    private boolean isEnabled = true;

    public PixelBuffer(Bitmap bitmap, Point start, Point end) {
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
        pixelCount = height * width;
        pixels = new int[pixelCount];
        this.bitmap.getPixels(pixels,0,width,0,0,width,height);


    }

    public static void resetInstanceCount() {
        instanceCount = 0;
    }

    /**
     * Releases both the bitmap and the pixel copy; pixelCount keeps its old value.
     */
    public void recycle() {
        bitmap.recycle();
        bitmap = null;
        pixels = null;
    }


    public Bitmap getBitmap() {
        return bitmap;
    }


}

/*
 * Draws a scratch-card game surface and turns touches into erasing strokes. configureScratch must
 * run first: it sizes the play area from ScratchMain's display metrics and builds the shared path
 * and transparent paint. onSizeChanged then calls resetScratchArea, which fills the layers with a
 * random picture from AppGlobals.pDrawables. onTouchEvent builds a smoothed path through
 * startStroke, continueStroke and endStroke, and onDraw paints that path onto whichever layer
 * bitmapCanvas targets before drawing the layers, so the cover loses pixels as the finger moves.
 * Every touch also goes to TouchWarp, whose grid and matrix bend the picture in PICTURE_HIDE mode.
 */
package com.bradezo.gamespack.scratch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bradezo.gamespack.scratch.ScratchMain.PictureType;

import app.dots.solver.TouchWarp;

import java.util.LinkedList;
import java.util.Random;

import l5.AppGlobals;

/**
 * Scratch surface with two modes. In PICTURE_HIDE a warped picture lies under an opaque overlay
 * (overlayBitmap) that strokes erase. In the other modes a recolored copy (bitmapColor) covers
 * the original picture, and strokes erase that copy.
 */
public class ScratchView extends View {

    /**
     * Each bitmap assigned here is also added to bitmapPool, so resetScratchArea can still recycle
     * it after the field has been replaced.
     */
    Bitmap pictureBitmap, overlayBitmap, bitmapColor;
    Paint bitmapPaint = new Paint();
    public static Context appContext;
    /**
     * Size of the scratch area in pixels, shared by all instances; both stay 0 until
     * configureScratch runs, and every layer bitmap is created at this size.
     */
    static int areaWidth;
    static int areaHeight;
    static ViewGroup.LayoutParams layoutParams;
    /**
     * Last point accepted into the path; continueStroke measures movement from here and endStroke
     * finishes the path at it.
     */
    private float lastX;
    private float lastY;
    /**
     * Static and shared by every instance: SRC mode with a transparent color writes transparent
     * pixels, so each stroke clears the layer under it instead of painting on it.
     */
    static Xfermode clearXfermode;
    private static Path scratchPath;
    /**
     * Set on ACTION_UP so the next onDraw in PICTURE_HIDE mode replays lastEvent through TouchWarp
     * once.
     */
    private boolean needsRedraw;
    MotionEvent lastEvent;
    public static Paint strokePaint;
    /**
     * Target of the strokes: the overlay in PICTURE_HIDE mode, the recolored copy otherwise; null
     * while resetScratchArea rebuilds the layers.
     */
    private Canvas bitmapCanvas;

    /**
     * 4x5 matrix in ColorMatrix order, one row per output channel R, G, B, A. The three color rows
     * carry the same weights, so every pixel comes out gray, and the last row keeps alpha as is.
     * toGrayscale rewrites the first three columns of the color rows before each use.
     */
    float[] colorMatrix = new float[]{
            0.3f, 0.59f, 0.11f, 0, 0,
            0.3f, 0.59f, 0.11f, 0, 0,
            0.3f, 0.59f, 0.11f, 0, 0,
            0f, 0f, 0f, 1f, 0f};
    Paint filterPaint = new Paint();
    ColorFilter grayFilter;
    Bitmap grayBitmap;
    Canvas grayCanvas;
    Random random;
    /**
     * Bitmaps made for the current layers; resetScratchArea empties it from the end and recycles
     * each entry.
     */
    LinkedList<Bitmap> bitmapPool;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        random = new Random();
        bitmapPool = new LinkedList<Bitmap>();
    }

    /**
     * Until this runs, scratchPath and strokePaint are null and the stroke methods do nothing. The
     * area is the screen minus the brush button and banner heights: a 1920 px tall screen with a
     * 150 px button and a 50 px banner gives 1720 px.
     */
    public static void configureScratch() {
        layoutParams = ScratchMain.brushButton.getLayoutParams();
        areaHeight = ScratchMain.displayMetrics.heightPixels
                - layoutParams.height
                - ScratchMain.bannerHeight;
        areaWidth = ScratchMain.displayMetrics.widthPixels;
        scratchPath = new Path();
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        clearXfermode = new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC);
        strokePaint.setXfermode(clearXfermode);
        strokePaint.setStrokeWidth(ScratchMain.strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(Color.TRANSPARENT);
    }

    /**
     * Adds a point only after a move of 4 px or more along either axis, curving to the midpoint
     * with the last point as control, which smooths the line. From (10,10), a move to (16,11) adds
     * quadTo(10,10, 13,10.5) and makes (16,11) the last point; a move to (12,13) is ignored and
     * (10,10) stays.
     */
    private void continueStroke(float x, float y) {
        if (scratchPath == null) return;

        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4.0f || dy >= 4.0f) {
            scratchPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Starts a new path at the touch point, dropping any unfinished stroke.
     */
    private void startStroke(float x, float y) {
        if (scratchPath != null) {
            scratchPath.reset();
            scratchPath.moveTo(x, y);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Closes the path at the last accepted point, stamps it into the target layer, then clears it
     * so onDraw stops redrawing it. If bitmapCanvas is null, drawPath throws NullPointerException,
     * which onTouchEvent swallows.
     */
    private void endStroke() {
        if ((scratchPath != null) && (strokePaint != null)) {
            scratchPath.lineTo(lastX, lastY);
            bitmapCanvas.drawPath(scratchPath, strokePaint);
            scratchPath.reset();
        }
    }

    /**
     * Draws the picture through colorMatrix into a new ARGB_8888 bitmap of the same size, kept in
     * bitmapPool. Each output channel is the same weighted sum of R, G and B: with 0.3, 0.59 and
     * 0.11, a pixel (200,100,50) gives 60+59+5.5, about 124 in all three. In PICTURE_COLOR mode
     * the weights are fresh random values in [0,1), so each reset gives a different brightness.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        grayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmapPool.add(grayBitmap);

        if (ScratchMain.selectedPicture == PictureType.PICTURE_COLOR) {
            colorMatrix[10] = colorMatrix[5] = colorMatrix[0] = random.nextFloat();
            colorMatrix[11] = colorMatrix[6] = colorMatrix[1] = random.nextFloat();
            colorMatrix[12] = colorMatrix[7] = colorMatrix[2] = random.nextFloat();
        } else {
            colorMatrix[10] = colorMatrix[5] = colorMatrix[0] = 0.3f;
            colorMatrix[11] = colorMatrix[6] = colorMatrix[1] = 0.59f;
            colorMatrix[12] = colorMatrix[7] = colorMatrix[2] = 0.11f;
        }
        grayFilter = new ColorMatrixColorFilter(colorMatrix);

        filterPaint.setColorFilter(grayFilter);

        grayCanvas = new Canvas(grayBitmap);
        grayCanvas.drawBitmap(bmpOriginal, 0, 0, filterPaint);
        return grayBitmap;
    }


    /**
     * Draws the picture and then its cover at the origin, without the TouchWarp matrix, so
     * whatever strokes erased from the cover shows the picture below.
     */
    public void drawPictures(Canvas canvas) {
        if (ScratchMain.selectedPicture == PictureType.PICTURE_HIDE) {
            canvas.drawBitmap(pictureBitmap, 0, 0, null);
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        } else {
            canvas.drawBitmap(pictureBitmap, 0, 0, null);
            canvas.drawBitmap(bitmapColor, 0, 0, null);
        }
    }

    /**
     * Recycles every pooled bitmap and rebuilds the layers for the current mode. On any exception,
     * or when memory runs out, it retries once after a GC. A second failure is swallowed, which can
     * leave pictureBitmap null until onDraw calls this again.
     */
    public void resetScratchArea() {
        // The view's own context, not the static appContext field, supplies the resources here.
        Context appContext=getContext();
        while (!bitmapPool.isEmpty()) {
            bitmapPool.removeLast().recycle();
        }
        if (pictureBitmap != null) {
            pictureBitmap.recycle();
            pictureBitmap = null;
        }
        if (bitmapColor != null) {
            bitmapColor.recycle();
            bitmapColor = null;
        }
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        bitmapCanvas = null;
        Bitmap decodedBitmap;
        System.gc();
        try {
            overlayBitmap = Bitmap.createBitmap(areaWidth, areaHeight, Bitmap.Config.ARGB_8888);
            bitmapPool.add(overlayBitmap);
            // Gray and color modes: the full picture sits under its toned copy, and strokes erase
            // the copy; the overlay is filled here but onDraw does not draw it in these modes.
            if ((ScratchMain.selectedPicture == PictureType.PICTURE_GRAY) ||
                    (ScratchMain.selectedPicture == PictureType.PICTURE_COLOR)) {
                decodedBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                        AppGlobals.pDrawables.get(random.nextInt(AppGlobals.pDrawables.size())));
                pictureBitmap = Bitmap.createScaledBitmap(decodedBitmap, areaWidth, areaHeight, true);
                bitmapPool.add(pictureBitmap);
                Bitmap grayPicture = toGrayscale(pictureBitmap);
                bitmapColor = Bitmap.createScaledBitmap(grayPicture, areaWidth, areaHeight, false);
                bitmapPool.add(bitmapColor);
                // The decoded and toned bitmaps only feed the scaled copies, so they are recycled
                // at once.
                decodedBitmap.recycle();
                grayPicture.recycle();
                bitmapCanvas = new Canvas(bitmapColor);
                overlayBitmap.eraseColor(0xff8888ff);
            } else {
                // OR with 0xff000000 sets the alpha byte to full, so the random cover color is
                // opaque and hides the picture completely.
                overlayBitmap.eraseColor(random.nextInt() | 0xff000000);
                // Strokes erase the overlay in this mode, uncovering the warped picture drawn
                // under it.
                bitmapCanvas = new Canvas(overlayBitmap);
                decodedBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                        AppGlobals.pDrawables.get(random.nextInt(AppGlobals.pDrawables.size())));
                pictureBitmap = Bitmap.createScaledBitmap(decodedBitmap, areaWidth, areaHeight, true);
                bitmapPool.add(pictureBitmap);
                decodedBitmap.recycle();
            }
            // Runs after pictureBitmap is replaced, so the grid is set up from the current picture.
            TouchWarp.setupGrid(pictureBitmap);
            // Drops any stroke begun on the old layers so it is not drawn onto the new ones.
            scratchPath.reset();
            invalidate();
        } catch (Exception | OutOfMemoryError e) {
            try {
                System.gc();
                overlayBitmap = Bitmap.createBitmap(areaWidth, areaHeight, Bitmap.Config.ARGB_8888);
                bitmapPool.add(overlayBitmap);

                if ((ScratchMain.selectedPicture == PictureType.PICTURE_GRAY) ||
                        (ScratchMain.selectedPicture == PictureType.PICTURE_COLOR)) {
                    decodedBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                            AppGlobals.pDrawables.get(random.nextInt(AppGlobals.pDrawables.size())));
                    pictureBitmap = Bitmap.createScaledBitmap(decodedBitmap, areaWidth, areaHeight, true);
                    bitmapPool.add(pictureBitmap);
                    Bitmap grayPicture = toGrayscale(pictureBitmap);
                    bitmapColor = Bitmap.createScaledBitmap(grayPicture, areaWidth, areaHeight, false);
                    bitmapPool.add(bitmapColor);
                    decodedBitmap.recycle();
                    grayPicture.recycle();
                    bitmapCanvas = new Canvas(bitmapColor);
                    overlayBitmap.eraseColor(0xff8888ff);
                } else {
                    overlayBitmap.eraseColor(random.nextInt() | 0xff000000);
                    bitmapCanvas = new Canvas(overlayBitmap);
                    decodedBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                            AppGlobals.pDrawables.get(random.nextInt(AppGlobals.pDrawables.size())));
                    pictureBitmap = Bitmap.createScaledBitmap(decodedBitmap, areaWidth, areaHeight, true);
                    bitmapPool.add(pictureBitmap);
                    decodedBitmap.recycle();
                }
                TouchWarp.setupGrid(pictureBitmap);

                scratchPath.reset();
                invalidate();
            } catch (Exception | OutOfMemoryError e2) {
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // No layers yet, on the first frame or after a failed reset: rebuild and draw nothing
            // this frame; a successful reset calls invalidate, so the next frame draws.
            if (pictureBitmap == null) {
                resetScratchArea();
            } else if (ScratchMain.selectedPicture == PictureType.PICTURE_HIDE) {

                // The warp matrix applies to both the mesh picture and the overlay drawn after it,
                // so the cover moves with the picture.
                canvas.concat(TouchWarp.getMatrix());
                // A 20 by 20 mesh means TouchWarp.warpedPoints must hold 21 by 21 vertices, 882
                // floats as x,y pairs.
                canvas.drawBitmapMesh(pictureBitmap, 20, 20, TouchWarp.warpedPoints, 0, null, 0, null);

                // Paints the stroke in progress into the overlay every frame, so erasing shows
                // while the finger is still down; endStroke stamps the final path.
                bitmapCanvas.drawPath(scratchPath, strokePaint);
                canvas.drawBitmap(overlayBitmap, 0, 0, bitmapPaint);
                if (needsRedraw) {
                    // Happens once per ACTION_UP: the stored event, moved to (0,0), goes through
                    // TouchWarp again and another frame is requested to show the result.
                    lastEvent.setLocation(0, 0);
                    TouchWarp.onTouch(lastEvent);
                    needsRedraw = false;
                    invalidate();
                }
            } else {
                canvas.drawBitmap(pictureBitmap, 0, 0, bitmapPaint);
                bitmapCanvas.drawPath(scratchPath, strokePaint);
                canvas.drawBitmap(bitmapColor, 0, 0, bitmapPaint);
            }
        } catch (NullPointerException e) {
            android.util.Log.d("ERRORRRRRRRRRRRR", "Null PointerException");
        } catch (RuntimeException r) {
            System.gc();
            resetScratchArea();
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            configureScratch();
            overlayBitmap = Bitmap.createBitmap(areaWidth, areaHeight, Bitmap.Config.ARGB_8888);
            bitmapPool.add(overlayBitmap);
            bitmapCanvas = new Canvas(overlayBitmap);
            // Each size change restarts in PICTURE_HIDE mode; resetScratchArea then recycles the
            // overlay just made, since it is in bitmapPool, and builds new layers.
            ScratchMain.selectedPicture = PictureType.PICTURE_HIDE;
            resetScratchArea();
        } catch (NullPointerException n) {
            android.util.Log.d("ERRORRRRRRRRRRRR", "Null PointerException");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int action = event.getAction();
            // Coordinates are truncated to whole pixels before they reach the path.
            int X = (int) event.getX();
            int Y = (int) event.getY();
            // A copy: the framework recycles the event itself once it has been delivered.
            lastEvent = MotionEvent.obtain(event);
            // TouchWarp sees every event, whatever its action, before the stroke logic.
            TouchWarp.onTouch(event);
            // Other actions, such as ACTION_CANCEL, leave the path as it is.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(X, Y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueStroke(X, Y);
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke();
                    needsRedraw = true;
                    break;
            }
        } catch (NullPointerException e) {
        }
        invalidate();
        // Returning true claims the gesture, so MOVE and UP events keep arriving after DOWN.
        return true;
    }
}

/*
 * Base for games drawn on a SurfaceView: a subclass implements drawFrame and calls render whenever
 * it wants a frame, and the base locks, clears and posts the surface around that call. Frames are
 * drawn on whatever thread calls render, as there is no draw thread here. When the surface is
 * created the base records the view size and then calls onSurfaceCreated and startGame in that
 * order, so both hooks can rely on viewWidth and viewHeight.
 */
package com.bradezo.framework_library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Base surface view: keeps the view size, a shared paint and the canvas of the frame being drawn.
 * The surface is translucent and on top, so the background behind the view shows through.
 */
public abstract class BaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Canvas of the current frame, valid only inside drawFrame
     */
    protected Canvas canvas;
    /**
     * Anti-aliased paint; text is centred on the x given to drawText
     */
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * View size, set when the surface is created
     */
    protected int viewWidth;
    protected int viewHeight;

    public BaseSurfaceView(Context context) {
        super(context);
        init();
    }

    public BaseSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors so every instance gets the same paint, layering and
     * callback setup.
     */
    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        // Places the surface above its window, including the other views of that window.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    /**
     * Locks the canvas, clears it, draws one frame and posts it. Skipped while there is no surface.
     */
    protected void render() {
        SurfaceHolder holder = getHolder();
        // lockCanvas gives null when there is no valid surface; the early return then leaves the
        // canvas field null as well.
        canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        // CLEAR mode resets every pixel to fully transparent; without it, content left from
        // earlier frames could show through the new one.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawFrame();
        // Posting shows the frame and releases the lock; the canvas field still refers to it but
        // must not be drawn on until the next render.
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * Draws one frame on canvas with paint.
     */
    public abstract void drawFrame();

    /**
     * Called when the surface is created, after viewWidth and viewHeight are set.
     */
    protected void onSurfaceCreated() {
    }

    /**
     * Called after onSurfaceCreated; games that start a fresh board with each surface use this.
     */
    protected void startGame() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The size is read only here; surfaceChanged does nothing, so a later resize leaves
        // viewWidth and viewHeight unchanged until the surface is created again.
        viewWidth = getWidth();
        viewHeight = getHeight();
        onSurfaceCreated();
        startGame();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}

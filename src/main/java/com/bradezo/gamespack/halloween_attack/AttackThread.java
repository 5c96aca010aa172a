/*
 * Runs the game loop on its own thread: each pass locks the surface canvas, updates every enemy
 * against the shared list, draws the frame and posts it. Touches add exploding enemies while steps
 * remain. Level counters live in static fields of HalloweenAttackMain, which drawFrame reads to
 * restart or advance the level. The surface size must be set before startGame, and startGame must
 * run before the loop, because the enemies and the list it builds are used by every later call.
 * The surface holder's lock guards the list.
 */
package com.bradezo.gamespack.halloween_attack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

import sprites.Enemy;

public class AttackThread extends Thread {
    private final SurfaceHolder surfaceHolder;
    private int surfaceWidth, surfaceHeight;
    private Paint backgroundPaint;
    private List<Enemy> enemies;

    /**
     * Volatile, so a setRunning(false) from the UI thread is seen by the loop in run.
     */
    private volatile boolean running = false;
    private long lastTime;
    private int frameCount;

    public AttackThread(SurfaceHolder surfaceHolder) {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xffeeeeec);
        this.surfaceHolder = surfaceHolder;
    }

    // Create enemies for this game. The level starts over, so the counters start with them.
    public void spawnEnemies() {
        enemies = new ArrayList<Enemy>();

        // The count column of the current level row; for row 0 this is 20 enemies.
        HalloweenAttackMain.enemyCount = HalloweenAttackMain.levelTable[HalloweenAttackMain.levelIndex][HalloweenAttackMain.countIndex];
        HalloweenAttackMain.stepCount = 0;
        for (int i = 0; i < HalloweenAttackMain.enemyCount; ++i) {
            enemies.add(new Enemy(surfaceWidth, surfaceHeight, HalloweenAttackMain.spriteSize));
        }
    }

    public void startGame() {
        // Holds the same lock as a frame and a touch, so enemies is never swapped mid-pass.
        synchronized (surfaceHolder) {
            spawnEnemies();
            lastTime = System.currentTimeMillis();
            frameCount = 0;
            running = true;
        }
    }

    /**
     * The loop must be stopped first, since updateEnemies, drawFrame and onTouch all use enemies,
     * which is null afterwards.
     */
    public void release() {
        backgroundPaint = null;
        while (enemies.size() > 0) {
            enemies.remove(0);
        }
        enemies = null;
    }

    public void onTouch(int action, int x, int y) {
        synchronized (surfaceHolder) {

            // Only a finger lift counts, and only while steps remain; with maxSteps 9, the tenth
            // touch of a level is ignored.
            if (HalloweenAttackMain.stepCount < HalloweenAttackMain.maxSteps && action == MotionEvent.ACTION_UP) {
                Enemy e = new Enemy();
                e.x = x;
                e.y = y;
                e.explode();
                e.placedByTouch = true;
                enemies.add(e);
                ++HalloweenAttackMain.stepCount;
            }

        }

    }

    public void setRunning(boolean run) {
        running = run;
    }

    // called when the surface size changes, i.e initially
    // and when changing orientation of the phone
    public void setSurfaceSize(int width, int height) {
        // The view passes its height minus the ad height; spawnEnemies reads these values, so they
        // must be set before it.
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void updateEnemies() {
        for (int i = 0; i < enemies.size(); ++i) {
            // Each enemy gets the whole list, so it can react to the others; the size is re-read
            // each pass.
            enemies.get(i).update(enemies);
        }
    }

    public void drawFrame(Canvas c) {
        c.drawRect(0, 0, c.getWidth(), c.getHeight(), backgroundPaint);

        int activeCount = 0;
        // loop through and draw the enemies
        for (int i = 0; i < enemies.size(); ++i) {
            Enemy e = enemies.get(i);
            if (e.finished) {
                enemies.remove(e);
            }
            // draw the enemy
            if (e.exploding || e.hit) {
                // Each sprite is drawn centred on its position: half its size up and left.
                c.drawBitmap(HalloweenAttackMain.enemyBitmaps[e.imageIndex], (int) e.x - HalloweenAttackMain.spriteSize / 2,
                        (int) e.y - HalloweenAttackMain.spriteSize / 2, HalloweenAttackMain.bitmapPaint);
                ++activeCount;
            } else {
                // The small bitmap is spriteSize / 4 wide, so an offset of spriteSize / 8 centres
                // it: at 128, a 32 px bitmap shifted 16 px.
                c.drawBitmap(HalloweenAttackMain.smallEnemyBitmaps[e.imageIndex], (int) e.x - HalloweenAttackMain.spriteSize / 8,
                        (int) e.y - HalloweenAttackMain.spriteSize / 8, HalloweenAttackMain.bitmapPaint);
            }
        }
        // startLevel sleeps one second on this thread, then calls startGame; its lock on the
        // holder is already held here and is reentrant.
        if (activeCount == 0 && HalloweenAttackMain.stepCount >= HalloweenAttackMain.maxSteps) {
            HalloweenAttackMain.startLevel();
        }

        // nextLevel wraps levelIndex to 0 after the last row before restarting.
        if (HalloweenAttackMain.enemyCount <= 0) {
            HalloweenAttackMain.nextLevel();
        }
        // Render text
        c.drawText(
                "Enemies: " + Integer.toString(HalloweenAttackMain.enemyCount)
                        + " Steps: " + Integer.toString(HalloweenAttackMain.stepCount) + " Level: "
                        + Integer.toString(HalloweenAttackMain.levelIndex), 0, HalloweenAttackMain.textBaseline - 3, HalloweenAttackMain.textPaint);
    }

    @Override
    public void run() {
        while (running) {
            long frameStartTime = System.currentTimeMillis();

            // update all enemy positions
            Canvas c = null;
            try {
                // Any exception is swallowed; the finally block posts only a canvas that was
                // locked.
                c = surfaceHolder.lockCanvas();
                synchronized (surfaceHolder) {
                    updateEnemies();
                    drawFrame(c);
                }
            } catch (Exception e) {
            } finally {
                if (c != null && surfaceHolder != null) {
                    try {
                        surfaceHolder.unlockCanvasAndPost(c);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            frameCount++;
            // frameCount restarts once more than 5000 ms have passed since lastTime.
            if ((int) (frameStartTime - lastTime) > 5000) {
                lastTime = System.currentTimeMillis();
                frameCount = 0;
            }
        }

    }
}

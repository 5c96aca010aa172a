/*
 * Tests for Halloween attack as the menu's level picker starts it: a touch sets off an explosion,
 * and enemies caught in blasts explode in turn. play finds the HalloweenAttackView as the first
 * child of the content root's first child; showSurface starts the game thread on a test surface;
 * lift sends an ACTION_UP touch. The game thread runs on its own thread, so waitFor polls static
 * state for up to about 5 s of real time. The last two tests work on Enemy and AttackThread
 * directly: chained explosions in update, and sprites centred by drawFrame.
 */
package com.bradezo.gamespack.halloween_attack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bradezo.gamespack.levels;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import bradezo.car.pack.StartTest;
import l5.AppGlobals;
import bradezo.car.pack.R;
import sprites.Enemy;

/** Halloween attack as the menu starts it: explosions, chains, the next level and the restart. */
@RunWith(RobolectricTestRunner.class)
public class HalloweenAttackTest {


    /**
     * One test surface per test; its frame counter shows whether the game thread still draws.
     */
    private final StartTest.Surface surface = new StartTest.Surface();
    private HalloweenAttackView view;

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
        // Static flag from earlier tests is reset so the unlock tests see it set by this game.
        levels.needsRefresh = false;
    }

    private ActivityController<HalloweenAttackMain> play(int level) {
        Intent intent = StartTest.pickLevel(StartTest.launch(), R.id.attackButton, level);
        ActivityController<HalloweenAttackMain> game = Robolectric.buildActivity(HalloweenAttackMain.class, intent).setup();
        // The view is taken by position in the layout: the first child of the root's first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        view = (HalloweenAttackView) root.getChildAt(0);
        return game;
    }

    /** Shows a play area of width x height: the game thread starts on it. */
    private void showSurface(int width, int height) {
        view.surfaceCreated(surface);
        // adHeight is added so that, once the ad strip is taken off, the play area is the size
        // asked for.
        view.surfaceChanged(surface, PixelFormat.RGBA_8888, width, height + HalloweenAttackMain.adHeight);
    }

    private void lift(int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 waits of 10 ms; the final check is returned so the caller's assert reports the
        // result.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    private void quit(ActivityController<HalloweenAttackMain> game) {
        // Pause and stop come before the surface goes away and destroy comes last, as when a
        // player leaves the game.
        game.pause().stop();
        view.surfaceDestroyed(surface);
        game.destroy();
    }

    @Test
    public void clearingALevelStartsAndUnlocksTheNext() throws Exception {
        // Level 20 is unlocked first so the picker lets it open.
        RuntimeEnvironment.getApplication().getSharedPreferences("CarsGamesGamesPrefs", Context.MODE_PRIVATE)
                .edit().putInt("AttackLastOpenLevel", 20).commit();
        ActivityController<HalloweenAttackMain> game = play(20);
        // Level 20 has 40 enemies.
        assertEquals(40, HalloweenAttackMain.enemyCount);
        // A play area smaller than one blast: the first explosion reaches all 40 enemies.
        showSurface(60, 60);
        // A touch in the middle of the 60 x 60 area.
        lift(30, 30);
        // Level 21 is the first of the slower ones.
        assertTrue(waitFor(() -> HalloweenAttackMain.levelIndex == 21 && HalloweenAttackMain.enemySpeed == 9));
        assertEquals(21, HalloweenAttackMain.maxLevelReached);
        assertTrue(levels.needsRefresh);
        // Level 21 starts with 20 enemies and no steps used.
        assertTrue(waitFor(() -> HalloweenAttackMain.enemyCount == 20 && HalloweenAttackMain.stepCount == 0));
        quit(game);
        // The new unlock is saved by the time the game is left.
        assertEquals(21, AppGlobals.prefs.getInt("AttackLastOpenLevel", 0));
    }

    @Test
    public void clearingTheLastLevelGoesOnAtLevelZero() throws Exception {
        int last = HalloweenAttackMain.levelTable.length - 1;
        RuntimeEnvironment.getApplication().getSharedPreferences("CarsGamesGamesPrefs", Context.MODE_PRIVATE)
                .edit().putInt("AttackLastOpenLevel", last).commit();
        ActivityController<HalloweenAttackMain> game = play(last);
        showSurface(60, 60);
        lift(30, 30);
        // After the last level play goes on at level 0 with its 20 enemies.
        assertTrue(waitFor(() -> HalloweenAttackMain.levelIndex == 0 && HalloweenAttackMain.enemyCount == 20));
        assertEquals(last, HalloweenAttackMain.maxLevelReached);
        quit(game);
        assertEquals(last, AppGlobals.prefs.getInt("AttackLastOpenLevel", 0));
    }

    @Test
    public void comingBackToTheLevelStartsItOverWithCountersThatAgree() throws Exception {
        ActivityController<HalloweenAttackMain> game = play(0);
        showSurface(1000, 1000);
        // One touch changes the level's state before leaving and coming back.
        lift(0, 0);
        game.pause().stop();
        view.surfaceDestroyed(surface);
        game.restart().resume();
        showSurface(1000, 1000);
        Field thread = HalloweenAttackView.class.getDeclaredField("gameThread");
        Field list = AttackThread.class.getDeclaredField("enemies");
        thread.setAccessible(true);
        list.setAccessible(true);
        // gameThread is static; the enemy counter must equal the size of the thread's actual list.
        assertEquals(((List<?>) list.get(thread.get(null))).size(), HalloweenAttackMain.enemyCount);
        assertEquals(0, HalloweenAttackMain.stepCount);
        quit(game);
    }

    @Test
    public void usedUpStepsRestartTheLevel() throws Exception {
        ActivityController<HalloweenAttackMain> game = play(0);
        showSurface(1000, 1000);
        // The loop leaves one step unused: 8 steps are used after maxSteps - 1 touches, so the
        // next touch uses the last.
        for (int i = 1; i < HalloweenAttackMain.maxSteps; i++) {
            lift(0, 0);
        }
        assertEquals(8, HalloweenAttackMain.stepCount);
        lift(0, 0);
        // The last step ends the level's steps, so it restarts: counter 0, level 0, 20 enemies.
        assertTrue(waitFor(() -> HalloweenAttackMain.stepCount == 0));
        assertEquals(0, HalloweenAttackMain.levelIndex);
        assertEquals(20, HalloweenAttackMain.enemyCount);
        // The game thread goes on with the new enemies and takes touches again.
        int frames = surface.frames;
        // The thread keeps drawing after the restart, and a new touch counts as step 1.
        assertTrue(waitFor(() -> surface.frames > frames + 10));
        lift(0, 0);
        assertEquals(1, HalloweenAttackMain.stepCount);
        quit(game);
    }

    @Test
    public void explosionsChainThroughNearbyEnemies() {
        ActivityController<HalloweenAttackMain> game = play(0);
        Enemy touch = new Enemy();
        touch.x = 100;
        touch.y = 100;
        touch.placedByTouch = true;
        // The touch-placed enemy explodes at (100, 100).
        touch.explode();
        // near is inside the touch's blast, far only inside near's, away outside both.
        Enemy near = enemyAt(100 + HalloweenAttackMain.spriteSize / 2, 100);
        Enemy far = enemyAt(100 + HalloweenAttackMain.spriteSize, 100);
        Enemy away = enemyAt(400, 400);
        List<Enemy> all = new ArrayList<>(Arrays.asList(touch, near, far, away));
        // Three enemies besides the touch; two are hit, leaving 1.
        HalloweenAttackMain.enemyCount = 3;
        for (Enemy e : all) {
            // One pass over the list, in this order, already chains the blast from near to far.
            e.update(all);
        }
        assertTrue(near.hit && near.exploding && far.hit && far.exploding);
        // The touch's own enemy is never counted as hit, and away is out of reach.
        assertFalse(away.exploding || touch.hit);
        assertEquals(1, HalloweenAttackMain.enemyCount);
        // Up to 100 more updates until far's explosion has finished.
        for (int i = 0; i < 100 && !far.finished; i++) {
            touch.update(all);
            near.update(all);
            far.update(all);
        }
        assertTrue(touch.finished && near.finished && far.finished);
        game.pause().stop().destroy();
    }

    @Test
    public void spritesAreDrawnCentredOnTheirPositions() throws Exception {
        play(0);
        // The thread is never started; drawFrame is called directly.
        AttackThread thread = new AttackThread(surface);
        Enemy blast = new Enemy();
        blast.x = 100;
        blast.y = 100;
        blast.explode();
        Field list = AttackThread.class.getDeclaredField("enemies");
        list.setAccessible(true);
        // The enemy list is replaced by one exploding enemy and one plain enemy.
        list.set(thread, new ArrayList<>(Arrays.asList(blast, enemyAt(200, 200))));
        List<float[]> centres = new ArrayList<>();
        // The canvas records each sprite's centre instead of drawing.
        thread.drawFrame(new Canvas() {
            @Override
            public void drawBitmap(Bitmap sprite, float left, float top, Paint paint) {
                centres.add(new float[] {left + sprite.getWidth() / 2f, top + sprite.getHeight() / 2f});
            }
        });
        // Both the explosion sprite and the enemy sprite are centred on their positions, whatever
        // their sizes.
        assertArrayEquals(new float[] {100, 100}, centres.get(0), 0);
        assertArrayEquals(new float[] {200, 200}, centres.get(1), 0);
    }

    private static Enemy enemyAt(float x, float y) {
        // The position from the constructor is overwritten right after.
        Enemy e = new Enemy(500, 500, HalloweenAttackMain.spriteSize);
        e.x = x;
        e.y = y;
        return e;
    }
}

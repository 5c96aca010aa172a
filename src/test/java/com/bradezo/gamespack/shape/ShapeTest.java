/*
 * Runs the shape puzzle from the level menu. Pieces of a picture are grouped, scattered below the
 * board, and snap and lock when dropped close to their target. Placing every group advances the
 * level, saves the unlock and plays sounds on a delayed tick. Drags go through the static
 * shapeView with real MotionEvents. Board building is also driven on its own thread to catch
 * pictures whose outline never finishes grouping.
 */
package com.bradezo.gamespack.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import bradezo.car.pack.StartTest;
import l5.AppGlobals;
import bradezo.car.pack.R;

/** Shape: levels -> ShapeMain, dragging groups onto their places, level advance, background colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeTest {

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
        // Every MediaPlayer source reports a 100 ms duration with no preparation delay, so idling
        // the looper lets sounds finish and be released.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShapeMain.musicPending = false;
        ShapeMain.sfxPending = false;
        ShapeMain.songIndex = 0;
        // The default background colour; the swatch test checks that picking a hue moves fillColor
        // away from this value.
        ShapeMain.fillColor = 0xff00243d;
        // Cleared so a test can see the flag being set by a level advance.
        levels.needsRefresh = false;
    }

    private static ActivityController<ShapeMain> open(Start start, int level) {
        return Robolectric.buildActivity(ShapeMain.class, StartTest.pickLevel(start, R.id.shapeButton, level)).setup();
    }

    private static ShapeView.Group group(int k) {
        // groups holds entries that are cast to ShapeView.Group here.
        return (ShapeView.Group) ShapeMain.shapeView.groups.get(k);
    }

    private static void touch(int action, int x, int y) {
        ShapeMain.shapeView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Grabs group k on one of its coloured pixels and drops it with its corner at (x, y). */
    private static void drag(int k, int x, int y) throws Exception {
        ShapeView view = ShapeMain.shapeView;
        java.lang.reflect.Field selected = ShapeView.class.getDeclaredField("selectedGroup");
        selected.setAccessible(true);
        ShapeView.Group group = group(k);
        for (int gy = group.getY(); gy < group.getY() + group.getHeight(); gy++) {
            for (int gx = group.getX(); gx < group.getX() + group.getSpanX(); gx++) {
                if (view.pickGroup(gx, gy) && selected.getInt(view) == k) {
                    touch(MotionEvent.ACTION_DOWN, gx, gy);
                    touch(MotionEvent.ACTION_MOVE, gx + x - group.getX(), gy + y - group.getY());
                    touch(MotionEvent.ACTION_UP, gx + x - group.getX(), gy + y - group.getY());
                    return;
                }
            }
        }
        throw new AssertionError("group " + k + " cannot be picked");
    }

    @Test
    public void groupDroppedOnItsPlaceSnapsElsewhereNot() throws Exception {
        ShapeMain shape = open(StartTest.launch(), 0).get();
        assertEquals(4, ShapeMain.shapeView.groups.size());
        ShapeView.Group group = group(0);
        assertTrue("scattered below the board", group.getY() >= ShapeView.boardHeight);

        // Twenty pixels off target is outside the snap distance: the group stays where it was
        // dropped, unlocked and silent.
        drag(0, group.getTargetX() + 20, group.getTargetY() + 20);
        assertEquals(group.getTargetX() + 20, group.getX());
        assertFalse(group.isLocked());
        assertFalse(ShapeMain.sfxPending);

        // Three pixels off is inside the snap distance: the group jumps exactly onto its target
        // and locks.
        drag(0, group.getTargetX() + 3, group.getTargetY() + 3);
        assertEquals(group.getTargetX(), group.getX());
        assertEquals(group.getTargetY(), group.getY());
        assertTrue(group.isLocked());
        // With only one of four groups placed, no level music is queued.
        assertFalse(ShapeMain.musicPending);
        // The tick at 500 ms plays the sound; its player is released once it has played.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(R.raw.assemble, shadowOf(shape.musicPlayer).getSourceResId());
    }

    @Test
    public void allGroupsPlacedAdvanceTheLevelAndSaveTheUnlock() throws Exception {
        java.util.List<ShadowMediaPlayer> sounds = new java.util.ArrayList<>();
        // Records the shadow of every player created, so the test can look for the song among them
        // afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        ActivityController<ShapeMain> game = open(StartTest.launch(), 0);
        int groups = ShapeMain.shapeView.groups.size();
        for (int k = 0; k < groups; k++) {
            drag(k, group(k).getTargetX() + 3, group(k).getTargetY() + 3);
        }
        // The last placement only queues the music; it plays on the 500 ms tick that the 600 ms
        // idle reaches.
        assertTrue(ShapeMain.musicPending);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue("the song plays", sounds.stream().anyMatch(s -> s.getSourceResId() == AppGlobals.soundIds[0]));
        assertEquals(1, ShapeMain.currentLevel);
        assertEquals(1, ShapeMain.maxLevel);
        assertTrue(levels.needsRefresh);
        assertEquals((int) AppGlobals.firstPictureIds.get(1), ShapeMain.currentPictureId);
        assertFalse("a fresh board", group(0).isLocked());
        game.pause().stop().destroy();
        assertEquals(1, AppGlobals.prefs.getInt("ShapeLastOpenLevel", 0));

        // After the unlock, level index 1 can be picked from a newly launched menu.
        assertNotNull("level 2 opens", StartTest.pickLevel(StartTest.launch(), R.id.shapeButton, 1));
    }

    @Test
    public void everySoundIsReleasedOnceItHasPlayed() throws Exception {
        java.util.List<ShadowMediaPlayer> sounds = new java.util.ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        ActivityController<ShapeMain> game = open(StartTest.launch(), 0);
        for (int k = 0; k < ShapeMain.shapeView.groups.size(); k++) {
            drag(k, group(k).getTargetX() + 3, group(k).getTargetY() + 3);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Placing all groups creates exactly two players, the level song and the snap sound, and
        // both must reach END.
        assertEquals("the song and the snap", 2, sounds.size());
        for (ShadowMediaPlayer sound : sounds) {
            assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        }
        game.pause().stop().destroy();
    }

    /** Builds the board from a picture cut cols x rows; false while it is still building after 5 s. */
    private static boolean builds(int picture, int cols, int rows) throws InterruptedException {
        ShapeMain.currentPictureId = picture;
        ShapeMain.gridCols = cols;
        ShapeMain.gridRows = rows;
        // Building runs off the test thread on a daemon, so a board that never finishes cannot
        // keep the JVM alive; join gives up after 5 seconds.
        Thread build = new Thread(ShapeMain.shapeView::initBoard);
        build.setDaemon(true);
        build.start();
        build.join(5000);
        return !build.isAlive();
    }

    @Test
    public void thinOutlinesOfSmallPiecesLoad() throws Exception {
        open(StartTest.launch(), 0);
        // A square outline: some small pieces border only small or empty neighbours.
        assertTrue(builds(bradezo.car.pack.R.drawable.abc_btn_check_to_on_mtrl_000, 7, 8));
        // A corner outline: small neighbours that no full piece touches make a group of their own.
        assertTrue(builds(bradezo.car.pack.R.drawable.abc_spinner_mtrl_am_alpha, 9, 10));
        // Only the last board built is checked: every piece with any area must have joined a
        // group.
        for (ShapeView.Piece piece : ReflectionHelpers.<ShapeView.Piece[]>getField(ShapeMain.shapeView, "cells")) {
            assertTrue(piece.getArea() == 0 || piece.getGroupId() >= 0);
        }
    }

    @Test
    public void swatchPicksTheBackgroundColour() {
        ShapeMain shape = open(StartTest.launch(), 0).get();
        shape.findViewById(R.id.selectedColor).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // Touches the hue bar near its left edge at half height, which changes the hue before OK
        // confirms it.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() / 2f, 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotEquals(0xff00243d, ShapeMain.fillColor);

        ShapeView view = ShapeMain.shapeView;
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // The view paints fillColor behind everything, so the corner pixel of a fresh frame
        // carries the chosen colour.
        assertEquals(ShapeMain.fillColor, screen.getPixel(0, 0));
    }
}

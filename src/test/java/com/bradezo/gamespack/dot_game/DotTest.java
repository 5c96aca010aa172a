/*
 * Robolectric tests, with native graphics so pixels are real, for the connect-the-dots game opened
 * from the launcher menu. Dot positions are read by reflection from the game's DotView, and taps
 * are sent as ACTION_UP events half a tile right and down of a stored point. Whether the picture
 * is complete is judged by drawing the view into a bitmap and comparing its centre pixel with the
 * board picture's. The dot-count and voice-set dialogs are checked against the saved preferences,
 * and a last test traces a shape's outline with PerimeterTracer and checks it with the shoelace
 * formula.
 */
package com.bradezo.gamespack.dot_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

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

import java.util.concurrent.TimeUnit;

import app.dots.solver.Direction;
import app.dots.solver.Outline;
import app.dots.solver.PerimeterTracer;
import bradezo.car.pack.StartTest;
import l5.AppGlobals;
import bradezo.car.pack.R;

/** Dot: Start -> DotMain, connecting the dots, browsing pictures, dot count and voice set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DotTest {

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
        // Every media source gets a 100 ms length and no prepare delay, so the shadow media player
        // can take the game's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Static flags survive between tests, so both start from their first-run values.
        DotMain.firstTick = true;
        DotMain.redrawPending = true;
    }

    private static ActivityController<DotMain> open() {
        return Robolectric.buildActivity(DotMain.class,
                StartTest.tap(StartTest.launch(), R.id.dotButton)).setup();
    }

    private static Point[] dots() throws Exception {
        java.lang.reflect.Field field = DotView.class.getDeclaredField("dotPositions");
        field.setAccessible(true);
        return (Point[]) field.get(DotMain.gameView);
    }

    private static void tapDot(Point dot) {
        // The touch lands half a tile right and down of the stored point, e.g. a 60-pixel tile
        // puts it 30 pixels in on both axes.
        int half = DotMain.tileWidth / 2;
        DotMain.gameView.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dot.x + half, dot.y + half, 0));
    }

    private static int centrePixel() {
        DotView view = DotMain.gameView;
        // The bitmap is the view's size; the pixel read is at the board picture's centre, so the
        // board is taken to be drawn from the view's origin.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(view.boardBitmap.getWidth() / 2, view.boardBitmap.getHeight() / 2);
    }

    @Test
    public void dotsTappedInOrderConnectAndCompleteThePicture() throws Exception {
        open();
        DotView view = DotMain.gameView;
        Point[] dots = dots();
        assertEquals(20, dots.length);
        int picture = view.boardBitmap.getPixel(view.boardBitmap.getWidth() / 2, view.boardBitmap.getHeight() / 2);
        // Before any dot is joined, the screen's centre does not yet show the picture.
        assertNotEquals(picture, centrePixel());

        tapDot(dots[2]);
        // Dot 2 tapped out of order is ignored: -1 means nothing is joined yet.
        assertEquals(-1, view.lastConnected);
        tapDot(dots[0]);
        assertEquals(0, view.lastConnected);
        assertFalse(DotMain.redrawPending);
        // 1.1 s of looper time is enough for the hint of the next dot to ask for a redraw.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue("the next dot shows its hint", DotMain.redrawPending);

        for (int i = 1; i < dots.length; i++) {
            tapDot(dots[i]);
        }
        assertEquals(19, view.lastConnected);
        // The last sound set on the player is voice set 0's number for dot 19.
        assertEquals((int) DotView.soundSets[0][19], shadowOf(view.player).getSourceResId());
        // With all 20 dots joined the screen's centre matches the picture.
        assertEquals(picture, centrePixel());
    }

    @Test
    public void nextAndPreviousBrowseThePictures() throws Exception {
        DotMain dot = open().get();
        tapDot(dots()[0]);
        Bitmap first = DotMain.gameView.boardBitmap;

        dot.findViewById(R.id.nextButton).performClick();
        assertEquals(1, DotMain.levelIndex);
        // The next picture gets a new bitmap and its dots start unjoined.
        assertNotSame(first, DotMain.gameView.boardBitmap);
        assertEquals(-1, DotMain.gameView.lastConnected);
        dot.findViewById(R.id.previousButton).performClick();
        // Two steps back from 1 leave the index at 0: it never goes below the first picture.
        dot.findViewById(R.id.previousButton).performClick();
        assertEquals(0, DotMain.levelIndex);

        DotMain.levelIndex = AppGlobals.secondPictureIds.size() - 1;
        // At the last picture Next leaves the index where it is.
        dot.findViewById(R.id.nextButton).performClick();
        assertEquals(AppGlobals.secondPictureIds.size() - 1, DotMain.levelIndex);
    }

    @Test
    public void dotCountChoiceIsSavedAndAppliedOnReopening() throws Exception {
        ActivityController<DotMain> game = open();
        game.get().findViewById(R.id.levelButton).performClick();
        // Item 0 of the dialog stands for 10 dots, saved under "Level".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(0, AppGlobals.prefs.getInt("Level", -1));
        assertEquals(10, DotView.dotCount);
        assertEquals(10, dots().length);
        game.pause().stop().destroy();

        // Reopening reads the saved choice, so the new board again has 10 dots.
        open();
        assertEquals(10, DotView.dotCount);
        assertEquals(10, dots().length);
    }

    @Test
    public void voiceSetChoiceIsSavedAndPlaysItsNumbers() throws Exception {
        DotMain dot = open().get();
        dot.findViewById(R.id.languageButton).performClick();
        // Item 5 picks voice set 5, saved under "Language".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5);
        assertEquals(5, AppGlobals.prefs.getInt("Language", -1));
        assertSame(DotView.soundSets[5], DotView.soundIds);

        tapDot(dots()[0]);
        assertEquals((int) DotView.soundSets[5][0], shadowOf(DotMain.gameView.player).getSourceResId());
    }

    @Test
    public void tracerClosesAroundAMadeShape() {
        // A 4 x 3 grid with six filled cells.
        int[] grid = {
                0, 1, 1, 0,
                0, 1, 1, 1,
                0, 0, 1, 0};
        Outline outline = new PerimeterTracer(4, 3, grid).findStart();
        assertEquals(1, outline.getStartX());
        assertEquals(0, outline.getStartY());
        // Twelve unit steps: the six cells have 24 edges, less two for each of the six shared
        // ones.
        assertEquals(12, PerimeterTracer.stepCount);
        int x = outline.getStartX();
        // y is negated so that a step's dy moves the same way the tracer's steps do; the sum adds
        // the cross product of each edge, which is twice the enclosed area.
        int y = -outline.getStartY();
        int twiceArea = 0;
        for (Direction step : outline.getStepList()) {
            twiceArea += x * (y + step.dy) - (x + step.dx) * y;
            x += step.dx;
            y += step.dy;
        }
        // The walk ends where it began, so the outline is closed.
        assertEquals(1, x);
        assertEquals(0, y);
        assertEquals("encloses the six cells", 12, Math.abs(twiceArea));
    }
}

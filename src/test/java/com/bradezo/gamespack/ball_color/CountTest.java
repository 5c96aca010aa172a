/*
 * Tests for the Count game started from the menu's level picker: the player taps the colour of
 * which the most balls are shown. play builds the activity, finds its BallColorView in the view
 * tree and hands it a test surface so the draw thread starts; quit tears down in pause and stop,
 * surface gone, then destroy. Level, ball counts, the correct-colour flags and the tap flags are
 * static fields shared by the activity, the view and the loop thread, so the setup resets them.
 * Tests cover right and wrong taps, the last level, leaving and coming back, the interstitial on
 * Back and ties.
 */
package com.bradezo.gamespack.ball_color;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;

import com.bradezo.gamespack.levels;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import app.dots.solver.AdManager;
import bradezo.car.pack.StartTest;
import com.google.android.gms.ads.FullScreenContentCallback;
import l5.AppGlobals;
import sprites.BallObject;
import bradezo.car.pack.R;

/** Count as the menu starts it: the most frequent colour, right and wrong taps. */
@RunWith(RobolectricTestRunner.class)
public class CountTest {


    /**
     * One test surface per test; its frame counter shows whether the draw thread is still drawing.
     */
    private final StartTest.Surface surface = new StartTest.Surface();
    private BallColorView view;

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
        // Static flags live on between tests in the same JVM, so each test starts them false.
        levels.needsRefresh = false;
        BallColorMain.correctTap = false;
        BallColorMain.wrongTap = false;
    }

    /** Starts a level from the menu and shows its surface: the draw thread starts on it. */
    private ActivityController<BallColorMain> play(int level) {
        ActivityController<BallColorMain> game = Robolectric.buildActivity(BallColorMain.class,
                StartTest.pickLevel(StartTest.launch(), R.id.countButton, level)).setup();
        // The view sits somewhere below the content root, so it is searched for.
        view = find(game.get().findViewById(android.R.id.content));
        showSurface();
        return game;
    }

    private void showSurface() {
        view.surfaceCreated(surface);
        // surfaceChanged follows surfaceCreated, as a device calls them, with a 320 x 400 area.
        view.surfaceChanged(surface, PixelFormat.RGBA_8888, 320, 400);
    }

    private static BallColorView find(View v) {
        if (v instanceof BallColorView) return (BallColorView) v;
        // Depth-first: the loop condition also checks for ViewGroup, so a leaf view runs no
        // iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            BallColorView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the first colour button whose colour is (or is not) the most frequent one. */
    private static void tapColour(BallColorMain game, boolean mostFrequent) {
        // getAsInt throws if no colour matches, so this needs at least one right and one wrong
        // colour on the board.
        int i = IntStream.range(0, BallColorMain.correctBalls.length)
                .filter(c -> BallColorMain.correctBalls[c] == mostFrequent).findFirst().getAsInt();
        // Button i stands for colour i, the same index as correctBalls.
        game.ballButtons[i].performClick();
    }

    private void quit(ActivityController<BallColorMain> game) {
        // Pause and stop come before the surface goes away and destroy comes last, as when a
        // player leaves the game.
        game.pause().stop();
        view.surfaceDestroyed(surface);
        game.destroy();
    }

    @Test
    public void theMostFrequentColourOpensTheNextLevel() {
        ActivityController<BallColorMain> game = play(0);
        assertEquals(AppGlobals.ballDrawables.size(), game.get().ballButtons.length);
        // Level 0 shows 10 balls in all.
        assertEquals(10, IntStream.of(BallColorMain.ballColorCounts).sum());
        int most = IntStream.of(BallColorMain.ballColorCounts).max().getAsInt();
        for (int c = 0; c < BallColorMain.correctBalls.length; c++) {
            // Exactly the colours whose count equals the maximum are marked right.
            assertEquals(BallColorMain.ballColorCounts[c] == most, BallColorMain.correctBalls[c]);
        }
        tapColour(game.get(), true);
        assertTrue(BallColorMain.correctTap);
        // One second of looper time lets the delayed step to the next level run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, BallColorMain.level);
        assertEquals(1, BallColorMain.maxLevel);
        assertTrue(levels.needsRefresh);
        assertFalse(BallColorMain.correctTap);
        // Level 1 shows 15 balls.
        assertEquals(15, IntStream.of(BallColorMain.ballColorCounts).sum());
        quit(game);
        // The unlock is read after quitting, so it must have been saved by then.
        assertEquals(1, AppGlobals.prefs.getInt("CountLastOpenLevel", 0));
    }

    @Test
    public void backWithAnInterstitialDueShowsItWhileTheGameIsAlive() {
        ActivityController<BallColorMain> game = play(0);
        List<Boolean> hostDestroyed = new ArrayList<>();
        // The callback records whether the activity was already destroyed when the ad showed.
        AdManager.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                hostDestroyed.add(game.get().isDestroyed());
            }
        });
        // The counter is set so that an interstitial is due when Back is pressed.
        AdManager.requestCount = 1;
        game.get().onBackPressed();
        quit(game);
        // Exactly one entry, false: the ad showed once, while the game activity was still alive.
        assertEquals(Arrays.asList(false), hostDestroyed);
    }

    @Test
    public void aRightAnswerOnTheLastLevelGoesOnAtLevelZeroWithItsBallSize() {
        int last = BallColorMain.levelTable.length - 1;
        // The unlock goes straight into the app's preferences so the picker lets the last level
        // open.
        RuntimeEnvironment.getApplication().getSharedPreferences("CarsGamesGamesPrefs", Context.MODE_PRIVATE)
                .edit().putInt("CountLastOpenLevel", last).commit();
        ActivityController<BallColorMain> game = play(last);
        // Factor between the radius in use and the table's size, e.g. radius 40 over table size 20
        // gives 2; after the wrap, level 0's size times the same factor is expected.
        int doubling = BallColorMain.ballRadius / BallColorMain.levelTable[last][BallColorMain.sizeIndex];
        tapColour(game.get(), true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, BallColorMain.level);
        assertEquals(last, BallColorMain.maxLevel);
        assertEquals(BallColorMain.levelTable[0][BallColorMain.sizeIndex] * doubling, BallColorMain.ballRadius);
        quit(game);
        // The unlock stays at the last level instead of dropping to 0.
        assertEquals(last, AppGlobals.prefs.getInt("CountLastOpenLevel", 0));
    }

    @Test
    public void comingBackToTheLevelTalliesTheNewBallsOnly() throws Exception {
        ActivityController<BallColorMain> game = play(0);
        // Leaving and coming back destroys and recreates the surface, so a new draw thread fills
        // the level.
        game.pause().stop();
        view.surfaceDestroyed(surface);
        game.restart().resume();
        showSurface();
        // thread.get(null) reads drawThread as a static field.
        Field thread = BallColorView.class.getDeclaredField("drawThread");
        Field list = BallColorLoopThread.class.getDeclaredField("balls");
        thread.setAccessible(true);
        list.setAccessible(true);
        int[] onScreen = new int[BallColorMain.ballColorCounts.length];
        // Counts the balls in the thread's list by their colour index.
        for (Object ball : (List<?>) list.get(thread.get(null))) onScreen[((BallObject) ball).colorIndex]++;
        // The counts must match only the balls now on screen, not add them to the ones of the
        // first visit.
        assertArrayEquals(onScreen, BallColorMain.ballColorCounts);
        quit(game);
    }

    @Test
    public void aWrongColourRestartsTheLevelWithNewBalls() throws Exception {
        ActivityController<BallColorMain> game = play(0);
        tapColour(game.get(), false);
        assertTrue(BallColorMain.wrongTap);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, BallColorMain.level);
        assertFalse(BallColorMain.wrongTap);
        assertEquals(10, IntStream.of(BallColorMain.ballColorCounts).sum());
        // The balls of the new round are drawn: the draw thread goes on.
        int frames = surface.frames;
        for (int i = 0; i < 200 && surface.frames <= frames + 10; i++) {
            Thread.sleep(10);
        }
        assertTrue(surface.frames > frames + 10);
        quit(game);
    }

    @Test
    public void everyColourTiedForTheMostIsRight() throws Exception {
        StartTest.launch();
        // Colours 1 and 2 tie at 5 balls; 11 colours in all.
        BallColorMain.ballColorCounts = new int[] {3, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0};
        BallColorMain.correctBalls = new boolean[11];
        Method mark = BallColorLoopThread.class.getDeclaredMethod("markMaxColors");
        mark.setAccessible(true);
        // The thread is never started; it only serves to call the private method.
        mark.invoke(new BallColorLoopThread(null));
        assertArrayEquals(new boolean[] {false, true, true, false, false, false, false, false, false, false, false},
                BallColorMain.correctBalls);
    }
}

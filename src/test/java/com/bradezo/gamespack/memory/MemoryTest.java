/*
 * Plays Memory through MemoryMain's static fields: cardStates, cardFaces, tries, unmatched,
 * bestScores and the level counters. The saved level is written to "CarsGamesGamesPrefs" before
 * StartTest opens it, and cards are tapped by their pixel position below topOffset. A real
 * one-second timer turns shown cards back, so tests sleep and idle the looper. The steps after a
 * level is cleared are moved along by 500 ms looper ticks. Preferences are checked once the
 * activity is destroyed.
 */
package com.bradezo.gamespack.memory;

import static com.bradezo.gamespack.memory.MemoryMain.CardState.FACE;
import static com.bradezo.gamespack.memory.MemoryMain.CardState.NON_VISIBLE;
import static com.bradezo.gamespack.memory.MemoryMain.CardState.SHIRT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import com.bradezo.gamespack.levels;

import bradezo.car.pack.StartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import l5.AppGlobals;
import bradezo.car.pack.R;

/** Memory as a user plays it: menu, level grid, pairs of cards. */
@RunWith(RobolectricTestRunner.class)
public class MemoryTest {

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
        levels.needsRefresh = false;
    }

    private static ActivityController<MemoryMain> play(int level) {
        // Records the level as the last open one, so pickLevel can choose its cell in the grid.
        RuntimeEnvironment.getApplication().getSharedPreferences("CarsGamesGamesPrefs", Context.MODE_PRIVATE)
                .edit().putInt("LastOpenLevel", level).commit();
        return Robolectric.buildActivity(MemoryMain.class,
                StartTest.pickLevel(StartTest.launch(), R.id.memoryButton, level)).setup();
    }

    static void tap(int row, int col) {
        // ACTION_UP one pixel inside the top-left corner of the card, with rows counted down from
        // topOffset.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, col * MemoryMain.cellWidth + 1,
                MemoryMain.topOffset + row * MemoryMain.cellHeight + 1, 0);
        MemoryMain.memoryView.dispatchTouchEvent(up);
    }

    /** The other card of the pair of (row, col), or a card of another pair. */
    static int[] find(int row, int col, boolean same) {
        for (int r = 0; r < MemoryMain.rows; r++)
            for (int c = 0; c < MemoryMain.columns; c++)
                if ((r != row || c != col) && MemoryMain.cardStates[r][c] == SHIRT
                        && (MemoryMain.cardFaces[r][c] == MemoryMain.cardFaces[row][col]) == same)
                    return new int[]{r, c};
        throw new AssertionError("no card");
    }

    /** Waits (boundedly) for the view's real 1 s timer to post its message. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static void tick() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pairsVanishNonPairsTurnBackAndAClearedLevelOpensTheNext() throws Exception {
        // After a rewarded ad (no ads for a day) the game takes the layout without a banner.
        RuntimeEnvironment.getApplication().getSharedPreferences("CarsGamesGamesPrefs", Context.MODE_PRIVATE)
                .edit().putLong("LastRewardedTime", System.currentTimeMillis()).commit();
        ActivityController<MemoryMain> game = play(0);
        // Level 0 has two rows and no ad space once a rewarded ad has been seen.
        assertEquals(0, MemoryMain.adHeight);
        assertEquals(2, MemoryMain.rows);
        int[] other = find(0, 0, false);
        tap(0, 0);
        // Cards of two different pairs stay up until the timer turns both back.
        tap(other[0], other[1]);
        assertEquals(FACE, MemoryMain.cardStates[other[0]][other[1]]);
        await(() -> MemoryMain.cardStates[0][0] == SHIRT);
        assertEquals(SHIRT, MemoryMain.cardStates[other[0]][other[1]]);

        // A tap during the second a pair shows resolves the pair at once.
        int[] twin = find(0, 0, true);
        // The remaining card of the pair of other.
        int[] last = find(other[0], other[1], true);
        tap(0, 0);
        tap(twin[0], twin[1]);
        assertEquals(FACE, MemoryMain.cardStates[twin[0]][twin[1]]);
        // A third tap resolves the shown pair at once and turns other face up.
        tap(other[0], other[1]);
        assertEquals(NON_VISIBLE, MemoryMain.cardStates[0][0]);
        assertEquals(NON_VISIBLE, MemoryMain.cardStates[twin[0]][twin[1]]);
        // Two cards, other and last, are still unmatched.
        assertEquals(2, MemoryMain.unmatched);
        tap(last[0], last[1]);
        await(() -> MemoryMain.unmatched == 0);
        tick();
        // One miss and two pairs make 3 tries, which are kept as level 0's best.
        assertEquals(3, MemoryMain.bestScores[0]);
        assertEquals(MemoryMain.GameState.FINISHED, MemoryMain.state);
        tick();
        // The second tick loads level 1: three columns, all cards face down, no tries.
        assertEquals(1, MemoryMain.level);
        assertEquals(1, MemoryMain.bestLevel);
        assertTrue(levels.needsRefresh);
        assertEquals(3, MemoryMain.columns);
        assertEquals(SHIRT, MemoryMain.cardStates[1][2]);
        assertEquals(0, MemoryMain.tries);

        game.pause().stop().destroy();
        assertEquals(1, AppGlobals.prefs.getInt("LastOpenLevel", 0));
        // Best-score keys count levels from 1.
        assertEquals(3, AppGlobals.prefs.getInt("BestScoreLevel1", 0));
    }

    @Test
    public void aTapOnTheLabelStripTurnsNoCard() {
        play(0);
        // y is one pixel above the first row, in the strip above the grid.
        MemoryMain.memoryView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, MemoryMain.topOffset - 1, 0));
        assertEquals(SHIRT, MemoryMain.cardStates[0][0]);
    }

    @Test
    public void theLastLevelHasPicturesForEveryPairSavesItsBestScoreAndPlayGoesOnAtLevelZero() throws Exception {
        int last = MemoryMain.levelSizes.length - 1;
        ActivityController<MemoryMain> game = play(last);
        assertTrue(MemoryMain.adHeight > 0);
        // 12 * 12 = 144 cards make 72 pairs, each with its own picture.
        assertEquals(12 * 12 / 2, MemoryMain.faceBitmaps.length);
        for (int r = 0; r < MemoryMain.rows; r++)
            for (int c = 0; c < MemoryMain.columns; c++)
                if (MemoryMain.cardStates[r][c] == SHIRT) {
                    int[] twin = find(r, c, true);
                    tap(r, c);
                    tap(twin[0], twin[1]);
                }
        await(() -> MemoryMain.unmatched == 0);
        tick();
        // 72 pairs taken without a miss give 72 tries.
        assertEquals(72, MemoryMain.bestScores[last]);
        tick();
        assertEquals(0, MemoryMain.level);
        assertEquals(last, MemoryMain.bestLevel);
        // After the last level, play goes on at level 0 with its column count.
        assertEquals(MemoryMain.levelSizes[0][0], MemoryMain.columns);
        game.pause().stop().destroy();
        assertEquals(72, AppGlobals.prefs.getInt("BestScoreLevel" + (last + 1), 0));
        assertEquals(last, AppGlobals.prefs.getInt("LastOpenLevel", 0));
    }
}

/*
 * Plays Match through MatchMain's static fields: cells, faceIds, tries, remainingCells, bestScores
 * and the level counters. Tests write the saved level into "CarsGamesGamesPrefs", open it through
 * StartTest, and tap cells by turning a row and column into pixels. A real one-second timer hides
 * a shown set, so tests sleep in real time and idle the looper. The steps after a level is cleared
 * are moved along by advancing the looper 500 ms at a time. Preferences are read back after the
 * activity is destroyed.
 */
package com.bradezo.gamespack.match;

import static com.bradezo.gamespack.match.MatchMain.CellType.FACE;
import static com.bradezo.gamespack.match.MatchMain.CellType.NON_VISIBLE;
import static com.bradezo.gamespack.match.MatchMain.CellType.SHIRT;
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

/** Match as a user plays it: menu, level grid, three of a kind. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
        // Cleared so that a test can see the game set needsRefresh when a level is cleared.
        levels.needsRefresh = false;
    }

    private static ActivityController<MatchMain> play(int level) {
        // Records the level as the last open one before launch, so pickLevel can choose its cell.
        RuntimeEnvironment.getApplication().getSharedPreferences("CarsGamesGamesPrefs", Context.MODE_PRIVATE)
                .edit().putInt("MatchLastOpenLevel", level).commit();
        return Robolectric.buildActivity(MatchMain.class,
                StartTest.pickLevel(StartTest.launch(), R.id.matchButton, level)).setup();
    }

    static void tap(int[] cell) {
        // ACTION_UP one pixel inside the top-left corner of the cell. cell[0] is the row and
        // cell[1] the column.
        MatchMain.matchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                cell[1] * MatchMain.cellWidth + 1, MatchMain.topOffset + cell[0] * MatchMain.cellHeight + 1, 0));
    }

    /** The n-th face-down cell showing the given face. */
    static int[] find(int face, int n) {
        for (int r = 0; r < MatchMain.rows; r++)
            for (int c = 0; c < MatchMain.columns; c++)
                if (MatchMain.cells[r][c] == SHIRT && MatchMain.faceIds[r][c] == face && n-- == 0)
                    return new int[]{r, c};
        throw new AssertionError("no cell");
    }

    /** Taps the three face-down cells of a face, read before the first tap. */
    static int[][] tapThree(int face) {
        int[][] three = {find(face, 0), find(face, 1), find(face, 2)};
        for (int[] cell : three) tap(cell);
        return three;
    }

    /** Waits (boundedly) for the view's real 1 s timer to post its message. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Tries at most 200 times 30 ms, about six seconds, running posted messages each time. The
        // assertion after the loop fails if the condition never became true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static void tick() {
        // Moves the looper clock on by 500 ms and runs the messages that fall due by then.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void threeOfAKindVanishOthersTurnBackAndAClearedLevelOpensTheNext() throws Exception {
        // After a rewarded ad (no ads for a day) the game takes the layout without a banner.
        RuntimeEnvironment.getApplication().getSharedPreferences("CarsGamesGamesPrefs", Context.MODE_PRIVATE)
                .edit().putLong("LastRewardedTime", System.currentTimeMillis()).commit();
        ActivityController<MatchMain> game = play(0);
        // No banner is shown, and level 0 has three columns.
        assertEquals(0, MatchMain.bannerHeight);
        assertEquals(3, MatchMain.columns);
        int[] a1 = find(0, 0), a2 = find(0, 1), b1 = find(1, 0);
        tap(a1);
        tap(a2);
        // Two of face 0 and one of face 1 is a failed set. It stays up until the timer turns it
        // back, and it counts as one try.
        tap(b1);
        assertEquals(FACE, MatchMain.cells[b1[0]][b1[1]]);
        await(() -> MatchMain.cells[b1[0]][b1[1]] == SHIRT);
        assertEquals(SHIRT, MatchMain.cells[a1[0]][a1[1]]);
        assertEquals(1, MatchMain.tries);

        // A tap while three pictures show resolves them at once.
        int[][] a = tapThree(0);
        int[] b = find(1, 0);
        tap(b);
        for (int[] cell : a) assertEquals(NON_VISIBLE, MatchMain.cells[cell[0]][cell[1]]);
        assertEquals(FACE, MatchMain.cells[b[0]][b[1]]);
        // Face 0's three cells are gone, which leaves the three cells of face 1 with b already up.
        assertEquals(3, MatchMain.remainingCells);
        // Each call finds the next face-down cell of face 1, because the cell tapped just before
        // is no longer SHIRT.
        tap(find(1, 0));
        tap(find(1, 0));
        await(() -> MatchMain.remainingCells == 0);
        tick();
        // One failed set and two full sets make 3 tries, which are kept as level 0's best.
        assertEquals(3, MatchMain.bestScores[0]);
        tick();
        assertEquals(1, MatchMain.levelIndex);
        assertEquals(1, MatchMain.highestLevel);
        assertTrue(levels.needsRefresh);
        assertEquals(3, MatchMain.rows);
        assertEquals(SHIRT, MatchMain.cells[2][2]);
        // The second tick loads level 1: three rows, all cells face down, no tries.
        assertEquals(0, MatchMain.tries);

        game.pause().stop().destroy();
        // The best-score key counts levels from 1, so level 0 is stored under
        // "MatchBestScoreLevel1".
        assertEquals(1, AppGlobals.prefs.getInt("MatchLastOpenLevel", 0));
        assertEquals(3, AppGlobals.prefs.getInt("MatchBestScoreLevel1", 0));
    }

    @Test
    public void aSetPassedOverByAFourthTapLeavesTheNextSetShowing() throws Exception {
        play(0);
        int[] a1 = find(0, 0), a2 = find(0, 1), b1 = find(1, 0), b2 = find(1, 1);
        tap(a1);
        tap(a2);
        tap(b1);
        // 800 ms is within the first set's one second.
        Thread.sleep(800);
        tap(b2);
        tap(b1);
        tap(a1);
        // The first set's second is up, the second set's is not.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        for (int[] cell : new int[][]{b2, b1, a1}) assertEquals(FACE, MatchMain.cells[cell[0]][cell[1]]);
    }

    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-" followed by a number by default, so this
        // counts the live timer threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void aSpentHideTimerLeavesNoThreadBehind() throws Exception {
        play(0);
        int[] a1 = find(0, 0), a2 = find(0, 1), b1 = find(1, 0);
        long threads = 0;
        for (int set = 0; set < 2; set++) {
            tap(a1);
            tap(a2);
            tap(b1);
            await(() -> MatchMain.cells[b1[0]][b1[1]] == SHIRT);
            if (set == 0) threads = timerThreads();
        }
        Thread.sleep(100);
        // After a second failed set and a 100 ms grace period the count is unchanged: the second
        // timer left no extra thread.
        assertEquals(threads, timerThreads());
    }

    @Test
    public void theLastLevelHasPicturesForEveryTripleSavesItsBestScoreAndPlayGoesOnAtLevelZero() throws Exception {
        int last = MatchMain.levelSizes.length - 1;
        ActivityController<MatchMain> game = play(last);
        // Without a recent rewarded ad the banner takes space.
        assertTrue(MatchMain.bannerHeight > 0);
        // 11 * 12 = 132 cells make 44 triples, each with its own picture.
        assertEquals(11 * 12 / 3, MatchMain.faceBitmaps.length);
        for (int face = 0; face < MatchMain.faceBitmaps.length; face++) tapThree(face);
        await(() -> MatchMain.remainingCells == 0);
        tick();
        // Every face's three cells are tapped together, so there are 44 tries and no miss.
        assertEquals(44, MatchMain.bestScores[last]);
        tick();
        assertEquals(0, MatchMain.levelIndex);
        assertEquals(last, MatchMain.highestLevel);
        // levelSizes[0][0] is compared with columns, so it holds level 0's column count.
        assertEquals(MatchMain.levelSizes[0][0], MatchMain.columns);
        game.pause().stop().destroy();
        assertEquals(44, AppGlobals.prefs.getInt("MatchBestScoreLevel" + (last + 1), 0));
        assertEquals(last, AppGlobals.prefs.getInt("MatchLastOpenLevel", 0));
    }
}

/*
 * Plays Repeat from level 0, advancing time with 500 ms main-looper ticks. A tap is a single
 * ACTION_UP event 1 px inside a cell's top-left corner. The tests follow static RepeatMain state
 * (gameState, sequence, step, cellStates, levelIndex) through the show, the player's turn, a win
 * and a game over. RepeatView.active is static and a game over leaves it false, so @Before sets it
 * true.
 */
package com.bradezo.gamespack.repeat;

import static com.bradezo.gamespack.repeat.RepeatMain.GameState.GAME_OVER;
import static com.bradezo.gamespack.repeat.RepeatMain.GameState.SHOW;
import static com.bradezo.gamespack.repeat.RepeatMain.GameState.START;
import static com.bradezo.gamespack.repeat.RepeatMain.GameState.WIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.view.KeyEvent;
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

import l5.AppGlobals;
import bradezo.car.pack.R;

/** Repeat as a user plays it: menu, level grid, the shown sequence tapped back. */
@RunWith(RobolectricTestRunner.class)
public class RepeatTest {

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
        levels.needsRefresh = false;
        RepeatView.active = true;
    }

    private static ActivityController<RepeatMain> play() {
        return Robolectric.buildActivity(RepeatMain.class,
                StartTest.pickLevel(StartTest.launch(), R.id.repeatButton, 0)).setup();
    }

    static void tap(Point cell) {
        // Point.x is the row and Point.y the column. With cellWidth 100, cellHeight 120 and
        // topOffset 80, cell (2, 1) is tapped at (101, 321).
        RepeatMain.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                cell.y * RepeatMain.cellWidth + 1, RepeatMain.topOffset + cell.x * RepeatMain.cellHeight + 1, 0));
    }

    static void tick() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Each cell of the sequence is lit for one tick and dark for the next; then the player's turn. */
    static void watchSequence() {
        // A sequence of 3 takes 6 ticks: lit, then dark, for each cell.
        for (int i = 0; i < 2 * RepeatMain.sequence.length; i++) {
            assertEquals(SHOW, RepeatMain.gameState);
            tick();
        }
        assertEquals(START, RepeatMain.gameState);
        // The player's turn enables touches again.
        assertTrue(RepeatView.active);
    }

    @Test
    public void theSequenceTappedInOrderWinsAndOpensTheNextLevel() throws Exception {
        ActivityController<RepeatMain> game = play();
        assertTrue(RepeatMain.bannerHeight > 0);
        Point first = RepeatMain.sequence[0];
        assertEquals(RepeatMain.levelSizes[0], RepeatMain.sequence.length);
        // A tap during the show leaves step at 0. The first sequence cell reads FACE now and
        // CORRECT after one tick.
        tap(first);
        assertEquals(0, RepeatMain.step);
        assertEquals(RepeatMain.CellState.FACE, RepeatMain.cellStates[first.x][first.y]);
        tick();
        assertEquals(RepeatMain.CellState.CORRECT, RepeatMain.cellStates[first.x][first.y]);
        tap(first);
        assertEquals(0, RepeatMain.step);
        // One tick has already passed, so 2n − 1 more end the show.
        for (int i = 1; i < 2 * RepeatMain.sequence.length; i++) tick();
        assertEquals(START, RepeatMain.gameState);

        for (Point cell : RepeatMain.sequence) {
            tap(cell);
            assertEquals(RepeatMain.CellState.CORRECT, RepeatMain.cellStates[cell.x][cell.y]);
        }
        // Reaching WIN needs real time as well as looper work. The loop polls up to 200 times, 30
        // ms apart, idling the looper each time.
        for (int i = 0; i < 200 && RepeatMain.gameState != WIN; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(WIN, RepeatMain.gameState);
        // WIN holds through two ticks; the third loads level 1, raises maxLevel and sets
        // needsRefresh.
        tick();
        tick();
        assertEquals(WIN, RepeatMain.gameState);
        tick();
        assertEquals(1, RepeatMain.levelIndex);
        assertEquals(1, RepeatMain.maxLevel);
        assertTrue(levels.needsRefresh);
        assertEquals(RepeatMain.levelSizes[1], RepeatMain.sequence.length);
        watchSequence();

        // Back right after a right tap leaves; the tap's pending flash still finds the view.
        tap(RepeatMain.sequence[0]);
        game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(game.get().isFinishing());
        // 200 ms of real time and an idle let the pending flash run after finish. The test needs
        // it to run without throwing.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        game.pause().stop().destroy();
        // The unlock is read from the preferences after the full teardown.
        assertEquals(1, AppGlobals.prefs.getInt("RepeatLastOpenLevel", 0));
    }

    @Test
    public void aTapOnTheLabelStripIsNoTapOnACell() {
        play();
        watchSequence();
        // The column of the first sequence cell; row 0 is the grid row just under the label strip.
        int col = RepeatMain.sequence[0].y;
        RepeatMain.CellState before = RepeatMain.cellStates[0][col];
        // y = topOffset − 1 is one pixel above the grid, so the state stays START and row 0 is
        // unchanged.
        RepeatMain.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                col * RepeatMain.cellWidth + 1, RepeatMain.topOffset - 1, 0));
        assertEquals(START, RepeatMain.gameState);
        assertEquals(before, RepeatMain.cellStates[0][col]);
    }

    @Test
    public void aWrongTapEndsTheGameAndTheLevelIsShownAgain() {
        // After a rewarded ad (no ads for a day) the game takes the layout without a banner.
        RuntimeEnvironment.getApplication().getSharedPreferences("CarsGamesGamesPrefs", Context.MODE_PRIVATE)
                .edit().putLong("LastRewardedTime", System.currentTimeMillis()).commit();
        play();
        assertEquals(0, RepeatMain.bannerHeight);
        Point[] sequence = RepeatMain.sequence;
        watchSequence();
        Point first = sequence[0];
        // One row down in the same column, wrapping to row 0 from the last row, so it is never the
        // first cell.
        tap(new Point((first.x + 1) % RepeatMain.rows, first.y));
        assertEquals(GAME_OVER, RepeatMain.gameState);
        // A game over stops the view from taking further taps.
        assertFalse(RepeatView.active);
        // Three ticks later the same level starts again: levelIndex 0 and the same sequence array,
        // shown once more.
        tick();
        tick();
        tick();
        assertEquals(0, RepeatMain.levelIndex);
        assertSame(sequence, RepeatMain.sequence);
        watchSequence();
    }
}

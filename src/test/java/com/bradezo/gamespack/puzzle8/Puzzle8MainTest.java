/*
 * Plays the sliding puzzle from level 0. Each shuffle move takes an x and then a y from a scripted
 * Random, so the start layout is known. Taps through GameTouch then check which tiles slide,
 * solving, the next level, the saved unlock, releasing the praise sound and the preview. @Before
 * resets static Puzzle8Main fields that outlive one activity.
 */
package com.bradezo.gamespack.puzzle8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.bradezo.gamespack.levels;
import com.bradezo.gamespack.puzzle.GameTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import bradezo.car.pack.StartTest;
import l5.AppGlobals;
import bradezo.car.pack.R;

@RunWith(RobolectricTestRunner.class)
public class Puzzle8MainTest {
    private ActivityController<Puzzle8Main> game;
    private Puzzle8View view;

    @Before
    public void startLevelZero() {
        GameTouch.freshProcess();
        Puzzle8Main.musicIndex = 0;
        Puzzle8Main.solved = false;
        game = Robolectric.buildActivity(Puzzle8Main.class,
                StartTest.pickLevel(StartTest.launch(), R.id.puzzleNButton, 0)).setup();
        view = Puzzle8Main.boardView;
    }

    /** Taps cell (col, row) in its upper part, where a tap taken for the row above would miss. */
    private void tapCell(int col, int row) {
        // With tileWidth 150 and tileHeight 200, cell (2, 1) is tapped at (375, 250).
        GameTouch.tap(view, col * view.tileWidth + view.tileWidth / 2, row * view.tileHeight + view.tileHeight / 4);
    }

    @Test
    public void slidingTheTilesHomeWithTheBannerOnLoadsTheNextLevel() {
        // No reward time is stored, so this level opens with a banner.
        assertTrue(Puzzle8Main.bannerHeight > 0);
        // The 100 shuffle moves slide the blank (bottom right of 3 x 3) left, then right and left
        // 49 times, then up: the tiles from (1, 2) and (1, 1) are each one slide from home.
        int[] cells = new int[200];
        for (int move = 0; move < 100; move++) {
            // Move 0 gives cell (1, 2), move 1 gives (2, 2), alternating, and move 99 gives (1,
            // 1).
            int col = move % 2 == 0 || move == 99 ? 1 : 2;
            int row = move == 99 ? 1 : 2;
            // Each move uses two script values, the x and then the y of a cell centre.
            cells[2 * move] = col * view.tileWidth + view.tileWidth / 2;
            cells[2 * move + 1] = row * view.tileHeight + view.tileHeight / 2;
        }
        view.random = GameTouch.script(cells);
        view.setupBoard();
        // The blank is at (1, 1), so (0, 0) and the diagonal (2, 2) cannot slide. Tapping (1, 2)
        // sends the tile from (1, 1) back up, and then (2, 2) sends the other tile left, leaving
        // the blank home.
        tapCell(0, 0);
        tapCell(2, 2);
        assertFalse("only a tile beside the blank slides", Puzzle8Main.solved);
        tapCell(1, 2);
        tapCell(2, 2);
        assertTrue(Puzzle8Main.solved);

        GameTouch.tick();
        assertEquals(1, Puzzle8Main.currentLevel);
        assertEquals(Puzzle8Main.levelSizes[1][0], view.cols);
        assertEquals((int) AppGlobals.secondPictureIds.get(1), Puzzle8Main.imageResId);
        assertNotNull("praise sound", game.get().mediaPlayer);
        assertTrue(levels.needsRefresh);
        game.pause().stop().destroy();
        assertEquals(1, AppGlobals.prefs.getInt("Puzzle8LastOpenLevel", 0));
    }

    @Test
    public void aTapRightOfTheLastColumnSlidesNothing() {
        // The shuffle slides the blank up from the bottom right, then between the two cells above:
        // it ends top right, with the right column's other tiles one row down.
        int x = 2 * view.tileWidth + view.tileWidth / 2;
        // x is the centre of column 2; the y values are the centres of rows 1 and 0, in turn.
        view.random = GameTouch.script(x, view.tileHeight * 3 / 2, x, view.tileHeight / 2);
        view.setupBoard();
        // The view is wider than three columns, leaving a strip to the right of the board.
        assertTrue(view.getWidth() > 3 * view.tileWidth);
        // A tap in that strip at row 0 must slide nothing, or the two slides below would not solve
        // the board.
        GameTouch.tap(view, view.getWidth() - 1, view.tileHeight / 2);
        tapCell(2, 1);
        tapCell(2, 2);
        assertTrue(Puzzle8Main.solved);
    }

    @Test
    public void aBoardSetUpAgainAfterReleaseIsShuffled() {
        view.release();
        // blankPos -1 marks no blank; setupBoard must shuffle and set one again.
        view.blankPos = -1;
        view.setupBoard();
        assertTrue("the shuffle moved the blank", view.blankPos >= 0);
    }

    @Test
    public void theNextPraiseSoundReleasesTheLastOne() {
        // A solved flag and one tick make the activity play praise; the second round must release
        // the first player.
        Puzzle8Main.solved = true;
        GameTouch.tick();
        MediaPlayer first = game.get().mediaPlayer;
        Puzzle8Main.solved = true;
        GameTouch.tick();
        // END is the state a MediaPlayer enters after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void previewSquareShowsTheWholePicture() {
        Puzzle8Main.boardContainer.performClick();
        GameTouch.assertDialogShows(AppGlobals.secondPictureIds.get(0));
    }
}

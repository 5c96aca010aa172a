/*
 * Plays the jigsaw from level 0, picked in the menu. A scripted Random fixes the shuffle, and the
 * pieces are dragged through GameTouch. The tests check solving, loading the next level, the
 * praise sound, the saved unlock and the preview dialog. @Before resets static PuzzleMain fields
 * because they outlive one activity.
 */
package com.bradezo.gamespack.puzzle;

import static com.bradezo.gamespack.puzzle.GameTouch.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bradezo.gamespack.levels;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bradezo.car.pack.StartTest;
import l5.AppGlobals;
import bradezo.car.pack.R;

@RunWith(RobolectricTestRunner.class)
public class PuzzleMainTest {
    private ActivityController<PuzzleMain> game;
    private PuzzleView view;

    @Before
    public void startLevelZero() {
        GameTouch.freshProcess();
        // Both fields are static and would otherwise carry over from an earlier test.
        PuzzleMain.musicIndex = 0;
        PuzzleMain.levelComplete = false;
        game = Robolectric.buildActivity(PuzzleMain.class,
                StartTest.pickLevel(StartTest.launch(), R.id.jigsawButton, 0)).setup();
        view = PuzzleMain.puzzleView;
    }

    /** Centre of slot k of a 2 x 2 board (slots run across, then down). */
    private int x(int k) {
        // With pieceWidth 200, slot 3 is in column 1, so x(3) = 200 + 100 = 300; y(3) uses row 1
        // the same way.
        return (k % 2) * view.pieceWidth + view.pieceWidth / 2;
    }

    private int y(int k) {
        return (k / 2) * view.pieceHeight + view.pieceHeight / 2;
    }

    @Test
    public void solvingALevelPraisesLoadsTheNextAndSavesTheUnlock() {
        // Every random pick 0: slot k holds piece k + 1 and slot 3 holds piece 0.
        view.random = GameTouch.script(0);
        view.setupBoard();
        // A drop below the board and a 3 px nudge inside slot 0 must both leave the board
        // unsolved.
        drag(view, x(3), y(3), x(3), view.getHeight() + 20);
        drag(view, x(0), y(0), x(0) + 3, y(0) + 3);
        assertFalse("a drop on nothing snaps back", PuzzleMain.levelComplete);
        for (int k = 0; k < 3; k++) {
            // Each drop swaps with slot k. Slot 3 holds piece 0, which goes to slot 0 and brings
            // piece 1 to slot 3; then piece 1 goes to slot 1 and piece 2 comes back. After k = 2,
            // slot 3 holds piece 3 and every slot is home.
            drag(view, x(3), y(3), x(k), y(k));
        }
        assertTrue(PuzzleMain.levelComplete);

        // One ticker period after completion, the next level is loaded.
        GameTouch.tick();
        assertEquals(1, PuzzleMain.currentLevel);
        assertEquals(PuzzleMain.gridSizes[1][0], view.rows);
        assertEquals(PuzzleMain.gridSizes[1][1], view.columns);
        assertEquals((int) AppGlobals.firstPictureIds.get(1), PuzzleMain.imageResId);
        assertNotNull("praise sound", game.get().player);
        assertEquals(1, PuzzleMain.musicIndex);
        assertTrue(levels.needsRefresh);
        // The saved unlock is read only after the full teardown.
        game.pause().stop().destroy();
        assertEquals(1, AppGlobals.prefs.getInt("JigsawLastOpenLevel", 0));
    }

    @Test
    public void previewFrameShowsTheWholePicture() {
        // The preview frame is one eighth of the board view's width.
        assertEquals(view.getWidth() / 8, PuzzleMain.previewFrame.getLayoutParams().width);
        PuzzleMain.previewFrame.performClick();
        GameTouch.assertDialogShows(AppGlobals.firstPictureIds.get(0));
    }
}

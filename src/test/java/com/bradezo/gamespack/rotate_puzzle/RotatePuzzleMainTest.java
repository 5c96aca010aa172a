/*
 * Plays the rotate jigsaw from level 1. Setup marks level 1 as reached in prefs, picks it from the
 * menu and keeps the static puzzleView. The tests drag pieces between slots and tap them through
 * GameTouch, then read completion, level index, board size, picture, sound and saved unlock from
 * RotatePuzzleMain statics.
 */
package com.bradezo.gamespack.rotate_puzzle;

import static com.bradezo.gamespack.puzzle.GameTouch.drag;
import static com.bradezo.gamespack.puzzle.GameTouch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bradezo.gamespack.levels;
import com.bradezo.gamespack.puzzle.GameTouch;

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
public class RotatePuzzleMainTest {
    private ActivityController<RotatePuzzleMain> game;
    private RotatePuzzleView view;

    @Before
    public void startLevelOne() {
        GameTouch.freshProcess();
        RotatePuzzleMain.musicIndex = 0;
        RotatePuzzleMain.levelComplete = false;
        // Stored before the menu opens so that level 1 can be picked.
        GameTouch.saved("RotateJigsawLastOpenLevel", 1);
        game = Robolectric.buildActivity(RotatePuzzleMain.class,
                StartTest.pickLevel(StartTest.launch(), R.id.rotateButton, 1)).setup();
        view = RotatePuzzleMain.puzzleView;
    }

    /** Centre of slot k of a 2 x 2 board (slots run across, then down). */
    private int x(int k) {
        return (k % 2) * view.pieceWidth + view.pieceWidth / 2;
    }

    /**
     * Centre row of slot k, measured below the offsetY band above the board; slot 2 gives offsetY
     * + 1.5 pieceHeight.
     */
    private int y(int k) {
        return RotatePuzzleView.offsetY + (k / 2) * view.pieceHeight + view.pieceHeight / 2;
    }

    @Test
    public void swappingAndTurningThePiecesHomeLoadsTheNextLevel() {
        // Every random pick 0: slot k holds piece k + 1, slot 3 holds piece 0, which level 1 turns
        // a quarter once.
        view.random = GameTouch.script(0);
        view.setupBoard();
        // Each drag from slot 3 swaps two pieces: [1,2,3,0] becomes [0,2,3,1], then [0,1,3,2],
        // then [0,1,2,3]. Every piece is then home, but piece 0 is still turned.
        for (int k = 0; k < 3; k++) {
            drag(view, x(3), y(3), x(k), y(k));
        }
        assertFalse("piece 0 is still turned", RotatePuzzleMain.levelComplete);
        tap(view, x(0), y(0));
        // A drag that ends halfway up the offsetY band, above the board, must not complete the
        // level; only the following tap does.
        drag(view, x(0), y(0), x(0), RotatePuzzleView.offsetY / 2);
        assertFalse(RotatePuzzleMain.levelComplete);
        tap(view, x(0), y(0));
        assertTrue(RotatePuzzleMain.levelComplete);

        GameTouch.tick();
        assertEquals(2, RotatePuzzleMain.levelIndex);
        // The row count must match levelTable[2][0], so the board was rebuilt to level 2's size.
        assertEquals(RotatePuzzleMain.levelTable[2][0], view.rows);
        assertEquals((int) AppGlobals.pieceDrawables.get(2), RotatePuzzleMain.imageRes);
        assertNotNull("praise sound", game.get().mediaPlayer);
        assertTrue(levels.needsRefresh);
        game.pause().stop().destroy();
        assertEquals(2, AppGlobals.prefs.getInt("RotateJigsawLastOpenLevel", 0));
    }

    @Test
    public void hintButtonShowsTheWholePicture() {
        // The hint shows level 1's picture, the level setup opened.
        RotatePuzzleMain.hintButton.performClick();
        GameTouch.assertDialogShows(AppGlobals.pieceDrawables.get(1));
    }
}

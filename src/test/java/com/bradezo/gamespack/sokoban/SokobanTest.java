/*
 * Plays Sokoban as the menu opens it and drives moves both through touches on the board view and
 * directly on GameState. SokobanMain.game holds the static state that every assertion reads. Boxes
 * are indexed [row][column], and level 0 starts with the player at (2, 2) and the box at (3, 2).
 */
package com.bradezo.gamespack.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.bradezo.gamespack.levels;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bradezo.car.pack.StartTest;
import bradezo.car.pack.R;
import l5.AppGlobals;

/** Sokoban as the menu starts it: steps, pushes, Undo, Reset and the next level. */
@RunWith(RobolectricTestRunner.class)
public class SokobanTest {

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
        // Clears the static game state so each test starts from the level it builds.
        SokobanMain.game = null;
        levels.needsRefresh = false;
    }

    private static ActivityController<SokobanMain> playFirstLevel() {
        return Robolectric.buildActivity(SokobanMain.class,
                StartTest.pickLevel(StartTest.launch(), R.id.sokobanButton, 0)).setup();
    }

    /**
     * A swipe runs from (100, 200) for 60 pixels per unit of direction: (1, 0) lifts at (160, 200)
     * and (0, -1) lifts at (100, 140).
     */
    private static void swipe(SokobanMain activity, int dx, int dy) {
        View board = activity.findViewById(R.id.boardViewId);
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + 60 * dx, 200 + 60 * dy, 0));
    }

    private static void assertBoard(int playerX, int playerY, int boxX, int boxY) {
        assertEquals(playerX, SokobanMain.game.playerX);
        assertEquals(playerY, SokobanMain.game.playerY);
        assertTrue(SokobanMain.game.boxes[boxY][boxX]);
    }

    @Test
    public void pushingTheBoxOntoTheGoalOpensTheNextLevel() {
        ActivityController<SokobanMain> game = playFirstLevel();
        // "# @$ .#": a tap right of the player steps right and pushes the box.
        View board = game.get().findViewById(R.id.boardViewId);
        // Middle of the player's row: with playerY 2, rowY is bannerHeight + 3.5 tileSize.
        float rowY = SokobanMain.bannerHeight + SokobanMain.tileSize * (SokobanMain.game.playerY + 1.5f);
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, board.getWidth() - 1, rowY, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, board.getWidth() - 1, rowY, 0));
        assertBoard(3, 2, 4, 2);
        assertEquals(0, SokobanMain.currentLevel);

        // Pushing the box from column 4 onto the goal in column 5 solves level 0. Level 1 then
        // loads with the player at (3, 3) and a box at (3, 2).
        swipe(game.get(), 1, 0);
        assertEquals(1, SokobanMain.currentLevel);
        assertEquals(1, SokobanMain.maxUnlockedLevel);
        assertTrue(levels.needsRefresh);
        assertBoard(3, 3, 3, 2);
        game.pause().stop().destroy();
        assertEquals(1, AppGlobals.prefs.getInt("SokobanLastOpenLevel", 0));
    }

    @Test
    public void undoTakesBackAPush() {
        ActivityController<SokobanMain> game = playFirstLevel();
        swipe(game.get(), 0, -1);
        // Up to (2, 1), right to (3, 1), then down pushes the box from row 2 to row 3 and leaves
        // the player at (3, 2).
        swipe(game.get(), 1, 0);
        swipe(game.get(), 0, 1);
        assertBoard(3, 2, 3, 3);
        // Undo restores both the player and the pushed box in one step.
        game.get().findViewById(R.id.undoButtonId).performClick();
        assertBoard(3, 1, 3, 2);
        assertFalse(SokobanMain.game.boxes[3][3]);
    }

    @Test
    public void resetReloadsTheLevel() {
        ActivityController<SokobanMain> game = playFirstLevel();
        swipe(game.get(), 0, 1);
        swipe(game.get(), 1, 0);
        // Down to (2, 3), right to (3, 3), then up pushes the box from row 2 to row 1.
        swipe(game.get(), 0, -1);
        assertBoard(3, 2, 3, 1);
        game.get().findViewById(R.id.resetButtonId).performClick();
        assertBoard(2, 2, 3, 2);
        assertFalse(SokobanMain.game.boxes[1][3]);
        // The reload also clears the moves, so nothing is left to undo.
        game.get().findViewById(R.id.undoButtonId).performClick();
        assertBoard(2, 2, 3, 2);
    }

    @Test
    public void wallsAndBoxesStopTheMove() {
        // GameState is built without the activity, so move results can be read directly.
        GameState state = new GameState(0);
        // Up, right, then a push down onto row 3: the next push would put the box into the wall.
        assertTrue(state.move(0, -1) && state.move(1, 0) && state.move(0, 1));
        // A refused push moves neither the player nor the box.
        assertFalse(state.move(0, 1));
        assertEquals(2, state.playerY);
        assertTrue(state.boxes[3][3]);

        // "# .$ $.#": a box pushed against the other box stays put.
        state.loadLevel(1);
        // Level 1 starts at (3, 3) with boxes in columns 3 and 5 of row 2. Left, up and right push
        // the first box to column 4 and leave the player at column 3.
        assertTrue(state.move(-1, 0) && state.move(0, -1) && state.move(1, 0));
        assertFalse(state.move(1, 0));
        assertEquals(3, state.playerX);
        assertTrue(state.boxes[2][4] && state.boxes[2][5]);
        assertFalse(state.isSolved());
    }
}

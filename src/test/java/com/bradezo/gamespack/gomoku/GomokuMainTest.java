/*
 * Tests for the gomoku activity opened from the launcher menu, played by tapping cell centres on
 * its board view. Board state is static in GomokuBoard: layer 0 of cells[column][row] holds 0 for
 * empty, 1 for the player and 2 for the computer, with both indices counted from 1. Because
 * statics outlive a test, the setup replaces the cell array and resets the 7 x 10 size and the
 * pending sound before starting. Tests cover the computer's answer, five in a row, the win sound,
 * Undo, Restart, the size dialog, a full board, taps off the grid and the help screen.
 */
package com.bradezo.gamespack.gomoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.bradezo.gamespack.puzzle.GameTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import bradezo.car.pack.StartTest;
import bradezo.car.pack.R;
import l5.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class GomokuMainTest {
    private ActivityController<GomokuMain> game;

    @Before
    public void startFromTheMenu() {
        GameTouch.freshProcess();
        // A fresh 32 x 32 array, larger than any board here; only layer 0 is read by these tests.
        GomokuBoard.cells = new char[32][32][2];
        // The size test changes these statics, so each test puts the default back.
        GomokuView.boardColumns = 7;
        GomokuView.boardRows = 10;
        GomokuMain.pendingSound = 0;
        game = start();
    }

    private static ActivityController<GomokuMain> start() {
        Intent intent = StartTest.tap(StartTest.launch(), R.id.gomokuButton);
        return Robolectric.buildActivity(GomokuMain.class, intent).setup();
    }

    /** Taps cell (column, row), both counted from 1. */
    private void tapCell(int column, int row) {
        // x = (column - 1) * width + width / 2, e.g. column 2 with 100-pixel cells gives 150.
        GameTouch.tap(GomokuMain.boardView, (column - 1) * GomokuMain.cellWidth + GomokuMain.cellWidth / 2,
                (row - 1) * GomokuMain.cellHeight + GomokuMain.cellHeight / 2);
    }

    private static int stones(int player) {
        int count = 0;
        for (int column = 1; column <= GomokuView.boardColumns; column++) {
            for (int row = 1; row <= GomokuView.boardRows; row++) {
                count += GomokuBoard.cells[column][row][0] == player ? 1 : 0;
            }
        }
        return count;
    }

    private void click(int viewId) {
        game.get().findViewById(viewId).performClick();
    }

    @Test
    public void aStoneOnAFreeCellGetsTheComputersAnswer() {
        // The game opens with the computer's stone at (5, 6).
        assertEquals(2, GomokuBoard.cells[5][6][0]);
        tapCell(5, 6);
        // Tapping that stone places nothing for the player.
        assertEquals("a taken cell is ignored", 0, stones(1));
        tapCell(2, 2);
        assertEquals(1, GomokuBoard.cells[2][2][0]);
        // Two computer stones: the opening one and the answer.
        assertEquals(2, stones(2));
        // aiRow is used as the first index and aiCol as the second, as in the undo test.
        assertEquals(2, GomokuBoard.cells[GomokuBoard.aiRow][GomokuBoard.aiCol][0]);
    }

    @Test
    public void fiveInARowEndsTheGame() {
        tapCell(2, 2);
        for (int column = 1; column <= 4; column++) {
            // Four player stones are set directly in row 10; (2, 2) was tapped first so the
            // computer has already moved.
            GomokuBoard.setCell(column, 10, (char) 1);
        }
        int computerStones = stones(2);
        tapCell(5, 10);
        // rowCompleted holds the winner (1, the player), and lineCells the five cells from (1, 10)
        // to (5, 10).
        assertEquals(1, GomokuBoard.rowCompleted);
        assertEquals(2, GomokuBoard.gameState);
        assertArrayEquals(new int[]{1, 10}, GomokuBoard.lineCells[0]);
        assertArrayEquals(new int[]{5, 10}, GomokuBoard.lineCells[4]);
        assertEquals("no answer", computerStones, stones(2));
        int humanStones = stones(1);
        tapCell(3, 3);
        click(R.id.undoButton);
        assertEquals("taps and Undo are ignored", humanStones, stones(1));
        assertEquals(computerStones, stones(2));

        // A tick lets the pending win sound play, which clears pendingSound.
        GameTouch.tick();
        assertNotNull("win sound", game.get().mediaPlayer);
        assertEquals(0, GomokuMain.pendingSound);
    }

    @Test
    public void theNextWinSoundReleasesThePlayerOfTheLast() {
        MediaPlayer first = null;
        for (int win = 0; win < 2; win++) {
            click(R.id.restartButton);
            tapCell(2, 2);
            for (int column = 1; column <= 4; column++) {
                GomokuBoard.setCell(column, 10, (char) 1);
            }
            tapCell(5, 10);
            GameTouch.tick();
            // Keeps the first win's player so it can be checked after the second win.
            first = first == null ? game.get().mediaPlayer : first;
        }
        assertNotSame(first, game.get().mediaPlayer);
        // The second win's sound released the first player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void undoTakesBackTheLastStoneAndTheAnswer() {
        tapCell(2, 2);
        // Read before Undo, which clears them.
        int answerColumn = GomokuBoard.aiRow;
        int answerRow = GomokuBoard.aiCol;
        click(R.id.undoButton);
        assertEquals(0, GomokuBoard.cells[2][2][0]);
        assertEquals(0, GomokuBoard.cells[answerColumn][answerRow][0]);
        assertEquals(2, GomokuBoard.cells[5][6][0]);
    }

    @Test
    public void restartLeavesTheFirstStoneOnly() {
        tapCell(2, 2);
        click(R.id.restartButton);
        assertEquals(0, stones(1));
        assertEquals(1, stones(2));
        assertEquals(2, GomokuBoard.cells[5][6][0]);
        // Both coordinates are 0, so nothing is left to outline or undo.
        assertEquals("no last move to outline or undo", 0, GomokuBoard.aiRow + GomokuBoard.aiCol);
    }

    @Test
    public void sizeIsSavedAndApplied() {
        click(R.id.sizeButton);
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nine sizes are offered; item 0 saves 9 rows and 7 columns, and the cell width becomes
        // the screen width over 7.
        assertEquals(9, sizes.getListView().getCount());
        shadowOf(sizes).clickOnItem(0);
        assertEquals(9, AppGlobals.prefs.getInt("RowNumber", 0));
        assertEquals(7, AppGlobals.prefs.getInt("ColNumber", 0));
        assertEquals(game.get().getResources().getDisplayMetrics().widthPixels / 7, GomokuMain.cellWidth);
        // On this size the opening stone is at (3, 4).
        assertEquals(2, GomokuBoard.cells[3][4][0]);

        game.pause().stop().destroy();
        // The statics go back to 7 x 10, so the 9 rows after restarting can only come from the
        // saved preference.
        GomokuView.boardColumns = 7;
        GomokuView.boardRows = 10;
        start();
        assertEquals(9, GomokuView.boardRows);
    }

    @Test
    public void aFullBoardGetsNoAnswerOffTheBoardOrOnAStone() {
        for (int column = 1; column <= GomokuView.boardColumns; column++) {
            for (int row = 1; row <= GomokuView.boardRows; row++) {
                // Fills every cell: (column + 2 * row) % 4 below 2 gives the player, else the
                // computer, e.g. (1, 1) gives 3 so 2, and (1, 2) gives 1 so 1.
                GomokuBoard.setCell(column, row, (char) ((column + 2 * row) % 4 < 2 ? 1 : 2));
            }
        }
        // One cell is freed so the tap is allowed and fills the last free cell, leaving nowhere
        // for an answer.
        GomokuBoard.setCell(1, 2, (char) 0);
        tapCell(1, 2);
        assertEquals(1, GomokuBoard.cells[1][2][0]);
        assertEquals("no answer", 0, GomokuBoard.aiRow + GomokuBoard.aiCol);
    }

    @Test
    public void aSmallerSizeKeepsNoOldStones() {
        tapCell(9, 12);
        click(R.id.sizeButton);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Whatever the tap at (9, 12) left, that cell must be empty once the 9-row size is chosen.
        assertEquals(0, GomokuBoard.cells[9][12][0]);
    }

    @Test
    public void aTapBelowTheGridPlacesNothing() {
        // Row 15 lies below the 10 rows: nothing is placed and the computer keeps only its opening
        // stone.
        tapCell(2, 15);
        assertEquals(0, GomokuBoard.cells[2][15][0]);
        assertEquals("no answer", 1, stones(2));
    }

    @Test
    public void undoAfterARefusedTapTakesBackTheLastPair() {
        tapCell(2, 2);
        // A tap on the computer's stone is refused, so Undo takes back the earlier pair and leaves
        // the opening stone.
        tapCell(5, 6);
        click(R.id.undoButton);
        assertEquals(0, GomokuBoard.cells[2][2][0]);
        assertEquals(2, GomokuBoard.cells[5][6][0]);
    }

    @Test
    public void helpShowsTheRules() {
        Intent intent = StartTest.tap(game.get(), R.id.helpButton);
        GomokuHelp help = Robolectric.buildActivity(GomokuHelp.class, intent).setup().get();
        TextView text = help.findViewById(R.id.helpText);
        // The rules text mentions "five" and scrolls.
        assertTrue(text.getText().toString().contains("five"));
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
    }
}

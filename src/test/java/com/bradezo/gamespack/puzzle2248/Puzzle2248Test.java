/*
 * Opens 2248 from the menu, reaches the GameView inside the fragment container and calls
 * surfaceCreated directly. It reads and writes the private board, score and gameOver fields
 * through ReflectionHelpers, and drag sends a path of tile centres as one gesture. After each test
 * surfaceDestroyed is called so nothing started with the surface outlives the test. The tests
 * cover merging and scoring, the game-over dialog, and an interstitial shown before the activity
 * is destroyed.
 */
package com.bradezo.gamespack.puzzle2248;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.bradezo.gamespack.Start;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dots.solver.AdManager;
import app.dots.solver.Prefs;
import bradezo.car.pack.StartTest;
import game.ScoreKeys;
import bradezo.car.pack.R;

/** 2248: chains of equal tiles merge; a board without equal neighbours ends the game. */
@RunWith(RobolectricTestRunner.class)
public class Puzzle2248Test {
    private ActivityController<Puzzle2248Activity> game;
    private GameView view;

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
    }

    @After
    public void stopFrameLoop() {
        // view is still null if open() never reached the lookup.
        if (view != null) {
            view.surfaceDestroyed(view.getHolder());
        }
    }

    /** Opens 2248 from the menu; the surface comes up as it does on screen. */
    private Tile[][] open() {
        Start start = StartTest.launch();
        game = Robolectric.buildActivity(Puzzle2248Activity.class,
                StartTest.tap(start, R.id.puzzle2248Button)).setup();
        ViewGroup container = game.get().findViewById(R.id.fragmentContainer);
        // The view is the first child of the first child of fragmentContainer; a change in that
        // nesting breaks this cast.
        view = (GameView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        // The surface callback is called by hand, as the holder would on screen.
        view.surfaceCreated(view.getHolder());
        // This is the live board array, so setValue on its tiles changes the running game.
        return ReflectionHelpers.getField(view, "board");
    }

    private void drag(Tile... path) {
        touch(MotionEvent.ACTION_DOWN, path[0]);
        for (int i = 1; i < path.length; i++) {
            touch(MotionEvent.ACTION_MOVE, path[i]);
        }
        touch(MotionEvent.ACTION_UP, path[path.length - 1]);
    }

    private void touch(int action, Tile tile) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, tile.getCenterX(), tile.getCenterY(), 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched.
        event.recycle();
    }

    private long score() {
        return ReflectionHelpers.<Long>getField(view, "score");
    }

    @Test
    public void chainOfEqualTilesMergesIntoThePowerOfTwo() {
        Tile[][] board = open();
        Tile a = board[0][0], b = board[0][1], c = board[0][2], d = board[1][1];
        for (Tile t : new Tile[]{a, b, c, d}) {
            t.setValue(4);
        }
        // Going back to b cuts c from the chain: 4 + 4 + 4 = 12 merges into 8 on the last tile.
        drag(a, b, c, b, d);
        assertEquals(8, d.getValue());
        assertEquals(4, c.getValue());
        // a and b are refilled with some value no greater than 4, so only that bound is checked.
        assertTrue(a.getValue() <= 4 && b.getValue() <= 4);
        // The score rises by the chain's sum, 12, and the same 12 is stored as mode 0's score in
        // Prefs.
        assertEquals(12, score());
        assertEquals(12, Prefs.getLong(view.getContext(), ScoreKeys.forMode(0), 0));

        // Unequal tiles do not merge.
        d.setValue(16);
        c.setValue(2);
        // 2 and 16 differ, so d keeps 16 and the score stays at 12.
        drag(c, d);
        assertEquals(16, d.getValue());
        assertEquals(12, score());
    }

    @Test
    public void noEqualNeighboursShowsGameOverAndPlayAgainRestarts() {
        Tile[][] board = open();
        for (int row = 0; row < board.length; row++) {
            for (int col = 0; col < board[row].length; col++) {
                // The shift is 0..3 by row and column parity: even/even gives 2, even/odd 4,
                // odd/even 8, odd/odd 16. Equal values are always two cells apart, so no tile has
                // an equal neighbour, diagonals included.
                board[row][col].setValue(2L << (row % 2 * 2 + col % 2));
            }
        }
        // A one-tile drag merges nothing, but the dialog appears after it.
        drag(board[0][0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled; only its button leaves it.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Play again puts a new board array in place and clears gameOver.
        assertNotSame(board, ReflectionHelpers.getField(view, "board"));
        assertFalse(ReflectionHelpers.<Boolean>getField(view, "gameOver"));
    }

    @Test
    public void leavingAfterTheAdFreeDayShowsTheAdBeforeTheGameIsTornDown() {
        open();
        List<Boolean> hostDestroyed = new ArrayList<>();
        // AdManager is primed with requestCount 1 and an InterstitialAd made through its
        // constructor by reflection. The callback records whether the host activity was destroyed
        // when the ad showed.
        AdManager.requestCount = 1;
        AdManager.interstitialAd = ReflectionHelpers.callConstructor(InterstitialAd.class);
        AdManager.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                hostDestroyed.add(game.get().isDestroyed());
            }
        });
        // The user leaves as on screen: Back, then Yes in the exit dialog.
        game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(game.get().isFinishing());
        game.pause().stop().destroy();
        // Exactly one false: the ad showed once, before the activity was destroyed.
        assertEquals(Arrays.asList(false), hostDestroyed);
    }
}

/*
 * Plays the Sum game from the launcher. The test reaches its GameView inside the fragment
 * container and raises its surface by hand. Private fields such as grid, score and round are read
 * by reflection. A brute-force search finds two or three touching tiles that add up to the round,
 * and that path is dragged through real touch events. Each test then checks scoring, the round
 * count, the saved best score and that every new round holds a solution.
 */
package com.bradezo.gamespack.sum_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bradezo.gamespack.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import bradezo.car.pack.StartTest;
import bradezo.car.pack.R;
import l5.AppGlobals;

/** Sum: drag through touching tiles whose values add up to the round number. */
@RunWith(RobolectricTestRunner.class)
public class SumGameTest {
    private GameView view;

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
    }

    @After
    public void stopFrameLoop() {
        if (view != null) {
            // Ends the surface so whatever surfaceCreated started does not run on into the next
            // test.
            view.surfaceDestroyed(view.getHolder());
        }
    }

    /** Opens Sum from the menu; the surface comes up as it does on screen. */
    private void open() {
        Start start = StartTest.launch();
        SumActivity sum = Robolectric.buildActivity(SumActivity.class, StartTest.tap(start, R.id.sumButton))
                .setup().get();
        ViewGroup container = sum.findViewById(R.id.fragmentContainer);
        // The view sits as the first child of the container's first child.
        view = (GameView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        // The surface is created by hand; setup alone does not start a round.
        view.surfaceCreated(view.getHolder());
    }

    private NumberTile[][] grid() {
        return ReflectionHelpers.getField(view, "grid");
    }

    private int field(String name) {
        return ReflectionHelpers.<Integer>getField(view, name);
    }

    private void drag(NumberTile... path) {
        // Down on the first tile, a move through each later tile and the lift on the last, all at
        // tile centres.
        touch(MotionEvent.ACTION_DOWN, path[0]);
        for (int i = 1; i < path.length; i++) {
            touch(MotionEvent.ACTION_MOVE, path[i]);
        }
        touch(MotionEvent.ACTION_UP, path[path.length - 1]);
    }

    private void touch(int action, NumberTile tile) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, tile.getCenterX(), tile.getCenterY(), 0);
        view.dispatchTouchEvent(event);
        // Each event is recycled once the view has had it.
        event.recycle();
    }

    private static boolean touching(NumberTile a, NumberTile b) {
        // Tiles touch when they are distinct and at most one step apart in row and column,
        // diagonals included.
        return a != b && Math.abs(a.getRow() - b.getRow()) <= 1 && Math.abs(a.getColumn() - b.getColumn()) <= 1;
    }

    /** A path of two or three touching tiles that sums to the target, as a player looks for one. */
    private NumberTile[] findPath(long target) {
        // Checks every touching pair first and, for each pair, every third tile touching b other
        // than a. The first match in grid order is returned, or null when no path of two or three
        // adds up.
        for (NumberTile[] row : grid()) for (NumberTile a : row) for (NumberTile[] row2 : grid()) for (NumberTile b : row2) {
            if (!touching(a, b)) continue;
            if (a.getValue() + b.getValue() == target) return new NumberTile[]{a, b};
            for (NumberTile[] row3 : grid()) for (NumberTile c : row3) {
                if (c != a && touching(b, c) && a.getValue() + b.getValue() + c.getValue() == target) {
                    return new NumberTile[]{a, b, c};
                }
            }
        }
        return null;
    }

    @Test
    public void chainSummingToTheRoundScoresAndTheRefilledGridHasTheNext() {
        open();
        int score = 0;
        for (int round = 1; round <= 4; round++) {
            NumberTile[] path = findPath(round);
            assertNotNull("no solution planted for round " + round, path);
            drag(path);
            // Each chain scores the round times its length: a three-tile path in round 3 adds 9.
            score += round * path.length;
            assertEquals(score, field("score"));
            assertEquals(round + 1, field("round"));
        }
        assertEquals(score, AppGlobals.prefs.getInt("SumGameBestScore", 0));

        // A new surface starts over at round 1 with the saved best.
        view.surfaceCreated(view.getHolder());
        assertEquals(1, field("round"));
        assertEquals(0, field("score"));
        assertEquals(score, field("bestScore"));
        assertNotNull(findPath(1));
    }

    @Test
    public void everyRoundAndANewGameHaveTheirPlantedSolution() {
        open();
        // Tiles as large as the round seldom add up to it by chance: a path found is the planted one.
        NumberTile a = grid()[0][0], b = grid()[0][1];
        // 999999 + 1 makes the adjacent pair sum to round 1000000, so the drag scores and moves
        // the game to 1000001.
        a.setValue(999999);
        b.setValue(1);
        ReflectionHelpers.setField(view, "round", 1000000);
        drag(a, b);
        for (int round = 1000001; round <= 1000030; round++) {
            NumberTile[] path = findPath(round);
            assertNotNull("no solution planted for round " + round, path);
            drag(path);
        }
        view.surfaceCreated(view.getHolder());
        assertNotNull(findPath(1));
    }

    @Test
    public void wrongSumDoesNotScoreAndSteppingBackDropsTheLastTile() {
        open();
        NumberTile a = grid()[0][0], b = grid()[0][1], c = grid()[1][2];
        a.setValue(3);
        // 3 - 2 + 4 is 5, not round 1, so the chain must score nothing and leave no tile selected.
        b.setValue(-2);
        c.setValue(4);
        drag(a, b, c);
        assertEquals(0, field("score"));
        assertEquals(1, field("round"));
        assertFalse(a.isSelected() || b.isSelected() || c.isSelected());

        // Moving back onto b drops c, leaving a and b, whose sum of 1 scores 1 x 2 = 2.
        drag(a, b, c, b);
        assertEquals(2, field("score"));
        assertEquals(2, field("round"));
    }
}

/*
 * Checks that five level-based games wrap to level 0 after their last level while keeping the last
 * level unlocked. For each game the unlock key is set to the last level, the game is opened at
 * that level through the menu's level picker, and the private step its solved board runs is
 * invoked by reflection. The asserts then read the game's static fields: the current level, the
 * highest unlocked level and the grid size of level 0. GameTouch.freshProcess runs first so static
 * state from earlier tests does not leak in.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bradezo.gamespack.puzzle.GameTouch;
import com.bradezo.gamespack.puzzle.PuzzleMain;
import com.bradezo.gamespack.puzzle8.Puzzle8Main;
import com.bradezo.gamespack.rotate.RotateMain;
import com.bradezo.gamespack.rotate_puzzle.RotatePuzzleMain;
import com.bradezo.gamespack.shape.ShapeMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import bradezo.car.pack.StartTest;
import bradezo.car.pack.R;

/** The picture puzzles and Shape after their last level: play goes on at level 0, the unlock stays. */
@RunWith(RobolectricTestRunner.class)
public class LastLevelTest {

    @Before
    public void freshProcess() {
        GameTouch.freshProcess();
    }

    /** Opens the game's last level from the menu and runs the step its solved board runs. */
    private static void clearLastLevel(Class<? extends Activity> game, int button, String unlockKey, int last,
            String nextStep) throws Exception {
        // The unlock key is set to the last level before opening, since the picker opens that
        // level and the asserts expect the unlock to stay there.
        GameTouch.saved(unlockKey, last);
        Activity activity = Robolectric.buildActivity(game, StartTest.pickLevel(StartTest.launch(), button, last))
                .setup().get();
        // getDeclaredMethod finds only a no-argument method declared on the game class itself;
        // setAccessible lets a private one be called, and a wrong name fails the test with an
        // exception.
        Method step = game.getDeclaredMethod(nextStep);
        step.setAccessible(true);
        step.invoke(activity);
    }

    @Test
    public void theLastLevelClearedGoesOnAtLevelZero() throws Exception {
        // The last index of the level table, e.g. a table of 6 rows gives 5.
        int last = PuzzleMain.gridSizes.length - 1;
        clearLastLevel(PuzzleMain.class, R.id.jigsawButton, "JigsawLastOpenLevel", last, "nextLevel");
        assertEquals(0, PuzzleMain.currentLevel);
        assertEquals(last, PuzzleMain.highestLevel);
        // Row 0, column 0 of the table holds level 0's first grid dimension, which the game must
        // have switched back to.
        assertEquals(PuzzleMain.gridSizes[0][0], PuzzleMain.gridRows);

        last = Puzzle8Main.levelSizes.length - 1;
        clearLastLevel(Puzzle8Main.class, R.id.puzzleNButton, "Puzzle8LastOpenLevel", last, "advanceLevel");
        assertEquals(0, Puzzle8Main.currentLevel);
        assertEquals(last, Puzzle8Main.highestLevel);
        assertEquals(Puzzle8Main.levelSizes[0][0], Puzzle8Main.colCount);

        // The rotate jigsaw keeps its level, unlock and column count in fields named differently,
        // but the checks are the same.
        last = RotatePuzzleMain.levelTable.length - 1;
        clearLastLevel(RotatePuzzleMain.class, R.id.rotateButton, "RotateJigsawLastOpenLevel", last, "nextLevel");
        assertEquals(0, RotatePuzzleMain.levelIndex);
        assertEquals(last, RotatePuzzleMain.lastOpenLevel);
        assertEquals(RotatePuzzleMain.levelTable[0][0], RotatePuzzleMain.gridCols);

        last = RotateMain.levelTable.length - 1;
        clearLastLevel(RotateMain.class, R.id.rotateOnlyButton, "RotateLastOpenLevel", last, "advanceLevel");
        assertEquals(0, RotateMain.currentLevel);
        assertEquals(last, RotateMain.maxLevel);
        assertEquals(RotateMain.levelTable[0][0], RotateMain.rows);

        last = ShapeMain.levelGrid.length - 1;
        clearLastLevel(ShapeMain.class, R.id.shapeButton, "ShapeLastOpenLevel", last, "advanceLevel");
        assertEquals(0, ShapeMain.currentLevel);
        assertEquals(last, ShapeMain.maxLevel);
        assertEquals(ShapeMain.levelGrid[0][0], ShapeMain.gridCols);
    }
}

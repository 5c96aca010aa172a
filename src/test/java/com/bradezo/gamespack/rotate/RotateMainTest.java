/*
 * Drives the rotate game through Robolectric. Each test builds RotateMain at level 0 from the
 * launcher, taps tiles of the 2 x 2 board through GameTouch, and reads the activity's static
 * fields to check completion, level change, sounds and the saved unlock. Static fields such as
 * levelComplete and musicIndex outlive a single test, so they are reset before each build.
 */
package com.bradezo.gamespack.rotate;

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
public class RotateMainTest {
    private ActivityController<RotateMain> game;
    private RotateView view;

    @Before
    public void startLevelZero() {
        GameTouch.freshProcess();
        RotateMain.musicIndex = 0;
        RotateMain.levelComplete = false;
        game = Robolectric.buildActivity(RotateMain.class,
                StartTest.pickLevel(StartTest.launch(), R.id.rotateOnlyButton, 0)).setup();
        view = RotateMain.gameView;
    }

    /**
     * Taps the centre of tile k the given number of times. Tiles run across and then down, so k =
     * 3 lands at (1.5 pieceWidth, offsetY + 1.5 pieceHeight).
     */
    private void tapTile(int k, int times) {
        for (int i = 0; i < times; i++) {
            GameTouch.tap(view, (k % 2) * view.pieceWidth + view.pieceWidth / 2,
                    RotateView.offsetY + (k / 2) * view.pieceHeight + view.pieceHeight / 2);
        }
    }

    @Test
    public void turningEveryTileUprightLoadsTheNextLevel() {
        // On each board tiles 0, 2 and 3 start turned 270 degrees, tile 1 180 degrees.
        view.random = GameTouch.script(2, 1, 2, 2);
        view.setupBoard();
        // Level 1 is 2 x 2 too: its tiles answer taps only if their ids restart at 0.
        for (int level = 1; level <= 2; level++) {
            // One tap each brings tiles 0, 2 and 3 from 270 degrees to upright and tile 1 from 180
            // to 270, so tile 1 needs one more tap.
            tapTile(0, 1);
            tapTile(1, 1);
            tapTile(2, 1);
            tapTile(3, 1);
            assertFalse("tile 1 is still turned", RotateMain.levelComplete);
            tapTile(1, 1);
            assertTrue(RotateMain.levelComplete);
            // The next level loads only on a tick after levelComplete is set, so currentLevel and
            // iconRes are checked after it.
            GameTouch.tick();
            assertEquals(level, RotateMain.currentLevel);
            assertEquals((int) AppGlobals.iconDrawables.get(level), RotateMain.iconRes);
        }
        assertNotNull("praise sound", game.get().player);
        assertTrue(levels.needsRefresh);
        // Prefs are read only after destroy, because that is when the level reached is expected to
        // be written there.
        game.pause().stop().destroy();
        assertEquals(2, AppGlobals.prefs.getInt("RotateLastOpenLevel", 0));
    }

    @Test
    public void theNextPraiseSoundReleasesTheLastOne() {
        // Setting levelComplete by hand and ticking plays a praise sound without solving a board.
        // The second round must leave the first player in the released END state.
        RotateMain.levelComplete = true;
        GameTouch.tick();
        MediaPlayer first = game.get().player;
        RotateMain.levelComplete = true;
        GameTouch.tick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void hintButtonShowsTheWholePicture() {
        // backButton opens the picture dialog, and the dialog must show level 0's icon.
        RotateMain.backButton.performClick();
        GameTouch.assertDialogShows(AppGlobals.iconDrawables.get(0));
    }
}

/*
 * Robolectric tests that open the "is it an animal" game from the launcher menu, let tiles fall by
 * running the main looper in 30 ms steps, and check the score and game-over text.
 * playUntilOtherTile drives play, tapping target tiles and recording them in `tapped`, whose size
 * is then the expected score. Each test starts from the state that StartTest.freshProcess resets.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import bradezo.car.pack.R;
import bradezo.car.pack.StartTest;

/** "Is it an animal": tap the animal tiles as they fall, leave the others. */
@RunWith(RobolectricTestRunner.class)
public class IsSpecificThingTest {
    private IsSpecificThing game;
    private ViewGroup panel;
    /**
     * Buttons already clicked: later passes skip them, and the set's size is the score the tests
     * expect.
     */
    private final Set<View> tapped = new HashSet<>();

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
        // The activity gets the intent made by tapping the menu's button, so it starts with what
        // the menu passes to it.
        game = Robolectric.buildActivity(IsSpecificThing.class,
                StartTest.tap(StartTest.launch(), R.id.isSpecificButton)).setup().get();
        panel = game.findViewById(R.id.isAnimalPanel);
    }

    private void tick() {
        // One tick is 30 ms of main-looper time, the step in which tiles move.
        ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
    }

    private static FallingTile tileOf(View button) {
        // The button's click listener is the FallingTile itself, so its state is read through the
        // shadow's listener.
        return (FallingTile) shadowOf(button).getOnClickListener();
    }

    private String shown() {
        return ((TextView) game.findViewById(R.id.isAnimalScore)).getText().toString();
    }

    /** Lets tiles fall, tapping the animals when asked, until a not-animal tile is on the panel. */
    private View playUntilOtherTile(boolean tapAnimals) {
        // Bounded at 5000 ticks (150 s of looper time), so a game that never shows a non-animal
        // tile returns null instead of looping forever.
        for (int i = 0; i < 5000; i++) {
            tick();
            for (int c = 0; c < panel.getChildCount(); c++) {
                View button = panel.getChildAt(c);
                if (tapped.contains(button)) continue;
                if (!tileOf(button).isTarget()) {
                    // When tapping, a non-animal is returned only after at least one animal was
                    // tapped, so the score checked is above zero; without tapping, the first one
                    // is returned.
                    if (!tapAnimals || !tapped.isEmpty()) return button;
                } else if (tapAnimals) {
                    button.performClick();
                    tapped.add(button);
                }
            }
        }
        return null;
    }

    @Test
    public void tappingAnimalsScoresAndTappingAnotherTileEndsTheGame() {
        View other = playUntilOtherTile(true);
        assertNotNull(other);
        // One more tick lets the score text catch up with the last tap.
        tick();
        assertEquals(game.getString(R.string.isAnimalScore, tapped.size()), shown());

        other.performClick();
        tick();
        assertEquals(game.getString(R.string.isAnimalGameOver, tapped.size()), shown());
        // Reading y before and after a tick shows that tiles no longer fall once the game is over.
        float y = other.getY();
        tick();
        assertEquals(y, other.getY(), 0f);
    }

    @Test
    public void missedAnimalEndsTheGame() {
        String gameOver = game.getString(R.string.isAnimalGameOver, 0);
        // Nothing is tapped, so the game must end with a score of 0; the loop stops as soon as
        // that text shows.
        for (int i = 0; i < 5000 && !shown().equals(gameOver); i++) {
            tick();
        }
        assertEquals(gameOver, shown());
        boolean missed = false;
        for (int c = 0; c < panel.getChildCount(); c++) {
            FallingTile tile = tileOf(panel.getChildAt(c));
            // The game ended because an animal tile left the screen untapped.
            missed |= tile.isTarget() && tile.isBelowScreen();
        }
        assertTrue(missed);
    }
}

/*
 * Runs the yes/no word quiz, opened from the start menu, and checks how answers and the shrinking
 * round timer end or continue it; answer reads the quiz's indices, so the tests work with whatever
 * it shows.
 */
package com.bradezo.gamespack.words_games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import bradezo.car.pack.StartTest;
import bradezo.car.pack.R;
import l5.AppGlobals;

/** Word yes/no as the menu opens it: say whether picture and word match before the time runs out. */
@RunWith(RobolectricTestRunner.class)
public class WordYesNoTest {

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
    }

    private static WordYesNo open() {
        Intent game = StartTest.tap(StartTest.launch(), R.id.wordYesNoButton);
        return Robolectric.buildActivity(WordYesNo.class, game).setup().get();
    }

    private static void answer(WordYesNo quiz, boolean right) {
        // Yes is correct exactly when picture and word share an index; with a match and a wrong
        // answer wanted, match == right is false and No is pressed.
        boolean match = quiz.pictureIndex == quiz.textIndex;
        quiz.findViewById(match == right ? R.id.yesButton : R.id.noButton).performClick();
    }

    @Test
    public void rightAnswerAdvancesWrongAnswerEndsAndTheMainStoreStays() {
        WordYesNo quiz = open();
        // Android keeps one SharedPreferences object per name, so assertSame shows
        // AppGlobals.prefs is that application store itself.
        assertSame(RuntimeEnvironment.getApplication().getSharedPreferences("CarsGamesGamesPrefs", Context.MODE_PRIVATE),
                AppGlobals.prefs);
        answer(quiz, true);
        assertEquals(1, WordYesNo.roundCounter);
        assertFalse(quiz.isFinishing());
        answer(quiz, true);
        assertEquals(2, WordYesNo.roundCounter);
        answer(quiz, false);
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void timeRunningOutEndsTheQuiz() {
        WordYesNo quiz = open();
        // The limit starts at 5000 ms: at 4000 ms the quiz still runs, and 1100 ms more passes it.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertFalse(quiz.isFinishing());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void limitShortensEachRoundAndStartsOverBelowTwoSeconds() {
        WordYesNo quiz = open();
        assertEquals(5000, quiz.timeLimit);
        for (int round = 1; round <= 15; round++) {
            answer(quiz, true);
            // Each right answer takes 200 ms off: round 1 gives 4800, round 15 gives 2000.
            assertEquals(5000 - 200 * round, quiz.timeLimit);
        }
        // A sixteenth cut would reach 1800, under two seconds, so the limit returns to 5000.
        answer(quiz, true);
        assertEquals(5000, quiz.timeLimit);
        // Not finishing after 4000 ms shows the timer restarted with the full limit.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertFalse(quiz.isFinishing());
    }
}

/*
 * Drives the word-spelling game under Robolectric as a player reaches it, through the start menu's
 * word button, and checks the letters, the answer slots, the success screen and the shipped list.
 * freshProcess loads the list the game reads, so words.get(n) stands for the word of level n
 * throughout. open gives a running WordMain, tapLetters fills it, slots and answer read it back,
 * and next runs the looper to collect the screen the game starts.
 */
package com.bradezo.gamespack.words_games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bradezo.car.pack.StartTest;
import bradezo.car.pack.R;
import loader.WordListLoader;
import model.WordData;
import model.WordList;

/** Word as the menu opens it: spell the pictured word, then the next one. */
@RunWith(RobolectricTestRunner.class)
public class WordTest {
    private List<WordData> words;

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
        // currentLevel is static, so without this reset the level an earlier test ended on, such
        // as 1 after the last-word test, would pick the word here.
        WordMain.currentLevel = 0;
        // The MediaPlayer shadow only knows sources it has info for; this answers every source
        // with a 100 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        words = WordListLoader.load(RuntimeEnvironment.getApplication()).getWords();
    }

    private static WordMain open() {
        // Going through the menu hands WordMain the intent the word button builds, not an empty
        // one.
        Intent game = StartTest.tap(StartTest.launch(), R.id.wordButton);
        return Robolectric.buildActivity(WordMain.class, game).setup().get();
    }

    private static RelativeLayout slots(WordMain game) {
        return game.findViewById(R.id.answerLayout);
    }

    /**
     * Joins every slot's text in order; an empty slot adds nothing, so a fully emptied answer
     * reads as "".
     */
    private static String answer(WordMain game) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < slots(game).getChildCount(); i++) {
            shown.append(((Button) slots(game).getChildAt(i)).getText());
        }
        return shown.toString();
    }

    /** Taps, for each letter, a letter button that shows it and is still visible. */
    private static void tapLetters(WordMain game, String letters) {
        RelativeLayout buttons = game.findViewById(R.id.letterLayout);
        // Spaces are skipped because their slots come already filled and no letter button carries
        // them.
        for (char letter : letters.replace(" ", "").toCharArray()) {
            Button found = null;
            for (int i = 0; i < buttons.getChildCount() && found == null; i++) {
                Button button = (Button) buttons.getChildAt(i);
                // A tapped letter button is hidden, so a repeated letter takes a second button;
                // case is ignored because buttons may show capitals.
                if (button.getVisibility() == View.VISIBLE && button.getText().toString().equalsIgnoreCase("" + letter)) {
                    found = button;
                }
            }
            // If no visible button shows the letter, found stays null and the test fails here with
            // a NullPointerException.
            found.performClick();
        }
    }

    /** The screen WordMain opens half a second after the last letter, or null. */
    private static Intent next(Activity activity) {
        // One second of looper time covers that delay; getNextStartedActivity also removes the
        // intent it returns, so each call sees only newer starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rightLettersSolveThePicturedWord() {
        WordMain game = open();
        String word = words.get(0).getWord();
        // One slot per character, spaces included.
        assertEquals(word.length(), slots(game).getChildCount());
        RelativeLayout letters = game.findViewById(R.id.letterLayout);
        for (int i = 0; i < letters.getChildCount(); i++) {
            Button button = (Button) letters.getChildAt(i);
            // The padding leaves a letter's size free inside the button.
            assertTrue(button.getTextSize() <= button.getWidth() - button.getPaddingLeft() - button.getPaddingRight());
            assertTrue(button.getTextSize() <= button.getHeight() - button.getPaddingTop() - button.getPaddingBottom());
        }
        tapLetters(game, word);
        // Slots may show capitals, so they are compared in lower case.
        assertEquals(word, answer(game).toLowerCase());
        assertEquals(WordSuccess.class.getName(), next(game).getComponent().getClassName());
    }

    @Test
    public void wrongLettersShakeAndATappedSlotGivesItsLetterBack() {
        WordMain game = open();
        String word = words.get(0).getWord();
        String reversed = new StringBuilder(word).reverse().toString();
        // A palindrome reversed would still solve the word, leaving nothing wrong to test.
        assertNotEquals(word, reversed);
        tapLetters(game, reversed);
        assertEquals(reversed, answer(game).toLowerCase());
        assertNull(next(game));

        RelativeLayout letters = game.findViewById(R.id.letterLayout);
        int hidden = 0;
        for (int i = 0; i < letters.getChildCount(); i++) {
            // Each tapped letter hides its button, so after n taps exactly n buttons are hidden, n
            // being the word's length.
            hidden += letters.getChildAt(i).getVisibility() == View.VISIBLE ? 0 : 1;
        }
        assertEquals(word.length(), hidden);
        for (int i = 0; i < word.length(); i++) {
            // Each click empties a slot and shows its letter again; the slots stay in place, or
            // getChildAt(i) would run past a shrinking layout.
            slots(game).getChildAt(i).performClick();
        }
        assertEquals("", answer(game));
        // Succeeds only if every letter came back, since tapLetters needs a visible button for
        // each.
        tapLetters(game, word);
        assertEquals(WordSuccess.class.getName(), next(game).getComponent().getClassName());
    }

    @Test
    public void backReplaysTheWordAndNextShowsTheNextOne() {
        WordMain game = open();
        tapLetters(game, words.get(0).getWord());
        Intent done = next(game);
        WordSuccess success = Robolectric.buildActivity(WordSuccess.class, done).setup().get();
        success.onBackPressed();
        // Back starts WordMain again on the same word, as the slot count below shows.
        Intent again = shadowOf(success).getNextStartedActivity();
        assertEquals(WordMain.class.getName(), again.getComponent().getClassName());
        assertEquals(words.get(0).getWord().length(),
                slots(Robolectric.buildActivity(WordMain.class, again).setup().get()).getChildCount());

        success.findViewById(R.id.nextButton).performClick();
        Intent following = shadowOf(success).getNextStartedActivity();
        WordMain second = Robolectric.buildActivity(WordMain.class, following).setup().get();
        assertEquals(words.get(1).getWord().length(), slots(second).getChildCount());
        // Next saves the reached level in Learn2Spell under Level_en, en being the list language
        // checked in loaderReadsTheShippedList.
        assertEquals(1, success.getSharedPreferences("Learn2Spell", Context.MODE_PRIVATE).getInt("Level_en", 0));
        tapLetters(second, words.get(1).getWord());
        assertEquals(WordSuccess.class.getName(), next(second).getComponent().getClassName());
    }

    @Test
    public void spacesArePrefilledAndTheLastWordLeadsBackToTheFirst() {
        StartTest.launch();
        // WordMain is built below without the menu's intent, so this static level alone makes it
        // open on the last word.
        WordMain.currentLevel = words.size() - 1;
        WordMain game = Robolectric.buildActivity(WordMain.class).setup().get();
        String word = words.get(words.size() - 1).getWord();
        int space = word.indexOf(' ');
        // The shipped last word must hold a space after its first character.
        assertTrue(space > 0);
        assertEquals(" ", ((Button) slots(game).getChildAt(space)).getText().toString());
        tapLetters(game, word);
        assertEquals(word, answer(game).toLowerCase());

        WordSuccess success = Robolectric.buildActivity(WordSuccess.class, next(game)).setup().get();
        success.findViewById(R.id.nextButton).performClick();
        WordMain first = Robolectric.buildActivity(WordMain.class, shadowOf(success).getNextStartedActivity()).setup().get();
        // Next on the last word wraps to the first.
        assertEquals(words.get(0).getWord().length(), slots(first).getChildCount());

        // After the last level the first word comes again, and its Next starts over at level 1.
        tapLetters(first, words.get(0).getWord());
        success = Robolectric.buildActivity(WordSuccess.class, next(first)).setup().get();
        success.findViewById(R.id.nextButton).performClick();
        assertEquals(1, WordMain.currentLevel);
    }

    @Test
    public void loaderReadsTheShippedList() {
        Context app = RuntimeEnvironment.getApplication();
        WordList list = WordListLoader.load(app);
        assertEquals("en", list.getLanguage());
        assertTrue(list.getLevelCount() >= 5);
        for (WordData data : list.getWords()) {
            // getIdentifier gives 0 when no drawable has that name; passing the name as message
            // shows which picture is missing.
            assertTrue(data.getImageName(), app.getResources().getIdentifier(data.getImageName(), "drawable", app.getPackageName()) != 0);
            String[] choices = data.getLetterChoices("en");
            assertTrue(choices.length <= 16);
            // A second call must give as many choices as the first.
            assertEquals(choices.length, data.getLetterChoices("en").length);
            // Copied because the list from Arrays.asList is fixed-size and its remove throws.
            List<String> left = new java.util.ArrayList<>(Arrays.asList(choices));
            for (String letter : data.getAnswerLetters()) {
                // Each answer letter but a space uses up one matching choice, so a letter the word
                // has twice must appear twice among the choices.
                assertTrue(letter.equals(" ") || left.remove(letter.toLowerCase()));
            }
        }
    }
}

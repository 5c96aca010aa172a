/*
 * Runs one spelling round. It picks a word from the loaded WordList using the shared static
 * currentLevel and shows that word's picture. It then builds a row of answer slots and rows of
 * eight letter buttons. Tapping a letter button moves its letter into the first empty slot and
 * hides the button. Tapping a filled slot empties it and shows the matching letter button again,
 * with answerToLetter linking the two. When the last empty slot is filled the answer is checked: a
 * correct one opens WordSuccess after 500 ms, and a wrong one shakes the board.
 */
package com.bradezo.gamespack.words_games;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.dots.solver.AppConfig;

import java.util.Random;

import l5.AppGlobals;
import bradezo.car.pack.R;

import loader.WordListLoader;

import model.WordData;
import model.WordList;

public class WordMain extends Activity {
	private WordData currentWord;
	/**
	 * Holds the letters placed so far, one per answer slot. Space slots stay null and emptied
	 * slots hold "", so isAnswerCorrect skips spaces by checking the word's own letters rather
	 * than this array.
	 */
	private String[] answerLetters;
	/**
	 * Index of the word to play, read in onCreate. WordSuccess changes it before restarting this
	 * activity, and because it is static it outlives any one instance.
	 */
	public static int currentLevel;
    private SharedPreferences prefs;
	private int screenHeight;
    private int screenWidth;
    private float screenDensity;
	private Random random;
	
	/**
	 * Maps an answer slot's tag (its index) to the index of the letter button whose letter fills
	 * it, so removeLetter can show that button again; a missing key means the slot holds nothing.
	 */
	private final SparseIntArray answerToLetter = new SparseIntArray();
	private Button[] answerButtons;
	private Button[] letterButtons;

	private final Handler handler = new Handler();
    /**
     * Posted by placeLetter 500 ms after a correct answer. It uses self() because inside the
     * anonymous Runnable, this refers to the Runnable, not the activity.
     */
    private final Runnable launchSuccess = new Runnable()
	{
		@Override
		public void run()
		{
			final Intent intent = new Intent(self(), WordSuccess.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Base for generated view ids. Answer slots get idBase*2+i, which is 2000+i with the starting
	 * value, and onCreate then replaces it with the letter layout's id plus 1000 for the letter
	 * buttons.
	 */
	private int idBase = 1000;
	
    /**
     * Compares each non-space slot with the word's letter, ignoring case, and returns false at the
     * first mismatch. With AppGlobals.effectOn it plays the wrong or correct sound and releases
     * each MediaPlayer once its playback completes.
     */
    private boolean isAnswerCorrect()
	{
        for(int i = 0; i < currentWord.getAnswerLetters().length; i++) {
 	       // A first byte of 32 marks a position that onCreate builds as a fixed space button, so
 	       // that position is never compared.
 	       if(currentWord.getAnswerLetters()[i].getBytes()[0] != 32 && !answerLetters[i].equalsIgnoreCase(currentWord.getAnswerLetters()[i])) {
 	    	   if(AppGlobals.effectOn) {
 	    		   MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.wrong);
 	    		   mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
 	       	            @Override
 	       	            public void onCompletion(MediaPlayer mp) {
 	       	               mp.release();
 	       	            }});
 	    		   mediaPlayer.start();
 	    	   }
 	    	   return false;
 	       }
        }
        if(AppGlobals.effectOn) {
	    	   MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.correct);
	    	   mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	            @Override
	    	            public void onCompletion(MediaPlayer mp) {
	    	               mp.release();
	    	            }});
	    	   mediaPlayer.start();
	       }
        return true;
    }
	
	private void readScreenMetrics()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        screenDensity = metrics.density;
	}
	
	/**
	 * Fills the first empty answer slot with the tapped letter; space slots hold " " and so never
	 * count as empty. If no slot is empty nothing changes, and the answer is checked only when the
	 * slot just filled was the last empty one.
	 */
	private void placeLetter(Integer letterIndex)
	{
		boolean placed = false;
		String letter = letterButtons[letterIndex].getText().toString();
		for(int i = 0; i < answerButtons.length; i++) {			
			if(answerButtons[i].getText().length() == 0) {
				// another slot is still empty, so the answer is not complete yet
				if(placed)
					return;
				answerButtons[i].setText("" +letter);
				answerButtons[i].setBackgroundResource(R.drawable.letter_filled);
				answerLetters[i] = letter;
				// Records which letter button filled this slot, keyed by the slot's tag, before
				// that button is hidden.
				answerToLetter.put((Integer)answerButtons[i].getTag(), letterIndex);
				letterButtons[letterIndex].setVisibility(View.INVISIBLE);
				placed = true;
			}
		}
		if(placed) {
			// Example: for a three-letter word, the third placement finds no later empty slot, so
			// the loop ends with placed true and the answer is checked here.
			if(isAnswerCorrect()) {
				handler.postDelayed(launchSuccess, 500);
			}
			else {
				Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
		        for(int i = 0; i < answerButtons.length; i++) {
		        	answerButtons[i].startAnimation(shakeAnim);
		        }
		        findViewById(R.id.mainLayout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			}
		}
	}
	
	/**
	 * Empties one slot and is called from that slot's click listener with its tag.
	 * answerToLetter.get returns -1 when the slot held nothing, and in that case no letter button
	 * is shown again.
	 */
	private void removeLetter(Integer answerIndex)
	{
		answerButtons[answerIndex].setText("");
		answerButtons[answerIndex].setBackgroundResource(R.drawable.letter_empty);		
		Integer letterIndex = answerToLetter.get(answerIndex, -1);
		answerToLetter.delete(answerIndex);
		if(letterIndex >= 0)
			letterButtons[letterIndex].setVisibility(View.VISIBLE);
		answerLetters[answerIndex] = "";
	}
	
	/**
	 * Keeps the larger of the stored "NoLevels" and levelCount, writing only when levelCount is
	 * larger or nothing is stored (default -1). Example: stored 30 with levelCount 25 returns 30
	 * without a write; nothing stored with 25 writes and returns 25.
	 */
	private int saveLevelCount(int levelCount)
	{
		int noLevels=-1;
    	noLevels = prefs.getInt("NoLevels", noLevels);
    	if(noLevels >= 0 && noLevels >= levelCount)
    		return noLevels;
    	SharedPreferences.Editor prefsEditor = prefs.edit();
    	prefsEditor.putInt("NoLevels", levelCount);
        prefsEditor.commit();
		return levelCount;
	}
	
    @SuppressLint("SourceLockedOrientationActivity")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_layout);
        // Must be opened before saveLevelCount, which reads and writes "NoLevels" here;
        // WordSuccess reads the same store.
        prefs = getSharedPreferences("Learn2Spell", MODE_PRIVATE);
        WordList wordList = WordListLoader.load(this);
        int levelCount = saveLevelCount(wordList.getLevelCount());
        // the last level wraps around to the first word
        int wordIndex = levelCount;
        // A currentLevel below levelCount picks that index. A currentLevel above it leaves
        // wordIndex at levelCount, which the catch below turns into word 0 when no such word
        // exists. Example with 20 levels: currentLevel 5 gives word 5, and 20 gives word 0.
        if(currentLevel <= levelCount) {
        	if(currentLevel == levelCount)
        		wordIndex = 0;
        	else
        		wordIndex = currentLevel;
        }
        // An index past the end of the word list, for example from a stored "NoLevels" larger than
        // the list, falls back to the first word.
        try {
        	currentWord = wordList.getWords().get(wordIndex);
        } catch (IndexOutOfBoundsException ex) {
        	currentWord = wordList.getWords().get(0);
        }
        ImageView pictureView = findViewById(R.id.pictureView);
        readScreenMetrics();
        random = new Random();
		// Starts at 60 dp in pixels and shrinks so numLetters buttons fit in the screen width less
		// 18 px. numLetters is 8, or the word length plus one for words over 8 letters. Example:
		// 1080 px wide at density 3 gives 180 px, capped to (1080-18)/8 = 132.
		int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		int numLetters = 8;
		if(currentWord.getWord().length() > 8)
			numLetters = currentWord.getWord().length()+1;
		if(buttonSize > (screenWidth-18) / numLetters) {
			buttonSize = (screenWidth-18) / numLetters;
		}
		// Text takes two thirds of the button, converted back from pixels: (132 - 44) / 3 = 29.3
		// for the example above.
		float textSize = (buttonSize-buttonSize/3) / screenDensity;
        
    	RelativeLayout mainLayout = findViewById(R.id.mainLayout);
        mainLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in));
    	ViewGroup.LayoutParams mainParams = mainLayout.getLayoutParams();
    	mainParams.height = screenHeight - buttonSize*4;
    	
        this.answerLetters = new String[currentWord.getWord().length()];
        this.answerButtons = new Button[currentWord.getWord().length()];
        // Sized from getLetterChoices for the list's language, which is called again below for the
        // button texts, so both calls must return the same count.
        this.letterButtons = new Button[currentWord.getLetterChoices(wordList.getLanguage()).length];
        
        String curImageName = currentWord.getImageName();
        int resImageId = getResources().getIdentifier(curImageName.trim(), "drawable", AppConfig.packageName);
        Bitmap curImage = BitmapFactory.decodeResource(getResources(),resImageId);
        
        pictureView.setImageBitmap(curImage);
        RelativeLayout answerLayout = findViewById(R.id.answerLayout);
    	ViewGroup.LayoutParams layoutParams = answerLayout.getLayoutParams();
    	layoutParams.height = buttonSize;
    	RelativeLayout letterLayout = findViewById(R.id.letterLayout);
    	layoutParams = letterLayout.getLayoutParams();
    	layoutParams.height = buttonSize*2;
        
    	String[] currentWordAnswerLetters = currentWord.getAnswerLetters();
		for(int i = 0; i < currentWordAnswerLetters.length; i++) {
			if(currentWordAnswerLetters[i].getBytes()[0] == 32) {
				Button spaceButton = new Button(this);
				spaceButton.setText(" ");
				// Each slot, space or letter, gets id idBase*2+i and is placed RIGHT_OF the
				// previous slot, so the answer row is one chain starting at the parent's top-left.
				// Its tag i is the key used by answerToLetter and removeLetter.
				spaceButton.setId(idBase*2+i);
				spaceButton.setTag(i);
				spaceButton.setBackgroundResource(R.drawable.space_background);
				RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
				if(i > 0) {
					btnParams.addRule(RelativeLayout.RIGHT_OF, idBase*2+i-1);					
				}
				else {
					btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);		        	
					btnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} 
				btnParams.setMargins(3, -2, 3, 2);
				spaceButton.setLayoutParams(btnParams);
				answerButtons[i] = spaceButton;
				answerLayout.addView(spaceButton);
			}
			else {
				Button letter = new Button(this);
				letter.setText("");
				letter.setTextSize(textSize);
				letter.setIncludeFontPadding(false);
				letter.setId(idBase*2+i);
				letter.setTag(i);
				letter.setBackgroundResource(R.drawable.letter_empty);
				RelativeLayout.LayoutParams letterParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
				if(i > 0) {
					letterParams.addRule(RelativeLayout.RIGHT_OF, idBase*2+i-1);					
				}
				else {
					letterParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);		        	
					letterParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} 
				letterParams.setMargins(3, -2, 3, 2);
				letter.setLayoutParams(letterParams);
				answerButtons[i] = letter;
				// Only letter slots get a click listener, so space slots can never be emptied.
				letter.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeLetter((Integer)v.getTag());
					}
				});
				answerLayout.addView(letter);
			}
		}
		idBase = letterLayout.getId()+1000;
		
		String[] currentWordLetterChoices = currentWord.getLetterChoices(wordList.getLanguage());
		for(int i = 0; i < currentWordLetterChoices.length; i++) {
			Button letter = new Button(this);
			letter.setText("" +currentWordLetterChoices[i]);
			letter.setTextSize(textSize);
			letter.setIncludeFontPadding(false);
			letter.setBackgroundResource(R.drawable.letter_empty);
			letter.setId(idBase+i);
			letter.setTag(i);
			RelativeLayout.LayoutParams letterParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
			// Letter buttons wrap after eight: index 8 sits below index 0, and index 9 sits below
			// index 1 and right of index 8.
			if(i > 7) {
				letterParams.addRule(RelativeLayout.BELOW, idBase+i%8);
				if(i % 8 > 0) 
					letterParams.addRule(RelativeLayout.RIGHT_OF, idBase+i-1);
			}
			else if(i > 0) {
				letterParams.addRule(RelativeLayout.RIGHT_OF, idBase+i-1);
			}
			else {
				letterParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);		        	
				letterParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			letterParams.setMargins(2, 2, 2, 2);
			letter.setLayoutParams(letterParams);
			letter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the button's index into letterButtons, which placeLetter uses to
					// read its text and then hide it.
					placeLetter((Integer)v.getTag());
				}
			});
			letterButtons[i] = letter;
			letterLayout.addView(letter);
		}
    }


	private WordMain self()
	{
		return this;
	}

	/**
	 * Returning true marks any touch that reaches the activity itself as handled.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		
		return true;
	}



	
}

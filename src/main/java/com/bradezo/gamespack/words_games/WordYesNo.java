/*
 * Runs a timed matching game: each round shows a picture and a word from the loaded WordList. The
 * player taps yes if they belong to the same entry, or no if not. A correct tap calls nextRound,
 * which picks a new pair, shortens the time limit and restarts the countdown. A wrong tap or an
 * expired timer calls endGame, which may show an interstitial and closes the activity. The
 * countdown timer, progress bar and the picture and text indices are shared by onCreate, the
 * button listeners and nextRound, so each new round cancels the old timer first.
 */
package com.bradezo.gamespack.words_games;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dots.solver.AdManager;
import app.dots.solver.AppConfig;
import app.dots.solver.DpUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import bradezo.car.pack.R;

import loader.WordListLoader;

import model.WordList;

public class WordYesNo extends Activity {

	String imageName;
	String otherImageName;
	ImageView pictureView;
	private TextView wordView;
	private String[] wordTexts;
	/**
	 * Counts rounds won since onCreate, which resets it; it is static, so all instances share it.
	 */
	static int roundCounter = 0;
	/**
	 * A round is a match exactly when these two are equal; the yes and no listeners test only
	 * this.
	 */
	int pictureIndex, textIndex;
	/**
	 * Milliseconds for the current round; onCreate starts it at 5000 and nextRound cuts it.
	 */
	int timeLimit;
	int buttonSize, textSize;

	private int screenHeight;
	private int screenWidth;
	private float screenDensity;
	private Random random;

	private ProgressBar timeBar;
	CountDownTimer countDownTimer;
	private int progress = 0;
	int tickCount;
	boolean finished;
	static Activity activity;
	public static String adLogTag = "ADMOB::";
	Date lastAdDate;
	WordList levelSet;
	private SharedPreferences prefs;

	/**
	 * Same ad pacing as WordSuccess: off within dayIntervalMs of lastRewardTime, otherwise an ad on
	 * every third call or once showIntervalMs has passed.
	 */
	private void showAdIfDue() {
		Calendar calendar = Calendar.getInstance();
		lastAdDate = calendar.getTime();
		if (Math.abs(lastAdDate.getTime() - AdManager.lastRewardTime) < AdManager.dayIntervalMs)
			AdManager.enabled = false;
		else
			AdManager.enabled = true;
		if (AdManager.enabled) {
			AdManager.requestCount--;
			if (AdManager.requestCount == 0 || (SystemClock.elapsedRealtime() - AdManager.lastShowTime >= AdManager.showIntervalMs)) {
				AdManager.lastShowTime = SystemClock.elapsedRealtime();
				AdManager.requestCount = 3;
				if (AdManager.interstitialAd != null)
					AdManager.interstitialAd.show(this);
				else
					Log.i(adLogTag, "Interstitial Ad did not load");
			}
		}
	}

	private void readScreenMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		screenDensity = metrics.density;
	}

	/**
	 * Keeps the larger stored "NoLevels", like WordMain, in the local "Learn2Spell" store that
	 * onCreate opens first.
	 */
	private int saveLevelCount(int levelCount) {
		int noLevels = -1;
		noLevels = prefs.getInt("NoLevels", noLevels);
		if (noLevels >= 0 && noLevels >= levelCount)
			return noLevels;
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt("NoLevels", levelCount);
		prefsEditor.commit();
		return levelCount;
	}

	/**
	 * Cancels the timer before finishing so it cannot fire endGame again; the catch path runs the
	 * same ad check and finish.
	 */
	void endGame() {
		finished = true;
		countDownTimer.cancel();
  		try {
            showAdIfDue();
  			finish();
  		}
  		catch(NumberFormatException ex) {
  			ex.printStackTrace();
            showAdIfDue();
  			finish();
  		}
	}

	void nextRound() {
		countDownTimer.cancel();
    	countDownTimer = null;
    	roundCounter++;
    	
    	// Each round is 200 ms shorter, and dropping under 2000 restarts at 5000: 5000, 4800, and
    	// so on down to 2000, then 1800 becomes 5000.
    	timeLimit -= 200;
    	if(timeLimit < 2000) {
    		timeLimit = 5000;
    	}
    	// Half the rounds use one random index for both word and picture. The other half draw two
    	// indices until they differ, which gives a mismatch.
    	if(random.nextBoolean()) {
			textIndex = pictureIndex = random.nextInt(wordTexts.length);
			imageName = levelSet.getWords().get(textIndex).getImageName();
			otherImageName = levelSet.getWords().get(textIndex).getImageName();
		}
		else {
    		while (true) {
		         textIndex = random.nextInt(wordTexts.length);
		         pictureIndex = random.nextInt(wordTexts.length);
		         if (textIndex != pictureIndex)
		              break;
    		}
    		imageName = levelSet.getWords().get(pictureIndex).getImageName();
			otherImageName = levelSet.getWords().get(textIndex).getImageName();
    	}
		
		int resImageId = getResources().getIdentifier(imageName.trim(), "drawable", AppConfig.packageName);
        Bitmap curImage = BitmapFactory.decodeResource(getResources(),resImageId);
        
        pictureView.setImageBitmap(curImage);
	   wordView = findViewById(R.id.wordView);
	   wordView.setText(wordTexts[textIndex]);
       wordView.setTextSize(textSize);
	   progress = 0;
	   timeBar.setProgress(progress);
	   tickCount = 0;
	   countDownTimer = new CountDownTimer(timeLimit, 100) {
		    public void onTick(long millisUntilFinished) {
		        // The bar restarts at 0 and reaches 100 when tickCount equals timeLimit / 100.
		        // Example: with 4800 ms, tick 1 gives 10000 / 4800 = 2 and tick 48 gives 100.
		        progress = ++tickCount * 10000 / timeLimit;
		        timeBar.setProgress(progress);
		    }
		    public void onFinish() {
		    	endGame();
		    }
		 }.start();	
	}

	@Override
	public void onBackPressed() {
		// Cancelled so the timer cannot call endGame after leaving.
		countDownTimer.cancel();
        // Leaving with the back key also counts toward ad pacing before the activity closes.
        showAdIfDue();
		finish();
		super.onBackPressed();
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yes_no_layout);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        prefs = getSharedPreferences("Learn2Spell", MODE_PRIVATE);
        // The level count is stored as in WordMain, although this game draws from every word in
        // the list.
        levelSet = WordListLoader.load(this);
        saveLevelCount(levelSet.getLevelCount());
        finished = false;
        wordTexts = new String[levelSet.getWords().size()];
        for(int i = 0; i < levelSet.getWords().size(); i++) {
        	wordTexts[i] = levelSet.getWords().get(i).getWord();
        }
        pictureView = findViewById(R.id.pictureView);
		
        roundCounter = 0;
        readScreenMetrics();
        activity = this;

		random = new Random();
		// buttonSize starts at 50 dp and becomes 90 dp or 60 dp when DpUtils.isWiderThanDp is true
		// for 728 or 480, tested in that order. Text is two thirds of it, so 150 px at density 3
		// gives (150 - 50) / 3 = 33.
		buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		if(DpUtils.isWiderThanDp(728, getResources()))
        	buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
        else if(DpUtils.isWiderThanDp(480, getResources()))
        	buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
	       
		textSize = (int) ((buttonSize - buttonSize / 3) / screenDensity);
        
    	RelativeLayout mainLayout = findViewById(R.id.mainLayout);
        mainLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in));
    	ViewGroup.LayoutParams mainParams = mainLayout.getLayoutParams();
    	mainParams.height = screenHeight - buttonSize*4;
    	
    	if(random.nextBoolean()) {
			textIndex = pictureIndex = random.nextInt(wordTexts.length);
			imageName = levelSet.getWords().get(textIndex).getImageName();
			otherImageName = levelSet.getWords().get(textIndex).getImageName();
		}
		else {
    		while (true) {
		         textIndex = random.nextInt(wordTexts.length);
		         pictureIndex = random.nextInt(wordTexts.length);
		         if (textIndex != pictureIndex)
		              break;
    		}
    		imageName = levelSet.getWords().get(pictureIndex).getImageName();
			otherImageName = levelSet.getWords().get(textIndex).getImageName();
    	}
		
		int resImageId = getResources().getIdentifier(imageName.trim(), "drawable", AppConfig.packageName);
        Bitmap curImage = BitmapFactory.decodeResource(getResources(),resImageId);
		
        pictureView.setImageBitmap(curImage);
    	
    	RelativeLayout progressLayout = findViewById(R.id.progressLayout);
    	ViewGroup.LayoutParams layoutParams = progressLayout.getLayoutParams();
    	layoutParams.height = buttonSize/2;
    	timeBar = findViewById(R.id.timeBar);
        timeBar.setProgress(progress);
        timeLimit = 5000;
        // The first round always lasts 5000 ms and adds 2 per 100 ms tick, about 50 ticks to reach
        // 100; later rounds use nextRound's formula instead.
        countDownTimer = new CountDownTimer(timeLimit, 100) {
		    public void onTick(long millisUntilFinished) {
		        progress += 2;
		        timeBar.setProgress(progress);
		    }
		    public void onFinish() {
		    	endGame();
		    }
		 }.start();
        
        RelativeLayout answerLayout = findViewById(R.id.answerLayout);
        wordView = findViewById(R.id.wordView);
		wordView.setText(wordTexts[textIndex]);
        wordView.setTextSize(textSize);
		wordView.setPadding(0, 0, 0, 0);
    	layoutParams = answerLayout.getLayoutParams();
    	layoutParams.height = buttonSize;
    	
    	RelativeLayout letterLayout = findViewById(R.id.letterLayout);
    	layoutParams = letterLayout.getLayoutParams();
    	layoutParams.height = buttonSize;
    	int margin = (screenWidth - 2 * buttonSize) / 3;
    	
    	Button yesButton = findViewById(R.id.yesButton);
        layoutParams = yesButton.getLayoutParams();
        layoutParams.height = buttonSize;
        layoutParams.width = buttonSize;      
    	yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Yes is right only for a match: a correct answer moves to nextRound and a wrong
            	// one ends the game.
            	if(pictureIndex == textIndex) {	
            		nextRound();
            	}
            	else {
            		endGame();
            	}
            }
        });
        Button noButton = findViewById(R.id.noButton);
        layoutParams = noButton.getLayoutParams();
        layoutParams.height = buttonSize;
        layoutParams.width = buttonSize;      
        noButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// No mirrors yes: a match ends the game and a mismatch goes on to the next round.
        		if(pictureIndex == textIndex) {
        			endGame();
        		}
        		else
        			nextRound();
            }
        });
    }
	
	/**
	 * Touches that reach the activity itself are reported as handled.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		
		return true;
	}
}

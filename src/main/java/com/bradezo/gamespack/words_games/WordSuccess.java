/*
 * Shown after a correct spelling, it offers a next button. The button either advances
 * WordMain.currentLevel and reopens WordMain, or resets to level 1 once the stored level count is
 * reached. Both paths may show an interstitial through the shared AdManager counters before
 * restarting WordMain with FLAG_ACTIVITY_CLEAR_TOP. The highest level reached is kept under
 * "Level_en" in the same "Learn2Spell" store that WordMain uses.
 */
package com.bradezo.gamespack.words_games;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import app.dots.solver.AdManager;

import java.util.Calendar;
import java.util.Date;

import l5.AppGlobals;
import bradezo.car.pack.R;

public class WordSuccess extends Activity {
	
	public static String adLogTag = "ADMOB::";
	private static SharedPreferences prefs;
	static Activity activity;
	Date lastAdDate;
	private int levelIndex;


	/**
	 * No ads within dayIntervalMs of AdManager.lastRewardTime, in either direction. Otherwise each
	 * call counts requestCount down and shows an ad when it hits 0 or when showIntervalMs has
	 * passed since the last one, then resets the count to 3. So an ad comes at least every third
	 * call.
	 */
	private void showAdIfDue()
	{
		Calendar calendar = Calendar.getInstance();
		lastAdDate = calendar.getTime();
		// Wall-clock time is compared with lastRewardTime here, while the show interval below uses
		// elapsedRealtime, which counts time since boot.
		if(Math.abs(lastAdDate.getTime() - AdManager.lastRewardTime) < AdManager.dayIntervalMs)
			AdManager.enabled = false;
		else
			AdManager.enabled = true;
		if(AdManager.enabled) {
			AdManager.requestCount--;
			if(AdManager.requestCount == 0 || (SystemClock.elapsedRealtime() - AdManager.lastShowTime >= AdManager.showIntervalMs)) {
	        	AdManager.lastShowTime = SystemClock.elapsedRealtime();
	        	AdManager.requestCount = 3;
	        	if(AdManager.interstitialAd != null)
	        		AdManager.interstitialAd.show(this);
	        	else
	        		Log.i(adLogTag, "Interstitial Ad did not load");
			}
		}
	}

    private int getSavedLevel()
    {
    	int curLevel = 0;
    	// Defaults to 0 when no level has been saved.
    	curLevel = prefs.getInt("Level_en", curLevel);
    	return curLevel;
    }
    
    private int getLevelCount()
    {
    	int noLevels=-1;
    	// Returns -1 if WordMain has not stored "NoLevels" yet, which makes every level count as
    	// the last one in onCreate.
    	noLevels = prefs.getInt("NoLevels", noLevels);
    	return noLevels;
    }
    
    private void saveLevel(int level)
    {
    	SharedPreferences.Editor prefsEditor = prefs.edit();
    	prefsEditor.putInt("Level_en", level);
        prefsEditor.commit();
    }
    
    
    @Override
    public void onBackPressed()
    {
    	Intent intent = new Intent(self(), WordMain.class);
        // Back opens WordMain again with currentLevel unchanged.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    }   

	
    @SuppressLint("SourceLockedOrientationActivity")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.success_layout);
        prefs = getSharedPreferences("Learn2Spell", MODE_PRIVATE);
        activity = this;
        levelIndex = WordMain.currentLevel;
		
		Button nextButton = findViewById(R.id.nextButton);
		int levelCount = getLevelCount();
		// Example with 20 levels: finishing level 19 advances to 20, which WordMain wraps to word
		// 0. Finishing at 20 or more shows the repeat icon and restarts from level 1.
		if(levelIndex >= levelCount) {
        	nextButton.setBackgroundResource(AppGlobals.repeatIconRes);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	WordMain.currentLevel = 1;
                	showAdIfDue();
            		Intent intent = new Intent(self(), WordMain.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
                }
            });
        }
		else {
			nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Increments first, then saves only when the new level beats the saved one, so
                	// replaying an earlier level never lowers "Level_en".
                	if(++WordMain.currentLevel > getSavedLevel()) {
                		saveLevel(WordMain.currentLevel);
                	}
                	showAdIfDue();
            		Intent intent = new Intent(self(), WordMain.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
                }
            });
        }
    }

	private WordSuccess self()
	{
		return this;
	}



}

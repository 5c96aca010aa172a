/*
 * Runs the main menu of a game collection. On creation it loads saved progress from preferences
 * into static fields of each game class. It then sets up every menu button that an AppConfig flag
 * enables: it adds a listener, an animation, a background and a size, and it hides every button
 * whose flag is off. A game button click, after a one-second debounce kept in
 * AdManager.lastClickTime, either starts the shared levels activity with the game's GameType
 * ordinal in the "Game" extra or starts a game activity directly. A rewarded ad loads at startup
 * and is offered behind a confirmation dialog; sound and effect toggles live in AppGlobals and are
 * saved in onDestroy.
 */
package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.bradezo.gamespack.ball_color.BallColorMain;
import com.bradezo.gamespack.dot_game.DotMain;
import com.bradezo.gamespack.gomoku.GomokuMain;
import com.bradezo.gamespack.halloween_attack.HalloweenAttackMain;
import com.bradezo.gamespack.hexagon.Hexagon;
import com.bradezo.gamespack.mahjong.MahjongMain;
import com.bradezo.gamespack.match.MatchMain;
import com.bradezo.gamespack.memory.MemoryMain;
import com.bradezo.gamespack.pumpkin.PumpkinMain;
import com.bradezo.gamespack.puzzle.PuzzleMain;
import com.bradezo.gamespack.puzzle2248.Puzzle2248Activity;
import com.bradezo.gamespack.puzzle8.Puzzle8Main;
import com.bradezo.gamespack.repeat.RepeatMain;
import com.bradezo.gamespack.rotate.RotateMain;
import com.bradezo.gamespack.rotate_puzzle.RotatePuzzleMain;
import com.bradezo.gamespack.scratch.ScratchMain;
import com.bradezo.gamespack.shape.ShapeMain;
import com.bradezo.gamespack.sokoban.SokobanMain;
import com.bradezo.gamespack.sum_game.SumActivity;
import com.bradezo.gamespack.words_games.WordMain;
import com.bradezo.gamespack.words_games.WordYesNo;

import app.dots.solver.AdManager;
import app.dots.solver.AppConfig;
import app.dots.solver.MetricsHolder;

import l5.AppGlobals;
import bradezo.car.pack.R;

import java.util.Calendar;

/**
 * Acts as the single OnClickListener for every game button, so onClick tells the buttons apart by
 * view id. The sound, effect, reward and scroll buttons get their own anonymous listeners instead.
 */
public class Start extends Activity implements OnClickListener {

    /**
     * Set to this instance in onCreate, so it refers to the most recently created menu.
     */
    static Activity activity;
    /**
     * Assigned getApplicationContext() in onCreate; it is public and static so other classes can
     * reach a context that is not tied to this activity's lifetime.
     */
    public static Context appContext;

    /**
     * Only ordinal() of these constants leaves this class, as the int "Game" extra. Reordering or
     * inserting constants therefore changes the numbers receivers get. As declared, MEMORY is 0,
     * MATCH is 4, SOCOBAN is 6, ATTACK is 7 and COUNT is 11.
     */
    public enum GameType {
        MEMORY,
        JIGSAW,
        ROTATE,
        SHAPE,
        MATCH,
        REPEAT,
        SOCOBAN,
        ATTACK,
        MAHJONG,
        PUZZLE_N,
        ROTATE_ONLY,
        COUNT
    }

    /**
     * Read from the R.bool.largeScreen resource in onCreate, so resource qualifiers decide it; it
     * chooses 90 dp rather than 50 dp for the square icon buttons.
     */
    static boolean largeScreen;

    /**
     * Each is loaded once in onCreate and reused across many buttons, handed out in a repeating
     * bounce, swing, pulse, fade, zoom order.
     */
    Animation bounceAnimation, swingAnimation, pulseAnimation, fadeAnimation, zoomAnimation;
    /**
     * Every field here is filled by findViewById before its AppConfig flag is checked, so a
     * reference is kept even for buttons that end up GONE.
     */
    View memoryButton, jigsawButton, rotateButton, shapeButton, matchButton, repeatButton, scratchButton,
            sokobanButton, attackButton, mahjongButton, puzzleNButton, rotateOnlyButton, gomokuButton,
            dotButton, wordYesNoButton, wordButton, pumpkinButton, countButton, sumButton, mathExpressionButton,
            puzzle2248Button, hexagonButton, isSpecificButton;
    private Button soundButton, effectButton;
    private Button rewardButton;
    /**
     * Holds the loaded ad; null until a load succeeds, and reset to null after a failed load, a
     * dismissal or a failure to show, so showRewardedAd can test it for readiness.
     */
    private RewardedAd rewardedAd;
    /**
     * Starts an asynchronous load and returns at once; the ad only becomes usable when onAdLoaded
     * stores it. onCreate calls it, and the dismissal callback calls it again to prepare the next
     * ad.
     */
    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from AdManager.rewardedAdUnitId, and the callbacks below run later,
        // after this method has returned.
        RewardedAd.load(this, AdManager.rewardedAdUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // Storing the ad here is what makes the next showRewardedAd call go ahead instead
                // of returning early.
                rewardedAd = ad;
                Log.d(AdManager.logPrefix, "onAdLoaded");
                Log.i(AdManager.logPrefix, "Rewarded Ad Loaded");
            }


            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(AdManager.logPrefix, loadAdError.getMessage());
                // Clearing the field makes sure an earlier ad object is not shown after a failed
                // reload.
                rewardedAd = null;
                Log.i(AdManager.logPrefix, "Rewarded Ad failed toLoaded");
            }


        });
    }

    /**
     * Does nothing beyond a log line when no ad has loaded yet, so tapping Yes in the reward
     * dialog before the load finishes has no visible effect.
     */
    private void showRewardedAd() {
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            return;
        }

        // The content callback is attached before show so that dismissal and show-failure events
        // reach this code and reset rewardedAd.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                rewardedAd = null;
                Log.d(AdManager.logPrefix, "onAdDismissedFullScreenContent");
                // Requests a fresh ad right after the old one is cleared, so a later reward
                // request has something to show.
                loadRewardedAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d(AdManager.logPrefix, "onAdFailedToShowFullScreenContent");
                // The ad is dropped so the same object is not shown a second time.
                rewardedAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(AdManager.logPrefix, "onAdShowedFullScreenContent");
            }
        });
        // The reward listener is separate from the content callback; it runs only when the user
        // earns the reward, not merely when the ad is dismissed.
        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Handle the reward.
                Log.d("TAG", "The user earned the reward.");
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                // The reward time is wall-clock milliseconds (Calendar), not elapsedRealtime, so
                // it can be compared across restarts. It is kept both in AdManager.lastRewardTime
                // and in preferences under "LastRewardedTime".
                AdManager.lastRewardTime = Calendar.getInstance().getTime().getTime();
                AppGlobals.prefsEditor.putLong("LastRewardedTime", AdManager.lastRewardTime);
                // Committed at once rather than waiting for onDestroy, so the reward time is
                // written even if the process is killed soon after the ad.
                AppGlobals.prefsEditor.commit();
                // With this flag off, the next onCreate hides the reward button instead of wiring
                // it.
                AdManager.enabled = false;
            }
        });
    }

    /**
     * Asks before leaving. The positive button sets AppConfig.exitRequested and finishes this
     * activity, and the negative button only closes the dialog. onKeyDown calls it for the back
     * key.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getString(R.string.exitMessage));
        // Not cancelable, so the back key or a tap outside cannot dismiss it; the user must pick
        // one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(this.getString(R.string.positiveButton),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The flag is raised before finish() so it is already set when this activity
                    // goes away.
                    AppConfig.exitRequested = true;
                    finish();
                }
            });
        builder.setNegativeButton(this.getString(R.string.negativeButton),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View view) {

        // Limit the speed at which the player presses the menu buttons
        System.gc();
        // Debounce: a tap is ignored when less than 1000 ms have passed since the last accepted
        // tap. For example, with the last tap at 10,000 ms, a tap at 10,600 gives 600 and returns,
        // while a tap at 11,000 gives 1000, which is not below the limit, so it goes on.
        // elapsedRealtime is used so that changes to the wall clock do not affect the gap.
        long currRealTime = android.os.SystemClock.elapsedRealtime();
        if (currRealTime - AdManager.lastClickTime < 1000)
            return;
        // The timestamp is updated only for taps that pass the check, so repeated fast tapping
        // cannot keep pushing the window forward.
        AdManager.lastClickTime = android.os.SystemClock.elapsedRealtime();

        // An id that matches none of the branches below does nothing, although the debounce
        // timestamp has already been updated.
        int viewId = view.getId();

        // Games with level selection all go through the levels activity and differ only in the
        // "Game" extra; memory sends 0.
        if (viewId == R.id.memoryButton) {
            Intent intent = new Intent(this, levels.class);
            // Every launch in this method adds FLAG_ACTIVITY_NEW_TASK in the same way.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.MEMORY.ordinal());
            startActivity(intent);
        } else if (viewId == R.id.matchButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.MATCH.ordinal());
            startActivity(intent);
        } else if (viewId == R.id.repeatButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.REPEAT.ordinal());
            startActivity(intent);
        } else if (viewId == R.id.mahjongButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.MAHJONG.ordinal());
            startActivity(intent);
        } else if (viewId == R.id.jigsawButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.JIGSAW.ordinal());
            startActivity(intent);
        } else if (viewId == R.id.rotateButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.ROTATE.ordinal());
            startActivity(intent);
        } else if (viewId == R.id.puzzleNButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.PUZZLE_N.ordinal());
            startActivity(intent);
        } else if (viewId == R.id.shapeButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.SHAPE.ordinal());
            startActivity(intent);
        } else if (viewId == R.id.rotateOnlyButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.ROTATE_ONLY.ordinal());
            startActivity(intent);
        } else if (viewId == R.id.dotButton) {
            // Games without a level screen start their own activity directly and get no "Game"
            // extra.
            Intent intent = new Intent(this, DotMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (viewId == R.id.scratchButton) {
            Intent intent = new Intent(this, ScratchMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (viewId == R.id.pumpkinButton) {
            Intent intent = new Intent(this, PumpkinMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (viewId == R.id.attackButton) {
            // Sends 7, ATTACK's ordinal.
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.ATTACK.ordinal());
            startActivity(intent);
        } else if (viewId == R.id.gomokuButton) {
            Intent intent = new Intent(this, GomokuMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (viewId == R.id.countButton) {
            // Sends 11, COUNT's ordinal.
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.COUNT.ordinal());
            startActivity(intent);
        } else if (viewId == R.id.wordYesNoButton) {
            Intent intent = new Intent(this, WordYesNo.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (viewId == R.id.wordButton) {
            Intent intent = new Intent(this, WordMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (viewId == R.id.sokobanButton) {
            // Sends 6; the constant is spelled SOCOBAN even though the button is sokobanButton.
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.SOCOBAN.ordinal());
            startActivity(intent);
        } else if (viewId == R.id.isSpecificButton) {
            Intent intent = new Intent(this, IsSpecificThing.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (viewId == R.id.puzzle2248Button) {
            Intent intent = new Intent(this, Puzzle2248Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (viewId == R.id.sumButton) {
            Intent intent = new Intent(this, SumActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (viewId == R.id.hexagonButton) {
            Intent intent = new Intent(this, Hexagon.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    RelativeLayout backgroundLayout;
    Configuration configuration;
    /**
     * Used by the scroll-down button's listener to move the menu.
     */
    ScrollView scrollView;

    /**
     * Only passes the change to the superclass; the menu is not rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        // Calling the superclass first is required before any other Activity setup.
        super.onCreate(savedInstanceState);

        // Set orientation to sensor portrait
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // requestWindowFeature must run before setContentView, or Android throws; the fullscreen
        // flags are set in the same early phase.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Makes the hardware volume keys adjust the music stream while this menu is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        System.gc();

        // Read sound and effect preference
        AppGlobals.soundOn = AppGlobals.prefs.getBoolean("SoundIsOn", true);
        // Both toggles default to true when the key has never been saved; onDestroy writes them
        // back under the same keys.
        AppGlobals.effectOn = AppGlobals.prefs.getBoolean("EffectIsOn", true);

        // The application context is kept instead of this activity so it can outlive the menu.
        appContext = getApplicationContext();

        configuration = this.getResources().getConfiguration();
        activity = this;
        // Starts BackgroundSoundService from here, before the layout is inflated.
        startService(new Intent(this, BackgroundSoundService.class));

        // Every findViewById call below depends on this layout having been set.
        setContentView(R.layout.main_layout);

        largeScreen = this.getResources().getBoolean(R.bool.largeScreen);

        // The array is sized to the number of memory levels, and keys are 1-based: index 0 reads
        // "BestScoreLevel1", index 1 reads "BestScoreLevel2", and so on. A missing key gives 0.
        MemoryMain.bestScores = new int[MemoryMain.levelSizes.length];
        MemoryMain.bestLevel = AppGlobals.prefs.getInt("LastOpenLevel", 0);
        for (int i = 0; i < MemoryMain.levelSizes.length; i++)
            MemoryMain.bestScores[i] = AppGlobals.prefs.getInt("BestScoreLevel" + (i + 1), 0);

        // Same 1-based scheme with the "Match" prefix, so index 0 reads "MatchBestScoreLevel1".
        MatchMain.bestScores = new int[MatchMain.levelSizes.length];
        MatchMain.highestLevel = AppGlobals.prefs.getInt("MatchLastOpenLevel", 0);
        for (int i = 0; i < MatchMain.levelSizes.length; i++)
            MatchMain.bestScores[i] = AppGlobals.prefs.getInt("MatchBestScoreLevel" + (i + 1), 0);

        // Each game's level progress is restored from its own key, defaulting to 0 when nothing
        // was saved. The key strings here must match the ones the games use when saving. Some
        // names differ from the class, as in "CountLastOpenLevel" feeding BallColorMain.maxLevel.
        RepeatMain.maxLevel = AppGlobals.prefs.getInt("RepeatLastOpenLevel", 0);
        MahjongMain.lastOpenLevel = AppGlobals.prefs.getInt("MahjongLastOpenLevel", 0);
        PuzzleMain.highestLevel = AppGlobals.prefs.getInt("JigsawLastOpenLevel", 0);
        RotatePuzzleMain.lastOpenLevel = AppGlobals.prefs.getInt("RotateJigsawLastOpenLevel", 0);
        ShapeMain.maxLevel = AppGlobals.prefs.getInt("ShapeLastOpenLevel", 0);
        RotateMain.maxLevel = AppGlobals.prefs.getInt("RotateLastOpenLevel", 0);
        SokobanMain.maxUnlockedLevel = AppGlobals.prefs.getInt("SokobanLastOpenLevel", 0);
        HalloweenAttackMain.maxLevelReached = AppGlobals.prefs.getInt("AttackLastOpenLevel", 0);
        BallColorMain.maxLevel = AppGlobals.prefs.getInt("CountLastOpenLevel", 0);
        Puzzle8Main.highestLevel = AppGlobals.prefs.getInt("Puzzle8LastOpenLevel", 0);

        // The five animations are loaded once and shared among all buttons below.
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        swingAnimation = AnimationUtils.loadAnimation(this, R.anim.swing);
        pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade);
        zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom);

        // Its background is set further down, after the buttons are configured.
        backgroundLayout = findViewById(R.id.backgroundLayout);

        // Every game button follows this pattern: look it up, then either attach this activity as
        // listener and start an animation, or set GONE. GONE also removes the space it would take,
        // so the remaining buttons close up in the layout.
        memoryButton = findViewById(R.id.memoryButton);
        if (AppConfig.showMemory) {
            memoryButton.setOnClickListener(this);
            memoryButton.startAnimation(bounceAnimation);
        } else {
            memoryButton.setVisibility(View.GONE);
        }

        matchButton = findViewById(R.id.matchButton);
        if (AppConfig.showMatch) {
            matchButton.setOnClickListener(this);
            matchButton.startAnimation(swingAnimation);
        } else {
            matchButton.setVisibility(View.GONE);
        }

        repeatButton = findViewById(R.id.repeatButton);
        if (AppConfig.showRepeat) {
            repeatButton.setOnClickListener(this);
            repeatButton.startAnimation(pulseAnimation);
        } else {
            repeatButton.setVisibility(View.GONE);
        }

        mahjongButton = findViewById(R.id.mahjongButton);
        if (AppConfig.showMahjong) {
            mahjongButton.setOnClickListener(this);
            mahjongButton.startAnimation(fadeAnimation);
        } else {
            mahjongButton.setVisibility(View.GONE);
        }

        jigsawButton = findViewById(R.id.jigsawButton);
        if (AppConfig.showJigsaw) {
            jigsawButton.setOnClickListener(this);
            jigsawButton.startAnimation(zoomAnimation);
        } else {
            jigsawButton.setVisibility(View.GONE);
        }

        rotateButton = findViewById(R.id.rotateButton);
        if (AppConfig.showRotate) {
            rotateButton.setOnClickListener(this);
            rotateButton.startAnimation(bounceAnimation);
        } else {
            rotateButton.setVisibility(View.GONE);
        }

        puzzleNButton = findViewById(R.id.puzzleNButton);
        if (AppConfig.showPuzzleN) {
            puzzleNButton.setOnClickListener(this);
            puzzleNButton.startAnimation(swingAnimation);
        } else {
            puzzleNButton.setVisibility(View.GONE);
        }

        shapeButton = findViewById(R.id.shapeButton);
        if (AppConfig.showShape) {
            shapeButton.setOnClickListener(this);
            shapeButton.startAnimation(pulseAnimation);
        } else {
            shapeButton.setVisibility(View.GONE);
        }

        rotateOnlyButton = findViewById(R.id.rotateOnlyButton);
        if (AppConfig.showRotateOnly) {
            rotateOnlyButton.setOnClickListener(this);
            rotateOnlyButton.startAnimation(fadeAnimation);
        } else {
            rotateOnlyButton.setVisibility(View.GONE);
        }

        dotButton = findViewById(R.id.dotButton);
        if (AppConfig.showDot) {
            dotButton.setOnClickListener(this);
            dotButton.startAnimation(zoomAnimation);
        } else {
            dotButton.setVisibility(View.GONE);
        }

        scratchButton = findViewById(R.id.scratchButton);
        if (AppConfig.showScratch) {
            scratchButton.setOnClickListener(this);
            scratchButton.startAnimation(bounceAnimation);
        } else {
            scratchButton.setVisibility(View.GONE);
        }

        sokobanButton = findViewById(R.id.sokobanButton);
        if (AppConfig.showSokoban) {
            sokobanButton.setOnClickListener(this);
            sokobanButton.startAnimation(swingAnimation);
        } else {
            sokobanButton.setVisibility(View.GONE);
        }

        pumpkinButton = findViewById(R.id.pumpkinButton);
        if (AppConfig.showPumpkin) {
            pumpkinButton.setOnClickListener(this);
            pumpkinButton.startAnimation(pulseAnimation);
        } else {
            pumpkinButton.setVisibility(View.GONE);
        }

        attackButton = findViewById(R.id.attackButton);
        if (AppConfig.showAttack) {
            attackButton.setOnClickListener(this);
            attackButton.startAnimation(fadeAnimation);
        } else {
            attackButton.setVisibility(View.GONE);
        }

        gomokuButton = findViewById(R.id.gomokuButton);
        if (AppConfig.showGomoku) {
            gomokuButton.setOnClickListener(this);
            gomokuButton.startAnimation(zoomAnimation);
        } else {
            gomokuButton.setVisibility(View.GONE);
        }

        wordYesNoButton = findViewById(R.id.wordYesNoButton);
        if (AppConfig.showWordYesNo) {
            wordYesNoButton.setOnClickListener(this);
            wordYesNoButton.startAnimation(bounceAnimation);
        } else {
            wordYesNoButton.setVisibility(View.GONE);
        }

        wordButton = findViewById(R.id.wordButton);
        if (AppConfig.showWord) {
            wordButton.setOnClickListener(this);
            wordButton.startAnimation(swingAnimation);
        } else {
            wordButton.setVisibility(View.GONE);
        }

        countButton = findViewById(R.id.countButton);
        if (AppConfig.showCount) {
            countButton.setOnClickListener(this);
            countButton.startAnimation(pulseAnimation);
        } else {
            countButton.setVisibility(View.GONE);
        }

        isSpecificButton = findViewById(R.id.isSpecificButton);
        if (AppConfig.showSpecific) {
            isSpecificButton.setOnClickListener(this);
            isSpecificButton.startAnimation(fadeAnimation);
        } else {
            isSpecificButton.setVisibility(View.GONE);
        }

        sumButton = findViewById(R.id.sumButton);
        if (AppConfig.showSum) {
            sumButton.setOnClickListener(this);
            sumButton.startAnimation(zoomAnimation);
        } else {
            sumButton.setVisibility(View.GONE);
        }

        mathExpressionButton = findViewById(R.id.mathExpressionButton);
        if (AppConfig.showMath) {
            mathExpressionButton.setOnClickListener(this);
            mathExpressionButton.startAnimation(fadeAnimation);
        } else {
            mathExpressionButton.setVisibility(View.GONE);
        }

        puzzle2248Button = findViewById(R.id.puzzle2248Button);
        if (AppConfig.showPuzzle2248) {
            puzzle2248Button.setOnClickListener(this);
            puzzle2248Button.startAnimation(fadeAnimation);
        } else {
            puzzle2248Button.setVisibility(View.GONE);
        }

        hexagonButton = findViewById(R.id.hexagonButton);
        if (AppConfig.showHexagon) {
            hexagonButton.setOnClickListener(this);
            hexagonButton.startAnimation(zoomAnimation);
        } else {
            hexagonButton.setVisibility(View.GONE);
        }

        // Backgrounds come from resource ids held in AppGlobals and are applied only inside the
        // same show-flag checks, so hidden buttons keep their layout default.
        if (AppConfig.showMemory)
            memoryButton.setBackgroundResource(AppGlobals.buttonMemoryRes);
        if (AppConfig.showMatch)
            matchButton.setBackgroundResource(AppGlobals.buttonMatchRes);
        if (AppConfig.showRepeat)
            repeatButton.setBackgroundResource(AppGlobals.buttonRepeatRes);
        if (AppConfig.showMahjong)
            mahjongButton.setBackgroundResource(AppGlobals.buttonMahjongRes);
        if (AppConfig.showJigsaw)
            jigsawButton.setBackgroundResource(AppGlobals.buttonPuzzleRes);
        if (AppConfig.showRotate)
            rotateButton.setBackgroundResource(AppGlobals.buttonRotatePuzzleRes);
        if (AppConfig.showPuzzleN)
            puzzleNButton.setBackgroundResource(AppGlobals.buttonNPuzzleRes);
        if (AppConfig.showShape)
            shapeButton.setBackgroundResource(AppGlobals.buttonShapeRes);
        if (AppConfig.showRotateOnly)
            rotateOnlyButton.setBackgroundResource(AppGlobals.buttonRotateOnlyRes);
        if (AppConfig.showShape)
            dotButton.setBackgroundResource(AppGlobals.buttonDotRes);
        if (AppConfig.showScratch)
            scratchButton.setBackgroundResource(AppGlobals.buttonScratchRes);
        if (AppConfig.showAttack)
            attackButton.setBackgroundResource(AppGlobals.buttonAttackRes);
        if (AppConfig.showGomoku)
            gomokuButton.setBackgroundResource(AppGlobals.buttonGomokuRes);
        if (AppConfig.showSokoban)
            sokobanButton.setBackgroundResource(AppGlobals.buttonSokobanRes);
        if (AppConfig.showCount)
            countButton.setBackgroundResource(AppGlobals.buttonCountRes);
        if (AppConfig.showWordYesNo)
            wordYesNoButton.setBackgroundResource(AppGlobals.buttonYesNoRes);
        if (AppConfig.showPumpkin)
            pumpkinButton.setBackgroundResource(AppGlobals.buttonPumpkinRes);
        if (AppConfig.showWord)
            wordButton.setBackgroundResource(AppGlobals.buttonWordRes);

        // Unlike the buttons, the page background is applied with no condition.
        backgroundLayout.setBackgroundResource(AppGlobals.background1Res);
        if (AppConfig.showSpecific)
            isSpecificButton.setBackgroundResource(AppGlobals.buttonIsAnimalRes);
        if (AppConfig.showSum)
            sumButton.setBackgroundResource(AppGlobals.buttonSumRes);
        // This button is given AppGlobals.buttonIsAnimalRes.
        if (AppConfig.showMath)
            mathExpressionButton.setBackgroundResource(AppGlobals.buttonIsAnimalRes);
        if (AppConfig.showPuzzle2248)
            puzzle2248Button.setBackgroundResource(AppGlobals.buttonPuzzle2248Res);
        if (AppConfig.showHexagon)
            hexagonButton.setBackgroundResource(AppGlobals.buttonHexagonRes);

        // len is one third of the screen width as reported by MetricsHolder; each button is len
        // times the configured scale. For example, a 1080 px wide screen gives len 360, and a
        // scale of 0.8 would give a width of (int) 288.0 = 288 px. The cast truncates any
        // fraction.
        int len = MetricsHolder.loadMetrics(getWindowManager()).widthPixels / 3;

        if (AppConfig.showMemory) {
            // The layout params are changed in place during onCreate, before the first layout
            // pass, so the new sizes are picked up without a setLayoutParams call.
            LayoutParams param = memoryButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showMatch) {
            LayoutParams param = matchButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showRepeat) {
            LayoutParams param = repeatButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showMahjong) {
            LayoutParams param = mahjongButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showJigsaw) {
            LayoutParams param = jigsawButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showRotate) {
            LayoutParams param = rotateButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showPuzzleN) {
            LayoutParams param = puzzleNButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showShape) {
            LayoutParams param = shapeButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showDot) {
            LayoutParams param = dotButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showRotateOnly) {
            LayoutParams param = rotateOnlyButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showScratch) {
            LayoutParams param = scratchButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showPumpkin) {
            LayoutParams param = pumpkinButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showSokoban) {
            LayoutParams param = sokobanButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showAttack) {
            LayoutParams param = attackButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showWord) {
            LayoutParams param = wordYesNoButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showWord) {
            LayoutParams param = wordButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showCount) {
            LayoutParams param = countButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showGomoku) {
            LayoutParams param = gomokuButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showSpecific) {
            LayoutParams param = isSpecificButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showSum) {
            LayoutParams param = sumButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showMath) {
            LayoutParams param = mathExpressionButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showPuzzle2248) {
            LayoutParams param = puzzle2248Button.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }
        if (AppConfig.showHexagon) {
            LayoutParams param = hexagonButton.getLayoutParams();
            param.width = (int) (len * AppConfig.widthScale);
            param.height = (int) (len * AppConfig.heightScale);
        }

        // The icon is chosen from the state restored from preferences above, so it matches that
        // state on entry.
        soundButton = findViewById(R.id.soundButton);
        if (AppGlobals.soundOn) {
            soundButton.setBackgroundResource(R.drawable.sound_on);
        } else {
            soundButton.setBackgroundResource(R.drawable.sound_off);
        }
        // Each tap flips AppGlobals.soundOn and swaps the icon to match. The new value reaches
        // preferences only in onDestroy.
        soundButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (AppGlobals.soundOn) {
                    soundButton.setBackgroundResource(R.drawable.sound_off);
                    AppGlobals.soundOn = false;
                    logSoundToggle("off");
                } else {
                    soundButton.setBackgroundResource(R.drawable.sound_on);
                    AppGlobals.soundOn = true;
                    logSoundToggle("on");
                }
            }
        });

        // The square size is set in dp and converted to pixels for this screen: 50 dp at a density
        // of 3.0 becomes 150 px, and the large-screen 90 dp becomes 270 px.
        LayoutParams soundButtonParams = soundButton.getLayoutParams();
        soundButton.setVisibility(View.GONE);
        if (largeScreen) {
            soundButtonParams.width = soundButtonParams.height = (int) TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, 90, this.getResources().getDisplayMetrics());
        } else {
            soundButtonParams.width = soundButtonParams.height = (int) TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
        }

        // Loading starts before the reward button is wired, giving the ad time to arrive before
        // the user can ask for it.
        loadRewardedAd();
        rewardButton = findViewById(R.id.rewardButton);
        // The reward button is active only while AdManager.enabled is true; once a reward clears
        // that flag, later menus hide the button.
        if (AdManager.enabled) {
            rewardButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {

                    // Start.this is needed because plain this inside the anonymous listener refers
                    // to the listener, not the activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Start.this);
                    builder.setTitle(R.string.rewardTitle);
                    builder.setMessage(R.string.rewardMessage)
                            .setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Yes leads to showRewardedAd, which does nothing if no ad has
                                    // loaded yet. The empty No handler just lets the dialog close.
                                    showRewardedAd();
                                }
                            })
                            .setNegativeButton(R.string.negativeButton, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.show();
                }
            });
            rewardButton.setBackgroundResource(R.drawable.reward_icon);
        } else {
            rewardButton.setVisibility(View.GONE);
        }
        // The size is set whether or not the button was hidden, using the same 90/50 dp rule as
        // the other icon buttons.
        LayoutParams rewardButtonParams = rewardButton.getLayoutParams();
        if (largeScreen) {
            rewardButtonParams.width = rewardButtonParams.height = (int) TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, 90, this.getResources().getDisplayMetrics());
        } else {
            rewardButtonParams.width = rewardButtonParams.height = (int) TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
        }

        // Works like the sound toggle but for AppGlobals.effectOn, which is also saved only in
        // onDestroy.
        effectButton = findViewById(R.id.effectButton);
        if (AppGlobals.effectOn) {
            effectButton.setBackgroundResource(R.drawable.effect_on);
        } else {
            effectButton.setBackgroundResource(R.drawable.effect_off);
        }
        effectButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (AppGlobals.effectOn) {
                    effectButton.setBackgroundResource(R.drawable.effect_off);
                    AppGlobals.effectOn = false;
                } else {
                    effectButton.setBackgroundResource(R.drawable.effect_on);
                    AppGlobals.effectOn = true;
                }
            }
        });
        LayoutParams effectButtonParams = effectButton.getLayoutParams();
        if (largeScreen) {
            effectButtonParams.width = effectButtonParams.height = (int) TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, 90, this.getResources().getDisplayMetrics());
        } else {
            effectButtonParams.width = effectButtonParams.height = (int) TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
        }

        scrollView = findViewById(R.id.scrollView);

        Button scrollDown = findViewById(R.id.scrollDownButton);
        scrollDown.setBackgroundResource(R.drawable.scroll_down_icon);
        scrollDown.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Scrolls by two thirds of the screen width, which is twice the len unit used to
                // size the game buttons. Integer division happens first: 1080 gives 360 * 2 = 720
                // px, and 1000 gives 333 * 2 = 666 px.
                scrollView.scrollBy(0, MetricsHolder.loadMetrics(getWindowManager()).widthPixels / 3 * 2);
            }
        });
        LayoutParams scrollDownParams = scrollDown.getLayoutParams();

        // The icon buttons also take animations from the shared set, in the same repeating style
        // as the game buttons.
        soundButton.startAnimation(pulseAnimation);
        effectButton.startAnimation(fadeAnimation);
        rewardButton.startAnimation(zoomAnimation);
        scrollDown.startAnimation(bounceAnimation);

        if (largeScreen) {
            scrollDownParams.width = scrollDownParams.height = (int) TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, 90, this.getResources().getDisplayMetrics());
        } else {
            scrollDownParams.width = scrollDownParams.height = (int) TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
        }

        // The outer try guards the grid allocations and falls back to smaller arrays in the catch
        // below. The inner try handles OutOfMemoryError while decoding bitmaps, since that is an
        // Error and not an Exception.
        try {
            // The grids are allocated at the maximum row and column counts, so any level of these
            // games fits without reallocating.
            MemoryMain.cardStates = new MemoryMain.CardState[MemoryMain.MAX_ROWS][MemoryMain.MAX_COLUMNS];
            MemoryMain.cardFaces = new int[MemoryMain.MAX_ROWS][MemoryMain.MAX_COLUMNS];
            MatchMain.cells = new MatchMain.CellType[MatchMain.maxRows][MatchMain.maxCols];
            MatchMain.faceIds = new int[MatchMain.maxRows][MatchMain.maxCols];
            RepeatMain.cellStates = new RepeatMain.CellState[RepeatMain.maxRows][RepeatMain.maxCols];
            RepeatMain.faceIds = new int[RepeatMain.maxRows][RepeatMain.maxCols];

            try {
                // Both images are decoded from resources and scaled to a square half the screen
                // width with filtering: a 1080 px screen gives 540 x 540 px bitmaps. The results
                // are stored in AppGlobals for use elsewhere.
                AppGlobals.firstBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.first_image), MetricsHolder.loadMetrics(getWindowManager()).widthPixels / 2,
                        MetricsHolder.loadMetrics(getWindowManager()).widthPixels / 2, true);
                AppGlobals.secondBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.second_image), MetricsHolder.loadMetrics(getWindowManager()).widthPixels / 2,
                        MetricsHolder.loadMetrics(getWindowManager()).widthPixels / 2, true);
            } catch (OutOfMemoryError oome) {
                // Retry once after freeing memory, give up on a second failure
                System.gc();
                try {
                    AppGlobals.firstBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.first_image), MetricsHolder.loadMetrics(getWindowManager()).widthPixels / 2,
                            MetricsHolder.loadMetrics(getWindowManager()).widthPixels / 2, true);
                    AppGlobals.secondBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.second_image), MetricsHolder.loadMetrics(getWindowManager()).widthPixels / 2,
                            MetricsHolder.loadMetrics(getWindowManager()).widthPixels / 2, true);
                } catch (OutOfMemoryError oome1) {
                    // finish() ends this activity after both decode attempts have failed; the code
                    // after this point in onCreate has already run.
                    finish();
                }
            }
        } catch (Exception e) {
            // The fallback sizes each grid by the last entry of its game's levelSizes, using index
            // 0 as the first dimension and index 1 as the second. For example, a last entry of {6,
            // 6} gives 6 x 6 arrays.
            System.gc();
            MemoryMain.cardStates = new MemoryMain.CardState[MemoryMain.levelSizes[MemoryMain.levelSizes.length - 1][0]][MemoryMain.levelSizes[MemoryMain.levelSizes.length - 1][1]];
            MemoryMain.cardFaces = new int[MemoryMain.levelSizes[MemoryMain.levelSizes.length - 1][0]][MemoryMain.levelSizes[MemoryMain.levelSizes.length - 1][1]];
            MatchMain.cells = new MatchMain.CellType[MatchMain.levelSizes[MatchMain.levelSizes.length - 1][0]][MatchMain.levelSizes[MatchMain.levelSizes.length - 1][1]];
            MatchMain.faceIds = new int[MatchMain.levelSizes[MatchMain.levelSizes.length - 1][0]][MatchMain.levelSizes[MatchMain.levelSizes.length - 1][1]];
        }

    }

    /**
     * The toggles are written and committed before super.onDestroy, so choices made during this
     * session survive into the next launch.
     */
    @Override
    public void onDestroy() {
        AppGlobals.prefsEditor.putBoolean("SoundIsOn", AppGlobals.soundOn);
        AppGlobals.prefsEditor.putBoolean("EffectIsOn", AppGlobals.effectOn);
        AppGlobals.prefsEditor.commit();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key only opens the exit dialog; it is not passed on, so its release does not
        // finish the menu.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        // Every other key keeps the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Paired with onStop, so resumeAdTracking and pauseAdTracking bracket the time the menu is
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        resumeAdTracking();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The superclass runs first here, and the pause hook after it.
        pauseAdTracking();
    }

    /**
     * Receives "on" or "off" from the sound toggle listener each time the state flips.
     */
    public static void logSoundToggle(String state) {
    }

    /**
     * Called from onStart every time the menu becomes visible.
     */
    public static void resumeAdTracking() {
    }

    /**
     * Called from onStop every time the menu leaves the screen.
     */
    public static void pauseAdTracking() {
    }
}

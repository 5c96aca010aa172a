/*
 * Launcher activity that fills the static AdManager, AppConfig and AppGlobals fields the rest of
 * the app reads, then starts Start and closes itself. onCreate sets the ad unit ids and feature
 * flags before AdManager.init and opens the shared preferences. It then records drawable resource
 * ids, both in fixed lists and in lists found by name prefix, and turns ads off when the last
 * saved reward time is within AdManager.dayIntervalMs of now. onResume then finishes the activity,
 * so no screen of its own remains once Start is launched.
 */
package bradezo.car.pack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.bradezo.gamespack.Start;

import app.dots.solver.AdManager;
import app.dots.solver.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import l5.AppGlobals;

public class Open extends Activity
{
	/**
	 * Application context, refreshed on each onCreate and shared through a static field. Unlike
	 * the activity field below, it outlives this activity.
	 */
	public static Context appContext;

	/**
	 * Static reference to this instance; it still points here after onResume has called finish.
	 */
	static Activity activity;
	Configuration configuration;

	@Override
	@SuppressLint("SourceLockedOrientationActivity")
	public void onConfigurationChanged(Configuration config)
	{
  		super.onConfigurationChanged(config);
 	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

    // Locks the screen to portrait, normal or upside down according to the sensor, before any
    // window setup.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		// requestWindowFeature must come before a content view is set, and this activity never
		// sets one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Hardware volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Only a hint to the runtime to collect garbage; it may do nothing.
		System.gc();

		appContext = getApplicationContext();
		configuration = getResources().getConfiguration();

		activity = this;
    // Ad unit ids and the app id are assigned here, and every AppConfig field below is set, before
    // AdManager.init(this) runs.
    AdManager.interstitialAdUnitId = "ca-app-pub-0000000000000000/0000000001";
    AdManager.bannerAdUnitId = "ca-app-pub-0000000000000000/0000000002";
    AdManager.rewardedAdUnitId = "ca-app-pub-0000000000000000/0000000003";
    AdManager.appId = "ca-app-pub-0000000000000000~0000000000";

    // Used as the package for every getIdentifier lookup below, so it must name the package that
    // owns the drawables.
    AppConfig.packageName = "bradezo.car.pack";
    AppConfig.widthScale = 1.000000f;
    AppConfig.heightScale = 1.000000f;
    AppConfig.fullscreen = false;
    // AppConfig keeps a static reference to this activity, and that reference remains even after
    // the activity finishes.
    AppConfig.mainActivity = this;
    // The same background id is applied by BaseFragment.onCreateView to every fragment view.
    AppConfig.backgroundRes = R.drawable.background1;

    AppConfig.adsEnabled = true;
    AppConfig.soundEnabled = true;
    AppConfig.musicEnabled = true;
    AppConfig.vibrationEnabled = true;
    AppConfig.rewardsEnabled = true;
    AppConfig.hintsEnabled = true;
    AppConfig.debugEnabled = false;
    AppConfig.analyticsEnabled = false;
    AppConfig.crashReportingEnabled = false;
    AppConfig.tutorialEnabled = false;
    AppConfig.gamesMenuEnabled = true;
    AppConfig.backgroundEnabled = true;
    AppConfig.shareEnabled = true;
    AppConfig.rateEnabled = true;
    AppConfig.exitDialogEnabled = true;
    AppConfig.levelsEnabled = true;
    AppConfig.statsEnabled = true;
    AppConfig.animationsEnabled = true;
    AppConfig.effectsEnabled = true;
    AppConfig.rewardedAdEnabled = true;
    AppConfig.interstitialEnabled = true;
    AppConfig.bannerEnabled = true;
    AppConfig.privacyEnabled = true;

    AdManager.init(this);

    AppGlobals.prefsName = "CarsGamesGamesPrefs";
    // MODE_PRIVATE limits the file to this app. The same prefs object supplies LastRewardedTime
    // near the end of onCreate.
    AppGlobals.prefs = Open.this.getSharedPreferences(AppGlobals.prefsName, Context.MODE_PRIVATE);
    // One editor is created and shared. Edits made through it reach storage only when some code
    // commits or applies them.
    AppGlobals.prefsEditor = AppGlobals.prefs.edit();

    AppGlobals.frameCorrectRes = R.drawable.ramka_correct;
    AppGlobals.frameIncorrectRes = R.drawable.ramka_incorrect;
    AppGlobals.repeatRes = R.drawable.repeat;
    // Seven raw sound resource ids, stored as boxed Integers in a fixed order.
    AppGlobals.soundIds = new Integer[]{
            R.raw.win,
            R.raw.excellent,
            R.raw.good_job,
            R.raw.great,
            R.raw.perfect,
            R.raw.super1,
            R.raw.well_done
    };

    AppGlobals.tipLayoutRes = R.layout.show_tip;
    AppGlobals.tipImageId = R.id.Image1;

    AppGlobals.previewRes = R.drawable.preview;
    AppGlobals.mcRes = R.drawable.mc;
    AppGlobals.repeatIconRes = R.drawable.repeat;
    AppGlobals.p1Res = R.drawable.p1;
    AppGlobals.p2Res = R.drawable.p2;
    AppGlobals.background1Res = R.drawable.background1;
    AppGlobals.cardBackRes = R.drawable.card_back;
    AppGlobals.itemRes = R.drawable.item;
    AppGlobals.sokobanBackgroundRes = R.drawable.socoban_background;
    AppGlobals.playerRes = R.drawable.player;
    AppGlobals.targetRes = R.drawable.target;
    AppGlobals.blockRes = R.drawable.block;
    AppGlobals.buttonMemoryRes = R.drawable.button_memory;
    AppGlobals.buttonMatchRes = R.drawable.button_match;
    AppGlobals.buttonRepeatRes = R.drawable.button_repeat;
    AppGlobals.buttonMahjongRes = R.drawable.button_mahjong;
    AppGlobals.buttonPuzzleRes = R.drawable.button_puzzle;
    AppGlobals.buttonRotatePuzzleRes = R.drawable.button_rotate_puzzle;
    AppGlobals.buttonNPuzzleRes = R.drawable.button_npuzzle;
    AppGlobals.buttonShapeRes = R.drawable.button_shape;
    AppGlobals.buttonRotateOnlyRes = R.drawable.button_rotate_only;
    AppGlobals.buttonDotRes = R.drawable.button_dot;
    AppGlobals.buttonScratchRes = R.drawable.button_scratch;
    AppGlobals.buttonAttackRes = R.drawable.button_attack;
    AppGlobals.buttonGomokuRes = R.drawable.button_gomoku;
    AppGlobals.buttonSokobanRes = R.drawable.button_socoban;
    AppGlobals.buttonYesNoRes = R.drawable.button_yes_no;
    AppGlobals.buttonWordRes = R.drawable.button_word;
    AppGlobals.im160Res = R.drawable.im160;
    AppGlobals.buttonCountRes = R.drawable.button_count;
    AppGlobals.buttonIsAnimalRes = R.drawable.button_is_animal;
    AppGlobals.buttonHexagonRes = R.drawable.button_hexagon;

    // Runs only after every AppGlobals resource id above has been assigned.
    AppGlobals.initResources(Open.this);

    // getIdentifier returns 0 for a name with no drawable, so a missing p-number adds 0 to the
    // list instead of throwing.
    AppGlobals.firstPictureIds = new ArrayList<>();
    AppGlobals.firstPictureIds.add( getResources().getIdentifier("p5", "drawable", AppConfig.packageName));
    AppGlobals.firstPictureIds.add( getResources().getIdentifier("p9", "drawable", AppConfig.packageName));
    AppGlobals.firstPictureIds.add( getResources().getIdentifier("p12", "drawable", AppConfig.packageName));
    AppGlobals.firstPictureIds.add( getResources().getIdentifier("p17", "drawable", AppConfig.packageName));
    AppGlobals.firstPictureIds.add( getResources().getIdentifier("p18", "drawable", AppConfig.packageName));
    AppGlobals.firstPictureIds.add( getResources().getIdentifier("p25", "drawable", AppConfig.packageName));
    AppGlobals.firstPictureIds.add( getResources().getIdentifier("p28", "drawable", AppConfig.packageName));
    AppGlobals.firstPictureIds.add( getResources().getIdentifier("p42", "drawable", AppConfig.packageName));
    AppGlobals.firstPictureIds.add( getResources().getIdentifier("p47", "drawable", AppConfig.packageName));
    AppGlobals.firstPictureIds.add( getResources().getIdentifier("p59", "drawable", AppConfig.packageName));
    AppGlobals.firstPictureIds.add( getResources().getIdentifier("p70", "drawable", AppConfig.packageName));

    // Holds the same eleven names in the same order as firstPictureIds.
    AppGlobals.secondPictureIds = new ArrayList<>();
    AppGlobals.secondPictureIds.add( getResources().getIdentifier("p5", "drawable", AppConfig.packageName));
    AppGlobals.secondPictureIds.add( getResources().getIdentifier("p9", "drawable", AppConfig.packageName));
    AppGlobals.secondPictureIds.add( getResources().getIdentifier("p12", "drawable", AppConfig.packageName));
    AppGlobals.secondPictureIds.add( getResources().getIdentifier("p17", "drawable", AppConfig.packageName));
    AppGlobals.secondPictureIds.add( getResources().getIdentifier("p18", "drawable", AppConfig.packageName));
    AppGlobals.secondPictureIds.add( getResources().getIdentifier("p25", "drawable", AppConfig.packageName));
    AppGlobals.secondPictureIds.add( getResources().getIdentifier("p28", "drawable", AppConfig.packageName));
    AppGlobals.secondPictureIds.add( getResources().getIdentifier("p42", "drawable", AppConfig.packageName));
    AppGlobals.secondPictureIds.add( getResources().getIdentifier("p47", "drawable", AppConfig.packageName));
    AppGlobals.secondPictureIds.add( getResources().getIdentifier("p59", "drawable", AppConfig.packageName));
    AppGlobals.secondPictureIds.add( getResources().getIdentifier("p70", "drawable", AppConfig.packageName));

    // Unlike the lists above, pieceDrawables and iconDrawables are appended to rather than
    // reassigned here, so they keep whatever they already held.
    AppGlobals.pieceDrawables.add(R.drawable.p1);
    AppGlobals.pieceDrawables.add(R.drawable.p2);
    AppGlobals.pieceDrawables.add(R.drawable.p3);
    AppGlobals.pieceDrawables.add(R.drawable.p4);
    AppGlobals.pieceDrawables.add(R.drawable.p6);
    AppGlobals.pieceDrawables.add(R.drawable.p13);
    AppGlobals.pieceDrawables.add(R.drawable.p14);
    AppGlobals.pieceDrawables.add(R.drawable.p15);
    AppGlobals.pieceDrawables.add(R.drawable.p16);
    AppGlobals.pieceDrawables.add(R.drawable.p21);
    AppGlobals.pieceDrawables.add(R.drawable.p22);
    AppGlobals.pieceDrawables.add(R.drawable.p23);
    AppGlobals.pieceDrawables.add(R.drawable.p24);
    AppGlobals.pieceDrawables.add(R.drawable.p26);
    AppGlobals.pieceDrawables.add(R.drawable.p27);
    AppGlobals.pieceDrawables.add(R.drawable.p31);
    AppGlobals.pieceDrawables.add(R.drawable.p34);
    AppGlobals.pieceDrawables.add(R.drawable.p35);
    AppGlobals.pieceDrawables.add(R.drawable.p37);
    AppGlobals.pieceDrawables.add(R.drawable.p38);
    AppGlobals.pieceDrawables.add(R.drawable.p39);
    AppGlobals.pieceDrawables.add(R.drawable.p40);
    AppGlobals.pieceDrawables.add(R.drawable.p41);
    AppGlobals.pieceDrawables.add(R.drawable.p43);
    AppGlobals.pieceDrawables.add(R.drawable.p44);
    AppGlobals.pieceDrawables.add(R.drawable.p45);
    AppGlobals.pieceDrawables.add(R.drawable.p46);
    AppGlobals.pieceDrawables.add(R.drawable.p48);
    AppGlobals.pieceDrawables.add(R.drawable.p51);
    AppGlobals.pieceDrawables.add(R.drawable.p52);
    AppGlobals.pieceDrawables.add(R.drawable.p54);
    AppGlobals.pieceDrawables.add(R.drawable.p56);
    AppGlobals.pieceDrawables.add(R.drawable.p57);
    AppGlobals.pieceDrawables.add(R.drawable.p58);
    AppGlobals.pieceDrawables.add(R.drawable.p60);
    AppGlobals.pieceDrawables.add(R.drawable.p61);
    AppGlobals.pieceDrawables.add(R.drawable.p62);
    AppGlobals.pieceDrawables.add(R.drawable.p63);
    AppGlobals.pieceDrawables.add(R.drawable.p64);
    AppGlobals.pieceDrawables.add(R.drawable.p66);
    AppGlobals.pieceDrawables.add(R.drawable.p67);
    AppGlobals.pieceDrawables.add(R.drawable.p68);
    AppGlobals.pieceDrawables.add(R.drawable.p71);
    AppGlobals.pieceDrawables.add(R.drawable.p72);
    AppGlobals.pieceDrawables.add(R.drawable.p73);
    AppGlobals.pieceDrawables.add(R.drawable.p74);
    AppGlobals.pieceDrawables.add(R.drawable.p75);

    AppGlobals.iconDrawables.add(R.drawable.block);
    AppGlobals.iconDrawables.add(R.drawable.item);
    AppGlobals.iconDrawables.add(R.drawable.jack);
    AppGlobals.iconDrawables.add(R.drawable.key);
    AppGlobals.iconDrawables.add(R.drawable.metro);
    AppGlobals.iconDrawables.add(R.drawable.p5);
    AppGlobals.iconDrawables.add(R.drawable.p7);
    AppGlobals.iconDrawables.add(R.drawable.p8);
    AppGlobals.iconDrawables.add(R.drawable.p9);
    AppGlobals.iconDrawables.add(R.drawable.p10);
    AppGlobals.iconDrawables.add(R.drawable.p12);
    AppGlobals.iconDrawables.add(R.drawable.p17);
    AppGlobals.iconDrawables.add(R.drawable.p18);
    AppGlobals.iconDrawables.add(R.drawable.p19);
    AppGlobals.iconDrawables.add(R.drawable.p20);
    AppGlobals.iconDrawables.add(R.drawable.p25);
    AppGlobals.iconDrawables.add(R.drawable.p28);
    AppGlobals.iconDrawables.add(R.drawable.p29);
    AppGlobals.iconDrawables.add(R.drawable.p36);
    AppGlobals.iconDrawables.add(R.drawable.p42);
    AppGlobals.iconDrawables.add(R.drawable.p47);
    AppGlobals.iconDrawables.add(R.drawable.p49);
    AppGlobals.iconDrawables.add(R.drawable.p50);
    AppGlobals.iconDrawables.add(R.drawable.p53);
    AppGlobals.iconDrawables.add(R.drawable.p59);
    AppGlobals.iconDrawables.add(R.drawable.p65);
    AppGlobals.iconDrawables.add(R.drawable.p69);
    AppGlobals.iconDrawables.add(R.drawable.p70);
    AppGlobals.iconDrawables.add(R.drawable.p92);
    AppGlobals.iconDrawables.add(R.drawable.p93);
    AppGlobals.iconDrawables.add(R.drawable.parachutist);
    AppGlobals.iconDrawables.add(R.drawable.player);
    AppGlobals.iconDrawables.add(R.drawable.rails);
    AppGlobals.iconDrawables.add(R.drawable.rocket);
    AppGlobals.iconDrawables.add(R.drawable.speedometer);
    AppGlobals.iconDrawables.add(R.drawable.steering_wheel);
    AppGlobals.iconDrawables.add(R.drawable.tram);


    // Each prefix list is replaced with a new empty list before loading, so running onCreate again
    // does not pile up duplicate ids.
    try
    {
      AppGlobals.pDrawables = new ArrayList<>();
      AppGlobals.imDrawables = new ArrayList<>();
      AppGlobals.nDrawables = new ArrayList<>();
      AppGlobals.nRedDrawables = new ArrayList<>();
      AppGlobals.nGreenDrawables = new ArrayList<>();

      loadDrawableIds("p", AppGlobals.pDrawables);
      loadDrawableIds("im", AppGlobals.imDrawables);
      loadDrawableIds("n", AppGlobals.nDrawables);
      loadDrawableIds("nred", AppGlobals.nRedDrawables);
      loadDrawableIds("ngreen", AppGlobals.nGreenDrawables);

    }
    catch (Exception e)
    {
      // On any exception, a collection hint is given and the lists are rebuilt and loaded once
      // more. A second failure is not caught and escapes onCreate.
      System.gc();

      AppGlobals.pDrawables = new ArrayList<>();
      AppGlobals.imDrawables = new ArrayList<>();
      AppGlobals.nDrawables = new ArrayList<>();
      AppGlobals.nRedDrawables = new ArrayList<>();
      AppGlobals.nGreenDrawables = new ArrayList<>();

      loadDrawableIds("p", AppGlobals.pDrawables);
      loadDrawableIds("im", AppGlobals.imDrawables);
      loadDrawableIds("n", AppGlobals.nDrawables);
      loadDrawableIds("nred", AppGlobals.nRedDrawables);
      loadDrawableIds("ngreen", AppGlobals.nGreenDrawables);

    }
    // Stored in milliseconds under LastRewardedTime. With no saved value, the default of 0 makes
    // the gap below equal to the full current epoch time.
    AdManager.lastRewardTime = AppGlobals.prefs.getLong("LastRewardedTime", 0);
    long currentTime = Calendar.getInstance().getTime().getTime();
    // abs measures the distance in either direction, so a saved time ahead of the clock still
    // counts. For example, a time saved 1,000 ms in the future gives a gap of 1,000.
    long sinceLastReward = Math.abs(currentTime - AdManager.lastRewardTime);
    // This check can only turn ads off. When the gap is at least dayIntervalMs, AdManager.enabled
    // keeps whatever value it already had.
    if(sinceLastReward < AdManager.dayIntervalMs)
    {
      AdManager.enabled = false;
    }
		Intent intent = new Intent(Open.this, Start.class);
		// Started with FLAG_ACTIVITY_NEW_TASK. This activity closes itself in onResume, so Start
		// is what stays on screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

  // Collects ids of drawables named prefix1, prefix2, ... until the first missing one
  private void loadDrawableIds(String prefix, List<Integer> drawableList)
  {
    // Numbering starts at 1, so a suffix of 0 is never tried. For example, if im1 and im2 exist
    // and im3 is missing, two ids are added and im4 is never checked.
    int index = 1;
    while (true)
    {
      // The name is composed as prefix plus number, so "n" with 1 gives n1, which never matches
      // nred1 or ngreen1; the three n-prefixed lists stay separate.
      int id = getResources().getIdentifier(prefix + index, "drawable", AppConfig.packageName);
      if (id != 0)
      {
        drawableList.add(id);
        index++;
      } else
      {
        break;
      }
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // onResume follows onCreate, so the activity finishes right after launching Start and leaves
    // nothing to navigate back to.
    finish();
  }
}

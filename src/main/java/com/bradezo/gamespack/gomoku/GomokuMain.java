/*
 * Runs the Gomoku game screen. It picks a layout with or without a banner ad, sizes the buttons
 * and stone bitmaps from the screen width, and wires the restart, undo, size and help buttons to
 * the static GomokuBoard state and to the GomokuView that draws it. Cell size, paints and stone
 * bitmaps are static fields that GomokuView reads while drawing, so onCreate sets them up and
 * onDestroy clears them. A repeating task plays a queued stone sound. Interstitial ads are loaded
 * into AdManager and shown on restart or back, throttled by counters kept there.
 */
package com.bradezo.gamespack.gomoku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.dots.solver.AdManager;
import app.dots.solver.DpUtils;
import app.dots.solver.RepeatingTask;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import l5.AppGlobals;
import bradezo.car.pack.R;

public class GomokuMain extends Activity
{
	public static String logTag = "ADMOB::";
	
	/**
	 * Static so GomokuView code and the dialog listener reach the same view; onDestroy sets it
	 * back to null.
	 */
	static GomokuView boardView;
	public static Button restartButton, sizeButton, undoButton, helpButton;
	/**
	 * Read and cleared by soundTask: 1 and 2 choose which stone sound to play, 0 means nothing is
	 * queued.
	 */
	public static int pendingSound;
	public static Bitmap player1Stone, player2Stone;
	/**
	 * bannerHeight is in pixels and is 0 when ads are off; cellWidth and cellHeight are always set
	 * to the same value by scaleStoneBitmaps.
	 */
	public static int bannerHeight, cellWidth, cellHeight;
	public static DisplayMetrics displayMetrics;
	/**
	 * Created in onCreate and read by GomokuView.onDraw for the grid, its 1-pixel highlight and
	 * the last-move marker.
	 */
	static Paint gridPaint, gridHighlightPaint, markerPaint;
	MediaPlayer mediaPlayer;
	int screenWidth;
	static Activity activeActivity;
	Configuration configuration;
	/**
	 * Each control button is a square whose side is one eighth of the screen width.
	 */
	private final int buttonDivisor = 8;
	private RepeatingTask soundTask;

	static Random random;

	// Banner Ad
	private AdView adView;
	Date currentDate;
	
	/**
	 * Cells are square, with side screenWidth / boardColumns in integer division, e.g. 1080 / 10 =
	 * 108 px. screenWidth and boardColumns must be set before the call. The full-size decoded
	 * sources are recycled once the scaled copies exist.
	 */
	private void scaleStoneBitmaps()
	{
		Bitmap player1Source =  BitmapFactory.decodeResource(getResources(), AppGlobals.p1Res);
		Bitmap player2Source =  BitmapFactory.decodeResource(getResources(), AppGlobals.p2Res);
		player1Stone = Bitmap.createScaledBitmap(player1Source, screenWidth/boardView.boardColumns, screenWidth/boardView.boardColumns, true);
		player2Stone = Bitmap.createScaledBitmap(player2Source, screenWidth/boardView.boardColumns, screenWidth/boardView.boardColumns, true );
		player1Source.recycle();
		player2Source.recycle();
		cellWidth = cellHeight = screenWidth / boardView.boardColumns;
	}

	/**
	 * Sets the activity's content view, so it must run before any findViewById. The banner
	 * container is 50 dp high, 60 dp on screens wider than 480 dp and 90 dp above 728 dp, e.g. 90
	 * dp at density 2.0 gives 180 px. Any exception while building the banner closes the screen.
	 */
	private void setupBanner() {
		if (AdManager.enabled) {
			try {
				int dpHeight = 50;
				bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						dpHeight, getResources().getDisplayMetrics());
				if (DpUtils.isWiderThanDp(728, getResources())) {
					bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								90, getResources().getDisplayMetrics());
				} else if (DpUtils.isWiderThanDp(480, getResources())) {
					bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								60, getResources().getDisplayMetrics());
				}
				setContentView(R.layout.gomoku_ads);
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(AdManager.bannerAdUnitId);
				LinearLayout layout = findViewById(R.id.bannerContainer);
				layout.addView(adView);
				layout.getLayoutParams().height = bannerHeight;
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} catch (Exception er) {
				finish();
			}
		} else {
			setContentView(R.layout.gomoku_no_ads);
			bannerHeight = 0;
		}
	}

	/**
	 * No interstitial is shown within dayIntervalMs of AdManager.lastRewardTime. After that it is
	 * shown on every third call, or sooner once showIntervalMs has passed since the last show.
	 * Either case resets the counter to 3.
	 */
	private void showInterstitialAd() {
		// Both the reward gate and AdManager.enabled are recomputed on each call, so setupBanner
		// on the next screen creation sees the updated flag.
		currentDate = Calendar.getInstance().getTime();
		// Math.abs keeps the difference positive if the wall clock is now earlier than
		// lastRewardTime.
		long timeFromStart = Math.abs(currentDate.getTime() - AdManager.lastRewardTime);
		if (timeFromStart < AdManager.dayIntervalMs) {
			AdManager.enabled = false;
		} else {
			AdManager.enabled = true;
		}
		if (AdManager.enabled) {
			// With requestCount at 3, the third call brings it to 0 and shows an ad. lastShowTime
			// uses elapsedRealtime, which does not jump when the wall clock is changed.
			AdManager.requestCount -= 1;
			if ((AdManager.requestCount == 0) ||
					((SystemClock.elapsedRealtime() - AdManager.lastShowTime) >= AdManager.showIntervalMs)) {
				AdManager.lastShowTime = SystemClock.elapsedRealtime();
				AdManager.requestCount = 3;
				// The counter and show time are reset even when no ad is loaded, so a missing ad
				// still consumes this turn.
				if (AdManager.interstitialAd != null) {
					AdManager.interstitialAd.show(this);
				} else {
					Log.i(logTag, "Interstitial Ad did not load");
				}
			}
		}
	}

	private void showSizeDialog()
	{
		AlertDialog.Builder sizeDialog = new AlertDialog.Builder(this);
		sizeDialog.setTitle(R.string.sizeDialogTitle);
		// Maps the list index to a board size: index 0 gives 9 rows by 7 columns, and each later
		// index adds one to both, except index 1, which gives 11 by 8. Index 3 gives 13 by 10, the
		// same as the read defaults. Any other index writes nothing, so the values already stored
		// stay.
		sizeDialog.setItems(R.array.sizeOptions, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int selected)
			{
				switch (selected)
				{
				case 0:
					AppGlobals.prefsEditor.putInt("RowNumber", 9);
					AppGlobals.prefsEditor.putInt("ColNumber", 7);
					break;
				case 1:
					AppGlobals.prefsEditor.putInt("RowNumber", 11);
					AppGlobals.prefsEditor.putInt("ColNumber", 8);
					break;
				case 2:
					AppGlobals.prefsEditor.putInt("RowNumber", 12);
					AppGlobals.prefsEditor.putInt("ColNumber", 9);
					break;
				case 3:
					AppGlobals.prefsEditor.putInt("RowNumber", 13);
					AppGlobals.prefsEditor.putInt("ColNumber", 10);
					break;
				case 4:
					AppGlobals.prefsEditor.putInt("RowNumber", 14);
					AppGlobals.prefsEditor.putInt("ColNumber", 11);
					break;
				case 5:
					AppGlobals.prefsEditor.putInt("RowNumber", 15);
					AppGlobals.prefsEditor.putInt("ColNumber", 12);
					break;
				case 6:
					AppGlobals.prefsEditor.putInt("RowNumber", 16);
					AppGlobals.prefsEditor.putInt("ColNumber", 13);
					break;
				case 7:
					AppGlobals.prefsEditor.putInt("RowNumber", 17);
					AppGlobals.prefsEditor.putInt("ColNumber", 14);
					break;
				case 8:
					AppGlobals.prefsEditor.putInt("RowNumber", 18);
					AppGlobals.prefsEditor.putInt("ColNumber", 15);
					break;    
				}
				// The values are read back from prefs after the commit. Bitmaps are rescaled only
				// after boardColumns changes, because cell size depends on it. The board is then
				// reset and the view redrawn.
				AppGlobals.prefsEditor.commit();			
				boardView.boardRows = AppGlobals.prefs.getInt("RowNumber", 13);
				boardView.boardColumns = AppGlobals.prefs.getInt("ColNumber", 10);
				scaleStoneBitmaps();
				GomokuBoard.reset();
				boardView.invalidate();
			}
		});
		sizeDialog.show();
	}
	
	private void initViews()
	{

		// Must come first: it sets the content view that holds the board and buttons found below.
		setupBanner();

		boardView = findViewById(R.id.boardView);
		restartButton = findViewById(R.id.restartButton);
		sizeButton = findViewById(R.id.sizeButton);
		undoButton = findViewById(R.id.undoButton);
		helpButton = findViewById(R.id.helpButton);


		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The existing layout params are changed in place, e.g. a 1080 px wide screen gives 135 ×
		// 135 px buttons.
		ViewGroup.LayoutParams params = restartButton.getLayoutParams();
		params.width = displayMetrics.widthPixels / buttonDivisor;
		params.height = displayMetrics.widthPixels / buttonDivisor;
		params = sizeButton.getLayoutParams();
		params.width = displayMetrics.widthPixels / buttonDivisor;
		params.height = displayMetrics.widthPixels / buttonDivisor;
		params = undoButton.getLayoutParams();
		params.width = displayMetrics.widthPixels / buttonDivisor;
		params.height = displayMetrics.widthPixels / buttonDivisor;
		params = helpButton.getLayoutParams();
		params.width = displayMetrics.widthPixels / buttonDivisor;
		params.height = displayMetrics.widthPixels / buttonDivisor;

		undoButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Clears the last AI and last human cells only when the AI has made a move (aiRow
				// is nonzero) and no row is completed yet.
				if ((GomokuBoard.aiRow != 0) &&
						(GomokuBoard.rowCompleted != 1))
				{
					GomokuBoard.setCell(GomokuBoard.aiRow, GomokuBoard.aiCol , (char) 0);
					GomokuBoard.setCell(GomokuBoard.humanRow, GomokuBoard.humanCol , (char) 0);
				}
				try
				{
					boardView.invalidate();
				}
				catch (NullPointerException exc)
				{
					exc.printStackTrace();
				}
			}
		});

		restartButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Game Restart button handler
				GomokuBoard.reset();
				try
				{
					boardView.invalidate();
				}
				catch (NullPointerException exc)
				{
					exc.printStackTrace();
				}
				// Runs after the reset, so the board is already cleared when an interstitial may
				// be shown.
				showInterstitialAd();
			}
		});

		sizeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The Board Size selection button handler
				showSizeDialog();
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The Help selection button handler
				Intent helpIntent = new Intent(v.getContext(), GomokuHelp.class);
				startActivity(helpIntent);
				try
				{
					boardView.invalidate();
				}
				catch (NullPointerException exc)
				{
					exc.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only passes the change on to the superclass; orientation is locked to portrait in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features and flags are set here, before setupBanner calls setContentView, since
		// requestWindowFeature must precede it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Starts the interstitial load early so an ad may be ready by the first restart.
		loadInterstitialAd();
		random = new Random();
		
		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		configuration = getResources().getConfiguration();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        activeActivity = this;
		// boardRows and boardColumns are static, so they can be set through boardView even before
		// the view is found. Defaults are 13 rows and 10 columns.
		boardView.boardRows = AppGlobals.prefs.getInt("RowNumber", 13);
		boardView.boardColumns = AppGlobals.prefs.getInt("ColNumber", 10);

		// Every 500 ms, a stone sound queued in pendingSound is played once rowCompleted is 1 and sound
		// is enabled. Value 2 plays the player 2 sound and 1 the player 1 sound. The queue is
		// cleared only inside that branch.
		soundTask = new RepeatingTask(500, new Runnable() {
			@Override
			public void run() {
				try {
					if (AppGlobals.effectOn && (GomokuBoard.rowCompleted == 1)) {
						// The previous sound's player is released before a new one is created,
						// so at most one player is held.
						if (pendingSound != 0 && mediaPlayer != null)
							mediaPlayer.release();
						if (pendingSound == 2) {
							// GomokuView's constructor stored this context during setContentView,
							// which happens in initViews after the task starts. Any exception
							// here, including one from a missing context, is swallowed by the
							// empty catch.
							mediaPlayer = MediaPlayer.create(GomokuView.getAppContext(),
											R.raw.player2_sound);
							if (mediaPlayer != null)
								mediaPlayer.start(); // no need to call prepare();
						} else if (pendingSound == 1) {
							mediaPlayer = MediaPlayer.create(GomokuView.getAppContext(),
											R.raw.player1_sound);
							if (mediaPlayer != null)
								mediaPlayer.start(); // no need to call prepare();
						}
						pendingSound = 0;
					}
				} catch (Exception ex) {
				}
			}
		});
		soundTask.setInterval(500);
		soundTask.start();

		// Builds the layout and buttons. screenWidth, the paints and the bitmaps are set after it,
		// and the board is reset last.
		initViews();
		
		screenWidth = displayMetrics.widthPixels;	
		gridPaint = new Paint();
		gridPaint.setColor(getResources().getColor(R.color.gridColor));
		gridHighlightPaint = new Paint();
		gridHighlightPaint.setColor(getResources().getColor(R.color.gridHighlightColor));		
		markerPaint = new Paint();
		markerPaint.setColor(Color.BLACK);		
		scaleStoneBitmaps();
		GomokuBoard.reset();
	}

	@Override
	public void onBackPressed()
	{
		// An interstitial may also be shown when the game screen is closed, subject to the same
		// throttling, while the game can still host it.
		showInterstitialAd();
		super.onBackPressed();
	}

	/**
	 * The banner is destroyed before the superclass call. Then the view, sound task, bitmaps,
	 * buttons and paints are released and their static references nulled, so they do not outlive
	 * this activity.
	 */
	@Override
	public void onDestroy()
	{
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();

		// Release memory in View and clean up resources
		if (boardView != null) {
			boardView.release();
			boardView = null;
		}

		if (soundTask != null) {
			soundTask.stop();
			soundTask = null;
		}

		// Release bitmaps
		if (player1Stone != null) {
			player1Stone.recycle();
			player1Stone = null;
		}
		if (player2Stone != null) {
			player2Stone.recycle();
			player2Stone = null;
		}

		restartButton = null;
		sizeButton = null;
		undoButton = null;
		helpButton = null;
		gridPaint = null;
		gridHighlightPaint = null;
		markerPaint = null;
	}

	/**
	 * Pauses the banner and stops sound polling while the screen is hidden; onResume restarts
	 * both.
	 */
	@Override
	public void onPause()
	{
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		if (soundTask != null) {
			soundTask.stop();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		if (soundTask != null) {
			soundTask.start();
		}
	}

	public void loadInterstitialAd() {
		Bundle extras = new Bundle(); // not used
		AdRequest request = new AdRequest.Builder().build();
		// The application's context, as a reload after a dismissal may come when the game is gone.
		InterstitialAd.load(getApplicationContext(), AdManager.interstitialAdUnitId, request,
			new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // The interstitial ad reference stays null until an ad is loaded.
                    AdManager.interstitialAd = interstitialAd;
                    Log.i(logTag, "Interstitial Ad Loaded");
                    // Each loaded ad gets callbacks that clear AdManager.interstitialAd after it
                    // is dismissed or fails to show, so the same ad is not shown twice.
                    interstitialAd.setFullScreenContentCallback(
                            new FullScreenContentCallback(){
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    AdManager.interstitialAd = null;
                                    Log.d("TAG", "The interstitial ad was dismissed.");
                                    // Dismissal starts the next load, so there is usually an ad
                                    // ready for the next allowed show.
                                    loadInterstitialAd();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    AdManager.interstitialAd = null;
                                    // No new load is started from this callback.
                                    Log.d("TAG", "The interstitial ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    Log.d("TAG", "The interstitial ad was shown.");
                                }
                            });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.i(logTag, loadAdError.getMessage());
                    // On a failed load the reference stays null, so showInterstitialAd only logs
                    // that no ad loaded.
                    AdManager.interstitialAd = null;

                    String error =
                            String.format(
                                    "domain: %s, code: %d, message: %s",
                                    loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                    Log.d("TAG",
                            "The interstitial ad failed to load with error:" + error);
                }
            });
    }
}

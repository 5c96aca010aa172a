/*
 * Runs a full-screen portrait screen where the user builds a face from interchangeable drawable
 * parts, then saves or shares a PNG of it. onCreate loads an interstitial ad, reads the display
 * metrics, scans the drawables into per-part id lists, may ask for storage permission, and then
 * calls initViews. initViews picks a layout with or without a banner, wires the part buttons and
 * scales the control icons. A part button stores its part in the static selectedPart and opens
 * choose_book. The share button renders PumpkinView's sprites into a bitmap, writes it to external
 * storage and sends it through a FileProvider uri.
 */
package com.bradezo.gamespack.pumpkin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.bradezo.gamespack.choose_book;

import app.dots.solver.AdManager;
import app.dots.solver.AppConfig;
import app.dots.solver.DpUtils;
import app.dots.solver.MetricsHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import l5.AppGlobals;
import bradezo.car.pack.R;

public class PumpkinMain extends Activity {
	
    /**
     * Each part has its own list of full-size drawable ids and a parallel list of preview ids, and
     * a button in initViews.
     */
    public enum FacePart {pumpkin, rot, nos, glaza};
	/**
	 * The five icons are set in initViews to the resize, rotate-left, rotate-right, front and
	 * delete images, each scaled to a buttonSize square.
	 */
	public static Bitmap iconOne;
	public static Bitmap iconTwo;
	public static Bitmap iconThree;
	public static Bitmap iconFour;
	public static Bitmap iconFive;
	/**
	 * Holds 64 only until initViews replaces it with the pumpkin button's layout height in pixels.
	 */
	public static int buttonSize = 64;
	
    public static DisplayMetrics displayMetrics;
	
	static Activity activityInstance;
	static Random random;
	public static String logTag = "ADMOB::";
	
	Configuration configuration;
	
	public static int bannerHeight;
	
	/**
	 * Only permissions[0] is checked in onCreate; permissionRequestCode must match the case 200
	 * handled in onRequestPermissionsResult.
	 */
	static String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
	static int permissionRequestCode = 200;
	/**
	 * Starts true and changes only when a permission result arrives, so sharing is attempted
	 * before any answer is known.
	 */
	public static boolean storagePermitted = true;
	
	private AdView adView;
	/**
	 * Filled by initLists; index i of an id list pairs with index i of the matching preview list,
	 * because both are appended in the same loop pass.
	 */
	public static List<Integer> pumpkinIds;
	public static List<Integer> rotIds;
	public static List<Integer> nosIds;
	public static List<Integer> glazaIds;
	public static List<Integer> pumpkinPreviewIds;
	public static List<Integer> rotPreviewIds;
	public static List<Integer> nosPreviewIds;
	public static List<Integer> glazaPreviewIds;
	/**
	 * Set by openBookChooser just before choose_book starts, so that screen can read which part
	 * was picked.
	 */
	public static FacePart selectedPart;
	
	Date currentDate;
	/**
	 * Set when the share chooser opens and cleared in onResume, so extra taps while the chooser is
	 * up do nothing.
	 */
	boolean sharing = false;
		
	public static int bgColor;
	
	/**
	 * Replaced by each captureBackground call and then compressed by saveScreenshot.
	 */
	static Bitmap screenBitmap;
	/**
	 * Path of the last PNG written, or null after a failed write; shareScreenshot checks it before
	 * building a uri.
	 */
	public static String savedImagePath;
	public static PumpkinView pumpkinView;
	public static Button pumpkinButton, shareButton;
	private Button rotButton, nosButton, glazaButton; 
	
	/**
	 * Does nothing while pumpkinButton is null, that is before initViews or after onDestroy. The
	 * bitmap spans the full screen width and the screen height minus the button's layout height: a
	 * 1920-pixel screen with a 144-pixel button gives 1776 rows. PumpkinView then draws its
	 * sprites into it with false as the second argument.
	 */
	static void captureBackground() {
		if (pumpkinButton != null) {
			ViewGroup.LayoutParams params = pumpkinButton.getLayoutParams();
			DisplayMetrics metrics = displayMetrics;
			int buttonHeight = params.height;
			int actualHeight = displayMetrics.heightPixels - buttonHeight;
			screenBitmap =
					Bitmap.createBitmap(metrics.widthPixels, actualHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(screenBitmap);
			pumpkinView.drawSprites(canvas, false);
		}
	}
	
    
    /**
     * Banner height is 50dp, or 90dp when the screen is wider than 728dp, or else 60dp when wider
     * than 480dp, converted to pixels: 60dp at density 2.0 gives 120. It also chooses the content
     * view, so it must run before any findViewById. Any exception while building the banner
     * finishes the activity; with ads off, the no-ads layout is used and bannerHeight is 0.
     */
    private void setupBanner() {
    	if (AdManager.enabled) {
	    	try {
			  bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			  if (DpUtils.isWiderThanDp(728,getResources())) {
				bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
			  } else if (DpUtils.isWiderThanDp(480,getResources())) {
				bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			  }
			  setContentView(R.layout.pumpkin_ads);
		      adView = new AdView(this);
		      adView.setAdSize(AdSize.BANNER);
		      adView.setAdUnitId(AdManager.bannerAdUnitId);
	          LinearLayout layout = findViewById(R.id.bannerLayoutId);
		      layout.addView(adView);
		      ViewGroup.LayoutParams params = layout.getLayoutParams();
		      params.height = bannerHeight;
		      
		      AdRequest adRequest = new AdRequest.Builder().build();
          	  adView.loadAd(adRequest);
		}
		catch (Exception e) {
			finish();
		}
    	} else {
    		setContentView(R.layout.pumpkin_no_ads);
    		bannerHeight = 0;
    	}
    }
	private void showInterstitial() {
		currentDate = Calendar.getInstance().getTime();
		// Ads are re-evaluated on every call: they stay off while now is within dayIntervalMs of
		// AdManager.lastRewardTime. Math.abs makes a lastRewardTime in the future count as "within"
		// too. This overwrites the flag that setupBanner reads.
		if (Math.abs(currentDate.getTime()-AdManager.lastRewardTime) < AdManager.dayIntervalMs) {
			AdManager.enabled = false;
		} else {
			AdManager.enabled= true;
		}
		if (AdManager.enabled) {
			// The counter gives a show on every third eligible call, or sooner once showIntervalMs
			// has passed. After a reset to 3, the calls take it to 2, 1, then 0, and the third one
			// shows.
			AdManager.requestCount--;
			// elapsedRealtime counts from boot and is not moved by wall-clock changes, so the
			// interval cannot be skipped by changing the device time.
			if (AdManager.requestCount ==0 || (SystemClock.elapsedRealtime() - AdManager.lastShowTime) >= AdManager.showIntervalMs) {
				AdManager.lastShowTime = SystemClock.elapsedRealtime();
				// Counters reset even when no ad is loaded, so a missing ad still uses up the
				// turn.
				AdManager.requestCount = 3;
				if (AdManager.interstitialAd != null) {
					AdManager.interstitialAd.show(this);
				} else {
					Log.i(logTag, "Interstitial Ad did not load");
				}
			}
		}
	}
	
	private boolean isMarshmallowOrLater() {
		// True from API 23 (M) upward.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private boolean hasPermission(String permission) {
		// True on any release below M, where storage permission is granted at install; otherwise
		// the runtime grant is checked.
		return !isMarshmallowOrLater() || 
			   Build.VERSION.SDK_INT < Build.VERSION_CODES.M || 
				(checkSelfPermission(permission) == 
							PackageManager.PERMISSION_GRANTED);
	}		
	
	/**
	 * Looks up glaza1, glaza2 and so on until getIdentifier returns 0 for a missing name. With
	 * glaza1 to glaza3 present it adds three ids and stops at glaza4. The matching pr_glaza id is
	 * added without a check, so a preview entry is 0 when that drawable is missing.
	 */
	private void loadGlazaIds() {
		int i = 1;
		while(true) {
			int id = 
					getResources().
					getIdentifier("glaza"+i, "drawable", AppConfig.packageName);
			if (id == 0) break;
			glazaIds.add(id);
			id = 
					getResources().
					getIdentifier("pr_glaza"+i, "drawable", AppConfig.packageName);
			glazaPreviewIds.add(id);
			i++;
		}
	}
	
	
	/**
	 * Same scan as loadGlazaIds for the nos and pr_nos names.
	 */
	private void loadNosIds() {
		int i = 1;
		while(true) {
			int id = 
					getResources().
					getIdentifier("nos"+i, "drawable", AppConfig.packageName);
			if (id == 0) break;
			nosIds.add(id);
			id = 
					getResources().
					getIdentifier("pr_nos"+i, "drawable", AppConfig.packageName);
			nosPreviewIds.add(id);
			i++;
		}
	}	
	
	/**
	 * Same scan for the pumpkin and pr_pumpkin names.
	 */
	private void loadPumpkinIds() {
		int i = 1;
		while(true) {
			int id = 
					getResources().
					getIdentifier("pumpkin"+i, "drawable", AppConfig.packageName);
			if (id == 0) break;
			pumpkinIds.add(id);
			id = 
					getResources().
					getIdentifier("pr_pumpkin"+i, "drawable", AppConfig.packageName);
			pumpkinPreviewIds.add(id);
			i++;
		}
	}
	/**
	 * Builds fresh lists on every call, so a second onCreate replaces the static lists instead of
	 * adding duplicate ids.
	 */
	private void initLists() {
		pumpkinIds = new ArrayList<Integer>();
		rotIds = new ArrayList<Integer>();
		nosIds = new ArrayList<Integer>();
		glazaIds = new ArrayList<Integer>();
		
		pumpkinPreviewIds = new ArrayList<Integer>();
		rotPreviewIds = new ArrayList<Integer>();
		nosPreviewIds = new ArrayList<Integer>();
		glazaPreviewIds = new ArrayList<Integer>();
		
		loadPumpkinIds();
		loadNosIds();
		loadGlazaIds();
		loadRotIds();
	}
	
	
	/**
	 * Same scan for the rot and pr_rot names.
	 */
	private void loadRotIds() {
		int i = 1;
		while(true) {
			int id = 
					getResources().
					getIdentifier("rot"+i, "drawable", AppConfig.packageName);
			if (id == 0) break;
			rotIds.add(id);
			id = 
					getResources().
					getIdentifier("pr_rot"+i, "drawable", AppConfig.packageName);
			rotPreviewIds.add(id);
			i++;
		}			
	}
	
	
	/**
	 * The part is stored in a static field instead of an intent extra; the chooser reads
	 * PumpkinMain.selectedPart.
	 */
	private void openBookChooser(FacePart part, View v) {
		PumpkinMain.selectedPart = part;
		Intent intent = new Intent(v.
		 							getContext(),
		  							choose_book.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private void initViews() {
		setupBanner();
		pumpkinView = findViewById(R.id.pumpkinViewId);
		pumpkinButton = findViewById(R.id.pumpkinButtonId);
		rotButton = findViewById(R.id.rotButtonId);
		nosButton = findViewById(R.id.nosButtonId);
		glazaButton = findViewById(R.id.glazaButtonId);
		shareButton = findViewById(R.id.shareButtonId);
		pumpkinButton.setBackgroundResource(AppGlobals.pumpkinButtonBackground);
		rotButton.setBackgroundResource(AppGlobals.rotButtonBackground);
		nosButton.setBackgroundResource(AppGlobals.nosButtonBackground);
		glazaButton.setBackgroundResource(AppGlobals.glazaButtonBackground);
		shareButton.setBackgroundResource(R.drawable.share_button_background);
		// All part buttons are taken to share this height, which is reused for the icon size and
		// the control row.
		buttonSize = pumpkinButton.getLayoutParams().height;
		// Baseline for PumpkinView's control row: screen height minus the button and banner heights.
		pumpkinView.controlsY = displayMetrics.heightPixels - buttonSize - bannerHeight;
		
		// Each source drawable is decoded and then scaled with filtering to a square the size of a
		// button.
		Bitmap tinyIcon = BitmapFactory.decodeResource(getResources(), AppGlobals.iconResizeId);
		iconOne = Bitmap.createScaledBitmap(tinyIcon, buttonSize, buttonSize, true);	
		tinyIcon = BitmapFactory.decodeResource(getResources(), AppGlobals.iconRotateLeftId);
		iconTwo = Bitmap.createScaledBitmap(tinyIcon, buttonSize, buttonSize, true);
		tinyIcon = BitmapFactory.decodeResource(getResources(), AppGlobals.iconRotateRightId);
		iconThree = Bitmap.createScaledBitmap(tinyIcon, buttonSize, buttonSize, true);	
		tinyIcon = BitmapFactory.decodeResource(getResources(), AppGlobals.iconFrontId);
		iconFour = Bitmap.createScaledBitmap(tinyIcon, buttonSize, buttonSize, true);
		tinyIcon = BitmapFactory.decodeResource(getResources(), AppGlobals.iconDeleteId);
		iconFive = Bitmap.createScaledBitmap(tinyIcon, buttonSize, buttonSize, true);
		
		// Each part button ignores taps when its part has no drawables, so choose_book never opens
		// with an empty list.
		pumpkinButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pumpkinIds.size() != 0) openBookChooser(FacePart.pumpkin, v);				
			}
		}	
		);
		
		rotButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (rotIds.size() != 0) openBookChooser(FacePart.rot, v);				
			}
		}	
		);
		
		nosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nosIds.size() != 0) openBookChooser(FacePart.nos, v);								
			}
		}	
		);
		
		glazaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (glazaIds.size() != 0) openBookChooser(FacePart.glaza, v);								
			}
		}	
		);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareScreenshot();
			}
		}	
		);
	}
	
	

	/**
	 * Nothing is shared until the user has granted storage permission. The screenshot is saved
	 * with forShare true, so no toast appears, and is exposed through the authority packageName
	 * plus ".provider". Without permission, the rationale dialog's OK asks again on M and later;
	 * the answer only updates storagePermitted, so the user must tap share once more.
	 */
	public void shareScreenshot() {
		if (storagePermitted) {
			if (!sharing) {
				saveScreenshot("HalloweenDress", true);
				// No file was written: nothing to share.
				if (savedImagePath == null)
					return;
				File imagePath = new File(savedImagePath);
				Uri uriToImage = FileProvider.getUriForFile(this, AppConfig.packageName + ".provider", imagePath);
				    sharing = true;
				    Intent shareIntent = new Intent(Intent.ACTION_SEND);
				    shareIntent.setType("image/jpg");
				    shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
				    startActivity(Intent.createChooser(shareIntent, ""));
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.rationaleMessage));
			builder.setPositiveButton(
					getString(R.string.okLabel),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							    requestPermissions(permissions, permissionRequestCode);
							}
						}
					}
			);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * Inform user that app exit pending, and allow for cancellation
	 */
	
	public void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exitPrompt));
		builder.setPositiveButton(
				getString(R.string.okLabel), 
                new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only OK closes the activity; Cancel just dismisses the dialog. Leaving is a
						// chance for an interstitial, shown while the game can still host it.
						showInterstitial();
						finish();
					}});
        builder.setNegativeButton(
        		getString(R.string.cancelLabel),
                new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
                });
        
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	
	/**
	 * Writes to a HalloweenDress folder at the root of external storage. The name is the base plus
	 * the current millis, so "HalloweenDress" with millis 12345 gives HalloweenDress12345.png.
	 */
	public void saveScreenshot(String fileNameBase,  boolean forShare) {
		File backgroundPictures = 
				new File(Environment.getExternalStorageDirectory().getPath() + "/HalloweenDress");
		backgroundPictures.mkdirs();
		try {
			fileNameBase += System.currentTimeMillis();
			// The path is recorded before writing and cleared in the catch, so callers see null
			// whenever an IOException occurs.
			savedImagePath = backgroundPictures.
					toString() + 
					"/" + 
					fileNameBase + 
					".png";
			FileOutputStream fos = new FileOutputStream(backgroundPictures.
					toString() + 
					"/" + 
					fileNameBase + 
					".png");
			captureBackground();
			screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			// Only a plain save shows a toast and sends the media broadcast, so the gallery can
			// pick up the file.
			if (!forShare) {
				Toast.makeText(getBaseContext(), 
					getString(R.string.savedMessage), Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, 
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}	
			} catch (IOException e) {
			e.printStackTrace();
			savedImagePath = null;
		}
	} 

	/**
	 * The new ad lands in the shared AdManager.interstitialAd that showInterstitial reads. Loading
	 * is asynchronous, so an early exit may find no ad yet.
	 */
	public void loadInterstitial() {
		Bundle extras = new Bundle();
		AdRequest request = new AdRequest.
		        Builder().build();
		// Only one interstitial is kept. A new one is loaded only after the current one is
		// dismissed.
		// The application's context, as a reload after a dismissal may come when the game is gone.
		InterstitialAd.load(getApplicationContext(), AdManager.interstitialAdUnitId, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // AdManager.interstitialAd stays null until
                // an ad is loaded.
                AdManager.interstitialAd = ad;
                Log.i(logTag, "Interstitial Ad Loaded");                                  
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                	@Override
                	public void onAdDismissedFullScreenContent() {
                		// Called when fullscreen content is dismissed.
                		// Make sure to set your reference to null so you don't
                		// show it a second time.
                		AdManager.interstitialAd = null;
                		Log.d("TAG", "The interstitial ad was dismissed.");
                		// Reload another ad
                		loadInterstitial();
                	}

                	@Override
                	public void onAdFailedToShowFullScreenContent(AdError adError) {
                		// Called when fullscreen content failed to show.
                		// Make sure to set your reference to null so you don't
                		// show it a second time.
                		AdManager.interstitialAd = null;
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
                // Handle the error
                Log.i(logTag, loadAdError.getMessage());
                // A failed load is not retried here; the slot stays empty until loadInterstitial
                // runs again.
                AdManager.interstitialAd = null;
                Log.d("TAG", "The interstitial ad failed to load with error:" + String.format("domain: %s, code: %d, " + "message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
            }

        });
	}


	@Override		
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);		
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // The load starts first because it is asynchronous and has no dependence on the views.
	    random = new Random();
	    loadInterstitial();
	    bgColor = Color.RED;
	    configuration = getResources().getConfiguration();
		System.gc();			
		activityInstance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	    // Metrics must be loaded before initViews, which uses them for controlsY, and before any
	    // screenshot is taken.
	    displayMetrics = MetricsHolder.loadMetrics(getWindowManager());
	    
	    selectedPart = FacePart.pumpkin;
	    
	    // Lists are filled before initViews wires the buttons whose handlers check their sizes.
	    initLists();
	    if (isMarshmallowOrLater()) {
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    		if (!hasPermission(permissions[0])) {
	    			// The request is asynchronous; initViews runs at once and the answer comes
	    			// later in onRequestPermissionsResult.
	    			requestPermissions(permissions, permissionRequestCode);
	    		}
	    	}
	    }
	    initViews();
	}
	
	@Override
	public void onDestroy() {
		// Releases the banner, then clears the static view references so they no longer point at
		// the destroyed activity's views.
		if (adView != null) {
			adView.destroy();
		}
		PumpkinView.context = null;
		pumpkinButton = null;
		rotButton = null;
		nosButton = null;
		glazaButton = null;
		shareButton = null;
		pumpkinView = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent to the exit dialog, so only its OK button leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
		
	
	@Override
	public void onPause() {
		// Pauses the banner, if one was built, while the activity is hidden.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            // Matches permissionRequestCode; any other request code is ignored.
            case 200:
            	// grantResults is empty when the request was interrupted
            	storagePermitted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;               
                break;
        }
    }

	
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		// Returning from the share chooser lands here, which lets the share button work again.
		sharing = false;
	}
		
}

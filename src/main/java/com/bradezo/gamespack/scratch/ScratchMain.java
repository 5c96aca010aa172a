/*
 * Hosts the scratch game: it picks a layout with or without a banner ad, sizes the toolbar buttons
 * from the screen width, and wires them to the brush, picture and share actions. Much of its state
 * is static, so other classes can reach the current view, brush mode, stroke width and chosen
 * picture. Sharing renders ScratchView onto a bitmap, writes it as a PNG under external storage
 * and sends it through a FileProvider URI. An interstitial is loaded in onCreate and may be shown
 * from onBackPressed, with AdManager's shared counters and times deciding when.
 */
package com.bradezo.gamespack.scratch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.dots.solver.AdManager;
import app.dots.solver.AppConfig;
import app.dots.solver.DpUtils;
import app.dots.solver.MetricsHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import bradezo.car.pack.R;

/**
 * The scratch game main app activity.
 */

public class ScratchMain extends Activity {
    // Enumeration for scratch-pad picture
    public enum PictureType {
        /**
         * The three pictures the pad can show; setPicture stores the chosen one in
         * selectedPicture.
         */
        PICTURE_HIDE,
        PICTURE_GRAY,
        PICTURE_COLOR,
    };

    // Basic activity elements
    static Activity activity;
    /**
     * Static so other classes can reach the view; onDestroy clears it.
     */
    static ScratchView scratchView;

    // Random number generator and brush settings
    static Random random;
    /**
     * brushMode holds 2, 3 or 4 for the small, medium and large brush; onCreate starts at 4 and
     * each brush-button press steps 4 to 2 to 3 and back to 4.
     */
    public static int actionCount, brushMode;
    /**
     * Brush width in pixels: 10, 20 or 30 times the screen density, so the large brush at density
     * 3 is 90 pixels.
     */
    static int strokeWidth;

    /**
     * Time of the last accepted picture change, used for the one-second guard in setPicture.
     */
    long lastClickTime = 0;
    /**
     * Holds the last rendered pad for saving; recycled in onDestroy.
     */
    static Bitmap scratchBitmap;

    // Button views
    static View brushButton;
    View grayButton;
    View colorButton;
    View hideButton;
    View shareButton;
    public static PictureType selectedPicture;

    // Screen metrics
    static DisplayMetrics displayMetrics;

    // Current app context
    public Context appContext;

    // Current resolution configuration
    Configuration configuration;
    
    /**
     * Each toolbar button is a square of screen width divided by this value, so a 1080-pixel
     * screen gives 135-pixel buttons.
     */
    private final int sizeDivisor = 8;

    // Storage permissions
    static String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this request.
     */
    static int permissionRequestCode = 200;
    /**
     * Starts true, so the first share attempt writes without waiting for a permission answer.
     */
    public static boolean storagePermitted = true;
    /**
     * Path of the last written PNG, or null after a failed write; shareImage reads it right after
     * calling saveImage.
     */
    public static String savedPath;
    /**
     * Set when the chooser opens and cleared in onResume, so repeated taps before leaving the
     * screen open one chooser.
     */
    boolean sharing = false;
    
    //Ad Banner views
    private AdView adView;
    public static String adLogTag = "ADMOB::";
    /**
     * Height in pixels given to the ad container; 0 in the no-ad layout.
     */
    public static int bannerHeight;
    Date currentDate;
    
    // ============================================================
    // Setup Banner Ads
    // ============================================================
    private void setupBannerAd() {
		if(AdManager.enabled) {
			try {
			    
			    // Banner height is 50 dp by default, 60 dp on screens wider than 480 dp and 90 dp
			    // beyond 728 dp, so a 500-dp screen at density 2 gets 120 pixels.
			    bannerHeight = (int) TypedValue.applyDimension(
		            TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
			    
			    if(DpUtils.isWiderThanDp(728, this.getResources())) {
			        bannerHeight = (int) TypedValue.applyDimension(
		                TypedValue.COMPLEX_UNIT_DIP, 90, this.getResources().getDisplayMetrics());
			    } else if(DpUtils.isWiderThanDp(480, this.getResources())) {
                    bannerHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 60, this.getResources().getDisplayMetrics());
                } 
								
				// include ad elements
	            setContentView(R.layout.layout_with_ad);

				// create an ad view
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(AdManager.bannerAdUnitId);

				// Insert ad view to layout
				LinearLayout adContainer = findViewById(R.id.adContainer);
				// The ad view goes into the layout's adContainer, whose height is then forced to
				// bannerHeight.
				adContainer.addView(adView);
				adContainer.getLayoutParams().height = bannerHeight;

				// Load an ad into the AdMob banner view.
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
			
			catch(Exception e) {
				// Any failure while building the banner layout ends the activity.
				finish();
			}
		}
		
		// No-ad layout
		else {
            setContentView(R.layout.layout_no_ad);
            bannerHeight = 0;
		}
	}
    
    
    // ================================================================
    // Show a full screen ad
    // ================================================================
	private void maybeShowInterstitial() 
	{
		// Disable ads within the configured interval
		currentDate = Calendar.getInstance().getTime();
		long timeLapsed = Math.abs(currentDate.getTime() - AdManager.lastRewardTime);
		// Ads stay off until dayIntervalMs has passed since lastRewardTime. Math.abs makes a clock
		// set backwards count as elapsed time too. The flag is shared, so setupBannerAd on a later
		// start picks its layout from it.
		if(timeLapsed < AdManager.dayIntervalMs) {
			AdManager.enabled = false;
		} else {
			AdManager.enabled = true;
		}

		// Display ad when necessary
		if(AdManager.enabled) {
			// Each call while ads are enabled counts down requestCount; an ad is attempted when it
			// reaches 0 or when showIntervalMs has passed since lastShowTime on the
			// elapsedRealtime clock. After a reset to 3, the third later call brings it to 0.
			AdManager.requestCount--;
            // Interstitial counter reached zero or interval passed
			if(AdManager.requestCount == 0|| 
					(SystemClock.elapsedRealtime() - AdManager.lastShowTime) >= 
					AdManager.showIntervalMs) {
                // Reset timer
			    AdManager.lastShowTime = SystemClock.elapsedRealtime();
				AdManager.requestCount = 3;
				// Both counters are reset even when no ad is loaded, so the chance is spent with
				// only a log line.
				if(AdManager.interstitialAd != null) {
                    // Display ad
				    AdManager.interstitialAd.show(this);
				}

				else {
					Log.i(adLogTag, "Interstitial Ad did not load");
				}
			}
		}
	}
  
    // ============================================================
    // Check if permission is needed to write to storage
    // ============================================================
    private boolean needsRuntimePermission() {
        // Runtime permissions exist from API 23, the first level above 22.
        return Build.VERSION.SDK_INT > 22;
    }
    
    // ============================================================
    // Check if an access permission has been granted
    // ============================================================
    private boolean hasPermission(String perm) {
        // Below API 23 permissions are granted at install; the explicit SDK_INT test guards
        // checkSelfPermission, which exists only from API 23.
        return !needsRuntimePermission()
                || (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
    }

    // ============================================================
    // Set scratch-pad picture
    // ============================================================
    void setPicture(PictureType picType) {
        try {
            // Clicks within a second of the last accepted one are ignored, so spins and pad resets
            // cannot stack.
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime > 1000) {
                // rotationBy animates a full turn, so the view ends where it started.
                ViewCompat.animate(scratchView).rotationBy(360.0f);
                selectedPicture = picType;
                scratchView.resetScratchArea();
                lastClickTime = clickTime;
            }
        } catch (Exception ex) { 
            // A failure here ends the activity.
            System.gc();
            finish();
        }
    }

    // ============================================================
    // Image sharing
    // ============================================================
    public void shareImage() {
        // Check for storage permission
        if (storagePermitted) {
            // Generate URI for private folder and share
            if (!sharing) {
                // Writes a fresh PNG on each share; the title starts the file name.
                saveImage("ScrapePrincess");
                // No file was written: nothing to share.
                if (savedPath == null)
                    return;
                File imageFile = new File(savedPath);
                // The authority packageName + ".provider" has to match a provider declared for the
                // app, or getUriForFile fails.
                Uri uri = FileProvider.getUriForFile(ScratchMain.this, 
                        AppConfig.packageName + ".provider", imageFile);
                sharing = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser is shown with an empty title.
                startActivity(Intent.createChooser(shareIntent, ""));
            }
        }

        // Otherwise, display permission explanation and ask for grant
        else {
            // Without permission the dialog's button asks for it; the answer arrives in
            // onRequestPermissionsResult, and the user presses share again afterwards.
            AlertDialog.Builder permBuilder = new AlertDialog.Builder(this);
            String permMessage = getString(R.string.permissionMessage);
            permBuilder.setMessage(permMessage);
            String grantButtonLabel = getString(R.string.grantButton);
            permBuilder.setPositiveButton(grantButtonLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (Build.VERSION.SDK_INT >= 23)
                        requestPermissions(permissions, permissionRequestCode);
                }
            });
            AlertDialog permDialog = permBuilder.create();
            permDialog.show();
        }
    }

    // ============================================================
    // Render scratch-pad
    // ============================================================
    boolean renderScratchBitmap() {
        // A new bitmap on each call, sized from ScratchView's static area width and height.
        scratchBitmap = Bitmap.createBitmap(ScratchView.areaWidth,
                ScratchView.areaHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(scratchBitmap);

        // ScratchView paints its pictures onto this off-screen canvas instead of the screen.
        scratchView.drawPictures(bitmapCanvas);
        // Always true; saveImage still tests it before compressing.
        return true;
    }

    // ============================================================
    // Save image to storage
    // ============================================================
    public void saveImage(String title) {
        // Files go to a ScrapePrincess folder at the root of external storage; mkdirs leaves an
        // existing folder as it is.
        File saveDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/ScrapePrincess");
        FileOutputStream fos = null;
        saveDirectory.mkdirs();
        try {
            // The time in milliseconds keeps names apart: title "ScrapePrincess" and time 12345
            // give "ScrapePrincess12345.png".
            String fileName = title + System.currentTimeMillis();
            // savedPath is set before the file opens and cleared on IOException, so shareImage
            // finds null only after a failed open or write.
            savedPath = saveDirectory.toString() + "/" + fileName
                    + ".png";
            fos = new FileOutputStream(saveDirectory.toString() + "/"
                    + fileName + ".png");
            
            if (renderScratchBitmap()) {
                // PNG is lossless, so the quality argument 100 has no effect.
                scratchBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            savedPath = null;
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException closeEx) {
            }
        }
    }
    
    // ============================================================
    // Load Ad from server
    // ============================================================
    public void loadInterstitialAd() {
        // The bundle is not passed into the request.
        Bundle bundle = new Bundle();     // take a bundle
        AdRequest adRequest = new AdRequest.Builder().build();
    
        // AdManager.interstitialAd stays null until onAdLoaded runs, and maybeShowInterstitial
        // only logs while it is null.
        // The application's context, as a reload after a dismissal may come when the game is gone.
        InterstitialAd.load(getApplicationContext(),AdManager.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The interstitial reference stays null until
                // an ad is loaded.
                AdManager.interstitialAd  = ad;
                Log.i(adLogTag, "Interstitial Ad Loaded");
    
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        AdManager.interstitialAd  = null;
                        // Each dismissal starts a new load, so the next showing has an ad ready
                        // once it arrives.
                        Log.d("TAG", "The interstitial ad was dismissed.");
    
                        // reload the ad
                        loadInterstitialAd();
                    }
    
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        AdManager.interstitialAd  = null;
                        // A failed show leaves the reference null and starts no new load here.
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
                Log.i(adLogTag, loadAdError.getMessage());
                
                // No retry is made here; only a later loadInterstitialAd call, from onCreate or
                // after a dismissal, can fill the reference.
                AdManager.interstitialAd  = null;
    
                String error =
                        String.format(
                                "domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                Log.d("TAG", "The interstitial ad failed to load with error:" + error);
            }
        });
    }

    // ============================================================
    // Create activity
    // ============================================================
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Set orientation to sensor portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            //Hide status bar and title bar.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Window features and flags are set before setupBannerAd sets the content view, as
            // Android requires features to be requested before content is added.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Initialize random number generator
            random = new Random();

            // load initial interstitial ad for future display
            loadInterstitialAd();

            // ========================================================
            // do essential initializations here
            // load configuration data
            configuration = ScratchMain.this.getResources().getConfiguration();
            System.gc();

            // Set basic activity/view references
            activity = this;
            // A second no-title request, still made before any content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Resets the shared action counter for each new activity.
            actionCount = 0;

            // Setup banner ads
            setupBannerAd();
            
            // Load screen views
            scratchView = findViewById(R.id.scratchView);
            // These lookups need the layout set by setupBannerAd; a missing view leads to the
            // NullPointerException handler, which finishes the activity.
            hideButton = findViewById(R.id.hideButton);
            brushButton = findViewById(R.id.brushButton);
            grayButton = findViewById(R.id.grayButton);
            colorButton = findViewById(R.id.colorButton);
            shareButton = findViewById(R.id.shareButton);

            // Start on the large brush; the switch below sets the matching icon and width.
            brushMode = 4;

            // Get screen metrics
            ViewGroup.LayoutParams params;
            displayMetrics = MetricsHolder.loadMetrics(getWindowManager());

            // Scale menu button sizes
            params = brushButton.getLayoutParams();
            // The same value for width and height makes each button square.
            params.width = displayMetrics.widthPixels / sizeDivisor;
            params.height = displayMetrics.widthPixels / sizeDivisor;

            params = hideButton.getLayoutParams();
            params.width = displayMetrics.widthPixels / sizeDivisor;
            params.height = displayMetrics.widthPixels / sizeDivisor;

            params = shareButton.getLayoutParams();
            params.width = displayMetrics.widthPixels / sizeDivisor;
            params.height = displayMetrics.widthPixels / sizeDivisor;

            params = grayButton.getLayoutParams();
            params.width = displayMetrics.widthPixels / sizeDivisor;
            params.height = displayMetrics.widthPixels / sizeDivisor;

            params = colorButton.getLayoutParams();
            params.width = displayMetrics.widthPixels / sizeDivisor;
            params.height = displayMetrics.widthPixels / sizeDivisor;

            // Set scratch-pad paint mode
            switch (brushMode) {
                case 2:
                    brushButton.setBackgroundResource(R.drawable.brush_small);
                    // Width is a dp figure times density; this switch only sets the starting icon
                    // and width, while the click handler also pushes the width into
                    // ScratchView.strokePaint.
                    strokeWidth = (int) (10 * MetricsHolder.loadMetrics(getWindowManager()).density);
                    break;
                case 3:
                    brushButton.setBackgroundResource(R.drawable.brush_medium);
                    strokeWidth = (int) (20 * MetricsHolder.loadMetrics(getWindowManager()).density);
                    break;
                case 4:
                    brushButton.setBackgroundResource(R.drawable.brush_large);
                    strokeWidth = (int) (30 * MetricsHolder.loadMetrics(getWindowManager()).density);
                    break;
            }

            grayButton.setBackgroundResource(R.drawable.gray_icon);
            colorButton.setBackgroundResource(R.drawable.color_icon);
            hideButton.setBackgroundResource(R.drawable.hide_icon);
            shareButton.setBackgroundResource(R.drawable.share_icon);

            // Brush selection
            brushButton.setOnClickListener(new View.OnClickListener() {
                // Each press moves to the next size, small to medium to large and back to small,
                // updating icon, strokeWidth and the shared paint together.
                public void onClick(View v) {
                    if (brushButton != null) {
                        switch (brushMode) {
                            case 2:
                                brushButton.setBackgroundResource(R.drawable.brush_medium);
                                strokeWidth = (int) (20 * MetricsHolder.loadMetrics(getWindowManager()).density);
                                ScratchView.strokePaint.setStrokeWidth(strokeWidth);
                                brushMode = 3;
                                break;
                            case 3:
                                brushButton.setBackgroundResource(R.drawable.brush_large);
                                strokeWidth = (int) (30 * MetricsHolder.loadMetrics(getWindowManager()).density);
                                ScratchView.strokePaint.setStrokeWidth(strokeWidth);
                                brushMode = 4;
                                break;
                            case 4:
                                brushButton.setBackgroundResource(R.drawable.brush_small);
                                strokeWidth = (int) (10 * MetricsHolder.loadMetrics(getWindowManager()).density);
                                ScratchView.strokePaint.setStrokeWidth(strokeWidth);
                                brushMode = 2;
                                break;
                        }
                    }
                }
            });
            hideButton.setOnClickListener(
            		new View.OnClickListener() {
						public void onClick(View v) {
							setPicture(PictureType.PICTURE_HIDE);
						}
           			});
            grayButton.setOnClickListener(
            		new View.OnClickListener() {
						public void onClick(View v) {
							setPicture(PictureType.PICTURE_GRAY);
						}
            		});
            colorButton.setOnClickListener(
            		new View.OnClickListener() {
						public void onClick(View v) {
							setPicture(PictureType.PICTURE_COLOR);
						}
					});
            shareButton.setOnClickListener(
            		new View.OnClickListener() {
						public void onClick(View v) {
							shareImage();
						}
					});

            // ========================================================

            appContext = getApplicationContext();

            // Get approval to access external storage on recent devices
            if (needsRuntimePermission()) {
                // Asked at start-up on API 23 and above when not yet granted; the answer sets
                // storagePermitted.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!hasPermission(permissions[0])) {
                        requestPermissions(permissions, permissionRequestCode);
                    }
                }
            }
        } 
        
        catch (NullPointerException e) {
            // A null during setup ends the activity with RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } catch (OutOfMemoryError e) {
            // Out of memory during setup only triggers a collection; the activity keeps whatever
            // was set up before the error.
            System.gc();
        }
    }

    // ============================================================
    // Back key handler
    // ============================================================
    @Override
    public void onBackPressed() {
        // The interstitial decision runs as the user leaves, so an ad may appear on exit while
        // the game can still host it.
        maybeShowInterstitial();
        super.onBackPressed();
    }

    // ============================================================
    // Activity on-destroy event handler
    // ============================================================
    @Override
    public void onDestroy() {
        // Static references are cleared so they do not keep this finished activity's views and
        // bitmap alive.
        ScratchView.appContext = null;
        
        // Release ad resources
        if (adView != null) {
            // destroy releases the banner's resources.
            adView.destroy();
        }
        
        // Release views
        if (scratchView != null) {
            scratchView = null;
        }

        // Get rid of scratch pad bitmap
        if (scratchBitmap != null) {
            scratchBitmap.recycle();
            scratchBitmap = null;
        }

        // Release button references
        brushButton = null;
        grayButton = null;
        colorButton = null;
        hideButton = null;
        shareButton = null;

        // Call parent method
        setResult(RESULT_OK);
        super.onDestroy();
    }

    // ============================================================
    // Activity on-pause event handler
    // ============================================================
    @Override
    public void onPause() {
        if (adView != null) {
            // The banner is paused with the activity and resumed in onResume.
            adView.pause();
        }
        super.onPause();
    }

    // ============================================================
    // On external storage permission results
    // ============================================================
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // One permission is requested, so only the first result counts; an empty array, as on
            // a cancelled request, counts as denied.
            storagePermitted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    // ============================================================
    // Activity on-resume event handler
    // ============================================================
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        // Reset sharing and share button
        sharing = false;
        // Returning from the share chooser lands here, so sharing is cleared for a new share and
        // the share button is looked up again.
        shareButton = findViewById(R.id.shareButton);
    }
}

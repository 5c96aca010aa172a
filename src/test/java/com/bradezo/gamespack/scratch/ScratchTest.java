/*
 * Exercises the scratch pad from the launcher with real pixel drawing, which NATIVE graphics mode
 * provides, so that getPixel reads what the view drew. Touches are sent to the static scratchView.
 * Taps on the cover-mode buttons pass through a one-second guard driven by lastClickTime. Sharing
 * writes a PNG to ScratchMain.savedPath and hands it to a chooser, or asks for storage permission
 * first when storagePermitted is false.
 */
package com.bradezo.gamespack.scratch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;

import com.bradezo.gamespack.scratch.ScratchMain.PictureType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.dots.solver.TouchWarp;
import bradezo.car.pack.StartTest;
import bradezo.car.pack.R;

/** Scratch: Start -> ScratchMain, scratching, the cover modes, brush size and sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
        // Starts each test with storage allowed; the permission test turns it off itself.
        ScratchMain.storagePermitted = true;
    }

    private static ScratchMain open() {
        // Grants the write permission to the shadow application before the activity is built, so
        // the activity finds it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ScratchMain.class,
                StartTest.tap(StartTest.launch(), R.id.scratchButton)).setup().get();
    }

    private static void touch(int action, int x, int y) {
        // Events are obtained with down and event time 0, and the view is the only thing that sees
        // them.
        ScratchMain.scratchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void click(ScratchMain scratch, int viewId) {
        scratch.lastClickTime = 0; // the last accepted tap was long ago
        scratch.findViewById(viewId).performClick();
        // Runs the work the button posted, up to one second ahead, including the pad's spin,
        // before the test reads the rotation.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static boolean isGray(int pixel) {
        return Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel);
    }

    @Test
    public void strokeClearsTheCoverAndWarpsThePicture() {
        open();
        ScratchView view = ScratchMain.scratchView;
        assertEquals(PictureType.PICTURE_HIDE, ScratchMain.selectedPicture);
        // In hide mode the cover starts fully opaque where the stroke will later pass.
        assertEquals(255, Color.alpha(view.overlayBitmap.getPixel(100, 50)));

        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // The finger's position appears as an x, y pair in TouchWarp.warpedPoints as soon as it
        // lands.
        assertTrue("the picture warps around the finger", hasPoint(50, 50));
        touch(MotionEvent.ACTION_MOVE, 100, 50);
        touch(MotionEvent.ACTION_MOVE, 150, 50);
        touch(MotionEvent.ACTION_UP, 150, 50);
        assertEquals(0, Color.alpha(view.overlayBitmap.getPixel(100, 50)));
        // A point 100 pixels below the stroke stays covered, so only the brush's width is cleared
        // and not the whole row.
        assertEquals(255, Color.alpha(view.overlayBitmap.getPixel(100, 150)));
    }

    @Test
    public void theFrameAfterALiftLeavesTheDeliveredEventAlone() {
        open();
        ScratchView view = ScratchMain.scratchView;
        // MotionEvent.obtain may hand back an instance that has just been recycled. If the view
        // kept and changed the lifted event while drawing, next would drift from (30, 40).
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0);
        view.dispatchTouchEvent(up);
        up.recycle(); // as the framework does once the event is delivered
        MotionEvent next = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(30, next.getX(), 0);
        assertEquals(40, next.getY(), 0);
    }

    private static boolean hasPoint(float x, float y) {
        // warpedPoints stores points flat as x, y pairs, so the loop steps by two.
        for (int i = 0; i < TouchWarp.warpedPoints.length; i += 2) {
            if (TouchWarp.warpedPoints[i] == x && TouchWarp.warpedPoints[i + 1] == y) {
                return true;
            }
        }
        return false;
    }

    /** A point where the picture under the cover has colour (pictures are shapes on a clear ground). */
    private static int colouredPoint(Bitmap picture) {
        // Walks the diagonal (x, x) up to the shorter side and returns the first pixel whose red,
        // green and blue differ.
        for (int x = 0; x < picture.getWidth() && x < picture.getHeight(); x++) {
            if (!isGray(picture.getPixel(x, x))) {
                return x;
            }
        }
        throw new AssertionError("no colour on the diagonal");
    }

    @Test
    public void grayColorAndHideChangeTheCoverAndSpinThePad() {
        ScratchMain scratch = open();
        ScratchView view = ScratchMain.scratchView;

        click(scratch, R.id.grayButton);
        assertEquals(PictureType.PICTURE_GRAY, ScratchMain.selectedPicture);
        // Each accepted mode change adds one full turn, so the rotation reads 360 after the first
        // and 720 after the second.
        assertEquals(360f, view.getRotation(), 0.01f);
        int p = colouredPoint(view.pictureBitmap);
        assertTrue(isGray(view.bitmapColor.getPixel(p, p)));
        Bitmap grayCover = view.bitmapColor;

        // A click time of now makes the next tap fall inside the one-second guard.
        scratch.lastClickTime = System.currentTimeMillis(); // as if gray was tapped just now
        scratch.findViewById(R.id.colorButton).performClick();
        assertEquals("a second tap within a second is ignored", PictureType.PICTURE_GRAY, ScratchMain.selectedPicture);
        click(scratch, R.id.colorButton);
        assertEquals(PictureType.PICTURE_COLOR, ScratchMain.selectedPicture);
        assertEquals(720f, view.getRotation(), 0.01f);
        // Switching to colour builds a new cover bitmap rather than reusing the gray one. Where
        // the picture has colour, that cover is again gray.
        assertNotSame(grayCover, view.bitmapColor);
        p = colouredPoint(view.pictureBitmap);
        assertTrue(isGray(view.bitmapColor.getPixel(p, p)));

        click(scratch, R.id.hideButton);
        assertEquals(PictureType.PICTURE_HIDE, ScratchMain.selectedPicture);
        int cover = view.overlayBitmap.getPixel(0, 0);
        assertEquals(255, Color.alpha(cover));
        // In hide mode the corner and the centre hold the same opaque pixel: one flat cover over
        // the whole area.
        assertEquals(cover, view.overlayBitmap.getPixel(ScratchView.areaWidth / 2, ScratchView.areaHeight / 2));
    }

    @Test
    public void brushCyclesSmallMediumLarge() {
        ScratchMain scratch = open();
        float density = scratch.getResources().getDisplayMetrics().density;
        // The width is the density-scaled dp value cut to an int. At density 1.5 the cycle reads
        // 45, then 15, 30 and 45.
        assertEquals((int) (30 * density), ScratchView.strokePaint.getStrokeWidth(), 0.01f);
        scratch.findViewById(R.id.brushButton).performClick();
        assertEquals((int) (10 * density), ScratchView.strokePaint.getStrokeWidth(), 0.01f);
        scratch.findViewById(R.id.brushButton).performClick();
        assertEquals((int) (20 * density), ScratchView.strokePaint.getStrokeWidth(), 0.01f);
        scratch.findViewById(R.id.brushButton).performClick();
        assertEquals((int) (30 * density), ScratchView.strokePaint.getStrokeWidth(), 0.01f);
    }

    @Test
    public void shareSavesThePngAndSendsIt() throws Exception {
        ScratchMain scratch = open();
        scratch.findViewById(R.id.shareButton).performClick();

        Intent chooser = shadowOf(scratch).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose stream Uri comes from the app's file provider
        // authority.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("bradezo.car.pack.provider", uri.getAuthority());
        byte[] png = Files.readAllBytes(new File(ScratchMain.savedPath).toPath());
        // The file must decode as an image as wide as the scratch area and carry the png
        // extension.
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(saved);
        assertEquals(ScratchView.areaWidth, saved.getWidth());
        assertTrue(new File(ScratchMain.savedPath).getName().endsWith(".png"));
    }

    @Test
    public void shareSendsNothingWhenThePictureCannotBeWritten() throws Exception {
        ScratchMain scratch = open();
        // A file where the picture folder goes: no picture can be written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ScrapePrincess").createNewFile());
        scratch.findViewById(R.id.shareButton).performClick();
        assertNull(shadowOf(scratch).getNextStartedActivity());
    }

    @Test
    public void shareWithoutPermissionExplainsAndAsks() {
        ScratchMain scratch = open();
        ScratchMain.storagePermitted = false;
        scratch.findViewById(R.id.shareButton).performClick();
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(scratch.getString(R.string.permissionMessage), shadowOf(explain).getMessage());
        // The dialog's positive button is what triggers the permission request.
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(scratch).getLastRequestedPermission());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(scratch).getLastRequestedPermission().requestedPermissions[0]);

        // The test hands in the grant itself, with request code 200, and the flag must then allow
        // storage.
        scratch.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertTrue(ScratchMain.storagePermitted);
    }
}

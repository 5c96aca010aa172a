/*
 * Drives the pumpkin screen through Robolectric. open() starts it from the menu with storage
 * granted, and pick() taps a part button, then builds the grid activity that button started and
 * taps one preview in it. touch, tap and secondFinger send made-up MotionEvents straight into the
 * static PumpkinMain.pumpkinView. The tests then read static state that outlives one activity
 * (pumpkinView.sprites, controlsY, buttonSize, displayMetrics, bannerHeight) to check placement,
 * the control row, drag-to-delete, the two-finger resize, sharing and the Back dialog. That shared
 * state is why freshProcess must run before every test.
 */
package com.bradezo.gamespack.pumpkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;

import com.bradezo.gamespack.choose_book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import bradezo.car.pack.R;
import bradezo.car.pack.StartTest;

/** Pumpkin as the menu opens it: parts from the preview grid, the control row, share and Back. */
@RunWith(RobolectricTestRunner.class)
public class PumpkinTest {

    @Before
    public void freshProcess() {
        // StartTest resets process-wide state first; storagePermitted is set true afterwards so no
        // test inherits the flag from an earlier one.
        new StartTest().freshProcess();
        PumpkinMain.storagePermitted = true;
    }

    private static PumpkinMain open() {
        // The grant goes to the shadow application before launch, so a permission check made while
        // the activity is set up already finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // StartTest.tap clicks the pumpkin button on the launched menu and returns the Intent that
        // click started. Building the activity from it keeps whatever extras the menu put there.
        Intent game = StartTest.tap(StartTest.launch(), R.id.pumpkinButton);
        return Robolectric.buildActivity(PumpkinMain.class, game).setup().get();
    }

    /** Taps a part button and the preview at position in the grid it opens; returns the grid screen. */
    private static choose_book pick(PumpkinMain pumpkin, int partButtonId, int position) {
        // The part button opens the grid screen instead of adding a part. Its Intent is taken from
        // the shadow's queue of started activities, so each pick uses up one entry.
        pumpkin.findViewById(partButtonId).performClick();
        Intent grid = shadowOf(pumpkin).getNextStartedActivity();
        // The grid runs as its own activity; the tests see the part it adds only through the
        // static PumpkinMain.pumpkinView.
        choose_book book = Robolectric.buildActivity(choose_book.class, grid).setup().get();
        GridView view = book.findViewById(R.id.gridview);
        // getView builds the cell for position, and performItemClick fires the grid's item
        // listener with that position as both position and id, as a real tap would.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        return book;
    }

    private static void touch(int action, int x, int y) {
        // Each event has down time and event time 0 and meta state 0. It goes straight to the
        // static view, not through the activity's window.
        PumpkinMain.pumpkinView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Drags a part up by 150 px by its middle; returns the middle's y before the drag. */
    private static int dragUpByItsMiddle(PumpkinSprite part) {
        // Grabbing the centre keeps the touch inside the part whatever its size. Moving up keeps
        // it away from the buttons below, where a downward drag deletes a part.
        int x = part.getX() + part.getWidth() / 2;
        int y = part.getY() + part.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x, y - 150);
        touch(MotionEvent.ACTION_UP, x, y - 150);
        return y;
    }

    /** A second finger goes down at (x2, y2) while the first is at (x, y). */
    private static void secondFinger(int x, int y, int x2, int y2) {
        // The first pointer keeps the default id 0 and the second gets id 1, matching a first
        // finger that is still down.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x;
        at[0].y = y;
        at[1].x = x2;
        at[1].y = y2;
        // The pointer index 1 is shifted into the action's index bits, so the handler finds the
        // new finger at index 1.
        int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Arguments after the coords: metaState 0, buttonState 0, xPrecision 1, yPrecision 1, then
        // deviceId, edgeFlags, source and flags all 0.
        PumpkinMain.pumpkinView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float angle(PumpkinSprite sprite) {
        float[] v = new float[9];
        // For a rotation by θ at scale s, MSCALE_X is s·cos θ and MSKEW_Y is s·sin θ, so atan2
        // gives θ whatever the scale. For 10° the values are about 0.985s and 0.174s; rounding to
        // whole degrees removes float noise.
        sprite.matrix.getValues(v);
        return Math.round(Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])));
    }

    @Test
    public void previewChosenInTheGridAddsThatPartAboveTheControls() {
        PumpkinMain pumpkin = open();
        choose_book book = pick(pumpkin, R.id.nosButtonId, 1);
        // The nose grid lists three previews; position 1 is the second.
        assertEquals(3, ((GridView) book.findViewById(R.id.gridview)).getAdapter().getCount());
        // Choosing a preview closes the grid at once.
        assertTrue(book.isFinishing());
        PumpkinView view = PumpkinMain.pumpkinView;
        assertEquals(1, view.sprites.size());
        PumpkinSprite nose = view.sprites.get(0);
        assertEquals(PumpkinMain.FacePart.nos, nose.getKind());
        // Position 1 in the nose grid gives the nos2 picture; sameAs compares it pixel by pixel
        // with a fresh decode.
        assertTrue(nose.getBitmap().sameAs(BitmapFactory.decodeResource(pumpkin.getResources(), R.drawable.nos2)));

        pick(pumpkin, R.id.glazaButtonId, 2);
        assertEquals(PumpkinMain.FacePart.glaza, view.sprites.get(1).getKind());
        // Sprites keep the order in which parts were added, so the pumpkin, picked third, is at
        // index 2.
        pick(pumpkin, R.id.pumpkinButtonId, 0);
        PumpkinSprite whole = view.sprites.get(2);
        int width = PumpkinMain.displayMetrics.widthPixels;
        // The whole pumpkin is scaled to a square as wide as the display.
        assertEquals(width, whole.getWidth());
        assertEquals(width, whole.getHeight());
        // Centred, and clear of the control row drawn above the part buttons.
        assertEquals((width - nose.getWidth()) / 2, nose.getX());
        // With controlsY 1000 and buttonSize 100, the pumpkin's bottom edge lands at 900, the top
        // of the control row.
        assertEquals(view.controlsY - PumpkinMain.buttonSize, whole.getY() + whole.getHeight());
    }

    @Test
    public void controlRowRotatesAndDeletesTheSelectedPart() {
        // A reward within the day: no banner.
        RuntimeEnvironment.getApplication().getSharedPreferences("CarsGamesGamesPrefs", 0).edit()
                .putLong("LastRewardedTime", System.currentTimeMillis()).commit();
        PumpkinMain pumpkin = open();
        assertEquals(0, PumpkinMain.bannerHeight);
        pick(pumpkin, R.id.pumpkinButtonId, 0);
        pick(pumpkin, R.id.nosButtonId, 0);
        PumpkinView view = PumpkinMain.pumpkinView;
        // Indexes follow the order of picking: the pumpkin is 0 and the nose is 1.
        PumpkinSprite whole = view.sprites.get(0);
        PumpkinSprite nose = view.sprites.get(1);
        int size = PumpkinMain.buttonSize;
        // row is the vertical middle of the control row, and button i has its middle at x = i·size
        // + size/2. With controlsY 1000 and size 100, taps land at y 950.
        int row = view.controlsY - size / 2;
        // The row is drawn where it is tapped.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // The middle pixel of the first button on screen must equal the middle pixel of iconTwo.
        assertEquals(PumpkinMain.iconTwo.getPixel(size / 2, size / 2), screen.getPixel(size / 2, row));

        // Drag the nose up by its middle, then turn it right, right, left.
        int y = dragUpByItsMiddle(nose);
        // The part moves by exactly the finger's 150 px, with no snapping.
        assertEquals(y - 150, nose.getY() + nose.getHeight() / 2);
        // x = 1.5·size hits the second button and x = size/2 the first. The two turns one way and
        // one back come out as 10 degrees on the nose.
        tap(size + size / 2, row);
        tap(size + size / 2, row);
        tap(size / 2, row);
        assertEquals(10, angle(nose), 0);
        // Only the active part turns; the pumpkin keeps angle 0.
        assertEquals(0, angle(whole), 0);

        // Select the pumpkin by a spot the nose does not cover, then delete it.
        tap(20, whole.getY() + whole.getHeight() / 2);
        assertTrue(whole.isActive());
        assertFalse(nose.isActive());
        // The fourth button, at x = 3.5·size, deletes the active part.
        tap(3 * size + size / 2, row);
        assertEquals(1, view.sprites.size());
        assertEquals(nose, view.sprites.get(0));
        // Deleting a part also drops its bitmap, so getBitmap returns null afterwards.
        assertNull(whole.getBitmap());
    }

    @Test
    public void afterDeleteATapSelectsThePartThatLayUnderIt() {
        PumpkinMain pumpkin = open();
        pick(pumpkin, R.id.nosButtonId, 0);
        pick(pumpkin, R.id.pumpkinButtonId, 0);
        PumpkinView view = PumpkinMain.pumpkinView;
        PumpkinSprite nose = view.sprites.get(0);
        int size = PumpkinMain.buttonSize;
        // The pumpkin, picked last and lying over the nose, is deleted. The nose was under it and
        // must now answer the drag.
        tap(3 * size + size / 2, view.controlsY - size / 2);
        int y = dragUpByItsMiddle(nose);
        // One press both selects the nose and moves it.
        assertTrue(nose.isActive());
        assertEquals(y - 150, nose.getY() + nose.getHeight() / 2);
    }

    @Test
    public void partDraggedDownPastTheButtonsIsDeleted() {
        PumpkinMain pumpkin = open();
        pick(pumpkin, R.id.rotButtonId, 0);
        PumpkinView view = PumpkinMain.pumpkinView;
        PumpkinSprite mouth = view.sprites.get(0);
        // The press is 5 px inside the mouth's top-left corner. The move carries it down by the
        // mouth's height plus one button, past the button row.
        int x = mouth.getX() + 5;
        int y = mouth.getY() + 5;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x, y + mouth.getHeight() + PumpkinMain.buttonSize);
        touch(MotionEvent.ACTION_UP, x, y + mouth.getHeight() + PumpkinMain.buttonSize);
        // A frame is drawn before the list is checked, as on screen after the drop.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(0, view.sprites.size());
        // The deleted part is left inactive as well.
        assertFalse(mouth.isActive());
    }

    @Test
    public void aZoomAfterADragFollowsOnlyTheLaterMove() {
        PumpkinMain pumpkin = open();
        pick(pumpkin, R.id.nosButtonId, 0);
        PumpkinSprite nose = PumpkinMain.pumpkinView.sprites.get(0);
        int x = nose.getX() + nose.getWidth() / 2;
        int y = nose.getY() + nose.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x, y - 150);
        // The height is read after the one-finger drag, before the second finger goes down.
        int height = nose.getHeight();
        // The second finger lands 100 px right of and 100 px above the first.
        secondFinger(x, y - 150, x + 100, y - 250);
        // Only the first finger moves, 20 px further up, and the nose grows by exactly 20. The 150
        // px of the earlier drag does not count.
        touch(MotionEvent.ACTION_MOVE, x, y - 170);
        assertEquals(height + 20, nose.getHeight());
    }

    @Test
    public void newWidthAndHeightGiveThatSize() {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A sprite can be built without the activity, from a bitmap, a position and a kind.
        PumpkinSprite part = new PumpkinSprite(picture, new Point(0, 0), PumpkinMain.FacePart.nos);
        part.setWidth(200);
        part.setHeight(150);
        // Each setter replaces the bitmap with one of the new size and keeps the other side.
        // Setting width back to 100 leaves height at 150.
        assertEquals(200, part.getBitmap().getWidth());
        assertEquals(150, part.getBitmap().getHeight());
        part.setWidth(100);
        assertEquals(100, part.getBitmap().getWidth());
        assertEquals(150, part.getBitmap().getHeight());
    }

    @Test
    public void shareWritesThePictureAndSendsIt() {
        PumpkinMain pumpkin = open();
        pick(pumpkin, R.id.pumpkinButtonId, 1);
        pumpkin.findViewById(R.id.shareButtonId).performClick();
        // savedImagePath is static and is set by the share click.
        File saved = new File(PumpkinMain.savedImagePath);
        assertEquals("HalloweenDress", saved.getParentFile().getName());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture is as wide as the display.
        assertEquals(PumpkinMain.displayMetrics.widthPixels, picture.getWidth());

        // The send is wrapped in a chooser. Its EXTRA_STREAM is a content Uri under the app's
        // provider authority, ending in the saved file's name.
        Intent chooser = shadowOf(pumpkin).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("bradezo.car.pack.provider", stream.getAuthority());
        assertEquals(saved.getName(), stream.getLastPathSegment());
    }

    @Test
    public void shareSendsNothingWhenThePictureCannotBeWritten() throws Exception {
        PumpkinMain pumpkin = open();
        pick(pumpkin, R.id.pumpkinButtonId, 1);
        // A file where the picture folder goes: no picture can be written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "HalloweenDress").createNewFile());
        pumpkin.findViewById(R.id.shareButtonId).performClick();
        // A failed write starts no activity at all, neither chooser nor send.
        assertNull(shadowOf(pumpkin).getNextStartedActivity());
    }

    @Test
    public void missingPermissionExplainsAndBackAsksBeforeLeaving() {
        PumpkinMain pumpkin = open();
        // The denial is passed straight to the result callback with request code 200.
        pumpkin.onRequestPermissionsResult(200, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        pumpkin.findViewById(R.id.shareButtonId).performClick();
        // After a denial, share shows an explanation dialog and does not share.
        AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(why);
        assertTrue(why.isShowing());
        assertNull(shadowOf(pumpkin).getNextStartedActivity());

        // Back does not leave at once; it shows a confirm dialog.
        pumpkin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The looper is idled so work posted by the button runs before isFinishing is read.
        ShadowLooper.idleMainLooper();
        assertFalse(pumpkin.isFinishing());
        pumpkin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        leave = (AlertDialog) ShadowDialog.getLatestDialog();
        // A fresh dialog is fetched because the first one was dismissed by its negative button.
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(pumpkin.isFinishing());
    }
}

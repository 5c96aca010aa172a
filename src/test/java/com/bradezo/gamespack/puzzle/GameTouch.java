/*
 * Static helpers shared by several game tests. freshProcess resets process state and saved seeds
 * preferences before launch. tap and drag send one gesture and then draw a frame, so work done in
 * onDraw runs as on screen. tick moves the main looper past one ticker period. script makes a
 * Random with a fixed answer sequence, so shuffles give a known board.
 */
package com.bradezo.gamespack.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bradezo.gamespack.levels;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import bradezo.car.pack.StartTest;
import l5.AppGlobals;

/** Touches, frames and checks shared by the tests of the picture puzzles and Gomoku. */
public final class GameTouch {

    /** What a fresh process has, plus sounds that MediaPlayer.create can open. */
    public static void freshProcess() {
        new StartTest().freshProcess();
        // needsRefresh starts false so a test can see that finishing a level sets it.
        levels.needsRefresh = false;
        // Every data source reports a 100 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Stores a value in the program's preferences before it starts. */
    public static void saved(String key, int value) {
        // The same preferences file the app reads, in mode 0 (private); commit writes it before
        // the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("CarsGamesGamesPrefs", 0)
                .edit().putInt(key, value).commit();
    }

    public static void tap(View view, int x, int y) {
        send(view, MotionEvent.ACTION_DOWN, x, y);
        send(view, MotionEvent.ACTION_UP, x, y);
        frame(view);
    }

    public static void drag(View view, int fromX, int fromY, int toX, int toY) {
        send(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        send(view, MotionEvent.ACTION_MOVE, toX, toY);
        send(view, MotionEvent.ACTION_UP, toX, toY);
        frame(view);
    }

    private static void send(View view, int action, int x, int y) {
        // Down time and event time are the current uptime, so handlers that compare event times
        // see a real clock.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Draws the view once, as the frame after invalidate() does. */
    public static void frame(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Lets a game's 500 ms ticker run once. */
    public static void tick() {
        // 600 ms covers one 500 ms period with room to spare and runs only tasks due by then.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** A Random whose nextInt returns the given values in turn, over and over. */
    public static Random script(int... values) {
        return new Random() {
            int next;

            @Override
            public int nextInt(int bound) {
                // The bound is ignored, so the scripted values must already be in range. script(5,
                // 7) gives 5, 7, 5, 7; the modulo wraps next back to the start.
                return values[next++ % values.length];
            }
        };
    }

    /** The dialog on screen shows the given picture in the tip layout Open assigns. */
    public static void assertDialogShows(int picture) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView image = dialog.findViewById(AppGlobals.tipImageId);
        // Compares the resource the drawable was created from, not its pixels.
        assertEquals(picture, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}

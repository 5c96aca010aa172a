/*
 * Robolectric tests of the program's start: Open forwarding to Start, the game menu, the level
 * picker, the sound services, saved progress, rewards and exit. It also holds public helpers that
 * other tests reuse: launch and launchController start the program as the launcher does, tap
 * clicks past the menu's time limit, pickLevel goes through the level grid, and Surface counts
 * frames. Much of the checked state lives in statics, so freshProcess runs before each test, and
 * preferences are written before launch.
 */
package bradezo.car.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradezo.gamespack.BackgroundSoundService;
import com.bradezo.gamespack.PlayerService;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;
import com.bradezo.gamespack.match.MatchMain;
import com.bradezo.gamespack.memory.MemoryMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.dots.solver.AdManager;
import app.dots.solver.AppConfig;
import l5.AppGlobals;

/** The start of the program: launcher, menu, level picker. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshProcess() {
        // Static fields outlive a test in the same class loader; a new process starts with these.
        AdManager.enabled = true;
        AdManager.lastClickTime = 0;
        // Moves the fake clock five seconds on, so time-based checks start well past zero.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    /** Launches Open as the launcher intent does and follows it into Start. */
    public static Start launch() {
        return launchController().get();
    }

    public static ActivityController<Start> launchController() {
        // Uses the same action and category a home screen sends, aimed at Open.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Open.class);
        Open open = Robolectric.buildActivity(Open.class, launcher).setup().get();
        // Open must hand on straight to Start; its next started activity is that intent.
        Intent next = shadowOf(open).getNextStartedActivity();
        assertEquals(Start.class.getName(), next.getComponent().getClassName());
        // setup runs Start through create, start and resume, so callers get a visible menu.
        return Robolectric.buildActivity(Start.class, next).setup();
    }

    /** Taps a view the way a user does, past the menu's one-tap-a-second limit. */
    public static Intent tap(Activity activity, int viewId) {
        // Two seconds is past the one-second gap the menu requires between taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.findViewById(viewId).performClick();
        // Returns and consumes the next started activity, or null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens a level game's grid from the menu and taps a cell; returns what the cell started. */
    public static Intent pickLevel(Start start, int buttonId, int position) {
        Intent toLevels = tap(start, buttonId);
        levels picker = Robolectric.buildActivity(levels.class, toLevels).setup().get();
        GridView grid = picker.findViewById(R.id.gridview);
        // performItemClick needs a view, so the adapter builds a fresh one for that position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(picker).getNextStartedActivity();
    }

    @Test
    public void launchSetsGlobalsAndMenuShowsEnabledGames() {
        Start start = launch();
        assertNotNull(AppGlobals.prefs);
        assertTrue(AppGlobals.pDrawables.size() >= 72);
        assertTrue(AppGlobals.imDrawables.size() >= 44);
        int[] games = {R.id.memoryButton, R.id.matchButton, R.id.repeatButton, R.id.mahjongButton,
                R.id.jigsawButton, R.id.rotateButton, R.id.puzzleNButton, R.id.shapeButton,
                R.id.rotateOnlyButton, R.id.dotButton, R.id.scratchButton, R.id.sokobanButton,
                R.id.pumpkinButton, R.id.attackButton, R.id.gomokuButton, R.id.wordYesNoButton,
                R.id.wordButton, R.id.countButton, R.id.isSpecificButton, R.id.sumButton,
                R.id.puzzle2248Button, R.id.hexagonButton};
        for (int id : games) {
            View button = start.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertNotNull(button.getBackground());
            assertNotNull(button.getAnimation());
            // Each game button is a third of the screen wide.
            assertEquals(start.getResources().getDisplayMetrics().widthPixels / 3, button.getLayoutParams().width);
        }
        // These two menu buttons stay hidden.
        assertEquals(View.GONE, start.findViewById(R.id.mathExpressionButton).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.soundButton).getVisibility());
        // Launch also starts the background music service.
        Intent music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundSoundService.class.getName(), music.getComponent().getClassName());
    }

    @Test
    public void menuTapsAreLimitedToOneASecond() {
        Start start = launch();
        assertNotNull(tap(start, R.id.gomokuButton));
        // A second click without moving the clock is dropped, so nothing new starts.
        start.findViewById(R.id.gomokuButton).performClick();
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void levelGridOpensUnlockedLevelsOnly() {
        // With LastOpenLevel set to 2, grid positions 0 to 2 are open and position 3 is locked.
        AppGlobalsPrefs.put("LastOpenLevel", 2);
        Start start = launch();
        Intent toLevels = tap(start, R.id.memoryButton);
        assertEquals(levels.class.getName(), toLevels.getComponent().getClassName());
        // The game is passed as its enum ordinal in the Game extra.
        assertEquals(Start.GameType.MEMORY.ordinal(), toLevels.getIntExtra("Game", -1));
        levels picker = Robolectric.buildActivity(levels.class, toLevels).setup().get();
        GridView grid = picker.findViewById(R.id.gridview);
        assertEquals(MemoryMain.levelSizes.length, grid.getAdapter().getCount());

        // Tapping a locked cell starts nothing.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        assertNull(shadowOf(picker).getNextStartedActivity());
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent game = shadowOf(picker).getNextStartedActivity();
        assertEquals(MemoryMain.class.getName(), game.getComponent().getClassName());
        // The chosen position is stored in the static level before MemoryMain starts.
        assertEquals(2, MemoryMain.level);
    }

    @Test
    public void gridIsRebuiltAfterAGameUnlocksALevel() {
        Start start = launch();
        ActivityController<levels> picker = Robolectric.buildActivity(levels.class, tap(start, R.id.memoryButton)).setup();
        GridView grid = picker.get().findViewById(R.id.gridview);
        // Lets posted work run so the cell pictures are in place.
        ShadowLooper.idleMainLooper();
        // With a fresh store, positions 1 and 2 are both locked and share one bitmap.
        assertSame(cellBitmap(grid, 2), cellBitmap(grid, 1));
        picker.pause().stop();
        // Acts as a finished game would: a better level and the refresh flag are set, then the
        // picker comes back to the front.
        MemoryMain.bestLevel = 1;
        levels.needsRefresh = true;
        picker.restart().start().resume();
        ShadowLooper.idleMainLooper();
        // Position 1 is now open with its own picture, and the rebuild has cleared the flag.
        assertNotSame(cellBitmap(grid, 2), cellBitmap(grid, 1));
        assertFalse(levels.needsRefresh);
    }

    @Test
    public void scrollingKeepsOneCopyPerOpenCell() throws Exception {
        Start start = launch();
        levels picker = Robolectric.buildActivity(levels.class, tap(start, R.id.memoryButton)).setup().get();
        GridView grid = picker.findViewById(R.id.gridview);
        View cell = grid.getAdapter().getView(0, null, grid);
        Field copies = levels.class.getDeclaredField("bitmaps");
        copies.setAccessible(true);
        // The number of per-cell copies after the first view of cell 0.
        int kept = ((java.util.List<?>) copies.get(picker)).size();
        for (int i = 0; i < 3; i++) {
            // Passing the same view back as convertView must reuse its copy, not add another.
            grid.getAdapter().getView(0, cell, grid);
        }
        assertEquals(kept, ((java.util.List<?>) copies.get(picker)).size());
    }

    /** Open cells show a copy with the level number drawn on it, locked cells share one picture. */
    private static Bitmap cellBitmap(GridView grid, int position) {
        // An exact 320 by 470 measure and layout make the grid create its child views, so
        // getChildAt(position) works for the first visible cells.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 470);
        return ((BitmapDrawable) ((ImageView) grid.getChildAt(position)).getDrawable()).getBitmap();
    }

    @Test
    public void backgroundMusicPlaysWhileSoundIsOn() throws Exception {
        // Gives every media source a 100 ms clip, since the shadow player rejects a source it has
        // no info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        launch();
        ServiceController<BackgroundSoundService> music = Robolectric.buildService(BackgroundSoundService.class)
                .create().startCommand(0, 1);
        // Reads the private player by reflection to check that it is playing.
        Field player = BackgroundSoundService.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(music.get())).isPlaying());
        music.destroy();
    }

    @Test
    public void playerServiceKeepsOnePlayerAndSurvivesAStickyRestart() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        launch();
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        // A null intent is what a sticky service receives when the system restarts it, so this
        // must not throw.
        service.get().onStartCommand(null, 0, 1);
        Field player = PlayerService.class.getDeclaredField("player");
        player.setAccessible(true);
        MediaPlayer first = (MediaPlayer) player.get(service.get());
        // A second start makes a new player and ends the first.
        service.startCommand(0, 2);
        MediaPlayer second = (MediaPlayer) player.get(service.get());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        service.destroy();
        // Destroy ends the current player too.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void savedProgressIsRestored() {
        // These are written before launch so that startup reads them.
        AppGlobalsPrefs.put("MatchLastOpenLevel", 4);
        AppGlobalsPrefs.put("BestScoreLevel1", 7);
        AppGlobalsPrefs.put("MatchBestScoreLevel" + MatchMain.levelSizes.length, 9);
        launch();
        assertEquals(4, MatchMain.highestLevel);
        assertEquals(7, MemoryMain.bestScores[0]);
        // The key suffix counts from 1, so index length - 1 comes from the key ending in length.
        assertEquals(9, MatchMain.bestScores[MatchMain.levelSizes.length - 1]);
    }

    @Test
    public void effectsToggleIsSavedOnDestroy() {
        ActivityController<Start> start = launchController();
        // Effects are on with a fresh store.
        assertTrue(AppGlobals.effectOn);
        start.get().findViewById(R.id.effectButton).performClick();
        assertFalse(AppGlobals.effectOn);
        // The toggle reaches preferences only when Start is destroyed.
        start.pause().stop().destroy();
        assertFalse(AppGlobals.prefs.getBoolean("EffectIsOn", true));
    }

    @Test
    public void rewardTurnsAdsOffForADay() {
        Start start = launch();
        start.findViewById(R.id.rewardButton).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the offer and then running the posted work turns ads off and stores the reward
        // time.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AdManager.enabled);
        assertTrue(AppGlobals.prefs.getLong("LastRewardedTime", 0) > 0);

        // Ads are forced back on and the program relaunched; startup reads LastRewardedTime and
        // turns them off again.
        AdManager.enabled = true;
        launch();
        assertFalse(AdManager.enabled);
    }

    @Test
    public void backAsksBeforeExit() {
        Start start = launch();
        // Back on the menu opens an exit dialog, and its negative button leaves the program
        // running.
        start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(start.isFinishing());
        // A full down-and-up back pair opens the dialog again instead of finishing.
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(start.isFinishing());
        exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The positive button finishes Start and sets the exit flag.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(start.isFinishing());
        assertTrue(AppConfig.exitRequested);
    }

    @Test
    public void everyGameStartsFromTheMenu() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Start start = launch();
        // These games open the level grid first; the direct games start straight from the menu.
        int[] levelGames = {R.id.memoryButton, R.id.matchButton, R.id.repeatButton, R.id.mahjongButton,
                R.id.jigsawButton, R.id.rotateButton, R.id.puzzleNButton, R.id.shapeButton,
                R.id.rotateOnlyButton, R.id.sokobanButton, R.id.attackButton, R.id.countButton};
        int[] directGames = {R.id.dotButton, R.id.scratchButton, R.id.pumpkinButton, R.id.gomokuButton,
                R.id.wordYesNoButton, R.id.wordButton, R.id.isSpecificButton, R.id.sumButton,
                R.id.puzzle2248Button, R.id.hexagonButton};
        for (int id : levelGames) {
            // Opens grid position 0 for each level game.
            play(pickLevel(start, id, 0));
        }
        for (int id : directGames) {
            play(tap(start, id));
        }
    }

    @SuppressWarnings("unchecked")
    private static void play(Intent game) throws Exception {
        // The game activity's class is resolved from the intent's component name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(game.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, game).setup();
        // One second of looper time lets timers and first frames run, and the assertion message
        // names the game that finished.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(type.getSimpleName(), controller.get().isFinishing());
        // Tears each game down before the next one starts, so none keeps running.
        controller.pause().stop().destroy();
    }

    /** The surface the system hands to a game's view; the game's thread draws a frame on each lock. */
    public static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Volatile, so a count written on the game thread is seen by the test thread.
         */
        public volatile int frames;

        @Override
        public Canvas lockCanvas() {
            frames++;
            // Returns a new canvas with no bitmap behind it each time; only the count is checked.
            return new Canvas();
        }
    }

    /** Writes to the store Open opens, before the program starts. */
    static class AppGlobalsPrefs {
        static void put(String key, int value) {
            // The store name must match the one the program opens, and commit writes at once so
            // that launch sees the value.
            RuntimeEnvironment.getApplication().getSharedPreferences("CarsGamesGamesPrefs", Context.MODE_PRIVATE)
                    .edit().putInt(key, value).commit();
        }
    }
}

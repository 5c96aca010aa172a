/*
 * Plays Mahjong through Robolectric the way a player would, reaching MahjongMain from the start
 * screen and level grid. Each test overwrites the random deal in tileGrid with a known one, calls
 * checkGameState, and then taps screen points worked out from offsetX, offsetY, tileSpacing,
 * tileWidth and tileHeight. Results are read back from tile ids, from pixel colours in
 * boardBitmap, and from the saved preferences. Whether a tile is free comes from the private
 * isTileFree through reflection. The shared static level fields are reset before every test, so
 * each test starts at the first layout.
 */
package com.bradezo.gamespack.mahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import bradezo.car.pack.StartTest;
import bradezo.car.pack.R;
import l5.AppGlobals;

/** Mahjong: Start -> levels -> MahjongMain; pairs, covered and blocked tiles, Undo, Hint, Shuffle, no moves, cleared layouts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MahjongTest {

    @Before
    public void freshProcess() {
        new StartTest().freshProcess();
        // Building a new activity does not reset static fields, so both are set back to 0 here and
        // every test starts from the first layout with only that one open.
        MahjongMain.levelIndex = 0;
        MahjongMain.lastOpenLevel = 0;
    }

    /** Start -> Mahjong -> a level cell; the deal is then replaced by one in scan order, four of a kind in a row. */
    private static MahjongMain open(int level) {
        // setup() runs the activity through create, start and resume, using the intent that
        // pickLevel produces from the launched start screen.
        MahjongMain game = Robolectric.buildActivity(MahjongMain.class,
                StartTest.pickLevel(StartTest.launch(), R.id.mahjongButton, level)).setup().get();
        // Runs the messages posted during setup, so the tiles are on the board before the grid is
        // read and rewritten.
        ShadowLooper.idleMainLooper();
        List<int[]> tiles = tiles(game);
        // Tiles in layer, row, column order get id n / 4. Tiles 0 to 3 get picture 0, tiles 4 to 7
        // get picture 1, and so on, so each picture appears four times when the layout holds 4 *
        // tileTypes tiles, as the tests assert.
        for (int n = 0; n < tiles.size(); n++) {
            set(game, tiles.get(n), n / 4);
        }
        return game;
    }

    /** The pyramid (level 0) in scan order, its bottom row 0 swapped from 0 0 0 0 1 1 1 1 to 0 1 0 0 1 1 1 0: a free pair at its ends. */
    private static MahjongMain pairedPyramid() {
        MahjongMain game = open(0);
        set(game, new int[] {0, 0, 14}, 0);
        set(game, new int[] {0, 0, 2}, 1);
        // Every test calls this after writing tileGrid directly and before tapping.
        game.checkGameState();
        return game;
    }

    private static List<int[]> tiles(MahjongMain g) {
        // A cell at or above 0 holds a tile, and a negative cell is an empty place. The list is in
        // scan order, layer then row then column, which open and clear depend on.
        List<int[]> tiles = new ArrayList<>();
        for (int l = 0; l < g.getLayers(); l++)
            for (int r = 0; r < g.getRows(); r++)
                for (int c = 0; c < g.getCols(); c++)
                    if (g.tileGrid[l][r][c] >= 0) tiles.add(new int[] {l, r, c});
        return tiles;
    }

    private static int id(MahjongMain g, int... t) {
        return g.tileGrid[t[0]][t[1]][t[2]];
    }

    private static void set(MahjongMain g, int[] t, int id) {
        g.tileGrid[t[0]][t[1]][t[2]] = id;
    }

    private static int[] typeCounts(MahjongMain g) {
        // The count is indexed by tile id, so every tile present must hold an id from 0 to
        // tileTypes - 1.
        int[] counts = new int[GameUtils.tileTypes];
        for (int[] t : tiles(g)) counts[id(g, t)]++;
        return counts;
    }

    private static boolean free(MahjongMain g, int[] t) throws Exception {
        // isTileFree is private, so it is looked up by its (layer, row, column) signature and made
        // accessible before it is invoked.
        Method free = MahjongMain.class.getDeclaredMethod("isTileFree", int.class, int.class, int.class);
        free.setAccessible(true);
        return (Boolean) free.invoke(g, t[0], t[1], t[2]);
    }

    /** A finger on the middle of a tile's face, where drawBoard paints it. */
    private static void tap(MahjongMain g, int... t) {
        // Each layer moves the face right by tileSpacing and columns sit half a tile width apart.
        // For tile (0,0,14) this gives x = offsetX + tileSpacing + 7 * tileWidth + tileWidth / 2.
        // Going up a layer moves the face up by tileSpacing, and rows sit half a tile height
        // apart.
        int x = g.offsetX + g.tileSpacing * (t[0] + 1) + t[2] * (g.tileWidth / 2) + g.tileWidth / 2;
        int y = g.offsetY - g.tileSpacing * t[0] + t[1] * (g.tileHeight / 2) + g.tileHeight / 2;
        // A single ACTION_DOWN event is enough for the board view to act on a tap. Its down time
        // and event time are both 0.
        g.findViewById(R.id.boardView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** The colour on the left edge of a tile's face, where the selection and hint frames run. */
    private static int frame(MahjongMain g, int... t) {
        // This is the same left edge of the face as in tap, tileSpacing * (layer + 1) across, plus
        // one pixel inward. It is taken at the tile's vertical middle.
        int x = g.offsetX + g.tileSpacing * t[0] + t[2] * (g.tileWidth / 2) + g.tileSpacing + 1;
        int y = g.offsetY - g.tileSpacing * t[0] + t[1] * (g.tileHeight / 2) + g.tileHeight / 2;
        // The colour comes from the drawn boardBitmap, so it shows the board as last painted.
        return g.boardBitmap.getPixel(x, y);
    }

    private static void pressDialogButton() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the work posted by the button click finishes before the test reads
        // the board.
        ShadowLooper.idleMainLooper();
    }

    /** Removes the pyramid's free tiles (0,0,0) and (0,0,14), of the same picture, by two taps. */
    private static MahjongMain removeFreePair() {
        MahjongMain game = pairedPyramid();
        tap(game, 0, 0, 0);
        // Opaque red on the left edge marks the first tile as selected before the second tap.
        assertEquals(0xffff0000, frame(game, 0, 0, 0));
        tap(game, 0, 0, 14);
        return game;
    }

    @Test
    public void tappingTwoFreeTilesWithTheSamePictureRemovesThem() {
        MahjongMain game = removeFreePair();
        assertTrue(id(game, 0, 0, 0) < 0);
        assertTrue(id(game, 0, 0, 14) < 0);
        // Two tiles gone from the full 4 * tileTypes.
        assertEquals(4 * GameUtils.tileTypes - 2, tiles(game).size());
    }

    @Test
    public void coveredOrBlockedTileCannotBeTaken() {
        MahjongMain game = open(0);
        // (0,0,0) is the only free tile of picture 0; (0,0,4) has neighbours on both sides, (0,2,0) lies under the upper layer.
        set(game, new int[] {0, 0, 6}, 2);
        set(game, new int[] {0, 2, 0}, 0);
        game.checkGameState();
        // First (0,0,0) is tried with the blocked (0,0,4), then again with the covered (0,2,0).
        // Neither pair may be removed.
        tap(game, 0, 0, 0);
        tap(game, 0, 0, 4);
        tap(game, 0, 0, 0);
        tap(game, 0, 2, 0);
        assertEquals(0, id(game, 0, 0, 0));
        assertEquals(0, id(game, 0, 0, 4));
        assertEquals(0, id(game, 0, 2, 0));
        assertEquals(4 * GameUtils.tileTypes, tiles(game).size());
    }

    @Test
    public void undoPutsTheLastPairBack() {
        MahjongMain game = removeFreePair();
        // One undo gives back both tiles of the pair, with their picture and the full tile count.
        game.findViewById(R.id.undoButton).performClick();
        assertEquals(0, id(game, 0, 0, 0));
        assertEquals(0, id(game, 0, 0, 14));
        assertEquals(4 * GameUtils.tileTypes, tiles(game).size());
    }

    @Test
    public void hintFramesAFreePair() {
        MahjongMain game = pairedPyramid();
        // Green is the hint frame; it must not be there before the button is pressed.
        assertNotEquals(0xff00c000, frame(game, 0, 0, 0));
        game.findViewById(R.id.hintButton).performClick();
        assertEquals(0xff00c000, frame(game, 0, 0, 0));
        assertEquals(0xff00c000, frame(game, 0, 0, 14));
        // A tile outside the pair stays unframed, so the hint marks only the pair.
        assertNotEquals(0xff00c000, frame(game, 0, 18, 0));
    }

    @Test
    public void shuffleBringsBackEveryTileOfTheDeal() {
        MahjongMain game = removeFreePair();
        game.findViewById(R.id.shuffleButton).performClick();
        // Every tile must sit on a place of the level 0 layout.
        BoardLayout layout = new BoardLayout(game, 0);
        for (int[] t : tiles(game)) assertTrue(layout.isTilePresent(t[0], t[1], t[2]));
        int[] four = new int[GameUtils.tileTypes];
        Arrays.fill(four, 4);
        // Four of each picture, so the pair removed before the shuffle is back in the deal.
        assertArrayEquals(four, typeCounts(game));
        // The history went with the old deal.
        game.findViewById(R.id.undoButton).performClick();
        assertArrayEquals(four, typeCounts(game));
    }

    @Test
    public void noMovesDealsTheRemainingTilesAgainAndKeepsTheHistory() throws Exception {
        MahjongMain game = removeFreePair();
        // Free tiles first, every picture once a round (0 only twice, its pair is off): no free pair is left.
        List<int[]> tiles = tiles(game);
        List<int[]> ordered = new ArrayList<>();
        for (int[] t : tiles) if (free(game, t)) ordered.add(t);
        // Free tiles come first in this list, so they take the first round of pictures.
        for (int[] t : tiles) if (!free(game, t)) ordered.add(t);
        int n = 0;
        for (int round = 0; round < 4; round++)
            for (int type = 0; type < GameUtils.tileTypes; type++)
                if (round < 2 || type != 0) set(game, ordered.get(n++), type);
        int[] counts = typeCounts(game);
        game.checkGameState();
        // checkGameState finds no free pair and the test expects a dialog. Its positive button
        // deals the remaining tiles again.
        pressDialogButton();
        assertTrue(id(game, 0, 0, 0) < 0);
        assertTrue(id(game, 0, 0, 14) < 0);
        // The redeal keeps the same pictures in the same numbers, and the removed pair's places
        // stay empty.
        assertArrayEquals(counts, typeCounts(game));
        game.findViewById(R.id.undoButton).performClick();
        // Undo still restores the pair taken before the redeal, so the history was kept.
        assertEquals(0, id(game, 0, 0, 0));
        assertEquals(0, id(game, 0, 0, 14));
    }

    @Test
    public void dealAgainWithTheLastTwoTilesStackedDealsAFreePairAndNothingToUndo() throws Exception {
        MahjongMain game = removeFreePair();
        // (1,3,1) rests on (0,2,0): one free place, so no deal of these two gives a free pair.
        for (int[] t : tiles(game)) set(game, t, -4);
        set(game, new int[] {0, 2, 0}, 0);
        set(game, new int[] {1, 3, 1}, 0);
        // A fixed seed makes the redeal's placement the same on every run.
        MahjongMain.random = new Random(1);
        game.checkGameState();
        pressDialogButton();
        int[] free = new int[GameUtils.tileTypes];
        boolean pair = false;
        // A picture's free count going past 1 means a free pair exists.
        for (int[] t : tiles(game)) pair |= free(game, t) && ++free[id(game, t)] > 1;
        assertTrue(pair);
        int[] counts = typeCounts(game);
        game.findViewById(R.id.undoButton).performClick();
        // Undo changes no picture count, so the deal left nothing to undo.
        assertArrayEquals(counts, typeCounts(game));
    }

    @Test
    public void tapOnTheFaceOfAFreeTopTileSelectsIt() {
        MahjongMain game = open(0);
        // The free (1,11,13), of the same picture, has the right part of its face under the top tile (2,11,11).
        set(game, new int[] {1, 11, 13}, id(game, 2, 11, 11));
        game.checkGameState();
        tap(game, 2, 11, 11);
        assertEquals(0xffff0000, frame(game, 2, 11, 11));
        // Clears the red frame, so a red frame after the next tap can only come from that tap.
        game.clearSelection();
        // Near the right edge of the top tile's face, over the hidden part of the lower one
        int x = game.offsetX + game.tileSpacing * 3 + 11 * (game.tileWidth / 2) + game.tileWidth - 2;
        int y = game.offsetY - game.tileSpacing * 2 + 12 * (game.tileHeight / 2);
        game.findViewById(R.id.boardView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(0xffff0000, frame(game, 2, 11, 11));
    }

    /** Deals pairs in an order that can be played out (free tiles of the top layers first), plays them by taps and returns the game at the "level done" dialog. */
    private static MahjongMain clear(int level) throws Exception {
        MahjongMain game = open(level);
        List<int[]> order = new ArrayList<>();
        // Each pass looks at the tiles still on the board, takes two free ones and blanks them
        // with -4, so the next pass sees what has become free.
        for (List<int[]> left = tiles(game); !left.isEmpty(); left = tiles(game)) {
            List<int[]> free = new ArrayList<>();
            for (int[] t : left) if (free(game, t)) free.add(t);
            // Fewer than two free tiles would mean this greedy order cannot empty the layout.
            assertTrue(free.size() >= 2);
            // Sorting the free tiles by layer, highest first, takes top tiles before the ones they
            // rest on.
            free.sort((a, b) -> b[0] - a[0]);
            for (int[] t : free.subList(0, 2)) {
                order.add(t);
                set(game, t, -4);
            }
        }
        // Recorded places k and k + 1 (k even) share picture (k / 2) % tileTypes. With places 0
        // and 1 getting 0 and places 2 and 3 getting 1, the recorded order is a sequence of valid
        // pairs, which the taps then remove.
        for (int k = 0; k < order.size(); k++) set(game, order.get(k), (k / 2) % GameUtils.tileTypes);
        game.checkGameState();
        for (int[] t : order) tap(game, t);
        assertTrue(tiles(game).isEmpty());
        return game;
    }

    @Test
    public void clearingALayoutSavesTheUnlockAndOpensTheNext() throws Exception {
        MahjongMain game = clear(0);
        // The unlock is saved before the dialog is answered.
        assertEquals(1, AppGlobals.prefs.getInt("MahjongLastOpenLevel", 0));
        pressDialogButton();
        assertEquals(1, MahjongMain.levelIndex);
        // The board now has level 1's row count and a full deal.
        assertEquals(new BoardLayout(game, 1).getRows(), game.getRows());
        assertEquals(4 * GameUtils.tileTypes, tiles(game).size());
    }

    @Test
    public void clearingTheLastLayoutGoesOnFromTheFirst() throws Exception {
        int last = BoardLayout.layouts.length - 1;
        StartTest.launch();
        // Marks the last layout as open, so it can be picked from the grid.
        AppGlobals.prefsEditor.putInt("MahjongLastOpenLevel", last).commit();
        MahjongMain game = clear(last);
        pressDialogButton();
        // After the last layout, play goes on at level 0.
        assertEquals(0, MahjongMain.levelIndex);
        assertEquals(new BoardLayout(game, 0).getRows(), game.getRows());
        // There is no level past the last one, so the saved unlock stays at last.
        assertEquals(last, AppGlobals.prefs.getInt("MahjongLastOpenLevel", 0));
    }
}

/*
 * Robolectric tests that drive Hexagon as a user would: open it from the menu, tap a level, then
 * send raw touch events to the board's GameView. Helpers read the view's private fields (grid,
 * tray rectangles, drag offset, score) by reflection, to aim drags at exact cells and to check the
 * result. Each test first resets state through StartTest's freshProcess.
 */
package app.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bradezo.gamespack.hexagon.Hexagon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import bradezo.car.pack.StartTest;
import bradezo.car.pack.R;
import l5.AppGlobals.CellState;

/** Hexagon: choose a level, then drag tray pieces onto the board. */
@RunWith(RobolectricTestRunner.class)
public class HexagonTest {
    private Hexagon hexagon;

    @Before
    public void freshProcess() {
        // Reuses StartTest's reset so that static state from an earlier test does not leak in.
        new StartTest().freshProcess();
    }

    /** Opens Hexagon from the menu and taps a level button; returns the board, its surface up. */
    private GameView openLevel(int buttonId) {
        // tap returns the intent that the menu's Hexagon button started, so the activity is built
        // from exactly what the menu sends.
        hexagon = Robolectric.buildActivity(Hexagon.class, StartTest.tap(StartTest.launch(), R.id.hexagonButton))
                .setup().get();
        hexagon.findViewById(buttonId).performClick();
        // Lets the main looper run what the click posted before the board is looked up.
        ShadowLooper.idleMainLooper();
        FrameLayout board = hexagon.findViewById(R.id.hexagonBoard);
        GameView view = (GameView) board.getChildAt(0);
        // Called by hand with the view's own holder, so the view starts as though its surface had
        // just been created.
        view.surfaceCreated(view.getHolder());
        return view;
    }

    private static <T> T field(GameView view, String name) {
        // This is a reflective read, so a renamed field breaks these tests at run time, not at
        // compile time.
        return ReflectionHelpers.getField(view, name);
    }

    private static void touch(GameView view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event is recycled right after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses tray piece `which` and drags it so that its top-left cell lands on (col, row); returns the finger. */
    private static float[] dragPiece(GameView view, int which, int col, int row) {
        RectF tray = ((RectF[]) field(view, "pieceRects"))[which];
        touch(view, MotionEvent.ACTION_DOWN, tray.centerX(), tray.centerY());
        RectF board = field(view, "boardRect");
        BoardGrid grid = field(view, "grid");
        // Puts the finger where the piece's top-left cell meets cell (col, row): that cell's
        // corner minus the finger's offset from the piece. With board left 0, width 250 and 25
        // columns, col 3 is at x 30 before the offset.
        float x = board.left + col * board.width() / grid.width - (float) field(view, "dragOffsetX");
        float y = board.top + row * board.height() / grid.height - (float) field(view, "dragOffsetY");
        // The move only drags the piece; the drop happens on release.
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        return new float[]{x, y};
    }

    private static void release(GameView view, float[] finger) {
        touch(view, MotionEvent.ACTION_UP, finger[0], finger[1]);
    }

    /** Board cells the piece fills when its top-left cell is on (col, row). */
    private static List<Cell> cellsUnder(BoardGrid grid, ColorBlock piece, int col, int row) {
        // Walks the piece's own rows and columns and maps each filled cell to the board cell
        // offset by (col, row); empty piece cells are skipped.
        List<Cell> cells = new ArrayList<>();
        for (int y = 0; y < piece.rows; y++) {
            for (int x = 0; x < piece.cols; x++) {
                if (piece.cells[y][x].isFilled()) cells.add(grid.cells[row + y][col + x]);
            }
        }
        return cells;
    }

    /** The first place where the piece fits with a cell in the given board row: {col, row}. */
    private static int[] fitOnRow(GameView view, ColorBlock piece, int boardRow) {
        BoardGrid grid = field(view, "grid");
        // Tries only the top rows from which the piece can still reach boardRow: a 3-row piece
        // with boardRow 4 tries rows 2 to 4, and boardRow 0 tries row 0 only.
        for (int row = Math.max(0, boardRow - piece.rows + 1); row <= boardRow; row++) {
            for (int col = 0; col < grid.width; col++) {
                if (view.canPlace(col, row, grid, piece)) {
                    for (int x = 0; x < piece.cols; x++) {
                        // The piece row that lands on boardRow is boardRow - row. A spot counts
                        // only if that row has a filled cell, so the piece really covers part of
                        // the target row.
                        if (piece.cells[boardRow - row][x].isFilled()) return new int[]{col, row};
                    }
                }
            }
        }
        // Reached when no spot in the range fits.
        return null;
    }

    @Test
    public void levelButtonOpensItsBoardAndBackReturnsToTheMenu() {
        GameView view = openLevel(R.id.buttonLevel7);
        BoardGrid grid = field(view, "grid");
        // The level 7 board is 25 columns by 13 rows.
        assertEquals(13, grid.height);
        assertEquals(25, grid.width);
        assertEquals("Score: 0", ((TextView) hexagon.findViewById(R.id.hexagonScore)).getText().toString());

        // Back from a board returns to the level buttons instead of leaving the activity.
        hexagon.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(hexagon.findViewById(R.id.hexagonBoard));
        assertNotNull(hexagon.findViewById(R.id.buttonLevel5));
        // On the level menu, back shows a dialog instead of finishing.
        hexagon.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(hexagon.isFinishing());
    }

    @Test
    public void placedPieceFillsItsCellsAndAFullLineClears() {
        GameView view = openLevel(R.id.buttonLevel5);
        BoardGrid grid = field(view, "grid");
        ColorBlock[] tray = field(view, "pieces");

        // A full row: fill row 0 but where the piece goes, then place the piece.
        ColorBlock piece = tray[1];
        int[] at = fitOnRow(view, piece, 0);
        List<Cell> under = cellsUnder(grid, piece, at[0], at[1]);
        List<Cell> row = new ArrayList<>();
        // Blocked cells are not part of the row. The others are coloured unless the piece will
        // fill them, so the drop completes row 0.
        for (Cell cell : grid.cells[0]) {
            if (cell.isBlocked()) continue;
            row.add(cell);
            if (!under.contains(cell)) cell.setState(CellState.STATE_HAS_COLOR);
        }
        float[] finger = dragPiece(view, 1, at[0], at[1]);
        // While the piece is dragged, the cells under it show the temporary colour.
        for (Cell cell : under) assertEquals(CellState.STATE_TEMP_COLOR, cell.getState());
        release(view, finger);
        // Releasing empties the whole row, the piece's own cells included.
        for (Cell cell : row) assertEquals(CellState.STATE_EMPTY, cell.getState());
        // The used tray slot now holds a new piece.
        assertNotSame(piece, tray[1]);
        int score = field(view, "score");
        // This is a lower bound: the piece's cells plus two per cleared cell, and the check allows
        // more.
        assertTrue(score >= piece.filledCount + 2 * row.size());
        assertEquals("Score: " + score, ((TextView) hexagon.findViewById(R.id.hexagonScore)).getText().toString());

        // A piece that completes no line stays where it is dropped, in its colour.
        for (Cell[] cells : grid.cells) for (Cell cell : cells) if (!cell.isBlocked()) cell.reset(view.getContext());
        piece = tray[0];
        // Any row works on an empty board; row 4 is used here.
        at = fitOnRow(view, piece, 4);
        under = cellsUnder(grid, piece, at[0], at[1]);
        release(view, dragPiece(view, 0, at[0], at[1]));
        for (Cell cell : under) {
            assertEquals(CellState.STATE_HAS_COLOR, cell.getState());
            assertEquals(piece.pureColor, cell.getColor());
        }
        // With no line cleared, the score rises by exactly the piece's cell count.
        assertEquals(score + piece.filledCount, (int) field(view, "score"));
        assertNotSame(piece, tray[0]);
    }

    @Test
    public void gameOverShowsOneDialogWhoseNewGameRestartsTheLevel() {
        GameView view = openLevel(R.id.buttonLevel6);
        GameFragment fragment = (GameFragment) hexagon.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        // A second game-over call must not open another dialog, so the latest dialog is still the
        // first one.
        fragment.onGameOver();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        fragment.onGameOver();
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // New game builds a fresh GameView for the same level, and level 6 has 11 rows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        GameView fresh = (GameView) ((FrameLayout) hexagon.findViewById(R.id.hexagonBoard)).getChildAt(0);
        assertNotSame(view, fresh);
        assertEquals(11, ((BoardGrid) field(fresh, "grid")).height);
    }
}

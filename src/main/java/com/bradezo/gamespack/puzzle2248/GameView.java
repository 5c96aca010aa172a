/*
 * Runs a chain-merge puzzle on a rows-by-columns grid of Tile sprites. startGame builds the board
 * with random power-of-two values and a fresh random colour table. As the finger moves,
 * onTouchEvent grows a chain of touching tiles. On release, finishChain merges the chain, the best
 * score is stored and the board is checked for a dead end. drawFrame paints chain lines, then
 * tiles, then the score line, and tileColor reads the static colour table, so startGame must have
 * run before any value is coloured.
 */
package com.bradezo.gamespack.puzzle2248;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import com.bradezo.framework_library.views.BaseSurfaceViewFPS;

import app.dots.solver.Prefs;
import app.dots.solver.ThreadUtils;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import game.GameConfig;
import game.ScoreKeys;

import bradezo.car.pack.R;

import sprite.SpriteUtils;

public class GameView extends BaseSurfaceViewFPS {
  /**
   * Defaults come from GameConfig.defaultSettings; the four-argument constructor replaces all
   * three.
   */
  private int gameMode = GameConfig.defaultSettings[0];
  private int columns = GameConfig.defaultSettings[1];
  private int rows = GameConfig.defaultSettings[2];
	/**
	 * Static colour table indexed by value exponent, refilled by each startGame and read by
	 * tileColor.
	 */
	private static int[] colors;
  private Tile[][] board;

  /**
   * Largest power of two at or below the last chain total; finishChain caps refill values at half
   * of it.
   */
  private long lastMergeValue = 0;
  private long score = 0;
  private long bestScore = 0;
  /**
   * Current chain in touch order; being copy-on-write, for-each loops over it work on a snapshot
   * if it changes meanwhile.
   */
  private CopyOnWriteArrayList<Tile> selectedTiles = new CopyOnWriteArrayList<>();
  /**
   * Tail of the chain, or null when no chain is in progress; new tiles must touch it.
   */
  private Tile lastSelectedTile = null;
  /**
   * Set once a dead board is found, so the game-over dialog appears only once until startGame
   * clears it.
   */
  private boolean gameOver = false;

  public GameView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

 public GameView(Context context, AttributeSet attrs, int defStyle) {
  	super(context, attrs, defStyle);
  }

  public GameView(Context context, int gameMode, int columns, int rows) {
    super(context);
    this.gameMode = gameMode;
    this.columns = columns;
    this.rows = rows;
  }

  @Override
  protected void update() {
  }

  /**
   * Returns true only when every cell holds a tile and no two neighbours, diagonals included,
   * share a value. Testing east, south, north-east and south-east from each cell covers all eight
   * directions, because every other direction is one of these seen from the neighbour. A null cell
   * or a missing board counts as moves left.
   */
  private boolean noMovesLeft() {
    if (isBoardMissing()) { return false; }
    for (int row = 0; row < rows; ++row) {
      for (int col = 0; col < columns; ++col) {
        Tile curTile = board[row][col];
        if (curTile == null) { return false; }
        if (col + 1 < columns) {
          Tile east = board[row][col + 1];
          if (east == null) { return false; }
          if (curTile.getValue() == east.getValue()) { return false; }
        }
        if (row + 1 < rows) {
          Tile south = board[row + 1][col];
          if (south == null) { return false; }
          if (curTile.getValue() == south.getValue()) { return false; }
        }
        if (row - 1 >= 0 && row - 1 < rows && col + 1 < columns) {
          Tile northeast = board[row - 1][col + 1];
          if (northeast == null) { return false; }
          if (curTile.getValue() == northeast.getValue()) { return false; }
        }
        if (row + 1 < rows && col + 1 < columns) {
          Tile southeast = board[row + 1][col + 1];
          if (southeast == null) { return false; }
          if (curTile.getValue() == southeast.getValue()) { return false; }
        }
      }
    }

    return true;
  }

  /**
   * Relies on every cell holding a tile, as startGame leaves the board.
   */
  private void drawTiles(Canvas canvas, Paint paint) {
    if (isBoardMissing()) { return; }
    for (int row = 0; row < rows; ++row) {
      for (int col = 0; col < columns; ++col) {
        board[row][col].render(canvas, paint);
      }
    }
  }

  /**
   * Joins consecutive chain tiles with lines in the first tile's colour, with a stroke 2% of the
   * view width; a single tile draws nothing.
   */
  private void drawChain(Canvas canvas, Paint paint) {
    if (selectedTiles.size() < 2) { return; }
    paint.setStrokeWidth(viewWidth * 0.02f);
    paint.setColor(selectedTiles.get(0).getColor());
    for (int i = 0; i < selectedTiles.size() - 1; ++i) {
      final Tile first = selectedTiles.get(i);
      final Tile second = selectedTiles.get(i + 1);
      canvas.drawLine(first.getCenterX(), first.getCenterY(), second.getCenterX(), second.getCenterY(), paint);
    }
  }

  private void drawScore(Canvas canvas, Paint paint) {
    paint.setColor(Color.BLUE);
    paint.setTextSize(viewHeight * 0.03f);
    canvas.drawText(
        "Score: " + score + "  " + "Best score: " + bestScore,
        viewWidth * 0.5f,
        viewHeight * 0.95f,
        paint);
  }

	/**
	 * Uses colors[k] for a value of 2^(k+1): 2 gives index 0, and 32 is halved four times down to
	 * 2, giving index 4; values of 2 or less map to index 0. The mask keeps the RGB bits, and the
	 * "#RRGGBB" string parses as an opaque colour.
	 */
	public static int tileColor(Context context, long value) {
		// assumes value is power of 2
		int colorIndex = 0;
		while (value > 2) {
			value >>= 1;
			++colorIndex;
		}
		String colorHexString = String.format("#%06X",(0xFFFFFF & colors[colorIndex]));
		return Color.parseColor(colorHexString);
	}

  /**
   * A chain counts only with at least two tiles, all of equal value, each step moving at most one
   * row and one column.
   */
  private boolean isChainValid() {
    if (selectedTiles.size() < 2) { return false; }
    long val = selectedTiles.get(0).getValue();
    for (Tile tile : selectedTiles) { if (val != tile.getValue()) { return false; } }
    for (int i = 0; i < selectedTiles.size() - 1; ++i) {
      Tile firstTile = selectedTiles.get(i);
      Tile secondTile = selectedTiles.get(i + 1);
      if (Math.abs(firstTile.getCol() - secondTile.getCol()) > 1
          || Math.abs(firstTile.getRow() - secondTile.getRow()) > 1) {
        return false;
      }
    }
    return true;
  }

  /**
   * True when there is no board or its shape no longer matches rows and columns.
   */
  private boolean isBoardMissing() {
    return board == null
        || board.length != rows
        || board[0].length != columns;
  }

  /**
   * Merges a valid chain: the tile touched last takes the chain total rounded down to a power of
   * two, and the others get new random values. For three 4s the total is 12, so the score grows by
   * the unrounded 12 and the last tile becomes 8. The refills come from randomTileValue(8), so
   * each is at most 4.
   */
  private void finishChain() {
    if (!isChainValid()) { return; }
    int chainLength = selectedTiles.size();
    long targetValue = selectedTiles.get(chainLength-1).getValue() * chainLength;
    lastMergeValue = TileValues.floorPowerOfTwo(targetValue);
    score += targetValue;
    Tile finalMerge = selectedTiles.get(chainLength - 1);
    targetValue = TileValues.floorPowerOfTwo(targetValue);
    finalMerge.setValue(targetValue);
    finalMerge.setColor(tileColor(this.getContext(), targetValue));
    for (int i = 0; i < chainLength - 1; ++i) {
      Tile tile = selectedTiles.get(i);
      targetValue = TileValues.randomTileValue(lastMergeValue);
      tile.setValueAndColor(targetValue, tileColor(this.getContext(), targetValue));
    }
  }

  /**
   * Builds the dialog through ThreadUtils.runOnMain. It can't be cancelled by back or an outside
   * touch, so Play Again, which restarts through startGame, is the only way out.
   */
  private void showGameOver() {
    ThreadUtils.getInstance().runOnMain(
        new Runnable() {
          @Override public void run() {
            Dialog dialog =
                new AlertDialog.Builder(getContext())
                    .setTitle(R.string.gameOverTitle)
                    .setMessage(R.string.gameOverMessage)
                    .setPositiveButton(
                        R.string.playAgain,
                        new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(
                              DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            startGame();
                          }
                        }).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
          }
        });
  }

  /**
   * Raises bestScore to the current score if higher and stores it under the ScoreKeys key for this
   * mode.
   */
  private void saveBestScore(Context context) {
    String bestScoreType = ScoreKeys.forMode(gameMode);
    bestScore = Math.max(score, bestScore);
    Prefs.putLong(context, bestScoreType, bestScore);
  }

  @Override public void drawFrame() {
    // Chain lines go first so the tiles paint over their ends.
    drawChain(canvas, paint);
    drawTiles(canvas, paint);
    drawScore(canvas, paint);
  }

  /**
   * Resets score and flags, loads the stored best score for this mode and lays the grid out.
   */
  @Override protected void startGame() {
    gameOver = false;
    score = 0;
    String bestScoreType = ScoreKeys.forMode(gameMode);
    bestScore = Prefs.getLong(this.getContext(), bestScoreType, 0);
    final float sideMargin = viewWidth * 0.04f;
    // The top margin is 80 dp converted with the system display density.
    float topMargin = 80f * Resources.getSystem().getDisplayMetrics().density;
    // Tiles are square and take the smaller fit: a view width of 1000 gives a side margin of 40,
    // so five columns fit 920 / 5 = 184 px each unless the height is tighter.
    float tileSize = Math.min((viewWidth - sideMargin * 2) / columns, (viewHeight - topMargin * 2) / rows);
    board = new Tile[rows][columns];
    Random random = new Random();
		colors = new int[40];// one random colour per tile value exponent
		for (int currentIndex = 0; currentIndex < colors.length; currentIndex++ ) {
			// nextInt(0xFFFFFF) yields 0 to 0xFFFFFE, plain RGB without alpha; tileColor turns it
			// into an opaque colour.
			colors[currentIndex] = random.nextInt( 0xFFFFFF );
		}
    for (int row = 0; row < rows; ++row) {
      for (int col = 0; col < columns; ++col) {
        // Each tile body is 60% of its cell and centred in it, leaving gaps between tiles.
        Tile tile = (Tile) new Tile.TileBuilder()
            .withCol(col)
            .withRow(row)
            .withWidth(tileSize * 0.6f)
            .withHeight(tileSize * 0.6f)
            .withCenter(
                sideMargin + tileSize * (col + 0.5f),
                topMargin + tileSize * (row + 0.5f))
            .build();
        // A cap of 32 limits starting values to 2 through 16.
        final long value = TileValues.randomTileValue(32);
        int color = tileColor(this.getContext(), value);
        tile.setValueAndColor(value, color);
        board[row][col] = tile;
      }
    }
  }

  /**
   * Always returns true so the view keeps getting the rest of the gesture after ACTION_DOWN.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    float x = event.getX();
    float y = event.getY();
    // Lifting the finger ends the gesture: the chain is merged if valid, the selection is cleared
    // and the best score is saved, and only then is the board checked for a dead end.
    if (action == MotionEvent.ACTION_UP) {
      finishChain();
      lastSelectedTile = null;
      for (Tile t : selectedTiles) { t.setSelected(false); }
      selectedTiles.clear();
      saveBestScore(this.getContext());
      if (!gameOver && noMovesLeft()) {
        gameOver = true;
        showGameOver();
      }
      return true;
    }
    // Any other action selects by position; the first tile found under the pointer is handled and
    // the search stops.
    for (int row = 0; row < rows; ++row) {
      for (int col = 0; col < columns; ++col) {
        Tile tile = board[row][col];
        if (SpriteUtils.contains(tile, x, y)) {
          // With no chain yet, this tile starts one whatever its value; equal values are only
          // checked when the chain ends.
          if (lastSelectedTile == null) {
            tile.setSelected(true);
            selectedTiles.add(tile);
            lastSelectedTile = tile;
          } else if (tile != lastSelectedTile) {
            // Moving back onto a chained tile trims everything after it. The size is read once and
            // element index + 1 is removed on each pass, so with five tiles and index 1, three
            // tiles go and two remain.
            if (selectedTiles.contains(tile)) {
              final int index = selectedTiles.indexOf(tile);
              for (int i = index + 1, size = selectedTiles.size(); i < size; ++i) {
                Tile t = selectedTiles.get(index + 1);
                t.setSelected(false);
                selectedTiles.remove(t);
              }
              lastSelectedTile = tile;
            } else if (Math.abs(tile.getCol() - lastSelectedTile.getCol()) <= 1
                && Math.abs(tile.getRow() - lastSelectedTile.getRow()) <= 1) {
              tile.setSelected(true);
              selectedTiles.add(tile);
              lastSelectedTile = tile;
            }
          }
          return true;
        }
      }
    }
    return true;
  }

}

/*
 * Cuts the current level's picture into a grid of cols by rows tiles, shuffles them with random
 * legal slides, and lets taps slide a tile into the blank cell. The tiles array is indexed by grid
 * cell (row * cols + col); swapTiles keeps each tile's start coordinates matching its cell, and
 * blankPos tracks the blank cell. The board size comes from the screen width and from the height
 * left after the container and banner. After each tap isSolved compares every tile's start and end
 * positions and sets Puzzle8Main.solved for the host's timer. setupBoard must run before drawing
 * or touch can do anything, and release frees the bitmaps.
 */
package com.bradezo.gamespack.puzzle8;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.dots.solver.BitmapTile;

import java.util.Random;

import l5.AppGlobals;

public class Puzzle8View extends View {
    /**
     * Static so that Puzzle8Main's timer can reach it through getAppContext; each constructor sets
     * it and Puzzle8Main.onDestroy clears it.
     */
    public static Context context;
    int cols;
    int rows;
    int tileCount;
    /**
     * The tile whose id equals this value, tileCount - 1, is the blank: onDraw skips it and the
     * adjacency checks look for it.
     */
    int blankValue;

    int tileWidth;
    int tileHeight;
    /**
     * pixels holds the whole scaled picture row by row; tileBuffer holds one tile's pixels while
     * they are copied out.
     */
    int[] pixels;
    int[] tileBuffer;
    Bitmap[] tileBitmaps;

    int boardWidth;
    static int boardHeight;

    /**
     * Indexed by grid cell and reordered by swapTiles; homePositions and targetPositions keep the
     * order in which tiles were created.
     */
    private BitmapTile[] tiles;
    private Point[] homePositions;
    private Point[] targetPositions;
    /**
     * isAdjacentToBlank overwrites this whenever it finds the blank, so its value before a move
     * does not matter.
     */
    int blankPos;
    Random random;

    public Puzzle8View(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        setFocusable(true);
        setFocusableInTouchMode(true);
        random = new Random();
    }

    public static Context getAppContext() {
        return Puzzle8View.context;
    }

    /**
     * A tile is in place when its start coordinates equal its end coordinates, and the board is
     * solved when every tile is. Null arrays, as after release, give false.
     */
    private boolean isSolved() {
        try {
            for (int i = 0; i < tileCount; i++) {
                BitmapTile tile = tiles[i];
                if (tile.getStartX() != tile.getEndX()) {
                    return false;
                }
                if (tile.getStartY() != tile.getEndY()) {
                    return false;
                }
            }
            return true;
        } catch (NullPointerException e) {
            return false;
        }
    }

    private void splitImageIntoTiles() {
        Bitmap.Config config = Bitmap.Config.RGB_565;
        BitmapTile.resetInstanceCount();
        try {
            Bitmap image = BitmapFactory.decodeResource(getResources(), Puzzle8Main.imageResId);
            if (image != null) {
                // createScaledBitmap can return the source bitmap itself when the size already
                // matches, so the original is recycled only when a new bitmap was made.
                Bitmap scaled = Bitmap.createScaledBitmap(image, boardWidth, boardHeight, true);
                if (scaled != image) {
                    image.recycle();
                }
                int offset = 0;
                // getPixels uses stride boardWidth, so pixel (x, y) lands at y * boardWidth + x.
                scaled.getPixels(pixels, offset, boardWidth, 0, 0, boardWidth, boardHeight);
                scaled.recycle();

                int source = 0;
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < cols; col++) {
                        int tileId = row * cols + col;
                        // Top-left pixel of the tile: with boardWidth 1080, tileWidth 360 and
                        // tileHeight 595, row 1 column 2 starts at 720 + 595 * 1080 = 643320. Each
                        // pass below copies one tile row, then steps down one board row.
                        source = col * tileWidth + row * tileHeight * boardWidth;
                        offset = 0;
                        for (int y = 0; y < tileHeight; y++) {
                            System.arraycopy(pixels, source, tileBuffer, offset, tileWidth);
                            offset += tileWidth;
                            source += boardWidth;
                        }
                        // RGB_565 stores 2 bytes per pixel and has no alpha.
                        tileBitmaps[tileId] = Bitmap.createBitmap(tileBuffer, tileWidth, tileHeight, config);
                        Point homePos = new Point();
                        homePos.x = col * tileWidth;
                        homePos.y = row * tileHeight;
                        homePositions[tileId] = homePos;
                        // Home and target are the same Point, so each tile's target is its cell in
                        // the unshuffled picture.
                        targetPositions[tileId] = homePos;
                    }
                }
                // Tiles are created in cell order after resetInstanceCount, then shuffled starting
                // from the solved layout.
                for (int i = 0; i < tileCount; i++) {
                    tiles[i] = new BitmapTile(tileBitmaps[i], homePositions[i], targetPositions[i]);
                }
                shuffle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Swaps the tiles in two cells and also swaps their start coordinates, so the positions stay
     * with the cells. Example: if cell 0 at (0,0) holds A and cell 1 at (360,0) holds B, then
     * afterwards B is in cell 0 drawn at (0,0) and A is in cell 1 drawn at (360,0).
     */
    private void swapTiles(int pos1, int pos2) {
        Point tempPoint;
        tempPoint = new Point();
        BitmapTile tempTile = tiles[pos1];
        tiles[pos1] = tiles[pos2];
        tiles[pos2] = tempTile;

        tempPoint.x = tiles[pos1].getStartX();
        tempPoint.y = tiles[pos1].getStartY();
        tiles[pos1].setStartX(tiles[pos2].getStartX());
        tiles[pos1].setStartY(tiles[pos2].getStartY());

        tiles[pos2].setStartX(tempPoint.x);
        tiles[pos2].setStartY(tempPoint.y);
    }

    /**
     * Walks the arrays using the rows and cols from the last setupBoard, recycling each tile
     * bitmap and tile before it drops the arrays.
     */
    public void release() {
        pixels = null;
        tileBuffer = null;

        homePositions = null;
        targetPositions = null;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int i = row * cols + col;
                Bitmap bitmap = tileBitmaps[i];
                if (bitmap != null) {
                    bitmap.recycle();
                    tileBitmaps[i] = null;
                }
                BitmapTile tile = tiles[i];
                if (tile != null) {
                    tile.recycle();
                    tiles[i] = null;
                }
            }
        }
        tileBitmaps = null;
        tiles = null;
        random = null;
    }

    // Shuffles by making 100 random legal moves, so the board stays solvable.
    public void shuffle() {
        // release drops random, and setupBoard may run again after it.
        if (random == null) {
            random = new Random();
        }
        // Only points next to the blank count, so the loop runs until 100 slides have been made.
        int counter = 0;
        while (counter < 100) {
            int x = random.nextInt(cols * tileWidth);
            int y = random.nextInt(rows * tileHeight);
            int cellX = x / tileWidth;
            // Uses the same pixel-to-cell mapping as onTouchEvent, so a random point on a tile
            // stands in for a tap.
            int cellY = y / tileHeight;
            if (isAdjacentToBlank(cellX, cellY)) {
                // isAdjacentToBlank has just set blankPos to the blank's cell; after the swap the
                // blank sits in the chosen cell.
                swapTiles(blankPos, (cellY * cols) + cellX);
                blankPos = (cellY * cols) + cellX;
                counter++;
            }
        }
    }

    /**
     * Reads the level size and screen from Puzzle8Main and rebuilds every array, but only once
     * Puzzle8Main.boardContainer is set. A NullPointerException is swallowed, which can leave the
     * board partly built.
     */
    public void setupBoard() {
        try {
            if (Puzzle8Main.boardContainer != null) {
                rows = Puzzle8Main.rowCount;
                cols = Puzzle8Main.colCount;
                tileCount = rows * cols;
                blankValue = tileCount - 1;
                tiles = new BitmapTile[tileCount];
                homePositions = new Point[tileCount];
                targetPositions = new Point[tileCount];
                tileBitmaps = new Bitmap[tileCount];
                Puzzle8Main.imageResId = AppGlobals.secondPictureIds.get((Puzzle8Main.imageIndex % AppGlobals.secondPictureIds.size()));

                ViewGroup.LayoutParams params = Puzzle8Main.boardContainer.getLayoutParams();
                // Example: a 1920px-tall screen with a 135px container and no banner gives 1785px.
                boardHeight = Puzzle8Main.displayMetrics.heightPixels - params.height - Puzzle8Main.bannerHeight;
                boardWidth = Puzzle8Main.displayMetrics.widthPixels;

                pixels = new int[boardWidth * boardHeight];
                tileWidth = boardWidth / cols;
                // Integer division: with 1785px and 4 rows, tileHeight is 446, and the leftover
                // pixel row gets no tile.
                tileHeight = boardHeight / rows;
                tileBuffer = new int[tileWidth * tileHeight];
                splitImageIntoTiles();
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Checks the left, right, upper and lower neighbours in that order and records the blank's
     * cell in blankPos. Example with 3 columns: for (1,1) the left neighbour is cell 3. A column
     * past the last returns false at once; on these boards a row past the last reaches an index
     * beyond the array, which is caught and gives false.
     */
    boolean isAdjacentToBlank(int x, int y) {
        boolean success = false;
        if (x >= cols) {
            return false;
        }
        try {
            if (x > 0) {
                int other = y * cols + x - 1;
                if (blankValue == tiles[other].getId()) {
                    blankPos = y * cols + x - 1;
                    return true;
                }
            }
            if (x < cols - 1) {
                int other = y * cols + x + 1;
                if (blankValue == tiles[other].getId()) {
                    blankPos = y * cols + x + 1;
                    return true;
                }
            }
            if (y > 0) {
                if (blankValue == tiles[(y - 1) * cols + x].getId()) {
                    blankPos = (y - 1) * cols + x;
                    return true;
                }
            }
            if (y < rows - 1) {
                if (blankValue == tiles[(y + 1) * cols + x].getId()) {
                    blankPos = (y + 1) * cols + x;
                    return true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Black fills the background, and the blank cell stays black because its tile is
            // skipped.
            canvas.drawColor(Color.BLACK);
            for (int i = 0; i < tileCount; i++) {
                BitmapTile tile = tiles[i];
                if (tile.getId() == blankValue) {
                    continue;
                }
                // Exceptions are swallowed here, for example when release has set tiles to null
                // while tileCount is still set.
                canvas.drawBitmap(tile.getBitmap(), tile.getStartX(), tile.getStartY(), null);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Only lifting the finger moves a tile. Returning true for every event keeps the gesture
        // coming to this view until ACTION_UP.
        if (action == MotionEvent.ACTION_UP) {
            // Converts pixels to a cell: with tileWidth 360, x = 750 falls in column 2.
            x = x / tileWidth;
            y = y / tileHeight;
            try {
                if (isAdjacentToBlank(x, y)) {
                    swapTiles(blankPos, (y * cols) + x);
                    blankPos = (y * cols) + x;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // Checked after every lift, whether or not a tile moved; Puzzle8Main's timer reads the
            // flag.
            if (isSolved()) {
                Puzzle8Main.solved = true;
            }
        }
        invalidate();
        return true;
    }
}

/*
 * Cuts one drawable into a grid of tile bitmaps, shuffles and turns them, and lets the player swap
 * tiles by dragging and turn them by tapping. setupBoard reads the grid size and screen metrics
 * from RotatePuzzleMain, sizes the arrays and calls sliceImage, which builds RotatedBitmapTile
 * objects and then calls shuffle. onTouchEvent updates the drag fields and tile positions, and
 * onDraw paints the tiles and applies a quarter turn queued by a tap. After a swap or turn,
 * isSolved requires every tile to sit at its home position with rotation 0, and a pass sets
 * RotatePuzzleMain.levelComplete.
 */
package com.bradezo.gamespack.rotate_puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.dots.solver.RotatedBitmapTile;

import java.util.Random;

import l5.AppGlobals;

// ============================================================
// Rotate Puzzle View
// Pieces are swapped by dragging and rotated by tapping
// ============================================================
public class RotatePuzzleView extends View {
    public static Context context;
    /**
     * Height in pixels of the scaled image; setupBoard sets it to the screen width, so the board
     * is square.
     */
    static int viewSize;
    /**
     * Vertical pixel shift added to every tile's home row, centring the board in the space left
     * between the hint button and the ad.
     */
    static int offsetY;

    // Grid settings
    int rows, cols;
    int boardSize;
    /**
     * pieceWidth is boardSize / rows and pieceHeight is viewSize / cols; remainder pixels at the
     * right and bottom belong to no tile.
     */
    int pieceWidth, pieceHeight;
    int pieceCount;

    // Drag state
    private int selectedIndex;
    private int targetIndex;
    private final static int DRAG_STATE_NONE = 0;
    private final static int DRAG_STATE_ACTIVE = 1;
    int dragState = DRAG_STATE_NONE;
    /**
     * Distance from the touch point to the tile's top-left corner at touch-down, subtracted on
     * each move so the tile does not jump under the finger.
     */
    int dragOffsetX, dragOffsetY;
    /**
     * Position the dragged tile held at touch-down; it is restored on a tap and handed to the
     * other tile on a swap.
     */
    int originX, originY;
    public boolean rotatePending = false;

    // Image data
    int[] pixels, pieceBuffer;
    Bitmap[] pieceBitmaps;
    private RotatedBitmapTile[] pieces;
    private Point[] targets;  // Target positions (fixed baseline)
    private Point[] slots;    // Slot positions

    Random random;

    // ============================================================
    // Constructor
    // ============================================================
    public RotatePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RotatePuzzleView.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        random = new Random();
    }

    public static Context getAppContext() {
        return RotatePuzzleView.context;
    }

    // ============================================================
    // Solved check
    // ============================================================
    private boolean isSolved() {
        // The first tile that is off its home position or has a nonzero rotation ends the loop
        // with false.
        for (int i = 0; i < pieceCount; i++) {
            RotatedBitmapTile piece = pieces[i];
            if (piece.getStartX() != piece.getEndX() ||
                    piece.getStartY() != piece.getEndY()) {
                return false;
            }
            if (piece.getRotation() != 0) {
                return false;
            }
        }
        return true;
    }

    // ============================================================
    // Rotate bitmap
    // ============================================================
    public static Bitmap rotateBitmap(RotatedBitmapTile piece) {
        // Each call returns a new bitmap turned a quarter clockwise from the tile's current one,
        // so callers advance the tile's rotation by 90 alongside it.
        Bitmap source = piece.getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);
    }

    // ============================================================
    // Slice image into pieces
    // ============================================================
    private void sliceImage() {
        selectedIndex = 0;
        targetIndex = 0;

        // Reset before new tiles are built; tile ids are later used directly as indices into
        // pieces.
        RotatedBitmapTile.resetInstanceCount();

        try {
            Bitmap image = BitmapFactory.decodeResource(getResources(),
                    RotatePuzzleMain.imageRes);
            if (image != null) {
                // Scaled to boardSize by viewSize so it fills the pixel buffer; the source is
                // recycled only when createScaledBitmap returned a different object, since it can
                // return the same one.
                Bitmap scaled = Bitmap.createScaledBitmap(image, boardSize,
                        viewSize, true);
                if (scaled != image) {
                    image.recycle();
                }

                // Extract pixels
                scaled.getPixels(pixels, 0, boardSize, 0, 0, boardSize, viewSize);
                scaled.recycle();

                // Slice into pieces
                for (int c = 0; c < cols; c++) {
                    for (int r = 0; r < rows; r++) {
                        // r walks across and c walks down, so rows counts tiles per row; with rows
                        // 4, r = 1 and c = 2 give index 9.
                        int index = c * rows + r;

                        // Start pixel is x = r * pieceWidth plus y = c * pieceHeight rows of
                        // boardSize; with tiles of 270 and boardSize 1080, r = 1, c = 2 gives 270
                        // + 2 * 270 * 1080 = 583470.
                        int srcIndex = (r * pieceWidth) + (c * pieceHeight * boardSize);
                        int tgtIndex = 0;

                        for (int y = 0; y < pieceHeight; y++) {
                            System.arraycopy(pixels, srcIndex, pieceBuffer,
                                    tgtIndex, pieceWidth);
                            tgtIndex += pieceWidth;
                            srcIndex += boardSize;
                        }

                        pieceBitmaps[index] = Bitmap.createBitmap(pieceBuffer,
                                pieceWidth, pieceHeight, Bitmap.Config.RGB_565);

                        Point target = new Point(r * pieceWidth,
                                offsetY + c * pieceHeight);
                        targets[index] = target;
                        slots[index] = target;
                    }
                }

                // Create game pieces
                for (int i = 0; i < pieceCount; i++) {
                    pieces[i] = new RotatedBitmapTile(pieceBitmaps[i],
                            targets[i], slots[i]);
                }

                shuffle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ============================================================
    // Swap pieces
    // ============================================================
    private void swapPieces(int fromIndex, int toIndex, int returnX, int returnY, boolean swapBack) {
        // Holds the position the to-tile receives; with swapBack it is read from the from-tile
        // before that tile's start is overwritten.
        Point temp = new Point();

        // swapBack exchanges the two tiles' current starts; without it the to-tile gets the given
        // position, used when the from-tile has been dragged off its own start.
        if (swapBack) {
            temp.x = pieces[fromIndex].getStartX();
            temp.y = pieces[fromIndex].getStartY();
        } else {
            temp.x = returnX;
            temp.y = returnY;
        }

        pieces[fromIndex].setStartX(pieces[toIndex].getStartX());
        pieces[fromIndex].setStartY(pieces[toIndex].getStartY());

        pieces[toIndex].setStartX(temp.x);
        pieces[toIndex].setStartY(temp.y);
    }

    // ============================================================
    // Release all resources
    // ============================================================
    public void release() {
        pixels = null;
        pieceBuffer = null;
        targets = null;
        slots = null;

        for (int c = 0; c < cols; c++) {
            for (int r = 0; r < rows; r++) {
                int i = (c * rows) + r;

                if (pieceBitmaps[i] != null) {
                    pieceBitmaps[i].recycle();
                    pieceBitmaps[i] = null;
                }

                if (pieces[i] != null) {
                    pieces[i].recycle();
                    pieces[i] = null;
                }
            }
        }

        pieceBitmaps = null;
        pieces = null;
        random = null;
    }

    // ============================================================
    // Shuffle piece positions and rotate random pieces
    // ============================================================
    public void shuffle() {
        // Shuffle positions
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < cols; j++) {
                // fromIndex = i * cols + j visits each index once, while toIndex is random in the
                // same range, so some tiles move several times and others may not move.
                int fromIndex = (i * cols) + j;
                int randX = random.nextInt(rows);
                int randY = random.nextInt(cols);
                int toIndex = (randX * cols) + randY;

                if (fromIndex != toIndex) {
                    swapPieces(fromIndex, toIndex,
                            pieces[fromIndex].getStartX(),
                            pieces[fromIndex].getStartY(), true);
                }
            }

        // Rotate pieces
        for (int i = 0; i < RotatePuzzleMain.levelTable[RotatePuzzleMain.levelIndex][2]; i++) {
            // The number of turns comes from column 2 of the current level's row in
            // RotatePuzzleMain.levelTable; one tile can be picked more than once.
            int randX = random.nextInt(rows);
            int randY = random.nextInt(cols);
            int index = (randX * cols) + randY;
            pieces[index].setRotation(pieces[index].getRotation() + 90);
            pieces[index].setBitmap(rotateBitmap(pieces[index]));
        }
    }

    // ============================================================
    // Setup board
    // ============================================================
    public void setupBoard() {
        try {
            // The hint button's layout height feeds the vertical offset, so setup waits until it
            // exists; a null below is swallowed and leaves the board unbuilt.
            if (RotatePuzzleMain.hintButton != null) {
                // cols takes gridRows and rows takes gridCols, matching sliceImage's use of rows
                // across and cols down.
                cols = RotatePuzzleMain.gridRows;
                rows = RotatePuzzleMain.gridCols;
                pieceCount = rows * cols;

                pieces = new RotatedBitmapTile[pieceCount];
                targets = new Point[pieceCount];
                slots = new Point[pieceCount];
                pieceBitmaps = new Bitmap[pieceCount];

                // The modulo wraps the image index around the drawable list: index 7 with 5
                // drawables picks entry 2.
                RotatePuzzleMain.imageRes = AppGlobals.pieceDrawables.get(RotatePuzzleMain.imageIndex % AppGlobals.pieceDrawables.size());

                // Board size based on screen minus hint button
                ViewGroup.LayoutParams params = RotatePuzzleMain.hintButton.getLayoutParams();
                boardSize = RotatePuzzleMain.displayMetrics.widthPixels;
                viewSize = RotatePuzzleMain.displayMetrics.widthPixels;
                // Example: height 1920, hint button 150, viewSize 1080 and ad 150 give offsetY =
                // (1920 - 150 - 1080 - 150) / 2 = 270.
                offsetY = (RotatePuzzleMain.displayMetrics.heightPixels - params.height - viewSize - RotatePuzzleMain.adHeight) / 2;
                pixels = new int[boardSize * viewSize];
                pieceWidth = boardSize / rows;
                pieceHeight = viewSize / cols;
                pieceBuffer = new int[pieceWidth * pieceHeight];

                sliceImage();
            }
        } catch (NullPointerException ex) {
            // Ignore
        }
    }

    // ============================================================
    // Drawing
    // ============================================================
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            canvas.drawColor(0xFF68C5DC);

            // The selected tile is skipped here and painted last, so it stays on top while
            // dragged.
            for (int i = 0; i < pieceCount; i++) {
                if (i != selectedIndex) {
                    RotatedBitmapTile piece = pieces[i];
                    canvas.drawBitmap(piece.getBitmap(), piece.getStartX(), piece.getStartY(), null);
                }
            }

            if (rotatePending == true) {
                // The queued turn is applied here; isSolved runs after the angle changes and
                // before the bitmap is rotated, and only a pass sets levelComplete.
                pieces[selectedIndex].setRotation(pieces[selectedIndex].getRotation() + 90);
                rotatePending = false;
                if (isSolved()) {
                    RotatePuzzleMain.levelComplete = true;
                }
                pieces[selectedIndex].setBitmap(rotateBitmap(pieces[selectedIndex]));
            }

            canvas.drawBitmap(pieces[selectedIndex].getBitmap(),
                    pieces[selectedIndex].getStartX(), pieces[selectedIndex].getStartY(), null);
        } catch (Exception ex) {
            // Ignore
        }
    }

    // ============================================================
    // Touch handling
    // ============================================================
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int cmd = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (cmd == MotionEvent.ACTION_DOWN) {
            try {
                // A new tile is picked only when no drag is active: the first tile in index order
                // whose bounds strictly contain the touch, so a touch exactly on an edge selects
                // none.
                if (dragState == DRAG_STATE_NONE) {
                    for (int i = 0; i < pieceCount; i++) {
                        RotatedBitmapTile piece = pieces[i];

                        if (x > piece.getStartX() && (x < piece.getStartX() + piece.getWidth()) &&
                                y > piece.getStartY() && (y < piece.getStartY() + piece.getHeight())) {

                            selectedIndex = piece.getId();
                            originX = piece.getStartX();
                            originY = piece.getStartY();
                            dragOffsetX = x - originX;
                            dragOffsetY = y - originY;

                            dragState = DRAG_STATE_ACTIVE;
                            break;
                        }
                    }
                }
            } catch (NullPointerException ex) {}
        } else if (cmd == MotionEvent.ACTION_MOVE) {
            try {
                if (dragState == DRAG_STATE_ACTIVE) {
                    // The tile's start follows the finger directly and matches no slot until
                    // ACTION_UP resolves the drop.
                    pieces[selectedIndex].setStartX(x - dragOffsetX);
                    pieces[selectedIndex].setStartY(y - dragOffsetY);
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        } else if (cmd == MotionEvent.ACTION_UP) {
            try {
                if (dragState == DRAG_STATE_ACTIVE) {
                    targetIndex = selectedIndex;

                    for (int i = 0; i < pieceCount; i++) {
                        RotatedBitmapTile piece = pieces[i];

                        if (piece.getId() != selectedIndex &&
                                x > piece.getStartX() &&
                                x < (piece.getStartX() + piece.getWidth()) &&
                                y > piece.getStartY() &&
                                y < (piece.getStartY() + piece.getHeight())) {

                            targetIndex = piece.getId();
                            break;
                        }
                    }

                    boolean placed = true;
                    // A drop on another tile swaps them: the dragged tile takes that tile's start
                    // and that tile moves to originX, originY.
                    if (selectedIndex != targetIndex) {
                        if (pieces[selectedIndex].getStartX() != originX ||
                                pieces[targetIndex].getStartY() != originY) {
                            swapPieces(selectedIndex, targetIndex, originX, originY, false);
                        } else {
                            // Nothing moved: skip the solved check
                            placed = false;
                        }
                    } else {
                        // A drop over no other tile, including a plain tap, snaps the tile back
                        // and queues a quarter turn that the next onDraw applies.
                        pieces[selectedIndex].setStartX(originX);
                        pieces[selectedIndex].setStartY(originY);
                        rotatePending = true;
                    }

                    // After a tap the check runs before the queued turn is applied; onDraw checks
                    // again once the turn is made.
                    if (placed && isSolved()) {
                        RotatePuzzleMain.levelComplete = true;
                    }

                    dragState = DRAG_STATE_NONE;
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        invalidate();
        return true;
    }
}

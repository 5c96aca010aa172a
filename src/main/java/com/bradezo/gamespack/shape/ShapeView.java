/*
 * Implements a picture puzzle View. The picture is scaled to a board, cut into a grid of cells,
 * and cells are merged into draggable groups by how much of each cell the picture covers.
 * loadBoardBitmap reads the board pixels and then calls connectPieces, sliceBitmaps and
 * scatterGroups in that order: groups and their bounding boxes must exist before cells are sliced
 * and before groups are scattered into the band below the board. onTouchEvent picks a group at a
 * painted pixel, drags it, and snaps and locks it within 5 pixels of its home. When every group is
 * home, the static ShapeMain flags that ask for sound and music are set.
 */
package com.bradezo.gamespack.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Random;

import app.dots.solver.BitmapSampler;
import app.dots.solver.BitmapTile;

public class ShapeView extends View {

    /**
     * Queue of PieceIndex entries for cells whose covered fraction is above zero but below
     * ShapeMain.minGroupArea; createPieces fills it and connectPieces drains it.
     */
    protected LinkedList pendingQueue;
    /**
     * Group list whose position always equals the group's id, because each new Group is numbered
     * with groupCount and appended at once; tryJoin and the drawing and picking code look groups
     * up by that number.
     */
    protected LinkedList groups;
    int lastTouchX;
    int lastTouchY;
    /**
     * One Piece per grid cell in row-major order, index row * columns + column.
     */
    private Piece[] cells;
    int rows;
    int columns;
    int cellCount;
    int boardWidth;
    /**
     * Static, so every instance shares it; initBoard sets it to two thirds of the height left
     * below the swatch view and the ad.
     */
    static int boardHeight;
    int cellWidth;
    int cellHeight;
    int cellPixelCount;
    /**
     * ARGB pixels of the scaled board bitmap, row-major with a stride of boardWidth; a zero value
     * counts as empty in createPieces.
     */
    int[] boardPixels;
    /**
     * Scratch buffer of one cell's size, reused by sliceBitmaps for copying and by pickGroup for
     * reading a piece back.
     */
    int[] pieceBuffer;
    Bitmap boardBitmap;
    Matrix boardMatrix;
    Bitmap[] cellBitmaps;
    private BitmapTile[] pieceDrawables;
    /**
     * sliceBitmaps stores the same Point object in both arrays for each cell.
     */
    private Point[] piecePositions;
    private Point[] pieceOrigins;
    Random random;
    private ViewGroup.LayoutParams layoutParams;

    /**
     * Bit values for Piece flags; a set bit means the picture reaches that inner edge of the cell
     * and so may continue into the neighbour.
     */
    final int flagTop = 1;
    final int flagBottom = 2;
    final int flagLeft = 4;
    final int flagRight = 8;
    public static Context appContext;

    /**
     * Index of the group drawn last; it is not cleared on release, so the last dragged group stays
     * on top.
     */
    private int selectedGroup;
    /**
     * 0 while idle, 1 while a group picked on ACTION_DOWN is being dragged.
     */
    int dragState = 0;
    /**
     * Number of groups; connectPieces relies on loadBoardBitmap resetting it to 0 first.
     */
    private int groupCount = 0;

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }


    /**
     * Builds pieces and groups, merges the small pieces, then sets each group's bounding box, home
     * position and the offset of every member piece from the box's top-left corner.
     */
    private void connectPieces() {
        cells = new Piece[cellCount];
        pendingQueue = new LinkedList();
        groups = new LinkedList();

        createPieces();

        // pieces below the area threshold are merged into a neighbouring group; once every
        // piece left has failed to join since the last join, they stay without a group
        int unjoined = 0;
        // A piece raised above the threshold as the second piece of a join may still be queued;
        // when dequeued it fails the area test and just leaves the queue without touching
        // unjoined.
        while (unjoined < pendingQueue.size()) {
            PieceIndex pieceIndex = (PieceIndex)pendingQueue.removeFirst();
            int n = pieceIndex.getIndex();
            if (cells[n].getArea() < ShapeMain.minGroupArea) {
                boolean joined = false;
                // Neighbours are tried in the order right, bottom, left, top, and only across an
                // edge the piece's own pixels reach.
                if ((cells[n].getFlags() & flagRight) != 0) {
                    joined = tryJoin(n, n + 1);
                }
                if (!joined && (cells[n].getFlags() & flagBottom) != 0) {
                    joined = tryJoin(n, n + columns);
                }
                if (!joined && (cells[n].getFlags() & flagLeft) != 0) {
                    joined = tryJoin(n, n - 1);
                }
                if (!joined && (cells[n].getFlags() & flagTop) != 0) {
                    joined = tryJoin(n, n - columns);
                }
                if (!joined) {
                    pendingQueue.addLast(pieceIndex);
                    unjoined++;
                } else {
                    unjoined = 0;
                }
            }
        }
        // Ungrouped pieces are skipped entirely here, and onDraw draws only grouped pieces.
        for (int k = 0; k < groupCount; k++) {
            Group group = (Group)groups.get(k);
            int minX      = Piece.getX( cells[group.getPieceIndex(0)]);
            int minY      = Piece.getY( cells[group.getPieceIndex(0)]);
            // Piece.getHeight holds the largest column index that has a pixel, so this is a right
            // edge; getWidth holds the largest row index. A piece at x 154 with getHeight 100
            // gives maxX 254.
            int maxX      = Piece.getX( cells[group.getPieceIndex(0)]) + Piece.getHeight( cells[group.getPieceIndex(0)]);
            int maxY      = Piece.getY( cells[group.getPieceIndex(0)]) + Piece.getWidth( cells[group.getPieceIndex(0)]);
            for (int i = 1; i < group.getPieceCount(); i++) {
                if (minX > Piece.getX( cells[group.getPieceIndex(i)]))
                    minX = Piece.getX( cells[group.getPieceIndex(i)]);
                if (minY > Piece.getY( cells[group.getPieceIndex(i)]))
                    minY = Piece.getY( cells[group.getPieceIndex(i)]);
                if (maxX < Piece.getX( cells[group.getPieceIndex(i)]) + Piece.getHeight( cells[group.getPieceIndex(i)]))
                    maxX = Piece.getX( cells[group.getPieceIndex(i)]) + Piece.getHeight( cells[group.getPieceIndex(i)]);
                if (maxY < Piece.getY( cells[group.getPieceIndex(i)]) + Piece.getWidth( cells[group.getPieceIndex(i)]))
                    maxY = Piece.getY( cells[group.getPieceIndex(i)]) + Piece.getWidth( cells[group.getPieceIndex(i)]);
            }
            group.setWidth(maxX - minX);
            group.setHeight(maxY - minY);
            group.setX(minX);
            group.setY(minY);
            // The position computed here is the solved position; isSolved compares against it
            // after scatterGroups moves the group.
            group.setTargetX(minX);
            group.setTargetY(minY);

            // Offsets let onDraw and pickGroup place each piece from the group's current x and y.
            for (int i = 0; i < group.getPieceCount(); i++) {
                cells[group.getPieceIndex(i)].setOffsetX(Piece.getX( cells[group.getPieceIndex(i)]) - minX);
                cells[group.getPieceIndex(i)].setOffsetY(Piece.getY( cells[group.getPieceIndex(i)]) - minY);
            }
        }
    }

    /**
     * Returns true when piece1 gained a group. If piece2 is already large it must already have a
     * group, since every piece at or above the threshold got one in createPieces or in an earlier
     * join.
     */
    private boolean tryJoin(int piece1, int piece2) {
        // join piece1 to piece 2
        if (cells[piece2].getArea() >= ShapeMain.minGroupArea) {
            // Valid because a group's id is its position in groups.
            Group group = (Group)groups.get(cells[piece2].getGroupId());
            group.addPiece(piece1);
            // Raising the area just above the threshold lets later small pieces join through this
            // one.
            cells[piece1].setArea((float) (ShapeMain.minGroupArea + .01));
            cells[piece1].setGroupId(cells[piece2].getGroupId());

            return true;
        } else if (cells[piece2].getGroupId() == -1) {
            // Two small ungrouped pieces form a new group only if together they reach the
            // threshold; with a threshold of 0.5, pieces of 0.2 and 0.35 join (0.55), but 0.2 and
            // 0.25 do not.
            if (cells[piece2].getArea() + cells[piece1].getArea() >= ShapeMain.minGroupArea) {
                Group group = new Group(groupCount);
                groups.add(group);
                group.addPiece(piece1);
                cells[piece1].setGroupId(groupCount);
                groupCount++;
                group.addPiece(piece2);
                cells[piece2].setArea((float) (ShapeMain.minGroupArea + .01));
                cells[piece2].setGroupId(cells[piece1].getGroupId());
                return true;
            }
        }
        // Also reached when piece2 is small but already grouped, or empty, or too small combined.
        return false;
    }

    /**
     * True when every group sits at its target; with zero groups it returns true.
     */
    private boolean isSolved() {
        for (int k = 0; k < groupCount; k++) {
            Group group = (Group)groups.get(k);
            if ((group.getX() != group.getTargetX())
                    || (group.getY() != group.getTargetY())) {

                return false;
            }
        }

        return true;
    }

    /**
     * Scans each cell's pixels to set its position, edge flags, extents and covered fraction. A
     * cell that reaches the threshold opens its own group, and a smaller one with some coverage is
     * queued for merging.
     */
    private void createPieces() {
        for (int j = 0; j < rows; j++) {
            for (int k = 0; k < columns; k++) {
                int n = j * this.columns + k;
                // Index of the cell's top-left pixel in boardPixels; with boardWidth 1080,
                // cellWidth 154 and cellHeight 200, row 1 column 2 starts at 308 + 200 * 1080 =
                // 216308.
                int nstart = k * this.cellWidth + j * this.cellHeight * this.boardWidth;
                int inIndex;
                int inCount = 0;
                int xmax = 0;
                int ymax = 0;
                cells[n] = new Piece();
                cells[n].setX(k * this.cellWidth);
                cells[n].setY(j * this.cellHeight);
                for (int y = 0; y < this.cellHeight; y++) {
                    for (int x = 0; x < this.cellWidth; x++) {
                        inIndex = nstart + y * this.boardWidth + x;
                        // Any non-zero ARGB value counts as covered, including fully transparent
                        // pixels with colour bits set.
                        if (boardPixels[inIndex] != 0) {
                            inCount++;
                            if (x > xmax) { xmax = x; }
                            if (y > ymax) { ymax = y; }
                            if (x == 0) {
                                if (k != 0) {
                                    // if left edge is not straight
                                    Piece.addFlag(cells[n],flagLeft);
                                }
                            }
                            if (x == this.cellWidth - 1) {
                                if (k != this.columns - 1) {
                                    // if right edge is not straight
                                    Piece.addFlag(cells[n],flagRight);
                                }
                            }
                            if (y == 0) {
                                if (j != 0) {
                                    // if top edge is not straight
                                    Piece.addFlag(cells[n],flagTop);
                                }
                            }
                            if (y == this.cellHeight - 1) {
                                if (j != this.rows - 1) {
                                    // if bottom edge is not straight
                                    Piece.addFlag(cells[n],flagBottom);
                                }
                            }
                        }
                    }
                }
                // The largest column index is stored as spanY and the largest row index as spanX;
                // every reader in this class follows that crossing.
                cells[n].setSpanY(xmax);
                cells[n].setSpanX(ymax);
                // A cell whose pixels touch none of its inner edges keeps flags 0, so its area
                // stays 0 and it never gets a group, even if pixels lie inside it; on a 1 by 1
                // grid no cell can get a flag.
                if (cells[n].getFlags() != 0) {
                    // Covered fraction from 0 to 1; 15400 covered pixels in a 154 by 200 cell give
                    // 0.5.
                    cells[n].setArea(inCount / (float)this.cellPixelCount);
                    if (cells[n].getArea() >= ShapeMain.minGroupArea) {
                        Group group = new Group(groupCount);
                        groups.add(group);
                        group.addPiece(n);
                        cells[n].setGroupId(groupCount);
                        groupCount++;
                    } else if (cells[n].getArea() > 0) {
                        // Cells with zero coverage are neither grouped nor queued.
                        pendingQueue.add(new PieceIndex(n));
                    }
                }
            }
        }
    }

    /**
     * Draws the whole board bitmap through a SRC_IN colour filter, so every pixel the picture
     * covers takes the filter colour scaled by its alpha, giving a silhouette of where pieces
     * belong. Any drawing failure is swallowed.
     */
    private void drawShadow(Canvas canvas) {

        try {
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(0x80C0C0C0, PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(boardBitmap, boardMatrix, paint);
        } catch (Exception e) {
        }
    }

    /**
     * Re-reads the grid size and rebuilds the board through initBoard, which reloads the picture
     * and rescatters the groups.
     */
    public void pause() {
        this.rows = ShapeMain.gridRows;
        this.columns = ShapeMain.gridCols;
        this.cellCount = this.rows * this.columns;
        Log.w("Pause start\n", "");
        initBoard();
        Log.w("Pause end\n", "");
    }

    /**
     * Searches groups in index order and selects the first unlocked one that has a non-zero pixel
     * under the point, recording the point for dragging. Only the first piece whose box holds the
     * point is tested; if that pixel is empty, the search moves to the next group.
     */
    public boolean pickGroup(int x, int y) {
        for (int j = 0; j < groupCount; j++) {
            Group group = (Group)groups.get(j);
            Piece piece = cells[group.getPieceIndex(0)];
            // For perfect picking, we now test if the mouse is on a color pixel
            // but first we make sure it is within the bounding rectangle.
            // Note - group.getX, group.getY is it's bounding rectangle's top left
            // for adjusting, we have to use getOffsetX / Y to check pieces as well
            if (x < group.getX()) continue;
            // Group.getSpanX returns the width set in connectPieces.
            if (x >= group.getX() + group.getSpanX()) continue;
            if (y < group.getY()) continue;
            if (y >= group.getY() + group.getHeight()) continue;
            if (group.isLocked()) continue;
            int inIndex = -1;
            //check pieces
            for (int i = 0; i < group.getPieceCount(); i++) {
                piece = cells[group.getPieceIndex(i)];
                if (x - group.getX() < piece.getOffsetX()) continue;
                // A piece's horizontal extent is getSpanY and its vertical extent getSpanX, as set
                // in createPieces.
                if (x - group.getX() >= piece.getOffsetX() + piece.getSpanY()) continue;
                if (y - group.getY() < piece.getOffsetY()) continue;
                if (y - group.getY() >= piece.getOffsetY() +piece.getSpanX()) continue;
                inIndex = i;
                break;
            }
            if(inIndex == -1) {
                continue;
            } else {
                // Reads the top-left area of the piece bitmap, as wide as the piece's horizontal
                // extent and as tall as its vertical one, using that width as the stride; it fits
                // pieceBuffer because both extents are below the cell size.
                pieceDrawables[group.getPieceIndex(inIndex)].getBitmap().getPixels(pieceBuffer, 0, Piece.getHeight(piece), 0, 0, Piece.getHeight(piece), Piece.getWidth(piece));
                // With a horizontal extent of 150, local point (10, 3) reads index 10 + 3 * 150 =
                // 460.
                int pixelY = (y - group.getY() - piece.getOffsetY()) * Piece.getHeight(piece);
                if (pieceBuffer[x - group.getX() - piece.getOffsetX() + pixelY] != 0) {   // this is a color pixel, so group found
                    this.selectedGroup = j;
                    this.lastTouchX = x;
                    this.lastTouchY = y;

                    return  true;
                }
            }
        }

        return false;

    }

    /**
     * Releases bitmaps and drops all board state. It expects a completed initBoard, since it
     * dereferences the queues, arrays and board bitmap without checks; afterwards onDraw and
     * onTouchEvent fail into their catch blocks until the board is rebuilt.
     */
    public void recycleBoard() {

        boardPixels = null;
        pieceBuffer = null;
        piecePositions = null;
        pieceOrigins = null;

        for (int j = 0; j < rows; j++) {
            for (int k = 0; k < columns; k++) {
                int n = j * this.columns + k;
                if (cellBitmaps[n] != null) {
                    cellBitmaps[n].recycle();
                    cellBitmaps[n] = null;
                }
                if (pieceDrawables[n] != null) {
                    pieceDrawables[n].recycle();
                    pieceDrawables[n] = null;
                }
            }

        }
        cellBitmaps = null;
        pieceDrawables = null;
        random = null;
        boardMatrix = null;
        pendingQueue.clear();
        pendingQueue = null;
        groups.clear();
        groups = null;
        cells = null;
        boardBitmap.recycle();
        boardBitmap = null;
    }

    /**
     * Moves the selected group by the touch delta since the last event, then snaps and locks it
     * when both axes are within 5 pixels of its target.
     */
    public void dragGroup(int x, int y) {
        Group group = (Group)groups.get(selectedGroup);
        if (group.isLocked()) return;
        int newX = x - this.lastTouchX + group.getX();
        int newY = y - this.lastTouchY + group.getY();

        // Each axis is applied only while inside its limits, so a move past one limit still lets
        // the other axis move.
        if (newX > 0 && newX < boardWidth - 50) group.setX(newX);
        if (newY > 0 && newY < ShapeMain.screenHeight - 100) group.setY(newY);

        this.lastTouchX = x;
        this.lastTouchY = y;

        // Here we check for fit
        int deltaX = group.getX() - group.getTargetX();
        int deltaY = group.getY() - group.getTargetY();

        // A snap sets sfxPending for ShapeMain to act on, and locking makes later picks and drags
        // skip this group.
        if (deltaX >= -5 && deltaX <= 5 && deltaY >= -5 && deltaY <= 5) {
            group.setX(group.getTargetX());
            group.setY(group.getTargetY());
            ShapeMain.sfxPending = true;
            group.locked = true;
        }
    }

    /**
     * Copies each cell's rectangle out of boardPixels into its own bitmap, records the cell's
     * screen position beside or below the board, and wraps each bitmap and position in a
     * BitmapTile.
     */
    public void sliceBitmaps() {

        for (int j = 0; j < rows; j++) {
            for (int k = 0; k < columns; k++) {
                int n = j * this.columns + k;
                int nstart = k * this.cellWidth + j * this.cellHeight * this.boardWidth;
                int outIndex;
                int inIndex;
                for(int y = 0; y < this.cellHeight; y++) {
                    inIndex = nstart + y * this.boardWidth;
                    outIndex = y * this.cellWidth;
                    // Copies one row of the cell; the buffer's stride is cellWidth, while the
                    // board's is boardWidth.
                    System.arraycopy(boardPixels, inIndex, pieceBuffer, outIndex, this.cellWidth);
                }
                // Bitmap.createBitmap copies the colours, so pieceBuffer can be overwritten for
                // the next cell.
                cellBitmaps[n] = Bitmap.createBitmap(pieceBuffer, this.cellWidth, this.cellHeight, Bitmap.Config.ARGB_8888);
                Point point = new Point();

                // On a board taller than it is wide, cells are laid out to the right of it;
                // otherwise below it, in both cases with a 5-pixel gap.
                if (boardHeight > boardWidth) {
                    point.x = k * this.cellWidth + this.boardWidth + 5;
                    point.y = j * this.cellHeight;
                } else {
                    point.x = k * this.cellWidth;
                    point.y = j * this.cellHeight + this.boardHeight + 5;
                 }
                piecePositions[n] = point;
                pieceOrigins[n] = point;
            }
        }
        for (int i = 0; i < this.cellCount; i++) {
            pieceDrawables[i] = new BitmapTile(cellBitmaps[i], piecePositions[i], pieceOrigins[i]);
        }
    }

    /**
     * Gives each group a random top-left x across the board width and a y in the band from
     * boardHeight to 1.5 times boardHeight. The home position set in connectPieces is left
     * unchanged.
     */
    public void scatterGroups() {
        for (int k = 0; k < groupCount; k++) {
            Group group = (Group)groups.get(k);
            if (this.random == null) {
                this.random = new Random();
            }
            int distX = this.boardWidth - group.getSpanX();
            // Height of the band below the board; Random.nextInt needs it positive, which requires
            // boardHeight of at least 2.
            int distY = ((this.boardHeight) * 3)/2 - this.boardHeight ;
            if (distX > 0) {
                distX = this.random.nextInt(distX);
            } else {
                distX = 0;
            }

            // With boardHeight 600 the band is 300, so distY falls between 600 and 899.
            distY = this.boardHeight + this.random.nextInt(distY);
            // Keeps the group's bottom inside the band: a group 200 high drawn at 800 would end at
            // 1000, so it moves up to 700.
            if (distY + group.getHeight() > (this.boardHeight * 3)/2) {
                distY = (this.boardHeight * 3)/2 - group.getHeight();
            }
            group.setX(distX);
            group.setY(distY);
        }
    }

    public void initBoard() {
        View view = ShapeMain.selectedView;
        // Nothing is set up while there is no colour swatch view. Its height is subtracted below.
        if(view != null) {
            if (boardMatrix == null) {
                boardMatrix = new Matrix();
            }
            this.rows = ShapeMain.gridRows;
            this.columns = ShapeMain.gridCols;
            this.cellCount = this.rows * this.columns;
            pieceDrawables = new BitmapTile[this.cellCount];
            piecePositions = new Point[this.cellCount];
            pieceOrigins = new Point[this.cellCount];
            cellBitmaps = new Bitmap[this.cellCount];
            layoutParams = view.getLayoutParams();
            // The board takes two thirds of the height left below the swatch view and adHeight.
            // scatterGroups uses the band from boardHeight to 1.5 * boardHeight, which is the
            // remaining third. With 900 pixels left, boardHeight is 600 and groups land between y
            // 600 and 900.
            boardHeight = ((ShapeMain.displayMetrics.heightPixels - layoutParams.height - ShapeMain.adHeight)*2)/3;
            int widthPixels = ShapeMain.displayMetrics.widthPixels;
            boardWidth = widthPixels;
            boardPixels = new int[widthPixels * boardHeight];
            // Integer division, so leftover pixels are not in any cell; 1080 pixels over 7 columns
            // gives 154-pixel cells and 2 pixels spare.
            cellWidth = widthPixels / this.columns;
            cellHeight = boardHeight / this.rows;
            cellPixelCount = cellWidth * cellHeight;
            pieceBuffer = new int[cellPixelCount];
            loadBoardBitmap();
        }
    }

    /**
     * Decodes the current picture, scales it to exactly the board size, reads its pixels, then
     * builds groups, slices cells and scatters groups. Each step relies on state left by the one
     * before.
     */
    public void loadBoardBitmap() {

        BitmapTile.resetInstanceCount();
        try {
            boardBitmap = Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(getResources(), ShapeMain.currentPictureId, boardWidth, boardHeight), boardWidth, boardHeight, true);
            boardBitmap.getPixels(boardPixels, 0, boardWidth, 0, 0, boardWidth, boardHeight);
            groupCount = 0;
            connectPieces();
            sliceBitmaps();
            scatterGroups();
        } catch(OutOfMemoryError error) {
            // On OutOfMemoryError the whole sequence is retried once after a garbage collection
            // request; a second error is not caught here.
            System.gc();
            boardBitmap = Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(getResources(), ShapeMain.currentPictureId, boardWidth, boardHeight), boardWidth, boardHeight, true);
            boardBitmap.getPixels(boardPixels, 0, boardWidth, 0, 0, boardWidth, boardHeight);
            groupCount = 0;
            connectPieces();
            sliceBitmaps();
            scatterGroups();
        }
    }

    /**
     * Paints the background, the optional silhouette, every other group, and then the selected
     * group so that it lies on top. If groups is empty, looking up the selected group throws, and
     * the catch ends the frame after the other drawing.
     */
    @Override
    public void onDraw(Canvas canvas) {

        try {
            canvas.drawColor(ShapeMain.fillColor);
            if(ShapeMain.showShadow) {
                drawShadow(canvas);
            }
            for (int k = 0; k < groupCount; k++) {
                if (k == selectedGroup) continue;
                Group group = (Group)groups.get(k);
                int deltaX;
                int deltaY;
                for(int j = 0; j < group.getPieceCount(); j++) {
                    BitmapTile pieceDrawable = pieceDrawables[group.getPieceIndex(j)];
                    // Each piece is drawn at its group's current position plus its fixed offset
                    // within the group.
                    deltaX = group.getX() + cells[group.getPieceIndex(j)].getOffsetX();
                    deltaY = group.getY() + cells[group.getPieceIndex(j)].getOffsetY();
                    if (pieceDrawable != null) {
                        canvas.drawBitmap(pieceDrawable.getBitmap(), (float) deltaX, (float) deltaY, null);
                    }
                }
            }
            // This group must be drawn after the others to properly put it over the other pieces while dragging
            Group group = (Group)groups.get(selectedGroup);
            int deltaX;
            int deltaY;
            for(int j = 0; j < group.getPieceCount(); j++) {
                BitmapTile pieceDrawable = pieceDrawables[group.getPieceIndex(j)];
                deltaX = group.getX() + cells[group.getPieceIndex(j)].getOffsetX();
                deltaY = group.getY() + cells[group.getPieceIndex(j)].getOffsetY();
                if (pieceDrawable != null) {
                    canvas.drawBitmap(pieceDrawable.getBitmap(), (float) deltaX, (float) deltaY, null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs the drag cycle: a down event picks a group, move events drag it within the screen, and
     * an up event ends the drag and checks the whole puzzle. The view is redrawn after every
     * event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int motionEventAction = motionEvent.getAction();
        int x = (int)motionEvent.getX();
        int y = (int)motionEvent.getY();
        try {
            switch (motionEventAction) {

                case MotionEvent.ACTION_DOWN:
                    if (dragState == 0) {
                        if (pickGroup(x, y)) {
                            dragState = 1;
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (dragState == 1) {
                        Group group = (Group) groups.get(selectedGroup);
                        // Change since the last accepted touch; this is also what dragGroup adds
                        // to the group's position.
                        int offsetHeight = y - lastTouchY;
                        int offsetWidth = x - lastTouchX;
                        // Vertical movement is allowed only if the group's bottom stays inside the
                        // space below the swatch view. Horizontal movement is allowed only if the
                        // right edge overhangs the screen by less than 30 pixels. Passing
                        // lastTouchX or lastTouchY zeroes the blocked axis. When both axes are
                        // blocked, dragGroup is skipped and lastTouch is kept.
                        if (group.getY() + group.getHeight() + offsetHeight < ShapeMain.displayMetrics.heightPixels - layoutParams.height - ShapeMain.adHeight)
                            if (group.getX() + group.getSpanX() + offsetWidth - 5 * 6 < ShapeMain.displayMetrics.widthPixels) {
                                dragGroup(x, y);
                            } else {
                                dragGroup(lastTouchX, y);
                            }
                        else {
                            if (group.getX() + group.getSpanX() + offsetWidth - 5 * 6 < ShapeMain.displayMetrics.widthPixels) {
                                dragGroup(x, lastTouchY);
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Only a release that ends a drag checks the puzzle; musicPending is a static
                    // flag for ShapeMain to act on.
                    if (dragState == 1) {
                        if ((isSolved())) {
                            ShapeMain.musicPending = true;
                        }
                        dragState = 0;
                    }
                    break;
            }
            invalidate();
        } catch (Exception e) {
        }
        // Returning true keeps this view receiving the rest of the gesture, even when the touch
        // missed every group.
        return true;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * A set of pieces that move together, with its bounding box, current top-left position, solved
     * position and a lock set once it snaps home.
     */
    static public class Group {
        protected int groupId;
        protected LinkedList pieces;
        protected int pieceCount;
        protected int height;
        protected int width;
        protected int x;
        protected int y;
        protected int targetX;
        protected int targetY;
        /**
         * Written directly by dragGroup on a snap and never cleared by this class.
         */
        protected boolean locked;

        public Group(int groupNumber) {
            this.groupId = groupNumber;
            this.pieces = new LinkedList();
            this.pieceCount = 0;
            this.locked = false;
                        // The group keeps track of the pieces in it
        }
        public void addPiece(int pieceNumber) {
            pieces.add(new PieceIndex(pieceNumber));
            this.pieceCount ++;
        }
        public int getPieceIndex(int pieceNumber) {
            return ((PieceIndex)pieces.get(pieceNumber)).getIndex();
        }
        public int getPieceCount() {
            return this.pieceCount;
        }
        public int getHeight() {
            return this.height;
        }
        public int getX() {
            return this.x;
        }
        public int getY() {
            return this.y;
        }
        public int getTargetX() {
            return this.targetX;
        }
        public int getTargetY() {
            return this.targetY;
        }
        /**
         * Returns the bounding-box width, the counterpart of getHeight.
         */
        public int getSpanX() {
            return this.width;
        }
        public boolean isLocked() {
            return this.locked;
        }
        public void setHeight(int height) {
            this.height = height;
        }
        public void setX(int x) {
            this.x = x;
        }
        public void setY(int y) {
            this.y = y;
        }
        public void setTargetX(int x) {
            this.targetX = x;
        }
        public void setTargetY(int y) {
            this.targetY = y;
        }
        public void setWidth(int width) {
            this.width = width;
        }
    }
    /**
     * One grid cell: its board position, flags for the inner edges the picture reaches, pixel
     * extents, covered fraction, group id and offset inside that group.
     */
    static public class Piece {
        private int flags = 0;
        /**
         * Set by createPieces to the largest row index with a pixel, that is the vertical extent;
         * spanY holds the horizontal extent.
         */
        private int spanX = 0;
        private int spanY = 0;
        private int y = 0;
        private int x = 0;
        private int offsetX;
        private int offsetY;
        /**
         * Covered fraction from 0 to 1, or ShapeMain.minGroupArea plus 0.01 after tryJoin moves a
         * piece into a group.
         */
        private float area = 0;
        /**
         * -1 until the piece is grouped; pieces left at -1 are never drawn or picked.
         */
        private int groupId = -1;

        /**
         * Returns spanY, the horizontal extent; getWidth likewise returns the vertical one.
         */
        public static int getHeight(Piece piece) {
            return piece.spanY;
        }

        public static int getWidth(Piece piece) {
            return piece.spanX;
        }

        public static int addFlag(Piece piece, int pieceFlag) {
            return  piece.flags |= pieceFlag;
        }
        public static int getX(Piece piece) {
            return piece.x;
        }
        public static int getY(Piece piece) {
            return piece.y;
        }
        public int getFlags() {
            return  this.flags;
        }
        public float getArea() {
            return this.area;
        }
        public int getGroupId() {
            return groupId;
        }
        public int getSpanX() {
            return spanX;
        }
        public int getOffsetX() {
            return offsetX;
        }
        public int getOffsetY() {
            return offsetY;
        }
        public int getSpanY() {
            return spanY;
        }
        public void setArea(float area) {
            this.area = area;
        }
        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }
        public void setSpanX(int spanX) {
            this.spanX = spanX;
        }
        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }
        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }
        public void setSpanY(int spanY) {
            this.spanY = spanY;
        }
        public void setX(final int x) {
            this.x = x;
        }
        public void setY(final int y) {
            this.y = y;
        }
    }
    /**
     * Boxes a cell index so it can be stored in the raw LinkedLists used for the queue and for
     * group members.
     */
    static public class PieceIndex {
        public int index;
        public PieceIndex(int index) {
             this.index = index;
        }
        public int getIndex() {
            return this.index;
        }
    }
}

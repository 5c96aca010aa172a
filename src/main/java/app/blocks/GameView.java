/*
 * Draws the hexagon board and three tray pieces on a SurfaceView and lets the player drag a piece
 * onto the board. Each touch event moves the selected piece, previews or commits it through
 * canPlace and placePiece, then clears completed lines, checks for game over and redraws.
 * surfaceCreated computes board and tray geometry from the view size, so boardRect, pieceRects and
 * the cell sizes exist only once the surface does. Score and game over go to the optional
 * GameListener.
 */
package app.blocks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

import l5.AppGlobals.CellState;

/**
 * GameView.java — 六边形网格盘的渲染与触摸交互。
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = GameView.class.getSimpleName();

    // 当前等级（决定网格大小）
    private int level;

    // 当前触点坐标
    private float touchDX, touchDY;

    /**
     * Offset added to every raw touch point so the dragged piece is drawn above the finger. It is
     * set on ACTION_DOWN when a piece is hit and zeroed on ACTION_UP or ACTION_CANCEL.
     */
    private float dragOffsetX, dragOffsetY;

    // 选中的色块索引 [0,2]；-1 表示未选中任何块
    private int selection = -1;

    // display
    private SurfaceHolder holder;
    /**
     * All drawing shares this paint, and each hexagon overwrites its color and alpha.
     */
    private Paint paint;

    /**
     * Always three pieces, matching the three tray rectangles and the selection range.
     */
    private ColorBlock[] pieces;
    private RectF boardRect;
    private RectF[] pieceRects;

    private BoardGrid grid;

    private int score = 0;

    private float marginX, marginY;
    private float cellSize;

    private float pieceHexRadius;
    private float pieceCellSize;
    private float blockHexRadius;
    private float blockCellSize;

    /**
     * Replaces the piece in the given tray slot with a fresh random piece for the current level.
     */
    private void refillPiece(int which) {
        pieces[which] = new ColorBlock(getContext(), level);
    }

    // 将色块放到网格上（last 为 true 时固定，否则只作临时预览）

    private void placePiece(int originX, int originY, ColorBlock piece, boolean last) {
        resetTempCells();

        for (int row = 0; row < piece.rows; row++) {

            for (int col = 0; col < piece.cols; col++) {
                if (piece.cells[row][col].isBlocked()) {
                    continue;
                }

                Cell cell = grid.cells[row + originY][col + originX];
                cell.setColor(piece.pureColor);
                if (last) {
                    cell.setState(CellState.STATE_HAS_COLOR);
                } else {
                    cell.setState(CellState.STATE_TEMP_COLOR);
                }
            }
        }
    }

    // 清除临时色块

    private void resetTempCells() {
        for (int row = 0; row < grid.height; row++) {
            for (int col = 0; col < grid.width; col++) {
                Cell cell = grid.cells[row][col];
                if (cell.isBlocked()) {
                    continue;
                }
                if (cell.getState() == CellState.STATE_TEMP_COLOR) {
                    cell.reset(getContext().getApplicationContext());
                }
            }
        }
    }

    // draw background色

    private void drawBackground(Canvas canvas) {
        canvas.drawRGB(255, 255, 255);
    }

    // draw cells

    private void drawCells(Canvas canvas, Cell[][] cells, float startX, float startY,
                           float size, float hexRadius, Paint paint) {
        // Hexagon centers step by size·cos 30° (size·√3/2) per column and by size·(1.5+gap) per
        // row, starting one step right and one size down from the start corner. Usable cells
        // alternate by column, so neighbors in one row sit size·√3 apart, the width of a hexagon
        // of circumradius size; radii below size leave a visible gap.
        if (cells == null || cells.length <= 0 || cells[0].length <= 0) {
            return;
        }
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[0].length; col++) {

                Cell cell = cells[row][col];
                if (cell.isBlocked()) {
                    continue;
                }
                float centerDX = (float) (startX + (col + 1) * size * Math.cos(Math.PI / 6));
                float centerDY = startY + size + row * size * (gap + 1.5f);

                paint.setColor(cell.getColor());
                // This alpha must come after setColor, which also sets alpha. Preview cells use
                // 160 of 255 so they read as not yet placed, and every other cell needs 255 again
                // because the paint is shared.
                if (cell.getState() == CellState.STATE_TEMP_COLOR) {
                    paint.setAlpha(160);
                } else {
                    paint.setAlpha(255);
                }
                drawHexagon(canvas, centerDX, centerDY, hexRadius, paint);
            }
        }
    }

    private void drawCellsIn(Canvas canvas, Cell[][] cells, RectF rect, float size, float hexRadius, Paint paint) {
        drawCells(canvas, cells, rect.left, rect.top, size, hexRadius, paint);
    }

    // Draw Color Block

    private void drawPieces(Canvas canvas) {
        // The selected piece is left out of its tray slot and drawn at the drag point with
        // board-sized cells instead, while tray pieces use 0.6 of that size.
        for (int which = 0; which < pieces.length; which++) {
            if (which == selection) {

                continue;
            }
            drawCellsIn(canvas, pieces[which].cells, pieceRects[which], blockCellSize, blockHexRadius, paint);

        }

        if (selection >= 0 && selection < pieces.length) {
            // 跟随触点绘制
            drawCells(canvas, pieces[selection].cells, touchDX, touchDY, pieceCellSize, pieceHexRadius, paint);
        }
    }

    // Draw board

    private float gap = 0.08f;

    private void drawBoard(Canvas canvas) {
        drawCellsIn(canvas, grid.cells, boardRect, cellSize, boardHexRadius, paint);
    }

    // draw Hexagon

    private void drawHexagonAt(Canvas canvas, float centerDX, float centerDY, float radius, double startAngle, Paint paint) {
        // Vertices are taken every 60° from startAngle and rounded to whole pixels, and the
        // seventh point repeats the first to close the outline.
        Path path = new Path();
        for (int i = 0; i <= 6; i++) {
            double angleRad = (startAngle + i * 60) / 180d * Math.PI;
            int xDX = (int) (centerDX + radius * Math.cos(angleRad));
            int yDY = (int) (centerDY + radius * Math.sin(angleRad));
            if (i == 0) {
                path.moveTo(xDX, yDY);
            } else {
                path.lineTo(xDX, yDY);
            }
        }
        canvas.drawPath(path, paint);
    }

    private void drawHexagon(Canvas canvas, float centerDX, float centerDY, float radius, Paint paint) {
        // A 30° start puts vertices at 30°, 90° and so on, which gives a pointy-top hexagon.
        drawHexagonAt(canvas, centerDX, centerDY, radius, 30, paint);
    }

    // Rounding Even

    private int roundEven(float raw) {
        // Returns the even integer nearest a non-negative raw: 2.7 gives 2 (2.7−2 < 1), and 3.4
        // gives 4 (3.4−2 ≥ 1).
        int lowerEven = ((int) raw) / 2 * 2;
        if (raw - lowerEven < 1) {
            return lowerEven;
        }
        return lowerEven + 2;
    }

    // Rounding Odd
    private int roundOdd(float raw) {
        // Returns the odd integer of raw's pair block: any raw from 2 up to just under 4 gives 3,
        // and 0.2 gives 1.
        return ((int) raw) / 2 * 2 + 1;
    }

    // 按等级、行号奇偶与选中色块首格类型，取最近的可用列
    private int toCellIndex(int row,
                            float x,
                            float left,
                            float right,
                            int columns) {
        float cellwidth = (right - left) / columns;
        // roundEven and roundOdd below pick the column of the needed parity nearest x.
        float col = (x - left) / cellwidth;
        // With no selected piece there is no parity to match, so column 0 is returned.
        if (selection < 0) {
            return 0;
        }
        // The column parity is chosen so the origin cell's GONE state matches the piece's first
        // cell, as canPlace requires; the board marks a cell GONE when level+row+col is even.
        // Example: at level 5, row 2, a piece whose first cell is not GONE needs level+row+col
        // odd, so the column must be even and roundEven is used.
        boolean notColor = pieces[selection].cells[0][0].isGone();
        boolean level_isEven = isEven(level);
        if (level_isEven) {
            if (isEven(row)) {
                return notColor ? roundEven(col) : roundOdd(col);
            } else {
                return notColor ? roundOdd(col) : roundEven(col);
            }
        } else {
            if (isEven(row)) {
                return notColor ? roundOdd(col) : roundEven(col);
            } else {
                return notColor ? roundEven(col) : roundOdd(col);
            }
        }
    }

    private boolean isEven(int n) {
        // Negative numbers count as not even. A negative row gives an origin that canPlace rejects
        // anyway.
        if (n < 0) {
            return false;
        }
        return n % 2 == 0;
    }

    /**
     * Runs once from the public constructor. Layout waits for surfaceCreated because the view size
     * is not known yet here.
     */
    private void init(Context context, int level) {
        this.level = level;

        createGrid(context, level);
        createPieces(context);

        holder = getHolder();
        holder.addCallback(this);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // A SOLID blur draws each shape solid with a soft 5-pixel halo outside its edge.
        paint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.SOLID));

    }

    private void createPieces(Context context) {
        pieces = new ColorBlock[3];
        for (int i = 0; i < 3; i++) {
            pieces[i] = new ColorBlock(context, level);
        }
    }

    /**
     * Splits the width, less half a cell at each end, into three equal square slots 20 dp below
     * the board. Example: width 1080 and cellSize 60 give margin 30, usable width 1020 and three
     * 340-pixel slots. It reads boardRect, so it must run after layoutBoard.
     */
    private void layoutPieces(float width) {
        pieceRects = new RectF[3];
        float paddingDP = Resources.getSystem().getDisplayMetrics().density * 20f; // 棋盘下方间距 20dp
        float margin = cellSize / 2f; // 两端留白，防止超出屏幕
        float usableWidth = width - 2 * margin;
        float sectionWidth = usableWidth / 3f;
        for (int i = 0; i < 3; i++) {
            RectF r = new RectF();
            r.left = margin + i * sectionWidth;
            r.right = r.left + sectionWidth;
            r.top = boardRect.bottom + paddingDP;
            r.bottom = r.top + sectionWidth; // 用段宽作为高度
            pieceRects[i] = r;
        }
    }

    private void createGrid(Context context, int level) {
        grid = new BoardGrid(context, level);
    }

    /**
     * The height is cellSize·(2·level·(1+gap) + level−1), which is 14.8·cellSize at level 5.
     * rowFromY divides this height evenly by the row count, so it also sets how touches map to
     * rows.
     */
    private void layoutBoard(float width) {
        boardRect = new RectF();
        boardRect.left = marginX;
        boardRect.right = boardRect.left + width;
        boardRect.top = marginY;
        boardRect.bottom = boardRect.top + cellSize * (level * 2 * (1 + gap) + (level - 1));
    }

    /**
     * The height argument only guards against a zero size in computeCellSize. Radii are 0.95 of
     * each cell size, and 0.76 of cellSize for the dragged piece through 0.8·0.95.
     */
    private void computeSizes(float width, float height) {
        cellSize = computeCellSize(width, height);
        pieceCellSize = cellSize;
        blockCellSize = 0.6f * cellSize;

        pieceHexRadius = cellSize * 0.8f * 0.95f;
        boardHexRadius = cellSize * 0.95f;
        blockHexRadius = blockCellSize * 0.95f;
    }

    private float boardHexRadius;

    /**
     * Tries every piece at every board origin and stops at the first fit. Only when nothing fits
     * is the listener told and true returned. This costs up to 3 × width × height canPlace calls
     * per touch event.
     */
    private boolean isGameOver() {
            for (ColorBlock piece : pieces) {
                for (int cellRow = 0; cellRow < grid.height; cellRow++) {
                    for (int cellCol = 0; cellCol < grid.width; cellCol++) {
                        if (canPlace(cellCol, cellRow, grid, piece)) {
                            return false;
                        }
                    }
                }
            }
            if (listener != null) {
                listener.onGameOver();
            }
        return true;
    }

    // 返回命中的块索引，未命中返回 -1
    private int findPieceAt(float x, float y) {
        // Edges count as inside (radius 0 with inclusive bounds), and the first matching slot
        // wins.
        for (int i = 0; i < pieceRects.length; i++) {
            RectF r = pieceRects[i];
            if (inRect(x, y, r.left, r.top, r.right, r.bottom, 0)) {
                return i;
            }
        }
        return -1;
    }

    private boolean inRect(float xDX, float yDY,
                           float left, float top, float right, float bottom, float radius) {
        return xDX <= right + radius && xDX >= left - radius && yDY <= bottom + radius
                && yDY >= top - radius;
    }

    private int rowFromY(float y, float top, float bottom, int rows) {
        // Adds half a row before truncating, so a point maps to the nearest row boundary. With 9
        // rows, a point 1.4 row heights below top gives 1.9, so row 1. Points 1.5 or more rows
        // above top give a negative row.
        float cellHeight = (bottom - top) / rows;
        float row = (y + cellHeight / 2.0f - top) / cellHeight;
        return (int) row;
    }

    /**
     * Finds full lines in three directions: rows, cells with equal col+row, and cells with the
     * same col−row relation. A line counts when every non-blocked cell on it is filled and it has
     * at least one such cell. Cells are first marked NEED_ELIMINATE and reset only after all three
     * scans, so a cell shared by two lines still counts as filled in the later scan.
     */
    private void clearCompletedLines() {
        int clearedRows = 0;
        int clearedCells = 0;

        // Horizontal lines
        for (int row = 0; row < grid.height; row++) {
            boolean full = true;
            int filledCount = 0;
            for (int col = 0; col < grid.width; col++) {
                Cell cell = grid.cells[row][col];
                if (cell.isBlocked()) {
                    continue;
                }
                if (cell.isFilled()) {
                    filledCount++;
                } else {
                    full = false;
                    break;
                }
            }

            // filledCount > 0 keeps rows made only of blocked cells from counting as cleared.
            if (full && filledCount > 0) {
                clearedRows++;
                clearedCells += filledCount;
                for (int col = 0; col < grid.width; col++) {
                    Cell cell = grid.cells[row][col];
                    if (!cell.isBlocked() && cell.isFilled()) {
                        cell.setState(CellState.STATE_NEED_ELIMINATE);
                    }
                }
            }
        }

        // Main diag (col + row)
        int clearedDiag13 = 0;
        int clearedDiag13Cells = 0;
        for (int diagIndex = 0; diagIndex < grid.width + grid.height - 1; diagIndex++) {
            boolean full = true;
            int filled = 0;
            for (int row = 0; row < grid.height; row++) {
                // Each diagIndex selects the cells with col + row = diagIndex; width 17 and height
                // 9 give 25 indexes.
                int col = diagIndex - row;
                if (col < 0 || col >= grid.width) continue;
                Cell cell = grid.cells[row][col];
                if (cell.isBlocked()) continue;
                if (cell.isFilled()) filled++;
                else { full = false; break; }
            }
            if (full && filled > 0) {
                clearedDiag13++;
                clearedDiag13Cells += filled;
                for (int row = 0; row < grid.height; row++) {
                    int col = diagIndex - row;
                    if (col < 0 || col >= grid.width) continue;
                    Cell cell = grid.cells[row][col];
                    if (!cell.isBlocked() && cell.isFilled()) {
                        cell.setState(CellState.STATE_NEED_ELIMINATE);
                    }
                }
            }
        }

        // Anti diag (col - row)
        int clearedDiag24 = 0;
        int clearedDiag24Cells = 0;
        for (int diagIndex = 0; diagIndex < grid.width + grid.height - 1; diagIndex++) {
            boolean full = true;
            int filled = 0;
            for (int row = 0; row < grid.height; row++) {
                // Each diagIndex selects the cells with col − row = width − diagIndex.
                int col = grid.width - (diagIndex - row);
                if (col < 0 || col >= grid.width) continue;
                Cell cell = grid.cells[row][col];
                if (cell.isBlocked()) continue;
                if (cell.isFilled()) filled++;
                else { full = false; break; }
            }
            if (full && filled > 0) {
                clearedDiag24++;
                clearedDiag24Cells += filled;
                for (int row = 0; row < grid.height; row++) {
                    int col = grid.width - (diagIndex - row);
                    if (col < 0 || col >= grid.width) continue;
                    Cell cell = grid.cells[row][col];
                    if (!cell.isBlocked() && cell.isFilled()) {
                        cell.setState(CellState.STATE_NEED_ELIMINATE);
                    }
                }
            }
        }

        // Remove marked cells
        for (int row = 0; row < grid.height; row++) {
            for (int col = 0; col < grid.width; col++) {
                Cell cell = grid.cells[row][col];
                if (cell.getState() == CellState.STATE_NEED_ELIMINATE) {
                    cell.reset(getContext().getApplicationContext());
                }
            }
        }

        // Each cleared cell scores once for every line through it, multiplied by lines+1. One
        // 9-cell row alone gives 9·2 = 18, and a row of 9 plus a diagonal of 5 gives 14·3 = 42.
        int lineCount = clearedRows + clearedDiag13 + clearedDiag24;
        score += (clearedCells + clearedDiag13Cells + clearedDiag24Cells) * (lineCount + 1);
        if (listener != null) {
            listener.onScore(score);
        }
    }

    // redraw

    private void redraw() {
        Canvas canvas = holder.lockCanvas();
        // No canvas while the surface is not there.
        if (canvas == null) {
            return;
        }
        // Order matters: background, then board, then pieces, so the dragged piece covers the
        // board.
        drawBackground(canvas);
        drawBoard(canvas);
        drawPieces(canvas);
        holder.unlockCanvasAndPost(canvas);
    }

    // 根据棋盘宽与等级计算六边形外接半径
    public float computeCellSize(float width, float height) {
        // Column pitch is cellSize·√3/2 = width/(4·level−2), so the 4·level−3 columns end one
        // pitch inside the right edge. Level 5 with width 900 gives cellSize ≈ 57.7, pitch 50 and
        // the last center at 850.
        if (width <= 0 || height <= 0 || level <= 0)
            return 0;
        return (float) (width / (level * 2d - 1) / Math.sqrt(3));
    }

    private GameListener listener;

    /**
     * The level fixes board and piece sizes for the life of the view.
     */
    public GameView(Context context, int level) {
        this(context);
        init(context, level);
    }

    private GameView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The offsets keep their values between events, so every point of a drag is shifted by the
        // offset set on ACTION_DOWN. They are zero when a new press begins because up and cancel
        // clear them.
        touchDX = event.getX() + dragOffsetX;
        touchDY = event.getY() + dragOffsetY;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 按触点命中哪块来选择
            selection = findPieceAt(touchDX, touchDY);
            if (selection >= 0) {
                // 拖动时块显示在触摸点上方，水平方向与块区域左边对齐
                dragOffsetY = -cellSize * (pieces[selection].rows * 2) - Resources.getSystem().getDisplayMetrics().density * 50f;
                dragOffsetX = -(touchDX - pieceRects[selection].left);
                touchDX += dragOffsetX;
                touchDY += dragOffsetY;
            }
        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            // The board origin comes from the same adjusted point used as the dragged piece's
            // drawing corner, so the preview lands near where the piece is drawn.
            int y = rowFromY(touchDY, boardRect.top, boardRect.bottom, grid.height);
            int x = toCellIndex(y, touchDX, boardRect.left, boardRect.right, grid.width);
            if (selection != -1) {
                if (canPlace(x, y, grid, pieces[selection])) {
                    placePiece(x, y, pieces[selection], false);
                } else {
                    resetTempCells(); // 放不下时，清除临时色块显示
                }
            }
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            int y = rowFromY(touchDY, boardRect.top, boardRect.bottom, grid.height);
            int x = toCellIndex(y, touchDX, boardRect.left, boardRect.right, grid.width);
            if (selection != -1) {
                // Committing adds the piece's filled-cell count to the score, and line clears
                // later in this event add their own points.
                if (canPlace(x, y, grid, pieces[selection])) {
                    placePiece(x, y, pieces[selection], true);
                    score += pieces[selection].filledCount;
                    pieces[selection] = new ColorBlock(getContext(), level);
                    refillPiece(selection);
                }
            }
            // Selection and offsets are cleared whether or not the piece fit, so a failed drop
            // sends the piece back to its slot.
            selection = -1;
            dragOffsetX = 0;
            dragOffsetY = 0;
        } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
            // A cancelled drag places nothing: the piece goes back to its tray slot.
            resetTempCells();
            selection = -1;
            dragOffsetX = 0;
            dragOffsetY = 0;
        }

        // Runs after every event type, so lines completed by a drop clear in the same event.
        // Preview cells are not filled, so a preview never clears a line.
        clearCompletedLines();
        isGameOver();

        redraw();
        return true;
    }

    public void setGameListener(GameListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        new Random();

        marginX = viewWidth * 0.05f;
        marginY = viewHeight * 0.15f;
// 顶部边距按 density 固定
        marginY = Resources.getSystem().getDisplayMetrics().density * 90f * 2;
        // The board spans the view width less 5% on each side. computeSizes, layoutBoard and
        // layoutPieces must run in that order because each reads values set by the one before.
        float boardWidth = viewWidth - 2 * marginX;
        computeSizes(boardWidth, viewHeight);
        layoutBoard(boardWidth);
        layoutPieces(viewWidth);
        redraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Checks that the origin lies in the grid, that the origin cell's GONE state equals that of
     * the piece's first cell, and that each non-blocked piece cell lands inside the grid on a cell
     * neither filled nor blocked. Preview cells count as free, so a stale preview never blocks a
     * placement.
     */
    public boolean canPlace(int originX, int originY, BoardGrid grid, ColorBlock piece) {
        if (grid == null || piece == null || originX < 0 || originY < 0 || originX >= grid.width || originY >= grid.height) {
            return false;
        }
        if (grid.cells[originY][originX].isGone() != piece.cells[0][0].isGone()) {
            return false;
        }
        for (int y = 0; y < piece.rows; y++) {
            for (int x = 0; x < piece.cols; x++) {
                if (piece.cells[y][x].isBlocked()) continue;
                int gy = originY + y;
                int gx = originX + x;
                if (gy < 0 || gx < 0 || gy >= grid.height || gx >= grid.width) {
                    return false;
                }
                Cell cell = grid.cells[gy][gx];
                if (cell.isFilled()) return false;
                if (cell.isBlocked()) return false;
            }
        }
        return true;
    }
}

/*
 * Runs a grid game in which the player drags across adjacent tiles so that their values add up to
 * the current round number. startNewGame lays out the grid and fills it once the surface exists.
 * onTouchEvent builds the chain of selected tiles. On release it scores a matching chain and
 * refills the grid for the next target. drawFrame paints connectors, tiles, score and the sum or
 * round label from the same state: grid, selectedTiles, lastTile, selectedSum, round and score.
 */
package com.bradezo.gamespack.sum_game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bradezo.framework_library.views.BaseSurfaceViewFPS;

import java.util.concurrent.CopyOnWriteArrayList;

import l5.AppGlobals;
import bradezo.car.pack.R;
import shapes.ShapeUtils;
import sumgame.SumGameConfig;

public class GameView extends BaseSurfaceViewFPS {
    private int columns = SumGameConfig.gridSize[0];
    private int rows = SumGameConfig.gridSize[1];
    private NumberTile[][] grid;
    /**
     * The round number is also the target sum a chain must reach.
     */
    private int round = 1;
    /**
     * Sum of the chain as it stood before the current touch event; it stays 0 while fewer than two
     * tiles are selected.
     */
    private long selectedSum = 0;
    private int score = 0;
    private int bestScore = 0;
    /**
     * Tiles in the order they were dragged over; each entry is adjacent to the one before it, and
     * drawConnectors joins them in this order.
     */
    private CopyOnWriteArrayList<NumberTile> selectedTiles = new CopyOnWriteArrayList<NumberTile>();
    /**
     * Tail of the chain, or null when nothing is selected; a new tile may only be added next to
     * it.
     */
    private NumberTile lastTile = null;

    /**
     * Every tile is recolored each frame before it renders, so a change of value or selection
     * shows on the next frame with no extra bookkeeping.
     */
    private void drawTiles(Canvas canvas, Paint paint) {

        if (isGridInvalid()) return;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                NumberTile tile = grid[r][c];
                // fillGrid never produces zero, so this only splits positive tiles from negative
                // ones.
                if (tile.getValue() > 0) {
                    tile.setFillColor(getResources().getColor(R.color.positiveTile));
                    tile.setTextColor(getResources().getColor(R.color.tileText));
                }
                else {
                    tile.setFillColor(getResources().getColor(R.color.negativeTile));
                    tile.setTextColor(getResources().getColor(R.color.tileText));
                }
                if (tile.isSelected()) {
                    tile.setFillColor(getResources().getColor(R.color.selectedTile));
                    tile.setTextColor(getResources().getColor(R.color.selectedTileText));
                }
                tile.render(canvas, paint);
            }
        }
    }

    /**
     * A line needs two ends, so nothing is drawn for fewer than two tiles; each segment joins the
     * centers of consecutive chain tiles.
     */
    private void drawConnectors(Canvas canvas, Paint paint) {
        if (selectedTiles.size() < 2) return;

        final float strokeWidth = viewWidth * 0.02f;
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.connectorLine));

        for (int i = 0; i < selectedTiles.size() - 1; i++) {
            NumberTile a = selectedTiles.get(i);
            NumberTile b = selectedTiles.get(i + 1);
            canvas.drawLine(a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY(), paint);
        }
    }

    private void drawScore(Canvas canvas, Paint paint) {
        paint.setColor(getResources().getColor(R.color.negativeTile));
        final float fontSize = viewHeight * 0.03f;
        paint.setTextSize(fontSize);
        canvas.drawText("Score: " + score + "  Best score: " + bestScore, viewWidth * 0.5f, viewHeight * 0.95f, paint);
    }

    /**
     * The running sum appears only once the chain has two tiles, matching onTouchEvent where
     * shorter chains sum to 0; otherwise the localized round label and number appear.
     */
    private void drawSumStatus(Canvas canvas, Paint paint) {
        paint.setColor(getResources().getColor(R.color.sumText));

        final float fontSize = viewHeight * 0.05f;
        paint.setTextSize(fontSize);
        String message = "" + selectedSum;
        if (selectedTiles.size() < 2) {
            String round_string = getResources().getString(R.string.roundLabel);
            message = round_string + " " + round;
        }
        canvas.drawText(message, viewWidth * 0.5f, viewHeight * 0.8f, paint);
    }

    /**
     * Fits square cells between a 4% side padding, an 80 dp top bar and a 120 dp bottom bar, then
     * centers the grid there. Example: a 1000 by 2000 px view at density 2 with 5 columns and 5
     * rows gives padding 40, bars 160 and 240, cell min(920/5, 1600/5) = 184, offsetX 40 and
     * offsetY 160 + (1600 - 920) / 2 = 500.
     */
    private void createGrid() {
        float padding = viewWidth * 0.04f;
        float top_bar_height = 80 * Resources.getSystem().getDisplayMetrics().density;
        float bottom_bar_height = 120 * Resources.getSystem().getDisplayMetrics().density;
        float tileSize = Math.min(
                (viewWidth - 2.0f * padding) / columns,
                (viewHeight - top_bar_height - bottom_bar_height) / rows
        );
        float gridWidth = columns * tileSize;
        float gridHeight = rows * tileSize;
        float offsetX = padding + (viewWidth - 2.0f * padding - gridWidth) * 0.5f;
        float offsetY = top_bar_height + (viewHeight - top_bar_height - bottom_bar_height - gridHeight) * 0.5f;
        grid = new NumberTile[rows][columns];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                NumberTile tile =
                        (NumberTile) new NumberTile.Builder()
                                .withColumn(c)
                                .withRow(r)
                                .setWidth(0.6f * tileSize)
                                .setHeight(0.6f * tileSize)
                                .setPosition(offsetX + (c + 0.5f) * tileSize, offsetY + (r + 0.5f) * tileSize)
                                .build();
                grid[r][c] = tile;
            }
        }
    }

    /**
     * Also true when the array no longer matches rows or columns.
     */
    private boolean isGridInvalid() {
        return (grid == null || grid.length != rows || grid[0].length != columns);
    }

    /**
     * Diagonal neighbours count: column and row may each differ by at most one. A tile compared
     * with itself also passes, so callers exclude it first.
     */
    private boolean isAdjacent(NumberTile a, NumberTile b) {
        if (a == null || b == null) return false;
        int column_delta = Math.abs(a.getColumn() - b.getColumn());
        int row_delta = Math.abs(a.getRow() - b.getRow());
        if (column_delta > 1 || row_delta > 1)
            return false;
        return true;
    }

    /**
     * Randomizes every tile, then plants a chain that adds up to sum, so each round has a
     * solution. The +1 indices need at least two rows and two columns.
     */
    private void fillGrid(long sum) {

        if (isGridInvalid()) return;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                NumberTile tile = grid[r][c];
                // Resetting age replays the grow-in that NumberTile.getRadius applies below age
                // 10.
                tile.setAge(0);
                // Magnitude runs from 1 to 5 + sum; for sum 1 that is 1 to 6. About 30% then turn
                // negative.
                long val = (long)((Math.random() * (5 + sum)) + 1);
                if (Math.random() < 0.3) {
                    val = -val;
                }
                tile.setValue(val);
            }
        }

        int anchorRow = (int)(Math.random() * (rows - 1));
        int anchorColumn = (int)(Math.random() * (columns - 1));
        int r = (int)(anchorRow + Math.random() * 2);
        // The partner is right of, below, or below-right of the anchor; when the row is unchanged
        // the column is forced to +1, so the partner is never the anchor.
        int c = (r == anchorRow) ? anchorColumn + 1 : (int)(anchorColumn + Math.random() * 2);
        NumberTile anchorTile = grid[anchorRow][anchorColumn];
        NumberTile tile = grid[r][c];
        // Anchor plus partner equals sum, e.g. sum 3 and anchor -4 make the partner 7.
        long val = sum - anchorTile.getValue();
        // The anchor alone already equals sum, but single tiles never score, so the tiles right of
        // and below it, which are diagonal neighbours, get opposite values, and the chain anchor,
        // right, below adds up to sum.
        if (val == 0) {
            grid[anchorRow + 1][anchorColumn].setValue(-grid[anchorRow][anchorColumn + 1].getValue());
        }
        else {
            tile.setValue(val);
        }
    }

    @Override
    public void drawFrame() {

        // Connectors go first so the tiles paint over the line ends.
        drawConnectors(canvas, paint);
        drawTiles(canvas, paint);
        drawScore(canvas, paint);
        drawSumStatus(canvas, paint);
    }

    @Override
    protected void onSurfaceCreated() {
        startNewGame();
    }

    /**
     * createGrid reads viewWidth and viewHeight, so this must run once the view has its size; it
     * must also precede fillGrid, which skips an unbuilt grid.
     */
    public void startNewGame() {
        createGrid();
        round = 1;
        fillGrid(round);
        score = 0;
        bestScore = AppGlobals.prefs.getInt("SumGameBestScore", 0);
    }

    @Override
    protected void update() {
    }

    /**
     * Always consumes the event. The sum is computed first from the chain left by earlier events,
     * so on release it covers exactly the tiles dragged over. Other actions hit-test the point
     * against the tiles to start, extend or shorten the chain.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Calculate sum
        if (selectedTiles.size() <= 1) {
            // A single tile therefore can never meet a target of 1 or more.
            selectedSum = 0;
        }
        else {
            selectedSum = 0;
            for (int i = 0; i < selectedTiles.size(); i++) {
                NumberTile tile = selectedTiles.get(i);
                selectedSum += tile.getValue();
            }
        }

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_UP:
                // Example: in round 3 the chain 5, -4, 2 sums to 3 and adds 3 × 3 = 9 to the
                // score.
                if (selectedSum == round) {
                    score += (round * selectedTiles.size());
                    if (bestScore < score) {
                        bestScore = score;
                        AppGlobals.prefsEditor.putInt("SumGameBestScore", score);
                        AppGlobals.prefsEditor.commit();
                    }
                    // Pre-increment so the new grid is planted for the next round's target.
                    fillGrid(++round);
                }
                selectedSum = 0;
                lastTile = null;
                for (NumberTile tile : selectedTiles) {
                    tile.setSelected(false);
                }
                selectedTiles.clear();
                return true;
        }

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                NumberTile tile = grid[r][c];
                if (ShapeUtils.contains(tile, x, y)) {
                    if (lastTile == null) {
                        tile.setSelected(true);
                        selectedTiles.add(tile);
                        lastTile = tile;
                    }
                    else if (tile != lastTile) {
                        // A tile already in the chain is never added again, so the chain holds no
                        // duplicates.
                        if (selectedTiles.contains(tile)) {
                            // Stepping back onto the previous tile drops the last one
                            int selected_index = 1 + selectedTiles.indexOf(tile);
                            // selected_index points just past the touched tile and equals size - 1
                            // only when that tile is second to last. Example: with chain A, B, C,
                            // touching B gives 2 == 2, so C is dropped and B becomes last;
                            // touching A gives 1 and nothing changes.
                            if (selected_index == (selectedTiles.size() - 1)) {
                                int selected_count = selectedTiles.size();
                                for (int i = selected_index; i < selected_count; i++) {
                                    NumberTile tile1 = selectedTiles.get(selected_index);
                                    tile1.setSelected(false);
                                    selectedTiles.remove(tile1);
                                }
                                lastTile = tile;
                            }
                        }
                        else {
                            // A non-adjacent tile is ignored and the chain is left as it is.
                            if (!isAdjacent(tile, lastTile)) return true;

                            tile.setSelected(true);
                            selectedTiles.add(tile);
                            lastTile = tile;
                        }
                    }
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Replaces the SumGameConfig grid size that the other constructors keep.
     */
    public GameView(Context context, int columns, int rows) {
        super(context);
        this.columns = columns;
        this.rows = rows;
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

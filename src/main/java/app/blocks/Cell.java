/*
 * Holds one hexagon's color and state. A new or reset cell is empty and takes its color from the
 * emptyCell resource, and the predicates group states so callers can ask whether a cell counts as
 * filled or lies outside play.
 */
package app.blocks;

import android.content.Context;

import androidx.core.content.ContextCompat;

import l5.AppGlobals.CellState;
import bradezo.car.pack.R;

/**
 * 单格：颜色与状态。
 */
public class Cell {

    private int color;
    private CellState state;

    public Cell(Context context) {
        init(context);
    }

    private void init(Context context) {
        this.state = CellState.STATE_EMPTY;
        this.color = ContextCompat.getColor(context, R.color.emptyCell);
    }

    public int getColor() {
        return color;
    }

    public CellState getState() {
        return state;
    }

    /**
     * Cells marked for removal still count as filled, so a line scan that runs after another line
     * was marked still sees those cells as full.
     */
    public boolean isFilled() {
        return state == CellState.STATE_HAS_COLOR || state == CellState.STATE_NEED_ELIMINATE;
    }

    public boolean isGone() {
        return state == CellState.GONE;
    }

    /**
     * Placement, drawing and line checks in the game view all skip cells that are GONE or
     * INVISIBLE alike.
     */
    public boolean isBlocked() {
        return state == CellState.GONE || state == CellState.INVISIBLE;
    }

    public void reset(Context context) {
        this.color = ContextCompat.getColor(context, R.color.emptyCell);
        this.state = CellState.STATE_EMPTY;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setState(CellState state) {
        this.state = state;
    }
}

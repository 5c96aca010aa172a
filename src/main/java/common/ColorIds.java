package common;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class ColorIds {
    public static final int connectorLine = R.color.connectorLine;
    public static final int emptyCell = R.color.emptyCell;
    public static final int gridColor = R.color.gridColor;
    public static final int gridHighlightColor = R.color.gridHighlightColor;
    public static final int negativeTile = R.color.negativeTile;
    public static final int positiveTile = R.color.positiveTile;
    public static final int selectedTile = R.color.selectedTile;
    public static final int selectedTileText = R.color.selectedTileText;
    public static final int sumText = R.color.sumText;
    public static final int tileText = R.color.tileText;
}

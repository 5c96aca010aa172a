package common;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class StringIds {
    public static final int roundLabel = R.string.roundLabel;
    public static final int sizeDialogTitle = R.string.sizeDialogTitle;
    public static final int hexagonScore = R.string.hexagonScore;
    public static final int hexagonGameOver = R.string.hexagonGameOver;
    public static final int hexagonNewGame = R.string.hexagonNewGame;
    public static final int hexagonBack = R.string.hexagonBack;
}

package common;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class ViewIds {
    public static final int adContainer = R.id.adContainer;
    public static final int adContainerId = R.id.adContainerId;
    public static final int bannerContainer = R.id.bannerContainer;
    public static final int boardView = R.id.boardView;
    public static final int boardViewId = R.id.boardViewId;
    public static final int buttonLevel5 = R.id.buttonLevel5;
    public static final int buttonLevel6 = R.id.buttonLevel6;
    public static final int buttonLevel7 = R.id.buttonLevel7;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int helpButton = R.id.helpButton;
    public static final int helpText = R.id.helpText;
    public static final int hintButton = R.id.hintButton;
    public static final int matchView = R.id.matchView;
    public static final int puzzleView = R.id.puzzleView;
    public static final int resetButtonId = R.id.resetButtonId;
    public static final int restartButton = R.id.restartButton;
    public static final int shuffleButton = R.id.shuffleButton;
    public static final int sizeButton = R.id.sizeButton;
    public static final int undoButton = R.id.undoButton;
    public static final int undoButtonId = R.id.undoButtonId;
    public static final int hexagonBoard = R.id.hexagonBoard;
    public static final int hexagonScore = R.id.hexagonScore;
}

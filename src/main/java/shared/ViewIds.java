package shared;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class ViewIds {
    public static final int adContainer = R.id.adContainer;
    public static final int adLayout = R.id.adLayout;
    public static final int backButton = R.id.backButton;
    public static final int bottomBar = R.id.bottomBar;
    public static final int buttonBar = R.id.buttonBar;
    public static final int previewFrame = R.id.previewFrame;
    public static final int puzzleView = R.id.puzzleView;
    public static final int rotateView = R.id.rotateView;
    public static final int repeatView = R.id.repeatView;
}

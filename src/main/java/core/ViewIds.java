package core;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class ViewIds {
    public static final int adContainerId = R.id.adContainerId;
    public static final int answerLayout = R.id.answerLayout;
    public static final int letterLayout = R.id.letterLayout;
    public static final int mainLayout = R.id.mainLayout;
    public static final int memoryViewId = R.id.memoryViewId;
    public static final int nextButton = R.id.nextButton;
    public static final int noButton = R.id.noButton;
    public static final int pictureView = R.id.pictureView;
    public static final int progressLayout = R.id.progressLayout;
    public static final int timeBar = R.id.timeBar;
    public static final int wordView = R.id.wordView;
    public static final int yesButton = R.id.yesButton;
}

package res;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class StringIds {
    public static final int cancelLabel = R.string.cancelLabel;
    public static final int exitMessage = R.string.exitMessage;
    public static final int exitPrompt = R.string.exitPrompt;
    public static final int gameOverMessage = R.string.gameOverMessage;
    public static final int gameOverTitle = R.string.gameOverTitle;
    public static final int grantButton = R.string.grantButton;
    public static final int negativeButton = R.string.negativeButton;
    public static final int okLabel = R.string.okLabel;
    public static final int permissionMessage = R.string.permissionMessage;
    public static final int playAgain = R.string.playAgain;
    public static final int positiveButton = R.string.positiveButton;
    public static final int rationaleMessage = R.string.rationaleMessage;
    public static final int rewardMessage = R.string.rewardMessage;
    public static final int rewardTitle = R.string.rewardTitle;
    public static final int savedMessage = R.string.savedMessage;
}

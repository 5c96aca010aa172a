package res;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class ViewIds {
    public static final int adContainer = R.id.adContainer;
    public static final int attackButton = R.id.attackButton;
    public static final int backgroundLayout = R.id.backgroundLayout;
    public static final int bannerLayoutId = R.id.bannerLayoutId;
    public static final int brushButton = R.id.brushButton;
    public static final int colorButton = R.id.colorButton;
    public static final int countButton = R.id.countButton;
    public static final int dotButton = R.id.dotButton;
    public static final int effectButton = R.id.effectButton;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int glazaButtonId = R.id.glazaButtonId;
    public static final int gomokuButton = R.id.gomokuButton;
    public static final int grayButton = R.id.grayButton;
    public static final int gridview = R.id.gridview;
    public static final int hexagonButton = R.id.hexagonButton;
    public static final int hideButton = R.id.hideButton;
    public static final int isSpecificButton = R.id.isSpecificButton;
    public static final int jigsawButton = R.id.jigsawButton;
    public static final int mahjongButton = R.id.mahjongButton;
    public static final int matchButton = R.id.matchButton;
    public static final int mathExpressionButton = R.id.mathExpressionButton;
    public static final int memoryButton = R.id.memoryButton;
    public static final int nosButtonId = R.id.nosButtonId;
    public static final int pumpkinButton = R.id.pumpkinButton;
    public static final int pumpkinButtonId = R.id.pumpkinButtonId;
    public static final int pumpkinViewId = R.id.pumpkinViewId;
    public static final int puzzle2248Button = R.id.puzzle2248Button;
    public static final int puzzleNButton = R.id.puzzleNButton;
    public static final int repeatButton = R.id.repeatButton;
    public static final int rewardButton = R.id.rewardButton;
    public static final int rotButtonId = R.id.rotButtonId;
    public static final int rotateButton = R.id.rotateButton;
    public static final int rotateOnlyButton = R.id.rotateOnlyButton;
    public static final int scratchButton = R.id.scratchButton;
    public static final int scratchView = R.id.scratchView;
    public static final int scrollDownButton = R.id.scrollDownButton;
    public static final int scrollView = R.id.scrollView;
    public static final int shapeButton = R.id.shapeButton;
    public static final int shareButton = R.id.shareButton;
    public static final int shareButtonId = R.id.shareButtonId;
    public static final int sokobanButton = R.id.sokobanButton;
    public static final int soundButton = R.id.soundButton;
    public static final int sumButton = R.id.sumButton;
    public static final int wordButton = R.id.wordButton;
    public static final int wordYesNoButton = R.id.wordYesNoButton;
}

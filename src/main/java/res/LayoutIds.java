package res;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class LayoutIds {
    public static final int adLayout = R.layout.pumpkin_ads;
    public static final int grid = R.layout.grid;
    public static final int layoutNoAd = R.layout.layout_no_ad;
    public static final int layoutWithAd = R.layout.layout_with_ad;
    public static final int mainLayout = R.layout.main_layout;
    public static final int noAdLayout = R.layout.pumpkin_no_ads;
    public static final int puzzleActivity = R.layout.puzzle_activity;
}

package shared;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class LayoutIds {
    public static final int adLayout = R.layout.puzzle_ads;
    public static final int gameWithAds = R.layout.game_with_ads;
    public static final int gameWithoutAds = R.layout.game_without_ads;
    public static final int noAdLayout = R.layout.puzzle_no_ads;
    public static final int rotateNoAds = R.layout.rotate_no_ads;
    public static final int rotateWithAds = R.layout.rotate_with_ads;
    public static final int repeatWithAds = R.layout.repeat_ads;
    public static final int repeatNoAds = R.layout.repeat_no_ads;
}

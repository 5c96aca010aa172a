package core;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class LayoutIds {
    public static final int bannerAdLayout = R.layout.memory_ads;
    public static final int game_layout = R.layout.game_layout;
    public static final int noAdLayout = R.layout.memory_no_ads;
    public static final int success_layout = R.layout.success_layout;
    public static final int yes_no_layout = R.layout.yes_no_layout;
}

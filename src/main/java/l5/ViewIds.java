package l5;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class ViewIds {
    public static final int bannerContainer = R.id.bannerContainer;
    public static final int boardContainer = R.id.boardContainer;
    public static final int boardView = R.id.boardView;
}

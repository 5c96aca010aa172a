package l5;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class LayoutIds {
    public static final int bannerLayout = R.layout.puzzle8_ads;
    public static final int noBannerLayout = R.layout.puzzle8_no_ads;
}

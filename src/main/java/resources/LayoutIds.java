package resources;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class LayoutIds {
    public static final int dotmain = R.layout.dotmain;
    public static final int dotmain_no_ads = R.layout.dotmain_no_ads;
}

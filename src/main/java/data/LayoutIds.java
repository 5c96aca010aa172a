package data;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class LayoutIds {
    public static final int shape_h = R.layout.shape_h;
    public static final int shape_i = R.layout.shape_i;
}

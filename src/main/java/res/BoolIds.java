package res;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class BoolIds {
    public static final int largeScreen = R.bool.largeScreen;
}

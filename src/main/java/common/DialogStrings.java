package common;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class DialogStrings {
    public static final int sizeOptions = R.array.sizeOptions;
}

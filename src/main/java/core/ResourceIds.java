package core;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class ResourceIds {
    public static final int correct = R.raw.correct;
    public static final int wrong = R.raw.wrong;
}

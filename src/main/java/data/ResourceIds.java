package data;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class ResourceIds {
    public static final int assemble = R.raw.assemble;
}

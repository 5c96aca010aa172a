package resources;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class StringIds {
    public static final int levelDialogTitle = R.string.levelDialogTitle;
}

package resources;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class DialogStrings {
    public static final int languageItems = R.array.languageItems;
    public static final int levelItems = R.array.levelItems;
}

package core;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class DrawableIds {
    public static final int letter_empty = R.drawable.letter_empty;
    public static final int letter_filled = R.drawable.letter_filled;
    public static final int space_background = R.drawable.space_background;
}

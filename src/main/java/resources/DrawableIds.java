package resources;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class DrawableIds {
    public static final int languageButtonImage = R.drawable.language_button_image;
    public static final int levelButtonImage = R.drawable.level_button_image;
    public static final int nextButtonImage = R.drawable.next_button_image;
    public static final int prevButtonImage = R.drawable.prev_button_image;
}

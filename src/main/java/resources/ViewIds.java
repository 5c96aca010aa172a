package resources;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class ViewIds {
    public static final int adLayout = R.id.adLayout;
    public static final int languageButton = R.id.languageButton;
    public static final int levelButton = R.id.levelButton;
    public static final int nextButton = R.id.nextButton;
    public static final int previousButton = R.id.previousButton;
    public static final int theView = R.id.theView;
}

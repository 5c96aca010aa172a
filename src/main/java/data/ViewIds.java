package data;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class ViewIds {
    public static final int adLinearLayout = R.id.adLinearLayout;
    public static final int selectedColor = R.id.selectedColor;
    public static final int shapeView = R.id.shapeView;
}

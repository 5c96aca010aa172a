package res;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class DrawableIds {
    public static final int brushLarge = R.drawable.brush_large;
    public static final int brushMedium = R.drawable.brush_medium;
    public static final int brushSmall = R.drawable.brush_small;
    public static final int colorIcon = R.drawable.color_icon;
    public static final int effectOff = R.drawable.effect_off;
    public static final int effectOn = R.drawable.effect_on;
    public static final int firstImage = R.drawable.first_image;
    public static final int grayIcon = R.drawable.gray_icon;
    public static final int hideIcon = R.drawable.hide_icon;
    public static final int levelLocked = R.drawable.level_locked;
    public static final int levelOpen = R.drawable.level_open;
    public static final int rewardIcon = R.drawable.reward_icon;
    public static final int scrollDownIcon = R.drawable.scroll_down_icon;
    public static final int secondImage = R.drawable.second_image;
    public static final int shareButtonBackground = R.drawable.share_button_background;
    public static final int shareIcon = R.drawable.share_icon;
    public static final int soundOff = R.drawable.sound_off;
    public static final int soundOn = R.drawable.sound_on;
}

package common;

import bradezo.car.pack.R;

/** Resource ids of the games that use this package. */
public final class LayoutIds {
    public static final int adLayout = R.layout.attack_ads;
    public static final int bannerLayout = R.layout.sokoban_ads;
    public static final int gomokuAdLayout = R.layout.gomoku_ads;
    public static final int gomokuNoAdLayout = R.layout.gomoku_no_ads;
    public static final int helpLayout = R.layout.help_layout;
    public static final int levelMenu = R.layout.level_menu;
    public static final int mahjongAds = R.layout.mahjong_ads;
    public static final int mahjongNoAds = R.layout.mahjong_no_ads;
    public static final int matchNoBanner = R.layout.match_no_banner;
    public static final int matchWithBanner = R.layout.match_with_banner;
    public static final int noAdLayout = R.layout.attack_no_ads;
    public static final int noBannerLayout = R.layout.sokoban_no_ads;
    public static final int puzzle = R.layout.puzzle;
    public static final int puzzleWithAds = R.layout.puzzle_with_ads;
    public static final int sumActivity = R.layout.sum_activity;
    public static final int hexagonActivity = R.layout.hexagon_activity;
    public static final int hexagonGame = R.layout.hexagon_game;
}

/*
 * Process-wide settings kept as public static fields with no accessors, so any class reads and
 * writes them directly and the values last only as long as the process. Nothing here validates or
 * synchronizes them. Unless launch code changes them, the scales are 1, the feature switches are
 * false and every menu flag except showMath is true.
 */
package app.dots.solver;

import android.app.Activity;

/**
 * Static settings of the pack. Open assigns them at launch; the menu shows one button per game
 * whose show flag is on.
 */
public final class AppConfig {
    public static String packageName;
    /**
     * Both scales start at 1 rather than 0, so reading them before launch code sets them still
     * gives a non-zero factor.
     */
    public static float widthScale = 1f;
    public static float heightScale = 1f;
    public static boolean fullscreen;
    public static Activity mainActivity;
    public static boolean inForeground;
    public static boolean exitRequested;
    public static int backgroundRes;

    /**
     * These switches all start false, so a feature stays off until something sets its flag.
     */
    public static boolean adsEnabled;
    public static boolean soundEnabled;
    public static boolean musicEnabled;
    public static boolean vibrationEnabled;
    public static boolean rewardsEnabled;
    public static boolean hintsEnabled;
    public static boolean debugEnabled;
    public static boolean analyticsEnabled;
    public static boolean crashReportingEnabled;
    public static boolean tutorialEnabled;
    public static boolean gamesMenuEnabled;
    public static boolean backgroundEnabled;
    public static boolean shareEnabled;
    public static boolean rateEnabled;
    public static boolean exitDialogEnabled;
    public static boolean levelsEnabled;
    public static boolean statsEnabled;
    public static boolean animationsEnabled;
    public static boolean effectsEnabled;
    public static boolean rewardedAdEnabled;
    public static boolean interstitialEnabled;
    public static boolean bannerEnabled;
    public static boolean privacyEnabled;

    /**
     * Menu flags default to on; showMath is the only game that starts hidden.
     */
    public static boolean showMemory = true;
    public static boolean showMatch = true;
    public static boolean showRepeat = true;
    public static boolean showMahjong = true;
    public static boolean showJigsaw = true;
    public static boolean showRotate = true;
    public static boolean showPuzzleN = true;
    public static boolean showShape = true;
    public static boolean showRotateOnly = true;
    public static boolean showDot = true;
    public static boolean showScratch = true;
    public static boolean showSokoban = true;
    public static boolean showPumpkin = true;
    public static boolean showAttack = true;
    public static boolean showGomoku = true;
    public static boolean showWordYesNo = true;
    public static boolean showWord = true;
    public static boolean showCount = true;
    public static boolean showSpecific = true;
    public static boolean showSum = true;
    public static boolean showMath = false;
    public static boolean showPuzzle2248 = true;
    public static boolean showHexagon = true;
}

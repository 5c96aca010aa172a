/*
 * Builds the preference key for the best 2248 score of a mode; mode 0 gives
 * "Puzzle2248BestScore0".
 */
package game;

public final class ScoreKeys {
  /** Preference key of the best score of a game mode. */
  public static String forMode(int mode) {
    return "Puzzle2248BestScore" + mode;
  }
}

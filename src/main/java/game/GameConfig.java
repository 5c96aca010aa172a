/*
 * Holds the default 2248 board settings for the game package.
 */
package game;

public final class GameConfig {
  /** Default 2248 board: {mode, columns, rows}. */
  public static final int[] defaultSettings = {0, 5, 8};
}

/*
 * Callback through which the game view reports the running score and the end of the game.
 */
package app.blocks;

public interface GameListener {

    void onScore(int score);

    void onGameOver();
}

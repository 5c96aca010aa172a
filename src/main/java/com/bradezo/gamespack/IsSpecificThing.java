/*
 * Runs a falling-tiles round on the main thread: a Handler reposts tick every TICK_MS while the
 * activity is resumed and the game is not over. Each step adds a FallingTile when needed, moves
 * every tile, counts hits, ends the game on a wrong tap or an animal that fell past the bottom,
 * and removes tiles that have left the panel. tiles and tileViews are parallel lists that must
 * stay aligned by index, because removal uses the same index in both.
 */
package com.bradezo.gamespack;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import bradezo.car.pack.R;

/**
 * "Is it an animal": tiles fall down the panel; tap the animals, leave the rest. A tapped animal
 * scores, a tapped non-animal or a missed animal ends the game.
 */
public class IsSpecificThing extends AppCompatActivity {
    /**
     * About 33 steps a second.
     */
    private static final long TICK_MS = 30;

    private static final int[] animalImages = {
            R.drawable.animal_1, R.drawable.animal_2, R.drawable.animal_3, R.drawable.animal_4};
    private static final int[] otherImages = {
            R.drawable.thing_1, R.drawable.thing_2, R.drawable.thing_3, R.drawable.thing_4};

    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<FallingTile> tiles = new ArrayList<>();
    // The button each tile added to the panel, at the same index as the tile.
    private final List<View> tileViews = new ArrayList<>();

    private ConstraintLayout gamePanel;
    private TextView scoreText;
    private int score = 0;
    private boolean gameOver = false;

    /**
     * Reposts itself after each step, and stops once step has ended the game.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step();
            if (!gameOver) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /**
     * Each set has four images, so each picture of the chosen set comes up one time in four.
     */
    public int getTileImage(boolean correct) {
        int[] images = correct ? animalImages : otherImages;
        return images[random.nextInt(images.length)];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.is_specific_thing);
        gamePanel = findViewById(R.id.isAnimalPanel);
        scoreText = findViewById(R.id.isAnimalScore);
        showScore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the game is over, resuming does not restart the loop, so the panel stays frozen
        // with the final score.
        if (!gameOver) {
            // Paired with removeCallbacks in onPause, so no steps run while paused and at most one
            // tick chain is pending.
            handler.postDelayed(tick, TICK_MS);
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(tick);
        super.onPause();
    }

    private void step() {
        // The panel has no size until it is laid out.
        if (gamePanel.getWidth() == 0) {
            return;
        }
        // A new tile starts above the top once the newest one has come in.
        if (tiles.isEmpty() || tiles.get(tiles.size() - 1).isPastTop()) {
            tiles.add(new FallingTile(this, this, gamePanel, gamePanel.getWidth(), gamePanel.getHeight()));
            // Takes the panel's last child right after construction, which is the view the new
            // FallingTile added.
            tileViews.add(gamePanel.getChildAt(gamePanel.getChildCount() - 1));
        }
        // Walks backwards so removing entry i does not shift the entries not yet visited.
        for (int i = tiles.size() - 1; i >= 0; i--) {
            FallingTile tile = tiles.get(i);
            tile.fall();
            // Each true result from consumeHit adds one point and refreshes the text.
            if (tile.consumeHit()) {
                score++;
                showScore();
            }
            // A wrong tap or a missed animal ends the game at once; the return skips the remaining
            // tiles and the removal below.
            if (tile.isWrongClicked() || (tile.isTarget() && tile.isBelowScreen())) {
                endGame();
                return;
            }
            // Only non-animal tiles reach this point once below the screen; their view leaves the
            // panel and both lists drop the same index.
            if (tile.isBelowScreen()) {
                gamePanel.removeView(tileViews.get(i));
                tiles.remove(i);
                tileViews.remove(i);
            }
        }
    }

    private void showScore() {
        scoreText.setText(getString(R.string.isAnimalScore, score));
    }

    private void endGame() {
        gameOver = true;
        // endGame can run inside tick; setting gameOver and removing callbacks together keeps the
        // loop from posting again.
        handler.removeCallbacks(tick);
        scoreText.setText(getString(R.string.isAnimalGameOver, score));
    }
}

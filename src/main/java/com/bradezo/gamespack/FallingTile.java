/*
 * Builds one falling tile: a 400×500 button added to the game panel at a random x, starting just
 * above the top edge, and randomly marked correct or not, which picks its background image. Each
 * fall call moves it down, and a click marks it clicked, showing a green check mark if it is
 * correct. The other methods read its position and state, and consumeHit reports a correct click
 * only once.
 */
package com.bradezo.gamespack;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Random;

class FallingTile extends AppCompatActivity implements View.OnClickListener {
    private Button button;
    private boolean correct;
    /**
     * Set by consumeHit, so a correct click is reported at most once.
     */
    private boolean counted = false;

    private float panelWidth, panelHeight;
    private float currentX, currentY;
    private boolean clicked = false;

    // constructor runs randomX
    FallingTile(Context context, IsSpecificThing game,ConstraintLayout gamePanel,
                float panelWidth, float panelHeight) {
        button = new Button(context);

        // size of button
        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(400, 500);
        button.setLayoutParams(params);

        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;

        // x is random in [0, panelWidth - 400), so the 400 px wide tile ends within panelWidth.
        this.currentX = randomX(0, panelWidth - 400);
        // -500 equals the tile height, so the tile starts fully above the panel.
        this.currentY = -500;

        button.setX(currentX);
        button.setY(currentY);
        button.setOnClickListener(this);

        gamePanel.addView(button);

        // Each tile is correct with a 50/50 chance.
        correct = new Random().nextBoolean();
        button.setBackgroundResource(game.getTileImage(correct));
        button.setText("");
    }

    private float randomX(float min, float max) {
        return min + (new Random().nextFloat() * (max - min));
    }


    /**
     * Example: after a correct tile is clicked, the first call returns true and later calls return
     * false; a click on a wrong tile never counts.
     */
    public boolean consumeHit() {
        // counted is here as a flag, don't want to
        // mark this tile counted two times
        if (clicked && correct && !counted) {
            counted = true;
            return true;
        } else {
            return false;
        }
    }

    public boolean isTarget() {
        return !clicked && correct;
    }

    public boolean isBelowScreen() {
        // This is true once y passes panelHeight plus 410.
        return currentY > panelHeight + 410;
    }

    /**
     * Starting from -500 and moving 20 per fall, y first exceeds 10 after 26 calls (-500 + 520 =
     * 20).
     */
    public boolean isPastTop() {
        return currentY > 10;
    }

    // tile moving down
    public void fall() {
        // The two increments of 10 move the tile 20 px per call.
        currentY += 10;
        currentY +=10;
        button.setY(currentY);
    }

    public boolean isWrongClicked() {
        return clicked && !correct;
    }

    @Override
    public void onClick(View view) {
        // Set on any click and never reset, so a repeated click changes nothing further.
        clicked = true;
        if (correct) {
            button.setText("✔");
            button.setTextSize(50f);
            button.setTextColor(Color.GREEN);
        }
    }
}

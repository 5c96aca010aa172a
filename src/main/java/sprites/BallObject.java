/*
 * A ball with a random colour, position and heading. Each move call steps it, bounces it off the
 * area edges and trades speeds with any ball it is running into. The colour count and the
 * per-frame step length are statics of BallColorMain, read once when each ball is made.
 */
package sprites;

import com.bradezo.gamespack.ball_color.BallColorMain;

import java.util.List;
import java.util.Random;

/**
 * A ball of one colour moving inside the play area, bouncing off its edges and off other balls.
 */
public class BallObject {
	/**
	 * One generator shared by all balls.
	 */
	private static final Random random = new Random();

	public int colorIndex;
	/** Centre of the ball. */
	public float posX, posY;

	private float speedX, speedY;
	private int areaWidth, areaHeight, radius;

	public BallObject(int areaW, int areaH, int radius) {
		areaWidth = areaW;
		areaHeight = areaH;
		this.radius = radius;
		colorIndex = random.nextInt(BallColorMain.colorCount);
		// Keeps the centre at least radius away from each edge: area width 100 and radius 10 give
		// posX from 10 up to just under 90.
		posX = radius + random.nextFloat() * (areaW - 2 * radius);
		posY = radius + random.nextFloat() * (areaH - 2 * radius);
		// The level's size value (ballRadius) is the step length per frame.
		double angle = random.nextDouble() * 2 * Math.PI;
		speedX = (float) (BallColorMain.ballRadius * Math.cos(angle));
		speedY = (float) (BallColorMain.ballRadius * Math.sin(angle));
	}

	public void move(List<BallObject> all) {
		posX += speedX;
		posY += speedY;
		if (posX < radius || posX > areaWidth - radius) {
			speedX = -speedX;
			// Clamping after the flip puts the ball back inside the area, so it cannot stay past
			// the edge and flip again on the next frame.
			posX = Math.max(radius, Math.min(areaWidth - radius, posX));
		}
		if (posY < radius || posY > areaHeight - radius) {
			speedY = -speedY;
			posY = Math.max(radius, Math.min(areaHeight - radius, posY));
		}
		// Two touching balls that close in on each other swap speeds, so none hides another.
		for (int i = 0; i < all.size(); i++) {
			BallObject other = all.get(i);
			float dx = other.posX - posX, dy = other.posY - posY;
			// The dot product is negative only while the gap is shrinking. After a swap it turns
			// positive, so when the other ball runs its own move the pair is not swapped back.
			if (other != this && dx * dx + dy * dy < (radius + other.radius) * (radius + other.radius)
					&& dx * (other.speedX - speedX) + dy * (other.speedY - speedY) < 0) {
				float sx = speedX, sy = speedY;
				speedX = other.speedX;
				speedY = other.speedY;
				other.speedX = sx;
				other.speedY = sy;
			}
		}
	}
}

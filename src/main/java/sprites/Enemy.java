/*
 * Enemies start at a random spot with a random heading and image, and drift and bounce on each
 * update. An explosion is either a hit enemy or one made with the no-argument constructor. On each
 * update an exploding one catches every idle, unfinished enemy in reach, and after
 * EXPLOSION_FRAMES updates it is finished and does nothing more. Speed, sprite size, image count
 * and the shared enemyCount are statics of HalloweenAttackMain.
 */
package sprites;

import com.bradezo.gamespack.halloween_attack.HalloweenAttackMain;

import java.util.List;
import java.util.Random;

/**
 * An enemy drifting around the surface, or an explosion. While exploding it sets off every idle
 * enemy inside its blast, so explosions run on in a chain.
 */
public class Enemy {
	private static final Random random = new Random();
	/** Number of updates an explosion lasts. */
	private static final int EXPLOSION_FRAMES = 40;

	/** Centre of the enemy. */
	public float x, y;
	public boolean exploding, hit, finished, placedByTouch;
	public int imageIndex;

	private float speedX, speedY;
	private int surfaceWidth, surfaceHeight, radius, explosionFrame;

	public Enemy(int surfaceW, int surfaceH, int spriteSize) {
		surfaceWidth = surfaceW;
		surfaceHeight = surfaceH;
		// An idle enemy is drawn at a quarter of spriteSize.
		radius = spriteSize / 8;
		x = radius + random.nextFloat() * (surfaceW - 2 * radius);
		y = radius + random.nextFloat() * (surfaceH - 2 * radius);
		double angle = random.nextDouble() * 2 * Math.PI;
		speedX = (float) (HalloweenAttackMain.enemySpeed * Math.cos(angle));
		speedY = (float) (HalloweenAttackMain.enemySpeed * Math.sin(angle));
		imageIndex = random.nextInt(HalloweenAttackMain.enemyBitmaps.length);
	}

	/** An explosion; the caller places it and calls explode. */
	public Enemy() {
		// Position and speed stay 0 until the caller sets x and y.
		imageIndex = random.nextInt(HalloweenAttackMain.enemyBitmaps.length);
	}

	public void explode() {
		exploding = true;
		explosionFrame = 0;
	}

	public void update(List<Enemy> all) {
		if (finished) return;
		if (exploding) {
			// The blast covers the full-size sprite; an idle enemy touching it is hit.
			float blast = HalloweenAttackMain.spriteSize / 2f;
			for (int i = 0; i < all.size(); ++i) {
				Enemy e = all.get(i);
				// The enemy itself is skipped because it is already exploding. With spriteSize 80
				// and radius 10, an enemy whose centre is under 50 away is caught.
				if (!e.exploding && !e.finished && Math.hypot(e.x - x, e.y - y) < blast + e.radius) {
					e.hit = true;
					e.explode();
					// enemyCount goes down only for enemies that were not placed by touch.
					if (!e.placedByTouch) --HalloweenAttackMain.enemyCount;
				}
			}
			// explode sets the count to 0, so an explosion lasts 40 updates, counting the one that
			// finishes it.
			if (++explosionFrame >= EXPLOSION_FRAMES) finished = true;
		} else {
			x += speedX;
			y += speedY;
			if (x < radius || x > surfaceWidth - radius) {
				speedX = -speedX;
				x = Math.max(radius, Math.min(surfaceWidth - radius, x));
			}
			if (y < radius || y > surfaceHeight - radius) {
				speedY = -speedY;
				y = Math.max(radius, Math.min(surfaceHeight - radius, y));
			}
		}
	}
}

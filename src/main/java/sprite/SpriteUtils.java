/*
 * Hit-tests a point against a sprite's bounds; the private constructor blocks instances.
 */
package sprite;

public final class SpriteUtils {
  private SpriteUtils() {
  }

  /** True when the point lies inside the sprite's bounds. */
  public static boolean contains(Sprite sprite, float x, float y) {
    return sprite.getBounds().contains(x, y);
  }
}

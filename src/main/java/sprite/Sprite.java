/*
 * Drawable items whose size and centre come from a subclass Builder, copied once at construction
 * into fields and a bounds rectangle. render adds one to frame and then calls the subclass draw;
 * setFrame sets the count directly.
 */
package sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A drawable item of a given width and height around a centre point. Its frame counts the times it
 * has been rendered since the last setFrame.
 */
public abstract class Sprite {
  private final float width;
  private final float height;
  private final float centerX;
  private final float centerY;
  private final RectF bounds;
  private long frame = 0;

  /**
   * Values left unset stay 0, giving zero-size bounds at the origin.
   */
  public abstract static class Builder {
    private float width;
    private float height;
    private float centerX;
    private float centerY;

    public Builder withWidth(float width) {
      this.width = width;
      return this;
    }

    public Builder withHeight(float height) {
      this.height = height;
      return this;
    }

    public Builder withCenter(float centerX, float centerY) {
      this.centerX = centerX;
      this.centerY = centerY;
      return this;
    }

    public abstract Sprite build();
  }

  protected Sprite(Builder builder) {
    width = builder.width;
    height = builder.height;
    centerX = builder.centerX;
    centerY = builder.centerY;
    // For example, width 6 and height 8 centred at (10, 10) span 7 to 13 across and 6 to 14 down;
    // the same RectF is returned by every getBounds call.
    bounds = new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
  }

  public float getCenterX() { return centerX; }

  public float getCenterY() { return centerY; }

  /** The smaller of width and height. */
  public float getSize() { return Math.min(width, height); }

  public RectF getBounds() { return bounds; }

  public long getFrame() { return frame; }

  public void setFrame(long frame) { this.frame = frame; }

  public void render(Canvas canvas, Paint paint) {
    // Incrementing first means the first draw after setFrame(0) sees frame 1.
    frame++;
    draw(canvas, paint);
  }

  public abstract void draw(Canvas canvas, Paint paint);
}

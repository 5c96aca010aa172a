/*
 * Drawable items with a fixed size and centre, built through a subclass of the nested Builder. The
 * constructor copies the builder's values once and turns them into a bounds rectangle. Each render
 * call adds one to age before handing off to the subclass draw, and setAge sets or resets that
 * count.
 */
package shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A drawable item of a given width and height around a centre point. Its age counts the frames it
 * has been rendered since the last setAge.
 */
public abstract class Shape {
    private final float width;
    private final float height;
    private final float centerX;
    private final float centerY;
    private final RectF bounds;
    private long age = 0;

    /**
     * Builder values left unset stay 0, so a shape built without size or position has zero-size
     * bounds at the origin.
     */
    public abstract static class Builder {
        private float width;
        private float height;
        private float centerX;
        private float centerY;

        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setPosition(float centerX, float centerY) {
            this.centerX = centerX;
            this.centerY = centerY;
            return this;
        }

        public abstract Shape build();
    }

    protected Shape(Builder builder) {
        width = builder.width;
        height = builder.height;
        centerX = builder.centerX;
        centerY = builder.centerY;
        // Half of each side goes either way from the centre: width 10 and height 4 at (5, 5) give
        // left 0, top 3, right 10, bottom 7. getBounds returns this same object every time.
        bounds = new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /**
     * The smaller of width and height.
     */
    public float getSize() {
        return Math.min(width, height);
    }

    public RectF getBounds() {
        return bounds;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    public void render(Canvas canvas, Paint paint) {
        // Counting before draw means that a draw right after setAge(0) already sees age 1.
        age++;
        draw(canvas, paint);
    }

    public abstract void draw(Canvas canvas, Paint paint);
}

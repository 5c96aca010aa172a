/*
 * Square game tile holding its grid column and row, a signed value, a selection flag and the
 * colors GameView sets before each render. draw fills a rounded square whose size grows with age,
 * then writes the value centered on it. The Builder adds column and row to the inherited shape
 * settings.
 */
package com.bradezo.gamespack.sum_game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import shapes.Shape;

public class NumberTile extends Shape {
    private int column;
    private int row;
    private long value;
    private boolean selected = false;
    private int textColor;
    private int fillColor;
    /**
     * Reused rectangle so drawing allocates no RectF per frame; separate from the shape's own
     * getBounds.
     */
    private RectF bounds = new RectF();

    public static class Builder extends Shape.Builder {
        private int column;
        private int row;

        public Builder() {

        }

        public Builder withColumn(int column) {
            this.column = column;
            return this;
        }

        public Builder withRow(int row) {
            this.row = row;
            return this;
        }

        @Override
        public NumberTile build() {
            return new NumberTile(this);
        }
    }

    NumberTile(Builder builder) {
        super(builder);
        column = builder.column;
        row = builder.row;
    }

    private void drawValue(Canvas canvas, Paint paint) {
        paint.setColor(textColor);
        String text = "" + value;
        final float fontSize;
        // The font shrinks as the text lengthens, with the minus sign counted: "-7" uses 0.5,
        // "-12" uses 0.4 and "-123" uses 0.35 of getSize().
        if (text.length() <= 2)
            fontSize = 0.5f * getSize();
        else if (text.length() == 3)
            fontSize = 0.4f * getSize();
        else
            fontSize = 0.35f * getSize();
        paint.setTextSize(fontSize);
        // Lowering the baseline by 0.35 of the font size places the digits near the vertical
        // center.
        canvas.drawText(text, getCenterX(), getCenterY() + fontSize * 0.35f, paint);
    }

    private void drawRoundedRect(Canvas canvas, Paint paint, float radius) {
        float x = getCenterX();
        float y = getCenterY();
        final float roundness = 0.18f;
        // Corner radius follows getSize(), not the growing radius, so corners keep one size during
        // the grow-in.
        final float cornerRadius = roundness * getSize();
        bounds.set(x - radius, y - radius, x + radius, y + radius);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    private void drawFilledBox(Canvas canvas, Paint paint, float radius) {
        paint.setColor(fillColor);
        // Forces full opacity whatever alpha fillColor carries.
        paint.setAlpha(255);
        drawRoundedRect(canvas, paint, radius);
    }

    /**
     * Half the shorter side of the shape bounds, scaled linearly while age is below 10: age 0
     * gives 0 and age 5 gives half.
     */
    private float getRadius() {
        RectF rect = getBounds();
        float smaller_size = Math.min(rect.width(), rect.height());
        float radius = 0.50f * smaller_size;

        // Grow the tile during its first frames
        final long age = getAge();
        if (age < 10) {
            return radius * (float) age / (float) 10;
        }
        return radius;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public long getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {

        // Box first, then the text over it; the text keeps full size while the box grows.
        drawFilledBox(canvas, paint, getRadius());
        drawValue(canvas, paint);
    }
}

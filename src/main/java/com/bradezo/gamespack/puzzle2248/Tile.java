/*
 * A sprite that holds its grid cell, value, colour and selection flag, drawn as a rounded square
 * with the value as text. setValueAndColor resets the sprite frame, and getRadius grows the square
 * over the first ten frames, so each new value pops in. Selected tiles get a larger translucent
 * halo beneath the body.
 */
package com.bradezo.gamespack.puzzle2248;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import sprite.Sprite;

public class Tile extends Sprite {
  private int row;
  private int col;
  private long value;
  private int color;
  private boolean selected = false;
  private RectF bounds = new RectF();

  /**
   * Adds grid row and column to the base sprite builder; build returns a Tile.
   */
  public static class TileBuilder extends Sprite.Builder {
    private int col;
    private int row;

    @Override public Tile build() { return new Tile(this); }

    public TileBuilder withCol(int col) {
      this.col = col;
      return this;
    }

    public TileBuilder withRow(int row) {
      this.row = row;
      return this;
    }
  }

  protected Tile(TileBuilder builder) {
    super(builder);
    this.col = builder.col;
    this.row = builder.row;
  }

  public int getColor() { return color; }

  public int getCol() { return col; }

  public int getRow() { return row; }

  public long getValue() { return value; }

  /**
   * Frame 0 restarts the grow-in animation in getRadius.
   */
  public void setValueAndColor(long value, int color) {
    setFrame(0);
    setValue(value);
    setColor(color);
  }

  public void setColor(int color) { this.color = color; }

  public void setValue(long value) { this.value = value; }

  public void setSelected(boolean selected) { this.selected = selected; }

  /**
   * Shortens values in steps of 1024, so 2048 shows as 2K and 1048576 as 1M. Longer text gets a
   * smaller size, from 60% of getSize() for one character down to 35% for four or more. The
   * baseline is lowered by 0.35 of the text size to centre the digits.
   */
  private void drawValueText(Canvas canvas, Paint paint) {
    String text;
    if (value < 1024) { text = "" + value; } else if (value < 1024 * 1024) { text = (value / 1024) + "K"; } else if (value < 1024 * 1024 * 1024) { text = (value / (1024 * 1024)) + "M"; } else if (value < 1024 * 1024 * 1024 * 1024L) { text = (value / (1024 * 1024 * 1024)) + "G"; } else { text = (value / (1024 * 1024 * 1024 * 1024L)) + "T"; }
    final float textSize;
    if (text.length() == 1) { textSize = 0.6f * getSize(); } else if (text.length() == 2) { textSize = 0.5f * getSize(); } else if (text.length() == 3) { textSize = 0.4f * getSize(); } else { textSize = 0.35f * getSize(); }
    paint.setColor(Color.WHITE);
    paint.setTextSize(textSize);
    canvas.drawText(text, getCenterX(), getCenterY() + textSize * 0.35f, paint);
  }

  private void drawRoundedRect(Canvas canvas, Paint paint, float radius) {
    final float centerX = getCenterX();
    final float centerY = getCenterY();
    // The corner radius follows getSize(), not the animated radius, so the corners keep their size
    // while the square grows.
    final float cornerRadius = 0.38f * getSize();
    bounds.set(
        centerX - radius,
        centerY - radius,
        centerX + radius,
        centerY + radius);
    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
  }

  private void drawShadow(Canvas canvas, Paint paint, float radius) {
    paint.setColor(color);
    // Alpha is set after setColor, which overwrites alpha from the colour value.
    paint.setAlpha(100);
    drawRoundedRect(canvas, paint, radius);
  }

  private void drawBody(Canvas canvas, Paint paint, float radius) {
    paint.setColor(color);
    paint.setAlpha(255);
    drawRoundedRect(canvas, paint, radius);
  }

  /**
   * Half the smaller side of the sprite bounds, scaled by frame / 10 while the frame is below 10:
   * frame 5 gives half size and frame 0 gives nothing.
   */
  private float getRadius() {
    RectF boundingBox = getBounds();
    float radius = Math.min(boundingBox.width(), boundingBox.height()) * 0.5f;
    long currentFrame = getFrame();
    if (currentFrame < 10) {
      radius = radius * currentFrame / 10f;
    }
    return radius;
  }

  @Override public void draw(Canvas canvas, Paint paint) {
    final float radius = getRadius();
    // The halo is drawn first at 1.25 times the radius so the body covers its centre.
    if (selected)  {
      drawShadow(canvas, paint, 1.25f * radius);
    }
    drawBody(canvas, paint, radius);
    drawValueText(canvas, paint);
  }
}

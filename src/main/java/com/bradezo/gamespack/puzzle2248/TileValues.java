/*
 * Static helpers for tile values: a weighted random pick and rounding down to a power of two.
 */
package com.bradezo.gamespack.puzzle2248;

final class TileValues {
  /**
   * Gives 2 half the time, each of 4 to 32 about 10% and each of 64 to 1024 about 2%, capped at
   * maxValue / 2.
   */
  public static long randomTileValue(long maxValue) {
    double prob = Math.random();
    long value = 2;
    if (prob <= 0.5) { value = 2; }
    else if (prob <= 0.6f) { value = 4; }
    else if (prob <= 0.7f) { value = 8; }
    else if (prob <= 0.8f) { value = 16; }
    else if (prob <= 0.9f) { value = 32; }
    else if (prob <= 0.92f) { value = 64; }
    else if (prob <= 0.94f) { value = 128; }
    else if (prob <= 0.96f) { value = 256; }
    else if (prob <= 0.98f) { value = 512; }
    else { value = 1024; }
    return Math.min(value, maxValue / 2);
  }

  /**
   * Largest power of two not above value when value is at least 2: 12 makes res 16, which exceeds
   * 12, so 8 is returned, while 16 is returned as is.
   */
  public static long floorPowerOfTwo(long value) {
    long res = 2;
    while (res < value) { res <<= 1; }

    if (res > value) {
      // basically, round up to closest power of two, then divide by two.
      return res >> 1;
    }
    return res;
  }
}

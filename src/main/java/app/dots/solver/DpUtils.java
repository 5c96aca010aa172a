/*
 * Converts dp to pixels with the display density and reports whether the screen width reaches that
 * value; for example 600 dp at density 2.0 needs at least 1200 px.
 */
package app.dots.solver;

import android.content.res.Resources;
import android.util.TypedValue;

public class DpUtils {
    public static boolean isWiderThanDp(int dp, Resources res) {
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
        return res.getDisplayMetrics().widthPixels >= pixels;
    }
}

/*
 * Caches the default display's metrics in one static object, filled on the first loadMetrics call
 * and returned unchanged afterwards whatever window manager is passed; getMetrics returns null
 * before that first call.
 */
package app.dots.solver;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class MetricsHolder {
    private static DisplayMetrics metrics;

    public static DisplayMetrics getMetrics() {
        return metrics;
    }

    public static DisplayMetrics loadMetrics(WindowManager windowManager) {
        if (metrics == null) {
            metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // On this one device model 20 px are removed from the reported height.
            if (Build.MODEL.equals("Kindle Fire")) {
                metrics.heightPixels -= 20;
            }
        }
        return metrics;
    }
}

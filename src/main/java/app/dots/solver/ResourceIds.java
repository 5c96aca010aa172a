/*
 * Gathers resource ids from the app's generated R class into constants: three color ids set in a
 * static initializer and three string ids set inline, all fixed once the class is initialized.
 */
package app.dots.solver;

import bradezo.car.pack.R;

public final class ResourceIds {
    public static final int idPrimary;
    public static final int idSecondary;
    public static final int idTertiary;

    /**
     * String ids of the exit dialog: No, Yes and the question.
     */
    public static final int exit_primary = R.string.exit_primary;
    public static final int exit_secondary = R.string.exit_secondary;
    public static final int exit_tertiary = R.string.exit_tertiary;

    static {
        idPrimary = R.color.colorPrimary;
        idSecondary = R.color.colorAccent;
        idTertiary = R.color.colorRed;
    }
}

package app.dots.solver;

public final class ResourceIds {
    /**
     * These are color resource ids, not color values; resolve them through Resources.
     */
    public static final int idPrimary;
    public static final int idSecondary;
    public static final int idTertiary;

    static {
        idPrimary = R.color.colorPrimary;
        idSecondary = R.color.colorAccent;
        idTertiary = R.color.colorRed;
    }
}

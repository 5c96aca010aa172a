/*
 * Hit-tests a point against a shape's bounds rectangle; the class holds only static methods.
 */
package shapes;

public final class ShapeUtils {
    private ShapeUtils() {
    }

    /**
     * True when the point lies inside the shape's bounds.
     */
    public static boolean contains(Shape shape, float x, float y) {
        return shape.getBounds().contains(x, y);
    }
}

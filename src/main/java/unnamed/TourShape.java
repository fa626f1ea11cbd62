/*
 * Three shared instances that TourGuide compares by identity; any other instance matches none of
 * them.
 */
package unnamed;

/** The shape of the hole a TourGuide leaves around its target. */
public class TourShape {
    public static final TourShape RECTANGLE = new TourShape();
    public static final TourShape ROUNDED_RECTANGLE = new TourShape();
    public static final TourShape CIRCLE = new TourShape();
}

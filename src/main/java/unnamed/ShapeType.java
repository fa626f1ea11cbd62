/*
 * ShapeType adds nothing to TourShape, and TourGuide draws its instances as rounded rectangles.
 */
package unnamed;

public class ShapeType extends TourShape {
}

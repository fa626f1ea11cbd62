/*
 * Corner treatment whose path starts at (0, centerY × centerX) and runs one straight line to a
 * point set by the angle.
 */
package unnamed;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public class AngleSweepShape extends CornerTreatment {

    public float angle = -1.0f;

    @Override
    public void getCornerPath(ShapePath path, float angle, float centerX, float centerY) {
        path.reset(0.0f, centerY * centerX, 180.0f, 180.0f - angle);
        double sin = Math.sin(Math.toRadians(angle));
        double d = centerY;
        double d1 = centerX;
        float circleEndX = (float) (sin * d * d1);
        // sin(90 − angle) is cos(angle), so for angle 90 and a product of 10 the line ends near
        // (10, 0).
        float circleEndY = (float) (Math.sin(Math.toRadians(90.0f - angle)) * d * d1);
        path.lineTo(circleEndX, circleEndY);
    }
}

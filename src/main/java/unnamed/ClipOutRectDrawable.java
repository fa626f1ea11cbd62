/*
 * Draws a Material shape with an optional rectangular hole in it. When clipBounds is non-empty,
 * draw clips that rectangle out of the canvas before the shape is painted, so everything except
 * the rectangle is drawn. setClipBounds redraws only when the bounds actually change, and
 * clearClipBounds sets all four edges to zero, which empties the rectangle and brings back plain
 * drawing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public class ClipOutRectDrawable extends MaterialShapeDrawable {

    /**
     * Writing straight into this public rectangle skips the invalidateSelf call that setClipBounds
     * makes, so a redraw must then be requested separately.
     */
    public final RectF clipBounds = new RectF();

    public ClipOutRectDrawable() {
        this(null);
    }

    public ClipOutRectDrawable(ShapeAppearanceModel shapeAppearance) {
        // A null model falls back to a new default ShapeAppearanceModel.
        super(shapeAppearance != null ? shapeAppearance : new ShapeAppearanceModel());
    }

    public boolean hasClipBounds() {
        // RectF.isEmpty is also true for inverted edges, for example (10, 10, 5, 20), so such
        // bounds mean no clip.
        return !clipBounds.isEmpty();
    }

    public void clearClipBounds() {
        setClipBounds(0, 0, 0, 0);
    }

    public void setClipBounds(float left, float top, float right, float bottom) {
        // Equal bounds return early, so repeated calls with the same values cause no redraw.
        if (left != clipBounds.left
                || top != clipBounds.top
                || right != clipBounds.right
                || bottom != clipBounds.bottom) {
            clipBounds.set(left, top, right, bottom);
            invalidateSelf();
        }
    }

    public void setClipBounds(RectF clipBounds) {
        setClipBounds(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipBounds.isEmpty()) {
            super.draw(canvas);
            return;
        }
        // The save/restore pair keeps the clip from applying to whatever is drawn on this canvas
        // afterwards.
        canvas.save();

        // clipOutRect exists from API 26; older versions get the same cut-out through
        // Region.Op.DIFFERENCE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutRect(clipBounds);
        } else {
            canvas.clipRect(clipBounds, Region.Op.DIFFERENCE);
        }
        super.draw(canvas);
        canvas.restore();
    }
}

package unnamed;

import android.graphics.Color;

public class ColorHelper {
    /** The colour with its alpha scaled by factor. */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}

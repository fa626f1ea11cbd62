/*
 * Puts a row in a start state, hidden and shifted, then animates it back to full opacity and zero
 * offset over 500 ms.
 */
package unnamed;

import android.view.View;

/**
 * The entrance of a list row. The position staggers rows that appear together (-1: no delay);
 * the type picks the motion.
 */
public class ItemAnimation {
    public static final int NONE = 0;
    public static final int BOTTOM_UP = 1;
    public static final int FADE_IN = 2;
    public static final int LEFT_RIGHT = 3;
    public static final int RIGHT_LEFT = 4;

    public static void animate(View view, int position, int type) {
        if (type == NONE)
            return;
        // Example: position 3 waits 300 ms, while position 25 is capped at 10 and waits 1000 ms,
        // so a long list never waits longer than that; -1 starts at once.
        long delay = position < 0 ? 0 : Math.min(position, 10) * 100L;
        float width = view.getResources().getDisplayMetrics().widthPixels;
        view.setAlpha(0f);
        // FADE_IN, or any unknown type, only fades; BOTTOM_UP starts half a screen height lower.
        if (type == BOTTOM_UP)
            view.setTranslationY(view.getResources().getDisplayMetrics().heightPixels / 2f);
        else if (type == LEFT_RIGHT)
            view.setTranslationX(-width);
        else if (type == RIGHT_LEFT)
            view.setTranslationX(width);
        view.animate().alpha(1f).translationX(0f).translationY(0f)
                .setStartDelay(delay).setDuration(500);
    }
}

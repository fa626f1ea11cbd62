/*
 * Sets a BottomNavigationView to label every item and to keep items from sliding sideways when one
 * is selected; applyStyle does only that.
 */
package unnamed;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/** Bottom bars show every item with its label, however many items there are. */
public class NavigationUtils {
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }

    public static void applyStyle(BottomNavigationView view) {
        disableShiftMode(view);
    }
}

/*
 * Has a single method, so a lambda that takes the inflated View can implement it.
 */
package unnamed;

import android.view.View;

/** Receives the tip view a TourGuide has inflated, to set it up. */
public interface OnViewClickListener {
    void onClick(View view);
}

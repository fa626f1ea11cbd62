/*
 * Queues the guides and makes each one's dismiss callback call show, so every dismissal polls and
 * shows the next guide. show on an empty queue does nothing.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Queue;

/** Tips shown one after another: each shows when the one before is dismissed. */
public class TourSequence {
    private final Queue<TourGuide> guides = new ArrayDeque<>();

    public TourSequence add(TourGuide guide) {
        guides.add(guide);
        // This replaces any dismiss callback the guide already had.
        guide.setOnDismissed(this::show);
        return this;
    }

    public void show() {
        TourGuide next = guides.poll();
        if (next != null)
            next.show();
    }
}

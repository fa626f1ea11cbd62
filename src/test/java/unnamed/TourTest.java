/*
 * Shows tips on the fragment stack host's window and checks them through its decor view. A
 * TourSequence shows its tips one at a time, the next only after the one before is dismissed, and
 * tips whose ids were already shown are not shown again. tip builds a cancelable overlay tip
 * anchored to the content view, and top returns the decor's last child when it is a TourGuide.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

    private static TourGuide tip(Activity activity, int layout, String id) {
        return new TourGuide.Builder(activity).setButton(layout, v -> { }).setAnchor(activity.findViewById(android.R.id.content))
                .setCancelable(true).enableOverlay().setShape(TourShape.ROUNDED_RECTANGLE).setId(id).build();
    }

    private static View top(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A tip is expected as the decor's last child, so any other last child means no tip is
        // showing.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TourGuide ? last : null;
    }

    @Test
    public void tipsShowOneAfterAnotherAndOnlyOncePerInstall() {
        Activity activity = Robolectric.buildActivity(FragmentStackTest.Host.class).setup().get();
        TourGuide first = tip(activity, ae.selbetro.cts.R.layout.tip_statistics, "STRUCTURE_STATISTICS");
        TourGuide second = tip(activity, ae.selbetro.cts.R.layout.tip_statistics_count, "STRUCTURE_STATISTICS_COUNT");
        new TourSequence().add(first).add(second).show();
        // The first tip is attached only once the main looper has run; the later switches need no
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, top(activity));

        first.dismiss();
        assertSame(second, top(activity));
        second.dismiss();
        assertNull(top(activity));

        // The same ids again: having been shown once, neither tip is attached.
        new TourSequence().add(tip(activity, ae.selbetro.cts.R.layout.tip_statistics, "STRUCTURE_STATISTICS"))
                .add(tip(activity, ae.selbetro.cts.R.layout.tip_statistics_count, "STRUCTURE_STATISTICS_COUNT")).show();
        assertNull(top(activity));
    }
}

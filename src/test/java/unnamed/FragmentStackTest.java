/*
 * Drives a host activity and counting fragments through the fragment stack's start, popTo and back
 * handling under Robolectric. Host loads one root Screen, each Screen counts its onSupportVisible
 * and onEnterAnimationEnd calls and can keep a back press for itself, and settle runs the main
 * looper between steps so the test can check which fragment is on top, which are hidden, and how
 * often each callback fired.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentManager;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentStackTest {

    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // loadRootFragment is handed container.getId(), so the FrameLayout needs a real
            // resource id before it becomes the content view.
            container.setId(ae.selbetro.cts.R.id.fragment_container);
            setContentView(container);
            // Recreated, the fragments come back by themselves.
            if (savedInstanceState == null) loadRootFragment(container.getId(), new Screen());
        }
    }

    public static class Screen extends BaseFragment {
        /**
         * Callback counters: root.visible goes from 1 to 2 only when root comes back on top, so a
         * missing or doubled callback shows up as a wrong count.
         */
        int visible, entered;
        /**
         * Returned from onBackPressedSupport: true keeps a back press inside the fragment and the
         * top stays the same, false lets the stack pop it.
         */
        boolean consumeBack;

        @Override
        public View onCreateView(android.view.LayoutInflater i, android.view.ViewGroup c, Bundle b) {
            return new View(getContext());
        }

        @Override
        public void onSupportVisible() {
            visible++;
        }

        @Override
        public void onEnterAnimationEnd(Bundle savedInstanceState) {
            entered++;
        }

        @Override
        public boolean onBackPressedSupport() {
            return consumeBack;
        }
    }

    public static class Second extends Screen {
    }

    /**
     * One simulated second of the main looper lets posted transactions and enter animations
     * finish; without it the asserts would run before them.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void startPopPopToAndBackOnTheRoot() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        settle();
        FragmentManager fm = host.getSupportFragmentManager();
        Screen root = (Screen) host.getTopFragment();
        assertSame(root, host.findFragment(Screen.class));
        assertEquals(1, root.visible);
        assertEquals(1, root.entered);

        Second a = new Second();
        Screen b = new Screen();
        root.start(a);
        settle();
        a.start(b);
        settle();
        // Root, a and b make three back-stack entries, so the root counts as one of them.
        assertEquals(3, fm.getBackStackEntryCount());
        assertSame(b, host.getTopFragment());
        assertTrue(root.isHidden() && a.isHidden());
        assertEquals(1, b.entered);

        b.popTo(Second.class, false);
        settle();
        assertSame(a, host.getTopFragment());
        // a was shown once when started and again when popTo removed b above it, giving 2.
        assertEquals(2, a.visible);

        a.consumeBack = true;
        host.onBackPressed();
        settle();
        assertSame(a, host.getTopFragment());

        a.consumeBack = false;
        host.onBackPressed();
        settle();
        assertSame(root, host.getTopFragment());
        assertFalse(root.isHidden());
        assertEquals(2, root.visible);
        assertFalse(host.isFinishing());

        // With only the root left, back finishes the activity instead of popping it, so the root's
        // entry stays and the count is 1.
        host.onBackPressed();
        settle();
        assertTrue(host.isFinishing());
        assertEquals(1, fm.getBackStackEntryCount());
    }
}

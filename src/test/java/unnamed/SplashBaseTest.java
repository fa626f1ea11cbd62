/*
 * Runs a splash activity whose reveal, logo and title animations last 1200 ms each and checks that
 * onAnimationsFinished fires exactly once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashBaseTest {

    public static class Splash extends SplashBaseActivity {
        int finished;

        @Override
        public void initSplash(SplashScreenConfig config) {
            config.setBackgroundColor(ae.selbetro.cts.R.color.primary_color);
            config.setRevealDuration(1200);
            config.setLogoAnimDuration(1200);
            config.setTitle("CTS");
            config.setTitleAnimDuration(1200);
        }

        @Override
        public void onAnimationsFinished() {
            finished++;
        }
    }

    @Test
    public void theRevealLogoAndTitleRunThenFinishOnce() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // 5000 ms covers the three animations even run one after another (3 × 1200 = 3600 ms), and
        // leaves time for a second callback to show up if there were one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, splash.finished);
    }
}

/*
 * Checks the start-up path: after the splash has run for up to five seconds of looper time, it
 * must have started the sign-in screen and be finishing. Built from that intent, the sign-in
 * screen shows its form, username field and UAE PASS button. The main screen, started with no
 * extras, must hand off to sign-in.
 */
package ae.selbetro.cts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import ae.selbetro.cts.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theSplashOpensTheSignInForm() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by five seconds, so work the splash posted with a delay
        // of up to five seconds runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the intent the splash sent, so the sign-in screen receives whatever that
        // intent carried.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_username).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.uaepass_login).getVisibility());

        // The main screen opened without its inboxes (no extras at all) falls back to the sign-in.
        MainActivity bare = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(bare).getNextStartedActivity().getComponent().getClassName());
    }
}

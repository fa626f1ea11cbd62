/*
 * Shared helpers for job tests that run the whole app. The constructor starts BackendServer and
 * points both the app's stored base URL and UAEPassController at it. await advances the main
 * looper while network threads answer, next follows one activity start with the help of await, and
 * start begins that chain from SplashActivity. drawn judges whether a view is actually visible.
 */
package ae.selbetro.cts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ae.belvatro.libraryuaepass.UAEPassController;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubserver.BackendServer;
import unnamed.Prefs;

/** The host's part in the job tests: the stand-ins on 127.0.0.1, the main looper, and each activity the app starts. */
public class AppRun {
    /**
     * Public so that tests can stop it or read its recorded calls.
     */
    public final BackendServer backend;

    public AppRun() throws IOException {
        this(Paths.get("stubs/server/data"));
    }

    /** The stand-ins with the data files under dataDir. */
    public AppRun(Path dataDir) throws IOException {
        // Port 0 gives a free port on each run.
        backend = BackendServer.start(0, dataDir);
        Prefs.putString(RuntimeEnvironment.getApplication().getString(R.string.pref_base_url), backend.getBaseUrl());
        UAEPassController.setBaseUrl(backend.getBaseUrl());
    }

    /** Runs the main looper, 100 ms at a time, while the network threads answer, until done (at most 100 s of looper time). */
    public static void await(BooleanSupplier done) {
        // The looper advances 100 ms per round, while the real 5 ms sleep gives the network
        // threads time to answer. On time-out it returns without failing and leaves the failure to
        // the caller's assertion.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The activity that `from` starts next, created as the system would (the permission request passed over). */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        // Intents without a component are taken and skipped, because getNextStartedActivity
        // removes each intent it returns.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        // A start of any other class fails here rather than building the wrong screen.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Whether the view is drawn: it and each of its parents visible and not transparent. */
    public static boolean drawn(View view) {
        // Climbs while the parent is a View. The topmost parent is not a View, which ends the
        // walk.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Only an alpha of exactly 0 counts as transparent, so a view mid-fade at 0.1 counts
            // as drawn.
            if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0f) return false;
        }
        return true;
    }

    /** A start from the launcher, up to the first screen after the splash. */
    public static <T extends Activity> T start(Class<T> expected) {
        // A fresh splash activity is built, and the screen it starts is returned.
        return next(Robolectric.buildActivity(ae.selbetro.cts.activities.SplashActivity.class).setup().get(), expected);
    }
}

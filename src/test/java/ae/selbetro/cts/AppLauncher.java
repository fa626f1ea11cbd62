package ae.selbetro.cts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import ae.selbetro.cts.activities.SplashActivity;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubserver.BackendServer;
import unnamed.Prefs;

/**
 * README's start command: the host's part only. Starts the backend stand-in on 127.0.0.1, points
 * the app at it, launches SplashActivity, runs the main looper as the device would and opens each
 * activity the app starts, then saves a picture of the screen it reaches (target/start-screen.png)
 * and prints its visible texts. It types nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(Integer.getInteger("port", 0), java.nio.file.Paths.get("stubs/server/data"));
        System.setProperty("uaepass.url", backend.getBaseUrl());
        Prefs.putString(RuntimeEnvironment.getApplication().getString(R.string.pref_base_url), backend.getBaseUrl());
        System.out.println("Backend stand-in on " + backend.getBaseUrl());

        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (Intent next; ; ) {
            next = null;
            // Up to 15 one-second steps of looper time. A screen that starts nothing within them
            // counts as the one reached.
            for (int second = 0; second < 15 && next == null; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Each call removes the intent it returns. Only the first intent found is
                // followed, since the loop then moves on to the new activity.
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) break;
            System.out.println("-> " + next.getComponent().getShortClassName());
            // The intent's component names the class to build. Passing the intent gives the new
            // activity its extras, as a real start would.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }

        View root = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view, which after setup already has the screen size from the
        // qualifiers.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless and ignores the quality argument, but the call requires one.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (picture: target/start-screen.png)");
        printTexts(root);
        backend.stop();
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Non-empty text wins. An empty EditText prints its hint in brackets, and any other
            // empty TextView prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) System.out.println("  " + shown);
        } else if (view.getContentDescription() != null) {
            System.out.println("  (" + view.getContentDescription() + ")");
        }
        // The walk is depth-first, in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

/*
 * Checks the bouncing-dots loading view, which is measured and laid out by hand at 300 by 120. It
 * must hold three dots, each with 60 by 60 layout params, coloured from the background attribute
 * and recoloured by setColor. Detaching the view must stop every animator, and attaching it again
 * must restart them.
 */
package ae.selbetro.cts.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewLoadingDotsBounceTest {

    @Test
    public void showsThreeDotsInTheBackgroundColourAndTakesANewColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The background attribute, "#FF0000", is red; dotShape's colour list must default to this
        // colour.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "#FF0000").build();
        ViewLoadingDotsBounce view = new ViewLoadingDotsBounce(activity, attrs);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 120);

        assertEquals(3, view.getChildCount());
        for (ImageView dot : view.dots) {
            assertEquals(60, dot.getLayoutParams().width);
            assertEquals(60, dot.getLayoutParams().height);
        }
        assertEquals(Color.RED, view.dotShape.getColor().getDefaultColor());

        // setColor replaces the default colour of dotShape's colour list.
        view.setColor(Color.BLUE);
        assertEquals(Color.BLUE, view.dotShape.getColor().getDefaultColor());
    }

    @Test
    public void stopsEveryDotWhenDetachedAndBouncesAgainWhenAttachedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with no attributes at all.
        ViewLoadingDotsBounce view = new ViewLoadingDotsBounce(activity, null);
        // Laid out by hand: the looper would run Robolectric's animators to their end.
        Runnable layout = () -> {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 120);
        };
        // setContentView attaches the view to the window.
        activity.setContentView(view);
        layout.run();
        // Detached while the later dots still wait out their start delay.
        ((ViewGroup) view.getParent()).removeView(view);
        // Every animator must be stopped, including those of later dots still in their start
        // delay. An animator counts as started from start() until it ends, even while it is
        // delayed.
        for (ObjectAnimator animator : view.animators) assertFalse(animator.isStarted());

        activity.setContentView(view);
        layout.run();
        // The second dot has a start delay, so it reports started only if start() was called again
        // after the view was attached once more.
        assertTrue(view.animators[1].isStarted());
    }
}

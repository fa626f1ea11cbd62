/*
 * Fades views in and out over a fixed 300 ms. fadeIn drives the view's own ViewPropertyAnimator.
 * fadeOut first cancels that animator and then runs a separate ObjectAnimator on alpha, so a
 * fade-out stops a fade-in that is still running. The show, reveal, hide and animate methods only
 * forward to these two. A fade-out leaves the view VISIBLE at alpha 0, so a later fadeIn skips its
 * reset and animates from 0 to 1.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades for the screens' loading, empty and content layouts. A fade-in makes the view visible and
 * ends at alpha 1; a fade-out ends at alpha 0 and then runs the callback.
 */
public class ViewAnimator {
    /**
     * In milliseconds, and the same for both directions.
     */
    public static final int DURATION = 300;

    /**
     * Subclasses override onEnd. onAnimationEnd is what the fade-out calls, and it only forwards.
     */
    public abstract static class AnimationCallback {
        public void onAnimationEnd() {
            onEnd();
        }

        public void onEnd() {
        }
    }

    public static void fadeIn(View view) {
        // Only a hidden view is reset to alpha 0 first. A view already visible keeps its current
        // alpha and fades up from there, for example from 0.4 to 1 over 300 ms.
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(DURATION);
    }

    /** Each fade-out runs its own callback, also when two fade the same view at once. */
    public static void fadeOut(View view, Runnable endAction) {
        // Stops a running fadeIn on this view so that its alpha animation does not compete with
        // the fade started below.
        view.animate().cancel();
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, 0f).setDuration(DURATION);
        // Animator calls onAnimationEnd after a cancel too, so the end action also runs when this
        // fade is cut short.
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endAction.run();
            }
        });
        fade.start();
    }

    public static void fadeOut(View view, AnimationCallback callback) {
        fadeOut(view, callback::onAnimationEnd);
    }

    public static void show(View view) {
        fadeIn(view);
    }

    public static void showView(View view) {
        fadeIn(view);
    }

    public static void reveal(View view) {
        fadeIn(view);
    }

    public static void animateOut(View view, Runnable endAction) {
        fadeOut(view, endAction);
    }

    /** Fades the view in, then runs endAction. */
    public static void animateView(View view, Runnable endAction) {
        fadeIn(view);
        // view.animate() returns the same animator that fadeIn just started, so the end action
        // attaches to that fade.
        view.animate().withEndAction(endAction);
    }

    public static void hide(View view, AnimationCallback callback) {
        fadeOut(view, callback);
    }

    public static void hide(View view) {
        // An empty action: the view simply ends at alpha 0.
        fadeOut(view, () -> { });
    }

    public static void hideView(View view) {
        hide(view);
    }
}

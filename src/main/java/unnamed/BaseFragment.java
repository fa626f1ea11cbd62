/*
 * Drives the screen callbacks from lifecycle events and holds no other state. onCreateAnimation
 * and onViewCreated both lead into dispatchEnterAnimationEnd, which fires onEnterAnimationEnd
 * once. onResume, onPause and onHiddenChanged keep supportVisible in step, so onSupportVisible
 * fires once for each stretch of visibility. The navigation methods forward to the host, which
 * must be a BaseActivity, or the cast throws.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/**
 * A screen of BaseActivity's fragment stack. onSupportVisible runs each time the screen comes
 * into view (first shown, uncovered by a pop, activity resumed); onEnterAnimationEnd once, when
 * its enter animation has ended (at once when it has none).
 */
public class BaseFragment extends Fragment {
    /**
     * True while the screen is resumed and not hidden, so a second onResume in the same stretch
     * does not fire onSupportVisible again.
     */
    private boolean supportVisible;
    /**
     * Set once an enter animation has been created, so the check posted in onViewCreated leaves
     * the dispatch to the animation's end.
     */
    private boolean entering;
    /**
     * A one-shot flag: after the first dispatch, no later enter animation is built and no further
     * dispatch happens.
     */
    private boolean entered;
    /**
     * Kept from onViewCreated so it can be handed to onEnterAnimationEnd, which may run later.
     */
    private Bundle savedState;

    public void onSupportVisible() {
    }

    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    /** Returns true when the screen handled back itself. */
    public boolean onBackPressedSupport() {
        // By default back goes to the activity, which pops this screen or, on the root, finishes.
        return false;
    }

    public void start(Fragment fragment) {
        ((BaseActivity) requireActivity()).start(fragment);
    }

    public void pop() {
        ((BaseActivity) requireActivity()).pop();
    }

    public void popTo(Class<?> target, boolean includeTarget) {
        ((BaseActivity) requireActivity()).popTo(target, includeTarget);
    }

    /** A back arrow on the toolbar that pops this screen. */
    public void initToolbarNav(Toolbar toolbar) {
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> pop());
    }

    public void setupToolbar(Toolbar toolbar) {
        initToolbarNav(toolbar);
    }

    public void initActionBar(Toolbar toolbar) {
        initToolbarNav(toolbar);
    }

    public void setSupportToolbar(Toolbar toolbar) {
        initToolbarNav(toolbar);
    }

    public void setupToolbarNavigation(Toolbar toolbar) {
        initToolbarNav(toolbar);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Exit animations, a zero resource and any entry after the first dispatch return null,
        // which leaves them to the FragmentManager's own handling.
        if (!enter || nextAnim == 0 || entered)
            return null;
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        entering = true;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                dispatchEnterAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        return animation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        savedState = savedInstanceState;
        // The check runs later on the UI thread, after any animation would have been created; with
        // none, the screen counts as entered at once.
        view.post(() -> {
            if (!entering)
                dispatchEnterAnimationEnd();
        });
    }

    private void dispatchEnterAnimationEnd() {
        // If the view is already gone, nothing is delivered and entered stays false.
        if (entered || getView() == null)
            return;
        entered = true;
        onEnterAnimationEnd(savedState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen that is hidden because another was started over it does not count as visible
        // when the activity resumes.
        if (!isHidden() && !supportVisible) {
            supportVisible = true;
            onSupportVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        supportVisible = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When a pop unhides this screen while it is resumed, onSupportVisible fires here; if it
        // is unhidden while paused, onResume fires it instead.
        supportVisible = !hidden && isResumed();
        if (supportVisible)
            onSupportVisible();
    }
}

package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * The host of the app's fragment stack on androidx's FragmentManager. Each screen is added over
 * the one before (which is hidden, not destroyed) as one back stack entry named by its class, the
 * root included. Back goes to the top screen's onBackPressedSupport first, then to this
 * activity's.
 */
public class BaseActivity extends AppCompatActivity {
    private TransitionAnimator animator;

    public TransitionAnimator onCreateFragmentAnimator() {
        return new DefaultTransitionAnimator();
    }

    public void loadRootFragment(int containerId, Fragment root) {
        String tag = root.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .add(containerId, root, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void start(Fragment fragment) {
        BaseFragment top = getTopFragment();
        if (top == null)
            return;
        if (animator == null)
            animator = onCreateFragmentAnimator();
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(animator.enter, animator.popExit, animator.popEnter, animator.exit)
                .add(top.getId(), fragment, tag)
                .hide(top)
                .addToBackStack(tag);
        transaction.commit();
    }

    public void pop() {
        getSupportFragmentManager().popBackStack();
    }

    /** Pops the screens above the latest one of the given class, and that one too if includeTarget. */
    public void popTo(Class<?> target, boolean includeTarget) {
        getSupportFragmentManager().popBackStack(target.getName(),
                includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    public BaseFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof BaseFragment)
                return (BaseFragment) fragments.get(i);
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        BaseFragment top = getTopFragment();
        if (top == null || !top.onBackPressedSupport())
            onBackPressedSupport();
    }

    /** Pops the top screen; on the root, closes the activity. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
            pop();
        else
            finish();
    }
}

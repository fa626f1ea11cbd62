package unnamed;

import ae.selbetro.cts.R;

/** The stack's default animations: a new screen slides up, a popped one slides back down. */
public class DefaultTransitionAnimator extends TransitionAnimator {
    public DefaultTransitionAnimator() {
        super(R.anim.v_fragment_enter, R.anim.v_fragment_exit);
    }
}

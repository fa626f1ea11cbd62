/*
 * An immutable set of four animation resource ids, where 0 means none. The two-argument
 * constructor sets popEnter and popExit to 0, so the screen the new one covers and the one a pop
 * reveals get no animation.
 */
package unnamed;

/**
 * The animations of the fragment stack (anim resource ids, 0 for none): enter for the started
 * screen and popExit for the one it covers; exit for the popped screen and popEnter for the one
 * it reveals.
 */
public class TransitionAnimator {
    public final int enter;
    public final int exit;
    public final int popEnter;
    public final int popExit;

    public TransitionAnimator(int enter, int exit) {
        this(enter, exit, 0, 0);
    }

    public TransitionAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }
}

/*
 * Adds nothing to ViewAnimator and inherits all of its behavior unchanged.
 */
package unnamed;

public class AnimUtils extends ViewAnimator {
}

/*
 * Adds nothing to OnViewClickListener; an implementation serves wherever that interface is
 * expected.
 */
package unnamed;

public interface OnButtonClickListener extends OnViewClickListener {
}

/*
 * An InboxListFragment that, when created without arguments, borrows the arguments of the
 * InboxListFragment the activity finds.
 */
package unnamed;

import android.os.Bundle;

/**
 * The home screen: InboxListFragment over the same inboxes and impersonations as the one at the
 * root of the stack.
 */
public class HomeFragment extends InboxListFragment {
    public static InboxListFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InboxListFragment root = ((BaseActivity) requireActivity()).findFragment(InboxListFragment.class);
        // This runs before super.onCreate, so the borrowed arguments are already set when the
        // parent's onCreate runs.
        if (getArguments() == null && root != null)
            setArguments(root.getArguments());
        super.onCreate(savedInstanceState);
    }
}

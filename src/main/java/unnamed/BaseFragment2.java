package unnamed;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

/** A root screen: its toolbar can open the host's navigation drawer. */
public class BaseFragment2 extends BaseFragment {

    /** The activity holding the navigation drawer. */
    public interface DrawerHost {
        void openDrawer();
    }

    /** With withDrawer, a drawer icon that opens the host's drawer; otherwise the back arrow. */
    public void initToolbarNav(Toolbar toolbar, boolean withDrawer) {
        if (!withDrawer) {
            initToolbarNav(toolbar);
            return;
        }
        DrawerArrowDrawable icon = new DrawerArrowDrawable(requireContext());
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() instanceof DrawerHost)
                ((DrawerHost) getActivity()).openDrawer();
        });
    }
}

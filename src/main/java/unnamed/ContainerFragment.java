package unnamed;

/** A screen that holds another screen (a favourite's form) as its child. */
public class ContainerFragment extends BaseFragment {
}

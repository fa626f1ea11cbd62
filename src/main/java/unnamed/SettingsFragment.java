package unnamed;

/** The settings screen: PreferencesFragment (its newInstance serves this name). */
public class SettingsFragment extends PreferencesFragment {
}

package unnamed;

import android.content.SharedPreferences;

/**
 * A preference value, with a cached copy of the preference.
 */
public final class PreferenceValue {
  public final PreferenceStore store;
  public final String key;
  public boolean loaded;
  public String value;

  public PreferenceValue(PreferenceStore store, String key, String defaultValue) {
    this.store = store;
    e81.e(key);
    this.key = key;
  }

  /**
   * Reads the store once and then returns the cached copy, even if the preference changes
   * elsewhere. It is null when the key is absent.
   */
  public final String getValue() {
    if (!loaded) {
      loaded = true;
      value = store.getPreferences().getString(key, null);
    }
    return value;
  }

  /**
   * apply() writes in the background, so the cached copy is set here at once.
   */
  public final void setValue(String value) {
    SharedPreferences.Editor editor = store.getPreferences().edit();
    editor.putString(key, value);
    editor.apply();
    this.value = value;
  }
}

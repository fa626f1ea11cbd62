/*
 * Shows two proxy switches and five text fields, fills them from values stored through Prefs, and
 * writes each later change straight back under the same keys. bindViews must run on the inflated
 * layout before anything reads the view fields, which are null until then. Stored values are
 * loaded and enabled states are set before any listener is attached, so the initial load writes
 * nothing back. After that, each switch toggle stores its boolean and changes which fields are
 * editable, and each edit stores the whole field text under that field's own key.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

public class PreferencesFragment extends BaseFragment {
    /**
     * All seven view fields are assigned in bindViews and stay null until onCreateView has run.
     */
    public SwitchCompat primarySwitch;
    public SwitchCompat secondarySwitch;
    public EditText primaryHostInput;
    public EditText primaryPortInput;
    public EditText secondaryHostInput;
    public EditText secondaryPortInput;
    public EditText fallbackInput;

    /**
     * The arguments Bundle is empty, and nothing in this class reads it back.
     */
    public static PreferencesFragment newInstance() {
        PreferencesFragment fragment = new PreferencesFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.preferences, container, false);

        // Binding before the view is returned means the fields are filled and the listeners are
        // active as soon as the view is shown.
        bindViews(view);

        return view;
    }

    public final void bindViews(View view) {
        primarySwitch = view.findViewById(R.id.switch_http_primary_proxy);
        secondarySwitch = view.findViewById(R.id.switch_http_secondary_proxy);
        primaryHostInput = view.findViewById(R.id.input_http_primary_proxy_host);
        primaryPortInput = view.findViewById(R.id.input_http_primary_proxy_port);
        secondaryHostInput = view.findViewById(R.id.input_http_secondary_proxy_host);
        secondaryPortInput = view.findViewById(R.id.input_http_secondary_proxy_port);
        fallbackInput = view.findViewById(R.id.fallback_http_no_proxy_hosts);

        // When nothing is stored yet, the primary switch starts on and the secondary switch starts
        // off.
        primarySwitch.setChecked(Prefs.getBoolean(getString(R.string.pref_proxy_system), true));
        secondarySwitch.setChecked(Prefs.getBoolean(getString(R.string.pref_proxy_user), false));

        // A missing key loads as an empty string, so a field with no stored value starts blank.
        primaryHostInput.setText(Prefs.getString(getString(R.string.pref_proxy_host), ""));
        primaryPortInput.setText(Prefs.getString(getString(R.string.pref_proxy_port), ""));

        secondaryHostInput.setText(Prefs.getString(getString(R.string.pref_proxy_proxyServerAddress), ""));
        secondaryPortInput.setText(Prefs.getString(getString(R.string.pref_proxy_proxyServerPort), ""));
        fallbackInput.setText(Prefs.getString(getString(R.string.pref_proxy_bypass), ""));

        // The two switches work in opposite directions: a checked primary switch locks its host
        // and port, while a checked secondary switch unlocks its three fields.
        if (primarySwitch.isChecked()) {
            primaryHostInput.setEnabled(false);
            primaryPortInput.setEnabled(false);
        }

        if (!secondarySwitch.isChecked()) {
            secondaryHostInput.setEnabled(false);
            secondaryPortInput.setEnabled(false);
            fallbackInput.setEnabled(false);
        }

        // This listener is attached only after the setChecked calls above, so loading the stored
        // value does not trigger a write back.
        primarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    primaryHostInput.setEnabled(false);
                    primaryPortInput.setEnabled(false);
                } else {
                    primaryHostInput.setEnabled(true);
                    primaryPortInput.setEnabled(true);
                }

                // Stores the new state under the same key that bindViews reads at load, so the
                // switch reopens in this position.
                Prefs.putBoolean(getString(R.string.pref_proxy_system), isChecked);
            }
        });
        primaryHostInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The full current text is saved on every change, so clearing the field stores an
                // empty string and the field reopens blank.
                Prefs.putString(getString(R.string.pref_proxy_host), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        primaryPortInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Prefs.putString(getString(R.string.pref_proxy_port), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The three secondary fields follow this switch together; for example, unchecking it
        // disables the host, the port and the bypass field at once.
        secondarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    secondaryHostInput.setEnabled(true);
                    secondaryPortInput.setEnabled(true);
                    fallbackInput.setEnabled(true);
                } else {
                    secondaryHostInput.setEnabled(false);
                    secondaryPortInput.setEnabled(false);
                    fallbackInput.setEnabled(false);
                }

                // Stores the toggle under the key read at load, which defaults to false when
                // absent.
                Prefs.putBoolean(getString(R.string.pref_proxy_user), isChecked);
            }
        });
        secondaryHostInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Prefs.putString(getString(R.string.pref_proxy_proxyServerAddress), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        secondaryPortInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Prefs.putString(getString(R.string.pref_proxy_proxyServerPort), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        fallbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The bypass text is stored as one string exactly as typed, with no splitting into
                // separate hosts.
                Prefs.putString(getString(R.string.pref_proxy_bypass), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}

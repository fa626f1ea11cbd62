package unnamed;

import android.content.Context;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class SessionConfig {

    /**
     * Builds the AutoValue-generated implementation. The arguments map in order to the four
     * getters below.
     */
    public static SessionConfig create(Context context, Client primary, Client secondary, String label) {
        return new AutoValue_SessionConfig(context, primary, secondary, label);
    }

    public abstract Context getContext();

    public abstract Client getPrimary();

    public abstract Client getSecondary();

    public abstract String getLabel();
}

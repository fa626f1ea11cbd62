package ae.selbetro.cts;

import android.app.Application;

import unnamed.Prefs;

/** Opens the settings store before any component runs (a notification tap, the messaging service). */
public class CtsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(this);
    }
}

/*
 * Application.onCreate runs once per process before any activity, service or receiver is created,
 * which is why the settings are opened there.
 */
package ae.selbetro.cts;

import android.app.Application;

import androidx.work.Configuration;

import unnamed.Prefs;

/** Opens the settings store before any component runs (a notification tap, the messaging service). */
public class CtsApplication extends Application implements Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(this);
    }

    // WorkManager starts on first use (the messaging service queues its worker) with the defaults.
    @Override
    public Configuration getWorkManagerConfiguration() {
        // An empty builder leaves WorkManager's executor, logging and worker factory at their
        // defaults.
        return new Configuration.Builder().build();
    }
}

/*
 * Background job that is queued once per FCM data message. Its work is a single debug log line,
 * and it always reports success, so WorkManager never retries it.
 */
package ae.selbetro.cts.firebase;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class EverteamWorker extends Worker {

    public EverteamWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Log.d("EverteamWorker", "Performing long running task in scheduled job");
        return ListenableWorker.Result.success();
    }
}

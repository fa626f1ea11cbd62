/*
 * Turns incoming Firebase Cloud Messaging pushes into background jobs and system notifications,
 * and reports refreshed registration tokens to the app server. onMessageReceived queues
 * EverteamWorker when the push carries data. It then hands the title, body and any data map to
 * showNotification, which builds a tap intent and posts one notification on a shared channel.
 * onNewToken forwards the token to registerToken unless Prefs says to skip, and registerToken
 * sends it asynchronously together with the stored user's details.
 */
package ae.selbetro.cts.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import ae.selbetro.cts.R;
import retrofit2.Call;
import retrofit2.Callback;
import unnamed.ApiClient;
import retrofit2.Response;
import androidx.core.app.NotificationCompat;
import unnamed.Prefs;
import unnamed.RequestParams;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class EverteamFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = EverteamFirebaseMessagingService.class.getSimpleName();

    /**
     * Returns the class's simple name, which the Retrofit callback in registerToken uses as its
     * log tag.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        JSONObject dataObj;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Any non-empty data map queues one new background job per message, whether or not a
            // notification payload is also present.
            scheduleWorker();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // With both payloads, the data map is turned into JSON so showNotification can read
            // TSF_ID from it. Without data, null is passed and no TSF_ID extra is set.
            if (remoteMessage.getData().size() > 0) {
                Log.e(TAG, "Title: " + remoteMessage.getNotification().getTitle() + "");
                Log.e(TAG, "Message: " + remoteMessage.getNotification().getBody() + "");

                try {
                    // If the conversion throws, the exception is logged and the message is dropped
                    // without a notification.
                    dataObj = new JSONObject(remoteMessage.getData());
                    showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), dataObj);
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            } else {
                Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody() + "");
                showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), null);
            }
        }
    }

    /**
     * Called if the FCM registration token is updated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token received");

        // Send the FCM registration token to the app server.
        if(!Prefs.shouldSkipTokenRegistration()) registerToken(token);
    }

    /**
     * Schedule the background worker.
     */
    public final void scheduleWorker() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(EverteamWorker.class).build();
        // WorkManager decides when the job runs, and each call adds another independent request.
        WorkManager.getInstance(this).beginWith(work).enqueue();
    }

    /**
     * Display the notification
     * @param title Title of the notification.
     * @param message Message/body of the notification.
     * @param dataObj Data i.e. JSON object get with the push notification.
     */
    public final void showNotification(String title, String message, JSONObject dataObj) {

        try {
            // The intent names an action string rather than a class, so a tap opens whichever
            // activity handles "pushNotification". Title and message travel as extras.
            Intent notificationIntent = new Intent("pushNotification");
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("message", message);
            // TSF_ID is copied only when the data map has it, and a null dataObj from a
            // notification-only push skips this. getString can throw JSONException, which is
            // caught below.
            if (dataObj != null && dataObj.has("TSF_ID")) {
                String TSF_ID = dataObj.getString("TSF_ID");
                Log.e(TAG, "Transfer ID: " + TSF_ID);
                notificationIntent.putExtra("TSF_ID", TSF_ID);
            }

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
            // PendingIntent and overwrite its extras, so the extras always match the newest push.
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Auto-cancel dismisses the notification on tap, and the colour and light use the
            // theme colour from Prefs. On Android 8 and later, sound, lights and importance come
            // from the channel instead.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.img_ic_notification)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setLights(Prefs.getThemeColor(), 1000, 1000)
                            .setContentIntent(pendingIntent)
                            .setColor(Prefs.getThemeColor())
                            .setPriority(NotificationCompat.PRIORITY_HIGH);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelTitle = getString(R.string.default_notification_channel_title);
                // Creating a channel whose id already exists leaves its importance, vibration and
                // light settings unchanged, so these values take effect only the first time the
                // channel is made.
                NotificationChannel channel = new NotificationChannel(channelId,
                                                channelTitle,
                                                NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.enableLights(true);
                channel.setLightColor(Prefs.getThemeColor());
                notificationManager.createNotificationChannel(channel);
            }

            // Because the id is fixed at 0, each new notification replaces the previous one
            // instead of stacking.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Register the token with the api.
     * @param token FCM token get from this application.
     */
    public final void registerToken(String token) {
        try {
            // Every field except firebaseToken and device comes from the stored user. If
            // Prefs.getUser() or one of its getters throws, the outer catch prints the stack trace
            // and no request is sent.
            RequestParams parameters = new RequestParams();

            parameters.put("contactId", Prefs.getUser().getContactId());
            parameters.put("structureId", Prefs.getUser().getStructureId());
            parameters.put("name", Prefs.getUser().getName());
            parameters.put("email", Prefs.getUser().getEmail());
            parameters.put("firebaseToken", token);
            parameters.put("device", "Android");
            parameters.put("employeeNumber", Prefs.getUser().getEmployeeNumber());
            parameters.put("token", Prefs.getUser().getToken());

            // The relative path selects the server endpoint. enqueue runs the request off the
            // calling thread and reports to the callback.
            Call<Object> apiCall = ApiClient.getInstance().registerFirebaseToken("CTSServicesService.svc/RegisterFirebaseToken",parameters);
            apiCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> apiCall, Response<Object> response) {
                    // Only status 200 is logged. Other codes and the response body are ignored,
                    // and transport failures are only printed.
                    if(response.code() == 200){
                        Log.e(getTag(), "Push Notification Exists");
                    }
                }

                @Override
                public void onFailure(Call<Object> apiCall, Throwable t) {
                    t.printStackTrace();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

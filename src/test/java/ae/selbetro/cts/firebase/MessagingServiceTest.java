/*
 * Exercises the push messaging service, which Robolectric creates so that the notification manager
 * and WorkManager resolve against it. A delivered message must post one notification and queue one
 * EverteamWorker, and tapping the notification must lead through the splash and sign-in to the
 * document of its transfer. A refreshed token must be registered for the signed-in user. Each test
 * gets a fresh AppRun, and its backend records the calls it receives for lastCall to read back.
 */
package ae.selbetro.cts.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ae.selbetro.cts.AppRun;
import ae.selbetro.cts.activities.LoginActivity;
import ae.selbetro.cts.activities.MainActivity;
import ae.selbetro.cts.activities.SignInTest;
import ae.selbetro.cts.activities.SplashActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import unnamed.DocumentDetailFragment;
import unnamed.Prefs;

/** Push jobs J8-J9: the messaging service against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    private AppRun app;
    private EverteamFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        service = Robolectric.setupService(EverteamFirebaseMessagingService.class);
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so the backend that AppRun started
        // is always stopped.
        app.backend.stop();
    }

    /**
     * Signs in as omar through the shared SignInTest helper and returns the MainActivity that the
     * sign-in starts next.
     */
    private static MainActivity signIn(LoginActivity login) {
        SignInTest.signIn(login, "omar", "omar@123");
        return AppRun.next(login, MainActivity.class);
    }

    @Test
    public void aMessageShowsItsNotificationAndQueuesTheWorkerAndItsTapOpensTheDocumentOfItsTransfer() throws Exception {
        // Two messages arrive, for transfers 1 and 2. Afterwards only one notification is shown,
        // with the second message's text, so the later notification must take the place of the
        // earlier one.
        service.onMessageReceived(new RemoteMessage("cts", Collections.singletonMap("TSF_ID", "1"),
                new RemoteMessage.Notification("New letter", "Budget approval 2025")));
        service.onMessageReceived(new RemoteMessage("cts", Map.of("TSF_ID", "2", "subject", "Purchase order, May"),
                new RemoteMessage.Notification("New letter", "Purchase order")));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Purchase order", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Workers are tagged with the worker's class name, and each message queues its own: two
        // messages give two WorkInfos.
        List<WorkInfo> work = WorkManager.getInstance(service).getWorkInfosByTag(EverteamWorker.class.getName()).get();
        assertEquals(2, work.size());

        // The tap intent is read out of the notification's PendingIntent. It carries the second
        // message's TSF_ID, "2", and resolves to LoginActivity.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("2", tap.getStringExtra("TSF_ID"));
        assertEquals(LoginActivity.class.getName(), service.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        LoginActivity relay = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        // The relay sign-in forwards to the splash, which opens a new sign-in. Signing in there
        // reaches MainActivity, which must fetch transfer "2" and show its detail fragment.
        MainActivity main = signIn(AppRun.next(AppRun.next(relay, SplashActivity.class), LoginActivity.class));
        AppRun.await(() -> main.getTopFragment() instanceof DocumentDetailFragment);
        assertEquals("2", app.backend.lastCall("GetDocumentByTransferId").get("transferId").getAsString());
        assertEquals(DocumentDetailFragment.class, main.getTopFragment().getClass());
        // A message pushed while the screen is in front is shown there.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("pushNotification").putExtra("message", "Purchase order"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Purchase order", ShadowToast.getTextOfLatestToast());
        // The document finishes loading here, so none of its work outlives this test.
        AppRun.await(() -> ((DocumentDetailFragment) main.getTopFragment()).bottomNav.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRefreshedTokenIsRegisteredForTheSignedInUserButNotInDemo() throws Exception {
        signIn(AppRun.start(LoginActivity.class));
        // Waits for the registration made at sign-in, so that lastCall is not null when it is read
        // after the token changes.
        AppRun.await(() -> app.backend.lastCall("RegisterFirebaseToken") != null);
        service.onNewToken("refreshed");
        AppRun.await(() -> "refreshed".equals(app.backend.lastCall("RegisterFirebaseToken").get("firebaseToken").getAsString()));
        // The refreshed token is sent with the signed-in user's employee number, E101.
        assertEquals("E101", app.backend.lastCall("RegisterFirebaseToken").get("employeeNumber").getAsString());

        // Once the delegated flag is set, a new token must not be registered, so the last
        // registered token stays "refreshed".
        Prefs.setDelegated(true);
        service.onNewToken("in demo");
        // This is a fixed wait, so the check proves only that no registration arrived within half
        // a second and one idle.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("refreshed", app.backend.lastCall("RegisterFirebaseToken").get("firebaseToken").getAsString());
    }
}

package ae.selbetro.cts.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    @Test
    public void aMessageWithDataShowsItsNotificationCarryingTheTransferAndQueuesTheWorker() throws Exception {
        EverteamFirebaseMessagingService service = Robolectric.setupService(EverteamFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("cts", Collections.singletonMap("TSF_ID", "7"),
                new RemoteMessage.Notification("New letter", "Budget approval 2025")));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New letter", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("7", shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("TSF_ID"));

        List<WorkInfo> work = WorkManager.getInstance(service).getWorkInfosByTag(EverteamWorker.class.getName()).get();
        assertEquals(1, work.size());
    }
}

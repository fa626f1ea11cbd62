package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        Prefs.putString(RuntimeEnvironment.getApplication().getString(ae.selbetro.cts.R.string.pref_base_url), server.getBaseUrl());
        RequestParams params = new RequestParams();
        params.put("userName", new CryptoHelper().encrypt("omar"));
        params.put("password", new CryptoHelper().encrypt("omar@123"));
        Prefs.saveUserProfile(ApiClient.getInstance().post("CTSServicesService.svc/AuthenticateByMI", params)
                .execute().body().getData().getUserProfile());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listsTheDocumentsTransfersFromTheServer() throws Exception {
        FragmentStackTest.Host host = Robolectric.buildActivity(FragmentStackTest.Host.class).setup().get();
        Document document = new Gson().fromJson("{\"docId\":1}", Document.class);
        HistoryFragment history = HistoryFragment.newInstance(document);
        host.start(history);
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            list = history.getView() == null ? null : history.getView().findViewById(ae.selbetro.cts.R.id.list);
        }
        assertTrue(list.getAdapter().getCount() > 0);
        TextView empty = history.getView().findViewById(ae.selbetro.cts.R.id.empty_text);
        assertEquals(android.view.View.GONE, empty.getVisibility());
    }
}

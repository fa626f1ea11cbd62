/*
 * Base class for the document screen tests. Before each test it starts a BackendServer, stores its
 * URL, signs in as omar and saves the returned profile, then sets up a FragmentStackTest.Host.
 * After each test it stops whichever server is current. open fetches a transfer as
 * TransferReadByMI returns it and waits until the detail fragment's bar is visible; waitFor and
 * idle drive the main looper, and transfer reads the server's current data.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import com.google.gson.Gson;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubserver.BackendServer;

/** Signs in against the backend stand-in and opens documents the way the inbox list passes them. */
public abstract class DocumentScreens {
    /**
     * Subclasses may replace the server, as DocumentViewTest does, and stop() then stops the
     * replacement.
     */
    BackendServer server;
    FragmentStackTest.Host host;
    ActivityController<FragmentStackTest.Host> hostController;

    @Before
    public void signIn() throws Exception {
        server = BackendServer.start();
        Prefs.putString(RuntimeEnvironment.getApplication().getString(ae.selbetro.cts.R.string.pref_base_url), server.getBaseUrl());
        RequestParams params = new RequestParams();
        params.put("userName", new CryptoHelper().encrypt("omar"));
        params.put("password", new CryptoHelper().encrypt("omar@123"));
        // The profile is saved in Prefs so that open can read the contact id from Prefs.getUser.
        Prefs.saveUserProfile(ApiClient.getInstance().authenticateByMi("CTSServicesService.svc/AuthenticateByMI", params)
                .execute().body().getData().getUserProfile());
        hostController = Robolectric.buildActivity(FragmentStackTest.Host.class).setup();
        host = hostController.get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Up to 150 rounds of 50 ms of looper time and 20 ms of real sleep, which is 7.5 s of looper
     * time and about 3 s of real time. It ends early once done is true, and fails if done is still
     * false afterwards.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The document as the inbox list passes it, opened from the inbox of that type. */
    DocumentDetailFragment open(int transferId, String inboxType) throws Exception {
        RequestParams params = new RequestParams();
        params.addString("contactId", Prefs.getUser().getContactId());
        params.addNumber("TSFID", transferId);
        // blockingFirst waits on the test thread for the first response.
        Document document = ApiClient.getService().transferReadByMI("CTSServicesService.svc/TransferReadByMI", params).blockingFirst().getDocument();
        // Both the type and the English name are set to inboxType, for example "Inbox".
        Inbox inbox = new Gson().fromJson("{\"type\":\"" + inboxType + "\",\"nameEn\":\"" + inboxType + "\"}", Inbox.class);
        DocumentDetailFragment fragment = DocumentDetailFragment.newInstance(document, inbox, false, null, false);
        host.start(fragment);
        // A visible bar is taken to mean that the document has finished loading.
        waitFor(() -> fragment.bottomNav != null && fragment.bottomNav.getVisibility() == View.VISIBLE);
        return fragment;
    }

    /** A field of a transfer in the stand-in's data now, "" when it has none. */
    String transfer(int transferId, String key) {
        // Scans the server's transfer list on each call, so it sees changes made by earlier
        // requests. An unknown transfer id gives null, while a missing key gives "".
        for (com.google.gson.JsonElement t : server.transfers()) {
            if (t.getAsJsonObject().get("transferId").getAsInt() == transferId)
                return t.getAsJsonObject().has(key) ? t.getAsJsonObject().get(key).getAsString() : "";
        }
        return null;
    }

    static void idle() {
        // Advances the main looper by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

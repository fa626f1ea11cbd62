package ae.belvatro.libraryuaepass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ae.belvatro.libraryuaepass.business.Environment;
import ae.belvatro.libraryuaepass.business.Language;
import ae.belvatro.libraryuaepass.business.authentication.model.UAEPassAccessTokenRequestModel;
import ae.belvatro.libraryuaepass.business.documentsigning.model.DocumentSigningRequestParams;
import ae.belvatro.libraryuaepass.business.documentsigning.model.UAEPassDocumentSigningRequestModel;
import ae.belvatro.libraryuaepass.business.profile.model.ProfileModel;
import ae.belvatro.libraryuaepass.business.profile.model.UAEPassProfileRequestModel;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.UaePassService;

@RunWith(RobolectricTestRunner.class)
public class UAEPassControllerTest {
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        UaePassService.register(server, java.nio.file.Paths.get("stubs/server/data"));
        server.start();
        // Set before any flow starts, so every request of the controller reaches this server.
        UAEPassController.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idling the main looper and sleeping 10 ms, roughly 10 s. On
        // time-out it returns quietly and leaves the failure to the caller's assertions.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The UAE PASS app's part: open the URL the controller started and hand back where it redirects. */
    private String uaePassApp() throws Exception {
        Intent[] opened = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call of uaePassApp takes
        // the next intent the activity started.
        await(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        HttpURLConnection connection = (HttpURLConnection) new URL(opened[0].getDataString()).openConnection();
        // The Location is a custom-scheme callback URL that must be read, not followed.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    @Test
    public void signInEndsInTheProfile() throws Exception {
        // Holds profile, state and error. The error slot stays null until the callback runs.
        Object[] result = new Object[3];
        UAEPassController.INSTANCE.getUserProfile(activity, new UAEPassProfileRequestModel(Environment.STAGING, "cts_mobile",
                "cts_mobile_secret", "moiaticts", "login", "login", "https://cts.example/uaepass", "urn:uae:digitalid:profile",
                "code", "urn:safelayer:tws:policies:authentication:level:low", "s1", Language.EN), (profile, state, error) -> {
            result[0] = profile;
            result[1] = state;
            // A null error is stored as an empty string, so the wait below can tell a finished
            // call from one not yet made.
            result[2] = error == null ? "" : error;
            return Unit.INSTANCE;
        });
        String back = uaePassApp();
        // The redirect goes to the scheme and host given in the request, carrying the
        // authorization code.
        assertTrue(back, back.startsWith("moiaticts://login?code="));
        // Hands the callback URL to the controller as the app would when UAE PASS returns. The
        // code exchange and profile request then finish on other threads, hence the wait.
        UAEPassController.INSTANCE.resume(back);
        await(() -> result[2] != null);
        ProfileModel profile = (ProfileModel) result[0];
        assertEquals("", result[2]);
        assertEquals("SOP3", profile.getUserType());
        assertEquals("784198012345671", profile.getIdn());
        // The state sent in the request comes back unchanged in the callback.
        assertEquals("s1", result[1]);
    }

    @Test
    public void unknownClientGetsNoCode() throws Exception {
        String[] result = new String[2];
        UAEPassController.INSTANCE.getAccessCode(activity, new UAEPassAccessTokenRequestModel(Environment.STAGING, "other",
                "x", "moiaticts", "login", "login", "https://cts.example/uaepass", "urn:uae:digitalid:profile",
                "code", "", "s1", Language.EN), (code, error) -> {
            result[0] = code;
            result[1] = error;
            return Unit.INSTANCE;
        });
        // For the unregistered client the redirect carries an error instead of a code.
        UAEPassController.INSTANCE.resume(uaePassApp());
        // These checks follow resume directly, without await, so the error callback must already
        // have run inside resume.
        assertNull(result[0]);
        assertEquals("invalid_client", result[1]);
    }

    @Test
    public void signingEndsInTheSignedDocumentsUrl() throws Exception {
        File pdf = File.createTempFile("letter", ".pdf");
        // A minimal PDF header and end marker; these exact bytes are compared with the download at
        // the end.
        byte[] content = "%PDF-1.4\n%%EOF\n".getBytes();
        Files.write(pdf.toPath(), content);
        DocumentSigningRequestParams params = new Gson().fromJson(
                new InputStreamReader(activity.getAssets().open("testSignData.json")), DocumentSigningRequestParams.class);
        // Changes one value of the loaded parameters, so the request carries parameters edited
        // after loading.
        params.getSigner().getParameters().getSignatureField().getLocation().getRectangle().setX(120);
        String[] result = new String[3];
        UAEPassController.INSTANCE.signDocument(activity, new UAEPassDocumentSigningRequestModel(Environment.STAGING, "cts_mobile",
                "cts_mobile_secret", "moiaticts", "sign", "sign", params.getFinishCallbackUrl(),
                "urn:safelayer:eidas:sign:process:document", pdf, params), (processId, documentUrl, error) -> {
            result[0] = processId;
            result[1] = documentUrl;
            result[2] = error == null ? "" : error;
        });
        String back = uaePassApp();
        assertTrue(back, back.startsWith("moiaticts://sign?status=finished"));
        UAEPassController.INSTANCE.resume(back);
        await(() -> result[2] != null);
        assertEquals("", result[2]);
        // The signed document's URL contains the process id that the callback reported.
        assertTrue(result[1], result[1].contains(result[0]));
        assertArrayEquals(content, new URL(result[1]).openStream().readAllBytes());
    }
}

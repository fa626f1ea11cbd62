/*
 * Signs in through the real LoginActivity under Robolectric in four ways: demo account, password,
 * remembered credentials and the UAE PASS hand-off. Each test then checks the resulting
 * MainActivity drawer header, home content, Prefs and the calls the backend recorded. signIn,
 * shown, header and dialogMessage are shared helpers, and MainScreenTest reuses signIn and shown.
 * Every test runs against a fresh AppRun whose backend tearDown stops; a test that needs other
 * data stops it and starts its own. Asynchronous results are waited for with AppRun.await before
 * asserting.
 */
package ae.selbetro.cts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ae.selbetro.cts.AppRun;
import ae.selbetro.cts.R;
import ae.belvatro.libraryuaepass.business.profile.model.ProfileModel;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.CheckBox;
import androidx.appcompat.app.AlertDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import unnamed.Prefs;

/** Sign-in jobs J1-J5, each from the launcher through the real screens against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AppRun app;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
    }

    @After
    public void tearDown() {
        // Stops whichever backend app holds at the end, including one a test replaced.
        app.backend.stop();
    }

    public static void signIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.input_username)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        // Both fields are set before the click; empty strings go through the same path, which the
        // empty-fields test relies on.
        login.findViewById(R.id.saveFab).performClick();
    }

    /** Every text the view shows, one per line. */
    static String shown(View view) {
        StringBuilder texts = new StringBuilder();
        // Walks the tree depth-first, a parent before its children. Buttons and EditTexts count
        // too, since both are TextViews, and an empty text still adds a blank line.
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(shown(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    static String header(MainActivity main) {
        // Header 0 is the drawer header layout, where the tests look for the signed-in profile
        // lines.
        return shown(main.navigationView.getHeaderView(0));
    }

    static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of the platform AlertDialog layout.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void demoSignInComesBackToTheMainScreenUntilLogout() {
        LoginActivity login = AppRun.start(LoginActivity.class);
        signIn(login, "demo_account", "team@123");
        AppRun.next(login, MainActivity.class);
        // The first MainActivity from the demo sign-in is left behind; a new start must still open
        // signed in, because demo mode is kept in Prefs.
        MainActivity main = AppRun.start(MainActivity.class);
        assertTrue(Prefs.isDemoMode());
        assertTrue(header(main), header(main).contains("Technical Support"));
        AppRun.await(() -> shown(main.findViewById(R.id.fragment_container)).contains("Search\n"));
        assertTrue(shown(main.findViewById(R.id.fragment_container)).contains("For Signature\n"));
        for (String row : InboxJobsTest.rows(InboxJobsTest.home(main))) assertFalse(row, row.startsWith(":"));
        for (int i = 0; i < main.navigationView.getMenu().size(); i++) assertFalse(main.navigationView.getMenu().getItem(i).getTitle().toString().isEmpty());
        // A demo sign-in sends no token registration to the backend.
        assertNull(app.backend.lastCall("RegisterFirebaseToken"));

        // Logout is fired by menu id rather than title and confirmed in its dialog; afterwards
        // demo mode must be cleared and the login screen shown.
        main.navigationView.getMenu().performIdentifierAction(MainActivity.logoutItemId, 0);
        AppRun.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.next(main, LoginActivity.class);
        assertFalse(Prefs.isDemoMode());
        AppRun.start(LoginActivity.class);
    }

    @Test
    public void passwordSignInShowsTheServersInboxesAndProfileAndRegistersTheToken() {
        LoginActivity login = AppRun.start(LoginActivity.class);
        signIn(login, "omar", "omar@123");
        MainActivity main = AppRun.next(login, MainActivity.class);
        assertTrue(header(main), header(main).contains("Omar Saleh\nTechnical Support"));
        AppRun.await(() -> shown(main.findViewById(R.id.fragment_container)).contains("For Signature\n"));
        assertTrue(shown(main.findViewById(R.id.fragment_container)).contains("Sent\n"));

        AppRun.await(() -> app.backend.lastCall("RegisterFirebaseToken") != null);
        // The token sent must be the one FirebaseMessaging hands out, and contactId must be the
        // account's id from the backend data.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                app.backend.lastCall("RegisterFirebaseToken").get("firebaseToken").getAsString());
        assertEquals("101", app.backend.lastCall("RegisterFirebaseToken").get("contactId").getAsString());
    }

    @Test
    public void rememberedCredentialsSignInByThemselvesAtTheNextStart() {
        LoginActivity login = AppRun.start(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.rememberCb)).setChecked(true);
        signIn(login, "sara", "sara@123");
        AppRun.next(login, MainActivity.class);

        MainActivity main = AppRun.next(AppRun.start(LoginActivity.class), MainActivity.class);
        assertTrue(header(main), header(main).contains("Sara Khalid"));
    }

    @Test
    public void emptyFieldsAreFlaggedAndRefusedCredentialsGiveAnError() {
        LoginActivity login = AppRun.start(LoginActivity.class);
        String empty = login.getString(R.string.msg_empty_field);
        signIn(login, "", "");
        // Each empty field gets its own error. Once the username is filled its error returns to
        // null, so errors are worked out afresh on every attempt.
        assertEquals(empty, String.valueOf(login.usernameET.getError()));
        assertEquals(empty, String.valueOf(login.passwordET.getError()));
        signIn(login, "omar", "");
        assertNull(login.usernameET.getError());
        assertEquals(empty, String.valueOf(login.passwordET.getError()));

        signIn(login, "omar", "wrong");
        AppRun.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(login.getString(R.string.msg_authentication_failed), dialogMessage());
        // A refused sign-in shows the failure dialog and starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The UAE PASS app's part: open the page the app opened, and hand its redirect back as the system would. */
    private static void uaePassApp(LoginActivity login) throws Exception {
        // A one-element array lets the polling lambda keep the intent it last read.
        Intent[] opened = new Intent[1];
        // Waits until the login has started an activity whose intent carries a URL.
        AppRun.await(() -> (opened[0] = shadowOf(login).getNextStartedActivity()) != null && opened[0].getData() != null);
        HttpURLConnection connection = (HttpURLConnection) new URL(opened[0].getDataString()).openConnection();
        // The redirect is not followed; its Location header is the callback URI the UAE PASS app
        // would hand back.
        connection.setInstanceFollowRedirects(false);
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location")));
        // The callback must resolve to LoginActivity through the manifest's intent filters, as the
        // system would route it.
        assertEquals(LoginActivity.class.getName(), login.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        login.onNewIntent(back);
    }

    @Test
    public void uaePassSignInLinksTheAccountOnceThenSignsInDirectly() throws Exception {
        LoginActivity login = AppRun.start(LoginActivity.class);
        login.findViewById(R.id.uaepass_login).performClick();
        // The flow opens two pages in turn; each is answered here before the next is awaited.
        uaePassApp(login);
        uaePassApp(login);
        // An unlinked account shows the link label with the link layout hidden. The password
        // sign-in below then links it once its dialog is confirmed.
        AppRun.await(() -> login.linkAccountLabel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.linkAccountLayout.getVisibility());

        signIn(login, "omar", "omar@123");
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(header(AppRun.next(login, MainActivity.class)).contains("Omar Saleh"));

        LoginActivity again = AppRun.start(LoginActivity.class);
        again.findViewById(R.id.uaepass_login).performClick();
        uaePassApp(again);
        uaePassApp(again);
        // Once the account is linked, the same two hand-offs alone reach MainActivity with no
        // password.
        assertTrue(header(AppRun.next(again, MainActivity.class)).contains("Omar Saleh"));
    }

    @Test
    public void uaePassAccountsOfTypeSop1OrWithoutTypeAreRefused() throws Exception {
        // The default backend is stopped so a new one can run on a copy of the data with the
        // account type value rewritten.
        app.backend.stop();
        Path data = Files.createTempDirectory("backend");
        Files.copy(Paths.get("stubs/server/data/backend.json"), data.resolve("backend.json"));
        // Only uaepass.json is changed; backend.json is copied as it is.
        Files.writeString(data.resolve("uaepass.json"), Files.readString(Paths.get("stubs/server/data/uaepass.json")).replace("SOP3", "SOP1"));
        app = new AppRun(data);
        LoginActivity login = AppRun.start(LoginActivity.class);
        login.findViewById(R.id.uaepass_login).performClick();
        uaePassApp(login);
        uaePassApp(login);
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(login.getString(R.string.msg_uaepass_service_not_available), dialogMessage());
        // The case without a type is driven by calling the private profile callback through
        // reflection, with a null last String argument.
        Method received = LoginActivity.class.getDeclaredMethod("onUaePassProfileReceived", ProfileModel.class, String.class, String.class);
        received.setAccessible(true);
        received.invoke(login, new ProfileModel("UAEPASS-0001", null, "784198012345671", "a@cts.example", ""), "s1", null);
        assertEquals(login.getString(R.string.msg_user_type_image_error), dialogMessage());
        // Neither refusal reaches the backend's UAE PASS authentication call.
        assertNull(app.backend.lastCall("AuthenticateWithUAEPass"));
    }
}

/*
 * Drives the signed-in main screen under Robolectric. Each test signs in through the real login
 * screen with signedIn, works the navigation drawer by entry title with tap, and reads dialogs and
 * toasts through the shadows. It then checks which fragment is on top or what the screen shows.
 * The main looper is paused, so every step that posts work is followed by idleFor, idle or
 * AppRun.await before any assertion. Language switching and back handling both end in MainActivity
 * being restarted or finishing, which AppRun.next and isFinishing observe.
 */
package ae.selbetro.cts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ae.selbetro.cts.AppRun;
import ae.selbetro.cts.R;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GravityCompat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.BackendServer;
import unnamed.DelegationFragment;
import unnamed.HomeFragment;
import unnamed.InboxDetailFragment;
import unnamed.InboxListFragment;
import unnamed.Prefs;
import unnamed.PreferencesFragment;

/** The main screen's drawer and back jobs (J6, J7), signed in as omar (login type 2) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AppRun app;

    @Before
    public void setUp() throws Exception {
        // A new AppRun per test supplies the backend that app.backend.lastCall reads; tearDown
        // stops it.
        app = new AppRun();
    }

    @After
    public void tearDown() throws InterruptedException {
        // A home reload still under way ends here, and not in the next test with the sign-in gone.
        for (int i = 0; i < 100; i++) {
            // Each round moves the paused main looper's clock on by 100 ms, 10 s over 100 rounds,
            // so delayed posts run. The 10 ms real sleep between rounds gives threads off the main
            // looper time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The backend is stopped only after the draining above, so work still pending in this test
        // cannot reach a stopped backend.
        app.backend.stop();
    }

    private static MainActivity signedIn() {
        // Signs in with a password account on the real login screen; AppRun.next returns the
        // MainActivity the login started, so callers get the live screen rather than a fresh one.
        LoginActivity login = AppRun.start(LoginActivity.class);
        SignInTest.signIn(login, "omar", "omar@123");
        return AppRun.next(login, MainActivity.class);
    }

    private static List<String> entries(MainActivity main) {
        List<String> titles = new ArrayList<>();
        // Titles are read in menu order, so this list is what the first test compares against and
        // what tap indexes into.
        for (int i = 0; i < main.navigationView.getMenu().size(); i++) titles.add(String.valueOf(main.navigationView.getMenu().getItem(i).getTitle()));
        return titles;
    }

    /** Taps the drawer entry with this title and lets the drawer's delay pass. */
    private static void tap(MainActivity main, String title) {
        Menu menu = main.navigationView.getMenu();
        // A title missing from the menu gives indexOf -1, which getItem cannot serve, so a renamed
        // entry fails here instead of tapping another entry.
        MenuItem item = menu.getItem(entries(main).indexOf(title));
        ((MenuBuilder) menu).performItemAction(item, 0);
        // performItemAction only hands the item to the drawer's listener; 500 ms of looper time
        // must run before the caller reads the top fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void theDrawerShowsItsEntriesAndEachOpensItsScreen() {
        MainActivity main = signedIn();
        // The exact list in order, including the per-account inbox entry, pins both which entries
        // this account gets and where each sits.
        assertEquals(List.of("Home", "Inbox", "For Signature", "Sent", "Search", "Bob Miller Inbox", "Reset PIN", "Delegation", "العربية / English", "Settings", "Log out"), entries(main));

        tap(main, "Sent");
        // Sent lands on an InboxDetailFragment rather than a list fragment.
        assertTrue(main.getTopFragment() instanceof InboxDetailFragment);
        tap(main, "Settings");
        assertTrue(main.getTopFragment() instanceof PreferencesFragment);
        tap(main, "Delegation");
        assertTrue(main.getTopFragment() instanceof DelegationFragment);
        tap(main, "Home");
        assertTrue(main.getTopFragment() instanceof HomeFragment);
    }

    @Test
    public void resetPinRefusesEmptyAndMismatchedPinsAndResetsAMatchingOne() {
        MainActivity main = signedIn();
        tap(main, "Reset PIN");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The fields and button belong to the dialog's own layout, so they are looked up on the
        // dialog, not the activity.
        EditText pin = dialog.findViewById(R.id.pin_edit_text), confirm = dialog.findViewById(R.id.confirm_pin_edit_text);
        View submit = dialog.findViewById(R.id.continue_button);
        // With the confirm field still empty, the first click must be refused with the PIN-code
        // message; a differing confirmation is then refused with the mismatch message.
        pin.setText("5678");
        submit.performClick();
        assertEquals(main.getString(R.string.validation_pin_code), ShadowToast.getTextOfLatestToast());
        confirm.setText("5679");
        submit.performClick();
        assertEquals(main.getString(R.string.validation_pin_mismatch), ShadowToast.getTextOfLatestToast());
        // Refused input keeps the dialog open for another try.
        assertFalse(shadowOf(dialog).hasBeenDismissed());

        // A trailing space in only the first field still counts as a match, so the comparison runs
        // on trimmed text.
        pin.setText("5678 ");
        confirm.setText("5678");
        submit.performClick();
        // The reset round-trips to the backend off the main thread, so await polls until the
        // success toast appears.
        AppRun.await(() -> main.getString(R.string.pin_reset_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.pin_reset_success), ShadowToast.getTextOfLatestToast());
        // The PIN is stored as it was checked, without the space.
        assertEquals("5678", BackendServer.decrypt(app.backend.lastCall("ResetPinCode").get("pinCode").getAsString()));
    }

    /** Switches the language from the drawer and confirms: the main screen starts again. */
    private static MainActivity switchLanguage(MainActivity main) {
        tap(main, "العربية / English");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainActivity next = AppRun.next(main, MainActivity.class);
        // Confirming the switch restarts the screen: the old activity must be finishing and the
        // new one is returned.
        assertTrue(main.isFinishing());
        return next;
    }

    @Test
    public void theLanguageSwitchBringsTheScreenBackRightToLeftInArabicAndLeftToRightInEnglish() {
        MainActivity arabic = switchLanguage(signedIn());
        // The first switch from the default English start turns the decor view right-to-left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        assertTrue(entries(arabic).containsAll(List.of("الوارد", "للتوقيع", "الصادر")));
        // Home content loads after the drawer, so await waits for the Arabic tiles in the fragment
        // container before the next tile is checked.
        AppRun.await(() -> SignInTest.shown(arabic.findViewById(R.id.fragment_container)).contains("للتوقيع\n"));
        assertTrue(SignInTest.shown(arabic.findViewById(R.id.fragment_container)).contains("الصادر\n"));

        MainActivity english = switchLanguage(arabic);
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getWindow().getDecorView().getLayoutDirection());
        assertTrue(entries(english).containsAll(List.of("Inbox", "For Signature", "Sent")));
        // A fresh sign-in after switching back stays left-to-right, so the chosen language
        // outlives the activity; one more switch gives right-to-left again.
        assertEquals(View.LAYOUT_DIRECTION_LTR, signedIn().getWindow().getDecorView().getLayoutDirection());
        assertEquals(View.LAYOUT_DIRECTION_RTL, switchLanguage(english).getWindow().getDecorView().getLayoutDirection());
    }

    /** The drawer slides as frames are drawn: a second of them. */
    private static void frames(MainActivity main) {
        View screen = main.getWindow().getDecorView();
        // Drawing the decor view into a bitmap of its size runs the draw passes that move the
        // drawer's slide; 50 frames of 20 ms make up one second.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            screen.draw(new Canvas(picture));
        }
    }

    @Test
    public void backClosesTheDrawerOnItsSideThenPopsThenAsksForASecondPress() {
        // Arabic is stored before sign-in so the screen starts right-to-left. The drawer therefore
        // opens on the right, and the closed check uses GravityCompat.START, which resolves to the
        // same right side under that direction.
        Prefs.putString(RuntimeEnvironment.getApplication().getString(R.string.app_name_pref_language), "ar");
        MainActivity main = signedIn();
        main.openDrawer();
        frames(main);
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        main.onBackPressed();
        frames(main);
        assertFalse(main.drawerLayout.isDrawerVisible(GravityCompat.START));

        // Settings is opened over the start screen; the first back pops it and leaves the
        // InboxListFragment beneath.
        tap(main, "Settings");
        main.onBackPressed();
        // idle runs the posted fragment pop before the top fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getTopFragment() instanceof InboxListFragment);
        // At the root, the first back only toasts the exit message and keeps the activity; the
        // second back, right after, finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

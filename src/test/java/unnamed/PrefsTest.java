/*
 * Checks two rules of the Prefs store: the delegated flag is reported by every demo and offline
 * getter of Prefs and Session, and the saved profile is one shared object that every profile
 * getter returns. A change made through one getter is therefore seen through all of them, while
 * init re-reads the store and brings back only what was saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store rules the screens rest on; the application has opened it before any screen. */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void theDemoFlagIsReadUnderEachOfItsNames() {
        Prefs.setDelegated(true);
        assertTrue(Prefs.isDemoMode() && Prefs.isDemo() && Prefs.isImpersonating() && Session.isOffline()
                && Session.isOfflineMode() && Session.isDemoMode() && Prefs.shouldSkipTokenRegistration());
        Prefs.setDelegated(false);
        assertFalse(Prefs.isDemoMode() || Prefs.isDemo() || Prefs.isImpersonating() || Session.isOffline()
                || Session.isOfflineMode() || Session.isDemoMode() || Prefs.shouldSkipTokenRegistration());
    }

    @Test
    public void theStoredProfileIsReadBackUnderEachGetterAndKeepsChanges() {
        UserProfile profile = new Gson().fromJson("{\"contactId\":\"101\",\"token\":\"t\"}", UserProfile.class);
        profile.setFullName("Omar Saleh");
        Prefs.saveUserProfile(profile);
        // Changes the contact id on the object getContact returns, without saving again.
        Prefs.getContact().setContactId("102");

        for (UserProfile read : new UserProfile[]{Prefs.getProfile(), Prefs.getContact(), Prefs.getSession(), Prefs.getUser(), Session.getUser()}) {
            assertEquals("102", read.getContactId());
            assertEquals("Omar Saleh", read.getName());
        }
        // init reloads from storage, so the unsaved 102 is gone and the saved 101 and token come
        // back.
        Prefs.init(RuntimeEnvironment.getApplication());
        assertEquals("t", Prefs.getUser().getToken());
        assertEquals("101", Prefs.getUser().getContactId());
    }
}

/*
 * Drives ApiClient against a BackendServer that is started for each test, with its base URL stored
 * in Prefs under pref_base_url before any request. Helpers sign in with credentials encrypted by
 * CryptoHelper, build the identifying parameters from the returned profile, and list the document
 * ids of an inbox. The tests cover sign-in status codes, each user's own inboxes and delegation,
 * and a transfer moving a document between two users' inboxes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ae.selbetro.cts.R;
import stubserver.BackendServer;

/** The client against the backend stand-in, as the sign-in, inbox and transfer jobs use it. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Points the client at this test's server; the URL changes with every start.
        Prefs.putString(context.getString(R.string.pref_base_url), server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * User name and password are each encrypted with their own CryptoHelper. The result is the
     * body's data, whose profile status is "0" on success and "200" on rejection, as the first
     * test shows.
     */
    private InboxData signIn(String user, String password) throws Exception {
        RequestParams params = new RequestParams();
        params.put("userName", new CryptoHelper().encrypt(user));
        params.put("password", new CryptoHelper().encrypt(password));
        return ApiClient.getInstance().authenticateByMi("CTSServicesService.svc/AuthenticateByMI", params).execute().body().getData();
    }

    /**
     * The contact id, structure id, employee number and token from a signed-in profile, which the
     * inbox call takes as its user parameters.
     */
    private static RequestParams userParams(UserProfile user) {
        RequestParams params = new RequestParams();
        params.put("contactId", user.getContactId());
        params.put("structureId", user.getStructureId());
        params.put("employeeNumber", user.getEmployeeNumber());
        params.put("token", user.getToken());
        return params;
    }

    /**
     * Requests only the first page (offset 0) of the inbox of the given type, so a document on a
     * later page would be missing from the returned ids.
     */
    private static List<Long> inbox(UserProfile user, String type) throws Exception {
        RequestParams params = userParams(user);
        params.put("type", type);
        params.putInt("offset", 0);
        List<Long> documents = new ArrayList<>();
        for (Document document : ApiClient.getService().getInboxDetails("CTSServicesService.svc/GetInboxDetailsByMI", params).execute().body().getDocuments()) {
            documents.add(document.getDocId());
        }
        return documents;
    }

    @Test
    public void signInIsAcceptedWithTheRightPasswordOnly() throws Exception {
        InboxData data = signIn("omar", "omar@123");
        assertEquals("0", data.getUserProfile().getStatus());
        assertEquals("Omar Saleh", data.getUserProfile().getName());
        // The right user with a wrong password is rejected with status "200".
        assertEquals("200", signIn("omar", "sara@123").getUserProfile().getStatus());
    }

    @Test
    public void inboxesAndDelegationBelongToTheSignedInUser() throws Exception {
        InboxData omar = signIn("omar", "omar@123");
        // The inbox at index 1 is "For Signature".
        assertEquals("For Signature", omar.getInboxes().get(1).getType());
        assertEquals(1, omar.getInboxes().get(1).getCount());
        assertEquals("Bob Miller", omar.getDelegationInfo().getName());
        assertEquals("1", omar.getDelegationInfo().getType());

        InboxData sara = signIn("sara", "sara@123");
        assertEquals(0, sara.getInboxes().get(1).getCount());
        assertEquals("0", sara.getDelegationInfo().getType());
        assertEquals("", sara.getDelegationInfo().getName());
    }

    @Test
    public void aTransferMovesTheDocumentToTheRecipientsInbox() throws Exception {
        UserProfile omar = signIn("omar", "omar@123").getUserProfile();
        // Lina signs in so her profile can be used to read her inbox after the transfer.
        UserProfile lina = signIn("lina", "lina@123").getUserProfile();
        assertTrue(inbox(omar, "Inbox").contains(2L));

        RequestParams params = new RequestParams();
        // docId and tsfId go in as raw longs. The recipients are a comma-ended id list, "104,",
        // the cc is left empty and the direction is "For Action".
        params.putRaw("docId", 2L);
        params.putRaw("tsfId", 2L);
        params.putString("recipient", "104,");
        params.putString("cc", "");
        params.putString("direction", "For Action");
        params.putString("note", "U2VlIGJlbG93\n");
        // The sender's employee number and token go with the transfer.
        params.putString("employeeNumber", omar.getEmployeeNumber());
        params.putString("token", omar.getToken());
        TransferResponse response = ApiClient.getService().postTransfer("CTSServicesService.svc/TransferLetter", params).execute().body();

        assertEquals("success", response.getResult().getStatus());
        // After a "success" result, document 2 has left omar's first page and appears on lina's,
        // so recipient 104 is lina.
        assertFalse(inbox(omar, "Inbox").contains(2L));
        assertTrue(inbox(lina, "Inbox").contains(2L));
    }
}

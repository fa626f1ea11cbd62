/*
 * Tests the document detail screen on the signed-in host that DocumentScreens provides. The tests
 * cover the PDF download with its empty and retry states, and the sheet's info, share, history and
 * attachment rows. They also cover confirmed actions, whose effect is read back from the server's
 * transfer data. Finally, they check which bar items buildMenu offers for each inbox, status and
 * recipient.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.view.View;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentViewTest extends DocumentScreens {

    @Test
    public void j18DownloadsThePdfFromTheServerAndKeepsTheBarOnEveryPage() throws Exception {
        DocumentDetailFragment fragment = open(2, "Inbox");
        PDFView pdf = fragment.getView().findViewById(ae.selbetro.cts.R.id.pdf_view);
        // The PDF's text is the failure message, so a failed check shows what was loaded.
        assertTrue(pdf.getText().toString(), pdf.getText().toString().contains("IT equipment"));
        assertTrue(ae.selbetro.cts.AppRun.drawn(pdf));
        BottomNavigationView bar = fragment.bottomNav;
        // Moving to later pages must leave the bar with the same number of items.
        int items = bar.getMenu().size();
        fragment.onPageChanged(1, 3);
        fragment.onPageChanged(2, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(items, bar.getMenu().size());
    }

    @Test
    public void j18AMissingPdfShowsTheEmptyViewAndATapRetries() throws Exception {
        // Only the two data files are copied into a fresh directory with an empty files folder, so
        // transfer 2's PDF is missing, and the server is restarted on that directory.
        Path data = Files.createTempDirectory("backend");
        for (String file : new String[]{"backend.json", "uaepass.json"}) Files.copy(Paths.get("stubs/server/data", file), data.resolve(file));
        Files.createDirectory(data.resolve("files"));
        server.stop();
        server = BackendServer.start(0, data);
        // The restarted server has its own base URL, which must be stored before the document is
        // opened.
        Prefs.putString(host.getString(ae.selbetro.cts.R.string.pref_base_url), server.getBaseUrl());
        DocumentDetailFragment fragment = open(2, "Inbox");
        View empty = fragment.getView().findViewById(ae.selbetro.cts.R.id.empty_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // A download that breaks off (the server can't read the file) ends there too.
        Files.createDirectory(data.resolve("files/it-equipment.pdf"));
        empty.performClick();
        waitFor(() -> empty.getVisibility() != View.VISIBLE);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // With the real file in place, a third tap loads the PDF.
        Files.delete(data.resolve("files/it-equipment.pdf"));
        Files.copy(Paths.get("stubs/server/data/files/it-equipment.pdf"), data.resolve("files/it-equipment.pdf"));
        empty.performClick();
        waitFor(() -> fragment.pdfView.getText().toString().contains("IT equipment"));
    }

    @Test
    public void j19InfoShareHistoryAndAttachmentsFromTheSheet() throws Exception {
        DocumentDetailFragment fragment = open(1, "For Signature");
        View sheet = fragment.getView();
        sheet.findViewById(ae.selbetro.cts.R.id.info_layout).performClick();
        android.app.Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Please sign", ((TextView) info.findViewById(ae.selbetro.cts.R.id.dialog_message)).getText().toString());
        assertEquals("02/05/2025 12:00:00 AM", ((TextView) info.findViewById(ae.selbetro.cts.R.id.dialog_date)).getText().toString());
        info.dismiss();

        sheet.findViewById(ae.selbetro.cts.R.id.share_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Share starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the PDF as a URI of
        // the app's provider.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ae.selbetro.cts.provider", pdf.getAuthority());
        assertTrue(pdf.getPath().endsWith("OUT-2025-1.pdf"));

        sheet.findViewById(ae.selbetro.cts.R.id.history_layout).performClick();
        waitFor(() -> host.getTopFragment() instanceof HistoryFragment);
        host.onBackPressed();
        // Back returns to the same fragment instance, not a new one.
        waitFor(() -> host.getTopFragment() == fragment);

        sheet.findViewById(ae.selbetro.cts.R.id.delegate_layout).performClick();
        // The delegate row opens a DetailsFragment that lists one attachment. Tapping it opens a
        // second detail fragment that shows the attachment's PDF.
        waitFor(() -> host.getTopFragment() instanceof DetailsFragment);
        DetailsFragment details = (DetailsFragment) host.getTopFragment();
        ListView list = details.getView().findViewById(ae.selbetro.cts.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        waitFor(() -> host.getTopFragment() instanceof DocumentDetailFragment && host.getTopFragment() != fragment);
        PDFView attachment = host.getTopFragment().getView().findViewById(ae.selbetro.cts.R.id.pdf_view);
        waitFor(() -> attachment.getText().toString().contains("equipment list"));
    }

    /** Runs one action of the bar (or the sheet's complete row) and confirms it. */
    private void confirm(int transferId, String inbox, int item, int message, String key, String value) throws Exception {
        DocumentDetailFragment fragment = open(transferId, inbox);
        if (item == 8) {
            View complete = fragment.getView().findViewById(ae.selbetro.cts.R.id.delete_layout);
            assertEquals(View.VISIBLE, complete.getVisibility());
            complete.performClick();
        } else {
            fragment.bottomNav.setSelectedItemId(item);
        }
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> host.getTopFragment() != fragment);
        assertEquals(host.getString(message), ShadowToast.getTextOfLatestToast());
        assertEquals(value, transfer(transferId, key));
    }

    @Test
    public void j20CompleteDismissDismissSendAndRecallChangeTheServersData() throws Exception {
        // Each action is paired with its expected toast and server field. Transfer 3 is used
        // twice, first sent-dismissed and then recalled, on the same server data.
        confirm(2, "Inbox", 8, ae.selbetro.cts.R.string.msg_doc_complete_success, "state", "completed");
        confirm(5, "Inbox", 9, ae.selbetro.cts.R.string.msg_doc_dismiss_success, "state", "dismissed");
        confirm(3, "Sent", 11, ae.selbetro.cts.R.string.msg_doc_dismiss_success, "sentDismissed", "true");
        confirm(3, "Sent", 12, ae.selbetro.cts.R.string.msg_doc_recall_success, "state", "recalled");
    }

    /** The bar's item ids for a document in an inbox, as omar (contact 101, structure 11) sees it. */
    private static List<Integer> bar(DocumentDetailFragment fragment, String inbox, String document) {
        fragment.inbox = new Gson().fromJson("{type:'" + inbox + "'}", Inbox.class);
        fragment.document = new Gson().fromJson("{note:'',attachmentCount:0," + document + "}", Document.class);
        fragment.buildMenu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < fragment.bottomNav.getMenu().size(); i++)
            ids.add(fragment.bottomNav.getMenu().getItem(i).getItemId());
        return ids;
    }

    @Test
    public void theBarOffersEachInboxTransferTypeAndRecipientItsActions() throws Exception {
        // Transfer 4 is opened from the Inbox, and its complete row starts hidden.
        DocumentDetailFragment fragment = open(4, "Inbox");
        View complete = fragment.getView().findViewById(ae.selbetro.cts.R.id.delete_layout);
        assertEquals(View.GONE, complete.getVisibility());
        // A transfer to omar's structure: refer, reassign, reply, history, more, and the complete row.
        assertEquals(List.of(2, 3, 4, 6, 10), bar(fragment, "Inbox", "status:'For Action',recipientId:'105',structureId:11,completeFlag:1"));
        // After this build, completeFlag 1 on a transfer to structure 11 shows the complete row.
        assertEquals(View.VISIBLE, complete.getVisibility());
        assertEquals(List.of(1, 2, 3, 4, 10), bar(fragment, "For Signature", "status:'For Signature',recipientId:'101'"));
        // The signer flag, multi-approval, a note and an attachment change the For Signature bar
        // entirely.
        assertEquals(List.of(1, 15, 7, 5, 6), bar(fragment, "For Signature",
                "status:'For Signature',recipientId:'101',signer:true,multiApproval:true,note:'n',attachmentCount:1"));
        // A For Signature document addressed to another recipient in the same structure offers no
        // items at all.
        assertEquals(List.of(), bar(fragment, "For Signature", "status:'For Signature',recipientId:'105',structureId:11"));
        assertEquals(List.of(11, 12, 6), bar(fragment, "Sent", "status:'For Action',recipientId:'104'"));
        // CCed to omar, the bar offers two items; CCed to someone else, only the one.
        assertEquals(List.of(9, 6), bar(fragment, "Inbox", "status:'CCed',recipientId:'101'"));
        assertEquals(List.of(6), bar(fragment, "Inbox", "status:'CCed',recipientId:'102'"));
        assertEquals(List.of(7, 5, 6), bar(fragment, "Search", "status:'For Action',recipientId:'101',note:'n',attachmentCount:2"));
    }
}

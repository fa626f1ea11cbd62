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
import android.view.View;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentViewTest {
    BackendServer server;
    FragmentStackTest.Host host;

    @Before
    public void signIn() throws Exception {
        server = BackendServer.start();
        Prefs.putString(RuntimeEnvironment.getApplication().getString(ae.selbetro.cts.R.string.pref_base_url), server.getBaseUrl());
        RequestParams params = new RequestParams();
        params.put("userName", new CryptoHelper().encrypt("omar"));
        params.put("password", new CryptoHelper().encrypt("omar@123"));
        Prefs.saveUserProfile(ApiClient.getInstance().post("CTSServicesService.svc/AuthenticateByMI", params)
                .execute().body().getData().getUserProfile());
        host = Robolectric.buildActivity(FragmentStackTest.Host.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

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
        Document document = ApiClient.getService().transferReadByMI("CTSServicesService.svc/TransferReadByMI", params).blockingFirst().getDocument();
        Inbox inbox = new Gson().fromJson("{\"type\":\"" + inboxType + "\",\"nameEn\":\"" + inboxType + "\"}", Inbox.class);
        DocumentDetailFragment fragment = DocumentDetailFragment.newInstance(document, inbox, false, null, false);
        host.start(fragment);
        waitFor(() -> fragment.bottomNav != null && fragment.bottomNav.getVisibility() == View.VISIBLE);
        return fragment;
    }

    @Test
    public void j18DownloadsThePdfFromTheServerAndKeepsTheBarOnEveryPage() throws Exception {
        DocumentDetailFragment fragment = open(2, "Inbox");
        PDFView pdf = fragment.getView().findViewById(ae.selbetro.cts.R.id.pdf_view);
        assertTrue(pdf.getText().toString(), pdf.getText().toString().contains("IT equipment"));
        BottomNavigationView bar = fragment.bottomNav;
        int items = bar.getMenu().size();
        fragment.onPageChanged(1, 3);
        fragment.onPageChanged(2, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(items, bar.getMenu().size());
    }

    @Test
    public void j19InfoShareHistoryAndAttachmentsFromTheSheet() throws Exception {
        DocumentDetailFragment fragment = open(1, "For Signature");
        View sheet = fragment.getView();
        sheet.findViewById(ae.selbetro.cts.R.id.info_layout).performClick();
        android.app.Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Please sign", ((TextView) info.findViewById(ae.selbetro.cts.R.id.dialog_message)).getText().toString());
        info.dismiss();

        sheet.findViewById(ae.selbetro.cts.R.id.share_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ae.selbetro.cts.provider", pdf.getAuthority());
        assertTrue(pdf.getPath().endsWith("OUT-2025-1.pdf"));

        sheet.findViewById(ae.selbetro.cts.R.id.history_layout).performClick();
        waitFor(() -> host.getTopFragment() instanceof HistoryFragment);
        host.onBackPressed();
        waitFor(() -> host.getTopFragment() == fragment);

        sheet.findViewById(ae.selbetro.cts.R.id.delegate_layout).performClick();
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
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LetterSignTest extends DocumentScreens {

    /** Taps an item of the document's bar and waits for the form it opens, with its data loaded. */
    LetterSignFragment form(DocumentDetailFragment document, int item) throws Exception {
        document.bottomNav.setSelectedItemId(item);
        waitFor(() -> host.getTopFragment() instanceof LetterSignFragment);
        LetterSignFragment form = (LetterSignFragment) host.getTopFragment();
        waitFor(() -> form.bottomNavigation.getVisibility() == View.VISIBLE);
        return form;
    }

    static String title(LetterSignFragment form) {
        return ((TextView) form.getView().findViewById(ae.selbetro.cts.R.id.title)).getText().toString();
    }

    /** Opens the picker from a clear button and taps the contacts of those names. */
    void pick(LetterSignFragment form, View button, String... names) throws Exception {
        button.performClick();
        waitFor(() -> host.getTopFragment() instanceof ContactSelectFragment);
        ContactSelectFragment picker = (ContactSelectFragment) host.getTopFragment();
        RecyclerView list = picker.getView().findViewById(ae.selbetro.cts.R.id.recycler_view);
        for (String name : names) {
            ((EditText) picker.getView().findViewById(ae.selbetro.cts.R.id.search_input)).setText(name);
            idle();
            assertEquals(1, list.getAdapter().getItemCount());
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(ae.selbetro.cts.R.id.click_target).performClick();
        }
        if (names.length > 1 || button == form.clearCcButton)
            picker.getView().findViewById(ae.selbetro.cts.R.id.done_button).performClick();
        waitFor(() -> host.getTopFragment() == form);
    }

    @Test
    public void j21ReferReassignReplyOpenTheirModesAndTransferSendsThePickedContacts() throws Exception {
        DocumentDetailFragment document = open(2, "Inbox");
        assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_endorsed), title(form(document, 2)));
        host.onBackPressed();
        waitFor(() -> host.getTopFragment() == document);
        assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_send_back), title(form(document, 4)));
        host.onBackPressed();
        waitFor(() -> host.getTopFragment() == document);
        LetterSignFragment transfer = form(document, 3);
        assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_transfer), title(transfer));
        assertEquals("For Action", transfer.purposeSpinner.getSelectedItem());

        pick(transfer, transfer.clearRecipientsButton, "Bob Miller");
        pick(transfer, transfer.clearCcButton, "Lina Haddad");
        transfer.bottomNavigation.setSelectedItemId(3);
        waitFor(() -> host.getTopFragment() instanceof FragmentStackTest.Screen);
        assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_forwarded_success), ShadowToast.getTextOfLatestToast());
        List<String> sent = new ArrayList<>();
        for (JsonElement t : server.transfers())
            if (t.getAsJsonObject().get("transferId").getAsInt() > 5)
                sent.add(t.getAsJsonObject().get("to").getAsString() + " " + t.getAsJsonObject().get("status").getAsString());
        assertEquals(List.of("103 For Action", "104 CCed"), sent);
        assertEquals("completed", transfer(2, "state"));
    }
}

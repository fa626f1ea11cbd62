/*
 * Exercises the letter form end to end against the server inherited from DocumentScreens: opening
 * a document, tapping its bar items to open the form in each mode, picking contacts, and signing
 * with a PIN, biometrics or the UAE PASS flow. The helpers form, pick, tap, nextDialog and
 * signedAndBack chain UI steps, each waiting for the next screen or dialog before returning. The
 * tests then check what the server recorded through server.lastCall, server.transfers and
 * transfer. The UAE PASS tests call uaePass to fill Prefs and point UAEPassController at the test
 * server before they open the form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import ae.belvatro.libraryuaepass.UAEPassController;
import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.Gson;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LetterSignTest extends DocumentScreens {

    /** Taps an item of the document's bar and waits for the form it opens, with its data loaded. */
    LetterSignFragment form(DocumentDetailFragment document, int item) throws Exception {
        // Selecting a bar item is what opens the form; in these tests item 1 opens signing, 2 and
        // 4 the two other titled modes, and 3 the transfer form.
        document.bottomNav.setSelectedItemId(item);
        waitFor(() -> host.getTopFragment() instanceof LetterSignFragment);
        LetterSignFragment form = (LetterSignFragment) host.getTopFragment();
        waitFor(() -> form.bottomNavigation.getVisibility() == View.VISIBLE);
        return form;
    }

    /**
     * The title is compared with string resources to tell which mode the form opened in.
     */
    static String title(LetterSignFragment form) {
        return ((TextView) form.getView().findViewById(ae.selbetro.cts.R.id.title)).getText().toString();
    }

    /** Opens the picker from a clear button and taps the contacts of those names. */
    void pick(LetterSignFragment form, View button, String... names) throws Exception {
        button.performClick();
        waitFor(() -> host.getTopFragment() instanceof ContactSelectFragment);
        ContactSelectFragment picker = (ContactSelectFragment) host.getTopFragment();
        // Each name typed into the search must narrow the list to exactly one contact, or the
        // assert below fails.
        RecyclerView list = picker.getView().findViewById(ae.selbetro.cts.R.id.recycler_view);
        for (String name : names) {
            ((EditText) picker.getView().findViewById(ae.selbetro.cts.R.id.search_input)).setText(name);
            idle();
            assertEquals(1, list.getAdapter().getItemCount());
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(ae.selbetro.cts.R.id.click_target).performClick();
        }
        // A single recipient tap is expected to return to the form by itself; several picks, or
        // any pick from the CC button, need the done button.
        if (names.length > 1 || button == form.clearCcButton)
            picker.getView().findViewById(ae.selbetro.cts.R.id.done_button).performClick();
        waitFor(() -> host.getTopFragment() == form);
    }

    @Test
    public void j21ReferReassignReplyOpenTheirModesAndTransferSendsThePickedContacts() throws Exception {
        DocumentDetailFragment document = open(2, "Inbox");
        assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_endorsed), title(form(document, 2)));
        // Opening that form made the app ask the server about the next signer, checked here by the
        // docID it sent.
        assertEquals("2", server.lastCall("CheckMultiApprovalNextSigner").get("docID").getAsString());
        host.onBackPressed();
        waitFor(() -> host.getTopFragment() == document);
        assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_send_back), title(form(document, 4)));
        host.onBackPressed();
        waitFor(() -> host.getTopFragment() == document);
        // The transfer form's purpose spinner starts at For Action, the purpose the recipient is
        // sent with below.
        LetterSignFragment transfer = form(document, 3);
        assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_transfer), title(transfer));
        assertEquals("For Action", transfer.purposeSpinner.getSelectedItem());

        pick(transfer, transfer.clearRecipientsButton, "Bob Miller");
        pick(transfer, transfer.clearCcButton, "Lina Haddad");
        // Item 3 of the form's own bar sends the transfer; the form then leaves and the stack
        // returns to a Screen, the fragment the host started with.
        transfer.bottomNavigation.setSelectedItemId(3);
        waitFor(() -> host.getTopFragment() instanceof FragmentStackTest.Screen);
        assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_forwarded_success), ShadowToast.getTextOfLatestToast());
        List<String> sent = new ArrayList<>();
        // Keeps transfers with ids above 5 and writes each as its to value and its status, so the
        // expected list pins recipient and purpose of each sent copy, in order.
        for (JsonElement t : server.transfers())
            if (t.getAsJsonObject().get("transferId").getAsInt() > 5)
                sent.add(t.getAsJsonObject().get("to").getAsString() + " " + t.getAsJsonObject().get("status").getAsString());
        // The recipient got the spinner's purpose and the CC contact got CCed, with to values 103
        // and 104.
        assertEquals(List.of("103 For Action", "104 CCed"), sent);
        // Forwarding also marks the transfer the document was opened from as completed.
        assertEquals("completed", transfer(2, "state"));
    }

    /**
     * Waits for a showing dialog other than previous; passing the dialog just acted on keeps the
     * wait from matching that same one.
     */
    static Dialog nextDialog(Dialog previous) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the dialog and waits for the next one. */
    static Dialog tap(Dialog dialog, int button) throws Exception {
        dialog.findViewById(button).performClick();
        return nextDialog(dialog);
    }

    /** After the result dialog's OK the user is back where the document was opened from. */
    void signedAndBack(Dialog result) throws Exception {
        // Besides the message, checks that the server marked transfer 1 as signed after the
        // positive button (button1) is tapped.
        assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_letter_signed_success),
                ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        result.findViewById(android.R.id.button1).performClick();
        waitFor(() -> host.getTopFragment() instanceof FragmentStackTest.Screen);
        assertEquals("signed", transfer(1, "state"));
    }

    @Test
    public void j22SignWithPinRefusesABlankPinAndUnsignStillSigns() throws Exception {
        // Item 1 of the document's bar opens the signing form; on the form's bar, item 2 starts
        // PIN signing and item 1 the sign-method dialog.
        LetterSignFragment sign = form(open(1, "For Signature"), 1);
        sign.bottomNavigation.setSelectedItemId(2);
        Dialog pin = ShadowDialog.getLatestDialog();
        // Submitting with the PIN field empty only shows a toast and leaves the dialog open, so
        // the same dialog is used again below.
        pin.findViewById(ae.selbetro.cts.R.id.submitButton).performClick();
        assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_enter_pin), ShadowToast.getTextOfLatestToast());
        ((EditText) pin.findViewById(ae.selbetro.cts.R.id.pinEditText)).setText("1234");
        Dialog confirm = tap(pin, ae.selbetro.cts.R.id.submitButton);
        // The confirmation closed with back: the form is usable again, and signing starts over.
        confirm.cancel();
        // Lets the cancel be handled; it must clear isProgressing, as the next tap on item 2 is
        // expected to open a new PIN dialog.
        idle();
        assertFalse(sign.isProgressing);
        sign.bottomNavigation.setSelectedItemId(2);
        pin = nextDialog(confirm);
        ((EditText) pin.findViewById(ae.selbetro.cts.R.id.pinEditText)).setText("1234");
        confirm = tap(pin, ae.selbetro.cts.R.id.submitButton);
        // button2 is the confirmation's negative button; the test expects it to sign as well.
        signedAndBack(tap(confirm, android.R.id.button2));
        // Signing also recorded a transfer 6 addressed to 103.
        assertEquals("103", transfer(6, "to"));
    }

    /** A UAE PASS session with these client credentials, the role given, against the stand-in. */
    void uaePass(String clientId, String role) {
        // Turns on UAE PASS login with a staging config; clientId is the value the tests vary, and
        // unknown makes signing fail.
        Prefs.setUaePassLogin(true);
        Prefs.saveUaePassConfig(new Gson().fromJson("{enabled:'true',stagingEnabled:'true',clientId:'" + clientId
                + "',clientSecret:'cts_mobile_secret'}", UaePassConfig.class));
        // The stored role decides what sopBtn does here: SOP1 gets the refusal dialog, SOP3 goes
        // on to the UAE PASS app.
        Prefs.saveEmiratesId(role);
        // The last character of the server's base URL is dropped before it becomes the
        // controller's base URL.
        UAEPassController.setBaseUrl(server.getBaseUrl().substring(0, server.getBaseUrl().length() - 1));
    }

    @Test
    public void j22SignMethodDialogThenBiometricsAndConfirm() throws Exception {
        uaePass("cts_mobile", "SOP1");
        LetterSignFragment sign = form(open(1, "For Signature"), 1);
        ((ShadowBiometricManager) Shadow.extract(host.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // The line above makes BiometricManager report that biometrics can be used, so the UAE
        // PASS choice below leads to a biometric prompt.
        sign.bottomNavigation.setSelectedItemId(1);
        Dialog method = ShadowDialog.getLatestDialog();
        Dialog refused = tap(method, ae.selbetro.cts.R.id.sopBtn);
        assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_no_sop_msg), ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.findViewById(android.R.id.button1).performClick();
        sign.bottomNavigation.setSelectedItemId(1);
        method = nextDialog(refused);
        // Idling lets the prompt show before ShadowBiometricPrompt completes it as a successful
        // authentication.
        method.findViewById(ae.selbetro.cts.R.id.uaePassBtn).performClick();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // A successful authentication is followed by a confirmation whose positive button signs.
        signedAndBack(tap(nextDialog(method), android.R.id.button1));
    }

    /** The UAE PASS app's part: opens the URL the app started and hands its redirect back. */
    void uaePassApp() throws Exception {
        // The app starts an activity whose data is the signing URL; the test plays that app by
        // opening it.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(host).getNextStartedActivity().getDataString()).openConnection();
        // Redirects are not followed, so the server's Location header can be read and passed to
        // resume.
        connection.setInstanceFollowRedirects(false);
        UAEPassController.INSTANCE.resume(connection.getHeaderField("Location"));
    }

    @Test
    public void j23UaePassSigningUploadsTheSignedDocument() throws Exception {
        uaePass("cts_mobile", "SOP3");
        LetterSignFragment sign = form(open(1, "For Signature"), 1);
        sign.bottomNavigation.setSelectedItemId(1);
        Dialog method = ShadowDialog.getLatestDialog();
        // With SOP3, sopBtn starts the app flow instead of refusing; the result dialog comes after
        // resume.
        method.findViewById(ae.selbetro.cts.R.id.sopBtn).performClick();
        uaePassApp();
        signedAndBack(nextDialog(method));
        // The signed file was uploaded to the test server, so its stored URL starts with the
        // server's base URL.
        assertTrue(transfer(1, "signedDocumentURL").startsWith(server.getBaseUrl()));
    }

    @Test
    public void j23AFailedUaePassSigningIsReported() throws Exception {
        // With the unknown client id the test does not play the app's part; the next dialog is
        // already the failure.
        uaePass("unknown", "SOP3");
        LetterSignFragment sign = form(open(1, "For Signature"), 1);
        sign.bottomNavigation.setSelectedItemId(1);
        Dialog method = ShadowDialog.getLatestDialog();
        method.findViewById(ae.selbetro.cts.R.id.sopBtn).performClick();
        Dialog failed = nextDialog(method);
        assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_failed_to_sign), ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        // The failure also reaches the server, and may arrive after the dialog shows, hence the
        // wait on signFailed.
        waitFor(() -> "true".equals(transfer(1, "signFailed")));
    }

    /**
     * Menu item ids of the form's bar in order, so a test can pin which actions a mode offers.
     */
    static List<Integer> items(LetterSignFragment form) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < form.bottomNavigation.getMenu().size(); i++)
            ids.add(form.bottomNavigation.getMenu().getItem(i).getItemId());
        return ids;
    }

    @Test
    public void formModesTheirPurposesAndNoActionWithoutARecipient() throws Exception {
        DocumentDetailFragment document = open(1, "For Signature");
        LetterSignFragment sign = form(document, 1);
        // The signing form offers only items 1 and 2, the sign-method dialog and PIN signing.
        assertEquals(List.of(1, 2), items(sign));
        assertEquals("For Signature", sign.purposeSpinner.getSelectedItem());
        // Without a recipient chip either signing item only toasts; resetting before each tap
        // makes sure the toast checked came from that tap.
        sign.recipientsInput.clearChips();
        for (int item : new int[]{1, 2}) {
            ShadowToast.reset();
            sign.bottomNavigation.setSelectedItemId(item);
            assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_select_recipient), ShadowToast.getTextOfLatestToast());
        }
        host.onBackPressed();
        waitFor(() -> host.getTopFragment() == document);

        LetterSignFragment reply = form(document, 4);
        // The reply mode offers only the send item 3, with the sender preselected as its
        // recipient.
        assertEquals(List.of(3), items(reply));
        assertEquals("For Action", reply.purposeSpinner.getSelectedItem());
        assertEquals("Bob Miller", ((Contact2) reply.recipientsInput.getSelectedChipList().get(0)).getLabel());
        reply.recipientsInput.clearChips();
        ShadowToast.reset();
        reply.bottomNavigation.setSelectedItemId(3);
        assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_select_recipient), ShadowToast.getTextOfLatestToast());
        // The refused reply sent nothing: the server still holds its five transfers.
        assertEquals(5, server.transfers().size());
        host.onBackPressed();
        waitFor(() -> host.getTopFragment() == document);

        // Builds the form directly; this mix of the five flags opens the mode whose title is
        // title_fragment_reject.
        LetterSignFragment reject = LetterSignFragment.newInstance(document.inbox, document.document, true, false, false, false, true);
        host.start(reject);
        waitFor(() -> reject.bottomNavigation != null && reject.bottomNavigation.getVisibility() == View.VISIBLE);
        assertEquals(host.getString(ae.selbetro.cts.R.string.title_fragment_reject), title(reject));

        // Recreated (a rotation, say), the form keeps its document and mode.
        host = hostController.recreate().get();
        waitFor(() -> host.getTopFragment() instanceof LetterSignFragment && host.getTopFragment() != reject);
        LetterSignFragment again = (LetterSignFragment) host.getTopFragment();
        waitFor(() -> again.bottomNavigation != null && again.bottomNavigation.getVisibility() == View.VISIBLE);
        assertEquals(host.getString(ae.selbetro.cts.R.string.title_fragment_reject), title(again));
        assertEquals(document.document.getSubject(), again.document.getSubject());
    }

    @Test
    public void demoShowsTheBundledLetterAndSignsWithAPinWithoutTheServer() throws Exception {
        // The delegated flag turns on demo mode (PrefsTest reads it under every demo and offline
        // getter), and the server is stopped so the flow must work without it.
        Prefs.setDelegated(true);
        server.stop();
        // The letter comes from a bundled asset rather than the server; the first of its documents
        // is cast to Document.
        Document letter = (Document) new Gson().fromJson(UiUtils.readAsset(host, "signature_document.json"), SignatureResponse.class).getDocuments().get(0);
        DocumentDetailFragment document = DocumentDetailFragment.newInstance(letter, new Gson().fromJson("{type:'For Signature'}", Inbox.class), false, null, false);
        host.start(document);
        waitFor(() -> document.bottomNav != null && document.bottomNav.getVisibility() == View.VISIBLE);
        // pdfView shows the PDF's page text in these tests, so the check looks for a phrase of the
        // letter.
        assertTrue(document.pdfView.getText().toString().contains("for signature"));
        LetterSignFragment sign = form(document, 1);
        assertEquals("John Smith", ((Contact2) sign.recipientsInput.getSelectedChipList().get(0)).getLabel());
        sign.bottomNavigation.setSelectedItemId(2);
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(ae.selbetro.cts.R.id.pinEditText)).setText("0000");
        // In demo mode the PIN is accepted without the server, and success is shown as a toast
        // rather than the result dialog.
        pin.findViewById(ae.selbetro.cts.R.id.submitButton).performClick();
        waitFor(() -> host.getTopFragment() instanceof FragmentStackTest.Screen);
        assertEquals(host.getString(ae.selbetro.cts.R.string.lbl_letter_signed_success), ShadowToast.getTextOfLatestToast());
    }
}

package ae.selbetro.cts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ae.selbetro.cts.AppRun;
import ae.selbetro.cts.R;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import com.google.gson.JsonObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.BackendServer;
import unnamed.ApiClient;
import unnamed.BaseFragment;
import unnamed.ContactSelectFragment;
import unnamed.DelegationFragment;
import unnamed.Document;
import unnamed.DocumentAdapter;
import unnamed.DocumentDetailFragment;
import unnamed.InboxDetailFragment;
import unnamed.InboxFilterFragment;
import unnamed.InboxListFragment;
import unnamed.PreferencesFragment;
import unnamed.Prefs;
import unnamed.RequestParams;
import unnamed.StatisticsFragment;
import unnamed.TourGuide;

/** Jobs J10-J17 from the main screen, signed in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        // The app reads its base URL from Prefs, so the URL must be stored before LoginActivity is
        // built.
        Prefs.putString(RuntimeEnvironment.getApplication().getString(R.string.pref_base_url), backend.getBaseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the value is there (OkHttp answers on its own threads). */
    static <T> T await(Supplier<T> value) {
        // Up to 1000 rounds of 10 ms looper time plus a 10 ms real sleep for OkHttp's threads,
        // about 20 s in all.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T v = value.get();
            // A Boolean counts as done only when true, because FALSE is treated like null. Any
            // other non-null value is returned, so one call can both wait and fetch.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // Unlike AppRun.await, a time-out fails the test here.
        throw new AssertionError("timed out");
    }

    static void settle() {
        // Three seconds of looper time lets posted and delayed work finish, such as fades and the
        // search form's half-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Signs in on the sign-in screen and opens the main screen it starts. */
    static MainActivity signIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.saveFab).performClick();
        // MainActivity starts only once sign-in completes, so its intent is awaited rather than
        // read at once.
        Intent next = await(() -> shadowOf(login).getNextStartedActivity());
        // Built from the started intent, so it receives whatever extras sign-in put there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets the main list's first load and its animations finish before the test reads it.
        settle();
        return main;
    }

    static InboxListFragment home(MainActivity main) {
        return main.findFragment(InboxListFragment.class);
    }

    static List<String> rows(InboxListFragment home) {
        List<String> names = new ArrayList<>();
        // Every position must have a view holder, so the list has to fit on screen; otherwise
        // findViewHolderForAdapterPosition returns null.
        RecyclerView list = home.recyclerView;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            assertTrue(AppRun.drawn(holder.itemView));
            // Each row reads as name:count, for example Inbox:2.
            names.add(text(holder.itemView, R.id.nameText) + ":" + text(holder.itemView, R.id.countText));
        }
        return names;
    }

    static String text(android.view.View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /** A call of the app's own client against the stand-in, as the given user. */
    static RequestParams as(String contactId, String employeeNumber) {
        // Identifies the user that a direct service call acts for, without signing that user in on
        // the device.
        RequestParams params = new RequestParams();
        params.put("contactId", contactId);
        params.put("employeeNumber", employeeNumber);
        return params;
    }

    static List<String> subjects(BaseFragment screen) {
        DocumentAdapter adapter = (DocumentAdapter) ((RecyclerView) screen.getView().findViewById(R.id.list)).getAdapter();
        List<String> subjects = new ArrayList<>();
        // A null entry is the paging placeholder, recorded as (more). While there is no adapter
        // yet, the result is an empty list.
        if (adapter != null) for (Document document : adapter.filteredItems) subjects.add(document == null ? "(more)" : document.getSubject());
        return subjects;
    }

    static void tapRow(RecyclerView list, int position) {
        // The click goes to the row's container view rather than to the row itself.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.container).performClick();
        settle();
    }

    @Test
    public void j10RefreshReplacesTheListKeepingDelegateAndLoginAsRows() throws Exception {
        MainActivity main = signIn("omar", "omar@123");
        InboxListFragment home = home(main);
        // Six rows: three mailboxes, the search row, a delegate inbox and the Login As row.
        // Positions 4 and 5 are therefore the delegate inbox and the identity switch used by later
        // tests.
        assertEquals(List.of("Inbox:2", "For Signature:1", "Sent:1", "Search:0", "Bob Miller Inbox:0", "Login As Sara Khalid:0"), rows(home));

        RequestParams complete = as("101", "E101");
        complete.put("transferId", "2");
        // Completes one document as user 101 straight through the service, changing the server
        // without touching the screen.
        ApiClient.getService().completeLetter("CTSServicesService.svc/CompleteLetter", complete).execute();
        home.onRefresh();
        // The refresh is done when the swipe indicator stops; settle then lets the row views
        // update.
        await(() -> !home.swipeRefresh.isRefreshing());
        settle();
        // Only the Inbox count drops, from 2 to 1, for the completed transfer.
        assertEquals(List.of("Inbox:1", "For Signature:1", "Sent:1", "Search:0", "Bob Miller Inbox:0", "Login As Sara Khalid:0"), rows(home));
    }

    @Test
    public void j10WithTheServerGoneTheListGivesWayToTheEmptyViewWhoseTapRetries() throws Exception {
        MainActivity main = signIn("omar", "omar@123");
        InboxListFragment home = home(main);
        List<String> inboxes = rows(home);
        backend.stop();
        home.onRefresh();
        // The failed refresh swaps the list for the empty view.
        await(() -> home.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.recyclerView.getVisibility());

        backend = BackendServer.start();
        Prefs.putString(main.getString(R.string.pref_base_url), backend.getBaseUrl());
        // Tapping the empty view retries the load.
        home.emptyLayout.performClick();
        await(() -> home.recyclerView.getVisibility() == View.VISIBLE);
        settle();
        // The same rows as before the outage.
        assertEquals(inboxes, rows(home));
    }

    @Test
    public void j12SwitchIdentityAndBack() {
        MainActivity main = signIn("omar", "omar@123");
        InboxListFragment home = home(main);
        // Position 5 is Login As, which loads the other user's inboxes.
        tapRow(home.recyclerView, 5);
        // The switch is done when the list shows the Login As row for going back.
        await(() -> rows(home).contains("Login As Omar Saleh:0"));
        // The other user has no delegate row, so the list has five rows and Login As moves to
        // position 4.
        assertEquals(List.of("Inbox:0", "For Signature:0", "Sent:1", "Search:0", "Login As Omar Saleh:0"), rows(home));
        // The stored contact follows each switch.
        assertEquals("102", Prefs.getContact().getContactId());

        tapRow(home.recyclerView, 4);
        await(() -> rows(home).contains("Login As Sara Khalid:0"));
        assertEquals(List.of("Inbox:2", "For Signature:1", "Sent:1", "Search:0", "Bob Miller Inbox:0", "Login As Sara Khalid:0"), rows(home));
        assertEquals("101", Prefs.getContact().getContactId());

        // With the server gone the switch ends in the empty view, without its loading overlay.
        backend.stop();
        tapRow(home.recyclerView, 5);
        await(() -> home.emptyLayout.getVisibility() == View.VISIBLE);
        settle();
        // progressShown false and the overlay at alpha 0 show that the failed switch cleared its
        // loading state.
        assertTrue(!home.progressShown && home.loadingLayout.getAlpha() == 0f);
    }

    @Test
    public void j13InboxAndDelegateInboxListTheirDocumentsFilterAndOpen() {
        MainActivity main = signIn("omar", "omar@123");
        InboxListFragment home = home(main);
        tapRow(home.recyclerView, 4);
        // Position 4 opens the delegate's inbox as an InboxDetailFragment.
        BaseFragment delegate = (BaseFragment) await(() -> main.getTopFragment() instanceof InboxDetailFragment ? main.getTopFragment() : null);
        // Subjects are read only once the list is visible, that is, once loading has ended.
        assertEquals(List.of("Leave policy update"), await(() -> delegate.getView().findViewById(R.id.list).getVisibility() == View.VISIBLE ? subjects(delegate) : null));
        main.onBackPressed();
        settle();

        tapRow(home.recyclerView, 0);
        BaseFragment inbox = (BaseFragment) await(() -> main.getTopFragment() instanceof InboxDetailFragment ? main.getTopFragment() : null);
        assertEquals(List.of("IT equipment request", "Leave policy update"), await(() -> inbox.getView().findViewById(R.id.list).getVisibility() == View.VISIBLE ? subjects(inbox) : null));
        ((Toolbar) inbox.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_id_search, 0);
        ((EditText) ((ViewGroup) inbox.getView().findViewById(R.id.search_view)).getChildAt(0)).setText("leave");
        // Lets the filtering of the loaded list finish.
        settle();
        // The lower-case "leave" still matches "Leave policy update".
        assertEquals(List.of("Leave policy update"), subjects(inbox));
        tapRow(inbox.getView().findViewById(R.id.list), 0);
        assertTrue(await(() -> main.getTopFragment() instanceof DocumentDetailFragment));
        // The document finishes loading here, so none of its work outlives this test.
        await(() -> ((DocumentDetailFragment) main.getTopFragment()).bottomNav.getVisibility() == View.VISIBLE);
    }

    @Test
    public void j13PagingLoadsTheNextPage() throws Exception {
        RequestParams forward = as("103", "E103");
        forward.put("transferId", "4");
        forward.put("note", "");
        // Twenty-one copies of the same contact, joined as 104,104,…, which leaves that user 22
        // documents: more than one page.
        forward.put("recipient", String.join(",", java.util.Collections.nCopies(21, "104")));
        ApiClient.getService().postTransfer("CTSServicesService.svc/TransferLetter", forward).execute();
        MainActivity main = signIn("lina", "lina@123");
        tapRow(home(main).recyclerView, 0);
        BaseFragment inbox = (BaseFragment) await(() -> main.getTopFragment() instanceof InboxDetailFragment ? main.getTopFragment() : null);
        RecyclerView list = inbox.getView().findViewById(R.id.list);
        await(() -> list.getVisibility() == View.VISIBLE);
        // The first page holds 20 documents.
        assertEquals(20, subjects(inbox).size());
        synchronized (backend) { // the stand-in answers one request at a time, under its lock: the next page waits
            // Scrolling to the last loaded row asks for the next page.
            list.scrollToPosition(19);
            await(() -> subjects(inbox).contains("(more)"));
            // 20 documents plus the placeholder make 21 entries while the page is held back.
            assertEquals(21, subjects(inbox).size());
        }
        // Once the lock is released the page arrives: 22 documents, and the placeholder is gone.
        assertEquals(22, (int) await(() -> subjects(inbox).size() == 22 ? 22 : null));
        assertTrue(!subjects(inbox).contains("(more)"));
    }

    @Test
    public void j14SearchFromTheToolbarAndFromASearchInbox() {
        MainActivity main = signIn("omar", "omar@123");
        InboxListFragment home = home(main);
        ((Toolbar) home.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_toolbar_search, 0);
        settle();
        // The search form is now the top fragment.
        BaseFragment form = (BaseFragment) main.getTopFragment();
        ((EditText) form.getView().findViewById(2131362548)).setText("equipment");
        form.getView().findViewById(2131362401).performClick();
        settle();
        BaseFragment results = (BaseFragment) await(() -> main.getTopFragment() instanceof InboxDetailFragment ? main.getTopFragment() : null);
        assertEquals(List.of("IT equipment request"), await(() -> results.getView().findViewById(R.id.list).getVisibility() == View.VISIBLE ? subjects(results) : null));
        // Search results reuse InboxDetailFragment and are titled Search.
        assertEquals("Search", ((TextView) results.getView().findViewById(R.id.text_title)).getText().toString());
        // The first back closes the results and the second closes the form, returning to the main
        // list.
        main.onBackPressed();
        main.onBackPressed();
        settle();

        // Position 3 is the Search row, which opens the filter form rather than a list.
        tapRow(home.recyclerView, 3);
        BaseFragment searchForm = (BaseFragment) main.getTopFragment();
        assertTrue(searchForm instanceof InboxFilterFragment);
        ((Spinner) searchForm.getView().findViewById(2131362446)).setSelection(1);
        searchForm.getView().findViewById(2131362401).performClick();
        settle();
        BaseFragment incoming = (BaseFragment) await(() -> main.getTopFragment() instanceof InboxDetailFragment ? main.getTopFragment() : null);
        assertEquals(List.of("Leave policy update"), await(() -> incoming.getView().findViewById(R.id.list).getVisibility() == View.VISIBLE ? subjects(incoming) : null));
    }

    @Test
    public void j14TheSearchFormRefusesAnEmptyFormAndSendsEachCategorysCode() {
        MainActivity main = signIn("omar", "omar@123");
        ((Toolbar) home(main).getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_toolbar_search, 0);
        settle();
        BaseFragment form = (BaseFragment) main.getTopFragment();
        // Submitting the form with nothing filled in.
        form.getView().findViewById(2131362401).performClick();
        settle();
        // The form stays on top, and a toast tells why.
        assertSame(form, main.getTopFragment());
        assertEquals(main.getString(2131951790), ShadowToast.getTextOfLatestToast());

        List<List<String>> found = new ArrayList<>();
        // Spinner categories 2 and 3 each return their own documents, collected in order.
        for (int category = 2; category <= 3; category++) {
            ((Spinner) form.getView().findViewById(2131362446)).setSelection(category);
            form.getView().findViewById(2131362401).performClick();
            settle();
            BaseFragment results = top(main, InboxDetailFragment.class);
            found.add(await(() -> results.getView().findViewById(R.id.list).getVisibility() == View.VISIBLE ? subjects(results) : null));
            // Back to the form, which keeps its values for the next category.
            main.onBackPressed();
            settle();
        }
        assertEquals(List.of(List.of("IT equipment request", "Training plan"), List.of("Budget approval 2025")), found);

        // Left within the search's half-second delay: the search is not run on the closed form.
        form.getView().findViewById(2131362401).performClick();
        main.onBackPressed();
        settle();
        // Only the main list remains, so the delayed search opened no results.
        assertTrue(main.getTopFragment() instanceof InboxListFragment);
    }

    static List<String> statisticsRows(BaseFragment screen) {
        // Waits until the list is visible, meaning the statistics have loaded.
        RecyclerView list = await(() -> {
            RecyclerView view = screen.getView().findViewById(R.id.recyclerView);
            return view.getVisibility() == View.VISIBLE ? view : null;
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Each row reads as structure:count.
            rows.add(text(row, R.id.statistics) + ":" + text(row, R.id.statisticsCount));
        }
        return rows;
    }

    static View tip(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The tip, when shown, is the decor view's last child; any other last child means no tip.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TourGuide ? last : null;
    }

    static BaseFragment top(MainActivity main, Class<?> type) {
        // Waits until the top fragment has the given type, then returns it.
        return await(() -> type.isInstance(main.getTopFragment()) ? main.getTopFragment() : null);
    }

    @Test
    public void j11CountersShowTheServersNumbersAndOpenTheStructureStatistics() throws Exception {
        // Two direct calls set the counters up: a forward as user 101 naming recipient 103 twice,
        // then a completion as user 103.
        RequestParams forward = as("101", "E101");
        forward.put("transferId", "2");
        forward.put("note", "");
        forward.put("recipient", "103,103");
        ApiClient.getService().postTransfer("CTSServicesService.svc/TransferLetter", forward).execute();
        RequestParams complete = as("103", "E103");
        complete.put("transferId", "6");
        ApiClient.getService().completeLetter("CTSServicesService.svc/CompleteLetter", complete).execute();

        MainActivity main = signIn("bob", "bob@123");
        InboxListFragment home = home(main);
        // The statistics panel is visible for this user.
        assertEquals(View.VISIBLE, home.statisticsLayout.getVisibility());
        // The counters fill in after their own request, and waiting for the first one covers all
        // four.
        await(() -> home.pendingText.length() > 0);
        assertEquals(List.of("2", "0", "0", "1"), List.of(home.pendingText.getText().toString(), home.overdueText.getText().toString(),
                home.approvedText.getText().toString(), home.completedText.getText().toString()));
        // A first visit shows the tour tip.
        assertTrue(tip(main) instanceof TourGuide);

        home.pendingButton.performClick();
        settle();
        // Opening the statistics dismissed the tip.
        assertEquals(null, tip(main));
        BaseFragment pending = top(main, StatisticsFragment.class);
        assertEquals("Pending", text(pending.getView(), R.id.toolbarTitle));
        assertEquals(List.of("General Directorate:5", "IT Department:2", "HR Department:1"), statisticsRows(pending));

        main.onBackPressed();
        settle();
        home.onRefresh();
        await(() -> !home.swipeRefresh.isRefreshing());
        settle();
        // A refresh does not bring the tip back.
        assertEquals(null, tip(main));
        home.completedButton.performClick();
        settle();
        assertEquals("Completed", text(top(main, StatisticsFragment.class).getView(), R.id.toolbarTitle));
    }

    @Test
    public void j15DrillDownAndAStructuresDocuments() throws Exception {
        MainActivity main = signIn("bob", "bob@123");
        home(main).pendingButton.performClick();
        settle();
        BaseFragment pending = top(main, StatisticsFragment.class);
        statisticsRows(pending);
        RecyclerView rows = pending.getView().findViewById(R.id.recyclerView);
        // The first structure's name does not drill down: a Sorry! toast appears and the same
        // screen stays on top.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.statistics).performClick();
        settle();
        assertEquals("Sorry!", ShadowToast.getTextOfLatestToast());
        assertSame(pending, main.getTopFragment());

        // The second structure drills into a new StatisticsFragment of its own.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.statistics).performClick();
        settle();
        BaseFragment it = top(main, StatisticsFragment.class);
        assertTrue(it != pending);
        assertEquals(List.of("IT Department:3"), statisticsRows(it));

        ((RecyclerView) it.getView().findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.statisticsCount).performClick();
        settle();
        BaseFragment documents = top(main, InboxDetailFragment.class);
        assertEquals(List.of("Budget approval 2025", "IT equipment request", "Leave policy update"), await(() -> documents.getView().findViewById(R.id.list).getVisibility() == View.VISIBLE ? subjects(documents) : null));

        // Back with the server gone: the reload fails to the error view. The next reload, when a
        // screen opened over it closes with the server there again, shows the list.
        backend.stop();
        // Going back reloads the structure screen, which fails without the server.
        main.onBackPressed();
        StatisticsFragment structure = (StatisticsFragment) it;
        await(() -> structure.errorView.getVisibility() == View.VISIBLE);
        settle();
        Prefs.putString(main.getString(R.string.pref_base_url), (backend = BackendServer.start()).getBaseUrl());
        // Opening a screen over it and closing it again makes the structure screen reload.
        openSettings(main);
        main.onBackPressed();
        await(() -> structure.recyclerView.getVisibility() == View.VISIBLE);
        settle();
        // The list is drawn and the error view has faded to alpha 0.
        assertTrue(AppRun.drawn(structure.recyclerView) && structure.errorView.getAlpha() == 0f);
        assertEquals(List.of("IT Department:3"), statisticsRows(structure));
    }

    static DelegationFragment openDelegation(MainActivity main) {
        // The same drawer item opens the edit screen once a delegation exists.
        main.navigationView.getMenu().performIdentifierAction(MainActivity.delegationItemId, 0);
        DelegationFragment screen = (DelegationFragment) top(main, DelegationFragment.class);
        // bottomNav shows once the screen has loaded its data.
        await(() -> screen.bottomNav.getVisibility() == View.VISIBLE);
        settle();
        return screen;
    }

    static void pickContact(MainActivity main, DelegationFragment screen, String name) {
        screen.getView().findViewById(R.id.btn_contact_info).performClick();
        BaseFragment picker = top(main, ContactSelectFragment.class);
        settle();
        ((EditText) picker.getView().findViewById(R.id.search_input)).setText(name);
        settle();
        RecyclerView contacts = picker.getView().findViewById(R.id.recycler_view);
        // Taps the first match. An empty name leaves the full list, so its first contact is
        // picked.
        contacts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.click_target).performClick();
        settle();
    }

    static void pickDate(MainActivity main, DelegationFragment screen, int button, LocalDate date) {
        screen.getView().findViewById(button).performClick();
        settle();
        // The picker is found by its tag in the activity's fragment manager.
        DatePickerDialog picker = (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker counts months from 0, so LocalDate's month is lowered by one: March, month 3,
        // is passed as 2.
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // Delivers the selected date to the screen's listener, as confirming the dialog would.
        picker.notifyOnDateListener();
        picker.dismiss();
        settle();
    }

    static String delegatorOf(String contactId, String employeeNumber) throws Exception {
        // Reads the delegation reported with the given user's inboxes; its name is the delegator,
        // or empty when there is none.
        return ApiClient.getInstance().getInboxesWithDelegationByMi("CTSServicesService.svc/GetInboxesWithDelegationByMI",
                as(contactId, employeeNumber)).execute().body().getData().getDelegation().getName();
    }

    static void tapAndWaitForHome(MainActivity main, DelegationFragment screen, int item) {
        screen.bottomNav.getMenu().performIdentifierAction(item, 0);
        settle();
        // Item 3 stops the delegation and first asks for confirmation, which is accepted here.
        if (item == 3) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Each of the three actions ends back on the main list.
        top(main, InboxListFragment.class);
        settle();
    }

    @Test
    public void j16CreateEditAndStopADelegationFromTheDrawer() throws Exception {
        MainActivity main = signIn("omar", "omar@123");
        LocalDate today = LocalDate.now();
        DelegationFragment create = openDelegation(main);
        assertEquals(main.getString(R.string.app_delegation), text(create.getView(), R.id.toolbar_title));

        // Item 1 creates the delegation; without a contact it is refused with a toast.
        create.bottomNav.getMenu().performIdentifierAction(1, 0);
        settle();
        assertEquals(main.getString(R.string.error_select_contact), ShadowToast.getTextOfLatestToast());
        pickContact(main, create, "Omar");
        // Delegating to oneself is refused, and the chip is not kept.
        assertEquals("Sorry, You Cannot delegate to yourself", ShadowToast.getTextOfLatestToast());
        assertTrue(create.contactInput.getSelectedChipList().isEmpty());
        pickContact(main, create, "Sara");
        // A start date three days ahead, with no end date yet.
        pickDate(main, create, R.id.btnStartDate, today.plusDays(3));
        create.bottomNav.getMenu().performIdentifierAction(1, 0);
        settle();
        // Still refused because the end date is missing, so the screen stays.
        assertEquals(main.getString(R.string.error_contact_start_date), ShadowToast.getTextOfLatestToast());
        assertSame(create, main.getTopFragment());

        pickDate(main, create, R.id.btnEndDate, today.plusDays(5));
        tapAndWaitForHome(main, create, 1);
        assertEquals(main.getString(R.string.confirm_delegate_action), ShadowToast.getTextOfLatestToast());
        // The delegation starts in three days, so the delegate's inboxes report none yet.
        assertEquals("", delegatorOf("102", "E102"));

        DelegationFragment edit = openDelegation(main);
        // With a delegation in place the screen opens for editing, with the delegate's chip
        // already chosen.
        assertEquals(main.getString(R.string.app_edit_delegation), text(edit.getView(), R.id.toolbar_title));
        assertEquals("102", edit.contactInput.getSelectedChipList().get(0).getId().toString());
        // Moving the start to today and saving with item 2 makes the delegation current.
        pickDate(main, edit, R.id.btnStartDate, today);
        tapAndWaitForHome(main, edit, 2);
        // The delegate now sees the signed-in user as delegator.
        assertEquals("Omar Saleh", delegatorOf("102", "E102"));

        DelegationFragment stop = openDelegation(main);
        tapAndWaitForHome(main, stop, 3);
        assertEquals(main.getString(R.string.delegation_stopped), ShadowToast.getTextOfLatestToast());
        assertEquals("", delegatorOf("102", "E102"));
        // The stored delegate is reset to "0" once the stop is answered.
        assertTrue(await(() -> "0".equals(Prefs.getDelegate().getDelegation().getToId())));

        // Left before the server answers: the answer finds the screen gone and is let be.
        DelegationFragment left = openDelegation(main);
        pickContact(main, left, "Sara");
        // The last CreateDelegation call before the tap, so that a new one can be told apart by
        // identity.
        JsonObject created = backend.lastCall("CreateDelegation");
        left.bottomNav.getMenu().performIdentifierAction(1, 0);
        main.onBackPressed();
        await(() -> backend.lastCall("CreateDelegation") != created);
        settle();
        // The late answer neither opened nor changed any screen.
        assertTrue(main.getTopFragment() instanceof InboxListFragment);
    }

    static PreferencesFragment openSettings(MainActivity main) {
        main.navigationView.getMenu().performIdentifierAction(MainActivity.settingsItemId, 0);
        PreferencesFragment screen = (PreferencesFragment) top(main, PreferencesFragment.class);
        settle();
        return screen;
    }

    @Test
    public void j17ProxySettingsAreKeptShownAgainAndApplied() {
        MainActivity main = signIn("omar", "omar@123");
        InboxListFragment home = home(main);
        PreferencesFragment settings = openSettings(main);
        String port = backend.getBaseUrl().replaceAll(".*:(\\d+)/", "$1");
        // Turning the switch on frees the host and port inputs, which are filled next.
        settings.primarySwitch.performClick();
        settings.primaryHostInput.setText("127.0.0.1");
        settings.primaryPortInput.setText(port);
        // Leaving the screen keeps the values.
        main.onBackPressed();
        settle();

        settings = openSettings(main);
        // Reopened, the switch and the inputs show what was kept.
        assertTrue(!settings.primarySwitch.isChecked() && settings.primaryHostInput.isEnabled());
        assertEquals("127.0.0.1", settings.primaryHostInput.getText().toString());
        assertEquals(port, settings.primaryPortInput.getText().toString());

        // A host name that resolves nowhere: the reload on coming back reaches the stand-in only
        // through the proxy.
        Prefs.putString(main.getString(R.string.pref_base_url), "http://cts-backend.invalid/");
        // Captured so that the reload's own call can be told apart.
        JsonObject before = backend.lastCall("GetImpersonateByMI");
        // Coming back reloads the main list.
        main.onBackPressed();
        await(() -> backend.lastCall("GetImpersonateByMI") != before);
        List<String> rows = List.of("Inbox:2", "For Signature:1", "Sent:1", "Search:0", "Bob Miller Inbox:0", "Login As Sara Khalid:0");
        await(() -> rows.equals(rows(home)));
        settle();
        // No failure view after the reload.
        assertEquals(View.GONE, home.emptyLayout.getVisibility());
        assertEquals(rows, rows(home));

        settings = openSettings(main);
        // Port 1, where nothing listens, so the next reload fails.
        settings.primaryPortInput.setText("1");
        main.onBackPressed();
        await(() -> home.emptyLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void inDemoTheJobsRunOnBundledData() {
        MainActivity main = signIn("demo_account", "team@123");
        InboxListFragment home = home(main);
        List<String> inboxes = rows(home);
        assertEquals(List.of("Inbox:3", "For Signature:3", "Sent:2", "Search:0", "Bob Miller Inbox:0", "Login as John Smith:0"), inboxes);
        home.onRefresh();
        // The refresh finishes within 2 s of looper time and gives the same rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(!home.swipeRefresh.isRefreshing());
        assertEquals(inboxes, rows(home));
        // The demo counters are shown with thousands separators.
        assertEquals("3,000 2,500 9,716 8,786", home.pendingText.getText() + " " + home.overdueText.getText() + " " + home.approvedText.getText() + " " + home.completedText.getText());

        tapRow(home.recyclerView, 0);
        BaseFragment inbox = top(main, InboxDetailFragment.class);
        assertEquals(List.of("IT equipment request", "Leave policy update", "Office move schedule"),
                await(() -> inbox.getView().findViewById(R.id.list).getVisibility() == View.VISIBLE ? subjects(inbox) : null));
        main.onBackPressed();
        settle();

        home.pendingButton.performClick();
        assertEquals(List.of("General Directorate:12", "IT Department:7", "HR Department:5"), statisticsRows(top(main, StatisticsFragment.class)));
        settle();
        for (int i = 0; i < 2; i++) { // the structure statistics' two tips, one after the other
            ((TourGuide) tip(main)).dismiss();
            settle();
        }
        // After both tips are dismissed, none remains.
        assertEquals(null, tip(main));
        main.onBackPressed();
        settle();

        DelegationFragment create = openDelegation(main);
        // An empty search keeps the whole contact list, so its first contact is chosen.
        pickContact(main, create, "");
        // Creating without dates succeeds here and returns to the main list.
        tapAndWaitForHome(main, create, 1);
        assertEquals(main.getString(R.string.confirm_delegate_action), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Shows the current contact's inbox list in a RecyclerView, together with a statistics card, a
 * banner image, swipe-to-refresh, a loading overlay and an empty view that doubles as a retry
 * button. Inbox and impersonate lists arrive as serialized arguments. One "Login As" row per
 * impersonate is appended after the real rows, and impersonateOffset records where those rows
 * begin so a tapped position maps back into impersonates. Setup is staged: views are bound first,
 * the adapter, banner and statistics follow 900 ms later, and any pending transfer document is
 * opened 2 s after that. Reloads go through Retrofit calls that rebuild inboxes and push it to the
 * adapter and MainActivity; failures clear the list and show the empty view.
 */
package unnamed;

import ae.selbetro.cts.R;
import ae.selbetro.cts.activities.MainActivity;
import ae.selbetro.cts.widget.ViewLoadingDotsBounce;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxListFragment extends BaseFragment2 {
    public static final String TAG = InboxListFragment.class.getSimpleName();

    /**
     * Overlay shown during impersonate switches and transfer loads; it starts transparent and is
     * toggled only through showProgressingView and hideProgressingView.
     */
    public RelativeLayout loadingLayout;
    /**
     * Guards both progress methods so repeated calls animate the overlay only once in each
     * direction; it must stay false while the overlay is transparent, as bindViews leaves it.
     */
    public boolean progressShown = false;

    public RecyclerView recyclerView;
    public LinearLayout contentLayout;

    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout emptyLayout;

    /**
     * True until setupRecyclerView runs; while it is true onSupportVisible makes no request,
     * because the first list comes from the fragment arguments.
     */
    public boolean firstLoad;

    /**
     * Row order the adapter shows: server inboxes, then an optional delegation row, then one row
     * per impersonate starting at impersonateOffset. Rebuilds assign a fresh list here and hand it
     * to adapter.updateItems.
     */
    public List<Inbox> inboxes;
    /**
     * Read by index when an impersonate row is tapped (position minus impersonateOffset), so its
     * order must match the impersonate rows appended to inboxes.
     */
    public List<Impersonate> impersonates;

    public InboxAdapter adapter;

    public LinearLayout statisticsLayout;
    public CardView statisticsCard;
    public LinearLayout pendingButton;
    public TextView pendingText;
    public TextView pendingLabel;
    public LinearLayout overdueButton;
    public TextView overdueText;
    public TextView overdueLabel;
    public LinearLayout approvedButton;
    public TextView approvedText;
    public TextView approvedLabel;
    public LinearLayout completedButton;
    public TextView completedText;
    public TextView completedLabel;
    /**
     * Set only after a successful statistics load; onPendingClick dismisses it and resets it to
     * null.
     */
    public TourGuide tourGuide = null;
    public ImageView bannerImage;
    public List<StatisticItem> statistics;


    /**
     * Each request is kept so onDestroy can cancel it; a newer request of the same kind overwrites
     * its field, so only the latest one of each kind is cancelled.
     */
    public Call<InboxesResponse> inboxesCall;
    public Call<ImpersonateInboxesResponse> impersonateInboxesCall;
    public Call<ImpersonatesResponse> impersonatesCall;
    public Call<DocumentResponse> documentCall;
    public Call<HomeStatisticsResponse> homeStatisticsCall;

    public InboxListFragment() {
        // Starts true so the first onSupportVisible does not trigger a network reload before setup
        // has run.
        this.firstLoad = true;
    }

    /**
     * Both lists are cast to Serializable before being stored, so callers must pass serializable
     * implementations such as ArrayList; a list that is not Serializable fails the cast with
     * ClassCastException, while null passes through unchanged.
     */
    public static InboxListFragment newInstance(List<Inbox> inboxes, List<Impersonate> impersonates) {
        InboxListFragment fragment = new InboxListFragment();
        Bundle args = new Bundle();
        args.putSerializable("INBOXES_LIST", (Serializable) inboxes);
        args.putSerializable("IMPERSONATES_LIST", (Serializable) impersonates);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            try {
                // The unchecked cast trusts that the INBOXES_LIST entry holds a List of Inbox, as
                // newInstance stores it.
                this.inboxes = (List<Inbox>) getArguments().getSerializable("INBOXES_LIST");

                if(this.inboxes != null && this.inboxes.size() > 0) {
                    // The offset is the count of server rows. Example: 3 inboxes and 2
                    // impersonates give rows 0-2 for inboxes and rows 3-4 for impersonates, so a
                    // tap on row 4 reads impersonates.get(1).
                    impersonateOffset = this.inboxes.size();
                }
                else {
                    impersonateOffset = 0;
                }

                this.impersonates = (List<Impersonate>) getArguments().getSerializable("IMPERSONATES_LIST");

                // Add each impersonate to the inboxes
                if(this.impersonates != null && this.impersonates.size() > 0) {
                    // Rows are appended in impersonate order, which keeps position minus
                    // impersonateOffset equal to the impersonate's index.
                    for(int i = 0; i < this.impersonates.size(); i++) {
                        Impersonate impersonate = this.impersonates.get(i);

                        // Synthetic row with count 0; setImpersonate(true) is what sends a tap on
                        // it into the impersonate branch of onInboxClick.
                        Inbox inbox = new Inbox();
                        inbox.setCount(0);
                        inbox.setNameAr(impersonate.getDisplayName());
                        inbox.setNameEn("Login As " + impersonate.getFullName());
                        inbox.setIcon("ic_impersonate");
                        inbox.setImpersonate(true);
                        inbox.setDelegate(false);

                        // Each pass copies into a new ArrayList before adding, so the list read
                        // from the arguments is never modified.
                        List<Inbox> inboxes_tmp = new ArrayList<Inbox>(this.inboxes);
                        inboxes_tmp.add(inbox);
                        this.inboxes = new ArrayList<Inbox>(inboxes_tmp);
                    }
                }

            }
            catch(Exception ex) {
                // A failed read or cast is only logged; the fragment continues with whatever
                // inboxes and impersonates were assigned before the failure.
                ex.printStackTrace();
            }
        }
    }

    // Position of the first impersonate entry in the list
    public int impersonateOffset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar is wired before bindViews. bindViews defers the list and statistics setup,
        // so neither is built when this method returns.
        View view = inflater.inflate(R.layout.fragment_inbox_list, container, false);
        setHasOptionsMenu(true);
        setupToolbar(view);
        bindViews(view);
        return view;
    }

    public final void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The title is cleared so that only the custom subtitle view carries the label, drawn at a
        // fixed 58 px.
        toolbar.setTitle(null);

        TextView subTitleView = toolbar.findViewById(R.id.toolbar_subtitle);
        subTitleView.setText(R.string.toolbar_inboxes);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 58f);

        // The menu must be inflated here before findItem can look up the search action below.
        toolbar.inflateMenu(R.menu.menu_fragment_inbox_list);
        initToolbarNav(toolbar, true);

        toolbar.getMenu().findItem(R.id.action_toolbar_search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // This search entry has the type "Search". It goes straight to the filter fragment
                // instead of through onInboxClick.
                Inbox inbox = new Inbox();
                inbox.setType("Search");
                inbox.setCount(0);
                inbox.setNameAr("البحث");
                inbox.setNameEn("Search");

                // Pass the search inbox as an argument to the inbox filter fragment
                start(InboxFilterFragment.newInstance(inbox));
                // Returning false leaves the click unconsumed after the filter fragment has been
                // started.
                return false;
            }
        });
    }

    /**
     * Looks up every view and sets its starting state: overlay transparent, statistics hidden,
     * list and refresh wrapper hidden, empty view hidden, and content visible at full alpha.
     * showList, resetListAndShowEmpty and updateStatistics test these states before changing them.
     */
    public final void bindViews(View view) {
        loadingLayout = view.findViewById(R.id.rl_layout_loading);
        loadingLayout.setAlpha(0f);

        ViewLoadingDotsBounce loadingDots = loadingLayout.findViewById(R.id.loading_dots);
        // The loading dots and the refresh spinner both take the primary color stored in Prefs.
        loadingDots.setColor(Prefs.getPrimaryColor());

        recyclerView = view.findViewById(R.id.recyclerView);

        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeColors(Prefs.getPrimaryColor());

        // Statistics Section
        statisticsLayout = view.findViewById(R.id.ll_statistics_layout);
        // Stays hidden until updateStatistics decides, from the impersonation state and the user
        // type, whether the card applies.
        statisticsLayout.setVisibility(View.GONE);

        statisticsCard = statisticsLayout.findViewById(R.id.card_statistics);

        pendingButton = statisticsLayout.findViewById(R.id.ll_statistics_pending);
        pendingText = statisticsLayout.findViewById(R.id.tv_statistics_pending_value);
        pendingLabel = statisticsLayout.findViewById(R.id.tv_statistics_pending);

        overdueButton = statisticsLayout.findViewById(R.id.ll_statistics_overdue);
        overdueText = statisticsLayout.findViewById(R.id.tv_statistics_overdue_value);
        overdueLabel = statisticsLayout.findViewById(R.id.tv_statistics_overdue);

        approvedButton = statisticsLayout.findViewById(R.id.ll_statistics_approved);
        approvedText = statisticsLayout.findViewById(R.id.tv_statistics_approved_value);
        approvedLabel = statisticsLayout.findViewById(R.id.tv_statistics_approved);

        completedButton = statisticsLayout.findViewById(R.id.ll_statistics_completed);
        completedText = statisticsLayout.findViewById(R.id.tv_statistics_completed_value);
        completedLabel = statisticsLayout.findViewById(R.id.tv_statistics_completed);

        // Set Text Size
        pendingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100f);
        pendingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 55f);
        pendingLabel.setTextColor(Color.WHITE);

        overdueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100f);
        overdueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 55f);
        overdueLabel.setTextColor(Color.WHITE);

        approvedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100f);
        approvedLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 55f);
        approvedLabel.setTextColor(Color.WHITE);

        completedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100f);
        completedLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 55f);
        completedLabel.setTextColor(Color.WHITE);

        // Change Text
        pendingText.setText("");
        // Tiles start blank and are filled only by updateStatistics.
        overdueText.setText("");
        approvedText.setText("");
        completedText.setText("");

        // The four tiles all open a filtered statistics list through openFilteredInbox; only the
        // pending tile also dismisses the tooltip.
        pendingButton.setOnClickListener(this::onPendingClick);
        overdueButton.setOnClickListener(this::onOverdueClick);
        approvedButton.setOnClickListener(this::onApprovedClick);
        completedButton.setOnClickListener(this::onCompletedClick);

        // Banner Image
        bannerImage = view.findViewById(R.id.iv_statistics_banner);

        contentLayout = view.findViewById(R.id.ll_layout_content);
        // resetListAndShowEmpty compares against exactly 1f to decide whether content must fade
        // out before the empty view appears.
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.setAlpha(1f);

        // The list and its refresh wrapper stay hidden until showList runs after the content fade.
        recyclerView.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.GONE);

        emptyLayout = view.findViewById(R.id.ll_layout_empty);
        emptyLayout.setAlpha(0f);
        emptyLayout.setVisibility(View.GONE);

        // A tap on the empty view is the retry path; onEmptyClick checks connectivity before
        // reloading.
        emptyLayout.setOnClickListener(this::onEmptyClick);

        // The Handler is bound to the calling thread's looper, here the main thread;
        // setupAfterLayout runs 900 ms later, and until then the list and statistics stay hidden.
        new Handler().postDelayed(() -> InboxListFragment.this.setupAfterLayout(), 900);
    }

    /**
     * Offline taps do nothing and the empty view stays up. Otherwise the empty view animates out,
     * with hideEmptyThenReload passed as the callback.
     */
    private void onEmptyClick(View v) {
        if(!NetworkUtil.isOnline(getActivity())) {
            return;
        }

        ViewAnimator.animateOut(emptyLayout, () -> InboxListFragment.this.hideEmptyThenReload());
    }

    /**
     * Restores the content area, then waits 2 s before reloading with ui_enabled false, which
     * leaves the swipe spinner untouched. A successful reload reveals the list itself, because the
     * list is still hidden at that point.
     */
    private void hideEmptyThenReload() {
        emptyLayout.setVisibility(View.GONE);
        ViewAnimator.show(contentLayout);

        new Handler().postDelayed(() -> InboxListFragment.this.reloadInboxesSilently(), 2000);
    }

    private void reloadInboxesSilently() {
        // False means no spinner is owned; this call reports its failures only through the empty
        // view and a toast.
        loadInboxes(false);
    }

    private void setupAfterLayout() {
        // The adapter is created first because later reloads go through adapter.updateItems in
        // fetchImpersonates.
        setupRecyclerView();
        loadBannerImage();
        updateStatistics();
    }

    /**
     * Reads download_banner.png from the app's private files directory. When the file is absent
     * the banner keeps the image from the layout. Decoding happens on the main thread, and any
     * exception is only logged.
     */
    public final void loadBannerImage() {
        try {
            File bannerFile = requireActivity().getFileStreamPath("download_banner.png");
            if(bannerFile != null && bannerFile.exists()) {
                String bannerPath = bannerFile.getAbsolutePath();
                // decodeFile returns null for a file it cannot decode, and passing null to
                // setImageBitmap clears the view.
                Bitmap myBitmap = BitmapFactory.decodeFile(bannerPath);
                bannerImage.setImageBitmap(myBitmap);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears firstLoad so that later onSupportVisible calls reload. It then builds the adapter on
     * the current inboxes, registers the refresh and item-click handlers, and fades out the
     * content layout with showList passed as the callback.
     */
    public final void setupRecyclerView() {
        if(firstLoad) {
            firstLoad = false;
        }

        // The adapter starts with whatever onCreate assembled from the arguments, possibly null if
        // no arguments were given.
        adapter = new InboxAdapter(getActivity(), this.inboxes, ItemAnimation.FADE_IN, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Declares that item changes do not resize the RecyclerView itself, so it can skip
        // re-measuring when rows change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(this::onRefresh);

        adapter.setOnItemClickListener((view, inbox, position) -> InboxListFragment.this.onInboxClick(view, inbox, position));
        // contentLayout fades out first and showList then reveals the refresh wrapper and the
        // list.
        ViewAnimator.animateOut(contentLayout, () -> InboxListFragment.this.showList());

        // Wait for a while then load a document if there is any to be passed
        new Handler().postDelayed(() -> {
            // isAdded skips the document load if the fragment was detached during the 2 s wait,
            // since the load needs the activity and the inboxes.
            if (isAdded()) loadDocumentForTransfer();
        }, 2000);
    }

    /**
     * Taps while offline are ignored. Impersonate rows switch identity, a "Search" row opens the
     * filter, and any other row opens its detail screen. Exceptions become a toast.
     */
    private void onInboxClick(View view, Inbox inbox, int position) {
        try {

            if(!NetworkUtil.isOnline(getActivity())) {
                return;
            }

            // Impersonate entries switch the current contact, search opens the filter,
            // any other entry opens its inbox
            if(inbox.isImpersonate() != null && inbox.isImpersonate()) {

                // Example: with impersonateOffset 3, a tap on row 4 selects impersonates.get(1).
                // The offset must match the rows the adapter shows, which fetchImpersonates
                // recomputes on every rebuild.
                int impersonateIndex = position - impersonateOffset;
                Impersonate tempImpersonate = this.impersonates.get(impersonateIndex);
                // Copies the chosen impersonate's identity fields into the stored contact.
                // loadInboxesWithImpersonate then reads contactId, structureId, token and
                // employeeNumber from this contact.
                Prefs.getContact().setContactId(tempImpersonate.getContactId());
                Prefs.getContact().setStructureId(tempImpersonate.getStructureId());
                Prefs.getContact().setEmployeeNumber(tempImpersonate.getEmployeeNumber());
                Prefs.getContact().setFullName(tempImpersonate.getFullName());
                Prefs.getContact().setEmail(tempImpersonate.getEmail());
                Prefs.getContact().setRole(tempImpersonate.getRole());
                Prefs.getContact().setDepartment(tempImpersonate.getDepartment());
                Prefs.getContact().setTitle(tempImpersonate.getTitle());
                Prefs.getContact().setPhone(tempImpersonate.getPhone());
                Prefs.getContact().setOffice(tempImpersonate.getOffice());

                loadInboxesWithImpersonate();
            }
            else {
                // Non-impersonate rows must carry a non-null type; a null throws here and ends in
                // the toast below.
                if(inbox.getType().equalsIgnoreCase("Search")) {
                    start(InboxFilterFragment.newInstance(inbox));
                }
                else {
                    // Pass the inbox as an argument to the inbox detail fragment
                    start(InboxDetailFragment.newInstance(inbox));
                }
            }
        }
        catch(Exception ex) {
            // Any exception from the lookup or navigation is shown as a toast with its message and
            // logged.
            UiUtils.showToast(getActivity(), ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Runs once contentLayout has animated out. It keeps emptyLayout transparent and makes the
     * refresh wrapper and the list visible.
     */
    private void showList() {
        emptyLayout.setAlpha(0f);
        swipeRefresh.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Called only from the impersonating branch of loadDocumentForTransfer. It hides the overlay,
     * parses a bundled JSON asset with Gson instead of calling the server, and opens the first
     * document against the second inbox row, so inboxes must hold at least two rows.
     */
    private void openSignatureDocument() {
        hideProgressingView();
        String json_tmp = UiUtils.readAsset(getActivity(), "signature_document.json");
        // The parsed response must be non-null for the document check to run; an unreadable asset
        // surfaces as an exception here.
        SignatureResponse response = new Gson().fromJson(json_tmp, SignatureResponse.class);

        if(response.getDocuments() != null && response.getDocuments().size() > 0) {
            start(DocumentDetailFragment.newInstance(response.getDocuments().get(0), this.inboxes.get(1), false, null, false));
        }
        else {
            hideProgressingView();
            UiUtils.showToast(getActivity(), getString(R.string.error_loading_document));
        }
    }

    /**
     * Used as the callback after contentLayout has faded out; show is expected to bring
     * emptyLayout back from the zero alpha set in bindViews.
     */
    private void showEmptyLayout() {
        emptyLayout.setVisibility(View.VISIBLE);
        ViewAnimator.show(emptyLayout);
    }

    /**
     * Only this tile dismisses the statistics tooltip, and clearing the field keeps a later
     * dismiss from running twice.
     */
    private void onPendingClick(View view) {
        if(tourGuide != null) {
            tourGuide.dismiss();
            tourGuide = null;
        }

        // Each tile passes its name as both key and type, with paging starting at "0".
        openFilteredInbox("Pending", "Pending", "0");
    }

    private void onOverdueClick(View view) {
        openFilteredInbox("Overdue", "Overdue", "0");
    }

    private void onApprovedClick(View view) {
        openFilteredInbox("Approved", "Approved", "0");
    }

    private void onCompletedClick(View view) {
        openFilteredInbox("Completed", "Completed", "0");
    }

    /**
     * Offline taps do nothing. Otherwise it builds an InboxFilter and opens StatisticsFragment for
     * the current contact's structure, passing the filter's type and 1 through unchanged.
     * Exceptions become a toast.
     */
    public final void openFilteredInbox(String key, String type, String pageIndex) {
        try {

            if(!NetworkUtil.isOnline(getActivity())) {
                return;
            }

            InboxFilter inboxFilter = new InboxFilter();
            inboxFilter.setKey(key);
            inboxFilter.setType(type);
            inboxFilter.setPageIndex(pageIndex);

            // Open the statistics list for this filter
            start(StatisticsFragment.newInstance(inboxFilter, Prefs.getContact().getStructureId(), inboxFilter.getType(), 1));
        }
        catch(Exception ex) {
            UiUtils.showToast(getActivity(), ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Shared failure path. It clears the rows in place, hides the list and the refresh wrapper,
     * and shows the empty view, fading content out first only when content is still fully opaque.
     */
    public final void resetListAndShowEmpty() {
        // A load that ends here also takes away its loading overlay.
        hideProgressingView();
        if(this.inboxes != null) {
            // Clears the current list object rather than replacing it, so any other holder of the
            // same reference also sees it empty.
            this.inboxes.clear();
        }

        if(recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }

        if(swipeRefresh.getVisibility() == View.VISIBLE) {
            swipeRefresh.setVisibility(View.GONE);
        }

        // 1f is the alpha bindViews sets; any other value means content is already faded, so the
        // empty view is shown without waiting for an animation.
        if(contentLayout.getAlpha() == 1.00f) {
            ViewAnimator.animateOut(contentLayout, () -> InboxListFragment.this.showEmptyLayout());
        }
        else {
            emptyLayout.setVisibility(View.VISIBLE);
            ViewAnimator.show(emptyLayout);
        }
    }

    /**
     * Offline, the spinner stops at once. While impersonating, no request is made and the spinner
     * stops after 1.5 s. Otherwise loadInboxes(true) owns the spinner, and its completion paths
     * turn it off.
     */
    public final void onRefresh() {
        if(!NetworkUtil.isOnline(getActivity())) {
            setRefreshing(false);
        }
        else {
            setRefreshing(true);
            if(Prefs.isImpersonating()) {
                new Handler().postDelayed(() -> InboxListFragment.this.setRefreshing(false), 1500);
            }
            else {
                loadInboxes(true);
            }
        }
    }

    private void stopRefreshing() {
        setRefreshing(false);
    }

    private void startRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Turning off applies immediately, while turning on is posted through swipeRefresh.post and
     * applied later by startRefreshing.
     */
    public final void setRefreshing(boolean isRefreshing) {
        if(!isRefreshing) {
            swipeRefresh.setRefreshing(false);
        }
        else {
            swipeRefresh.post(() -> InboxListFragment.this.startRefreshing());
        }
    }

    /**
     * Fades in the loading overlay unless it is already marked as shown.
     */
    public void showProgressingView(){
        if(!progressShown) {
            progressShown = true;
            ViewAnimator.show(loadingLayout);
        }
    }

    /**
     * Fades the overlay out and resets the flag; when the overlay is not marked as shown this does
     * nothing, so extra calls are harmless.
     */
    public void hideProgressingView(){
        if(progressShown) {
            ViewAnimator.hide(loadingLayout);
            progressShown = false;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels each of the five stored calls that was ever started; fields still null were
        // never used.
        super.onDestroy();

        if(homeStatisticsCall != null) {
            homeStatisticsCall.cancel();
        }

        if(inboxesCall != null) {
            inboxesCall.cancel();
        }

        if(impersonateInboxesCall != null) {
            impersonateInboxesCall.cancel();
        }

        if(impersonatesCall != null) {
            impersonatesCall.cancel();
        }

        if(documentCall != null) {
            documentCall.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSupportVisible() {
        // After first setup, each time this hook runs the inboxes are reloaded on the
        // spinner-owning path. While impersonating, only a delayed stopRefreshing runs and no
        // request is made.
        super.onSupportVisible();
        if (!firstLoad) {
            if(Prefs.isImpersonating()) {
                new Handler().postDelayed(() -> InboxListFragment.this.stopRefreshing(), 1500);
            }
            else {
                loadInboxes(true);
            }
        }
    }

    /**
     * Requests the contact's inboxes with delegation. A non-empty result rebuilds inboxes, adds a
     * delegation row when one is active, stores the delegation and reveals the list if it is
     * hidden; fetchImpersonates then appends impersonate rows and updates the adapter. Empty
     * lists, non-200 codes, failures and exceptions end in resetListAndShowEmpty. ui_enabled says
     * whether this call owns the swipe spinner.
     */
    public final void loadInboxes(boolean ui_enabled) {
        try{
            RequestParams params = new RequestParams();
            params.put("contactId", Prefs.getContact().getContactId());
            params.put("structureId", Prefs.getContact().getStructureId());
            params.put("token", Prefs.getContact().getToken());
            params.put("employeeNumber", Prefs.getContact().getEmployeeNumber());
            // landing is sent as the string "false".
            params.put("landing", "false");

            inboxesCall = ApiClient.getInstance().getInboxesWithDelegationByMi("CTSServicesService.svc/GetInboxesWithDelegationByMI", params);

            inboxesCall.enqueue(new Callback<InboxesResponse>() {
                @Override
                public void onFailure(Call<InboxesResponse> call, Throwable t) {
                    if(ui_enabled) {
                        setRefreshing(false);
                    }

                    InboxListFragment.this.resetListAndShowEmpty();
                    t.printStackTrace();
                    UiUtils.showToast(getActivity(), t.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call<InboxesResponse> call, Response<InboxesResponse> response) {
                    // Only 200 counts as success; any other code shows the empty view and a
                    // generic error toast.
                    if(response.code() == 200) {
                        InboxesResponse response_tmp = response.body();
                        InboxData data = response_tmp.getData();

                        if(data.getInboxes() != null && data.getInboxes().size() > 0) {
                            if(InboxListFragment.this.inboxes != null) {
                                // The old list is cleared before the new one is assigned, so
                                // anything still holding the old reference sees it empty.
                                InboxListFragment.this.inboxes.clear();
                            }

                            InboxListFragment.this.inboxes = data.getInboxes();
                            DelegationInfo delegationInfo = data.getDelegation();

                            // A delegation row is added only when the delegation name is non-empty
                            // and its status is not "0". Example: status "1" and name "Ops" append
                            // an "Ops Inbox" row after the server rows, which moves
                            // impersonateOffset up by one when fetchImpersonates recomputes it.
                            if(!delegationInfo.getName().equals("") && !delegationInfo.getStatus().equalsIgnoreCase("0")) {
                                Inbox inbox = new Inbox();
                                inbox.setCount(0);
                                inbox.setNameAr(" مراسلات " + delegationInfo.getCount());
                                inbox.setNameEn(delegationInfo.getName() + " Inbox" );
                                inbox.setIcon("ic_delegate");
                                inbox.setDelegate(true);

                                List<Inbox> inboxes_tmp = new ArrayList<Inbox>(InboxListFragment.this.inboxes);
                                inboxes_tmp.add(inbox);
                                InboxListFragment.this.inboxes = new ArrayList<Inbox>(inboxes_tmp);
                            }

                            // Stored even when no delegation row was added.
                            Prefs.setDelegationInfo(delegationInfo);
                            // After the empty view's retry the list is still hidden.
                            if (recyclerView.getVisibility() != View.VISIBLE) ViewAnimator.animateOut(contentLayout, () -> InboxListFragment.this.showList());
                            // ui_enabled becomes fetchImpersonates' stopRefreshing, so the spinner
                            // stops only after impersonates are merged. hideProgress is false
                            // because this method never shows the overlay.
                            fetchImpersonates(ui_enabled, false);

                            // Runs right away, alongside the impersonate request rather than after
                            // it.
                            InboxListFragment.this.updateStatistics();
                        }
                        else {
                            if(ui_enabled) {
                                setRefreshing(false);
                            }
                            InboxListFragment.this.resetListAndShowEmpty();
                        }
                    }
                    else {
                        if(ui_enabled) {
                            setRefreshing(false);
                        }
                        InboxListFragment.this.resetListAndShowEmpty();
                        UiUtils.showToast(getActivity(), getString(R.string.error_something_went_wrong));
                    }
                }
            });
        }
        catch(Exception ex) {
            // Covers errors raised while building or enqueueing the request, such as missing
            // contact data; exceptions inside the callbacks are not caught by this block.
            if(ui_enabled) {
                setRefreshing(false);
            }

            resetListAndShowEmpty();

            ex.printStackTrace();
            UiUtils.showToast(getActivity(), ex.getLocalizedMessage());
        }
    }

    /**
     * Works like loadInboxes but calls the impersonate endpoint with the contact that onInboxClick
     * just switched. On success it also stores the response's structure id as the contact's
     * delegate id and saves the impersonate info, which fetchImpersonates reads next for its
     * parameters. No spinner is involved.
     */
    public final void loadInboxesWithImpersonate() {
        try{
            // The progress view is hidden by fetchImpersonates after a successful response, and
            // with the empty view on any failure.
            showProgressingView();

            RequestParams params = new RequestParams();
            params.put("contactId", Prefs.getContact().getContactId());
            params.put("structureId", Prefs.getContact().getStructureId());
            params.put("token", Prefs.getContact().getToken());
            params.put("employeeNumber", Prefs.getContact().getEmployeeNumber());
            params.put("landing", "false");

            impersonateInboxesCall = ApiClient.getInstance().getInboxesWithImpersonateByMi("CTSServicesService.svc/GetInboxesWithImpersonateByMI", params);

            impersonateInboxesCall.enqueue(new Callback<ImpersonateInboxesResponse>() {
                @Override
                public void onFailure(Call<ImpersonateInboxesResponse> call, Throwable t) {
                    // resetListAndShowEmpty also hides the overlay shown at the start of this
                    // method.
                    InboxListFragment.this.resetListAndShowEmpty();
                    t.printStackTrace();
                    UiUtils.showToast(getActivity(), t.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call<ImpersonateInboxesResponse> call, Response<ImpersonateInboxesResponse> response) {
                    if(response.code() == 200) {
                        ImpersonateInboxesResponse response_tmp = response.body();
                        InboxData data = response_tmp.getData();

                        if(data.getInboxes() != null && data.getInboxes().size() > 0) {
                            if(InboxListFragment.this.inboxes != null) {
                                InboxListFragment.this.inboxes.clear();
                            }

                            InboxListFragment.this.inboxes = data.getInboxes();
                            DelegationInfo delegationInfo = data.getDelegation();
                            ImpersonateInfo impersonateInfo = data.getImpersonateInfo();

                            if(!delegationInfo.getName().equals("") && !delegationInfo.getStatus().equalsIgnoreCase("0")) {
                                Inbox inbox = new Inbox();
                                inbox.setCount(0);
                                inbox.setNameAr(" مراسلات " + delegationInfo.getCount());
                                inbox.setNameEn(delegationInfo.getName() + " Inbox" );
                                inbox.setIcon("ic_delegate");
                                inbox.setDelegate(true);

                                List<Inbox> inboxes_tmp = new ArrayList<Inbox>(InboxListFragment.this.inboxes);
                                inboxes_tmp.add(inbox);
                                InboxListFragment.this.inboxes = new ArrayList<Inbox>(inboxes_tmp);
                            }

                            Prefs.setDelegationInfo(delegationInfo);
                            // The delegate id comes from the response's structure id, not from the
                            // impersonate that was tapped.
                            Prefs.getContact().setDelegateId(data.getStructureId());
                            // Must be stored before fetchImpersonates runs, since that method
                            // builds its request from Prefs.getImpersonateInfo.
                            Prefs.setImpersonateInfo(impersonateInfo);
                            // No spinner is owned here; hideProgress true ends the overlay shown
                            // at the start of this method once the impersonates arrive.
                            fetchImpersonates(false, true);
                            InboxListFragment.this.updateStatistics();
                        }
                        else {
                            InboxListFragment.this.resetListAndShowEmpty();
                        }
                    }
                    else {
                        InboxListFragment.this.resetListAndShowEmpty();
                        UiUtils.showToast(getActivity(), getString(R.string.error_something_went_wrong));
                    }
                }
            });
        }
        catch(Exception ex) {
            resetListAndShowEmpty();
            ex.printStackTrace();
            UiUtils.showToast(getActivity(), ex.getLocalizedMessage());
        }
    }

    /**
     * Requests the impersonate list using the stored impersonate info rather than the current
     * contact. It replaces impersonates, hands the rows without impersonate entries to
     * MainActivity, then appends one row per impersonate and updates the adapter. The two flags
     * let the caller decide whether this call ends the swipe spinner, the loading overlay, or
     * neither.
     */
    public final void fetchImpersonates(boolean stopRefreshing, boolean hideProgress) {
        try{
            RequestParams params = new RequestParams();
            params.put("contactId", Prefs.getImpersonateInfo().getContactId());
            params.put("structureId", Prefs.getImpersonateInfo().getStructureId());
            params.put("token", Prefs.getImpersonateInfo().getToken());
            params.put("employeeNumber", Prefs.getImpersonateInfo().getEmployeeNumber());

            impersonatesCall = ApiClient.getInstance().getImpersonatesByMi("CTSServicesService.svc/GetImpersonateByMI", params);

            impersonatesCall.enqueue(new Callback<ImpersonatesResponse>() {
                @Override
                public void onFailure(Call<ImpersonatesResponse> call, Throwable t) {
                    // Failure also clears the list, even though the inboxes request before it
                    // succeeded.
                    if(stopRefreshing) setRefreshing(false);
                    InboxListFragment.this.resetListAndShowEmpty();
                    t.printStackTrace();
                    UiUtils.showToast(getActivity(), t.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call<ImpersonatesResponse> call, Response<ImpersonatesResponse> response) {
                    if(response.code() == 200) {
                        ImpersonatesResponse response_tmp = response.body();

                        // When the response list is null or empty, the previous impersonates are
                        // kept and re-appended as rows below.
                        if(response_tmp.getImpersonates() != null && response_tmp.getImpersonates().size() > 0) {
                            if(InboxListFragment.this.impersonates != null) {
                                InboxListFragment.this.impersonates.clear();
                            }

                            for(int i = 0; i < response_tmp.getImpersonates().size(); i++) {
                                Impersonate impersonate = response_tmp.getImpersonates().get(i);

                                // The entry matching the current contact takes the stored impersonate values
                                if(impersonate.getContactId().equals(Prefs.getContact().getContactId()) && impersonate.getStructureId().equals(Prefs.getContact().getStructureId())) {
                                    // The matching entry takes its credentials from the stored
                                    // impersonate info, so selecting that row later in
                                    // onInboxClick copies these stored values into the contact.
                                    impersonate.setContactId(Prefs.getImpersonateInfo().getContactId());
                                    impersonate.setStructureId(Prefs.getImpersonateInfo().getStructureId());
                                    impersonate.setToken(Prefs.getImpersonateInfo().getToken());
                                    impersonate.setEmail(Prefs.getImpersonateInfo().getEmail());
                                    impersonate.setPhone(Prefs.getImpersonateInfo().getPhone());
                                    impersonate.setEmployeeNumber(Prefs.getImpersonateInfo().getEmployeeNumber());
                                    impersonate.setUsername(Prefs.getImpersonateInfo().getEmail());
                                    impersonate.setCompany(Prefs.getImpersonateInfo().getCompany());
                                    impersonate.setOffice(Prefs.getImpersonateInfo().getOffice());
                                    impersonate.setUserType(Prefs.getImpersonateInfo().getUserType());
                                }

                                InboxListFragment.this.impersonates.add(impersonate);
                            }
                        }

                        // Pass the inboxes to the main activity
                        MainActivity activity = (MainActivity) getActivity();
                        // The activity gets the list as it stands before impersonate rows are
                        // added. When impersonates exist, the appended rows go into a fresh list,
                        // so the activity's reference does not include them.
                        activity.inboxes = InboxListFragment.this.inboxes;
                        activity.populateMenu();
                        activity.refreshNavHeader();

                        // Add each impersonate to the inboxes
                        InboxListFragment.this.impersonateOffset = InboxListFragment.this.inboxes.size();

                        if(InboxListFragment.this.impersonates.size() > 0) {
                            for(int i = 0; i < InboxListFragment.this.impersonates.size(); i++) {
                                Impersonate impersonate = InboxListFragment.this.impersonates.get(i);

                                Inbox inbox = new Inbox();
                                inbox.setCount(0);
                                inbox.setNameAr(impersonate.getDisplayName());
                                inbox.setNameEn("Login As " + impersonate.getFullName());
                                inbox.setIcon("ic_impersonate");
                                inbox.setImpersonate(true);
                                inbox.setDelegate(false);

                                List<Inbox> inboxes_tmp = new ArrayList<Inbox>(InboxListFragment.this.inboxes);
                                inboxes_tmp.add(inbox);
                                InboxListFragment.this.inboxes = new ArrayList<Inbox>(inboxes_tmp);
                            }
                        }

                        // The adapter receives the full list, with server, delegation and
                        // impersonate rows.
                        adapter.updateItems(InboxListFragment.this.inboxes, false);

                    }

                    // Both flags are applied for any response code, including non-200 codes, which
                    // leave the list as it was.
                    if(stopRefreshing) {
                        setRefreshing(false);
                    }

                    if(hideProgress) {
                        hideProgressingView();
                    }
                }
            });
        }
        catch(Exception ex) {
            if(stopRefreshing) setRefreshing(false);
            resetListAndShowEmpty();
            ex.printStackTrace();
            UiUtils.showToast(getActivity(), ex.getLocalizedMessage());
        }
    }

    /**
     * Opens a document named by the stored transfer id, if there is one. Each path that gets past
     * the id check clears the id so it is handled only once, and the overlay shown here is hidden
     * on each of those paths.
     */
    public final void loadDocumentForTransfer() {
        try {
            if(Prefs.getTransferId() != null && !Prefs.getTransferId().isEmpty()) {
                showProgressingView();
                if(Prefs.isImpersonating()) {
                    Prefs.setTransferId("");
                    // While impersonating, no request is made: the id is cleared up front and a
                    // bundled document opens after 2 s.
                    new Handler().postDelayed(() -> InboxListFragment.this.openSignatureDocument(), 2000);
                }
                else {
                    RequestParams params = new RequestParams();
                    params.put("contactId", Prefs.getContact().getContactId());
                    params.put("structureId", Prefs.getContact().getStructureId());
                    params.put("transferId", Prefs.getTransferId());
                    // The action type is sent as the fixed string "For Action".
                    params.put("actionType", "For Action");
                    params.put("employeeNumber", Prefs.getContact().getEmployeeNumber());
                    params.put("token", Prefs.getContact().getToken());
                    documentCall = ApiClient.getInstance().getDocumentByTransferId("CTSServicesService.svc/GetDocumentByTransferId", params);
                    documentCall.enqueue(new Callback<DocumentResponse>() {
                        @Override
                        public void onFailure(Call<DocumentResponse> call, Throwable t) {
                            Prefs.setTransferId("");
                            InboxListFragment.this.hideProgressingView();
                            t.printStackTrace();
                            UiUtils.showToast(getActivity(), t.getLocalizedMessage());
                        }

                        @Override
                        public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                            // Cleared before the body is inspected, so a document that fails to
                            // load is not retried on the next visit.
                            Prefs.setTransferId("");
                            InboxListFragment.this.hideProgressingView();
                            try {
                                if (response.code() == 200 && response.body() != null) {
                                    DocumentResponse response_tmp = response.body();
                                    if (response_tmp.getDocument() != null) {
                                        Document document = response_tmp.getDocument();

                                        if (document != null) {
                                            // Defaults to the second row and switches to the first
                                            // when the action type is "for signature" in any case.
                                            // Both indexes assume at least two rows; with fewer,
                                            // the catch below shows the load error.
                                            Inbox inbox = InboxListFragment.this.inboxes.get(1);

                                            if (document.getActionType().equalsIgnoreCase("for signature")) {
                                                inbox = InboxListFragment.this.inboxes.get(0);
                                            }

                                            start(DocumentDetailFragment.newInstance(document, inbox, false, null, false));
                                            // Returning here skips the error toast that follows.
                                            return;
                                        }
                                    }
                                }

                                // Reached when the code is not 200, or when the body or its
                                // document is null.
                                UiUtils.showToast(getActivity(), getString(R.string.error_loading_document));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                UiUtils.showToast(getActivity(), getString(R.string.error_loading_document));
                            }
                        }
                    });
                }
            }
        }
        catch(Exception ex) {
            Prefs.setTransferId("");
            hideProgressingView();
            ex.printStackTrace();
            UiUtils.showToast(getActivity(), ex.getLocalizedMessage());
        }
    }

    /**
     * Picks one of three modes. While impersonating, the card is shown with fixed counts. When the
     * user type is "2" (any case), it is shown and live counts are fetched. For anyone else it is
     * hidden. Exceptions become a toast.
     */
    public final void updateStatistics() {
        try {
            if(Prefs.isImpersonating()) {
                if(statisticsLayout.getVisibility() == View.GONE) {
                    statisticsLayout.setVisibility(View.VISIBLE);
                }

                String mockPending = "3000";
                String mockOverdue = "2500";
                String mockApproved = "9716";
                String mockCompleted = "8786";

                // The same formatNumber call formats the live values further down.
                pendingText.setText(UiUtils.formatNumber(mockPending));
                overdueText.setText(UiUtils.formatNumber(mockOverdue));
                approvedText.setText(UiUtils.formatNumber(mockApproved));
                completedText.setText(UiUtils.formatNumber(mockCompleted));
            }
            else if(Prefs.getContact().getUserType() != null && Prefs.getContact().getUserType().equalsIgnoreCase("2")) {
                if(statisticsLayout.getVisibility() == View.GONE) {
                    statisticsLayout.setVisibility(View.VISIBLE);
                }

                RequestParams params = new RequestParams();
                params.put("contactId", Prefs.getContact().getContactId());
                params.put("structureId", Prefs.getContact().getStructureId());
                params.put("employeeNumber", Prefs.getContact().getEmployeeNumber());
                params.put("token", Prefs.getContact().getToken());

                homeStatisticsCall = ApiClient.getInstance().getHomeStatistics("CTSServicesService.svc/GetHomeStatistics", params);

                homeStatisticsCall.enqueue(new Callback<HomeStatisticsResponse>() {
                    @Override
                    public void onFailure(Call<HomeStatisticsResponse> call, Throwable t) {
                        t.printStackTrace();
                        UiUtils.showToast(getActivity(), t.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call<HomeStatisticsResponse> call, Response<HomeStatisticsResponse> response) {
                        if(response.code() == 200 && response.body().getStatistics() != null) {
                            statistics = response.body().getStatistics();

                            // Only the keys pending, overdue, approved and completed, matched
                            // without regard to case, update a tile; other keys are skipped, and a
                            // missing key leaves that tile as it was.
                            for(int i = 0; i < statistics.size(); i++) {
                                StatisticItem statistic = statistics.get(i);

                                if(statistic.getKey().equalsIgnoreCase("pending")) {
                                    pendingText.setText(UiUtils.formatNumber(statistic.getValue()));
                                }
                                else if(statistic.getKey().equalsIgnoreCase("overdue")) {
                                    overdueText.setText(UiUtils.formatNumber(statistic.getValue()));
                                }
                                else if(statistic.getKey().equalsIgnoreCase("approved")) {
                                    approvedText.setText(UiUtils.formatNumber(statistic.getValue()));
                                }
                                else if(statistic.getKey().equalsIgnoreCase("completed")) {
                                    completedText.setText(UiUtils.formatNumber(statistic.getValue()));
                                }
                            }

                            // Built after each successful load and kept in tourGuide so
                            // onPendingClick can dismiss it. It targets the statistics card with
                            // an overlay, closes on touch and blocks clicks from passing through.
                            tourGuide = new TourGuide.Builder(getActivity())
                                    .customView(R.layout.floating_statistics_tooltip, new OnViewClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    })
                                    .targetView(statisticsCard)
                                    .setCancelable(true)
                                    .setDismissOnTouch(true)
                                    .setOverlay()
                                    .setClickThrough(false)
                                    .setShape(ShapeType.ROUNDED_RECTANGLE)
                                    .setId("HOME_STATISTICS")
                                    .build();

                            tourGuide.show();
                        }
                        else {
                            // Covers a non-200 code or a null statistics list; the tiles keep
                            // their previous text.
                            UiUtils.showToast(getActivity(), "Something Went Wrong... Please try again later...");
                        }
                    }
                });
            }
            else {
                if(statisticsLayout.getVisibility() == View.VISIBLE) {
                    // Hides the card only if it is visible, so the call does nothing when the card
                    // is already gone.
                    statisticsLayout.setVisibility(View.GONE);
                }
            }
        }
        catch(Exception ex) {
            // Errors raised while choosing the mode or starting the request are logged and shown
            // as a toast.
            ex.printStackTrace();
            UiUtils.showToast(getActivity(), ex.getLocalizedMessage());
        }
    }
}

/*
 * Shows a paged list of documents for one inbox in one of three modes: a plain inbox, a statistics
 * drill-down or a search result. The mode depends on which arguments the factory methods put in
 * the bundle. onCreate copies the arguments into fields and onCreateView builds the toolbar and
 * the loading and empty views. The first load starts when the enter animation ends, from a bundled
 * JSON asset when the session is offline or else through one of three Retrofit calls. Every result
 * path ends in onDocumentsLoaded or the shared error handlers, which switch between the loading,
 * list and empty layouts, and the documents list also carries the paging state.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxDetailFragment extends BaseFragment {

    private static final String TAG = InboxDetailFragment.class.getSimpleName();

    /**
     * Statistics-mode inputs; they are filled only when the bundle came from
     * newStatisticsInstance, and statisticsSummary supplies both the structureId sent to the
     * server and the count shown in the title.
     */
    private InboxFilter statistics;
    private StatisticItem statisticsSummary;
    private String statisticsType;
    private boolean isParent;

    /**
     * Search criteria passed straight into the search request; they are set only when the bundle
     * came from newSearchInstance.
     */
    private String documentType, referenceNumber, subject, fromDate, toDate;

    private MaterialSearchView searchView;
    private DocumentAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Inbox inbox;
    private LinearLayout loadingLayout, emptyLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private List<Document> documents;
    /**
     * isLoadEnabled is cleared when a next-page request starts and set again once it resolves, so
     * scrolling cannot queue a second page. isHasMore turns on when a page arrives with at least
     * Session.getPageSize() items.
     */
    private boolean isLoadEnabled = true, isHasMore = false;
    /**
     * Each field keeps only the most recent call of its kind, so that onDestroy can cancel
     * whichever request is still in flight.
     */
    private Call<SignatureResponse> inboxCall;
    private Call<SearchResponse> searchCall;
    private Call<StructureStatisticsResponse> structureCall;

    /**
     * Stays true until the first item tap; only after that does becoming visible again trigger a
     * reload.
     */
    private boolean isFirstLoad = true;
    private boolean isFromStatistics = false, isFromSearch;

    /**
     * Plain inbox mode: the bundle holds only the inbox, so onCreate leaves both the statistics
     * and the search flags false.
     */
    public static InboxDetailFragment newInstance(Inbox inbox) {
        InboxDetailFragment fragment = new InboxDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("INBOX", inbox);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The bundle holds the STATISTICS key, and onCreate checks that key alone to turn on
     * statistics mode. In loadDocuments and loadLocalData that mode is tested before search, so it
     * takes precedence.
     */
    public static InboxDetailFragment newStatisticsInstance(Inbox inbox, InboxFilter statistics, StatisticItem statisticsSummary, String statisticsType, boolean isParent) {
        InboxDetailFragment fragment = new InboxDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("INBOX", inbox);
        bundle.putParcelable("STATISTICS", statistics);
        bundle.putSerializable("STATISTICS_SUMMARY", statisticsSummary);
        bundle.putString("STATISTICS_TYPE", statisticsType);
        bundle.putBoolean("IS_STATISTICS_PARENT", isParent);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * DOCUMENT_TYPE is always put, even when documentType is null, and onCreate tests only
     * containsKey. A search created here with a null type therefore still turns on search mode.
     */
    public static InboxDetailFragment newSearchInstance(Inbox inbox, String documentType, String referenceNumber, String subject,
                                                        String fromDate, String toDate) {
        InboxDetailFragment fragment = new InboxDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("INBOX", inbox);
        bundle.putString("DOCUMENT_TYPE", documentType);
        bundle.putString("REFERENCE_NUMBER", referenceNumber);
        bundle.putString("SUBJECT", subject);
        bundle.putString("FROM_DATE", fromDate);
        bundle.putString("TO_DATE", toDate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reloads only after the user has opened a document and come back. The load uses the
        // refreshing path, so the existing adapter gets the new items instead of the list being
        // rebuilt.
        if (!isFirstLoad) {
            if (Session.isOffline()) {
                // Offline there is nothing to refetch, so the pull-to-refresh spinner is simply
                // cleared after 1.5 seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1500);
            } else {
                loadDocuments(true, false);
            }
        }
    }

    private void scrollToLastItem() {
        // Tells the adapter about the null placeholder just appended at the last index, then
        // scrolls to it so the load-more row is on screen.
        adapter.notifyItemInserted(documents.size() - 1);
        recyclerView.getLayoutManager().scrollToPosition(documents.size() - 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key is read only if present, so fields from other modes keep their defaults (null
        // or false). Presence of STATISTICS or DOCUMENT_TYPE is what selects the mode.
        if (getArguments() != null) {
            if (getArguments().containsKey("INBOX")) {
                inbox = getArguments().getParcelable("INBOX");
            }

            if (getArguments().containsKey("STATISTICS")) {
                statistics = getArguments().getParcelable("STATISTICS");
                isFromStatistics = true;
            }

            if (getArguments().containsKey("STATISTICS_SUMMARY")) {
                statisticsSummary = (StatisticItem) getArguments().getSerializable("STATISTICS_SUMMARY");
            }
            if (getArguments().containsKey("STATISTICS_TYPE")) {
                statisticsType = getArguments().getString("STATISTICS_TYPE");
            }
            if (getArguments().containsKey("IS_STATISTICS_PARENT")) {
                isParent = getArguments().getBoolean("IS_STATISTICS_PARENT");
            }

            if (getArguments().containsKey("DOCUMENT_TYPE")) {
                documentType = getArguments().getString("DOCUMENT_TYPE");
                isFromSearch = true;
            }
            if (getArguments().containsKey("REFERENCE_NUMBER")) {
                referenceNumber = getArguments().getString("REFERENCE_NUMBER");
            }
            if (getArguments().containsKey("SUBJECT")) {
                subject = getArguments().getString("SUBJECT");
            }
            if (getArguments().containsKey("FROM_DATE")) {
                fromDate = getArguments().getString("FROM_DATE");
            }
            if (getArguments().containsKey("TO_DATE")) {
                toDate = getArguments().getString("TO_DATE");
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox_detail, container, false);

        // The fragment takes part in the options menu, but the search item is wired through the
        // toolbar's own inflated menu in setupToolbar.
        setHasOptionsMenu(true);

        // The toolbar is set up first because setupToolbar creates searchView, and the scroll
        // listener added later reads it on every scroll.
        setupToolbar(view);
        setupLoadingViews(view);

        return view;
    }

    @Override
    public void onEnterAnimationEnd(final Bundle savedInstanceState) {

        // Loading is deferred to the end of the enter animation. Until then the loading layout
        // made visible in setupLoadingViews stays on screen.
        if (Session.isOffline()) {
            loadLocalData();
        } else {
            loadDocuments(false, false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled Retrofit call still reports to its callback's onFailure.
        if (inboxCall != null) {
            inboxCall.cancel();
        }
        if (searchCall != null) {
            searchCall.cancel();
        }
        if (structureCall != null) {
            structureCall.cancel();
        }
    }

    private void setupLoadingViews(View view) {
        recyclerView = view.findViewById(R.id.list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Starts in the loading state: the loading layout is fully opaque and both list containers
        // are hidden. showEmptyState later checks for an alpha of exactly 1 to decide whether to
        // fade the loading layout out first.
        swipeRefreshLayout.setColorSchemeColors(Session.getPrimaryColor());
        loadingLayout = view.findViewById(R.id.layout_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setAlpha(1);
        recyclerView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);

        emptyLayout = view.findViewById(R.id.layout_empty);
        emptyLayout.setAlpha(0);
        emptyLayout.setVisibility(View.GONE);

        // Tapping the empty layout is a manual retry. It does nothing without a network. Otherwise
        // it fades the empty layout out, fades the loading layout in and starts a fresh first-page
        // load two seconds later.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtil.isConnected(getActivity())) {
                    return;
                }

                ViewAnimator.fadeOut(emptyLayout, new ViewAnimator.AnimationCallback() {
                    @Override
                    public void onAnimationEnd() {
                        emptyLayout.setVisibility(View.GONE);

                        ViewAnimator.fadeIn(loadingLayout);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadDocuments(false, false);
                            }
                        }, 2000);
                    }
                });
            }
        });
    }

    /**
     * Runs after every first-page load that was not a refresh. It gives the documents list to a
     * new adapter and fades the loading layout out to reveal the list.
     */
    private void setupList() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);
        // In statistics mode the adapter receives the literal string "isFromStatistics" in place
        // of the inbox type.
        adapter = new DocumentAdapter(getActivity(), isFromStatistics ? "isFromStatistics" : inbox.getType(), documents, ItemAnimation.FADE_IN);
        recyclerView.setAdapter(adapter);

        setupScrollListener();

        adapter.setOnItemClickListener(new DocumentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Document obj, int position) {
                // Clearing this flag arms onSupportVisible, so the list reloads when the user
                // returns from the document detail.
                if (isFirstLoad) {
                    isFirstLoad = false;
                }

                if (!NetworkUtil.isConnected(getActivity())) {
                    return;
                }

                // In statistics mode the statistic's names are written onto the inbox object
                // itself before it is passed to the detail screen, so later readers of this inbox
                // see those filter values.
                if (isFromStatistics) {
                    inbox.setFilterType(statistics.getLocalName());
                    inbox.setFilterName(statistics.getEnglishName());
                }

                start(DocumentDetailFragment.newInstance(obj, inbox, false, null, isFromStatistics));
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // After the fade-out the empty layout's alpha is reset to 0 and the list containers become
        // visible.
        ViewAnimator.fadeOut(loadingLayout, new ViewAnimator.AnimationCallback() {
            @Override
            public void onAnimationEnd() {
                emptyLayout.setAlpha(0);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Requests the next page only when the session is online, searchView.isSearchOpen() is false, more pages
     * are expected, no page request is pending, and the last visible position is the final index.
     */
    private void setupScrollListener() {
        // Adds a listener to whatever RecyclerView it is given; setupList calls it once per list
        // build.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (Session.isOffline()) {
                    return;
                }
                // While the search view is open the adapter shows filtered results, and paging
                // stays paused.
                if (searchView.isSearchOpen()) {
                    return;
                }
                if (isHasMore) {
                    if (isLoadEnabled) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (layoutManager != null) {
                            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                            // The trigger fires when the last visible position equals the last
                            // index. With 20 documents that is position 19.
                            if (lastVisibleItemPosition == documents.size() - 1) {
                                // The flag is cleared before the placeholder is added, so further
                                // scroll events in this window cannot start a second request.
                                isLoadEnabled = false;
                                setLoadMoreVisible(true);
                                // The request starts 100 ms later on the main thread. By then
                                // setLoadMoreVisible has appended the null placeholder, so the
                                // offset computed in loadDocuments already counts it.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadDocuments(false, true);
                                    }
                                }, 100);
                            }
                        }
                    }
                }
            }
        });
    }

    private void setupToolbar(View view) {
        searchView = view.findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.cursor_primary);
        searchView.setEllipsize(true);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(null);

        titleView = toolbar.findViewById(R.id.text_title);
        // Text size is given in raw pixels, so it does not scale with screen density or the user's
        // font setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 58.0F);
        updateTitle();

        toolbar.inflateMenu(R.menu.menu_search);
        initToolbarNav(toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_id_search);
        searchView.setMenuItem(item);
        // Submit and each text change both run the adapter's filter, and both return false. When
        // there are no documents yet the query is ignored.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (documents == null || documents.isEmpty()) {
                    return false;
                }
                adapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (documents == null || documents.isEmpty()) {
                    return false;
                }
                adapter.getFilter().filter(s);
                return false;
            }
        });
    }

    private void loadLocalData() {
        String json;
        if (isFromStatistics) {
            json = UiUtils.readAsset(getActivity(), "search_result.json");
        } else if (isFromSearch) {
            json = UiUtils.readAsset(getActivity(), "search_result.json");
        } else {
            // Signer inboxes always use the signature asset. Other inboxes are mapped by their
            // exact type string, and any unmatched type falls back to the sent-documents asset.
            boolean isSigner = false;
            if (inbox.isSigner() != null && inbox.isSigner()) {
                isSigner = true;
                json = UiUtils.readAsset(getActivity(), "signature_document.json");
            } else {
                json = "";
            }

            if (!isSigner) {
                if (inbox.getType().equals("Search")) {
                    json = UiUtils.readAsset(getActivity(), "search_result.json");
                } else if (inbox.getType().equals("Inbox")) {
                    json = UiUtils.readAsset(getActivity(), "new_document.json");
                } else if (inbox.getType().equals("For Signature")) {
                    json = UiUtils.readAsset(getActivity(), "signature_document.json");
                } else {
                    json = UiUtils.readAsset(getActivity(), "sent_document.json");
                }
            }
        }

        Gson parser = new Gson();
        SignatureResponse response = parser.fromJson(json, SignatureResponse.class);
        if (response.getDocuments() != null && response.getDocuments().size() > 0) {
            documents = response.getDocuments();
            updateTitle();
            setupList();
        }
    }

    private void loadDocuments(final boolean refreshing, final boolean loadMore) {
        try {
            // Statistics requests use the structureId from the statistics summary rather than the
            // user's own, and send isParent as 1 or 0.
            if (isFromStatistics) {
                RequestParams params = new RequestParams();
                params.put("contactId", Session.getUser().getContactId());
                params.putInt("structureId", statisticsSummary.getStructureId());
                params.put("employeeNumber", Session.getUser().getEmployeeNumber());
                params.put("token", Session.getUser().getToken());
                params.put("type", statisticsType);
                params.putInt("isParent", isParent ? 1 : 0);
                // On a next-page load the list already ends with the null placeholder, so size
                // minus one is the count of real documents. With 20 loaded plus the placeholder,
                // size is 21 and offset is 20.
                params.putInt("offset", loadMore ? documents.size() - 1 : 0);

                structureCall = ApiClient.getService().getStructureStatisticsDocuments("CTSServicesService.svc/GetStructureStatisticsDocuments", params);
                structureCall.enqueue(new Callback<StructureStatisticsResponse>() {
                    @Override
                    public void onFailure(Call<StructureStatisticsResponse> call, Throwable t) {
                        handleFailure(refreshing, loadMore, t);
                    }

                    @Override
                    public void onResponse(Call<StructureStatisticsResponse> call, Response<StructureStatisticsResponse> response) {
                        try {
                            // A null body or any other exception while handling the response is
                            // routed to handleError, so the UI leaves its loading state either
                            // way.
                            onDocumentsLoaded(response.body().getDocuments(), refreshing, loadMore);
                        } catch (Exception e) {
                            handleError(refreshing, loadMore, e);
                        }
                    }
                });
            } else if (isFromSearch) {
                RequestParams params = new RequestParams();
                params.put("contactId", Session.getUser().getContactId());
                params.put("structureId", Session.getUser().getStructureId());
                params.put("employeeNumber", Session.getUser().getEmployeeNumber());
                params.put("token", Session.getUser().getToken());
                params.put("documentType", documentType);
                params.put("referenceNo", referenceNumber);
                params.put("subject", subject);
                params.put("fromDate", fromDate);
                params.put("toDate", toDate);
                params.putInt("offset", loadMore ? documents.size() - 1 : 0);

                searchCall = ApiClient.getService().searchInbox("CTSServicesService.svc/SearchInboxByMI", params);
                searchCall.enqueue(new Callback<SearchResponse>() {
                    @Override
                    public void onFailure(Call<SearchResponse> call, Throwable t) {
                        handleFailure(refreshing, loadMore, t);
                    }

                    @Override
                    public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                        try {
                            // Logs the number of documents returned, or 0 when the list is null,
                            // at error level.
                            Log.e(TAG, "" + (response.body().getDocuments() == null ? 0 : response.body().getDocuments().size()));
                            onDocumentsLoaded(response.body().getDocuments(), refreshing, loadMore);
                        } catch (Exception e) {
                            handleError(refreshing, loadMore, e);
                        }
                    }
                });
            } else {
                // isSigner() returns a Boolean that may be null; null counts as false.
                boolean isSigner = inbox.isSigner() != null && inbox.isSigner();

                RequestParams params = new RequestParams();

                // A signer inbox requests the delegate's contact and structure with the fixed type
                // "InboxAll". Token, user, group, project and employee values always come from the
                // logged-in user.
                if (isSigner) {
                    params.put("contactId", Session.getDelegate().getContactId());
                    params.put("structureId", Session.getDelegate().getStructureId());
                    params.put("type", "InboxAll");
                } else {
                    params.put("contactId", Session.getUser().getContactId());
                    params.put("structureId", Session.getUser().getStructureId());
                    params.put("type", inbox.getType());
                }

                params.put("token", Session.getUser().getToken());
                params.put("userCode", Session.getUser().getUserCode());
                params.put("groupCode", Session.getUser().getGroupCode());
                params.put("projectCode", Session.getUser().getProjectCode());
                params.put("employeeNumber", Session.getUser().getEmployeeNumber());
                params.putInt("offset", loadMore ? documents.size() - 1 : 0);

                inboxCall = ApiClient.getService().getInboxDetails("CTSServicesService.svc/GetInboxDetailsByMI", params);
                inboxCall.enqueue(new Callback<SignatureResponse>() {
                    @Override
                    public void onFailure(Call<SignatureResponse> call, Throwable t) {
                        handleFailure(refreshing, loadMore, t);
                    }

                    @Override
                    public void onResponse(Call<SignatureResponse> call, Response<SignatureResponse> response) {
                        try {
                            onDocumentsLoaded(response.body().getDocuments(), refreshing, loadMore);
                        } catch (Exception e) {
                            handleError(refreshing, loadMore, e);
                        }
                    }
                });
            }

        } catch (Exception e) {
            handleError(refreshing, loadMore, e);
        }
    }

    /**
     * Merges one page into the list. Next-page results are appended in place. Otherwise the list
     * is replaced: a refresh passes it to the existing adapter, and a first load builds a new
     * adapter through setupList.
     */
    private void onDocumentsLoaded(List<Document> newDocuments, boolean refreshing, boolean loadMore) {
        try {
            // An empty page hides the list and shows the empty layout only for a first load or
            // refresh. On a next-page load the current items stay, and only the placeholder is
            // removed and paging turned off.
            if (newDocuments == null || newDocuments.size() <= 0) {
                if (refreshing) {
                    setRefreshing(false);
                }

                if (!loadMore) {
                    showEmptyState();
                }

                if (isHasMore) {
                    isHasMore = false;
                }

                if (loadMore) {
                    setLoadMoreVisible(false);
                }
            } else {
                if (loadMore) {
                    // The placeholder must be removed before appending, or the null would stay
                    // between the old and the new items.
                    setLoadMoreVisible(false);

                    for (int i = 0; i < newDocuments.size(); i++) {
                        documents.add(newDocuments.get(i));
                    }

                    updateTitle();
                    adapter.notifyDataSetChanged();
                } else {
                    // The old list is emptied before the reference is swapped to the new page.
                    if (documents != null) {
                        documents.clear();
                    }

                    documents = newDocuments;

                    updateTitle();

                    if (refreshing) {
                        adapter.updateItems(documents);
                        setRefreshing(false);
                    } else {
                        setupList();
                    }
                }

                // A full page (size at least Session.getPageSize()) turns paging on and an empty
                // page turns it off. A short non-empty page leaves isHasMore unchanged.
                if (newDocuments.size() >= Session.getPageSize()) {
                    if (!isHasMore) {
                        isHasMore = true;
                    }
                }
            }

            // Paging is re-enabled only after a next-page request, since only that path cleared
            // the flag.
            if (loadMore) {
                isLoadEnabled = true;
            }
        } catch (Exception e) {
            if (refreshing) {
                setRefreshing(false);
            }

            if (!loadMore) {
                showEmptyState();
            }

            if (loadMore) {
                isLoadEnabled = true;
                setLoadMoreVisible(false);
            }

            e.printStackTrace();

            UiUtils.showError(getActivity(), e.getLocalizedMessage());
        }
    }

    /**
     * Network-level failure path. It reverses the UI state the same way handleError does, and is
     * itself wrapped so that a failure while showing the error cannot escape the callback.
     */
    private void handleFailure(boolean refreshing, boolean loadMore, Throwable t) {
        try {
            if (refreshing) {
                setRefreshing(false);
            }

            if (!loadMore) {
                showEmptyState();
            }

            if (loadMore) {
                isLoadEnabled = true;
                setLoadMoreVisible(false);
            }

            t.printStackTrace();

            UiUtils.showError(getActivity(), t.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared recovery for thrown exceptions. A refresh spinner is stopped, a first load or refresh
     * ends on the empty layout, and a next-page load re-enables paging and drops the placeholder
     * while keeping the loaded items.
     */
    private void handleError(boolean refreshing, boolean loadMore, Exception e) {
        if (refreshing) {
            setRefreshing(false);
        }

        if (!loadMore) {
            showEmptyState();
        }

        if (loadMore) {
            isLoadEnabled = true;
            setLoadMoreVisible(false);
        }

        e.printStackTrace();

        UiUtils.showError(getActivity(), e.getLocalizedMessage());
    }

    private void showEmptyState() {
        // Empties the current list so that the title and any later offset computation start from
        // zero.
        if (documents != null) {
            documents.clear();
        }

        if (recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }

        if (swipeRefreshLayout.getVisibility() == View.VISIBLE) {
            swipeRefreshLayout.setVisibility(View.GONE);
        }

        updateTitle();

        // If the loading layout is still fully shown, the empty layout appears only after it fades
        // out. Otherwise the empty layout fades in at once.
        if (loadingLayout.getAlpha() == 1) {
            ViewAnimator.fadeOut(loadingLayout, new ViewAnimator.AnimationCallback() {
                @Override
                public void onAnimationEnd() {
                    emptyLayout.setVisibility(View.VISIBLE);
                    ViewAnimator.fadeIn(emptyLayout);
                }
            });
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            ViewAnimator.fadeIn(emptyLayout);
        }
    }

    /**
     * Pull-to-refresh handler. Without a network it just stops the spinner. Offline it shows the
     * spinner for 1.5 seconds without fetching, and online it reloads the first page through the
     * refreshing path.
     */
    private void refresh() {
        if (!NetworkUtil.isConnected(getActivity())) {
            setRefreshing(false);
            return;
        }

        setRefreshing(true);

        if (Session.isOffline()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(false);
                }
            }, 1500);
        } else {
            loadDocuments(true, false);
        }
    }

    private void setLoadMoreVisible(boolean visible) {
        try {
            // A null entry at the end of the list stands for the load-more placeholder
            if (visible) {
                documents.add(null);
                recyclerView.post(() -> scrollToLastItem());
            } else {
                // Removes the last element, which is assumed to be the placeholder. With 21
                // entries it removes index 20, and the new size of 20 is also the position
                // reported as removed.
                int lastItemPosition = documents.size() - 1;
                documents.remove(lastItemPosition);

                int scrollPosition = documents.size();
                adapter.notifyItemRemoved(scrollPosition);
            }
        } catch (Exception e) {
            // An exception here, for example when documents is null or empty, is only printed.
            e.printStackTrace();
        }
    }

    private void setRefreshing(final boolean refreshing) {
        // Turning the spinner off takes effect at once. Turning it on is posted to the view's
        // queue so it runs after any pending layout of the SwipeRefreshLayout.
        if (!refreshing) {
            swipeRefreshLayout.setRefreshing(refreshing);
            return;
        }

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * The number shown in parentheses comes from the statistics summary or the inbox object, not
     * from the loaded list. In statistics mode the statistic's names replace the inbox names.
     */
    private void updateTitle() {
        int count = 0;

        if (documents != null) {
            count = documents.size();
        }

        if (isFromStatistics) {
            titleView.setText(Session.isEnglish() ?
                    statistics.getEnglishName() + " (" + UiUtils.formatAmount(statisticsSummary.getCount()) + ")"
                    : statistics.getLocalName() + " (" + UiUtils.formatAmount(statisticsSummary.getCount()) + ")");
        } else {
            // A search inbox, matched case-insensitively, shows its name with no count. In the
            // non-English branch the inbox type string serves as the displayed name.
            if (inbox.getType().equalsIgnoreCase("search")) {
                titleView.setText(Session.isEnglish() ? inbox.getEnglishName() : inbox.getType());
            } else {
                titleView.setText(Session.isEnglish() ?
                        inbox.getEnglishName() + " (" + UiUtils.formatAmount(String.valueOf(inbox.getCount())) + ")" :
                        inbox.getType() + " (" + UiUtils.formatAmount(String.valueOf(inbox.getCount())) + ")");
            }
        }
    }

}

/*
 * Shows the statistics summaries for one structure and lets the user drill down into them.
 * onCreate reads the arguments written by newInstance, and onCreateView binds the toolbar and the
 * views with only the loading view showing. When the enter animation ends, data comes from a
 * bundled asset in offline mode, or from the GetStructureStatistics call otherwise. A non-empty
 * result builds the recycler and shows the list; an empty or failed result fades to the error
 * view, which retries when tapped. Pull-to-refresh, and each resume after the user's first row
 * tap, reload with pullRefresh true and update the existing adapter.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatisticsFragment extends BaseFragment {
  public static final String TAG = StatisticsFragment.class.getSimpleName();

  public RecyclerView recyclerView;
  public LinearLayout loadingView, errorView;
  public SwipeRefreshLayout swipeRefresh;
  public Toolbar toolbar;

  public String structureId, type;
  /**
   * Sent with the request as an int; the nested screens opened from row taps in this class always
   * get 0.
   */
  public int convertStructureId = 0;

  public Call<StatisticsResponse> call;
  public StatisticsAdapter adapter;
  public StatisticsData statistics;

  /**
   * Null until a load returns rows. showEmptyState clears it in place, and TipsLayoutListener
   * reads its size to decide whether to show the tour.
   */
  public List<StatisticsSummary> items;

  /**
   * Stays true until the user taps a row; while it is true, onResume skips the reload, so the
   * first resume does not repeat the initial load.
   */
  public boolean firstLoad = true;

  /**
   * These static accessors let TipsLayoutListener and TipsDelayedRunnable reach the recycler, the
   * items and the two tooltip builders.
   */
  public static RecyclerView getRecyclerView(StatisticsFragment fragment) {
    return fragment.recyclerView;
  }

  public static List getItems(StatisticsFragment fragment) {
    return fragment.items;
  }

  public static TourGuide countTooltip(StatisticsFragment fragment, View view) {
    return fragment.buildCountTooltip(view);
  }

  public static TourGuide statisticsTooltip(StatisticsFragment fragment, View view) {
    return fragment.buildStatisticsTooltip(view);
  }

  /**
   * The button listener is empty, and the id string keeps this tip apart from the one built by
   * buildStatisticsTooltip.
   */
  public final TourGuide buildCountTooltip(View view) {
    return new TourGuide.Builder(getActivity())
        .setButton(2131558487, new OnButtonClickListener() {
          @Override
          public void onClick(View v) {

          }
        })
        .setAnchor(view)
        .setCancelable(true)
        .enableOverlay()
        .setShape(TourShape.ROUNDED_RECTANGLE)
        .setId("STRUCTURE_STATISTICS_COUNT")
        .build();
  }

  public final TourGuide buildStatisticsTooltip(View view) {
    return new TourGuide.Builder(getActivity())
        .setButton(2131558485, new OnButtonClickListener() {
          @Override
          public void onClick(View v) {

          }
        })
        .setAnchor(view)
        .setCancelable(true)
        .enableOverlay()
        .setShape(TourShape.ROUNDED_RECTANGLE)
        .setId("STRUCTURE_STATISTICS")
        .build();
  }

  public final void bindViews(View fragView) {
    recyclerView = (RecyclerView) fragView.findViewById(R.id.recyclerView);
    swipeRefresh = (SwipeRefreshLayout) fragView.findViewById(R.id.swipeRefresh);

    swipeRefresh.setColorSchemeColors(Session.getAccentColor());

    loadingView = (LinearLayout) fragView.findViewById(R.id.loadingView);
    // Starts fully opaque; showEmptyState checks for alpha 1 to decide whether the loading view
    // must fade out first.
    loadingView.setVisibility(View.VISIBLE);
    loadingView.setAlpha(1f);

    recyclerView.setVisibility(View.GONE);
    swipeRefresh.setVisibility(View.GONE);

    errorView = (LinearLayout) fragView.findViewById(R.id.errorView);
    errorView.setAlpha(0f);
    errorView.setVisibility(View.GONE);
    errorView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps while offline are ignored. Otherwise the error view fades out, the loading view
        // fades in, and 2000 ms later a non-refresh load runs, so setupRecycler builds a new
        // adapter.
        if (!NetworkUtils.isConnected(getActivity())) return;
        AnimUtils.fadeOut(errorView, new AnimUtils.AnimationCallback() {
          @Override
          public void onAnimationEnd() {
            errorView.setVisibility(View.GONE);
            AnimUtils.fadeIn(loadingView);
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                loadFromServer(false);
              }
            }, 2000);
          }
        });
      }
    });
  }

  public final void setupRecycler() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    recyclerView.setHasFixedSize(true);

    // Runs on each non-refresh load that returns rows, so each such load replaces the adapter with
    // one over the current items.
    adapter = new StatisticsAdapter(getActivity(), items, ItemAnimation.FADE_IN);
    recyclerView.setAdapter(adapter);

    adapter.setOnItemClickListener(new StatisticsAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, StatisticsSummary item, int position) {
        if (firstLoad) firstLoad = false;

        if (!NetworkUtils.isConnected(getActivity())) return;

        // Row 0 only shows a toast. Any other row opens a nested statistics screen for the item's
        // id, with the same statistics and type.
        if (position == 0) {
          AppUtils.showToast(getActivity(), "Sorry!");
          return;
        }

        start(StatisticsFragment.newInstance(statistics, String.valueOf(item.getId()), type, 0));
      }
    });

    adapter.setOnRowClickListener((view, item, position) -> onItemClick(view, item, position));
    swipeRefresh.setOnRefreshListener(() -> onRefresh());

    // The list becomes visible only after the loading view has finished fading out.
    AnimUtils.fadeOut(loadingView, () -> showContent());

    final ViewTreeObserver observer = recyclerView.getViewTreeObserver();
    // The listener waits until the list has a size, then may post the two-tip tour.
    observer.addOnGlobalLayoutListener(new TipsLayoutListener(this, layoutManager));
  }

  public final void setupToolbar(View fragView) {
    toolbar = (Toolbar) fragView.findViewById(R.id.toolbar);
    toolbar.setTitle(null);

    TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
    toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 58f);
    // Managers see the statistics title; everyone else sees its type.
    toolbarTitle.setText(Session.isManager() ? statistics.getTitle() : statistics.getType());

    initActionBar(toolbar);
  }

  public final void loadFromCache() {
    String json = "";
    // Only the pending type has a bundled asset. Any other type keeps json empty and ends in the
    // empty state.
    if (statistics.getType().equalsIgnoreCase("pending")) {
      json = AppUtils.readAsset(getActivity(), "pending_statistics.json");
    }

    if (json.trim().length() > 0) {
      PendingStatisticsResponse response = new Gson().fromJson(json, PendingStatisticsResponse.class);
      if (response.getItems() != null && response.getItems().size() > 0) {
        items = response.getItems();
        setupRecycler();
      } else {
        showEmptyState();
      }
    } else showEmptyState();
  }

  public final void loadFromServer(final boolean pullRefresh) {
    try {
      RequestParams params = new RequestParams();
      params.put("contactId", Session.getUser().getContactId());
      params.put("structureId", structureId);
      params.put("employeeNumber", Session.getUser().getEmployeeNumber());
      params.put("type", type);
      params.putInt("convertStructureId", convertStructureId);
      params.put("token", Session.getUser().getToken());

      // Kept in a field so that onDestroy can cancel it.
      call = ApiClient.getInstance().getStructureStatistics("CTSServicesService.svc/GetStructureStatistics", params);
      call.enqueue(new Callback<StatisticsResponse>() {
        @Override
        public void onResponse(Call<StatisticsResponse> call, Response<StatisticsResponse> response) {
          StatisticsResponse result = response.body();
          if (result.getItems() != null && result.getItems().size() > 0) {
            items = result.getItems();

            // A first load builds the recycler. The refresh branch depends on the adapter that an
            // earlier setupRecycler created.
            if (!pullRefresh) setupRecycler();
            else {
              adapter.updateItems(items);
              setRefreshing(false);
              // After a failed reload the error view is up and the list hidden.
              showContent();
            }
          } else {
            // An empty result is handled like a failure: the spinner stops if this was a refresh,
            // then the error view is shown.
            if (pullRefresh) setRefreshing(false);
            showEmptyState();
          }
        }

        @Override
        public void onFailure(Call<StatisticsResponse> call, Throwable t) {
          if (pullRefresh) setRefreshing(false);
          showEmptyState();

          t.printStackTrace();
          AppUtils.showToast(getActivity(), t.getLocalizedMessage());
        }
      });

    } catch (Exception e) {
      // Exceptions thrown while building or enqueuing the request get the same handling as
      // onFailure.
      if (pullRefresh) setRefreshing(false);
      showEmptyState();

      e.printStackTrace();
      AppUtils.showToast(getActivity(), e.getLocalizedMessage());
    }
  }

  private void showContent() {
    // Only the error view's alpha is reset here; its visibility is left as it is.
    errorView.setAlpha(0f);

    swipeRefresh.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.VISIBLE);
  }

  public final void showEmptyState() {
    // The list is emptied in place rather than dropped, so the field keeps referring to the same
    // list object.
    if (items != null) items.clear();

    if (recyclerView.getVisibility() == View.VISIBLE)
      recyclerView.setVisibility(View.GONE);
    if (swipeRefresh.getVisibility() == View.VISIBLE)
      swipeRefresh.setVisibility(View.GONE);

    // Alpha exactly 1 means the loading view is still fully shown, so it fades out before the
    // error view fades in; otherwise the error view fades in at once.
    if (loadingView.getAlpha() == 1) {
      AnimUtils.fadeOut(loadingView, new AnimUtils.AnimationCallback() {
        @Override
        public void onAnimationEnd() {
          errorView.setVisibility(View.VISIBLE);
          AnimUtils.fadeIn(errorView);
        }
      });
    } else {
      errorView.setVisibility(View.VISIBLE);
      AnimUtils.fadeIn(errorView);
    }
  }

  public final void onRefresh() {
    // With no connection, the spinner that the swipe started is stopped and nothing is loaded.
    if (!NetworkUtils.isConnected(getActivity())) {
      setRefreshing(false);
      return;
    }

    setRefreshing(true);

    // Offline mode has nothing to fetch, so the spinner simply stops after 1500 ms.
    if (Session.isOfflineMode()) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          setRefreshing(false);
        }
      }, 1500);
    } else {
      loadFromServer(true);
    }
  }

  public final void setRefreshing(final boolean refreshing) {
    // Turning the spinner off applies at once. Turning it on is posted to the view's queue, so it
    // runs after the work already queued there, such as a pending layout.
    if (!refreshing) swipeRefresh.setRefreshing(refreshing);
    else {
      swipeRefresh.post(new Runnable() {
        @Override
        public void run() {
          swipeRefresh.setRefreshing(refreshing);
        }
      });
    }
  }

  private void onItemClick(View view, StatisticsSummary item, int position) {
    if (firstLoad) firstLoad = false;
    if (!NetworkUtils.isConnected(getActivity())) return;
    // Row taps open the document list; the last argument tells it whether row 0 was tapped.
    start(DocumentListFragment.newInstance(new InboxItem(), statistics, item, type, position == 0));
  }

  public static StatisticsFragment newInstance(StatisticsData statistics, String id, String type, int convertStructureId) {
    StatisticsFragment fragment = new StatisticsFragment();
    Bundle args = new Bundle();
    // These keys must match the ones onCreate reads back.
    args.putParcelable("STATISTICS", statistics);
    args.putString("STRUCTURE_ID", id);
    args.putString("TYPE", type);
    args.putInt("CONVERT_STRUCTURE_ID", convertStructureId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // statistics has to be supplied, because setupToolbar dereferences it during onCreateView.
    if (getArguments() != null) {
      statistics = getArguments().getParcelable("STATISTICS");
      structureId = getArguments().getString("STRUCTURE_ID");
      type = getArguments().getString("TYPE");
      convertStructureId = getArguments().getInt("CONVERT_STRUCTURE_ID");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_structure_statistics, container, false);
    // setupToolbar runs before bindViews; no loading starts until onEnterAnimationEnd.
    setupToolbar(view);
    bindViews(view);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels the statistics request if one was started.
    if (call != null) call.cancel();
  }

  @Override
  public void onEnterAnimationEnd(Bundle savedInstanceState) {
    if (Session.isOfflineMode()) {
      loadFromCache();
    } else loadFromServer(false);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Runs the same reload as a pull-to-refresh, but without the connectivity check that onRefresh
    // makes.
    if (!firstLoad) {
      if (Session.isOfflineMode()) {
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            setRefreshing(false);
          }
        }, 1500);
      } else {
        loadFromServer(true);
      }
    }
  }
}

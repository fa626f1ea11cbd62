package unnamed;

import android.os.Build;
import android.os.Handler;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Schedules the two-step tips tour once the list has been laid out.
 */
public class TipsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final StatisticsFragment fragment;
    public final LinearLayoutManager manager;
    public TipsLayoutListener(StatisticsFragment fragment, LinearLayoutManager manager) {
      this.fragment = fragment;
      this.manager = manager;
    }

    @Override
    public void onGlobalLayout() {
      int width = StatisticsFragment.getRecyclerView(fragment).getWidth();
      int height = StatisticsFragment.getRecyclerView(fragment).getHeight();

      // The listener removes itself only once the list has a nonzero size. Until then it stays
      // registered and runs again. removeOnGlobalLayoutListener exists only from API 16.
      if (width > 0 && height > 0) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
          StatisticsFragment.getRecyclerView(fragment).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
          //noinspection deprecation
          StatisticsFragment.getRecyclerView(fragment).getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
      // Before the list has a size there are no rows to anchor the tips, and the tour is posted
      // only once, from the pass that removes the listener.
      else return;

      // More than two items are needed because the tips anchor to rows 1 and 2.
      if (StatisticsFragment.getItems(fragment).size() > 2) {
        new Handler().postDelayed(new TipsDelayedRunnable(this), 1500);
      }
    }
}

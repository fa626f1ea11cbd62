/*
 * Posted by TipsLayoutListener to show a two-step tour: first a tip anchored on row 1's statistics
 * view, then one anchored on row 2's count view.
 */
package unnamed;

public class TipsDelayedRunnable implements Runnable {
    public final TipsLayoutListener layoutListener;

    public TipsDelayedRunnable(TipsLayoutListener listener) {
      this.layoutListener = listener;
    }

    @Override
    public void run() {
      // If either row is not laid out, findViewByPosition returns null and the lookup throws; the
      // catch then prints the trace and skips the tour.
      try {
        TourSequence sequence = new TourSequence();
            sequence.add(StatisticsFragment.statisticsTooltip(layoutListener.fragment, layoutListener.manager.findViewByPosition(1).findViewById(R.id.statistics)))
                    .add(StatisticsFragment.countTooltip(layoutListener.fragment, layoutListener.manager.findViewByPosition(2).findViewById(R.id.statisticsCount)))
                    .show();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
}

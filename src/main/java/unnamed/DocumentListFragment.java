/*
 * Adds only a factory that opens InboxDetailFragment in statistics mode for one statistics row.
 */
package unnamed;

/** A statistics row's documents: InboxDetailFragment in statistics mode. */
public class DocumentListFragment extends InboxDetailFragment {
    public static InboxDetailFragment newInstance(Inbox inbox, StatisticsData statistics, StatisticItem summary,
                                                  String statisticsType, boolean isParent) {
        // The cast requires the StatisticsData instance to be an InboxFilter at run time.
        return newStatisticsInstance(inbox, (InboxFilter) statistics, summary, statisticsType, isParent);
    }
}

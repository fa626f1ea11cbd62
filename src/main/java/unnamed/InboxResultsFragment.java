/*
 * Opens the search results: the inbox and the five search values pass unchanged to
 * newSearchInstance, and its fragment is returned.
 */
package unnamed;

/** The search results: InboxDetailFragment in search mode. */
public class InboxResultsFragment extends InboxDetailFragment {
    public static InboxDetailFragment newInstance(Inbox inbox, String documentType, String referenceNumber,
                                                  String subject, String fromDate, String toDate) {
        return newSearchInstance(inbox, documentType, referenceNumber, subject, fromDate, toDate);
    }
}

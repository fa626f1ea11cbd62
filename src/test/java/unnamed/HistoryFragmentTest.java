/*
 * Opens the history screen for a document with docId 1 on the shared host and checks that the
 * served transfers fill the list and that the empty-state text is hidden.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest extends DocumentScreens {

    @Test
    public void listsTheDocumentsTransfersFromTheServer() throws Exception {
        Document document = new Gson().fromJson("{\"docId\":1}", Document.class);
        HistoryFragment history = HistoryFragment.newInstance(document);
        host.start(history);
        // Both the view and the list's adapter must exist before the list is read; the adapter
        // stays null until the fragment sets it.
        waitFor(() -> history.getView() != null
                && ((ListView) history.getView().findViewById(ae.selbetro.cts.R.id.list)).getAdapter() != null);
        ListView list = history.getView().findViewById(ae.selbetro.cts.R.id.list);
        assertTrue(list.getAdapter().getCount() > 0);
        TextView empty = history.getView().findViewById(ae.selbetro.cts.R.id.empty_text);
        assertEquals(android.view.View.GONE, empty.getVisibility());
    }
}

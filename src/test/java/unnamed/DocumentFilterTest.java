/*
 * Checks DocumentAdapter's filter when the row list ends with a null load-more row. Filtering by
 * "budget" must keep only the matching document, and a later updateItems must still set the
 * visible count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentFilterTest {

    @Test
    public void searchWhileTheLoadMoreRowShowsKeepsTheMatchesAndARefreshStillWorks() throws Exception {
        Gson gson = new Gson();
        Document budget = gson.fromJson("{\"subject\":\"Budget 2025\",\"referenceNumber\":\"A/1\"}", Document.class);
        Document leave = gson.fromJson("{\"subject\":\"Leave request\",\"referenceNumber\":\"A/2\"}", Document.class);
        // The trailing null is the load-more row.
        List<Document> rows = new ArrayList<>(Arrays.asList(budget, leave, null));
        DocumentAdapter adapter = new DocumentAdapter(RuntimeEnvironment.getApplication(), "Inbox", rows, 2);

        adapter.getFilter().filter("budget");
        // Results are published asynchronously. Polls up to 50 times, sleeping 20 ms and idling
        // the looper each time, about one second of real time, until one row is left.
        for (int i = 0; i < 50 && adapter.getItemCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, adapter.getItemCount());
        assertTrue(adapter.filteredItems.contains(budget));

        // After filtering, replacing the items with one document gives a count of one.
        adapter.updateItems(new ArrayList<>(Arrays.asList(leave)));
        assertEquals(1, adapter.getItemCount());
    }
}

/*
 * Checks the contact picker as it is used for CC. It opens with the CC chips' current selection
 * and must keep those contacts ticked, filter by the search text, and, on done, hand the whole
 * selection back with the selection type it was given. The host must then show its Screen again.
 * settle alternates main-looper time with real sleeps, so that filtering and fragment transactions
 * posted from other threads complete.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import ae.selbetro.everteammaterialchips.ChipsInput;
import android.os.Looper;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {

    /**
     * Twenty rounds of 100 ms of looper time and 20 ms of real sleep: two seconds of looper time
     * and about 400 ms of real time. An interrupt becomes an assertion failure.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void ccPickerKeepsTheChipsTicksMoreAndFiltersPastAContactWithoutEmail() {
        FragmentStackTest.Host host = Robolectric.buildActivity(FragmentStackTest.Host.class).setup().get();
        settle();
        Contact2 ali = new Contact2("1", null, "Ali Hassan", "ali@example.ae");
        // Sara has no email, and the filter has to pass over her without failing.
        Contact2 sara = new Contact2("2", null, "Sara Khan", null);
        Contact2 omar = new Contact2("3", null, "Omar Saleh", "omar@example.ae");
        List<Contact2> contacts = Arrays.asList(ali, sara, omar);
        ChipsInput ccInput = new ChipsInput(host);
        // Ali is already a chip, so the picker opens with him ticked.
        ccInput.addChip(ali);

        List<Object> picked = new ArrayList<>();
        ContactSelectFragment picker = ContactSelectFragment.newInstance(contacts, ccInput.getSelectedChipList(), null, true);
        // Whatever type is set comes back unchanged as the listener's first argument.
        picker.setSelectionType(6000);
        picker.setListener((type, selection) -> {
            picked.add(type);
            picked.add(selection);
        });
        host.start(picker);
        settle();

        ((EditText) picker.getView().findViewById(ae.selbetro.cts.R.id.search_input)).setText("om");
        settle();
        RecyclerView list = picker.getView().findViewById(ae.selbetro.cts.R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        // Ticking Omar adds him to the kept Ali, and done sends both to the listener.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(ae.selbetro.cts.R.id.click_target).performClick();
        picker.getView().findViewById(ae.selbetro.cts.R.id.done_button).performClick();
        settle();

        assertEquals(6000, picked.get(0));
        ccInput.clearChips();
        // The returned list is copied and replaces the chips, which must then be Ali and Omar in
        // that order.
        ArrayList chips = new ArrayList<>((List) picked.get(1));
        ccInput.addAllChips(chips);
        assertEquals(Arrays.asList(ali, omar), ccInput.getSelectedChipList());
        assertSame(host.findFragment(FragmentStackTest.Screen.class), host.getTopFragment());
    }
}

/*
 * Keeps the matches in shown, the list the adapter reads, so filter and close rewrite that list
 * and then call notifyDataSetChanged. The view starts hidden and hides whenever shown is empty.
 */
package ae.selbetro.everteammaterialchips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ChipItem;

/** The suggestions under a ChipsInput: the items whose label or info contains the typed text. */
public class FilterableListView extends ListView {
    private final List<ChipItem> shown = new ArrayList<>();
    private final ArrayAdapter<ChipItem> adapter;

    public FilterableListView(Context context) {
        super(context);
        // super fills text1 with the item's toString, which is then overwritten by the label;
        // text2 gets the info.
        adapter = new ArrayAdapter<ChipItem>(context, android.R.layout.simple_list_item_2, android.R.id.text1, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ChipItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getLabel());
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.getInfo());
                return row;
            }
        };
        setAdapter(adapter);
        setVisibility(GONE);
    }

    /** Shows the items of all that match text and are not in excluded; hides when none does. */
    public void filter(List<? extends ChipItem> all, List<? extends ChipItem> excluded, CharSequence text) {
        // Trimmed and lower-cased with Locale.ROOT, so "  ALI " matches a label "Alia"; blank text
        // shows nothing.
        String query = text.toString().trim().toLowerCase(Locale.ROOT);
        shown.clear();
        if (!query.isEmpty()) {
            for (ChipItem item : all) {
                // Exclusion uses equals against the selected items.
                if (!excluded.contains(item) && (contains(item.getLabel(), query) || contains(item.getInfo(), query)))
                    shown.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        setVisibility(shown.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * Positions count within the filtered list, not the full one.
     */
    public ChipItem getShownItem(int position) {
        return shown.get(position);
    }

    public void close() {
        shown.clear();
        adapter.notifyDataSetChanged();
        setVisibility(GONE);
    }

    /**
     * A null label or info never matches.
     */
    private static boolean contains(String value, String query) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(query);
    }
}

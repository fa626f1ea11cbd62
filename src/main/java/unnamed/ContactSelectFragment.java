/*
 * newInstance builds a single list of contacts followed by groups, and stores the preselected chip
 * ids as strings. onCreateView wraps a copy of that list in an adapter, ticks the preselected
 * rows, and wires taps, search and Done. Every choice goes through deliver, which passes on the
 * selectionType, so setSelectionType and setListener must be called before the user picks.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ae.selbetro.cts.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The contact picker over ItemListAdapter: the contacts (or, given groups, the structures) with a
 * search box. With one choice a tap returns that Contact2; with several, taps toggle (the given
 * selection starts ticked) and Done returns the new list. The listener gets the selection type
 * set by the opener; the picker then closes.
 */
public class ContactSelectFragment extends BaseFragment {

    public interface SelectionListener {
        void onSelected(int selectionType, Object picked);
    }

    /**
     * Contacts come first and groups are appended after them; the preselection loop ticks rows by
     * their index in this order.
     */
    private final List<Contact2> contacts = new ArrayList<>();
    /**
     * Ids are kept as strings so that chips with any id type can be matched against contacts by
     * toString; duplicate ids collapse into one.
     */
    private final Set<String> preselected = new HashSet<>();
    private boolean multiple;
    private int selectionType;
    private SelectionListener listener;
    public ItemListAdapter adapter;

    /**
     * Each element of selected must be a ChipItem with a non-null id, or the cast or the toString
     * call throws.
     */
    public static ContactSelectFragment newInstance(List<Contact2> contacts, List<?> selected, List<Structure> groups, boolean multiple) {
        ContactSelectFragment fragment = new ContactSelectFragment();
        if (contacts != null)
            fragment.contacts.addAll(contacts);
        if (groups != null) {
            for (Structure group : groups)
                fragment.contacts.add(new Contact2(group.getId(), null, group.getName(), null));
        }
        if (selected != null) {
            for (Object chip : selected)
                fragment.preselected.add(((ChipItem) chip).getId().toString());
        }
        fragment.multiple = multiple;
        return fragment;
    }

    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_select, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_select_contact);
        initToolbarNav(toolbar);

        // The adapter gets its own copy, so filtering it leaves the contacts list unchanged.
        adapter = new ItemListAdapter(getActivity(), new ArrayList<>(contacts), ItemAnimation.FADE_IN);
        for (int i = 0; i < contacts.size(); i++) {
            Contact2 contact = contacts.get(i);
            if (preselected.contains(contact.getId().toString()))
                adapter.toggleSelection(i, Integer.parseInt(contact.getId().toString()), contact);
        }
        adapter.setListener(new ItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Contact2 contact, int position) {
                // In single mode a tap ends the picker at once; in multiple mode it only flips the
                // row.
                if (multiple)
                    adapter.toggleSelection(position, Integer.parseInt(contact.getId().toString()), contact);
                else
                    deliver(contact);
            }

            @Override
            public void onItemLongClick(View v, Contact2 contact, int position) {
                // A long press acts exactly like a tap.
                onItemClick(v, contact, position);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        ((EditText) view.findViewById(R.id.search_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters the adapter.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button done = view.findViewById(R.id.done_button);
        // Done appears only in multiple mode, since single mode delivers on the tap itself.
        done.setVisibility(multiple ? View.VISIBLE : View.GONE);
        // The listener receives a copy of the selection, not the adapter's own list.
        done.setOnClickListener(v -> deliver(new ArrayList<>(adapter.getSelectedList())));
        return view;
    }

    private void deliver(Object picked) {
        // With no listener the choice is dropped, but the picker still closes.
        if (listener != null)
            listener.onSelected(selectionType, picked);
        pop();
    }
}

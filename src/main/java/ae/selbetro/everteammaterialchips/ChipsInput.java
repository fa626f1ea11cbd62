/*
 * Keeps two parallel records of the chosen items: the selected list and the chip views in
 * chipGroup, one per item in the same order, so a position in one is the position in the other.
 * All changes go through addChip and removeChip, which keep both in step and then tell both kinds
 * of listener the new count. Typing refilters the suggestions against the filterable list minus
 * what is selected, so a chosen item is not offered again.
 */
package ae.selbetro.everteammaterialchips;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.Chip;
import unnamed.ChipItem;
import unnamed.Contact2;

/**
 * A field of chips: the chosen contacts as chips, a text box under them, and a suggestion list
 * that typing filters from the filterable list; tapping a suggestion adds it as a chip. With
 * showMultipleChip off it holds one chip, which each new one replaces.
 */
public class ChipsInput extends LinearLayout {

    /**
     * Both kinds get the same events, Listener ones first; they differ only in the chip type that
     * the add and remove callbacks take.
     */
    public interface Listener {
        void onChipAdded(ChipItem chip, int newSize);

        void onChipRemoved(ChipItem chip, int newSize);

        void onTextChanged(CharSequence text);
    }

    public interface ChipsListener {
        void onChipAdded(Chip chip, int newSize);

        void onChipRemoved(Chip chip, int newSize);

        void onTextChanged(CharSequence text);
    }

    /**
     * Kept in chipGroup's child order; removeChip relies on that to remove the view at the item's
     * index.
     */
    private final List<Contact2> selected = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<ChipsListener> chipsListeners = new ArrayList<>();
    /**
     * Not copied: changes made later to the list given to setFilterableList show at the next
     * keystroke.
     */
    private List<? extends ChipItem> filterableList = new ArrayList<>();
    private final ChipGroup chipGroup;
    private final EditText editText;
    private final FilterableListView mFilterableListView;
    /**
     * These three are read only when a chip is created, so changing them leaves existing chips as
     * they are.
     */
    private ColorStateList chipBackground;
    private boolean chipDeletable = true;
    private boolean showMultipleChip = true;

    public ChipsInput(Context context) {
        this(context, null);
    }

    public ChipsInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children stack in the order they are added: chips, then the text box, then the
        // suggestions.
        setOrientation(VERTICAL);
        chipGroup = new ChipGroup(context);
        editText = new EditText(context);
        mFilterableListView = new FilterableListView(context);
        addView(chipGroup);
        addView(editText);
        addView(mFilterableListView);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including the clear after a suggestion tap, where the
                // empty text hides the list.
                mFilterableListView.filter(filterableList, selected, s);
                for (Listener l : listeners)
                    l.onTextChanged(s);
                for (ChipsListener l : chipsListeners)
                    l.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mFilterableListView.setOnItemClickListener((parent, view, position, id) -> {
            // The item is fetched before the text is cleared, because setText("") refilters and
            // empties the shown list, after which this position would point nowhere.
            addChip(mFilterableListView.getShownItem(position));
            editText.setText("");
        });
    }

    public void setChipDetailedBackgroundColor(ColorStateList color) {
        chipBackground = color;
    }

    public void setChipDeletable(boolean deletable) {
        chipDeletable = deletable;
    }

    /**
     * Sets the same flag as setChipDeletable.
     */
    public void setChipDetailedDeletable(boolean deletable) {
        chipDeletable = deletable;
    }

    public void setShowMultipleChip(boolean showMultiple) {
        showMultipleChip = showMultiple;
    }

    /**
     * View.setEnabled does not pass down to children, so the text box and chip group are set here
     * by hand.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        chipGroup.setEnabled(enabled);
    }

    public void setFilterableList(List<? extends ChipItem> list) {
        filterableList = list;
    }

    /**
     * Adds rather than replaces: each call registers one more Listener.
     */
    public void setChipsListener(Listener listener) {
        listeners.add(listener);
    }

    public void addChipsListener(ChipsListener listener) {
        chipsListeners.add(listener);
    }

    public void addChip(Object id, Drawable icon, String label, String info) {
        addChip(new Contact2(id, icon, label, info));
    }

    /**
     * An item that is not a Contact2 is copied into one; the copy, not the item, is what selected
     * holds and listeners receive.
     */
    public void addChip(ChipItem item) {
        Contact2 contact = item instanceof Contact2 ? (Contact2) item
                : new Contact2(item.getId(), item.getAvatarDrawable(), item.getLabel(), item.getInfo());
        // In single mode the old chip's removal is reported first, so listeners see size 0 and
        // then size 1.
        if (!showMultipleChip)
            clearChips();
        // No duplicate check here; the suggestions avoid repeats only by leaving out selected
        // items.
        selected.add(contact);
        com.google.android.material.chip.Chip view = new com.google.android.material.chip.Chip(getContext());
        view.setText(contact.getLabel());
        view.setChipIcon(contact.getAvatarDrawable());
        if (chipBackground != null) {
            view.setChipBackgroundColor(chipBackground);
            // White text goes only with a custom background; without one the chip keeps its
            // default colors.
            view.setTextColor(Color.WHITE);
        }
        view.setCloseIconVisible(chipDeletable);
        // The close icon removes by this contact, which removeChip finds by equals.
        view.setOnCloseIconClickListener(v -> removeChip(contact));
        view.setTag(contact);
        chipGroup.addView(view);
        for (Listener l : listeners)
            l.onChipAdded(contact, selected.size());
        for (ChipsListener l : chipsListeners)
            l.onChipAdded(contact, selected.size());
    }

    public void selectContact(Contact2 contact) {
        addChip(contact);
    }

    public void addAllChips(ArrayList<? extends ChipItem> items) {
        for (ChipItem item : items)
            addChip(item);
    }

    public void removeChip(Chip chip) {
        // indexOf uses equals; an item that is not selected is ignored and no callbacks run.
        int index = selected.indexOf(chip);
        if (index < 0)
            return;
        selected.remove(index);
        chipGroup.removeViewAt(index);
        for (Listener l : listeners)
            l.onChipRemoved(chip, selected.size());
        for (ChipsListener l : chipsListeners)
            l.onChipRemoved(chip, selected.size());
    }

    public void clearChips() {
        // Removes from the end, so listeners see the size count down, e.g. three chips give 2,
        // then 1, then 0.
        while (!selected.isEmpty())
            removeChip(selected.get(selected.size() - 1));
    }

    /** A copy: removing chips while walking it removes them all. */
    public List<Contact2> getSelectedChipList() {
        return new ArrayList<>(selected);
    }

    /**
     * Gives callers the suggestion list itself, for example to hide it with close().
     */
    public FilterableListView getmFilterableListView() {
        return mFilterableListView;
    }
}

/*
 * RecyclerView adapter for Contact2 rows with text filtering and multi-selection. allItems is the
 * source list and filteredItems is what gets bound. The Filter builds its result off the main
 * thread, and publishResults swaps the result in. Selection is keyed by contact id, parsed from
 * getId().toString(), in selectedStates, and selectedItems holds the same contacts in parallel.
 * toggleSelection updates both and rebinds one row. Rows animate the first time each position
 * appears, with a position-based delay until the first scroll.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.easing.R;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {
    /**
     * This is the highest position animated so far. A row animates only when its position is above
     * it, so rows that scroll back into view don't replay the animation.
     */
    public int lastAnimatedPosition = -1;
    public Context context;
    public List<Contact2> allItems;
    public List<Contact2> filteredItems;
    /**
     * The keys are contact ids, not adapter positions. Only true values are stored, because
     * unselecting deletes the key.
     */
    public SparseBooleanArray selectedStates;
    public OnItemClickListener listener;
    public int animationType = 0;
    /**
     * This is switched off on the first scroll state change and never switched back on; after
     * that, animateItem passes -1 instead of the position.
     */
    public boolean animationEnabled = true;
    /**
     * Holds the last id given to toggleSelection. updateSelectionState resets it to -1 when it
     * binds that id.
     */
    public int selectedPosition = -1;
    public List<Contact2> selectedItems = new ArrayList<Contact2>();

    public ItemListAdapter(Context context, List<Contact2> items, int animationType) {
        this.context = context;
        this.allItems = items;
        // Both fields start as the same list object, so a change through one shows in the other
        // until a filter publishes a new list.
        this.filteredItems = items;
        this.animationType = animationType;
        this.selectedStates = new SparseBooleanArray();
    }

    public static boolean setAnimationEnabled(ItemListAdapter itemListAdapter, boolean bl) {
        itemListAdapter.animationEnabled = bl;
        return bl;
    }

    public static List allItemsOf(ItemListAdapter itemListAdapter) {
        return itemListAdapter.allItems;
    }

    public static List filteredItemsOf(ItemListAdapter itemListAdapter) {
        return itemListAdapter.filteredItems;
    }

    public static List setFilteredItems(ItemListAdapter itemListAdapter, List list) {
        itemListAdapter.filteredItems = list;
        return list;
    }

    public static OnItemClickListener listenerOf(ItemListAdapter itemListAdapter) {
        return itemListAdapter.listener;
    }

    public List<Contact2> getSelectedList() {
        return this.selectedItems;
    }

    /**
     * This counts selected ids; since unselecting deletes the key, the size equals the number of
     * selected contacts.
     */
    public int getSelectedCount() {
        return this.selectedStates.size();
    }

    public final void resetSelectedPosition() {
        this.selectedPosition = -1;
    }

    /**
     * For example, with lastAnimatedPosition 4, binding position 5 animates it and raises the mark
     * to 5, while binding position 3 later does nothing.
     */
    public final void animateItem(View view, int position) {
        if (position > this.lastAnimatedPosition) {
            int delayIndex = this.animationEnabled ? position : -1;
            ItemAnimation.animate(view, delayIndex, this.animationType);
            this.lastAnimatedPosition = position;
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Here position is the contact id passed by onBindViewHolder, not an adapter position.
     * Whichever of the two layouts matches that id's state is shown, and the other is hidden.
     */
    public final void updateSelectionState(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder)holder;
        if (this.selectedStates.get(position, false)) {
            itemHolder.unselectedLayout.setVisibility(8);
            itemHolder.selectedLayout.setVisibility(0);
            if (this.selectedPosition == position) {
                this.resetSelectedPosition();
            }
        } else {
            itemHolder.selectedLayout.setVisibility(8);
            itemHolder.unselectedLayout.setVisibility(0);
            if (this.selectedPosition == position) {
                this.resetSelectedPosition();
            }
        }
    }

    /**
     * pos goes to notifyItemChanged, while id keys the selection state. selectedItems and selectedStates are
     * updated together.
     */
    public void toggleSelection(int pos, int id, Contact2 contact) {
        // For example, toggling id 12 twice first adds the contact and key 12 and then removes
        // both, so getSelectedCount ends where it started.
        this.selectedPosition = id;
        if (this.selectedStates.get(id, false)) {
            this.selectedStates.delete(id);
            // List.remove(Object) drops only the first element equal to contact.
            this.selectedItems.remove((Object)contact);
        } else {
            this.selectedItems.add(contact);
            this.selectedStates.put(id, true);
        }
        // Only the row at pos is rebound, which runs updateSelectionState again for it.
        this.notifyItemChanged(pos);
    }

    /**
     * Selection is cleared, allItems and filteredItems are reloaded from items, and every row is
     * redrawn.
     */
    public void replaceItems(List<Contact2> items) {
        this.allItems.clear();
        this.filteredItems.clear();
        this.selectedItems.clear();
        this.selectedStates.clear();
        this.allItems.addAll(items);
        // both fields may point at the same list
        if (this.filteredItems != this.allItems) {
            this.filteredItems.addAll(items);
        }
        this.notifyDataSetChanged();
    }

    // A null name or subtitle (a contact without an email) matches nothing.
    private static boolean contains(String value, String query) {
        // This is a substring test that ignores case, lower-casing both strings in the default
        // locale.
        return value != null && value.toLowerCase().contains(query.toLowerCase());
    }

    @Override
    public int getItemCount() {
        return this.filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter(){

            @Override
            public Filter.FilterResults performFiltering(CharSequence charSequence) {
                // Empty text returns allItems itself. Any other text builds a new list in the
                // order of allItems. For example, the query "an" keeps a row whose name or
                // subtitle contains "an", "AN" or "An".
                String charString = charSequence.toString();
                // Worked out here, off the main thread; the adapter's list changes in publishResults.
                List<Contact2> result;
                if (charString.isEmpty()) {
                    result = ItemListAdapter.this.allItems;
                } else {
                    ArrayList filteredList = new ArrayList();
                    for (Contact2 row : ItemListAdapter.this.allItems) {
                        if (!contains(row.getName(), charString) && !contains(row.getSubtitle(), charString)) continue;
                        filteredList.add(row);
                    }
                    result = filteredList;
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // The published list replaces filteredItems. After an empty query it is allItems
                // itself, so both fields share one list again.
                ItemListAdapter.this.filteredItems = (ArrayList)filterResults.values;
                ItemListAdapter.this.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Any scroll state change, starting with the first drag, turns off the position delay for
        // rows bound after it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                ItemListAdapter.setAnimationEnabled(ItemListAdapter.this, false);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder)holder;
        final Contact2 contact = this.filteredItems.get(position);
        // initialsLength is 1 when the subtitle is non-empty. Then the name and subtitle go into
        // two text views with one avatar image. Otherwise the name goes into singleText and a
        // different image is loaded.
        int initialsLength = contact.getSubtitle() != null && contact.getSubtitle().length() > 0 ? 1 : 0;
        if (initialsLength != 0) {
            itemHolder.singleText.setVisibility(8);
            itemHolder.titleText.setVisibility(0);
            itemHolder.subtitleText.setVisibility(0);
            itemHolder.titleText.setText((CharSequence)contact.getName());
            itemHolder.subtitleText.setText((CharSequence)contact.getSubtitle());
            AppUtils.loadImage((Context)this.context, (ImageView)itemHolder.avatar, (int)2131230838);
        } else {
            itemHolder.titleText.setVisibility(8);
            itemHolder.subtitleText.setVisibility(8);
            itemHolder.singleText.setVisibility(0);
            itemHolder.singleText.setText((CharSequence)contact.getName());
            AppUtils.loadImage((Context)this.context, (ImageView)itemHolder.avatar, (int)2131230839);
        }
        // setImageTintList exists only from API 21, so on older devices the icon keeps its own
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemHolder.iconImage.setImageTintList(ColorStateList.valueOf((int)Session.getThemeColor()));
        }
        itemHolder.rippleLayout.setRippleColor(AppUtils.adjustAlpha(Session.getThemeColor(), 0.3f));
        // Activation follows the selection of this contact's id. A non-numeric id makes parseInt
        // throw NumberFormatException during binding.
        itemHolder.clickTarget.setActivated(this.selectedStates.get(Integer.parseInt(contact.getId().toString()), false));
        // position is captured when the row is bound and is the index in filteredItems. It is
        // passed to the listener together with the contact.
        itemHolder.clickTarget.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (ItemListAdapter.listenerOf(ItemListAdapter.this) != null) {
                    ItemListAdapter.listenerOf(ItemListAdapter.this).onItemClick(v, contact, position);
                }
            }
        });
        // The long click is consumed only when a listener is set. Without one the handler returns
        // false, so the event isn't marked as handled.
        itemHolder.clickTarget.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
                if (ItemListAdapter.listenerOf(ItemListAdapter.this) == null) {
                    return false;
                }
                ItemListAdapter.listenerOf(ItemListAdapter.this).onItemLongClick(v, contact, position);
                return true;
            }
        });
        // Selection is looked up by id, so a selected contact shows as selected at whatever
        // position the filter puts it.
        this.updateSelectionState(holder, Integer.parseInt(contact.getId().toString()));
        this.animateItem(holder.itemView, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from((Context)parent.getContext()).inflate(2131558477, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Both callbacks get the clicked view, the contact and its position in the filtered list.
     */
    public static interface OnItemClickListener {
        public void onItemClick(View view, Contact2 contact, int position);

        public void onItemLongClick(View view, Contact2 contact, int position);
    }

    /**
     * Finds each child view once for each row view, so rebinding reuses the references.
     */
    public class ItemViewHolder
    extends RecyclerView.ViewHolder {
        public View clickTarget;
        public TextView titleText;
        public TextView singleText;
        public TextView subtitleText;
        public ImageView iconImage;
        public ImageView avatar;
        public RelativeLayout selectedLayout;
        public RelativeLayout unselectedLayout;
        public MaterialRippleLayout rippleLayout;

        public ItemViewHolder(View view) {
            super(view);
            this.titleText = (TextView)view.findViewById(2131362306);
            this.singleText = (TextView)view.findViewById(2131362017);
            this.subtitleText = (TextView)view.findViewById(2131362052);
            this.iconImage = (ImageView)view.findViewById(2131362419);
            this.avatar = (ImageView)view.findViewById(R.id.image);
            this.selectedLayout = (RelativeLayout)view.findViewById(2131362206);
            this.unselectedLayout = (RelativeLayout)view.findViewById(2131362207);
            this.clickTarget = view.findViewById(2131362209);
            this.rippleLayout = (MaterialRippleLayout)view.findViewById(2131362220);
        }
    }

}

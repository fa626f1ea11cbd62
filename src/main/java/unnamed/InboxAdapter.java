/*
 * Binds the user's inboxes to item_inbox rows in a RecyclerView. It keeps its own copy of the
 * list, which updateItems replaces wholesale. Language, theme colour and icon names are read at
 * bind time, so a full refresh picks up changes to them. Clicks go to the one listener set by
 * setOnItemClickListener, and each position plays ItemAnimation's entrance once as it first
 * appears.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import ae.selbetro.cts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's inboxes: each row shows the inbox's icon (a drawable named by the inbox,
 * "ic_delegate", "delegateinbox.png" ...), its name in the app's language and its count.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, Inbox inbox, int position);
    }

    private final Context context;
    private final List<Inbox> items = new ArrayList<>();
    private final int animationType;
    private boolean animate;
    /**
     * Highest position animated so far; -1 means none, so row 0 animates next.
     */
    private int lastAnimatedPosition = -1;
    private OnItemClickListener listener;

    public InboxAdapter(Context context, List<Inbox> items, int animationType, boolean animate) {
        this.context = context;
        // A null list gives an empty adapter. The rows are copied, so later changes to the
        // caller's list show only through updateItems.
        if (items != null)
            this.items.addAll(items);
        this.animationType = animationType;
        this.animate = animate;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the new list; animate replays the rows' entrance. */
    public void updateItems(List<Inbox> items, boolean animate) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        this.animate = animate;
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Inbox inbox = items.get(position);
        holder.name.setText(Prefs.isArabic() ? inbox.getNameAr() : inbox.getNameEn());
        holder.count.setText(UiUtils.formatAmount(String.valueOf(inbox.getCount())));
        holder.count.setTextColor(Prefs.getThemeColor());
        // Drawable names carry no extension, so "delegateinbox.png" becomes "delegateinbox".
        // getIdentifier returns 0 for a name with no drawable, and that case falls back to
        // ic_inbox.
        String icon = inbox.getIcon() == null ? "" : inbox.getIcon().replaceFirst("\\.png$", "");
        int drawable = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        holder.icon.setImageResource(drawable != 0 ? drawable : R.drawable.ic_inbox);
        holder.ripple.setRippleColor(ColorHelper.adjustAlpha(Prefs.getThemeColor(), 0.3f));
        // The position is looked up when the click happens, not when the row is bound, since rows
        // can move after binding. The listener is also read then, so one set later still applies.
        holder.container.setOnClickListener(v -> {
            if (listener != null)
                listener.onItemClick(v, inbox, holder.getAdapterPosition());
        });
        // Scrolling back rebinds lower positions, which fail this test and don't animate again.
        // Example: after rows 0 to 5 animate, rebinding row 3 is skipped and row 6 animates.
        // updateItems resets the mark so a new list replays.
        if (animate && position > lastAnimatedPosition) {
            ItemAnimation.animate(holder.itemView, position, animationType);
            lastAnimatedPosition = position;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final View container;
        final ImageView icon;
        final TextView name, count;
        final MaterialRippleLayout ripple;

        ViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            icon = view.findViewById(R.id.iconImage);
            name = view.findViewById(R.id.nameText);
            count = view.findViewById(R.id.countText);
            ripple = view.findViewById(R.id.ripple);
        }
    }
}

/*
 * Keeps its own copy of the rows, so changes to the caller's list show only after updateItems,
 * which replaces the copy and rebinds every row. Each bind sets the name and the grouped count,
 * wires both click handlers, and animates a row only the first time its position is reached. The
 * listeners are read at tap time, so setting them after binding still takes effect.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ae.selbetro.cts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A structure's statistics: each row shows a structure and its document count. A tap on the
 * structure goes to the item listener (the structures under it), a tap on the count to the row
 * listener (its documents).
 */
public class StatisticsAdapter extends RecyclerView.Adapter<StatisticsAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, StatisticsSummary item, int position);
    }

    /**
     * The adapter's own list; passing null to the constructor or to updateItems leaves it empty.
     */
    private final List<StatisticsSummary> items = new ArrayList<>();
    private final int animationType;
    /**
     * The highest position animated so far; it starts at -1 so that position 0 animates on its
     * first bind.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Either listener may be null, and a tap on its view is then ignored.
     */
    private OnItemClickListener itemListener, rowListener;

    public StatisticsAdapter(Context context, List<StatisticsSummary> items, int animationType) {
        if (items != null)
            this.items.addAll(items);
        this.animationType = animationType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
    }

    public void setOnRowClickListener(OnItemClickListener listener) {
        rowListener = listener;
    }

    public void updateItems(List<StatisticsSummary> items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        // lastAnimatedPosition is not reset here, so after an update, rows at positions already
        // reached appear without animation.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistics, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StatisticsSummary item = items.get(position);
        holder.name.setText(item.getKey());
        // formatAmount groups the digits, so "12345" shows as "12,345", while a count that is not
        // a whole number shows as it is.
        holder.count.setText(UiUtils.formatAmount(item.getCount()));
        holder.count.setTextColor(Prefs.getThemeColor());
        // The handlers report getAdapterPosition at tap time, which can differ from the bound
        // position if rows have moved since binding.
        holder.name.setOnClickListener(v -> {
            if (itemListener != null)
                itemListener.onItemClick(v, item, holder.getAdapterPosition());
        });
        holder.count.setOnClickListener(v -> {
            if (rowListener != null)
                rowListener.onItemClick(v, item, holder.getAdapterPosition());
        });
        // Only rows beyond the furthest animated one animate, so scrolling back up shows rows
        // without animation.
        if (position > lastAnimatedPosition) {
            ItemAnimation.animate(holder.itemView, position, animationType);
            lastAnimatedPosition = position;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, count;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.statistics);
            count = view.findViewById(R.id.statisticsCount);
        }
    }
}

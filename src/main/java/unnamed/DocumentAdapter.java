/*
 * Lists Document rows in a RecyclerView, where a null entry in the list appears as a progress row,
 * and filters them by text. items holds the full list and filteredItems holds what is shown. The
 * Filter from getFilter scans items off the UI thread, and publishResults swaps filteredItems and
 * rebinds everything. Binding styles each row by read state, status, attachments, priority, flag
 * and inbox type, and forwards clicks to the OnItemClickListener. An entry animation plays once
 * per position, in increasing order, and the delay index is dropped after the first scroll-state
 * change.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ae.selbetro.cts.R;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Used for colour resources when binding rows and when tinting the progress spinner.
     */
    public Context context;
    public OnItemClickListener itemClickListener;


    /**
     * Both fields start as the same list object, and they become so again after updateItems or an
     * empty filter query.
     */
    public List<Document> items, filteredItems;
    public String inboxType;

    /**
     * getItemViewType returns these codes, and onCreateViewHolder picks a layout from them.
     */
    public final int TYPE_ITEM = 0;
    public final int TYPE_PROGRESS = 1;
    /**
     * Highest position already animated; starting at -1 lets position 0 animate.
     */
    public int lastAnimatedPosition = -1;
    public int animationType = 0;
    /**
     * Set to false on the first scroll-state change, and the shown code never sets it back to
     * true.
     */
    public boolean animationsEnabled = true;

    public DocumentAdapter(Context context, String inboxType, List<Document> items, int animationType) {
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        this.inboxType = inboxType;
        this.animationType = animationType;
    }

    /**
     * Only positions past the highest one animated so far animate, so scrolling back does not
     * replay them. For example, once 0 to 5 have animated, binding 3 does nothing and binding 6
     * animates and records 6.
     */
    public final void animateItem(View v, int position){
        if (position > lastAnimatedPosition) {
            // While animations are enabled the position is passed as the delay index; otherwise
            // -1 is passed.
            int delayIndex = animationsEnabled ? position : -1;
            ItemAnimation.animate(v, delayIndex, animationType);
            lastAnimatedPosition = position;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Document data, int position);
    }

    /**
     * The lists currently held are emptied before being replaced, and a list passed in earlier is
     * held, not copied, so the caller's copy is emptied too. Any active filter result is dropped,
     * because both fields then point at the new list.
     */
    public void updateItems(List<Document> items){
        this.items.clear();
        this.filteredItems.clear();

        this.items = items;
        this.filteredItems = items;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null shown list counts as zero rows.
        return filteredItems == null ? 0 : filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                List<Document> result;

                // An empty query returns the full items list itself rather than a copy.
                if (charString.isEmpty()){
                    // No filtering applied
                    result = items;
                }else{

                    // Applying Filteration
                    ArrayList<Document> tmpFilteredList = new ArrayList<>();

                    for (Document row: items){
                        // The load-more row (null) matches no query.
                        if (row == null) continue;
                        // A case-insensitive substring test on six fields, where one match is
                        // enough. For example, the query "ab" keeps a row whose subject is "Lab
                        // Report".
                        if (row.getSubject().toLowerCase().contains(charString.toLowerCase())
                                || row.getSenderName().toLowerCase().contains(charString.toLowerCase())
                                || row.getSenderNameAr().toLowerCase().contains(charString.toLowerCase())
                                || row.getRecipientName().toLowerCase().contains(charString.toLowerCase())
                                || row.getRecipientNameAr().toLowerCase().contains(charString.toLowerCase())
                                || row.getFileRef().toLowerCase().contains(charString.toLowerCase()))
                            tmpFilteredList.add(row);
                    }

                    // android.widget.Filter runs performFiltering off the UI thread, so
                    // filteredItems is assigned only in publishResults, on the UI thread.
                    result = tmpFilteredList;
                }

                // Only values is set; count is left at its default.
                FilterResults filterResults = new FilterResults();

                filterResults.values = result;

                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list and rebinds every row, since no finer change
                // notification is sent.
                filteredItems = (ArrayList<Document>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes a progress row; with [doc, doc, null], position 2 is TYPE_PROGRESS.
        return filteredItems.get(position) != null ? TYPE_ITEM : TYPE_PROGRESS;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Any scroll-state change turns off the per-position delay for rows animated later.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animationsEnabled = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            ItemViewHolder viewHolder = (ItemViewHolder)holder;

            // Only non-null entries reach this branch, because null entries get a
            // ProgressViewHolder.
            Document itemData = filteredItems.get(position);

            int color = AppSettings.getThemeColor();
            String status = itemData.getStatus();
            boolean isRead = itemData.isRead();
            String Subject = itemData.getSubject();
            String FileRef = itemData.getFileRef();
            String Description = itemData.getDescription();
            String Primarybody = "";
            String statusText;
            // Only the displayed status text is localised; the "CCed" check below reads the
            // untranslated status.
            statusText = AppSettings.isArabic() ? itemData.getStatusAr() : itemData.getStatus();


            // Both branches set a style because holders are reused, and a recycled bold row would
            // otherwise keep its bold text.
            if (!isRead){
                viewHolder.mainText.setTypeface(viewHolder.mainText.getTypeface(), Typeface.BOLD);
                viewHolder.subText.setTypeface(viewHolder.subText.getTypeface(), Typeface.BOLD);
                viewHolder.titleText.setTypeface(viewHolder.titleText.getTypeface(), Typeface.BOLD);
                viewHolder.nameText.setTypeface(viewHolder.nameText.getTypeface(), Typeface.BOLD);

            }else {
                viewHolder.mainText.setTypeface(viewHolder.mainText.getTypeface(), Typeface.NORMAL);
                viewHolder.subText.setTypeface(viewHolder.subText.getTypeface(), Typeface.NORMAL);
                viewHolder.titleText.setTypeface(viewHolder.titleText.getTypeface(), Typeface.NORMAL);
                viewHolder.nameText.setTypeface(viewHolder.nameText.getTypeface(), Typeface.NORMAL);

            }

            // Rows with status "CCed", in any letter case, get the light yellow background and all
            // others get white, which also resets recycled holders.
            if (status.equalsIgnoreCase("CCed")){
                viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.LIGHT_YELLOW_BACKGROUND));
            }else{
                viewHolder.container.setBackgroundColor(Color.WHITE);
            }

            // The badge shows when either the attachment or the linked-file string is non-null and
            // non-empty.
            viewHolder.badgeImage.setVisibility((itemData.getAttachment() != null && itemData.getAttachment().length() > 0) || (itemData.getLinkedFile() != null && itemData.getLinkedFile().length() > 0)?View.VISIBLE:View.GONE);
            // Shown only when the priority value equals 3.
            viewHolder.iconImage.setVisibility(itemData.getPriority()==3 ?View.VISIBLE:View.GONE);
            // A flag that is blank after trimming hides the flag image.
            viewHolder.flagImage.setVisibility(itemData.getFlag().trim().equals("")  ? View.GONE : View.VISIBLE);

            // "Sent" and "isFromStatistics" show the recipient, and any other type shows the
            // sender. The text reads as "Name ( Department )", using the Arabic fields when Arabic
            // is set.
            if (inboxType != null && (inboxType.equalsIgnoreCase("Sent") || inboxType.equalsIgnoreCase("isFromStatistics"))){
                Primarybody = AppSettings.isArabic() ? itemData.getRecipientNameAr() + " ( " + itemData.getRecipientDepartmentAr()+ " )" : itemData.getRecipientName() + " ( " + itemData.getRecipientDepartment() + " )";
            }else {
                Primarybody = AppSettings.isArabic() ? itemData.getSenderNameAr() + " ( " + itemData.getSenderDepartmentAr() + " )" : itemData.getSenderName() + " ( " + itemData.getSenderDepartment() + " )";
            }


            viewHolder.titleText.setText(Subject);
            viewHolder.nameText.setText(statusText);
            viewHolder.subText.setText(Description);
            viewHolder.mainText.setText(Primarybody);
            viewHolder.idText.setText(FileRef);

            viewHolder.mainText.setTextColor(color);

            // The ripple colour comes from the theme colour passed through ColorHelper.adjustAlpha
            // with 0.3f.
            viewHolder.rippleLayout.setRippleColor(ColorHelper.adjustAlpha(AppSettings.getThemeColor(), 0.3f));

            // Click Event
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicks are ignored until a listener has been set.
                    if (itemClickListener != null){
                        // The row is looked up again in the current filteredItems at click time,
                        // using the position captured at bind time.
                        itemClickListener.onItemClick(v, filteredItems.get(position), position);
                    }

                }
            });

            // Animation
            animateItem(viewHolder.itemView, position);
        }else if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
            bindProgressHolder(progressHolder, position);
        }
    }

    public final void bindProgressHolder(ProgressViewHolder progressHolder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_ITEM inflates the progress layout.
        if (viewType == TYPE_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false);
            return new ItemViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_progress, parent, false);
            return new ProgressViewHolder(view);
        }

    }

    /**
     * Looks up the row's child views once per holder; they are then reused on every bind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{

        public TextView mainText, subText, titleText, nameText, idText;
        public ImageView iconImage, badgeImage, flagImage;
        public View container;
        public MaterialRippleLayout rippleLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mainText = itemView.findViewById(R.id.mainText);
            idText = itemView.findViewById(R.id.idText);
            subText = itemView.findViewById(R.id.subText);
            titleText = itemView.findViewById(R.id.titleText);
            nameText = itemView.findViewById(R.id.nameText);
            iconImage = itemView.findViewById(R.id.iconImage);
            badgeImage = itemView.findViewById(R.id.badgeImage);
            flagImage = itemView.findViewById(R.id.flagImage);
            container = itemView.findViewById(R.id.container);
            rippleLayout = itemView.findViewById(R.id.ripple);

        }
    }

    /**
     * An inner class because it reads the adapter's context for the white colour resource.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder{
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress);

            // Tints the indeterminate spinner white (SRC_IN; MULTIPLY by white would keep its colour).
            progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
    }
}

package unnamed;

import android.content.Context;

import java.util.List;

/** The inbox document list's adapter under the name InboxDetailFragment gives it. */
public class ItemListAdapter2 extends DocumentAdapter {
    public ItemListAdapter2(Context context, String searchQuery, List<Document> items, int animationType) {
        super(context, searchQuery, items, animationType);
    }
}

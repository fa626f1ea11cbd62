package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemClickHandler extends ItemClickBase {

    public ItemClickHandler(RecyclerView.p layoutManager) {
      super(layoutManager);
    }

    @Override
    public void onClick(final View view) {
      // Always reports position 0, whichever view was clicked.
      getListener().onItemClicked(view, 0);
    }
  }

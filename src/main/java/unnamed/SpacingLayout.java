package unnamed;

import android.graphics.Rect;

import java.util.List;

/**
 * {@link ChangeLayouter} that shifts each changed view by a growing, equal share of the layout width.
 */
public class SpacingLayout implements ChangeLayouter {

    @Override
    public void layoutItems(ChildLayoutManager layoutManager, List<ViewChangeInfo> changedViews) {
        int conLayoutWidth = LayoutHelper.getWidth(layoutManager);
        // The width is split into childCount + 1 floored shares, and each changed view moves one
        // share further than the one before. For example, width 300 with 2 children gives shifts
        // of 100 and then 200.
        int childWidth = conLayoutWidth / (layoutManager.getChildCount() + 1);

        int left = 0;
        for (ViewChangeInfo info : changedViews) {
            Rect bounds = info.getBounds();
            left += childWidth;
            bounds.left += left;
            bounds.right += left;
        }
    }
}

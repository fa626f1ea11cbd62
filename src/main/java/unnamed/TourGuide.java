/*
 * The Builder makes one TourGuide and sets its fields directly, and build returns that same
 * object. show first checks the "tour_guide" preferences: an id already marked there skips
 * straight to the dismiss callback, and otherwise the guide is added over the decor view, then a
 * posted placeHole measures the target. placeHole puts the hole around the target and moves the
 * first child above or below it. onDraw dims everything outside the hole, and onTouchEvent passes
 * touches inside the hole through. dismiss removes the view, records the id and runs the callback,
 * which TourSequence uses to show the next tip.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A tip over the whole activity: an optional dim overlay with a hole around the target view, and
 * a tip layout beside the hole. A tip with an id is shown once per install.
 */
public class TourGuide extends FrameLayout {
    /**
     * Used to inflate the tip layout, reach the decor view, and open the preferences that record
     * the ids already shown.
     */
    private final Activity activity;
    private View target;
    private TourShape shape = TourShape.RECTANGLE;
    private boolean overlay;
    private boolean closeOnTouch;
    /**
     * On by default, so touches inside the hole reach the views under the guide.
     */
    private boolean clickThrough = true;
    private String id;
    /**
     * Runs on dismiss and also when show skips a tip already seen, so a sequence moves on in both
     * cases.
     */
    private Runnable onDismissed;
    /**
     * In this view's own coordinates; it stays empty until placeHole fills it, and it also decides
     * where touches pass through.
     */
    private final RectF hole = new RectF();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TourGuide(Activity activity) {
        super(activity);
        this.activity = activity;
        // Black at alpha 180 of 255, which is about 70% dark.
        dimPaint.setColor(Color.argb(180, 0, 0, 0));
        // FrameLayout skips onDraw by default; this turns drawing on so the overlay appears.
        setWillNotDraw(false);
    }

    void setOnDismissed(Runnable onDismissed) {
        this.onDismissed = onDismissed;
    }

    public void show() {
        // A stored true under this id means the tip was already seen, so it is not added and the
        // callback still runs.
        if (id != null && activity.getSharedPreferences("tour_guide", Context.MODE_PRIVATE).getBoolean(id, false)) {
            dismissed();
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Posted so the guide and the target are laid out and their window locations are valid.
        post(this::placeHole);
    }

    public void dismiss() {
        // When the guide is not attached, this returns before the callback, so a second dismiss,
        // or a dismiss before show, does nothing.
        if (getParent() == null)
            return;
        ((ViewGroup) getParent()).removeView(this);
        // The id is recorded only here, so a tip that is never dismissed shows again on the next
        // show.
        if (id != null)
            activity.getSharedPreferences("tour_guide", Context.MODE_PRIVATE).edit().putBoolean(id, true).apply();
        dismissed();
    }

    private void dismissed() {
        if (onDismissed != null)
            onDismissed.run();
    }

    private void placeHole() {
        // Without a target or a tip layout nothing is placed, and the hole stays empty.
        if (target == null || getChildCount() == 0)
            return;
        int[] mine = new int[2];
        int[] its = new int[2];
        // Both locations are window coordinates, so subtracting them gives the target's place
        // inside this view.
        getLocationInWindow(mine);
        target.getLocationInWindow(its);
        // 8 dp of padding on each side of the target; at density 2 that is 16 px.
        float pad = 8 * getResources().getDisplayMetrics().density;
        hole.set(its[0] - mine[0] - pad, its[1] - mine[1] - pad,
                its[0] - mine[0] + target.getWidth() + pad, its[1] - mine[1] + target.getHeight() + pad);
        // Only the first child is placed; the cast holds because customView inflates with this
        // guide as the parent.
        LayoutParams params = (LayoutParams) getChildAt(0).getLayoutParams();
        // A hole centred in the upper half puts the tip below it: a hole from 100 to 200 in a 1000
        // px view gives topMargin 200. Otherwise the tip sits above, with bottomMargin equal to
        // the height minus hole.top.
        if (hole.centerY() < getHeight() / 2f) {
            params.gravity = Gravity.TOP;
            params.topMargin = (int) hole.bottom;
        } else {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = (int) (getHeight() - hole.top);
        }
        getChildAt(0).setLayoutParams(params);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without the overlay nothing is drawn, but touches outside the hole are still taken.
        if (!overlay)
            return;
        Path path = new Path();
        // A circle uses the hole's centre and half its larger side, so a 200 by 100 hole gets
        // radius 100. RECTANGLE gets square corners, and every other shape gets 24 px corners.
        if (shape == TourShape.CIRCLE)
            path.addCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, Path.Direction.CW);
        else
            path.addRoundRect(hole, shape == TourShape.RECTANGLE ? 0 : 24, shape == TourShape.RECTANGLE ? 0 : 24, Path.Direction.CW);
        // The inverse fill paints everything outside the shape and leaves the hole clear.
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawPath(path, dimPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unhandled, so it falls through to the views beneath.
        if (clickThrough && hole.contains(event.getX(), event.getY()))
            return false;
        // Closes on a lifted finger outside the hole; either way every touch outside is consumed,
        // which blocks the screen beneath.
        if (closeOnTouch && event.getAction() == MotionEvent.ACTION_UP)
            dismiss();
        return true;
    }

    public static class Builder {
        private final TourGuide guide;

        public Builder(Activity activity) {
            guide = new TourGuide(activity);
        }

        /**
         * The listener runs once, right away, with the new view, not on clicks, so it has to
         * attach any click handlers itself. Only the first added layout is placed by placeHole.
         */
        public Builder customView(int layout, OnViewClickListener listener) {
            View view = LayoutInflater.from(guide.activity).inflate(layout, guide, false);
            guide.addView(view);
            if (listener != null)
                listener.onClick(view);
            return this;
        }

        public Builder setButton(int layout, OnViewClickListener listener) {
            return customView(layout, listener);
        }

        public Builder targetView(View view) {
            guide.target = view;
            return this;
        }

        public Builder setAnchor(View view) {
            return targetView(view);
        }

        public Builder setDismissOnTouch(boolean dismiss) {
            guide.closeOnTouch = dismiss;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            return setDismissOnTouch(cancelable);
        }

        public Builder setOverlay() {
            guide.overlay = true;
            return this;
        }

        public Builder enableOverlay() {
            return setOverlay();
        }

        public Builder setClickThrough(boolean clickThrough) {
            guide.clickThrough = clickThrough;
            return this;
        }

        public Builder setShape(TourShape shape) {
            guide.shape = shape;
            return this;
        }

        /**
         * With an id, the tip shows at most once, recorded as true under this key in the
         * "tour_guide" preferences.
         */
        public Builder setId(String id) {
            guide.id = id;
            return this;
        }

        /**
         * Returns the guide being built, so calling build twice gives the same object.
         */
        public TourGuide build() {
            return guide;
        }
    }
}

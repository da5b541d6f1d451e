/*
 * make builds the overlay straight from the builder, so build() only returns the builder itself.
 * show adds the overlay over the activity's whole decor view. onLayout places the bubble beside
 * the anchor point by gravity and pulls it back inside the overlay. For example, a 200-pixel
 * bubble centred on x 30 starts at 0 rather than at -70. dispatchTouchEvent applies the close
 * policy on each ACTION_DOWN and takes every other event.
 */
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the target-tooltip library 1.3 (it.sephiroth.android.library.targettooltip), which no
 * registry here serves, with only the members the app calls. A tooltip is a text bubble in the given
 * style, laid over the activity's window beside an anchor point given in window coordinates, with an
 * optional arrow on that point. The close policy says which touches close it and which it consumes;
 * a show duration above 0 closes it after that many milliseconds.
 */
public final class Tooltip {
    public enum Gravity { LEFT, RIGHT, TOP, BOTTOM }

    public interface TooltipView {
        void show();

        void hide();
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipLayout(context, builder);
    }

    public static final class ClosePolicy {
        boolean closeInside, consumeInside, closeOutside, consumeOutside;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            closeInside = close;
            consumeInside = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            closeOutside = close;
            consumeOutside = consume;
            return this;
        }
    }

    public static final class Builder {
        final int id;
        Point point = new Point();
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = new ClosePolicy();
        long showDuration;
        CharSequence text;
        int styleId;
        int maxWidth;
        boolean arrow = true;
        boolean overlay = true;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(Point point, Gravity gravity) {
            this.point = new Point(point);
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long showDuration) {
            closePolicy = policy;
            this.showDuration = showDuration;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    static final class TooltipLayout extends FrameLayout implements TooltipView {
        private final Builder builder;
        private final TextView bubble;
        private final View arrow;
        private final int arrowSize;

        TooltipLayout(Context context, Builder builder) {
            super(context);
            this.builder = builder;
            arrowSize = (int) (12 * getResources().getDisplayMetrics().density);
            bubble = new TextView(context, null, 0, builder.styleId);
            bubble.setText(builder.text);
            if (builder.maxWidth > 0)
                bubble.setMaxWidth(builder.maxWidth);
            // The arrow is a square in the bubble's colour turned by 45 degrees, half hidden behind it.
            arrow = new View(context);
            Drawable background = bubble.getBackground();
            if (background != null && background.getConstantState() != null)
                arrow.setBackground(background.getConstantState().newDrawable());
            arrow.setRotation(45);
            arrow.setVisibility(builder.arrow ? VISIBLE : GONE);
            addView(arrow, new LayoutParams(arrowSize, arrowSize));
            addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (builder.overlay)
                setBackgroundColor(0x66000000);
        }

        @Override
        public void show() {
            // The context given to make must be an Activity, or this cast throws
            // ClassCastException; the real library takes any Context.
            ViewGroup root = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (builder.showDuration > 0)
                postDelayed(this::hide, builder.showDuration);
        }

        @Override
        public void hide() {
            if (getParent() != null)
                ((ViewGroup) getParent()).removeView(this);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            Point p = builder.point;
            int w = bubble.getMeasuredWidth();
            int h = bubble.getMeasuredHeight();
            int gap = builder.arrow ? arrowSize / 2 : 0;
            int x, y;
            switch (builder.gravity) {
                case LEFT: x = p.x - gap - w; y = p.y - h / 2; break;
                case RIGHT: x = p.x + gap; y = p.y - h / 2; break;
                case TOP: x = p.x - w / 2; y = p.y - gap - h; break;
                default: x = p.x - w / 2; y = p.y + gap; break;
            }
            x = Math.max(0, Math.min(x, getWidth() - w));
            y = Math.max(0, Math.min(y, getHeight() - h));
            bubble.layout(x, y, x + w, y + h);
            arrow.layout(p.x - arrowSize / 2, p.y - arrowSize / 2, p.x + arrowSize / 2, p.y + arrowSize / 2);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only the first touch of a gesture decides; a consumed gesture stays with the tooltip.
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN)
                return true;
            Rect bounds = new Rect();
            bubble.getHitRect(bounds);
            boolean inside = bounds.contains((int) event.getX(), (int) event.getY());
            ClosePolicy policy = builder.closePolicy;
            if (inside ? policy.closeInside : policy.closeOutside)
                hide();
            return inside ? policy.consumeInside : policy.consumeOutside;
        }
    }
}

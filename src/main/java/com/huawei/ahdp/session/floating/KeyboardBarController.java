package com.huawei.ahdp.session.floating;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.ahdp.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The radial float menu: the buttons fan out on an arc around the float bar when it is tapped
 * and fly back into it when the menu closes.
 */
public class KeyboardBarController implements View.OnClickListener {
    private final FloatButton floatBar;
    private final List<MenuItem> items;
    private final int radius;
    private final MenuAnimator animator;
    private KeyboardBarListener listener;
    private int startAngle = 90;
    private int endAngle = 270;
    private int screenHeight;
    private boolean pcMode;
    private boolean touchDown = true;
    private boolean open = false;

    /** Told when the menu has opened or closed. */
    public interface KeyboardBarListener {
        void onMenuOpened(KeyboardBarController menu);

        void onMenuClosed(KeyboardBarController menu);
    }

    /** A button of the menu with its place (left, top) on the arc and its size. */
    public static class MenuItem {
        public int x;
        public int y;
        public int width;
        public int height;
        public View view;

        public MenuItem(View view, int width, int height) {
            this.view = view;
            this.width = width;
            this.height = height;
        }
    }

    public static class KeyboardBarBuilder {
        private final int radius;
        private final List<MenuItem> items = new ArrayList<>();
        private FloatButton floatBar;

        public KeyboardBarBuilder(Context context, int scale) {
            // Scaled against a 1200 px reference side like the float bar.
            this.radius = context.getResources().getDimensionPixelSize(R.dimen.float_menu_radius) * scale / 1200;
        }

        public KeyboardBarBuilder addButton(View button) {
            ViewGroup.LayoutParams params = button.getLayoutParams();
            items.add(new MenuItem(button, params.width, params.height));
            return this;
        }

        public KeyboardBarBuilder setFloatBar(FloatButton floatBar) {
            this.floatBar = floatBar;
            return this;
        }

        public KeyboardBarController build() {
            return new KeyboardBarController(floatBar, items, radius, new MenuAnimationHandler());
        }
    }

    public KeyboardBarController(FloatButton floatBar, List<MenuItem> items, int radius, MenuAnimator animator) {
        this.floatBar = floatBar;
        this.items = items;
        this.radius = radius;
        this.animator = animator;
        animator.setMenu(this);
        floatBar.setOnClickListener(this);
    }

    /** A tap on the float bar toggles the menu, unless the press became a drag. */
    @Override
    public void onClick(View v) {
        if (!touchDown) {
            return;
        }
        if (open) {
            close(true);
        } else {
            open(true);
        }
    }

    public List<MenuItem> getItems() {
        return items;
    }

    public boolean isExpanded() {
        return open;
    }

    public boolean isAnimating() {
        return animator.isAnimating();
    }

    public void setListener(KeyboardBarListener listener) {
        this.listener = listener;
    }

    /** The arc runs from start to end degrees, clockwise from 3 o'clock. */
    public void setAngleRange(int start, int end) {
        this.startAngle = start;
        this.endAngle = end;
    }

    /** The height the items are kept within (outside PC mode). */
    public void setNavBarHeight(int height) {
        this.screenHeight = height;
    }

    /** In PC mode the items are kept within the window instead of the screen height. */
    public void setPcMode(boolean pcMode) {
        this.pcMode = pcMode;
    }

    /** Cleared when the press on the float bar moved too far: its click then does not toggle. */
    public void setTouchDown(boolean touchDown) {
        this.touchDown = touchDown;
    }

    public void setItemEnabled(int id, boolean enabled) {
        for (MenuItem item : items) {
            if (item.view.findViewById(id) != null) {
                item.view.setEnabled(enabled);
            }
        }
    }

    public void setItemIcon(int id, int resId) {
        for (MenuItem item : items) {
            View icon = item.view.findViewById(id);
            if (icon instanceof android.widget.ImageView) {
                ((android.widget.ImageView) icon).setImageResource(resId);
            }
        }
    }

    /** Unhooks the menu from its float bar, which is being taken off the screen. */
    public void dismiss() {
        floatBar.setOnClickListener(null);
    }

    public void open(boolean animated) {
        ViewGroup parent = (ViewGroup) floatBar.getParent();
        if (parent == null) {
            return;
        }
        Point center = getCenter();
        layoutItems(center, pcMode ? parent.getHeight() : screenHeight);
        boolean animate = animated && !animator.isAnimating();
        for (MenuItem item : items) {
            if (item.view.getParent() != null) {
                ((ViewGroup) item.view.getParent()).removeView(item.view);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.width, item.height, 51);
            if (animate) {
                // Starts on the center; the animation carries it out to its place.
                params.setMargins(center.x - item.width / 2, center.y - item.height / 2, 0, 0);
                item.view.setAlpha(0.0f);
            } else {
                params.setMargins(item.x, item.y, 0, 0);
            }
            parent.addView(item.view, params);
        }
        if (animate) {
            animator.expand(center);
        }
        open = true;
        if (listener != null) {
            listener.onMenuOpened(this);
        }
    }

    public void close(boolean animated) {
        if (animated && !animator.isAnimating()) {
            animator.collapse(getCenter());
        } else {
            for (MenuItem item : items) {
                if (item.view.getParent() != null) {
                    ((ViewGroup) item.view.getParent()).removeView(item.view);
                }
            }
        }
        open = false;
        if (listener != null) {
            listener.onMenuClosed(this);
        }
    }

    private Point getCenter() {
        return new Point((int) floatBar.getX() + floatBar.getWidth() / 2,
                (int) floatBar.getY() + floatBar.getHeight() / 2);
    }

    /**
     * Spreads the items evenly from startAngle to endAngle at the radius (a full circle leaves a
     * gap as wide as the others), then shifts them all up or down so the arc stays within maxY.
     */
    private void layoutItems(Point center, int maxY) {
        int count = items.size();
        int sweep = endAngle - startAngle;
        int steps = (sweep % 360 == 0) ? count : Math.max(1, count - 1);
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            MenuItem item = items.get(i);
            double angle = Math.toRadians(startAngle + (double) sweep * i / steps);
            item.x = (int) (center.x + radius * Math.cos(angle)) - item.width / 2;
            item.y = (int) (center.y + radius * Math.sin(angle)) - item.height / 2;
            top = Math.min(top, item.y);
            bottom = Math.max(bottom, item.y + item.height);
        }
        int shift = 0;
        if (top < 0) {
            shift = -top;
        } else if (maxY > 0 && bottom > maxY) {
            shift = maxY - bottom;
        }
        for (MenuItem item : items) {
            item.y += shift;
        }
    }
}

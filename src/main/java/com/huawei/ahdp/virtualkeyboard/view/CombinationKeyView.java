/*
 * Turns touches on a single joystick image into eight-way direction events for either W/A/S/D or
 * arrow keys. The touch listener on the inflated image sends each down and move event to
 * handleDirectionTouch. That method asks getRegionBounds for eight rectangles around a centre
 * square and tests the touch point against each one. A hit swaps the image to the matching
 * highlighted drawable and, when longPressed allows it, reports the direction code and keyType to
 * the OnKeyActionListener. Up or cancel restores the plain image and calls onTouchReleased.
 */
package com.huawei.ahdp.virtualkeyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.ahdp.plugins.R;

public class CombinationKeyView extends FrameLayout implements View.OnTouchListener {

    private static final String TAG = CombinationKeyView.class.getSimpleName();

    /**
     * onTouch consumes and drops every event while this equals 9; it starts at 8, so touches are
     * handled normally from construction.
     */
    private int state = 8;

    // 1: character keys (W/A/S/D), 2: arrow keys
    private int keyType;

    /**
     * The joystick image from the inflated layout; the touch handlers swap its drawable to show
     * the active direction or the idle state.
     */
    private ImageView imageView;

    /**
     * Receives direction and release callbacks; it may be null, and every call site checks for
     * that first.
     */
    private OnKeyActionListener listener;

    /**
     * Gates onDirectionPressed only: ACTION_DOWN sets it true, and ACTION_MOVE sets it true once
     * more than 300 ms have passed since the down event. Image changes happen either way.
     */
    private boolean longPressed = true;

    /**
     * Callbacks for the joystick: a direction press can be reported for every down or move event
     * that lands in a region, and a release is reported once per up or cancel.
     */
    public interface OnKeyActionListener {
        /**
         * direction is one of 0 left, 1 right, 2 up, 3 down, 4 left up, 5 left down, 6 right up, 7
         * right down; keyType is the view's current key type.
         */
        void onDirectionPressed(int direction, int keyType);

        void onTouchReleased();
    }


    /**
     * Reads keyType from the layout attributes, defaulting to 1, then inflates the joystick layout
     * into this frame and attaches the touch listener to the image.
     */
    public CombinationKeyView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CombinationKeyView);
        keyType = typedArray.getInt(R.styleable.CombinationKeyView_keyType, 1);
        // The TypedArray must be recycled after use; keyType has already been copied out of it.
        typedArray.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.hw_combination_key_layout, this);
        // Touches go to the inner image rather than this FrameLayout, so event coordinates and the
        // view passed to onTouch belong to the image.
        findViewById(R.id.combination_iv).setOnTouchListener(this);
        imageView = (ImageView) findViewById(R.id.combination_iv);
        // A keyType other than 1 or 2 matches no case and leaves the layout's own drawable in
        // place.
        switch (keyType) {
            case 2:
                imageView.setImageResource(R.mipmap.hw_keyboard_roker_arrow);
                break;
            case 1:
                imageView.setImageResource(R.mipmap.hw_keyboard_roker_key);
                break;
        }
    }

    /**
     * Changes the key type at runtime and shows the matching idle image at once; later callbacks
     * report the new value. Values other than 1 or 2 keep the current drawable.
     */
    public void setKeyType(int keyType){
        this.keyType = keyType;
        switch (keyType) {
            case 2:
                imageView.setImageResource(R.mipmap.hw_keyboard_roker_arrow);
                break;
            case 1:
                imageView.setImageResource(R.mipmap.hw_keyboard_roker_key);
                break;
        }
    }

    /**
     * Always returns true, even when touches are blocked by state, so the image keeps receiving
     * the rest of the gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (state == 9) {
            return true;
        }

        // getAction keeps the pointer index bits, so down and up events of a second finger match
        // none of these cases and are only consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh press reports its direction immediately, whatever the previous gesture
                // left in longPressed.
                longPressed = true;
                handleDirectionTouch(view, event);
                return true;

            // Restores the idle image for the current key type and reports the release, even if no
            // direction was ever reported during the gesture.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch (keyType) {
                    case 2:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_arrow);
                        break;
                    case 1:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_key);
                        break;
                }
                if (listener != null) {
                    listener.onTouchReleased();
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                // Example: a move 250 ms after the down sets false, so the image follows the
                // finger but the listener hears nothing; from a move at 301 ms on, directions are
                // reported again.
                longPressed = event.getEventTime() - event.getDownTime() > 300L;

                handleDirectionTouch(view, event);
                return true;

            default:
                break;
        }

        return true;
    }

    /**
     * Holder for one region's edges, in pixels of the touched view, built by getRegionBounds and
     * read by handleDirectionTouch.
     */
    public class Bounds {
        private int left;
        private int top;
        private int right;
        private int bottom;

        public Bounds(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public int getBottom() {
            return bottom;
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }

        public int getTop() {
            return top;
        }
    }

    /**
     * Adds nothing to FrameLayout; joystick input arrives through onTouch on the image instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    /**
     * Tests the touch point against the eight regions in turn, using strict comparisons. Each
     * outer region also accepts points past the view's edge on its side, so dragging off the image
     * keeps the direction. The eight tests exclude one another, so an event matches at most one
     * direction. A point inside the centre square or exactly on a grid line matches none, leaving
     * the previous image and firing no callback.
     */
    private void handleDirectionTouch(View view, MotionEvent event) {
        Bounds bounds;
        float x, y;

        // Up
        bounds = getRegionBounds(2, view);
        if (bounds != null) {
            x = event.getX();
            y = event.getY();
            // The second clause contains the first, so the test reduces to x inside the centre
            // column and y above lH, including negative y above the view.
            if ((x > bounds.getLeft() && x < bounds.getRight() && y > bounds.getTop() && y < bounds.getBottom())
                    || (x > bounds.getLeft() && x < bounds.getRight() && y < bounds.getBottom())) {
                switch (keyType) {
                    case 2:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_arrow_top);
                        break;
                    case 1:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_key_w);
                        break;
                }
                if (listener != null) {
                    // Only the callback waits for longPressed; the highlighted image has already
                    // been set.
                    if (longPressed)
                        listener.onDirectionPressed(2, keyType);

                }
            }
        }
        // Down
        bounds = getRegionBounds(3, view);
        if (bounds != null) {
            x = event.getX();
            y = event.getY();
            // Reduces to x inside the centre column and y below lH + rH, including points past the
            // view's bottom.
            if ((x > bounds.getLeft() && x < bounds.getRight() && y > bounds.getTop())
                    || (x > bounds.getLeft() && x < bounds.getRight() && y > bounds.getTop() && y < bounds.getBottom())) {
                switch (keyType) {
                    case 2:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_arrow_bottom);
                        break;
                    case 1:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_key_s);
                        break;
                }
                if (listener != null) {
                    if (longPressed)
                        listener.onDirectionPressed(3, keyType);

                }
            }
        }
        // Left
        bounds = getRegionBounds(0, view);
        if (bounds != null) {
            x = event.getX();
            y = event.getY();
            // Reduces to y inside the centre row and x left of lW, including negative x.
            if ((x > bounds.getLeft() && x < bounds.getRight() && y > bounds.getTop() && y < bounds.getBottom())
                    || (x < bounds.getRight() && y > bounds.getTop() && y < bounds.getBottom())) {
                switch (keyType) {
                    case 2:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_arrow_left);
                        break;
                    case 1:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_key_a);
                        break;
                }
                if (listener != null) {
                    if (longPressed)
                        listener.onDirectionPressed(0, keyType);

                }
            }
        }
        // Right
        bounds = getRegionBounds(1, view);
        if (bounds != null) {
            x = event.getX();
            y = event.getY();
            // Reduces to y inside the centre row and x right of lW + rW, including points past the
            // view's right edge.
            if ((x > bounds.getLeft() && x < bounds.getRight() && y > bounds.getTop() && y < bounds.getBottom())
                    || (x > bounds.getLeft() && y > bounds.getTop() && y < bounds.getBottom())) {
                switch (keyType) {
                    case 2:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_arrow_right);
                        break;
                    case 1:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_key_d);
                        break;
                }
                if (listener != null) {
                    if (longPressed)
                        listener.onDirectionPressed(1, keyType);

                }
            }
        }
        // LEFT UP
        bounds = getRegionBounds(4, view);
        if (bounds != null) {
            x = event.getX();
            y = event.getY();
            // Corner test: any point left of lW and above lH, including beyond the view's top-left
            // corner.
            if ((x > bounds.getLeft() && x < bounds.getRight() && y > bounds.getTop() && y < bounds.getBottom())
                    || (x < bounds.getRight() && y < bounds.getBottom())) {
                switch (keyType) {
                    case 2:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_arrow_lefttop);
                        break;
                    case 1:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_key_aw);
                        break;
                }
                if (listener != null) {
                    if (longPressed)
                        listener.onDirectionPressed(4, keyType);

                }
            }
        }
        // Left Down
        bounds = getRegionBounds(5, view);
        if (bounds != null) {
            x = event.getX();
            y = event.getY();
            // Corner test: any point left of lW and below lH + rH.
            if ((x > bounds.getLeft() && x < bounds.getRight() && y > bounds.getTop() && y < bounds.getBottom())
                    || (x < bounds.getRight() && y > bounds.getTop())) {
                switch (keyType) {
                    case 2:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_arrow_leftbottom);
                        break;
                    case 1:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_key_as);
                        break;
                }
                if (listener != null) {
                    if (longPressed)
                        listener.onDirectionPressed(5, keyType);

                }
            }
        }
        // Right Up
        bounds = getRegionBounds(6, view);
        if (bounds != null) {
            x = event.getX();
            y = event.getY();
            // Corner test: any point right of lW + rW and above lH.
            if ((x > bounds.getLeft() && x < bounds.getRight() && y > bounds.getTop() && y < bounds.getBottom())
                    || (x > bounds.getLeft() && y < bounds.getBottom())) {
                switch (keyType) {
                    case 2:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_arrow_righttop);
                        break;
                    case 1:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_key_dw);
                        break;
                }
                if (listener != null) {
                    if (longPressed)
                        listener.onDirectionPressed(6, keyType);

                }
            }
        }
        // Right Down
        bounds = getRegionBounds(7, view);
        if (bounds != null) {
            x = event.getX();
            y = event.getY();
            // Corner test: any point right of lW + rW and below lH + rH.
            if ((x > bounds.getLeft() && x < bounds.getRight() && y > bounds.getTop() && y < bounds.getBottom())
                    || (x > bounds.getLeft() && y > bounds.getTop())) {
                switch (keyType) {
                    case 2:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_arrow_rightbottom);
                        break;
                    case 1:
                        imageView.setImageResource(R.mipmap.hw_keyboard_roker_key_ds);
                        break;
                }
                if (listener != null) {
                    if (longPressed)
                        listener.onDirectionPressed(7, keyType);

                }
            }
        }
    }

    /**
     * Splits the view into a 3-by-3 grid: a centre square rW pixels wide, with margins lW wide and
     * lH tall around it. Example: a 300 by 200 view with rW = 60 gives lW = 120 and lH = 70, so up
     * is (120, 0, 180, 70) and right down is (180, 130, 300, 200).
     */
    private Bounds getRegionBounds(int direction, View view) {

        // Sizes are read on every call, so a resized view is measured afresh; before layout both
        // are 0.
        int width = view.getWidth();
        int height = view.getHeight();

        // The centre square is rW by rW, taken from dpToPx for 30.0F.
        int rW = android.support.design.animation.DeviceIdUtils.dpToPx(view.getContext(), 30.0F);
        int rH = rW;

        // The shift halves the leftover size. When rW is larger than the view, the result is
        // negative and rounds toward negative infinity, for example -5 >> 1 is -3.
        int lW = (width - rW) >> 1;
        int lH = (height - rH) >> 1;


        // These codes are the same ones passed to onDirectionPressed.
        switch (direction) {
            case 2: // up
                return new Bounds(lW, 0, lW + rW, lH);
            case 1: // right
                return new Bounds(lW + rW, lH, width, lH + rH);
            case 3: // down
                return new Bounds(lW, lH + rH, lW + rW, height);
            case 0: // left
                return new Bounds(0, lH, lW, lH + rH);
            case 4: // left up
                return new Bounds(0, 0, lW, lH);
            case 5: // left down
                return new Bounds(0, lH + rH, lW, height);
            case 6: // right up
                return new Bounds(lW + rW, 0, width, lH);
            case 7: // right down
                return new Bounds(lW + rW, lH + rH, width, height);

        }

        // Reached only for codes outside 0 to 7; handleDirectionTouch passes only 0 to 7, so its
        // null checks always pass.
        return null;

    }

    /**
     * Replaces any previous listener; null stops all callbacks, which every call site allows.
     */
    public void setListener(OnKeyActionListener listener) {
        this.listener = listener;
    }
}

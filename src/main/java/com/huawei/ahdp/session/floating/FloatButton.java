/*
 * Builds a draggable floating button, sized and placed from dimension resources scaled by a factor
 * over 1200, and attaches it to the activity's content view from its constructor.
 * FloatButtonBuilder computes size, margins and hit range, and build() hands them to the
 * constructor, which maps a position code to a gravity and wraps an optional content view. Touch
 * and mouse events are first filtered by isTouchInside. They then update the dragging flag and
 * report down and up positions to the listener, which the code casts to VmActivity. Touch moves
 * reposition the button along the axes the listener allows, while setPosition, slideY and animateX
 * move it from code.
 */
package com.huawei.ahdp.session.floating;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.session.VmActivity;

import android.support.design.animation.DeviceIdUtils;

public class FloatButton extends FrameLayout {
    /**
     * Static, so every construction overwrites it for all instances; the constructor uses it to
     * scale the content view's margin.
     */
    private static int scale;
    private View contentView;
    /**
     * Set on a touch or primary-button down and cleared on up; touch moves drag the button only
     * while it is true.
     */
    boolean dragging = false;
    /**
     * Pixels trimmed from the right and bottom of the content view's mouse hit area; it comes from
     * the builder's scaled range.
     */
    private int hitMargin = 0;
    private FloatButtonListener listener = null;
    /**
     * Where the finger landed inside the button at the last touch down, so a drag keeps that point
     * under the finger.
     */
    float touchOffsetX = 0.0f;
    float touchOffsetY = 0.0f;

    /**
     * Declares no methods; the code casts whatever listener is set to VmActivity to call it.
     */
    public interface FloatButtonListener {
    }

    public static class FloatButtonLayoutParams extends FrameLayout.LayoutParams {
        public FloatButtonLayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }
    }

    public static class FloatButtonBuilder {
        private View anchorView;
        private Activity activity;
        private int gravity;
        private FloatButtonLayoutParams params;
        private int range;
        private int scale;

        /**
         * Each dimension is scaled by scaleFactor/1200 with integer division, so a factor of 1200
         * keeps the resource size and 600 halves it (a 56 px size becomes 28 px). navigateHeight
         * is added only to the right margin, which keeps the button clear of a navigation bar on
         * that side.
         */
        public FloatButtonBuilder(Activity activity, int scaleFactor, int navigateHeight) {
            this.activity = activity;
            this.scale = scaleFactor;
            int size = (activity.getResources().getDimensionPixelSize(R.dimen.action_button_size) * scaleFactor) / 1200;
            int margin = (activity.getResources().getDimensionPixelSize(R.dimen.action_button_margin) * this.scale) / 1200;
            this.range = (activity.getResources().getDimensionPixelSize(R.dimen.action_button_generic_range) * this.scale) / 1200;
            this.params = new FloatButtonLayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
            this.params.setMargins(margin, margin, margin + navigateHeight, margin);
            // Position code 4 has no case in the constructor's switch, so by default the button
            // sits bottom-right.
            this.gravity = 4;
        }

        public FloatButtonBuilder setGravity(int gravityFlag) {
            this.gravity = gravityFlag;
            return this;
        }

        public FloatButtonBuilder setView(View view) {
            this.anchorView = view;
            return this;
        }

        public FloatButton build() {
            // Passes null content params; the constructor builds its own centred params for the
            // content view.
            return new FloatButton(this.activity, this.params, this.gravity, this.anchorView, null, this.scale, this.range);
        }
    }

    /**
     * Must be given an Activity because getContext() is cast to one; constructing the button also
     * adds it to the activity's content view, so no separate attach call is needed.
     */
    public FloatButton(Activity activity, FloatButtonLayoutParams params, int position, View contentView, FrameLayout.LayoutParams contentParams, int scaleFactor, int genericRange) {
        super(activity);
        scale = scaleFactor;
        this.hitMargin = genericRange;
        // Map the position code to a layout gravity
        int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Codes 1 to 8 other than 4 go clockwise round the screen from top centre; 4 and any other
        // value keep the bottom-right default.
        switch (position) {
            case 1:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 3:
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            case 5:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case 6:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 7:
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case 8:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
        }
        // The builder's params object is changed here and is used both as this view's layout
        // params and when the button is added to the content view.
        params.gravity = gravity;
        setLayoutParams(params);
        if (contentView != null) {
            this.contentView = contentView;
            // The content view is centred with WRAP_CONTENT and a margin scaled the same way as
            // the builder's values, e.g. a 12 px resource at factor 600 gives 6 px.
            FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            int margin = (getResources().getDimensionPixelSize(R.dimen.action_button_content_margin) * scale) / 1200;
            childParams.setMargins(margin, margin, margin, margin);
            childParams.gravity = Gravity.CENTER;
            // A non-clickable child does not consume touches, so they reach this FrameLayout's own
            // onTouchEvent.
            contentView.setClickable(false);
            addView(contentView, childParams);
        }
        setClickable(true);
        setContentDescription("vm_float_button");
        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content)).addView(this, params);
    }

    // Mouse events only count when they fall inside the content view, minus the hit margin
    private boolean isTouchInside(MotionEvent event) {
        // Other sources, a null event, or a missing content view always count as inside.
        if (this.contentView == null || event == null || event.getSource() != InputDevice.SOURCE_MOUSE) {
            return true;
        }
        // Raw coordinates are screen-based, matching getLocationOnScreen below.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        int[] viewCoords = new int[2];
        this.contentView.getLocationOnScreen(viewCoords);
        int left = viewCoords[0];
        int top = viewCoords[1];
        // Only the right and bottom edges are pulled in by hitMargin; e.g. content at left 100
        // with width 80 and margin 10 accepts x from 100 to 170.
        if (x < left || x > (this.contentView.getWidth() + left) - this.hitMargin || y < top || y > (this.contentView.getHeight() + top) - this.hitMargin) {
            return false;
        }
        return true;
    }

    public void setPosition(float x, float y) {
        // Unless DeviceIdUtils.isLargeOrLargerScreen returns true, the listener must be set and must be a VmActivity. The
        // keyboard height difference then shifts x left.
        if (!DeviceIdUtils.isLargeOrLargerScreen(getContext()) && ((VmActivity) this.listener).isInitialized()) {
            x -= (float) ((VmActivity) this.listener).getKeyboardHeightDiff();
        }
        setX(x);
        setY(y);
    }

    public void slideY(int minY) {
        // Animates Y from its current value to that value plus minY, so minY is an offset, not an
        // absolute position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "Y", new float[]{((float) minY) + getY()});
        // Duration is |minY/3| ms with integer division: -300 gives 100 ms, and offsets smaller
        // than 3 in magnitude give 0 ms.
        animator.setDuration((long) Math.abs(minY / 3));
        animator.start();
    }

    public void setListener(FloatButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Like setPosition, it shifts the target left by the keyboard height difference on screens
     * that are not large, then animates there.
     */
    public void animateToEdge(int edgePosition) {
        if (!DeviceIdUtils.isLargeOrLargerScreen(getContext()) && ((VmActivity) this.listener).isInitialized()) {
            edgePosition -= ((VmActivity) this.listener).getKeyboardHeightDiff();
        }
        animateX(edgePosition);
    }

    public void animateX(int edgePosition) {
        // A positive target is treated as the right edge, so the button's width is subtracted to
        // keep it on screen: target 1920 with width 120 ends at X 1800. Zero or negative targets
        // are used directly as the left X.
        if (edgePosition > 0) {
            edgePosition -= getWidth();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "X", new float[]{(float) edgePosition});
        // One millisecond per 3 px travelled; moving from X 300 to 1800 takes 500 ms.
        animator.setDuration((long) Math.abs(((int) (((float) edgePosition) - getX())) / 3));
        animator.start();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean isTouch = isTouchInside(event);
        // Compared for equality, so a press with other mouse buttons also held does not count as a
        // primary press.
        int state = event.getButtonState();
        int action = event.getAction();
        if (!isTouch) {
            return false;
        }
        // Any event inside the button is consumed.
        if (state == MotionEvent.BUTTON_PRIMARY && action == MotionEvent.ACTION_DOWN) {
            this.dragging = true;
            if (this.listener != null) {
                ((VmActivity) this.listener).onTouchDown((int) getX(), (int) getY());
            }
        }
        if (state == MotionEvent.BUTTON_PRIMARY && action == MotionEvent.ACTION_UP) {
            this.dragging = false;
            if (this.listener != null) {
                ((VmActivity) this.listener).updateRotation((int) getX(), (int) getY());
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchInside(event)) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.dragging = true;
                // View-relative coordinates of the contact point within the button.
                this.touchOffsetX = event.getX();
                this.touchOffsetY = event.getY();
                if (this.listener != null) {
                    ((VmActivity) this.listener).onTouchDown((int) getX(), (int) getY());
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                this.dragging = false;
                if (this.listener != null) {
                    ((VmActivity) this.listener).updateRotation((int) getX(), (int) getY());
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag needs a prior down, a content view, and no pointer capture reported by
                // the listener.
                if ((this.listener == null || !((VmActivity) this.listener).isPointerCaptured()) && this.dragging && this.contentView != null) {
                    // The new position keeps the grab point under the finger: X 100, event x 50
                    // and offset 20 give 130.
                    float x = (getX() + event.getX()) - this.touchOffsetX;
                    float y = (getY() + event.getY()) - this.touchOffsetY;
                    if (this.listener != null) {
                        // The listener decides on which axes the button may move
                        int touchRegion = ((VmActivity) this.listener).getTouchRegion((int) x, (int) y, getWidth(), getHeight());
                        // Region 0 moves both axes, 1 moves only X and 2 only Y; any other value
                        // leaves the button where it is. With no listener the button does not move
                        // at all.
                        if (touchRegion != 0) {
                            if (1 == touchRegion) {
                                setX(x);
                                break;
                            } else if (2 == touchRegion) {
                                setY(y);
                                break;
                            }
                        } else {
                            setX(x);
                            setY(y);
                            break;
                        }
                    }
                }
                break;
        }
        // Every accepted event still goes to the default handling so the clickable button produces
        // clicks; being clickable, it consumes the event there.
        return super.onTouchEvent(event);
    }
}

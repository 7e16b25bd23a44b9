package com.huawei.ahdp.virtualkeyboard.game.keyview;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.ahdp.plugins.R;
import com.huawei.ahdp.virtualkeyboard.game.TouchConsumer;

/**
 * Aim line key: a horizontal (0) or vertical (1) line across the screen. In the editor a tap
 * selects it, and a selected line shows buttons to lengthen, shorten or delete it. The editor's
 * drag layout takes all touches, so those buttons are hit-tested in {@link #consumeTouch}.
 */
public class ToggleKeyView extends FrameLayout implements TouchConsumer {
    private final View editBar;

    private final View addButton;

    private final View reduceButton;

    private final View removeButton;

    private OnToggleActionListener listener;

    private boolean selectedState;

    public ToggleKeyView(Context context, int orientation) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.hw_toggle_key_layout, this);
        LinearLayout bar = findViewById(R.id.hw_virtual_line_edit);
        bar.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        editBar = bar;
        addButton = findViewById(R.id.hw_virtual_line_add);
        reduceButton = findViewById(R.id.hw_virtual_line_reduce);
        removeButton = findViewById(R.id.hw_virtual_line_remove);
        // Only the line of this orientation is shown.
        findViewById(orientation == 1 ? R.id.hw_virtual_hline : R.id.hw_virtual_line).setVisibility(GONE);
        setSelectedState(false);
    }

    public void setLineKeyListener(OnToggleActionListener listener) {
        this.listener = listener;
    }

    public boolean isSelectedState() {
        return selectedState;
    }

    public void setSelectedState(boolean selected) {
        selectedState = selected;
        setBackgroundResource(selected ? R.drawable.hw_key_aim_line_bg : 0);
        // INVISIBLE keeps the view's size, so the line does not move when the bar appears.
        editBar.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean consumeTouch(MotionEvent event) {
        if (!selectedState || listener == null) {
            return false;
        }
        if (isHit(addButton, event)) {
            listener.onIncrement();
        } else if (isHit(reduceButton, event)) {
            listener.onDecrement();
        } else if (isHit(removeButton, event)) {
            listener.onDelete();
        } else {
            return false;
        }
        return true;
    }

    private static boolean isHit(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * The edit buttons of a selected line.
     */
    public interface OnToggleActionListener {
        void onIncrement();

        void onDecrement();

        void onDelete();
    }
}

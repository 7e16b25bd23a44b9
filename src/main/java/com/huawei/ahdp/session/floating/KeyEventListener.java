package com.huawei.ahdp.session.floating;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.ahdp.core.R;

/**
 * One round button of the float menu. It shows an icon and reports its id to the KeyCallback when
 * it is clicked.
 */
public class KeyEventListener extends FrameLayout implements View.OnClickListener {
    private final int itemId;
    private final KeyCallback callback;

    /** Receives the id of the float menu button that was clicked. */
    public interface KeyCallback {
        void onFloatMenuClick(int itemId);
    }

    /**
     * Builds the menu buttons. The background and layout params stay for every build; addItem
     * sets the icon, id and callback of the next button.
     */
    public static class FloatMenuBuilder {
        private final Context context;
        private final int scale;
        private Drawable background;
        private FrameLayout.LayoutParams params;
        private ImageView contentView;
        private int itemId;
        private KeyCallback callback;

        public FloatMenuBuilder(Context context, int scale) {
            this.context = context;
            this.scale = scale;
            this.params = new FrameLayout.LayoutParams(-2, -2);
        }

        public FloatMenuBuilder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public FloatMenuBuilder setContentParams(FrameLayout.LayoutParams params) {
            this.params = params;
            return this;
        }

        public FloatMenuBuilder addItem(ImageView view, int id, KeyCallback callback, int scale) {
            this.contentView = view;
            this.itemId = id;
            this.callback = callback;
            return this;
        }

        public KeyEventListener build() {
            return new KeyEventListener(context, params, background, contentView, itemId, callback, scale);
        }
    }

    public KeyEventListener(Context context, FrameLayout.LayoutParams params, Drawable background,
            ImageView contentView, int itemId, KeyCallback callback, int scale) {
        super(context);
        this.itemId = itemId;
        this.callback = callback;
        // A copy, so the buttons built from one builder do not share their margins.
        setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height));
        setBackground(background);
        if (contentView != null) {
            // Scaled against a 1200 px reference side like the button itself.
            int margin = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin) * scale / 1200;
            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1, -1, 17);
            contentParams.setMargins(margin, margin, margin, margin);
            contentView.setId(itemId);
            contentView.setClickable(false);
            addView(contentView, contentParams);
        }
        setClickable(true);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onFloatMenuClick(itemId);
        }
    }
}

/*
 * A bar of on-screen extra keys, hidden at construction, that reports presses to an
 * ExtendKeyBarListener. The constructor gives the settings and pin buttons ids -1 and -2, and
 * reloadKeys adds one ExtendKeyButton per configured key with the key index as its id, so onClick
 * tells them apart by id alone. Keys 0, 2 and 3 latch on and off with each click, and key 1 also
 * reports key 36 while long-pressed. clearModifiers and releaseKeys send releases for the latching
 * keys.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HDPSettings;

public class ExtendKeyBar extends RelativeLayout implements Button.OnClickListener {
    /**
     * Callbacks the bar raises; onKeyAction gets a key id and that key's toggled state.
     */
    public interface ExtendKeyBarListener {
        public void onPinToggleRequested();
        public void onPinChanged(boolean pinned);
        public void onKeyAction(int keyCode, boolean down);
    }

    private boolean pinned = false;

    private LinearLayout keyLayout = null;

    private ExtendKeyBarListener listener = null;

    private ImageButton pinButton = null;
    /**
     * Matched case-insensitively in reloadKeys to leave that key out when toSBC is true.
     */
    private String ctrlAltDelKeyName = "Ctrl+Alt+Del";


    public ExtendKeyBar(Context context)
    {
        super(context);
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.session_extendkeybar, this, true);

        keyLayout = (LinearLayout) findViewById(R.id.extendkeybar_keylayout);

        // Settings Button
        ImageButton imageButton = (ImageButton) findViewById(R.id.extendkeybar_settings);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(this);
            imageButton.setId(-1);
        }

        // Pin Button
        pinButton = (ImageButton)findViewById(R.id.extendkeybar_pin);
        if (pinButton != null)
        {
            pinButton.setOnClickListener(this);
            pinButton.setId(-2);
        }

        setVisibility(GONE);
    }

    /**
     * Sends a release for ids 0, 2 and 3, the same ids reloadKeys marks as latching, whether or
     * not they were down.
     */
    private void clearModifiers()
    {
        if (listener != null)
        {
            listener.onKeyAction(0, false);
            listener.onKeyAction(2, false);
            listener.onKeyAction(3, false);
        }
    }

    /**
     * Clears the highlight of every latching button without a callback per button, then
     * clearModifiers reports the releases. Each child is cast to ExtendKeyButton, which holds
     * because reloadKeys adds only those.
     */
    public void releaseKeys()
    {
        for (int i = 0; i < keyLayout.getChildCount(); i++)
        {
            ExtendKeyButton keyButton = (ExtendKeyButton) keyLayout.getChildAt(i);
            if (keyButton != null && keyButton.state == 1)
            {
                keyButton.setToggled(false);
            }
        }

        clearModifiers();
    }

    public void setListener(ExtendKeyBarListener listener)
    {
        this.listener = listener;
    }

    public void reloadKeys(boolean toSBC)
    {
        if (keyLayout == null)
        {
            return;
        }

        // Old buttons are dropped and latched modifiers reported released before the new set is
        // built, so no key stays down across a reload.
        keyLayout.removeAllViews();
        clearModifiers();

        for (int i : HDPSettings.ExtendKey.get(getContext()))
        {
            if (toSBC && HDPSettings.ExtendKey.getName(i).equalsIgnoreCase(ctrlAltDelKeyName) )
            {
                continue;
            }
            final ExtendKeyButton key = new ExtendKeyButton(getContext());
            key.setId(i);
            key.setText(HDPSettings.ExtendKey.getName(i));
            key.setOnClickListener(this);
            if (i == 1)
            {
                // Long-pressing key 1 marks it latched and reports key 36 down. Returning true
                // stops the platform from also delivering a click for that press.
                key.setOnLongClickListener(new Button.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        if (listener != null)
                        {
                            key.state = 1;
                            key.setToggled(true);
                            listener.onKeyAction(36, ((ExtendKeyButton) view).isToggled());
                        }

                        return true;
                    }
                });

                key.setOnTouchListener(new Button.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        // On lift after a long press, key 36 is reported up and the key returns to
                        // state 0. Returning false lets the button's normal touch handling
                        // continue, so an ordinary tap still clicks.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                        {
                            if (key.state == 1)
                            {
                                key.setToggled(false);
                                key.state = 0;
                                listener.onKeyAction(36, ((ExtendKeyButton) view).isToggled());
                            }
                        }

                        return false;
                    }
                });
            }

            if (i == 0 || i == 3 || i == 2)
            {
                // Modifier keys act as toggle buttons
                key.state = 1;
            }
            keyLayout.addView(key);
        }
    }

    public boolean isPinned()
    {
        return pinned;
    }


    @Override
    public void onClick(View view)
    {
        // Ids -1 and -2 are the two tool buttons; every other id is a key index set in reloadKeys.
        switch (view.getId())
        {
            case -1:
                // Settings Button
                if (listener != null)
                {
                    listener.onPinToggleRequested();
                }
                break;

            case -2:
                // Pin Button
                pinned = !pinned;
                pinButton.setImageResource(pinned ? R.drawable.keyboard_toolbar_pin_selected : R.drawable.keyboard_toolbar_pin);
                if (listener != null)
                {
                    listener.onPinChanged(pinned);
                }
                break;

            // The toggled flag says whether the key is latched down. For a modifier the first
            // click sends true and the next sends false, while keys with state 0 are not toggled
            // by a click.
            default:
                if (listener != null)
                {
                    listener.onKeyAction(view.getId(), ((ExtendKeyButton) view).isToggled());
                }
        }
    }

    /**
     * Button that routes its own clicks through handleClick, which latches when state is 1. It
     * then forwards the click to the listener stored by its overridden setOnClickListener.
     */
    private class ExtendKeyButton extends Button implements OnClickListener, OnGenericMotionListener
    {
        public int state = 0; // 1: the key toggles on click
        private boolean toggled = false;
        private final int highlightColor = Color.rgb(22, 126, 255);
        private Drawable defaultBackground = null;

        private OnClickListener clickListener = null;

        public ExtendKeyButton(Context context)
        {
            super(context);
            // super.setOnClickListener is called directly because the overridden setter only
            // stores the listener; this registers the button itself as the platform click target.
            super.setOnClickListener(this);
            this.setOnGenericMotionListener(this);
            defaultBackground = this.getBackground();
        }

        private void handleClick(View view)
        {
            if (view == null)
            {
                return;
            }

            if (this.state == 1)
            {
                setToggled( ! this.toggled );
            }

            if (clickListener != null)
            {
                clickListener.onClick(this);
            }
        }

        public void setToggled(boolean toggled)
        {
            this.toggled = toggled;
            // The highlight colour marks a latched key. Unlatching first sets colour 0 and then
            // puts back the background saved in the constructor.
            this.setBackgroundColor(this.toggled ? highlightColor : 0);
            if ( ! this.toggled)
            {
                // Restore original button Drawable.
                setBackgroundDrawable(defaultBackground);
            }
        }

        public boolean isToggled()
        {
            return toggled;
        }

        @Override
        public void onClick(View view)
        {
            handleClick(view);
        }

        @Override
        public boolean onGenericMotion(View view, MotionEvent event)
        {
            // A press of the primary mouse button also clicks the key.
            if ((event.getButtonState() == MotionEvent.BUTTON_PRIMARY)
                    && (event.getAction() == MotionEvent.ACTION_BUTTON_PRESS))
            {
                handleClick(view);
            }

            // Returning true consumes every generic motion event, including hover and scroll, not
            // just primary presses.
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // Touch events whose source is exactly a mouse are refused, so a mouse press reaches
            // handleClick only through onGenericMotion and is not clicked twice.
            if (event.getSource() == InputDevice.SOURCE_MOUSE)
            {
                return false;
            }

            return super.onTouchEvent(event);
        }

        @Override
        public void setOnClickListener(OnClickListener listener)
        {
            this.clickListener = listener;
        }
    }
}

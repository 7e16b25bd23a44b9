/*
 * Frame layout that handles mouse input itself: a mouse press is intercepted from its children,
 * every other mouse touch event is consumed without reaching FrameLayout handling, and all hover
 * events are consumed and intercepted. The pointer icon is hidden unless addFlags has set value 4
 * or 8.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.FrameLayout;

public class SrFrameLayout extends FrameLayout {
    /**
     * Bit set changed only through addFlags and removeFlags; only the mask 12 (values 4 and 8) is
     * read here.
     */
    private int flags;

    public SrFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void addFlags(int i) {
        // OR keeps earlier bits: flags 4 followed by addFlags(8) gives 12, and removeFlags(4) then
        // leaves 8, which still shows the system pointer.
        this.flags |= i;
    }

    public void removeFlags(int i) {
        this.flags &= ~i;
    }

    @Override // android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // A mouse press is intercepted here; everything else follows normal interception.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN || (motionEvent.getSource() & InputDevice.SOURCE_MOUSE) != InputDevice.SOURCE_MOUSE) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        return true;
    }

    @Override // android.view.View
    public PointerIcon onResolvePointerIcon(MotionEvent motionEvent, int i) {
        int i2 = this.flags;
        // Unless bit 4 or 8 is set in flags, the pointer is hidden with the null system icon.
        return (i2 & 12) != 0 ? super.onResolvePointerIcon(motionEvent, i) : PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_NULL);
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Non-mouse events fall through to FrameLayout; mouse events of any action return true and
        // count as consumed.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN || (motionEvent.getSource() & InputDevice.SOURCE_MOUSE) != InputDevice.SOURCE_MOUSE) {
            if ((motionEvent.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                return true;
            }
            return super.onTouchEvent(motionEvent);
        }
        return true;
    }

    @Override // android.view.View
    public boolean onHoverEvent(MotionEvent motionEvent) {
        return true;
    }

    @Override // android.view.ViewGroup, android.view.View
    public boolean onInterceptHoverEvent(MotionEvent motionEvent) {
        return true;
    }
}

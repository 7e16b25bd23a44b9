/*
 * Extends Android's KeyboardView to report key presses and releases through a KeyPressListener. In
 * drag mode it also lets the user move the keyboard by a handle strip at its top. setKeyboard
 * indexes keys by their first code and installs the inner action listener, which turns
 * KeyboardView callbacks into onPress and onRelease calls. Releases of ordinary keys are delayed
 * 60 ms through a Handler that is created in onAttachedToWindow. Drag state is shared by
 * onTouchEvent, onDraw and the action listener, and the listener stays silent while dragging.
 * setKeyboard, setKeyListener and attachment are needed before keys are used.
 */
package com.huawei.ahdp.virtualkeyboard.qwert;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.support.design.animation.DeviceIdUtils;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.huawei.ahdp.plugins.R;

import java.util.HashMap;
import java.util.List;

public class QwertKeyboardView extends KeyboardView {
    private static final int MSG_KEY_SEND = 1001;
    private String labels[];
    private String shiftedLabels[];
    private Context context;
    /**
     * Maps each key's first code to its key. When two keys share a first code, the later key wins.
     */
    private HashMap<Integer, Keyboard.Key> keyMap;
    /**
     * Counts releases of non-sticky keys since the last non-sticky press.
     */
    private int pressCount;
    private KeyPressListener keyListener;
    private boolean dragMode = false;
    private Handler handler;
    /**
     * Touch point of the last ACTION_DOWN in view coordinates. It is not updated during a drag:
     * the view moves with the finger, so the finger stays at this point relative to the view.
     */
    float downY = 0;
    float downX = 0;
    private boolean dragging = false;
    /**
     * Set only when the last down landed in the 28 dp handle strip, and only then can a move start
     * a drag.
     */
    private boolean handleArmed = false;
    /**
     * Size from onSizeChanged, used to centre the handle and to clamp drag steps.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    DragListener moveListener = null;

    public QwertKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Turns -1 and 60 into 59, so both shift codes reach the listener as one code. All other codes
     * pass through unchanged.
     */
    static int mapKeyCode(QwertKeyboardView ctx, int primCode) {
        if (primCode == 60 || primCode == -1) {
            primCode = 59;
        }
        return primCode;
    }

    /**
     * Fallback text for keys that have no label. Codes not listed here give null.
     */
    private String getKeyLabel(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return getContext().getString(R.string.hw_keylabel_arrow_up_backup);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return getContext().getString(R.string.hw_keylabel_arrow_down_backup);
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return getContext().getString(R.string.hw_keylabel_arrow_left_backup);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return getContext().getString(R.string.hw_keylabel_arrow_right_backup);
            case KeyEvent.KEYCODE_META_LEFT:
                return getResources().getString(R.string.hw_keylabel_win);
            case KeyEvent.KEYCODE_DEL:
                return getResources().getString(R.string.hw_keylabel_backspace);
            default:
                return null;
        }
    }

    /**
     * Reports a release for each sticky key that is on and has a positive first code. This means
     * -1 is skipped and 60 is reported as 59. It only calls the listener.
     */
    public void releaseStickyKeys() {
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            boolean needRelease = key.codes[0] > 0 && key.sticky && key.on;
            if (needRelease) {
                CharSequence label = key.label;
                String stringToReport = label == null ? getKeyLabel(key.codes[0]) : label.toString();
                int code0 = key.codes[0];
                if (code0 == -1 || code0 == 60) {
                    code0 = 59;
                }
                keyListener.onRelease(code0, stringToReport);
            }
        }
    }

    @Override
    public void closing() {
        super.closing();
        // Drops any queued delayed release, so nothing is reported after the keyboard closes.
        if (handler != null) {
            handler.removeMessages(MSG_KEY_SEND);
        }
    }

    /**
     * Snapshot of the key and of pressCount at the moment a release was queued.
     */
    private class KeyPressEvent {
        Keyboard.Key key;
        int pressCount;
    }

    public void setDragMode(boolean dragMode) {
        this.dragMode = dragMode;
        if (dragMode) {
            // The 28 dp top padding makes room for the handle drawn in onDraw and matches the
            // strip that onTouchEvent treats as the handle. Popups shift down by the same amount
            // so they stay over their keys.
            int height = DeviceIdUtils.dpToPx(context,28);
            setPadding(0, height, 0, 0);
            setPopupOffset(0, height);
        } else {
            setPadding(0, 0, 0, 0);
            setPopupOffset(0, 0);
        }
        postInvalidate();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!dragMode) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                handleArmed = false;
                downX = event.getX();
                downY = event.getY();
                int distFromHandleToTop = DeviceIdUtils.dpToPx(context,28);
                if (downY <= distFromHandleToTop) {
                    handleArmed = true;
                    long now = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // With a second finger down, the move goes to KeyboardView, so it does not
                // translate the view.
                if (event.getPointerCount() > 1) {
                    return super.onTouchEvent(event);
                }
                float x = event.getX();
                float y = event.getY();
                float xDiff = downX - x;
                float yDiff = downY - y;

                if (!dragging) {
                    if (handleArmed) {
                        long now = System.currentTimeMillis();
                        // The differences are down minus current here, so a drag begins once the
                        // finger moves at least 1 in any direction from a handle touch.
                        if ((Math.abs(xDiff) >= 1) || (Math.abs(yDiff) >= 1)) {
                            dragging = true;
                            // Turning clickable off and invalidating redraws the handle in its
                            // dragging colour.
                            setClickable(false);
                            invalidate();
                        }
                    }
                } else {
                    // Negated to current minus down, which is the step that keeps the anchor point
                    // under the finger.
                    xDiff = -xDiff;
                    yDiff = -yDiff;
                    ViewGroup parent = (ViewGroup) getParent();

                    int minLeft = parent.getPaddingLeft();
                    int maxRight = parent.getWidth() - parent.getPaddingRight();
                    int minTop = parent.getPaddingTop();
                    int maxBottom = parent.getHeight() - parent.getPaddingBottom();

                    Rect dr = new Rect();
                    getHitRect(dr);

                    // At least 100 dp of the view must stay inside the parent's padded area
                    // sideways and at the bottom, and the top may not rise above the parent's top
                    // padding. Example with 100 dp = 300 px, no padding, parent width 1000, view
                    // width 800, left edge at -400 and xDiff of -200: -400 - 200 + 800 - 300 =
                    // -100 < 0, so xDiff becomes 0 + 400 - 800 + 300 = -100, leaving exactly 300
                    // px visible.
                    int minOverlap = DeviceIdUtils.dpToPx(context, 100);

                    if (dr.left + xDiff + viewWidth - minOverlap < minLeft) {
                        xDiff = minLeft - dr.left - viewWidth + minOverlap;
                    }
                    if (dr.right + xDiff - viewWidth + minOverlap > maxRight) {
                        xDiff = maxRight - dr.right + viewWidth - minOverlap;
                    }
                    if (dr.top + yDiff < minTop) {
                        yDiff = minTop - dr.top;
                    }
                    if (dr.bottom + yDiff - viewHeight + minOverlap > maxBottom) {
                        yDiff = maxBottom - dr.bottom + viewHeight - minOverlap;
                    }

                    setTranslationX(getTranslationX() + xDiff);
                    setTranslationY(getTranslationY() + yDiff);

                    if (moveListener != null) {
                        moveListener.move(getTranslationX(), getTranslationY());
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // dragging is cleared here, so the return below also hands this up or cancel to
                // KeyboardView. While a drag lasts, events are consumed without reaching it.
                if (dragging) {
                    dragging = false;
                    handleArmed = false;
                    setClickable(true);
                    invalidate();
                }
                break;
        }
        return dragging || super.onTouchEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    private class KeyActionListener implements OnKeyboardActionListener {

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void swipeUp() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void onRelease(int primaryCode) {
            if (!dragging) {
                Keyboard.Key key = keyMap.get(primaryCode);
                if (key == null) {
                    return;
                }
                CharSequence label = key.label;
                String text = label == null ? getKeyLabel(primaryCode) : label.toString();
                int code = mapKeyCode(QwertKeyboardView.this, primaryCode);
                // Shift keys (-1, 60) toggle the shifted state: a press when turning on, a release
                // when turning off. Other sticky keys report a release when turned off (the keyboard
                // view flips key.on before this call).
                if (key.sticky) {
                    if (primaryCode != -1 && primaryCode != 60) {
                        if (!key.on) {
                            keyListener.onRelease(code, text);
                        }
                    } else {
                        if (isShifted()) {
                            keyListener.onRelease(code, text);
                            setShifted(false);
                        } else {
                            keyListener.onPress(code, text);
                            setShifted(true);
                        }

                    }
                } else {
                    // The release of a non-sticky key is reported 60 ms later by the handler.
                    // Example: a press sets the count to 0, and the release makes it 1 and queues
                    // a message carrying 1. After 60 ms, 1 > 1 is false, so onRelease is sent. If
                    // another release comes first without a press, the count becomes 2 and that
                    // message sends onPress instead.
                    pressCount++;
                    KeyPressEvent keyEvent = new KeyPressEvent();
                    keyEvent.pressCount = pressCount;
                    keyEvent.key = key;
                    Message msg = handler.obtainMessage(MSG_KEY_SEND, keyEvent);
                    handler.sendMessageDelayed(msg, 60);
                }
            }
        }

        @Override
        public void onPress(int primaryCode) {
            if (!dragging) {
                Keyboard.Key key = keyMap.get(primaryCode);
                if (key == null) {
                    return;
                }
                CharSequence label = key.label;
                String text = label == null ? getKeyLabel(primaryCode) : label.toString();
                int code = mapKeyCode(QwertKeyboardView.this, primaryCode);
                if (key.sticky) {
                    // Shift presses are left to onRelease, which toggles them. A sticky key that
                    // is already on is being turned off, and onRelease reports that. So a sticky
                    // key reports a press here only when it turns on.
                    if (primaryCode == -1 || primaryCode == 60 || key.on) {
                        return;
                    }
                } else {
                    pressCount = 0;
                }
                keyListener.onPress(code, text);
            }
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
        }
    }
    public void noOp() {
    }
    public void setMoveListener(DragListener listener) {
        this.moveListener = listener;
    }

    public interface KeyPressListener {
        void onRelease(int keyCode, String label);

        void onPress(int primaryCode, String s);
    }

    public void setKeyListener(KeyPressListener keyListener) {
        this.keyListener = keyListener;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler == null) {
            // Created once on the first attach, on the attaching thread, and kept across later
            // attaches.
            this.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_KEY_SEND) {
                        KeyPressEvent event = (KeyPressEvent) msg.obj;
                        Keyboard.Key key = event.key;
                        String stringToReport = key.label == null ? getKeyLabel(key.codes[0]) : key.label.toString();
                        int code = mapKeyCode(QwertKeyboardView.this, event.key.codes[0]);
                        if (pressCount > event.pressCount) {
                            keyListener.onPress(code, stringToReport);
                        } else {
                            keyListener.onRelease(code, stringToReport);
                        }
                    }
                }
            };
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dragMode) {
            int dragHandleSize = DeviceIdUtils.dpToPx(context,28);
            int radius = 10;
            // The handle is a filled rounded bar, 44 dp by 6 dp, centred in the top 28 dp strip.
            // While dragging, the whole view is also painted with the drag background colour after
            // the keys are drawn.
            Paint handlePaint = new Paint();
            handlePaint.setStyle(Paint.Style.STROKE);
            handlePaint.setStrokeWidth(10);
            handlePaint.setStyle(Paint.Style.FILL);
            if (dragging) {
                handlePaint.setColor(ContextCompat
                        .getColor(context, R.color.color_drag_keyboard));
                canvas.drawColor(ContextCompat.getColor(context, R.color.color_drag_keyboard_bg));
            } else {
                handlePaint.setColor(ContextCompat
                        .getColor(context, R.color.color_not_drag_keyboard));
            }

            canvas.translate(viewWidth / 2, dragHandleSize / 2);
            float w = DeviceIdUtils.dpToPx(context,22);
            float h = DeviceIdUtils.dpToPx(context,3);
            RectF rect = new RectF(-w, -h, w, h);
            canvas.drawRoundRect(rect, radius, radius, handlePaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
        Resources resources = this.getContext().getResources();
        labels = resources.getStringArray(R.array.hw_keyboard_lables);
        shiftedLabels = getContext().getResources()
                .getStringArray(R.array.hw_keyboard_lables_shift);
        List<Keyboard.Key> keys = keyboard.getKeys();
        this.keyMap = new HashMap<>(keys.size());
        for (Keyboard.Key key : keys) {
            keyMap.put(key.codes[0], key);
        }
        setOnKeyboardActionListener(new KeyActionListener());
    }

    @Override
    public boolean setShifted(boolean shiftState) {
        // Before setKeyboard loads the labels, or when the two arrays differ in length, only
        // KeyboardView's shift state changes.
        if (labels == null || labels.length != shiftedLabels.length) {
            return super.setShifted(shiftState);
        }
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        // Labels are swapped by position, and only when there is exactly one key per array entry.
        // Example: with 40 keys and 40 labels, key 5 shows shiftedLabels[5] when shifted and
        // labels[5] otherwise.
        if (keys.size() == labels.length) {
            for (int i = 0; i < keys.size(); i++) {
                keys.get(i).label = shiftState ? shiftedLabels[i] : labels[i];
            }
        }
        // The key with code 60 must be in keyMap. Its on flag is set to follow the shift state.
        keyMap.get(60).on = shiftState;
        return super.setShifted(shiftState);
    }
}

/*
 * Turns Android touch events into PointerInfo lists for a TouchPointerListener. pointers holds the
 * latest info per finger, and each send copies its values into pendingList with a dispatch code: 0
 * first down, 2 extra down, 3 move, 1 finger up, 4 last up, 6 releaseAll. While any of the 16
 * slots, indexed by pointer id, is pressed, a TimerHandler calls onTimeOut, which resends the same
 * pendingList with code 5. Ids outside 0 to 15 never touch the slots.
 */
package com.huawei.ahdp.session.gesture;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.TimerHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchPointerTracker implements TimerHandler.OnTimerListener {
    TimerHandler timer = null;
    int[] slotActive = new int[16];
    @SuppressLint({"UseSparseArrays"})
    Map<Integer, PointerInfo> pointers = new HashMap();
    /**
     * Last list sent. It holds the same PointerInfo objects as the map, so flag changes made after
     * a send also show in later code 5 resends.
     */
    List pendingList = null;
    private TouchPointerListener listener = null;

    public interface TouchPointerListener {
        boolean shouldIgnoreTouch();

        void updatePointers(List<PointerInfo> pointers, int dispatchCode);
    }

    public TouchPointerTracker(TouchPointerListener listener) {
        this.listener = listener;
        for (int i = 0; i < 16; i++) {
            this.slotActive[i] = 0;
        }
    }

    @Override // com.huawei.ahdp.utils.TimerHandler.OnTimerListener
    public void onTimeOut(int timerId) {
        if (this.listener != null && this.pendingList != null) {
            this.listener.updatePointers(this.pendingList, 5);
        }
    }

    /**
     * The timer is stopped only once no slot remains pressed.
     */
    private void releaseSlot(int slot) {
        if (slot >= 0 && slot < 16) {
            this.slotActive[slot] = 0;
            for (int i = 0; i < 16; i++) {
                if (this.slotActive[i] == 1) {
                    return;
                }
            }
            if (this.timer != null && this.timer.isInTimer()) {
                this.timer.stopTimer();
            }
        }
    }

    /**
     * A touch the listener asks to ignore marks no slot and starts no timer. The timer is created
     * once, with this tick and the first pressing slot, and is afterwards only restarted.
     */
    private void pressSlot(int slot, int tick) {
        if (slot >= 0 && slot < 16) {
            if (this.listener == null || !this.listener.shouldIgnoreTouch()) {
                this.slotActive[slot] = 1;
                if (this.timer == null) {
                    this.timer = new TimerHandler(this, tick, slot);
                    this.timer.startTimer(true);
                } else if (!this.timer.isInTimer()) {
                    this.timer.startTimer(true);
                }
            }
        }
    }

    private void resetSlots() {
        for (int i = 0; i < 16; i++) {
            this.slotActive[i] = 0;
        }
        if (this.timer != null && this.timer.isInTimer()) {
            this.timer.stopTimer();
        }
    }

    /**
     * Sends a release for every slot id 0 to 15 with flag 131072, device type 2 and position 0,0,
     * after clearing the slots; the pointer map is left unchanged.
     */
    public void releaseAll() {
        List releasePointers = new ArrayList();
        for (int i = 0; i < 16; i++) {
            releasePointers.add(new PointerInfo(i, 131072, 0, 2, 0, 0));
        }
        resetSlots();
        if (this.listener != null) {
            this.listener.updatePointers(releasePointers, 6);
        }
    }

    public boolean handleTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int maskedAction = action & MotionEvent.ACTION_MASK;
        int actionIndex = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int deviceType;
        // Device type 3 applies only when the first pointer is a stylus and the server supports
        // pens; otherwise it is 2.
        if (!LibHDP.getServerPenSupport() || event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS) {
            deviceType = 2;
        } else {
            deviceType = 3;
        }
        if (maskedAction != MotionEvent.ACTION_DOWN) {
            if (maskedAction != MotionEvent.ACTION_UP) {
                if (maskedAction != MotionEvent.ACTION_MOVE) {
                    if (maskedAction != MotionEvent.ACTION_CANCEL) {
                        if (maskedAction != MotionEvent.ACTION_POINTER_DOWN) {
                            // Only a known pointer is reported. Its info gets flag 262144 and is
                            // sent with code 1 alongside the other held pointers, then it is
                            // removed from the map.
                            if (maskedAction == MotionEvent.ACTION_POINTER_UP && this.pointers.get(Integer.valueOf(event.getPointerId(actionIndex))) != null) {
                                PointerInfo info = new PointerInfo(event.getPointerId(actionIndex), 262144, (int) (event.getPressure(actionIndex) * 1000.0f), deviceType, (int) event.getX(actionIndex), (int) event.getY(actionIndex));
                                this.pointers.put(Integer.valueOf(event.getPointerId(actionIndex)), info);
                                releaseSlot(event.getPointerId(actionIndex));
                                if (this.listener != null) {
                                    this.pendingList = new ArrayList(this.pointers.values());
                                    this.listener.updatePointers(this.pendingList, 1);
                                }
                                this.pointers.remove(Integer.valueOf(event.getPointerId(actionIndex)));
                            }
                        } else {
                            // The new pointer is sent once with 65542, then the same object is
                            // stored as 131078 with fresh coordinates, so later sends and timer
                            // resends carry 131078.
                            PointerInfo info = new PointerInfo(event.getPointerId(actionIndex), 65542, (int) (event.getPressure(actionIndex) * 1000.0f), deviceType, (int) event.getX(actionIndex), (int) event.getY(actionIndex));
                            this.pointers.put(Integer.valueOf(event.getPointerId(actionIndex)), info);
                            pressSlot(event.getPointerId(actionIndex), 200);
                            if (this.listener != null) {
                                this.pendingList = new ArrayList(this.pointers.values());
                                this.listener.updatePointers(this.pendingList, 2);
                            }
                            info.pointFlag = 131078;
                            info.x = (int) event.getX(actionIndex);
                            info.y = (int) event.getY(actionIndex);
                            this.pointers.put(Integer.valueOf(event.getPointerId(actionIndex)), info);
                        }
                    } else {
                        // Cancel drops all pointers and slots and stops the timer without
                        // notifying the listener.
                        this.pointers.clear();
                        resetSlots();
                    }
                } else if (this.pointers.get(Integer.valueOf(actionIndex)) != null) {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        PointerInfo info = new PointerInfo(event.getPointerId(i), 131078, (int) (event.getPressure(i) * 1000.0f), deviceType, (int) event.getX(i), (int) event.getY(i));
                        this.pointers.put(Integer.valueOf(event.getPointerId(i)), info);
                        // Clears the slot of every pointer in the event, which stops the timer
                        // resends once no slot stays pressed.
                        releaseSlot(event.getPointerId(i));
                    }
                    if (this.listener != null) {
                        this.pendingList = new ArrayList(this.pointers.values());
                        this.listener.updatePointers(this.pendingList, 3);
                    }
                }
            } else {
                if (this.listener != null) {
                    // All held pointers are marked 262144 in place and sent with code 4 only when
                    // a listener exists; the map and slots are cleared either way.
                    List<PointerInfo> upPointers = new ArrayList<>(this.pointers.values());
                    this.pendingList = upPointers;
                    for (PointerInfo info : upPointers) {
                        info.pointFlag = 262144;
                    }
                    this.listener.updatePointers(this.pendingList, 4);
                }
                this.pointers.clear();
                resetSlots();
            }
        } else {
            // A new gesture drops any leftover pointers. The first pointer is keyed by
            // actionIndex, which is 0 for ACTION_DOWN, rather than by its id. Its pressure is
            // scaled to an int, e.g. 0.5 becomes 500, and slot 0 is pressed after the code 0 send.
            if (this.pointers != null && this.pointers.size() > 0) {
                this.pointers.clear();
            }
            PointerInfo info = new PointerInfo(event.getPointerId(0), 65542, (int) (event.getPressure() * 1000.0f), deviceType, (int) event.getX(0), (int) event.getY(0));
            this.pointers.put(Integer.valueOf(actionIndex), info);
            if (this.listener != null) {
                this.pendingList = new ArrayList(this.pointers.values());
                this.listener.updatePointers(this.pendingList, 0);
            }
            info.pointFlag = 131078;
            this.pointers.put(Integer.valueOf(actionIndex), info);
            pressSlot(actionIndex, 200);
        }
        // Every event is reported as consumed.
        return true;
    }
}

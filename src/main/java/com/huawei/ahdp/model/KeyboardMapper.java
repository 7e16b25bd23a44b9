/*
 * Translates Android key codes, characters and touch positions into remote keyboard and mouse
 * input, sending each event through HdpNatives when mode is 1 and through SessionState otherwise.
 * initKeyTables must run first: it fills the two lookup arrays and creates the lock and the
 * message handler that the send and touch methods use. Shortcuts and tapKey go through sendKey,
 * which looks each code up in vkTable, while sendChar reads charTable and adds a shift press for
 * flagged entries. Absolute mouse positions are multiplied by scaleX or scaleY and by scaleFactor
 * before sending. In touch mode, handleTouchEvent holds back releases so that two quick presses
 * become a drag.
 */
package com.huawei.ahdp.model;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.huawei.ahdp.utils.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class KeyboardMapper {
    private static final String TAG = "KeyboardMapper";

    public static final int KeyDown = 5;
    public static final int KeyUp = 6;

    /**
     * Bit 0x100 sits just above the 0..255 range of every VK value in charTable (the largest is
     * 222), so OR-ing it in marks a shifted character without changing the low byte; sendChar
     * tests for it and masks it off.
     */
    private char modifierFlag = 0x100;

    /**
     * Created in initKeyTables and taken by sendMouseEventLocked, sendMouseEventRelative and the
     * touch-mode branch of handleTouchEvent; it is null until initKeyTables runs.
     */
    private Lock lock = null;
    /**
     * Set by setScaleXY and setScaleFactor and multiplied together on absolute mouse positions;
     * all three start at 1, so positions pass through unchanged until set.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleFactor = 1;


    /**
     * Both arrays have 256 slots indexed by Android code or character; slots never assigned stay
     * 0, which sendKey and sendChar treat as having no mapping.
     */
    private int[] vkTable;
    private int[] charTable;

    /**
     * Touch-mode state, changed by handleTouchEvent under the lock and cleared by resetState:
     * buttonDown is set by a first press, and dragging by a second press inside the drag window.
     */
    private boolean dragging = false;
    private boolean buttonDown = false;

    private boolean touchMode = false;

    /**
     * Wall-clock milliseconds of the first press, used to measure the gap to the next press.
     */
    private long downTime = 0;
    private DragEventHandler handler;
    /**
     * clickPending marks a release held back by handleTouchEvent; the pending fields keep its
     * arguments until DragEventHandler sends it or flushPendingClick sends it early.
     */
    private boolean clickPending = false;
    private int pendingButton = 0;
    private float pendingX = 0;
    private float pendingY = 0;
    private int pendingData = 0;
    // 1 sends input through the native calls, anything else through SessionState
    private int mode;

    public KeyboardMapper() {
    }

    /**
     * Each shortcut method sends key downs in order and key ups in reverse through sendKey, so the
     * first key stays held around the others; every code is translated by vkTable, for example 113
     * to 162 and 111 to 27. The boolean results are ignored, so an unmapped code is dropped
     * silently.
     */
    public void sendCtrlEscape() {
        sendKey(113, KeyDown);
        sendKey(111, KeyDown);
        sendKey(111, KeyUp);
        sendKey(113, KeyUp);
    }
    public void sendCtrlS() {
        sendKey(113, KeyDown);
        sendKey(47, KeyDown);
        sendKey(47, KeyUp);
        sendKey(113, KeyUp);
    }
    public void pressCtrlShift() {
        sendKey(113, KeyDown);
        sendKey(59, KeyDown);
        sendKey(59, KeyUp);
        sendKey(113, KeyUp);
    }

    public void sendCtrlShiftEscape() {
        sendKey(113, KeyDown);
        sendKey(59, KeyDown);
        sendKey(111, KeyDown);
        sendKey(111, KeyUp);
        sendKey(59, KeyUp);
        sendKey(113, KeyUp);
    }
    /**
     * Unlike the other shortcuts, this pauses 20 ms between each of its four steps, blocking the
     * calling thread for about 60 ms.
     */
    public void sendCtrlSpace() {
        sendKey(113, KeyDown);
        SystemClock.sleep(20);
        sendKey(62, KeyDown);
        SystemClock.sleep(20);
        sendKey(62, KeyUp);
        SystemClock.sleep(20);
        sendKey(113, KeyUp);
    }
    public void sendCtrlV() {
        sendKey(113, KeyDown);
        sendKey(50, KeyDown);
        sendKey(50, KeyUp);
        sendKey(113, KeyUp);
    }
    public void sendCtrlZ() {
        sendKey(113, KeyDown);
        sendKey(54, KeyDown);
        sendKey(54, KeyUp);
        sendKey(113, KeyUp);
    }
    public void sendWinShiftM() {
        sendKey(117, KeyDown);
        sendKey(59, KeyDown);
        sendKey(41, KeyDown);
        sendKey(41, KeyUp);
        sendKey(59, KeyUp);
        sendKey(117, KeyUp);
    }
    public void sendWinM() {
        sendKey(117, KeyDown);
        sendKey(41, KeyDown);
        sendKey(41, KeyUp);
        sendKey(117, KeyUp);
    }
    public void sendWinTab() {
        sendKey(117, KeyDown);
        sendKey(61, KeyDown);
        sendKey(61, KeyUp);
        sendKey(117, KeyUp);
    }
    public void sendAltTab() {
        sendKey(57, KeyDown);
        sendKey(61, KeyDown);
        sendKey(61, KeyUp);
        sendKey(57, KeyUp);
    }

    public void sendCtrlC() {
        sendKey(113, KeyDown);
        sendKey(31, KeyDown);
        sendKey(31, KeyUp);
        sendKey(113, KeyUp);
    }


    /**
     * Must be called before any send method, since those read the tables or take the lock. Calling
     * it again replaces both tables, the lock and the handler.
     */
    public void initKeyTables() {
        // TABLE A: Android key code to VK code
        vkTable = new int[256];
        //num
        vkTable[7] = 48;
        vkTable[8] = 49;
        vkTable[9] = 50;
        vkTable[10] = 51;
        vkTable[11] = 52;
        vkTable[12] = 53;
        vkTable[13] = 54;
        vkTable[14] = 55;
        vkTable[15] = 56;
        vkTable[16] = 57;
        //letter
        vkTable[29] = 65;
        vkTable[30] = 66;
        vkTable[31] = 67;
        vkTable[32] = 68;
        vkTable[33] = 69;
        vkTable[34] = 70;
        vkTable[35] = 71;
        vkTable[36] = 72;
        vkTable[37] = 73;
        vkTable[38] = 74;
        vkTable[39] = 75;
        vkTable[40] = 76;
        vkTable[41] = 77;
        vkTable[42] = 78;
        vkTable[43] = 79;
        vkTable[44] = 80;
        vkTable[45] = 81;
        vkTable[46] = 82;
        vkTable[47] = 83;
        vkTable[48] = 84;
        vkTable[49] = 85;
        vkTable[50] = 86;
        vkTable[51] = 87;
        vkTable[52] = 88;
        vkTable[53] = 89;
        vkTable[54] = 90;
        //funcs
        vkTable[131] = 112;
        vkTable[132] = 113;
        vkTable[133] = 114;
        vkTable[134] = 115;
        vkTable[135] = 116;
        vkTable[136] = 117;
        vkTable[137] = 118;
        vkTable[138] = 119;
        vkTable[139] = 120;
        vkTable[140] = 121;
        vkTable[141] = 122;
        vkTable[142] = 123;
        //operation
        vkTable[124] = 45;
        vkTable[92] = 33;
        vkTable[93] = 34;
        vkTable[66] = 13;
        vkTable[62] = 32;
        vkTable[61] = 9;
        vkTable[111] = 27;
        vkTable[67] = 8;
        //right num
        vkTable[144] = 96;
        vkTable[145] = 97;
        vkTable[146] = 98;
        vkTable[147] = 99;
        vkTable[148] = 100;
        vkTable[149] = 101;
        vkTable[150] = 102;
        vkTable[151] = 103;
        vkTable[152] = 104;
        vkTable[153] = 105;
        vkTable[143] = 144;
        vkTable[81] = 107;
        vkTable[156] = 109;
        vkTable[155] = 106;
        vkTable[154] = 111;
        //direction
        vkTable[19] = 38;
        vkTable[20] = 40;
        vkTable[21] = 37;
        vkTable[22] = 39;
        //modifiers
        vkTable[57] = 164;
        vkTable[58] = 165;
        vkTable[59] = 160;
        vkTable[60] = 161;
        vkTable[82] = 93;
        vkTable[112] = 46;
        vkTable[113] = 162;
        vkTable[114] = 163;
        vkTable[115] = 20;
        vkTable[116] = 145;
        vkTable[121] = 19;
        vkTable[117] = 91;
        vkTable[118] = 92;
        vkTable[122] = 36;
        vkTable[123] = 35;
        vkTable[120] = 44;
        vkTable[111] = 27;

        //extern
        vkTable[68] = 192;
        vkTable[69] = 189;
        vkTable[70] = 187;
        vkTable[71] = 219;
        vkTable[72] = 221;
        vkTable[73] = 220;
        vkTable[74] = 186;
        vkTable[75] = 222;
        vkTable[55] = 188;
        vkTable[56] = 190;
        vkTable[76] = 191;
        // Several Android codes share a VK value: 157 and 81 both give 107, and 160 and 66 both
        // give 13.
        vkTable[157] = 107;
        vkTable[160] = 13;
        vkTable[158] = 110;
        vkTable[23] = 12;


        // TABLE B: ASCII to VK code; characters that need shift carry modifierFlag
        charTable = new int[256];
        charTable['0'] = 48;
        charTable['1'] = 49;
        charTable['2'] = 50;
        charTable['3'] = 51;
        charTable['4'] = 52;
        charTable['5'] = 53;
        charTable['6'] = 54;
        charTable['7'] = 55;
        charTable['8'] = 56;
        charTable['9'] = 57;
        charTable[' '] = 32;
        charTable['a'] = 65;
        charTable['b'] = 66;
        charTable['c'] = 67;
        charTable['d'] = 68;
        charTable['e'] = 69;
        charTable['f'] = 70;
        charTable['g'] = 71;
        charTable['h'] = 72;
        charTable['i'] = 73;
        charTable['j'] = 74;
        charTable['k'] = 75;
        charTable['l'] = 76;
        charTable['m'] = 77;
        charTable['n'] = 78;
        charTable['o'] = 79;
        charTable['p'] = 80;
        charTable['q'] = 81;
        charTable['r'] = 82;
        charTable['s'] = 83;
        charTable['t'] = 84;
        charTable['u'] = 85;
        charTable['v'] = 86;
        charTable['w'] = 87;
        charTable['x'] = 88;
        charTable['y'] = 89;
        charTable['z'] = 90;
        // Upper-case letters reuse the VK of their lower-case key with modifierFlag added, for
        // example 'A' is 65|0x100 = 321.
        charTable['A'] = 65|modifierFlag;
        charTable['B'] = 66|modifierFlag;
        charTable['C'] = 67|modifierFlag;
        charTable['D'] = 68|modifierFlag;
        charTable['E'] = 69|modifierFlag;
        charTable['F'] = 70|modifierFlag;
        charTable['G'] = 71|modifierFlag;
        charTable['H'] = 72|modifierFlag;
        charTable['I'] = 73|modifierFlag;
        charTable['J'] = 74|modifierFlag;
        charTable['K'] = 75|modifierFlag;
        charTable['L'] = 76|modifierFlag;
        charTable['M'] = 77|modifierFlag;
        charTable['N'] = 78|modifierFlag;
        charTable['O'] = 79|modifierFlag;
        charTable['P'] = 80|modifierFlag;
        charTable['Q'] = 81|modifierFlag;
        charTable['R'] = 82|modifierFlag;
        charTable['S'] = 83|modifierFlag;
        charTable['T'] = 84|modifierFlag;
        charTable['U'] = 85|modifierFlag;
        charTable['V'] = 86|modifierFlag;
        charTable['W'] = 87|modifierFlag;
        charTable['X'] = 88|modifierFlag;
        charTable['Y'] = 89|modifierFlag;
        charTable['Z'] = 90|modifierFlag;
        charTable['`'] = 192;
        charTable['-'] = 189;
        charTable['='] = 187;
        charTable['['] = 219;
        charTable[']'] = 221;
        charTable['\\'] = 220;
        charTable[';'] = 186;
        charTable['\''] = 222;
        charTable[','] = 188;
        charTable['.'] = 190;
        charTable['/'] = 191;
        // Shifted symbols likewise take the VK of the unshifted key on the same position plus the
        // flag, so '!' is 49|0x100 = 305, sharing 49 with '1'.
        charTable['~'] = 192|modifierFlag;
        charTable['!'] = 49|modifierFlag;
        charTable['@'] = 50|modifierFlag;
        charTable['#'] = 51|modifierFlag;
        charTable['$'] = 52|modifierFlag;
        charTable['%'] = 53|modifierFlag;
        charTable['^'] = 54|modifierFlag;
        charTable['&'] = 55|modifierFlag;
        charTable['*'] = 56|modifierFlag;
        charTable['('] = 57|modifierFlag;
        charTable[')'] = 48|modifierFlag;
        charTable['_'] = 189|modifierFlag;
        charTable['+'] = 187|modifierFlag;
        charTable['{'] = 219|modifierFlag;
        charTable['}'] = 221|modifierFlag;
        charTable['|'] = 220|modifierFlag;
        charTable[':'] = 186|modifierFlag;
        charTable['"'] = 222|modifierFlag;
        charTable['<'] = 188|modifierFlag;
        charTable['>'] = 190|modifierFlag;
        charTable['?'] = 191|modifierFlag;
        
        lock = new ReentrantLock();
        // The no-argument Handler constructor binds the handler to the Looper of the thread that
        // calls initKeyTables, so delayed releases are sent on that thread.
        handler = new DragEventHandler();
    }

    /**
     * Looks the Android code up in vkTable and sends the VK value with the given press state;
     * codes outside 0..255 or with no entry return false and send nothing. Example: 29 maps to 65
     * and is sent, while 300 skips the lookup, leaves vk at 0 and returns false.
     */
    public boolean sendKey(int canonicalKeyCode, int press) {
        int vk = 0;
        if (canonicalKeyCode >= 0 && canonicalKeyCode <= 255) {
            vk = vkTable[canonicalKeyCode];
        }
        if (vk == 0) return false;

        if(mode == 1) {
            HdpNatives.nHdpInputKeyboardEvent(vk, press, 0);
        } else {
            SessionState.getInstance().processVirtualKey(vk, press);
        }

        return true;
    }
    /**
     * Same conversion as sendMouseEvent, but under the lock and with +0.5f before the int cast,
     * which rounds non-negative coordinates to the nearest pixel instead of truncating: posX 33.5
     * with all scales 1 gives 34 here and 33 in sendMouseEvent. The finally block releases the
     * lock even if the send throws.
     */
    public void sendMouseEventLocked(int event, int button, float posX, float posY, int data) {
        lock.lock();
        try {
            if (mode == 1) {
                HdpNatives.InputMouseData mouseData = new HdpNatives.InputMouseData();
                mouseData.setMouseEvent(event);
                mouseData.setMouseButton(button);
                mouseData.setPosX((int)(posX*scaleX*scaleFactor+0.5f));
                mouseData.setPosY((int)(posY*scaleY*scaleFactor+0.5f));
                mouseData.setMousePosMode(1);
                mouseData.setMouseData(data);
                HdpNatives.nHdpInputMouseEvent(mouseData);
            } else {
                SessionState.getInstance().processMouseEvent(event, button, (int) (posX * scaleX * scaleFactor + 0.5f),
                        (int) (posY * scaleY * scaleFactor + 0.5f), data);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Looks up and rejects codes exactly as sendKey does, but always uses the native call whatever
     * the mode, and passes flags through unchanged.
     */
    public boolean sendKeyWithFlags(int canonicalKeyCode, int press, int flags) {
        int vk = 0;
        if (canonicalKeyCode >= 0 && canonicalKeyCode <= 255) {
            vk = vkTable[canonicalKeyCode];
        }
        if (vk == 0) return false;

        HdpNatives.nHdpInputKeyboardEvent(vk, press, flags);
        return true;
    }

    /**
     * Receives the message 1 that handleTouchEvent posts 300 ms after a release; unless it was
     * removed first, it sends the stored release and clears all touch state.
     */
    private class DragEventHandler extends Handler{
        public DragEventHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                sendMouseEvent(1,
                        pendingButton, pendingX, pendingY, pendingData);
                resetState();
            }
        }
    }
    /**
     * Returns every touch-mode field to its starting value without touching the handler's message
     * queue.
     */
    private void resetState() {
        dragging = false;
        buttonDown = false;
        clickPending = false;
        downTime = 0;
        pendingButton = 0;
        pendingX = 0;
        pendingY = 0;
        pendingData = 0;
    }
    /**
     * Removes the queued message 1 before sending, so the held release goes out once, now; it
     * leaves the pending fields set, so callers follow it with resetState.
     */
    private void flushPendingClick() {
        if(!this.clickPending) {
            return;
        }
        this.handler.removeMessages(1);
        sendMouseEvent(1,pendingButton,pendingX,pendingY,pendingData);
    }
    /**
     * Scales positions and truncates them to int, for example posX 200 with scaleX 1.5 and
     * scaleFactor 2 gives 600. It takes no lock itself; handleTouchEvent calls it while holding
     * the lock.
     */
    public void sendMouseEvent(int event, int button, float posX, float posY, int data) {
        if(mode == 1) {
            Log.i(TAG, "sendMouseEvent");
            HdpNatives.InputMouseData mouseData = new HdpNatives.InputMouseData();
            mouseData.setMouseEvent(event);
            mouseData.setMouseButton(button);
            mouseData.setPosX((int)(posX*scaleX*scaleFactor));
            mouseData.setPosY((int)(posY*scaleY*scaleFactor));
            mouseData.setMouseData(data);
            mouseData.setMousePosMode(1);
            HdpNatives.nHdpInputMouseEvent(mouseData);
        } else {
            SessionState.getInstance().processMouseEvent(event, button, (int)(posX*scaleX*scaleFactor),
                    (int)(posY*scaleY*scaleFactor), data);
        }
    }

    public void setTouchMode(boolean isTouchMode) {
        this.touchMode = isTouchMode;
    }
    
    /**
     * In touch mode, presses, releases and all other events are handled here under the lock;
     * otherwise every event goes to sendMouseEventLocked.
     */
    public void handleTouchEvent(int event, int button, float posX, float posY, int data) {
        if (touchMode) {
            lock.lock();
            if (event == 0) {
                // Time of this press; on a second press, its gap to downTime picks the branch.
                long curDown = System.currentTimeMillis();
                if (!buttonDown) {
                    buttonDown = true;
                    downTime = curDown;
                    sendMouseEvent(event, button, posX, posY, data);
                } else if (!dragging) {
                    // a second press shortly after the first starts a drag
                    long downIntervel = curDown - downTime;
                    // The window is measured from the first press, not the release, and its upper
                    // bound matches the 300 ms delay of the held release. Example: a first press
                    // at 1000 ms and a second at 1200 ms gives 200, so the queued release is
                    // removed and never sent, leaving the remote button down as a drag; a second
                    // press at 1100 ms gives 100, so the release is sent, state is reset and the
                    // new press goes out normally.
                    if (downIntervel > 160 && downIntervel < 300) {
                        this.handler.removeMessages(1);
                        buttonDown = false;
                        dragging = true;
                    } else {
                        flushPendingClick();
                        resetState();
                        sendMouseEvent(event, button, posX, posY, data);
                    }
                }
                lock.unlock();
            } else if (event == 1 && buttonDown) {
                // hold the release back so that a following press can turn into a drag
                clickPending = true;
                this.handler.obtainMessage();
                pendingButton = button;
                pendingX = posX;
                pendingY = posY;
                pendingData = data;
                // buttonDown stays true until this message fires or another event resets state,
                // which is what lets a following press reach the drag check.
                this.handler.sendEmptyMessageDelayed(1, 300);
                lock.unlock();
            } else {
                // Any other event, or a release with no tracked press (such as the release that
                // ends a drag, when buttonDown is already false), first sends a held release if
                // one is pending, then clears state and is sent at once.
                if (this.buttonDown) {
                    if (this.clickPending)
                        flushPendingClick();
                }
                resetState();
                sendMouseEvent(event, button, posX, posY, data);
                lock.unlock();
            }
        } else {
            sendMouseEventLocked(event, button, posX, posY, data);
        }
    }

    public void setScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Press then release of one Android code; nothing is sent if it has no vkTable entry.
     */
    public void tapKey(int canonicalKeyCode) {
        sendKey(canonicalKeyCode, KeyDown);
        sendKey(canonicalKeyCode, KeyUp);
    }

    /**
     * The click goes through handleTouchEvent with button 2, so in touch mode its release is held
     * 300 ms like any tap and a quick following press can turn it into a drag.
     */
    public void sendClickAt(float posX, float posY) {
        // Move the hovering cursor to location first to prepare for click.
        if (mode != 1) {
            handleTouchEvent(7, 0, posX, posY, 0);
            sendMouseEventRelative(27, 0, 0, 0, 0);
        }

        // Then do the click
        handleTouchEvent(0, 2, posX, posY, 0);
        handleTouchEvent(1, 2, posX, posY, 0);
    }

    /**
     * Moves the remote mouse to the position without a click, the way sendClickAt prepares its
     * click.
     */
    public void moveMouseTo(float posX, float posY) {
        // Unlike sendClickAt, the move goes through handleTouchEvent in every mode; only the
        // relative event 27 depends on mode.
        handleTouchEvent(7, 0, posX, posY, 0);
        if (mode != 1) {
            sendMouseEventRelative(27, 0, 0, 0, 0);
        }
    }

    /**
     * Coordinates are sent exactly as given, with no scaling or rounding, under the same lock as
     * the absolute sends.
     */
    public void sendMouseEventRelative(int event, int button, int posX, int posY, int data) {
        lock.lock();
        try {
            if (mode == 1) {
                Log.i(TAG, "processMouseEventRelative");
                HdpNatives.InputMouseData mouseData = new HdpNatives.InputMouseData();
                mouseData.setMouseEvent(event);
                mouseData.setMouseButton(button);
                mouseData.setPosX(posX);
                mouseData.setPosY(posY);
                mouseData.setMousePosMode(1);
                mouseData.setMouseData(data);
                HdpNatives.nHdpInputMouseEvent(mouseData);
            } else {
                SessionState.getInstance().processMouseEvent(event, button, posX, posY, data);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Characters from 256 up, and ones with no charTable entry, send nothing. For a flagged entry,
     * Android code 59 (VK 160 through vkTable) is pressed around the character's own press and
     * release, and the flag is masked off, so 'A' (321) goes out as 65. Character VK values skip
     * vkTable and go straight to the native call or SessionState.
     */
    public void sendChar(char ch) {
        if (ch < 256 && ch >= 0 && (modifierFlag&charTable[ch])!=0) {
            sendKey(59, KeyDown);
            if (mode == 1) {
                HdpNatives.nHdpInputKeyboardEvent(charTable[ch] & ~modifierFlag, KeyDown, 0);
                HdpNatives.nHdpInputKeyboardEvent(charTable[ch] & ~modifierFlag, KeyUp, 0);
            } else {
                SessionState.getInstance().processVirtualKey(charTable[ch] & ~modifierFlag, KeyDown);
                SessionState.getInstance().processVirtualKey(charTable[ch] & ~modifierFlag, KeyUp);
            }
            sendKey(59, KeyUp);
        } else if (ch < 256 && ch >= 0 && charTable[ch] != 0) {
            if (mode == 1) {
                HdpNatives.nHdpInputKeyboardEvent(charTable[ch], KeyDown, 0);
                HdpNatives.nHdpInputKeyboardEvent(charTable[ch], KeyUp, 0);
            } else {
                SessionState.getInstance().processVirtualKey(charTable[ch], KeyDown);
                SessionState.getInstance().processVirtualKey(charTable[ch], KeyUp);
            }
        }
    }

    /**
     * Sends a press and a release with button 1 through handleTouchEvent, so in touch mode the
     * release is held back like a tap.
     */
    public void sendMouseDownAt(float posX, float posY) {
        handleTouchEvent(0, 1, posX, posY, 0);
        handleTouchEvent(1, 1, posX, posY, 0);
    }

    /**
     * Multiplied with scaleX and scaleY on absolute positions only; sendMouseEventRelative ignores
     * it.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setMode(int mode){
        this.mode = mode;
    }
}

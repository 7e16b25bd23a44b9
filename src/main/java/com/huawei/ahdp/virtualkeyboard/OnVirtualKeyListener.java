package com.huawei.ahdp.virtualkeyboard;

/**
 * Receives the keys of the on-screen keyboards. Codes are Android KeyEvent codes, or the negative
 * special codes of the game keyboard (-101/-100/-99 mouse buttons, -98/-97 scroll, -94 fire) and
 * of the QWERTY keyboard (-1001 switch).
 */
public interface OnVirtualKeyListener {
    void onKeyDown(int code);

    void onKeyUp(int code);

    /**
     * @param code -98 scrolls up, -97 down
     * @param repeat interval the key repeats with, in ms
     */
    void onMouseScroll(int code, int repeat);
}

/*
 * Callback that receives the soft keyboard height in pixels and the configuration orientation.
 */
package com.huawei.ahdp.utils.popup;

public interface KeyboardChangeListener {
    public void onKeyboardChanged(int height, int orientation);
}

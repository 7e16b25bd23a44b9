/*
 * Declares what the virtual keyboard manager offers: set-up in three forms, showing, hiding and
 * querying its QWERTY keyboard view, a key listener, the user id and teardown.
 */
package com.huawei.ahdp.virtualkeyboard;

import android.content.Context;
import android.view.ViewGroup;

/**
 * What the session screens use of the virtual keyboard manager.
 */
public interface IHwVirtualKeyBoardManager {
    void hideQwertKeyboardView();

    void init(Context context);

    void init(Context context, ViewGroup rootView);

    void init(Context context, ViewGroup rootView, String userId);

    boolean isShowQwertKeyboard();

    void onDestroy();

    void removeVirtualKeyListener();

    void setSupportQameKeyboard(boolean supportQameKeyboard);

    void setUserId(String userId);

    /**
     * The listener is given the keys as OnVirtualKeyListener codes.
     */
    void setVirtualKeyListener(OnVirtualKeyListener listener);

    void showQwertKeyboardView();
}

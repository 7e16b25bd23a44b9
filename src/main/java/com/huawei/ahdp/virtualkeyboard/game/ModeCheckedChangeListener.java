/*
 * Stores the key-input mode chosen in a radio group on the VirtualKey tagged on the edited view.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.view.View;
import android.widget.RadioGroup;

import com.huawei.ahdp.plugins.R;
import com.huawei.ahdp.virtualkeyboard.game.model.VirtualKey;

class ModeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    final View view;
    final GameKeyboardView game;

    ModeCheckedChangeListener(GameKeyboardView game, View view) {
        this.game = game;
        this.view = view;
    }

    @Override
    public void onCheckedChanged(RadioGroup r, int c) {
        // The checked id is read again from the group. Only btnImmediatelyMode yields 1; every
        // other button yields 2. VirtualKeyTouchListener routes mode 1 to handleMouseTouch.
        int checkedId = r.getCheckedRadioButtonId();
        int mode = (checkedId == R.id.btnImmediatelyMode)
            ? 1
            : 2;
        // The view's tag must be a VirtualKey.
        VirtualKey key = (VirtualKey) view.getTag();
        key.setMode(mode);
    }
}

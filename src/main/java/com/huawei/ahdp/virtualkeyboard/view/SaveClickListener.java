/*
 * Saves a keyboard item when its view is clicked, then shows a success toast, closes the owning
 * SaveKeyboardDialog and notifies that dialog's confirm listener.
 */
package com.huawei.ahdp.virtualkeyboard.view;

import android.view.View;
import android.widget.Toast;

import com.huawei.ahdp.plugins.R;
import com.huawei.ahdp.virtualkeyboard.data.source.local.KeyboardLocalDataSource;
import com.huawei.ahdp.virtualkeyboard.data.GameKeyboard;

class SaveClickListener implements View.OnClickListener {

        final SaveKeyboardDialog owner;

        final GameKeyboard item;

        SaveClickListener(SaveKeyboardDialog owner, GameKeyboard item) {
            this.owner = owner;
            this.item = item;
        }

        /**
         * owner.callback is cast to KeyboardLocalDataSource, so a callback of any other type
         * throws ClassCastException before anything is saved or shown.
         */
        @Override
        public void onClick(View view) {
            ((KeyboardLocalDataSource) owner.callback).updateKeyboard(item);
            Toaster.makeText(owner.context, owner.context.getResources().getString(R.string.hw_save_success), Toast.LENGTH_LONG).show();
            owner.dismiss();
            if (owner.listener != null) {
                owner.listener.onConfirm(owner);
            }
        }
    }

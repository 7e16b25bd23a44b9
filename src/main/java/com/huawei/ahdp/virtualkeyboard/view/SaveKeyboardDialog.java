/*
 * A dialog whose save press trims the typed name, builds a GameKeyboard from the layout JSON it
 * was given, and then saves it, asks for a second press to overwrite, or shows a tip.
 * setKeyboardJson and setKeyboardName must be called before the dialog is shown. The JSON goes
 * into every keyboard built here, and the name fills the field once in onCreate. overwriteName is
 * the only state kept from one press to the next.
 */
package com.huawei.ahdp.virtualkeyboard.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.ahdp.plugins.R;
import com.huawei.ahdp.virtualkeyboard.HwVirtualKeyBoardManager;
import com.huawei.ahdp.virtualkeyboard.data.GameKeyboard;
import com.huawei.ahdp.virtualkeyboard.data.source.KeyboardDataSource;
import com.huawei.ahdp.virtualkeyboard.data.source.local.KeyboardLocalDataSource;

/**
 * Asks for a name and saves the edited layout as one of the user's keyboards. A name the user
 * already has is offered for overwriting; a new name is saved only while the user has fewer than
 * {@link #MAX_USER_KEYBOARDS} keyboards. On success the confirm listener gets this dialog, and
 * {@link #getConfig()} gives the saved keyboard.
 */
public class SaveKeyboardDialog extends StyledDialog implements View.OnClickListener {
    /**
     * Checked with >=, so at 20 saved keyboards a new name is refused. Overwriting a taken name is
     * still allowed, because that check runs first.
     */
    static final int MAX_USER_KEYBOARDS = 20;

    /**
     * onClick casts this to KeyboardLocalDataSource, so any other KeyboardDataSource put here
     * fails with ClassCastException on save.
     */
    KeyboardDataSource callback;

    private String keyboardJson;

    private String keyboardName;

    private GameKeyboard config;

    /**
     * Set only when a taken name is warned about, and never reset. It stays until a different
     * taken name replaces it.
     */
    private String overwriteName;

    private EditText nameEdit;

    private TextView tipText;

    public SaveKeyboardDialog(Context context, OnConfirmListener listener) {
        super(context, listener);
        callback = new KeyboardLocalDataSource(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.hw_save_keyboard_view);
        super.onCreate(savedInstanceState);

        nameEdit = findViewById(R.id.keyboard_name_et);
        tipText = findViewById(R.id.save_tip_tv);
        // A null name leaves the field as the layout defines it. A name set after onCreate has run
        // is not shown.
        if (keyboardName != null) {
            nameEdit.setText(keyboardName);
        }
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.dialog_close_btn).setOnClickListener(this);
    }

    public void setKeyboardJson(String json) {
        keyboardJson = json;
    }

    public void setKeyboardName(String name) {
        keyboardName = name;
    }

    public GameKeyboard getConfig() {
        return config;
    }

    @Override
    public void onClick(View view) {
        // Cancel, close and any other view just dismiss, without saving.
        if (view.getId() != R.id.save_btn) {
            dismiss();
            return;
        }
        // Trimmed, so a name of only spaces counts as empty and shows the name tip.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            tipText.setText(R.string.hw_key_name_tip);
            return;
        }
        KeyboardLocalDataSource dataSource = (KeyboardLocalDataSource) callback;
        String userId = HwVirtualKeyBoardManager.getInstance().getUserId();
        // Built before the checks so the overwrite path and the insert path share it. A refused
        // press still replaces config.
        config = new GameKeyboard.GameKeyboardBuilder()
                .setUserId(userId)
                .setName(name)
                .setOfficial(false)
                .setLayout(keyboardJson)
                .build();
        // For example, a press with the taken name "Racing" shows the duplicate tip and stores
        // "Racing". A second press with "Racing" passes config to SaveClickListener instead.
        if (dataSource.isKeyboardNameTaken(name)) {
            // A second press with the same name overwrites the keyboard of that name.
            if (name.equals(overwriteName)) {
                new SaveClickListener(this, config).onClick(view);
                return;
            }
            overwriteName = name;
            tipText.setText(R.string.hw_key_name_duplicate);
            return;
        }
        // Counted only for new names, per user id.
        if (dataSource.countUserKeyboards(userId) >= MAX_USER_KEYBOARDS) {
            tipText.setText(R.string.hw_save_over_count_tip);
            return;
        }
        // The id returned by insertKeyboard is stored on config, so getConfig then carries it.
        config.setId(dataSource.insertKeyboard(config));
        Toaster.makeText(context, context.getResources().getString(R.string.hw_save_success), Toast.LENGTH_LONG).show();
        // Dismissed before onConfirm runs. The listener gets this dialog and can read the saved
        // keyboard through getConfig.
        dismiss();
        if (listener != null) {
            listener.onConfirm(this);
        }
    }
}

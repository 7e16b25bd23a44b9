/*
 * Lists 35 extended keys with one checkbox each, so the user can choose which keys are selected in
 * the ExtendKey settings. KeyListAdapter builds the rows, and getView checks a box when its
 * position appears in the list from ExtendKey.get. Each toggle goes through onCheckedChanged to
 * ExtendKey.put, with the row position as the id, and onPause persists the result with
 * ExtendKey.save. When clipboard sync is on, onCreate binds MemCacheService and an empty clipboard
 * is filled on connect. Matching text is cleared on pause and resume, and onDestroy unbinds.
 */
package com.huawei.ahdp.settings;

import android.app.ListActivity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.huawei.ahdp.AhdpApplication;
import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HDPSettings.ExtendKey;
import com.huawei.ahdp.wi.IMemCacheService;
import com.huawei.ahdp.wi.MemCacheService;

import java.util.List;

public class ExtendKeySettings extends ListActivity implements OnCheckedChangeListener {

    protected AhdpApplication application;
    protected IMemCacheService memCacheService;
    private ClipboardManager clipboard;
    /**
     * Becomes true only in onServiceConnected; unbinding is decided by bound, not by this flag.
     */
    private boolean connected;
    /**
     * Holds the bindService result from onCreate.
     */
    private boolean bound;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (MemCacheService.class.getName().equals(componentName.getClassName())) {
                memCacheService = IMemCacheService.Stub.asInterface(iBinder);
                if (TextUtils.isEmpty(clipboard.getText())) {
                    CharSequence text = application.getClipboardText(memCacheService);
                    clipboard.setText(text);
                }
                connected = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyListAdapter adapter = new KeyListAdapter(this);
        // The activity itself is the listener, so every checkbox change in any row reaches
        // onCheckedChanged.
        adapter.checkedChangeListener = this;
        setListAdapter(adapter);
        setTitle(R.string.extendkeysettings_title);
        application = (AhdpApplication) getApplication();
        clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        if (application.isClipboardSyncEnabled()) {
            Intent intent = new Intent(this, MemCacheService.class);
            intent.setAction(IMemCacheService.class.getName());
            bound = bindService(intent, serviceConnection, Context.BIND_IMPORTANT
                    | Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (application.isClipboardSyncEnabled()) {
            if (bound) {
                // Unbinding only after a successful bind keeps this call from running on a
                // connection that was never registered.
                unbindService(serviceConnection);
                bound = false;
                connected = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Save settings when activity paused.
        ExtendKey.save(this);
        if (application.isClipboardSyncEnabled()) {
            CharSequence data = clipboard.getText();
            if (data != null) {
                if (data.equals(application.getClipboardText(memCacheService))) {
                    clipboard.setText(null);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clipboard text equal to the application's text for memCacheService is cleared when the
        // list comes back.
        if (application.isClipboardSyncEnabled()) {
            CharSequence data = clipboard.getText();
            if (data != null) {
                if (data.equals(application.getClipboardText(memCacheService))) {
                    clipboard.setText(null);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The result is not used here; getView calls ExtendKey.get again for every row it draws.
        ExtendKey.get(this);
    }

    /**
     * getView gave each checkbox its row position as id, so ExtendKey.put receives a key index
     * from 0 to 34.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ExtendKey.put(this, buttonView.getId(), isChecked);
    }

    /**
     * Per-row view references kept as the row view's tag, so a recycled row skips findViewById.
     */
    public final class KeyCellHolder {
        public TextView title = null;
        public CheckBox checkBox = null;
    }

    public class KeyListAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public OnCheckedChangeListener checkedChangeListener;

        public KeyListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * A recycled convertView keeps its holder, and the title, id, listener and checked state
         * are all rewritten each time, so nothing carries over from the row's previous position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            KeyCellHolder holder = null;
            if (convertView == null) {
                holder = new KeyCellHolder();
                convertView = inflater.inflate(R.layout.settings_extendkey_cell, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.settings_extendkey_cell_title);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.settings_extendkey_cell_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (KeyCellHolder) convertView.getTag();
            }
            holder.title.setText(ExtendKey.getName(position));
            // setId replaces the layout id with the position, and onCheckedChanged reads that
            // position back.
            holder.checkBox.setId(position);
            // The listener is attached before setChecked, so a state change below also calls
            // onCheckedChanged and writes the same value back through ExtendKey.put.
            holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);

            List<Integer> synchronizedSetting = ExtendKey.get(ExtendKeySettings.this);
            boolean checked = false;
            // Linear search with id unboxed for the comparison; row 3 is checked only when the
            // list holds 3.
            for (Integer id : synchronizedSetting) {
                if (id == position) {
                    checked = true;
                    break;
                }
            }
            holder.checkBox.setChecked(checked);
            return convertView;
        }

        /**
         * Rows have no item objects or ids; only the position is used.
         */
        public long getItemId(int position) {
            return 0;
        }

        public Object getItem(int position) {
            return null;
        }

        /**
         * Fixed row count, so ExtendKey.getName is asked for positions 0 to 34.
         */
        public int getCount() {
            return 35;
        }
    }
}

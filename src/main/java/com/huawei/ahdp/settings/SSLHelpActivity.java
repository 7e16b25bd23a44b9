/*
 * Preference screen for turning SSL on or off and for importing or clearing a client certificate.
 * onCreate loads the preferences, sets the checkbox from the stored HDPSettings value and hooks up
 * the import and clear listeners, and onPause and onDestroy write the checkbox state back. For
 * import, startFileDialog launches FileDialog with request code 2. onActivityResult takes the
 * RESULT_FILE extra and, for a .p12 name, asks for a password in a dialog whose confirm listener
 * receives the password field and the path. loadPkcs12KeyStore opens a file as a PKCS12 key store
 * with a password and throws when it cannot be loaded. The action bar is sized the same way as in
 * PolicyActivity.
 */
package com.huawei.ahdp.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.design.animation.DeviceIdUtils;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.ahdp.MenuExitTouchListener;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.utils.FileDialog;
import com.huawei.cloud.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class SSLHelpActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    /** menu内边距比例 */
    private float menuPaddingRatio         = 0.183f;
    /** menu上下内边距比例 */
    private float menuExitVerticalPaddingRatio   = 0.05f;
    /** menu左右内边距比例 */
    private float menuExitHorizontalPaddingRatio = 0.0167f;
    /** 设备屏幕宽度 */
    private float screenWidth;
    /** 设备屏幕高度 */
    private float screenHeight;

    // 打开文件选择界面，选择证书文件
    static void startFileDialog(SSLHelpActivity activity)
    {
        // Request code 2 must match the case 2 branch in onActivityResult, or the chosen file is
        // ignored.
        activity.startActivityForResult(new Intent(activity, FileDialog.class), 2);
    }

    // 用输入的密码加载PKCS12证书，密码错误或文件无效时抛出异常
    static void loadPkcs12KeyStore(SSLHelpActivity activity, String path, String password) throws IOException,
            CertificateException, KeyStoreException, NoSuchAlgorithmException
    {
        // try-with-resources closes the file even when load throws.
        try (FileInputStream in = new FileInputStream(path))
        {
            // The loaded store is not kept. The call only succeeds or throws, which makes it a
            // check that the password opens the file.
            KeyStore.getInstance("PKCS12").load(in, password.toCharArray());
        }
    }

    /**
     * The argument is a string resource id, not text.
     */
    protected final void showToast(final int i)
    {
        Toast.makeText(this, i, Toast.LENGTH_LONG).show();
    }

    /**
     * Holds the preferences looked up in onCreate so the save path can read the checkbox later.
     */
    final class SslViews
    {
        CheckBoxPreference sslEnabledPref = null;
        PreferenceScreen   certImportPref = null;
        PreferenceScreen   certClearPref = null;
        /**
         * Stores 1 or 0, as written by saveSslSetting.
         */
        int                sslEnabled = 0;
    }

    private SslViews views = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.layout.sslhelper);

        views = new SslViews();
        // Only the value 1 checks the box; any other stored value leaves it unchecked.
        int sslEnabled = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_SSL);

        views.sslEnabledPref = (CheckBoxPreference) findPreference(this.getString(R.string.ssl_enable));
        views.sslEnabledPref.setOnPreferenceChangeListener(this);
        views.sslEnabledPref.setChecked(sslEnabled == 1);

        // The keys SSLCertImport and SSLCertClear must match those in the preference resource, or
        // findPreference returns null.
        views.certImportPref = (PreferenceScreen)findPreference("SSLCertImport");
        views.certImportPref.setOnPreferenceClickListener(new CertImportClickListener(this));

        // 清理证书
        views.certClearPref = (PreferenceScreen)findPreference("SSLCertClear");
        views.certClearPref.setOnPreferenceClickListener(new CertClearClickListener(this));
    }

    @Override
    protected void onPause()
    {
        // Saving in onPause as well as in onDestroy keeps the choice if the process is ended
        // before onDestroy runs.
        saveSslSetting();

        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        saveSslSetting();

        super.onDestroy();
    }

    private void saveSslSetting()
    {
        // The checkbox state is mapped to 1 or 0 before it is stored, matching the check in
        // onCreate.
        views.sslEnabled = views.sslEnabledPref.isChecked() ? 1 : 0;
        HDPSettings.set(this, HDPSettings.Sym.USER_SETTING_ENABLE_SSL, views.sslEnabled);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Get the ActionBar here to configure the way it behaves.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.userlist_menu,null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        final Rect rect = new Rect();
        // getWindow().getDecorView()得到的view就是activty本身的view
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        screenWidth = rect.width();
        screenHeight = rect.height();

        // 获取屏幕大小最小值
        float minValue = (screenWidth > screenHeight ? screenHeight : screenWidth );

        RelativeLayout menuLayout = (RelativeLayout)findViewById(R.id.userlist_menu);

        // 设置上下padding
        menuLayout.setPadding(0, (int)(actionBar.getHeight()*menuPaddingRatio), 0, (int)(actionBar.getHeight()*menuPaddingRatio));

        ImageView exit = (ImageView)findViewById(R.id.user_menu_exit);

        // The cast needs the exit icon's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) exit.getLayoutParams();

        if(DeviceIdUtils.isPadPcModeEnabled() || DeviceIdUtils.isPcCastModeEnabled(this))
        {
            lp.width = (int) (minValue*0.1f);
        }
        else
        {
            lp.width = (int) (minValue*0.15f);
        }

        exit.setLayoutParams(lp);
        // 设置左右padding
        exit.setPadding((int)(minValue*menuExitHorizontalPaddingRatio)
                , (int)(actionBar.getHeight()*menuExitVerticalPaddingRatio), (int)(minValue*menuExitHorizontalPaddingRatio), (int)(actionBar.getHeight()*menuExitVerticalPaddingRatio));

        exit.setOnTouchListener(new MenuExitTouchListener(this,exit));

        TextView text = (TextView)findViewById(R.id.user_menu_text);
        if(DeviceIdUtils.isPadPcModeEnabled() || DeviceIdUtils.isPcCastModeEnabled(this))
        {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, minValue*0.03f);
        }
        else
        {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, minValue*0.035f);
        }

        text.setText(R.string.Main_action_settings);
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Only ListPreference summaries are updated. The SSL checkbox is a CheckBoxPreference, so
        // it skips this branch and its new value is accepted.
        if (preference instanceof ListPreference)
        {
            ListPreference lp = (ListPreference) preference;
            // newValue must be one of the list's entry values, because findIndexOfValue returns -1
            // for a value it does not find.
            preference.setSummary(lp.getEntries()[lp.findIndexOfValue((String) newValue)]);
        }
        // Returning true lets the preference store the new value.
        return true; // to update the state aka check the box
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled file dialog gives a result other than RESULT_OK and is ignored.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            case 2:
                String fName = data.getStringExtra("RESULT_FILE");
                // The match is on a substring, not only on the extension. For example, cert.pfx
                // fails and shows the import-failed toast.
                if (fName != null && fName.contains(".p12"))
                {
                    EditText pw = new EditText(this);
                    // The password variation masks the typed characters.
                    pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    new AlertDialog.Builder(this).setTitle(this.getString(R.string.loginwi_pass_hint))
                            .setIcon(android.R.drawable.ic_dialog_info).setView(pw)
                            .setPositiveButton(this.getString(R.string.yes), new CertPasswordConfirmListener(this, pw, fName))
                            .setNegativeButton(this.getString(R.string.cancel), new CertPasswordCancelListener(this)).show();
                }
                else
                    showToast(R.string.SslCertImportFailedMsg);
                // Other request codes fall through to default and do nothing.
                break;
            default:
                break;
            }
        }
    }
}

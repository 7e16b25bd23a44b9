/*
 * Hosts the barcode scanning screen by tying the DecoratedBarcodeView from the layout to a ZXing
 * CaptureManager, then forwarding each lifecycle, permission and key callback to one of those two
 * objects. Both fields are assigned only in onCreate, so every later callback depends on onCreate
 * having run first. The manager reads its options from the launching Intent, such as the formats
 * and timeout an IntentIntegrator puts there, and starts decoding at once. onResume and onPause
 * start and stop scanning, and onSaveInstanceState lets the manager rebuild its state when the
 * activity is recreated.
 */
package com.huawei.cloud.wi;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.huawei.ahdp.BaseActivity;
import com.huawei.cloud.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * 二维码扫描的界面
 */
public class CustomCaptureActivity extends BaseActivity {
    // 二维码扫描管理器
    private CaptureManager captureManager;
    // 二维码扫描的界面，可以配置各种控件
    private DecoratedBarcodeView barcodeView;

    /**
     * Activity创建时会调用
     *
     * @param savedInstanceState 临时的bundle对象
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 指定应用的布局文件
        setContentView(R.layout.activity_scan_qr_code);

        // 从布局文件中拿到二维码扫描布局
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        // 创建一个二维码管理器，把当前activity和二维码扫描布局传递进去
        captureManager = new CaptureManager(this, barcodeView);
        // 根据启动的Intent初始化，然后开始解码
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        // decode() is called only after initializeFromIntent, so the options carried by the
        // launching Intent are already in effect when scanning begins.
        captureManager.decode();
    }

    /**
     * 主要进行头部设置的初始化
     *
     * @param menu 菜单对象
     * @return 菜单创建的结果
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inherited CreateHDPOptionsMenu builds the menu first; its result is returned
        // unchanged, and the only change made here is the header text.
        boolean result = CreateHDPOptionsMenu(menu);

        // 设置头部菜单的文本
        user_menu_text.setText(R.string.wi_user_preference_send);
        return result;
    }


    /**
     * 二维码扫描的Activity销毁时会调用
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放掉二维码扫描管理器的资源
        captureManager.onDestroy();
    }

    /**
     * 按键按下时的事件处理
     *
     * @param keyCode 按键对应的keycode
     * @param event   按键的事件对象
     * @return 返回true表示消耗了此次按键事件，false表示没有消耗
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the first chance at every key; only keys it does not consume fall
        // through to the normal Activity handling.
        boolean result = barcodeView.onKeyDown(keyCode, event);
        if (result == false) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 暂停Activity时会调用，应用处于后台时调用
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 暂停二维码扫描
        captureManager.onPause();
    }


    /**
     * 申请权限时的回调
     *
     * @param requestCode  申请权限时传入的请求码
     * @param permissions  传入申请权限的名称数组
     * @param grantResults 用户是否授权的数组，与申请权限数组一一对应
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the CaptureManager; the superclass implementation is not
        // called here.
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Activity活跃时会调用，重新获得焦点时调用
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 开始二维码扫描
        captureManager.onResume();
    }


    /**
     * 保存Activity状态时会调用
     *
     * @param outState 临时保存的bundle对象
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存当前二维码扫描的状态
        captureManager.onSaveInstanceState(outState);
    }


}

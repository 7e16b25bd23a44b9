/*
 * Hosts a barcode scanner screen. onCreate inflates the layout, finds the DecoratedBarcodeView and
 * hands it, with the launching Intent and saved state, to mCaptureManager. Every later lifecycle,
 * state-saving and permission callback is forwarded to that object. It is assigned only in
 * onCreate, so those callbacks rely on onCreate having run first.
 */
package com.huawei.ahdp.wi;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.huawei.cloud.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.k;

public class CustomCaptureActivity extends Activity
{
    private DecoratedBarcodeView mBarcodeView;
    private k mCaptureManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mBarcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        // Needs the view found above, so it must come after setContentView and findViewById.
        mCaptureManager = new k(this, mBarcodeView);
        mCaptureManager.a(getIntent(), savedInstanceState);
        mCaptureManager.a();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mCaptureManager.b();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mCaptureManager.c();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mCaptureManager.d();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mCaptureManager.a(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        mCaptureManager.a(requestCode, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The scanner view gets the key first, and the default Activity handling runs only if the
        // view returns false.
        return mBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}

// Stand-in for the HMS pay screen: there is no pay service here, so it returns at once, and the
// result is read as not paid (HuaweiPayApiImpl.getPayResultInfoFromIntent).
package com.huawei.hms.support.api.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent());
        finish();
    }
}

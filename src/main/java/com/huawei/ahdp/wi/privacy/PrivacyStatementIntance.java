/*
 * Holds one lazily created instance that opens the privacy statement screen for a result. When
 * EmuiUtils.isEMUI9xorHigher() is true, that screen is EMUIStyleLawActivity; otherwise it is
 * LawActivity.
 */
package com.huawei.ahdp.wi.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.cloud.R;

public class PrivacyStatementIntance
{
    private static final String TAG = "PrivacyStatementInstance";

    private static PrivacyStatementIntance mInstance = null;

    /**
     * synchronized, so two threads making the first call at once cannot create two instances.
     */
    public static synchronized PrivacyStatementIntance getInstance() {
        if (mInstance == null) {
            mInstance = new PrivacyStatementIntance();
        }
        return mInstance;
    }

    private PrivacyStatementIntance() {

    }

    private Intent getIntentByEMUIVersion(Context context){
        if (EmuiUtils.isEMUI9xorHigher()){
            return new Intent(context, EMUIStyleLawActivity.class);
        }else{
            return new Intent(context, LawActivity.class);
        }
    }

    public void gotoPrivacyStatement(Activity activity){
        Intent intent = getIntentByEMUIVersion(activity);
        if (intent == null){
            return;
        }

        // The request code the caller's onActivityResult receives is the activity_law_land layout
        // id, so the caller must match against that value.
        activity.startActivityForResult(intent, R.layout.activity_law_land);
    }

}

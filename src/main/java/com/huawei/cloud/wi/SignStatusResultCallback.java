/*
 * Callback for the consumer signature query that decides which agreements the user must still
 * sign. A null response or a nonzero error code skips signing and calls checkAppUpdate(false)
 * directly. Otherwise the sign info sets a terms flag and a privacy flag, and the result is stored
 * in the static WIActivity.signType. Then either UpdateAgreementActivity is started for result
 * with REQ_AGREE_SIGNATURE or, when nothing needs signing, checkAppUpdate(false) runs.
 */
package com.huawei.cloud.wi;

import android.content.Intent;

import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.WIInterface;
import com.huawei.cloud.http.model.ConsumerQueryResponse;
import com.huawei.cloud.http.model.UserSignatureStatus;
import com.huawei.cloud.wi.privacy.PrivacyHelper;

import java.util.List;

class SignStatusResultCallback implements WIInterface.OnResultCallback {
    final WIActivity activity;

    SignStatusResultCallback(WIActivity activity) {
        this.activity = activity;
    }

    public void onResult(Object object) {
        ConsumerQueryResponse rsp = (ConsumerQueryResponse) object;
        if (rsp == null) {
            Log.i("WIActivity", "ConsumerQueryResponse failed!");
            this.activity.checkAppUpdate(false);
            return;
        }
        Log.i("WIActivity", new StringBuilder().append("ConsumerQueryResponse result :").append(rsp).toString());
        if (rsp.getErrorCode() != 0) {
            this.activity.checkAppUpdate(false);
        } else {
            // Both flags default to true, so a null or empty list, or a missing entry for either
            // type, counts as needing a signature.
            boolean needSignTerms = true;
            boolean needSignPrivacy = true;
            List<UserSignatureStatus> signatureStatuses = rsp.getSignInfo();
            if (signatureStatuses == null || signatureStatuses.size() == 0) {
                Log.i("WIActivity", "signInfo is empty, user has never signed");
            } else {
                int i = 0;
                while (i < signatureStatuses.size()) {
                    UserSignatureStatus userSignatureStatus = signatureStatuses.get(i);
                    // Only types 362 and 10169 are read and other entries are ignored. A later
                    // entry of the same type overwrites an earlier one.
                    if (userSignatureStatus.getAgrType() == 362) {
                        needSignTerms = userSignatureStatus.isNeedSign();
                    } else if (userSignatureStatus.getAgrType() == 10169) {
                        needSignPrivacy = userSignatureStatus.isNeedSign();
                    }
                    i++;
                }
            }
            Log.i("WIActivity", new StringBuilder().append("termsNeedSign：").append(needSignTerms).append(", privacyNeedSign:").append(needSignPrivacy).toString());
            // Example: if the terms entry needs no signature and the privacy entry needs one, only
            // the third branch matches and signType becomes PRIVACY_SIGN.
            if (needSignTerms && needSignPrivacy) {
                WIActivity.signType = WIActivity.UpdateSignType.AGREEMENT_SIGN;
            } else if (needSignTerms) {
                WIActivity.signType = WIActivity.UpdateSignType.TERM_SIGN;
            } else if (needSignPrivacy) {
                WIActivity.signType = WIActivity.UpdateSignType.PRIVACY_SIGN;
            } else {
                WIActivity.signType = WIActivity.UpdateSignType.BOTH_NOT_NEED;
            }
            // signType is static and set before the activity starts, so it already holds the
            // chosen case when UpdateAgreementActivity is launched.
            if (WIActivity.signType != WIActivity.UpdateSignType.BOTH_NOT_NEED) {
                PrivacyHelper.getInstance();
                Intent intent = new Intent();
                intent.setClass(this.activity, UpdateAgreementActivity.class);
                this.activity.startActivityForResult(intent, WIActivity.REQ_AGREE_SIGNATURE);
            } else {
                this.activity.checkAppUpdate(false);
            }
        }
    }
}

// Stand-in for the HMS account SDK (com.huawei.hms.support.api.hwid.SignInHuaweiId): the
// signed-in account.
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {
    private final String displayName;
    private final String photoUrl;
    private final String openId;
    private final String uid;
    private final String accessToken;

    SignInHuaweiId(String displayName, String photoUrl, String openId, String uid, String accessToken) {
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.openId = openId;
        this.uid = uid;
        this.accessToken = accessToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }
}

// Stand-in for the HMS account SDK (com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions): which
// account fields a sign-in asks for.
package com.huawei.hms.support.api.hwid;

/**
 * The local account always has every field, so the options record nothing.
 */
public class HuaweiIdSignInOptions {
    public static final HuaweiIdSignInOptions DEFAULT_SIGN_IN = new HuaweiIdSignInOptions();

    public static class Builder {
        public Builder(HuaweiIdSignInOptions options) {
        }

        public Builder requestUid() {
            return this;
        }

        public HuaweiIdSignInOptions build() {
            return new HuaweiIdSignInOptions();
        }
    }
}

/*
 * Holds three string fields marked with MessageField so the message layer can carry them in a
 * request. Each getter passes its field through a generic helper before returning it.
 */
package com.huawei.hms.support.api.entity.core;

import com.huawei.hms.core.aidl.IMessageEntity;
import com.huawei.hms.core.aidl.annotation.MessageField;

public class JosBaseReq implements IMessageEntity {
    /**
     * Cpid
     */
    @MessageField
    private String cpId;
    /**
     * ChannelId
     */
    @MessageField
    private String channelId;

    @MessageField
    private String hmsSdkVersionName;

    public void setChannelId(String str) {
        this.channelId = str;
    }

    public String getChannelId() {
        return get(this.channelId);
    }

    public void setHmsSdkVersionName(String str) {

        this.hmsSdkVersionName = str;
    }

    public String getHmsSdkVersionName() {
        return get(this.hmsSdkVersionName);
    }

    public void setCpID(String str) {
        this.cpId = str;
    }

    public String getCpID() {
        return get(this.cpId);
    }

    /**
     * Returns its argument unchanged, so each getter yields the stored value, or null if the
     * matching setter was never called.
     */
    private static <T> T get(T t) {
        return t;
    }
}

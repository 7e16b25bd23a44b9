// Stand-in for the Huawei update SDK (com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo): a
// newer version of the app that an update check found.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 1 = the update must be installed to go on. */
    private int isCompulsoryUpdate_;

    public int getIsCompulsoryUpdate_() {
        return isCompulsoryUpdate_;
    }
}

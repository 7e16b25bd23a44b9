// Stand-in for the projection/cast device SDK (com.huawei.ahdp.device.ProjectionDevice): a screen
// the session is projected to. Without the SDK no projection is ever connected.
package com.huawei.ahdp.device;

import ext.device.api.ConnectedDevice;

public class ProjectionDevice implements ConnectedDevice {
    public boolean isConnected() {
        return false;
    }
}

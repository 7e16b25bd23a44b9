package com.huawei.ahdp.session.gesture;

/**
 * One touch contact as TouchPointerTracker hands it to the surface listener and on to the engine's
 * touch input: the pointer id, the contact flags (down, move, up), the pressure in thousandths, the
 * device type (2 finger, 3 pen) and the position in view pixels.
 */
public class PointerInfo {
    public int id;
    public int pointFlag;
    public int pressure;
    public int deviceType;
    public int x;
    public int y;

    public PointerInfo(int id, int pointFlag, int pressure, int deviceType, int x, int y) {
        this.id = id;
        this.pointFlag = pointFlag;
        this.pressure = pressure;
        this.deviceType = deviceType;
        this.x = x;
        this.y = y;
    }
}

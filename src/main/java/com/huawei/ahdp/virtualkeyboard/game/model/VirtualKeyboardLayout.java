/*
 * Holds one virtual keyboard layout as plain data: the maximum width and height, minimum sizes for
 * normal buttons, the rocker's single direction and the lowest line, a scale range, and the list
 * of keys. Nothing is checked or computed. Each field is read and written through a getter and
 * setter pair, and toString prints every field including the keys.
 */
package com.huawei.ahdp.virtualkeyboard.game.model;

import java.util.ArrayList;
import java.util.List;

public class VirtualKeyboardLayout {

    private int maxW;             //最大宽度
    private int maxH;             //最大高度

    private int minNormalSize;   //普通按钮最小大小
    private int minRockerSize;    //方向控制单方向最小大小
    private int minLineSize;     //最低线的最小大小

    private int scaleRange;  //缩放比例

    /**
     * Starts as an empty list, so getKeys returns null only after setKeys(null). getKeys hands
     * back this same list, so a caller who adds to it changes the layout.
     */
    private List<VirtualKey> keys = new ArrayList<>(1);

    public VirtualKeyboardLayout() {
    }

    /**
     * The minimum sizes and scale range stay 0 and the key list stays empty.
     */
    public VirtualKeyboardLayout(int maxW, int maxH) {
        this.maxW = maxW;
        this.maxH = maxH;
    }

    public List<VirtualKey> getKeys() {
        return keys;
    }

    public void setMaxH(int maxH) {
        this.maxH = maxH;
    }

    public void setKeys(List<VirtualKey> keys) {
        this.keys = keys;
    }

    public int getMaxH() {
        return maxH;
    }

    public void setMaxW(int maxW) {
        this.maxW = maxW;
    }

    public int getMaxW() {
        return maxW;
    }

    public void setMinLineSize(int minLineSize) {
        this.minLineSize = minLineSize;
    }

    public int getMinLineSize() {
        return minLineSize;
    }

    public void setMinNormalSize(int minNormalSize) {
        this.minNormalSize = minNormalSize;
    }

    public int getMinNormalSize() {
        return minNormalSize;
    }

    public void setMinRockerSize(int minRockerSize) {
        this.minRockerSize = minRockerSize;
    }

    public int getMinRockerSize() {
        return minRockerSize;
    }

    public void setScaleRange(int scaleRange) {
        this.scaleRange = scaleRange;
    }

    public int getScaleRange() {
        return scaleRange;
    }

    @Override
    public String toString() {
        return "VirtualKeyBoard{" +
                "maxW=" + maxW +
                ", maxH=" + maxH +
                ", minNormalSize=" + minNormalSize +
                ", minRockerSize=" + minRockerSize +
                ", minLineSize=" + minLineSize +
                ", scaleRange=" + scaleRange +
                ", keys=" + keys +
                '}';
    }
}

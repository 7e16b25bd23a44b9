// Stand-in for the Huawei print service client: what a printer can do (its default attributes,
// default resolution and paper sizes), as reported once the printer is tracked.
package com.huawei.print;

import java.util.List;

public class HwCapabilitiesInfo {
    private final HwPrintAttributes defaults;
    private final List<HwPrintAttributes.MediaSize> mediaSizes;

    HwCapabilitiesInfo(HwPrintAttributes defaults, List<HwPrintAttributes.MediaSize> mediaSizes) {
        this.defaults = defaults;
        this.mediaSizes = mediaSizes;
    }

    /**
     * A copy each time, so a caller may change it for one job.
     */
    public HwPrintAttributes getDefaults() {
        return new HwPrintAttributes(defaults);
    }

    public Integer getDefaultPixels() {
        return defaults.pixels;
    }

    public List<HwPrintAttributes.MediaSize> getMediaSizes() {
        return mediaSizes;
    }
}

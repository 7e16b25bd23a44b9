// Stand-in for the Huawei print service client (com.huawei.print.HwPrintAttributes): how a job is
// printed (resolution, colour, duplex, paper).
package com.huawei.print;

import android.print.PrintAttributes;

/**
 * Colour and duplex modes use the android.print.PrintAttributes values.
 */
public class HwPrintAttributes {
    /**
     * A paper size, in mils (thousandths of an inch), with the id of the matching
     * android.print.PrintAttributes.MediaSize.
     */
    public static class MediaSize {
        public static final MediaSize UNKNOWN_PORTRAIT = new MediaSize(PrintAttributes.MediaSize.UNKNOWN_PORTRAIT);

        private final String id;
        private final int widthMils;
        private final int heightMils;

        MediaSize(PrintAttributes.MediaSize size) {
            this.id = size.getId();
            this.widthMils = size.getWidthMils();
            this.heightMils = size.getHeightMils();
        }

        public String getId() {
            return id;
        }

        public int getWidthMils() {
            return widthMils;
        }

        public int getHeightMils() {
            return heightMils;
        }

        @Override
        public String toString() {
            return "MediaSize{" + id + ", " + widthMils + "x" + heightMils + " mils}";
        }
    }

    /** Resolution in dots per inch. */
    Integer pixels;
    private int colorMode;
    private int duplexMode;
    private MediaSize mediaSize;

    HwPrintAttributes(Integer pixels, int colorMode, int duplexMode, MediaSize mediaSize) {
        this.pixels = pixels;
        this.colorMode = colorMode;
        this.duplexMode = duplexMode;
        this.mediaSize = mediaSize;
    }

    HwPrintAttributes(HwPrintAttributes other) {
        this(other.pixels, other.colorMode, other.duplexMode, other.mediaSize);
    }

    public void setPixels(Integer pixels) {
        this.pixels = pixels;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    public void setDuplexMode(int duplexMode) {
        this.duplexMode = duplexMode;
    }

    public void setMediaSize(MediaSize mediaSize) {
        this.mediaSize = mediaSize;
    }
}

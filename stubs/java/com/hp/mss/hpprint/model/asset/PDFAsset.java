// Stand-in for the HP Mobile Print SDK (com.hp.mss.hpprint.model.asset.PDFAsset): a PDF document to
// print, held as its bytes.
package com.hp.mss.hpprint.model.asset;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A PDF is printed as it is, not drawn, so it has no name of an image, pixel size or bitmap.
 */
public class PDFAsset implements PrintAsset {
    private final int size;
    private final byte[] data;

    /**
     * The document is the first size bytes of data.
     */
    public PDFAsset(int size, byte[] data) {
        this.size = size;
        this.data = data;
    }

    @Override
    public String getName() {
        return "pdf";
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(data, 0, size);
    }
}

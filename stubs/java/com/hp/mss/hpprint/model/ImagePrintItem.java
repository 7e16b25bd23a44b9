// Stand-in for the HP Mobile Print SDK (com.hp.mss.hpprint.model.ImagePrintItem): a print item that
// prints an image.
package com.hp.mss.hpprint.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.print.PrintAttributes;

import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.model.asset.PrintAsset;

public class ImagePrintItem extends PrintItem {
    public ImagePrintItem(PrintAttributes.MediaSize mediaSize, PrintAttributes.Margins margins,
            LayoutOption layoutOption, ImageAsset asset) {
        super(mediaSize, margins, layoutOption, asset);
    }

    @Override
    public PrintAttributes.MediaSize getMediaSize() {
        return mediaSize;
    }

    @Override
    public PrintAsset getAsset() {
        return asset;
    }

    /**
     * Scales the image, keeping its proportions, to the largest size that fits pageRect, and places
     * it by the layout option. An image that cannot be loaded draws nothing.
     */
    @Override
    public void draw(Canvas canvas, float scale, RectF pageRect) {
        Bitmap bitmap = asset.getBitmap();
        if (bitmap == null) {
            return;
        }
        float fit = Math.min(pageRect.width() / bitmap.getWidth(), pageRect.height() / bitmap.getHeight());
        float width = bitmap.getWidth() * fit;
        float height = bitmap.getHeight() * fit;
        float left = pageRect.left + (pageRect.width() - width) / 2;
        float top = layoutOption == LayoutOption.CENTER_TOP ? pageRect.top
                : pageRect.top + (pageRect.height() - height) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), null);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

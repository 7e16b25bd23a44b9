/*
 * A PrintItem for a PDFAsset: the constructor hands media size, margins, layout option and asset
 * to the PrintItem constructor, and getMediaSize and getAsset return the inherited fields it sets.
 * draw leaves the canvas untouched, and parceling writes only what the superclass writes.
 */
package com.hp.mss.hpprint.model;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcel;
import android.print.PrintAttributes;

import com.hp.mss.hpprint.model.asset.PDFAsset;
import com.hp.mss.hpprint.model.asset.PrintAsset;

public class PDFPrintItem extends PrintItem {

    PDFPrintItem() {
        super();
    }

    @Override
    public PrintAttributes.MediaSize getMediaSize() {
        return mediaSize;
    }

    @Override
    public PrintAsset getAsset() {
        return asset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The PDFAsset parameter becomes the item's asset and is later returned by getAsset.
     */
    public PDFPrintItem(PrintAttributes.MediaSize mediaSize, PrintAttributes.Margins margins, LayoutOption layoutOption, PDFAsset url) {
        super(mediaSize, margins, layoutOption, url);
    }

    @Override
    public void draw(Canvas canvas, float scaleX, RectF pageRect) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

}

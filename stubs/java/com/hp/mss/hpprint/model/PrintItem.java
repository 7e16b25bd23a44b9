// Stand-in for the HP Mobile Print SDK (com.hp.mss.hpprint.model.PrintItem): one printable asset
// laid out for one paper size, with margins.
package com.hp.mss.hpprint.model;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.print.PrintAttributes;

import com.hp.mss.hpprint.model.asset.PrintAsset;

public abstract class PrintItem implements Parcelable {
    /**
     * Where the asset goes in the printable area: FIT scales it to fit and centres it, CENTER_TOP
     * scales it to fit and puts it at the top, centred across.
     */
    public enum LayoutOption {
        FIT,
        CENTER_TOP
    }

    protected PrintAttributes.MediaSize mediaSize;
    protected PrintAttributes.Margins margins;
    protected LayoutOption layoutOption;
    protected PrintAsset asset;

    protected PrintItem() {
    }

    protected PrintItem(PrintAttributes.MediaSize mediaSize, PrintAttributes.Margins margins,
            LayoutOption layoutOption, PrintAsset asset) {
        this.mediaSize = mediaSize;
        this.margins = margins;
        this.layoutOption = layoutOption;
        this.asset = asset;
    }

    public abstract PrintAttributes.MediaSize getMediaSize();

    public abstract PrintAsset getAsset();

    /**
     * Draws the item on a page. The canvas is in points; scale is points per mil (margins and paper
     * sizes are in mils); pageRect is the page less the item's margins, in points.
     */
    public abstract void draw(Canvas canvas, float scale, RectF pageRect);

    public PrintAttributes.Margins getMargins() {
        return margins;
    }

    /**
     * Writes the paper size (id, width, height in mils), the margins (left, top, right, bottom in
     * mils), the layout option's name and the asset when it is Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaSize == null ? null : mediaSize.getId());
        dest.writeInt(mediaSize == null ? 0 : mediaSize.getWidthMils());
        dest.writeInt(mediaSize == null ? 0 : mediaSize.getHeightMils());
        dest.writeInt(margins == null ? 0 : margins.getLeftMils());
        dest.writeInt(margins == null ? 0 : margins.getTopMils());
        dest.writeInt(margins == null ? 0 : margins.getRightMils());
        dest.writeInt(margins == null ? 0 : margins.getBottomMils());
        dest.writeString(layoutOption == null ? null : layoutOption.name());
        dest.writeParcelable(asset instanceof Parcelable ? (Parcelable) asset : null, flags);
    }
}

package com.hp.mss.hpprint.model.asset;

import android.graphics.Bitmap;

/**
 * Interface to represent an asset to be printed, such as an image.
 */
public interface PrintAsset {

    String getName();

    int getWidth();

    int getHeight();

    Bitmap getBitmap();
}

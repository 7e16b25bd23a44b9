package com.hp.mss.hpprint.model.asset;

import android.graphics.Bitmap;

/**
 * Interface to represent an asset to be printed, such as an image.
 */
public interface a_2 {

    String a();

    int b();

    int c();

    Bitmap f();
}

/*
 * Describes an image file for printing by its path plus a declared width and height in a
 * LengthUnit. getWidth and getHeight read the pixel size from the file header, while getWidth2 and
 * getHeight2 return the declared values. getBitmap decodes the full file and retries after
 * OutOfMemoryError. The Parcelable methods write and read the four fields in one fixed order.
 */
package com.hp.mss.hpprint.model.asset;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ImageAsset implements PrintAsset, Parcelable {
    public enum LengthUnit {
        INCHES
    }

    /**
     * Declared size in unit, returned by getWidth2 and getHeight2; the pixel-based getWidth and
     * getHeight ignore these.
     */
    float width;
    float height;
    LengthUnit unit;
    String path;

    public ImageAsset(String path, LengthUnit unit, float width, float height) {
        this.width = width;
        this.height = height;
        this.unit = unit;
        this.path = path;
    }

    @Override
    public String getName() {
        return "image";
    }

    @Override
    public int getWidth() {
        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without allocating
        // pixels; if the file cannot be decoded, outWidth stays -1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth;
    }

    @Override
    public int getHeight() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outHeight;
    }

    public float getHeight2() {
        return height;
    }

    public float getWidth2() {
        return width;
    }

    @Override
    public Bitmap getBitmap() {
        Bitmap bm = null;

        String imgUrl = path;

        File f = new File(imgUrl);

        try {
            // getCanonicalPath can throw IOException, which is logged below, and the method then
            // returns null.
            String filePath = f.getCanonicalPath();

            int attempt = 0;
            Bitmap decoded = null;
            // Decodes on four passes; after an OutOfMemoryError it runs a GC and waits a second
            while (true) {
                try {
                    decoded = BitmapFactory.decodeFile(filePath);
                } catch (OutOfMemoryError oom) {
                    System.gc();

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt during the back-off sleep aborts loading with the same OoM
                        // RuntimeException.
                        throw new RuntimeException("OoM");
                    }
                }
                // Trace: attempt goes 0, 1, 2, 3, and only when attempt is 3 is the result
                // checked. next is then 4, so whether it throws depends only on decoded being
                // null. If a later pass runs out of memory, decoded keeps the bitmap from the last
                // successful pass.
                int next = attempt + 1;
                if (attempt == 3) {
                    if (next == 3 || decoded == null) {
                        throw new RuntimeException("OoM");
                    }
                    return decoded;
                }
                attempt = next;
            }
        } catch (IOException e) {
            Log.e("ImageLoaderUtil", "Error loading image for loading", e);
        }

        return bm;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order width, height, unit, path must match the reads in the Parcel constructor.
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeValue(this.unit);
        dest.writeString(this.path);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; unit is restored with the
     * enum's own class loader.
     */
    protected ImageAsset(Parcel in) {
        this.width = in.readFloat();
        this.height = in.readFloat();
        this.unit = (LengthUnit)in.readValue(LengthUnit.class.getClassLoader());
        this.path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<ImageAsset> CREATOR = new Creator<ImageAsset>() {
        @Override
        public ImageAsset createFromParcel(Parcel source) {
            return new ImageAsset(source);
        }

        @Override
        public ImageAsset[] newArray(int size) {
            return new ImageAsset[size];
        }
    };
}

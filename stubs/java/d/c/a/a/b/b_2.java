// Stand-in for the HP Mobile Print SDK's image helper (named d.c.a.a.b.b_2 where the app calls it):
// keeps a bitmap in a file so that an ImageAsset can refer to it by path.
package d.c.a.a.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class b_2 {
    private b_2() {
    }

    /**
     * Saves bitmap as a PNG named name in the app's cache folder and returns the file's path, or
     * null when it cannot be written.
     */
    public static String b(Context context, Bitmap bitmap, String name) {
        File file = new File(context.getCacheDir(), name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("ImageLoaderUtil", "cannot save image " + file + ": " + e);
            return null;
        }
    }
}

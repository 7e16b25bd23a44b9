/*
 * Maps numeric paper-size codes to media size ID strings using two parallel resource arrays,
 * loaded once into a process-wide instance.
 */
package com.huawei.ahdp.print;

import android.content.Context;
import android.print.PrintAttributes;

import com.huawei.ahdp.core.R;

public class MediaSizeMapper {
    private static MediaSizeMapper instance;

    /**
     * Entry i pairs with mediaSizeIds[i], so both resource arrays must list sizes in the same
     * order.
     */
    private final int windowsMediaSizeIds[];
    private final String mediaSizeIds[];
    private MediaSizeMapper(Context context) {
        windowsMediaSizeIds = context.getResources().getIntArray(R.array.windows_mediasize_id);
        mediaSizeIds = context.getResources().getStringArray(R.array.mediasize_id);
    }

    /**
     * Only the first call's context loads the arrays; later calls return the same instance
     * whatever context they pass.
     */
    public static MediaSizeMapper getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaSizeMapper.class) {
                if (instance == null) {
                    instance = new MediaSizeMapper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Scans for the first matching code and returns the ID at that index; with no match it returns
     * the unknown-portrait ID.
     */
    public String getMediaSizeId(int windowsMediaSizeId) {
        String mediaSizeId = PrintAttributes.MediaSize.UNKNOWN_PORTRAIT.getId();
        for (int i = 0; i < this.windowsMediaSizeIds.length; i++) {
            if (windowsMediaSizeId == this.windowsMediaSizeIds[i]) {
                mediaSizeId = this.mediaSizeIds[i];
                break;
            }
        }
        return mediaSizeId;
    }
}

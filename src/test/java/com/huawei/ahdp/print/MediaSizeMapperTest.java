/*
 * Checks that the shared mapper for the application turns numeric paper ids into Android media
 * size ids. 9, 1 and 13 give ISO A4, North American Letter and JIS B5, and 70 is expected to fall
 * back to the unknown portrait size.
 */
package com.huawei.ahdp.print;

import static org.junit.Assert.assertEquals;

import android.print.PrintAttributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaSizeMapperTest {
    @Test
    public void windowsPaperIdsMapToMediaSizes() {
        MediaSizeMapper mapper = MediaSizeMapper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(PrintAttributes.MediaSize.ISO_A4.getId(), mapper.getMediaSizeId(9));
        assertEquals(PrintAttributes.MediaSize.NA_LETTER.getId(), mapper.getMediaSizeId(1));
        assertEquals(PrintAttributes.MediaSize.JIS_B5.getId(), mapper.getMediaSizeId(13));
        assertEquals(PrintAttributes.MediaSize.UNKNOWN_PORTRAIT.getId(), mapper.getMediaSizeId(70));
    }
}

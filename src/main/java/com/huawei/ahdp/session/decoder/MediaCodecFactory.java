/*
 * Creates a video decoder by one fixed codec name, returning null instead of throwing when
 * creation fails with an IOException, so callers can fall back.
 */
package com.huawei.ahdp.session.decoder;

import android.media.MediaCodec;

import java.io.IOException;

/**
 * 解码器工厂类
 *
 */
public class MediaCodecFactory {
    public static MediaCodec createHisiDecoder() {
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createByCodecName("OMX.hisi.video.decoder.avc");
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }
        return codec;
    }
}

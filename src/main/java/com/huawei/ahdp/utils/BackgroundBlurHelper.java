package com.huawei.ahdp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Gives a sliding panel a blurred copy of the desktop picture behind it as its background.
 */
public final class BackgroundBlurHelper {
    /** The blur is made on a copy this many times smaller than the panel. */
    private static final int DOWNSCALE = 8;
    private static final int RADIUS = 3;

    private static BackgroundBlurHelper instance;
    private final Context context;

    private BackgroundBlurHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BackgroundBlurHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundBlurHelper(context);
        }
        return instance;
    }

    /**
     * The picture is taken as covering the panel's parent. The panel slides in from the start
     * (left) edge, or from the end edge when fromStart is false, and the fraction offset of its
     * width is on screen. Nothing is done without a picture or before the panel is laid out.
     */
    public void applyBlurBackground(Bitmap picture, View panel, float offset, boolean fromStart) {
        if (picture == null || picture.isRecycled() || !(panel.getParent() instanceof View)) {
            return;
        }
        View parent = (View) panel.getParent();
        int width = panel.getWidth();
        int height = panel.getHeight();
        if (width <= 0 || height <= 0 || parent.getWidth() <= 0 || parent.getHeight() <= 0) {
            return;
        }
        // Where the panel's left edge is on the parent at this point of the slide.
        float left = fromStart ? (offset - 1.0f) * width : parent.getWidth() - offset * width;
        Bitmap small = Bitmap.createBitmap(Math.max(1, width / DOWNSCALE), Math.max(1, height / DOWNSCALE),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.scale(1.0f / DOWNSCALE, 1.0f / DOWNSCALE);
        canvas.translate(-left, -panel.getTop());
        canvas.scale((float) parent.getWidth() / picture.getWidth(), (float) parent.getHeight() / picture.getHeight());
        canvas.drawBitmap(picture, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        boxBlur(small);
        panel.setBackground(new BitmapDrawable(context.getResources(), small));
    }

    /** One horizontal and one vertical pass of a box average over 2 * RADIUS + 1 pixels. */
    private static void boxBlur(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        blurPass(pixels, out, w, h, 1, w);
        blurPass(out, pixels, h, w, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages along lines of the given length; step moves along a line, stride to the next. */
    private static void blurPass(int[] in, int[] out, int length, int lines, int step, int stride) {
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            for (int i = 0; i < length; i++) {
                int a = 0;
                int r = 0;
                int g = 0;
                int b = 0;
                int count = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                out[base + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}

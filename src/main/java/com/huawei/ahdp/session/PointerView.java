/*
 * Draws a cursor bitmap by translating the view so the image's hotspot sits at a stored position.
 * It holds two images: a built-in arrow as primary and a bitmap set through setBitmap as
 * secondary. useSecondary picks which one supplies the hotspot, scale and measured size for every
 * calculation. Only the secondary image is scaled by setScale and setZoom, and those methods,
 * setUseSecondary and setBitmap all reapply the position because the hotspot offset changes with
 * the image and its scale. Drawing also depends on the flag bits and the visible field.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.ahdp.core.R;

public class PointerView extends View {

    /**
     * Static, so every constructed instance rewrites it and all instances share it.
     */
    private static float density;

    // The pointer is drawn while FLAG_DOWN or FLAG_UP is set and neither FLAG_CLICK nor FLAG_LONG is.
    static final int FLAG_CLICK = 1 << 2;
    static final int FLAG_LONG = 1 << 3;
    static final int FLAG_DOWN = 1 << 0;
    static final int FLAG_UP = 1 << 1;

    private int flags = 0;
    private class PointerImage {
        Bitmap bitmap;
        float baseScale = 1.f;
        float scaleX = 1.f;
        float scaleY = 1.f;
        int hotspotX;
        int hotspotY;
        boolean enabled;

        public void setBitmap(Bitmap bitmap, int hotspotX, int hotspotY, boolean enabled) {
            // An old bitmap is recycled only when a different non-null one replaces it. A null
            // argument keeps the old bitmap and hotspot and only updates enabled, so passing null
            // with enabled false hides the image without dropping it.
            if (this.bitmap != null && this.bitmap != bitmap && bitmap != null) {
                this.bitmap.recycle();
            }

            if (bitmap == null) {
                this.enabled = enabled;
                return;
            }

            this.bitmap = bitmap;
            this.hotspotX = hotspotX;
            this.hotspotY = hotspotY;
            this.enabled = enabled;
        }
    }

    private PointerImage primaryImage;
    private PointerImage secondaryImage;

    private Matrix matrix;

    private Paint paint;

    private Paint borderPaint;

    private boolean useSecondary;

    private int posX;

    private int posY;

    private boolean visible = true;

    public PointerView(Context context) {
        super(context, null);

        density = context.getResources().getDisplayMetrics().density;

        primaryImage = new PointerImage();
        secondaryImage = new PointerImage();

        matrix = new Matrix();
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        Drawable drawable = context.getResources().getDrawable(R.drawable.pointer_arrow);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Hotspot of 5 dp in each direction, e.g. 10 px at density 2.
        primaryImage.setBitmap(bitmap, (int) (5 * density), (int) (5 * density), true);

        borderPaint = new Paint();
        borderPaint.setColor(Color.BLUE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1f);

        setWillNotDraw(false);
    }

    public int getScreenX() {
        PointerImage img = useSecondary ? secondaryImage : primaryImage;
        // With the view's left edge at 0 this returns posX, truncated by the cast. getX adds
        // translationX, which setPosition set to posX minus this same scaled hotspot offset.
        return (int) (getX() + img.hotspotX * img.scaleX * img.baseScale);
    }

    public void setScale(float scaleX, float scaleY) {
        PointerImage img = secondaryImage;
        img.scaleX = scaleX;
        img.scaleY = scaleY;
        requestLayout();
        invalidate();

        setPosition(posX, posY);
    }

    public int getScreenY() {
        PointerImage img = useSecondary ? secondaryImage : primaryImage;
        return (int) (getY() + img.hotspotY * img.scaleY * img.baseScale);
    }

    public void addFlags(int newFlags) {
        // The call is ignored when any requested bit is already set, so other bits passed with it
        // are not added.
        if ((flags & newFlags) != 0) {
            return;
        }

        flags = flags | newFlags;
        invalidate();
    }

    public void removeFlags(int newFlags) {
        int mergedFlags = flags & ~newFlags;
        if (mergedFlags == flags) {
            return;
        }

        flags = mergedFlags;
        invalidate();
    }

    public void setUseSecondary(boolean bool) {
        useSecondary = bool;
        requestLayout();
        invalidate();

        setPosition(posX, posY);
    }

    public void setPosition(int x, int y) {

        posX = x;
        posY = y;

        PointerImage img = useSecondary ? secondaryImage : primaryImage;
        // Translation is the position minus the scaled hotspot. A 10 px hotspot with scaleX 1 and
        // baseScale 1.5 puts the view 15 px left of posX.
        setTranslationX(posX - img.hotspotX * img.scaleX * img.baseScale);
        setTranslationY(posY - img.hotspotY * img.scaleY * img.baseScale);

        invalidate();
    }

    public void setZoom(float factor) {
        secondaryImage.baseScale = factor;
        requestLayout();
        invalidate();

        setPosition(posX, posY);
    }

    /**
     * Only records the flag for onDraw; nothing is redrawn until another call invalidates the
     * view.
     */
    public void setVisible(boolean state) {
        this.visible = state;
    }

    /**
     * Clamps to 0..width-1 and 0..height-1. With width 100, posX 98 plus 5 becomes 99, and posX 5
     * minus 8 becomes 0.
     */
    public void moveBy(int dx, int dy, int width, int height) {
        posX += dx;
        posY += dy;
        if (posX < 0)
            posX = 0;
        if (posX >= width)
            posX = width - 1;
        if (posY < 0)
            posY = 0;
        if (posY >= height)
            posY = height - 1;

        setPosition(posX, posY);
    }

    public void setBitmap(Bitmap bitmap, int hotspotX, int hotspotY, boolean visible) {

        // Layout is requested only when the size would change: both bitmaps are present with
        // different dimensions, or exactly one of them is null.
        if (((bitmap != null && secondaryImage.bitmap != null
                    && (bitmap.getWidth() != secondaryImage.bitmap.getWidth()
                        || bitmap.getHeight() != secondaryImage.bitmap.getHeight())))
                || ((bitmap == null) ^ (secondaryImage.bitmap == null))) {
            requestLayout();
        }

        secondaryImage.setBitmap(bitmap, hotspotX, hotspotY, visible);

        invalidate();

        setPosition(posX, posY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final PointerImage img = useSecondary ? secondaryImage : primaryImage;

        if (img.bitmap == null) {
            // With no bitmap the view falls back to 32 by 32. Otherwise the bitmap size is scaled
            // and rounded, e.g. 32 px at scale 1.5 measures 48.
            setMeasuredDimension(32, 32);
        } else {
            int width = (int) (img.bitmap.getWidth() * img.scaleX * img.baseScale + 0.5f);
            int height = (int) (img.bitmap.getHeight() * img.scaleY * img.baseScale + 0.5f);
            setMeasuredDimension(width, height);
            setPosition(posX, posY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if ((flags & (FLAG_UP|FLAG_DOWN)) == 0) {
            return;
        }

        if ((flags & (FLAG_LONG|FLAG_CLICK)) != 0) {
            return;
        }

        PointerImage render = useSecondary ? secondaryImage : primaryImage;

        if (render.bitmap != null && render.enabled && visible) {
            matrix.setScale(render.scaleX * render.baseScale, render.scaleY * render.baseScale);

            canvas.drawBitmap(render.bitmap, matrix, paint);

        }
    }
}

/*
 * Draws a translucent mask over the screen with a soft-edged hole around a target view, then a tip
 * bitmap and a scaled arrow running from the tip toward that hole. The mask lives in its own
 * bitmap; highlight shapes are painted into it with an alpha-0 paint, and that bitmap is drawn
 * first on each pass. Callers must call initMask before setTargetView or drawing. A tip bitmap
 * must exist, from the tipView attribute or captureTipBitmap, before a pass with a target.
 * setTargetView then shows the view, and clearMask or switching to another target refills the mask
 * to remove old holes. The view consumes touches while shown.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.animation.DeviceIdUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.session.VmActivity;

/**
 * 用户引导类
 *
 */
public class UserGuideView extends View {

    // target view
    private View targetView;

    /**
     * maskCanvas draws into maskBitmap, so holes cut through it persist across passes until the
     * mask is refilled.
     */
    private Canvas maskCanvas;
    private Bitmap maskBitmap;
    private Paint maskPaint;

    private Bitmap tipBitmap;
    private Bitmap arrowBitmap0;
    private Bitmap arrowBitmap1;
    private Bitmap arrowBitmap2;
    private Bitmap arrowBitmap3;
    private Bitmap arrowBitmap4;
    private Bitmap arrowBitmap5;

    private boolean touchDismiss = true;
    /**
     * Chooses which of the six arrow bitmaps onDraw uses; values outside 0 to 5 draw no arrow.
     */
    public int arrowIndex;
    private int arrowInset = 10;
    private int padding = 10;
    private int viewWidth;
    private int viewHeight;
    /**
     * 0 is a rounded rectangle, 1 a circle, 2 an oval; any other value cuts no hole.
     */
    private int highlightStyle = 1;
    private int highlightRadius;
    public int maskBlurStyle = 0;
    /**
     * Partly transparent black used to fill the whole mask.
     */
    private int maskColor = 0x99000000;

    public UserGuideView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);

        // With null attrs nothing is loaded, so the tip and arrows stay null until set elsewhere.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.UserGuideView);

            highlightStyle = a.getInt(R.styleable.UserGuideView_HighlightViewStyle, 1);
            maskBlurStyle = a.getInt(R.styleable.UserGuideView_MaskBlurStyle, 0);
            // A drawable that is not a BitmapDrawable makes this cast throw ClassCastException.
            BitmapDrawable tipDrawable = (BitmapDrawable)a.getDrawable(R.styleable.UserGuideView_tipView);
            maskColor = a.getColor(R.styleable.UserGuideView_maskColor, maskColor);

            if (tipDrawable != null) {
                tipBitmap = tipDrawable.getBitmap();
            }

            BitmapDrawable arrowDrawable0 = (BitmapDrawable)a.getDrawable(R.styleable.UserGuideView_indicator_arrow_0);
            BitmapDrawable arrowDrawable1 = (BitmapDrawable)a.getDrawable(R.styleable.UserGuideView_indicator_arrow_1);
            BitmapDrawable arrowDrawable2 = (BitmapDrawable)a.getDrawable(R.styleable.UserGuideView_indicator_arrow_2);
            BitmapDrawable arrowDrawable3 = (BitmapDrawable)a.getDrawable(R.styleable.UserGuideView_indicator_arrow_3);
            BitmapDrawable arrowDrawable4 = (BitmapDrawable)a.getDrawable(R.styleable.UserGuideView_indicator_arrow_4);
            BitmapDrawable arrowDrawable5 = (BitmapDrawable)a.getDrawable(R.styleable.UserGuideView_indicator_arrow_5);

            // Each arrow falls back to a packaged drawable when the attribute is absent, so all
            // six exist once attrs were given.
            if (arrowDrawable0 != null) {
                arrowBitmap0 = arrowDrawable0.getBitmap();
            } else {
                arrowBitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.arrow0);
            }

            if (arrowDrawable1 != null) {
                arrowBitmap1 = arrowDrawable1.getBitmap();
            } else {
                arrowBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.arrow1);
            }

            if (arrowDrawable2 != null) {
                arrowBitmap2 = arrowDrawable2.getBitmap();
            } else {
                arrowBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.arrow2);
            }

            if (arrowDrawable3 != null) {
                arrowBitmap3 = arrowDrawable3.getBitmap();
            } else {
                arrowBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.arrow3);
            }

            if (arrowDrawable4 != null) {
                arrowBitmap4 = arrowDrawable4.getBitmap();
            } else {
                arrowBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.arrow4);
            }

            if (arrowDrawable5 != null) {
                arrowBitmap5 = arrowDrawable5.getBitmap();
            } else {
                arrowBitmap5 = BitmapFactory.decodeResource(getResources(), R.drawable.arrow5);
            }

            // A TypedArray must be recycled after its values have been read.
            a.recycle();
        }
    }

    /**
     * Passing a null source rect scales the whole bitmap into the destination, e.g. left 10, top
     * 20, width 30, height 40 gives (10, 20, 40, 60).
     */
    public static void drawScaledBitmap(Canvas canvas, Bitmap bitmap, int left, int top,
                                        int width, int height) {
        Rect dest = new Rect();
        dest.left = left;
        dest.top = top;
        dest.right = left + width;
        dest.bottom = top + height;
        canvas.drawBitmap(bitmap, null, dest, null);
    }

    public void clearMask() {
        if (maskPaint != null && maskCanvas != null) {
            // CLEAR makes every pixel transparent, then the fill below restores a plain mask with
            // no holes.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            maskCanvas.drawPaint(maskPaint);
            // This leaves maskPaint in SRC mode. Later highlights then replace mask pixels with
            // the paint's transparent colour instead of combining by DST_IN.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            maskCanvas.drawColor(this.maskColor);
            this.invalidate();
        }
    }

    /**
     * Sizes the mask to the given width and height, which onDraw also uses for edge and tip
     * placement; it throws if the mask bitmap cannot be created.
     */
    public void initMask(Context context, int width, int height) {

        viewWidth = width;
        viewHeight = height;
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // Alpha 0 with DST_IN keeps the destination only where the source is opaque, so every
        // shape drawn with this paint turns the mask transparent.
        maskPaint.setARGB(0, 255, 0, 0);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        BlurMaskFilter.Blur blur = null;
        switch (maskBlurStyle) {
            case 0:
                blur = BlurMaskFilter.Blur.SOLID;
                break;
            case 1:
                blur = BlurMaskFilter.Blur.NORMAL;
                break;
            default:
                break;
        }
        // The blur softens the hole's edge over a radius of 15 pixels.
        maskPaint.setMaskFilter(new BlurMaskFilter(15, blur));
        maskBitmap =
                DeviceIdUtils.createBitmapWithRetry(viewWidth, viewHeight,
                        Bitmap.Config.ARGB_8888, 2);
        if (maskBitmap == null) {
            throw new RuntimeException("out of memory cause bitmap create fail");
        }
        maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawColor(this.maskColor);
    }

    public void setTargetView(View targetView) {
        // Only a change from one non-null target to a different one wipes the old hole; the first
        // target or the same one keeps the existing mask.
        if (this.targetView != null && targetView != null && this.targetView != targetView) {
            Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            maskCanvas.drawPaint(clearPaint);
            maskCanvas.drawColor(this.maskColor);
        }
        this.targetView = targetView;

        this.invalidate();
        this.setVisibility(VISIBLE);
    }

    /**
     * Renders the given view at exactly width by height into a new tip bitmap and sets the arrow
     * index, even when capture yields nothing.
     */
    public void captureTipBitmap(View view, int width, int height, int index) {
        this.arrowIndex = index;
        Bitmap bitmap = null;
        Bitmap itemBitmap = null;
        if (view != null) {
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            );
            view.layout(0, 0, width, height);
            view.buildDrawingCache();
            itemBitmap = view.getDrawingCache();
            if(itemBitmap != null){
                // The copy is taken because the drawing cache is destroyed on the next line.
                bitmap = Bitmap.createBitmap(itemBitmap);
                view.destroyDrawingCache();
            }
        }

        // If capture fails, the previous tip bitmap stays in use.
        if (bitmap != null) {
            this.tipBitmap = bitmap;
        }
    }

    public void setTouchDismiss(boolean dismiss) {
        this.touchDismiss = dismiss;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // With no target nothing is drawn, so the view stays see-through until setTargetView is
        // called.
        if (targetView == null) {
            return;
        }

        // Draws the persistent mask, including holes cut by earlier passes.
        canvas.drawBitmap(maskBitmap, 0, 0, null);

        float cx = 0;
        float cy = 0;
        float right = 0;
        float left = 0;
        float top = 0;
        float bottom = 0;
        int targetWidth = targetView.getWidth();
        int targetHeight = targetView.getHeight();
        // Requires a tip bitmap here; onDraw has no fallback for a null one.
        int bitmapWidth = tipBitmap.getWidth();
        int bitmapHeight = tipBitmap.getHeight();

        Rect frame = new Rect();
        targetView.getGlobalVisibleRect(frame);
        frame.offset(0, 0);
        left = frame.left - padding;
        top = frame.top - padding;
        right = frame.right + padding;
        bottom = frame.bottom + padding;
        Point origin = new Point(0, 0);
        if (this.getContext() instanceof VmActivity) {
            origin = ((VmActivity) this.getContext()).getViewOriginInWindow();
        }

        // Moves the padded box into this view's coordinates using the origin VmActivity reports;
        // other contexts use no shift. E.g. frame.left 300, padding 10, origin.x 40 gives left 250.
        left -= origin.x;
        top -= origin.y;
        right -= origin.x;
        bottom -= origin.y;

        // When the padded box meets a view edge exactly, it is pulled in by arrowInset on that one
        // side. For example frame.left 50, padding 10 and origin.x 40 give left 0, which becomes
        // 10. Only the first matching edge is adjusted.
        if (left == 0) {
            left += arrowInset;
        } else if (top == 0) {
            top += arrowInset;
        } else if (right == viewWidth) {
            right -= arrowInset;
        } else if (bottom == viewHeight) {
            bottom -= arrowInset;
        }

        // cx and cy are set only by style 1; the arrow math below reads them in every style.
        switch (highlightStyle) {
            case 0:
                RectF oval = new RectF(left, top, right, bottom);
                maskCanvas.drawRoundRect(oval, 20, 20, maskPaint);
                break;
            case 1:
                // Radius is twice the padding plus half the smaller target side. For a 200 by 100
                // target with padding 10, 20 + 50 gives 70.
                highlightRadius = padding * 2;
                if (targetWidth < targetHeight) {
                    highlightRadius += targetWidth / 2;
                } else {
                    highlightRadius += targetHeight / 2;
                }
                // For a 40 by 80 target, 20 + 20 = 40 falls under 50, so the radius jumps to 100.
                if (highlightRadius < 50) {
                    highlightRadius = 100;
                }
                // left and top already include minus padding, so adding padding back gives the
                // target's centre.
                cx = left + padding + targetWidth / 2;
                cy = top + padding + targetHeight / 2;
                maskCanvas.drawCircle(cx, cy, highlightRadius, maskPaint);
                // the arrow points at the left edge of the circle
                cx -= highlightRadius;
                break;
            case 2:
                oval = new RectF(left, top, right, bottom);
                maskCanvas.drawOval(oval, maskPaint);
                break;
            default:
                break;
        }

        // The tip always sits at a quarter of the view size; for a 1000 by 2000 view that is (250,
        // 500).
        left = viewWidth / 4;
        top = viewHeight / 4;
        canvas.drawBitmap(tipBitmap, left, top, null);

        int tipX = 0;
        int tipY = 0;
        int width = 0;
        int height = 0;
        int[] location = new int[2];
        // The four branches below compare the target's screen position with the tip's top-left
        // corner. They cover below-right, below-left, above-right and above-left.
        targetView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // By default the arrow starts at the tip's bottom centre. With tip 200 by 100 at (250,
        // 500) and cx 600, cy 900: tipX 350, tipY 600, width 250, height 300.
        if (y >= top && x >= left) {
            tipX = (int) left + bitmapWidth / 2;
            tipY = (int) top + bitmapHeight;
            width = (int) (cx - tipX);
            height = (int) (cy - tipY);
            // A height under 60 means the target sits about level with the tip, so the arrow
            // starts from the tip's right middle instead.
            if (height < 60) {
                tipX = (int) left + bitmapWidth;
                tipY = (int) top + bitmapHeight / 2;
                width = (int) (cx - tipX);
                height = (int) (cy - tipY);
            }
        } else if (y >= top && x < left) {
            tipX = (int) left + bitmapWidth / 2;
            tipY = (int) top + bitmapHeight;
            width = (int) (cx - tipX);
            height = (int) (cy - tipY);
            if (height < 60) {
                tipX = (int) left + bitmapWidth;
                tipY = (int) top + bitmapHeight / 2;
                width = tipX - x - padding * 2;
                height = y + targetHeight / 2 - tipY + padding;
            }
        } else if (y < top && x >= left) {
            tipX = (int) left + bitmapWidth / 2;
            tipY = (int) top;
            width = (int) (cx - tipX);
            height = (int) (cy - tipY);
            if (height < 60) {
                tipX = (int) left + bitmapWidth;
                tipY = (int) top + bitmapHeight / 2;
                height = tipY - y - targetHeight / 2 + padding;
                width = x - tipX - padding * 2;
            }
        } else {
            tipX = (int) left + bitmapWidth / 2;
            tipY = (int) top;
            width = (int) (cx - tipX);
            height = (int) (cy - tipY);
            if (height < 60) {
                tipX = (int) left + bitmapWidth;
                tipY = (int) top + bitmapHeight / 2;
                height = tipY - y - targetHeight / 2 + padding;
                width = tipX - x - targetWidth - padding * 2;
            }
        }

        // A non-positive height becomes a 40-pixel band starting 20 pixels higher, so the arrow
        // still has a drawable height.
        if (height <= 0) {
            tipY = tipY - 20;
            height = 40;
        }

        switch (arrowIndex) {
            case 0:
                drawScaledBitmap(canvas, arrowBitmap0, tipX, tipY, width, height);
                break;
            case 1:
                drawScaledBitmap(canvas, arrowBitmap1, tipX, tipY, width, height);
                break;
            case 2:
                drawScaledBitmap(canvas, arrowBitmap2, tipX, tipY, width, height);
                break;
            case 3:
                drawScaledBitmap(canvas, arrowBitmap3, tipX, tipY, width, height);
                break;
            case 4:
                drawScaledBitmap(canvas, arrowBitmap4, tipX, tipY, width, height);
                break;
            case 5:
                drawScaledBitmap(canvas, arrowBitmap5, tipX, tipY, width, height);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Both paths return true, so every touch is consumed and nothing under the mask receives
        // it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchDismiss) {
                return true;
            }
        }
        return true;
    }


}

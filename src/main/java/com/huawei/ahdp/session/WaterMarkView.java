/*
 * Draws text watermarks over its area. addMark stores marks by cookie under lock, so it may be
 * called from another thread; onDraw copies the map under that lock and paints outside it. While
 * exactly one watermark has been counted, onDraw moves each unrotated mark inside the bounds given
 * to setLayout, centres a rotated one, and stores that position back in the mark. Those bounds
 * stay 0 until setLayout runs.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.huawei.ahdp.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class WaterMarkView extends View {
    private Paint paint = null;
    private Rect textBounds = null;
    private boolean watermarkVisible = false;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int paddingTop = 0;
    private int margin = 0;
    private int watermarkCount = 0;
    private final Object lock = new Object();
    private Map<Integer, WaterMarkEntry> marks;

    public WaterMarkView(Context context) {
        super(context);
        this.paint = new Paint();
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        this.textBounds = new Rect();
        this.marks = new HashMap();
        // Clears the will-not-draw flag so that onDraw is called for this view.
        setWillNotDraw(false);
    }

    public void incrementCount() {
        this.watermarkCount++;
        Log.v("WMV", "mWaterMaskCount: " + this.watermarkCount);
    }

    public void setLayout(int width, int height, int paddingTopValue, int marginValue) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.paddingTop = paddingTopValue;
        this.margin = marginValue;
    }

    /**
     * x is the centre of every text line, since the paint is centre-aligned; y is the baseline of
     * the first line; color is packed RGBA; rotation is in degrees about (x, y).
     */
    public class WaterMarkEntry {
        public int color;
        public int fontSize;
        public double rotation;
        public String text;
        public int x;
        public int y;
    }

    /**
     * A non-positive font size is dropped before locking. Cookie 0 empties the map first, and a
     * repeated cookie replaces its entry: cookies 0, 1, 2 and then 0 again leave only the new mark
     * 0.
     */
    public void addMark(int cookie, int x, int y, int fontSize, int color, double angle, String text) {
        if (fontSize <= 0) {
            Log.w("WMV", "font size is less then 0.");
            return;
        }
        synchronized (this.lock) {
            if (cookie == 0) {
                if (!this.marks.isEmpty()) {
                    this.marks.clear();
                }
            }
            WaterMarkEntry entry = new WaterMarkEntry();
            entry.x = x;
            entry.y = y;
            entry.fontSize = fontSize;
            entry.color = color;
            entry.rotation = angle;
            entry.text = text;
            this.marks.put(Integer.valueOf(cookie), entry);
        }
    }

    public void hideWatermark() {
        this.watermarkVisible = false;
        invalidate();
    }

    public void showWatermark() {
        this.watermarkVisible = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.watermarkVisible) {
            // The copy keeps addMark from waiting on drawing, but it holds the same entry objects,
            // so the repositioned x and y below change the stored marks.
            HashMap<Integer, WaterMarkEntry> snapshot = new HashMap<>();
            synchronized (this.lock) {
                for (Map.Entry<Integer, WaterMarkEntry> entry : this.marks.entrySet()) {
                    snapshot.put(entry.getKey(), entry.getValue());
                }
            }
            for (Map.Entry<Integer, WaterMarkEntry> entry : snapshot.entrySet()) {
                WaterMarkEntry mark = entry.getValue();
                // The mark color is given as RGBA; it is reordered into the ARGB layout Paint expects.
                int red = (mark.color & -16777216) >> 24;
                int green = (mark.color & 16711680) >> 16;
                int blue = (mark.color & 65280) >> 8;
                // Example: 0xFF0000FF gives red -1, because the shift keeps the sign, and the &
                // 255 below turns that into ff; green and blue are 00 and alpha is ff, giving
                // ffff0000. That exceeds the int range, hence Long.parseLong and the cast back.
                String alphaHex = Integer.toHexString((mark.color & 255) & 255);
                // toHexString drops leading zeros, so each byte is padded to two digits, e.g. a
                // becomes 0a.
                if (alphaHex.length() == 1) {
                    alphaHex = "0" + alphaHex;
                }
                String redHex = Integer.toHexString(red & 255);
                if (redHex.length() == 1) {
                    redHex = "0" + redHex;
                }
                String greenHex = Integer.toHexString(green & 255);
                if (greenHex.length() == 1) {
                    greenHex = "0" + greenHex;
                }
                String blueHex = Integer.toHexString(blue & 255);
                if (blueHex.length() == 1) {
                    blueHex = "0" + blueHex;
                }
                this.paint.setColor((int) Long.parseLong(alphaHex + redHex + greenHex + blueHex, 16));
                this.paint.setTextSize((float) mark.fontSize);
                if (mark.text != null) {
                    // Keeps the strictly widest line, so the first of equal widths wins. If every
                    // line measures zero width, maxStr stays null and the mark is drawn without
                    // repositioning.
                    String[] lines = mark.text.split("\n");
                    Rect maxBounds = new Rect();
                    int maxWidth = 0;
                    String maxStr = null;
                    for (String line : lines) {
                        this.paint.getTextBounds(line, 0, line.length(), maxBounds);
                        if (maxBounds.width() > maxWidth) {
                            maxWidth = maxBounds.width();
                            maxStr = line;
                        }
                    }
                    if (maxStr == null) {
                        Log.w("WMV", "maxStr is null.");
                    } else {
                        this.paint.getTextBounds(maxStr, 0, maxStr.length(), this.textBounds);
                        Paint.FontMetricsInt fontMetrics = this.paint.getFontMetricsInt();
                        int lineHeight = fontMetrics.bottom - fontMetrics.top;
                        // Runs on every draw while the count is 1, starting from the position
                        // stored by the previous draw.
                        if (this.watermarkCount == 1) {
                            int markX = mark.x;
                            int markY = mark.y;
                            int newX;
                            int newY;
                            if (mark.rotation == 0.0d) {
                                // Example: viewWidth 1000, text width 200, margin 4 and x 50 give
                                // 50 - 100 < 0, so x = 20 + 100 = 120. With x 950, 950 + 100 >
                                // 1000, so x = 1000 - 100 - 20 = 880. The right-edge test runs
                                // last and wins.
                                if (markX - (this.textBounds.width() / 2) < 0) {
                                    newX = (this.margin * 5) + this.textBounds.width() / 2;
                                } else {
                                    newX = markX;
                                }
                                if (this.textBounds.width() / 2 + markX > this.viewWidth) {
                                    newX = (this.viewWidth - (this.textBounds.width() / 2)) - (this.margin * 5);
                                }
                                // Example with paddingTop 30, line height 40 and margin 4: y 50
                                // gives 50 - 40 < 30, so y = 20 + 70 = 90. With viewHeight 800, y
                                // 790 gives 830 > 800, so y = 800 - 80 - 24 = 696.
                                if (markY - lineHeight < this.paddingTop) {
                                    newY = (this.margin * 5) + (this.paddingTop + lineHeight);
                                } else {
                                    newY = markY;
                                }
                                if (lineHeight + markY > this.viewHeight) {
                                    newY = (this.viewHeight - (lineHeight * 2)) - (this.margin * 6);
                                }
                            } else {
                                // Any non-zero rotation ignores the requested point and centres
                                // the mark in the layout bounds.
                                newX = this.viewWidth / 2;
                                newY = this.viewHeight / 2;
                            }
                            mark.x = newX;
                            mark.y = newY;
                        }
                    }
                }
                if (mark.text == null) {
                    continue;
                }
                // Rotation is about the mark's own point and is undone by restore, so it does not
                // carry over to the next mark.
                canvas.save();
                canvas.rotate((float) mark.rotation, (float) mark.x, (float) mark.y);
                int textX = mark.x;
                int baseline = mark.y;
                Paint.FontMetricsInt fontMetrics = this.paint.getFontMetricsInt();
                String[] lines = mark.text.split("\n");
                for (String line : lines) {
                    canvas.drawText(line, (float) textX, (float) baseline, this.paint);
                    baseline += fontMetrics.bottom - fontMetrics.top;
                }
                canvas.restore();
            }
        }
    }
}

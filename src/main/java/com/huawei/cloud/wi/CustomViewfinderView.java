/*
 * Draws the scanner overlay above the camera preview: four corner brackets around the framing
 * rectangle, a mask over everything outside it, a gradient scan line that moves down inside it,
 * and dots for candidate result points. The framing rectangles, paint, mask colour and point lists
 * are inherited from ViewfinderView; the public style fields may be changed between frames. Each
 * successful onDraw moves the scan line by scanLineSpeed and asks for a redraw of the frame area
 * 16 ms later, which keeps the animation running frame after frame.
 */
package com.huawei.cloud.wi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的二维码扫描框
 * 可以设置扫码框样式、扫码线、角的颜色、扫码线高度和扫码线走动速度
 */
public class CustomViewfinderView extends ViewfinderView {
    // 控制扫描框四个角的长宽占比
    public float cornerLengthRatio = 0.1f;
    // 控制扫描框四个角的粗度
    public float cornerThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    // 扫描框角的颜色
    public int frameColor = Color.WHITE;
    // 扫描线产生梯度的渐变线模型
    public LinearGradient scanGradient;
    // 扫描线距离扫描框上侧的距离
    public int scanLineOffset = 0;
    // 扫描线的粗度
    public float scanLineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    // 扫描的移动速度
    public float scanLineSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    // 扫描线渐变色的位置
    public float[] gradientPositions = new float[]{0f, 0.5f, 1f};
    // 扫描线的渐变色
    public int[] gradientColors = new int[]{0x00FFFFFF, Color.WHITE, 0x00FFFFFF};

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性集合
     */
    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 绘制时会调用
     *
     * @param canvas 画布对象
     */
    @Override
    public void onDraw(Canvas canvas) {
        // refreshSizes recomputes both rectangles from the preview. Until both exist the method
        // returns before anything is drawn and before the next redraw is scheduled, so the
        // animation loop only starts once the sizes are known.
        refreshSizes();
        Rect frame = this.framingRect;
        Rect previewFrame = this.previewFramingRect;
        if (frame == null || previewFrame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 设置画笔颜色为扫描框四个角的颜色
        paint.setColor(frameColor);
        // 画扫描框左上角
        canvas.drawRect(frame.left, frame.top, frame.left + frame.width() * cornerLengthRatio, frame.top + cornerThickness, paint);
        // Each corner is two rectangles: a horizontal arm frame.width()*cornerLengthRatio long and
        // cornerThickness tall, and a vertical arm cornerThickness wide and
        // frame.height()*cornerLengthRatio long. For example, a 600x600 frame with ratio 0.1 gives
        // 60-pixel arms.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerThickness, frame.top + frame.height() * cornerLengthRatio, paint);
        // 画扫描框右上角
        canvas.drawRect(frame.right - frame.width() * cornerLengthRatio, frame.top, frame.right, frame.top + cornerThickness, paint);
        canvas.drawRect(frame.right - cornerThickness, frame.top, frame.right, frame.top + frame.height() * cornerLengthRatio, paint);
        // 画扫描框左下角
        canvas.drawRect(frame.left, frame.bottom - cornerThickness, frame.left + frame.width() * cornerLengthRatio, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - frame.height() * cornerLengthRatio, frame.left + cornerThickness, frame.bottom, paint);
        // 画扫描框右下角
        canvas.drawRect(frame.right - frame.width() * cornerLengthRatio, frame.bottom - cornerThickness, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerThickness, frame.bottom - frame.height() * cornerLengthRatio, frame.right, frame.bottom, paint);


        // 设置为mask颜色
        paint.setColor(maskColor);

        // 画扫描框外面的遮罩
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The mask is four strips (top, left, right, bottom) so the frame interior is never
        // covered. Rect right and bottom are exclusive, and the +1 offsets leave the frame's right
        // and bottom edge pixels unmasked.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        // 更新扫描线位置
        scanLineOffset += scanLineSpeed;
        // scanLineOffset is an int, so the float step is truncated on each add. At density 3.0 the
        // 3 dp speed is 9 px; in a 600-pixel-tall frame the offset reaches 603 after 67 frames and
        // wraps to 0, so one sweep takes about 67 redraws of at least 16 ms each.
        if (scanLineOffset > frame.height()) {
            scanLineOffset = 0;
        }
        // 添加扫描线的梯度
        scanGradient = new LinearGradient(
                // 扫描线左部分的x和y坐标
                frame.left, frame.top + scanLineOffset,
                // 扫描线右部分的x和y坐标
                frame.right, frame.top + scanLineOffset,
                // 渐变颜色集合，从透明到不透明变化
                gradientColors,
                // 渐变色的位置
                gradientPositions,
                // 渐变模型,拉伸
                Shader.TileMode.CLAMP);
        // 设置渐变线
        paint.setShader(scanGradient);
        // 绘制渐变扫描线
        canvas.drawRect(frame.left, frame.top + scanLineOffset, frame.right, frame.top + scanLineOffset + scanLineHeight, paint);
        // The shader is cleared so the circles below, and the next frame's corners and mask, are
        // painted with flat colours instead of the gradient.
        paint.setShader(null);


        // The scale maps decoder points from preview-frame coordinates to the on-screen frame.
        // With a 300-pixel-wide preview frame and a 600-pixel-wide screen frame, scaleX is 2, so a
        // point at x=50 is drawn at frame.left+100.
        float scaleX = (float) frame.width() / previewFrame.width();
        float scaleY = (float) frame.height() / previewFrame.height();

        // Each point passes through two stages: it is drawn with radius 6 in the frame where it is
        // current, then becomes the last set and is drawn with radius 3 in the next frame, and is
        // dropped after that. A fresh list takes the current one's place to collect new points.
        List<ResultPoint> currentPossible = possibleResultPoints;
        List<ResultPoint> currentLast = lastPossibleResultPoints;
        int frameLeft = frame.left;
        int frameTop = frame.top;
        // With no new points, the last set is cleared, so faded dots from the previous frame
        // disappear.
        if (currentPossible.isEmpty()) {
            lastPossibleResultPoints = null;
        } else {
            possibleResultPoints = new ArrayList<ResultPoint>(5);
            lastPossibleResultPoints = currentPossible;
            paint.setAlpha(160);
            paint.setColor(resultPointColor);
            for (ResultPoint point : currentPossible) {
                canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                        frameTop + (int) (point.getY() * scaleY),
                        6.0f, paint);
            }
        }
        // currentLast holds the set taken before this frame's swap, so these are the previous
        // frame's points.
        if (currentLast != null) {
            paint.setAlpha(80);
            paint.setColor(resultPointColor);
            for (ResultPoint point : currentLast) {
                canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                        frameTop + (int) (point.getY() * scaleY),
                        3.0f, paint);
            }
        }

        // 16毫秒后强制更新扫码框区域
        postInvalidateDelayed(16L,
                frame.left,
                frame.top,
                frame.right,
                frame.bottom);
    }
}

// Start host (README "Start"): the phone's cameras (a Robolectric shadow of android.hardware.Camera) and what its
// clipboard holds (printed as "phone clipboard: TEXT" when it changes). Robolectric's
// camera opens but gives no picture, nothing gives a SurfaceView its surface, and its video encoder has 512-byte
// buffers. Here the phone has a back camera (0) and a front one (1); a SurfaceView in the top activity's window gets
// its surface (surfaceCreated, surfaceChanged at its size) and loses it when it leaves (surfaceDestroyed); a camera in
// preview gives NV21 frames at its preview size and frame rate, each a picture that moves with the frame count; the
// H.264 encoder has buffers for a 1920x1080 frame and encodes a frame by deflating it, so its output follows the
// picture.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.zip.Deflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@Implements(Camera.class)
public class Device extends ShadowCamera {
    private static final int MAX_FRAME = 1920 * 1080 * 3 / 2;
    private static final Set<SurfaceView> surfaces = Collections.newSetFromMap(new WeakHashMap<>());
    private static boolean installed;
    private static String clip;

    @RealObject
    private Camera camera;
    private Thread pump;

    /** Called at each step of the host: the cameras and encoder once, the clipboard, the top activity's surfaces. */
    static void step(Activity top) {
        install();
        ClipboardManager clipboard = (ClipboardManager) top.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData primary = clipboard.getPrimaryClip();
        CharSequence item = primary != null && primary.getItemCount() > 0 ? primary.getItemAt(0).getText() : null;
        String text = item != null ? item.toString() : null;
        if (text != null && !text.equals(clip)) {
            StartHost.say("phone clipboard: " + text);
        }
        clip = text;
        List<SurfaceView> shown = new ArrayList<>();
        surfaceViews(top.getWindow().getDecorView(), shown);
        for (SurfaceView view : shown) {
            if (surfaces.add(view)) {
                SurfaceHolder holder = view.getHolder();
                for (SurfaceHolder.Callback callback : callbacks(view)) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
                }
            }
        }
        for (SurfaceView view : new ArrayList<>(surfaces)) {
            if (!shown.contains(view)) {
                surfaces.remove(view);
                for (SurfaceHolder.Callback callback : callbacks(view)) {
                    callback.surfaceDestroyed(view.getHolder());
                }
            }
        }
    }

    private static List<SurfaceHolder.Callback> callbacks(SurfaceView view) {
        ShadowSurfaceView shadow = shadowOf(view);
        return new ArrayList<>(shadow.getFakeSurfaceHolder().getCallbacks());
    }

    private static void surfaceViews(View view, List<SurfaceView> found) {
        if (view instanceof SurfaceView && view.isAttachedToWindow()) {
            found.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaceViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static void install() {
        if (installed) {
            return;
        }
        installed = true;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(MAX_FRAME, MAX_FRAME + 1024, (in, out) -> {
                    byte[] frame = new byte[in.remaining()];
                    in.get(frame);
                    Deflater deflater = new Deflater(Deflater.BEST_SPEED);
                    deflater.setInput(frame);
                    deflater.finish();
                    byte[] encoded = new byte[out.remaining()];
                    int length = deflater.deflate(encoded);
                    deflater.end();
                    out.put(encoded, 0, length);
                }));
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        if (pump == null) {
            int id = ReflectionHelpers.getField(this, "id");
            pump = new Thread(() -> pump(id), "camera " + id);
            pump.setDaemon(true);
            pump.start();
        }
    }

    @Override
    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        stopPump();
    }

    @Override
    @Implementation
    protected void release() {
        super.release();
        stopPump();
    }

    private void stopPump() {
        if (pump != null) {
            pump.interrupt();
            pump = null;
        }
    }

    /** Frames at the preview size and rate, handed to the preview callback on the main thread as Android does. */
    private void pump(int id) {
        Handler main = new Handler(Looper.getMainLooper());
        for (int n = 0; !Thread.currentThread().isInterrupted(); n++) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            byte[] frame = picture(size.width, size.height, id, n);
            main.post(() -> {
                if (isPreviewing()) {
                    invokePreviewCallback(frame);
                }
            });
            try {
                Thread.sleep(1000 / Math.max(1, parameters.getPreviewFrameRate()));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** An NV21 picture: diagonal bands that move with the frame number n, grey colour planes. */
    private static byte[] picture(int width, int height, int id, int n) {
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (((x + y + 8 * n) / (16 + 16 * id)) % 2 == 0 ? 40 : 220);
            }
        }
        for (int i = width * height; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        return frame;
    }
}

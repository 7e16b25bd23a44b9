// Start host (README "Start"): the phone's cameras (a Robolectric shadow of android.hardware.Camera), what its
// clipboard holds (printed as "phone clipboard: TEXT" when it changes), its toasts and its storage. Robolectric's
// camera opens but gives no picture, nothing gives a SurfaceView its surface, and its video encoder has 512-byte
// buffers. Here the phone has a back camera (0) and a front one (1); a SurfaceView in the top activity's window gets
// its surface (surfaceCreated, surfaceChanged at its size) and loses it when it leaves (surfaceDestroyed); a camera in
// preview gives NV21 frames at its preview size and frame rate, each a picture that moves with the frame count; the
// H.264 encoder has buffers for a 1920x1080 frame and encodes a frame by deflating it, so its output follows the
// picture. A toast with a view of its own is a window for its time on the screen (2 s, or 3.5 s when long), then it
// leaves. Its storage: the app's external files dir is on the primary external storage (Robolectric puts it
// elsewhere), and an SD card (/storage/XXXX-XXXX, a new volume id each run) holds the app's second one; its files
// are served as the phone's external storage provider serves them (documents "XXXX-XXXX:path" under the tree
// content://com.android.externalstorage.documents/tree/XXXX-XXXX%3A), kept in a folder of Robolectric's temporary
// directory. A file descriptor handed on (detachFd) is the open file's own, as on a phone (Robolectric's is -1).
// A TextureView in the top activity's window gets its SurfaceTexture (a phone's hardware drawing makes it; Robolectric
// has none); the back camera can show a QR code (start.qr); sounds play; a mail app takes ACTION_SEND and Android's
// print manager has the app write its document, and both print what they got (apps, mail, Printing). The phone's
// media provider (MediaStore, Media) knows a picture in DCIM/Camera, made each run, and scans a file when asked
// (scan_file); with start.photo=pick its gallery hands that picture back and its camera writes a photo (photo).
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.zip.Deflater;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@Implements(Camera.class)
public class Device extends ShadowCamera {
    private static final int MAX_FRAME = 1920 * 1080 * 3 / 2;
    private static final Set<SurfaceView> surfaces = Collections.newSetFromMap(new WeakHashMap<>());
    private static final String DOCUMENTS = "com.android.externalstorage.documents";
    private static final ComponentName MAIL = new ComponentName("com.android.email",
            "com.android.email.activity.ComposeActivityEmail");
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The SD card's volume id (a FAT serial number, as Android names the volume). */
    private static final String CARD = String.format("%04X-%04X", RANDOM.nextInt(0x10000), RANDOM.nextInt(0x10000));
    private static File cardFiles;
    /** The files the media provider knows, the one with id N at N - 1 (the phone's picture first). */
    private static final List<File> media = new ArrayList<>();
    /** The phone's picture, as its media provider names it. */
    private static Uri picture;
    private static boolean installed;
    private static String clip;
    /** The text of the QR code the user holds up to the back camera (start.qr), or null. */
    private static String qr;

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
        List<TextureView> textures = new ArrayList<>();
        surfaceViews(top.getWindow().getDecorView(), shown, textures);
        for (TextureView view : textures) {
            // a phone's TextureView makes its SurfaceTexture as it is first drawn (hardware drawing, which Robolectric
            // lacks); it goes when the view leaves the window (Android's own onDetachedFromWindow)
            if (view.getSurfaceTexture() == null && view.getSurfaceTextureListener() != null && view.getWidth() > 0) {
                SurfaceTexture texture = new SurfaceTexture(false);
                ReflectionHelpers.setField(view, "mSurface", texture);
                view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
            }
        }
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

    /**
     * The phone's storage: the app's external files dir on the primary external storage, and the SD card with its
     * documents provider. Returns what the device has, for the host to print.
     */
    static String storage() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        cardFiles = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
        ProviderInfo info = new ProviderInfo();
        info.authority = DOCUMENTS;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(Card.class).create(info);
        info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(Media.class).create(info);
        File taken = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        taken.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(taken)) {
            out.write(jpeg(Color.rgb(64, 128, 192)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        picture = Media.scan(taken);
        return "external storage " + Environment.getExternalStorageDirectory() + ", SD card /storage/" + CARD
                + ", a picture " + taken + " (" + taken.length() + " bytes, " + picture + ")";
    }

    /** A 640x480 picture of one colour as a JPEG (the phone's picture, the camera's photo). */
    private static byte[] jpeg(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    /**
     * The phone's gallery and camera, with start.photo=pick: in the gallery (GET_CONTENT of images, also in a
     * chooser) the user picks the phone's picture, handed back with a read grant; with the camera (IMAGE_CAPTURE) the
     * user takes a photo, which the camera writes to EXTRA_OUTPUT, answering RESULT_OK without data as Android's
     * camera does. False otherwise: the ask comes back RESULT_CANCELED as any other.
     */
    static boolean photo(Intent intent, Intent asked, Activity caller) {
        if (!"pick".equals(System.getProperty("start.photo"))) {
            return false;
        }
        if (Intent.ACTION_GET_CONTENT.equals(asked.getAction()) && asked.getType() != null
                && asked.getType().startsWith("image/")) {
            StartHost.say("gallery: the user picks " + media.get(0).getName() + " " + picture);
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(picture)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            return true;
        }
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            return false;
        }
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = jpeg(Color.rgb(192, 96, 32));
        try (OutputStream out = caller.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        StartHost.say("camera: the user takes a photo, written to " + output + " (" + photo.length + " bytes)");
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, null);
        return true;
    }

    /** What a web view reads of the files the page's input got, as it does to send them: each one's name and size. */
    static String read(Uri[] files) {
        StringBuilder read = new StringBuilder();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (Uri file : files == null ? new Uri[0] : files) {
            String name = file.getLastPathSegment();
            try (Cursor cursor = resolver.query(file, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                name = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : name;
            }
            try (InputStream in = resolver.openInputStream(file)) {
                read.append(" (").append(name).append(", ").append(readAll(in).length).append(" bytes)");
            } catch (IOException e) {
                read.append(" (").append(e).append(")");
            }
        }
        return read.toString();
    }

    /**
     * What else the phone has: a mail app that takes ACTION_SEND, sounds that play (MediaPlayer), with
     * start.printservice=none no vendor print service (the app's stand-in is not installed), and with start.qr a QR
     * code held up to its back camera: that text, or with start.qr=ticket the QR login ticket the portal hands a PC
     * that asks it (GET /qrlogin).
     */
    static void apps(String portal) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(MAIL);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        packages.addIntentFilterForActivity(MAIL, send);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        if ("none".equals(System.getProperty("start.printservice"))) {
            packages.removeService(new ComponentName(app, "com.huawei.print.HwPrintManagerService"));
            StartHost.say("device: no vendor print service");
        }
        qr = System.getProperty("start.qr", "").isEmpty() ? null : System.getProperty("start.qr");
        if ("ticket".equals(qr)) {
            HttpURLConnection pc = (HttpURLConnection) new URL(portal + "/qrlogin").openConnection();
            try (InputStream in = pc.getInputStream()) {
                qr = new String(readAll(in), StandardCharsets.UTF_8).trim();
            }
            StartHost.say("a PC asks the portal for a QR login: " + qr);
        }
        if (qr != null) {
            StartHost.say("the user holds a QR code up to the phone's back camera: " + qr);
        }
    }

    /** All the bytes of a stream. */
    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        return bytes.toByteArray();
    }

    /** The mail app takes what the app sends it (ACTION_SEND): it prints the addresses, subject and attachment. */
    static boolean mail(Intent intent) {
        if (!Intent.ACTION_SEND.equals(intent.getAction()) || !MAIL.getPackageName().equals(intent.getPackage())) {
            return false;
        }
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = stream != null && "file".equals(stream.getScheme()) ? new File(stream.getPath()) : null;
        StartHost.say("mail app: to " + Arrays.toString(intent.getStringArrayExtra(Intent.EXTRA_EMAIL)) + ", subject \""
                + intent.getStringExtra(Intent.EXTRA_SUBJECT) + "\", " + (file != null ? "attachment " + file.getName()
                + " (" + file.length() + " bytes)" : stream != null ? "attachment " + stream : "no attachment"));
        return true;
    }

    /** The user copies a text on the phone (in another app, or a notification): it is the phone's clip now. */
    static void copy(String text) {
        StartHost.say("the user copies \"" + text + "\" on the phone");
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The app's external files dirs: the primary storage's, then the SD card's (which the phone makes itself). */
    static File[] externalFilesDirs(File primary, String type) {
        return new File[] {primary, new File("/storage/" + CARD + "/Android/data/"
                + RuntimeEnvironment.getApplication().getPackageName() + "/files" + (type == null ? "" : "/" + type))};
    }

    /** The tree of the SD card's root: what the user picks in the phone's folder picker. */
    static Uri cardTree() {
        return DocumentsContract.buildTreeDocumentUri(DOCUMENTS, CARD + ":");
    }

    /** A toast with a view of its own shows in a window of its own, which leaves after the toast's time. */
    static void toast(Toast toast) {
        View view = toast.getView();
        if (view == null || view.getParent() != null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = toast.getGravity();
        WindowManager windows = (WindowManager) view.getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        windows.addView(view, params);
        new Handler(Looper.getMainLooper()).postDelayed(() -> windows.removeView(view),
                toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
    }

    private static List<SurfaceHolder.Callback> callbacks(SurfaceView view) {
        ShadowSurfaceView shadow = shadowOf(view);
        return new ArrayList<>(shadow.getFakeSurfaceHolder().getCallbacks());
    }

    private static void surfaceViews(View view, List<SurfaceView> found, List<TextureView> textures) {
        if (view instanceof SurfaceView && view.isAttachedToWindow()) {
            found.add((SurfaceView) view);
        } else if (view instanceof TextureView && view.isAttachedToWindow()) {
            textures.add((TextureView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaceViews(((ViewGroup) view).getChildAt(i), found, textures);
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
            byte[] frame = id == 0 && qr != null ? qrPicture(size.width, size.height) : picture(size.width, size.height, id, n);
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

    /** The QR code held up to the back camera: dark modules on white, a square of 3/5 of the frame in its middle. */
    private static byte[] qrPicture(int width, int height) {
        int side = Math.min(width, height) * 3 / 5;
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 220);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = 40;
                }
            }
        }
        return frame;
    }

    /**
     * Android's print manager: its print dialog lays the document out with the app's attributes, has the app write
     * it (the adapter's calls on the main thread), and the host prints what it got.
     */
    @Implements(PrintManager.class)
    public static class Printing {
        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            StartHost.say("print manager: the app prints \"" + name + "\"");
            new Handler(Looper.getMainLooper()).post(() -> spool(name, adapter, attributes != null ? attributes
                    : new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build()));
            return null;
        }

        private static void spool(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            adapter.onStart();
            adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                @Override
                public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                    File pdf = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("print").toFile(), name);
                    ParcelFileDescriptor fd;
                    try {
                        fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_WRITE
                                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
                    } catch (FileNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                            new PrintDocumentAdapter.WriteResultCallback() {
                                @Override
                                public void onWriteFinished(PageRange[] pages) {
                                    byte[] head = new byte[8];
                                    try (InputStream in = new java.io.FileInputStream(pdf)) {
                                        head = Arrays.copyOf(head, Math.max(0, in.read(head)));
                                        fd.close();
                                    } catch (IOException e) {
                                        throw new IllegalStateException(e);
                                    }
                                    StartHost.say("print manager got \"" + name + "\": " + pdf.length() + " bytes ("
                                            + new String(head, StandardCharsets.US_ASCII).trim() + "), "
                                            + (info.getContentType() == PrintDocumentInfo.CONTENT_TYPE_PHOTO ? "photo"
                                            : "document") + " on " + attributes.getMediaSize().getId()
                                            + (attributes.getMediaSize().isPortrait() ? " portrait" : " landscape"));
                                    adapter.onFinish();
                                }

                                @Override
                                public void onWriteFailed(CharSequence error) {
                                    StartHost.say("print manager: writing \"" + name + "\" failed: " + error);
                                    adapter.onFinish();
                                }
                            });
                }

                @Override
                public void onLayoutFailed(CharSequence error) {
                    StartHost.say("print manager: the layout of \"" + name + "\" failed: " + error);
                    adapter.onFinish();
                }
            }, null);
        }
    }

    /** detachFd hands on the open file's descriptor, left open for the one who takes it. */
    @Implements(ParcelFileDescriptor.class)
    public static class Descriptor extends ShadowParcelFileDescriptor {
        @Implementation
        protected int detachFd() {
            FileDescriptor fd = getFileDescriptor();
            int raw = ReflectionHelpers.getField(fd, "fd");
            ReflectionHelpers.callInstanceMethod(fd, "unregisterCleanup");
            ReflectionHelpers.setField(fd, "fd", -1);
            return raw;
        }
    }

    /** The SD card's documents: "CARD:path" is the file at path on the card ("CARD:" its root). */
    public static class Card extends DocumentsProvider {
        private static final String[] ROOT = {Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE,
                Root.COLUMN_FLAGS};
        private static final String[] DOCUMENT = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};

        @Override
        public boolean onCreate() {
            return true;
        }

        private static File file(String id) throws FileNotFoundException {
            if (!id.startsWith(CARD + ":")) {
                throw new FileNotFoundException("no document " + id);
            }
            return new File(cardFiles, id.substring(CARD.length() + 1));
        }

        private static String id(File file) {
            return CARD + ":" + cardFiles.toPath().relativize(file.toPath());
        }

        private static void row(MatrixCursor cursor, File file) {
            boolean dir = file.isDirectory();
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id(file)).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                    .add(Document.COLUMN_MIME_TYPE, dir ? Document.MIME_TYPE_DIR : "application/octet-stream")
                    .add(Document.COLUMN_SIZE, file.length())
                    .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                            | Document.FLAG_SUPPORTS_RENAME | (dir ? Document.FLAG_DIR_SUPPORTS_CREATE : 0));
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : ROOT);
            cursor.newRow().add(Root.COLUMN_ROOT_ID, CARD).add(Root.COLUMN_DOCUMENT_ID, CARD + ":")
                    .add(Root.COLUMN_TITLE, "SD card")
                    .add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD);
            return cursor;
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT);
            row(cursor, file(documentId));
            return cursor;
        }

        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
                throws FileNotFoundException {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT);
            File[] children = file(parentDocumentId).listFiles();
            for (File child : children == null ? new File[0] : children) {
                row(cursor, child);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
                throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String createDocument(String parentDocumentId, String mimeType, String displayName)
                throws FileNotFoundException {
            File file = new File(file(parentDocumentId), displayName);
            boolean made;
            try {
                made = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
            } catch (IOException e) {
                made = false;
            }
            if (!made) {
                throw new IllegalStateException("cannot create " + id(file));
            }
            return id(file);
        }

        @Override
        public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
            File file = file(documentId);
            File renamed = new File(file.getParentFile(), displayName);
            if (!file.renameTo(renamed)) {
                throw new IllegalStateException("cannot rename " + documentId);
            }
            return id(renamed);
        }

        @Override
        public void deleteDocument(String documentId) throws FileNotFoundException {
            if (!file(documentId).delete()) {
                throw new IllegalStateException("cannot delete " + documentId);
            }
        }

        @Override
        public boolean isChildDocument(String parentDocumentId, String documentId) {
            return documentId.startsWith(parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/");
        }
    }

    /**
     * The phone's media provider: the files it scanned, content://media/external_primary/images/media/ID for a
     * picture, …/file/ID for another file; the scan_file call (MediaStore.scanFile) scans one and answers its Uri.
     */
    public static class Media extends ContentProvider {
        private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};

        static Uri scan(File file) {
            if (!media.contains(file)) {
                media.add(file);
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            return ContentUris.withAppendedId(type != null && type.startsWith("image/")
                    ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    : MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), media.indexOf(file) + 1);
        }

        private static File file(Uri uri) throws FileNotFoundException {
            long id = ContentUris.parseId(uri);
            if (id < 1 || id > media.size()) {
                throw new FileNotFoundException("no media " + uri);
            }
            return media.get((int) id - 1);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (!"scan_file".equals(method)) {
                return super.call(method, arg, extras);
            }
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            File file;
            try {
                file = file(uri);
            } catch (FileNotFoundException e) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
            cursor.newRow().add(MediaStore.MediaColumns._ID, ContentUris.parseId(uri))
                    .add(MediaStore.MediaColumns.DISPLAY_NAME, file.getName())
                    .add(MediaStore.MediaColumns.SIZE, file.length())
                    .add(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()))
                    .add(MediaStore.MediaColumns.DATA, file.getPath());
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            try {
                return URLConnection.guessContentTypeFromName(file(uri).getName());
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

package com.huawei.ahdp.session;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.support.v4.widget.DrawerLayout;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.ahdp.BaseAppCompatActivity;
import com.huawei.ahdp.control.DrawerFragment;
import com.huawei.ahdp.core.R;
import com.huawei.ahdp.fdRedir.StorageInfo;
import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.permission.PermissionRequester;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.service.SessionType;
import com.huawei.ahdp.session.floating.FloatButton;
import com.huawei.ahdp.session.floating.KeyEventListener;
import com.huawei.ahdp.session.floating.KeyboardBarController;
import com.huawei.ahdp.session.floating.LatencyIndicatorView;
import com.huawei.ahdp.session.gesture.GestureHandler;
import com.huawei.ahdp.utils.CustomProgressDialog;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.NetworkStateReceiver;
import com.huawei.ahdp.utils.TimerHandler;
import com.huawei.ahdp.utils.popup.KeyboardChangeListener;
import com.huawei.ahdp.wi.cs.App;

import printer.driver.core.PrintCallback;
import printer.driver.core.PrintJobInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Most LibHDP callbacks below post their view work to uiHandler rather than touching views on the
 * calling thread.
 */
public class VmActivity extends BaseAppCompatActivity implements TimerHandler.OnTimerListener, LibHDP.UiListener,
    LibHDP.CameraListener, LibHDP.CursorListener, LibHDP.WaterMaskListener, LibHDP.MountPathListener,
    LibHDP.ClipboardListener, LibHDP.PrinterListener, KeyEventListener.Callback, EditTextView.TextInputListener,
    KeyboardChangeListener, FloatButton.FloatButtonListener, KeyboardBarController.Listener,
    CustomProgressDialog.CustomProgressListener, NetworkStateReceiver.NetworkChangeListener, KeyNameProvider,
    LibHDP.RemoteAppListener {

    private int connectState;

    private float baseScale = 1.0f;

    protected VmService vmService;
    ImageButton controlCenterButton;
    DrawerLayout drawerLayout;
    RelativeLayout appDrawerPanel;
    private InputManager inputManager;
    private Handler uiHandler;

    private boolean dualPanelMode;

    // 相机默认分辨率
    private int cameraWidth = 640;

    private int cameraHeight = 480;

    // 监测断网
    private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver();

    private boolean isFirstLaunch = true;

    private List<App> appList = new ArrayList<App>();

    private List<App> recentAppList = new ArrayList<App>();

    private Map<Integer, App> appById = new HashMap<Integer, App>();

    private String currentAppName = null;

    private TimerHandler timerHandler;

    private TextView statusText;

    private String pendingVmUrl;

    private ProgressBar loadingBar;

    private FpsView fpsView;

    // 悬浮按钮
    FloatButton floatBar;

    // 悬浮按钮菜单
    KeyboardBarController floatMenu;

    LatencyIndicatorView floatSizeConfig;

    private LinearLayout floatMenuLayout;

    // 表示按钮时间间隔，从而避免过快切换穿透
    private long lastBackTime = 0L;

    int fpsIntervalMs = 1000;

    private ServiceInfo serviceInfo;

    boolean cameraEnabled = false;

    // 手势处理
    GestureHandler gestureHandler;

    private boolean isFullScreenVideo = false;

    private int[][] colorTable =
        {{224, 192, 160}, {1, 0, 128}, {32, 64, 96}};

    private int keyboardHeight;

    private int portraitMargin;

    int connectionState = 0;

    int connectionRetries = 0;

    private boolean dualMargin;

    private int lastTouchY;

    KeyboardMapper keyboardMapper;

    private volatile boolean appCenterConnected;

    static String clipboardText;

    private AlertDialog alertDialog;

    FdRedirProxy fileRedirProxy;

    private ExtendKeyBar cursorController;

    private KeyBarListener gestureBridge;

    private FrameLayout overlayFrame;

    private boolean focusRequested;

    private WaterMarkView clipboardSync;

    private EditTextView editText;

    private boolean cameraFullScreen;

    private int lastFrameTime;

    private int lastMoveDelta;

    private boolean gestureEnableFlag = true;

    private final Map<String, Integer> deviceDescriptorIds = new HashMap<>();

    private static int deviceSlotCounter;

    PointerView bitmapView;

    int guideHeight;

    private FrameLayout contentLayout;

    private FrameLayout contentLayout2;

    private boolean drawerOpenFlag;

    private boolean isGuideShown;

    private int ipConflictErrorTimes;

    private boolean isMouseHover;

    private PrintJobInfo mouseEventSink;

    private PrintCallback keyboardHelper;

    private boolean isDragging;

    private boolean centerFlag;

    private TouchGestureListener eventListener;

    private boolean hasUserInput = false;

    private DrawerFragment controlCenterFragment = null;

    private boolean mobileNetToastEnabled;

    private boolean sessionReady;

    private SessionMonitor sessionMonitor;

    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    private float lastScrollX = 0.0f;

    private float lastScrollY = 0.0f;

    Lock uiLock = new ReentrantLock();

    /** App center channel connected */
    public void onAppCenterConnected() {
        Log.i("VmAct", "remote app center channel connected");
        appCenterConnected = true;
    }

    /**
     * Process.setThreadPriority changes the calling thread, not the posted runnable. This undoes
     * the URGENT_DISPLAY priority that onVideoSurfaceReady sets.
     */
    public void releaseMainSurface(long surfaceId) {
        Log.v("VmAct", "releaseMainSurface");
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                removeFloatView(VmActivity.this);
            }
        });
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * Only states 7 and 8 act, and they mirror each other: 7 sets isGuideShown and marks the
     * service inactive, 8 reverses both. When vmService is null, only the flag changes.
     */
    public void onSessionStateChange(long surfaceId, int state) {
        switch (state) {
            case 7:
                isGuideShown = true;
                if (vmService != null) {
                    vmService.setSessionActive(false);
                }
                break;

            case 8:
                isGuideShown = false;
                if (vmService != null) {
                    vmService.setSessionActive(true);
                }
                break;
            default:
                Log.i("VmAct", "not handle VM SessionStateChange");
                break;

        }

        Log.d("VmAct", "VM SessionStateChange:" + state);
    }

    /**
     * Capture is restored only if no item cleared gestureEnableFlag, the keyboard height is at
     * most 100 and the start drawer is hidden.
     */
    public void onMenuClosed(KeyboardBarController keyboardBarController) {
        floatSizeConfig.setBackground(getResources().getDrawable(R.drawable.float_center));
        Log.v("VmAct", "[MouseCapture] onMenueClosed mVkeyboardHeight: " + keyboardHeight + " menueRelateCaptureFlag: "
            + gestureEnableFlag + " DrawerVisible" + drawerLayout.isDrawerVisible(Gravity.START));
        if (gestureEnableFlag && keyboardHeight <= 100 && !drawerLayout.isDrawerVisible(Gravity.START)) {
            updateCaptureMode();
        }
        gestureEnableFlag = true;
    }

    public void onSessionPaused() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                pauseWatermask(VmActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed2() {
        showLogoutDialog();
    }

    public void clearWaterMask() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                resumeWatermask(VmActivity.this);
            }
        });
    }

    /**
     * This returns the result of fileRedirProxy.scanMediaFile for the given string.
     */
    public boolean isFeatureEnabled(String feature) {
        return fileRedirProxy.scanMediaFile(feature);
    }

    /**
     * Each call starts a new thread, and nothing here stops an earlier one.
     */
    public void startWorkerThread() {
        if (appList != null) {
            new Thread(new RunningAppRefresher()).start();
        }
    }

    /**
     * fpsView is always updated. The control center fragment stays null until it is created.
     */
    public void onFpsUpdated(int fps) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fpsView.setFps(fps);
                if (controlCenterFragment != null) {
                    controlCenterFragment.setFps(fps);
                }
            }
        });
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        int source = ev.getSource();
        // Gamepad or joystick move events with a device id go to that device's input source and
        // are consumed. All other motion events use the default dispatch.
        if (((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
            || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
            && ev.getAction() == MotionEvent.ACTION_MOVE) {
            int deviceId = ev.getDeviceId();
            if (-1 != deviceId) {
                getOrCreateInputSource(deviceId).onMotionEvent(ev);
                return true;
            }
        }
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Order matters here: the numpad filter runs first, then keyboardMapper gets the key, with
        // 5 on down and 6 on up. MENU never goes to the mapper. A key the mapper consumes never
        // reaches the scan-code, keyboard-source or per-device handling below.
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            // Numpad keys are ignored while NumLock is off
            if (!event.isNumLockOn() && ((keyCode > KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9)
                || keyCode == KeyEvent.KEYCODE_NUMPAD_DOT)) {
                return false;
            }
            if (keyCode != KeyEvent.KEYCODE_MENU) {
                sendKeyLockState(event);
                if (keyboardMapper.sendKey(keyCode, 5)) {
                    return true;
                }
            }
            // Scan code 240 from a device with this exact name and source value bypasses session
            // routing and gets default dispatch.
            if (event.getScanCode() == 240) {
                int deviceId = event.getDeviceId();
                InputDevice inputDevice = inputManager.getInputDevice(deviceId);
                if (inputDevice != null && "B.O.W".equals(inputDevice.getName()) && inputDevice.getSources() == 8451) {
                    return super.dispatchKeyEvent(event);
                }
            }
            // The source is compared with ==, not as a bitmask, so a device reporting extra source
            // bits skips this block. Volume and unknown keys return false so the system handles
            // them. Any other unconsumed key shows the logout dialog, but handling does not stop
            // there and the event still falls through to the checks below.
            if (event.getSource() == InputDevice.SOURCE_KEYBOARD) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                    return false;
                }
                showLogoutDialog();
            }
            if (event.getSource() == 769 && keyboardMapper.sendKey(KeyEvent.KEYCODE_ESCAPE, 5)) {
                return true;
            }
            // Events with device id -1 skip per-device routing and go to the default dispatch.
            int deviceId = event.getDeviceId();
            if (deviceId != -1) {
                getOrCreateInputSource(deviceId).onKeyEvent(event);
                return true;
            }
        } else if (action == KeyEvent.ACTION_UP) {
            if (!event.isNumLockOn() && ((keyCode > KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9)
                || keyCode == KeyEvent.KEYCODE_NUMPAD_DOT)) {
                return false;
            }
            if (keyCode != KeyEvent.KEYCODE_MENU) {
                sendKeyLockState(event);
                if (keyboardMapper.sendKey(keyCode, 6)) {
                    return true;
                }
            }
            if (event.getSource() == 769 && keyboardMapper.sendKey(KeyEvent.KEYCODE_ESCAPE, 6)) {
                return true;
            }
            int deviceId = event.getDeviceId();
            if (deviceId != -1) {
                getOrCreateInputSource(deviceId).onKeyEvent(event);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The size is applied on the UI thread, so readers there see it in post order.
     */
    public void setCameraResolution(final int camIndex, final int width, final int height) {
        Log.i("VmAct", "onSetCameraResolution begin... width=" + width + ", height=" + height);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraWidth = width;
                cameraHeight = height;
            }
        });
    }

    public void requestCursorRefresh() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                exitVm(true);
            }
        });
    }

    /**
     * 输入法输入的字符
     * 
     */
    @Override
    public void onCharTyped(char ch) {
        // Characters are inserted as unicode only after onKeyboardReady has set focusRequested,
        // while isDragging is true and no bar key is toggled. Otherwise they go through
        // keyboardMapper.
        if (focusRequested && isDragging && !gestureBridge.keyToggled) {
            SessionState.getInstance().insertUnicode((short) ch, 2);
        } else {
            keyboardMapper.sendChar(ch);
        }

        // Toggled bar keys are released after one character, so each toggle applies to a single
        // typed character.
        if (gestureBridge.keyToggled) {
            cursorController.releaseKeys();
        }

    }

    /**
     * The null check runs inside the runnable because the view may still be unset when the post
     * executes.
     */
    public void updateTextWaterMask(final int top, final int left, final int textWidth, final int textHeight,
        final int rotation, final double alpha, final String waterText) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clipboardSync == null) {
                    Log.v("VmAct", "updateWaterMask: mWaterMaskView is null.");
                    return;
                }
                updateWatermarkText(VmActivity.this, top, left, textWidth, textHeight, rotation, alpha, waterText);
            }
        });
    }

    @Override
    public void onMobileNetwork() {
        if (mobileNetToastEnabled) {
            Toast.makeText(this, R.string.mobile_net_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This deletes storagePath through the file redirection proxy and returns that result.
     */
    public boolean isFlagSet(String storagePath) {
        return fileRedirProxy.deleteFile(storagePath);
    }

    /**
     * This renames srcPath to destPath through the proxy and returns that result.
     */
    public boolean hasRemoteSetting(String srcPath, String destPath) {
        return fileRedirProxy.renameFile(srcPath, destPath);
    }

    /**
     * Any exception from openFd yields -1, so callers must treat -1 as failure.
     */
    public int lookupIntValue(String name, String path) {
        try {
            return fileRedirProxy.openFd(name);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Once hasUserInput is set, hide requests are ignored.
     */
    public void requestHideKeyboard() {
        if (hasUserInput) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                changeSystemKeyboard(false);
            }
        });
    }

    /**
     * 相机接口
     * 
     */
    public void clearCameraLayout(int ready) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout cameraLayout = (FrameLayout) findViewById(R.id.cameraLayout);
                cameraLayout.removeAllViews();
            }
        });
    }

    public void resetInputState() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                removeWatermask(VmActivity.this);
            }
        });
    }

    /**
     * lastMoveDelta holds the x recorded in onTouchDown. Moving more than 100 px from touch-down
     * on either axis clears the menu's touch-down state.
     */
    public int getTouchRegion(final int x, final int y, int bw, int bh) {
        int dx = Math.abs(x - lastMoveDelta);
        int dy = Math.abs(y - lastTouchY);
        if (dx > 100 || dy > 100) {
            if (floatMenu != null) {
                floatMenu.setTouchDown(false);
            }
        }

        // -1: outside on both axes, 2: x outside, 1: y outside, 0: inside
        if (((x < 0 || x > contentLayout2.getWidth() - bw) && (y < 0 || y > contentLayout2.getHeight() - bh))) {
            return -1;
        } else if (x < 0 || x > contentLayout2.getWidth() - bw) {
            return 2;
        } else if (y < 0 || y > contentLayout2.getHeight() - bh) {
            return 1;
        }

        return 0;
    }

    /**
     * This snaps the float bar to whichever half holds x. In dual-panel mode the target lies in
     * the margin between contentLayout and contentLayout2. With widths 2000 and 1600 on the right
     * side, no dualMargin gives 1600 + 400/2 = 1800, dualMargin with centerFlag gives 1600 + 300 =
     * 1900, and dualMargin alone gives 1600.
     */
    public void updateRotation(int x, int y) {
        int pos = Math.max(0, Math.min(y, contentLayout2.getHeight()));

        if (x >= contentLayout2.getWidth() / 2) {
            floatMenu.setAngleRange(90, 270);
            if (dualPanelMode && contentLayout != null) {
                if (dualMargin) {
                    if (centerFlag) {
                        float x2 = contentLayout2.getWidth() + 3 * (contentLayout.getWidth() - contentLayout2.getWidth()) / 4;
                        floatBar.animateX((int) x2);

                    } else {
                        floatBar.animateX(contentLayout2.getWidth());
                    }
                } else {
                    float x2 = contentLayout2.getWidth() + (contentLayout.getWidth() - contentLayout2.getWidth()) / 2;
                    floatBar.animateX((int) x2);
                }
            } else {
                floatBar.animateToEdge(contentLayout2.getWidth());
            }

        } else {
            floatMenu.setAngleRange(-90, 90);
            if (dualPanelMode && contentLayout != null) {

                // Left-side targets for the same widths are 200 without dualMargin, 300 with
                // centerFlag, and otherwise 0. The width difference is divided as an int before it
                // becomes a float.
                float x2 = 0;
                if (!dualMargin) {
                    x2 = (contentLayout.getWidth() - contentLayout2.getWidth()) / 2;
                } else if (centerFlag) {
                    x2 = 3 * (contentLayout.getWidth() - contentLayout2.getWidth()) / 4;
                }
                FrameLayout floatBarItemView = floatBar;
                // The duration is a third of the distance in milliseconds, so moving 300 px takes
                // 100 ms.
                int duration = Math.abs((int) (x2 - floatBarItemView.getX()) / 3);
                ObjectAnimator animX = ObjectAnimator.ofFloat(floatBarItemView, "X", x2);
                animX.setDuration(duration);
                animX.start();
            } else {
                floatBar.animateX(0);
            }

        }
        if (floatMenu != null && floatSizeConfig != null) {
            if (!floatMenu.isMenuOpen() && !floatMenu.isAnimating()) {
                floatSizeConfig.setBackground(getResources().getDrawable(R.drawable.float_center));
            }
        }
    }

    /**
     * The touch-down position stored here feeds the 100 px check in getTouchRegion. While the menu
     * is open, the handler returns before the background changes.
     */
    public void onTouchDown(int x, int y) {
        lastMoveDelta = x;
        lastTouchY = y;
        if (floatMenu != null) {
            floatMenu.setTouchDown(true);
            if (floatMenu.isMenuOpen()) {
                return;
            }
        }

        floatSizeConfig.setBackground(getResources().getDrawable(R.drawable.float_center_touch));
        if (android.support.design.a.b_2.E(this)) {
            Log.i("VmAct", "sendBroadcast showPCTopBar");
            Intent intent = new Intent();
            intent.setAction("com.huawei.desktop.systemui.show.topbar");
            sendBroadcast(intent);
        }
    }

    /**
     * The field is read once, so the null check and the write use the same object.
     */
    public void onPrinterData(int dataLen, byte[] data) {
        Log.i("VmAct", "onSetPrinterBuffer begin... dataLen=" + dataLen);
        PrintJobInfo printer = this.mouseEventSink;
        if (printer == null) {
            return;
        }
        printer.write(data, dataLen, keyboardHelper);
    }

    /**
     * focusRequested is set only here, which enables the unicode path in onCharTyped.
     */
    public void onKeyboardReady(long surfaceId) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                editText.enableDeleteViaSession();
                focusRequested = true;
            }
        });
    }

    public void setFullScreenVideo(boolean enabled) {
        Log.i("VmAct", "setFullSrnVideoFlag" + enabled);
        isFullScreenVideo = enabled;
    }

    /**
     * Only the value 1 turns full screen on; any other value turns it off.
     */
    public void onFullScreenChanged(final long surfaceId, final int enabled) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraFullScreen = enabled == 1;
                updateScrollState();
            }
        });
    }

    public void updateSurfaceSize(long surfaceId, final int width, final int height, final int left, final int top) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollToCenter(VmActivity.this, width, height, left, top);
            }
        });
    }

    /**
     * The null check sits inside the runnable for the same reason as in updateTextWaterMask.
     */
    public void addTextWaterMask(long surfaceId, final int top, final int left, final int textWidth,
        final int textHeight, final double alpha, final String waterText) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clipboardSync == null) {
                    Log.v("VmAct", "addTextWaterMask: mWaterMaskView is null.");
                    return;
                }
                addWatermarkText(VmActivity.this, top, left, textWidth, textHeight, alpha, waterText);
            }
        });
    }

    public void onVideoSurfaceReady(long surfaceId, final int width, final int height, final int left, final int top,
        final boolean isSame) {
        // The calling thread's priority is raised before posting. releaseMainSurface restores the
        // default.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        uiHandler.post(() -> {
            showTipGuide(VmActivity.this, width, height, left, top, isSame);
        });
    }

    /**
     * 请求使用Camera的权限
     * 
     */
    public void requestCameraPermission() {
        Log.i("VmAct", "onEnumCameraList begin.");
        PermissionRequester.requestPermission(this, "android.permission.CAMERA", null, new CameraPermissionHandler());
        Log.i("VmAct", "onEnumCameraList end.");
    }

    public void showBitmap(final Bitmap bitmap, final int width, final int height, final boolean visible) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                bitmapView.setBitmap(bitmap, width, height, visible);
            }
        });
    }

    public void onSessionDisconnected() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateWatermask(VmActivity.this);
            }
        });
    }

    /**
     * The first call inflates the tracker overlay once, guarded by isMouseHover, and caches the
     * version name. A lookup failure leaves an empty string.
     */
    public void updateTrackerInfo(final int hardwareAccelerated, final int codecType, final int stripeInfo,
        final int frameIndex, final long decodeTime, final long conversionTime, final int width, final int height) {

        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (isMouseHover == false) {
                    isMouseHover = true;

                    LayoutInflater inflater = getLayoutInflater();
                    View tracker = inflater.inflate(R.layout.tracker, null);
                    statusText = (TextView) tracker.findViewById(R.id.status);
                    loadingBar = (ProgressBar) tracker.findViewById(R.id.tracker);
                    contentLayout2.addView(tracker);
                    try {
                        PackageManager manager = getPackageManager();
                        PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                        pendingVmUrl = info.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        pendingVmUrl = "";
                    }
                }

                // Unknown decoder or codec values print as empty names.
                String decoderName = "";
                switch (hardwareAccelerated) {
                    case 0:
                        decoderName = "FFMPEG";
                        break;
                    case 1:
                        decoderName = "MEDIACODEC";
                        break;
                    default:
                        break;
                }

                String codecName = "";
                switch (codecType) {
                    case 0:
                        codecName = "H264";
                        break;
                    case 1:
                        codecName = "MPEG2";
                        break;
                    default:
                        break;
                }

                if (statusText != null) {
                    statusText.setText(String.format(Locale.ENGLISH,
                        "%s %s PKT %6d REF %d DEC %5.2f CSC %5.2f TOTAL %5.2f @ %-4dx%4d v%s", decoderName, codecName,
                        stripeInfo, frameIndex, decodeTime / 1000.0, conversionTime / 1000.0,
                        (decodeTime + conversionTime) / 1000.0, width, height, pendingVmUrl));
                }
                if (loadingBar != null) {
                    // The cast applies to the sum before the integer division, and a sum beyond
                    // the int range is truncated. For decode 12500 and conversion 3000, secondary
                    // progress is 155, primary progress is 125, and DEC prints 12.50.
                    loadingBar.setSecondaryProgress((int) (decodeTime + conversionTime) / 100);
                    loadingBar.setProgress((int) (decodeTime) / 100);
                }

            }
        });
    }

    /**
     * gestureEnableFlag is cleared before closeMenu so that onMenuClosed skips updateCaptureMode
     * for disconnect and settings. onMenuClosed then sets it back to true.
     */
    public void onFloatMenuClick(int itemId) {
        if ( (itemId == R.id.float_menu_disconnect) || (itemId == R.id.float_menu_settings) )
        {
            gestureEnableFlag = false;
        }

        floatMenu.closeMenu(true);
        floatSizeConfig.setBackground(getResources().getDrawable(R.drawable.float_center));
        long time = System.currentTimeMillis();
        // This is a 300 ms debounce. The menu still closes and resets its background even when the
        // click is dropped. Clicks at 1000 and 1250 ms drop the second one; lastBackTime stays at
        // 1000, so a click at 1310 is accepted.
        if (time - lastBackTime < 300) {
            return;
        }
        lastBackTime = time;
        if (itemId == R.id.float_menu_kb) {
            changeSystemKeyboard(false);
        } else if (itemId == R.id.float_menu_settings) {
            reqSettings();
        } else if (itemId == R.id.float_menu_net) {
            floatSizeConfig.toggleVisibility();
        } else if (itemId == R.id.float_menu_cursor) {
            toggleTouchPadMode();
        } else if (itemId == R.id.float_menu_disconnect) {
            showLogoutDialog();
        } else if (itemId == R.id.float_menu_sbc_app) {
            if (drawerLayout != null && appDrawerPanel != null) {
                if (!drawerLayout.isDrawerOpen(appDrawerPanel)) {
                    drawerLayout.openDrawer(appDrawerPanel);
                }
            }
        }
    }

    /**
     * The result is positive when the visible height is below the screen height, for example 2400
     * - 1600 = 800.
     */
    public int getKeyboardHeightDiff() {
        int dh = KeyboardHeightProvider.getScreenHeight() - KeyboardHeightProvider.getVisibleHeight();
        return dh;
    }

    /**
     * Only keys 1, 2 and 5 are recognised; any other key returns "invalid_value".
     */
    @Override
    public String getValue(int key) {
        switch (key) {
            case 1:
                return sessionReady ? "ready" : "not ready";
            case 2:
                return fpsView.isFpsShown() ? "1" : "0";
            case 5:
                return "todo";
            default:
                return "invalid_value";
        }
    }

    /**
     * Request code 3 is handled by the proxy below API 28 and through StorageInfo on API 28 and
     * later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            cursorController.refresh(SessionType.isSessionTypeApp());
            changeSystemKeyboard(true);
        } else if (requestCode == 2) {
            Log.i("VmAct", "Recv REQ_SESSION_SETTINGS");
            applySessionSettings();
        } else if (requestCode == 3) {
            if (Build.VERSION.SDK_INT < 28) {
                fileRedirProxy.handlePermissionIntent(this, data);
            } else {
                StorageInfo.addStorage(data.getData());
            }
        }
    }

    /**
     * The notch check runs only on API 28 and later. When several safe insets are non-zero, the
     * last one checked wins, in the order bottom, top, right, left: top 80 with left 40 gives 40.
     * If all insets are zero, notchHeight keeps its earlier value.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= 28) {
            WindowInsets rootWindowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets == null) {
                isNotchScreen = false;
            } else {
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                if (displayCutout == null) {
                    isNotchScreen = false;
                } else {
                    List<Rect> boundingRects = displayCutout.getBoundingRects();
                    if (boundingRects != null && boundingRects.size() != 0) {
                        isNotchScreen = true;
                        if (displayCutout.getSafeInsetBottom() != 0) {
                            notchHeight = displayCutout.getSafeInsetBottom();
                        }
                        if (displayCutout.getSafeInsetTop() != 0) {
                            notchHeight = displayCutout.getSafeInsetTop();
                        }
                        if (displayCutout.getSafeInsetRight() != 0) {
                            notchHeight = displayCutout.getSafeInsetRight();
                        }
                        if (displayCutout.getSafeInsetLeft() != 0) {
                            notchHeight = displayCutout.getSafeInsetLeft();
                        }
                    } else {
                        isNotchScreen = false;
                    }
                }
            }
        } else {
            isNotchScreen = false;
        }
        Log.i("VmAct", "onAttachedToWindow, mIsNotchScreen: " + isNotchScreen + ", mNotchHeight: " + notchHeight);
    }

}

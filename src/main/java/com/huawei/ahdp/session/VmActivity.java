/*
 * Runs one remote desktop or remote app session on screen and relays input and native callbacks
 * between the user and the session. onCreate binds VmService, builds the scroll view, gesture
 * layer, cursor view, extend key bar and either the float ball (sessionMode 0) or the fab
 * (sessionMode 1), and registers the activity with SessionState as the listener for UI, camera,
 * cursor, watermark, printer, mount path, clipboard and remote app events. Most native callbacks
 * arrive off the UI thread and post their view work to uiHandler. Touch gestures, mouse events,
 * keys and gamepads go to KeyboardMapper or SessionState, scaled by the zoom and cursor factors
 * that setupVmView computes. Life-cycle states from the service pass through vmCallback into
 * onVmStateChanged, which shows dialogs, runs timers and ends the activity with a result intent.
 */
package com.huawei.ahdp.session;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.support.design.animation.DeviceIdUtils;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.ahdp.BaseAppCompatActivity;
import com.huawei.ahdp.camera.CameraSurfaceView;
import com.huawei.ahdp.control.DrawerFragment;
import com.huawei.ahdp.control.HwFab;
import com.huawei.ahdp.control.VmListManager;
import com.huawei.ahdp.control.sbc.popup.AppListPopupWindow;
import com.huawei.ahdp.core.R;
import com.huawei.ahdp.device.ProjectionDevice;
import com.huawei.ahdp.dialog.CustomAlertDialog;
import com.huawei.ahdp.fdRedir.StorageInfo;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.permission.PermissionHandler;
import com.huawei.ahdp.permission.PermissionRequester;
import com.huawei.ahdp.print.HwPrinterAdapter;
import com.huawei.ahdp.print.PrintCallback;
import com.huawei.ahdp.print.PrintJobInfo;
import com.huawei.ahdp.print.PrinterManager;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.service.SessionType;
import com.huawei.ahdp.session.floating.FloatButton;
import com.huawei.ahdp.session.floating.KeyEventListener;
import com.huawei.ahdp.session.floating.KeyboardBarController;
import com.huawei.ahdp.session.floating.LatencyIndicatorView;
import com.huawei.ahdp.session.gesture.GestureHandler;
import com.huawei.ahdp.session.gesture.PointerCaptureManager;
import com.huawei.ahdp.session.gesture.PointerInfo;
import com.huawei.ahdp.session.operate.VmOperateApi;
import com.huawei.ahdp.settings.ExtendKeySettings;
import com.huawei.ahdp.utils.BackgroundBlurHelper;
import com.huawei.ahdp.utils.CustomProgressDialog;
import com.huawei.ahdp.utils.KmcEncrypter;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.NetworkStateReceiver;
import com.huawei.ahdp.utils.NotchUtils;
import com.huawei.ahdp.utils.ScrollView2D;
import com.huawei.ahdp.utils.TimerHandler;
import com.huawei.ahdp.utils.UserGuideView;
import com.huawei.ahdp.utils.popup.KeyboardChangeListener;
import com.huawei.ahdp.utils.popup.SoftKeyboardPopup;
import com.huawei.ahdp.virtualkeyboard.HwVirtualKeyBoardManager;
import com.huawei.ahdp.virtualkeyboard.IHwVirtualKeyBoardManager;
import com.huawei.ahdp.wi.TrampolineActivity;
import com.huawei.ahdp.wi.cs.App;
import com.huawei.ahdp.wi.cs.AppModel;
import com.huawei.print.HwPrinterInfo;

import common.util.text.builder.ErrorLogUtil;
import ext.device.api.ConnectedDevice;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Activity that hosts the remote desktop view and receives the LibHDP callbacks for UI, camera,
 * cursor, watermark, printer, clipboard, mount path and remote apps.
 * Activity that shows a remote VM session.
 */
public class VmActivity extends BaseAppCompatActivity implements TimerHandler.OnTimerListener, LibHDP.UiListener,
        LibHDP.CameraListener, LibHDP.CursorListener, LibHDP.WaterMaskListener, LibHDP.MountPathListener,
        LibHDP.ClipboardListener, LibHDP.PrinterListener, KeyEventListener.KeyCallback,
        EditTextView.TextInputListener, KeyboardChangeListener,
        FloatButton.FloatButtonListener, KeyboardBarController.KeyboardBarListener,
        CustomProgressDialog.CustomProgressListener, NetworkStateReceiver.NetworkChangeListener, KeyNameProvider,
        LibHDP.RemoteAppListener {
    /**
     * Player slot counter shared by every instance. getOrCreateInputSource takes its low three
     * bits and skips 0, so fresh slots cycle 1, 2, ... 7, 1 again. The counter only grows.
     */
    private static int gamepadSlotCounter;
    /**
     * Display density, set at the start of onCreate. It is static so that pxToDp, dpToPx and the
     * static helpers can use it. Each new instance overwrites it.
     */
    private static float density;
    /**
     * System clipboard service, kept static. setClipboardText writes through it, and onCreate
     * attaches the clip change listener to it.
     */
    static ClipboardManager clipboardManager;
    /**
     * Last text that the session put on the local clipboard through setClipboardText.
     */
    static String clipboardText;
    float touchDownX;
    float scaleFocusX;
    private boolean isPaused;
    int pointerCount;
    private boolean serverGestureEnabled;
    private int keyRepeatCount;
    private boolean isResumed;
    private boolean isSessionStarted;
    private boolean isExiting;
    boolean unicodeKb;
    private boolean isFirstFocus;
    private boolean isGuideShowing;
    private boolean isPrinterReady;
    private int viewWidth;
    private boolean hasWindowFocus;
    private boolean cameraFullScreen;
    private int viewHeight;
    /**
     * Singleton from FdRedirProxy.getInstance. Every file redirection and mount path callback in
     * this class delegates to it.
     */
    FdRedirProxy fileRedirProxy;
    private boolean isConnected;
    private boolean isMountReady;
    private boolean isLocked;
    private boolean isAppListLoaded;
    private boolean isLandscape;
    private boolean isKeyboardShown;
    private boolean isTabletMode;
    /**
     * Landscape or portrait, set in onCreate and onConfigurationChanged. hideControlCenter and
     * switchToolPanel read it to choose the slide direction of the control center.
     */
    private int currentOrientation;
    /**
     * Connecting dialog. VM state 1 creates and shows it, and stopSessionGuard dismisses it and
     * clears the reference.
     */
    private CustomProgressDialog progressDialog;
    private boolean isMouseMode;
    private boolean isWaterMarkShown;
    /**
     * Holds the "reconnecting" dialog of state 7 (vmArgVal 2). VM state 4, VM state 11 and
     * showDisconnectErrorDialog dismiss it.
     */
    private AlertDialog alertDialog;
    private boolean isCursorVisible;
    private TextView mountTipText;
    private boolean isTouchPadMode;
    private ProgressBar loadingBar;
    private boolean isCameraOpen;
    private String mountMessage;
    /**
     * Set by updateScreenLayout. While true, sessionViewRoot is inset by circleMargin, and the
     * float ball is placed in the margin strip between frameViewRoot and sessionViewRoot.
     */
    private boolean dualPanelMode;
    private ExtendKeyBar extendKeyBar;
    private boolean isNotchScreen;
    /**
     * Largest safe inset found by onAttachedToWindow. It is only logged here.
     */
    private int notchHeight;
    private KeyBarListener keyBarListener;
    int guideStep;
    /**
     * True when the display rotation was ROTATION_270 at the last updateScreenLayout. With a notch
     * it decides which side the float ball snaps to.
     */
    private boolean isRotation270;
    private int retryCount;
    private int displayRotation;
    /**
     * True while the soft keyboard or the QWERT view is believed to be up. Keyboard toggles set
     * and clear it, hideSoftKeyboard overwrites it with its probe result, and the touch gesture
     * layer stops consuming scrolls while it is set.
     */
    private boolean isLayoutPending;
    /**
     * Last soft keyboard height in px from onKeyboardChanged, 0 when the keyboard is hidden.
     * onKeyboardShown ignores heights under 100, and onMenuClosed recaptures only at 100 or less.
     */
    private int keyboardHeight;
    private int reconnectCount;
    private boolean isPointerCaptured;
    /**
     * USER_SETTING_ENABLE_SERVER_CURSOR. It tells the cursor view whether to use its secondary
     * mode.
     */
    private boolean serverCursor;
    /**
     * Frame that holds the session views. Its width and height are the usable desktop area that
     * drives the resolution, the float bar position and the guide size.
     */
    private FrameLayout sessionViewRoot;
    private InputManager inputManager;
    ScrollView2D scrollView;
    private IHwVirtualKeyBoardManager virtualKeyboardManager;
    GestureHandler gestureHandler;
    /**
     * Remote video surface. setupVmView creates it lazily inside scrollView, and removeFloatView
     * removes it and sets it back to null. Every use checks for null.
     */
    private HdpSurfaceView surfaceView;
    private FrameLayout waterMaskFrame;
    /**
     * Local cursor overlay. Flags in use: 1 in touch pad mode, 2 once a mouse device has hovered,
     * 4 while a mouse is over the float controls, 8 after a non-mouse touch on them, 32 while the
     * app drawer is open.
     */
    PointerView bitmapView;
    private EditTextView editTextView;
    private int cameraFacing;
    private FpsView fpsView;
    private ConnectedDevice connectedDevice;
    private UserGuideView userGuideView;
    private ServiceInfo serviceInfo;
    ImageButton controlCenterButton;
    TextView statusLabel;
    private LinearLayout floatMenuLayout;
    /**
     * Radial item menu of the float ball. It exists only in sessionMode 0 once initFloatSphere has
     * run, and stays null in style 1.
     */
    KeyboardBarController floatMenu;
    /**
     * Set once onServiceConnected accepts VmService and cleared in onDestroy. restoreFromWi
     * requires it before it reads vmService.
     */
    private boolean isServiceBound;
    /**
     * Result of bindService in onCreate. onDestroy unbinds only when it is true, even if the
     * service never connected.
     */
    private boolean serviceBindRequested;
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;
    private Timer edgeScrollTimer;
    private DrawerLayout.SimpleDrawerListener menuDrawerListener;
    /**
     * Converts local keys, touches and mouse actions into session input. Its scale factors follow
     * baseScale and cursorScaleX/Y.
     */
    KeyboardMapper keyboardMapper;
    /**
     * Written on the native callback thread by onAppCenterConnected and read on the UI thread,
     * hence volatile.
     */
    private volatile boolean appCenterConnected;
    DrawerLayout drawerLayout;
    private boolean isBackground;
    /**
     * Sensor listener that flips between the two landscape sides. updateOrientation enables it,
     * and onDestroy disables it.
     */
    private OrientationListener orientationListener;
    RelativeLayout appDrawerPanel;
    private int scrollX;
    /**
     * Last slide offset of the app drawer, 0 closed to 1 open. The blur helper uses it to blur
     * only the visible part.
     */
    private float drawerOffset;
    protected VmService vmService;
    private int scrollY;
    AppListPopupWindow appListPopup;
    /**
     * Created in onCreate on the main thread, so every Runnable posted to it runs on the UI
     * thread. Native callbacks use it to reach views.
     */
    private Handler uiHandler;
    /**
     * Toggled by drawerRunnable and set by each drawer slide. The pre-draw listener blurs the
     * drawer background only while it is true.
     */
    private boolean isDrawerBlinkOn;
    /**
     * Connect guard: TimerHandler id 2 for 300000 ms (5 minutes). If the session has not reached
     * state 4 by then, onTimeOut finishes the activity.
     */
    private TimerHandler progressTimer;
    private TimerHandler reconnectTimer;
    /**
     * USER_SETTING_ENABLE_BG_RUN. isCursorModeVisible treats it as a reason to keep the session.
     */
    boolean enableBgRun;
    private boolean isInMultiWindow;
    private boolean isStopped;
    float scaleFocusY;
    /**
     * The launching intent's extras, not a saved instance state. It is passed to AppMenuFragment
     * as its arguments.
     */
    public Bundle savedState = null;
    /**
     * UI style from HwCloudParam.uiStyle: 0 builds the float ball and radial menu, 1 builds the
     * HwFab menu. Many methods branch on it.
     */
    protected int sessionMode = 0;
    /**
     * Set by reqSettings, reqAdvancedSetting and reqHelpSupport, and cleared by reloadHdpSettings.
     * While set, isCursorModeVisible returns true.
     */
    protected boolean isRestarted = false;
    /**
     * Login time limit, TimerHandler id 4. It is created in VM state 1 from HwCloudParam.loginTime
     * minutes, and its expiry shows the exit prompt.
     */
    private TimerHandler exitTimer = null;
    private boolean isFirstResume = true;
    private int circleMargin = 0;
    /**
     * Current zoom of the remote surface in view px per remote px. setupVmView, pinch zoom and
     * commitZoomScale change it, and keyboardMapper gets its inverse.
     */
    private float baseScale = 1.0F;
    /**
     * Smallest allowed zoom, the larger of the two axis ratios from setupVmView. commitZoomScale
     * returns baseScale to it.
     */
    private float minScale = 1.0F;
    private InputDeviceChangeListener inputDeviceListener = new InputDeviceChangeListener();
    /**
     * Capture size for the camera preview. setCameraResolution replaces the 640x480 defaults
     * before showCameraView uses them.
     */
    private int cameraWidth = 640;
    private int cameraHeight = 480;
    private boolean isFirstConnect = true;
    private boolean isReconnecting = false;
    /**
     * Remote app windows in display order, kept index for index with the static
     * VmService.runningApps. The drawer stays locked while it is empty.
     */
    private List<App> appList = new ArrayList<>();
    /**
     * Session id from onSessionIdChanged. exitVm returns it as "vm_sid", and the logout and exit
     * dialogs clear it to null first.
     */
    private String currentAppName = null;
    /**
     * Access mode from the "cloud_login_mode" extra (0 when the extra is absent). 1002 makes
     * showControlCenter end the VM, and 1001 with an app session gives the three-button logout
     * dialog.
     */
    int mAccessMode = 1000;
    /**
     * Runs on its own thread for each onDrawerOpened. While the drawer is open it alternates
     * isDrawerBlinkOn, staying on for 50 ms and off for 200 ms. The loop ends on the first check
     * that finds the drawer closed.
     */
    private Runnable drawerRunnable = new Runnable() {
        @Override
        public void run() {
            while (VmActivity.this.drawerLayout.isDrawerOpen(VmActivity.this.appDrawerPanel)) {
                VmActivity.this.isDrawerBlinkOn = !VmActivity.this.isDrawerBlinkOn;
                try {
                    Thread.sleep(VmActivity.this.isDrawerBlinkOn ? 50L : 200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Set by dismissGuideView. Once true, shouldShowGuideView returns false for the rest of this
     * activity.
     */
    private boolean gestureEnabled = false;
    private boolean isGestureEnabled = true;
    private boolean isLayoutDone = false;
    private boolean isSbcStarted = false;
    Lock mainSurfaceLock = new ReentrantLock();
    /**
     * Gamepad state per input device id. onResume clears it and refills it from the connected
     * devices, and key and motion dispatch create entries on demand.
     */
    private final SparseArray<GamepadState> gamepadStates = new SparseArray<>();
    /**
     * Remembers the player slot of each device descriptor, so that a pad seen again keeps its old
     * slot when no live state holds that slot.
     */
    private final Map<String, Integer> descriptorPlayerIndex = new HashMap<>();
    HwFab fabButton = null;
    /**
     * True while the control center panel is up. Focus handlers then skip pointer capture, and
     * hideControlCenter acts only when it is set.
     */
    private boolean controlCenterShown = false;
    private int[][] directionCodes = {{224, 192, 160}, {1, 0, 128}, {32, 64, 96}};
    int dragOffsetX = 0;
    int dragOffsetY = 0;
    /**
     * HwCloudParam.getHasApp(). Value 1, together with a VDI session and a connected app center,
     * adds the app center icon to the fab.
     */
    private int appCenterMode = 0;
    /**
     * Receives the service's status callbacks, which do not run on the UI thread here: resolution
     * changes go to onResolutionChanged, and state changes are posted to onVmStateChanged.
     */
    private VmService.VmCallback vmCallback = new VmService.VmCallback() {
        @Override
        public void onStatusChanged(int width, int height) {
            VmActivity.this.onResolutionChanged(width, height);
        }

        @Override
        public void reGetAccessToken() {
            Log.i("VmAct", "reGetAccessToken begin...");
            VmActivity.this.reqReGetAccessToken();
        }

        @Override
        public void onDetailChanged(int state, int first, int second, boolean flag) {
            // States 5 to 8 are the disconnect and close states in onVmStateChanged.
            // Classification is cancelled at once, before the UI post runs.
            if (state == 5 || state == 6 || state == 7 || state == 8) {
                VmActivity.this.fileRedirProxy.cancelClassify();
            }
            VmActivity.this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    VmActivity.onVmStateChanged(VmActivity.this, state, first, second);
                }
            });
        }
    };
    /**
     * Connects to VmService. onServiceConnected wires the callback and marks the session active,
     * and onServiceDisconnected does nothing.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Log.i("VmAct", "onServiceConnected: mSbcStarted=" + VmActivity.this.isSbcStarted);
            // Only a binder from VmService is accepted; any other component name is ignored and
            // isServiceBound stays false.
            if (!componentName.getClassName().equals("com.huawei.ahdp.session.VmService")) {
                return;
            }
            VmActivity.this.isServiceBound = true;
            VmService service = ((VmService.LocalBinder) binder).getService();
            VmActivity.this.vmService = service;
            if (service == null) {
                return;
            }
            // After the callback is set, status and state events from the service start reaching
            // this activity.
            service.setCallback(VmActivity.this.vmCallback);
            VmActivity.this.vmService.setTestInterface(VmActivity.this);
            VmActivity.this.vmService.setSessionActive(true);
            // For a session not started as an SBC instance (the "sbc_instance_start" extra), the
            // target resolution is computed from the current layout, and the protocol is paused if
            // it already exists.
            if (!VmActivity.this.isSbcStarted) {
                VmActivity.this.loadScreenResolution();
                VmOperateApi vmOperateApi = VmActivity.this.vmService.protocol;
                if (vmOperateApi != null) {
                    vmOperateApi.pause();
                }
            }
        }

        // Intentionally empty: vmService and isServiceBound keep their values until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    private boolean hasFinished = false;
    private FrameLayout frameViewRoot;
    private SrFrameLayout screenFrame;
    private ViewTreeObserver.OnPreDrawListener drawListener;
    View tipView;
    private int preOrientation;
    private int guideWidth;
    // Float bar
    FloatButton floatBar;
    LatencyIndicatorView latencyIndicator;
    // App menu
    private AppMenuFragment appMenuFragment;
    /**
     * Cursor speed factor: USER_SETTING_CURSOR_A times 0.1 plus 1, so a setting of 5 gives 1.5.
     * loadHdpSettings resets values outside [1.0, 2.0] to 1.5, and a stylus touch sets 1.3.
     */
    float cursorScale;
    private boolean isInputFocused;
    private boolean isHardwareKeyDown;
    /**
     * True between onDrawerOpened and onDrawerClosed. onTouchEvent then sends nothing to the
     * session.
     */
    private boolean drawerOpen;
    private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver();
    // app menu
    private boolean appListOpen = false;
    /**
     * Recent apps shown next to the running list in the app menu; nothing in this class fills it.
     */
    private List<App> recentAppList = new ArrayList<App>();
    private TimerHandler timerHandler;
    private TimerHandler delayTimerHandler = null;
    /**
     * Passed to HdpSurfaceView.setNeedsCodecInit in reloadHdpSettings. onSurfaceReady clears it,
     * and nothing in this class sets it true.
     */
    boolean dialogShowing;
    /**
     * USER_SETTING_GES_OPTIMIZE, forwarded to surfaceView.setMouseEnabled.
     */
    private boolean gestureOptimize;
    /**
     * Set by onKeyboardReady. Until then, typed characters always go through
     * keyboardMapper.sendChar.
     */
    private boolean focusRequested;
    /**
     * Created late in onCreate on frameViewRoot. updateCaptureMode and updateGestureMode check for
     * null, so calls before that are ignored.
     */
    private PointerCaptureManager pointerCaptureManager = null;
    /**
     * Starts at 480. onCheckMouse replaces it with a tenth of the longer screen side, for example
     * 2400 gives 240.
     */
    private int defaultWidth = 480;
    // whether the user guide is still to be shown
    private boolean autoScroll = true;
    /**
     * Size of the guide tip bitmap in px: 15/32 of the width and 3/20 of the height that
     * showTipGuide measures.
     */
    private int tipWidth;
    private int tipHeight;
    /**
     * True while the pre-draw blur listener is registered, so onDrawerSlide adds and removes it
     * only once per open and close.
     */
    private boolean drawerOpenFlag;
    /**
     * Target resolution that loadScreenResolution computes, always even. onResolutionChanged and
     * the layout timer send it to the session.
     */
    private int resolutionHeight;
    private boolean autoLock;
    /**
     * Control center drawer fragment. switchToolPanel creates it once, and later opens only resize
     * it.
     */
    private DrawerFragment controlCenterFragment = null;
    /**
     * Pointer id of the first finger, recorded on ACTION_DOWN of the surface touch listener and
     * looked up again on later events.
     */
    private int activePointerId;
    private boolean fpsViewEnabled;
    private boolean mobileToastEnabled;
    /**
     * USER_SETTING_SHOW_GUIDEVIEW_NEXT_ACCESS. When set, the first-run guide shows even after it
     * was dismissed before.
     */
    private boolean showGuideNextAccess;
    private WaterMarkView waterMaskView;
    private TouchGestureListener eventListener;
    private int resolutionWidth;
    /**
     * Holds the remote surface height (the mode argument of setupVmView). removeFloatView resets
     * it to 0, so the next setupVmView rebuilds the surface.
     */
    private int portraitMargin;
    /**
     * Set by the first direct touch on the surface (not touch pad mode, no server gestures). After
     * that, setupVmView stops syncing the remote cursor to the local one.
     */
    private boolean isGuideDismissed;
    private float xScaleBase = 1.0f;//X轴基础比例，用于鼠标坐标映射
    private float yScaleBase = 1.0f;//Y轴基础比例
    /**
     * Upper zoom bound, twice minScale, set by setupVmView.
     */
    private float maxScale = 1.0f;
    private float cursorScaleX = 1.0f; //鼠标X轴位置缩放比例
    private float cursorScaleY = 1.0f;
    /**
     * Only one of the logout, exit or switch-VM dialogs exists at a time: each builder dismisses
     * the previous dialog before storing its own.
     */
    private CustomAlertDialog customDialog;
    private int currentWindowStyle;
    /**
     * Cleared when pointer capture is lost. While true, moveCursorBy moves the local cursor but
     * sends nothing to the server.
     */
    boolean floatBarDragging = false;
    private int lastKeyTime;
    /**
     * Fractional local px left over by moveCursorBy's rounding, carried into the next call so slow
     * movements are not lost.
     */
    private float accumX = 0f;
    private float accumY = 0f;
    /**
     * Fractional remote px left over after dividing by xScaleBase/yScaleBase, also carried between
     * calls.
     */
    private float accumScrollX = 0f;
    private float accumScrollY = 0f;
    private boolean power = false;
    /**
     * Set by setFullScreenVideo and read only when setupVmView first creates the surface, so later
     * changes do not reach an existing surface.
     */
    private boolean fullScreenVideoFlag = false;
    /**
     * Holds the remote surface width (the flags argument of setupVmView). Watermark code divides
     * by it only when it is non-zero.
     */
    private int menuItemCount;
    float scrollRatio;
    private int statusBarHeight;
    /**
     * Cleared by scrollToCenter just before it scrolls programmatically; nothing in this class
     * sets it.
     */
    boolean userScrolled;
    /**
     * Last point passed to scrollToCenter, stored before the visibility checks.
     */
    private int cursorX;
    /**
     * True between onResume and onPause. Code that must finish the activity does so only while it
     * is true and otherwise sets finishOnResume.
     */
    private boolean fileRedirEnabled;
    private int cursorY;
    /**
     * A finish owed while the activity was in the background. onResume sets the token result and
     * finishes when it is set.
     */
    private boolean finishOnResume;
    /**
     * Pairs window-status messages: onPause reports the window as hidden and sets it, and the next
     * updateOrientation reports it as shown and clears it.
     */
    private boolean dragEnabled;
    /**
     * Set when changeSystemKeyboard sends language info 1. onKeyboardChanged sends 0 and clears it
     * once the keyboard height reaches 0.
     */
    private boolean languageInfoPending;
    private boolean multiWindowMode;
    /**
     * Prevents updateOrientation from forcing landscape; nothing in this class sets it.
     */
    private boolean orientationLocked;
    /**
     * Next index for waterMaskView.addMark. It increases with each text mark, and removeWatermask
     * resets it to 0.
     */
    private int waterMarkIndex;
    ImageButton menuButton;
    private LinearLayout toolbarLayout;
    RelativeLayout mainLayout;
    private boolean preDrawRegistered;
    /**
     * One-shot request for the system IME instead of the QWERT view. It is set by
     * onPinToggleRequested, or automatically in PC cast or external display mode, and cleared on
     * the next changeSystemKeyboard call that reaches the IME branch.
     */
    boolean shouldShowSystemKeyboard = false;
    /**
     * Token from the "token_id" extra, kept static. It is used with mSessionId for token updates
     * in style 1.
     */
    public static String sessionTag;
    protected boolean sessionReady;
    float lastMouseY;
    /**
     * Last server button mask that handleMouseEvent applied. New events are compared against it to
     * find pressed and released buttons.
     */
    int buttonState;
    boolean isMouseMoving;
    float lastMouseX;
    /**
     * True while the extend key bar sits above a soft keyboard (onKeyboardShown) and false after
     * resetPosition. isInitialized reports it.
     */
    private boolean isLayerReady;
    /**
     * Once true, requestAudioPermission returns immediately without asking again.
     */
    private boolean audioRecordGranted;
    /**
     * Used by requestAudioPermission as the "answer received" flag that it waits on under
     * permissionLock.
     */
    private boolean isAnimating;
    /**
     * Created on the first findPrintService run and kept: PrinterManager when a matching service
     * was found, HwPrinterAdapter otherwise.
     */
    private PrintCallback printCallback;
    /**
     * True until the first end-of-list message (window style 2). During that time new windows are
     * only recorded in appById and are not activated.
     */
    private boolean isFirstLaunch = true;
    /**
     * Windows id to App for every window known at the end of the first list. Later windows missing
     * from it become the active rail window.
     */
    private Map<Integer, App> appById = new HashMap<>();
    int lastWindowX = 0;
    int lastWindowY = 0;
    /**
     * Monitor for requestAudioPermission: the caller waits on it, and the permission callbacks
     * notify it.
     */
    private final Object permissionLock = new Object();
     private PrintJobInfo printJobInfo;
    private TextView statusText;
    /**
     * Holds the app's versionName, read once when the tracker overlay is created and shown at the
     * end of every tracker line.
     */
    private String pendingVmUrl;
    // 表示按钮时间间隔，从而避免过快切换穿透
    private long lastBackTime = 0L;
    /**
     * Touch-down point of the float ball from onTouchDown. getTouchRegion measures drift from it.
     */
    private int floatTouchDownY;
    private int floatTouchDownX;
    /**
     * Cleared by a disconnect or settings click so that the following onMenuClosed does not
     * request pointer capture; onMenuClosed re-arms it.
     */
    private boolean gestureEnableFlag = true;
    /**
     * Set by session state 7 and cleared by state 8. onResume marks the session inactive while it
     * is set.
     */
    private boolean isGuideShown;
    private int ipConflictErrorTimes;
    /**
     * Guards the one-time inflation of the tracker overlay in updateTrackerInfo.
     */
    private boolean isMouseHover;
    private boolean hasUserInput = false;
    float mouseY;
    /**
     * Set by the first mouse hover or touch. From then on, the layout listener no longer recentres
     * the cursor on size changes.
     */
    private boolean mouseUsed;
    /**
     * True while a mouse touch is in progress on screenFrame. The edge scroll timer only scrolls
     * then.
     */
    boolean mouseTouching;
    private int caretX;
    /**
     * Set by onConfigurationChanged and cleared when the layout timer fires. The layout listener
     * uses it to choose between the two resize paths.
     */
    private boolean configurationChanged;
    private int caretY;
    /**
     * Pad PC mode, read once in onCreate. isPhonePcMode is checked only when this is false, so at
     * most one of the two is true.
     */
    private boolean isPadPcMode;
    private boolean isPhonePcMode;
    private int zoomStep;
    /**
     * Reports soft keyboard height changes to onKeyboardChanged. onResume sets the listener, and
     * onPause removes it.
     */
    private SoftKeyboardPopup keyboardPopup;
    private TimerHandler sessionTimer;
    /**
     * Layout settle timer, TimerHandler id 1 for 200 ms. On expiry the zoom, layout, resolution
     * and app menu are redone.
     */
    private TimerHandler layoutTimer;
    /**
     * Mouse position of the last wheel event, or -1 when there is none. The edge scroll timer acts
     * only while both coordinates are set.
     */
    float mouseX;
    /**
     * Device ids that have hovered over screenFrame. The first hover of a device adds cursor flag
     * 2, and removing or changing a listed device clears it.
     */
    private SparseArray<Boolean> deviceEnabledMap = new SparseArray<>();
    /**
     * From the "back_to_sbc" extra. When false, onCreate clears the session's last bitmap.
     */
    private boolean isBackToSbc = false;
    private static final String TAG = "VmAct";
    /**
     * Saved-state key for the process id. onCreate compares it with the current pid.
     */
    private static final String KEY_SAVE_PROCESS_ID = "key_save_process_id";
    private boolean isDragMode;
    /**
     * Set when the soft keyboard appears within 300 ms of the last bar visibility change on a
     * large screen. The next height report then shows the key bar.
     */
    private boolean quickKeyboardToggle;
    private int orientationMode;
    private boolean keyboardShowing = false;

    /**
     * Closes the control center if it is open, then restores pointer capture when the fab is
     * collapsed. Settings, orientation and the VM list refresh are all tied to the panel being
     * closed.
     */
    final void hideControlCenter() {
        if (controlCenterShown) {
            Log.i("VmAct", "Begin close control center.");
            closeSuspensionSphere();
            // This slides the layout down by one full height, and slideRight moves it right by one
            // full width.
            TranslateAnimation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
            slideDown.setDuration(500L);
            TranslateAnimation slideRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            slideRight.setDuration(500L);
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.control_center_layout);
            // Slides right only in landscape and when DeviceIdUtils.isTabletDevice is false; otherwise it
            // slides down. The view is set GONE right after the animation starts.
            relativeLayout.startAnimation(!DeviceIdUtils.isTabletDevice(this) && currentOrientation == Configuration.ORIENTATION_LANDSCAPE ? slideRight : slideDown);
            // The view becomes GONE right after startAnimation; the animation still plays because
            // it belongs to the view.
            relativeLayout.setVisibility(View.GONE);
            // Settings may have been changed from the control center, so every setting is applied
            // again; this can also send a new resolution.
            reloadHdpSettings();
            updateOrientation();
            // Ends the refresh that switchToolPanel started with mSessionId.
            VmListManager.getInstance(this).stopRefreshVmList();
            controlCenterShown = false;
        }
        // Runs whether or not the control center was shown. In style 0 fabButton is null and
        // nothing happens.
        HwFab hwFab = fabButton;
        if (hwFab != null && !hwFab.expanded) {
            updateCaptureMode();
        }
    }

    /**
     * Style 0 only, and only after both the key bar and the float menu exist. Called from onResume
     * so that the keyboard item follows the current display and keyboard setup.
     */
    private void updateFloatKeyboardButton() {
        if (keyBarListener != null && floatMenu != null && sessionMode != 1) {
            // With a hardware keyboard in PC cast or external display mode, the keyboard item is
            // greyed out and the edit text becomes unfocusable, so no soft keyboard can be raised
            // from it.
            if (DeviceIdUtils.hasExternalKeyboard(this) && (DeviceIdUtils.isPcCastModeEnabled(this) || DeviceIdUtils.isExternalDisplay(this))) {
                floatMenu.setItemEnabled(R.id.float_menu_kb, false);
                floatMenu.setItemIcon(R.id.float_menu_kb, R.drawable.float_kb_disable);
                editTextView.setFocusable(false);
            } else {
                floatMenu.setItemEnabled(R.id.float_menu_kb, true);
                floatMenu.setItemIcon(R.id.float_menu_kb, R.drawable.float_kb);
                editTextView.setFocusable(true);
            }
            getWindow().getDecorView().invalidate();
        }
    }

    /**
     * Returns zoom to the fitted minimum. The surface, the cursor overlay and keyboardMapper's
     * coordinate factor all follow, so that touches map back correctly; for example, minScale 1.5
     * gives factor 0.667.
     */
    static void commitZoomScale(VmActivity activity) {
        activity.baseScale = activity.minScale;
        activity.gestureHandler.reset();
        HdpSurfaceView surface = activity.surfaceView;
        if (surface != null) {
            surface.setZoom(activity.baseScale);
        }
        activity.bitmapView.setZoom(activity.baseScale);
        activity.keyboardMapper.setScaleFactor(1.0F / activity.baseScale);
    }

    /**
     * Ends the connect guard: dismisses the progress dialog and stops timer 2. Called on VM states
     * 4 and 12, on timer 2 expiry and in onDestroy.
     */
    private void stopSessionGuard() {
        Log.i("VmAct", "stopSessionGuard begin.");
        ProgressDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }
        TimerHandler timer = progressTimer;
        if (timer != null && timer.isInTimer()) {
            progressTimer.stopTimer();
        }
    }

    static void dismissGuideView(VmActivity activity) {
        // Hides the guide views and records the dismissal under a different preference key
        // depending on DeviceIdUtils.isPcCastModeEnabled. commit writes synchronously.
        activity.guideStep = 230;
        activity.floatMenuLayout.setVisibility(View.INVISIBLE);
        activity.controlCenterButton.setVisibility(View.INVISIBLE);
        activity.statusLabel.setVisibility(View.INVISIBLE);
        activity.userGuideView.setVisibility(View.INVISIBLE);
        if (DeviceIdUtils.isPcCastModeEnabled(activity)) {
            SharedPreferences.Editor editor = DeviceIdUtils.getPreferences(activity, "WIActivityShared").edit();
            editor.putInt("ID_SHOW_PC_GUIDEVIEW_KEY", 1);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = DeviceIdUtils.getPreferences(activity, "WIActivityShared").edit();
            editor.putInt("ID_SHOW_GUIDEVIEW_KEY", 1);
            editor.commit();
        }
        // showTipGuide made the float controls unclickable and released capture; both are undone
        // here.
        activity.setFloatClickable(true);
        if (activity.floatMenu != null && activity.floatMenu.isExpanded()) {
            activity.floatMenu.close(true);
        }
        // From here on shouldShowGuideView returns false, so focus changes request capture again.
        activity.gestureEnabled = true;
        activity.updateCaptureMode();
    }

    /**
     * The float button the first-run guide points at: the float ball in style 0, the float action
     * button in style 1 (dispatchStateChange shows the latency on one or the other).
     */
    View guideTarget() {
        // Style 1 points at the fab and style 0 at the latency indicator inside the float ball.
        return sessionMode == 1 ? fabButton : latencyIndicator;
    }

    static void addAppCenterIcon(VmActivity activity) {
        // Only for VDI sessions with the app center enabled and mode 1.
        if (SessionType.getSessionType() == SessionType.SESSION_VDI && activity.appCenterConnected && activity.appCenterMode == 1) {
            Log.i("VmAct", "---addAppCenterIcon---");
            if (activity.fabButton != null) {
                // The app center icon is put first, before the existing menu icons, so indexOf
                // returns 0 and that entry becomes selected.
                ArrayList<Integer> icons = new ArrayList<>();
                int appIcon = R.drawable.float_vdi_app;
                icons.add(appIcon);
                icons.addAll(activity.fabButton.getMenuIcons());
                activity.fabButton.setMenuIcons(icons);
                activity.fabButton.setSelectedIndex(icons.indexOf(appIcon));
            }
        }
    }

    /**
     * Ends the session and returns RESULT_OK to the caller. notifyShutdown is passed back as
     * "extra_hw_shutdown_vm". The protocol is disconnected before the login timer is stopped, so
     * no timeout prompt can fire during the exit.
     */
    final void exitVm(boolean notifyShutdown) {
        Log.i("VmAct", "Begin exit vm. notifyShutdown=" + notifyShutdown);
        VmService service = vmService;
        if (service != null) {
            Log.i("VmSrv", "vmQuit begin...");
            VmOperateApi vmOperateApi = service.protocol;
            if (vmOperateApi != null) {
                vmOperateApi.disconnect();
            }
        }
        // The login timer is stopped so its prompt cannot appear while the activity finishes.
        TimerHandler timer = exitTimer;
        if (timer != null && timer.isInTimer()) {
            exitTimer.stopTimer();
        }
        // The result carries everything the launcher needs to return to the session list: cloud
        // parameters, shutdown flag, UI style, session id and the current token.
        Intent intent = new Intent();
        intent.putExtra("extra_hw_cloud_param", mHwCloudParam);
        intent.putExtra("extra_hw_shutdown_vm", notifyShutdown);
        intent.putExtra("ui_style", sessionMode);
        intent.putExtra("vm_sid", currentAppName);
        intent.putExtra("token_id", VmListManager.getInstance(this).getToken());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Toggled bar keys are released after one key from the bar, as onCharTyped does after one
     * typed character.
     */
    static void flushPendingInput(VmActivity activity) {
        // keyToggled is true while Alt, Shift, Ctrl or Win is held from the key bar.
        if (activity.keyBarListener.keyToggled) {
            activity.extendKeyBar.releaseKeys();
        }
    }

    /**
     * Keeps the session when DeviceIdUtils.isAppInForeground, keepAlive, DeviceIdUtils.isPcCastModeEnabled or runInBackground holds. Otherwise it keeps
     * it only while a connected ProjectionDevice is attached.
     */
    static boolean isCursorModeVisible(VmActivity activity) {
        // enableBgRun comes from USER_SETTING_ENABLE_BG_RUN, and isRestarted is true while a
        // settings screen has been requested.
        if (!DeviceIdUtils.isAppInForeground(activity) && !activity.enableBgRun && !DeviceIdUtils.isPcCastModeEnabled(activity)
                && !activity.isRestarted) {
            ConnectedDevice device = activity.connectedDevice;
            if (!(device instanceof ProjectionDevice) || !((ProjectionDevice) device).isConnected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Switches between touch pad mode (a cursor moved like a laptop pad) and direct touch. The
     * scroll view, the menu icon of the current style, the cursor flags, the surface mode and the
     * stored preference are all updated, so onCreate can restore the mode.
     */
    private void toggleTouchPadMode() {
        boolean enabled = !isTouchPadMode;
        isTouchPadMode = enabled;
        scrollView.touchPadMode = enabled;
        if (sessionMode == 0) {
            if (enabled) {
                floatMenu.setItemIcon(R.id.float_menu_cursor, R.drawable.float_touch);
            } else {
                floatMenu.setItemIcon(R.id.float_menu_cursor, R.drawable.float_cursor);
            }
        }
        if (sessionMode == 1) {
            int cursorIcon = R.drawable.circle_cursor;
            int cursorIndex = fabButton.getMenuIcons().indexOf(cursorIcon);
            int touchIcon = R.drawable.circle_touch;
            // Only one of the two icons is in the fab list, and indexOf returns -1 for the missing
            // one, so max picks the present slot. For [home, sbcApps, cursor, keyboard, more] this
            // is 2.
            int index = Math.max(cursorIndex, fabButton.getMenuIcons().indexOf(touchIcon));
            if (isTouchPadMode) {
                fabButton.setMenuIcon(index, touchIcon);
            } else {
                fabButton.setMenuIcon(index, cursorIcon);
            }
        }
        Log.i("VmAct", "mIsTouchPadMode: " + isTouchPadMode);
        if (isTouchPadMode) {
            // Entering touch pad mode shows the local cursor (flag 1), clears flag 8, centres it
            // in the session view and passes a null cursor bitmap to setBitmap.
            bitmapView.addFlags(1);
            bitmapView.removeFlags(8);
            bitmapView.setPosition(sessionViewRoot.getWidth() / 2, sessionViewRoot.getHeight() / 2);
            bitmapView.setBitmap(null, 0, 0, true);
            bitmapView.invalidate();
        } else {
            bitmapView.removeFlags(1);
        }
        HdpSurfaceView surface = surfaceView;
        if (surface != null) {
            surface.setSecondaryMode(isTouchPadMode);
        }
        // Stored in "WIActivityShared" under ID_TOUCHPAD_MODE; onCreate reads the same key.
        SharedPreferences.Editor editor = DeviceIdUtils.getPreferences(this, "WIActivityShared").edit();
        editor.putBoolean("ID_TOUCHPAD_MODE", isTouchPadMode).commit();
    }

    /**
     * Also refreshes the userGuideView field. Visibility 0 is View.VISIBLE.
     */
    private boolean isUserGuideShown() {
        return (userGuideView = (UserGuideView) findViewById(R.id.user_guide_view)).getVisibility() == 0;
    }

    private void updateScrollState() {
        // Gestures go to the server only while the user setting and the server's flag both allow
        // it; local panning gives way to them then.
        boolean enabled = serverGestureEnabled && cameraFullScreen;
        // The scroll view and the surface receive the same flag, so only one of them takes pinch
        // and pan gestures.
        scrollView.setServerGestureEnabled(enabled);
        HdpSurfaceView surface = surfaceView;
        if (surface != null) {
            surface.setGestureMode(enabled);
        }
    }

    /**
     * The only difference from a plain exit is that the result asks the launcher to shut the VM
     * down.
     */
    public static void shutdownVm(VmActivity activity) {
        activity.exitVm(true);
    }

    /**
     * Works out the screen shape: dual panel mode, notch, current rotation and circleMargin. In
     * dual panel mode it also insets sessionViewRoot. Called from onCreate, reloadHdpSettings and
     * the layout timer.
     */
    private void updateScreenLayout() {
        if (mApp.isClipboardSyncEnabled()) {
            dualPanelMode = false;
        } else {
            dualPanelMode = NotchUtils.isCircleScreen() && !DeviceIdUtils.isPcCastModeEnabled(this)
                    && !DeviceIdUtils.isExternalDisplay(this);
        }
        if ((isNotchScreen = NotchUtils.hasNotch(this)) && dualPanelMode) {
            mFullScreenUtils.enableShortEdgeCutoutMode();
        }
        // Reset first, so that everything reading circleMargin (float bar, key bar, resolution)
        // sees 0 when dual panel mode is off.
        circleMargin = 0;
        isRotation270 = (displayRotation = getWindowManager().getDefaultDisplay().getRotation()) == Surface.ROTATION_270;
        Log.i("VmAct", "[isNotchScreen : isRotation270] " + isNotchScreen + " : " + isRotation270
                + ", isCircleDevice: " + dualPanelMode);
        if (dualPanelMode) {
            // The asset value is clamped to [0, 44], and a negative value becomes 22. circleMargin
            // is then the user setting times that value; for example 1 × 30 = 30 dp, which is 90
            // px at density 3.
            int defaultMargin = HDPSettings.Assets.getInt(this, "CircleMargin.ini", "DefaultMargin");
            if (defaultMargin < 0) {
                defaultMargin = 22;
            } else if (defaultMargin > 44) {
                defaultMargin = 44;
            }
            circleMargin = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_CIRCLE_MARGIN) * defaultMargin;
            Log.i("VmAct", "Get the Circle Margin in OnCreate Activity: " + circleMargin);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // The margin is applied on the side the notch is on for the current rotation.
            if (isNotchScreen) {
                int rotation = displayRotation;
                if (rotation == Surface.ROTATION_270) {
                    params.setMargins((int) (density * circleMargin), 0, 0, 0);
                } else if (rotation == Surface.ROTATION_180) {
                    params.setMargins(0, 0, 0, (int) (density * circleMargin));
                } else if (rotation == Surface.ROTATION_90) {
                    params.setMargins(0, 0, (int) (density * circleMargin), 0);
                } else if (rotation == Surface.ROTATION_0) {
                    params.setMargins(0, (int) (density * circleMargin), 0, 0);
                }
            } else {
                // Without a notch the same margin goes on both sides, which is why
                // loadScreenResolution subtracts it twice.
                int margin = (int) (density * circleMargin);
                params.setMargins(margin, 0, margin, 0);
            }
            sessionViewRoot.setLayoutParams(params);
        }
    }

    // Finds or creates the gamepad state of a device; a known descriptor keeps its player slot.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private GamepadState getOrCreateInputSource(int deviceId) {
        GamepadState state = gamepadStates.get(deviceId);
        if (state != null) {
            return state;
        }
        InputDevice device = InputDevice.getDevice(deviceId);
        String descriptor;
        Integer playerIndex;
        if (device != null) {
            descriptor = device.getDescriptor();
            playerIndex = descriptorPlayerIndex.get(descriptor);
        } else {
            descriptor = null;
            playerIndex = null;
        }
        // A remembered slot is reused only if no live state already holds it. If one does, both
        // descriptor and slot are dropped, so the device gets a fresh slot and its descriptor is
        // not remembered.
        if (playerIndex != null) {
            int index = playerIndex;
            int size = gamepadStates.size();
            for (int i = 0; i < size; i++) {
                if (gamepadStates.valueAt(i).getPlayerIndex() == index) {
                    descriptor = null;
                    playerIndex = null;
                }
            }
        }
        GamepadState newState;
        // Fresh slot: counter 0 gives slot 1 and leaves 2; counter 7 gives 7 and leaves 8; counter
        // 8 has low bits 0, so it gives 1 and leaves 10.
        if (playerIndex == null) {
            int counter = VmActivity.gamepadSlotCounter;
            int slot = counter & 7;
            if (slot == 0) {
                slot++;
                counter++;
                VmActivity.gamepadSlotCounter = counter;
            }
            VmActivity.gamepadSlotCounter++;
            newState = new GamepadState(slot);
        } else {
            int index = playerIndex;
            newState = new GamepadState(index);
            // The remembered entry is removed here and put back below with the same slot.
            if (descriptor != null) {
                descriptorPlayerIndex.remove(descriptor);
            }
        }
        gamepadStates.append(deviceId, newState);
        newState.setDevice(device);
        if (descriptor != null) {
            // Recorded so that the same physical pad gets this slot again after onResume clears
            // gamepadStates.
            descriptorPlayerIndex.put(descriptor, newState.getPlayerIndex());
        }
        return newState;
    }

    /**
     * Hides every keyboard this activity can show: the QWERT view when that setting is on, then
     * the IME through the window token of whichever view the IME is serving. The unpinned key bar
     * is hidden and the pinned one moved down, and focus returns to the scroll view.
     */
    final void hideSystemKeyboard() {
        Log.i("VmAct", "hideSystemKeyboard begin");
        if (HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_QWERT_KEYBOARD) == 1) {
            virtualKeyboardManager.hideQwertKeyboardView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View decorView = getWindow().getDecorView();
        // Preference order for the token: the edit text if active, else the scroll view if active,
        // else the decor view.
        View view = inputMethodManager.isActive(scrollView) ? scrollView : decorView;
        inputMethodManager.hideSoftInputFromWindow(
                (inputMethodManager.isActive(editTextView) ? editTextView : view).getWindowToken(), 0);
        isLayoutPending = false;
        if (!extendKeyBar.isPinned()) {
            keyBarListener.hideKeyBar();
        }
        // Moves a pinned key bar back to the bottom, since no keyboard is left under it.
        keyBarListener.onKeyboardHidden();
        editTextView.setVisibility(View.INVISIBLE);
        scrollView.requestFocus();
        scrollView.setKeyboardShown(false);
    }

    /**
     * Converts px to dp with the static density; at density 3, 30 px is 10 dp.
     */
    static float pxToDp(float px) {
        return px / density;
    }

    /**
     * Handles the fab menu index. 0 leaves for the control center screen, 1 opens the app popup,
     * and 2 or more maps to switchToolPanel(index - 2). For the SBC list [home, sbcApps, cursor,
     * keyboard, more], index 4 opens the control center drawer.
     */
    static void handleMenuAction(VmActivity activity, int index) {
        if (index != 0) {
            if (index != 1) {
                // 2 toggles touch pad mode, 3 toggles the keyboard and 4 opens the control center
                // drawer.
                activity.switchToolPanel(index - 2);
            } else {
                activity.fabButton.clearAnimation();
                activity.fabButton.setVisibility(View.GONE);
                if (activity.appListPopup == null) {
                    activity.appListPopup = new AppListPopupWindow(activity);
                }
                if (activity.appListPopup.isShowing()) {
                    activity.appListPopup.dismiss();
                }
                activity.appListPopup.setItemClickListener(new RailWindowClickListener());
                activity.appListPopup.setOnDismissListener(new PopupDismissListener(activity));
                activity.appListPopup.setApps(activity.appList);
                View contentView = activity.appListPopup.getContentView();
                // measure(0, 0) is UNSPECIFIED in both directions, which gives the popup's natural
                // height before it is shown.
                contentView.measure(0, 0);
                int measuredHeight = contentView.getMeasuredHeight();
                int popupOffsetX = activity.appListPopup.getOffsetX(activity, activity.fabButton, 10);
                View anchor = activity.fabButton;
                // showAsDropDown places the top at the anchor's bottom plus the offset.
                // Subtracting half the fab height and half the popup height centres the popup on
                // the fab; with fab 120 and popup 400 the offset is -260.
                activity.appListPopup.showAsDropDown(anchor, popupOffsetX,
                        0 - anchor.getMeasuredHeight() / 2 - measuredHeight / 2);
            }
        } else {
            activity.showControlCenter();
        }
    }

    final void showControlCenter() {
        // 1002 is the one value of mAccessMode that ends the VM session here. Every other value
        // returns result code 201 with the token and the UI style.
        if (mAccessMode == 1002) {
            appListOpen = false;
            exitVm(false);
        } else {
            // appListOpen makes onDestroy skip stopSelf, so the service and the session stay up
            // while the caller shows its screen.
            appListOpen = true;
            Intent intent = new Intent();
            intent.putExtra("token_id", VmListManager.getInstance(this).getToken());
            intent.putExtra("ui_style", sessionMode);
            // Result code 201 tells the caller to show its own control center, with the token and
            // UI style.
            this.setResult(201, intent);
            finish();
        }
    }

    /**
     * Show tips mask
     */
    public static void showTipGuide(final VmActivity vmActivity, int widthPixels, int heightPixels, int smallestWith, int mobileHeight, boolean landscape) {
        // The surface is set up on every report; the guide is built only on the first call,
        // because autoScroll is cleared at the end.
        vmActivity.setupVmView(widthPixels, heightPixels, smallestWith, mobileHeight, landscape);
        if (vmActivity.shouldShowGuideView()) {
            if (vmActivity.floatBar != null) {
                vmActivity.floatBar.setVisibility(View.VISIBLE);
            }
            // An app with clipboard sync clears autoScroll, so the guide is skipped now and on every later call.
            if (vmActivity.mApp.isClipboardSyncEnabled()) {
                vmActivity.autoScroll = false;
            }

            if (!vmActivity.autoScroll) {
                return;
            }

            // The phone or tablet guide uses the mobile tip image with two buttons. Pad PC and PC
            // cast get the PC tip image with a single button.
            if (!DeviceIdUtils.isPadPcModeEnabled() && !DeviceIdUtils.isPcCastModeEnabled(vmActivity)) {
                vmActivity.tipView = vmActivity.getLayoutInflater().inflate(R.layout.custom_tipview, null);
                vmActivity.userGuideView = vmActivity.findViewById(R.id.user_guide_view);
                int width;
                int height;
                // While reconnecting or with input focused, the measured size of sessionViewRoot is
                // used. Otherwise the full screen size is used, except that dual panel mode takes
                // its width from sessionViewRoot.
                if (vmActivity.isReconnecting || vmActivity.isInputFocused) {
                    width = vmActivity.sessionViewRoot.getWidth();
                    height = vmActivity.sessionViewRoot.getHeight();
                } else {
                    if (vmActivity.dualPanelMode && vmActivity.frameViewRoot != null) {
                        width = vmActivity.sessionViewRoot.getWidth();
                    } else {
                        width = vmActivity.mFullScreenUtils.getScreenWidth();
                    }
                    height = vmActivity.mFullScreenUtils.getScreenHeight();
                }

                // Tip size from the measured area: 1080 × 2340 gives 1080 × 15 / 32 = 506 wide and
                // 2340 × 3 / 20 = 351 high.
                vmActivity.tipWidth = width * 0xf / 0x20;
                vmActivity.tipHeight = height * 0x3 / 0x14;
                vmActivity.userGuideView.initMask(vmActivity, width, height);

                ((ImageView) vmActivity.tipView.findViewById(R.id.tip_imageview))
                        .setImageDrawable(vmActivity.getResources().getDrawable(R.drawable.tip_float_btn));
                // Capture tip image, Draw guide view
                vmActivity.userGuideView.captureTipBitmap(vmActivity.tipView, vmActivity.tipWidth, vmActivity.tipHeight, 0);
                vmActivity.userGuideView.setVisibility(View.VISIBLE);

                // Init touch status
                vmActivity.userGuideView.setTouchDismiss(false);
                vmActivity.userGuideView.setOnTouchListener(new DisabledTouchListener());

                vmActivity.setFloatClickable(false);
                vmActivity.userGuideView.setTargetView(vmActivity.guideTarget());

                vmActivity.floatMenuLayout = vmActivity.findViewById(R.id.tip_btn_layout);
                vmActivity.sessionViewRoot.removeView(vmActivity.floatMenuLayout);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(vmActivity.tipWidth, vmActivity.tipHeight);
                // The button row sits 40 dp above the bottom, which is 120 px at density 3.
                int dpi = (int) (density * 40);

                params.bottomMargin = dpi;
                // 0x51 is Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL.
                params.gravity = 0x51;
                vmActivity.sessionViewRoot.addView(vmActivity.floatMenuLayout, params);
                vmActivity.controlCenterButton = vmActivity.findViewById(R.id.tip_image_button);
                vmActivity.controlCenterButton.setImageResource(R.drawable.tip_i_know);

                vmActivity.statusLabel = vmActivity.findViewById(R.id.tip_one_more_time);
                vmActivity.statusLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                vmActivity.statusLabel.getPaint().setAntiAlias(true);
                vmActivity.statusLabel.setText(R.string.close_directly);

                vmActivity.floatMenuLayout.setVisibility(View.VISIBLE);
                vmActivity.controlCenterButton.setVisibility(View.VISIBLE);
                vmActivity.statusLabel.setVisibility(View.VISIBLE);
                vmActivity.guideStep = 230;
                vmActivity.controlCenterButton.setOnTouchListener(new TipGuideTouchListener(vmActivity));
                vmActivity.statusLabel.setOnClickListener(new TipGuideClickListener(vmActivity));

                vmActivity.updateGestureMode();
            } else {
                vmActivity.tipView = vmActivity.getLayoutInflater().inflate(R.layout.custom_tipview, null);
                vmActivity.userGuideView = vmActivity.findViewById(R.id.user_guide_view);
                int width;
                int height;
                if (vmActivity.isReconnecting || vmActivity.isInputFocused) {
                    width = vmActivity.sessionViewRoot.getWidth();
                    height = vmActivity.sessionViewRoot.getHeight();
                } else {
                    if (vmActivity.dualPanelMode && vmActivity.frameViewRoot != null) {
                        width = vmActivity.sessionViewRoot.getWidth();
                    } else {
                        width = vmActivity.mFullScreenUtils.getScreenWidth();
                    }
                    height = vmActivity.mFullScreenUtils.getScreenHeight();
                }

                vmActivity.tipWidth = width * 0xf / 0x20;
                vmActivity.tipHeight = height * 0x3 / 0x14;
                vmActivity.userGuideView.initMask(vmActivity, width, height);

                ((ImageView) vmActivity.tipView.findViewById(R.id.tip_imageview))
                        .setImageDrawable(vmActivity.getResources().getDrawable(R.drawable.tip_float_btn_pc));
                // Capture tip image, Draw guide view
                vmActivity.userGuideView.captureTipBitmap(vmActivity.tipView, vmActivity.tipWidth, vmActivity.tipHeight, 0);
                vmActivity.userGuideView.setVisibility(View.VISIBLE);

                // Init touch status
                vmActivity.userGuideView.setTouchDismiss(false);
                vmActivity.userGuideView.setOnTouchListener(new DisabledTouchListener());

                vmActivity.setFloatClickable(false);
                vmActivity.userGuideView.setTargetView(vmActivity.guideTarget());

                vmActivity.floatMenuLayout = vmActivity.findViewById(R.id.tip_btn_layout);
                vmActivity.sessionViewRoot.removeView(vmActivity.floatMenuLayout);
                // The PC layout's button area is 31% of the tip width and 70% of its height, 100
                // dp from the bottom; the "one more time" label is hidden.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (vmActivity.tipWidth * 0.31), (int) (vmActivity.tipHeight * 0.7));
                int dpi = (int) (density * 100);
                params.bottomMargin = dpi;
                params.gravity = 0x51;
                vmActivity.sessionViewRoot.addView(vmActivity.floatMenuLayout, params);
                vmActivity.floatMenuLayout.setVisibility(View.VISIBLE);
                vmActivity.controlCenterButton = vmActivity.findViewById(R.id.tip_image_button);
                vmActivity.controlCenterButton.setImageResource(R.drawable.tip_all_know_pc);

                vmActivity.controlCenterButton.setVisibility(View.VISIBLE);
                vmActivity.controlCenterButton.setOnClickListener(new ExitOnClickListener(vmActivity));
                vmActivity.statusLabel = vmActivity.findViewById(R.id.tip_one_more_time);
                vmActivity.statusLabel.setVisibility(View.GONE);

                vmActivity.updateGestureMode();
            }
            // Cleared after either layout, so later surface reports skip the guide.
            vmActivity.autoScroll = false;
        }
    }

    /**
     * Init app menu list
     */
    private void initAppMenu() {
        // Builds or refreshes the app drawer: the menu fragment, the drawer lock, the blurred
        // background and the drawer listener. Called from onCreate, restoreFromWi and the layout
        // timer, so every step must be safe to repeat.
        Log.v("VmAct", "initAppMenu begin.");
        if (appMenuFragment == null) {
            appMenuFragment = new AppMenuFragment();
            appMenuFragment.setArguments(savedState);
        }

        appMenuFragment.setListener(new VmActivityDelegate());

        // The fragment is added only once; a repeat call keeps the attached instance and only
        // resets its listener.
        if (!appMenuFragment.isAdded()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.menu_content, appMenuFragment);
            ft.addToBackStack(null);
            ft.commit();
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.menu_drawer);

        // With no running apps the drawer cannot be swiped open; updateRunningAppList unlocks it
        // when the first app arrives.
        drawerLayout.setDrawerLockMode(appList.isEmpty() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);

        appDrawerPanel = (RelativeLayout) findViewById(R.id.menu_content);
        // The pre-draw listener is created once and reused, so add and remove calls always refer
        // to the same object.
        if (drawListener == null) {
            drawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (surfaceView != null && isDrawerBlinkOn && !appList.isEmpty()) {
                        Bitmap bitmap = surfaceView.captureBitmap();
                        BackgroundBlurHelper.getInstance(VmActivity.this).applyBlurBackground(bitmap, appDrawerPanel, drawerOffset, true);
                    }
                    return true;
                }
            };
        }

        // The old drawer listener is removed before a new one is added, so repeated calls never
        // stack listeners.
        if (menuDrawerListener != null) {
            drawerLayout.removeDrawerListener(menuDrawerListener);
        }
        menuDrawerListener = new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View v, float offset) {
                drawerOffset = offset;
                isDrawerBlinkOn = true;
                // The blur listener is registered on the first positive offset and removed when
                // the drawer reaches 0, so blurring runs only while the drawer is visible.
                if (offset > 0.0f && !drawerOpenFlag) {
                    Log.d("VmAct", "menu open mMenuDrawListener");
                    appDrawerPanel.getViewTreeObserver().addOnPreDrawListener(drawListener);
                    drawerOpenFlag = true;
                } else if (offset <= 0.0f && drawerOpenFlag) {
                    Log.d("VmAct", "remove mMenuDrawListener");
                    appDrawerPanel.getViewTreeObserver().removeOnPreDrawListener(drawListener);
                    drawerOpenFlag = false;
                }
            }

            @Override
            public void onDrawerOpened(View view) {
                if (surfaceView != null) {
                    surfaceView.stopDragging();
                }

                if (appMenuFragment != null) {
                    appMenuFragment.updateMenuData(appList, recentAppList);
                }

                drawerOpen = true;
                // Each open starts a new blink thread; it ends on its own when the drawer closes.
                Thread t = new Thread(drawerRunnable);
                t.start();

                updateGestureMode();
                // Flags 8 on the frame and 32 on the cursor stay set while the drawer is open;
                // onDrawerClosed removes both.
                screenFrame.addFlags(8);
                bitmapView.addFlags(32);
            }

            @Override
            public void onDrawerClosed(View view) {
                // Panning stays off after close until a touch up turns it back on.
                scrollView.scrollEnabled = false;
                drawerOpen = false;
                isDrawerBlinkOn = false;
                updateCaptureMode();
                screenFrame.removeFlags(8);
                bitmapView.removeFlags(32);
            }
        };
        drawerLayout.addDrawerListener(menuDrawerListener);
    }

    private void updateCaptureMode() {
        // Capture is not requested while the extend key bar is pinned or the soft keyboard is
        // up, because hideSoftKeyboard returns true exactly then. Capture is also skipped when
        // DeviceIdUtils.isPcCastModeEnabled holds and sessionMode is 1.
        if (extendKeyBar.isPinned() || hideSoftKeyboard() || (DeviceIdUtils.isPcCastModeEnabled(this) && sessionMode == 1)) {
            Log.v("VmAct", "Not need change to capture!");
        } else if (pointerCaptureManager != null) {
            // pointerCaptureManager exists only after onCreate has run its later steps; before
            // that no capture is requested.
            pointerCaptureManager.requestCapture();
        }
    }

    /**
     * Enables or disables taps on the float ball and every radial item. It does nothing in style 1
     * or before initFloatSphere, where floatBar is null.
     */
    private void setFloatClickable(boolean flag) {
        if (floatBar == null) {
            return;
        }
        floatBar.setClickable(flag);
        if (floatMenu == null) {
            return;
        }
        for (int i = 0; i < floatMenu.getItems().size(); i++) {
            floatMenu.getItems().get(i).view.setClickable(flag);
        }
    }

    /**
     * Init float sphere button
     */
    private void initFloatSphere() {
        // Builds the style 0 float ball (a LatencyIndicatorView in a FloatButton) and its radial
        // menu. All sizes derive from minSize, so onResolutionChanged can rebuild both at a new
        // size by calling this again.
        Log.i("VmAct", "Begin initlize suspension sphere tool.");
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        // minSize is the shorter screen side, for example 1080 on a 1080 × 2340 display. It
        // becomes 648 (0.6) in PC cast mode outside pad PC mode or on a large screen.
        int minSize = Math.min(point.x, point.y);

        if ((DeviceIdUtils.isPcCastModeEnabled(this) && !DeviceIdUtils.isPadPcModeEnabled()) || DeviceIdUtils.isLargeScreen(this)) {
            minSize = (int) (minSize * 0.6);
        }

        // Detect pad PC mode through the platform's HwPCUtils
        boolean padPcModeEnabled;
        try {
            // HwPCUtils.enabledInPad is looked up by reflection. Since it is static, the receiver
            // passed to invoke is ignored, and any failure counts as "not pad PC mode".
            Class<?> pcUtilsClass = Class.forName("android.util.HwPCUtils");
            padPcModeEnabled = (Boolean) pcUtilsClass.getMethod("enabledInPad").invoke(pcUtilsClass);
        } catch (ClassNotFoundException e) {
            Log.e("PcModeUtil", "fail to isInPadPcMode ClassNotFoundException :" + e);
            padPcModeEnabled = false;
        } catch (NoSuchMethodException e) {
            Log.e("PcModeUtil", "fail to isInPadPcMode NoSuchMethodException :" + e);
            padPcModeEnabled = false;
        } catch (IllegalAccessException e) {
            Log.e("PcModeUtil", "fail to isInPadPcMode IllegalAccessException :" + e);
            padPcModeEnabled = false;
        } catch (InvocationTargetException e) {
            Log.e("PcModeUtil", "fail to isInPadPcMode InvocationTargetException :" + e);
            padPcModeEnabled = false;
        } catch (IllegalArgumentException e) {
            Log.e("PcModeUtil", "fail to isInPadPcMode IllegalArgumentException :" + e);
            padPcModeEnabled = false;
        }
        // In pad PC mode the size shrinks to 0.9 and the indicator to 0.8 of that: 1080 gives 972
        // and an indicator size of 777.
        if (padPcModeEnabled) {
            minSize = (int) (minSize * 0.9);
            latencyIndicator = new LatencyIndicatorView(this, (int) (minSize * 0.8));
        } else {
            latencyIndicator = new LatencyIndicatorView(this, minSize);
        }

        // In dual panel mode the builder receives twice circleMargin, the width of the margin
        // strip around the session view.
        if (dualPanelMode) {
            FloatButton.FloatButtonBuilder builder = new FloatButton.FloatButtonBuilder(this, minSize, circleMargin * 2);
            builder.setView(latencyIndicator);
            builder.setGravity(Gravity.LEFT);
            floatBar = builder.build();
        } else {
            FloatButton.FloatButtonBuilder builder = new FloatButton.FloatButtonBuilder(this, minSize, 0);
            builder.setView(latencyIndicator);
            builder.setGravity(Gravity.LEFT);
            floatBar = builder.build();
        }

        floatBar.setListener(this);
        floatBar.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                screenFrame.addFlags(4);
                bitmapView.addFlags(4);
                return false;
            }
        });

        floatBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Mouse events set flag 4 on both views. Any other source clears flag 4 and sets
                // flag 8 on the bitmap view. Returning false lets the float bar still handle the
                // event.
                if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                    screenFrame.addFlags(4);
                    bitmapView.addFlags(4);
                } else {
                    screenFrame.removeFlags(4);
                    bitmapView.removeFlags(4);
                    bitmapView.addFlags(8);
                }
                return false;
            }
        });

        // Kept invisible while the guide is pending; showTipGuide makes it visible again.
        if (shouldShowGuideView()) {
            floatBar.setVisibility(View.INVISIBLE);
        }

        KeyEventListener.FloatMenuBuilder menuBuilder = new KeyEventListener.FloatMenuBuilder(this, minSize);
        menuBuilder.setBackground(getResources().getDrawable(R.drawable.float_back));
        // Dimensions are scaled by minSize / 1200; a 60 px margin at minSize 1080 becomes 54 px.
        int padding = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin) * minSize / 1200;
        int size = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size) * minSize / 1200;
        android.widget.FrameLayout.LayoutParams contentParams = new android.widget.FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(padding, padding, padding, padding);
        menuBuilder.setContentParams(contentParams);
        menuBuilder.setContentParams(new android.widget.FrameLayout.LayoutParams(size, size));
        ImageView kbItem = new ImageView(this);
        ImageView touchItem = new ImageView(this);
        ImageView settingItem = new ImageView(this);
        ImageView disconnectItem = new ImageView(this);
        ImageView netItem = new ImageView(this);
        ImageView appItem = new ImageView(this);

        if (DeviceIdUtils.hasExternalKeyboard(this) && (DeviceIdUtils.isPcCastModeEnabled(this) || DeviceIdUtils.isExternalDisplay(this))) {
            kbItem.setImageResource(R.drawable.float_kb_disable);
        } else {
            kbItem.setImageResource(R.drawable.float_kb);
        }

        if (isTouchPadMode) {
            touchItem.setImageResource(R.drawable.float_touch);
        } else {
            touchItem.setImageResource(R.drawable.float_cursor);
        }

        settingItem.setImageResource(R.drawable.float_setting);
        disconnectItem.setImageResource(R.drawable.float_disconnect);
        netItem.setImageResource(R.drawable.float_net);
        appItem.setImageResource(R.drawable.float_old_sbc_apps);

        View.OnHoverListener hoverListener = new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                screenFrame.addFlags(4);
                bitmapView.addFlags(4);
                return false;
            }
        };
        View.OnTouchListener touchLis = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                    screenFrame.addFlags(4);
                    bitmapView.addFlags(4);
                } else {
                    screenFrame.removeFlags(4);
                    bitmapView.removeFlags(4);
                    bitmapView.addFlags(8);
                }
                return false;
            }
        };
        // Every item gets the same hover and touch handling as the ball, so the mouse flags stay
        // consistent across the whole menu.
        for (View view : new View[] { kbItem, touchItem, settingItem, disconnectItem, netItem, appItem }) {
            view.setOnHoverListener(hoverListener);
            view.setOnTouchListener(touchLis);
        }

        KeyboardBarController.KeyboardBarBuilder builder = new KeyboardBarController.KeyboardBarBuilder(this, minSize);
        // Each addItem followed by build adds one button. The order is keyboard, cursor, settings,
        // disconnect, network, then the app item for SBC app sessions only.
        menuBuilder.addItem(kbItem, R.id.float_menu_kb, this, minSize);
        builder.addButton(menuBuilder.build());
        menuBuilder.addItem(touchItem, R.id.float_menu_cursor, this, minSize);
        builder.addButton(menuBuilder.build());
        menuBuilder.addItem(settingItem, R.id.float_menu_settings, this, minSize);
        builder.addButton(menuBuilder.build());
        menuBuilder.addItem(disconnectItem, R.id.float_menu_disconnect, this, minSize);
        builder.addButton(menuBuilder.build());

        menuBuilder.addItem(netItem, R.id.float_menu_net, this, minSize);
        builder.addButton(menuBuilder.build());
        // The app item is added only for SBC app sessions.
        if (SessionType.getSessionType() == SessionType.SESSION_SBC_APP) {
            menuBuilder.addItem(appItem, R.id.float_menu_sbc_app, this, minSize);
            builder.addButton(menuBuilder.build());
            builder.setFloatBar(floatBar);
            floatMenu = builder.build();
        } else {
            builder.setFloatBar(floatBar);
            floatMenu = builder.build();
        }

        // The menu is told about PC cast mode so it can adjust its behaviour there.
        floatMenu.setPcMode(DeviceIdUtils.isPcCastModeEnabled(this));
        floatMenu.setNavBarHeight(mFullScreenUtils.getScreenHeight());
        // 90..270 fans the items left of a ball at the right edge; updateRotation switches to
        // -90..90 when the ball moves to the left edge.
        floatMenu.setAngleRange(90, 270);
        floatMenu.setListener(this);
    }

    /**
     * Releases pointer capture. It is the counterpart of updateCaptureMode and is called whenever
     * a dialog, drawer, menu or guide needs normal touch and mouse input.
     */
    final void updateGestureMode() {
        if (pointerCaptureManager != null) {
            pointerCaptureManager.releaseCapture();
        }
    }

    /**
     * Reads one axis with its dead zone removed. deviceId carries the axis code (callers pass
     * MotionEvent.AXIS_*), and recycleCounter is the history position, where a negative value
     * means the current sample. The result is 0 when the device lacks the axis or the value is
     * inside the flat range; with flat 0.1, a value of 0.05 gives 0.
     */
    static float getFilteredAxisValue(MotionEvent motionEvent, InputDevice inputDevice, int deviceId, int recycleCounter) {
        InputDevice.MotionRange motionRange = inputDevice.getMotionRange(deviceId, motionEvent.getSource());
        if (motionRange != null) {
            float flat = motionRange.getFlat();
            float axisValue = 0;
            if (recycleCounter < 0) {
                axisValue = motionEvent.getAxisValue(deviceId);
            } else {
                axisValue = motionEvent.getHistoricalAxisValue(deviceId, recycleCounter);
            }

            if (Math.abs(axisValue) > flat) {
                return axisValue;
            }
        }
        return 0;
    }

    /**
     * Converts dp to px; at density 3, 4 dp is 12 px.
     */
    static float dpToPx(float size) {
        return size * density;
    }

    /**
     * Panel 0 toggles touch pad mode, 1 toggles the keyboard, and 2 opens the control center
     * drawer. Each first collapses the fab and clears the hover flags.
     */
    final void switchToolPanel(int panelType) {
        if (panelType == 0) {
            closeSuspensionSphere();
            toggleTouchPadMode();
            updateCaptureMode();
        } else if (panelType == 1) {
            closeSuspensionSphere();
            changeSystemKeyboard(false);
        } else if (panelType == 2) {
            closeSuspensionSphere();
            // The drawer fragment is created once; on later opens it only recomputes its size for
            // the current screen.
            if (controlCenterFragment == null) {
                controlCenterFragment = new DrawerFragment();
                android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fl_bottom_layout, controlCenterFragment);
                fragmentTransaction.commit();
            } else {
                controlCenterFragment.updateDrawerLayoutSize();
            }

            // The default animation slides up from one view height below. The slide in from the
            // right is used only in landscape when DeviceIdUtils.isTabletDevice is false. Both run for 500 ms.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(500);
            TranslateAnimation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            animation2.setDuration(500);
            if (DeviceIdUtils.isTabletDevice(this) || currentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                animation2 = animation;
            }
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.control_center_layout);
            layout.startAnimation(animation2);
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new ToolbarClickListener(this));

            controlCenterFragment.setListener(new ControlCmdListener(this));
            layout.setOnHoverListener(new WindowHoverListener(this));
            updateGestureMode();
            // While controlCenterShown is set, focus and menu handlers leave pointer capture
            // released; hideControlCenter stops the VM list refresh started here.
            controlCenterShown = true;
            VmListManager.getInstance(this).startRefreshVmList(mSessionId);
        }
    }

    /**
     * Probes whether the soft keyboard is up without leaving it hidden: hideSoftInputFromWindow
     * returns true only if it hid something, and the keyboard is shown again straight away. The
     * probe result is stored in isLayoutPending.
     */
    private boolean hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getWindow().getDecorView();
        if (!imm.isActive(view) && imm.isActive(this.scrollView)) {
            view = this.scrollView;
        }
        if (imm.isActive(this.editTextView)) {
            view = this.editTextView;
        }
        isLayoutPending = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (isLayoutPending) {
            imm.showSoftInput(view, 0);
        }
        return isLayoutPending;
    }

    /**
     * Runs 500 ms after every onResume. For SBC sessions it replays the last surface size from
     * VmService.sharedStats, rebuilds appList from VmService.runningApps and refreshes the menu.
     * If the service recorded an app chosen elsewhere, that window is made active.
     */
    static void restoreFromWi(VmActivity mVmAct) {
        if (mVmAct.isSbcStarted) {
            Log.d("VmAct", "backToVmFromWi, mSbcStarted");
            mVmAct.setupVmView(VmService.sharedStats.width, VmService.sharedStats.height, VmService.sharedStats.flags, VmService.sharedStats.mode, VmService.sharedStats.enabled);
            //刷新当前的应用列表
            mVmAct.appList.clear();
            if (VmService.runningApps != null) {
                Log.v("VmAct", "mVmService.mRunningAppList.size(): " + VmService.runningApps.size());
                for (App app : VmService.runningApps) {
                    mVmAct.appList.add(app);
                }
            }
            //重新初始化应用列表
            mVmAct.initAppMenu();
            //手动更新当前运行应用的状态
            mVmAct.updateAppWindowState(0, 0, 1);
        }

        if (!mVmAct.isFinishing()) {
            // backToSbcAppId is reset to -1 after use, so the window is activated only once.
            if (mVmAct.isServiceBound && mVmAct.vmService.backToSbcAppId != -1) {
                Log.i("VmAct", "VM choose sbc app,windows id is " + mVmAct.vmService.backToSbcAppId);
                SessionState.getInstance().setRailWindowActive(mVmAct.vmService.backToSbcAppId);
                mVmAct.vmService.backToSbcAppId = -1;
                mVmAct.updateCaptureMode();
            }
        }
    }

    /**
     * Flag 4 on both views marks that a mouse is over the floating controls; passing false clears
     * it.
     */
    final void setToolbarVisible(boolean visible) {
        if (visible) {
            screenFrame.addFlags(4);
            bitmapView.addFlags(4);
        } else {
            screenFrame.removeFlags(4);
            bitmapView.removeFlags(4);
        }
    }

    // 按窗口句柄和窗口ID更新应用状态，并检查是否所有应用都已最小化
    private boolean updateAppWindowState(int state, int appWindowsId, int windowState) {
        Log.i("VmAct", "Begin check whether all app is minimized! " + "The app list size: " + appList.size());
        // 应用列表为空时直接返回
        if (appList.size() == 0) {
            return false;
        }
        // 遍历应用列表，检测所有的应用是否都被最小化
        App app;
        boolean isAllMinimized = true;
        // The drawer is opened automatically only in style 0.
        boolean needSwitch= (sessionMode == 0);
        for (int i = 0; i < appList.size(); i++) {
            // For windowState 4 with a single app, the result is "not all minimized" without
            // looking at the app.
            if (windowState == 4 && appList.size() == 1) {
                isAllMinimized = false;
                break;
            }
            app = appList.get(i);
            Log.i("VmAct", "windowstate: " + app.getAppinfo().getState() + ", getAppWindowsId=" + app.getAppinfo().getAppWindowsId());
            AppModel appInfo = app.getAppinfo();
            // For windowState 4 the window with the given handle is skipped entirely, so its state
            // neither changes nor counts toward the minimized check.
            if (windowState == 4 && appInfo.getWindowHandle() == state) {
                continue;
            }
            if (appInfo.getAppWindowsId() == appWindowsId && appInfo.getWindowHandle() == state) {
                appInfo.setState(String.valueOf(windowState));
                app.setAppinfo(appInfo);
                appList.set(i, app);
                // Relies on VmService.runningApps holding the same App at the same index as
                // appList.
                VmService.runningApps.set(i, app);
            }
            // 如果有一个不为最小化状态，就不用切换
            if (!app.getAppinfo().getState().equals("1")) {
                isAllMinimized = false;
            }
        }
        // 如果所有的应用都为最小化状态，就打开左侧应用列表
        if ((isAllMinimized) && needSwitch) {
            Log.i("VmAct", "All app is Minimized, open the left applist");
            drawerLayout.openDrawer(appDrawerPanel);
        }
        return isAllMinimized;
    }

    static boolean isPointInFloatingButton(VmActivity v, int x, int y) {
        if (v.floatBar != null) {
        /*
        计算浮点数中心位置
        边框宽度
        计算触控点与圆心的距离
        -----------两者均为x和y坐标
        判断点是否在圆环边框内判
        ----1、作为圆环边框外的点，距离大于半径
        ----2、作为圆环边框内的点，距离小于半径
        */
            int menu_unit = 2;
            float center_x = v.floatBar.getWidth() / menu_unit;
            float center_y = v.floatBar.getHeight() / menu_unit;
            // Hit radius is 0.3838384 of the ball width. A 198 px ball at (900, 500) has centre
            // (999, 599) and radius 76; the point (1050, 650) is 51 px away on each axis, and 5202
            // < 5776 means it is inside.
            float menu_Width = v.floatBar.getWidth() * 0.3838384f;
            float distanceX = (x - (center_x + v.floatBar.getX()));
            float distanceY = (y - (center_y + v.floatBar.getY()));
            if (distanceX * distanceX + distanceY * distanceY < ((menu_Width) * (menu_Width))) {
                return true;
            }
        }
        return false;
    }

    private void applyDisplaySettings() {
        fpsView.setShowFps(fpsViewEnabled);
        // Style 1 always asks the session for FPS data, because the control center can display it;
        // style 0 follows the setting.
        if (sessionMode == 1) {
            SessionState.getInstance().enableFps(true);
        } else {
            SessionState.getInstance().enableFps(fpsViewEnabled);
        }
        fpsView.setShowFrameTime(HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_SHOW_DELAY) == 1);
    }

    /**
     * Moves the local cursor and the remote mouse by a relative amount. Local px and remote px are
     * rounded separately, and each keeps its own remainder. For example sx 0.4 with factor 1 moves
     * nothing on the first call, 1 px on the second (0.8 rounds to 1, leaving -0.2), and nothing
     * on the third.
     */
    final void moveCursorBy(float sx, float sy, float moveFactor) {
        if (sx != 0 || sy != 0) {
            sx *= moveFactor;
            sy *= moveFactor;
            accumX += sx;
            accumY += sy;
            int deltaX = Math.round(accumX);
            int deltaY = Math.round(accumY);
            accumX -= deltaX;
            accumY -= deltaY;

            // 发送服务器的相对移动量
            accumScrollX += sx / xScaleBase;
            accumScrollY += sy / yScaleBase;
            // The remote delta is the local delta divided by the view-to-remote ratio; with
            // xScaleBase 0.5, 10 local px become 20 remote px.
            int scrollDeltaX = Math.round(accumScrollX);
            int scrollDeltaY = Math.round(accumScrollY);
            accumScrollX -= scrollDeltaX;
            accumScrollY -= scrollDeltaY;
            bitmapView.moveBy(deltaX, deltaY, frameViewRoot.getWidth(), frameViewRoot.getHeight());
            // Cursor position in content coordinates is the scroll offset plus the cursor's
            // position in the view.
            float cursorX = scrollView.getScrollX() + bitmapView.getScreenX();
            float cursorY = scrollView.getScrollY() + bitmapView.getScreenY();

            // While the float bar is dragged, the local cursor still moves but nothing is sent to the
            // server.
            if (!floatBarDragging) {
                keyboardMapper.handleTouchEvent(MotionEvent.ACTION_HOVER_MOVE, 0, cursorX, cursorY, 0);
                keyboardMapper.sendMouseEventRelative(27, 1, scrollDeltaX, scrollDeltaY, 0);
            }
        }
    }

    /**
     * Results go into resolutionWidth and resolutionHeight; both are forced even at the end.
     */
    private void loadScreenResolution() {
        // Chooses the resolution to request from the server. Stored width and height, the
        // resolution type setting and the current layout size all feed into it. Called when the
        // service connects, from reloadHdpSettings and after layout changes.
        int resWidth = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_RES_W);
        int resHeight = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_RES_H);
        int curResolutionType;
        if (DeviceIdUtils.isPcCastModeEnabled(this)) {
            curResolutionType = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_RESOLUTON_PCMODE_TYPE);
            Log.v("VmAct", "loadScreenResolution: PCMode restype:" + curResolutionType);
        } else {
            curResolutionType = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_RESOLUTON_TYPE);
            Log.v("VmAct", "loadScreenResolution: restype:" + curResolutionType);
        }
        // Stored width and height win only when both are non-zero and DeviceIdUtils.isPcCastModeEnabled(this) is false;
        // otherwise the resolution type picks a mode.
        if (resWidth != 0 && resHeight != 0 && !DeviceIdUtils.isPcCastModeEnabled(this)) {
            resolutionWidth = resWidth;
            resolutionHeight = resHeight;
        } else {
            int calculateWidth;
            switch (curResolutionType) {
                case HDPSettings.ScreenResolutionConfigs.FIT_SCREEN:
                    // FIT_SCREEN takes the frame width minus the margin: once with a notch, twice
                    // without. 2400 px with circleMargin 22 at density 3 gives 2400 - 2 × 66 =
                    // 2268.
                    calculateWidth = frameViewRoot.getWidth() - (int) (density * circleMargin) * (isNotchScreen ? 1 : 2);
                    resolutionWidth = calculateWidth;
                    resolutionHeight = sessionViewRoot.getHeight();
                    Log.v("VmAct", "FIT_SCREEN: resolutionWidth:" + resolutionWidth + " resolutionHeight:" + resolutionHeight);
                    break;
                case HDPSettings.ScreenResolutionConfigs.FIX_VALUE_1080:
                case HDPSettings.ScreenResolutionConfigs.FIX_VALUE_720:
                    calculateWidth = frameViewRoot.getWidth() - (int) (density * circleMargin) * (isNotchScreen ? 1 : 2);
                    resHeight = sessionViewRoot.getHeight();
                    Log.v("VmAct", "FIX_VALUE_1080 or FIX_VALUE_720 resWidth:" + calculateWidth + " resHeight:" + resHeight);
                    Log.v("VmAct", "Start analyzeSpecSolution");
                    int maxWidth = 0;
                    int maxHeight = 0;
                    // 768 is the fixed height for the 720 type and 1080 for the 1080 type;
                    // maxWidth and maxHeight bound the long side in the clipboard sync branch.
                    int fixedHeight = 768;
                    if (curResolutionType == HDPSettings.ScreenResolutionConfigs.FIX_VALUE_1080) {
                        maxWidth = 1920;
                        maxHeight = 1080;
                        fixedHeight = 1080;
                    } else if (curResolutionType == HDPSettings.ScreenResolutionConfigs.FIX_VALUE_720) {
                        maxWidth = 1280;
                        maxHeight = 720;
                    }
                    if (mApp.isClipboardSyncEnabled()) {
                        // With clipboard sync the long edge is set to maxWidth. A 1080 × 2268
                        // portrait view with type 1080 gives 1080 × 1920 / 2268 = 914 by 1920.
                        if (maxHeight <= maxWidth) {
                            maxHeight = maxWidth;
                        }
                        int newResoluteWidth;
                        int newResoluteHeight;
                        if (calculateWidth <= resHeight) {
                            newResoluteWidth = calculateWidth * maxHeight / resHeight;
                            newResoluteHeight = maxHeight;
                        } else {
                            newResoluteWidth = maxHeight;
                            newResoluteHeight = resHeight * maxHeight / calculateWidth;
                        }
                        resolutionWidth = newResoluteWidth;
                        resolutionHeight = newResoluteHeight;
                        Log.v("VmAct", "[analyzeSpecSolution1] resolutionWidth:" +
                                resolutionWidth + " resolutionHeight:" + resolutionHeight);
                    } else {
                        int newResoluteWidth = 1920;
                        int newResoluteHeight = fixedHeight;
                        // Otherwise the height is fixed and the width follows the view's aspect:
                        // 2268 × 1080 gives 2268 × 1080 for type 1080 and 2268 × 768 / 1080 = 1612
                        // by 768 for type 720. A view of exactly 1920 × 1080 with type 720 gives
                        // 1366 × 768, as does type 720 with height 0.
                        if (calculateWidth != 1920 || resHeight != 1080 || curResolutionType != HDPSettings.ScreenResolutionConfigs.FIX_VALUE_720) {
                            if (resHeight > 0) {
                                newResoluteWidth = calculateWidth * newResoluteHeight / resHeight;
                            } else if (newResoluteHeight != 1080) {
                                newResoluteWidth = 1366;
                            }
                        } else {
                            newResoluteWidth = 1366;
                        }
                        Log.v("VmAct", "calculateWidth:" + newResoluteWidth);
                        resolutionWidth = newResoluteWidth;
                        resolutionHeight = newResoluteHeight;
                        Log.v("VmAct", "[analyzeSpecSolution0] resolutionWidth:" +
                                resolutionWidth + " resolutionHeight:" + resolutionHeight);
                    }
                    break;
                case HDPSettings.ScreenResolutionConfigs.OPTIMIZE_FOR_HIGH_RESOLUTION:
                    int optimizedWidth;
                    int optimizedHeight;
                    optimizedWidth = sessionViewRoot.getWidth();
                    optimizedHeight = sessionViewRoot.getHeight();
                    DisplayMetrics metric = getResources().getDisplayMetrics();
                    Log.v("VmAct", "optimize resWidth: " + optimizedWidth + " resHeight: " + optimizedHeight);
                    float currentRatio = metric.density;
                    Log.i("VmAct", "analyzeBestSolution width: " + optimizedWidth + " height: "
                            + optimizedHeight + " " + currentRatio);
                    // Converts px to dp, rounding to nearest; 1080 × 2268 at density 3 gives 360 ×
                    // 756.
                    resolutionWidth = (int) (optimizedWidth / currentRatio + 0.5f);
                    resolutionHeight = (int) (optimizedHeight / currentRatio + 0.5f);
                    // On high density screens a side under 600 is raised to 600 by rescaling from
                    // the shorter px side: 1080 / 600 = 1.8, so 1080 × 2268 becomes 600 × 1260.
                    if (currentRatio > 1f && (resolutionWidth < 600f || resolutionHeight < 600f)) {
                        float optimizedscalefactor;
                        if (optimizedWidth <= optimizedHeight) {
                            optimizedscalefactor = optimizedWidth / 600f;
                        } else {
                            optimizedscalefactor = optimizedHeight / 600f;
                        }
                        resolutionWidth = (int) (optimizedWidth / optimizedscalefactor + 0.5f);
                        resolutionHeight = (int) (optimizedHeight / optimizedscalefactor + 0.5f);
                    }
                    Log.i("VmAct", "analyzeBestSolution mResWidth:" + resolutionWidth + " mResHeight:" + resolutionHeight);
                    break;
                default:
                    break;
            }
        }
        // Odd values drop by one, so 1613 becomes 1612.
        if (resolutionWidth % 2 != 0) {
            resolutionWidth--;
        }
        if (resolutionHeight % 2 != 0) {
            resolutionHeight--;
        }
    }

    /**
     * Moves the remote cursor to a content point. Negative coordinates are ignored. In spring mode
     * the local cursor moves relatively toward the point, otherwise an absolute hover is sent
     * followed by a zero relative event.
     */
    private void sendCursorMove(float sx, float sy, boolean isSpring) {
        if (sx < 0 || sy < 0) return;
        if (isSpring) {
            moveCursorBy(sx - bitmapView.getScreenX(), sy - bitmapView.getScreenY(), 1.0f);
        } else {
            // Non-spring path: an absolute hover at (sx, sy), then event 27 with zero deltas.
            keyboardMapper.handleTouchEvent(MotionEvent.ACTION_HOVER_MOVE, 0, sx, sy, 0);
            keyboardMapper.sendMouseEventRelative(27, 0, 0, 0, 0);//move to mouse position
        }
    }

    static void handleAppMenuItem(VmActivity vmAct, int item) {
        switch (item) {
            case 0: {// 打开应用中心
                Log.i("VmAct", "show remote app center");
                LibHDP.showRemoteAppCenter(vmAct.mSessionId);
                vmAct.closeSuspensionSphere();
            }
            break;
            default: {
                // Items after the app center shift by one: 1 toggles touch pad mode, 2 toggles the
                // keyboard, 3 opens the control center drawer.
                item -= 1;// 减去最上面跑应用中心的
                vmAct.switchToolPanel(item);
            }
            break;
        }
    }

    /**
     * Reads the user settings into fields; each on/off setting is stored as 1 for on. It only sets
     * fields; reloadHdpSettings and setupVmView push them into the views.
     */
    final void loadHdpSettings() {
        enableBgRun = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_BG_RUN) == 1;
        autoLock = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_AUTOLOCK) == 1;
        unicodeKb = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_UNICODEKB) == 1;
        // A stored 5 gives 1.5; a stored 12 gives 2.2, which the check below resets to 1.5.
        cursorScale = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_CURSOR_A) * 0.1F + 1.0F;
        serverCursor = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_CURSOR) == 1;
        gestureOptimize = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_GES_OPTIMIZE) == 1;
        serverGestureEnabled = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_GESTURE) == 1;
        mobileToastEnabled = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_MOBILE_TOAST) == 1;
        fpsViewEnabled = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_FPS_VIEW) == 1;
        showGuideNextAccess = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_SHOW_GUIDEVIEW_NEXT_ACCESS) == 1;
        // 超出 [1.0, 2.0] 范围时使用默认值
        double scale = cursorScale;
        if (scale < 1.0 || scale > 2.0) {
            cursorScale = 1.5F;
        }
    }

    /**
     * Does nothing in sessionMode 1 or without floatBar. In dual panel mode, positionShift 0 puts
     * the bar at the right edge of frameViewRoot, 1 at the right edge of sessionViewRoot, and 0.5
     * halfway.
     */
    private void updateFloatingToolbarY(float y) {
        if (sessionMode != 1 && floatBar != null) {
            if (dualPanelMode && frameViewRoot != null) {
                double positionShift;
                if (isNotchScreen) {
                    positionShift = isRotation270 ? 0.0 : 1.0;
                } else {
                    positionShift = 0.5;
                }
                // Example in dual panel mode without notch: frame 2400, session 2268, bar 100
                // gives 2400 - 132 × 0.5 - 100 = 2234, the middle of the right margin strip.
                int x = (int) (frameViewRoot.getWidth() - (frameViewRoot.getWidth() -
                        sessionViewRoot.getWidth()) * positionShift - floatBar.getWidth());
                floatBar.setX(x);
                floatBar.setY(y);
            } else {
                floatBar.setPosition(sessionViewRoot.getWidth() - floatBar.getWidth(), y);
            }
        }
    }

    /**
     * Applies all user settings again after they may have changed, from the settings result or
     * when the control center closes. The resolution is sent to the session only if it actually
     * changed.
     */
    private void reloadHdpSettings() {
        Log.i("VmAct", "Begin reload HDPSetting.");
        isRestarted = false;
        loadHdpSettings();

        sessionViewRoot.setKeepScreenOn(!autoLock);
        updateScrollState();
        if (surfaceView != null) {
            surfaceView.setMouseEnabled(gestureOptimize);
        }

        // Cursor, backspace and FPS settings take effect at once on the existing views.
        bitmapView.setUseSecondary(serverCursor);
        editTextView.setUseSessionBackspace(unicodeKb);
        applyDisplaySettings();

        // Old values are kept so that an unchanged resolution does not trigger a renegotiation.
        int oldResolutionWidth = resolutionWidth;
        int oldResolutionHeight = resolutionHeight;

        updateScreenLayout();
        //重置分辨率
        loadScreenResolution();
        //屏幕像素发生变化时，通知虚拟机更改分辨率
        if (oldResolutionWidth != resolutionWidth || oldResolutionHeight != resolutionHeight) {
            onResolutionChanged(resolutionWidth, resolutionHeight);
            autoScroll = false;
        }

        // Passed on only when a surface exists; dialogShowing is false after onSurfaceReady.
        if (surfaceView != null) {
            surfaceView.setNeedsCodecInit(dialogShowing);
        }
    }

    /**
     * Builds or resizes the surface for a remote frame and derives every scale factor from it.
     * flags and mode become menuItemCount and portraitMargin (the surface width and height); type
     * and appId enter only the cursor scale when enabled is false. Synchronized, and a no-op
     * unless the surface size changes.
     */
    private synchronized void setupVmView(int type, int appId, int flags, int mode, boolean enabled) {
        // The values are also stored in VmService.sharedStats, which restoreFromWi replays after
        // returning from another screen.
        if (menuItemCount != flags || portraitMargin != mode) {
            VmService.sharedStats.width = type;
            VmService.sharedStats.height = appId;
            VmService.sharedStats.flags = flags;
            VmService.sharedStats.mode = mode;
            VmService.sharedStats.enabled = enabled;
            menuItemCount = flags;
            portraitMargin = mode;
            // The first call creates the surface inside the scroll view; later calls resize the
            // existing one.
            if (surfaceView == null) {
                surfaceView = new HdpSurfaceView(this, menuItemCount, portraitMargin, eventListener);
                surfaceView.setUseMediaCodec(fullScreenVideoFlag);
                scrollView.addView(surfaceView);
            } else {
                surfaceView.fixSurfaceSize(flags, mode);
            }
            Log.v("VmAct", "isSessionTypeApp: " + SessionType.isSessionTypeApp());
            // App sessions disable the scroll view's virtual mouse.
            boolean isSessionTypeApp = SessionType.isSessionTypeApp();
            if (scrollView != null) {
                scrollView.setVirtualMouseDisabled(isSessionTypeApp);
            }
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A stylus hides the local cursor, sets cursorScale to 1.3 and leaves touch
                    // pad mode. Any other tool shows the cursor and reloads the settings, which
                    // restores the stored cursorScale.
                    if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                        bitmapView.setVisible(false);
                        cursorScale = 1.3F;
                        if (isTouchPadMode) {
                            toggleTouchPadMode();
                        }
                    } else {
                        bitmapView.setVisible(true);
                        loadHdpSettings();
                    }
                    // On touchscreen events in direct mode (no touch pad, no server gestures) the
                    // first touch sets isGuideDismissed. Returning false leaves the event to the
                    // surface's own handling.
                    if ((event.getSource() & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                activePointerId = event.getPointerId(0);
                                if (!isTouchPadMode && !serverGestureEnabled) {
                                    float currentX = event.getX() + scrollView.getScrollX();
                                    float currentY = event.getY() + scrollView.getScrollY();
                                    isGuideDismissed = true;
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                int index = event.findPointerIndex(activePointerId);
                                if (index == -1) {
                                    break;
                                }
                                if (!isTouchPadMode && !serverGestureEnabled) {
                                    float currentX = event.getX(index) + scrollView.getScrollX();
                                    float currentY = event.getY(index) + scrollView.getScrollY();
                                    isGuideDismissed = true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });

            surfaceView.setSecondaryMode(isTouchPadMode);
            surfaceView.setGestureMode(serverGestureEnabled && cameraFullScreen);
            surfaceView.setMouseEnabled(gestureOptimize);
            //放大缩小的监听
            surfaceView.handleScale(new ScaleGestureDetector(this, new ZoomGestureListener()));
            surfaceView.requestFocus();

            // Ratios of view to remote size: frame 2268 over surface 1134 gives 2.0, and decor
            // 1080 over 1080 gives 1.0. baseScale and minScale become the larger value (2.0),
            // maxScale 4.0, and the surface scale becomes (1.0, 0.5).
            int width = screenFrame.getWidth();
            int height = getWindow().getDecorView().getHeight();
            xScaleBase = (float) width / menuItemCount;
            yScaleBase = (float) height / portraitMargin;
            baseScale = minScale = Math.max(xScaleBase, yScaleBase);
            maxScale = Math.max(minScale, 2.f * minScale);
            surfaceView.setScale(xScaleBase / baseScale, yScaleBase / baseScale);
            surfaceView.setZoom(baseScale);
            bitmapView.setScale(xScaleBase / baseScale, yScaleBase / baseScale);
            bitmapView.setZoom(baseScale);
            // When enabled, the cursor scale is the inverse of the axis ratio times the zoom;
            // otherwise it is based on type and appId instead of the surface size.
            if (enabled) {
                cursorScaleX = baseScale / xScaleBase;
                cursorScaleY = baseScale / yScaleBase;
            } else {
                cursorScaleX = baseScale / ((float) width / type);
                cursorScaleY = baseScale / ((float) height / appId);
            }

            keyboardMapper.setScaleXY(cursorScaleX, cursorScaleY);
            keyboardMapper.setScaleFactor((1.f / baseScale));
            // Nudges the scroll view by 2 px on each axis, as onScale also does at the origin.
            scrollView.scrollBy(2, 2);

            // In touch pad mode, until the first direct touch, the remote cursor is moved to where
            // the local cursor is drawn.
            if (!isGuideDismissed && isTouchPadMode) {
                float posX = bitmapView.getScreenX() + scrollView.getScrollX();
                float posY = bitmapView.getScreenY() + scrollView.getScrollY();
                sendCursorMove(posX, posY, true);
            }
        }
    }

    /**
     * Confirms leaving the session. Every button path ends in exitVm or hideControlCenter, and
     * capture is released so the dialog can take touches.
     */
    final void showLogoutDialog() {
        if (customDialog != null) {
            customDialog.dismiss();
        }

        // Cleared before the dialog, so an exit from it reports a null "vm_sid".
        currentAppName = null;
        boolean isDemandVm = false;
        final CustomAlertDialog.DefaultDialog builder =
                new CustomAlertDialog.DefaultDialog(this);
        if (null != vmService) {
            HwCloudParam vmCloudParam = vmService.getConnectParam();
            if (vmCloudParam != null) {
                isDemandVm = vmCloudParam.onDemandVm;
            }
        }
        Log.i("VmAct", "isDemandVm=" + isDemandVm);
        Log.i("VmAct", "isSessionTypeApp=" + SessionType.isSessionTypeApp());
        // A plain confirmation is shown unless the VM is on demand, or this is an app session with
        // mAccessMode at 1001. In those cases a three-button dialog offers disconnect, shutdown
        // or logoff, and cancel. Shutdown and logoff share one listener.
        if (!isDemandVm && (!SessionType.isSessionTypeApp() || mAccessMode != 1001)) {
            builder.setMessage(getString(R.string.logout_confirm_msg));

            builder.setPositiveButton(getString(R.string.hdp_commons_ok),
                    v -> exitVm(false));
            builder.setNeutralButton(getString(R.string.hdp_commons_cancel),
                    v -> hideControlCenter());
        } else {
            builder.setMessage(getString(R.string.logout_confirm_logoff));

            builder.setPositiveButton(getString(R.string.hdp_commons_disconnect),
                    v -> exitVm(false));
            // One StartSessionClickListener serves both the shutdown and the logoff button; only
            // the label differs.
            StartSessionClickListener listener = new StartSessionClickListener(this);
            if (isDemandVm) {
                builder.setNeutralButton(getString(R.string.hdp_commons_shutdown), listener);
            } else {
                builder.setNeutralButton(getString(R.string.hdp_commons_logoff), listener);
            }
            builder.setNegativeButton(getString(R.string.hdp_commons_cancel),
                    v -> hideControlCenter());
        }
        customDialog = builder.create();
        customDialog.show();
        updateGestureMode();
    }

    /**
     * Exit confirmation with a custom message. It cannot be cancelled with Back or an outside tap;
     * Cancel clears the session id and closes the control center.
     */
    static void showExitDialog(final VmActivity aCon, final int msg) {
        if (aCon.customDialog != null) {
            aCon.customDialog.dismiss();
        }

        aCon.currentAppName = null;
        final CustomAlertDialog.DefaultDialog builder =
                new CustomAlertDialog.DefaultDialog(aCon);
        builder.setMessage(aCon.getString(msg));

        builder.setPositiveButton(aCon.getString(R.string.hdp_commons_exit),
                v -> aCon.exitVm(false));
        builder.setNegativeButton(aCon.getString(R.string.hdp_commons_cancel), v -> {
            aCon.currentAppName = null;
            aCon.hideControlCenter();
        });
        aCon.customDialog = builder.create();
        aCon.customDialog.setCancelable(false);
        aCon.customDialog.show();
        aCon.updateGestureMode();
    }

    /**
     * Shows the disconnect error for vmArg and exits on OK. It is skipped once the activity is
     * finishing or destroyed.
     */
    private void showDisconnectErrorDialog(int vmArg) {
        ErrorLogUtil.log("Show vm disconnect error, vmArg: ", vmArg, "VmAct");
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (!isDestroyed() && !isFinishing()) {
            // Marks that the session is ending because of this error.
            isExiting = true;
            CustomAlertDialog.DefaultDialog builder = new CustomAlertDialog.DefaultDialog(this);
            builder.setIcon(R.drawable.icon_dialog_disconnect);
            // -17 shows the plain title; every other code is appended to the title.
            if (vmArg == -17) {
                builder.setTitle(getString(R.string.Disconnect_title));
            } else {
                builder.setTitle(getResources().getString(R.string.Disconnect_title) + vmArg);
            }
            // Look up a localized message for the error code
            String resName = ErrorLogUtil.newBuilder("Disconnect.ErrorCode.").append(Math.abs(vmArg)).toString();
            int identifier = getResources().getIdentifier(resName, "string", getPackageName());
            String message;
            // For vmArg -5 the string resource "Disconnect.ErrorCode.5" is looked up. If none
            // exists, the text is built from "Disconnect Code:" and the code.
            if (identifier != 0) {
                message = getString(identifier);
            } else {
                message = ErrorLogUtil.join("Disconnect Code:", vmArg);
            }
            // The VM name line is added only for SBC app and SBC APS sessions; it is empty otherwise.
            String vmNameLine = SessionType.getSessionType() != SessionType.SESSION_SBC_APP
                    && SessionType.getSessionType() != SessionType.SESSION_SBC_APS ? ""
                    : ErrorLogUtil.newBuilder("\n").append(getResources().getString(R.string.vmname))
                    .append(SessionType.getVmName()).toString();
            builder.setMessage(message != null ? ErrorLogUtil.concat(message, vmNameLine) : message);
            builder.setPositiveButton(getString(R.string.hdp_commons_ok), v -> exitVm(false));
            CustomAlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Recreates the watermark view and lays it out for the visible frame. The ratio of view width
     * to remote width is passed truncated to int, so 2268 / 1134 arrives as 2 and 1080 / 1920 as
     * 0.
     */
    static void updateWatermask(VmActivity activity) {
        if (activity.waterMaskView != null) {
            activity.waterMaskFrame.removeView(activity.waterMaskView);
        }
        activity.waterMaskView = new WaterMarkView(activity);
        activity.waterMaskFrame = (FrameLayout) activity.findViewById(R.id.watermaskview);
        activity.waterMaskFrame.addView(activity.waterMaskView);
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Display height minus the visible frame height is the space taken outside the window, for
        // example the status bar.
        int height = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        double ratio = 0.0;
        if (activity.menuItemCount != 0) {
            ratio = (double) activity.sessionViewRoot.getWidth() / activity.menuItemCount;
        }
        Log.v("VmAct",
                ErrorLogUtil.newBuilder("rect.w: ").append(rect.width()).append(" rect.h: ").append(rect.height())
                .append(" ratio: ").append(ratio).toString());
        activity.waterMaskView.setLayout(rect.width(), rect.height(), height - rect.height(), (int) ratio);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void updateOrientation() {
        // Landscape is forced if either USER_SETTING_ENABLE_BS or USER_SETTING_ENABLE_LANDSCAPE is
        // on. In multi-window mode, or when the orientation is locked, the lock is released
        // instead.
        int landscape = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_LANDSCAPE);
        int lockLandscape = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_BS) == 1 ? 1 : landscape;
        if (!multiWindowMode && !orientationLocked && lockLandscape != 0) {
            // Rotation 270 requests reverse landscape, and any other rotation requests landscape.
            // This keeps the side the device is already held on. UNSPECIFIED releases the lock.
            if (getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                orientationListener.isLandscape = false;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                orientationListener.isLandscape = true;
            }
            // The orientation listener then keeps following the device between the two landscape
            // sides.
            orientationListener.enable();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Tells the server the window is visible again, matching the hidden report sent by
        // onPause.
        if (dragEnabled) {
            SessionState.getInstance().sendWindowStatusToServer(true);
            dragEnabled = false;
        }
    }

    /**
     * Removes the watermark view and restarts mark numbering at 0.
     */
    static void removeWatermask(VmActivity activity) {
        if (activity.waterMaskView != null) {
            activity.waterMaskFrame.removeView(activity.waterMaskView);
            activity.waterMaskView = null;
        }
        activity.waterMarkIndex = 0;
    }

    private void setTokenResult() {
        // Callers finish right after setting this result.
        Intent intent = new Intent();
        intent.putExtra("token_id", VmListManager.getInstance(this).getToken());
        // The current token goes under "token_id".
        setResult(TrampolineActivity.BACK_TO_WI_SET_TOKEN_EXIT, intent);
    }

    /**
     * pauseWatermask shows the watermark and resumeWatermask hides it; both skip a missing view.
     */
    static void pauseWatermask(VmActivity activity) {
        if (activity.waterMaskView != null) {
            activity.waterMaskView.showWatermark();
        }
    }

    // Sends the scroll/num/caps lock states as one bit mask
    private void sendKeyLockState(KeyEvent event) {
        // Bits are scroll lock 1, num lock 2, caps lock 4; num and caps on gives 6. They are sent
        // with code 20 before every key except MENU.
        int lockState = event.isScrollLockOn() ? 1 : 0;
        if (event.isNumLockOn()) {
            lockState |= 2;
        }
        if (event.isCapsLockOn()) {
            lockState |= 4;
        }
        SessionState.getInstance().processVirtualKey(lockState, 20);
    }

    /**
     * Drops the gamepad state stored under that device id.
     */
    static void removePendingTask(VmActivity activity, int key) {
        activity.gamepadStates.remove(key);
    }

    private void updateKeyboardMapper() {
        if (keyboardMapper == null) {
            return;
        }
        // Outside PC cast mode the touch mode is left unchanged. In PC cast mode it is on unless
        // an external mouse is attached.
        if (DeviceIdUtils.isPcCastModeEnabled(this)) {
            keyboardMapper.setTouchMode(!DeviceIdUtils.hasExternalMouse(this));
        }
    }

    static void onVmStateChanged(VmActivity activity, int vmState, int vmArg, int vmArgVal) {
        // Reacts on the UI thread to the session states posted by vmCallback. Only 1, 4, 6, 7, 11
        // and 12 act; the others are logged.
        Log.v("VmAct", "runStateChangedOnUi vmState: " + vmState + " vmArg: " + vmArg + " vmArgVal: " + vmArgVal);
        switch (vmState) {
            case 1:
                if (activity.vmService != null) {
                    // State 1 shows the connecting dialog and starts the 5 minute guard, then the
                    // optional login timer.
                    if (activity.progressDialog == null) {
                        activity.progressDialog = new CustomProgressDialog(activity, false, activity);
                    }
                    activity.progressDialog.show();
                    if (activity.progressTimer == null) {
                        // Timer id 2, 300000 ms, is the connect guard that stopSessionGuard
                        // cancels when state 4 or 12 arrives.
                        activity.progressTimer = new TimerHandler(activity, 300000L, 2);
                    }
                    if (!activity.progressTimer.isInTimer()) {
                        Log.v("VmAct", "[progress] startTimer");
                        activity.progressTimer.startTimer(false);
                    }
                    HwCloudParam param = activity.vmService.getConnectParam();
                    Log.v("VmAct", ErrorLogUtil.newBuilder("runVmStart begin. login timeout=").append(param.loginTime).toString());
                    int loginTime = param.loginTime;
                    // A login time of 0 means no limit. Otherwise the exit timer runs loginTime
                    // minutes; it is created only once, so later calls reuse the first duration.
                    if (loginTime != 0) {
                        if (activity.exitTimer == null) {
                            activity.exitTimer = new TimerHandler(activity, loginTime * 60000L, 4);
                        }
                        if (activity.exitTimer.isInTimer()) {
                            Log.v("VmAct", "[progress] stopTimer mLoginTimerHandler");
                            activity.exitTimer.stopTimer();
                        }
                        activity.exitTimer.startTimer(false);
                        // Count down to three minutes before the login timeout
                        long millisInFuture = param.loginTime - 3;
                        Log.i("VmAct", "millisInFuture=" + millisInFuture);
                        // loginTime 30 gives a 27 minute countdown with a tick every minute.
                        new TryUseCountDownTimer(activity, millisInFuture * 60000L, 60000L).start();
                    }
                }
                Log.i("VmAct", "VM STARTING");
                break;
            case 2:
                Log.i("VmAct", "VM CONNECTING");
                break;
            case 3:
                Log.i("VmAct", "VM CONNECTED");
                break;
            case 4:
                Log.i("VmAct", "VM STARTED");
                // Connected: the reconnect dialog closes, capture returns and the connect guard
                // ends.
                if (activity.alertDialog != null) {
                    activity.alertDialog.dismiss();
                    activity.alertDialog = null;
                }
                if (!activity.isFinishing()) {
                    activity.updateCaptureMode();
                }
                activity.stopSessionGuard();
                break;
            case 5:
                Log.i("VmAct", "VM_DISCONNECTING");
                break;
            case 6:
                Log.i("VmAct", "VM_DISCONNECTED");
                // vmArg 3 finishes with the token result now if the activity is in the foreground,
                // and later otherwise.
                if (vmArg == 3) {
                    if (activity.fileRedirEnabled) {
                        activity.setTokenResult();
                        activity.finish();
                        break;
                    }
                    // Finishing is deferred while the activity is in the background; finishOnResume
                    // records that it is still owed.
                    activity.finishOnResume = true;
                }
                break;
            case 7:
                Log.i("VmAct", "VM_CLOSING");
                // Closing: -23, -24 and -25 end quietly like vmArg 3 in state 6, other codes
                // except -7 and -2 show the error dialog, and -7 and -2 continue below with
                // vmArgVal.
                if (vmArg != -7 && vmArg != -2) {
                    switch (vmArg) {
                        case -25:
                        case -24:
                        case -23:
                            if (activity.fileRedirEnabled) {
                                activity.setTokenResult();
                                activity.finish();
                                return;
                            }
                            activity.finishOnResume = true;
                            return;
                        default:
                            activity.showDisconnectErrorDialog(vmArg);
                            return;
                    }
                }
                // vmArgVal 3 ends immediately with the token result.
                if (vmArgVal == 3) {
                    activity.isExiting = true;
                    activity.setTokenResult();
                    activity.finish();
                    break;
                }
                // vmArgVal 2 shows a non-cancellable "reconnecting" dialog; its Cancel button uses
                // ExitConfirmListener. Apps with clipboard sync get no message text.
                if (vmArgVal == 2) {
                    if (activity.alertDialog != null) {
                        activity.alertDialog.dismiss();
                    }
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                                R.style.VmAlertDialog));
                        builder.setTitle(R.string.reconnecting_msg_title);
                        if (!activity.mApp.isClipboardSyncEnabled()) {
                            builder.setMessage(R.string.reconnecting_msg_content);
                        }
                        builder.setNegativeButton(R.string.hdp_commons_cancel, new ExitConfirmListener(activity));
                        builder.setCancelable(false);
                        activity.alertDialog = builder.show();
                    }
                }
                break;
            case 8:
                Log.i("VmAct", "VM_CLOSED");
                break;
            case 11:
                Log.i("VmAct", "VM ERROR CN");
                // Error during connect: the reconnect dialog is closed before the error dialog
                // appears.
                if (activity.alertDialog != null) {
                    activity.alertDialog.dismiss();
                    activity.alertDialog = null;
                }
                activity.showDisconnectErrorDialog(vmArg);
                break;
            case 12:
                Log.i("VmAct", "VM ERROR ST");
                // Error during start: the guard is stopped too, so timer 2 cannot also finish the
                // activity.
                activity.stopSessionGuard();
                activity.showDisconnectErrorDialog(vmArg);
                break;
            default:
                break;
        }
    }

    static void resumeWatermask(VmActivity activity) {
        // Hides the watermark if a view exists.
        if (activity.waterMaskView != null) {
            activity.waterMaskView.hideWatermark();
        }
    }

    // Scrolls the desktop so that the given area stays visible
    static void scrollToCenter(VmActivity activity, int x, int y, int width, int height) {
        // Example: baseScale 2, point x 500 and a 2268 px wide frame give targetX = 1000 - 1134 =
        // -134; the scroll view receives that value.
        activity.scrollView.setAutoScrolling(true);
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        activity.cursorX = x;
        activity.cursorY = y;
        // Points beyond the visible frame size are ignored.
        if (x <= rect.width() && y <= rect.height()) {
            float fx = x;
            int targetX = (int) (activity.baseScale * fx - rect.width() / 2);
            float fy = y;
            int targetY = (int) (activity.baseScale * fy - rect.height() / 2);
            int scrollX = activity.scrollView.getScrollX();
            int scrollY = activity.scrollView.getScrollY();
            float scale = activity.baseScale;
            // If the scaled area already lies within the visible width and above the bottom with
            // 44 dp to spare, no scroll happens.
            if (scrollX < fx * scale && scrollY < fy * scale && rect.width() + scrollX > (x + width) * activity.baseScale) {
                float visibleBottom = rect.height() + scrollY;
                float toolbarHeight = (int) (density * 44.0F);
                if (visibleBottom > (y + height) * activity.baseScale + toolbarHeight) {
                    return;
                }
            }
            activity.userScrolled = false;
            activity.scrollView.scrollTo(targetX, targetY);
        }
    }

    private void onResolutionChanged(int width, int height) {
        Log.v("VmAct",
                ErrorLogUtil.newBuilder("Resolution changed: (").append(menuItemCount).append(", ").append(portraitMargin).append(") -> (").append(width)
                .append(", ").append(height).append(")").toString());
        // A zero width or height falls back to the local screen size. An unchanged resolution is
        // ignored unless clipboard sync is on.
        if (width != 0 && height != 0) {
            if (width == menuItemCount && height == portraitMargin && !mApp.isClipboardSyncEnabled()) {
                return;
            }
            SessionState.getInstance().setDisplayInfo(width, height, density);
            SessionState.getInstance().changeResolution(width, height);
            // In style 0 the float ball and its menu are removed and rebuilt, so their size and
            // position follow the new layout.
            if (sessionMode == 0) {
                FrameLayout bar = floatBar;
                if (bar != null) {
                    bar.removeAllViews();
                    ((ViewGroup) ((Activity) bar.getContext()).getWindow().getDecorView()
                            .findViewById(android.R.id.content)).removeView(bar);
                }
                if (floatMenu != null) {
                    floatMenu.dismiss();
                    if (floatMenu.isExpanded()) {
                        floatMenu.close(false);
                    }
                }
                initFloatSphere();
            }
        } else {
            SessionState.getInstance().setDisplayInfo(resolutionWidth, resolutionHeight, density);
        }
    }

    /**
     * Checks in order of precedence: clipboard sync, disabled, forced, then the stored flag. A
     * missing flag reads as 0, so the guide shows until a nonzero value is stored. Which key is
     * read depends on the E check.
     */
    private boolean shouldShowGuideView() {
        if (mApp.isClipboardSyncEnabled()) {
            return false;
        }
        // Set by dismissGuideView.
        if (gestureEnabled) {
            return false;
        }
        if (showGuideNextAccess) {
            return true;
        }
        int guideFlag;
        if (DeviceIdUtils.isPcCastModeEnabled(this)) {
            guideFlag = DeviceIdUtils.getPreferences(this, "WIActivityShared").getInt("ID_SHOW_PC_GUIDEVIEW_KEY", 0);
        } else {
            guideFlag = DeviceIdUtils.getPreferences(this, "WIActivityShared").getInt("ID_SHOW_GUIDEVIEW_KEY", 0);
        }
        return guideFlag == 0;
    }

    static void addWatermarkText(VmActivity activity, int size, int x, int y, int color, double rotation, String text) {
        // Convert from desktop coordinates to view coordinates
        if (activity.menuItemCount != 0) {
            // With a frame 1080 wide and a desktop 1920 wide, ratio is 0.5625, so x 960 becomes
            // 540 and size 32 becomes 18. While menuItemCount is 0 the values are used unscaled.
            double ratio = (double) activity.sessionViewRoot.getWidth() / activity.menuItemCount;
            x = (int) (x * ratio);
            y = (int) (y * ratio);
            size = (int) (size * ratio);
        }
        // Each mark uses the next waterMarkIndex and the view counts it.
        activity.waterMaskView.addMark(activity.waterMarkIndex++, size, x, y, color, rotation, text);
        activity.waterMaskView.incrementCount();
        activity.waterMaskView.showWatermark();
    }

    final void changeSystemKeyboard(boolean forceToggle) {
        // Toggles a keyboard for typing into the session. The QWERT view is used in landscape when
        // that setting is on, otherwise the system IME through the hidden edit text. forceToggle
        // is true only when returning from the key settings screen.
        Log.i("VmAct", "begin changeSystemKeyboard: " + forceToggle + ", shouldShowSystemKB: " + shouldShowSystemKeyboard);
        // In PC cast or external display mode (not pad PC) the system IME is always used.
        if (!shouldShowSystemKeyboard && (DeviceIdUtils.isPcCastModeEnabled(this) || DeviceIdUtils.isExternalDisplay(this))
                && !DeviceIdUtils.isPadPcModeEnabled()) {
            shouldShowSystemKeyboard = true;
        }
        // hideSoftKeyboard is checked last and only when the earlier conditions hold. It briefly
        // hides the IME and shows it again if it was up; the QWERT branch is taken only when no
        // IME is showing.
        if (HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_QWERT_KEYBOARD) == 1 && !shouldShowSystemKeyboard
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !hideSoftKeyboard()) {
            if (virtualKeyboardManager.isShowQwertKeyboard()) {
                Log.i("VmAct", "QwertKeyboard is showed, need hide it.");
                virtualKeyboardManager.hideQwertKeyboardView();
                isLayoutPending = false;
                updateCaptureMode();
            } else {
                Log.i("VmAct", "QwertKeyboard is not showed, need show it.");
                virtualKeyboardManager.showQwertKeyboardView();
                isLayoutPending = true;
            }
            return;
        }
        // The one-shot request is used up here.
        shouldShowSystemKeyboard = false;
        // A tablet with a hardware keyboard gets only a toast and no soft keyboard.
        if (DeviceIdUtils.hasExternalKeyboard(this) && DeviceIdUtils.isTabletDevice(this)) {
            Toast.makeText(this, R.string.tips_external_keyboard, Toast.LENGTH_SHORT).show();
            return;
        }
        Log.i("VmAct", "changeSystemKeyboard: Begin change system keyboard");
        // Language info 1 goes out when the IME is about to open; onKeyboardChanged sends 0 once
        // the height drops to 0.
        SessionState.getInstance().sendLanguageInfo(1);
        languageInfoPending = true;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The edit text must be visible and focused, since the IME delivers characters through it
        // to onCharTyped.
        editTextView.setVisibility(View.VISIBLE);
        editTextView.setFocusable(true);
        editTextView.setFocusableInTouchMode(true);
        editTextView.requestFocus();
        View focusView = getWindow().getDecorView();
        if (imm.isActive(scrollView)) {
            focusView = scrollView;
        }
        if (imm.isActive(editTextView)) {
            focusView = editTextView;
        }
        // Hide the keyboard if it is shown, otherwise show it
        if (!imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0)) {
            // Nothing was hidden, so the keyboard was down and is shown now; forced show is used
            // after returning from the key settings screen.
            if (forceToggle) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                imm.showSoftInput(focusView, 0);
            }
            isLayoutPending = true;
            scrollView.setKeyboardShown(true);
        } else {
            isLayoutPending = false;
            // An unpinned key bar is put back at the bottom here directly.
            if (!extendKeyBar.isPinned()) {
                keyBarListener.resetPosition();
            }
            editTextView.setVisibility(View.INVISIBLE);
            scrollView.requestFocus();
            scrollView.setKeyboardShown(false);
        }
        // The cursor is recentred horizontally: at a quarter of the height in landscape (1080 high
        // gives y 270), at half the height otherwise.
        scrollView.touchPadMode = isTouchPadMode;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bitmapView.setPosition(sessionViewRoot.getWidth() / 2, sessionViewRoot.getHeight() / 4);
        } else {
            bitmapView.setPosition(sessionViewRoot.getWidth() / 2, sessionViewRoot.getHeight() / 2);
        }
        if (surfaceView != null) {
            surfaceView.setSecondaryMode(isTouchPadMode);
        }
        Log.i("VmAct", ErrorLogUtil.newBuilder("changeSystemKeyboard mIsTouchPadMode: ").append(isTouchPadMode).toString());
    }

    private void closeSuspensionSphere() {
        // Collapses the fab if present and clears the mouse-over flag on both views.
        Log.i("VmAct", "Begin close suspension sphere.");
        if (fabButton != null) {
            fabButton.collapse();
        }
        setToolbarVisible(false);
    }

    private void startSession() {
        // With clipboard sync (the ahdp app) the document-tree request starts at once and no toast
        // is shown.
        if (mApp.isClipboardSyncEnabled()) {
            StorageInfo.init(this, new DocumentTreePermissionCallback(this));
            return;
        }
        // The document-tree request starts only after the toast view detaches, so it does not
        // overlap the toast.
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_container));
        TextView accessTextView = (TextView) customView.findViewById(R.id.toatext);
        if (DeviceIdUtils.isExternalDisplay(this)) {
            accessTextView.setText(R.string.toast_wireless_projection_access);
        } else {
            accessTextView.setText(R.string.toast_net_access);
        }
        Toast accessToast = new Toast(getApplicationContext());
        accessToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        accessToast.setDuration(Toast.LENGTH_LONG);
        accessToast.setView(customView);
        customView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    StorageInfo.init(VmActivity.this, new DocumentTreePermissionCallback(VmActivity.this));
                }
            });
        accessToast.show();
    }

    public void onMenuOpened(KeyboardBarController view) {
        // The ball background switches to its touched image, and capture is released so the menu
        // can take clicks.
        this.latencyIndicator.setBackground(getResources().getDrawable(R.drawable.float_center_touch));
        Log.v("VmAct", "[MouseCapture] onMenueOpend");
        updateGestureMode();
        // In PC cast mode a broadcast asks the desktop to show its top bar.
        if (DeviceIdUtils.isPcCastModeEnabled(this)) {
            Log.i("VmAct", "sendBroadcast showPCTopBar");
            Intent showTopIntent = new Intent();
            showTopIntent.setAction(
                    "com.huawei.desktop.systemui.show.topbar");
            sendBroadcast(showTopIntent);
        }
    }

    public void setClipboardText(String text) {
        // The text is kept in the static clipboardText. A failure to set the clip is logged and
        // otherwise ignored.
        clipboardText = text;
        try {
            ClipData clipData = ClipData.newPlainText("text", clipboardText);
            clipboardManager.setPrimaryClip(clipData);
        } catch (Exception ex) {
            Log.e("VmAct", "setPrimaryClip Exception: " + ex.getMessage());
        }
    }

    /**
     * One PrintJobInfo is reused and overwritten on each call.
     */
    public void setPrintJobInfo(String printerName, String docName, int printerState, int nupNum, int colorMode, int orientation, int paperSize, int duplexMode, int pageRange, int printQuality) {
        Log.i("VmAct", "onSetPrintJobInfo begin... printerName= " + printerName + ", fileInfo=" + docName);
        if (this.printJobInfo == null) {
            this.printJobInfo = new PrintJobInfo();
        }
        this.printJobInfo.newJob();
        this.printJobInfo.printerName = printerName;
        // 46 is '.', so "report.docx" becomes "report.pdf" and a name without a dot becomes
        // "default.pdf".
        int i = docName.lastIndexOf(46);
        String printfileName = "default";
        if (i >= 0) {
            printfileName = docName.substring(0, i);
        }
        this.printJobInfo.fileName = printfileName + ".pdf";
        this.printJobInfo.nupNum = nupNum;
        this.printJobInfo.colorMode = colorMode;
        this.printJobInfo.orientation = orientation;
        this.printJobInfo.paperSize = paperSize;
        this.printJobInfo.duplexMode = duplexMode;
        this.printJobInfo.pageRange = pageRange;
        this.printJobInfo.quality = printQuality;
    }

    public void dispatchStateChange(final int state) {
        // The latency value from the session is posted to the UI thread and fanned out to the
        // ball, the fab, the FPS view and the control center.
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (latencyIndicator != null) {
                    latencyIndicator.setLatency(state);
                }
                if (fabButton != null) {
                    fabButton.setNetworkLevel(state);
                }
                fpsView.setFrameTime(state);
                if (controlCenterFragment != null) {
                    controlCenterFragment.setInternetDelay(state);
                }
            }
        });
    }

    public boolean requestAudioPermission() {
        // Blocks the calling thread until the permission result arrives, then returns it; once
        // granted, later calls return at once.
        if (audioRecordGranted) {
            return true;
        }
        // isAnimating is the answer flag. If a callback runs before wait, it has already set the
        // flag, so the caller does not wait.
        synchronized (permissionLock) {
            isAnimating = false;
            PermissionRequester.request(this, Manifest.permission.RECORD_AUDIO, null, new PermissionHandler() {
                @Override
                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    audioRecordGranted = false;
                    synchronized (permissionLock) {
                        isAnimating = true;
                        permissionLock.notify();
                    }
                    Toast.makeText(VmActivity.this, R.string.audiorecord_permission_lack_warning, Toast.LENGTH_LONG)
                        .show();
                }

                @Override
                public void onGranted() {
                    audioRecordGranted = true;
                    synchronized (permissionLock) {
                        isAnimating = true;
                        permissionLock.notify();
                    }
                }
            });
            if (!isAnimating) {
                try {
                    permissionLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return audioRecordGranted;
    }

    public void showPromptDialog(String message, final boolean exit) {
        // Skipped once the activity is finishing. With exit true, OK shuts the VM down, an outside
        // tap cannot dismiss the dialog, and after 60 s the VM is shut down anyway.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        CustomAlertDialog.DefaultDialog builder = new CustomAlertDialog.DefaultDialog(this);
        builder.setTitle(getString(R.string.hdp_commons_prompt));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.hdp_commons_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exit) {
                    exitVm(true);
                }
            }
        });
        CustomAlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(!exit);
        alertDialog.show();
        if (exit) {
            new CountDownTimer(60000, 60000) {
                public void onTick(long m) {
                }

                public void onFinish() {
                    Log.i("VmAct", "displayPromptMessage CountDownTimer::onFinish");
                    exitVm(true);
                }
            }.start();
        }
    }

    public Point getViewOriginInWindow() {
        int[] positions = new int[2];
        // Without sessionViewRoot the result is (0, 0).
        if (sessionViewRoot != null) {
            sessionViewRoot.getLocationInWindow(positions);
        }
        return new Point(positions[0], positions[1]);
    }

    public void updateMountPathList(boolean checkOrigin, boolean isExternal) {
        // Reports mounted volumes the session may use. Volumes without permission are dropped; the
        // primary external storage path is tagged "sdcard_" and any other "usb_". Nothing is sent
        // when no volume remains.
        ArrayList<String> pathList = new ArrayList<>();
        fileRedirProxy.collectVolumePaths(false, pathList);
        if (!pathList.isEmpty()) {
            ArrayList<String> mountPathList = new ArrayList<>();
            int index = 0;
            while (index < pathList.size()) {
                String pathString = pathList.get(index);
                // Null entries are logged with their index and skipped.
                if (pathString == null) {
                    Log.w("FdRedirProxy", "FdRedir: Get mount path info failed: " + pathString + " @" + index);
                } else if (StorageInfo.checkPermission(pathString, isExternal)) {
                    if (pathString.equals(Environment.getExternalStorageDirectory().getPath())) {
                        mountPathList.add("sdcard_" + pathString);
                    } else {
                        mountPathList.add("usb_" + pathString);
                    }
                }
                ++index;
            }
            if (!mountPathList.isEmpty()) {
                LibHDP.setMountPathList(mountPathList);
            }
        }
    }

    public boolean isInitialized() {
        // Returns isLayerReady: true while the key bar sits above a shown soft keyboard.
        return this.isLayerReady;
    }

    public void onRunningAppListChanged(final byte[] listData, final int windowHandle, final int appWindowsId, final int windowState, final int windowStyle, final byte[] iconData, final byte[] iconMask) {
        // The running-app callback is moved to the UI thread before it touches appList or views.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateRunningAppList(VmActivity.this, listData, windowHandle, appWindowsId, windowState, windowStyle, iconData, iconMask);
            }
        });
    }

    public boolean isFdRedirAllowed(String directory, String fileName) {
        // These file redirection callbacks each map one-to-one onto a fileRedirProxy operation:
        // create, write, delete, rename, open and media scan.
        return fileRedirProxy.createFile(directory, fileName);
    }

    public boolean writeFileChunk(String directory, byte[] buffer, long offset, long length) {
        return fileRedirProxy.writeFile(directory, buffer, offset, length);
    }

    public boolean handleFdRedirCallback(boolean res) {
        // Starts classification and always returns true; res is not read.
        fileRedirProxy.startClassify();
        return true;
    }

    public void findPrintService() {
        // Package queries run on a background thread, and serviceInfo and printCallback are
        // assigned from it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceInfo foundService = null;
                if (VmActivity.this != null) {
                    // Only print services whose meta-data "support_app_release_cloudpc" equals
                    // "cloudPC" are candidates. A single candidate is taken as is.
                    ArrayList<ServiceInfo> filteredServices = new ArrayList<>();

                    Intent queryIntent = new Intent();
                    queryIntent.setAction("com.huawei.print.PRINT_MANAGER_SERVICE");
                    PackageManager packageManager = VmActivity.this.getPackageManager();
                    List<ResolveInfo> serviceList =
                            packageManager.queryIntentServices(queryIntent, PackageManager.GET_META_DATA);

                    if (serviceList != null && !serviceList.isEmpty()) {
                        Iterator<ResolveInfo> iterator = serviceList.iterator();
                        while (iterator.hasNext()) {
                            ServiceInfo currentService = iterator.next().serviceInfo;
                            Bundle metaData = currentService.metaData;
                            if (metaData != null && "cloudPC".equals(
                                    metaData.getString("support_app_release_cloudpc"))) {
                                filteredServices.add(currentService);
                            }
                        }
                        if (!filteredServices.isEmpty()) {
                            if (filteredServices.size() == 1) {
                                foundService = filteredServices.get(0);
                            } else {
                                // Several candidates: only the Huawei print service is accepted.
                                Iterator<ServiceInfo> iterator2 = filteredServices.iterator();
                                while (iterator2.hasNext()) {
                                    ServiceInfo candidate = iterator2.next();
                                    if ("com.huawei.printservice".equals(candidate.packageName)) {
                                        foundService = candidate;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // The lookup result replaces serviceInfo on every run.
                serviceInfo = foundService;
                if (serviceInfo != null) {
                    Log.i("VmAct", "Support huawei customer abilities!");
                    // printCallback is created once. Its type is fixed by the first lookup and
                    // kept on later calls even if the result changes.
                    if (printCallback == null) {
                        printCallback = new PrinterManager(VmActivity.this);
                        ((PrinterManager) printCallback).setTrackListener(new PrinterManager.TrackCallback() {
                            @Override
                            public void onTrackError(int errorCode, HwPrinterInfo printerInfo) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomAlertDialog.DefaultDialog builder =
                                                new CustomAlertDialog.DefaultDialog(VmActivity.this);
                                        builder.setMessage(getString(R.string.print_fail));
                                        builder.setPositiveButton(getString(R.string.hdp_commons_ok), null);
                                        builder.show();
                                    }
                                });
                            }
                        });
                    }
                    printCallback.onPrintServiceFound(serviceInfo);
                } else {
                    Log.i("VmAct", "Not support huawei customer abilities!");
                    // Without a matching service the fallback adapter is told with null.
                    if (printCallback == null) {
                        printCallback = new HwPrinterAdapter(VmActivity.this);
                    }
                    printCallback.onPrintServiceFound(null);
                }
            }
        }).start();
    }

    static void updateWatermarkText(VmActivity activity, int eventType, int actionIndex, int opTag,
                              int pointerCount, int metaState, double scale, String info) {
        // actionIndex, opTag and pointerCount are scaled by view width over remote width;
        // eventType, metaState, scale and info pass through. With ratio 0.5, 400 becomes 200.
        double layoutScale;
        // Scale remote coordinates to the local view width.
        if (activity.menuItemCount != 0) {
            layoutScale = (double) activity.sessionViewRoot.getWidth() / activity.menuItemCount;
            pointerCount = (int) (pointerCount * layoutScale);
            actionIndex = (int) (actionIndex * layoutScale);
            opTag = (int) (opTag * layoutScale);
        } else {
            layoutScale = 0.0d;
        }
        // The layout is redone on every update from the visible frame; the height outside it is
        // passed along.
        Rect rectBuffer = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectBuffer);
        int statusBarHeight = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                                  .getDefaultDisplay()
                                  .getHeight() -
                              rectBuffer.height();
        activity.waterMaskView.setLayout(
            rectBuffer.width(), rectBuffer.height(), statusBarHeight, (int) layoutScale);
        activity.waterMaskView.addMark(
            eventType, actionIndex, opTag, pointerCount, metaState, scale, info);
    }

    static boolean isPcMode(VmActivity activity) {
        // True when PC cast mode is on.
        return DeviceIdUtils.isPcCastModeEnabled(activity);
    }

    static void handleMouseEvent(VmActivity activity, MotionEvent event) {
        // Turns a mouse event into remote button and move events by comparing the new button mask
        // with buttonState. Moves with unchanged buttons only move the cursor, and any button
        // change is sent at the scrolled position.
        int eventAction = event.getAction();
        // ACTION_HOVER_ENTER and ACTION_HOVER_EXIT are dropped.
        if (eventAction == MotionEvent.ACTION_HOVER_ENTER || eventAction == MotionEvent.ACTION_HOVER_EXIT) {
            return;
        }
        // While the pointer is captured, events at or beyond the top-left corner (x ≤ 0 and y ≤ 0)
        // are dropped.
        if (activity.pointerCaptureManager != null && activity.pointerCaptureManager.getCapturedPointer() &&
            event.getX() <= 0.0f && event.getY() <= 0.0f) {
            return;
        }
        // XOR of old and new masks gives the changed buttons: 0 to 1 is a left press, 1 to 3 adds
        // a right press (changed 2), and 3 to 1 releases the right (changed 2).
        int hwButtonState = activity.toHwMouseButtons(event.getButtonState());
        int buttonChanged = hwButtonState ^ activity.buttonState;
        float adjustedX = event.getX() + activity.scrollView.getScrollX();
        float adjustedY = event.getY() + activity.scrollView.getScrollY();
        if (activity.buttonState == hwButtonState) {
            // ACTION_HOVER_MOVE and ACTION_MOVE only move the cursor. They return before the -1
            // reset below, so lastMouseX and lastMouseY keep the last position.
            if (eventAction == MotionEvent.ACTION_HOVER_MOVE || eventAction == MotionEvent.ACTION_MOVE) {
                float moveX = event.getX() + activity.scrollView.getScrollX();
                float moveY = event.getY() + activity.scrollView.getScrollY();
                activity.sendCursorMove(moveX, moveY, true);
                activity.isMouseMoving = true;
                activity.lastMouseX = event.getX();
                activity.lastMouseY = event.getY();
                return;
            } else if (eventAction == MotionEvent.ACTION_UP) {
                if ((hwButtonState & 1) == 1) {
                    activity.keyboardMapper.handleTouchEvent(1, 1, adjustedX, adjustedY, 0);
                }
                if ((hwButtonState & 2) == 2) {
                    activity.keyboardMapper.handleTouchEvent(1, 2, adjustedX, adjustedY, 0);
                }
            }
        } else if ((activity.buttonState & hwButtonState) == hwButtonState) {
            // The new mask is a subset of the old one, so buttons were released: event 1 with the
            // changed bits, and any open float menu or fab closes.
            activity.keyboardMapper.handleTouchEvent(1, buttonChanged, adjustedX, adjustedY, 0);
            if (activity.floatMenu != null && activity.floatMenu.isExpanded()) {
                activity.floatMenu.close(true);
            }
            activity.hideFabIfShown();
        } else {
            // Otherwise buttons were added: event 0 with the changed bits.
            activity.keyboardMapper.handleTouchEvent(0, buttonChanged, adjustedX, adjustedY, 0);
        }
        // Any event that reaches here clears the last position.
        activity.lastMouseX = -1.0f;
        activity.lastMouseY = -1.0f;
        activity.buttonState = hwButtonState;
    }

    static void showTipImage(VmActivity activity, View target, Drawable drawable, int arrowIndex) {
        // Only while the guide is visible; the tip image is redrawn with the new picture and
        // arrow, pointing at target.
        if (activity.isUserGuideShown() && activity.tipView != null) {
            ((ImageView) activity.tipView.findViewById(R.id.tip_imageview)).setImageDrawable(drawable);
            activity.userGuideView.captureTipBitmap(
                activity.tipView, activity.tipWidth, activity.tipHeight, arrowIndex);
            activity.userGuideView.setTargetView(target);
        }
    }

    static void removeFloatView(VmActivity activity) {
        // Removes the video surface and zeroes its recorded size, so the next setupVmView builds a
        // new surface.
        if (activity.surfaceView != null) {
            activity.menuItemCount = 0;
            activity.portraitMargin = 0;
            activity.scrollView.removeView(activity.surfaceView);
            activity.surfaceView = null;
        }
    }

    private boolean hideFabIfShown() {
        // Acts only in session mode 1 with an expanded fab that is not animating. A true result means the
        // menu was closed.
        if (sessionMode == 1) {
            HwFab fab = fabButton;
            if (fab != null && fab.expanded && !fab.animating) {
                closeSuspensionSphere();
                updateCaptureMode();
                return true;
            }
        }
        return false;
    }

    static void resetLayoutAfterRotation(VmActivity activity) {
        // Called when sessionViewRoot grows without a configuration change, for example when the
        // keyboard closes. The unpinned key bar goes away, and the menu closes unless the guide is
        // up.
        if (!activity.extendKeyBar.isPinned()) {
            activity.keyBarListener.hideKeyBar();
        }
        if (activity.floatMenu != null && activity.floatMenu.isExpanded() && !activity.isUserGuideShown()) {
            activity.floatMenu.close(false);
        }
        // The ball is recentred vertically on the new height.
        activity.updateFloatingToolbarY(activity.sessionViewRoot.getHeight() / 2.0f);
        // Panning stays off until the next touch up.
        activity.scrollView.setScrollEnabled(false);
        activity.isLayoutPending = false;
    }

    static void updateRunningAppList(VmActivity activity, byte[] appData, int appHandle, int windowHandle,
                                   int appState, int actionType, byte[] iconData, byte[] maskData) {
        // Applies one window message from the session. appData is the UTF-8 name, appHandle the
        // window handle, windowHandle the windows id, appState the new state, and actionType the
        // window style. Messages without a name are control messages; messages with an icon add a
        // window.
        Log.i("VmAct", "Begin set running app list... windowStyle=" + actionType + ", appWindowState=" + appState);
        String appName = null;
        // A name that is blank after trimming drops the message.
        if (appData != null) {
            try {
                appName = new String(appData, StandardCharsets.UTF_8);
                if (TextUtils.isEmpty(appName.trim())) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Style -3 posts the exit prompt.
            if (actionType == -3) {
                activity.uiHandler.post(new ExitPromptRunnable(activity));
                return;
            } else if (actionType == 1) {
                // Style 1 clears both lists and the menu.
                activity.appList.clear();
                if (activity.appMenuFragment != null) {
                    activity.appMenuFragment.updateMenuData(activity.appList, activity.recentAppList);
                }
                VmService.runningApps.clear();
                return;
            } else if (actionType == 2) {
                // Style 2 marks the end of the initial list: later windows are activated, known
                // windows are indexed by id, and both lists are reversed so the last reported
                // comes first.
                if (activity.appMenuFragment != null) {
                    activity.appMenuFragment.updateMenuData(activity.appList, activity.recentAppList);
                }
                activity.isFirstLaunch = false;
                activity.appById.clear();
                Iterator<App> iterator = activity.appList.iterator();
                while (iterator.hasNext()) {
                    App app = iterator.next();
                    activity.appById.put(app.getAppinfo().getAppWindowsId(), app);
                }
                Collections.reverse(activity.appList);
                Collections.reverse(VmService.runningApps);
            } else if (actionType == 3) {
                // Style 3 updates one window's state and opens the drawer in style 0 when all are
                // minimized.
                activity.updateAppWindowState(appHandle, windowHandle, appState);
            } else if (actionType == 4) {
                // Style 4 only updates the state of the window matching both id and handle; the
                // lists keep the same indices.
                Log.i("VmAct", "Begin update app windows state! The app list size: " + activity.appList.size());
                if (activity.appList.size() != 0) {
                    for (int appIndex = 0; appIndex < activity.appList.size(); appIndex++) {
                        App app = activity.appList.get(appIndex);
                        AppModel appModel = app.getAppinfo();
                        if (appModel.getAppWindowsId() == windowHandle && appModel.getWindowHandle() == appHandle) {
                            appModel.setState(String.valueOf(appState));
                            app.setAppinfo(appModel);
                            activity.appList.set(appIndex, app);
                            VmService.runningApps.set(appIndex, app);
                            Log.i("VmAct", "updateAppWindowState windowstate: " + app.getAppinfo().getState() +
                                    ", getAppWindowsId=" + app.getAppinfo().getAppWindowsId());
                            break;
                        }
                    }
                }
            } else {
                Log.i("VmAct", "Unknow windows style value: " + actionType);
            }
        }
        // Only messages with icon data add a window; the icon is built from the icon bytes and
        // their mask.
        if (iconData != null && iconData.length > 0) {
            // Build new App
            AppModel newAppModel = new AppModel();
            newAppModel.setName(appName);
            newAppModel.setAppWindowsId(windowHandle);
            Bitmap appIcon = LibHDP.maskToBitmap(iconData, maskData);
            newAppModel.setIcon(appIcon);
            newAppModel.setState(String.valueOf(appState));
            newAppModel.setWindowHandle(appHandle);

            App newApp = new App();
            newApp.setAppinfo(newAppModel);
            newApp.setCount(1);

            // After the initial list, a windows id that was not in it becomes the active rail
            // window. During the initial list the window is only recorded.
            if (!activity.isFirstLaunch) {
                if (!activity.appById.containsKey(newApp.getAppinfo().getAppWindowsId())) {
                    SessionState.getInstance().setRailWindowActive(newApp.getAppinfo().getAppWindowsId());
                }
            } else {
                activity.appById.put(newApp.getAppinfo().getAppWindowsId(), newApp);
            }
            activity.appList.add(newApp);
            // Unlocked, so the drawer opens once an app exists.
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            VmService.runningApps.add(newApp);

            if (activity.drawerLayout != null) {
                activity.appMenuFragment.updateMenuData(activity.appList, activity.recentAppList);
            }
            Log.i("VmAct", "Running app list size: " + activity.appList.size());
        }
    }


    /** App center channel connected */
    public void onAppCenterConnected() {
        Log.i("VmAct", "remote app center channel connected");
        // addAppCenterIcon reads this flag later to decide on the VDI app center icon.
        appCenterConnected = true;
    }

    public void releaseMainSurface(long surfaceId) {
        // The removal is posted because this callback is not on the UI thread.
        Log.v("VmAct", "releaseMainSurface");
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                removeFloatView(VmActivity.this);
            }
        });
        // Undoes the URGENT_DISPLAY priority that onVideoSurfaceReady gave the calling thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
    }

    public void onSessionStateChange(long surfaceId, int state) {
        // 7 marks the session inactive and 8 active again; onResume respects the stored state.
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

    public void onMenuClosed(KeyboardBarController keyboardBarController) {
        // The ball background returns to normal.
        latencyIndicator.setBackground(getResources().getDrawable(R.drawable.float_center));
        Log.v("VmAct", "[MouseCapture] onMenueClosed mVkeyboardHeight: " + keyboardHeight + " menueRelateCaptureFlag: "
            + gestureEnableFlag + " DrawerVisible" + drawerLayout.isDrawerVisible(Gravity.START));
        // Capture comes back only if no disconnect or settings click suppressed it, the keyboard
        // is 100 px or less, and the app drawer is not visible.
        if (gestureEnableFlag && keyboardHeight <= 100 && !drawerLayout.isDrawerVisible(Gravity.START)) {
            updateCaptureMode();
        }
        // Re-armed for the next menu close.
        gestureEnableFlag = true;
    }

    public void onSessionPaused() {
        // Posted to the UI thread; pauseWatermask shows the watermark.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                pauseWatermask(VmActivity.this);
            }
        });
    }

    /**
     * Back pressed inside the hidden edit text opens the logout dialog.
     */
    @Override
    public void onEditTextBackPressed() {
        showLogoutDialog();
    }

    public void clearWaterMask() {
        // Posted to the UI thread; resumeWatermask hides the watermark.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                resumeWatermask(VmActivity.this);
            }
        });
    }

    public boolean isFeatureEnabled(String feature) {
        return fileRedirProxy.scanMediaFile(feature);
    }

    public void startWorkerThread() {
        // The running-app request runs on a new thread; answers come back through
        // onRunningAppListChanged.
        if (appList != null) {
            new Thread(new RunningAppRefresher()).start();
        }
    }

    public void onFpsUpdated(int fps) {
        // FPS from the session reaches the FPS view and, when open, the control center.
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
        // Gamepad and joystick moves are consumed here and go to the device's GamepadState. Events
        // with device id -1 and all other generic motion take the default path.
        int source = ev.getSource();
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
        // Order of handling: numpad keys without NumLock are dropped, keyboardMapper gets every
        // key except MENU, then special devices and sources are checked, and finally any event
        // with a device id goes to a gamepad state.
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            // Numpad keys are ignored while NumLock is off
            if (!event.isNumLockOn() && ((keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9)
                || keyCode == KeyEvent.KEYCODE_NUMPAD_DOT)) {
                return false;
            }
            // The lock state is sent before the key. 5 is used for key down and 6 for key up; a
            // key the mapper accepts is consumed.
            if (keyCode != KeyEvent.KEYCODE_MENU) {
                sendKeyLockState(event);
                if (keyboardMapper.sendKey(keyCode, 5)) {
                    return true;
                }
            }
            // Scan code 240 from a device named "B.O.W" with sources 8451 takes the default
            // dispatch.
            if (event.getScanCode() == 240) {
                int deviceId = event.getDeviceId();
                InputDevice inputDevice = inputManager.getInputDevice(deviceId);
                if (inputDevice != null && "B.O.W".equals(inputDevice.getName()) && inputDevice.getSources() == 8451) {
                    return super.dispatchKeyEvent(event);
                }
            }
            // Keyboard-source keys the mapper refused: volume and unknown keys go unconsumed, and
            // any other key opens the logout dialog.
            if (event.getSource() == InputDevice.SOURCE_KEYBOARD) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                    return false;
                }
                showLogoutDialog();
            }
            // Events with source 769 are sent as Escape when the mapper accepts it.
            if (event.getSource() == 769 && keyboardMapper.sendKey(KeyEvent.KEYCODE_ESCAPE, 5)) {
                return true;
            }
            // All remaining events with a device id go to that device's gamepad state and are
            // consumed, creating a state if needed.
            int deviceId = event.getDeviceId();
            if (deviceId != -1) {
                getOrCreateInputSource(deviceId).onKeyEvent(event);
                return true;
            }
        } else if (action == KeyEvent.ACTION_UP) {
            if (!event.isNumLockOn() && ((keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9)
                || keyCode == KeyEvent.KEYCODE_NUMPAD_DOT)) {
                return false;
            }
            // Key up mirrors key down with code 6, without the logout and special-device checks.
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

    public void setCameraResolution(final int camIndex, final int width, final int height) {
        Log.i("VmAct", "onSetCameraResolution begin... width=" + width + ", height=" + height);
        // Posted so the size is written on the UI thread, where showCameraView reads it.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraWidth = width;
                cameraHeight = height;
            }
        });
    }

    public void requestCursorRefresh() {
        // Posted to the UI thread; it ends the session with a shutdown request.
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
        // while unicodeKb is true and no bar key is toggled. Otherwise they go through
        // keyboardMapper.
        if (focusRequested && unicodeKb && !keyBarListener.keyToggled) {
            SessionState.getInstance().insertUnicode((short) ch, 2);
        } else {
            keyboardMapper.sendChar(ch);
        }

        // Toggled bar modifiers are released after each character, whichever path sent it.
        if (keyBarListener.keyToggled) {
            extendKeyBar.releaseKeys();
        }

    }

    public void updateWaterMask(final int top, final int left, final int textWidth, final int textHeight,
        final int rotation, final double alpha, final String waterText) {
        // Posted to the UI thread; the update is ignored until a watermark view exists.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (waterMaskView == null) {
                    Log.v("VmAct", "updateWaterMask: mWaterMaskView is null.");
                    return;
                }
                updateWatermarkText(VmActivity.this, top, left, textWidth, textHeight, rotation, alpha, waterText);
            }
        });
    }

    /**
     * Shows a toast on mobile networks only when USER_SETTING_MOBILE_TOAST is on.
     */
    @Override
    public void onMobileNetwork() {
        if (mobileToastEnabled) {
            Toast.makeText(this, R.string.mobile_net_toast, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isFlagSet(String storagePath) {
        return fileRedirProxy.deleteFile(storagePath);
    }

    public boolean hasRemoteSetting(String srcPath, String destPath) {
        return fileRedirProxy.renameFile(srcPath, destPath);
    }

    public int lookupIntValue(String name, String path) {
        // The path argument is ignored. Any exception from openFd gives -1.
        try {
            return fileRedirProxy.openFd(name);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void requestHideKeyboard() {
        // Posted changeSystemKeyboard(false) toggles, so it hides a shown keyboard and would show
        // a hidden one. hasUserInput set skips the call.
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
        // Removes the camera preview on the UI thread; ready is not read.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout cameraLayout = (FrameLayout) findViewById(R.id.cameraLayout);
                cameraLayout.removeAllViews();
            }
        });
    }

    public void resetInputState() {
        // Posted to the UI thread; removes the watermark and resets mark numbering.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                removeWatermask(VmActivity.this);
            }
        });
    }

    /**
     * floatTouchDownX holds the x recorded in onTouchDown. Moving more than 100 px from touch-down
     * on either axis clears the menu's touch-down state.
     */
    public int getTouchRegion(final int x, final int y, int bw, int bh) {
        int dx = Math.abs(x - floatTouchDownX);
        int dy = Math.abs(y - floatTouchDownY);
        if (dx > 100 || dy > 100) {
            if (floatMenu != null) {
                floatMenu.setTouchDown(false);
            }
        }

        // -1: outside on both axes, 2: x outside, 1: y outside, 0: inside
        if (((x < 0 || x > sessionViewRoot.getWidth() - bw) && (y < 0 || y > sessionViewRoot.getHeight() - bh))) {
            // Example with a 1080 × 2268 session view and bw = bh = 100: x 1000 with y 500 gives
            // 2, and x 1000 with y 2200 gives -1.
            return -1;
        } else if (x < 0 || x > sessionViewRoot.getWidth() - bw) {
            return 2;
        } else if (y < 0 || y > sessionViewRoot.getHeight() - bh) {
            return 1;
        }

        return 0;
    }

    /**
     * This snaps the float bar to whichever half holds x. In dual-panel mode the target lies in
     * the margin between frameViewRoot and sessionViewRoot. With widths 2000 and 1600 on the right
     * side, no dualMargin gives 1600 + 400/2 = 1800, dualMargin with isRotation270 gives 1600 + 300 =
     * 1900, and dualMargin alone gives 1600.
     */
    public void updateRotation(int x, int y) {
        int pos = Math.max(0, Math.min(y, sessionViewRoot.getHeight()));

        if (x >= sessionViewRoot.getWidth() / 2) {
            floatMenu.setAngleRange(90, 270);
            if (dualPanelMode && frameViewRoot != null) {
                if (isNotchScreen) {
                    if (isRotation270) {
                        float x2 = sessionViewRoot.getWidth() + 3 * (frameViewRoot.getWidth() - sessionViewRoot.getWidth()) / 4;
                        floatBar.animateX((int) x2);

                    } else {
                        floatBar.animateX(sessionViewRoot.getWidth());
                    }
                } else {
                    float x2 = sessionViewRoot.getWidth() + (frameViewRoot.getWidth() - sessionViewRoot.getWidth()) / 2;
                    floatBar.animateX((int) x2);
                }
            } else {
                floatBar.animateToEdge(sessionViewRoot.getWidth());
            }

        } else {
            floatMenu.setAngleRange(-90, 90);
            if (dualPanelMode && frameViewRoot != null) {

                // Left-side targets for the same widths are 200 without dualMargin, 300 with
                // isRotation270, and otherwise 0. The width difference is divided as an int before it
                // becomes a float.
                float x2 = 0;
                if (!isNotchScreen) {
                    x2 = (frameViewRoot.getWidth() - sessionViewRoot.getWidth()) / 2;
                } else if (isRotation270) {
                    x2 = 3 * (frameViewRoot.getWidth() - sessionViewRoot.getWidth()) / 4;
                }
                FrameLayout floatBarItemView = floatBar;
                // Animation time is a third of the distance in ms; moving 900 px takes 300 ms.
                int duration = Math.abs((int) (x2 - floatBarItemView.getX()) / 3);
                ObjectAnimator animX = ObjectAnimator.ofFloat(floatBarItemView, "X", x2);
                animX.setDuration(duration);
                animX.start();
            } else {
                floatBar.animateX(0);
            }

        }
        if (floatMenu != null && latencyIndicator != null) {
            if (!floatMenu.isExpanded() && !floatMenu.isAnimating()) {
                latencyIndicator.setBackground(getResources().getDrawable(R.drawable.float_center));
            }
        }
    }

    public void onTouchDown(int x, int y) {
        // The touch-down point is kept for getTouchRegion's drift check.
        floatTouchDownX = x;
        floatTouchDownY = y;
        if (floatMenu != null) {
            floatMenu.setTouchDown(true);
            // With the menu open, no background change or broadcast happens.
            if (floatMenu.isExpanded()) {
                return;
            }
        }

        latencyIndicator.setBackground(getResources().getDrawable(R.drawable.float_center_touch));
        if (DeviceIdUtils.isPcCastModeEnabled(this)) {
            Log.i("VmAct", "sendBroadcast showPCTopBar");
            Intent intent = new Intent();
            intent.setAction("com.huawei.desktop.systemui.show.topbar");
            sendBroadcast(intent);
        }
    }

    public void onPrinterData(int dataLen, byte[] data) {
        // Data arriving before setPrintJobInfo has created a job is dropped.
        Log.i("VmAct", "onSetPrinterBuffer begin... dataLen=" + dataLen);
        PrintJobInfo printer = this.printJobInfo;
        if (printer == null) {
            return;
        }
        printer.write(data, dataLen, printCallback);
    }

    public void onKeyboardReady(long surfaceId) {
        // From now on typed characters may go as unicode, and backspace goes through the session.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                editTextView.enableDeleteViaSession();
                focusRequested = true;
            }
        });
    }

    public void setFullScreenVideo(boolean enabled) {
        // Read only when setupVmView creates the surface.
        Log.i("VmAct", "setFullSrnVideoFlag" + enabled);
        fullScreenVideoFlag = enabled;
    }

    public void onFullScreenChanged(final long surfaceId, final int enabled) {
        // enabled 1 lets server gestures take over; updateScrollState applies it to the scroll
        // view and the surface.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraFullScreen = enabled == 1;
                updateScrollState();
            }
        });
    }

    public void updateSurfaceSize(long surfaceId, final int width, final int height, final int left, final int top) {
        // Posted scrollToCenter with (width, height, left, top) as its (x, y, width, height).
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollToCenter(VmActivity.this, width, height, left, top);
            }
        });
    }

    public void addTextWaterMask(long surfaceId, final int top, final int left, final int textWidth,
        final int textHeight, final double alpha, final String waterText) {
        // Posted to the UI thread; ignored until a watermark view exists.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (waterMaskView == null) {
                    Log.v("VmAct", "addTextWaterMask: mWaterMaskView is null.");
                    return;
                }
                addWatermarkText(VmActivity.this, top, left, textWidth, textHeight, alpha, waterText);
            }
        });
    }

    public void onVideoSurfaceReady(long surfaceId, final int width, final int height, final int left, final int top,
        final boolean isSame) {
        // The calling thread gets display priority until releaseMainSurface lowers it again.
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
        // The outcome is handled by CameraPermissionHandler.
        PermissionRequester.requestPermission(this, "android.permission.CAMERA", null, new CameraPermissionHandler());
        Log.i("VmAct", "onEnumCameraList end.");
    }

    public void showBitmap(final Bitmap bitmap, final int width, final int height, final boolean visible) {
        // The cursor image is applied on the UI thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                bitmapView.setBitmap(bitmap, width, height, visible);
            }
        });
    }

    public void onSessionDisconnected() {
        // Posted to the UI thread; recreates the watermark view.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateWatermask(VmActivity.this);
            }
        });
    }

    public void updateTrackerInfo(final int hardwareAccelerated, final int codecType, final int stripeInfo,
        final int frameIndex, final long decodeTime, final long conversionTime, final int width, final int height) {

        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // The overlay is inflated once; later calls only update its text and bars.
                if (isMouseHover == false) {
                    isMouseHover = true;

                    LayoutInflater inflater = getLayoutInflater();
                    View tracker = inflater.inflate(R.layout.tracker, null);
                    statusText = (TextView) tracker.findViewById(R.id.status);
                    loadingBar = (ProgressBar) tracker.findViewById(R.id.tracker);
                    sessionViewRoot.addView(tracker);
                    try {
                        PackageManager manager = getPackageManager();
                        PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                        // The version name, or an empty string if the package lookup fails, ends
                        // every tracker line.
                        pendingVmUrl = info.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        pendingVmUrl = "";
                    }
                }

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

                // Times are divided by 1000 for display: decode 12500 and conversion 3000 show as
                // DEC 12.50, CSC 3.00 and TOTAL 15.50.
                if (statusText != null) {
                    statusText.setText(String.format(Locale.ENGLISH,
                        "%s %s PKT %6d REF %d DEC %5.2f CSC %5.2f TOTAL %5.2f @ %-4dx%4d v%s", decoderName, codecName,
                        stripeInfo, frameIndex, decodeTime / 1000.0, conversionTime / 1000.0,
                        (decodeTime + conversionTime) / 1000.0, width, height, pendingVmUrl));
                }
                if (loadingBar != null) {
                    // The same example sets the secondary progress to 155 and the progress to 125.
                    loadingBar.setSecondaryProgress((int) (decodeTime + conversionTime) / 100);
                    loadingBar.setProgress((int) (decodeTime) / 100);
                }

            }
        });
    }

    public void onFloatMenuClick(int itemId) {
        // Disconnect and settings clicks stop onMenuClosed from recapturing the pointer.
        if ( (itemId == R.id.float_menu_disconnect) || (itemId == R.id.float_menu_settings) )
        {
            gestureEnableFlag = false;
        }

        // The menu closes before the 300 ms debounce, so a fast second click still closes it but
        // does nothing else.
        floatMenu.close(true);
        latencyIndicator.setBackground(getResources().getDrawable(R.drawable.float_center));
        long time = System.currentTimeMillis();
        if (time - lastBackTime < 300) {
            return;
        }
        lastBackTime = time;
        if (itemId == R.id.float_menu_kb) {
            changeSystemKeyboard(false);
        } else if (itemId == R.id.float_menu_settings) {
            reqSettings();
        } else if (itemId == R.id.float_menu_net) {
            latencyIndicator.toggleVisibility();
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

    public int getKeyboardHeightDiff() {
        // Real screen height minus usable height, for example 2400 - 2268 = 132.
        return mFullScreenUtils.getRealScreenHeight() - mFullScreenUtils.getScreenHeight();
    }

    @Override
    public String getKeyName(int key) {
        switch (key) {
            case 1:
                return sessionReady ? "ready" : "not ready";
            case 2:
                return fpsView.isShowFps() ? "1" : "0";
            case 5:
                return "todo";
            default:
                return "invalid_value";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1 returns from the key settings screen: the bar keys are reloaded and the keyboard is
        // shown with forced show. 2 returns from session settings.
        if (requestCode == 1) {
            extendKeyBar.reloadKeys(SessionType.isSessionTypeApp());
            changeSystemKeyboard(true);
        } else if (requestCode == 2) {
            Log.i("VmAct", "Recv REQ_SESSION_SETTINGS");
            reloadHdpSettings();
        } else if (requestCode == 3) {
            // 3 returns a storage grant: before API 28 the proxy handles the intent, later the
            // granted URI is added.
            if (Build.VERSION.SDK_INT < 28) {
                fileRedirProxy.handlePermissionIntent(this, data);
            } else if (data != null) {
                StorageInfo.addStorage(data.getData());
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Before API 28, or without insets or a cutout, the screen counts as having no notch.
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
                        // Checked bottom, top, right, left; the last non-zero inset wins, so a top
                        // inset of 80 with all others 0 gives 80.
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

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Runs instead of a restart on configuration changes. It closes the control center, sets
        // configurationChanged for the layout listener, and hides the keyboard on an orientation
        // change.
        super.onConfigurationChanged(configuration);
        Log.v("VmAct", "[solution] onConfigurationChanged");
        updateKeyboardMapper();
        // In either PC mode the requested orientation is set back to
        // SCREEN_ORIENTATION_UNSPECIFIED.
        if (isPadPcMode || isPhonePcMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        hideControlCenter();
        // The layout listener sees this and starts the layout timer, which clears it again.
        configurationChanged = true;
        // A keyboard that is up is hidden before the new orientation is recorded.
        if (currentOrientation != configuration.orientation) {
            if (isLayoutPending) {
                hideSystemKeyboard();
            }
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
                Log.v("VmAct", "Configuration changed! current: ORIENTATION_LANDSCAPE");
            } else {
                currentOrientation = Configuration.ORIENTATION_PORTRAIT;
                Log.v("VmAct", "Configuration changed! current: ORIENTATION_PORTRAIT");
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.v("VmAct", "onCreate start");
        // Read first, because every dp conversion below depends on it.
        density = getResources().getDisplayMetrics().density;
        if (getIntent() == null) {
            finish();
            return;
        }
        // A state saved by another process means the original process was killed
        if (bundle != null) {
            int myPid = android.os.Process.myPid();
            int savedPid = bundle.getInt("key_save_process_id", -1);
            if (savedPid != -1 && savedPid != myPid) {
                Log.i("VmAct", "hdp process was killed, exit");
                finish();
                return;
            }
        }
        // The intent extras serve as savedState and supply the SBC flags, access mode and UI style
        // below.
        savedState = getIntent().getExtras();
        this.mHwCloudParam = (HwCloudParam) getIntent().getParcelableExtra("extra_hw_cloud_param");
        sessionTag = getIntent().getStringExtra("token_id");
        mSessionId = getIntent().getStringExtra("server_url");
        Bundle extras = savedState;
        if (extras != null) {
            isSbcStarted = extras.getBoolean("sbc_instance_start");
            isBackToSbc = savedState.getBoolean("back_to_sbc");
            // A missing "cloud_login_mode" gives 0, replacing the field default 1000.
            mAccessMode = savedState.getInt("cloud_login_mode", 0);
            HwCloudParam cloudParam = this.mHwCloudParam;
            if (cloudParam != null) {
                sessionMode = cloudParam.uiStyle;
                appCenterMode = cloudParam.getHasApp();
            }
            Log.i("VmAct",
                    ErrorLogUtil.newBuilder("mSbcStarted: ").append(isSbcStarted).append(" mIsBackToSbc: ").append(isBackToSbc)
                    .append(", mAccessMode: ").append(mAccessMode).append(", mUiStyle:").append(sessionMode).toString());
        }
        KmcEncrypter.initEncrypter(getApplicationContext().getFilesDir().getAbsolutePath());
        if (sessionMode == 1) {
            // Style 1 keeps the token fresh while the session runs; onDestroy stops it.
            VmListManager.getInstance(this).startTokenUpdate(mSessionId, sessionTag);
        }
        Intent intent = new Intent(this, VmService.class);
        intent.setAction(VmService.class.getName());
        // Flag 1 is BIND_AUTO_CREATE. The result is kept so that onDestroy unbinds only a bind
        // that succeeded.
        serviceBindRequested = bindService(intent, serviceConnection, 1);
        fileRedirProxy = FdRedirProxy.getInstance(getApplication());
        setDefaultKeyMode(0);
        uiHandler = new Handler();
        // Layout settle timer: id 1, 200 ms.
        layoutTimer = new TimerHandler(this, 200L, 1);
        // Settings are loaded before the views so that keep-screen-on, cursor and keyboard options
        // apply as they are built.
        loadHdpSettings();
        getWindow().getDecorView().setBackgroundResource(android.R.color.black);
        setContentView(R.layout.activity_session);
        frameViewRoot = (FrameLayout) findViewById(R.id.frameViewRoot);
        // The content root takes focus without the default highlight, so key events reach the
        // activity.
        View childAt = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (childAt != null) {
            childAt.setFocusable(true);
            childAt.setFocusableInTouchMode(true);
            childAt.requestFocus();
            childAt.requestFocusFromTouch();
            childAt.setDefaultFocusHighlightEnabled(false);
        }
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        (sessionViewRoot = (FrameLayout) findViewById(R.id.sessionViewRoot)).setFocusable(true);
        // Needs sessionViewRoot, which was looked up on the line above.
        updateScreenLayout();
        ClipboardManager systemService = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager = systemService;
        if (systemService == null) {
            Log.e("VmAct", "mClipbardManager == null");
        } else {
            clipChangedListener = new ClipboardChangeListener();
            systemService.addPrimaryClipChangedListener(clipChangedListener);
        }
        keyboardPopup = new SoftKeyboardPopup(this);
        // The keyboard height popup is anchored after the first layout pass.
        sessionViewRoot.post(new Runnable() {
            @Override
            public void run() {
                VmActivity.this.keyboardPopup.showAtAnchor();
            }
        });
        orientationListener = new OrientationListener(this);
        // Tracks size changes of sessionViewRoot. With configurationChanged clear, growth resets
        // the keyboard layout. With it set, any size, position or window mode change re-fits the
        // float UI and, in some modes, starts the layout timer.
        sessionViewRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastWidth = 0;
            private int lastHeight = 0;
            private int lastLeft = 0;
            private boolean lastWindowMode = DeviceIdUtils.isLargeScreen(VmActivity.this);

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                VmActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // Until a mouse is used, the cursor is recentred whenever the root changes size.
                if ((lastWidth != VmActivity.this.sessionViewRoot.getWidth()
                        || lastHeight != VmActivity.this.sessionViewRoot.getHeight()) && !VmActivity.this.mouseUsed) {
                    VmActivity.this.bitmapView.setPosition(VmActivity.this.sessionViewRoot.getWidth() / 2,
                            VmActivity.this.sessionViewRoot.getHeight() / 2);
                }
                if (!VmActivity.this.configurationChanged && lastHeight < VmActivity.this.sessionViewRoot.getHeight()) {
                    VmActivity.resetLayoutAfterRotation(VmActivity.this);
                } else if (VmActivity.this.configurationChanged
                        && (lastWidth != VmActivity.this.sessionViewRoot.getWidth()
                        || lastHeight != VmActivity.this.sessionViewRoot.getHeight()
                        || lastLeft != VmActivity.this.sessionViewRoot.getLeft()
                        || lastWindowMode != DeviceIdUtils.isLargeScreen(VmActivity.this))) {
                    // The layout timer, which renegotiates the resolution, starts only in PC cast
                    // mode, with clipboard sync, or when the large-screen state flipped.
                    if ((DeviceIdUtils.isPcCastModeEnabled(VmActivity.this) || VmActivity.this.mApp.isClipboardSyncEnabled()
                            || lastWindowMode != DeviceIdUtils.isLargeScreen(VmActivity.this))
                            && !VmActivity.this.layoutTimer.isInTimer()) {
                        Log.v("VmAct", "[solution] startTimer");
                        VmActivity.this.layoutTimer.startTimer(false);
                        VmActivity.this.hideSystemKeyboard();
                    }
                    lastWindowMode = DeviceIdUtils.isLargeScreen(VmActivity.this);
                    if (VmActivity.this.floatMenu != null) {
                        if (VmActivity.this.floatMenu.isExpanded() && !VmActivity.this.isUserGuideShown()) {
                            VmActivity.this.floatMenu.close(false);
                        }
                        VmActivity.this.updateFloatingToolbarY(VmActivity.this.sessionViewRoot.getHeight() / 2.0F);
                        VmActivity.this.floatMenu.setAngleRange(90, 270);
                    }
                    if (VmActivity.this.sessionMode == 1 && VmActivity.this.fabButton != null) {
                        Log.i("VmAct", "float btn windows resize");
                        VmActivity.this.fabButton.updateScreenSize();
                    }
                    if (VmActivity.this.drawerLayout != null && VmActivity.this.appDrawerPanel != null
                            && VmActivity.this.drawerLayout.isDrawerVisible(VmActivity.this.appDrawerPanel)) {
                        VmActivity.this.drawerLayout.closeDrawer(VmActivity.this.appDrawerPanel);
                    }
                }
                // The current geometry is stored for the next comparison.
                lastLeft = VmActivity.this.sessionViewRoot.getLeft();
                lastWidth = VmActivity.this.sessionViewRoot.getWidth();
                lastHeight = VmActivity.this.sessionViewRoot.getHeight();
            }
        });
        sessionViewRoot.setKeepScreenOn(!autoLock);
        initAppMenu();
        (scrollView = (ScrollView2D) findViewById(R.id.sessionScrollView)).setScrollEnabled(true);
        scrollView.requestFocus();
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                VmActivity.this.scrollView.getWindowVisibleDisplayFrame(rect);
                int height = VmActivity.this.scrollView.getRootView().getHeight();
                // The soft keyboard covers more than a third of the screen
                if (height - rect.bottom > height / 3) {
                    // Asks the session with request 0; a caret below the visible bottom scrolls
                    // into view at the stored caret x.
                    SessionState.getInstance().requestCareInfo(0);
                    if (VmActivity.this.caretY > rect.bottom) {
                        VmActivity.this.scrollView.scrollTo(VmActivity.this.caretX, rect.bottom);
                    }
                    VmActivity.this.caretX = 0;
                    VmActivity.this.caretY = 0;
                }
            }
        });
        updateScrollState();
        HdpSurfaceView surfaceView = this.surfaceView;
        if (surfaceView != null) {
            surfaceView.setMouseEnabled(gestureOptimize);
        }
        // One TouchGestureListener serves both the surface (via setupVmView) and the gesture
        // layer.
        eventListener = new TouchGestureListener();
        gestureHandler = new GestureHandler(this);
        // MATCH_PARENT in both directions with Gravity.FILL, so the gesture layer covers the whole
        // session root.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL);
        gestureHandler.setLayoutParams(params);
        gestureHandler.setGestureCallback(eventListener);
        sessionViewRoot.addView(gestureHandler);
        (keyboardMapper = new KeyboardMapper()).initKeyTables();
        updateKeyboardMapper();
        (extendKeyBar = new ExtendKeyBar(this)).setListener(keyBarListener = new KeyBarListener());
        extendKeyBar.reloadKeys(SessionType.isSessionTypeApp());
        sessionViewRoot.addView(extendKeyBar);
        (screenFrame = (SrFrameLayout) findViewById(R.id.content)).setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent event) {
                if (event.getDeviceId() > 0) {
                    int deviceId = event.getDeviceId();
                    if (VmActivity.this.deviceEnabledMap.get(deviceId) == null) {
                        VmActivity.this.deviceEnabledMap.put(deviceId, Boolean.TRUE);
                        VmActivity.this.bitmapView.addFlags(2);
                    }
                }
                VmActivity.this.screenFrame.removeFlags(4);
                VmActivity.this.bitmapView.removeFlags(4);
                VmActivity.this.bitmapView.removeFlags(8);
                VmActivity.this.mouseUsed = true;
                VmActivity.handleMouseEvent(VmActivity.this, event);
                return false;
            }
        });
        // Mouse touches on the frame feed handleMouseEvent; other touches only clear the flags.
        // Both return false so the views below still get the event.
        screenFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                VmActivity.this.mouseTouching = false;
                // Only mouse events are handled here
                if ((event.getSource() & InputDevice.SOURCE_MOUSE) != InputDevice.SOURCE_MOUSE) {
                    VmActivity.this.screenFrame.removeFlags(4);
                    VmActivity.this.bitmapView.removeFlags(4);
                    VmActivity.this.bitmapView.removeFlags(8);
                    return false;
                }
                VmActivity.this.updateGestureHelp(false);
                VmActivity.this.mouseTouching = true;
                VmActivity.this.mouseUsed = true;
                VmActivity.handleMouseEvent(VmActivity.this, event);
                return false;
            }
        });
        screenFrame.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View view, MotionEvent event) {
                if ((event.getSource() & InputDevice.SOURCE_MOUSE) != InputDevice.SOURCE_MOUSE) {
                    return false;
                }
                // Only ACTION_SCROLL from a mouse is handled here; every other generic motion is
                // passed on.
                if (event.getAction() != MotionEvent.ACTION_SCROLL) {
                    return false;
                }
                VmActivity.this.mouseX = event.getX();
                VmActivity.this.mouseY = event.getY();
                float x = VmActivity.this.mouseX + VmActivity.this.scrollView.getScrollX();
                float y = VmActivity.this.mouseY + VmActivity.this.scrollView.getScrollY();
                // Only the sign of the vertical scroll axis is used: each event sends exactly one
                // step of 120 up or -120 down, whatever its size. A sideways-only scroll sends none.
                int wheelDelta = event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0.0F ? 120 : -120;
                if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) != 0.0F) {
                    VmActivity.this.keyboardMapper.sendMouseEvent(8, 0, x, y, wheelDelta);
                }
                VmActivity.this.mouseX = -1.0F;
                VmActivity.this.mouseY = -1.0F;
                return true;
            }
        });
        // Scrolls the session while the mouse is held near an edge of the view
        edgeScrollTimer = new Timer();
        edgeScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (VmActivity.this.mouseX != -1.0F && VmActivity.this.mouseY != -1.0F) {
                            if (VmActivity.this.mouseTouching && VmActivity.this.surfaceView != null) {
                                boolean scrolled = false;
                                if (VmActivity.this.mouseX < VmActivity.dpToPx(4.0F) && VmActivity.this.scrollView.getScrollX() > 0) {
                                    VmActivity.this.scrollView.scrollBy(-30, 0);
                                    scrolled = true;
                                }
                                if (VmActivity.this.screenFrame.getWidth() - VmActivity.this.mouseX < VmActivity.dpToPx(4.0F)) {
                                    int scrollX = VmActivity.this.scrollView.getScrollX();
                                    if (VmActivity.this.scrollView.getWidth() + scrollX != VmActivity.this.surfaceView.getWidth()) {
                                        VmActivity.this.scrollView.scrollBy(30, 0);
                                        scrolled = true;
                                    }
                                }
                                if (VmActivity.this.mouseY < VmActivity.dpToPx(4.0F) && VmActivity.this.scrollView.getScrollY() > 0) {
                                    VmActivity.this.scrollView.scrollBy(0, -30);
                                    scrolled = true;
                                }
                                if (VmActivity.this.screenFrame.getHeight() - VmActivity.this.mouseY < VmActivity.dpToPx(4.0F)) {
                                    int scrollY = VmActivity.this.scrollView.getScrollY();
                                    if (VmActivity.this.scrollView.getHeight() + scrollY != VmActivity.this.surfaceView.getHeight()) {
                                        VmActivity.this.scrollView.scrollBy(0, 30);
                                        scrolled = true;
                                    }
                                }
                                if (scrolled) {
                                    return;
                                }
                            }
                            VmActivity.this.mouseX = -1.0F;
                            VmActivity.this.mouseY = -1.0F;
                        }
                    }
                });
            }
        }, 30L, 30L);
        bitmapView = new PointerView(this);
        ((FrameLayout) findViewById(R.id.sessionTouchPadView)).addView(bitmapView);
        bitmapView.setUseSecondary(serverCursor);
        SharedPreferences preferences = DeviceIdUtils.getPreferences(this, "WIActivityShared");
        HDPSettings.Id touchpadModeId = HDPSettings.Id.ID_TOUCHPAD_MODE;
        // Touch pad mode comes back from the stored preference.
        if (isTouchPadMode = preferences.getBoolean("ID_TOUCHPAD_MODE", false)) {
            bitmapView.addFlags(1);
        } else {
            bitmapView.removeFlags(1);
        }
        // The restored mode also stops the scroll view from panning on one-finger moves.
        scrollView.touchPadMode = isTouchPadMode;
        (editTextView = (EditTextView) findViewById(R.id.sessionEditText)).setVisibility(View.INVISIBLE);
        editTextView.setTextListener(this);
        editTextView.setUseSessionBackspace(unicodeKb);
        // Style 1 builds the fab list: SBC apps get [home, sbcApps, ...] with sbcApps selected, a
        // VDI app center adds its icon, and all get cursor or touch, keyboard and more.
        if (sessionMode == 1) {
            Log.i("VmAct", "Begin init new suspension sphere!");
            fabButton = (HwFab) findViewById(R.id.fab);
            ArrayList<Integer> list = new ArrayList<>();
            if (SessionType.getSessionType() == SessionType.SESSION_SBC_APP) {
                list.add(R.drawable.float_home);
                int sbcAppsIcon = R.drawable.float_sbc_apps;
                list.add(sbcAppsIcon);
                fabButton.setSelectedIndex(list.indexOf(sbcAppsIcon));
            }
            if (SessionType.getSessionType() == SessionType.SESSION_VDI && appCenterConnected && appCenterMode == 1) {
                Log.i("VmAct", "---init app center icon---");
                int vdiAppIcon = R.drawable.float_vdi_app;
                list.add(vdiAppIcon);
                fabButton.setSelectedIndex(list.indexOf(vdiAppIcon));
            }
            if (isTouchPadMode) {
                list.add(R.drawable.circle_touch);
            } else {
                list.add(R.drawable.circle_cursor);
            }
            list.add(R.drawable.circle_keyboard);
            list.add(R.drawable.circle_more);
            fabButton.setMenuIcons(list);
            fabButton.setListener(new HwFabActionListener(this));
            fabButton.setOnHoverListener(new WindowHoverListener(this));
        } else {
            initFloatSphere();
        }
        if (!isBackToSbc) {
            SessionState.getInstance().clearLastBitmap();
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            currentOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // Pad PC mode is checked first; phone PC mode is read only when pad PC mode is off.
        isPadPcMode = DeviceIdUtils.isPadPcModeEnabled();
        Log.v("VmAct", ErrorLogUtil.newBuilder("IsPadPcMode: ").append(isPadPcMode).toString());
        if (!isPadPcMode) {
            isPhonePcMode = DeviceIdUtils.isPcCastModeEnabled(this);
            Log.v("VmAct", ErrorLogUtil.newBuilder("IsPhonePcMode: ").append(isPhonePcMode).toString());
        }
        NetworkStateReceiver.addListener(this);
        fpsView = (FpsView) findViewById(R.id.fpsview);
        applyDisplaySettings();
        // From here on SessionState callbacks reach this activity.
        SessionState.getInstance().setUIListener(this);
        SessionState.getInstance().setCameraListener(this);
        SessionState.getInstance().setPrinterListener(this);
        SessionState.getInstance().setCursorListener(this);
        SessionState.getInstance().setWaterMaskListener(this);
        SessionState.getInstance().setUIExtMountPathListener(this);
        SessionState.getInstance().setUIsetClipboardListener(this);
        SessionState.getInstance().setRemoteAppListener(this);
        (inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE)).registerInputDeviceListener(inputDeviceListener, new Handler());
        // SBC-started sessions skip the storage permission flow.
        if (!isSbcStarted) {
            startSession();
        }
        new Thread(new BackgroundQuitWatcher(this)).start();
        // Capture works on frameViewRoot; captured events go to CapturedPointerHandler.
        pointerCaptureManager = new PointerCaptureManager(frameViewRoot);
        frameViewRoot.setOnCapturedPointerListener(new CapturedPointerHandler(this));
        // Gaining focus requests capture unless the control center is up, and losing it releases
        // capture.
        frameViewRoot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Log.i("VmAct", "onFocusChange, hasFocus: " + hasFocus);
                if (hasFocus) {
                    if (!VmActivity.this.controlCenterShown) {
                        VmActivity.this.updateCaptureMode();
                    }
                } else {
                    VmActivity.this.updateGestureMode();
                }
            }
        });
        waterMaskFrame = (FrameLayout) findViewById(R.id.watermaskview);
        Log.i("VmAct", "initVirtualKeyboard begin.");
        // The virtual keyboard is initialised on screenFrame for the session user.
        VirtualKeyHandler virtualKeyHandler = new VirtualKeyHandler(this);
        (virtualKeyboardManager = HwVirtualKeyBoardManager.getInstance()).setVirtualKeyListener(virtualKeyHandler);
        virtualKeyboardManager.init(this, screenFrame, mApp.getSessionUserId());
        Log.i("VmAct", "onCreate end.");
    }

    /**
     * Teardown in order: popups, service activity, keyboard manager, guard, the service bind,
     * printer, keyboard popup, orientation and input listeners, edge timer, clipboard listener,
     * login timer, token updates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy begin.");
        if (appListPopup != null && appListPopup.isShowing()) {
            appListPopup.dismiss();
        }
        if (vmService != null) {
            vmService.setSessionActive(false);
        }
        if (virtualKeyboardManager != null) {
            virtualKeyboardManager.onDestroy();
            virtualKeyboardManager = null;
        }
        stopSessionGuard();
        // A bind that succeeded is undone here whether or not the service has connected yet.
        if (serviceBindRequested) {
            // The service is stopped unless the user left for the control center list; its
            // protocol is first given sessionReady for background mode.
            if (vmService != null && !appListOpen) {
                VmOperateApi monitor = vmService.protocol;
                if (monitor != null) {
                    monitor.setBackgroundMode(sessionReady);
                }
                vmService.stopSelf();
            }
            isServiceBound = false;
            serviceBindRequested = false;
            unbindService(serviceConnection);
        }
        // Only PrinterManager has destroy work.
        if (printCallback != null && printCallback instanceof PrinterManager) {
            ((PrinterManager) printCallback).handleDestroy();
        }
        if (keyboardPopup != null) {
            keyboardPopup.destroy();
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (inputManager != null) {
            inputManager.unregisterInputDeviceListener(inputDeviceListener);
        }
        // The edge scroll timer thread would otherwise keep posting to this activity.
        if (edgeScrollTimer != null) {
            edgeScrollTimer.cancel();
        }
        if (clipChangedListener != null) {
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipChangedListener);
        }
        if (exitTimer != null && exitTimer.isInTimer()) {
            exitTimer.stopTimer();
        }
        VmListManager.getInstance(this).stopTokenUpdate();
    }

    /**
     * Long presses are consumed after the default handling.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        super.onKeyLongPress(keyCode, event);
        return true;
    }

    /**
     * Only the first character of a multi-character event is sent; "ab" sends 'a'.
     */
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        String chars = event.getCharacters();
        if (chars != null) {
            keyboardMapper.sendChar(chars.charAt(0));
        }
        return true;
    }

    /**
     * Shortcuts are consumed after the default handling.
     */
    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        super.onKeyShortcut(keyCode, event);
        return true;
    }

    /**
     * Leaving the foreground: finishing is deferred, the server is told the window is hidden
     * (once), the network receiver and keyboard listener are dropped, and the keyboard is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause begin.");

        // Use a fade transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // From now on finishes are recorded in finishOnResume instead of being performed.
        fileRedirEnabled = false;

        if (!dragEnabled) {
            SessionState.getInstance().sendWindowStatusToServer(false);
            dragEnabled = true;
        }

        unregisterReceiver(connectivityReceiver);
        hideSystemKeyboard();

        // Keyboard height reports stop until onResume sets the listener again.
        keyboardPopup.setKeyboardListener(null);
        fileRedirProxy.unregisterMediaReceiver(this);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.i(TAG, "onPointerCaptureChanged: " + hasCapture);
        // Gaining capture closes an open float menu.
        if (hasCapture) {
            if ((floatMenu != null) && (floatMenu.isExpanded())) {
                floatMenu.close(true);
            }
        } else {
            // Losing capture always clears floatBarDragging; the pointer capture manager is told of
            // the new state either way.
            floatBarDragging = false;
        }
        if (pointerCaptureManager != null) {
            pointerCaptureManager.setCapturedPointer(hasCapture);
        }
    }

    /**
     * Returning to the foreground: any owed finish is performed, orientation and receivers are
     * restored, gamepad states are rebuilt, and restoreFromWi runs after 500 ms.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "VmActivity onResume! mIsWndHidden: " + dragEnabled);
        if (vmService != null) {
            // The session stays inactive while state 7 is in effect.
            vmService.setSessionActive(!isGuideShown);
        }
        fileRedirEnabled = true;

        // A finish owed from the background is performed now with the token result.
        if (finishOnResume) {
            setTokenResult();
            finish();
        }

        // Update display orientation
        updateOrientation();

        // Network changes feed NetworkStateReceiver; onPause unregisters it.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, intentFilter); // for network state monitoring

        keyboardPopup.setKeyboardListener(this);

        fileRedirProxy.resetClassifyDone();
        fileRedirProxy.registerMediaReceiver(this);

        updateFloatKeyboardButton();

        updateKeyboardMapper();

        // reset gamepad states
        gamepadStates.clear();
        if (inputManager == null) {
            Log.i(TAG, "[JS]mInputManager is null");
        } else {
            int[] deviceIds = inputManager.getInputDeviceIds();
            for (int deviceId : deviceIds) {
                int sources = inputManager.getInputDevice(deviceId).getSources();
                if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                    getOrCreateInputSource(deviceId);
                }
            }
        }
        // D-pad masks are zeroed, so no held D-pad from before the pause blocks stick events in
        // onMotionEvent.
        int size = gamepadStates.size();
        for (int i = 0; i < size; i++) {
            final GamepadState source = gamepadStates.valueAt(i);
            if (source != null) {
                source.buttonMask = 0;
            }
        }

        // Delayed 500 ms, after the resume work above has taken effect.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreFromWi(VmActivity.this);
            }
        }, 500L);
    }

    /**
     * Saves the id of the current process.
     *
     * @param outStates The stored states
     */
    @Override
    protected void onSaveInstanceState(Bundle outStates) {
        // onCreate compares this pid with its own and finishes when they differ.
        outStates.putInt(KEY_SAVE_PROCESS_ID, android.os.Process.myPid());
        super.onSaveInstanceState(outStates);
        Log.i(TAG, "save currentProcessId");
    }

    /**
     * The session is marked inactive while stopped; onResume marks it active again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (vmService != null) {
            vmService.setSessionActive(false);
        }
    }

    /**
     * Handles alarm events
     *
     * @param timerID - The id of timer who notifies
     */
    @Override
    public void onTimeOut(final int timerID) {
        // Timer events arrive off the UI thread; cases that touch views post to uiHandler.
        switch (timerID) {
            case 2:
                // The connect guard expired: the dialog closes and the activity finishes, or the
                // finish waits for the next resume.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSessionGuard();

                        if (fileRedirEnabled) {
                            setTokenResult();
                            finish();
                        } else {
                            finishOnResume = true;
                        }
                    }
                });
                break;
            case 4: // login timer
                // The login time is up: the prompt exits after OK or after 60 s.
                Log.i(TAG, "Recv TIMER_ID_LOGIN msg.");
                showPromptDialog(getResources().getString(R.string.tryuse_timeout), true);
                break;
            case 3: // app list timer
                // Refreshes the app menu with the current lists.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (appMenuFragment != null) {
                            appMenuFragment.updateMenuData(appList, recentAppList);
                        }
                    }
                });
                break;
            case 1: // layout timer
                // Layout settle: zoom back to the minimum, recompute layout and resolution, send
                // them, and rebuild the menu.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG, "[solution] TIMER_ID_LAYOUT onTimeOut");
                        configurationChanged = false;
                        VmActivity.commitZoomScale(VmActivity.this);
                        updateScreenLayout();
                        loadScreenResolution();
                        onResolutionChanged(resolutionWidth, resolutionHeight);
                        initAppMenu();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Handles touch event from the Android system.
     *
     * @param ev - The touch event
     * @return true if the event has been handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the app drawer is open, touches go only to the default handling.
        if (drawerOpen) {
            return super.onTouchEvent(ev);
        }

        final int action = ev.getActionMasked();
        // Only events that reach the activity unconsumed arrive here; every non-move event not
        // from a mouse is sent with its action code and the primary button.
        if (action != MotionEvent.ACTION_MOVE && (ev.getSource() != InputDevice.SOURCE_MOUSE)) {
            float x = ev.getX();
            float y = ev.getY();
            keyboardMapper.handleTouchEvent(action, MotionEvent.BUTTON_PRIMARY, x, y, 0);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hide the system bars again once the window has focus.
        if (hasFocus) {
            mFullScreenUtils.hideStatusOrNavigationBar();
        }
        // The guide mask is cleared on every focus change.
        if (userGuideView != null) {
            userGuideView.clearMask();
        }
        Log.i(TAG, "onWindowFocusChanged: hasFocus: " + hasFocus);
        // With focus, capture is requested unless the guide is pending, the control center is up
        // or the fab is expanded. Without focus, capture is released.
        if (hasFocus) {
            if (shouldShowGuideView() && !gestureEnabled) {
                // The guide view is pending; keep the current mode.
            } else if (!controlCenterShown && !(fabButton != null && fabButton.expanded)) {
                updateCaptureMode();
            }
        } else {
            updateGestureMode();
        }
    }

    /**
     * Stores the session id of the current application.
     *
     * @param appSessionId - The session ID of the application in the virtual machine.
     */
    @Override
    public void onSessionIdChanged(final String appSessionId) {
        // exitVm returns this as "vm_sid"; dialogs clear it.
        currentAppName = appSessionId;
    }

    /**
     * These requests only mark isRestarted here; reloadHdpSettings clears it.
     */
    protected void reqAdvancedSetting() {
        Log.i(TAG, "Start advanced setting activity.");
        isRestarted = true;
    }

    protected void reqHelpSupport() {
        Log.i(TAG, "Start help and support activity.");
        isRestarted = true;
    }

    protected void reqSettings() {
        Log.i(TAG, "Start vm setting activity.");
        isRestarted = true;
    }

    /**
     * Show camera view to let client user see.
     *
     * @param camID - The ID of camera data server required client to open.
     */
    public void showCameraView(final int camID) {
        // Any earlier preview is removed first, and the new one uses the last size from
        // setCameraResolution.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout cameraLayout = findViewById(R.id.cameraLayout);
                cameraLayout.removeAllViews();
                CameraSurfaceView preview = new CameraSurfaceView(VmActivity.this, camID, cameraWidth, cameraHeight);
                cameraLayout.addView(preview);
            }
        });
    }

    /**
     * Shows the dialog that asks to confirm switching the VM.
     */
    @Override
    public void onCloudSessionReady() {
        // The previous dialog is replaced. OK exits without shutdown, and Cancel only clears the
        // session id.
        if (customDialog != null) {
            customDialog.dismiss();
        }

        CustomAlertDialog.DefaultDialog builder = new CustomAlertDialog.DefaultDialog(this);
        builder.setTitle(getString(R.string.confirm_switch_vm));
        builder.setMessage(getString(R.string.tips_msg_switch_vm));

        builder.setPositiveButton(getString(R.string.hdp_commons_ok), view -> exitVm(false));

        builder.setNegativeButton(getString(R.string.hdp_commons_cancel), view -> currentAppName = null);

        customDialog = builder.create();
        customDialog.setCancelable(false);
        customDialog.show();
    }

    public void reconnectSession() {
        // Posted to the UI thread; pauseWatermask shows the watermark.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                pauseWatermask(VmActivity.this);
            }
        });
    }

    public boolean isPointerCaptured() {
        // Returns whether the float menu is expanded; false in style 1, where it does not exist.
        if (floatMenu == null) {
            return false;
        }
        return floatMenu.isExpanded();
    }

    /**
     * Handles a change of the soft keyboard height.
     *
     * @param height - The current keyboard height, 0 when the keyboard is hidden.
     * @param orientation - Second value reported by the keyboard popup.
     */
    @Override
    public void onKeyboardChanged(int height, int orientation) {
        // The language info pending since the IME was opened is closed with 0 once the height is
        // 0.
        if (height == 0 && languageInfoPending) {
            SessionState.getInstance().sendLanguageInfo(0);
            languageInfoPending = false;
        }
        // The debounce below applies only on large screens without a navigation bar.
        boolean isFullScreen = mFullScreenUtils.hasNavigationBar();
        keyboardShowing = height > 0;
        keyboardHeight = height;
        // Large screens and above
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
            >= Configuration.SCREENLAYOUT_SIZE_LARGE && !isFullScreen) {
            // The report after a quick toggle always shows the bar, whatever its height.
            if (quickKeyboardToggle) {
                quickKeyboardToggle = false;
                keyBarListener.onKeyboardShown();
                mFullScreenUtils.clearLastVisibilityChangeTime();
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // A keyboard that appears within 300 ms of the last visibility change is deferred one
            // report; height 0 hides or resets the bar.
            if (height != 0 && currentTimeMillis - mFullScreenUtils.getLastVisibilityChangeTime() < 300L) {
                quickKeyboardToggle = true;
            } else if (height != 0) {
                keyBarListener.onKeyboardShown();
            } else {
                keyBarListener.onKeyboardHidden();
                if (!extendKeyBar.isPinned()) {
                    keyBarListener.resetPosition();
                }
            }
        } else if (height > 0) {
            keyBarListener.onKeyboardShown();
        } else {
            keyBarListener.onKeyboardHidden();
            if (!extendKeyBar.isPinned()) {
                keyBarListener.resetPosition();
            }
        }
        // Once the keyboard is gone, focus returns to frameViewRoot.
        if (height <= 0) {
            frameViewRoot.requestFocus();
        }
    }

    /**
     * Translate HDP Client mouse button flags into button code defined by HDP Server.
     *
     * @param state - Client mouse button flag.
     * @return Server mouse button flag.
     */
    final int toHwMouseButtons(int state) {
        // Android bits map to server bits: primary 0x01 to 1, secondary 0x02 or back 0x08 to 2,
        // tertiary 0x04 to 4. Back alone (0x08) gives 2.
        int hwButton = 0;
        if ((state & 0x01) != 0) {
            hwButton |= 1;
        }
        if ((state & 0x0A) != 0) {
            hwButton |= 2;
        }
        if ((state & 0x04) != 0) {
            hwButton |= 4;
        }
        return hwButton;
    }

    /**
     * Back is swallowed.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCustomProgressCancel() {
    }

    protected void reqReGetAccessToken() {
    }

    protected void updateGestureHelp(boolean south) {
    }

    protected void updateServerGesture(HDPSettings.Sym option, int value) {
    }

    /**
     * Joystick and D-pad state of one input device, plus the player slot it was given.
     */
    private class GamepadState {
        // Pressed D-pad buttons: 1 left, 2 right, 4 up, 8 down.
        private int buttonMask;

        /**
         * Set from the first motion event if getOrCreateInputSource found no device.
         */
        private InputDevice device = null;

        /**
         * Last D-pad key sent from the hat axes, or -1; a centred hat sends its release once.
         */
        private int hatXKey = -1;

        private int hatYKey = -1;

        /**
         * True after a left stick position was sent; when the stick centres, one centre event is
         * sent and the flag clears.
         */
        private boolean leftStickActive = false;

        private boolean rightStickActive = false;

        /**
         * The player slot from getOrCreateInputSource, which getPlayerIndex returns.
         */
        private final int deviceId;

        public GamepadState(int id) {
            deviceId = id;
        }

        // 1239 sends a joypad button, 1240 sends a stick position.
        private void processMotionEvent(MotionEvent event, int historyPos) {
            if (device == null) {
                device = event.getDevice();
            }

            // Each axis is read with its dead zone. Left stick X comes from AXIS_X; when that is
            // 0, AXIS_HAT_X gives D-pad left at -1 and right at 1.
            float leftX = getFilteredAxisValue(event, device, MotionEvent.AXIS_X, historyPos);
            getFilteredAxisValue(event, device, MotionEvent.AXIS_LTRIGGER, historyPos);
            getFilteredAxisValue(event, device, MotionEvent.AXIS_RTRIGGER, historyPos);
            int leftStickX = 0;
            int pressedJoypadKeyX = -1;
            if (leftX != 0) {
                leftStickX = (int) (leftX * 0xffff);
            } else {
                leftX = getFilteredAxisValue(event, device, MotionEvent.AXIS_HAT_X, historyPos);
                if (Float.compare(leftX, -1.0f) == 0) {
                    pressedJoypadKeyX = KeyEvent.KEYCODE_DPAD_LEFT;
                } else if (Float.compare(leftX, 1.0f) == 0) {
                    pressedJoypadKeyX = KeyEvent.KEYCODE_DPAD_RIGHT;
                }
            }

            int rightStickX = 0;
            // The right stick X (AXIS_Z) is read only when both the left stick X and the hat X
            // were 0.
            if (leftX == 0) {
                leftX = getFilteredAxisValue(event, device, MotionEvent.AXIS_Z, historyPos);
                rightStickX = (int) (leftX * 0xffff);
            }

            float leftY = getFilteredAxisValue(event, device, MotionEvent.AXIS_Y, historyPos);
            int leftStickY = 0;
            int pressedJoypadKeyY = -1;
            if (leftY != 0) {
                leftStickY = (int) (leftY * 0xffff);
            } else {
                leftY = getFilteredAxisValue(event, device, MotionEvent.AXIS_HAT_Y, historyPos);
                if (Float.compare(leftY, -1.0f) == 0) {
                    pressedJoypadKeyY = KeyEvent.KEYCODE_DPAD_UP;
                } else if (Float.compare(leftY, 1.0f) == 0) {
                    pressedJoypadKeyY = KeyEvent.KEYCODE_DPAD_DOWN;
                }
            }

            int rightStickY = 0;
            if (leftY == 0) {
                leftY = getFilteredAxisValue(event, device, MotionEvent.AXIS_RZ, historyPos);
                rightStickY = (int) (leftY * 0xffff);
            }

            // Hat keys take precedence: stick data is sent only in the branch where no hat key is
            // pressed.
            if (pressedJoypadKeyX != -1 && pressedJoypadKeyY == -1) {
                // The D-Pad left/right button was pressed.
                SessionState.getInstance().processJoyPadKey(1239, pressedJoypadKeyX, 255, 0, 0);
                hatXKey = pressedJoypadKeyX;
            } else if (pressedJoypadKeyX == -1 && pressedJoypadKeyY != -1) {
                // The D-Pad up/down button was pressed.
                SessionState.getInstance().processJoyPadKey(1239, pressedJoypadKeyY, 255, 0, 0);
                hatYKey = pressedJoypadKeyY;
            } else if (pressedJoypadKeyX != -1 && pressedJoypadKeyY != -1) {
                // Both of D-Pad buttons was pressed.
                SessionState.getInstance().processJoyPadKey(1239, pressedJoypadKeyX, 255, 0, 0);
                hatXKey = pressedJoypadKeyX;
                SessionState.getInstance().processJoyPadKey(1239, pressedJoypadKeyY, 255, 0, 0);
                hatYKey = pressedJoypadKeyY;
            } else {
                // Both of D-Pad buttons were not pressed or released.
                if (hatXKey != -1) {
                    SessionState.getInstance().processJoyPadKey(1239, hatXKey, 0, 0, 0);
                    hatXKey = -1;
                }
                if (hatYKey != -1) {
                    SessionState.getInstance().processJoyPadKey(1239, hatYKey, 0, 0, 0);
                    hatYKey = -1;
                }
                // Positions sent as leftX × 0x7fff + 0x8000 and 0x8000 - leftY × 0x7fff: leftX 0.5
                // gives 49151, leftY -1 gives 65535. A centred stick sends 0x8000 and 0x7fff.
                if (leftStickX == 0 && leftStickY == 0) {
                    if (leftStickActive) {
                        SessionState.getInstance().processJoyPadKey(1240, 121, 0, 0x8000, 0x7fff);
                        leftStickActive = false;
                    }
                } else {
                    // The right stick entry (code 122) is sent from the same leftX and leftY
                    // variables, which hold the Z and RZ values only when the left axes were 0.
                    SessionState.getInstance().processJoyPadKey(1240, 121, 0,
                        (int) (leftX * 0x7fff + 0x8000),
                        (int) (0x8000 - leftY * 0x7fff));
                    leftStickActive = true;
                }
                if (rightStickX == 0 && rightStickY == 0) {
                    if (rightStickActive) {
                        SessionState.getInstance().processJoyPadKey(1240, 122, 0, 0x8000, 0x7fff);
                        rightStickActive = false;
                    }
                } else {
                    SessionState.getInstance().processJoyPadKey(1240, 122, 0,
                        (int) (leftX * 0x7fff + 0x8000),
                        (int) (0x8000 - leftY * 0x7fff));
                    rightStickActive = true;
                }
            }
        }

        /**
         * Returns the stored slot.
         */
        public int getPlayerIndex() {
            return deviceId;
        }

        public void setDevice(InputDevice device) {
            this.device = device;
        }

        /**
         * D-pad keys only set or clear buttonMask bits and are not sent. Other gamepad buttons are
         * sent with 255 on press and 0 on release, and non-gamepad keys are logged. Always returns
         * true.
         */
        public boolean onKeyEvent(final KeyEvent keyEvent) {
            final int keyCode = keyEvent.getKeyCode();
            switch (keyEvent.getAction()) {
                case KeyEvent.ACTION_DOWN: {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            buttonMask |= 4;
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            buttonMask |= 8;
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            buttonMask |= 1;
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            buttonMask |= 2;
                            break;
                        default:
                            if (KeyEvent.isGamepadButton(keyCode)) {
                                if (keyCode != KeyEvent.KEYCODE_BUTTON_L2
                                    && keyCode != KeyEvent.KEYCODE_BUTTON_R2) {
                                    SessionState.getInstance().processJoyPadKey(1239, keyCode, 255, 0, 0);
                                } else {
                                    SessionState.getInstance().processJoyPadKey(1239, keyCode, 255, 0, 0);
                                }
                            } else {
                                Log.i(TAG, "ACTION_DOWN, this isn't a game pad button\uFF0C keyCode="
                                    + keyCode);
                            }
                            break;
                    }
                    break;
                }
                case KeyEvent.ACTION_UP: {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            buttonMask &= ~4;
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            buttonMask &= ~8;
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            buttonMask &= ~1;
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            buttonMask &= ~2;
                            break;
                        default:
                            if (KeyEvent.isGamepadButton(keyCode)) {
                                SessionState.getInstance().processJoyPadKey(1239, keyCode, 0, 0, 0);
                            } else {
                                Log.i(TAG, "ACTION_UP, this isn't a game pad button!");
                            }
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }

        /**
         * Historical samples are processed oldest first, then the current one (-1).
         */
        public boolean onMotionEvent(MotionEvent event) {
            // Send stick data only while no D-pad button is held down.
            if (buttonMask == 0) {
                final int numEvents = event.getHistorySize();
                for (int i = 0; i < numEvents; i++) {
                    processMotionEvent(event, i);
                }
                processMotionEvent(event, -1);
            }
            return true;
        }
    }

  /**
   * Local pinch zoom, active only when server gestures are not in full screen. The zoom is clamped
   * to [minScale, maxScale], and the scroll view is shifted so the pinch focus stays under the
   * fingers.
   */
  private class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      // Returning false makes the detector ignore the gesture, leaving it to the server; panning
      // is turned off while zooming.
      if (!serverGestureEnabled || !cameraFullScreen) {
        scrollView.setScrollEnabled(false);
        return true;
      } else {
        return false;
      }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      if (serverGestureEnabled && cameraFullScreen) {
        return false;
      }
      float oldScale = baseScale;
      // Clamped zoom: minScale 1.0, maxScale 2.0 and baseScale 1.8 with factor 1.2 gives 2.0.
      baseScale = Math.max(minScale, Math.min(detector.getScaleFactor() * baseScale, maxScale));
      if (surfaceView != null) {
        surfaceView.setZoom(baseScale);
      }
      bitmapView.setZoom(baseScale);
      keyboardMapper.setScaleFactor(1.0f / baseScale);

      // A focus at 500 px going from scale 1.0 to 1.5 moves to 750, so the view scrolls 250 to
      // keep it in place.
      float newScrollX = detector.getFocusX() / oldScale * baseScale;
      float newScrollY = detector.getFocusY() / oldScale * baseScale;

      float deltaScrollX = newScrollX - detector.getFocusX();
      float deltaScrollY = newScrollY - detector.getFocusY();

      if (baseScale >= 1.0f && scrollView.getScrollX() == 0 && scrollView.getScrollY() == 0) {
        scrollView.scrollBy(2, 2);
      } else {
        scrollView.scrollBy((int) (deltaScrollX + 0.5f), (int) (deltaScrollY + 0.5f));
      }
      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      // Panning is turned back on after a local zoom.
      if (!serverGestureEnabled || !cameraFullScreen) {
        scrollView.setScrollEnabled(true);
      }
    }
  }

    /**
     * Turns the surface's gestures into remote mouse, touch and scroll input, as VmWindow's
     * SessionViewGestureHandler does for the second engine. In touch pad mode positions come from
     * the touch pad cursor plus the scroll offset; otherwise they come from the gesture coordinates.
     */
    private class TouchGestureListener implements HdpSurfaceView.HdpSessionListener,
            GestureHandler.GestureListener {
        /**
         * Last position sent for a drag, in content coordinates.
         */
        private float touchX;
        private float touchY;
        /**
         * Where the drag began; the button press is sent there once the movement passes the
         * threshold.
         */
        private float downX;
        private float downY;
        /**
         * Wheel movement in dp since the last wheel step.
         */
        private float accumulatedScroll;
        /**
         * distanceY from the previous scroll callback; reset at touch up.
         */
        private float lastScrollValue;
        /**
         * True once the drag feedback has been reset for the current gesture.
         */
        private boolean pendingReset = true;
        /**
         * Set by a pinch so that later drag moves stop moving the on-screen drag feedback.
         */
        private boolean skipFirstMove = false;
        /**
         * True from drag start until the movement passes 5 dp; no remote button press is sent
         * before then.
         */
        private boolean tapPending = false;
        /**
         * True once a button press was sent for this drag, so onDragEnd sends the matching
         * release.
         */
        private boolean sendMoveEvents = false;

        /**
         * The surface is ready, so dialogShowing is cleared.
         */
        @Override
        public void onSurfaceReady() {
            dialogShowing = false;
        }

        @Override
        public void onTouchDown() {
            // Panning stays off for the length of a touch and comes back on at touch up.
            scrollView.setScrollEnabled(false);
        }

        @Override
        public void onTouchUp() {
            lastScrollValue = 0;
            scrollView.setScrollEnabled(true);
        }

        /**
         * Always false: gestures never ask for pointer capture.
         */
        @Override
        public boolean isCaptureNeeded() {
            return false;
        }

        @Override
        public void onLongPress(float curX, float curY) {
            hideFabIfShown();
            updateGestureHelp(false);
            editTextView.clearText();
            // A long press right-clicks: at the cursor in touch pad mode, otherwise at the press
            // point, where the cursor first jumps.
            if (isTouchPadMode) {
                float x = bitmapView.getScreenX();
                float y = bitmapView.getScreenY();
                gestureHandler.showLongPress(x, y);
                if (!DeviceIdUtils.isPcCastModeEnabled(VmActivity.this)) {
                    keyboardMapper.sendClickAt(x + scrollView.getScrollX(), y + scrollView.getScrollY());
                }
            } else {
                gestureHandler.showLongPress(curX - scrollView.getScrollX(), curY - scrollView.getScrollY());
                if (!DeviceIdUtils.isPcCastModeEnabled(VmActivity.this)) {
                    sendCursorMove(curX, curY, isTouchPadMode);
                    keyboardMapper.sendClickAt(curX, curY);
                }
            }
        }

        @Override
        public void onSingleTap(float curX, float curY) {
            // A tap left-clicks: at the cursor in touch pad mode, otherwise where the finger tapped.
            if (isTouchPadMode) {
                keyboardMapper.sendMouseDownAt(bitmapView.getScreenX() + scrollView.getScrollX(),
                        bitmapView.getScreenY() + scrollView.getScrollY());
            } else {
                sendCursorMove(curX, curY, isTouchPadMode);
                keyboardMapper.sendMouseDownAt(curX, curY);
            }
        }

        @Override
        public void onDragStart(float x, float y) {
            pendingReset = false;
            skipFirstMove = false;
            tapPending = true;
            sendMoveEvents = false;
            if (isTouchPadMode) {
                // downX and touchX are content coordinates; startDrag takes view coordinates.
                downX = bitmapView.getScreenX() + scrollView.getScrollX();
                downY = bitmapView.getScreenY() + scrollView.getScrollY();
                gestureHandler.startDrag(bitmapView.getScreenX(), bitmapView.getScreenY());
            } else {
                sendCursorMove(x, y, isTouchPadMode);
                gestureHandler.startDrag(x - scrollView.getScrollX(), y - scrollView.getScrollY());
                downX = x;
                downY = y;
            }
            touchX = downX;
            touchY = downY;
        }

        @Override
        public void onDragMove(float x, float y, float distanceX, float distanceY) {
            // Movements under 5 dp on both axes (15 px at density 3) do not start a drag.
            if (tapPending && Math.abs(pxToDp(distanceX)) < 5 && Math.abs(pxToDp(distanceY)) < 5) {
                return;
            }
            if (!pendingReset) {
                gestureHandler.resetDrag();
                pendingReset = true;
            }
            if (isTouchPadMode) {
                // In touch pad mode positions come from the local cursor; otherwise from the
                // finger point.
                if (!skipFirstMove) {
                    gestureHandler.moveDrag(bitmapView.getScreenX(), bitmapView.getScreenY());
                }
                touchX = bitmapView.getScreenX() + scrollView.getScrollX();
                touchY = bitmapView.getScreenY() + scrollView.getScrollY();
                // The first move past the threshold presses the button at the original press
                // point, so the remote drag starts where the finger landed.
                if (tapPending) {
                    touchX = downX;
                    touchY = downY;
                    keyboardMapper.handleTouchEvent(0, 1, touchX, touchY, 0);
                    tapPending = false;
                    sendMoveEvents = true;
                }
                sendCursorMove(bitmapView.getScreenX(), bitmapView.getScreenY(), isTouchPadMode);
            } else {
                if (!skipFirstMove) {
                    gestureHandler.moveDrag(x - scrollView.getScrollX(), y - scrollView.getScrollY());
                }
                touchX = x;
                touchY = y;
                if (tapPending) {
                    touchX = downX;
                    touchY = downY;
                    sendCursorMove(touchX, touchY, isTouchPadMode);
                    keyboardMapper.handleTouchEvent(0, 1, touchX, touchY, 0);
                    tapPending = false;
                    sendMoveEvents = true;
                }
                sendCursorMove(touchX, touchY, isTouchPadMode);
            }
        }

        @Override
        public void onDragEnd(float x, float y) {
            // A drag that never passed the threshold sends neither down nor up.
            tapPending = false;
            if (!pendingReset) {
                gestureHandler.resetDrag();
                pendingReset = true;
            }
            gestureHandler.endDrag();
            if (isTouchPadMode) {
                touchX = bitmapView.getScreenX() + scrollView.getScrollX();
                touchY = bitmapView.getScreenY() + scrollView.getScrollY();
            } else {
                touchX = x;
                touchY = y;
            }
            if (sendMoveEvents) {
                keyboardMapper.handleTouchEvent(1, 1, touchX, touchY, 0);
            }
        }

        @Override
        public void onVerticalScroll(float curX, float curY, float distanceY) {
            // The change since the last call is added up in dp; each 10 dp sends one wheel step.
            // A positive change (fingers moving up) sends -120, a negative one 120.
            accumulatedScroll += pxToDp(distanceY - lastScrollValue);
            // distanceY is treated as the total since the scroll began. At density 3 and 12 px per
            // callback each step adds 4 dp, so the third callback reaches 12 dp, sends one wheel
            // step and restarts at 0.
            if (Math.abs(accumulatedScroll) >= 10) {
                accumulatedScroll = 0;
                keyboardMapper.handleTouchEvent(8, 1, curX, curY, distanceY - lastScrollValue > 0 ? -120 : 120);
            }
            lastScrollValue = distanceY;
        }

        @Override
        public void onDoubleTap() {
        }

        @Override
        public void onTripleTap() {
            changeSystemKeyboard(false);
        }

        @Override
        public void onMouseMove(int offsetX, int offsetY, long time) {
            bitmapView.removeFlags(8);
            // A zero time is treated as 1 to avoid dividing by zero.
            if (time == 0) {
                time = 1;
            }
            // A little of the finger's speed is added to its offset, both at the cursor speed. The
            // division is whole-numbered, so 10 px in 3 ms at speed 1 gives dx = (int)(0.3 + 10).
            double timeDelay = 0.1;
            float basicScale = cursorScale;
            float widthSpeed = offsetX / time;
            float heightSpeed = offsetY / time;
            int dx = (int) (widthSpeed * timeDelay * basicScale + offsetX * basicScale);
            int dy = (int) (heightSpeed * timeDelay * basicScale + offsetY * basicScale);
            int cursorX = bitmapView.getScreenX() + dx;
            int cursorY = bitmapView.getScreenY() + dy;
            // The cursor must stay within [0, width] × [0, height] of screenFrame; with
            // cursorScale 1.5, moveCursorBy's factor is 1.0.
            if (cursorX >= 0 && cursorX <= screenFrame.getWidth()
                    && cursorY >= 0 && cursorY <= screenFrame.getHeight()) {
                moveCursorBy(dx, dy, (float) (basicScale - 0.5));
                lastMouseX = bitmapView.getScreenX();
                lastMouseY = bitmapView.getScreenY();
            } else {
                // The cursor would leave the session layout, so the view scrolls a fixed 30 px
                // times the cursor speed on each axis that is out of range.
                int scrollX = cursorX < 0 ? -30 : cursorX > screenFrame.getWidth() ? 30 : 0;
                int scrollY = cursorY < 0 ? -30 : cursorY > screenFrame.getHeight() ? 30 : 0;
                scrollView.scrollBy((int) (scrollX * basicScale), (int) (scrollY * basicScale));
            }
        }

        @Override
        public void onRelease() {
            // A two-finger double tap switches the server's gestures on or off and stores the
            // choice.
            serverGestureEnabled = !serverGestureEnabled;
            updateScrollState();
            updateServerGesture(HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_GESTURE, serverGestureEnabled ? 1 : 0);
        }

        @Override
        public void onPointersChanged(List<PointerInfo> pointers, int dispatchCode) {
            hideFabIfShown();
            updateGestureHelp(false);
            // Touch points go to the server with the cursor scale divided by the zoom, so they map
            // to remote pixels.
            SessionState.getInstance().injectTouchToServer(pointers, cursorScaleX / baseScale,
                    cursorScaleY / baseScale);
        }

        @Override
        public void onPointerCount(int direction) {
            // Three-finger swipes: up restores the minimised windows, down shows the desktop, and
            // sideways opens the task view.
            switch (direction) {
                case 1:
                    keyboardMapper.sendWinShiftM();
                    break;
                case 2:
                    keyboardMapper.sendWinM();
                    break;
                case 3:
                case 4:
                    keyboardMapper.sendWinTab();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPinchStart() {
            // A pinch ends the drag feedback and cancels a pending tap; the remote mouse goes to
            // the cursor, or to the last touch point.
            gestureHandler.startPinch();
            pendingReset = true;
            skipFirstMove = true;
            tapPending = false;
            if (isTouchPadMode) {
                keyboardMapper.moveMouseTo(bitmapView.getScreenX() + scrollView.getScrollX(),
                        bitmapView.getScreenY() + scrollView.getScrollY());
            } else {
                keyboardMapper.moveMouseTo(touchX, touchY);
            }
        }

        @Override
        public void onTap(float curX, float curY) {
            // A two-finger tap only moves the remote mouse, and only in touch pad mode.
            if (isTouchPadMode) {
                keyboardMapper.moveMouseTo(bitmapView.getScreenX() + scrollView.getScrollX(),
                        bitmapView.getScreenY() + scrollView.getScrollY());
            }
        }

        @Override
        public boolean shouldConsumeScroll() {
            // Touches are the local view's to pan while the soft keyboard is up.
            return isLayoutPending;
        }
    }

    /**
     * Forgets a mouse that changes or goes away, so the touch pad drops its mouse flag (2) until a
     * device hovers again.
     */
    private class InputDeviceChangeListener implements InputManager.InputDeviceListener {
        @Override
        public void onInputDeviceAdded(int deviceId) {
            Log.i("VmAct", "onInputDeviceAdded with deviceId=" + deviceId);
        }

        @Override
        public void onInputDeviceChanged(int deviceId) {
            Log.i("VmAct", "onInputDeviceChanged with deviceId=" + deviceId);
            forgetDevice(deviceId);
        }

        @Override
        public void onInputDeviceRemoved(int deviceId) {
            Log.i("VmAct", "onInputDeviceRemoved with deviceId=" + deviceId);
            forgetDevice(deviceId);
        }

        /**
         * Only devices that hovered are tracked; losing one clears cursor flag 2.
         */
        private void forgetDevice(int deviceId) {
            if (deviceEnabledMap.get(deviceId) == null) {
                return;
            }
            deviceEnabledMap.remove(deviceId);
            bitmapView.removeFlags(2);
        }
    }

  /**
   * Follows the device between the two landscape sides while updateOrientation has it enabled.
   * Degrees 60-120 switch to reverse landscape and 240-300 to landscape; portrait ranges are
   * ignored, as is PC cast mode.
   */
  private class OrientationListener extends OrientationEventListener {

    /**
     * Which landscape side is currently requested. updateOrientation sets it from the rotation,
     * and the ranges below flip it.
     */
    public boolean isLandscape = false;

    public OrientationListener(Context context) {
      super(context);
    }

    /**
     * Switches the requested orientation to the landscape side the device is turned to.
     *
     * @param orientation orientation value
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onOrientationChanged(int orientation) {
      // ORIENTATION_UNKNOWN is reported when the device is flat.
      if (orientation == ORIENTATION_UNKNOWN) {
        return;
      }
      if ((orientation > 350) || (orientation < 10)) {
        // taken as orientation portrait
      } else if (orientation > 60 && orientation < 120) {
        if (!DeviceIdUtils.isPcCastModeEnabled(VmActivity.this)) {
          if (isLandscape) {
            VmActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            if (isLayoutPending) {
              hideSystemKeyboard();
            }
          }
        }
        // A side change hides an open keyboard, so its layout is redone on the new side.
        isLandscape = false;
      } else if ((orientation > 150) && (orientation < 210)) {
        // taken as orientation portrait reverse
      } else if (orientation > 240 && orientation < 300) {
        if (!DeviceIdUtils.isPcCastModeEnabled(VmActivity.this)) {
          if (!isLandscape) {
            VmActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (isLayoutPending) {
              hideSystemKeyboard();
            }
          }
        }
        isLandscape = true;
      }
    }
  }

  /**
   * Receives the extend key bar's key slots and handles the bar's position against the soft
   * keyboard. keyToggled is true while a modifier from the bar is held.
   */
  private class KeyBarListener implements ExtendKeyBar.ExtendKeyBarListener {

    /**
     * Set by the Alt, Shift, Ctrl and Win slots on press and cleared on release; flushPendingInput
     * releases held keys after one key.
     */
    public boolean keyToggled = false;

    public KeyBarListener() {
    }

    @Override
    public void onKeyAction(int keyCode, boolean press) {
      // Slots 0, 2, 3 and 36 hold Alt, Shift, Ctrl and Win (5 press, 6 release); 1, 10, 11-22 and
      // 23 tap a key and then release held modifiers; the rest send fixed combinations or
      // navigation keys.
      switch (keyCode) {
        case 0:
          if (press) {
            keyboardMapper.sendKey(KeyEvent.KEYCODE_ALT_LEFT, 5);
          } else {
            keyboardMapper.sendKey(KeyEvent.KEYCODE_ALT_LEFT, 6);
          }
          keyToggled = press;
          break;
        case 1:
          // Win is tapped, and any held modifiers are released.
          keyboardMapper.tapKey(KeyEvent.KEYCODE_META_LEFT);
          flushPendingInput(VmActivity.this);
          break;
        case 2:
          if (press) {
            keyboardMapper.sendKey(KeyEvent.KEYCODE_SHIFT_LEFT, 5);
          } else {
            keyboardMapper.sendKey(KeyEvent.KEYCODE_SHIFT_LEFT, 6);
          }
          keyToggled = press;
          break;
        case 3:
          if (press) {
            keyboardMapper.sendKey(KeyEvent.KEYCODE_CTRL_LEFT, 5);
          } else {
            keyboardMapper.sendKey(KeyEvent.KEYCODE_CTRL_LEFT, 6);
          }
          keyToggled = press;
          break;
        case 4:
          keyboardMapper.sendCtrlC();
          break;
        case 5:
          keyboardMapper.sendCtrlV();
          break;
        case 6:
          keyboardMapper.sendCtrlZ();
          break;
        case 7:
          keyboardMapper.sendCtrlS();
          break;
        case 8:
          SessionState.getInstance().processCtrlAltDel();
          break;
        case 9:
          keyboardMapper.sendCtrlEscape();
          break;
        case 10:
          keyboardMapper.tapKey(KeyEvent.KEYCODE_ESCAPE);
          flushPendingInput(VmActivity.this);
          break;
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
          // slots 11..22 are F1..F12
          keyboardMapper.tapKey(keyCode - 11 + KeyEvent.KEYCODE_F1);
          // F1 to F12 keycodes are consecutive, so slot 15 gives F5.
          flushPendingInput(VmActivity.this);
          break;
        case 23:
          keyboardMapper.tapKey(KeyEvent.KEYCODE_TAB);
          flushPendingInput(VmActivity.this);
          break;
        case 24:
          keyboardMapper.sendAltTab();
          break;
        case 25:
          keyboardMapper.tapKey(KeyEvent.KEYCODE_MOVE_HOME);
          break;
        case 26:
          keyboardMapper.tapKey(KeyEvent.KEYCODE_PAGE_DOWN);
          break;
        case 27:
          keyboardMapper.tapKey(KeyEvent.KEYCODE_PAGE_UP);
          break;
        case 28:
          keyboardMapper.tapKey(KeyEvent.KEYCODE_DPAD_UP);
          break;
        case 29:
          keyboardMapper.tapKey(KeyEvent.KEYCODE_DPAD_DOWN);
          break;
        case 30:
          keyboardMapper.tapKey(KeyEvent.KEYCODE_DPAD_LEFT);
          break;
        case 31:
          keyboardMapper.tapKey(KeyEvent.KEYCODE_DPAD_RIGHT);
          break;
        case 32:
          keyboardMapper.sendCtrlSpace();
          break;
        case 33:
          keyboardMapper.pressCtrlShift();
          break;
        case 34:
          keyboardMapper.sendCtrlShiftEscape();
          break;
        case 36:
          // A Win press first releases modifiers held before it; keyToggled is set only after
          // that, so Win itself stays held.
          if (press) {
            keyboardMapper.sendKey(KeyEvent.KEYCODE_META_LEFT, 5);
            flushPendingInput(VmActivity.this);
          } else {
            keyboardMapper.sendKey(KeyEvent.KEYCODE_META_LEFT, 6);
          }
          keyToggled = press;
          break;
        default:
          break;
      }
    }

    /**
     * Hides the bar only; the frame height is left unchanged.
     */
    public void hideKeyBar() {
      extendKeyBar.setVisibility(View.GONE);
    }

    /**
     * The soft keyboard is gone. A pinned key bar moves back down to the bottom; an unpinned one
     * is hidden or reset by the caller.
     */
    public void onKeyboardHidden() {
      if (extendKeyBar.isPinned()) {
        resetPosition();
      }
    }

    /**
     * Moves the key bar back to the bottom of the screen once the soft keyboard is gone.
     */
    public void resetPosition() {
      // Nothing moves in PC cast mode.
      if (DeviceIdUtils.isPcCastModeEnabled(VmActivity.this)) {
        return;
      }
      // The bar is no longer above a keyboard.
      isLayerReady = false;
      int screenHeight = mFullScreenUtils.getScreenHeight();
      if (sessionMode == 0) {
        updateFloatingToolbarY(screenHeight / 2f);
        if (floatMenu != null && floatMenu.isExpanded() && !isUserGuideShown()) {
          floatMenu.close(false);
        }
      }
      int notchHeight = NotchUtils.getNotchHeight(VmActivity.this);
      // The bar is 44 dp tall, which is 132 px at density 3.
      int cut_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
          getResources().getDisplayMetrics()); //dp
      ViewGroup.LayoutParams lp = screenFrame.getLayoutParams();
      lp.height = sessionViewRoot.getHeight();
      // With a pinned bar the frame gives up the bar's height: 2268 - 132 = 2136.
      if (extendKeyBar.isPinned()) {
        lp.height -= cut_width;
      }
      screenFrame.setLayoutParams(lp);
      int temp = getResources().getConfiguration().orientation
          == Configuration.ORIENTATION_PORTRAIT ? circleMargin : 0;
      // The bar sits at the bottom: real height 2400 minus 132, a notch of 80 and no portrait
      // margin gives 2188.
      int translationY = mFullScreenUtils.getRealScreenHeight() - cut_width - notchHeight - temp;
      extendKeyBar.setTranslationY(translationY);
    }

    /**
     * Shows the key bar right above the soft keyboard.
     */
    public void onKeyboardShown() {

      // Skipped in PC cast mode and for heights under 100 px, which are not treated as a keyboard.
      if (DeviceIdUtils.isPcCastModeEnabled(VmActivity.this)) {
        return;
      }
      if (keyboardHeight < 100) {
        return;
      }
      isLayerReady = true;
      int cursorControllerHeight = mFullScreenUtils.getScreenHeight();
      int notchHeight = NotchUtils.getNotchHeight(VmActivity.this);
      int cut_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
          getResources().getDisplayMetrics()); //dp
      final Configuration config = getResources().getConfiguration();
      int temp = 0;
      if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        temp = circleMargin;
      }
      // The bar sits above the keyboard: 2268 - 900 - 132 - 80 - 0 = 1156, and the frame is cut to
      // that height.
      int translationY = cursorControllerHeight - keyboardHeight - cut_width - notchHeight
          - temp;
      extendKeyBar.setTranslationY(translationY);
      extendKeyBar.setVisibility(View.VISIBLE);
      ViewGroup.LayoutParams lp = screenFrame.getLayoutParams();
      lp.height = translationY;
      screenFrame.setLayoutParams(lp);
      if (sessionMode == 0) {
        if (floatMenu != null && floatMenu.isExpanded() && !isUserGuideShown()) {
          floatMenu.close(false);
        }
        // The float ball is centred in the space left above the bar.
        updateFloatingToolbarY((translationY / 2f) - (floatBar.getHeight() / 2f));
      }
    }

    /**
     * Called when the pin button of the key bar is toggled.
     */
    @Override
    public void onPinChanged(boolean isChecked) {
      // Unpinning while no soft keyboard is up hides the bar, restores the full frame and requests
      // capture. The probe leaves a shown keyboard up.
      if (!DeviceIdUtils.isPcCastModeEnabled(VmActivity.this) && !isChecked && !hideSoftKeyboard()) {
        hideKeyBar();
        ViewGroup.LayoutParams lp = screenFrame.getLayoutParams();
        lp.height = sessionViewRoot.getHeight();
        screenFrame.setLayoutParams(lp);
        updateCaptureMode();
      }
    }

    @Override
    public void onPinToggleRequested() {
      // Opens the key settings screen (request 1). shouldShowSystemKeyboard makes the return path
      // use the system IME rather than the QWERT view.
      hideSystemKeyboard();
      shouldShowSystemKeyboard = true;
      Intent intent = new Intent(VmActivity.this, ExtendKeySettings.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivityForResult(intent, 1);
    }
  }

    /**
     * The app menu's callback. SbcBackTouchListener reaches the activity through vmActivity.
     */
    class VmActivityDelegate implements AppMenuFragment.MenuCallback {
        /**
         * The enclosing activity, kept in a field.
         */
        final VmActivity vmActivity = VmActivity.this;

        @Override
        public void onSuspensionSphere(int item) {
            VmActivity.this.switchToolPanel(item);
        }

        @Override
        public void onCheckMouse(boolean flag) {
            // Turning the local cursor on sets defaultWidth to a tenth of the longer screen side,
            // for example 2400 gives 240; turning it off changes nothing.
            if (flag) {
                int maxdim = Math.max(mFullScreenUtils.getScreenWidth(), mFullScreenUtils.getScreenHeight());
                defaultWidth = maxdim;
                defaultWidth = (defaultWidth * 120) / 1200;
                Log.i("VmAct", "local cursor is open,use defaultWidth");
            }
        }

        @Override
        public void onRecentApps() {
            // Opening recent apps stops any drag on the surface.
            if (surfaceView != null) {
                surfaceView.stopDragging();
            }
        }
    }

    /**
     * Asks the session for its running app list; started by startWorkerThread, with results
     * arriving through onRunningAppListChanged.
     */
    static class RunningAppRefresher implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            SessionState.getInstance().getRunningAppList();
        }
    }
}

package com.huawei.ahdp.session;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.animation.b_2;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ahdp.BaseAppCompatActivity;
import com.huawei.ahdp.control.DrawerFragment;
import com.huawei.ahdp.control.HwFab;
import com.huawei.ahdp.control.VmListManager;
import com.huawei.ahdp.control.applist.popup.AppListPopupWindow;
import com.huawei.ahdp.core.R;
import com.huawei.ahdp.device.ProjectionDevice;
import com.huawei.ahdp.dialog.CustomAlertDialog;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.service.SessionType;
import com.huawei.ahdp.session.floating.FloatButton;
import com.huawei.ahdp.session.floating.FloatMenuView;
import com.huawei.ahdp.session.floating.KeyEventListener;
import com.huawei.ahdp.session.floating.KeyboardBarController;
import com.huawei.ahdp.session.gesture.GestureHandler;
import com.huawei.ahdp.session.gesture.PointerCaptureManager;
import com.huawei.ahdp.session.operate.VmOperateApi;
import com.huawei.ahdp.utils.CustomProgressDialog;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.NetworkStateReceiver;
import com.huawei.ahdp.utils.NotchUtils;
import com.huawei.ahdp.utils.ScrollView2D;
import com.huawei.ahdp.utils.TimerHandler;
import com.huawei.ahdp.utils.UserGuideView;
import com.huawei.ahdp.utils.popup.KeyboardChangeListener;
import com.huawei.ahdp.utils.popup.SoftKeyboardPopup;
import com.huawei.ahdp.virtualkeyboard.IHwVirtualKeyBoardManager;
import com.huawei.ahdp.wi.cs.App;

import ext.device.api.ConnectedDevice;
import ext.device.api.DeviceManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VmActivity extends BaseAppCompatActivity implements TimerHandler.OnTimerListener, LibHDP.UiListener,
        LibHDP.CameraListener, LibHDP.CursorListener, LibHDP.WaterMaskListener, LibHDP.MountPathListener,
        LibHDP.ClipboardListener, LibHDP.PrinterListener, KeyEventListener.KeyCallback,
        EditTextView.TextInputListener, KeyboardChangeListener,
        FloatButton.FloatButtonListener, KeyboardBarController.KeyboardBarListener,
        CustomProgressDialog.CustomProgressListener, NetworkStateReceiver.NetworkChangeListener, KeyNameProvider,
        LibHDP.RemoteAppListener {
    public static String currentVmName;
    private static int gamepadSlotCounter;
    private static float density;
    static ClipboardManager clipboardManager;
    static String clipboardText;
    float touchDownX;
    float scaleFocusX;
    private boolean isPaused;
    int pointerCount;
    private boolean isScaled;
    private int keyRepeatCount;
    private boolean isResumed;
    private boolean isSessionStarted;
    private boolean isExiting;
    boolean isDragging;
    private boolean isFirstFocus;
    private int screenWidth;
    private boolean isGuideShowing;
    private int screenHeight;
    private boolean isPrinterReady;
    private int viewWidth;
    private boolean hasWindowFocus;
    private boolean isScrollAllowed;
    private int viewHeight;
    FdRedirProxy fdRedirProxy;
    private boolean isConnected;
    private int desktopWidth;
    private boolean isMountReady;
    private boolean isLocked;
    private int desktopHeight;
    private boolean isAppListLoaded;
    private boolean isLandscape;
    private boolean isKeyboardShown;
    private boolean isTabletMode;
    private int currentOrientation;
    private CustomProgressDialog progressDialog;
    private boolean isMouseMode;
    private boolean isWaterMarkShown;
    private AlertDialog alertDialog;
    private boolean isCursorVisible;
    private TextView mountTipText;
    private CustomAlertDialog customAlertDialog;
    private boolean isTouchPadMode;
    private ProgressBar loadingBar;
    private FrameLayout rootLayout;
    private boolean isCameraOpen;
    private String mountMessage;
    private boolean isCircleDevice;
    private ExtendKeyBar extendKeyBar;
    private boolean isNotchScreen;
    private KeyBarListener keyBarListener;
    int guideState;
    private boolean isRotation270;
    private int retryCount;
    private int displayRotation;
    private boolean isSystemKeyboardShown;
    private int keyboardHeight;
    private int reconnectCount;
    private boolean isPointerCaptured;
    private boolean isMenuShown;
    private FrameLayout sessionLayout;
    private SrFrameLayout srFrameLayout;
    private InputManager inputManager;
    private ScrollView2D scrollView;
    private IHwVirtualKeyBoardManager virtualKeyboardManager;
    GestureHandler gestureHandler;
    private HdpSurfaceView surfaceView;
    private FrameLayout overlayFrame;
    PointerView pointerView;
    private StatusHelper statusHelper;
    private EditTextView editTextView;
    private int cameraFacing;
    private FpsView fpsView;
    private ConnectedDevice connectedDevice;
    private UserGuideView userGuideView;
    private ServiceInfo serviceInfo;
    View topBarView;
    private DeviceManager deviceManager;
    ImageButton guideSkipButton;
    TextView guideText;
    private LinearLayout guideLayout;
    KeyboardBarController keyboardBar;
    FloatButton floatButton;
    private boolean isServiceBound;
    FloatMenuView floatMenu;
    KeyboardMapper keyboardMapper;
    private volatile boolean isAppCenterEnabled;
    private SoftKeyboardPopup softKeyboardPopup;
    DrawerLayout drawerLayout;
    private boolean isBackground;
    private OrientationListener orientationListener;
    private boolean isDrawerOpen;
    private TouchGestureListener touchGestureListener;
    RelativeLayout drawerPanel;
    protected boolean isVisibleToUser;
    private int scrollX;
    private float drawerOffset;
    protected VmService vmService;
    private int scrollY;
    private LayoutMonitor layoutMonitor;
    AppListPopupWindow appListPopup;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private Handler handler;
    private boolean isDrawerBlinkOn;
    private TimerHandler sessionGuardTimer;
    private TimerHandler reconnectTimer;
    boolean keepAlive;
    private boolean isInMultiWindow;
    private boolean isStopped;
    float scaleFocusY;
    public Bundle savedState = null;
    protected int uiStyle = 0;
    protected boolean runInBackground = false;
    private TimerHandler exitTimer = null;
    private boolean isFirstResume = true;
    private int circleMargin = 0;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    private float currentScale = 1.0F;
    private float defaultScale = 1.0F;
    private float minScale = 1.0F;
    private float maxScale = 1.0F;
    private float cursorScale = 1.0F;
    private InputDeviceChangeListener inputDeviceListener = new InputDeviceChangeListener();
    private SparseArray<Boolean> deviceStates = new SparseArray<>();
    private int cameraWidth = 640;
    private int cameraHeight = 480;
    private NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver();
    private boolean isFirstConnect = true;
    private boolean isReconnecting = false;
    private List<App> appList = new ArrayList<>();
    private List<App> recentApps = new ArrayList<>();
    private Map<Integer, App> appMap = new HashMap<>();
    private String vmSid = null;
    int timerInterval = 1000;
    /**
     * Toggles isDrawerBlinkOn for as long as the drawer panel stays open, holding it on for 50 ms
     * and off for 200 ms. The loop sleeps the thread it runs on until the drawer closes.
     */
    private Runnable drawerBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            while (VmActivity.this.drawerLayout.isDrawerOpen(VmActivity.this.drawerPanel)) {
                VmActivity activity = VmActivity.this;
                activity.isDrawerBlinkOn = !activity.isDrawerBlinkOn;
                try {
                    Thread.sleep(VmActivity.this.isDrawerBlinkOn ? 50L : 200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    boolean isMoving = false;
    private float startX = 0.0F;
    private float startY = 0.0F;
    private float lastX = 0.0F;
    private float lastY = 0.0F;
    int offsetX = 0;
    int offsetY = 0;
    private boolean isGuideDone = false;
    private PointerCaptureManager pointerCaptureManager = null;
    private boolean isGestureEnabled = true;
    private final Object lock = new Object();
    private boolean isLayoutDone = false;
    private boolean isSbcStarted = false;
    Lock surfaceLock = new ReentrantLock();
    private final SparseArray<GamepadState> gamepadStates = new SparseArray<>();
    private final Map<String, Integer> descriptorPlayerIndex = new HashMap<>();
    boolean isHardKeyboard = false;
    HwFab fab = null;
    private DrawerFragment drawerFragment = null;
    private boolean isControlCenterShown = false;
    private long lastBackPressTime = 0L;
    private boolean isFullScreen = false;
    private int[][] directionCodes = {{224, 192, 160}, {1, 0, 128}, {32, 64, 96}};
    int lastDirectionX = 0;
    int lastDirectionY = 0;
    private int appCenterMode = 0;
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
            // States 5 to 8 cancel classification at once, on the reporting thread, before the
            // posted state handling runs.
            if (state == 5 || state == 6 || state == 7 || state == 8) {
                VmActivity.this.fdRedirProxy.cancelClassify();
            }
            // onVmStateChanged runs later on the handler's thread, not on the thread that reported
            // the change.
            VmActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    VmActivity.onVmStateChanged(VmActivity.this, state, first, second);
                }
            });
        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Log.i("VmAct", "onServiceConnected: mSbcStarted=" + VmActivity.this.isSbcStarted);
            // Connections to any other service class are ignored.
            if (!componentName.getClassName().equals("com.huawei.ahdp.session.VmService")) {
                return;
            }
            // The bound flag is set before the service is checked, so it stays true when
            // getService returns null and vmService is left null.
            VmActivity.this.isServiceBound = true;
            VmActivity activity = VmActivity.this;
            VmService service = ((VmService.LocalBinder) binder).getService();
            activity.vmService = service;
            if (service == null) {
                return;
            }
            service.setCallback(activity.vmCallback);
            VmActivity.this.vmService.setTestInterface(VmActivity.this);
            VmActivity.this.vmService.setSessionActive(true);
            // Until the session has started, the resolution is loaded and the protocol, when there
            // is one, is kept paused.
            if (!VmActivity.this.isSbcStarted) {
                VmActivity.this.loadScreenResolution();
                VmOperateApi vmOperateApi = VmActivity.this.vmService.protocol;
                if (vmOperateApi != null) {
                    vmOperateApi.pause();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    private boolean hasFinished = false;

    final void closeControlCenter() {
        if (isControlCenterShown) {
            Log.i("VmAct", "Begin close control center.");
            closeSuspensionSphere();
            // Type 1 is RELATIVE_TO_SELF. This slides the layout down by one full height, and
            // slideRight moves it right by one full width.
            TranslateAnimation slideDown = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 1.0F);
            slideDown.setDuration(500L);
            TranslateAnimation slideRight = new TranslateAnimation(1, 0.0F, 1, 1.0F, 1, 0.0F, 1, 0.0F);
            slideRight.setDuration(500L);
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.control_center_layout);
            // Slides right only when currentOrientation is 2 and b_2.H is false; otherwise it
            // slides down. The view is set GONE right after the animation starts.
            relativeLayout.startAnimation(!b_2.H(this) && currentOrientation == 2 ? slideRight : slideDown);
            relativeLayout.setVisibility(8);
            reloadHdpSettings();
            updateOrientation();
            VmListManager.getInstance(this).stopRefreshVmList();
            isControlCenterShown = false;
        }
        // Runs even when the control center was not shown, whenever a collapsed fab exists.
        HwFab hwFab = fab;
        if (hwFab != null && !hwFab.expanded) {
            updateCaptureMode();
        }
    }

    private void updateKeyboardButtonState() {
        // Style 1 has no keyboard item to update.
        if (keyBarListener != null && keyboardBar != null && uiStyle != 1) {
            if (b_2.A(this) && (b_2.E(this) || b_2.G(this))) {
                keyboardBar.setItemEnabled(R.id.float_menu_kb, false);
                keyboardBar.setItemIcon(R.id.float_menu_kb, R.drawable.float_kb_disable);
                // A disabled keyboard item also makes the text field unfocusable, so it cannot
                // raise the soft keyboard.
                editTextView.setFocusable(false);
            } else {
                keyboardBar.setItemEnabled(R.id.float_menu_kb, true);
                keyboardBar.setItemIcon(R.id.float_menu_kb, R.drawable.float_kb);
                editTextView.setFocusable(true);
            }
            getWindow().getDecorView().invalidate();
        }
    }

    /**
     * Restores the default scale on every view that scales. The keyboard mapper takes the inverse,
     * so a default scale of 2.0 gives it 0.5.
     */
    static void resetScale(VmActivity activity) {
        activity.currentScale = activity.defaultScale;
        activity.gestureHandler.reset();
        HdpSurfaceView surface = activity.surfaceView;
        if (surface != null) {
            surface.setScale(activity.currentScale);
        }
        // pointerView, gestureHandler and keyboardMapper must already exist; only the surface is
        // checked for null.
        activity.pointerView.setScale(activity.currentScale);
        activity.keyboardMapper.setScale(1.0F / activity.currentScale);
    }

    /**
     * Can be called repeatedly: the dialog is nulled after dismissal, and the timer is stopped
     * only while it runs.
     */
    private void stopSessionGuard() {
        Log.i("VmAct", "stopSessionGuard begin.");
        ProgressDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }
        TimerHandler timer = sessionGuardTimer;
        if (timer != null && timer.isInTimer()) {
            sessionGuardTimer.stopTimer();
        }
    }

    static void onGuideDismissed(VmActivity activity) {
        // Hides the guide views and records the dismissal under a different preference key
        // depending on b_2.E. commit writes synchronously.
        activity.guideState = 230;
        activity.guideLayout.setVisibility(4);
        activity.guideSkipButton.setVisibility(4);
        activity.guideText.setVisibility(4);
        activity.userGuideView.setVisibility(4);
        if (b_2.E(activity)) {
            SharedPreferences.Editor editor = b_2.z(activity, "WIActivityShared").edit();
            editor.putInt("ID_SHOW_PC_GUIDEVIEW_KEY", 1);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = b_2.z(activity, "WIActivityShared").edit();
            editor.putInt("ID_SHOW_GUIDEVIEW_KEY", 1);
            editor.commit();
        }
        activity.setFloatClickable(true);
        if (activity.keyboardBar.isExpanded()) {
            activity.keyboardBar.close(true);
        }
        // Capture mode is updated only after the guide is marked done.
        activity.isGuideDone = true;
        activity.updateCaptureMode();
    }

    static void addAppCenterIcon(VmActivity activity) {
        // Only for session type 0 with the app center enabled and mode 1.
        if (SessionType.getSessionType() == 0 && activity.isAppCenterEnabled && activity.appCenterMode == 1) {
            Log.i("VmAct", "---addAppCenterIcon---");
            if (activity.fab != null) {
                // The app icon goes ahead of the existing icons, so the selected index is 0.
                ArrayList<Integer> icons = new ArrayList<>();
                int appIcon = R.drawable.float_vdi_app;
                icons.add(Integer.valueOf(appIcon));
                icons.addAll(activity.fab.getIcons());
                activity.fab.setIcons(icons);
                activity.fab.selectIcon(icons.indexOf(appIcon));
            }
        }
    }

    /**
     * Disconnects the protocol first, then stops the exit timer, then returns the result to the
     * caller.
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
        TimerHandler timer = exitTimer;
        if (timer != null && timer.isInTimer()) {
            exitTimer.stopTimer();
        }
        // The result must be set before finish so the caller receives it.
        Intent intent = new Intent();
        intent.putExtra("extra_hw_cloud_param", mHwCloudParam);
        intent.putExtra("extra_hw_shutdown_vm", notifyShutdown);
        intent.putExtra("ui_style", uiStyle);
        intent.putExtra("vm_sid", vmSid);
        intent.putExtra("token_id", VmListManager.getInstance(this).getToken());
        // 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION. The result code -1 is RESULT_OK.
        intent.setFlags(65536);
        setResult(-1, intent);
        finish();
    }

    static void refreshExtendKeyBar(VmActivity activity) {
        if (activity.keyBarListener.isActive) {
            activity.extendKeyBar.show();
        }
    }

    /**
     * Keeps the session when b_2.C, keepAlive, b_2.E or runInBackground holds. Otherwise it keeps
     * it only while a connected ProjectionDevice is attached.
     */
    static boolean shouldKeepSession(VmActivity activity) {
        if (!b_2.C(activity) && !activity.keepAlive && !b_2.E(activity)
                && !activity.runInBackground) {
            ConnectedDevice device = activity.connectedDevice;
            if (!(device instanceof ProjectionDevice) || !((ProjectionDevice) device).isConnected()) {
                return false;
            }
        }
        return true;
    }

    private void toggleTouchPadMode() {
        boolean enabled = !isTouchPadMode;
        isTouchPadMode = enabled;
        scrollView.touchPadMode = enabled;
        // Style 0 updates the keyboard bar item, and style 1 updates the fab icon.
        if (uiStyle == 0) {
            if (enabled) {
                keyboardBar.setItemIcon(R.id.float_menu_cursor, R.drawable.float_touch);
            } else {
                keyboardBar.setItemIcon(R.id.float_menu_cursor, R.drawable.float_cursor);
            }
        }
        if (uiStyle == 1) {
            int cursorIcon = R.drawable.circle_cursor;
            int cursorIndex = fab.getIcons().indexOf(cursorIcon);
            int touchIcon = R.drawable.circle_touch;
            // Takes whichever of the two icons is present. The result is -1 if the fab holds
            // neither.
            int index = Math.max(cursorIndex, fab.getIcons().indexOf(Integer.valueOf(touchIcon)));
            if (isTouchPadMode) {
                fab.setIcon(index, touchIcon);
            } else {
                fab.setIcon(index, cursorIcon);
            }
        }
        Log.i("VmAct", "mIsTouchPadMode: " + isTouchPadMode);
        // In touch pad mode the cursor starts in the centre of the session layout.
        if (isTouchPadMode) {
            pointerView.setCursorType(1);
            pointerView.setDisplayMode(8);
            pointerView.moveTo(sessionLayout.getWidth() / 2, sessionLayout.getHeight() / 2);
            pointerView.updateCursor(null, 0, 0, true);
            pointerView.invalidate();
        } else {
            pointerView.setDisplayMode(1);
        }
        HdpSurfaceView surface = surfaceView;
        if (surface != null) {
            surface.setTouchPadMode(isTouchPadMode);
        }
        // The mode is persisted, so it survives a restart of the activity.
        SharedPreferences.Editor editor = b_2.z(this, "WIActivityShared").edit();
        editor.putBoolean("ID_TOUCHPAD_MODE", isTouchPadMode).commit();
    }

    private boolean isUserGuideVisible() {
        // As a side effect, this refreshes the userGuideView field. Visibility 0 is VISIBLE.
        return (userGuideView = (UserGuideView) findViewById(R.id.user_guide_view)).getVisibility() == 0;
    }

    private void updateScrollState() {
        // Scrolling is enabled only while the view is scaled and scrolling is allowed.
        boolean enabled = isScaled && isScrollAllowed;
        scrollView.setScrollEnabled(enabled);
        HdpSurfaceView surface = surfaceView;
        if (surface != null) {
            surface.setScrollEnabled(enabled);
        }
    }

    public static void exitVmAndShutdown(VmActivity activity) {
        activity.exitVm(true);
    }

    private void initCircleScreenMargin() {
        if (SessionEnv.isDesktopMode()) {
            isCircleDevice = false;
        } else {
            isCircleDevice = NotchUtils.isCircleScreen() && !b_2.E(this)
                    && !b_2.G(this);
        }
        if ((isNotchScreen = NotchUtils.hasNotch(this)) && isCircleDevice) {
            CircleScreenAdapter.init();
        }
        circleMargin = 0;
        // Rotation 3 is Surface.ROTATION_270.
        isRotation270 = (displayRotation = getWindowManager().getDefaultDisplay().getRotation()) == 3;
        Log.i("VmAct", "[isNotchScreen : isRotation270] " + isNotchScreen + " : " + isRotation270
                + ", isCircleDevice: " + isCircleDevice);
        if (isCircleDevice) {
            // Values below 0 fall back to 22, and values above 44 are capped at 44.
            int defaultMargin = HDPSettings.Assets.getInt(this, "CircleMargin.ini", "DefaultMargin");
            if (defaultMargin < 0) {
                defaultMargin = 22;
            } else if (defaultMargin > 44) {
                defaultMargin = 44;
            }
            // The user setting multiplies the base margin in dp. For example, setting 1 with base
            // 22 at density 3.0 gives 66 px, and setting 0 removes the margin.
            circleMargin = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_CIRCLE_MARGIN) * defaultMargin;
            Log.i("VmAct", "Get the Circle Margin in OnCreate Activity: " + circleMargin);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            // The margin is applied on the side the notch is on for the current rotation.
            if (isNotchScreen) {
                int rotation = displayRotation;
                if (rotation == 3) {
                    params.setMargins((int) (density * circleMargin), 0, 0, 0);
                } else if (rotation == 2) {
                    params.setMargins(0, 0, 0, (int) (density * circleMargin));
                } else if (rotation == 1) {
                    params.setMargins(0, 0, (int) (density * circleMargin), 0);
                } else if (rotation == 0) {
                    params.setMargins(0, (int) (density * circleMargin), 0, 0);
                }
            } else {
                // Without a notch, both sides get the same margin.
                int margin = (int) (density * circleMargin);
                params.setMargins(margin, 0, margin, 0);
            }
            sessionLayout.setLayoutParams(params);
        }
    }

    // Finds or creates the gamepad state of a device; a known descriptor keeps its player slot.
    @TargetApi(16)
    private GamepadState getGamepadState(int deviceId) {
        // SparseArray.get returns null for an unknown id, so an existing state is reused and its
        // slot never changes.
        GamepadState state = gamepadStates.get(deviceId);
        if (state != null) {
            return state;
        }
        // InputDevice.getDevice returns null for a device that is gone; the state is still
        // created, with no descriptor to remember.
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
        // A remembered slot that another live gamepad already holds is dropped, along with the
        // descriptor, so a fresh slot is taken below.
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
        if (playerIndex == null) {
            // The counter is static and shared by all instances. Masking with 7 keeps slots in
            // 1..7, and 0 is skipped. For example, counter 8 gives slot 0, which becomes slot 1,
            // and the counter ends at 10, so the next call gets slot 2.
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
            // The remembered slot is reused. The descriptor entry is removed here and put back
            // below with the same index.
            int index = playerIndex;
            newState = new GamepadState(index);
            if (descriptor != null) {
                descriptorPlayerIndex.remove(descriptor);
            }
        }
        // append is valid because get found no entry for this id.
        gamepadStates.append(deviceId, newState);
        newState.setDevice(device);
        if (descriptor != null) {
            // Remembers the slot by descriptor so the same physical pad gets it back when its
            // device id changes.
            descriptorPlayerIndex.put(descriptor, newState.getPlayerIndex());
        }
        return newState;
    }

    final void hideSystemKeyboard() {
        Log.i("VmAct", "hideSystemKeyboard begin");
        if (HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_QWERT_KEYBOARD) == 1) {
            virtualKeyboardManager.hideQwertKeyboardView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
        View decorView = getWindow().getDecorView();
        // Takes the window token from the view the input method is active on. The text field comes
        // first, then the scroll view, and otherwise the decor view.
        View view = inputMethodManager.isActive(scrollView) ? scrollView : decorView;
        inputMethodManager.hideSoftInputFromWindow(
                (inputMethodManager.isActive(editTextView) ? editTextView : view).getWindowToken(), 0);
        isSystemKeyboardShown = false;
        // A locked key bar stays visible, but the listener is always told that the keyboard is
        // hidden.
        if (!extendKeyBar.isLocked()) {
            keyBarListener.hideKeyBar();
        }
        keyBarListener.onKeyboardHidden();
        editTextView.setVisibility(4);
        // Focus returns to the scroll view once the text field is made invisible.
        scrollView.requestFocus();
        scrollView.setInputActive(false);
    }

    static float pxToDp(float px) {
        // density must be set and non-zero first. For example, 300 px at density 3.0 gives 100.
        return px / density;
    }

    static void onFabItemClicked(VmActivity activity, int index) {
        // Index 0 opens the control center and index 1 opens the app list. Index 2 and above
        // select tool panel index minus 2.
        if (index != 0) {
            if (index != 1) {
                activity.switchToolPanel(index - 2);
            } else {
                activity.fab.clearAnimation();
                activity.fab.setVisibility(8);
                if (activity.appListPopup == null) {
                    activity.appListPopup = new AppListPopupWindow(activity);
                }
                // A popup that is already showing is dismissed before it is filled and shown
                // again.
                if (activity.appListPopup.isShowing()) {
                    activity.appListPopup.dismiss();
                }
                activity.appListPopup.setItemClickListener(new AppItemClickListener());
                activity.appListPopup.setOnDismissListener(new AppPopupDismissListener(activity));
                activity.appListPopup.setApps(activity.appList);
                View contentView = activity.appListPopup.getContentView();
                // Measuring with 0 (UNSPECIFIED) gives the popup height before it is shown.
                contentView.measure(0, 0);
                int measuredHeight = contentView.getMeasuredHeight();
                int popupOffsetX = activity.appListPopup.getOffsetX(activity, activity.fab, 10);
                View anchor = activity.fab;
                // showAsDropDown places the popup below the anchor, so this offset centres it
                // vertically on the fab. With an anchor of 100 and a popup of 400, the offset is
                // -250.
                activity.appListPopup.showAsDropDown(anchor, popupOffsetX,
                        0 - anchor.getMeasuredHeight() / 2 - measuredHeight / 2);
            }
        } else {
            activity.showControlCenter();
        }
    }
}

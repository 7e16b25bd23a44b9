package com.huawei.ahdp.session;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.huawei.ahdp.BaseAppCompatActivity;
import com.huawei.ahdp.control.CloudSessionHelper;
import com.huawei.ahdp.control.HwFab;
import com.huawei.ahdp.core.R$drawable;
import com.huawei.ahdp.core.R$id;
import com.huawei.ahdp.core.R$layout;
import com.huawei.ahdp.dialog.CustomAlertDialog;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.service.SessionType;
import com.huawei.ahdp.session.floating.FloatButton;
import com.huawei.ahdp.session.floating.KeyEventListener;
import com.huawei.ahdp.session.floating.KeyboardBarController;
import com.huawei.ahdp.session.gesture.GestureHandler;
import com.huawei.ahdp.session.gesture.PointerCaptureManager;
import com.huawei.ahdp.utils.CustomProgressDialog;
import com.huawei.ahdp.utils.KmcEncrypter;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.NetworkStateReceiver;
import com.huawei.ahdp.utils.ScrollView2D;
import com.huawei.ahdp.utils.TimerHandler;
import com.huawei.ahdp.utils.UserGuideView;
import com.huawei.ahdp.utils.popup.KeyboardChangeListener;
import com.huawei.ahdp.utils.popup.SoftKeyboardPopup;
import com.huawei.ahdp.virtualkeyboard.HwVirtualKeyBoardManager;
import com.huawei.ahdp.virtualkeyboard.IHwVirtualKeyBoardManager;
import com.huawei.ahdp.wi.cs.App;

import lib.print.core.PrintJobInfo;
import lib.text.core.util.StringBuilders;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VmActivity extends BaseAppCompatActivity implements TimerHandler.OnTimerListener,
        LibHDP.UiListener, LibHDP.CameraListener, LibHDP.CursorListener, LibHDP.WaterMaskListener,
        LibHDP.MountPathListener, LibHDP.ClipboardListener, LibHDP.PrinterListener,
        KeyEventListener.KeyListener, EditTextView.TextInputListener, KeyboardChangeListener,
        FloatButton.FloatButtonListener, KeyboardBarController.BarListener,
        CustomProgressDialog.CustomProgressListener, NetworkStateReceiver.NetworkChangeListener,
        KeyNameProvider, LibHDP.RemoteAppListener {
    public static String sessionTag;
    private static float density;
    static ClipboardManager clipboardManager;
    float mouseY;
    private boolean touchPadActive;
    private boolean autoLock;
    private boolean mouseUsed;
    boolean mouseTouching;
    private boolean cursorModeOn;
    private int keyRepeatCount;
    SessionController sessionController;
    private int caretX;
    private boolean configurationChanged;
    private int caretY;
    private boolean dialogShowing;
    private int currentOrientation;
    private CustomProgressDialog progressDialog;
    private boolean isPadPcMode;
    private AlertDialog alertDialog;
    private boolean isPhonePcMode;
    private CustomAlertDialog customDialog;
    private boolean touchpadMode;
    private FrameLayout frameViewRoot;
    private SessionOverlayView overlayView;
    private boolean isGuideDismissed;
    private OverlayListener overlayListener;
    private boolean isLayoutPending;
    private int zoomStep;
    private FrameLayout sessionViewRoot;
    private SrFrameLayout contentFrame;
    private InputManager inputManager;
    private ScrollView2D scrollView;
    private IHwVirtualKeyBoardManager virtualKeyboardManager;
    GestureHandler gestureHandler;
    private HdpSurfaceView sessionView;
    private FrameLayout waterMaskView;
    TouchPadView touchPadView;
    private EditTextView editText;
    private FpsView fpsView;
    private UserGuideView userGuideView;
    View tipView;
    private PrintJobInfo mouseEventSink;
    KeyboardBarController floatMenu;
    FloatButton floatBar;
    KeyboardMapper keyboardMapper;
    private volatile boolean appCenterConnected;
    private SoftKeyboardPopup clipboardSync2;
    DrawerLayout drawerLayout;
    private OrientationListener orientationListener;
    private TouchGestureListener eventListener;
    RelativeLayout appDrawerPanel;
    protected boolean sessionReady;
    private int lastTouchY;
    private Handler uiHandler;
    private TimerHandler sessionTimer;
    private TimerHandler layoutTimer;
    private boolean allowScreenOff;
    private boolean textInputFlag;
    float mouseX;
    public Bundle savedState = null;
    protected int sessionMode = 0;
    protected boolean isRestarted = false;
    private boolean autoScroll = true;
    private float cursorScaleY = 1.0F;
    private InputDeviceChangeListener inputDeviceListener = new InputDeviceChangeListener();
    private SparseArray<Boolean> deviceEnabledMap = new SparseArray<>();
    private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver();
    private List<App> appList = new ArrayList<>();
    int accessMode = 1000;
    private float accumY = 0.0F;
    private float accumScrollY = 0.0F;
    private PointerCaptureManager gestureController = null;
    private boolean isBackToSbc = false;
    private boolean isSbcStarted = false;
    HwFab fabButton = null;
    private boolean controlCenterShown = false;
    int connectionState = 0;
    private int appCenterMode = 0;

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Log.v("VmAct", "[solution] onConfigurationChanged");
        updateKeyboardMapper();
        // In either PC mode the requested orientation is set back to
        // SCREEN_ORIENTATION_UNSPECIFIED (-1).
        if (isPadPcMode || isPhonePcMode) {
            setRequestedOrientation(-1);
        }
        hideControlCenter();
        // This flag switches the global layout listener in onCreate from its first branch to the
        // resize branch.
        configurationChanged = true;
        if (currentOrientation != configuration.orientation) {
            // With a layout pending, the soft keyboard is hidden before the orientation is
            // recorded.
            if (isLayoutPending) {
                hideSystemKeyboard();
            }
            // Any orientation other than landscape (2), including undefined, is recorded as
            // portrait.
            if (configuration.orientation == 2) {
                currentOrientation = 2;
                Log.v("VmAct", "Configuration changed! current: ORIENTATION_LANDSCAPE");
            } else {
                currentOrientation = 1;
                Log.v("VmAct", "Configuration changed! current: ORIENTATION_PORTRAIT");
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.v("VmAct", "onCreate start");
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
        // The extras come from the launching intent, not the saved bundle. accessMode falls back
        // to 0 when the key is missing, and stays at 1000 only when there are no extras at all.
        savedState = getIntent().getExtras();
        this.mHwCloudParam = (HwCloudParam) getIntent().getParcelableExtra("extra_hw_cloud_param");
        sessionTag = getIntent().getStringExtra("token_id");
        serverUrl = getIntent().getStringExtra("server_url");
        Bundle extras = savedState;
        if (extras != null) {
            isSbcStarted = extras.getBoolean("sbc_instance_start");
            isBackToSbc = savedState.getBoolean("back_to_sbc");
            accessMode = savedState.getInt("cloud_login_mode", 0);
            HwCloudParam cloudParam = this.mHwCloudParam;
            if (cloudParam != null) {
                // The UI style and app centre mode keep their defaults of 0 unless a cloud
                // parameter was passed.
                sessionMode = cloudParam.uiStyle;
                appCenterMode = cloudParam.getAppCenterMode();
            }
            Log.i("VmAct",
                    StringBuilders.create("mSbcStarted: ").append(isSbcStarted).append(" mIsBackToSbc: ").append(isBackToSbc)
                    .append(", mAccessMode: ").append(accessMode).append(", mUiStyle:").append(sessionMode).toString());
        }
        KmcEncrypter.initEncrypter(getApplicationContext().getFilesDir().getAbsolutePath());
        // UI style 1 selects the cloud path: server info here, and later the floating action
        // button instead of the toolbar.
        if (sessionMode == 1) {
            CloudSessionHelper.getInstance(this).setServerInfo(serverUrl, sessionTag);
        }
        Intent intent = new Intent(this, VmService.class);
        intent.setAction(VmService.class.getName());
        // Flag 1 is BIND_AUTO_CREATE, so the service is created if it is not already running.
        bindService(intent, serviceConnection, 1);
        sessionController = SessionController.getInstance(getApplication());
        fileRedirProxy = FdRedirProxy.getInstance(getApplication());
        setDefaultKeyMode(0);
        uiHandler = new Handler();
        layoutTimer = new TimerHandler(this, 200L, 1);
        setupWindow();
        getWindow().getDecorView().setBackgroundResource(android.R.color.black);
        setContentView(R$layout.activity_session);
        frameViewRoot = (FrameLayout) findViewById(R$id.frameViewRoot);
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
        (sessionViewRoot = (FrameLayout) findViewById(R$id.sessionViewRoot)).setFocusable(true);
        setupSessionRoot();
        ClipboardManager systemService = (ClipboardManager) getSystemService("clipboard");
        clipboardManager = systemService;
        if (systemService == null) {
            Log.e("VmAct", "mClipbardManager == null");
        } else {
            systemService.addPrimaryClipChangedListener(new ClipboardChangeListener());
        }
        clipboardSync2 = new SoftKeyboardPopup(this);
        // Posting defers the start until after onCreate returns, once the view is in the message
        // loop.
        sessionViewRoot.post(new Runnable() {
            @Override
            public void run() {
                VmActivity.this.clipboardSync2.start();
            }
        });
        orientationListener = new OrientationListener(this);
        sessionViewRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastWidth = 0;
            private int lastHeight = 0;
            private int lastLeft = 0;
            private boolean lastWindowMode = android.support.design.a.b_2.D(VmActivity.this);

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                VmActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // The touch pad is re-centred on a size change only while no mouse has been used;
                // once hover or mouse input sets mouseUsed, it keeps its position.
                if ((lastWidth != VmActivity.this.sessionViewRoot.getWidth()
                        || lastHeight != VmActivity.this.sessionViewRoot.getHeight()) && !VmActivity.this.mouseUsed) {
                    VmActivity.this.touchPadView.centerAt(VmActivity.this.sessionViewRoot.getWidth() / 2,
                            VmActivity.this.sessionViewRoot.getHeight() / 2);
                }
                // Before any configuration change, only growth in height counts, such as a soft
                // keyboard closing; the layout is reset then. After a change, any change in size,
                // left edge or window mode takes the branch below.
                if (!VmActivity.this.configurationChanged && lastHeight < VmActivity.this.sessionViewRoot.getHeight()) {
                    VmActivity.resetLayoutAfterRotation(VmActivity.this);
                } else if (VmActivity.this.configurationChanged
                        && (lastWidth != VmActivity.this.sessionViewRoot.getWidth()
                        || lastHeight != VmActivity.this.sessionViewRoot.getHeight()
                        || lastLeft != VmActivity.this.sessionViewRoot.getLeft()
                        || lastWindowMode != android.support.design.a.b_2.D(VmActivity.this))) {
                    if ((android.support.design.a.b_2.E(VmActivity.this) || VmActivity.this.displayState.isResizing()
                            || lastWindowMode != android.support.design.a.b_2.D(VmActivity.this))
                            && !VmActivity.this.layoutTimer.isInTimer()) {
                        Log.v("VmAct", "[solution] startTimer");
                        VmActivity.this.layoutTimer.startTimer(false);
                        VmActivity.this.hideSystemKeyboard();
                    }
                    lastWindowMode = android.support.design.a.b_2.D(VmActivity.this);
                    if (VmActivity.this.floatMenu != null) {
                        if (VmActivity.this.floatMenu.isExpanded() && !VmActivity.this.isBarPinned()) {
                            VmActivity.this.floatMenu.setExpanded(false);
                        }
                        VmActivity activity = VmActivity.this;
                        activity.updateBarPosition(activity.sessionViewRoot.getHeight() / 2.0F);
                        VmActivity.this.floatMenu.setAngleRange(90, 270);
                    }
                    VmActivity activity = VmActivity.this;
                    if (activity.sessionMode == 1 && activity.fabButton != null) {
                        Log.i("VmAct", "float btn windows resize");
                        VmActivity.this.fabButton.onWindowResize();
                    }
                    if (VmActivity.this.drawerLayout != null && VmActivity.this.appDrawerPanel != null
                            && VmActivity.this.drawerLayout.isDrawerVisible(VmActivity.this.appDrawerPanel)) {
                        VmActivity.this.drawerLayout.closeDrawer(VmActivity.this.appDrawerPanel);
                    }
                }
                // The last bounds are stored on every pass, so each layout is compared only with
                // the one just before it, whichever branch ran.
                lastLeft = VmActivity.this.sessionViewRoot.getLeft();
                lastWidth = VmActivity.this.sessionViewRoot.getWidth();
                lastHeight = VmActivity.this.sessionViewRoot.getHeight();
            }
        });
        // The screen stays on unless screen-off has been allowed.
        sessionViewRoot.setKeepScreenOn(!allowScreenOff);
        setupSessionLayout();
        (scrollView = (ScrollView2D) findViewById(R$id.sessionScrollView)).setScrollEnabled(true);
        scrollView.requestFocus();
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                VmActivity.this.scrollView.getWindowVisibleDisplayFrame(rect);
                int height = VmActivity.this.scrollView.getRootView().getHeight();
                // The soft keyboard covers more than a third of the screen
                if (height - rect.bottom > height / 3) {
                    SessionState.getInstance().requestCareInfo(0);
                    // The view is scrolled only when the caret is below the visible area. The
                    // caret fields are then cleared, so a stale caret is not reused on the next
                    // keyboard layout.
                    if (VmActivity.this.caretY > rect.bottom) {
                        VmActivity.this.scrollView.scrollTo(VmActivity.this.caretX, rect.bottom);
                    }
                    VmActivity.this.caretX = 0;
                    VmActivity.this.caretY = 0;
                }
            }
        });
        initSessionView();
        HdpSurfaceView surfaceView = sessionView;
        if (surfaceView != null) {
            surfaceView.setAutoLock(autoLock);
        }
        eventListener = new TouchGestureListener();
        gestureHandler = new GestureHandler(this);
        // MATCH_PARENT in both directions with Gravity.FILL (119), so the gesture layer covers the
        // whole session root.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1, 119);
        gestureHandler.setLayoutParams(params);
        gestureHandler.setGestureListener(eventListener);
        sessionViewRoot.addView(gestureHandler);
        (keyboardMapper = new KeyboardMapper()).init();
        updateKeyboardMapper();
        (overlayView = new SessionOverlayView(this)).setListener(overlayListener = new OverlayListener());
        overlayView.setAppMode(SessionType.isSessionTypeApp());
        sessionViewRoot.addView(overlayView);
        (contentFrame = (SrFrameLayout) findViewById(R$id.content)).setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent event) {
                // Device ids of 0 or less are skipped. Each real device adds flag 2 to the touch
                // pad only on its first hover, because the map remembers devices already seen.
                if (event.getDeviceId() > 0) {
                    int deviceId = event.getDeviceId();
                    if (VmActivity.this.deviceEnabledMap.get(deviceId) == null) {
                        VmActivity.this.deviceEnabledMap.put(deviceId, Boolean.TRUE);
                        VmActivity.this.touchPadView.addFlags(2);
                    }
                }
                VmActivity.this.contentFrame.removeFlags(4);
                VmActivity.this.touchPadView.removeFlags(4);
                VmActivity.this.touchPadView.removeFlags(8);
                VmActivity.this.mouseUsed = true;
                VmActivity.handleMouseEvent(VmActivity.this, event);
                return false;
            }
        });
        contentFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                VmActivity.this.mouseTouching = false;
                // Only mouse events are handled here
                if ((event.getSource() & 0x2002) != 8194) {
                    VmActivity.this.contentFrame.removeFlags(4);
                    VmActivity.this.touchPadView.removeFlags(4);
                    VmActivity.this.touchPadView.removeFlags(8);
                    return false;
                }
                VmActivity.this.updateGestureHelp(false);
                VmActivity.this.mouseTouching = true;
                VmActivity.this.mouseUsed = true;
                VmActivity.handleMouseEvent(VmActivity.this, event);
                // Returning false leaves the event unconsumed, so other touch handling still sees
                // it.
                return false;
            }
        });
        contentFrame.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View view, MotionEvent event) {
                if ((event.getSource() & 0x2002) != 8194) {
                    return false;
                }
                // Only ACTION_SCROLL (8) from a mouse is handled here; every other generic motion
                // is passed on.
                if (event.getAction() != 8) {
                    return false;
                }
                VmActivity.this.mouseX = event.getX();
                VmActivity.this.mouseY = event.getY();
                // The view coordinates are shifted by the scroll offset so the position refers to
                // the whole session image, not the visible part. For example, a pointer at x=100
                // with scrollX=300 is sent as x=400.
                float x = VmActivity.this.mouseX + VmActivity.this.scrollView.getScrollX();
                float y = VmActivity.this.mouseY + VmActivity.this.scrollView.getScrollY();
                // Only the sign of the vertical scroll axis is used: each event sends exactly one
                // step of 120 up or -120 down, whatever its size. An axis value of 0 also sends
                // -120.
                int wheelDelta = event.getAxisValue(9) > 0.0F ? 120 : -120;
                VmActivity.this.keyboardMapper.sendMouseEvent(8, 0, x, y, wheelDelta);
                // Resetting to the -1 sentinel stops the edge-scroll timer from acting on a wheel
                // position.
                VmActivity.this.mouseX = -1.0F;
                VmActivity.this.mouseY = -1.0F;
                return true;
            }
        });
        // Scrolls the session while the mouse is held near an edge of the view
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // The -1 sentinel means there is no pointer position to act on. The timer fires
                // every 30 ms after a 30 ms delay and moves 30 px per tick in each direction where
                // the pointer is within 4 dp of an edge. At density 2 that is 8 px, so holding at
                // the left edge scrolls about 1000 px per second until scrollX reaches 0.
                if (VmActivity.this.mouseX != -1.0F && VmActivity.this.mouseY != -1.0F) {
                    if (VmActivity.this.mouseTouching && VmActivity.this.sessionView != null) {
                        boolean scrolled = false;
                        if (VmActivity.this.mouseX < VmActivity.dpToPx(4.0F) && VmActivity.this.scrollView.getScrollX() > 0) {
                            VmActivity.this.scrollView.scrollBy(-30, 0);
                            scrolled = true;
                        }
                        if (VmActivity.this.contentFrame.getWidth() - VmActivity.this.mouseX < VmActivity.dpToPx(4.0F)) {
                            int scrollX = VmActivity.this.scrollView.getScrollX();
                            // Right and bottom scrolling stop once the visible window plus the
                            // offset equals the session view size. The check is for exact
                            // equality.
                            if (VmActivity.this.scrollView.getWidth() + scrollX != VmActivity.this.sessionView.getWidth()) {
                                VmActivity.this.scrollView.scrollBy(30, 0);
                                scrolled = true;
                            }
                        }
                        if (VmActivity.this.mouseY < VmActivity.dpToPx(4.0F) && VmActivity.this.scrollView.getScrollY() > 0) {
                            VmActivity.this.scrollView.scrollBy(0, -30);
                            scrolled = true;
                        }
                        if (VmActivity.this.contentFrame.getHeight() - VmActivity.this.mouseY < VmActivity.dpToPx(4.0F)) {
                            int scrollY = VmActivity.this.scrollView.getScrollY();
                            if (VmActivity.this.scrollView.getHeight() + scrollY != VmActivity.this.sessionView.getHeight()) {
                                VmActivity.this.scrollView.scrollBy(0, 30);
                                scrolled = true;
                            }
                        }
                        // While scrolling goes on, the position is kept so the next tick scrolls
                        // again. Once no edge applies, or the button is released, it is cleared
                        // and edge scrolling stops until the next mouse event.
                        if (scrolled) {
                            return;
                        }
                    }
                    VmActivity.this.mouseX = -1.0F;
                    VmActivity.this.mouseY = -1.0F;
                }
            }
        }, 30L, 30L);
        touchPadView = new TouchPadView(this);
        ((FrameLayout) findViewById(R$id.sessionTouchPadView)).addView(touchPadView);
        touchPadView.setActive(touchPadActive);
        SharedPreferences preferences = android.support.design.a.b_2.z(this, "WIActivityShared");
        HDPSettings.Id touchpadModeId = HDPSettings.Id.ID_TOUCHPAD_MODE;
        if (touchpadMode = preferences.getBoolean("ID_TOUCHPAD_MODE", false)) {
            touchPadView.addFlags(1);
        } else {
            touchPadView.removeFlags(1);
        }
        (editText = (EditTextView) findViewById(R$id.sessionEditText)).setVisibility(4);
        editText.setTextInputListener(this);
        editText.setInputFlag(textInputFlag);
        if (sessionMode == 1) {
            Log.i("VmAct", "Begin init new suspension sphere!");
            fabButton = (HwFab) findViewById(R$id.fab);
            ArrayList<Integer> list = new ArrayList<>();
            if (SessionType.getSessionType() == 2) {
                list.add(Integer.valueOf(R$drawable.float_home));
                int sbcAppsIcon = R$drawable.float_sbc_apps;
                list.add(Integer.valueOf(sbcAppsIcon));
                // The highlight index is taken after the icon is added, so it reflects the list
                // order. For session type 2 the list starts home, SBC apps, so index 1 is
                // highlighted. For type 0 with the app centre, the VDI app icon is first, so it is
                // index 0.
                fabButton.setHighlightIndex(list.indexOf(sbcAppsIcon));
            }
            if (SessionType.getSessionType() == 0 && appCenterConnected && appCenterMode == 1) {
                Log.i("VmAct", "---init app center icon---");
                int vdiAppIcon = R$drawable.float_vdi_app;
                list.add(Integer.valueOf(vdiAppIcon));
                fabButton.setHighlightIndex(list.indexOf(vdiAppIcon));
            }
            // The pointer item shows the mode that was read from preferences just above, so it has
            // to come after that read.
            if (touchpadMode) {
                list.add(Integer.valueOf(R$drawable.circle_touch));
            } else {
                list.add(Integer.valueOf(R$drawable.circle_cursor));
            }
            list.add(Integer.valueOf(R$drawable.circle_keyboard));
            list.add(Integer.valueOf(R$drawable.circle_more));
            fabButton.setItems(list);
            fabButton.setOnItemClickListener(new FabMenuListener(this));
            fabButton.setOnHoverListener(new FabHoverListener(this));
        } else {
            initToolbar();
        }
        // The last session image is kept only when returning to SBC; otherwise it is cleared.
        if (!isBackToSbc) {
            SessionState.getInstance().clearLastBitmap();
        }
        if (getResources().getConfiguration().orientation == 2) {
            currentOrientation = 2;
        } else {
            currentOrientation = 1;
        }
        isPadPcMode = android.support.design.a.b_2.F();
        Log.v("VmAct", StringBuilders.create("IsPadPcMode: ").append(isPadPcMode).toString());
        if (!isPadPcMode) {
            // Phone PC mode is checked only when pad PC mode is off; otherwise it keeps its false
            // default, so at most one of the two is ever true.
            isPhonePcMode = android.support.design.a.b_2.E(this);
            Log.v("VmAct", StringBuilders.create("IsPhonePcMode: ").append(isPhonePcMode).toString());
        }
        NetworkStateReceiver.addListener(this);
        fpsView = (FpsView) findViewById(R$id.fpsview);
        initFpsView();
        SessionState.getInstance().setUIListener(this);
        SessionState.getInstance().setCameraListener(this);
        SessionState.getInstance().setPrinterListener(this);
        SessionState.getInstance().setCursorListener(this);
        SessionState.getInstance().setWaterMaskListener(this);
        SessionState.getInstance().setUIExtMountPathListener(this);
        SessionState.getInstance().setUIsetClipboardListener(this);
        SessionState.getInstance().setRemoteAppListener(this);
        (inputManager = (InputManager) getSystemService("input")).registerInputDeviceListener(inputDeviceListener, new Handler());
        // When an SBC instance was already started, the session is not started again here.
        if (!isSbcStarted) {
            startSession();
        }
        new Thread(new BackgroundInitTask(this)).start();
        gestureController = new PointerCaptureManager(frameViewRoot);
        frameViewRoot.setOnCapturedPointerListener(new CapturedPointerHandler(this));
        frameViewRoot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Log.i("VmAct", "onFocusChange, hasFocus: " + hasFocus);
                if (hasFocus) {
                    // Regained focus is ignored while the control centre is shown.
                    if (!VmActivity.this.controlCenterShown) {
                        VmActivity.this.handleFocusGained();
                    }
                } else {
                    VmActivity.this.handleFocusLost();
                }
            }
        });
        waterMaskView = (FrameLayout) findViewById(R$id.watermaskview);
        Log.i("VmAct", "initVirtualKeyboard begin.");
        VirtualKeyHandler virtualKeyHandler = new VirtualKeyHandler(this);
        (virtualKeyboardManager = HwVirtualKeyBoardManager.getInstance()).setVirtualKeyListener(virtualKeyHandler);
        virtualKeyboardManager.init(this, contentFrame, displayState.getScreenInfo());
        Log.i("VmAct", "onCreate end.");
    }
}

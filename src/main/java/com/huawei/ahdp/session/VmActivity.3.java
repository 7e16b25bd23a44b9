package com.huawei.ahdp.session;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.huawei.ahdp.BaseAppCompatActivity;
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
import com.huawei.ahdp.utils.CustomProgressDialog;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.NetworkStateReceiver;
import com.huawei.ahdp.utils.ScrollView2D;
import com.huawei.ahdp.utils.TimerHandler;
import com.huawei.ahdp.utils.popup.KeyboardChangeListener;
import com.huawei.ahdp.virtualkeyboard.IHwVirtualKeyBoardManager;
import com.huawei.ahdp.wi.cs.App;
import com.huawei.ahdp.wi.cs.AppModel;

import d.b.a.b_2;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that hosts the remote desktop view and receives the LibHDP callbacks for UI, camera,
 * cursor, watermark, printer, clipboard, mount path and remote apps.
 */
public class VmActivity extends BaseAppCompatActivity implements TimerHandler.OnTimerListener,
        LibHDP.UiListener, LibHDP.CameraListener, LibHDP.CursorListener,
        LibHDP.WaterMaskListener, LibHDP.PrinterListener, LibHDP.ClipboardListener,
        LibHDP.MountPathListener, KeyEventListener.KeyCallback,
        EditTextView.TextInputListener, KeyboardChangeListener, FloatButton.FloatButtonListener,
        KeyboardBarController.KeyBarCallback, CustomProgressDialog.CustomProgressListener, NetworkStateReceiver.NetworkChangeListener, KeyNameProvider, LibHDP.RemoteAppListener {
    protected int sessionMode = 0;
    protected boolean isRestarted = false;

    private TimerHandler exitTimer = null;
    boolean enableBgRun;
    private boolean autoLock;
    private boolean isServiceBound;
    protected VmService vmService;

    private int activePointerId;

    int connectionState = 0;
    private boolean cursorModeOn;//是否鼠标模式
    private boolean gestureOptimize;//手势优化
    private boolean fpsViewEnabled;
    private boolean mobileToastEnabled;
    private boolean showGuideNextAccess;
    private int connectState;

    private static float density;//资源密度

    float cursorScale;
    private boolean isDragging;
    private boolean autoScroll = true;

    private int circleMarginPx = 0;

    private ScrollView2D scrollView;
    private FrameLayout contentLayout;
    private boolean centerFlag;
    private boolean dualMargin;
    private boolean dualPanelMode;
    private FrameLayout contentLayout2;
    private SrFrameLayout screenFrame;

    private WaterMarkView clipboardSync;
    DrawerLayout drawerLayout;
    RelativeLayout appDrawerPanel;
    private HdpSurfaceView surfaceView;
    CursorView bitmapView;
    private FpsView fpsView;
    private IHwVirtualKeyBoardManager virtualKeyBoardManager;
    private EditTextView editText;
    private b_2 mouseEventSink;
    private TouchGestureListener eventListener;
    private int lastTouchX;
    private int portraitMargin;
    private boolean isMenuShown;
    private boolean serverGestureEnabled;
    private boolean dialogShowing;
    private boolean isGuideDismissed;
    static ClipboardManager clipboardManager;
    KeyboardMapper keyboardMapper;
    private TimerHandler timerHandler;

    private float xScaleBase = 1.0f;//X轴基础比例，用于鼠标坐标映射
    private float yScaleBase = 1.0f;//Y轴基础比例

    private float baseScale = 1.0f;//基础缩放比例
    private float minScale = 1.0f;
    private float maxScale = 1.0f;
    private float cursorScaleX = 1.0f; //鼠标X轴位置缩放比例
    private float cursorScaleY = 1.0f;

    private int cameraWidth = 640;

    private AlertDialog alertDialog;
    private CustomAlertDialog customDialog;

    private int currentWindowStyle;
    ImageButton controlCenterButton;
    private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver();

    //应用列表，是所有正在运行应用的列表容器
    private List<App> appList = new ArrayList<>();

    boolean cameraEnabled = false;
    private boolean cameraFullScreen;
    FloatButton floatBar;
    private int lastKeyTime;
    private float accumX = 0f;
    private float accumY = 0f;
    private float accumScrollX = 0f;
    private float accumScrollY = 0f;

    private boolean isSbcStarted = false;
    private boolean power = false;
    boolean allAppsChecked = false;

    private boolean fullScreenVideoFlag = false;

    /**
     * Replays the last setupVmView arguments; setupVmView does nothing when flags and mode are
     * unchanged.
     */
    static void backToVmFromWi(VmActivity mVmAct) {
        if (mVmAct.isSbcStarted) {
            Log.d("VmAct", "backToVmFromWi, mSbcStarted");
            mVmAct.setupVmView(VmService.sharedStats.type, VmService.sharedStats.appId, VmService.sharedStats.flags, VmService.sharedStats.mode, VmService.sharedStats.enabled);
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
            // -1 means no pending app; it is reset after use so the app is activated only once.
            if (mVmAct.isServiceBound && mVmAct.vmService.backToSbcAppId != -1) {
                Log.i("VmAct", "VM choose sbc app,windows id is " + mVmAct.vmService.backToSbcAppId);
                SessionState.getInstance().setRailWindowActive(mVmAct.vmService.backToSbcAppId);
                mVmAct.vmService.backToSbcAppId = -1;
                mVmAct.updateCaptureMode();
            }
        }
    }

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
        boolean needSwitch= (sessionMode == 0);
        for (int i = 0; i < appList.size(); i++) {
            // With windowState 4 and a single app, nothing is updated and the result is false.
            if (windowState == 4 && appList.size() == 1) {
                isAllMinimized = false;
                break;
            }
            app = appList.get(i);
            Log.i("VmAct", "windowstate: " + app.getAppinfo().getState() + ", getAppWindowsId=" + app.getAppinfo().getAppWindowsId());
            AppModel appInfo = app.getAppinfo();
            // With windowState 4, the entry whose handle equals state is left out of the check.
            if (windowState == 4 && appInfo.getWindowHandle() == state) {
                continue;
            }
            if (appInfo.getAppWindowsId() == appWindowsId && appInfo.getWindowHandle() == state) {
                appInfo.setState(String.valueOf(windowState));
                app.setAppinfo(appInfo);
                appList.set(i, app);
                // Index i is written into VmService.runningApps too, so both lists must share
                // order and size, as backToVmFromWi builds one from the other.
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

    /**
     * True when the point lies strictly inside a circle centred on floatBar with radius 0.3838384
     * of its width; x and y must share floatBar's parent coordinates.
     */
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
            // Integer division, so a width of 99 puts the centre at 49.
            float center_x = v.floatBar.getWidth() / menu_unit;
            float center_y = v.floatBar.getHeight() / menu_unit;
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
        // In sessionMode 1 the session always counts frames, even when the fps view is hidden.
        if (sessionMode == 1) {
            SessionState.getInstance().enableFps(true);
        } else {
            SessionState.getInstance().enableFps(fpsViewEnabled);
        }
        fpsView.setShowFrameTime(HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_SHOW_DELAY) == 1);
    }

    GestureHandler gestureHandler;

    View tipView;
    /**
     * Scales the finger delta by moveFactor and keeps the fractional remainders, so slow drags
     * still add up to whole pixels instead of rounding to zero on every event.
     */
    final void moveCursorBy(float sx, float sy, float moveFactor) {
        if (sx != 0 || sy != 0) {
            sx *= moveFactor;
            sy *= moveFactor;
            // Local remainder, e.g. three moves of 0.4 give rounded steps 0, 1, 0 and leave 0.2
            // pending, so the cursor view moves by 1 after a total of 1.2.
            accumX += sx;
            accumY += sy;
            int deltaX = Math.round(accumX);
            int deltaY = Math.round(accumY);
            accumX -= deltaX;
            accumY -= deltaY;

            // 发送服务器的相对移动量
            accumScrollX += sx / xScaleBase;
            accumScrollY += sy / yScaleBase;
            int scrollDeltaX = Math.round(accumScrollX);
            int scrollDeltaY = Math.round(accumScrollY);
            accumScrollX -= scrollDeltaX;
            accumScrollY -= scrollDeltaY;
            bitmapView.moveBy(deltaX, deltaY, contentLayout.getWidth(), contentLayout.getHeight());
            float cursorX = scrollView.getScrollX() + bitmapView.getScreenX();
            float cursorY = scrollView.getScrollY() + bitmapView.getScreenY();

            // With the camera on, the local cursor still moves but nothing is sent to the server.
            if (!cameraEnabled) {
                keyboardMapper.handleTouchEvent(MotionEvent.ACTION_HOVER_MOVE, 0, cursorX, cursorY, 0);
                keyboardMapper.sendMouseEventRelative(27, 1, scrollDeltaX, scrollDeltaY, 0);
            }
        }
    }

    /**
     * Results go into lastTouchX (width) and connectState (height); both are forced even at the
     * end.
     */
    private void loadScreenResolution() {
        int resWidth = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_RES_W);
        int resHeight = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_RES_H);
        int curResolutionType;
        if (android.support.design.a.b_2.E(this)) {
            curResolutionType = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_RESOLUTON_PCMODE_TYPE);
            Log.v("VmAct", "loadScreenResolution: PCMode restype:" + curResolutionType);
        } else {
            curResolutionType = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_RESOLUTON_TYPE);
            Log.v("VmAct", "loadScreenResolution: restype:" + curResolutionType);
        }
        // Stored width and height win only when both are non-zero and b_2.E(this) is false;
        // otherwise the resolution type picks a mode.
        if (resWidth != 0 && resHeight != 0 && !android.support.design.a.b_2.E(this)) {
            lastTouchX = resWidth;
            connectState = resHeight;
        } else {
            int calculateWidth;
            switch (curResolutionType) {
                case 0:
                    // Circle margin is density times circleMarginPx, truncated, taken from one
                    // side with dualMargin and from both otherwise, e.g. 1080 wide at density 3
                    // with margin 10 gives 1080 - 60 = 1020.
                    calculateWidth = contentLayout.getWidth() - (int) (density * circleMarginPx) * (dualMargin ? 1 : 2);
                    lastTouchX = calculateWidth;
                    connectState = contentLayout2.getHeight();
                    Log.v("VmAct", "FIT_SCREEN: resolutionWidth:" + lastTouchX + " resolutionHeight:" + connectState);
                    break;
                case 1:
                case 2:
                    calculateWidth = contentLayout.getWidth() - (int) (density * circleMarginPx) * (dualMargin ? 1 : 2);
                    resHeight = contentLayout2.getHeight();
                    Log.v("VmAct", "FIX_VALUE_1080 or FIX_VALUE_720 resWidth:" + calculateWidth + " resHeight:" + resHeight);
                    Log.v("VmAct", "Start analyzeSpecSolution");
                    int maxWidth = 0;
                    int maxHeight = 0;
                    int fixedHeight = 768;
                    if (curResolutionType == 1) {
                        maxWidth = 1920;
                        maxHeight = 1080;
                        fixedHeight = 1080;
                    } else if (curResolutionType == 2) {
                        maxWidth = 1280;
                        maxHeight = 720;
                    }
                    // Height 1080 and 720 are raised to 1920 and 1280, so the longer side of the
                    // view maps to that size, e.g. a 1000x2000 view with type 1 gives 960x1920.
                    if (DisplayConfig.keepAspectRatio()) {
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
                        lastTouchX = newResoluteWidth;
                        connectState = newResoluteHeight;
                        Log.v("VmAct", "[analyzeSpecSolution1] resolutionWidth:" +
                                lastTouchX + " resolutionHeight:" + connectState);
                    } else {
                        // Height is fixed (1080 for type 1, 768 otherwise) and width follows the
                        // view ratio, e.g. 2400x1080 gives 2400x1080 for type 1 and 1706x768 for
                        // type 2.
                        int newResoluteWidth = 1920;
                        int newResoluteHeight = fixedHeight;
                        // A view of exactly 1920x1080 with type 2 gets 1366x768; a zero height
                        // keeps 1920 for type 1 and 1366 for type 2.
                        if (calculateWidth != 1920 || resHeight != 1080 || curResolutionType != 2) {
                            if (resHeight > 0) {
                                newResoluteWidth = calculateWidth * newResoluteHeight / resHeight;
                            } else if (newResoluteHeight != 1080) {
                                newResoluteWidth = 1366;
                            }
                        } else {
                            newResoluteWidth = 1366;
                        }
                        Log.v("VmAct", "calculateWidth:" + newResoluteWidth);
                        lastTouchX = newResoluteWidth;
                        connectState = newResoluteHeight;
                        Log.v("VmAct", "[analyzeSpecSolution0] resolutionWidth:" +
                                lastTouchX + " resolutionHeight:" + connectState);
                    }
                    break;
                case 3:
                    int optimizedWidth;
                    int optimizedHeight;
                    optimizedWidth = contentLayout2.getWidth();
                    optimizedHeight = contentLayout2.getHeight();
                    DisplayMetrics metric = getResources().getDisplayMetrics();
                    Log.v("VmAct", "optimize resWidth: " + optimizedWidth + " resHeight: " + optimizedHeight);
                    float currentRatio = metric.density;
                    Log.i("VmAct", "analyzeBestSolution width: " + optimizedWidth + " height: "
                            + optimizedHeight + " " + currentRatio);
                    // Pixels are turned into dp with rounding, e.g. 1080x2340 at density 3 gives
                    // 360x780.
                    lastTouchX = (int) (optimizedWidth / currentRatio + 0.5f);
                    connectState = (int) (optimizedHeight / currentRatio + 0.5f);
                    // On dense screens, a side under 600 dp makes the shorter pixel side map to
                    // 600, e.g. 1080x2340 becomes factor 1.8 and 600x1300.
                    if (currentRatio > 1f && (lastTouchX < 600f || connectState < 600f)) {
                        float optimizedscalefactor;
                        if (optimizedWidth <= optimizedHeight) {
                            optimizedscalefactor = optimizedWidth / 600f;
                        } else {
                            optimizedscalefactor = optimizedHeight / 600f;
                        }
                        lastTouchX = (int) (optimizedWidth / optimizedscalefactor + 0.5f);
                        connectState = (int) (optimizedHeight / optimizedscalefactor + 0.5f);
                    }
                    Log.i("VmAct", "analyzeBestSolution mResWidth:" + lastTouchX + " mResHeight:" + connectState);
                    break;
                default:
                    break;
            }
        }
        // Odd sizes drop by one, e.g. 1707 becomes 1706; an unknown type keeps the earlier values
        // but still evens them.
        if (lastTouchX % 2 != 0) {
            lastTouchX--;
        }
        if (connectState % 2 != 0) {
            connectState--;
        }
    }

    /**
     * Negative coordinates are dropped. In spring mode the absolute target becomes a relative move
     * from the current cursor; otherwise the position is sent as a hover with a zero relative
     * move.
     */
    private void sendCursorMove(float sx, float sy, boolean isSpring) {
        if (sx < 0 || sy < 0) return;
        if (isSpring) {
            moveCursorBy(sx - bitmapView.getScreenX(), sy - bitmapView.getScreenY(), 1.0f);
        } else {
            keyboardMapper.handleTouchEvent(MotionEvent.ACTION_HOVER_MOVE, 0, sx, sy, 0);
            keyboardMapper.sendMouseEventRelative(27, 0, 0, 0, 0);//move to mouse position
        }
    }

    /**
     * Item 0 opens the app center; item 1 maps to tool panel 0, and so on.
     */
    static void handleAppMenuItem(VmActivity vmAct, int item) {
        switch (item) {
            case 0: {// 打开应用中心
                Log.i("VmAct", "show remote app center");
                LibHDP.showRemoteAppCenter(vmAct.mSessionId);
                vmAct.closeSuspensionSphere();
            }
            break;
            default: {
                item -= 1;// 减去最上面跑应用中心的
                vmAct.switchToolPanel(item);
            }
            break;
        }
    }

    final void loadHdpSettings() {
        enableBgRun = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_BG_RUN) == 1;
        autoLock = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_AUTOLOCK) == 1;
        // isDragging holds the USER_SETTING_UNICODEKB flag and isMenuShown the server cursor flag;
        // both are read as such below.
        isDragging = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_UNICODEKB) == 1;
        // Setting 5 gives 1.5.
        cursorScale = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_CURSOR_A) * 0.1F + 1.0F;
        isMenuShown = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_CURSOR) == 1;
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
     * the bar at the right edge of contentLayout, 1 at the right edge of contentLayout2, and 0.5
     * halfway.
     */
    private void updateFloatingToolbarY(float y) {
        if (sessionMode != 1 && floatBar != null) {
            if (dualPanelMode && contentLayout != null) {
                double positionShift;
                if (dualMargin) {
                    positionShift = centerFlag ? 0.0 : 1.0;
                } else {
                    positionShift = 0.5;
                }
                // E.g. widths 2000 and 1600 with a 100 wide bar and shift 0.5 give x 1700.
                int y2 = (int) (contentLayout.getWidth() - (contentLayout.getWidth() -
                        contentLayout2.getWidth()) * positionShift - floatBar.getWidth());
                floatBar.setX(y2);
                floatBar.setY(y);
            } else {
                floatBar.setPosition(contentLayout2.getWidth() - floatBar.getWidth(), y);
            }
        }
    }

    /**
     * Settings load first, then the layout update, because the resolution is computed from the
     * laid out view sizes.
     */
    private void reloadHdpSettings() {
        Log.i("VmAct", "Begin reload HDPSetting.");
        isRestarted = false;
        loadHdpSettings();

        contentLayout2.setKeepScreenOn(!autoLock);
        updateScrollState();
        if (surfaceView != null) {
            surfaceView.setMouseEnabled(gestureOptimize);
        }

        bitmapView.setUseSecondary(isMenuShown);
        editText.setUseSessionBackspace(isDragging);
        applyDisplaySettings();

        // The old size is kept so onResolutionChanged runs only when the size really changed.
        int oldResolutionWidth = lastTouchX;
        int oldResolutionHeight = connectState;

        updateScreenLayout();
        //重置分辨率
        loadScreenResolution();
        //屏幕像素发生变化时，通知虚拟机更改分辨率
        if (oldResolutionWidth != lastTouchX || oldResolutionHeight != connectState) {
            onResolutionChanged(lastTouchX, connectState);
            autoScroll = false;
        }

        if (surfaceView != null) {
            surfaceView.setNeedsCodecInit(dialogShowing);
        }
    }

    private int menuItemCount;

    /**
     * Runs only when flags or mode differ from the stored menuItemCount and portraitMargin; the
     * surface is created once and later just resized.
     */
    private synchronized void setupVmView(int type, int appId, int flags, int mode, boolean enabled) {
        if (menuItemCount != flags || portraitMargin != mode) {
            VmService.sharedStats.type = type;
            VmService.sharedStats.appId = appId;
            VmService.sharedStats.flags = flags;
            VmService.sharedStats.mode = mode;
            VmService.sharedStats.enabled = enabled;
            menuItemCount = flags;
            portraitMargin = mode;
            if (surfaceView == null) {
                surfaceView = new HdpSurfaceView(this, menuItemCount, portraitMargin, eventListener);
                surfaceView.setUseMediaCodec(fullScreenVideoFlag);
                scrollView.addView(surfaceView);
            } else {
                surfaceView.fixSurfaceSize(flags, mode);
            }
            Log.v("VmAct", "isSessionTypeApp: " + SessionType.isSessionTypeApp());
            boolean isSessionTypeApp = SessionType.isSessionTypeApp();
            if (scrollView != null) {
                scrollView.setSessionTypeApp(isSessionTypeApp);
            }
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A stylus hides the cursor and sets cursorScale to 1.3; any other tool
                    // reloads settings, which restores cursorScale, so the override lasts only
                    // until the next non-stylus touch.
                    if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                        bitmapView.setVisible(false);
                        cursorScale = 1.3F;
                        if (cursorModeOn) {
                            toggleTouchPadMode();
                        }
                    } else {
                        bitmapView.setVisible(true);
                        loadHdpSettings();
                    }
                    if ((event.getSource() & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                activePointerId = event.getPointerId(0);
                                if (!cursorModeOn && !serverGestureEnabled) {
                                    float currentX = event.getX() + scrollView.getScrollX();
                                    float currentY = event.getY() + scrollView.getScrollY();
                                    isGuideDismissed = true;
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                // The pointer seen at ACTION_DOWN may be gone; -1 skips the event.
                                int index = event.findPointerIndex(activePointerId);
                                if (index == -1) {
                                    break;
                                }
                                if (!cursorModeOn && !serverGestureEnabled) {
                                    float currentX = event.getX(index) + scrollView.getScrollX();
                                    float currentY = event.getY(index) + scrollView.getScrollY();
                                    isGuideDismissed = true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Returning false lets the surface's own handlers still get the event.
                    return false;
                }
            });

            surfaceView.setSecondaryMode(cursorModeOn);
            surfaceView.setGestureMode(serverGestureEnabled && cameraFullScreen);
            surfaceView.setMouseEnabled(gestureOptimize);
            //放大缩小的监听
            surfaceView.handleScale(new ScaleGestureDetector(this, new ZoomGestureListener()));
            surfaceView.requestFocus();

            // Width comes from screenFrame but height from the decor view.
            int width = screenFrame.getWidth();
            int height = getWindow().getDecorView().getHeight();
            xScaleBase = (float) width / menuItemCount;
            yScaleBase = (float) height / portraitMargin;
            // The larger ratio makes the surface cover the frame, and zoom tops out at twice that,
            // e.g. 2400x1080 over 1920x1080 gives 1.25 and 1.0, base 1.25, max 2.5, surface scale
            // 1.0 by 0.8.
            baseScale = minScale = Math.max(xScaleBase, yScaleBase);
            maxScale = Math.max(minScale, 2.f * minScale);
            surfaceView.setScale(xScaleBase / baseScale, yScaleBase / baseScale);
            surfaceView.setZoom(baseScale);
            bitmapView.setScale(xScaleBase / baseScale, yScaleBase / baseScale);
            bitmapView.setZoom(baseScale);
            if (enabled) {
                cursorScaleX = baseScale / xScaleBase;
                cursorScaleY = baseScale / yScaleBase;
            } else {
                // Without enabled, type and appId serve as the width and height for the cursor
                // ratio.
                cursorScaleX = baseScale / ((float) width / type);
                cursorScaleY = baseScale / ((float) height / appId);
            }

            keyboardMapper.setScaleXY(cursorScaleX, cursorScaleY);
            keyboardMapper.setScaleFactor((1.f / baseScale));
            scrollView.scrollBy(2, 2);

            // The cursor position is pushed only in cursor mode before the guide is dismissed.
            if (!isGuideDismissed && cursorModeOn) {
                float posX = bitmapView.getScreenX() + scrollView.getScrollX();
                float posY = bitmapView.getScreenY() + scrollView.getScrollY();
                sendCursorMove(posX, posY, true);
            }
        }
    }
}

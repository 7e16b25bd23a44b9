package com.huawei.ahdp.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.ahdp.BaseAppCompatActivity;
import com.huawei.ahdp.control.HwFab;
import com.huawei.ahdp.control.VmListManager;
import com.huawei.ahdp.core.R;
import com.huawei.ahdp.dialog.CustomAlertDialog;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.service.SessionType;
import com.huawei.ahdp.session.floating.FloatButton;
import com.huawei.ahdp.session.floating.FloatMenu;
import com.huawei.ahdp.session.floating.FloatPanel;
import com.huawei.ahdp.session.floating.KeyboardBarController;
import com.huawei.ahdp.utils.CustomProgressDialog;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.NetworkStateReceiver;
import com.huawei.ahdp.utils.ScrollView2D;
import com.huawei.ahdp.utils.TimerHandler;
import com.huawei.ahdp.utils.popup.KeyboardChangeListener;
import com.huawei.ahdp.virtualkeyboard.IHwVirtualKeyBoardManager;

import helper.text.log.util.ErrorLogUtil;
import print.client.model.PrintCallback;
import print.client.model.PrintJobInfo;

public class VmActivity extends BaseAppCompatActivity
        implements TimerHandler.OnTimerListener, LibHDP.UiListener, LibHDP.CameraListener, LibHDP.CursorListener, LibHDP.WaterMaskListener, LibHDP.MountPathListener, LibHDP.ClipboardListener, LibHDP.PrinterListener, FloatMenu.KeyEventCallback, EditTextView.TextInputListener, KeyboardChangeListener, FloatButton.FloatButtonListener, KeyboardBarController.KeyboardBarListener, CustomProgressDialog.CustomProgressListener, NetworkStateReceiver.NetworkChangeListener, KeyNameProvider, LibHDP.RemoteAppListener {

    private static int deviceSlotCounter;
    // Display density scaling factor
    private static float density;
    static ClipboardManager clipboardManager;
    static String clipboardText;
    float scrollRatio;
    private int statusBarHeight;
    boolean userScrolled;
    // Current desktop resolution
    private int desktopWidth;
    private boolean forceShowGuide;
    private int desktopHeight;
    private int cursorX;
    private boolean isForeground;
    private int cursorY;
    /**
     * Set when the session ends while the activity is not in the foreground, so the finish is
     * still owed.
     */
    private boolean pendingFinish;
    /**
     * Consumed by updateOrientation, which sends the window status once and clears this flag.
     */
    private boolean windowStatusPending;
    private boolean systemKeyboardRequested;
    private CustomProgressDialog progressDialog;
    private boolean multiWindowMode;
    private AlertDialog alertDialog;
    private boolean orientationLocked;
    private CustomAlertDialog customDialog;
    private boolean mIsTouchPadMode;
    private FrameLayout contentFrame;
    private SoftKeyboardWatcher softKeyboardWatcher;
    private SoftKeyboardCallback softKeyboardCallback;
    private boolean keyboardShown;
    private int keyboardHeight;
    private FrameLayout desktopFrame;
    private ScrollView2D scrollView;
    private IHwVirtualKeyBoardManager virtualKeyboardManager;
    private HdpSurfaceView surfaceView;
    private FrameLayout waterMaskFrame;
    TouchPointer touchPointer;
    private WaterMaskView waterMaskView;
    private EditTextView editTextView;
    private int waterMarkIndex;
    private PrintJobInfo printJobInfo;
    private PrintCallback printCallback;
    ImageButton menuButton;
    private LinearLayout toolbarLayout;
    KeyboardBarController keyboardBar;
    FloatButton floatBar;
    FloatPanel floatPanel;
    KeyboardMapper keyboardMapper;
    private OrientationListener orientationListener;
    private TouchGestureListener eventListener;
    RelativeLayout mainLayout;
    protected boolean isExiting;
    private int screenWidth;
    protected VmService vmService;
    private int screenHeight;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private boolean preDrawRegistered;
    private TimerHandler progressTimer;
    private TimerHandler idleTimer;
    protected int sessionMode = 0;
    private TimerHandler loginTimerHandler = null;
    private float baseScale = 1.0F;
    private float minScale = 1.0F;
    private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver();
    private String currentAppName = null;
    /**
     * Default 1000. The value 1001 changes which logout dialog an app session gets.
     */
    int fpsIntervalMs = 1000;
    boolean guideShown = false;
    private boolean guideDisabled = false;
    private final SparseArray<PendingTask> pendingTasks = new SparseArray<>();
    boolean shouldShowSystemKeyboard = false;
    HwFab fabButton = null;
    int retryCount = 0;

    final void showLogoutDialog() {
        // Only one custom dialog is shown at a time; the previous one is dismissed before a new
        // one is built.
        if (customDialog != null) {
            customDialog.dismiss();
        }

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
        // fpsIntervalMs at 1001. In those cases a three-button dialog offers disconnect, shutdown
        // or logoff, and cancel. Shutdown and logoff share one listener.
        if (!isDemandVm && (!SessionType.isSessionTypeApp() || fpsIntervalMs != 1001)) {
            builder.setMessage(getString(R.string.logout_confirm_msg));

            builder.setPositiveButton(getString(R.string.hdp_commons_ok),
                    v -> exitVm(false));
            builder.setNeutralButton(getString(R.string.hdp_commons_cancel),
                    v -> hideControlCenter());
        } else {
            builder.setMessage(getString(R.string.logout_confirm_logoff));

            builder.setPositiveButton(getString(R.string.hdp_commons_disconnect),
                    v -> exitVm(false));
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
        // Not cancelable, so the back key cannot close it; the user must choose exit or cancel.
        aCon.customDialog.setCancelable(false);
        aCon.customDialog.show();
        aCon.updateGestureMode();
    }

    private void showDisconnectErrorDialog(int vmArg) {
        ErrorLogUtil.logValue("Show vm disconnect error, vmArg: ", vmArg, "VmAct");
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // Only shows a dialog while the activity window is still usable; isExiting is set only in
        // that case.
        if (!isDestroyed() && !isFinishing()) {
            isExiting = true;
            CustomAlertDialog.DefaultDialog builder = new CustomAlertDialog.DefaultDialog(this);
            builder.setIcon(R.drawable.icon_dialog_disconnect);
            // Code -17 gets the plain title; every other code is appended to the title.
            if (vmArg == -17) {
                builder.setTitle(getString(R.string.Disconnect_title));
            } else {
                builder.setTitle(getResources().getString(R.string.Disconnect_title) + vmArg);
            }
            // Look up a localized message for the error code
            String resName = ErrorLogUtil.builder("Disconnect.ErrorCode.").append(Math.abs(vmArg)).toString();
            // For vmArg -5 the resource name is "Disconnect.ErrorCode.5". getIdentifier returns 0
            // when no such string exists, and the raw code is shown instead.
            int identifier = getResources().getIdentifier(resName, "string", getPackageName());
            String message;
            if (identifier != 0) {
                message = getString(identifier);
            } else {
                message = ErrorLogUtil.join("Disconnect Code:", vmArg);
            }
            // The VM name line is added only for session types 1 and 2; it is empty otherwise.
            String vmNameLine = SessionType.getSessionType() != 2 && SessionType.getSessionType() != 1 ? ""
                    : ErrorLogUtil.builder("\n").append(getResources().getString(R.string.vmname))
                    .append(SessionType.getVmName()).toString();
            builder.setMessage(message != null ? ErrorLogUtil.concat(message, vmNameLine) : message);
            builder.setPositiveButton(getString(R.string.hdp_commons_ok), v -> exitVm(false));
            CustomAlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    static void createWaterMask(VmActivity activity) {
        if (activity.waterMaskView != null) {
            activity.waterMaskFrame.removeView(activity.waterMaskView);
        }
        activity.waterMaskView = new WaterMaskView(activity);
        activity.waterMaskFrame = (FrameLayout) activity.findViewById(R.id.watermaskview);
        activity.waterMaskFrame.addView(activity.waterMaskView);
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int height = ((WindowManager) activity.getSystemService("window")).getDefaultDisplay().getHeight();
        double ratio = 0.0;
        if (activity.desktopWidth != 0) {
            ratio = (double) activity.desktopFrame.getWidth() / activity.desktopWidth;
        }
        Log.v("VmAct",
                ErrorLogUtil.builder("rect.w: ").append(rect.width()).append(" rect.h: ").append(rect.height())
                .append(" ratio: ").append(ratio).toString());
        // The third value is the display height not covered by the visible frame. For a display
        // 2340 high and a frame 2250 high it is 90.
        activity.waterMaskView.setDisplayFrame(rect.width(), rect.height(), height - rect.height(), (int) ratio);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void updateOrientation() {
        int landscape = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_LANDSCAPE);
        // USER_SETTING_ENABLE_BS at 1 locks landscape whatever the landscape setting says.
        int lockLandscape = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_BS) == 1 ? 1 : landscape;
        if (!multiWindowMode && !orientationLocked && lockLandscape != 0) {
            // Rotation 270 (value 3) requests reverse landscape (8), and any other rotation
            // requests landscape (0). This keeps the side the device is already held on. -1
            // releases the lock.
            if (getWindowManager().getDefaultDisplay().getRotation() == 3) {
                setRequestedOrientation(8);
                orientationListener.isLandscape = false;
            } else {
                setRequestedOrientation(0);
                orientationListener.isLandscape = true;
            }
            orientationListener.enable();
        } else {
            setRequestedOrientation(-1);
        }
        // A pending window status is sent once, after the orientation request, and the flag is
        // then cleared.
        if (windowStatusPending) {
            SessionState.getInstance().sendWindowStatusToServer(true);
            windowStatusPending = false;
        }
    }

    static void removeWaterMask(VmActivity activity) {
        if (activity.waterMaskView != null) {
            activity.waterMaskFrame.removeView(activity.waterMaskView);
            activity.waterMaskView = null;
        }
        // Resets the mark index so that marks added later start from 0 again.
        activity.waterMarkIndex = 0;
    }

    private void setTokenResult() {
        Intent intent = new Intent();
        intent.putExtra("token_id", VmListManager.getInstance(this).getTokenId());
        // Result code 203 carries the current token under "token_id".
        setResult(203, intent);
    }

    static void redrawWaterMask(VmActivity activity) {
        if (activity.waterMaskView != null) {
            activity.waterMaskView.redraw();
        }
    }

    // Sends the scroll/num/caps lock states as one bit mask
    private void syncLockKeys(KeyEvent event) {
        int lockState = event.isScrollLockOn() ? 1 : 0;
        if (event.isNumLockOn()) {
            lockState |= 2;
        }
        if (event.isCapsLockOn()) {
            lockState |= 4;
        }
        // Bits: scroll lock 1, num lock 2, caps lock 4. Num lock with caps lock on sends 6.
        SessionState.getInstance().processVirtualKey(lockState, 20);
    }

    static void removePendingTask(VmActivity activity, int key) {
        activity.pendingTasks.remove(key);
    }

    private void updateKeyboardMapper() {
        // A mapper that has not been created yet is skipped.
        if (keyboardMapper == null) {
            return;
        }
        if (android.support.design.a.b_2.E(this)) {
            keyboardMapper.setSoftInputMode(!android.support.design.a.b_2.B(this));
        }
    }

    /**
     * Dispatches a session state change on the UI thread. Codes 1 to 8 follow the order starting,
     * connecting, connected, started, disconnecting, disconnected, closing, closed; 11 and 12 are
     * errors. Only some vmArg and vmArgVal values lead to finishing or to a dialog.
     */
    static void runStateChangedOnUi(VmActivity activity, int vmState, int vmArg, int vmArgVal) {
        Log.v("VmAct", "runStateChangedOnUi vmState: " + vmState + " vmArg: " + vmArg + " vmArgVal: " + vmArgVal);
        switch (vmState) {
            case 1:
                if (activity.vmService != null) {
                    if (activity.progressDialog == null) {
                        activity.progressDialog = new CustomProgressDialog(activity, false, activity);
                    }
                    activity.progressDialog.show();
                    if (activity.progressTimer == null) {
                        activity.progressTimer = new TimerHandler(activity, 300000L, 2);
                    }
                    // The progress timer is created once and only started when idle, so repeated
                    // STARTING states keep the original five-minute (300000 ms) window. The login
                    // timer below is instead stopped and restarted each time.
                    if (!activity.progressTimer.isInTimer()) {
                        Log.v("VmAct", "[progress] startTimer");
                        activity.progressTimer.startTimer(false);
                    }
                    HwCloudParam param = activity.vmService.getConnectParam();
                    Log.v("VmAct", ErrorLogUtil.builder("runVmStart begin. login timeout=").append(param.loginTime).toString());
                    int loginTime = param.loginTime;
                    if (loginTime != 0) {
                        if (activity.loginTimerHandler == null) {
                            activity.loginTimerHandler = new TimerHandler(activity, loginTime * 60000L, 4);
                        }
                        if (activity.loginTimerHandler.isInTimer()) {
                            Log.v("VmAct", "[progress] stopTimer mLoginTimerHandler");
                            activity.loginTimerHandler.stopTimer();
                        }
                        activity.loginTimerHandler.startTimer(false);
                        // Count down to three minutes before the login timeout
                        long millisInFuture = param.loginTime - 3;
                        Log.i("VmAct", "millisInFuture=" + millisInFuture);
                        // param.loginTime is in minutes. With loginTime 10 the login timer runs
                        // 600000 ms, and the countdown covers 7 minutes with a tick every 60000
                        // ms.
                        new LoginTimeoutCountDown(activity, millisInFuture * 60000L, 60000L).start();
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
                if (activity.alertDialog != null) {
                    activity.alertDialog.dismiss();
                    activity.alertDialog = null;
                }
                if (!activity.isFinishing()) {
                    activity.updateImmersiveMode();
                }
                activity.dismissProgressDialog();
                break;
            case 5:
                Log.i("VmAct", "VM_DISCONNECTING");
                break;
            case 6:
                Log.i("VmAct", "VM_DISCONNECTED");
                if (vmArg == 3) {
                    if (activity.isForeground) {
                        activity.setTokenResult();
                        activity.finish();
                        break;
                    }
                    // Finishing is deferred while the activity is in the background; pendingFinish
                    // records that it is still owed.
                    activity.pendingFinish = true;
                }
                break;
            case 7:
                Log.i("VmAct", "VM_CLOSING");
                // vmArg -7 and -2 fall through to the vmArgVal handling below. -23 to -25 finish
                // like a DISCONNECTED with vmArg 3. Any other value shows the error dialog. The
                // returns leave the method, not just the switch.
                if (vmArg != -7 && vmArg != -2) {
                    switch (vmArg) {
                        case -25:
                        case -24:
                        case -23:
                            if (activity.isForeground) {
                                activity.setTokenResult();
                                activity.finish();
                                return;
                            }
                            activity.pendingFinish = true;
                            return;
                        default:
                            activity.showDisconnectErrorDialog(vmArg);
                            return;
                    }
                }
                // vmArgVal 3 exits with the token result. vmArgVal 2 shows the reconnecting
                // dialog. Other values do nothing here.
                if (vmArgVal == 3) {
                    activity.isExiting = true;
                    activity.setTokenResult();
                    activity.finish();
                    break;
                }
                if (vmArgVal == 2) {
                    if (activity.alertDialog != null) {
                        activity.alertDialog.dismiss();
                    }
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                                R.style.VmAlertDialog));
                        builder.setTitle(R.string.reconnecting_msg_title);
                        if (!activity.mApp.isDesktopMode()) {
                            builder.setMessage(R.string.reconnecting_msg_content);
                        }
                        builder.setNegativeButton(R.string.hdp_commons_cancel, new ReconnectCancelListener(activity));
                        // Not cancelable, so only the cancel button closes it. The reference is
                        // kept in alertDialog so that VM STARTED or VM ERROR CN can dismiss it.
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
                if (activity.alertDialog != null) {
                    activity.alertDialog.dismiss();
                    activity.alertDialog = null;
                }
                // Dismisses any reconnecting dialog first so it does not stay behind the error
                // dialog.
                activity.showDisconnectErrorDialog(vmArg);
                break;
            case 12:
                Log.i("VmAct", "VM ERROR ST");
                activity.dismissProgressDialog();
                activity.showDisconnectErrorDialog(vmArg);
                break;
            default:
                break;
        }
    }

    static void clearWaterMask(VmActivity activity) {
        if (activity.waterMaskView != null) {
            activity.waterMaskView.clear();
        }
    }

    // Scrolls the desktop so that the given area stays visible
    static void scrollToCursor(VmActivity activity, int x, int y, int width, int height) {
        activity.scrollView.setAutoScrolling(true);
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        activity.cursorX = x;
        activity.cursorY = y;
        if (x <= rect.width() && y <= rect.height()) {
            float fx = x;
            // Centers the area in the visible frame. With baseScale 1.5, x 800 and a frame 1080
            // wide, targetX is 1200 - 540 = 660.
            int targetX = (int) (activity.baseScale * fx - rect.width() / 2);
            float fy = y;
            int targetY = (int) (activity.baseScale * fy - rect.height() / 2);
            int scrollX = activity.scrollView.getScrollX();
            int scrollY = activity.scrollView.getScrollY();
            float scale = activity.baseScale;
            // No scroll happens when the scaled area already lies inside the view. That means its
            // left and top are past the scroll origin, its right edge is inside, and its bottom
            // leaves room for the toolbar.
            if (scrollX < fx * scale && scrollY < fy * scale && rect.width() + scrollX > (x + width) * activity.baseScale) {
                float visibleBottom = rect.height() + scrollY;
                // 44 dp of toolbar margin; at density 3 this is 132 px.
                float toolbarHeight = (int) (density * 44.0F);
                if (visibleBottom > (y + height) * activity.baseScale + toolbarHeight) {
                    return;
                }
            }
            // Marks the following scroll as programmatic rather than user-driven.
            activity.userScrolled = false;
            activity.scrollView.scrollTo(targetX, targetY);
        }
    }

    private void onResolutionChanged(int width, int height) {
        Log.v("VmAct",
                ErrorLogUtil.builder("Resolution changed: (").append(desktopWidth).append(", ").append(desktopHeight).append(") -> (").append(width)
                .append(", ").append(height).append(")").toString());
        // A zero width or height falls back to the local screen size. An unchanged resolution is
        // ignored except in desktop mode.
        if (width != 0 && height != 0) {
            if (width == desktopWidth && height == desktopHeight && !mApp.isDesktopMode()) {
                return;
            }
            SessionState.getInstance().setDisplayInfo(width, height, density);
            SessionState.getInstance().changeResolution(width, height);
            if (sessionMode == 0) {
                // The old float bar is detached from the content view and the keyboard bar
                // dismissed before initFloatSphere builds new ones. Otherwise two of them would be
                // attached.
                FrameLayout bar = floatBar;
                if (bar != null) {
                    bar.removeAllViews();
                    ((ViewGroup) ((Activity) bar.getContext()).getWindow().getDecorView()
                            .findViewById(android.R.id.content)).removeView(bar);
                }
                if (keyboardBar != null) {
                    keyboardBar.dismiss();
                    if (keyboardBar.isShowing()) {
                        keyboardBar.setShowing(false);
                    }
                }
                initFloatSphere();
            }
        } else {
            SessionState.getInstance().setDisplayInfo(screenWidth, screenHeight, density);
        }
    }

    /**
     * Checks in order of precedence: desktop mode, disabled, forced, then the stored flag. A
     * missing flag reads as 0, so the guide shows until a nonzero value is stored. Which key is
     * read depends on the E check.
     */
    private boolean shouldShowGuideView() {
        if (mApp.isDesktopMode()) {
            return false;
        }
        if (guideDisabled) {
            return false;
        }
        if (forceShowGuide) {
            return true;
        }
        int guideFlag;
        if (android.support.design.a.b_2.E(this)) {
            guideFlag = android.support.design.a.b_2.z(this, "WIActivityShared").getInt("ID_SHOW_PC_GUIDEVIEW_KEY", 0);
        } else {
            guideFlag = android.support.design.a.b_2.z(this, "WIActivityShared").getInt("ID_SHOW_GUIDEVIEW_KEY", 0);
        }
        return guideFlag == 0;
    }

    static void addWaterMark(VmActivity activity, int size, int x, int y, int color, double rotation, String text) {
        // Convert from desktop coordinates to view coordinates
        if (activity.desktopWidth != 0) {
            // With a frame 1080 wide and a desktop 1920 wide, ratio is 0.5625, so x 960 becomes
            // 540 and size 32 becomes 18. While desktopWidth is 0 the values are used unscaled.
            double ratio = (double) activity.desktopFrame.getWidth() / activity.desktopWidth;
            x = (int) (x * ratio);
            y = (int) (y * ratio);
            size = (int) (size * ratio);
        }
        // waterMaskView must already exist (createWaterMask). Each mark gets the next index,
        // starting from 0 after removeWaterMask.
        activity.waterMaskView.addMark(activity.waterMarkIndex++, size, x, y, color, rotation, text);
        activity.waterMaskView.layoutMarks();
        activity.waterMaskView.redraw();
    }

    final void changeSystemKeyboard(boolean forceToggle) {
        Log.i("VmAct", "begin changeSystemKeyboard: " + forceToggle + ", shouldShowSystemKB: " + shouldShowSystemKeyboard);
        if (!shouldShowSystemKeyboard && (android.support.design.a.b_2.E(this) || android.support.design.a.b_2.G(this))
                && !android.support.design.a.b_2.F()) {
            shouldShowSystemKeyboard = true;
        }
        // The QWERTY path only runs with the setting on, no system keyboard requested, landscape
        // orientation and the keyboard not locked. It toggles the built-in keyboard and returns
        // without touching the input method.
        if (HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_QWERT_KEYBOARD) == 1 && !shouldShowSystemKeyboard
                && getResources().getConfiguration().orientation == 2 && !isKeyboardLocked()) {
            if (virtualKeyboardManager.isShowQwertKeyboard()) {
                Log.i("VmAct", "QwertKeyboard is showed, need hide it.");
                virtualKeyboardManager.hideQwertKeyboardView();
                keyboardShown = false;
                updateImmersiveMode();
            } else {
                Log.i("VmAct", "QwertKeyboard is not showed, need show it.");
                virtualKeyboardManager.showQwertKeyboardView();
                keyboardShown = true;
            }
            return;
        }
        // shouldShowSystemKeyboard lasts for one call; it is reset before the input method is
        // used.
        shouldShowSystemKeyboard = false;
        if (android.support.design.a.b_2.A(this) && android.support.design.a.b_2.H(this)) {
            Toast.makeText(this, R.string.tips_external_keyboard, Toast.LENGTH_SHORT).show();
            return;
        }
        Log.i("VmAct", "changeSystemKeyboard: Begin change system keyboard");
        SessionState.getInstance().sendLanguageInfo(1);
        systemKeyboardRequested = true;
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        // The edit view is made visible and focused before the input method call so that typed
        // text has a target.
        editTextView.setVisibility(View.VISIBLE);
        editTextView.setFocusable(true);
        editTextView.setFocusableInTouchMode(true);
        editTextView.requestFocus();
        // Focus precedence for the window token: editTextView, then scrollView, then the decor
        // view.
        View focusView = getWindow().getDecorView();
        if (imm.isActive(scrollView)) {
            focusView = scrollView;
        }
        if (imm.isActive(editTextView)) {
            focusView = editTextView;
        }
        // Hide the keyboard if it is shown, otherwise show it
        if (!imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0)) {
            if (forceToggle) {
                // Flags 2 and 1 are SHOW_FORCED and HIDE_IMPLICIT_ONLY.
                imm.toggleSoftInput(2, 1);
            } else {
                imm.showSoftInput(focusView, 0);
            }
            keyboardShown = true;
            scrollView.setSoftKeyboardShown(true);
        } else {
            keyboardShown = false;
            // When the watcher does not see the keyboard as showing, the hidden callback is run
            // here directly.
            if (!softKeyboardWatcher.isShowing()) {
                softKeyboardCallback.onHidden();
            }
            editTextView.setVisibility(View.INVISIBLE);
            scrollView.requestFocus();
            scrollView.setSoftKeyboardShown(false);
        }
        scrollView.touchPadMode = mIsTouchPadMode;
        if (getResources().getConfiguration().orientation == 2) {
            // In landscape a 1920x1080 frame puts the pointer at (960, 270); in portrait it goes
            // to the frame center.
            touchPointer.moveTo(desktopFrame.getWidth() / 2, desktopFrame.getHeight() / 4);
        } else {
            touchPointer.moveTo(desktopFrame.getWidth() / 2, desktopFrame.getHeight() / 2);
        }
        if (surfaceView != null) {
            surfaceView.setTouchPadMode(mIsTouchPadMode);
        }
        Log.i("VmAct", ErrorLogUtil.builder("changeSystemKeyboard mIsTouchPadMode: ").append(mIsTouchPadMode).toString());
    }

    private void closeSuspensionSphere() {
        Log.i("VmAct", "Begin close suspension sphere.");
        // The fab may not exist yet; the toolbar is hidden either way.
        if (fabButton != null) {
            fabButton.collapse();
        }
        setToolbarVisible(false);
    }

}

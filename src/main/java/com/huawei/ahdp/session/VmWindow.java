/*
 * Runs one remote desktop or remote app session as an Activity: it binds to VmService, builds the
 * surface view, cursor overlay, key bar and floating menu, and turns local keyboard, mouse and
 * touch input into KeyboardMapper calls. onCreate wires the views, listeners and timers, then
 * binds the service, and setup continues in ReadyListener.onServiceConnected, which registers
 * StatusCallback. Status changes are posted to mUiHandler as WindowDelayedRunnable, and
 * runStateChangedOnUi turns connect, disconnect and error states into exits or dialogs.
 * onResolutionChanged computes the scale fields that cursor movement, mouse handling and
 * KeyboardMapper then share. The floating menu routes through onFabSelected to handleFabAction,
 * and opening or closing the control center releases or restores pointer capture.
 */
package com.huawei.ahdp.session;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.ahdp.BaseAppCompatActivity;
import com.huawei.ahdp.clipboard.HdpClipboardPlugin;
import com.huawei.ahdp.control.DisplayUtil;
import com.huawei.ahdp.control.DrawerFragment;
import com.huawei.ahdp.control.HwFab;
import com.huawei.ahdp.control.VmListManager;
import com.huawei.ahdp.control.sbc.popup.AppListPopupWindow;
import com.huawei.ahdp.core.R;
import com.huawei.ahdp.dialog.CustomAlertDialog;
import com.huawei.ahdp.fdRedir.StorageInfo;
import com.huawei.ahdp.listeners.BackgroundRunningTask;
import com.huawei.ahdp.listeners.CapturedPointerListener;
import com.huawei.ahdp.listeners.GenericMotionListener;
import com.huawei.ahdp.listeners.HoverListener;
import com.huawei.ahdp.listeners.KeyboardVisibilityListener;
import com.huawei.ahdp.listeners.NetworkListener;
import com.huawei.ahdp.listeners.OrientationListener;
import com.huawei.ahdp.listeners.ScrollTask;
import com.huawei.ahdp.listeners.RootViewLayoutListener;
import com.huawei.ahdp.listeners.VmScaleGestureListener;
import com.huawei.ahdp.listeners.SessionInputDeviceListener;
import com.huawei.ahdp.listeners.SessionTimerListener;
import com.huawei.ahdp.listeners.SessionViewGestureHandler;
import com.huawei.ahdp.listeners.VmTextInputListener;
import com.huawei.ahdp.listeners.ToolTouchListener;
import com.huawei.ahdp.listeners.TouchListener;
import com.huawei.ahdp.listeners.VirtualKeyListener;
import com.huawei.ahdp.listeners.VmExtendKeyBarListener;
import com.huawei.ahdp.vmwindow.callback.VmWindowNativeListener;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.HdpNativeCall;
import com.huawei.ahdp.model.HdpNatives;
import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.service.SessionType;
import com.huawei.ahdp.session.gesture.GestureHandler;
import com.huawei.ahdp.session.gesture.PointerCaptureManager;
import com.huawei.ahdp.session.operate.VmOperateApi;
import com.huawei.ahdp.utils.KmcEncrypter;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.NetworkStateReceiver;
import com.huawei.ahdp.utils.NotchUtils;
import com.huawei.ahdp.utils.ScrollView2D;
import com.huawei.ahdp.utils.TimerHandler;
import com.huawei.ahdp.utils.popup.KeyboardChangeListener;
import com.huawei.ahdp.utils.popup.SoftKeyboardPopup;
import com.huawei.ahdp.virtualkeyboard.HwVirtualKeyBoardManager;
import com.huawei.ahdp.virtualkeyboard.IHwVirtualKeyBoardManager;
import com.huawei.ahdp.wi.TrampolineActivity;
import com.huawei.ahdp.wi.cs.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

/**
 * Activity that hosts a remote session view, binds to <code>VmService</code>
 * and forwards local input to the session.
 */

public class VmWindow extends BaseAppCompatActivity implements KeyNameProvider, KeyboardChangeListener {

    /**
     * Set in onServiceConnected and checked in onDestroy, which then removes the callback, may
     * stop the service, and unbinds.
     */
    private boolean mServiceBound;
    private boolean mCursorLocked;
    private int mResolutionWidth;
    /**
     * Set when changeSystemKeyboard sends language info 1 for the system keyboard. It is cleared
     * in onKeyboardChanged at the first height-0 report, which sends language info 0.
     */
    private boolean mSystemKeyboardPending;
    private int mResolutionHeight;
    private boolean mSystemKeyboardShown;
    private int mOrientation;
    private FrameLayout mFrameViewRoot;
    private int mKeyboardHeight;
    private FrameLayout mSessionViewRoot;
    /**
     * Set when a keyboard height arrives within 300 ms of a full-screen visibility change, so that
     * the next height report is treated as the real show.
     */
    private boolean mIgnoreNextKeyboardChange;
    private FpsView mFpsView;
    private ExtendKeyBar mExtendKeyBar;
    private ScrollView2D mScrollView;
    private SoftKeyboardPopup mKeyboardPopup;
    private EditTextView mInputEditText;
    private VmExtendKeyBarListener mExtendKeyBarListener;
    private SrFrameLayout mContentLayout;
    private IHwVirtualKeyBoardManager mVirtualKeyboard;
    private HdpClipboardPlugin mClipboardPlugin;
    private PointerView mTouchPadView;
    private KeyboardMapper mKeyboardMapper;
    private HdpSurfaceView mRemoteView;
    private InputManager mInputManager;
    private GestureHandler mGestureView;
    private SessionInputDeviceListener mInputDeviceListener;
    /**
     * Kept through setPointerCaptured. While it is false in touchpad mode, onResolutionChanged
     * re-sends the overlay cursor position.
     */
    private boolean mPointerCaptured;
    private boolean mSkipCapture;
    private boolean mIsCircleDevice;
    private boolean mIsNotchScreen;
    private int mNotchHeight;
    private TimerHandler mTimerHandler;
    private TimerHandler mLoginTimer;
    private int mRotation;
    private AppListPopupWindow mPopupMenu;
    private boolean mIsRotation270;
    private boolean mIsResumed;
    private VmService mVmService;
    private FdRedirProxy mRedirectHelper;
    /**
     * In touchpad mode the PointerView overlay acts as a cursor that is moved relatively. The
     * value is stored in the "WIActivityShared" preferences by toggleTouchPadMode and read back in
     * onCreate.
     */
    private boolean mTouchPadMode;
    private Handler mUiHandler;
    private boolean mQuitOnDisconnect;
    private OrientationListener mOrientationListener;
    /**
     * Set when a disconnect with argument 3 arrives while the activity is not resumed. onResume
     * then finishes with the token result.
     */
    private boolean mPendingDisconnect;
    private SessionViewGestureHandler mSessionViewGestureHandler;
    private boolean mGestureEnabled;
    private CustomAlertDialog mDisconnectDialog;
    private boolean mScrolling;
    private int mLayoutMarginY;
    private int mLayoutMarginX;
    private float mLastMouseX;
    private CustomAlertDialog mDialog;
    private float mLastMouseY;
    private String mTokenId;
    /**
     * Last button mask in session bits (see convertButtonState). handleMouseEvent XORs it with the
     * new mask to find which buttons changed.
     */
    private int mButtonState;
    private boolean mBgRun;
    private boolean mAutoLock;
    private boolean mUnicodeKb;
    /**
     * Cursor size factor, kept in [1.0, 2.0] by loadHdpSettings, which falls back to 1.5.
     */
    private float mCursorScale;
    private boolean mServerCursor;
    private boolean mServerGesture;
    private boolean mIsPadPcMode;
    private boolean mIsPhonePcMode;
    private boolean mGesOptimize;
    private boolean mMobileToast;
    private boolean mFpsViewEnabled;
    protected boolean mAdvancedSettingOpen = false;
    /**
     * Map keyed by an int id. setActiveDevices replaces the whole reference, and getActiveDevices
     * hands out the live map, not a copy.
     */
    private SparseArray<Boolean> mActiveDevices = new SparseArray<>();
    private boolean mLowVersionStyle = false;
    private String mVmSid = null;
    private boolean mBackToSbc = false;
    private boolean mShuttingDown = false;
    private boolean mSbcStarted = false;
    boolean mControlCenterShown = false;
    /**
     * Starts at 1000 and is replaced in onCreate by the "cloud_login_mode" extra, which defaults
     * to 0 when the extras bundle exists but lacks it. 1001 and 1002 select other branches in
     * showLogoutDialog and onFabSelected.
     */
    private int mAccessMode = 1000;
    private DrawerFragment mControlCenterFragment = null;
    private int mCircleMargin = 0;
    private PointerCaptureManager mPointerCaptureManager = null;
    private boolean mIgnoreHover = false;
    /**
     * Fractional remainders of overlay cursor moves. moveCursorBy sends whole pixels and carries
     * the rest into the next call.
     */
    private float mAccumX = 0.0F;
    private float mAccumY = 0.0F;
    /**
     * Same carry-over as mAccumX/mAccumY, but for movement divided by mScaleX/mScaleY.
     */
    private float mScrollAccumX = 0.0F;
    private float mScrollAccumY = 0.0F;
    /**
     * Per-axis view-to-resolution ratios from onResolutionChanged. mDisplayScale is the larger
     * one, mBaseScale is its value at that time, and mMaxScale is twice the base.
     */
    private float mScaleX = 1.0F;
    private float mScaleY = 1.0F;
    private float mDisplayScale = 1.0F;
    private float mBaseScale = 1.0F;
    private float mMaxScale = 1.0F;
    /**
     * Display scale divided by each axis scale, passed to KeyboardMapper.setScaleXY.
     */
    private float mScaleRatioX = 1.0F;
    private float mScaleRatioY = 1.0F;
    /**
     * One-shot request to use the system keyboard instead of the QWERTY virtual keyboard.
     * changeSystemKeyboard clears it after each keyboard toggle that gets past the QWERTY branch.
     */
    private boolean mShouldShowSystemKb = false;
    private HwFab mFloatButton = null;
    private NetworkStateReceiver mNetworkReceiver = new NetworkStateReceiver();
    private Bundle mIntentExtras = null;

    /**
     * Handles the VmService binding. onCreate binds with it, and onDestroy unbinds only when
     * mServiceBound is set.
     */
    private ServiceConnection mVmServiceConnection = new ReadyListener();
    /**
     * Registered on the service in onServiceConnected and removed in onDestroy.
     */
    private VmService.VmCallback mVmListener = new StatusCallback();

    /** The connection to VmService; WindowUpdateRunnable runs runOnVmReady for this window. */
    final class ReadyListener implements ServiceConnection {
        /**
         * Runs on the main thread once bindService succeeds. It accepts only the VmService
         * component and takes the service from the local binder. It then registers the status
         * callback, marks the session active, and queues WindowUpdateRunnable on the service's own
         * handler.
         */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("VmWindow", "onServiceConnected: mSbcStarted=" + VmWindow.this.mSbcStarted);
            if (className.getClassName().equals("com.huawei.ahdp.session.VmService")) {
                VmWindow.this.mServiceBound = true;
                VmWindow.this.mVmService = ((VmService.LocalBinder) service).getService();
                // If the binder yields no service, mServiceBound stays true but nothing is
                // registered. onDestroy's null checks then skip the service calls and still
                // unbind.
                if (VmWindow.this.mVmService == null) {
                    return;
                }
                VmWindow.this.mVmService.setCallback(VmWindow.this.mVmListener);
                VmWindow.this.mVmService.setTestInterface(VmWindow.this);
                VmWindow.this.mVmService.setSessionActive(true);
                VmWindow.this.mVmService.setVmInstanceStatus(SessionType.isSessionTypeApp());
                // Deferred to the view's message queue, so the shared width and height are filled
                // from getDisplayRect after the current callback returns.
                VmWindow.this.mSessionViewRoot.post(() -> {
                    VmService.sharedStats.width = VmWindow.this.getDisplayRect().right;
                    VmService.sharedStats.height = VmWindow.this.getDisplayRect().bottom;
                });
                // Publishes the SBC app list once the service is ready, so the app list popup in
                // onFabSelected has data to show.
                SbcAppPresenter.getInstance().publishAppList();
                VmWindow.this.mVmService.getHandler().post(new WindowUpdateRunnable(VmWindow.this));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /** VmService's state callback; WindowDelayedRunnable carries each change to this window. */
    final class StatusCallback implements VmService.VmCallback {
        /**
         * Receives resolution-change notices, but only logs them. Actual resizes go through
         * onResolutionChanged.
         */
        @Override
        public void onStatusChanged(int arg1, int arg2) {
            Log.i("VmWindow", "vmChangeResolution");
        }

        /**
         * Forwards the service's token request to reqReGetAccessToken, which does nothing in this
         * class.
         */
        @Override
        public void reGetAccessToken() {
            Log.i("VmWindow", "reGetAccessToken begin...");
            VmWindow.this.reqReGetAccessToken();
        }

        @Override
        public void onDetailChanged(int type, int arg, int argValue, boolean init) {
            // For detail types 5 to 8, pending redirect classification is cancelled right away on
            // the caller's thread, before the detail is queued.
            if ((type == 5) || (type == 6) || (type == 7) || (type == 8)) {
                VmWindow.this.mRedirectHelper.cancelClassify();
            }

            // The detail is handed to the UI thread, so view work for every detail type runs on
            // mUiHandler.
            VmWindow.this.mUiHandler.post(
                new WindowDelayedRunnable(VmWindow.this, type, arg, argValue, init));
        }
    };

    /**
     * Gives the pointer back to the system. Called before any dialog, the control center or a
     * focus loss needs a free pointer. It does nothing until onCreate has built the capture
     * manager.
     */
    final void resetGesture() {
        if (this.mPointerCaptureManager != null) {
            this.mPointerCaptureManager.releaseCapture();
        }
    }

    /**
     * Re-reads every HDP setting and pushes it into the views. It then re-runs onResolutionChanged
     * with the current display rect, so the scale, gesture and cursor state follow the new
     * settings.
     */
    private void reloadSession() {
        Log.i("VmWindow", "Begin reload HDPSetting.");
        // Clears the flag that reqAdvancedSetting raised.
        this.mAdvancedSettingOpen = false;

        loadHdpSettings();

        this.mSessionViewRoot.setKeepScreenOn(!this.mAutoLock);
        updateScrollAndGesture();
        if (this.mRemoteView != null) {
            this.mRemoteView.setMouseEnabled(this.mGesOptimize);
        }
        this.mTouchPadView.setUseSecondary(this.mServerCursor);
        this.mInputEditText.setUseSessionBackspace(this.mUnicodeKb);
        initFpsView();
        updateCircleLayout();
        Rect rect = getDisplayRect();
        // onResolutionChanged creates the surface view if there is none yet, so mRemoteView is set
        // after this call.
        onResolutionChanged(rect.right, rect.bottom);
        if (this.mRemoteView == null) {
            return;
        }
        this.mRemoteView.setNeedsCodecInit(this.mCursorLocked);
    }

    /**
     * Collapses the floating menu, then clears suspension flag 4 on the content and touchpad
     * views.
     */
    private void closeSuspensionSphere() {
        Log.i("VmWindow", "Begin close suspension sphere.");
        if (this.mFloatButton != null) {
            this.mFloatButton.collapse();
        }

        setSuspensionVisible(false);
    }

    /**
     * Locks the orientation to landscape when requested by the settings,
     * except in PC mode.
     */
    @SuppressLint({"SourceLockedOrientationActivity"})
    private void applyOrientation() {
        // 0 leaves the orientation free. Any other value asks for a landscape lock, unless PC mode
        // overrides it below.
        int orientation = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_LANDSCAPE);

        // When this setting is 1, landscape is locked whatever the landscape setting says.
        if (HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_BS) == 1) {
            orientation = 1;
        }

        // PC modes always leave the orientation unspecified. This check comes after the
        // settings are read, so it overrides them.
        if (this.mIsPadPcMode || this.mIsPhonePcMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            return;
        }

        if (orientation != 0) {
            // ROTATION_270 locks to reverse landscape. Any other rotation locks to landscape. The
            // listener is told which of the two was chosen.
            if (getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                this.mOrientationListener.setLandscape(false);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.mOrientationListener.setLandscape(true);
            }

            // The orientation listener runs only while a landscape lock is in force. onDestroy
            // disables it.
            this.mOrientationListener.enable();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Does nothing before onCreate has created the mapper. In PC cast mode the mapper uses touch
     * mode only when no external mouse is attached. Outside cast mode the touch mode is left as it
     * was.
     */
    private void updateNavigationState() {
        if (this.mKeyboardMapper == null) {
            return;
        }

        if (android.support.design.animation.DeviceIdUtils.isPcCastModeEnabled(this)) {
            this.mKeyboardMapper.setTouchMode(!android.support.design.animation.DeviceIdUtils.hasExternalMouse(this));
        }
    }

    /**
     * Hides the control center with a slide-out animation, re-applies settings and orientation,
     * and stops the VM list refresh. It then returns to pointer capture when the floating menu is
     * collapsed. The capture step runs even when the control center was not shown.
     */
    final void closeControlCenter() {
        if (this.mControlCenterShown) {
            Log.i("VmWindow", "Begin close control center.");
            closeSuspensionSphere();
            // Both animations are relative to the view itself. The first slides the
            // layout down by its own height. The second slides it right, and is used in landscape
            // when the first check is false.
            TranslateAnimation animation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

            animation.setDuration(500);

            TranslateAnimation animation2 =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation2.setDuration(500);

            // R.id.control_center_layout is the container that handleFabAction slides in.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.control_center_layout);

            if (!android.support.design.animation.DeviceIdUtils.isTabletDevice(this) &&
                (this.mOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
                layout.startAnimation(animation2);
            } else {
                layout.startAnimation(animation);
            }

            // The view is set GONE as soon as the animation starts, so it stops taking input at
            // once.
            layout.setVisibility(View.GONE);
            // Re-reads settings so values changed while the control center was open take effect,
            // and re-applies the orientation lock.
            reloadSession();
            applyOrientation();
            VmListManager.getInstance(this).stopRefreshVmList();
            this.mControlCenterShown = false;
        }

        // Capture is requested only while the floating menu is collapsed, so an open menu keeps a
        // free pointer.
        if ((this.mFloatButton != null) && !this.mFloatButton.expanded) {
            restoreCaptureMode();
        }
    }

    /**
     * Runs one of three floating-menu actions after collapsing the menu. Action 0 toggles touchpad
     * mode and recaptures the pointer. Action 1 toggles the keyboard. Action 2 opens the control
     * center. Any other value only returns. onFabSelected maps menu indexes onto these numbers.
     */
    private void handleFabAction(int action) {
        if (action == 0) {
            closeSuspensionSphere();
            toggleTouchPadMode();
            restoreCaptureMode();
        } else if (action == 1) {
            closeSuspensionSphere();
            // false makes changeSystemKeyboard use showSoftInput on the focused target, not a
            // forced toggle.
            changeSystemKeyboard(false);
        } else if (action == 2) {
            closeSuspensionSphere();
            // The drawer fragment is created and attached once. On later opens it is only resized.
            if (this.mControlCenterFragment == null) {
                this.mControlCenterFragment = new DrawerFragment();
                this.mControlCenterFragment.setTabsHidden(this.mLowVersionStyle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_bottom_layout, this.mControlCenterFragment);
                transaction.commit();
            } else {
                this.mControlCenterFragment.updateDrawerLayoutSize();
            }
            TranslateAnimation animation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(500);
            TranslateAnimation animation2 =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation2.setDuration(500);
            // Uses the same choice as closeControlCenter: phones in landscape slide in from the
            // right, everything else slides in from the bottom.
            if (!android.support.design.animation.DeviceIdUtils.isTabletDevice(this) &&
                (this.mOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
                animation = animation2;
            }

            RelativeLayout layout = (RelativeLayout) findViewById(R.id.control_center_layout);

            layout.startAnimation(animation);
            layout.setVisibility(View.VISIBLE);
            // The click, drawer and hover listeners are installed again on every open.
            layout.setOnClickListener(new WindowClickListener(this));
            this.mControlCenterFragment.setListener(new WindowControlListener(this));
            layout.setOnHoverListener(new SuspensionHoverListener(this));
            // Releases pointer capture so the system pointer can operate the control center.
            resetGesture();
            this.mControlCenterShown = true;
            // Starts refreshing the VM list for this session. closeControlCenter and exitVm stop
            // it.
            VmListManager.getInstance(this).startRefreshVmList(this.mSessionId);
        }
    }

    /**
     * Runs once the service is ready. For a session started from SBC, it goes back to the VM on
     * the UI thread. Otherwise it pauses the protocol, if one exists.
     */
    static void runOnVmReady(VmWindow window) {
        if (window.mSbcStarted) {
            window.runOnUiThread(() -> VmWindow.backToVmFromWi(window));
            return;
        }

        VmOperateApi api = window.mVmService.protocol;
        if (api != null) {
            api.pause();
        }
    }

    /**
     * Shows the suspension state on each captured touch and returns false, so the touch is still
     * handled normally.
     */
    public static boolean onTouchCapture(VmWindow window, View v, MotionEvent ev) {
        window.setSuspensionVisible(true);
        return false;
    }

    /**
     * Builds the lock mask sent with each key: Caps Lock 1, Num Lock 2, Scroll Lock 4. Example:
     * Caps and Num on gives 3.
     */
    private int getMetaState(KeyEvent event) {
        int mask = 0;

        if (event.isCapsLockOn()) {
            mask = 1;
        }

        if (event.isScrollLockOn()) {
            mask |= 4;
        }

        if (event.isNumLockOn()) {
            mask |= 2;
        }

        return mask;
    }

    /**
     * Maps a floating-menu index to an action. In an SBC app session the menu holds home, apps,
     * cursor/touch, keyboard and more, so index 0 leaves, 1 shows the app popup, and 2 to 4 become
     * actions 0 to 2. With the three-icon menu of other sessions, the index is the action itself.
     * Index 100 only releases capture.
     */
    public static void onFabSelected(VmWindow vmWindow, int index) {
        Objects.requireNonNull(vmWindow);
        if (index == 100) {
            if (!vmWindow.mFloatButton.getMenuIcons().contains(R.drawable.float_vdi_app)) {
                SessionType.getSessionType();
            }
            vmWindow.resetGesture();
        } else if (SessionType.getSessionType() == SessionType.SESSION_SBC_APP) {
            if (index != 0) {
                if (index != 1) {
                    vmWindow.handleFabAction(index - 2);
                } else {
                    if (vmWindow.mFloatButton != null) {
                        vmWindow.mFloatButton.clearAnimation();
                        vmWindow.mFloatButton.setVisibility(View.GONE);
                        // The app list popup is created once and reused. One that is already
                        // showing is dismissed before it is shown again.
                        if (vmWindow.mPopupMenu == null) {
                            vmWindow.mPopupMenu = new AppListPopupWindow(vmWindow);
                        }
                        if (vmWindow.mPopupMenu.isShowing()) {
                            vmWindow.mPopupMenu.dismiss();
                        }
                        vmWindow.mPopupMenu.setItemClickListener(AppWindowEventListener.INSTANCE);
                        // The floating button is hidden while the popup shows and made visible
                        // again when it is dismissed.
                        vmWindow.mPopupMenu.setOnDismissListener(
                            () -> vmWindow.mFloatButton.setVisibility(View.VISIBLE));
                        List<App> apps = SbcAppPresenter.getInstance().appList;
                        vmWindow.mPopupMenu.setApps(apps);
                        View contentView = vmWindow.mPopupMenu.getContentView();
                        // measure(0, 0) uses UNSPECIFIED specs in both directions, so the popup
                        // content reports its natural height.
                        contentView.measure(0, 0);
                        int measuredHeight = contentView.getMeasuredHeight();
                        int xOff = vmWindow.mPopupMenu.getOffsetX(vmWindow, vmWindow.mFloatButton, 10);
                        // Centres the popup vertically on the button. Example: a 100 px button and
                        // a 300 px popup give a y offset of -50 - 150 = -200 below the anchor's
                        // bottom.
                        vmWindow.mPopupMenu.showAsDropDown(vmWindow.mFloatButton, xOff,
                            (0 - (vmWindow.mFloatButton.getMeasuredHeight() / 2)) - (measuredHeight / 2));
                    }
                }
            } else if (vmWindow.mAccessMode == 1002) {
                // mShuttingDown false lets onDestroy set background mode and stop the service.
                vmWindow.mShuttingDown = false;
                vmWindow.exitVm(false);
            } else {
                // mShuttingDown true makes onDestroy skip the background-mode and stopSelf step.
                // The activity finishes with result 201 and the current token.
                vmWindow.mShuttingDown = true;
                Intent intent = new Intent();
                intent.putExtra("token_id", VmListManager.getInstance(vmWindow).getToken());
                vmWindow.setResult(201, intent);
                vmWindow.finish();
            }
        } else if (vmWindow.mFloatButton.getMenuIcons().size() == 3) {
            vmWindow.handleFabAction(index);
        } else if (index != 0) {
            vmWindow.handleFabAction(index - 1);
        } else {
            Log.i("VmWindow", "show remote app center");
            LibHDP.showRemoteAppCenter(vmWindow.mSessionId);
            vmWindow.closeSuspensionSphere();
        }
    }

    /**
     * Re-selects the SBC app when the session was started from SBC. It then re-applies the
     * resolution last stored in VmService.sharedStats, which also resizes the surface and
     * recomputes the scales.
     */
    public static void backToVmFromWi(VmWindow window) {
        if (window.mSbcStarted) {
            Log.d("VmWindow", "backToVmFromWi, mSbcStarted");
            SbcAppPresenter.getInstance().chooseSbcApp();
        }
        window.onResolutionChanged(VmService.sharedStats.width, VmService.sharedStats.height);
    }

    /**
     * Acts on session states from the service. State 3 (connected) is only logged. State 6 with
     * argument 3 ends the activity, or defers that until onResume. State 12 either exits quietly
     * when argument -26 reports that no apps remain, or shows a modal disconnect dialog built from
     * the error code.
     */
    static void runStateChangedOnUi(VmWindow window, int vmState, int vmArg, int vmArgVal) {
        Objects.requireNonNull(window);
        Log.v("VmWindow", "runStateChangedOnUi vmState: " + vmState +
            " vmArg: " + vmArg +
            " vmArgVal: " + vmArgVal);
        if (vmState != 3) {
            if (vmState != 6) {
                if (vmState == 12) {
                    Log.i("VmWindow", "VM ERROR ST");

                    if (vmArg == -26) {
                        Log.i("VmWindow", "All Apps are Closed, close session");
                        // A state that arrives after the activity began finishing is dropped, so
                        // no toast or dialog is shown on a dying window.
                        if (window.isDestroyed() || window.isFinishing()) {
                            return;
                        }
                        Toast.makeText(window, R.string.no_active_app_exit, Toast.LENGTH_LONG).show();

                        // mQuitOnDisconnect true is passed to setBackgroundMode in onDestroy.
                        window.mQuitOnDisconnect = true;
                        window.mShuttingDown = false;
                        window.exitVm(false);
                        return;
                    }

                    Log.i("VmWindow", "Show vm disconnect error, vmArg: " + vmArg);
                    if (window.isDestroyed() || window.isFinishing()) {
                        return;
                    }
                    // Only one disconnect dialog exists at a time. An older one is dismissed
                    // before the new one is built.
                    if (window.mDisconnectDialog != null) {
                        window.mDisconnectDialog.dismiss();
                        window.mDisconnectDialog = null;
                    }

                    window.mQuitOnDisconnect = true;

                    CustomAlertDialog.DefaultDialog disconnectDialog = new CustomAlertDialog.DefaultDialog(window);

                    disconnectDialog.setIcon(R.drawable.icon_dialog_disconnect);
                    // Code -17 gets the plain title. Any other code has its value appended, for
                    // example "…-5".
                    if (vmArg == -17) {
                        disconnectDialog.setTitle(window.getString(R.string.Disconnect_title));
                    } else {
                        disconnectDialog.setTitle(window.getResources().getString(R.string.Disconnect_title) +
                            vmArg);
                    }

                    String disconnectStr = null;
                    // The message comes from a string resource named after the absolute code.
                    // "Connect.ErrorCode.N" is tried first, then "Disconnect.ErrorCode.N".
                    // Example: -5 looks up "Connect.ErrorCode.5". If neither resource exists, the
                    // text is "Disconnect Code:-5".
                    String suff = "Connect.ErrorCode." + Math.abs(vmArg);
                    int res = window.getResources().getIdentifier(suff, "string", window.getPackageName());
                    if (res == 0) {
                        suff = "Disconnect.ErrorCode." + Math.abs(vmArg);
                        res = window.getResources().getIdentifier(suff, "string", window.getPackageName());
                    }
                    if (res != 0) {
                        disconnectStr = window.getString(res);
                    } else {
                        disconnectStr = "Disconnect Code:" + vmArg;
                    }
                    String errorText = "";

                    // SBC app and SBC APS sessions also name the VM on a new line.
                    if ((SessionType.getSessionType() == SessionType.SESSION_SBC_APP) ||
                        (SessionType.getSessionType() == SessionType.SESSION_SBC_APS)) {
                        errorText =
                            System.lineSeparator() + window.getResources().getString(R.string.vmname) +
                            SessionType.getVmName();
                    }
                    if (disconnectStr != null) {
                        disconnectStr += errorText;
                    }

                    disconnectDialog.setMessage(disconnectStr);

                    disconnectDialog.setPositiveButton(window.getString(R.string.hdp_commons_ok),
                        new VmWindowClickListener(window));
                    window.mDisconnectDialog = disconnectDialog.create();
                    // The dialog can be dismissed only through its OK button, whose listener
                    // handles the rest.
                    window.mDisconnectDialog.setCanceledOnTouchOutside(false);
                    window.mDisconnectDialog.show();
                    // Releases pointer capture so the dialog can be clicked.
                    window.resetGesture();
                }
            } else {
                Log.i("VmWindow", "VM_DISCONNECTED");
                // Disconnect argument 3 finishes with BACK_TO_WI_SET_TOKEN_EXIT and the token. If
                // the activity is paused, only mPendingDisconnect is set, and onResume finishes
                // later.
                if (vmArg == 3) {
                    if (window.mIsResumed) {
                        Intent intent = new Intent();
                        intent.putExtra("token_id", VmListManager.getInstance(window).getToken());
                        window.setResult(TrampolineActivity.BACK_TO_WI_SET_TOKEN_EXIT, intent);
                        window.finish();
                        return;
                    }
                    window.mPendingDisconnect = true;
                }
            }
        } else {
            Log.i("VmWindow", "VM CONNECTED");
        }
    }

    /**
     * Keeps suspension flag 4 in step on both the content layout and the touchpad overlay.
     */
    final void setSuspensionVisible(boolean isVisible) {
        if (isVisible) {
            this.mContentLayout.addFlags(4);
            this.mTouchPadView.addFlags(4);
        } else {
            this.mContentLayout.removeFlags(4);
            this.mTouchPadView.removeFlags(4);
        }
    }

    /**
     * Looks up the FPS view each time it is called and applies the FPS and frame-time settings.
     * The frame-time setting is on only when it equals 1.
     */
    private void initFpsView() {
        this.mFpsView = (FpsView) findViewById(R.id.fpsview);
        this.mFpsView.setShowFps(this.mFpsViewEnabled);
        int showDelay = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_SHOW_DELAY);
        this.mFpsView.setShowFrameTime(showDelay == 1);
    }

    /**
     * Load HDP settings
     */
    public void loadHdpSettings() {
        this.mBgRun = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_BG_RUN) == 1;
        this.mAutoLock = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_AUTOLOCK) == 1;
        this.mUnicodeKb = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_UNICODEKB) == 1;
        // Cursor scale is 1 plus a tenth of the setting. Example: a setting of 5 gives 1.5.
        this.mCursorScale =
            (1.0f +
            (HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_CURSOR_A) * 0.1f));
        this.mServerCursor =
            HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_CURSOR) == 1;
        this.mGesOptimize =
            HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_GES_OPTIMIZE) == 1;
        this.mServerGesture =
            HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_GESTURE) == 1;
        this.mMobileToast =
            HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_MOBILE_TOAST) == 1;
        this.mFpsViewEnabled = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_FPS_VIEW) == 1;
        // Results outside [1.0, 2.0] fall back to 1.5. Example: a setting of 12 gives 2.2 and
        // becomes 1.5. A negative setting gives less than 1 and also becomes 1.5.
        if ((this.mCursorScale < 1.0d) || (this.mCursorScale > 2.0d)) {
            this.mCursorScale = 1.5f;
        }
    }

    public int getLayoutMarginX() {
        return this.mLayoutMarginX;
    }

    public void setDisplayScale(float f) {
        this.mDisplayScale = f;
    }

    /**
     * Releases the modifier keys only when the key bar listener reports one still held.
     */
    public void refreshControlCenter() {
        if (this.mExtendKeyBarListener.isModifierDown()) {
            this.mExtendKeyBar.releaseKeys();
        }
    }

    /**
     * Applies a new remote resolution. The first call creates the surface view inside the scroll
     * view, and later calls resize the native session and the surface. Every call re-installs
     * listeners and modes and recomputes the scale fields used by the cursor and KeyboardMapper.
     * It is synchronized because it is reached from service callbacks as well as from the UI.
     */
    public synchronized void onResolutionChanged(int width, int height) {
        Log.v("VmWindow", "Resolution changed: (" + this.mResolutionWidth +
            ", " + this.mResolutionHeight + ")" + " -> " + "(" +
            width + ", " + height + ")");
        this.mResolutionWidth = width;
        this.mResolutionHeight = height;
        VmService.sharedStats.width = width;
        VmService.sharedStats.height = height;

        if (this.mRemoteView != null) {
            // Only an existing surface triggers a native resolution change. On the first call the
            // new surface is sized by its constructor.
            HdpNatives.nHdpChangeResolution(width, height);
            this.mRemoteView.fixSurfaceSize(
                this.mResolutionWidth, this.mResolutionHeight);
        } else {
            this.mRemoteView = new HdpSurfaceView(this, this.mResolutionWidth,
                this.mResolutionHeight, this.mSessionViewGestureHandler);
            this.mScrollView.addView(this.mRemoteView);
            this.mRemoteView.setUseMediaCodec(false);
        }

        // App sessions turn off the scroll view's virtual mouse.
        boolean disableVirtualMouse = SessionType.isSessionTypeApp();
        if (this.mScrollView != null) {
            this.mScrollView.setVirtualMouseDisabled(disableVirtualMouse);
        }

        // Listeners and modes are set on every call, so they follow settings that changed since
        // the last one.
        this.mRemoteView.setOnTouchListener(new ToolTouchListener(this));
        this.mRemoteView.setSecondaryMode(this.mTouchPadMode);
        this.mRemoteView.setGestureMode(((this.mServerGesture) &&
            (this.mGestureEnabled)));
        this.mRemoteView.setMouseEnabled(this.mGesOptimize);
        this.mRemoteView.handleScale(new ScaleGestureDetector(this, new VmScaleGestureListener(this)));
        this.mRemoteView.requestFocus();

        int viewWidth = this.mContentLayout.getWidth();
        int viewHeight = getWindow().getDecorView().getHeight();

        // The display scale is the larger of the two axis ratios, so the remote image fills the
        // view in both directions and the other axis overflows into scrolling. Example: a 2000 px
        // wide view with a decor 1000 px high, and a resolution of 1000x800, give scaleX 2.0,
        // scaleY 1.25, display and base scale 2.0, and max 4.0.
        this.mScaleX = (float) viewWidth / this.mResolutionWidth;
        this.mScaleY = ((float) viewHeight / this.mResolutionHeight);
        this.mDisplayScale = Math.max(this.mScaleX, this.mScaleY);
        this.mBaseScale = this.mDisplayScale;

        // For a positive base this is twice the base scale, the zoom ceiling returned by
        // getMaxScale.
        this.mMaxScale = Math.max(this.mBaseScale, this.mBaseScale * 2.0f);

        // Each view gets its axis scale relative to the display scale. In the example above that
        // is (1.0, 0.625) at zoom 2.0.
        this.mRemoteView.setScale(this.mScaleX / this.mDisplayScale,
            this.mScaleY / this.mDisplayScale);
        this.mRemoteView.setZoom(this.mDisplayScale);
        this.mTouchPadView.setScale(this.mScaleX / this.mDisplayScale,
            this.mScaleY / this.mDisplayScale);
        this.mTouchPadView.setZoom(this.mDisplayScale);
        // Continuing the example, the ratios are 1.0 and 1.6. The mapper's factor is 1/2.0 = 0.5,
        // which turns view pixels into session pixels.
        float scaleRatioX = this.mScaleRatioX =
            this.mDisplayScale / this.mScaleX;
        float scaleRatioY = this.mScaleRatioY =
            this.mDisplayScale / this.mScaleY;
        this.mKeyboardMapper.setScaleXY(scaleRatioX, scaleRatioY);
        this.mKeyboardMapper.setScaleFactor(1.0f / this.mDisplayScale);

        this.mScrollView.scrollBy(2, 2);
        // In touchpad mode without pointer capture, the overlay position plus scroll offset is
        // sent again, so the session cursor matches the overlay after rescaling.
        if (!this.mPointerCaptured && this.mTouchPadMode) {
            moveCursorTo(this.mTouchPadView.getScreenX() +
                    this.mScrollView.getScrollX(),
                this.mTouchPadView.getScreenY() +
                    this.mScrollView.getScrollY(), true);
        }
    }

    public int getLayoutMarginY() {
        return this.mLayoutMarginY;
    }

    /**
     * Toggles a keyboard. In landscape with the QWERTY setting on, and with no forced system
     * keyboard and no system keyboard showing, it toggles the virtual QWERTY keyboard. Otherwise
     * it toggles the system IME and updates the key bar, scroll view and touchpad overlay.
     * keyboard=true forces the IME open, which is used after the key settings screen returns.
     */
    public void changeSystemKeyboard(boolean keyboard) {
        Log.i("VmWindow", "begin changeSystemKeyboard: " + keyboard
            + ", shouldShowSystemKB: " + this.mShouldShowSystemKb);

        // In PC cast mode or on an external display (but not in pad PC mode), the system keyboard
        // is forced for this call.
        if (!this.mShouldShowSystemKb) {
            if ((android.support.design.animation.DeviceIdUtils.isPcCastModeEnabled(this)) ||
                (android.support.design.animation.DeviceIdUtils.isExternalDisplay(this))) {
                if (!android.support.design.animation.DeviceIdUtils.isPadPcModeEnabled()) {
                    this.mShouldShowSystemKb = true;
                }
            }
        }

        int qwertkeyboard = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_QWERT_KEYBOARD) == 1 ? 1 : 0;
        // hideSystemKeyboardIfShown is a probe: it hides the IME and shows it again if it was up.
        // So this branch is taken only when no system keyboard is visible.
        if ((qwertkeyboard != 0) && !this.mShouldShowSystemKb &&
            (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) &&
            !hideSystemKeyboardIfShown()) {
            if (this.mVirtualKeyboard.isShowQwertKeyboard()) {
                Log.i("VmWindow", "QwertKeyboard is showed, need hide it.");
                this.mVirtualKeyboard.hideQwertKeyboardView();
                this.mSystemKeyboardShown = false;
                restoreCaptureMode();
            } else {
                Log.i("VmWindow", "QwertKeyboard is not showed, need show it.");
                this.mVirtualKeyboard.showQwertKeyboardView();
                this.mSystemKeyboardShown = true;
            }
            return;
        }
        // The forced system-keyboard request is used up here, whichever path follows.
        this.mShouldShowSystemKb = false;
        // A tablet with a hardware keyboard only gets a tip toast, and no keyboard is shown.
        if (android.support.design.animation.DeviceIdUtils.hasExternalKeyboard(this) &&
            (android.support.design.animation.DeviceIdUtils.isTabletDevice(this))) {
            Toast.makeText(this, R.string.tips_external_keyboard, Toast.LENGTH_SHORT).show();
            return;
        }

        Log.i("VmWindow", "changeSystemKeyboard: Begin change system keyboard");
        // Language info 1 is sent before the IME shows. onKeyboardChanged sends 0 when the
        // keyboard height returns to 0.
        HdpNatives.nHdpSendLanguageInfo(1);
        this.mSystemKeyboardPending = true;
        this.mInputEditText.setVisibility(View.VISIBLE);
        this.mInputEditText.setFocusable(true);
        this.mInputEditText.setFocusableInTouchMode(true);
        this.mInputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The IME target is the input edit text if it is active, then the scroll view, then the
        // decor view.
        View target = getWindow().getDecorView();

        if (imm.isActive(this.mScrollView)) {
            target = this.mScrollView;
        }
        if (imm.isActive(this.mInputEditText)) {
            target = this.mInputEditText;
        }

        // hideSoftInputFromWindow returns true only when a keyboard was visible, so this acts as a
        // toggle: a successful hide restores focus and the key bar, and a failed one shows the
        // keyboard.
        if (imm.hideSoftInputFromWindow(target.getWindowToken(), 0)) {
            this.mSystemKeyboardShown = false;
            if (!this.mExtendKeyBar.isPinned()) {
                this.mExtendKeyBarListener.updateKeyBarLayout();
            }
            this.mInputEditText.setVisibility(View.INVISIBLE);
            this.mScrollView.requestFocus();
            this.mScrollView.setKeyboardShown(false);
        } else {
            if (keyboard) {
                // Requests coming from a sub-activity result use a forced toggle, while the FAB
                // uses showSoftInput on the target.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                imm.showSoftInput(target, 0);
            }
            this.mSystemKeyboardShown = true;
            this.mScrollView.setKeyboardShown(true);
        }

        this.mScrollView.touchPadMode = this.mTouchPadMode;

        // The overlay cursor is centred horizontally, at a quarter of the height in landscape and
        // at half in portrait. Example: a 2000x1000 root in landscape gives (1000, 250).
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.mTouchPadView.setPosition(this.mSessionViewRoot.getWidth() / 2,
                this.mSessionViewRoot.getHeight() / 4);
        } else {
            this.mTouchPadView.setPosition(this.mSessionViewRoot.getWidth() / 2,
                this.mSessionViewRoot.getHeight() / 2);
        }

        if (this.mRemoteView != null) {
            this.mRemoteView.setSecondaryMode(this.mTouchPadMode);
        }

        Log.i("VmWindow", "changeSystemKeyboard mIsTouchPadMode: " + this.mTouchPadMode);
    }

    /**
     * Collapses the expanded floating menu and recaptures the pointer. It returns true only when
     * the menu was expanded and not animating, and does nothing otherwise. handleMouseEvent calls
     * it on each button release.
     */
    public boolean handleBackKeyFab() {
        if ((this.mFloatButton != null) && (this.mFloatButton.expanded) && (!this.mFloatButton.animating)) {
            closeSuspensionSphere();
            restoreCaptureMode();
            return true;
        }
        return false;
    }

    /**
     * Shows the leave-session dialog and replaces any earlier one. mVmSid is cleared first, so a
     * later exitVm carries no session id to switch to. On-demand VMs, and app sessions in access
     * mode 1001, get disconnect, shutdown-or-logoff and cancel buttons. All other sessions get OK
     * and cancel. Cancel closes the control center.
     */
    public void showLogoutDialog() {
        if (this.mDialog != null) {
            this.mDialog.dismiss();
        }
        this.mVmSid = null;
        boolean isDemandVm = false;
        CustomAlertDialog.DefaultDialog logoutDialog = new CustomAlertDialog.DefaultDialog(this);
        if (this.mVmService != null) {
            HwCloudParam hwCloudParam = this.mVmService.getConnectParam();
            if (hwCloudParam != null) {
                isDemandVm = hwCloudParam.onDemandVm;
            }
        }
        Log.i("VmWindow", "isDemandVm=" + isDemandVm);
        Log.i("VmWindow", "isSessionTypeApp=" + SessionType.isSessionTypeApp());
        if ((!isDemandVm) &&
            ((!SessionType.isSessionTypeApp()) || (this.mAccessMode != 1001))) {
            logoutDialog.setMessage(getString(R.string.logout_confirm_msg));

            logoutDialog.setPositiveButton(
                getString(R.string.hdp_commons_ok), new VmWindowClickListener(this));
            logoutDialog.setNeutralButton(
                getString(R.string.hdp_commons_cancel),
                view -> closeControlCenter());
        } else {
            logoutDialog.setMessage(getString(R.string.logout_confirm_logoff));

            logoutDialog.setPositiveButton(
                getString(R.string.hdp_commons_disconnect), new VmWindowClickListener(this));
            VmWindowShutdownClickListener listener = new VmWindowShutdownClickListener(this);
            if (isDemandVm) {
                logoutDialog.setNeutralButton(getString(R.string.hdp_commons_shutdown), listener);
            } else {
                logoutDialog.setNeutralButton(getString(R.string.hdp_commons_logoff), listener);
            }
            logoutDialog.setNegativeButton(
                getString(R.string.hdp_commons_cancel),
                view -> closeControlCenter());
        }
        this.mDialog = logoutDialog.create();
        this.mDialog.show();
        resetGesture();
    }

    public VmService getVmService() {
        return this.mVmService;
    }

    public EditTextView getInputEditText() {
        return this.mInputEditText;
    }

    /**
     * Disconnects the protocol if the service has one, then finishes with RESULT_OK. The result
     * holds the cloud param, the shutdown flag, a fixed ui_style of 1, the pending session id and
     * the token. The VM list refresh is stopped first.
     */
    public void exitVm(boolean isVmDown) {
        Log.i("VmWindow", "Begin exit vm. notifyShutdown=" + isVmDown);
        VmListManager.getInstance(this).stopRefreshVmList();
        if (this.mVmService != null) {
            Log.i("VmSrv", "vmQuit begin...");
            VmOperateApi api = this.mVmService.protocol;
            if (api != null) {
                api.disconnect();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("extra_hw_cloud_param", this.mHwCloudParam);
        intent.putExtra("extra_hw_shutdown_vm", isVmDown);
        intent.putExtra("ui_style", 1);
        intent.putExtra("vm_sid", this.mVmSid);
        intent.putExtra("token_id", VmListManager.getInstance(this).getToken());
        // RESULT_OK carries the cloud param, the shutdown flag and the session id.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        setResult(RESULT_OK, intent);
        finish();
    }

    public float getScaleRatioX() {
        return this.mScaleRatioX;
    }

    public float getDisplayScale() {
        return this.mDisplayScale;
    }

    public float getScaleRatioY() {
        return this.mScaleRatioY;
    }

    public void setIgnoreHover(boolean flag) {
        this.mIgnoreHover = flag;
    }

    /**
     * Hides the QWERTY keyboard (when enabled) and the system IME without checking whether either
     * is showing. It then resets the keyboard state, key bar, edit text and scroll-view focus.
     * onPause and orientation changes call it.
     */
    public void hideKeyboardAndCapture() {
        if (HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_QWERT_KEYBOARD) == 1) {
            this.mVirtualKeyboard.hideQwertKeyboardView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View target = getWindow().getDecorView();

        if (imm.isActive(this.mScrollView)) {
            target = this.mScrollView;
        }
        if (imm.isActive(this.mInputEditText)) {
            target = this.mInputEditText;
        }
        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        this.mSystemKeyboardShown = false;
        if (!this.mExtendKeyBar.isPinned()) {
            this.mExtendKeyBarListener.updateKeyBarLayout();
        }
        this.mExtendKeyBarListener.onKeyboardHidden();
        this.mInputEditText.setVisibility(View.INVISIBLE);
        this.mScrollView.requestFocus();
        this.mScrollView.setKeyboardShown(false);
    }

    public ExtendKeyBar getExtendKeyBar() {
        return this.mExtendKeyBar;
    }

    /**
     * Flips touchpad mode and swaps the menu icon in place, then updates the overlay flags and the
     * surface's secondary mode and saves the choice. Only one of the two cursor icons is in the
     * list, and the other's indexOf returns -1, so max() finds the live slot. Example: [cursor,
     * keyboard, more] gives max(0, -1) = 0, and the SBC menu gives 2.
     */
    public void toggleTouchPadMode() {
        int cursorIconIndex;
        this.mTouchPadMode = (!this.mTouchPadMode);

        this.mScrollView.touchPadMode = this.mTouchPadMode;

        cursorIconIndex = Math.max(this.mFloatButton.getMenuIcons().indexOf(R.drawable.circle_cursor),
                      this.mFloatButton.getMenuIcons().indexOf(R.drawable.circle_touch));

        if (this.mTouchPadMode) {
            this.mFloatButton.setMenuIcon(cursorIconIndex, R.drawable.circle_touch);
        } else {
            this.mFloatButton.setMenuIcon(cursorIconIndex, R.drawable.circle_cursor);
        }

        Log.i("VmWindow", "mIsTouchPadMode: " + this.mTouchPadMode);
        if (this.mTouchPadMode) {
            // Touchpad mode sets overlay flag 1, clears flag 8, centres the cursor and clears its
            // bitmap. Leaving the mode only clears flag 1.
            this.mTouchPadView.addFlags(1);
            this.mTouchPadView.removeFlags(8);
            this.mTouchPadView.setPosition(
                this.mSessionViewRoot.getWidth() / 2, this.mSessionViewRoot.getHeight() / 2);

            this.mTouchPadView.setBitmap(null, 0, 0, true);
            this.mTouchPadView.invalidate();
        } else {
            this.mTouchPadView.removeFlags(1);
        }

        if (this.mRemoteView != null) {
            this.mRemoteView.setSecondaryMode(this.mTouchPadMode);
        }

        SharedPreferences prefs = android.support.design.animation.DeviceIdUtils.getPreferences(this, "WIActivityShared");
        // commit() writes synchronously, so the mode is stored before the method returns. onCreate
        // reads the same key.
        prefs.edit().putBoolean(HDPSettings.Id.ID_TOUCHPAD_MODE.name(), this.mTouchPadMode).commit();
    }

    public VmExtendKeyBarListener getExtendKeyBarListener() {
        return this.mExtendKeyBarListener;
    }

    public void setSkipCapture(boolean on) {
        this.mSkipCapture = on;
    }

    /**
     * Server-side gestures are on only when both the server-gesture setting and the gesture switch
     * are true. The scroll view and the surface (once it exists) get the same value.
     */
    public void updateScrollAndGesture() {
        this.mScrollView.setServerGestureEnabled(this.mServerGesture &&
            this.mGestureEnabled);
        if (this.mRemoteView != null) {
            this.mRemoteView.setGestureMode(this.mServerGesture &&
                this.mGestureEnabled);
        }
    }

    public HwFab getFab() {
        return this.mFloatButton;
    }

    public void setCursorLocked(boolean bool) {
        this.mCursorLocked = bool;
    }

    public FdRedirProxy getRedirectHelper() {
        return this.mRedirectHelper;
    }

    public FpsView getFpsView() {
        return this.mFpsView;
    }

    public void setLayoutMarginX(int x) {
        this.mLayoutMarginX = x;
    }

    public Handler getUiHandler() {
        return this.mUiHandler;
    }

    public void setScrolling(boolean on) {
        this.mScrolling = on;
    }

    public int getKeyboardHeight() {
        return this.mKeyboardHeight;
    }

    public void setLayoutMarginY(int y) {
        this.mLayoutMarginY = y;
    }

    public KeyboardMapper getKeyboardMapper() {
        return this.mKeyboardMapper;
    }

    public void setServerGestureEnabled(boolean serverGestureEnabled) {
        this.mServerGesture = serverGestureEnabled;
    }

    public int getButtonStateCache() {
        return this.mButtonState;
    }

    public float getLastMouseX() {
        return this.mLastMouseX;
    }

    public void setButtonStateCache(int buttonState) {
        this.mButtonState = buttonState;
    }

    public float getLastMouseY() {
        return this.mLastMouseY;
    }

    public void setGestureEnabled(boolean gestureEnable) {
        this.mGestureEnabled = gestureEnable;
    }

    public TimerHandler getTimerHandler() {
        return this.mTimerHandler;
    }

    public boolean isSkipCapture() {
        return this.mSkipCapture;
    }

    public float getMaxScale() {
        return this.mMaxScale;
    }

    /**
     * Receives IME height changes from the keyboard popup, which onResume registers and onPause
     * unregisters. It positions the extended key bar, and once the height falls to 0 it moves
     * focus back to the frame root.
     */
    @Override
    public void onKeyboardChanged(int height, int orientation) {
        // Closes the language-info pair that changeSystemKeyboard opened, once per show.
        if (height == 0 && this.mSystemKeyboardPending) {
            HdpNatives.nHdpSendLanguageInfo(0);
            this.mSystemKeyboardPending = false;
        }
        boolean hasNavigationBar = mFullScreenUtils.hasNavigationBar();
        this.mKeyboardHeight = height;
        // Large screens and above
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
            >= Configuration.SCREENLAYOUT_SIZE_LARGE && !hasNavigationBar) {
            // This is the report that follows a suppressed one. It shows the key bar and clears
            // the stored visibility-change time, so the 300 ms window cannot catch another report.
            if (this.mIgnoreNextKeyboardChange) {
                this.mIgnoreNextKeyboardChange = false;
                this.mExtendKeyBarListener.showKeyBarAboveKeyboard();
                mFullScreenUtils.clearLastVisibilityChangeTime();
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // On large screens, a keyboard that appears within 300 ms of the last full-screen
            // visibility change is not treated as shown yet. The next height report is then taken
            // as the real show, and that change time is cleared.
            if (height != 0 && currentTimeMillis - mFullScreenUtils.getLastVisibilityChangeTime() < 300L) {
                this.mIgnoreNextKeyboardChange = true;
            } else if (height != 0) {
                this.mExtendKeyBarListener.showKeyBarAboveKeyboard();
            } else {
                this.mExtendKeyBarListener.onKeyboardHidden();
                if (!this.mExtendKeyBar.isPinned()) {
                    this.mExtendKeyBarListener.updateKeyBarLayout();
                }
            }
        } else if (height > 0) {
            // Small screens, or large screens while the navigation bar shows, follow the height
            // directly: above 0 means shown, 0 or below means hidden.
            this.mExtendKeyBarListener.showKeyBarAboveKeyboard();
        } else {
            this.mExtendKeyBarListener.onKeyboardHidden();
            if (!this.mExtendKeyBar.isPinned()) {
                this.mExtendKeyBarListener.updateKeyBarLayout();
            }
        }
        // Focus returns to the frame root only when the keyboard is gone.
        if (height <= 0) {
            this.mFrameViewRoot.requestFocus();
        }
    }

    public float getBaseScale() {
        return this.mBaseScale;
    }

    public void setSystemKeyboardShown(boolean flag) {
        this.mSystemKeyboardShown = flag;
    }

    public SparseArray<Boolean> getActiveDevices() {
        return this.mActiveDevices;
    }

    public boolean isUnicodeKb() {
        return this.mUnicodeKb;
    }

    public FrameLayout getSessionViewRoot() {
        return this.mSessionViewRoot;
    }

    public ScrollView2D getScrollView() {
        return this.mScrollView;
    }

    /**
     * Keyboard-source Back opens the logout dialog on down and is consumed on up. Other keys,
     * except Menu, go to KeyboardMapper with the lock mask, and an accepted key is consumed.
     * Unknown keys are not handled, and unmapped keys fall through to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int source = event.getSource();
        int actionType = event.getAction();
        // Only ACTION_DOWN and ACTION_UP are mapped here. Any other action goes straight
        // to default handling.
        if (actionType != KeyEvent.ACTION_DOWN) {
            if (actionType == KeyEvent.ACTION_UP) {
                // Back key coming from a keyboard source
                if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                    ((source & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD)) {
                    return true;
                } else if ((keyCode != KeyEvent.KEYCODE_MENU) &&
                    (this.mKeyboardMapper.sendKeyWithFlags(keyCode, KeyboardMapper.KeyUp, getMetaState(event)))) {
                    return true;
                }
            }

        } else {
            if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                return false;
            }

            // Back from a keyboard opens the logout dialog on key down.
            // KEYCODE_MENU is never offered to the mapper, in either the down or the up
            // branch.
            if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                ((source & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD)) {
                showLogoutDialog();
                return true;
            } else if ((keyCode != KeyEvent.KEYCODE_MENU) &&
                (this.mKeyboardMapper.sendKeyWithFlags(keyCode, KeyboardMapper.KeyDown, getMetaState(event)))) {
                return true;
            }

            if (event.getScanCode() == 240) {
                int deviceId = event.getDeviceId();
                InputDevice rxDevice = this.mInputManager.getInputDevice(deviceId);
                if ((rxDevice != null) && ("B.O.W".equals(rxDevice.getName()))) {
                    rxDevice.getSources();
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public SrFrameLayout getContentLayout() {
        return this.mContentLayout;
    }

    /**
     * Answers the service's test queries (this window is set as its test interface): 1 gives the
     * resume state, 2 gives whether FPS is shown, 5 gives a fixed string, and any other index
     * gives "invalid_value".
     */
    @Override
    public String getKeyName(int keyIndex) {
        switch (keyIndex) {
            case 1:
                return this.mIsResumed ? "ready" : "not ready";
            case 2:
                return this.mFpsView.isShowFps() ? "1" : "0";
            case 5:
                return "todo";
        }

        return "invalid_value";
    }

    public void setCursorScale(float scale) {
        this.mCursorScale = scale;
    }

    /**
     * Moves the overlay cursor by a relative amount times scale and reports the new position to
     * the session as a hover-move. Fractions are carried between calls, so slow moves add up.
     * Example: three moves of 0.4 px round to 0, then 1 (leaving -0.2), then 0. A zero move
     * returns at once.
     */
    public void moveCursorBy(float dx, float dy, float scale) {
        if ((dx == 0.0) && (dy == 0.0f)) {
            return;
        }

        float x = dx * scale;
        float y = dy * scale;
        int intx = Math.round(this.mAccumX += x);

        this.mAccumX -= intx;

        int inty = Math.round(this.mAccumY += y);

        this.mAccumY -= inty;

        int sx = Math.round(this.mScrollAccumX += x / this.mScaleX);

        this.mScrollAccumX -= sx;

        int sy = Math.round(this.mScrollAccumY += y / this.mScaleY);

        this.mScrollAccumY -= sy;

        // The move is bounded by the frame root's current size.
        this.mTouchPadView.moveBy(intx, inty,
            this.mFrameViewRoot.getWidth(),
            this.mFrameViewRoot.getHeight());

        // Session coordinates are the overlay's screen position plus the scroll offset.
        float newX = this.mTouchPadView.getScreenX() +
            this.mScrollView.getScrollX();
        float newY = this.mTouchPadView.getScreenY() +
            this.mScrollView.getScrollY();

        // While mIgnoreHover is set through setIgnoreHover, the local pointer still moves but no
        // hover-move (action 7) reaches the session.
        if (!this.mIgnoreHover) {
            this.mKeyboardMapper.handleTouchEvent(MotionEvent.ACTION_HOVER_MOVE, 0, newX, newY, 0);
        }
    }

    /**
     * Negative coordinates are ignored. With disableMouse, the overlay is moved by the difference
     * from its current screen position through moveCursorBy. Otherwise a hover-move at (x, y) goes
     * straight to the session.
     */
    public void moveCursorTo(float x, float y, boolean disableMouse) {
        if ((x < 0.0f) || (y < 0.0f)) {
            return;
        }

        if (disableMouse) {
            float dx = x - this.mTouchPadView.getScreenX();
            float dy = y - this.mTouchPadView.getScreenY();
            moveCursorBy(dx, dy, 1.0f);
        } else {
            this.mKeyboardMapper.handleTouchEvent(MotionEvent.ACTION_HOVER_MOVE, 0, x, y, 0);
        }
    }

    public void setActiveDevices(SparseArray<Boolean> states) {
        this.mActiveDevices = states;
    }

    public void setShouldShowSystemKb(boolean flag) {
        this.mShouldShowSystemKb = flag;
    }

    /**
     * Turns a mouse event into session input by comparing converted button masks. Example: 0 to 1
     * sends DOWN with button 1, and 1 to 0 sends UP with 1 and may close the floating menu. With
     * no button change, a move shifts the overlay cursor and records the last position. An
     * ACTION_UP with no change re-sends UP for the primary and secondary buttons still held.
     */
    public void handleMouseEvent(MotionEvent event) {
        int actionType = event.getAction();
        // Hover enter and exit carry no button change and are ignored.
        if ((actionType == MotionEvent.ACTION_HOVER_ENTER) ||
            (actionType == MotionEvent.ACTION_HOVER_EXIT)) {
            return;
        }

        // While the pointer is captured, events at or before (0, 0) on both axes are dropped.
        if ((this.mPointerCaptureManager != null) &&
            (this.mPointerCaptureManager.getCapturedPointer()) && (event.getX() <= 0.0F) &&
            (event.getY() <= 0.0F)) {
            return;
        }

        int buttonCache = convertButtonState(event.getButtonState());
        int changedButtons = this.mButtonState ^ buttonCache;
        float newX = event.getX() + this.mScrollView.getScrollX();
        float newY = event.getY() + this.mScrollView.getScrollY();

        if (this.mButtonState == buttonCache) {
            if ((actionType == MotionEvent.ACTION_HOVER_MOVE) || (actionType == MotionEvent.ACTION_MOVE)) {
                newX = event.getX() + this.mScrollView.getScrollX();
                newY = event.getY() +
                    this.mScrollView.getScrollY();

                moveCursorTo(newX, newY, true);
                this.mScrolling = true;
                this.mLastMouseX = event.getX();
                this.mLastMouseY = event.getY();
                return;
            } else if (actionType == MotionEvent.ACTION_UP) {
                if ((buttonCache & 1) == 1) {
                    this.mKeyboardMapper.handleTouchEvent(MotionEvent.ACTION_UP, 1, newX, newY, 0);
                }

                if ((buttonCache & 2) == 2) {
                    this.mKeyboardMapper.handleTouchEvent(MotionEvent.ACTION_UP, 2, newX, newY, 0);
                }
            }

        } else if ((this.mButtonState & buttonCache) == buttonCache) {
            this.mKeyboardMapper.handleTouchEvent(MotionEvent.ACTION_UP, changedButtons, newX, newY, 0);
            handleBackKeyFab();
        } else {
            this.mKeyboardMapper.handleTouchEvent(MotionEvent.ACTION_DOWN, changedButtons, newX, newY, 0);
        }

        // -1 marks the last mouse position as unknown after any button event, and a later move
        // sets it again.
        this.mLastMouseX = -1.0F;
        this.mLastMouseY = -1.0F;
        this.mButtonState = buttonCache;
    }

    public boolean isMobileToast() {
        return this.mMobileToast;
    }

    public void setExtendKeyBar(ExtendKeyBar panel) {
        this.mExtendKeyBar = panel;
    }

    public void setQuitOnDisconnect(boolean setting) {
        this.mQuitOnDisconnect = setting;
    }

    public void setContentLayout(SrFrameLayout layout) {
        this.mContentLayout = layout;
    }

    public boolean isAdvancedSettingOpen() {
        return this.mAdvancedSettingOpen;
    }

    public void setPointerCaptured(boolean on) {
        this.mPointerCaptured = on;
    }

    /**
     * Handle events from sub-activities
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        switch (requestCode) {
            case 1:
                this.mExtendKeyBar.reloadKeys(SessionType.isSessionTypeApp());
                changeSystemKeyboard(true);
                break;
            case 2:
                Log.i("VmWindow", "Recv REQ_SESSION_SETTINGS");
                reloadSession();
                break;
            case 3:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    this.mRedirectHelper.handlePermissionIntent(this, result);
                    break;
                }

                if (result != null) {
                    StorageInfo.addStorage(result.getData());
                }
                break;
            default:
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.mIsNotchScreen = NotchUtils.isNotchEnabled(this);

        // Notch height comes from the "notch_param" preferences and is 0 when it was never stored.
        this.mNotchHeight = getApplicationContext().getSharedPreferences("notch_param", Context.MODE_PRIVATE).getInt("notch_param_notch_height", 0);

        Log.i("VmWindow", "onAttachedToWindow, mIsNotchScreen: " + this.mIsNotchScreen + ", mNotchHeight: " + this.mNotchHeight);

        updateCircleLayout();
    }

    /**
     * Only logs, so the default back handling never finishes the session. Keyboard Back is handled
     * in dispatchKeyEvent.
     */
    @Override
    public void onBackPressed() {
        Log.i("VmWindow", "onBackPressed");
    }

    /**
     * Handles rotation and screen changes without recreating the activity. It refreshes touch
     * mode, keeps PC modes free of an orientation lock, closes the control center, and raises
     * mSkipCapture. A real orientation change also hides any system keyboard. Orientations other
     * than landscape are stored as portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v("VmWindow", "[solution] onConfigurationChanged");
        updateNavigationState();
        if (this.mIsPadPcMode || this.mIsPhonePcMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        closeControlCenter();
        this.mSkipCapture = true;

        if (this.mOrientation != newConfig.orientation) {
            if (this.mSystemKeyboardShown) {
                hideKeyboardAndCapture();
            }

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.mOrientation = Configuration.ORIENTATION_LANDSCAPE;
                Log.v("VmWindow", "Configuration changed! current: ORIENTATION_LANDSCAPE");
            } else {
                this.mOrientation = Configuration.ORIENTATION_PORTRAIT;
                Log.v("VmWindow", "Configuration changed! current: ORIENTATION_PORTRAIT");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View contentChild;

        super.onCreate(savedInstanceState);
        Log.v("VmWindow", "onCreate start");

        // Without an intent none of the launch fields are read, and setup below still runs with
        // their defaults.
        if (getIntent() == null) {
            finish();
        } else {
            this.mIntentExtras = getIntent().getExtras();
            this.mHwCloudParam = ((HwCloudParam) getIntent().getParcelableExtra("extra_hw_cloud_param"));
            this.mTokenId = getIntent().getStringExtra("token_id");
            this.mSessionId = getIntent().getStringExtra("server_url");
            this.mLowVersionStyle = getIntent().getBooleanExtra("android_low_version_style", false);

            if (this.mIntentExtras != null) {
                // Missing booleans read as false, and a missing login mode reads as 0.
                this.mSbcStarted = this.mIntentExtras.getBoolean("sbc_instance_start");
                this.mBackToSbc = this.mIntentExtras.getBoolean("back_to_sbc");
                this.mAccessMode = this.mIntentExtras.getInt("cloud_login_mode", 0);
                Log.i("VmWindow", "mSbcStarted: " + this.mSbcStarted + " mIsBackToSbc: " + this.mBackToSbc + ", mAccessMode: " + this.mAccessMode + ", isAndroidLowVersionStyle:" + this.mLowVersionStyle);
            }

            this.mRedirectHelper = FdRedirProxy.getInstance(getApplication());

            this.mIsPadPcMode = android.support.design.animation.DeviceIdUtils.isPadPcModeEnabled();

            Log.v("VmWindow", "IsPadPcMode: " + this.mIsPadPcMode);

            // Phone PC mode is checked only when pad PC mode is off, so at most one of the two
            // flags is set.
            if (!this.mIsPadPcMode) {
                this.mIsPhonePcMode = android.support.design.animation.DeviceIdUtils.isPcCastModeEnabled(this);
                Log.v("VmWindow", "IsPhonePcMode: " + this.mIsPhonePcMode);
            }
        }

        // Sets up the encrypter with the app's files directory before anything else uses it.
        KmcEncrypter.initEncrypter(getApplicationContext().getFilesDir().getAbsolutePath());

        // The token updater is not started in the low-version style. onDestroy stops it.
        if (!this.mLowVersionStyle) {
            VmListManager.getInstance(this).startTokenUpdate(this.mSessionId, this.mTokenId);
        }

        // Keys that are not handled do not start type-to-search or shortcuts.
        setDefaultKeyMode(DEFAULT_KEYS_DISABLE);
        // Settings are loaded before the views are built, because the setup below reads the
        // auto-lock, cursor, Unicode and FPS fields.
        loadHdpSettings();
        setContentView(R.layout.activity_vm_window);

        this.mFrameViewRoot = ((FrameLayout) findViewById(R.id.frameViewRoot));
        contentChild = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        // 为了处理按键焦点
        if (contentChild != null) {
            contentChild.setFocusable(true);
            contentChild.setFocusableInTouchMode(true);
            contentChild.requestFocus();
            contentChild.requestFocusFromTouch();
            contentChild.setDefaultFocusHighlightEnabled(false);
        }

        SbcAppPresenter.getInstance().setWindow(this);

        this.mClipboardPlugin = new HdpClipboardPlugin();
        this.mClipboardPlugin.init(this);

        this.mSessionViewRoot = ((FrameLayout) findViewById(R.id.sessionViewRoot));
        this.mSessionViewRoot.setFocusable(true);

        this.mKeyboardPopup = new SoftKeyboardPopup(this);
        // The keyboard popup is anchored after the root view has been laid out.
        this.mSessionViewRoot.post(() -> this.mKeyboardPopup.showAtAnchor());

        this.mOrientationListener = new OrientationListener(this);
        this.mSessionViewRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new RootViewLayoutListener(this));
        this.mSessionViewRoot.setKeepScreenOn(!this.mAutoLock);
        this.mScrollView = ((ScrollView2D) findViewById(R.id.sessionScrollView));
        this.mScrollView.setScrollEnabled(true);
        this.mScrollView.requestFocus();
        this.mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new KeyboardVisibilityListener(this));
        updateScrollAndGesture();
        if (this.mRemoteView != null) {
            this.mRemoteView.setMouseEnabled(this.mGesOptimize);
        }

        // The gesture handler must exist before onResolutionChanged builds the surface view, which
        // takes it as a constructor argument.
        this.mSessionViewGestureHandler = new SessionViewGestureHandler(this);
        this.mGestureView = new GestureHandler(this);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL);

        this.mGestureView.setLayoutParams(params);
        this.mGestureView.setGestureCallback(this.mSessionViewGestureHandler);
        this.mSessionViewRoot.addView(this.mGestureView);

        this.mKeyboardMapper = new KeyboardMapper();
        this.mKeyboardMapper.initKeyTables();
        // The mapper is created and put in mode 1 here, before updateNavigationState reads it and
        // before any input listener can reach it.
        this.mKeyboardMapper.setMode(1);
        updateNavigationState();

        this.mContentLayout = ((SrFrameLayout) findViewById(R.id.content));
        this.mContentLayout.setOnHoverListener(new HoverListener(this));
        this.mContentLayout.setOnTouchListener(new TouchListener(this));
        this.mContentLayout.setOnGenericMotionListener(new GenericMotionListener(this));
        this.mExtendKeyBar = new ExtendKeyBar(this);

        this.mExtendKeyBarListener = new VmExtendKeyBarListener(this);
        this.mExtendKeyBar.setListener(this.mExtendKeyBarListener);
        this.mExtendKeyBar.reloadKeys(SessionType.isSessionTypeApp());

        this.mSessionViewRoot.addView(this.mExtendKeyBar);
        // ScrollTask runs every 30 ms on a Timer thread, starting after 30 ms.
        new Timer().schedule(new ScrollTask(this), 30L, 30L);

        this.mTouchPadView = new PointerView(this);
        ((FrameLayout) findViewById(R.id.sessionTouchPadView)).addView(this.mTouchPadView);

        this.mTouchPadView.setUseSecondary(this.mServerCursor);
        SharedPreferences prefs = android.support.design.animation.DeviceIdUtils.getPreferences(this, "WIActivityShared");
        // Restores the saved touchpad mode. The overlay flag 1 matches it before the menu icon is
        // chosen below.
        this.mTouchPadMode = prefs.getBoolean(HDPSettings.Id.ID_TOUCHPAD_MODE.name(), false);
        if (this.mTouchPadMode) {
            this.mTouchPadView.addFlags(1);
        } else {
            this.mTouchPadView.removeFlags(1);
        }

        this.mInputEditText = ((EditTextView) findViewById(R.id.sessionEditText));
        this.mInputEditText.setVisibility(View.INVISIBLE);
        this.mInputEditText.setTextListener(new VmTextInputListener(this));
        this.mInputEditText.setUseSessionBackspace(this.mUnicodeKb);

        Log.i("VmWindow", "Begin init new suspension sphere!");
        this.mFloatButton = ((HwFab) findViewById(R.id.fab));

        // SBC app sessions get five icons (home, apps, cursor, keyboard, more), and all others get
        // three. onFabSelected's index mapping and toggleTouchPadMode's icon lookup rely on this
        // layout.
        List<Integer> iconList = new ArrayList<Integer>();

        if (SessionType.getSessionType() == SessionType.SESSION_SBC_APP) {
            iconList.add(R.drawable.float_home);
            iconList.add(R.drawable.float_sbc_apps);
            this.mFloatButton.setSelectedIndex(iconList.indexOf(R.drawable.float_sbc_apps));
        }

        SessionType.getSessionType();
        if (this.mTouchPadMode) {
            iconList.add(R.drawable.circle_touch);
        } else {
            iconList.add(R.drawable.circle_cursor);
        }

        iconList.add(R.drawable.circle_keyboard);
        iconList.add(R.drawable.circle_more);

        this.mFloatButton.setMenuIcons(
            iconList);
        this.mFloatButton.setListener(index -> VmWindow.onFabSelected(this, index));
        this.mFloatButton.setOnHoverListener(new VmWindowHoverListener(this));

        if (getResources().getConfiguration().orientation !=
            Configuration.ORIENTATION_LANDSCAPE) {
            this.mOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            this.mOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        NetworkStateReceiver.setListener(new NetworkListener(this));
        initFpsView();

        this.mInputManager = ((InputManager) getSystemService(Context.INPUT_SERVICE));
        this.mInputDeviceListener = new SessionInputDeviceListener(this);
        // The listener handler is created on the main thread, so device change callbacks arrive
        // there.
        this.mInputManager.registerInputDeviceListener(this.mInputDeviceListener, new Handler());

        if (!this.mSbcStarted) {
            // Storage redirection starts only for sessions not started from SBC.
            StorageInfo.init(this, new DocumentTreePermissionRequest(this));
        }
        new Thread(new BackgroundRunningTask(this)).start();
        this.mFrameViewRoot.setOnCapturedPointerListener(new CapturedPointerListener(this));
        this.mFrameViewRoot.setOnFocusChangeListener(new WindowFocusListener(this));
        // Pointer capture is managed on the frame root, which also receives captured-pointer
        // events and focus changes.
        this.mPointerCaptureManager = new PointerCaptureManager(this.mFrameViewRoot);
        Log.i("VmWindow", "initVirtualKeyboard begin.");

        VirtualKeyListener listener = new VirtualKeyListener(this);
        this.mVirtualKeyboard = HwVirtualKeyBoardManager.getInstance();
        this.mVirtualKeyboard.setVirtualKeyListener(listener);
        this.mVirtualKeyboard.init(this, this.mContentLayout, mApp.getSessionUserId());

        // The native layer reports through this window until onDestroy clears the listener.
        HdpNativeCall.getInstance().setNativeVmListener(new VmWindowNativeListener(this));

        Intent intent = new Intent(this, VmService.class);
        intent.setAction(VmService.class.getName());
        // Setup continues in onServiceConnected.
        bindService(intent, this.mVmServiceConnection, Context.BIND_AUTO_CREATE);

        this.mUiHandler = new Handler();
        // The session timer fires every 200 ms with id 1.
        this.mTimerHandler = new TimerHandler(new SessionTimerListener(this), 200L, 1);
        this.mTimerHandler.startTimer(false);
        // A trial desktop (loginTime, in minutes) ends on SessionTimerListener's login timer (id 4).
        if (this.mHwCloudParam != null && this.mHwCloudParam.loginTime != 0) {
            // loginTime is in minutes. Example: 30 gives 30 × 60000 = 1,800,000 ms.
            this.mLoginTimer = new TimerHandler(new SessionTimerListener(this), this.mHwCloudParam.loginTime * 60000L, 4);
            this.mLoginTimer.startTimer(false);
        }

        Log.i("VmWindow", "onCreate end.");
    }

    /**
     * Takes down what onCreate and onServiceConnected set up: the native listener, timers, popup,
     * virtual keyboard, clipboard and service binding. When the session is not shutting down, it
     * sets background mode from mQuitOnDisconnect and stops the service before unbinding. The
     * keyboard popup, orientation listener, input-device listener and token updater are released
     * last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("VmWindow", "onDestroy begin.");

        HdpNativeCall.getInstance().setNativeVmListener(null);
        if (this.mLoginTimer != null) {
            this.mLoginTimer.stopTimer();
        }

        if ((this.mPopupMenu != null) && (this.mPopupMenu.isShowing())) {
            this.mPopupMenu.dismiss();
        }
        if (this.mVmService != null) {
            this.mVmService.setSessionActive(false);
        }

        if (this.mVirtualKeyboard != null) {
            this.mVirtualKeyboard.onDestroy();
            this.mVirtualKeyboard = null;
        }
        if (this.mClipboardPlugin != null) {
            this.mClipboardPlugin.UnInit();
        }

        if (this.mServiceBound) {
            if (this.mVmService != null) {
                this.mVmService.removeCallback(this.mVmListener);
            }
            // Skipped when the home action set mShuttingDown, so the service keeps running for the
            // returning screen.
            if ((this.mVmService != null) && (this.mShuttingDown == false)) {
                boolean isVmDown = this.mQuitOnDisconnect;
                VmOperateApi api = this.mVmService.protocol;
                if (api != null) {
                    api.setBackgroundMode(isVmDown);
                }
                this.mVmService.stopSelf();
            }
            this.mServiceBound = false;
            unbindService(this.mVmServiceConnection);
        }

        this.mKeyboardPopup.destroy();
        this.mOrientationListener.disable();

        this.mInputManager.unregisterInputDeviceListener(this.mInputDeviceListener);

        VmListManager.getInstance(this).stopTokenUpdate();
    }

    /**
     * Undoes the per-resume registrations: the network receiver, the keyboard listener and the
     * media receiver. It also hides every keyboard.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.v("VmWindow", "onPause begin.");

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        this.mIsResumed = false;
        unregisterReceiver(this.mNetworkReceiver);

        hideKeyboardAndCapture();

        this.mKeyboardPopup.setKeyboardListener(null);
        this.mRedirectHelper.unregisterMediaReceiver(this);
    }

    /**
     * Losing capture clears mIgnoreHover, so hover moves reach the session again. The capture
     * manager records the new state.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        if (!hasCapture) {
            this.mIgnoreHover = false;
        }
        if (this.mPointerCaptureManager != null) {
            this.mPointerCaptureManager.setCapturedPointer(hasCapture);
        }
    }

    /**
     * Marks the session active and acts on a disconnect that arrived while paused. It then
     * re-applies orientation and registers the network receiver, the keyboard listener and the
     * media receiver that onPause removes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("VmWindow", "VmActivity onResume!");

        if (this.mVmService != null) {
            this.mVmService.setSessionActive(true);
        }

        this.mIsResumed = true;

        if (this.mPendingDisconnect) {
            Intent intent = new Intent();
            intent.putExtra("token_id", VmListManager.getInstance(this).getToken());
            setResult(TrampolineActivity.BACK_TO_WI_SET_TOKEN_EXIT, intent);
            finish();
        }

        applyOrientation();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.mNetworkReceiver, filter);
        this.mKeyboardPopup.setKeyboardListener(this);
        this.mRedirectHelper.resetClassifyDone();

        this.mRedirectHelper.registerMediaReceiver(this);
        updateNavigationState();
    }

    /**
     * Marks the session inactive whenever the activity is no longer visible. onResume marks it
     * active again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.mVmService != null) {
            this.mVmService.setSessionActive(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionType = event.getActionMasked();
        // Moves and mouse-source events are skipped here. Every other
        // masked action is forwarded as button 1.
        if ((actionType != MotionEvent.ACTION_MOVE) &&
            (event.getSource() != InputDevice.SOURCE_MOUSE)) {
            // These are raw view coordinates with no scroll offset added, unlike the mouse paths.
            float newX = event.getX();
            float newY = event.getY();
            this.mKeyboardMapper.handleTouchEvent(actionType, 1, newX, newY, 0);
        }

        return super.onTouchEvent(event);
    }

    /**
     * On regaining focus, the system bars are hidden and capture is requested, unless the control
     * center or the floating menu is open. Losing focus releases capture.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i("VmWindow", "onWindowFocusChanged: hasFocus: " + hasFocus);

        if (hasFocus) {
            mFullScreenUtils.hideStatusOrNavigationBar();
            if ((!this.mControlCenterShown) && ((this.mFloatButton == null) || (!this.mFloatButton.expanded))) {
                restoreCaptureMode();
            }
        } else {
            resetGesture();
        }
    }

    /**
     * Shows a prompt. With logOff, it cannot be dismissed by tapping outside, OK exits with the
     * shutdown flag, and a 60 s timer exits the same way if OK is never pressed. Without logOff,
     * OK only closes the dialog. Nothing is shown once the activity is finishing.
     */
    public void displayPromptMessage(String message, final boolean logOff) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        CustomAlertDialog.DefaultDialog dialog = new CustomAlertDialog.DefaultDialog(this);
        dialog.setTitle(getString(R.string.hdp_commons_prompt));
        dialog.setMessage(message);
        dialog.setPositiveButton(
            getString(R.string.hdp_commons_ok),
            new View.OnClickListener() {
                @Override
                public void onClick(View widget) {
                    if (logOff) {
                        VmWindow.this.exitVm(true);
                    }
                }
            });
        CustomAlertDialog displayDialog = dialog.create();
        displayDialog.setCanceledOnTouchOutside(!logOff);
        displayDialog.show();
        if (logOff) {
            // The tick interval equals the total, so only onFinish does any work, at 60000 ms.
            new CountDownTimer(60000L, 60000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Log.i("VmWindow", "displayPromptMessage CountDownTimer::onFinish");
                    VmWindow.this.exitVm(true);
                }
            }.start();
        }
    }

    public boolean isBgRun() {
        return this.mBgRun;
    }

    /**
     * Stores the session id to switch to. exitVm returns it as "vm_sid". showLogoutDialog, and
     * cancelling the switch dialog, clear it.
     */
    @Override
    public void onSessionIdChanged(String sessionId) {
        this.mVmSid = sessionId;
    }

    public boolean isScrolling() {
        return this.mScrolling;
    }

    /**
     * Only raises the flag that isAdvancedSettingOpen reports. reloadSession clears it.
     */
    protected void reqAdvancedSetting() {
        Log.i("VmWindow", "Start advanced setting activity.");
        this.mAdvancedSettingOpen = true;
    }

    public HdpSurfaceView getRemoteView() {
        return this.mRemoteView;
    }

    public boolean isServerGestureEnabled() {
        return this.mServerGesture;
    }

    public void setLastMouseX(float lastX) {
        this.mLastMouseX = lastX;
    }

    public boolean isGestureEnabled() {
        return this.mGestureEnabled;
    }

    /**
     * Replaces any open dialog with a non-cancelable switch-VM confirmation. OK is handled by
     * VmWindowClickListener, and cancel drops the pending session id.
     */
    @Override
    public void onCloudSessionReady() {
        if (this.mDialog != null) {
            this.mDialog.dismiss();
        }

        CustomAlertDialog.DefaultDialog dialog = new CustomAlertDialog.DefaultDialog(this);
        dialog.setTitle(getString(R.string.confirm_switch_vm));
        dialog.setMessage(getString(R.string.tips_msg_switch_vm));

        dialog.setPositiveButton(getString(R.string.hdp_commons_ok), new VmWindowClickListener(this));
        dialog.setNegativeButton(
            getString(R.string.hdp_commons_cancel),
            view -> this.mVmSid = null);
        this.mDialog = dialog.create();
        this.mDialog.setCancelable(false);
        this.mDialog.show();
    }

    public boolean isSystemKeyboardShown() {
        return this.mSystemKeyboardShown;
    }

    public float getCursorScale() {
        return this.mCursorScale;
    }

    /**
     * Reports whether the system keyboard is showing by trying to hide it. hideSoftInputFromWindow
     * returns true only when one was visible, and the keyboard is then shown again. So a visible
     * keyboard stays up, and the result is also stored in mSystemKeyboardShown.
     */
    public boolean hideSystemKeyboardIfShown() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View target = getWindow().getDecorView();

        // The decor view stays the target unless it is inactive and the scroll view is active. An
        // active edit text takes precedence over both.
        if ((!imm.isActive(target)) &&
            (imm.isActive(this.mScrollView))) {
            target = this.mScrollView;
        }
        if (imm.isActive(this.mInputEditText)) {
            target = this.mInputEditText;
        }

        this.mSystemKeyboardShown =
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        if (this.mSystemKeyboardShown) {
            imm.showSoftInput(target, 0);
        }
        return this.mSystemKeyboardShown;
    }

    public GestureHandler getGestureView() {
        return this.mGestureView;
    }

    /**
     * Decides whether the screen needs circle-screen margins and applies them to the session root.
     * The margin goes on the side given by the rotation on notch screens (270 left, 180 bottom, 90
     * right, 0 top), and on both left and right otherwise. When it is not a circle device, the
     * root's layout params are left as they are.
     */
    public void updateCircleLayout() {
        if (!mApp.isClipboardSyncEnabled()) {
            // Circle handling is off when clipboard sync is enabled, in PC cast mode, and on an
            // external display.
            this.mIsCircleDevice = ((NotchUtils.isCircleScreen()) &&
                (!android.support.design.animation.DeviceIdUtils.isPcCastModeEnabled(this)) &&
                (!android.support.design.animation.DeviceIdUtils.isExternalDisplay(this)));
        } else {
            this.mIsCircleDevice = false;
        }

        this.mIsNotchScreen = NotchUtils.isNotchEnabled(this);
        if ((this.mIsNotchScreen) && (this.mIsCircleDevice)) {
            mFullScreenUtils.enableShortEdgeCutoutMode();
        }

        this.mCircleMargin = 0;

        this.mRotation = getWindowManager().getDefaultDisplay().getRotation();
        this.mIsRotation270 = this.mRotation == Surface.ROTATION_270;

        Log.i("VmWindow", "[isNotchScreen : isRotation270] " + this.mIsNotchScreen + " : " + this.mIsRotation270 + ", isCircleDevice: " + this.mIsCircleDevice);

        if (this.mIsCircleDevice) {
            this.mCircleMargin = DisplayUtil.getCircleMargin(this);

            Log.i("VmWindow", "Get the Circle Margin in OnCreate Activity: " + this.mCircleMargin);

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

            if (this.mIsNotchScreen) {
                if (this.mRotation == Surface.ROTATION_270) {
                    // The margin is stored in dp and converted to pixels for each side.
                    params.setMargins(DisplayUtil.dpToPx(this,
                            this.mCircleMargin), 0, 0, 0);
                } else if (this.mRotation == Surface.ROTATION_180) {
                    params.setMargins(0, 0, 0,
                            DisplayUtil.dpToPx(this,
                            this.mCircleMargin));
                } else if (this.mRotation == Surface.ROTATION_90) {
                    params.setMargins(0, 0, DisplayUtil.dpToPx(this,
                            this.mCircleMargin), 0);
                } else if (this.mRotation == Surface.ROTATION_0) {
                    params.setMargins(0, DisplayUtil.dpToPx(this,
                            this.mCircleMargin), 0, 0);
                }
            } else {
                params.setMargins(DisplayUtil.dpToPx(this,
                        this.mCircleMargin), 0, DisplayUtil.dpToPx(this,
                        this.mCircleMargin), 0);
            }

            this.mSessionViewRoot.setLayoutParams(params);
        }
    }

    public DrawerFragment getControlCenterFragment() {
        return this.mControlCenterFragment;
    }

    public void setLastMouseY(float lastY) {
        this.mLastMouseY = lastY;
    }

    public boolean isTouchPadMode() {
        return this.mTouchPadMode;
    }

    /**
     * Returns a rect at the origin, sized to the display settings made from the current display
     * width and height. onServiceConnected and reloadSession use it as the session resolution.
     */
    public Rect getDisplayRect() {
        HdpNatives.DisplaySettings display =
            DisplayUtil.createDisplaySettings(this, DisplayUtil.getDisplayWidth(this),
            DisplayUtil.getDisplayHeight(this), 0);
        int rectWidth = display.getWidth();
        int rectHeight = display.getHeight();
        return new Rect(0, 0, rectWidth, rectHeight);
    }

    /**
     * Requests pointer capture unless the key bar is pinned, a system keyboard is visible (the
     * probe keeps it shown), or PC cast mode is on.
     */
    public void restoreCaptureMode() {
        if ((this.mExtendKeyBar.isPinned()) ||
            (hideSystemKeyboardIfShown()) ||
            (android.support.design.animation.DeviceIdUtils.isPcCastModeEnabled(this))) {
            Log.v("VmWindow", "Not need change to capture!");
            return;
        }
        if (this.mPointerCaptureManager != null) {
            this.mPointerCaptureManager.requestCapture();
        }
    }

    public int getCircleMargin() {
        return this.mCircleMargin;
    }

    public PointerView getTouchPadView() {
        return this.mTouchPadView;
    }

    public boolean isPointerCaptured() {
        return this.mPointerCaptured;
    }

    public int convertButtonState(int buttonState) {
        int button = 0;

        // Maps MotionEvent button bits to session bits: primary (1) to 1, secondary (2) or back
        // (8) to 2, and tertiary (4) to 4. Example: 0x9 (primary+back) gives 3.
        if ((buttonState & MotionEvent.BUTTON_PRIMARY) != 0) {
            button = 1;
        }
        if ((buttonState & (MotionEvent.BUTTON_SECONDARY | MotionEvent.BUTTON_BACK)) != 0) {
            button |= 2;
        }
        if ((buttonState & MotionEvent.BUTTON_TERTIARY) != 0) {
            button |= 4;
        }

        return button;
    }

    /**
     * Does nothing in this class. StatusCallback.reGetAccessToken calls it when the service asks
     * for a new token.
     */
    protected void reqReGetAccessToken() {
    }

    /**
     * Does nothing in this class.
     */
    public void updateGestureHelp(boolean on) {
    }

    /**
     * Does nothing in this class.
     */
    public void updateServerGesture(HDPSettings.Sym sym, int i) {
    }
}

package com.huawei.ahdp.session;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.huawei.ahdp.BaseAppCompatActivity;
import com.huawei.ahdp.camera.CameraSurfaceView;
import com.huawei.ahdp.control.HwFab;
import com.huawei.ahdp.control.VmListManager;
import com.huawei.ahdp.control.floatmenu.popup.MenuPopupWindow;
import com.huawei.ahdp.core.R;
import com.huawei.ahdp.dialog.CustomAlertDialog;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.print.PrinterManager;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.session.floating.FloatButton;
import com.huawei.ahdp.session.floating.FloatMenu;
import com.huawei.ahdp.session.floating.KeyEventListener;
import com.huawei.ahdp.session.floating.KeyboardBarController;
import com.huawei.ahdp.session.gesture.PointerCaptureManager;
import com.huawei.ahdp.session.monitor.SessionMonitor;
import com.huawei.ahdp.utils.CustomProgressDialog;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.NetworkStateReceiver;
import com.huawei.ahdp.utils.TimerHandler;
import com.huawei.ahdp.utils.UserGuideView;
import com.huawei.ahdp.utils.popup.KeyboardChangeListener;
import com.huawei.ahdp.utils.popup.SoftKeyboardPopup;
import com.huawei.ahdp.virtualkeyboard.IHwVirtualKeyBoardManager;
import com.huawei.ahdp.wi.cs.App;

import print.api.core.PrintCallback;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that shows a remote VM session.
 */
public class VmActivity extends BaseAppCompatActivity
    implements TimerHandler.OnTimerListener, LibHDP.UiListener, LibHDP.CameraListener, LibHDP.CursorListener,
        LibHDP.WaterMaskListener, LibHDP.MountPathListener, LibHDP.ClipboardListener, LibHDP.PrinterListener,
        KeyEventListener.KeyEventCallback, EditTextView.TextInputListener, KeyboardChangeListener,
        FloatButton.FloatButtonListener, FloatMenu.KeyboardBarListener, CustomProgressDialog.CustomProgressListener,
        NetworkStateReceiver.NetworkChangeListener, KeyNameProvider, LibHDP.RemoteAppListener {
    public static String sessionTag;

    private static float density;

    static ClipboardManager clipboardManager;

    private static final String TAG = "VmAct";

    private static final String KEY_SAVE_PROCESS_ID = "key_save_process_id";

    private boolean focusRequested;

    private int currentWindowStyle;

    FdRedirProxy fileRedirProxy;

    private boolean drawerOpen;

    private boolean fileRedirEnabled;

    private boolean isSoftKeyboardShown;

    private boolean finishOnResume;

    private boolean isMenuShown;

    private boolean dragEnabled;

    private boolean languageInfoPending;

    private AlertDialog alertDialog;

    private CustomAlertDialog customDialog;

    private FrameLayout contentLayout;

    private boolean isDragMode;

    private ExtendKeyBar cursorController;

    private KeyBarListener gestureBridge;

    private int keyboardHeight;

    private boolean quickKeyboardToggle;

    private InputManager inputManager;

    private IHwVirtualKeyBoardManager virtualKeyboardManager;

    private FrameLayout overlayFrame;

    private WaterMarkView waterMarkView;

    private EditTextView editText;

    private int orientationMode;

    private PrintCallback printCallback;

    private UserGuideView userGuideView;

    FloatMenu floatMenu;

    private boolean isServiceBound;

    KeyboardBarController keyboardBarController;

    KeyboardMapper keyboardMapper;

    private SoftKeyboardPopup clipboardSync2;

    private boolean isGuideShown;

    private OrientationListener mouseHandler;

    private TouchGestureListener eventListener;

    protected boolean sessionReady;

    private int lastTouchX;

    private float currentScale;

    protected VmService vmService;

    private int connectState;

    private AppMenuFragment appListListener;

    MenuPopupWindow popupMenu;

    private Handler uiHandler;

    private TimerHandler timerHandler;

    private TimerHandler layoutTimer;

    protected boolean isRestarted = false;

    private TimerHandler exitTimer = null;

    private float minScale = 1.0F;

    private DeviceChangeListener inputDeviceListener = new DeviceChangeListener();

    private int cameraWidth = 640;

    private int cameraHeight = 480;

    private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver();

    private boolean isFirstLaunch = true;

    private boolean appListOpen = false;

    private List<App> appList = new ArrayList<>();

    private List<App> recentAppList = new ArrayList<>();

    private String currentAppName = null;

    boolean cameraEnabled = false;

    private float lastPointerX = 0.0F;

    private float lastPointerY = 0.0F;

    private boolean gestureEnabled = false;

    private PointerCaptureManager gestureController = null;

    private final SparseArray<GamepadState> gamepadStates = new SparseArray<>();

    HwFab fabButton = null;

    private boolean controlCenterShown = false;

    int eventCounter = 0;

    private boolean keyboardShowing = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy begin.");
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        if (vmService != null) {
            vmService.setSessionActive(false);
        }
        if (virtualKeyboardManager != null) {
            virtualKeyboardManager.onDestroy();
            virtualKeyboardManager = null;
        }
        stopSessionGuard();
        if (isServiceBound) {
            // The service is stopped only when the app list is not open; otherwise it stays alive
            // after this activity is gone.
            if (vmService != null && !appListOpen) {
                SessionMonitor monitor = vmService.sessionMonitor;
                if (monitor != null) {
                    monitor.stop(sessionReady);
                }
                vmService.stopSelf();
            }
            // Cleared before unbinding so the unbind runs only once.
            isServiceBound = false;
            unbindService(serviceConnection);
        }
        if (printCallback != null && printCallback instanceof PrinterManager) {
            ((PrinterManager) printCallback).handleDestroy();
        }
        clipboardSync2.close();
        mouseHandler.disable();
        inputManager.unregisterInputDeviceListener(inputDeviceListener);
        // Stopped only if still running.
        if (exitTimer != null && exitTimer.isInTimer()) {
            exitTimer.stopTimer();
        }
        VmListManager.getInstance(this).reset();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Always consumed, whatever super returns.
        super.onKeyLongPress(keyCode, event);
        return true;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        String chars = event.getCharacters();
        // Only the first character of the string is sent; the event is always consumed.
        if (chars != null) {
            keyboardMapper.sendChar(chars.charAt(0));
        }
        return true;
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        super.onKeyShortcut(keyCode, event);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause begin.");

        // Use a fade transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        fileRedirEnabled = false;

        // The hidden status is sent only while dragEnabled is false; setting it makes later pauses
        // skip the send until it is cleared again.
        if (!dragEnabled) {
            SessionState.getInstance().sendWindowStatusToServer(false);
            dragEnabled = true;
        }

        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two must stay in step.
        unregisterReceiver(connectivityReceiver);
        hideSystemKeyboard();

        // Detached here and reattached in onResume so keyboard height reports only arrive while
        // resumed.
        clipboardSync2.setKeyboardListener(null);
        fileRedirProxy.unregisterMediaReceiver(this);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.i(TAG, "onPointerCaptureChanged: " + hasCapture);
        if (hasCapture) {
            if ((floatMenu != null) && (floatMenu.isPointerCaptured())) {
                floatMenu.setCaptureState(true);
            }
        } else {
            // Losing capture always clears cameraEnabled; the gesture controller is told of the
            // new state either way.
            cameraEnabled = false;
        }
        if (gestureController != null) {
            gestureController.setCapturedPointer(hasCapture);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "VmActivity onResume! mIsWndHidden: " + dragEnabled);
        if (vmService != null) {
            // The session stays inactive while the user guide is shown; onStop and onDestroy mark
            // it inactive.
            vmService.setSessionActive(!isGuideShown);
        }
        fileRedirEnabled = true;

        // Set by timer 2 when it fired while paused; finishing is deferred to here, and the rest
        // of onResume still runs.
        if (finishOnResume) {
            setResultWithTokenId();
            finish();
        }

        // Update display orientation
        updateOrientation();

        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, intentFilter); // for network state monitoring

        clipboardSync2.setKeyboardListener(this);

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
                // Source constants include class bits, so the full value is compared to require
                // both the class and the gamepad or joystick bits.
                if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                    getOrCreateInputSource(deviceId);
                }
            }
        }
        // Masks are cleared because a D-pad key released while paused would leave buttonMask
        // non-zero and block all stick data in onMotionEvent.
        int size = gamepadStates.size();
        for (int i = 0; i < size; i++) {
            final GamepadState source = gamepadStates.valueAt(i);
            if (source != null) {
                source.buttonMask = 0;
            }
        }

        // Runs on uiHandler 500 ms after resume.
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
        outStates.putInt(KEY_SAVE_PROCESS_ID, android.os.Process.myPid());
        super.onSaveInstanceState(outStates);
        Log.i(TAG, "save currentProcessId");
    }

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
        switch (timerID) {
            case 2:
                // The work is posted to uiHandler instead of running in the callback.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSessionGuard();

                        // fileRedirEnabled is true only between onResume and onPause, so the
                        // activity is finished directly only while resumed.
                        if (fileRedirEnabled) {
                            setResultWithTokenId();
                            finish();
                        } else {
                            finishOnResume = true;
                        }
                    }
                });
                break;
            case 4: // login timer
                Log.i(TAG, "Recv TIMER_ID_LOGIN msg.");
                showPromptDialog(getResources().getString(R.string.tryuse_timeout), true);
                break;
            case 3: // app list timer
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (appListListener != null) {
                            appListListener.updateMenuData(appList, recentAppList);
                        }
                    }
                });
                break;
            case 1: // layout timer
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG, "[solution] TIMER_ID_LAYOUT onTimeOut");
                        isSoftKeyboardShown = false;
                        VmActivity.commitZoomScale(VmActivity.this);
                        updateScreenLayout();
                        loadScreenResolution();
                        onResolutionChanged(lastTouchX, connectState);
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
        // While the drawer is open nothing is forwarded to the session.
        if (drawerOpen) {
            return super.onTouchEvent(ev);
        }

        final int action = ev.getActionMasked();
        // Moves and mouse events are not forwarded here; other touch actions go out as a
        // primary-button event at the touch point.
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
        if (userGuideView != null) {
            userGuideView.clearMask();
        }
        Log.i(TAG, "onWindowFocusChanged: hasFocus: " + hasFocus);
        if (hasFocus) {
            // While the guide view is pending and gestures are off, the mode is left as is.
            // Capture mode is also not restored while the control centre or the expanded FAB is
            // showing; losing focus always switches to gesture mode.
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
        currentAppName = appSessionId;
    }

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
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout cameraLayout = findViewById(R.id.cameraLayout);
                // Cleared first so only one preview is attached; it uses cameraWidth x
                // cameraHeight, 640 x 480 unless changed.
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
        // Any earlier dialog is dismissed so only one confirmation is showing.
        if (customDialog != null) {
            customDialog.dismiss();
        }

        CustomAlertDialog.DefaultDialog builder = new CustomAlertDialog.DefaultDialog(this);
        builder.setTitle(getString(R.string.confirm_switch_vm));
        builder.setMessage(getString(R.string.tips_msg_switch_vm));

        builder.setPositiveButton(getString(R.string.hdp_commons_ok), view -> exitVm(false));

        builder.setNegativeButton(getString(R.string.hdp_commons_cancel), view -> currentAppName = null);

        customDialog = builder.create();
        // Not cancelable, so the user must choose; cancel clears currentAppName and OK exits the
        // VM.
        customDialog.setCancelable(false);
        customDialog.show();
    }

    public void reconnectSession() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                pauseWatermask(VmActivity.this);
            }
        });
    }

    public boolean isPointerCaptured() {
        // Reports false when no float menu exists.
        if (floatMenu == null) {
            return false;
        }
        return floatMenu.isPointerCaptured();
    }

    /**
     * Handles a change of the soft keyboard height.
     *
     * @param height - The current keyboard height, 0 when the keyboard is hidden.
     * @param orientation - Second value reported by the keyboard popup.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // Language info is sent once, on the first hidden-keyboard report after it was marked
        // pending.
        if (height == 0 && languageInfoPending) {
            SessionState.getInstance().sendLanguageInfo(0);
            languageInfoPending = false;
        }
        boolean isFullScreen = mFullScreenUtils.isFullScreen();
        keyboardShowing = height > 0;
        keyboardHeight = height;
        // Large screens and above
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
            >= Configuration.SCREENLAYOUT_SIZE_LARGE && !isFullScreen) {
            if (quickKeyboardToggle) {
                quickKeyboardToggle = false;
                gestureBridge.onKeyboardShown();
                mFullScreenUtils.keepFullScreenStatus();
                // This early return also skips the focus request below.
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Example: full-screen state changed at 1000 ms and a 600 px keyboard is reported at
            // 1200 ms; 200 < 300, so the flag is set and no shown/hidden call is made. The next
            // report is then treated as the keyboard being shown.
            if (height != 0 && currentTimeMillis - mFullScreenUtils.getLastChangeTime() < 300L) {
                quickKeyboardToggle = true;
            } else {
                gestureBridge.onKeyboardHidden();
                if (!cursorController.isVisible()) {
                    gestureBridge.resetPosition();
                }
            }
        } else if (height > 0) {
            gestureBridge.onKeyboardShown();
        } else {
            gestureBridge.onKeyboardHidden();
            if (!cursorController.isVisible()) {
                gestureBridge.resetPosition();
            }
        }
        // Focus returns to the content layout whenever the keyboard is hidden.
        if (height <= 0) {
            contentLayout.requestFocus();
        }
    }

    /**
     * Translate HDP Client mouse button flags into button code defined by HDP Server.
     *
     * @param state - Client mouse button flag.
     * @return Server mouse button flag.
     */
    final int toHwMouseButtons(int state) {
        int hwButton = 0;
        if ((state & 0x01) != 0) {
            hwButton |= 1;
        }
        if ((state & 0x0A) != 0) {
            hwButton |= 2;
        }
        if ((state & 0x80) != 0) {
            hwButton |= 4;
        }
        return hwButton;
    }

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
     * Per-device gamepad state, kept in gamepadStates under the device id. hatXKey/hatYKey hold
     * the D-pad key last reported pressed via the hat axes, -1 for none.
     */
    private class GamepadState {
        // Pressed D-pad buttons: 1 left, 2 right, 4 up, 8 down.
        private int buttonMask;

        private InputDevice device = null;

        private int hatXKey = -1;

        private int hatYKey = -1;

        private boolean leftStickActive = false;

        private boolean rightStickActive = false;

        private final int deviceId;

        public GamepadState(int id) {
            deviceId = id;
        }

        // 1239 sends a joypad button, 1240 sends a stick position.
        private void processMotionEvent(MotionEvent event, int historyPos) {
            // The device is taken from the first motion event unless setDevice supplied it
            // earlier; it is then reused for every axis lookup.
            if (device == null) {
                device = event.getDevice();
            }

            float leftX = getFilteredAxisValue(event, device, MotionEvent.AXIS_X, historyPos);
            getFilteredAxisValue(event, device, MotionEvent.AXIS_LTRIGGER, historyPos);
            getFilteredAxisValue(event, device, MotionEvent.AXIS_RTRIGGER, historyPos);
            int leftStickX = 0;
            int pressedJoypadKeyX = -1;
            // leftStickX only serves as a non-zero test; when the stick reads non-zero the hat X
            // axis is not consulted.
            if (leftX != 0) {
                leftStickX = (int) (leftX * 0xffff);
            } else {
                leftX = getFilteredAxisValue(event, device, MotionEvent.AXIS_HAT_X, historyPos);
                // Hat axes report exactly -1, 0 or 1, so exact comparison picks out the pressed
                // direction.
                if (Float.compare(leftX, -1.0f) == 0) {
                    pressedJoypadKeyX = KeyEvent.KEYCODE_DPAD_LEFT;
                } else if (Float.compare(leftX, 1.0f) == 0) {
                    pressedJoypadKeyX = KeyEvent.KEYCODE_DPAD_RIGHT;
                }
            }

            int rightStickX = 0;
            // The right stick X axis is read only when both the left stick X and hat X read 0, so
            // any left-side X input leaves rightStickX at 0.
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

            // 255 marks a press and 0 a release. The pressed hat key is kept in hatXKey/hatYKey so
            // the matching release can be sent once the hat returns to centre.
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
                // Stick positions are only sent in an event where neither hat axis reads as
                // pressed; a held hat direction suppresses them.
                if (leftStickX == 0 && leftStickY == 0) {
                    if (leftStickActive) {
                        // Sent once when the stick returns to zero after having moved, with X
                        // 0x8000 and Y 0x7fff; later zero samples send nothing until the stick
                        // moves again.
                        SessionState.getInstance().processJoyPadKey(1240, 121, 0, 0x8000, 0x7fff);
                        leftStickActive = false;
                    }
                } else {
                    // Maps an axis in -1..1 to 1..0xFFFF around 0x8000; Y is inverted. Left full
                    // (-1) gives X 1, centre gives 0x8000, right (1) gives 0xFFFF. Up (-1) gives Y
                    // 0xFFFF, down (1) gives Y 1.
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

        public int getDeviceId() {
            return deviceId;
        }

        public void setDevice(InputDevice device) {
            this.device = device;
        }

        public boolean onKeyEvent(final KeyEvent keyEvent) {
            final int keyCode = keyEvent.getKeyCode();
            switch (keyEvent.getAction()) {
                case KeyEvent.ACTION_DOWN: {
                    // D-pad key events only update buttonMask and are not sent here; other gamepad
                    // buttons are sent as press 255 and release 0.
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
            // Always consumed, including non-gamepad keys and actions other than down and up.
            return true;
        }

        public boolean onMotionEvent(MotionEvent event) {
            // Send stick data only while no D-pad button is held down.
            if (buttonMask == 0) {
                // Historical samples are sent oldest first, then the current sample with position
                // -1, so the server sees every intermediate stick position.
                final int numEvents = event.getHistorySize();
                for (int i = 0; i < numEvents; i++) {
                    processMotionEvent(event, i);
                }
                processMotionEvent(event, -1);
            }
            return true;
        }
    }
}

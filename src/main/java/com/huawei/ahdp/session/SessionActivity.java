/*
 * Runs a remote desktop or remote-app session on screen. It shows a progress dialog, computes a
 * target resolution, starts the native session through SessionState, and places the remote
 * RemoteSurfaceView inside a two-axis ScrollView2D. Touch, mouse and keyboard input become remote
 * mouse and key events through KeyboardMapper, after dividing screen coordinates by currentScale.
 * Callbacks from the native layer arrive through the LibHDP listener interfaces, often on non-UI
 * threads, and are turned into integer-coded messages for MessageHandler, which does the view work
 * on the UI thread. Around the session the activity manages a floating button menu, an extended
 * key bar, an on-screen cursor, watermarks, camera preview, a sliding list of running and
 * favourite apps, and device file listings that are sent to the server.
 */
package com.huawei.ahdp.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.ahdp.BaseActivity;
import com.huawei.ahdp.camera.CameraInfo;
import com.huawei.ahdp.camera.CameraView;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.model.WaterMaskData;
import com.huawei.ahdp.permission.PermissionItem;
import com.huawei.ahdp.permission.PermissionListener;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.settings.ExtendKeySettings;
import com.huawei.ahdp.settings.UserIntSettings;
import com.huawei.ahdp.utils.AppGroup;
import com.huawei.ahdp.utils.AppListAdapter;
import com.huawei.ahdp.utils.AppStorage;
import com.huawei.ahdp.utils.CountdownTimer;
import com.huawei.ahdp.utils.DeviceModeChecker;
import com.huawei.ahdp.utils.FloatingButtonManager;
import com.huawei.ahdp.utils.FloatingButtonPanel;
import com.huawei.ahdp.utils.FloatingMenu;
import com.huawei.ahdp.utils.FloatingView;
import com.huawei.ahdp.utils.KeyboardHeightHelper;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.NetworkChangeReceiver;
import com.huawei.ahdp.utils.PinnedHeaderExpandableListView;
import com.huawei.ahdp.utils.ScreenHelper;
import com.huawei.ahdp.utils.ScrollView2D;
import com.huawei.ahdp.utils.SessionProgressDialog;
import com.huawei.ahdp.utils.TouchPadView;
import com.huawei.ahdp.wi.AppModel;
import com.huawei.cloud.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * The activity registers itself as the target of every listener it implements: the session
 * callbacks in beginSession2, and the view, timer, network and floating-button callbacks in
 * onCreate and initFloatingButtons. Most callbacks only record a value and post a message, so
 * their order of arrival matters less than the order in which MessageHandler runs them.
 */
public class SessionActivity extends BaseActivity
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        LibHDP.EventListener, LibHDP.UIListener, LibHDP.CameraListener, LibHDP.CursorListener,
        LibHDP.WaterMaskListener, LibHDP.ExtMountPathListener, LibHDP.SetClipboardListener,
        EditTextView.InputListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener,
        ScrollView2D.ScrollListener, NetworkChangeReceiver.NetworkListener, KeyboardHeightHelper.Listener,
        FloatingButtonManager.FloatingButtonCallback, CountdownTimer.TimeoutListener,
        SessionProgressDialog.Listener, FloatingView.Listener, FloatingMenu.StateListener {

    private static final String TAG = "SessionActivity";

    /**
     * Holds the last seen Configuration orientation (2 for landscape, 1 otherwise). It is static,
     * so it outlives a single instance, and onConfigurationChanged compares against it to react
     * only to real orientation changes.
     */
    private static int screenOrientation = 0;

    MousePosition orientationHelper = null;

    /**
     * Child lists of the app menu, one per group: index 0 is the shared runningAppList and index 1
     * is favoriteAppList. onChildClick saves copies into the backup fields and restoreAppMenu
     * rebuilds these from them.
     */
    private ArrayList<List<PermissionItem>> childList;
    private ArrayList<AppGroup> groupList;
    private ArrayList<List<PermissionItem>> backupChildList;
    private ArrayList<AppGroup> backupGroupList;
    private PinnedHeaderExpandableListView expandableListView;
    private View menuView;
    /**
     * The side menu slides by changing its leftMargin between menuMinMargin (minus the menu width,
     * fully hidden) and getMenuMaxMargin (0, fully shown).
     */
    private int menuHalfWidth;
    private int menuMinMargin;
    private View contentView;
    private int screenWidth;
    private LinearLayout.LayoutParams menuLayoutParams;
    /**
     * Set while the app menu is open or sliding open. Almost every touch handler returns early
     * while it is true, so remote input is paused behind the menu.
     */
    boolean menuAnimating;
    /**
     * Static, so an existing dialog is reused by a new instance; releaseProgress dismisses it and
     * sets it back to null so the next onCreate builds a fresh one.
     */
    private static SessionProgressDialog m_progressDialog = null;
    private boolean sessionReady = false;

    /**
     * Static record of the resolution last applied by changeResolution2. addSurfaceView compares
     * the new surface size against it to avoid rebuilding an unchanged surface.
     */
    private static int resolutionWidth = 0;
    private static int resolutionHeight = 0;
    public int clipImageWidth;
    public int clipImageHeight;
    private NetworkChangeReceiver networkReceiver;
    private ScreenHelper.ScreenInfo m_screenInfo;
    /**
     * Clipboard state is static and shared by all instances; setClipboardText writes both the text
     * and the ClipData before pushing the clip to the system.
     */
    static ClipboardManager m_clipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = null;
    static String m_clipText;
    private static ClipData clipData;

    RemoteSurfaceView m_surfaceView = null;
    ScrollView2D m_scrollView = null;
    private TouchPadView touchPadView = null;
    TouchListener m_touchListener = null;

    private EditTextView m_editText = null;

    private CameraView m_cameraView = null;
    private CameraInfo m_cameraInfo = new CameraInfo();

    ExtendKeyBar extendKeyBar = null;
    FloatButtonListener keyBarListener = null;
    KeyboardMapper keyboardMapper = null;

    public boolean scrollSetting = false;
    public boolean scrollModeEnabled = false;
    private boolean mobileNetWarning = false;
    boolean keyboardShown = false;
    private View focusView = null;

    /**
     * Gesture state shared by TouchListener. touchIdle is false from a touch down until the
     * touchpad trace starts; suppressMove stops move drawing after a long press; dragPending
     * defers the remote button-down until the finger really moves.
     */
    boolean touchIdle = true;
    boolean suppressMove = false;
    boolean dragPending = false;
    /**
     * mouseX/mouseY record the latest pointer position seen by onTouchEvent and onCursorMove,
     * while remoteX/remoteY hold the remote-pixel point that the next mouse event is sent to; -1
     * means no position is known yet.
     */
    int mouseX = -1;
    int mouseY = -1;
    private int remoteX = -1;
    private int remoteY = -1;
    /**
     * Mouse action codes passed to processMouseEvent: 0 press, 1 release, 7 move, 8 wheel.
     * wheelStep is the wheel amount sent per step, positive or negative by direction.
     */
    private int actionDown = 0;
    private int actionUp = 1;
    int actionMove = 7;
    private int actionWheel = 8;
    private int wheelStep = 120;
    /**
     * onTwoFingerScroll adds the change in finger distance, in dp, to wheelAccum and emits one
     * wheel step each time the absolute sum reaches wheelThreshold. moveSlop is the dp distance a
     * finger must move before a touch becomes a drag.
     */
    private float wheelAccum = 0.0F;
    private float wheelThreshold = 10.0F;
    private int moveSlop = 5;
    private boolean inBackground = false;

    boolean userOptionEnabled = true;
    private boolean keepScreenOn = true;
    private boolean showCursor = true;
    /**
     * baseScale and minScale come from addSurfaceView and bound pinch zoom; currentScale is the
     * live factor that turns screen pixels into remote pixels (remote = screen / currentScale).
     */
    private float baseScale = 1.0F;
    private float minScale = 1.0F;
    float currentScale = 1.0F;

    /**
     * configChanging is raised on rotation and cleared by onTimeout(1).
     * resolutionWidth2/resolutionHeight2 are the target resolution computed by applyResolution and
     * analyzeSpecSolution before it is sent.
     */
    boolean configChanging = false;
    private boolean timeoutPending = false;
    int resolutionWidth2 = 0;
    private int resolutionHeight2 = 0;

    /**
     * Size of the remote surface reported by createMainSurface; -1 until the first report.
     */
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;

    /**
     * Ratio between the view's short side and the chosen fixed resolution's short side, set by
     * analyzeSpecSolution; resetTouchState restores currentScale to it.
     */
    private float basicFactor = 1.0F;

    /**
     * timerHelper fires onTimeout(1) after 500 ms and progressTimer fires onTimeout(2) after 30000
     * ms; the second argument is the id that onTimeout switches on.
     */
    CountdownTimer timerHelper = null;
    private CountdownTimer progressTimer = null;

    public boolean cursorMode = false;

    CursorView cursorView = null;
    WaterMaskView waterMaskView = null;
    FrameLayout waterMaskContainer = null;
    /**
     * Width of the watermark overlay; addTextWaterMask uses it against resolutionWidth2 to scale
     * server coordinates.
     */
    int waterMaskWidth = 0;
    /**
     * Multiplier for on-screen cursor travel; loadSettings2 sets it to 1.0 plus 0.1 per step of
     * user setting 11.
     */
    private float scrollSpeed = 1.6F;

    /**
     * cameraIndexState keeps the camera index of the last removed CameraView; cameraVisible tells
     * onResume whether to rebuild the camera preview after returning from the background.
     */
    public int cameraIndexState = -1;
    public boolean cameraVisible = false;

    private GridLayout gestureGrid = null;
    private CheckBox gestureStartCheck = null;
    /**
     * 1 while the gesture help grid is visible, 0 otherwise; the tap and multi-touch handlers hide
     * the grid when it is 1.
     */
    public int gestureShown = 0;

    private boolean fpsEnabled = false;

    private boolean voiceInputEnabled = false;
    private boolean speechMode = false;
    private int menuState = 0;

    private SessionStatus m_sesssionStatus = null;

    /**
     * Filled by onRailWindowInfo from a native thread and shown by the adapter, so every change is
     * made under appListAdapter.getLock().
     */
    List<PermissionItem> runningAppList = new ArrayList<>();
    @SuppressLint("UseSparseArrays")
    private Map<Integer, PermissionItem> windowIdMap = new HashMap<>();
    private List<PermissionItem> favoriteAppList = new ArrayList<>();
    private AppListAdapter appListAdapter = null;

    Context coreContext = null;
    private String speechWarningText = null;
    private boolean speechWarning = false;

    String clientIdA = null;
    String clientType = null;
    String clientMac = null;
    String clientVersion = null;
    String clientOs = null;
    boolean emergencyLogin = false;
    /**
     * When true, releaseSession finishes directly instead of offering to reconnect.
     */
    boolean releasingSession = false;

    View rootChildView;
    /**
     * Last caret position passed to scrollToCaret, in remote pixels.
     */
    int caretY = 0;
    int caretX = 0;

    private FrameLayout contentFrame;
    private OrientationListener orientationListener = null;
    private boolean landscapeModeOpened = true;
    /**
     * Vertical offset subtracted from mouse Y outside the PC multi-window modes, so that pointer
     * positions line up with the session view below any window header.
     */
    int actionBarOffset = 0;

    /**
     * In PC display modes running in multi-window, a fixed offset (65 for pad, 38 for phone) is
     * subtracted from mouse Y instead of actionBarOffset.
     */
    private boolean isPadPcMode = false;
    private boolean isPhonePcMode = false;
    private int padPcOffsetX = 65;
    private int phonePcOffsetY = 38;

    private Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Category codes understood by collectClassifiedFiles; getFileType maps file suffixes to the
     * doc, apk and zip codes.
     */
    private int fileTypePicture = 0;
    private int typeMedia = 1;
    private int typeVideo = 2;
    private int typeDoc = 3;
    private int typeApk = 4;
    private int typeZip = 5;

    FloatingMenu floatingMenu = null;
    FloatingView floatingView = null;
    private FloatingButtonManager.Builder floatingButtonBuilder = null;
    private FloatingButtonPanel floatingPanel = null;
    private int screenMinWidth = 0;

    /**
     * Time of the last blank-area tap counted by handleTouchBlank on large screens; reset to 0
     * when the key bar is shown.
     */
    private long lastMenuTime = 0L;
    private Timer refreshTimer = null;
    /**
     * While true, releaseSession and showErrorDialog return immediately; onStartDone and
     * cancelReconnect clear it.
     */
    boolean connectingFlag = false;

    /**
     * Non-null only while the reconnect prompt is shown; onPause, onResume and onCloseDone skip
     * their server updates then, and onConnectionDone acts only when it is set.
     */
    private AlertDialog reconnectDialog = null;

    /**
     * All view work triggered from native callbacks goes through this handler; see MessageHandler
     * for the meaning of each message code.
     */
    Handler m_handler = new MessageHandler(this);

    /**
     * Prevents a second speech or audio permission request while one is still unanswered; the
     * permission listeners clear it.
     */
    private boolean permissionPending = false;
    private int speechButtonState = 0;
    private boolean speechActive = false;

    /**
     * Cursor image stored by updateCursor for message 7, with clipImageWidth/clipImageHeight as
     * its size.
     */
    public Bitmap cachedBitmap = null;
    /**
     * floatDownX/floatDownY hold the floating button's press point for drag-distance checks;
     * floatHidden is true while the key bar is raised by showKeyBar.
     */
    private int floatDownX = 0;
    private int floatDownY = 0;
    private boolean floatHidden = false;
    /**
     * True until the first complete remote window list arrives; during that list every window is
     * only recorded, not activated.
     */
    private boolean firstWindowList = true;

    /**
     * Handshake between requestAudioPermission, which waits on audioLock, and
     * AudioPermissionListener, which sets audioGranted and audioAnswered and then notifies.
     */
    private boolean audioGranted = false;

    private Object audioLock = null;

    private boolean audioAnswered = false;

    private int mWaterMaskCount = 0;

    /**
     * Name of the device folder reported first by getClassifiedFilesInfo; replaced on each call
     * with the first free variant of a string resource.
     */
    private String classifiedPath = "/ClassifiedFiles";

    private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

    KeyboardHeightHelper.Provider rotationObserver;
    /**
     * Value passed to handleTouchBlank; showKeyBar subtracts it from the visible height as a pixel
     * amount to place the key bar.
     */
    private int g_menu_touch_count = 0;
    /**
     * On large screens, true after a first qualifying blank tap; the next call to handleTouchBlank
     * shows the key bar.
     */
    private boolean double_tap_pending = false;

    /**
     * Menu index of the camera-switch button returned by floatingMenu.addItem, or -1 when none is
     * present; static and reset in onCreate.
     */
    static int cameraIndex = -1;

    /**
     * Removes the overlay and drops both references, so the show, hide and add helpers do nothing
     * until createWaterMask builds a new view.
     */
    static void deleteWaterMask(SessionActivity activity) {
        Log.i(TAG, "deleteWaterMask");
        if (activity.waterMaskContainer != null) {
            activity.waterMaskContainer.removeView(activity.waterMaskView);
            activity.waterMaskContainer = null;
            activity.waterMaskView = null;
        }
    }

    static void displayWaterMask(SessionActivity activity) {
        Log.i(TAG, "displayWaterMask");
        if (activity.waterMaskView != null) {
            activity.waterMaskView.show();
        }
    }

    static void concealWaterMask(SessionActivity activity) {
        Log.i(TAG, "concealWaterMask");
        if (activity.waterMaskView != null) {
            activity.waterMaskView.hide();
        }
    }

    /**
     * Same effect as displayWaterMask without logging; used for the restore message 23.
     */
    static void showWaterMask(SessionActivity activity) {
        if (activity.waterMaskView != null) {
            activity.waterMaskView.show();
        }
    }

    /**
     * Toggles the soft keyboard and returns whether it is shown afterwards.
     */
    static boolean toggleSoftInput(SessionActivity activity) {
        // The keyboard target starts as the decor view, moves to the scroll view if that is the
        // active input target, and the edit text wins if it is active.
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.focusView = activity.getWindow().getDecorView();
        if (!mgr.isActive(activity.focusView) && mgr.isActive(activity.m_scrollView)) {
            activity.focusView = activity.m_scrollView;
        }
        if (mgr.isActive(activity.m_editText)) {
            activity.focusView = activity.m_editText;
        }
        boolean shown;
        // hideSoftInputFromWindow returns false when no keyboard was hidden, so a false result
        // means the keyboard was closed and is opened instead; keyboardShown records which way the
        // toggle went.
        if (!mgr.hideSoftInputFromWindow(activity.focusView.getWindowToken(), 0)) {
            mgr.showSoftInput(activity.focusView, 0);
            activity.keyboardShown = true;
            shown = true;
        } else {
            activity.keyboardShown = false;
            shown = false;
        }
        return shown;
    }

    /**
     * Always yields the press action code 0, used by onScroll to start a drag.
     */
    static int getActionDown(SessionActivity activity) {
        return 0;
    }

    /**
     * Converts a fixed 60 dp to pixels whatever value is passed; at density 2.0 the result is 120.
     */
    static float getToolbarHeight(SessionActivity activity, float value) {
        return activity.dpToPx(60.0F);
    }

    /**
     * Fixed 20 ms pause between steps of MenuSlideTask, whatever time is passed; an interruption
     * is only printed and the loop continues.
     */
    static void sleepStep(SessionActivity activity, long time) {
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * mWaterMaskCount is used as the id of each text and grows only when a text was really added,
     * so ids stay consecutive across messages.
     */
    static void addWaterMask(SessionActivity activity, WaterMaskData data) {
        Log.i(TAG, "addWaterMask, mWaterMaskCount: " + activity.mWaterMaskCount);
        if (activity.waterMaskView != null) {
            activity.waterMaskView.addText(activity.mWaterMaskCount,
                    data.x, data.y, data.font_size, data.color_rgba, data.rotate, data.text);
            activity.waterMaskView.refresh();
            activity.waterMaskView.show();
            activity.mWaterMaskCount++;
        } else {
            Log.i(TAG, "mWaterMaskView is null.");
        }
    }

    /**
     * Sets connectingFlag to true and returns true whatever value is passed.
     */
    static boolean markConnecting(SessionActivity activity, boolean value) {
        activity.connectingFlag = true;
        return true;
    }

    /**
     * leftMargin of the fully open menu; MenuSlideTask and onMenuDrag clamp against it.
     */
    static int getMenuMaxMargin(SessionActivity activity) {
        return 0;
    }

    /**
     * Called when the soft keyboard goes away: an unpinned key bar is hidden, the floating menu is
     * closed and the floating button is parked on the right edge at half the root height.
     */
    static void onSoftKeyboardHidden(SessionActivity activity) {
        if (activity.extendKeyBar != null && activity.keyBarListener != null && !activity.extendKeyBar.isPinned()) {
            activity.keyBarListener.hideKeyBar();
        }
        if (activity.floatingView != null) {
            FrameLayout layout = (FrameLayout) activity.findViewById(R.id.sessionViewRoot);
            if (activity.floatingMenu.isOpen()) {
                activity.floatingMenu.close(false);
            }
            activity.floatingView.moveTo((float) (layout.getWidth() - activity.floatingView.getWidth()),
                    (float) (layout.getHeight() / 2));
        }
        if (activity.m_scrollView != null) {
            activity.m_scrollView.setKeyboardShown(false);
        }
        activity.keyboardShown = false;
    }

    /**
     * Divides by the screen density, e.g. 30 px at density 2.0 gives 15 dp; a zero density returns
     * the input unchanged instead of dividing by zero.
     */
    static float pxToDp(SessionActivity activity, float value) {
        return activity.getResources().getDisplayMetrics().density != 0.0F
                ? value / activity.getResources().getDisplayMetrics().density : value;
    }

    /**
     * Clears the one-shot flag so the speech warning toast appears only once after each
     * setSpeechEnabled(1).
     */
    static boolean clearSpeechWarning(SessionActivity activity, boolean value) {
        activity.speechWarning = false;
        return false;
    }

    /**
     * Does nothing unless the server has turned speech on through setSpeechEnabled; otherwise
     * sends the requested button state together with the Unicode form of the literal string.
     */
    static void performSpeechAction(SessionActivity activity, int state) {
        if (activity.speechActive) {
            short[] unicode = LibHDP.getUnicode("empty");
            SessionState.getInstance().makeSpeechAction(unicode, 0, 3, state);
        }
    }

    /**
     * Clears the flag raised by onTimeout(1) and returns false whatever value is passed.
     */
    static boolean clearTimeoutPending(SessionActivity activity, boolean value) {
        activity.timeoutPending = false;
        return false;
    }

    /**
     * resetCaretY and resetCaretX zero the stored caret position and return 0 whatever value is
     * passed.
     */
    static int resetCaretY(SessionActivity activity, int value) {
        activity.caretY = 0;
        return 0;
    }

    /**
     * Raises configChanging and returns true whatever value is passed.
     */
    static boolean setConfigChanging(SessionActivity activity, boolean value) {
        activity.configChanging = true;
        return true;
    }

    static int resetCaretX(SessionActivity activity, int value) {
        activity.caretX = 0;
        return 0;
    }

    /**
     * Setting LibHDP.isCancelReconnect makes onDestroy skip its own releaseSession. connectingFlag
     * is cleared first because releaseSession returns immediately while it is set.
     */
    static void cancelReconnect(SessionActivity activity) {
        Log.i(TAG, "Reconnect: Cancel reconnection, back to VM and APP list activity");
        LibHDP.isCancelReconnect = true;
        if (LibHDP.isStopInstance) {
            Log.i(TAG, "Reconnect: Hdp instance is stopping, destroy activity directly");
            activity.finish();
        } else {
            activity.connectingFlag = false;
            Log.i(TAG, "Reconnect: Hdp instance exists, release session firstly");
            activity.releaseSession(0);
        }
    }

    /**
     * The watermark view is built on the UI thread because the request can arrive from the handler
     * or from other threads.
     */
    static void createWaterMask(SessionActivity activity) {
        activity.runOnUiThread(new WaterMaskCreator(activity, activity));
    }

    final class MousePosition {
        public int x = 0;
        public int y = 0;

        MousePosition() {}
    }

    /**
     * Receives ExtendKeyBar callbacks. isPressed is true while one of the Alt, Shift or Ctrl
     * toggles is held, which makes onCharInput send typed characters as key events and lets
     * refreshSpeechState release the modifiers after the next key.
     */
    final class FloatButtonListener implements ExtendKeyBar.Listener {
        private SessionActivity activity = SessionActivity.this;
        private Activity contextActivity = null;
        public boolean isPressed = false;

        FloatButtonListener(Activity contextActivity) {
            this.contextActivity = contextActivity;
        }

        /**
         * Raises the key bar above the touched area. With visible height 1000, g_menu_touch_count
         * 400 and a 44 sp bar of 88 px, the bar is moved to y = 1000 - 400 - 88 = 512.
         */
        public final void showKeyBar() {
            activity.floatHidden = true;

            ScreenHelper.ScreenInfo screenInfo = activity.m_screenInfo;
            int bottomPadding = screenInfo.getScreenHeight() - screenInfo.getVisibleHeight();

            int visibleHeight = activity.m_screenInfo.getVisibleHeight();
            int bottomHeight = visibleHeight - activity.g_menu_touch_count;
            int kbHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 44.0F,
                    activity.coreContext.getResources().getDisplayMetrics());
            int transY = bottomHeight - kbHeight;

            if (activity.extendKeyBar != null) {
                activity.extendKeyBar.setTranslationY(transY);
                activity.extendKeyBar.setVisibility(View.VISIBLE);
            }

            // Bottom padding covers the area below the visible height plus the raised area plus
            // the bar, so the remote view can still be scrolled above the bar.
            activity.m_scrollView.setPadding(0, 0, 0,
                    bottomPadding + activity.g_menu_touch_count + kbHeight);

            if (activity.floatingView != null) {
                FrameLayout v = (FrameLayout) contextActivity.findViewById(R.id.sessionViewRoot);
                if (activity.floatingMenu.isOpen()) {
                    activity.floatingMenu.close(false);
                }

                // The floating button is centred vertically in the space above the key bar; with
                // the numbers above and a 100 px button it goes to (512 / 2) - 50 = 206.
                int freeHeight = visibleHeight - activity.g_menu_touch_count - kbHeight;

                activity.floatingView.moveTo((float) (v.getWidth() - activity.floatingView.getWidth()),
                        (float) (freeHeight / 2 - activity.floatingView.getHeight() / 2));
            }
        }

        /**
         * Shows the pending speech warning once; clearSpeechWarning stops it from repeating.
         */
        public final void showSpeechWarning() {
            if (activity.extendKeyBar != null && activity.speechWarning) {
                Toast.makeText(contextActivity, activity.speechWarningText, Toast.LENGTH_LONG).show();
                clearSpeechWarning(activity, false);
            }
        }

        /**
         * Returns everything to the resting layout: no scroll padding, floating button at
         * mid-height on the right, menu closed, and the bar parked just below the screen at
         * screenHeight minus its height. Unlike showKeyBar it expects floatingView, floatingMenu
         * and extendKeyBar to exist.
         */
        public final void resetKeyBar() {
            activity.floatHidden = false;
            activity.m_scrollView.setPadding(0, 0, 0, 0);

            FrameLayout v = (FrameLayout) contextActivity.findViewById(R.id.sessionViewRoot);

            int bottomHeight = activity.m_screenInfo.getVisibleHeight();

            activity.floatingView.moveTo((float) (v.getWidth() - activity.floatingView.getWidth()),
                    (float) (bottomHeight / 2));
            activity.floatingMenu.close(false);

            int kbHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 44.0F,
                    activity.coreContext.getResources().getDisplayMetrics());
            activity.extendKeyBar.setTranslationY(activity.m_screenInfo.getScreenHeight() - kbHeight);
        }

        public final void hideKeyBar() {
            if (activity.extendKeyBar != null)
                activity.extendKeyBar.setVisibility(View.GONE);
        }

        /**
         * A true flag only shows the speech warning; otherwise the keyboard is toggled and the bar
         * is hidden when the toggle left the keyboard closed.
         */
        @Override
        public final void onKeyboardToggle(boolean paramBoolean) {
            if (paramBoolean) {
                showSpeechWarning();
            } else if (!toggleSoftInput(activity)) {
                hideKeyBar();
            }
        }

        /**
         * The request code is a resource id; onActivityResult uses it to refresh the bar's app
         * mode after the settings screen closes.
         */
        @Override
        public final void onSettingsClick() {
            activity.hideSoftKeyboard();
            Intent i = new Intent(contextActivity, ExtendKeySettings.class);
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivityForResult(i, R.id.extendkeybar_settings);
        }

        /**
         * Maps key-bar button indexes to remote keys. Indexes 0, 2 and 3 are sticky modifiers
         * pressed or released according to the toggle flag; the rest send single taps or key
         * combinations, and the character-producing taps call refreshSpeechState to release held
         * modifiers.
         */
        @Override
        public final void onKeyClick(int paramInt, boolean paramBoolean) {
            if (activity.keyboardMapper == null) return;

            switch (paramInt) {
                case 0:
                    if (paramBoolean)
                        activity.keyboardMapper.pressKey(KeyEvent.KEYCODE_ALT_LEFT);
                    else
                        activity.keyboardMapper.releaseKey(KeyEvent.KEYCODE_ALT_LEFT);
                    isPressed = paramBoolean;

                    break;

                case 1:
                    activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_META_LEFT);
                    activity.refreshSpeechState();
                    break;

                case 2:
                    if (paramBoolean)
                        activity.keyboardMapper.pressKey(KeyEvent.KEYCODE_SHIFT_LEFT);
                    else
                        activity.keyboardMapper.releaseKey(KeyEvent.KEYCODE_SHIFT_LEFT);
                    isPressed = paramBoolean;

                    break;

                case 3:
                    if (paramBoolean)
                        activity.keyboardMapper.pressKey(KeyEvent.KEYCODE_CTRL_LEFT);
                    else
                        activity.keyboardMapper.releaseKey(KeyEvent.KEYCODE_CTRL_LEFT);
                    isPressed = paramBoolean;

                    break;

                case 4:
                    activity.keyboardMapper.simulate_ctrl_c();
                    break;

                case 5:
                    activity.keyboardMapper.simulate_ctrl_v();
                    break;

                case 6:
                    activity.keyboardMapper.simulate_ctrl_z();
                    break;

                case 7:
                    SessionState.getInstance().processCtrlAltDel();
                    break;

                case 8:
                    activity.keyboardMapper.simulate_ctrl_esc();
                    break;

                case 9:
                    activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_ESCAPE);
                    activity.refreshSpeechState();
                    break;

                case 10:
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
                    // F1..F12
                    activity.keyboardMapper.tabKey(131 + (paramInt - 10));
                    activity.refreshSpeechState();
                    break;

                case 22:
                    activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_TAB);
                    activity.refreshSpeechState();
                    break;

                case 23:
                    activity.keyboardMapper.simulate_alt_tab();
                    break;

                case 24:
                    activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_MOVE_HOME);
                    break;

                case 25:
                    activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_PAGE_DOWN);
                    break;

                case 26:
                    activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_PAGE_UP);
                    break;

                case 27:
                    activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_DPAD_UP);
                    break;

                case 28:
                    activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_DPAD_DOWN);
                    break;

                case 29:
                    activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_DPAD_LEFT);
                    break;

                case 30:
                    activity.keyboardMapper.tabKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;

                default:
                    break;
            }

        }

        /**
         * The button state is stored before asking for the microphone so SpeechPermissionListener
         * can send it once access is granted.
         */
        @Override
        public final void onSpeechClick(int paramInt) {
            if (!activity.permissionPending) {
                activity.speechButtonState = paramInt;
                PermissionItem.requestPermission(activity.coreContext, "android.permission.RECORD_AUDIO", null,
                        new SpeechPermissionListener());
                activity.permissionPending = true;
            }
        }
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a destroyed activity alive.
     * Native callbacks post here by message code, and each case runs its view work on the UI
     * thread.
     */
    static final class MessageHandler extends Handler {
        private WeakReference<SessionActivity> wrActivity;

        MessageHandler(SessionActivity paramSessionActivity) {
            wrActivity = new WeakReference<>(paramSessionActivity);
        }

        @Override
        public final void handleMessage(Message paramMessage) {
            // Messages that arrive after the activity is collected are dropped.
            SessionActivity activity = wrActivity.get();
            if (activity == null) {
                return;
            }
            switch (paramMessage.what) {
                case 1:
                    activity.addSurfaceView();
                    break;
                case 2:
                    activity.removeSurfaceView();
                    break;
                case 3:
                    activity.releaseSession(paramMessage.arg1);
                    break;
                case 4:
                    Log.v(TAG, "TASK_CMD_SetCamSwitchVisiable");

                    activity.addCameraView();
                    if (activity.m_cameraView != null) {
                        activity.cameraVisible = true;
                        // The camera-switch button is added only when the view reports two
                        // cameras.
                        if (activity.m_cameraView.cameraCount == 2) {
                            activity.floatingMenu.close(true);
                            activity.floatingPanel.setBackground(
                                    activity.getResources().getDrawable(R.drawable.float_center));
                            activity.addCameraFloatButton(R.drawable.float_cam);
                        }
                    }

                    break;
                case 5:
                    Log.v(TAG, "TASK_CMD_SetCamSwitchGONE");
                    activity.removeCameraView();
                    activity.cameraVisible = false;
                    // cameraIndex is 0 or more only when addCameraFloatButton ran, so the switch
                    // button is removed only if it exists.
                    if (cameraIndex >= 0) {
                        activity.floatingMenu.close(true);
                        activity.floatingPanel.setBackground(
                                activity.getResources().getDrawable(R.drawable.float_center));
                        activity.floatingMenu.removeItem(cameraIndex);
                        cameraIndex = -1;
                    }
                    break;
                case 6:
                    Log.v(TAG, "TASK_CMD_SetSpeechButtonVisibility");
                    activity.extendKeyBar.setSpeechButtonVisibility(paramMessage.arg1);
                    break;
                case 7:
                    // Applies the bitmap and size that updateCursor stored just before posting
                    // this message.
                    activity.cursorView.setCursorImage(activity.cachedBitmap,
                            activity.clipImageWidth, activity.clipImageHeight);
                    break;
                case 8:
                    if (activity.floatingPanel != null) {
                        int int1 = paramMessage.arg1;
                        activity.floatingPanel.setNetworkState(int1);
                    }
                    break;
                case 11:
                    if (activity.appListAdapter != null)
                        activity.appListAdapter.notifyDataSetChanged();
                    break;
                case 12:
                    // arg1 carries a string resource id.
                    activity.showErrorDialog(activity.getString(paramMessage.arg1));
                    break;
                case 13:
                    createWaterMask(activity);
                    break;
                case 14:
                    deleteWaterMask(activity);
                    break;
                case 15:
                    displayWaterMask(activity);
                    break;
                case 22:
                    concealWaterMask(activity);
                    break;
                case 23:
                    showWaterMask(activity);
                    break;
                case 24:
                    addWaterMask(activity, (WaterMaskData) paramMessage.obj);
                    break;
                case 25:
                    Log.v(TAG, "TASK_CMD_StartSession");
                    activity.beginSession2();
                    break;
                case 32:
                    Toast.makeText(activity, R.string.mobile_net_toast, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Completes a speech button click: on grant the stored button state is sent, on denial a toast
     * is shown, and either way a new request becomes possible.
     */
    final class SpeechPermissionListener extends PermissionListener {
        private SessionActivity activity;

        SpeechPermissionListener() {
            super();
            activity = SessionActivity.this;
        }

        @Override
        public final void onGranted() {
            performSpeechAction(activity, activity.speechButtonState);
            activity.permissionPending = false;
        }

        @Override
        public final void onDenied(Context paramContext, ArrayList<String> paramArrayList) {
            Toast.makeText(activity,
                    activity.getString(R.string.speech_permission_lack_warning),
                    Toast.LENGTH_LONG).show();
            activity.permissionPending = false;
        }
    }

    /**
     * Answers a thread blocked in requestAudioPermission. audioGranted is written before
     * notifyPermissionWaiters, and audioAnswered is set under the lock, so the waiter's loop ends
     * even if the answer comes before it starts waiting.
     */
    final class AudioPermissionListener extends PermissionListener {
        private SessionActivity activity;

        AudioPermissionListener() {
            super();
            activity = SessionActivity.this;
        }

        private void notifyPermissionWaiters() {
            synchronized (activity.audioLock) {
                activity.audioAnswered = true;
                activity.audioLock.notifyAll();
            }
        }

        @Override
        public final void onGranted() {
            activity.permissionPending = false;
            activity.audioGranted = true;
            notifyPermissionWaiters();
        }

        @Override
        public final void onDenied(Context paramContext, ArrayList<String> paramArrayList) {
            activity.permissionPending = false;
            Toast.makeText(activity, activity.getString(R.string.audiorecord_permission_lack_warning),
                    Toast.LENGTH_LONG).show();
            activity.audioGranted = false;
            notifyPermissionWaiters();
        }
    }

    /**
     * On grant, message 4 builds the camera view on the UI thread; on denial only a toast is
     * shown.
     */
    final class CameraPermissionListener extends PermissionListener {
        private SessionActivity activity;

        CameraPermissionListener() {
            super();
            activity = SessionActivity.this;
        }

        @Override
        public final void onGranted() {
            if (activity.m_handler != null)
                activity.m_handler.sendEmptyMessage(4);
        }

        @Override
        public final void onDenied(Context paramContext, ArrayList<String> paramArrayList) {
            Log.i(TAG, "No permission open camera");
            Toast.makeText(activity, activity.getString(R.string.camera_permission_lack_warning),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pinch zoom on the remote surface; scrolling is disabled for the length of the gesture so the
     * scroll view does not fight the zoom.
     */
    final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private SessionActivity activity;

        ScaleListener() {
            super();
            activity = SessionActivity.this;
        }

        @Override
        public final boolean onScaleBegin(ScaleGestureDetector detector) {
            activity.m_scrollView.setScrollEnabled(false);
            return true;
        }

        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            float oldFactor = activity.currentScale;
            // The new scale is clamped between minScale and twice baseScale; with baseScale 1.5, a
            // scale of 2.8 times a factor of 1.2 gives 3.36, which is cut to 3.0.
            activity.currentScale = activity.currentScale * detector.getScaleFactor();

            activity.currentScale = Math.max(activity.minScale,
                    Math.min(activity.currentScale, activity.baseScale * 2.0F));

            if ((activity.cursorView != null) && (activity.showCursor)) {
                activity.cursorView.setScale(activity.currentScale);
            }

            activity.m_surfaceView.setScale(activity.currentScale);

            // Keeps the point under the fingers in place: the focus is scaled by new/old, e.g.
            // focus x 100 going from 1.0 to 1.2 becomes 120, and the view is scrolled by the 20 px
            // difference (rounded by adding 0.5).
            float focusX = detector.getFocusX() / oldFactor * activity.currentScale;
            float focusY = detector.getFocusY() / oldFactor * activity.currentScale;

            float offsetX = focusX - detector.getFocusX();
            float offsetY = focusY - detector.getFocusY();

            // When the view sits at the origin and the scale is at least 1, it is nudged by 2 px
            // on each axis instead of by the focal offset.
            if ((activity.currentScale >= 1.0F) && (activity.m_scrollView.getScrollX() == 0)
                    && (activity.m_scrollView.getScrollY() == 0)) {
                activity.m_scrollView.scrollBy(2, 2);
            } else {
                activity.m_scrollView.scrollBy((int) (offsetX + 0.5F), (int) (offsetY + 0.5F));
            }

            return true;
        }

        @Override
        public final void onScaleEnd(ScaleGestureDetector detector) {
            activity.m_scrollView.setScrollEnabled(true);
        }
    }

    /**
     * Tilt in degrees from the sensor: -1 (unknown) and 350 to 10 (upright) are ignored; 60 to 120
     * requests reverse landscape (8) and the branch below, which only matches 240 to 300, requests
     * landscape (0). isLandscape is false after the first request and true after the second, so
     * each request is made once per crossing.
     */
    final class OrientationListener extends OrientationEventListener {
        private SessionActivity activity;
        public boolean isLandscape = false;

        public OrientationListener(Context context) {
            super(context);
            activity = SessionActivity.this;
        }

        @Override
        public final void onOrientationChanged(int orientation) {
            if (orientation == -1) {
                return;
            }

            if ((orientation > 350) || (orientation < 10)) {
                return;
            }

            if ((orientation > 60) && (orientation < 120)) {
                if (((!DeviceModeChecker.isPadPcMode()) || (!DeviceModeChecker.isPhonePcMode())) && isLandscape) {
                    // Switching orientation restarts layout, so configChanging is raised and an
                    // open keyboard is closed.
                    activity.setRequestedOrientation(8);
                    setConfigChanging(activity, true);
                    if (activity.keyboardShown) {
                        activity.hideSoftKeyboard();
                    }
                }
                isLandscape = false;
            } else if (((orientation <= 150) || (orientation >= 210)) && (orientation > 240) && (orientation < 300)) {
                if (((!DeviceModeChecker.isPadPcMode()) || (!DeviceModeChecker.isPhonePcMode())) && !isLandscape) {
                    activity.setRequestedOrientation(0);
                    setConfigChanging(activity, true);
                    if (activity.keyboardShown) {
                        activity.hideSoftKeyboard();
                    }
                }
                isLandscape = true;
            }
        }
    }

    /**
     * Slides the app menu. The background loop moves leftMargin by the given step (+50 to open,
     * -50 to close) every 20 ms and posts each value to the UI thread, then returns the bound it
     * crossed for onPostExecute.
     */
    final class MenuSlideTask extends AsyncTask {
        private SessionActivity activity;

        MenuSlideTask() {
            super();
            activity = SessionActivity.this;
        }

        @Override
        protected final Object doInBackground(Object[] paramArrayOfObject) {
            Integer[] arrayOfInteger = (Integer[]) paramArrayOfObject;
            int leftMargin = activity.menuLayoutParams.leftMargin;
            int result;
            // With a hidden margin of -540 and step +50 the margins posted are -490, -440, ... ,
            // -40, then 10 passes 0, so 0 is returned.
            for (;;) {
                leftMargin += arrayOfInteger[0].intValue();
                if (leftMargin > getMenuMaxMargin(activity)) {
                    result = getMenuMaxMargin(activity);
                    break;
                }
                if (leftMargin < activity.menuMinMargin) {
                    result = activity.menuMinMargin;
                    break;
                }
                publishProgress(new Integer[] { leftMargin });
                sleepStep(activity, 20L);
            }
            // After the slide menuAnimating stays true for an opened menu and false for a closed
            // one, which is what makes touch handlers ignore input while the menu is open.
            if (arrayOfInteger[0].intValue() > 0) {
                activity.menuAnimating = true;
            } else {
                activity.menuAnimating = false;
            }
            return result;
        }

        @Override
        protected final void onPostExecute(Object paramObject) {
            Integer localInteger = (Integer) paramObject;
            activity.menuLayoutParams.leftMargin = localInteger;
            activity.menuView.setLayoutParams(activity.menuLayoutParams);
        }

        @Override
        protected final void onProgressUpdate(Object[] paramArrayOfObject) {
            Integer[] values = (Integer[]) paramArrayOfObject;
            activity.menuLayoutParams.leftMargin = values[0];
            activity.menuView.setLayoutParams(activity.menuLayoutParams);
        }
    }

    /**
     * Turns gestures on the surface and touchpad into remote mouse events. Finger positions are
     * content coordinates divided by currentScale and rounded by adding 0.5; in cursor mode the
     * on-screen cursor position plus the scroll offset is used instead of the finger.
     */
    final class TouchListener implements RemoteSurfaceView.GestureListener, TouchPadView.Listener {
        private float downX;
        private float downY;
        /**
         * Last two-finger distance, used by onTwoFingerScroll to get the change per event; cleared
         * when multi-touch ends so a new gesture starts from zero.
         */
        private float lastDistance = 0.0F;

        TouchListener() {}

        @Override
        public final void onMultiTouchStart() {
            m_scrollView.setScrollEnabled(false);
        }

        @Override
        public final void onMultiTouchEnd() {
            lastDistance = 0.0F;
            m_scrollView.setScrollEnabled(true);
        }

        /**
         * A long press becomes a right click. suppressMove stops the move trace and dragPending is
         * cleared so that a following scroll does not send a button-down.
         */
        @Override
        public final void onLongPress() {
            if ((menuAnimating) || (touchPadView == null)) {
                return;
            }
            TouchPadView localTouchPadView = touchPadView;
            localTouchPadView.drawRightClick(localTouchPadView.lastX, localTouchPadView.lastY);
            touchIdle = true;
            suppressMove = true;
            dragPending = false;
            if (cursorMode) {
                int f1 = cursorView.getCursorX();
                int f2 = cursorView.getCursorY();
                // With the cursor at (300, 200), scroll (100, 0) and scale 2.0, the right click
                // goes to remote (200, 100).
                keyboardMapper.rightClick((int) ((f1 + m_scrollView.getScrollX()) / currentScale + 0.5F),
                        (int) ((f2 + m_scrollView.getScrollY()) / currentScale + 0.5F));
                return;
            }
            if (keyboardMapper != null) {
                // Outside cursor mode the pointer is first moved to the press point stored by
                // onTouchDown, then clicked.
                keyboardMapper.processMouseEvent(actionMove, 1, remoteX, remoteY, 0);
                keyboardMapper.rightClick(remoteX, remoteY);
            }
        }

        /**
         * A tap closes the gesture help and clears the hidden edit text, then sends a left click.
         * The touchpad drawing needs screen coordinates, so the scroll offset is subtracted there;
         * at scale 1.5 a tap at content x 450 clicks remote x 300.
         */
        @Override
        public final void onSingleTap(float paramFloat1, float paramFloat2) {
            if (1 == gestureShown) {
                hideGestureGrid();
            }
            if (menuAnimating) {
                return;
            }
            if (m_editText != null) {
                m_editText.clearText();
            }
            if ((cursorMode) && (cursorView != null)) {
                float f1 = cursorView.getCursorX();
                float f2 = cursorView.getCursorY();
                if (touchPadView != null) {
                    touchPadView.drawTap(f1, f2);
                }
                keyboardMapper.leftSingleClick((int) ((f1 + m_scrollView.getScrollX()) / currentScale + 0.5F),
                        (int) ((f2 + m_scrollView.getScrollY()) / currentScale + 0.5F));
                return;
            }
            if (touchPadView != null) {
                touchPadView.drawTap(paramFloat1 - m_scrollView.getScrollX(), paramFloat2 - m_scrollView.getScrollY());
            }
            keyboardMapper.leftSingleClick((int) (paramFloat1 / currentScale + 0.5F),
                    (int) (paramFloat2 / currentScale + 0.5F));
        }

        @Override
        public final void onDoubleTap(float paramFloat1, float paramFloat2) {
            if ((menuAnimating) || (keyboardMapper == null)) {
                return;
            }
            if ((cursorMode) && (cursorView != null)) {
                float f1 = cursorView.getCursorX();
                float f2 = cursorView.getCursorY();
                keyboardMapper.leftDoubleClick((int) ((f1 + m_scrollView.getScrollX()) / currentScale + 0.5F),
                        (int) ((f2 + m_scrollView.getScrollY()) / currentScale + 0.5F));
                return;
            }
            keyboardMapper.leftDoubleClick((int) (paramFloat1 / currentScale + 0.5F),
                    (int) (paramFloat2 / currentScale + 0.5F));
        }

        /**
         * Only records the press point; no remote event is sent here. The button press is delayed
         * until onScroll sees real movement, so a tap does not become a drag.
         */
        @Override
        public final void onTouchDown(float paramFloat1, float paramFloat2) {
            if (menuAnimating) {
                return;
            }
            touchIdle = false;
            suppressMove = false;
            dragPending = true;
            if ((cursorMode) && (cursorView != null)) {
                float f1 = cursorView.getCursorX();
                float f2 = cursorView.getCursorY();
                downX = f1;
                downY = f2;
                if (touchPadView != null) {
                    touchPadView.drawPress(f1, f2);
                }
                remoteX = ((int) ((f1 + m_scrollView.getScrollX()) / currentScale + 0.5F));
                remoteY = ((int) ((f2 + m_scrollView.getScrollY()) / currentScale + 0.5F));
                return;
            }
            if (touchPadView != null) {
                touchPadView.drawPress(paramFloat1 - m_scrollView.getScrollX(), paramFloat2 - m_scrollView.getScrollY());
            }
            downX = paramFloat1;
            downY = paramFloat2;
            remoteX = ((int) (paramFloat1 / currentScale + 0.5F));
            remoteY = ((int) (paramFloat2 / currentScale + 0.5F));
        }

        /**
         * Ends the touch: the trace is started if it has not been, then closed, and a button
         * release is sent at the lift point. Nothing is sent when touchPadView is missing.
         */
        @Override
        public final void onTouchUp(float paramFloat1, float paramFloat2) {
            if ((menuAnimating) || (keyboardMapper == null)) {
                return;
            }
            dragPending = false;
            if ((cursorMode) && (cursorView != null)) {
                float f1 = cursorView.getCursorX();
                float f2 = cursorView.getCursorY();
                if (touchPadView != null) {
                    if (!touchIdle) {
                        touchPadView.beginTrack();
                        touchIdle = true;
                    }
                    touchPadView.endTrack();
                    remoteX = ((int) ((f1 + m_scrollView.getScrollX()) / currentScale + 0.5F));
                    remoteY = ((int) ((f2 + m_scrollView.getScrollY()) / currentScale + 0.5F));
                    keyboardMapper.processMouseEvent(actionUp, 1, remoteX, remoteY, 0);
                }
            } else if (touchPadView != null) {
                if (!touchIdle) {
                    touchPadView.beginTrack();
                    touchIdle = true;
                }
                touchPadView.endTrack();
                remoteX = ((int) (paramFloat1 / currentScale + 0.5F));
                remoteY = ((int) (paramFloat2 / currentScale + 0.5F));
                keyboardMapper.processMouseEvent(actionUp, 1, remoteX, remoteY, 0);
            }
        }

        /**
         * The third and fourth arguments are treated as the movement and converted to dp. While
         * dragPending, moves under moveSlop on both axes are ignored, e.g. 4 dp with a slop of 5.
         */
        @Override
        public final void onScroll(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4) {
            if ((menuAnimating) || (keyboardMapper == null)) {
                return;
            }
            float dx = pxToDp(SessionActivity.this, paramFloat3);
            float dy = pxToDp(SessionActivity.this, paramFloat4);
            if ((dragPending) && (Math.abs(dx) < moveSlop) && (Math.abs(dy) < moveSlop)) {
                return;
            }
            if (touchPadView == null) {
                return;
            }
            if (!touchIdle) {
                touchPadView.beginTrack();
                touchIdle = true;
            }
            if ((cursorMode) && (cursorView != null)) {
                float f1 = cursorView.getCursorX();
                float f2 = cursorView.getCursorY();
                if (!suppressMove) {
                    touchPadView.drawMove(f1, f2);
                }
                remoteX = ((int) ((f1 + m_scrollView.getScrollX()) / currentScale + 0.5F));
                remoteY = ((int) ((f2 + m_scrollView.getScrollY()) / currentScale + 0.5F));
                // The first move past the slop sends the delayed button press at the original down
                // point, then clears dragPending so later moves only send move events.
                if (dragPending) {
                    remoteX = ((int) ((downX + m_scrollView.getScrollX()) / currentScale + 0.5F));
                    remoteY = ((int) ((downY + m_scrollView.getScrollY()) / currentScale + 0.5F));
                    keyboardMapper.processMouseEvent(getActionDown(SessionActivity.this), 1, remoteX, remoteY, 0);
                    dragPending = false;
                }
                keyboardMapper.processMouseEvent(actionMove, 1, remoteX, remoteY, 0);
                return;
            }
            if (!suppressMove) {
                touchPadView.drawMove(paramFloat1 - m_scrollView.getScrollX(), paramFloat2 - m_scrollView.getScrollY());
            }
            remoteX = ((int) (paramFloat1 / currentScale + 0.5F));
            remoteY = ((int) (paramFloat2 / currentScale + 0.5F));
            if (dragPending) {
                remoteX = ((int) (downX / currentScale + 0.5F));
                remoteY = ((int) (downY / currentScale + 0.5F));
                keyboardMapper.processMouseEvent(getActionDown(SessionActivity.this), 1, remoteX, remoteY, 0);
                dragPending = false;
            }
            keyboardMapper.processMouseEvent(actionMove, 1, remoteX, remoteY, 0);
        }

        /**
         * Turns a change in finger distance into wheel steps. At density 2.0, distances 200 then
         * 212 then 224 px add 6 then 6 dp; the sum reaches 12, so one step of -120 is sent (the
         * distance grew) and the sum restarts from 0.
         */
        @Override
        public final void onTwoFingerScroll(float paramFloat1, float paramFloat2, float paramFloat3) {
            if ((menuAnimating) || (keyboardMapper == null)) {
                return;
            }
            wheelAccum = wheelAccum + pxToDp(SessionActivity.this, paramFloat3 - lastDistance);
            if (Math.abs(wheelAccum) >= wheelThreshold) {
                wheelAccum = 0.0F;
                if (paramFloat3 - lastDistance > 0.0F) {
                    keyboardMapper.processMouseEvent(actionWheel, 1, (int) (paramFloat1 / currentScale + 0.5F),
                            (int) (paramFloat2 / currentScale + 0.5F), -wheelStep);
                } else {
                    keyboardMapper.processMouseEvent(actionWheel, 1, (int) (paramFloat1 / currentScale + 0.5F),
                            (int) (paramFloat2 / currentScale + 0.5F), wheelStep);
                }
            }
            // lastDistance is updated on every call, including those that send nothing.
            lastDistance = paramFloat3;
        }

        /**
         * After opening the keyboard, a layout listener is attached to the content root's first
         * child to follow the keyboard's effect on the layout.
         */
        @Override
        public final void onShowKeyboard() {
            if (menuAnimating) {
                return;
            }
            showSoftKeyboard();
            rootChildView = contentFrame.getChildAt(0);
            rootChildView.getViewTreeObserver().addOnGlobalLayoutListener(new TouchKeyboardLayoutListener(this));
        }

        @Override
        public final boolean isInBackground() {
            return inBackground;
        }

        @Override
        public final void clearTimeoutFlag() {
            if (timeoutPending) {
                clearTimeoutPending(SessionActivity.this, false);
            }
        }

        /**
         * Moves the on-screen cursor by the finger movement plus a speed term. paramInt1 /
         * paramLong is an integer division, so dx 10 over 4 ms gives 2, and at speed 1.6 moveX =
         * (int)(16 + 0.32) = 16. A time of 0 is treated as 1 to avoid dividing by zero.
         */
        @Override
        public final void onCursorMove(int paramInt1, int paramInt2, long paramLong) {
            if ((menuAnimating) || (cursorView == null)) {
                return;
            }
            int cursorX = cursorView.getCursorX();
            int cursorY = cursorView.getCursorY();

            if (0L == paramLong)
                paramLong = 1L;
            float f1 = paramInt1 / paramLong;
            float f2 = paramInt2 / paramLong;
            int moveX = (int) (paramInt1 * scrollSpeed + f1 * 0.1D * scrollSpeed);
            int moveY = (int) (paramInt2 * scrollSpeed + f2 * 0.1D * scrollSpeed);
            int newX = cursorX + moveX;
            int newY = cursorY + moveY;

            FrameLayout localFrameLayout = (FrameLayout) findViewById(R.id.sessionViewRoot);
            if ((newX >= 0) && (newX <= localFrameLayout.getWidth()) && (newY >= 0)
                    && (newY <= localFrameLayout.getHeight())) {
                cursorView.moveBy(moveX, moveY);
                mouseX = ((int) ((cursorView.getCursorX() + m_scrollView.getScrollX()) / currentScale + 0.5F));
                mouseY = ((int) ((cursorView.getCursorY() + m_scrollView.getScrollY()) / currentScale + 0.5F));
            } else {
                int stepX = newX < 0 ? -30 : 0;
                stepX = newX > localFrameLayout.getWidth() ? 30 : stepX;
                int stepY = newY < 0 ? -30 : 0;
                stepY = newY > localFrameLayout.getHeight() ? 30 : stepY;
                m_scrollView.scrollBy((int) (stepX * scrollSpeed), (int) (stepY * scrollSpeed));
            }
        }

        @Override
        public final void onTwoFingerTap() {
            if (menuAnimating) {
                return;
            }
            if ((!cursorMode) || (cursorView == null)) {
                return;
            }
            float f1 = cursorView.getCursorX();
            float f2 = cursorView.getCursorY();
            if (keyboardMapper != null) {
                keyboardMapper.rightClick((int) ((f1 + m_scrollView.getScrollX()) / currentScale + 0.5F),
                        (int) ((f2 + m_scrollView.getScrollY()) / currentScale + 0.5F));
            }
        }

        /**
         * While the menu is open the value is taken as an absolute margin; otherwise it is
         * relative to the hidden position. Either way the result is clamped to the range between
         * menuMinMargin and 0.
         */
        @Override
        public final void onMenuDrag(int paramInt) {
            if (menuAnimating) {
                menuLayoutParams.leftMargin = paramInt;
            } else {
                menuLayoutParams.leftMargin = (menuMinMargin + paramInt);
            }
            if (menuLayoutParams.leftMargin < menuMinMargin) {
                menuLayoutParams.leftMargin = menuMinMargin;
            } else if (menuLayoutParams.leftMargin > getMenuMaxMargin(SessionActivity.this)) {
                menuLayoutParams.leftMargin = getMenuMaxMargin(SessionActivity.this);
            }
            menuView.setLayoutParams(menuLayoutParams);
        }

        /**
         * Rendering stops behind the menu, message 11 refreshes the app list, and menuAnimating is
         * set at once so touches are ignored while the menu slides in.
         */
        @Override
        public final void openMenu() {
            if (m_surfaceView != null) {
                m_surfaceView.stopRendering();
            }
            Message localMessage = new Message();
            localMessage.what = 11;
            if (m_handler != null) {
                m_handler.sendMessage(localMessage);
            }
            new MenuSlideTask().execute(new Integer[] { Integer.valueOf(50) });
            menuAnimating = true;
        }

        /**
         * The list is refreshed before the slide-out starts; clearing menuAnimating here restores
         * touch input immediately rather than at the end of the slide.
         */
        @Override
        public final void closeMenu() {
            appListAdapter.notifyDataSetChanged();
            new MenuSlideTask().execute(new Integer[] { Integer.valueOf(-50) });
            m_scrollView.menuShown = false;
            menuAnimating = false;
        }

        /**
         * Raw multi-touch points are passed on unconverted, with currentScale so the session side
         * can convert them.
         */
        @Override
        public final void onMultiTouch(List paramList) {
            if (menuAnimating) {
                return;
            }
            if (1 == gestureShown) {
                hideGestureGrid();
            }
            SessionState.getInstance().injectTouchToServer(paramList, currentScale);
        }

        @Override
        public final boolean isKeyboardShown() {
            return keyboardShown;
        }
    }

    /**
     * Matches the suffix without regard to case, e.g. "Report.DOCX" gives typeDoc. Any other
     * suffix, or an exception such as a null path, gives -1.
     */
    private int getFileType(String path) {
        int type = -1;
        try {
            String lowerPath = path.toLowerCase();
            if (lowerPath.endsWith(".doc") || lowerPath.endsWith(".docx") || lowerPath.endsWith(".xls")
                    || lowerPath.endsWith(".xlsx") || lowerPath.endsWith(".ppt") || lowerPath.endsWith(".pptx")) {
                type = typeDoc;
            } else if (lowerPath.endsWith(".apk")) {
                type = typeApk;
            } else if (lowerPath.endsWith(".zip") || lowerPath.endsWith(".rar") || lowerPath.endsWith(".tar")
                    || lowerPath.endsWith(".gz")) {
                type = typeZip;
            }
        } catch (Exception e) {
            Log.e(TAG, "getFileType exception, error : " + e.getMessage());
        }
        return type;
    }

    /**
     * A path counts as external when it starts with the root of any storage volume other than the
     * primary one, as listed by collectExternalStorages with the primary root excluded.
     */
    private boolean isUsbFile(String path) {
        boolean result;
        if (path == null) {
            Log.e(TAG, "path is null");
            result = false;
        } else {
            try {
                ArrayList<String> externalStoragesArrayList = new ArrayList<>();
                if (externalStoragesArrayList == null) {
                    Log.e(TAG, "externalStoragesArrayList is null");
                    result = false;
                } else {
                    collectExternalStorages(true, externalStoragesArrayList);
                    result = false;
                    for (int i = 0; i < externalStoragesArrayList.size(); i++) {
                        String storagePath = externalStoragesArrayList.get(i);
                        if (storagePath != null) {
                            result = path.startsWith(storagePath);
                            if (result) {
                                return result;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "isUSBFile exception, error : " + e.getMessage());
                result = false;
            }
        }
        return result;
    }

    /**
     * Reads the "_data" path column of a MediaStore query and adds entries of the form "<localized
     * type name>_<path>". A zero includeUsb skips files on secondary volumes. Picture, audio and
     * video take every non-empty path from their own URIs; doc, apk and zip query the shared files
     * URI and keep only paths whose suffix matches.
     */
    private void collectClassifiedFiles(Uri uri, ArrayList<String> classifiedFileList, int fileType, int includeUsb) {
        if (uri == null) {
            Log.e(TAG, "uri == null");
            return;
        }
        String[] projection = {"_data"};
        if (projection == null) {
            Log.e(TAG, "projection == null");
            return;
        }
        String typeName;
        if (fileType == 0) {
            typeName = getString(R.string.classifiedFileType_picture);
        } else if (typeMedia == fileType) {
            typeName = getString(R.string.classifiedFileType_media);
        } else if (typeVideo == fileType) {
            typeName = getString(R.string.classifiedFileType_video);
        } else if (typeDoc == fileType) {
            typeName = getString(R.string.classifiedFileType_doc);
        } else if (typeZip == fileType) {
            typeName = getString(R.string.classifiedFileType_zip);
        } else if (typeApk == fileType) {
            typeName = getString(R.string.classifiedFileType_apk);
        } else {
            Log.e(TAG, "classified file Type error");
            return;
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                Log.e(TAG, "cursor == null");
            } else if (!cursor.moveToFirst()) {
                Log.e(TAG, "invalid Cursor");
            } else {
                do {
                    int columnIndex = cursor.getColumnIndex("_data");
                    if (columnIndex < 0) {
                        Log.e(TAG, "getColumnIndex == -1");
                        // In a do-while, continue jumps to moveToNext, so only this row is
                        // skipped.
                        continue;
                    }
                    String filePath = cursor.getString(columnIndex);
                    if (typeDoc != fileType && typeApk != fileType && typeZip != fileType) {
                        if (filePath != null && filePath.length() > 0
                                && (includeUsb != 0 || !isUsbFile(filePath))) {
                            classifiedFileList.add(typeName + "_" + filePath);
                        }
                    } else if (filePath != null) {
                        boolean allowed = includeUsb != 0 || !isUsbFile(filePath);
                        if (fileType == getFileType(filePath) && allowed) {
                            classifiedFileList.add(typeName + "_" + filePath);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting data: " + e.getMessage());
        } finally {
            // The cursor is closed whether or not the loop threw.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void refreshAppMenu(ArrayList<AppGroup> paramArrayList, ArrayList<List<PermissionItem>> paramArrayList1) {
        if (appListAdapter != null) {
            appListAdapter.setData(paramArrayList, paramArrayList1);
            appListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lays out the hidden side menu and fills its two groups. On a 1080 px wide screen
     * menuHalfWidth is 540, the menu is 1080 - 540 = 540 wide and starts at margin -540. It runs
     * again from onTimeout(1) so sizes follow rotation.
     */
    private void initAppMenu() {
        screenWidth = m_screenInfo.getScreenWidth();

        menuHalfWidth = (screenWidth / 2);
        contentView = findViewById(R.id.content);
        menuView = findViewById(R.id.menu);
        menuLayoutParams = ((LinearLayout.LayoutParams) menuView.getLayoutParams());
        menuLayoutParams.width = (screenWidth - menuHalfWidth);
        menuMinMargin = (-menuLayoutParams.width);
        menuLayoutParams.leftMargin = menuMinMargin;
        contentView.getLayoutParams().width = screenWidth;

        expandableListView = ((PinnedHeaderExpandableListView) findViewById(R.id.expandablelist));
        groupList = new ArrayList<>();
        AppGroup appGroup1 = new AppGroup();
        appGroup1.setName(getString(R.string.menu_cur_app));
        groupList.add(appGroup1);
        AppGroup appGroup2 = new AppGroup();
        appGroup2.setName(getString(R.string.menu_all_app));
        groupList.add(appGroup2);

        childList = new ArrayList<>();

        if ((favoriteAppList != null) && (favoriteAppList.size() >= 0))
            favoriteAppList.clear();

        ArrayList<AppModel> localArrayList = LibHDP.getAllAppList();
        if (localArrayList != null) {
            for (AppModel localAppModel : localArrayList) {
                // Only apps whose favourite flag is 1 go into the second group.
                if (localAppModel.getFavoriteFlag() != 1) {
                    continue;
                }
                PermissionItem localPermissionItem = new PermissionItem();
                localPermissionItem.setApp(localAppModel);
                localPermissionItem.setType(1);
                favoriteAppList.add(localPermissionItem);
            }
        }
        // The running group holds the runningAppList object itself, so entries added by
        // onRailWindowInfo appear after the next notifyDataSetChanged.
        childList.add(runningAppList);
        childList.add(favoriteAppList);

        appListAdapter = new AppListAdapter(this, groupList, childList, screenWidth);
        expandableListView.setAdapter(appListAdapter);
        int i = expandableListView.getCount();

        for (int j = 0; j < i; j++) {
            expandableListView.expandGroup(j);
        }

        expandableListView.setOnHeaderUpdateListener(this);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);
    }

    /**
     * Builds the session screen in a fixed order: settings, screen info, receivers, layout,
     * clipboard watcher, touch and key-bar views, progress dialog and its 30 s timeout, refresh
     * timer, key mapper, cursor, floating buttons, and finally SessionInitTask on its own thread.
     * All view setup happens only when an intent is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate start");
        AppStorage.setFilesDir(getApplicationContext().getFilesDir().getAbsolutePath());

        coreContext = this;
        orientationHelper = new MousePosition();
        // The 500 ms timer reports id 1, which onTimeout uses to re-apply the resolution and
        // rebuild the menu.
        timerHelper = new CountdownTimer(this, 500, 1);

        loadSettings2();
        gestureShown = HDPSettings.getInstance().getUserIntSetting(8);
        gestureShown = 0;
        m_screenInfo = new ScreenHelper.ScreenInfo(this);
        m_screenInfo.refresh();
        getActionBar().hide();
        releasingSession = false;
        cameraIndex = -1;

        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));

        setContentView(R.layout.activity_session);

        contentFrame = ((FrameLayout) findViewById(android.R.id.content));
        m_clipboardManager = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE));

        if (m_clipboardManager == null) {
            Log.e(TAG, "mClipboardManager == null");
        } else {
            clipListener = new ClipboardListener(this);
            m_clipboardManager.addPrimaryClipChangedListener(clipListener);
        }

        FrameLayout viewRoot = ((FrameLayout) findViewById(R.id.sessionViewRoot));

        rotationObserver = new KeyboardHeightHelper.Provider(this);
        // RootPostTask is posted to the root view, so it runs after the layout has been attached.
        viewRoot.post(new RootPostTask(this));

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bl = intent.getExtras();
            if (bl != null) {
                emergencyLogin = bl.getBoolean("isEmergencyLogin");
            }
            orientationListener = new OrientationListener(coreContext);
            FrameLayout layoutRoot = (FrameLayout) findViewById(R.id.sessionViewRoot);
            layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new RootLayoutListener(this, layoutRoot));

            layoutRoot.setKeepScreenOn(!keepScreenOn);
            initAppMenu();

            m_scrollView = ((ScrollView2D) findViewById(R.id.sessionScrollView));
            if (m_scrollView != null) {
                m_scrollView.setScrollEnabled(true);
                m_scrollView.setScrollListener(this);

                updateScrollMode();
                m_scrollView.requestFocus();
            }

            m_touchListener = new TouchListener();

            if (m_touchListener != null) {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.sessionViewRoot);
                touchPadView = new TouchPadView(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.FILL);
                touchPadView.setLayoutParams(params);
                touchPadView.setTouchListener(m_touchListener);
                frameLayout.addView(touchPadView);
            }

            FrameLayout keyBarRoot = (FrameLayout) findViewById(R.id.sessionViewRoot);
            if (keyBarRoot != null) {
                extendKeyBar = new ExtendKeyBar(this);
                if (extendKeyBar != null) {
                    keyBarListener = new FloatButtonListener(this);
                    if (keyBarListener != null) {
                        extendKeyBar.setListener(keyBarListener);
                        extendKeyBar.setAppMode(LibHDP.isSessionTypeApp());
                        keyBarRoot.addView(extendKeyBar);
                    }
                }
            }

            if (m_progressDialog == null) {
                m_progressDialog = new SessionProgressDialog(this, this, false, this);
            }
            // If the session surface never appears, progressTimer fires onTimeout(2) after 30 s
            // and the activity finishes; addSurfaceView stops that timer through releaseProgress.
            m_progressDialog.show();

            if (progressTimer == null) {
                progressTimer = new CountdownTimer(this, 30000, 2);
            }

            if (!progressTimer.isRunning()) {
                Log.i(TAG, "[progress] startTimer");
                progressTimer.start(false);
            }

            startRefreshTimer();

            keyboardMapper = new KeyboardMapper();
            keyboardMapper.init();

            View rootView = findViewById(R.id.sessionViewRoot);
            rootView.setOnHoverListener(new HoverListener(this));
            rootView.setOnKeyListener(new RootKeyListener(this));
            rootView.setFocusable(true);
            cursorView = new CursorView(this);
            ((FrameLayout) findViewById(R.id.sessionTouchPadView)).addView(cursorView);

            m_editText = ((EditTextView) findViewById(R.id.sessionEditText));
            m_editText.setVisibility(View.INVISIBLE);
            m_editText.setInputListener(this);
            updateEditText();

            gestureGrid = (GridLayout) findViewById(R.id.gestureGird);
            gestureStartCheck = (CheckBox) findViewById(R.id.gesture_startshow_check);
            gestureStartCheck.setChecked(1 == gestureShown);
            if (1 == gestureShown)
                showGestureGrid();
            else
                hideGestureGrid();

            initFloatingButtons();
            // Session start runs off the UI thread; its results come back through the listener
            // callbacks and the handler.
            new Thread(new SessionInitTask(this)).start();
            m_sesssionStatus = new SessionStatus();

            SessionState.getInstance().clearLastBitmap();
            // 2 is the platform's landscape value; anything else is stored as portrait (1).
            if (getResources().getConfiguration().orientation == 2)
                screenOrientation = 2;
            else
                screenOrientation = 1;

            isPadPcMode = DeviceModeChecker.isPadPcMode();
            Log.i(TAG, "isPadPcMode:" + isPadPcMode);
            // Phone PC mode is checked only when pad PC mode is off, so at most one of the two
            // flags is true.
            if (!isPadPcMode) {
                isPhonePcMode = DeviceModeChecker.isPhonePcMode();
                Log.i(TAG, "isPhonePcMode:" + isPhonePcMode);
            }
            NetworkChangeReceiver.setListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * In PC modes, or when landscape is off, orientation is left free (-1). Otherwise it is locked
     * to the landscape variant that matches the current rotation (rotation 3 gives reverse
     * landscape, 8; else 0), and the sensor listener starts with isLandscape set to match.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "onResume isLandModeOpened=" + landscapeModeOpened);
        if ((isPadPcMode) || (isPhonePcMode) || (!landscapeModeOpened)) {
            setRequestedOrientation(-1);
        } else {
            if (getWindowManager().getDefaultDisplay().getRotation() == 3) {
                setRequestedOrientation(8);
                orientationListener.isLandscape = false;
            } else {
                setRequestedOrientation(0);
                orientationListener.isLandscape = true;
            }
            orientationListener.enable();
        }

        // Back from the background with no reconnect prompt: the server is told the window is
        // visible, the camera preview is rebuilt if it was showing, touch state and zoom are reset
        // and the refresh timer restarts.
        if ((true == inBackground) && (reconnectDialog == null)) {
            SessionState.getInstance().sendWindowStatusToServer(true);
            inBackground = false;
            if (cameraVisible) {
                addCameraView();
            }
            resetTouchState();
            startRefreshTimer();
        }
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The connectivity receiver is registered on every resume.
        registerReceiver(networkReceiver, filter);
        rotationObserver.setActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Sends the hidden state to the server only once per trip to the background, then puts the key
     * bar at rest and detaches the keyboard-height helper from this activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        orientationListener.disable();
        if ((!inBackground) && (reconnectDialog == null)) {
            SessionState.getInstance().sendWindowStatusToServer(false);
            inBackground = true;
        }
        keyBarListener.hideKeyBar();
        keyBarListener.resetKeyBar();
        rotationObserver.setActivity(null);
    }

    /**
     * The timer is dropped here so startRefreshTimer can make a new one on the next resume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Releases the session with code 0 unless cancelReconnect already did so; releaseProgress also
     * stops the 30 s timer so it cannot finish the activity afterwards.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        releaseProgress();
        unregisterReceiver(networkReceiver);
        unregisterReceiver(screenReceiver);
        if (clipListener != null) {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
            clipListener = null;
        }
        if (!LibHDP.isCancelReconnect) {
            Log.i(TAG, "onDestroy: releaseSessionWithReason");
            releaseSession(0);
        }
        rotationObserver.close();
        super.onDestroy();
        Log.i(TAG, "SessionActivity.onDestroy");
    }

    /**
     * The request codes are the resource ids used when the activities were started.
     */
    @Override
    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        switch (paramInt1) {
            case R.id.extendkeybar_settings:
                if (extendKeyBar != null) {
                    extendKeyBar.setAppMode(LibHDP.isSessionTypeApp());
                }
                break;
            case R.id.session_settings:

                loadSettings2();
                updateScrollMode();
                cursorView.setCursorEnabled(showCursor);
                updateEditText();

                FrameLayout localFrameLayout = (FrameLayout) findViewById(R.id.sessionViewRoot);
                localFrameLayout.setKeepScreenOn(!keepScreenOn);

                // Passing explicit sizes makes changeResolution2 send a new resolution to the
                // server when it differs from the current one.
                applyResolution();
                changeResolution2(resolutionWidth2, resolutionHeight2);
                setScale(baseScale);

                break;
            default:
                break;
        }
    }

    /**
     * One-time migration: the first time the flag in "WIActivityShared" is 0, setting 9 is forced
     * to 0 and the flag is set to 1, so later user choices stay. Settings are then read as
     * integers where 1 means on; setting 11 = 6 gives scrollSpeed 1.6.
     */
    private void loadSettings2() {
        HDPSettings instance = HDPSettings.getInstance();
        SharedPreferences sharedPreferences = getSharedPreferences("WIActivityShared", 0);
        int flag = sharedPreferences.getInt("ID_SET_AUTOLOCK", 0);
        Log.i(TAG, "flag:" + flag);
        if (flag == 0) {
            instance.setUserIntSetting(9, 0);
            instance.saveSettings(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("ID_SET_AUTOLOCK", 1);
            editor.commit();
        }
        instance.loadSettings(this);
        userOptionEnabled = 1 == instance.getUserIntSetting(1);
        keepScreenOn = 1 == instance.getUserIntSetting(9);
        voiceInputEnabled = 1 == instance.getUserIntSetting(10);
        scrollSpeed = 1.0F + instance.getUserIntSetting(11) * 0.1F;
        showCursor = 1 == instance.getUserIntSetting(12);
        scrollSetting = 1 == instance.getUserIntSetting(13);
        mobileNetWarning = 1 == instance.getUserIntSetting(15);
    }

    /**
     * Explicit width and height settings win when both are non-zero. Otherwise setting 6 picks a
     * mode, and the fixed modes keep the view's aspect ratio: a 2400 x 1080 view in mode 1 gives
     * height 1080 * 1920 / 2400 = 864. An unknown mode leaves the previous target unchanged.
     */
    private void applyResolution() {
        HDPSettings localHDPSettings = HDPSettings.getInstance();
        int j = localHDPSettings.getUserIntSetting(4);
        int k = localHDPSettings.getUserIntSetting(5);
        int i = localHDPSettings.getUserIntSetting(6);

        Log.i(TAG, "restype:" + i);
        if ((j != 0) && (k != 0)) {
            resolutionWidth2 = j;
            resolutionHeight2 = k;
        } else {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.sessionViewRoot);
            if (i == 0) { // 100% resolution
                basicFactor = 1.0F;
                resolutionWidth2 = frameLayout.getWidth();
                resolutionHeight2 = frameLayout.getHeight();
                Log.i(TAG, "resolutionWidth:" + resolutionWidth2 + " resolutionHeight:" + resolutionHeight2);
            } else if (i == 1) { // 1920*1200
                j = frameLayout.getWidth();
                k = frameLayout.getHeight();
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                Log.i(TAG, "FIX_VALUE_1920 resWidth:" + j + " resHeight:" + k);
                i = 1200;
                // A zero view width keeps the default height and avoids a division by zero.
                if (j > 0) {
                    i = k * 1920 / j;
                }
                Log.i(TAG, "height:" + i);
                analyzeSpecSolution(j, k, metrics.density, 1920, i);
            } else if (i == 2) { // 1366*768
                j = frameLayout.getWidth();
                k = frameLayout.getHeight();
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                Log.i(TAG, "FIX_VALUE_1366 resWidth:" + j + " resHeight:" + k);
                i = 768;
                if (j > 0) {
                    i = k * 1366 / j;
                }
                Log.i(TAG, "height:" + i);
                analyzeSpecSolution(j, k, metrics.density, 1366, i);
            }
        }
    }

    /**
     * Uses the fixed resolution only if the view's long side and short side are both at least as
     * large. For 2400 x 1080 against 1920 x 864, basicFactor = 1080 / 864 = 1.25 and the target is
     * 1920 x 864; a portrait 1080 x 2400 view gets 864 x 1920. Otherwise the view size is used
     * with a factor of 1.
     */
    private void analyzeSpecSolution(int paramInt1, int paramInt2, float paramFloat, int paramInt3, int paramInt4) {
        Log.i(TAG, "[analyzeSpecSolution] " + paramInt1 + " " + paramInt2 + " " + paramFloat + " " + paramInt3 + " "
                + paramInt4);
        int i;
        if (paramInt1 > paramInt2) {
            i = paramInt1;
        } else {
            i = paramInt2;
        }
        int j;
        if (paramInt1 > paramInt2) {
            j = paramInt2;
        } else {
            j = paramInt1;
        }
        if ((i >= paramInt3) && (j >= paramInt4)) {
            basicFactor = (float) j / paramInt4;
            if (paramInt1 > paramInt2) {
                resolutionWidth2 = paramInt3;
                resolutionHeight2 = paramInt4;
            } else {
                resolutionWidth2 = paramInt4;
                resolutionHeight2 = paramInt3;
            }
            Log.i(TAG, "[analyzeSpecSolution] basicFactor:" + basicFactor + " resolutionWidth:" + resolutionWidth2
                    + " resolutionHeight:" + resolutionHeight2);
        } else {
            Log.w(TAG, "[analyzeSpecSolution] maxLen < specWidth " + i + " " + paramInt3);
            Log.w(TAG, "[analyzeSpecSolution] minLen < specHeight " + j + " " + paramInt4);
            resolutionWidth2 = paramInt1;
            resolutionHeight2 = paramInt2;
            basicFactor = 1.0F;
        }
    }

    /**
     * Builds the floating button and its menu, sized to the shorter display side. Dimensions are
     * scaled by that side over 1200, so a 60 px resource on a 1080 px side becomes 54 px.
     * screenMinWidth keeps the display width read before the shorter side is chosen.
     */
    private void initFloatingButtons() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int i = windowManager.getDefaultDisplay().getWidth();
        int j = windowManager.getDefaultDisplay().getHeight();
        screenMinWidth = i;

        if (i >= j) {
            i = j;
        }

        floatingPanel = new FloatingButtonPanel(this, i);
        floatingView = new FloatingView.Builder(this, i).setContent(floatingPanel, null).setPosition(3).build();
        floatingView.setListener(this);

        floatingButtonBuilder = new FloatingButtonManager.Builder(this, i);
        floatingButtonBuilder.setBackground(getResources().getDrawable(R.drawable.float_back));

        int k = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin) * i / 1200;
        j = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size) * i / 1200;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.setMargins(k, k, k, k);
        floatingButtonBuilder.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(j, j);
        floatingButtonBuilder.setLayoutParams(layoutParams2);

        ImageView iv1 = new ImageView(this);
        ImageView iv2 = new ImageView(this);
        ImageView iv3 = new ImageView(this);
        ImageView iv6 = new ImageView(this);
        ImageView iv7 = new ImageView(this);

        iv1.setImageDrawable(getResources().getDrawable(R.drawable.float_kb));
        iv2.setImageDrawable(getResources().getDrawable(R.drawable.float_cursor));
        iv3.setImageDrawable(getResources().getDrawable(R.drawable.float_setting));
        iv6.setImageDrawable(getResources().getDrawable(R.drawable.float_disconnect));
        iv7.setImageDrawable(getResources().getDrawable(R.drawable.float_net));

        // The numbers 3621 to 3626 identify the buttons and are what onFloatMenuItemClick switches
        // on.
        floatingMenu = new FloatingMenu.Builder(this, i)
                .addButton(floatingButtonBuilder.createButton(iv1, 3621, this, i).build())
                .addButton(floatingButtonBuilder.createButton(iv2, 3624, this, i).build())
                .addButton(floatingButtonBuilder.createButton(iv3, 3622, this, i).build())
                .addButton(floatingButtonBuilder.createButton(iv6, 3626, this, i).build())
                .addButton(floatingButtonBuilder.createButton(iv7, 3623, this, i).build())
                .attachTo(floatingView).build();

        floatingMenu.setScreenHeight(m_screenInfo.getScreenHeight());
        // The menu fans out between 90 and 270 degrees to match the default right-side position;
        // onFloatButtonReleased changes this when the button is docked left.
        floatingMenu.setAngles(90, 270);
        floatingMenu.setStateListener(this);
    }

    private void showGestureGrid() {
        if (gestureGrid != null) {
            gestureGrid.setVisibility(View.VISIBLE);
            // Alpha 180 of 255 keeps the session partly visible behind the help grid.
            gestureGrid.getBackground().setAlpha(180);
        }
        gestureShown = 1;
    }

    /**
     * Hiding the grid also saves the "show at start" checkbox as setting 8.
     */
    private void hideGestureGrid() {
        HDPSettings instance = HDPSettings.getInstance();
        if (gestureGrid != null) {
            gestureGrid.setVisibility(View.INVISIBLE);
        }
        if (gestureStartCheck != null) {
            instance.setUserIntSetting(8, gestureStartCheck.isChecked() ? 1 : 0);
            instance.saveSettings(this);
        }
        gestureShown = 0;
    }

    private void updateEditText() {
        m_editText.setVoiceInputEnabled(voiceInputEnabled);
    }

    /**
     * Starts the session when the options menu is created; if the start fails, releaseSession(0)
     * finishes the activity and no menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!beginSession2()) {
            releaseSession(0);
            return false;
        }
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        boolean result = true;
        switch (menuItem.getItemId()) {
            case R.id.mu_fps:
                // The local flag follows each toggle sent to the session.
                SessionState.getInstance().hdp_enbable_fps(!fpsEnabled);
                fpsEnabled = !fpsEnabled;
                break;

            case R.id.mu_ctrl_alt_del:
                SessionState.getInstance().processCtrlAltDel();
                break;

            case R.id.mu_exit:
                showExitDialog();
                break;

            case R.id.mu_help:
                showGestureGrid();
                break;

            case R.id.mu_about:
                Toast.makeText(this, "Build:10022 Version:" + LibHDP.getAppVersionName(this),
                        Toast.LENGTH_LONG).show();
                break;

            case R.id.mu_setting:
                openSettings();
                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }

        return result;
    }

    /**
     * Ignored while the menu is open. For actions other than move (2) from non-mouse sources, the
     * action code is sent directly as a mouse event at the raw coordinates; masking with 0xff
     * drops the pointer index. Move events only record mouseX/mouseY, with the window offset
     * removed for mouse sources.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean isInMultiMode = false;
        if (!menuAnimating) {
            int mx = (int) motionEvent.getX();
            int my = (int) motionEvent.getY();
            int actionState = (motionEvent.getAction() & 0xff);

            if (keyboardMapper == null)
                return false;

            if (2 != actionState) {
                if (motionEvent.getSource() == InputDevice.SOURCE_MOUSE)
                    return super.onTouchEvent(motionEvent);

                keyboardMapper.processMouseEvent(actionState, 1, mx, my, 0);
            } else {
                mouseX = (int) motionEvent.getX();
                mouseY = (int) motionEvent.getY();

                if (motionEvent.getSource() == InputDevice.SOURCE_MOUSE) {
                    if (Build.VERSION.SDK_INT >= 24)
                        isInMultiMode = isInMultiWindowMode();

                    if ((isPadPcMode) && (isInMultiMode))
                        mouseY -= padPcOffsetX;
                    else if ((isPhonePcMode) && (isInMultiMode))
                        mouseY -= phonePcOffsetY;
                    else
                        mouseY -= actionBarOffset;
                }
            }
        }

        return super.onTouchEvent(motionEvent);
    }

    /**
     * Handles mouse hover, wheel and buttons. remoteX/remoteY add the scroll offset, remove the
     * window offset and divide by the scale: scroll y 50, event y 300, offset 38 and scale 2 give
     * (50 + 300 - 38) / 2 = 156.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        int mx = (int) motionEvent.getX();
        int my = (int) motionEvent.getY();
        if (keyboardMapper != null) {
            boolean isInMultiMode = false;
            if (Build.VERSION.SDK_INT >= 24)
                isInMultiMode = isInMultiWindowMode();
            remoteX = (int) ((m_scrollView.getScrollX() + mx) / currentScale);

            int offsetY;
            if ((isPadPcMode) && (isInMultiMode))
                offsetY = padPcOffsetX;
            else if ((isPhonePcMode) && (isInMultiMode))
                offsetY = phonePcOffsetY;
            else
                offsetY = actionBarOffset;

            remoteY = (int) ((m_scrollView.getScrollY() + my - offsetY) / currentScale);

            // Action 8 with a non-zero vertical scroll axis (9) sends one wheel step of fixed size
            // whose sign follows the axis direction.
            if (actionWheel == motionEvent.getAction() && motionEvent.getAxisValue(9) != 0) {
                int wheel = (int) motionEvent.getAxisValue(9) > 0 ? wheelStep : -wheelStep;
                keyboardMapper.processMouseEvent(actionWheel, 0, mx, my, wheel);
            }

            int actionState = motionEvent.getAction() & 0xFF;
            int leftPressed = (motionEvent.getButtonState() & 0x1) != 0 ? 1 : 0;

            // The secondary (0x2) or back (0x8) button gives a right click; otherwise button press
            // (11) sends a press using the primary-button bit, and button release (12) sends a
            // release.
            if ((motionEvent.getButtonState() & 0x2) != 0)
                keyboardMapper.rightClick(remoteX, remoteY);
            else if ((motionEvent.getButtonState() & 0x8) != 0)
                keyboardMapper.rightClick(remoteX, remoteY);
            else {
                motionEvent.getButtonState();
                if (actionState == 11)
                    keyboardMapper.processMouseEvent(0, leftPressed, remoteX, remoteY, 0);
                else if (actionState == 12)
                    keyboardMapper.processMouseEvent(actionUp, 1, remoteX, remoteY, 0);
            }
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    /**
     * Any configuration change raises configChanging; only a real orientation change closes the
     * keyboard and updates the stored orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "[solution] onConfigurationChanged");

        if ((isPadPcMode) || (isPhonePcMode))
            setRequestedOrientation(-1);
        configChanging = true;
        if (screenOrientation != newConfig.orientation) {
            if (keyboardShown) {
                hideSoftKeyboard();
            }
            if (newConfig.orientation == 2) {
                screenOrientation = 2;
                Log.i(TAG, "Configuration changed! cuurrent: ORIENTATION_LANDSCAPE");
            } else {
                screenOrientation = 1;
                Log.i(TAG, "Configuration changed! cuurrent: ORIENTATION_PORTRAIT");
            }
        }
    }

    /**
     * Numpad digits and dot with NumLock off return false without being sent. Every other key
     * except Menu first sends the lock-key state and then goes to the mapper, with 5 for down and
     * 6 for up. A down event the mapper does not take falls through and is handled again as an up,
     * then reaches the platform.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;

        int kv = event.getAction();
        int kc = event.getKeyCode();

        switch (kv) {
            case KeyEvent.ACTION_DOWN:
                if ((!event.isNumLockOn()) && ((KeyEvent.KEYCODE_NUMPAD_0 <= kc && KeyEvent.KEYCODE_NUMPAD_9 >= kc)
                        || KeyEvent.KEYCODE_NUMPAD_DOT == kc)) {
                    result = false;
                    break;
                }

                if (event.isNumLockOn() && KeyEvent.KEYCODE_NUMPAD_DOT == kc)
                    kc = KeyEvent.KEYCODE_PERIOD;

                if (KeyEvent.KEYCODE_MENU != kc) {
                    sendVirtualKeyState(event);
                    if (keyboardMapper.processKeyEvent(kc, 5)) {
                        result = true;
                        break;
                    }
                }

                // From a plain keyboard source, volume keys are left to the system and any other
                // key that reached here opens the exit dialog.
                if (event.getSource() == InputDevice.SOURCE_KEYBOARD) {
                    if ((kc == KeyEvent.KEYCODE_VOLUME_UP) || (kc == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                        result = false;
                        break;
                    }

                    showExitDialog();
                }

                // A key from source 769 that the mapper did not take is sent as Escape.
                if (event.getSource() == 769 && keyboardMapper.processKeyEvent(KeyEvent.KEYCODE_ESCAPE, 5)) {
                    result = true;
                    break;
                }
                // falls through

            case KeyEvent.ACTION_UP:
                if ((!event.isNumLockOn()) && ((KeyEvent.KEYCODE_NUMPAD_0 <= kc && KeyEvent.KEYCODE_NUMPAD_9 >= kc)
                        || KeyEvent.KEYCODE_NUMPAD_DOT == kc)) {
                    result = false;
                    break;
                }

                if (event.isNumLockOn() && KeyEvent.KEYCODE_NUMPAD_DOT == kc)
                    kc = KeyEvent.KEYCODE_PERIOD;

                if (KeyEvent.KEYCODE_MENU != kc) {
                    sendVirtualKeyState(event);
                    if (keyboardMapper.processKeyEvent(kc, 6)) {
                        result = true;
                        break;
                    }
                }
                if (event.getSource() == 769 && keyboardMapper.processKeyEvent(KeyEvent.KEYCODE_ESCAPE, 6)) {
                    result = true;
                    break;
                }
                // falls through

            default:
                result = super.dispatchKeyEvent(event);
                break;
        }

        return result;
    }

    /**
     * Both handlers let the platform run but always report the event as handled.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        super.onKeyLongPress(keyCode, event);
        return true;
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        super.onKeyShortcut(keyCode, event);
        return true;
    }

    /**
     * Only the first character of a multi-character event is sent, so "ab" sends 'a'.
     */
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {

        String content = event.getCharacters();
        if (content != null) {
            char inputChar = content.charAt(0);
            keyboardMapper.processCharacterEvent(inputChar);
        }
        return true;
    }

    /**
     * Back does nothing; the session is left through the exit dialog.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Builds a bit mask of lock keys: Scroll 1, Num 2, Caps 4, so NumLock plus CapsLock gives 6.
     */
    private static void sendVirtualKeyState(KeyEvent paramKeyEvent) {
        int i = 0;

        if (paramKeyEvent.isScrollLockOn())
            i = 0x1;

        if (paramKeyEvent.isNumLockOn())
            i |= 0x2;

        if (paramKeyEvent.isCapsLockOn())
            i |= 0x4;

        SessionState.getInstance().processVirtualKey(i, 0x14);
    }

    /**
     * With no reconnect prompt showing, a finished close releases the session on the UI thread
     * using the close result as the exit code.
     */
    @Override
    public void onCloseDone(int handleID, int retCode) {
        Log.i(TAG, "SessionActivity.onCloseDone, ret: " + retCode);
        if (!((m_progressDialog == null) || (!m_progressDialog.isShowing()))) {
            Log.w(TAG, "m_progressDialog is showing,ignore onCloseDone");
        }

        if (reconnectDialog == null)
            sendFailMessage(retCode);
    }

    @Override
    public void onDisconnected(int retCode) {
        Log.v(TAG, "SessionActivity.onDisconnected");
    }

    @Override
    public void onDisconnecting(int retCode) {
        Log.v(TAG, "SessionActivity.onDisconnecting");
    }

    @Override
    public void onPnaDone(int paramInt1, int paramInt2) {
    }

    /**
     * Matters only during a reconnect: the prompt is dismissed, a failure releases the session,
     * and success posts message 25 so beginSession2 runs on the UI thread.
     */
    @Override
    public void onConnectionDone(int connectID, int retCode) {
        Log.i(TAG, "onConnectionDone, connectionRet: " + retCode +
                " pthread: " + Thread.currentThread().getId());

        if (reconnectDialog == null)
            return;

        reconnectDialog.dismiss();
        reconnectDialog = null;
        if (retCode != 0) {
            Log.v(TAG, "Reconnect: reconnect failed with authentication, go to release the session.");
            sendFailMessage(retCode);
        } else {
            Log.v(TAG, "Reconnect: reconnect success, go to start a session.");
            Message m = new Message();
            m.what = 25;
            if (m_handler != null)
                m_handler.sendMessage(m);
        }
    }

    /**
     * On success connectingFlag is cleared, which lets releaseSession and showErrorDialog act
     * again, and an open app menu is closed.
     */
    @Override
    public void onStartDone(int paramInt1, int retCode) {
        Log.v(TAG, "SessionActivity.onStartDone,ret=" + retCode);
        if (0 != retCode) {
            Log.w(TAG, "start hdp failed,start to release session.");
            sendFailMessage(retCode);
        } else {
            connectingFlag = false;
            if (menuAnimating && (null != m_touchListener))
                m_touchListener.closeMenu();

            SessionState.getInstance().setAppinfo();
        }
    }

    /**
     * Message 3 runs releaseSession on the UI thread with retCode as its code.
     */
    private void sendFailMessage(int retCode) {
        Message m = new Message();
        m.what = 3;
        m.arg1 = retCode;
        if (null != m_handler)
            m_handler.sendMessage(m);
    }

    /**
     * The size is stored before posting message 1, because addSurfaceView reads it when the
     * message runs.
     */
    @Override
    public final void createMainSurface(int width, int height) {
        Log.i(TAG, "createMainSurface width:" + width + " height:" + height);
        surfaceWidth = width;
        surfaceHeight = height;
        if (m_handler != null) {
            m_handler.sendEmptyMessage(1);
        }
    }

    @Override
    public final void releaseMainSurface() {
        Log.v(TAG, "SessionActivity.releaseMainSurface");
        if (m_handler != null) {
            m_handler.sendEmptyMessage(2);
        }
    }

    /**
     * Resets the static LibHDP flags, computes the target resolution and sends it, then registers
     * every listener before beginSession so no callback is missed. Returns false when the root
     * frame is missing or the start fails.
     */
    private boolean beginSession2() {
        boolean result = false;
        Log.i(TAG, "(Re)connect: set flags");
        LibHDP.isCancelReconnect = false;
        LibHDP.isStartInstance = true;
        LibHDP.isStopInstance = false;
        LibHDP.isNewReconnectInstance = false;
        applyResolution();
        if (changeResolution2(0, 0)) {
            SessionState.getInstance().setEventListener(this);
            SessionState.getInstance().setUIListener(this);
            SessionState.getInstance().setCameraListener(this);
            SessionState.getInstance().setCursorListener(this);
            SessionState.getInstance().setWaterMaskListener(this);
            SessionState.getInstance().setUIExtMountPathListener(this);
            SessionState.getInstance().setUIsetClipboardListener(this);

            result = SessionState.getInstance().beginSession();
        }

        return result;
    }

    /**
     * Rebuilds the remote surface unless the current one already matches the recorded resolution.
     * Dismissing the progress dialog here also stops the 30 s start timeout.
     */
    public final void addSurfaceView() {
        if (m_surfaceView != null) {
            if ((surfaceWidth == resolutionWidth) && (surfaceHeight == resolutionHeight)) {
                return;
            }
            removeSurfaceView();
        }
        Log.i(TAG, "addSurfaceView");
        releaseProgress();

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.sessionViewRoot);

        if (frameLayout != null) {
            m_surfaceView = new RemoteSurfaceView(frameLayout.getContext(), this, surfaceWidth, surfaceHeight);

            if (m_surfaceView != null) {
                boolean isRemoteApp = LibHDP.isSessionTypeApp();
                if (m_scrollView != null) {
                    m_scrollView.setRemoteApp(isRemoteApp);
                }
                if (m_surfaceView != null)
                    m_surfaceView.setRemoteApp(isRemoteApp);
                m_surfaceView.initView(frameLayout.getContext());
                if (m_touchListener != null)
                    m_surfaceView.setTouchListener(m_touchListener);
                m_surfaceView.setScaleDetector(new ScaleGestureDetector(this, new ScaleListener()));
                m_surfaceView.requestFocus();
                m_scrollView.addView(m_surfaceView);

                // Both ratios are computed, but baseScale and minScale end up as the width ratio:
                // a 2400 px wide frame over a 1920 px surface gives 1.25.
                float f1 = (float) frameLayout.getHeight() / surfaceHeight;
                float f2 = (float) frameLayout.getWidth() / surfaceWidth;

                baseScale = (f1 > f2 ? f1 : f2);
                minScale = (f1 < f2 ? f1 : f2);
                baseScale = f2;
                minScale = f2;

                Log.i(TAG, "heightFact:" + f1 + " widthFact:" + f2 + " baseScaleFactor:" + baseScale
                        + " minScaleFactor:" + minScale);
                setScale(baseScale);
            }
        }
    }

    public final void removeSurfaceView() {
        if (m_surfaceView != null) {
            Log.i(TAG, "RemoveSurfaceView");
            if ((FrameLayout) findViewById(R.id.sessionViewRoot) != null) {
                m_scrollView.removeView(m_surfaceView);
                m_surfaceView = null;
            }
        }
    }

    /**
     * The SDK version check is a plain string comparison; "4.2.0" compares at least "4.1.0". An
     * existing preview is removed first so only one is attached.
     */
    public final void addCameraView() {
        if (LibHDP.getSdkVersion().compareTo("4.1.0") >= 0) {
            Log.v(TAG, "Version is higher.");
            if (m_cameraView != null) {
                removeCameraView();
            }
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.cameraLayout);
            m_cameraView = new CameraView(frameLayout.getContext(), this);
            frameLayout.addView(m_cameraView);

        } else {
            Log.v(TAG, "Version is lower,return without add the surfaceView");
        }
    }

    /**
     * The camera index of the removed view is kept in cameraIndexState.
     */
    public final void removeCameraView() {
        if (m_cameraView != null) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.cameraLayout);
            if (frameLayout != null) {
                cameraIndexState = m_cameraView.cameraIndex;
                frameLayout.removeView(m_cameraView);
                m_cameraView = null;
            }
        }
    }

    @Override
    public final void hideCameraSwitch() {
        if (m_handler != null)
            m_handler.sendEmptyMessage(5);
    }

    /**
     * Sends two entries: type 0 with the default camera id, then the loaded type and id.
     */
    @Override
    public final void sendCameraList() {
        m_cameraInfo.load();

        SessionState.getInstance().sendCamraList(0, m_cameraInfo.defaultCameraId);

        SessionState.getInstance().sendCamraList(m_cameraInfo.cameraType, m_cameraInfo.cameraId);
    }

    /**
     * Does nothing while connectingFlag is set. Code 0 finishes. Codes -23, -24 and -25 finish
     * without a dialog. Codes -7 and -2 show the reconnect prompt only if the app is in front and
     * not already releasing, else finish. Every other code shows an error dialog. In every case
     * that gets past the first check, ReleaseSessionTask then runs on its own thread.
     */
    public final void releaseSession(int paramInt) {
        if (connectingFlag)
            return;

        if (m_surfaceView != null) {
            m_surfaceView.stopRendering();
        }

        if (0 != paramInt) {
            Log.v(TAG, "DisplayExitResultCode with result code: " + paramInt);

            if ((paramInt == -23) ||
                    (paramInt == -24) ||
                    (paramInt == -25)) {
                finish();
            } else if ((-7 == paramInt) || (-2 == paramInt)) {
                if (!isAppInForeground() || releasingSession) {
                    Log.i(TAG, "Reconnect: not on foreground mode, exit!");
                    finish();
                } else {
                    AlertDialog.Builder localBuilder2 =
                            new AlertDialog.Builder(
                                    new ContextThemeWrapper(coreContext,
                                            android.R.style.Theme_Holo_Light_Dialog));
                    localBuilder2.setMessage(R.string.reconnecting_msg);
                    localBuilder2.setNegativeButton(R.string.Commons_Cancel, new ReconnectCancelListener(this));
                    localBuilder2.setCancelable(false);
                    reconnectDialog = localBuilder2.show();
                }
            } else {
                // The message is looked up by resource name, so -13 looks for
                // "Disconnect.ErrorCode.13"; if none exists, "Disconnect Code:-13" is shown.
                String str = "Disconnect.ErrorCode." + Math.abs(paramInt);
                int i = getResources().getIdentifier(str,
                        "string", getPackageName());
                if (i == 0) {
                    str = null;
                } else {
                    str = getString(i);
                }
                if (str == null) {
                    str = "Disconnect Code:" + paramInt;
                }
                AlertDialog.Builder localBuilder =
                        new AlertDialog.Builder(
                                new ContextThemeWrapper(coreContext,
                                        android.R.style.Theme_Holo_Light_Dialog));

                // For -17 the title has no code appended.
                if (paramInt == -17)
                    localBuilder.setTitle(getResources().getString(R.string.Disconnect_title));
                else {
                    localBuilder.setTitle(getResources().getString(R.string.Disconnect_title) + paramInt);
                }
                localBuilder.setMessage(str);
                localBuilder.setPositiveButton("OK", new DisconnectOkListener(this));

                localBuilder.setOnCancelListener(new DisconnectCancelListener(this));
                localBuilder.create().show();
            }
        } else {
            finish();
        }

        new Thread(new ReleaseSessionTask(this, paramInt)).start();
    }

    /**
     * Suppressed while connecting; the dialog can only be left through its two buttons, not by
     * touching outside.
     */
    public final void showErrorDialog(String errMsg) {
        if (connectingFlag) {
            return;
        }
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(coreContext, android.R.style.Theme_Holo_Light_Dialog));
        localBuilder.setMessage(errMsg);

        localBuilder.setPositiveButton(getString(R.string.Appstop_action_exit), new AppStopExitListener(this));

        localBuilder.setNegativeButton(getString(R.string.cancel), new ErrorDialogCancelListener(this));

        AlertDialog localAlertDialog = localBuilder.create();
        localAlertDialog.show();
        localAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * App sessions offer disconnect, log off and cancel as a list; desktop sessions get a yes/no
     * confirmation.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(
                        coreContext, android.R.style.Theme_Holo_Light_Dialog));

        if (LibHDP.isSessionTypeApp()) {
            String disconnect = getString(R.string.confirm_disconnect);
            String logout = getString(R.string.confirm_logoff);
            builder.setTitle(R.string.logout_app_confirm_msg);
            builder.setItems(new CharSequence[]{disconnect, logout,
                            getString(R.string.cancel)},
                    new AppExitItemListener(this));
        } else {
            builder.setMessage(R.string.logout_confirm_msg);
            String confirm = getString(R.string.yes);
            String cancel = getString(R.string.cancel);
            builder.setPositiveButton(confirm, new ExitConfirmListener(this));

            builder.setNegativeButton(cancel, new ExitCancelListener(this));
        }
        builder.create().show();
    }

    /**
     * CLEAR_TOP and the session_settings request code bring results back to onActivityResult,
     * which re-applies settings and resolution.
     */
    private void openSettings() {
        hideSoftKeyboard();
        Intent intent = new Intent(this, UserIntSettings.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, R.id.session_settings);
    }

    /**
     * A scale of exactly 1.0 changes nothing, not even currentScale. Otherwise the surface is
     * rescaled, the view is nudged by 2 px, and the cursor follows if shown.
     */
    private void setScale(float scale) {
        if (1.0F == scale) {
            return;
        }
        if (m_surfaceView != null) {
            m_surfaceView.setScale(scale);
        }
        if (m_scrollView != null) {
            m_scrollView.scrollBy(2, 2);
        }
        currentScale = scale;
        if ((cursorView != null) && (showCursor)) {
            cursorView.setScale(currentScale);
        }
    }

    /**
     * The dialog is static, so nulling it lets a later instance create its own.
     */
    private void releaseProgress() {
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
        if ((progressTimer != null) && (progressTimer.isRunning())) {
            progressTimer.stop();
        }
    }

    /**
     * With width or height 0, the precomputed target is only sent as display information, as
     * during the first connect. With explicit sizes nothing happens if unchanged; otherwise the
     * size is sent, a resolution change is requested, and the floating views are detached and
     * rebuilt. Both paths store the result in the static fields.
     */
    private boolean changeResolution2(int width, int height) {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        if ((0 == width) || (0 == height)) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.sessionViewRoot);
            if (frameLayout == null) {
                Log.i(TAG, "SessionActivity.ChangeResolution failed");
                return false;
            }
            width = resolutionWidth2;
            height = resolutionHeight2;
            SessionState.getInstance().setDisplayInfo(width, height, localDisplayMetrics.density);
        } else {
            if ((resolutionWidth == width) &&
                    (resolutionHeight == height)) {
                return true;
            }
            SessionState.getInstance().setDisplayInfo(width, height, localDisplayMetrics.density);

            SessionState.getInstance().changeResolution(width, height);
            floatingView.removeAllViews();
            FloatingView localFloatingView = floatingView;
            ((ViewGroup) localFloatingView.getParentView()).removeView(localFloatingView);

            floatingMenu.detach();
            floatingMenu.close(false);

            initFloatingButtons();
        }
        resolutionWidth = width;
        resolutionHeight = height;

        Log.i(TAG, "SessionActivity.ChangeResolution width = " + width + ",height = " +
                height + ",dpi=" + localDisplayMetrics.densityDpi + ",density=" + localDisplayMetrics.density
                + ",heightPixels=" + localDisplayMetrics.heightPixels + ",scaledDensity="
                + localDisplayMetrics.scaledDensity);

        return true;
    }

    /**
     * Picks the focus target the same way as toggleSoftInput, always hides, puts an unpinned key
     * bar at rest, hides the edit text and returns focus to the scroll view.
     */
    private void hideSoftKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        focusView = getWindow().getDecorView();

        if (mgr.isActive(m_scrollView)) {
            focusView = m_scrollView;
        }

        if (mgr.isActive(m_editText)) {
            focusView = m_editText;
        }

        mgr.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        keyboardShown = false;

        if ((keyBarListener != null) && (extendKeyBar != null) && (!extendKeyBar.isPinned())) {
            keyBarListener.hideKeyBar();
            keyBarListener.resetKeyBar();
        }

        m_editText.setVisibility(View.INVISIBLE);
        m_scrollView.requestFocus();

        if (m_scrollView != null)
            m_scrollView.setKeyboardShown(false);
    }

    /**
     * The edit text is made visible and focused first so the input method targets it. The
     * hide-then-show test means a call while the keyboard is up closes it instead.
     */
    private void showSoftKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        focusView = getWindow().getDecorView();
        m_editText.setVisibility(View.VISIBLE);
        m_editText.setFocusable(true);
        m_editText.setFocusableInTouchMode(true);
        m_editText.requestFocus();

        if (mgr.isActive(m_scrollView)) {
            focusView = m_scrollView;
        }
        if (mgr.isActive(m_editText)) {
            focusView = m_editText;
        }
        if (!mgr.hideSoftInputFromWindow(focusView.getWindowToken(), 0)) {
            mgr.showSoftInput(focusView, 0);
            keyboardShown = true;

            if (keyBarListener != null)
                keyBarListener.showSpeechWarning();

            if (m_scrollView != null) {
                m_scrollView.setKeyboardShown(true);
            }

        } else {
            keyboardShown = false;

            if ((keyBarListener != null) && (extendKeyBar != null) && (!extendKeyBar.isPinned())) {
                keyBarListener.hideKeyBar();
            }

            m_editText.setVisibility(View.INVISIBLE);
            m_scrollView.requestFocus();

            if (m_scrollView != null) {
                m_scrollView.setKeyboardShown(false);
            }
        }
    }

    /**
     * On grant, CameraPermissionListener posts message 4 to build the preview.
     */
    @Override
    public final void requestCameraPermission() {
        PermissionItem.requestPermission(this, "android.permission.CAMERA", null, new CameraPermissionListener());
    }

    /**
     * In speech mode with voice input on and no modifier held, the character is sent as Unicode;
     * otherwise the mapper sends key events so held modifiers apply. Held modifiers are released
     * afterwards either way.
     */
    @Override
    public final void onCharInput(char paramChar) {
        if ((speechMode) && (voiceInputEnabled)
                && ((keyBarListener == null) || (!keyBarListener.isPressed)))
            SessionState.getInstance().insertUnicode((short) paramChar, 2);
        else {
            keyboardMapper.processCharacterEvent(paramChar);
        }
        refreshSpeechState();
    }

    /**
     * Releases sticky modifiers after one key has used them.
     */
    public final void refreshSpeechState() {
        if ((keyBarListener != null) && (keyBarListener.isPressed)) {
            extendKeyBar.resetModifierKeys();
        }
    }

    /**
     * Restores the zoom to basicFactor and forgets the last remote point so no stale position is
     * reused.
     */
    private void resetTouchState() {
        currentScale = basicFactor;
        remoteX = -1;
        remoteY = -1;

        if (touchPadView != null)
            touchPadView.clear();

        if ((cursorView != null) && (showCursor))
            cursorView.setScale(currentScale);
    }

    @Override
    @SuppressLint("NewApi")
    public void onWindowFocusChanged(boolean paramBoolean) {
        super.onWindowFocusChanged(paramBoolean);
        if (paramBoolean && (m_screenInfo != null))
            m_screenInfo.refresh();
    }

    /**
     * Only one timer runs; RefreshTask repeats every 30 ms after a 30 ms delay until onStop
     * cancels it.
     */
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTask(this), 30L, 30L);
        }
    }

    /**
     * True only if this package's process has importance 100, the platform's foreground level. A
     * process with an empty name makes it return false at once.
     */
    public final boolean isAppInForeground() {
        ActivityManager activityManager =
                (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> list =
                activityManager.getRunningAppProcesses();
        if (list == null)
            return false;

        Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = iterator.next();
            if ((appProcessInfo.processName == null) || appProcessInfo.processName.equals("")) {
                Log.e(TAG, "processName is null");
                return false;
            }
            if ((appProcessInfo.processName.equals(packageName)) &&
                    (appProcessInfo.importance == 100)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 44 dp at density 2.0 gives 88 px; a zero density leaves the value as is.
     */
    private float dpToPx(float paramFloat) {
        if (getResources().getDisplayMetrics().density != 0.0F) {
            paramFloat *= getResources().getDisplayMetrics().density;
        }
        return paramFloat;
    }

    /**
     * Id 1 comes from the 500 ms timer and re-applies settings, resolution and menu layout after a
     * configuration change. Id 2 is the 30 s start timeout and finishes the activity. Id 3 only
     * refreshes the app list.
     */
    @Override
    public final void onTimeout(int paramInt) {
        switch (paramInt) {
            case 1:
                configChanging = false;
                timeoutPending = true;
                resetTouchState();

                HDPSettings.getInstance().loadSettings(this);
                applyResolution();
                Log.w(TAG, "[solution] onTimeOut");
                changeResolution2(resolutionWidth2, resolutionHeight2);
                initAppMenu();
                break;
            case 2:
                releaseProgress();
                finish();
                break;
            case 3:
                Message m = new Message();
                m.what = 11;
                if (m_handler != null)
                    m_handler.sendMessage(m);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onExitRequested() {
        showExitDialog();
    }

    /**
     * Scrolls so the caret, given in remote pixels, sits in the middle of the visible frame. It
     * returns early when the caret's scaled box, plus 44 dp for the key bar, is already visible.
     * Otherwise it takes four steps of a fifth of the distance, 20 ms apart, on the calling
     * thread, then jumps to the target.
     */
    @Override
    public final void scrollToCaret(int caretLeft, int caretTop, int caretWidth, int caretHeight) {
        if (Build.VERSION.SDK_INT < 16)
            return;

        m_scrollView.setFollowCaret(true);

        Rect r = new Rect();

        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        caretY = caretTop;
        caretX = caretLeft;

        if ((caretLeft > r.width()) || (caretTop > r.height())) {
            return;
        }

        // With caret (800, 600), scale 1.5 and a 1200 x 800 frame, the target scroll is (1200 -
        // 600, 900 - 400) = (600, 500).
        int targetX = (int) (caretLeft * currentScale - r.width() / 2);
        int targetY = (int) (caretTop * currentScale - r.height() / 2);

        int scrollX = m_scrollView.getScrollX();
        int scrollY = m_scrollView.getScrollY();
        if ((scrollX < caretLeft * currentScale) && (scrollY < caretTop * currentScale)
                && (r.width() + scrollX > (caretLeft + caretWidth) * currentScale)
                && (r.height() + scrollY > (int) dpToPx(44.0F) + (caretTop + caretHeight) * currentScale)) {
            return;
        }

        int stepX = (targetX - scrollX) / 5;
        int stepY = (targetY - scrollY) / 5;

        for (int i = 0; i < 4; i++) {
            m_scrollView.scrollBy(stepX, stepY);
            try {
                Thread.sleep(20);
            } catch (InterruptedException localInterruptedException) {
                localInterruptedException.printStackTrace();
            }
        }

        m_scrollView.scrollTo(targetX, targetY);
    }

    @Override
    public final void enableUnicodeInput() {
        m_editText.enableUnicodeMode();
        speechMode = true;
    }

    /**
     * Scroll mode is on only when the user setting and the server flag are both set.
     */
    private void updateScrollMode() {
        m_scrollView.setScrollMode(scrollSetting && scrollModeEnabled);
    }

    /**
     * State 1 shows the speech button (visibility 0) and arms the one-time warning; any other
     * state hides it (visibility 8). The change is made through message 6 on the UI thread.
     */
    @Override
    public final void setSpeechEnabled(int state) {
        speechActive = state == 1;
        Message message = new Message();
        message.what = 6;
        if (speechActive) {
            message.arg1 = 0;
            speechWarning = true;
            speechWarningText = getString(R.string.Speech_Warn);
            if (m_handler != null) {
                m_handler.sendMessage(message);
            }
        } else {
            message.arg1 = 8;
            if (m_handler != null) {
                m_handler.sendMessage(message);
            }
        }
    }

    /**
     * Ignored when the cursor is disabled. The bitmap is stored in fields that message 7 then
     * reads.
     */
    @Override
    public final void updateCursor(Bitmap paramBitmap, int paramInt1, int paramInt2) {
        if (showCursor) {
            cachedBitmap = paramBitmap;
            clipImageWidth = paramInt1;
            clipImageHeight = paramInt2;
            Message localMessage = new Message();
            localMessage.what = 7;
            if (m_handler != null)
                m_handler.sendMessage(localMessage);
        }
    }

    /**
     * Clamps y into the root frame and docks on the nearer side: the right half docks at the right
     * edge with the menu fanning 90 to 270 degrees; the left half docks at 0 with -90 to 90.
     */
    @Override
    public final void onFloatButtonReleased(int x, int y) {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.sessionViewRoot);

        if ((frameLayout == null) || (floatingMenu == null)) {
            return;
        }

        if (y < 0) {
            y = 0;
        }
        if (y > frameLayout.getHeight()) {
            y = frameLayout.getHeight();
        }
        if (x >= frameLayout.getWidth() / 2) {
            floatingMenu.setAngles(90, 270);
            floatingView.dockAt(frameLayout.getWidth(), y);
        } else {
            floatingMenu.setAngles(-90, 90);
            floatingView.setDockPosition(0);
        }
        if ((!floatingMenu.isOpen()) && (!floatingMenu.isAnimating())) {
            floatingPanel.setBackground(getResources().getDrawable(R.drawable.float_center));
        }
    }

    @Override
    public final boolean isFloatMenuOpen() {
        return floatingMenu.isOpen();
    }

    /**
     * A move of more than 100 px on either axis from the press point ends the menu's dragging
     * state. Returns 0 when fully inside, 1 when only x fits, 2 when only y fits, and -1 when
     * neither fits or views are missing. In a 1000 x 800 frame a 100 x 100 button at (950, 300)
     * gives 2.
     */
    @Override
    public final int checkFloatButtonBounds(int x, int y, int width, int height) {
        int result = -1;
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.sessionViewRoot);
        if ((frameLayout != null) && (floatingMenu != null)) {
            int dx = Math.abs(x - floatDownX);
            int dy = Math.abs(y - floatDownY);

            if ((dx > 100) || (dy > 100)) {
                floatingMenu.setDragging(false);
            }
            boolean insideX = (x >= 0) && (x <= frameLayout.getWidth() - width);
            boolean insideY = (y >= 0) && (y <= frameLayout.getHeight() - height);
            if (insideX || insideY) {
                if (insideX) {
                    result = insideY ? 0 : 1;
                } else {
                    result = 2;
                }
            }
        }
        return result;
    }

    /**
     * Records the press point used by checkFloatButtonBounds and shows the pressed background
     * while the menu is closed.
     */
    @Override
    public final void onFloatButtonPressed(int x, int y) {
        floatDownX = x;
        floatDownY = y;

        floatingMenu.setDragging(true);
        if (!floatingMenu.isOpen())
            floatingPanel.setBackground(getResources().getDrawable(R.drawable.float_center_touch));
    }

    @Override
    public final boolean isFloatHidden() {
        return floatHidden;
    }

    /**
     * Width taken by system bars at the side, e.g. 2400 screen minus 2280 usable gives 120.
     */
    @Override
    public final int getFloatAreaOffset() {
        return m_screenInfo.getScreenWidth() - m_screenInfo.getUsableWidth();
    }

    /**
     * Handles floating menu buttons by their ids from initFloatingButtons; after any id the menu
     * closes and the panel returns to its idle background.
     */
    @Override
    public final void onFloatMenuItemClick(int paramInt) {
        switch (paramInt) {
            case 3621:
                showSoftKeyboard();

                rootChildView = contentFrame.getChildAt(0);
                // As in onShowKeyboard, a layout listener follows the keyboard's effect on the
                // layout.
                rootChildView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
                break;

            case 3622:
                openSettings();
                break;

            case 3623:
                if (floatingPanel != null) {
                    floatingPanel.showNetworkInfo();
                }
                break;

            case 3624:
                // Toggles cursor mode; turning it on puts the cursor at the centre of the root
                // frame. The scroll view's flag is kept equal to cursorMode.
                if (cursorMode) {
                    if (cursorView != null) {
                        cursorView.hide();
                    }
                    cursorMode = false;
                    m_scrollView.cursorMode = false;
                } else if (cursorView != null) {
                    cursorView.show();

                    FrameLayout containerView = (FrameLayout) findViewById(R.id.sessionViewRoot);
                    cursorView.moveTo(containerView.getWidth() / 2, containerView.getHeight() / 2);
                    cursorMode = true;
                    m_scrollView.cursorMode = true;
                }
                break;

            case 3625:
                if (m_cameraView != null) {
                    m_cameraView.switchCamera();
                }
                break;

            case 3626:
                showExitDialog();
                break;

            default:
                break;
        }

        floatingMenu.close(true);
        floatingPanel.setBackground(getResources().getDrawable(R.drawable.float_center));
    }

    /**
     * The returned index is stored statically so message 5 can remove the button later.
     */
    public final void addCameraFloatButton(int resId) {
        ImageView iv = new ImageView(this);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.float_cam));

        cameraIndex = floatingMenu.addItem(new FloatingMenu.Item(
                floatingButtonBuilder.createButton(iv, 3625, this, screenMinWidth).build(), 0, 0));
    }

    @Override
    public final void onFloatMenuOpened() {
        floatingPanel.setBackground(getResources().getDrawable(R.drawable.float_center_touch));
    }

    @Override
    public final void onFloatMenuClosed() {
        floatingPanel.setBackground(getResources().getDrawable(R.drawable.float_center));
    }

    /**
     * On large screens that are not split, a call with a non-zero count within 300 ms of the
     * screen's last touch arms double_tap_pending, and the next call shows the key bar whatever
     * its count. Any other call puts an unpinned bar at rest. On other screens a non-zero count
     * shows the bar at once and zero puts it at rest.
     */
    @Override
    public final void handleTouchBlank(int g_menu_touch_count) {
        long currentTime = System.currentTimeMillis();
        boolean splitScreen = m_screenInfo.isSplitScreen();
        boolean isLargeScreen = (getResources().getConfiguration().screenLayout & 0x0F)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isLargeScreen && !splitScreen) {
            if (double_tap_pending) {
                double_tap_pending = false;
                keyBarListener.showKeyBar();
                lastMenuTime = 0L;
                m_screenInfo.resetTouchTime();
            } else {
                lastMenuTime = currentTime;
                this.g_menu_touch_count = g_menu_touch_count;
                if ((g_menu_touch_count != 0) && (lastMenuTime - m_screenInfo.getLastTouchTime() < 300L)) {
                    if (keyBarListener != null) {
                        double_tap_pending = true;
                    }
                } else {
                    keyBarListener.resetKeyBar();
                    if ((keyBarListener != null) && (!extendKeyBar.isPinned()))
                        keyBarListener.hideKeyBar();
                }
            }
        } else if (0 != g_menu_touch_count) {
            this.g_menu_touch_count = g_menu_touch_count;
            keyBarListener.showKeyBar();
        } else {
            keyBarListener.resetKeyBar();
            if ((keyBarListener != null) && (!extendKeyBar.isPinned()))
                keyBarListener.hideKeyBar();
        }
    }

    /**
     * Network state changes can come from any thread, so the value goes through message 8.
     */
    @Override
    public final void updateNetworkState(int paramInt) {
        Message localMessage = new Message();
        localMessage.what = 8;
        localMessage.arg1 = paramInt;
        if (m_handler != null)
            m_handler.sendMessage(localMessage);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    /**
     * Positions outside the current lists are ignored. Entries with type above 1 replace the menu
     * with one group and an empty child list after saving copies for restoreAppMenu. Other entries
     * launch the app from group 1 on a new thread, or bring the window from group 0 to the front.
     * Returning false leaves default click handling in place.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        if (groupPosition >= childList.size() || childPosition >= childList.get(groupPosition).size()) {
            return false;
        }

        clientIdA = PermissionItem.getDeviceId();
        clientType = "accessclient_android";
        clientMac = PermissionItem.getMacAddress(coreContext);
        clientVersion = LibHDP.getAppVersionName(coreContext);
        clientOs = "ANDROID";

        PermissionItem keyValue = childList.get(groupPosition).get(childPosition);
        if (keyValue != null) {
            int type = keyValue.getType();
            if (type > 1) {
                backupGroupList = new ArrayList<>();
                // Collections.copy needs a destination at least as long as the source, so the new
                // list is first filled with that many nulls.
                Collections.addAll(backupGroupList, new AppGroup[groupList.size()]);
                Collections.copy(backupGroupList, groupList);
                backupChildList = new ArrayList<>();
                for (int i = 0; i < childList.size(); i++) {
                    List<PermissionItem> list = new ArrayList<>();
                    Collections.addAll(list, new PermissionItem[childList.get(i).size()]);
                    Collections.copy(list, childList.get(i));
                    backupChildList.add(list);
                }
                AppGroup appGroup = new AppGroup();
                appGroup.setName("\u93b4\u6220\u6b91\u6434\u65c2\u656411");

                groupList.clear();
                groupList.add(appGroup);
                childList.clear();

                refreshAppMenu(groupList, childList);
                expandableListView.setBackMode(true);
            } else {
                if (groupPosition == 1) {
                    new Thread(new LaunchAppTask(this, keyValue)).start();
                }
                if (groupPosition == 0) {
                    SessionState.getInstance().setRailWindowActive(keyValue.getApp().getAppWindowsId());
                }
            }
        }
        return false;
    }

    /**
     * Inflated without a parent, so layout params are set here: match parent width, wrap content
     * height.
     */
    @Override
    public final View createPinnedHeader() {
        ViewGroup vg = (ViewGroup) getLayoutInflater().inflate(R.layout.group, null);
        vg.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

        return vg;
    }

    @Override
    public final void updatePinnedHeader(View view, int index) {
        if ((appListAdapter != null) && (view != null)) {

            AppGroup appGroup = (AppGroup) appListAdapter.getGroup(index);
            if (appGroup != null) {

                TextView textView = (TextView) view.findViewById(R.id.group);
                if (textView != null)
                    textView.setText(appGroup.getName());
            }
        }
    }

    /**
     * Gives the adapter the backup lists themselves and rebuilds the working lists as copies, then
     * expands every group again. It depends on backups made by onChildClick.
     */
    @Override
    public final void restoreAppMenu() {
        refreshAppMenu(backupGroupList, backupChildList);
        groupList = new ArrayList<>();
        Collections.addAll(groupList, new AppGroup[backupGroupList.size()]);
        Collections.copy(groupList, backupGroupList);
        childList = new ArrayList<>();
        for (int i = 0; i < backupChildList.size(); i++) {
            List<PermissionItem> list = new ArrayList<>();
            Collections.addAll(list, new PermissionItem[backupChildList.get(i).size()]);
            Collections.copy(list, backupChildList.get(i));
            childList.add(list);
        }
        expandableListView.setBackMode(false);
        int k = expandableListView.getCount();
        for (int i = 0; i < k; i++) {
            expandableListView.expandGroup(i);
        }
    }

    @Override
    public final void setSessionStatus(int paramInt) {
        if (m_sesssionStatus != null) {
            m_sesssionStatus.state = paramInt;
        }
    }

    /**
     * Handles the remote window list one call at a time. A name is decoded as UTF-8, and blank
     * names are dropped. With no name, state -3 starts an error prompt, state 2 ends the list
     * (refresh, snapshot of window ids, end of first-list mode), state 1 clears the list, and any
     * other state adds an entry with no name.
     */
    @Override
    public final void onRailWindowInfo(byte[] nameBytes, int appIndex, int windowId, int windowFlags, int state,
            byte[] iconData, byte[] maskData) {
        String name = null;
        if (nameBytes != null) {
            try {
                name = new String(nameBytes, "UTF-8");
                if (!name.trim().isEmpty()) {
                    if (name.trim().equals(""))
                        return;
                } else {
                    return;
                }
            } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                localUnsupportedEncodingException.printStackTrace();
            }
        } else {
            if (state == -3) {
                new Thread(new ErrorMessageTask(this, R.string.no_active_app_confirm_exit)).start();
                return;
            }

            if (state == 2) {

                Message message = new Message();
                message.what = 11;
                if (m_handler != null) {
                    m_handler.sendMessage(message);
                }

                if (firstWindowList) {
                    firstWindowList = false;
                }
                windowIdMap.clear();
                for (PermissionItem item : runningAppList) {
                    windowIdMap.put(item.getApp().getAppWindowsId(), item);
                }
                return;
            }

            if (state == 1) {
                synchronized (appListAdapter.getLock()) {
                    runningAppList.clear();
                    return;
                }
            }
            name = null;
        }

        Log.i(TAG, name + " " + appIndex + " " + windowId + " " + windowFlags + " " + state);
        PermissionItem permissionItem = new PermissionItem();
        AppModel model = new AppModel();
        model.setName(name);
        model.setAppWindowsId(windowId);
        model.setIcon(LibHDP.MaskToBitMap(iconData, maskData));
        permissionItem.setApp(model);
        permissionItem.setType(1);
        // During the first list every window is only recorded; later, a window id missing from the
        // last snapshot is brought to the front as a new window.
        if (firstWindowList) {
            windowIdMap.put(permissionItem.getApp().getAppWindowsId(), permissionItem);
        } else if ((windowIdMap != null) && (!windowIdMap.containsKey(permissionItem.getApp().getAppWindowsId()))) {
            SessionState.getInstance().setRailWindowActive(permissionItem.getApp().getAppWindowsId());
        }

        // The adapter reads the same list, so additions hold its lock.
        synchronized (appListAdapter.getLock()) {
            runningAppList.add(permissionItem);
        }
    }

    @Override
    public final void onAppListChanged() {
        // The refresh runs on its own thread.
        if (runningAppList != null)
            new Thread(new AppListRefreshTask(this)).start();
    }

    @Override
    public final void onScrollModeChanged(int paramInt) {
        scrollModeEnabled = (paramInt == 1);
        updateScrollMode();
    }

    /**
     * Blocks the calling thread until AudioPermissionListener answers, then returns the result. A
     * request already pending returns false at once, and an earlier grant returns true without
     * waiting. The lock is made lazily, and audioAnswered is cleared before asking so an old
     * answer is not reused.
     */
    @Override
    public final boolean requestAudioPermission() {
        boolean bool = false;
        if (!permissionPending) {
            if (null == audioLock) {
                audioLock = new Object();
            }

            synchronized (audioLock) {
                audioAnswered = false;
            }
            PermissionItem.requestPermission(this, "android.permission.RECORD_AUDIO", null,
                    new AudioPermissionListener());
            if (audioGranted) {
                bool = audioGranted;
            } else {
                synchronized (audioLock) {
                    try {
                        while (!audioAnswered) {
                            audioLock.wait();
                        }
                    } catch (InterruptedException localInterruptedException) {
                        Log.e("permissionret", "audio thread exception");
                        localInterruptedException.printStackTrace();
                    }
                }
                Log.d("permissionret", "java return " + audioGranted);
                bool = audioGranted;
            }
        }
        return bool;
    }

    /**
     * The watermark callbacks post codes 13, 14, 15, 22 and 23, so creation, removal, display,
     * hiding and restore run on the UI thread in arrival order.
     */
    @Override
    public final void onCreateWaterMask() {
        Message message = new Message();
        message.what = 13;
        if (null != m_handler) {
            m_handler.sendMessage(message);
        }
    }

    @Override
    public final void onDeleteWaterMask() {
        Message message = new Message();
        message.what = 14;
        if (null != m_handler)
            m_handler.sendMessage(message);
    }

    @Override
    public final void onDisplayWaterMask() {
        Message message = new Message();
        message.what = 15;
        if (null != m_handler)
            m_handler.sendMessage(message);
    }

    @Override
    public final void onConcealWaterMask() {
        Message message = new Message();
        message.what = 22;
        if (null != m_handler)
            m_handler.sendMessage(message);
    }

    @Override
    public final void onRestoreWaterMask() {
        Message message = new Message();
        message.what = 23;
        if (null != m_handler)
            m_handler.sendMessage(message);
    }

    @Override
    public final void onWaterMaskInfo(int id, int x, int y, int fontSize, int color, double rotate, String text) {
        runOnUiThread(new WaterMaskTask(this, fontSize, x, y, id, color, rotate, text));
    }

    /**
     * Scales server coordinates to the overlay. With an overlay 1200 wide and resolution 1920, the
     * ratio is 0.625, so x 960 becomes 600 and a font of 32 becomes 20. A zero resolution width
     * leaves the values unscaled.
     */
    @Override
    public final void addTextWaterMask(int x, int y, int font_size, int color_rgba, double rotate, String text) {
        Log.v(TAG, "addTextWaterMask");
        if (resolutionWidth2 != 0) {
            double ratio = (double) waterMaskWidth / resolutionWidth2;
            font_size = (int) (font_size * ratio);
            x = (int) (x * ratio);
            y = (int) (ratio * y);
        }
        WaterMaskData data = new WaterMaskData();
        data.color_rgba = color_rgba;
        data.font_size = font_size;
        data.rotate = rotate;
        data.x = x;
        data.y = y;
        data.text = text;
        Message message = new Message();
        message.what = 24;
        message.obj = data;
        if (m_handler != null) {
            m_handler.sendMessage(message);
        }
    }

    @Override
    public final void onMobileNetwork() {
        if (mobileNetWarning) {
            Message message = new Message();
            message.what = 32;
            if (m_handler != null) {
                m_handler.sendMessage(message);
            }
        }
    }

    /**
     * The text is stored before the clip is set; a failure to set the clip is only logged.
     */
    @Override
    public final void setClipboardText(String text) {
        m_clipText = text;
        try {
            clipData = ClipData.newPlainText("text", text);
            m_clipboardManager.setPrimaryClip(clipData);
        } catch (Exception e) {
            Log.e(TAG, "setPrimaryClip Exception: " + e.getMessage());
        }
    }

    /**
     * Creates nothing: returns 0 when the path does not exist, 1 when it does, and 2 on an
     * exception. getClassifiedFilesInfo keeps looking until it gets 0.
     */
    private static int createClassifiedDirectory(String path) {
        int hasExist;
        try {
            String directoryPath = path;
            if (!directoryPath.endsWith(File.separator)) {
                directoryPath += File.separator;
            }
            if (new File(directoryPath).exists()) {
                Log.i(TAG, "The directory [ " + directoryPath + " ] has already exists");
                hasExist = 1;
            } else {
                hasExist = 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
            hasExist = 2;
        }
        return hasExist;
    }

    /**
     * Requests the media scanner to scan a file.
     */
    @Override
    public final void scanMediaFile(String filePath) {
        // An empty path is only logged; otherwise a MediaScanner is built for the file and any
        // exception is logged.
        if (filePath.length() > 0) {
            try {
                File file = new File(filePath);
                new MediaScanner(this, file);
            } catch (Exception e) {
                Log.e(TAG, "onRequestsTheMediascannerToScanAFileEx exception : " + e.getMessage());
            }
        } else {
            Log.e(TAG, "filePath error");
        }
    }

    /**
     * Collects the external storage volume paths.
     */
    private void collectExternalStorages(boolean isNeedIgnoreDefaultPath,
                                         ArrayList<String> externalStoragesArrayList) {
        // getExternalFilesDirs gives one app folder per volume, such as
        // "<root>/Android/data/<package>/files/external"; cutting at "/Android/data/" leaves the
        // volume root. Entries where the marker is missing or at index 0 are skipped. Below API 19
        // nothing is collected.
        if (null == externalStoragesArrayList) {
            Log.e(TAG, "externalStoragesArrayList is null");
        } else {
            try {
                File[] externalStorages = null;
                if (Build.VERSION.SDK_INT >= 19) {
                    externalStorages = getExternalFilesDirs("external");
                }

                if (null == externalStorages) {
                    Log.e(TAG, "externalStorages is null");
                    return;
                }

                for (int i = 0; i < externalStorages.length; i++) {
                    if (externalStorages[i] != null) {
                        String path = externalStorages[i].getPath();
                        int position = path.lastIndexOf("/Android/data/");
                        if (position <= 0)
                            continue;
                        String tmpPath = path.substring(0, position);
                        // When asked, the primary storage root is left out so only secondary
                        // volumes remain.
                        if (isNeedIgnoreDefaultPath) {
                            if (!(tmpPath.equals(Environment.getExternalStorageDirectory().getPath()))) {
                                externalStoragesArrayList.add(tmpPath);
                            }
                        } else {
                            externalStoragesArrayList.add(tmpPath);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getUSBorExSdcardVolumePath exception, error : " + e.getMessage());
            }
        }
    }

    /**
     * Only the primary storage root is reported, as "sdcard_" followed by its path; the list is
     * sent only when it is not empty.
     */
    @Override
    public final void getMountPathInfo() {
        try {
            ArrayList<String> externalStoragesArrayList = new ArrayList<String>();
            ArrayList<String> mountPathList = new ArrayList<String>();
            if ((null != externalStoragesArrayList) && (null != mountPathList)) {
                collectExternalStorages(false, externalStoragesArrayList);
                if (externalStoragesArrayList.size() > 0) {
                    for (int i = 0; i < externalStoragesArrayList.size(); i++) {
                        String externalStoragepath = externalStoragesArrayList.get(i);
                        if (null == externalStoragepath) {
                            Log.e(TAG, "externalStoragepath == null");
                        } else if (externalStoragepath.equals(Environment.getExternalStorageDirectory().getPath())) {
                            mountPathList.add("sdcard_" + externalStoragepath);
                        }
                    }
                }
                if (mountPathList.size() > 0) {
                    LibHDP.setMountPathList(mountPathList);
                }
            } else {
                Log.e(TAG, "externalStoragesArrayList is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "onGetMountPathInfoEx exception : " + e.getMessage());
        }
    }

    /**
     * Collects the classified files and sends their paths.
     */
    @Override
    public final void getClassifiedFilesInfo(int paramInt) {
        // paramInt is passed on as the includeUsb flag for every category.
        try {
            ArrayList<String> classifiedFileList = new ArrayList<String>();
            if (null == classifiedFileList) {
                Log.e(TAG, "classifiedFileList is null");
                return;
            }
            int num = 0;
            classifiedPath = getString(R.string.firstPathOfClassifiedPath);
            // Suffixes pile up: if base exists, base_0 is tried, then base_0_1, and so on. After
            // 65500 attempts it falls back to the base name.
            while (createClassifiedDirectory(classifiedPath) != 0) {
                if (num > 65500) {
                    classifiedPath = getString(R.string.firstPathOfClassifiedPath);
                    break;
                }
                classifiedPath = classifiedPath + "_" + num;
                num++;
            }

            // The folder name is always the first list entry, ahead of the file paths.
            classifiedFileList.add(classifiedPath);

            collectClassifiedFiles(imageUri, classifiedFileList, 0, paramInt);
            collectClassifiedFiles(audioUri, classifiedFileList, typeMedia, paramInt);
            collectClassifiedFiles(videoUri, classifiedFileList, typeVideo, paramInt);

            // The loop exits after the first non-null files URI, so the doc, apk and zip scans run
            // at most once.
            for (int k = 0; k < 10; k++) {
                Uri testUri = MediaStore.Files.getContentUri("external");
                if (null != testUri) {
                    collectClassifiedFiles(testUri, classifiedFileList, typeDoc, paramInt);
                    collectClassifiedFiles(testUri, classifiedFileList, typeApk, paramInt);
                    collectClassifiedFiles(testUri, classifiedFileList, typeZip, paramInt);

                    break;
                }
            }

            if (classifiedFileList.size() > 0) {
                LibHDP.sendClassifiedFileList(classifiedFileList);
            }
        } catch (Exception e) {
            Log.e(TAG, "onGetClassifiedFilesInfoEx Exception : " + e.getMessage());
        }
    }
}

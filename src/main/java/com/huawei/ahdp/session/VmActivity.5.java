package com.huawei.ahdp.session;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.ahdp.BaseAppCompatActivity;
import com.huawei.ahdp.control.DrawerFragment;
import com.huawei.ahdp.control.HwFab;
import com.huawei.ahdp.core.R;
import com.huawei.ahdp.dialog.CustomAlertDialog;
import com.huawei.ahdp.fdRedir.StorageInfo;
import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.permission.PermissionHandler;
import com.huawei.ahdp.permission.PermissionRequester;
import com.huawei.ahdp.print.HwPrinterAdapter;
import com.huawei.ahdp.print.PrinterManager;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.session.floating.FloatButton;
import com.huawei.ahdp.session.floating.KeyEventListener;
import com.huawei.ahdp.session.floating.KeyboardBarController;
import com.huawei.ahdp.session.floating.LatencyIndicatorView;
import com.huawei.ahdp.session.gesture.PointerCaptureManager;
import com.huawei.ahdp.utils.CustomProgressDialog;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.NetworkStateReceiver;
import com.huawei.ahdp.utils.ScrollView2D;
import com.huawei.ahdp.utils.TimerHandler;
import com.huawei.ahdp.utils.UserGuideView;
import com.huawei.ahdp.utils.popup.KeyboardChangeListener;
import com.huawei.ahdp.wi.cs.App;
import com.huawei.ahdp.wi.cs.AppModel;
import com.huawei.print.HwPrinterInfo;

import print.job.model.PrintCallback;
import print.job.model.PrintJobInfo;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VmActivity extends BaseAppCompatActivity implements TimerHandler.OnTimerListener, LibHDP.UiListener,
    LibHDP.CameraListener, LibHDP.CursorListener, LibHDP.WaterMaskListener, LibHDP.MountPathListener,
    LibHDP.ClipboardListener, LibHDP.PrinterListener, KeyEventListener.KeyCallback, EditTextView.TextInputListener,
    KeyboardChangeListener, FloatButton.FloatButtonListener, KeyboardBarController.Listener,
    CustomProgressDialog.CustomProgressListener, NetworkStateReceiver.NetworkChangeListener, KeyNameProvider,
    LibHDP.RemoteAppListener {
    public static String sessionTag;

    public Bundle savedState = null;

    protected boolean sessionReady;

    protected int sessionMode = 0;

    static String clipboardText;

    float touchStartY;

    static ClipboardManager clipboardManager;

    int buttonState;

    LatencyIndicatorView floatSizeConfig;

    boolean isKeyboardOpen;

    boolean enableBgRun;

    KeyboardMapper keyboardMapper;
    KeyboardBarController floatMenu;

    DrawerLayout drawerLayout;

    HwFab fabButton = null;

    private boolean isDragging;

    float lastTouchX2;

    private int menuItemCount;

    private int portraitMargin;

    private boolean isLayoutPending;

    private boolean isLayerReady;

    private int tipOffsetX;

    private float cursorScaleY = 1.0f;

    private int cameraHeight = 480;

    private boolean audioRecordGranted;

    private TimerHandler exitTimer = null;

    private boolean isAnimating;

    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    private boolean autoScroll = true;

    private boolean isHardwareKeyDown;

    private int tipOffsetY;

    FdRedirProxy fileRedirProxy;

    private boolean fileRedirEnabled;

    private Handler uiHandler;

    private boolean dialogShowing;
    private AlertDialog alertDialog;

    View tipView;
    private UserGuideView userGuideView;

    private KeyBarListener gestureBridge;
    private ExtendKeyBar cursorController;

    private boolean centerFlag;

    private PrintCallback keyboardHelper;
    private HdpSurfaceView cursorView;

    private FrameLayout contentLayout2;
    private ScrollView2D scrollView;
    private int currentWindowStyle;
    private ServiceInfo serviceInfo;
    private FpsView fpsView;
    private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver();

    private WaterMarkView clipboardSync;


    private boolean isFirstLaunch = true;

    private List<App> appList = new ArrayList<>();

    private List<App> recentAppList = new ArrayList<>();

    private Map<Integer, App> appById = new HashMap<>();

    private AppMenuFragment appListListener;

    private int activePointerCount;

    private String currentAppName = null;

    private float accumX = 0;

    private float accumY = 0;

    private float accumScrollX = 0;

    private float accumScrollY = 0;

    int lastWindowX = 0;
    int lastWindowY = 0;


    private boolean gestureEnabled = false;

    private boolean isGestureEnabled = true;

    private PointerCaptureManager gestureController = null;

    private final Object permissionLock = new Object();

    boolean allAppsChecked = false;

     private PrintJobInfo mouseEventSink;

    private DrawerFragment controlCenterFragment = null;

    int connectionState = 0;
    private int lastRequestId = 0;

    private void showAccessToast() {
        // When storage permission is needed, the document-tree request starts at once and no toast
        // is shown.
        if (StoragePolicy.needsStoragePermission()) {
            StorageInfo.init(this, new DocumentTreePermissionCallback(this));
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_container));
        TextView accessTextView = (TextView) customView.findViewById(R.id.toatext);
        if (android.support.design.a.b_2.G(this)) {
            accessTextView.setText(R.string.toast_wireless_projection_access);
        } else {
            accessTextView.setText(R.string.toast_net_access);
        }
        Toast accessToast = new Toast(getApplicationContext());
        accessToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        accessToast.setDuration(Toast.LENGTH_LONG);
        accessToast.setView(customView);
        // Otherwise the request starts when the toast view detaches, after the toast has gone, so
        // the two never overlap.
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
        this.floatSizeConfig.setBackground(getResources().getDrawable(R.drawable.float_center_touch));
        Log.v("VmAct", "[MouseCapture] onMenueOpend");
        updateGestureMode();
        if (android.support.design.a.b_2.E(this)) {
            Log.i("VmAct", "sendBroadcast showPCTopBar");
            Intent showTopIntent = new Intent();
            showTopIntent.setAction(
                    "com.huawei.desktop.systemui.show.topbar");
            sendBroadcast(showTopIntent);
        }
    }

    public void setClipboardText(String text) {
        // The static text is stored before the clip is set and keeps its value if that fails.
        // Failures, including a null clipboardManager, are logged and swallowed.
        clipboardText = text;
        try {
            ClipData clipData = ClipData.newPlainText("text", clipboardText);
            clipboardManager.setPrimaryClip(clipData);
        } catch (Exception ex) {
            Log.e("VmAct", "setPrimaryClip Exception: " + ex.getMessage());
        }
    }

    /**
     * One PrintJobInfo is reused and overwritten on each call. Values are stored by position, not
     * by name: hposition goes to nupNum, vposition to colorMode, doscale to orientation, color to
     * paperSize, copies to duplexMode, and documentFormat to pageRange.
     */
    public void setPrintJobInfo(String printerName, String docName, int printerState, int hposition, int vposition, int doscale, int color, int copies, int documentFormat, int printQuality) {
        Log.i("VmAct", "onSetPrintJobInfo begin... printerName= " + printerName + ", fileInfo=" + docName);
        if (this.mouseEventSink == null) {
            this.mouseEventSink = new PrintJobInfo();
        }
        this.mouseEventSink.printerName = printerName;
        // 46 is the char code of '.'. So "report.docx" becomes "report.pdf", "a.b.txt" becomes
        // "a.b.pdf", and a name without a dot becomes "default.pdf".
        int i = docName.lastIndexOf(46);
        String printfileName = "default";
        if (i >= 0) {
            printfileName = docName.substring(0, i);
        }
        this.mouseEventSink.fileName = printfileName + ".pdf";
        this.mouseEventSink.nupNum = hposition;
        this.mouseEventSink.colorMode = vposition;
        this.mouseEventSink.orientation = doscale;
        this.mouseEventSink.paperSize = color;
        this.mouseEventSink.duplexMode = copies;
        this.mouseEventSink.pageRange = documentFormat;
        this.mouseEventSink.quality = printQuality;
    }

    public void dispatchStateChange(final int state) {
        // Views are updated on the uiHandler looper, not on the calling thread.
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (floatSizeConfig != null) {
                    floatSizeConfig.setLatency(state);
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

    /**
     * Returns at once, without taking the lock, once a grant has been recorded. Otherwise the
     * result is whatever the callback stored. If the wait is interrupted, the current
     * audioRecordGranted value is returned, which may still be the earlier one.
     */
    public boolean requestAudioPermission() {
        if (audioRecordGranted) {
            return true;
        }
        // The calling thread blocks here until a PermissionHandler callback answers. isAnimating
        // is the "answered" flag: it is cleared under the lock before the request and set under
        // the same lock by either callback, so an answer that arrives before wait() is reached is
        // not lost, and wait() is skipped.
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
        // An exit prompt cannot be dismissed by touching outside. Without OK, the session exits
        // after 60 s anyway.
        alertDialog.setCanceledOnTouchOutside(!exit);
        alertDialog.show();
        if (exit) {
            // The interval equals the total, so only onFinish does work.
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
        // Without contentLayout2 the result is (0, 0).
        if (contentLayout2 != null) {
            contentLayout2.getLocationInWindow(positions);
        }
        return new Point(positions[0], positions[1]);
    }

    public void updateMountPathList(boolean checkOrigin, boolean isExternal) {
        ArrayList<String> pathList = new ArrayList<>();
        fileRedirProxy.collectVolumePaths(false, pathList);
        if (!pathList.isEmpty()) {
            ArrayList<String> mountPathList = new ArrayList<>();
            int index = 0;
            while (index < pathList.size()) {
                String pathString = pathList.get(index);
                if (pathString == null) {
                    Log.w("FdRedirProxy", "FdRedir: Get mount path info failed: " + pathString + " @" + index);
                } else if (StorageInfo.checkPermission(pathString, isExternal)) {
                    // The primary external storage path is tagged "sdcard_", and every other
                    // accepted path "usb_". Null paths and paths failing checkPermission are left
                    // out.
                    if (pathString.equals(Environment.getExternalStorageDirectory().getPath())) {
                        mountPathList.add("sdcard_" + pathString);
                    } else {
                        mountPathList.add("usb_" + pathString);
                    }
                }
                ++index;
            }
            // Nothing is sent when no path qualifies, so setMountPathList never receives an empty
            // list from here.
            if (!mountPathList.isEmpty()) {
                LibHDP.setMountPathList(mountPathList);
            }
        }
    }

    public boolean isInitialized() {
        return this.isLayerReady;
    }

    public void onRunningAppListChanged(final byte[] listData, final int windowHandle, final int appWindowsId, final int windowState, final int windowStyle, final byte[] iconData, final byte[] iconMask) {
        // Posting keeps every change to appList, appById and VmService.runningApps on the
        // uiHandler looper, in arrival order.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateRunningAppList(VmActivity.this, listData, windowHandle, appWindowsId, windowState, windowStyle, iconData, iconMask);
            }
        });
    }

    public boolean isFdRedirAllowed(String directory, String fileName) {
        return fileRedirProxy.createFile(directory, fileName);
    }

    public boolean writeFileChunk(String directory, byte[] buffer, long offset, long length) {
        return fileRedirProxy.writeFile(directory, buffer, offset, length);
    }

    /**
     * Starts classification and always returns true, whatever res is.
     */
    public boolean handleFdRedirCallback(boolean res) {
        fileRedirProxy.startClassify();
        return true;
    }

    public void findPrintService() {
        // Package queries run on a background thread, and serviceInfo and keyboardHelper are
        // assigned from it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceInfo foundService = null;
                if (VmActivity.this != null) {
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
                            // Only services whose support_app_release_cloudpc metadata equals
                            // "cloudPC" count.
                            if (metaData != null && "cloudPC".equals(
                                    metaData.getString("support_app_release_cloudpc"))) {
                                filteredServices.add(currentService);
                            }
                        }
                        if (!filteredServices.isEmpty()) {
                            // A single candidate is taken whatever its package.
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
                serviceInfo = foundService;
                if (serviceInfo != null) {
                    Log.i("VmAct", "Support huawei customer abilities!");
                    // keyboardHelper is created once. Its type is fixed by the first lookup and
                    // kept on later calls even if the result changes.
                    if (keyboardHelper == null) {
                        keyboardHelper = new PrinterManager(VmActivity.this);
                        ((PrinterManager) keyboardHelper).setTrackListener(new PrinterManager.TrackCallback() {
                            @Override
                            public void onTrackError(int errorCode, HwPrinterInfo printerInfo) {
                                // The track callback may arrive on another thread, so the dialog
                                // is built on the UI thread.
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
                    keyboardHelper.onPrintServiceFound(serviceInfo);
                } else {
                    Log.i("VmAct", "Not support huawei customer abilities!");
                    if (keyboardHelper == null) {
                        keyboardHelper = new HwPrinterAdapter(VmActivity.this);
                    }
                    keyboardHelper.onPrintServiceFound(null);
                }
            }
        }).start();
    }
    static void sendScaledEvent(VmActivity activity, int eventType, int actionIndex, int opTag,
                              int pointerCount, int metaState, double scale, String info) {
        double layoutScale;
        // Scale remote coordinates to the local view width.
        if (activity.menuItemCount != 0) {
            layoutScale = (double) activity.contentLayout2.getWidth() / activity.menuItemCount;
            pointerCount = (int) (pointerCount * layoutScale);
            actionIndex = (int) (actionIndex * layoutScale);
            opTag = (int) (opTag * layoutScale);
        } else {
            layoutScale = 0.0d;
        }
        Rect rectBuffer = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectBuffer);
        // Display height minus visible frame height. For example, 2340 - 2250 = 90 pixels.
        int statusBarHeight = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                                  .getDefaultDisplay()
                                  .getHeight() -
                              rectBuffer.height();
        activity.clipboardSync.setLayout(
            rectBuffer.width(), rectBuffer.height(), statusBarHeight, (int) layoutScale);
        activity.clipboardSync.addMark(
            eventType, actionIndex, opTag, pointerCount, metaState, scale, info);
    }

    static boolean isPcMode(VmActivity activity) {
        return android.support.design.a.b_2.E(activity);
    }

    static void handleMouseEvent(VmActivity activity, MotionEvent event) {
        int eventAction = event.getAction();
        // ACTION_HOVER_ENTER (9) and ACTION_HOVER_EXIT (10) are dropped.
        if (eventAction == 9 || eventAction == 10) {
            return;
        }
        // While the pointer is captured, events at or above-left of the origin are dropped.
        if (activity.gestureController != null && activity.gestureController.getCapturedPointer() &&
            event.getX() <= 0.0f && event.getY() <= 0.0f) {
            return;
        }
        int hwButtonState = activity.toHwMouseButtons(event.getButtonState());
        // XOR yields the bits that differ between the recorded and the new button state. For
        // example, old 1 and new 3 give 2.
        int buttonChanged = hwButtonState ^ activity.buttonState;
        // The scroll offsets turn view coordinates into content coordinates before they are sent.
        float adjustedX = event.getX() + activity.scrollView.getScrollX();
        float adjustedY = event.getY() + activity.scrollView.getScrollY();
        if (activity.buttonState == hwButtonState) {
            // ACTION_HOVER_MOVE (7) and ACTION_MOVE (2) only move the cursor. They return before
            // the -1 reset below, so lastTouchX2 and touchStartY keep the last position.
            if (eventAction == 7 || eventAction == 2) {
                float moveX = event.getX() + activity.scrollView.getScrollX();
                float rawY = event.getY();
                float moveY = rawY + activity.scrollView.getScaleY();
                activity.sendCursorMove(moveX, moveY, true);
                activity.isKeyboardOpen = true;
                activity.lastTouchX2 = event.getX();
                activity.touchStartY = event.getY();
                return;
            } else if (eventAction == 1) {
                if ((hwButtonState & 1) == 1) {
                    activity.keyboardMapper.handleTouchEvent(1, 1, adjustedX, adjustedY, 0);
                }
                if ((hwButtonState & 2) == 1) {
                    activity.keyboardMapper.handleTouchEvent(1, 2, adjustedX, adjustedY, 0);
                }
            }
        } else if ((activity.buttonState & hwButtonState) == hwButtonState) {
            activity.keyboardMapper.handleTouchEvent(1, buttonChanged, adjustedX, adjustedY, 0);
            if (activity.floatMenu != null && activity.floatMenu.isShowing()) {
                activity.floatMenu.setShowing(true);
            }
            activity.hideFabIfShown();
        } else {
            // At least one button is newly pressed. buttonChanged may also contain released bits.
            activity.keyboardMapper.handleTouchEvent(0, buttonChanged, adjustedX, adjustedY, 0);
        }
        // -1 marks that no move position is tracked after a button transition.
        activity.lastTouchX2 = -1.0f;
        activity.touchStartY = -1.0f;
        // Stored last, so the next event is compared against this state.
        activity.buttonState = hwButtonState;
    }

    static void showTipImage(VmActivity activity, View target, Drawable drawable, int layoutResId) {
        // Does nothing unless the user guide is shown and tipView exists.
        if (activity.isUserGuideShown() && activity.tipView != null) {
            ((ImageView) activity.tipView.findViewById(R.id.tip_imageview)).setImageDrawable(drawable);
            activity.userGuideView.captureTipBitmap(
                activity.tipView, activity.tipOffsetX, activity.tipOffsetY, layoutResId);
            activity.userGuideView.setTargetView(target);
        }
    }

    static void removeFloatView(VmActivity activity) {
        if (activity.cursorView != null) {
            // Zeroing menuItemCount makes sendScaledEvent stop scaling coordinates.
            activity.menuItemCount = 0;
            activity.portraitMargin = 0;
            activity.scrollView.removeView(activity.cursorView);
            activity.cursorView = null;
        }
    }

    private boolean hideFabIfShown() {
        // Acts only in session mode 1 with an expanded, undragged fab. A true result means the
        // menu was closed.
        if (sessionMode == 1) {
            HwFab fab = fabButton;
            if (fab != null && fab.expanded && !fab.dragging) {
                closeFabMenu();
                refreshFloatingViews();
                return true;
            }
        }
        return false;
    }

    static void resetLayoutAfterRotation(VmActivity activity) {
        // The key bar stays only when pinned. The float menu stays open while the user guide is
        // shown.
        if (!activity.cursorController.isPinned()) {
            activity.gestureBridge.hideKeyBar();
        }
        if (activity.floatMenu != null && activity.floatMenu.isShowing() && !activity.isUserGuideShown()) {
            activity.floatMenu.setShowing(false);
        }
        // Recentres the toolbar at half the content height. For example, 1600 gives 800.
        activity.updateFloatingToolbarY(activity.contentLayout2.getHeight() / 2.0f);
        activity.scrollView.setScrollEnabled(false);
        activity.isLayoutPending = false;
    }

    /**
     * Arguments arrive shifted against the caller's names. appHandle gets windowHandle,
     * windowHandle gets appWindowsId, appState gets windowState, and actionType gets windowStyle.
     */
    static void updateRunningAppList(VmActivity activity, byte[] appData, int appHandle, int windowHandle,
                                   int appState, int actionType, byte[] iconData, byte[] maskData) {
        Log.i("VmAct", "Begin set running app list... windowStyle=" + actionType + ", appWindowState=" + appState);
        String appName = null;
        // A non-null name skips the style dispatch and goes straight to building an entry. A blank
        // name ends the call.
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
            // With no name, actionType selects the operation. Branches that do not return still
            // fall through to the icon block, where appName stays null.
            if (actionType == -3) {
                activity.uiHandler.post(new ExitPromptRunnable(activity));
                return;
            } else if (actionType == 1) {
                // Clears only the running apps; recentAppList is kept.
                activity.appList.clear();
                if (activity.appListListener != null) {
                    activity.appListListener.updateMenuData(activity.appList, activity.recentAppList);
                }
                VmService.runningApps.clear();
                return;
            } else if (actionType == 2) {
                if (activity.appListListener != null) {
                    activity.appListListener.updateMenuData(activity.appList, activity.recentAppList);
                }
                activity.isFirstLaunch = false;
                activity.appById.clear();
                Iterator<App> iterator2 = activity.appList.iterator();
                while (iterator2.hasNext()) {
                    App app = iterator2.next();
                    activity.appById.put(app.getAppinfo().getAppWindowsId(), app);
                }
                // Both lists are reversed together. appList and VmService.runningApps are cleared,
                // appended and reversed in step, so one index names the same App in both.
                Collections.reverse(activity.appList);
                Collections.reverse(VmService.runningApps);
            } else if (actionType == 3) {
                activity.updateAppWindowState(appHandle, windowHandle, appState);
            } else if (actionType == 4) {
                Log.i("VmAct", "Begin update app windows state! The app list size: " + activity.appList.size());
                if (activity.appList.size() != 0) {
                    for (int appIndex = 0; appIndex < activity.appList.size(); appIndex++) {
                        App app2 = activity.appList.get(appIndex);
                        AppModel appModel2 = app2.getAppinfo();
                        // Matches on both window id and handle, and only the first match is
                        // updated. The same index is then written in VmService.runningApps.
                        if (appModel2.getAppWindowsId() == windowHandle && appModel2.getWindowHandle() == appHandle) {
                            appModel2.setState(String.valueOf(appState));
                            app2.setAppinfo(appModel2);
                            activity.appList.set(appIndex, app2);
                            VmService.runningApps.set(appIndex, app2);
                            Log.i("VmAct", "updateAppWindowState windowstate: " + app2.getAppinfo().getState() +
                                    ", getAppWindowsId=" + app2.getAppinfo().getAppWindowsId());
                            break;
                        }
                    }
                }
            } else {
                Log.i("VmAct", "Unknow windows style value: " + actionType);
            }
        }
        // An entry is built only when icon data is present. Otherwise the lists stay unchanged.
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

            // During the first load, ids are recorded in appById. Afterwards, an id not seen in
            // that load marks the rail window active. appById is not extended after the first
            // load, so such an id stays unknown on later calls too.
            if (!activity.isFirstLaunch) {
                if (!activity.appById.containsKey(newApp.getAppinfo().getAppWindowsId())) {
                    SessionState.getInstance().setRailWindowActive(newApp.getAppinfo().getAppWindowsId());
                }
            } else {
                activity.appById.put(newApp.getAppinfo().getAppWindowsId(), newApp);
            }
            activity.appList.add(newApp);
            // Mode 0 is LOCK_MODE_UNLOCKED, so the drawer opens once an app exists.
            activity.drawerLayout.setDrawerLockMode(0);
            VmService.runningApps.add(newApp);

            if (activity.drawerLayout != null) {
                activity.appListListener.updateMenuData(activity.appList, activity.recentAppList);
            }
            Log.i("VmAct", "Running app list size: " + activity.appList.size());
        }
    }
}

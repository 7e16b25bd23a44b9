package com.huawei.ahdp.session;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ahdp.BaseAppCompatActivity;
import com.huawei.ahdp.control.DrawerFragment;
import com.huawei.ahdp.control.VmListManager;
import com.huawei.ahdp.control.popup.menu.PopupMenu;
import com.huawei.ahdp.core.R;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.service.SessionType;
import com.huawei.ahdp.session.floating.FloatButton;
import com.huawei.ahdp.session.floating.KeyEventListener;
import com.huawei.ahdp.session.floating.KeyboardBarController;
import com.huawei.ahdp.session.floating.LatencyIndicatorView;
import com.huawei.ahdp.session.gesture.GestureHandler;
import com.huawei.ahdp.session.gesture.PointerCaptureManager;
import com.huawei.ahdp.utils.BackgroundBlurHelper;
import com.huawei.ahdp.utils.CustomProgressDialog;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.NetworkStateReceiver;
import com.huawei.ahdp.utils.ScrollView2D;
import com.huawei.ahdp.utils.TimerHandler;
import com.huawei.ahdp.utils.UserGuideView;
import com.huawei.ahdp.utils.popup.KeyboardChangeListener;
import com.huawei.ahdp.wi.cs.App;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class VmActivity extends BaseAppCompatActivity
        implements TimerHandler.OnTimerListener, LibHDP.UiListener, LibHDP.CameraListener, LibHDP.CursorListener, LibHDP.WaterMaskListener, LibHDP.MountPathListener, LibHDP.ClipboardListener, LibHDP.PrinterListener, KeyEventListener.KeyEventCallback, EditTextView.TextInputListener, KeyboardChangeListener, FloatButton.FloatButtonListener, KeyboardBarController.KeyboardBarListener, CustomProgressDialog.CustomProgressListener, NetworkStateReceiver.NetworkChangeListener, KeyNameProvider, LibHDP.RemoteAppListener {

    public Bundle savedState = null;
    protected int sessionMode = 0;

    // Layouts
    private FrameLayout contentLayout2;
    private FrameLayout contentLayout;
    private LinearLayout floatMenuLayout;

    private SrFrameLayout screenFrame;

    private HdpSurfaceView hdpSurfaceView;
    PointerView bitmapView;

    private ScrollView2D scrollView;
    private UserGuideView userGuideView;
    private EditTextView editText;
    private ViewTreeObserver.OnPreDrawListener drawListener;
    DrawerLayout drawerLayout;
    RelativeLayout appDrawerPanel;
    ImageButton controlCenterButton;
    TextView statusLabel;
    View tipView;
    private int preOrientation;
    private int guideWidth;
    int guideHeight;
    private ExtendKeyBar cursorController;

    // Float bar
    FloatButton floatBar;
    KeyboardBarController floatMenu;
    LatencyIndicatorView floatSizeConfig;

    // App menu
    private AppMenuFragment appListListener;
    PopupMenu popupMenu;

    GestureHandler gestureHandler;
    private Handler handler;

    /**
     * Shared by all instances. scaleByDensity and the tip margins multiply by it.
     */
    private static float density;

    private boolean dualPanelMode;
    int fpsIntervalMs = 1000;
    float cursorScale;
    private boolean isInputFocused;

    private int circleMarginPx = 0;
    private float minScale = 1.0f;

    private boolean isHardwareKeyDown;

    private boolean isLayoutPending;

    private boolean drawerOpen;

    private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver();

    // app menu
    private boolean appListOpen = false;
    private List<App> appList = new ArrayList<App>();
    private List<App> recentAppList = new ArrayList<App>();

    private TimerHandler timerHandler;
    private TimerHandler delayTimerHandler = null;

    boolean dialogShowing;

    private boolean gestureOptimize;
    private boolean focusRequested;

    private PointerCaptureManager gestureController = null;

    private AlertDialog alertDialog;
    private boolean isReconnecting;

    private int defaultWidth = 480;

    // whether the user guide is still to be shown
    private boolean autoScroll = true;

    private int lastFrameTime;
    private int activePointerCount;

    private float drawerOffset;

    private boolean drawerOpenFlag;

    private boolean isDrawerBlinkOn;

    static String clipboardText;

    private boolean cursorModeOn;

    private int displayRotation;

    private int currentOrientation;

    private int connectState;

    private boolean autoLock;

    private boolean enableBgRun;

    private boolean controlCenterShown = false;
    private DrawerFragment controlCenterFragment = null;

    final void finishWithResult() {
        // 1002 is the one value of fpsIntervalMs that ends the VM session here. Every other value
        // returns result code 201 with the token and the UI style.
        if (fpsIntervalMs == 1002) {
            appListOpen = false;
            exitVm(false);
        } else {
            appListOpen = true;
            List<App> runningApps = VmService.runningApps;
            Intent intent = new Intent();
            intent.putExtra("token_id", VmListManager.getInstance(this).getToken());
            intent.putExtra("ui_style", sessionMode);
            this.setResult(201, intent);
            finish();
        }
    }

    /**
     * Show tips mask
     */
    public static void showTipGuide(final VmActivity vmActivity, int widthPixels, int heightPixels, int smallestWith, int mobileHeight, boolean landscape) {
        vmActivity.setupVmView(widthPixels, heightPixels, smallestWith, mobileHeight, landscape);
        if (vmActivity.shouldShowGuideView()) {
            // initFloatSphere leaves the float bar INVISIBLE while the guide is pending, and this
            // makes it visible again.
            if (vmActivity.floatBar != null) {
                vmActivity.floatBar.setVisibility(View.VISIBLE);
            }
            // A locked app clears autoScroll, so the guide is skipped now and on every later call.
            if (vmActivity.mApp.isLocked()) {
                vmActivity.autoScroll = false;
            }

            if (!vmActivity.autoScroll) {
                return;
            }

            if (!android.support.design.a.b_2.F() && !android.support.design.a.b_2.E(vmActivity)) {
                vmActivity.tipView = vmActivity.getLayoutInflater().inflate(R.layout.custom_tipview, null);
                vmActivity.userGuideView = vmActivity.findViewById(R.id.user_guide_view);
                int width;
                int height;
                // While reconnecting or with input focused, the measured size of contentLayout2 is
                // used. Otherwise the full screen size is used, except that dual panel mode takes
                // its width from contentLayout2.
                if (vmActivity.isReconnecting || vmActivity.isInputFocused) {
                    width = vmActivity.contentLayout2.getWidth();
                    height = vmActivity.contentLayout2.getHeight();
                } else {
                    if (vmActivity.dualPanelMode && vmActivity.contentLayout != null) {
                        width = vmActivity.contentLayout2.getWidth();
                    } else {
                        width = vmActivity.mFullScreenUtils.getScreenWidth();
                    }
                    height = vmActivity.mFullScreenUtils.getScreenHeight();
                }

                // The tip size is a fixed fraction of the area. Width 1920 gives 1920 * 15 / 32 =
                // 900, and height 1080 gives 1080 * 3 / 20 = 162. Multiplying before dividing
                // keeps integer truncation to the last step.
                vmActivity.lastFrameTime = width * 0xf / 0x20;
                vmActivity.activePointerCount = height * 0x3 / 0x14;
                vmActivity.userGuideView.initMask(vmActivity, width, height);

                ((ImageView) vmActivity.tipView.findViewById(R.id.tip_imageview))
                        .setImageDrawable(vmActivity.getResources().getDrawable(R.drawable.tip_float_btn));
                // Capture tip image, Draw guide view
                vmActivity.userGuideView.captureTipBitmap(vmActivity.tipView, vmActivity.lastFrameTime, vmActivity.activePointerCount, 0);
                vmActivity.userGuideView.setVisibility(View.VISIBLE);

                // Init touch status
                vmActivity.userGuideView.setTouchDismiss(false);
                vmActivity.userGuideView.setOnTouchListener(new SwallowTouchListener());

                // Float buttons stop taking clicks while the guide covers them.
                vmActivity.setFloatClickable(false);
                vmActivity.userGuideView.setTargetView(vmActivity.floatSizeConfig);

                vmActivity.floatMenuLayout = vmActivity.findViewById(R.id.tip_btn_layout);
                // The view must leave its parent before addView, which throws if the child already
                // has one. Adding it again also puts it last, so it draws above the other children
                // with the new params.
                vmActivity.contentLayout2.removeView(vmActivity.floatMenuLayout);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(vmActivity.lastFrameTime, vmActivity.activePointerCount);
                int dpi = (int) (density * 40);

                params.bottomMargin = dpi;
                params.gravity = 0x51;
                vmActivity.contentLayout2.addView(vmActivity.floatMenuLayout, params);
                vmActivity.controlCenterButton = vmActivity.findViewById(R.id.tip_image_button);
                vmActivity.controlCenterButton.setImageResource(R.drawable.tip_i_know);

                vmActivity.statusLabel = vmActivity.findViewById(R.id.tip_one_more_time);
                vmActivity.statusLabel.getPaint().setFlags(8);
                vmActivity.statusLabel.getPaint().setAntiAlias(true);
                vmActivity.statusLabel.setText(R.string.close_directly);

                vmActivity.floatMenuLayout.setVisibility(View.VISIBLE);
                vmActivity.controlCenterButton.setVisibility(View.VISIBLE);
                vmActivity.statusLabel.setVisibility(View.VISIBLE);
                vmActivity.guideHeight = 230;
                vmActivity.controlCenterButton.setOnTouchListener(new TipGuideTouchListener(vmActivity));
                vmActivity.statusLabel.setOnClickListener(new TipGuideClickListener(vmActivity));

                vmActivity.updateGestureMode();
            } else {
                vmActivity.tipView = vmActivity.getLayoutInflater().inflate(R.layout.custom_tipview, null);
                vmActivity.userGuideView = vmActivity.findViewById(R.id.user_guide_view);
                int width;
                int height;
                if (vmActivity.isReconnecting || vmActivity.isInputFocused) {
                    width = vmActivity.contentLayout2.getWidth();
                    height = vmActivity.contentLayout2.getHeight();
                } else {
                    if (vmActivity.dualPanelMode && vmActivity.contentLayout != null) {
                        width = vmActivity.contentLayout2.getWidth();
                    } else {
                        width = vmActivity.mFullScreenUtils.getScreenWidth();
                    }
                    height = vmActivity.mFullScreenUtils.getScreenHeight();
                }

                vmActivity.lastFrameTime = width * 0xf / 0x20;
                vmActivity.activePointerCount = height * 0x3 / 0x14;
                vmActivity.userGuideView.initMask(vmActivity, width, height);

                ((ImageView) vmActivity.tipView.findViewById(R.id.tip_imageview))
                        .setImageDrawable(vmActivity.getResources().getDrawable(R.drawable.tip_float_btn_pc));
                // Capture tip image, Draw guide view
                vmActivity.userGuideView.captureTipBitmap(vmActivity.tipView, vmActivity.lastFrameTime, vmActivity.activePointerCount, 0);
                vmActivity.userGuideView.setVisibility(View.VISIBLE);

                // Init touch status
                vmActivity.userGuideView.setTouchDismiss(false);
                vmActivity.userGuideView.setOnTouchListener(new DisabledTouchListener());

                vmActivity.setFloatClickable(false);
                vmActivity.userGuideView.setTargetView(vmActivity.floatSizeConfig);

                vmActivity.floatMenuLayout = vmActivity.findViewById(R.id.tip_btn_layout);
                vmActivity.contentLayout2.removeView(vmActivity.floatMenuLayout);
                // This layout is a fraction of the tip size. With the 900 x 162 tip it is
                // (int)(900 * 0.31) = 279 wide and (int)(162 * 0.7) = 113 high.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (vmActivity.lastFrameTime * 0.31), (int) (vmActivity.activePointerCount * 0.7));
                int dpi = (int) (density * 100);
                params.bottomMargin = dpi;
                params.gravity = 0x51;
                vmActivity.contentLayout2.addView(vmActivity.floatMenuLayout, params);
                vmActivity.floatMenuLayout.setVisibility(View.VISIBLE);
                vmActivity.controlCenterButton = vmActivity.findViewById(R.id.tip_image_button);
                vmActivity.controlCenterButton.setImageResource(R.drawable.tip_all_know_pc);

                vmActivity.controlCenterButton.setVisibility(View.VISIBLE);
                vmActivity.controlCenterButton.setOnClickListener(new ExitOnClickListener(vmActivity));
                vmActivity.statusLabel = vmActivity.findViewById(R.id.tip_one_more_time);
                vmActivity.statusLabel.setVisibility(View.GONE);

                vmActivity.updateGestureMode();
            }
            // Clearing autoScroll makes the guide show at most once for this activity instance.
            vmActivity.autoScroll = false;
        }
    }

    /**
     * Init app menu list
     */
    private void initAppMenu() {
        Log.v("VmAct", "initAppMenu begin.");
        // The fragment is created once and keeps the savedState arguments. Its callback is
        // replaced on every call.
        if (appListListener == null) {
            appListListener = new AppMenuFragment();
            appListListener.setArguments(savedState);
        }

        appListListener.setListener(new AppMenuFragment.MenuCallback() {
            @Override
            public void onSuspensionSphere(int item) {
                VmActivity.this.switchToolPanel(item);
            }

            @Override
            public void onCheckMouse(boolean flag) {
                if (flag) {
                    int maxdim = Math.max(mFullScreenUtils.getScreenWidth(), mFullScreenUtils.getScreenHeight());
                    defaultWidth = maxdim;
                    // The default width becomes a tenth of the longer screen side, truncated. A
                    // side of 2340 gives 234. When flag is false, defaultWidth is left as it was.
                    defaultWidth = (defaultWidth * 120) / 1200;
                    Log.i("VmAct", "local cursor is open,use defaultWidth");
                }
            }

            @Override
            public void onRecentApps() {
                if (hdpSurfaceView != null) {
                    hdpSurfaceView.stopDragging();
                }
            }
        });

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.menu_content, appListListener);
        ft.addToBackStack(null);
        ft.commit();

        drawerLayout = (DrawerLayout) findViewById(R.id.menu_drawer);

        // With no apps, the drawer cannot be opened by swipe.
        drawerLayout.setDrawerLockMode(appList.isEmpty() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);

        appDrawerPanel = (RelativeLayout) findViewById(R.id.menu_content);
        // The listener is created only once, so the instance removed in onDrawerSlide is the same
        // one that was added.
        if (drawListener == null) {
            drawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The blur is redrawn on each frame only while the drawer is moving or open
                    // and there are apps. Returning true lets the frame draw.
                    if (hdpSurfaceView != null && isDrawerBlinkOn && !appList.isEmpty()) {
                        Bitmap bitmap = hdpSurfaceView.captureBitmap();
                        BackgroundBlurHelper.getInstance(VmActivity.this).applyBlurBackground(bitmap, appDrawerPanel, drawerOffset, true);
                    }
                    return true;
                }
            };
        }

        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View v, float offset) {
                drawerOffset = offset;
                isDrawerBlinkOn = true;
                // drawerOpenFlag makes the pre-draw listener get added once when the drawer starts
                // to open and removed once when it is fully closed, whatever the number of slide
                // events.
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
                if (hdpSurfaceView != null) {
                    hdpSurfaceView.stopDragging();
                }

                if (appListListener != null) {
                    appListListener.updateMenuData(appList, recentAppList);
                }

                drawerOpen = true;
                // The drawer work runs on its own thread rather than the UI thread.
                Thread t = new Thread(drawerRunnable);
                t.start();

                updateGestureMode();
                screenFrame.addFlags(8);
                bitmapView.addFlags(32);
            }

            @Override
            public void onDrawerClosed(View view) {
                scrollView.scrollEnabled = false;
                drawerOpen = false;
                // Clearing this stops the blur in the pre-draw listener. Capture is then requested
                // again, subject to the checks in updateCaptureMode.
                isDrawerBlinkOn = false;
                updateCaptureMode();
                screenFrame.removeFlags(8);
                bitmapView.removeFlags(32);
            }
        });
    }

    private void updateCaptureMode() {
        // Capture is not requested while the cursor controller is pinned or the soft keyboard is
        // up, because hideSoftKeyboard returns true exactly then. Capture is also skipped when
        // b_2.E holds and sessionMode is 1.
        if (cursorController.isPinned() || hideSoftKeyboard() || (android.support.design.a.b_2.E(this) && sessionMode == 1)) {
            Log.v("VmAct", "Not need change to capture!");
        } else if (gestureController != null) {
            gestureController.requestCapture();
        }
    }

    /**
     * This returns early without a float bar. Menu items are skipped when there is no menu.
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
            floatMenu.getItems().get(i).button.setClickable(flag);
        }
    }

    /**
     * Init float sphere button
     */
    private void initFloatSphere() {
        Log.i("VmAct", "Begin initlize suspension sphere tool.");
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        // The shorter display side is the base for every float control size. For example, 1080
        // becomes 648 under the 0.6 factor.
        int minSize = Math.min(point.x, point.y);

        if ((android.support.design.a.b_2.E(this) && !android.support.design.a.b_2.F()) || android.support.design.a.b_2.D(this)) {
            minSize = (int) (minSize * 0.6);
        }

        // Detect pad PC mode through the platform's HwPCUtils
        boolean padPcModeEnabled;
        try {
            Class<?> pcUtilsClass = Class.forName("android.util.HwPCUtils");
            // enabledInPad is called as a static method, so the receiver passed to invoke is
            // ignored. Any reflection failure counts as not being in pad PC mode.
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
        if (padPcModeEnabled) {
            minSize = (int) (minSize * 0.9);
            floatSizeConfig = new LatencyIndicatorView(this, (int) (minSize * 0.8));
        } else {
            floatSizeConfig = new LatencyIndicatorView(this, minSize);
        }

        floatSizeConfig = new LatencyIndicatorView(this, minSize);
        if (dualPanelMode) {
            FloatButton.FloatButtonBuilder builder = new FloatButton.FloatButtonBuilder(this, minSize, circleMarginPx * 2);
            builder.setView(floatSizeConfig);
            builder.setGravity(Gravity.LEFT);
            floatBar = builder.build();
        } else {
            FloatButton.FloatButtonBuilder builder = new FloatButton.FloatButtonBuilder(this, minSize, 0);
            builder.setView(floatSizeConfig);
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
                // Events whose source contains all bits of 8194 set flag 4 on both views. Any
                // other source clears flag 4 and sets flag 8 on the bitmap view. Returning false
                // lets the float bar still handle the event.
                if ((event.getSource() & 8194) == 8194) {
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

        if (shouldShowGuideView()) {
            floatBar.setVisibility(View.INVISIBLE);
        }

        KeyEventListener.FloatMenuBuilder menuBuilder = new KeyEventListener.FloatMenuBuilder(this, minSize);
        menuBuilder.setBackground(getResources().getDrawable(R.drawable.float_back));
        // Dimensions are scaled against a 1200 px reference side. A 24 px dimension with minSize
        // 1080 gives 24 * 1080 / 1200 = 21.
        int padding = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin) * minSize / 1200;
        int size = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size) * minSize / 1200;
        android.widget.FrameLayout.LayoutParams contentParams = new android.widget.FrameLayout.LayoutParams(-1, -1);
        contentParams.setMargins(padding, padding, padding, padding);
        menuBuilder.setContentParams(contentParams);
        menuBuilder.setContentParams(new android.widget.FrameLayout.LayoutParams(size, size));
        ImageView kbItem = new ImageView(this);
        ImageView touchItem = new ImageView(this);
        ImageView settingItem = new ImageView(this);
        ImageView disconnectItem = new ImageView(this);
        ImageView netItem = new ImageView(this);
        ImageView appItem = new ImageView(this);

        if (android.support.design.a.b_2.A(this) && (android.support.design.a.b_2.E(this) || android.support.design.a.b_2.G(this))) {
            kbItem.setImageResource(R.drawable.float_kb_disable);
        } else {
            kbItem.setImageResource(R.drawable.float_kb);
        }

        if (cursorModeOn) {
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
                if ((event.getSource() & 8194) == 8194) {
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
        for (View view : new View[] { kbItem, touchItem, settingItem, disconnectItem, netItem, appItem }) {
            view.setOnHoverListener(hoverListener);
            view.setOnTouchListener(touchLis);
        }

        // menuBuilder is reused. Each addItem followed by build yields one button, and the order
        // of the addButton calls sets the order of the menu.
        KeyboardBarController.KeyboardBarBuilder builder = new KeyboardBarController.KeyboardBarBuilder(this, minSize);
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
        // The app item is added only for session type 2.
        if (SessionType.getSessionType() == 2) {
            menuBuilder.addItem(appItem, R.id.float_menu_sbc_app, this, minSize);
            builder.addButton(menuBuilder.build());
            builder.setFloatBar(floatBar);
            floatMenu = builder.build();
        } else {
            builder.setFloatBar(floatBar);
            floatMenu = builder.build();
        }

        floatMenu.setPcMode(android.support.design.a.b_2.E(this));
        floatMenu.setNavBarHeight(mFullScreenUtils.getScreenHeight());
        floatMenu.setRotationAngles(90, 270);
        floatMenu.setListener(this);
    }

    /**
     * Pointer capture is released whenever an overlay such as the guide, the drawer or the control
     * center takes over the screen.
     */
    final void updateGestureMode() {
        if (gestureController != null) {
            gestureController.releaseCapture();
        }
    }

    static float filterAxisValue(MotionEvent motionEvent, InputDevice inputDevice, int deviceId, int recycleCounter) {
        // The value passed as deviceId picks both the axis that is read and its range.
        InputDevice.MotionRange motionRange = inputDevice.getMotionRange(deviceId, motionEvent.getSource());
        if (motionRange != null) {
            float flat = motionRange.getFlat();
            float axisValue = 0;
            if (recycleCounter < 0) {
                axisValue = motionEvent.getAxisValue(deviceId);
            } else {
                axisValue = motionEvent.getHistoricalAxisValue(deviceId, recycleCounter);
            }

            // Values inside the flat band, and axes with no motion range, read as 0. A negative
            // recycleCounter reads the current sample, otherwise it reads that historical sample.
            if (Math.abs(axisValue) > flat) {
                return axisValue;
            }
        }
        return 0;
    }

    static float scaleByDensity(float size) {
        return size * density;
    }

    final void switchToolPanel(int panelType) {
        // 0 toggles the touch pad and then re-checks capture, 1 opens the keyboard, and 2 shows
        // the control center. Other values do nothing.
        if (panelType == 0) {
            closeSuspensionSphere();
            toggleTouchPadMode();
            updateCaptureMode();
        } else if (panelType == 1) {
            closeSuspensionSphere();
            changeSystemKeyboard(false);
        } else if (panelType == 2) {
            closeSuspensionSphere();
            // The control center fragment is created once. Later calls only resize it.
            if (controlCenterFragment == null) {
                controlCenterFragment = new DrawerFragment();
                android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fl_bottom_layout, controlCenterFragment);
                fragmentTransaction.commit();
            } else {
                controlCenterFragment.updateDrawerLayoutSize();
            }

            // The default animation slides up from one view height below. The slide in from the
            // right is used only in landscape when b_2.H is false. Both run for 500 ms.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(500);
            TranslateAnimation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            animation2.setDuration(500);
            if (android.support.design.a.b_2.H(this) || currentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                animation2 = animation;
            }
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.control_center_layout);
            layout.startAnimation(animation2);
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new ToolbarClickListener(this));

            controlCenterFragment.setListener(new ControlCmdListener(this));
            layout.setOnHoverListener(new WindowHoverListener2(this));
            updateGestureMode();
            controlCenterShown = true;
            VmListManager.getInstance(this).startRefreshVmList(mSessionId);
        }
    }

    private boolean hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getWindow().getDecorView();
        // The token comes from the editText if it holds input, otherwise from the scrollView if
        // only that holds it, otherwise from the decor view.
        if (!imm.isActive(view) && imm.isActive(this.scrollView)) {
            view = this.scrollView;
        }
        if (imm.isActive(this.editText)) {
            view = this.editText;
        }
        // hideSoftInputFromWindow returns true only when it actually hid a keyboard, and
        // showSoftInput puts it straight back, so this call reports whether the soft keyboard is
        // up while leaving it as it was.
        isLayoutPending = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (isLayoutPending) {
            imm.showSoftInput(view, 0);
        }
        return isLayoutPending;
    }

}

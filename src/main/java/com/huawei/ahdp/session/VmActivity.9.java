package com.huawei.ahdp.session;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.ahdp.BaseAppCompatActivity;
import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.session.floating.FloatButton;
import com.huawei.ahdp.session.floating.KeyEventDispatcher;
import com.huawei.ahdp.session.floating.KeyboardBarController;
import com.huawei.ahdp.settings.ExtendKeySettings;
import com.huawei.ahdp.utils.CustomProgressDialog;
import com.huawei.ahdp.utils.NotchUtils;
import com.huawei.ahdp.utils.NetworkStateReceiver;
import com.huawei.ahdp.utils.ScrollView2D;
import com.huawei.ahdp.utils.TimerHandler;
import com.huawei.ahdp.utils.UserGuideView;
import com.huawei.ahdp.utils.popup.KeyboardChangeListener;
import com.huawei.ahdp.wi.cs.App;

import vendor.print.job.PrintJobInfo;
import java.util.ArrayList;
import java.util.List;

public class VmActivity extends BaseAppCompatActivity implements TimerHandler.OnTimerListener,
    LibHDP.UiListener, LibHDP.CameraListener, LibHDP.CursorListener, LibHDP.WaterMaskListener,
    LibHDP.MountPathListener, LibHDP.ClipboardListener, LibHDP.PrinterListener,
    KeyEventDispatcher.KeyEventCallback, EditTextView.TextInputListener, KeyboardChangeListener,
    FloatButton.FloatButtonListener, KeyboardBarController.BarListener,
    CustomProgressDialog.CustomProgressListener,
    NetworkStateReceiver.NetworkChangeListener, KeyNameProvider, LibHDP.RemoteAppListener {

  public Bundle savedState = null;
  protected boolean sessionReady;
  int connectionState = 0;

  FloatButton floatBar;
  KeyboardBarController floatMenu;
  KeyboardMapper keyboardMapper;
  PointerView bitmapView;

  protected int sessionMode = 0;
  private EditTextView editText;


  private SrFrameLayout screenFrame;

  private HdpSurfaceView cursorView;
  private PrintJobInfo mouseEventSink;
  private FrameLayout contentLayout2;
  private FrameLayout overlayFrame;
  private ExtendKeyBar cursorController;
  private boolean isLayoutPending;
  private int keyboardHeight;
  private boolean autoScroll = true;
  private ScrollView2D scrollView;
  private float baseScale = 1.0f;
  private float minScale = 1.0f;
  private float maxScale = 1.0f;
  private boolean serverGestureEnabled;
  private boolean cameraFullScreen;
  private boolean dialogShowing;
  private boolean isLayerReady;
  private UserGuideView userGuideView;
  private CustomProgressDialog progressDialog;
  private AlertDialog alertDialog;
  private int displayRotation;
  private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver();
  private List<App> appList = new ArrayList<>();
  private int circleMarginPx = 0;

  boolean allAppsChecked = false;
  private float accumScrollY = 0.0f;
  private int connectState;


  private class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      // This condition must stay the exact inverse of the one in onScale and match onScaleEnd.
      // Scrolling is disabled here and re-enabled only in onScaleEnd, so a mismatch would leave
      // scrolling off. Returning false makes the detector ignore the rest of the gesture.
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
      // The new zoom is clamped to minScale..maxScale. Because both start at 1.0, pinching has no
      // effect until those bounds are widened.
      baseScale = Math.max(minScale, Math.min(detector.getScaleFactor() * baseScale, maxScale));
      if (cursorView != null) {
        cursorView.setZoom(baseScale);
      }
      bitmapView.setZoom(baseScale);
      // Touch coordinates are scaled by the inverse of the zoom, so at 2x zoom the mapper gets
      // 0.5.
      keyboardMapper.setScaleFactor(1.0f / baseScale);

      // Keeps the content point under the pinch focus fixed. With focusX 100, oldScale 1.0 and
      // baseScale 1.5, newScrollX is 150, so the view scrolls right by 50.
      float newScrollX = detector.getFocusX() / oldScale * baseScale;
      float newScrollY = detector.getFocusY() / oldScale * baseScale;

      float deltaScrollX = newScrollX - detector.getFocusX();
      float deltaScrollY = newScrollY - detector.getFocusY();

      // When zoom is at least 1.0 and the view sits at the origin, it scrolls by a fixed (2, 2)
      // instead of the focus delta.
      if (baseScale >= 1.0f && scrollView.getScrollX() == 0 && scrollView.getScrollY() == 0) {
        scrollView.scrollBy(2, 2);
      } else {
        // Adding 0.5 before the cast rounds positive deltas to the nearest pixel. Negative deltas
        // are truncated toward zero.
        scrollView.scrollBy((int) (deltaScrollX + 0.5f), (int) (deltaScrollY + 0.5f));
      }
      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      if (!serverGestureEnabled || !cameraFullScreen) {
        scrollView.setScrollEnabled(true);
      }
    }
  }


  private class OrientationListener extends OrientationEventListener {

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
      if (orientation == ORIENTATION_UNKNOWN) {
        return;
      }
      // Readings in the gaps between these ranges change nothing, which gives hysteresis near the
      // boundaries. Only the two landscape ranges ever request an orientation.
      if ((orientation > 350) || (orientation < 10)) {
        // taken as orientation portrait
      } else if (orientation > 60 && orientation < 120) {
        if (!android.support.design.a.b_2.E(VmActivity.this)) {
          // isLandscape starts false, so the first reading in this range requests nothing. The
          // request is made only when switching from the other landscape side, which avoids
          // repeating it on every sensor event.
          if (isLandscape) {
            VmActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            if (isLayoutPending) {
              hideSystemKeyboard();
            }
          }
        }
        // The flag is updated even when the check above skips the request.
        isLandscape = false;
      } else if ((orientation > 150) && (orientation < 210)) {
        // taken as orientation portrait reverse
      } else if (orientation > 240 && orientation < 300) {
        if (!android.support.design.a.b_2.E(VmActivity.this)) {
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


  private class KeyBarListener implements ExtendKeyBar.ExtendKeyBarListener {

    public boolean keyToggled = false;

    public KeyBarListener() {
    }

    @Override
    public void onKeyAction(int keyCode, boolean press) {
      switch (keyCode) {
        case 0:
          if (press) {
            // Modifier keys send 5 on press and 6 on release, so they can be held across other
            // keys. keyToggled keeps only the last press state and is shared by all modifiers.
            keyboardMapper.sendKey(KeyEvent.KEYCODE_ALT_LEFT, 5);
          } else {
            keyboardMapper.sendKey(KeyEvent.KEYCODE_ALT_LEFT, 6);
          }
          keyToggled = press;
          break;
        case 1:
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
          keyboardMapper.sendAltTab();
          break;
        case 5:
          keyboardMapper.sendCtrlEscape();
          break;
        case 6:
          keyboardMapper.sendCtrlShiftEscape();
          break;
        case 7:
          keyboardMapper.sendCtrlC();
          break;
        case 8:
          SessionState.getInstance().processCtrlAltDel();
          break;
        case 9:
          keyboardMapper.sendCtrlV();
          break;
        case 10:
          keyboardMapper.tapKey(KeyEvent.KEYCODE_ESCAPE);
          flushPendingInput(VmActivity.this);
          break;
        // Android's F1..F12 key codes are consecutive, so slot 11 maps to F1 and slot 22 maps to
        // F12.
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
          flushPendingInput(VmActivity.this);
          break;
        case 23:
          keyboardMapper.tapKey(KeyEvent.KEYCODE_TAB);
          flushPendingInput(VmActivity.this);
          break;
        case 24:
          keyboardMapper.sendCtrlZ();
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
          keyboardMapper.sendCtrlS();
          break;
        case 33:
          keyboardMapper.pressCtrlShift();
          break;
        case 34:
          keyboardMapper.sendCtrlSpace();
          break;
        case 36:
          if (press) {
            keyboardMapper.sendKey(KeyEvent.KEYCODE_META_LEFT, 5);
            flushPendingInput(VmActivity.this);
          } else {
            keyboardMapper.sendKey(KeyEvent.KEYCODE_META_LEFT, 6);
          }
          keyToggled = press;
          break;
        // Codes not listed, including 35, are ignored.
        default:
          break;
      }
    }

    public void hideKeyBar() {
      cursorController.setVisibility(View.GONE);
    }

    /**
     * Moves the key bar back to the bottom of the screen once the soft keyboard is gone.
     */
    public void resetKeyBarPosition() {
      if (android.support.design.a.b_2.E(VmActivity.this)) {
        return;
      }
      // isLayerReady is true only while the bar is placed above the keyboard by showKeyBar.
      isLayerReady = false;
      int screenHeight = mFullScreenUtils.getScreenHeight();
      if (sessionMode == 0) {
        updateFloatingToolbarY(screenHeight / 2f);
        if (floatMenu != null && floatMenu.isExpanded() && !isUserGuideShown()) {
          floatMenu.setExpanded(false);
        }
      }
      int notchHeight = NotchUtils.getNotchHeight(VmActivity.this);
      // 44 dp is converted to pixels and used as the key bar height; at density 3.0 that gives 132
      // px.
      int cut_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
          getResources().getDisplayMetrics()); //dp
      ViewGroup.LayoutParams lp = screenFrame.getLayoutParams();
      lp.height = contentLayout2.getHeight();
      // A pinned bar stays visible, so the session frame is shortened by the bar height to keep it
      // from covering content.
      if (cursorController.isPinned()) {
        lp.height -= cut_width;
      }
      screenFrame.setLayoutParams(lp);
      // The circle margin is subtracted only in portrait.
      int temp = getResources().getConfiguration().orientation
          == Configuration.ORIENTATION_PORTRAIT ? circleMarginPx : 0;
      int translationY = mFullScreenUtils.getDisplayHeight() - cut_width - notchHeight - temp;
      cursorController.setTranslationY(translationY);
    }

    /**
     * Shows the key bar right above the soft keyboard.
     */
    public void showKeyBar() {

      if (android.support.design.a.b_2.E(VmActivity.this)) {
        return;
      }
      // A keyboard height below 100 leaves the bar and frame unchanged.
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
        temp = circleMarginPx;
      }
      // The bar sits directly above the keyboard. For example, a screen of 2400 with keyboard 900,
      // bar 132, notch 80 and no margin gives 1288.
      int translationY = cursorControllerHeight - keyboardHeight - cut_width - notchHeight
          - temp;
      cursorController.setTranslationY(translationY);
      cursorController.setVisibility(View.VISIBLE);
      ViewGroup.LayoutParams lp = screenFrame.getLayoutParams();
      // The frame ends where the bar begins, so the keyboard and bar never overlap the session
      // area.
      lp.height = translationY;
      screenFrame.setLayoutParams(lp);
      if (sessionMode == 0) {
        if (floatMenu != null && floatMenu.isExpanded() && !isUserGuideShown()) {
          floatMenu.setExpanded(false);
        }
        // This centers the float toolbar vertically in the area left above the bar.
        updateFloatingToolbarY((translationY / 2f) - (floatBar.getHeight() / 2f));
      }
    }


    /**
     * Called when the pin button of the key bar is toggled.
     */
    @Override
    public void onPinChanged(boolean isChecked) {
      // The bar is hidden and the full frame height restored only when unpinning and
      // hideSoftKeyboard() returns false.
      if (!android.support.design.a.b_2.E(VmActivity.this) && !isChecked && !hideSoftKeyboard()) {
        hideKeyBar();
        ViewGroup.LayoutParams lp2 = screenFrame.getLayoutParams();
        lp2.height = contentLayout2.getHeight();
        screenFrame.setLayoutParams(lp2);
        updateCaptureMode();
      }
    }

    @Override
    public void onPinToggleRequested() {
      hideSystemKeyboard();
      allAppsChecked = true;
      Intent intent = new Intent(VmActivity.this, ExtendKeySettings.class);
      // REORDER_TO_FRONT brings an existing settings activity forward instead of stacking a new
      // one. Its result comes back with request code 1.
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivityForResult(intent, 1);
    }
  }



}

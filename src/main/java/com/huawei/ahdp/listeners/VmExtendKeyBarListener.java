/*
 * Handles the extended key bar of the VM window. It maps bar button indices to keys or shortcuts
 * sent through the window's KeyboardMapper. It also places the bar and resizes the content layout
 * when the bar is pinned, unpinned or shown above the soft keyboard. In PC cast mode each layout
 * method returns without changes. VmTextInputListener reads modifierDown to choose how typed
 * characters are sent.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.session.ExtendKeyBar;
import com.huawei.ahdp.session.SrFrameLayout;
import com.huawei.ahdp.session.VmWindow;
import com.huawei.ahdp.settings.ExtendKeySettings;
import com.huawei.ahdp.utils.NotchUtils;
import com.huawei.ahdp.utils.fullscreen.FullScreenUtils;

import android.support.design.animation.DeviceIdUtils;

public class VmExtendKeyBarListener implements ExtendKeyBar.ExtendKeyBarListener
{
    private final VmWindow vmWindow;
    private final KeyboardMapper keyboardMapper;

    private final FullScreenUtils fullScreenUtils;

    /**
     * Holds only the most recent modifier press or release, so releasing one modifier clears it
     * even while another is still held.
     */
    private boolean modifierDown = false;

    public VmExtendKeyBarListener(Activity activity)
    {
        vmWindow = (VmWindow)activity;
        fullScreenUtils = new FullScreenUtils(activity);
        keyboardMapper = vmWindow.getKeyboardMapper();
    }

    /**
     * Unpinning while the system keyboard is hidden hides the bar, gives the content layout the
     * full session-root height back and restores capture mode. Pinning changes nothing here.
     */
    @Override
    public void onPinChanged(boolean pinned)
    {
        // When DeviceIdUtils.isPcCastModeEnabled(vmWindow) is true, the layout is left untouched.
        if (DeviceIdUtils.isPcCastModeEnabled(vmWindow))
        {
            return;
        }

        if (!pinned && !vmWindow.isSystemKeyboardShown())
        {
            /*恢复canvas高度*/
            hideKeyBar();

            // The existing params are changed and set again so the content layout picks up the new
            // height.
            ViewGroup.LayoutParams params = vmWindow.getContentLayout().getLayoutParams();
            params.height = vmWindow.getSessionViewRoot().getHeight();

            SrFrameLayout contentVg = vmWindow.getContentLayout();
            contentVg.setLayoutParams(params);
            vmWindow.setContentLayout(contentVg);

            vmWindow.restoreCaptureMode();
        }
    }

    /**
     * Indices 0, 2, 3 and 36 are held modifiers (Alt, Shift, Ctrl, Win) that send action 5 on
     * press and 6 on release and update modifierDown. Every other handled index sends a tap or a
     * fixed shortcut whatever down is. Index 35, negative indices and indices above 36 do nothing.
     */
    @Override
    public void onKeyAction(int keyIndex, boolean down)
    {
        switch (keyIndex)
        {
            case 0:
            {
                if (down)
                {
                    keyboardMapper.sendKey(KeyEvent.KEYCODE_ALT_LEFT, 5);
                }
                else
                {
                    keyboardMapper.sendKey(KeyEvent.KEYCODE_ALT_LEFT, 6);
                }
                modifierDown = down;
            }
            break;
            case 1:
            {
                // Tap-style keys here refresh the control center afterwards; the held Alt, Shift
                // and Ctrl buttons do not.
                keyboardMapper.tapKey(KeyEvent.KEYCODE_META_LEFT);
                vmWindow.refreshControlCenter();
            }
            break;
            case 2:
            {
                if (down)
                {
                    keyboardMapper.sendKey(KeyEvent.KEYCODE_SHIFT_LEFT, 5);
                }
                else
                {
                    keyboardMapper.sendKey(KeyEvent.KEYCODE_SHIFT_LEFT, 6);
                }
                modifierDown = down;
            }
            break;
            case 3:
            {
                if (down)
                {
                    keyboardMapper.sendKey(KeyEvent.KEYCODE_CTRL_LEFT, 5);
                }
                else
                {
                    keyboardMapper.sendKey(KeyEvent.KEYCODE_CTRL_LEFT, 6);
                }
                modifierDown = down;
            }
            break;
            case 4:
            {
                keyboardMapper.sendCtrlC();
            }
            break;
            case 5:
            {
                keyboardMapper.sendCtrlV();
            }
            break;
            case 6:
            {
                keyboardMapper.sendCtrlZ();
            }
            break;
            case 7:
            {
                keyboardMapper.sendCtrlS();
            }
            break;
            case 8:
            {
                // Ctrl+Alt+Del goes through SessionState instead of the keyboard mapper.
                SessionState.getInstance().processCtrlAltDel();
            }
            break;
            case 9:
            {
                /**
                 * 按键映射：修改Esc键 function key
                 */
                keyboardMapper.sendCtrlEscape();
            }
            break;
            case 10:
                keyboardMapper.tapKey(KeyEvent.KEYCODE_ESCAPE);
                vmWindow.refreshControlCenter();
                break;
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
            {
                // Indices 11 to 22 map in order to F1 to F12: index 14 gives KEYCODE_F1 + 3, which
                // is F4.
                keyboardMapper.tapKey(KeyEvent.KEYCODE_F1 + (keyIndex - 11));
                vmWindow.refreshControlCenter();
            }
            break;
            case 23:
            {
                keyboardMapper.tapKey(KeyEvent.KEYCODE_TAB);
                vmWindow.refreshControlCenter();
            }
            break;
            case 24:
            {
                /**
                 * 设置Alt+Tab（任务切换）key
                 */
                keyboardMapper.sendAltTab();
            }
            break;
            case 25:
            {
                /* Home */
                keyboardMapper.tapKey(KeyEvent.KEYCODE_MOVE_HOME);
            }
            break;
            case 26:
                keyboardMapper.tapKey(KeyEvent.KEYCODE_PAGE_DOWN);
                break;
            case 27:
                keyboardMapper.tapKey(KeyEvent.KEYCODE_PAGE_UP);
                break;
            case 28:
            {
                /* Up*/
                keyboardMapper.tapKey(KeyEvent.KEYCODE_DPAD_UP);
            }
            break;
            case 29:
            {
                /**
                 * Down
                 */
                keyboardMapper.tapKey(KeyEvent.KEYCODE_DPAD_DOWN);
            }
            break;
            case 30:
            {
                keyboardMapper.tapKey(KeyEvent.KEYCODE_DPAD_LEFT);
            }
            break;
            case 31:
            {
                keyboardMapper.tapKey(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            break;
            case 32:
            {
                keyboardMapper.sendCtrlSpace();
            }
            break;
            case 33:
            {
                keyboardMapper.pressCtrlShift();
            }
            break;
            case 34:
            {
                keyboardMapper.sendCtrlShiftEscape();
            }
            break;
            case 36:
            {
                /* Win
                 * 粘滞键：点击一次键生效，再次点击恢复原状
                 */
                if (down)
                {
                    // Win refreshes the control center only on press.
                    keyboardMapper.sendKey(KeyEvent.KEYCODE_META_LEFT, 5);
                    vmWindow.refreshControlCenter();
                }
                else
                {
                    keyboardMapper.sendKey(KeyEvent.KEYCODE_META_LEFT, 6);
                }
                modifierDown = down;
            }
            break;
            default:
            {

            }
            // Unknown indices return here; since nothing follows the switch this acts like break.
            return;
        }
    }

    /**
     * Only hides the view; the callers adjust the content height themselves.
     */
    public void hideKeyBar()
    {
        ExtendKeyBar remoteKeyView = vmWindow.getExtendKeyBar();
        remoteKeyView.setVisibility(View.GONE);
    }

    // 设置SessionPanel位置
    public void updateKeyBarLayout()
    {
        if (DeviceIdUtils.isPcCastModeEnabled(vmWindow))
        {
            return;
        }

        int statusH = NotchUtils.getNotchHeight(vmWindow);
        // The bar is 44 dp tall, converted to pixels with the current display density.
        int extendH = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, vmWindow.getResources().getDisplayMetrics());
        int keyBottom = extendH;

        ViewGroup.LayoutParams params = vmWindow.getContentLayout().getLayoutParams();
        // The content fills the session root, less the bar height when the bar is pinned, so the
        // bar does not overlap it.
        params.height = vmWindow.getSessionViewRoot().getHeight();
        if (vmWindow.getExtendKeyBar().isPinned())
        {
            params.height -= extendH;
        }

        SrFrameLayout contentVg = vmWindow.getContentLayout();
        contentVg.setLayoutParams(params);
        vmWindow.setContentLayout(contentVg);

        int circleMargin = 0;
        if (vmWindow.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // The circle margin is subtracted only in portrait; in landscape it counts as 0.
            circleMargin = vmWindow.getCircleMargin();
        }
        // Puts the bar at the bottom of the real screen. Example: 2400 real height, 132 px bar, 80
        // notch and no margin give a translation of 2188.
        keyBottom = fullScreenUtils.getRealScreenHeight() - extendH - statusH - circleMargin;

        ExtendKeyBar remoteKeyView = vmWindow.getExtendKeyBar();
        remoteKeyView.setTranslationY(keyBottom);
        vmWindow.setExtendKeyBar(remoteKeyView);
    }

    /**
     * The soft keyboard is gone: a pinned key bar goes back to the bottom of the screen.
     */
    public void onKeyboardHidden()
    {
        // Only a pinned bar is moved back to the bottom; an unpinned bar is left where it is.
        if (vmWindow.getExtendKeyBar().isPinned())
        {
            updateKeyBarLayout();
        }
    }

    public boolean isModifierDown()
    {
        return modifierDown;
    }

    /**
     * 打开虚拟键盘时加入新输入条
     * */
    public void showKeyBarAboveKeyboard()
    {
        if (DeviceIdUtils.isPcCastModeEnabled(vmWindow))
        {
            return;
        }

        // A keyboard height under 100 skips placement.
        if (vmWindow.getKeyboardHeight() < 100)
        {
            return;
        }

        // statusH becomes the bar's y position: screen height less keyboard and notch, then less
        // bar height and the portrait circle margin. Example: 2340 - 900 - 80 - 132 - 0 = 1228.
        int statusH = fullScreenUtils.getScreenHeight();
        statusH = statusH - vmWindow.getKeyboardHeight() - NotchUtils.getNotchHeight(vmWindow);
        int extendH = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, vmWindow.getResources().getDisplayMetrics());
        int circleMargin = 0;
        if (vmWindow.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            circleMargin = vmWindow.getCircleMargin();
        }
        statusH = statusH - extendH - circleMargin;

        /*设置新输入条的位置*/
        ExtendKeyBar remoteKeyView = vmWindow.getExtendKeyBar();
        remoteKeyView.setTranslationY(statusH);
        remoteKeyView.setVisibility(View.VISIBLE);
        vmWindow.setExtendKeyBar(remoteKeyView);

        ViewGroup.LayoutParams params = vmWindow.getContentLayout().getLayoutParams();
        // The content ends where the bar begins, so the remote view sits above both the bar and
        // the keyboard.
        params.height = statusH;
        SrFrameLayout contentVg = vmWindow.getContentLayout();
        contentVg.setLayoutParams(params);
        vmWindow.setContentLayout(contentVg);
    }

    /**
     * Hides the keyboard and capture, marks the system keyboard to be shown again, and opens
     * ExtendKeySettings with request code 1. REORDER_TO_FRONT brings an existing instance of that
     * activity forward instead of stacking another one.
     */
    @Override
    public void onPinToggleRequested()
    {
        vmWindow.hideKeyboardAndCapture();
        vmWindow.setShouldShowSystemKb(true);

        Intent intent = new Intent(vmWindow, ExtendKeySettings.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        vmWindow.startActivityForResult(intent, 1);
    }
}

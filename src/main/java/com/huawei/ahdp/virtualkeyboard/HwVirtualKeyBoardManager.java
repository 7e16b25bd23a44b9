/*
 * Process-wide singleton that places virtual keyboards, the keyboard main page and a switch strip
 * inside a host view group, and forwards key events to one OnVirtualKeyListener. init must run
 * first to record the context and root view; later init calls only change the user id. Showing a
 * keyboard puts it at child index 1 as the tracked current keyboard, and the main page is inserted
 * after it. The QWERT switch key toggles a strip of saved game keyboards whose ids sit in shared
 * preferences under a per-user key. onDestroy detaches the views and clears the context, root
 * view, user id and listener.
 */
package com.huawei.ahdp.virtualkeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.support.design.animation.DeviceIdUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.huawei.ahdp.plugins.R;
import com.huawei.ahdp.virtualkeyboard.data.GameKeyboard;
import com.huawei.ahdp.virtualkeyboard.data.source.local.KeyboardLocalDataSource;
import com.huawei.ahdp.virtualkeyboard.qwert.DragListener;
import com.huawei.ahdp.virtualkeyboard.qwert.KeyboardItemView;
import com.huawei.ahdp.virtualkeyboard.qwert.QwertKeyboardView;
import com.huawei.ahdp.virtualkeyboard.utils.KeyboardJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HwVirtualKeyBoardManager implements IHwVirtualKeyBoardManager {

    private static final String TAG = HwVirtualKeyBoardManager.class.getSimpleName();

    private static final int FIRST_CHILD_LEVEL = 1;

    private static final int SECOND_CHILD_LEVEL = 2;

    /**
     * This is the activity window alpha while a popup from showPopupWindow is shown; the dismiss
     * listener restores 1.
     */
    private static final float WINDOW_ALPHA = 0.2f;

    /**
     * The switch strip's height counts each row as one sixth of the QWERT view height.
     */
    private static final int QWERT_KEYBOARD_LINES = 6;//qwert key rows.

    /**
     * These rows are added to the strip height on top of one row per saved keyboard.
     */
    private static final int QWERT_KEYBOARD_OFFEN_IN_LINES = 2;//qwert key rows that are offen used.

    private Context mContext;
    private String mUserId = null;

    /**
     * When false, or when no user id is set, the switch key is sent to the listener as an ordinary
     * key.
     */
    private boolean isSupportQameKeyboard = true;//support game keys or not.

    private ViewGroup mRootView;
    /**
     * The keyboard view last shown through showKeyBoard, added at child index 1 of the root view,
     * or null.
     */
    private View mCurrentKeyBoard;

    private VirtualKeyBoardMainPager mMainPager;

    private OnVirtualKeyListener mOnVirtualKeyListener;

    /**
     * Non-null from the switch press that adds the strip until removeQwertSwitchItemView detaches
     * it. Whether it is set decides if the next switch press adds or removes the strip.
     */
    private KeyboardItemView mQwertSwitchItemView; //qwert keyboard item view.


    /**
     * single instance get method.
     *
     * @return HwVirtualKeyBoardManager singleton
     */
    public static HwVirtualKeyBoardManager getInstance() {
        return HwVirtualKeyBoardManagerHolder.instance;
    }

    /**
     * construct method which is private since we use single instance
     */
    private HwVirtualKeyBoardManager() {

    }

    /**
     * update local keyboard data when a user id is set.
     */
    private void initLocalData() {
        // Without a user id there is no local keyboard data to refresh.
        if (TextUtils.isEmpty(mUserId)) {
            return;
        }
        KeyboardLocalDataSource dataSource = new KeyboardLocalDataSource(mContext);
        dataSource.updateKeyboardVersion();
    }

    /**
     * remove qwert switcher item view from root view
     */
    private void removeQwertSwitchItemView() {
        if (mRootView == null) {
            return;
        }
        // The reference is cleared only when the strip was a child of this root view; otherwise it
        // is kept.
        if (mQwertSwitchItemView != null && mQwertSwitchItemView.getParent() == mRootView) {
            mRootView.removeView(mQwertSwitchItemView);
            mQwertSwitchItemView = null;
        }
    }

    /**
     * get root view height.
     *
     * @return height, if root view is null, return 0
     */
    public int getRootViewHeight() {
        return mRootView != null ? mRootView.getHeight() : 0;
    }

    /**
     * get root view width.
     *
     * @return width, if root view is null, return 0
     */
    public int getRootViewWidth() {
        return mRootView != null ? mRootView.getWidth() : 0;
    }

    /**
     * get user id
     *
     * @return user id
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * hide keyboard view
     */
    @Override
    public void hideQwertKeyboardView() {
        // Sticky keys held on the QWERT view are released before the view is detached.
        if (mCurrentKeyBoard != null && mCurrentKeyBoard instanceof QwertKeyboardView) {
            ((QwertKeyboardView) mCurrentKeyBoard).releaseStickyKeys();
        } else {
            DeviceIdUtils.logHdpError(TAG, "hideQwertKeyboardView: current view is not QwertKeyboardView!");
        }

        removeKeyBoard();
        removeQwertSwitchItemView();
    }

    /**
     * init with context
     *
     * @param context activity context
     */
    @Override
    public void init(Context context) {
        // The keyboards are hosted in the activity's content frame; the context must be an
        // Activity, or the cast throws.
        init(context, (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /**
     * init with context and root view.
     *
     * @param context  context
     * @param rootView root view that hosts the keyboards
     */
    @Override
    public void init(Context context, ViewGroup rootView) {
        init(context, rootView, null);
    }

    /**
     * init with root view and user id
     *
     * @param context  context
     * @param rootView root view that hosts the keyboards
     * @param userId   user id
     */
    @Override
    public void init(Context context, ViewGroup rootView, String userId) {
        // Only the first init, or the first after onDestroy, records the context and root view.
        // Later calls keep them and only replace the user id.
        if (mContext == null) {
            mContext = context;
            mRootView = rootView;
        }

        mUserId = userId;

        initLocalData();
    }


    /**
     * check qwert keyboard is showing or not.
     *
     * @return boolean.
     */
    @Override
    public boolean isShowQwertKeyboard() {
        return (mCurrentKeyBoard == null) ? false : (mCurrentKeyBoard instanceof QwertKeyboardView);
    }

    /**
     * destroyed method and reset some params.
     */
    @Override
    public void onDestroy() {
        // Views still attached are detached before the root view is released, and the pager is
        // dropped so the next showMainPage creates one for the new context.
        removeQwertSwitchItemView();
        removeKeyBoard();
        removeMainPage();
        mMainPager = null;
        mContext = null;
        mRootView = null;
        mUserId = null;
        removeVirtualKeyListener();
    }

    /**
     * to remove keyboard view
     */
    public void removeKeyBoard() {
        if (mRootView == null) {
            return;
        }
        // The tracked keyboard is cleared only if it is still a child of this root view.
        if (mCurrentKeyBoard != null && mCurrentKeyBoard.getParent() == mRootView) {
            mRootView.removeView(mCurrentKeyBoard);
            mCurrentKeyBoard = null;
        }
    }

    /**
     * remove virtual key board main page
     */
    public void removeMainPage() {
        if (mRootView == null) {
            return;
        }

        // The page is torn down and detached only while it is a child of this root view. The
        // reference is kept, so showMainPage can re-add the same page.
        if (mMainPager != null && mMainPager.getParent() == mRootView) {
            mMainPager.onDestroy();
            mRootView.removeView(mMainPager);
        }
    }

    /**
     * remove virtual key listener
     */
    @Override
    public void removeVirtualKeyListener() {
        mOnVirtualKeyListener = null;
    }

    /**
     * set if support qame keyboard
     *
     * @param supportQameKeyboard boolean.
     */
    @Override
    public void setSupportQameKeyboard(boolean supportQameKeyboard) {
        isSupportQameKeyboard = supportQameKeyboard;
    }

    /**
     * set user id
     *
     * @param userId user id
     */
    @Override
    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * set OnVirtualKeyListener object
     *
     * @param listener OnVirtualKeyListener
     */
    @Override
    public void setVirtualKeyListener(OnVirtualKeyListener listener) {
        mOnVirtualKeyListener = listener;
    }

    /**
     * show keyboard on root view
     *
     * @param newView : keyboard view
     */
    public void showKeyBoard(View newView) {
        if (mRootView == null) {
            return;
        }
        // The previous keyboard is detached before the new one takes its place, so the root view
        // holds only the newest tracked keyboard.
        if (mCurrentKeyBoard != null && mCurrentKeyBoard.getParent() == mRootView) {
            mRootView.removeView(mCurrentKeyBoard);
        }

        mCurrentKeyBoard = newView;
        // Index 1 puts the keyboard right after the root's first child; its layout parameters come
        // from the helper for this view.
        mRootView.addView(newView, 1, DeviceIdUtils.buildKeyboardLayoutParams(mContext, newView));
        // QWERT keyboards become draggable on tablet or PC devices.
        if (newView instanceof QwertKeyboardView) {
            ((QwertKeyboardView) newView).setDragMode(DeviceIdUtils.isTabletOrPcDevice(mContext));
        }
    }

    /**
     * show main page on root view.
     */
    public void showMainPage() {
        // Both a prior init and a user id are required; if either is missing, the problem is
        // logged and nothing is shown.
        if (mContext == null) {
            DeviceIdUtils.logHdpError(TAG, "KeyBoardManager need to init");
            return;
        }

        if (TextUtils.isEmpty(mUserId)) {
            DeviceIdUtils.logHdpError(TAG, "user id must not be null");
            return;
        }

        // The pager is created once and reused. It takes the listener current at creation, so a
        // listener set later does not reach an existing pager.
        if (mMainPager == null) {
            mMainPager = new VirtualKeyBoardMainPager(mContext);
            mMainPager.setVirtualKeyListener(mOnVirtualKeyListener);
        }

        if (mRootView != null && mMainPager.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            // Index 2 places the page after the keyboard at index 1. With no keyboard it takes
            // index 1, right after the root's first child.
            int index = 2;
            if (mCurrentKeyBoard == null) {
                index = 1;
            }
            mRootView.addView(mMainPager, index, params);
            // The saved keyboards are reloaded each time the page is attached.
            mMainPager.refreshMyKeyboards();
        }
    }


    /**
     * show pop up window and dim the activity window while it is shown
     *
     * @param contentView view
     * @param animStyle   anim style resource id
     * @return PopupWindow
     */
    public PopupWindow showPopupWindow(View contentView, int animStyle) {
        final Context currentContext = mContext;
        final Activity activity = (Activity) currentContext;

        if (currentContext == null) {
            return null;
        }

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Alpha 0.2 together with FLAG_DIM_BEHIND fades the activity window while the popup is up.
        params.alpha = WINDOW_ALPHA;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);

        PopupWindow popupWindow = new PopupWindow(contentView);
        popupWindow.setAnimationStyle(animStyle);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The full-size popup is centred over the root view.
        popupWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the popup restores full window opacity.
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
            }
        });
        return popupWindow;
    }

    /**
     * show qwert key board.
     */
    @Override
    public void showQwertKeyboardView() {
        if (mContext == null) {
            return;
        }

        final WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final Point displayPoint = new Point();
        final android.view.Display display = manager.getDefaultDisplay();
        display.getSize(displayPoint);
        Keyboard keyBoard;

        // Screens with width/height below 1.7 get a keyboard sized to 70% of the display height;
        // for example, 1080x1920 gives 1080 by 1344. Wider screens such as 2400x1080 (ratio about
        // 2.22) use the full height.
        if ((float) displayPoint.x / displayPoint.y < 1.7) {
            keyBoard = new Keyboard(mContext, R.xml.hw_keyboard, 0, displayPoint.x, (int) (displayPoint.y * 0.7));
        } else {
            keyBoard = new Keyboard(mContext, R.xml.hw_keyboard, 0, displayPoint.x, displayPoint.y);
        }

        //create custom keyboard view
        final QwertKeyboardView keyboardView = (QwertKeyboardView) LayoutInflater.from(mContext)
                .inflate(R.layout.hw_qwert_keyboard_layout, null);
        keyboardView.setKeyboard(keyBoard);
        keyboardView.setKeyListener(new QwertKeyboardView.KeyPressListener() {
            @Override
            public void onPress(int code, String str) {
                // -1000: hide keyboard key, -1001: keyboard switch key
                if (code == -1000) {
                    // Preview is turned off for the two special keys so no key popup appears;
                    // ordinary keys turn it back on below.
                    keyboardView.setPreviewEnabled(false);
                    return;
                } else if (code == -1001) {
                    keyboardView.setPreviewEnabled(false);
                    // With game keyboards supported and a user id set, the switch key toggles the
                    // strip: the first press builds and adds it, and the next press removes it.
                    if (isSupportQameKeyboard && !TextUtils.isEmpty(mUserId)) {
                        if (mQwertSwitchItemView == null) {
                            Context context = mContext;
                            // Ids are stored as a JSON array of strings under a per-user key. An
                            // empty or missing value leaves the strip with no saved keyboards.
                            String lruKey = "lru_keyboard" + HwVirtualKeyBoardManager.getInstance().getUserId();
                            SharedPreferences sharedPreferences = context.getSharedPreferences("virtual_key_config", Context.MODE_PRIVATE);
                            String lruIds = sharedPreferences.getString(lruKey, "");
                            // The initial capacity is 1, but the list grows as keyboards are
                            // added.
                            ArrayList<GameKeyboard> keyboards = new ArrayList<>(SECOND_CHILD_LEVEL - 1);
                            if (!TextUtils.isEmpty(lruIds)) {
                                try {
                                    List<String> idList = KeyboardJsonUtils.parseStringList(new JSONArray(lruIds));
                                    KeyboardLocalDataSource dataSource = new KeyboardLocalDataSource(context);
                                    keyboards = new ArrayList<>(SECOND_CHILD_LEVEL - 1);
                                    for (String id : idList) {
                                        // Ids with no stored keyboard are skipped, and malformed
                                        // JSON falls back to an empty list below.
                                        GameKeyboard keyboard = dataSource.getKeyboardById(Long.parseLong(id));
                                        if (keyboard != null) {
                                            keyboards.add(keyboard);
                                        }
                                    }
                                } catch (JSONException e) {
                                    keyboards = new ArrayList<>(SECOND_CHILD_LEVEL - 1);
                                }
                            }

                            mQwertSwitchItemView = new KeyboardItemView(mContext, keyboards);
                            mQwertSwitchItemView.setListener(mOnVirtualKeyListener);
                            int lines =
                                    keyboards.size() + QWERT_KEYBOARD_OFFEN_IN_LINES;
                            // The strip height is one row per saved keyboard plus two, with the
                            // row height rounded down first. A 650 px keyboard with 3 saved
                            // keyboards gives 650 / 6 = 108, times 5 = 540.
                            int height = keyboardView.getHeight() / QWERT_KEYBOARD_LINES * lines;
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    height, Gravity.BOTTOM);
                            // The bottom margin leaves one row height free at the bottom. The left
                            // margin is (display width - keyboard width) / 2; for example, (1920 -
                            // 1600) / 2 = 160.
                            layoutParams.bottomMargin = keyboardView.getHeight() / QWERT_KEYBOARD_LINES;
                            layoutParams.leftMargin = (DeviceIdUtils
                                    .getDisplayWidth(mContext) - keyboardView.getWidth()) / 2;
                            mRootView.addView(mQwertSwitchItemView, layoutParams);
                            // The strip starts at the keyboard's current drag offset, and the move
                            // listener below keeps it following every later drag.
                            mQwertSwitchItemView.setTranslationX(keyboardView.getTranslationX());
                            mQwertSwitchItemView.setTranslationY(keyboardView.getTranslationY());

                            //keep the switch item view following the qwert keyboard view when it is dragged.
                            keyboardView.setMoveListener(new DragListener() {
                                @Override
                                public void move(float x, float y) {
                                    if (mQwertSwitchItemView != null) {
                                        mQwertSwitchItemView.setTranslationX(x);
                                        mQwertSwitchItemView.setTranslationY(y);
                                    }
                                }
                            });
                        } else {
                            removeQwertSwitchItemView();
                        }
                    } else {
                        // Without game keyboard support or a user id, the switch key is sent as an
                        // immediate key down and key up.
                        mOnVirtualKeyListener.onKeyDown(code);
                        mOnVirtualKeyListener.onKeyUp(code);
                    }
                    return;
                }

                if (!keyboardView.isPreviewEnabled()) {
                    keyboardView.setPreviewEnabled(true);
                }

                // Ordinary keys send key down on press and key up on release.
                mOnVirtualKeyListener.onKeyDown(code);
            }

            @Override
            public void onRelease(int code, String str) {
                // The hide key acts on release, because its press only disabled the preview. The
                // switch key already acted on press, so its release is dropped.
                if (code == -1000) {
                    hideQwertKeyboardView();
                    return;
                } else if (code == -1001) {
                    return;
                }

                mOnVirtualKeyListener.onKeyUp(code);
            }
        });
        showKeyBoard(keyboardView);
    }

    /**
     * show user keyboard tip pop up view
     */
    public void showUseKeyboardTip() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.hw_use_keyboard_tip, null);
        final PopupWindow popupWindow = showPopupWindow(view, -1);

        // The got button dismisses the popup, and the dismiss listener set in showPopupWindow then
        // restores the window alpha.
        View getItButton = view.findViewById(R.id.got);
        getItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    private static class HwVirtualKeyBoardManagerHolder {
        /**
         * The instance is created when the holder class is first loaded, which happens on the
         * first getInstance call.
         */
        private static HwVirtualKeyBoardManager instance = new HwVirtualKeyBoardManager();
    }
}

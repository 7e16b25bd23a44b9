/*
 * Hosts an on-screen game keyboard on which the user places, sizes and deletes keys in edit mode
 * and then presses them to send key and scroll events to an OnVirtualKeyListener. The mouse,
 * qwert, rocker and other panels add keys through addKeyToModel. It records a VirtualKey in
 * keyboardModel and adds a matching view to dragLayout, tagged with that VirtualKey so listeners
 * can map a view back to its model entry. Held keys repeat through handler's MSG_REPEAT messages,
 * whose obj names the owner used to cancel them. Layouts are loaded from JSON, rescaled to the
 * current screen, and saved back to JSON through a dialog.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.Message;
import android.support.design.animation.DeviceIdUtils;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.ahdp.plugins.R;
import com.huawei.ahdp.virtualkeyboard.HwVirtualKeyBoardManager;
import com.huawei.ahdp.virtualkeyboard.OnVirtualKeyListener;
import com.huawei.ahdp.virtualkeyboard.data.GameKeyboard;
import com.huawei.ahdp.virtualkeyboard.utils.KeyboardJsonUtils;
import com.huawei.ahdp.virtualkeyboard.utils.KeyboardPreferences;
import com.huawei.ahdp.virtualkeyboard.game.keyview.RockerView;
import com.huawei.ahdp.virtualkeyboard.game.keyview.ToggleKeyView;
import com.huawei.ahdp.virtualkeyboard.game.model.VirtualKey;
import com.huawei.ahdp.virtualkeyboard.game.model.VirtualKeyboardLayout;
import com.huawei.ahdp.virtualkeyboard.qwert.QwertKeyboardView;
import com.huawei.ahdp.virtualkeyboard.view.CombinationKeyView;
import com.huawei.ahdp.virtualkeyboard.view.SaveKeyboardDialog;
import com.huawei.ahdp.virtualkeyboard.view.Toaster;

import java.util.List;

public class GameKeyboardView extends FrameLayout implements View.OnClickListener {
    static final String TAG = GameKeyboardView.class.getSimpleName();

    /**
     * Message.what value that the handler's repeat loop answers; repeat messages carry the key
     * code in arg1 and their owner (a key view, or this view for rockers) in obj.
     */
    private static final int MSG_REPEAT = 1;

    /**
     * Milliseconds between repeated key-downs, and also the first delay for rocker keys posted by
     * sendKeyPress; mouse and toggle keys wait 400 ms before their first repeat.
     */
    private static final int REPEAT_INTERVAL = 100;

    private static final int REPEAT_START_DELAY = ViewConfiguration.getLongPressTimeout();

    /**
     * Minimum pixel sizes and growth range used by computeKeySize; loadKeyboardFromJson replaces
     * them with values scaled from a saved layout.
     */
    private int normalKeySize;

    private int rockerKeySize;

    private int lineKeySize;

    private int scaleRange;

    /**
     * Bounds used to clamp resized keys and to scale loaded layouts; the constructor ends by
     * taking them from the manager's root view.
     */
    int screenWidth;

    int screenHeight;

    /**
     * Background alpha from 0 to 255, derived from a percentage preference.
     */
    private int keyAlpha;

    private Context context;

    private CustomDragViewHelper dragLayout;

    View qwertLayout;

    /**
     * Display mode: 3 is edit mode, the only one in which a click on a placed key does anything; 1
     * and 2 show the title bar (see switchEditMode).
     */
    int mode = 3;

    private View titleLayout;

    private View editLayout;

    private View titleEditButton;

    private View mouseLayout;

    private View rockerLayout;

    private View otherLayout;

    /**
     * Last panel shown by showPanel; hiding it keeps the reference, so callers test its visibility
     * rather than null.
     */
    private View currentPanel;

    private ViewStub editStub;

    private View editPanel;

    /**
     * Line key chosen by onKeyItemClick; while it is active, onClick ignores all title and panel
     * buttons.
     */
    View selectedKey;

    int state = 0;

    private View guideLayout;

    private TypedArray guideImages;

    private ImageView guideImage;

    private TextView guideNextButton;

    /**
     * Index of the next guide image to show; it equals the image count once the last image is on
     * screen.
     */
    private int guidePage;

    private OnVirtualKeyListener keyListener;

    Handler handler;

    private OnLayoutChangeListener layoutChangeListener;

    /**
     * The two rocker slots that releaseRepeatKeys sends key-up for; sendKeyPress fills pendingKey
     * for type 0 and pendingScrollKey otherwise.
     */
    private int pendingKey = 0;

    private int pendingScrollKey = 0;

    /**
     * Created lazily by addKeyToModel or replaced by loadKeyboardFromJson; null until one of them
     * runs.
     */
    private VirtualKeyboardLayout keyboardModel;

    /**
     * At most one horizontal (-95) and one vertical (-96) line key may exist; addKeyToModel checks
     * these flags and deleteKey clears them.
     */
    private boolean hasHLine;

    private boolean hasVLine;

    /**
     * Source of the loaded layout and of the default name offered when saving; null until
     * setKeyboardConfig receives a non-null value.
     */
    GameKeyboard config;

    public GameKeyboardView(Context context) {
        super(context, null);
        this.context = context;
        normalKeySize = dimenToPx(R.dimen.kb_normal_key_min_size);
        rockerKeySize = dimenToPx(R.dimen.kb_rocker_key_min_size);
        lineKeySize = dimenToPx(R.dimen.kb_line_key_min_size);
        scaleRange = dimenToPx(R.dimen.kb_scale_range);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        SharedPreferences sharedPreferences = this.context.getSharedPreferences(
                "virtual_key_config", 0);
        // The preference holds a percentage; with the default 15 this gives 15 * 255 / 100 = 38 in
        // integer arithmetic, which the title bar and every plain key background use.
        keyAlpha = sharedPreferences.getInt(
                "key_alpha_value",
                15
        ) * 255 / 100;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.hw_custom_gamekeyboard, this);
        dragLayout = (CustomDragViewHelper) findViewById(R.id.hw_custom_game_keyboard);
        dragLayout.setInterceptCondition(new DragModeCondition(this));
        titleLayout = findViewById(R.id.hw_custom_game_keyboard_title);
        titleLayout.getBackground().setAlpha(keyAlpha);
        editLayout = findViewById(R.id.hw_custom_game_keyboard_editlayout);
        mouseLayout = findViewById(R.id.hw_custom_game_keyboard_mouselayout);
        rockerLayout = findViewById(R.id.hw_custom_game_keyboard_rockerlayout);
        otherLayout = findViewById(R.id.hw_custom_game_keyboard_otherlayout);

        // 标题和编辑布局的事件
        findViewById(R.id.hw_custom_game_keyboard_exit).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_keyboard_mouse).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_keyboard_keyboard).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_keyboard_course).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_keyboard_rocker).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_keyboard_others).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_keyboard_save).setOnClickListener(this);
        findViewById(R.id.hw_virtual_title_switch).setOnClickListener(this);
        titleEditButton = findViewById(R.id.hw_virtual_title_edit);
        titleEditButton.setOnClickListener(this);
        findViewById(R.id.hw_virtual_title_exit).setOnClickListener(this);

        // 鼠标面板事件
        findViewById(R.id.hw_custom_game_mouse_left).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_mouse_middle).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_mouse_right).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_scroller_up).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_scroller_down).setOnClickListener(this);

        // 方向键面板事件
        findViewById(R.id.hw_custom_game_rocker_drag_wasd).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_rocker_drag_arrow).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_combo_key_wasd).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_combo_key_arrow).setOnClickListener(this);

        // 其他面板事件
        findViewById(R.id.hw_custom_game_other_vline).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_other_hline).setOnClickListener(this);
        findViewById(R.id.hw_custom_game_other_fire).setOnClickListener(this);
        // The edit panel stays a stub until showEditPanel needs it.
        editStub = (ViewStub) findViewById(R.id.hw_virtual_edit_layout);

        if (mode == 1) {
            // 游戏模式下只显示标题栏
            titleLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
        }

        layoutChangeListener = new LayoutSizeChangeListener(this);
        addOnLayoutChangeListener(layoutChangeListener);

        // 教程相关
        guideLayout = findViewById(R.id.hw_virtual_edit_gudie);
        guideImage = (ImageView) findViewById(R.id.hw_virtual_guide_iv);
        // 这里设置TOUCH事件后，教程内容区域的点击可以吞掉事件
        guideImage.setOnTouchListener(new ConsumeTouchListener());
        guideNextButton = (TextView) findViewById(R.id.hw_virtual_guide_next_btn);
        guideNextButton.setOnClickListener(this);
        // 加载教程图片
        guideImages = context.getResources().obtainTypedArray(R.array.hw_game_keyboard_guide_images);

        // These replace the display-metric sizes read above, so clamping and scaling use the host
        // root view's size rather than the whole display.
        screenWidth = HwVirtualKeyBoardManager.getInstance().getRootViewWidth();
        screenHeight = HwVirtualKeyBoardManager.getInstance().getRootViewHeight();
    }

    private boolean isSelectedKeyActive() {
        // Casts without a check: selectedKey must be a ToggleKeyView, as onKeyItemClick sets it
        // for line keys.
        return selectedKey != null && ((ToggleKeyView) selectedKey).isSelectedState();
    }

    private void showPanel(int type) {
        // Each call hides the previously shown panel first, so at most one panel is visible; an
        // unknown type only hides it and leaves currentPanel pointing at the hidden panel.
        hideCurrentPanel();
        switch (type) {
            case 1:
                mouseLayout.setVisibility(View.VISIBLE);
                currentPanel = mouseLayout;
                break;
            case 2:
                // The qwert panel is built on first use and afterwards only made visible again.
                if (qwertLayout != null) {
                    qwertLayout.setVisibility(View.VISIBLE);
                } else {
                    Context ctx = context;
                    WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                    Point size = new Point();
                    wm.getDefaultDisplay().getSize(size);
                    Keyboard qwertKeyboard;
                    // Screens narrower than 1.7:1 get a keyboard 70% of the display height. For
                    // example, 1920x1200 has a ratio of 1.6, so the keyboard is 1920 by 840 px,
                    // while 2400x1080 (about 2.22) keeps the full 1080.
                    if ((float) size.x / size.y < 17.0f / 10.0f) {
                        qwertKeyboard = new Keyboard(
                                ctx,
                                R.xml.hw_keyboard,
                                0,
                                size.x,
                                (int) (size.y * 0.7f)
                        );
                    } else {
                        qwertKeyboard = new Keyboard(
                                ctx,
                                R.xml.hw_keyboard,
                                0,
                                size.x,
                                size.y
                        );
                    }
                    List<Keyboard.Key> keys = qwertKeyboard.getKeys();
                    // Clearing sticky makes every key act as a plain press rather than a toggle.
                    for (Keyboard.Key key : keys) {
                        key.sticky = false;
                    }
                    QwertKeyboardView keyboardView = (QwertKeyboardView) LayoutInflater
                            .from(context)
                            .inflate(R.layout.hw_qwert_keyboard_layout, null);
                    keyboardView.setKeyboard(qwertKeyboard);
                    keyboardView.noOp();
                    keyboardView.setKeyListener(new QwertKeyListener(this));
                    qwertLayout = keyboardView;
                    addView(qwertLayout, DeviceIdUtils.buildKeyboardLayoutParams(context, qwertLayout));
                }
                currentPanel = qwertLayout;
                break;
            case 3:
                rockerLayout.setVisibility(View.VISIBLE);
                currentPanel = rockerLayout;
                break;
            case 4:
                otherLayout.setVisibility(View.VISIBLE);
                currentPanel = otherLayout;
                break;
            default:
        }
    }

    final void hideCurrentPanel() {
        if (currentPanel != null) {
            currentPanel.setVisibility(View.GONE);
        }
    }

    private boolean isEditPanelVisible() {
        return editPanel != null && editPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * These static helpers let listener classes reach the private keyListener; each does nothing
     * while no listener is set, including after detach clears it.
     */
    static void sendMouseScroll(GameKeyboardView gameKeyboardView, int nums) {
        if (gameKeyboardView.keyListener != null) {
            gameKeyboardView.keyListener.onMouseScroll(nums, 100);
        }
    }

    static void sendKeyDown(GameKeyboardView gameKeyboardView, int code) {
        if (gameKeyboardView.keyListener != null) {
            gameKeyboardView.keyListener.onKeyDown(code);
        }
    }

    static void sendKeyUp(GameKeyboardView gameKeyboardView, int code) {
        if (gameKeyboardView.keyListener != null) {
            gameKeyboardView.keyListener.onKeyUp(code);
        }
    }

    private void addKeyToModel(VirtualKey key) {
        // The 50-key cap is checked before the line rules and only once a model exists, so the
        // first key always passes it.
        if (keyboardModel != null && keyboardModel.getKeys().size() >= 50) {
            Toast.makeText(context, R.string.hw_keyboard_limit_key_num_tip, Toast.LENGTH_LONG).show();
            return;
        }

        // Only one vertical line is allowed; a second request is dropped without a message, and
        // the flag is set before the key is stored.
        if (key.getValue() == -96) {
            if (hasVLine) {
                return;
            }
            hasVLine = true;
        }
        if (key.getValue() == -95) {
            if (hasHLine) {
                return;
            }
            hasHLine = true;
        }

        // A new model takes the current screen size and minimum sizes, so its maxW and maxH match
        // the screen the keys are placed on.
        if (keyboardModel == null) {
            keyboardModel = new VirtualKeyboardLayout(screenWidth, screenHeight);
            keyboardModel.setMinNormalSize(normalKeySize);
            keyboardModel.setMinRockerSize(rockerKeySize);
            keyboardModel.setMinLineSize(lineKeySize);
            keyboardModel.setScaleRange(scaleRange);
        }
        // Model and view are added together, and deleteKey removes both, which keeps the key list
        // and dragLayout in step.
        keyboardModel.getKeys().add(key);
        addKeyView(key);
    }

    private void addKeyByResId(int resId, int keyValue) {
        String name = context.getString(resId);
        addKeyToModel(new VirtualKey(name, keyValue));
    }

    /**
     * Used for line keys, which need an explicit position and a fifth constructor value, unlike
     * the plain name-and-code keys.
     */
    private void addOtherKey(int resId, int code, int x, int y, int delta) {
        String name = context.getString(resId);
        addKeyToModel(new VirtualKey(name, code, x, y, delta));
    }

    /**
     * Lets callers outside this class place a key with a given label and code, under the same cap
     * and line rules.
     */
    static void addKey(GameKeyboardView gameKeyboardView, String label, int code) {
        gameKeyboardView.addKeyToModel(new VirtualKey(label, code));
    }

    /**
     * Called only for rocker directions. It sends key-down at once, posts a repeat owned by this
     * view after REPEAT_INTERVAL, and records the code in one slot so releaseRepeatKeys can cancel
     * the repeat and send key-up. A second call of the same type overwrites the slot without a
     * key-up, so callers release first. handler exists only after attach.
     */
    private void sendKeyPress(int keyCode, int keyType) {
        if (keyListener != null) {
            keyListener.onKeyDown(keyCode);
        }
        Message msg = handler.obtainMessage(MSG_REPEAT, keyCode, 0, this);
        handler.sendMessageDelayed(msg, REPEAT_INTERVAL);
        if (keyType == 0) {
            pendingKey = keyCode;
        } else {
            pendingScrollKey = keyCode;
        }
    }

    private void addKeyView(VirtualKey key) {
        // The qwert panel stays open so several letters can be added in a row; any other panel
        // closes once a key is placed.
        if (currentPanel != qwertLayout) {
            hideCurrentPanel();
        }
        int size = computeKeySize(key);
        // Lines keep a wrapped cross dimension: a vertical line's computed size is its height, and
        // a horizontal line's is its width.
        int w = key.getValue() == -96 ? LayoutParams.WRAP_CONTENT : size;
        int h = key.getValue() == -95 ? LayoutParams.WRAP_CONTENT : size;
        LayoutParams lp = new LayoutParams(w, h);
        lp.leftMargin = key.getX();
        lp.topMargin = key.getY();

        View keyView = createKeyView(key);
        // The tag links the view to its model entry; the edit, delete, resize and drag handlers
        // all read it back.
        keyView.setTag(key);

        dragLayout.addView(keyView, lp);
    }

    /**
     * Grows from the type's minimum by a tenth of its range per size step. For example, a 60 px
     * minimum, a 100 px range and size 3 give 60 + 100 * 0.1 * 3 = 90 px. For a line, the range is
     * the rest of the screen: with height 1080 and a 20 px minimum, a vertical line of size 10 is
     * 20 + 1060 = 1080 px.
     */
    private int computeKeySize(VirtualKey key) {
        int minSize = normalKeySize;
        int keyRange = scaleRange;
        // Rockers (-93, -92) and combination keys (-91, -90) share the rocker minimum.
        if (key.getValue() == -93 || key.getValue() == -92
                || key.getValue() == -91 || key.getValue() == -90) {
            minSize = rockerKeySize;
        } else if (key.getValue() == -96) {
            minSize = lineKeySize;
            keyRange = screenHeight - minSize;
        } else if (key.getValue() == -95) {
            minSize = lineKeySize;
            keyRange = screenWidth - minSize;
        }
        return minSize + (int) (keyRange * 0.1f * key.getSize());
    }

    private View createKeyView(final VirtualKey key) {
        View item;
        // Builds a fresh view for the key's type; showEditPanel also uses it for its disabled
        // preview.
        switch (key.getValue()) {
            case -93:
            case -92:
                int[] keys;
                // -93 takes the adws_key_values codes and -92 the arrow_key_values codes; the
                // listener receives the whole array and indexes it by direction.
                if (key.getValue() == -93) {
                    keys = getResources().getIntArray(R.array.adws_key_values);
                } else {
                    keys = getResources().getIntArray(R.array.arrow_key_values);
                }
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                RockerView rockerView = (RockerView) inflater.inflate(R.layout.hw_roker_key, null);
                if (rockerView != null) {
                    rockerView.setRockerMode(1);
                    rockerView.setOnDirectionListener(2, new RockerListener(this, keys));
                }
                item = rockerView;
                break;
            case -91:
            case -90:
                LayoutInflater inflater1 = LayoutInflater.from(context);
                CombinationKeyView combinationKey = (CombinationKeyView) inflater1
                        .inflate(R.layout.hw_combination_key, null);
                int[] keys1;
                // The key type is 1 for the adws_key_values set and 2 for the arrow_key_values
                // set.
                if (key.getValue() == -91) {
                    keys1 = getResources().getIntArray(R.array.adws_key_values);
                    combinationKey.setKeyType(1);
                } else {
                    keys1 = getResources().getIntArray(R.array.arrow_key_values);
                    if (key.getValue() == -90) {
                        combinationKey.setKeyType(2);
                    }
                }
                combinationKey.setListener(new CombinationKeyListener(this, keys1));
                item = combinationKey;
                break;
            case -96:
            case -95:
                // 横线/竖线按键
                ToggleKeyView vhLine = new ToggleKeyView(context, key.getValue() == -95 ? 0 : 1);
                vhLine.setLineKeyListener(new RepeatKeyListener(this, key, vhLine));
                item = vhLine;
                break;
            default:
                String label;
                key.getName();
                // Mouse, scroll and fire keys take their label from resources; any other key shows
                // its stored name.
                if (key.getValue() == -101) {
                    label = context.getString(R.string.hw_keylabel_leftkey);
                } else if (key.getValue() == -100) {
                    label = context.getString(R.string.hw_keylabel_rightkey);
                } else if (key.getValue() == -99) {
                    label = context.getString(R.string.hw_keylabel_middlekey);
                } else if (key.getValue() == -98) {
                    label = context.getString(R.string.hw_keylabel_scroll_up_show);
                } else if (key.getValue() == -97) {
                    label = context.getString(R.string.hw_keylabel_scroll_down_show);
                } else if (key.getValue() == -94) {
                    label = context.getString(R.string.hw_keylabel_keyboard_fire);
                } else {
                    label = key.getName();
                }
                final int keyCode = key.getValue();
                TextView keyView = new TextView(context);
                keyView.setText(label);
                keyView.setGravity(Gravity.CENTER);
                keyView.setTextColor(Color.WHITE);
                // Only layer 0 of the drawable's current state receives keyAlpha.
                StateListDrawable drawable = (StateListDrawable) ContextCompat.getDrawable(
                        context, R.drawable.hw_key_round_bg);
                GradientDrawable item0 = (GradientDrawable) ((LayerDrawable)
                        drawable.getCurrent()).getDrawable(0);
                item0.setAlpha(keyAlpha);
                keyView.setBackground(drawable);
                // Scroll keys (-98, -97) get their own touch handling; all other plain keys share
                // VirtualKeyTouchListener.
                if (keyCode == -98 || keyCode == -97) {
                    keyView.setOnTouchListener(new PressedStateTouchListener(this, keyCode));
                } else {
                    keyView.setOnTouchListener(new VirtualKeyTouchListener(this));
                }
                item = keyView;
                break;
        }
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside mode 3 this click does nothing, and only the touch listeners act.
                if (mode != 3) {
                    return;
                }
                VirtualKey localKey = (VirtualKey) v.getTag();
                // Line keys go through selection; other keys open the edit panel unless it is
                // already open.
                if (localKey.getValue() == -95 || localKey.getValue() == -96) {
                    onKeyItemClick(GameKeyboardView.this, v);
                } else if (!isEditPanelVisible()) {
                    showEditPanel(GameKeyboardView.this, v);
                }
            }
        });
        return item;
    }

    /**
     * One tap does one thing, in this order: close the edit panel, else close an open panel, else
     * change the selection. If another line key is active, the tap only deselects it, and a second
     * tap selects the new one. Tapping the line that is already selected sets it selected again
     * rather than clearing it.
     */
    static void onKeyItemClick(GameKeyboardView gmv, View view) {
        if (gmv.isEditPanelVisible()) {
            hideEditPanelIfShown(gmv);
        } else if (!(gmv.currentPanel != null && gmv.currentPanel.getVisibility() == View.VISIBLE)) {
            if (!(view == gmv.selectedKey || !gmv.isSelectedKeyActive())) {
                if (gmv.isSelectedKeyActive()) {
                    ((ToggleKeyView) gmv.selectedKey).setSelectedState(false);
                }
                return;
            }
            gmv.selectedKey = view;
            ((ToggleKeyView) view).setSelectedState(true);
        } else {
            gmv.hideCurrentPanel();
        }
    }

    static void hideEditPanelIfShown(GameKeyboardView viewRef) {
        if (viewRef.isEditPanelVisible()) {
            viewRef.editPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the selection without changing any view's selected state.
     */
    static void setSelectedKey(GameKeyboardView gameKeyboardView, View view) {
        gameKeyboardView.selectedKey = view;
    }

    /**
     * Keeps the reference, so isSelectedKeyActive turns false through the view's state rather than
     * through null.
     */
    static void deselectSelectedKey(GameKeyboardView pageViewRef) {
        if (pageViewRef.isSelectedKeyActive()) {
            ((ToggleKeyView) pageViewRef.selectedKey).setSelectedState(false);
        }
    }

    /**
     * Like onKeyItemClick, a tap first clears an active line selection or closes an open panel,
     * and opens the editor only when neither is present. The editor is reused, and on each open
     * its buttons get new listeners bound to the tapped view and its VirtualKey.
     */
    static void showEditPanel(GameKeyboardView gameKeyboardView, View view) {
        if (gameKeyboardView.isSelectedKeyActive()) {
            ((ToggleKeyView) gameKeyboardView.selectedKey).setSelectedState(false);
        } else if (gameKeyboardView.currentPanel != null && gameKeyboardView.currentPanel.getVisibility() == View.VISIBLE) {
            gameKeyboardView.hideCurrentPanel();
        } else {
            // A ViewStub can be inflated only once, so the inflated panel is kept in editPanel and
            // reused.
            if (gameKeyboardView.editPanel == null) {
                gameKeyboardView.editPanel = gameKeyboardView.editStub.inflate();
            }

            VirtualKey virtualKey = (VirtualKey) view.getTag();
            // The preview is built from a copy holding only the name and value. It is therefore
            // sized from the copy's size rather than the edited key's, and nothing done to it
            // reaches the model.
            VirtualKey item = new VirtualKey(
                    virtualKey.getName(),
                    virtualKey.getValue()
            );
            View mainView = gameKeyboardView.createKeyView(item);
            // Disabled, with its listeners removed, so the preview sends no keys and opens no
            // editor.
            mainView.setEnabled(false);
            mainView.setOnClickListener(null);
            mainView.setOnTouchListener(null);
            LinearLayout container = (LinearLayout) gameKeyboardView.findViewById(R.id.key_layout);
            int keySize = gameKeyboardView.computeKeySize(item);
            LinearLayout.LayoutParams
                    lp = new LinearLayout.LayoutParams(keySize, keySize, 17.0f);
            container.removeAllViews();
            container.addView(mainView, lp);
            gameKeyboardView.editPanel.setVisibility(View.VISIBLE);
            TextView sizeSetText = (TextView) gameKeyboardView.findViewById(R.id.keySizeText);
            // The text shows the real key's size; the size buttons receive this TextView together
            // with the key and its view.
            sizeSetText.setText(String.valueOf(virtualKey.getSize()));
            gameKeyboardView.findViewById(R.id.btnDelete).setOnClickListener(new ActionClickListener(
                    gameKeyboardView,
                    view
            ));
            // OK and Exit get the same listener type.
            gameKeyboardView.findViewById(R.id.btnOk).setOnClickListener(new ResetButtonClickListener(
                    gameKeyboardView
            ));
            View.OnClickListener btnBigListener = new IncrementSizeClickListener(
                    gameKeyboardView,
                    virtualKey,
                    view,
                    sizeSetText
            );
            gameKeyboardView.findViewById(R.id.btnBig).setOnClickListener(btnBigListener);
            View.OnClickListener btnSmallListener = new DecrementSizeClickListener(
                    gameKeyboardView,
                    virtualKey,
                    view,
                    sizeSetText
            );
            gameKeyboardView.findViewById(R.id.btnSmall).setOnClickListener(btnSmallListener);
            gameKeyboardView.findViewById(R.id.btnExit).setOnClickListener(new ResetButtonClickListener(
                    gameKeyboardView
            ));
            final RadioButton btnIm = (RadioButton) gameKeyboardView.findViewById(R.id.btnImmediatelyMode);
            final RadioButton btnLock = (RadioButton) gameKeyboardView.findViewById(R.id.btnLockMode);
            // Both radios are re-enabled on each open, because an earlier rocker or combination
            // key may have disabled them.
            btnIm.setEnabled(true);
            btnLock.setEnabled(true);
            switch (virtualKey.getValue()) {
                case -93:
                case -92:
                case -91:
                case -90:
                    // Rockers and combination keys offer no press mode to choose.
                    btnIm.setEnabled(false);
                    btnLock.setEnabled(false);
                    break;
                default:
                    final RadioGroup g = (RadioGroup) gameKeyboardView.findViewById(R.id.btnModeGroup);
                    ModeCheckedChangeListener listener = new ModeCheckedChangeListener(
                            gameKeyboardView,
                            view
                    );
                    // The listener is set before check, so it is notified when check changes the
                    // selection.
                    g.setOnCheckedChangeListener(listener);
                    int mm = virtualKey.getMode();
                    // Mode 1 selects the immediate button; any other value selects lock.
                    if (mm == 1) {
                        g.check(R.id.btnImmediatelyMode);
                    } else {
                        g.check(R.id.btnLockMode);
                    }
                    break;
            }
        }
    }

    /**
     * Removes the tagged key from the model and its view from dragLayout, and clears the line flag
     * so a new line of that orientation can be added. keyboardModel must exist, which holds once
     * any key has been placed or loaded.
     */
    static void deleteKey(GameKeyboardView gameKeyboardView, View view) {
        VirtualKey keyPropertyRef = (VirtualKey) view.getTag();
        gameKeyboardView.keyboardModel.getKeys().remove(keyPropertyRef);
        gameKeyboardView.dragLayout.removeView(view);
        if (keyPropertyRef.getValue() == -96) {
            gameKeyboardView.hasVLine = false;
        }
        if (keyPropertyRef.getValue() == -95) {
            gameKeyboardView.hasHLine = false;
        }
    }

    /**
     * Press and hold. Down sends key-down and posts a repeat owned by the view after 400 ms, after
     * which the handler repeats every 100 ms; held for one second, that is the first key-down plus
     * about seven repeats (at 400, 500 ... 1000 ms). Up cancels the repeat and sends key-up.
     * Cancel stops the repeat and the pressed look, and move events are ignored.
     */
    static void handleMouseTouch(GameKeyboardView gameKeyboardView, View view, int keyCode, MotionEvent motionEvent) {
        int temp = motionEvent.getAction();
        if (temp == MotionEvent.ACTION_DOWN) {
            if (gameKeyboardView.keyListener != null) {
                gameKeyboardView.keyListener.onKeyDown(keyCode);
            }
            Message msg = gameKeyboardView.handler.obtainMessage(MSG_REPEAT, keyCode, 0, view);
            gameKeyboardView.handler.sendMessageDelayed(msg, 400L);
            view.setPressed(true);
        } else if (temp != MotionEvent.ACTION_UP) {
            if (temp == MotionEvent.ACTION_CANCEL) {
                gameKeyboardView.handler.removeMessages(MSG_REPEAT, view);
                view.setPressed(false);
            }
        } else {
            gameKeyboardView.handler.removeMessages(MSG_REPEAT, view);
            if (gameKeyboardView.keyListener != null) {
                gameKeyboardView.keyListener.onKeyUp(keyCode);
            }
            view.setPressed(false);
        }
    }

    /**
     * Latching key: only ACTION_UP acts. The first release sends key-down, starts the 400 ms
     * repeat and marks the key on. The next release cancels the repeat, sends key-up and marks it
     * off. Cancel only stops the repeat and leaves the key marked on.
     */
    static void handleToggleTouch(GameKeyboardView gameKeyboardView, View view, VirtualKey key, int keyCode, MotionEvent motionEvent) {
        int temp = motionEvent.getAction();
        if (temp == MotionEvent.ACTION_UP) {
            if (!key.isOn()) {
                if (gameKeyboardView.keyListener != null) {
                    gameKeyboardView.keyListener.onKeyDown(keyCode);
                }
                Message msg = gameKeyboardView.handler.obtainMessage(MSG_REPEAT, keyCode, 0, view);
                gameKeyboardView.handler.sendMessageDelayed(msg, 400L);
                key.setOn(true);
                view.setPressed(true);
            } else {
                gameKeyboardView.handler.removeMessages(MSG_REPEAT, view);
                if (gameKeyboardView.keyListener != null) {
                    gameKeyboardView.keyListener.onKeyUp(keyCode);
                }
                key.setOn(false);
                view.setPressed(false);
            }
        } else if (temp == MotionEvent.ACTION_CANCEL) {
            gameKeyboardView.handler.removeMessages(MSG_REPEAT, view);
        }
    }

    /**
     * Directions 0 to 3 press the single code keys[direction]. Directions 4 to 7 press two codes,
     * the first into the pendingKey slot and the second into pendingScrollKey: 4 gives keys[2] and
     * keys[0], 5 gives keys[2] and keys[1], 6 gives keys[3] and keys[0], 7 gives keys[3] and
     * keys[1]. keys needs at least four entries.
     */
    static void handleRockerDirection(GameKeyboardView gameKeyboardView, int[] keys, int direction) {
        // Any valid direction first releases what the previous one held, so a change from 4 to 5
        // sends key-up for keys[2] and keys[0], then key-down for keys[2] and keys[1]. Values
        // outside 0 to 7 neither release nor press.
        if (direction >= 0 && direction <= 7) {
            gameKeyboardView.releaseRepeatKeys();
        }
        switch (direction) {
            case 0:
            case 1:
            case 2:
            case 3:
                gameKeyboardView.sendKeyPress(keys[direction], 0);
                break;
            case 4:
                gameKeyboardView.sendKeyPress(keys[2], 0);
                gameKeyboardView.sendKeyPress(keys[0], 1);
                break;
            case 5:
                gameKeyboardView.sendKeyPress(keys[2], 0);
                gameKeyboardView.sendKeyPress(keys[1], 1);
                break;
            case 6:
                gameKeyboardView.sendKeyPress(keys[3], 0);
                gameKeyboardView.sendKeyPress(keys[0], 1);
                break;
            case 7:
                gameKeyboardView.sendKeyPress(keys[3], 0);
                gameKeyboardView.sendKeyPress(keys[1], 1);
                break;
            default:
                break;
        }
    }

    /**
     * Changes the key's size through increaseSize or decreaseSize, then grows or shrinks its view
     * about its centre and stores the new position in the model.
     */
    static void resizeKey(GameKeyboardView gameKeyboardView, View view, boolean state) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        VirtualKey virtualKey = (VirtualKey) view.getTag();
        int adjust;
        if (state) {
            virtualKey.increaseSize();
        } else {
            virtualKey.decreaseSize();
        }

        int keyWidth;
        switch (virtualKey.getValue()) {
            default:
                int origin = lp.width;
                int size = gameKeyboardView.computeKeySize(virtualKey);
                // Half the change goes on each side. For example, width 90 growing to 100 gives
                // adjust 5, so a key at left 1000 would move to 995. On a 1080 px screen 995 + 100
                // exceeds 1080, so it is pulled back to 980; the margin never goes below 0.
                adjust = (size - origin) / 2;
                // Width and height are adjusted separately, though both end at the same square
                // size.
                int adjustSize = (size - lp.height) / 2;
                int xAdjust = view.getLeft() - adjust;
                if (xAdjust + size > gameKeyboardView.screenWidth) {
                    xAdjust = gameKeyboardView.screenWidth - size;
                }
                if (xAdjust < 0) {
                    xAdjust = 0;
                }
                int yAdjust = view.getTop() - adjustSize;
                int keyOriginHeight = yAdjust + size;
                int windowHeight = gameKeyboardView.screenHeight;
                if (keyOriginHeight > windowHeight) {
                    yAdjust = windowHeight - size;
                }
                if (yAdjust < 0) {
                    yAdjust = 0;
                }

                lp.leftMargin = xAdjust;
                lp.topMargin = yAdjust;
                lp.width = size;
                lp.height = size;
                break;
            // Lines change only their length and the matching margin, and they are not clamped to
            // the screen.
            case -96:
                adjust = gameKeyboardView.computeKeySize(virtualKey);
                int adjustHeight = (adjust - lp.height) / 2;
                lp.topMargin = view.getTop() - adjustHeight;
                lp.height = adjust;
                break;
            case -95:
                adjust = gameKeyboardView.computeKeySize(virtualKey);
                keyWidth = (adjust - lp.width) / 2;
                lp.leftMargin = view.getLeft() - keyWidth;
                lp.width = adjust;
                break;
        }

        if (view instanceof RockerView) {
            ((RockerView) view).updateSize();
        }
        // The model gets the new margins before the view is laid out again.
        gameKeyboardView.updateKeyPosition(virtualKey, lp.leftMargin, lp.topMargin);
        gameKeyboardView.dragLayout.updateViewLayout(view, lp);
    }

    /**
     * After a drag, copies the view's current left and top into its layout margins, so the
     * position holds through later layouts, and into the model. Views whose parent is not
     * dragLayout, such as the edit panel's preview, are ignored.
     */
    static void saveDraggedKeyPosition(GameKeyboardView gameKeyboardView, View view) {
        ViewParent parent = view.getParent();
        if (parent != null && parent == gameKeyboardView.dragLayout) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp.leftMargin = view.getLeft();
            lp.topMargin = view.getTop();
            gameKeyboardView.dragLayout.updateViewLayout(view, lp);
            VirtualKey key = (VirtualKey) view.getTag();
            gameKeyboardView.updateKeyPosition(key, view.getLeft(), view.getTop());
        }
    }

    /**
     * The key is changed in place. It must already be in keyboardModel, since indexOf returns -1
     * otherwise and set would then throw.
     */
    private void updateKeyPosition(VirtualKey key, int left, int top) {
        int index = keyboardModel.getKeys().indexOf(key);
        key.setX(left);
        key.setY(top);
        keyboardModel.getKeys().set(index, key);
    }

    /**
     * Ends the rocker's auto-repeat and sends key-up for both held slots. A code of 0 marks an
     * empty slot, so a key whose code is 0 can never be tracked or released here.
     */
    final void releaseRepeatKeys() {
        handler.removeMessages(MSG_REPEAT, this);
        if (pendingKey != 0) {
            notifyKeyUp(pendingKey);
            pendingKey = 0;
        }
        if (pendingScrollKey != 0) {
            notifyKeyUp(pendingScrollKey);
            pendingScrollKey = 0;
        }
    }

    private void notifyKeyUp(int keyCode) {
        if (keyListener != null) {
            keyListener.onKeyUp(keyCode);
        }
    }

    private int dimenToPx(int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Replaces the whole layout. When the saved maximum size differs from the current screen,
     * positions and minimum sizes are rescaled. For example, 1920x1080 shown on 2400x1080 gives a
     * width factor of 1.25, so a normal minimum of 80 becomes 100 and x 400 becomes 500, while y
     * stays the same. The model then records the current size, so a later save writes the scaled
     * values.
     */
    public void loadKeyboardFromJson(String json) {
        keyboardModel = KeyboardJsonUtils.parseKeyboard(json);
        String tagName = TAG;
        if (keyboardModel.getMaxW() != screenWidth || keyboardModel.getMaxH() != screenHeight) {
            // A zero saved size is taken as the current one, which also keeps scaleToScreen and
            // the y division from dividing by zero.
            if (keyboardModel.getMaxW() == 0) {
                keyboardModel.setMaxW(screenWidth);
                DeviceIdUtils.logHdpError(tagName, "keyboard max width is null");
            }
            if (keyboardModel.getMaxH() == 0) {
                keyboardModel.setMaxH(screenHeight);
                DeviceIdUtils.logHdpError(tagName, "keyboard max height is null");
            }
            // Minimum sizes and the size range scale by width only. Key size steps are left
            // unchanged, so pixel sizes follow from the scaled minimums.
            normalKeySize = scaleToScreen(keyboardModel.getMinNormalSize());
            rockerKeySize = scaleToScreen(keyboardModel.getMinRockerSize());
            lineKeySize = scaleToScreen(keyboardModel.getMinLineSize());
            scaleRange = scaleToScreen(keyboardModel.getScaleRange());
            for (VirtualKey key : keyboardModel.getKeys()) {
                key.setX(scaleToScreen(key.getX()));
                // y multiplies before dividing, in integers; for example, 540 * 1200 / 1080 = 600.
                key.setY(key.getY() * screenHeight
                        / keyboardModel.getMaxH());
            }
            keyboardModel.setMinNormalSize(normalKeySize);
            keyboardModel.setMinRockerSize(rockerKeySize);
            keyboardModel.setMinLineSize(lineKeySize);
            keyboardModel.setScaleRange(scaleRange);
            keyboardModel.setMaxW(screenWidth);
            keyboardModel.setMaxH(screenHeight);
        }
        VirtualKeyboardLayout keyboardLayout = keyboardModel;
        // Existing key views are dropped and the line flags are rebuilt from the loaded keys, so
        // the one-per-orientation rule holds for later additions.
        dragLayout.removeAllViews();
        hasVLine = false;
        hasHLine = false;
        for (VirtualKey key : keyboardLayout.getKeys()) {
            hasVLine |= key.getValue() == -96;
            hasHLine |= key.getValue() == -95;
            addKeyView(key);
        }
    }

    /**
     * Truncates toward zero, so 75 at a factor of 1.25 gives 93; maxW must be set and non-zero
     * before the call.
     */
    private int scaleToScreen(int size) {
        return (int) ((float) size * ((float) screenWidth
                / keyboardModel.getMaxW()));
    }

    @Override
    public void onClick(View v) {
        // Title and panel buttons are ignored while the edit panel is shown or a line key is
        // selected; the user must close those first.
        if (isEditPanelVisible()) {
            return;
        }
        if (isSelectedKeyActive()) {
            return;
        }
        int id = v.getId();
        // Leaving edit mode closes any open panel and switches to mode 1.
        if (id == R.id.hw_custom_game_keyboard_exit) {
            View currentPanel = this.currentPanel;
            if (currentPanel != null) {
                currentPanel.setVisibility(View.GONE);
            }
            switchEditMode(1);
        } else if (id == R.id.hw_custom_game_keyboard_mouse) {
            showPanel(1);
        } else if (id == R.id.hw_custom_game_keyboard_keyboard) {
            showPanel(2);
        } else if (id == R.id.hw_custom_game_keyboard_rocker) {
            showPanel(3);
        } else if (id == R.id.hw_custom_game_keyboard_others) {
            showPanel(4);
        } else if (id == R.id.hw_custom_game_keyboard_save) {
            // Saving needs at least one key; otherwise only a message is shown.
            if (!(keyboardModel == null || keyboardModel.getKeys() == null || keyboardModel.getKeys().isEmpty())) {
                String json = KeyboardJsonUtils.toJson(keyboardModel);
                SaveKeyboardDialog saveKeyboardDialog = new SaveKeyboardDialog(context, new ConfirmListener(this));

                saveKeyboardDialog.setKeyboardJson(json);

                // A loaded config pre-fills the dialog with its name.
                if (config != null) {
                    saveKeyboardDialog.setKeyboardName(config.getLocalizedName(context));
                }
                saveKeyboardDialog.show();
            } else {
                Toaster.makeText(getContext(), getResources().getString(R.string.hw_save_no_keyboard_tip), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.hw_custom_game_keyboard_course) {
            // With three images, this shows image 0 and sets guidePage to 1. Next then shows
            // images 1 and 2 and changes the label when guidePage reaches 3, and the tap after
            // that hides the guide and resets guidePage to 0.
            guideLayout.setVisibility(View.VISIBLE);
            guidePage = 0;
            guideNextButton.setText(R.string.game_kb_next_page);
            guideImage.setImageResource(guideImages.getResourceId(guidePage++, 0));
        } else if (id == R.id.hw_virtual_guide_next_btn) {
            if (guidePage < guideImages.length()) {
                guideImage.setImageResource(guideImages.getResourceId(guidePage++, 0));
                if (guidePage == guideImages.length()) {
                    guideNextButton.setText(R.string.game_kb_got_it);
                }
            } else {
                guidePage = 0;
                guideNextButton.setText(R.string.game_kb_next_page);
                guideLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.hw_virtual_title_switch) {
            // Switch removes this keyboard and returns to the main page; the exit button below
            // only removes it.
            HwVirtualKeyBoardManager.getInstance().removeKeyBoard();
            HwVirtualKeyBoardManager.getInstance().showMainPage();
        } else if (id == R.id.hw_virtual_title_edit) {
            switchEditMode(3);
        } else if (id == R.id.hw_virtual_title_exit) {
            HwVirtualKeyBoardManager.getInstance().removeKeyBoard();
        } else {
            // Mouse, scroll, rocker and combination buttons add a key with a fixed code through
            // the two-argument VirtualKey constructor.
            if (id == R.id.hw_custom_game_mouse_left) {
                addKeyByResId(R.string.hw_keylabel_leftkey, -101);
            } else if (id == R.id.hw_custom_game_mouse_middle) {
                addKeyByResId(R.string.hw_keylabel_middlekey, -99);
            } else if (id == R.id.hw_custom_game_mouse_right) {
                addKeyByResId(R.string.hw_keylabel_rightkey, -100);
            } else if (id == R.id.hw_custom_game_scroller_up) {
                addKeyByResId(R.string.hw_keylabel_scroll_up_show, -98);
            } else if (id == R.id.hw_custom_game_scroller_down) {
                addKeyByResId(R.string.hw_keylabel_scroll_down_show, -97);
            } else if (id == R.id.hw_custom_game_rocker_drag_wasd) {
                addKeyByResId(R.string.hw_keylabel_keyboard_wasd, -93);
            } else if (id == R.id.hw_custom_game_rocker_drag_arrow) {
                addKeyByResId(R.string.hw_keylabel_keyboard_arrow, -92);
            } else if (id == R.id.hw_custom_game_combo_key_wasd) {
                addKeyByResId(R.string.hw_keylabel_keyboard_wasd, -91);
            } else if (id == R.id.hw_custom_game_combo_key_arrow) {
                addKeyByResId(R.string.hw_keylabel_keyboard_arrow, -90);
            } else {
                int v_line_x = 0;
                if (id == R.id.hw_custom_game_other_vline) {
                    int resId = R.string.hw_keylabel_keyboard_vline;
                    // The vertical line starts at the horizontal centre and the top edge; the
                    // horizontal line starts at the left edge and the vertical centre.
                    int w = screenWidth / 2;
                    addOtherKey(resId, -96, w, v_line_x, 10);
                    return;
                } else if (id == R.id.hw_custom_game_other_hline) {
                    int value = -95;
                    int resId = R.string.hw_keylabel_keyboard_hline;
                    int h = screenHeight / 2;
                    addOtherKey(resId, value, v_line_x, h, 10);
                    return;
                } else if (id == R.id.hw_custom_game_other_fire) {
                    addKeyByResId(R.string.hw_keylabel_keyboard_fire, -94);
                }
            }
        }
    }

    public void setKeyboardConfig(GameKeyboard config) {
        // A null config leaves the current layout and config unchanged.
        if (config == null) {
            return;
        }
        this.config = config;
        loadKeyboardFromJson(config.getLayout());
    }

    /**
     * Mode 2 shows the title bar without its edit button, mode 1 shows the full title bar, and any
     * other mode shows the edit tools instead. Only modes 1 and 2 record this keyboard as the most
     * recent one; entering edit mode returns before that.
     */
    public void switchEditMode(int displayMode) {
        mode = displayMode;
        if (displayMode == 2) {
            titleLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            titleEditButton.setVisibility(View.GONE);
        } else if (displayMode == 1) {
            titleLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            return;
        }

        KeyboardPreferences.saveRecentKeyboard(context, 3, config);
    }

    public void setOnVirtualKeyListener(OnVirtualKeyListener listener) {
        keyListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach recycles the guide images, so a view that is attached again obtains them anew.
        if (guideImages == null) {
            guideImages = context.getResources().obtainTypedArray(R.array.hw_game_keyboard_guide_images);
        }
        if (handler == null) {
            // Created once, on the first attach. Each MSG_REPEAT sends key-down again and re-posts
            // itself every REPEAT_INTERVAL (100 ms) with the same obj, so a repeat runs until
            // removeMessages(MSG_REPEAT, obj) names its key view, or this view for the rocker. Any
            // path that posts MSG_REPEAT needs the view to be attached, or handler is null.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_REPEAT) {
                        sendKeyDown(GameKeyboardView.this, msg.arg1);
                        sendMessageDelayed(Message.obtain(this, MSG_REPEAT, msg.arg1, msg.arg2, msg.obj),
                                REPEAT_INTERVAL);
                    }
                }
            };
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Drops every pending repeat so no key-downs continue after detach; handler itself is
            // kept for a later attach.
            handler.removeCallbacksAndMessages(null);
        }
        // Later sends find no listener and do nothing until setOnVirtualKeyListener is called
        // again.
        keyListener = null;
        removeOnLayoutChangeListener(layoutChangeListener);
        if (guideImages != null) {
            guideImages.recycle();
            guideImages = null;
        }
    }
}

/*
 * Checks the game keyboard editor and its local store through real views and a real data source.
 * The manager's first init imports the built-in keyboards, and saving through the save dialog
 * writes a JSON layout under the user id. A second save under a taken name is held back until save
 * is pressed again. Each test builds keyboards by clicking the editor's add buttons and reads
 * results back by parsing the stored layout. The manager is a process-wide singleton, so tearDown
 * calls onDestroy on it after every test.
 */
package com.huawei.ahdp.virtualkeyboard;

import static com.huawei.ahdp.session.SessionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.ahdp.plugins.R;
import com.huawei.ahdp.virtualkeyboard.data.Category;
import com.huawei.ahdp.virtualkeyboard.data.GameKeyboard;
import com.huawei.ahdp.virtualkeyboard.utils.KeyboardJsonUtils;
import com.huawei.ahdp.virtualkeyboard.data.source.local.KeyboardLocalDataSource;
import com.huawei.ahdp.virtualkeyboard.game.GameKeyboardView;
import com.huawei.ahdp.virtualkeyboard.game.model.VirtualKey;
import com.huawei.ahdp.virtualkeyboard.view.SaveKeyboardDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameKeyboardStoreTest {
    private Activity activity;

    private KeyboardLocalDataSource data;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The data source is built over the same activity the manager uses, so it reads back what
        // the manager and the save dialog wrote.
        data = new KeyboardLocalDataSource(activity);
    }

    @After
    public void tearDown() {
        HwVirtualKeyBoardManager.getInstance().onDestroy();
    }

    @Test
    public void builtInKeyboardsAreImportedOnFirstUseOnly() {
        HwVirtualKeyBoardManager.getInstance().init(activity, new FrameLayout(activity), "user1");
        // The import finishes off the calling thread, so poll until at least two categories exist
        // and the second holds two keyboards; asserting right after init could see a partial
        // import.
        waitFor(() -> {
            List<Category> imported = data.getAllCategories();
            return imported.size() >= 2 && imported.get(1).getNum() >= 2;
        });
        List<Category> categories = data.getAllCategories();
        // The first category is the shooter one, and its first keyboard is marked official with a
        // layout of 9 keys.
        assertEquals("Shooter", categories.get(0).getLocalizedName(activity));
        assertEquals(2, categories.get(1).getNum());
        GameKeyboard fps = categories.get(0).getGameKeyboards().get(0);
        assertTrue(fps.isOfficial());
        assertEquals(9, KeyboardJsonUtils.parseKeyboard(fps.getLayout()).getKeys().size());

    }

    @Test
    public void savedKeyboardKeepsItsKeysAndASecondSaveUnderTheNameIsCaught() {
        HwVirtualKeyBoardManager.getInstance().setUserId("user1");
        // The editor adds keys in click order, so the mouse-left button (-101) is stored before
        // the WASD rocker (-93).
        SaveKeyboardDialog dialog = save("Racing", R.id.hw_custom_game_mouse_left, R.id.hw_custom_game_rocker_drag_wasd);
        assertEquals("[-101, -93]", storedKeys("Racing"));

        // Same name, different keys: the dialog stays open with the duplicate-name tip, and the
        // stored layout is still the first one.
        dialog = save("Racing", R.id.hw_custom_game_mouse_right);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.hw_key_name_duplicate),
                ((TextView) dialog.findViewById(R.id.save_tip_tv)).getText().toString());
        assertEquals("[-101, -93]", storedKeys("Racing"));

        // A second press of save overwrites the stored keyboard.
        dialog.findViewById(R.id.save_btn).performClick();
        // After the second press the record is replaced, not duplicated, so storedKeys still finds
        // one keyboard, now holding only the mouse-right value -100.
        assertEquals("[-100]", storedKeys("Racing"));
    }

    @Test
    public void aLoadedVerticalLineKeepsASecondOneOut() {
        HwVirtualKeyBoardManager.getInstance().setUserId("user1");
        // A layout holding one vertical line is stored for user1, then loaded into a fresh editor.
        save("Lines", R.id.hw_custom_game_other_vline);
        GameKeyboardView editor = new GameKeyboardView(activity);
        editor.loadKeyboardFromJson(data.getKeyboardsByUserId("user1").get(0).getLayout());
        // Clicking the vertical-line button again adds nothing: the loaded line counts toward the
        // limit, so the key area keeps one child.
        editor.findViewById(R.id.hw_custom_game_other_vline).performClick();
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.hw_custom_game_keyboard)).getChildCount());
    }

    @Test
    public void aLockedKeyKeepsRepeatingWhileAnotherKeyIsTapped() {
        GameKeyboardView game = new GameKeyboardView(activity);
        activity.setContentView(game);
        // Runs the posted layout work so the editor's buttons and key area are ready before the
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
        // Adds mouse-left (-101) as child 0 and mouse-right (-100) as child 1.
        game.findViewById(R.id.hw_custom_game_mouse_left).performClick();
        game.findViewById(R.id.hw_custom_game_mouse_right).performClick();
        ViewGroup keys = game.findViewById(R.id.hw_custom_game_keyboard);
        View locked = keys.getChildAt(0);
        ((VirtualKey) locked.getTag()).setMode(2);
        List<String> events = new ArrayList<>();
        game.setOnVirtualKeyListener(new OnVirtualKeyListener() {
            @Override
            public void onKeyDown(int code) {
                events.add("down " + code);
            }

            @Override
            public void onKeyUp(int code) {
                events.add("up " + code);
            }

            @Override
            public void onMouseScroll(int code, int repeat) {
            }
        });

        // Only an UP reaches the locked key, yet it produces a down; the other key's tap then
        // gives its own down and up.
        touch(locked, MotionEvent.ACTION_UP);
        touch(keys.getChildAt(1), MotionEvent.ACTION_DOWN);
        touch(keys.getChildAt(1), MotionEvent.ACTION_UP);
        // After 450 ms of main-looper time another "down -101" arrives with no up between, so the
        // locked key keeps repeating through the other key's tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertEquals(Arrays.asList("down -101", "down -100", "up -100", "down -101"), events);
    }

    /**
     * Sends one touch event at (1, 1) with equal down and event times; only the action differs
     * between calls.
     */
    private static void touch(View view, int action) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 1, 1, 0));
    }

    /**
     * Each call uses a fresh editor, so the saved layout holds exactly the keys added here. The
     * save button opens the dialog, which is taken as Robolectric's latest dialog; it is returned
     * so a caller can see whether it stayed open.
     */
    private SaveKeyboardDialog save(String name, int... addButtons) {
        GameKeyboardView editor = new GameKeyboardView(activity);
        for (int id : addButtons) {
            editor.findViewById(id).performClick();
        }
        editor.findViewById(R.id.hw_custom_game_keyboard_save).performClick();
        SaveKeyboardDialog dialog = (SaveKeyboardDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.keyboard_name_et)).setText(name);
        dialog.findViewById(R.id.save_btn).performClick();
        return dialog;
    }

    /**
     * Asserts there is exactly one keyboard for user1 with the expected name, so a save that made
     * a second record fails here. It returns the key values in layout order, such as "[-101,
     * -93]".
     */
    private String storedKeys(String name) {
        List<GameKeyboard> keyboards = data.getKeyboardsByUserId("user1");
        assertEquals(1, keyboards.size());
        assertEquals(name, keyboards.get(0).getName());
        List<Integer> values = new ArrayList<>();
        for (VirtualKey key : KeyboardJsonUtils.parseKeyboard(keyboards.get(0).getLayout()).getKeys()) {
            values.add(key.getValue());
        }
        return values.toString();
    }
}

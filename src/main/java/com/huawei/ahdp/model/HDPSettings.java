/*
 * Keeps the client's settings in three stores. Integer user settings are registered through put as
 * a Sym with a numeric id and a default, then read and written by get and set in SharedPreferences
 * under "UserIntSettings_" plus that id. Assets parses key=value asset files into an in-memory
 * cache, loading each file once on its first lookup and only reading the cache after that.
 * ExtendKey holds the ordered list of chosen extended-keyboard key ids; the list is loaded from
 * preferences on first use, edited in memory, and persisted only when save is called.
 */
package com.huawei.ahdp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.animation.DeviceIdUtils;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Vector;
import java.util.function.BiConsumer;

/**
 * HDP Setting logic
 */

public class HDPSettings {
    /**
     * Also the SharedPreferences name that every lookup in this file passes to DeviceIdUtils.getPreferences.
     */
    private static final String TAG = "HDPSettings";
    /**
     * Preference flag that holds 0 until addExtendKey has appended its two keys and 1 after, so
     * that append happens at most once for the stored preferences.
     */
    private static final String ID_RESET_EXTEND_KEY = "ID_RESET_EXTEND_KEY";
    /**
     * Filled only through put; get and set ignore any Sym missing here, so each setting must be
     * registered before it can be read or stored.
     */
    private static final Map<Sym, Prop> PROP = new ArrayMap<>();

    /**
     * The enum of HDPSettings config.
     */
    public enum Sym {
        USER_SETTING_ENABLE_BG_RUN,
        USER_SETTING_ENABLE_SCREEN_LOCK,
        USER_SETTING_ALWAYS_SHOW_EXT_TOOLBAR,
        USER_SETTING_RES_W,
        USER_SETTING_RES_H,
        USER_SETTING_RESOLUTON_TYPE,
        USER_SETTING_ENABLE_USB,
        USER_SETTING_GESTURE,
        USER_SETTING_AUTOLOCK,
        USER_SETTING_UNICODEKB,
        USER_SETTING_CURSOR_A,
        USER_SETTING_ENABLE_SERVER_CURSOR,
        USER_SETTING_ENABLE_SERVER_GESTURE,
        USER_SETTING_ENABLE_SSL,
        USER_SETTING_MOBILE_TOAST,
        USER_SETTING_FPS_VIEW,
        USER_SETTING_GES_OPTIMIZE,
        USER_SETTING_SHOW_GUIDEVIEW_NEXT_ACCESS,
        USER_SETTING_RESOLUTON_PCMODE_TYPE,
        USER_SETTING_CIRCLE_MARGIN,
        USER_SETTING_QWERT_KEYBOARD,
        USER_SETTING_ENABLE_LANDSCAPE,
        USER_SETTING_ENABLE_BS,
        USER_SETTING_CANMODIFY_WIADDR,
        USER_SETTING_USB_PLUG,
        USER_SETTING_SHOW_DELAY,
        USER_SETTING_IGNORE_CERTIFICATE,
    }

    /**
     * The scene of HDPSettings ID.
     */
    public enum Id {
        ID_FIRST_LOGIN,
        ID_SET_AUTOLOCK,
        ID_SET_BGRUN,
        ID_SET_DISSET_1366,
        ID_SET_DISSET_1024,
        ID_SET_DISSET_TO_1366,
        ID_SET_DISSET_TO_1366_PCMODE,
        ID_SET_CLIENT_GESTURE,
        ID_GPS_DIALOG,
        ID_SHOW_GUIDEVIEW_KEY,
        ID_SHOW_PC_GUIDEVIEW_KEY,
        ID_SET_DISPLAY,
        ID_TOUCHPAD_MODE,
    }

    /**
     * Every lookup goes through getValueString, which loads a file on its first request and serves
     * later requests from KV.
     */
    public static class Assets {

        // KEY: asset file name; VAL: map store key-values in asset file;
        private static Map<String, Map<String, String>> KV = new ArrayMap<>();

        /**
         * Marks each file whose load has been attempted, even when the asset is missing or
         * unreadable, so a failed load is not retried and that file keeps answering null.
         */
        private static Map<String, Boolean> STATE = new ArrayMap<>();

        /**
         * A missing file or key becomes the empty string, which getInt turns into -1.
         */
        public static String getString(Context ctx, String file, String key) {
            String val = getValueString(ctx, file, key);
            return val == null ? "" : val;
        }

        /**
         * Missing gives -1, "Yes" gives 1, "No" gives 0, a decimal number gives its value and
         * anything else gives -1. For example "30" returns 30 and "abc" returns -1, so a stored -1
         * cannot be told apart from a missing key.
         */
        public static int getInt(Context ctx, String file, String key) {
            String val = getString(ctx, file, key);
            switch (val) {
                case "":
                    return -1;
                case "Yes":
                    return 1;
                case "No":
                    return 0;
                default:
                    try {
                        return Integer.parseInt(val);
                    } catch (Exception e) {
                        return -1;
                    }
            }
        }

        /**
         * Synchronized so that two threads asking for the same new file cannot both run init and
         * race on the shared maps.
         */
        private static synchronized String getValueString(Context ctx, String file, String key) {
            if (!STATE.containsKey(file)) {
                init(ctx, file);
                STATE.put(file, true);
            }

            // init leaves no KV entry when the asset cannot be opened or read, so every lookup in
            // such a file ends here.
            if (!KV.containsKey(file)) {
                return null;
            }
            Map<String, String> kv = KV.get(file);
            if (!kv.containsKey(key)) {
                return null;
            }

            return kv.get(key);
        }

        /**
         * Reads the asset in a single read sized by available(), decodes it as UTF-8 and parses
         * it; any exception leaves KV without an entry for the file.
         */
        private static void init(Context ctx, String file) {
            InputStream is = null;
            try {
                is = ctx.getAssets().open(file);

                int lenght = is.available();

                byte[] buffer = new byte[lenght];
                is.read(buffer);

                String text = new String(buffer, StandardCharsets.UTF_8.name());
                parseKvs(file, text);

            } catch (FileNotFoundException ignored) {
                // A missing asset is treated as a normal case and logged only at verbose level;
                // other errors print a stack trace.
                Log.v(TAG, "Hdp settings: Asset config: File not found: " + file);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the stream on every path, including after a failed read or parse.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private static void parseKvs(String file, String str) throws IOException {
            Map<String, String> kv = new ArrayMap<>();
            if (null != str) {
                BufferedReader bufferedReader = new BufferedReader(new StringReader(str));
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are not trimmed, so spaces around = stay part of the key or the value.
                    if (TextUtils.isEmpty(line) || line.startsWith("#")) {
                        continue;
                    }

                    // Only lines that split into exactly two parts are kept. "a=b=c" gives three
                    // parts, and "a=" gives one because split drops trailing empty strings, so a
                    // value can neither contain = nor be empty.
                    String[] strs = line.split("=");
                    // strs[0]: key; strs[1]: value;
                    if (strs.length != 2 || kv.containsKey(strs[0])) {
                        continue;
                    }
                    kv.put(strs[0], strs[1]);
                }
            }

            // Stored even when no line parsed, so a readable file with no valid lines still counts
            // as loaded and answers null for every key.
            KV.put(file, kv);
        }

        /**
         * Logs only what is already cached and does not load anything, so a file never queried
         * through getString or getInt logs the !KV line.
         */
        public static void dump(Context ctx, final String file) {
            Log.v(TAG, "dump: ASSETS: " + file + " {");

            try {
                if (!KV.containsKey(file)) {
                    Log.v(TAG, "dump: " + file + ": !KV");
                    return;
                }

                Map<String, String> kv = KV.get(file);
                kv.forEach(new BiConsumer<String, String>() {
                    @Override
                    public void accept(String k, String v) {
                        Log.v(TAG, "dump: " + file + ", k: " + k + ", v: " + v);
                    }
                });

            } finally {
                // Logged in finally so the closing line also appears after the early return.
                Log.v(TAG, "dump: ASSETS: " + file + " }");
            }
        }
    }

    /**
     * The instance for save the status of application config.
     */
    private static class Prop {
        /**
         * Numeric suffix of the preference key "UserIntSettings_" + id; two Syms registered with
         * the same id share one stored value.
         */
        int id;
        /**
         * Default that get returns while nothing is stored under the key.
         */
        int val;
        Sym name;

        Prop(Sym name, int id, int val) {
            this.name = name;
            this.id = id;
            this.val = val;
        }
    }

    /**
     * The extended keyboard keys.
     */
    public static class ExtendKey {
        public static final int _ext_alt = 0;
        public static final int _ext_win = 1;
        public static final int _ext_shift = 2;
        public static final int _ext_ctrl = 3;
        public static final int _ext_ctrl_c = 4;
        public static final int _ext_ctrl_v = 5;
        public static final int _ext_ctrl_z = 6;
        public static final int _ext_ctrl_s = 7;
        public static final int _ext_ctrl_alt_del = 8;
        public static final int _ext_ctrl_esc = 9;
        public static final int _ext_esc = 10;
        public static final int _ext_f1 = 11;
        public static final int _ext_f2 = 12;
        public static final int _ext_f3 = 13;
        public static final int _ext_f4 = 14;
        public static final int _ext_f5 = 15;
        public static final int _ext_f6 = 16;
        public static final int _ext_f7 = 17;
        public static final int _ext_f8 = 18;
        public static final int _ext_f9 = 19;
        public static final int _ext_f10 = 20;
        public static final int _ext_f11 = 21;
        public static final int _ext_f12 = 22;
        public static final int _ext_tab = 23;
        public static final int _ext_alt_tab = 24;
        public static final int _ext_home = 25;
        public static final int _ext_page_down = 26;
        public static final int _ext_page_up = 27;
        public static final int _ext_btn_up = 28;
        public static final int _ext_btn_down = 29;
        public static final int _ext_btn_left = 30;
        public static final int _ext_btn_right = 31;
        public static final int _ext_ctrl_space = 32;
        public static final int _ext_ctrl_shift = 33;
        public static final int _ext_ctrl_shift_esc = 34;

        public static final int _ext_btn_count = 35; // 可微性文件中表示最大按钮数，如每次需要增加按钮时，该值需要同时增加;

        public static final int _ext_win_extra = 36;

        /**
         * Display labels; _ext_btn_count and _ext_win_extra have no entry, so getName returns null
         * for them.
         */
        public static final Map<Integer, String> NAME = new ArrayMap<Integer, String>();
        /**
         * Ordered list of chosen key ids, filled by init and shared by every caller of get.
         */
        private static Vector<Integer> KEY = new Vector<>();

        /**
         * False until init has loaded KEY; put, get and addExtendKey load on demand, save does
         * not.
         */
        private static boolean sReady = false;

        static {
            NAME.put(_ext_ctrl_c, "Ctrl+C");
            NAME.put(_ext_ctrl, "Ctrl");
            NAME.put(_ext_ctrl_alt_del, "Ctrl+Alt+Del");
            NAME.put(_ext_esc, "Esc");
            NAME.put(_ext_alt, "Alt");
            NAME.put(_ext_shift, "Shift");
            NAME.put(_ext_ctrl_shift, "Ctrl+Shift");
            NAME.put(_ext_ctrl_shift_esc, "Ctrl+Shift+Esc");
            NAME.put(_ext_ctrl_space, "Ctrl+Space");
            NAME.put(_ext_win, "Win");
            NAME.put(_ext_tab, "Tab");
            NAME.put(_ext_ctrl_esc, "Ctrl+Esc");
            NAME.put(_ext_ctrl_v, "Ctrl+V");
            NAME.put(_ext_ctrl_s, "Ctrl+S");
            NAME.put(_ext_btn_up, "↑");
            NAME.put(_ext_btn_down, "↓");
            NAME.put(_ext_btn_left, "←");
            NAME.put(_ext_btn_right, "→");
            NAME.put(_ext_f12, "F12");
            NAME.put(_ext_f11, "F11");
            NAME.put(_ext_f10, "F10");
            NAME.put(_ext_f9, "F9");
            NAME.put(_ext_f8, "F8");
            NAME.put(_ext_f7, "F7");
            NAME.put(_ext_f6, "F6");
            NAME.put(_ext_f5, "F5");
            NAME.put(_ext_f4, "F4");
            NAME.put(_ext_f3, "F3");
            NAME.put(_ext_f2, "F2");
            NAME.put(_ext_f1, "F1");
            NAME.put(_ext_page_down, "Page Down");
            NAME.put(_ext_page_up, "Page Up");
            NAME.put(_ext_home, "Home");
            NAME.put(_ext_alt_tab, "Alt+Tab");
            NAME.put(_ext_ctrl_z, "Ctrl+Z");
        }

        public static String getName(int id) {
            if (NAME.containsKey(id)) {
                return NAME.get(id);
            }
            return null;
        }

        /**
         * With exist true, appends id at the end unless it is already present; with false, removes
         * the id if present. Changes stay in memory until save runs.
         */
        public static synchronized void put(Context ctx, int id, boolean exist) {
            if (!sReady) {
                init(ctx);
                sReady = true;
            }

            if (exist) { // 添加
                for (int i = 0; i < KEY.size(); i++) {
                    if (KEY.get(i) == id) {
                        return;
                    }
                }
                KEY.add(id);
            } else { // 删除
                Integer val;
                for (int i = 0; i < KEY.size(); i++) {
                    val = KEY.get(i);
                    if (val == id) {
                        // val is an Integer, so this resolves to remove(Object) and deletes the
                        // matching element rather than the element at index val.
                        KEY.remove(val);
                        return;
                    }
                }
            }
        }

        public static synchronized void save(Context ctx) {
            // Returning when nothing was loaded keeps an empty, never-read KEY from writing size 0
            // over the stored list.
            if (!sReady) {
                return;
            }

            SharedPreferences sp = DeviceIdUtils.getPreferences(ctx, TAG);
            SharedPreferences.Editor editor = sp.edit();

            String key = "ExtendKeys_";
            int size = KEY.size();
            // ExtendKeys_size holds the count and ExtendKeys_0 to ExtendKeys_(n-1) hold the ids in
            // order. Entries past a smaller new size stay in preferences, but init reads only up
            // to size.
            editor.putInt(key + "size", size);
            for (int i = 0; i < size; i++) {
                editor.putInt(key + i, KEY.get(i));
            }
            // commit writes synchronously, so the list is stored when save returns.
            editor.commit();
        }

        /**
         * Returns the live shared Vector rather than a copy, so the caller's changes alter KEY
         * directly; they are persisted only by a later save.
         */
        public static synchronized Vector<Integer> get(Context ctx) {
            if (!sReady) {
                init(ctx);
                sReady = true;
            }

            return KEY;
        }

        private static void init(Context ctx) {
            SharedPreferences sp = DeviceIdUtils.getPreferences(ctx, TAG);

            String key = "ExtendKeys_";
            int val;
            int size = sp.getInt(key + "size", 0);
            for (int i = 0; i < size; i++) {
                // A missing index entry is read as 0, which equals _ext_alt.
                val = sp.getInt(key + i, 0);
                KEY.add(val);
            }

            // 校验重复数据
            Vector<Integer> clone = (Vector<Integer>) KEY.clone();
            // Drops later duplicates and keeps first occurrences. i and length move down together,
            // and KEY up to index length still matches clone, so KEY[length] is removed when an
            // equal id sits before it. For example [1, 3, 1] becomes [1, 3].
            int length = clone.size() - 1;
            for (int i = clone.size() - 1; i >= 0; i--) {
                for (int j = 0; j < length; j++) {
                    if (KEY.get(j).intValue() == clone.get(i).intValue()) {
                        // length is an int, so this removes by index.
                        KEY.remove(length);
                        break;
                    }
                }
                length--;
            }

            // An empty or never-saved list falls back to six defaults, which stay in memory only
            // until save writes them.
            if (KEY.isEmpty()) {
                final int[] def = {
                        ExtendKey._ext_win,
                        ExtendKey._ext_ctrl,
                        ExtendKey._ext_alt,
                        ExtendKey._ext_shift,
                        ExtendKey._ext_ctrl_space,
                        ExtendKey._ext_ctrl_shift_esc,
                };

                for (int aDef : def) {
                    KEY.add(aDef);
                }
            }
        }

        /**
         * One-time step that appends Ctrl+Space and Ctrl+Shift+Esc to the list, then persists the
         * list and sets the ID_RESET_EXTEND_KEY flag.
         */
        public static synchronized void addExtendKey(Context ctx) {
            if (!sReady) {
                init(ctx);
                sReady = true;
            }
            SharedPreferences sp = DeviceIdUtils.getPreferences(ctx, TAG);
            if (0 != sp.getInt(ID_RESET_EXTEND_KEY, 0)) { // 用0和1替代false和true;
                return;
            }
            // If either key is already in the list, nothing is appended and the flag stays 0, so
            // this check repeats on later calls; the six defaults already contain both keys.
            for (int val : KEY) {
                if (val == ExtendKey._ext_ctrl_space || val == ExtendKey._ext_ctrl_shift_esc) {
                    return;
                }
            }

            KEY.add(ExtendKey._ext_ctrl_space);
            KEY.add(ExtendKey._ext_ctrl_shift_esc);
            save(ctx);
            // Once the flag is 1, later calls append nothing, even after the user removes these
            // keys.
            sp.edit().putInt(ID_RESET_EXTEND_KEY, 1).commit();
        }
    }

    public static class ScreenResolutionConfigs {
        public static final int FIT_SCREEN = 0;
        public static final int FIX_VALUE_1080 = 1;
        public static final int FIX_VALUE_720 = 2;
        public static final int OPTIMIZE_FOR_HIGH_RESOLUTION = 3;
    }

    /**
     * Returns -1 for an unregistered Sym or a null preferences object; otherwise returns the
     * stored int or the registered default. For example, after put(USER_SETTING_FPS_VIEW, 15, 0)
     * with nothing stored, get reads key UserIntSettings_15 and returns 0.
     */
    public static int get(Context ctx, Sym name) {
        if (!PROP.containsKey(name)) {
            return -1;
        }
        SharedPreferences sp = DeviceIdUtils.getPreferences(ctx, TAG);
        if (null == sp) {
            return -1;
        }
        Prop prop = PROP.get(name);
        return sp.getInt("UserIntSettings_" + prop.id, prop.val);
    }

    /**
     * Unregistered Syms are ignored without notice; commit writes synchronously, so a following
     * get sees the new value.
     */
    public static void set(Context ctx, Sym name, int val) {
        if (!PROP.containsKey(name)) {
            return;
        }
        SharedPreferences sp = DeviceIdUtils.getPreferences(ctx, TAG);
        if (null == sp) {
            return;
        }
        Prop prop = PROP.get(name);
        sp.edit().putInt("UserIntSettings_" + prop.id, val).commit();
    }

    /**
     * Registers name with its id and default, replacing any earlier registration; this must run
     * before get or set can use that setting.
     */
    public static void put(Sym name, int id, int val) {
        PROP.put(name, new Prop(name, id, val));
    }

    /**
     * Logs every registered setting with its current value, read through get so that stored values
     * replace defaults.
     */
    public static void dump(Context ctx) {
        Log.v(TAG, "dump: PROP: {");

        PROP.forEach(new BiConsumer<Sym, Prop>() {
            @Override
            public void accept(Sym sym, Prop prop) {
                Log.v(TAG, "dump: sym: " + sym.name() + ", id: " + prop.id + ", v: " + get(ctx, sym));
            }
        });

        Log.v(TAG, "dump: PROP: }");
    }
}

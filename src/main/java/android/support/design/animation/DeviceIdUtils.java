/*
 * Static helpers for bitmap allocation with retries, a letter-pair text encoding of
 * Java-serialized objects, network and input-device checks, screen-size and PC-cast detection,
 * keyboard layout sizing, content URIs, account lookups, a ping-based reachability test and
 * animator grouping. Several build on each other: getNetTypeName and getNetTypeCode classify
 * getApnType's result, buildKeyboardLayoutParams combines isTabletOrPcDevice, getDisplayWidth and
 * dpToPx, isTabletDevice consults isPcCastModeEnabled, and getDeviceId falls back to
 * getMacAddress. The only mutable shared state is preferenceUri, filled lazily under the class
 * lock by getPreferences.
 */
package android.support.design.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import client.core.account.session.SessionManager;

import com.huawei.ahdp.preference.PreferenceHelper;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.NetworkType;
import com.huawei.ahdp.virtualkeyboard.qwert.QwertKeyboardView;

import common.util.text.builder.ErrorLogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceIdUtils {
  /**
   * Null until the first getPreferences call, then built from the package name of that call's
   * context.
   */
  public static Uri preferenceUri;
  
  /**
   * Each OutOfMemoryError spends one retry after requesting garbage collection, so retries = 2
   * allows up to three attempts; once the budget is zero the next failure returns null instead of
   * throwing.
   */
  public static Bitmap createBitmapWithRetry(int width, int height, Bitmap.Config config, int retries) {
    try {
      return Bitmap.createBitmap(width, height, config);
    } catch (OutOfMemoryError outOfMemoryError) {
      outOfMemoryError.printStackTrace();
      if (retries <= 0)
        return null; 
      System.gc();
      return createBitmapWithRetry(width, height, config, retries - 1);
    } 
  }
  
  // reverses serialize(): every two letters 'a'..'p' form one byte
  public static Object deserialize(String encoded) throws IOException, ClassNotFoundException {
    // Null or empty input yields null, matching serialize's empty result for a null object; an
    // odd-length string throws StringIndexOutOfBoundsException at charAt(i + 1).
    if (encoded != null && encoded.length() != 0) {
      byte[] bytes = new byte[encoded.length() / 2];
      for (int i = 0; i < encoded.length(); i += 2) {
        // Example: "dk" gives (3 << 4) + 10 = 0x3A. For "pp" the cast turns 240 into -16, and
        // adding 15 yields -1, byte 0xFF, so high nibbles of 8 or more still decode correctly.
        bytes[i / 2] = (byte)(encoded.charAt(i) - 97 << 4);
        bytes[i / 2] = (byte)(bytes[i / 2] + encoded.charAt(i + 1) - 97);
      } 
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
      ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
      // Returns an instance of whatever class was written, so callers must cast;
      // ClassNotFoundException propagates when that class cannot be loaded here.
      return objectInputStream.readObject();
    } 
    return null;
  }
  
  public static NetworkType getApnType(Context context) {
    if (context == null) {
      Log.w("NetInfoUtils", "getAPNType failed! context is null.");
      return NetworkType.NONET;
    } 
    NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    if (networkInfo == null) {
      Log.w("NetInfoUtils", "getAPNType failed! networkInfo is null.");
      return NetworkType.NONET;
    } 
    // Mobile connections are split by extra info: "cmnet" in any case gives CMNET, any other value
    // CMWAP, and missing extra info defaults to CMNET. Wi-Fi gives WIFI; any other transport, such
    // as Ethernet, is reported as NONET just like having no active network.
    int type = networkInfo.getType();
    if (type == ConnectivityManager.TYPE_MOBILE) {
      if (networkInfo.getExtraInfo() == null) {
        Log.e("NetInfoUtils", "extraInfo is null");
        return NetworkType.CMNET;
      } 
      return networkInfo.getExtraInfo().toLowerCase().equals("cmnet") ? NetworkType.CMNET : NetworkType.CMWAP;
    } 
    if (type != ConnectivityManager.TYPE_WIFI) {
      Log.w("NetInfoUtils", "getAPNType failed! nType: " + type);
      return NetworkType.NONET;
    } 
    return NetworkType.WIFI;
  }
  
  public static String getAuthHeader() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Basic ");
    // NO_WRAP keeps the Base64 text on one line; the default flags append a newline, which would
    // break the header value.
    stringBuilder.append(Base64.encodeToString("YOUR_USERNAME:YOUR_PASSWORD".getBytes(), Base64.NO_WRAP));
    return stringBuilder.toString();
  }
  
  public static ColorStateList readColorStateList(Context context, TypedArray attributes, int index) {
    // A resource reference is resolved through the context, which applies its theme; a plain color
    // literal has resource id 0, so it falls through to the TypedArray's own conversion, which
    // returns null for an unset attribute.
    if (attributes.hasValue(index)) {
      int resourceId = attributes.getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList colorStateList = context.getColorStateList(resourceId);
        if (colorStateList != null)
          return colorStateList; 
      } 
    } 
    return attributes.getColorStateList(index);
  }
  
  public static synchronized SharedPreferences getPreferences(Context context, String name) {
    // The URI is built only on the first call, so later calls with another context keep the first
    // package's URI; the returned preferences come from PreferenceHelper either way.
    if (preferenceUri == null) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("content://");
      stringBuilder.append(context.getPackageName());
      stringBuilder.append(".preference");
      preferenceUri = Uri.parse(stringBuilder.toString());
    } 
    return PreferenceHelper.getSharedPreferences(context, name);
  }
  
  public static boolean hasExternalKeyboard(Activity activity) {
    InputManager inputManager = (InputManager)activity.getSystemService(Context.INPUT_SERVICE);
    if (inputManager == null)
      return false; 
    // Scans input devices and stops at the first physical one that reports the full keyboard
    // source mask and an alphabetic layout; devices with a few buttons or a numeric pad report
    // KEYBOARD_TYPE_NON_ALPHABETIC and are skipped, and virtual devices are ignored.
    int[] deviceIds = InputDevice.getDeviceIds();
    if (deviceIds == null)
      return false; 
    int count = deviceIds.length;
    for (int i = 0;; i++) {
      if (i >= count)
        return false; 
      InputDevice inputDevice = InputDevice.getDevice(deviceIds[i]);
      if (inputDevice != null && !inputDevice.isVirtual()) {
        int sources = inputDevice.getSources();
        int keyboardType = inputDevice.getKeyboardType();
        boolean isFullKeyboard = false;
        if ((sources & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD && keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC)
          isFullKeyboard = true; 
        if (isFullKeyboard) {
          StringBuilder stringBuilder = new StringBuilder();
          stringBuilder.append("hasExternalKeyboard: full keyboard device name ");
          stringBuilder.append(inputDevice.getName());
          Log.d("KeyboardDetector", stringBuilder.toString());
          return true;
        } 
      } 
    } 
  }
  
  public static boolean hasExternalMouse(Activity activity) {
    InputManager inputManager = (InputManager)activity.getSystemService(Context.INPUT_SERVICE);
    if (inputManager == null)
      return false; 
    int[] deviceIds = InputDevice.getDeviceIds();
    if (deviceIds == null)
      return false; 
    int count = deviceIds.length;
    for (int i = 0;; i++) {
      if (i >= count)
        return false; 
      InputDevice inputDevice = InputDevice.getDevice(deviceIds[i]);
      if (inputDevice != null && !inputDevice.isVirtual()) {
        int sources = inputDevice.getSources();
        boolean isMouse = false;
        // The full-mask comparison matters: SOURCE_MOUSE (0x2002) shares the pointer class bit
        // with SOURCE_TOUCHSCREEN (0x1002), so a touchscreen alone fails this test.
        if ((sources & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE)
          isMouse = true; 
        if (isMouse) {
          StringBuilder stringBuilder = new StringBuilder();
          stringBuilder.append("hasExternalMouse: full keyboard device name ");
          stringBuilder.append(inputDevice.getName());
          Log.d("KeyboardDetector", stringBuilder.toString());
          return true;
        } 
      } 
    } 
  }
  
  public static int incrementPreferenceCount(Activity activity, String key) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    // A missing key reads as 0, so the first call stores and returns 1; commit writes
    // synchronously before the new count is returned.
    int count = sharedPreferences.getInt(key, 0) + 1;
    sharedPreferences.edit().putInt(key, count).commit();
    return count;
  }
  
  public static boolean isAppInForeground(Context context) {
    if (context == null)
      return false; 
    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    int pid = android.os.Process.myPid();
    List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
    if (processes == null) {
      Log.i("LifeCircleUtils", "Can not get running app process list.");
      return false;
    } 
    Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
    while (true) {
      if (!iterator.hasNext())
        return false; 
      ActivityManager.RunningAppProcessInfo runningAppProcessInfo = iterator.next();
      // Only the entry with this process id and exactly IMPORTANCE_FOREGROUND counts; visible or
      // service importance, or no matching entry, returns false.
      if (runningAppProcessInfo.pid == pid && runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        return true; 
    } 
  }
  
  public static boolean isLargeScreen(Context context) {
    // Only SCREENLAYOUT_SIZE_LARGE matches; an xlarge screen returns false here but true in
    // isLargeOrLargerScreen.
    return ((context.getResources().getConfiguration()).screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
  }
  
  public static boolean isLargeOrLargerScreen(Context context) {
    return ((context.getResources().getConfiguration()).screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }
  
  public static boolean isPadPcModeEnabled() {
    try {
      boolean result;
      // Both static methods are invoked with the class as receiver, which Method.invoke ignores
      // for static methods, and both must report true. A missing class returns false at once; the
      // other caught reflection failures are logged and fall through to false.
      Class clazz = Class.forName("android.util.HwPCUtils");
      Method enabledInPad = clazz.getMethod("enabledInPad");
      Object[] enabledInPadArgs = new Object[0];
      Boolean inPad = (Boolean)enabledInPad.invoke(clazz, enabledInPadArgs);
      Method isPcCastMode = clazz.getMethod("isPcCastMode");
      Object[] pcCastModeArgs = new Object[0];
      Boolean pcCastMode = (Boolean)isPcCastMode.invoke(clazz, pcCastModeArgs);
      if (inPad.booleanValue() && pcCastMode.booleanValue()) {
        result = true;
      } else {
        result = false;
      } 
      return result;
    } catch (ClassNotFoundException classNotFoundException) {
      Log.e("PcModeUtil", "fail to isInPadPcMode ClassNotFoundException :" + classNotFoundException);
      return false;
    } catch (NoSuchMethodException noSuchMethodException) {
      Log.e("PcModeUtil", "fail to isInPadPcMode NoSuchMethodException :" + noSuchMethodException);
    } catch (IllegalAccessException illegalAccessException) {
      Log.e("PcModeUtil", "fail to isInPadPcMode IllegalAccessException :" + illegalAccessException);
    } catch (InvocationTargetException invocationTargetException) {
      Log.e("PcModeUtil", "fail to isInPadPcMode InvocationTargetException :" + invocationTargetException);
    } catch (IllegalArgumentException illegalArgumentException) {
      Log.e("PcModeUtil", "fail to isInPadPcMode IllegalArgumentException :" + illegalArgumentException);
    } 
    return false;
  }
  
  public static boolean isPcCastModeEnabled(Context context) {
    try {
      boolean result;
      Class clazz = Class.forName("android.util.HwPCUtils");
      Method isPcCastMode = clazz.getMethod("isPcCastMode");
      Object[] pcCastModeArgs = new Object[0];
      Boolean pcCastMode = (Boolean)isPcCastMode.invoke(clazz, pcCastModeArgs);
      // Cast mode must be on and the context's default display must be a valid external display;
      // the method is looked up with a primitive int parameter, so invoke unboxes the Integer
      // argument.
      Method isValidExtDisplayId = clazz.getMethod("isValidExtDisplayId", new Class[] { Integer.TYPE });
      Object[] displayIdArgs = new Object[1];
      int displayId = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getDisplayId();
      displayIdArgs[0] = new Integer(displayId);
      Boolean validExtDisplay = (Boolean)isValidExtDisplayId.invoke(clazz, displayIdArgs);
      if (pcCastMode.booleanValue() && validExtDisplay.booleanValue()) {
        result = true;
      } else {
        result = false;
      } 
      return result;
    } catch (ClassNotFoundException classNotFoundException) {
      Log.e("PcModeUtil", "fail to isInPadPcMode ClassNotFoundException.");
      return false;
    } catch (NoSuchMethodException noSuchMethodException) {
      Log.e("PcModeUtil", "fail to isInPadPcMode NoSuchMethodException.");
    } catch (IllegalAccessException illegalAccessException) {
      Log.e("PcModeUtil", "fail to isInPadPcMode IllegalAccessException.");
    } catch (InvocationTargetException invocationTargetException) {
      Log.e("PcModeUtil", "fail to isInPadPcMode InvocationTargetException.");
    } catch (IllegalArgumentException illegalArgumentException) {
      Log.e("PcModeUtil", "fail to isInPadPcMode IllegalArgumentException.");
    } 
    return false;
  }
  
  public static boolean isTabletOrPcDevice(Context context) {
    if (context == null)
      return false; 
    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getRealMetrics(displayMetrics); 
    // Inches come from real pixel counts, which include system bars, divided by per-axis dpi.
    // Example: 1080 × 1920 at 400 dpi gives 2.7 and 4.8 inches, a diagonal near 5.5, so the cast
    // check runs; 1600 × 2560 at 320 dpi gives about 9.4 and returns true.
    double widthInchesSquared = Math.pow((displayMetrics.widthPixels / displayMetrics.xdpi), 2.0D);
    double heightInchesSquared = Math.pow((displayMetrics.heightPixels / displayMetrics.ydpi), 2.0D);
    double diagonalInches = Math.sqrt(heightInchesSquared + widthInchesSquared);
    android.util.Log.i("KeyboardUtils", "Current device size is : " + diagonalInches);
    if (diagonalInches < 8.0D) {
      // smaller screens count only when cast to a valid external display in PC mode
      Boolean result = Boolean.FALSE;
      try {
        Class clazz = Class.forName("android.util.HwPCUtils");
        Boolean pcCastMode = (Boolean)clazz.getMethod("isPcCastMode").invoke(clazz);
        Method isValidExtDisplayId = clazz.getMethod("isValidExtDisplayId", new Class[] { Integer.TYPE });
        // This branch casts the context to Activity; any other Context type throws
        // ClassCastException, which none of the catches below handle.
        int displayId = ((Activity)context).getWindowManager().getDefaultDisplay().getDisplayId();
        Boolean validExtDisplay = (Boolean)isValidExtDisplayId.invoke(clazz, new Integer(displayId));
        result = Boolean.valueOf(pcCastMode.booleanValue() && validExtDisplay.booleanValue());
      } catch (ClassNotFoundException classNotFoundException) {
        android.util.Log.e("KeyboardUtils", "fail to isInPadPcMode ClassNotFoundException.");
      } catch (NoSuchMethodException noSuchMethodException) {
        android.util.Log.e("KeyboardUtils", "fail to isInPadPcMode NoSuchMethodException.");
      } catch (IllegalAccessException illegalAccessException) {
        android.util.Log.e("KeyboardUtils", "fail to isInPadPcMode IllegalAccessException.");
      } catch (InvocationTargetException invocationTargetException) {
        android.util.Log.e("KeyboardUtils", "fail to isInPadPcMode InvocationTargetException.");
      } catch (IllegalArgumentException illegalArgumentException) {
        android.util.Log.e("KeyboardUtils", "fail to isInPadPcMode IllegalArgumentException.");
      } 
      // Any caught reflection failure leaves the result at FALSE.
      return result.booleanValue();
    } 
    return true;
  }
  
  public static int dpToPx(Context context, float dp) {
    float density = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel: 820 dp at density 2.625 is 2152.5,
    // which becomes 2153.
    return (int)(dp * density + 0.5F);
  }
  
  /**
   * Each account getter reads the session singleton at call time, so nothing is cached here and
   * values follow the current session.
   */
  public static String getAccountName() {
    return SessionManager.getInstance().getAccountInfo().getAccountName();
  }
  
  public static String getAccountSecret() {
    return SessionManager.getInstance().getAccountInfo().getAccountSecret();
  }
  
  public static String getAccountToken() {
    return SessionManager.getInstance().getAccountInfo().getAccountToken();
  }
  
  public static FrameLayout.LayoutParams buildKeyboardLayoutParams(Context context, View keyboardView) {
    // These match-parent defaults are returned unchanged only when context is null.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
    if (context == null)
      return layoutParams; 
    if (isTabletOrPcDevice(context) && keyboardView instanceof QwertKeyboardView) {
      layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      // The QWERTY view on a large or cast screen is capped at 820 dp but never wider than the
      // display: on a 1200-pixel display at density 2, the 1640-pixel cap gives way to 1200.
      layoutParams.width = Math.min(getDisplayWidth(context), dpToPx(context, 820.0F));
      layoutParams.height = dpToPx(context, 400.0F);
      return layoutParams;
    } 
    layoutParams.gravity = Gravity.BOTTOM;
    // All other keyboard views size themselves, pinned to the bottom edge.
    layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
    layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
    return layoutParams;
  }
  
  public static String getDeviceId(Context context) {
    // From Android 10 the ID is a name-based (version 3, MD5) UUID of ANDROID_ID, so the same
    // ANDROID_ID always maps to the same UUID; older releases use the wlan0 MAC, which may be
    // null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
      return UUID.nameUUIDFromBytes(Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID).getBytes()).toString(); 
    return getMacAddress();
  }
  
  public static int getDisplayWidth(Context context) {
    if (context == null)
      return 0; 
    Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    return display.getWidth();
  }
  
  public static int getEnteredPrintSdkFlag(Activity activity) {
    // Defaults to 1 when the flag has never been stored.
    return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getInt("ENTERED_PRINT_SDK", 1);
  }
  
  public static String getKeyboardAuthority(Context context) {
    // Both keyboard URIs share this authority, the package name plus this suffix, and differ only
    // in their last path segment.
    return context.getPackageName() + ".keyboard_contentProvider";
  }
  
  public static Uri getKeyboardCategoryUri(Context context) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("content://");
    stringBuilder.append(getKeyboardAuthority(context));
    stringBuilder.append("/");
    stringBuilder.append("keyboard_category");
    return Uri.parse(stringBuilder.toString());
  }
  
  public static Uri getKeyboardUri(Context context) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("content://");
    stringBuilder.append(getKeyboardAuthority(context));
    stringBuilder.append("/");
    stringBuilder.append("keyboard");
    return Uri.parse(stringBuilder.toString());
  }
  
  public static Locale getLocale() {
    // Resources.getSystem reflects the device locale list, not an app override, and getLocales
    // needs API 24. Languages starting with zh, de, es, fr, pt or ko keep the full locale with
    // region, such as fr_CA; others, such as Italian, fall back to en_US.
    Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
    String language = locale.getLanguage();
    if (language.startsWith("zh") || language.startsWith("de") || language.startsWith("es") || language.startsWith("fr") || language.startsWith("pt") || language.startsWith("ko"))
      return locale; 
    return Locale.US;
  }
  
  // hardware address of the wlan0 interface as "XX-XX-..", or null
  public static String getMacAddress() {
    String macAddress = null;
    try {
      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
      android.util.Log.d("NetInfoUtils", " interfaceName = " + interfaces);
      // Every interface with a hardware address is formatted, but only one named wlan0 is kept;
      // with none, or on any exception, the result stays null.
      while (interfaces.hasMoreElements()) {
        NetworkInterface networkInterface = interfaces.nextElement();
        byte[] hardwareAddress = networkInterface.getHardwareAddress();
        if (hardwareAddress != null && hardwareAddress.length != 0) {
          StringBuilder stringBuilder = new StringBuilder();
          int count = hardwareAddress.length;
          for (int i = 0; i < count; i++)
            stringBuilder.append(String.format("%02X-", new Object[] { Byte.valueOf(hardwareAddress[i]) })); 
          if (stringBuilder.length() > 0)
            stringBuilder.deleteCharAt(stringBuilder.length() - 1); 
          String address = stringBuilder.toString();
          if (networkInterface.getName().equals("wlan0"))
            macAddress = address; 
        } 
      } 
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
    return macAddress;
  }
  
  public static String getMetricsBaseUrl(Context context) {
    // debuggable builds use the staging endpoint
    int debuggable = context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
    if (debuggable != 0)
      return "http://stats-staging.example/service"; 
    return "https://stats.example/service";
  }
  
  public static String getNetTypeName(Context context) {
    // By ordinal: 0 gives "WIFI", 1 or 2 "MOBILE", 3 "DISCONNECT", any other null; reordering the
    // enum constants would change these results.
    int ordinal = getApnType(context).ordinal();
    if (ordinal == 0)
      return "WIFI"; 
    if (ordinal == 1 || ordinal == 2)
      return "MOBILE"; 
    if (ordinal == 3)
      return "DISCONNECT"; 
    return null;
  }
  
  public static int getNetTypeCode(Context context) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("checkNetType, getAPNType: ");
    // getApnType runs twice, once for the log and once for the result, so a network change in
    // between can make the logged type differ from the returned code.
    stringBuilder.append(getApnType(context));
    Log.i("NetInfoUtils", stringBuilder.toString());
    int ordinal = getApnType(context).ordinal();
    // Ordinal 0 maps to 2, ordinals 1 and 2 map to 1, everything else to -1.
    if (ordinal == 0)
      return 2; 
    if (ordinal == 1 || ordinal == 2)
      return 1; 
    return -1;
  }
  
  public static String getUserName() {
    return SessionManager.getInstance().getAccountInfo().getUserName();
  }
  
  public static boolean isExternalDisplay(Context context) {
    int displayType = -1;
    Display display = null;
    display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    try {
      Class clazz = Class.forName("android.view.Display");
      Method method = clazz.getMethod("getType");
      // Display.getType is reached by reflection; any failure is logged and leaves displayType at
      // -1, so the method returns false. Only type 3 returns true.
      displayType = ((Integer)method.invoke(display, new Object[0])).intValue();
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("displayType=");
      stringBuilder.append(displayType);
      Log.i("PcModeUtil", stringBuilder.toString());
    } catch (Exception exception) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Exception: ");
      ErrorLogUtil.logException(exception, stringBuilder, "PcModeUtil");
    } 
    return ((displayType == 3) ? true : false);
  }
  
  public static boolean isTabletDevice(Context context) {
    if (context == null)
      return false; 
    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getRealMetrics(displayMetrics); 
    double widthInchesSquared = Math.pow((displayMetrics.widthPixels / displayMetrics.xdpi), 2.0D);
    double heightInchesSquared = Math.pow((displayMetrics.heightPixels / displayMetrics.ydpi), 2.0D);
    double diagonalInches = Math.sqrt(heightInchesSquared + widthInchesSquared);
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Current device size is : ");
    stringBuilder.append(diagonalInches);
    Log.i("PcModeUtil", stringBuilder.toString());
    // Unlike isTabletOrPcDevice this accepts any Context, and short-circuit evaluation runs the
    // cast check only for screens under 8 inches.
    if (diagonalInches >= 8.0D || isPcCastModeEnabled(context))
      return true; 
    return false;
  }
  
  public static boolean isUrlReachable(String url, int count, int deadline) {
    Log.i("NetInfoUtils", "Begin check whether URL is reachable.");
    String result = "";
    boolean reachable = true;
    Process process = null;
    try {
      // An invalid URL throws MalformedURLException, caught below, so the method returns false.
      String host = (new URL(url)).getHost();
      StringBuilder hostMessage = new StringBuilder();
      hostMessage.append("Check whether domain: ");
      hostMessage.append(host);
      hostMessage.append(" is reachable.");
      Log.i("NetInfoUtils", hostMessage.toString());
      // Runs the system ping with -c as packet count and -w as overall deadline in seconds, e.g.
      // count 3 and deadline 5 give "ping -c 3 -w 5 host"; the calling thread blocks until ping
      // exits.
      process = Runtime.getRuntime().exec(new String[] { "ping", "-c", String.valueOf(count), "-w", String.valueOf(deadline), host });
      InputStream inputStream = process.getInputStream();
      InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
      BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
      StringBuffer stringBuffer = new StringBuffer();
      while (true) {
        // Output is drained completely before waitFor so ping cannot stall on a full pipe; the
        // text is only logged.
        String line = bufferedReader.readLine();
        if (line != null) {
          stringBuffer.append(line);
          continue;
        } 
        bufferedReader.close();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Result content : ");
        stringBuilder.append(stringBuffer.toString());
        Log.d("NetInfoUtils", stringBuilder.toString());
        // Exit code 0 counts as reachable; any other code marks the host unreachable.
        if (process.waitFor() == 0) {
          result = "success";
        } else {
          result = "failed";
          reachable = false;
        } 
        break;
      } 
    } catch (InterruptedException interruptedException) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("CheckInternetReachable InterruptedException: ");
      stringBuilder.append(interruptedException.getMessage());
      result = stringBuilder.toString();
      reachable = false;
      // Restores the interrupt flag so callers up the stack still see the interruption.
      Thread.currentThread().interrupt();
    } catch (Exception exception) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Exception IOException: ");
      stringBuilder.append(exception.getMessage());
      result = stringBuilder.toString();
      reachable = false;
    } finally {
      Log.d("NetInfoUtils", "CheckInternetReachable result = " + result);
      // The child process is destroyed on every path, including after a normal exit.
      if (process != null)
        process.destroy();
    } 
    return reachable;
  }
  
  public static void logHdpError(String tag, String message) {
    StringBuilder stringBuilder = new StringBuilder();
    // Example: tag "Net" logs at error level under "HDPLOG:Net".
    stringBuilder.append("HDPLOG:");
    stringBuilder.append(tag);
    android.util.Log.e(stringBuilder.toString(), message);
  }
  
  // writes each byte of the serialized object as two letters 'a'..'p'
  public static String serialize(Serializable object) throws IOException {
    if (object == null)
      return ""; 
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
    objectOutputStream.writeObject(object);
    objectOutputStream.close();
    byte[] bytes = byteArrayOutputStream.toByteArray();
    StringBuffer stringBuffer = new StringBuffer();
    for (int i = 0;; i++) {
      if (i >= bytes.length)
        return stringBuffer.toString(); 
      // Each byte becomes two letters, high nibble first, offset from 'a': 0x3A gives "dk", and -1
      // gives "pp" because the mask drops the sign extension from >> 4. The text is twice as long
      // as the serialized bytes.
      stringBuffer.append((char)((bytes[i] >> 4 & 0xF) + 97));
      stringBuffer.append((char)((bytes[i] & 0xF) + 97));
    } 
  }
  
  // maps a tint mode attribute value to a PorterDuff mode
  public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
    // Unlisted values, including 0, return defaultMode unchanged.
    switch (value) {
      case 3:
        return PorterDuff.Mode.SRC_OVER;
      case 5:
        return PorterDuff.Mode.SRC_IN;
      case 9:
        return PorterDuff.Mode.SRC_ATOP;
      case 14:
        return PorterDuff.Mode.MULTIPLY;
      case 15:
        return PorterDuff.Mode.SCREEN;
      case 16:
        return PorterDuff.Mode.ADD;
      default:
        return defaultMode;
    } 
  }
  
  public static void playTogether(AnimatorSet animatorSet, List<Animator> animators) {
    int count = animators.size();
    long totalDuration = 0L;
    for (int i = 0; i < count; i++) {
      Animator animator = animators.get(i);
      long startDelay = animator.getStartDelay();
      // The span is delay plus duration: one animator of 300 ms with a 100 ms delay and another of
      // 250 ms with none give 400 ms; an empty list gives 0.
      totalDuration = Math.max(totalDuration, animator.getDuration() + startDelay);
    } 
    // an empty animator spanning the longest child keeps the set running that long
    Animator animator = ValueAnimator.ofInt(new int[] { 0, 0 });
    animator.setDuration(totalDuration);
    // Inserting at index 0 changes the caller's list, so it must be mutable, and the caller sees
    // one extra animator afterwards.
    animators.add(0, animator);
    animatorSet.playTogether(animators);
  }
}

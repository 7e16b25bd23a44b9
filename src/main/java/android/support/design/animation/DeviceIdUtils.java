package android.support.design.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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
  public static Uri preferenceUri;
  
  public static Bitmap createBitmapWithRetry(int paramInt1, int paramInt2, Bitmap.Config paramConfig, int paramInt3) {
    int i = paramInt3;
    try {
      return Bitmap.createBitmap(paramInt1, paramInt2, paramConfig);
    } catch (OutOfMemoryError outOfMemoryError) {
      outOfMemoryError.printStackTrace();
      if (i <= 0)
        return null; 
      System.gc();
      return createBitmapWithRetry(paramInt1, paramInt2, paramConfig, i - 1);
    } 
  }
  
  // reverses serialize(): every two letters 'a'..'p' form one byte
  public static Object deserialize(String paramString) throws IOException, ClassNotFoundException {
    if (paramString != null && paramString.length() != 0) {
      byte[] arrayOfByte = new byte[paramString.length() / 2];
      for (int i = 0; i < paramString.length(); i += 2) {
        arrayOfByte[i / 2] = (byte)(paramString.charAt(i) - 97 << 4);
        arrayOfByte[i / 2] = (byte)(arrayOfByte[i / 2] + paramString.charAt(i + 1) - 97);
      } 
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
      ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
      return objectInputStream.readObject();
    } 
    return null;
  }
  
  public static NetworkType getApnType(Context paramContext) {
    NetworkType networkType1 = NetworkType.CMNET;
    NetworkType networkType2 = NetworkType.NONET;
    if (paramContext == null) {
      Log.w("NetInfoUtils", "getAPNType failed! context is null.");
      return networkType2;
    } 
    NetworkInfo networkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
    if (networkInfo == null) {
      Log.w("NetInfoUtils", "getAPNType failed! networkInfo is null.");
      return networkType2;
    } 
    int i = networkInfo.getType();
    if (i == 0) {
      if (networkInfo.getExtraInfo() == null) {
        Log.e("NetInfoUtils", "extraInfo is null");
        return networkType1;
      } 
      return networkInfo.getExtraInfo().toLowerCase().equals("cmnet") ? networkType1 : NetworkType.CMWAP;
    } 
    if (i != 1) {
      Log.w("NetInfoUtils", "getAPNType failed! nType: " + i);
      return networkType2;
    } 
    return NetworkType.WIFI;
  }
  
  public static String getAuthHeader() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Basic ");
    stringBuilder.append(Base64.encodeToString("YOUR_USERNAME:YOUR_PASSWORD".getBytes(), 2));
    return stringBuilder.toString();
  }
  
  public static ColorStateList readColorStateList(Context paramContext, TypedArray paramTypedArray, int paramInt) {
    if (paramTypedArray.hasValue(paramInt)) {
      int resourceId = paramTypedArray.getResourceId(paramInt, 0);
      if (resourceId != 0) {
        ColorStateList colorStateList = paramContext.getColorStateList(resourceId);
        if (colorStateList != null)
          return colorStateList; 
      } 
    } 
    return paramTypedArray.getColorStateList(paramInt);
  }
  
  public static synchronized SharedPreferences getPreferences(Context paramContext, String paramString) {
    if (preferenceUri == null) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("content://");
      stringBuilder.append(paramContext.getPackageName());
      stringBuilder.append(".preference");
      preferenceUri = Uri.parse(stringBuilder.toString());
    } 
    return PreferenceHelper.getSharedPreferences(paramContext, paramString);
  }
  
  public static boolean hasExternalKeyboard(Activity paramActivity) {
    InputManager inputManager = (InputManager)paramActivity.getSystemService("input");
    if (inputManager == null)
      return false; 
    int[] arrayOfInt = InputDevice.getDeviceIds();
    if (arrayOfInt == null)
      return false; 
    int j = arrayOfInt.length;
    for (int i = 0;; i++) {
      if (i >= j)
        return false; 
      InputDevice inputDevice = InputDevice.getDevice(arrayOfInt[i]);
      if (inputDevice != null && !inputDevice.isVirtual()) {
        int k = inputDevice.getSources();
        int keyboardType = inputDevice.getKeyboardType();
        boolean bool = false;
        if ((k & 0x101) == 257 && keyboardType == 2)
          bool = true; 
        if (bool) {
          StringBuilder stringBuilder = new StringBuilder();
          stringBuilder.append("hasExternalKeyboard: full keyboard device name ");
          stringBuilder.append(inputDevice.getName());
          Log.d("KeyboardDetector", stringBuilder.toString());
          return true;
        } 
      } 
    } 
  }
  
  public static boolean hasExternalMouse(Activity paramActivity) {
    InputManager inputManager = (InputManager)paramActivity.getSystemService("input");
    if (inputManager == null)
      return false; 
    int[] arrayOfInt = InputDevice.getDeviceIds();
    if (arrayOfInt == null)
      return false; 
    int j = arrayOfInt.length;
    for (int i = 0;; i++) {
      if (i >= j)
        return false; 
      InputDevice inputDevice = InputDevice.getDevice(arrayOfInt[i]);
      if (inputDevice != null && !inputDevice.isVirtual()) {
        int k = inputDevice.getSources();
        boolean bool = false;
        if ((k & 0x2002) == 8194)
          bool = true; 
        if (bool) {
          StringBuilder stringBuilder = new StringBuilder();
          stringBuilder.append("hasExternalMouse: full keyboard device name ");
          stringBuilder.append(inputDevice.getName());
          Log.d("KeyboardDetector", stringBuilder.toString());
          return true;
        } 
      } 
    } 
  }
  
  public static int incrementPreferenceCount(Activity paramActivity, String paramString) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramActivity.getApplicationContext());
    int i = sharedPreferences.getInt(paramString, 0) + 1;
    sharedPreferences.edit().putInt(paramString, i).commit();
    return i;
  }
  
  public static boolean isAppInForeground(Context paramContext) {
    if (paramContext == null)
      return false; 
    ActivityManager activityManager = (ActivityManager)paramContext.getSystemService("activity");
    int i = android.os.Process.myPid();
    List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
    if (list == null) {
      Log.i("LifeCircleUtils", "Can not get running app process list.");
      return false;
    } 
    Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator();
    while (true) {
      if (!iterator.hasNext())
        return false; 
      ActivityManager.RunningAppProcessInfo runningAppProcessInfo = iterator.next();
      if (runningAppProcessInfo.pid == i && runningAppProcessInfo.importance == 100)
        return true; 
    } 
  }
  
  public static boolean isLargeScreen(Context paramContext) {
    return ((paramContext.getResources().getConfiguration()).screenLayout & 0xF) == 3;
  }
  
  public static boolean isNormalOrLargerScreen(Context paramContext) {
    return ((paramContext.getResources().getConfiguration()).screenLayout & 0xF) >= 3;
  }
  
  public static boolean isPadPcModeEnabled() {
    try {
      boolean bool;
      Class clazz = Class.forName("android.util.HwPCUtils");
      Method method1 = clazz.getMethod("enabledInPad");
      Object[] arrayOfObject1 = new Object[0];
      Boolean bool1 = (Boolean)method1.invoke(clazz, arrayOfObject1);
      Method method2 = clazz.getMethod("isPcCastMode");
      Object[] arrayOfObject2 = new Object[0];
      Boolean bool2 = (Boolean)method2.invoke(clazz, arrayOfObject2);
      if (bool1.booleanValue() && bool2.booleanValue()) {
        bool = true;
      } else {
        bool = false;
      } 
      return bool;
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
  
  public static boolean isPcCastModeEnabled(Context paramContext) {
    try {
      boolean bool;
      Class clazz = Class.forName("android.util.HwPCUtils");
      Method method1 = clazz.getMethod("isPcCastMode");
      Object[] arrayOfObject1 = new Object[0];
      Boolean bool1 = (Boolean)method1.invoke(clazz, arrayOfObject1);
      Method method2 = clazz.getMethod("isValidExtDisplayId", new Class[] { Integer.TYPE });
      Object[] arrayOfObject2 = new Object[1];
      int i = ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay().getDisplayId();
      arrayOfObject2[0] = new Integer(i);
      Boolean bool2 = (Boolean)method2.invoke(clazz, arrayOfObject2);
      if (bool1.booleanValue() && bool2.booleanValue()) {
        bool = true;
      } else {
        bool = false;
      } 
      return bool;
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
  
  public static boolean isTabletOrPcDevice(Context paramContext) {
    if (paramContext == null)
      return false; 
    WindowManager windowManager = (WindowManager)paramContext.getSystemService("window");
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getRealMetrics(displayMetrics); 
    double d2 = Math.pow((displayMetrics.widthPixels / displayMetrics.xdpi), 2.0D);
    double d3 = Math.pow((displayMetrics.heightPixels / displayMetrics.ydpi), 2.0D);
    double d1 = Math.sqrt(d3 + d2);
    android.util.Log.i("KeyboardUtils", "Current device size is : " + d1);
    if (d1 < 8.0D) {
      // smaller screens count only when cast to a valid external display in PC mode
      Boolean bool = Boolean.FALSE;
      try {
        Class clazz = Class.forName("android.util.HwPCUtils");
        Boolean bool1 = (Boolean)clazz.getMethod("isPcCastMode").invoke(clazz);
        Method method = clazz.getMethod("isValidExtDisplayId", new Class[] { Integer.TYPE });
        int i = ((Activity)paramContext).getWindowManager().getDefaultDisplay().getDisplayId();
        Boolean bool2 = (Boolean)method.invoke(clazz, new Integer(i));
        bool = Boolean.valueOf(bool1.booleanValue() && bool2.booleanValue());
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
      return bool.booleanValue();
    } 
    return true;
  }
  
  public static int dpToPx(Context paramContext, float paramFloat) {
    float f = paramContext.getResources().getDisplayMetrics().density;
    return (int)(paramFloat * f + 0.5F);
  }
  
  public static String getAccountName() {
    return SessionManager.getInstance().getAccountInfo().getAccountName();
  }
  
  public static String getAccountSecret() {
    return SessionManager.getInstance().getAccountInfo().getAccountSecret();
  }
  
  public static String getAccountToken() {
    return SessionManager.getInstance().getAccountInfo().getAccountToken();
  }
  
  public static FrameLayout.LayoutParams buildKeyboardLayoutParams(Context paramContext, View paramView) {
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1, 80);
    if (paramContext == null)
      return layoutParams; 
    if (isTabletOrPcDevice(paramContext) && paramView instanceof QwertKeyboardView) {
      layoutParams.gravity = 81;
      layoutParams.width = Math.min(getDisplayWidth(paramContext), dpToPx(paramContext, 820.0F));
      layoutParams.height = dpToPx(paramContext, 400.0F);
      return layoutParams;
    } 
    layoutParams.gravity = 80;
    layoutParams.width = -2;
    layoutParams.height = -2;
    return layoutParams;
  }
  
  public static String getDeviceId(Context paramContext) {
    if (Build.VERSION.SDK_INT >= 29)
      return UUID.nameUUIDFromBytes(Settings.System.getString(paramContext.getContentResolver(), "android_id").getBytes()).toString(); 
    return getMacAddress();
  }
  
  public static int getDisplayWidth(Context paramContext) {
    if (paramContext == null)
      return 0; 
    Display display = ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay();
    return display.getWidth();
  }
  
  public static int getEnteredPrintSdkFlag(Activity paramActivity) {
    return PreferenceManager.getDefaultSharedPreferences(paramActivity.getApplicationContext()).getInt("ENTERED_PRINT_SDK", 1);
  }
  
  public static String getKeyboardAuthority(Context paramContext) {
    return paramContext.getPackageName() + ".keyboard_contentProvider";
  }
  
  public static Uri getKeyboardCategoryUri(Context paramContext) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("content://");
    stringBuilder.append(getKeyboardAuthority(paramContext));
    stringBuilder.append("/");
    stringBuilder.append("keyboard_category");
    return Uri.parse(stringBuilder.toString());
  }
  
  public static Uri getKeyboardUri(Context paramContext) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("content://");
    stringBuilder.append(getKeyboardAuthority(paramContext));
    stringBuilder.append("/");
    stringBuilder.append("keyboard");
    return Uri.parse(stringBuilder.toString());
  }
  
  public static Locale getLocale() {
    Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
    String str = locale.getLanguage();
    if (str.startsWith("zh") || str.startsWith("de") || str.startsWith("es") || str.startsWith("fr") || str.startsWith("pt") || str.startsWith("ko"))
      return locale; 
    return Locale.US;
  }
  
  // hardware address of the wlan0 interface as "XX-XX-..", or null
  public static String getMacAddress() {
    String str = null;
    try {
      Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
      android.util.Log.d("NetInfoUtils", " interfaceName = " + enumeration);
      while (enumeration.hasMoreElements()) {
        NetworkInterface networkInterface = enumeration.nextElement();
        byte[] arrayOfByte = networkInterface.getHardwareAddress();
        if (arrayOfByte != null && arrayOfByte.length != 0) {
          StringBuilder stringBuilder = new StringBuilder();
          int j = arrayOfByte.length;
          for (int i = 0; i < j; i++)
            stringBuilder.append(String.format("%02X-", new Object[] { Byte.valueOf(arrayOfByte[i]) })); 
          if (stringBuilder.length() > 0)
            stringBuilder.deleteCharAt(stringBuilder.length() - 1); 
          String address = stringBuilder.toString();
          if (networkInterface.getName().equals("wlan0"))
            str = address; 
        } 
      } 
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
    return str;
  }
  
  public static String getMetricsBaseUrl(Context paramContext) {
    // debuggable builds use the staging endpoint
    int i = paramContext.getApplicationInfo().flags & 0x2;
    if (i != 0)
      return "http://stats-staging.example/service"; 
    return "https://stats.example/service";
  }
  
  public static String getNetTypeName(Context paramContext) {
    int ordinal = getApnType(paramContext).ordinal();
    if (ordinal == 0)
      return "WIFI"; 
    if (ordinal == 1 || ordinal == 2)
      return "MOBILE"; 
    if (ordinal == 3)
      return "DISCONNECT"; 
    return null;
  }
  
  public static int getNetTypeCode(Context paramContext) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("checkNetType, getAPNType: ");
    stringBuilder.append(getApnType(paramContext));
    Log.i("NetInfoUtils", stringBuilder.toString());
    int ordinal = getApnType(paramContext).ordinal();
    if (ordinal == 0)
      return 2; 
    if (ordinal == 1 || ordinal == 2)
      return 1; 
    return -1;
  }
  
  public static String getUserName() {
    return SessionManager.getInstance().getAccountInfo().getUserName();
  }
  
  public static boolean isExternalDisplay(Context paramContext) {
    int i = -1;
    Display display = null;
    display = ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay();
    try {
      Class clazz = Class.forName("android.view.Display");
      Method method = clazz.getMethod("getType");
      i = ((Integer)method.invoke(display, new Object[0])).intValue();
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("displayType=");
      stringBuilder.append(i);
      Log.i("PcModeUtil", stringBuilder.toString());
    } catch (Exception exception) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Exception: ");
      ErrorLogUtil.logException(exception, stringBuilder, "PcModeUtil");
    } 
    return ((i == 3) ? true : false);
  }
  
  public static boolean isTabletDevice(Context paramContext) {
    if (paramContext == null)
      return false; 
    WindowManager windowManager = (WindowManager)paramContext.getSystemService("window");
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getRealMetrics(displayMetrics); 
    double d2 = Math.pow((displayMetrics.widthPixels / displayMetrics.xdpi), 2.0D);
    double d3 = Math.pow((displayMetrics.heightPixels / displayMetrics.ydpi), 2.0D);
    double d1 = Math.sqrt(d3 + d2);
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Current device size is : ");
    stringBuilder.append(d1);
    Log.i("PcModeUtil", stringBuilder.toString());
    if (d1 >= 8.0D || isPcCastModeEnabled(paramContext))
      return true; 
    return false;
  }
  
  public static boolean isUrlReachable(String paramString, int paramInt1, int paramInt2) {
    Log.i("NetInfoUtils", "Begin check whether URL is reachable.");
    String str1 = "";
    boolean bool = true;
    Process process1 = null;
    try {
      String str3 = (new URL(paramString)).getHost();
      StringBuilder stringBuilder1 = new StringBuilder();
      stringBuilder1.append("Check whether domain: ");
      stringBuilder1.append(str3);
      stringBuilder1.append(" is reachable.");
      Log.i("NetInfoUtils", stringBuilder1.toString());
      process1 = Runtime.getRuntime().exec(new String[] { "ping", "-c", String.valueOf(paramInt1), "-w", String.valueOf(paramInt2), str3 });
      InputStream inputStream = process1.getInputStream();
      InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
      BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
      StringBuffer stringBuffer = new StringBuffer();
      while (true) {
        String str = bufferedReader.readLine();
        if (str != null) {
          stringBuffer.append(str);
          continue;
        } 
        bufferedReader.close();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Result content : ");
        stringBuilder.append(stringBuffer.toString());
        Log.d("NetInfoUtils", stringBuilder.toString());
        if (process1.waitFor() == 0) {
          str1 = "success";
        } else {
          str1 = "failed";
          bool = false;
        } 
        break;
      } 
    } catch (InterruptedException interruptedException) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("CheckInternetReachable InterruptedException: ");
      stringBuilder.append(interruptedException.getMessage());
      str1 = stringBuilder.toString();
      bool = false;
      Thread.currentThread().interrupt();
    } catch (Exception exception) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Exception IOException: ");
      stringBuilder.append(exception.getMessage());
      str1 = stringBuilder.toString();
      bool = false;
    } finally {
      Log.d("NetInfoUtils", "CheckInternetReachable result = " + str1);
      if (process1 != null)
        process1.destroy();
    } 
    return bool;
  }
  
  public static void logHdpError(String paramString1, String paramString2) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("HDPLOG:");
    stringBuilder.append(paramString1);
    android.util.Log.e(stringBuilder.toString(), paramString2);
  }
  
  // writes each byte of the serialized object as two letters 'a'..'p'
  public static String serialize(Serializable paramSerializable) throws IOException {
    if (paramSerializable == null)
      return ""; 
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
    objectOutputStream.writeObject(paramSerializable);
    objectOutputStream.close();
    byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
    StringBuffer stringBuffer = new StringBuffer();
    for (int i = 0;; i++) {
      if (i >= arrayOfByte.length)
        return stringBuffer.toString(); 
      stringBuffer.append((char)((arrayOfByte[i] >> 4 & 0xF) + 97));
      stringBuffer.append((char)((arrayOfByte[i] & 0xF) + 97));
    } 
  }
  
  // maps a tint mode attribute value to a PorterDuff mode
  public static PorterDuff.Mode parseTintMode(int paramInt, PorterDuff.Mode paramMode) {
    switch (paramInt) {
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
        return paramMode;
    } 
  }
  
  public static void playTogether(AnimatorSet paramAnimatorSet, List<Animator> paramList) {
    int j = paramList.size();
    long l = 0L;
    for (int i = 0; i < j; i++) {
      Animator animator = paramList.get(i);
      long startDelay = animator.getStartDelay();
      l = Math.max(l, animator.getDuration() + startDelay);
    } 
    // an empty animator spanning the longest child keeps the set running that long
    Animator animator = ValueAnimator.ofInt(new int[] { 0, 0 });
    animator.setDuration(l);
    paramList.add(0, animator);
    paramAnimatorSet.playTogether(paramList);
  }
}

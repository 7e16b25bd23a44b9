/*
 * Stand-in for libAhdp, the first session engine: the natives of com.huawei.ahdp.service.LibHDP.
 *
 * No remote desktop, gateway or renderer is behind it and no picture is drawn. It keeps the state
 * that the calls give it and calls LibHDP's callbacks back from its own engine thread (stub.h), in
 * the order the engine reports:
 *   connect             -> onConnection(h, code); code is 0, or the number in the system property
 *                          "ahdp.stub.connect.error" read at connect time (a failed connect).
 *   reconnect           -> onConnection(h, code), code as for connect
 *   start               -> onStart(h, 0), then onCreateMainSurface(h, W, H, W, H, true) at the size
 *                          of the last display info (1280x720 before any), then the reports,
 *                          then onEnumPrinterList(0): the desktop asks for the printers once its
 *                          printer redirection starts, here once per started session; or
 *                          onStart(h, code) alone with the number in the system property
 *                          "ahdp.stub.start.error" read at start time (a failed start).
 *   main surface set    -> the reports: onUpdateFps(0) (no frames are drawn) and
 *                          onNetStatusChanged(1, 0, 0, 1) (1 ms: nothing goes over a network).
 *   change resolution   -> onReleaseMainSurface(h), then onCreateMainSurface at the new size once
 *                          the session has started; answers true.
 *   stop (or free of a session not stopped) -> onDisconnecting, onDisconnected, onClose(h, 0).
 * Calls that carry something to the desktop (display, resolution, keys, mouse, touch, text,
 * Ctrl+Alt+Del, clipboard, printers, cameras, drives ...) are written one per line to the
 * stand-in's log (stub.h: system property "ahdp.stub.log"). Everything else is kept or ignored.
 */
#include "stub.h"

#define HDP_FN(name) Java_com_huawei_ahdp_service_LibHDP_##name

static jclass hdp;               /* LibHDP, kept from the first call */
static pthread_mutex_t state_lock = PTHREAD_MUTEX_INITIALIZER;
static jlong next_handle = 1;
static jlong handle;             /* the live instance, 0 when none */
static int width = 1280, height = 720;
static int started, stopped;
static jobject main_surface;

static void keep_class(JNIEnv *env, jclass cls)
{
    if (hdp == NULL) {
        hdp = (*env)->NewGlobalRef(env, cls);
    }
}

static void call(JNIEnv *env, const char *name, const char *sig, ...)
{
    va_list ap;
    va_start(ap, sig);
    stub_callv(env, hdp, name, sig, ap);
    va_end(ap);
}

static void cb_connection(JNIEnv *env, const jlong *a)
{
    call(env, "onConnection", "(JI)V", a[0], (jint) a[1]);
}

static void cb_reports(JNIEnv *env, const jlong *a)
{
    (void) a;
    call(env, "onUpdateFps", "(I)V", (jint) 0);
    call(env, "onNetStatusChanged", "(IIII)V", (jint) 1, (jint) 0, (jint) 0, (jint) 1);
}

static void cb_create_surface(JNIEnv *env, const jlong *a)
{
    call(env, "onCreateMainSurface", "(JIIIIZ)V", a[0], (jint) a[1], (jint) a[2], (jint) a[1],
            (jint) a[2], JNI_TRUE);
}

static void cb_start(JNIEnv *env, const jlong *a)
{
    call(env, "onStart", "(JI)V", a[0], (jint) a[3]);
    if (a[3] == 0) {
        cb_create_surface(env, a);
        cb_reports(env, a);
        call(env, "onEnumPrinterList", "(J)V", (jlong) 0);
    }
}

/* The error code a system property asks for, 0 when it is unset. */
static jlong error_code(JNIEnv *env, const char *property)
{
    char code[32];
    return stub_property(env, property, code, sizeof(code)) ? atol(code) : 0;
}

static void cb_release_surface(JNIEnv *env, const jlong *a)
{
    call(env, "onReleaseMainSurface", "(J)V", a[0]);
}

static void cb_close(JNIEnv *env, const jlong *a)
{
    call(env, "onDisconnecting", "(JI)V", a[0], (jint) 0);
    call(env, "onDisconnected", "(JI)V", a[0], (jint) 0);
    call(env, "onClose", "(JI)V", a[0], (jint) 0);
}

/* Posts the close sequence once per instance. Called with state_lock held. */
static void close_locked(JNIEnv *env, jlong h)
{
    if (!stopped) {
        stopped = 1;
        started = 0;
        stub_post(env, cb_close, h, 0, 0, 0);
    }
}

/* ---- instance ---- */

JNIEXPORT jlong JNICALL HDP_FN(nHdpNew)(JNIEnv *env, jclass cls, jboolean reliable)
{
    (void) reliable;
    keep_class(env, cls);
    pthread_mutex_lock(&state_lock);
    handle = next_handle++;
    started = 0;
    stopped = 0;
    jlong h = handle;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "new %lld", (long long) h);
    return h;
}

JNIEXPORT void JNICALL HDP_FN(nHdpFree)(JNIEnv *env, jclass cls, jlong h)
{
    keep_class(env, cls);
    pthread_mutex_lock(&state_lock);
    if (h == handle) {
        close_locked(env, h);
        handle = 0;
        if (main_surface != NULL) {
            (*env)->DeleteGlobalRef(env, main_surface);
            main_surface = NULL;
        }
    }
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "free %lld", (long long) h);
}

JNIEXPORT void JNICALL HDP_FN(nHdpSetHdpSettings)(JNIEnv *env, jclass cls, jboolean printer, jint monitors)
{
    (void) cls;
    stub_log(env, "settings printer=%d monitors=%d", printer, monitors);
}

JNIEXPORT void JNICALL HDP_FN(nHdpSetPingLogPath)(JNIEnv *env, jclass cls, jstring path)
{
    (void) env; (void) cls; (void) path;
}

JNIEXPORT void JNICALL HDP_FN(nHdpSetDeviceType)(JNIEnv *env, jclass cls, jint type)
{
    (void) env; (void) cls; (void) type;
}

JNIEXPORT void JNICALL HDP_FN(nHdpSetVagCertPath)(JNIEnv *env, jclass cls, jstring path)
{
    (void) env; (void) cls; (void) path;
}

JNIEXPORT void JNICALL HDP_FN(nHdpSetEnableHwDecode)(JNIEnv *env, jclass cls, jboolean on)
{
    (void) env; (void) cls; (void) on;
}

JNIEXPORT void JNICALL HDP_FN(nHdpSetReconnectFlag)(JNIEnv *env, jclass cls, jboolean on)
{
    (void) env; (void) cls; (void) on;
}

JNIEXPORT void JNICALL HDP_FN(nHdpSetClientInfo)(JNIEnv *env, jclass cls, jlong h, jstring a,
        jstring b, jstring c, jstring d, jstring e)
{
    (void) cls; (void) h; (void) a; (void) d; (void) e;
    const char *name = stub_chars(env, b), *ver = stub_chars(env, c);
    stub_log(env, "client %s %s", name != NULL ? name : "", ver != NULL ? ver : "");
    stub_release(env, b, name);
    stub_release(env, c, ver);
}

/* ---- connect ---- */

JNIEXPORT void JNICALL HDP_FN(nHdpSetConnectionInfo)(JNIEnv *env, jclass cls, jlong h, jint length,
        jstring info)
{
    (void) cls; (void) length;
    const char *s = stub_chars(env, info);
    stub_log(env, "connection %lld %s", (long long) h, s != NULL ? s : "");
    stub_release(env, info, s);
}

JNIEXPORT void JNICALL HDP_FN(nHdpSetConnectionInfoLong)(JNIEnv *env, jclass cls, jlong h,
        jstring protocol, jstring mode, jstring route, jstring host)
{
    (void) cls; (void) protocol; (void) mode; (void) route;
    const char *s = stub_chars(env, host);
    stub_log(env, "connection %lld %s", (long long) h, s != NULL ? s : "");
    stub_release(env, host, s);
}

JNIEXPORT void JNICALL HDP_FN(nHdpConnect)(JNIEnv *env, jclass cls, jlong h, jboolean autoReconnect)
{
    (void) autoReconnect;
    keep_class(env, cls);
    jlong result = error_code(env, "ahdp.stub.connect.error");
    stub_log(env, "connect %lld -> %lld", (long long) h, (long long) result);
    stub_post(env, cb_connection, h, result, 0, 0);
}

JNIEXPORT void JNICALL HDP_FN(nHdpReconnect)(JNIEnv *env, jclass cls, jlong h)
{
    keep_class(env, cls);
    jlong result = error_code(env, "ahdp.stub.connect.error");
    stub_log(env, "reconnect %lld -> %lld", (long long) h, (long long) result);
    stub_post(env, cb_connection, h, result, 0, 0);
}

JNIEXPORT void JNICALL HDP_FN(nHdpStart)(JNIEnv *env, jclass cls, jlong h)
{
    keep_class(env, cls);
    jlong result = error_code(env, "ahdp.stub.start.error");
    pthread_mutex_lock(&state_lock);
    started = result == 0;
    int w = width, ht = height;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "start %lld %dx%d -> %lld", (long long) h, w, ht, (long long) result);
    stub_post(env, cb_start, h, w, ht, result);
}

JNIEXPORT void JNICALL HDP_FN(nHdpStop)(JNIEnv *env, jclass cls, jlong h)
{
    keep_class(env, cls);
    pthread_mutex_lock(&state_lock);
    if (h == handle) {
        close_locked(env, h);
    }
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "stop %lld", (long long) h);
}

JNIEXPORT void JNICALL HDP_FN(nHdpAuthUnlockAction)(JNIEnv *env, jclass cls, jlong h, jstring a,
        jstring b, jstring c, jstring d)
{
    (void) cls; (void) a; (void) b; (void) c; (void) d;
    stub_log(env, "unlock %lld", (long long) h);
}

/* ---- display ---- */

JNIEXPORT void JNICALL HDP_FN(nHdpSetDisplayInfo)(JNIEnv *env, jclass cls, jlong h, jint w, jint ht,
        jdouble dpi)
{
    (void) cls; (void) h;
    pthread_mutex_lock(&state_lock);
    width = w;
    height = ht;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "display %dx%d %.2f", w, ht, dpi);
}

JNIEXPORT void JNICALL HDP_FN(nHdpSetMainSurface)(JNIEnv *env, jclass cls, jlong h, jobject surface,
        jboolean zoom)
{
    (void) zoom;
    keep_class(env, cls);
    pthread_mutex_lock(&state_lock);
    if (main_surface != NULL) {
        (*env)->DeleteGlobalRef(env, main_surface);
    }
    main_surface = surface != NULL ? (*env)->NewGlobalRef(env, surface) : NULL;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "surface %lld set", (long long) h);
    stub_post(env, cb_reports, h, 0, 0, 0);
}

JNIEXPORT void JNICALL HDP_FN(nHdpRemoveMainSurface)(JNIEnv *env, jclass cls, jlong h)
{
    (void) cls;
    pthread_mutex_lock(&state_lock);
    if (main_surface != NULL) {
        (*env)->DeleteGlobalRef(env, main_surface);
        main_surface = NULL;
    }
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "surface %lld removed", (long long) h);
}

JNIEXPORT jboolean JNICALL HDP_FN(nHdpChangeResolution)(JNIEnv *env, jclass cls, jlong h, jint w,
        jint ht)
{
    keep_class(env, cls);
    pthread_mutex_lock(&state_lock);
    width = w;
    height = ht;
    int live = started;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "resolution %dx%d", w, ht);
    if (live) {
        stub_post(env, cb_release_surface, h, 0, 0, 0);
        stub_post(env, cb_create_surface, h, w, ht, 0);
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL HDP_FN(nHdpEnableFps)(JNIEnv *env, jclass cls, jlong h, jboolean on)
{
    (void) env; (void) cls; (void) h; (void) on;
}

JNIEXPORT void JNICALL HDP_FN(nHdpDropDecoder)(JNIEnv *env, jclass cls, jlong h)
{
    (void) env; (void) cls; (void) h;
}

JNIEXPORT void JNICALL HDP_FN(nHdpClearLastBitmap)(JNIEnv *env, jclass cls)
{
    (void) env; (void) cls;
}

/* No picture is drawn, so the cached bitmap is left as it is. */
JNIEXPORT void JNICALL HDP_FN(nHdpFetchCacheBitmap)(JNIEnv *env, jclass cls, jlong h, jobject bitmap,
        jint ht, jint w, jboolean video)
{
    (void) env; (void) cls; (void) h; (void) bitmap; (void) ht; (void) w; (void) video;
}

/* ---- input ---- */

JNIEXPORT void JNICALL HDP_FN(nHdpNotifyMouseMessage)(JNIEnv *env, jclass cls, jlong h, jint flag,
        jint x, jint y, jint wheel, jint button)
{
    (void) cls; (void) h;
    stub_log(env, "mouse %d %d %d %d %d", flag, x, y, wheel, button);
}

JNIEXPORT void JNICALL HDP_FN(nHdpNotifyKeyboardMessage)(JNIEnv *env, jclass cls, jlong h, jint a, jint b)
{
    (void) cls; (void) h;
    stub_log(env, "key %d %d", a, b);
}

JNIEXPORT void JNICALL HDP_FN(nHdpNotifyJoyPadMessage)(JNIEnv *env, jclass cls, jlong h, jint a, jint b,
        jint c, jint d, jint e)
{
    (void) cls; (void) h;
    stub_log(env, "joypad %d %d %d %d %d", a, b, c, d, e);
}

JNIEXPORT void JNICALL HDP_FN(nHdpNotifyJoyStickInfo)(JNIEnv *env, jclass cls, jint a, jint b, jint c,
        jint d, jint e, jint f, jint g)
{
    (void) cls;
    stub_log(env, "joystick %d %d %d %d %d %d %d", a, b, c, d, e, f, g);
}

JNIEXPORT void JNICALL HDP_FN(nHdpInjectTouchToServer)(JNIEnv *env, jclass cls, jlong h, jobject list,
        jfloat sx, jfloat sy)
{
    (void) cls; (void) h;
    jint count = 0;
    if (list != NULL) {
        jclass lc = (*env)->GetObjectClass(env, list);
        jmethodID size = (*env)->GetMethodID(env, lc, "size", "()I");
        count = size != NULL ? (*env)->CallIntMethod(env, list, size) : 0;
        (*env)->ExceptionClear(env);
    }
    stub_log(env, "touch %d %.2f %.2f", count, sx, sy);
}

JNIEXPORT void JNICALL HDP_FN(nHdpInsertUnicode)(JNIEnv *env, jclass cls, jlong h, jshort ch, jint action)
{
    (void) cls; (void) h;
    stub_log(env, "unicode %d %d", (int) (unsigned short) ch, action);
}

JNIEXPORT void JNICALL HDP_FN(nHdpSendBackspace)(JNIEnv *env, jclass cls, jlong h, jint count)
{
    (void) cls; (void) h;
    stub_log(env, "backspace %d", count);
}

JNIEXPORT void JNICALL HDP_FN(nHdpSendCtrlAltDel)(JNIEnv *env, jclass cls, jlong h)
{
    (void) cls; (void) h;
    stub_log(env, "ctrlaltdel");
}

JNIEXPORT void JNICALL HDP_FN(nHdpSendLanguageInfo)(JNIEnv *env, jclass cls, jlong h, jint lang)
{
    (void) cls; (void) h;
    stub_log(env, "language %d", lang);
}

JNIEXPORT void JNICALL HDP_FN(nHdpSendWindowStatusToServer)(JNIEnv *env, jclass cls, jlong h, jboolean on)
{
    (void) cls; (void) h;
    stub_log(env, "window %d", on);
}

JNIEXPORT void JNICALL HDP_FN(nHdpRequestCaretStatus)(JNIEnv *env, jclass cls, jlong h, jint v)
{
    (void) env; (void) cls; (void) h; (void) v;
}

JNIEXPORT void JNICALL HDP_FN(nHdpRequestCaretInfo)(JNIEnv *env, jclass cls, jlong h, jint v)
{
    (void) env; (void) cls; (void) h; (void) v;
}

JNIEXPORT void JNICALL HDP_FN(nHdpClipboardChanged)(JNIEnv *env, jclass cls, jstring text, jint status)
{
    (void) cls;
    const char *s = stub_chars(env, text);
    stub_log(env, "clipboard %d %s", status, s != NULL ? s : "");
    stub_release(env, text, s);
}

/* ---- remote apps ---- */

JNIEXPORT void JNICALL HDP_FN(nHdpSetAppInfo)(JNIEnv *env, jclass cls, jlong h)
{
    (void) env; (void) cls; (void) h;
}

JNIEXPORT void JNICALL HDP_FN(nHdpSetRailWindowActive)(JNIEnv *env, jclass cls, jlong h, jint window)
{
    (void) cls; (void) h;
    stub_log(env, "rail window %d", window);
}

JNIEXPORT void JNICALL HDP_FN(nHdpStartRailApp)(JNIEnv *env, jclass cls, jlong h, jstring alias)
{
    (void) cls; (void) h;
    const char *s = stub_chars(env, alias);
    stub_log(env, "rail app %s", s != NULL ? s : "");
    stub_release(env, alias, s);
}

/* No desktop runs apps, so no running-app list is reported back. */
JNIEXPORT void JNICALL HDP_FN(nHdpGetRunningAppList)(JNIEnv *env, jclass cls, jlong h)
{
    (void) env; (void) cls; (void) h;
}

JNIEXPORT void JNICALL HDP_FN(nHdpShowRemoteAppCenter)(JNIEnv *env, jclass cls, jstring code)
{
    (void) cls; (void) code;
    stub_log(env, "app center");
}

/* ---- devices ---- */

JNIEXPORT jboolean JNICALL HDP_FN(nHdpSendPrinterList)(JNIEnv *env, jclass cls, jint count, jstring list)
{
    (void) cls;
    const char *s = stub_chars(env, list);
    stub_log(env, "printers %d %s", count, s != NULL ? s : "");
    stub_release(env, list, s);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL HDP_FN(nHdpSendCameraList)(JNIEnv *env, jclass cls, jint count, jstring list)
{
    (void) cls;
    const char *s = stub_chars(env, list);
    stub_log(env, "cameras %d %s", count, s != NULL ? s : "");
    stub_release(env, list, s);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL HDP_FN(nHdpSendCameraBuffer)(JNIEnv *env, jclass cls, jint a, jint b, jbyteArray buf)
{
    (void) cls; (void) a; (void) b;
    stub_log(env, "camera frame %d", buf != NULL ? (*env)->GetArrayLength(env, buf) : 0);
}

JNIEXPORT void JNICALL HDP_FN(nHdpInitUsbShare)(JNIEnv *env, jclass cls, jboolean on)
{
    (void) env; (void) cls; (void) on;
}

JNIEXPORT void JNICALL HDP_FN(nHdpSetEnableUsbShare)(JNIEnv *env, jclass cls, jboolean on)
{
    (void) env; (void) cls; (void) on;
}

JNIEXPORT void JNICALL HDP_FN(nHdpSendUsbEncoderBuffer)(JNIEnv *env, jclass cls, jbyteArray buf, jint size)
{
    (void) env; (void) cls; (void) buf; (void) size;
}

/* ---- files ---- */

static void log_strings(JNIEnv *env, const char *what, jobjectArray items)
{
    char line[4096];
    int n = snprintf(line, sizeof(line), "%s", what);
    jsize count = items != NULL ? (*env)->GetArrayLength(env, items) : 0;
    for (jsize i = 0; i < count && n < (int) sizeof(line); i++) {
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, items, i);
        const char *s = stub_chars(env, item);
        n += snprintf(line + n, sizeof(line) - n, " %s", s != NULL ? s : "");
        stub_release(env, item, s);
        (*env)->DeleteLocalRef(env, item);
    }
    stub_log(env, "%s", line);
}

JNIEXPORT void JNICALL HDP_FN(nHdpSetMountPathList)(JNIEnv *env, jclass cls, jobjectArray paths)
{
    (void) cls;
    log_strings(env, "mounts", paths);
}

JNIEXPORT void JNICALL HDP_FN(nHdpSendClassifyTypeList)(JNIEnv *env, jclass cls, jobjectArray exts)
{
    (void) cls;
    log_strings(env, "classify types", exts);
}

static void log_string(JNIEnv *env, const char *what, jstring value)
{
    const char *s = stub_chars(env, value);
    stub_log(env, "%s %s", what, s != NULL ? s : "");
    stub_release(env, value, s);
}

JNIEXPORT void JNICALL HDP_FN(nHdpSendInternalStorageName)(JNIEnv *env, jclass cls, jstring name)
{
    (void) cls;
    log_string(env, "storage", name);
}

JNIEXPORT void JNICALL HDP_FN(nHdpSendClassifyFile)(JNIEnv *env, jclass cls, jstring file, jboolean keep)
{
    (void) cls; (void) keep;
    log_string(env, "classify file", file);
}

JNIEXPORT void JNICALL HDP_FN(nHdpSendDeviceName)(JNIEnv *env, jclass cls, jstring name)
{
    (void) cls;
    log_string(env, "device", name);
}

JNIEXPORT void JNICALL HDP_FN(nHdpSendUnmountPathInfo)(JNIEnv *env, jclass cls, jstring path)
{
    (void) cls;
    log_string(env, "unmount", path);
}

/*
 * Stand-in for libAhdpDecoder, loaded with libAhdpCore by HdpNativeCall: here the natives of
 * com.huawei.ahdp.model.HdpNatives, the second session engine (VmOperateImplV2, VmWindow). JNI binds
 * a native to whichever loaded library exports it; AhdpCore.c holds the plugin natives.
 *
 * No remote desktop, gateway or renderer is behind it and no picture is drawn. It keeps the state
 * that the calls give it and calls HdpNativeCall's callbacks back from its own engine thread
 * (stub.h), in the order the engine reports:
 *   start client        -> onStartVmWindow(); for an app session (sessionType=2 in the url) the
 *                          app the url names opens a window, then onUpdateRunningAppList(0, apps).
 *   start app           -> the app opens a window, then onUpdateRunningAppList(0, apps).
 *                          An app is named by the "appName" value of its launch string, else
 *                          "App <window id>"; window ids count from 1.
 *   main surface        -> kept; the reports: onUpdateFps(0) (no frames are drawn),
 *                          onUpdateNetworkDelay(1) (nothing goes over a network) and
 *                          onUpdateCursor(null, 0, 0, true) (no cursor shape, cursor shown).
 *   change resolution   -> kept; answers true.
 *   stop client         -> onHdpClose(0, 0) once for a started client; the app windows close.
 * The desktop's user (a desktop thread, once per client start, 1.5 s after its main surface is
 * created): of the system property "ahdp.stub.desktop" (actions split by '|', half a second apart)
 * this engine plays
 *   clipboard:TEXT      a copy on the desktop: the clipboard plugin's
 *                       HdpPluginNativeCall.onSetClipboardData(TEXT).
 *   mic                 the desktop opens its microphone: onRequestPermission(0) from the engine
 *                       thread (the app holds it until the phone's user answers; 0 is granted).
 * and logs the others as not played.
 * Calls that carry something to the desktop (settings, display, resolution, keys, mouse, touch,
 * text, language, Ctrl+Alt+Del, backspace, app start, app window events) are written one per line
 * to the stand-in's log (stub.h: system property "ahdp.stub.log").
 */
#include "stub.h"

#include <stdint.h>

#define V2_FN(name) Java_com_huawei_ahdp_model_HdpNatives_##name


/* Found on the Java threads that call in (the engine thread's own lookups would use the system
 * class loader, not the app's), and found again when the app's class loader changes. */
static jclass native_call;       /* HdpNativeCall */
static jclass app_model;         /* com.huawei.ahdp.wi.cs.AppModel */
static jclass plugin_call;       /* HdpPluginNativeCall */
static pthread_mutex_t state_lock = PTHREAD_MUTEX_INITIALIZER;
static int client_started;
static int client;               /* counts the client starts */
static int desktop_pending;      /* set by start client: the desktop's user acts once it is shown */
static int width, height;
static jobject main_surface;

static void keep_class(JNIEnv *env, jclass *kept, const char *name)
{
    jclass c = (*env)->FindClass(env, name);
    if (c == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    if (*kept == NULL || !(*env)->IsSameObject(env, *kept, c)) {
        *kept = (*env)->NewGlobalRef(env, c); /* an older one may still be in use by the engine thread */
    }
    (*env)->DeleteLocalRef(env, c);
}

static void keep_classes(JNIEnv *env)
{
    keep_class(env, &native_call, "com/huawei/ahdp/model/HdpNativeCall");
    keep_class(env, &app_model, "com/huawei/ahdp/wi/cs/AppModel");
    keep_class(env, &plugin_call, "com/huawei/ahdp/model/HdpPluginNativeCall");
}

static void call(JNIEnv *env, const char *name, const char *sig, ...)
{
    va_list ap;
    va_start(ap, sig);
    stub_callv(env, native_call, name, sig, ap);
    va_end(ap);
}

static void call_plugin(JNIEnv *env, const char *name, const char *sig, ...)
{
    va_list ap;
    va_start(ap, sig);
    stub_callv(env, plugin_call, name, sig, ap);
    va_end(ap);
}

static void cb_start(JNIEnv *env, const jlong *a)
{
    (void) a;
    call(env, "onStartVmWindow", "()V");
}

static void cb_reports(JNIEnv *env, const jlong *a)
{
    (void) a;
    call(env, "onUpdateFps", "(I)V", (jint) 0);
    call(env, "onUpdateNetworkDelay", "(I)V", (jint) 1);
    call(env, "onUpdateCursor", "(Ljava/lang/Object;IIZ)V", (jobject) NULL, (jint) 0, (jint) 0, JNI_TRUE);
}

static void cb_close(JNIEnv *env, const jlong *a)
{
    (void) a;
    call(env, "onHdpClose", "(II)V", (jint) 0, (jint) 0);
}

/* Reports the open app windows as a List<AppModel>. */
static void cb_apps(JNIEnv *env, const jlong *a)
{
    (void) a;
    if (app_model == NULL) {
        return;
    }
    jclass list_class = (*env)->FindClass(env, "java/util/ArrayList");
    jmethodID list_new = (*env)->GetMethodID(env, list_class, "<init>", "()V");
    jmethodID list_add = (*env)->GetMethodID(env, list_class, "add", "(Ljava/lang/Object;)Z");
    jmethodID model_new = (*env)->GetMethodID(env, app_model, "<init>", "()V");
    jmethodID set_name = (*env)->GetMethodID(env, app_model, "setName", "(Ljava/lang/String;)V");
    jmethodID set_window = (*env)->GetMethodID(env, app_model, "setAppWindowsId", "(I)V");
    if (list_new == NULL || list_add == NULL || model_new == NULL || set_name == NULL
            || set_window == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jobject list = (*env)->NewObject(env, list_class, list_new);
    pthread_mutex_lock(&state_lock);
    for (int i = 0; i < app_count; i++) {
        jobject model = (*env)->NewObject(env, app_model, model_new);
        jstring name = (*env)->NewStringUTF(env, apps[i].name);
        (*env)->CallVoidMethod(env, model, set_name, name);
        (*env)->CallVoidMethod(env, model, set_window, (jint) apps[i].window);
        (*env)->CallBooleanMethod(env, list, list_add, model);
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, model);
    }
    pthread_mutex_unlock(&state_lock);
    call(env, "onUpdateRunningAppList", "(ILjava/util/List;)V", (jint) 0, list);
    (*env)->DeleteLocalRef(env, list);
}

/* ---- the desktop's user ---- */

static int live(jlong c)
{
    pthread_mutex_lock(&state_lock);
    int on = client_started && c == client;
    pthread_mutex_unlock(&state_lock);
    return on;
}

/* The desktop opens its microphone: the engine asks the phone on its own thread, which the app
 * blocks until its user has answered. */
static void cb_mic(JNIEnv *env, const jlong *a)
{
    jmethodID m = live(a[0]) ? (*env)->GetStaticMethodID(env, native_call, "onRequestPermission", "(I)I") : NULL;
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jint result = (*env)->CallStaticIntMethod(env, native_call, m, (jint) 0);
    stub_log(env, "desktop mic %s", !(*env)->ExceptionCheck(env) && result == 0 ? "granted" : "denied");
}

static void desktop_act(JNIEnv *env, jlong c, const char *item, const char *arg)
{
    if (strcmp(item, "clipboard") == 0) {
        stub_log(env, "desktop clipboard %s", arg);
        call_plugin(env, "onSetClipboardData", "([B)V", text_bytes(env, arg));
    } else if (strcmp(item, "mic") == 0) {
        stub_log(env, "desktop mic: asks for the microphone");
        stub_post(env, cb_mic, c, 0, 0, 0);
    } else {
        stub_log(env, "desktop: no action %s on this engine", item);
    }
}

static void *desktop_thread(void *arg)
{
    jlong c = (jlong) (intptr_t) arg;
    JNIEnv *env;
    JavaVMAttachArgs attach = { JNI_VERSION_1_6, "ahdp-stub-desktop", NULL };
    if ((*stub_vm)->AttachCurrentThreadAsDaemon(stub_vm, (void **) &env, &attach) != JNI_OK) {
        return NULL;
    }
    stub_desktop_actions(env, c, live, desktop_act);
    (*stub_vm)->DetachCurrentThread(stub_vm);
    return NULL;
}

/* Once a started client's main surface is created, the desktop's user acts on a thread of its own. */
static void start_desktop(JNIEnv *env)
{
    char value[16];
    pthread_mutex_lock(&state_lock);
    int pending = desktop_pending && client_started;
    if (pending) {
        desktop_pending = 0;
    }
    jlong c = client;
    pthread_mutex_unlock(&state_lock);
    pthread_t thread;
    if (pending && stub_property(env, "ahdp.stub.desktop", value, sizeof(value))
            && pthread_create(&thread, NULL, desktop_thread, (void *) (intptr_t) c) == 0) {
        pthread_detach(thread);
    }
}

/* ---- session ---- */

JNIEXPORT void JNICALL V2_FN(nHdpSetHdpSettings)(JNIEnv *env, jclass cls, jobject settings)
{
    (void) cls;
    jint net = -1;
    if (settings != NULL) {
        jclass c = (*env)->GetObjectClass(env, settings);
        jfieldID f = (*env)->GetFieldID(env, c, "netType", "I");
        if (f != NULL) {
            net = (*env)->GetIntField(env, settings, f);
        }
        (*env)->ExceptionClear(env);
    }
    stub_log(env, "settings net=%d", net);
}

JNIEXPORT void JNICALL V2_FN(nHdpSetDisplaySettings)(JNIEnv *env, jclass cls, jobject display)
{
    (void) cls;
    if (display != NULL) {
        jclass c = (*env)->GetObjectClass(env, display);
        jfieldID fw = (*env)->GetFieldID(env, c, "width", "I");
        jfieldID fh = fw != NULL ? (*env)->GetFieldID(env, c, "height", "I") : NULL;
        if (fw != NULL && fh != NULL) {
            pthread_mutex_lock(&state_lock);
            width = (*env)->GetIntField(env, display, fw);
            height = (*env)->GetIntField(env, display, fh);
            pthread_mutex_unlock(&state_lock);
        }
        (*env)->ExceptionClear(env);
    }
    stub_log(env, "display %dx%d", width, height);
}

JNIEXPORT void JNICALL V2_FN(nStartHdpClient)(JNIEnv *env, jclass cls, jstring url)
{
    (void) cls;
    keep_classes(env);
    const char *s = stub_chars(env, url);
    char type[16];
    stub_launch_value(s != NULL ? s : "", "sessionType", type, sizeof(type));
    int app_session = strcmp(type, "2") == 0;
    pthread_mutex_lock(&state_lock);
    client_started = 1;
    client++;
    desktop_pending = 1;
    app_count = 0;
    if (app_session) {
        open_app_locked(s != NULL ? s : "");
    }
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "start %s", s != NULL ? s : "");
    stub_release(env, url, s);
    stub_post(env, cb_start, 0, 0, 0, 0);
    if (app_session) {
        stub_post(env, cb_apps, 0, 0, 0, 0);
    }
}

JNIEXPORT void JNICALL V2_FN(nStartHdpApp)(JNIEnv *env, jclass cls, jstring launch)
{
    (void) cls;
    keep_classes(env);
    const char *s = stub_chars(env, launch);
    pthread_mutex_lock(&state_lock);
    int started = client_started;
    if (started) {
        open_app_locked(s != NULL ? s : "");
    }
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "app %s", s != NULL ? s : "");
    stub_release(env, launch, s);
    if (started) {
        stub_post(env, cb_apps, 0, 0, 0, 0);
    }
}

JNIEXPORT void JNICALL V2_FN(nStopHdpClient)(JNIEnv *env, jclass cls)
{
    (void) cls;
    keep_classes(env);
    pthread_mutex_lock(&state_lock);
    int was_started = client_started;
    client_started = 0;
    app_count = 0;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "stop");
    if (was_started) {
        stub_post(env, cb_close, 0, 0, 0, 0);
    }
}

/* ---- display ---- */

JNIEXPORT void JNICALL V2_FN(nHdpCreateMainSurface)(JNIEnv *env, jclass cls, jobject surface)
{
    (void) cls;
    keep_classes(env);
    pthread_mutex_lock(&state_lock);
    if (main_surface != NULL) {
        (*env)->DeleteGlobalRef(env, main_surface);
    }
    main_surface = surface != NULL ? (*env)->NewGlobalRef(env, surface) : NULL;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "surface created");
    stub_post(env, cb_reports, 0, 0, 0, 0);
    start_desktop(env);
}

JNIEXPORT void JNICALL V2_FN(nHdpReleaseMainSurface)(JNIEnv *env, jclass cls)
{
    (void) cls;
    pthread_mutex_lock(&state_lock);
    if (main_surface != NULL) {
        (*env)->DeleteGlobalRef(env, main_surface);
        main_surface = NULL;
    }
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "surface released");
}

JNIEXPORT jboolean JNICALL V2_FN(nHdpChangeResolution)(JNIEnv *env, jclass cls, jint w, jint h)
{
    (void) cls;
    pthread_mutex_lock(&state_lock);
    width = w;
    height = h;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "resolution %dx%d", w, h);
    return JNI_TRUE;
}

/* ---- input ---- */

JNIEXPORT void JNICALL V2_FN(nHdpInputKeyboardEvent)(JNIEnv *env, jclass cls, jint key, jint caps,
        jint action)
{
    (void) cls;
    stub_log(env, "key %d %d %d", key, caps, action);
}

static jint int_field(JNIEnv *env, jobject obj, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, "I");
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->GetIntField(env, obj, f);
}

JNIEXPORT void JNICALL V2_FN(nHdpInputMouseEvent)(JNIEnv *env, jclass cls, jobject data)
{
    (void) cls;
    if (data == NULL) {
        return;
    }
    stub_log(env, "mouse %d %d %d %d %d %d", int_field(env, data, "mouseEvent"),
            int_field(env, data, "mousePosMode"), int_field(env, data, "mouseButton"),
            int_field(env, data, "mouseData"), int_field(env, data, "posX"), int_field(env, data, "posY"));
}

JNIEXPORT void JNICALL V2_FN(nHdpInputTouchEvent)(JNIEnv *env, jclass cls, jobject list, jfloat dx,
        jfloat dy)
{
    (void) cls;
    jint count = 0;
    if (list != NULL) {
        jclass c = (*env)->FindClass(env, "java/util/List");
        jmethodID size = (*env)->GetMethodID(env, c, "size", "()I");
        count = (*env)->CallIntMethod(env, list, size);
    }
    stub_log(env, "touch %d %.2f %.2f", count, dx, dy);
}

JNIEXPORT void JNICALL V2_FN(nHdpInputInsertUnicode)(JNIEnv *env, jclass cls, jshort ch, jint action)
{
    (void) cls;
    stub_log(env, "unicode %d %d", (int) (unsigned short) ch, action);
}

JNIEXPORT void JNICALL V2_FN(nHdpInputBackSpace)(JNIEnv *env, jclass cls, jint count)
{
    (void) cls;
    stub_log(env, "backspace %d", count);
}

JNIEXPORT void JNICALL V2_FN(nHdpInputCtrlAltDel)(JNIEnv *env, jclass cls)
{
    (void) cls;
    stub_log(env, "ctrlaltdel");
}

JNIEXPORT void JNICALL V2_FN(nHdpSendLanguageInfo)(JNIEnv *env, jclass cls, jint status)
{
    (void) cls;
    stub_log(env, "language %d", status);
}

/* ---- apps ---- */

JNIEXPORT void JNICALL V2_FN(nPostAppWindowEvent)(JNIEnv *env, jclass cls, jint window, jint event)
{
    (void) cls;
    stub_log(env, "app window %d %d", window, event);
}

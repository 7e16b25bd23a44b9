/*
 * Stand-in for libAhdp, the first session engine: the natives of com.huawei.ahdp.service.LibHDP.
 *
 * No remote desktop, gateway or renderer is behind it and no picture is drawn. It keeps the state
 * that the calls give it and calls LibHDP's callbacks back from its own engine thread (stub.h), in
 * the order the engine reports:
 *   connect             -> onConnection(h, code); code is 0, or the number in the system property
 *                          "ahdp.stub.connect.error" read at connect time (a failed connect).
 *   reconnect           -> onConnection(h, code) after RECONNECT_MS, code as for connect; none
 *                          when h was stopped or freed meanwhile, or its process ended (the host
 *                          counts the ended processes in the system property
 *                          "ahdp.stub.process.ends").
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
 *   stop (or free of a session not stopped) -> onDisconnecting, onDisconnected, onClose(h, 0); none
 *                          when h was made before its process ended.
 *   app info            -> for an app session (sessionType=2 in the connection url) the app the
 *                          url names opens a window (once per connection: its windows stay open
 *                          over a reconnect); with windows open, onUpdateAppListEvent(0).
 *   start rail app      -> the app the launch string names opens a window, then
 *                          onUpdateAppListEvent(0). An app is named by the "appName" value, else
 *                          "App <window id>"; window ids count from 1 in each connection.
 *   running app list    -> onSetRunningAppList: a clear (style 1), each open window (its name,
 *                          process id 1000 + window id, the window id and a 16x16 BMP icon whose
 *                          colour comes from the name), then the end of the list (style 2).
 * The desktop's user (a desktop thread, once per connect, 1.5 s after the session has started and
 * its main surface is set, as the phone shows it): the system property "ahdp.stub.desktop" lists
 * actions split by '|', done in turn half a second apart:
 *   clipboard:TEXT      a copy on the desktop: onSetClipboardMessage(TEXT).
 *   print:FILE          a print job of the file FILE (read here) on the first printer the phone
 *                       listed: onSetPrintJobInfo, then the file in onSetPrinterBuffer chunks of
 *                       PRINT_CHUNK bytes, as the desktop's printer redirection spools it.
 *   camera:ID WxH       onEnumCameraList; once the phone lists camera ID: onSetCameraResolution
 *                       (W, H), onStartCamera(ID), 2 s of frames, onPauseCamera.
 *   drives              onGetMountPathInfoEx(true, true), asked again every DRIVE_ASK_MS while the
 *                       phone has sent no removable mount path (its user may first have to grant
 *                       one), at most DRIVE_ASKS times; then onGetClassifyFilesInfoEx(true).
 *   write:NAME:TEXT     on the phone's drive (the first removable mount path it sent, else the
 *                       first): onCreateFile, onWriteDataToFile(TEXT), onOpenFileDescriptor and a
 *                       read of the descriptor, onRenameFile to NAME.bak, onDeleteFile.
 *   mobilemode          onTurnOnMobileMode (text goes as Unicode).
 *   watermark:TEXT      onCreateWaterMask, onAddTextWaterMask(x, y, size, colour, angle, TEXT): centred
 *                       in the middle of the desktop at a size from its height; onShowWaterMask.
 *   mic                 the desktop opens its microphone: onRequestAudioRecordPermission() from the
 *                       engine thread (the app holds it until the phone's user answers).
 *   tracker             onWrTracker at the session's size (no frames are decoded: zero counts).
 *   gesture:N           onServerGestureCap(N).
 * Then, when the system property "ahdp.stub.close.reason" holds a number, the desktop drops the
 * session with that reason: onClose(h, reason) alone (a session reconnected after it is not
 * dropped again). Each action and what comes back (answers, camera frames: camera id and encoded
 * length) go to the log.
 * Calls that carry something to the desktop (display, resolution, keys, mouse, touch, text,
 * Ctrl+Alt+Del, clipboard, printers, cameras, drives ...) are written one per line to the
 * stand-in's log (stub.h: system property "ahdp.stub.log"). Everything else is kept or ignored.
 */
#include "stub.h"

#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define HDP_FN(name) Java_com_huawei_ahdp_service_LibHDP_##name

static jclass hdp;               /* LibHDP, kept from the first call */
static pthread_mutex_t state_lock = PTHREAD_MUTEX_INITIALIZER;
static jlong next_handle = 1;
static jlong handle;             /* the live instance, 0 when none */
static jlong handle_ends;        /* the process ends counted when it was made */
static int width = 1280, height = 720;
static int started, stopped;
static int surface_set;          /* the phone shows the session: its main surface is set */
static jobject main_surface;
static char session_url[2048];   /* the connection info of the instance */
static int desktop_pending;      /* set by connect: the desktop's user acts once it is shown */

#define RECONNECT_MS 4000
#define PRINT_CHUNK 4096
#define DRIVE_ASKS 10
#define DRIVE_ASK_MS 2000

/* What the phone sent the desktop: its printers, cameras and drives. */
static char printers[2048];
static char cameras[256];
static int cameras_listed;
static char mounts[1024];        /* the mount paths, '\n' after each */
static int frames;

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

/* The error code a system property asks for, 0 when it is unset. */
static jlong error_code(JNIEnv *env, const char *property)
{
    char code[32];
    return stub_property(env, property, code, sizeof(code)) ? atol(code) : 0;
}

/* The live instance was made before its process ended (the ends counted then differ). Called
 * with state_lock held. */
static int made_before_end_locked(JNIEnv *env)
{
    return error_code(env, "ahdp.stub.process.ends") != handle_ends;
}

/* A reconnect takes the desktop a moment (RECONNECT_MS) before it answers, unless meanwhile the
 * handle was stopped or freed or its process ended. */
static void cb_reconnection(JNIEnv *env, const jlong *a)
{
    pause_ms(RECONNECT_MS);
    pthread_mutex_lock(&state_lock);
    int pending = a[0] == handle && !stopped && !made_before_end_locked(env);
    pthread_mutex_unlock(&state_lock);
    if (pending) {
        cb_connection(env, a);
    }
}

static void cb_app_event(JNIEnv *env, const jlong *a)
{
    (void) a;
    call(env, "onUpdateAppListEvent", "(I)V", (jint) 0);
}

/* A 16x16 24-bit BMP of one colour, taken from the name. */
static jbyteArray app_icon(JNIEnv *env, const char *name)
{
    unsigned char bmp[54 + 16 * 16 * 3];
    unsigned int hash = 5381;
    for (const char *p = name; *p != '\0'; p++) {
        hash = hash * 33 + (unsigned char) *p;
    }
    memset(bmp, 0, 54);
    unsigned int header[] = { sizeof(bmp), 0, 54, 40, 16, 16 };
    bmp[0] = 'B';
    bmp[1] = 'M';
    for (int i = 0; i < 6; i++) {
        for (int b = 0; b < 4; b++) {
            bmp[2 + 4 * i + b] = (unsigned char) (header[i] >> (8 * b));
        }
    }
    bmp[26] = 1;    /* planes */
    bmp[28] = 24;   /* bits per pixel */
    for (int i = 54; i < (int) sizeof(bmp); i += 3) {
        bmp[i] = (unsigned char) hash;
        bmp[i + 1] = (unsigned char) (hash >> 8);
        bmp[i + 2] = (unsigned char) (hash >> 16);
    }
    return bytes(env, bmp, sizeof(bmp));
}

/* Reports the open app windows: a clear, each window, the end of the list. */
static void cb_apps(JNIEnv *env, const jlong *a)
{
    (void) a;
    call(env, "onSetRunningAppList", "([BIIII[B[B)V", (jbyteArray) NULL, (jint) 0, (jint) 0, (jint) 0, (jint) 1,
            (jbyteArray) NULL, (jbyteArray) NULL);
    pthread_mutex_lock(&state_lock);
    int count = app_count;
    pthread_mutex_unlock(&state_lock);
    for (int i = 0; i < count; i++) {
        char name[128];
        pthread_mutex_lock(&state_lock);
        int window = apps[i].window;
        snprintf(name, sizeof(name), "%s", apps[i].name);
        pthread_mutex_unlock(&state_lock);
        call(env, "onSetRunningAppList", "([BIIII[B[B)V", bytes(env, name, strlen(name)), (jint) (1000 + window),
                (jint) window, (jint) 0, (jint) 0, app_icon(env, name), (jbyteArray) NULL);
    }
    call(env, "onSetRunningAppList", "([BIIII[B[B)V", (jbyteArray) NULL, (jint) 0, (jint) 0, (jint) 0, (jint) 2,
            (jbyteArray) NULL, (jbyteArray) NULL);
}

static void cb_drop(JNIEnv *env, const jlong *a)
{
    call(env, "onClose", "(JI)V", a[0], (jint) a[1]);
}

/* ---- the desktop's user ---- */

static int live(jlong h)
{
    pthread_mutex_lock(&state_lock);
    int on = h == handle && started && !stopped;
    pthread_mutex_unlock(&state_lock);
    return on;
}

/* Calls a static boolean or int callback of LibHDP; a missing method or a thrown exception gives -1. */
static jint call_value(JNIEnv *env, const char *name, const char *sig, ...)
{
    jmethodID m = hdp != NULL ? (*env)->GetStaticMethodID(env, hdp, name, sig) : NULL;
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    va_list ap;
    va_start(ap, sig);
    jint result = sig[strlen(sig) - 1] == 'Z' ? (jint) (*env)->CallStaticBooleanMethodV(env, hdp, m, ap)
            : (*env)->CallStaticIntMethodV(env, hdp, m, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return -1;
    }
    return result;
}

static void desktop_print(JNIEnv *env, const char *file)
{
    static int jobs;
    char printer[256] = "";
    pthread_mutex_lock(&state_lock);
    const char *p = strstr(printers, "printerName=");
    if (p != NULL) {
        p += strlen("printerName=");
        snprintf(printer, sizeof(printer), "%.*s", (int) strcspn(p, ";"), p);
    }
    pthread_mutex_unlock(&state_lock);
    if (printer[0] == '\0') {
        stub_log(env, "desktop print %s: the phone listed no printer", file);
        return;
    }
    FILE *f = fopen(file, "rb");
    if (f == NULL) {
        stub_log(env, "desktop print %s: no such file", file);
        return;
    }
    const char *doc = strrchr(file, '/') != NULL ? strrchr(file, '/') + 1 : file;
    int job = ++jobs;
    stub_log(env, "desktop print job %d %s on %s", job, doc, printer);
    /* job id, 1 page per sheet, colour (2), portrait (1), A4 (9), one-sided (1), all pages, 600 dpi */
    call(env, "onSetPrintJobInfo", "(Ljava/lang/String;Ljava/lang/String;IIIIIIII)V",
            (*env)->NewStringUTF(env, printer), (*env)->NewStringUTF(env, doc), (jint) job, (jint) 1, (jint) 2,
            (jint) 1, (jint) 9, (jint) 1, (jint) 0, (jint) 600);
    char chunk[PRINT_CHUNK];
    size_t n;
    int count = 0;
    long total = 0;
    while ((n = fread(chunk, 1, sizeof(chunk), f)) > 0) {
        jbyteArray data = bytes(env, chunk, n);
        call(env, "onSetPrinterBuffer", "(I[B)V", (jint) n, data);
        (*env)->DeleteLocalRef(env, data);
        count++;
        total += (long) n;
    }
    fclose(f);
    stub_log(env, "desktop print job %d sent: %ld bytes in %d chunks", job, total, count);
}

/* Is camera id in the phone's list ("0,1")? */
static int camera_listed(int id)
{
    char list[256];
    pthread_mutex_lock(&state_lock);
    snprintf(list, sizeof(list), "%s", cameras);
    pthread_mutex_unlock(&state_lock);
    char *save = NULL;
    for (char *item = strtok_r(list, ",", &save); item != NULL; item = strtok_r(NULL, ",", &save)) {
        if (atoi(item) == id) {
            return 1;
        }
    }
    return 0;
}

static void desktop_camera(JNIEnv *env, jlong h, const char *spec)
{
    int id = 0, w = 640, ht = 480;
    sscanf(spec, "%d %dx%d", &id, &w, &ht);
    pthread_mutex_lock(&state_lock);
    cameras_listed = 0;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "desktop camera %d %dx%d: asks for the cameras", id, w, ht);
    call(env, "onEnumCameraList", "(J)V", (jlong) 0);
    int listed = 0;
    for (int waited = 0; waited < 30000 && !listed && live(h); waited += 100) {
        pause_ms(100);
        pthread_mutex_lock(&state_lock);
        listed = cameras_listed;
        pthread_mutex_unlock(&state_lock);
    }
    if (!listed || !camera_listed(id)) {
        stub_log(env, "desktop camera %d: not in the phone's list", id);
        return;
    }
    pthread_mutex_lock(&state_lock);
    frames = 0;
    pthread_mutex_unlock(&state_lock);
    call(env, "onSetCameraResolution", "(JIII)V", (jlong) 0, (jint) w, (jint) ht, (jint) 0);
    call(env, "onStartCamera", "(JI)V", (jlong) 0, (jint) id);
    pause_ms(2000);
    call(env, "onPauseCamera", "(JI)V", (jlong) 0, (jint) id);
    pthread_mutex_lock(&state_lock);
    int got = frames;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "desktop camera %d stopped: %d frames", id, got);
}

/* Whether the phone has sent a removable mount path ("usb_<path>"). */
static int removable(void)
{
    pthread_mutex_lock(&state_lock);
    int found = strstr(mounts, "usb_") != NULL;
    pthread_mutex_unlock(&state_lock);
    return found;
}

static void desktop_drives(JNIEnv *env, jlong h)
{
    pthread_mutex_lock(&state_lock);
    mounts[0] = '\0';
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "desktop drives: asks for the mount paths and the classification");
    int asks = 1;
    call(env, "onGetMountPathInfoEx", "(ZZ)V", JNI_TRUE, JNI_TRUE);
    while (!removable() && asks < DRIVE_ASKS && live(h)) {
        pause_ms(DRIVE_ASK_MS);
        asks++;
        call(env, "onGetMountPathInfoEx", "(ZZ)V", JNI_TRUE, JNI_TRUE);
    }
    stub_log(env, "desktop drives: %s after %d asks", removable() ? "a removable drive" : "no removable drive", asks);
    stub_log(env, "desktop classify -> %d", (int) call_value(env, "onGetClassifyFilesInfoEx", "(Z)Z", JNI_TRUE));
}

/* The drive the desktop writes on: the first removable mount path ("usb_<path>"), else the first. */
static int drive(char *out, size_t size)
{
    pthread_mutex_lock(&state_lock);
    const char *m = strstr(mounts, "usb_") != NULL ? strstr(mounts, "usb_") : mounts;
    const char *path = strchr(m, '_');
    int found = m[0] != '\0' && path != NULL;
    if (found) {
        snprintf(out, size, "%.*s", (int) strcspn(path + 1, "\n"), path + 1);
    }
    pthread_mutex_unlock(&state_lock);
    return found;
}

static void desktop_file(JNIEnv *env, const char *spec)
{
    char name[256], root[1024], path[1400], moved[1400], back[1024];
    const char *colon = strchr(spec, ':');
    const char *text = colon != NULL ? colon + 1 : "";
    snprintf(name, sizeof(name), "%.*s", (int) (colon != NULL ? colon - spec : (long) strlen(spec)), spec);
    if (!drive(root, sizeof(root))) {
        stub_log(env, "desktop write %s: the phone sent no drive", name);
        return;
    }
    snprintf(path, sizeof(path), "%s/%s", root, name);
    snprintf(moved, sizeof(moved), "%s.bak", path);
    stub_log(env, "desktop create %s -> %d", path,
            (int) call_value(env, "onCreateFile", "([B[B)Z", text_bytes(env, path), text_bytes(env, "file")));
    stub_log(env, "desktop write %s %d bytes -> %d", path, (int) strlen(text),
            (int) call_value(env, "onWriteDataToFile", "([B[BJJ)Z", text_bytes(env, path), text_bytes(env, text),
                    (jlong) 0, (jlong) strlen(text)));
    jint fd = call_value(env, "onOpenFileDescriptor", "([B[B)I", text_bytes(env, path), text_bytes(env, "r"));
    struct stat st;
    if (fd >= 0 && fstat(fd, &st) == 0 && S_ISREG(st.st_mode)) {
        ssize_t n = pread(fd, back, sizeof(back) - 1, 0);
        back[n > 0 ? n : 0] = '\0';
        close(fd);
        stub_log(env, "desktop read %s -> %s", path, back);
    } else {
        stub_log(env, "desktop open %s -> %d", path, (int) fd);
    }
    jint renamed = call_value(env, "onRenameFile", "([B[B)Z", text_bytes(env, path), text_bytes(env, moved));
    stub_log(env, "desktop rename %s %s -> %d", path, moved, (int) renamed);
    const char *gone = renamed == 1 ? moved : path;
    stub_log(env, "desktop delete %s -> %d", gone,
            (int) call_value(env, "onDeleteFile", "([B)Z", text_bytes(env, gone)));
}

/* The desktop opens its microphone: the engine asks the phone on its own thread, which the app
 * blocks until its user has answered. */
static void cb_mic(JNIEnv *env, const jlong *a)
{
    if (live(a[0])) {
        stub_log(env, "desktop mic %s",
                call_value(env, "onRequestAudioRecordPermission", "()Z") == 1 ? "granted" : "denied");
    }
}

static void desktop_act(JNIEnv *env, jlong h, const char *item, const char *arg)
{
    pthread_mutex_lock(&state_lock);
    int w = width, ht = height;
    pthread_mutex_unlock(&state_lock);
    if (strcmp(item, "clipboard") == 0) {
        stub_log(env, "desktop clipboard %s", arg);
        call(env, "onSetClipboardMessage", "([B)V", text_bytes(env, arg));
    } else if (strcmp(item, "print") == 0) {
        desktop_print(env, arg);
    } else if (strcmp(item, "camera") == 0) {
        desktop_camera(env, h, arg);
    } else if (strcmp(item, "drives") == 0) {
        desktop_drives(env, h);
    } else if (strcmp(item, "write") == 0) {
        desktop_file(env, arg);
    } else if (strcmp(item, "mobilemode") == 0) {
        stub_log(env, "desktop mobile mode");
        call(env, "onTurnOnMobileMode", "(J)V", h);
    } else if (strcmp(item, "watermark") == 0) {
        stub_log(env, "desktop watermark %s", arg);
        call(env, "onCreateWaterMask", "()V");
        call(env, "onAddTextWaterMask", "(JIIIID[B)V", h, (jint) (w / 2), (jint) (ht / 2), (jint) (ht / 24),
                (jint) 0x40808080, (jdouble) 0, text_bytes(env, arg));
        call(env, "onShowWaterMask", "()V");
    } else if (strcmp(item, "mic") == 0) {
        stub_log(env, "desktop mic: asks for the microphone");
        stub_post(env, cb_mic, h, 0, 0, 0);
    } else if (strcmp(item, "tracker") == 0) {
        stub_log(env, "desktop tracker %dx%d", w, ht);
        call(env, "onWrTracker", "(IIIIJJII)V", (jint) 1, (jint) 0, (jint) 0, (jint) 0, (jlong) 0, (jlong) 0,
                (jint) w, (jint) ht);
    } else if (strcmp(item, "gesture") == 0) {
        stub_log(env, "desktop gesture capability %d", atoi(arg));
        call(env, "onServerGestureCap", "(JI)V", h, (jint) atoi(arg));
    } else {
        stub_log(env, "desktop: no action %s", item);
    }
}

static void *desktop_thread(void *arg)
{
    jlong h = *(jlong *) arg;
    free(arg);
    JNIEnv *env;
    JavaVMAttachArgs attach = { JNI_VERSION_1_6, "ahdp-stub-desktop", NULL };
    if ((*stub_vm)->AttachCurrentThreadAsDaemon(stub_vm, (void **) &env, &attach) != JNI_OK) {
        return NULL;
    }
    stub_desktop_actions(env, h, live, desktop_act);
    jlong reason = error_code(env, "ahdp.stub.close.reason");
    if (reason != 0) {
        pthread_mutex_lock(&state_lock);
        int drop = h == handle && started && !stopped;
        if (drop) {
            stopped = 1;
            started = 0;
        }
        pthread_mutex_unlock(&state_lock);
        if (drop) {
            stub_log(env, "desktop drops %lld: reason %lld", (long long) h, (long long) reason);
            stub_post(env, cb_drop, h, reason, 0, 0);
        }
    }
    (*stub_vm)->DetachCurrentThread(stub_vm);
    return NULL;
}

/* Once the session of a connect has started and the phone shows it, the desktop's user acts on a thread of its own. */
static void start_desktop(JNIEnv *env, jlong h)
{
    char value[16];
    pthread_mutex_lock(&state_lock);
    int pending = desktop_pending && h == handle && started && surface_set;
    if (pending) {
        desktop_pending = 0;
    }
    pthread_mutex_unlock(&state_lock);
    if (!pending || (!stub_property(env, "ahdp.stub.desktop", value, sizeof(value))
            && !stub_property(env, "ahdp.stub.close.reason", value, sizeof(value)))) {
        return;
    }
    jlong *arg = malloc(sizeof(jlong));
    pthread_t thread;
    if (arg == NULL) {
        return;
    }
    *arg = h;
    if (pthread_create(&thread, NULL, desktop_thread, arg) == 0) {
        pthread_detach(thread);
    } else {
        free(arg);
    }
}

static void cb_start(JNIEnv *env, const jlong *a)
{
    call(env, "onStart", "(JI)V", a[0], (jint) a[3]);
    if (a[3] == 0) {
        cb_create_surface(env, a);
        cb_reports(env, a);
        call(env, "onEnumPrinterList", "(J)V", (jlong) 0);
        start_desktop(env, a[0]);
    }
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

/* Posts the close sequence once per instance, none for an instance made before its process ended.
 * Called with state_lock held. */
static void close_locked(JNIEnv *env, jlong h)
{
    if (!stopped) {
        stopped = 1;
        started = 0;
        if (!made_before_end_locked(env)) {
            stub_post(env, cb_close, h, 0, 0, 0);
        }
    }
}

/* ---- instance ---- */

JNIEXPORT jlong JNICALL HDP_FN(nHdpNew)(JNIEnv *env, jclass cls, jboolean reliable)
{
    (void) reliable;
    keep_class(env, cls);
    jlong ends = error_code(env, "ahdp.stub.process.ends");
    pthread_mutex_lock(&state_lock);
    handle = next_handle++;
    handle_ends = ends;
    started = 0;
    stopped = 0;
    surface_set = 0;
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
    pthread_mutex_lock(&state_lock);
    snprintf(session_url, sizeof(session_url), "%s", s != NULL ? s : "");
    app_count = 0;
    next_window = 1;
    pthread_mutex_unlock(&state_lock);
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
    pthread_mutex_lock(&state_lock);
    desktop_pending = 1;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "connect %lld -> %lld", (long long) h, (long long) result);
    stub_post(env, cb_connection, h, result, 0, 0);
}

JNIEXPORT void JNICALL HDP_FN(nHdpReconnect)(JNIEnv *env, jclass cls, jlong h)
{
    keep_class(env, cls);
    jlong result = error_code(env, "ahdp.stub.connect.error");
    stub_log(env, "reconnect %lld -> %lld", (long long) h, (long long) result);
    stub_post(env, cb_reconnection, h, result, 0, 0);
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
    surface_set = 1;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "surface %lld set", (long long) h);
    stub_post(env, cb_reports, h, 0, 0, 0);
    start_desktop(env, h);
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
    keep_class(env, cls);
    char type[16];
    pthread_mutex_lock(&state_lock);
    stub_launch_value(session_url, "sessionType", type, sizeof(type));
    int live_session = h == handle && started;
    if (live_session && strcmp(type, "2") == 0 && app_count == 0) {
        open_app_locked(session_url);
    }
    int report = live_session && app_count > 0;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "app info %lld", (long long) h);
    if (report) {
        stub_post(env, cb_app_event, h, 0, 0, 0);
    }
}

JNIEXPORT void JNICALL HDP_FN(nHdpSetRailWindowActive)(JNIEnv *env, jclass cls, jlong h, jint window)
{
    (void) cls; (void) h;
    stub_log(env, "rail window %d", window);
}

JNIEXPORT void JNICALL HDP_FN(nHdpStartRailApp)(JNIEnv *env, jclass cls, jlong h, jstring alias)
{
    keep_class(env, cls);
    const char *s = stub_chars(env, alias);
    pthread_mutex_lock(&state_lock);
    int open = h == handle && started;
    if (open) {
        open_app_locked(s != NULL ? s : "");
    }
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "rail app %s", s != NULL ? s : "");
    stub_release(env, alias, s);
    if (open) {
        stub_post(env, cb_app_event, h, 0, 0, 0);
    }
}

JNIEXPORT void JNICALL HDP_FN(nHdpGetRunningAppList)(JNIEnv *env, jclass cls, jlong h)
{
    keep_class(env, cls);
    char names[1024] = "";
    pthread_mutex_lock(&state_lock);
    for (int i = 0; i < app_count; i++) {
        size_t used = strlen(names);
        snprintf(names + used, sizeof(names) - used, " %d:%s", apps[i].window, apps[i].name);
    }
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "running apps %lld ->%s", (long long) h, names);
    stub_post(env, cb_apps, h, 0, 0, 0);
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
    pthread_mutex_lock(&state_lock);
    snprintf(printers, sizeof(printers), "%s", s != NULL ? s : "");
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "printers %d %s", count, s != NULL ? s : "");
    stub_release(env, list, s);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL HDP_FN(nHdpSendCameraList)(JNIEnv *env, jclass cls, jint count, jstring list)
{
    (void) cls;
    const char *s = stub_chars(env, list);
    pthread_mutex_lock(&state_lock);
    snprintf(cameras, sizeof(cameras), "%s", s != NULL ? s : "");
    cameras_listed = 1;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "cameras %d %s", count, s != NULL ? s : "");
    stub_release(env, list, s);
    return JNI_TRUE;
}

/* An encoded camera frame: LibHDP hands on the camera id and the encoded length (the buffer is larger). */
JNIEXPORT void JNICALL HDP_FN(nHdpSendCameraBuffer)(JNIEnv *env, jclass cls, jint camera, jint length,
        jbyteArray buf)
{
    (void) cls; (void) buf;
    pthread_mutex_lock(&state_lock);
    frames++;
    pthread_mutex_unlock(&state_lock);
    stub_log(env, "camera frame %d %d", camera, length);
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
    jsize count = paths != NULL ? (*env)->GetArrayLength(env, paths) : 0;
    pthread_mutex_lock(&state_lock);
    mounts[0] = '\0';
    for (jsize i = 0; i < count; i++) {
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, paths, i);
        const char *s = stub_chars(env, item);
        size_t used = strlen(mounts);
        snprintf(mounts + used, sizeof(mounts) - used, "%s\n", s != NULL ? s : "");
        stub_release(env, item, s);
        (*env)->DeleteLocalRef(env, item);
    }
    pthread_mutex_unlock(&state_lock);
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

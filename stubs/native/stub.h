/*
 * Helpers shared by the native stand-ins (header only: each library gets its own copy).
 *
 * stub_property  reads a Java system property (as UTF-8) on the calling Java thread.
 * stub_log       appends one line to the stand-in's log, the file named by the system property
 *                "ahdp.stub.log" (nothing is written while it is unset). Tests read it back.
 * bytes, text_bytes  a Java byte[] of some bytes, of a C string.
 * stub_callv     calls a static void Java callback, clearing a missing method or a thrown exception.
 * stub_launch_value  the value of a key in a launch string (key=value pairs split by '&' or '?').
 * open_app_locked    an app session's desktop opens an app's window (apps, app_count).
 * stub_post      queues a callback for the library's engine thread: one native thread, attached
 *                to the JVM, that runs the queued callbacks in order, later than the call that
 *                queued them, as a real engine calls back from its own thread.
 * stub_desktop_actions  the desktop's user does the items of "ahdp.stub.desktop" in turn.
 */
#ifndef AHDP_STUB_H
#define AHDP_STUB_H

#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static void pause_ms(long ms)
{
    struct timespec t = { ms / 1000, (ms % 1000) * 1000000L };
    nanosleep(&t, NULL);
}

static int stub_property(JNIEnv *env, const char *name, char *out, size_t size)
{
    out[0] = '\0';
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = system != NULL ? (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;") : NULL;
    if (get == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jstring key = (*env)->NewStringUTF(env, name);
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, key);
    (*env)->DeleteLocalRef(env, key);
    if ((*env)->ExceptionCheck(env) || value == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    /* as UTF-8: GetStringUTFChars gives Java's modified UTF-8, a character past U+FFFF (an emoji) as two halves */
    jclass string = (*env)->GetObjectClass(env, value);
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray utf8 = (jbyteArray) (*env)->CallObjectMethod(env, value,
            (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B"), charset);
    jsize n = (*env)->GetArrayLength(env, utf8);
    n = (size_t) n < size ? n : (jsize) size - 1;
    (*env)->GetByteArrayRegion(env, utf8, 0, n, (jbyte *) out);
    out[n] = '\0';
    (*env)->DeleteLocalRef(env, utf8);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, string);
    (*env)->DeleteLocalRef(env, value);
    return out[0] != '\0';
}

static pthread_mutex_t stub_log_lock = PTHREAD_MUTEX_INITIALIZER;

static void stub_log(JNIEnv *env, const char *fmt, ...)
{
    char path[4096];
    if (!stub_property(env, "ahdp.stub.log", path, sizeof(path))) {
        return;
    }
    pthread_mutex_lock(&stub_log_lock);
    FILE *f = fopen(path, "a");
    if (f != NULL) {
        va_list ap;
        va_start(ap, fmt);
        vfprintf(f, fmt, ap);
        va_end(ap);
        fputc('\n', f);
        fclose(f);
    }
    pthread_mutex_unlock(&stub_log_lock);
}

static jbyteArray bytes(JNIEnv *env, const void *data, size_t length)
{
    jbyteArray array = (*env)->NewByteArray(env, (jsize) length);
    if (array != NULL) {
        (*env)->SetByteArrayRegion(env, array, 0, (jsize) length, (const jbyte *) data);
    }
    return array;
}

static jbyteArray text_bytes(JNIEnv *env, const char *text)
{
    return bytes(env, text, strlen(text));
}

/* Calls a static void Java callback of cls; a missing method or a thrown exception is cleared. */
static void stub_callv(JNIEnv *env, jclass cls, const char *name, const char *sig, va_list ap)
{
    if (cls == NULL) {
        return;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallStaticVoidMethodV(env, cls, m, ap);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* A Java string as UTF-8 for a log line; release with stub_release. */
static const char *stub_chars(JNIEnv *env, jstring s)
{
    return s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void stub_release(JNIEnv *env, jstring s, const char *chars)
{
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

/* The value of key in a launch string of key=value pairs split by '&' or '?', or "" */
static void stub_launch_value(const char *launch, const char *key, char *out, size_t size)
{
    size_t klen = strlen(key);
    out[0] = '\0';
    for (const char *p = launch; p != NULL && *p != '\0'; ) {
        if (strncmp(p, key, klen) == 0 && p[klen] == '=') {
            p += klen + 1;
            size_t n = strcspn(p, "&?");
            snprintf(out, size, "%.*s", (int) (n < size ? n : size - 1), p);
            return;
        }
        const char *next = strpbrk(p, "&?/");
        p = next != NULL ? next + 1 : NULL;
    }
}

/* The windows an app session opened on the desktop (each engine's own, by its state_lock). */
#define MAX_APPS 32
static int app_count;
static int next_window = 1;
static struct {
    int window;
    char name[128];
} apps[MAX_APPS];

/* An app named by the launch string opens a window. Called with the engine's state_lock held. */
static void open_app_locked(const char *launch)
{
    if (app_count >= MAX_APPS) {
        return;
    }
    apps[app_count].window = next_window++;
    stub_launch_value(launch, "appName", apps[app_count].name, sizeof(apps[app_count].name));
    if (apps[app_count].name[0] == '\0') {
        snprintf(apps[app_count].name, sizeof(apps[app_count].name), "App %d", apps[app_count].window);
    }
    app_count++;
}

typedef void (*stub_fn)(JNIEnv *env, const jlong *args);

struct stub_event {
    stub_fn fn;
    jlong args[4];
    struct stub_event *next;
};

static JavaVM *stub_vm;
static pthread_mutex_t stub_queue_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t stub_queue_cond = PTHREAD_COND_INITIALIZER;
static struct stub_event *stub_head, *stub_tail;
static int stub_thread_started;

static void *stub_engine_thread(void *unused)
{
    (void) unused;
    JNIEnv *env;
    JavaVMAttachArgs attach = { JNI_VERSION_1_6, "ahdp-stub-engine", NULL };
    if ((*stub_vm)->AttachCurrentThreadAsDaemon(stub_vm, (void **) &env, &attach) != JNI_OK) {
        return NULL;
    }
    for (;;) {
        pthread_mutex_lock(&stub_queue_lock);
        while (stub_head == NULL) {
            pthread_cond_wait(&stub_queue_cond, &stub_queue_lock);
        }
        struct stub_event *ev = stub_head;
        stub_head = ev->next;
        if (stub_head == NULL) {
            stub_tail = NULL;
        }
        pthread_mutex_unlock(&stub_queue_lock);
        (*env)->PushLocalFrame(env, 64);   /* the thread never returns to Java: free each event's refs */
        ev->fn(env, ev->args);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->PopLocalFrame(env, NULL);
        free(ev);
    }
    return NULL;
}

static void stub_post(JNIEnv *env, stub_fn fn, jlong a0, jlong a1, jlong a2, jlong a3)
{
    struct stub_event *ev = calloc(1, sizeof(*ev));
    if (ev == NULL) {
        return;
    }
    ev->fn = fn;
    ev->args[0] = a0;
    ev->args[1] = a1;
    ev->args[2] = a2;
    ev->args[3] = a3;
    pthread_mutex_lock(&stub_queue_lock);
    if (!stub_thread_started) {
        pthread_t thread;
        (*env)->GetJavaVM(env, &stub_vm);
        if (pthread_create(&thread, NULL, stub_engine_thread, NULL) == 0) {
            pthread_detach(thread);
            stub_thread_started = 1;
        }
    }
    if (stub_tail != NULL) {
        stub_tail->next = ev;
    } else {
        stub_head = ev;
    }
    stub_tail = ev;
    pthread_cond_signal(&stub_queue_cond);
    pthread_mutex_unlock(&stub_queue_lock);
}

/* On the desktop's thread: the items of the system property "ahdp.stub.desktop" ('|' between) in turn, once the
 * session screen has come up and half a second apart, while live(h); act does each, an item "NAME:ARG" as NAME and
 * ARG ("" without one). */
static void stub_desktop_actions(JNIEnv *env, jlong h, int (*live)(jlong),
        void (*act)(JNIEnv *, jlong, const char *, const char *))
{
    char actions[4096];
    stub_property(env, "ahdp.stub.desktop", actions, sizeof(actions));
    char *save = NULL;
    pause_ms(1500);   /* the session screen comes up */
    for (char *item = strtok_r(actions, "|", &save); item != NULL && live(h); item = strtok_r(NULL, "|", &save)) {
        char *arg = strchr(item, ':');
        if (arg != NULL) {
            *arg++ = '\0';
        }
        (*env)->PushLocalFrame(env, 64);
        act(env, h, item, arg != NULL ? arg : "");
        (*env)->PopLocalFrame(env, NULL);
        pause_ms(500);
    }
}

#endif

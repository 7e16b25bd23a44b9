/*
 * Stand-in for libAhdpBase (loaded by SessionState before libAhdp): the natives of
 * com.huawei.ahdp.utils.Log and com.huawei.ahdp.utils.RpcHelper.
 *
 * Log: nHdpStartLog opens the client log file, nInit switches to a session log file, nPrint writes
 * one line "date time P/tag: message" to the open file (to stderr while none is open). With one
 * file of logChunkCapacity KB, the file starts over once it is full.
 * RpcHelper: nNativeInit keeps the instance and prepares its module folders as the engine would.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>

static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *log_file;
static char log_path[4096];
static long log_capacity;   /* bytes; 0 = no limit */

static jobject rpc_helper;  /* global reference kept by nNativeInit */

static void open_log(const char *path, long capacity)
{
    pthread_mutex_lock(&log_lock);
    if (log_file != NULL) {
        fclose(log_file);
    }
    snprintf(log_path, sizeof(log_path), "%s", path);
    log_capacity = capacity;
    log_file = fopen(log_path, "a");
    pthread_mutex_unlock(&log_lock);
}

static void write_line(int priority, const char *tag, const char *msg)
{
    static const char letters[] = "VDIWEA";
    char stamp[32];
    struct timeval tv;
    struct tm tm;
    gettimeofday(&tv, NULL);
    localtime_r(&tv.tv_sec, &tm);
    strftime(stamp, sizeof(stamp), "%Y-%m-%d %H:%M:%S", &tm);
    char letter = (priority >= 0 && priority <= 5) ? letters[priority] : '?';

    pthread_mutex_lock(&log_lock);
    FILE *out = log_file != NULL ? log_file : stderr;
    if (log_file != NULL && log_capacity > 0 && ftell(log_file) >= log_capacity) {
        FILE *fresh = freopen(log_path, "w", log_file);
        log_file = fresh;
        out = fresh != NULL ? fresh : stderr;
    }
    fprintf(out, "%s.%03ld %c/%s: %s\n", stamp, (long) (tv.tv_usec / 1000), letter,
            tag != NULL ? tag : "", msg != NULL ? msg : "null");
    fflush(out);
    pthread_mutex_unlock(&log_lock);
}

JNIEXPORT void JNICALL Java_com_huawei_ahdp_utils_Log_nInit(JNIEnv *env, jclass cls,
        jstring logDir, jstring logPathIn)
{
    (void) cls; (void) logDir;
    if (logPathIn == NULL) {
        return;
    }
    const char *path = (*env)->GetStringUTFChars(env, logPathIn, NULL);
    open_log(path, log_capacity);
    (*env)->ReleaseStringUTFChars(env, logPathIn, path);
}

JNIEXPORT void JNICALL Java_com_huawei_ahdp_utils_Log_nHdpStartLog(JNIEnv *env, jclass cls,
        jint logFileCount, jint logChunkCapacity, jstring logPath)
{
    (void) cls; (void) logFileCount;
    if (logPath == NULL) {
        return;
    }
    const char *path = (*env)->GetStringUTFChars(env, logPath, NULL);
    open_log(path, (long) logChunkCapacity * 1024L);
    (*env)->ReleaseStringUTFChars(env, logPath, path);
}

JNIEXPORT void JNICALL Java_com_huawei_ahdp_utils_Log_nPrint(JNIEnv *env, jclass cls,
        jint priority, jstring tag, jstring message)
{
    (void) cls;
    const char *t = tag != NULL ? (*env)->GetStringUTFChars(env, tag, NULL) : NULL;
    const char *m = message != NULL ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    write_line(priority, t, m);
    if (t != NULL) {
        (*env)->ReleaseStringUTFChars(env, tag, t);
    }
    if (m != NULL) {
        (*env)->ReleaseStringUTFChars(env, message, m);
    }
}

JNIEXPORT void JNICALL Java_com_huawei_ahdp_utils_Log_nPrintBuildTime(JNIEnv *env, jclass cls)
{
    (void) env; (void) cls;
    write_line(2, "HdpLog", "Build time: " __DATE__ " " __TIME__);
}

JNIEXPORT void JNICALL Java_com_huawei_ahdp_utils_RpcHelper_nNativeInit(JNIEnv *env, jclass cls,
        jobject helper)
{
    (void) cls;
    if (helper == NULL) {
        return;
    }
    if (rpc_helper != NULL) {
        (*env)->DeleteGlobalRef(env, rpc_helper);
    }
    rpc_helper = (*env)->NewGlobalRef(env, helper);
    jclass hc = (*env)->GetObjectClass(env, helper);
    jmethodID pkg = (*env)->GetMethodID(env, hc, "retrievePackageName", "()Ljava/lang/String;");
    jmethodID ensure = (*env)->GetMethodID(env, hc, "ensureFileExists",
            "(Ljava/lang/String;Ljava/lang/String;)V");
    if (pkg == NULL || ensure == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jstring name = (jstring) (*env)->CallObjectMethod(env, helper, pkg);
    const char *n = name != NULL ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    char line[512];
    snprintf(line, sizeof(line), "RPC: native init for %s", n != NULL ? n : "(null)");
    write_line(2, "RpcHelper", line);
    if (n != NULL) {
        (*env)->ReleaseStringUTFChars(env, name, n);
    }
    /* The module and checksum folders are made before any module is handed over. */
    (*env)->CallVoidMethod(env, helper, ensure, NULL, NULL);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
}

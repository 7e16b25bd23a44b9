/*
 * Stand-in for libAhdpCore (the second engine, loaded by HdpNativeCall): here only the natives of
 * com.huawei.ahdp.model.HdpPluginNatives that the clipboard plugin calls. HdpNatives' natives (the
 * second engine itself) are in AhdpDecoder.c, the other library HdpNativeCall loads.
 *
 * The remote desktop is not rebuilt: the stand-in keeps the desktop's clipboard as the client last
 * sent it, and writes each call it receives as one line to its log, the file named by the Java
 * system property "ahdp.stub.log" (no log while the property is unset).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t core_lock = PTHREAD_MUTEX_INITIALIZER;
static char *desktop_clipboard;   /* UTF-8 text of the desktop's clipboard */

static void stub_log(JNIEnv *env, const char *line)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "ahdp.stub.log");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
    if (path == NULL) {
        return;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "a");
    if (f != NULL) {
        fprintf(f, "%s\n", line);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
}

/* The client's clipboard changed: the desktop's clipboard now holds these bytes. */
JNIEXPORT void JNICALL Java_com_huawei_ahdp_model_HdpPluginNatives_nHdpClipboardChanged(JNIEnv *env,
        jclass cls, jbyteArray data, jint length)
{
    (void) cls;
    if (data == NULL || length < 0 || length > (*env)->GetArrayLength(env, data)) {
        return;
    }
    char *text = malloc((size_t) length + 1);
    if (text == NULL) {
        return;
    }
    (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) text);
    text[length] = '\0';

    pthread_mutex_lock(&core_lock);
    free(desktop_clipboard);
    desktop_clipboard = text;
    size_t size = strlen(text) + 64;
    char *line = malloc(size);
    if (line != NULL) {
        snprintf(line, size, "clipboard %d %s", (int) length, text);
    }
    pthread_mutex_unlock(&core_lock);

    if (line != NULL) {
        stub_log(env, line);
        free(line);
    }
}

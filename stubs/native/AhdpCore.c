/*
 * Stand-in for libAhdpCore (the second engine, loaded by HdpNativeCall): here only the natives of
 * com.huawei.ahdp.model.HdpPluginNatives that the clipboard plugin calls. HdpNatives' natives (the
 * second engine itself) are in AhdpDecoder.c, the other library HdpNativeCall loads.
 *
 * The remote desktop is not rebuilt: the stand-in writes each call it receives as one line to its
 * log, the file named by the Java system property "ahdp.stub.log" (no log while the property is
 * unset; see stub.h).
 */
#include "stub.h"

/* The client's clipboard changed: the text goes to the desktop. */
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
    stub_log(env, "clipboard %d %s", (int) length, text);
    free(text);
}

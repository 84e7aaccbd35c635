/* JNI glue of cbsw.adept.JniAdeptDepp: Digilent's Adept runtime, device manager (dmgr) and
 * parallel port (depp). */
#include <jni.h>
#include <stdio.h>

#include "dpcdecl.h"
#include "dmgr.h"
#include "depp.h"

static void throwDepp(JNIEnv *env, const char *function)
{
    char message[96];
    snprintf(message, sizeof message, "%s failed, error %d", function, (int) DmgrGetLastError());
    (*env)->ThrowNew(env, (*env)->FindClass(env, "cbsw/adept/JniAdeptDepp$DeppException"), message);
}

JNIEXPORT jobjectArray JNICALL Java_cbsw_adept_JniAdeptDepp_selectConnectedDevice(JNIEnv *env, jclass cls)
{
    int cdvc = 0;
    DVC dvc;
    jobjectArray device = NULL;

    if (DmgrEnumDevices(&cdvc) && cdvc > 0 && DmgrGetDvc(0, &dvc)) {
        device = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/lang/String"), NULL);
        (*env)->SetObjectArrayElement(env, device, 0, (*env)->NewStringUTF(env, dvc.szName));
        (*env)->SetObjectArrayElement(env, device, 1, (*env)->NewStringUTF(env, dvc.szConn));
    }
    DmgrFreeDvcEnum();
    return device;
}

JNIEXPORT jlong JNICALL Java_cbsw_adept_JniAdeptDepp_dmgrOpen(JNIEnv *env, jclass cls, jstring device)
{
    HIF hif = 0;
    const char *sel = (*env)->GetStringUTFChars(env, device, NULL);
    BOOL opened = DmgrOpen(&hif, (char *) sel);

    (*env)->ReleaseStringUTFChars(env, device, sel);
    if (!opened)
        throwDepp(env, "DmgrOpen");
    return (jlong) hif;
}

JNIEXPORT void JNICALL Java_cbsw_adept_JniAdeptDepp_deppEnable(JNIEnv *env, jclass cls, jlong hif)
{
    if (!DeppEnable((HIF) hif))
        throwDepp(env, "DeppEnable");
}

JNIEXPORT void JNICALL Java_cbsw_adept_JniAdeptDepp_deppPutRegRepeat(JNIEnv *env, jclass cls, jlong hif,
        jint address, jbyteArray data)
{
    jsize cb = (*env)->GetArrayLength(env, data);
    jbyte *pb = (*env)->GetByteArrayElements(env, data, NULL);
    BOOL put = DeppPutRegRepeat((HIF) hif, (BYTE) address, (BYTE *) pb, (DWORD) cb, fFalse);

    (*env)->ReleaseByteArrayElements(env, data, pb, JNI_ABORT);
    if (!put)
        throwDepp(env, "DeppPutRegRepeat");
}

JNIEXPORT jbyte JNICALL Java_cbsw_adept_JniAdeptDepp_deppGetReg(JNIEnv *env, jclass cls, jlong hif, jint address)
{
    BYTE b = 0;

    if (!DeppGetReg((HIF) hif, (BYTE) address, &b, fFalse))
        throwDepp(env, "DeppGetReg");
    return (jbyte) b;
}

JNIEXPORT void JNICALL Java_cbsw_adept_JniAdeptDepp_close(JNIEnv *env, jclass cls, jlong hif)
{
    DeppDisable((HIF) hif);
    DmgrClose((HIF) hif);
}

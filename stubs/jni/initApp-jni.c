/*
 * Stand-in for the native library initApp-jni (absent here): the key getters of
 * com.nortetia.flyme.okhttp.U return no key (NULL) and ConstUtils.initApp returns 0.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_nortetia_flyme_okhttp_U_getAccessKeyId(JNIEnv *env, jobject thiz)
{
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_nortetia_flyme_okhttp_U_getAccessKeySecret(JNIEnv *env, jobject thiz)
{
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_nortetia_flyme_okhttp_U_getPlayId(JNIEnv *env, jobject thiz)
{
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_nortetia_flyme_common_utils_ConstUtils_initApp(JNIEnv *env, jobject thiz, jobject context)
{
    return 0;
}

/* Stands in for the app's missing native-lib: each native String method of MySingleton returns an environment setting ("" when unset). */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

#define NATIVE(method, name) \
    JNIEXPORT jstring JNICALL Java_kDev_Zagron_Service_MySingleton_##method(JNIEnv *env, jobject self) { \
        return setting(env, name); \
    }

NATIVE(amlkdm, "ZAGRON_NATIVE_KEY_PATTERN")
NATIVE(dlksn, "ZAGRON_NATIVE_KEY_SEED")
NATIVE(lkafdal, "ZAGRON_NATIVE_DEVICE_TOKEN")
NATIVE(icsjusxs, "ZAGRON_NATIVE_PARAMS_SALT")
NATIVE(nsfdjknsd, "ZAGRON_NATIVE_PASSWORD_SALT")

/*
 * Stand-in for the maker's native library behind kit.LoadCiCore and local.JniCrypto, which
 * can't be had. It defines the JNI function of every native method so that the Java fronts load
 * and run; it does no crypto and holds none of the library's strings:
 * deEncryptJni returns its bytes unchanged, st does nothing, a method with String arguments
 * returns its first String, mt and dt return the UTF-8 bytes of their first String, and the
 * no-argument encrString* return an empty string.
 */
#include <jni.h>

#define CORE(name) JNIEXPORT Java_com_fenlevan_frame_kit_LoadCiCore_##name
#define EMPTY(name) jstring CORE(name)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, ""); }
#define FIRST(name, ...) jstring CORE(name)(JNIEnv *env, jobject self, jstring first, ##__VA_ARGS__) { return first; }

static jbyteArray utf8(JNIEnv *env, jstring s) {
	jmethodID getBytes = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s), "getBytes", "(Ljava/lang/String;)[B");
	return (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jbyteArray Java_com_fenlevan_frame_local_JniCrypto_deEncryptJni(JNIEnv *env, jclass cls, jbyteArray data) {
	return data;
}

void CORE(st)(JNIEnv *env, jobject self, jobject con, jstring url, jstring sign) {
}

jbyteArray CORE(mt)(JNIEnv *env, jobject self, jstring s) {
	return utf8(env, s);
}

jbyteArray CORE(dt)(JNIEnv *env, jobject self, jstring s, jstring url) {
	return utf8(env, s);
}

FIRST(urlMTK, jstring url)
FIRST(encrStringd)
FIRST(encrStringf, jbyteArray b)
FIRST(encrStringh)
FIRST(encrStringj)
FIRST(encrStringk)
FIRST(encrlld)
EMPTY(encrStringc)
EMPTY(encrStringl)
EMPTY(encrStringm)
EMPTY(encrStringlh)
EMPTY(encrStringmh)
EMPTY(encrStringly)
EMPTY(encrStringmy)
EMPTY(encrStringlm)
EMPTY(encrStringmm)
EMPTY(encrStringlb)
EMPTY(encrStringmb)
EMPTY(encrStringlmnew)
EMPTY(encrStringmmnew)

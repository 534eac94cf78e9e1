/*
 * Stand-in for the native library "greatcontrol" behind com.gc.gclibrary.MyUrlClient.
 * It hides nothing and decodes nothing: each address comes from a setting, read first as a
 * Java system property, then as an environment variable, else the default below, which is
 * the stand-in server of stubs/server on this machine.
 *   daijia.server  / DAIJIA_SERVER  base address, image address is <base>image/
 *   daijia.code    / DAIJIA_CODE    the code string MyUrlClient hashes into its "key"
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define DEFAULT_SERVER "http://127.0.0.1:8090/"
#define DEFAULT_CODE "daijia-stub"

static jstring setting(JNIEnv *env, const char *prop, const char *var, const char *def, const char *suffix) {
	char buf[1024];
	const char *value = NULL;
	jstring result = NULL;
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring s = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, prop));
	const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	if (chars && *chars) {
		value = chars;
	} else if (getenv(var) && *getenv(var)) {
		value = getenv(var);
	} else {
		value = def;
	}
	snprintf(buf, sizeof buf, "%s%s", value, suffix);
	result = (*env)->NewStringUTF(env, buf);
	if (chars) {
		(*env)->ReleaseStringUTFChars(env, s, chars);
	}
	return result;
}

#define BASE(name) JNIEXPORT jstring JNICALL Java_com_gc_gclibrary_MyUrlClient_##name(JNIEnv *env, jobject self) \
	{ return setting(env, "daijia.server", "DAIJIA_SERVER", DEFAULT_SERVER, ""); }
#define IMAGE(name) JNIEXPORT jstring JNICALL Java_com_gc_gclibrary_MyUrlClient_##name(JNIEnv *env, jobject self) \
	{ return setting(env, "daijia.server", "DAIJIA_SERVER", DEFAULT_SERVER, "image/"); }
#define CODE(name) JNIEXPORT jstring JNICALL Java_com_gc_gclibrary_MyUrlClient_##name(JNIEnv *env, jobject self) \
	{ return setting(env, "daijia.code", "DAIJIA_CODE", DEFAULT_CODE, ""); }

BASE(getBaseUrl)
BASE(getBaseUrl1)
BASE(getBaseUrl2)
IMAGE(getImageUrl)
IMAGE(getImageUrl1)
IMAGE(getImageUrl2)
CODE(getCodeString)
CODE(getCodeString2)

/*
 * Stand-in for the Gideros host: the game engine implements NPAForGideros's native callbacks. This
 * library implements each one by printing its name and the JSON it receives through Java's
 * System.out, as a Gideros game would receive it.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void print(JNIEnv *env, const char *name, jstring json)
{
	const char *text = json ? (*env)->GetStringUTFChars(env, json, NULL) : "";
	char line[8192];
	snprintf(line, sizeof line, "Gideros %s %s", name, text);
	if (json)
		(*env)->ReleaseStringUTFChars(env, json, text);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPALogin(JNIEnv *env, jobject self, jstring json)
{
	print(env, "onNPALogin", json);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPARecvPush(JNIEnv *env, jobject self, jstring json)
{
	print(env, "onNPARecvPush", json);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPAGetUserinfo(JNIEnv *env, jobject self, jstring json)
{
	print(env, "onNPAGetUserinfo", json);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPAGetFriends(JNIEnv *env, jobject self, jstring json)
{
	print(env, "onNPAGetFriends", json);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPALogout(JNIEnv *env, jobject self, jstring json)
{
	print(env, "onNPALogout", json);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPAUnregisterService(JNIEnv *env, jobject self, jstring json)
{
	print(env, "onNPAUnregisterService", json);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPABannerFailed(JNIEnv *env, jobject self, jstring json)
{
	print(env, "onNPABannerFailed", json);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPABannerClick(JNIEnv *env, jobject self, jstring json)
{
	print(env, "onNPABannerClick", json);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPAEndingBannerFailed(JNIEnv *env, jobject self, jstring json)
{
	print(env, "onNPAEndingBannerFailed", json);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPAEndingBannerClick(JNIEnv *env, jobject self, jstring json)
{
	print(env, "onNPAEndingBannerClick", json);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPAGetLoginType(JNIEnv *env, jobject self, jstring json)
{
	print(env, "onNPAGetLoginType", json);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPAPutCoupon(JNIEnv *env, jobject self, jstring json)
{
	print(env, "onNPAPutCoupon", json);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPABannerDismiss(JNIEnv *env, jobject self)
{
	print(env, "onNPABannerDismiss", NULL);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPAEndingBannerDismiss(JNIEnv *env, jobject self)
{
	print(env, "onNPAEndingBannerDismiss", NULL);
}

JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_NPAForGideros_onNPAEndingBannerExit(JNIEnv *env, jobject self)
{
	print(env, "onNPAEndingBannerExit", NULL);
}

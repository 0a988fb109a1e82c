/*
 * Stand-in for the game engine, the native library "app", which is not in this project.
 * Each native method of unbalance.App prints its name and arguments on one line and keeps
 * that line in the system property "app.<name>", so a run or a test can see what the
 * engine was told. It plays no game.
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *name, const char *args)
{
	char key[64];
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty",
		"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");

	printf("app.%s(%s)\n", name, args);
	fflush(stdout);
	snprintf(key, sizeof(key), "app.%s", name);
	(*env)->CallStaticObjectMethod(env, sys, set,
		(*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, args));
}

static void recordText(JNIEnv *env, const char *name, jstring text)
{
	const char *s = (*env)->GetStringUTFChars(env, text, NULL);
	record(env, name, s);
	(*env)->ReleaseStringUTFChars(env, text, s);
}

#define TEXT(m) JNIEXPORT void JNICALL Java_unbalance_App_##m(JNIEnv *env, jclass c, jstring s) \
	{ recordText(env, #m, s); }
#define OBJECT_TEXT(m) JNIEXPORT void JNICALL Java_unbalance_App_##m(JNIEnv *env, jclass c, jobject o, jstring s) \
	{ recordText(env, #m, s); }
#define NO_ARGS(m) JNIEXPORT void JNICALL Java_unbalance_App_##m(JNIEnv *env, jclass c) \
	{ record(env, #m, ""); }

OBJECT_TEXT(setApkPath)
OBJECT_TEXT(setAppName)
TEXT(setAppVerStr)
TEXT(setDocPath)
TEXT(setSharePath)
TEXT(setDefLang)
TEXT(setStartUpSgfText)

NO_ARGS(save)
NO_ARGS(gc)
NO_ARGS(run)
NO_ARGS(start)
NO_ARGS(resume)
NO_ARGS(suspend)
NO_ARGS(stop)
NO_ARGS(onMemoryWarning)

JNIEXPORT void JNICALL Java_unbalance_App_setAssetMgr(JNIEnv *env, jclass c, jobject mgr)
{
	record(env, "setAssetMgr", mgr != NULL ? "AssetManager" : "null");
}

JNIEXPORT void JNICALL Java_unbalance_App_setDefViewSize(JNIEnv *env, jclass c, jint w, jint h, jfloat density)
{
	char args[64];
	snprintf(args, sizeof(args), "%d, %d, %g", w, h, density);
	record(env, "setDefViewSize", args);
}

JNIEXPORT void JNICALL Java_unbalance_App_setDirectionType(JNIEnv *env, jclass c, jint type, jboolean set)
{
	char args[64];
	snprintf(args, sizeof(args), "%d, %s", type, set ? "true" : "false");
	record(env, "setDirectionType", args);
}

JNIEXPORT void JNICALL Java_unbalance_App_setViewSize(JNIEnv *env, jclass c, jint w, jint h)
{
	char args[64];
	snprintf(args, sizeof(args), "%d, %d", w, h);
	record(env, "setViewSize", args);
}

JNIEXPORT void JNICALL Java_unbalance_App_onStopSound(JNIEnv *env, jclass c, jint p)
{
	char args[64];
	snprintf(args, sizeof(args), "%d", p);
	record(env, "onStopSound", args);
}

JNIEXPORT void JNICALL Java_unbalance_App_setInputEvent(JNIEnv *env, jclass c, jint type, jint pointerId, jfloat x, jfloat y, jdouble sec)
{
	char args[128];
	snprintf(args, sizeof(args), "%d, %d, %g, %g, %g", type, pointerId, x, y, sec);
	record(env, "setInputEvent", args);
}

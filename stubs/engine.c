/*
 * Stand-in for the game's native engine, libpiratesjourney.so, which is not in this repository.
 * Each native logs its call and arguments through android.util.Log under the tag "engine" and
 * does nothing else: it renders, plays and decides nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define NATIVE(cls, name) JNIEXPORT void JNICALL Java_com_##cls##_##name
#define NO_ARGS(pkg, cls, name) NATIVE(pkg##_##cls, name)(JNIEnv *env, jclass c) { say(env, #cls "." #name "()"); }

static void say(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, line));
}

/* logs name(a, b, ...) for string arguments, null as "null" */
static void sayStrings(JNIEnv *env, const char *name, int count, jstring *strings)
{
	char line[1024];
	size_t n = snprintf(line, sizeof line, "%s(", name);
	for (int k = 0; k < count && n < sizeof line; k++) {
		const char *s = strings[k] ? (*env)->GetStringUTFChars(env, strings[k], NULL) : NULL;
		n += snprintf(line + n, sizeof line - n, "%s%s", k ? ", " : "", s ? s : "null");
		if (s)
			(*env)->ReleaseStringUTFChars(env, strings[k], s);
	}
	say(env, "%s)", line);
}

NATIVE(brivitor_piratesjourney_utils_gl_GL2JNILib, accelerometerEvent)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
	say(env, "GL2JNILib.accelerometerEvent(%f, %f, %f)", x, y, z);
}

NATIVE(brivitor_piratesjourney_utils_gl_GL2JNILib, init)(JNIEnv *env, jclass c, jint width, jint height)
{
	say(env, "GL2JNILib.init(%d, %d)", width, height);
}

NO_ARGS(brivitor_piratesjourney_utils_gl, GL2JNILib, step)
NO_ARGS(brivitor_piratesjourney_utils_common, CommonUtils, onLuaPause)
NO_ARGS(brivitor_piratesjourney_utils_common, CommonUtils, onLuaResume)
NO_ARGS(brivitor_piratesjourney_utils_audio, AudioEngine, init)
NO_ARGS(brivitor_piratesjourney_utils_audio, AudioEngine, pause)
NO_ARGS(brivitor_piratesjourney_utils_audio, AudioEngine, resume)
NO_ARGS(brivitor_piratesjourney_utils_audio, AudioEngine, purge)

NATIVE(dravalix_PlatformInterface, LoginSuccess)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d, jstring e, jstring f)
{
	jstring strings[] = { a, b, d, e, f };
	sayStrings(env, "PlatformInterface.LoginSuccess", 5, strings);
}

NATIVE(dravalix_PlatformInterface, LoginCancel)(JNIEnv *env, jclass c, jint type)
{
	say(env, "PlatformInterface.LoginCancel(%d)", type);
}

NO_ARGS(dravalix, PlatformInterface, PlatformToGameLogout)

NATIVE(dravalix_PlatformInterface, doPayCallback)(JNIEnv *env, jclass c, jstring result)
{
	sayStrings(env, "PlatformInterface.doPayCallback", 1, &result);
}

NATIVE(dravalix_PlatformInterface, getOrderListWithNoCallBack)(JNIEnv *env, jclass c, jstring orderId)
{
	sayStrings(env, "PlatformInterface.getOrderListWithNoCallBack", 1, &orderId);
}

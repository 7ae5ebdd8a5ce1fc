/* Stand-in for the game's native libraries: built as libcocos2d.so (empty) and, with -DGAME, as
 * libgame.so, whose login log natives write their names to android.util.Log through JNI. */
#include <jni.h>

#ifdef GAME
static void log_name(JNIEnv *env, const char *name) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2d-x"), (*env)->NewStringUTF(env, name));
}

JNIEXPORT void JNICALL Java_com_fenlaria_gameclient_GameActivity_nativeLoginIn(JNIEnv *env, jclass cls) {
    log_name(env, "nativeLoginIn");
}

JNIEXPORT void JNICALL Java_com_fenlaria_gameclient_GameActivity_nativeLoginPause(JNIEnv *env, jclass cls) {
    log_name(env, "nativeLoginPause");
}

JNIEXPORT void JNICALL Java_com_fenlaria_gameclient_GameActivity_nativeLoginExit(JNIEnv *env, jclass cls) {
    log_name(env, "nativeLoginExit");
}
#endif

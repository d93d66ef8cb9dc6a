/*
 * Stand-in for the game's native library libgame.so (the cocos2d-x game). It implements
 * RescueGirl's natives: the activity times come from the system properties
 * game.activityOpenTime.<n> (0 when unset), and what the game is told is kept in
 * game.login (user,token,id,auto), game.netType, game.performanceLevel and game.pause.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jclass systemClass(JNIEnv *env) {
    return (*env)->FindClass(env, "java/lang/System");
}

static void setProperty(JNIEnv *env, const char *key, const char *value) {
    jclass sys = systemClass(env);
    jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, sys, set, (*env)->NewStringUTF(env, key),
            (*env)->NewStringUTF(env, value));
}

static void setIntProperty(JNIEnv *env, const char *key, int value) {
    char text[16];
    snprintf(text, sizeof text, "%d", value);
    setProperty(env, key, text);
}

JNIEXPORT jint JNICALL Java_com_obbera_RescueGirl_GetActivityOpenTime(JNIEnv *env, jclass cls,
        jint activityType) {
    char key[48];
    snprintf(key, sizeof key, "game.activityOpenTime.%d", (int) activityType);
    jclass sys = systemClass(env);
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, key));
    if (value == NULL) {
        return 0;
    }
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    jint seconds = atoi(text);
    (*env)->ReleaseStringUTFChars(env, value, text);
    return seconds;
}

JNIEXPORT void JNICALL Java_com_obbera_RescueGirl_OnLoginEnd(JNIEnv *env, jclass cls,
        jstring username, jstring token, jstring memberId, jboolean autoLogin) {
    const char *user = (*env)->GetStringUTFChars(env, username, NULL);
    const char *tok = (*env)->GetStringUTFChars(env, token, NULL);
    const char *id = (*env)->GetStringUTFChars(env, memberId, NULL);
    size_t size = strlen(user) + strlen(tok) + strlen(id) + 16;
    char *login = malloc(size);
    snprintf(login, size, "%s,%s,%s,%s", user, tok, id, autoLogin ? "true" : "false");
    setProperty(env, "game.login", login);
    free(login);
    (*env)->ReleaseStringUTFChars(env, username, user);
    (*env)->ReleaseStringUTFChars(env, token, tok);
    (*env)->ReleaseStringUTFChars(env, memberId, id);
}

JNIEXPORT void JNICALL Java_com_obbera_RescueGirl_SetPause(JNIEnv *env, jclass cls,
        jboolean pause) {
    setProperty(env, "game.pause", pause ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_obbera_RescueGirl_SetNetType(JNIEnv *env, jclass cls,
        jint connectedType) {
    setIntProperty(env, "game.netType", connectedType);
}

JNIEXPORT void JNICALL Java_com_obbera_RescueGirl_SetPerformanceLevel(JNIEnv *env, jclass cls,
        jint level) {
    setIntProperty(env, "game.performanceLevel", level);
}

/*
 * Stand-in for the native migration library (ctmigraJNI), which can't be had. It does no real
 * migration: ping checks only that the server and user names are given, ctMissingLib tries to
 * load the library, and callCtMigra counts the source file's records (its lines) and reports
 * progress through the Java callback.
 */
#include <jni.h>
#include <dlfcn.h>
#include <stdio.h>
#include <sys/stat.h>

/* Positions (1-based) in JNIInterface.MigraCallbackOp. */
#define MigraProgress 1
#define MigraNoLibrary 4
#define MigraFileNotFound 9
#define MigraComplete 21

/* A null string is taken as an empty one. */
static const char *chars(JNIEnv *env, jstring s)
{
    return s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c)
{
    if (s != NULL)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT jlong JNICALL Java_calvatix_JNIInterface_ping(JNIEnv *env, jobject obj, jint testType,
        jstring srcServerName, jstring srcAdminUser, jstring srcAdminPassword)
{
    const char *server = chars(env, srcServerName);
    const char *user = chars(env, srcAdminUser);
    jlong result = 0;

    if (server[0] == '\0')
        result = 133;
    else if (user[0] == '\0')
        result = 450;
    release(env, srcServerName, server);
    release(env, srcAdminUser, user);
    return result;
}

JNIEXPORT jint JNICALL Java_calvatix_JNIInterface_ctMissingLib(JNIEnv *env, jobject obj,
        jstring migraLibName)
{
    const char *name = chars(env, migraLibName);
    void *lib = dlopen(name, RTLD_NOW);
    jint result = 0;

    if (lib != NULL) {
        dlclose(lib);
    } else {
        fprintf(stderr, "%s\n", dlerror());
        result = 1;
    }
    release(env, migraLibName, name);
    return result;
}

JNIEXPORT jlong JNICALL Java_calvatix_JNIInterface_callCtMigra(JNIEnv *env, jobject obj,
        jstring callbackName, jint migraAPI, jstring srcServerName, jstring srcAdminUser,
        jstring srcAdminPassword, jstring srcData, jlong srcKeySize, jstring migraCobolLibName,
        jstring migraCobolLibPath, jstring Input1, jstring Input2, jstring Input3, jstring Input4,
        jstring Input5, jstring Input6, jstring Input7, jstring Input8, jstring Input9,
        jboolean toExisting, jboolean formatOnly, jboolean indexOnly, jstring igncob,
        jstring filter, jstring dropIndices)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    const char *method = chars(env, callbackName);
    jmethodID callback = (*env)->GetStaticMethodID(env, cls, method,
            "(IIIILjava/lang/String;Ljava/lang/String;)V");
    const char *libName = chars(env, migraCobolLibName);
    const char *libPath = chars(env, migraCobolLibPath);
    const char *data = chars(env, srcData);
    jlong result = 0;
    struct stat st;
    FILE *f = NULL;

    release(env, callbackName, method);
    if (callback == NULL) {
        result = -1;
    } else if (libName[0] != '\0') {
        char path[4096];
        void *lib;

        snprintf(path, sizeof(path), "%s/%s", libPath, libName);
        lib = dlopen(path, RTLD_NOW);
        if (lib != NULL) {
            dlclose(lib);
        } else {
            (*env)->CallStaticVoidMethod(env, cls, callback, MigraNoLibrary, 0, 0, 0,
                    (*env)->NewStringUTF(env, path), NULL);
            result = MigraNoLibrary;
        }
    }
    if (result == 0 && (stat(data, &st) != 0 || !S_ISREG(st.st_mode)
            || (f = fopen(data, "rb")) == NULL)) {
        (*env)->CallStaticVoidMethod(env, cls, callback, MigraFileNotFound, 0, 0, 0, srcData, NULL);
        result = MigraFileNotFound;
    }
    if (result == 0) {
        int records = 0, last = '\n', c, pcnt;

        while ((c = fgetc(f)) != EOF) {
            if (c == '\n')
                records++;
            last = c;
        }
        if (last != '\n')
            records++;
        fclose(f);
        for (pcnt = 1; pcnt <= 100 && !(*env)->ExceptionCheck(env); pcnt++)
            (*env)->CallStaticVoidMethod(env, cls, callback, MigraProgress,
                    (jint) ((long long) records * pcnt / 100), records, pcnt, srcData, NULL);
        if (!(*env)->ExceptionCheck(env))
            (*env)->CallStaticVoidMethod(env, cls, callback, MigraComplete, records, records, 100,
                    srcData, NULL);
    }
    release(env, migraCobolLibName, libName);
    release(env, migraCobolLibPath, libPath);
    release(env, srcData, data);
    return result;
}

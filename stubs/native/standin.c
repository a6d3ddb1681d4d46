/*
 * Stand-in for the native library libDanteController.so: the lookup that natives.c uses to reach
 * the Java classes in standin/ that keep the simulated network. A class is looked up through the
 * class loader of the class that declares the native, so the stand-in classes only have to be on
 * the same class path as the program.
 */
#include <jni.h>
#include <stddef.h>
#include <stdlib.h>

#define STANDIN_MAX 512

static jclass gClasses[STANDIN_MAX];
static jmethodID gMethods[STANDIN_MAX];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_8;
}

jclass standin_class(JNIEnv *env, jobject self, jboolean isStatic, int idx, const char *name)
{
    if (gClasses[idx] != NULL) {
        return gClasses[idx];
    }
    jclass declaring = isStatic ? (jclass) self : (*env)->GetObjectClass(env, self);
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jmethodID getLoader = (*env)->GetMethodID(env, classClass, "getClassLoader", "()Ljava/lang/ClassLoader;");
    jobject loader = (*env)->CallObjectMethod(env, declaring, getLoader);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jclass found;
    if (loader == NULL) {
        found = (*env)->FindClass(env, name);
    } else {
        char dotted[256];
        size_t i;
        for (i = 0; name[i] != '\0' && i < sizeof(dotted) - 1; i++) {
            dotted[i] = name[i] == '/' ? '.' : name[i];
        }
        dotted[i] = '\0';
        jclass loaderClass = (*env)->FindClass(env, "java/lang/ClassLoader");
        jmethodID loadClass = (*env)->GetMethodID(env, loaderClass, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
        jstring jname = (*env)->NewStringUTF(env, dotted);
        found = (jclass) (*env)->CallObjectMethod(env, loader, loadClass, jname);
    }
    if (found == NULL || (*env)->ExceptionCheck(env)) {
        return NULL;
    }
    gClasses[idx] = (jclass) (*env)->NewGlobalRef(env, found);
    return gClasses[idx];
}

jmethodID standin_method(JNIEnv *env, jclass cls, int idx, const char *name, const char *sig)
{
    if (gMethods[idx] == NULL) {
        gMethods[idx] = (*env)->GetStaticMethodID(env, cls, name, sig);
    }
    return gMethods[idx];
}

/*
 * standin.ProcessEnvironment.nSet: sets a variable of this process's environment, which the
 * helper programs the controller starts inherit.
 */
JNIEXPORT void JNICALL Java_standin_ProcessEnvironment_nSet(JNIEnv *env, jclass cls, jstring name, jstring value)
{
    (void) cls;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    setenv(n, v, 1);
    (*env)->ReleaseStringUTFChars(env, value, v);
    (*env)->ReleaseStringUTFChars(env, name, n);
}

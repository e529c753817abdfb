/*
 * Stand-in for the app's native engine, which this build does not have. It implements the native
 * methods of CloudphoneApplication: a reset that can be requested and then run, reprovisioning
 * that answers with whether the app is provisioned, and the SDK's context, which it hands to
 * CloudphoneContext.create. The engine's own work (SIP, media, translation tables) is not here.
 */
#include <jni.h>

static int reset_requested = 0;

static jobject call_object(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
	return (*env)->CallObjectMethod(env, obj, method);
}

static void call_void(JNIEnv *env, jobject obj, const char *name)
{
	jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, "()V");
	(*env)->CallVoidMethod(env, obj, method);
}

JNIEXPORT void JNICALL
Java_cz_dorvezo_cloudsoftphone_app_CloudphoneApplication_requestReset(JNIEnv *env, jobject app)
{
	reset_requested = 1;
}

/* When a reset was requested: forgets the request, removes the provisioning, calls onReset(). */
JNIEXPORT void JNICALL
Java_cz_dorvezo_cloudsoftphone_app_CloudphoneApplication_resetIfRequested(JNIEnv *env, jobject app)
{
	if (!reset_requested)
		return;
	reset_requested = 0;
	jobject file = call_object(env, app, "getProvisioningFile", "()Ljava/io/File;");
	jmethodID delete = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, file), "delete", "()Z");
	(*env)->CallBooleanMethod(env, file, delete);
	call_void(env, app, "onReset");
}

JNIEXPORT void JNICALL
Java_cz_dorvezo_cloudsoftphone_app_CloudphoneApplication_reprovision(JNIEnv *env, jobject app)
{
	jclass cls = (*env)->GetObjectClass(env, app);
	jboolean provisioned = (*env)->CallBooleanMethod(env, app, (*env)->GetMethodID(env, cls, "isProvisioned", "()Z"));
	(*env)->CallVoidMethod(env, app, (*env)->GetMethodID(env, cls, "onReprovisioningResult", "(Z)V"), provisioned);
}

JNIEXPORT void JNICALL
Java_cz_dorvezo_cloudsoftphone_app_CloudphoneApplication_createContext(JNIEnv *env, jobject app, jobject xml)
{
	jclass context = (*env)->FindClass(env, "cz/dorvezo/cloudsoftphone/content/CloudphoneContext");
	if (context == NULL)
		return;
	(*env)->CallStaticVoidMethod(env, context,
		(*env)->GetStaticMethodID(env, context, "create", "(Lcz/dorvezo/ali/Xml;)V"), xml);
}

/* The engine would take the initial screen's strings into its tables; the stand-in has none. */
JNIEXPORT void JNICALL
Java_cz_dorvezo_cloudsoftphone_app_CloudphoneApplication_propagateInitialScreenStrings(JNIEnv *env, jobject app, jobject screen)
{
}

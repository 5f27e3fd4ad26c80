/*
 * Stand-in for the app's native code, which can't be had here. It implements the native
 * androidResponse(byte[]) of cota.android.util.AndroidURLRequest and AndroidMessageSocket:
 * each writes the bytes it receives to the file named by the environment variable
 * ANDROID_RESPONSE_FILE (android_response.bin in the working folder when unset).
 * The build compiles it to target/native/libandroidresponse.so; the host loads it with System.load.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void writeResponse(JNIEnv *env, jbyteArray response)
{
   const char *name = getenv("ANDROID_RESPONSE_FILE");
   jsize length = (*env)->GetArrayLength(env, response);
   jbyte *bytes = (*env)->GetByteArrayElements(env, response, NULL);
   FILE *f = fopen(name != NULL ? name : "android_response.bin", "wb");
   if (f != NULL)
   {
      fwrite(bytes, 1, length, f);
      fclose(f);
   }
   (*env)->ReleaseByteArrayElements(env, response, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_cota_android_util_AndroidURLRequest_androidResponse(JNIEnv *env, jobject self, jbyteArray response)
{
   writeResponse(env, response);
}

JNIEXPORT void JNICALL Java_cota_android_util_AndroidMessageSocket_androidResponse(JNIEnv *env, jobject self, jbyteArray response)
{
   writeResponse(env, response);
}

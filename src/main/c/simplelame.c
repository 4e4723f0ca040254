/*
 * JNI glue for com.torridex.ringtonemaker.audiorecorder.lame.SimpleLame over Debian's LAME.
 * The app records one file at a time, so one global encoder is enough.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *glf = NULL;

JNIEXPORT void JNICALL Java_com_torridex_ringtonemaker_audiorecorder_lame_SimpleLame_init(
		JNIEnv *env, jclass cls, jint inSampleRate, jint outChannels,
		jint outSampleRate, jint outBitRate)
{
	glf = lame_init();
	lame_set_in_samplerate(glf, inSampleRate);
	lame_set_num_channels(glf, outChannels);
	lame_set_out_samplerate(glf, outSampleRate);
	lame_set_brate(glf, outBitRate);
	if (outChannels == 1) {
		lame_set_mode(glf, MONO);
	}
	lame_set_quality(glf, 7);
	lame_init_params(glf);
}

JNIEXPORT jint JNICALL Java_com_torridex_ringtonemaker_audiorecorder_lame_SimpleLame_encode(
		JNIEnv *env, jclass cls, jshortArray left, jshortArray right,
		jint samples, jbyteArray mp3buf)
{
	jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
	jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
	jsize size = (*env)->GetArrayLength(env, mp3buf);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);

	int result = lame_encode_buffer(glf, l, r, samples, (unsigned char *) out, size);

	(*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return result;
}

JNIEXPORT jint JNICALL Java_com_torridex_ringtonemaker_audiorecorder_lame_SimpleLame_flush(
		JNIEnv *env, jclass cls, jbyteArray mp3buf)
{
	jsize size = (*env)->GetArrayLength(env, mp3buf);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);

	int result = lame_encode_flush(glf, (unsigned char *) out, size);

	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return result;
}

JNIEXPORT void JNICALL Java_com_torridex_ringtonemaker_audiorecorder_lame_SimpleLame_close(
		JNIEnv *env, jclass cls)
{
	lame_close(glf);
	glf = NULL;
}

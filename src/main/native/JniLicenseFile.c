/*
 * JniLicenseFile: the native methods of JniLicenseFileW (save) and
 * JniLicenseFileR (load).
 *
 * A license file is FILE_SIZE bytes: the length of the content (2 bytes),
 * the content padded with zeros to MAX_INFO bytes, and a check value
 * (4 bytes, FNV-1a of all that comes before it), all of it scrambled with a
 * fixed key.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

#define MAX_INFO 1023
#define CHECK_AT (2 + MAX_INFO)
#define FILE_SIZE (CHECK_AT + 4)

static const unsigned char key[] = "Fenvevo License File";

static void scramble(unsigned char *buf)
{
	int i;

	for (i = 0; i < FILE_SIZE; i++)
		buf[i] ^= key[i % (sizeof key - 1)] ^ (unsigned char)(i * 167);
}

static uint32_t check(const unsigned char *buf)
{
	uint32_t h = 2166136261u;
	int i;

	for (i = 0; i < CHECK_AT; i++)
		h = (h ^ buf[i]) * 16777619u;
	return h;
}

static uint32_t stored_check(const unsigned char *buf)
{
	return (uint32_t)buf[CHECK_AT] << 24 | (uint32_t)buf[CHECK_AT + 1] << 16
		| (uint32_t)buf[CHECK_AT + 2] << 8 | buf[CHECK_AT + 3];
}

static FILE *open_license_file(JNIEnv *env, jstring licenseFilePath,
	const char *mode)
{
	const char *path = (*env)->GetStringUTFChars(env, licenseFilePath, NULL);
	FILE *f;

	if (path == NULL)
		return NULL;
	f = fopen(path, mode);
	(*env)->ReleaseStringUTFChars(env, licenseFilePath, path);
	return f;
}

JNIEXPORT jboolean JNICALL
Java_com_fenvevo_license_generator_JniLicenseFileW_saveLicenseFile(
	JNIEnv *env, jclass cls, jbyteArray info, jstring licenseFilePath)
{
	unsigned char buf[FILE_SIZE] = { 0 };
	jsize len = (*env)->GetArrayLength(env, info);
	uint32_t sum;
	FILE *f;
	int written;

	if (len > MAX_INFO)
		return JNI_FALSE;
	buf[0] = (unsigned char)(len >> 8);
	buf[1] = (unsigned char)len;
	(*env)->GetByteArrayRegion(env, info, 0, len, (jbyte *)(buf + 2));
	sum = check(buf);
	buf[CHECK_AT] = (unsigned char)(sum >> 24);
	buf[CHECK_AT + 1] = (unsigned char)(sum >> 16);
	buf[CHECK_AT + 2] = (unsigned char)(sum >> 8);
	buf[CHECK_AT + 3] = (unsigned char)sum;
	scramble(buf);

	f = open_license_file(env, licenseFilePath, "wb");
	if (f == NULL)
		return JNI_FALSE;
	written = fwrite(buf, 1, FILE_SIZE, f) == FILE_SIZE;
	return fclose(f) == 0 && written ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL
Java_com_fenvevo_license_generator_JniLicenseFileR_loadLicenseFile(
	JNIEnv *env, jclass cls, jstring licenseFilePath)
{
	unsigned char buf[FILE_SIZE + 1];
	FILE *f;
	size_t n;
	int len;
	jbyteArray info;

	f = open_license_file(env, licenseFilePath, "rb");
	if (f == NULL)
		return NULL;
	n = fread(buf, 1, sizeof buf, f);
	fclose(f);
	if (n != FILE_SIZE)
		return NULL;

	scramble(buf);
	len = buf[0] << 8 | buf[1];
	if (len > MAX_INFO || stored_check(buf) != check(buf))
		return NULL;
	info = (*env)->NewByteArray(env, len);
	if (info != NULL)
		(*env)->SetByteArrayRegion(env, info, 0, len, (jbyte *)(buf + 2));
	return info;
}

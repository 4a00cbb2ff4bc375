/*
 * Stand-in for the scanner engine library libantivirus.so, which cannot be had.
 * Implements the natives of com.brarilia.mavapi.MavapiScanner, apc.filter.ApkTools and
 * update.SecurityCheck. Signatures come from the *.vdf files in the config's VDF folder, a plain
 * text format: "VERSION <dotted>", "DATE <text>", and
 * "SIG<TAB>category<TAB>id<TAB>detection<TAB>name<TAB>hex bytes" lines.
 * Built by scripts/prepare-android.sh into target/native/libantivirus.so.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <unistd.h>

#define ENGINE_VERSION "8.3.64.0"
#define MAX_SIGS 256

typedef struct { char *field[4]; unsigned char *bytes; size_t len; } sig_t_;
static sig_t_ sigs[MAX_SIGS];
static int sig_count;
static char vdf_version[64], vdf_date[64];

static int has_suffix(const char *name, const char *ext) {
    size_t n = strlen(name), e = strlen(ext);
    return n > e && strcasecmp(name + n - e, ext) == 0;
}

static jstring call_path(JNIEnv *env, jobject config, const char *getter) {
    jclass c = (*env)->GetObjectClass(env, config);
    return (jstring) (*env)->CallObjectMethod(env, config, (*env)->GetMethodID(env, c, getter, "()Ljava/lang/String;"));
}

/* Counts the files of dir ending in ext; with load set, reads each as a VDF. */
static int scan_dir(JNIEnv *env, jstring jdir, const char *ext, int load) {
    if (jdir == NULL) return 0;
    const char *dir = (*env)->GetStringUTFChars(env, jdir, NULL);
    DIR *d = opendir(dir);
    int found = 0;
    struct dirent *e;
    while (d && (e = readdir(d)) != NULL) {
        if (!has_suffix(e->d_name, ext)) continue;
        found++;
        if (!load) continue;
        char path[4096], line[8192];
        snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
        FILE *f = fopen(path, "r");
        while (f && fgets(line, sizeof line, f)) {
            line[strcspn(line, "\r\n")] = 0;
            if (strncmp(line, "VERSION ", 8) == 0) snprintf(vdf_version, sizeof vdf_version, "%s", line + 8);
            else if (strncmp(line, "DATE ", 5) == 0) snprintf(vdf_date, sizeof vdf_date, "%s", line + 5);
            else if (strncmp(line, "SIG\t", 4) == 0 && sig_count < MAX_SIGS) {
                sig_t_ *s = &sigs[sig_count];
                char *save, *tok = strtok_r(line + 4, "\t", &save);
                int i;
                for (i = 0; i < 4 && tok; i++, tok = strtok_r(NULL, "\t", &save)) s->field[i] = strdup(tok);
                if (i < 4 || !tok) { while (i--) free(s->field[i]); continue; }
                s->len = strlen(tok) / 2;
                s->bytes = malloc(s->len);
                for (size_t k = 0; k < s->len; k++) sscanf(tok + 2 * k, "%2hhx", &s->bytes[k]);
                sig_count++;
            }
        }
        if (f) fclose(f);
    }
    if (d) closedir(d);
    (*env)->ReleaseStringUTFChars(env, jdir, dir);
    return found;
}

JNIEXPORT jint JNICALL Java_com_brarilia_mavapi_MavapiScanner_uninitializeNative(JNIEnv *env, jclass cls) {
    for (int i = 0; i < sig_count; i++) {
        for (int k = 0; k < 4; k++) free(sigs[i].field[k]);
        free(sigs[i].bytes);
    }
    sig_count = 0;
    vdf_version[0] = vdf_date[0] = 0;
    return 0;
}

/* 0 = ok; 101 = no licence key in the key folder; 8 = no VDF in the VDF folder. */
JNIEXPORT jint JNICALL Java_com_brarilia_mavapi_MavapiScanner_initializeNative(JNIEnv *env, jclass cls, jobject config) {
    Java_com_brarilia_mavapi_MavapiScanner_uninitializeNative(env, cls);
    if (scan_dir(env, call_path(env, config, "getKeyPath"), ".key", 0) == 0) return 101;
    if (scan_dir(env, call_path(env, config, "getVDFPath"), ".vdf", 1) == 0) return 8;
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_brarilia_mavapi_MavapiScanner_createNativeObject(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, 16);
}

JNIEXPORT void JNICALL Java_com_brarilia_mavapi_MavapiScanner_destroyNativeObject(JNIEnv *env, jobject self, jlong h) {
    free((void *) (intptr_t) h);
}

JNIEXPORT jstring JNICALL Java_com_brarilia_mavapi_MavapiScanner_getEngineVersionNative(JNIEnv *env, jobject self, jlong h) {
    return (*env)->NewStringUTF(env, ENGINE_VERSION);
}

JNIEXPORT jstring JNICALL Java_com_brarilia_mavapi_MavapiScanner_getVdfVersionNative(JNIEnv *env, jobject self, jlong h) {
    return (*env)->NewStringUTF(env, vdf_version);
}

JNIEXPORT jstring JNICALL Java_com_brarilia_mavapi_MavapiScanner_getVdfDateNative(JNIEnv *env, jobject self, jlong h) {
    return (*env)->NewStringUTF(env, vdf_date);
}

/* Scans data.filePath, adds one malware info per matching signature, then calls onScanComplete. */
JNIEXPORT jint JNICALL Java_com_brarilia_mavapi_MavapiScanner_scan(JNIEnv *env, jobject self, jobject data, jlong h) {
    jclass dc = (*env)->GetObjectClass(env, data);
    jstring jpath = (jstring) (*env)->GetObjectField(env, data, (*env)->GetFieldID(env, dc, "filePath", "Ljava/lang/String;"));
    const char *path = jpath ? (*env)->GetStringUTFChars(env, jpath, NULL) : NULL;
    int error = 0;
    int fd = path ? open(path, O_RDONLY) : -1;
    struct stat st;
    if (fd < 0 || fstat(fd, &st) != 0 || !S_ISREG(st.st_mode)) {
        error = 1;
    } else if (st.st_size > 0) {
        void *map = mmap(NULL, st.st_size, PROT_READ, MAP_PRIVATE, fd, 0);
        if (map == MAP_FAILED) error = 1;
        jmethodID add = (*env)->GetMethodID(env, dc, "addMalwareInfo",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        for (int i = 0; !error && i < sig_count; i++) {
            if (!memmem(map, st.st_size, sigs[i].bytes, sigs[i].len)) continue;
            jstring f[4];
            for (int k = 0; k < 4; k++) f[k] = (*env)->NewStringUTF(env, sigs[i].field[k]);
            (*env)->CallVoidMethod(env, data, add, f[0], f[1], f[2], f[3]);
            for (int k = 0; k < 4; k++) (*env)->DeleteLocalRef(env, f[k]);
        }
        if (!error) munmap(map, st.st_size);
    }
    if (fd >= 0) close(fd);
    if (path) (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (error) (*env)->CallVoidMethod(env, data, (*env)->GetMethodID(env, dc, "setErrorCode", "(I)V"), error);
    jmethodID done = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "onScanComplete",
        "(Lcom/brarilia/mavapi/MavapiCallbackData;)V");
    (*env)->CallVoidMethod(env, self, done, data);
    return error;
}

JNIEXPORT jint JNICALL Java_com_brarilia_mavapi_MavapiScanner_stop(JNIEnv *env, jobject self, jlong h) {
    return 0;
}

/* Zip central directory walk: which = 0 checks for a manifest and a dex, 1 checks that every
 * stored entry's data starts on a 4-byte boundary. */
static unsigned rd16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned rd32(const unsigned char *p) { return rd16(p) | (unsigned) rd16(p + 2) << 16; }

static jboolean zip_check(JNIEnv *env, jstring jpath, int which) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int fd = open(path, O_RDONLY), ok = 0, manifest = 0, dex = 0, aligned = 1;
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    struct stat st;
    if (fd < 0 || fstat(fd, &st) != 0 || st.st_size < 22) { if (fd >= 0) close(fd); return JNI_FALSE; }
    const unsigned char *z = mmap(NULL, st.st_size, PROT_READ, MAP_PRIVATE, fd, 0);
    close(fd);
    if (z == MAP_FAILED) return JNI_FALSE;
    size_t size = st.st_size;
    for (long e = size - 22; e >= 0 && e >= (long) size - 22 - 65535; e--) {
        if (rd32(z + e) != 0x06054b50) continue;
        size_t n = rd16(z + e + 10), p = rd32(z + e + 16);
        ok = 1;
        for (size_t i = 0; i < n && ok; i++) {
            if (p + 46 > size || rd32(z + p) != 0x02014b50) { ok = 0; break; }
            size_t nl = rd16(z + p + 28), xl = rd16(z + p + 30), cl = rd16(z + p + 32), lo = rd32(z + p + 42);
            const char *name = (const char *) z + p + 46;
            if (nl == 19 && memcmp(name, "AndroidManifest.xml", 19) == 0) manifest = 1;
            if (nl > 4 && memchr(name, '/', nl) == NULL && memcmp(name + nl - 4, ".dex", 4) == 0) dex = 1;
            if (lo + 30 > size || rd32(z + lo) != 0x04034b50) { ok = 0; break; }
            if (rd16(z + p + 10) == 0 && (lo + 30 + rd16(z + lo + 26) + rd16(z + lo + 28)) % 4 != 0) aligned = 0;
            p += 46 + nl + xl + cl;
        }
        break;
    }
    munmap((void *) z, size);
    return ok && (which == 0 ? manifest && dex : aligned) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_brarilia_mavapi_apc_filter_ApkTools_apk_1check(JNIEnv *env, jclass c, jstring path) {
    return zip_check(env, path, 0);
}

JNIEXPORT jboolean JNICALL Java_com_brarilia_mavapi_apc_filter_ApkTools_zipalign_1check(JNIEnv *env, jclass c, jstring path) {
    return zip_check(env, path, 1);
}

/* The stand-in has no signatures to check: a readable regular file passes. */
JNIEXPORT jboolean JNICALL Java_com_brarilia_mavapi_update_SecurityCheck_checkIntegrity(JNIEnv *env, jclass c, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    struct stat st;
    jboolean ok = stat(path, &st) == 0 && S_ISREG(st.st_mode) && access(path, R_OK) == 0;
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ok;
}

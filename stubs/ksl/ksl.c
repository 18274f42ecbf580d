/*
 * Stand-in for the KSL native library (lib0x000013-KSL-0x01.so) whose JNI methods
 * jp.bravovel.wallet.KSLJava declares. The original library is not in the tree and no
 * registry serves it; this one is written from KSLJava, KSLLibInfo and core.util.KSLHelper.
 *
 * Files are real files: a 16-byte header ("KSF-STUB", version, header length) followed by
 * the data. Encryption is NOT real cryptography: it is a simple reversible keyed transform
 * (XOR with a position-dependent keystream from a fixed built-in key) that round-trips, so
 * that what the app writes through KSL it reads back. Positions (KSLSetPos/KSLGetPos) count
 * data bytes after the header. The *Plain calls move the same bytes without the transform.
 *
 * Memory calls follow the app's callers (KSLHelper): the first array is the output and the
 * second the input. KSLMemoryEncrypt writes 2*n bytes for n input bytes (the data, then a
 * check copy under a second keystream) and puts 2*n in length[0]; KSLMemoryDecrypt takes the
 * whole 2*n buffer, checks it and gives back n bytes in length[0].
 *
 * Build: stubs/ksl/build.sh (gcc for the build machine, JNI headers from the JDK).
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

enum {
    KSL_OK = 0, KSL_ERR = 1, KSL_ERR_NOT_INITIALIZED = 2, KSL_ERR_INVALID_ARGUMENT = 3,
    KSL_ERR_NO_MEMORY = 4, KSL_ERR_CANT_DECRYPT = 5, KSL_ERR_KSF_HEADER = 6,
    KSL_ERR_NO_ENTRY = 8, KSL_ERR_FILE_EXISTS = 9, KSL_ERR_NO_ACCESS = 10,
    KSL_ERR_DEVICE_IO = 11, KSL_ERR_INTR = 12, KSL_ERR_FILE_TOO_BIG = 13, KSL_ERR_NO_SPACE = 14,
    KSL_ERR_JNI = 17, KSL_ERR_INVALID_HANDLE = 28, KSL_ERR_TOO_MANY_OPEN_FILES = 29
};
enum { FLAGS_READ = 0, FLAGS_OPEN_EXISTING = 1, FLAGS_OPEN_ALWAYS = 2, FLAGS_CREATE_NEW = 3,
       FLAGS_TRUNCATE_ALWAYS = 4 };
enum { SEEK_SET_ = 0, SEEK_CUR_ = 1, SEEK_END_ = 2 };

#define HEADER_LEN 16
#define MAX_HANDLES 64
static const char MAGIC[8] = {'K', 'S', 'F', '-', 'S', 'T', 'U', 'B'};
static const uint64_t KEY = 0x6b736c2d73747562ULL;   /* built-in key of the stand-in */

static int initialized;
static struct { int used; int fd; int64_t pos; } handles[MAX_HANDLES];
/* the handle table and every call that uses it (open, close, read/write, seek, size, sync, finish) */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static uint64_t mix(uint64_t x) {                    /* splitmix64 finaliser */
    x += 0x9e3779b97f4a7c15ULL;
    x = (x ^ (x >> 30)) * 0xbf58476d1ce4e5b9ULL;
    x = (x ^ (x >> 27)) * 0x94d049bb133111ebULL;
    return x ^ (x >> 31);
}

/* keystream byte at position pos of stream `domain` */
static uint8_t ks(uint64_t domain, uint64_t pos) {
    return (uint8_t)(mix(KEY ^ domain ^ mix(pos >> 3)) >> ((pos & 7) * 8));
}

#define DOMAIN_FILE 0x0100000000000000ULL
#define DOMAIN_MEM 0x0200000000000000ULL
#define DOMAIN_CHECK 0x0300000000000000ULL

static int err_of(int e) {
    switch (e) {
    case ENOENT: case ENOTDIR: return KSL_ERR_NO_ENTRY;
    case EEXIST: return KSL_ERR_FILE_EXISTS;
    case EACCES: case EPERM: case EROFS: return KSL_ERR_NO_ACCESS;
    case EIO: return KSL_ERR_DEVICE_IO;
    case EINTR: return KSL_ERR_INTR;
    case EFBIG: return KSL_ERR_FILE_TOO_BIG;
    case ENOSPC: return KSL_ERR_NO_SPACE;
    case EMFILE: case ENFILE: return KSL_ERR_TOO_MANY_OPEN_FILES;
    case ENOMEM: return KSL_ERR_NO_MEMORY;
    default: return KSL_ERR;
    }
}

static int slot_of(jint handle) {
    int i = handle - 1;
    return (i >= 0 && i < MAX_HANDLES && handles[i].used) ? i : -1;
}

static int set_count(JNIEnv *env, jintArray arr, jint value) {
    if (arr == NULL || (*env)->GetArrayLength(env, arr) < 1) return KSL_ERR_INVALID_ARGUMENT;
    (*env)->SetIntArrayRegion(env, arr, 0, 1, &value);
    return KSL_OK;
}

static int write_header(int fd) {
    uint8_t h[HEADER_LEN] = {0};
    memcpy(h, MAGIC, 8);
    h[8] = 1;              /* format version */
    h[9] = HEADER_LEN;
    return pwrite(fd, h, HEADER_LEN, 0) == HEADER_LEN ? KSL_OK : err_of(errno);
}

static int check_header(int fd) {
    uint8_t h[HEADER_LEN];
    ssize_t n = pread(fd, h, HEADER_LEN, 0);
    if (n < 0) return err_of(errno);
    return (n == HEADER_LEN && memcmp(h, MAGIC, 8) == 0) ? KSL_OK : KSL_ERR_KSF_HEADER;
}

JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLGetLibInfo(JNIEnv *env, jclass c, jobject info) {
    if (info == NULL) return KSL_ERR_INVALID_ARGUMENT;
    jclass k = (*env)->GetObjectClass(env, info);
    const char *names[4] = {"KLI_version", "KLI_key_version", "KLI_APG_ID", "KLI_KSF_header_len"};
    jint values[4] = {1, 1, 0x13, HEADER_LEN};
    for (int i = 0; i < 4; i++) {
        jfieldID f = (*env)->GetFieldID(env, k, names[i], "I");
        if (f == NULL) { (*env)->ExceptionClear(env); return KSL_ERR_JNI; }
        (*env)->SetIntField(env, info, f, values[i]);
    }
    return KSL_OK;
}

JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLInit(JNIEnv *env, jclass c, jobject ctx) {
    if (ctx == NULL) return KSL_ERR_INVALID_ARGUMENT;
    initialized = 1;
    return KSL_OK;
}

JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLFinish(JNIEnv *env, jclass c, jobject ctx) {
    pthread_mutex_lock(&lock);
    if (!initialized) { pthread_mutex_unlock(&lock); return KSL_ERR_NOT_INITIALIZED; }
    for (int i = 0; i < MAX_HANDLES; i++)
        if (handles[i].used) { close(handles[i].fd); handles[i].used = 0; }
    initialized = 0;
    pthread_mutex_unlock(&lock);
    return KSL_OK;
}

static int open_file(JNIEnv *env, jstring path, jint flags, jintArray handle) {
    if (!initialized) return KSL_ERR_NOT_INITIALIZED;
    if (path == NULL || handle == NULL || (*env)->GetArrayLength(env, handle) < 1) return KSL_ERR_INVALID_ARGUMENT;
    int oflags;
    switch (flags) {
    case FLAGS_READ: case FLAGS_OPEN_EXISTING: oflags = O_RDWR; break;
    case FLAGS_OPEN_ALWAYS: oflags = O_RDWR | O_CREAT; break;
    case FLAGS_CREATE_NEW: oflags = O_RDWR | O_CREAT | O_EXCL; break;
    case FLAGS_TRUNCATE_ALWAYS: oflags = O_RDWR | O_CREAT | O_TRUNC; break;
    default: return KSL_ERR_INVALID_ARGUMENT;
    }
    int slot = -1;
    for (int i = 0; i < MAX_HANDLES; i++) if (!handles[i].used) { slot = i; break; }
    if (slot < 0) return KSL_ERR_TOO_MANY_OPEN_FILES;

    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) return KSL_ERR_NO_MEMORY;
    int fd = open(p, oflags | O_CLOEXEC, 0600);
    if (fd < 0 && errno == EACCES && flags <= FLAGS_OPEN_EXISTING) fd = open(p, O_RDONLY | O_CLOEXEC);
    int e = errno;
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (fd < 0) return err_of(e);

    struct stat st;
    int ret = fstat(fd, &st) == 0 ? KSL_OK : err_of(errno);
    if (ret == KSL_OK)
        ret = (st.st_size == 0 && flags >= FLAGS_OPEN_ALWAYS) ? write_header(fd) : check_header(fd);
    if (ret != KSL_OK) { close(fd); return ret; }

    handles[slot].used = 1;
    handles[slot].fd = fd;
    handles[slot].pos = 0;
    jint h = slot + 1;
    (*env)->SetIntArrayRegion(env, handle, 0, 1, &h);
    return KSL_OK;
}

JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLOpenFile(JNIEnv *env, jclass c, jstring path,
        jint flags, jintArray handle, jint cipher) {
    pthread_mutex_lock(&lock);
    int ret = open_file(env, path, flags, handle);
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLClose(JNIEnv *env, jclass c, jint handle) {
    pthread_mutex_lock(&lock);
    int s = slot_of(handle);
    int ret = KSL_ERR_INVALID_HANDLE;
    if (s >= 0) {
        handles[s].used = 0;
        ret = close(handles[s].fd) == 0 ? KSL_OK : err_of(errno);
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

/* read or write `buffer` at data position pos; crypt selects the keyed transform */
static int xfer_handle(JNIEnv *env, jint handle, jbyteArray buffer, jlong pos, int use_handle_pos,
                       jintArray count, int writing, int crypt) {
    int s = slot_of(handle);
    if (s < 0) return KSL_ERR_INVALID_HANDLE;
    if (buffer == NULL || count == NULL || (*env)->GetArrayLength(env, count) < 1) return KSL_ERR_INVALID_ARGUMENT;
    if (use_handle_pos) pos = handles[s].pos;
    if (pos < 0) return KSL_ERR_INVALID_ARGUMENT;
    jsize len = (*env)->GetArrayLength(env, buffer);
    uint8_t *buf = malloc(len > 0 ? (size_t)len : 1);
    if (buf == NULL) return KSL_ERR_NO_MEMORY;
    ssize_t n;
    if (writing) {
        (*env)->GetByteArrayRegion(env, buffer, 0, len, (jbyte *)buf);
        if (crypt) for (jsize i = 0; i < len; i++) buf[i] ^= ks(DOMAIN_FILE, (uint64_t)pos + i);
        n = 0;
        while (n < len) {
            ssize_t w = pwrite(handles[s].fd, buf + n, len - n, HEADER_LEN + pos + n);
            if (w < 0) { if (errno == EINTR) continue; break; }
            n += w;
        }
        if (n < len && n == 0) { int e = err_of(errno); free(buf); return e; }
    } else {
        n = 0;
        while (n < len) {
            ssize_t r = pread(handles[s].fd, buf + n, len - n, HEADER_LEN + pos + n);
            if (r < 0) { if (errno == EINTR) continue; int e = err_of(errno); free(buf); return e; }
            if (r == 0) break;
            n += r;
        }
        if (crypt) for (ssize_t i = 0; i < n; i++) buf[i] ^= ks(DOMAIN_FILE, (uint64_t)pos + i);
        (*env)->SetByteArrayRegion(env, buffer, 0, (jsize)n, (jbyte *)buf);
    }
    free(buf);
    if (use_handle_pos) handles[s].pos = pos + n;
    return set_count(env, count, (jint)n);
}

static int xfer(JNIEnv *env, jint handle, jbyteArray buffer, jlong pos, int use_handle_pos,
                jintArray count, int writing, int crypt) {
    pthread_mutex_lock(&lock);
    int ret = xfer_handle(env, handle, buffer, pos, use_handle_pos, count, writing, crypt);
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLRead(JNIEnv *env, jclass c, jint h, jbyteArray b, jintArray n) { return xfer(env, h, b, 0, 1, n, 0, 1); }
JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLReadPlain(JNIEnv *env, jclass c, jint h, jbyteArray b, jintArray n) { return xfer(env, h, b, 0, 1, n, 0, 0); }
JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLWrite(JNIEnv *env, jclass c, jint h, jbyteArray b, jintArray n) { return xfer(env, h, b, 0, 1, n, 1, 1); }
JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLWritePlain(JNIEnv *env, jclass c, jint h, jbyteArray b, jintArray n) { return xfer(env, h, b, 0, 1, n, 1, 0); }
JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLPosRead(JNIEnv *env, jclass c, jint h, jbyteArray b, jlong p, jintArray n) { return xfer(env, h, b, p, 0, n, 0, 1); }
JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLPosReadPlain(JNIEnv *env, jclass c, jint h, jbyteArray b, jlong p, jintArray n) { return xfer(env, h, b, p, 0, n, 0, 0); }
JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLPosWrite(JNIEnv *env, jclass c, jint h, jbyteArray b, jlong p, jintArray n) { return xfer(env, h, b, p, 0, n, 1, 1); }
JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLPosWritePlain(JNIEnv *env, jclass c, jint h, jbyteArray b, jlong p, jintArray n) { return xfer(env, h, b, p, 0, n, 1, 0); }

JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLFsync(JNIEnv *env, jclass c, jint handle) {
    pthread_mutex_lock(&lock);
    int s = slot_of(handle);
    int ret = KSL_ERR_INVALID_HANDLE;
    if (s >= 0) ret = fsync(handles[s].fd) == 0 ? KSL_OK : err_of(errno);
    pthread_mutex_unlock(&lock);
    return ret;
}

static int file_info(JNIEnv *env, jint handle, jobject info) {
    int s = slot_of(handle);
    if (s < 0) return KSL_ERR_INVALID_HANDLE;
    if (info == NULL) return KSL_ERR_INVALID_ARGUMENT;
    struct stat st;
    if (fstat(handles[s].fd, &st) != 0) return err_of(errno);
    jclass k = (*env)->GetObjectClass(env, info);
    jfieldID size = (*env)->GetFieldID(env, k, "KFI_size", "J");
    jfieldID hdr = size == NULL ? NULL : (*env)->GetFieldID(env, k, "KFI_header_len", "I");
    if (hdr == NULL) { (*env)->ExceptionClear(env); return KSL_ERR_JNI; }
    (*env)->SetLongField(env, info, size, st.st_size > HEADER_LEN ? st.st_size - HEADER_LEN : 0);
    (*env)->SetIntField(env, info, hdr, HEADER_LEN);
    return KSL_OK;
}

JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLGetFileInfo(JNIEnv *env, jclass c, jint handle, jobject info) {
    pthread_mutex_lock(&lock);
    int ret = file_info(env, handle, info);
    pthread_mutex_unlock(&lock);
    return ret;
}

static int set_pos(jint handle, jlong pos, jint whence) {
    int s = slot_of(handle);
    if (s < 0) return KSL_ERR_INVALID_HANDLE;
    int64_t base;
    struct stat st;
    switch (whence) {
    case SEEK_SET_: base = 0; break;
    case SEEK_CUR_: base = handles[s].pos; break;
    case SEEK_END_:
        if (fstat(handles[s].fd, &st) != 0) return err_of(errno);
        base = st.st_size > HEADER_LEN ? st.st_size - HEADER_LEN : 0;
        break;
    default: return KSL_ERR_INVALID_ARGUMENT;
    }
    if (base + pos < 0) return KSL_ERR_INVALID_ARGUMENT;
    handles[s].pos = base + pos;
    return KSL_OK;
}

JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLSetPos(JNIEnv *env, jclass c, jint handle, jlong pos, jint whence) {
    pthread_mutex_lock(&lock);
    int ret = set_pos(handle, pos, whence);
    pthread_mutex_unlock(&lock);
    return ret;
}

static int get_pos(JNIEnv *env, jint handle, jlongArray pos) {
    int s = slot_of(handle);
    if (s < 0) return KSL_ERR_INVALID_HANDLE;
    if (pos == NULL || (*env)->GetArrayLength(env, pos) < 1) return KSL_ERR_INVALID_ARGUMENT;
    jlong p = handles[s].pos;
    (*env)->SetLongArrayRegion(env, pos, 0, 1, &p);
    return KSL_OK;
}

JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLGetPos(JNIEnv *env, jclass c, jint handle, jlongArray pos) {
    pthread_mutex_lock(&lock);
    int ret = get_pos(env, handle, pos);
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLMemoryEncrypt(JNIEnv *env, jclass c, jbyteArray out,
        jbyteArray in, jintArray length, jint cipher) {
    if (!initialized) return KSL_ERR_NOT_INITIALIZED;
    if (out == NULL || in == NULL) return KSL_ERR_INVALID_ARGUMENT;
    jsize n = (*env)->GetArrayLength(env, in);
    if ((*env)->GetArrayLength(env, out) < 2 * n) return KSL_ERR_INVALID_ARGUMENT;
    uint8_t *buf = malloc(2 * (size_t)n + 1);
    if (buf == NULL) return KSL_ERR_NO_MEMORY;
    (*env)->GetByteArrayRegion(env, in, 0, n, (jbyte *)buf);
    for (jsize i = 0; i < n; i++) {
        buf[n + i] = buf[i] ^ ks(DOMAIN_CHECK, i);
        buf[i] ^= ks(DOMAIN_MEM, i);
    }
    (*env)->SetByteArrayRegion(env, out, 0, 2 * n, (jbyte *)buf);
    free(buf);
    return set_count(env, length, 2 * n);
}

JNIEXPORT jint JNICALL Java_jp_bravovel_wallet_KSLJava_KSLMemoryDecrypt(JNIEnv *env, jclass c, jbyteArray out,
        jbyteArray in, jintArray length) {
    if (!initialized) return KSL_ERR_NOT_INITIALIZED;
    if (out == NULL || in == NULL) return KSL_ERR_INVALID_ARGUMENT;
    jsize len = (*env)->GetArrayLength(env, in);
    if (len % 2 != 0) return KSL_ERR_CANT_DECRYPT;
    jsize n = len / 2;
    if ((*env)->GetArrayLength(env, out) < n) return KSL_ERR_INVALID_ARGUMENT;
    uint8_t *buf = malloc((size_t)len + 1);
    if (buf == NULL) return KSL_ERR_NO_MEMORY;
    (*env)->GetByteArrayRegion(env, in, 0, len, (jbyte *)buf);
    for (jsize i = 0; i < n; i++) {
        buf[i] ^= ks(DOMAIN_MEM, i);
        if ((uint8_t)(buf[n + i] ^ ks(DOMAIN_CHECK, i)) != buf[i]) { free(buf); return KSL_ERR_CANT_DECRYPT; }
    }
    (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *)buf);
    free(buf);
    return set_count(env, length, n);
}

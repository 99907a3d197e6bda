/*
 * Stand-in for the camera and its P2P SDK (liblgP2P.so), which can't be had.
 *
 * It implements the natives of com.drarivan.lgp2plib.LgP2P that the app calls, against simulated
 * cameras whose world is the folder named by the environment variable LGP2P_DEVICES (default
 * "target/lgp2p-devices"):
 *   <DID>/            the camera exists and is reachable (ConnectP2P: state 1, then 2)
 *   <DID>/password    its password (text); no file means no password has been set
 *   <DID>/sdcard/     its SD card (absent = no card): <yyyyMMdd>/<files>
 *   <DID>/wifi        the networks its Wi-Fi scan finds, one a line: SSID[<TAB>signal 0..100[<TAB>0 open|1 secured]]
 *   <DID>/firmware    a newer firmware offered to it, as "major.minor.patch"
 *   <DID>/messages    its alarm messages, one a line: yyyyMMddHHmmss[ FType[ State]] (GetMsgInFo)
 * A DID not of the form LETTERS-DIGITS-LETTERS gets state -4. Settings live in memory per DID,
 * for as long as the process runs, and every Set call and GetParameter is answered through the matching
 * lgCallback* with the values held. The SD card and record state (lgCallbackSdCarState) comes
 * unasked after login, when play starts and when it changes. Live video is a moving test picture
 * (YUV420) at the size StartPlay/SetResolution chose; recordings use the stand-in's own format (lgp2p.h).
 *
 * Threads: each context has one worker thread (attached to the JVM). All callbacks come from it,
 * never while a lock is held, so a callback may call back into any native here.
 */
#include "lgp2p.h"

#include <ctype.h>
#include <dirent.h>
#include <errno.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

JavaVM *lg_vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void)reserved;
    lg_vm = vm;
    return JNI_VERSION_1_6;
}

#define PWD_ERR_EID 0x01008006
#define DL_BUSY_EID ((jint)0x8100800A)
#define CMD_ERR_EID 0x01008001
#define SD_OFFLINE_EID 0x01008002

enum {                                     /* Kids */
    KID_HARDWARE = 0x0201, KID_WIFI, KID_WIFISCAN, KID_WIFIMODE, KID_STREAM, KID_MIRROR, KID_OSD,
    KID_ASTREAM, KID_LED, KID_BOARDRESET, KID_SYNCTIME, KID_SDBASIC, KID_SDFORMAT, KID_SDCOVER,
    KID_SDRECAUDIO, KID_SDRECFUNC, KID_SDSUBSECTION, KID_TRECLIST, KID_MDT, KID_PIR, KID_EMAIL,
    KID_EMAILEN, KID_CONNCOUNT
};

#define SD_W 640
#define SD_H 360
#define HD_W 1280
#define HD_H 720
#define CARD_MB 8192
#define DL_CHUNK (32 * 1024)
#define DL_REPORT_MS 100

/* ================================================================ the world */

static const char *world(void)
{
    const char *w = getenv("LGP2P_DEVICES");
    return (w && *w) ? w : "target/lgp2p-devices";
}

static void devpath(char *out, size_t n, const char *did, const char *sub)
{
    snprintf(out, n, "%s/%s%s%s", world(), did, sub ? "/" : "", sub ? sub : "");
}

static int isdir(const char *p)
{
    struct stat st;
    return stat(p, &st) == 0 && S_ISDIR(st.st_mode);
}

static int did_valid(const char *d)
{
    int i = 0, n;
    for (n = 0; isalpha((unsigned char)d[i]); i++) n++;
    if (n == 0 || d[i++] != '-') return 0;
    for (n = 0; isdigit((unsigned char)d[i]); i++) n++;
    if (n == 0 || d[i++] != '-') return 0;
    for (n = 0; isalpha((unsigned char)d[i]); i++) n++;
    return n > 0 && d[i] == 0;
}

static int name_safe(const char *s)
{
    return s && *s && strchr(s, '/') == NULL && strcmp(s, ".") != 0 && strcmp(s, "..") != 0;
}

/* reads a small text file without its line end; returns -1 when it doesn't exist */
static int read_text(const char *path, char *out, size_t n)
{
    FILE *f = fopen(path, "rb");
    if (f == NULL) return -1;
    size_t r = fread(out, 1, n - 1, f);
    fclose(f);
    out[r] = 0;
    while (r > 0 && (out[r - 1] == '\n' || out[r - 1] == '\r')) out[--r] = 0;
    return 0;
}

static int parse_version(const char *s)
{
    int a = 0, b = 0, c = 0;
    if (sscanf(s, "%d.%d.%d", &a, &b, &c) < 1) return 0;
    return (a << 24) | ((b & 0xFFF) << 12) | (c & 0xFFF);
}

static int rm_tree(const char *path, int keep_top)
{
    DIR *d = opendir(path);
    if (d == NULL) return unlink(path);
    struct dirent *e;
    int r = 0;
    while ((e = readdir(d)) != NULL) {
        if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
        char p[4096];
        snprintf(p, sizeof(p), "%s/%s", path, e->d_name);
        if (isdir(p)) r |= rm_tree(p, 0);
        else r |= unlink(p);
    }
    closedir(d);
    if (!keep_top) r |= rmdir(path);
    return r;
}

static long long tree_bytes(const char *path)
{
    DIR *d = opendir(path);
    if (d == NULL) return 0;
    long long sum = 0;
    struct dirent *e;
    while ((e = readdir(d)) != NULL) {
        if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
        char p[4096];
        struct stat st;
        snprintf(p, sizeof(p), "%s/%s", path, e->d_name);
        if (stat(p, &st) != 0) continue;
        sum += S_ISDIR(st.st_mode) ? tree_bytes(p) : st.st_size;
    }
    closedir(d);
    return sum;
}

/* ================================================================ cameras (per DID) */

typedef struct { int id; long long st, et; int en; } TRec;

typedef struct Dev {
    char did[64];
    int version, ledctrl, electricity, wifilevel;
    char apname[64], appwd[64], stname[64], stpwd[64];
    int channel, mode, power;
    int mirror, osd, astream, contrast, saturation, brightness, sharpness, bitrate, fps, gop, samplerate;
    int cover, recaudio, subsection, recfunc;
    int sd_trec;                           /* TimeId of the timed recording running, 0 = none */
    int mdt_en, mdt_push, mdt_sens, mdt_sub, mdt_x, mdt_y, mdt_w, mdt_h;
    int pir_on, pir_sens;
    int em_en, em_port, em_photos;
    char em_send[128], em_recv[128], em_pwd[128], em_smtp[128];
    int ntrec;
    TRec trec[8];
    long long clock_offset;
    struct Ctx *sd_owner;                  /* the connection whose thread records onto the card */
    struct Dev *next;
} Dev;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;   /* guards devices, contexts and the settings */
static Dev *g_devs;

static void dev_defaults(Dev *d)
{
    char did[64];
    memcpy(did, d->did, sizeof(did));
    Dev *next = d->next;
    struct Ctx *owner = d->sd_owner;
    int version = d->version;
    memset(d, 0, sizeof(*d));
    memcpy(d->did, did, sizeof(did));
    d->next = next;
    d->sd_owner = owner;
    d->version = version ? version : parse_version("1.0.0");
    d->ledctrl = 1;
    d->electricity = 85;
    d->wifilevel = 80;
    snprintf(d->apname, sizeof(d->apname), "%s", did);
    d->channel = 6;
    d->mode = 0;
    d->power = 100;
    d->osd = 1;
    d->contrast = d->saturation = d->brightness = d->sharpness = 50;
    d->bitrate = 1024;
    d->fps = 15;
    d->gop = 30;
    d->samplerate = 8000;
    d->cover = 1;
    d->recaudio = 1;
    d->subsection = 5;
    d->mdt_sens = 2;
    d->mdt_sub = 1;
    d->pir_sens = 2;
    d->em_port = 25;
    d->em_photos = 1;
}

static Dev *dev_get(const char *did)      /* g_lock held */
{
    for (Dev *d = g_devs; d; d = d->next)
        if (!strcmp(d->did, did)) return d;
    Dev *d = calloc(1, sizeof(Dev));
    snprintf(d->did, sizeof(d->did), "%s", did);
    d->next = g_devs;
    g_devs = d;
    dev_defaults(d);
    return d;
}

static int newest_version(const Dev *d)
{
    char p[4096], t[64];
    devpath(p, sizeof(p), d->did, "firmware");
    int v = read_text(p, t, sizeof(t)) == 0 ? parse_version(t) : 0;
    return v > d->version ? v : d->version;
}

/* ================================================================ contexts */

enum {
    C_CONNECT = 1, C_DISCONNECT, C_LOGIN, C_PWDSET, C_PARAM, C_HARDWARE, C_WIFI, C_SCAN, C_STREAMINFO,
    C_SDBASIC, C_MDTINFO, C_MDTSTATE, C_TREC, C_EMAIL, C_UPG_VERSION, C_UPG_START, C_FOLDERS, C_FILES,
    C_EVENT, C_RESTART, C_STATE3, C_MSGS
};

typedef struct Cmd {
    int type, a, b;
    char s[256];
    struct Cmd *next;
} Cmd;

typedef struct Ctx {
    jlong handle;
    int refs, dead, stop;
    jobject self;
    pthread_t th;
    pthread_cond_t cv;
    Cmd *qh, *qt;
    Dev *dev;
    char did[64];
    char pwd[256];                         /* the password this connection logs in with */
    int want, state, logged;
    /* live */
    int live, lw, lh;
    long long live_t0, live_next;
    uint8_t *gen, *last;
    int last_w, last_h;
    double pan, tilt;
    int pan_speed, tilt_speed;
    long long pan_t;
    int capture;
    long long bps_t;
    long bps_bytes;
    int bps;
    /* local recording */
    LgRecWriter rec;
    int recing;
    long long rec_t0;
    /* recording onto the SD card (record mode 1 automatic, 2 timed) */
    LgRecWriter sdrec;
    int sdrec_on, sd_fps;
    long long sdrec_t0, sdrec_end, sd_next, sd_check;
    int sd_sent;                           /* the SD state last sent (sd_state), 0 = none yet */
    /* SD remote playback */
    LgRecReader vod;
    int vod_on, vod_paused, vod_idx, vod_uid;
    long long vod_base;
    uint8_t *vod_buf;
    size_t vod_cap;
    int vod_w, vod_h, vod_has;
    /* download */
    int dl_on, dl_stop, dl_type, dl_started;
    long long dl_report;                   /* when the next progress report (Even 1) is due */
    FILE *dl_src, *dl_dst;
    char dl_name[256], dl_dest[2048];
    long long dl_size, dl_recv;
    /* upgrade and restart */
    int up_on, up_progress, up_target;
    long long up_next, reconnect_at, next_check;
} Ctx;

#define MAXCTX 256
static Ctx *g_ctx[MAXCTX];
static jlong g_next_handle = 1;

static struct {
    int ok;
    jclass frame, folder, file, dl, sdbasic, mdt, recv, trec, streaminfo, isize, wifinode, wifiinfo, hw, even, upg, email,
        sdstate, msg;
    jmethodID cbState, cbPwd, cbEven, cbParam, cbStream, cbHw, cbWifi, cbScan, cbStreamInfo, cbSdBasic, cbMdtState,
        cbMdtInfo, cbTRec, cbEmail, cbUpg, cbFolders, cbFiles, cbDl, cbSdState, cbMsg;
} J;

#define P "Lcom/drarivan/lgp2plib/LgP2P;"
#define N(x) "Lcom/drarivan/lgp2plib/LgP2P$" x ";"

static jclass gclass(JNIEnv *e, const char *name)
{
    jclass l = (*e)->FindClass(e, name);
    if (l == NULL) return NULL;
    jclass g = (*e)->NewGlobalRef(e, l);
    (*e)->DeleteLocalRef(e, l);
    return g;
}

static int cache_classes(JNIEnv *e, jobject thiz)    /* on a Java thread, g_lock held */
{
    if (J.ok) return 1;
    jclass lg = (*e)->GetObjectClass(e, thiz);
#define C(f, n) if ((J.f = gclass(e, "com/drarivan/lgp2plib/LgP2P$" n)) == NULL) return 0;
    C(frame, "lgFrameInFo") C(folder, "lgSdCarFolderNode") C(file, "lgSdCarFileNode") C(dl, "lgSdCarDlState")
    C(sdbasic, "lgSdCarBasicInFo") C(mdt, "lgMdtInFo") C(recv, "lgRecvInFo") C(trec, "lgTRecNode")
    C(streaminfo, "lgStreamInFo") C(isize, "lgiSize") C(wifinode, "lgWiFiNode") C(wifiinfo, "lgWiFiInFo")
    C(hw, "lgHardwareInFo") C(even, "lgEvenInFo") C(upg, "lgUpgradeInFo") C(email, "lgEmailInFo")
    C(sdstate, "lgSdCarStateInFo") C(msg, "lgMsgInFo")
#undef C
#define M(f, n, s) if ((J.f = (*e)->GetMethodID(e, lg, n, s)) == NULL) return 0;
    M(cbState, "lgCallbackConnectState", "(JI)V")
    M(cbPwd, "lgCallbackDevPwdInFo", "(JII)V")
    M(cbEven, "lgCallbackEvenInFo", "(J" N("lgEvenInFo") ")V")
    M(cbParam, "lgCallbackParameters", "(J" N("lgRecvInFo") ")V")
    M(cbStream, "lgCallbackStream", "(J" N("lgFrameInFo") ")V")
    M(cbHw, "lgCallbackHardwareInFo", "(J" N("lgHardwareInFo") ")V")
    M(cbWifi, "lgCallbackWiFiInFo", "(J" N("lgWiFiInFo") ")V")
    M(cbScan, "lgCallbackWiFiScanInFo", "(J[" N("lgWiFiNode") "I)V")
    M(cbStreamInfo, "lgCallbackStreamInFo", "(J" N("lgStreamInFo") ")V")
    M(cbSdBasic, "lgCallbackSdCarBasicInFo", "(J" N("lgSdCarBasicInFo") ")V")
    M(cbMdtState, "lgCallbackMdtState", "(J" N("lgMdtInFo") "Z)V")
    M(cbMdtInfo, "lgCallbackMdtInFo", "(J" N("lgMdtInFo") ")V")
    M(cbTRec, "lgCallbackTRecListInFo", "(J[" N("lgTRecNode") "Z)V")
    M(cbEmail, "lgCallbackEmailInFo", "(J" N("lgEmailInFo") ")V")
    M(cbUpg, "lgCallbackUpgradeInFo", "(J" N("lgUpgradeInFo") ")V")
    M(cbFolders, "lgCallbackSdCarFolderList", "(J[" N("lgSdCarFolderNode") "I)V")
    M(cbFiles, "lgCallbackSdCarFileList", "(J[" N("lgSdCarFileNode") "I)V")
    M(cbDl, "lgCallbackSdCarDownLoadlState", "(J" N("lgSdCarDlState") ")V")
    M(cbSdState, "lgCallbackSdCarState", "(J" N("lgSdCarStateInFo") ")V")
    M(cbMsg, "lgCallbackMsgInFo", "(J[" N("lgMsgInFo") "I)V")
#undef M
    (*e)->DeleteLocalRef(e, lg);
    J.ok = 1;
    return 1;
}

static Ctx *ctx_get(jlong h)
{
    Ctx *c = NULL;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAXCTX; i++)
        if (g_ctx[i] && g_ctx[i]->handle == h && !g_ctx[i]->dead) {
            c = g_ctx[i];
            c->refs++;
            break;
        }
    pthread_mutex_unlock(&g_lock);
    return c;
}

static void ctx_free(Ctx *c)
{
    JNIEnv *e = NULL;
    if ((*lg_vm)->GetEnv(lg_vm, (void **)&e, JNI_VERSION_1_6) == JNI_OK && c->self) (*e)->DeleteGlobalRef(e, c->self);
    while (c->qh) {
        Cmd *n = c->qh->next;
        free(c->qh);
        c->qh = n;
    }
    pthread_cond_destroy(&c->cv);
    free(c->gen);
    free(c->last);
    free(c->vod_buf);
    free(c);
}

static void ctx_put(Ctx *c)
{
    pthread_mutex_lock(&g_lock);
    int last = --c->refs == 0;
    pthread_mutex_unlock(&g_lock);
    if (last) ctx_free(c);
}

static void push(Ctx *c, int type, int a, int b, const char *s)   /* g_lock held */
{
    Cmd *m = calloc(1, sizeof(Cmd));
    m->type = type;
    m->a = a;
    m->b = b;
    if (s) snprintf(m->s, sizeof(m->s), "%s", s);
    if (c->qt) c->qt->next = m;
    else c->qh = m;
    c->qt = m;
    pthread_cond_signal(&c->cv);
}

static void cmd(Ctx *c, int type, int a, int b, const char *s)
{
    pthread_mutex_lock(&g_lock);
    push(c, type, a, b, s);
    pthread_mutex_unlock(&g_lock);
}

/* ================================================================ JNI helpers */

static void check(JNIEnv *e)
{
    if ((*e)->ExceptionCheck(e)) {
        (*e)->ExceptionDescribe(e);
        (*e)->ExceptionClear(e);
    }
}

static jfieldID fid(JNIEnv *e, jobject o, const char *n, const char *sig)
{
    jclass k = (*e)->GetObjectClass(e, o);
    jfieldID f = (*e)->GetFieldID(e, k, n, sig);
    (*e)->DeleteLocalRef(e, k);
    check(e);
    return f;
}

static void sI(JNIEnv *e, jobject o, const char *n, jint v) { jfieldID f = fid(e, o, n, "I"); if (f) (*e)->SetIntField(e, o, f, v); }
static void sJ(JNIEnv *e, jobject o, const char *n, jlong v) { jfieldID f = fid(e, o, n, "J"); if (f) (*e)->SetLongField(e, o, f, v); }
static void sB(JNIEnv *e, jobject o, const char *n, jint v) { jfieldID f = fid(e, o, n, "B"); if (f) (*e)->SetByteField(e, o, f, (jbyte)v); }
static void sZ(JNIEnv *e, jobject o, const char *n, int v) { jfieldID f = fid(e, o, n, "Z"); if (f) (*e)->SetBooleanField(e, o, f, v ? JNI_TRUE : JNI_FALSE); }
static void sS(JNIEnv *e, jobject o, const char *n, const char *v)
{
    jfieldID f = fid(e, o, n, "Ljava/lang/String;");
    if (f == NULL) return;
    jstring s = v ? (*e)->NewStringUTF(e, v) : NULL;
    (*e)->SetObjectField(e, o, f, s);
    if (s) (*e)->DeleteLocalRef(e, s);
}
static void sBA(JNIEnv *e, jobject o, const char *n, const void *data, int len)
{
    jfieldID f = fid(e, o, n, "[B");
    if (f == NULL) return;
    jbyteArray a = (*e)->NewByteArray(e, len);
    (*e)->SetByteArrayRegion(e, a, 0, len, (const jbyte *)data);
    (*e)->SetObjectField(e, o, f, a);
    (*e)->DeleteLocalRef(e, a);
}
static jint gI(JNIEnv *e, jobject o, const char *n) { jfieldID f = fid(e, o, n, "I"); return f ? (*e)->GetIntField(e, o, f) : 0; }
static jlong gJ(JNIEnv *e, jobject o, const char *n) { jfieldID f = fid(e, o, n, "J"); return f ? (*e)->GetLongField(e, o, f) : 0; }
static jint gB(JNIEnv *e, jobject o, const char *n) { jfieldID f = fid(e, o, n, "B"); return f ? (*e)->GetByteField(e, o, f) : 0; }
static int gZ(JNIEnv *e, jobject o, const char *n) { jfieldID f = fid(e, o, n, "Z"); return f ? (*e)->GetBooleanField(e, o, f) : 0; }
static int gS(JNIEnv *e, jobject o, const char *n, char *out, size_t cap)   /* 0 = null */
{
    out[0] = 0;
    jfieldID f = fid(e, o, n, "Ljava/lang/String;");
    if (f == NULL) return 0;
    jstring s = (*e)->GetObjectField(e, o, f);
    if (s == NULL) return 0;
    const char *u = (*e)->GetStringUTFChars(e, s, NULL);
    snprintf(out, cap, "%s", u);
    (*e)->ReleaseStringUTFChars(e, s, u);
    (*e)->DeleteLocalRef(e, s);
    return 1;
}
static void jstr(JNIEnv *e, jstring s, char *out, size_t cap)   /* null becomes "" */
{
    out[0] = 0;
    if (s == NULL) return;
    const char *u = (*e)->GetStringUTFChars(e, s, NULL);
    snprintf(out, cap, "%s", u);
    (*e)->ReleaseStringUTFChars(e, s, u);
}

static jobject node(JNIEnv *e, Ctx *c, jclass k)
{
    jmethodID m = (*e)->GetMethodID(e, k, "<init>", "(" P ")V");
    jobject o = m ? (*e)->NewObject(e, k, m, c->self) : NULL;
    check(e);
    return o;
}

/* a callback's node: opened in its own local frame, which upcall() closes */
static jobject begin(JNIEnv *e, Ctx *c, jclass k)
{
    (*e)->PushLocalFrame(e, 16);
    return node(e, c, k);
}

static void upcall(JNIEnv *e, Ctx *c, jmethodID m, jobject o)
{
    (*e)->CallVoidMethod(e, c->self, m, c->handle, o);
    check(e);
    (*e)->PopLocalFrame(e, NULL);
}

/* ================================================================ callbacks (worker thread) */

static void cb_state(JNIEnv *e, Ctx *c, int st)
{
    pthread_mutex_lock(&g_lock);
    c->state = st;
    pthread_mutex_unlock(&g_lock);
    (*e)->CallVoidMethod(e, c->self, J.cbState, c->handle, st);
    check(e);
}

static void cb_event(JNIEnv *e, Ctx *c, int id, int kid, int show, const char *en, const char *zh)
{
    jobject o = begin(e, c, J.even);
    sI(e, o, "Id", id);
    sI(e, o, "CmdKid", kid);
    sZ(e, o, "Show", show);
    sS(e, o, "InFoEn", en);
    sS(e, o, "InFoZh", zh);
    upcall(e, c, J.cbEven, o);
}

static void cb_param(JNIEnv *e, Ctx *c, int kid, int type, const uint8_t *data, int len)
{
    (*e)->PushLocalFrame(e, 16);
    jbyteArray a = (*e)->NewByteArray(e, len);
    (*e)->SetByteArrayRegion(e, a, 0, len, (const jbyte *)data);
    jmethodID m = (*e)->GetMethodID(e, J.recv, "<init>", "(" P "I[B)V");
    jobject o = (*e)->NewObject(e, J.recv, m, c->self, kid, a);
    sB(e, o, "Type", type);
    upcall(e, c, J.cbParam, o);
}

/* one setting as a Parameters reply: Type 1 = one byte, 2 = two bytes, 3 = 32-bit little-endian */
static void reply_param(JNIEnv *e, Ctx *c, int kid)
{
    Dev *d = c->dev;
    uint8_t b[4] = {0, 0, 0, 0};
    int type = 1, v = 0;
    pthread_mutex_lock(&g_lock);
    switch (kid) {
    case KID_MIRROR: v = d->mirror; break;
    case KID_OSD: v = d->osd; break;
    case KID_ASTREAM: v = d->astream; break;
    case KID_WIFIMODE: v = d->mode; break;
    case KID_EMAILEN: v = d->em_en; break;
    case KID_SDCOVER: v = d->cover; break;
    case KID_SDRECAUDIO: v = d->recaudio; break;
    case KID_PIR: type = 2; b[1] = (uint8_t)d->pir_sens; v = d->pir_on; break;
    case KID_LED: type = 3; v = d->ledctrl; break;
    case KID_SDRECFUNC: type = 3; v = d->recfunc; break;
    case KID_SDSUBSECTION: type = 3; v = d->subsection; break;
    case KID_CONNCOUNT: {
        for (int i = 0; i < MAXCTX; i++)
            if (g_ctx[i] && !g_ctx[i]->dead && g_ctx[i]->dev == d && g_ctx[i]->state >= 2) v++;
        break;
    }
    default: type = 3; v = 0; break;     /* board reset, sync time, format: result 0 = done */
    }
    pthread_mutex_unlock(&g_lock);
    b[0] = (uint8_t)v;
    if (type == 3) { b[1] = (uint8_t)(v >> 8); b[2] = (uint8_t)(v >> 16); b[3] = (uint8_t)(v >> 24); }
    cb_param(e, c, kid, type, b, type == 3 ? 4 : type);
}

static void reply_hardware(JNIEnv *e, Ctx *c)
{
    Dev *d = c->dev;
    jobject o = begin(e, c, J.hw);
    uint8_t mac[6] = {0x02, 0x4C, 0x47};   /* locally administered, from the DID */
    unsigned hsh = 5381;
    for (const char *p = d->did; *p; p++) hsh = hsh * 33 + (unsigned char)*p;
    mac[3] = hsh >> 16; mac[4] = hsh >> 8; mac[5] = hsh;
    pthread_mutex_lock(&g_lock);
    sI(e, o, "Version", d->version);
    sB(e, o, "DataBit", 8);
    sB(e, o, "Stop", 1);
    sB(e, o, "Parity", 0);
    sI(e, o, "Baudrate", 115200);
    sBA(e, o, "MACadr", mac, 6);
    sI(e, o, "IpAdr", 0x7F000001);       /* the stand-in camera lives on this machine */
    sI(e, o, "LEDCtrl", d->ledctrl);
    sBA(e, o, "DevID", d->did, (int)strlen(d->did));
    sI(e, o, "ContIndx", 0);
    sB(e, o, "Electricity", d->electricity);
    sB(e, o, "WiFiLevel", d->wifilevel);
    sB(e, o, "Resolution", c->lh > SD_H ? 2 : 1);
    pthread_mutex_unlock(&g_lock);
    const char *caps[] = {"bMIC", "bSPK", "bNightVision", "bLed", "bCradle", "bBattery", "bPreRec", "bMirrorFlip", "bCloud", "bPir"};
    for (size_t i = 0; i < sizeof(caps) / sizeof(caps[0]); i++) sZ(e, o, caps[i], 1);
    upcall(e, c, J.cbHw, o);
}

static void reply_wifi(JNIEnv *e, Ctx *c)
{
    Dev *d = c->dev;
    jobject o = begin(e, c, J.wifiinfo);
    pthread_mutex_lock(&g_lock);
    sS(e, o, "ApName", d->apname);
    sS(e, o, "ApPwd", d->appwd);
    sS(e, o, "StName", d->stname);
    sS(e, o, "StPwd", d->stpwd);
    sB(e, o, "Channle", d->channel);
    sB(e, o, "Mode", d->mode);
    sB(e, o, "Power", d->power);
    pthread_mutex_unlock(&g_lock);
    upcall(e, c, J.cbWifi, o);
}

static void reply_scan(JNIEnv *e, Ctx *c)
{
    char p[4096];
    devpath(p, sizeof(p), c->did, "wifi");
    char ssid[64][64];
    int level[64], secured[64], n = 0;
    FILE *f = fopen(p, "r");
    if (f) {
        char line[512];
        while (n < 64 && fgets(line, sizeof(line), f)) {
            line[strcspn(line, "\r\n")] = 0;
            char *t1 = strchr(line, '\t'), *t2 = NULL;
            if (t1) { *t1++ = 0; t2 = strchr(t1, '\t'); if (t2) *t2++ = 0; }
            if (line[0] == 0) continue;
            snprintf(ssid[n], sizeof(ssid[n]), "%s", line);
            level[n] = t1 ? atoi(t1) : 60;
            secured[n] = t2 ? atoi(t2) != 0 : 1;
            n++;
        }
        fclose(f);
    }
    (*e)->PushLocalFrame(e, 16 + n * 2);
    jobjectArray a = (*e)->NewObjectArray(e, n, J.wifinode, NULL);
    for (int i = 0; i < n; i++) {
        jobject o = node(e, c, J.wifinode);
        sS(e, o, "SSID", ssid[i]);
        sB(e, o, "SignalLevel", level[i]);
        sB(e, o, "Quality", level[i]);
        sZ(e, o, "IsPwd", secured[i]);
        (*e)->SetObjectArrayElement(e, a, i, o);
        (*e)->DeleteLocalRef(e, o);
    }
    (*e)->CallVoidMethod(e, c->self, J.cbScan, c->handle, a, 3);   /* 3: the whole list in one part */
    check(e);
    (*e)->PopLocalFrame(e, NULL);
}

static void reply_streaminfo(JNIEnv *e, Ctx *c)
{
    Dev *d = c->dev;
    jobject o = begin(e, c, J.streaminfo);
    pthread_mutex_lock(&g_lock);
    sB(e, o, "MirrorImg", d->mirror);
    sI(e, o, "AudioSampleRate", d->samplerate);
    sI(e, o, "Contrasts", d->contrast);
    sI(e, o, "Saturation", d->saturation);
    sI(e, o, "Brightness", d->brightness);
    sI(e, o, "Sharpness", d->sharpness);
    sI(e, o, "BitRate", d->bitrate);
    sI(e, o, "FPS", d->fps);
    sI(e, o, "GPO", d->gop);
    sI(e, o, "Width", c->lw);
    sI(e, o, "Height", c->lh);
    sI(e, o, "TimeOSDStyle", d->osd);
    sZ(e, o, "AStreamOnOff", d->astream);
    pthread_mutex_unlock(&g_lock);
    jobjectArray res = (*e)->NewObjectArray(e, 2, J.isize, NULL);
    jmethodID m = (*e)->GetMethodID(e, J.isize, "<init>", "(" P "II)V");
    (*e)->SetObjectArrayElement(e, res, 0, (*e)->NewObject(e, J.isize, m, c->self, HD_W, HD_H));
    (*e)->SetObjectArrayElement(e, res, 1, (*e)->NewObject(e, J.isize, m, c->self, SD_W, SD_H));
    jfieldID f = fid(e, o, "SupResList", "[" N("lgiSize"));
    if (f) (*e)->SetObjectField(e, o, f, res);
    upcall(e, c, J.cbStreamInfo, o);
}

static int card_online(const char *did)
{
    char p[4096];
    devpath(p, sizeof(p), did, "sdcard");
    return isdir(p);
}

static long long card_used_mb(const char *did)
{
    char p[4096];
    devpath(p, sizeof(p), did, "sdcard");
    long long b = tree_bytes(p);
    return (b + 1024 * 1024 - 1) / (1024 * 1024);
}

static void reply_sdbasic(JNIEnv *e, Ctx *c)
{
    Dev *d = c->dev;
    int online = card_online(c->did);
    long long used = online ? card_used_mb(c->did) : 0;
    jobject o = begin(e, c, J.sdbasic);
    pthread_mutex_lock(&g_lock);
    sZ(e, o, "IsSupSdCar", 1);
    sZ(e, o, "IsOnLine", online);
    sZ(e, o, "IsRecing", d->sd_owner != NULL);
    sZ(e, o, "IsCover", d->cover);
    sZ(e, o, "IsFull", online && used >= CARD_MB);
    sZ(e, o, "RecAudioEnable", d->recaudio);
    sZ(e, o, "SPKEnable", 1);
    sZ(e, o, "MICEnable", 1);
    sJ(e, o, "AllCapacity", online ? CARD_MB : 0);
    sJ(e, o, "UsedCapacity", used);
    sI(e, o, "Subsection", d->subsection);
    sI(e, o, "RecFunction", d->recfunc);
    pthread_mutex_unlock(&g_lock);
    upcall(e, c, J.cbSdBasic, o);
}

/* the SD card and record state as bits, to see when it changes; g_lock held */
static int sd_state(Ctx *c, int online, int full)
{
    Dev *d = c->dev;
    return 1 | online << 1 | (d->sd_owner != NULL) << 2 | (d->cover != 0) << 3 | full << 4 | (d->sd_trec & 0xFF) << 5;
}

static void reply_sdstate(JNIEnv *e, Ctx *c)
{
    Dev *d = c->dev;
    int online = card_online(c->did);
    int full = online && card_used_mb(c->did) >= CARD_MB;
    jobject o = begin(e, c, J.sdstate);
    pthread_mutex_lock(&g_lock);
    Ctx *rec = d->sd_owner;
    sZ(e, o, "IsSupSdCar", 1);
    sZ(e, o, "IsOnLine", online);
    sZ(e, o, "IsRecing", rec != NULL);
    sZ(e, o, "IsCover", d->cover);
    sZ(e, o, "IsFull", full);
    sI(e, o, "RecTimeS", rec ? (int)((lg_now_ms() - rec->sdrec_t0) / 1000) : 0);
    sB(e, o, "TimeRecId", d->sd_trec);
    sZ(e, o, "SPKEnable", 1);
    sZ(e, o, "MICEnable", 1);
    c->sd_sent = sd_state(c, online, full);
    pthread_mutex_unlock(&g_lock);
    upcall(e, c, J.cbSdState, o);
}

/* the camera's messages from <DID>/messages, in one package (PkgType 0); lines that don't start
   with a 14-digit time are skipped */
static void reply_msgs(JNIEnv *e, Ctx *c)
{
    char p[4096];
    devpath(p, sizeof(p), c->did, "messages");
    int n = 0, cap = 16;
    struct { long long t; int ftype, state; } *v = malloc(sizeof(*v) * cap);
    FILE *f = fopen(p, "r");
    if (f) {
        char line[256];
        while (fgets(line, sizeof(line), f)) {
            char *s = line;
            while (*s == ' ' || *s == '\t') s++;
            int digits = 0;
            while (isdigit((unsigned char)s[digits])) digits++;
            if (digits != 14) continue;
            int ftype = 0, state = 0;
            long long t = 0;
            if (sscanf(s, "%lld %d %d", &t, &ftype, &state) < 1) continue;
            if (n == cap) v = realloc(v, sizeof(*v) * (cap *= 2));
            v[n].t = t;
            v[n].ftype = ftype;
            v[n].state = state;
            n++;
        }
        fclose(f);
    }
    (*e)->PushLocalFrame(e, 16 + n * 2);
    jobjectArray a = (*e)->NewObjectArray(e, n, J.msg, NULL);
    jmethodID m = (*e)->GetMethodID(e, J.msg, "<init>", "(JIIZZ)V");   /* static class: no outer LgP2P */
    for (int i = 0; i < n; i++) {
        jobject o = (*e)->NewObject(e, J.msg, m, (jlong)v[i].t, v[i].ftype, v[i].state, JNI_TRUE, JNI_FALSE);
        (*e)->SetObjectArrayElement(e, a, i, o);
        (*e)->DeleteLocalRef(e, o);
    }
    free(v);
    (*e)->CallVoidMethod(e, c->self, J.cbMsg, c->handle, a, 0);
    check(e);
    (*e)->PopLocalFrame(e, NULL);
}

static void reply_mdt(JNIEnv *e, Ctx *c, int as_state)
{
    Dev *d = c->dev;
    jobject o = begin(e, c, J.mdt);
    pthread_mutex_lock(&g_lock);
    sZ(e, o, "Enable", d->mdt_en);
    sZ(e, o, "MsgPush", d->mdt_push);
    sI(e, o, "Sensitivity", d->mdt_sens);
    sI(e, o, "SubTimeM", d->mdt_sub);
    sI(e, o, "x", d->mdt_x);
    sI(e, o, "y", d->mdt_y);
    sI(e, o, "width", d->mdt_w);
    sI(e, o, "hieght", d->mdt_h);
    int en = d->mdt_en;
    pthread_mutex_unlock(&g_lock);
    if (!as_state) {
        upcall(e, c, J.cbMdtInfo, o);
        return;
    }
    (*e)->CallVoidMethod(e, c->self, J.cbMdtState, c->handle, o, en ? JNI_TRUE : JNI_FALSE);
    check(e);
    (*e)->PopLocalFrame(e, NULL);
}

static void reply_trec(JNIEnv *e, Ctx *c)
{
    Dev *d = c->dev;
    TRec t[8];
    pthread_mutex_lock(&g_lock);
    int n = d->ntrec, en = d->recfunc == 2;
    memcpy(t, d->trec, sizeof(t));
    pthread_mutex_unlock(&g_lock);
    (*e)->PushLocalFrame(e, 16 + n * 2);
    jobjectArray a = (*e)->NewObjectArray(e, n, J.trec, NULL);
    for (int i = 0; i < n; i++) {
        jobject o = node(e, c, J.trec);
        sB(e, o, "TimeId", t[i].id);
        sJ(e, o, "StartTimeS", t[i].st);
        sJ(e, o, "EndTimeS", t[i].et);
        sZ(e, o, "Enable", t[i].en);
        (*e)->SetObjectArrayElement(e, a, i, o);
        (*e)->DeleteLocalRef(e, o);
    }
    (*e)->CallVoidMethod(e, c->self, J.cbTRec, c->handle, a, en ? JNI_TRUE : JNI_FALSE);
    check(e);
    (*e)->PopLocalFrame(e, NULL);
}

static void reply_email(JNIEnv *e, Ctx *c)
{
    Dev *d = c->dev;
    jobject o = begin(e, c, J.email);
    pthread_mutex_lock(&g_lock);
    sZ(e, o, "Enable", d->em_en);
    sS(e, o, "SendEmail", d->em_send);
    sS(e, o, "RecvEmail", d->em_recv);
    sS(e, o, "SendPwd", d->em_pwd);
    sS(e, o, "SmtpServer", d->em_smtp);
    sI(e, o, "SmtpProt", d->em_port);
    sI(e, o, "MdtPhtotSum", d->em_photos);
    pthread_mutex_unlock(&g_lock);
    upcall(e, c, J.cbEmail, o);
}

static void reply_upgrade(JNIEnv *e, Ctx *c, int type, int state, int progress, int version)
{
    jobject o = begin(e, c, J.upg);
    sI(e, o, "Type", type);
    sI(e, o, "State", state);
    sI(e, o, "Progress", progress);
    if (type == 1) {
        uint8_t v[4] = {(uint8_t)version, (uint8_t)(version >> 8), (uint8_t)(version >> 16), (uint8_t)(version >> 24)};
        sBA(e, o, "InFo", v, 4);
    }
    upcall(e, c, J.cbUpg, o);
}

static int cmpstr(const void *a, const void *b) { return strcmp(*(char *const *)a, *(char *const *)b); }

/* names in a folder: dirs of 8 digits (want_dirs) or regular files, sorted */
static int list_names(const char *path, int want_dirs, char ***out)
{
    DIR *d = opendir(path);
    *out = NULL;
    if (d == NULL) return -1;
    int n = 0, cap = 16;
    char **v = malloc(sizeof(char *) * cap);
    struct dirent *en;
    while ((en = readdir(d)) != NULL) {
        if (en->d_name[0] == '.') continue;
        char p[4096];
        snprintf(p, sizeof(p), "%s/%s", path, en->d_name);
        int dir = isdir(p);
        if (want_dirs) {
            if (!dir || strlen(en->d_name) != 8) continue;
            int digits = 1;
            for (int i = 0; i < 8; i++) digits &= isdigit((unsigned char)en->d_name[i]) != 0;
            if (!digits) continue;
        } else if (dir) continue;
        if (n == cap) v = realloc(v, sizeof(char *) * (cap *= 2));
        v[n++] = strdup(en->d_name);
    }
    closedir(d);
    qsort(v, n, sizeof(char *), cmpstr);
    *out = v;
    return n;
}

/* sends a list in parts of 50: phase 3 when it fits in one, else 0 (first), 1, ..., 2 (last) */
static void reply_list(JNIEnv *e, Ctx *c, int ftype, const char *folder)
{
    char p[4096], sub[512];
    snprintf(sub, sizeof(sub), "sdcard%s%s", folder ? "/" : "", folder ? folder : "");
    devpath(p, sizeof(p), c->did, sub);
    char **names;
    int n = list_names(p, folder == NULL, &names);
    if (n < 0) n = 0;
    int parts = n <= 50 ? 1 : (n + 49) / 50;
    for (int part = 0; part < parts; part++) {
        int from = part * 50, cnt = n - from < 50 ? n - from : 50;
        int phase = parts == 1 ? 3 : part == 0 ? 0 : part == parts - 1 ? 2 : 1;
        (*e)->PushLocalFrame(e, 16 + cnt * 4);
        jobjectArray a = (*e)->NewObjectArray(e, cnt, folder ? J.file : J.folder, NULL);
        for (int i = 0; i < cnt; i++) {
            jstring nm = (*e)->NewStringUTF(e, names[from + i]);
            jobject o;
            if (folder == NULL) {
                jmethodID m = (*e)->GetMethodID(e, J.folder, "<init>", "(" P "ILjava/lang/String;)V");
                o = (*e)->NewObject(e, J.folder, m, c->self, ftype, nm);
            } else {
                jstring fd = (*e)->NewStringUTF(e, folder);
                jmethodID m = (*e)->GetMethodID(e, J.file, "<init>", "(" P "ILjava/lang/String;Ljava/lang/String;)V");
                o = (*e)->NewObject(e, J.file, m, c->self, ftype, fd, nm);
                char fp[4200];
                struct stat st;
                snprintf(fp, sizeof(fp), "%s/%s", p, names[from + i]);
                sJ(e, o, "FileSize", stat(fp, &st) == 0 ? st.st_size : 0);
                (*e)->DeleteLocalRef(e, fd);
            }
            (*e)->SetObjectArrayElement(e, a, i, o);
            (*e)->DeleteLocalRef(e, o);
            (*e)->DeleteLocalRef(e, nm);
        }
        (*e)->CallVoidMethod(e, c->self, folder ? J.cbFiles : J.cbFolders, c->handle, a, phase);
        check(e);
        (*e)->PopLocalFrame(e, NULL);
    }
    for (int i = 0; i < n; i++) free(names[i]);
    free(names);
}

static void send_frame(JNIEnv *e, Ctx *c, const uint8_t *yuv, int w, int h, int type, int uid, long long pts_ms, int cur, int dur)
{
    int len = w * h * 3 / 2;
    jobject o = begin(e, c, J.frame);
    sI(e, o, "BufType", 1);
    sB(e, o, "StreamType", type);
    sB(e, o, "StreamFormat", 0);
    sB(e, o, "UserId", uid);
    sI(e, o, "Width", w);
    sI(e, o, "Height", h);
    sJ(e, o, "PtsUs", pts_ms * 1000);
    sI(e, o, "VodDurTimeMs", dur);
    sI(e, o, "VodCurTimeMs", cur);
    sBA(e, o, "FrameBuf", yuv, len);
    upcall(e, c, J.cbStream, o);
    c->bps_bytes += len;
}

static void dl_event(JNIEnv *e, Ctx *c, int even)
{
    jobject o = begin(e, c, J.dl);
    sS(e, o, "FileName", c->dl_name);
    sJ(e, o, "FileSize", c->dl_size);
    sJ(e, o, "RecvSize", c->dl_recv);
    sB(e, o, "FileType", c->dl_type);
    sI(e, o, "Even", even);
    upcall(e, c, J.cbDl, o);
}

/* ================================================================ the worker */

static void dl_end(Ctx *c, int keep)    /* g_lock held */
{
    if (c->dl_src) fclose(c->dl_src);
    if (c->dl_dst) fclose(c->dl_dst);
    if (!keep && c->dl_dst) unlink(c->dl_dest);
    c->dl_src = c->dl_dst = NULL;
    c->dl_on = 0;
    c->dl_stop = 0;
}

static void sdrec_stop(Ctx *c)          /* g_lock held */
{
    if (c->sdrec_on) lg_rec_close_write(&c->sdrec);
    c->sdrec_on = 0;
    if (c->dev && c->dev->sd_owner == c) {
        c->dev->sd_owner = NULL;
        c->dev->sd_trec = 0;
    }
}

static void stop_media(Ctx *c)          /* g_lock held: the link is gone */
{
    sdrec_stop(c);
    c->live = 0;
    if (c->recing) { lg_rec_close_write(&c->rec); c->recing = 0; }
    if (c->vod_on) { lg_rec_close_read(&c->vod); c->vod_on = 0; }
    c->up_on = 0;
}

/* the link is gone: streams, recordings and a download end; returns whether a download was cut */
static int link_lost(Ctx *c)
{
    pthread_mutex_lock(&g_lock);
    stop_media(c);
    int cut = c->dl_on;
    if (cut) dl_end(c, 0);
    c->logged = 0;
    pthread_mutex_unlock(&g_lock);
    return cut;
}

static void do_login(JNIEnv *e, Ctx *c, const char *pwd)
{
    char p[4096], stored[256];
    devpath(p, sizeof(p), c->did, "password");
    int has = read_text(p, stored, sizeof(stored)) == 0;
    int ok = !has || strcmp(stored, pwd) == 0;
    pthread_mutex_lock(&g_lock);
    int connected = c->state >= 2;
    if (connected) c->logged = ok;
    pthread_mutex_unlock(&g_lock);
    if (!connected) return;
    if (ok) {
        (*e)->CallVoidMethod(e, c->self, J.cbPwd, c->handle, 0, has ? 1 : 0);   /* (0,0): no password set yet */
        check(e);
        reply_param(e, c, KID_CONNCOUNT);
        reply_sdstate(e, c);
    } else {
        (*e)->CallVoidMethod(e, c->self, J.cbPwd, c->handle, 1, 1);
        check(e);
        cb_event(e, c, PWD_ERR_EID, 0, 1, "Wrong device password", "设备密码错误");
    }
}

static void run_cmd(JNIEnv *e, Ctx *c, Cmd *m)
{
    switch (m->type) {
    case C_CONNECT:
        if (!did_valid(c->did)) cb_state(e, c, -4);
        else if (c->state != 1) cb_state(e, c, 1);
        c->next_check = 0;
        break;
    case C_DISCONNECT:
    case C_RESTART: {
        int lost = link_lost(c);
        if (m->type == C_RESTART) c->reconnect_at = lg_now_ms() + m->a;
        cb_state(e, c, 0);
        if (lost) dl_event(e, c, -7);
        break;
    }
    case C_STATE3: {
        pthread_mutex_lock(&g_lock);
        int playing = (c->live || c->vod_on) && c->state == 2;
        pthread_mutex_unlock(&g_lock);
        if (playing) {
            cb_state(e, c, 3);
            reply_sdstate(e, c);      /* a viewer learns the card and record state with the picture */
        }
        break;
    }
    case C_LOGIN: do_login(e, c, m->s); break;
    case C_PWDSET:
        (*e)->CallVoidMethod(e, c->self, J.cbPwd, c->handle, 0, 1);
        check(e);
        break;
    case C_PARAM: reply_param(e, c, m->a); break;
    case C_HARDWARE: reply_hardware(e, c); break;
    case C_WIFI: reply_wifi(e, c); break;
    case C_SCAN: reply_scan(e, c); break;
    case C_STREAMINFO: reply_streaminfo(e, c); break;
    case C_SDBASIC: reply_sdbasic(e, c); break;
    case C_MDTINFO: reply_mdt(e, c, 0); reply_mdt(e, c, 1); break;
    case C_MDTSTATE: reply_mdt(e, c, 1); break;
    case C_TREC: reply_trec(e, c); break;
    case C_EMAIL: reply_email(e, c); break;
    case C_UPG_VERSION: {
        pthread_mutex_lock(&g_lock);
        int v = newest_version(c->dev);
        pthread_mutex_unlock(&g_lock);
        reply_upgrade(e, c, 1, 0, 0, v);
        break;
    }
    case C_UPG_START:
        if (m->a == 0) reply_upgrade(e, c, 0, 2, 0, 0);          /* nothing newer: failed */
        else reply_upgrade(e, c, 0, 0, 0, 0);
        break;
    case C_FOLDERS: reply_list(e, c, m->a, NULL); break;
    case C_FILES: reply_list(e, c, m->a, m->s); break;
    case C_EVENT: cb_event(e, c, m->a, m->b, 1, m->s, m->s); break;
    case C_MSGS: reply_msgs(e, c); break;
    }
}

/* full speed turns the picture half its size (w for pan, h for tilt) a second, round and round */
static void turn(double *pos, int speed, long long ms, int size)
{
    if (!speed) return;
    *pos += (double)speed * ms * size / 200000.0;
    while (*pos < 0) *pos += size;
    while (*pos >= size) *pos -= size;
}

static void tick(JNIEnv *e, Ctx *c, long long now)
{
    pthread_mutex_lock(&g_lock);
    Dev *d = c->dev;
    pthread_mutex_unlock(&g_lock);
    if (d == NULL) return;                /* ConnectP2P has not named a camera yet */
    /* the link: the camera is reachable while its folder exists */
    if (c->want && c->state >= 1 && now >= c->next_check && did_valid(c->did)) {
        char p[4096];
        devpath(p, sizeof(p), c->did, NULL);
        int there = isdir(p);
        c->next_check = now + 100;
        if (there && c->state == 1) cb_state(e, c, 2);
        else if (!there && c->state >= 2) {
            int lost = link_lost(c);
            cb_state(e, c, 1);
            if (lost) dl_event(e, c, -7);
        }
    }
    if (c->want && c->state == 0 && c->reconnect_at && now >= c->reconnect_at) {
        c->reconnect_at = 0;
        c->next_check = now + 100;
        cb_state(e, c, 1);
    }

    /* live picture */
    pthread_mutex_lock(&g_lock);
    int live = c->live && c->state >= 2, w = c->lw, h = c->lh, fps = d->fps > 0 ? d->fps : 15;
    int mirror = d->mirror, osd = d->osd;
    time_t devtime = time(NULL) + d->clock_offset;
    turn(&c->pan, c->pan_speed, now - c->pan_t, w);
    turn(&c->tilt, c->tilt_speed, now - c->pan_t, h);
    c->pan_t = now;
    int pan = (int)c->pan, tilt = (int)c->tilt;
    pthread_mutex_unlock(&g_lock);
    if (live && now >= c->live_next) {
        if (now - c->live_next > 1000) c->live_next = now;
        c->live_next += 1000 / fps;
        lg_gen_frame(c->gen, w, h, now - c->live_t0, mirror, osd, devtime, pan, tilt);
        send_frame(e, c, c->gen, w, h, 0, 0, now - c->live_t0, 0, 0);
        pthread_mutex_lock(&g_lock);
        /* StartRecord may have set rec_t0 after this tick read the clock: the first frame is at 0 */
        if (c->recing) lg_rec_write_frame(&c->rec, (uint32_t)(now > c->rec_t0 ? now - c->rec_t0 : 0), w, h, c->gen);
        if (c->sdrec_on) lg_rec_write_frame(&c->sdrec, (uint32_t)(now - c->sdrec_t0), w, h, c->gen);
        uint8_t *t = c->last;
        c->last = c->gen;
        c->gen = t;
        c->last_w = w;
        c->last_h = h;
        pthread_mutex_unlock(&g_lock);
    }

    /* recording onto the SD card: segments of Subsection minutes named by the camera's clock */
    if (now >= c->sd_check) {
        c->sd_check = now + 500;
        int online = card_online(c->did);
        pthread_mutex_lock(&g_lock);
        int want = 0, trec = 0;
        struct tm tm;
        localtime_r(&devtime, &tm);
        long long sod = tm.tm_hour * 3600 + tm.tm_min * 60 + tm.tm_sec;
        if (c->state >= 2 && c->logged && online && (d->sd_owner == NULL || d->sd_owner == c)) {
            if (d->recfunc == 1) want = 1;
            else if (d->recfunc == 2)
                for (int i = 0; i < d->ntrec; i++)
                    if (d->trec[i].en && sod >= d->trec[i].st && sod < d->trec[i].et) { want = 1; trec = d->trec[i].id; }
        }
        if (c->sdrec_on && (!want || now >= c->sdrec_end)) sdrec_stop(c);
        if (want && !c->sdrec_on) {
            char sub[64], p[4096];
            snprintf(sub, sizeof(sub), "sdcard/%04d%02d%02d/%04d%02d%02d%02d%02d%02d.mov", tm.tm_year + 1900, tm.tm_mon + 1,
                     tm.tm_mday, tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec);
            devpath(p, sizeof(p), c->did, sub);
            if (lg_rec_open_write(&c->sdrec, p, fps) == 0) {
                c->sdrec_on = 1;
                d->sd_owner = c;
                c->sdrec_t0 = c->sd_next = now;
                c->sdrec_end = now + (long long)(d->subsection > 0 ? d->subsection : 5) * 60000;
                c->sd_fps = fps;
                d->sd_trec = trec;
            }
        }
        int logged = c->state >= 2 && c->logged;
        pthread_mutex_unlock(&g_lock);
        if (logged) {                    /* the card or the recording changed: tell the app */
            int full = online && card_used_mb(c->did) >= CARD_MB;
            pthread_mutex_lock(&g_lock);
            int changed = sd_state(c, online, full) != c->sd_sent;
            pthread_mutex_unlock(&g_lock);
            if (changed) reply_sdstate(e, c);
        }
    }
    if (c->sdrec_on && !live && now >= c->sd_next) {   /* nobody watches: the camera still films */
        if (now - c->sd_next > 1000) c->sd_next = now;
        c->sd_next += 1000 / c->sd_fps;
        lg_gen_frame(c->gen, w, h, now - c->sdrec_t0, mirror, osd, devtime, pan, tilt);
        pthread_mutex_lock(&g_lock);
        if (c->sdrec_on) lg_rec_write_frame(&c->sdrec, (uint32_t)(now - c->sdrec_t0), w, h, c->gen);
        pthread_mutex_unlock(&g_lock);
    }

    /* SD remote playback */
    pthread_mutex_lock(&g_lock);
    int vod = c->vod_on && !c->vod_paused && c->vod_idx < c->vod.n && now >= c->vod_base + c->vod.idx[c->vod_idx].pts;
    int vw = 0, vh = 0, uid = c->vod_uid, cur = 0, dur = (int)c->vod.dur;
    if (vod) {
        cur = (int)c->vod.idx[c->vod_idx].pts;
        if (lg_rec_read_frame(&c->vod, c->vod_idx, &c->vod_buf, &c->vod_cap, &vw, &vh) < 0) vod = 0;
        else { c->vod_w = vw; c->vod_h = vh; c->vod_has = 1; }
        c->vod_idx++;
    }
    if (c->vod_on && !c->vod_paused && c->vod_idx >= c->vod.n && now >= c->vod_base + (long long)c->vod.dur) {
        lg_rec_close_read(&c->vod);          /* played to the end */
        c->vod_on = 0;
        if (!c->live && c->state == 3) c->state = 2;
    }
    uint8_t *vbuf = NULL;
    if (vod) {
        vbuf = malloc((size_t)vw * vh * 3 / 2);
        memcpy(vbuf, c->vod_buf, (size_t)vw * vh * 3 / 2);
    }
    pthread_mutex_unlock(&g_lock);
    if (vbuf) {
        send_frame(e, c, vbuf, vw, vh, 1, uid, cur, cur, dur);
        free(vbuf);
    }

    /* download, one chunk a tick; progress is reported about every DL_REPORT_MS, as a camera does */
    pthread_mutex_lock(&g_lock);
    int dl = c->dl_on, even = 99;
    if (dl) {
        if (!c->dl_started && c->dl_src && !c->dl_stop) {
            c->dl_started = 1;
            c->dl_report = now;            /* the first chunk is reported at once */
            even = 0;
        } else if (c->dl_stop) {
            dl_end(c, 0);
            even = 4;
        } else if (c->dl_src == NULL) {
            even = -6;                    /* could not open */
            dl_end(c, 0);
        } else {
            uint8_t buf[DL_CHUNK];
            size_t r = fread(buf, 1, DL_CHUNK, c->dl_src);
            if (r > 0 && fwrite(buf, 1, r, c->dl_dst) != r) { dl_end(c, 0); even = -7; }
            else {
                c->dl_recv += r;
                if (r < DL_CHUNK || c->dl_recv >= c->dl_size) {
                    int err = ferror(c->dl_src) || fflush(c->dl_dst) != 0;
                    dl_end(c, !err);
                    even = err ? -7 : 2;
                } else if (now >= c->dl_report) {
                    c->dl_report = now + DL_REPORT_MS;
                    even = 1;
                }
            }
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (even != 99) dl_event(e, c, even);

    /* firmware upgrade */
    if (c->up_on && now >= c->up_next) {
        c->up_progress += 10;
        c->up_next = now + 50;
        if (c->up_progress < 100) reply_upgrade(e, c, 0, 0, c->up_progress, 0);
        else {
            pthread_mutex_lock(&g_lock);
            c->up_on = 0;
            d->version = c->up_target;
            pthread_mutex_unlock(&g_lock);
            reply_upgrade(e, c, 0, 0, 100, 0);
            reply_upgrade(e, c, 0, 1, 100, 0);
            Cmd m = {C_RESTART, 1500, 0, "", NULL};
            run_cmd(e, c, &m);
        }
    }

    /* bit rate */
    if (now - c->bps_t >= 1000) {
        c->bps = (int)(c->bps_bytes * 1000 / (now - c->bps_t));
        c->bps_bytes = 0;
        c->bps_t = now;
    }
}

static void *worker(void *arg)
{
    Ctx *c = arg;
    JNIEnv *e = NULL;
    if ((*lg_vm)->AttachCurrentThreadAsDaemon(lg_vm, (void **)&e, NULL) != JNI_OK) return NULL;
    for (;;) {
        pthread_mutex_lock(&g_lock);
        if (c->stop) { pthread_mutex_unlock(&g_lock); break; }
        Cmd *q = c->qh;
        c->qh = c->qt = NULL;
        if (q == NULL) {                  /* a command wakes it at once; idle, it looks around every 50 ms */
            int busy = c->live || c->vod_on || c->dl_on || c->up_on || c->sdrec_on;
            struct timespec ts;
            clock_gettime(CLOCK_REALTIME, &ts);
            ts.tv_nsec += (busy ? 5 : 50) * 1000000L;
            if (ts.tv_nsec >= 1000000000) { ts.tv_sec++; ts.tv_nsec -= 1000000000; }
            pthread_cond_timedwait(&c->cv, &g_lock, &ts);
        }
        pthread_mutex_unlock(&g_lock);
        while (q) {
            Cmd *n = q->next;
            run_cmd(e, c, q);
            free(q);
            q = n;
        }
        tick(e, c, lg_now_ms());
    }
    pthread_mutex_lock(&g_lock);
    stop_media(c);
    if (c->dl_on) dl_end(c, 0);
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    (*lg_vm)->DetachCurrentThread(lg_vm);
    return NULL;
}

/* ================================================================ natives */

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_drarivan_lgp2plib_LgP2P_##name
#define GET(fail) Ctx *c = ctx_get(h); if (c == NULL) return fail;
#define READY(fail) GET(fail) if (c->state < 2) { ctx_put(c); return -1; } if (!c->logged) { ctx_put(c); return -2; }

FN(jint, GetDownloadBusyEid)(JNIEnv *e, jclass k) { (void)e; (void)k; return DL_BUSY_EID; }
FN(jint, GetDevPasswordErrEid)(JNIEnv *e, jclass k) { (void)e; (void)k; return PWD_ERR_EID; }
FN(jint, LibVersion)(JNIEnv *e, jclass k) { (void)e; (void)k; return (1 << 16) | 0; }
FN(jint, FreeAudioCapture)(JNIEnv *e, jclass k) { (void)e; (void)k; return 0; }

FN(jstring, GetErrorStr)(JNIEnv *e, jclass k, jint id)
{
    (void)k;
    switch (id) {
    case PWD_ERR_EID: return (*e)->NewStringUTF(e, "Wrong device password");
    case DL_BUSY_EID: return (*e)->NewStringUTF(e, "A download is already running");
    case CMD_ERR_EID: return (*e)->NewStringUTF(e, "The camera refused the command");
    case SD_OFFLINE_EID: return (*e)->NewStringUTF(e, "No SD card");
    }
    return NULL;
}

#define KID(name, v) FN(jint, name)(JNIEnv *e, jobject t) { (void)e; (void)t; return v; }
KID(getAudioStreamOnOffKid, KID_ASTREAM)
KID(getBoardResetKId, KID_BOARDRESET)
KID(getCurConnectCountKid, KID_CONNCOUNT)
KID(getDevLEDKid, KID_LED)
KID(getEmailEnableKid, KID_EMAILEN)
KID(getEmailInFoKid, KID_EMAIL)
KID(getHardwareInFoKId, KID_HARDWARE)
KID(getMdtInFoKid, KID_MDT)
KID(getPIRInFoKid, KID_PIR)
KID(getSdCarBasicInFoKid, KID_SDBASIC)
KID(getSdCarFileCoverKid, KID_SDCOVER)
KID(getSdCarFormatKid, KID_SDFORMAT)
KID(getSdCarRecAudioEnableKid, KID_SDRECAUDIO)
KID(getSdCarRecFunctionKid, KID_SDRECFUNC)
KID(getSdCarSubsectionKid, KID_SDSUBSECTION)
KID(getSdCarTimmingRecListKid, KID_TRECLIST)
KID(getStreamInFoKid, KID_STREAM)
KID(getStreamMirrorImgKid, KID_MIRROR)
KID(getStreamTimeOSDKid, KID_OSD)
KID(getSyncTimeKid, KID_SYNCTIME)
KID(getWiFiInFoKid, KID_WIFI)
KID(getWiFiModeKid, KID_WIFIMODE)
KID(getWiFiScanInFoKid, KID_WIFISCAN)

FN(jint, GetTimeZoneM)(JNIEnv *e, jobject t)
{
    (void)e; (void)t;
    time_t now = time(NULL);
    struct tm tm;
    localtime_r(&now, &tm);
    return (jint)(tm.tm_gmtoff / 60);
}

FN(jlong, InitlgP2PLib)(JNIEnv *e, jobject thiz)
{
    pthread_mutex_lock(&g_lock);
    int ok = cache_classes(e, thiz);
    int slot = -1;
    for (int i = 0; i < MAXCTX && ok; i++)
        if (g_ctx[i] == NULL) { slot = i; break; }
    if (slot < 0) {
        pthread_mutex_unlock(&g_lock);
        check(e);
        return 0;
    }
    Ctx *c = calloc(1, sizeof(Ctx));
    c->handle = g_next_handle++;
    c->refs = 2;                              /* the table's and the worker's */
    c->self = (*e)->NewGlobalRef(e, thiz);
    pthread_cond_init(&c->cv, NULL);
    c->lw = SD_W;
    c->lh = SD_H;
    c->gen = malloc(HD_W * HD_H * 3 / 2);
    c->last = malloc(HD_W * HD_H * 3 / 2);
    c->bps_t = lg_now_ms();
    g_ctx[slot] = c;
    if (pthread_create(&c->th, NULL, worker, c) != 0) {
        g_ctx[slot] = NULL;
        pthread_mutex_unlock(&g_lock);
        ctx_free(c);
        return 0;
    }
    pthread_mutex_unlock(&g_lock);
    return c->handle;
}

FN(void, ReleaselgP2PLib)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    GET()
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAXCTX; i++)
        if (g_ctx[i] == c) g_ctx[i] = NULL;
    c->dead = 1;
    c->stop = 1;
    pthread_cond_signal(&c->cv);
    pthread_mutex_unlock(&g_lock);
    if (pthread_equal(pthread_self(), c->th)) pthread_detach(c->th);
    else pthread_join(c->th, NULL);
    pthread_mutex_lock(&g_lock);
    c->refs--;                                /* the table's reference; ctx_put drops ours */
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
}

FN(jint, ConnectP2P)(JNIEnv *e, jobject t, jlong h, jstring did, jint time)
{
    (void)t; (void)time;
    GET(-1)
    char d[64];
    jstr(e, did, d, sizeof(d));
    pthread_mutex_lock(&g_lock);
    int r = 1;
    if (c->want && !strcmp(c->did, d)) r = 1;          /* already connecting or connected */
    else if (c->state >= 2 && strcmp(c->did, d)) r = -1;
    else {
        snprintf(c->did, sizeof(c->did), "%s", d);
        c->dev = did_valid(d) ? dev_get(d) : dev_get("");
        c->want = 1;
        push(c, C_CONNECT, 0, 0, NULL);
    }
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r;
}

FN(jint, DisConnectP2P)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    GET(-1)
    pthread_mutex_lock(&g_lock);
    c->want = 0;
    c->reconnect_at = 0;
    push(c, C_DISCONNECT, 0, 0, NULL);
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return 1;
}

FN(jint, ConnectState)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    GET(-1)
    int s = c->state;
    ctx_put(c);
    return s;
}

FN(jint, ConnectNum)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    GET(-1)
    int n = 0;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAXCTX; i++)
        if (g_ctx[i] && g_ctx[i]->dev == c->dev && g_ctx[i]->state >= 2) n++;
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return n;
}

FN(jint, DevLogin)(JNIEnv *e, jobject t, jlong h, jstring pwd)
{
    (void)t;
    GET(-1)
    char p[256];
    jstr(e, pwd, p, sizeof(p));
    pthread_mutex_lock(&g_lock);
    int r = c->state >= 2 ? 1 : -1;
    snprintf(c->pwd, sizeof(c->pwd), "%s", p);
    if (r > 0) push(c, C_LOGIN, 0, 0, p);
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r;
}

FN(jint, SetDevPwd)(JNIEnv *e, jobject t, jlong h, jstring pwd)
{
    (void)t;
    READY(-1)
    char p[256], path[4096];
    jstr(e, pwd, p, sizeof(p));
    devpath(path, sizeof(path), c->did, "password");
    FILE *f = fopen(path, "wb");
    int r = -1;
    if (f) {
        fputs(p, f);
        r = fclose(f) == 0 ? 1 : -1;
    }
    pthread_mutex_lock(&g_lock);
    if (r > 0) snprintf(c->pwd, sizeof(c->pwd), "%s", p);
    pthread_mutex_unlock(&g_lock);
    cmd(c, r > 0 ? C_PWDSET : C_EVENT, CMD_ERR_EID, 0, "The camera could not store the password");
    ctx_put(c);
    return r;
}

FN(jstring, GetDevPwd)(JNIEnv *e, jobject t, jlong h)
{
    (void)t;
    GET(NULL)
    char p[256];
    pthread_mutex_lock(&g_lock);                /* never the camera's own: the one logged in with */
    snprintf(p, sizeof(p), "%s", c->pwd);
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return (*e)->NewStringUTF(e, p);
}

FN(jint, GetParameter)(JNIEnv *e, jobject t, jlong h, jint kid)
{
    (void)e; (void)t;
    READY(-1)
    int type = 0;
    switch (kid) {
    case KID_HARDWARE: type = C_HARDWARE; break;
    case KID_WIFI: type = C_WIFI; break;
    case KID_WIFISCAN: type = C_SCAN; break;
    case KID_STREAM: type = C_STREAMINFO; break;
    case KID_SDBASIC: type = C_SDBASIC; break;
    case KID_MDT: type = C_MDTINFO; break;
    case KID_TRECLIST: type = C_TREC; break;
    case KID_EMAIL: type = C_EMAIL; break;
    case KID_PIR: case KID_MIRROR: case KID_OSD: case KID_ASTREAM: case KID_LED: case KID_WIFIMODE:
    case KID_EMAILEN: case KID_SDCOVER: case KID_SDRECAUDIO: case KID_SDRECFUNC: case KID_SDSUBSECTION:
    case KID_CONNCOUNT: type = C_PARAM; break;
    }
    if (type) cmd(c, type, kid, 0, NULL);
    ctx_put(c);
    return type ? 1 : -3;
}

/* a setting: stores the value and answers with its Parameters reply */
#define SETTER(name, jt, field, expr, kid) \
FN(jint, name)(JNIEnv *e, jobject t, jlong h, jt v) \
{ \
    (void)e; (void)t; \
    READY(-1) \
    pthread_mutex_lock(&g_lock); \
    c->dev->field = (expr); \
    push(c, C_PARAM, kid, 0, NULL); \
    pthread_mutex_unlock(&g_lock); \
    ctx_put(c); \
    return 1; \
}
SETTER(SetStreamMirrorImg, jint, mirror, v & 3, KID_MIRROR)
SETTER(SetStreamTimeOSD, jint, osd, v & 3, KID_OSD)
SETTER(SetLEDState, jint, ledctrl, v & 3, KID_LED)
SETTER(SetSdCarFileCover, jboolean, cover, v != 0, KID_SDCOVER)
SETTER(SetSdCarRecAudioEnable, jboolean, recaudio, v != 0, KID_SDRECAUDIO)
SETTER(SetRecordFunction, jint, recfunc, v & 3, KID_SDRECFUNC)
SETTER(SetSdCarRecSubsection, jint, subsection, v, KID_SDSUBSECTION)
SETTER(SetEmailEnable, jboolean, em_en, v != 0, KID_EMAILEN)
SETTER(SetAudioStreamOnOff, jboolean, astream, v != 0, KID_ASTREAM)

FN(jint, SetPirInFo)(JNIEnv *e, jobject t, jlong h, jboolean on, jint sens)
{
    (void)e; (void)t;
    READY(-1)
    pthread_mutex_lock(&g_lock);
    c->dev->pir_on = on != 0;
    c->dev->pir_sens = sens;
    push(c, C_PARAM, KID_PIR, 0, NULL);
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return 1;
}

FN(jint, SyncTime)(JNIEnv *e, jobject t, jlong h, jlong secs)
{
    (void)e; (void)t;
    READY(-1)
    pthread_mutex_lock(&g_lock);
    c->dev->clock_offset = secs - (long long)time(NULL);
    push(c, C_PARAM, KID_SYNCTIME, 0, NULL);
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return 1;
}

FN(jint, SetMdtInFo)(JNIEnv *e, jobject t, jlong h, jobject o)
{
    (void)t;
    READY(-1)
    if (o == NULL) { ctx_put(c); return -1; }
    int en = gZ(e, o, "Enable"), push_ = gZ(e, o, "MsgPush"), sens = gI(e, o, "Sensitivity"), sub = gI(e, o, "SubTimeM");
    int x = gI(e, o, "x"), y = gI(e, o, "y"), w = gI(e, o, "width"), hh = gI(e, o, "hieght");
    pthread_mutex_lock(&g_lock);
    Dev *d = c->dev;
    d->mdt_en = en; d->mdt_push = push_; d->mdt_sens = sens; d->mdt_sub = sub;
    d->mdt_x = x; d->mdt_y = y; d->mdt_w = w; d->mdt_h = hh;
    push(c, C_MDTSTATE, 0, 0, NULL);
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return 1;
}

FN(jint, SetEmailInFo)(JNIEnv *e, jobject t, jlong h, jobject o, jint mode)
{
    (void)t; (void)mode;    /* 0 = send a test mail, 1 = save: both store; the stand-in sends no mail */
    READY(-1)
    if (o == NULL) { ctx_put(c); return -1; }
    char send[128], recv[128], pwd[128], smtp[128];
    int en = gZ(e, o, "Enable"), port = gI(e, o, "SmtpProt"), photos = gI(e, o, "MdtPhtotSum");
    gS(e, o, "SendEmail", send, sizeof(send));
    gS(e, o, "RecvEmail", recv, sizeof(recv));
    gS(e, o, "SendPwd", pwd, sizeof(pwd));
    gS(e, o, "SmtpServer", smtp, sizeof(smtp));
    pthread_mutex_lock(&g_lock);
    Dev *d = c->dev;
    d->em_en = en; d->em_port = port; d->em_photos = photos;
    memcpy(d->em_send, send, 128); memcpy(d->em_recv, recv, 128); memcpy(d->em_pwd, pwd, 128); memcpy(d->em_smtp, smtp, 128);
    push(c, C_EMAIL, 0, 0, NULL);
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return 1;
}

FN(jint, SetWiFiInFo)(JNIEnv *e, jobject t, jlong h, jobject o)
{
    (void)t;
    READY(-1)
    if (o == NULL) { ctx_put(c); return -1; }
    char ap[64], appwd[64], st[64], stpwd[64];
    gS(e, o, "ApName", ap, sizeof(ap));
    gS(e, o, "ApPwd", appwd, sizeof(appwd));
    gS(e, o, "StName", st, sizeof(st));
    gS(e, o, "StPwd", stpwd, sizeof(stpwd));
    int ch = gB(e, o, "Channle"), mode = gB(e, o, "Mode"), power = gB(e, o, "Power");
    pthread_mutex_lock(&g_lock);
    Dev *d = c->dev;
    if (ap[0]) memcpy(d->apname, ap, 64);
    memcpy(d->appwd, appwd, 64);
    memcpy(d->stname, st, 64);
    memcpy(d->stpwd, stpwd, 64);
    if (ch > 0) d->channel = ch;
    d->mode = mode == 1 ? 1 : 0;
    if (power > 0) d->power = power;
    push(c, C_WIFI, 0, 0, NULL);
    push(c, C_PARAM, KID_WIFIMODE, 0, NULL);
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return 1;
}

FN(jint, TimmingList)(JNIEnv *e, jobject t, jlong h, jobject list)
{
    (void)t;
    READY(-1)
    if (list == NULL) { ctx_put(c); return -1; }
    jclass k = (*e)->GetObjectClass(e, list);
    jmethodID size = (*e)->GetMethodID(e, k, "size", "()I"), get = (*e)->GetMethodID(e, k, "get", "(I)Ljava/lang/Object;");
    int n = (*e)->CallIntMethod(e, list, size);
    TRec tr[8];
    int m = 0;
    for (int i = 0; i < n && m < 8; i++) {
        jobject o = (*e)->CallObjectMethod(e, list, get, i);
        if (o == NULL) continue;
        tr[m].id = gB(e, o, "TimeId");
        tr[m].st = gJ(e, o, "StartTimeS");
        tr[m].et = gJ(e, o, "EndTimeS");
        tr[m].en = gZ(e, o, "Enable");
        m++;
        (*e)->DeleteLocalRef(e, o);
    }
    (*e)->DeleteLocalRef(e, k);
    check(e);
    pthread_mutex_lock(&g_lock);
    memcpy(c->dev->trec, tr, sizeof(tr));
    c->dev->ntrec = m;
    push(c, C_TREC, 0, 0, NULL);
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return 1;
}

FN(jint, SetBoardState)(JNIEnv *e, jobject t, jlong h, jint st)
{
    (void)e; (void)t;
    READY(-1)
    pthread_mutex_lock(&g_lock);
    int r = 1;
    if (st == 2) push(c, C_RESTART, 1500, 0, NULL);
    else if (st == 0) {
        dev_defaults(c->dev);                 /* factory settings; the password stays */
        push(c, C_PARAM, KID_BOARDRESET, 0, NULL);
    } else r = -3;
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r;
}

FN(jint, Upgrade)(JNIEnv *e, jobject t, jlong h, jint type, jint ctl)
{
    (void)e; (void)t; (void)ctl;
    READY(-1)
    pthread_mutex_lock(&g_lock);
    if (type == 1) push(c, C_UPG_VERSION, 0, 0, NULL);
    else if (!c->up_on) {
        int v = newest_version(c->dev);
        int newer = v > c->dev->version;
        if (newer) {
            c->up_on = 1;
            c->up_progress = 0;
            c->up_target = v;
            c->up_next = lg_now_ms() + 50;
        }
        push(c, C_UPG_START, newer, 0, NULL);
    }
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return 1;
}

FN(jboolean, IsUpdate)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    GET(JNI_FALSE)
    pthread_mutex_lock(&g_lock);
    int r = c->dev && newest_version(c->dev) > c->dev->version;
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r ? JNI_TRUE : JNI_FALSE;
}

#define STATUS(name, jt, fail, expr) \
FN(jt, name)(JNIEnv *e, jobject t, jlong h) \
{ \
    (void)e; (void)t; \
    GET(fail) \
    pthread_mutex_lock(&g_lock); \
    jt r = c->dev ? (jt)(expr) : (fail); \
    pthread_mutex_unlock(&g_lock); \
    ctx_put(c); \
    return r; \
}
STATUS(MdtEnable, jboolean, JNI_FALSE, c->dev->mdt_en != 0)
STATUS(MsgPushEnable, jboolean, JNI_FALSE, c->dev->mdt_push != 0)
STATUS(DevWiFiLevel, jint, -1, c->state >= 2 ? c->dev->wifilevel : 0)
STATUS(DevElectricity, jint, -1, c->state >= 2 ? c->dev->electricity : 0)
STATUS(DevIsRecing, jboolean, JNI_FALSE, c->dev->sd_owner != NULL)
STATUS(Height, jint, -1, c->lh)
STATUS(RecordState, jint, -1, c->recing)
STATUS(RecordTimeMs, jlong, -1, c->recing ? lg_now_ms() - c->rec_t0 : 0)
STATUS(VStRecvBps, jint, -1, c->bps)

FN(jboolean, DevIsOnLine)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    GET(JNI_FALSE)
    int r = c->state >= 2 && card_online(c->did);
    ctx_put(c);
    return r ? JNI_TRUE : JNI_FALSE;
}

FN(jlong, UsedCapacity)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    GET(-1)
    long long r = c->state >= 2 && card_online(c->did) ? card_used_mb(c->did) : 0;
    ctx_put(c);
    return r;
}

FN(jlong, AllCapacity)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    GET(-1)
    long long r = c->state >= 2 && card_online(c->did) ? CARD_MB : 0;
    ctx_put(c);
    return r;
}

/* ---------------------------------------------------------------- live video */

static void set_size(Ctx *c, int id)      /* g_lock held: 2 = HD, else SD */
{
    c->lw = id == 2 ? HD_W : SD_W;
    c->lh = id == 2 ? HD_H : SD_H;
}

FN(jint, StartPlay)(JNIEnv *e, jobject t, jlong h, jint type)
{
    (void)e; (void)t;
    READY(-1)
    pthread_mutex_lock(&g_lock);
    if (!c->live) {
        set_size(c, type);
        c->live = 1;
        c->live_t0 = c->live_next = lg_now_ms();
        push(c, C_STATE3, 0, 0, NULL);
    }
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return 1;
}

FN(jint, StopPlay)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    GET(-1)
    pthread_mutex_lock(&g_lock);
    int r = c->live ? 1 : 0;
    c->live = 0;
    if (c->state == 3 && !c->vod_on) c->state = 2;    /* the link stays: no state callback */
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r;
}

FN(jint, SetResolution)(JNIEnv *e, jobject t, jlong h, jint id)
{
    (void)e; (void)t;
    READY(-1)
    if (id != 1 && id != 2) { ctx_put(c); return -3; }
    pthread_mutex_lock(&g_lock);
    set_size(c, id);
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return 1;
}

FN(jint, SetCloudTerrace)(JNIEnv *e, jobject t, jlong h, jint tilt, jint pan)
{
    (void)e; (void)t;
    READY(-1)
    pthread_mutex_lock(&g_lock);
    c->pan_speed = pan < -100 ? -100 : pan > 100 ? 100 : pan;
    c->tilt_speed = tilt < -100 ? -100 : tilt > 100 ? 100 : tilt;
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return 1;
}

FN(jint, SetAudioCapture)(JNIEnv *e, jobject t, jlong h, jboolean on)
{
    (void)e; (void)t;
    GET(-1)
    int r = c->state >= 2 ? 1 : -1;
    if (r > 0) c->capture = on != 0;
    ctx_put(c);
    return r;
}

FN(jintArray, Yuv420ToArbg32)(JNIEnv *e, jobject t, jbyteArray data, jint w, jint h)
{
    (void)t;
    if (data == NULL || w <= 0 || h <= 0 || (w & 1) || (h & 1)) return NULL;
    jsize len = (*e)->GetArrayLength(e, data);
    if ((long long)len < (long long)w * h * 3 / 2) return NULL;
    uint32_t *out = malloc((size_t)w * h * 4);
    if (out == NULL) return NULL;
    jbyte *in = (*e)->GetByteArrayElements(e, data, NULL);
    lg_yuv_to_argb((const uint8_t *)in, w, h, out);
    (*e)->ReleaseByteArrayElements(e, data, in, JNI_ABORT);
    jintArray r = (*e)->NewIntArray(e, w * h);
    if (r) (*e)->SetIntArrayRegion(e, r, 0, w * h, (const jint *)out);
    free(out);
    return r;
}

FN(jint, CapturePhoto)(JNIEnv *e, jobject t, jlong h, jstring path, jint ch, jint fmt)
{
    (void)t; (void)ch; (void)fmt;
    READY(-1)
    char p[2048];
    jstr(e, path, p, sizeof(p));
    pthread_mutex_lock(&g_lock);
    int r = -1;
    if (p[0] && c->vod_on && c->vod_has) r = lg_write_bmp(p, c->vod_buf, c->vod_w, c->vod_h);
    else if (p[0] && c->live && c->last_w > 0) r = lg_write_bmp(p, c->last, c->last_w, c->last_h);
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r;
}

FN(jint, StartRecord)(JNIEnv *e, jobject t, jlong h, jstring path, jint x)
{
    (void)t; (void)x;
    READY(-1)
    char p[2048];
    jstr(e, path, p, sizeof(p));
    pthread_mutex_lock(&g_lock);
    int r = -1;
    if (c->recing) r = 1;
    else if (p[0] && c->live && lg_rec_open_write(&c->rec, p, c->dev->fps) == 0) {
        c->recing = 1;
        c->rec_t0 = lg_now_ms();
        r = 1;
    }
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r;
}

FN(jint, StopRecord)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    GET(-1)
    pthread_mutex_lock(&g_lock);
    int r = -1;
    if (c->recing) {
        r = lg_rec_close_write(&c->rec);
        c->recing = 0;
    }
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r;
}

/* ---------------------------------------------------------------- SD card */

static int file_node(JNIEnv *e, jobject o, char *folder, char *name, int *ftype)
{
    if (o == NULL) return 0;
    *ftype = gI(e, o, "FType");
    return gS(e, o, "Folder", folder, 64) && gS(e, o, "FileName", name, 256) && name_safe(folder) && name_safe(name);
}

static void sd_path(Ctx *c, const char *folder, const char *name, char *out, size_t n)
{
    char sub[512];
    snprintf(sub, sizeof(sub), "sdcard/%s/%s", folder, name);
    devpath(out, n, c->did, sub);
}

FN(jint, GetMsgInFo)(JNIEnv *e, jobject t, jlong h, jint a1, jint a2, jint a3)
{
    (void)e; (void)t; (void)a1; (void)a2; (void)a3;    /* the app passes 0, 0, 0: all messages */
    READY(-1)
    cmd(c, C_MSGS, 0, 0, NULL);
    ctx_put(c);
    return 1;
}

FN(jint, GetSdCarPathInfo)(JNIEnv *e, jobject t, jlong h, jobject o)
{
    (void)t;
    READY(-1)
    char folder[64];
    int ft = o ? gI(e, o, "FType") : 5;
    int has = o ? gS(e, o, "Folder", folder, sizeof(folder)) : 0;
    int r = -1;
    if (!card_online(c->did)) r = -1;
    else if (!has) { cmd(c, C_FOLDERS, ft, 0, NULL); r = 0; }
    else if (name_safe(folder)) { cmd(c, C_FILES, ft, 0, folder); r = 0; }
    ctx_put(c);
    return r;
}

FN(jint, DeleteSdCarFile)(JNIEnv *e, jobject t, jlong h, jobject o)
{
    (void)t;
    READY(-1)
    char folder[64], name[256], p[4096];
    int ft, r = -1;
    if (file_node(e, o, folder, name, &ft)) {
        sd_path(c, folder, name, p, sizeof(p));
        pthread_mutex_lock(&g_lock);
        int busy = c->dl_on && !c->dl_stop && !strcmp(c->dl_name, name);
        pthread_mutex_unlock(&g_lock);
        r = !busy && unlink(p) == 0 ? 1 : -1;
    }
    ctx_put(c);
    return r;
}

FN(jint, SdCarFormat)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    READY(-1)
    char p[4096];
    devpath(p, sizeof(p), c->did, "sdcard");
    int r = -1;
    pthread_mutex_lock(&g_lock);
    if (card_online(c->did)) {
        if (c->dl_on) c->dl_stop = 1;
        if (c->vod_on) { lg_rec_close_read(&c->vod); c->vod_on = 0; }
        if (c->dev->sd_owner) sdrec_stop(c->dev->sd_owner);   /* a new segment starts on the empty card */
        r = rm_tree(p, 1) == 0 ? 1 : -1;
        push(c, r > 0 ? C_PARAM : C_EVENT, r > 0 ? KID_SDFORMAT : CMD_ERR_EID, KID_SDFORMAT, "The SD card could not be formatted");
    }
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r;
}

FN(jint, SdCarDldStartFile)(JNIEnv *e, jobject t, jlong h, jobject o, jstring dest)
{
    (void)t;
    READY(-1)
    char folder[64], name[256], src[4096], d[2048];
    int ft, r;
    jstr(e, dest, d, sizeof(d));
    pthread_mutex_lock(&g_lock);
    if (c->dl_on) r = DL_BUSY_EID;
    else if (!file_node(e, o, folder, name, &ft) || !d[0]) r = -1;
    else {
        sd_path(c, folder, name, src, sizeof(src));
        struct stat st;
        c->dl_on = 1;
        c->dl_stop = 0;
        c->dl_started = 0;
        c->dl_type = ft;
        c->dl_recv = 0;
        c->dl_size = stat(src, &st) == 0 ? st.st_size : 0;
        snprintf(c->dl_name, sizeof(c->dl_name), "%s", name);
        snprintf(c->dl_dest, sizeof(c->dl_dest), "%s", d);
        c->dl_src = fopen(src, "rb");
        lg_mkparent(d);
        c->dl_dst = c->dl_src ? fopen(d, "wb") : NULL;
        if (c->dl_dst == NULL && c->dl_src) { fclose(c->dl_src); c->dl_src = NULL; }
        r = 1;
    }
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r;
}

FN(jint, SdCarDownloadStop)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    GET(-1)
    pthread_mutex_lock(&g_lock);
    int r = c->dl_on ? 1 : 0;
    if (r) c->dl_stop = 1;
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r;
}

FN(jint, SdCarVODStart)(JNIEnv *e, jobject t, jlong h, jobject o, jbyte uid)
{
    (void)t;
    READY(-1)
    char folder[64], name[256], p[4096];
    int ft, r = -1;
    if (file_node(e, o, folder, name, &ft)) {
        sd_path(c, folder, name, p, sizeof(p));
        LgRecReader rd;
        if (lg_rec_open_read(&rd, p) == 0) {
            pthread_mutex_lock(&g_lock);
            if (c->vod_on) lg_rec_close_read(&c->vod);
            c->vod = rd;
            c->vod_on = 1;
            c->vod_paused = 0;
            c->vod_idx = 0;
            c->vod_uid = uid;
            c->vod_has = 0;
            c->vod_base = lg_now_ms();
            push(c, C_STATE3, 0, 0, NULL);
            pthread_mutex_unlock(&g_lock);
            r = 1;
        }
    }
    ctx_put(c);
    return r;
}

FN(jint, SdCarVODPause)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    GET(-1)
    pthread_mutex_lock(&g_lock);
    int r = c->vod_on ? 1 : -1;
    if (r > 0 && !c->vod_paused) {
        c->vod_paused = 1;
        c->vod_base = lg_now_ms() - c->vod_base;  /* kept as the position while paused */
    }
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r;
}

FN(jint, SdCarVODContinue)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    GET(-1)
    pthread_mutex_lock(&g_lock);
    int r = c->vod_on ? 1 : -1;
    if (r > 0 && c->vod_paused) {
        c->vod_paused = 0;
        c->vod_base = lg_now_ms() - c->vod_base;
    }
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r;
}

FN(jint, SdCarVODSeek)(JNIEnv *e, jobject t, jlong h, jlong ms)
{
    (void)e; (void)t;
    GET(-1)
    pthread_mutex_lock(&g_lock);
    int r = c->vod_on ? 1 : -1;
    if (r > 0) {
        c->vod_idx = lg_rec_find(&c->vod, ms);
        long long pos = c->vod.idx[c->vod_idx].pts;
        c->vod_base = c->vod_paused ? pos : lg_now_ms() - pos;
    }
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r;
}

FN(jint, SdCarVODStop)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    GET(-1)
    pthread_mutex_lock(&g_lock);
    int r = c->vod_on ? 1 : 0;
    if (c->vod_on) {
        lg_rec_close_read(&c->vod);
        c->vod_on = 0;
    }
    if (c->state == 3 && !c->live) c->state = 2;
    pthread_mutex_unlock(&g_lock);
    ctx_put(c);
    return r;
}

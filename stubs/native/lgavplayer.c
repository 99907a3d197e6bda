/*
 * Stand-in for the camera and its P2P SDK (liblgP2P.so), which can't be had.
 * This part: the natives of com.drarivan.lgp2plib.lgAVPlayer, the player of local recordings.
 * It plays the stand-in's own recording format (lgp2p.h), which StartRecord writes and SD
 * download copies, on its own thread at the recorded pace, handing each picture (YUV420) to
 * lgAVPlayer.lgCallbackStream and each state change (1 playing, 2 paused, 3 ended) to
 * lgAVPlayer.lgCallbackSate; lgAVPlayer posts both to the main looper.
 */
#include "lgp2p.h"

#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    LgRecReader rd;
    pthread_t th;
    pthread_mutex_t lk;
    pthread_cond_t cv;
    int state, reported, stop, show, idx, cur;
    long long base;          /* playing: clock time of pts 0; otherwise the position */
    jobject self;
    jmethodID cbState, cbStream;
    uint8_t *buf;
    size_t cap;
} AVP;

static void *player(void *arg)
{
    AVP *p = arg;
    JNIEnv *e = NULL;
    if ((*lg_vm)->AttachCurrentThreadAsDaemon(lg_vm, (void **)&e, NULL) != JNI_OK) return NULL;
    pthread_mutex_lock(&p->lk);
    while (!p->stop) {
        long long now = lg_now_ms();
        int report = -1, frame = -1;
        if (p->state != p->reported) report = p->reported = p->state;
        if (p->show || (p->state == 1 && p->idx < p->rd.n && now >= p->base + p->rd.idx[p->idx].pts)) {
            frame = p->idx < p->rd.n ? p->idx : p->rd.n - 1;
            p->cur = (int)p->rd.idx[frame].pts;
            p->idx = frame + 1;
            p->show = 0;
        } else if (p->state == 1 && p->idx >= p->rd.n && now >= p->base + (long long)p->rd.dur) {
            p->state = 3;                   /* played to the end */
            p->cur = (int)p->rd.dur;
            continue;
        }
        if (report < 0 && frame < 0) {
            struct timespec ts;
            clock_gettime(CLOCK_REALTIME, &ts);
            ts.tv_nsec += 5 * 1000000;
            if (ts.tv_nsec >= 1000000000) { ts.tv_sec++; ts.tv_nsec -= 1000000000; }
            pthread_cond_timedwait(&p->cv, &p->lk, &ts);
            continue;
        }
        pthread_mutex_unlock(&p->lk);       /* only this thread reads the file */
        if (report >= 0) {
            (*e)->CallVoidMethod(e, p->self, p->cbState, report);
            if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionDescribe(e); (*e)->ExceptionClear(e); }
        }
        int w, h, n;
        if (frame >= 0 && (n = lg_rec_read_frame(&p->rd, frame, &p->buf, &p->cap, &w, &h)) > 0) {
            jbyteArray a = (*e)->NewByteArray(e, n);
            (*e)->SetByteArrayRegion(e, a, 0, n, (const jbyte *)p->buf);
            (*e)->CallVoidMethod(e, p->self, p->cbStream, a, w, h);
            if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionDescribe(e); (*e)->ExceptionClear(e); }
            (*e)->DeleteLocalRef(e, a);
        }
        pthread_mutex_lock(&p->lk);
    }
    pthread_mutex_unlock(&p->lk);
    (*lg_vm)->DetachCurrentThread(lg_vm);
    return NULL;
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_drarivan_lgp2plib_lgAVPlayer_##name
#define PL AVP *p = (AVP *)(intptr_t)h; if (p == NULL) return -1;

FN(jlong, AVOpen)(JNIEnv *e, jobject thiz, jstring path)
{
    if (path == NULL) return 0;
    const char *u = (*e)->GetStringUTFChars(e, path, NULL);
    AVP *p = calloc(1, sizeof(AVP));
    int r = lg_rec_open_read(&p->rd, u);
    (*e)->ReleaseStringUTFChars(e, path, u);
    jclass k = (*e)->GetObjectClass(e, thiz);
    p->cbState = (*e)->GetMethodID(e, k, "lgCallbackSate", "(I)V");
    p->cbStream = (*e)->GetMethodID(e, k, "lgCallbackStream", "([BII)V");
    (*e)->DeleteLocalRef(e, k);
    if (r != 0 || p->cbState == NULL || p->cbStream == NULL) {
        if ((*e)->ExceptionCheck(e)) (*e)->ExceptionClear(e);
        if (r == 0) lg_rec_close_read(&p->rd);
        free(p);
        return 0;
    }
    p->self = (*e)->NewGlobalRef(e, thiz);
    pthread_mutex_init(&p->lk, NULL);
    pthread_cond_init(&p->cv, NULL);
    if (pthread_create(&p->th, NULL, player, p) != 0) {
        (*e)->DeleteGlobalRef(e, p->self);
        lg_rec_close_read(&p->rd);
        free(p);
        return 0;
    }
    return (jlong)(intptr_t)p;
}

FN(jint, AVPlay)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    PL
    pthread_mutex_lock(&p->lk);
    if (p->state == 0) { p->state = 1; p->base = lg_now_ms(); }
    else if (p->state == 2) { p->state = 1; p->base = lg_now_ms() - p->base; }
    int r = p->state == 1 ? 1 : -1;
    pthread_cond_signal(&p->cv);
    pthread_mutex_unlock(&p->lk);
    return r;
}

FN(jint, AVPause)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    PL
    pthread_mutex_lock(&p->lk);
    if (p->state == 1) { p->state = 2; p->base = lg_now_ms() - p->base; }
    int r = p->state == 2 ? 1 : -1;
    pthread_cond_signal(&p->cv);
    pthread_mutex_unlock(&p->lk);
    return r;
}

FN(jint, AVSeek)(JNIEnv *e, jobject t, jlong h, jlong ms)
{
    (void)e; (void)t;
    PL
    pthread_mutex_lock(&p->lk);
    p->idx = lg_rec_find(&p->rd, ms);
    long long pos = p->rd.idx[p->idx].pts;
    if (p->state == 1) p->base = lg_now_ms() - pos;
    else {
        if (p->state != 0) p->state = 2;   /* a seek after the end pauses there */
        p->base = pos;
    }
    p->cur = (int)pos;
    p->show = 1;                           /* the picture at the new place, even when paused */
    pthread_cond_signal(&p->cv);
    pthread_mutex_unlock(&p->lk);
    return 1;
}

FN(void, AVClose)(JNIEnv *e, jobject t, jlong h)
{
    (void)t;
    AVP *p = (AVP *)(intptr_t)h;
    if (p == NULL) return;
    pthread_mutex_lock(&p->lk);
    p->stop = 1;
    pthread_cond_signal(&p->cv);
    pthread_mutex_unlock(&p->lk);
    pthread_join(p->th, NULL);
    lg_rec_close_read(&p->rd);
    (*e)->DeleteGlobalRef(e, p->self);
    pthread_cond_destroy(&p->cv);
    pthread_mutex_destroy(&p->lk);
    free(p->buf);
    free(p);
}

FN(jint, AVState)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    PL
    pthread_mutex_lock(&p->lk);
    int s = p->state;
    pthread_mutex_unlock(&p->lk);
    return s;
}

FN(jlong, AVCurTimeMs)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    PL
    pthread_mutex_lock(&p->lk);
    long long v = p->cur;
    pthread_mutex_unlock(&p->lk);
    return v;
}

FN(jlong, AVDurTimeMs)(JNIEnv *e, jobject t, jlong h)
{
    (void)e; (void)t;
    PL
    return p->rd.dur;
}

/*
 * Stand-in for the camera and its P2P SDK (liblgP2P.so), which can't be had.
 * Shared declarations of the stand-in's parts: lgp2p.c (the LgP2P natives and the
 * simulated cameras), lgavplayer.c (the lgAVPlayer natives) and lgmedia.c (test picture,
 * colour conversion, BMP writer and the stand-in's own recording format).
 *
 * Recording format ("LGRV", little-endian), written by StartRecord and read by the SD
 * remote playback and by lgAVPlayer:
 *   header, 32 bytes: "LGRV" | u32 version (1) | u32 fps | u32 frame count | u32 duration ms | 12 bytes 0
 *   each frame:       "LGRF" | u32 pts ms | u16 width | u16 height | u32 payload length | payload
 *   payload: the I420 picture (Y plane, then U, then V) run-length coded as (count 1..255, value) byte pairs.
 * Frame count and duration are written when the recording is closed; a reader that finds them 0
 * scans the frames instead, so a file cut short still plays up to its last whole frame.
 */
#ifndef LGP2P_STANDIN_H
#define LGP2P_STANDIN_H

#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <time.h>

extern JavaVM *lg_vm;

long long lg_now_ms(void);                 /* monotonic clock */
int lg_mkdirs(const char *dir);            /* mkdir -p; 0 on success */
int lg_mkparent(const char *file);         /* mkdir -p of a file's folder */

/* Test picture: colour bars (shifted by pan), a box that moves with time, optional date OSD. */
void lg_gen_frame(uint8_t *yuv, int w, int h, long long t_ms, int mirror, int osd, time_t devtime, int pan, int tilt);
/* I420 to 0xAARRGGBB ints: the memory order of an ARGB_8888 Bitmap on this host (B,G,R,A bytes). */
void lg_yuv_to_argb(const uint8_t *yuv, int w, int h, uint32_t *out);
int lg_write_bmp(const char *path, const uint8_t *yuv, int w, int h);

typedef struct {
    FILE *f;
    int fps;
    uint32_t frames;
    uint32_t last_pts;
    uint8_t *buf;
    size_t cap;
} LgRecWriter;

int lg_rec_open_write(LgRecWriter *wr, const char *path, int fps);
int lg_rec_write_frame(LgRecWriter *wr, uint32_t pts_ms, int w, int h, const uint8_t *yuv);
int lg_rec_close_write(LgRecWriter *wr);

typedef struct {
    long off;      /* offset of the payload */
    uint32_t pts;
    uint16_t w, h;
    uint32_t len;
} LgRecIndex;

typedef struct {
    FILE *f;
    int n;
    LgRecIndex *idx;
    uint32_t dur;
    uint8_t *tmp;
    size_t tmpcap;
} LgRecReader;

int lg_rec_open_read(LgRecReader *rd, const char *path);
/* Decodes frame i into *out (grown as needed); returns the frame size in bytes or -1. */
int lg_rec_read_frame(LgRecReader *rd, int i, uint8_t **out, size_t *outcap, int *w, int *h);
int lg_rec_find(const LgRecReader *rd, long long ms);   /* first frame at or after ms */
void lg_rec_close_read(LgRecReader *rd);

#endif

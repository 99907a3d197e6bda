/*
 * Stand-in for the camera and its P2P SDK (liblgP2P.so), which can't be had.
 * This part: the camera's moving test picture, YUV420 to RGBA conversion, the BMP writer used
 * for snapshots, and the stand-in's own recording format (described in lgp2p.h).
 */
#include "lgp2p.h"

#include <errno.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/types.h>

long long lg_now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

int lg_mkdirs(const char *dir)
{
    char p[4096];
    size_t n = strlen(dir);
    if (n == 0 || n >= sizeof(p)) return -1;
    memcpy(p, dir, n + 1);
    for (size_t i = 1; i <= n; i++) {
        if (p[i] == '/' || p[i] == 0) {
            char c = p[i];
            p[i] = 0;
            if (mkdir(p, 0777) != 0 && errno != EEXIST) return -1;
            p[i] = c;
        }
    }
    struct stat st;
    return (stat(dir, &st) == 0 && S_ISDIR(st.st_mode)) ? 0 : -1;
}

int lg_mkparent(const char *file)
{
    char p[4096];
    size_t n = strlen(file);
    if (n >= sizeof(p)) return -1;
    memcpy(p, file, n + 1);
    char *s = strrchr(p, '/');
    if (s == NULL || s == p) return 0;
    *s = 0;
    return lg_mkdirs(p);
}

/* ---------------------------------------------------------------- test picture */

static const uint8_t BARS[8][3] = {      /* Y, U, V of the eight colour bars */
    {235, 128, 128}, {210, 16, 146}, {170, 166, 16}, {145, 54, 34},
    {106, 202, 222}, {81, 90, 240}, {41, 240, 110}, {16, 128, 128},
};

static const uint8_t FONT[14][7] = {     /* 5x7 glyphs: 0-9, '-', '/', ':', ' ' */
    {0x0E, 0x11, 0x13, 0x15, 0x19, 0x11, 0x0E}, {0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x0E},
    {0x0E, 0x11, 0x01, 0x02, 0x04, 0x08, 0x1F}, {0x1F, 0x02, 0x04, 0x02, 0x01, 0x11, 0x0E},
    {0x02, 0x06, 0x0A, 0x12, 0x1F, 0x02, 0x02}, {0x1F, 0x10, 0x1E, 0x01, 0x01, 0x11, 0x0E},
    {0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E}, {0x1F, 0x01, 0x02, 0x04, 0x08, 0x08, 0x08},
    {0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E}, {0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C},
    {0x00, 0x00, 0x00, 0x1F, 0x00, 0x00, 0x00}, {0x01, 0x01, 0x02, 0x04, 0x08, 0x10, 0x10},
    {0x00, 0x0C, 0x0C, 0x00, 0x0C, 0x0C, 0x00}, {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
};

static int glyph(char ch)
{
    if (ch >= '0' && ch <= '9') return ch - '0';
    if (ch == '-') return 10;
    if (ch == '/') return 11;
    if (ch == ':') return 12;
    return 13;
}

/* The scene at (x, y) before mirroring: colour bars, a band of them in reverse order, which the
   tilt moves up and down as the pan moves the bars sideways; the ground with a moving box below. */
static void scene(int x, int y, int w, int h, int pan, int tilt, int boxx, int boxy, int box, const uint8_t **c)
{
    static const uint8_t GROUND[3] = {60, 128, 128}, BOX[3] = {235, 128, 128};
    int top = h * 2 / 3;
    if (y < top) {
        int sx = ((x + pan) % w + w) % w, sy = ((y - tilt) % top + top) % top;
        *c = BARS[sy < top / 6 ? 7 - sx * 8 / w : sx * 8 / w];
    } else if (x >= boxx && x < boxx + box && y >= boxy && y < boxy + box) {
        *c = BOX;
    } else {
        *c = GROUND;
    }
}

void lg_gen_frame(uint8_t *yuv, int w, int h, long long t_ms, int mirror, int osd, time_t devtime, int pan, int tilt)
{
    uint8_t *Y = yuv, *U = yuv + w * h, *V = U + (w / 2) * (h / 2);
    int box = h / 6;
    if (box < 2) box = 2;
    int span = w - box;
    long long period = 4000;                       /* the box crosses the picture in 2 s */
    long long ph = t_ms % period;
    int boxx = (int)(ph < period / 2 ? ph * span / (period / 2) : (period - ph) * span / (period / 2));
    int boxy = h * 2 / 3 + (h - h * 2 / 3 - box) / 2;
    for (int y = 0; y < h; y++) {
        int sy = (mirror & 2) ? h - 1 - y : y;
        for (int x = 0; x < w; x++) {
            int sx = (mirror & 1) ? w - 1 - x : x;
            const uint8_t *c;
            scene(sx, sy, w, h, pan, tilt, boxx, boxy, box, &c);
            Y[y * w + x] = c[0];
            if (!(x & 1) && !(y & 1)) {
                U[(y / 2) * (w / 2) + x / 2] = c[1];
                V[(y / 2) * (w / 2) + x / 2] = c[2];
            }
        }
    }
    if (osd < 1 || osd > 3) return;
    struct tm tm;
    localtime_r(&devtime, &tm);
    char text[40];
    if (osd == 1)
        snprintf(text, sizeof(text), "%04d-%02d-%02d %02d:%02d:%02d", tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec);
    else if (osd == 2)
        snprintf(text, sizeof(text), "%02d/%02d/%04d %02d:%02d:%02d", tm.tm_mon + 1, tm.tm_mday, tm.tm_year + 1900, tm.tm_hour, tm.tm_min, tm.tm_sec);
    else
        snprintf(text, sizeof(text), "%02d/%02d/%04d %02d:%02d:%02d", tm.tm_mday, tm.tm_mon + 1, tm.tm_year + 1900, tm.tm_hour, tm.tm_min, tm.tm_sec);
    int s = h / 180;
    if (s < 1) s = 1;
    int len = (int)strlen(text);
    int x0 = 4 * s, y0 = 4 * s, bw = len * 6 * s + 2 * s, bh = 9 * s;
    for (int y = y0; y < y0 + bh && y < h; y++)
        for (int x = x0; x < x0 + bw && x < w; x++) {
            int gx = x - x0 - s, gy = y - y0 - s;
            int on = 0;
            if (gx >= 0 && gy >= 0 && gy < 7 * s) {
                int ci = gx / (6 * s), col = (gx % (6 * s)) / s, row = gy / s;
                if (ci < len && col < 5) on = (FONT[glyph(text[ci])][row] >> (4 - col)) & 1;
            }
            Y[y * w + x] = on ? 235 : 16;
            U[(y / 2) * (w / 2) + x / 2] = 128;
            V[(y / 2) * (w / 2) + x / 2] = 128;
        }
}

static inline uint8_t clamp8(int v) { return (uint8_t)(v < 0 ? 0 : v > 255 ? 255 : v); }

void lg_yuv_to_argb(const uint8_t *yuv, int w, int h, uint32_t *out)
{
    const uint8_t *Y = yuv, *U = yuv + w * h, *V = U + (w / 2) * (h / 2);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int c = Y[y * w + x] - 16, d = U[(y / 2) * (w / 2) + x / 2] - 128, e = V[(y / 2) * (w / 2) + x / 2] - 128;
            uint32_t r = clamp8((298 * c + 409 * e + 128) >> 8);
            uint32_t g = clamp8((298 * c - 100 * d - 208 * e + 128) >> 8);
            uint32_t b = clamp8((298 * c + 516 * d + 128) >> 8);
            /* Bitmap.copyPixelsFromBuffer copies memory. On this host (x86-64, Robolectric's native
             * graphics) an ARGB_8888 pixel is stored B,G,R,A, so the little-endian int is 0xAARRGGBB. */
            out[y * w + x] = 0xFF000000u | (r << 16) | (g << 8) | b;
        }
}

static void put32(uint8_t *p, uint32_t v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }
static void put16(uint8_t *p, uint32_t v) { p[0] = v; p[1] = v >> 8; }
static uint32_t get32(const uint8_t *p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t)p[3] << 24); }
static uint32_t get16(const uint8_t *p) { return p[0] | (p[1] << 8); }

int lg_write_bmp(const char *path, const uint8_t *yuv, int w, int h)
{
    uint32_t *argb = malloc((size_t)w * h * 4);
    if (argb == NULL) return -1;
    lg_yuv_to_argb(yuv, w, h, argb);
    lg_mkparent(path);
    FILE *f = fopen(path, "wb");
    if (f == NULL) { free(argb); return -1; }
    int stride = (w * 3 + 3) & ~3;
    uint8_t hd[54] = {'B', 'M'};
    put32(hd + 2, 54 + stride * h);
    put32(hd + 10, 54);
    put32(hd + 14, 40);
    put32(hd + 18, w);
    put32(hd + 22, h);
    put16(hd + 26, 1);
    put16(hd + 28, 24);
    put32(hd + 34, stride * h);
    fwrite(hd, 1, 54, f);
    uint8_t *row = calloc(1, stride);
    for (int y = h - 1; y >= 0; y--) {           /* bottom-up rows of B,G,R */
        for (int x = 0; x < w; x++) {
            uint32_t p = argb[y * w + x];
            row[x * 3] = p & 0xFF;
            row[x * 3 + 1] = (p >> 8) & 0xFF;
            row[x * 3 + 2] = (p >> 16) & 0xFF;
        }
        fwrite(row, 1, stride, f);
    }
    free(row);
    free(argb);
    return fclose(f) == 0 ? 0 : -1;
}

/* ---------------------------------------------------------------- recording format */

int lg_rec_open_write(LgRecWriter *wr, const char *path, int fps)
{
    memset(wr, 0, sizeof(*wr));
    lg_mkparent(path);
    wr->f = fopen(path, "wb");
    if (wr->f == NULL) return -1;
    wr->fps = fps > 0 ? fps : 15;
    uint8_t hd[32] = {'L', 'G', 'R', 'V'};
    put32(hd + 4, 1);
    put32(hd + 8, wr->fps);
    fwrite(hd, 1, 32, wr->f);
    return 0;
}

int lg_rec_write_frame(LgRecWriter *wr, uint32_t pts_ms, int w, int h, const uint8_t *yuv)
{
    if (wr->f == NULL) return -1;
    size_t n = (size_t)w * h * 3 / 2;
    if (wr->cap < n * 2) {
        free(wr->buf);
        wr->cap = n * 2;
        wr->buf = malloc(wr->cap);
        if (wr->buf == NULL) { wr->cap = 0; return -1; }
    }
    size_t o = 0;
    for (size_t i = 0; i < n;) {
        uint8_t v = yuv[i];
        size_t r = 1;
        while (i + r < n && r < 255 && yuv[i + r] == v) r++;
        wr->buf[o++] = (uint8_t)r;
        wr->buf[o++] = v;
        i += r;
    }
    uint8_t fh[16] = {'L', 'G', 'R', 'F'};
    put32(fh + 4, pts_ms);
    put16(fh + 8, w);
    put16(fh + 10, h);
    put32(fh + 12, (uint32_t)o);
    if (fwrite(fh, 1, 16, wr->f) != 16 || fwrite(wr->buf, 1, o, wr->f) != o) return -1;
    wr->frames++;
    wr->last_pts = pts_ms;
    return 0;
}

int lg_rec_close_write(LgRecWriter *wr)
{
    if (wr->f == NULL) return -1;
    uint8_t t[8];
    put32(t, wr->frames);
    put32(t + 4, wr->frames ? wr->last_pts + 1000 / wr->fps : 0);
    fseek(wr->f, 12, SEEK_SET);
    fwrite(t, 1, 8, wr->f);
    int r = fclose(wr->f);
    wr->f = NULL;
    free(wr->buf);
    wr->buf = NULL;
    wr->cap = 0;
    return r == 0 ? 0 : -1;
}

int lg_rec_open_read(LgRecReader *rd, const char *path)
{
    memset(rd, 0, sizeof(*rd));
    if (path == NULL) return -1;
    rd->f = fopen(path, "rb");
    if (rd->f == NULL) return -1;
    uint8_t hd[32];
    if (fread(hd, 1, 32, rd->f) != 32 || memcmp(hd, "LGRV", 4) != 0) { lg_rec_close_read(rd); return -1; }
    uint32_t fps = get32(hd + 8);
    if (fps == 0) fps = 15;
    int cap = 64;
    rd->idx = malloc(sizeof(LgRecIndex) * cap);
    for (;;) {
        uint8_t fh[16];
        if (fread(fh, 1, 16, rd->f) != 16 || memcmp(fh, "LGRF", 4) != 0) break;
        LgRecIndex e = {ftell(rd->f), get32(fh + 4), (uint16_t)get16(fh + 8), (uint16_t)get16(fh + 10), get32(fh + 12)};
        if (fseek(rd->f, e.len, SEEK_CUR) != 0) break;
        if (ftell(rd->f) != e.off + (long)e.len) break;
        if (rd->n == cap) {
            cap *= 2;
            rd->idx = realloc(rd->idx, sizeof(LgRecIndex) * cap);
        }
        rd->idx[rd->n++] = e;
    }
    /* a frame cut short at the end of the file is dropped */
    while (rd->n > 0) {
        fseek(rd->f, 0, SEEK_END);
        if (rd->idx[rd->n - 1].off + (long)rd->idx[rd->n - 1].len <= ftell(rd->f)) break;
        rd->n--;
    }
    if (rd->n == 0) { lg_rec_close_read(rd); return -1; }
    rd->dur = get32(hd + 16);
    uint32_t scanned = rd->idx[rd->n - 1].pts + 1000 / fps;
    if (rd->dur < scanned) rd->dur = scanned;
    return 0;
}

int lg_rec_read_frame(LgRecReader *rd, int i, uint8_t **out, size_t *outcap, int *w, int *h)
{
    if (i < 0 || i >= rd->n) return -1;
    LgRecIndex *e = &rd->idx[i];
    size_t n = (size_t)e->w * e->h * 3 / 2;
    if (*outcap < n) {
        free(*out);
        *out = malloc(n);
        *outcap = *out ? n : 0;
        if (*out == NULL) return -1;
    }
    if (rd->tmpcap < e->len) {
        free(rd->tmp);
        rd->tmp = malloc(e->len);
        rd->tmpcap = rd->tmp ? e->len : 0;
        if (rd->tmp == NULL) return -1;
    }
    if (fseek(rd->f, e->off, SEEK_SET) != 0 || fread(rd->tmp, 1, e->len, rd->f) != e->len) return -1;
    size_t o = 0;
    for (uint32_t k = 0; k + 1 < e->len && o < n; k += 2) {
        size_t r = rd->tmp[k];
        if (o + r > n) r = n - o;
        memset(*out + o, rd->tmp[k + 1], r);
        o += r;
    }
    if (o < n) memset(*out + o, 0, n - o);
    *w = e->w;
    *h = e->h;
    return (int)n;
}

int lg_rec_find(const LgRecReader *rd, long long ms)
{
    if (ms <= 0) return 0;
    for (int i = 0; i < rd->n; i++)
        if (rd->idx[i].pts >= ms) return i;
    return rd->n - 1;
}

void lg_rec_close_read(LgRecReader *rd)
{
    if (rd->f) fclose(rd->f);
    free(rd->idx);
    free(rd->tmp);
    memset(rd, 0, sizeof(*rd));
}

// Replacement for the missing native library edit_nativelib (JNI side of com.core.edit_nativelib.NativeLib): scene-cut detection on decoded frames.
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

/*
 * handleFrame takes frames in time order (I420 or NV21). Each frame is reduced to the mean luma of
 * a 16x16 grid; when the mean absolute difference to the previous frame's grid is above
 * CUT_THRESHOLD (0..255 scale) and the running scene is at least MIN_SCENE_US long, the running
 * scene ends there. A finished scene is reported through NativeLib.onFrameSimilarityDetected(
 * sceneStartUs, sceneEndUs, bgr, w, h), where bgr is a thumbnail of the scene's first frame, three
 * bytes per pixel in the order NativeLib reads them (blue, green, red). onFrameRelease reports the
 * last scene, ending at the total duration (or the last frame if later), and resets the state.
 * One stream is handled at a time.
 */

#define COLOR_I420 1
#define COLOR_NV21 2
#define GRID 16
#define CUT_THRESHOLD 30.0
#define MIN_SCENE_US 500000LL
#define THUMB_MAX 160

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int has_prev;
static double prev_grid[GRID * GRID];
static jlong scene_start_us;
static jlong last_us;
static jlong total_us;
static unsigned char *thumb;
static int thumb_w;
static int thumb_h;

static void reset(void) {
    has_prev = 0;
    scene_start_us = 0;
    last_us = 0;
    total_us = 0;
    free(thumb);
    thumb = NULL;
    thumb_w = 0;
    thumb_h = 0;
}

static void luma_grid(const unsigned char *y, int w, int h, double *grid) {
    for (int gy = 0; gy < GRID; gy++) {
        int y0 = gy * h / GRID, y1 = (gy + 1) * h / GRID;
        for (int gx = 0; gx < GRID; gx++) {
            int x0 = gx * w / GRID, x1 = (gx + 1) * w / GRID;
            long sum = 0, n = 0;
            for (int row = y0; row < y1; row++) {
                const unsigned char *p = y + (long) row * w;
                for (int col = x0; col < x1; col++) {
                    sum += p[col];
                    n++;
                }
            }
            grid[gy * GRID + gx] = n > 0 ? (double) sum / n : 0;
        }
    }
}

static unsigned char clamp(double v) {
    return v < 0 ? 0 : v > 255 ? 255 : (unsigned char) lround(v);
}

/* Samples the frame down to at most THUMB_MAX pixels on the longer side, BT.601 YUV to BGR. */
static void make_thumb(const unsigned char *data, int color_format, int w, int h) {
    int longer = w > h ? w : h;
    int step = (longer + THUMB_MAX - 1) / THUMB_MAX;
    if (step < 1) {
        step = 1;
    }
    int tw = w / step, th = h / step;
    if (tw < 1) tw = 1;
    if (th < 1) th = 1;
    unsigned char *out = malloc((size_t) tw * th * 3);
    if (out == NULL) {
        return;
    }
    int cw = (w + 1) / 2, ch = (h + 1) / 2;
    const unsigned char *chroma = data + (long) w * h;
    for (int ty = 0; ty < th; ty++) {
        int sy = ty * step;
        for (int tx = 0; tx < tw; tx++) {
            int sx = tx * step;
            int yv = data[(long) sy * w + sx];
            int u, v;
            if (color_format == COLOR_NV21) {
                long i = (long) (sy / 2) * cw * 2 + (sx / 2) * 2;
                v = chroma[i];
                u = chroma[i + 1];
            } else {
                long i = (long) (sy / 2) * cw + sx / 2;
                u = chroma[i];
                v = chroma[(long) cw * ch + i];
            }
            double c = 1.164 * ((yv < 16 ? 16 : yv) - 16);
            unsigned char *px = out + ((long) ty * tw + tx) * 3;
            px[0] = clamp(c + 2.018 * (u - 128));
            px[1] = clamp(c - 0.813 * (v - 128) - 0.391 * (u - 128));
            px[2] = clamp(c + 1.596 * (v - 128));
        }
    }
    free(thumb);
    thumb = out;
    thumb_w = tw;
    thumb_h = th;
}

static void report_scene(JNIEnv *env, jobject thiz, jlong start_us, jlong end_us) {
    if (thumb == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetMethodID(env, cls, "onFrameSimilarityDetected", "(JJ[BII)V");
    if (mid == NULL) {
        return;
    }
    jsize size = thumb_w * thumb_h * 3;
    jbyteArray arr = (*env)->NewByteArray(env, size);
    if (arr == NULL) {
        return;
    }
    (*env)->SetByteArrayRegion(env, arr, 0, size, (const jbyte *) thumb);
    (*env)->CallVoidMethod(env, thiz, mid, start_us, end_us, arr, thumb_w, thumb_h);
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL
Java_com_core_edit_1nativelib_NativeLib_init(JNIEnv *env, jobject thiz, jobject context, jobject asset_manager) {
    pthread_mutex_lock(&lock);
    reset();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_core_edit_1nativelib_NativeLib_handleFrame(JNIEnv *env, jobject thiz, jlong total_duration,
                                                     jint color_format, jlong time_us, jbyteArray frame_data,
                                                     jint width, jint height, jobject app, jobject asset_manager) {
    if (frame_data == NULL || width <= 0 || height <= 0
            || (color_format != COLOR_I420 && color_format != COLOR_NV21)) {
        return;
    }
    long need = (long) width * height + 2L * ((width + 1) / 2) * ((height + 1) / 2);
    if ((*env)->GetArrayLength(env, frame_data) < need) {
        return;
    }
    jbyte *data = (*env)->GetByteArrayElements(env, frame_data, NULL);
    if (data == NULL) {
        return;
    }
    pthread_mutex_lock(&lock);
    double grid[GRID * GRID];
    luma_grid((const unsigned char *) data, width, height, grid);
    total_us = total_duration;
    if (!has_prev) {
        scene_start_us = time_us;
        make_thumb((const unsigned char *) data, color_format, width, height);
        has_prev = 1;
    } else {
        double diff = 0;
        for (int i = 0; i < GRID * GRID; i++) {
            diff += fabs(grid[i] - prev_grid[i]);
        }
        diff /= GRID * GRID;
        if (diff > CUT_THRESHOLD && time_us - scene_start_us >= MIN_SCENE_US) {
            report_scene(env, thiz, scene_start_us, time_us);
            scene_start_us = time_us;
            make_thumb((const unsigned char *) data, color_format, width, height);
        }
    }
    memcpy(prev_grid, grid, sizeof(grid));
    last_us = time_us;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, frame_data, data, JNI_ABORT);
}

JNIEXPORT void JNICALL
Java_com_core_edit_1nativelib_NativeLib_onFrameRelease(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    if (has_prev) {
        report_scene(env, thiz, scene_start_us, total_us > last_us ? total_us : last_us);
    }
    reset();
    pthread_mutex_unlock(&lock);
}

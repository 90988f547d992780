/*
 * Stand-in for the native people_det face library: same JNI API, not the real detector.
 * A small working replacement for host builds and tests.
 * "Detection" places the face box and 68 landmarks read from the model
 * file (fractions of the image size) onto any bitmap of at least 100x100;
 * the filters and the eyeball search do real work on the pixels.
 * State is kept in globals and is not thread-safe.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NPTS 68
#define NVALS (4 + 2 * NPTS)
#define MIN_SIDE 100

static char *model_path;
static int have_face;
static int face_rect[4];
static int face_pts[2 * NPTS];

static int lum(jint c)
{
	return (299 * ((c >> 16) & 255) + 587 * ((c >> 8) & 255) + 114 * (c & 255)) / 1000;
}

static int clamp255(double v)
{
	return v < 0 ? 0 : v > 255 ? 255 : (int)lround(v);
}

static char *dup_jstring(JNIEnv *env, jstring s)
{
	const char *c;
	char *r;

	if (s == NULL || (c = (*env)->GetStringUTFChars(env, s, NULL)) == NULL)
		return NULL;
	r = malloc(strlen(c) + 1);
	if (r != NULL)
		strcpy(r, c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

/* Reads up to n floats; '#' starts a comment to end of line. Returns the count, -1 on a bad token. */
static int read_model(const char *path, float *v, int n)
{
	FILE *f = fopen(path, "r");
	char tok[64], *end;
	int c, len = 0, cnt = 0;

	if (f == NULL)
		return -1;
	do {
		c = fgetc(f);
		if (c == EOF || c == '#' || c == ' ' || c == '\t' || c == '\n' || c == '\r') {
			if (len > 0) {
				tok[len] = '\0';
				v[cnt] = strtof(tok, &end);
				if (*end != '\0') {
					cnt = -1;
					break;
				}
				cnt++;
				len = 0;
			}
			if (c == '#')
				while (c != EOF && c != '\n')
					c = fgetc(f);
		} else if (len < (int)sizeof(tok) - 1) {
			tok[len++] = (char)c;
		}
	} while (c != EOF && cnt < n);
	fclose(f);
	return cnt;
}

static int bitmap_size(JNIEnv *env, jobject bmp, int *w, int *h)
{
	jclass cls;

	if (bmp == NULL)
		return 0;
	cls = (*env)->GetObjectClass(env, bmp);
	*w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	*h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	return !(*env)->ExceptionCheck(env);
}

static jintArray new_int_array(JNIEnv *env, const int *v, int n)
{
	jintArray a = (*env)->NewIntArray(env, n);

	if (a != NULL)
		(*env)->SetIntArrayRegion(env, a, 0, n, v);
	return a;
}

JNIEXPORT void JNICALL
Java_com_elvalia_beautylib_BeautyJNI_jniNativeClassInit(JNIEnv *env, jclass cls, jstring path)
{
	(void)cls;
	free(model_path);
	model_path = dup_jstring(env, path);
}

JNIEXPORT jint JNICALL
Java_com_elvalia_beautylib_BeautyJNI_jniFaceDetectInit(JNIEnv *env, jclass cls, jobject bmp, jstring path)
{
	float v[NVALS];
	char *p = path != NULL ? dup_jstring(env, path) : NULL;
	const char *use = p != NULL ? p : model_path;
	int w = 0, h = 0, i, n;

	(void)cls;
	have_face = 0;
	n = use != NULL ? read_model(use, v, NVALS) : -1;
	free(p);
	if (n != NVALS || !bitmap_size(env, bmp, &w, &h) || w < MIN_SIDE || h < MIN_SIDE)
		return 0;
	for (i = 0; i < 4; i++)
		face_rect[i] = (int)lround(v[i] * (i % 2 ? h : w));
	for (i = 0; i < 2 * NPTS; i++)
		face_pts[i] = (int)lround(v[4 + i] * (i % 2 ? h : w));
	have_face = 1;
	return 1;
}

JNIEXPORT jintArray JNICALL
Java_com_elvalia_beautylib_BeautyJNI_jniGetFaceRect(JNIEnv *env, jclass cls)
{
	(void)cls;
	return have_face ? new_int_array(env, face_rect, 4) : NULL;
}

/* eyeWhiteningVal is not used by the stand-in: landmarks do not depend on it. */
JNIEXPORT jintArray JNICALL
Java_com_elvalia_beautylib_BeautyJNI_jniGetFaceLandmarks(JNIEnv *env, jclass cls, jint eyeWhiteningVal)
{
	(void)cls;
	(void)eyeWhiteningVal;
	return have_face ? new_int_array(env, face_pts, 2 * NPTS) : NULL;
}

/* Returns a new filtered int[w*h], or null when the sizes do not fit the input. */
JNIEXPORT jintArray JNICALL
Java_com_elvalia_beautylib_BeautyJNI_jniApplyBilateralFilter(JNIEnv *env, jclass cls, jintArray src,
	jint w, jint h, jint radius, jint precision)
{
	float rw[256], *sw, ss, sr;
	jint *in, *out;
	jintArray res = NULL;
	int x, y, dx, dy, r = radius > 0 ? radius : 0, k = 2 * r + 1, i;

	(void)cls;
	if (src == NULL || w <= 0 || h <= 0 || (long)w * h > (*env)->GetArrayLength(env, src))
		return NULL;
	ss = r / 2.0f > 1 ? r / 2.0f : 1;
	sr = precision > 1 ? (float)precision : 1;
	/* exp(-d^2/2sr^2) over RGB is the product of the per-channel factors */
	for (i = 0; i < 256; i++)
		rw[i] = expf(-(float)(i * i) / (2 * sr * sr));
	sw = malloc(sizeof(float) * k * k);
	out = malloc(sizeof(jint) * w * h);
	in = (*env)->GetIntArrayElements(env, src, NULL);
	if (sw == NULL || out == NULL || in == NULL)
		goto done;
	for (dy = -r; dy <= r; dy++)
		for (dx = -r; dx <= r; dx++)
			sw[(dy + r) * k + dx + r] = expf(-(float)(dx * dx + dy * dy) / (2 * ss * ss));
	for (y = 0; y < h; y++) {
		int y0 = y - r < 0 ? 0 : y - r, y1 = y + r >= h ? h - 1 : y + r;
		for (x = 0; x < w; x++) {
			int x0 = x - r < 0 ? 0 : x - r, x1 = x + r >= w ? w - 1 : x + r;
			jint c = in[y * w + x];
			int cr = (c >> 16) & 255, cg = (c >> 8) & 255, cb = c & 255;
			float sum = 0, fr = 0, fg = 0, fb = 0;
			for (dy = y0; dy <= y1; dy++) {
				const jint *row = in + dy * w;
				const float *swr = sw + (dy - y + r) * k - x + r;
				for (dx = x0; dx <= x1; dx++) {
					jint n = row[dx];
					int nr = (n >> 16) & 255, ng = (n >> 8) & 255, nb = n & 255;
					float wt = swr[dx] * rw[abs(nr - cr)] * rw[abs(ng - cg)] * rw[abs(nb - cb)];
					sum += wt;
					fr += wt * nr;
					fg += wt * ng;
					fb += wt * nb;
				}
			}
			/* the centre pixel has weight 1, so sum >= 1 */
			out[y * w + x] = (c & (jint)0xff000000) | clamp255(fr / sum) << 16
				| clamp255(fg / sum) << 8 | clamp255(fb / sum);
		}
	}
	res = (*env)->NewIntArray(env, w * h);
	if (res != NULL)
		(*env)->SetIntArrayRegion(env, res, 0, w * h, out);
done:
	if (in != NULL)
		(*env)->ReleaseIntArrayElements(env, src, in, JNI_ABORT);
	free(out);
	free(sw);
	return res;
}

JNIEXPORT void JNICALL
Java_com_elvalia_beautylib_BeautyJNI_jniGenerateDetailMapArray(JNIEnv *env, jclass cls, jintArray colored,
	jintArray gray)
{
	jint *c, *g;
	double ml = 0, mr = 0;
	int n, i;

	(void)cls;
	if (colored == NULL || gray == NULL)
		return;
	n = (*env)->GetArrayLength(env, colored);
	i = (*env)->GetArrayLength(env, gray);
	n = i < n ? i : n;
	if (n <= 0)
		return;
	c = (*env)->GetIntArrayElements(env, colored, NULL);
	g = (*env)->GetIntArrayElements(env, gray, NULL);
	if (c != NULL && g != NULL) {
		for (i = 0; i < n; i++) {
			ml += lum(c[i]);
			mr += ((c[i] >> 16) & 255) - (((c[i] >> 8) & 255) + (c[i] & 255)) / 2.0;
		}
		ml /= n;
		mr /= n;
		for (i = 0; i < n; i++) {
			double red = ((c[i] >> 16) & 255) - (((c[i] >> 8) & 255) + (c[i] & 255)) / 2.0;
			g[i] = clamp255(2 * (ml - lum(c[i])) + 2 * (red - mr));
		}
	}
	if (g != NULL)
		(*env)->ReleaseIntArrayElements(env, gray, g, 0);
	if (c != NULL)
		(*env)->ReleaseIntArrayElements(env, colored, c, JNI_ABORT);
}

/* Darkness-weighted centroid of the pixels within 40 of the darkest luminance in the rect. */
JNIEXPORT jintArray JNICALL
Java_com_elvalia_beautylib_BeautyJNI_jniGetEyeBallPosition(JNIEnv *env, jclass cls, jobject bmp,
	jint x, jint y, jint w, jint h)
{
	int bw = 0, bh = 0, x0, y0, x1, y1, rw, rh, i, d, minl = 256, res[2];
	double sx = 0, sy = 0, sum = 0;
	jintArray pa;
	jint *px;

	(void)cls;
	if (!bitmap_size(env, bmp, &bw, &bh))
		return NULL;
	res[0] = x + w / 2;
	res[1] = y + h / 2;
	x0 = x < 0 ? 0 : x;
	y0 = y < 0 ? 0 : y;
	x1 = x + w > bw ? bw : x + w;
	y1 = y + h > bh ? bh : y + h;
	rw = x1 - x0;
	rh = y1 - y0;
	if (rw <= 0 || rh <= 0)
		return new_int_array(env, res, 2);
	pa = (*env)->NewIntArray(env, rw * rh);
	if (pa == NULL)
		return NULL;
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp),
		"getPixels", "([IIIIIII)V"), pa, 0, rw, x0, y0, rw, rh);
	if ((*env)->ExceptionCheck(env) || (px = (*env)->GetIntArrayElements(env, pa, NULL)) == NULL)
		return NULL;
	for (i = 0; i < rw * rh; i++)
		if (lum(px[i]) < minl)
			minl = lum(px[i]);
	for (i = 0; i < rw * rh; i++) {
		d = lum(px[i]) - minl;
		if (d <= 40) {
			sum += 41 - d;
			sx += (41 - d) * (x0 + i % rw);
			sy += (41 - d) * (y0 + i / rw);
		}
	}
	(*env)->ReleaseIntArrayElements(env, pa, px, JNI_ABORT);
	res[0] = (int)lround(sx / sum);
	res[1] = (int)lround(sy / sum);
	return new_int_array(env, res, 2);
}

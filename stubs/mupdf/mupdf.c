/*
 * Stand-in for the MuPDF native library ("libmupdf.so") that the app ships: the natives of
 * de.pelsavia.framework.module.ereader.nativeApi.MuPDFCore, written over Debian's libmupdf
 * (libmupdf-dev, linked statically; see build.sh). One document per MuPDFCore; its state lives
 * in a malloc'd struct whose address is the Java field "globals".
 */
#include <jni.h>
#include <stdlib.h>
#include <mupdf/fitz.h>
#include <mupdf/pdf.h>

#define JNI_FN(name) Java_de_pelsavia_framework_module_ereader_nativeApi_MuPDFCore_##name

typedef struct {
	fz_context *ctx;
	fz_document *doc;
	fz_page *page;
	fz_rect bounds; /* of the current page, in points */
} globals;

typedef struct {
	fz_cookie cookie;
} cookie;

static globals *get_globals(JNIEnv *env, jobject thiz)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID fid = (*env)->GetFieldID(env, cls, "globals", "J");
	return fid ? (globals *)(intptr_t)(*env)->GetLongField(env, thiz, fid) : NULL;
}

JNIEXPORT jboolean JNICALL JNI_FN(javascriptSupported)(JNIEnv *env, jobject thiz)
{
	return JNI_FALSE;
}

JNIEXPORT jlong JNICALL JNI_FN(openFile)(JNIEnv *env, jobject thiz, jstring jfilename)
{
	const char *filename = (*env)->GetStringUTFChars(env, jfilename, NULL);
	globals *glo = calloc(1, sizeof *glo);
	fz_context *ctx = glo ? fz_new_context(NULL, NULL, FZ_STORE_DEFAULT) : NULL;
	fz_document *volatile doc = NULL;

	if (ctx) {
		/* PDF only: the other document handlers would pull in HarfBuzz, which has no static archive. */
		fz_try(ctx)
			doc = (fz_document *)pdf_open_document(ctx, filename);
		fz_catch(ctx)
			doc = NULL;
	}
	(*env)->ReleaseStringUTFChars(env, jfilename, filename);
	if (!doc) {
		fz_drop_context(ctx);
		free(glo);
		return 0;
	}
	glo->ctx = ctx;
	glo->doc = doc;
	return (jlong)(intptr_t)glo;
}

JNIEXPORT jint JNICALL JNI_FN(countPagesInternal)(JNIEnv *env, jobject thiz)
{
	globals *glo = get_globals(env, thiz);
	volatile int count = 0;

	if (!glo)
		return 0;
	fz_try(glo->ctx)
		count = fz_count_pages(glo->ctx, glo->doc);
	fz_catch(glo->ctx)
		count = 0;
	return count;
}

JNIEXPORT jstring JNICALL JNI_FN(fileFormatInternal)(JNIEnv *env, jobject thiz)
{
	globals *glo = get_globals(env, thiz);
	char format[64] = "";

	if (glo) {
		fz_try(glo->ctx) {
			if (fz_lookup_metadata(glo->ctx, glo->doc, FZ_META_FORMAT, format, sizeof format) < 0)
				format[0] = 0;
		}
		fz_catch(glo->ctx)
			format[0] = 0;
	}
	return (*env)->NewStringUTF(env, format);
}

JNIEXPORT void JNICALL JNI_FN(gotoPageInternal)(JNIEnv *env, jobject thiz, jint number)
{
	globals *glo = get_globals(env, thiz);

	if (!glo)
		return;
	/* A page that cannot be loaded leaves no current page: nothing is drawn or found. */
	fz_drop_page(glo->ctx, glo->page);
	glo->page = NULL;
	glo->bounds = fz_empty_rect;
	fz_try(glo->ctx) {
		glo->page = fz_load_page(glo->ctx, glo->doc, number);
		glo->bounds = fz_bound_page(glo->ctx, glo->page);
	}
	fz_catch(glo->ctx) {
		fz_drop_page(glo->ctx, glo->page);
		glo->page = NULL;
		glo->bounds = fz_empty_rect;
	}
}

JNIEXPORT jfloat JNICALL JNI_FN(getPageWidth)(JNIEnv *env, jobject thiz)
{
	globals *glo = get_globals(env, thiz);
	return glo && glo->page ? glo->bounds.x1 - glo->bounds.x0 : 0;
}

JNIEXPORT jfloat JNICALL JNI_FN(getPageHeight)(JNIEnv *env, jobject thiz)
{
	globals *glo = get_globals(env, thiz);
	return glo && glo->page ? glo->bounds.y1 - glo->bounds.y0 : 0;
}

JNIEXPORT void JNICALL JNI_FN(drawPage)(JNIEnv *env, jobject thiz, jobject bitmap, jint pageW, jint pageH,
		jint patchX, jint patchY, jint patchW, jint patchH, jlong cookiePtr)
{
	globals *glo = get_globals(env, thiz);
	cookie *ck = (cookie *)(intptr_t)cookiePtr;
	fz_context *ctx;
	fz_pixmap *volatile pix = NULL;
	fz_device *volatile dev = NULL;
	volatile int ok = 0;
	float w, h;

	if (!glo || !glo->page || patchW <= 0 || patchH <= 0)
		return;
	ctx = glo->ctx;
	w = glo->bounds.x1 - glo->bounds.x0;
	h = glo->bounds.y1 - glo->bounds.y0;
	fz_try(ctx) {
		/* The whole page scaled to pageW x pageH; the pixmap covers only the patch of it. */
		fz_matrix ctm = fz_concat(fz_translate(-glo->bounds.x0, -glo->bounds.y0),
				fz_scale(pageW / w, pageH / h));
		fz_irect patch = fz_make_irect(patchX, patchY, patchX + patchW, patchY + patchH);

		pix = fz_new_pixmap_with_bbox(ctx, fz_device_rgb(ctx), patch, NULL, 0);
		fz_clear_pixmap_with_value(ctx, pix, 0xff);
		dev = fz_new_draw_device(ctx, fz_identity, pix);
		fz_run_page(ctx, glo->page, dev, ctm, ck ? &ck->cookie : NULL);
		fz_close_device(ctx, dev);
		ok = !(ck && ck->cookie.abort);
	}
	fz_always(ctx)
		fz_drop_device(ctx, dev);
	fz_catch(ctx)
		ok = 0;

	if (ok) {
		jintArray jpixels = (*env)->NewIntArray(env, patchW * patchH);
		jint *pixels = jpixels ? (*env)->GetIntArrayElements(env, jpixels, NULL) : NULL;

		if (pixels) {
			int stride = fz_pixmap_stride(ctx, pix);
			unsigned char *samples = fz_pixmap_samples(ctx, pix);
			int x, y;

			for (y = 0; y < patchH; y++) {
				unsigned char *s = samples + y * stride;
				for (x = 0; x < patchW; x++, s += 3)
					pixels[y * patchW + x] = (jint)(0xff000000u | s[0] << 16 | s[1] << 8 | s[2]);
			}
			(*env)->ReleaseIntArrayElements(env, jpixels, pixels, 0);
			jclass cls = (*env)->GetObjectClass(env, bitmap);
			jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
			if (setPixels)
				(*env)->CallVoidMethod(env, bitmap, setPixels, jpixels, 0, patchW, 0, 0, patchW, patchH);
		}
	}
	fz_drop_pixmap(ctx, pix);
}

JNIEXPORT jobjectArray JNICALL JNI_FN(searchPage)(JNIEnv *env, jobject thiz, jstring jtext)
{
	enum { MAX_HITS = 500 };
	globals *glo = get_globals(env, thiz);
	jclass rectClass = (*env)->FindClass(env, "android/graphics/RectF");
	jmethodID ctor;
	jobjectArray result;
	fz_quad hits[MAX_HITS];
	int marks[MAX_HITS];
	volatile int count = 0;
	int i;

	if (!rectClass)
		return NULL;
	ctor = (*env)->GetMethodID(env, rectClass, "<init>", "(FFFF)V");
	if (ctor && glo && glo->page) {
		const char *text = (*env)->GetStringUTFChars(env, jtext, NULL);
		fz_try(glo->ctx)
			count = fz_search_page(glo->ctx, glo->page, text, marks, hits, MAX_HITS);
		fz_catch(glo->ctx)
			count = 0;
		(*env)->ReleaseStringUTFChars(env, jtext, text);
	}
	result = ctor ? (*env)->NewObjectArray(env, count, rectClass, NULL) : NULL;
	for (i = 0; result && i < count; i++) {
		fz_rect r = fz_rect_from_quad(hits[i]);
		jobject rect = (*env)->NewObject(env, rectClass, ctor, r.x0 - glo->bounds.x0, r.y0 - glo->bounds.y0,
				r.x1 - glo->bounds.x0, r.y1 - glo->bounds.y0);
		if (!rect)
			break;
		(*env)->SetObjectArrayElement(env, result, i, rect);
		(*env)->DeleteLocalRef(env, rect);
	}
	return result;
}

JNIEXPORT jboolean JNICALL JNI_FN(isUnencryptedPDFInternal)(JNIEnv *env, jobject thiz)
{
	globals *glo = get_globals(env, thiz);
	volatile jboolean unencrypted = JNI_FALSE;

	if (!glo)
		return JNI_FALSE;
	fz_try(glo->ctx)
		unencrypted = pdf_specifics(glo->ctx, glo->doc) && !fz_needs_password(glo->ctx, glo->doc);
	fz_catch(glo->ctx)
		unencrypted = JNI_FALSE;
	return unencrypted;
}

JNIEXPORT jlong JNICALL JNI_FN(createCookie)(JNIEnv *env, jobject thiz)
{
	return (jlong)(intptr_t)calloc(1, sizeof(cookie));
}

JNIEXPORT void JNICALL JNI_FN(destroyCookie)(JNIEnv *env, jobject thiz, jlong cookiePtr)
{
	free((cookie *)(intptr_t)cookiePtr);
}

JNIEXPORT void JNICALL JNI_FN(abortCookie)(JNIEnv *env, jobject thiz, jlong cookiePtr)
{
	cookie *ck = (cookie *)(intptr_t)cookiePtr;

	if (ck)
		ck->cookie.abort = 1;
}

JNIEXPORT void JNICALL JNI_FN(destroying)(JNIEnv *env, jobject thiz)
{
	globals *glo = get_globals(env, thiz);

	if (!glo)
		return;
	fz_drop_page(glo->ctx, glo->page);
	fz_drop_document(glo->ctx, glo->doc);
	fz_drop_context(glo->ctx);
	free(glo);
}

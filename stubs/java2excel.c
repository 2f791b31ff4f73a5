/*
 * java2excel.c - stand-in for Microsoft Excel behind the analyser's Java2Excel class.
 *
 * The original libJava2Excel was a Windows DLL that drove Excel through OLE automation
 * (CoCreateInstance of Excel.Application, then IDispatch calls for Visible, Workbooks.Add,
 * ActiveSheet cells, column widths and alignment).  Excel can't be had here, so this
 * library implements the same natives over an in-memory model:
 *
 *   - "OLE" is a flag; createInstance/queryDispatchInterface hand out an application
 *     handle (a positive int; 0 is the null handle).
 *   - an application holds workbooks of one worksheet each; addWorkbook adds one and makes
 *     it the active workbook that setCell, setColumnWidth and the alignment calls act on.
 *   - a cell keeps the text exactly as the caller passes it (the analyser formats its
 *     numbers itself, so no number ever reaches this library).  The grid grows as needed, up
 *     to Excel's 1048576 rows x 16384 columns.  Column widths and alignments are checked
 *     and ignored.
 *
 * Output: the workbooks of an application that was made visible are written as BookN.csv
 * in the current directory (N = 1, 2, ... in the order files are first written in this
 * process) and each written path is printed on stdout, one line.  Since the analyser makes
 * Excel visible *before* it adds and fills the workbook, a workbook is (re)written whenever
 * it has changed since its last write and one of these happens: setVisible, release of the
 * application (freeDispatchInterface / freeInstance), unitializeOle, or process exit.
 * A workbook of an application that was never made visible is discarded, as in Excel.
 *
 * CSV: UTF-8, "\n" line ends, one line per row from row 1 to the last row with a non-empty
 * cell, and in each row the cells from column 1 to its last non-empty column, separated by
 * commas.  A cell holding a comma, quote, CR or LF is put in quotes, its quotes doubled.
 */
#include <jni.h>
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_ROWS 1048576
#define MAX_COLS 16384

typedef struct { char **cell; int cap; } Row;                   /* cell[c-1]; NULL = empty */
typedef struct { Row *row; int cap, number, dirty; } Book;      /* number: N of BookN.csv, 0 = none yet */
typedef struct { Book **book; int count, cap, visible, unknown, dispatch; } App;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int ole_initialized, exit_hooked, books_written;
static App **apps;                                              /* handle h is apps[h-1] */
static int app_count, app_cap;

/* array p of *cap elements of size bytes, enlarged (zero-filled) to hold need; NULL if out of memory */
static void *grow(void *p, int *cap, int need, size_t size)
{
    if (need <= *cap)
        return p;
    int n = *cap ? *cap : 16;
    while (n < need)
        n *= 2;
    char *q = realloc(p, (size_t)n * size);
    if (q) {
        memset(q + (size_t)*cap * size, 0, (size_t)(n - *cap) * size);
        *cap = n;
    }
    return q;
}

static App *app(jint h) { return h > 0 && h <= app_count ? apps[h - 1] : NULL; }

static Book *active_book(jint h)
{
    App *a = app(h);
    return a && a->dispatch && a->count ? a->book[a->count - 1] : NULL;
}

static int last_col(const Row *r)
{
    int n = r->cap;
    while (n > 0 && !r->cell[n - 1])
        n--;
    return n;
}

static void put_cell(FILE *f, const char *s)
{
    if (!strpbrk(s, ",\"\r\n")) {
        fputs(s, f);
        return;
    }
    fputc('"', f);
    for (; *s; s++) {
        if (*s == '"')
            fputc('"', f);
        fputc(*s, f);
    }
    fputc('"', f);
}

static int write_book(Book *b)
{
    char name[32], cwd[PATH_MAX];
    if (!b->dirty)
        return 1;
    if (!b->number)
        b->number = ++books_written;
    snprintf(name, sizeof name, "Book%d.csv", b->number);
    FILE *f = fopen(name, "w");
    if (!f) {
        perror(name);
        return 0;
    }
    int rows = 0;
    for (int r = 0; r < b->cap; r++)
        if (last_col(&b->row[r]))
            rows = r + 1;
    for (int r = 0; r < rows; r++) {
        Row *row = &b->row[r];
        for (int c = 0, n = last_col(row); c < n; c++) {
            if (c)
                fputc(',', f);
            if (row->cell[c])
                put_cell(f, row->cell[c]);
        }
        fputc('\n', f);
    }
    int ok = !ferror(f);
    if (fclose(f) != 0 || !ok) {
        perror(name);
        return 0;
    }
    b->dirty = 0;
    printf("%s/%s\n", getcwd(cwd, sizeof cwd) ? cwd : ".", name);
    fflush(stdout);
    return 1;
}

static int flush_app(App *a)
{
    int ok = 1;
    for (int i = 0; a->visible && i < a->count; i++)
        ok &= write_book(a->book[i]);
    return ok;
}

static void flush_all(void)
{
    for (int i = 0; i < app_count; i++)
        if (apps[i])
            flush_app(apps[i]);
}

static void at_exit(void)
{
    pthread_mutex_lock(&lock);
    flush_all();
    pthread_mutex_unlock(&lock);
}

/* drop one interface of application h; write its workbooks and free it once both are gone */
static void release(jint h, int dispatch)
{
    App *a = app(h);
    if (!a)
        return;
    if (dispatch)
        a->dispatch = 0;
    else
        a->unknown = 0;
    flush_app(a);
    if (a->unknown || a->dispatch)
        return;
    for (int i = 0; i < a->count; i++) {
        Book *b = a->book[i];
        for (int r = 0; r < b->cap; r++) {
            for (int c = 0; c < b->row[r].cap; c++)
                free(b->row[r].cell[c]);
            free(b->row[r].cell);
        }
        free(b->row);
        free(b);
    }
    free(a->book);
    free(a);
    apps[h - 1] = NULL;
}

/* Java string -> malloc'ed UTF-8 (NULL for a null or empty string, or out of memory) */
static char *utf8(JNIEnv *env, jstring s)
{
    jsize n = s ? (*env)->GetStringLength(env, s) : 0;
    if (n == 0)
        return NULL;
    const jchar *u = (*env)->GetStringChars(env, s, NULL);
    unsigned char *out = u ? malloc((size_t)n * 3 + 1) : NULL, *p = out;
    for (jsize i = 0; out && i < n; i++) {
        unsigned c = u[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000)
            c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
        else if (c >= 0xD800 && c < 0xE000)
            c = 0xFFFD;                                         /* lone surrogate */
        if (c == 0)
            continue;                                           /* C strings can't hold NUL */
        if (c < 0x80)
            *p++ = c;
        else if (c < 0x800)
            *p++ = 0xC0 | c >> 6, *p++ = 0x80 | (c & 0x3F);
        else if (c < 0x10000)
            *p++ = 0xE0 | c >> 12, *p++ = 0x80 | (c >> 6 & 0x3F), *p++ = 0x80 | (c & 0x3F);
        else
            *p++ = 0xF0 | c >> 18, *p++ = 0x80 | (c >> 12 & 0x3F),
            *p++ = 0x80 | (c >> 6 & 0x3F), *p++ = 0x80 | (c & 0x3F);
    }
    if (out)
        *p = 0;
    if (u)
        (*env)->ReleaseStringChars(env, s, u);
    return (char *)out;
}

static int col_ok(jint col) { return col >= 1 && col <= MAX_COLS; }
static int row_ok(jint row) { return row >= 1 && row <= MAX_ROWS; }
static int align_ok(jint a) { return a >= 2 && a <= 4; }        /* LEFT, CENTER, RIGHT */

/* ---- ole control ---- */

JNIEXPORT jboolean JNICALL Java_Java2Excel_initializeOle(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    if (!exit_hooked)
        exit_hooked = atexit(at_exit) == 0;
    ole_initialized = 1;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_Java2Excel_unitializeOle(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    ole_initialized = 0;
    flush_all();
    pthread_mutex_unlock(&lock);
}

/* ---- application ---- */

JNIEXPORT jint JNICALL Java_Java2Excel_createInstance(JNIEnv *env, jobject self)
{
    jint h = 0;
    pthread_mutex_lock(&lock);
    App **t = ole_initialized && app_count < INT_MAX / 2 ? grow(apps, &app_cap, app_count + 1, sizeof *apps) : NULL;
    App *a = t ? calloc(1, sizeof *a) : NULL;
    if (t)
        apps = t;
    if (a) {
        a->unknown = 1;
        apps[app_count++] = a;
        h = app_count;
    }
    pthread_mutex_unlock(&lock);
    return h;
}

JNIEXPORT void JNICALL Java_Java2Excel_freeInstance(JNIEnv *env, jobject self, jint h)
{
    pthread_mutex_lock(&lock);
    release(h, 0);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_Java2Excel_queryDispatchInterface(JNIEnv *env, jobject self, jint h)
{
    pthread_mutex_lock(&lock);
    App *a = app(h);
    if (a && a->unknown)
        a->dispatch = 1;
    else
        h = 0;
    pthread_mutex_unlock(&lock);
    return h;
}

JNIEXPORT void JNICALL Java_Java2Excel_freeDispatchInterface(JNIEnv *env, jobject self, jint h)
{
    pthread_mutex_lock(&lock);
    release(h, 1);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_Java2Excel_setVisible(JNIEnv *env, jobject self, jint h)
{
    int ok = 0;
    pthread_mutex_lock(&lock);
    App *a = app(h);
    if (a && a->dispatch) {
        a->visible = 1;
        ok = flush_app(a);
    }
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---- workbooks ---- */

JNIEXPORT jboolean JNICALL Java_Java2Excel_addWorkbook(JNIEnv *env, jobject self, jint h)
{
    int ok = 0;
    pthread_mutex_lock(&lock);
    App *a = app(h);
    Book **t = a && a->dispatch ? grow(a->book, &a->cap, a->count + 1, sizeof *a->book) : NULL;
    Book *b = t ? calloc(1, sizeof *b) : NULL;
    if (t)
        a->book = t;
    if (b) {
        b->dirty = 1;                                           /* a new, empty workbook is shown too */
        a->book[a->count++] = b;
        ok = 1;
    }
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---- other ---- */

JNIEXPORT jboolean JNICALL Java_Java2Excel_isNull(JNIEnv *env, jobject self, jint h)
{
    pthread_mutex_lock(&lock);
    int null = app(h) == NULL;
    pthread_mutex_unlock(&lock);
    return null ? JNI_TRUE : JNI_FALSE;
}

/* ---- cells ---- */

JNIEXPORT jboolean JNICALL Java_Java2Excel_setCell(JNIEnv *env, jobject self, jint h, jint col, jint row, jstring text)
{
    char *s = utf8(env, text);
    if (!s && text && (*env)->GetStringLength(env, text) > 0)
        return JNI_FALSE;                                       /* out of memory */
    if (s && !*s)
        free(s), s = NULL;                                      /* the text was only NULs */
    int ok = 0;
    pthread_mutex_lock(&lock);
    Book *b = active_book(h);
    Row *rows = b && col_ok(col) && row_ok(row) ? grow(b->row, &b->cap, row, sizeof *b->row) : NULL;
    if (rows) {
        Row *r = &(b->row = rows)[row - 1];
        char **cells = grow(r->cell, &r->cap, col, sizeof *r->cell);
        if (cells) {
            r->cell = cells;
            free(r->cell[col - 1]);
            r->cell[col - 1] = s;                               /* NULL (empty text) clears the cell */
            s = NULL;
            b->dirty = ok = 1;
        }
    }
    pthread_mutex_unlock(&lock);
    free(s);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_Java2Excel_setColumnWidth(JNIEnv *env, jobject self, jint h, jint col, jint width)
{
    pthread_mutex_lock(&lock);
    int ok = active_book(h) && col_ok(col) && width >= 0 && width <= 255;
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---- formatting (accepted, not kept) ---- */

JNIEXPORT jboolean JNICALL Java_Java2Excel_setColumnAlignment(JNIEnv *env, jobject self, jint h, jint col, jint align)
{
    pthread_mutex_lock(&lock);
    int ok = active_book(h) && col_ok(col) && align_ok(align);
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_Java2Excel_setCellAlignment(JNIEnv *env, jobject self, jint h, jint col, jint row, jint align)
{
    pthread_mutex_lock(&lock);
    int ok = active_book(h) && col_ok(col) && row_ok(row) && align_ok(align);
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

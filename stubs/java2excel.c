/*
 * java2excel.c - stand-in for Microsoft Excel behind the analyser's Java2Excel class.
 *
 * The original libJava2Excel was a Windows DLL that drove Excel through OLE automation
 * (CoCreateInstance of Excel.Application, then IDispatch calls for Visible, Workbooks.Add,
 * ActiveSheet cells, column widths and alignment).  Excel can't be had here, so this
 * library implements the natives the analyser's export calls over one application in memory:
 * its workbooks keep each cell's text as the caller passes it (the analyser formats its
 * numbers itself); column widths and alignments are accepted and ignored.
 *
 * Output: the workbooks of an application that was made visible are written as BookN.csv
 * in the current directory (N = 1, 2, ... in the order they are first written in this
 * process) and each written path is printed on stdout, one line.  Since the analyser makes
 * Excel visible *before* it adds and fills the workbook, they are written again when the
 * application is released (freeDispatchInterface).
 *
 * CSV: UTF-8, "\n" line ends, one line per row from row 1 to the last row with a cell,
 * and in each row the cells from column 1 to its last cell, separated by commas.
 * A cell holding a comma, quote, CR or LF is put in quotes, its quotes doubled.
 */
#include <jni.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct { char **cell; int cols; } Row;                  /* cell[c-1]; NULL = empty */
typedef struct { Row *row; int rows, number; } Book;            /* number: N of BookN.csv, 0 = none yet */

static Book *books;                                             /* the application's workbooks, the last one active */
static int book_count, visible, books_written;

/* array p of *n elements of size bytes, enlarged (zero-filled) to hold need */
static void *grow(void *p, int *n, int need, size_t size)
{
    if (need > *n) {
        p = realloc(p, need * size);
        memset((char *)p + *n * size, 0, (need - *n) * size);
        *n = need;
    }
    return p;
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

static int last_col(const Row *r)
{
    int n = r->cols;
    while (n > 0 && !r->cell[n - 1])
        n--;
    return n;
}

static void write_books(void)
{
    char name[32], cwd[PATH_MAX];
    for (int i = 0; visible && i < book_count; i++) {
        Book *b = &books[i];
        if (!b->number)
            b->number = ++books_written;
        snprintf(name, sizeof name, "Book%d.csv", b->number);
        FILE *f = fopen(name, "w");
        if (!f) {
            perror(name);
            continue;
        }
        int rows = b->rows;
        while (rows > 0 && !last_col(&b->row[rows - 1]))
            rows--;
        for (int r = 0; r < rows; r++) {
            for (int c = 0, n = last_col(&b->row[r]); c < n; c++) {
                if (c)
                    fputc(',', f);
                if (b->row[r].cell[c])
                    put_cell(f, b->row[r].cell[c]);
            }
            fputc('\n', f);
        }
        fclose(f);
        printf("%s/%s\n", getcwd(cwd, sizeof cwd) ? cwd : ".", name);
        fflush(stdout);
    }
}

/* ---- ole control ---- */

JNIEXPORT jboolean JNICALL Java_Java2Excel_initializeOle(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_Java2Excel_unitializeOle(JNIEnv *env, jclass cls)
{
}

/* ---- application: handle 1, 0 is the null handle ---- */

JNIEXPORT jint JNICALL Java_Java2Excel_createInstance(JNIEnv *env, jobject self)
{
    visible = 0;
    return 1;
}

JNIEXPORT void JNICALL Java_Java2Excel_freeInstance(JNIEnv *env, jobject self, jint h)
{
}

JNIEXPORT jint JNICALL Java_Java2Excel_queryDispatchInterface(JNIEnv *env, jobject self, jint h)
{
    return h;
}

JNIEXPORT void JNICALL Java_Java2Excel_freeDispatchInterface(JNIEnv *env, jobject self, jint h)
{
    write_books();
    for (int i = 0; i < book_count; i++) {
        for (int r = 0; r < books[i].rows; r++) {
            for (int c = 0; c < books[i].row[r].cols; c++)
                free(books[i].row[r].cell[c]);
            free(books[i].row[r].cell);
        }
        free(books[i].row);
    }
    free(books);
    books = NULL;
    book_count = visible = 0;
}

JNIEXPORT jboolean JNICALL Java_Java2Excel_setVisible(JNIEnv *env, jobject self, jint h)
{
    visible = 1;
    write_books();
    return JNI_TRUE;
}

/* ---- workbooks ---- */

JNIEXPORT jboolean JNICALL Java_Java2Excel_addWorkbook(JNIEnv *env, jobject self, jint h)
{
    books = grow(books, &book_count, book_count + 1, sizeof *books);
    return JNI_TRUE;
}

/* ---- other ---- */

JNIEXPORT jboolean JNICALL Java_Java2Excel_isNull(JNIEnv *env, jobject self, jint h)
{
    return h == 0;
}

/* ---- cells ---- */

JNIEXPORT jboolean JNICALL Java_Java2Excel_setCell(JNIEnv *env, jobject self, jint h, jint col, jint row, jstring text)
{
    if (!book_count || col < 1 || row < 1)
        return JNI_FALSE;
    Book *b = &books[book_count - 1];
    b->row = grow(b->row, &b->rows, row, sizeof *b->row);
    Row *r = &b->row[row - 1];
    r->cell = grow(r->cell, &r->cols, col, sizeof *r->cell);
    free(r->cell[col - 1]);
    r->cell[col - 1] = NULL;                                    /* null or empty text clears the cell */
    if (text) {
        const char *s = (*env)->GetStringUTFChars(env, text, NULL);
        r->cell[col - 1] = *s ? strdup(s) : NULL;
        (*env)->ReleaseStringUTFChars(env, text, s);
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_Java2Excel_setColumnWidth(JNIEnv *env, jobject self, jint h, jint col, jint width)
{
    return JNI_TRUE;
}

/* ---- formatting (accepted, not kept) ---- */

JNIEXPORT jboolean JNICALL Java_Java2Excel_setCellAlignment(JNIEnv *env, jobject self, jint h, jint col, jint row, jint align)
{
    return JNI_TRUE;
}

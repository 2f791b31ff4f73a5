/*
 * vibranusb.c - a simulated Vibran 3.1 vibration analyser on USB.
 *
 * No real device exists here.  This small library is loaded with LD_PRELOAD
 * under Debian's libusb-java (libusbJava.so) and takes the place of
 * libusb-0.1: it defines the usb_* functions the programs reach through
 * libusbJava.so (the others still resolve to the real libusb-0.1) and
 * presents one bus with one device (vendor 0x3EB, product 0x301, one
 * configuration, one interface, bulk endpoints 0x82 in / 0x01 out, 64-byte
 * packets).  The device answers the Vibran 3.1 commands that
 * the analyser (USBHandler, ReadDialog, ReadScreenshotDialog) and the objects
 * editor (WriteDialog, ReadDialog) send, as product id 1, version 1024, model 1.
 *
 * Everything it reports is computed here: the stored signals are synthesised
 * (sines, damped sines) and the spectra and RMS values are worked out from
 * them with an FFT, scaled like the analyser's own Data.calculateSpectrum.
 * State (object-name table, measurement memory) lives in memory only.
 */
#include <usb.h>
#include <errno.h>
#include <math.h>
#include <stdio.h>
#include <string.h>

#define PI      3.14159265358979323846
#define EP_IN   0x82
#define EP_OUT  0x01

#define SPEC_SIZE 97989          /* spectrum cell image */
#define DECR_SIZE 32416          /* decrement cell image */
#define DECR_DOTS 2048
#define REG_DOTS  4096           /* registrator samples per channel */
#define REG_SIZE  (REG_DOTS * 12)
#define NSPEC 3                  /* cells the memory holds of each kind */
#define NDECR 2
#define NREG  3

/* ------------------------------------------------------------------ */
/* The USB tree libusb-java walks (bus -> device -> config -> ...)     */
/* ------------------------------------------------------------------ */

static struct usb_endpoint_descriptor eps[2] = {
    { USB_DT_ENDPOINT_SIZE, USB_DT_ENDPOINT, EP_IN,  USB_ENDPOINT_TYPE_BULK, 64, 0, 0, 0, NULL, 0 },
    { USB_DT_ENDPOINT_SIZE, USB_DT_ENDPOINT, EP_OUT, USB_ENDPOINT_TYPE_BULK, 64, 0, 0, 0, NULL, 0 },
};
static struct usb_interface_descriptor alt = {
    USB_DT_INTERFACE_SIZE, USB_DT_INTERFACE, 0, 0, 2, 0xFF, 0, 0, 0, eps, NULL, 0
};
static struct usb_interface iface = { &alt, 1 };
static struct usb_config_descriptor cfg = {
    USB_DT_CONFIG_SIZE, USB_DT_CONFIG, 9 + 9 + 7 + 7, 1, 1, 0, 0x80, 50, &iface, NULL, 0
};
static struct usb_device vdev;
static struct usb_bus vbus;
struct usb_bus *usb_busses;

struct usb_dev_handle { struct usb_device *dev; int claimed; };
static struct usb_dev_handle vhandle;

static char errbuf[64] = "no error";

/* fail: remember a message for usb_strerror and return the error code */
static int fail(int code, const char *msg)
{
    snprintf(errbuf, sizeof errbuf, "%s", msg);
    return code;
}

/* ------------------------------------------------------------------ */
/* Device memory and the pending reply                                 */
/* ------------------------------------------------------------------ */

static uint8_t names[640];                 /* 20 objects x 2 languages x 16 */
static uint8_t spec[NSPEC][SPEC_SIZE], decr[NDECR][DECR_SIZE], regs[NREG][REG_SIZE], regmeta[NREG][20];
static uint8_t small[16], row[640];
static const uint8_t *rep;                 /* reply being read out */
static int rep_len, rep_pos;

/* date: second, minute, hour, day, month, year-2000 [, cell number u16];
   cell c of each kind is an hour after cell c-1, numbered c+1 */
static uint8_t date_spec[NSPEC][8], date_decr[NDECR][8], date_reg[NREG][6];

static void put16(uint8_t *p, int v) { p[0] = v; p[1] = v >> 8; }
static void put32(uint8_t *p, int v) { put16(p, v); put16(p + 2, v >> 16); }
static void putf(uint8_t *p, float f) { uint32_t u; memcpy(&u, &f, 4); put32(p, (int)u); }

/* arg: little-endian int32 parameter at offset off of a command (0 if absent) */
static int arg(const uint8_t *b, int len, int off)
{
    return off + 4 <= len ? (int)(b[off] | b[off + 1] << 8 | b[off + 2] << 16 | (uint32_t)b[off + 3] << 24) : 0;
}

/* ------------------------------------------------------------------ */
/* Signal processing                                                   */
/* ------------------------------------------------------------------ */

/* fft: in-place iterative radix-2 complex FFT, n a power of two */
static void fft(double *re, double *im, int n)
{
    for (int i = 1, j = 0; i < n; i++) {
        int b = n >> 1;
        for (; j & b; b >>= 1) j ^= b;
        j |= b;
        if (i < j) { double t = re[i]; re[i] = re[j]; re[j] = t; t = im[i]; im[i] = im[j]; im[j] = t; }
    }
    for (int len = 2; len <= n; len <<= 1)
        for (int i = 0; i < n; i += len)
            for (int k = 0; k < len / 2; k++) {
                double wr = cos(-2 * PI * k / len), wi = sin(-2 * PI * k / len);
                int p = i + k, q = p + len / 2;
                double tr = re[q] * wr - im[q] * wi, ti = re[q] * wi + im[q] * wr;
                re[q] = re[p] - tr; im[q] = im[p] - ti;
                re[p] += tr;        im[p] += ti;
            }
}

/* amp_spectrum: one-sided amplitude spectrum out[k] = 2|X_k| (k < n/2) of the
   n samples x[0], x[step], ... weighted by window wtype (0 boxcar, 1 Blackman,
   2 Hann) normalised to sum 1, exactly as Fft.fft: a sine of amplitude A on a
   bin reads A there.  Returns the window's equivalent noise bandwidth in bins. */
static double amp_spectrum(const short *x, int step, int n, int wtype, double *out)
{
    static double re[2048], im[2048], w[2048];
    double sw = 0, sw2 = 0;
    for (int i = 0; i < n; i++) {
        double c = cos(2 * PI * i / n);
        w[i] = wtype == 1 ? 0.42 - 0.5 * c + 0.08 * cos(4 * PI * i / n) : wtype == 2 ? 0.5 - 0.5 * c : 1;
        sw += w[i]; sw2 += w[i] * w[i];
    }
    for (int i = 0; i < n; i++) { re[i] = w[i] / sw * x[i * step]; im[i] = 0; }
    fft(re, im, n);
    for (int k = 0; k < n / 2; k++) out[k] = 2 * hypot(re[k], im[k]);
    return n * sw2 / (sw * sw);
}

/* nchan: number of active channels in a channel mask */
static int nchan(int mask) { return !!(mask & 1) + !!(mask & 2) + !!(mask & 4) + !!(mask & 8); }

/* sig_pos: where channel j's signal starts in a cell image; base[] are the
   four-channel positions, one channel uses base[1], two use base[0]/base[2] */
static int sig_pos(const int base[4], int mask, int j)
{
    int n = nchan(mask);
    if (n == 1) return base[1];
    if (n == 2) return (mask & (0xF << (j + 1)) & 0xF) ? base[0] : base[2];
    return base[j];
}

/* store_signal: write n i16 samples little-endian at p */
static void store_signal(uint8_t *p, const short *s, int n)
{
    for (int i = 0; i < n; i++) put16(p + 2 * i, s[i]);
}

/* set_date: date d of cell c at base hour h (second s, minute m, 14.05.24);
   the 8-byte form carries the cell number c+1 */
static void set_date(uint8_t *d, int n, int s, int m, int h, int c)
{
    uint8_t v[8] = { s, m, h + c, 14, 5, 24, c + 1, 0 };
    memcpy(d, v, n);
}

/* build_spectrum_cell: spectrum cell c.  Channel j a sine of
   10(j+1) Hz and 1000(j+1) counts, K 0.001(c+1); cell 0 velocity, Hann,
   average, four channels, 40 s, 200 lines (object 0); cell 1 displacement,
   boxcar, maximum, channels 1 and 3 only (so sampled at 512 Hz), 8 s (object
   1); cell 2 velocity, Blackman, average, four channels, 20 s, 400 lines
   (object 2).  The spectrum is the average (or maximum) of 50%-overlapped
   windowed FFTs as Data.calculateSpectrum does; vrms and srms are the RMS of
   velocity and displacement summed over the lines, corrected for the
   window's noise bandwidth so they equal the signal's true RMS values. */
static void build_spectrum_cell(int c)
{
    static const int base[4] = { 16069, 36549, 57029, 77509 };
    static const int periods[NSPEC] = { 400, 80, 200 };
    uint8_t *cell = spec[c];
    const int mask = c == 1 ? 0x05 : 0x0F, range = 0, period = periods[c], code = c == 2 ? 2 : 1;
    const int lines = 200 * code, wtype = (2 + c) % 3, stype = c == 1, mparam = c != 1;
    const float K = 0.001f * (c + 1);
    int q = nchan(mask) > 2 ? 1 : 2, dots = period / 10 * 256 * q;
    int n = 512 * lines / 200, steps = dots / q / (n / 2) - 1;
    double fline = 100.0 / lines, one[1024], avg[1024];
    static short s[30720];

    set_date(date_spec[c], 8, 15, 30, 9, c);
    put16(cell + 5, c + 1);
    cell[10] = c;                        /* object index */
    cell[11] = mparam;
    cell[12] = range;
    put16(cell + 13, period);
    put16(cell + 15, dots);
    cell[17] = wtype;
    cell[18] = stype;
    cell[19] = mask;
    cell[36] = code;
    for (int j = 0; j < 4; j++) {
        if (!(mask >> j & 1)) continue;
        double f = 10.0 * (j + 1), a = 1000.0 * (j + 1), enbw = 1, v2 = 0, s2 = 0;
        for (int i = 0; i < dots; i++) s[i] = (short)lrint(a * sin(2 * PI * f * i / (256.0 * q)));
        store_signal(cell + sig_pos(base, mask, j), s, dots);
        memset(avg, 0, sizeof avg);
        for (int k = 0; k < steps; k++) {
            enbw = amp_spectrum(s + q * k * n / 2, q, n, wtype, one);
            for (int i = 0; i < n / 2; i++) avg[i] = stype ? fmax(avg[i], one[i]) : avg[i] + one[i] / steps;
        }
        for (int m = 0; m < lines; m++) {
            double amp = K * avg[m + 1], fm = (m + 1) * fline;
            putf(cell + 69 + 4 * (1000 * j + m), (float)(mparam ? amp : amp / (2 * PI * fm)));
            v2 += amp * amp;
            s2 += pow(amp / (2 * PI * fm), 2);
        }
        putf(cell + 20 + 4 * j, K);
        putf(cell + 37 + 4 * (3 - j), (float)sqrt(v2 / 2 / enbw));
        putf(cell + 53 + 4 * (3 - j), (float)sqrt(s2 / 2 / enbw));
    }
}

/* build_decrement_cell: decrement cell c, range c (cell 0: 100 s,
   2048 samples at 20.48 Hz; cell 1: 10 s at 204.8 Hz), two channels (cell 0:
   1 and 2, object 1; cell 1: 3 and 4, object 2), each a decaying resonance
   a e^(-st) sin(2 pi f t): f 2.0 / 3.5 Hz, s 0.10 / 0.15 1/s (both times 10
   in range 1), a 12000 counts, K 0.001.  Its 1000 lines (0.01 Hz apart in
   range 0) are the boxcar FFT of the signal. */
static void build_decrement_cell(int c)
{
    static const int base[4] = { 16036, 20132, 24228, 28324 };
    static const double f0[2] = { 2.0, 3.5 }, sg[2] = { 0.10, 0.15 };
    uint8_t *cell = decr[c];
    const int mask = 0x03 << 2 * c, j0 = 2 * c;
    const float K = 0.001f;
    const double fs = 20.48;
    static short s[DECR_DOTS];
    static double amp[DECR_DOTS / 2];

    set_date(date_decr[c], 8, 30, 45, 10, c);
    put16(cell + 5, c + 1);
    cell[10] = c + 1;                    /* object index */
    cell[13] = c;                        /* range */
    cell[15] = mask;
    for (int j = 0; j < 2; j++) {
        for (int i = 0; i < DECR_DOTS; i++)
            s[i] = (short)lrint(12000.0 * exp(-sg[j] * i / fs) * sin(2 * PI * f0[j] * i / fs));
        store_signal(cell + sig_pos(base, mask, j0 + j), s, DECR_DOTS);
        amp_spectrum(s, 1, DECR_DOTS, 0, amp);
        putf(cell + 16 + 4 * (j0 + j), K);
        for (int m = 0; m < 1000; m++) putf(cell + 32 + 4 * (1000 * (j0 + j) + m), (float)(K * amp[m + 1]));
    }
}

/* build_registrator: registrator record r.  Range 0 (256 Hz), 4096
   dots; channel j a sine of 8*2^j Hz (8, 16, 32, 64 Hz), 3000 counts, K
   (j+1)*0.001.  Record 0 has all four channels (object 2), record 1 channels
   2 and 3 only (object 3; the others send zeros), record 2 all four and is a
   decrement record (object 4).  Samples go out as 24-bit values, high byte
   first (the analyser keeps the top 16 bits), wire slot c carrying channel 3-c. */
static void build_registrator(int r)
{
    uint8_t *meta = regmeta[r];
    const int mask = r == 1 ? 0x06 : 0x0F;

    set_date(date_reg[r], 6, 45, 15, 11, r);
    meta[0] = 0;                         /* range */
    meta[1] = r + 2;                     /* object index */
    for (int j = 0; j < 4; j++) putf(meta + 2 + 4 * j, 0.001f * (j + 1));
    meta[18] = r == 2;                   /* decrement record */
    meta[19] = mask;                     /* channel mask */
    for (int i = 0; i < REG_DOTS; i++)
        for (int c = 0; c < 4; c++) {
            int ch = 3 - c;
            uint32_t v = mask >> ch & 1 ? (uint32_t)lrint(3000.0 * 256 * sin(2 * PI * (8 << ch) * i / 256.0)) : 0;
            uint8_t *p = regs[r] + 12 * i + 3 * c;
            p[0] = v >> 16; p[1] = v >> 8; p[2] = v;
        }
}

/* screen_row: row r of the 320x240 screen, RGB565 little-endian: eight colour
   bars over a grey ramp crossed by a red sine, inside a white frame
   (with a black line inside it so it shows against the white bar) */
static void screen_row(int r)
{
    static const uint16_t bars[8] = { 0xFFFF, 0xFFE0, 0x07FF, 0x07E0, 0xF81F, 0xF800, 0x001F, 0x0000 };
    for (int x = 0; x < 320; x++) {
        int g = x * 255 / 319, c;
        if (r < 2 || r > 237 || x < 2 || x > 317) c = 0xFFFF;
        else if (r < 4 || r > 235 || x < 4 || x > 315) c = 0x0000;
        else if (r < 160) c = bars[x / 40];
        else if (abs(r - (int)lrint(200 - 30 * sin(2 * PI * x / 160))) <= 1) c = 0xF800;
        else c = (g >> 3) << 11 | (g >> 2) << 5 | g >> 3;
        put16(row + 2 * x, c);
    }
}

/* device_init: fill the USB tree and the device memory (once) */
static void device_init(void)
{
    static int done;
    if (done) return;
    done = 1;
    struct usb_device_descriptor d = { USB_DT_DEVICE_SIZE, USB_DT_DEVICE, 0x0110, 0, 0, 0, 64,
                                       0x03EB, 0x0301, 0x0100, 1, 2, 3, 1 };
    vdev.descriptor = d;
    strcpy(vdev.filename, "001");
    vdev.bus = &vbus;
    vdev.config = &cfg;
    vdev.devnum = 1;
    strcpy(vbus.dirname, "001");
    vbus.devices = &vdev;
    vbus.location = 1;
    vbus.root_dev = &vdev;
    memset(names, 0xFF, sizeof names);
    for (int c = 0; c < NSPEC; c++) build_spectrum_cell(c);
    for (int c = 0; c < NDECR; c++) build_decrement_cell(c);
    for (int r = 0; r < NREG; r++) build_registrator(r);
}

/* ------------------------------------------------------------------ */
/* Command interpreter: one bulk write = one command                   */
/* ------------------------------------------------------------------ */

/* reply: make p[0..n) the answer the next bulk reads return */
static void reply(const void *p, int n) { rep = p; rep_len = n; rep_pos = 0; }
static void reply_int(int v) { put32(small, v); reply(small, 4); }
static void reply_byte(int v) { small[0] = v; reply(small, 1); }

/* command: interpret one command; unknown or malformed ones get no reply */
static void command(const uint8_t *b, int len)
{
    static const int soff[10] = { 0, 0, 12069, 26309, 36549, 46789, 57029, 67269, 77509, 87749 };
    static const int slen[10] = { 0, 0x2F25, 0x37A0, 0x2800, 0x2800, 0x2800, 0x2800, 0x2800, 0x2800, 0x2800 };
    int a1 = arg(b, len, 1), stage = len > 5 ? b[5] : 0;

    reply(NULL, 0);
    switch (b[0]) {
    case 0x00: reply_byte(0); break;                              /* reset bulk */
    case 0x01: put16(small, 1); put16(small + 2, 1024); put16(small + 4, 1); reply(small, 6); break;
    case 0x03: reply_byte(16); break;                             /* object-name length */
    case 0x04:                                                    /* op, lang, idx */
        if (len >= 3 && b[1] < 2 && b[2] < 20) reply(names + 16 * (2 * b[2] + b[1]), 16);
        break;
    case 0x05: {                                                  /* op, L+2, lang, idx, text */
        int l = b[1] - 2;
        if (len < 5 || l < 1 || l > 16 || b[2] > 1 || b[3] >= 20 || len < 4 + l) break;
        uint8_t *slot = names + 16 * (2 * b[3] + b[2]);
        memset(slot, b[4] == 0xFF ? 0xFF : ' ', 16);
        if (b[4] != 0xFF) memcpy(slot, b + 4, l);
        reply_byte(2);
        break;
    }
    case 0x15: if (a1 >= 0 && a1 < NSPEC && stage >= 1 && stage <= 9) reply(spec[a1] + soff[stage], slen[stage]); break;
    case 0x16: break;                                             /* abort: no reply */
    case 0x17: reply_int(NSPEC); break;                           /* cell counts */
    case 0x18: reply_int(NDECR); break;
    case 0x1A: reply_int(NREG); break;
    case 0x19:
        if (a1 < 0 || a1 >= NDECR) break;
        if (stage == 1) reply(decr[a1], 0x2F00);
        if (stage == 3) reply(decr[a1] + 12032, 0x3FA0);
        if (stage == 4) reply(decr[a1] + 28320, 0x1000);
        break;
    case 0x1B: reply_int(NREG * REG_SIZE); break;
    case 0x1C: if (a1 >= 0 && a1 < NREG) reply(date_reg[a1], 6); break;
    case 0x1D: if (a1 >= 0 && a1 < NREG) reply(regmeta[a1], 20); break;
    case 0x1E: if (a1 >= 0 && a1 < NREG) reply_int(REG_DOTS); break;
    case 0x1F: {                                                  /* op, cell, total bytes */
        int n = arg(b, len, 5);
        if (a1 >= 0 && a1 < NREG) reply(regs[a1], n > 0 && n < REG_SIZE ? n : REG_SIZE);
        break;
    }
    case 0x23: reply(names, 640); break;                          /* object table */
    case 0x21: if (a1 >= 0 && a1 < NSPEC) reply(date_spec[a1], 8); break;
    case 0x22: if (a1 >= 0 && a1 < NDECR) reply(date_decr[a1], 8); break;
    case 0x28: if (a1 >= 0 && a1 < 240) { screen_row(a1); reply(row, 640); } break;
    case 0x29: reply_byte(0); break;                              /* flash unchanged */
    }
}

/* ------------------------------------------------------------------ */
/* libusb-0.1 API                                                      */
/* ------------------------------------------------------------------ */

void usb_init(void) { device_init(); }
char *usb_strerror(void) { return errbuf; }
struct usb_bus *usb_get_busses(void) { return usb_busses; }

/* usb_find_busses / usb_find_devices: report one change on the first call */
int usb_find_busses(void)
{
    device_init();
    int changed = usb_busses == NULL;
    usb_busses = &vbus;
    return changed;
}
int usb_find_devices(void)
{
    static int found;
    device_init();
    return found++ ? 0 : 1;
}

usb_dev_handle *usb_open(struct usb_device *dev)
{
    device_init();
    if (dev != &vdev) { fail(-ENODEV, "No such device"); return NULL; }
    vhandle.dev = dev;
    vhandle.claimed = 0;
    reply(NULL, 0);
    return &vhandle;
}

int usb_close(usb_dev_handle *h) { return h ? 0 : fail(-EINVAL, "Invalid argument"); }

int usb_set_configuration(usb_dev_handle *h, int c)
{
    return h && c == 1 ? 0 : fail(-EINVAL, "Invalid configuration");
}
int usb_claim_interface(usb_dev_handle *h, int i)
{
    if (!h || i != 0) return fail(-EINVAL, "Invalid interface");
    h->claimed = 1;
    return 0;
}
int usb_release_interface(usb_dev_handle *h, int i)
{
    if (!h || i != 0) return fail(-EINVAL, "Invalid interface");
    h->claimed = 0;
    return 0;
}
int usb_set_altinterface(usb_dev_handle *h, int a)
{
    return h && a == 0 ? 0 : fail(-EINVAL, "Invalid alternate setting");
}

/* usb_reset: the device drops any half-read reply, keeps its memory */
int usb_reset(usb_dev_handle *h)
{
    reply(NULL, 0);
    return h ? 0 : fail(-EINVAL, "Invalid argument");
}
int usb_clear_halt(usb_dev_handle *h, unsigned int ep) { (void)ep; return h ? 0 : fail(-EINVAL, "Invalid argument"); }

int usb_bulk_write(usb_dev_handle *h, int ep, const char *bytes, int size, int timeout)
{
    (void)timeout;
    if (!h || !h->claimed) return fail(-EINVAL, "Interface not claimed");
    if (ep != EP_OUT) return fail(-EPIPE, "Broken pipe (no such OUT endpoint)");
    if (size < 1) return 0;
    command((const uint8_t *)bytes, size);
    return size;
}

/* usb_bulk_read: hand out the next piece of the pending reply; with nothing
   pending a real device would stay silent until the timeout expires */
int usb_bulk_read(usb_dev_handle *h, int ep, char *bytes, int size, int timeout)
{
    (void)timeout;
    if (!h || !h->claimed) return fail(-EINVAL, "Interface not claimed");
    if ((ep | 0x80) != EP_IN) return fail(-EPIPE, "Broken pipe (no such IN endpoint)");
    if (rep_pos >= rep_len) return fail(-ETIMEDOUT, "Connection timed out");
    int n = size < rep_len - rep_pos ? size : rep_len - rep_pos;
    memcpy(bytes, rep + rep_pos, n);
    rep_pos += n;
    return n;
}

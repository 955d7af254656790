/*
 * Stand-in for ARFTDI.dll, the FTDI USB driver library that f100.FTDI's native methods call.
 * It is JNI over Debian's libftdi1 and looks for devices of FTDI's vendor id 0x0403
 * (vendor and product 0 ask libftdi1 for FTDI's own ids).
 * The build compiles it into target/lib/ARFTDI.dll (a Linux shared object under the Windows name).
 */
#include <jni.h>
#include <string.h>
#include <ftdi.h>

static struct ftdi_context *ctx;
static struct ftdi_device_list *devices;
static int opened;

/* Counts the FTDI devices and keeps their list for getSerial and open. */
JNIEXPORT jint JNICALL Java_f100_FTDI_init(JNIEnv *env, jobject self)
{
    int n;
    if (ctx == NULL && (ctx = ftdi_new()) == NULL)
        return 0;
    if (devices != NULL)
        ftdi_list_free(&devices);
    n = ftdi_usb_find_all(ctx, &devices, 0, 0);
    return n < 0 ? 0 : n;
}

static struct libusb_device *device_at(int index, char *serial, int size)
{
    struct ftdi_device_list *d = devices;
    for (; d != NULL && index > 0; index--)
        d = d->next;
    if (d == NULL || ftdi_usb_get_strings(ctx, d->dev, NULL, 0, NULL, 0, serial, size) < 0)
        return NULL;
    return d->dev;
}

JNIEXPORT jstring JNICALL Java_f100_FTDI_getSerial(JNIEnv *env, jobject self, jint h)
{
    char serial[128] = "";
    device_at(h, serial, sizeof serial);
    return (*env)->NewStringUTF(env, serial);
}

/* Opens the device with this serial; 0 when open. */
JNIEXPORT jint JNICALL Java_f100_FTDI_open(JNIEnv *env, jobject self, jstring devName)
{
    char serial[128];
    struct libusb_device *dev;
    const char *name = (*env)->GetStringUTFChars(env, devName, NULL);
    int i, ret = -1;
    for (i = 0; ret != 0 && (dev = device_at(i, serial, sizeof serial)) != NULL; i++)
        if (strcmp(serial, name) == 0 && ftdi_usb_open_dev(ctx, dev) == 0)
            ret = ftdi_set_baudrate(ctx, 230400) == 0 ? 0 : (ftdi_usb_close(ctx), -1);
    (*env)->ReleaseStringUTFChars(env, devName, name);
    opened = ret == 0;
    return ret;
}

JNIEXPORT void JNICALL Java_f100_FTDI_close(JNIEnv *env, jobject self, jint h)
{
    if (opened)
        ftdi_usb_close(ctx);
    opened = 0;
}

/* 0 when all size bytes were written. */
JNIEXPORT jint JNICALL Java_f100_FTDI_write(JNIEnv *env, jobject self, jbyteArray buff, jint size)
{
    jbyte *data;
    int ret;
    if (!opened)
        return -1;
    data = (*env)->GetByteArrayElements(env, buff, NULL);
    ret = ftdi_write_data(ctx, (unsigned char *) data, size);
    (*env)->ReleaseByteArrayElements(env, buff, data, JNI_ABORT);
    return ret == size ? 0 : -1;
}

/* The bytes that came, at most bCount. */
JNIEXPORT jbyteArray JNICALL Java_f100_FTDI_read(JNIEnv *env, jobject self, jint bCount)
{
    unsigned char buf[4096];
    int n = opened ? ftdi_read_data(ctx, buf, bCount < (int) sizeof buf ? bCount : (int) sizeof buf) : 0;
    jbyteArray out = (*env)->NewByteArray(env, n < 0 ? 0 : n);
    if (n > 0)
        (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) buf);
    return out;
}

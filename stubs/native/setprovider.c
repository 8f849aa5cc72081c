/*
 * Stand-in for the SET SDK's native library "setprovider", which can't be had:
 * every native method of SET.Globeset.MPOS.SETHelper.SETProvider over JNI, as a
 * plain SET merchant. Results go back through TypeHolder's setters.
 *
 * - A wakeup message is made from the wakeup file that SETContext wrote: a
 *   "SET-Wakeup" line, the file's parameters as "name: value" lines (its
 *   TRACELOG left out), the transaction id and purchase amount, a blank line and
 *   the order description.
 * - A transaction begins from the wakeup file. A message whose first line is
 *   "PReq" is a purchase; handling it sets the purchase fields
 *   MPOSSDK_FLD_AUTHREASON ("approved") and MPOSSDK_FLD_LIDM (the wakeup's LIDM,
 *   else the transaction id) and makes a "PRes" response holding the request's
 *   lines. "PInitReq" is handled too, answered by "PInitRes", and is no purchase.
 * - Errors use the codes of SETContext's table: 3 (SETERROR_BADTRANSID) for a
 *   transaction or wakeup message that is not there, 106 (SETERROR_MPOS_BADFNAME)
 *   for a file that cannot be read, 6 (SETERROR_INVALIDMESSAGE) for a message of
 *   another type, 111 (SETERROR_MPOS_FIELDMISSING) for an unset field.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define OK 0
#define BADTRANSID 3
#define NOMEMORY 4
#define INVALIDMESSAGE 6
#define BADFNAME 106
#define FIELDMISSING 111

#define TYPE_PINIT 1
#define TYPE_PURCHASE 2

#define MAX_FIELDS 16

typedef struct context {
    char *transId;
    char *wakeup;        /* wakeup message, until freed */
    size_t wakeupLen;
    char *params;        /* the wakeup file's "name: value" lines, when a transaction began */
    int handled;
    char *response;
    size_t responseLen;
    char *names[MAX_FIELDS];
    char *values[MAX_FIELDS];
    size_t valueLens[MAX_FIELDS];
    struct context *next;
} context;

static context *contexts = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static context *find(const char *transId, int create)
{
    context *c;
    for (c = contexts; c != NULL; c = c->next)
        if (strcmp(c->transId, transId) == 0)
            return c;
    if (!create)
        return NULL;
    c = calloc(1, sizeof(context));
    if (c == NULL || (c->transId = strdup(transId)) == NULL) {
        free(c);
        return NULL;
    }
    c->next = contexts;
    contexts = c;
    return c;
}

static void dropTransaction(context *c)
{
    int i;
    free(c->params);
    free(c->response);
    c->params = c->response = NULL;
    c->responseLen = 0;
    c->handled = 0;
    for (i = 0; i < MAX_FIELDS; i++) {
        free(c->names[i]);
        free(c->values[i]);
        c->names[i] = c->values[i] = NULL;
    }
}

static void removeIfUnused(context *c)
{
    context **p;
    if (c->wakeup != NULL || c->params != NULL)
        return;
    for (p = &contexts; *p != NULL; p = &(*p)->next)
        if (*p == c) {
            *p = c->next;
            free(c->transId);
            free(c);
            return;
        }
}

/* Reads the wakeup file's "NAME = value" lines as "name: value" lines, TRACELOG left out. */
static char *readParams(const char *file)
{
    FILE *f = fopen(file, "r");
    char line[1024];
    size_t size = 1, used = 0;
    char *out;
    if (f == NULL)
        return NULL;
    out = calloc(1, 1);
    while (out != NULL && fgets(line, sizeof line, f) != NULL) {
        char *eq = strstr(line, " = ");
        size_t n;
        line[strcspn(line, "\r\n")] = '\0';
        if (eq == NULL || strncmp(line, "TRACELOG", 8) == 0)
            continue;
        *eq = '\0';
        n = strlen(line) + strlen(eq + 3) + 4;
        out = realloc(out, size + n);
        if (out == NULL)
            break;
        used += sprintf(out + used, "%s: %s\r\n", line, eq + 3);
        size += n;
    }
    fclose(f);
    return out;
}

/* The value of a "name: value" line in text, or NULL; the caller frees it. */
static char *lineValue(const char *text, const char *name)
{
    size_t n = strlen(name);
    const char *p = text;
    while (p != NULL && *p) {
        if (strncasecmp(p, name, n) == 0 && p[n] == ':') {
            const char *v = p + n + 1, *end;
            while (*v == ' ')
                v++;
            end = v + strcspn(v, "\r\n");
            return strndup(v, end - v);
        }
        p = strchr(p, '\n');
        if (p != NULL)
            p++;
    }
    return NULL;
}

static int setField(context *c, const char *name, const char *value, size_t len)
{
    int i, free_slot = -1;
    for (i = 0; i < MAX_FIELDS; i++) {
        if (c->names[i] != NULL && strcmp(c->names[i], name) == 0)
            break;
        if (c->names[i] == NULL && free_slot < 0)
            free_slot = i;
    }
    if (i == MAX_FIELDS)
        i = free_slot;
    if (i < 0)
        return NOMEMORY;
    free(c->values[i]);
    if (c->names[i] == NULL)
        c->names[i] = strdup(name);
    c->values[i] = malloc(len + 1);
    if (c->names[i] == NULL || c->values[i] == NULL)
        return NOMEMORY;
    memcpy(c->values[i], value, len);
    c->values[i][len] = '\0';
    c->valueLens[i] = len;
    return OK;
}

static int getField(context *c, const char *name)
{
    int i;
    for (i = 0; i < MAX_FIELDS; i++)
        if (c->names[i] != NULL && strcmp(c->names[i], name) == 0)
            return i;
    return -1;
}

static int messageType(const char *content, int size)
{
    if (size >= 4 && strncmp(content, "PReq", 4) == 0 && (size == 4 || content[4] == '\r' || content[4] == '\n'))
        return TYPE_PURCHASE;
    if (size >= 8 && strncmp(content, "PInitReq", 8) == 0 && (size == 8 || content[8] == '\r' || content[8] == '\n'))
        return TYPE_PINIT;
    return 0;
}

/* ---- JNI helpers ---- */

static void setInt(JNIEnv *env, jobject holder, int value)
{
    jclass cls = (*env)->GetObjectClass(env, holder);
    jmethodID m = (*env)->GetMethodID(env, cls, "setIntPtr", "(I)V");
    if (m != NULL)
        (*env)->CallVoidMethod(env, holder, m, value);
}

static void setBytes(JNIEnv *env, jobject holder, const char *bytes, size_t len)
{
    jclass cls = (*env)->GetObjectClass(env, holder);
    jmethodID m = (*env)->GetMethodID(env, cls, "setByteArray", "([B)V");
    jbyteArray array = (*env)->NewByteArray(env, (jsize) len);
    if (m == NULL || array == NULL)
        return;
    (*env)->SetByteArrayRegion(env, array, 0, (jsize) len, (const jbyte *) bytes);
    (*env)->CallVoidMethod(env, holder, m, array);
}

static char *str(JNIEnv *env, jstring s)
{
    const char *chars;
    char *copy;
    if (s == NULL)
        return strdup("");
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(chars != NULL ? chars : "");
    if (chars != NULL)
        (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static char *bytes(JNIEnv *env, jbyteArray a, int size)
{
    char *b;
    jsize len = a != NULL ? (*env)->GetArrayLength(env, a) : 0;
    if (size < 0 || size > len)
        size = len;
    b = malloc(size + 1);
    if (b == NULL)
        return NULL;
    if (size > 0)
        (*env)->GetByteArrayRegion(env, a, 0, size, (jbyte *) b);
    b[size] = '\0';
    return b;
}

#define JNIFN(name) JNICALL Java_SET_Globeset_MPOS_SETHelper_SETProvider_##name

/* ---- wakeup messages ---- */

JNIEXPORT jint JNIFN(SETCreateWakeupMessageUsingFile)(JNIEnv *env, jobject self, jstring transId,
    jstring orderDesc, jint descLen, jstring purchAmount, jstring file)
{
    char *id = str(env, transId), *desc = str(env, orderDesc), *amount = str(env, purchAmount), *name = str(env, file);
    char *params = readParams(name);
    int rc = OK;
    pthread_mutex_lock(&lock);
    if (params == NULL)
        rc = BADFNAME;
    else {
        context *c = find(id, 1);
        char *w = malloc(strlen(params) + strlen(id) + strlen(amount) + strlen(desc) + 64);
        if (c == NULL || w == NULL) {
            free(w);
            rc = NOMEMORY;
        } else {
            free(c->wakeup);
            c->wakeup = w;
            c->wakeupLen = sprintf(w, "SET-Wakeup: 1.0\r\n%sTRANSID: %s\r\nPURCH_AMOUNT: %s\r\n\r\n%s",
                                   params, id, amount, desc);
        }
    }
    pthread_mutex_unlock(&lock);
    free(params);
    free(id);
    free(desc);
    free(amount);
    free(name);
    return rc;
}

/* Hands out the wakeup message (wakeup != 0) or the response: its length, or its first max bytes. */
static jint getBuffer(JNIEnv *env, jstring transId, jobject holder, jint max, int lengthOnly, int wakeup)
{
    char *id = str(env, transId);
    int rc = BADTRANSID;
    context *c;
    pthread_mutex_lock(&lock);
    c = find(id, 0);
    if (c != NULL && (wakeup ? c->wakeup : c->response) != NULL) {
        size_t len = wakeup ? c->wakeupLen : c->responseLen;
        if (lengthOnly)
            setInt(env, holder, (int) len);
        else
            setBytes(env, holder, wakeup ? c->wakeup : c->response, max < (jint) len ? (size_t) max : len);
        rc = OK;
    }
    pthread_mutex_unlock(&lock);
    free(id);
    return rc;
}

JNIEXPORT jint JNIFN(SETGetWakeupMessageLength)(JNIEnv *env, jobject self, jstring transId, jobject size)
{
    return getBuffer(env, transId, size, 0, 1, 1);
}

JNIEXPORT jint JNIFN(SETGetWakeupMessage)(JNIEnv *env, jobject self, jstring transId, jobject msgbuf, jint size)
{
    return getBuffer(env, transId, msgbuf, size, 0, 1);
}

JNIEXPORT jint JNIFN(SETFreeWakeupMessage)(JNIEnv *env, jobject self, jstring transId)
{
    char *id = str(env, transId);
    int rc = BADTRANSID;
    context *c;
    pthread_mutex_lock(&lock);
    c = find(id, 0);
    if (c != NULL && c->wakeup != NULL) {
        free(c->wakeup);
        c->wakeup = NULL;
        removeIfUnused(c);
        rc = OK;
    }
    pthread_mutex_unlock(&lock);
    free(id);
    return rc;
}

/* ---- transactions ---- */

JNIEXPORT jint JNIFN(SETBeginTransactionUsingFile)(JNIEnv *env, jobject self, jstring transId, jstring file)
{
    char *id = str(env, transId), *name = str(env, file);
    char *params = readParams(name);
    int rc = OK;
    context *c;
    pthread_mutex_lock(&lock);
    if (params == NULL)
        rc = BADFNAME;
    else if ((c = find(id, 1)) == NULL)
        rc = NOMEMORY;
    else {
        dropTransaction(c);
        c->params = params;
        params = NULL;
    }
    pthread_mutex_unlock(&lock);
    free(params);
    free(id);
    free(name);
    return rc;
}

/* The message's type, or for purchaseFlag 1 when it is a purchase and 0 when not. */
static jint messageTypeOf(JNIEnv *env, jbyteArray content, jint size, jobject holder, int purchaseFlag)
{
    char *b = bytes(env, content, size);
    int t;
    if (b == NULL)
        return NOMEMORY;
    t = messageType(b, (int) strlen(b));
    free(b);
    if (t == 0)
        return INVALIDMESSAGE;
    setInt(env, holder, purchaseFlag ? t == TYPE_PURCHASE : t);
    return OK;
}

JNIEXPORT jint JNIFN(SETGetTransactionType)(JNIEnv *env, jobject self, jbyteArray content, jint size, jobject type)
{
    return messageTypeOf(env, content, size, type, 0);
}

JNIEXPORT jint JNIFN(SETTransactionIsPurchase)(JNIEnv *env, jobject self, jbyteArray content, jint size, jobject flag)
{
    return messageTypeOf(env, content, size, flag, 1);
}

JNIEXPORT jint JNIFN(SETHandleTransaction)(JNIEnv *env, jobject self, jstring transId, jbyteArray content, jint len)
{
    char *id = str(env, transId), *msg = bytes(env, content, len);
    int rc = OK, type;
    context *c;
    pthread_mutex_lock(&lock);
    c = find(id, 0);
    type = msg != NULL ? messageType(msg, (int) strlen(msg)) : 0;
    if (c == NULL || c->params == NULL)
        rc = BADTRANSID;
    else if (msg == NULL)
        rc = NOMEMORY;
    else if (type == 0)
        rc = INVALIDMESSAGE;
    else {
        const char *body = msg + strcspn(msg, "\r\n");
        char *lidm = lineValue(c->params, "LIDM");
        size_t n = strlen(body) + strlen(id) + (lidm != NULL ? strlen(lidm) : 0) + 64;
        free(c->response);
        c->response = malloc(n);
        if (c->response == NULL)
            rc = NOMEMORY;
        else if (type == TYPE_PURCHASE) {
            const char *l = lidm != NULL && *lidm ? lidm : id;
            c->responseLen = sprintf(c->response, "PRes\r\nTRANSID: %s\r\nAUTHREASON: approved\r\nLIDM: %s%s", id, l, body);
            if ((rc = setField(c, "MPOSSDK_FLD_AUTHREASON", "approved", 8)) == OK)
                rc = setField(c, "MPOSSDK_FLD_LIDM", l, strlen(l));
        } else
            c->responseLen = sprintf(c->response, "PInitRes\r\nTRANSID: %s%s", id, body);
        c->handled = rc == OK;
        free(lidm);
    }
    pthread_mutex_unlock(&lock);
    free(id);
    free(msg);
    return rc;
}

JNIEXPORT jint JNIFN(SETGetStatus)(JNIEnv *env, jobject self, jstring transId, jobject status)
{
    char *id = str(env, transId);
    int rc = BADTRANSID;
    context *c;
    pthread_mutex_lock(&lock);
    c = find(id, 0);
    if (c != NULL && c->params != NULL) {
        setInt(env, status, c->handled ? 2 : 1);
        rc = OK;
    }
    pthread_mutex_unlock(&lock);
    free(id);
    return rc;
}

static jint getPurchaseField(JNIEnv *env, jstring transId, jstring field, jobject holder, jint max, int lengthOnly)
{
    char *id = str(env, transId), *name = str(env, field);
    int rc = BADTRANSID, i;
    context *c;
    pthread_mutex_lock(&lock);
    c = find(id, 0);
    if (c != NULL && c->params != NULL) {
        i = getField(c, name);
        if (i < 0)
            rc = FIELDMISSING;
        else {
            if (lengthOnly)
                setInt(env, holder, (int) c->valueLens[i]);
            else
                setBytes(env, holder, c->values[i], max < (jint) c->valueLens[i] ? (size_t) max : c->valueLens[i]);
            rc = OK;
        }
    }
    pthread_mutex_unlock(&lock);
    free(id);
    free(name);
    return rc;
}

JNIEXPORT jint JNIFN(SETGetPurchaseFieldLength)(JNIEnv *env, jobject self, jstring transId, jstring field, jobject ret)
{
    return getPurchaseField(env, transId, field, ret, 0, 1);
}

JNIEXPORT jint JNIFN(SETGetPurchaseField)(JNIEnv *env, jobject self, jstring transId, jstring field, jobject value, jint max)
{
    return getPurchaseField(env, transId, field, value, max, 0);
}

JNIEXPORT jint JNIFN(SETGetPurchaseFieldBinary)(JNIEnv *env, jobject self, jstring transId, jstring field, jobject value, jint max)
{
    return getPurchaseField(env, transId, field, value, max, 0);
}

static jint setPurchaseField(JNIEnv *env, jstring transId, jstring field, const char *value, size_t len)
{
    char *id = str(env, transId), *name = str(env, field);
    int rc = BADTRANSID;
    context *c;
    pthread_mutex_lock(&lock);
    c = find(id, 0);
    if (c != NULL && c->params != NULL)
        rc = setField(c, name, value, len);
    pthread_mutex_unlock(&lock);
    free(id);
    free(name);
    return rc;
}

JNIEXPORT jint JNIFN(SETSetPurchaseField)(JNIEnv *env, jobject self, jstring transId, jstring field, jstring value)
{
    char *v = str(env, value);
    jint rc = v != NULL ? setPurchaseField(env, transId, field, v, strlen(v)) : NOMEMORY;
    free(v);
    return rc;
}

JNIEXPORT jint JNIFN(SETSetPurchaseFieldBinary)(JNIEnv *env, jobject self, jstring transId, jstring field, jbyteArray value, jint max)
{
    jsize len = value != NULL ? (*env)->GetArrayLength(env, value) : 0;
    char *v = bytes(env, value, max);
    jint rc = v != NULL ? setPurchaseField(env, transId, field, v, max < len ? (size_t) max : (size_t) len) : NOMEMORY;
    free(v);
    return rc;
}

JNIEXPORT jint JNIFN(SETGetResponseLength)(JNIEnv *env, jobject self, jstring transId, jobject ret)
{
    return getBuffer(env, transId, ret, 0, 1, 0);
}

JNIEXPORT jint JNIFN(SETGetResponse)(JNIEnv *env, jobject self, jstring transId, jobject response, jint max)
{
    return getBuffer(env, transId, response, max, 0, 0);
}

JNIEXPORT jint JNIFN(SETEndTransaction)(JNIEnv *env, jobject self, jstring transId)
{
    char *id = str(env, transId);
    int rc = BADTRANSID;
    context *c;
    pthread_mutex_lock(&lock);
    c = find(id, 0);
    if (c != NULL && c->params != NULL) {
        dropTransaction(c);
        removeIfUnused(c);
        rc = OK;
    }
    pthread_mutex_unlock(&lock);
    free(id);
    return rc;
}

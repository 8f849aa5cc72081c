/*
 * Stand-in for the PayMaster_PCI library of the hardware security module,
 * which can't be had: goAtalla(String) over JNI for QSI.QSISecurity.PayMasterAdaptor.
 * A request is framed "<command#field#...#>"; the command is a number. The reply
 * uses the same framing: the response code (the command plus 1000) and the
 * request's fields after the command, in order. A request it cannot parse (bad
 * framing, an empty field, a command that is no number) throws an Exception.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <ctype.h>

static jstring refuse(JNIEnv *env, const char *why)
{
    jclass ex = (*env)->FindClass(env, "java/lang/Exception");
    if (ex != NULL)
        (*env)->ThrowNew(env, ex, why);
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_QSI_QSISecurity_PayMasterAdaptor_goAtalla(JNIEnv *env, jobject self, jstring request)
{
    const char *req;
    size_t len, i, start;
    char *reply, *p;
    long command = 0;
    int field = 0;
    jstring result;

    if (request == NULL)
        return refuse(env, "PayMaster: no request");
    req = (*env)->GetStringUTFChars(env, request, NULL);
    if (req == NULL)
        return NULL;
    len = strlen(req);
    if (len < 3 || req[0] != '<' || req[len - 1] != '>' || req[len - 2] != '#')
    {
        (*env)->ReleaseStringUTFChars(env, request, req);
        return refuse(env, "PayMaster: request is not framed <field#...#>");
    }
    reply = malloc(len + 16);
    if (reply == NULL)
    {
        (*env)->ReleaseStringUTFChars(env, request, req);
        return refuse(env, "PayMaster: out of memory");
    }
    p = reply;
    *p++ = '<';
    for (start = 1, i = 1; i < len - 1; i++)
    {
        if (req[i] != '#')
            continue;
        if (i == start || memchr(req + start, '<', i - start) || memchr(req + start, '>', i - start))
        {
            free(reply);
            (*env)->ReleaseStringUTFChars(env, request, req);
            return refuse(env, "PayMaster: empty or malformed field");
        }
        if (field == 0)
        {
            size_t j;
            for (j = start; j < i; j++)
                if (!isdigit((unsigned char) req[j]) || i - start > 8)
                {
                    free(reply);
                    (*env)->ReleaseStringUTFChars(env, request, req);
                    return refuse(env, "PayMaster: the command is no number");
                }
            command = strtol(req + start, NULL, 10);
            p += sprintf(p, "%ld#", command + 1000);
        }
        else
        {
            memcpy(p, req + start, i - start + 1);
            p += i - start + 1;
        }
        field++;
        start = i + 1;
    }
    *p++ = '>';
    *p = '\0';
    (*env)->ReleaseStringUTFChars(env, request, req);
    result = (*env)->NewStringUTF(env, reply);
    free(reply);
    return result;
}

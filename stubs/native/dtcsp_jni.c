/*
 * Stand-in for BELRERIX_DTCSP_JNI, the JNI bridge to a vendor's DTCSP crypto device, which can't be
 * had here. It exports exactly the native methods of net.belrerix.secuInter.DTCSP and does real RSA
 * work in software (OpenSSL libcrypto): the "device" holds one RSA key (key number 1), read from
 * the PEM file that the configuration file names in a line "key=PATH"; the device password
 * decrypts that file when it is encrypted. The vendor library name is not used.
 * sign returns the PKCS#1 v1.5 signature big-endian, as CMS carries it.
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "softrsa.h"

/* DTCSP.init(String libName, String configFileName, String pwd): opens the "device" and stores
 * its context in the DTContext field. */
JNIEXPORT jboolean JNICALL Java_net_belrerix_secuInter_DTCSP_init(JNIEnv *env, jobject self,
    jstring libName, jstring configFileName, jstring pwd)
{
    const char *conf, *pass;
    char line[4096], *path = NULL;
    FILE *f;
    EVP_PKEY *key = NULL;
    jfieldID fid;

    if (configFileName == NULL)
        return JNI_FALSE;
    conf = (*env)->GetStringUTFChars(env, configFileName, NULL);
    f = fopen(conf, "r");
    (*env)->ReleaseStringUTFChars(env, configFileName, conf);
    if (f == NULL)
        return JNI_FALSE;
    while (path == NULL && fgets(line, sizeof line, f) != NULL) {
        line[strcspn(line, "\r\n")] = 0;
        if (strncmp(line, "key=", 4) == 0)
            path = line + 4;
    }
    fclose(f);
    if (path == NULL)
        return JNI_FALSE;

    pass = pwd != NULL ? (*env)->GetStringUTFChars(env, pwd, NULL) : NULL;
    key = soft_read_key(path, pass);
    if (pass != NULL)
        (*env)->ReleaseStringUTFChars(env, pwd, pass);
    if (key == NULL)
        return JNI_FALSE;

    fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "DTContext", "J");
    if (fid == NULL) {
        EVP_PKEY_free(key);
        return JNI_FALSE;
    }
    (*env)->SetLongField(env, self, fid, (jlong)(intptr_t)key);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_net_belrerix_secuInter_DTCSP_clear(JNIEnv *env, jobject self,
    jlong context)
{
    EVP_PKEY_free((EVP_PKEY *)(intptr_t)context);
}

/* The key number (1) when the device key has this public key, else 0. */
static int key_number(JNIEnv *env, jlong context, jbyteArray modulus, jbyteArray exponent)
{
    int nlen = 0, elen = 0, num = 0;
    unsigned char *n = soft_bytes(env, modulus, &nlen), *e = soft_bytes(env, exponent, &elen);
    if (context != 0 && n != NULL && e != NULL
        && soft_key_matches((EVP_PKEY *)(intptr_t)context, n, nlen, e, elen))
        num = 1;
    free(n);
    free(e);
    return num;
}

JNIEXPORT jint JNICALL Java_net_belrerix_secuInter_DTCSP_getKeyNumber(JNIEnv *env, jobject self,
    jlong context, jbyteArray modulus, jbyteArray publicExponent)
{
    return key_number(env, context, modulus, publicExponent);
}

/* Signs a hash (hashAlgoId as in softrsa.h) with the key of that number; flag and param unused. */
JNIEXPORT jbyteArray JNICALL Java_net_belrerix_secuInter_DTCSP_sign(JNIEnv *env, jobject self,
    jlong context, jint keynum, jint flag, jint hashAlgoId, jbyteArray param, jbyteArray hash)
{
    int hlen = 0;
    unsigned char *h;
    jbyteArray rv;

    if (context == 0 || keynum != 1) {
        soft_throw_sign_fail(env, 2, "private key not found");
        return NULL;
    }
    if ((h = soft_bytes(env, hash, &hlen)) == NULL || soft_hash_len(hashAlgoId) != hlen) {
        free(h);
        soft_throw_sign_fail(env, 3, "unsupported algorithm");
        return NULL;
    }
    rv = soft_sign_hash(env, (EVP_PKEY *)(intptr_t)context, hashAlgoId, h, hlen);
    free(h);
    if (rv == NULL && !(*env)->ExceptionCheck(env))
        soft_throw_sign_fail(env, 1, "sign fail");
    return rv;
}

/* Decrypts with the device key of this public key (rsaEncryption, PKCS#1 v1.5); null on failure. */
JNIEXPORT jbyteArray JNICALL Java_net_belrerix_secuInter_DTCSP_decrypt(JNIEnv *env, jobject self,
    jlong context, jbyteArray modulus, jbyteArray publicExponent, jstring algoID, jbyteArray param,
    jbyteArray ciper)
{
    const char *algo;
    int rsa;

    if (algoID == NULL || key_number(env, context, modulus, publicExponent) != 1)
        return NULL;
    algo = (*env)->GetStringUTFChars(env, algoID, NULL);
    rsa = strcmp(algo, "1.2.840.113549.1.1.1") == 0;
    (*env)->ReleaseStringUTFChars(env, algoID, algo);
    return rsa ? soft_decrypt(env, (EVP_PKEY *)(intptr_t)context, ciper) : NULL;
}

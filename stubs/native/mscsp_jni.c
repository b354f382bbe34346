/*
 * Stand-in for BELRERIX_MSCSP_JNI, the JNI bridge to the Windows CryptoAPI, which can't be had
 * here. It exports exactly the native methods of net.belrerix.secuInter.MSCryptoAPI and does real
 * RSA work in software (OpenSSL libcrypto): the "certificate store" holds one certificate and its
 * RSA key, the PEM files named by the Java system properties belrerix.mscsp.cert and
 * belrerix.mscsp.key. getAllCert lists that certificate (base64 DER); the other calls find the key
 * by comparing the certificate they are given with it. Signatures come back big-endian, as CMS
 * carries them (CryptoAPI's own are little-endian).
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include <openssl/evp.h>

#include "softrsa.h"

#define AT_KEYEXCHANGE 1

/* The Java system property name as a malloc'd C string, or NULL when it is not set. */
static char *property(JNIEnv *env, const char *name)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = sys == NULL ? NULL : (*env)->GetStaticMethodID(env, sys, "getProperty",
        "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = get == NULL ? NULL : (jstring)(*env)->CallStaticObjectMethod(env, sys, get,
        (*env)->NewStringUTF(env, name));
    const char *c;
    char *r;

    if (v == NULL)
        return NULL;
    c = (*env)->GetStringUTFChars(env, v, NULL);
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, v, c);
    return r;
}

/* The store's certificate, DER (malloc'd), or NULL. */
static unsigned char *store_cert(JNIEnv *env, int *len)
{
    char *path = property(env, "belrerix.mscsp.cert");
    unsigned char *der = path == NULL ? NULL : soft_read_cert_der(path, len);
    free(path);
    return der;
}

/* The store's key when cert (DER) is the store's certificate, else NULL. */
static EVP_PKEY *key_for(JNIEnv *env, jbyteArray cert)
{
    int len = 0, glen = 0, same;
    unsigned char *der, *given;
    char *kpath;
    EVP_PKEY *key = NULL;

    if ((der = store_cert(env, &len)) == NULL)
        return NULL;
    given = soft_bytes(env, cert, &glen);
    same = given != NULL && glen == len && memcmp(der, given, len) == 0;
    free(der);
    free(given);
    if (same && (kpath = property(env, "belrerix.mscsp.key")) != NULL) {
        key = soft_read_key(kpath, NULL);
        free(kpath);
    }
    return key;
}

/* MSCryptoAPI.init(byte[] cert): acquires the key of cert into the hProv and KeySpec fields. */
JNIEXPORT jboolean JNICALL Java_net_belrerix_secuInter_MSCryptoAPI_init(JNIEnv *env, jobject self,
    jbyteArray cert)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID prov = (*env)->GetFieldID(env, cls, "hProv", "J");
    jfieldID spec = (*env)->GetFieldID(env, cls, "KeySpec", "I");
    EVP_PKEY *key;

    if (prov == NULL || spec == NULL || (key = key_for(env, cert)) == NULL)
        return JNI_FALSE;
    EVP_PKEY_free((EVP_PKEY *)(intptr_t)(*env)->GetLongField(env, self, prov));
    (*env)->SetLongField(env, self, prov, (jlong)(intptr_t)key);
    (*env)->SetIntField(env, self, spec, AT_KEYEXCHANGE);
    return JNI_TRUE;
}

/* sign(long hProv, int type, int hashid, int flag, byte[] param, byte[] hash): signs a hash. */
JNIEXPORT jbyteArray JNICALL Java_net_belrerix_secuInter_MSCryptoAPI_sign__JIII_3B_3B(JNIEnv *env,
    jobject self, jlong hProv, jint type, jint hashid, jint flag, jbyteArray param, jbyteArray hash)
{
    int hlen = 0;
    unsigned char *h;
    jbyteArray rv;

    if (hProv == 0) {
        soft_throw_sign_fail(env, 2, "private key not found");
        return NULL;
    }
    if ((h = soft_bytes(env, hash, &hlen)) == NULL || soft_hash_len(hashid) != hlen) {
        free(h);
        soft_throw_sign_fail(env, 3, "unsupported algorithm");
        return NULL;
    }
    rv = soft_sign_hash(env, (EVP_PKEY *)(intptr_t)hProv, hashid, h, hlen);
    free(h);
    if (rv == NULL && !(*env)->ExceptionCheck(env))
        soft_throw_sign_fail(env, 1, "sign fail");
    return rv;
}

/* sign(byte[] cert, int hashid, int flag, byte[] param, byte[] data): hashes and signs data. */
JNIEXPORT jbyteArray JNICALL Java_net_belrerix_secuInter_MSCryptoAPI_sign___3BII_3B_3B(JNIEnv *env,
    jobject self, jbyteArray cert, jint hashid, jint flag, jbyteArray param, jbyteArray data)
{
    EVP_PKEY *key = key_for(env, cert);
    unsigned char hash[EVP_MAX_MD_SIZE], *d;
    int dlen = 0, hlen;
    jbyteArray rv = NULL;

    if (key == NULL) {
        soft_throw_sign_fail(env, 2, "private key not found");
        return NULL;
    }
    d = soft_bytes(env, data, &dlen);
    hlen = d != NULL ? soft_hash(hashid, d, dlen, hash) : 0;
    free(d);
    if (hlen == 0)
        soft_throw_sign_fail(env, 3, "unsupported algorithm");
    else if ((rv = soft_sign_hash(env, key, hashid, hash, hlen)) == NULL
             && !(*env)->ExceptionCheck(env))
        soft_throw_sign_fail(env, 1, "sign fail");
    EVP_PKEY_free(key);
    return rv;
}

JNIEXPORT void JNICALL Java_net_belrerix_secuInter_MSCryptoAPI_release(JNIEnv *env, jobject self,
    jlong hProv)
{
    EVP_PKEY_free((EVP_PKEY *)(intptr_t)hProv);
}

/* decrypt(byte[] cert, String algo, byte[] param, byte[] cipher): rsaEncryption, PKCS#1 v1.5. */
JNIEXPORT jbyteArray JNICALL Java_net_belrerix_secuInter_MSCryptoAPI_decrypt(JNIEnv *env,
    jobject self, jbyteArray cert, jstring algo, jbyteArray param, jbyteArray cipher)
{
    const char *a;
    int rsa;
    EVP_PKEY *key;
    jbyteArray rv;

    if (algo == NULL)
        return NULL;
    a = (*env)->GetStringUTFChars(env, algo, NULL);
    rsa = strcmp(a, "1.2.840.113549.1.1.1") == 0;
    (*env)->ReleaseStringUTFChars(env, algo, a);
    if (!rsa || (key = key_for(env, cert)) == NULL)
        return NULL;
    rv = soft_decrypt(env, key, cipher);
    EVP_PKEY_free(key);
    return rv;
}

/* The store's certificates as base64 DER strings: the one certificate, or none. */
JNIEXPORT jobjectArray JNICALL Java_net_belrerix_secuInter_MSCryptoAPI_getAllCert(JNIEnv *env,
    jobject self)
{
    int len = 0;
    unsigned char *der, *b64;
    jobjectArray rv;

    if ((der = store_cert(env, &len)) == NULL)
        return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
    b64 = malloc(4 * ((len + 2) / 3) + 1);
    if (b64 != NULL)
        EVP_EncodeBlock(b64, der, len);
    free(der);
    if (b64 == NULL)
        return NULL;
    rv = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/lang/String"), NULL);
    if (rv != NULL)
        (*env)->SetObjectArrayElement(env, rv, 0, (*env)->NewStringUTF(env, (char *)b64));
    free(b64);
    return rv;
}

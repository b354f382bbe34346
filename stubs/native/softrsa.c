/*
 * Shared part of the two JNI stand-ins: software RSA over OpenSSL's libcrypto (see softrsa.h).
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <openssl/bn.h>
#include <openssl/core_names.h>
#include <openssl/objects.h>
#include <openssl/pem.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>

#include "softrsa.h"

static const struct { int nid; int len; } hashes[] = {
    { 0, 0 },
    { NID_md2, 16 }, { NID_md5, 16 }, { NID_sha1, 20 }, { NID_sha224, 28 },
    { NID_sha256, 32 }, { NID_sha384, 48 }, { NID_sha512, 64 }, { NID_md5_sha1, 36 }
};

EVP_PKEY *soft_read_key(const char *path, const char *pass)
{
    FILE *f = fopen(path, "r");
    EVP_PKEY *key;
    if (f == NULL)
        return NULL;
    key = PEM_read_PrivateKey(f, NULL, NULL, (void *)(pass ? pass : ""));
    fclose(f);
    if (key != NULL && EVP_PKEY_get_base_id(key) != EVP_PKEY_RSA) {
        EVP_PKEY_free(key);
        key = NULL;
    }
    return key;
}

unsigned char *soft_read_cert_der(const char *path, int *len)
{
    FILE *f = fopen(path, "r");
    X509 *x;
    unsigned char *der = NULL, *p;
    if (f == NULL)
        return NULL;
    x = PEM_read_X509(f, NULL, NULL, NULL);
    fclose(f);
    if (x == NULL)
        return NULL;
    *len = i2d_X509(x, NULL);
    if (*len > 0 && (der = malloc(*len)) != NULL) {
        p = der;
        i2d_X509(x, &p);
    }
    X509_free(x);
    return der;
}

int soft_key_matches(EVP_PKEY *key, const unsigned char *n, int nlen,
                     const unsigned char *e, int elen)
{
    BIGNUM *kn = NULL, *ke = NULL, *gn = BN_bin2bn(n, nlen, NULL), *ge = BN_bin2bn(e, elen, NULL);
    int ok = gn != NULL && ge != NULL
        && EVP_PKEY_get_bn_param(key, OSSL_PKEY_PARAM_RSA_N, &kn)
        && EVP_PKEY_get_bn_param(key, OSSL_PKEY_PARAM_RSA_E, &ke)
        && BN_cmp(kn, gn) == 0 && BN_cmp(ke, ge) == 0;
    BN_free(kn); BN_free(ke); BN_free(gn); BN_free(ge);
    return ok;
}

int soft_hash_len(int hashid)
{
    return hashid >= 1 && hashid <= 8 ? hashes[hashid].len : 0;
}

int soft_hash(int hashid, const unsigned char *data, size_t len, unsigned char *out)
{
    const EVP_MD *md;
    unsigned int olen = 0;
    if (soft_hash_len(hashid) == 0 || (md = EVP_get_digestbynid(hashes[hashid].nid)) == NULL)
        return 0;
    return EVP_Digest(data, len, out, &olen, md, NULL) ? (int)olen : 0;
}

/* The DigestInfo (PKCS#1) around hash, or the bare 36 bytes for MD5 and SHA-1. */
static unsigned char *digest_info(int hashid, const unsigned char *hash, int hlen, int *outlen)
{
    X509_SIG *sig;
    X509_ALGOR *alg;
    ASN1_OCTET_STRING *dig;
    unsigned char *out = NULL;

    if (soft_hash_len(hashid) != hlen)
        return NULL;
    if (hashid == 8) {
        if ((out = malloc(hlen)) != NULL)
            memcpy(out, hash, hlen);
        *outlen = hlen;
        return out;
    }
    if ((sig = X509_SIG_new()) == NULL)
        return NULL;
    X509_SIG_getm(sig, &alg, &dig);
    if (X509_ALGOR_set0(alg, OBJ_nid2obj(hashes[hashid].nid), V_ASN1_NULL, NULL)
        && ASN1_OCTET_STRING_set(dig, hash, hlen))
        *outlen = i2d_X509_SIG(sig, &out);
    X509_SIG_free(sig);
    return out;
}

jbyteArray soft_sign_hash(JNIEnv *env, EVP_PKEY *key, int hashid,
                          const unsigned char *hash, int hlen)
{
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new(key, NULL);
    int tlen = 0;
    unsigned char *tbs = digest_info(hashid, hash, hlen, &tlen), *sig = NULL;
    size_t slen = 0;
    jbyteArray rv = NULL;

    if (ctx != NULL && tbs != NULL
        && EVP_PKEY_sign_init(ctx) > 0
        && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) > 0
        && EVP_PKEY_sign(ctx, NULL, &slen, tbs, tlen) > 0
        && (sig = malloc(slen)) != NULL
        && EVP_PKEY_sign(ctx, sig, &slen, tbs, tlen) > 0
        && (rv = (*env)->NewByteArray(env, (jsize)slen)) != NULL)
        (*env)->SetByteArrayRegion(env, rv, 0, (jsize)slen, (jbyte *)sig);
    free(sig);
    OPENSSL_free(tbs);
    EVP_PKEY_CTX_free(ctx);
    return rv;
}

jbyteArray soft_decrypt(JNIEnv *env, EVP_PKEY *key, jbyteArray cipher)
{
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new(key, NULL);
    int clen = 0;
    unsigned char *c = soft_bytes(env, cipher, &clen), *m = NULL;
    size_t mlen = 0;
    jbyteArray rv = NULL;

    if (ctx != NULL && c != NULL
        && EVP_PKEY_decrypt_init(ctx) > 0
        && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) > 0
        && EVP_PKEY_decrypt(ctx, NULL, &mlen, c, clen) > 0
        && (m = malloc(mlen)) != NULL
        && EVP_PKEY_decrypt(ctx, m, &mlen, c, clen) > 0
        && (rv = (*env)->NewByteArray(env, (jsize)mlen)) != NULL)
        (*env)->SetByteArrayRegion(env, rv, 0, (jsize)mlen, (jbyte *)m);
    free(m);
    free(c);
    EVP_PKEY_CTX_free(ctx);
    return rv;
}

void soft_throw_sign_fail(JNIEnv *env, int reason, const char *message)
{
    jclass cls = (*env)->FindClass(env, "net/belrerix/secuInter/SignFailException");
    jmethodID ctor;
    jobject ex;
    if (cls == NULL)
        return;
    ctor = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    if (ctor != NULL && (ex = (*env)->NewObject(env, cls, ctor, (jint)reason,
                                                (*env)->NewStringUTF(env, message))) != NULL)
        (*env)->Throw(env, (jthrowable)ex);
}

unsigned char *soft_bytes(JNIEnv *env, jbyteArray a, int *len)
{
    unsigned char *buf;
    if (a == NULL)
        return NULL;
    *len = (*env)->GetArrayLength(env, a);
    if ((buf = malloc(*len > 0 ? *len : 1)) != NULL)
        (*env)->GetByteArrayRegion(env, a, 0, *len, (jbyte *)buf);
    return buf;
}

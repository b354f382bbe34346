/*
 * Shared part of the two JNI stand-ins (dtcsp_jni.c, mscsp_jni.c): a software RSA key read from
 * PEM files with OpenSSL's libcrypto, signing a hash with PKCS#1 v1.5 and decrypting PKCS#1 v1.5.
 * The hash ids are those the Java classes pass: 1 MD2, 2 MD5, 3 SHA-1, 4 SHA-224, 5 SHA-256,
 * 6 SHA-384, 7 SHA-512, 8 MD5 and SHA-1 concatenated (SSL, signed without a DigestInfo).
 */
#ifndef SOFTRSA_H
#define SOFTRSA_H

#include <jni.h>
#include <openssl/evp.h>

/* Reads a PEM private key (pass decrypts an encrypted one; may be NULL). NULL on failure. */
EVP_PKEY *soft_read_key(const char *path, const char *pass);

/* Reads a PEM certificate and returns its DER bytes (malloc'd) and length. NULL on failure. */
unsigned char *soft_read_cert_der(const char *path, int *len);

/* 1 when the RSA key's modulus and public exponent equal the given big-endian numbers. */
int soft_key_matches(EVP_PKEY *key, const unsigned char *n, int nlen,
                     const unsigned char *e, int elen);

/* Length of the hash for a hash id, or 0 for an unknown id. */
int soft_hash_len(int hashid);

/* Hashes data with the hash id's digest into out. Returns the length, or 0 on failure. */
int soft_hash(int hashid, const unsigned char *data, size_t len, unsigned char *out);

/* PKCS#1 v1.5 signature (big-endian, as in CMS) over hash, as a new Java byte[]; NULL on failure. */
jbyteArray soft_sign_hash(JNIEnv *env, EVP_PKEY *key, int hashid,
                          const unsigned char *hash, int hlen);

/* PKCS#1 v1.5 decryption of cipher, as a new Java byte[]; NULL on failure. */
jbyteArray soft_decrypt(JNIEnv *env, EVP_PKEY *key, jbyteArray cipher);

/* Throws net.belrerix.secuInter.SignFailException(reason, message). */
void soft_throw_sign_fail(JNIEnv *env, int reason, const char *message);

/* Copies a Java byte[] into a malloc'd buffer; NULL for a null array or no memory. */
unsigned char *soft_bytes(JNIEnv *env, jbyteArray a, int *len);

#endif

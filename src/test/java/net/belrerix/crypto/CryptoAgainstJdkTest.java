/*
 * Checks the project's block ciphers, CBC mode, PKCS#7 padding, PKCS#1 v1.5 encryption and
 * signing, HMAC, PKCS#12 key derivation and Base64 against the JDK. Each case runs the same
 * deterministic input through both sides and compares the bytes, or decrypts the other side's
 * output. Helper methods drive a cipher or a MAC through init, update and final. Bad padding,
 * partial blocks and non-PKCS#1 blocks must raise the expected exceptions.
 */
package net.belrerix.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.belrerix.crypto.digests.SHA1Digest;
import net.belrerix.crypto.digests.SHA256Digest;
import net.belrerix.crypto.digests.SHA512Digest;
import net.belrerix.crypto.encodings.PKCS1Encoding;
import net.belrerix.crypto.engines.AESEngine;
import net.belrerix.crypto.engines.DESedeEngine;
import net.belrerix.crypto.engines.RC2Engine;
import net.belrerix.crypto.engines.RSAEngine;
import net.belrerix.crypto.generators.PKCS12ParametersGenerator;
import net.belrerix.crypto.macs.HMac;
import net.belrerix.crypto.modes.CBCBlockCipher;
import net.belrerix.crypto.paddings.PaddedBufferedBlockCipher;
import net.belrerix.crypto.params.KeyParameter;
import net.belrerix.crypto.params.ParametersWithIV;
import net.belrerix.crypto.params.ParametersWithRandom;
import net.belrerix.crypto.params.RC2Parameters;
import net.belrerix.crypto.params.RSAKeyParameters;
import net.belrerix.crypto.params.RSAPrivateCrtKeyParameters;
import net.belrerix.crypto.signers.RSASigner;
import net.belrerix.util.encoders.Base64;

import org.junit.Test;

/**
 * The project's CBC, PKCS#7 padding, PKCS#1 v1.5, HMAC and PKCS#12 derivation code against
 * the JDK on the same input.
 */
public class CryptoAgainstJdkTest
{
    /**
     * Gives a fixed byte pattern from len and seed, wrapping modulo 256; bytes(3, 1) is 1, 8, 15.
     */
    private static byte[] bytes(int len, int seed)
    {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++)
        {
            b[i] = (byte)(seed + i * 7);
        }
        return b;
    }

    /**
     * init resets the cipher, so one instance can be reused for several messages.
     */
    private static byte[] process(BufferedBlockCipher c, boolean forEncryption,
        CipherParameters params, byte[] in) throws InvalidCipherTextException
    {
        c.init(forEncryption, params);
        // 16 extra bytes leave room for a full block of padding on encryption; the copyOf then
        // trims to the real length.
        byte[] out = new byte[in.length + 16];
        int len = c.processBytes(in, 0, in.length, out, 0);
        // On encryption doFinal writes the padding block; on decryption it checks the padding and
        // removes it.
        len += c.doFinal(out, len);
        return Arrays.copyOf(out, len);
    }

    /**
     * Encrypts with both sides, compares the ciphertexts, then decrypts the JDK ciphertext with
     * this code.
     */
    private static void checkCbc(BlockCipher engine, CipherParameters key, String jdkName,
        Key jdkKey, AlgorithmParameterSpec spec, byte[] iv) throws Exception
    {
        Cipher jdk = Cipher.getInstance(jdkName + "/CBC/PKCS5Padding");
        BufferedBlockCipher c = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine));
        // Length 0 is a padding block alone, 7 is a partial block, 16 is a full block (so a whole
        // padding block is added: 32 bytes for AES), and 33 spans several blocks.
        for (int len : new int[] { 0, 7, 16, 33 })
        {
            byte[] plain = bytes(len, len);
            // The JDK cipher is reinitialised for each length so every message starts from the
            // same IV.
            jdk.init(Cipher.ENCRYPT_MODE, jdkKey, spec);
            byte[] expected = jdk.doFinal(plain);
            assertArrayEquals(jdkName + " " + len, expected,
                process(c, true, new ParametersWithIV(key, iv), plain));
            assertArrayEquals(plain, process(c, false, new ParametersWithIV(key, iv), expected));
        }
    }

    @Test
    public void cbcWithPaddingMatchesJdk() throws Exception
    {
        // AES uses the first 16 of these 24 bytes and DESede uses all 24, so both sides are given
        // the same key bytes.
        byte[] k = bytes(24, 1);
        byte[] iv8 = bytes(8, 2);
        byte[] iv16 = bytes(16, 3);
        checkCbc(new AESEngine(), new KeyParameter(Arrays.copyOf(k, 16)), "AES",
            new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(iv16), iv16);
        // DESede has an 8-byte block, so it takes the 8-byte IV.
        checkCbc(new DESedeEngine(), new KeyParameter(k), "DESede",
            new SecretKeySpec(k, "DESede"), new IvParameterSpec(iv8), iv8);
        // RC2 with 40 effective key bits from a 16 byte key
        checkCbc(new RC2Engine(), new RC2Parameters(Arrays.copyOf(k, 16), 40), "RC2",
            new SecretKeySpec(k, 0, 16, "RC2"), new RC2ParameterSpec(40, iv8), iv8);
    }

    @Test
    public void badPaddingAndLengthAreRejected() throws Exception
    {
        byte[] k = bytes(16, 5);
        byte[] iv = bytes(16, 6);
        // NoPadding lets the test encrypt a block that ends in a zero byte, a value that PKCS#7
        // padding never produces.
        Cipher jdk = Cipher.getInstance("AES/CBC/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        byte[] zeroPad = jdk.doFinal(new byte[16]);     // last plaintext byte 0: no valid pad
        BufferedBlockCipher c = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        CipherParameters params = new ParametersWithIV(new KeyParameter(k), iv);
        try
        {
            // Decrypting must reject the final byte 0 as padding with InvalidCipherTextException.
            process(c, false, params, zeroPad);
            fail("bad padding accepted");
        }
        catch (InvalidCipherTextException e)
        {
            // expected
        }
        try
        {
            // 15 bytes are not a whole AES block, which must fail with DataLengthException
            // instead.
            process(c, false, params, Arrays.copyOf(zeroPad, 15));
            fail("partial block accepted");
        }
        catch (DataLengthException e)
        {
            // expected
        }
    }

    @Test
    public void pkcs1EncodingAndSignerMatchJdk() throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key has 128-byte blocks, enough for 24 bytes plus the 11 bytes of PKCS#1 v1.5
        // overhead.
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey)kp.getPublic();
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey)kp.getPrivate();
        // false marks these as public key parameters.
        RSAKeyParameters pubParams = new RSAKeyParameters(false, pub.getModulus(),
            pub.getPublicExponent());
        RSAPrivateCrtKeyParameters privParams = new RSAPrivateCrtKeyParameters(
            priv.getModulus(), priv.getPublicExponent(), priv.getPrivateExponent(),
            priv.getPrimeP(), priv.getPrimeQ(), priv.getPrimeExponentP(),
            priv.getPrimeExponentQ(), priv.getCrtCoefficient());
        byte[] key = bytes(24, 9);

        PKCS1Encoding rsa = new PKCS1Encoding(new RSAEngine());
        rsa.init(true, pubParams);
        byte[] ours = rsa.processBlock(key, 0, key.length);
        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        jdk.init(Cipher.DECRYPT_MODE, priv);
        // The JDK must undo this code's padding, showing both sides use the same type 2 block.
        assertArrayEquals(key, jdk.doFinal(ours));

        jdk.init(Cipher.ENCRYPT_MODE, pub);
        byte[] theirs = jdk.doFinal(key);
        // The encoder is reinitialised with the private key for decryption; it stays in that mode
        // for the bad block below.
        rsa.init(false, privParams);
        assertArrayEquals(key, rsa.processBlock(theirs, 0, theirs.length));

        // a block that is not PKCS#1 type 2
        Cipher raw = Cipher.getInstance("RSA/ECB/NoPadding");
        raw.init(Cipher.ENCRYPT_MODE, pub);
        // Raw RSA keeps 100 data bytes under 28 leading zero bytes, so the block decrypts without
        // the 00 02 start of a type 2 block.
        byte[] notPkcs1 = raw.doFinal(bytes(100, 1));
        try
        {
            rsa.processBlock(notPkcs1, 0, notPkcs1.length);
            fail("bad block accepted");
        }
        catch (InvalidCipherTextException e)
        {
            // expected
        }

        // the RSAEngine block sizes as RSASigner uses them, against SHA256withRSA
        byte[] data = bytes(50, 3);
        // The signature must be accepted by the JDK's SHA256withRSA, so this signer uses the same
        // digest encoding and padding.
        RSASigner signer = new RSASigner(new RSAEngine(), new SHA256Digest());
        signer.init(true, privParams);
        signer.update(data, 0, data.length);
        byte[] sig = signer.generateSignature();
        Signature jdkSig = Signature.getInstance("SHA256withRSA");
        jdkSig.initVerify(pub);
        jdkSig.update(data);
        assertTrue(jdkSig.verify(sig));
        // the key may come with a random source
        signer.init(true, new ParametersWithRandom(privParams));
        signer.update(data, 0, data.length);
        // PKCS#1 v1.5 signing uses no random bytes, so adding a random source must leave the
        // signature unchanged.
        assertArrayEquals(sig, signer.generateSignature());

        jdkSig.initSign(priv);
        jdkSig.update(data);
        sig = jdkSig.sign();
        // Verification runs the other way: the JDK signs and this code checks.
        signer.init(false, pubParams);
        signer.update(data, 0, data.length);
        assertTrue(signer.verifySignature(sig));
        // The data without its first byte hashes differently, so the same signature must fail.
        signer.update(data, 1, data.length - 1);
        assertFalse(signer.verifySignature(sig));
    }

    /**
     * The output size comes from getMacSize: 20 bytes for SHA-1 and 64 for SHA-512.
     */
    private static byte[] hmac(Mac mac, byte[] key, byte[] data)
    {
        mac.init(new KeyParameter(key));
        byte[] out = new byte[mac.getMacSize()];
        mac.update(data, 0, data.length);
        mac.doFinal(out, 0);
        return out;
    }

    @Test
    public void hmacMatchesJdk() throws Exception
    {
        byte[] data = bytes(100, 4);
        // a short key, and a key longer than the SHA-512 block (hashed first)
        byte[] shortKey = bytes(20, 7);
        // 200 bytes is more than the 128-byte SHA-512 block, so HMAC must hash the key before
        // using it.
        byte[] longKey = bytes(200, 8);

        javax.crypto.Mac jdk = javax.crypto.Mac.getInstance("HmacSHA1");
        jdk.init(new SecretKeySpec(shortKey, "HmacSHA1"));
        assertArrayEquals(jdk.doFinal(data), hmac(new HMac(new SHA1Digest()), shortKey, data));

        jdk = javax.crypto.Mac.getInstance("HmacSHA512");
        jdk.init(new SecretKeySpec(longKey, "HmacSHA512"));
        byte[] expected = jdk.doFinal(data);
        // Kept in a variable so the test can reuse it below without calling init again.
        HMac mac = new HMac(new SHA512Digest());
        assertArrayEquals(expected, hmac(mac, longKey, data));
        // doFinal leaves the MAC keyed for the next message
        byte[] again = new byte[mac.getMacSize()];
        mac.update(data, 0, data.length);
        mac.doFinal(again, 0);
        // A second message with no new init must give the same MAC as the first.
        assertArrayEquals(expected, again);
    }

    /**
     * The password goes through PKCS12PasswordToBytes before init, the same password encoding the
     * JDK PBE ciphers are expected to use.
     */
    private static PKCS12ParametersGenerator pkcs12(Digest digest, String password,
        byte[] salt, int iterations)
    {
        PKCS12ParametersGenerator gen = new PKCS12ParametersGenerator(digest);
        gen.init(PBEParametersGenerator.PKCS12PasswordToBytes(password), salt, iterations);
        return gen;
    }

    @Test
    public void pkcs12DerivationMatchesJdkPbe() throws Exception
    {
        String password = "pfx password";
        byte[] salt = bytes(8, 11);
        int iterations = 2048;
        byte[] plain = bytes(45, 12);
        // A generic PBE key only holds the password; the Cipher name chooses the algorithm.
        Key pbeKey = SecretKeyFactory.getInstance("PBE")
            .generateSecret(new PBEKeySpec(password.toCharArray()));
        PBEParameterSpec pbeSpec = new PBEParameterSpec(salt, iterations);

        // 192 bit DESede key (longer than one SHA-1 output) and 64 bit IV
        Cipher jdk = Cipher.getInstance("PBEWithSHA1AndDESede");
        jdk.init(Cipher.ENCRYPT_MODE, pbeKey, pbeSpec);
        byte[] encrypted = jdk.doFinal(plain);
        // 192 key bits need more than one 160-bit SHA-1 output, so the derivation must run more
        // than one round; the 64-bit IV goes with the key into CBC decryption.
        CipherParameters params = pkcs12(new SHA1Digest(), password, salt, iterations)
            .generateDerivedParameters(192, 64);
        assertArrayEquals(plain, process(new PaddedBufferedBlockCipher(
            new CBCBlockCipher(new DESedeEngine())), false, params, encrypted));

        // 40 bit RC2 key: the effective key length follows the key length
        jdk = Cipher.getInstance("PBEWithSHA1AndRC2_40");
        jdk.init(Cipher.ENCRYPT_MODE, pbeKey, pbeSpec);
        encrypted = jdk.doFinal(plain);
        params = pkcs12(new SHA1Digest(), password, salt, iterations)
            .generateDerivedParameters(40, 64);
        assertArrayEquals(plain, process(new PaddedBufferedBlockCipher(
            new CBCBlockCipher(new RC2Engine())), false, params, encrypted));

        // MAC keys (ID 3) for SHA-1 (64 byte block) and SHA-512 (128 byte block)
        byte[] macSalt = bytes(20, 13);
        byte[] data = bytes(77, 14);
        for (String name : new String[] { "SHA1", "SHA512" })
        {
            Digest digest = name.equals("SHA1") ? new SHA1Digest() : (Digest)new SHA512Digest();
            javax.crypto.Mac jdkMac = javax.crypto.Mac.getInstance("HmacPBE" + name);
            jdkMac.init(pbeKey, new PBEParameterSpec(macSalt, iterations));
            HMac mac = new HMac(digest);
            KeyParameter macKey = (KeyParameter)pkcs12(mac.getUnderlyingDigest(), password,
                macSalt, iterations).generateDerivedMacParameters(digest.getDigestSize() * 8);
            assertArrayEquals(name, jdkMac.doFinal(data), hmac(mac, macKey.getKey(), data));
        }
    }

    @Test
    public void base64MatchesJdk() throws Exception
    {
        byte[] data = bytes(100, 15);
        // 100 bytes give 136 characters, ending in == since 100 mod 3 is 1; flags 0 break them
        // into lines of 64, 64 and 8, joined by CRLF with none at the end.
        String wrapped = Base64.encodeToString(data, 0, data.length, 0);
        assertEquals(java.util.Base64.getMimeEncoder(64, "\r\n".getBytes()).encodeToString(data),
            wrapped);
        // flags 3, as for an OCSP GET URL: one line, still padded
        String url = Base64.encodeToString(data, 0, data.length, 3);
        // Flags 3 give the same 136 characters on one line.
        assertEquals(java.util.Base64.getEncoder().encodeToString(data), url);

        assertArrayEquals(data, Base64.decode(wrapped));
        // The buffer is sized from the encoded length, so it is at least 100 bytes, and only the
        // first 100 are compared.
        byte[] out = new byte[Base64.getDecodedLength(url.length())];
        assertEquals(data.length, Base64.decode(url, out, 0, 2));
        assertArrayEquals(data, Arrays.copyOf(out, data.length));
        String unpadded = url.replace("=", "");
        // Flags 2 take the 134 characters without padding and still give the 100 bytes.
        assertEquals(data.length, Base64.decode(unpadded, out, 0, 2));
        assertArrayEquals(data, Arrays.copyOf(out, data.length));
        // flags 0 want the padding; other characters fail
        assertEquals(-1, Base64.decode(unpadded, out, 0, 0));
        // '*' is not a Base64 character, so decoding returns null.
        assertNull(Base64.decode("MII*"));
    }
}

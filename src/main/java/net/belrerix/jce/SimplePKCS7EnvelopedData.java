package net.belrerix.jce;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DERNull;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERSet;
import net.belrerix.asn1.cms.ContentInfo;
import net.belrerix.asn1.cms.EncryptedContentInfo;
import net.belrerix.asn1.cms.EnvelopedData;
import net.belrerix.asn1.cms.IssuerAndSerialNumber;
import net.belrerix.asn1.cms.KeyTransRecipientInfo;
import net.belrerix.asn1.cms.RecipientIdentifier;
import net.belrerix.asn1.cms.RecipientInfo;
import net.belrerix.asn1.cms.RecipientInfos;
import net.belrerix.asn1.pkcs.RC2CBCParameter;
import net.belrerix.asn1.x509.AlgorithmIdentifier;
import net.belrerix.asn1.x509.X509CertificateStructure;
import net.belrerix.crypto.BlockCipher;
import net.belrerix.crypto.BufferedBlockCipher;
import net.belrerix.crypto.CipherParameters;
import net.belrerix.crypto.StreamCipher;
import net.belrerix.crypto.encodings.PKCS1Encoding;
import net.belrerix.crypto.engines.AESEngine;
import net.belrerix.crypto.engines.DESEngine;
import net.belrerix.crypto.engines.DESedeEngine;
import net.belrerix.crypto.engines.RC2Engine;
import net.belrerix.crypto.engines.RC4Engine;
import net.belrerix.crypto.engines.RSAEngine;
import net.belrerix.crypto.modes.CBCBlockCipher;
import net.belrerix.crypto.paddings.PaddedBufferedBlockCipher;
import net.belrerix.crypto.params.DESParameters;
import net.belrerix.crypto.params.KeyParameter;
import net.belrerix.crypto.params.ParametersWithIV;
import net.belrerix.crypto.params.RC2Parameters;
import net.belrerix.crypto.params.RSAKeyParameters;
import net.belrerix.crypto.params.RSAPrivateCrtKeyParameters;
import net.belrerix.secuInter.Algorithm;
import net.belrerix.secuInter.DecodeException;
import net.belrerix.secuInter.PrivKeyDecryptable;
import net.belrerix.secuInter.PrivKeyStore;
import net.belrerix.secuInter.X509PubCertAndPrivKey;
import net.belrerix.secuInter.X509PubKeyCertificate;

public class SimplePKCS7EnvelopedData {
    /**
     * In create mode these are the recipient certificates, kept in insertion order with no
     * duplicate check, so adding one twice gives two recipient entries. In read mode the
     * keystore-based decrypt replaces the list with the single certificate that opened the
     * message, while the PrivKeyDecryptable index decrypt appends to it.
     */
    private ArrayList certs = new ArrayList();

    /**
     * Starts as UNKNOWNALGORITHM. The no-argument constructor switches it to DESede. The read-mode
     * constructors leave it unknown until a decrypt detects the cipher from the message.
     */
    private int encryptionAlgorithm = UNKNOWNALGORITHM;

    /**
     * Doubles as the error sentinel: setEncryptionAlgorithm refuses it, encrypt returns an empty
     * array while it is set, and OID_to_AlgoID returns it for any identifier it does not match.
     */
    public static final int UNKNOWNALGORITHM = 0;

    public static final int RC4 = 1;

    public static final int RC2 = 2;

    public static final int RC2_40bits = 3;

    public static final int DES = 4;

    public static final int DESede = 5;

    public static final int AES_128bits = 6;

    public static final int AES_192bits = 7;

    public static final int AES_256bits = 8;

    /**
     * Inclusive bounds used by setEncryptionAlgorithm; they span the constant values 0 through 8,
     * so a new algorithm constant needs AlgorithmEnd moved with it.
     */
    private static final int AlgorithmBegin = 0;

    private static final int AlgorithmEnd = 8;

    /**
     * The stream constructor checks the outer ContentInfo against this content type, and encrypt
     * writes it on the ContentInfo it produces.
     */
    private static final String pkcs7envelopeddata = "1.2.840.113549.1.7.3";

    // rc4
    private static final String rc4oid = "1.2.840.113549.3.4";

    // rc2
    private static final String rc2oid = "1.2.840.113549.3.2";

    // des
    private static final String descbcoid = "1.3.14.3.2.7";

    // des3
    private static final String desedecbcoid = "1.2.840.113549.3.7";

    // aes
    private static final String aes128cbcoid = "2.16.840.1.101.3.4.1.2";

    private static final String aes192cbcoid = "2.16.840.1.101.3.4.1.22";

    private static final String aes256cbcoid = "2.16.840.1.101.3.4.1.42";

    /**
     * Taken from the parsed message in read mode, or rebuilt by each successful encrypt. A null or
     * empty value makes every decrypt path return an empty array before any key work.
     */
    private RecipientInfos recipientInfos;

    /**
     * Holds the content cipher identifier, its parameters and the ciphertext. In create mode
     * encrypt overwrites it before preparing recipients, even if no recipient is produced
     * afterwards.
     */
    private EncryptedContentInfo encryptedContentInfo;

    /**
     * Never null after construction: constructors start it empty and setPlaintext maps null to an
     * empty array. Decrypt paths replace it with the recovered bytes, or with an empty array when
     * they fail softly.
     */
    private byte[] plaintext;

    /**
     * True only after the no-argument constructor. It limits encrypt and addCertficate to create
     * mode, and several decrypt variants check it to return the plaintext untouched.
     */
    private boolean iscreate;

    /**
     * Set only by the two read-mode constructors and read only by getEncryptionAlgorithm. It stays
     * null in create mode, where that getter never reads it.
     */
    private EnvelopedData env;

    /**
     * 创建一个envpelopeddata对象
     */
    public SimplePKCS7EnvelopedData() {
        // DESede is the default, so a caller can encrypt without ever calling
        // setEncryptionAlgorithm.
        encryptionAlgorithm = DESede;
        plaintext = new byte[0];
        iscreate = true;
    }

    /**
     * 使用envelopedddata对象初始化
     * 
     * @param env
     */
    public SimplePKCS7EnvelopedData(EnvelopedData env) {
        // Unlike the stream constructor, this one makes no content-type check; the caller must
        // pass an already decoded enveloped-data structure.
        recipientInfos = env.getRecipientInfos();
        encryptedContentInfo = env.getEncryptedContentInfo();
        plaintext = new byte[0];
        iscreate = false;
        this.env = env;
    }

    /**
     * 从输入流初始化
     * 
     * @param env
     */
    public SimplePKCS7EnvelopedData(InputStream env) {
        EnvelopedData ed;
        try {
            // Only the first ASN.1 object is read from the stream, and any bytes after it are
            // never examined.
            ASN1InputStream dIn = new ASN1InputStream(env);
            ContentInfo ci = new ContentInfo((ASN1Sequence) dIn.readObject());

            // The IllegalArgumentException thrown here is caught just below and replaced. Callers
            // therefore only ever see the generic decode error, the same one a failed cast or a
            // malformed sequence produces.
            if (!ci.getContentType().getId().equals(pkcs7envelopeddata))
                throw new IllegalArgumentException("decode error,not envelopeddata");

            ed = new EnvelopedData((ASN1Sequence) ci.getContent());

            recipientInfos = ed.getRecipientInfos();
            encryptedContentInfo = ed.getEncryptedContentInfo();
            plaintext = new byte[0];
        } catch (Exception ex) {
            throw new IllegalArgumentException("decode error");
        }
        // Reached only when decoding succeeded, because the catch always throws. ed is therefore
        // assigned before env takes it.
        iscreate = false;
        this.env = ed;
    }

    /**
     * 设置加密算法
     * 
     * @param algorithm
     * @throws IllegalArgumentException
     */
    public void setEncryptionAlgorithm(int algorithm) {
        // The value is stored before validation, so a rejected value leaves the field at
        // UNKNOWNALGORITHM rather than at the previous choice. For example, 9 falls outside the
        // range, becomes 0 and throws, and a later encrypt then returns an empty array.
        encryptionAlgorithm = algorithm;
        if (encryptionAlgorithm < AlgorithmBegin
                || encryptionAlgorithm > AlgorithmEnd)
            encryptionAlgorithm = UNKNOWNALGORITHM;
        // Zero passes the range test but is refused here, so only the values 1 through 8 are
        // accepted.
        if (encryptionAlgorithm == UNKNOWNALGORITHM)
            throw new IllegalArgumentException("bad Algorithm");

    }

    /**
     * 获取加密时使用的加密算法
     * 
     * @return
     */
    public int getEncryptionAlgorithm() {
        // 如果没有加密，返回设置得值
        if (iscreate) {
            return encryptionAlgorithm;
        } else // 返回实际的值
        {
            // Read mode derives the answer from the stored EnvelopedData on every call. It ignores
            // the encryptionAlgorithm field that the decrypt paths update.
            try {
                String oid = env.getEncryptedContentInfo()
                        .getContentEncryptionAlgorithm().getObjectId().getId();
                int length = 0;
                if (oid.equals(rc2oid)) {
                    // Only RC2 carries its effective key size inside its parameters. Every other
                    // cipher passes length 0 to the mapping, which ignores the length outside the
                    // RC2 case.
                    RC2CBCParameter params = new RC2CBCParameter((ASN1Sequence) env
                            .getEncryptedContentInfo()
                            .getContentEncryptionAlgorithm().getParameters());
                    length = params.getKeyBits();
                }
                return OID_to_AlgoID(oid, length);
            } catch (Exception e) {
                // Any parse failure, such as RC2 parameters that are not a sequence, yields
                // UNKNOWNALGORITHM instead of an exception.
                return UNKNOWNALGORITHM;
            }
        }
    }

    /**
     * Maps a content cipher identifier string to the algorithm constants by exact string
     * comparison. The length argument only decides between the two RC2 constants.
     */
    private int OID_to_AlgoID(String oid, int length) {
        // rc4
        if (oid.equals(rc4oid)) {
            return RC4;
        }
        // rc2
        if (oid.equals(rc2oid)) {
            // Example: an RC2 identifier with length 40 returns RC2_40bits, while 128 or any other
            // value, 0 included, returns RC2.
            if (length == 40)
                return RC2_40bits;
            else
                return RC2;
        }
        // des
        if (oid.equals(descbcoid)) {
            return DES;
        }
        // des3
        if (oid.equals(desedecbcoid)) {
            return DESede;
        }
        // aes
        if (oid.equals(aes128cbcoid)) {
            return AES_128bits;
        }
        if (oid.equals(aes192cbcoid)) {
            return AES_192bits;
        }
        if (oid.equals(aes256cbcoid)) {
            return AES_256bits;
        }
        return UNKNOWNALGORITHM;
    }

    /**
     * 获取解密同时释放的明文
     */
    public byte[] getPlaintext() {
        // Returns the stored array itself, so a caller's changes alter this object's plaintext. It
        // is empty until setPlaintext or a successful decrypt fills it.
        return plaintext;
    }

    /**
     * 设置明文
     */
    public void setPlaintext(byte[] plaintext) {
        // Null is normalized to an empty array, which makes encrypt return an empty result; a
        // non-null array is kept by reference, not copied.
        if (plaintext == null)
            this.plaintext = new byte[0];
        else
            this.plaintext = plaintext;
    }

    /**
     * Accepts a recipient certificate only in create mode; a read-mode object ignores the call
     * without any signal.
     */
    public void addCertficate(X509Certificate cert) {
        if (!iscreate)
            return;
        // A null conversion result also makes the call a silent no-op rather than an error.
        X509CertificateStructure x509 = CertUtil
                .X509Certificate_to_X509CertificateStructure(cert);
        if (x509 == null)
            return;

        long ku;
        try {
            // A failure to read the key usage becomes IllegalArgumentException, with the cause's
            // message appended right after the fixed text.
            ku = x509.GetKeyUsage();
        } catch (Exception e) {
            throw new IllegalArgumentException("bad cert"+e.getMessage());
        }
        // 检查密钥用法
        if ((ku & X509PubKeyCertificate.keyEncipherment) == 0)
            throw new IllegalArgumentException("bad cert，not encryption cert");
        // Only certificates whose key usage has the keyEncipherment bit reach the list. The public
        // key algorithm is not checked here, so encrypt later skips a non-RSA certificate without
        // adding a recipient.
        certs.add(cert);
    }

    /**
     * Returns the first entry in certs, or null when the list is empty. After a successful
     * keystore decrypt, that entry is the certificate that matched.
     */
    public X509Certificate getEncCert() {
        if (certs.size() == 0)
            return null;
        return (X509Certificate) certs.get(0);
    }

    /**
     * 加密
     * 
     * @param rdm
     *            用于生成会话密钥使用的随机数
     * @return
     * @throws NoSuchAlgorithmException
     */
    public byte[] encrypt(SecureRandom rdm) throws NoSuchAlgorithmException {
        // 如果是读取得数字信封，返回空
        if (!iscreate)
            return new byte[0];
        // 没有需要加密的明文，返回空,如果不为空才会操作
        if (plaintext.length == 0)
            return new byte[0];

        // 如果没有数字证书，返回空
        if (certs.size() == 0)
            return new byte[0];

        // 如果算法参数错误,返回空
        if (encryptionAlgorithm == UNKNOWNALGORITHM)
            return new byte[0];

        // A null generator is replaced by a new SecureRandom, which is how the no-argument encrypt
        // gets its randomness.
        if (rdm == null)
            rdm = new SecureRandom();

        // k keeps the content key for the RSA wrapping of each recipient further down. Both k and
        // ciphertext are definitely assigned after the switch because the default branch throws.
        byte[] k, ciphertext;
        AlgorithmIdentifier contentEncryptionAlgorithm;
        try {
            // Every failure inside the switch, including cipher errors, is reported as
            // NoSuchAlgorithmException, the only exception encrypt lets escape.
            switch (encryptionAlgorithm) {
            case RC4: {
                // RC4 takes a 16-byte random key and no IV; as a stream cipher its ciphertext has
                // exactly the plaintext length.
                int keylen = 16;
                k = new byte[keylen];
                rdm.nextBytes(k);

                // The parameters are an empty octet string. On decryption that reads back as a
                // zero-length salt, so the 16-byte key alone meets the 16-byte total check there.
                contentEncryptionAlgorithm = new AlgorithmIdentifier(
                        new DERObjectIdentifier(rc4oid), new DEROctetString(new byte[0]));

                CipherParameters param = new KeyParameter(k);
                StreamCipher rc4engine = new RC4Engine();
                rc4engine.init(true, param);
                ciphertext = new byte[plaintext.length];
                rc4engine.processBytes(plaintext, 0, plaintext.length,
                        ciphertext, 0);
            }
                break;
            case RC2: {
                // 16-byte key; RC2Parameters is told 16 * 8 = 128 effective bits, and decryption
                // later requires the parameter's key bits to equal the unwrapped key length times
                // 8.
                int keylen = 16;
                k = new byte[keylen];
                rdm.nextBytes(k);

                // RC2, DES and DESede all use an 8-byte IV, matching their 8-byte block.
                byte[] iv = new byte[8];
                rdm.nextBytes(iv);
                // 58 是 128 位有效密钥长度的参数版本编码
                RC2CBCParameter rc2cbcParam = new RC2CBCParameter(58, iv);

                contentEncryptionAlgorithm = new AlgorithmIdentifier(
                        new DERObjectIdentifier(rc2oid), rc2cbcParam);

                ParametersWithIV param = new ParametersWithIV(
                        new RC2Parameters(k, 16 * 8), iv);
                // CBC mode inside the padded buffer adds 1 to 8 bytes of padding, so the output
                // always grows to the next multiple of 8.
                BlockCipher rc2cbc = new CBCBlockCipher(new RC2Engine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(rc2cbc);
                bc.init(true, param);

                // The size counts the mandatory padding: 20 bytes gives (2 + 1) * 8 = 24, and
                // exactly 16 bytes also gives (2 + 1) * 8 = 24 because a whole block of padding is
                // added.
                int cipherlen = (plaintext.length / 8 + 1) * 8;
                ciphertext = new byte[cipherlen];
                // processBytes returns how many bytes it wrote, and doFinal writes the buffered
                // tail plus padding directly after them at that offset.
                int templen = bc.processBytes(plaintext, 0, plaintext.length,
                        ciphertext, 0);
                bc.doFinal(ciphertext, templen);
            }
                break;
            case RC2_40bits: {
                // 5 random bytes form a 40-bit key. RC2Parameters is told 40 effective bits, which
                // matches the 5 * 8 that the decrypt side checks.
                int keylen = 5;
                k = new byte[keylen];
                rdm.nextBytes(k);

                byte[] iv = new byte[8];
                rdm.nextBytes(iv);
                // 160 是 40 位有效密钥长度的参数版本编码
                RC2CBCParameter rc2cbcParam = new RC2CBCParameter(160, iv);

                contentEncryptionAlgorithm = new AlgorithmIdentifier(
                        new DERObjectIdentifier(rc2oid), rc2cbcParam);

                ParametersWithIV param = new ParametersWithIV(
                        new RC2Parameters(k, 40), iv);

                BlockCipher rc2cbc = new CBCBlockCipher(new RC2Engine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(rc2cbc);
                bc.init(true, param);

                // Same sizing as the 128-bit branch: a 5-byte plaintext becomes (0 + 1) * 8 = 8
                // bytes.
                int cipherlen = (plaintext.length / 8 + 1) * 8;
                ciphertext = new byte[cipherlen];
                int templen = bc.processBytes(plaintext, 0, plaintext.length,
                        ciphertext, 0);
                bc.doFinal(ciphertext, templen);
            }
                break;
            case DES: {
                // 8-byte DES key; decrypt accepts only that length under the DES identifier.
                int keylen = 8;
                k = new byte[keylen];
                rdm.nextBytes(k);
                // Each key byte is adjusted to odd parity for DES, so the key used differs
                // slightly from the raw random bytes.
                DESParameters.setOddParity(k);

                byte[] iv = new byte[8];
                rdm.nextBytes(iv);

                // For DES, DESede and AES the IV itself is the algorithm parameter, stored as an
                // octet string; decrypt reads it back through an ASN1OctetString cast.
                contentEncryptionAlgorithm = new AlgorithmIdentifier(
                        new DERObjectIdentifier(descbcoid),
                        new DEROctetString(iv));

                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        k), iv);
                BlockCipher descbc = new CBCBlockCipher(new DESEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(descbc);
                bc.init(true, param);

                int cipherlen = (plaintext.length / 8 + 1) * 8;
                ciphertext = new byte[cipherlen];
                int templen = bc.processBytes(plaintext, 0, plaintext.length,
                        ciphertext, 0);
                bc.doFinal(ciphertext, templen);
            }
                break;
            case DESede: {
                // 24-byte key for DESede; decrypt rejects any other length for this identifier.
                int keylen = 24;
                k = new byte[keylen];
                rdm.nextBytes(k);
                DESParameters.setOddParity(k);

                byte[] iv = new byte[8];
                rdm.nextBytes(iv);

                contentEncryptionAlgorithm = new AlgorithmIdentifier(
                        new DERObjectIdentifier(desedecbcoid),
                        new DEROctetString(iv));

                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        k), iv);
                BlockCipher des3cbc = new CBCBlockCipher(new DESedeEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(des3cbc);
                bc.init(true, param);

                // Example: 100 bytes of plaintext become (12 + 1) * 8 = 104 bytes of ciphertext.
                int cipherlen = (plaintext.length / 8 + 1) * 8;
                ciphertext = new byte[cipherlen];
                int templen = bc.processBytes(plaintext, 0, plaintext.length,
                        ciphertext, 0);
                bc.doFinal(ciphertext, templen);
            }
                break;
            case AES_128bits: {
                // The three AES branches differ only in their identifier and key length of 16, 24
                // or 32 bytes. All use a 16-byte IV to match the 16-byte block.
                int keylen = 16;
                k = new byte[keylen];
                rdm.nextBytes(k);

                byte[] iv = new byte[16];
                rdm.nextBytes(iv);

                contentEncryptionAlgorithm = new AlgorithmIdentifier(
                        new DERObjectIdentifier(aes128cbcoid),
                        new DEROctetString(iv));

                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        k), iv);
                BlockCipher aescbc = new CBCBlockCipher(new AESEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(aescbc);
                bc.init(true, param);

                // Sizing by 16-byte blocks: 20 bytes gives (1 + 1) * 16 = 32, and 32 bytes gives
                // (2 + 1) * 16 = 48.
                int cipherlen = (plaintext.length / 16 + 1) * 16;
                ciphertext = new byte[cipherlen];
                int templen = bc.processBytes(plaintext, 0, plaintext.length,
                        ciphertext, 0);
                bc.doFinal(ciphertext, templen);
            }
                break;
            case AES_192bits: {
                // 24-byte key, the only length decrypt accepts under this identifier.
                int keylen = 24;
                k = new byte[keylen];
                rdm.nextBytes(k);

                byte[] iv = new byte[16];
                rdm.nextBytes(iv);

                contentEncryptionAlgorithm = new AlgorithmIdentifier(
                        new DERObjectIdentifier(aes192cbcoid),
                        new DEROctetString(iv));

                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        k), iv);
                BlockCipher aescbc = new CBCBlockCipher(new AESEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(aescbc);
                bc.init(true, param);

                int cipherlen = (plaintext.length / 16 + 1) * 16;
                ciphertext = new byte[cipherlen];
                int templen = bc.processBytes(plaintext, 0, plaintext.length,
                        ciphertext, 0);
                bc.doFinal(ciphertext, templen);
            }
                break;
            case AES_256bits: {
                // 32-byte key, the only length decrypt accepts under this identifier.
                int keylen = 32;
                k = new byte[keylen];
                rdm.nextBytes(k);

                byte[] iv = new byte[16];
                rdm.nextBytes(iv);

                contentEncryptionAlgorithm = new AlgorithmIdentifier(
                        new DERObjectIdentifier(aes256cbcoid),
                        new DEROctetString(iv));

                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        k), iv);
                BlockCipher aescbc = new CBCBlockCipher(new AESEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(aescbc);
                bc.init(true, param);

                int cipherlen = (plaintext.length / 16 + 1) * 16;
                ciphertext = new byte[cipherlen];
                int templen = bc.processBytes(plaintext, 0, plaintext.length,
                        ciphertext, 0);
                bc.doFinal(ciphertext, templen);
            }
                break;
            default:
                // Not reachable through setEncryptionAlgorithm, which admits only 1 to 8; the
                // catch below rethrows it with the same message anyway.
                throw new NoSuchAlgorithmException("unspported Algorithm");
            }
        } catch (Exception ex) {
            throw new NoSuchAlgorithmException("unspported Algorithm");
        }

        // set encrypteddata
        String pkcs7data = "1.2.840.113549.1.7.1";
        // The inner content type is the data type string. The chosen cipher's identifier with its
        // parameters and the ciphertext complete the encrypted content.
        encryptedContentInfo = new EncryptedContentInfo(new DERObjectIdentifier(
                pkcs7data), contentEncryptionAlgorithm, new DEROctetString(
                ciphertext));

        // prepare recipientinfo
        Iterator it = certs.iterator();
        // Collects one RecipientInfo per RSA certificate; certificates with other key algorithms
        // add nothing.
        ASN1EncodableVector encodableVector = new ASN1EncodableVector();
        String RSAEncryption = "1.2.840.113549.1.1.1";
        try {
            X509Certificate cert;
            while (it.hasNext()) {
                cert = (X509Certificate) it.next();

                // The certificate is re-parsed from its DER encoding to get the issuer, serial
                // number and public key algorithm as ASN.1 structures.
                byte[] der = cert.getEncoded();
                ByteArrayInputStream bIn = new ByteArrayInputStream(der);
                ASN1InputStream dIn = new ASN1InputStream(bIn);
                X509CertificateStructure x509 = new X509CertificateStructure(
                        (ASN1Sequence) dIn.readObject());

                // Recipients created here are always identified by issuer and serial number, never
                // by subject key identifier, although decrypt accepts both forms.
                IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(
                        x509.getIssuer(), x509.getSerialNumber());

                // 只处理RSA公钥的证书
                String oid = x509.getSubjectPublicKeyInfo().getAlgorithmId()
                        .getObjectId().getId();
                // A certificate with any other key algorithm identifier is skipped silently, so a
                // mixed list produces fewer recipients than certificates.
                if (oid.equals(RSAEncryption)) {

                    // The key encryption parameters are DER NULL. The decrypt side compares only
                    // the identifier and never looks at these parameters.
                    AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier(
                            new DERObjectIdentifier(RSAEncryption),
                            new DERNull());

                    // The public key is cast to RSAPublicKey. If that cast or the wrap fails, the
                    // outer catch ends encrypt with an empty array.
                    RSAPublicKey rsapubkey = (RSAPublicKey) cert.getPublicKey();
                    RSAKeyParameters rsakey = new RSAKeyParameters(false,
                            rsapubkey.getModulus(), rsapubkey
                                    .getPublicExponent());
                    PKCS1Encoding rsa = new PKCS1Encoding(new RSAEngine());
                    rsa.init(true, rsakey);
                    // The same content key k is wrapped separately for each recipient with PKCS#1
                    // padding, so every RecipientInfo opens the same ciphertext.
                    byte[] encryptedKey = rsa.processBlock(k, 0, k.length);

                    RecipientInfo recipientInfo = new RecipientInfo(
                            new KeyTransRecipientInfo(new RecipientIdentifier(
                                    issuerAndSerialNumber),
                                    keyEncryptionAlgorithm, new DEROctetString(
                                            encryptedKey)));
                    encodableVector.add(recipientInfo);

                }
            }
            // 清除密钥
            Arrays.fill(k, (byte) 0);
            // The key is zeroed before this check. A message with no RSA recipient therefore loses
            // its key and returns an empty array, even though encryptedContentInfo was already
            // replaced.
            if (encodableVector.size() == 0)
                return new byte[0];

            // add recipientinfos
            recipientInfos = new RecipientInfos(new DERSet(encodableVector));

            // create envelopeddata
            EnvelopedData env = new EnvelopedData(null, recipientInfos,
                    encryptedContentInfo, null);

            // create a pkcs7 contentinfo
            ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
            // DER gives the output a single definite encoding. The outer ContentInfo pairs the
            // enveloped-data type with an EnvelopedData built without originator info or
            // unprotected attributes.
            DEROutputStream d1Out = new DEROutputStream(b1Out);
            ContentInfo envelopedData = new ContentInfo(
                    new DERObjectIdentifier(pkcs7envelopeddata), env);
            d1Out.writeObject(envelopedData);

            return b1Out.toByteArray();
        } catch (Exception ex) {
            // Any failure while building recipients or encoding, such as a certificate that cannot
            // be encoded, returns an empty array instead of throwing.
            return new byte[0];
        }
    }

    /**
     * 加密
     * 
     * @return
     * @throws NoSuchAlgorithmException
     */
    public byte[] encrypt() throws NoSuchAlgorithmException {
        // Passes null, so encrypt(SecureRandom) creates its own SecureRandom.
        return encrypt(null);
    }

    /**
     * 用keyStore中得证书解密
     * 
     * @param store
     * @param password
     * @param it
     * @return
     * @throws KeyStoreException
     * @throws PrivateKeyNotFoundException
     * @throws NoSuchAlgorithmException
     */
    private byte[] decrypt(SimpleKeyStore store, String password, Iterator it)
            throws KeyStoreException, PrivateKeyNotFoundException,
            NoSuchAlgorithmException {
        // A create-mode object returns its plaintext as set, without touching the store or the
        // iterator.
        if (iscreate)
            return plaintext;
        // 没有收件人或没加密，返回空
        if ((recipientInfos == null) || (recipientInfos.size() == 0)) {
            plaintext = new byte[0];
            return plaintext;
        }

        if (encryptedContentInfo == null) {
            plaintext = new byte[0];
            return plaintext;
        }

        String RSAEncryption = "1.2.840.113549.1.1.1";
        Certificate cert;
        PrivateKey privkey;
        byte[] der;
        // Certificates are tried in iterator order. The first one that has a private key and
        // matches a recipient entry decides the result.
        while (it.hasNext()) {
            try {
                cert = (Certificate) it.next();
                // A null key moves on to the next certificate; exceptions from the store are
                // swallowed by the catch at the end of the loop body.
                privkey = (PrivateKey) store.getPrivateKey(cert, password);
                if (privkey == null)
                    continue;

                // Both the issuer-and-serial pair and the subject key identifier are derived, so
                // either recipient identifier form can be matched.
                der = cert.getEncoded();
                ByteArrayInputStream bIn = new ByteArrayInputStream(der);
                ASN1InputStream dIn = new ASN1InputStream(bIn);
                X509CertificateStructure x509 = new X509CertificateStructure(
                        (ASN1Sequence) dIn.readObject());

                IssuerAndSerialNumber issuerAndSerialNumber1 = new IssuerAndSerialNumber(
                        x509.getIssuer(), x509.getSerialNumber());
                byte[] skid;
                try {
                    // A certificate without a readable subject key identifier gets an empty array,
                    // which rules out any match by that form.
                    skid = x509.GetSubjectKeyId();
                } catch (Exception e) {
                    skid = new byte[0];
                }

                RecipientInfo recipientInfo;
                AlgorithmIdentifier algo;
                IssuerAndSerialNumber issuerAndSerialNumber2;
                RecipientInfo[] infos = recipientInfos.getRecipientInfo();
                for (int i = 0; i < infos.length; i++) {
                    recipientInfo = infos[i];
                    // Only key transport entries under the RSA encryption identifier are
                    // considered; other entries are skipped rather than reported.
                    if (recipientInfo.getKeyTransRecipientInfo() == null)
                        continue;
                    algo = recipientInfo.getKeyTransRecipientInfo()
                            .getKeyEncryptionAlgorithm();
                    if (!algo.getObjectId().getId().equals(RSAEncryption))
                        continue;
                    int type = recipientInfo.getKeyTransRecipientInfo()
                            .getRecipientIdentifier().getType();
                    // Type -1 selects the issuer-and-serial branch; any other type is compared by
                    // subject key identifier octets.
                    if (type != -1) {
                        if (skid.length == 0)
                            continue;
                        if (Arrays.equals(skid, recipientInfo
                                .getKeyTransRecipientInfo()
                                .getRecipientIdentifier()
                                .getSubjectKeyIdentifier().getOctets())) {
                            // The first matching entry ends the search. An empty result is
                            // returned as is, without trying later certificates. A non-empty
                            // result leaves certs holding just this certificate.
                            byte[] ret = decrypt(i, privkey);
                            if (ret.length != 0) {
                                certs.clear();
                                certs.add(cert);
                            }
                            return ret;
                        }
                    } else {
                        issuerAndSerialNumber2 = recipientInfo
                                .getKeyTransRecipientInfo()
                                .getRecipientIdentifier()
                                .getIssuerAndSerialNumber();
                        // The match is decided by IssuerAndSerialNumber equality between the
                        // structure built from the certificate and the one in the message.
                        if (issuerAndSerialNumber1.equals(issuerAndSerialNumber2)) {
                            byte[] ret = decrypt(i, privkey);
                            if (ret.length != 0) {
                                certs.clear();
                                certs.add(cert);
                            }
                            return ret;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including NoSuchAlgorithmException from decrypt(i, privkey) or a
                // failed cast, moves on to the next certificate and leaves certs unchanged.
                continue;
            }
        }
        // Reached when no certificate matched or every attempt threw.
        plaintext = new byte[0];
        return plaintext;
    }

    /**
     * 用local keystore password保护的私钥解密
     * 
     * @param password
     * @return
     * @throws KeyStoreException
     * @throws PrivateKeyNotFoundException
     * @throws NoSuchAlgorithmException
     */
    public byte[] decrypt(String password)
            throws KeyStoreException, PrivateKeyNotFoundException,
            NoSuchAlgorithmException {
        // Checked before the keystore is opened, so a message with no recipients or no content
        // never touches the keystore.
        if ((recipientInfos == null) || (recipientInfos.size() == 0)) {
            plaintext = new byte[0];
            return plaintext;
        }
        if (encryptedContentInfo == null) {
            plaintext = new byte[0];
            return plaintext;
        }
        SimpleKeyStore store;
        Iterator it;
        try {
            // A fresh SimpleKeyStore is opened here and closed after the search. Any failure to
            // open it or to list its certificates becomes KeyStoreException.
            store = new SimpleKeyStore();
            store.open();
            it = store.cetificates();
        } catch (Exception ex) {
            throw new KeyStoreException("open keystore fail.");
        }
        byte[] plain = decrypt(store, password, it);
        try {
            // A close failure raises KeyStoreException even though plain was already recovered, so
            // the caller loses that result.
            store.close();
            return plain;
        } catch (Exception ex) {
            throw new KeyStoreException("close keystore fail.");
        }
    }

    /**
     * 使用keyStore中得证书
     * 
     * @param store
     * @param password
     * @return
     * @throws KeyStoreException
     * @throws PrivateKeyNotFoundException
     * @throws NoSuchAlgorithmException
     */
    public byte[] decrypt(SimpleKeyStore store, String password)
            throws KeyStoreException, PrivateKeyNotFoundException,
            NoSuchAlgorithmException {

        if ((recipientInfos == null) || (recipientInfos.size() == 0)) {
            plaintext = new byte[0];
            return plaintext;
        }
        if (encryptedContentInfo == null) {
            plaintext = new byte[0];
            return plaintext;
        }
        Iterator it;
        try {
            // The caller's store is used as given; this method neither opens nor closes it.
            it = store.cetificates();
        } catch (Exception ex) {
            throw new KeyStoreException("open keystore fail.");
        }

        return decrypt(store, password, it);
    }

    /**
     * 指定解密收件人,
     * 
     * @param i
     *            指定解密对象的索引
     * @param privkey
     *            收件人私钥
     * @param provider
     *            jce的名称
     * @return 明文
     * @throws InvildIndexException
     * @throws NoSuchAlgorithmException
     */
    public byte[] decrypt(int i, PrivateKey privkey, String provider)
            throws InvildIndexException, NoSuchAlgorithmException {
        Cipher c;
        try {
            // A missing provider, an unsupported key or any other setup failure leaves c null. The
            // private decrypt then falls back to the library RSA engine when the key is an RSA CRT
            // key.
            c = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
            c.init(Cipher.DECRYPT_MODE, privkey);
        } catch (Exception e) {
            c = null;
        }
        return decrypt(i, c, privkey);
    }

    /**
     * 指定解密收件人,
     * 
     * @param i
     *            指定解密对象的索引
     * @param privkey
     *            收件人私钥
     * @param provider
     *            jce提供者
     * @return 明文
     * @throws InvildIndexException
     * @throws NoSuchAlgorithmException
     */
    public byte[] decrypt(int i, PrivateKey privkey, Provider provider)
            throws InvildIndexException, NoSuchAlgorithmException {
        Cipher c;
        try {
            // The provider is looked up by name. A null provider throws here and is handled like
            // any other setup failure, by leaving c null.
            c = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider.getName());
            c.init(Cipher.DECRYPT_MODE, privkey);
        } catch (Exception e) {
            c = null;
        }
        return decrypt(i, c, privkey);
    }

    /**
     * 指定解密收件人,
     * 
     * @param i
     *            指定解密对象的索引
     * @param privkey
     *            收件人私钥
     * @return 明文
     * @throws InvildIndexException
     * @throws NoSuchAlgorithmException
     */
    public byte[] decrypt(int i, PrivateKey privkey)
            throws InvildIndexException, NoSuchAlgorithmException {
        Cipher c;
        try {
            // Without a provider argument, the JCE picks the first installed provider that offers
            // this transformation.
            c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, privkey);
        } catch (Exception e) {
            c = null;
        }
        return decrypt(i, c, privkey);
    }

    /**
     * Shared core of the index-based variants. It validates the index, unwraps the content key,
     * decrypts the content into plaintext and records the detected cipher in encryptionAlgorithm.
     */
    private byte[] decrypt(int i, Cipher c, PrivateKey privkey)
            throws InvildIndexException, NoSuchAlgorithmException {

        // Create mode returns the stored plaintext before the index is even checked.
        if (iscreate)
            return plaintext;
        // Negative indexes and indexes at or past the recipient count throw InvildIndexException;
        // with 2 recipients, for example, only 0 and 1 pass.
        if (i < 0)
            throw new InvildIndexException("the RecipientInfo is not found");

        // 没有收件人或没找到收件人，抛出异常
        if ((recipientInfos == null) || (recipientInfos.size() <= i)) {
            throw new InvildIndexException("the RecipientInfo is not found");
        }
        if (encryptedContentInfo == null) {
            plaintext = new byte[0];
            return plaintext;
        }

        // get the recipientinfo
        RecipientInfo recipient1 = recipientInfos.getRecipientInfo()[i];

        // Non key transport and non-RSA entries raise NoSuchAlgorithmException here, whereas the
        // search loops simply skip them.
        if (recipient1.getKeyTransRecipientInfo() == null)
            throw new NoSuchAlgorithmException(
                    "unspported nonKeyTransRecipientInfo");
        AlgorithmIdentifier algo = recipient1.getKeyTransRecipientInfo()
                .getKeyEncryptionAlgorithm();
        String RSAEncryption = "1.2.840.113549.1.1.1";
        if (!algo.getObjectId().getId().equals(RSAEncryption))
            throw new NoSuchAlgorithmException(
                    "unspported nonRSA AlgorithmIdentifier");

        byte[] key;
        try {
            // A null Cipher is turned into an exception, so both a missing Cipher and a failing
            // one reach the same fallback below.
            if (c == null)
                throw new Exception();
            key = c.doFinal(recipient1.getKeyTransRecipientInfo()
                    .getEncryptedKey().getOctets());
        } catch (Exception ex) {
            // The fallback needs the CRT components, so any private key of another type gives an
            // empty result.
            if (!(privkey instanceof RSAPrivateCrtKey)) {
                plaintext = new byte[0];
                return plaintext;
            }
            RSAPrivateCrtKey rsaprivkey = (RSAPrivateCrtKey) privkey;
            // All eight CRT values are copied from the JCE key into library parameters for a
            // private-key PKCS#1 decryption.
            RSAPrivateCrtKeyParameters rsaprivkeyparam = new RSAPrivateCrtKeyParameters(
                    rsaprivkey.getModulus(), rsaprivkey.getPublicExponent(),
                    rsaprivkey.getPrivateExponent(), rsaprivkey.getPrimeP(),
                    rsaprivkey.getPrimeQ(), rsaprivkey.getPrimeExponentP(),
                    rsaprivkey.getPrimeExponentQ(), rsaprivkey
                            .getCrtCoefficient());

            PKCS1Encoding rsa = new PKCS1Encoding(new RSAEngine());
            rsa.init(false, rsaprivkeyparam);
            try {
                key = rsa
                        .processBlock(recipient1.getKeyTransRecipientInfo()
                                .getEncryptedKey().getOctets(), 0, recipient1
                                .getKeyTransRecipientInfo().getEncryptedKey()
                                .getOctets().length);
            } catch (Exception ex2) {
                // An unwrap failure in the fallback, such as bad padding from a wrong key, empties
                // plaintext instead of throwing.
                plaintext = new byte[0];
                return plaintext;
            }
        }

        // From here the content cipher is chosen by exact identifier match. Each branch checks the
        // key and IV lengths and returns an empty array on a mismatch.
        AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo
                .getContentEncryptionAlgorithm();
        String oid = contentEncryptionAlgorithm.getObjectId().getId();
        try {
            if (oid.equals(rc4oid)) {
                encryptionAlgorithm = RC4;
                // Octet-string parameters act as a salt appended to the unwrapped key, and
                // together the two must total 16 bytes. A 5-byte key with an 11-byte salt gives a
                // 16-byte RC4 key, while the empty salt written by encrypt requires a 16-byte key.
                if ((contentEncryptionAlgorithm.getParameters() != null)
                        && (contentEncryptionAlgorithm.getParameters() instanceof ASN1OctetString)) {
                    byte[] salt = ((ASN1OctetString) contentEncryptionAlgorithm
                            .getParameters()).getOctets();
                    if (salt.length + key.length != 16) {
                        plaintext = new byte[0];
                        return plaintext;
                    }
                    byte[] k = new byte[16];
                    System.arraycopy(key, 0, k, 0, key.length);
                    System.arraycopy(salt, 0, k, key.length, salt.length);
                    Arrays.fill(key, (byte) 0);
                    key = k;
                }
                // Without octet-string parameters, the unwrapped key is used at whatever length it
                // has.
                CipherParameters param = new KeyParameter(key);
                StreamCipher rc4engine = new RC4Engine();
                rc4engine.init(false, param);

                byte[] ciphertext = encryptedContentInfo.getEncryptedContent()
                        .getOctets();
                // RC4 is a stream cipher, so plaintext has exactly the ciphertext length and no
                // padding is removed.
                plaintext = new byte[ciphertext.length];
                rc4engine.processBytes(ciphertext, 0, ciphertext.length,
                        plaintext, 0);
            } else if (oid.equals(rc2oid)) {
                // RC2 parameters must be a sequence. Any other type fails the cast and ends in
                // NoSuchAlgorithmException from the catch below.
                RC2CBCParameter rc2CBCParameter = new RC2CBCParameter(
                        (ASN1Sequence) contentEncryptionAlgorithm
                                .getParameters());
                byte[] iv = rc2CBCParameter.getIV();
                int effectivekeybits = rc2CBCParameter.getKeyBits();

                if (iv.length != 8) {
                    plaintext = new byte[0];
                    return plaintext;
                }
                // The effective bit count must equal the unwrapped key size: a 5-byte key needs 40
                // bits and a 16-byte key needs 128.
                if (effectivekeybits != key.length * 8) {
                    plaintext = new byte[0];
                    return plaintext;
                }

                // Records the variant: 40 bits maps to RC2_40bits, and every other size that
                // passed the check maps to RC2.
                if (effectivekeybits == 40) {
                    encryptionAlgorithm = RC2_40bits;
                } else {
                    encryptionAlgorithm = RC2;
                }

                ParametersWithIV param = new ParametersWithIV(new RC2Parameters(
                        key, effectivekeybits), iv);
                BlockCipher rc2cbc = new CBCBlockCipher(new RC2Engine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(rc2cbc);
                bc.init(false, param);

                byte[] ciphertext = encryptedContentInfo.getEncryptedContent()
                        .getOctets();
                // The work buffer is sized to the ciphertext, because padded decryption never
                // yields more bytes than it consumes.
                byte[] plaintext1 = new byte[ciphertext.length];

                int templen = bc.processBytes(ciphertext, 0, ciphertext.length,
                        plaintext1, 0);
                // doFinal strips the padding, so templen ends up as the real length. For example,
                // an 8-byte ciphertext of a 3-byte message ends with templen 3.
                templen += bc.doFinal(plaintext1, templen);
                plaintext = new byte[templen];
                System.arraycopy(plaintext1, 0, plaintext, 0, templen);
                // The oversized work buffer is zeroed after the trimmed copy, so the recovered
                // bytes are kept only in plaintext.
                Arrays.fill(plaintext1, (byte) 0);
            } else if (oid.equals(descbcoid)) {

                // DES accepts only an 8-byte key, checked before the IV parameter is read; that
                // parameter must be an octet string or the cast throws.
                if (key.length != 8) {
                    plaintext = new byte[0];
                    return plaintext;
                }
                // Unlike the DESede and AES branches, DES records its constant before the IV
                // length check, so a bad IV leaves encryptionAlgorithm at DES with an empty
                // plaintext.
                encryptionAlgorithm = DES;
                byte[] iv = ((ASN1OctetString) contentEncryptionAlgorithm
                        .getParameters()).getOctets();
                if (iv.length != 8) {
                    plaintext = new byte[0];
                    return plaintext;
                }

                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        key), iv);
                BlockCipher descbc = new CBCBlockCipher(new DESEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(descbc);
                bc.init(false, param);

                byte[] ciphertext = encryptedContentInfo.getEncryptedContent()
                        .getOctets();
                byte[] plaintext1 = new byte[ciphertext.length];
                int templen = bc.processBytes(ciphertext, 0, ciphertext.length,
                        plaintext1, 0);
                templen += bc.doFinal(plaintext1, templen);
                plaintext = new byte[templen];
                System.arraycopy(plaintext1, 0, plaintext, 0, templen);
                Arrays.fill(plaintext1, (byte) 0);
            } else if (oid.equals(desedecbcoid)) {
                // DESede requires a 24-byte key and an 8-byte IV; the algorithm field changes only
                // after both checks pass.
                if (key.length != 24) {
                    plaintext = new byte[0];
                    return plaintext;
                }

                byte[] iv = ((ASN1OctetString) contentEncryptionAlgorithm
                        .getParameters()).getOctets();
                if (iv.length != 8) {
                    plaintext = new byte[0];
                    return plaintext;
                }
                encryptionAlgorithm = DESede;
                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        key), iv);
                BlockCipher des3cbc = new CBCBlockCipher(new DESedeEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(des3cbc);
                bc.init(false, param);

                byte[] ciphertext = encryptedContentInfo.getEncryptedContent()
                        .getOctets();
                byte[] plaintext1 = new byte[ciphertext.length];
                int templen = bc.processBytes(ciphertext, 0, ciphertext.length,
                        plaintext1, 0);
                templen += bc.doFinal(plaintext1, templen);
                plaintext = new byte[templen];
                System.arraycopy(plaintext1, 0, plaintext, 0, templen);
                Arrays.fill(plaintext1, (byte) 0);
            } else if (oid.equals(aes128cbcoid)) {
                // AES-128 needs a 16-byte key and a 16-byte IV.
                if (key.length != 16) {
                    plaintext = new byte[0];
                    return plaintext;
                }

                byte[] iv = ((ASN1OctetString) contentEncryptionAlgorithm
                        .getParameters()).getOctets();
                if (iv.length != 16) {
                    plaintext = new byte[0];
                    return plaintext;
                }
                encryptionAlgorithm = AES_128bits;
                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        key), iv);
                BlockCipher aescbc = new CBCBlockCipher(new AESEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(aescbc);
                bc.init(false, param);

                byte[] ciphertext = encryptedContentInfo.getEncryptedContent()
                        .getOctets();
                byte[] plaintext1 = new byte[ciphertext.length];
                int templen = bc.processBytes(ciphertext, 0, ciphertext.length,
                        plaintext1, 0);
                templen += bc.doFinal(plaintext1, templen);
                plaintext = new byte[templen];
                System.arraycopy(plaintext1, 0, plaintext, 0, templen);
                Arrays.fill(plaintext1, (byte) 0);
            } else if (oid.equals(aes192cbcoid)) {
                // AES-192 needs a 24-byte key with the same 16-byte IV.
                if (key.length != 24) {
                    plaintext = new byte[0];
                    return plaintext;
                }

                byte[] iv = ((ASN1OctetString) contentEncryptionAlgorithm
                        .getParameters()).getOctets();
                if (iv.length != 16) {
                    plaintext = new byte[0];
                    return plaintext;
                }
                encryptionAlgorithm = AES_192bits;
                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        key), iv);
                BlockCipher aescbc = new CBCBlockCipher(new AESEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(aescbc);
                bc.init(false, param);

                byte[] ciphertext = encryptedContentInfo.getEncryptedContent()
                        .getOctets();
                byte[] plaintext1 = new byte[ciphertext.length];
                int templen = bc.processBytes(ciphertext, 0, ciphertext.length,
                        plaintext1, 0);
                templen += bc.doFinal(plaintext1, templen);
                plaintext = new byte[templen];
                System.arraycopy(plaintext1, 0, plaintext, 0, templen);
                Arrays.fill(plaintext1, (byte) 0);
            } else if (oid.equals(aes256cbcoid)) {
                // AES-256 needs a 32-byte key with the same 16-byte IV.
                if (key.length != 32) {
                    plaintext = new byte[0];
                    return plaintext;
                }

                byte[] iv = ((ASN1OctetString) contentEncryptionAlgorithm
                        .getParameters()).getOctets();
                if (iv.length != 16) {
                    plaintext = new byte[0];
                    return plaintext;
                }
                encryptionAlgorithm = AES_256bits;
                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        key), iv);
                BlockCipher aescbc = new CBCBlockCipher(new AESEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(aescbc);
                bc.init(false, param);

                byte[] ciphertext = encryptedContentInfo.getEncryptedContent()
                        .getOctets();
                byte[] plaintext1 = new byte[ciphertext.length];
                int templen = bc.processBytes(ciphertext, 0, ciphertext.length,
                        plaintext1, 0);
                templen += bc.doFinal(plaintext1, templen);
                plaintext = new byte[templen];
                System.arraycopy(plaintext1, 0, plaintext, 0, templen);
                Arrays.fill(plaintext1, (byte) 0);
            } else {
                // An unknown identifier resets the field and clears the key before throwing; the
                // catch below rethrows with the same message.
                encryptionAlgorithm = UNKNOWNALGORITHM;
                Arrays.fill(key, (byte) 0);
                throw new NoSuchAlgorithmException("unspported Algorithm");
            }
            // The unwrapped key is zeroed only on this success path; the early length-mismatch
            // returns above leave before reaching it.
            Arrays.fill(key, (byte) 0);
            return plaintext;
        } catch (Exception ex) {
            // Any exception during content decryption, such as a padding failure in doFinal or a
            // cast error on the parameters, becomes NoSuchAlgorithmException. The block-cipher
            // branches assign plaintext only after doFinal, so in that case plaintext keeps what
            // it held before.
            throw new NoSuchAlgorithmException("unspported Algorithm");
        }
    }

    /**
     * Counts every recipient entry, including those that decrypt skips for not being RSA key
     * transport. Returns 0 until recipients are parsed or built.
     */
    public int getRecipientCount() {
        if (recipientInfos != null)
            return recipientInfos.size();
        else
            return 0;
    }

    /**
     * Finds the recipient entry matching cert and delegates to the index-based PrivKeyDecryptable
     * variant. It returns an empty array when nothing matches or anything fails.
     */
    public byte[] decrypt(PrivKeyDecryptable decryptor, X509Certificate cert) {
        if (iscreate)
            return plaintext;
        // 没有收件人或没加密，返回空
        if ((recipientInfos == null) || (recipientInfos.size() == 0)) {
            plaintext = new byte[0];
            return plaintext;
        }

        if (encryptedContentInfo == null) {
            plaintext = new byte[0];
            return plaintext;
        }

        String RSAEncryption = "1.2.840.113549.1.1.1";
        byte[] der;

        try {
            // The supplied certificate is re-parsed from DER to get its issuer, serial number and
            // subject key identifier in ASN.1 form.
            der = cert.getEncoded();
            ByteArrayInputStream bIn = new ByteArrayInputStream(der);
            ASN1InputStream dIn = new ASN1InputStream(bIn);
            X509CertificateStructure x509 = new X509CertificateStructure(
                    (ASN1Sequence) dIn.readObject());

            IssuerAndSerialNumber issuerAndSerialNumber1 = new IssuerAndSerialNumber(
                    x509.getIssuer(), x509.getSerialNumber());
            byte[] skid;
            try {
                skid = x509.GetSubjectKeyId();
            } catch (Exception e) {
                skid = new byte[0];
            }

            RecipientInfo recipientInfo;
            AlgorithmIdentifier algo;
            IssuerAndSerialNumber issuerAndSerialNumber2;
            RecipientInfo[] infos = recipientInfos.getRecipientInfo();
            for (int i = 0; i < infos.length; i++) {
                recipientInfo = infos[i];
                if (recipientInfo.getKeyTransRecipientInfo() == null)
                    continue;
                algo = recipientInfo.getKeyTransRecipientInfo()
                        .getKeyEncryptionAlgorithm();
                if (!algo.getObjectId().getId().equals(RSAEncryption))
                    continue;
                int type = recipientInfo.getKeyTransRecipientInfo()
                        .getRecipientIdentifier().getType();
                // Matching mirrors the keystore search: the subject key identifier is compared
                // unless the identifier type is -1, which selects issuer and serial number.
                if (type != -1) {
                    if (skid.length == 0)
                        continue;
                    if (Arrays.equals(skid, recipientInfo
                            .getKeyTransRecipientInfo().getRecipientIdentifier()
                            .getSubjectKeyIdentifier().getOctets())) {
                        // The first match's result is returned directly, even when it is empty,
                        // without looking at later entries.
                        return decrypt(i, decryptor, cert);
                    }
                } else {
                    issuerAndSerialNumber2 = recipientInfo
                            .getKeyTransRecipientInfo().getRecipientIdentifier()
                            .getIssuerAndSerialNumber();
                    if (issuerAndSerialNumber1.equals(issuerAndSerialNumber2)) {
                        return decrypt(i, decryptor, cert);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when no entry matched, or when an exception was swallowed, including
        // NoSuchAlgorithmException and InvildIndexException from the delegate.
        plaintext = new byte[0];
        return plaintext;
    }

    /**
     * Index-based variant that lets an external decryptor unwrap the content key. The content is
     * then decrypted with the same checks as the Cipher variant.
     */
    public byte[] decrypt(int i, PrivKeyDecryptable decryptor,
            X509Certificate cert) throws InvildIndexException,
            NoSuchAlgorithmException {
        // Checks run in the same order as the Cipher variant: create mode, negative index, index
        // range, then missing content.
        if (iscreate)
            return plaintext;
        if (i < 0)
            throw new InvildIndexException("the RecipientInfo is not found");

        // 没有收件人或没找到收件人，抛出异常
        if ((recipientInfos == null) || (recipientInfos.size() <= i)) {
            throw new InvildIndexException("the RecipientInfo is not found");
        }
        if (encryptedContentInfo == null) {
            plaintext = new byte[0];
            return plaintext;
        }

        // get the recipientinfo
        RecipientInfo recipient1 = recipientInfos.getRecipientInfo()[i];

        if (recipient1.getKeyTransRecipientInfo() == null)
            throw new NoSuchAlgorithmException(
                    "unspported nonKeyTransRecipientInfo");
        AlgorithmIdentifier algo = recipient1.getKeyTransRecipientInfo()
                .getKeyEncryptionAlgorithm();
        String RSAEncryption = "1.2.840.113549.1.1.1";
        if (!algo.getObjectId().getId().equals(RSAEncryption))
            throw new NoSuchAlgorithmException(
                    "unspported nonRSA AlgorithmIdentifier");

        byte[] key = null;
        try {
            // The decryptor receives the certificate wrapped as X509PubKeyCertificate, the key
            // encryption identifier string and the wrapped key octets. A DecodeException or a null
            // key ends with an empty plaintext.
            key = decryptor.decrypt(new X509PubKeyCertificate(cert),
                    new Algorithm(algo.getObjectId().getId()), recipient1
                            .getKeyTransRecipientInfo().getEncryptedKey()
                            .getOctets());
        } catch (DecodeException de) {
            plaintext = new byte[0];
            return plaintext;
        }
        if (key == null) {
            plaintext = new byte[0];
            return plaintext;
        }

        AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo
                .getContentEncryptionAlgorithm();
        String oid = contentEncryptionAlgorithm.getObjectId().getId();
        try {
            // The branches below repeat the Cipher variant's content decryption, with the same
            // salt handling and length checks.
            if (oid.equals(rc4oid)) {
                encryptionAlgorithm = RC4;
                if ((contentEncryptionAlgorithm.getParameters() != null)
                        && (contentEncryptionAlgorithm.getParameters() instanceof ASN1OctetString)) {
                    byte[] salt = ((ASN1OctetString) contentEncryptionAlgorithm
                            .getParameters()).getOctets();
                    // Same salt rule as before: a 16-byte key with empty parameters, or a key and
                    // salt that add up to 16 bytes.
                    if (salt.length + key.length != 16) {
                        plaintext = new byte[0];
                        return plaintext;
                    }
                    byte[] k = new byte[16];
                    System.arraycopy(key, 0, k, 0, key.length);
                    System.arraycopy(salt, 0, k, key.length, salt.length);
                    Arrays.fill(key, (byte) 0);
                    key = k;
                }
                CipherParameters param = new KeyParameter(key);
                StreamCipher rc4engine = new RC4Engine();
                rc4engine.init(false, param);

                byte[] ciphertext = encryptedContentInfo.getEncryptedContent()
                        .getOctets();
                // No padding is involved for RC4, so the output buffer is exactly the ciphertext
                // length.
                plaintext = new byte[ciphertext.length];
                rc4engine.processBytes(ciphertext, 0, ciphertext.length,
                        plaintext, 0);
            } else if (oid.equals(rc2oid)) {
                RC2CBCParameter rc2CBCParameter = new RC2CBCParameter(
                        (ASN1Sequence) contentEncryptionAlgorithm
                                .getParameters());
                byte[] iv = rc2CBCParameter.getIV();
                int effectivekeybits = rc2CBCParameter.getKeyBits();

                if (iv.length != 8) {
                    plaintext = new byte[0];
                    return plaintext;
                }
                // The parameter's key bits must equal the key length times 8, for example 40 for a
                // 5-byte key.
                if (effectivekeybits != key.length * 8) {
                    plaintext = new byte[0];
                    return plaintext;
                }
                if (effectivekeybits == 40) {
                    encryptionAlgorithm = RC2_40bits;
                } else {
                    encryptionAlgorithm = RC2;
                }
                ParametersWithIV param = new ParametersWithIV(new RC2Parameters(
                        key, effectivekeybits), iv);
                BlockCipher rc2cbc = new CBCBlockCipher(new RC2Engine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(rc2cbc);
                bc.init(false, param);

                byte[] ciphertext = encryptedContentInfo.getEncryptedContent()
                        .getOctets();
                byte[] plaintext1 = new byte[ciphertext.length];
                int templen = bc.processBytes(ciphertext, 0, ciphertext.length,
                        plaintext1, 0);
                // As before, templen is the length after padding removal, and plaintext is trimmed
                // to it.
                templen += bc.doFinal(plaintext1, templen);
                plaintext = new byte[templen];
                System.arraycopy(plaintext1, 0, plaintext, 0, templen);
                Arrays.fill(plaintext1, (byte) 0);
            } else if (oid.equals(descbcoid)) {

                if (key.length != 8) {
                    plaintext = new byte[0];
                    return plaintext;
                }
                // As in the Cipher variant, DES records its constant before the IV length check.
                encryptionAlgorithm = DES;
                byte[] iv = ((ASN1OctetString) contentEncryptionAlgorithm
                        .getParameters()).getOctets();
                if (iv.length != 8) {
                    plaintext = new byte[0];
                    return plaintext;
                }

                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        key), iv);
                BlockCipher descbc = new CBCBlockCipher(new DESEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(descbc);
                bc.init(false, param);

                byte[] ciphertext = encryptedContentInfo.getEncryptedContent()
                        .getOctets();
                byte[] plaintext1 = new byte[ciphertext.length];
                int templen = bc.processBytes(ciphertext, 0, ciphertext.length,
                        plaintext1, 0);
                templen += bc.doFinal(plaintext1, templen);
                plaintext = new byte[templen];
                System.arraycopy(plaintext1, 0, plaintext, 0, templen);
                Arrays.fill(plaintext1, (byte) 0);
            } else if (oid.equals(desedecbcoid)) {
                // DESede requires a 24-byte key before the IV is read.
                if (key.length != 24) {
                    plaintext = new byte[0];
                    return plaintext;
                }

                byte[] iv = ((ASN1OctetString) contentEncryptionAlgorithm
                        .getParameters()).getOctets();
                if (iv.length != 8) {
                    plaintext = new byte[0];
                    return plaintext;
                }
                encryptionAlgorithm = DESede;
                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        key), iv);
                BlockCipher des3cbc = new CBCBlockCipher(new DESedeEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(des3cbc);
                bc.init(false, param);

                byte[] ciphertext = encryptedContentInfo.getEncryptedContent()
                        .getOctets();
                byte[] plaintext1 = new byte[ciphertext.length];
                int templen = bc.processBytes(ciphertext, 0, ciphertext.length,
                        plaintext1, 0);
                templen += bc.doFinal(plaintext1, templen);
                plaintext = new byte[templen];
                System.arraycopy(plaintext1, 0, plaintext, 0, templen);
                Arrays.fill(plaintext1, (byte) 0);
            } else if (oid.equals(aes128cbcoid)) {
                // AES-128: a 16-byte key, then a 16-byte IV.
                if (key.length != 16) {
                    plaintext = new byte[0];
                    return plaintext;
                }

                byte[] iv = ((ASN1OctetString) contentEncryptionAlgorithm
                        .getParameters()).getOctets();
                if (iv.length != 16) {
                    plaintext = new byte[0];
                    return plaintext;
                }
                encryptionAlgorithm = AES_128bits;
                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        key), iv);
                BlockCipher aescbc = new CBCBlockCipher(new AESEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(aescbc);
                bc.init(false, param);

                byte[] ciphertext = encryptedContentInfo.getEncryptedContent()
                        .getOctets();
                byte[] plaintext1 = new byte[ciphertext.length];
                int templen = bc.processBytes(ciphertext, 0, ciphertext.length,
                        plaintext1, 0);
                templen += bc.doFinal(plaintext1, templen);
                plaintext = new byte[templen];
                System.arraycopy(plaintext1, 0, plaintext, 0, templen);
                Arrays.fill(plaintext1, (byte) 0);
            } else if (oid.equals(aes192cbcoid)) {
                // AES-192: a 24-byte key, then a 16-byte IV.
                if (key.length != 24) {
                    plaintext = new byte[0];
                    return plaintext;
                }

                byte[] iv = ((ASN1OctetString) contentEncryptionAlgorithm
                        .getParameters()).getOctets();
                if (iv.length != 16) {
                    plaintext = new byte[0];
                    return plaintext;
                }
                encryptionAlgorithm = AES_192bits;
                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        key), iv);
                BlockCipher aescbc = new CBCBlockCipher(new AESEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(aescbc);
                bc.init(false, param);

                byte[] ciphertext = encryptedContentInfo.getEncryptedContent()
                        .getOctets();
                byte[] plaintext1 = new byte[ciphertext.length];
                int templen = bc.processBytes(ciphertext, 0, ciphertext.length,
                        plaintext1, 0);
                templen += bc.doFinal(plaintext1, templen);
                plaintext = new byte[templen];
                System.arraycopy(plaintext1, 0, plaintext, 0, templen);
                Arrays.fill(plaintext1, (byte) 0);
            } else if (oid.equals(aes256cbcoid)) {
                // AES-256: a 32-byte key, then a 16-byte IV.
                if (key.length != 32) {
                    plaintext = new byte[0];
                    return plaintext;
                }

                byte[] iv = ((ASN1OctetString) contentEncryptionAlgorithm
                        .getParameters()).getOctets();
                if (iv.length != 16) {
                    plaintext = new byte[0];
                    return plaintext;
                }
                encryptionAlgorithm = AES_256bits;
                ParametersWithIV param = new ParametersWithIV(new KeyParameter(
                        key), iv);
                BlockCipher aescbc = new CBCBlockCipher(new AESEngine());
                BufferedBlockCipher bc = new PaddedBufferedBlockCipher(aescbc);
                bc.init(false, param);

                byte[] ciphertext = encryptedContentInfo.getEncryptedContent()
                        .getOctets();
                byte[] plaintext1 = new byte[ciphertext.length];
                int templen = bc.processBytes(ciphertext, 0, ciphertext.length,
                        plaintext1, 0);
                templen += bc.doFinal(plaintext1, templen);
                plaintext = new byte[templen];
                System.arraycopy(plaintext1, 0, plaintext, 0, templen);
                Arrays.fill(plaintext1, (byte) 0);
            } else {
                // An unknown identifier resets the field, clears the key and throws; the catch
                // rethrows with the same message.
                encryptionAlgorithm = UNKNOWNALGORITHM;
                Arrays.fill(key, (byte) 0);
                throw new NoSuchAlgorithmException("unspported Algorithm");
            }
            Arrays.fill(key, (byte) 0);
            // Unlike the keystore path, success appends cert to certs instead of replacing the
            // list. Repeated successful calls therefore accumulate certificates, while getEncCert
            // keeps returning the first one.
            certs.add(cert);
            return plaintext;
        } catch (Exception ex) {
            // Content decryption failures, a padding error in doFinal included, surface here as
            // NoSuchAlgorithmException.
            throw new NoSuchAlgorithmException("unspported Algorithm");
        }
    }
    
    /**
     * Tries every key entry of the store in list order and returns the first non-empty plaintext.
     */
    public byte[] decrypt(PrivKeyStore store) {
    	List privKeys=store.getAllPrivKey();
    	Iterator it=privKeys.iterator();
    	X509PubCertAndPrivKey key;
    	X509Certificate cert;
    	byte[] plaintext2;
    	while(it.hasNext()){
    		key=(X509PubCertAndPrivKey)it.next();
    		try{
    			// Each entry's certificate is rebuilt from its encoded value through the X.509
    			// CertificateFactory; an entry whose certificate fails to parse is skipped.
    			ByteArrayInputStream bIn = new ByteArrayInputStream(key.getCert().getEncodeValue());
    			CertificateFactory cf=CertificateFactory.getInstance("X.509");
				cert=(X509Certificate)cf.generateCertificate(bIn);
				bIn.close();
    		}catch(Exception e){
    			continue;
    		}
    	
			// Each entry's own decrypter is paired with its own certificate, so an entry only
			// opens recipient entries that match that certificate.
			plaintext2=decrypt(key.getDecrypter(),cert);
			// An empty result, whether from no match or a failed unwrap, moves on to the next
			// entry.
			if(plaintext2.length>0)return plaintext2;
		}
		// Every entry failed, or the store held none, so plaintext is cleared to match the empty
		// return.
		plaintext = new byte[0];
		return plaintext;
    }
}

/*
 * Produces and checks RSA signatures in the PKCS#1 v1.5 block layout. Message bytes go to a digest
 * through update. generateSignature and verifySignature then finish the digest into T after a
 * per-algorithm DigestInfo prefix, or after no prefix in raw-hash mode, pad T into a key-sized
 * block and run that block through the wrapped asymmetric cipher. The constructors fix the digest
 * type and build T's prefix. init must run before signing or verifying, because it sizes the
 * shared block buffer from the key's modulus. block and T are reused across calls, so one instance
 * must not be shared by concurrent callers.
 */
package net.belrerix.crypto.signers;

import net.belrerix.crypto.AsymmetricBlockCipher;
import net.belrerix.crypto.CipherParameters;
import net.belrerix.crypto.CryptoException;
import net.belrerix.crypto.DataLengthException;
import net.belrerix.crypto.Digest;
import net.belrerix.crypto.digests.MD2Digest;
import net.belrerix.crypto.digests.MD5Digest;
import net.belrerix.crypto.digests.SHA1Digest;
import net.belrerix.crypto.digests.SHA224Digest;
import net.belrerix.crypto.digests.SHA256Digest;
import net.belrerix.crypto.digests.SHA384Digest;
import net.belrerix.crypto.digests.SHA512Digest;
import net.belrerix.crypto.params.ParametersWithRandom;
import net.belrerix.crypto.params.RSAKeyParameters;

public class RSASigner
{

    private Digest digest;
    private AsymmetricBlockCipher cipher;
    /**
     * Key-sized scratch buffer for the padded block; it is allocated in init and zeroed after each
     * signature is produced or compared.
     */
    private byte[] block;
    /**
     * Holds the DigestInfo prefix in its first digestInfoheadlen bytes and the digest output in
     * the rest. The constructor writes the prefix once, and each sign or verify overwrites the
     * tail.
     */
    private byte[] T;
    /**
     * Offset in T where the digest is written; it is 0 in raw-hash mode.
     */
    private int digestInfoheadlen;
    
    /**
     * With signrawhash true, T holds only the digest with no prefix, so the signed block carries
     * the bare hash; otherwise this behaves like the two-argument constructor. In both modes a
     * digest class not listed throws IllegalArgumentException.
     */
    public RSASigner(AsymmetricBlockCipher cipher, Digest digest, boolean signrawhash)
    {
        this.cipher = cipher;
        this.digest = digest;
        
        int digestlen = digest.getDigestSize();
        // build the DigestInfo prefix for the digest algorithm
        if (signrawhash) {
            // raw hash: no DigestInfo prefix
            digestInfoheadlen = 0;
            T = new byte[digestInfoheadlen + digestlen];
            
            // These empty branches only accept the listed digest classes; any other digest falls
            // through to the exception even though no prefix would be needed.
            if (digest instanceof MD2Digest) {}
            else if (digest instanceof MD5Digest) {}
            else if (digest instanceof SHA1Digest) {}
            else if (digest instanceof SHA224Digest) {}
            else if (digest instanceof SHA256Digest) {}
            else if (digest instanceof SHA384Digest) {}
            else if (digest instanceof SHA512Digest) {}
            else
                throw new IllegalArgumentException("no support for digest");

        } else { 
            // Each branch chooses the prefix bytes for its digest class, sizes T as prefix length
            // plus digest size, and copies the prefix to the front of T.
            if (digest instanceof MD2Digest) {
                byte[] digestInfohead = {0x30, 0x20, 0x30, 0x0C, 6, 8, 0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7, 0x0D, 0x02, 0x02, 5, 0, 4, 0x10};
                digestInfoheadlen = digestInfohead.length;
                T = new byte[digestInfoheadlen + digestlen];
                
                System.arraycopy(digestInfohead, 0, T, 0, digestInfoheadlen);
            }
            else if (digest instanceof MD5Digest) {
                byte[] digestInfohead = {0x30, 0x20, 0x30, 0x0C, 6, 8, 0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7, 0x0D, 0x02, 5, 5, 0, 4, 0x10};
                digestInfoheadlen = digestInfohead.length;
                T = new byte[digestInfoheadlen + digestlen];
                
                System.arraycopy(digestInfohead, 0, T, 0, digestInfoheadlen);
            }
            else if (digest instanceof SHA1Digest) {
                byte[] digestInfohead = {0x30, 0x21, 0x30, 0x09, 6, 5, 0x2B, 0x0E, 3, 2, 0x1A, 5, 0, 4, 0x14};
                digestInfoheadlen = digestInfohead.length;
                T = new byte[digestInfoheadlen + digestlen];
                
                System.arraycopy(digestInfohead, 0, T, 0, digestInfoheadlen);
            }
            else if (digest instanceof SHA224Digest) {
                byte[] digestInfohead = {0x30, 0x2D, 0x30, 0x0D, 6, 9, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 3, 4, 2, 4, 5, 0, 4, 0x1C};
                digestInfoheadlen = digestInfohead.length;
                T = new byte[digestInfoheadlen + digestlen];
                
                System.arraycopy(digestInfohead, 0, T, 0, digestInfoheadlen);
            }
            else if (digest instanceof SHA256Digest) {
                byte[] digestInfohead = {0x30, 0x31, 0x30, 0x0D, 6, 9, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 3, 4, 2, 1, 5, 0, 4, 0x20};
                digestInfoheadlen = digestInfohead.length;
                T = new byte[digestInfoheadlen + digestlen];
                
                System.arraycopy(digestInfohead, 0, T, 0, digestInfoheadlen);
            }
            else if (digest instanceof SHA384Digest) {
                byte[] digestInfohead = {0x30, 0x41, 0x30, 0x0D, 6, 9, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 3, 4, 2, 2, 5, 0, 4, 0x30};
                digestInfoheadlen = digestInfohead.length;
                T = new byte[digestInfoheadlen + digestlen];
                
                System.arraycopy(digestInfohead, 0, T, 0, digestInfoheadlen);
            }
            else if (digest instanceof SHA512Digest) {
                byte[] digestInfohead = {0x30, 0x51, 0x30, 0x0D, 6, 9, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 3, 4, 2, 3, 5, 0, 4, 0x40};
                digestInfoheadlen = digestInfohead.length;
                T = new byte[digestInfoheadlen + digestlen];
                
                System.arraycopy(digestInfohead, 0, T, 0, digestInfoheadlen);
            }
            else
                throw new IllegalArgumentException("no support for digest");
        }
        
        
    }
    
    
    /**
     * Builds T with the DigestInfo prefix that matches the digest class; the instanceof tests run
     * in order and the first match wins.
     */
    public RSASigner(AsymmetricBlockCipher cipher, Digest digest)
    {
        this.cipher = cipher;
        this.digest = digest;
        
        int digestlen = digest.getDigestSize();
        // build the DigestInfo prefix for the digest algorithm
        if (digest instanceof MD2Digest) {
            byte[] digestInfohead = {0x30, 0x20, 0x30, 0x0C, 6, 8, 0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7, 0x0D, 0x02, 0x02, 5, 0, 4, 0x10};
            digestInfoheadlen = digestInfohead.length;
            T = new byte[digestInfoheadlen + digestlen];
            
            System.arraycopy(digestInfohead, 0, T, 0, digestInfoheadlen);
        }
        else if (digest instanceof MD5Digest) {
            byte[] digestInfohead = {0x30, 0x20, 0x30, 0x0C, 6, 8, 0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7, 0x0D, 0x02, 5, 5, 0, 4, 0x10};
            digestInfoheadlen = digestInfohead.length;
            T = new byte[digestInfoheadlen + digestlen];
            
            System.arraycopy(digestInfohead, 0, T, 0, digestInfoheadlen);
        }
        else if (digest instanceof SHA1Digest) {
            byte[] digestInfohead = {0x30, 0x21, 0x30, 0x09, 6, 5, 0x2B, 0x0E, 3, 2, 0x1A, 5, 0, 4, 0x14};
            digestInfoheadlen = digestInfohead.length;
            T = new byte[digestInfoheadlen + digestlen];
            
            System.arraycopy(digestInfohead, 0, T, 0, digestInfoheadlen);
        }
        
        else if (digest instanceof SHA224Digest) {
            byte[] digestInfohead = {0x30, 0x2D, 0x30, 0x0D, 6, 9, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 3, 4, 2, 4, 5, 0, 4, 0x1C};
            digestInfoheadlen = digestInfohead.length;
            T = new byte[digestInfoheadlen + digestlen];
            
            System.arraycopy(digestInfohead, 0, T, 0, digestInfoheadlen);
        }
        
        else if (digest instanceof SHA256Digest) {
            byte[] digestInfohead = {0x30, 0x31, 0x30, 0x0D, 6, 9, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 3, 4, 2, 1, 5, 0, 4, 0x20};
            digestInfoheadlen = digestInfohead.length;
            T = new byte[digestInfoheadlen + digestlen];
            
            System.arraycopy(digestInfohead, 0, T, 0, digestInfoheadlen);
        }
        else if (digest instanceof SHA384Digest) {
            byte[] digestInfohead = {0x30, 0x41, 0x30, 0x0D, 6, 9, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 3, 4, 2, 2, 5, 0, 4, 0x30};
            digestInfoheadlen = digestInfohead.length;
            T = new byte[digestInfoheadlen + digestlen];
            
            System.arraycopy(digestInfohead, 0, T, 0, digestInfoheadlen);
        }
        else if (digest instanceof SHA512Digest) {
            byte[] digestInfohead = {0x30, 0x51, 0x30, 0x0D, 6, 9, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 3, 4, 2, 3, 5, 0, 4, 0x40};
            digestInfoheadlen = digestInfohead.length;
            T = new byte[digestInfoheadlen + digestlen];
            
            System.arraycopy(digestInfohead, 0, T, 0, digestInfoheadlen);
        }
        else
            throw new IllegalArgumentException("no support for digest");
    }
    
    
    /**
     * Zeroes the array in place, so padded or recovered signature bytes are not left in memory
     * after use.
     */
    private void clearBlock(
                            byte[]  block)
    {
        for (int i = 0; i != block.length; i++)
        {
            block[i] = 0;
        }
    }

    /**
     * Requires a prior init, since block is null before it. The finished digest lands in T after
     * the prefix, and T is placed at the right end of block, after a 0x00 0x01 header, a run of
     * 0xFF from index 2 and a 0x00 separator. Example in raw-hash mode with a 32-byte digest and a
     * 256-byte block: 0xFF fills indices 2 to 222, index 223 is 0x00, and T occupies 224 to 255.
     */
    public byte[] generateSignature() throws CryptoException, DataLengthException
    {
        digest.doFinal(T, digestInfoheadlen);
        
        block[0] = 0x00;
        block[1] = 0x01;
        int i;
        for (i = 2; i < block.length - T.length - 1; i++)
        {
            block[i] = (byte)0xFF;
        }
        // After the loop, i is block.length - T.length - 1, the separator's index, so the copy
        // below starts right after it.
        block[i++] = 0x00;
        System.arraycopy(T, 0, block, block.length - T.length, T.length);
        byte[] signature = cipher.processBlock(block, 0, block.length);
        // The padded block is zeroed once the cipher has produced its output.
        clearBlock(block);
        return signature;
    }
    
    /**
     * Accepts RSAKeyParameters directly or wrapped in ParametersWithRandom, whose random source is
     * not used here; any other parameter type leaves kParam null. reset at the end discards any
     * bytes already fed to the digest, so update calls made before init are lost.
     */
    public void init(boolean forSigning, CipherParameters param)
    {
        RSAKeyParameters kParam = null;
        if (param instanceof RSAKeyParameters)
            kParam = (RSAKeyParameters)param;
        else if (param instanceof ParametersWithRandom)
            kParam = (RSAKeyParameters)((ParametersWithRandom)param).getParameters();

        cipher.init(forSigning,kParam);
        
        int keyBits = kParam.getModulus().bitLength();

        // Modulus length in bytes, rounded up: a 2047-bit and a 2048-bit modulus both give (bits +
        // 7) / 8 = 256.
        block = new byte[(keyBits + 7) / 8];
        
        reset();
    }

    public void reset()
    {
        digest.reset();
    }

    
    /**
     * Feeds message bytes to the digest; call these after init and before generateSignature or
     * verifySignature.
     */
    public void update(byte[] in, int off, int len) 
    {
        digest.update(in, off, len);
    }

    
    public void update(byte b) 
    {
        digest.update(b);
    }
    
    /**
     * Recovers a block from the signature with the cipher, rebuilds the expected padded block from
     * the current digest, and compares the two byte by byte. A cipher exception, a length mismatch
     * or any differing byte gives false. When the comparison runs, both buffers are zeroed before
     * either result is returned.
     */
    public boolean verifySignature(byte[]  signature)
    {
        byte[] recovered = null;
        try {
            recovered = cipher.processBlock(signature, 0, signature.length);
        } catch (Exception ex) {
            return false;
        }
            
        // the recovered block comes back without its leading zero byte
        if (recovered.length + 1 != block.length)
            return false;
        
        // Builds the same padded layout as generateSignature, so it can be compared with what the
        // signature recovers.
        digest.doFinal(T, digestInfoheadlen);
        
        block[0] = 0x00;
        block[1] = 0x01;
        int i;
        for (i = 2; i < block.length - T.length - 1; i++)
            block[i] = (byte)0xFF;
        block[i++] = 0x00;
        System.arraycopy(T, 0, block, block.length - T.length, T.length);
        
        // Index 0 is skipped because recovered lacks the leading zero, so block[i] lines up with
        // recovered[i - 1]. For a 256-byte block, recovered must be 255 bytes and the loop checks
        // 255 pairs.
        for (i = 1; i < block.length; i++)
        {
            if (block[i] != recovered[i - 1])
            {
                clearBlock(block);
                clearBlock(recovered);
                return false;
            }
        }
        
        clearBlock(block);
        clearBlock(recovered);
        
        return true;
    }
    
    
}

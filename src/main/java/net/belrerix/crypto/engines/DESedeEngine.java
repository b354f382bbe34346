package net.belrerix.crypto.engines;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.belrerix.crypto.params.KeyParameter;

/**
 * Triple DES (EDE) with a 24 byte key (K1 K2 K3) or a 16 byte two-key key (K1 K2, used as
 * K1 K2 K1, as in PKCS#12 pbeWithSHAAnd2-KeyTripleDES-CBC); 8 byte blocks.
 */
public class DESedeEngine
    extends JdkBlockEngine
{
    public DESedeEngine()
    {
        super("DESede", 8);
    }

    void initCipher(
        Cipher          cipher,
        int             mode,
        KeyParameter    key)
        throws GeneralSecurityException
    {
        byte[] k = key.getKey();
        byte[] k3 = new byte[24];
        if (k.length == 16)
        {
            System.arraycopy(k, 0, k3, 0, 16);
            System.arraycopy(k, 0, k3, 16, 8);
        }
        else if (k.length == 24)
        {
            System.arraycopy(k, 0, k3, 0, 24);
        }
        else
        {
            throw new IllegalArgumentException("DESede key must be 16 or 24 bytes");
        }
        cipher.init(mode, new SecretKeySpec(k3, "DESede"));
    }
}

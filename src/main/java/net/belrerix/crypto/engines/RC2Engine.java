package net.belrerix.crypto.engines;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.belrerix.crypto.params.KeyParameter;
import net.belrerix.crypto.params.RC2Parameters;

/**
 * RC2 (RFC 2268); 8 byte blocks. The effective key length comes from RC2Parameters; for a
 * plain KeyParameter it is the length of the key in bits.
 */
public class RC2Engine
    extends JdkBlockEngine
{
    public RC2Engine()
    {
        super("RC2", 8);
    }

    void initCipher(
        Cipher          cipher,
        int             mode,
        KeyParameter    key)
        throws GeneralSecurityException
    {
        int bits;
        if (key instanceof RC2Parameters)
        {
            bits = ((RC2Parameters)key).getEffectiveKeyBits();
        }
        else
        {
            bits = key.getKey().length * 8;
        }
        cipher.init(mode, new SecretKeySpec(key.getKey(), "RC2"), new RC2ParameterSpec(bits));
    }
}

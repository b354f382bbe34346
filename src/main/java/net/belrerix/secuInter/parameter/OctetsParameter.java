/*
 * Holds its own copy of a byte range as an algorithm parameter. Both constructors copy the input,
 * and a null array in the one-argument form gives an empty array.
 */
package net.belrerix.secuInter.parameter;

import net.belrerix.secuInter.AlgorithmParameter;

public class OctetsParameter implements AlgorithmParameter {
    private byte[] octs;

    public OctetsParameter(byte octs[], int off, int len)
    {
        // off must be below octs.length, so an empty array is rejected even when len is 0.
        if(octs == null || off < 0 || off >= octs.length
                || len < 0 || len + off > octs.length)
        {
            throw new IllegalArgumentException ("bad octs range");
        }
        
        this.octs = new byte[len];
        System.arraycopy(octs, off, this.octs, 0, len);
    }
    
    public OctetsParameter(byte octs[])
    {
        if(octs == null)
        {
            this.octs = new byte[0];
        }
        else
        {
            this.octs = new byte[octs.length];
            System.arraycopy(octs, 0, this.octs, 0, octs.length);
        }
    }
    
    public byte[] getOctets() {
        return octs;
    }

}

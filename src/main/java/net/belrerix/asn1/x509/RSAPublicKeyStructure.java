/*
 * Checks that a sequence holds exactly two INTEGERs and keeps their values as the modulus and
 * public exponent. getDERObject returns the input sequence unchanged rather than re-encoding the
 * two values.
 */
package net.belrerix.asn1.x509;

import java.math.BigInteger;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;

/**
 * An RSA public key as carried in the bits of a SubjectPublicKeyInfo (PKCS#1).
 * <pre>
 * RSAPublicKey ::= SEQUENCE {
 *      modulus           INTEGER,  -- n
 *      publicExponent    INTEGER } -- e
 * </pre>
 */
public class RSAPublicKeyStructure implements DEREncodable {

    private ASN1Sequence seq;

    private BigInteger modulus;

    private BigInteger publicExponent;

    public RSAPublicKeyStructure(ASN1Sequence seq) {
        if (seq.size() != 2) {
            throw new IllegalArgumentException("bad Sequence");
        }
        // Both elements must already be DERInteger objects; an element of any other type is
        // rejected rather than converted.
        if (!(seq.getObjectAt(0) instanceof DERInteger) || !(seq.getObjectAt(1) instanceof DERInteger)) {
            throw new IllegalArgumentException("bad Sequence");
        }

        modulus = ((DERInteger) seq.getObjectAt(0)).getValue();
        publicExponent = ((DERInteger) seq.getObjectAt(1)).getValue();
        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }
}

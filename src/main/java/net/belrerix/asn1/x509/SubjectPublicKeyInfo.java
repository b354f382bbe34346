package net.belrerix.asn1.x509;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import net.belrerix.asn1.ASN1BitString;
import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DERBitString;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;

/**
 * A public key with its algorithm.
 * <pre>
 * SubjectPublicKeyInfo ::= SEQUENCE {
 *      algorithm            AlgorithmIdentifier,
 *      subjectPublicKey     BIT STRING }
 * </pre>
 */
public class SubjectPublicKeyInfo implements DEREncodable {

    private ASN1Sequence seq;

    AlgorithmIdentifier algId;

    ASN1BitString keyData;

    /**
     * Needs exactly two elements: the algorithm, decoded or as a raw sequence, and the key bits.
     */
    public SubjectPublicKeyInfo(ASN1Sequence seq) {
        if (seq.size() != 2) {
            throw new IllegalArgumentException("bad Sequence");
        }

        if (seq.getObjectAt(0) instanceof AlgorithmIdentifier) {
            algId = (AlgorithmIdentifier) seq.getObjectAt(0);
        } else if (seq.getObjectAt(0) instanceof ASN1Sequence) {
            algId = new AlgorithmIdentifier((ASN1Sequence) seq.getObjectAt(0));
        } else {
            throw new IllegalArgumentException("bad Sequence");
        }

        if (!(seq.getObjectAt(1) instanceof ASN1BitString)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        keyData = (ASN1BitString) seq.getObjectAt(1);

        this.seq = seq;
    }

    /**
     * Compares DER encodings, algorithm included; an encoding failure gives false.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof SubjectPublicKeyInfo)) {
            return false;
        }

        SubjectPublicKeyInfo other = (SubjectPublicKeyInfo) o;
        ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
        ByteArrayOutputStream b2Out = new ByteArrayOutputStream();
        DEROutputStream d1Out = new DEROutputStream(b1Out);
        DEROutputStream d2Out = new DEROutputStream(b2Out);
        try {
            d1Out.writeObject(this);
            d2Out.writeObject(other);
            return Arrays.equals(b1Out.toByteArray(), b2Out.toByteArray());
        } catch (Exception e) {
            return false;
        }
    }

    public AlgorithmIdentifier getAlgorithmId() {
        return algId;
    }

    public DERObject getDERObject() {
        return seq;
    }

    /**
     * Decodes the key bits as one ASN.1 object, e.g. the RSAPublicKey sequence or the DSA public
     * INTEGER.
     */
    public DERObject getPublicKey() throws IOException {
        ByteArrayInputStream bIn = new ByteArrayInputStream(getPublicKeyData().getBytes());
        ASN1InputStream in = new ASN1InputStream(bIn);
        return in.readObject();
    }

    public DERBitString getPublicKeyData() {
        return keyData.toDERBitString();
    }
}

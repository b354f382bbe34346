/*
 * Models the authority key identifier extension with its three optional, implicitly tagged fields.
 * Instances are built either by hashing a subject public key to make the key identifier,
 * optionally with issuer names and serial number, or by parsing a decoded sequence whose accepted
 * shapes are fixed by element count. getDERObject writes the present fields in tag order and
 * caches the result; equals compares whole DER encodings.
 */
package net.belrerix.asn1.x509;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.crypto.Digest;
import net.belrerix.crypto.digests.SHA1Digest;

/**
* The AuthorityKeyIdentifier object.
* <pre>
*      id-ce-authorityKeyIdentifier OBJECT IDENTIFIER ::=  { id-ce 35 }
*
*      AuthorityKeyIdentifier ::= SEQUENCE {
*         keyIdentifier             [0] IMPLICIT KeyIdentifier           OPTIONAL,
*         authorityCertIssuer       [1] IMPLICIT GeneralNames            OPTIONAL,
*         authorityCertSerialNumber [2] IMPLICIT CertificateSerialNumber OPTIONAL  }
*
*      KeyIdentifier ::= OCTET STRING
* </pre>
*
*/
public class AuthorityKeyIdentifier implements DEREncodable,  DERTags{
    /**
     * Each field stays null when absent, and getDERObject skips null fields.
     */
    ASN1OctetString keyidentifier = null;
    GeneralNames certissuer = null;
    DERInteger certserno = null;
    private ASN1Sequence seq = null;

    /**
     * The key identifier is the SHA-1 digest of the public key bit string's bytes, a 20-byte octet
     * string. Issuer names and serial number must be given together or both left null; a lone one
     * throws IllegalArgumentException after the digest has been computed.
     */
    public AuthorityKeyIdentifier(SubjectPublicKeyInfo spki, GeneralNames name, BigInteger serialNumber) {
		Digest digest = new SHA1Digest();
		byte[] resBuf = new byte[digest.getDigestSize()];
        byte[] bytes = spki.getPublicKeyData().getBytes();
		digest.update(bytes, 0, bytes.length);
		digest.doFinal(resBuf, 0);
		this.keyidentifier = new DEROctetString(resBuf);

		if (name == null && serialNumber != null)
		{
			throw new IllegalArgumentException("bad AuthorityKeyIdentifier");
		}
		else if (name != null && serialNumber == null)
		{
			throw new IllegalArgumentException("bad AuthorityKeyIdentifier");
		}
		this.certissuer = name;
		if (serialNumber != null)
			this.certserno = new DERInteger(serialNumber);
    }

    /**
     * Sets only the key identifier, by the same SHA-1 hashing of the public key bytes, so the
     * encoding has a single [0] element.
     */
    public AuthorityKeyIdentifier(SubjectPublicKeyInfo spki) {
		Digest digest = new SHA1Digest();
		byte[] resBuf = new byte[digest.getDigestSize()];
        byte[] bytes = spki.getPublicKeyData().getBytes();
		digest.update(bytes, 0, bytes.length);
		digest.doFinal(resBuf, 0);
		this.keyidentifier = new DEROctetString(resBuf);
    }

    /**
     * Accepts three shapes: one element tagged [0]; two elements tagged [1] then [2]; or three
     * tagged [0], [1], [2] in that order. Each must be a context-class tagged object, read with
     * implicit tagging; any other count, type, class, tag or order throws
     * IllegalArgumentException. The input sequence is kept as the encoding.
     */
    public AuthorityKeyIdentifier(ASN1Sequence seq) {
        if(seq.size() !=1 && seq.size() != 2 && seq.size() != 3)
            throw new IllegalArgumentException("bad Sequence");
        ASN1TaggedObject tagObj = null;
        // 128: context-specific tag class
        if (seq.size() == 1) {
            if (!(seq.getObjectAt(0) instanceof ASN1TaggedObject))
                throw new IllegalArgumentException("bad Sequence");
            tagObj=(ASN1TaggedObject)seq.getObjectAt(0);
            int tagNo = tagObj.getTagNo();
            int tagClass = tagObj.getTagClass();
            if(tagClass == DERTags.TAGGED && tagNo == 0)
                keyidentifier = ASN1OctetString.getInstance(tagObj, false);
            else throw new IllegalArgumentException("bad Sequence");
        } else if (seq.size() == 2) {
            if (!(seq.getObjectAt(0) instanceof ASN1TaggedObject))
                throw new IllegalArgumentException("bad Sequence");
            if (!(seq.getObjectAt(1) instanceof ASN1TaggedObject))
                throw new IllegalArgumentException("bad Sequence");
            tagObj=(ASN1TaggedObject)seq.getObjectAt(0);
            int tagNo = tagObj.getTagNo();
            int tagClass = tagObj.getTagClass();
            // With two elements the key identifier is absent, so issuer and serial number must
            // both be present, matching the together-or-neither rule of the public key
            // constructor.
            if(tagClass == DERTags.TAGGED && tagNo == 1)
                certissuer = GeneralNames.getInstance(tagObj, false);
            else throw new IllegalArgumentException("bad Sequence");
			tagObj=(ASN1TaggedObject)seq.getObjectAt(1);
            tagNo = tagObj.getTagNo();
            tagClass = tagObj.getTagClass();
            if(tagClass == DERTags.TAGGED && tagNo == 2)
                certserno = DERInteger.getInstance(tagObj, false);
            else throw new IllegalArgumentException("bad Sequence");
        } else {
            if (!(seq.getObjectAt(0) instanceof ASN1TaggedObject))
                throw new IllegalArgumentException("bad Sequence");
            if (!(seq.getObjectAt(1) instanceof ASN1TaggedObject))
                throw new IllegalArgumentException("bad Sequence");
            if (!(seq.getObjectAt(2) instanceof ASN1TaggedObject))
                throw new IllegalArgumentException("bad Sequence");
			tagObj=(ASN1TaggedObject)seq.getObjectAt(0);
            int tagNo = tagObj.getTagNo();
            int tagClass = tagObj.getTagClass();
            if(tagClass == DERTags.TAGGED && tagNo == 0)
                keyidentifier = ASN1OctetString.getInstance(tagObj, false);
            else throw new IllegalArgumentException("bad Sequence");
            tagObj=(ASN1TaggedObject)seq.getObjectAt(1);
            tagNo = tagObj.getTagNo();
            tagClass = tagObj.getTagClass();
            if(tagClass == DERTags.TAGGED && tagNo == 1)
                certissuer = GeneralNames.getInstance(tagObj, false);
            else throw new IllegalArgumentException("bad Sequence");
			tagObj=(ASN1TaggedObject)seq.getObjectAt(2);
            tagNo = tagObj.getTagNo();
            tagClass = tagObj.getTagClass();
            if(tagClass == DERTags.TAGGED && tagNo == 2)
                certserno = DERInteger.getInstance(tagObj, false);
            else throw new IllegalArgumentException("bad Sequence");
        }
        this.seq=seq;
    }

    /**
     * Serialises both objects to DER and compares the bytes; any encoding failure returns false.
     */
    public boolean equals(Object o) {
        if (o==null||!(o instanceof AuthorityKeyIdentifier)) return false;
        AuthorityKeyIdentifier other = (AuthorityKeyIdentifier)o;
        ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
        ByteArrayOutputStream b2Out = new ByteArrayOutputStream();
        DEROutputStream d1Out = new DEROutputStream(b1Out);
        DEROutputStream d2Out = new DEROutputStream(b2Out);
        try {
            d1Out.writeObject(this);
            d2Out.writeObject(other);
            byte[] b1 = b1Out.toByteArray();
            byte[] b2 = b2Out.toByteArray();
            return Arrays.equals(b1, b2);
        } catch (Exception e) {
            return false;
        }
    }

    public DERObject getDERObject() {
        // Built only for objects made from a public key, since parsed objects already hold their
        // input sequence. Fields go in as implicit tags 0, 1, 2, so a key-only identifier encodes
        // as a one-element sequence.
        if (seq == null) {
            ASN1EncodableVector v = new ASN1EncodableVector();
            if (keyidentifier != null)
                v.add(new DERTaggedObject(false, 0, keyidentifier));
            if (certissuer != null)
                v.add(new DERTaggedObject(false, 1, certissuer));
            if (certserno != null)
                v.add(new DERTaggedObject(false, 2, certserno));
            seq = new DERSequence(v);
        }
        return seq;
    }

    public static AuthorityKeyIdentifier getInstance(ASN1TaggedObject obj, boolean explicit) {
        return new AuthorityKeyIdentifier(ASN1Sequence.getInstance(obj, explicit));
    }

    /**
     * Returns the raw octets of the key identifier, or null when the field is absent.
     */
    public byte [] getKeyIdentifier() {
        if (keyidentifier != null)
            return keyidentifier.getOctets();
        return null;
    }

    public String toString() {
        return "AuthorityKeyIdentifier: KeyID("+getKeyIdentifier()+")";
    }
}

/*
 * Wraps a decoded three-element certificate sequence holding the to-be-signed part, the signature
 * algorithm and the signature bits. The constructor checks each element's type and turns raw
 * sequences into typed structures. Most accessors hand off to the to-be-signed structure.
 * getDERObject returns the original input sequence, so re-encoding reproduces what was parsed. Key
 * usage and subject key identifier lookups search the to-be-signed extensions, decode the
 * extension contents through X509Extension.getObject, and return a sentinel when the extension is
 * absent. Equality compares the DER encodings of the two objects.
 */
package net.belrerix.asn1.x509;

import java.io.ByteArrayOutputStream;

import net.belrerix.asn1.ASN1BitString;
import net.belrerix.asn1.ASN1Exception;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.BadEncodeException;
import net.belrerix.asn1.DERBitString;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.pkcs.PKCSObjectIdentifiers;

public class X509CertificateStructure implements DEREncodable,
		X509ObjectIdentifiers, PKCSObjectIdentifiers {
    ASN1Sequence seq;

    TBSCertificateStructure tbsCert;

    AlgorithmIdentifier sigAlgId;

    ASN1BitString sig;

    public X509CertificateStructure(ASN1Sequence seq) {
        // Exactly three elements are required, and a sequence of any other length, empty included,
        // is rejected before any element is read.
        if (seq.size() != 3) {
            throw new IllegalArgumentException("bad Sequence");
        }

        // Element 0 may arrive already typed or as a raw sequence still to be parsed; anything
        // else, such as a tagged object, is rejected.
        if (!(seq.getObjectAt(0) instanceof TBSCertificateStructure)
                && !(seq.getObjectAt(0) instanceof ASN1Sequence)) {
            throw new IllegalArgumentException("bad Sequence");
        }

        if (seq.getObjectAt(0) instanceof ASN1Sequence) {
            tbsCert = new TBSCertificateStructure(
                    (ASN1Sequence) seq.getObjectAt(0));
        } else {
            tbsCert = (TBSCertificateStructure) seq.getObjectAt(0);
        }

        // The algorithm element follows the same rule as element 0: it is either already typed or
        // a raw sequence that gets wrapped here.
        if (!(seq.getObjectAt(1) instanceof AlgorithmIdentifier)
                && !(seq.getObjectAt(1) instanceof ASN1Sequence)) {
            throw new IllegalArgumentException("bad Sequence");
        }

        if (seq.getObjectAt(1) instanceof ASN1Sequence) {
            sigAlgId = new AlgorithmIdentifier((ASN1Sequence) seq.getObjectAt(1));
        } else {
            sigAlgId = (AlgorithmIdentifier) seq.getObjectAt(1);
        }

        // The signature has no raw form to convert, so it must already be a bit string.
        if (!(seq.getObjectAt(2) instanceof ASN1BitString)) {
            throw new IllegalArgumentException("bad Sequence");
        }

        sig = (ASN1BitString) seq.getObjectAt(2);
        // The input is stored only after every check has passed, and getDERObject returns it
        // unchanged.
        this.seq = seq;
    }

    /**
     * Returns -1 when there are no extensions or no KeyUsage extension, so callers can tell
     * "absent" apart from a value read from the bit string. An extension that is present but
     * cannot be decoded, or is not a bit string, throws instead.
     */
    public long GetKeyUsage() throws ASN1Exception {
        if (tbsCert.extensions == null) {
            return -1;
        }
        X509Extensions exts = tbsCert.extensions;
        X509Extension ext = exts
                .getExtension(X509Extensions.KeyUsage);
        if (ext == null) {
            return -1;
        }
        DERObject obj = ext.getObject();
        // getObject yields null when the extension's octets cannot be parsed as ASN.1.
        if (obj == null) {
            throw new BadEncodeException("Decode KeyUsage Fail");
        }
        if (!(obj instanceof ASN1BitString)) {
            throw new BadEncodeException("bad KeyUsage Encode");
        }
        ASN1BitString ku = (ASN1BitString) obj;
        return ku.toDERBitString().getValue();
    }

    /**
     * When there are no extensions or no SubjectKeyIdentifier, the result is an empty array, not
     * null. Content that is present but malformed throws.
     */
    public byte[] GetSubjectKeyId() throws ASN1Exception {
        if (tbsCert.extensions == null) {
            return new byte[0];
        }
        X509Extensions exts = tbsCert.extensions;

        X509Extension ext = exts
                .getExtension(X509Extensions.SubjectKeyIdentifier);
        if (ext == null) {
            return new byte[0];
        }
        DERObject obj = ext.getObject();
        if (obj == null) {
            throw new BadEncodeException("Decode SubjectKeyIdentifier Fail");
        }
        if (!(obj instanceof ASN1OctetString)) {
            throw new BadEncodeException("bad SubjectKeyIdentifier Encode");
        }
        ASN1OctetString octs = (ASN1OctetString) obj;
        return octs.getOctets();
    }

    /**
     * Two structures are equal when their DER encodings match byte for byte, and any failure while
     * encoding counts as unequal.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof X509CertificateStructure)) {
            return false;
        }

        X509CertificateStructure other = (X509CertificateStructure) o;
        ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
        ByteArrayOutputStream b2Out = new ByteArrayOutputStream();
        DEROutputStream d1Out = new DEROutputStream(b1Out);
        DEROutputStream d2Out = new DEROutputStream(b2Out);
        try {
            d1Out.writeObject(this);
            d2Out.writeObject(other);
            byte[] b1 = b1Out.toByteArray();
            byte[] b2 = b2Out.toByteArray();
            // Checking the lengths first lets the loop index both arrays with the same bound.
            if (b1.length != b2.length) {
                return false;
            } else {
                for (int i = 0; i != b1.length; i++) {
                    if (b1[i] != b2[i]) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public DERObject getDERObject() {
        return seq;
    }

    public Time getEndDate() {
        return tbsCert.getEndDate();
    }
    
    /**
     * Unwraps the tagged object into a sequence, then applies the same three-element checks as the
     * constructor.
     */
    public static X509CertificateStructure getInstance(
            ASN1TaggedObject obj, boolean explicit) {
        ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

        return new X509CertificateStructure(seq);
    }

    public X509Name getIssuer() {
        return tbsCert.getIssuer();
    }

    public DERInteger getSerialNumber() {
        return tbsCert.getSerialNumber();
    }

    public DERBitString getSignature() {
        return sig.toDERBitString();
    }

    /**
     * The signature algorithm
     *
     * @return The algorithmidentifier
     */
    public AlgorithmIdentifier getSignatureAlgorithm() {
        return sigAlgId;
    }

	public Time getStartDate() {
		return tbsCert.getStartDate();
	}
	
	public X509Name getSubject() {
		return tbsCert.getSubject();
	}

	public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
		return tbsCert.getSubjectPublicKeyInfo();
	}

	public TBSCertificateStructure getTBSCertificate() {
		return tbsCert;
	}

	public int getVersion() {
		return tbsCert.getVersion();
	}
}

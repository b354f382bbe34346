/*
 * Models a signer record (a version, a signer identifier, a digest algorithm, an optional [0]
 * attribute set, a signature algorithm, an encrypted digest and an optional [1] attribute set) and
 * converts it to and from an ASN.1 sequence. The sequence constructor walks the elements with a
 * running position. It accepts either already-typed objects or raw sequences, which it wraps, and
 * it throws on any other layout. The field constructor checks the required parts and derives the
 * version. getDERObject lays the fields out in the order the parser reads them and caches the
 * result.
 */
package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.AlgorithmIdentifier;

public class SignerInfo implements DEREncodable {

    private SignerIdentifier sid;

    private AlgorithmIdentifier digAlgorithm;

    /**
     * Optional and null when absent, but never empty once constructed, because both constructors
     * reject a set of size 0.
     */
    private Attributes authenticatedAttributes;

    private AlgorithmIdentifier digEncryptionAlgorithm;

    private ASN1OctetString encryptedDigest;

    /**
     * Optional like the authenticated set and likewise never empty when present.
     */
    private Attributes unauthenticatedAttributes;
    private DERInteger version;
    /**
     * Lazily built encoding. Both constructors leave it null, so the first getDERObject call
     * builds it from the fields.
     */
    private ASN1Sequence seq = null;

    /**
     * Sizes map to the optional sets: 5 elements means neither attribute set, 6 means one of them,
     * and 7 means both.
     */
    public SignerInfo(ASN1Sequence obj) {

        int pos = 0;
        if (obj.size() != 5 && obj.size() != 6 && obj.size() != 7)
            throw new IllegalArgumentException("bad ASN1Sequence");

        if (obj.getObjectAt(pos) instanceof DERInteger) {
            version = (DERInteger) obj.getObjectAt(pos);
        }
        else
            throw new IllegalArgumentException("bad Sequence");
        pos++;

        // The identifier may already be typed, may be a plain sequence read as issuer and serial
        // number, or may be a tagged object passed to SignerIdentifier.
        if (obj.getObjectAt(pos) instanceof SignerIdentifier) {
            sid = (SignerIdentifier) obj.getObjectAt(pos);
        }
        else if (obj.getObjectAt(pos) instanceof ASN1Sequence)
        {
            sid = new SignerIdentifier(new IssuerAndSerialNumber(
                    (ASN1Sequence) obj.getObjectAt(pos)));
        }
        else if(obj.getObjectAt(pos) instanceof ASN1TaggedObject)
        	sid = new SignerIdentifier(((ASN1TaggedObject)obj.getObjectAt(pos)));
        else
            throw new IllegalArgumentException("bad Sequence");
        pos++;
        if (obj.getObjectAt(pos) instanceof AlgorithmIdentifier) {
            digAlgorithm = (AlgorithmIdentifier) obj.getObjectAt(pos);
        }
        else if (obj.getObjectAt(pos) instanceof ASN1Sequence)
        {
            digAlgorithm = new AlgorithmIdentifier(
                    (ASN1Sequence) obj.getObjectAt(pos));
        }
        else
            throw new IllegalArgumentException("bad Sequence");
        pos ++;
        // Authenticated attributes are recognized only by being tagged. When they are absent, pos
        // does not move and the same element is read as the signature algorithm.
        if(obj.getObjectAt(pos) instanceof ASN1TaggedObject)
        {
            ASN1TaggedObject tagobj = (ASN1TaggedObject) obj.getObjectAt(pos);
            // 128: context-specific tag class
            if (tagobj.getTagClass() != DERTags.TAGGED
                    || tagobj.getTagNo() != 0)
                throw new IllegalArgumentException("bad Sequence");
            // False means implicit tagging, which matches the implicit [0] tag getDERObject
            // writes.
            authenticatedAttributes = Attributes.getInstance(tagobj, false);
            if (authenticatedAttributes.size() == 0)
                throw new IllegalArgumentException("bad Sequence");
            pos ++;
        }
        // Stops reads past the end. With 5 elements and [0] at index 3, the signature algorithm is
        // read from index 4, and the check after it then throws because pos reaches 5 with no
        // digest left.
        if(pos == obj.size())
            throw new IllegalArgumentException("bad Sequence");
        if (obj.getObjectAt(pos) instanceof AlgorithmIdentifier) {
            digEncryptionAlgorithm = (AlgorithmIdentifier) obj
                    .getObjectAt(pos);
        }
        else if (obj.getObjectAt(pos) instanceof ASN1Sequence)
		{
			digEncryptionAlgorithm = new AlgorithmIdentifier(
					(ASN1Sequence) obj.getObjectAt(pos));
		} else
			throw new IllegalArgumentException("bad Sequence");
		pos ++;
		if(pos == obj.size())
            throw new IllegalArgumentException("bad Sequence");
        if (obj.getObjectAt(pos) instanceof ASN1OctetString) {
            encryptedDigest = (ASN1OctetString) obj.getObjectAt(pos);
        }
        else
          throw new IllegalArgumentException("bad Sequence");
        // The pre-increment steps past the encrypted digest. If that was the last element, there
        // are no unauthenticated attributes.
        if(++pos == obj.size())
            return;
        // Whatever remains must be exactly one non-empty set tagged [1]. Any extra trailing
        // element makes the size check throw.
        if(obj.getObjectAt(pos) instanceof ASN1TaggedObject)
        {
            ASN1TaggedObject tagobj = (ASN1TaggedObject) obj.getObjectAt(pos);
            if (tagobj.getTagClass() != DERTags.TAGGED
                    || tagobj.getTagNo() != 1)
                throw new IllegalArgumentException("bad Sequence");
            unauthenticatedAttributes = Attributes.getInstance(tagobj, false);
            if (unauthenticatedAttributes.size() == 0)
                throw new IllegalArgumentException("bad Sequence");
            if(++pos != obj.size())
                throw new IllegalArgumentException("bad Sequence");
            return;
        }
        else
            throw new IllegalArgumentException("bad Sequence");
    }
    /**
     * Both attribute sets may be null, but a supplied set must not be empty.
     */
    public SignerInfo(SignerIdentifier pSid,
			AlgorithmIdentifier pDigAlgorithm,
			Attributes pAuthenticatedAttributes,
			AlgorithmIdentifier pDigEncryptionAlgorithm,
			ASN1OctetString pEncryptedDigest,
			Attributes pUnauthenticatedAttributes) {
		if(pSid == null
				|| pDigAlgorithm == null
				|| pDigEncryptionAlgorithm == null
				|| pEncryptedDigest == null)
			throw new IllegalArgumentException("null Object");
		if(pAuthenticatedAttributes != null && pAuthenticatedAttributes.size() == 0)
			throw new IllegalArgumentException("empty authenticatedAttributes");
		if(pUnauthenticatedAttributes != null && pUnauthenticatedAttributes.size() == 0)
			throw new IllegalArgumentException("empty unauthenticatedAttributes");
		// A getType() of 0 gives version 3, and any other type gives version 1. The parsing
		// constructor keeps whatever version it reads instead.
		if(pSid.getType() == 0)
			version = new DERInteger(3);
		else
			version = new DERInteger(1);
		sid = pSid;
		digAlgorithm = pDigAlgorithm;
		authenticatedAttributes = pAuthenticatedAttributes;
		digEncryptionAlgorithm = pDigEncryptionAlgorithm;
		encryptedDigest = pEncryptedDigest;
		unauthenticatedAttributes = pUnauthenticatedAttributes;
	}
    public Attributes getAuthenticatedAttributes() {
        return authenticatedAttributes;
    }
    /**
     * Optional sets are tagged implicitly as [0] and [1], mirroring how the parser reads them. No
     * setters exist, so the cached sequence always reflects the fields.
     */
    public DERObject getDERObject() {
        if(seq == null)
        {
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(version);
            v.add(sid);
            v.add(digAlgorithm);
            if(authenticatedAttributes != null)
            	v.add(new DERTaggedObject(false, 0, authenticatedAttributes));
            v.add(digEncryptionAlgorithm);
            v.add(encryptedDigest);
            if(unauthenticatedAttributes != null)
            	v.add(new DERTaggedObject(false, 1, unauthenticatedAttributes));
            seq = new DERSequence(v);
        }
        return seq;
    }
    public AlgorithmIdentifier getDigestAlgorithm() {
        return digAlgorithm;
    }
    public AlgorithmIdentifier getDigestEncryptionAlgorithm() {
        return digEncryptionAlgorithm;
    }
    public ASN1OctetString getEncryptedDigest() {
        return encryptedDigest;
    }
    /**
     * The explicit flag decides whether the tagged object wraps the sequence or is itself the
     * sequence.
     */
    public static SignerInfo getInstance(ASN1TaggedObject obj,
            boolean explicit) {
        return new SignerInfo(ASN1Sequence.getInstance(obj, explicit));
    }
    public SignerIdentifier getSID() {
        return sid;
    }
    public Attributes getUnauthenticatedAttributes() {
        return unauthenticatedAttributes;
    }
    public DERInteger getVersion() {
        return version;
    }
}

/*
 * Parses one certificate's status entry from a decoded sequence. The required certID, certStatus
 * and thisUpdate are read at positions 0 to 2, each reused if already typed or built from its raw
 * form. A cursor then walks the optional tagged fields, and toTagged checks the tag class and
 * explicitness of each one. The received sequence is kept for getDERObject, and the getters only
 * return fields the constructor set.
 */
package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERGeneralizedTime;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.X509Extensions;

/**
 * Status of one certificate: certID, certStatus, thisUpdate, optional nextUpdate [0] and
 * optional singleExtensions [1], both explicit.
 */
public class SingleResponse implements DEREncodable
{
    private CertID certID;
    private CertStatus certStatus;
    private DERGeneralizedTime thisUpdate;
    private DERGeneralizedTime nextUpdate;
    private X509Extensions singleExtensions;
    private ASN1Sequence seq = null;

    public SingleResponse(ASN1Sequence seq)
    {
	// Three required elements plus at most two optional ones.
	if(seq.size()<3 || seq.size()>5)
	    throw new IllegalArgumentException("bad Sequence");
	if(seq.getObjectAt(0) instanceof CertID)
	    this.certID = (CertID)seq.getObjectAt(0);
	else if(seq.getObjectAt(0) instanceof ASN1Sequence)
	    this.certID = new CertID((ASN1Sequence)seq.getObjectAt(0));
	else
	    throw new IllegalArgumentException("bad Sequence");

	// In the raw form the status arrives as a bare tagged object, not a sequence; CertStatus then
	// checks its tag number.
	if(seq.getObjectAt(1) instanceof CertStatus)
	    this.certStatus = (CertStatus)seq.getObjectAt(1);
	else if(seq.getObjectAt(1) instanceof ASN1TaggedObject)
	    this.certStatus = new CertStatus((ASN1TaggedObject)seq.getObjectAt(1));
	else
	    throw new IllegalArgumentException("bad Sequence");

	if(seq.getObjectAt(2) instanceof DERGeneralizedTime)
	    this.thisUpdate = (DERGeneralizedTime)seq.getObjectAt(2);
	else
	    throw new IllegalArgumentException("bad Sequence");

	// pos is the next unread element. For example, with [certID, status, time, [1] ext], the [0]
	// check sees tag 1 and leaves pos at 3. The second block then reads the extensions and ends
	// with pos 4, which equals the size.
	int pos=3;
	// The optional fields must be explicit context-specific tags, [0] before [1].
	if(pos<seq.size()){
	    // An element at this position that is not an explicit context-specific tag throws here, so
	    // an untagged nextUpdate is refused.
	    ASN1TaggedObject tagobj = toTagged(seq.getObjectAt(pos));
	    // Any other tag number is left in place for the [1] check below, which rejects everything
	    // but 1.
	    if(tagobj.getTagNo()==0){
		// getObject is the content inside the explicit wrapper; it must already be decoded as a
		// generalized time.
		if(!(tagobj.getObject() instanceof DERGeneralizedTime))
		    throw new IllegalArgumentException("bad Sequence");
		this.nextUpdate = (DERGeneralizedTime)tagobj.getObject();
		pos++;
	    }
	}
	if(pos<seq.size()){
	    ASN1TaggedObject tagobj = toTagged(seq.getObjectAt(pos));
	    if(tagobj.getTagNo()!=1)
		throw new IllegalArgumentException("bad Sequence");
	    // With explicit true, the extensions are read from inside the [1] wrapper.
	    this.singleExtensions = X509Extensions.getInstance(tagobj,true);
	    pos++;
	}
	// Anything after the extensions is rejected.
	if(pos!=seq.size())
	    throw new IllegalArgumentException("bad Sequence");
	// Kept so getDERObject returns the received sequence unchanged.
	this.seq = seq;
    }

    /**
     * Checks only the tag class and explicitness; each caller checks the tag number itself.
     */
    private static ASN1TaggedObject toTagged(DEREncodable obj)
    {
	if(!(obj instanceof ASN1TaggedObject))
	    throw new IllegalArgumentException("bad Sequence");
	ASN1TaggedObject tagobj = (ASN1TaggedObject)obj;
	if((tagobj.getTagClass() != DERTags.TAGGED)
	|| !tagobj.isExplicit())
	    throw new IllegalArgumentException("bad Sequence");
	return tagobj;
    }

    public DERObject getDERObject()
    {
	return seq;
    }

    public CertID getCertID() {
	return certID;
    }

    public CertStatus getCertStatus() {
	return certStatus;
    }

    /**
     * Null when the response carries no singleExtensions.
     */
    public X509Extensions getExtensions() {
	return singleExtensions;
    }

    /**
     * Null when the response carries no nextUpdate.
     */
    public DERGeneralizedTime getNextUpdate() {
	return nextUpdate;
    }

    public DERGeneralizedTime getThisUpdate() {
	return thisUpdate;
    }
}

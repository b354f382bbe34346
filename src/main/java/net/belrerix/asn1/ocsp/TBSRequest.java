/*
 * Parses the to-be-signed part of an OCSP request from a decoded sequence. A cursor pos moves over
 * an optional [0] version, an optional [1] requestorName, the required request list and an
 * optional [2] extensions element. Each tagged element goes through toTagged, which requires an
 * explicit context-specific tag. The received sequence is kept and returned by getDERObject.
 */
package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.X509Extensions;

/**
 * Layout: optional version [0], optional requestorName [1], requestList, optional
 * requestExtensions [2]; all tags explicit.
 */
public class TBSRequest implements DEREncodable
{
    DERInteger version;
    GeneralName requestorName;
    Requests requestList;
    X509Extensions requestExtensions;
    private ASN1Sequence seq = null;

    public TBSRequest(ASN1Sequence seq)
    {
	// At least the request list, and at most the list plus the three optional elements.
	if(seq.size()<1 || seq.size()>4)
	    throw new IllegalArgumentException("bad Sequence");
	// Default used when no [0] version element is present.
	this.version = new DERInteger(0);
	int pos=0;
	// A leading tagged element that is not [0] leaves pos at 0 for the [1] check. For example, a
	// [1] name first gives pos 1 after the requestorName is read.
	if(seq.getObjectAt(pos) instanceof ASN1TaggedObject){
	    ASN1TaggedObject tagobj = toTagged(seq.getObjectAt(pos));
	    if(tagobj.getTagNo()==0){
		this.version = DERInteger.getInstance(tagobj,true);
		pos++;
	    }
	}
	// The pos check matters for a sequence holding only a [0] version. Without it this line would
	// read past the end; with it, the mandatory-list check below throws instead.
	if(pos<seq.size() && seq.getObjectAt(pos) instanceof ASN1TaggedObject){
	    ASN1TaggedObject tagobj = toTagged(seq.getObjectAt(pos));
	    // A tagged element with another number before the list, such as [2], is refused.
	    if(tagobj.getTagNo()!=1)
		throw new IllegalArgumentException("bad Sequence");
	    this.requestorName = GeneralName.getInstance(tagobj,true);
	    pos++;
	}
	// The request list is mandatory.
	if(pos==seq.size())
	    throw new IllegalArgumentException("bad Sequence");
	// The request list is the only untagged element, which is how it is told apart from the
	// optional fields.
	if(seq.getObjectAt(pos) instanceof Requests)
	    this.requestList = (Requests)seq.getObjectAt(pos);
	else if(seq.getObjectAt(pos) instanceof ASN1Sequence)
	    this.requestList = new Requests((ASN1Sequence)seq.getObjectAt(pos));
	else
	    throw new IllegalArgumentException("bad Sequence");
	pos++;
	// Anything after the list must be [2]; an untagged element throws in toTagged.
	if(pos<seq.size()){
	    ASN1TaggedObject tagobj = toTagged(seq.getObjectAt(pos));
	    if(tagobj.getTagNo()!=2)
		throw new IllegalArgumentException("bad Sequence");
	    this.requestExtensions = X509Extensions.getInstance(tagobj,true);
	    pos++;
	}
	// Extensions, if present, must be the last element.
	if(pos!=seq.size())
	    throw new IllegalArgumentException("bad Sequence");
	// Kept so getDERObject returns the received sequence unchanged.
	this.seq = seq;
    }

    /**
     * Checks only the tag class and explicitness; each caller checks the tag number.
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

    /**
     * Null when the request carries no requestExtensions.
     */
    public X509Extensions getRequestExtensions() {
	return requestExtensions;
    }

    /**
     * Never null for a constructed object, since the constructor throws when the list is missing.
     */
    public Requests getRequestList() {
	return requestList;
    }
}

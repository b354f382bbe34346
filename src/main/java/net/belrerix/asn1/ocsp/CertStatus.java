package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERTags;

/**
 * Choice of good [0], revoked [1] or unknown [2], all implicitly tagged. The status is the tag
 * number; only revoked carries content (RevokedInfo), the other two hold NULL.
 */
public class CertStatus
implements DEREncodable
{
    int tag;
    RevokedInfo revokedInfo;
    private ASN1TaggedObject obj;

    public CertStatus(ASN1TaggedObject obj)
    {
	// Only context-specific tags 0, 1 and 2 are accepted.
	if(obj.getTagClass() != DERTags.TAGGED)
	    throw new IllegalArgumentException("unknown tagclass: " + obj.getTagClass());
	switch (obj.getTagNo())
	{
	case 0:
	case 2:
	    break;
	case 1:
	    this.revokedInfo = RevokedInfo.getInstance(obj, false);
	    break;
	default:
	    throw new IllegalArgumentException("unknown tag: " + obj.getTagNo());
	}
	tag = obj.getTagNo();
	// The received tagged object is kept so getDERObject returns it unchanged.
	this.obj = obj;
    }

    public DERObject getDERObject()
    {
	return obj;
    }

    /**
     * 0 good, 1 revoked, 2 unknown.
     */
    public int getStatus()
    {
	return tag;
    }

    /**
     * Null unless getStatus is 1.
     */
    public RevokedInfo getRevokedInfo()
    {
	return revokedInfo;
    }
}

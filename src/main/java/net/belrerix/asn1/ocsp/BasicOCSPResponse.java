/*
 * Parses a signed OCSP basic response from an already decoded sequence into its response data,
 * signature algorithm, signature bits and optional certificate list. The constructor does all the
 * work and reads the elements by fixed position. A typed element is reused and a raw sequence is
 * parsed. Any mismatch throws IllegalArgumentException. No encoding is ever built from the fields:
 * getDERObject returns the sequence the constructor received, and the getters return what it
 * parsed.
 */
package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1BitString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTags;
import net.belrerix.asn1.x509.AlgorithmIdentifier;

/**
 * Signed response data: tbsResponseData, signatureAlgorithm, signature and optional
 * certificates in an explicit [0].
 */
public class BasicOCSPResponse implements DEREncodable
{
    private ResponseData tbsResponseData;
    private AlgorithmIdentifier signatureAlgorithm;
    private ASN1BitString signature;
    private Certificates certs;
    /**
     * The only encoding this class has; no constructor builds one from fields, so getDERObject
     * depends on this being set.
     */
    private ASN1Sequence seq = null;

    public BasicOCSPResponse(ASN1Sequence seq)
    {
	// Three elements without certificates, four with them; a five-element sequence is refused
	// before any element is read.
	if(seq.size()!=3 && seq.size()!=4)
	    throw new IllegalArgumentException("bad Sequence");
	if(seq.getObjectAt(0) instanceof ResponseData)
	    tbsResponseData = (ResponseData)seq.getObjectAt(0);
	else if(seq.getObjectAt(0) instanceof ASN1Sequence)
	    tbsResponseData = new ResponseData((ASN1Sequence)seq.getObjectAt(0));
	else
	    throw new IllegalArgumentException("bad Sequence");

	if(seq.getObjectAt(1) instanceof AlgorithmIdentifier)
	    signatureAlgorithm = (AlgorithmIdentifier)seq.getObjectAt(1);
	else if(seq.getObjectAt(1) instanceof ASN1Sequence)
	    signatureAlgorithm = new AlgorithmIdentifier((ASN1Sequence)seq.getObjectAt(1));
	else
	    throw new IllegalArgumentException("bad Sequence");

	// The signature is taken only as an already decoded bit string; unlike the first two elements,
	// no raw form is wrapped.
	if(seq.getObjectAt(2) instanceof ASN1BitString)
	    signature = (ASN1BitString)seq.getObjectAt(2);
	else
	    throw new IllegalArgumentException("bad Sequence");

	if(seq.size()==4){
	    // A fourth element must be tagged; a bare SEQUENCE of certificates is refused here.
	    if(!(seq.getObjectAt(3) instanceof ASN1TaggedObject))
		throw new IllegalArgumentException("bad Sequence");
	    ASN1TaggedObject tagobj = (ASN1TaggedObject)seq.getObjectAt(3);
	    // Certificates must be an explicit [0] in the context-specific class, which is 128.
	    if((tagobj.getTagClass() != DERTags.TAGGED)
	    || (tagobj.getTagNo()!=0)
	    || !tagobj.isExplicit())
		throw new IllegalArgumentException("bad Sequence");
	    // With explicit true, the SEQUENCE of certificates is read from inside the [0] wrapper.
	    certs = Certificates.getInstance(tagobj,true);
	}
	// Kept so getDERObject returns the received sequence unchanged.
	this.seq = seq;
    }

    public DERObject getDERObject()
    {
	return seq;
    }

    /**
     * Never null: a response without certificates gives an empty list.
     */
    public Certificates getCert() {
	// Each call without certificates builds a fresh wrapper around an empty DERSequence, so its
	// getCert gives a zero-length array and repeated calls return different objects.
	if(certs==null)
	    return new Certificates(new DERSequence());
	return certs;
    }

    public ResponseData getResponseData() {
	return tbsResponseData;
    }

    /**
     * Returned as read; nothing in this class checks it against the response data.
     */
    public ASN1BitString getSignature() {
	return signature;
    }

    public AlgorithmIdentifier getSignatureAlgorithm() {
	return signatureAlgorithm;
    }
}

/*
 * Parses an issuer name and an optional authority-information-access locator from a sequence of
 * one or two elements. Each part is accepted either as the ready-made type or as a raw sequence to
 * convert. The source sequence is stored before the elements are checked, and getDERObject returns
 * it. A new sequence of the issuer and, when present, the locator is built only if none is stored.
 */
package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.x509.AuthorityInfoAccessSyntax;
import net.belrerix.asn1.x509.X509Name;


public class ServiceLocator
implements DEREncodable
{
X509Name issuer;
AuthorityInfoAccessSyntax locator;
private ASN1Sequence seq = null;
	public ServiceLocator(ASN1Sequence seq)
	{
	if(seq.size()!=1 && seq.size()!=2)
		throw new IllegalArgumentException("bad Sequence");
	this.seq = seq;
	// The first element must be a name object or a sequence that X509Name can parse; any other
	// type throws.
	if(!(seq.getObjectAt(0) instanceof X509Name) && !(seq.getObjectAt(0) instanceof ASN1Sequence)){
	throw new IllegalArgumentException("bad Sequence");
		}	
	if((seq.getObjectAt(0) instanceof X509Name))
	{
		this.issuer = (X509Name)seq.getObjectAt(0);
	}
	else
		this.issuer = new X509Name((ASN1Sequence)seq.getObjectAt(0));
	// The locator is read only when a second element exists, so for a one-element sequence
	// getLocator returns null.
	if(seq.size()==2){
	if(!(seq.getObjectAt(1) instanceof AuthorityInfoAccessSyntax) && !(seq.getObjectAt(1) instanceof ASN1Sequence))
		throw new IllegalArgumentException("bad Sequence");
	if((seq.getObjectAt(1) instanceof AuthorityInfoAccessSyntax) )
	{
		this.locator = (AuthorityInfoAccessSyntax)seq.getObjectAt(1);
	}
	else
		this.locator = new AuthorityInfoAccessSyntax((ASN1Sequence)seq.getObjectAt(1));
	}

	}

	public DERObject getDERObject(){
         if(seq==null){
         ASN1EncodableVector v = new ASN1EncodableVector();
	 v.add(this.issuer);
	// The locator is added untagged, right after the issuer, at the position the constructor reads
	// it from.
	if(this.locator != null)
         v.add(this.locator);
         return seq=new DERSequence(v);
}
         return seq;
	}

	public static ServiceLocator getInstance(ASN1TaggedObject obj, boolean explicit)
	{
		ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

		return new ServiceLocator(seq);
	}
  public X509Name getIssuer()
     { return this.issuer; }
     public AuthorityInfoAccessSyntax getLocator()
     { return this.locator; }
}

package net.belrerix.asn1.ocsp;

import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.x509.AlgorithmIdentifier;

/**
 * Identifies a certificate by its issuer's name hash and key hash and its serial number.
 */
public class CertID implements DEREncodable
{
    AlgorithmIdentifier hashAlgorithm;
    ASN1OctetString issuerNameHash;
    ASN1OctetString issuerKeyHash;
    DERInteger serialNumber;
    private ASN1Sequence seq = null;

    public CertID(ASN1Sequence seq)
    {
    // Exactly four elements in fixed order: algorithm, name hash, key hash, serial number.
    if(seq.size()!=4)
        throw new IllegalArgumentException("bad Sequence");
    // The algorithm may be an AlgorithmIdentifier already built or a raw sequence to parse.
    if(seq.getObjectAt(0) instanceof AlgorithmIdentifier)
        hashAlgorithm = (AlgorithmIdentifier)seq.getObjectAt(0);
    else if(seq.getObjectAt(0) instanceof ASN1Sequence)
        hashAlgorithm = new AlgorithmIdentifier((ASN1Sequence)seq.getObjectAt(0));
    else
        throw new IllegalArgumentException("bad Sequence");

    if(!(seq.getObjectAt(1) instanceof ASN1OctetString)
    || !(seq.getObjectAt(2) instanceof ASN1OctetString))
        throw new IllegalArgumentException("bad Sequence");
    issuerNameHash = (ASN1OctetString)seq.getObjectAt(1);
    issuerKeyHash = (ASN1OctetString)seq.getObjectAt(2);

    if(seq.getObjectAt(3) instanceof DERInteger)
        serialNumber = (DERInteger)seq.getObjectAt(3);
    else
        throw new IllegalArgumentException("bad Sequence");
    // Kept so getDERObject returns the received sequence as-is.
    this.seq = seq;
    }

    public DERObject getDERObject()
    {
    return seq;
    }

    public AlgorithmIdentifier getHashAlgorithm() {
        return hashAlgorithm;
    }

    public ASN1OctetString getIssuerKeyHash() {
        return issuerKeyHash;
    }

    public ASN1OctetString getIssuerNameHash() {
        return issuerNameHash;
    }

    public DERInteger getSerialNumber() {
        return serialNumber;
    }
}

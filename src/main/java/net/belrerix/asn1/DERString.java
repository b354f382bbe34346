package net.belrerix.asn1;

/**
 * An ASN.1 string or time type whose contents read as text.
 */
public interface DERString {

    public String getString() throws BadEncodeException;
}

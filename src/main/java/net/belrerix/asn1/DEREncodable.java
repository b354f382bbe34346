/*
 * Common interface for anything that can supply its DERObject form.
 */
package net.belrerix.asn1;

public interface DEREncodable {

    public DERObject getDERObject();
}

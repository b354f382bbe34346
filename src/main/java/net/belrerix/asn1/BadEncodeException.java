/*
 * ASN1Exception subtype that only adds constructors, one passing a message upward.
 */
package net.belrerix.asn1;

public class BadEncodeException extends ASN1Exception {
    private static final long serialVersionUID = -5286288222725458779L;

    public BadEncodeException() {
    }

    public BadEncodeException(String msg) {
        super(msg);
    }
}

package net.belrerix.asn1;

/**
 * A value does not fit the Java type asked for.
 */
public class OverflowException extends ASN1Exception {
    private static final long serialVersionUID = 3406291840766283375L;

    public OverflowException() {
    }
}

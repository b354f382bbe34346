package net.belrerix.asn1.x509;

/**
 * Marker for the X.509 object identifiers; X509CertificateStructure implements it. No constants
 * are read through it.
 */
public interface X509ObjectIdentifiers {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package net.belrerix.secuInter;

public class CertUtil {
}

/*
 * Abstract checked exception base for ASN.1 errors, with an optional message.
 */
package net.belrerix.asn1;

public abstract class ASN1Exception extends Exception
{
  protected ASN1Exception()
  {
  }

 protected ASN1Exception(String msg)
 {
   super(msg);
 }
}

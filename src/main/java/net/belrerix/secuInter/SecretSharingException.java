/*
 * Checked exception carrying a message, thrown when shares cannot be built or recombined.
 */
package net.belrerix.secuInter;

public class SecretSharingException extends Exception
{
  public SecretSharingException(String msg)
  {
    super(msg);
  }

  public SecretSharingException()
  {
    super();
  }
private static final long serialVersionUID = 4566353426243996266L;
}

/*
 * Prints a version identifier and a last-modified line; id() returns the version string.
 */
package net.belrerix;

public class Version
{
  private Version()
  {

  }
  
  public static void main(String[] args)
  {
    System.out.println("Version: " + id());
    System.out.println("Last Modified:2008-12-31");
  }
  
  public static String id()
  {    
    return "3.2.3.0";
  }
}

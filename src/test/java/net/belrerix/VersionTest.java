/*
 * Checks that Version.main prints text starting with the version string by sending System.out into
 * a byte buffer while it runs.
 */
package net.belrerix;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest
{
  @Test
  public void mainPrintsTheVersion()
  {
    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
    PrintStream old = System.out;
    System.setOut(new PrintStream(bOut));
    try
    {
      Version.main(new String[0]);
    }
    finally
    {
      // Restoring in finally keeps the real stdout for later tests even if main throws.
      System.setOut(old);
    }
    assertTrue(bOut.toString().startsWith("Version: 3.2.3.0"));
  }
}

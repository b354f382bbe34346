package net.belrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Runs the outside commands the tests make their files with (openssl, keytool, a child JVM).
 */
public class Commands
{
  /**
   * Runs a command in dir (null: the working directory), fails unless it ends with 0 within a
   * minute; returns its output (stdout and stderr).
   */
  public static String run(File dir, String... cmd) throws Exception
  {
    File log = File.createTempFile("run", ".log");
    try
    {
      Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
          .redirectOutput(log).start();
      p.getOutputStream().close();
      boolean ended = p.waitFor(60, TimeUnit.SECONDS);
      if (!ended)
        p.destroyForcibly();
      String s = new String(Files.readAllBytes(log.toPath()), "UTF-8");
      assertTrue("timed out: " + Arrays.asList(cmd) + "\n" + s, ended);
      assertEquals(Arrays.asList(cmd) + "\n" + s, 0, p.exitValue());
      return s;
    }
    finally
    {
      log.delete();
    }
  }
}

/*
 * Stand-in for the outside file helper com.olook.util.io.UtilFile, which can't be had here. Only
 * the member that UtilTest calls: readFile gives a file's whole contents.
 */
package com.olook.util.io;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class UtilFile
{
  public static byte[] readFile(File file) throws IOException
  {
    byte[] data = new byte[(int)file.length()];
    DataInputStream in = new DataInputStream(new FileInputStream(file));
    try
    {
      in.readFully(data);
    }
    finally
    {
      in.close();
    }
    return data;
  }
}

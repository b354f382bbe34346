package net.belrerix.secuInter.test.appl;

import static net.belrerix.Commands.run;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The frame reads cert.properties from the process working directory, so it is started in a child
 * JVM whose working directory holds a keystore made by keytool.
 */
public class MainFrmTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void startClassShowsTheKeystoreAliasWithItsChain() throws Exception
  {
    File dir = tmp.newFolder();
    String bin = System.getProperty("java.home") + "/bin/";
    run(dir, bin + "keytool", "-genkeypair", "-alias", "test", "-keyalg", "RSA", "-keysize", "2048",
        "-dname", "CN=Tree Test, O=Example", "-storetype", "JKS", "-keystore", "keys.jks",
        "-storepass", "secret1", "-keypass", "secret1");
    FileOutputStream fOut = new FileOutputStream(new File(dir, "cert.properties"));
    fOut.write("keystorefile=keys.jks\nkeypassword=secret1\n".getBytes("ISO-8859-1"));
    fOut.close();

    String out = run(dir, bin + "java", "-Duser.language=zh", "-cp",
        System.getProperty("java.class.path"), Child.class.getName());
    assertTrue(out, out.contains("showing true\n"));
    assertTrue(out, out.contains("1 Tree Test[test]\n2 Tree Test\n"));
    // the Chinese bundle is stored in GBK and decoded by getResourceString
    assertTrue(out, out.contains("zh title true\n"));
  }

  /** Starts the tool through its start class and prints the shown frame's certificate tree. */
  public static class Child
  {
    public static void main(String[] args) throws Exception
    {
      CertAppl.main(args);
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          MainFrm frame = (MainFrm)Frame.getFrames()[0];
          System.out.println("showing " + frame.isShowing());
          System.out.println("zh title " + frame.getTitle().equals("\u8bc1\u4e66\u5de5\u5177"));
          DefaultMutableTreeNode root = (DefaultMutableTreeNode)frame.jTreeCert.getModel().getRoot();
          for (java.util.Enumeration e = root.preorderEnumeration(); e.hasMoreElements();)
          {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
            System.out.println(node.getLevel() + " " + node);
          }
        }
      });
      System.exit(0);
    }
  }
}

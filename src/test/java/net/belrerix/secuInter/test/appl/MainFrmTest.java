/*
 * Checks the certificate tool's main frame by launching CertAppl in child JVMs and asserting on
 * what they print. keystoreDir builds a folder holding a keytool JKS keystore and a
 * cert.properties that points at it, and each test runs a child class there. Child checks that the
 * frame shows, carries the Chinese title and lists the alias tree. It then checks that deleting
 * with no selection opens a window. ChainChild drives the chain password dialog and the chain
 * import against a private cacerts copy.
 */
package net.belrerix.secuInter.test.appl;

import static net.belrerix.Commands.run;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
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
  /**
   * A fresh folder per test, so the two tests never share keystores or cacerts.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** A folder with a keystore holding "test" and the cert.properties naming it. */
  File keystoreDir() throws Exception
  {
    File dir = tmp.newFolder();
    String bin = System.getProperty("java.home") + "/bin/";
    // Keystore and key get the same password, secret1, which is the one cert.properties hands to
    // the frame.
    run(dir, bin + "keytool", "-genkeypair", "-alias", "test", "-keyalg", "RSA", "-keysize", "2048",
        "-dname", "CN=Tree Test, O=Example", "-storetype", "JKS", "-keystore", "keys.jks",
        "-storepass", "secret1", "-keypass", "secret1");
    FileOutputStream fOut = new FileOutputStream(new File(dir, "cert.properties"));
    // keys.jks is named relative to the folder. The text is ISO-8859-1, the encoding Properties
    // uses when reading from a byte stream.
    fOut.write("keystorefile=keys.jks\nkeypassword=secret1\n".getBytes("ISO-8859-1"));
    fOut.close();
    return dir;
  }

  @Test
  public void startClassShowsTheKeystoreAliasWithItsChain() throws Exception
  {
    File dir = keystoreDir();
    // user.language=zh makes the child pick the Chinese resource bundle; the child shares this
    // JVM's class path.
    String out = run(dir, System.getProperty("java.home") + "/bin/java", "-Duser.language=zh", "-cp",
        System.getProperty("java.class.path"), Child.class.getName());
    assertTrue(out, out.contains("showing true\n"));
    // These are preorder lines from Child: the alias node at level 1 shows the subject CN with the
    // alias in brackets, and its chain certificate sits at level 2.
    assertTrue(out, out.contains("1 Tree Test[test]\n2 Tree Test\n"));
    // the Chinese bundle is stored in GBK and decoded by getResourceString
    assertTrue(out, out.contains("zh title true\n"));
    assertTrue(out, out.contains("asked true\n"));
  }

  /**
   * The JRE here is a JDK of links whose cacerts is a copy with the default password changeit;
   * the menu's chain password dialog opens it, and the chain import adds root0..root3.cer.
   */
  @Test
  public void chainPasswordFromTheMenuListsAndImportsIntoCacerts() throws Exception
  {
    File dir = keystoreDir();
    String home = System.getProperty("java.home");
    File jdk = new File(dir, "jdk");
    // cp -as mirrors the JDK as symbolic links, so the child runs the same binaries.
    run(dir, "cp", "-as", home, jdk.getPath());
    File cacerts = new File(jdk, "lib/security/cacerts");
    // The link to the real cacerts is replaced by a writable copy, so imports land in the test
    // folder and not in the running JDK.
    cacerts.delete();
    Files.copy(new File(home, "lib/security/cacerts").toPath(), cacerts.toPath());
    // Creates four self-signed P-256 roots, Root0 to Root3, written as DER to root0.cer through
    // root3.cer for the chain import; root.key is overwritten each time.
    for (int i = 0; i < 4; i++)
      run(dir, "openssl", "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:P-256",
          "-nodes", "-keyout", "root.key", "-subj", "/CN=Root" + i, "-outform", "DER", "-out",
          "root" + i + ".cer");

    // Setting java.home points the child at the linked JDK, whose cacerts is the copy.
    String out = run(dir, home + "/bin/java", "-Djava.home=" + jdk, "-cp",
        System.getProperty("java.class.path"), ChainChild.class.getName());
    assertTrue(out, out.contains("listed true\n"));
    for (String row : new String[] { "[belrerix_root_ca]  Root0", "[belrerix_test_root]  Root1",
        "[belrerix_test_server]  Root2", "[belrerix_test_individual_ca]  Root3" })
      assertTrue(out, out.contains(row + "\n"));
  }

  /** Answers the menu's chain password dialog with changeit, then imports the chain. */
  public static class ChainChild
  {
    public static void main(String[] args) throws Exception
    {
      CertAppl.main(args);
      final MainFrm frame = (MainFrm)Frame.getFrames()[0];
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          // Runs through invokeLater so the main thread is not held while the dialog it opens is
          // showing.
          frame.jMenuChain.doClick();
        }
      });
      Window dialog = null;
      // Polls every 100 ms, with no upper bound, until a DialogChainPS owned by the frame is
      // showing.
      while (dialog == null || !dialog.isShowing())
      {
        Thread.sleep(100);
        for (Window w : frame.getOwnedWindows())
          if (w instanceof DialogChainPS)
            dialog = w;
      }
      final JPanel panel = (JPanel)((DialogChainPS)dialog).getContentPane().getComponent(0);
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          // Every text field gets changeit and every button is clicked, in the panel's component
          // order.
          for (Component c : panel.getComponents())
            if (c instanceof JTextField)
              ((JTextField)c).setText("changeit");
            else if (c instanceof JButton)
              ((JButton)c).doClick();
        }
      });
      final boolean[] listed = new boolean[1];
      // Allows up to 100 tries of 100 ms, about 10 seconds, for the list model to fill; each read
      // happens on the event thread.
      for (int i = 0; i < 100 && !listed[0]; i++)
      {
        Thread.sleep(100);
        SwingUtilities.invokeAndWait(new Runnable()
        {
          public void run()
          {
            listed[0] = frame.listModel.size() > 0;
          }
        });
      }
      System.out.println("listed " + listed[0]);
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          // Called directly with a null event on the event thread; afterwards every list row is
          // printed for the parent to match.
          frame.jButtonChainImport_actionPerformed(null);
          for (int i = 0; i < frame.listModel.size(); i++)
            System.out.println(frame.listModel.get(i));
        }
      });
      // The exit is explicit because the open frame would otherwise keep the child JVM alive.
      System.exit(0);
    }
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
          // Compares the title with a fixed Chinese string; the parent expects true under
          // user.language=zh.
          System.out.println("zh title " + frame.getTitle().equals("\u8bc1\u4e66\u5de5\u5177"));
          DefaultMutableTreeNode root = (DefaultMutableTreeNode)frame.jTreeCert.getModel().getRoot();
          // Level 0 is the tree root; each node prints as its level followed by its text.
          for (java.util.Enumeration e = root.preorderEnumeration(); e.hasMoreElements();)
          {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
            System.out.println(node.getLevel() + " " + node);
          }
        }
      });
      // delete with no tree node selected asks for an alias
      final MainFrm frame = (MainFrm)Frame.getFrames()[0];
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          // Runs through invokeLater so the prompt it opens does not hold the main thread, which
          // watches for that prompt.
          frame.jButtonCertDel_actionPerformed(null);
        }
      });
      boolean asked = false;
      // Any owned window showing within about 10 seconds counts as the prompt.
      for (int i = 0; i < 100 && !asked; i++)
      {
        Thread.sleep(100);
        for (Window w : frame.getOwnedWindows())
          asked |= w.isShowing();
      }
      System.out.println("asked " + asked);
      System.exit(0);
    }
  }
}

/*
 * Runs the keystore programs as separate JVMs in a temporary folder and checks what they leave
 * behind: printed text, cert.properties, keystores, certificate requests and a cacerts file.
 * openssl and keytool prepare the inputs and inspect the results. The java helper starts any main
 * class on this test's classpath in a given directory, and several tests start this same class,
 * whose main runs named SimpleKeyStore jobs there. For SignTool, main starts a daemon thread that
 * uses choose and chooser to find and answer its file-chooser dialogs. One test also reads process
 * command lines under /proc to see what keytool was given.
 */
package net.belrerix.secuInter;

import static net.belrerix.Commands.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import net.belrerix.secuInter.test.appl.SignTool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The keystore jobs as a user runs them: each program's main in a child JVM whose working
 * directory holds cert.properties and the files made here by openssl and keytool.
 */
public class SimpleKeyStoreTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Runs a main class in a child JVM on this test's classpath, in dir. */
  static String java(File dir, String mainClass, String... args) throws Exception
  {
    // The child runs the java binary under this JVM's own java.home, with the same classpath, so
    // it sees the same classes.
    List<String> cmd = new ArrayList<String>(Arrays.asList(
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path"), mainClass));
    cmd.addAll(Arrays.asList(args));
    return run(dir, cmd.toArray(new String[0]));
  }

  static void write(File f, String text) throws Exception
  {
    Files.write(f.toPath(), text.getBytes("UTF-8"));
  }

  static KeyStore load(File f, String pwd) throws Exception
  {
    KeyStore ks = KeyStore.getInstance("JKS"); // reads JKS and PKCS12 files alike
    FileInputStream in = new FileInputStream(f);
    ks.load(in, pwd.toCharArray());
    in.close();
    return ks;
  }

  static Properties props(File f) throws Exception
  {
    Properties p = new Properties();
    FileInputStream in = new FileInputStream(f);
    p.load(in);
    in.close();
    return p;
  }

  /** A self-signed certificate (DER) and its key, by openssl. */
  static void selfSigned(File dir, String name, String cn) throws Exception
  {
    // Leaves name.key (unencrypted), name.pem and a DER copy, name.cer, in dir.
    run(dir, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30",
        "-subj", "/CN=" + cn, "-keyout", name + ".key", "-out", name + ".pem");
    run(dir, "openssl", "x509", "-in", name + ".pem", "-outform", "DER", "-out", name + ".cer");
  }

  @Test
  public void simpleKeyStoreMainImportsAndDeletesTheCertificateAndImportsThePfx() throws Exception
  {
    File dir = tmp.getRoot();
    // The file starts with values other than the ones asserted later, so the final keystorefile
    // shows that the program rewrote it.
    write(new File(dir, "cert.properties"), "keystorefile=other\nkeypassword=other\n");
    selfSigned(dir, "test", "test");
    selfSigned(dir, "server", "server");
    // -legacy makes openssl use its legacy PKCS#12 algorithms when writing sample.pfx.
    run(dir, "openssl", "pkcs12", "-export", "-legacy", "-inkey", "server.key", "-in", "server.pem",
        "-out", "sample.pfx", "-passout", "pass:123456");

    String out = java(dir, "net.belrerix.secuInter.SimpleKeyStore");
    assertTrue(out, out.contains("del 证书  test is ok !"));
    assertTrue(out, out.contains("私钥判断 证书  demo is  false"));
    assertTrue(out, out.contains("2:导入pfx证书 sample.pfx  is ok!"));
    assertEquals("tomcat_server", props(new File(dir, "cert.properties")).getProperty("keystorefile"));

    // The imported store holds the PFX's key under the alias server and nothing else, and it opens
    // with the PFX password.
    KeyStore ks = load(new File(dir, "tomcat_server"), "123456");
    assertEquals(Arrays.asList("server"), java.util.Collections.list(ks.aliases()));
    assertTrue(ks.isKeyEntry("server"));
  }

  @Test
  public void propertyFileMainPrintsAndRewritesBothKeysOnlyIfTheFileExists() throws Exception
  {
    File dir = tmp.getRoot();
    // The first run has no cert.properties: the key prints as null and the file must not be
    // created.
    String out = java(dir, "net.belrerix.secuInter.PropertyFile");
    assertTrue(out, out.contains("keystorefile: null"));
    assertFalse(new File(dir, "cert.properties").exists());

    // other=kept checks that rewriting the two keys leaves every other entry in place.
    write(new File(dir, "cert.properties"), "keystorefile=ks1\nkeypassword=pw1\nother=kept\n");
    out = java(dir, "net.belrerix.secuInter.PropertyFile");
    assertTrue(out, out.contains("keystorefile: ks1") && out.contains("keypassword: pw1"));
    Properties p = props(new File(dir, "cert.properties"));
    assertEquals("tomcat_server_new", p.getProperty("keystorefile"));
    assertEquals("KEYSTORE_PASSWORD_PLACEHOLDER", p.getProperty("keypassword"));
    assertEquals("kept", p.getProperty("other"));
  }

  @Test
  public void keytoolJobsMakeTheKeyRequestReplyAndTrustedEntries() throws Exception
  {
    File dir = tmp.getRoot();
    write(new File(dir, "cert.properties"), "keystorefile=server.ks\nkeypassword=123456\n");
    // the command lines of the processes working in dir, as a process listing shows them
    final Path cwd = dir.getCanonicalFile().toPath();
    final Set<String> seen = ConcurrentHashMap.newKeySet();
    // Polls every process directory in /proc about every 20 ms (20,000,000 ns). For each process
    // whose working directory is dir, it records the NUL-separated cmdline with the NULs turned
    // into spaces. Processes that vanish or cannot be read throw and are skipped, and the check
    // needs a system that has /proc.
    Thread watch = new Thread()
    {
      public void run()
      {
        while (!isInterrupted())
        {
          for (File p : new File("/proc").listFiles())
            try
            {
              if (Files.readSymbolicLink(new File(p, "cwd").toPath()).equals(cwd))
                seen.add(new String(Files.readAllBytes(new File(p, "cmdline").toPath()), "UTF-8")
                    .replace('\0', ' '));
            }
            catch (Exception e)
            {
            }
          LockSupport.parkNanos(20000000);
        }
      }
    };
    // The thread is a daemon so it cannot keep the JVM alive. The test interrupts and joins it
    // before reading seen.
    watch.setDaemon(true);
    watch.start();
    // One child runs both jobs in order, because the key pair must exist before a request can be
    // made for it.
    java(dir, getClass().getName(), "genKeyStore", "genCertReq");
    assertTrue(load(new File(dir, "server.ks"), "123456").isKeyEntry("test"));
    String csr = run(dir, "openssl", "req", "-verify", "-noout", "-text", "-in", "serverreq.csr");
    assertTrue(csr, csr.contains("sha256WithRSAEncryption") && csr.contains("(2048 bit)"));
    // keytool refuses a second key under the alias: the job says so
    String out = java(dir, getClass().getName(), "genKeyStore");
    assertTrue(out, out.contains("genKeyStore is wrong!") && !out.contains("KeyStore 产生"));

    // the reply to the request, with its CA (neither is trusted yet: keytool would ask)
    selfSigned(dir, "ca", "Test Root");
    selfSigned(dir, "roots2", "Test Server CA");
    // The CA signs the request into server.pem. server.p7b bundles that certificate with the CA's,
    // so the reply carries the two-certificate chain counted at the end.
    run(dir, "openssl", "x509", "-req", "-in", "serverreq.csr", "-CA", "ca.pem", "-CAkey", "ca.key",
        "-CAcreateserial", "-days", "30", "-out", "server.pem");
    run(dir, "openssl", "crl2pkcs7", "-nocrl", "-certfile", "server.pem", "-certfile", "ca.pem",
        "-outform", "DER", "-out", "server.p7b");
    Files.copy(new File(dir, "ca.cer").toPath(), new File(dir, "roots1.cer").toPath());
    // The child's importChainToCacerts writes under jre/lib/security, because main points
    // java.home at jre. mkdirs must create the folder fresh.
    assertTrue(new File(dir, "jre/lib/security").mkdirs());
    java(dir, getClass().getName(), "importCertToKeyStore", "importChainToCacerts");
    watch.interrupt();
    watch.join();
    // seen must show that keytool ran in dir, and no recorded command line may contain either
    // keystore password.
    assertTrue(seen.toString(), seen.toString().contains("keytool"));
    assertFalse(seen.toString(), seen.toString().contains("123456") || seen.toString().contains("changeit"));

    KeyStore ks = load(new File(dir, "server.ks"), "123456");
    // The two certificates are the signed server certificate and the CA that signed it.
    assertEquals(2, ks.getCertificateChain("test").length);
    KeyStore cacerts = load(new File(dir, "jre/lib/security/cacerts"), "changeit");
    assertTrue(cacerts.isCertificateEntry("belrerix_test_root"));
    assertTrue(cacerts.isCertificateEntry("belrerix_test_server_ca"));
  }

  @Test
  public void signToolSignsTheChosenFileForTheAlias() throws Exception
  {
    File dir = tmp.getRoot();
    write(new File(dir, "cert.properties"), "keystorefile=signer.ks\nkeypassword=123456\n");
    // The store and key passwords match the keypassword that cert.properties gives.
    run(dir, "keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "signer", "-dname", "CN=signer",
        "-keystore", "signer.ks", "-storepass", "123456", "-keypass", "123456");
    write(new File(dir, "in.txt"), "hello");

    // The two arguments after SignTool are the alias and the name to give the save dialog.
    java(dir, getClass().getName(), "SignTool", "signer", "out.b64");

    // The MIME decoder accepts line breaks inside the base64 text.
    byte[] der = java.util.Base64.getMimeDecoder().decode(Files.readAllBytes(new File(dir, "out.b64").toPath()));
    Files.write(new File(dir, "out.p7").toPath(), der);
    // -noverify skips the trust check on the self-signed signer, but openssl still checks the
    // signature and writes out the content.
    run(dir, "openssl", "cms", "-verify", "-noverify", "-inform", "DER", "-in", "out.p7", "-out", "content.txt");
    assertEquals("hello", new String(Files.readAllBytes(new File(dir, "content.txt").toPath()), "UTF-8"));

    // cancelling the save dialog writes nothing: the chosen file stays as it was
    java(dir, getClass().getName(), "SignTool", "signer", "");
    assertEquals("hello", new String(Files.readAllBytes(new File(dir, "in.txt").toPath()), "UTF-8"));
  }

  /**
   * The child JVM's side: runs the named jobs in the working directory. SignTool's two file
   * choosers are answered with in.txt and the name after the alias (empty: the save dialog is
   * cancelled); importChainToCacerts is pointed at jre/ here instead of the running JDK.
   */
  public static void main(String[] args) throws Exception
  {
    // Jobs run in argument order on one SimpleKeyStore, so genKeyStore followed by genCertReq
    // creates the key before requesting a certificate for it.
    SimpleKeyStore ks = new SimpleKeyStore();
    for (int i = 0; i < args.length; i++)
    {
      if (args[i].equals("genKeyStore"))
        ks.genKeyStore("test", "123456");
      else if (args[i].equals("genCertReq"))
        ks.genCertReq("test", "123456");
      else if (args[i].equals("importCertToKeyStore"))
      {
        // The chain reply goes under the key's alias test, and the CA certificate is then imported
        // under the separate alias ca.
        ks.importCertToKeyStore("test", "server.p7b");
        ks.importCertToKeyStore("ca", "ca.cer");
      }
      else if (args[i].equals("importChainToCacerts"))
      {
        // Only this child's java.home changes, so the cacerts file it writes lands in the test
        // folder.
        System.setProperty("java.home", new File("jre").getAbsolutePath());
        ks.importChainToCacerts("changeit");
      }
      else if (args[i].equals("SignTool"))
      {
        // SignTool needs two arguments after it: args[i + 1] is the alias and args[i + 2] the save
        // name. ++i and then i++ step past both, so neither is read as a job name.
        final String saveAs = args[i + 2];
        // The thread starts before SignTool.main, which waits on its dialogs. It answers the open
        // dialog first and the save dialog second, because choose waits for each dialog type in
        // turn.
        Thread answer = new Thread()
        {
          public void run()
          {
            try
            {
              choose(JFileChooser.OPEN_DIALOG, "in.txt");
              choose(JFileChooser.SAVE_DIALOG, saveAs);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        };
        // As a daemon whose errors are only printed, the thread cannot hold the JVM open if a
        // chooser never appears.
        answer.setDaemon(true);
        answer.start();
        SignTool.main(new String[] { args[++i] });
        i++;
      }
    }
    // The explicit exit ends the child once the jobs are done, even if threads they started, such
    // as AWT's, are still alive.
    System.exit(0);
  }

  /**
   * Polls all windows up to 300 times, 100 ms apart, so for about 30 seconds. It looks for a
   * showing JDialog whose component tree holds a JFileChooser of the given type, answers it and
   * returns, or throws if none appears.
   */
  static void choose(int type, final String name) throws Exception
  {
    // The name is resolved against the child's working directory, so the chooser gets the file in
    // dir whatever folder it is showing.
    final File f = new File(name).getAbsoluteFile();
    for (int tries = 0; tries < 300; tries++)
    {
      for (Window w : Window.getWindows())
      {
        final JFileChooser fc = w instanceof JDialog && w.isShowing() ? chooser(w) : null;
        if (fc != null && fc.getDialogType() == type)
        {
          // Swing components are driven on the event dispatch thread. invokeAndWait returns only
          // after the selection has been approved or cancelled.
          EventQueue.invokeAndWait(new Runnable()
          {
            public void run()
            {
              if (name.isEmpty())
                fc.cancelSelection();
              else
              {
                fc.setSelectedFile(f);
                fc.approveSelection();
              }
            }
          });
          return;
        }
      }
      Thread.sleep(100);
    }
    throw new IllegalStateException("no file chooser");
  }

  /**
   * Searches the container tree depth first and returns the first JFileChooser it finds, or null
   * if there is none.
   */
  static JFileChooser chooser(Container c)
  {
    if (c instanceof JFileChooser)
      return (JFileChooser) c;
    for (int i = 0; i < c.getComponentCount(); i++)
      if (c.getComponent(i) instanceof Container)
      {
        JFileChooser fc = chooser((Container) c.getComponent(i));
        if (fc != null)
          return fc;
      }
    return null;
  }
}

/*
 * Builds a CA, a user certificate and a legacy PKCS#12 file with openssl in a temporary folder,
 * then imports that file into a SimpleKeyStore. Tests then check the imported key and chain,
 * rejection of a wrong password and import of a keytool PFX. They also check PFX export read back
 * by openssl and PKCS#7 export read by openssl pkcs7. Keys are compared through openssl's PKCS#8
 * output and certificates through the JDK factory.
 */
package net.belrerix.jce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyFactory;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.belrerix.Commands;

/**
 * PFX import and export and PKCS#7 certificate export of jce.SimpleKeyStore, against files made
 * and read by openssl and keytool with the legacy PKCS#12 algorithms (3DES key, RC2-40 certs).
 */
public class PfxTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Set by storeWithUser; the helpers resolve file names against it, so each test calls
   * storeWithUser first.
   */
  File dir;

  String openssl(String... args) throws Exception
  {
    String[] cmd = new String[args.length + 1];
    cmd[0] = "openssl";
    System.arraycopy(args, 0, cmd, 1, args.length);
    return Commands.run(dir, cmd);
  }

  byte[] read(String name) throws Exception
  {
    return Files.readAllBytes(new File(dir, name).toPath());
  }

  /**
   * Every import uses the same key password, keypw, which later getPrivateKey and exportPFX calls
   * pass back.
   */
  boolean importPFX(SimpleKeyStore ks, String file, String pfxpwd, String alias) throws Exception
  {
    FileInputStream in = new FileInputStream(new File(dir, file));
    try
    {
      return ks.importPFX(in, pfxpwd, alias, "keypw");
    }
    finally
    {
      in.close();
    }
  }

  /** user.pem/user.key issued by ca.pem/ca.key, and user.pfx (openssl, legacy) with both. */
  SimpleKeyStore storeWithUser() throws Exception
  {
    dir = tmp.getRoot();
    openssl("req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-subj", "/CN=Test CA",
        "-keyout", "ca.key", "-out", "ca.pem");
    openssl("req", "-newkey", "rsa:2048", "-nodes", "-subj", "/CN=user", "-keyout", "user.key",
        "-out", "user.csr");
    openssl("x509", "-req", "-in", "user.csr", "-CA", "ca.pem", "-CAkey", "ca.key",
        "-CAcreateserial", "-days", "20", "-out", "user.pem"); // inside the CA's validity
    // The named certificate and key algorithms need -legacy; the PFX holds the user key, the user
    // certificate and the CA certificate.
    openssl("pkcs12", "-export", "-legacy", "-certpbe", "PBE-SHA1-RC2-40", "-keypbe", "PBE-SHA1-3DES",
        "-inkey", "user.key", "-in", "user.pem", "-certfile", "ca.pem", "-out", "user.pfx",
        "-passout", "pass:pfxpw");
    SimpleKeyStore ks = new SimpleKeyStore();
    // The store is backed by a file in the temporary folder.
    ks.open(new File(dir, "store.jks").getPath(), "storepw");
    assertTrue(importPFX(ks, "user.pfx", "pfxpw", "user"));
    return ks;
  }

  Certificate cert(String pem) throws Exception
  {
    FileInputStream in = new FileInputStream(new File(dir, pem));
    try
    {
      return CertificateFactory.getInstance("X.509").generateCertificate(in);
    }
    finally
    {
      in.close();
    }
  }

  /** The RSA key in a PEM file, by openssl's PKCS#8 DER form. */
  RSAPrivateCrtKey key(String pem) throws Exception
  {
    // Writes an unencrypted PKCS#8 DER copy beside the PEM, which the JDK key factory then parses.
    openssl("pkcs8", "-topk8", "-nocrypt", "-in", pem, "-outform", "DER", "-out", pem + ".p8");
    return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(
        new PKCS8EncodedKeySpec(read(pem + ".p8")));
  }

  /**
   * Modulus and private exponent are enough to show two RSA private keys are the same.
   */
  static void assertSameKey(RSAPrivateCrtKey expected, Key actual)
  {
    assertEquals(expected.getModulus(), ((RSAPrivateCrtKey) actual).getModulus());
    assertEquals(expected.getPrivateExponent(), ((RSAPrivateCrtKey) actual).getPrivateExponent());
  }

  @Test
  public void importPfxOfOpensslAndKeytoolGivesKeyAndChain() throws Exception
  {
    SimpleKeyStore ks = storeWithUser();
    // The chain must list the user certificate first and then the CA added by -certfile.
    assertEquals(Arrays.asList(cert("user.pem"), cert("ca.pem")),
        Arrays.asList(ks.getCertificateChain("user")));
    assertSameKey(key("user.key"), ks.getPrivateKey("user", "keypw"));
    // A wrong password fails the PFX MAC check, so the import returns false and stores no key
    // under the new alias.
    assertFalse(importPFX(ks, "user.pfx", "wrong", "bad")); // the MAC check
    assertFalse(ks.hasPrivateKey("bad"));

    // The system property passed to keytool's JVM makes it write the PFX with the legacy PKCS#12
    // algorithms.
    Commands.run(dir, "keytool", "-J-Dkeystore.pkcs12.legacy", "-genkeypair", "-keyalg", "RSA",
        "-alias", "kt", "-dname", "CN=kt", "-storetype", "pkcs12", "-keystore", "kt.pfx",
        "-storepass", "ktpw1234");
    assertTrue(importPFX(ks, "kt.pfx", "ktpw1234", "kt"));
    assertTrue(ks.hasPrivateKey("kt"));
    // keytool's key pair is self-signed, so its chain holds one certificate.
    assertEquals(1, ks.getCertificateChain("kt").length);
  }

  @Test
  public void exportPfxIsReadBackByOpenssl() throws Exception
  {
    SimpleKeyStore ks = storeWithUser();
    // keypw opens the stored key; outpw protects the exported file.
    Files.write(new File(dir, "out.pfx").toPath(), ks.exportPFX("user", "keypw", "outpw"));
    // The key and the user certificate are extracted separately so each can be compared with the
    // originals.
    openssl("pkcs12", "-legacy", "-in", "out.pfx", "-passin", "pass:outpw", "-nodes", "-nocerts",
        "-out", "outkey.pem");
    openssl("pkcs12", "-legacy", "-in", "out.pfx", "-passin", "pass:outpw", "-clcerts", "-nokeys",
        "-out", "outcert.pem");
    assertSameKey(key("user.key"), key("outkey.pem"));
    assertEquals(cert("user.pem"), cert("outcert.pem"));
  }

  @Test
  public void exportP7bOfAChainAndOfACertificateAlone() throws Exception
  {
    SimpleKeyStore ks = storeWithUser();
    // The CA is added as a certificate with no key, to check export of a lone certificate.
    ks.add("ca", cert("ca.pem"));
    Files.write(new File(dir, "chain.p7b").toPath(), ks.exportP7b("user"));
    Files.write(new File(dir, "ca.p7b").toPath(), ks.exportP7b("ca"));
    String chain = openssl("pkcs7", "-inform", "DER", "-in", "chain.p7b", "-print_certs", "-noout");
    // The user's P7B must carry the whole chain, user and CA.
    assertTrue(chain, chain.contains("subject=CN = user") && chain.contains("subject=CN = Test CA"));
    String one = openssl("pkcs7", "-inform", "DER", "-in", "ca.p7b", "-print_certs", "-noout");
    // The CA's P7B must carry the CA certificate and no user certificate.
    assertTrue(one, one.contains("subject=CN = Test CA") && !one.contains("user"));
  }
}

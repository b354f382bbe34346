/*
 * Tests SecretSharing, MessageDigest and the Untitled1 program. SecretSharing splits secrets into
 * shares that are recombined in subsets, and bad sets of shares must be refused. MessageDigest is
 * compared with the JDK's java.security.MessageDigest on the same bytes. Untitled1 runs as a child
 * JVM on a certificate that openssl makes with custom extensions, and its printed lines are
 * matched.
 */
package net.belrerix.secuInter;

import static net.belrerix.Commands.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;

import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DERInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SmallJobsTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void secretSharingRecoversTheSecretFromAnyKOfMShares() throws Exception
  {
    // The string's bytes are read as a positive integer: 14 bytes, so 112 bits.
    BigInteger secret = new BigInteger(1, "the vault code".getBytes("US-ASCII"));
    // Five shares are dealt, and any three of them recover the secret.
    SecretSharing dealer = new SecretSharing(5, 3, secret, null);
    byte[][] shares = new byte[5][];
    for (int i = 0; i < 5; i++)
      shares[i] = dealer.getShadow(BigInteger.valueOf(i + 1));

    // All ten three-of-five choices are tried, each passed out of order (c, a, b), so recovery
    // must depend neither on which shares are given nor on their order.
    for (int a = 0; a < 5; a++)
      for (int b = a + 1; b < 5; b++)
        for (int c = b + 1; c < 5; c++)
          assertEquals(secret, new SecretSharing(new byte[][] { shares[c], shares[a], shares[b] })
              .getSecret());
    // all five shares lie on one polynomial, and recovered shares deal the same new share
    SecretSharing recovered = new SecretSharing(shares);
    assertEquals(secret, recovered.getSecret());
    assertArrayEquals(dealer.getShadow(BigInteger.valueOf(9)),
        recovered.getShadow(BigInteger.valueOf(9)));
    assertArrayEquals(shares[0], recovered.getShadow(BigInteger.ONE)); // and the shares it was given
    // over a caller's prime, the coefficient (here y(1) - secret) is any number below the prime,
    // whatever the size of the secret
    BigInteger prime = BigInteger.ONE.shiftLeft(127).subtract(BigInteger.ONE);
    ASN1Sequence share = (ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(
        new SecretSharing(3, 2, BigInteger.ONE, prime, null).getShadow(BigInteger.ONE))).readObject();
    assertTrue(((DERInteger) share.getObjectAt(3)).getValue().subtract(BigInteger.ONE).bitLength() > 64);
    // a secret of a whole number of bytes, 1024 bits: the generated prime must exceed it
    BigInteger big = BigInteger.ONE.shiftLeft(1024).subtract(secret);
    dealer = new SecretSharing(5, 3, big, null);
    assertEquals(big, new SecretSharing(new byte[][] { dealer.getShadow(BigInteger.ONE),
        dealer.getShadow(BigInteger.valueOf(2)), dealer.getShadow(BigInteger.valueOf(3)) }).getSecret());
  }

  @Test
  public void secretSharingRefusesTooFewOrInconsistentShares() throws Exception
  {
    SecretSharing dealer = new SecretSharing(5, 3, BigInteger.valueOf(123456789), null);
    byte[] s1 = dealer.getShadow(BigInteger.ONE);
    byte[] s2 = dealer.getShadow(BigInteger.valueOf(2));
    byte[] s3 = dealer.getShadow(BigInteger.valueOf(3));
    // a share of another secret split over the same prime
    byte[] foreign = new SecretSharing(5, 3, BigInteger.valueOf(987654321), dealer.getPrime(), null)
        .getShadow(BigInteger.valueOf(4));

    // Each case must throw SecretSharingException. The first gives two shares for a threshold of
    // three, and the second three shares of which two are the same. The third gives three good
    // shares plus one from another polynomial over the same prime.
    byte[][][] bad = { { s1, s2 }, { s1, s1, s2 }, { s1, s2, s3, foreign } };
    for (int i = 0; i < bad.length; i++)
    {
      try
      {
        new SecretSharing(bad[i]);
        fail("case " + i);
      }
      catch (SecretSharingException expected)
      {
      }
    }
  }

  @Test
  public void messageDigestGivesWhatTheJdkGives() throws Exception
  {
    byte[] data = "The quick brown fox jumps over the lazy dog".getBytes("US-ASCII");
    Algorithm[] algos = { MessageDigest.MD2, MessageDigest.MD5, MessageDigest.SHA1,
        MessageDigest.SHA224, MessageDigest.SHA256, MessageDigest.SHA384, MessageDigest.SHA512 };
    String[] names = { "MD2", "MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512" };
    for (int i = 0; i < algos.length; i++)
    {
      java.security.MessageDigest jdk = java.security.MessageDigest.getInstance(names[i]);
      // Only bytes 4 to 33 (offset 4, length 30) are hashed, so both sides must honour the offset
      // and the length.
      jdk.update(data, 4, 30);
      assertArrayEquals(names[i], jdk.digest(), MessageDigest.Hash(algos[i], data, 4, 30));
    }

    // MD5SHA1: MD5 of the data followed by SHA-1 of the data, fed in two parts
    MessageDigest both = new MessageDigest(new Algorithm("MD5SHA1"));
    both.update(data, 0, 10);
    both.update(data, 10, data.length - 10);
    // 36 bytes: 16 of MD5 followed by 20 of SHA-1.
    byte[] expected = new byte[36];
    System.arraycopy(java.security.MessageDigest.getInstance("MD5").digest(data), 0, expected, 0, 16);
    System.arraycopy(java.security.MessageDigest.getInstance("SHA-1").digest(data), 0, expected, 16,
        20);
    assertArrayEquals(expected, both.getHashValue());
    assertEquals(36, both.getHashLength());
    // empty data
    assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest(),
        MessageDigest.Hash(MessageDigest.SHA256, new byte[0], 0, 0));

    try
    {
      // An identifier that MessageDigest does not know must be refused at construction.
      new MessageDigest(new Algorithm("1.2.3.4"));
      fail();
    }
    catch (BadAlgorithmException expected2)
    {
    }
  }

  @Test
  public void untitled1PrintsTheValuesOfTheCertificateExtensions() throws Exception
  {
    File dir = tmp.getRoot();
    // Under dir, c:/temp is an ordinary relative path (a folder named c: holding temp) on systems
    // that allow ':' in names. The certificate is written there relative to the child's working
    // directory.
    new File(dir, "c:/temp").mkdirs();
    char[] longValue = new char[150];
    Arrays.fill(longValue, 'x');
    // UTF8String, a PrintableString with a long-form length, and GBK bytes in an OCTET STRING
    String cnf = "[req]\ndistinguished_name=dn\nx509_extensions=ext\nprompt=no\n[dn]\nCN=Untitled1\n"
        + "[ext]\nbasicConstraints=critical,CA:FALSE\n"
        + "1.3.6.1.4.1.18760.1.12.2=ASN1:FORMAT:UTF8,UTF8String:\u5f20\u4e09\n"
        + "1.3.6.1.4.1.18760.1.12.3=ASN1:PRINTABLESTRING:" + new String(longValue) + "\n"
        + "1.3.6.1.4.1.18760.1.12.4=ASN1:FORMAT:HEX,OCTETSTRING:D5C5C8FD\n";
    Files.write(new File(dir, "ext.cnf").toPath(), cnf.getBytes("UTF-8"));
    run(dir, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "key.pem",
        "-config", "ext.cnf", "-days", "1", "-outform", "DER", "-out", "c:/temp/6.cer");

    // The encoding properties make the child print UTF-8, so its Chinese output compares equal
    // with the Java strings below.
    String out = run(dir, new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Dsun.stdout.encoding=UTF-8", "-Dstdout.encoding=UTF-8",
        "-cp", System.getProperty("java.class.path"), "net.belrerix.secuInter.test.Untitled1");

    String line = "getNonCriticalExtensionOIDs=1.3.6.1.4.1.18760.1.12.";
    assertTrue(out, out.contains(line + "2+++value+++\u5f20\u4e09\n"));
    assertTrue(out, out.contains(line + "3+++value+++" + new String(longValue) + "\n"));
    // The OCTET STRING's bytes must print as the same two characters as the UTF8String of
    // extension 2.
    assertTrue(out, out.contains(line + "4+++value+++\u5f20\u4e09\n"));
    // The output must end with this line, so Untitled1 has to run to completion.
    assertTrue(out, out.endsWith("okkkk\n"));
  }
}

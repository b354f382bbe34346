/*
 * Checks the ASN.1 reader and the DER and BER writers against real data and against Bouncy Castle.
 * Certificates and CRLs made by keytool and openssl in a per-test temporary folder are parsed and
 * re-encoded, and the result must match byte for byte. Hand-built byte arrays cover indefinite
 * lengths, constructed strings and character sets. Objects built by Bouncy Castle are read by this
 * code and written back, and the two encodings are compared.
 */
package net.belrerix.asn1;

import net.belrerix.Commands;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;

import net.belrerix.asn1.cms.IssuerAndSerialNumber;
import net.belrerix.asn1.smime.SMIMEEncryptionKeyPreferenceAttribute;
import net.belrerix.asn1.util.DERDump;
import net.belrerix.asn1.x509.AttCertIssuer;
import net.belrerix.asn1.x509.AuthorityKeyIdentifier;
import net.belrerix.asn1.x509.V2Form;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ASN1RoundTripTest
{
  /**
   * JUnit makes a fresh folder for each test and deletes it afterwards, so the files of one test
   * never reach another.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Runs in the temporary folder so the relative file names in the commands land there; a nonzero
   * exit or a minute's wait fails the test.
   */
  private void run(String... cmd) throws Exception
  {
    Commands.run(tmp.getRoot(), cmd);
  }

  /**
   * Only the first object in the bytes is read; anything after it is ignored.
   */
  private static DERObject read(byte[] bytes) throws IOException
  {
    ASN1InputStream in = new ASN1InputStream(new ByteArrayInputStream(bytes));
    DERObject obj = in.readObject();
    in.close();
    return obj;
  }

  /**
   * Writes through DEROutputStream, so lengths come out definite, as DER needs.
   */
  private static byte[] derEncode(DERObject obj) throws IOException
  {
    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
    DEROutputStream out = new DEROutputStream(bOut);
    out.writeObject(obj);
    out.close();
    return bOut.toByteArray();
  }

  @Test
  public void certificateAndCrlReEncodeToTheSameBytes() throws Exception
  {
    File dir = tmp.getRoot();
    // bc:c marks the key as a CA, so the certificate carries a basic constraints extension.
    run("keytool", "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048",
        "-dname", "CN=Test CA, O=Example, C=CN", "-ext", "bc:c", "-validity", "30",
        "-keystore", "ks.p12", "-storetype", "PKCS12", "-storepass", "changeit");
    // The DER form is the one compared byte for byte below.
    run("keytool", "-exportcert", "-alias", "ca", "-keystore", "ks.p12", "-storepass", "changeit",
        "-file", "cert.der");
    // -rfc gives the PEM form, which openssl ca -revoke reads.
    run("keytool", "-exportcert", "-rfc", "-alias", "ca", "-keystore", "ks.p12",
        "-storepass", "changeit", "-file", "cert.pem");

    // a CA key and a CRL revoking the keytool certificate, with CRL number and reason code
    Files.write(new File(dir, "ca.cnf").toPath(), ("[ca]\ndefault_ca=d\n[d]\ndatabase=index.txt\n"
        + "crlnumber=crlnumber\ndefault_md=sha256\ndefault_crl_days=30\n").getBytes("US-ASCII"));
    // openssl ca needs its database file to exist, even when it is empty.
    Files.write(new File(dir, "index.txt").toPath(), new byte[0]);
    // The CRL number file must exist and hold a hex serial before -gencrl can use it.
    Files.write(new File(dir, "crlnumber").toPath(), "01\n".getBytes("US-ASCII"));
    run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "ca.key",
        "-out", "ca.pem", "-subj", "/CN=Test CRL Issuer", "-days", "30");
    // Records the keytool certificate as revoked in index.txt, with a reason, so the CRL will have
    // an entry carrying the reason code extension.
    run("openssl", "ca", "-config", "ca.cnf", "-keyfile", "ca.key", "-cert", "ca.pem",
        "-revoke", "cert.pem", "-crl_reason", "keyCompromise");
    run("openssl", "ca", "-config", "ca.cnf", "-keyfile", "ca.key", "-cert", "ca.pem",
        "-gencrl", "-out", "crl.pem");
    // The CRL is converted to DER so its bytes can be compared with the re-encoding.
    run("openssl", "crl", "-in", "crl.pem", "-outform", "DER", "-out", "crl.der");

    byte[] cert = Files.readAllBytes(new File(dir, "cert.der").toPath());
    DERObject certObj = read(cert);
    // A certificate is already DER, so parsing and then DER encoding must give back exactly the
    // file's bytes.
    assertArrayEquals(cert, derEncode(certObj));
    assertTrue(DERDump.dumpAsString(certObj).contains("ObjectIdentifier(2.5.4.3)"));

    byte[] crl = Files.readAllBytes(new File(dir, "crl.der").toPath());
    DERObject crlObj = read(crl);
    assertArrayEquals(crl, derEncode(crlObj));
    String dump = DERDump.dumpAsString(crlObj);
    assertTrue(dump, dump.contains("ObjectIdentifier(2.5.29.20)"));
    assertTrue(dump, dump.contains("ObjectIdentifier(2.5.29.21)"));
  }

  @Test
  public void indefiniteLengthsAreKeptByBerAndDefiniteInDer() throws Exception
  {
    // SEQUENCE { INTEGER 5, OCTET STRING "AB" in two parts }, all indefinite length
    byte[] ber = { 0x30, (byte) 0x80, 0x02, 0x01, 0x05, 0x24, (byte) 0x80, 0x04, 0x01, 0x41,
        0x04, 0x01, 0x42, 0x00, 0x00, 0x00, 0x00 };
    // 0x80 after a tag means indefinite length, ended by 00 00; there are three such pairs: two
    // for the OCTET STRING and the SEQUENCE, and the trailing pair.
    DERObject obj = read(ber);

    // The BER writer must keep the indefinite lengths and the two-part OCTET STRING, so the input
    // comes back unchanged.
    assertArrayEquals(ber, ASN1OutputStream.BEREncode(obj));
    // DER merges the parts into one OCTET STRING, 04 02 41 42 (4 bytes), and INTEGER 02 01 05 adds
    // 3, giving the SEQUENCE length 0x07.
    assertArrayEquals(new byte[] { 0x30, 0x07, 0x02, 0x01, 0x05, 0x04, 0x02, 0x41, 0x42 },
        derEncode(obj));
  }

  /**
   * Tag 0x14 is T61String (the accent byte combines with the letter after it), 0x1c is
   * UniversalString with four bytes per character, so U+1F600 returns as a surrogate pair, and
   * 0x0c is UTF8String.
   */
  @Test
  public void stringTypesDecodeTheirCharacterSets() throws Exception
  {
    // T.61 acute accent before 'e', then 'A'
    assertEquals("\u00e9A", ((DERString) read(new byte[] { 0x14, 0x03, (byte) 0xc2, 0x65, 0x41 }))
        .getString());
    // UCS-4 U+1F600 then 'A'
    assertEquals("\ud83d\ude00A", ((DERString) read(new byte[] { 0x1c, 0x08, 0x00, 0x01,
        (byte) 0xf6, 0x00, 0x00, 0x00, 0x00, 0x41 })).getString());
    // UTF-8 "\u4e2d"
    assertEquals("\u4e2d", ((DERString) read(new byte[] { 0x0c, 0x03, (byte) 0xe4, (byte) 0xb8,
        (byte) 0xad })).getString());
  }

  @Test
  public void implicitlyTaggedStringsAndBitStringsAreReadBack() throws Exception
  {
    // BER [1] IMPLICIT OCTET STRING and [2] IMPLICIT BIT STRING, as Bouncy Castle reads them,
    // and [6] IMPLICIT IA5String
    byte[] ber = ASN1OutputStream.BEREncode(new BERTaggedObject(false, 1,
        new DEROctetString("abc".getBytes("US-ASCII"))));
    // false tells Bouncy Castle the tag is implicit, so the octets are read directly under [1].
    assertArrayEquals("abc".getBytes("US-ASCII"), org.bouncycastle.asn1.ASN1OctetString
        .getInstance(org.bouncycastle.asn1.ASN1TaggedObject.getInstance(ber), false).getOctets());
    ber = ASN1OutputStream.BEREncode(new BERTaggedObject(false, 2,
        new DERBitString(new byte[] { (byte) 0xa8 }, 3)));
    // The re-encoded BIT STRING is tag 03, length 02, 3 unused bits, then the byte 0xa8.
    assertArrayEquals(new byte[] { 0x03, 0x02, 0x03, (byte) 0xa8 }, org.bouncycastle.asn1
        .ASN1BitString.getInstance(org.bouncycastle.asn1.ASN1TaggedObject.getInstance(ber), false)
        .getEncoded("DER"));
    ber = ASN1OutputStream.BEREncode(new BERTaggedObject(false, 6, new DERIA5String("a@b")));
    // This code's getInstance with false must rebuild the IA5String from the implicit [6]
    // contents.
    assertEquals("a@b", DERIA5String.getInstance((ASN1TaggedObject) read(ber), false).getString());

    // a constructed BIT STRING of 8 + 5 bits: 3 unused bits in DER, as Bouncy Castle gives
    ber = new byte[] { 0x23, (byte) 0x80, 0x03, 0x02, 0x00, (byte) 0xff, 0x03, 0x02, 0x03,
        (byte) 0xa8, 0x00, 0x00 };
    // The parts carry 00 ff (8 bits) and 03 a8 (5 bits); merged, they give length 3, then 3 unused
    // bits, then ff a8.
    byte[] der = { 0x03, 0x03, 0x03, (byte) 0xff, (byte) 0xa8 };
    assertArrayEquals(der, org.bouncycastle.asn1.ASN1Primitive.fromByteArray(ber).getEncoded("DER"));
    // This code's reader and DER writer must merge the parts exactly as Bouncy Castle does.
    assertArrayEquals(der, derEncode(read(ber)));
  }

  @Test
  public void attributeCertIssuerSmimePreferenceAndKeyIdentifier() throws Exception
  {
    // A single directory name, used as the V2Form issuer and as the key identifier's issuer.
    GeneralNames names = new GeneralNames(new GeneralName(new X500Name("CN=Test")));

    // the [0] V2Form choice this class writes is read back
    DERObject issuer = new AttCertIssuer(new V2Form((ASN1Sequence) read(
        new org.bouncycastle.asn1.x509.V2Form(names).getEncoded()))).getDERObject();
    byte[] issuerDer = derEncode(issuer);
    // The choice written, read back by getInstance and written again must give identical bytes.
    assertArrayEquals(issuerDer, derEncode(AttCertIssuer.getInstance(
        (ASN1TaggedObject) read(issuerDer), true).getDERObject()));

    // SMIMEEncryptionKeyPreference uses implicit tags
    org.bouncycastle.asn1.cms.IssuerAndSerialNumber ias =
        new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(new X500Name("CN=Test"), BigInteger.TEN);
    // Both sides start from the same IssuerAndSerialNumber bytes, so equal DER shows that this
    // class uses the same tagging as Bouncy Castle.
    assertArrayEquals(new org.bouncycastle.asn1.smime.SMIMEEncryptionKeyPreferenceAttribute(ias)
        .getEncoded("DER"), derEncode(new SMIMEEncryptionKeyPreferenceAttribute(
        new IssuerAndSerialNumber((ASN1Sequence) read(ias.getEncoded()))).getDERObject()));

    // an authority key identifier with only issuer and serial number
    AuthorityKeyIdentifier akid = new AuthorityKeyIdentifier((ASN1Sequence) read(
        new org.bouncycastle.asn1.x509.AuthorityKeyIdentifier(names, BigInteger.ONE).getEncoded()));
    // The text names only the key identifier, and this input has none, so it shows null.
    assertEquals("AuthorityKeyIdentifier: KeyID(null)", akid.toString());
  }
}

package net.belrerix.asn1;

import net.belrerix.Commands;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.belrerix.asn1.util.DERDump;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ASN1RoundTripTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private void run(String... cmd) throws Exception
  {
    Commands.run(tmp.getRoot(), cmd);
  }

  private static DERObject read(byte[] bytes) throws IOException
  {
    ASN1InputStream in = new ASN1InputStream(new ByteArrayInputStream(bytes));
    DERObject obj = in.readObject();
    in.close();
    return obj;
  }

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
    run("keytool", "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048",
        "-dname", "CN=Test CA, O=Example, C=CN", "-ext", "bc:c", "-validity", "30",
        "-keystore", "ks.p12", "-storetype", "PKCS12", "-storepass", "changeit");
    run("keytool", "-exportcert", "-alias", "ca", "-keystore", "ks.p12", "-storepass", "changeit",
        "-file", "cert.der");
    run("keytool", "-exportcert", "-rfc", "-alias", "ca", "-keystore", "ks.p12",
        "-storepass", "changeit", "-file", "cert.pem");

    // a CA key and a CRL revoking the keytool certificate, with CRL number and reason code
    Files.write(new File(dir, "ca.cnf").toPath(), ("[ca]\ndefault_ca=d\n[d]\ndatabase=index.txt\n"
        + "crlnumber=crlnumber\ndefault_md=sha256\ndefault_crl_days=30\n").getBytes("US-ASCII"));
    Files.write(new File(dir, "index.txt").toPath(), new byte[0]);
    Files.write(new File(dir, "crlnumber").toPath(), "01\n".getBytes("US-ASCII"));
    run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "ca.key",
        "-out", "ca.pem", "-subj", "/CN=Test CRL Issuer", "-days", "30");
    run("openssl", "ca", "-config", "ca.cnf", "-keyfile", "ca.key", "-cert", "ca.pem",
        "-revoke", "cert.pem", "-crl_reason", "keyCompromise");
    run("openssl", "ca", "-config", "ca.cnf", "-keyfile", "ca.key", "-cert", "ca.pem",
        "-gencrl", "-out", "crl.pem");
    run("openssl", "crl", "-in", "crl.pem", "-outform", "DER", "-out", "crl.der");

    byte[] cert = Files.readAllBytes(new File(dir, "cert.der").toPath());
    DERObject certObj = read(cert);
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
    DERObject obj = read(ber);

    assertArrayEquals(ber, ASN1OutputStream.BEREncode(obj));
    assertArrayEquals(new byte[] { 0x30, 0x07, 0x02, 0x01, 0x05, 0x04, 0x02, 0x41, 0x42 },
        derEncode(obj));
  }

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
}

/*
 * Checks the programs' PKCS#7 signing and enveloping against openssl and the JDK, using one RSA
 * key made by a shell script in a temp folder. setUp creates that key store and points
 * cert.properties in the working directory at it, so SignedData and EnvelopedData find key "test".
 * Signatures made here are verified by the JDK and openssl, and openssl's signatures are verified
 * here; the same is done for envelopes in each cipher mode. tearDown restores the earlier
 * cert.properties, or deletes it, and removes the folder.
 */
package net.belrerix.secuInter;

import net.belrerix.Commands;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import net.belrerix.jce.SimplePKCS7SignedData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SignedData.sign/verify and EnvelopedData.encrypt/decrypt as the programs call them (key "test"
 * of the key store that cert.properties names), checked against openssl and the JDK.
 */
public class SignAndEnvelopeTest {

	/**
	 * Ends in a newline, so openssl output compared with -binary must match byte for byte.
	 */
	static final byte[] CONTENT = "signed and enveloped content\n".getBytes();

	static File dir;
	static X509Certificate cert;
	/**
	 * The cert.properties bytes that existed before makeKeyStore, or null when there was no such
	 * file.
	 */
	private static byte[] savedProperties;

	@BeforeClass
	public static void setUp() throws Exception {
		dir = makeKeyStore();
		cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new FileInputStream(new File(dir, "test-cert.pem")));
		write(new File(dir, "content.txt"), CONTENT);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		restoreProperties();
		delete(dir);
	}

	/**
	 * Runs stubs/tsa/utiltest-files.sh in a new temp folder (key "test", password 123456, in
	 * test.jks; test-key.pem and test-cert.pem) and points cert.properties in the working
	 * directory, where SimpleKeyStore reads it, at that key store; restoreProperties undoes it.
	 */
	static File makeKeyStore() throws Exception {
		// createTempFile reserves a unique name, which is then turned into a directory.
		File d = File.createTempFile("h10-", "");
		d.delete();
		d.mkdirs();
		run(d, "sh", new File("stubs/tsa/utiltest-files.sh").getAbsolutePath());
		File props = new File("cert.properties");
		// Saved only on the first call, so a second call cannot overwrite the original with the
		// test's own file.
		if (savedProperties == null && props.exists())
			savedProperties = read(props);
		write(props, ("keystorefile=" + new File(d, "test.jks").getAbsolutePath()
				+ "\nkeypassword=123456\n").getBytes());
		return d;
	}

	static void restoreProperties() throws Exception {
		File props = new File("cert.properties");
		if (savedProperties != null)
			write(props, savedProperties);
		else
			props.delete();
		savedProperties = null;
	}

	@Test
	public void signEachHashIdCheckedByOpensslAndJdk() throws Exception {
		// Indexed by hash id minus one: id 1 is SHA-1, 2 is MD5 and 3 is MD2.
		String[] jdkAlgorithm = { "SHA1withRSA", "MD5withRSA", "MD2withRSA" };
		for (int id = 1; id <= 3; id++) {
			byte[] p7 = new SignedData().sign(CONTENT, "test", id);
			assertNotNull("hash id " + id, p7);

			// the signature value is RSA over the content itself with the hash the id names
			Signature jdk = Signature.getInstance(jdkAlgorithm[id - 1]);
			jdk.initVerify(cert);
			jdk.update(CONTENT);
			// The JDK checks the raw signature over CONTENT itself, which holds only because
			// SignedData signs with no signed attributes.
			assertTrue("hash id " + id, jdk.verify(signatureValue(p7)));

			// openssl 3 has no MD2: it checks the SHA-1 and MD5 signatures
			if (id < 3) {
				File f = write(new File(dir, "sig" + id + ".p7"), p7);
				File out = new File(dir, "sig" + id + ".out");
				run(dir, "openssl", "cms", "-verify", "-binary", "-inform", "DER", "-in", f.getPath(),
						"-CAfile", "test-cert.pem", "-out", out.getPath());
				assertArrayEquals(CONTENT, read(out));
			}

			assertTrue(new SignedData().verify(p7));
			String[] result = SignedData.verify(CONTENT, p7);
			// The static verify returns a status ("0" on success), the subject, the issuer, the
			// serial and an empty last field.
			assertEquals(Arrays.asList("0", cert.getSubjectDN().toString(),
					cert.getIssuerDN().toString(), cert.getSerialNumber().toString(), ""),
					Arrays.asList(result));
		}
	}

	@Test
	public void verifyOpensslSignatures() throws Exception {
		// with signed attributes (SHA-256) and without them (MD5); and one without its content
		run(dir, "openssl", "cms", "-sign", "-binary", "-nodetach", "-in", "content.txt",
				"-signer", "test-cert.pem", "-inkey", "test-key.pem", "-outform", "DER", "-out", "a.p7");
		run(dir, "openssl", "smime", "-sign", "-binary", "-nodetach", "-noattr", "-md", "md5",
				"-in", "content.txt", "-signer", "test-cert.pem", "-inkey", "test-key.pem",
				"-outform", "DER", "-out", "b.p7");
		// Without -nodetach, the content is left out of the structure.
		run(dir, "openssl", "cms", "-sign", "-binary", "-in", "content.txt", "-signer",
				"test-cert.pem", "-inkey", "test-key.pem", "-outform", "DER", "-out", "c.p7");
		for (String name : new String[] { "a.p7", "b.p7" }) {
			byte[] p7 = read(new File(dir, name));
			assertTrue(name, new SignedData().verify(p7));
			String[] result = SignedData.verify(CONTENT, p7);
			assertEquals(name, "0", result[0]);
			assertEquals(cert.getSerialNumber().toString(), result[3]);

			// other content, or an altered signature value, fails
			assertEquals("-1", SignedData.verify("other".getBytes(), p7)[0]);
			byte[] bad = p7.clone();
			// Flips a bit in the last byte, which lies in the signature value at the end of the
			// signer info.
			bad[bad.length - 1] ^= 1;
			assertFalse(new SignedData().verify(bad));
			assertEquals("-1", SignedData.verify(CONTENT, bad)[0]);
		}

		// a detached signature verifies once its content is given
		byte[] detached = read(new File(dir, "c.p7"));
		assertEquals("-1", SignedData.verify(CONTENT, detached)[0]);
		SignedData sd = new SignedData(new ByteArrayInputStream(detached));
		sd.setContent(CONTENT);
		assertTrue(sd.verify());
		assertEquals(cert, sd.getSignCertificates()[0]);
	}

	@Test
	public void encryptEachModeDecryptedByOpenssl() throws Exception {
		// modes 1 RC2-40, 2 RC2-128 (RC2 parameter versions 160 and 58), 3 RC4, 4 DES, 5 3DES
		String[] algorithm = { "rc2-cbc", "rc2-cbc", "rc4", "des-cbc", "des-ede3-cbc" };
		// asn1parse prints integers in hex: A0 is 160 and 3A is 58.
		String[] rc2Version = { ":A0", ":3A" };
		for (int mode = 1; mode <= 5; mode++) {
			EnvelopedData env = new EnvelopedData();
			byte[] p7 = env.encrypt(CONTENT, "test", mode);
			assertNotNull("mode " + mode, p7);
			File f = write(new File(dir, "env" + mode + ".p7"), p7);

			String dump = run(dir, "openssl", "asn1parse", "-inform", "DER", "-in", f.getPath());
			assertTrue(dump, dump.contains(":" + algorithm[mode - 1] + "\n"));
			if (mode <= 2)
				assertTrue(dump, dump.replaceAll("INTEGER +:", "INTEGER:").contains(
						"INTEGER" + rc2Version[mode - 1] + "\n"));

			File out = new File(dir, "env" + mode + ".out");
			// RC2, RC4 and DES are only in openssl 3's legacy provider, and default is still
			// needed for RSA.
			run(dir, "openssl", "cms", "-decrypt", "-binary", "-provider", "legacy", "-provider",
					"default", "-inform", "DER", "-in", f.getPath(), "-recip", "test-cert.pem",
					"-inkey", "test-key.pem", "-out", out.getPath());
			assertArrayEquals("mode " + mode, CONTENT, read(out));
			assertArrayEquals("mode " + mode, CONTENT, env.decrypt(p7));
		}
	}

	@Test
	public void decryptOpensslEnvelopes() throws Exception {
		for (String cipher : new String[] { "rc2-40-cbc", "rc2-cbc", "rc4", "des-cbc", "des-ede3-cbc" }) {
			run(dir, "openssl", "cms", "-encrypt", "-binary", "-provider", "legacy", "-provider",
					"default", "-" + cipher, "-in", "content.txt", "-outform", "DER", "-out",
					"o.p7", "test-cert.pem");
			assertArrayEquals(cipher, CONTENT, new EnvelopedData().decrypt(read(new File(dir, "o.p7"))));
		}

		// an envelope for a key the store doesn't hold opens to nothing
		run(dir, "openssl", "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-subj", "/CN=Other",
				"-keyout", "other-key.pem", "-out", "other-cert.pem");
		run(dir, "openssl", "cms", "-encrypt", "-binary", "-des3", "-in", "content.txt",
				"-outform", "DER", "-out", "o.p7", "other-cert.pem");
		// Without a matching key in the store, decrypt returns an empty array rather than null.
		assertEquals(0, new EnvelopedData().decrypt(read(new File(dir, "o.p7"))).length);
	}

	private static byte[] signatureValue(byte[] p7) {
		return new SimplePKCS7SignedData(new ByteArrayInputStream(p7)).getSignerInfos()
				.getSignerInfoArray()[0].getEncryptedDigest().getOctets();
	}

	/** Runs a command in d; fails unless it exits 0; gives its output (stdout and stderr). */
	static String run(File d, String... cmd) throws Exception {
		return Commands.run(d, cmd);
	}

	static void delete(File f) {
		File[] inside = f.listFiles();
		// listFiles returns null for a plain file, which ends the recursion.
		for (int i = 0; inside != null && i < inside.length; i++)
			delete(inside[i]);
		f.delete();
	}

	static byte[] read(File f) throws Exception {
		return readAll(new FileInputStream(f));
	}

	static File write(File f, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		// Closes the stream, so read needs no try block for its FileInputStream.
		in.close();
		return out.toByteArray();
	}
}

/*
 * Checks three implementations of signing and decryption against openssl: a keystore-backed one,
 * DTCSP and MSCryptoAPI. A class-wide setup writes one RSA key, a self-signed certificate and an
 * openssl CMS envelope of CONTENT addressed to that certificate into a temporary folder that all
 * tests share. Each test passes its implementation to signAndDecrypt, which signs CONTENT, has
 * openssl check it through verify, and then opens the shared envelope. The DTCSP test also has
 * openssl check a signed OCSP request, and the MSCryptoAPI test adds a time-stamped signature from
 * a local Python TSA script.
 */
package net.belrerix.secuInter;

import net.belrerix.Commands;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.belrerix.jce.KeyStoreSignAndDecrypt;
import net.belrerix.jce.SimplePKCS7EnvelopedData;
import net.belrerix.jce.SimplePKCS7SignedData;
import net.belrerix.jce.SimplePKCS7SignerInfo;

/**
 * The three Signable/PrivKeyDecryptable implementations (the JNI two through the stand-ins in
 * stubs/native) sign CMS data and OCSP requests that openssl verifies, and open envelopes openssl
 * made. All three hold the same key and certificate.
 */
public class SignerImplementationsTest {

	/**
	 * The rule is static so the folder lives for the whole class, since the static fields set in
	 * makeKeyAndCertificate point into it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final byte[] CONTENT = "signed and enveloped through a Signable".getBytes();
	private static File dir;
	private static X509Certificate cert;

	@BeforeClass
	public static void makeKeyAndCertificate() throws Exception {
		dir = tmp.getRoot();
		// The key is written unencrypted (-nodes), so later commands read it without a passphrase.
		// keyUsage covers both signing and key encipherment, the two uses the tests make of this
		// key.
		run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2",
				"-subj", "/CN=Signer", "-addext", "keyUsage=digitalSignature,keyEncipherment",
				"-keyout", path("key.pem"), "-out", path("cert.pem"));
		Files.write(new File(dir, "content").toPath(), CONTENT);
		// The envelope is made once and opened by every test, so each decrypter must recover
		// exactly CONTENT from the same file.
		run("openssl", "cms", "-encrypt", "-aes128", "-in", path("content"), "-outform", "DER",
				"-out", path("env.der"), path("cert.pem"));
		cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new FileInputStream(path("cert.pem")));
	}

	@Test
	public void keyStoreSignAndDecryptOpensTheFileItIsGiven() throws Exception {
		// The PKCS12 file is only a route into JKS. keytool converts it and gives the key entry
		// its own password, and that key password is the one passed to the constructor.
		run("openssl", "pkcs12", "-export", "-in", path("cert.pem"), "-inkey", path("key.pem"),
				"-name", "signer", "-passout", "pass:storepass", "-out", path("k.p12"));
		run("keytool", "-importkeystore", "-noprompt", "-srckeystore", path("k.p12"),
				"-srcstoretype", "PKCS12", "-srcstorepass", "storepass", "-srcalias", "signer",
				"-destkeystore", path("k.jks"), "-deststoretype", "JKS",
				"-deststorepass", "storepass", "-destkeypass", "keypass");
		// No store password: the store is read without its integrity check.
		KeyStoreSignAndDecrypt ks = new KeyStoreSignAndDecrypt(path("k.jks"), null, "keypass");
		signAndDecrypt(ks, ks, true);
	}

	@Test
	public void dtcspSignsDecryptsAndSignsOcspRequests() throws Exception {
		// The device key is the same key re-encrypted under a device password, and the config file
		// points DTCSP at it.
		run("openssl", "pkey", "-in", path("key.pem"), "-aes256", "-passout", "pass:devpw",
				"-out", path("device-key.pem"));
		Files.write(new File(dir, "dtcsp.conf").toPath(),
				("# stand-in device\nkey=" + path("device-key.pem") + "\n").getBytes());
		// A wrong password must fail at construction with InitDeviceException. Any other exception
		// ends the test.
		try {
			new DTCSP("libvendor.so", path("dtcsp.conf"), "wrong");
			fail("a wrong device password opened the device");
		} catch (InitDeviceException e) {
		}
		DTCSP dt = new DTCSP("libvendor.so", path("dtcsp.conf"), "devpw");
		signAndDecrypt(dt, dt, false);

		X509PubKeyCertificate signer = new X509PubKeyCertificate(cert);
		OCSPRequestGenerator gen = new OCSPRequestGenerator();
		gen.AddCert(signer, BigInteger.valueOf(7));
		// An OCSP signature covers the DER of tbsRequest. openssl dgst therefore checks the raw
		// signature bytes over that encoding with SHA-256 and the certificate's public key.
		byte[] req = gen.sign(dt, signer, new Algorithm("1.2.840.113549.1.1.11"));
		org.bouncycastle.asn1.ocsp.OCSPRequest parsed =
				org.bouncycastle.asn1.ocsp.OCSPRequest.getInstance(req);
		Files.write(new File(dir, "tbs.der").toPath(), parsed.getTbsRequest().getEncoded("DER"));
		Files.write(new File(dir, "ocsp.sig").toPath(),
				parsed.getOptionalSignature().getSignature().getOctets());
		run("openssl", "x509", "-in", path("cert.pem"), "-pubkey", "-noout", "-out", path("pub.pem"));
		run("openssl", "dgst", "-sha256", "-verify", path("pub.pem"), "-signature", path("ocsp.sig"),
				path("tbs.der"));
		dt.clear();
	}

	@Test
	public void msCryptoApiSignsWithTimeStampAndDecryptsFromItsStore() throws Exception {
		// MSCryptoAPI gets its certificate and key through these properties, which are set before
		// it is constructed.
		System.setProperty("belrerix.mscsp.cert", path("cert.pem"));
		System.setProperty("belrerix.mscsp.key", path("key.pem"));
		MSCryptoAPI ms = new MSCryptoAPI();
		signAndDecrypt(ms, ms, false);
		// Unlike signAndDecrypt, this decrypt call passes no certificate.
		assertArrayEquals(CONTENT, new SimplePKCS7EnvelopedData(
				new FileInputStream(path("env.der"))).decrypt(ms));

		// The script prints its URL as the first line of standard output. Its standard error goes
		// to the test's own.
		Process tsa = new ProcessBuilder("python3", "stubs/tsa/tsa.py", "--dir", path("tsa"))
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		try {
			String url = new BufferedReader(new InputStreamReader(tsa.getInputStream())).readLine();
			SimplePKCS7SignedData sd = new SimplePKCS7SignedData();
			sd.setContent(CONTENT);
			verify(sd.signWithPKIXTSATimeStamp(new URL(url), null, signerInfo(false), ms));
			// verify left the signed bytes in signed.p7, and openssl's printout of them must name
			// the time-stamp token attribute.
			assertTrue(run("openssl", "cms", "-cmsout", "-print", "-inform", "DER",
					"-in", path("signed.p7")).contains("id-smime-aa-timeStampToken"));
		} finally {
			// The process is stopped in finally, so it ends even when an assertion fails.
			tsa.destroy();
		}
	}

	/** Signs CONTENT through the signer (openssl verifies it) and opens openssl's envelope. */
	private static void signAndDecrypt(Signable signer, PrivKeyDecryptable decrypter,
			boolean signingTime) throws Exception {
		SimplePKCS7SignedData sd = new SimplePKCS7SignedData();
		sd.setContent(CONTENT);
		verify(sd.sign(signerInfo(signingTime), signer));
		assertArrayEquals(CONTENT, new SimplePKCS7EnvelopedData(
				new FileInputStream(path("env.der"))).decrypt(decrypter, cert));
	}

	/**
	 * Builds the signer description used by every signature here: the shared certificate, SHA-256,
	 * and a signing-time attribute only when asked for. Only the keystore test asks for it.
	 */
	private static SimplePKCS7SignerInfo signerInfo(boolean signingTime) {
		SimplePKCS7SignerInfo si = new SimplePKCS7SignerInfo();
		si.setCertificate(cert);
		si.setDigestAlgorithm(SimplePKCS7SignerInfo.SHA256);
		if (signingTime)
			si.addSigningTime();
		return si;
	}

	/**
	 * openssl checks the signature against the self-signed certificate as its CA and writes out
	 * the content it finds, which must equal CONTENT. Each call overwrites signed.p7 and verified.
	 */
	private static void verify(byte[] p7) throws Exception {
		Files.write(new File(dir, "signed.p7").toPath(), p7);
		run("openssl", "cms", "-verify", "-inform", "DER", "-in", path("signed.p7"),
				"-CAfile", path("cert.pem"), "-out", path("verified"));
		assertArrayEquals(CONTENT, Files.readAllBytes(new File(dir, "verified").toPath()));
	}

	private static String path(String name) {
		return new File(dir, name).getPath();
	}

	/**
	 * Runs the command through Commands.run with a null directory and returns its output as text
	 * for the assertions.
	 */
	private static String run(String... cmd) throws Exception {
		return Commands.run(null, cmd);
	}
}

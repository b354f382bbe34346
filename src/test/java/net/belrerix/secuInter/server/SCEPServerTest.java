package net.belrerix.secuInter.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.jscep.client.Client;
import org.jscep.client.DefaultCallbackHandler;
import org.jscep.client.EnrollmentResponse;
import org.jscep.client.verification.CertificateVerifier;
import org.jscep.transaction.FailInfo;
import org.jscep.transaction.OperationFailureException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * jscep's client against SCEPServerExample on 127.0.0.1: PKCSReq (19), GetCertInitial (20),
 * GetCert (21) and GetCRL (22), with DES, 3DES and AES bodies.
 */
public class SCEPServerTest {

	/**
	 * A class-level rule, so the folder holding ca.p12 lasts for all tests and is removed only
	 * after tearDown has run.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static String keystore;
	static X509Certificate caCert;
	static SCEPServerExample server;
	static KeyPair requester;
	static X509Certificate identity;

	@BeforeClass
	public static void setUp() throws Exception {
		keystore = new File(tmp.getRoot(), "ca.p12").getPath();
		// keytool writes a 30-day RSA CA key into a PKCS12 store; bc:c marks it as a CA and the
		// key usage lets it sign certificates and CRLs. Store and key share the password storepw,
		// which start hands to the server.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
				"-dname", "CN=Test SCEP CA,O=belrerix", "-ext", "bc:c",
				"-ext", "ku:c=keyCertSign,cRLSign,digitalSignature,keyEncipherment",
				"-storetype", "pkcs12", "-keystore", keystore, "-storepass", "storepw", "-keypass", "storepw")
				.redirectErrorStream(true).start();
		// A nonzero keytool exit means there is no keystore, so setup stops here instead of
		// failing later on load.
		assertEquals(0, p.waitFor());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(keystore), "storepw".toCharArray());
		caCert = (X509Certificate) ks.getCertificate("ca");
		// The shared server, used by every test that needs no other capability set.
		server = start("AES,SHA-256,POSTPKIOperation");

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		requester = kpg.generateKeyPair();
		X500Principal self = new X500Principal("CN=requester");
		// A self-signed identity for the requester, serial 1, valid from now for 86400000 ms (24
		// hours); jscep signs each request with it and the matching private key.
		identity = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(self,
				BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), self,
				requester.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(requester.getPrivate())));
	}

	@AfterClass
	public static void tearDown() {
		server.stop();
	}

	static SCEPServerExample start(String caps) throws Exception {
		SCEPServerExample s = new SCEPServerExample(keystore, "storepw", "storepw", "ca", "secret", caps);
		// Port 0 is passed, so callers learn the real port through getPort rather than a fixed
		// number.
		s.start(0);
		return s;
	}

	static Client client(SCEPServerExample s) throws Exception {
		// The CA is accepted only when the certificate the server sends equals the keytool one;
		// any other CA certificate is rejected.
		CertificateVerifier acceptCa = new CertificateVerifier() {
			public boolean verify(X509Certificate cert) {
				return cert.equals(caCert);
			}
		};
		return new Client(new URL("http://127.0.0.1:" + s.getPort() + "/scep"), new DefaultCallbackHandler(acceptCa));
	}

	/**
	 * Every CSR carries the requester's single public key, so every certificate issued in any test
	 * has that key. The password travels in the PKCS#9 challengePassword attribute.
	 */
	static PKCS10CertificationRequest csr(String subject, String password) throws Exception {
		return new JcaPKCS10CertificationRequestBuilder(new X500Principal(subject), requester.getPublic())
				.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, new DERPrintableString(password))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(requester.getPrivate()));
	}

	static X509Certificate issuedCert(CertStore store) throws Exception {
		// A null selector returns all certificates, and the first is taken as the issued one;
		// verify throws if the CA key did not sign it.
		X509Certificate cert = (X509Certificate) store.getCertificates(null).iterator().next();
		cert.verify(caCert.getPublicKey());
		assertEquals(caCert.getSubjectX500Principal(), cert.getIssuerX500Principal());
		assertEquals(requester.getPublic(), cert.getPublicKey());
		return cert;
	}

	/** PKCSReq with the right challenge password: the certificate for the subject, in each cipher. */
	@Test
	public void pkcsReqIssuesCertificateWithDesDes3AndAes() throws Exception {
		// Each row pairs a capability string with the cipher jscep should pick from it: SHA-256
		// alone gives DES, DES3 gives DESede, and null reuses the shared AES server.
		String[][] cases = { { "SHA-256", "DES" }, { "DES3,SHA-256", "DESede" }, { null, "AES" } };
		for (String[] c : cases) {
			SCEPServerExample s = c[0] == null ? server : start(c[0]);
			try {
				Client client = client(s);
				assertEquals(c[1], client.getCaCapabilities().getStrongestCipher());
				EnrollmentResponse resp = client.enrol(identity, requester.getPrivate(),
						csr("CN=device " + c[1] + ",O=belrerix", "secret"));
				assertTrue(c[1], resp.isSuccess());
				assertEquals(new X500Principal("CN=device " + c[1] + ",O=belrerix"),
						issuedCert(resp.getCertStore()).getSubjectX500Principal());
			} finally {
				// Only a server started for this row is stopped; the shared one stays up for the
				// other tests.
				if (s != server)
					s.stop();
			}
		}
	}

	/** PKCSReq with any other challenge password fails with badRequest. */
	@Test
	public void pkcsReqWithWrongPasswordFails() throws Exception {
		// The shared server is built with the challenge password secret, so guess is refused.
		EnrollmentResponse resp = client(server).enrol(identity, requester.getPrivate(), csr("CN=intruder", "guess"));
		assertTrue(resp.isFailure());
		assertEquals(FailInfo.badRequest, resp.getFailInfo());
	}

	/** PKCSReq with "pending" stays pending; GetCertInitial of that transaction gets the certificate. */
	@Test
	public void pendingThenGetCertInitial() throws Exception {
		Client client = client(server);
		X500Principal subject = new X500Principal("CN=waiting,O=belrerix");
		// The password pending makes the server answer pending instead of issuing; the transaction
		// id from that answer drives the poll.
		EnrollmentResponse resp = client.enrol(identity, requester.getPrivate(), csr(subject.getName(), "pending"));
		assertTrue(resp.isPending());
		resp = client.poll(identity, requester.getPrivate(), subject, resp.getTransactionId());
		assertTrue(resp.isSuccess());
		assertEquals(subject, issuedCert(resp.getCertStore()).getSubjectX500Principal());
		// the transaction is done: a second poll is refused
		resp = client.poll(identity, requester.getPrivate(), subject, resp.getTransactionId());
		assertTrue(resp.isFailure());
		assertEquals(FailInfo.badCertId, resp.getFailInfo());
	}

	/** GetCert by serial number answers the certificate issued; an unknown serial fails with badCertId. */
	@Test
	public void getCertBySerialNumber() throws Exception {
		Client client = client(server);
		EnrollmentResponse resp = client.enrol(identity, requester.getPrivate(), csr("CN=fetched", "secret"));
		X509Certificate cert = issuedCert(resp.getCertStore());
		// Fetching by the issued serial must return an equal certificate.
		assertEquals(cert, issuedCert(client.getCertificate(identity, requester.getPrivate(), cert.getSerialNumber())));
		try {
			// Serial 7 is expected to match nothing the server issued, and jscep reports that as
			// an OperationFailureException.
			client.getCertificate(identity, requester.getPrivate(), BigInteger.valueOf(7));
			fail("unknown serial number answered");
		} catch (OperationFailureException e) {
			assertEquals(FailInfo.badCertId, e.getFailInfo());
		}
	}

	/** GetCRL for the CA answers the CA's CRL. */
	@Test
	public void getCrlOfTheCa() throws Exception {
		X509CRL crl = client(server).getRevocationList(identity, requester.getPrivate(),
				caCert.getSubjectX500Principal(), caCert.getSerialNumber());
		crl.verify(caCert.getPublicKey());
		assertEquals(caCert.getSubjectX500Principal(), crl.getIssuerX500Principal());
		// The CRL must still be current, with its next update after now.
		assertTrue(crl.getNextUpdate().after(new Date()));
	}
}

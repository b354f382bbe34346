/*
 * Exercises the PKI classes against a small certificate hierarchy that openssl builds before any
 * test runs: a root, four intermediates that share one key and subject, end entities and a CRL
 * revoking one of them. An in-process HTTP server and a slapd directory serve that material on
 * 127.0.0.1. makePki fills the static fields once, and every test only reads them. Each test
 * checks one job against this fixture: parsing, CRLs, path building, path validation, name
 * constraints, CRL and OCSP revocation, OCSP requests and responses, and URL fetching. stop shuts
 * both servers down and removes the work directory.
 */
package net.belrerix.secuInter;

import net.belrerix.Commands;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.ocsp.OCSPRequest;
import net.belrerix.asn1.ocsp.Request;
import net.belrerix.asn1.x509.X509CertificateStructure;
import net.belrerix.secuInter.extension.OctetStringExtension;

/**
 * The PKI jobs on a small PKI made with openssl at test time: a root, an intermediate with
 * certificate policies, a policy constraint and a name constraint, end entities, a CRL revoking one
 * of them, an HTTP server for caIssuers and CRL URLs and for openssl's OCSP responder, and a
 * slapd directory holding the CA certificates, all on 127.0.0.1.
 */
public class PkiTest {
	/**
	 * Working directory for every openssl run and every served file; the HTTP handler maps URL
	 * paths onto it.
	 */
	static File dir;
	static HttpServer http;
	static Process slapd;
	static int ldapPort;
	static String base, ocspUrl;
	/**
	 * Parsed once in makePki and shared read-only by all tests; interMap and interPol come from
	 * the same CSR and key as inter, so end-entity certificates signed with inter.key verify under
	 * each of them.
	 */
	static X509PubKeyCertificate root, inter, interMap, interPol, ee1, ee2, eeMap, badPol, badName;
	static TrustAnchor ta;
	/**
	 * The same entry that the LDIF adds as cn=Test Inter,o=Test Org,c=CN, written in the form the
	 * library's name methods return.
	 */
	static final String INTER_DN = "CN=Test Inter,O=Test Org,C=CN";

	/** The openssl configuration; @H is the HTTP base URL and @O the OCSP URL. */
	static String config() {
		// Shared by the root and all intermediate sections; ee ends in an open
		// certificatePolicies= so each end-entity section appends its own policy list.
		String ca = "basicConstraints=critical,CA:true\nkeyUsage=critical,keyCertSign,cRLSign\n";
		String ee = "basicConstraints=CA:false\nkeyUsage=critical,digitalSignature\n"
			+ "crlDistributionPoints=URI:@H/inter.crl\ncertificatePolicies=";
		// The @H and @O placeholders are replaced at the end, so this must run only after base and
		// ocspUrl are set, as makePki does. The pol section makes C and O optional and CN
		// required, which lets badname carry O=Other Org.
		return ("[req]\ndistinguished_name=dn\n[dn]\n[v3_root]\n" + ca
			+ "[v3_inter]\n" + ca + "certificatePolicies=1.2.3.4.1,1.2.3.4.2\n"
			+ "policyConstraints=critical,requireExplicitPolicy:0\n"
			+ "nameConstraints=critical,permitted;dirName:nc\n[nc]\nC=CN\nO=Test Org\n"
			+ "[v3_intermap]\n" + ca + "policyMappings=1.2.3.4.1:1.2.3.4.5\n"
			+ "[v3_interpol]\n" + ca + "certificatePolicies=1.2.3.4.1,1.2.3.4.2\n"
			+ "policyMappings=1.2.3.4.1:1.2.3.4.5,1.2.3.4.1:1.2.3.4.6\n"
			+ "[v3_internc]\n" + ca + "nameConstraints=critical,permitted;DNS:example.com,permitted;email:.example.com,"
			+ "permitted;IP:10.0.0.0/255.0.0.0,permitted;otherName:1.3.6.1.4.1.311.20.2.3;UTF8:x@example.com,"
			+ "excluded;DNS:bad.example.com,excluded;IP:10.1.0.0/255.255.0.0\n"
			+ "[ca_inter]\ndatabase=index.txt\nnew_certs_dir=.\ncertificate=inter.pem\n"
			+ "private_key=inter.key\nserial=serial\ncrlnumber=crlnumber\ndefault_md=sha256\n"
			+ "default_days=30\ndefault_crl_days=7\npolicy=pol\nunique_subject=no\n"
			+ "[pol]\ncountryName=optional\norganizationName=optional\ncommonName=supplied\n"
			+ "[v3_ee1]\n" + ee + "1.2.3.4.1\nfreshestCRL=URI:@H/delta.crl\n"
			+ "authorityInfoAccess=OCSP;URI:@O,caIssuers;URI:@H/inter.cer\n"
			+ "[v3_ee2]\n" + ee + "1.2.3.4.1\nauthorityInfoAccess=OCSP;URI:@O\n"
			+ "[v3_badpol]\n" + ee + "1.2.3.4.3\n"
			+ "[v3_eemap]\n" + ee + "1.2.3.4.5,1.2.3.4.6,1.2.3.4.2\n"
			+ "[v3_ncin]\nsubjectAltName=DNS:www.example.com.example.com,email:info@mail.example.com.example.com,IP:10.2.3.4\n"
			+ "[v3_ncout]\nsubjectAltName=DNS:other.org\n"
			+ "[v3_ncbad]\nsubjectAltName=DNS:good.example.com,DNS:x.bad.example.com\n"
			+ "[v3_ncip]\nsubjectAltName=IP:10.1.2.3\n"
			+ "[v3_ocsp]\nbasicConstraints=CA:false\nkeyUsage=critical,digitalSignature\n"
			+ "extendedKeyUsage=OCSPSigning\nnoCheck=ignored\n"
			+ "[crl_ext]\nauthorityKeyIdentifier=keyid\n").replace("@H", base).replace("@O", ocspUrl);
	}

	static String run(String... cmd) throws Exception {
		return Commands.run(dir, cmd);
	}

	static byte[] readAll(java.io.InputStream in) throws Exception {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Stops at -1; InputStream.read with a non-empty buffer blocks for at least one byte, so 0
		// does not end the loop early.
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	static String text(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	static int freePort() throws Exception {
		// Port 0 lets the OS pick a free port, which is freed again when the socket closes so that
		// slapd can bind it afterwards.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	static void waitPort(int port) throws Exception {
		// 100 attempts with 100 ms pauses give the server about ten seconds to start accepting
		// connections.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		fail("no server on port " + port);
	}

	/** A key for subj and its certificate from the intermediate, with extension section ext. */
	static void issue(String name, String subj, String ext) throws Exception {
		// The ca_inter section signs with inter.pem and inter.key and bumps the serial and
		// index.txt files, so these files must already exist when this runs. -preserveDN keeps the
		// subject in request order.
		run("openssl", "req", "-new", "-newkey", "rsa:2048", "-nodes", "-keyout", name + ".key",
			"-subj", subj, "-out", name + ".csr", "-config", "openssl.cnf");
		run("openssl", "ca", "-config", "openssl.cnf", "-name", "ca_inter", "-batch", "-notext",
			"-preserveDN", "-extensions", ext, "-in", name + ".csr", "-out", name + ".pem");
	}

	static X509PubKeyCertificate cert(String name) throws Exception {
		return new X509PubKeyCertificate(text(name + ".pem"));
	}

	@BeforeClass
	public static void makePki() throws Exception {
		dir = Files.createTempDirectory("pki").toFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Serves any file in dir by its URL path, for example /inter.crl, and sends 404 with no
		// body (length -1) when no such file exists. HttpServer picks the context with the longest
		// matching prefix, so /ocsp requests go to the other handler.
		http.createContext("/", ex -> {
			File f = new File(dir, ex.getRequestURI().getPath().substring(1));
			byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
			ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			if (b != null)
				try (OutputStream o = ex.getResponseBody()) { o.write(b); }
			ex.close();
		});
		// openssl ocsp answers each request posted here (its own -port would listen on every interface);
		// by GET the request is the URL's last segment, Base64 that openssl decodes
		http.createContext("/ocsp", ex -> {
			byte[] b;
			try {
				if ("GET".equals(ex.getRequestMethod())) {
					String path = ex.getRequestURI().getRawPath();
					// The raw path is URL-decoded first because Base64 characters such as + and =
					// may arrive percent-encoded. The -A flag makes openssl decode the whole value
					// as a single line.
					Files.write(new File(dir, "req.b64").toPath(), java.net.URLDecoder.decode(
						path.substring(path.lastIndexOf('/') + 1), "UTF-8").getBytes("US-ASCII"));
					run("openssl", "base64", "-d", "-A", "-in", "req.b64", "-out", "req.der");
				} else
					Files.write(new File(dir, "req.der").toPath(), readAll(ex.getRequestBody()));
				// Answers from index.txt, which holds both the issued and the revoked entries, and
				// signs with the OCSP certificate issued in makePki. Every request reuses the same
				// req.der and resp.der files.
				run("openssl", "ocsp", "-index", "index.txt", "-CA", "inter.pem", "-rsigner", "ocsp.pem",
					"-rkey", "ocsp.key", "-reqin", "req.der", "-respout", "resp.der");
				b = Files.readAllBytes(new File(dir, "resp.der").toPath());
			} catch (Throwable e) {
				// The handler may throw only IOException, so any failure of openssl is wrapped in
				// one.
				throw new java.io.IOException(e);
			}
			ex.getResponseHeaders().add("Content-Type", "application/ocsp-response");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream o = ex.getResponseBody()) { o.write(b); }
		});
		http.start();
		// The server was bound to port 0, so the real port is known only after binding, and the
		// URLs embedded in the certificates depend on it.
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		ocspUrl = base + "/ocsp";
		Files.write(new File(dir, "openssl.cnf").toPath(), config().getBytes("UTF-8"));
		Files.write(new File(dir, "index.txt").toPath(), new byte[0]);
		// openssl reads these files as hex: the first certificate from ca_inter (the OCSP signer)
		// gets serial 0x1001, ee1 gets 0x1002, and the first CRL gets number 0x1000.
		Files.write(new File(dir, "serial").toPath(), "1001\n".getBytes());
		Files.write(new File(dir, "crlnumber").toPath(), "1000\n".getBytes());

		run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "root.key", "-subj",
			"/C=CN/O=Test Org/CN=Test Root", "-config", "openssl.cnf", "-extensions", "v3_root",
			"-days", "30", "-out", "root.pem");
		run("openssl", "req", "-new", "-newkey", "rsa:2048", "-nodes", "-keyout", "inter.key", "-subj",
			"/C=CN/O=Test Org/CN=Test Inter", "-config", "openssl.cnf", "-out", "inter.csr");
		// One CSR is signed four times with serials 2 to 5 and different extension sections,
		// giving four intermediates with the same subject and key but different policy, mapping
		// and name-constraint settings.
		for (String[] c : new String[][] { { "inter", "2" }, { "intermap", "3" }, { "interpol", "4" }, { "internc", "5" } })
			run("openssl", "x509", "-req", "-in", "inter.csr", "-CA", "root.pem", "-CAkey", "root.key",
				"-set_serial", c[1], "-days", "30", "-extfile", "openssl.cnf", "-extensions",
				"v3_" + c[0], "-out", c[0] + ".pem");
		// DER copies: inter.cer is the caIssuers target for ee1, and both files feed the LDIF
		// below.
		run("openssl", "x509", "-in", "root.pem", "-outform", "DER", "-out", "root.cer");
		run("openssl", "x509", "-in", "inter.pem", "-outform", "DER", "-out", "inter.cer");
		// Issued first because the OCSP handler names ocsp.pem and ocsp.key as its responder.
		issue("ocsp", "/C=CN/O=Test Org/CN=Test OCSP", "v3_ocsp");
		issue("ee1", "/C=CN/O=Test Org/CN=User One", "v3_ee1");
		issue("ee2", "/C=CN/O=Test Org/CN=User Two", "v3_ee2");
		issue("badpol", "/C=CN/O=Test Org/CN=User Three", "v3_badpol");
		// Uses ee2's extensions, but its O=Other Org lies outside the dirName subtree that inter
		// permits.
		issue("badname", "/C=CN/O=Other Org/CN=User Four", "v3_ee2");
		issue("eemap", "/C=CN/O=Test Org/CN=User Five", "v3_eemap");
		for (String nc : new String[] { "ncin", "ncout", "ncbad", "ncip" })
			issue(nc, "/C=CN/O=Test Org/CN=" + nc, "v3_" + nc);
		// The revocation is recorded in index.txt before -gencrl, so both the CRL and the OCSP
		// responder report ee2 as revoked with reason keyCompromise.
		run("openssl", "ca", "-config", "openssl.cnf", "-name", "ca_inter", "-revoke", "ee2.pem",
			"-crl_reason", "keyCompromise");
		run("openssl", "ca", "-config", "openssl.cnf", "-name", "ca_inter", "-gencrl", "-crlexts",
			"crl_ext", "-out", "inter.crl.pem");
		run("openssl", "crl", "-in", "inter.crl.pem", "-outform", "DER", "-out", "inter.crl");

		ldapPort = freePort();
		new File(dir, "ldapdb").mkdir();
		Files.write(new File(dir, "slapd.conf").toPath(), ("include /etc/ldap/schema/core.schema\n"
			+ "pidfile " + dir + "/slapd.pid\nmodulepath /usr/lib/ldap\nmoduleload back_mdb\n"
			+ "database mdb\nsuffix \"o=Test Org,c=CN\"\nrootdn \"cn=admin,o=Test Org,c=CN\"\n"
			+ "rootpw secret\ndirectory " + dir + "/ldapdb\n").getBytes("UTF-8"));
		// slapd starts asynchronously, so waitPort below must succeed before ldapadd can connect.
		slapd = new ProcessBuilder("slapd", "-f", "slapd.conf", "-h", "ldap://127.0.0.1:" + ldapPort + "/",
			"-d", "0").directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, "slapd.log")).start();
		StringBuffer ldif = new StringBuffer("dn: o=Test Org,c=CN\nobjectClass: organization\no: Test Org\n");
		for (String ca : new String[] { "Root", "Inter" })
			ldif.append("\ndn: cn=Test " + ca + ",o=Test Org,c=CN\nobjectClass: organizationalRole\n"
				+ "objectClass: pkiCA\ncn: Test " + ca + "\ncACertificate;binary:: "
				+ Base64.getEncoder().encodeToString(Files.readAllBytes(
					new File(dir, ca.toLowerCase() + ".cer").toPath())) + "\n");
		Files.write(new File(dir, "ca.ldif").toPath(), ldif.toString().getBytes("UTF-8"));
		waitPort(ldapPort);
		run("ldapadd", "-x", "-H", "ldap://127.0.0.1:" + ldapPort, "-D", "cn=admin,o=Test Org,c=CN",
			"-w", "secret", "-f", "ca.ldif");

		// The root is read as a DER stream, while every other certificate goes through the PEM
		// String constructor, so both constructors are used.
		try (FileInputStream in = new FileInputStream(new File(dir, "root.cer"))) {
			root = new X509PubKeyCertificate(in);
		}
		inter = cert("inter");
		interMap = cert("intermap");
		interPol = cert("interpol");
		ee1 = cert("ee1");
		ee2 = cert("ee2");
		badPol = cert("badpol");
		badName = cert("badname");
		eeMap = cert("eemap");
		ta = new TrustAnchor(root);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (http != null)
			http.stop(0);
		if (slapd != null) {
			// waitFor makes sure slapd has exited before its database files are deleted below.
			slapd.destroy();
			slapd.waitFor();
		}
		if (dir != null)
			for (File f : dir.listFiles()) {
				if (f.isDirectory())
					for (File g : f.listFiles())
						g.delete();
				f.delete();
			}
		dir.delete();
	}

	@Test
	public void certificate() throws Exception {
		// base64 without PEM armour goes through the other branch of the String constructor
		String pem = text("ee1.pem");
		// Removes the BEGIN and END lines and all whitespace, leaving one Base64 string of the DER
		// certificate.
		String b64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		assertEquals(ee1, new X509PubKeyCertificate(b64));
		// The JDK parse serves as an independent reference for the serial number, the encoding and
		// the thumbprint.
		X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(pem.getBytes("UTF-8")));
		assertEquals("CN=User One,O=Test Org,C=CN", ee1.getSubjectName(false, null));
		assertEquals(INTER_DN, ee1.getIssuerName(false, null));
		assertEquals(jdk.getSerialNumber(), ee1.getSerialNumber());
		assertEquals(X509PubKeyCertificate.V3, ee1.getVersion());
		assertEquals(X509PubKeyCertificate.digitalSignature, ee1.getKeyUsage());
		assertEquals(X509PubKeyCertificate.keyCertSign | X509PubKeyCertificate.cRLSign, inter.getKeyUsage());
		assertArrayEquals(new String[] { base + "/inter.crl" }, ee1.getCRLURL());
		assertArrayEquals(new String[] { base + "/delta.crl" }, ee1.getdeltaCRLURL());
		assertArrayEquals(new String[] { ocspUrl }, ee1.getOCSPURL());
		assertArrayEquals(new String[] { base + "/inter.cer" }, ee1.getCAIssuerURL());
		assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest(jdk.getEncoded()),
			ee1.getThumbPrint(X509PubKeyCertificate.SHA256));
		assertArrayEquals(jdk.getEncoded(), ee1.getEncodeValue());
		X509CertificateStructure s = ee1.getX509CertificateStructure();
		// Returns 1 when the TBS part verifies under the intermediate's key and 0 under the root's
		// key, which did not sign ee1.
		assertEquals(1, X509PubKeyCertificate.verify(s.getTBSCertificate(), s.getSignatureAlgorithm(),
			s.getSignature().getBytes(), inter.cert.getSubjectPublicKeyInfo(), null));
		assertEquals(0, X509PubKeyCertificate.verify(s.getTBSCertificate(), s.getSignatureAlgorithm(),
			s.getSignature().getBytes(), root.cert.getSubjectPublicKeyInfo(), null));
	}

	@Test
	public void crl() throws Exception {
		X509CRL crl;
		try (FileInputStream in = new FileInputStream(new File(dir, "inter.crl"))) {
			crl = new X509CRL(in);
		}
		assertArrayEquals(crl.getEncodeValue(), new X509CRL(text("inter.crl.pem")).getEncodeValue());
		// 0x1000 is the value written to the crlnumber file before the CRL was generated.
		assertEquals(new BigInteger("1000", 16), crl.getCRLNumber());
		assertEquals(X509CRL.VERIFY_SUCCESS, crl.verifySignature(inter));
		// The root did not sign this CRL, so checking it with the root certificate must fail.
		assertEquals(X509CRL.VERIFY_BADCERT, crl.verifySignature(root));
		RevocationInfo ri = new RevocationInfo();
		assertEquals(X509CRL.UNREVOKED, crl.checkCert(ee1, ri));
		assertEquals(X509CRL.REVOKED, crl.checkCert(ee2, ri));
		assertEquals(X509CRL.KEY_COMPROMISE, ri.getReasonCode());
		assertTrue(ri.hasReasonCode());
		long age = new Date().getTime() - ri.getRevocationDate().getTime();
		// ee2 was revoked during setup, so its revocation date must be no later than now and less
		// than ten minutes (600000 ms) ago.
		assertTrue(age >= 0 && age < 600000);
	}

	static void assertPath(X509PubKeyCertPath[] paths, X509PubKeyCertificate... certs) {
		// Requires exactly one path, anchored at the root and listed from the intermediate down to
		// the end entity.
		assertEquals(1, paths.length);
		assertEquals(root, paths[0].getTrustAnchor().getCert());
		assertArrayEquals(certs, paths[0].getCertPath());
	}

	@Test
	public void buildOffline() {
		X509PubKeyCertPathBuilder b = new X509PubKeyCertPathBuilder();
		b.addTrustAnchor(ta);
		// With no CA certificates and no fetching allowed, nothing links ee1 to the root.
		assertEquals(0, b.build(ee1, false).length);
		// ee1 has CA:false, so the builder refuses it as a CA certificate.
		assertFalse(b.addCACert(ee1));
		assertTrue(b.addCACert(inter));
		assertPath(b.build(ee1, false), inter, ee1);
	}

	@Test
	public void buildOnline() {
		// caIssuers URL over HTTP
		X509PubKeyCertPathBuilder b = new X509PubKeyCertPathBuilder();
		b.addTrustAnchor(ta);
		assertPath(b.build(ee1, true), inter, ee1);
		// ee2 names no caIssuers: only the directory knows its issuer
		b = new X509PubKeyCertPathBuilder();
		b.addTrustAnchor(ta);
		assertEquals(0, b.build(ee2, true).length);
		b.setLdapInfo("127.0.0.1", ldapPort);
		assertPath(b.build(ee2, true), inter, ee2);
		// an offline build after an online one fetches nothing
		b = new X509PubKeyCertPathBuilder();
		b.addTrustAnchor(ta);
		// inter chains directly to the root anchor, so a single path is found.
		assertEquals(1, b.build(inter, true).length);
		assertEquals(0, b.build(ee1, false).length);
	}

	@Test
	public void basicValidator() {
		BasicX509PubKeyCertPathValidator v = new BasicX509PubKeyCertPathValidator(ta, false);
		assertTrue(v.getErrorInfo(), v.verify(new X509PubKeyCertificate[] { inter, ee1 }));
		// ee1 asserts only 1.2.3.4.1, one of the two policies that inter allows, so one node
		// remains.
		ArrayList set = v.getPolicyTree().getAuthorities_constrained_policy_set();
		assertEquals(1, set.size());
		assertEquals("1.2.3.4.1", ((PolicyTree.Node) set.get(0)).getPolicyId());
		// the same validator on a chain without name constraints keeps none of the last chain's
		assertTrue(v.getErrorInfo(), v.verify(new X509PubKeyCertificate[] { interMap, badName }));
		// the intermediate requires an explicit policy, and 1.2.3.4.3 is none of its own
		v = new BasicX509PubKeyCertPathValidator(ta, false);
		assertFalse(v.verify(new X509PubKeyCertificate[] { inter, badPol }));
		assertEquals(BasicX509PubKeyCertPathValidator.BREAKPOLICYCONSTRAINT, v.getErrorCode());
		// O=Other Org is outside the intermediate's permitted subtree
		v = new BasicX509PubKeyCertPathValidator(ta, false);
		assertFalse(v.verify(new X509PubKeyCertificate[] { inter, badName }));
		assertEquals(BasicX509PubKeyCertPathValidator.BREAKNAMECONSTRAINT, v.getErrorCode());
		// a CA certificate with policy mappings but no policies leaves the policy tree null
		v = new BasicX509PubKeyCertPathValidator(ta, false);
		assertTrue(v.getErrorInfo(), v.verify(new X509PubKeyCertificate[] { interMap, ee1 }));
		assertTrue(v.getPolicyTree().IsNull());
		// 1.2.3.4.1 maps to .5 and .6; wanting only 1.2.3.4.2 prunes that branch with both children
		v = new BasicX509PubKeyCertPathValidator(ta, false, "1.2.3.4.2");
		assertTrue(v.getErrorInfo(), v.verify(new X509PubKeyCertificate[] { interPol, eeMap }));
		// eeMap asserts .5, .6 and .2; with only .2 wanted, the mapped branch goes away and a
		// single node remains.
		assertEquals(1, v.getPolicyTree().getFinalPolicy(2).size());
	}

	@Test
	public void nameConstraintsOfSeveralTypes() throws Exception {
		// Shares inter's key, so the ncin, ncout, ncbad and ncip certificates signed with
		// inter.key verify under it.
		X509PubKeyCertificate internc = cert("internc");
		// inside the permitted subtrees (the names repeat the constraint before the suffix) and
		// outside the excluded ones; the DN is of no permitted type
		BasicX509PubKeyCertPathValidator v = new BasicX509PubKeyCertPathValidator(ta, false);
		assertTrue(v.getErrorInfo(), v.verify(new X509PubKeyCertificate[] { internc, cert("ncin") }));
		// a DNS name outside the permitted DNS subtree; an excluded DNS name beside a good one;
		// an excluded address inside the permitted 10/8
		for (String nc : new String[] { "ncout", "ncbad", "ncip" }) {
			v = new BasicX509PubKeyCertPathValidator(ta, false);
			assertFalse(nc, v.verify(new X509PubKeyCertificate[] { internc, cert(nc) }));
			assertEquals(BasicX509PubKeyCertPathValidator.BREAKNAMECONSTRAINT, v.getErrorCode());
		}
	}

	@Test
	public void revocationByCrl() {
		// GETCRL lets the validator download the CRL from the crlDistributionPoints URL that the
		// HTTP server answers.
		long flag = X509PubKeyCertPathValidator.VERIFYEECERTREVOCATION | X509PubKeyCertPathValidator.USECRL
			| X509PubKeyCertPathValidator.GETCRL;
		X509PubKeyCertPathValidator v = new X509PubKeyCertPathValidator(
			new X509PubKeyCertPath(ta, new X509PubKeyCertificate[] { inter, ee1 }));
		assertEquals(X509PubKeyCertPathValidator.CERTPATH_VERIFYSUCCESS, v.verify(flag));
		v = new X509PubKeyCertPathValidator(new X509PubKeyCertPath(ta, new X509PubKeyCertificate[] { inter, ee2 }));
		RevocationInfo ri = new RevocationInfo();
		assertEquals(X509PubKeyCertPathValidator.CERTPATH_REVOKED, v.verify(flag, ri));
		// Index 1 is ee2's position in the path array.
		assertEquals(1, v.getRevIndex());
		assertEquals(X509CRL.KEY_COMPROMISE, ri.getReasonCode());
		v = new X509PubKeyCertPathValidator(new X509PubKeyCertPath(ta, new X509PubKeyCertificate[] { inter, badPol }));
		// With revocation checking on, the policy failure of badPol is still the result reported.
		assertEquals(X509PubKeyCertPathValidator.CERTPATH_BREAKPOLICYCONSTRAINT, v.verify(flag));
	}

	@Test
	public void revocationByOcsp() {
		long flag = X509PubKeyCertPathValidator.VERIFYEECERTREVOCATION | X509PubKeyCertPathValidator.USEOCSP
			| X509PubKeyCertPathValidator.GETOCSP;
		X509PubKeyCertPathValidator v = new X509PubKeyCertPathValidator(
			new X509PubKeyCertPath(ta, new X509PubKeyCertificate[] { inter, ee1 }));
		v.setAccuracy(60);
		// The response comes from openssl through the /ocsp handler, at the OCSP URL in ee1's
		// authorityInfoAccess.
		assertEquals(X509PubKeyCertPathValidator.CERTPATH_VERIFYSUCCESS, v.verify(flag));
		v = new X509PubKeyCertPathValidator(new X509PubKeyCertPath(ta, new X509PubKeyCertificate[] { inter, ee2 }));
		v.setAccuracy(60);
		RevocationInfo ri = new RevocationInfo();
		assertEquals(X509PubKeyCertPathValidator.CERTPATH_REVOKED, v.verify(flag, ri));
		assertEquals(X509CRL.KEY_COMPROMISE, ri.getReasonCode());
	}

	@Test
	public void ocsp() throws Exception {
		// two requests, the second with an extension of its own
		OCSPRequestGenerator g = new OCSPRequestGenerator();
		// Request 0 names ee1 by certificate; request 1 names ee2 by serial number and carries the
		// extra extension.
		g.AddCert(inter, ee1);
		Extensions exts = new Extensions();
		exts.add(new FullExtensionObject("1.2.3.4.99", false, new OctetStringExtension(new byte[] { 1, 2 }, 0, 2)));
		g.AddCert(inter, ee2.getSerialNumber(), exts);
		g.SetNonce(null);
		// Decodes the generator's own DER output to check that the single-request extension landed
		// in the second request.
		Request[] reqs = new OCSPRequest((ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(g.encode()))
			.readObject()).getTbsRequest().getRequestList().getRequest();
		assertNotNull(reqs[1].getSingleRequestExtensions().getExtension(new DERObjectIdentifier("1.2.3.4.99")));
		OCSPResponse r = OCSP.getOCSPResponse(ocspUrl, true, g);
		assertEquals(OCSPResponse.SUCCESSFUL, r.getStatus());
		assertTrue(r.setIssuerCert(inter));
		// Verifies as of one minute ahead, within the validity that openssl gives the response.
		assertEquals(OCSPResponse.VERIFY_SUCCESS, r.verify(new Date(new Date().getTime() + 60000), true, g.getNonce()));
		assertEquals(2, r.getAuthType());
		RevocationInfo ri = new RevocationInfo();
		assertEquals(OCSPResponse.GOOD, r.getCertStatus(inter, ee1.getSerialNumber(), new Date(), 60, ri));
		assertEquals(OCSPResponse.REVOKED, r.getCertStatus(inter, ee2.getSerialNumber(), new Date(), 60, ri));
		assertEquals(X509CRL.KEY_COMPROMISE, ri.getReasonCode());
		// The request named only ee1 and ee2, so badPol's serial has no entry in the response.
		assertEquals(OCSPResponse.NOTFOUND, r.getCertStatus(inter, badPol.getSerialNumber(), new Date(), 60, ri));
		// the same requests by GET
		OCSPResponse rg = OCSP.getOCSPResponse(ocspUrl, false, g);
		assertEquals(OCSPResponse.GOOD, rg.getCertStatus(inter, ee1.getSerialNumber(), new Date(), 60, ri));
		assertEquals(OCSPResponse.REVOKED, rg.getCertStatus(inter, ee2.getSerialNumber(), new Date(), 60, ri));

		OCSP o = new OCSP();
		o.setIssuerCert(inter);
		o.addCert(ee2);
		o.setNonce(null);
		o.setAccuracy(60);
		// The OCSP class sets up its own request from the issuer and the certificate, then keeps
		// the response for verifyResponse and getCertStatus.
		OCSPResponse r2 = o.getOCSPResponse(ocspUrl, true);
		assertEquals(OCSPResponse.VERIFY_SUCCESS, o.verifyResponse());
		assertEquals(OCSPResponse.REVOKED, o.getCertStatus(ee2, new RevocationInfo()));
		// a response got beforehand decides the validation without fetching
		X509PubKeyCertPathValidator v = new X509PubKeyCertPathValidator(
			new X509PubKeyCertPath(ta, new X509PubKeyCertificate[] { inter, ee2 }));
		v.setAccuracy(60);
		v.addOCSPResponse(r2);
		// Without GETOCSP, the validator can only use the response added above.
		assertEquals(X509PubKeyCertPathValidator.CERTPATH_REVOKED, v.verify(
			X509PubKeyCertPathValidator.VERIFYEECERTREVOCATION | X509PubKeyCertPathValidator.USEOCSP));
	}

	@Test
	public void ocspExtensionWithoutNonce() throws Exception {
		// openssl's response with its nonce extension under another OID, signed again by the responder
		OCSPRequestGenerator g = new OCSPRequestGenerator();
		g.AddCert(inter, ee1);
		g.SetNonce(null);
		// ISO-8859-1 maps each byte to one char and back unchanged, so String.replace acts as a
		// byte-sequence replacement on the DER.
		java.nio.charset.Charset l1 = java.nio.charset.StandardCharsets.ISO_8859_1;
		String s = new String(OCSP.getOCSPResponse(ocspUrl, true, g).getEncodeValue(), l1);
		// Both OIDs encode to the same length, since only the last one-byte arc differs, so every
		// enclosing DER length stays valid.
		s = s.replace(new String(net.belrerix.asn1.DEROutputStream.DEREncode(new DERObjectIdentifier("1.3.6.1.5.5.7.48.1.2")), l1),
			new String(net.belrerix.asn1.DEROutputStream.DEREncode(new DERObjectIdentifier("1.3.6.1.5.5.7.48.1.9")), l1));
		net.belrerix.asn1.ocsp.BasicOCSPResponse b = new net.belrerix.asn1.ocsp.BasicOCSPResponse((ASN1Sequence)
			new ASN1InputStream(new ByteArrayInputStream(new net.belrerix.asn1.ocsp.OCSPResponse((ASN1Sequence)
				new ASN1InputStream(new ByteArrayInputStream(s.getBytes(l1))).readObject())
				.getResponseBytes().getResponse().getOctets())).readObject());
		// The changed responseData no longer matches the old signature, so it is signed again with
		// the responder's key.
		Files.write(new File(dir, "tbs.der").toPath(), net.belrerix.asn1.DEROutputStream.DEREncode(b.getResponseData()));
		run("openssl", "dgst", "-sha256", "-sign", "ocsp.key", "-out", "tbs.sig", "tbs.der");
		// Replaces the old signature bytes with openssl's new ones of equal length, since the same
		// key produced both.
		s = s.replace(new String(b.getSignature().toDERBitString().getBytes(), l1),
			new String(Files.readAllBytes(new File(dir, "tbs.sig").toPath()), l1));
		OCSPResponse r = new OCSPResponse(new ByteArrayInputStream(s.getBytes(l1)));
		assertTrue(r.setIssuerCert(inter));
		assertEquals(OCSPResponse.VERIFY_NONONCE, r.verify(new Date(new Date().getTime() + 60000), true, g.getNonce()));
	}

	@Test
	public void urlFetch() throws Exception {
		assertArrayEquals(new X509PubKeyCertificate[] { inter }, URLFetch.getX509PubKeyCert(base + "/inter.cer"));
		// The handler answers 404 for a missing file, and the fetch yields null.
		assertNull(URLFetch.getX509PubKeyCert(base + "/missing.cer"));
		assertEquals(1, URLFetch.getX509CRL(base + "/inter.crl").length);
		assertArrayEquals(new X509PubKeyCertificate[] { root },
			URLFetch.getX509PubKeyCert("file://" + new File(dir, "root.pem").getAbsolutePath()));
		// The DN and the attribute come from the LDIF loaded into slapd.
		String ldap = "ldap://127.0.0.1:" + ldapPort + "/" + INTER_DN + "?cACertificate;binary";
		assertArrayEquals(new X509PubKeyCertificate[] { inter }, URLFetch.getX509PubKeyCert(ldap));
		// a URL without a host takes the one given
		assertArrayEquals(new X509PubKeyCertificate[] { inter }, URLFetch.getX509PubKeyCert(
			"ldap:///" + INTER_DN + "?cACertificate;binary", "127.0.0.1", ldapPort));
	}
}

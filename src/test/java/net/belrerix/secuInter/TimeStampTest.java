/*
 * Tests time-stamped CMS signing through SignedData, and TimeStampResp parsing, against a Python
 * TSA script that is started once for the class on a key store made by SignAndEnvelopeTest. The
 * script answers over HTTP and leaves its query and reply files in its folder, where openssl
 * checks them. The time that getTSATimeStamp reads back is compared with the time openssl prints.
 * Other tests parse a reply made directly with openssl ts, sign against a port with nothing
 * listening, and run UtilTest over HTTPS on port 443 with its own hosts file and trust store.
 */
package net.belrerix.secuInter;

import static net.belrerix.secuInter.SignAndEnvelopeTest.CONTENT;
import static net.belrerix.secuInter.SignAndEnvelopeTest.read;
import static net.belrerix.secuInter.SignAndEnvelopeTest.run;
import static net.belrerix.secuInter.SignAndEnvelopeTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SignedData.signWithPKIXTSATimeStamp against the stand-in TSA (stubs/tsa/tsa.py, replies by
 * openssl ts), the time read back by getTSATimeStamp, and UtilTest run as README says.
 */
public class TimeStampTest {

	private static File dir;
	private static Process tsa;
	private static URL tsaUrl;

	@BeforeClass
	public static void setUp() throws Exception {
		dir = SignAndEnvelopeTest.makeKeyStore();
		tsa = startTsa(new File(dir, "tsa"), "--digits", "3");
		// The URL comes from the script's first output line, so setUp blocks until the server has
		// started.
		tsaUrl = new URL(readUrl(tsa));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// tsa is null if setUp failed before starting it. waitFor ensures the process has ended
		// before the folder is deleted.
		if (tsa != null) {
			tsa.destroy();
			tsa.waitFor();
		}
		SignAndEnvelopeTest.restoreProperties();
		SignAndEnvelopeTest.delete(dir);
	}

	/** Starts tsa.py with its folder d and the given options; its log goes to d/../NAME.log. */
	private static Process startTsa(File d, String... options) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList("python3",
				new File("stubs/tsa/tsa.py").getAbsolutePath(), "--dir", d.getPath()));
		cmd.addAll(Arrays.asList(options));
		// Standard error goes to a file beside d, named after d with .log appended. Standard
		// output stays piped so readUrl can read the URL.
		return new ProcessBuilder(cmd).redirectError(new File(d.getPath() + ".log")).start();
	}

	/** The URL the stand-in prints first, or null if it ended without one. */
	private static String readUrl(Process p) throws Exception {
		return new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8")).readLine();
	}

	@Test
	public void signWithPKIXTSATimeStampAndReadItsTime() throws Exception {
		byte[] p7 = new SignedData().signWithPKIXTSATimeStamp(tsaUrl, CONTENT, "test", 1);
		assertNotNull(p7);

		// openssl: the signature holds, and the stand-in's reply answers the project's query
		File f = write(new File(dir, "ts.p7"), p7);
		File out = new File(dir, "ts.out");
		// -binary stops openssl from translating line endings, so the content compares byte for
		// byte.
		run(dir, "openssl", "cms", "-verify", "-binary", "-inform", "DER", "-in", f.getPath(),
				"-CAfile", "test-cert.pem", "-out", out.getPath());
		assertArrayEquals(CONTENT, read(out));
		File tsaDir = new File(dir, "tsa");
		// reply.tsr and query.tsq are the files the script left for the request above.
		String verified = run(tsaDir, "openssl", "ts", "-verify", "-in", "reply.tsr", "-queryfile",
				"query.tsq", "-CAfile", "tsa-cert.pem");
		assertTrue(verified, verified.contains("Verification: OK"));

		// the time the reply holds, as openssl reads it (with its fraction of a second), is the
		// one getTSATimeStamp gives
		String text = run(tsaDir, "openssl", "ts", "-reply", "-in", "reply.tsr", "-text");
		// The groups are month, day, time, an optional fraction and year. With a fraction of .789,
		// Math.round(0.789 * 1000) adds 789 ms to the whole-second time.
		Matcher m = Pattern.compile("Time stamp: (\\w+) +(\\d+) ([\\d:]+)(\\.\\d+)? (\\d+) GMT").matcher(text);
		assertTrue(text, m.find());
		// Locale.US lets the English month name parse whatever the default locale is.
		SimpleDateFormat format = new SimpleDateFormat("MMM d HH:mm:ss yyyy zzz", Locale.US);
		Date time = format.parse(m.group(1) + " " + m.group(2) + " " + m.group(3) + " "
				+ m.group(5) + " GMT");
		if (m.group(4) != null)
			time = new Date(time.getTime() + Math.round(Double.parseDouble(m.group(4)) * 1000));

		SignedData sd = new SignedData(new ByteArrayInputStream(p7));
		assertTrue(sd.verify());
		assertEquals(time, sd.getSimplePKCS7SignerInfos()[0].getTSATimeStamp());
		// The static verify returns an array in which this test expects "0" first and the time, in
		// toGMTString form, at index 4.
		String[] result = SignedData.verify(CONTENT, p7);
		assertEquals("0", result[0]);
		assertEquals(time.toGMTString(), result[4]);
	}

	/** A granted reply without nonce, its token carrying test-cert.pem besides the TSA's own. */
	@Test
	public void timeStampRespGivesOtherCertsAndNoNonce() throws Exception {
		File tsaDir = new File(dir, "tsa");
		// -no_nonce leaves out the nonce, which getNonce must report as null. -chain adds
		// test-cert.pem, which must be the only other certificate in the reply.
		run(tsaDir, "openssl", "ts", "-query", "-data", "tsa.cnf", "-no_nonce", "-cert", "-out", "q2.tsq");
		run(tsaDir, "openssl", "ts", "-reply", "-config", "tsa.cnf", "-queryfile", "q2.tsq", "-chain",
				"../test-cert.pem", "-out", "r2.tsr");
		TimeStampResp r = new TimeStampResp(new FileInputStream(new File(tsaDir, "r2.tsr")));
		assertNull(r.getNonce());
		assertEquals(1, r.verify());
		assertEquals(1, r.getOtherCerts().length);
		run(dir, "openssl", "x509", "-in", "test-cert.pem", "-outform", "DER", "-out", "test-cert.der");
		assertArrayEquals(read(new File(dir, "test-cert.der")), r.getOtherCerts()[0].getEncodeValue());
	}

	@Test
	public void noTimeStampServerGivesNull() throws Exception {
		// Binding port 0 picks a free port, and closing it leaves nothing listening there. The
		// connection then fails, and signWithPKIXTSATimeStamp must give null.
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		assertNull(new SignedData().signWithPKIXTSATimeStamp(
				new URL("http://127.0.0.1:" + port + "/"), CONTENT, "test", 1));
	}

	/**
	 * UtilTest as README starts it: its files made by stubs/tsa/utiltest-files.sh, and
	 * https://tsa.example/ (port 443: root only) reaching the stand-in through -Djdk.net.hosts.file
	 * and its trust store.
	 */
	@Test
	public void utilTestRunsAgainstTheStandIn() throws Exception {
		File u = new File(dir, "utiltest");
		u.mkdirs();
		run(u, "sh", new File("stubs/tsa/utiltest-files.sh").getAbsolutePath());
		Process https = startTsa(new File(u, "tsa"), "--https", "--name", "tsa.example", "--port", "443");
		try {
			String url = readUrl(https);
			// Without root the server normally cannot bind port 443, so the test is skipped rather
			// than failed. As root, a missing URL is a failure, reported with the script's log
			// from u/tsa.log.
			if (!"root".equals(System.getProperty("user.name")))
				Assume.assumeTrue("port 443 needs root", url != null);
			if (url == null) {
				https.waitFor();
				fail("stand-in on port 443: " + new String(read(new File(u, "tsa.log")), "UTF-8"));
			}

			// The hosts file and the trust store are relative paths, resolved in u, the child's
			// working directory.
			String out = run(u, System.getProperty("java.home") + "/bin/java",
					"-Dfile.encoding=UTF-8", "-Dsun.stdout.encoding=UTF-8", "-Dsun.stderr.encoding=UTF-8",
					"-Djdk.net.hosts.file=hosts", "-Djavax.net.ssl.trustStore=tsa/truststore.jks",
					"-Djavax.net.ssl.trustStorePassword=changeit",
					"-cp", System.getProperty("java.class.path"), "net.belrerix.secuInter.test.UtilTest");

			// one part per method, in UtilTest.constName's order; the MS time stamp stays unsupported
			String[] part = out.split("(?m)^(\\+{18}|\\*{20}).*$");
			String[] name = { "signWithPKIXTSATimeStamp", "verifyEx", "signWithMSTSATimeStamp", "sign", "Env" };
			String[] success = { "验证签名成功", "验证签名成功", null, "验证签名成功", "解密成功" };
			for (int i = 0; i < name.length; i++) {
				// A null entry marks signWithMSTSATimeStamp, which must report an error.
				if (success[i] == null) {
					assertTrue(out, out.contains("********************" + name[i] + " error:"));
				} else {
					assertTrue(out, out.contains("++++++++++++++++++" + name[i] + " is Ok:"));
					assertTrue(out, part[i].contains(success[i]));
				}
			}
			assertTrue(out, part[3].contains("UtilTest content signed apart from its text"));
			assertTrue(out, part[0].contains("时间戳服务器返回的时间是"));
			assertFalse(out, part[0].contains("时间戳服务器返回的时间是null"));
		} finally {
			// The HTTPS server is stopped in finally and waited for, so it has exited even when an
			// assertion fails.
			https.destroy();
			https.waitFor();
		}
	}
}

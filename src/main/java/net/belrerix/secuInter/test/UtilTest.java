/*
 * Exercises the secuInter wrappers: a digital envelope round trip, keystore management, and
 * signing and verifying signed data with and without timestamps. main calls perform(), which walks
 * constName in order and, for each name, uses reflection to invoke every public method whose name
 * matches ignoring case. perform(String) catches and prints each test's exception, so the next
 * name still runs. SimpleKeyStore and verify are not listed in constName, so main never runs them.
 */
package net.belrerix.secuInter.test;

import com.olook.util.io.UtilFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import net.belrerix.jce.SimplePKCS7SignerInfo;
import net.belrerix.secuInter.EnvelopedData;
import net.belrerix.secuInter.SignedData;
import net.belrerix.secuInter.SimpleKeyStore;
import net.belrerix.util.encoders.Base64;

public class UtilTest {
	/* 存放句柄名称数组 */
	public static String[] constName = { "signWithPKIXTSATimeStamp",
			"verifyEx", "signWithMSTSATimeStamp", "sign", "Env" };

	/**
	 * 数字信封测试用例
	 * 
	 * @throws Exception
	 */
	public static void Env() throws Exception {
		String alias = "test";
		byte[] content = "abcdef".getBytes();

		EnvelopedData envdata = new EnvelopedData();

		// encrypt targets the entry under alias, while decrypt is called on the same envdata and
		// takes no alias.
		byte[] data = envdata.encrypt(content, alias, 5);
		byte[] decodedata = envdata.decrypt(data);
		// Arrays.equals compares byte by byte, so success needs matching length and content.
		if (Arrays.equals(content, decodedata)) {
			System.out.println("解密成功");
		} else {
			System.out.println("解密失败");
		}
	}

	/**
	 * 生成证书库的测试程序
	 * 
	 * @throws Exception
	 */
	public static void SimpleKeyStore() throws Exception {
		// Steps run in a fixed order: generate the store, make the request, import the chain and
		// the reply, then open() comes before the entry-level calls and close() ends them.
		try {
			/* 创建KeyStore对象 */
			SimpleKeyStore keystore = new SimpleKeyStore();
			keystore.genKeyStore("test", "123456");
			/* 产生证书请求 */
			keystore.genCertReq("test", "123456");

			// 导入证书到CA证书库文件中
			keystore.importChainToCacerts("123456");

			keystore.importCertToKeyStore("test", "server.p7b");

			keystore.open();

			CertificateFactory certF = CertificateFactory.getInstance("X.509");
			// 导入证书到证书库
			FileInputStream fis = new FileInputStream("testuser.cer");
			Certificate testcert;
			// The stream is closed in finally, so it is released even when parsing fails.
			try {
				testcert = certF.generateCertificate(fis);
			} finally {
				// 关闭证书的输入流。
				fis.close();
			}
			System.out.println("证书信息:" + testcert);
			keystore.importCert("testuser", testcert); // 导入证书到证书库中。
			System.out.println("1。导入证书testuser.cer,别名为testuser.cer");
			// 获取别名为testuser的数字证书。
			Certificate lucert = keystore.getCertificate("testuser");
			System.out.println("2。证书信息:"
							+ lucert.getPublicKey().getAlgorithm());
			// 删除证书库中的别名为testuser的数字证书。
			keystore.delCert("testuser");
			System.out.println("3.删除证书，别名为testuser");

			boolean isTrue = false;
			// 判断别名为test的是否具有私钥。
			isTrue = keystore.hasPrivateKey("test");
			System.out.println("4.判断别名为lubber的是否具有私钥" + isTrue);

			// 关闭证书库
			keystore.close();

			System.out.println("Test is ok!");
		} catch (KeyStoreException e1) {
			// Both handlers print and then rethrow, so perform(String) still sees the failure and
			// reports it as an error.
			System.out.println("wrong");
			throw e1;
		} catch (Exception e) {
			System.out.println("test is wrong!");
			throw e;
		}
	}

	public static void main(String[] args) throws Exception {

		// 依次执行constName中列出的测试方法
		perform();
		
	}

	/**
	 * 该方法用于按名称通过反射执行测试类中的相应方法.将类中的信息和执行动作进行分离
	 * */

	public static void perform(String methodName) {
		try {
			// getMethods returns only public methods, inherited ones included. A name with no
			// match invokes nothing but still prints the Ok line.
			Method[] testMethod = UtilTest.class.getMethods();
			for (int i = 0; i < testMethod.length; i++) {
				if (testMethod[i].getName().equalsIgnoreCase(methodName)) {
					// The instance is ignored for static methods and is built through the implicit
					// no-argument constructor. Null arguments fit only zero-argument methods; any
					// other match makes invoke throw IllegalArgumentException. An exception thrown
					// by the test arrives wrapped in InvocationTargetException.
					testMethod[i].invoke(UtilTest.class.newInstance(), null);
				}
			}
			System.out
					.println("++++++++++++++++++" + methodName + " is Ok:");
		} catch (Exception e) {
			// Catching here keeps one failing test from stopping the loop in perform().
			System.err.println("********************" + methodName + " error:");
			e.printStackTrace();
		}
	}

	/**
	 * 依次执行constName中列出的测试方法.
	 * */

	public static void perform() throws Exception {

		// The order of constName is the order of execution.
		for (int i = 0; i < constName.length; i++) {
			perform(constName[i]);
		}
	}

	/**
	 * 带时间戳的验签方法
	 * 
	 * @throws Exception
	 */
	public static void sign() throws Exception {
		byte[] content = null;
		byte[] data = null;
		boolean isPass = false;
		SignedData signedData2 = new SignedData();

		content = UtilFile.readFile(new File("c:/temp/srcMs.txt"));
		data = UtilFile.readFile(new File("c:/temp/codeMs.txt"));
		data = Base64.decode(data);

		// First pass: the decoded signature carries its content, so verify(data) needs nothing
		// else. Its result is overwritten by the detached check below.
		isPass = signedData2.verify(data);
		// 原文
		byte[] content1 = UtilFile.readFile(new File("c:/temp/srcMsBin.txt"));

		new String(UtilFile.readFile(new File("c:/temp/srcMs.txt"))).getBytes("ISO8859_1");

		// Second pass: this signature has no embedded content, so content1 is read from a separate
		// file and supplied through setContent before verify().
		data = UtilFile.readFile(new File("c:/temp/codeMsNoSrc.txt"));
		byte[] data2 = Base64.decode(data);
		ByteArrayInputStream baIn = new ByteArrayInputStream(data2);

		signedData2 = new SignedData(baIn);
		signedData2.setContent(content1);// 签名值不含原文，需要另外传入原文
		isPass = signedData2.verify();
		if (isPass) {
			System.out.println("\r\n" + new String(signedData2.getContent()));
			System.out.println("验证签名成功");
			SimplePKCS7SignerInfo[] signerInfo2 = signedData2
					.getSimplePKCS7SignerInfos();
			// signerInfo2[0] and signcerts[0] assume at least one signer. An empty array throws
			// ArrayIndexOutOfBoundsException, which perform reports.
			X509Certificate signCert = signerInfo2[0].getCertificate();

			X509Certificate[] signcerts = signedData2.getSignCertificates();
			System.out.println("签名使用的证书为" + signcerts.length);
			System.out.println("签名证书的颁发者为" + signcerts[0].getIssuerDN());
			System.out.println("签名证书的序列号为" + signcerts[0].getSerialNumber());
			System.out.println("签名证书的主题为" + signcerts[0].getSubjectDN());
			System.out.println("时间戳服务器返回的时间是"
					+ signerInfo2[0].getTSATimeStamp());

		} else {
			System.out.println("验证失败！！！！！222____");
		}
	}

	/**
	 * 带MS时间戳的数字签名方法
	 * 
	 * @throws Exception
	 */
	public static void signWithMSTSATimeStamp() throws Exception {
		// getBytes here and new String below both use the platform default charset, so the printed
		// text matches only when both run on the same platform.
		byte[] content = "黎明放张卫健一马承认做新闻".getBytes();
		SignedData signdata = new SignedData();
		// Signs under the keystore alias "test" with a timestamp fetched from the given URL. The
		// returned bytes are parsed into a fresh SignedData, so verification runs only on the
		// encoded form.
		byte[] data = signdata.signWithMSTSATimeStamp(new URL(
				"http://tsa.example/mstsa.asp"), content, "test",
				1);

		ByteArrayInputStream baIn = new ByteArrayInputStream(data);

		SignedData signedData2 = new SignedData(baIn);
		boolean isPass = signedData2.verify();
		if (isPass) {
			System.out.println("\r\n" + new String(signedData2.getContent()));
			System.out.println("验证签名成功");
			SimplePKCS7SignerInfo[] signerInfo2 = signedData2
					.getSimplePKCS7SignerInfos();
			X509Certificate signCert = signerInfo2[0].getCertificate();

			X509Certificate[] signcerts = signedData2.getSignCertificates();
			System.out.println("签名使用的证书为" + signcerts.length);
			System.out.println("签名证书的颁发者为" + signcerts[0].getIssuerDN());
			System.out.println("签名证书的序列号为" + signcerts[0].getSerialNumber());
			System.out.println("签名证书的主题为" + signcerts[0].getSubjectDN());
			System.out.println("时间戳服务器返回的时间是"
					+ signerInfo2[0].getTSATimeStamp());

		} else {
			System.out.println("验证失败！！！！！222____");
		}
	}

	/**
	 * 带PKIX时间戳的数字签名方法
	 * 
	 * @throws Exception
	 */
	public static void signWithPKIXTSATimeStamp() throws Exception {
		byte[] content = "黎明放张卫健一马承认做新闻".getBytes();
		SignedData signdata = new SignedData();

		// Same round trip as signWithMSTSATimeStamp; only the timestamp method and the service URL
		// differ.
		byte[] data = signdata.signWithPKIXTSATimeStamp(new URL(
				"https://tsa.example/tsa.asp"), content, "test",
				1);
		ByteArrayInputStream baIn = new ByteArrayInputStream(data);
		SignedData signedData2 = new SignedData(baIn);
		boolean isPass = signedData2.verify();
		if (isPass) {
			System.out.println("\r\n" + new String(signedData2.getContent()));
			System.out.println("验证签名成功");
			SimplePKCS7SignerInfo[] signerInfo2 = signedData2
					.getSimplePKCS7SignerInfos();
			X509Certificate signCert = signerInfo2[0].getCertificate();

			X509Certificate[] signcerts = signedData2.getSignCertificates();
			System.out.println("签名使用的证书为" + signcerts.length);
			System.out.println("签名证书的颁发者为" + signcerts[0].getIssuerDN());
			System.out.println("签名证书的序列号为" + signcerts[0].getSerialNumber());
			System.out.println("签名证书的主题为" + signcerts[0].getSubjectDN());

			System.out.println("时间戳服务器返回的时间是"
					+ signerInfo2[0].getTSATimeStamp());

		} else {
			System.out.println("验证失败！！！！！222____");
		}
	}

	/**
	 * 静态验签方法
	 * 
	 * @throws Exception
	 */
	public static void verify() throws Exception {
		byte[] signBytes = "我们签名1".getBytes();
		byte[] content = null;
		byte[] data = null;
		String[] result = new String[5];
		String name = "c:/temp/test.txt";
		content = UtilFile.readFile(new File(name));

		SignedData signedData = new SignedData();

		name = "c:/temp/1.txt";
		data = UtilFile.readFile(new File(name));
		// 静态验签方法
		result = SignedData.verify(content, data);
		// Index 0 holds "0" on success; indexes 1 to 4 then hold the subject, issuer, serial
		// number and timestamp time, in the order printed below.
		if (result[0].equals("0")) {
			System.out.println("验证签名成功");
			System.out.println("签名证书的主题为" + result[1]);
			System.out.println("签名证书的颁发者为" + result[2]);
			System.out.println("签名证书的序列号为" + result[3]);
			System.out.println("时间戳服务器返回的时间是" + result[4]);

		} else {
			System.out.println("验证失败！！！！！222____");
		}
	}

	/**
	 * 带原文签名值的验签，并与原文比对
	 * 
	 * @throws Exception
	 */
	public static void verifyEx() throws Exception {
		byte[] content = null;
		byte[] data = null;
		byte[] data2 = null;

		// The expected content is the raw bytes of this file, compared later against the content
		// embedded in the signature.
		content = UtilFile.readFile(new File("d:/temp/1.cer"));

		boolean isPass = false;
		// 带原文签名值
		String name = "d:/temp/test.txt";
		byte[] b_src0 = UtilFile.readFile(new File(name));

		// 每两个字节只取第一个字节（去掉双字节编码中的高位字节）
		byte[] b_src = new byte[b_src0.length / 2];
		// Example: a seven-byte file gives b_src three bytes, taken from indexes 0, 2 and 4;
		// integer division drops the trailing odd byte.
		for (int i = 0; i < b_src0.length / 2; i++){
			b_src[i] = b_src0[i * 2];
		}

		// The kept bytes are Base64 text, decoded into signed data that includes its own content.
		data2 = Base64.decode(b_src);

		ByteArrayInputStream baIn = new ByteArrayInputStream(data2);

		SignedData signedData2 = new SignedData(baIn);

		isPass = signedData2.verify();// data2含原文

		if (isPass) {
			// A valid signature over different content is reported separately from a failed
			// verification.
			if (!(Arrays.equals(content, signedData2.getContent()))) {
				System.out.println("签名验证通过，但原文不符");
			} else {
				System.out.println("验证签名成功");
				SimplePKCS7SignerInfo[] signerInfo2 = signedData2
						.getSimplePKCS7SignerInfos();
				X509Certificate signCert = signerInfo2[0].getCertificate();

				X509Certificate[] signcerts = signedData2.getSignCertificates();
				System.out.println("签名使用的证书为" + signcerts.length);
				System.out.println("签名证书的颁发者为" + signcerts[0].getIssuerDN());
				System.out.println("签名证书的序列号为" + signcerts[0].getSerialNumber());
				System.out.println("签名证书的主题为" + signcerts[0].getSubjectDN());

				System.out.println("时间戳服务器返回的时间是"
						+ signerInfo2[0].getTSATimeStamp());

			}
		} else {
			System.out.println("验证失败！！！！！222____");
		}
	}

}
